/*
 * Shows a popup grid of the grade 6 heroes in the saved hero table and lets the player mark one
 * and confirm it. The constructor builds the cells once, and each cell stores its count label in
 * heroLabels by cell index. refreshSelection reopens the panel, sets the confirm caption from the
 * caller's source, writes the same count on every cell and clears the selection. Selection state
 * is selectedHeroId plus the single selectionFrame image, which moves into the tapped cell. The
 * confirm button hands the chosen id to selectionListener.
 */
package app.pet;

import app.asset.GameUtils;
import app.asset.InputCallback;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.utils.JsonValue;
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

public class HeroSelectPanel extends BasePopup {
    Table contentPanel;
    TextButton confirmButton;
    Image selectionFrame;
    /**
     * An empty string means no hero is selected; the confirm handler tests its length.
     */
    String selectedHeroId = "";
    /**
     * Slots fill in cell order; refreshSelection stops at the first null slot.
     */
    Label[] heroLabels = new Label[12];
    /**
     * The caller supplies this callback. When it is null, confirming a selection does nothing.
     */
    public InputCallback selectionListener;

    public HeroSelectPanel(String name, Window.WindowStyle config) {
        super(name, config);
        this.contentPanel = (new Table()).center();
        this.contentPanel.setBounds(0.0F, 80.0F, 700.0F, 600.0F);
        this.getContentTable().addActor(this.contentPanel);
        Label titleLabel = new Label(GameUtils.localize("other.hero.grade6.select"), GameUtils.getPrimaryButtonStyle());
        titleLabel.setBounds(this.contentPanel.getWidth() / 2.0F - 150.0F, this.contentPanel.getHeight() - 60.0F, 300.0F, 20.0F);
        titleLabel.setColor(Color.TAN);
        titleLabel.setFontScale(1.05F);
        titleLabel.setAlignment(1);
        this.contentPanel.addActor(titleLabel);
        Image divider = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        divider.setBounds(this.contentPanel.getWidth() / 2.0F - 200.0F, titleLabel.getY() - 30.0F, 400.0F, 15.0F);
        this.contentPanel.addActor(divider);
        JsonValue heroTable = GameSave.getInstance().getHeroTable();
        JsonValue.JsonIterator heroIterator = heroTable.iterator();

        // Only grade 6 heroes get a cell; five cells per row
        int cellIndex = 0;
        while (heroIterator.hasNext()) {
            JsonValue hero = heroIterator.next();
            String heroId = hero.name;
            // Each hero's grade is read from field 3 of its GameData record; every id in the saved
            // table must have a record.
            int grade = GameUtils.parseIntSafe(GameData.getInstance().getHeroData(heroId)[3]);
            if (grade == 6) {
                // A cell ends its row when (cellIndex+1) is a multiple of 5, so cells 4, 9 and so
                // on close rows of five.
                if (cellIndex > 0 && (cellIndex + 1) % 5 == 0) {
                    this.contentPanel.add(this.createHeroCell(heroId, cellIndex)).width(110.0F).height(110.0F).padBottom(10.0F).row();
                } else {
                    this.contentPanel.add(this.createHeroCell(heroId, cellIndex)).width(110.0F).height(110.0F).padRight(15.0F).padBottom(10.0F);
                }
                ++cellIndex;
            }
        }

        this.selectionFrame = new Image(GameUtils.getAtlas("icon").findRegion("weapon_select"));
        // The frame is larger than the 110-unit cell and offset by -6, so it overhangs the cell's
        // edges. It has no parent until the first tap.
        this.selectionFrame.setBounds(-6.0F, -6.0F, 126.0F, 126.0F);
        this.selectionFrame.setTouchable(Touchable.disabled);
        this.confirmButton = new TextButton(GameUtils.localize("other.reward"), GameUtils.getGreenDarkButton());
        this.confirmButton.setBounds(this.contentPanel.getWidth() / 2.0F - 90.0F, 10.0F, 180.0F, 80.0F);
        this.contentPanel.addActor(this.confirmButton);
        this.confirmButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                // Confirming with nothing selected shows an error. Confirming with a selection
                // passes the id on, and the panel itself stays open.
                if (HeroSelectPanel.this.selectedHeroId.length() == 0) {
                    if (HeroSelectPanel.this.getStage() != null) {
                        GameUtils.showMessage(HeroSelectPanel.this.getStage(), GameUtils.localize("error.no.hero6"));
                    }

                } else {
                    if (HeroSelectPanel.this.selectionListener != null) {
                        HeroSelectPanel.this.selectionListener.onSuccess(HeroSelectPanel.this.selectedHeroId);
                    }

                }
            }
        });
        // Tapping outside the content closes the panel
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The same outside-tap rule as the shop: the target must be the panel itself and
                // the point outside the content bounds.
                if (event.getTarget() instanceof HeroSelectPanel && (x <= HeroSelectPanel.this.contentPanel.getX() || x > HeroSelectPanel.this.contentPanel.getX() + HeroSelectPanel.this.contentPanel.getWidth() || y <= HeroSelectPanel.this.contentPanel.getY() || y > HeroSelectPanel.this.contentPanel.getY() + HeroSelectPanel.this.contentPanel.getHeight())) {
                    HeroSelectPanel.this.hide(null);
                }

            }
        });
    }

    /**
     * Only "shopMenu" or "eventPeriod" give the buy caption; "heroSummon" and any other source
     * give the reward caption. A null source would throw on equals.
     */
    public void refreshSelection(String source, int amount) {
        super.openPopup();
        if (!source.equals("heroSummon") && (source.equals("shopMenu") || source.equals("eventPeriod"))) {
            this.confirmButton.setText(GameUtils.localize("other.buy"));
        } else {
            this.confirmButton.setText(GameUtils.localize("other.reward"));
        }

        // Walks the label slots that createHeroCell filled, one per grade 6 hero (at most twelve).
        for(int i = 0; i < this.heroLabels.length && this.heroLabels[i] != null; ++i) {
            this.heroLabels[i].setText("X " + Integer.toString(amount));
        }

        // The selection is reset on every open so an earlier pick is not carried into a new
        // request.
        this.selectedHeroId = "";
        this.selectionFrame.setVisible(false);
    }

    /**
     * index must be below 12, the length of heroLabels.
     */
    public Table createHeroCell(final String heroId, final int index) {
        Table cell = new Table();
        cell.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon6")));
        // The cell's name carries the hero id, and the click handler strips the prefix to recover
        // it.
        cell.setName("heroBtn_" + heroId);
        cell.setTouchable(Touchable.enabled);
        cell.setBounds(0.0F, 0.0F, 110.0F, 110.0F);
        Image heroImage = new Image(GameUtils.getAtlas("icon").findRegion("hero_" + heroId));
        heroImage.setName("heroImg_" + heroId);
        heroImage.setBounds(5.0F, 5.0F, 100.0F, 100.0F);
        // The image and label are untouchable so taps reach the cell Table itself. This keeps the
        // click target castable to Table.
        heroImage.setTouchable(Touchable.disabled);
        cell.addActor(heroImage);
        this.heroLabels[index] = new Label("", GameUtils.getPanelButtonStyle());
        this.heroLabels[index].setBounds(0.0F, 8.0F, 110.0F, 15.0F);
        this.heroLabels[index].setAlignment(1);
        this.heroLabels[index].setTouchable(Touchable.disabled);
        cell.addActor(this.heroLabels[index]);
        cell.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                try {
                    Table target = (Table)event.getTarget();
                    if (target == null || target.getName().equals("")) {
                        return;
                    }

                    // Tapping the selected hero again clears the selection
                    String clickedHeroId = event.getTarget().getName().replace("heroBtn_", "");
                    if (clickedHeroId.equals(HeroSelectPanel.this.selectedHeroId)) {
                        HeroSelectPanel.this.selectionFrame.setVisible(false);
                        HeroSelectPanel.this.selectedHeroId = "";
                    } else {
                        // addActor moves the single frame out of its previous cell, so only one
                        // cell shows the highlight at a time.
                        target.addActor(HeroSelectPanel.this.selectionFrame);
                        HeroSelectPanel.this.selectionFrame.setVisible(true);
                        HeroSelectPanel.this.selectedHeroId = clickedHeroId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return cell;
    }
}
