/*
 * Shows a popup with two modes for spending rune stone steps and rune stones. With mode "tr" it
 * raises the saved runeStep transcendence; any other mode raises runeTrLevel, which lifts the
 * bonus of every rune option. showItem picks the mode, shows the matching panel (built on first
 * use by showTranscendPanel or showOpPanel) and fills in the costs and labels. The upgrade
 * button's listener re-reads the saved balances, checks both costs, writes the new level and
 * derived bonuses into GameSave and GameData, then notifies the GrowthScreen listener. draw
 * overlays looping animations on the popup and, after an option transcendence, plays a one-shot
 * electricity effect while the inherited closing flag is set.
 */
package app.pet;

import com.badlogic.gdx.graphics.Color;
import app.grow.GrowthScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.battle.ui.RunePanel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.Assets;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class RuneStoneWindow extends BasePopup {
    /**
     * Empty until showItem sets it. "tr" selects stone-step transcendence in the button listener,
     * showItem and draw; every other value selects option transcendence.
     */
    String mode = "";

    Label currentBonusLabel;
    Label nextBonusLabel;

    Label currentLevelLabel;
    Label nextLevelLabel;

    Label currentRateLabel;
    Label nextRateLabel;

    Table transcendPanel;
    Table opPanel;

    TextButton upgradeButton = null;

    /**
     * Seconds accumulated in draw, used as the clock for the looping stand and effect animations.
     */
    float elapsed = 0;
    /**
     * Seconds since the electricity effect started. showItem and a successful option transcendence
     * reset it to 0, and draw advances it only while closing is set.
     */
    float effectTime = 0;

    String[] runeKeys = GameData.getInstance().runeOptionKeys;
    /**
     * Sized from runeKeys at construction but filled only in showOpPanel, so updateLabels must not
     * run before the option panel has been built.
     */
    Label[] runeLabels = new Label[runeKeys.length];

    GrowthScreen listener;
    RunePanel host;

    Table panel;
    Image dividerImage;
    Label titleLabel;
    Label stoneCountLabel;

    Image effectImage;
    Animation<TextureRegion> standAnim;
    Animation<TextureRegion> electricityAnim;
    Animation<TextureRegion> effectAnim;

    public RuneStoneWindow(String name, Window.WindowStyle config, GrowthScreen grouthScreen, RunePanel runePanel) {
        super(name, config);

        listener = grouthScreen;
        host = runePanel;

        // Holds every control of the popup; its 420x700 bounds are also the rectangle the
        // outside-click listener treats as inside.
        panel = new Table().center().padTop(180);
        panel.setBounds(90, 100, 420, 700);
        getContentTable().addActor(panel);

        dividerImage = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        // Centered as 360 wide starting 180 left of the panel midpoint; showItem later moves it
        // per mode and keeps the title 26 above it.
        dividerImage.setBounds(panel.getWidth() / 2 - 180, panel.getHeight() - 60, 360, 15);
        panel.addActor(dividerImage);

        titleLabel = new Label(GameUtils.localize("other.runeStone.tr"), GameUtils.getPrimaryButtonStyle());
        titleLabel.setBounds(panel.getWidth() / 2 - 180, dividerImage.getY() + 26, 360, 20);
        // Alignment 1 is libGDX Align.center.
        titleLabel.setAlignment(1);
        titleLabel.setFontScale(1.1f);
        panel.addActor(titleLabel);

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
        buttonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn1"));
        buttonStyle.over = buttonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn2"));

        upgradeButton = new TextButton("", buttonStyle);
        upgradeButton.setBounds(panel.getWidth() / 2 - 140, 40, 280, 70);
        // Pushes the button text right, away from the step icon at x 15; the stone icon and
        // stoneCountLabel occupy x 140 to 250 and show the stone cost.
        upgradeButton.getLabelCell().padLeft(120);

        panel.addActor(upgradeButton);

        Image step = new Image(GameUtils.getAtlas("icon").findRegion("runeStoneStep"));
        step.setBounds(15, upgradeButton.getHeight() / 2 - 14, 28, 28);
        upgradeButton.addActor(step);

        Image stone = new Image(GameUtils.getAtlas("icon").findRegion("runeStone"));
        stone.setBounds(140, upgradeButton.getHeight() / 2 - 13, 26, 26);

        stoneCountLabel = new Label("", GameUtils.getPanelButtonStyle());
        stoneCountLabel.setBounds(170, upgradeButton.getHeight() / 2 - 14, 80, 28);
        stoneCountLabel.setAlignment(1);

        upgradeButton.addActor(step);
        upgradeButton.addActor(stone);
        upgradeButton.addActor(stoneCountLabel);

        upgradeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    GameSave gameSave = GameSave.getInstance();
                    // Balances are stored as strings. A value that fails to parse throws and lands
                    // in the catch below before anything is spent.
                    long num_runeStep = Long.parseLong(gameSave.getRuneStoneStep(false));
                    long num_runeStone = Long.parseLong(GameSave.getInstance().getRuneStone(false));

                    if(mode.equals("tr")) {
                        // 룬 스톤 초월
                        if (GameData.getInstance().isRuneStepReady()) {
                            int level = Integer.parseInt(gameSave.getValue("runeStep"));

                            // Both costs come from the current runeStep level, using the same
                            // formulas showItem uses to label the button.
                            long requiredStep = (int) GameUtils.calcStatValue("runeStep", "runeStep", level, 0);
                            long requiredStone = (int) GameUtils.calcStatValue("runeStone", "runeStep", level, 0);

                            // Each shortfall shows a localized message, if the popup is on a
                            // stage, and returns before anything is charged; the step cost is
                            // checked first.
                            if(requiredStep > num_runeStep) {
                                if(getStage() != null) {
                                    GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.runeStoneStep"));
                                }

                                return;
                            }

                            if(requiredStone > num_runeStone) {
                                if(getStage() != null) {
                                    GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.runeStone"));
                                }

                                return;
                            }

                            // The two costs are passed to the save only after both checks passed,
                            // with resources refreshed after each change.
                            gameSave.changeRuneStoneStep(false, requiredStep);
                            GameData.getInstance().refreshResources();

                            gameSave.changeRuneStone(false, requiredStone);
                            GameData.getInstance().refreshResources();

                            // Stat update mode 0 is set before the new level and bonus are
                            // written.
                            GameData.getInstance().setStatUpdateMode(0);

                            // Re-reads runeStep from the save, stores it plus one, then stores the
                            // calcSkillBonus value at that new step under rl.
                            int newStepValue = Integer.parseInt(gameSave.getValue("runeStep")) + 1;
                            gameSave.putInt("runeStep", newStepValue);

                            double opValue = GameUtils.calcSkillBonus("runeStep", "runeStep", newStepValue);
                            GameData.getInstance().setDouble("rl", opValue);

                            SoundManager.getInstance().playEffect("success2");

                            // Lets the GrowthScreen react to the completed transcendence; skipped
                            // when the window was built without a listener.
                            if(listener != null) {
                                listener.onRuneTranscendence(RuneStoneWindow.this);
                            }
                        }
                    } else {
                        // 룬 옵션 초월
                        int runeTrLevel = Integer.parseInt(gameSave.getValue("runeTrLevel"));
                        // For option transcendence, the step cost comes from GameData and the
                        // stone cost from the runeTr formula, both at the current runeTrLevel.
                        long requiredStep = GameData.getInstance().getRuneTranscendCost(runeTrLevel);
                        long requiredStone = (int) GameUtils.calcStatValue("runeStone", "runeTr", runeTrLevel, 0);

                        if(requiredStep > num_runeStep) {
                            if(getStage() != null) {
                                GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.runeStoneStep"));
                            }

                            return;
                        }

                        if(requiredStone > num_runeStone) {
                            if(getStage() != null) {
                                GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.runeStone"));
                            }

                            return;
                        }

                        // Charged only after both balance checks passed, refreshing resources
                        // after each change.
                        gameSave.changeRuneStoneStep(false, requiredStep);
                        GameData.getInstance().refreshResources();

                        gameSave.changeRuneStone(false, requiredStone);
                        GameData.getInstance().refreshResources();

                        GameData.getInstance().setStatUpdateMode(0);

                        // The option bonuses below are computed from this raised level, not the
                        // old one.
                        int newRuneTrMaxLevel = runeTrLevel + 1;
                        gameSave.putInt("runeTrLevel", newRuneTrMaxLevel);

                        for (int i = 0; i < runeKeys.length; i++) {
                            String key = runeKeys[i];
                            int opLevel = GameData.getInstance().runeOptionLevels[i];
                            // This follows the same level rule as updateLabels: an option level
                            // above 0 is reduced by one, so option levels 0 and 1 both use the
                            // full transcendence level. For example, a new level of 4 with option
                            // level 3 gives calcSkillBonus level 4 - 2 = 2.
                            int op_drawLevel = (opLevel > 0) ? opLevel - 1 : opLevel;

                            double opValue = GameUtils.calcSkillBonus(key, "runeTrOp", newRuneTrMaxLevel - op_drawLevel);
                            GameData.getInstance().setDouble(key, (float) opValue);
                        }

                        // Relabels options and costs at the new level; this relies on runeLabels,
                        // which exist only after showOpPanel.
                        updateLabels();

                        // Restores stat update mode 1 once every option value has been written.
                        GameData.getInstance().setStatUpdateMode(1);

                        GameUtils.showUpgradeMessage(getStage(), 220);
                        SoundManager.getInstance().playEffect("btnClick2");

                        if(listener != null) {
                            listener.updateRuneStoneLabel(newRuneTrMaxLevel);
                            listener.refreshButtons("rune");
                        }

                        // Setting closing with effectTime at 0 starts the electricity effect in
                        // draw and blocks outside-click hiding until draw clears the flag.
                        closing = true;
                        effectTime = 0;
                    }
                } catch(Exception e) {
                    // Any exception from parsing or from the calls above is printed, and the click
                    // ends there.
                    e.printStackTrace();
                }
            }
        });

        // Not added to any table; draw positions this image relative to the popup each frame and
        // draws it by hand.
        effectImage = new Image(GameUtils.getAtlas("icon").findRegion("runeEffect"));
        effectImage.setBounds(0, 0, 50, 50);

        TextureAtlas atlas = GameUtils.getAtlas("effect");

        TextureRegion[] frames = new TextureRegion[32];
        // Uses frames 0 to 31; at 0.056 s per frame the loop lasts 1.792 s.
        for(int i = 0; i < frames.length; i++){ frames[i] = atlas.findRegion("effect313_stand", i); }
        standAnim = new Animation<>(0.056f, frames);

        frames = new TextureRegion[15];
        // effect41 frames are looked up with indices 1 to 15; at 0.06 s per frame the loop lasts
        // 0.9 s.
        for(int i = 0; i < frames.length; i++){ frames[i] = atlas.findRegion("effect41", i + 1); }
        effectAnim = new Animation<>(0.06f, frames);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicks are ignored while the electricity effect runs.
                if (closing) return;

                // Only clicks whose target is the window itself count, not clicks on a child. A
                // point inside the panel rectangle keeps the popup open; any other point hides it.
                if(event.getTarget() instanceof RuneStoneWindow) {
                    if (x > panel.getX() && x <= panel.getX() + panel.getWidth()
                     && y > panel.getY() && y <= panel.getY() + panel.getHeight())
                        return;

                    hide(null);
                }
            }
        });
    }

    @Override
    public void showItem(String mode) {
        super.openPopup();

        // Stored before any layout, because the button listener and draw branch on it.
        this.mode = mode;
        effectTime = 0;

        GameSave gameSave = GameSave.getInstance();
        // With step 3: bonus labels read + 3 and + 4, level labels read Lv 40 and Lv 50 (next
        // count times 10, then one more times 10), and the rates use calcSkillBonus at 3 and 4.
        int step = Integer.parseInt(gameSave.getValue("runeStep"));

        int nextTranscendCount = step + 1;

        if(mode.equals("tr")) {
            if(opPanel != null)
                opPanel.setVisible(false);

            // Layout differs per mode. tr puts the button at y 70 and the divider 120 below the
            // panel top; option mode uses y -10 and 30.
            upgradeButton.setY(70);

            dividerImage.setY(panel.getHeight() - 120);

            titleLabel.setY(dividerImage.getY() + 26);
            titleLabel.setText(GameUtils.localize("other.runeStone.tr"));

            // Must run before the setText calls below, since its first call creates those labels.
            showTranscendPanel();

            currentBonusLabel.setText("+ " + step);
            nextBonusLabel.setText("+ " + nextTranscendCount);

            currentLevelLabel.setText("Lv " + nextTranscendCount * 10);
            nextLevelLabel.setText("Lv " + (nextTranscendCount + 1) * 10);

            currentRateLabel.setText(GameUtils.formatWithStyle(GameUtils.calcSkillBonus("runeStep", "runeStep", step), "float1") + "%");
            nextRateLabel.setText(GameUtils.formatWithStyle(GameUtils.calcSkillBonus("runeStep", "runeStep", nextTranscendCount), "float1") + "%");

            // Costs are cast to int from the runeStep formulas at the current step; the button is
            // disabled when either balance falls short.
            int requiredStep = (int) GameUtils.calcStatValue("runeStep", "runeStep", step, 0);
            upgradeButton.setText(GameUtils.formatLargeNumber(requiredStep, 6));

            int requiredStone = (int) GameUtils.calcStatValue("runeStone", "runeStep", step, 0);
            stoneCountLabel.setText(GameUtils.formatLargeNumber(requiredStone, 6));

            long num_runeStep = Long.parseLong(GameSave.getInstance().getRuneStoneStep(false));
            long num_runeStone = Long.parseLong(GameSave.getInstance().getRuneStone(false));
            if(num_runeStep >= requiredStep && num_runeStone >= requiredStone) {
                upgradeButton.setDisabled(false);
            }else{
                upgradeButton.setDisabled(true);
            }
        }else{
            if(transcendPanel != null)
                transcendPanel.setVisible(false);

            upgradeButton.setY(-10);

            dividerImage.setY(panel.getHeight() - 30);

            titleLabel.setY(dividerImage.getY() + 26);
            titleLabel.setText(GameUtils.localize("other.runeStone.trOp"));

            // showOpPanel runs first so that runeLabels exist before updateLabels fills them.
            showOpPanel();
            updateLabels();
        }

        upgradeButton.setDisabled(false);
    }

    /**
     * Fills each option label from runeTrLevel and that option's level, sets both costs and the
     * button state, and appends "+level" to the title when the level is above 0.
     */
    public void updateLabels() {
        GameSave gameSave = GameSave.getInstance();
        int runeTrMaxLevel = Integer.parseInt(gameSave.getValue("runeTrLevel"));

        for (int i = 0; i < runeKeys.length; i++) {
            String key = runeKeys[i];
            int opLevel = GameData.getInstance().runeOptionLevels[i];
            int op_drawLevel = (opLevel > 0) ? opLevel - 1 : opLevel;
            // Example: runeTrLevel 1 with option level 3 gives draw level 2 and level -1.
            int level = runeTrMaxLevel - op_drawLevel;

            float opValue = (float) GameUtils.calcSkillBonus(key, "runeTrOp", level);

            // An option with a positive level whose computed level is not above 0 shows the gray
            // rune.tr.help text with its own level instead of a value.
            if(opLevel > 0 && level <= 0) {
                runeLabels[i].setText("[LIGHT_GRAY]" + GameUtils.localizeWithArg("rune.tr.help", Integer.toString(opLevel)));
            }else {
                // Otherwise the bonus is formatted to one decimal, wrapped in GOLD and WHITE tags,
                // and inserted into the option's rune.<key> text.
                runeLabels[i].setText(GameUtils.localizeWithArg("rune." + key, "[GOLD]" + GameUtils.formatWithStyle(opValue, "float1") + "[WHITE]"));
            }
        }

        int requiredStep = GameData.getInstance().getRuneTranscendCost(runeTrMaxLevel);
        // The step cost is shown as a plain integer here, while the stone cost goes through
        // formatLargeNumber.
        upgradeButton.setText(Integer.toString(requiredStep));

        int requiredStone = (int) GameUtils.calcStatValue("runeStone", "runeTr", runeTrMaxLevel, 0);
        stoneCountLabel.setText(GameUtils.formatLargeNumber(requiredStone, 6));

        long num_runeStep = Long.parseLong(GameSave.getInstance().getRuneStoneStep(false));
        long num_runeStone = Long.parseLong(GameSave.getInstance().getRuneStone(false));

        if(num_runeStep >= requiredStep && num_runeStone >= requiredStone) {
            upgradeButton.setDisabled(false);
        }else{
            upgradeButton.setDisabled(true);
        }

        if(runeTrMaxLevel > 0) {
            titleLabel.setText(GameUtils.localize("other.runeStone.trOp") + "+" + runeTrMaxLevel);
        }else{
            titleLabel.setText(GameUtils.localize("other.runeStone.trOp"));
        }
    }

    /**
     * Builds the three comparison rows only once; later calls just make the existing panel visible
     * again.
     */
    public void showTranscendPanel() {
        if(transcendPanel == null) {
            transcendPanel = new Table().center();

            // Korean gets a narrower panel, 350 wide instead of 400, and a 130-wide caption column
            // instead of 200.
            if(GameSave.getInstance().getLanguage().equals("ko")) {
                transcendPanel.setBounds(panel.getWidth() / 2 - 175, 430, 350, 120);
            }else{
                transcendPanel.setBounds(panel.getWidth() / 2 - 200, 430, 400, 120);
            }

            panel.addActor(transcendPanel);

            Label label1 = new Label(GameUtils.localize("other.transcendence"), GameUtils.getPrimaryButtonStyle());
            label1.setAlignment(1);

            currentBonusLabel = new Label("", GameUtils.getNavButtonStyle());
            // Align 16 is right and 8 is left, so current values sit against the arrow from the
            // left, and next values, drawn in chartreuse, from the right.
            currentBonusLabel.setAlignment(16);
            currentBonusLabel.setFontScale(0.95f);

            Image icon = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));

            nextBonusLabel = new Label("", GameUtils.getNavButtonStyle());
            nextBonusLabel.setAlignment(8);
            nextBonusLabel.setColor(Color.CHARTREUSE);
            nextBonusLabel.setFontScale(0.95f);


            Label label2 = new Label(GameUtils.localize("other.level.max"), GameUtils.getPrimaryButtonStyle());
            label2.setAlignment(1);

            currentLevelLabel = new Label("", GameUtils.getNavButtonStyle());
            currentLevelLabel.setAlignment(16);
            currentLevelLabel.setFontScale(0.95f);

            Image icon2 = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));

            nextLevelLabel = new Label("", GameUtils.getNavButtonStyle());
            nextLevelLabel.setAlignment(8);
            nextLevelLabel.setColor(Color.CHARTREUSE);
            nextLevelLabel.setFontScale(0.95f);


            Label label3 = new Label(GameUtils.localize("item.option.aul"), GameUtils.getPrimaryButtonStyle());
            label3.setAlignment(1);

            currentRateLabel = new Label("", GameUtils.getNavButtonStyle());
            currentRateLabel.setAlignment(16);
            currentRateLabel.setFontScale(0.95f);

            Image icon3 = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));

            nextRateLabel = new Label("", GameUtils.getNavButtonStyle());
            nextRateLabel.setAlignment(8);
            nextRateLabel.setColor(Color.CHARTREUSE);
            nextRateLabel.setFontScale(0.95f);


            int w = 200;

            if(GameSave.getInstance().getLanguage().equals("ko")) {
                w = 130;
            }

            transcendPanel.add(label1).width(w).height(20).padRight(15);
            transcendPanel.add(currentBonusLabel).width(70).height(20).padLeft(20).padRight(15);
            transcendPanel.add(icon).width(10).height(13).padLeft(20).padRight(15);
            transcendPanel.add(nextBonusLabel).width(70).height(20).padRight(15).expandX();

            transcendPanel.add(label2).width(w).height(20).padRight(15);
            transcendPanel.add(currentLevelLabel).width(70).height(20).padLeft(20).padRight(15);
            transcendPanel.add(icon2).width(10).height(13).padLeft(20).padRight(15);
            transcendPanel.add(nextLevelLabel).width(70).height(20).padRight(15).expandX();

            transcendPanel.add(label3).width(w).height(20);
            transcendPanel.add(currentRateLabel).width(70).height(20).padLeft(20);
            transcendPanel.add(icon3).width(10).height(13).padLeft(20);
            transcendPanel.add(nextRateLabel).width(70).height(20);
        }

        transcendPanel.setVisible(true);
    }

    public void showOpPanel() {
        if(opPanel == null) {
            opPanel = new Table().center();
            opPanel.setBounds(panel.getWidth() / 2 - 200, 400, 400, 240);
            panel.addActor(opPanel);

            float offX = -20;
            // Rows start 20 below the panel top and drop 37 each, while each icon shifts 25 right.
            // Row 0 has its icon at (-20, 220) and label at x 20; row 1 has its icon at (5, 183)
            // and label at x 45.
            float offY = opPanel.getHeight() - 20;

            for(int i = 0; i < runeKeys.length; i++) {
                runeLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
                runeLabels[i].setFontScale(1.15f);

                Image ch = new Image(GameUtils.getAtlas("icon").findRegion("iconCri"));
                ch.setBounds(offX, offY, 25, 25);
                offX += 25;

                runeLabels[i].setBounds(ch.getX() + ch.getWidth() + 15, offY, 150, 25);

                offY -= 37;

                opPanel.addActor(ch);
                opPanel.addActor(runeLabels[i]);
            }

            TextureAtlas atlas = GameUtils.getAtlas("effect");
            TextureRegion[] frames = new TextureRegion[32];
            for(int i = 0; i < frames.length; i++){
                frames[i] = atlas.findRegion("electricity", i);
            }
            // 32 frames spread over 0.5 s in total; it is played without looping so draw can
            // detect its end.
            electricityAnim = new Animation<TextureRegion>(0.5f / 32, frames);
        }

        opPanel.setVisible(true);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Frame time is added here, so the animations advance only while the popup is being drawn.
        elapsed += Gdx.graphics.getDeltaTime();

        if(mode.equals("tr")) {
            // In tr mode the icon sits at y 405 and is drawn beneath the stand animation. In
            // option mode it sits at y 310 and is drawn last, above the electricity.
            effectImage.setPosition(getX() + getWidth() / 2 - 25, getY() + 405);
            effectImage.draw(batch, parentAlpha);

            // The 340x270 stand animation starts 168 left of the popup midpoint and 130 below the
            // icon.
            batch.draw(standAnim.getKeyFrame(elapsed, true),
                    getX() + getWidth() / 2 - 168,
                    effectImage.getY() - 130, 340, 270);
        }else{
            effectImage.setPosition(getX() + getWidth() / 2 - 25, getY() + 310);

            batch.draw(standAnim.getKeyFrame(elapsed, true),
                    getX() + getWidth() / 2 - 168,
                    effectImage.getY() - 130, 340, 270);

            // Plays the one-shot electricity effect after an option transcendence. Once it
            // finishes, clearing closing allows outside clicks to hide the popup again.
            if (closing && electricityAnim != null) {
                effectTime += Gdx.graphics.getDeltaTime();

                if (!electricityAnim.isAnimationFinished(effectTime)) {
                    TextureRegion frame = electricityAnim.getKeyFrame(effectTime);
                    batch.draw(frame, effectImage.getX() + effectImage.getWidth() / 2 - 100,
                            effectImage.getY() + effectImage.getHeight() / 2 - 95, 200, 200);
                }else{
                    closing = false;
                }
            }

            effectImage.draw(batch, parentAlpha);
        }

        // The looping effect animation is drawn last in both modes, 120x120, offset 39 left and 32
        // below the icon's corner.
        batch.draw(effectAnim.getKeyFrame(elapsed, true),
                effectImage.getX() - 39, effectImage.getY() - 32, 120, 120);

    }
}
