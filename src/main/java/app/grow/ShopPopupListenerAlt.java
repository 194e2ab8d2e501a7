package app.grow;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import app.asset.InputCallback;

/*package*/ class ShopPopupListenerAlt implements InputCallback {
    final ShopItemClickHandler handler;
    final TextButton btn;

    ShopPopupListenerAlt(ShopItemClickHandler handler, TextButton btn) {
        this.handler = handler;
        this.btn = btn;
    }

    /**
     * Same flow as ShopPopupListener, but it clears rootDialog, the skill-select dialog, before
     * buying.
     */
    @Override
    public void onSuccess(String heroId) {
        try {
            handler.panel.rootDialog.setMessage(null);
            handler.panel.buyShopPack(btn, handler.packIds, heroId);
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
