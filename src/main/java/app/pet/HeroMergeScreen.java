/*
 * Builds a popup where the player drops hero items of one grade into four-cell rows and merges
 * each full row into one new item. openPopup loads unlocked items, sorted by grade, into a
 * scrolling list of info slots. Tapping one calls placeHero, which puts it into a grid row whose
 * items share its grade, and updateCount then marks each complete row and refreshes the counter.
 * Info slots and grid cells point at each other through itemId and through the row and column kept
 * in tapCount and holdTicks, so both sides are changed together. The merge button rolls a
 * per-grade upgrade chance for each full row, deletes the four inputs, grants the results and
 * reopens the popup to reset all state.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.ItemSlot;
import app.grow.HeroScreen;
import app.sound.GameData;
import app.sound.GameSave;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

/**
 * All widgets are built once in the constructor; openPopup, which first calls the BasePopup
 * version, resets their contents for each use.
 */
public class HeroMergeScreen extends BasePopup {
    Table panel;
    Table gridPanel;
    ScrollPane gridScroll;
    Table infoPanel;
    ScrollPane infoScroll;
    /**
     * Merge grid of eight rows by four columns; a row counts as complete only when all four cells
     * hold items of the grade found in column 0.
     */
    ItemSlot[][] slots;
    Label countLabel;
    /**
     * One preview cell per grid row, filled by updateCount when that row is complete and cleared
     * otherwise.
     */
    ItemSlot[] mergeInfos;
    /**
     * Work list for the grouped auto-fill pass, rebuilt on each such pass and cleared by
     * openPopup.
     */
    ArrayList<ItemSlot> selected;
    /**
     * Chooses the next auto-fill pass: openPopup sets it true so the first press groups items by
     * fours, and a tap on an info slot or the grouped pass itself sets it false so later presses
     * add every eligible item.
     */
    boolean autoFilling;
    /**
     * Read once at construction, so the info list holds at most this many items even if more are
     * saved later.
     */
    int slotCount;
    ItemSlot[] infoSlots;
    /**
     * Indexed by grade minus one, so only grades 1 to 5 have a box.
     */
    CheckBox[] gradeBoxes;
    List<Map.Entry<String, String[]>> heroEntries;
    /**
     * Result grade per grid row after a merge, as text; an empty string marks a row that did not
     * merge.
     */
    String[] mergedGrades;
    /**
     * Upgrade chance in percent indexed by grade; index 0 is unused.
     */
    int[] chancePercents;
    /**
     * Refreshed after a merge so its own item list drops the consumed items.
     */
    HeroScreen parentScreen;

    public HeroMergeScreen(String name, Window.WindowStyle cfg, HeroScreen parent){
        super(name,cfg);
        chancePercents = new int[] {0,35,50,65,80,100,100};
        mergedGrades = new String[] {"","","","","","","",""};
        // The grid row count follows the length of mergedGrades, so rows, previews and results
        // stay the same size.
        slots = new ItemSlot[mergedGrades.length][4];
        mergeInfos = new ItemSlot[mergedGrades.length];
        selected = new ArrayList<>();
        autoFilling = false;
        slotCount = GameData.getInstance().getHeroItemCapacity();
        infoSlots = new ItemSlot[slotCount];
        gradeBoxes = new CheckBox[5];
        heroEntries = new ArrayList<>();
        parentScreen = parent;

        panel = new Table();
        panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        panel.setBounds(20, 200, 660, 940);
        getContentTable().addActor(panel);

        Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        titleBg.setBounds(panel.getWidth()/2-150, panel.getHeight()-50, 300, 60);
        panel.addActor(titleBg);
        Label title = new Label(GameUtils.localize("other.merge.heroItem"), GameUtils.getPrimaryButtonStyle());
        title.setBounds(panel.getWidth()/2-95, titleBg.getY(), 200, titleBg.getHeight());
        title.setAlignment(1);
        panel.addActor(title);
        Image helpIcon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
        helpIcon.setBounds(35, panel.getHeight()-100, 30, 30);
        panel.addActor(helpIcon);
        Label helpText = new Label("", GameUtils.getSecondaryButtonStyle());
        helpText.setBounds(helpIcon.getX()+36, helpIcon.getY(), 150, 30);
        helpText.setFontScale(0.85f);
        helpText.setAlignment(8);
        String helpMsg = "[LIGHT_GRAY]"+GameUtils.localize("other.merge.help")+" ( "+GameUtils.localize("other.chance")+" : ";
        // Only indexes 1 to 5 are listed, giving 35% for grade 1 up to 100% for grade 5, each
        // figure prefixed with the colour tag for i+1.
        for(int i=0;i<chancePercents.length;i++){
            if(i>0 && i<6){
                helpMsg+=GameUtils.getColorTag(i+1)+chancePercents[i]+"% ";
            }
        }
        helpMsg += "[LIGHT_GRAY])";
        helpText.setText(helpMsg);
        panel.addActor(helpText);

        countLabel = new Label("", GameUtils.getPanelButtonStyle());
        countLabel.setBounds(panel.getWidth()-135, helpText.getY(), 100, 20);
        countLabel.setAlignment(1);
        countLabel.setFontScale(0.85f);
        panel.addActor(countLabel);

        // 그리드 패널
        gridPanel = new Table();
        gridScroll = new ScrollPane(gridPanel, new ScrollPane.ScrollPaneStyle());
        gridScroll.setFadeScrollBars(false);
        gridScroll.setBounds(0, 400, panel.getWidth(), 435);
        panel.addActor(gridScroll);
        // Advances once per finished grid row, so it equals the row index of the preview it
        // creates.
        int MERGE_INFO_USED = 0;
        float paddingY = 10;
        // Builds the 32 cells row by row; for example i=9 gives row 2, column 1.
        for(int i=0;i<4*slots.length;i++){
            int row = i/4;
            int col = i%4;
            slots[row][col] = new ItemSlot("merge", 100, 60);
            slots[row][col].layoutSlot(row, i);
            // Tapping a filled grid cell takes the item back out: the info slot with the same
            // itemId is unchecked first, then the cell is cleared and the row counts recomputed.
            // Taps on empty cells do nothing.
            slots[row][col].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Actor actor = event.getTarget();
                    if(actor!=null){
                        try {
                            ItemSlot slot = (ItemSlot) actor;
                            if(slot.iconKey.length()>0){
                                // 인포뷰에서 상태 복구
                                for(int i=0;i<infoSlots.length;i++){
                                    ItemSlot s = infoSlots[i];
                                    if(s.itemId.equals(slot.itemId)){
                                        s.setChecked(false);
                                        break;
                                    }
                                }
                                slot.clearState();
                                updateCount();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            if(row>=8){
                paddingY = 0;
            }
            // The last column gets no right padding so the arrow and preview sit at fixed gaps
            // after it.
            gridPanel.add(slots[row][col]).width(100).height(100).padRight((i+1)%4==0?0:5).padBottom(paddingY);
            // After each fourth cell (i = 3, 7, 11 ...) the line is closed with an arrow and that
            // row's preview slot.
            if(i>0 && (i+1)%4==0){
                Image arrow = new Image(GameUtils.getAtlas("icon").findRegion("arrow"));
                gridPanel.add(arrow).width(25).height(25).padLeft(25).padRight(25).padBottom(paddingY);
                mergeInfos[MERGE_INFO_USED] = new ItemSlot("mergeInfo", 100, 60);
                mergeInfos[MERGE_INFO_USED].layoutSlot(row, col);
                gridPanel.add(mergeInfos[MERGE_INFO_USED++]).width(100).height(100).padBottom(paddingY).row();
            }
        }
        Image bottomBg = new Image(GameUtils.getAtlas("gui").findRegion("common_bg2"));
        bottomBg.setBounds(35, 35, panel.getWidth()-70, 360);
        panel.addActor(bottomBg);
        // 인포뷰
        infoPanel = new Table().top();
        infoScroll = new ScrollPane(infoPanel, new ScrollPane.ScrollPaneStyle());
        infoScroll.setFadeScrollBars(false);
        infoScroll.setBounds(0, 45, panel.getWidth(), 330);
        panel.addActor(infoScroll);
        for(int i=0;i<slotCount;i++){
            infoSlots[i] = new ItemSlot("info", 90, 60);
            infoSlots[i].layoutSlot(0, i);
            // Six slots per line: indexes 5, 11, 17 ... end a line with row().
            if(i>0 && (i+1)%6==0){
                infoPanel.add(infoSlots[i]).width(90).height(90).padBottom(10).row();
            }else{
                infoPanel.add(infoSlots[i]).width(90).height(90).padRight(6).padBottom(10);
            }
            infoSlots[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Actor actor = event.getTarget();
                    if(actor!=null){
                        ItemSlot slot = (ItemSlot) actor;
                        // Locked items only show an error and are never placed.
                        if(slot.lockState.equals("Y")){
                            DamageDialog dialog = GameUtils.getMessageDialog();
                            dialog.showTitle(GameUtils.localize("error.lock"));
                            getStage().addActor(dialog);
                        }else{
                            autoFilling = false; // 자동채우기 중지
                            if(!slot.checked){
                                placeHero(slot);
                            }else{
                                // 이미 배치된 항목을 누르면 그리드에서 빼고 리스트 상태 복구
                                ItemSlot nowSlot = slots[slot.tapCount][slot.holdTicks];
                                if(nowSlot!=null){
                                    if(nowSlot.itemId.equals(slot.itemId)){
                                        slot.setChecked(false);
                                        nowSlot.clearState();
                                    }
                                }
                                updateCount();
                            }
                        }
                    }
                }
            });
        }
        TextButton autoBtn = new TextButton(GameUtils.localize("other.autoAdd"), GameUtils.getGreenDarkButton());
        // The buttons sit below the panel's bottom edge (y of -60 in panel space), which is why
        // the outside-tap check allows 150 extra units under the panel.
        autoBtn.setBounds(panel.getWidth()/2-70, panel.getY()-260, 140, 65);
        TextButton resetBtn = new TextButton(GameUtils.localize("other.reset"), GameUtils.getGreenDarkButton());
        resetBtn.setBounds(autoBtn.getX()-(autoBtn.getWidth()+5), autoBtn.getY(), autoBtn.getWidth(), autoBtn.getHeight());
        TextButton mergeBtn = new TextButton(GameUtils.localize("other.merge"), GameUtils.getDarkBlueButton());
        mergeBtn.setBounds(autoBtn.getX()+autoBtn.getWidth()+5, autoBtn.getY(), autoBtn.getWidth(), autoBtn.getHeight());
        panel.addActor(autoBtn);
        panel.addActor(resetBtn);
        panel.addActor(mergeBtn);
        resetBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor elem) {
                // Reset just reopens the popup, which clears the grid and reloads the list.
                openPopup();
            }
        });
        autoBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor elem) {
                if(autoFilling==false){
                    // 체크된 등급의 배치되지 않은 영웅을 순서대로 추가
                    for(int i=0;i<infoSlots.length; i++){
                        ItemSlot slot = infoSlots[i];
                        // The simple pass stops at the first empty info slot, since openPopup
                        // fills slots from index 0 with no gaps.
                        if(slot.itemId.length()<=0){ break; }
                        // The grade is checked to be at most 5 before it is used to index the five
                        // grade boxes.
                        if(!slot.checked && slot.weaponId<=5){
                            if(gradeBoxes[slot.weaponId-1].isChecked()){
                                placeHero(slot);
                            }
                        }
                    }
                }else{
                    // 같은 등급이 4개 단위로 모이도록 골라서 배치
                    autoFilling = false;
                    selected.clear();
                    // 99 marks that no grade has been seen yet.
                    int curGrade = 99;
                    int consecutiveCount = 0;
                    // The list is sorted by grade, so the eligible items of a grade come in one
                    // run. Example: six eligible grade 1 items then three grade 2 items: at the
                    // first grade 2, 6%4=2 so the last two grade 1 entries are dropped, leaving
                    // four; at the empty slot the grade 2 run has 3%4=3, so all three go, and four
                    // items are placed.
                    for(int i=0;i<infoSlots.length; i++){
                        ItemSlot slot = infoSlots[i];
                        // 1) 빈 슬롯이면 마지막 묶음에서 4개가 안 되는 나머지를 빼고 종료
                        if(slot.itemId.length()<=0){
                            // The tail is trimmed only here, on reaching an empty info slot; a
                            // list filled to slotCount ends the loop without this trim.
                            int extra = consecutiveCount%4;
                            if(extra>0){
                                int rec = selected.size();
                                // Walks from the end while c counts how many entries were passed,
                                // so exactly the last extra entries are removed, which are the
                                // tail of the run just finished.
                                for(int j=--rec, c=0;j>=0;j--, c++){
                                    if(c+1<=extra){
                                        selected.remove(j);
                                    }
                                }
                            }
                            break;
                        }
                        // 2) 선택 대상 등급이 아니거나 이미 체크된(할당된) 영웅 제외
                        if(slot.checked || slot.weaponId>5 || !gradeBoxes[slot.weaponId-1].isChecked()){ continue; }

                        // 3) 현재 검색된 영웅이 기존에 선택됐던 영웅들과 연속되는지 확인
                        if(curGrade==99){
                            curGrade = slot.weaponId;
                        }
                        if(slot.weaponId==curGrade){
                            consecutiveCount++;
                        }else{
                            // 등급이 바뀌면 이전 등급에서 4개로 나누어떨어지지 않는 나머지를 목록에서 뺌
                            int modCount = consecutiveCount%4;
                            if(modCount>0){
                                int rec = selected.size();
                                // Same tail removal as above, dropping the last modCount entries
                                // of the previous grade before the new grade starts at a count of
                                // 1.
                                for(int j=--rec, c=0;j>=0;j--,c++){
                                    if(c+1<=modCount){
                                        selected.remove(j);
                                    }
                                }
                            }
                            curGrade = slot.weaponId;
                            consecutiveCount = 1;
                        }
                        selected.add(slot);
                    }

                    // 선택 목록을 그리드에 배치
                    for(int i=0;i<selected.size();i++){
                        ItemSlot slot = selected.get(i);
                        // placeHero groups same-grade items into shared rows, so each batch of
                        // four fills one row unless rows are already partly used.
                        placeHero(slot);
                    }
                }
            }
        });
        mergeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor elem) {
                try {
                    // Nothing is reset or deleted when offline; the popup only shows the
                    // connection error.
                    if(!GameUtils.config.isNetworkAvailable()){
                        if(getStage()!=null){
                            GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));
                        }
                        return;
                    }
                    // 병합 결과 초기화
                    for(int i=0;i<mergedGrades.length;i++){
                        mergedGrades[i] = "";
                    }
                    boolean isPossible = false;
                    for(int i=0;i<slots.length;i++){
                        int isActive = 0;
                        int weaponId = 0;
                        for(int j=0;j<slots[i].length;j++){
                            ItemSlot slot = slots[i][j];
                            // Column 0 sets the row's grade; an empty or differing cell keeps
                            // isActive below 4, so that row is skipped.
                            if(j==0){
                                weaponId = slot.weaponId;
                            }
                            if(slot.iconKey.length()>0 && slot.weaponId==weaponId){
                                isActive++;
                            }
                        }
                        if(isActive==4){
                            // Example: a full grade 3 row succeeds 65% of the time and yields
                            // grade 4, otherwise grade 3; a grade 5 row at 100% yields grade 6,
                            // and a grade 6 row stays grade 6.
                            if(GameUtils.rollChance(chancePercents[weaponId], 0,100)){
                                if(weaponId>=6){
                                    mergedGrades[i] = Integer.toString(weaponId);
                                }else{
                                    mergedGrades[i] = Integer.toString(weaponId+1);
                                }
                            }else{
                                mergedGrades[i] = Integer.toString(weaponId);
                            }
                            // 현재 그리드 열에 있는 영웅들 DB 삭제
                            for(int j=0;j<slots[i].length;j++){
                                ItemSlot slot = slots[i][j];
                                GameSave.getInstance().deleteRow("heroItem", "id", GameUtils.encodeString(slot.itemId));
                                GameData.getInstance().removeHeroItem(slot.itemId);
                            }
                            isPossible = true;
                        }
                    }
                    // 병합이 1개도 진행되지 않았을 시 에러처리
                    if(isPossible==false){
                        DamageDialog dialog = GameUtils.getMessageDialog();
                        dialog.showTitle(GameUtils.localize("error.merge.item"));
                        getStage().addActor(dialog);
                        return;
                    }
                    // 아이템 지급
                    SummonPanel summonPanel = GameUtils.showBoxRewardDialog(getStage());
                    summonPanel.clearPending();
                    summonPanel.openPopup();
                    // One new item per merged row, named with the text from
                    // GameUtils.getRandomVariant("h") followed by the grade digit, added to the
                    // data and listed in the reward panel.
                    for(int i=0;i<mergedGrades.length;i++){
                        if(mergedGrades[i].length()>0){
                            String defName = GameUtils.getRandomVariant("h")+mergedGrades[i];
                            GameData.getInstance().addHeroItem(defName, mergedGrades[i]);
                            summonPanel.addKey("weapon", mergedGrades[i], defName, "1", "");
                        }
                    }
                    summonPanel.showResult(GameUtils.localize("other.merge.heroItem"));
                    // Both dirty flags are raised so other views reload, then the parent list is
                    // refreshed and openPopup reloads this list without the deleted items.
                    GameData.getInstance().heroItemsDirty = true;
                    GameData.getInstance().itemsDirty = true;
                    parentScreen.refreshItemList(false);
                    openPopup();
                    GameData.getInstance().setFlag("mergeHeroItem",true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 등급체크
        CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle();
        style.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_off2")));
        style.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_on")));
        style.checked = style.down;
        style.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
        // Saves each box's state under heroItemMergeGrade plus the digit from its name, e.g.
        // checkbox_3 saves heroItemMergeGrade3, which the constructor reads back on the next
        // build.
        ChangeListener gradeClick = new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor elem) {
                CheckBox box = (CheckBox)elem;
                if(box.getName()!=null){
                    String grade = elem.getName().replace("checkbox_", "");
                    GameSave.getInstance().setOption("heroItemMergeGrade"+grade, box.isChecked());
                }
            }
        };
        Table labelPanel = new Table().center();
        labelPanel.setBounds(0,mergeBtn.getY()-70, panel.getWidth(),60);
        panel.addActor(labelPanel);
        for(int i=0;i<5;i++){
            gradeBoxes[i] = new CheckBox(GameUtils.localize("item.grade"+(i+1)), style);
            gradeBoxes[i].setName("checkbox_"+(i+1));
            gradeBoxes[i].getLabelCell().padLeft(100);
            gradeBoxes[i].getLabel().setFontScale(0.9f);
            gradeBoxes[i].getLabel().setColor(GameUtils.getColorByTier(i+1));
            gradeBoxes[i].setChecked(GameSave.getInstance().isOption("heroItemMergeGrade"+(i+1)));
            gradeBoxes[i].addListener(gradeClick);

            // Korean labels use the narrower padding; other languages get wider padding and
            // smaller font scales: 0.62 for grade 1, 0.68 for grade 5 and 0.75 for the rest.
            if(GameSave.getInstance().getLanguage().equals("ko")){
                labelPanel.add(gradeBoxes[i]).width(60).height(60).padRight(45);
            }else{
                labelPanel.add(gradeBoxes[i]).width(60).height(60).padRight(55);
                gradeBoxes[i].getLabelCell().padLeft(112);
                if(i==0){ gradeBoxes[i].getLabel().setFontScale(0.62f);
                }else{ gradeBoxes[i].getLabel().setFontScale(i==4?0.68f:0.75f); }
            }
        }
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only taps that land on the popup itself, not on a child, are checked; inside the
                // panel or up to 150 below it they are ignored, elsewhere the popup hides.
                if(event.getTarget() instanceof HeroMergeScreen) {
                    if(x>panel.getX() && x<=panel.getX()+panel.getWidth() && y > panel.getY() - 150 && y<= panel.getY()+panel.getHeight() ) {
                        ;
                    }else {
                        hide(null);
                    }
                }
            }
        });
        panel.addActor(createExitButton(panel.getWidth()-50, panel.getHeight()-45));
    }

    /**
     * Resets the screen to its starting state and reloads the list; it runs on each show, from the
     * reset button and after a merge. It also sets autoFilling, so the next auto press runs the
     * grouped pass.
     */
    @Override
    public void openPopup(){
        super.openPopup();
        // The total is the number of grid rows, so the label starts as "( 0 / 8 )".
        countLabel.setText("( 0 / "+mergeInfos.length+" )");
        for(int i=0;i<mergeInfos.length;i++){
            mergeInfos[i].clearState();
        }
        selected.clear();
        autoFilling = true;
        for(int i=0;i<slots.length;i++){
            for(int j=0;j<slots[i].length;j++){
                ItemSlot slot = slots[i][j];
                // Only filled cells are cleared; empty ones are left as they are.
                if(slot.iconKey.length()>0){
                    slot.clearState();
                }
            }
        }
        // 인포뷰 데이터 로드
        try {
            heroEntries.clear();
            LinkedHashMap<String,String[]> map = GameData.getInstance().getHeroItems();
            heroEntries.addAll(map.entrySet());
            // Sorts ascending by the grade in field 2; Collections.sort is stable, so items of
            // equal grade keep the map's order. The grouped auto-fill relies on same-grade items
            // being adjacent.
            Collections.sort(heroEntries, new Comparator<Map.Entry<String, String[]>>() {
                @Override
                public int compare(Map.Entry<String, String[]> t1, Map.Entry<String, String[]> t2) {
                    int t1Weapon = GameUtils.parseIntSafe(t1.getValue()[2]);
                    int t2Weapon = GameUtils.parseIntSafe(t2.getValue()[2]);
                    if(t1Weapon == t2Weapon){
                        return 0;
                    }else if(t1Weapon > t2Weapon){
                        return 1;
                    }else{
                        return -1;
                    }
                }
            });
            int eIndex = 0;
            for(int i=0;i<heroEntries.size();i++){
                Map.Entry<String,String[]> entry = heroEntries.get(i);
                String itemId = entry.getKey();
                String[] value = entry.getValue();
                String sourceField = GameUtils.orEmptyString(value[3]);
                String lockState = GameUtils.orEmptyString(value[4]);
                // Skips locked items and any with a non-empty field 3; eIndex advances only for
                // items actually shown.
                if(!lockState.equals("Y") && sourceField.length()<=0){
                    String iconKey = GameUtils.orEmptyString(value[0]);
                    int level = GameUtils.parseIntSafe(value[1]);
                    int weapon = GameUtils.parseIntSafe(value[2]);
                    infoSlots[eIndex].setItem(itemId, iconKey, weapon, level,0);
                    infoSlots[eIndex++].setChecked(false);
                }
                // Stops once every info slot is used, so items beyond the capacity are not listed.
                if(eIndex>=slotCount){ break; }
            }
            // Clears slots left over from a previous, longer load.
            for(int j=eIndex;j<slotCount;j++){
                ItemSlot slot = infoSlots[j];
                if(slot.itemId.length()>0){
                    slot.clearState();
                }
            }
            // A y far above the content is clamped by the scroll pane, so both lists come back to
            // their top.
            infoScroll.scrollTo(0,5000, infoScroll.getWidth(), infoScroll.getHeight());
            gridScroll.scrollTo(0,1000, gridScroll.getWidth(), gridScroll.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts an info slot's item into the first grid row whose filled cells all share its grade (an
     * empty row qualifies), at that row's first empty column. Example: a grade 3 item with row 0
     * holding grade 2 and row 1 holding grade 3 in column 0 only lands in row 1, column 1. If no
     * row has room, the info slot stays unchecked.
     */
    public void placeHero(ItemSlot slot){
        try {
            String itemId = slot.itemId;
            String iconKey = slot.iconKey;
            // Lock state and grade are read from the stored item, not from the slot; an unknown id
            // places nothing and skips the count update.
            String[] hero = GameData.getInstance().getHeroItem(itemId);
            if(hero!=null){
                if(GameUtils.orEmptyString(hero[4]).equals("Y")){ return; } // 잠긴 항목은 제외
                int weapon = GameUtils.parseIntSafe(hero[2]);
                for(int i=0;i<slots.length;i++){
                    boolean p = true;
                    for(int j=0;j<slots[i].length;j++){
                        ItemSlot s = slots[i][j];
                        if(s.iconKey.length()>0 && s.weaponId!=weapon){
                            p = false; break;
                        }
                    }
                    if(p){
                        for(int j=0;j<slots[i].length;j++){
                            ItemSlot s = slots[i][j];
                            if(s.iconKey.length()==0){
                                s.setItem(itemId, iconKey, weapon, 0, 0);
                                // The slot is marked placed and remembers its row in tapCount and
                                // column in holdTicks, which the info-slot tap uses to find the
                                // cell again.
                                slot.setChecked(true);
                                slot.tapCount = i;
                                slot.holdTicks = j;
                                updateCount();
                                return;
                            }
                        }
                    }
                }
                // Reached when no row had room; the counts are still refreshed.
                updateCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows of four same-grade items, sets each such row's preview from its grade's chance,
     * clears the other previews, and shows "( complete rows / all rows )".
     */
    public void updateCount(){
        int counting = 0;
        for(int i=0;i<slots.length;i++){
            int count = 0;
            int weapon = 0;
            for(int j=0;j<slots[i].length;j++){
                ItemSlot s = slots[i][j];
                // Column 0 sets the grade the other cells must match, so a row starting with an
                // empty cell cannot reach 4.
                if(j==0){ weapon = s.weaponId; }
                if(s.iconKey.length()>0 && s.weaponId==weapon){
                    count++;
                }
            }
            if(count==4){
                counting++;
                mergeInfos[i].setWeaponPreview(6,weapon,chancePercents[weapon]);
            }else{
                mergeInfos[i].clearState();
            }
        }
        countLabel.setText("( "+counting+" / "+mergeInfos.length+" )");
    }
}
