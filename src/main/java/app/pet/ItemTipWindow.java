package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import com.badlogic.gdx.graphics.Color;
import listeners.Drawable;
import ui.Image;
import ui.Label;
import ui.Panel;
import ui.Screen;

/**
 * Small tooltip placed at the given point; each showItem restarts its timer.
 */
public class ItemTipWindow extends BasePopup {

    Image icon;
    Label nameLabel, descLabel;
    float elapsed = 0f;

    public ItemTipWindow(String name, Screen.ScreenConfig config) {
        super(name, config);

        N1(false);

        Panel panel = new Panel();
        Drawable drawable = new Drawable(GameUtils.getAtlas("gui").m("titleBg2"));
        panel.G1(drawable);
        panel.j0(0, 5, 280, 75);

        icon = new Image();
        icon.o0("");
        icon.j0(15, 35, 30, 30);
        nameLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        nameLabel.j0(60, icon.R() + 2.5f, 180, 20);
        nameLabel.R0(0.95f);

        descLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        descLabel.j0(20, 10, 200, 20);
        descLabel.l0(Color.f);
        descLabel.R0(GameData.getInstance().language.equals("ko") ? 0.92f : 0.85f);

        panel.H0(icon);
        panel.H0(nameLabel);
        panel.H0(descLabel);

        R1().H0(panel);
    }

    public void showItem(int x, int y, String itemId, String level) {
        super.openPopup();

        r0(x, y);

        if (!icon.D().equals("itemId")) {
            icon.K0(new Drawable(GameUtils.getAtlas("icon").m(itemId)));
        }
        icon.o0(itemId);
        // Ids of at most three characters starting with s, c or r are weapon ids with a numeric
        // tail, e.g. "s12" gives 12; a non-numeric tail or a bare letter makes Integer.parseInt
        // throw.
        if (itemId.length() <= 3
                && (itemId.startsWith("s") || itemId.startsWith("c") || itemId.startsWith("r"))) {
            int value = Integer.parseInt(itemId.substring(1, itemId.length()));
            int circleSlot = GameUtils.calcCircleSlot(value);
            nameLabel.U0(GameUtils.localize("weapon." + itemId));
            // The number comes first, e.g. slot 3 gives "3" followed by the localized suffix.
            descLabel.U0(circleSlot + GameUtils.localize("other.garde"));
        } else {
            nameLabel.U0(GameUtils.localize("other." + itemId));
            descLabel.U0(GameUtils.localize("other." + itemId + ".des"));
        }

        // Reset so a tip reopened before hiding stays up the full second again.
        elapsed = 0;
    }

    @Override
    public void tick(float dt) {
        super.tick(dt);

        // Hide the tip after one second
        elapsed += dt;
        if (elapsed > 1) {
            elapsed = 0;
            T1(null);
        }
    }
}
