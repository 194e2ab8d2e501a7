/*
 * Builds and runs a scrollable mastery tree popup with sixty masteries keyed m0 to m59. They are
 * laid out as thirty tiers that alternate between one node and three nodes, with the highest tier
 * at the top and tier 0 at the bottom, joined by connector images that switch from a background to
 * a filled bar as nodes unlock or max out. Clicking a node calls selectMastery, which stores the
 * chosen key as the name of a highlight image and refreshes the detail text, icon and enhance
 * button. The enhance listener raises the selected node by one level in its GameData record and
 * the save, applies the bonus change and repaints connectors; the refresh icon offers a paid reset
 * that zeroes every node. Both paths rely on masteryButtons being indexed by the number in the
 * key, and on tier tables and connectors being found by name.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.battle.ui.FingerHintPointer;
import app.grow.GrowthScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

import java.util.Objects;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class MasteryDialog extends BasePopup {
    /**
     * Tier layout: even tier indexes hold one key and odd ones hold three, and the keys run in
     * order, so tier r's keys follow on directly from tier r-1's. For example, tier 2 is {m4} and
     * tier 3 is {m5, m6, m7}; findTierIndex and every unlock check read tier membership from here.
     */
    String[][] tiers = {{"m0"}, { "m1", "m2", "m3"}, { "m4"}, { "m5", "m6", "m7"},
            {"m8"}, { "m9", "m10", "m11"}, {"m12"}, {"m13", "m14", "m15"},
            {"m16"}, { "m17", "m18", "m19"}, {"m20"}, {"m21", "m22", "m23"},
            {"m24"}, { "m25", "m26", "m27"}, {"m28"}, {"m29", "m30", "m31"},
            {"m32"}, { "m33", "m34", "m35"}, {"m36"}, {"m37", "m38", "m39"},
            {"m40"}, { "m41", "m42", "m43"}, {"m44"}, {"m45", "m46", "m47"},
            {"m48"}, { "m49", "m50", "m51"}, {"m52"}, {"m53", "m54", "m55"},
            {"m56"}, { "m57", "m58", "m59"}};

    /**
     * Indexed by the number in the key, so masteryButtons[12] is the button for "m12"; the enhance
     * and reset listeners index into it with that parsed number.
     */
    TextButton[] masteryButtons = new TextButton[60];
    /**
     * Makes the first openPopup scroll to unlockedMastery once; later openings keep whatever
     * scroll position the user left.
     */
    boolean firstShow = true;
    /**
     * Stays empty unless some mastery has a level above zero when the constructor runs; openPopup
     * tests its length to decide whether to scroll.
     */
    String unlockedMastery = "";

    GrowthScreen owner;
    Table panel;
    Table tableGroup;
    ScrollPane scrollPane;
    /**
     * Acts as the highlight ring and also as the selection store: its name holds the selected key,
     * which is "" until the first selectMastery call.
     */
    Image selectedButton;
    Label pointLabel, detailLabel;
    Image detailIcon;
    TextButton enhanceButton;

    public MasteryDialog(String name, Window.WindowStyle config, GrowthScreen owner1){
        super(name, config);

        owner = owner1;
        panel = new Table().top();
        TextureAtlas.AtlasRegion region = GameUtils.getAtlas("gui").findRegion("popupBg");
        panel.setBackground(new TextureRegionDrawable(region));
        panel.setBounds(0.0f, 140.0f, 600.0f, 800.0f);
        getContentTable().addActor(panel);

        TextureAtlas.AtlasRegion region_Panel = GameUtils.getAtlas("gui").findRegion("parchment");
        Actor titlePanel = new Image(region_Panel);
        titlePanel.setBounds(panel.getWidth()/2.0f - 160.0f, panel.getHeight() - 50.0f, 320, 60);
        panel.addActor(titlePanel);

        //Title
        String title = GameUtils.localize("other.mastery");
        Label.LabelStyle style = GameUtils.getPanelButtonStyle();
        Label titleText = new Label(title, style);
        titleText.setBounds(titlePanel.getX(), titlePanel.getY(), titlePanel.getWidth(), 55);
        titleText.setAlignment(1);
        panel.addActor(titleText);

        region_Panel = GameUtils.getAtlas("gui").findRegion("common_bg2");
        Actor bgImg = new Image(region_Panel);
        bgImg.setBounds(30.0f, 220.0f, 540, 510.0f);
        panel.addActor(bgImg);

        tableGroup = new Table().padTop(20.0f).padBottom(10.0f);
        ScrollPane.ScrollPaneStyle listContent = new ScrollPane.ScrollPaneStyle();
        scrollPane = new ScrollPane(tableGroup, listContent);
        scrollPane.setFadeScrollBars(false);
        scrollPane.setOverscroll(false, false);
        scrollPane.setBounds(10.0f, bgImg.getY() + 10.0f, 580.0f, bgImg.getHeight() - 20.0f);
        panel.addActor(scrollPane);

        // One shared listener for all sixty buttons; it recovers the key from the button name
        // ("masteryBtn_m12" gives "m12"). It does not check the disabled state, so locked
        // masteries can still be selected and inspected. Re-adding selectedButton moves the
        // highlight to the clicked button.
        ClickListener listener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(event.getTarget() instanceof TextButton){
                    TextButton e = (TextButton)event.getTarget();
                    String val = e.getName().replace("masteryBtn_", "");
                    selectMastery(val);
                    e.addActor(selectedButton);
                }
            }
        };

        // Walks keys from m59 downward while tiers go from 29 downward, so each tier takes the
        // keys just below those already used. The table is filled top to bottom, which puts the
        // highest tier at the top of the scroll list.
        int counter = masteryButtons.length - 1;
        for(int r = tiers.length - 1; r >= 0; r--){
            Table tieredTable = new Table();
            tieredTable.setName("masteryTbl_" + r);
            if(tiers[r].length == 1){
                Image line0 = null, line1 = null, line2 = null;
                String key = "m" + counter;
                String[] val = GameData.getInstance().getRecord(key);
                int currLevel = GameUtils.parseIntSafe(val[1]);
                // Because the walk starts at the top, this captures the highest-numbered mastery
                // with a level above zero, not the first one.
                if(currLevel > 0 && unlockedMastery.length() <= 0)
                    unlockedMastery = key;
                int maxLevel = Integer.parseInt(val[2]);
                String type = val[3];
                // A single-node tier above tier 0 owns the three connectors to the triple tier
                // beneath it. Connector lineN stands for tiers[r-1][N]; line0 sits on the right at
                // x 337 and line2 on the left at x 205. That matches the triple row, where
                // tiers[r-1][0] is placed rightmost.
                if(r > 0) {
                    String name2;
                    int rr = r - 1;
                    for(int c = 0; c < 3; c++){
                        String[] rowVal = GameData.getInstance().getRecord(tiers[rr][c]);
                        int lv = GameUtils.parseIntSafe(rowVal[1]);
                        // A connector here starts filled only when this single node is unlocked
                        // and the lower node's level is above 4. Otherwise it starts as the
                        // background bar until the enhance listener repaints it.
                        if(currLevel > 0 && lv > 4)
                            name2 = "pass_prg_bar";
                        else
                            name2 = "pass_prg_bg";
                        if(c == 2){
                            region = GameUtils.getAtlas("icon").findRegion(name2);
                            line2 = new Image(region);
                            line2.setName("line2");
                            line2.setBounds(205.0f, -110.0f, 8.0f, 160.0f);
                            line2.setOrigin(1);
                            line2.setRotation(-60.0f);
                        }else if(c == 1){
                            region = GameUtils.getAtlas("icon").findRegion(name2);
                            line1 = new Image(region);
                            line1.setName("line1");
                            line1.setBounds(271.0f, -80.0f, 8.0f, 80.0f);
                            line1.setOrigin(1);
                        }else if(c == 0){
                            region = GameUtils.getAtlas("icon").findRegion(name2);
                            line0 = new Image(region);
                            line0.setName("line0");
                            line0.setBounds(337.0f, -110.0f, 8.0f, 160.0f);
                            line0.setOrigin(1);
                            line0.setRotation(60.0f);
                        }
                    }
                    // The connectors are added before the button so that the button draws over
                    // their ends.
                    tieredTable.addActor(line2);
                    tieredTable.addActor(line0);
                    tieredTable.addActor(line1);
                }

                TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
                region = GameUtils.getAtlas("icon").findRegion("mastery_" + type);
                btnStyle.up = new TextureRegionDrawable(region);
                region = GameUtils.getAtlas("icon").findRegion("mastery_" + type + "N");
                btnStyle.disabled = new TextureRegionDrawable(region);
                btnStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);

                // The label shows "(current / max)", for example "(2 / 5)". The same format is
                // rebuilt after each enhance and after a reset.
                masteryButtons[counter] = new TextButton("(" + currLevel + " / " + maxLevel + ")", btnStyle);
                masteryButtons[counter].setBounds(235.0f, 10.0f, 80.0f, 80.0f);
                masteryButtons[counter].setName("masteryBtn_" + key);
                tieredTable.addActor(masteryButtons[counter]);
                // The large top pad pushes the level label below the 80-pixel icon instead of over
                // it.
                masteryButtons[counter].getLabelCell().padTop(110.0f);
                masteryButtons[counter].getLabel().setFontScale(0.9f);
                masteryButtons[counter].getLabel().setAlignment(1);

                masteryButtons[counter].addListener(listener);

                // A level of zero shows the style's disabled drawable, which is the "N" variant of
                // the type icon.
                if(currLevel <= 0)
                    masteryButtons[counter].setDisabled(true);
                // The bottom pad leaves room for the connectors hanging below the next row. Tier 0
                // is the last row and gets no pad.
                tableGroup.add(tieredTable).width(550.0f).height(80.0f).padBottom(r > 0 ? 50.0f : 0.0f).row();
                counter--;
            }else{
                // This first pass handles the connectors only, so it uses its own copy of the
                // counter. In triple tier 1, c=0 reads m3 into line2, and c=2 reads m1
                // (tiers[1][0]) into line0, so lineN again matches tiers[r][N]. Each connector is
                // filled once its own node's level is above zero.
                int counter2 = counter;
                Image line0 = null, line1 = null, line2 = null;
                String key;
                for(int c = 0; c < 3; c++) {
                    key = "m" + counter2;
                    String[] val = GameData.getInstance().getRecord(key);

                    if(val != null){
                        String name2 = "pass_prg_bar";

                        int lv = GameUtils.parseIntSafe(val[1]);
                        if(lv <= 0)
                            name2 = "pass_prg_bg";
                        if(c == 0){
                            region = GameUtils.getAtlas("icon").findRegion(name2);
                            line2 = new Image(region);
                            line2.setName("line2");
                            line2.setBounds(205.0f,-110.0f, 8.0f, 160.0f);
                            line2.setOrigin(1);
                            line2.setRotation(60.0f);
                        }else if(c == 1){
                            region = GameUtils.getAtlas("icon").findRegion(name2);
                            line1 = new Image(region);
                            line1.setName("line1");
                            line1.setBounds(271.0f, -80.0f, 8.0f, 80.0f);
                            line1.setOrigin(1);
                        }else if(c == 2){
                            region = GameUtils.getAtlas("icon").findRegion(name2);
                            line0 = new Image(region);
                            line0.setName("line0");

                            line0.setBounds(337.0f, -110.0f, 8.0f, 160.0f);
                            line0.setOrigin(1);
                            line0.setRotation(-60.0f);
                        }
                        counter2--;
                    }
                }

                // Null checks are needed because a connector is only created when its record
                // exists.
                if(line2 != null)
                    tieredTable.addActor(line2);
                if(line0 != null)
                    tieredTable.addActor(line0);
                if(line1 != null)
                    tieredTable.addActor(line1);

                // The loop has no update clause; c is advanced inside the padRight argument below.
                // The shared counter moves down three keys here, and the first key placed, the
                // highest, ends up leftmost.
                for(int c = 0; c < 3; ){
                    key = "m" + counter;
                    String[] val = GameData.getInstance().getRecord(key);
                    int currLevel = GameUtils.parseIntSafe(val[1]);
                    if(currLevel > 0 && unlockedMastery.length() <= 0)
                        unlockedMastery = key;
                    int maxLevel = Integer.parseInt(val[2]);
                    String type = val[3];

                    TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
                    region = GameUtils.getAtlas("icon").findRegion("mastery_" + type);
                    btnStyle.up = new TextureRegionDrawable(region);

                    region = GameUtils.getAtlas("icon").findRegion("mastery_" + type + "N");
                    btnStyle.disabled = new TextureRegionDrawable(region);
                    btnStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);

                    masteryButtons[counter] = new TextButton("(" + currLevel + " / " + maxLevel + ")", btnStyle);
                    masteryButtons[counter].setName("masteryBtn_" + key);
                    masteryButtons[counter].setBounds(235.0f, 10.0f, 80.0f, 80.0f);
                    masteryButtons[counter].getLabelCell().padTop(110.0f);
                    masteryButtons[counter].getLabel().setFontScale(0.9f);
                    masteryButtons[counter].getLabel().setAlignment(1);
                    // ++c both advances the loop and sets the spacing: the first two buttons get
                    // an 80-pixel gap on the right and the third gets none. That gives 3×80 + 2×80
                    // = 400 pixels of the 550-pixel row.
                    tieredTable.add(masteryButtons[counter]).width(80.0f).height(80.0f).padRight(++c < 3 ? 80.0f : 0.0f);

                    masteryButtons[counter].addListener(listener);
                    if(currLevel <= 0)
                        masteryButtons[counter].setDisabled(true);
                    counter--;
                }

                // Triple rows get a larger bottom gap than single rows, 70 against 50. Tier 0 is a
                // single row, so the 20 here only applies if a triple row ever comes last.
                tableGroup.add(tieredTable).width(550.0f).height(80.0f).padBottom((r > 0 ? 70.0f : 20.0f)).row();
            }
        }

        // The highlight image is 90×90 at offset -5 so that it frames the 80×80 button, and it
        // starts on m0.
        region = GameUtils.getAtlas("icon").findRegion("skill6");
        selectedButton = new Image(region);
        selectedButton.setBounds(-5.0f, -5.0f, 90.0f, 90.0f);
        selectedButton.setName("");
        masteryButtons[0].addActor(selectedButton);

        // Scrolls to the top of the list, where the highest tiers are. openPopup later moves the
        // view to the first unlocked tier on first show.
        scrollPane.scrollTo(0.0f, scrollPane.getMaxY() + scrollPane.getHeight(), scrollPane.getWidth(), scrollPane.getHeight());

        style = GameUtils.getCloseButtonStyle();
        pointLabel = new Label("", style);
        pointLabel.setBounds(panel.getWidth()/2.0f - 150.0f, 185, 300, 20);
        pointLabel.setAlignment(1);
        pointLabel.setFontScale(1.05f);
        panel.addActor(pointLabel);

        Table descPanel = new Table();
        region = GameUtils.getAtlas("gui").findRegion("63");
        descPanel.setBackground(new TextureRegionDrawable(region));
        descPanel.setBounds(30.0f, 30.0f, 540.0f, 140.0f);
        panel.addActor(descPanel);

        detailIcon = new Image();
        detailIcon.setBounds(30.0f, 30.0f, 80.0f, 80.0f);
        detailIcon.setName("");
        descPanel.addActor(detailIcon);

        style = GameUtils.getPanelButtonStyle();
        detailLabel = new Label("", style);
        detailLabel.setBounds(110.0f, 30.0f, 380, 80);
        detailLabel.setFontScale(0.98f);
        detailLabel.setAlignment(1);
        descPanel.addActor(detailLabel);

        String text = GameUtils.localize("other.enhance");
        TextButton.TextButtonStyle btnStyle = GameUtils.getDarkBlueButton();
        enhanceButton = new TextButton(text, btnStyle);
        // The negative y places the enhance button below the panel background. The outside-click
        // check allows 100 extra pixels under the panel for this reason.
        enhanceButton.setBounds(panel.getWidth()/2.0f - 90.0f, -80.0f, 180.0f, 70.0f);
        panel.addActor(enhanceButton);

        enhanceButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try{
                    String id = selectedButton.getName();
                    if(id.length() > 0){
                        // For "m12" this gives 12, which is the masteryButtons index. It also
                        // tells whether the key is m0, the only node with no prerequisite.
                        int row = Integer.parseInt(id.substring(1, id.length()));
                        String key = id;

                        String[] val = GameData.getInstance().getRecord(key);
                        if(val != null){
                            int currLevel = GameUtils.parseIntSafe(val[1]);
                            int newLevel = currLevel + 1;
                            int maxLevel = Integer.parseInt(val[2]);
                            String type = val[3];
                            String bMaxed = val[5];
                            // A maxed node does nothing. Mastery points are not checked here;
                            // selectMastery disables the button when no points remain.
                            if(currLevel < maxLevel){
                                // any tier after the first needs a maxed mastery in the tier below
                                boolean isBuy = false;
                                // For a node other than m0, at least one node of the tier below
                                // must be at its maximum. For example, enhancing m4 (tier 2) needs
                                // one of m1, m2 or m3 to be maxed.
                                int t = findTierIndex(id);
                                if(row != 0) {
                                    if(row > 0) {
                                        int prevTier = t - 1;
                                        for (int c = 0; c < tiers[prevTier].length; c++) {
                                            String[] rowVal = GameData.getInstance().getRecord(tiers[prevTier][c]);
                                            if(rowVal != null){
                                                int lv = GameUtils.parseIntSafe(rowVal[1]);
                                                if (lv >= Integer.parseInt(rowVal[2])) {
                                                    isBuy = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }else{
                                    isBuy = true;
                                }

                                if(isBuy) {
                                    // When the record's sixth field is "Y", stat update mode is
                                    // set to 0 for the duration of the change, set back to 1
                                    // afterwards, and an upgrade message is shown at the end.
                                    if (bMaxed.equals("Y")) {
                                        GameData.getInstance().setStatUpdateMode(0);
                                    }
                                    // The saved masteryPoint value goes up by one with each
                                    // enhance and goes back to "0" on reset. The level change is
                                    // written through the same putRaw call, using encoded values.
                                    int points = Integer.parseInt(GameSave.getInstance().getMasteryPoint()) + 1;
                                    String sql = "update datainfos set level = '" + GameSave.getInstance().encodeValue(newLevel) + "' where id = '" +
                                            GameSave.getInstance().encodeValue(key) + "';";

                                    GameSave.getInstance().putRaw("masteryPoint", Integer.toString(points), sql);
                                    // The in-memory record is also updated, so the next read
                                    // through parseIntSafe, including the selectMastery call
                                    // below, sees the new level.
                                    val[1] = GameUtils.encodeInt(newLevel);
                                    // Only the change in bonus is applied. If the bonus were 3.0
                                    // at the current level and 4.5 at the new one, setOptionValue
                                    // would receive 1.5 for this type.
                                    double val0 = GameUtils.calcSkillBonus(key, "mastery", currLevel);
                                    double val1 = GameUtils.calcSkillBonus(key, "mastery", newLevel);

                                    double addedVal = val1 - val0;
                                    GameData.getInstance().setOptionValue(type, addedVal);
                                    // The "mh" type also needs refreshHpBase on the hero after the
                                    // option value changes.
                                    if(type.equals("mh")){
                                        GameData.getInstance().hero.refreshHpBase();
                                    }
                                    if (bMaxed.equals("Y")) {
                                        GameData.getInstance().setStatUpdateMode(1);
                                    }

                                    updatePointLabel();
                                    // row is the key number, so this updates exactly the clicked
                                    // button's label.
                                    masteryButtons[row].setText("(" + newLevel + " / " + maxLevel + ")");

                                    // A connector lights only when both of its ends qualify. When
                                    // a node is first unlocked, it lights the connectors whose
                                    // other end is already done; when a triple node reaches its
                                    // maximum, it lights its connector into an already unlocked
                                    // single node above. Whichever happens second fills the bar.
                                    if (row > 0) {
                                        if(currLevel == 0) {
                                            Actor line = null;
                                            Table tbl = (Table) tableGroup.findActor("masteryTbl_" + t);
                                            if (tbl != null) {
                                                // Unlocking a single node fills each of its
                                                // connectors whose lower triple node is already
                                                // maxed. The index c matches the lineN naming in
                                                // both tier layouts.
                                                if (tiers[t].length == 1) {
                                                    int rr = t - 1;
                                                    for (int c = 0; c < tiers[rr].length; c++) {
                                                        String[] rowVal = GameData.getInstance().getRecord(tiers[rr][c]);
                                                        if(rowVal != null){
                                                            int lv = GameUtils.parseIntSafe(rowVal[1]);
                                                            if (lv >= Integer.parseInt(rowVal[2])) {
                                                                line = tbl.findActor("line" + c);
                                                                if (line != null) {
                                                                    ((Image) line).setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("pass_prg_bar")));
                                                                }
                                                            }
                                                        }
                                                    }
                                                } else{
                                                    // Unlocking a triple node fills only its own
                                                    // connector, found by its position in tiers[t].
                                                    for(int c = 0; c < tiers[t].length; c++){
                                                        if(tiers[t][c].equals(id)){
                                                            line = tbl.findActor("line" + c);
                                                            if(line != null)
                                                                ((Image)line).setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("pass_prg_bar")));
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        } else if(currLevel == maxLevel - 1 && tiers[t].length == 3){
                                            int rr = t + 1;
                                            if(rr < tiers.length) {
                                                String[] rowVal = GameData.getInstance().getRecord(tiers[rr][0]);
                                                if(rowVal != null){
                                                    int lv = GameUtils.parseIntSafe(rowVal[1]);
                                                    if (lv > 0) {
                                                        Actor line = null;
                                                        //update line
                                                        Table tbl = (Table) tableGroup.findActor("masteryTbl_" + rr);
                                                        if (tbl != null) {
                                                            for(int c = 0; c < tiers[t].length; c++){
                                                                if(tiers[t][c].equals(id)){
                                                                    line = tbl.findActor("line" + c);
                                                                    if(line != null)
                                                                        ((Image)line).setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("pass_prg_bar")));
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The first level gained moves the button from the "N"
                                    // drawable to the normal one.
                                    if (masteryButtons[row].isDisabled())
                                        masteryButtons[row].setDisabled(false);

                                    SoundManager.getInstance().playEffect("btnClick2");
                                    selectMastery(id);

                                    if (bMaxed.equals("Y")) {
                                        GameUtils.showUpgradeMessage(getStage(), 120.0f);
                                    }

                                    // The level-up effect comes from a pool and is placed as a
                                    // child of the button, centred over it by the negative offset.
                                    // It is also added to GameUtils.overlayActors when that list
                                    // exists.
                                    SkillEffectActor effectActor = Pools.obtain(SkillEffectActor.class);
                                    if (effectActor != null) {
                                        effectActor.startLevelUp(-52.5f, -51.0f, 182, 182);
                                        masteryButtons[row].addActor(effectActor);
                                        Array overlayStage = GameUtils.overlayActors;
                                        if(overlayStage != null)
                                            overlayStage.add(effectActor);
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        ChangeListener buyListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                try{
                    // The reset price of 1000 gems is the same amount passed to showPointButton
                    // for the confirm dialog.
                    int cost = 1000;
                    // The gem count is read as a string and parsed; a non-numeric value throws and
                    // ends up in the catch block below.
                    int gem = Integer.parseInt(GameSave.getInstance().getGemFormatted(false));
                    if(cost > gem){
                        DamageDialog errPop = GameUtils.getMessageDialog();
                        errPop.showTitle(GameUtils.localize("error.buy.gem"));
                        getStage().addActor(errPop);
                        return;
                    }else {
                        SoundManager.getInstance().playEffect("success2");
                        GameSave.getInstance().changeGem(false, cost);
                        GameData.getInstance().refreshResources();
                        // Stat update mode stays 0 while all option values are zeroed and goes
                        // back to 1 just before recalcStats.
                        GameData.getInstance().setStatUpdateMode(0);
                        //initialize all lines
                        for(int r = 0; r < tiers.length; r++){
                            Table tieredTable = (Table)tableGroup.findActor("masteryTbl_" + r);
                            if(tieredTable != null){
                                for(int c = 0; c < 3; c++){
                                    Image line = (Image)tieredTable.findActor("line" + c);
                                    if(line != null){
                                        TextureRegionDrawable old = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("pass_prg_bg"));
                                        line.setDrawable(old);
                                    }
                                }
                            }
                        }
                        //reset all levels
                        for(int r = 0; r < masteryButtons.length; r++){
                            String key = "m" + r;
                            String[] val = GameData.getInstance().getRecord(key);

                            String level = GameUtils.encodeString("0");
                            val[1] = level;
                            String maxValue = val[2];
                            String type = val[3];
                            GameData.getInstance().setDouble(type, 0.0);
                            masteryButtons[r].setText("(0 / " + maxValue + ")");
                            masteryButtons[r].setDisabled(true);
                        }

                        // One update covers every mastery row in storage, and the point counter is
                        // written back to "0" alongside it.
                        String sql = "update datainfos set level = '" + GameSave.getInstance().zero + "' where type = 'mastery';";
                        GameSave.getInstance().putRaw("masteryPoint", "0", sql);
                        updatePointLabel();
                        GameData.getInstance().setStatUpdateMode(1);
                        GameData.getInstance().hero.recalcStats();
                        // The reset is started from the shared confirm dialog, so that dialog is
                        // closed here after success.
                        GameUtils.confirmDialog().hide(null);
                        GameUtils.showUpgradeMessage(getStage(), 120.0f);

                        // The selection and the highlight move to m0, the one node that can be
                        // enhanced with no prerequisite.
                        selectMastery("m0");
                        masteryButtons[0].addActor(selectedButton);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        region = GameUtils.getAtlas("gui").findRegion("btn_refresh_n");
        Actor refreshBtn = new Image(region);
        refreshBtn.setBounds(panel.getWidth() - 70.0f, pointLabel.getY() - 5.0f, 30.0f, 30.0f);
        panel.addActor(refreshBtn);

        final ChangeListener listener2 = buyListener;
        // The refresh icon only opens a confirmation; the reset itself runs through buyListener
        // when the dialog's gem button fires it.
        refreshBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(getStage() != null){
                    ItemPopup popup = GameUtils.showConfirmDialog(getStage());
                    popup.showPointButton(listener2, "gem", 1000);
                    popup.configure("masteryReset", null, GameUtils.localize("other.notice"), GameUtils.localize("other.mastery.reset"), "", "mastery_ma");
                }
            }
        });

        Actor closeBtn = createExitButton(panel.getWidth() - 50.0f, panel.getHeight() - 50.0f);
        panel.addActor(closeBtn);

        // Throws straight away if the GameData singleton is missing, before the help text is
        // built.
        Objects.requireNonNull(GameData.getInstance());
        text = GameUtils.localizeWithArg("other.mastery.help", Integer.toString(10));
        style = GameUtils.getCloseButtonStyle();
        Label helpLabel = new Label(text, style);
        helpLabel.setBounds(panel.getWidth()/2.0f - 200.0f, -110.0f, 400.0f, 15.0f);
        helpLabel.setAlignment(1);
        helpLabel.setFontScale(0.92f);
        panel.addActor(helpLabel);

        // Closes the dialog on a click that lands on the dialog itself, not on a child, outside
        // the panel. The band reaching 100 pixels below the panel keeps clicks near the enhance
        // button from closing it.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof MasteryDialog) {
                    if(x > panel.getX() && x <= panel.getX() + panel.getWidth() &&
                            y > panel.getY() - 100.0f && y <= panel.getY() + panel.getHeight())
                        return;

                    hide(null);
                }
            }
        });
    }

    @Override
    public void hide(Action action){
        // Sets the owner screen's idleTimer to 1 before the dialog is hidden.
        if(owner != null)
            owner.idleTimer = 1.0f;
        super.hide(action);
    }


    @Override
    public void openPopup() {
        super.openPopup();
        updatePointLabel();

        // A key chosen during an earlier opening is kept through its name on selectedButton; m0 is
        // the default.
        String id = "m0";
        if(selectedButton.getName().length() > 0)
            id = selectedButton.getName();
        selectMastery(id);

        if(firstShow){
            firstShow = false;
            if(unlockedMastery.length() > 0){
                int row = 0;
                for(int r = 0; r < tiers.length; r++){
                    for(int c = 0; c < tiers[r].length; c++) {
                        if (!tiers[r][c].equals(unlockedMastery))
                            continue;
                        row = r;
                    }
                }

                // Each tier takes roughly 135 pixels of scroll height, since rows are 80 high with
                // 50 or 70 below. The +2 brings the view a little further up, so a match in tier 3
                // scrolls to 675.
                scrollPane.scrollTo(0.0f, ((row + 2) * 135), scrollPane.getWidth(), scrollPane.getHeight());
            }
        }

        //check for tutorial
        String tutorialId = GameData.getInstance().getGuideQuestId();
        // The finger hint appears only on the first stage of this guide quest and from wave 10 on.
        // The step is set to 1 either way, so the hint does not return on later openings.
        if(tutorialId.equals("QM12m")){
            if(enhanceButton != null) {
                int wave = GameSave.getInstance().getWave();

                int val = GameData.getInstance().getTutorialProgress();
                if (val <= 0 && wave >= 10) {
                    FingerHintPointer cursor = GameData.getInstance().getFingerHint();
                    cursor.setPosition(enhanceButton.getWidth()/2.0f - 35.0f, enhanceButton.getHeight()/2.0f - 50.0f);
                    enhanceButton.addActor(cursor);
                }
            }
            GameData.getInstance().setTutorialStep("QM12m", 1);
        }
    }

    /**
     * Returns the tier holding the key. An unknown key also returns 0, the same as m0. For
     * example, "m5" gives 3.
     */
    public int findTierIndex(String id){
        int rIndex = 0;
        for(int r = 0; r < tiers.length; r++){
            for(int c = 0; c < tiers[r].length; c++) {
                if (tiers[r][c].equals(id))
                    rIndex = r;
            }
        }

        return rIndex;
    }

    /**
     * Shows the remaining points from GameData.getMasteryPoints, which selectMastery also reads to
     * enable or disable the enhance button.
     */
    public void updatePointLabel(){
        String text = GameUtils.localizeWithArg("other.mastery.point", Integer.toString(GameData.getInstance().getMasteryPoints()));
        pointLabel.setText(text);
    }

    /**
     * Shared by the button clicks, openPopup, the enhance listener and the reset, so the detail
     * area and the enhance button always follow the current level. An unknown key still becomes
     * the selection but leaves the detail area unchanged.
     */
    public void selectMastery(String val){
        selectedButton.setName(val);

        int points = GameData.getInstance().getMasteryPoints();
        String[] str;
        str = GameData.getInstance().getRecord(val);
        if(str != null) {
            int lv = GameUtils.parseIntSafe(str[1]);
            int maxLevel = Integer.parseInt(str[2]);
            String type = str[3];

            String icon = type;
            // A locked node shows the "N" icon, and its text is worked out for level 1, so the
            // player sees what the first level would give.
            if (lv <= 0) {
                icon += "N";
                lv = 1;
            }

            String prefix = "[GOLD]";
            // The label text is the bonus at the chosen level, formatted with one decimal and
            // prefixed with GOLD colour markup for the Label.
            double cost = GameUtils.calcSkillBonus(val, "mastery", lv);
            String text = prefix + GameUtils.formatWithStyle(cost, "float1");
            // Checked in this order: no points or a maxed node always disables the button, before
            // any prerequisite check.
            if(lv >= maxLevel || points <= 0) {
                enhanceButton.setDisabled(true);
            }else{
                boolean isEnable = true;
                // t begins as the key number only to tell m0 apart from the rest. It is then
                // replaced by the index of the tier below, and one maxed node there is enough, as
                // in the enhance listener.
                int t = Integer.parseInt(val.substring(1, val.length()));
                if(t != 0){
                    isEnable = false;
                    if(t > 0){
                        t = findTierIndex(val);
                        t -= 1;
                        for (int c = 0; c < tiers[t].length; c++) {
                            String[] rowVal = GameData.getInstance().getRecord(tiers[t][c]);
                            if(rowVal != null){
                                int lv2 = GameUtils.parseIntSafe(rowVal[1]);
                                if (lv2 >= Integer.parseInt(rowVal[2])) {
                                    isEnable = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                if(isEnable)
                    enhanceButton.setDisabled(false);
                else
                    enhanceButton.setDisabled(true);
            }

            // The localized string for the option type gets the formatted value as its argument.
            String desc = GameUtils.localizeWithArg("item.option." + type, text);
            detailLabel.setText(desc);

            // The image name keeps the icon currently shown, so the drawable is only rebuilt when
            // the icon actually changes.
            if(!detailIcon.getName().equals(icon)
                    ) {
                detailIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("mastery_" + icon)));
            }
            detailIcon.setName(icon);
        }
    }
}
