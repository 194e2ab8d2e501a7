/*
 * Runs a popup in which a hero's five option levels are raised with crystals, and keeps the saved
 * game, the in-memory hero record and the on-screen rows in step. The constructor builds a fixed
 * layout: option rows, a reset icon, and two paid buttons. showItem must be called with a hero id
 * before any button is used, because it reads the rank from field 0, the star from field 3 and the
 * levels from fields 15 to 19, and it fills the list of trainable rows. Single steps run through
 * trainOnce, on a press or repeatedly from act while the train button is held. The enhance button
 * buys a batch of steps at once, and the reset button zeroes every level; each write path brackets
 * its changes between setStatUpdateMode(0) and setStatUpdateMode(1).
 */
package app.pet;

import app.asset.GameUtils;
import app.battle.ui.ProgressGauge;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Pools;

public class HeroUpgradeWindow extends BasePopup
{
    /**
     * Set by showItem and used as the key for hero-record reads, and through getTranslation for
     * save-row updates.
     */
    String heroId;
    /**
     * Read from hero field 3 and passed to calcSkillBonus, so the displayed bonus depends on both
     * level and star.
     */
    int heroStar = 0;
    /**
     * Read from hero field 0 and used as a row index into rankTable, clamped to the last row.
     */
    int heroRank = 0;
    /**
     * Price of one training step; the enhance cost is the level cap times this price, so a cap of
     * 5 costs 1000.
     */
    final int crystalCost = 200;
    final String[] attrNames;
    String[] skillIconNames;
    /**
     * Column 1 of the current rank's row is the star-level cap; column 0 of the next row is the
     * value shown in the rank hint.
     */
    final int[][] rankTable;
    /**
     * Matches the 0 to 50 range of each progress gauge, so a full bar means the row is capped.
     */
    final int maxOptionLevel = 50;
    TextButton trainButton = null;
    TextButton enhanceButton = null;
    /**
     * Parallel arrays indexed by option row; row i maps to hero field i + 15 and to save column
     * opData(i + 1).
     */
    Table[] rowPanels = new Table[5];
    Label[] valueLabels = new Label[this.rowPanels.length];
    ProgressGauge[] progressBars = new ProgressGauge[this.valueLabels.length];
    /**
     * Press-and-hold state, set by the train button listener and consumed by act.
     */
    boolean holding = false;
    float holdTimer = 0.0f;
    float holdInterval = 0.12f;
    /**
     * Accumulates frame time so act can refresh the crystal label on a fixed period.
     */
    float refreshTimer = 0.0f;
    // indices of the option rows that are still below the maximum level
    Array<Integer> maxedRows = new Array<>();
    /**
     * Its optionNotice is shown after a reset and hidden once enhancing or the rank limit leaves
     * nothing to train.
     */
    HeroPopup parentWindow;
    Table mainPanel;
    Label crystalLabel;
    Label progressLabel;
    Label helpLabel;
    
    /**
     * Builds every widget once; showItem later fills in the texts, values and button states for a
     * chosen hero.
     */
    public HeroUpgradeWindow(final String id, final Window.WindowStyle cfg, final HeroPopup parent) {
        super(id, cfg);
        this.attrNames = GameData.getInstance().optionNames;
        this.skillIconNames = new String[] { "grow2Skill1", "grow2Skill2", "grow2Skill3", "grow2Skill9", "grow2Skill10" };
        this.rankTable = GameData.getInstance().rankTable;
        this.parentWindow = parent;
        (this.mainPanel = new Table().padTop(25.0f)).setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        this.mainPanel.setBounds(40.0f, 50.0f, 520.0f, 720.0f);
        this.getContentTable().addActor(this.mainPanel);
        final Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        // The title is centred horizontally: with a panel width of 520 it sits at x 100, and 50
        // below the top edge at y 670.
        titleBg.setBounds(this.mainPanel.getWidth() / 2.0f - 160.0f, this.mainPanel.getHeight() - 50.0f, 320.0f, 60.0f);
        this.mainPanel.addActor(titleBg);
        final Label titleLabel = new Label(GameUtils.localize("other.option.en"), GameUtils.getPanelButtonStyle());
        titleLabel.setBounds(titleBg.getX(), titleBg.getY(), titleBg.getWidth(), titleBg.getHeight());
        titleLabel.setAlignment(1);
        this.mainPanel.addActor(titleLabel);
        final Table crystalPanel = new Table();
        crystalPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        // The crystal counter sits 60 below the title, at y 610; it is touchable, so a click on it
        // opens the crystal popup.
        crystalPanel.setBounds(this.mainPanel.getWidth() / 2.0f - 80.0f, titleBg.getY() - 60.0f, 160.0f, 40.0f);
        crystalPanel.setTouchable(Touchable.enabled);
        final Image crystalIcon = new Image(GameUtils.getAtlas("icon").findRegion("crystal"));
        crystalIcon.setBounds(5.0f, 6.0f, 28.0f, 28.0f);
        crystalPanel.addActor(crystalIcon);
        (this.crystalLabel = new Label("", GameUtils.getPrimaryButtonStyle())).setAlignment(16);
        this.crystalLabel.setBounds(50.0f, 5.0f, 100.0f, 30.0f);
        this.crystalLabel.setFontScale(0.9f);
        crystalPanel.addActor(this.crystalLabel);
        this.mainPanel.addActor(crystalPanel);
        crystalPanel.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                GameUtils.showPopup(HeroUpgradeWindow.this.getStage(), "crystal", 275, 812);
            }
        });
        final Image lineImg = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        // A divider 30 below the crystal panel; the info label and the reset icon are positioned
        // from its y.
        lineImg.setBounds(this.mainPanel.getWidth() / 2.0f - 220.0f, crystalPanel.getY() - 30.0f, 440.0f, 14.0f);
        this.mainPanel.addActor(lineImg);
        final Label infoLabel = new Label(GameUtils.localize("other.hasInfo"), GameUtils.getPanelButtonStyle());
        infoLabel.setBounds(40.0f, lineImg.getY() + 17.0f, 150.0f, 20.0f);
        infoLabel.setAlignment(8);
        infoLabel.setColor(Color.LIGHT_GRAY);
        this.mainPanel.addActor(infoLabel);
        // resets all option levels of the hero to zero
        final ChangeListener refreshListener = new ChangeListener() {
            @Override
            public void changed(final ChangeListener.ChangeEvent event, final Actor button) {
                try {
                    // The confirm dialog is closed first, so the result message and redraw appear
                    // without it on top.
                    GameUtils.confirmDialog().hide(null);
                    SoundManager.getInstance().playSound("coin2");
                    GameData.getInstance().setStatUpdateMode(0);
                    // The save gets plain "0" in all five opData columns in one call, while the
                    // memory record gets the encodeString form; the train paths keep the same
                    // split of plain text in the save and encoded values in memory.
                    GameSave.getInstance().updateRowWith5("hero", "opData1", "0", "opData2", "0", "opData3", "0", "opData4", "0", "opData5", "0", GameUtils.getTranslation(HeroUpgradeWindow.this.heroId));
                    final String[] heroData = GameData.getInstance().getHeroData(HeroUpgradeWindow.this.heroId);
                    final String zero = GameUtils.encodeString("0");
                    heroData[15] = zero;
                    heroData[16] = zero;
                    heroData[17] = zero;
                    heroData[18] = zero;
                    heroData[19] = zero;
                    GameData.getInstance().applyHeroData();
                    GameData.getInstance().setStatUpdateMode(1);
                    GameUtils.showUpgradeMessage(HeroUpgradeWindow.this.getStage(), 205.0f);
                    // Rereading through showItem makes all five rows trainable again and
                    // recalculates both button states.
                    HeroUpgradeWindow.this.showItem(HeroUpgradeWindow.this.heroId);
                    // Once levels are zero there is something to train again, so the parent's
                    // notice is shown.
                    if (HeroUpgradeWindow.this.parentWindow != null && HeroUpgradeWindow.this.parentWindow.optionNotice != null) {
                        HeroUpgradeWindow.this.parentWindow.optionNotice.setVisible(true);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        final Actor refreshButton = new Image(GameUtils.getAtlas("gui").findRegion("btn_refresh_n"));
        refreshButton.setBounds(this.mainPanel.getWidth() - 70.0f, lineImg.getY() + 20.0f, 30.0f, 30.0f);
        this.mainPanel.addActor(refreshButton);
        refreshButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                if (HeroUpgradeWindow.this.getStage() != null) {
                    // The reset runs only when the dialog fires refreshListener; the icon click
                    // itself changes nothing.
                    GameUtils.showConfirmDialog(HeroUpgradeWindow.this.getStage()).configure("common", refreshListener, GameUtils.localize("other.option.en"), GameUtils.localize("other.option.en.reset"), "", "");
                }
            }
        });
        final ProgressBar.ProgressBarStyle barStyle = new ProgressBar.ProgressBarStyle();
        (barStyle.knobBefore = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("Bar_Yellow_Front"))).setMinHeight(24.0f);
        barStyle.knob = GameUtils.createColoredTexture(0, 22, Color.BLACK);
        for (int i = 0; i < this.attrNames.length; ++i) {
            this.rowPanels[i] = new Table();
            this.rowPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));
            final Image skillIcon = new Image(GameUtils.getAtlas("icon").findRegion(this.skillIconNames[i]));
            skillIcon.setBounds(10.0f, 10.0f, 60.0f, 60.0f);
            this.rowPanels[i].addActor(skillIcon);
            this.valueLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
            this.valueLabels[i].setBounds(90.0f, 46.0f, 200.0f, 20.0f);
            this.rowPanels[i].addActor(this.valueLabels[i]);
            // Range 0 to 50 with step 1, so a row's current value is its level without scaling.
            this.progressBars[i] = new ProgressGauge(0.0f, 50.0f, 1.0f, false, 330.0f, 26.0f, barStyle);
            this.progressBars[i].setBounds(90.0f, 12.0f, 330.0f, 26.0f);
            this.rowPanels[i].addActor(this.progressBars[i]);
            // Rows stack downward as table cells, each 450 by 80 with an 8 gap above.
            this.mainPanel.add(this.rowPanels[i]).width(450.0f).height(80.0f).padTop(8.0f).row();
        }
        (this.trainButton = new TextButton("", GameUtils.getDarkBlueButton())).setBounds(this.mainPanel.getWidth() / 2.0f - 185.0f, 30.0f, 180.0f, 80.0f);
        this.trainButton.getLabelCell().padLeft(10.0f).padTop(15.0f);
        this.mainPanel.addActor(this.trainButton);
        final Actor costIcon = new Image(GameUtils.getAtlas("icon").findRegion("crystal"));
        costIcon.setBounds(15.0f, 21.0f, 28.0f, 28.0f);
        this.trainButton.addActor(costIcon);
        // holding the train button repeats training
        this.trainButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // The timer starts at 0.4, already above the 0.12 interval, so the first act after
                // a press calls trainOnce and later calls follow every 0.12 seconds; returning
                // true claims the touch so that touchUp is delivered here.
                HeroUpgradeWindow.this.holdTimer = 0.4f;
                HeroUpgradeWindow.this.holdInterval = 0.12f;
                HeroUpgradeWindow.this.holding = true;
                return true;
            }
            
            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Release ends the repeat; trainOnce also clears the flag when the button is
                // disabled.
                HeroUpgradeWindow.this.holding = false;
            }
        });
        (this.progressLabel = new Label("", GameUtils.getPrimaryButtonStyle())).setBounds(0.0f, 50.0f, 180.0f, 15.0f);
        this.progressLabel.setColor(Color.TAN);
        this.progressLabel.setAlignment(1);
        this.trainButton.addActor(this.progressLabel);
        (this.enhanceButton = new TextButton("", GameUtils.getDarkBlueButton())).setBounds(this.mainPanel.getWidth() / 2.0f + 5.0f, 30.0f, 180.0f, 80.0f);
        this.enhanceButton.getLabelCell().padLeft(10.0f).padTop(15.0f);
        this.mainPanel.addActor(this.enhanceButton);
        final Label enhanceLabel = new Label(GameUtils.localize("other.enhance.max"), GameUtils.getPanelButtonStyle());
        enhanceLabel.setBounds(0.0f, 50.0f, 180.0f, 15.0f);
        enhanceLabel.setColor(Color.TAN);
        enhanceLabel.setAlignment(1);
        this.enhanceButton.addActor(enhanceLabel);
        final Actor crystalIcon2 = new Image(GameUtils.getAtlas("icon").findRegion("crystal"));
        crystalIcon2.setBounds(15.0f, 21.0f, 28.0f, 28.0f);
        this.enhanceButton.addActor(crystalIcon2);
        // trains all remaining steps up to the cap at once
        this.enhanceButton.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeListener.ChangeEvent event, final Actor button) {
                try {
                    // Star level and cap are read again at click time instead of reusing the
                    // values from the last showItem.
                    final int starLevel = GameData.getInstance().getStarLevel(HeroUpgradeWindow.this.heroId);
                    final int levelCap = GameData.getInstance().getLevelCap(starLevel, HeroUpgradeWindow.this.heroRank);
                    final String crystalStr = GameSave.getInstance().getCrystal(false);
                    final long crystal = Long.parseLong(crystalStr);
                    // With a cap of 5 this is 1000, compared with the unformatted crystal count.
                    final long totalCost = levelCap * 200;
                    if (totalCost > crystal) {
                        if (HeroUpgradeWindow.this.getStage() != null) {
                            GameUtils.showMessage(HeroUpgradeWindow.this.getStage(), GameUtils.localize("error.buy.crystal"));
                        }
                        return;
                    }
                    // Crystals are deducted and the label refreshed before any level changes are
                    // made.
                    GameSave.getInstance().changeCrystal(false, totalCost);
                    HeroUpgradeWindow.this.refreshCrystalLabel();
                    GameData.getInstance().refreshResources();
                    final String[] heroData = GameData.getInstance().getHeroData(HeroUpgradeWindow.this.heroId);
                    // Levels are rolled on a copy: each step picks a random row still under 50 and
                    // raises it by one, and a row that reaches 50 is dropped from the list. For
                    // example, with a cap of 3 and row 2 at 49, the first pick of row 2 brings it
                    // to 50, and the remaining picks fall on other rows.
                    final String[] tempData = heroData.clone();
                    for (int j = 0; j < levelCap; ++j) {
                        final int row = HeroUpgradeWindow.this.maxedRows.random();
                        final int field = row + 15;
                        final int currentLv = GameUtils.parseIntSafe(tempData[field]) + 1;
                        tempData[field] = GameUtils.encodeInt(currentLv);
                        if (currentLv >= 50) {
                            HeroUpgradeWindow.this.maxedRows.removeValue(row, true);
                        }
                    }
                    GameData.getInstance().setStatUpdateMode(0);
                    // Every row is written back, including unchanged ones: the encoded level into
                    // memory and the plain number into its save column.
                    for (int i = 0; i < HeroUpgradeWindow.this.attrNames.length; ++i) {
                        final int field2 = i + 15;
                        final int lv = GameUtils.parseIntSafe(tempData[field2]);
                        heroData[field2] = GameUtils.encodeInt(lv);
                        final String codeChar = Integer.toString(lv);
                        final String fieldKey = "opData" + (i + 1);
                        GameSave.getInstance().updateRow("hero", fieldKey, codeChar, GameUtils.getTranslation(HeroUpgradeWindow.this.heroId));
                    }
                    GameData.getInstance().applyHeroData();
                    SoundManager.getInstance().playSound("btnClick3");
                    GameData.getInstance().setStatUpdateMode(1);
                    GameUtils.showUpgradeMessage(HeroUpgradeWindow.this.getStage(), 205.0f);
                    // The loop above removed rows from maxedRows, so showItem rebuilds it from the
                    // updated record.
                    HeroUpgradeWindow.this.showItem(HeroUpgradeWindow.this.heroId);
                    if (HeroUpgradeWindow.this.parentWindow != null && HeroUpgradeWindow.this.parentWindow.optionNotice != null) {
                        HeroUpgradeWindow.this.parentWindow.optionNotice.setVisible(false);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        (this.helpLabel = new Label("", GameUtils.getPanelButtonStyle())).setBounds(this.mainPanel.getWidth() / 2.0f - 90.0f, 68.0f, 180.0f, 20.0f);
        this.helpLabel.setAlignment(1);
        this.helpLabel.setFontScale(1.04f);
        this.helpLabel.setVisible(false);
        this.mainPanel.addActor(this.helpLabel);
        final Table mainPanel = this.mainPanel;
        // The close button sits at the panel's top-right corner.
        mainPanel.addActor(this.createExitButton(mainPanel.getWidth() - 50.0f, this.mainPanel.getHeight() - 45.0f));
        // a click outside the main panel closes the window
        this.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // Only clicks whose target is the window itself count, so clicks on child widgets
                // never close it. With the panel at x 40 and width 520, a click at x 30 closes the
                // window; an x of exactly 40 also counts as outside.
                if (event.getTarget() instanceof HeroUpgradeWindow && (x <= HeroUpgradeWindow.this.mainPanel.getX() || x > HeroUpgradeWindow.this.mainPanel.getX() + HeroUpgradeWindow.this.mainPanel.getWidth() || y <= HeroUpgradeWindow.this.mainPanel.getY() || y > HeroUpgradeWindow.this.mainPanel.getY() + HeroUpgradeWindow.this.mainPanel.getHeight())) {
                    HeroUpgradeWindow.this.hide(null);
                }
            }
        });
    }
    
    @Override
    public void showItem(final String objId) {
        super.openPopup();
        this.heroId = objId;
        this.refreshTimer = 0.0f;
        this.holding = false;
        this.holdTimer = 0.0f;
        this.holdInterval = 0.12f;
        this.refreshCrystalLabel();
        if (this.maxedRows.size > 0) {
            this.maxedRows.clear();
        }
        final String[] heroData = GameData.getInstance().getHeroData(this.heroId);
        this.heroRank = GameUtils.parseIntSafe(heroData[0]);
        this.heroStar = GameUtils.parseIntSafe(heroData[3]);
        for (int i = 0; i < this.attrNames.length; ++i) {
            // Each row's label shows the bonus computed from its level and the hero's star, and
            // its gauge shows the raw level.
            final int lv = GameUtils.parseIntSafe(heroData[i + 15]);
            final double optionValue = GameUtils.calcSkillBonus("h" + this.attrNames[i], "hopData", lv, this.heroStar);
            this.valueLabels[i].setText(GameUtils.localizeWithArg("item.option." + this.attrNames[i], GameUtils.formatWithStyle(optionValue, "float1")));
            this.progressBars[i].setCurrentValue(lv);
            if (lv < this.maxOptionLevel) {
                this.maxedRows.add(i);
            }
        }
        // With every row at 50, both buttons show Max and the rank hint stays hidden.
        if (this.maxedRows.size <= 0) {
            this.trainButton.setDisabled(true);
            this.trainButton.setText("Max");
            this.trainButton.setVisible(true);
            this.progressLabel.setText("10 / 10");
            this.helpLabel.setVisible(false);
            this.enhanceButton.setText("Max");
        }
        else {
            // A rank beyond the table uses the last row's cap.
            final int starCap = (this.heroRank >= this.rankTable.length - 1) ? this.rankTable[this.rankTable.length - 1][1] : this.rankTable[this.heroRank][1];
            final int heroStarLevel = GameData.getInstance().getStarLevel(this.heroId);
            // At or above the cap no training is allowed, so both buttons are replaced by the rank
            // hint.
            if (heroStarLevel >= starCap) {
                this.showRankLimit();
            }
            else {
                this.helpLabel.setVisible(false);
                this.trainButton.setDisabled(false);
                this.trainButton.setVisible(true);
                this.trainButton.setText(GameUtils.formatLargeNumber(200.0, 6));
                // The label shows progress within the current group of ten star levels: a star
                // level of 23 shows "3 / 10".
                final int progress = heroStarLevel % 10;
                this.progressLabel.setText(progress + " / 10");
                this.enhanceButton.setDisabled(false);
                this.enhanceButton.setVisible(true);
                final int levelCap = GameData.getInstance().getLevelCap(heroStarLevel, this.heroRank);
                final int totalCostCalc = levelCap * 200;
                this.enhanceButton.setText(GameUtils.formatLargeNumber(totalCostCalc, 6));
                final String crystalStr = GameSave.getInstance().getCrystal(false);
                final long crystal = Long.parseLong(crystalStr);
                // Under 200 crystals the flow falls through to disable enhance as well. Enough for
                // one step but not the batch disables only enhance. Enough for both enables both
                // and returns before the final disable. With a cap of 5 and 600 crystals, train is
                // on and enhance is off.
                if (200L > crystal) {
                    this.trainButton.setDisabled(true);
                }
                else {
                    this.trainButton.setDisabled(false);
                    if (totalCostCalc <= crystal) {
                        this.enhanceButton.setDisabled(false);
                        return;
                    }
                }
                this.enhanceButton.setDisabled(true);
            }
        }
    }
    
    public void refreshCrystalLabel() {
        if (this.crystalLabel != null) {
            // Shows the display form getCrystal(true), while cost checks parse getCrystal(false)
            // as a number.
            this.crystalLabel.setText(GameSave.getInstance().getCrystal(true));
        }
    }
    
    // hides both buttons and shows the rank needed for further training
    public void showRankLimit() {
        this.trainButton.setDisabled(true);
        this.trainButton.setText("");
        this.trainButton.setVisible(false);
        this.enhanceButton.setDisabled(true);
        this.enhanceButton.setVisible(false);
        this.helpLabel.setVisible(true);
        // At the last rank there is no next row to cite, so a red Max is shown; otherwise column 0
        // of the next rank's row fills the hint.
        if (this.heroRank >= this.rankTable.length - 1) {
            this.helpLabel.setColor(Color.RED);
            this.helpLabel.setText("Max");
        }
        else {
            this.helpLabel.setColor(Color.WHITE);
            this.helpLabel.setText(GameUtils.localizeWithArg("other.hero.help1", Integer.toString(this.rankTable[this.heroRank + 1][0])));
        }
    }
    
    // raises one option row below the maximum by a single level
    public void trainOnce() {
        // The disabled check also ends a hold, so act stops calling this method.
        if (this.trainButton.isDisabled()) {
            this.holding = false;
            return;
        }
        try {
            final String crystalStr = GameSave.getInstance().getCrystal(false);
            final long crystal = Long.parseLong(crystalStr);
            // Without 200 crystals a message is shown and nothing is written.
            if (200L > crystal) {
                if (this.getStage() != null) {
                    GameUtils.showMessage(this.getStage(), GameUtils.localize("error.buy.crystal"));
                }
                return;
            }
            final String[] heroData = GameData.getInstance().getHeroData(this.heroId);
            // The row is picked only from those under 50, before anything is written.
            final int row = this.maxedRows.random();
            final String fieldKey = "opData" + (row + 1);
            final int field = row + 15;
            final int currentLv = GameUtils.parseIntSafe(heroData[field]);
            // A row already at the cap leaves both the save and the crystals untouched.
            if (currentLv >= 50) {
                return;
            }
            final int nextLv = currentLv + 1;
            final String codeChar = Integer.toString(nextLv);
            // The save row is updated first, then the 200 crystals are deducted.
            GameSave.getInstance().updateRow("hero", fieldKey, codeChar, GameUtils.getTranslation(this.heroId));
            GameSave.getInstance().changeCrystal(false, 200L);
            this.refreshCrystalLabel();
            GameData.getInstance().refreshResources();
            GameData.getInstance().setStatUpdateMode(0);
            // The in-memory record takes the encoded form of the new level.
            heroData[field] = GameUtils.encodeInt(nextLv);
            final double oldValue = GameUtils.calcSkillBonus("h" + fieldKey, "hopData", currentLv, this.heroStar);
            final double newValue = GameUtils.calcSkillBonus("h" + fieldKey, "hopData", nextLv, this.heroStar);
            // Only the change in bonus is passed: going from 1.0 at the old level to 1.5 at the
            // new one passes 0.5.
            GameData.getInstance().setOptionValue("h" + fieldKey, newValue - oldValue);
            this.progressBars[row].setCurrentValue(nextLv);
            this.valueLabels[row].setText(GameUtils.localizeWithArg("item.option." + fieldKey, GameUtils.formatWithStyle(newValue, "float1")));
            // A row that reaches 50 leaves maxedRows, so later picks skip it.
            if (nextLv >= this.maxOptionLevel) {
                this.maxedRows.removeValue(row, true);
            }
            if (this.maxedRows.size <= 0) {
                this.trainButton.setDisabled(true);
                this.trainButton.setText("Max");
                this.progressLabel.setText("10 / 10");
            }
            else {
                // Same cap and cost checks as showItem, but the crystal count is read again after
                // this step's deduction.
                final int starCap = (this.heroRank >= this.rankTable.length - 1) ? this.rankTable[this.rankTable.length - 1][1] : this.rankTable[this.heroRank][1];
                final int heroStarLevel = GameData.getInstance().getStarLevel(this.heroId);
                if (heroStarLevel >= starCap) {
                    this.showRankLimit();
                    // Once the rank limit is hit there is nothing left to train, so the parent's
                    // notice is hidden.
                    if (this.parentWindow != null && this.parentWindow.optionNotice != null) {
                        this.parentWindow.optionNotice.setVisible(false);
                    }
                }
                else {
                    final int progress = heroStarLevel % 10;
                    this.progressLabel.setText(progress + " / 10");
                    final int levelCap = GameData.getInstance().getLevelCap(heroStarLevel, this.heroRank);
                    final int totalCostCalc = levelCap * 200;
                    this.enhanceButton.setText(GameUtils.formatLargeNumber(totalCostCalc, 6));
                    final String newCrystalStr = GameSave.getInstance().getCrystal(false);
                    final long newCrystal = Long.parseLong(newCrystalStr);
                    if (200L > newCrystal) {
                        this.trainButton.setDisabled(true);
                        this.enhanceButton.setDisabled(true);
                    }
                    else {
                        this.trainButton.setDisabled(false);
                        if (totalCostCalc <= newCrystal) {
                            this.enhanceButton.setDisabled(false);
                        }
                        else {
                            this.enhanceButton.setDisabled(true);
                        }
                    }
                }
            }
            SoundManager.getInstance().playSoundVolume("btnClick3", 0.3f);
            // A pooled effect spans -26 to 104 on each axis, centred on the 60-pixel icon at 10,
            // 10 of the trained row.
            final SkillEffectActor effect = Pools.obtain(SkillEffectActor.class);
            if (effect != null) {
                effect.startLevelUp(-26.0f, -26.0f, 130.0f, 132.0f);
                this.rowPanels[row].addActor(effect);
                // The effect is also registered in the shared overlay list when that list exists.
                if (GameUtils.overlayActors != null) {
                    GameUtils.overlayActors.add(effect);
                }
            }
            GameData.getInstance().setStatUpdateMode(1);
            GameUtils.showUpgradeMessage(this.getStage(), 205.0f);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void act(final float dt) {
        super.act(dt);
        // While the button is held, each time the timer reaches the interval it resets to zero and
        // one step is trained.
        if (this.holding) {
            this.holdTimer += dt;
            if (this.holdTimer >= this.holdInterval) {
                this.holdTimer = 0.0f;
                this.trainOnce();
            }
        }
        this.refreshTimer += dt;
        // Refreshes the crystal count every 3 seconds, which is every 180 frames at 60 frames per
        // second.
        if (this.refreshTimer >= 3.0f) {
            this.refreshTimer = 0.0f;
            this.refreshCrystalLabel();
        }
    }
}
