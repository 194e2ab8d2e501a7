package app.grow;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import app.asset.InputCallback;

/*package*/ class ShopPopupListener implements InputCallback {
    final ShopItemClickHandler handler;
    final TextButton btn;

    ShopPopupListener(ShopItemClickHandler handler, TextButton btn) {
        this.handler = handler;
        this.btn = btn;
    }

    /**
     * Clears the hero-select dialog's message, then buys the pack for the chosen heroId.
     * Exceptions are only printed.
     */
    @Override
    public void onSuccess(String heroId) {
        try {
            handler.panel.shopMenuDialog.setMessage(null);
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
