/*
 * Shows up to four bonus options stored on one hero item and lets the player buy a random fourth
 * option with magic stone. refresh must run first: it records heroId and parentPopup, reads the
 * item record from GameData and fills the icon and label rows. The use button's listener reads
 * those same two fields and re-reads the record. On a purchase it writes the new option, asks the
 * parent popups to redraw, and calls refresh again. A click on the dialog background outside the
 * panel closes it.
 */
package app.pet;

import com.badlogic.gdx.math.MathUtils;

import app.asset.GameUtils;

import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class HeroArtifactDialog extends BasePopup {
    /**
     * Set by refresh and read by the use-button listener, so a purchase always applies to the hero
     * that was last refreshed.
     */
    String heroId = "";

    Table panel;
    /**
     * Row 1 shows the fourth option (field 18), or a placeholder named "add" when that field is
     * empty; rows 2 to 4 show fields 15 to 17.
     */
    Image iconSlot1;
    Image iconSlot2;
    Image iconSlot3;
    Image iconSlot4;
    Label optionLabel1;
    Label optionLabel2;
    Label optionLabel3;
    Label optionLabel4;
    TextButton useButton = null;

    /**
     * Indexed by the item's group (field 2). The listener only charges when the group is 2 or
     * more, so groups 0 and 1 are never charged here. For example, group 4 costs 10000.
     */
    int[] costs = {0, 1000, 2000, 5000, 10000, 50000, 100000};

    public HeroArtifactDialog(String id, Window.WindowStyle config) {
        super(id, config);

        panel = new Table();
        panel.setBounds(0, 60, 400, 420);
        this.getContentTable().addActor(panel);

        Image img = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        img.setBounds(panel.getWidth() / 2 - 150, panel.getHeight() - 50, 300, 20);
        panel.addActor(img);

        Label title = new Label(GameUtils.localize("other.hero.artifact.option"), GameUtils.getPrimaryButtonStyle());
        title.setBounds(img.getX(), img.getY() + 22, img.getWidth(), 40);
        title.setAlignment(1);
        title.setFontScale(1.1f);
        panel.addActor(title);

        iconSlot1 = new Image();
        // The name acts as a cache key for the current icon region; an empty name never equals an
        // option id, so the first refresh always loads a drawable.
        iconSlot1.setName("");
        // Rows step 70 px downward and each icon is 50 px tall, which leaves a 20 px gap between
        // rows.
        iconSlot1.setBounds(60, img.getY() - 95, 50, 50);
        iconSlot1.setTouchable(Touchable.disabled);

        iconSlot2 = new Image();
        iconSlot2.setName("");
        iconSlot2.setBounds(iconSlot1.getX(), iconSlot1.getY() - 70, 50, 50);
        iconSlot2.setTouchable(Touchable.disabled);

        iconSlot3 = new Image();
        iconSlot3.setName("");
        iconSlot3.setBounds(iconSlot2.getX(), iconSlot2.getY() - 70, iconSlot2.getWidth(), iconSlot2.getHeight());
        iconSlot3.setTouchable(Touchable.disabled);

        iconSlot4 = new Image();
        iconSlot4.setName("");
        iconSlot4.setBounds(iconSlot2.getX(), iconSlot3.getY() - 70, iconSlot2.getWidth(), iconSlot2.getHeight());
        iconSlot4.setTouchable(Touchable.disabled);

        optionLabel1 = new Label("", GameUtils.getSecondaryButtonStyle());
        // Labels start 30 px right of the 50 px icon, on the same row.
        optionLabel1.setBounds(iconSlot1.getX() + iconSlot1.getWidth() + 30, iconSlot1.getY(), 200, 50);

        optionLabel2 = new Label("", GameUtils.getSecondaryButtonStyle());
        optionLabel2.setBounds(optionLabel1.getX(), iconSlot2.getY(), 200, 50);

        optionLabel3 = new Label("", GameUtils.getSecondaryButtonStyle());
        optionLabel3.setBounds(optionLabel2.getX(), iconSlot3.getY(), 200, 50);

        optionLabel4 = new Label("", GameUtils.getSecondaryButtonStyle());
        optionLabel4.setBounds(optionLabel2.getX(), iconSlot4.getY(), 200, 50);

        panel.addActor(iconSlot1);
        panel.addActor(iconSlot2);
        panel.addActor(iconSlot3);
        panel.addActor(iconSlot4);
        panel.addActor(optionLabel1);
        panel.addActor(optionLabel2);
        panel.addActor(optionLabel3);
        panel.addActor(optionLabel4);

        useButton = new TextButton("", GameUtils.getDarkButton());
        // The button sits on row 1 over optionLabel1; refresh shows it only while field 18 is
        // empty, when that label holds no text.
        useButton.setBounds(optionLabel1.getX() + 5, optionLabel1.getY(), 160, 50);
        useButton.getLabelCell().pad(20);
        img = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
        // (50 / 2 - 13) = 12, so the 28 px stone icon spans 12 to 40 and sits near the vertical
        // centre; the 20 px label padding keeps the text clear of it.
        img.setBounds(15, useButton.getHeight() / 2 - 13, 28, 28);
        useButton.addActor(img);

        panel.addActor(useButton);

        useButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                try {
                    // The record is fetched again on each press rather than cached, so the checks
                    // below see current data.
                    String heroData[] = GameData.getInstance().getHeroItem(heroId);

                    if (heroData != null) {
                        // Field 2 is the group that selects the cost, field 3 is the hero re-saved
                        // and redrawn by the parent, and field 18 holds the fourth option.
                        int groupId = GameUtils.parseIntSafe(heroData[2]);
                        String targetId = GameUtils.orEmptyString(heroData[3]);
                        // A purchase happens only while no fourth option exists; if one is already
                        // present, a press does nothing.
                        if (GameUtils.orEmptyString(heroData[18]).length() == 0) {
                            if (groupId >= 2) {
                                String m = GameSave.getInstance().getMagicStone(false);
                                // The balance is read as a string. A non-numeric value makes
                                // parseLong throw before anything is changed, and the catch below
                                // ends the press.
                                long currentMagicStone = Long.parseLong(m);
                                // Example: group 3 costs 5000, so a balance of 6000 passes and a
                                // balance of 4000 shows the error message instead.
                                if (costs[groupId] <= currentMagicStone) {
                                    GameSave.getInstance().changeMagicStone(false, costs[groupId]);

                                    GameData.getInstance().refreshResources();

                                    // MathUtils.random(int, int) includes both ends, giving "ahu1"
                                    // to "ahu6"; refresh reads that digit back to choose the
                                    // bonusTable column.
                                    int randArtifact = MathUtils.random(1, 6);
                                    heroData[18] = GameUtils.encodeString("ahu" + randArtifact);

                                    // The new value is stored in the aOp4 column of the heroItem
                                    // row whose key is the encoded hero id.
                                    GameSave.getInstance().updateRow("heroItem", "aOp4", heroData[18], GameUtils.encodeString(heroId));
                                    // Each parent is redrawn in its own way. A HeroItemDialog
                                    // redraws the item and its batch icon. A HeroPopup redraws the
                                    // field-3 hero only when that id is set. Any other parent
                                    // redraws this hero.
                                    if (parentPopup != null) {
                                        if (parentPopup instanceof HeroItemDialog) {
                                            ((HeroItemDialog)parentPopup).showItem2(heroId);
                                            ((HeroItemDialog)parentPopup).updateBatchIcon(heroId);
                                        } else {
                                            if (parentPopup instanceof HeroPopup) {
                                                if (targetId.length() > 0){
                                                    parentPopup.showItem(targetId);
                                                }
                                            } else {
                                                parentPopup.showItem(heroId);
                                            }

                                            // The dialog registered as "heroDetailDialog" gets its
                                            // item dialog's batch icon updated even when it is not
                                            // the parent.
                                            HeroPopup heroPopup = (HeroPopup) GameUtils.dialogs.get("heroDetailDialog");
                                            if (heroPopup != null && heroPopup.itemDialog != null) {
                                                heroPopup.itemDialog.updateBatchIcon(heroId);
                                            }
                                        }
                                    }
                                    GameData.getInstance().postMenuEvent("heroMenuArtifactAop", heroId, 0);

                                    if (targetId.length() > 0) {
                                        // The hero named in field 3 is saved only when that id is
                                        // non-empty.
                                        GameData.getInstance().saveHero(targetId);
                                    }

                                    SoundManager.getInstance().playSoundVolume("btnClick2", 0.3f);

                                    // Passing null clears parentPopup. With field 18 now filled,
                                    // this refresh reaches the final branch and hides the button.
                                    refresh(null, heroId);
                                }
                                else {
                                    // Not enough stone: nothing is passed to changeMagicStone and
                                    // the record is left as it was.
                                    GameUtils.showMessage(HeroArtifactDialog.this.getStage(), GameUtils.localize("error.buy.magicStone"));
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception is only printed; no message is shown to the player.
                    e.printStackTrace();
                }

            }
        });

        Label help = new Label(GameUtils.localize("other.hero.artifact.option.help"),GameUtils.getSecondaryButtonStyle());
        // The help line sits 35 px below the panel, inside the 50 px margin that the click
        // listener keeps open.
        help.setBounds(panel.getWidth() / 2 - 150,-35,300,30);
        help.setFontScale(0.92f);
        help.setColor(Color.LIGHT_GRAY);
        help.setAlignment(1);
        panel.addActor(help);
        
        this.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the dialog itself count; a click on a child actor
                // has that child as its target and is ignored.
                Actor a = event.getTarget();
                if (a instanceof HeroArtifactDialog) {

                    // A click inside the panel rectangle, stretched 50 px downward to cover the
                    // help text, leaves the dialog open.
                    if (x > panel.getX() && x <= panel.getX() + panel.getWidth() && y > panel.getY() - 50 && y <= panel.getY() + panel.getHeight()){
                        // no hide on panel
                        return;
                    }

                    HeroArtifactDialog.this.hide(null);
                }
            }
        });

    }

    /**
     * Opens the popup, stores the parent and hero id used by the listener, then redraws every row
     * from the hero's record. A null parent keeps the use button hidden.
     */
    public void refresh(BasePopup parentDialog, String id) {
        super.openPopup();
        this.parentPopup = parentDialog;
        this.heroId = id;

        // All labels are cleared first, so a row whose field is empty shows no text left over from
        // an earlier hero.
        optionLabel2.setText("");
        optionLabel3.setText("");
        optionLabel4.setText("");
        optionLabel1.setText("");

        String[] heroData;

        try {
            heroData = GameData.getInstance().getHeroItem(id);
            if (heroData != null) {
                // One group row of bonusTable supplies the bonus value for all four rows.
                int groupId = GameUtils.parseIntSafe(heroData[2]);

                // Fields 15, 16 and 17 map to rows 2, 3 and 4; field 18 maps to row 1 and is
                // handled last because its empty case returns early.
                String data[] = new String[]{
                        GameUtils.orEmptyString(heroData[15]),
                        GameUtils.orEmptyString(heroData[16]),
                        GameUtils.orEmptyString(heroData[17]),
                        GameUtils.orEmptyString(heroData[18])
                };

                int idx = 0;

                if (data[0].length() > 0) {
                    // A new drawable is built only when the option id differs from the one already
                    // shown.
                    if (!iconSlot2.getName().equals(data[0])) {
                        iconSlot2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(data[0])));
                    }
                    iconSlot2.setName(data[0]);
                    iconSlot2.setVisible(true);

                    // Option ids carry a 1-based digit at index 3: "ahu3" gives idx 2 into
                    // bonusTable[groupId].
                    idx = Integer.parseInt(data[0].substring(3, 4)) - 1;
                    // The value is wrapped in GOLD/WHITE colour markup. For example, with a bonus
                    // of 15, the argument "[GOLD]15[WHITE]" is passed with the key
                    // "item.option.ahu3".
                    String goldStr = "[GOLD]" + GameData.getInstance().bonusTable[groupId][idx] + "[WHITE]";
                    optionLabel2.setText(GameUtils.localizeWithArg("item.option." + data[0], goldStr));
                } else {
                    // The label stays empty from the clearing step above.
                    iconSlot2.setVisible(false);
                }
                if (data[1].length() > 0) {
                    if (!iconSlot3.getName().equals(data[1])) {
                        iconSlot3.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(data[1])));
                    }
                    iconSlot3.setName(data[1]);
                    iconSlot3.setVisible(true);

                    idx = Integer.parseInt(data[1].substring(3, 4)) - 1;
                    String goldStr = "[GOLD]" + GameData.getInstance().bonusTable[groupId][idx] + "[WHITE]";
                    optionLabel3.setText(GameUtils.localizeWithArg("item.option." + data[1], goldStr));
                } else {
                    iconSlot3.setVisible(false);
                }
                if (data[2].length() > 0) {
                    if (!iconSlot4.getName().equals(data[2])) {
                        iconSlot4.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(data[2])));
                    }
                    iconSlot4.setName(data[2]);
                    iconSlot4.setVisible(true);

                    idx = Integer.parseInt(data[2].substring(3, 4)) - 1;
                    String goldStr = "[GOLD]" + GameData.getInstance().bonusTable[groupId][idx] + "[WHITE]";
                    optionLabel4.setText(GameUtils.localizeWithArg("item.option." + data[2], goldStr));
                } else {
                    iconSlot4.setVisible(false);
                }
                if (data[3].length() > 0) {
                    if (!iconSlot1.getName().equals(data[3])) {
                        iconSlot1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(data[3])));
                    }
                    iconSlot1.setName(data[3]);
                    iconSlot1.setVisible(true);


                    idx = Integer.parseInt(data[3].substring(3, 4)) - 1;
                    String goldStr = "[GOLD]" + GameData.getInstance().bonusTable[groupId][idx] + "[WHITE]";
                    optionLabel1.setText(GameUtils.localizeWithArg("item.option." + data[3], goldStr));
                } else {
                    if (!iconSlot1.getName().equals("add")) {
                        // An empty field 18 shows the "pass_num_bg" region; its cached name
                        // becomes "add" so the region is not rebuilt on the next refresh.
                        iconSlot1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("pass_num_bg")));
                    }
                    iconSlot1.setName("add");
                    // The buy button appears only when the dialog was opened with a parent popup.
                    if (this.parentPopup != null) {
                        this.useButton.setVisible(true);
                    } else {
                        this.useButton.setVisible(false);
                    }

                    // The button is labelled with the cost for this group, formatted by
                    // formatLargeNumber with the argument 6.
                    String m = GameUtils.formatLargeNumber(costs[groupId], 6);
                    this.useButton.setText(m);
                    // Returning here skips the final line that hides the button.
                    return;
                }

            }

            // Reached when the record is missing or field 18 is already filled, so no purchase is
            // offered.
            this.useButton.setVisible(false);

        } catch (Exception e) {
            // If an error occurs, the labels stay as cleared or partly filled.
            e.printStackTrace();
        }

    }
}
