/*
 * Selection callback for the skill selection dialog that ShopItemClickHandler opens for
 * shoppacke4. On success, it hides that dialog and buys the pack with the returned id, only
 * printing any exception. Failure is ignored, leaving the dialog as it is.
 */
package app.grow;

import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import app.asset.InputCallback;

/*package*/ class ShopPopupListenerAlt implements InputCallback {
    final ShopItemClickHandler handler;
    final ImageTextButton btn;

    ShopPopupListenerAlt(ShopItemClickHandler handler, ImageTextButton btn) {
        this.handler = handler;
        this.btn = btn;
    }

    @Override
    public void onSuccess(String heroId) {
        try {
            handler.panel.rootDialog.hide(null);
            handler.panel.buyPack(btn, handler.packIds, heroId);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onFailure(String error) {

    }
}
