package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import graphics.Color;
import listeners.ClickListener;
import listeners.ClickListener2;
import listeners.Drawable;
import math.Random;
import scene.Actor;
import scene.Event;
import scene.Event2;
import scene.Touchable;
import ui.Button2;
import ui.Image;
import ui.Label;
import ui.Panel;
import ui.Screen;
import ui.ScrollPane;

/**
 * Six-item shop paid in ancient coins. itemIds, itemAmounts, itemPrices and weaponTiers are
 * parallel arrays indexed by slot, so an entry added to one needs a matching entry in each of the
 * others.
 */
public class AncientShopPanel extends BasePanel {
    String[] itemIds = new String[]{"shopAncient1", "shopAncient2", "shopAncient3", "shopAncient4", "shopAncient5", "shopAncient6"};
    Panel frame;
    Image ancientCoinIcon;
    /**
     * Slots 0 and 1 grant this many magic stones or gems. The other slots always grant a single
     * item or hero, so their amount only feeds the "x 1" label.
     */
    final int[] itemAmounts = new int[]{2000, 5000, 1, 1, 1, 1};
    final int[] itemPrices = new int[]{50, 500, 500, 300, 1000, 1000};
    String[] weaponTiers = new String[]{"1", "1", "4", "4", "5", "5"};
    Label coinLabel;

    public AncientShopPanel(String name, Screen.ScreenConfig config, Image coinIndicator) {
        super(name, config);
        this.ancientCoinIcon = coinIndicator;
        this.frame = new Panel();
        this.frame.G1(new Drawable(GameUtils.getAtlas("gui").m("popupBg")));
        this.frame.j0(20.0F, 140.0F, 660.0F, 680.0F);
        this.R1().H0(this.frame);
        Image titleBg = new Image(GameUtils.getAtlas("gui").m("parchment"));
        // Centres the 300-wide title on the frame's top edge: 660 / 2 - 150 = 180.
        titleBg.j0(this.frame.O() / 2.0F - 150.0F, this.frame.B() - 5.0F, 300.0F, 60.0F);
        this.frame.H0(titleBg);
        Label titleLabel = new Label(GameUtils.localize("other.shopAncient"), GameUtils.getPrimaryButtonStyle());
        titleLabel.j0(titleBg.P(), titleBg.R(), titleBg.O(), 55.0F);
        titleLabel.O0(1);
        this.frame.H0(titleLabel);
        Panel coinBar = new Panel();
        coinBar.G1(new Drawable(GameUtils.getAtlas("gui").m("titleBg2")));
        coinBar.j0(10.0F, this.frame.B(), 140.0F, 40.0F);
        coinBar.y0(Touchable.enabled);
        Image coinIcon = new Image(GameUtils.getAtlas("icon").m("ancientCoin"));
        coinIcon.j0(5.0F, 6.0F, 28.0F, 28.0F);
        coinIcon.y0(Touchable.disabled);
        coinBar.H0(coinIcon);
        this.coinLabel = new Label("", GameUtils.getPanelButtonStyle());
        this.coinLabel.O0(16);
        this.coinLabel.j0(50.0F, 5.0F, 80.0F, 30.0F);
        this.coinLabel.R0(0.9F);
        this.coinLabel.y0(Touchable.disabled);
        coinBar.H0(this.coinLabel);
        this.frame.H0(coinBar);
        // Tapping the coin counter opens the ancient coin info popup.
        coinBar.o(new ClickListener2() {
            @Override
            public void l(Event2 event, float x, float y) {
                GameUtils.showPopup(AncientShopPanel.this.L(), "ancientCoin", 35, 935);
            }
        });
        Panel itemList = new Panel();
        itemList.I1();
        ScrollPane scrollPane = new ScrollPane(itemList, new ScrollPane.ListContent());
        scrollPane.B1(false);
        scrollPane.j0(20.0F, 20.0F, 620.0F, 620.0F);

        // Slots 2 and 5 end a row, giving three cards per row and two rows for the six items.
        for(int i = 0; i < this.itemIds.length; ++i) {
            if (i != 2 && i != 5 && i != 8) {
                itemList.g1(this.createItemCard(this.itemIds[i], i)).x(190.0F).i(280.0F).q(6.0F).o(6.0F);
            } else {
                itemList.g1(this.createItemCard(this.itemIds[i], i)).x(190.0F).i(280.0F).o(6.0F).s();
            }
        }

        this.frame.H0(scrollPane);
        this.frame.H0(this.createExitButton(this.frame.O() - 50.0F, this.frame.B()));
        // Tapping outside the frame closes the panel
        this.o(new ClickListener2() {
            @Override
            public void l(Event2 event, float x, float y) {
                // event.e() is the panel itself only when no child was hit. The bounds test then
                // makes sure the tap also lies outside the frame rectangle.
                if (event.e() instanceof AncientShopPanel && (x <= AncientShopPanel.this.frame.P() || x > AncientShopPanel.this.frame.P() + AncientShopPanel.this.frame.O() || y <= AncientShopPanel.this.frame.R() || y > AncientShopPanel.this.frame.R() + AncientShopPanel.this.frame.B())) {
                    AncientShopPanel.this.onClose(null);
                }

            }
        });
    }

    @Override
    public void onClose(Event event) {
        if (this.ancientCoinIcon != null) {
            // The outside indicator stays visible while the first item is affordable
            GameSave save = GameSave.getInstance();
            // itemPrices[0] is the cheapest item at 50 coins, so the indicator shows whenever
            // anything can be bought.
            this.ancientCoinIcon.z0(Long.parseLong(save.getAncientCoin(false)) >= this.itemPrices[0]);
        }

        super.onClose(event);
    }

    @Override
    public void openPopup() {
        super.openPopup();
        this.updateCoinLabel();
    }

    public void updateCoinLabel() {
        GameSave save = GameSave.getInstance();
        this.coinLabel.U0(save.getAncientCoin(true));
    }

    public Panel createItemCard(final String itemId, final int index) {
        Panel card = new Panel();
        card.G1(new Drawable(GameUtils.getAtlas("gui").m("pass_reward_bg2")));
        Label nameLabel = new Label(GameUtils.localize("other." + itemId), GameUtils.getPrimaryButtonStyle());
        nameLabel.l0(Color.C);
        nameLabel.j0(25.0F, 230.0F, 140.0F, 40.0F);
        nameLabel.O0(1);
        nameLabel.R0(0.9F);
        card.H0(nameLabel);
        Image weaponIcon = new Image(GameUtils.getAtlas("icon").m("weapon" + this.weaponTiers[index]));
        weaponIcon.j0(45.0F, nameLabel.R() - 110.0F, 100.0F, 100.0F);
        card.H0(weaponIcon);
        Image itemIcon = new Image(GameUtils.getAtlas("icon").m(this.itemIds[index]));
        itemIcon.j0(weaponIcon.P() + 25.0F, weaponIcon.R() + 25.0F, 50.0F, 50.0F);
        card.H0(itemIcon);
        Label amountLabel = new Label("x " + GameUtils.formatLargeNumber(this.itemAmounts[index], 6), GameUtils.getPanelButtonStyle());
        amountLabel.j0(nameLabel.P(), weaponIcon.R() - 30.0F, nameLabel.O(), 20.0F);
        amountLabel.O0(1);
        card.H0(amountLabel);
        Button2 buyButton = new Button2(GameUtils.formatLargeNumber(this.itemPrices[index], 5), GameUtils.getGreenButton());
        // The button name carries the slot index. The click handler parses it back, so this prefix
        // must match the one stripped there.
        buyButton.o0("shopItemBuyBtn_" + index);
        buyButton.j0(25.0F, 10.0F, 140.0F, 65.0F);
        buyButton.W1().x(80.0F).p(20.0F);
        card.H0(buyButton);
        Image priceIcon = new Image(GameUtils.getAtlas("icon").m("ancientCoin"));
        priceIcon.j0(12.0F, 20.0F, 25.0F, 25.0F);
        buyButton.H0(priceIcon);
        buyButton.o(new ClickListener() {
            @Override
            public void b(ClickListener.ClickEvent clickEvent, Actor actor) {
                String heroId = "";

                try {
                    int itemIndex = Integer.parseInt(((Button2)actor).D().replace("shopItemBuyBtn_", ""));
                    String boughtId = AncientShopPanel.this.itemIds[itemIndex];
                    GameSave save = GameSave.getInstance();
                    // Coins are charged only after the affordability check and the capacity check
                    // pass, so every early return leaves the balance untouched.
                    long coins = Long.parseLong(save.getAncientCoin(false));
                    if (coins < AncientShopPanel.this.itemPrices[itemIndex]) {
                        if (AncientShopPanel.this.L() != null) {
                            GameUtils.showFloatMessage(AncientShopPanel.this.L(), GameUtils.localize("error.buy.ancientCoin"), 1.0F);
                        }

                        return;
                    }

                    // Slot 2 adds a battle item, and slots 3 and 4 add hero items. Each purchase
                    // is refused when one more item would exceed its limit.
                    if (itemIndex == 2) {
                        if (GameData.getInstance().getBattleItems().size() + 1 > GameData.getInstance().getBattleItemLimit()) {
                            if (AncientShopPanel.this.L() != null) {
                                GameUtils.showMessage(AncientShopPanel.this.L(), GameUtils.localizeWithArg("error.battle.item", Integer.toString(GameData.getInstance().getBattleItemLimit())));
                            }

                            return;
                        }
                    } else if ((itemIndex == 3 || itemIndex == 4) && GameData.getInstance().getHeroItemCount() + 1 > GameData.getInstance().getHeroItemLimit()) {
                        if (AncientShopPanel.this.L() != null) {
                            GameUtils.showMessage(AncientShopPanel.this.L(), GameUtils.localizeWithArg("error.battle.heroItem", Integer.toString(GameData.getInstance().getHeroItemLimit())));
                        }

                        return;
                    }

                    save.changeAncientCoin(false, AncientShopPanel.this.itemPrices[itemIndex]);
                    // Refreshes the counter right after the charge, so it shows the new balance
                    // while the reward dialog is open.
                    AncientShopPanel.this.updateCoinLabel();
                    NetworkClient rewardDialog = GameUtils.showBoxRewardDialog(AncientShopPanel.this.L());
                    // Clears pending rewards before opening, so the dialog lists only this
                    // purchase's reward.
                    rewardDialog.clearPending();
                    rewardDialog.openPopup();
                    if (itemIndex == 0) {
                        GameUtils.applyReward("magicStone", AncientShopPanel.this.itemAmounts[itemIndex]);
                        rewardDialog.addReward("item", "1", "magicStone", GameUtils.formatLargeNumber(AncientShopPanel.this.itemAmounts[itemIndex], 6), "");
                    } else if (itemIndex == 1) {
                        GameUtils.applyReward("gem", AncientShopPanel.this.itemAmounts[itemIndex]);
                        rewardDialog.addReward("item", "1", "gem", GameUtils.formatLargeNumber(AncientShopPanel.this.itemAmounts[itemIndex], 6), "");
                    } else if (itemIndex != 3 && itemIndex != 4) {
                        // Slot 5 adds one exp to a random hero taken from heroIdsByGrade[4]. The
                        // new exp is written both to the save and to the cached hero data so the
                        // two agree.
                        if (itemIndex == 5) {
                            if (itemIndex != 3) {
                                String[] gradeHeroIds = GameData.getInstance().heroIdsByGrade[4];
                                heroId = gradeHeroIds[Random.range(0, gradeHeroIds.length - 1)];
                            }

                            String[] heroData = GameData.getInstance().getHeroData(heroId);
                            if (heroData != null) {
                                int exp = GameUtils.parseIntSafe(heroData[2]) + 1;
                                save.updateRow("hero", "exp", save.encodeValue(exp), GameUtils.getTranslation(heroId));
                                heroData[2] = GameUtils.encodeInt(exp);
                                rewardDialog.addReward("hero", "5", heroId, "", "");
                                GameData.getInstance().setHeroStat("heroMenuHeroIdExp", heroId, exp);
                            }
                        } else if (itemIndex == 2) {
                            String weaponId = GameUtils.getLanguageSuffix("j") + "4";
                            GameData.getInstance().addBattleItem(weaponId, "4");
                            rewardDialog.addReward("weapon", "4", weaponId, "1", "");
                            // Marks the battle item list as changed, so views built from it
                            // refresh.
                            GameData.getInstance().battleItemsDirty = true;
                        }
                    } else {
                        String tier = itemIndex == 4 ? "5" : "4";
                        String weaponId = GameUtils.getLanguageSuffix("h") + tier;
                        GameData.getInstance().addHeroItem(weaponId, tier);
                        rewardDialog.addReward("weapon", tier, weaponId, "1", "");
                        // Hero item, inventory and equipment views all depend on this list, so all
                        // three are flagged.
                        GameData.getInstance().heroItemsDirty = true;
                        GameData.getInstance().heroInventoryDirty = true;
                        GameData.getInstance().heroEquipmentDirty = true;
                    }

                    rewardDialog.showResult(GameUtils.localize("other." + boughtId));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return card;
    }
}
