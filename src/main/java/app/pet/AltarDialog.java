/*
 * Builds an altar popup that lists every altar code as a card showing its level, bonus and a
 * stone-count button, and lets the player press and hold a ready button to raise that altar's
 * level. Each card's touch listener sets the shared hold state. act() turns that state into
 * repeated upgradeLevel() calls, and refreshLevel() enables or disables a card's button from the
 * cached record after each change. Below the list, a gauge shows progress of the "QAt" quest
 * toward the next summon level; the summon button either claims one pending level's reward or
 * opens a summon info dialog. Two buy buttons pass a stone cost and count to a SummonPanel, and
 * openPopup() reloads the data and resets the hold state each time the dialog is shown.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.NoticeActor;
import app.battle.ui.ProgressGauge;
import app.battle.ui.StateIcon;
import app.grow.GrowthScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;

public class AltarDialog extends BasePopup {
    /**
     * Stone costs of the single and five-count purchases; index 0 is also passed to summonAltar as
     * the unit price for both buttons.
     */
    final int[] stonePrices = {1000, 5000};
    GrowthScreen owner;
    Table mainPanel;
    Table listPanel;
    public Image notificationIcon;
    ProgressGauge levelSlider;
    NoticeActor summonButton;
    Label levelLabel;
    TextButton buyOneButton, buyFiveButton;
    /**
     * Press-and-hold state shared by the card touch listener, act() and upgradeLevel();
     * selectedKey and selectedButton identify the card being upgraded, and an empty key means
     * nothing is held.
     */
    boolean holding = false;
    float holdTimer = 0;
    float holdInterval = 0.15f;
    private String selectedKey = "";
    private TextButton selectedButton;
    
    /**
     * Lays out the card grid, the stone counter, the shop button, the summon gauge and both buy
     * buttons, then wires their listeners; sizes are fixed design-space values.
     */
    public AltarDialog(String title, WindowStyle sc, GrowthScreen owner) {
        super(title, sc);
        this.owner = owner;
        mainPanel = new Table();
        mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        mainPanel.setBounds(20, 125, 660, 950);
        getContentTable().addActor(mainPanel);

        Image parchment = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        // The parchment sits at the panel's top edge and extends above it, so the title is drawn
        // outside the panel's own height.
        parchment.setBounds(mainPanel.getWidth() / 2 - 160, mainPanel.getHeight() - 5, 320, 60);
        mainPanel.addActor(parchment);
        Label title1 = new Label(GameUtils.localize("other.altar"), GameUtils.getPrimaryButtonStyle());
        title1.setBounds(parchment.getX(), parchment.getY(), parchment.getWidth(), 55);
        title1.setAlignment(1);
        mainPanel.addActor(title1);

        Table titleRect = new Table();
        titleRect.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        titleRect.setBounds(5, mainPanel.getHeight(), 140, 40);
        titleRect.setTouchable(Touchable.enabled);

        Image dImg = new Image(GameUtils.getAtlas("icon").findRegion("altarStone"));
        dImg.setBounds(5, 6, 28, 28);
        titleRect.addActor(dImg);

        Label dLb = GameData.getInstance().getAltarStoneLabel();
        dLb.setAlignment(16);
        dLb.setBounds(50, 5, 80, 30);
        dLb.setFontScale(0.9f);
        titleRect.addActor(dLb);

        mainPanel.addActor(titleRect);
        // Tapping the stone counter shows the "altarStone" popup anchored near the counter's
        // position.
        titleRect.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameUtils.showPopup(getStage(), "altarStone", 30, 1030);
            }
        });

        listPanel = new Table().top().center();
        ScrollPane sp = new ScrollPane(listPanel, new ScrollPaneStyle());
        sp.setFadeScrollBars(false);
        sp.setBounds(0, 50, 660, 835);

        mainPanel.addActor(sp);

        String[] cList = GameData.getInstance().altarCodes;
        for (int i = 0; i < cList.length; i++) {
            String itemCode = cList[i];
            // Ends a row after every third card: i = 2, 5, 8 … call row(), so the grid is three
            // cards wide and only cards that don't end a row get right padding.
            if(i>0 && ((i+1) % 3) == 0) {
                listPanel.add(createAltarTable(itemCode)).width(190).height(280).padBottom(10).row();
            } else {
                listPanel.add(createAltarTable(itemCode)).width(190).height(280).padBottom(10).padRight(10);
            }
        }

        StateIcon storeBtn = new StateIcon(GameUtils.getAtlas("gui").findRegion("btn_store_n"), 20, 30, 50, 50, 50);
        getContentTable().addActor(storeBtn);

        notificationIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
        notificationIcon.setVisible(false);
        notificationIcon.setPosition(storeBtn.getX() + 50, storeBtn.getY() + 50);
        notificationIcon.setTouchable(Touchable.disabled);
        getContentTable().addActor(notificationIcon);

        // The shop screen is created on first click and reused afterwards; it is only shown when
        // this dialog is on a stage.
        storeBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	if(parentPopup == null) {
                    WindowStyle dialogConfig = new WindowStyle();
                    dialogConfig.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                    dialogConfig.background  = GameUtils.getDarkestBackground();
                    parentPopup = new AltarShopScreen("", dialogConfig, AltarDialog.this);
            	}
            	if(getStage() != null) {
                    parentPopup.openPopup();
                    parentPopup.show(getStage(), null);
                    parentPopup.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 300, 700, 600);
            	}
            }
        });

        ProgressBarStyle sliderStyle = new ProgressBarStyle();
        sliderStyle.knobBefore = GameUtils.createColoredTexture(106, 16, Color.ORANGE);
        sliderStyle.background = GameUtils.createColoredTexture(0, 16, Color.ORANGE);

        // Quest data holds the claimed summon level at index 0 and total experience at index 1;
        // the level computed from experience can run ahead of the claimed level.
        double[] qList = GameData.getInstance().getQuestData("QAt");
        int questLevel = (int)qList[0];
        int questValue = (int)qList[1];
        int level = GameData.getInstance().getSummonLevel("t", questValue);
        // Label shows the level being worked toward, capped at the table length: with a 10-entry
        // table, level 3 gives 4 and level 9 or higher gives 10.
        int nextLevel = level >= GameData.getInstance().getSummonLevelTable("t").length - 1 ? GameData.getInstance().getSummonLevelTable("t").length : level + 1;
        int maxExp = GameData.getInstance().getLevelExp("t", level);
        // Turns total experience into progress within the current level, so the gauge runs from 0
        // to that level's own experience requirement.
        questValue = questValue - GameData.getInstance().getLevelStartExp("t", level);

        levelSlider = new ProgressGauge(0, maxExp, 1, false, 240, 22, sliderStyle);
        levelSlider.setBounds(100, 50, 240, 22);
        levelSlider.setCurrentValue(questValue);
        getContentTable().addActor(levelSlider);

        summonButton = new NoticeActor("t");
        summonButton.setBounds(levelSlider.getX() - 7.5f, levelSlider.getY() + 25, 40, 40);
        getContentTable().addActor(summonButton);
        
        levelLabel = new Label(GameUtils.localize("other.summon.level") + " " + nextLevel, GameUtils.getPrimaryButtonStyle());
        levelLabel.setBounds(levelSlider.getX() + 40, levelSlider.getY() + 32, 200, 25);
        getContentTable().addActor(levelLabel);

        // A computed level above the claimed level means rewards are waiting, which the animating
        // flag marks and the click handler checks.
        if(level > questLevel) {
            summonButton.animating = true;
        }

        summonButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The animating flag picks the branch: claim one pending level, or open the summon
                // info dialog.
                try {
                    if(summonButton.animating) {
                        // Quest data is read again on click because it may have changed since the
                        // dialog was built.
                        double[] qList = GameData.getInstance().getQuestData("QAt");
                        int questLevel = (int)qList[0];
                        int questValue = (int)qList[1];
                        int level = GameData.getInstance().getSummonLevel("t", questValue);
                        int maxExp = GameData.getInstance().getLevelExp("t", level);
                        if(level > questLevel) {
                            // Claims exactly one level per click; several pending levels need
                            // several clicks, and animation stops once the claimed level reaches
                            // the computed one.
                            int nextQuestLevel = questLevel + 1;
                            GameSave.getInstance().updateRow("quest", "level", GameSave.getInstance().encodeValue(nextQuestLevel), "QAt");
                            qList[0] = nextQuestLevel;
                            if(nextQuestLevel >= level) {
                                summonButton.animating = false;
                            }
                            int lastIndex = GameData.getInstance().getSummonRewards("t").length - 1;
                            // the reward belongs to the level that was just claimed
                            int rewardIndex;
                            // Levels beyond the reward table reuse its last entry.
                            if(questLevel >= lastIndex) {
                                rewardIndex = lastIndex;
                            } else {
                                rewardIndex = questLevel;
                            }
                            // Reward entries have the form "gems,gt:tp": the first field is a gem
                            // count, gt is passed to pickAltarItem and as the display grade, and
                            // tp is how many items are picked; e.g. "100,3:2" grants 100 gems and
                            // two picks with argument 3.
                            String[] bList = GameData.getInstance().getSummonRewards("t")[rewardIndex].split(",");
                            String[] bData = bList[1].split(":");
                            int cnt = Integer.parseInt(bList[0]);
                            String gt = bData[0];
                            String tp = bData[1];

                            int itemCnt = Integer.parseInt(gt);
                            int rewardCnt = Integer.parseInt(tp);
                            SummonPanel dialog = GameUtils.showBoxRewardDialog(getStage());
                            dialog.setListener(AltarDialog.this);
                            dialog.clearPending();
                            dialog.openPopup();

                            GameUtils.addReward("gem", (double)cnt);
                            dialog.addKey("item", "1", "gem", GameUtils.formatLargeNumber((double)cnt, 5), "");
                            for(int i=0; i<rewardCnt; i++) {
                                String iKey = GameData.getInstance().pickAltarItem(itemCnt);
                                String[] iList = GameData.getInstance().getRecord(iKey);
                                // Each picked altar gains one stone in record field 3, saved as
                                // etc1 and written back to the cached record so refreshLevel sees
                                // the new count at once.
                                int level2 = GameUtils.parseIntSafe(iList[3]) + 1;
                                GameSave.getInstance().updateRow("dataInfos", "etc1", GameSave.getInstance().encodeValue(level2), GameUtils.getTranslation(iKey));
                                iList[3] = GameUtils.encodeInt(level2);
                                dialog.addKey("altar", gt, iKey, "1", "");
                                refreshLevel(iKey);
                            }
                            dialog.showResult(GameUtils.localize("other.reward"));
                        }
                        return;
                    } else {
                        // The summon info dialog is cached in GameUtils.dialogs under
                        // "itemPerDialog" and built only the first time it is needed.
                        SummonDialog dialog = (SummonDialog) GameUtils.dialogs.get("itemPerDialog");
                        if(dialog == null) {
                            WindowStyle dialogConfig = new WindowStyle();
                            dialogConfig.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                            dialogConfig.background = GameUtils.getDimBackground();
                            dialog = new SummonDialog("", dialogConfig);
                            GameUtils.dialogs.put("itemPerDialog", dialog);
                        }
                        dialog.showItem("t");
                        dialog.show(getStage(), null);
                        dialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 400, 600, 800);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        buyOneButton = new TextButton("x " + GameUtils.formatLargeNumber(stonePrices[0], 6), GameUtils.getGreenButton());
        buyOneButton.setName("btn1");
        buyOneButton.setBounds(levelSlider.getX() + levelSlider.getWidth() + 70, 40, 125, 70);
        buyOneButton.getLabelCell().padLeft(25).padTop(20);
        Actor iconAct = new Image(GameUtils.getAtlas("icon").findRegion("altarStone"));
        iconAct.setBounds(10, 12, 25, 25);
        buyOneButton.addActor(iconAct);
        Label cntLb = new Label(GameUtils.localizeWithArg("other.summon.info.cnt", "x 1"), GameUtils.getPrimaryButtonStyle());
        cntLb.setBounds(0, 40, 120, 20);
        cntLb.setFontScale(0.9f);
        cntLb.setAlignment(1);
        buyOneButton.addActor(cntLb);
        getContentTable().addActor(buyOneButton);

        buyFiveButton = new TextButton("x " + GameUtils.formatLargeNumber(stonePrices[1], 6), GameUtils.getGreenButton());
        buyFiveButton.setName("btn2");
        buyFiveButton.setBounds(buyOneButton.getX() + 135, buyOneButton.getY(), buyOneButton.getWidth(), buyOneButton.getHeight());
        buyFiveButton.getLabelCell().padLeft(25).padTop(20);
        iconAct = new Image(GameUtils.getAtlas("icon").findRegion("altarStone"));
        iconAct.setBounds(10, 12, 25, 25);
        buyFiveButton.addActor(iconAct);
        cntLb = new Label(GameUtils.localizeWithArg("other.summon.info.cnt", "x 5"), GameUtils.getPrimaryButtonStyle());
        cntLb.setBounds(0, 40, 120, 20);
        cntLb.setFontScale(0.9f);
        cntLb.setAlignment(1);
        buyFiveButton.addActor(cntLb);
        getContentTable().addActor(buyFiveButton);

        // One listener serves both buy buttons and tells them apart by name: "btn2" buys 5 for
        // stonePrices[1] (5000), anything else buys 1 for stonePrices[0] (1000).
        ChangeListener listener3 = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                TextButton btn = (TextButton)actor;
                String bKey;
                int buyCnt, cost;
                try {
                    bKey = btn.getName();
                    buyCnt = 1;
                    cost = stonePrices[0];
                    if(bKey.startsWith("btn2")) {
                        cost = stonePrices[1];
                        buyCnt = 5;
                    } else {
                        cost = stonePrices[0];
                    }
                    // The stone balance is read as a string and parsed as a long; when it is below
                    // the cost, a float message is shown and no panel opens.
                    if(Long.parseLong(GameSave.getInstance().getAltarStone(false)) < cost) {
                        if(getStage() != null) {
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.buy.altarStone"), 1);
                        }
                        return;
                    }
                    if(getStage() != null) {
                        SummonPanel dialog = GameUtils.showBoxRewardDialog(getStage());
                        dialog.setListener(AltarDialog.this);
                        dialog.openPopup();
                        dialog.summonAltar(cost, buyCnt, stonePrices[0]);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        buyOneButton.addListener(listener3);
        buyFiveButton.addListener(listener3);

        mainPanel.addActor(createExitButton(mainPanel.getWidth() - 50, mainPanel.getHeight() - 5));

        // Closes the dialog when a click lands on the dialog itself outside the main panel; the
        // hit area reaches 80 units below the panel so clicks on the lower controls don't close
        // it.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof AltarDialog) {
                    if(x > mainPanel.getX() && x <= mainPanel.getX() + mainPanel.getWidth() && y > mainPanel.getY() - 80 && y <= mainPanel.getY() + mainPanel.getHeight()) {
                        // if hit mainTable, do nothing
                    } else {
                        hide(null);
                    }
                }
            }
        });
    }
    
    @Override
    public void hide(Action evt) {
        try {
            owner.updateAltarButton();
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.hide(evt);
    }

    @Override
    public void openPopup() {
        super.openPopup();

        holding = false;
        holdTimer = 0;
        // The repeat interval while holding becomes 0.1 seconds from the first opening onward,
        // replacing the 0.15 set at field initialisation.
        holdInterval = 0.1f;
        selectedKey = "";
        selectedButton = null;

        try {
            // Data is reloaded before the card buttons are refreshed so their enabled state
            // reflects current stone counts.
            GameData.getInstance().reloadAltarData();
            refreshAllLevels();

            // update notification
            String[] sList = GameData.getInstance().getRecord("altarShopItem1");
            if(sList != null) {
                // The shop notification shows only when field 2 of the "altarShopItem1" record is
                // larger than field 1; a missing record leaves the icon unchanged.
                int min = GameUtils.parseIntSafe(sList[1]);
                int max = Integer.parseInt(sList[2]);
                int gap = max - min;

                if(gap > 0) {
                    notificationIcon.setVisible(true);
                } else {
                    notificationIcon.setVisible(false);
                }

            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshAllLevels() {
        String[] cList = GameData.getInstance().altarCodes;
        for (int i = 0; i < cList.length; i++) {
            refreshLevel(cList[i]);
        }
    }

    /**
     * Rebuilds a card's "( count / needed )" text from record fields 1 (level), 2 (grade) and 3
     * (stone count), with the requirement from calcTier(grade, level).
     */
    public boolean refreshLevel(String itemCode) {
        String[] iList = GameData.getInstance().getRecord(itemCode);
        boolean comp = true;
        if(iList != null) {
            int level = GameUtils.parseIntSafe(iList[1]);
            int grade = Integer.parseInt(iList[2]);
            int sCnt = GameUtils.parseIntSafe(iList[3]);
            int max = GameUtils.calcTier(grade, level);
            TextButton levelBtn = (TextButton)listPanel.findActor("levelBtn_" + itemCode);
            if(levelBtn != null) {
                levelBtn.setText("( " + sCnt + " / " + max + " )");
                // The button is enabled only when the stone count meets the requirement; e.g. 12
                // stones against a requirement of 10 enables it.
                if(sCnt >= max) {
                    levelBtn.setDisabled(false);
                } else {
                    levelBtn.setDisabled(true);
                }
                comp = levelBtn.isDisabled();
            }
        }
        // Returns true when the button ends up disabled, and also when the record or button is
        // missing, so callers treat those cases as "cannot upgrade further".
        return comp;
    }

    public void closeChildDialog() {
        if(parentPopup != null) {
            parentPopup.onEnd();
        }
    }

    /**
     * Repeats the constructor's gauge calculation after experience changes; it only turns the
     * summon animation on, and the claim handler turns it off.
     */
    public void updateSummon() {
        double[] qList = GameData.getInstance().getQuestData("QAt");
        int questLevel = (int)qList[0];
        int questValue = (int)qList[1];

        int level = GameData.getInstance().getSummonLevel("t", questValue);
        int nextLevel = level >= GameData.getInstance().getSummonLevelTable("t").length - 1 ? GameData.getInstance().getSummonLevelTable("t").length : level + 1;
        int maxExp = GameData.getInstance().getLevelExp("t", level);
        questValue = questValue - GameData.getInstance().getLevelStartExp("t", level);

        levelLabel.setText(GameUtils.localize("other.summon.level") + " " + nextLevel);
        levelSlider.setRange(0, maxExp);
        levelSlider.setCurrentValue(questValue);

        if(level > questLevel) {
            summonButton.animating = true;
        } 
    }
    
    @Override
    public void act(float du) {
        super.act(du);
        if(holding) {
            holdTimer += du;
            if(holdTimer >= holdInterval) {
                holdTimer = 0;
                upgradeLevel();
            }
        }
    }

    public void closeOwnerDialog() {
        if(owner != null) {
            owner.updateAltarButton();
        }
    }

    /**
     * Builds one 190 by 280 card from record fields 1–5. Child actors are named with the item code
     * so refreshLevel and upgradeLevel can find them later with findActor.
     */
    public Table createAltarTable(String itemCode) {
        String[] iList = GameData.getInstance().getRecord(itemCode);
        int level = GameUtils.parseIntSafe(iList[1]);
        int grade = Integer.parseInt(iList[2]);
        int sCnt = GameUtils.parseIntSafe(iList[3]);
        int max = GameUtils.calcTier(grade, level);

        float op = GameUtils.parseFloatSafe(iList[4]);
        String vType = iList[5];
        // Bonus shown on the card is calcSkillBonus at the current level, using the option type in
        // field 5 and the base value in field 4.
        double value = GameUtils.calcSkillBonus(vType, "altarOp", level, op);
        boolean show = level > 0;

        Label lv;
        Table sampleTable = new Table();
        sampleTable.setName("altarTbl_" + itemCode);
        sampleTable.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg2")));
        sampleTable.setBounds(0, 0, 190, 280);
        Label cLabel2 = new Label(GameUtils.localize("altar." + itemCode), GameUtils.getSecondaryButtonStyle());
        cLabel2.setBounds(0, sampleTable.getHeight() - 35, sampleTable.getWidth(), 20);
        cLabel2.setAlignment(1);
        cLabel2.setColor(Color.TAN);
        sampleTable.addActor(cLabel2);
        Label gLabel = new Label(GameUtils.localize("item.grade" + grade), GameUtils.getSecondaryButtonStyle());
        gLabel.setBounds(10, cLabel2.getY() - 25, 20, 20);
        gLabel.setFontScale(0.95f);
        gLabel.setTouchable(Touchable.disabled);
        gLabel.setColor(GameUtils.getColorByTier(grade));
        sampleTable.addActor(gLabel);
        // Level-0 altars use the icon region with an "N" suffix; upgradeLevel swaps in the plain
        // region after the first upgrade.
        Actor iconActor = new Image(GameUtils.getAtlas("icon").findRegion(itemCode + (show ? "" : "N")));
        iconActor.setName("altarIcon_" + itemCode);
        iconActor.setBounds(30, 115, 120, 120);
        sampleTable.addActor(iconActor);
        lv = new Label("", GameUtils.getPanelButtonStyle());
        lv.setName("levelLb_" + itemCode);
        lv.setBounds(sampleTable.getWidth() - 40, gLabel.getY(), 30, 20);
        lv.setFontScale(0.95f);
        lv.setAlignment(16);
        sampleTable.addActor(lv);
        if(level > 0) {
            lv.setText("+" + level);
        }

        Label oLabel = new Label(GameUtils.localizeWithArg("item.option." + vType, 
            GameUtils.formatWithStyle(value, "float1")), GameUtils.getSecondaryButtonStyle());
        oLabel.setName("opDataLb_" + itemCode);
        oLabel.setBounds(0, 80, sampleTable.getWidth(), 20);
        oLabel.setFontScale(0.84f);
        oLabel.setAlignment(1);
        sampleTable.addActor(oLabel);

        // Languages other than "ko" wrap the option text; under "ko", the "atb3" and "atr" types
        // use a smaller font instead.
        if(!GameSave.getInstance().getLanguage().equals("ko")) {
            oLabel.setFontScale(0.84f);
            oLabel.setWrap(true);
        } else if(vType.equals("atb3") || vType.equals("atr")) {
            oLabel.setFontScale(0.76f);
        }

        TextButton levelBtn = new TextButton("( " + sCnt + " / " + max + " )", GameUtils.getDarkButton());
        levelBtn.setName("levelBtn_" + itemCode);
        levelBtn.setBounds(20, 10, 150, 60);
        levelBtn.getLabel().setFontScale(0.88f);
        levelBtn.getLabelCell().padLeft(25);

        // Every card starts disabled; refreshLevel, called from openPopup through
        // refreshAllLevels, enables those with enough stones.
        levelBtn.setDisabled(true);

        sampleTable.addActor(levelBtn);
        Actor diaImg3 = new Image(GameUtils.getAtlas("icon").findRegion(itemCode));
        diaImg3.setBounds(12, levelBtn.getHeight() / 2 - 14, 30, 30);
        levelBtn.addActor(diaImg3);

        levelBtn.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The button is looked up by name on each press, and holding starts only when it
                // is enabled.
                selectedButton = (TextButton)listPanel.findActor("levelBtn_" + itemCode);
                if(selectedButton != null) {
                    if(!selectedButton.isDisabled()) {
                        selectedKey = itemCode;
                        // Priming the timer at 0.4, above either hold interval, makes the next
                        // act() call upgrade at once, so a single tap still upgrades one level.
                        holdTimer = 0.4f;
                        holding = true;
                    }
                }
                // Returning true claims the touch so touchUp is delivered to this listener and
                // ends the hold.
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                holding = false;
                selectedButton = null;
                selectedKey = "";
            }
        });
        return sampleTable;
    }

    /**
     * Performs one upgrade of the held card, stopping the hold when nothing valid is selected or
     * the button has become disabled.
     */
    public void upgradeLevel() {
        try {
            if(selectedButton == null || selectedKey.equals("")) {
                holding = false;
                return;
            }
            if(selectedButton.isDisabled()) {
                holding = false;
                return;
            }
            String itemCode = selectedKey;
            String[] iList = GameData.getInstance().getRecord(itemCode);
            if(iList != null) {
                Table prevTable = (Table)listPanel.findActor("altarTbl_" + itemCode);
    
                if(prevTable != null) {
                    int level = GameUtils.parseIntSafe(iList[1]);
                    level = level + 1;
                    int grade = Integer.parseInt(iList[2]);
                    // The cost is the requirement at the old level: with 12 stones and calcTier
                    // giving 10 at the old level, 2 stones remain and the level rises by one; a
                    // negative result returns with nothing changed.
                    int sCnt = GameUtils.parseIntSafe(iList[3]) - GameUtils.calcTier(grade, level - 1);
                    if(sCnt < 0) return;
                    String sCntStr = GameSave.getInstance().encodeValue(sCnt);

                    float op = GameUtils.parseFloatSafe(iList[4]);
                    String vType = iList[5];
                    String isSound = iList[6];

                    // update DB
                    GameSave.getInstance().updateRowById("dataInfos", 
                    "etc1", sCntStr, "level", GameSave.getInstance().encodeValue(level), GameUtils.getTranslation(itemCode));

                    iList[1] = GameUtils.encodeInt(level);
                    iList[3] = GameUtils.encodeInt(sCnt);

                    // After the cached record changes, refreshLevel returns true when the
                    // remaining stones no longer cover the new requirement, and that ends the
                    // hold.
                    if(refreshLevel(itemCode)) {
                        holding = false;
                    }
                    // For records flagged "Y" in field 6, stat update mode is set to 0 here and to
                    // 1 after the updates below, followed by an upgrade message.
                    if(isSound.equals("Y")) {
                        GameData.getInstance().setStatUpdateMode(0);
                    }
    
                    // Only the change in bonus between the old and new level is passed to
                    // setOptionValue, not the full value.
                    double value = GameUtils.calcSkillBonus(vType, "altarOp", level - 1, op);
                    double value2 = GameUtils.calcSkillBonus(vType, "altarOp", level, op);
    
                    GameData.getInstance().setOptionValue(vType, value2 - value);
    
                    Label lv = prevTable.findActor("levelLb_" + itemCode);
                    if(lv != null) {
                        lv.setText("+" + level);
                    }
    
                    Label oLabel2 = prevTable.findActor("opDataLb_" + itemCode);
                    if(oLabel2 != null) {
                        oLabel2.setText(GameUtils.localizeWithArg("item.option." + vType,
                            GameUtils.formatWithStyle(value2, "float1")));
                    }
                    // The first upgrade from level 0 replaces the "N" icon with the normal one.
                    if(level - 1 <= 0) {
                        Actor iconActor2 = prevTable.findActor("altarIcon_" + itemCode);
                        if(iconActor2 != null) {
                            ((Image)iconActor2).setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(itemCode)));
                        }
                    }
                    // Option type "ath" also makes the hero recompute its stats.
                    if(vType.equals("ath")) {
                        GameData.getInstance().hero.recalcStats();
                    }
                    if(isSound.equals("Y")) {
                        GameData.getInstance().setStatUpdateMode(1);
                        GameUtils.showUpgradeMessage(getStage(), 60);
                    }
    
                    SoundManager.getInstance().playEffectPooled("btnClick2", 0.3f);
    
                    // The effect actor comes from Pools and is skipped when it is null;
                    // it is also registered with the overlay stage when one exists.
                    SkillEffectActor sea = Pools.obtain(SkillEffectActor.class);
    
                    if(sea != null) {
                        sea.startEffect("levelUp2", 30, 95, 120, 146);
                        prevTable.addActor(sea);
                        if(GameUtils.overlayActors != null) {
                            Array stage = GameUtils.overlayActors;
                            stage.add(sea);
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
