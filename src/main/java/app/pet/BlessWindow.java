/*
 * Builds a popup that lists every bless record in GameData as a scrolling row with an icon, a
 * level label and an effect label. The constructor lays out the rows once and keeps their labels
 * in two arrays. openPopup refills those labels from the current records each time the popup
 * opens. Both passes walk blessIds with the same index and skip null records the same way, so the
 * labels stay matched to their records.
 */
package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class BlessWindow extends BasePopup {

    Table panel;
    /**
     * Indexed by position in blessIds, so levelLabels[i] and optionLabels[i] belong to
     * blessIds[i]. Slots for records that were null at construction stay null.
     */
    Label[] levelLabels = new Label[GameData.getInstance().blessIds.length];
    Label[] optionLabels = new Label[levelLabels.length];

    public BlessWindow(String name, Window.WindowStyle config) {
        super(name, config);

        panel = new Table().top();
        TextureRegionDrawable bgDrawable = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg"));
        panel.setBackground(bgDrawable);
        panel.setBounds(5, 60, 530, 600);
        getContentTable().addActor(panel);

        Actor titleImg = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        // Centres the 300-wide title horizontally (530 / 2 - 150 = 115). Its y of 600 - 50 = 550
        // with a height of 60 lets it stick 10 px above the panel.
        titleImg.setBounds(panel.getWidth() / 2 - 150, panel.getHeight() - 50, 300, 60);
        panel.addActor(titleImg);

        Label warningLb = new Label(GameUtils.localize("other.bless.info"), GameUtils.getPrimaryButtonStyle());
        // The info text sits on top of the title image, using the same origin and width, and align
        // 1 centres it.
        warningLb.setBounds(titleImg.getX(), titleImg.getY(), titleImg.getWidth(), 55);
        warningLb.setAlignment(1);
        panel.addActor(warningLb);

        Table contentPanel = new Table().top();
        ScrollPane scrollPane = new ScrollPane(contentPanel, new ScrollPane.ScrollPaneStyle());
        scrollPane.setFadeScrollBars(false);
        // The scroll area covers y 30 to 530, which keeps it below the title strip.
        scrollPane.setBounds(5, 30, 520, 500);
        panel.addActor(scrollPane);

        for (int idx = 0; idx < GameData.getInstance().blessIds.length; idx++) {
            String uid = GameData.getInstance().blessIds[idx];
            String[] blessData = GameData.getInstance().getRecord(uid);
            // No row is built here, and openPopup skips the same index, so it never touches the
            // null label slots.
            if(blessData==null) continue;

            // Field 3 is the bless type. It picks the icon region "bless_" + type here and the
            // localization key in openPopup.
            String blessType = blessData[3];

            Table blessOption = new Table();
            blessOption.setName("tblInfo_" + uid);
            TextureRegionDrawable detailBg = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg"));
            blessOption.setBackground(detailBg);
            Actor icon = new Image(GameUtils.getAtlas("icon").findRegion("bless_" + blessType));
            icon.setBounds(15, 15, 70, 70);
            blessOption.addActor(icon);
            levelLabels[idx] = new Label("", GameUtils.getSecondaryButtonStyle());
            levelLabels[idx].setName("levelLb_" + uid);
            // Placed right of the icon at 15 + 70 + 25 = 110. The option label then starts at 110
            // + 40 + 25 = 175. Align 8 left-aligns both.
            levelLabels[idx].setBounds(icon.getX() + icon.getWidth() + 25, 40, 40, 20);
            levelLabels[idx].setAlignment(8);
            levelLabels[idx].setFontScale(0.95f);
            levelLabels[idx].setColor(Color.TAN);
            blessOption.addActor(levelLabels[idx]);
            optionLabels[idx] = new Label("", GameUtils.getPanelButtonStyle());
            optionLabels[idx].setBounds(levelLabels[idx].getX() + levelLabels[idx].getWidth() + 25, 40, 330, 20);
            optionLabels[idx].setAlignment(8);
            blessOption.addActor(optionLabels[idx]);

            // row() ends the table row after each option, so options stack vertically with 5 px
            // between them.
            contentPanel.add(blessOption).width(470).height(100).padBottom(5).row();
        }

        // Close the popup on any click outside the panel
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the window itself are handled. A click on a child
                // actor such as the panel or exit button has that child as its target and is
                // ignored.
                if (event.getTarget() instanceof BlessWindow) {
                    // Any click that falls inside the panel rectangle keeps the popup open.
                    if (x > panel.getX() && x <= panel.getX() + panel.getWidth() && y > panel.getY() && y <= panel.getY() + panel.getHeight()) {
                        return;
                    }
                    BlessWindow.this.hide(null);
                }
            }

        });

        // Puts the close button near the panel's top-right corner, at (480, 550).
        ImageButton exitBtn = createExitButton(panel.getWidth() - 50, panel.getHeight() - 50);
        panel.addActor(exitBtn);
    }

    @Override
    public void openPopup() {
        super.openPopup();

        for (int idx = 0; idx < GameData.getInstance().blessIds.length; idx++) {
            String uid = GameData.getInstance().blessIds[idx];
            String[] blessData = GameData.getInstance().getRecord(uid);
            if(blessData==null) continue;

            // Record fields used: [1] is the level, [2] the base value, [3] the type, and [0] is
            // passed through to calcSkillBonus.
            int curLevel = GameUtils.parseIntSafe(blessData[1]);
            String blessType = blessData[3];
            float baseValue = GameUtils.parseFloatSafe(blessData[2]);
            // The bonus is formatted with the "float1" style and prefixed with the [GOLD] colour
            // markup tag.
            String blessValue = "[GOLD]" + GameUtils.formatWithStyle(GameUtils.calcSkillBonus(blessType, blessData[0], curLevel, baseValue), "float1");

            levelLabels[idx].setText("Lv " + curLevel);
            // Newlines in the localized text become spaces so the effect fits the single
            // 20-px-high label.
            optionLabels[idx].setText(GameUtils.localizeWithArg("item.option." + blessType, blessValue).replaceAll("\n", " "));
        }
    }
}
