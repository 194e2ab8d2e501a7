/*
 * Builds a popup shop that sells six fixed items for ancient coins and grants each item when its
 * buy button is pressed. Four parallel arrays share one index: item id, amount, price and icon
 * tier. createItemCard reads them to draw each card, and the buy handler reads them again by an
 * index it parses back from the button's name. A purchase checks the coin balance in GameSave and,
 * for items 2 to 4, a capacity in GameData. It then deducts the price, refreshes the coin label
 * and fills a reward dialog. Hiding the panel updates an outside coin indicator.
 */
package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class AncientShopPanel extends BasePopup {
    /**
     * Each index of itemIds, itemAmounts, itemPrices and weaponTiers describes the same card, so
     * an entry added to one array must be added to all four. The id also forms the localization
     * key "other."+id and the icon region name.
     */
    String[] itemIds = new String[]{"shopAncient1", "shopAncient2", "shopAncient3", "shopAncient4", "shopAncient5", "shopAncient6"};
    Table frame;
    Image ancientCoinIcon;
    /**
     * Only indices 0 and 1 grant these amounts; the others show "x 1" and grant a single reward.
     */
    final int[] itemAmounts = new int[]{2000, 5000, 1, 1, 1, 1};
    /**
     * Prices are in ancient coins and are compared against the raw balance before any deduction.
     * itemPrices[0] also sets the indicator threshold in hide.
     */
    final int[] itemPrices = new int[]{50, 500, 500, 300, 1000, 1000};
    /**
     * Each tier is appended to "weapon" to pick the card's frame icon, for example index 4 gives
     * "weapon5".
     */
    String[] weaponTiers = new String[]{"1", "1", "4", "4", "5", "5"};
    Label coinLabel;

    /**
     * coinIndicator may be null; hide then skips the visibility update.
     */
    public AncientShopPanel(String name, Window.WindowStyle config, Image coinIndicator) {
        super(name, config);
        this.ancientCoinIcon = coinIndicator;
        this.frame = new Table();
        this.frame.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        this.frame.setBounds(20.0F, 140.0F, 660.0F, 680.0F);
        this.getContentTable().addActor(this.frame);
        Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        // y is the frame height minus 5, so the 300-wide parchment sits on top of the frame's
        // upper edge, centred horizontally.
        titleBg.setBounds(this.frame.getWidth() / 2.0F - 150.0F, this.frame.getHeight() - 5.0F, 300.0F, 60.0F);
        this.frame.addActor(titleBg);
        Label titleLabel = new Label(GameUtils.localize("other.shopAncient"), GameUtils.getPrimaryButtonStyle());
        titleLabel.setBounds(titleBg.getX(), titleBg.getY(), titleBg.getWidth(), 55.0F);
        titleLabel.setAlignment(1);
        this.frame.addActor(titleLabel);
        Table coinBar = new Table();
        coinBar.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        // The coin bar sits at y equal to the frame height, just above the frame. Tapping it shows
        // the ancientCoin popup at fixed stage coordinates 35, 935.
        coinBar.setBounds(10.0F, this.frame.getHeight(), 140.0F, 40.0F);
        coinBar.setTouchable(Touchable.enabled);
        Image coinIcon = new Image(GameUtils.getAtlas("icon").findRegion("ancientCoin"));
        coinIcon.setBounds(5.0F, 6.0F, 28.0F, 28.0F);
        coinIcon.setTouchable(Touchable.disabled);
        coinBar.addActor(coinIcon);
        this.coinLabel = new Label("", GameUtils.getPanelButtonStyle());
        // Alignment 16 is libGDX Align.right, so the balance is right-aligned against the icon
        // area.
        this.coinLabel.setAlignment(16);
        this.coinLabel.setBounds(50.0F, 5.0F, 80.0F, 30.0F);
        this.coinLabel.setFontScale(0.9F);
        this.coinLabel.setTouchable(Touchable.disabled);
        coinBar.addActor(this.coinLabel);
        this.frame.addActor(coinBar);
        coinBar.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameUtils.showPopup(AncientShopPanel.this.getStage(), "ancientCoin", 35, 935);
            }
        });
        Table itemList = new Table();
        itemList.top();
        ScrollPane scrollPane = new ScrollPane(itemList, new ScrollPane.ScrollPaneStyle());
        scrollPane.setFadeScrollBars(false);
        scrollPane.setBounds(20.0F, 20.0F, 620.0F, 620.0F);

        // Cards at indices 2, 5 and 8 end a row and get no right padding, so the six items form
        // two rows of three inside the scroll pane.
        for(int i = 0; i < this.itemIds.length; ++i) {
            if (i != 2 && i != 5 && i != 8) {
                itemList.add(this.createItemCard(this.itemIds[i], i)).width(190.0F).height(280.0F).padRight(6.0F).padBottom(6.0F);
            } else {
                itemList.add(this.createItemCard(this.itemIds[i], i)).width(190.0F).height(280.0F).padBottom(6.0F).row();
            }
        }

        this.frame.addActor(scrollPane);
        this.frame.addActor(this.createExitButton(this.frame.getWidth() - 50.0F, this.frame.getHeight()));
        // Tapping outside the frame closes the panel
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The panel closes only when the panel itself is the target, not a child, and the
                // point lies outside the frame. A point exactly on the frame's left or bottom edge
                // counts as outside.
                if (event.getTarget() instanceof AncientShopPanel && (x <= AncientShopPanel.this.frame.getX() || x > AncientShopPanel.this.frame.getX() + AncientShopPanel.this.frame.getWidth() || y <= AncientShopPanel.this.frame.getY() || y > AncientShopPanel.this.frame.getY() + AncientShopPanel.this.frame.getHeight())) {
                    AncientShopPanel.this.hide(null);
                }

            }
        });
    }

    @Override
    public void hide(Action event) {
        // The indicator is visible only while the raw balance covers itemPrices[0]: a balance of
        // 49 hides it and 50 shows it.
        if (this.ancientCoinIcon != null) {
            // The outside indicator stays visible while the first item is affordable
            GameSave save = GameSave.getInstance();
            this.ancientCoinIcon.setVisible(Long.parseLong(save.getAncientCoin(false)) >= this.itemPrices[0]);
        }

        super.hide(event);
    }

    @Override
    public void openPopup() {
        // The label is refreshed after the base popup opens, so it shows the saved balance each
        // time the panel appears.
        super.openPopup();
        this.updateCoinLabel();
    }

    public void updateCoinLabel() {
        GameSave save = GameSave.getInstance();
        // The true variant is used only for display; purchase logic parses the false variant as a
        // long.
        this.coinLabel.setText(save.getAncientCoin(true));
    }

    /**
     * index must be valid for all four arrays, 0 to 5.
     */
    public Table createItemCard(final String itemId, final int index) {
        Table card = new Table();
        card.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg2")));
        Label nameLabel = new Label(GameUtils.localize("other." + itemId), GameUtils.getPrimaryButtonStyle());
        nameLabel.setColor(Color.TAN);
        nameLabel.setBounds(25.0F, 230.0F, 140.0F, 40.0F);
        nameLabel.setAlignment(1);
        nameLabel.setFontScale(0.9F);
        card.addActor(nameLabel);
        Image weaponIcon = new Image(GameUtils.getAtlas("icon").findRegion("weapon" + this.weaponTiers[index]));
        weaponIcon.setBounds(45.0F, nameLabel.getY() - 110.0F, 100.0F, 100.0F);
        card.addActor(weaponIcon);
        Image itemIcon = new Image(GameUtils.getAtlas("icon").findRegion(this.itemIds[index]));
        itemIcon.setBounds(weaponIcon.getX() + 25.0F, weaponIcon.getY() + 25.0F, 50.0F, 50.0F);
        card.addActor(itemIcon);
        Label amountLabel = new Label("x " + GameUtils.formatLargeNumber(this.itemAmounts[index], 6), GameUtils.getPanelButtonStyle());
        amountLabel.setBounds(nameLabel.getX(), weaponIcon.getY() - 30.0F, nameLabel.getWidth(), 20.0F);
        amountLabel.setAlignment(1);
        card.addActor(amountLabel);
        TextButton buyButton = new TextButton(GameUtils.formatLargeNumber(this.itemPrices[index], 5), GameUtils.getGreenButton());
        // The name encodes the card index, and the buy handler strips this prefix and parses the
        // rest. The prefix must match exactly.
        buyButton.setName("shopItemBuyBtn_" + index);
        buyButton.setBounds(25.0F, 10.0F, 140.0F, 65.0F);
        // The label cell is narrowed and shifted right to leave room for the coin icon placed at
        // x=12 inside the button.
        buyButton.getLabelCell().width(80.0F).padLeft(20.0F);
        card.addActor(buyButton);
        Image priceIcon = new Image(GameUtils.getAtlas("icon").findRegion("ancientCoin"));
        priceIcon.setBounds(12.0F, 20.0F, 25.0F, 25.0F);
        buyButton.addActor(priceIcon);
        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                // heroId stays empty unless item 5 picks a hero.
                String heroId = "";

                try {
                    // The index comes from the pressed button's name rather than the captured
                    // index parameter.
                    int itemIndex = Integer.parseInt(((TextButton)actor).getName().replace("shopItemBuyBtn_", ""));
                    String boughtId = AncientShopPanel.this.itemIds[itemIndex];
                    GameSave save = GameSave.getInstance();
                    long coins = Long.parseLong(save.getAncientCoin(false));
                    // With too few coins, a one-second floating message is shown and the method
                    // returns before anything is deducted.
                    if (coins < AncientShopPanel.this.itemPrices[itemIndex]) {
                        if (AncientShopPanel.this.getStage() != null) {
                            GameUtils.showFloatMessage(AncientShopPanel.this.getStage(), GameUtils.localize("error.buy.ancientCoin"), 1.0F);
                        }

                        return;
                    }

                    // Item 2 adds a battle item, so one free slot is needed: with capacity 20 and
                    // 20 items held, 21 > 20 rejects the purchase.
                    if (itemIndex == 2) {
                        if (GameData.getInstance().getItemMap().size() + 1 > GameData.getInstance().getItemCapacity()) {
                            if (AncientShopPanel.this.getStage() != null) {
                                GameUtils.showMessage(AncientShopPanel.this.getStage(), GameUtils.localizeWithArg("error.battle.item", Integer.toString(GameData.getInstance().getItemCapacity())));
                            }

                            return;
                        }
                    } else if ((itemIndex == 3 || itemIndex == 4) && GameData.getInstance().getHeroItems().size() + 1 > GameData.getInstance().getHeroItemCapacity()) {
                        if (AncientShopPanel.this.getStage() != null) {
                            GameUtils.showMessage(AncientShopPanel.this.getStage(), GameUtils.localizeWithArg("error.battle.heroItem", Integer.toString(GameData.getInstance().getHeroItemCapacity())));
                        }

                        return;
                    }

                    // Coins are deducted only after every check above has passed; all later steps
                    // grant the reward.
                    save.changeAncientCoin(false, AncientShopPanel.this.itemPrices[itemIndex]);
                    AncientShopPanel.this.updateCoinLabel();
                    // The dialog is cleared of earlier entries and opened before reward keys are
                    // added, then showResult runs last, once every key for this purchase is in
                    // place.
                    SummonPanel rewardDialog = GameUtils.showBoxRewardDialog(AncientShopPanel.this.getStage());
                    rewardDialog.clearPending();
                    rewardDialog.openPopup();
                    // Item 0 grants 2000 magicStone and item 1 grants 5000 gem, both taken from
                    // itemAmounts.
                    if (itemIndex == 0) {
                        GameUtils.addReward("magicStone", AncientShopPanel.this.itemAmounts[itemIndex]);
                        rewardDialog.addKey("item", "1", "magicStone", GameUtils.formatLargeNumber(AncientShopPanel.this.itemAmounts[itemIndex], 6), "");
                    } else if (itemIndex == 1) {
                        GameUtils.addReward("gem", AncientShopPanel.this.itemAmounts[itemIndex]);
                        rewardDialog.addKey("item", "1", "gem", GameUtils.formatLargeNumber(AncientShopPanel.this.itemAmounts[itemIndex], 6), "");
                    } else if (itemIndex != 3 && itemIndex != 4) {
                        if (itemIndex == 5) {
                            if (itemIndex != 3) {
                                // A random hero id is drawn from heroIdsByGrade[4], with both ends
                                // of the range inclusive.
                                String[] gradeHeroIds = GameData.getInstance().heroIdsByGrade[4];
                                heroId = gradeHeroIds[MathUtils.random(0, gradeHeroIds.length - 1)];
                            }

                            String[] heroData = GameData.getInstance().getHeroData(heroId);
                            // If hero data exists, its exp field at heroData[2] rises by one. The
                            // new value is written to the save under the translated hero id and
                            // re-encoded into the cached array, and a menu event reports the new
                            // exp.
                            if (heroData != null) {
                                int exp = GameUtils.parseIntSafe(heroData[2]) + 1;
                                save.updateRow("hero", "exp", save.encodeValue(exp), GameUtils.getTranslation(heroId));
                                heroData[2] = GameUtils.encodeInt(exp);
                                rewardDialog.addKey("hero", "5", heroId, "", "");
                                GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", heroId, exp);
                            }
                        } else if (itemIndex == 2) {
                            // Item 2 grants a random "j" variant with tier suffix 4 as a battle
                            // item and marks the battle item list dirty.
                            String weaponId = GameUtils.getRandomVariant("j") + "4";
                            GameData.getInstance().addBattleItem(weaponId, "4");
                            rewardDialog.addKey("weapon", "4", weaponId, "1", "");
                            GameData.getInstance().itemsDirty = true;
                        }
                    } else {
                        // Item 4 yields tier "5" and item 3 tier "4". The tier both suffixes the
                        // random "h" variant id and is passed as its grade.
                        String tier = itemIndex == 4 ? "5" : "4";
                        String weaponId = GameUtils.getRandomVariant("h") + tier;
                        GameData.getInstance().addHeroItem(weaponId, tier);
                        rewardDialog.addKey("weapon", tier, weaponId, "1", "");
                        GameData.getInstance().heroItemsDirty = true;
                        GameData.getInstance().heroItemsDirty = true;
                        GameData.getInstance().heroItemsDirty = true;
                    }

                    // The result is titled with the bought item's localized name, which is read
                    // from boughtId.
                    rewardDialog.showResult(GameUtils.localize("other." + boughtId));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return card;
    }
}
