package app.grow;

import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import app.asset.InputCallback;

/*package*/ class ShopPopupListener implements InputCallback {
    final ShopItemClickHandler handler;
    final ImageTextButton btn;

    ShopPopupListener(ShopItemClickHandler handler, ImageTextButton btn) {
        this.handler = handler;
        this.btn = btn;
    }

    /**
     * Hides the hero-select dialog, then buys the pack for the chosen heroId.
     * Exceptions are only printed.
     */
    @Override
    public void onSuccess(String heroId) {
        try {
            handler.panel.shopMenuDialog.hide(null);
            handler.panel.buyPack(btn, handler.packIds, heroId);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Failure is ignored, so no purchase happens and no message is shown.
     */
    @Override
    public void onFailure(String error) {

    }
}
