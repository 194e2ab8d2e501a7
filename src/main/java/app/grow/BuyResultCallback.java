/*
 * Completion callback for a platform purchase started by ShopBuyButtonHandler. On success, it
 * records the purchase in GameData and equips the costume. It then turns the clicked button into a
 * disabled equip label and removes the item's price actors from the costume scroll. On failure, it
 * shows the error text on the panel's stage.
 */
package app.grow;

import app.sound.GameData;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import app.asset.InputCallback;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.Actor;
import app.sound.SoundManager;

/*package*/ class BuyResultCallback implements InputCallback {
    /**
     * handler gives access to the panel and the tab; q is the costume index parsed from the button
     * name; b is the clicked button; price is the value read from GameData when the click
     * happened.
     */
    final ShopBuyButtonHandler handler;
    final int q;
    final ImageTextButton b;
    final double price;

    /*package*/ BuyResultCallback(ShopBuyButtonHandler shopBuyButtonHandler, int intValue, double price, ImageTextButton button) {
        handler = shopBuyButtonHandler;
        q = intValue;
        b = button;
        this.price = price;
    }

    @Override
    public void onSuccess(String result) {
        try {
            // The costume id is taken from costumeKeysA at index q.
            String id = handler.panel.costumeKeysA[q];
            SoundManager.getInstance().playEffect("btnClick1");
            GameData.getInstance().addPurchase(id, price);
            // Two ids add a second purchase record: "shopcostumei" (exact match) also records
            // "shopcostumei2" at 60.0, and "shopcostumeh" (any letter case) also records
            // "shopcostumeh2" at 30.0.
            if (id.equals("shopcostumei")) {
                GameData.getInstance().addPurchase("shopcostumei2", 60.0);
            } else if (id.equalsIgnoreCase("shopcostumeh")) {
                GameData.getInstance().addPurchase("shopcostumeh2", 30.0);
            }

            handler.panel.equipCostume(handler.tab, q);

            b.setDisabled(true);
            b.setText(GameUtils.localize("equip1"));

            SoundManager.getInstance().playEffect("btnClick1");

            // Four labelled actors tied to this id (mileage image and label, gem image and label)
            // are each looked up and removed if present. findActor yields null when one was never
            // created, hence the checks.
            Actor mile = handler.panel.costumeScroll.findActor("cash_mileageImg_" + id);
            if (mile != null) {
                mile.remove();
            }
            mile = handler.panel.costumeScroll.findActor("cash_mileageLb_" + id);
            if (mile != null) {
                mile.remove();
            }

            mile = handler.panel.costumeScroll.findActor("cash_buyGemImg_" + id);
            if (mile != null) {
                mile.remove();
            }
            mile = handler.panel.costumeScroll.findActor("cash_buyGemLb_" + id);
            if (mile != null) {
                mile.remove();
            }
            // For "gemcash" items, which have both a gem button and a cash button, the gem button
            // cBuyBtn_q becomes a disabled 85-wide equip label with its text made transparent. Its
            // gem icon is removed, and the cash button cBuy2Btn_q is removed entirely.
            if (id.equals("gemcash")) {
                ImageTextButton btn = (ImageTextButton) handler.panel.costumeScroll.findActor("cBuyBtn_" + q);
                if (btn != null) {
                    btn.setWidth(85);
                    btn.getLabel().getColor().a = 0;
                    btn.setDisabled(true);
                    btn.setText(GameUtils.localize("equip1"));

                    Image img = (Image) btn.findActor("gemIcon");
                    if (img != null) {
                        img.remove();
                    }
                }
                btn = (ImageTextButton) handler.panel.costumeScroll.findActor("cBuy2Btn_" + q);
                if (btn != null) {
                    btn.remove();
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onFailure(String error) {
        // The failure message is shown as-is on the panel's stage.
        GameUtils.showMessage(handler.panel.getStage(), error);
    }
}
