/*
 * Builds the skill screen: one panel per skill in the player's skill table, spread over three tab
 * pages by group, above which sits a row of ten equip slots. The slots mirror GameData's slot keys
 * for the slot set in slotSet, and the "E" marks follow them. The marks are moved onto the buttons
 * of whichever skills the slots hold. Tapping a panel or a filled slot opens the shared detail
 * dialog. setDragging(true, id) arms the slots, and the next slot tap calls GameData.equipSkill
 * and then onEquipChanged, which redraws the slots and tells the owner panel. Panels, slot images
 * and labels are found again by names built from the skill key, so the names set at creation and
 * the finder calls must stay in step. refreshList recomputes the panel, tab and menu marks from
 * each skill row, and act() animates the slot arrows while drag mode is on.
 */
package app.grow;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;

import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

import app.battle.ui.FingerHintPointer;
import app.battle.ui.ProgressGauge;

import app.pet.SkillDetailDialog;

import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;

import app.asset.Assets;
import app.asset.GameUtils;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

//스킬 화면 - 액티브 / 변신 / C 스킬 탭, 장착 슬롯
/**
 * Skill page, bottom tab 3. Three tabs list the skills of the player table by their group (skill
 * row column 5: "A", "F" or "C"). Above the list sit the ten equip slots of the shown group's slot
 * set: the hero's set "A" for the A and C groups, the transform set "F" for the F group (the two
 * sets HeroPanel fills its skill slots from). Tapping a skill opens SkillDetailDialog; its equip
 * button puts the page in drag mode, and the next tap on an open slot equips the skill there.
 *
 * Skill rows (GameData.getSkillData) are read as SkillDetailDialog reads them: 0 level, 1 level
 * limit, 2 exp, 3 grade, 5 group, 11 plus level, 12 weapon requirement "key:amount".
 */
public class SkillPanel extends PromotionScreen {

    /**
     * Receives setSlotItem after an equip change and refreshSelected after a plus-level change;
     * every call is guarded against null.
     */
    HeroPanel owner;
    /**
     * Shown when any of the three tabs has a mark; it may be null, and refreshList then skips it.
     */
    Image menuNoticeIcon;

    /**
     * Only the entry names are used, as keys for GameData.getSkillData. It is read once in the
     * constructor, so panels exist only for the skills it held then.
     */
    public JsonValue skillList;

    /**
     * Comma lists of the skill ids of each group, in table order. SkillDetailDialog steps
     * through them with its arrows.
     */
    public String activeSkillList = "";
    /**
     * The F group's ids, built in the constructor alongside the other two lists.
     */
    public String passiveSkillList = "";
    /**
     * The C group's ids; showHint reads only the A list.
     */
    public String tabCSkillList = "";

    TextButton aTabBtn, fTabBtn, cTabBtn;
    /**
     * Exclamation icons on the tab buttons, made by createTabNotice and toggled only by
     * refreshList.
     */
    Image aTabNotice, fTabNotice, cTabNotice;
    ScrollPane aScroll, fScroll, cScroll;
    /**
     * Each page lives inside its scroll pane of the same letter and is filled five panels per row
     * by addSkillPanel.
     */
    Table aPage, fPage, cPage;
    /**
     * detailFrame sits behind the slot row, and bgFrame sits behind the three list scrolls.
     */
    Image detailFrame, bgFrame;

    /**
     * The equip slot row. MainScreen ends drag mode when a touch is released outside it.
     */
    public Table dropTarget;
    /**
     * Every per-slot array below has this length. onEquipChanged treats slot keys past the end of
     * GameData's array as empty.
     */
    final int slotCount = 10;
    Table[] slotTables = new Table[slotCount];
    Image[] slotSkillImgs = new Image[slotCount];
    Image[] slotArrows = new Image[slotCount];
    Label[] slotLevelLbs = new Label[slotCount];
    /**
     * The background region each slot was last given, starting at "". onEquipChanged compares
     * against it so a drawable is rebuilt only when the region changes.
     */
    String[] slotFrames = new String[slotCount];
    /**
     * One "E" label per slot index. Label i is attached to the button of the skill in slot i, or
     * detached when the slot is empty.
     */
    Label[] slotEquipLbs = new Label[slotCount];
    /**
     * The slot set the slot row shows and equips into: "A" or "F".
     */
    String slotSet = "A";

    /**
     * Set only through setDragging, which also keeps pendingSkillId and the arrows in step. While
     * it is true, act() moves the arrows and a slot tap equips instead of opening details.
     */
    public boolean dragging = false;
    /**
     * The skill waiting for a slot tap while dragging is true. It is empty otherwise.
     */
    private String pendingSkillId = "";
    /**
     * The resting y of the equip arrows. act() bobs them 3 units each way from here.
     */
    private int arrowBaseY = 60;

    /**
     * Built in the constructor before any panel is made. Every exp bar shares this one style.
     */
    ProgressBarStyle barStyle;
    /**
     * Skill key to its panel. Its key set drives every panel refresh and the mark pass, so a skill
     * without a row at construction never appears.
     */
    HashMap<String, Table> skillPanels = new HashMap<>();
    /**
     * The icon region each skill panel shows: the skill id, or the id plus "N" while unlearned.
     */
    HashMap<String, String> shownIcons = new HashMap<>();
    /**
     * Created on the first openSkillDetail and reused afterwards.
     */
    SkillDetailDialog skillDetailDialog;

    public SkillPanel(ImageButton panelGroup, HeroPanel owner, Image menuNoticeIcon) {
        // panelGroup is an inherited field.
        this.panelGroup = panelGroup;
        this.owner = owner;
        this.menuNoticeIcon = menuNoticeIcon;
        // The lists are built from the current rows here.
        GameData.getInstance().skillsDirty = false;

        addTopBanner(640);
        initPassRewards();

        // The table must be read before the panel loop below iterates it.
        skillList = GameSave.getInstance().getSkillTable();
        addDropbox(570);

        //상단 탭 버튼
        aTabBtn = new TextButton(GameUtils.localize("other.skill.A"), passRewardState);
        aTabBtn.setBounds(10, 580, 130, 46);
        // The A tab is checked before any listener is attached, so no click sound plays and no
        // page switch runs. This matches the visible A scroll and the initial slotSet "A".
        aTabBtn.setChecked(true);
        aTabNotice = createTabNotice(aTabBtn);
        addActor(aTabBtn);

        fTabBtn = new TextButton(GameUtils.localize("other.skill.F"), passRewardState);
        // Tabs are 130 wide with 3 between them, so A is at x 10, F at 143 and C at 276.
        fTabBtn.setBounds(aTabBtn.getX() + aTabBtn.getWidth() + 3, aTabBtn.getY(), 130, 46);
        fTabNotice = createTabNotice(fTabBtn);
        addActor(fTabBtn);

        cTabBtn = new TextButton(GameUtils.localize("other.skill.C"), passRewardState);
        cTabBtn.setBounds(fTabBtn.getX() + fTabBtn.getWidth() + 3, aTabBtn.getY(), 130, 46);
        cTabNotice = createTabNotice(cTabBtn);
        addActor(cTabBtn);

        addDivider(570);

        // A ChangeEvent fires for both the tab being unchecked and the one being checked, which is
        // why the unchecked case returns early.
        ChangeListener tabListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Only the tab that ends up checked changes the page. The group keeps exactly one
                // tab checked at a time.
                if (!((TextButton) actor).isChecked()) {
                    return;
                }
                SoundManager.getInstance().playEffect("uiClick1");
                aScroll.setVisible(aTabBtn.isChecked());
                fScroll.setVisible(fTabBtn.isChecked());
                cScroll.setVisible(cTabBtn.isChecked());

                // The F tab equips into the transform slots, the other two into the hero's.
                String set = fTabBtn.isChecked() ? "F" : "A";
                // Switching between A and C keeps set "A", so drag mode and the slot row survive.
                // Only a move to or from F redraws.
                if (!set.equals(slotSet)) {
                    // Any pending equip is dropped because it was aimed at the other set's slots.
                    setDragging(false, "");
                    slotSet = set;
                    // With refresh on and index 99, the owner panel redraws every slot of the
                    // newly shown set.
                    onEquipChanged("", false, 99);
                }
            }
        };

        ButtonGroup<TextButton> tabGroup = new ButtonGroup<>();
        tabGroup.setMaxCheckCount(1);
        // A minimum of one means tapping the already checked tab cannot uncheck it and leave no
        // page visible.
        tabGroup.setMinCheckCount(1);
        tabGroup.add(aTabBtn);
        tabGroup.add(fTabBtn);
        tabGroup.add(cTabBtn);
        aTabBtn.addListener(tabListener);
        fTabBtn.addListener(tabListener);
        cTabBtn.addListener(tabListener);

        detailFrame = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
        // The frame surrounds dropTarget, which sits at 10,355 and is 700 by 200.
        detailFrame.setBounds(5, 350, 710, 210);
        addActor(detailFrame);

        // Each "E" label is made once and later reattached, not recreated. Being touch-disabled,
        // it lets taps reach the skill button beneath it.
        for (int i = 0; i < slotEquipLbs.length; i++) {
            slotEquipLbs[i] = new Label("E", GameUtils.getPanelButtonStyle());
            slotEquipLbs[i].setColor(Color.GOLD);
            slotEquipLbs[i].setName("equipLb");
            slotEquipLbs[i].setTouchable(Touchable.disabled);
        }

        //장착 슬롯 - 5개씩 2줄
        dropTarget = new Table().top().left().padLeft(15);
        dropTarget.setBounds(10, 355, 700, 200);
        addActor(dropTarget);

        for (int i = 0; i < slotCount; i++) {
            slotTables[i] = new Table();
            // The slot index is stored as the name. The tap handler parses it back.
            slotTables[i].setName(Integer.toString(i));
            slotTables[i].setTouchable(Touchable.enabled);

            slotFrames[i] = "";
            // The 74-unit icon sits 8 in from each edge of the 90-unit slot.
            slotSkillImgs[i] = new Image();
            // The image name holds the key of the skill shown in the slot, and an empty name
            // means no skill. The tap handler reads it.
            slotSkillImgs[i].setName("");
            slotSkillImgs[i].setTouchable(Touchable.disabled);
            slotSkillImgs[i].setBounds(8, 8, 74, 74);
            slotTables[i].addActor(slotSkillImgs[i]);

            slotLevelLbs[i] = new Label("", GameUtils.getPanelButtonStyle());
            slotLevelLbs[i].setBounds(0, 2, 90, 20);
            // Alignment 1 is libGDX's center alignment, so the level text is centred across the
            // 90-wide slot.
            slotLevelLbs[i].setAlignment(1);
            slotLevelLbs[i].setFontScale(0.8f);
            slotLevelLbs[i].setTouchable(Touchable.disabled);
            slotTables[i].addActor(slotLevelLbs[i]);

            slotArrows[i] = new Image(GameUtils.getAtlas("icon").findRegion("arrow2"));
            slotArrows[i].setName("down");
            // Arrows rest at arrowBaseY inside the 90-tall slot and stay hidden until setDragging
            // shows them.
            slotArrows[i].setBounds(25, arrowBaseY, 40, 40);
            slotArrows[i].setAlign(1);
            slotArrows[i].setVisible(false);
            slotArrows[i].setTouchable(Touchable.disabled);
            slotTables[i].addActor(slotArrows[i]);

            slotTables[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    try {
                        // Every child of a slot is touch-disabled, so a hit reports the slot
                        // itself, whose name is its index.
                        Actor a = event.getTarget();

                        // Only a slot table carries a non-empty name that parses as an int, and
                        // its touch-disabled children never become the target.
                        if (a != null && a.getName().length() > 0) {
                            int temp = Integer.parseInt(a.getName());

                            // In drag mode the pending skill goes into the tapped slot in place
                            // of the skill shown there. A locked slot just leaves drag mode.
                            if (dragging && pendingSkillId.length() > 0) {
                                // Locked slots show no arrow, but a tap on them still arrives
                                // here, so the lock is checked again.
                                if (GameData.getInstance().isSkillSlotUnlocked(temp)) {
                                    String equip_ = pendingSkillId;
                                    // The skill now in the slot, or "" when the slot is empty. It
                                    // is passed to equipSkill and on to onEquipChanged as the
                                    // displaced skill.
                                    String equip2 = slotSkillImgs[temp].getName();

                                    // The returned int is passed on to onEquipChanged as the slot
                                    // index the owner panel redraws.
                                    int result = GameData.getInstance().equipSkill(slotSet, temp, equip_, equip2, false);
                                    // Drag mode ends before the redraw so the arrows are already
                                    // hidden when the row repaints.
                                    setDragging(false, "");

                                    onEquipChanged(equip2, true, result);

                                    SoundManager.getInstance().playEffect("ui_item_equip");
                                } else {
                                    setDragging(false, "");
                                }
                            } else {
                                //장착중인 스킬로 상세 조회
                                String key = slotSkillImgs[temp].getName();

                                // Empty and locked slots have an empty image name, so outside drag
                                // mode a tap on them does nothing.
                                if (key.length() > 0) {
                                    openSkillDetail(key);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A failure inside the tap is printed and the tap is dropped; drag mode is
                        // left as it was.
                        ex.printStackTrace();
                    }
                }
            });

            // Slot 4 ends the first row, giving slots 0 to 4 on top and 5 to 9 below. Each cell
            // takes 90 plus 10 padding on each side.
            if (i == 4) {
                dropTarget.add(slotTables[i]).width(90).height(90).padLeft(10).padRight(10).padBottom(10).row();
            } else {
                dropTarget.add(slotTables[i]).width(90).height(90).padLeft(10).padRight(10).padBottom(10);
            }
        }

        bgFrame = new Image(GameUtils.getAtlas("gui").findRegion("64"));
        // The frame starts left of the panel's edge at x -30 and is 775 wide.
        bgFrame.setBounds(-30, 10, 775, 335);
        addActor(bgFrame);

        barStyle = new ProgressBarStyle();
        barStyle.knobBefore = GameUtils.createColoredTexture(106, 16, Color.ORANGE);
        // Set up before any createSkillPanel call, since every ProgressGauge is built with this
        // style.
        barStyle.background = GameUtils.createColoredTexture(0, 16, Color.ORANGE);

        aPage = new Table().top().left();
        // All three scrolls share the same bounds and are stacked, so visibility alone decides
        // which list is seen.
        aScroll = createSkillScroll(aPage);
        fPage = new Table().top().left();
        fScroll = createSkillScroll(fPage);
        // Only the A scroll starts visible, matching the checked A tab.
        fScroll.setVisible(false);
        cPage = new Table().top().left();
        cScroll = createSkillScroll(cPage);
        cScroll.setVisible(false);

        //스킬 리스트 기준으로 조회
        int aCount = 0, fCount = 0, cCount = 0;
        // Each entry's name is the skill key. Entries without a skill row are skipped, so they get
        // no panel, no list entry and no mark.
        JsonValue.JsonIterator it = skillList.iterator();

        while (it.hasNext()) {
            JsonValue node = it.next();
            String key = node.name;

            String[] row = GameData.getInstance().getSkillData(key);
            if (row == null) {
                continue;
            }
            // Any group other than "F" or "C", including an empty one, lands on the A page.
            String group = GameUtils.orEmptyString(row[5]);

            Table skillPanel = createSkillPanel(key);
            skillPanels.put(key, skillPanel);

            // Each group keeps its own comma list and its own count, so every page ends a row
            // after five panels.
            if (group.equals("F")) {
                // Keys are appended with commas, so after "k1" and "k2" the list reads "k1,k2"
                // with no trailing comma.
                passiveSkillList = passiveSkillList.length() <= 0 ? key : passiveSkillList + "," + key;
                addSkillPanel(fPage, skillPanel, fCount++);
            } else if (group.equals("C")) {
                tabCSkillList = tabCSkillList.length() <= 0 ? key : tabCSkillList + "," + key;
                addSkillPanel(cPage, skillPanel, cCount++);
            } else {
                activeSkillList = activeSkillList.length() <= 0 ? key : activeSkillList + "," + key;
                addSkillPanel(aPage, skillPanel, aCount++);
            }
        }

        // The first slot draw skips refresh, so the owner panel is not asked to refresh during
        // construction.
        onEquipChanged("", false, 0);
        // This needs the tab notices made above and the full skillPanels map, so it runs last.
        refreshList();
    }

    /**
     * Adds a hidden exclamation icon to the tab at x = width - 20 (110 for a 130-wide tab), y 20.
     * refreshList toggles it.
     */
    public Image createTabNotice(TextButton tabBtn) {
        Image notice = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        notice.setVisible(false);
        notice.setPosition(tabBtn.getWidth() - 20, 20);
        tabBtn.addActor(notice);
        return notice;
    }

    /**
     * The scroll is added to this panel right away with fixed bounds of 680 by 320. Its page is
     * what gets filled later.
     */
    public ScrollPane createSkillScroll(Table page) {
        ScrollPane scroll = new ScrollPane(page, new ScrollPane.ScrollPaneStyle());
        scroll.setFadeScrollBars(false);
        scroll.setBounds(20, 20, 680, 320);
        addActor(scroll);
        return scroll;
    }

    /**
     * Five panels per row. With the count starting at 0, the panel with count % 5 == 4 ends its
     * row.
     */
    public void addSkillPanel(Table page, Table skillPanel, int count) {
        // With count 4 the fifth panel ends the first row, and with count 9 the tenth ends the
        // second.
        if (count % 5 == 4) {
            page.add(skillPanel).width(110).height(140).padLeft(15).padRight(10).padBottom(10).row();
        } else {
            page.add(skillPanel).width(110).height(140).padLeft(15).padRight(10).padBottom(10);
        }
    }

    /**
     * The list page a group's panels are in: "F", "C", or the A page for anything else.
     */
    public Table getSkillPage(String group) {
        // This matches getSlotSet: the F page goes with set "F", while both the C page and the A
        // page use set "A".
        if (group.equals("F")) {
            return fPage;
        } else if (group.equals("C")) {
            return cPage;
        }
        return aPage;
    }

    /**
     * The slot set a skill of this group equips into.
     */
    public String getSlotSet(String group) {
        return group.equals("F") ? "F" : "A";
    }

    /**
     * Builds a 110 by 140 table holding a 110-square button at y 30 with the icon, plus-level,
     * level and notice children, and an exp bar along the bottom. Every child name ends with the
     * key so later finders can locate it. The caller must have checked that the row exists.
     */
    public Table createSkillPanel(String name) {
        String[] row = GameData.getInstance().getSkillData(name);

        int currentLevel = GameUtils.parseIntSafe(row[0]);
        int grade = GameUtils.parseIntSafe(row[3]);
        int exp = GameUtils.parseIntSafe(row[2]);
        int plusLevel = GameUtils.parseIntSafe(row[11]);

        // The exp needed at this grade and level. It is only used for learned skills.
        int max = GameData.getInstance().getRequiredExp(grade, currentLevel);

        Table skillInfoTbl = new Table();
        skillInfoTbl.setName("skillInfoTbl_" + name);
        skillInfoTbl.setBounds(0, 0, 110, 140);

        String gray = "";

        //습득 전에는 회색 처리
        if (currentLevel <= 0) {
            // The "N" suffix picks the gray variant of the icon until updateSkillSlot swaps it.
            gray = "N";
        }

        // The button face is the grade frame "skill" + grade, the same frame onEquipChanged puts
        // behind an equipped slot.
        ImageButton imgBtn = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("skill" + grade)));
        imgBtn.setName("skillBtn_" + name);
        imgBtn.setBounds(0, 30, 110, 110);

        Image skillImg = new Image(GameUtils.getAtlas("icon").findRegion(name + gray));
        skillImg.setName("skillImg_" + name);
        skillImg.setBounds(10, 10, 90, 90);
        skillImg.setTouchable(Touchable.disabled);
        // Records the region actually shown, so setSkillImage can tell whether a swap is needed.
        shownIcons.put(name, name + gray);

        imgBtn.addActor(skillImg);

        Label levelLimitLbl = new Label("", GameUtils.getPanelButtonStyle());
        levelLimitLbl.setName("skillLevelLimitLb_" + name);
        levelLimitLbl.setBounds(10, 80, 20, 20);
        levelLimitLbl.setFontScale(0.93f);
        levelLimitLbl.setColor(Color.CHARTREUSE);
        levelLimitLbl.setTouchable(Touchable.disabled);

        imgBtn.addActor(levelLimitLbl);

        // A plus level of 0 leaves the label blank.
        if (plusLevel > 0) {
            levelLimitLbl.setText("+" + plusLevel);
        }

        Label skillLvlLbl = new Label("", GameUtils.getSecondaryButtonStyle());
        skillLvlLbl.setName("skillLevelLb_" + name);
        skillLvlLbl.setBounds(5, 7, 100, 20);
        skillLvlLbl.setAlignment(1);
        skillLvlLbl.setFontScale(0.9f);
        skillLvlLbl.setTouchable(Touchable.disabled);

        imgBtn.addActor(skillLvlLbl);

        // Unlearned skills show no level text.
        if (currentLevel > 0) {
            skillLvlLbl.setText("Lv " + currentLevel);
        }

        Image notice = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
        notice.setName("skillNotice_" + name);
        // The small notice sits 25 in from the button's top-right corner, at 85,85 on the 110-unit
        // button.
        notice.setPosition(imgBtn.getWidth() - 25, imgBtn.getHeight() - 25);
        notice.setVisible(false);
        notice.setTouchable(Touchable.disabled);
        imgBtn.addActor(notice);

        skillInfoTbl.addActor(imgBtn);

        // Unlearned skills count the exp toward learning, which needs one point. Learned skills
        // measure it against the exp the grade and level need.
        ProgressGauge expBar = new ProgressGauge(0, currentLevel > 0 ? max : 1, 1, false, 100, 22, barStyle);
        expBar.setName("skillExpBarActor_" + name);
        expBar.setBounds(5, 4, 100, 22);
        // The bar starts at the row's stored exp.
        expBar.setCurrentValue(exp);

        skillInfoTbl.addActor(expBar);

        imgBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try {
                    ImageButton btn = (ImageButton) actor;

                    // The key is recovered by stripping the name prefix set above, so the listener
                    // needs no captured variable.
                    String name = btn.getName().replace("skillBtn_", "");

                    if (name.length() > 0) {
                        openSkillDetail(name);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return skillInfoTbl;
    }

    /**
     * Does nothing when the skill has no row, or when this panel is not on a stage. In the second
     * case the dialog may still be created and registered.
     */
    public void openSkillDetail(String name) {
        String[] row = GameData.getInstance().getSkillData(name);
        if (row == null) {
            return;
        }
        if (skillDetailDialog == null) {
            WindowStyle popupCfg = new WindowStyle();
            popupCfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            popupCfg.background = GameUtils.getDimBackground();

            skillDetailDialog = new SkillDetailDialog("", popupCfg, this);
            // The dialog is registered in GameUtils.dialogs under "skillInfoDialog" once, when
            // first made.
            GameUtils.dialogs.put("skillInfoDialog", skillDetailDialog);
        }
        if (getStage() != null) {
            skillDetailDialog.clearLearned();
            // showSkill opens the popup itself.
            skillDetailDialog.showSkill(name, getSlotSet(GameUtils.orEmptyString(row[5])));
            skillDetailDialog.show(getStage(), null);
            // The bounds are set after show. The dialog is 700 by 700, centred on the design size.
            skillDetailDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 350, 700, 700);
        }
    }

    /**
     * Redraws the ten slots of the shown slot set from GameData.getSlotKeys and moves the "E"
     * marks to the equipped skills. otherId is the skill the change displaced, if any; it loses
     * its mark with the rest. With refresh on, the owner panel redraws slot slotIndex (99 for all
     * of them) of the same set.
     */
    public void onEquipChanged(String otherId, boolean refresh, int slotIndex) {
        // The keys of whichever set the current tab shows. Switching tabs changes slotSet before
        // this is called again.
        String[] keys = GameData.getInstance().getSlotKeys(slotSet);

        for (int i = 0; i < slotCount; i++) {
            // A missing entry counts as an empty slot.
            String key = i < keys.length ? keys[i] : "";

            // An unlocked slot loses any lock icon it had, since slots can unlock between redraws.
            if (GameData.getInstance().isSkillSlotUnlocked(i)) {
                Image lockImg = (Image) slotTables[i].findActor("lockImg");
                if (lockImg != null) {
                    lockImg.remove();
                }

                if (key.length() > 0) {
                    String[] row = GameData.getInstance().getSkillData(key);

                    // Uses the same "skill" + grade frame as the skill's panel button, read from
                    // row column 3.
                    String frameKey = "skill" + GameUtils.orEmptyString(row[3]);

                    // The drawable is rebuilt only when the frame changes. slotFrames is updated
                    // either way.
                    if (!slotFrames[i].equals(frameKey)) {
                        slotTables[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(frameKey)));
                    }
                    slotFrames[i] = frameKey;

                    // The name still holds the previous key here, so the icon drawable is reloaded
                    // only when the slot's skill changed.
                    if (!slotSkillImgs[i].getName().equals(key)) {
                        slotSkillImgs[i].setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(key)));
                    }
                    slotSkillImgs[i].setName(key);
                    slotLevelLbs[i].setText("Lv " + GameUtils.parseIntSafe(row[0]));
                } else {
                    // Open empty slots use the gui region "101Plus" and locked ones use "101";
                    // both are cached in slotFrames the same way.
                    if (!slotFrames[i].equals("101Plus")) {
                        slotTables[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("101Plus")));
                    }
                    slotFrames[i] = "101Plus";
                    slotSkillImgs[i].setDrawable(null);
                    slotSkillImgs[i].setName("");
                    slotLevelLbs[i].setText("");
                }
            } else {
                if (!slotFrames[i].equals("101")) {
                    slotTables[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("101")));
                }
                slotFrames[i] = "101";
                slotSkillImgs[i].setDrawable(null);
                slotSkillImgs[i].setName("");
                slotLevelLbs[i].setText("");

                // The lock icon is added once and found again by its name, both here and when the
                // slot unlocks.
                Image lockImg = (Image) slotTables[i].findActor("lockImg");

                if (lockImg == null) {
                    Image lockImage = new Image(GameUtils.getAtlas("icon").findRegion("login_icon_password_n"));
                    lockImage.setName("lockImg");
                    lockImage.setBounds(25, 20, 40, 45);
                    lockImage.setTouchable(Touchable.disabled);
                    slotTables[i].addActor(lockImage);
                }
            }
        }

        //장착중인 스킬 버튼에 E 표시
        for (int i = 0; i < slotEquipLbs.length; i++) {
            Label equipLb = slotEquipLbs[i];

            String key = slotSkillImgs[i].getName();

            if (key.length() > 0) {
                Table skillPanel = skillPanels.get(key);
                // A slot may hold a skill without a panel (no row at construction); its label is
                // then detached.
                ImageButton btn = skillPanel != null ? (ImageButton) skillPanel.findActor("skillBtn_" + key) : null;

                if (btn != null) {
                    // Places the mark near the top-right of the 110-unit button.
                    equipLb.setPosition(88, 80);
                    // Each "E" label has a single parent, so adding it to a skill's button moves
                    // it off any previous button.
                    btn.addActor(equipLb);
                } else {
                    equipLb.remove();
                }
            } else {
                // An empty slot detaches its label, so no skill keeps the mark.
                equipLb.remove();
            }
        }

        // Passing refresh as false, as the constructor and refresh paths do, keeps the owner panel
        // untouched.
        if (refresh && owner != null) {
            owner.setSlotItem(slotSet, slotIndex);
        }
    }

    //장착할 슬롯 선택 모드 - 열린 슬롯에 화살표 표시
    public void setDragging(boolean value, String skillId) {
        // Entering drag mode closes the skill detail dialog so the slots can be tapped. Arrows
        // appear only over open slots and restart at arrowBaseY moving down. Leaving the mode
        // hides every arrow.
        if (value) {
            // The dialog is hidden only if it is currently on a stage.
            if (skillDetailDialog != null && skillDetailDialog.getStage() != null) {
                skillDetailDialog.hide(null);
            }

            // The slot tap handler equips this id; an empty id makes a tap behave as a detail
            // lookup.
            pendingSkillId = skillId;
            dragging = true;

            for (int i = 0; i < slotCount; i++) {
                // Locked slots keep their arrow hidden.
                if (GameData.getInstance().isSkillSlotUnlocked(i)) {
                    slotArrows[i].setVisible(true);
                    // Resetting the height and direction puts all arrows in step, so they bob
                    // together.
                    slotArrows[i].setY(arrowBaseY);
                    slotArrows[i].setName("down");
                }
            }
        } else {
            dragging = false;
            pendingSkillId = "";

            // Every arrow is hidden, including those of slots locked since drag mode began.
            for (int i = 0; i < slotCount; i++) {
                slotArrows[i].setVisible(false);
            }
        }
    }

    /**
     * Redraws one skill panel from its row: icon variant, level, plus level and exp bar.
     */
    public void refreshSkillPanel(String key) {
        // Does nothing for a key with no panel or no row.
        Table skillPanel = skillPanels.get(key);
        String[] row = GameData.getInstance().getSkillData(key);
        if (skillPanel == null || row == null) {
            return;
        }
        int level = GameUtils.parseIntSafe(row[0]);
        int grade = GameUtils.parseIntSafe(row[3]);
        int exp = GameUtils.parseIntSafe(row[2]);
        int plusLevel = GameUtils.parseIntSafe(row[11]);
        String group = GameUtils.orEmptyString(row[5]);

        // Learned skills use the plain icon, a level and a bar against the level requirement.
        // Unlearned ones use the gray "N" icon and a bar against 1.
        if (level > 0) {
            setSkillImage(skillPanel, key, "");
            updateSkillLevel(key, group, level);
            updateSkillExp(key, group, exp, GameData.getInstance().getRequiredExp(grade, level));
        } else {
            setSkillImage(skillPanel, key, "N");
            updateSkillExp(key, group, exp, 1);
        }
        // A plus level of 0 clears the label rather than showing "+0".
        Label limitLb = (Label) skillPanel.findActor("skillLevelLimitLb_" + key);
        if (limitLb != null) {
            limitLb.setText(plusLevel > 0 ? "+" + plusLevel : "");
        }
    }

    /**
     * With key "k" and suffix "N" the region is "kN", and with suffix "" it is "k".
     */
    public void setSkillImage(Table skillPanel, String key, String suffix) {
        Image skillImg = (Image) skillPanel.findActor("skillImg_" + key);
        // shownIcons keeps the region each image shows, so the drawable is rebuilt only on a
        // change.
        String region = key + suffix;
        if (skillImg != null && !region.equals(shownIcons.get(key))) {
            skillImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(region)));
            shownIcons.put(key, region);
        }
    }

    /**
     * The panels are redrawn only when GameData marked the skills changed or the caller forces
     * it. The flag is cleared before redrawing, so one change causes one redraw.
     */
    public void refreshSkills(boolean force) {
        if (GameData.getInstance().skillsDirty || force) {
            GameData.getInstance().skillsDirty = false;

            // Only skills with a panel are redrawn, so the rows of unlisted skills are ignored.
            for (String key : skillPanels.keySet()) {
                refreshSkillPanel(key);
            }
            // The slot row and marks are redone after the panels so the slot level labels match
            // the rows.
            onEquipChanged("", false, 0);
            refreshList();
        }
    }

    /**
     * Runs when the skill detail dialog closes after its upgrade popup spent skill stones: the
     * currency labels and the marks follow the new balance.
     */
    public void savePending() {
        // The balance is refreshed before refreshList reads the stone count for its marks.
        GameData.getInstance().refreshResources();
        refreshList();
    }

    /**
     * Recomputes the marks: a skill panel is marked when it can be learned (one exp point and
     * the weapon requirement met) or enhanced (exp at the requirement, below the level limit,
     * stones for the cost). The tabs and the menu icon follow their groups.
     */
    public void refreshList() {
        boolean aNotice = false, fNotice = false, cNotice = false;
        // Read once for the whole pass, so every panel's enhance check uses the same balance.
        long skillStone = Long.parseLong(GameSave.getInstance().getSkillStone(false));

        for (String key : skillPanels.keySet()) {
            Table skillPanel = skillPanels.get(key);
            String[] row = GameData.getInstance().getSkillData(key);
            if (row == null) continue;

            int level = GameUtils.parseIntSafe(row[0]);
            int levelLimit = GameUtils.parseIntSafe(row[1]);
            int exp = GameUtils.parseIntSafe(row[2]);
            int grade = GameUtils.parseIntSafe(row[3]);
            String group = GameUtils.orEmptyString(row[5]);

            boolean b = false;
            // An unlearned skill needs at least one exp to be learnable, and the weapon rule below
            // can still veto it.
            if (level <= 0) {
                if (exp >= 1) {
                    b = true;
                    // The requirement has the form "<weapon key>:<amount>", as the learn button
                    // checks it.
                    String requirement = GameUtils.orEmptyString(row[12]);
                    if (requirement.length() > 0) {
                        // For a requirement "w:5", wreqs[0] is "w" and wreqs[1] is "5". The mark
                        // then needs weapon w's value at index 1 to be at least 5, and a weapon
                        // missing from the map counts as 0.
                        String[] wreqs = requirement.split(":");
                        String[] weapon = (String[]) GameData.getInstance().getWeaponMap().get(wreqs[0]);
                        int weaponExp = weapon != null ? Integer.parseInt(GameUtils.orEmptyString(weapon[1])) : 0;
                        b = weaponExp >= Integer.parseInt(wreqs[1]);
                    }
                }
            } else if (level < levelLimit) {
                // Both conditions must hold. Exp alone, without the stones for
                // calcTieredCost(grade, level), gives no mark.
                b = exp >= GameData.getInstance().getRequiredExp(grade, level) && skillStone >= GameUtils.calcTieredCost(grade, level);
            }

            Image notice = (Image) skillPanel.findActor("skillNotice_" + key);
            if (notice != null) {
                notice.setVisible(b);
            }
            // One marked skill is enough to mark its group's tab, grouped the same way as the
            // pages.
            if (b) {
                if (group.equals("F")) {
                    fNotice = true;
                } else if (group.equals("C")) {
                    cNotice = true;
                } else {
                    aNotice = true;
                }
            }
        }

        // Tabs are set from scratch every pass, so a tab whose last mark cleared goes dark.
        aTabNotice.setVisible(aNotice);
        fTabNotice.setVisible(fNotice);
        cTabNotice.setVisible(cNotice);

        if (menuNoticeIcon != null) {
            menuNoticeIcon.setVisible(aNotice || fNotice || cNotice);
        }
    }

    /**
     * Runs when skills gained exp outside the page (MainScreen "skillMenuSkillExp"): every
     * panel's level and bar are redrawn, and with updateMarks on the marks too.
     */
    public void refreshExp(boolean updateMarks) {
        // Each panel is redrawn from its current row, including the icon variant and the
        // plus-level label.
        for (String key : skillPanels.keySet()) {
            refreshSkillPanel(key);
        }
        if (updateMarks) {
            refreshList();
        }
    }

    /**
     * A skill was learned: its icon turns from the gray variant, it shows Lv 1, and the bar
     * holds the exp left against the level 1 requirement.
     */
    public void updateSkillSlot(String id, String group, int exp, int maxExp) {
        // Does nothing for a skill without a panel.
        Table skillPanel = skillPanels.get(id);
        if (skillPanel == null) {
            return;
        }
        setSkillImage(skillPanel, id, "");
        // The level is fixed at 1 here and is not read from the row.
        updateSkillLevel(id, group, 1);
        updateSkillExp(id, group, exp, maxExp);
        refreshList();
    }

    /**
     * Only the value moves. The bar's range stays as it was last set.
     */
    public void updateSkillExpBar(String id, String group, int exp) {
        // The bar is searched for only on the group's page, so a wrong group finds nothing and the
        // call is a no-op.
        ProgressGauge expBar = (ProgressGauge) getSkillPage(group).findActor("skillExpBarActor_" + id);

        if (expBar != null) {
            expBar.setCurrentValue(exp);
        }
    }

    public void updateSkillExp(String id, String group, int exp, int maxExp) {
        ProgressGauge expBar = (ProgressGauge) getSkillPage(group).findActor("skillExpBarActor_" + id);

        if (expBar != null) {
            // The range is set before the value so the value is shown against the new requirement.
            expBar.setRange(0, maxExp);
            expBar.setCurrentValue(exp);
        }
    }

    public void updateSkillLevel(String id, String group, int level) {
        // As with the bar, the label is found only on the given group's page.
        Label levelLb = (Label) getSkillPage(group).findActor("skillLevelLb_" + id);

        if (levelLb != null) {
            levelLb.setText(level > 0 ? "Lv " + level : "");
        }

        // An equipped skill also shows its level in its slot.
        for (int i = 0; i < slotCount; i++) {
            if (slotSkillImgs[i].getName().equals(id)) {
                slotLevelLbs[i].setText("Lv " + level);
            }
        }
    }

    /**
     * The plus level changes the skill's cooldown, so an equipped skill has its battle slot
     * recalculated by the owner panel.
     */
    public void updateSkillLevelLimit(String id, String group, int level, boolean equipped) {
        // The plus label is found on the group's page and always written as "+" followed by the
        // level.
        Label limitLb = (Label) getSkillPage(group).findActor("skillLevelLimitLb_" + id);

        if (limitLb != null) {
            limitLb.setText("+" + level);
        }

        if (equipped && owner != null) {
            owner.refreshSelected(id);
        }
    }

    /**
     * Places a finger hint for the skill tutorial step "QM12k" while its progress is 0: on the
     * first A skill that can be learned, or else on the first learned one that is not equipped.
     */
    public void showHint() {
        // The hint appears only at the tutorial step "QM12k" before any progress is made on it.
        if (!GameData.getInstance().getGuideQuestId().equals("QM12k") || GameData.getInstance().getTutorialProgress() > 0) {
            return;
        }
        if (!aTabBtn.isChecked()) {
            // Checking the tab fires the tab listener, which shows the A page and switches the
            // slot row to set "A" if needed.
            aTabBtn.setChecked(true);
        }
        if (aScroll.getScrollY() > 0) {
            // libGDX scroll coordinates run from the bottom, so scrolling to y = page height
            // brings the first row into view.
            aScroll.scrollTo(0, aPage.getHeight(), aScroll.getWidth(), aScroll.getHeight());
        }

        String[] keys = activeSkillList.split(",");
        // Equipped status is judged against set "A" only, which is the set the A skills use.
        String[] equipped = GameData.getInstance().getSlotKeys("A");
        String target = "";
        // The loop stops at the first key that qualifies, so list order decides the target.
        for (int i = 0; i < keys.length && target.length() <= 0; i++) {
            String[] row = GameData.getInstance().getSkillData(keys[i]);
            if (row == null) continue;
            int level = GameUtils.parseIntSafe(row[0]);
            if (level <= 0) {
                // An unlearned skill is picked only when it has the one exp needed to learn it.
                if (GameUtils.parseIntSafe(row[2]) >= 1) {
                    target = keys[i];
                }
            } else {
                boolean isEquipped = false;
                for (int k = 0; k < equipped.length; k++) {
                    if (equipped[k].equals(keys[i])) {
                        isEquipped = true;
                        break;
                    }
                }
                // A learned skill is picked only if no A slot holds it.
                if (!isEquipped) {
                    target = keys[i];
                }
            }
        }

        Table skillTbl = target.length() > 0 ? skillPanels.get(target) : null;
        if (skillTbl != null) {
            FingerHintPointer pointer = GameData.getInstance().getFingerHint();
            // The pointer is placed relative to the panel's centre: 110/2 - 35 = 20 and 140/2 - 40
            // = 30.
            pointer.showAt(skillTbl.getWidth() / 2 - 35, skillTbl.getHeight() / 2 - 40);
            pointer.dragging = true;
            // Added to the panel itself, so the pointer scrolls with the list.
            skillTbl.addActor(pointer);
        }
    }

    /**
     * Runs each time the tab is opened, and again when the skill tutorial step points at the open
     * tab: drag mode ends, changed skills are redrawn, the slots and marks follow, then the hint.
     */
    @Override
    public void refresh() {
        // Drag mode is cleared first so a pending equip from an earlier visit cannot land on a
        // slot.
        super.refresh();
        setDragging(false, "");
        // Panels are redrawn only if GameData marked the skills changed; the slot and mark passes
        // below run either way.
        refreshSkills(false);
        onEquipChanged("", false, 0);
        refreshList();
        showHint();
    }

    @Override
    public void act(float delta) {
        // Inherited actions run before the arrow motion.
        super.act(delta);

        //선택 모드에서 화살표 위아래 이동
        if (dragging) {
            // Visible arrows bob between arrowBaseY - 3 and arrowBaseY + 3 at 0.3 per frame, using
            // the actor name as the direction.
            for (int i = 0; i < slotArrows.length; i++) {
                Image arrow = slotArrows[i];

                // Arrows over locked slots stay hidden and are not moved.
                if (arrow.isVisible()) {
                    if (arrow.getName().equals("down")) {
                        // At 0.3 per frame the six-unit span takes 20 frames in each direction.
                        arrow.setY(arrow.getY() - 0.3f);

                        if (arrow.getY() <= arrowBaseY - 3) {
                            arrow.setName("up");
                        }
                    } else {
                        arrow.setY(arrow.getY() + 0.3f);

                        if (arrow.getY() >= arrowBaseY + 3) {
                            arrow.setName("down");
                        }
                    }
                }
            }
        }
    }
}
