/*
 * Shows a popup where the user ticks at most two option keys from a comma-separated list and sends
 * the choice back to the popup that opened it. The constructor builds the fixed parts once: panel,
 * title, counter label, scrolling row list, confirm and exit buttons. Each opening goes through
 * setOptions, which rebuilds the rows with createRow only when the key differs from the previous
 * call, then unchecks everything. Row checkboxes and labels are cached by index and registered in
 * a ButtonGroup capped at two; confirm joins the checked names and passes them to
 * parentPopup.onChildChanged.
 */
package app.pet;

import com.badlogic.gdx.utils.Array;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.Assets;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class OptionSetDialog extends BasePopup {

    Table panel;

    /**
     * Key of the list currently built; setOptions compares against it to reuse the existing rows
     * when the same key is requested again.
     */
    String lastKey = "";
    Table itemList;
    ScrollPane scrollPane;
    ButtonGroup<CheckBox> selection;
    CheckBox.CheckBoxStyle checkboxStyle;

    /**
     * Row widgets are cached by item index and reused across rebuilds, so a list given to
     * setOptions may hold at most 11 items.
     */
    CheckBox[] checkboxes = new CheckBox[11];
    Label[] labels = new Label[checkboxes.length];

    TextButton confirmButton;
    Label countLabel;

    public OptionSetDialog(String name, final Window.WindowStyle config) {
        super(name, config);

        float width = 560.0f;
        float height = 460.0f;
        float y = 120.0f;

        panel = new Table();
        panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        panel.setBounds(20, y, width, height);
        getContentTable().addActor(panel);

        Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg4"));
        // Centres the 560-wide title bar on the 560-wide panel (x = 280 - 280 = 0) and lifts it 25
        // px below the top edge, so it overhangs the panel by 35 px.
        titleBg.setBounds(panel.getWidth() / 2 - 280, panel.getHeight() - 25, 560, 60);
        panel.addActor(titleBg);

        Label t = new Label(GameUtils.localize("other.option.set"), GameUtils.getPrimaryButtonStyle());
        t.setBounds(panel.getWidth() / 2 - 100, titleBg.getY(), 200, titleBg.getHeight());
        t.setAlignment(1);
        t.setFontScale(1.05f);
        t.setColor(Color.TAN);
        panel.addActor(t);

        Image dash = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        dash.setBounds(panel.getWidth() / 2 - 180, panel.getHeight() - 80, 360, 15);
        panel.addActor(dash);

        countLabel = new Label(GameUtils.localize("other.bless"), GameUtils.getSecondaryButtonStyle());
        // Placed 20 px above the divider; setOptions and every checkbox change overwrite this text
        // with a count such as "1 / 2".
        countLabel.setBounds(panel.getWidth() / 2 - 50, dash.getY() + 20, 100, 20);
        countLabel.setAlignment(1);
        countLabel.setColor(Color.GOLDENROD);
        panel.addActor(countLabel);

        itemList = new Table().top();
        scrollPane = new ScrollPane(itemList, new ScrollPane.ScrollPaneStyle());
        scrollPane.setOverscroll(false, false);
        scrollPane.setBounds(20, 35, 520, 320);
        panel.addActor(scrollPane);

        checkboxStyle = new CheckBox.CheckBoxStyle();
        checkboxStyle.checkboxOff = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_off2")));
        checkboxStyle.checkboxOn = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_on")));
        checkboxStyle.checkboxOnOver = checkboxStyle.checkboxOn;
        checkboxStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);

        // at most two options can be picked
        selection = new ButtonGroup<>();
        // A minimum of zero lets uncheckAll in setOptions clear every box, and the maximum keeps
        // no more than two boxes checked at once.
        selection.setMinCheckCount(0);
        selection.setMaxCheckCount(2);

        confirmButton = new TextButton(GameUtils.localize("other.confirm"), GameUtils.getDarkBlueButton());
        // A negative y puts the confirm button below the panel's bottom edge, outside the panel's
        // background.
        confirmButton.setBounds(panel.getWidth() / 2 - 80, -90, 160, 80);
        panel.addActor(confirmButton);

        confirmButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent ChangeEvent, Actor actor) {
                try {
                    // With no parent popup set, confirming does nothing.
                    if (parentPopup != null) {
                        // comma separated list of the checked option keys, with a trailing comma
                        String result = "";
                        Array actors = selection.getAllChecked();
                        if (actors.size > 0) {
                            for (int i = 0; i < actors.size; i++) {
                                if (i == 0) {
                                    result = ((CheckBox)actors.get(i)).getName();
                                } else {
                                    result += "," + ((CheckBox)actors.get(i)).getName();
                                }
                            }
                            // Example: checking pr and then tg gives "pr,tg,"; with nothing
                            // checked the result stays an empty string.
                            result += ",";
                        }

                        parentPopup.onChildChanged(OptionSetDialog.this, result);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });

        panel.addActor(createExitButton(panel.getWidth() - 40, panel.getHeight() - 20));

        // close when touched outside the panel
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent ActorEvent, float x, float y) {
                // Only clicks whose target is the dialog itself count, so clicks on child widgets
                // never close it; a click within the panel's bounds is ignored.
                if (ActorEvent.getTarget() instanceof OptionSetDialog) {
                    if(x > panel.getX() && x <= panel.getX() + panel.getWidth() &&
                            y > panel.getY() && y <= panel.getY() + panel.getHeight()) {
                        return;
                    }
                    hide(null);
                }
            }
        });
    }


    public void setOptions(BasePopup parent, String key, String list) {
        // The popup is opened before parentPopup is reassigned, so the parent from the previous
        // call is still set during openPopup.
        super.openPopup();

        parentPopup = parent;
        if(!lastKey.equals(key)) {
            // Removing the boxes from the group as well lets createRow add the cached checkboxes
            // again without registering them twice.
            itemList.clearChildren();
            selection.clear();

            String[] items = list.split(",");

            // two rows per line
            for(int i = 0; i < items.length; i++) {
                // Odd positions end a line: items 0 and 1 share the first line, 2 and 3 the
                // second, and a lone last item sits alone on its line.
                if((i + 1) % 2 == 0) {
                    itemList.add(createRow(i, items[i])).width(250).height(60).padBottom(5).row();
                } else {
                    itemList.add(createRow(i, items[i])).width(250).height(60).padRight(5).padBottom(5);
                }
            }
        }
        lastKey = key;
        
        // Runs even when the rows were reused, so every opening starts with nothing checked and
        // the counter at "0 / 2".
        selection.uncheckAll();
        countLabel.setText("0 / 2");
    }

    public Table createRow(int index, String item) {
        Table p = new Table();
        p.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board")));

        // Created only once per index; the listener recounts the group on every change, so
        // unchecks that the group itself performs are also reflected in the counter.
        if(checkboxes[index] == null) {
            checkboxes[index] = new CheckBox("", checkboxStyle);
            checkboxes[index].setBounds(15, 10, 40, 40);
            checkboxes[index].addListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent ChangeEvent, Actor actor) {
                    try {
                        int count = selection.getAllChecked().size;
                        countLabel.setText(count + " / 2");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // The name carries the item key that the confirm listener reads back when building its
        // result.
        checkboxes[index].setName(item);
        p.addActor(checkboxes[index]);
        // Registering with the group subjects this box to the two-check limit.
        selection.add(checkboxes[index]);

        if(labels[index] == null) {
            labels[index] = new Label("", GameUtils.getSecondaryButtonStyle());
            labels[index].setBounds(70, 10, 200, 40);
            labels[index].setFontScale(0.95f);
        }

        // Outside Korean the checkbox and label move 5 px left; both are set here on every call
        // because cached widgets keep their earlier bounds.
        if(!GameSave.getInstance().getLanguage().equals("ko")) {
            checkboxes[index].setBounds(10, 10, 40, 40);
            labels[index].setBounds(60, 10, 200, 40);
        }

        p.addActor(labels[index]);

        String text = GameUtils.localize("item.option." + item);
        // Strips the " {0}" placeholder and percent signs from the localized text, so the row
        // shows only the option's name.
        text = text.replace(" {0}", "");
        text = text.replace("%", "");
        labels[index].setText(text);

        // shrink long option names in other languages
        if(!GameSave.getInstance().getLanguage().equals("ko")) {
            labels[index].setFontScale(0.95f);
            if(item.equals("pr") || item.equals("tr")) {
                labels[index].setFontScale(0.75f);
            } else if(item.equals("se2r")) {
                labels[index].setFontScale(0.73f);
            } else if(item.equals("pg") || item.equals("px") || item.equals("tg") || item.equals("se2g")) {
                labels[index].setFontScale(0.8f);
            }

        } else {
            labels[index].setFontScale(0.95f);
        }

        return p;
    }




}
