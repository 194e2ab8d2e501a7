/*
 * Builds a popup for choosing a stage (wave) number and previews its monsters and drop rates. It
 * also claims milestone rewards and starts the chosen stage. A wave number is made from three
 * single-choice button groups: a chapter tab worth 200 waves, one of ten stage buttons worth 20
 * waves each, and one of twenty level buttons. showItem opens the popup, clamps the requested wave
 * to the best wave reached, and calls selectStage with moveState true to check all three groups.
 * Later taps call selectStage with moveState false, which reads the groups back and then calls
 * updateMonsterPreview. updateRewardInfo and the reward click handler share the saved
 * "stageRewardLevel" counter and maxUnlockedStage.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.battle.Monster;
import app.battle.ui.DamageDialog;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.ProgressGauge;
import app.battle.ui.StateIcon;
import app.sound.BattleStage;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.GrowthTables;
import app.sound.SoundManager;
import java.util.Locale;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.JsonValue;

public class StageSelectScreen extends BasePopup {

    // 200개 스테이지 단위로 선택하는 탭 버튼
    ImageTextButton[] stageTabs = new ImageTextButton[GameUtils.maxStageLevel / 200];
    // 하나의 스테이지의 20개의 난이도
    ImageTextButton[] stageButtons = new ImageTextButton[20];
    /**
     * One lock image per level button, shown in selectStage when that button's wave is above
     * maxUnlockedStage.
     */
    Image[] stageLockIcons = new Image[20]; // 스테이지 잠금 아이콘 저장
    // 보상 항목 테이블: 스테이지 보상 12개 항목
    String[] itemNames = {"exp", "gold", "enhanceStone", "magicStone", "crystal",
                          "monsterFood", "altarStone", "itemShopStone", "keyM", "s1", "c1", "r1"};

    /**
     * Slot i shows itemNames[i]. The slot's name is what the click popup reads, so slots 9 to 11
     * are renamed to the current s/c/r icon key by updateMonsterPreview.
     */
    Table[] rewardSlots = new Table[itemNames.length];
    Image[] rewardIcons = new Image[itemNames.length];
    Label[] rewardCounts = new Label[itemNames.length];
    /**
     * Wave chosen when the popup opens, clamped to maxUnlockedStage in showItem.
     */
    private int selectedStage = 1;
    /**
     * Cached best wave from GameSave. It is refreshed in showItem, in both click handlers that
     * read it, and in updateRewardInfo when ask is true; selectStage and updateMonsterPreview use
     * the cached value as is.
     */
    private int maxUnlockedStage = 1;
    /**
     * Nine preview units shared by the monstersA and monstersB lists of a stage. If the two lists
     * together hold more than nine names, indexing past the array throws, and selectStage's catch
     * prints it and skips the rest of that refresh.
     */
    BattleUnit[] monsterSlots = new Monster[9];
    /**
     * Holder table for each preview unit, created together with the unit on first use and reused
     * afterwards.
     */
    Table[] monsterSlotPanels = new Table[monsterSlots.length];
    /**
     * Best-wave limit per stage button index. The monster preview of stage index i > 0 is hidden
     * while the best wave is <= stageThresholds[i]. For example, index 2 stays hidden at best wave
     * 40 and shows at 41.
     */
    int[] stageThresholds = new int[]{1, 20, 40, 60, 80, 100, 120, 140, 160, 180};
    /**
     * Number of reward slots currently laid out (11 or 12); 0 forces the first layout in
     * updateMonsterPreview.
     */
    int lastSlotCount = 0;
    /**
     * Last weapon frame keys set on reward slots 9, 10 and 11, kept so the background drawable is
     * only rebuilt when the key changes.
     */
    String lastWeaponIconA = "";
    String lastWeaponIconB = "";
    String lastRareWeaponIcon = "";
    BattleStage screenListener;
    Table mainPanel;
    ScrollPane headerPanel;
    ButtonGroup<ImageTextButton> chapterGroup;
    ButtonGroup<ImageButton> stageGroup;
    Label titleLabel;
    ScrollPane levelPanel;
    ButtonGroup<ImageTextButton> levelGroup;
    Table groundBackground;
    Table monsterPanel;
    Table rewardContentPanel;
    ScrollPane rewardPanel;
    Label monsterLabelA;
    Label monsterLabelB;
    Label rareLabel;
    ImageTextButton moveToStageButton;
    ImageTextButton moveToLastButton;
    Table bottomPanel;
    ProgressGauge progressBar;
    Label progressLabel;
    Image rewardButton;
    Image rewardSubIcon;
    Label rewardText;
    Image rewardAlertIcon;


    // screenListener: 스테이지 시작, 경고 상태 등을 상위 스크린에 전달한다.
    public StageSelectScreen(String sLayout, Window.WindowStyle config, BattleStage Listener) {
        // The content is placed inside mainPanel, a fixed 700x850 area whose bounds the
        // outside-tap handler at the end of the constructor also uses.
        super(sLayout, config);
        this.screenListener = Listener;
        mainPanel = new Table();
        mainPanel.setBounds(0, 245, 700, 850);
        getContentTable().addActor(mainPanel);

        // 상단 스테이지 탭 버튼 등록
        ImageTextButton.ImageTextButtonStyle styleB = new ImageTextButton.ImageTextButtonStyle();
        styleB.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
        styleB.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal"));
        styleB.checked = styleB.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_dim"));

        Table content = new Table().left();
        headerPanel = new ScrollPane(content, new ScrollPane.ScrollPaneStyle());
        headerPanel.setFadeScrollBars(false);
        // The tab strip sits 105 px below the top of mainPanel (y 745); the stage row, title,
        // level strip and reward row below are each placed relative to the element above them.
        headerPanel.setBounds(40, mainPanel.getHeight() - 105, 620, 55);
        mainPanel.addActor(headerPanel);

        for(int i=0; i<stageTabs.length; i++) {
            if (i == 0) stageTabs[i] = new ImageTextButton(GameUtils.localize("stage.type"+i), styleB);
            else stageTabs[i] = new ImageTextButton(GameUtils.localize("stage.type"+i), styleB);
            // Non-Korean tab labels are shrunk so the text fits the 100 px tab width.
            if(GameSave.getInstance().getLanguage().equals("ko") == false) {
                stageTabs[i].getLabel().setFontScale(0.88f);
            }
            content.add(stageTabs[i]).width(100).height(55).padRight(2);
        }

        // Switching chapter keeps the checked stage and level buttons and recomputes the wave from
        // them with stage -1.
        ChangeListener tabListener = new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                ImageTextButton button = (ImageTextButton) actor;
                // ButtonGroup fires a change event for the tab being unchecked as well, so only
                // the newly checked tab plays the sound and refreshes.
                if (!button.isChecked()) return;
                SoundManager.getInstance().playEffect("uiClick1");
                selectStage(-1, false);
            }
        };

        chapterGroup = new ButtonGroup<>();
        // Exactly one tab is always checked, so chapterGroup.getCheckedIndex() never returns -1 in
        // the wave formulas.
        chapterGroup.setMinCheckCount(1); chapterGroup.setMaxCheckCount(1);
        for(int i=0; i<stageTabs.length; i++) {
            chapterGroup.add(stageTabs[i]);
            stageTabs[i].addListener(tabListener);
        }
        Image image = new Image(GameUtils.getAtlas("gui").findRegion("line"));
        image.setBounds(40, headerPanel.getY() - 5, 620,4);
        mainPanel.addActor(image);

        // 스테이지 선택
        float y = headerPanel.getY() - 95;
        image = new Image(GameUtils.getAtlas("gui").findRegion("p1"));
        image.setBounds(mainPanel.getWidth()/2-250, y+20, 500, 14);
        mainPanel.addActor(image);

        ImageButton.ImageButtonStyle styleIB = new ImageButton.ImageButtonStyle();
        styleIB.up = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("play_stage"));
        styleIB.checked = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("play_stage_point_blue"));
        stageGroup = new ButtonGroup<>();
        stageGroup.setMinCheckCount(1); stageGroup.setMaxCheckCount(1);
        int x = 110;
        // Ten stage buttons named "1" to "10", 50 px apart from x 110, one per 20-wave block of
        // the chapter; their order in stageGroup is the stageIndex used by selectStage.
        for(int i=0; i<10; i++) {
            ImageButton imageButton = new ImageButton(styleIB);
            imageButton.setName((i+1)+"");
            imageButton.setBounds(x, image.getY()+(image.getHeight()/2-16.5f), 30, 33);
            mainPanel.addActor(imageButton);
            x += 50;
            stageGroup.add(imageButton);
            imageButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // -1 marks navigation rather than a chosen wave. If the new block starts above
                    // the best wave, selectStage moves the level selection to the first button.
                    selectStage(-1, false);
                }
            });
        }

        float pageY = y - 5;

        // The arrow images carry the names "left" and "right", which the shared listener below
        // uses to tell them apart.
        StateIcon leftArrow = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"),
            10, 45, pageY, 40, 60);
        leftArrow.setName("left");
        mainPanel.addActor(leftArrow);

        StateIcon rightArrow = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_next"),
            10, mainPanel.getWidth()-(45+40), pageY, 40, 60);
        rightArrow.setName("right");
        mainPanel.addActor(rightArrow);

        ClickListener stageTypeListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Taps whose target has no name, such as a child actor of an arrow, are ignored.
                String name = event.getTarget().getName();
                if(name == null || name.equals("")) return;
                int index = stageGroup.getCheckedIndex();
                if(name.equals("left")) {
                    // The checked stage index is kept within 0 to 9. Pressing left on the first
                    // button or right on the last does nothing, so the stage button never wraps to
                    // another chapter.
                    if (index <= 0) return;
                    index--;
                } else if(name.equals("right")) {
                    if(index >= 9) return;
                    index++;
                }
                ImageButton imageButton = (ImageButton) stageGroup.getButtons().get(index);
                imageButton.setChecked(true);
                selectStage(-1, false);
            }
        };
        leftArrow.addListener(stageTypeListener);
        rightArrow.addListener(stageTypeListener);

        image = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        image.setBounds(mainPanel.getWidth()/2-200, mainPanel.getHeight()-265, 400, 15);
        mainPanel.addActor(image);

        // Filled by selectStage with the localized "stage.info.<stageIndex>" text.
        titleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        titleLabel.setBounds(mainPanel.getWidth()/2-200, image.getY()+25, 400, 20);
        titleLabel.setAlignment(1);
        titleLabel.setFontScale(1.1f);
        mainPanel.addActor(titleLabel);

        // Horizontal strip of the 20 level buttons. Each takes 100 px plus 20 px padding, which is
        // the 120 px step selectStage uses when scrolling.
        Table stagePanel = new Table().left().padLeft(10);
        levelPanel = new ScrollPane(stagePanel, new ScrollPane.ScrollPaneStyle());
        levelPanel.setFadeScrollBars(false);
        levelPanel.setBounds(50, image.getY()-160, 600, 160);
        mainPanel.addActor(levelPanel);

        ImageTextButton.ImageTextButtonStyle styleB2 = new ImageTextButton.ImageTextButtonStyle();
        styleB2.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
        styleB2.up = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("levelPanel"));
        styleB2.checked = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("levelPanel2"));
        levelGroup = new ButtonGroup<>();
        // levelGroup also keeps exactly one level checked. Its index plus one is the level inside
        // the 20-wave block.
        levelGroup.setMinCheckCount(1); levelGroup.setMaxCheckCount(1);
        for(int i=0; i<20; i++) {
            stageButtons[i] = new ImageTextButton("", styleB2);
            stageButtons[i].setSize(100, 100);
            stageButtons[i].setName("");
            stageLockIcons[i] = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
            stageLockIcons[i].setBounds(36, 30, 28, 40);
            stageLockIcons[i].setVisible(false);
            // The lock image is a child of the button at a fixed offset, so it moves with the
            // button inside the scroll pane.
            stageButtons[i].addActor(stageLockIcons[i]);
            stagePanel.add(stageButtons[i]).width(100).height(100).padRight(20);
            levelGroup.add(stageButtons[i]);
            stageButtons[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    GameUtils.trace("stageInfoBtnTaps!");
                    // Stage 0 never equals a wave number (waves start at 1), so selectStage keeps
                    // the user's checked level and does not scroll; it only refreshes labels,
                    // locks and the preview.
                    selectStage(0, false);
                }
            });
        }

        ImageTextButton.ImageTextButtonStyle styleB3 = new ImageTextButton.ImageTextButtonStyle();
        styleB3.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
        styleB3.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg1"));
        styleB3.disabled = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg2"));
        // Ground image for the selected stage index. The monstersA units are added here as cells,
        // under the 70 px top padding.
        groundBackground = new Table().padTop(70);
        groundBackground.setName("");
        groundBackground.setBounds(mainPanel.getWidth()/2-260, levelPanel.getY()-180, 520, 180);
        mainPanel.addActor(groundBackground);

        monsterPanel = new Table();
        // Second row, just above the bottom of the ground image, for the monstersB units.
        monsterPanel.setBounds(groundBackground.getX(), groundBackground.getY()+5, groundBackground.getWidth(), 50);
        mainPanel.addActor(monsterPanel);

        image = new Image(GameUtils.getAtlas("gui").findRegion("lineReward"));
        image.setBounds(100, groundBackground.getY()-45, 500, 16);
        mainPanel.addActor(image);

        // content is reassigned here to the reward row; the tab strip content is not used after
        // this point.
        content = rewardContentPanel = new Table().left();
        rewardPanel = new ScrollPane(content, new ScrollPane.ScrollPaneStyle());
        rewardPanel.setFadeScrollBars(false);
        rewardPanel.setBounds(75, groundBackground.getY()-180, 550, 120);
        mainPanel.addActor(rewardPanel);

        monsterLabelA = new Label("", GameUtils.getPrimaryButtonStyle());
        monsterLabelA.setBounds(0, 5, 100, 20);
        monsterLabelA.setAlignment(1);
        monsterLabelA.setFontScale(0.78f);
        monsterLabelA.setTouchable(Touchable.disabled);

        monsterLabelB = new Label("", GameUtils.getPrimaryButtonStyle());
        monsterLabelB.setBounds(0, 5, 100, 20);
        monsterLabelB.setAlignment(1);
        monsterLabelB.setFontScale(0.78f);
        monsterLabelB.setTouchable(Touchable.disabled);

        rareLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        rareLabel.setBounds(0, 5, 100, 20);
        rareLabel.setAlignment(1);
        rareLabel.setFontScale(0.78f);
        rareLabel.setTouchable(Touchable.disabled);
        for(int i=0; i<rewardSlots.length; i++) {
            final String itemName = itemNames[i];
            rewardSlots[i] = new Table();
            rewardSlots[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(GameUtils.getDefaultWeaponKey(""))));
            rewardSlots[i].setName(itemNames[i]);
            rewardSlots[i].setTouchable(Touchable.enabled);
            rewardSlots[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Places the item popup horizontally near the tapped slot: the slot's x plus
                    // 80, minus the current scroll offset of the reward row, so a scrolled slot
                    // still gets a popup next to it; the y value is fixed at 430.
                    int px = (int)event.getTarget().getX()+80-(int)rewardPanel.getVisualScrollX();
                    // The target is the slot table, because its icon and labels are not touchable.
                    // Its name is the item key, which updateMonsterPreview replaces with the s/c/r
                    // key for slots 9 to 11.
                    String itemName = event.getTarget().getName();
                    if (itemName != null) {
                        GameUtils.showPopup(getStage(),
                            itemName,
                            px, 430);
                    }
                }
            });
            rewardIcons[i] = new Image(GameUtils.getAtlas("icon").findRegion(itemNames[i]));
            // Sizes and positions the icon inside the 100 px slot according to its item key.
            GameUtils.layoutIcon(100, itemNames[i], rewardIcons[i]);
            rewardIcons[i].setName(itemName);
            rewardIcons[i].setTouchable(Touchable.disabled);
            rewardSlots[i].addActor(rewardIcons[i]);
            // The first seven items (exp to altarStone) get a centered count label along the
            // bottom, filled later from calcDropRate. The other five get a top-left percent label
            // instead.
            if(i < 7) {
                rewardCounts[i] = new Label("", GameUtils.getPanelButtonStyle());
                rewardCounts[i].setBounds(0, 5, 100, 20);
                rewardCounts[i].setAlignment(1);
                rewardCounts[i].setFontScale(0.9f);
                // These five items also get a fixed drop-percent label, read once from GameData
                // "<item>Per" and formatted with two decimals, for example 1.5 becomes "1.50%".
                if(itemName.equals("magicStone") || itemName.equals("enhanceStone") || itemName.equals("crystal")
                || itemName.equals("monsterFood") || itemName.equals("altarStone")){
                    float val = (float) GameData.getInstance().getDouble(itemName + "Per");
                    Label label = new Label(""+String.format(Locale.KOREA, "%.2f",val)+"%", GameUtils.getPanelButtonStyle());
                    label.setBounds(5, 75, 75, 20);
                    label.setFontScale(0.75f);
                    label.setAlignment(8);
                    rewardSlots[i].addActor(label);
                }
            }else {
                rewardCounts[i] = new Label("", GameUtils.getPanelButtonStyle());
                rewardCounts[i].setBounds(5, 75, 90, 20);
                rewardCounts[i].setAlignment(8);
                rewardCounts[i].setFontScale(0.75f);
            }
            rewardCounts[i].setTouchable(Touchable.disabled);
            // Slots 9, 10 and 11 (s1, c1, r1) also get a grade caption, filled in by
            // updateMonsterPreview.
            if(i == 9) rewardSlots[i].addActor(monsterLabelA);
            else if(i == 10) rewardSlots[i].addActor(monsterLabelB);
            else if(i == 11) rewardSlots[i].addActor(rareLabel);
            rewardSlots[i].addActor(rewardCounts[i]);
        }

        styleB3 = new ImageTextButton.ImageTextButtonStyle();
        styleB3.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
        styleB3.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pause_btn_resume_n"));
        styleB3.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pause_btn_resume_f"));
        moveToStageButton = new ImageTextButton(GameUtils.localize("other.move.stage"), styleB3);
        moveToStageButton.setBounds(430, rewardPanel.getY() - 110, 90, 90);
        moveToStageButton.getLabelCell().padTop(67.0f);
        moveToStageButton.getLabel().setFontScale(0.94f);
        moveToStageButton.getLabel().setColor(Color.LIGHT_GRAY);
        mainPanel.addActor(moveToStageButton);
        moveToStageButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playEffect("uiClick1");
                // The wave is rebuilt from the three groups: chapter*200 + stageIndex*20 + level.
                // For example, chapter 1, stage button 3 and level 5 give 200 + 60 + 5 = 265.
                int chapterIndex = chapterGroup.getCheckedIndex();
                int stageIndex = stageGroup.getCheckedIndex();
                int levelIndex = levelGroup.getCheckedIndex();
                // Returns when levelGroup has no checked button.
                if(levelIndex < 0) {
                    return;
                }
                levelIndex += 1;
                int stageWave = chapterIndex * 200 + stageIndex * 20 + levelIndex;
                // The best wave is read again here, so a wave above it is replaced by the best
                // wave. For example, choosing 265 with best wave 150 starts 150.
                maxUnlockedStage = GameSave.getInstance().getBestWave();
                String selectedWave = stageWave > maxUnlockedStage
                    ? GameUtils.encodeInt(maxUnlockedStage)
                    : GameUtils.encodeInt(stageWave);
                // The wave is encoded before it is saved and passed on. The popup only hides and
                // plays the confirm sound after updateWave and startStage return without an
                // exception.
                try {
                    GameSave.getInstance().updateWave(selectedWave);
                    screenListener.startStage(selectedWave, 'N');
                    hide(null);
                    SoundManager.getInstance().playEffectVolume("uiClick2");
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        styleB3 = new ImageTextButton.ImageTextButtonStyle();
        styleB3.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
        styleB3.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_back_n"));
        moveToLastButton = new ImageTextButton(GameUtils.localize("other.move.last"), styleB3);
        moveToLastButton.setBounds(moveToStageButton.getX() + moveToStageButton.getWidth()+20, moveToStageButton.getY(), 90, 90);
        moveToLastButton.getLabelCell().padTop(67.0f);
        moveToLastButton.getLabel().setFontScale(0.94f);
        moveToLastButton.getLabel().setColor(Color.LIGHT_GRAY);
        mainPanel.addActor(moveToLastButton);
        // Starts the best wave reached, ignoring the current selection, through the same save,
        // start and hide order as the move button.
        moveToLastButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playEffect("uiClick1");
                String selectedWave = GameUtils.encodeInt(GameSave.getInstance().getBestWave());
                try {
                    GameSave.getInstance().updateWave(selectedWave);
                    screenListener.startStage(selectedWave, 'N');
                    hide(null);
                    SoundManager.getInstance().playEffectVolume("uiClick2");
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bottomPanel = new Table();
        bottomPanel.setBounds(75, moveToStageButton.getY(), 300, 80);
        mainPanel.addActor(bottomPanel);

        // 낮은 초록.
        Color color = new Color();
        color.set(0.3f, 0.7f, 0.3f, 1f);

        ProgressBar.ProgressBarStyle expBarStyle = new ProgressBar.ProgressBarStyle();
        expBarStyle.knobBefore = GameUtils.createColoredTexture(230, 16, color);
        expBarStyle.knob = GameUtils.createColoredTexture(0, 16, color);
        // Range 0 to 20 in steps of 1, matching the 20 waves of one stage block; updateRewardInfo
        // sets the value and the "best / target" text.
        progressBar = new ProgressGauge(0, 20, 1, false, 220,22, expBarStyle);
        progressBar.setBounds(80, 5, 220, 22);
        bottomPanel.addActor(progressBar);

        progressLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        progressLabel.setBounds(progressBar.getX(), progressBar.getY() + 50 - 13, progressBar.getWidth() - 5, 15);
        progressLabel.setFontScale(0.98f);
        progressLabel.setAlignment(16);
        bottomPanel.addActor(progressLabel);

        // image1 and rewardButton are the same actor; the claim listener below is attached to it.
        Image image1 = rewardButton = new Image();
        rewardButton.setBounds(0, 0, 80 , 80);
        rewardButton.setName("");
        bottomPanel.addActor(rewardButton);

        (rewardSubIcon = new Image()).setBounds(rewardButton.getX()+25, rewardButton.getY()+25, 30, 30);
        rewardSubIcon.setName("");
        rewardSubIcon.setTouchable(Touchable.disabled);
        bottomPanel.addActor(rewardSubIcon);

        rewardText = new Label("", GameUtils.getSecondaryButtonStyle());
        rewardText.setBounds(rewardButton.getX(), rewardButton.getY()+5, 80, 15);
        rewardText.setAlignment(1);
        rewardText.setTouchable(Touchable.disabled);
        bottomPanel.addActor(rewardText);

        rewardAlertIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        rewardAlertIcon.setVisible(false);
        // Exclamation mark at the top right corner of the reward button; updateRewardInfo controls
        // when it is visible, and the claim handler checks that.
        rewardAlertIcon.setPosition(rewardButton.getX()+rewardButton.getWidth()-15, rewardButton.getHeight()-22);
        bottomPanel.addActor(rewardAlertIcon);

        image1.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    // Claiming only works while the exclamation mark is shown, which
                    // updateRewardInfo sets only when the saved reward level is below the limit
                    // for the best wave.
                    if(!rewardAlertIcon.isVisible()) return;
                    maxUnlockedStage = GameSave.getInstance().getBestWave();
                    int saveLevel = Integer.parseInt(GameSave.getInstance().getValueOr("stageRewardLevel", "0"));
                    int maxLevel = GameData.getInstance().getRewardLevelLimit(maxUnlockedStage);
                    if(saveLevel < maxLevel) {
                        // The next reward level is saved before the reward is granted, so a later
                        // exception does not undo the counter. Each row of stageRewards holds the
                        // required wave, the reward type and the amount.
                        GameSave.getInstance().putInt("stageRewardLevel", saveLevel+1);
                        int[] levelReward = GameData.getInstance().stageRewards[saveLevel];
                        int rewardType = levelReward[1];
                        int rewardAmount = levelReward[2];
                        // Types 1, 2 and 3 map to magicStone, crystal and skillStone, and any
                        // other type below 5 pays out as gem.
                        String rewardName = "gem";
                        if(rewardType == 1) rewardName = "magicStone";
                        else if(rewardType == 2) rewardName = "crystal";
                        else if(rewardType == 3) rewardName = "skillStone";
                        if(rewardType < 5) {
                            GameUtils.addReward(rewardName, rewardAmount);
                            GameUtils.showTextMessage(getStage(), GameUtils.localize("other.reward"),
                                rewardName, GameUtils.formatLargeNumber(rewardAmount, 6));
                        } else {
                            String hero;
                            String heroId;
                            // Type 5 gives a random grade-5 hero and any type above 5 gives a
                            // grade-6 one. The reward is experience added to that hero's saved
                            // value.
                            if(rewardType == 5) {
                                hero = "5";
                                heroId = GameSave.getInstance().getRandomGradeId(5);
                            } else {
                                hero = "6";
                                heroId = GameSave.getInstance().getRandomGradeId(6);
                            }
                            String[] heroInfo = GameData.getInstance().getHeroData(heroId);
                            // The amount is capped at 5. For example, an amount of 8 with saved
                            // experience 3 stores 3 + 5 = 8.
                            if(rewardAmount >= 5) rewardAmount = 5;
                            int exp = GameUtils.parseIntSafe(heroInfo[2]) + rewardAmount;
                            GameSave.getInstance().updateRow("hero", "exp",
                                GameSave.getInstance().encodeValue(exp),
                                GameUtils.getTranslation(heroId));
                            // The new value is also written back into the heroInfo array returned
                            // by getHeroData, next to the saved row update.
                            heroInfo[2] = GameUtils.encodeInt(exp);

                            DamageDialog magicPassLvUp = GameUtils.getMessageDialog();
                            magicPassLvUp.showWeaponStage(GameUtils.localize("other.reward"), hero, "hero_" + heroId,
                                Integer.toString(rewardAmount), 1.5f);
                            // Posts a hero menu event with the hero id and new experience after
                            // the saved row is updated.
                            GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", heroId, exp);
                            if(getStage() != null) {
                                getStage().addActor(magicPassLvUp);
                            }
                        }
                        SoundManager.getInstance().playEffect("btnClick1");
                        // Refreshes the reward display and pushes the new alert state through
                        // screenListener.setWarningVisible.
                        updateRewardInfo(true, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only taps whose target is this popup itself are handled. Those that land outside
                // mainPanel's rectangle close it through hide(null), and taps inside the rectangle
                // are ignored.
                if (event.getTarget() instanceof StageSelectScreen) {
                    if(x > mainPanel.getX() && x <= mainPanel.getX() + mainPanel.getWidth() && y > mainPanel.getY() && y <= mainPanel.getY() + mainPanel.getHeight()) {
                        return;
                    }
                    hide(null);
                }
            }
        });
    }

    /**
     * Shows the next milestone reward from the saved "stageRewardLevel" counter and the best wave,
     * and sets the alert icon. showWarning also sends that alert state to screenListener, and ask
     * rereads the best wave from GameSave first.
     */
    public void updateRewardInfo(boolean showWarning, boolean ask) {
        try {
            if(ask) this.maxUnlockedStage = GameSave.getInstance().getBestWave();
            int saveLevel = Integer.parseInt(GameSave.getInstance().getValueOr("stageRewardLevel", "0"));
            int maxLevel = GameData.getInstance().getRewardLevelLimit(maxUnlockedStage);
            boolean showIcon;
            boolean finished = false;
            // After every reward is claimed, the counter is past the table. It is clamped to the
            // last row so the lookup below stays in range, and the text shows the finished message
            // in red.
            if(saveLevel >= GameData.getInstance().stageRewards.length) {
                saveLevel = GameData.getInstance().stageRewards.length - 1;
                rewardText.setText(GameUtils.localize("other.reward.finish"));
                rewardText.setColor(Color.RED);
                rewardText.setFontScale(0.92f);
                showIcon = false;
                finished = true;
            }
            else if(saveLevel < maxLevel) {
                showIcon = true;
            } else {
                showIcon = false;
            }
            if(rewardAlertIcon != null) {
                rewardAlertIcon.setVisible(showIcon);
            }
            int[] levelReward = GameData.getInstance().stageRewards[saveLevel];
            int stageLevel = levelReward[0];
            int rewardType = levelReward[1];
            int rewardAmount = levelReward[2];
            progressLabel.setText(GameUtils.localizeWithArg(
                "other.stage.clear.reward",
                Integer.toString(stageLevel)
            ));

            // The bar shows progress inside the current 20-wave block and fills once the target is
            // reached. For example, best wave 47 with target 60 gives 47 % 20 = 7 and the text "47
            // / 60"; best wave 60 or more fills the bar to 20.
            int stagePrograss = maxUnlockedStage % 20;
            if(maxUnlockedStage >= stageLevel) stagePrograss = 20;
            progressBar.setValue(stagePrograss);
            progressBar.setValueText(maxUnlockedStage + " / " + stageLevel);

            String rewardIcon = "gem";
            // The frame image is weapon1 for currency rewards, weapon5 for type 5 and weapon6 for
            // types above 5. The small inner icon shows the reward item itself.
            String weaponIcon = "weapon1";
            if(rewardType == 1) rewardIcon = "magicStone";
            else if(rewardType == 2) rewardIcon = "crystal";
            else if(rewardType == 3) rewardIcon = "skillStone";
            else if(rewardType == 5) rewardIcon = "shopAncient6";
            else if(rewardType == 6) rewardIcon = "shopAncient7";
            if(rewardType >= 5){
                if(rewardType == 5) weaponIcon = "weapon5";
                else weaponIcon = "weapon6";
            }
            if(rewardButton.getName().equals(weaponIcon) == false) {
                rewardButton.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponIcon)));
            }
            rewardSubIcon.setName(weaponIcon);
            if(rewardSubIcon.getName().equals(rewardIcon) == false) {
                rewardSubIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(rewardIcon)));
            }
            rewardSubIcon.setName(rewardIcon);
            // The finished text set above is kept; otherwise hero rewards get a colored grade
            // caption and currency rewards a formatted amount.
            if(!finished) {
                if (rewardType >= 5) {
                    if (rewardType == 5) {
                        rewardText.setText(GameUtils.localize("other.hero.grade5") + " x " + Integer.toString(rewardAmount));
                        // Non-Korean captions break the line before "x <amount>" so the longer
                        // grade text fits the 80 px label.
                        if(!GameSave.getInstance().getLanguage().equals("ko")) {
                            rewardText.setText(GameUtils.localize("other.hero.grade5") + "\nx " + Integer.toString(rewardAmount));
                        }
                        rewardText.setColor(Color.SCARLET);
                    }
                    else {
                        rewardText.setText(GameUtils.localize("other.hero.grade6") + " x " + Integer.toString(rewardAmount));
                        if(!GameSave.getInstance().getLanguage().equals("ko")) {
                            rewardText.setText(GameUtils.localize("other.hero.grade6") + "\nx " + Integer.toString(rewardAmount));
                        }
                        rewardText.setColor(Color.GOLD);
                    }
                    rewardText.setFontScale(0.68f);
                } else {
                    rewardText.setText(GameUtils.formatLargeNumber(rewardAmount, 6));
                    rewardText.setColor(Color.WHITE);
                    rewardText.setFontScale(0.92f);
                }
            }
            if(showWarning)
                screenListener.setWarningVisible(showIcon);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the reward row for a wave using one rateTable row. Index 0 is the grade for the s and
     * c items, 1 their percent, 2 the rare grade (0 for none), 3 the rare percent and 4 the key
     * percent.
     */
    public void updateMonsterPreview(int stageIndex) {
        float[] rateTable = GrowthTables.rateTable[GameUtils.getMaxIndex(stageIndex)];
        int slotCount = itemNames.length - 1;
        // Twelve slots when the row has a rare grade, otherwise eleven, leaving out the r slot.
        // The row is only rebuilt when that count changes, and lastSlotCount 0 forces the first
        // build.
        if(rateTable[2] > 0) slotCount = itemNames.length;
        if(lastSlotCount == 0 || lastSlotCount != slotCount) {
            lastSlotCount = slotCount;
            rewardContentPanel.clear();
            for(int i=0; i<slotCount; ++i) {
                rewardContentPanel.add(rewardSlots[i]).width(100).height(100).padRight(12);
            }
        }
        // The first seven counts come from GameUtils.calcDropRate for this wave, formatted to at
        // most 7 digits.
        for(int i= 0; i< 7; ++i) {
            rewardCounts[i].setText(GameUtils.formatLargeNumber(GameUtils.calcDropRate(itemNames[i], stageIndex), 7));
        }
        rewardCounts[7].setText(String.format(Locale.KOREA, "%.2f", GameData.getInstance().getDouble("itemShopStonePer"))+"%");
        // The key percent is shown with four decimals, for example 0.0125 becomes "0.0125%".
        rewardCounts[8].setText(String.format(Locale.KOREA, "%.4f",rateTable[4])+"%");

        int stage1 = (int)rateTable[0];
        float per = rateTable[1];
        // The s and c icon keys take the grade number from rateTable[0]; grade 3 gives "s3" and
        // "c3", framed by the weapon image for that grade.
        String icon1 = "s" + stage1;
        String icon2 = "c" + stage1;
        String weaponIcon = "weapon" + GameData.getInstance().getWeaponGrade(stage1);
        if (lastWeaponIconA.equals(weaponIcon) == false) {
            rewardSlots[9].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponIcon)));
        }
        if (lastWeaponIconB.equals(weaponIcon) == false) {
            rewardSlots[10].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponIcon)));
        }
        // Comparing against the icon's current name skips building a new drawable when the key is
        // unchanged; the names are updated just below for the next call.
        if(rewardIcons[9].getName().equals(icon1) == false) {
            rewardIcons[9].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon1)));
        }
        if(rewardIcons[10].getName().equals(icon2) == false) {
            rewardIcons[10].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon2)));
        }
        lastWeaponIconA = weaponIcon;
        lastWeaponIconB = weaponIcon;
        // The slot names must match the icon keys, because the slot click handler opens its popup
        // with the slot name.
        rewardSlots[9].setName(icon1);
        rewardSlots[10].setName(icon2);
        rewardIcons[9].setName(icon1);
        rewardIcons[10].setName(icon2);
        rewardCounts[9].setText(String.format(Locale.KOREA, "%.2f", per)+"%");
        rewardCounts[10].setText(String.format(Locale.KOREA, "%.2f", per)+"%");
        monsterLabelA.setText(GameUtils.getReverseSlot(stage1)+GameUtils.localize("other.garde"));
        monsterLabelB.setText(GameUtils.getReverseSlot(stage1)+GameUtils.localize("other.garde"));

        int rare = (int)rateTable[2];
        per = rateTable[3];
        icon1 = "r" + rare;
        // The rare slot is only filled when the row has a rare grade; otherwise it is hidden and
        // keeps its old contents.
        if(rare > 0) {
            rewardSlots[11].setVisible(true);
            weaponIcon = "weapon" + GameData.getInstance().getWeaponGrade(rare);
            if (lastRareWeaponIcon.equals(weaponIcon) == false) {
                rewardSlots[11].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponIcon)));
            }
            if(rewardIcons[11].getName().equals(icon1) == false) {
                rewardIcons[11].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon1)));
            }
            lastRareWeaponIcon = weaponIcon;
            rewardSlots[11].setName(icon1);
            rewardIcons[11].setName(icon1);
            rewardCounts[11].setText(String.format(Locale.KOREA, "%.2f",per)+"%");
            rareLabel.setText(GameUtils.getReverseSlot(rare)+GameUtils.localize("other.garde"));
        }
        else {
            rewardSlots[11].setVisible(false);
        }
    }

    /**
     * Opens the popup for a wave given as text, unlocks the chapter tabs up to the best wave,
     * checks the matching buttons and refreshes the reward display without notifying the listener.
     */
    @Override
    public void showItem(String msg) {
        super.openPopup();
        int stage = GameUtils.parseIntSafe(msg);
        maxUnlockedStage = GameSave.getInstance().getBestWave();
        // A requested wave above the best wave is lowered to the best wave.
        selectedStage = stage > maxUnlockedStage ? maxUnlockedStage : stage;
        // Highest unlocked chapter: (best - 1) / 200, limited to the last tab. For example, best
        // wave 401 gives 2, so tabs 0, 1 and 2 are enabled and later tabs are locked.
        int loopCount = (maxUnlockedStage - 1) / 200;
        if(loopCount >= chapterGroup.getButtons().size) loopCount = chapterGroup.getButtons().size - 1;
        for(int i=0; i<stageTabs.length; i++) {
            // The first tab is never locked or changed.
            if(i == 0) continue;
            if (i > loopCount) {
                // The lock image is found by its name "tabLockImg", so repeated openings add it at
                // most once and the unlocked branch can remove it.
                if((Image)stageTabs[i].findActor("tabLockImg") == null) {
                    Image iconLock = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
                    iconLock.setName("tabLockImg");
                    iconLock.setBounds(41, 27, 18,26);
                    stageTabs[i].addActor(iconLock);
                }
                // The label moves down 15 px while the lock image is shown, and goes back to 0
                // padding when the lock is removed.
                stageTabs[i].getLabelCell().padTop(15);
                stageTabs[i].getLabel().setColor(Color.LIGHT_GRAY);
                stageTabs[i].setDisabled(true);
            } else {
                Actor iconLock = stageTabs[i].findActor("tabLockImg");
                if(iconLock != null) {
                    iconLock.remove();
                    stageTabs[i].getLabelCell().padTop(0);
                }
                stageTabs[i].getLabel().setColor(Color.WHITE);
                stageTabs[i].setDisabled(false);
            }
        }
        selectStage(selectedStage, true);
        updateRewardInfo(false, false);
        // Only during the guide quest "QM12stage" with tutorial progress 0 or below: the step is
        // set to 1, and a "close" hint label and a finger pointer are added below the panel.
        if(GameData.getInstance().getGuideQuestId().equals("QM12stage") && GameData.getInstance().getTutorialProgress() <= 0) {
            GameData.getInstance().setTutorialStep("QM12stage", 1);

            Label label = new Label(GameUtils.localize("label.close.touch"), GameUtils.getSecondaryButtonStyle());
            label.setBounds(mainPanel.getWidth()/2-100, mainPanel.getY()-355, 200, 20);
            label.setAlignment(1);
            label.setColor(Color.LIGHT_GRAY);
            mainPanel.addActor(label);

            FingerHintPointer fingerHintPointer = GameData.getInstance().getFingerHint();
            fingerHintPointer.showAt(mainPanel.getWidth()/2-35, label.getY()-70);
            mainPanel.addActor(fingerHintPointer);
        }
        // For waves 1000 and above, the tab strip is scrolled right so the later chapter tabs come
        // into view.
        if(selectedStage >= 1000) {
            headerPanel.scrollTo(400, headerPanel.getY(), headerPanel.getWidth(), headerPanel.getHeight());
        }
    }

    /**
     * Refreshes the popup for the current selection. With moveState true, the chapter, stage and
     * level buttons are first checked from the given wave; otherwise the checked groups are read
     * as they are. stage is a wave to highlight, -1 after tab or arrow navigation, or 0 after a
     * level tap.
     */
    public void selectStage(int stage, boolean moveState) {
        try {
            int chapterIndex = chapterGroup.getCheckedIndex();
            int stageIndex = stageGroup.getCheckedIndex();
            int levelIndex;
            if(moveState) {
                // Chapter = (wave - 1) / 200, limited to the last tab. For example, wave 265 gives
                // 1 and wave 200 gives 0.
                chapterIndex = (stage-1) / 200;
                if(chapterIndex >= chapterGroup.getButtons().size) {
                    chapterIndex = chapterGroup.getButtons().size - 1;
                }
                ((ImageTextButton)chapterGroup.getButtons().get(chapterIndex)).setChecked(true);
                stageIndex = GameUtils.getStageLevel(stage);
                ((ImageButton)stageGroup.getButtons().get(stageIndex)).setChecked(true);
                levelIndex = GameUtils.getStageRemainder(stage)-1;
                ((ImageTextButton)levelGroup.getButtons().get(levelIndex)).setChecked(true);
            }

            // First wave of the selected 20-wave block, for example chapter 1 and stage 3 give 200
            // + 60 + 1 = 261.
            int startStage = chapterIndex * 200 + stageIndex * 20 + 1;
            // Navigation to a block that starts above the best wave checks the first level button
            // and scrolls the level strip to its start.
            if(startStage > maxUnlockedStage && stage < 0) {
                stageButtons[0].setChecked(true);
                levelPanel.scrollTo(0, levelPanel.getY(), levelPanel.getWidth(), levelPanel.getHeight());
            }
            titleLabel.setText(GameUtils.localize("stage.info."+stageIndex));

            boolean blockA = true;
            if(groundBackground.getName().equals("ground"+stageIndex) == false) {
                groundBackground.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("object").findRegion("ground"+stageIndex)));
                groundBackground.clear();
                monsterPanel.clear();
            }
            groundBackground.setName("stageBg"+stageIndex);
            // The monster preview of a stage index above 0 stays hidden until the best wave is
            // past that index's stageThresholds entry; when hidden, existing units are only made
            // invisible.
            if(maxUnlockedStage <= stageThresholds[stageIndex] && stageIndex != 0) blockA = false;
            if(!blockA) {
                for(int i=0; i< monsterSlots.length; i++) {
                    if(monsterSlots[i] != null) monsterSlots[i].setVisible(false);
                }
            } else {
                String[] data;
                // The monster lists come from the "stage" array of the saved stage table at this
                // stage index. They are comma-separated unit types; monstersA goes on the ground
                // image and monstersB on the row below.
                JsonValue stageNode = GameSave.getInstance().getStageTable().get("stage").get(stageIndex);
                data = stageNode.getString("monstersA").split(",");

                int idx = 0;
                for(int i=0; i<data.length; i++) {
                    if(monsterSlots[idx] == null) {
                        monsterSlots[idx] = new Monster();
                        monsterSlotPanels[idx] = new Table();
                    }
                    monsterSlots[idx].setUnitType(data[i], "A");
                    float x = 10;
                    float y = 5;
                    // Each preview unit is placed at a fixed local position inside its 90x30 cell
                    // and cannot be touched, so taps pass through to the panel.
                    monsterSlots[idx].spawnAt(x, y, 'Z', GameData.getInstance().battle, null, GameUtils.encodeString("0"), GameUtils.encodeString("0"), GameUtils.encodeString("0"), 0, 0, 0, "1");
                    monsterSlots[idx].setTouchable(Touchable.disabled);
                    monsterSlots[idx].rank = 'T';
                    monsterSlots[idx].tintHold = 1;
                    monsterSlots[idx].setVisible(true);
                    monsterSlotPanels[idx].addActor(monsterSlots[idx]);
                    groundBackground.add(monsterSlotPanels[idx]).width(90).height(30);
                    idx++;
                }
                // idx carries on from the monstersA loop, so both lists share the nine-slot
                // arrays.
                data = stageNode.getString("monstersB").split(",");
                for(int i=0; i<data.length; i++) {
                    if(monsterSlots[idx] == null) {
                        monsterSlots[idx] = new Monster();
                        monsterSlotPanels[idx] = new Table();
                    }
                    monsterSlots[idx].setUnitType(data[i], "A");
                    float x = 10;
                    float y = 10;
                    monsterSlots[idx].spawnAt(x, y, 'Z', GameData.getInstance().battle, null, GameUtils.encodeString("0"), GameUtils.encodeString("0"), GameUtils.encodeString("0"), 0, 0, 0, "1");
                    monsterSlots[idx].setTouchable(Touchable.disabled);
                    monsterSlots[idx].rank = 'T';
                    monsterSlots[idx].tintHold = 1;
                    monsterSlots[idx].setVisible(true);
                    monsterSlotPanels[idx].addActor(monsterSlots[idx]);
                    monsterPanel.add(monsterSlotPanels[idx]).width(90).height(30);
                    idx++;
                }
            }
            for(int i=0; i<stageButtons.length; i++) {
                int stageNum = startStage + i;
                // Waves above the best wave show a lock and no number; unlocked waves show the
                // formatted wave number.
                if (stageNum > maxUnlockedStage) {
                    stageButtons[i].setText("");
                    stageLockIcons[i].setVisible(true);
                } else {
                    stageButtons[i].setText(GameUtils.formatStageLabel(stageNum));
                    stageLockIcons[i].setVisible(false);
                    // The button matching the requested wave is checked, and the strip scrolls to
                    // the start of its group of five. For example, button 7 gives (7 / 5) * 5 = 5
                    // and scroll x 5 * 120 = 600.
                    if(stage == stageNum) {
                        stageButtons[i].setChecked(true);
                        levelIndex = (i / 5) * 5;
                        levelPanel.scrollTo(levelIndex*120, levelPanel.getY(), levelPanel.getWidth(), levelPanel.getHeight());
                    }
                }
            }
            // The wave is recomputed from whatever level is now checked, which can differ from the
            // stage argument. The move button is only enabled for an unlocked wave, and the
            // preview is shown for that wave even when it is locked.
            int levelIndex2 = levelGroup.getCheckedIndex();
            levelIndex2 += 1;
            int selectedStageIndex = chapterIndex * 200 + stageIndex * 20 + levelIndex2;
            if(maxUnlockedStage >= selectedStageIndex) {
                moveToStageButton.setDisabled(false);
            } else {
                moveToStageButton.setDisabled(true);
            }
            updateMonsterPreview(selectedStageIndex);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

}
