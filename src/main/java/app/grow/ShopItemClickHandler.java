/*
 * Click handler for shop pack buttons, where packIds[0] is the pack id. Three hero packs and one
 * skill pack open a reusable selection dialog. That dialog's listener (ShopPopupListener or
 * ShopPopupListenerAlt) later calls panel.buyPack with the chosen id. Every other pack calls
 * buyPack at once with an empty id. Before opening a dialog, a stored count is checked against the
 * number in packIds[2].
 */
package app.grow;

import app.pet.HeroSelectPanel;
import app.pet.SkillSelectPanel;
import app.sound.GameData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.Assets;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

/*package*/ class ShopItemClickHandler extends ChangeListener {
    final ShopPanel panel;
    final String[] packIds;

    ShopItemClickHandler(ShopPanel panel, String[] packIds) {
        this.panel = panel;
        this.packIds = packIds;
    }

    @Override
    public void changed(ChangeEvent event, Actor x) {
        ImageTextButton b = (ImageTextButton) x;
        try {
            String id = packIds[0];
            if (id.equals("shoppackb4")
                || id.equals("shoppacke2")
                || id.equals("shoppacke3")) {
                // The number in packIds[2] is compared with the count in the record's second
                // field. A missing record counts as 0. For example, packIds[2] "3" with a stored
                // count of 3 returns without opening anything.
                int price = Integer.parseInt(packIds[2]);
                String[] shopData = GameData.getInstance().getRecord(id);
                int count = shopData != null ? GameUtils.parseIntSafe(shopData[1]) : 0;
                if (count >= price) {
                    return;
                }

                // The dialog is created once and kept on the panel. Its listener is replaced on
                // every click, so it always refers to the button clicked last.
                if (panel.shopMenuDialog == null) {
                    Window.WindowStyle config = new Window.WindowStyle();
                    config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                    config.background = GameUtils.getDarkestBackground();
                    panel.shopMenuDialog = new HeroSelectPanel("", config);
                }
                panel.shopMenuDialog.selectionListener = new ShopPopupListener(this, b);
                // Selection count per pack: shoppackb4 2, shoppacke2 3, shoppacke3 5.
                int selCount = 2;
                if (id.equals("shoppacke2")) {
                    selCount = 3;
                } else if (id.equals("shoppacke3")) {
                    selCount = 5;
                }
                panel.shopMenuDialog.refreshSelection("shopMenu", selCount);
                panel.shopMenuDialog.show(panel.getStage(), null);
                // Bounds are set after show to a 700 by 700 box centred on the design size, its
                // origin being half the design width and height minus 350.
                panel.shopMenuDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 350, 700, 700);
            } else if (id.equals("shoppacke4")) {
                int price = Integer.parseInt(packIds[2]);
                String[] shopData = GameData.getInstance().getRecord(id);
                int count = shopData != null ? GameUtils.parseIntSafe(shopData[1]) : 0;
                if (count >= price) {
                    return;
                }

                // shoppacke4 uses the separate skill selection dialog, also created lazily and
                // reused.
                if (panel.rootDialog == null) {
                    Window.WindowStyle config = new Window.WindowStyle();
                    config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
                    config.background = GameUtils.getDarkestBackground();
                    panel.rootDialog = new SkillSelectPanel("", config);
                }
                panel.rootDialog.selectListener = new ShopPopupListenerAlt(this, b);
                panel.rootDialog.populate("shopMenu", 6, 8);
                panel.rootDialog.show(panel.getStage(), null);
                panel.rootDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 350, 700, 700);
            } else {
                // Packs without a selection step are bought directly with an empty selection id.
                panel.buyPack(b, packIds, "");
            }
        } catch (Exception err) {
            // Any exception, for example a non-numeric packIds[2], is only printed.
            err.printStackTrace();
        }
    }
}
