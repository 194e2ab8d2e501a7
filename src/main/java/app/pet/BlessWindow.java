package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import com.badlogic.gdx.graphics.Color;
import listeners.ClickListener2;
import listeners.Drawable;
import scene.Actor;
import scene.Event2;
import ui.Image;
import ui.Label;
import ui.Panel;
import ui.Screen;
import ui.ScrollPane;

public class BlessWindow extends BasePopup {

    Panel panel;
    /**
     * Both label arrays are indexed in step with blessIds and sized once, so blessIds must not
     * grow after this window is built.
     */
    Label[] levelLabels = new Label[GameData.getInstance().blessIds.length];
    Label[] optionLabels = new Label[levelLabels.length];

    public BlessWindow(String name, Screen.ScreenConfig config) {
        super(name, config);

        panel = new Panel().I1();
        Drawable bgDrawable = new Drawable(GameUtils.getAtlas("gui").m("popupBg"));
        panel.G1(bgDrawable);
        panel.j0(5, 60, 530, 600);
        R1().H0(panel);

        Actor titleImg = new Image(GameUtils.getAtlas("gui").m("parchment"));
        titleImg.j0(panel.O() / 2 - 150, panel.B() - 50, 300, 60);
        panel.H0(titleImg);

        Label warningLb = new Label(GameUtils.localize("other.bless.info"), GameUtils.getPrimaryButtonStyle());
        warningLb.j0(titleImg.P(), titleImg.R(), titleImg.O(), 55);
        warningLb.O0(1);
        panel.H0(warningLb);

        Panel contentPanel = new Panel().I1();
        ScrollPane scrollPane = new ScrollPane(contentPanel, new ScrollPane.ListContent());
        scrollPane.B1(false);
        scrollPane.j0(5, 30, 520, 500);
        panel.H0(scrollPane);

        // Rows are built once here; openPopup only refreshes their text.
        for (int idx = 0; idx < GameData.getInstance().blessIds.length; idx++) {
            String uid = GameData.getInstance().blessIds[idx];
            String[] blessData = GameData.getInstance().getBlessData(uid);
            // Ids without data get no row and leave null slots in both arrays, which openPopup
            // skips only while getBlessData stays null for the same ids.
            if(blessData==null) continue;

            // Bless data layout as used here: [0] goes to calcBonusWithBase, [1] level, [2] base
            // value, [3] type; at least four entries are required.
            String blessType = blessData[3];

            Panel blessOption = new Panel();
            blessOption.o0("tblInfo_" + uid);
            Drawable detailBg = new Drawable(GameUtils.getAtlas("gui").m("detailBg"));
            blessOption.G1(detailBg);
            Actor icon = new Image(GameUtils.getAtlas("icon").m("bless_" + blessType));
            icon.j0(15, 15, 70, 70);
            blessOption.H0(icon);
            levelLabels[idx] = new Label("", GameUtils.getSecondaryButtonStyle());
            levelLabels[idx].o0("levelLb_" + uid);
            levelLabels[idx].j0(icon.P() + icon.O() + 25, 40, 40, 20);
            levelLabels[idx].O0(8);
            levelLabels[idx].R0(0.95f);
            levelLabels[idx].l0(Color.C);
            blessOption.H0(levelLabels[idx]);
            optionLabels[idx] = new Label("", GameUtils.getPanelButtonStyle());
            optionLabels[idx].j0(levelLabels[idx].P() + levelLabels[idx].O() + 25, 40, 330, 20);
            optionLabels[idx].O0(8);
            blessOption.H0(optionLabels[idx]);

            contentPanel.g1(blessOption).x(470).i(100).o(5).s();
        }

        // Close the popup on any click outside the panel
        o(new ClickListener2() {
            @Override
            public void clicked(Event2 event, float x, float y) {
                if (event.e() instanceof BlessWindow) {
                    // Lower bounds are strict and upper bounds inclusive, so a click exactly on
                    // the P or R edge counts as outside.
                    if (x > panel.P() && x <= panel.P() + panel.O() && y > panel.R() && y <= panel.R() + panel.B()) {
                        return;
                    }
                    BlessWindow.this.T1(null);
                }
            }

        });

        Image exitBtn = createExitButton(panel.O() - 50, panel.B() - 50);
        panel.H0(exitBtn);
    }

    @Override
    public void openPopup() {
        super.openPopup();

        // Recomputed on every open so level changes made since construction are shown.
        for (int idx = 0; idx < GameData.getInstance().blessIds.length; idx++) {
            String uid = GameData.getInstance().blessIds[idx];
            String[] blessData = GameData.getInstance().getBlessData(uid);
            if(blessData==null) continue;

            int curLevel = GameUtils.parseIntSafe(blessData[1]);
            String blessType = blessData[3];
            float baseValue = GameUtils.parseFloatSafe(blessData[2]);
            // [GOLD] is a color markup tag and only colors the value where the font has markup
            // enabled.
            String blessValue = "[GOLD]" + GameUtils.formatWithStyle(GameUtils.calcBonusWithBase(blessType, blessData[0], curLevel, baseValue), "float1");

            levelLabels[idx].U0("Lv " + curLevel);
            // Newlines in the localized text are flattened so the option fits one row.
            optionLabels[idx].U0(GameUtils.localizeWithArg("item.option." + blessType, blessValue).replaceAll("\n", " "));
        }
    }
}
