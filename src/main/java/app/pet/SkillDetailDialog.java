/*
 * Shows one skill in a popup and lets the player learn it, equip or unequip it, enhance it by
 * tapping or holding, toggle its auto flag and step to the previous or next skill of its group.
 * showSkill is the central refresh. It reads the skill's row from GameData by column index and
 * fills the widgets, and it runs again after navigation, learning, exp changes and transforms.
 * Learning and enhancing write the saved table through GameSave, patch the in-memory row array and
 * then notify the owning SkillPanel. skillLearned gathers these changes so that hide triggers a
 * single skill refresh. act repeats performEnhance while the enhance button is held.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.ProgressGauge;
import app.battle.ui.StateIcon;
import app.grow.SkillPanel;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;

/**
 * 스킬 상세/습득/강화 다이얼로그.
 */
public class SkillDetailDialog extends BasePopup {

    /**
     * learnPanel and the learn widgets below stay null until showLearnPanel first runs for an
     * unlearned skill, which is why showSkill checks learnPanel for null before changing its
     * visibility.
     */
    Table learnPanel;
    Label learnLevelLabel;
    Label  learnExpLabel;
    Label learnGradeLabel;
    Image learnSkillFrame;
    Image learnSkillIcon;
    Image learnWeaponIcon;
    Image learnWeaponFrame;
    /**
     * Created on the first click of the transform button and reused after that. showItem is called
     * with the current skillId on every click, so it does not matter which skill was shown when it
     * was created.
     */
    public SkillTrainPanel transformDialog;

    /**
     * Looked up from gameScreen.skillList by skillId at the start of each showSkill.
     */
    JsonValue skillEntry;

    boolean skillLearned = false;  // 습득 or +1 성공 시 true, 닫힐 때 한 번만 갱신
    /**
     * When hide finds this true, it clears it and calls gameScreen.savePending once before
     * closing.
     */
    boolean pendingSave = false;

    /**
     * learnButton is created inside showLearnPanel, so it stays null until an unlearned skill has
     * been shown. The tutorial code in showSkill reads it only on the !hasSkill path, after
     * showLearnPanel has run.
     */
    TextButton learnButton;
    TextButton detailButton;
    TextButton transformButton;

    // --- UI 필드 ---
    Image skillImage;
    Image gradeFrame;
    Image transformBadge;
    Image detailBadge;
    Image typeIcon;
    TextButton equipButton;
    TextButton enhanceButton;
    TextButton autoButton;
    Table mainPanel;
    Label plusLabel;
    Label enhanceCostLabel;
    Label descriptionLabel;
    Label levelLabel;
    Label gradeLabel;
    Label skillLevelLabel;
    /**
     * Its range is replaced on every showSkill and enhance with setPositionAndMax(0, required exp,
     * current exp). The tutorial check reads its value back as the skill's current exp.
     */
    ProgressGauge expBar;
    SkillPanel gameScreen;
    /**
     * True when the level column of the row is above zero. It decides whether the equip, enhance,
     * detail and auto controls or the learn panel are shown.
     */
    boolean hasSkill = false;
    /**
     * Set by showSkill from whether skillId appears in getSlotKeys(ownerId). The equip button
     * reads it to choose between unequipping and starting a drag to equip.
     */
    boolean equipped = false;
    /**
     * Index 0 holds the localized type, index 1 the cooldown in seconds and index 2 the chance
     * text. Each sits next to its caption from "other.skillInfo" plus the index.
     */
    Label[] skillStatLabels = new Label[3];

    // --- 데이터 필드 ---
    String skillId = "";
    /**
     * The type column of the row. It picks the type icon region, the type caption and the argument
     * layout in updateDescription.
     */
    String skillType = "";
    String ownerId = "";
    /**
     * The group column of the row. "A", "F" and "C" choose which id list the arrow buttons walk,
     * and the value is passed to the gameScreen slot updates.
     */
    String skillGroup = "";
    /**
     * Either empty or "key:count". The key is looked up in getWeaponMap, and count is the weapon
     * exp needed before the skill can be learned.
     */
    String requirement = "";
    /**
     * Filled by the constructor from the comma-separated lists on SkillPanel. Their order is the
     * order the arrow buttons step through.
     */
    String[] allSkillIds = new String[0];
    String[] fireSkillIds = new String[0];
    String[] cSkillIds = new String[0];

    // --- 홀드 강화 ---
    boolean enhancing = false;
    float holdTimer = 0;
    /**
     * touchDown seeds holdTimer with HOLD_THRESHOLD (0.4), which is already at least HOLD_INTERVAL
     * (0.1). The first act after a press therefore calls performEnhance at once, then resets the
     * timer, and later calls come each time another 0.1 s of delta has built up.
     */
    private static final float HOLD_THRESHOLD = 0.4f;
    private static final float HOLD_INTERVAL = 0.1f;

    /**
     * The three id lists are read from screen straight away, so screen must be non-null here even
     * though later code checks gameScreen for null.
     */
    public SkillDetailDialog(String title, WindowStyle config, SkillPanel screen) {
        super(title, config);
        this.gameScreen = screen;
        this.allSkillIds = screen.activeSkillList.split(",");
        this.fireSkillIds = this.gameScreen.passiveSkillList.split(",");
        this.cSkillIds = this.gameScreen.tabCSkillList.split(",");

        // === 메인 패널 등록 ===
        mainPanel = new Table();
        // The panel is placed at 60,110 with size 580x480 inside the content table. Most child
        // positions below are relative to this panel.
        mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        mainPanel.setBounds(60, 110, 580, 480);
        getContentTable().addActor(mainPanel);

        // === 스킬 이미지 ===
        skillImage = new Image(); skillImage.setName("");
        // With a panel height of 480, the icon sits at 65,325 with a size of 90x90.
        skillImage.setBounds(65, mainPanel.getHeight() - 155, 90, 90); skillImage.setTouchable(Touchable.disabled);
        mainPanel.addActor(skillImage);

        // === 등급 프레임 ===
        gradeFrame = new Image(); gradeFrame.setName("");
        // The frame is 5 px larger than the icon on each side, giving 60,320 with a size of
        // 100x100.
        gradeFrame.setBounds(skillImage.getX() - 5, skillImage.getY() - 5, skillImage.getWidth() + 10, skillImage.getHeight() + 10);
        mainPanel.addActor(gradeFrame);

        // === 강화(+) 라벨 ===
        plusLabel = new Label("", GameUtils.getPanelButtonStyle());
        // This puts the plus label near the top-left of the frame, at 70,390.
        plusLabel.setBounds(gradeFrame.getX() + 10, gradeFrame.getY() + 70, 20, 20);
        plusLabel.setColor(Color.CHARTREUSE);
        mainPanel.addActor(plusLabel);

        // === 경험치 바 ===
        ProgressBar.ProgressBarStyle _s = new ProgressBar.ProgressBarStyle();
        _s.knobBefore = GameUtils.createColoredTexture(106, 16, Color.ORANGE);
        _s.knob = GameUtils.createColoredTexture(0, 16, Color.ORANGE);
        // The range 0..1 is only a placeholder. The gauge sits 25 px below the frame, at y 295,
        // and is as wide as the frame.
        expBar = new ProgressGauge(0, 1, 1, false, gradeFrame.getWidth(), 22, _s);
        expBar.setBounds(gradeFrame.getX(), gradeFrame.getY() - 25, gradeFrame.getWidth(), 22);
        expBar.setCurrentValue(0);
        expBar.setTouchable(Touchable.disabled);
        mainPanel.addActor(expBar);

        // === 스킬 정보 패널 ===
        Table panel = new Table().center();
        // The stats table starts 200 px right of the frame, at 260,295, and is 220x125. It holds
        // three rows, each 35 px high, made of a 140 px caption and an 80 px value.
        panel.setBounds(gradeFrame.getX() + 200, expBar.getY(), 220, 125);
        Label[] skillStatTxtLabel = new Label[3];
        for (int i = 0; i < 3; i++) {
            skillStatTxtLabel[i] = new Label(GameUtils.localize("other.skillInfo" + i), GameUtils.getPrimaryButtonStyle());
            skillStatTxtLabel[i].setColor(Color.LIGHT_GRAY);

            skillStatLabels[i] = new Label("", GameUtils.getPrimaryButtonStyle());
            // In libGDX Align, 16 is right, 8 is left and 1 is center. The values here are
            // right-aligned against their captions.
            skillStatLabels[i].setAlignment(16);
            skillStatLabels[i].setColor(Color.TAN);

            panel.add(skillStatTxtLabel[i]).width(140).height(35);
            panel.add(skillStatLabels[i]).width(80).height(35).row();

        }
        mainPanel.addActor(panel);

        // === 스킬 설명 프레임 ===
        Image m63Img = new Image(GameUtils.getAtlas("gui").findRegion("63"));
        // The 500 px frame is centred in the 580 px panel, so it starts at x 40 with y 120.
        m63Img.setBounds(mainPanel.getWidth() / 2 - 250, 120, 500, 150);
        mainPanel.addActor(m63Img);

        // === 설명 라벨 ===
        descriptionLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        descriptionLabel.setBounds(m63Img.getX() + 20, m63Img.getY(), m63Img.getWidth() - 40, m63Img.getHeight());
        descriptionLabel.setAlignment(8);
        descriptionLabel.setFontScale(0.95f);
        mainPanel.addActor(descriptionLabel);

        // === 장착(equip) 버튼 ===
        equipButton = new TextButton("", GameUtils.getGreenDarkButton());
        equipButton.setBounds(265, 20, 170, 75);
        // On an equipped skill, a press unequips it and closes the popup. On an unequipped one, it
        // starts a drag on the SkillPanel and leaves the popup open.
        equipButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                try {
                    if (equipped) {
                        // The skill is removed from the battle stage panel first. equipSkill then
                        // gets slot 0, an empty id string and the current equipped flag, and its
                        // int result is passed to onEquipChanged.
                        GameData.getInstance().mainScreen.stagePanel.removeSkill(skillId);
                        String skillIds = "";
                        int result = GameData.getInstance().equipSkill(ownerId, 0, skillId, skillIds, equipped);
                        if (gameScreen != null) {
                            gameScreen.onEquipChanged(skillIds, true, result);
                        }
                        hide(null);
                    } else {
                        if (gameScreen != null) {
                            gameScreen.setDragging(true, skillId);
                        }
                        // Pressing equip during the "QM12k" guide quest moves that tutorial to
                        // step 1.
                        String tutorial = GameData.getInstance().getGuideQuestId();
                        if (tutorial.equals("QM12k")) {
                            GameData.getInstance().setTutorialStep("QM12k", 1);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        getContentTable().addActor(equipButton);

        // === 강화(enhance) 버튼 ===
        enhanceButton = new TextButton(GameUtils.localize("other.enhance"), GameUtils.getDarkButton());
        enhanceButton.setBounds(mainPanel.getWidth() / 2 + 5, 25, 155, 75);
        // Any saved language other than "ko" gets a smaller label scale so the text fits the 155
        // px button.
        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            enhanceButton.getLabel().setFontScale(0.9f);
        }
        enhanceButton.getLabelCell().padBottom(28);
        // Returning true from touchDown makes scene2d deliver the matching touchUp to this
        // listener, which ends the hold. A disabled button returns false, so no hold starts.
        enhanceButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (enhanceButton.isDisabled()) return false;
                enhancing = true;
                holdTimer = HOLD_THRESHOLD;
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                enhancing = false;
            }
        });
        mainPanel.addActor(enhanceButton);

        // 강화석 아이콘
        Actor cashMark = new Image(GameUtils.getAtlas("icon").findRegion("skillStone"));
        cashMark.setBounds(15, 16, 26, 26);
        enhanceButton.addActor(cashMark);

        // 강화석 비용 라벨
        enhanceCostLabel = new Label("", GameUtils.getPanelButtonStyle());
        enhanceCostLabel.setAlignment(1);
        enhanceCostLabel.setBounds(50, 16, 70, 25);
        enhanceButton.addActor(enhanceCostLabel);

        // === 상세(detail) 버튼 ===
        detailButton = new TextButton(GameUtils.localize("other.enhance2"), GameUtils.getDarkButton());
        // The detail button is as large as the enhance button and sits 165 px to its left, at the
        // same y.
        detailButton.setBounds(mainPanel.getWidth() / 2 - 160, enhanceButton.getY(), enhanceButton.getWidth(), enhanceButton.getHeight());
        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            detailButton.getLabel().setFontScale(0.88f);
        }
        mainPanel.addActor(detailButton);
        detailButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // parentPopup is built on the first click and reused. showItem refreshes it for
                // the current skill before it is shown.
                if (parentPopup == null) {
                    WindowStyle config = new WindowStyle();
                    config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                    config.stageBackground = GameUtils.getDarkestBackground();
                    parentPopup = new SkillUpgradePopup("", config, SkillDetailDialog.this);
                }
                parentPopup.showItem(skillId);
                parentPopup.show(getStage(),null);
                // The bounds are applied after show and centre a 540x700 popup on the design size.
                parentPopup.setBounds(Assets.designWidth / 2 - 270, Assets.designHeight / 2 - 340, 540, 700);
            }
        });


        // 상세 버튼 뱃지
        detailBadge = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
        // Hidden here. showSkill and performEnhance decide when it appears.
        detailBadge.setVisible(false);
        detailBadge.setPosition(detailButton.getWidth() - 30f, detailButton.getHeight() - 30f);
        detailButton.addActor(detailBadge);

        // === Auto 토글 ===
        TextButton.TextButtonStyle autoButtonStyle = new TextButton.TextButtonStyle();
        autoButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOff"));
        autoButtonStyle.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("radioOn"));
        autoButtonStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
        autoButton = new TextButton("Auto", autoButtonStyle);
        // The Auto toggle sits at the right end of the button row. Its checked state follows the
        // isAuto column whenever a learned skill is shown.
        autoButton.setBounds(mainPanel.getWidth() - 116, enhanceButton.getY() + 6, 85, 40);
        autoButton.getLabelCell().padBottom(56);
        autoButton.getLabel().setFontScale(0.9f);
        autoButton.getLabel().setColor(Color.LIGHT_GRAY);
        autoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                TextButton btn = (TextButton) actor;
                try {
                    String isAutoStr = Boolean.toString(btn.isChecked());
                    // The saved row and column 13 of the in-memory row get the same string, so the
                    // next showSkill reads back what was saved. The battle panel is updated only when
                    // the main screen exists.
                    GameSave.getInstance().updateRow("skill", "isAuto", isAutoStr, GameUtils.getTranslation(skillId));
                    GameData.getInstance().getSkillData(skillId)[13] = isAutoStr;
                    if (GameData.getInstance().mainScreen != null) {
                        GameData.getInstance().mainScreen.stagePanel.setButtonsChecked(skillId, btn.isChecked());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        mainPanel.addActor(autoButton);

        // === 하단 정보 바 ===
        Actor infoBackground = new Image(GameUtils.getAtlas("gui").findRegion("70"));
        // The title bar lies above mainPanel at y 570 and spans the panel's full 580 px width.
        infoBackground.setBounds(60, 570, 580, 65);
        getContentTable().addActor(infoBackground);

        // 스킬 이름 라벨
        levelLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        levelLabel.setBounds(250, infoBackground.getY(), 200, infoBackground.getHeight());
        levelLabel.setAlignment(1);
        getContentTable().addActor(levelLabel);

        // 등급 프레임 아이콘
        Actor iconTest1 = new Image(GameUtils.getAtlas("gui").findRegion("71"));
        // The grade badge overlaps the left end of the bar at 30,560 with a size of 90x90, and
        // gradeLabel is laid exactly over it.
        iconTest1.setBounds(infoBackground.getX() - 30, infoBackground.getY() - 10, 90, 90);
        getContentTable().addActor(iconTest1);

        // 등급 라벨
        gradeLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        gradeLabel.setBounds(iconTest1.getX(), iconTest1.getY(), 90, 90);
        gradeLabel.setAlignment(1);
        gradeLabel.setFontScale(0.85f);
        getContentTable().addActor(gradeLabel);

        // 스킬 타입 아이콘
        typeIcon = new Image(); typeIcon.setName("");
        typeIcon.setBounds(560, 487.5f, 30, 30);
        getContentTable().addActor(typeIcon);

        // 스킬 레벨 라벨
        skillLevelLabel = new Label("", GameUtils.getPanelButtonStyle());
        skillLevelLabel.setAlignment(8);
        skillLevelLabel.setBounds(130, levelLabel.getY(), 100, levelLabel.getHeight());
        getContentTable().addActor(skillLevelLabel);

        // 닫기 버튼
        Actor closeButton = createExitButton(600, infoBackground.getY() + 2);
        closeButton.setSize(60, 60);
        getContentTable().addActor(closeButton);

        // === 좌/우 스킬 탐색 버튼 ===
        Actor leftBtn = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"), 15, 60, 30, 50, 60);
        // The nav listener reads these names through event.getTarget().getName() to tell left from
        // right.
        leftBtn.setName("left");
        getContentTable().addActor(leftBtn);

        Actor rightBtn = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_next"), 15, 590, 30, 50, 60);
        rightBtn.setName("right");
        getContentTable().addActor(rightBtn);

        // Example: in the list [a,b,c] with b shown, left opens a and right opens c. If skillId is
        // not in the list, currentIdx stays 0, so left does nothing and right opens index 1. From
        // the last entry, right targets an index that no entry matches, so targetSkillId stays
        // empty and nothing opens.
        ClickListener navListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                String direction = event.getTarget().getName();
                String[] skillList = null;
                // A group other than "A", "F" or "C" leaves skillList null, so the arrows do
                // nothing.
                if (SkillDetailDialog.this.skillGroup.equals("A")) {
                    skillList = SkillDetailDialog.this.allSkillIds;
                } else if (SkillDetailDialog.this.skillGroup.equals("F")) {
                    skillList = SkillDetailDialog.this.fireSkillIds;
                } else if (SkillDetailDialog.this.skillGroup.equals("C")) {
                    skillList = SkillDetailDialog.this.cSkillIds;
                }
                if (direction != null && skillList != null && skillList.length > 0) {
                    int currentIdx = 0;
                    for (int i = 0; i < skillList.length; i++) {
                        if (SkillDetailDialog.this.skillId.equals(skillList[i])) {
                            currentIdx = i;
                            break;
                        }
                    }
                    int targetIdx = 0;
                    if (direction.equals("left")) {
                        if (currentIdx <= 0) return;
                        targetIdx = currentIdx - 1;
                    } else if (direction.equals("right")) {
                        if (currentIdx >= skillList.length) return;
                        targetIdx = currentIdx + 1;
                    }
                    String targetSkillId = "";
                    for (int i = 0; i < skillList.length; i++) {
                        if (targetIdx == i) {
                            targetSkillId = skillList[i];
                            break;
                        }
                    }
                    if (targetSkillId.length() > 0) {
                        SkillDetailDialog.this.showSkill(targetSkillId, SkillDetailDialog.this.ownerId);
                    }
                }
            }
        };
        leftBtn.addListener(navListener);
        rightBtn.addListener(navListener);

        // 다이얼로그 외부 클릭 시 닫기
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only events whose getTarget() is a SkillDetailDialog go on to close the dialog.
                if (!(event.getTarget() instanceof SkillDetailDialog)) {
                    return;
                }
                // Clicks inside mainPanel's bounds are ignored, with the lower y limit set 100
                // below mainPanel.getY(). With the 110 set in the constructor, that limit is 10.
                if (x > mainPanel.getX() && x <= mainPanel.getX() + mainPanel.getWidth()
                        && y > mainPanel.getY() - 100 && y <= mainPanel.getY() + mainPanel.getHeight()) {
                    return;
                }
                hide(null);
            }
        });
    }

    @Override
    public void hide(Action event) {
        if (skillLearned) {
            skillLearned = false;
            // Marking the skills dirty and asking the SkillPanel for a refresh covers every learn
            // and enhance made during this opening with one update.
            GameData.getInstance().skillsDirty = true;
            if (gameScreen != null) gameScreen.refreshSkills(false);
        }
        if (pendingSave) {
            pendingSave = false;
            if (gameScreen != null) gameScreen.savePending();
        }
        super.hide(event);
    }

    /** 습득 플래그 초기화 */
    public void clearLearned() {
        skillLearned = false;
    }

    // ================================================================
    // 데이터 바인딩
    // ================================================================

    public void showSkill(String skillId, String ownerId) {
        super.openPopup();
        this.skillId = skillId;
        this.ownerId = ownerId;
        this.enhancing = false;
        this.hasSkill = false;
        this.holdTimer = 0;

        try {
            skillEntry = gameScreen.skillList.get(skillId);

            // Row columns read by index: 0 level, 1 level limit, 2 exp, 3 grade, 4 type, 5 group,
            // 6 and 7 range, 8 and 9 cooldowns, 10 chance, 11 plus value, 12 requirement, 13 auto
            // flag, 14 unlocked level and 15 transform requirement.
            String[] entry = GameData.getInstance().getSkillData(this.skillId);
            int currentLevel = GameUtils.parseIntSafe(entry[0]);
            int maxLevel = GameUtils.parseIntSafe(entry[11]);
            int maxLevelLimit = GameUtils.parseIntSafe(entry[1]);
            int grade = GameUtils.parseIntSafe(entry[3]);
            int currentExp = GameUtils.parseIntSafe(entry[2]);
            // The exp needed for the next level depends on grade and current level. Both the exp
            // bar maximum and the enhance check use it.
            int maxExp = GameData.getInstance().getRequiredExp(grade, currentLevel);
            this.skillType = GameUtils.orEmptyString(entry[4]);
            this.skillGroup = GameUtils.orEmptyString(entry[5]);
            float rangeMin = GameUtils.parseFloatSafe(entry[6]);
            float rangeMax = GameUtils.parseFloatSafe(entry[7]);
            float cooldownPassive = GameUtils.parseFloatSafe(entry[8]);
            float cooldownActive = GameUtils.parseFloatSafe(entry[9]);
            // The columns above go through GameUtils.parseIntSafe/parseFloatSafe, but this one uses
            // Float.parseFloat, which throws on a null or non-numeric value. The catch at the end
            // then leaves every widget below still showing the previous skill.
            float val52 = Float.parseFloat(entry[10]);
            // The value is stored in hundredths. 1500 shows as "15", while 1250 is passed to
            // formatWithStyle as 12.5 with "float1".
            String chanceText = val52 % 100.0f == 0 ? Integer.toString((int) (val52 / 100)) : GameUtils.formatWithStyle(val52 / 100, "float1");
            // This value fills the power placeholder of the description. calcSkillValue receives
            // the plus value from column 11 together with the range from columns 6 and 7.
            float powerLevelRoot = GameUtils.calcSkillValue(this.skillId, this.skillType, grade, currentLevel, maxLevel, rangeMin, rangeMax);
            this.requirement = GameUtils.orEmptyString(entry[12]);
            boolean isAuto = Boolean.parseBoolean(entry[13]);
            int unlockedLevel = GameUtils.parseIntSafe(entry[14]);
            String skillId2Req = GameUtils.orEmptyString(entry[15]);

            String imageSuffix = "";
            // An unlearned skill uses the icon region with an "N" suffix, so learned and unlearned
            // skills get different artwork.
            if (currentLevel > 0) {
                hasSkill = true;
            } else {
                hasSkill = false;
                imageSuffix = "N";
            }
            // The atlas lookup runs only when the value read by getName() differs from the key this call
            // then passes to setName, so reopening the same skill reuses the drawable.
            if (!this.skillImage.getName().equals(this.skillId + imageSuffix)) {
                this.skillImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(this.skillId + imageSuffix)));
            }
            this.skillImage.setName(this.skillId + imageSuffix);

            String gradeFrameRegion = "skill" + grade;
            if (!this.gradeFrame.getName().equals(gradeFrameRegion)) {
                this.gradeFrame.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(gradeFrameRegion)));
            }
            this.gradeFrame.setName(gradeFrameRegion);

            if (!this.typeIcon.getName().equals(this.skillType)) {
                this.typeIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("skillType" + this.skillType)));
            }
            this.typeIcon.setName(this.skillType);

            this.levelLabel.setText(GameUtils.localize("skill." + skillId));
            this.gradeLabel.setText(GameUtils.localize("item.grade" + grade));
            this.gradeLabel.setColor(GameUtils.getColorByTier(grade));
            if (!GameSave.getInstance().getLanguage().equals("ko")) {
                // Outside "ko", grade 1 is shrunk to 0.7 and other grades to 0.78. Under "ko" the
                // constructor's 0.85 stays.
                if (grade == 1) this.gradeLabel.setFontScale(0.7f);
                else this.gradeLabel.setFontScale(0.78f);
            }
            if (currentLevel > 0) {
                this.skillLevelLabel.setText("Lv " + currentLevel);
            } else {
                this.skillLevelLabel.setText("");
            }

            // Column 11 appears as "+N" on the frame. Zero or less clears the label.
            if (maxLevel > 0) {
                this.plusLabel.setText("+" + maxLevel);
            } else {
                this.plusLabel.setText("");
            }

            this.expBar.setPositionAndMax(0, maxExp, currentExp);
            this.skillStatLabels[0].setText(GameUtils.localize("other.skillType" + this.skillType));
            // The cooldown from column 8 goes through applyCostReduction with the plus value and
            // is shown with one decimal plus the localized seconds suffix.
            this.skillStatLabels[1].setText(GameUtils.formatWithStyle(GameUtils.applyCostReduction(skillId, maxLevel, cooldownPassive), "float1") + GameUtils.localize("other.time.second"));
            this.skillStatLabels[2].setText(chanceText);
            updateDescription(currentLevel, powerLevelRoot, cooldownActive, unlockedLevel);
            this.equipButton.setVisible(hasSkill);
            if (hasSkill) {
                // At the level limit the label reads "Max" and the button gets setDisabled(true) whatever
                // the exp. Below the limit, the button gets setDisabled(false) only once currentExp has
                // reached the exp required for the current grade and level.
                if (currentLevel >= maxLevelLimit) {
                    this.enhanceCostLabel.setText("Max");
                    this.enhanceButton.setDisabled(true);
                } else {
                    if (currentExp >= maxExp) {
                        this.enhanceButton.setDisabled(false);
                    } else {
                        this.enhanceButton.setDisabled(true);
                    }
                    this.enhanceCostLabel.setText(GameUtils.formatLargeNumber(GameUtils.calcTieredCost(grade, currentLevel), 6));
                }
                // The detail button is enabled only for learned skills. The unlearned branch
                // disables it.
                this.detailButton.setDisabled(false);

                // 상세 버튼 뱃지
                int arrLen = GameData.getInstance().detailNotifyLevels.length;
                int maxNotifyLevel = maxLevel >= arrLen ? GameData.getInstance().detailNotifyLevels[arrLen - 1] : GameData.getInstance().detailNotifyLevels[maxLevel];
                if (currentLevel >= maxNotifyLevel && maxLevel < arrLen) {
                    this.detailBadge.setVisible(true);
                } else {
                    this.detailBadge.setVisible(false);
                }

                if (this.learnPanel != null) {
                    this.learnPanel.setVisible(false);
                }
                // The skill counts as equipped when its id matches any slot key of ownerId. A null
                // slot array leaves it unequipped.
                boolean isEquipped = false;
                String[] equippedSkills = GameData.getInstance().getSlotKeys(this.ownerId);
                if (equippedSkills != null) {
                    for (int i = 0; i < equippedSkills.length; i++) {
                        if (equippedSkills[i].equals(this.skillId)) {
                            isEquipped = true;
                            break;
                        }
                    }
                }
                // The label key "equip2" or "equip1" is chosen from the same flag the equip
                // listener acts on.
                this.equipButton.setText(isEquipped ? GameUtils.localize("equip2") : GameUtils.localize("equip1"));
                this.equipped = isEquipped;

                // 변신 버튼 생성/활성화
                if (skillId2Req.length() > 0) {
                    if (this.transformButton == null) {
                        TextButton.TextButtonStyle destroyBtnStyle = new TextButton.TextButtonStyle();
                        destroyBtnStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
                        destroyBtnStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_bluegray"));
                        destroyBtnStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_gray"));
                        this.transformButton = new TextButton(GameUtils.localize("other.transform"), destroyBtnStyle);
                        // The button sits at the left end of the button row, 6 px above the
                        // enhance button's y, and is 80x60.
                        this.transformButton.setBounds(40, enhanceButton.getY() + 6, 80, 60);
                        if (!GameSave.getInstance().getLanguage().equals("ko")) {
                            this.transformButton.getLabel().setFontScale(0.88f);
                        } else {
                            this.transformButton.getLabel().setFontScale(1.05f);
                        }
                        this.mainPanel.addActor(this.transformButton);
                        this.transformButton.getLabel().setColor(Color.TAN);

                        this.transformBadge = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
                        this.transformBadge.setVisible(false);
                        this.transformBadge.setPosition(this.transformButton.getWidth() - 19, this.transformButton.getHeight() - 22);
                        transformButton.addActor(this.transformBadge);

                        this.transformButton.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                                if (transformDialog == null) {
                                    WindowStyle config = new WindowStyle();
                                    config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                                    config.stageBackground = GameUtils.getDimBackground();
                                    transformDialog = new SkillTrainPanel("", config, SkillDetailDialog.this);
                                }
                                transformDialog.showItem(skillId);
                                transformDialog.show(getStage(),null);
                                transformDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 400, 600, 800);
                            }
                        });
                    }

                    this.transformButton.setVisible(true);
                    // The transform badge appears from level 5 upward, and only while the unlocked
                    // level in column 14 is zero or less.
                    if (currentLevel < 5 || unlockedLevel > 0) {
                        this.transformBadge.setVisible(false);
                    } else {
                        this.transformBadge.setVisible(true);
                    }

                } else if (transformButton != null) {
                    this.transformButton.setVisible(false);
                }
                this.autoButton.setVisible(true);
                // Learned skills show the Auto toggle checked from column 13. Boolean.parseBoolean
                // gives false for anything other than "true" in any case.
                this.autoButton.setChecked(isAuto);

            } else {
                // An unlearned skill still shows the stone cost of its first enhance, computed at
                // level 1, but the button stays disabled.
                this.enhanceCostLabel.setText(GameUtils.formatLargeNumber(GameUtils.calcTieredCost(grade, 1), 6));
                this.enhanceButton.setDisabled(true);
                this.detailButton.setDisabled(true);
                this.detailBadge.setVisible(false);
                if (this.transformButton != null) {
                    this.transformButton.setVisible(false);
                }
                this.autoButton.setVisible(false);
                // This call must stay after the gradeFrame update above, because showLearnPanel
                // copies its frame from gradeFrame.getName(). It also creates learnButton, which the
                // tutorial block below reads in the !hasSkill branch. The exp column is passed as
                // the count shown against the 1 needed to learn.
                showLearnPanel(skillId, currentExp);
                if (this.learnPanel != null) {
                    this.learnPanel.setVisible(true);
                }
                this.equipped = false;
            }

            // === 튜토리얼 핸드 포인터 ===
            if (GameData.getInstance().getGuideQuestId().equals("QM12k") && GameData.getInstance().getTutorialProgress() <= 0) {
                if (!hasSkill) {
                    // expBar holds currentExp here, so the finger appears only when there is at
                    // least one exp point to spend on learning.
                    if (this.expBar.getValue() > 0 && this.learnButton.isVisible()) {
                        FingerHintPointer pointer = GameData.getInstance().getFingerHint();
                        pointer.showAt(learnButton.getWidth() / 2 - 35, learnButton.getHeight() / 2 - 50);
                        pointer.dragging = true;
                        this.learnButton.addActor(pointer);
                    }
                } else if (this.equipped) {
                    // Showing an already equipped skill during this tutorial finishes it: the step
                    // is set to 1 and the quest advances.
                    GameData.getInstance().setTutorialStep("QM12k", 1);
                    GameData.getInstance().advanceQuest();
                } else if (this.equipButton.isVisible()) {
                    FingerHintPointer pointer = GameData.getInstance().getFingerHint();
                    pointer.showAt(equipButton.getWidth() / 2 - 35, equipButton.getHeight() / 2 - 50);
                    pointer.dragging = true;
                    this.equipButton.addActor(pointer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ================================================================
    // 미습득 스킬 습득 UI
    // ================================================================

    public void showLearnPanel(String skillImageName, int itemCount) {

        if (learnPanel == null) {
            learnPanel = new Table();
            // The panel lies in the content table at 120,25 and is 460x80, over the area of the
            // button row.
            learnPanel.setBounds(120, 25, 460, 80);
            this.getContentTable().addActor(learnPanel);

            Label requireLabel = new Label(GameUtils.localize("other.learn.help"), GameUtils.getPrimaryButtonStyle());
            requireLabel.setBounds(20, 30, 100, 20);
            requireLabel.setFontScale(0.7f);
            requireLabel.setColor(Color.TAN);

            // learnSkillIcon
            learnSkillIcon = new Image();
            // Icon names start out empty and later hold the last region key loaded, so the lookups
            // below reload a drawable only when the key changes.
            learnSkillIcon.setName("");
            learnSkillIcon.setBounds(100, 2.5f, 70, 70);
            learnPanel.addActor(learnSkillIcon);

            // learnSkillFrame
            learnSkillFrame = new Image();
            learnSkillFrame.setName("");
            learnSkillFrame.setBounds(learnSkillIcon.getX() - 5, learnSkillIcon.getY() - 5, learnSkillIcon.getWidth() + 10, learnSkillIcon.getHeight() + 10);
            learnPanel.addActor(learnSkillFrame);

            // learnLevelLabel
            learnLevelLabel = new Label("", GameUtils.getPanelButtonStyle());
            learnLevelLabel.setBounds(learnSkillIcon.getX(), learnSkillIcon.getY() + 68, learnSkillIcon.getWidth(), 10);
            learnLevelLabel.setAlignment(1);
            learnLevelLabel.setFontScale(0.85f);
            learnPanel.addActor(learnLevelLabel);

            // learnWeaponIcon
            learnWeaponIcon = new Image();
            learnWeaponIcon.setName("");
            learnWeaponIcon.setBounds(learnSkillFrame.getX() + 90, learnSkillFrame.getY(), 80, 80);
            learnPanel.addActor(learnWeaponIcon);

            // learnWeaponFrame
            learnWeaponFrame = new Image();
            learnWeaponFrame.setName("");
            learnWeaponFrame.setBounds(learnWeaponIcon.getX() + 10, learnWeaponIcon.getY() + 10, 60, 60);
            learnPanel.addActor(learnWeaponFrame);

            // learnExpLabel
            learnExpLabel = new Label("", GameUtils.getPanelButtonStyle());
            learnExpLabel.setBounds(learnWeaponIcon.getX(), learnWeaponIcon.getY() + 68, learnWeaponIcon.getWidth(), 20);
            learnExpLabel.setAlignment(1);
            learnExpLabel.setFontScale(0.8f);
            learnPanel.addActor(learnExpLabel);

            // learnGradeLabel
            learnGradeLabel = new Label("", GameUtils.getPrimaryButtonStyle());
            learnGradeLabel.setBounds(learnWeaponIcon.getX(), learnWeaponIcon.getY(), learnWeaponIcon.getWidth(), 20);
            learnGradeLabel.setAlignment(1);
            learnGradeLabel.setFontScale(0.8f);
            learnPanel.addActor(learnGradeLabel);

            // learnButton
            learnButton = new TextButton(GameUtils.localize("other.learn"), GameUtils.getGreenDarkButton());
            // This x of 270 is only the starting position. Both layout branches below move the
            // button.
            learnButton.setBounds(learnPanel.getWidth() - 190, learnSkillFrame.getY() - 5, 130, 80);
            learnPanel.addActor(learnButton);
            // The handler reads the row again instead of trusting what the panel shows, so a click
            // after the data changed is checked against current values.
            learnButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    try {
                        String[] row = GameData.getInstance().getSkillData(skillId);
                        int level = GameUtils.parseIntSafe(row[0]);
                        int exp = GameUtils.parseIntSafe(row[2]);

                        // Learning needs the level to be zero and at least one exp point. Anything
                        // else is ignored without a message.
                        if (level > 0 || exp < 1) {
                            return;
                        }
                        // This reads column 3, the same column showSkill reads as grade. It is
                        // passed to getRequiredExp and to the reward dialog.
                        int maxLevel = GameUtils.parseIntSafe(row[3]);
                        String requirement1 = "";
                        int weaponExp = 0;
                        int weaponPower2 = 0;
                        String[] weapon;
                        if (requirement.length() > 0) {
                            // With a requirement such as "x7:30", the key "x7" is looked up in the
                            // weapon map and 30 becomes the weapon exp needed. If the weapon is
                            // missing, its exp counts as 0.
                            String[] wreqs = requirement.split(":");
                            requirement1 = wreqs[0];
                            weaponPower2 = Integer.parseInt(wreqs[1]);
                            weapon = (String[]) GameData.getInstance().getWeaponMap().get(requirement1);
                            if (weapon != null) {
                                weaponExp = Integer.parseInt(GameUtils.orEmptyString(weapon[1]));
                            }
                            if (weaponExp < weaponPower2) {
                                return;
                            }
                        }
                        if (exp >= 1 && weaponExp >= weaponPower2) {
                            // Learning uses up one exp point: exp 3 becomes level 1 with exp 2.
                            // The saved row gets GameSave.one for level and the encoded remainder
                            // for exp.
                            int newLevel = exp - 1;
                            if (newLevel < 0) newLevel = 0;
                            // This is the exp bar maximum that updateSkillSlot receives for a
                            // level 1 skill.
                            int exp2 = GameData.getInstance().getRequiredExp(maxLevel, 1);
                            GameSave.getInstance()
                                    .updateRowById("skill", "level", GameSave.getInstance().one, "exp", GameSave.getInstance().encodeValue(newLevel), GameUtils.getTranslation(skillId));
                            // The cached row is patched in the same step, so the showSkill call
                            // below already sees level 1.
                            row[0] = GameUtils.encodeString("1");
                            row[2] = GameUtils.encodeInt(newLevel);

                            if (requirement1.length() > 0) {
                                weapon = (String[]) GameData.getInstance().getWeaponMap().get(requirement1);
                                if (weapon != null) {
                                    // The weapon pays the requirement out of its exp: 50 held
                                    // against 30 needed leaves 20, and the result is clamped at 0.
                                    weaponPower2 = weaponExp - weaponPower2;
                                    if (weaponPower2 < 0) weaponPower2 = 0;
                                    GameSave.getInstance().updateRow("weapon", "exp", GameSave.getInstance().encodeValue(weaponPower2), GameUtils.getTranslation(requirement1));
                                    weapon[1] = GameUtils.encodeInt(weaponPower2);

                                    // The weapon panel is updated in place only when it exists and
                                    // its getStage() is non-null. Otherwise weaponsChanged is set.
                                    if (GameData.getInstance().mainScreen != null) {
                                        if (GameData.getInstance().mainScreen.weaponPanel != null && GameData.getInstance().mainScreen.weaponPanel.getStage() != null) {
                                            GameData.getInstance().mainScreen.weaponPanel.updateWeaponSlot(requirement1, weaponPower2, null, 0);
                                        } else {
                                            GameData.getInstance().weaponsDirty = true;
                                        }
                                    } else {
                                        GameData.getInstance().weaponsDirty = true;
                                    }
                                }
                            }

                            // The SkillPanel slot is updated before showSkill runs. That call now
                            // takes the learned path and hides learnPanel.
                            gameScreen.updateSkillSlot(skillId, skillGroup, newLevel, exp2);
                            showSkill(skillId, ownerId);

                            // The reward dialog is cleared, opened, given one "skill" entry and
                            // then shown with the "other.skill.get" title, in that order.
                            SummonPanel apin = GameUtils.showBoxRewardDialog(getStage());
                            apin.clearPending();
                            apin.openPopup();
                            apin.addKey("skill", Integer.toString(maxLevel), skillId, "", "");
                            apin.showResult(GameUtils.localize("other.skill.get"));

                            // This defers the full skill refresh to hide.
                            skillLearned = true;
                            SoundManager.getInstance().playEffect("btnClick2");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // 매번 갱신
        if (!learnSkillIcon.getName().equals(skillImageName)) {
            this.learnSkillIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(skillImageName)));
        }
        this.learnSkillIcon.setName(skillImageName);

        // The frame copies gradeFrame's region name, which showSkill has already set for this
        // skill.
        String gradeFrameName = this.gradeFrame.getName();
        if (!this.learnSkillFrame.getName().equals(gradeFrameName)) {
            this.learnSkillFrame.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(gradeFrameName)));
        }
        this.learnSkillFrame.setName(gradeFrameName);

        // The count shown is against the single exp point that learning needs.
        this.learnLevelLabel.setText(itemCount + " / " + 1);

        int weaponExp = 0;
        int weaponPower = 0;

        if (requirement.length() > 0) {
            String[] wreqs = requirement.split(":");
            String weaponGrade = wreqs[0];
            weaponPower = Integer.parseInt(wreqs[1]);

            String[] weapon = (String[]) GameData.getInstance().getWeaponMap().get(weaponGrade);
            if (weapon != null) {
                weaponExp = Integer.parseInt(GameUtils.orEmptyString(weapon[1]));
            }
            // The number after the first character of the key, such as 7 from "x7", is passed to
            // getWeaponGrade and getReverseSlot.
            int temp = Integer.parseInt(weaponGrade.substring(1, weaponGrade.length()));
            int weaponGrade1 = GameData.getInstance().getWeaponGrade(temp);

            if (!this.learnWeaponIcon.getName().equals(weaponGrade1)) {
                this.learnWeaponIcon.setDrawable(
                        new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + weaponGrade1))
                );
            }

            this.learnWeaponIcon.setName(Integer.toString(weaponGrade1));
            this.learnWeaponIcon.setVisible(true);

            if (!this.learnWeaponFrame.getName().equals(weaponGrade)) {
                this.learnWeaponFrame.setDrawable(
                        new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponGrade))
                );
            }
            this.learnWeaponFrame.setName(weaponGrade);
            this.learnWeaponFrame.setVisible(true);

            this.learnExpLabel.setText(weaponExp + " / " + weaponPower);
            // The grade text combines getReverseSlot of that number with the localized suffix, and
            // it is coloured by the weapon grade tier.
            this.learnGradeLabel.setText(GameUtils.getReverseSlot(temp) + GameUtils.localize("other.garde"));
            this.learnGradeLabel.setColor(GameUtils.getColorByTier(weaponGrade1));
            // 아이콘 표시
            if(learnWeaponFrame != null) learnWeaponFrame.setVisible(true);
            // With a weapon requirement and the 460 px panel, the skill icon moves to x 70, its
            // frame to 65, the weapon icon to 155, the weapon frame to 165 and the button to 260.
            learnSkillIcon.setX(learnPanel.getWidth() / 2 - 160);
            learnSkillFrame.setX(learnSkillIcon.getX() - 5);
            learnLevelLabel.setX(learnSkillIcon.getX());
            learnWeaponIcon.setX(learnSkillFrame.getX() + 90);
            learnWeaponFrame.setX(learnWeaponIcon.getX() + 10);
            learnGradeLabel.setX(learnWeaponIcon.getX());
            learnExpLabel.setX(learnWeaponIcon.getX());
            learnButton.setX(learnPanel.getWidth() / 2 + 30);


            // The button gets setDisabled(false) only when there is one exp point and enough weapon exp.
            // These are the same checks the click handler repeats.
            if (itemCount >= 1 && weaponExp >= weaponPower) {
                this.learnButton.setDisabled(false);
            } else {
                this.learnButton.setDisabled(true);
            }
        } else {
            // 아이콘 숨김
            learnSkillIcon.setX(learnPanel.getWidth() / 2 - 100);
            learnSkillFrame.setX(learnSkillIcon.getX() - 5);
            learnLevelLabel.setX(learnSkillIcon.getX());
            learnButton.setX(learnPanel.getWidth() / 2);
            learnWeaponIcon.setVisible(false);
            learnWeaponFrame.setVisible(false);
            learnExpLabel.setText("");
            learnGradeLabel.setText("");

            // With no weapon requirement, one exp point is enough to enable learning.
            if (itemCount >= 1) {
                this.learnButton.setDisabled(false);
            } else {
                this.learnButton.setDisabled(true);
            }
        }
    }

    // ================================================================
    // 내부 헬퍼
    // ================================================================

    public void updateDescription(int skillLevel, float power, float extraValue, int strengthStage) {
        // Example: for skill "s1" with strengthStage 0 the key is "skill.s1.des", and with
        // strengthStage 2 it is "skill.s1.des2".
        String skillDescKeyPart = strengthStage > 0 ? "2" : "";
        // Type "3" descriptions take the active cooldown and then the power. "heroSkillC2" also
        // takes getSkillValue for the level. "heroSkillC20" uses the one-argument form, like the
        // other types. The argument order has to match the placeholders in the localized text.
        if (this.skillType.equals("3") && !this.skillId.equals("heroSkillC20")) {
            if (this.skillId.equals("heroSkillC2")) {
                float bonus = GameData.getInstance().getSkillValue(skillLevel);
                String skillDescKey = "skill." + this.skillId + ".des" + skillDescKeyPart;
                this.descriptionLabel.setText(GameUtils.localizeWithArgs3(skillDescKey, GameUtils.formatWithStyle(extraValue, "float1"), GameUtils.formatWithStyle(power, "float1"), GameUtils.formatWithStyle(bonus, "float1")));
            } else {
                String skillDescKey = "skill." + this.skillId + ".des" + skillDescKeyPart;
                this.descriptionLabel.setText(GameUtils.localizeWithArgs(skillDescKey, GameUtils.formatWithStyle(extraValue, "float1"), GameUtils.formatWithStyle(power, "float1")));
            }
        } else {
            String skillDescKey = "skill." + this.skillId + ".des" + skillDescKeyPart;
            this.descriptionLabel.setText(GameUtils.localizeWithArg(skillDescKey, GameUtils.formatWithStyle(power, "float1")));
        }
    }

    /**
     * The SkillPanel's exp bar for the current skill is updated first, then the whole popup is
     * rebuilt from the row.
     */
    public void onExpChanged(String id, int decreaseLevel) {
        try {
            gameScreen.updateSkillExpBar(skillId, skillGroup, decreaseLevel);
            showSkill(this.skillId, this.ownerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One enhance step. It is called by act during a hold, so each call re-reads the row and
     * checks exp and stones itself. Level and exp are saved, patched into the row and pushed to
     * the SkillPanel.
     */
    public void performEnhance() {
        // A skill that is not in the map does nothing and shows no message.
        String[] ro = (String[]) GameData.getInstance().getSkillMap().get(skillId);
        if (ro != null) {
            try {
                int currentLevel = GameUtils.parseIntSafe(ro[0]);
                int maxLevel = GameUtils.parseIntSafe(ro[11]);
                int maxLevelLimit = GameUtils.parseIntSafe(ro[1]);
                int grade = GameUtils.parseIntSafe(ro[3]);
                int currentExp = GameUtils.parseIntSafe(ro[2]);
                int maxExp = GameData.getInstance().getRequiredExp(grade, currentLevel);
                float str = GameUtils.parseFloatSafe(ro[6]);
                float coolTime = GameUtils.parseFloatSafe(ro[7]);
                float tempVal = GameUtils.parseFloatSafe(ro[9]);
                int strengthStage = GameUtils.parseIntSafe(ro[14]);
                String skillId2Req = GameUtils.orEmptyString(ro[15]);

                // Both checks run before anything is written, so a failed attempt leaves stones,
                // level and exp unchanged. Each failure shows a message only when getStage() is non-null.
                if (currentExp < maxExp) {
                    if(getStage() != null) GameUtils.showMessage(getStage(),GameUtils.localize("error.no.item1"));

                    return;
                }
                // The stone balance is read as a decimal string and parsed as a long. A value that
                // does not parse throws, and the catch below skips the enhance.
                long cashAmount = Long.parseLong(GameSave.getInstance().getSkillStone(false));
                long enhanceCost = GameUtils.calcTieredCost(grade, currentLevel);
                if (enhanceCost > cashAmount) {
                    if(getStage() != null) GameUtils.showMessage(getStage(),GameUtils.localize("error.buy.skillStone"));

                    return;
                }
                // The stones are deducted before level and exp are written.
                GameSave.getInstance().changeSkillStone(false, enhanceCost);

                // Level goes up by one but never past the limit. The exp above the requirement
                // carries over: 30 exp against 20 required leaves 10 at the next level.
                int nextLevel = currentLevel + 1;
                if (nextLevel >= maxLevelLimit) {
                    nextLevel = maxLevelLimit;
                    maxExp = currentExp - maxExp;
                } else {
                    maxExp = currentExp - maxExp;
                }
                // The next level's requirement drives the exp bar and the check that can stop a
                // hold.
                int nextMaxExp = GameData.getInstance().getRequiredExp(grade, nextLevel);

                GameSave.getInstance()
                        .updateRowById("skill", "level", GameSave.getInstance().encodeValue(nextLevel), "exp", GameSave.getInstance().encodeValue(maxExp), GameUtils.getTranslation(skillId));
                // The row array from getSkillMap is patched with the same values that were just
                // saved, so the next read matches the table.
                ro[0] = GameUtils.encodeInt(nextLevel);
                ro[2] = GameUtils.encodeInt(maxExp);

                // Each enhance adds one to quest "QP1". If that completes the quest, the stat
                // update mode switches to 1 and the upgrade message appears.
                GameData.getInstance().setStatUpdateMode(0);
                boolean isQuestComplete = GameData.getInstance().addQuestProgress("QP1", 1);
                if (isQuestComplete) {
                    GameData.getInstance().setStatUpdateMode(1);
                    GameUtils.showUpgradeMessage(getStage(), 140);
                }
                this.skillLevelLabel.setText("Lv " + nextLevel);

                // The description is rebuilt with the new level. The plus value and the unlocked
                // stage are unchanged.
                updateDescription(nextLevel, GameUtils.calcSkillValue(this.skillId, this.skillType, grade, nextLevel, maxLevel, str, coolTime), tempVal, strengthStage);

                // Reaching the limit shows "Max" and disables the button, which makes act end any
                // hold in progress.
                if (nextLevel >= maxLevelLimit) {
                    this.enhanceCostLabel.setText("Max");
                    this.enhanceButton.setDisabled(true);
                } else {
                    this.enhanceCostLabel.setText(GameUtils.formatLargeNumber(GameUtils.calcTieredCost(grade, nextLevel), 6));
                    // This only ever sets setDisabled(true), and only once the carried exp is below the
                    // requirement for the next level.
                    if (maxExp < nextMaxExp) {
                        this.enhanceButton.setDisabled(true);
                    }
                }

                // 상세 버튼 뱃지
                if (maxLevel < GameData.getInstance().detailNotifyLevels.length) {
                    if (nextLevel >= GameData.getInstance().detailNotifyLevels[maxLevel]) {
                        detailBadge.setVisible(true);
                    }
                }

                // 변신 뱃지
                if(skillId2Req.length() > 0 && nextLevel >= 5 && strengthStage <= 0) {
                    if(transformBadge != null) transformBadge.setVisible(true);
                }
                // The exp bar range is set from the values just computed instead of a full
                // showSkill.
                this.expBar.setPositionAndMax(0, nextMaxExp, maxExp);
                // The SkillPanel gets the list refresh, the new exp and required exp, and then the
                // new level, in that order. GameData then refreshes resources.
                gameScreen.refreshList();
                gameScreen.updateSkillExp(this.skillId, this.skillGroup, maxExp, nextMaxExp);
                gameScreen.updateSkillLevel(this.skillId, this.skillGroup, nextLevel);
                GameData.getInstance().refreshResources();

                SoundManager.getInstance().playEffectPooled("btnClick2", 0.3f);
                // The level-up effect comes from Pools and may be absent. When present it
                // is added to mainPanel, and it is also passed to GameUtils.overlayActors when
                // that list exists.
                SkillEffectActor skillEffect = Pools.obtain(SkillEffectActor.class);
                if (skillEffect != null) {
                    skillEffect.startLevelUp(
                            gradeFrame.getX() - 51, gradeFrame.getY() - 48,
                            gradeFrame.getWidth() + 100, gradeFrame.getHeight() + 98);
                    mainPanel.addActor(skillEffect);
                    if (GameUtils.overlayActors != null) {
                        GameUtils.overlayActors.add(skillEffect);
                    }
                }

                // This defers the full skill refresh to hide. It is set only after every step
                // above has finished without an exception.
                skillLearned = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The SkillPanel applies the new level limit for this skill, and showSkill then re-reads the
     * row to update the buttons and badges.
     */
    public void transformSkill(int level) {
        skillType.equals("3");
        gameScreen.updateSkillLevelLimit(skillId, skillGroup, level, equipped);
        showSkill(skillId, ownerId);
    }

    /**
     * This drives the hold-to-enhance loop. A disabled button stops the loop, which covers max
     * level and exp shortfall without waiting for touchUp.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (enhancing) {
            if (enhanceButton.isDisabled()) {
                enhancing = false;
                return;
            }
            // After each enhance the timer starts again from 0, so repeated calls are at least
            // HOLD_INTERVAL of accumulated delta apart. One act calls performEnhance at most once.
            holdTimer += delta;
            if (holdTimer >= HOLD_INTERVAL) {
                holdTimer = 0;
                performEnhance();
            }
        }
    }
}
