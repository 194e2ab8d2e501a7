/*
 * Runs a popup that offers two or three bless upgrades for the current step, picked from GameData
 * blessSteps by the saved blessIndex. The constructor builds a fixed layout and wires three
 * listeners that share state. slotClick checks the wave requirement and level caps, stores the
 * clicked id in selectedId, and opens a confirm dialog that carries blessClick. blessClick raises
 * that level, saves it together with the advanced blessIndex, and calls openPopup again.
 * blessResetClick spends 1000 gems to zero every bless and set blessIndex back to 0. openPopup
 * must run before any slot click, because it fills stepData and the slot names that the listeners
 * read.
 */
package app.pet;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.FingerHintPointer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.Gdx;
import app.grow.GrowthScreen;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

/**
 * Popup for buying blesses one step at a time. The saved blessIndex picks the row of
 * GameData.getInstance().blessSteps that names the required wave and two or three bless ids. Clicking a slot opens
 * a confirm dialog, and confirming raises that bless by one level and advances blessIndex.
 */
public class BlessDialog extends BasePopup {
    /**
     * Receives idleTimer = 1.0f whenever the popup hides. It may be null, and hide checks for
     * that.
     */
    GrowthScreen parentScreen;
    Table panel;
    Label blessLabel;
    Image leftSlot;
    Image centerSlot;
    Image rightSlot;
    Label leftLevel;
    Label centerLevel;
    Label rightCost;
    Label helpLabel;
    Label stageLabel;
    /**
     * Row of blessSteps chosen by the last openPopup. Index 0 is the required wave and indices 1
     * to 3 are bless ids. It stays null until openPopup runs, and both click handlers parse
     * stepData[0].
     */
    String[] stepData;
    /**
     * Shared clock for both effect animations. draw advances it and openPopup resets it to 0, so
     * the one-shot spark plays again on each open.
     */
    public float elapsed = 0.0f;

    /**
     * Written by slotClick from the clicked slot's name and read later by blessClick, which runs
     * when the confirm dialog is accepted.
     */
    String selectedId = "";
    /**
     * Reused for each purchase statement; blessClick clears it with setLength(0) before appending.
     */
    StringBuffer sqlBuilder = new StringBuffer();
    Animation<TextureRegion> flameAnim;
    Animation<TextureRegion> sparkAnim;


    public BlessDialog(String s, WindowStyle screenConfig, GrowthScreen parentScreen) {
        super(s, screenConfig);

        this.parentScreen = parentScreen;

        TextureAtlas effect =  GameUtils.getAtlas("effect");

        // Frames 0 to 40 of the looping flame: 41 frames at 0.042 s each give a cycle of about
        // 1.72 s.
        TextureRegion[] flameRegions = new TextureRegion[41];
        for(int i=0;i < 41;i++){
            flameRegions[i] =  effect.findRegion("effect267_animation", i);
        }
        flameAnim = new Animation<TextureRegion>(0.042f,flameRegions);


        // Spark frames are looked up with indices 1 to 74 (i+1). At 0.045 s per frame the spark
        // lasts about 3.33 s, and after that draw stops showing it.
        TextureRegion[] sparkRegions = new TextureRegion[74];
        for(int i=0;i < 74;i++){
            sparkRegions[i] =  effect.findRegion("effect106", i+1);
        }
        sparkAnim = new Animation<TextureRegion>(0.045f,sparkRegions);


        // The panel is 500x660, and every child below is placed with absolute coordinates relative
        // to it, not by table layout.
        panel = new Table().top();
        panel.setBounds(50,145,500,660);
        getContentTable().addActor(panel);

        //------------------------------------
        // HEADER
        //------------------------------------
        Image horizontalLine = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        // Centred line: x = 500/2 - 180 = 70 with width 360, and y = 660 - 50 = 610.
        horizontalLine.setBounds(panel.getWidth()/2f-180f, panel.getHeight()-50f, 360f, 15);
        panel.addActor(horizontalLine);

        Label titleLabel = new Label(GameUtils.localize("other.bless"), GameUtils.getPrimaryButtonStyle());
        // 1. LAYOUT
        titleLabel.setBounds(panel.getWidth()/2f-180f, horizontalLine.getY()+25,360, 20);
        titleLabel.setAlignment(1);
        titleLabel.setFontScale(1.1f);
        panel.addActor(titleLabel);

        // Sits 30 px below the line. openPopup replaces its text with the current step number.
        blessLabel = new Label(GameUtils.localize("other.bless"), GameUtils.getPrimaryButtonStyle());
        // 1. LAYOUT
        blessLabel.setBounds(panel.getWidth()/2f-100f, horizontalLine.getY()-30,200, 20);
        blessLabel.setAlignment(1);
        blessLabel.setFontScale(0.88f);
        blessLabel.setColor(Color.LIGHT_GRAY);
        panel.addActor(blessLabel);

        //------------------------------------
        // BODY
        //------------------------------------
        leftSlot = new Image();
        // An empty name means no bless is assigned yet. slotClick ignores targets with empty
        // names, and openPopup compares names to decide whether to rebuild a slot's drawable.
        leftSlot.setName("");
        // Bobs 2 px up and back over 1.2 s forever. The net vertical move is zero, and openPopup
        // only changes X, so the bobbing survives repositioning.
        leftSlot.addAction(Actions.forever(
            new SequenceAction(
                Actions.moveBy(0, +2f,0.6f)
                , Actions.moveBy(0, -2f,0.6f)
            )
        ));
        centerSlot = new Image();
        centerSlot.setName("");
        centerSlot.addAction(Actions.forever(
            new SequenceAction(
                Actions.moveBy(0, +2f,0.6f)
                , Actions.moveBy(0, -2f,0.6f)
            )
        ));
        rightSlot = new Image();
        rightSlot.setName("");
        rightSlot.addAction(Actions.forever(
            new SequenceAction(
                Actions.moveBy(0, +2f,0.6f)
                , Actions.moveBy(0, -2f,0.6f)
            )
        ));

        // 1. LAYOUT
        centerSlot.setBounds(panel.getWidth() / 2f - 60f, panel.getHeight() / 2f - 60f, 120f, 120f);
        // Initial three-slot layout: centre x = 250 - 60 = 190 and y = 330 - 60 = 270; left x =
        // 190 - 120 - 40 = 30; right x = 190 + 120 + 40 = 350. openPopup overwrites these X
        // values.
        leftSlot.setBounds(centerSlot.getX() - centerSlot.getWidth() - 40f, centerSlot.getY(), centerSlot.getWidth(), centerSlot.getHeight());
        rightSlot.setBounds(centerSlot.getX() + centerSlot.getWidth() + 40f, centerSlot.getY(), centerSlot.getWidth(), centerSlot.getHeight());
        panel.addActor(leftSlot);
        panel.addActor(centerSlot);
        panel.addActor(rightSlot);

        leftLevel = new Label("", GameUtils.getSecondaryButtonStyle());
        // 1. LAYOUT
        leftLevel.setBounds(leftSlot.getX(), leftSlot.getY() - 40f, leftSlot.getWidth(), 20);
        leftLevel.setFontScale(0.85f);
        leftLevel.setAlignment(1);

        centerLevel = new Label("", GameUtils.getSecondaryButtonStyle());
        // 1. LAYOUT
        centerLevel.setBounds(centerSlot.getX(), leftLevel.getY(), leftSlot.getWidth(), 20);
        centerLevel.setFontScale(0.85f);
        centerLevel.setAlignment(1);

        // Holds the right slot's option text. openPopup clears it when a step has only two
        // options.
        rightCost = new Label("", GameUtils.getSecondaryButtonStyle());
        rightCost.setBounds(rightSlot.getX(), leftLevel.getY(), leftSlot.getWidth(), 20);
        rightCost.setFontScale(0.85f);
        rightCost.setAlignment(1);

        panel.addActor(leftLevel);
        panel.addActor(centerLevel);
        panel.addActor(rightCost);

        // For any saved language other than "ko", the three option texts wrap inside their 120 px
        // width.
        if(!GameSave.getInstance().getLanguage().equals("ko")){
            leftLevel.setWrap(true);
            centerLevel.setWrap(true);
            rightCost.setWrap(true);
        }

        helpLabel = new Label(GameUtils.localize("other.bless.help1"), GameUtils.getPrimaryButtonStyle());
        // 1. LAYOUT
        helpLabel.setBounds(panel.getWidth() / 2f - 150f, centerSlot.getY() - 90, 300, 20);
        helpLabel.setAlignment(1);
        helpLabel.setFontScale(1.04f);
        panel.addActor(helpLabel);
        stageLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        // 1. LAYOUT
        stageLabel.setBounds(panel.getWidth() / 2f - 150f, centerSlot.getY() - 125, 300, 20);
        stageLabel.setAlignment(1);
        stageLabel.setFontScale(1.02f);
        panel.addActor(stageLabel);


        // Runs from the confirm dialog that slotClick opens, so it works on selectedId and the
        // current stepData, not on the event source.
        ChangeListener blessClick = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor from) {
                try {
                    // The wave check is repeated here. It is strict: with a required wave of 400,
                    // a best wave of exactly 400 still returns without buying.
                    int requiredWave = Integer.parseInt(stepData[0]);
                    if(GameSave.getInstance().getBestWave() <= requiredWave){
                        return;
                    }

                    // Record fields used: [0] is passed to calcSkillBonus, [1] is the level, [2]
                    // is the per-level value that is also shown as cost, [3] is the id, and [4] is
                    // "Y" for shared blesses.
                    String[] blessInfo = GameData.getInstance().getRecord(selectedId);
                    if (blessInfo != null) {
                        int level = GameUtils.parseIntSafe(blessInfo[1]);
                        level++;

                        // The saved level uses encodeValue, while the cached record at
                        // blessInfo[1] uses encodeInt, so the two copies are encoded differently.
                        String encodedLevel = GameSave.getInstance().encodeValue(level);
                        String blessId = blessInfo[3];

                        float cost = GameUtils.parseFloatSafe(blessInfo[2]);
                        // Every purchase advances blessIndex by one, whichever option was picked,
                        // so the next openPopup reads the next row of blessSteps.
                        int newBlessIndex = Integer.parseInt(GameSave.getInstance().getValue("blessIndex")) + 1;

                        String shared = blessInfo[4];

                        // For shared blesses the update sits between setStatUpdateMode(0) and
                        // setStatUpdateMode(1). Both checks read the same shared value, so the two
                        // calls come as a pair.
                        if (shared.equals("Y")) {
                            GameData.getInstance().setStatUpdateMode(0);
                        }

                        // bless 레벨 변경
                        sqlBuilder.setLength(0);
                        // The id in the where clause is encoded with encodeValue as well, so it
                        // matches the stored form.
                        sqlBuilder.append("update dataInfos set level ='").append(encodedLevel).append("' where id='").append(GameSave.getInstance().encodeValue(blessId)).append("' ");

                        // putRaw writes the new blessIndex and the level update statement in one
                        // call.
                        GameSave.getInstance().putRaw("blessIndex", Integer.toString(newBlessIndex), sqlBuilder.toString());

                        // Updates the cached record so the next getRecord and the refreshed popup
                        // see the new level.
                        blessInfo[1] = GameUtils.encodeInt(level);

                        // The bonus is recomputed from blessInfo[0], the new level and
                        // blessInfo[2], then stored with setDouble under the bless id.
                        double value = GameUtils.calcSkillBonus(blessId, blessInfo[0], level, cost);
                        GameData.getInstance().setDouble(blessId, value);

                        // "bh" rebuilds the hero's HP base. "bfo" and "bfp" only refresh the hero
                        // bar maximum, and only while a battle exists.
                        if (blessId.equals("bh")) {
                            GameData.getInstance().hero.refreshHpBase();
                        } else if (blessId.equals("bfo") || blessId.equals("bfp")) {
                            // battle may be null and is checked before use.
                            if (GameData.getInstance().battle != null) {
                                GameData.getInstance().battle.effectLayer.heroBar.refreshMax();
                            }
                        }

                        if (shared.equals("Y")) {
                            GameData.getInstance().setStatUpdateMode(1);
                        }

                        // Hides the shared confirm dialog, then openPopup re-reads blessIndex,
                        // which is now one higher, and shows the next step.
                        GameUtils.confirmDialog().hide(null);
                        SoundManager.getInstance().playEffect("btnClick2");
                        openPopup();

                        // The message uses the same "bless_" + id icon name as the slots.
                        GameUtils.showLimitedMessage(getStage(), 120f, shared, Assets.designHeight / 2 - 90, GameUtils.localize("other.bless.get"), "bless_" + blessId, "");
                    }
                } catch (Exception e) {
                    // Any exception is printed and swallowed. Steps already done before the throw
                    // stay done.
                    e.printStackTrace();
                }
            }
        };


        // Shared by all three slots. The bless id comes from the event target's name.
        ClickListener slotClick = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A saved blessIndex at or past the length of blessSteps means every step is taken, so no
                // confirm dialog opens.
                int blessIndex = Integer.parseInt(GameSave.getInstance().getValueOr("blessIndex", "0"));
                if (blessIndex >= GameData.getInstance().blessSteps.length) {
                    GameUtils.showMessage(getStage(), GameUtils.localize("other.bless.max"));
                    return;
                }

                int requiredWave = Integer.parseInt(stepData[0]);
                if (GameSave.getInstance().getBestWave() <= requiredWave) {
                    // Each 200 waves form one stage type: wave 450 gives (449)/200 = 2, so
                    // "stage.type2"; waves 1 to 200 give type 0.
                    int stage = (requiredWave - 1) / 200;
                    int wave = GameUtils.getStageLevel(requiredWave);
                    // The leading [SALMON] is libGDX colour markup, so the requirement is tinted
                    // in the message.
                    String stageStr = "[SALMON]" + "[" + GameUtils.localize("stage.type" + stage) + "] " + GameUtils.localize("stage.info." + wave) + " " + GameUtils.formatStageLabel(requiredWave);

                    if (getStage() != null) {
                        GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("other.bless.help2", stageStr));
                    }

                } else {
                    Actor targetActor = event.getTarget();
                    // A hidden right slot in a two-option step has the name "", so it can never
                    // become selectedId.
                    if (targetActor != null && targetActor.getName().length() > 0) {
                        selectedId = targetActor.getName();
                        String[] blessInfo = GameData.getInstance().getRecord(selectedId);
                        if (blessInfo != null) {
                            // The check uses the level after buying. A bfo at 39 would become 40
                            // and is refused, so bfo stops at 39 and bfp stops at 99.
                            int level = GameUtils.parseIntSafe(blessInfo[1]);
                            level++;

                            String blessId = blessInfo[3];
                            if (blessId.equals("bfo") && level >= 40) {
                                if (getStage() != null) {
                                    GameUtils.showMessage(getStage(), GameUtils.localize("error.bless.max"));
                                }
                                return;
                            }
                            if (blessId.equals("bfp") && level >= 100) {
                                if (getStage() != null) {
                                    GameUtils.showMessage(getStage(), GameUtils.localize("error.bless.max"));
                                }
                                return;
                            }
                            float cost = GameUtils.parseFloatSafe(blessInfo[2]);
                            // The cost is wrapped in GOLD colour markup and formatted with the
                            // "float1" style. Newlines in the option text are replaced with spaces
                            // so the dialog shows one line.
                            String costText = "[" + "GOLD" + "]" + GameUtils.formatWithStyle(cost, "float1");
                            if (getStage() != null) {
                                ItemPopup infoPopup = GameUtils.showConfirmDialog(getStage());
                                // blessClick goes in as the confirm listener, so accepting
                                // performs the purchase for selectedId.
                                infoPopup.configure("bless", blessClick, GameUtils.localize("other.bless"), GameUtils.localizeWithArg("item.option." + blessId, costText).replaceAll("\n", " "), GameUtils.localize("other.bless.confirm"), "bless_" + blessId);
                            }

                        }
                    }
                }

            }
        };
        leftSlot.addListener(slotClick);
        centerSlot.addListener(slotClick);
        rightSlot.addListener(slotClick);


        //------------------------------------
        // BOTTOM
        //------------------------------------
        TextButton closeBtn = new TextButton(GameUtils.localize("other.close"),GameUtils.getDarkBlueButton());

        // Placed relative to panel.getY(): 145 - 105 = 40 inside the panel, with x = 250 - 145 =
        // 105.
        closeBtn.setBounds(panel.getWidth()/2f-145, panel.getY() - 105, 140, 70);
        closeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor from) {

                // The closing flag stops a second hide from starting while one is already in
                // progress.
                if(closing == false) {
                    hide(null);
                }
            }

        });
        panel.addActor(closeBtn);

        TextButton infoBtn = new TextButton(GameUtils.localize("other.bless.info"),GameUtils.getGreenDarkButton());
        infoBtn.setBounds(panel.getWidth()/2f + 5, closeBtn.getY(),140, 70);

        if(!GameSave.getInstance().getLanguage().equals("ko")){
            infoBtn.getLabel().setFontScale(0.95f);
        }

        panel.addActor(infoBtn);
        infoBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor from) {
                // The info window is built on the first click and reused afterwards. Its bounds
                // are set after show: 540x700, centred on the design size.
                if (parentPopup == null) {
                    WindowStyle config = new WindowStyle();
                    config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                    config.stageBackground = GameUtils.getDimBackground();
                    parentPopup = new BlessWindow("", config);
                }
                parentPopup.openPopup();
                parentPopup.show(getStage(), null);

                parentPopup.setBounds(Assets.designWidth / 2 - 270, Assets.designHeight / 2 - 350, 540, 700);

            }
        });


        // Runs from the gem button of the reset confirm dialog. The price is a fixed 1000 gems,
        // checked against getGemFormatted(false) parsed as an int.
        ChangeListener blessResetClick = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor from) {
                try {
                    GameSave gameSave = GameSave.getInstance();
                    int gems = Integer.parseInt(gameSave.getGemFormatted(false));
                    int gemCost = 1000;
                    // With too few gems nothing is spent, and only an error dialog is added to the
                    // stage.
                    if(gemCost > gems){
                    DamageDialog messageDialog = GameUtils.getMessageDialog();
                    messageDialog.showTitle(GameUtils.localize("error.buy.gem"));
                    getStage().addActor(messageDialog);
                    }else{
                        GameSave.getInstance().changeGem(false,gemCost);
                        //초기화
                        GameData.getInstance().refreshResources();
                        String[] bless_ids = GameData.getInstance().blessIds;
                        int length2 = GameData.getInstance().blessIds.length;

                        // Unlike a purchase, a reset always wraps its changes in setStatUpdateMode(0)
                        // and setStatUpdateMode(1).
                        GameData.getInstance().setStatUpdateMode(0);
                        // Blesses without a record are skipped. Every other bless has its cached
                        // level set to an encoded "0" and its stored bonus set to 0.0.
                        for (int i2 = 0; i2 < length2; i2++) {
                            String id = bless_ids[i2];
                            String[] blessInfo = GameData.getInstance().getRecord(id);

                            if (blessInfo == null) {
                                continue;
                            } else {
                                // bless 레벨 변경
                                blessInfo[1] = GameUtils.encodeString("0");
                                GameData.getInstance().setDouble(id, 0.0D);
                            }


                        }
                        // One statement zeroes the level of every row of type 'bless' using
                        // GameSave's zero value, and the same putRaw resets blessIndex to "0".
                        String sql = "update datainfos set level = '" + GameSave.getInstance().zero + "' where type = 'bless';";
                        GameSave.getInstance().putRaw("blessIndex","0",sql);
                        GameData.getInstance().setStatUpdateMode(1);

                        // Unlike a purchase, a reset always refreshes the HP base, and the hero
                        // bar too when a battle exists, because every bless changed.
                        GameData.getInstance().hero.refreshHpBase();

                        if (GameData.getInstance().battle != null) {
                            GameData.getInstance().battle.effectLayer.heroBar.refreshMax();
                        }

                        GameUtils.confirmDialog().hide(null);
                        SoundManager.getInstance().playEffect("btnClick2");


                        // openPopup then reads blessIndex 0 and shows the first step again.
                        GameUtils.showUpgradeMessage(getStage(),120f);
                        openPopup();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };





        Image refreshButton = new Image(GameUtils.getAtlas("gui").findRegion("btn_refresh_n"));
        // Sits 20 px to the right of the info button: x = 255 + 140 + 20 = 415, lifted 10 px.
        refreshButton.setBounds(infoBtn.getX() + infoBtn.getWidth() + 20f, infoBtn.getY() + 10f, 30, 30);

        panel.addActor(refreshButton);
        refreshButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (getStage() != null) {
                    ItemPopup infoPopup = GameUtils.showConfirmDialog(getStage());
                    // The reset listener is attached to the gem-priced button, and configure
                    // receives null as its own listener.
                    infoPopup.showPointButton(blessResetClick,"gem", 1000);
                    infoPopup.configure("blessReset", null, GameUtils.localize("other.notice"), GameUtils.localize("other.bless.reset"), "",  "blessInfo");
                }
            }


        });


        // A click whose target is the popup itself, and not a child, closes it when it lands
        // outside the panel rectangle. The test excludes the left and bottom edges and includes
        // the right and top edges.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Actor target = event.getTarget();
                if (target instanceof BlessDialog) {
                    if (x > panel.getX() && x <= panel.getX() + panel.getWidth()
                        && y > panel.getY() && y <= panel.getY() + panel.getHeight()) {
                        // 팝업창.
                    } else {
                        hide(null);
                    }
                }
            }
        });
    }

    /**
     * Sets parentScreen.idleTimer to 1.0f before the normal hide runs.
     */
    @Override
    public void hide(Action event) {
        if(parentScreen != null){
            parentScreen.idleTimer = 1.0f;
        }
        super.hide(event);
    }
    @Override
    public void openPopup() {
        super.openPopup();

        elapsed = 0.0f;

        int blessIndex = Integer.parseInt(GameSave.getInstance().getValueOr("blessIndex", "0"));
        int stepIndex = blessIndex;
        // The index is clamped to the last row. With 10 rows and a blessIndex of 12, stepIndex
        // becomes 9, while blessLabel still shows 12.
        if(blessIndex >= GameData.getInstance().blessSteps.length){
            // 최대 개수를 넘어선 경우에 대해서 처리한다.
            stepIndex = GameData.getInstance().blessSteps.length-1;
        }
        stepData =  GameData.getInstance().blessSteps[stepIndex];


        // A row with four or more entries gives three options. Entries after index 3 are ignored.
        int options = 2;
        if(stepData.length >= 4){
            options = 3;
        }

        int requiredStage =  Integer.parseInt( stepData[0]  );
        String bless1 = stepData[1];
        String bless2 =  stepData[2];
        String bless3 = "";
        if(options == 3) {
            bless3 = stepData[3];
        }

        blessLabel.setText(GameUtils.localizeWithArg("other.bless.step", Integer.toString(blessIndex)));

        // A drawable is rebuilt only when the slot's id changed. The names are then updated, which
        // also gives the right slot "" in a two-option step.
        if(leftSlot.getName().equals(bless1) == false) {
            leftSlot.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("bless_" + bless1)));
        }
        if(centerSlot.getName().equals(bless2) == false) {
            centerSlot.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("bless_" + bless2)));
        }
        if(options>=3 &&rightSlot.getName().equals(bless3) == false) {
            rightSlot.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("bless_" + bless3)));
        }
        leftSlot.setName(bless1);
        centerSlot.setName(bless2);
        rightSlot.setName(bless3);



        if(options == 2) {
            // Two options sit 50 px apart around the centre: left x = 250 - 145 = 105 and centre x
            // = 250 + 25 = 275.
            leftSlot.setX(panel.getWidth() / 2f - 145f);
            centerSlot.setX(panel.getWidth() / 2f + 25f);
            rightSlot.setVisible(false);

            leftLevel.setX(leftSlot.getX());
            centerLevel.setX(centerSlot.getX());

            // Each bless id in the row must have a record, because blessInfo[2] is read with no
            // null check.
            String[] blessInfo = GameData.getInstance().getRecord(bless1);
            float cost = GameUtils.parseFloatSafe(blessInfo[2]);

            String costText = "[" + "GOLD" + "]" + GameUtils.formatWithStyle(cost, "float1");
            leftLevel.setText(GameUtils.localizeWithArg("item.option." + bless1, costText) );

            blessInfo = GameData.getInstance().getRecord(bless2);
            cost = GameUtils.parseFloatSafe(blessInfo[2]);
            costText = "[" + "GOLD" + "]" + GameUtils.formatWithStyle(cost, "float1");
            centerLevel.setText(GameUtils.localizeWithArg("item.option." + bless2, costText) );

            rightCost.setText("");
        }else {
            // Three options use 55 px gaps: centre 190, left 190 - 120 - 55 = 15, right 190 + 120
            // + 55 = 365.
            centerSlot.setX(panel.getWidth() / 2f - 60f);
            leftSlot.setX(centerSlot.getX() - centerSlot.getWidth() - 55f);
            rightSlot.setX(centerSlot.getX() + centerSlot.getWidth() + 55f);
            rightSlot.setVisible(true);

            leftLevel.setX(leftSlot.getX());
            centerLevel.setX(centerSlot.getX());

            rightCost.setX(rightSlot.getX());

            String[] blessInfo = GameData.getInstance().getRecord(bless1);
            float cost = GameUtils.parseFloatSafe(blessInfo[2]);

            String costText = "[" + "GOLD" + "]" + GameUtils.formatWithStyle(cost, "float1");
            leftLevel.setText(GameUtils.localizeWithArg("item.option." + bless1, costText) );

            blessInfo = GameData.getInstance().getRecord(bless2);
            cost = GameUtils.parseFloatSafe(blessInfo[2]);
            costText = "[" + "GOLD" + "]" + GameUtils.formatWithStyle(cost, "float1");
            centerLevel.setText(GameUtils.localizeWithArg("item.option." + bless2, costText) );

            blessInfo = GameData.getInstance().getRecord(bless3);
            cost = GameUtils.parseFloatSafe(blessInfo[2]);
            costText = "[" + "GOLD" + "]" + GameUtils.formatWithStyle(cost, "float1");
            rightCost.setText(GameUtils.localizeWithArg("item.option." + bless3, costText) );

        }

        // Once past the last step, the stage line shows the max text instead of a wave
        // requirement.
        if(blessIndex >= GameData.getInstance().blessSteps.length){
            stageLabel.setText(GameUtils.localize("other.bless.max") );
        }else {

            int stage = (requiredStage - 1) / 200;
            int wave = GameUtils.getStageLevel(requiredStage);
            String stageStr = "[" + GameUtils.localize("stage.type" + stage) + "] " + GameUtils.localize("stage.info." + wave) + " " + GameUtils.formatStageLabel(requiredStage);
            stageLabel.setText(GameUtils.localizeWithArg("other.bless.help2",stageStr));
        }
        // TAN means the requirement is met (required < best). SALMON means it is not yet met,
        // which is the same strict comparison the click handlers use.
        stageLabel.setColor(requiredStage < GameSave.getInstance().getBestWave() ? Color.TAN : Color.SALMON);

        if(GameData.getInstance().getGuideQuestId().equals("QM12b")){
            // 현재 타입에 해당하는 버튼을 가르키게 된다.
            if (leftSlot != null) {
                // The pointer is added only while getTutorialProgress() is zero or below.
                // setTutorialStep("QM12b", 1) still runs on every open while getGuideQuestId() is
                // "QM12b".
                if(GameData.getInstance().getTutorialProgress() <= 0){
                    FingerHintPointer tutorialPointer = GameData.getInstance().getFingerHint();
                    // The pointer is offset from the left slot's centre. With three options the
                    // left slot is at (15, 270), so the pointer goes to (15 + 25, 270 + 10) = (40,
                    // 280).
                    tutorialPointer.showAt(leftSlot.getX() + (leftSlot.getWidth()/2 - 35), leftSlot.getY() + (leftSlot.getHeight()/2 - 50));
                    panel.addActor(tutorialPointer);
                }
            }
            GameData.getInstance().setTutorialStep("QM12b", 1);
        }

    }

    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        super.draw(spriteBatch, parentAlpha);


        elapsed += Gdx.graphics.getDeltaTime();
        // isAnimationFinished ignores the looping flag, so the spark plays once per open, for
        // about 3.33 s, while the flame keeps looping.
        if(!sparkAnim.isAnimationFinished(elapsed)){
            // The spark is 280 wide, centred on the dialog. Its y values are fixed screen
            // positions and do not follow getY().
            spriteBatch.draw(sparkAnim.getKeyFrame(elapsed, true),getX() + getWidth()/2f-140,710, 280,240);
        }
        // The flame is 180 wide, drawn from 105 px left of centre, so it sits 15 px left of the
        // spark's centre line.
        spriteBatch.draw(flameAnim.getKeyFrame(elapsed, true),getX() + getWidth()/2f-105,690, 180,206);
    }
}
