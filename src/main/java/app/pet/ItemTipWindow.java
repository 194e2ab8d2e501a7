/*
 * Shows a small non-modal tooltip with an item's icon, name and description, then hides itself.
 * showItem opens, positions and fills the popup and resets the shared elapsed timer. act advances
 * that timer each frame and hides the popup once more than a second has passed since the last
 * showItem call.
 */
package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class ItemTipWindow extends BasePopup {

    Image icon;
    Label nameLabel, descLabel;
    float elapsed = 0f;

    public ItemTipWindow(String name, Window.WindowStyle config) {
        super(name, config);

        // Non-modal, so input outside the tip still reaches other actors while it is shown.
        setModal(false);

        Table panel = new Table();
        TextureRegionDrawable drawable = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2"));
        panel.setBackground(drawable);
        panel.setBounds(0, 5, 280, 75);

        icon = new Image();
        icon.setName("");
        icon.setBounds(15, 35, 30, 30);
        nameLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        nameLabel.setBounds(60, icon.getY() + 2.5f, 180, 20);
        nameLabel.setFontScale(0.95f);

        descLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        descLabel.setBounds(20, 10, 200, 20);
        descLabel.setColor(Color.LIGHT_GRAY);
        // Uses a larger description font for "ko" (0.92) than for other languages (0.85).
        descLabel.setFontScale(GameData.getInstance().language.equals("ko") ? 0.92f : 0.85f);

        panel.addActor(icon);
        panel.addActor(nameLabel);
        panel.addActor(descLabel);

        getContentTable().addActor(panel);
    }

    public void showItem(int x, int y, String itemId, String level) {
        super.openPopup();

        setPosition(x, y);

        if (!icon.getName().equals("itemId")) {
            icon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(itemId)));
        }
        // The icon's name holds the id of the item last shown.
        icon.setName(itemId);
        // Ids of at most three characters that start with s, c or r take the weapon branch. For
        // example, "s12" parses to 12. A non-numeric tail, or a bare "s", makes Integer.parseInt
        // throw NumberFormatException.
        if (itemId.length() <= 3
                && (itemId.startsWith("s") || itemId.startsWith("c") || itemId.startsWith("r"))) {
            int value = Integer.parseInt(itemId.substring(1, itemId.length()));
            int circleSlot = GameUtils.getReverseSlot(value);
            nameLabel.setText(GameUtils.localize("weapon." + itemId));
            // The description is the slot number from getReverseSlot followed directly by the
            // localized suffix.
            descLabel.setText(circleSlot + GameUtils.localize("other.garde"));
        } else {
            // Other items use "other." + id for the name and the same key with ".des" appended for
            // the description.
            nameLabel.setText(GameUtils.localize("other." + itemId));
            descLabel.setText(GameUtils.localize("other." + itemId + ".des"));
        }

        // Restarting the timer gives each showItem call a full second on screen.
        elapsed = 0;
    }

    @Override
    public void act(float dt) {
        super.act(dt);

        // Hide the tip after one second
        elapsed += dt;
        // The test is strictly greater than one second. At 60 fps (dt ≈ 0.0167) the tip hides on
        // about the 61st frame.
        if (elapsed > 1) {
            elapsed = 0;
            hide(null);
        }
    }
}
