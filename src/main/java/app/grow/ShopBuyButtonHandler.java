/*
 * Click handler for costume buy buttons. It parses the costume index from the button name, looks
 * up id, currency and price in the tab "a" or "b" arrays, then takes one of three paths. It equips
 * a costume that is already owned, pays locally with gems, or starts a platform purchase. For a
 * platform purchase it installs a BuyResultCallback on GameUtils.stageManager, which finishes the
 * UI once a result is delivered.
 */
package app.grow;

import app.battle.ui.DamageDialog;
import app.pet.LoadingPopup;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

/*package*/ class ShopBuyButtonHandler extends ChangeListener {
    /**
     * panel holds the costume arrays and the equip logic; tab selects which array set this handler
     * reads.
     */
    final ShopPanel panel;
    final String tab;

    ShopBuyButtonHandler(ShopPanel panel, String tab) {
        this.panel = panel;
        this.tab = tab;
    }

    @Override
    public void changed(ChangeEvent event, Actor x) {
        ImageTextButton b = (ImageTextButton) x;
        try {
            // Both button prefixes are stripped. For example, "cBuy2Btn_3" becomes "3", so q is 3.
            // An empty remainder does nothing, and a non-numeric one throws and is only printed by
            // the catch below.
            String namets = b.getName().replace("cBuyBtn_", "").replace("cBuy2Btn_", "");
            if (namets.length() > 0) {
                int q = Integer.parseInt(namets);
                String id;
                String curr;
                String rate;
                // 구매정보 처리하기
                if (tab.equals("a")) {
                    id = panel.costumeKeysA[q];
                    curr = panel.costumeCurrencyA[q];
                    rate = panel.costumePriceA[q];
                } else {
                    id = panel.costumeKeysB[q];
                    curr = panel.costumeCurrencyB[q];
                    rate = panel.costumePriceB[q];
                }

                // An empty id is treated like an owned item: equip, relabel and disable without
                // charging.
                if (id.length() <= 0 || GameSave.getInstance().hasShop(id)) { // 이미 구매해서 보유중인 경우
                    panel.equipCostume(tab, q);
                    b.setText(GameUtils.localize("equip1"));
                    b.setDisabled(true);
                    return;
                }
                // A "gemcash" item shows two buttons for the same index: cBuy2Btn_ switches the
                // payment to cash, and cBuyBtn_ to gems.
                if (curr.equals("gemcash")) {
                    if (b.getName().startsWith("cBuy2Btn_")) {
                        curr = "cash";
                    } else {
                        curr = "gem";
                    }
                }
                // The price recorded for the purchase comes from GameData under the id followed by
                // "Data", not from the rate array.
                double price = GameData.getInstance().getDouble(id + "Data");
                if (curr.equals("gem")) { // 젬으로 구매하는 경우
                    // The gem balance is parsed from its formatted string and compared with the
                    // rate. For example, a balance of 40 against a rate of "50" only shows the
                    // error.buy.gem float message, and nothing is charged.
                    long amount = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
                    int need = Integer.parseInt(rate);
                    if (amount < need) {
                        if (panel.getStage() != null) {
                            GameUtils.showFloatMessage(panel.getStage(), GameUtils.localize("error.buy.gem"), 1);
                        }
                    } else {
                        // Order: deduct gems, mark the item bought with the server time offset,
                        // refresh resources, then record the purchase.
                        GameSave.getInstance().changeGem(false, Integer.parseInt(rate));
                        GameSave.getInstance().buyShop(id, 1, GameUtils.getServerTimeOffset());
                        GameData.getInstance().refreshResources();

                        GameData.getInstance().addPurchase(id, price);

                        panel.equipCostume(tab, q);
                        b.setText(GameUtils.localize("equip1"));
                        // Setting the label's alpha to 0 hides the equip text while keeping the
                        // button in place.
                        b.getLabel().getColor().a = 0;
                        b.setDisabled(true);

                        Image _gemIcon = (Image) b.findActor("gemIcon");
                        if (_gemIcon != null) {
                            _gemIcon.remove();
                        }

                        DamageDialog _gemMessage = GameUtils.getMessageDialog();
                        // The completion dialog is given a "hero_hero" name built from the id, and
                        // is added to the stage only when there is one.
                        _gemMessage.showWeaponStage(GameUtils.localize("other.buy.finish"), "1", "hero_hero" + id, "", 2);
                        if (panel.getStage() != null) {
                            panel.getStage().addActor(_gemMessage);
                        }

                        SoundManager.getInstance().playEffect("btnClick1");
                    }
                } else { // 구매대행으로 구매하는 경우
                    // The purchase is attempted only when the network is available and the user is
                    // signed in. When not signed in, only sign-in starts; the purchase itself is
                    // not resumed, so the user must click again.
                    if (GameUtils.config.isNetworkAvailable()) {
                        // 통신가능상태
                        if (GameUtils.config.isSignedIn()) {
                            // 로그인 상태
                            if (GameUtils.stageManager != null) {
                                // The waiting popup is put on the stage before purchaseItem is
                                // called.
                                LoadingPopup help = GameUtils.getHelpDialog();
                                help.showMessage(GameUtils.localize("other.wait"));
                                panel.getStage().addActor(help);

                                // Stage and callback are set on stageManager before
                                // purchaseItem, so they are in place when a result arrives. If
                                // stageManager is null, the click does nothing.
                                GameUtils.stageManager.billingHelper = panel.getStage();
                                GameUtils.stageManager.callback = new BuyResultCallback(this, q, price, b);

                                GameUtils.config.purchaseItem(id);
                            }
                        } else {
                            // 로그인요청
                            GameUtils.config.startSignIn();
                        }
                    } else {
                        // When offline, the error.connection message is shown if the panel is on a
                        // stage.
                        if (panel.getStage() != null) {
                            GameUtils.showMessage(panel.getStage(), GameUtils.localize("error.connection"));
                        }
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
