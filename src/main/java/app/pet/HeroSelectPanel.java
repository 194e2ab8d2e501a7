package app.pet;

import app.asset.GameUtils;
import app.asset.InputCallback;
import app.sound.GameData;
import app.sound.GameSave;
import data.ConfigNode;
import graphics.Color;
import listeners.ClickListener;
import listeners.ClickListener2;
import listeners.Drawable;
import scene.Actor;
import scene.Event2;
import scene.Touchable;
import ui.Button2;
import ui.Image;
import ui.Label;
import ui.Panel;
import ui.Screen;

/**
 * Lets the player pick one grade 6 hero. The choice is reported through selectionListener as the
 * hero id.
 */
public class HeroSelectPanel extends BasePanel {
    Panel contentPanel;
    Button2 confirmButton;
    Image selectionFrame;
    String selectedHeroId = "";
    Label[] heroLabels = new Label[12];
    public InputCallback selectionListener;

    public HeroSelectPanel(String name, Screen.ScreenConfig config) {
        super(name, config);
        this.contentPanel = (new Panel()).j1();
        this.contentPanel.j0(0.0F, 80.0F, 700.0F, 600.0F);
        this.R1().H0(this.contentPanel);
        Label titleLabel = new Label(GameUtils.localize("other.hero.grade6.select"), GameUtils.getPrimaryButtonStyle());
        titleLabel.j0(this.contentPanel.O() / 2.0F - 150.0F, this.contentPanel.B() - 60.0F, 300.0F, 20.0F);
        titleLabel.l0(Color.C);
        titleLabel.R0(1.05F);
        titleLabel.O0(1);
        this.contentPanel.H0(titleLabel);
        Image divider = new Image(GameUtils.getAtlas("gui").m("line4"));
        divider.j0(this.contentPanel.O() / 2.0F - 200.0F, titleLabel.R() - 30.0F, 400.0F, 15.0F);
        this.contentPanel.H0(divider);
        ConfigNode heroTable = GameSave.getInstance().getHeroTable();
        ConfigNode.Iterator2 heroIterator = heroTable.iterator();

        // Only grade 6 heroes get a cell; five cells per row
        int cellIndex = 0;
        while (heroIterator.hasNext()) {
            ConfigNode hero = heroIterator.next();
            String heroId = hero.name;
            // Field 3 of the hero data holds the grade. getHeroData must return data for every id
            // in the hero table, because a null result would throw here.
            int grade = GameUtils.parseIntSafe(GameData.getInstance().getHeroData(heroId)[3]);
            if (grade == 6) {
                if (cellIndex > 0 && (cellIndex + 1) % 5 == 0) {
                    this.contentPanel.g1(this.createHeroCell(heroId, cellIndex)).x(110.0F).i(110.0F).o(10.0F).s();
                } else {
                    this.contentPanel.g1(this.createHeroCell(heroId, cellIndex)).x(110.0F).i(110.0F).q(15.0F).o(10.0F);
                }
                ++cellIndex;
            }
        }

        // One shared frame is attached to whichever cell is chosen. At -6 offset and 126 size, it
        // extends past the 110-pixel cell on every side.
        this.selectionFrame = new Image(GameUtils.getAtlas("icon").m("weapon_select"));
        this.selectionFrame.j0(-6.0F, -6.0F, 126.0F, 126.0F);
        this.selectionFrame.y0(Touchable.disabled);
        this.confirmButton = new Button2(GameUtils.localize("other.reward"), GameUtils.getGreenDarkButton());
        this.confirmButton.j0(this.contentPanel.O() / 2.0F - 90.0F, 10.0F, 180.0F, 80.0F);
        this.contentPanel.H0(this.confirmButton);
        this.confirmButton.o(new ClickListener() {
            @Override
            public void b(ClickListener.ClickEvent clickEvent, Actor actor) {
                // An empty selectedHeroId means nothing is chosen, so confirming only shows an
                // error.
                if (HeroSelectPanel.this.selectedHeroId.length() == 0) {
                    if (HeroSelectPanel.this.L() != null) {
                        GameUtils.showMessage(HeroSelectPanel.this.L(), GameUtils.localize("error.no.hero6"));
                    }

                } else {
                    if (HeroSelectPanel.this.selectionListener != null) {
                        HeroSelectPanel.this.selectionListener.onInput(HeroSelectPanel.this.selectedHeroId);
                    }

                }
            }
        });
        // Tapping outside the content closes the panel
        this.o(new ClickListener2() {
            @Override
            public void l(Event2 event, float x, float y) {
                if (event.e() instanceof HeroSelectPanel && (x <= HeroSelectPanel.this.contentPanel.P() || x > HeroSelectPanel.this.contentPanel.P() + HeroSelectPanel.this.contentPanel.O() || y <= HeroSelectPanel.this.contentPanel.R() || y > HeroSelectPanel.this.contentPanel.R() + HeroSelectPanel.this.contentPanel.B())) {
                    HeroSelectPanel.this.onClose(null);
                }

            }
        });
    }

    /**
     * Reopens the panel for a new grant. It sets the button caption from the source, writes the
     * same amount on every cell, and clears any earlier selection.
     */
    public void refreshSelection(String source, int amount) {
        super.openPopup();
        // Only shopMenu and eventPeriod get the buy caption. heroSummon and every other source get
        // reward.
        if (!source.equals("heroSummon") && (source.equals("shopMenu") || source.equals("eventPeriod"))) {
            this.confirmButton.a2(GameUtils.localize("other.buy"));
        } else {
            this.confirmButton.a2(GameUtils.localize("other.reward"));
        }

        // Walks all twelve label slots, so each must already have been filled by createHeroCell.
        for(int i = 0; i < this.heroLabels.length; ++i) {
            this.heroLabels[i].U0("X " + Integer.toString(amount));
        }

        this.selectedHeroId = "";
        this.selectionFrame.z0(false);
    }

    public Panel createHeroCell(final String heroId, final int index) {
        Panel cell = new Panel();
        cell.G1(new Drawable(GameUtils.getAtlas("icon").m("weapon6")));
        // The cell name carries the hero id, and the click handler strips "heroBtn_" to recover
        // it.
        cell.o0("heroBtn_" + heroId);
        cell.y0(Touchable.enabled);
        cell.j0(0.0F, 0.0F, 110.0F, 110.0F);
        Image heroImage = new Image(GameUtils.getAtlas("icon").m("hero_" + heroId));
        heroImage.o0("heroImg_" + heroId);
        heroImage.j0(5.0F, 5.0F, 100.0F, 100.0F);
        // The image and the label ignore touches, so taps reach the cell, whose name holds the
        // hero id.
        heroImage.y0(Touchable.disabled);
        cell.H0(heroImage);
        this.heroLabels[index] = new Label("", GameUtils.getPanelButtonStyle());
        this.heroLabels[index].j0(0.0F, 8.0F, 110.0F, 15.0F);
        this.heroLabels[index].O0(1);
        this.heroLabels[index].y0(Touchable.disabled);
        cell.H0(this.heroLabels[index]);
        cell.o(new ClickListener2() {
            @Override
            public void l(Event2 event, float x, float y) {
                try {
                    Panel target = (Panel)event.e();
                    // Taps whose target has no name are ignored.
                    if (target == null || target.D().equals("")) {
                        return;
                    }

                    // Tapping the selected hero again clears the selection
                    String clickedHeroId = event.e().D().replace("heroBtn_", "");
                    if (clickedHeroId.equals(HeroSelectPanel.this.selectedHeroId)) {
                        HeroSelectPanel.this.selectionFrame.z0(false);
                        HeroSelectPanel.this.selectedHeroId = "";
                    } else {
                        target.H0(HeroSelectPanel.this.selectionFrame);
                        HeroSelectPanel.this.selectionFrame.z0(true);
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
