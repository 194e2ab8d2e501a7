/*
 * Builds a popup with five tabs of collection rows, keyed "ct1" through "ct54", and lets the
 * player raise a row's level once every item linked to that row has reached the level the row
 * requires. The constructor lays out the frame, the tab buttons and the close behaviour; openPopup
 * then builds the first tab's rows, builds whichever other tab is checked, and refreshes the tab
 * alert icons. Each tab's panel is created once, on first use, by its buildTab method, and after
 * that it is only refreshed through refreshItemRow. refreshItemRow finds its widgets by the actor
 * names that createTabEntry gives them. Field numbers cross for the middle tabs: tab3Button and
 * tab3AlertIcon go with tab2Panel and rows ct20-30, while tab2Button and tab2AlertIcon go with
 * tab3Panel and rows ct31-41.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

/**
 * Record fields read here from GameData.getRecord: [0] a name passed to calcSkillBonus, [1] the
 * current level, [2] the maximum level, [3] the per-level increment, [4] the option key, [5] the
 * unit suffix, [6] a "Y" flag, [7] comma-separated linked item keys and [8] comma-separated
 * required item levels, one per row level.
 */
public class CollectionWindow extends BasePopup {
    /**
     * Each panel stays null until its build method first runs; the tab switch listener tests for
     * null before toggling visibility.
     */
    Table tab1Panel, tab2Panel, tab3Panel;
    Table tab4Panel, tab5Panel;
    /**
     * Each content table sits inside its panel's scroll pane and holds one row per record;
     * refreshItemRow searches these tables by actor name.
     */
    Table tab1Content, tab2Content, tab3Content;
    Table tab4Content, tab5Content;
    Table popupPanel;
    TextButton tab1Button, tab3Button, tab2Button;
    /**
     * Each alert icon is a child of its tab button and starts hidden; refreshTabAlerts sets its
     * visibility.
     */
    Image tab1AlertIcon, tab3AlertIcon, tab2AlertIcon;
    TextButton tab4Button;
    Image tab4AlertIcon;
    TextButton tab5Button;
    Image tab5AlertIcon;

    public CollectionWindow(final String name, final Window.WindowStyle config) {
        super(name, config);

        // Every child added below is placed in popupPanel's own coordinates, a 680 by 860 area
        // whose bottom sits 70 units up the content table.
        this.popupPanel = new Table();
        this.popupPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg3")));
        this.popupPanel.setBounds(0, 70, 680, 860);
        this.getContentTable().addActor(this.popupPanel);

        Actor titleBackground = new Image(GameUtils.getAtlas("gui").findRegion("titleBg3"));
        // The title is centred horizontally: 680 / 2 - 190 = 150, so it spans x 150 to 530. Its y
        // of 860 - 15 = 845 lets it extend 55 units above the panel's top edge.
        titleBackground.setBounds(this.popupPanel.getWidth() / 2 - 190, this.popupPanel.getHeight() - 15, 380, 70);
        this.popupPanel.addActor(titleBackground);

        Label titleLabel = new Label(GameUtils.localize("other.collection"), GameUtils.getPrimaryButtonStyle());
        titleLabel.setBounds(titleBackground.getX(), titleBackground.getY() + 5, 380, 70);
        titleLabel.setAlignment(1);
        this.popupPanel.addActor(titleLabel);

        // All five tabs share this one style, and checked reuses the pressed drawable, so the
        // selected tab keeps its pressed look.
        TextButton.TextButtonStyle normalButton = new TextButton.TextButtonStyle();
        normalButton.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
        normalButton.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal"));
        normalButton.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_dim"));
        normalButton.checked = normalButton.down;
        this.tab1Button = new TextButton(GameUtils.localize("menu.btn2"), normalButton);
        // Each following tab sits 4 units to the right of the previous one, with the same size.
        // The x positions work out to 50, 164, 278, 392 and 506, so the last tab ends at 616,
        // inside the 680-wide panel.
        this.tab1Button.setBounds(50, 770, 110, 45);

        this.tab1AlertIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        this.tab1AlertIcon.setVisible(false);
        // These coordinates are relative to the button. The icon sits 20 units in from the
        // button's right edge and 20 up; the other icons reuse tab1Button's width because every
        // tab has the same width.
        this.tab1AlertIcon.setPosition(this.tab1Button.getWidth() - 20, 20);
        this.tab1Button.addActor(this.tab1AlertIcon);

        this.popupPanel.addActor(this.tab1Button);

        this.tab2Button = new TextButton(GameUtils.localize("other.skill"), normalButton);
        // The x position chains off the previous tab: 50 + 110 + 4 = 164.
        this.tab2Button.setBounds(this.tab1Button.getX() + this.tab1Button.getWidth() + 4, this.tab1Button.getY(), this.tab1Button.getWidth(), this.tab1Button.getHeight());

        this.tab2AlertIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        this.tab2AlertIcon.setVisible(false);
        this.tab2AlertIcon.setPosition(this.tab1Button.getWidth() - 20, 20);
        this.tab2Button.addActor(this.tab2AlertIcon);

        this.popupPanel.addActor(this.tab2Button);

        this.tab3Button = new TextButton(GameUtils.localize("other.hero"), normalButton);
        // Labelled with the hero text; the listener and openPopup pair this button with tab2Panel
        // and buildTab2.
        this.tab3Button.setBounds(this.tab2Button.getX() + this.tab1Button.getWidth() + 4, this.tab1Button.getY(), this.tab1Button.getWidth(), this.tab1Button.getHeight());
        this.tab3AlertIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        this.tab3AlertIcon.setVisible(false);
        this.tab3AlertIcon.setPosition(this.tab1Button.getWidth() - 20, 20);
        this.tab3Button.addActor(this.tab3AlertIcon);

        this.popupPanel.addActor(this.tab3Button);
        this.tab4Button = new TextButton(GameUtils.localize("other.pet"), normalButton);
        this.tab4Button.setBounds(this.tab3Button.getX() + this.tab1Button.getWidth() + 4, this.tab1Button.getY(), this.tab1Button.getWidth(), this.tab1Button.getHeight());
        this.tab4AlertIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        this.tab4AlertIcon.setVisible(false);
        this.tab4AlertIcon.setPosition(this.tab1Button.getWidth() - 20, 20);
        this.tab4Button.addActor(this.tab4AlertIcon);

        this.popupPanel.addActor(this.tab4Button);
        this.tab5Button = new TextButton(GameUtils.localize("other.altar"), normalButton);
        // The x position is 392 + 110 + 4 = 506.
        this.tab5Button.setBounds(this.tab4Button.getX() + this.tab1Button.getWidth() + 4, this.tab1Button.getY(), this.tab1Button.getWidth(), this.tab1Button.getHeight());
        this.tab5AlertIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
        this.tab5AlertIcon.setVisible(false);
        this.tab5AlertIcon.setPosition(this.tab1Button.getWidth() - 20, 20);
        this.tab5Button.addActor(this.tab5AlertIcon);

        this.popupPanel.addActor(this.tab5Button);

        // The label scale is set on each button separately; the shared style does not carry it.
        this.tab1Button.getLabel().setFontScale(0.9f);
        this.tab3Button.getLabel().setFontScale(0.9f);
        this.tab2Button.getLabel().setFontScale(0.9f);
        this.tab4Button.getLabel().setFontScale(0.9f);
        this.tab5Button.getLabel().setFontScale(0.9f);

        Image lineImage = new Image(GameUtils.getAtlas("gui").findRegion("line"));
        // The divider runs under the tab row at y 765, spanning x 35 to 645 and matching the
        // 35-unit side margins of the tab panels.
        lineImage.setBounds(35, this.tab1Button.getY() - 5, this.popupPanel.getWidth() - 70, 4);
        this.popupPanel.addActor(lineImage);

        // One listener is shared by all five tabs; it shows the panel that matches the checked
        // button and lazily builds or refreshes that tab's rows.
        ChangeListener tabSwitchListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent clickEvent, Actor actor) {
                // When the button group moves the check, the old button also fires a change event
                // as it is unchecked. Returning here means only the newly checked button plays the
                // click sound and triggers a rebuild.
                if (!((TextButton) actor).isChecked()) {
                    return;
                }
                SoundManager.getInstance().playEffect("uiClick1");
                // A panel is null until it has been built, so tabs that were never opened are
                // skipped.
                if (CollectionWindow.this.tab1Panel != null) {
                    CollectionWindow.this.tab1Panel.setVisible(CollectionWindow.this.tab1Button.isChecked());
                }
                if (CollectionWindow.this.tab2Panel != null) {
                    // The crossed pairing is intended by the layout: the hero-labelled tab3Button
                    // shows tab2Panel, and the skill-labelled tab2Button shows tab3Panel.
                    CollectionWindow.this.tab2Panel.setVisible(CollectionWindow.this.tab3Button.isChecked());
                }
                if (CollectionWindow.this.tab3Panel != null) {
                    CollectionWindow.this.tab3Panel.setVisible(CollectionWindow.this.tab2Button.isChecked());
                }
                if (CollectionWindow.this.tab4Panel != null) {
                    CollectionWindow.this.tab4Panel.setVisible(CollectionWindow.this.tab4Button.isChecked());
                }
                if (CollectionWindow.this.tab5Panel != null) {
                    CollectionWindow.this.tab5Panel.setVisible(CollectionWindow.this.tab5Button.isChecked());
                }

                // Tab 1 is not rebuilt here because openPopup builds it each time the popup opens.
                // For the other tabs, the first call creates the panel, and later calls refresh
                // rows that are not yet at their maximum level.
                if (!CollectionWindow.this.tab1Button.isChecked()) {
                    if (CollectionWindow.this.tab3Button.isChecked()) {
                        CollectionWindow.this.buildTab2();
                    } else if (CollectionWindow.this.tab2Button.isChecked()) {
                        CollectionWindow.this.buildTab3();
                    } else if (CollectionWindow.this.tab4Button.isChecked()) {
                        CollectionWindow.this.buildTab4();
                    } else if (CollectionWindow.this.tab5Button.isChecked()) {
                        CollectionWindow.this.buildTab5();
                    }
                }
            }
        };

        // With both the minimum and maximum check counts at 1, exactly one tab stays checked.
        // Clicking the already checked tab cannot uncheck it.
        ButtonGroup<TextButton> buttonGroup = new ButtonGroup<>();
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.setMinCheckCount(1);
        buttonGroup.add(this.tab1Button);
        // Add order does not have to follow field numbers; the group only tracks membership and
        // the check count.
        buttonGroup.add(this.tab3Button);
        buttonGroup.add(this.tab2Button);
        buttonGroup.add(this.tab4Button);
        buttonGroup.add(this.tab5Button);
        // Listeners are attached after the buttons join the group, so the group's initial check of
        // a button does not run the tab switch logic before the popup opens.
        this.tab1Button.addListener(tabSwitchListener);
        this.tab3Button.addListener(tabSwitchListener);
        this.tab2Button.addListener(tabSwitchListener);
        this.tab4Button.addListener(tabSwitchListener);
        this.tab5Button.addListener(tabSwitchListener);
        // The exit button is placed at the panel's top edge, 60 units in from its right side.
        this.popupPanel.addActor(this.createExitButton(this.popupPanel.getWidth() - 60, this.popupPanel.getHeight()));

        // Touching outside the popup panel closes any child popup
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event2, float x, float y) {
                // The target is the window itself only when the press lands on its own area rather
                // than on a child actor, such as the panel or a button.
                if (!(event2.getTarget() instanceof CollectionWindow)) {
                    return;
                }
                // A click inside popupPanel's rectangle does nothing. The left and bottom edges
                // are exclusive and the right and top edges inclusive.
                if (x > CollectionWindow.this.popupPanel.getX() && x <= CollectionWindow.this.popupPanel.getX() + CollectionWindow.this.popupPanel.getWidth() && y > CollectionWindow.this.popupPanel.getY() && y <= CollectionWindow.this.popupPanel.getY() + CollectionWindow.this.popupPanel.getHeight()) {
                    return;
                }
                // Only presses outside popupPanel reach this line, and they hide this window.
                CollectionWindow.this.hide(null);
            }
        });
    }

    /**
     * Runs the base open logic first, then fills in the content. Any exception raised while
     * building or refreshing is printed and swallowed, so the popup still opens.
     */
    @Override
    public void openPopup() {
        super.openPopup();
        try {
            // Tab 1 must be built before any other tab, because buildTab2 through buildTab5 size
            // their rows from tab1Panel's width. Calling tab1Panel.getWidth() while tab1Panel is
            // still null would throw.
            buildTab1();
            // Only the currently checked non-first tab is built or refreshed; the other tabs wait
            // until their button is checked.
            if (tab3Button.isChecked()) {
                buildTab2();
            } else if (tab2Button.isChecked()) {
                buildTab3();
            } else if (tab4Button.isChecked()) {
                buildTab4();
            } else if (tab5Button.isChecked()) {
                buildTab5();
            }
            // Alerts are recomputed on every open, including for tabs that have not been built
            // yet, because the check reads GameData directly.
            refreshTabAlerts();

            // When the active guide quest has this id, the guide step is set to 1 and the
            // resources are refreshed.
            if (GameData.getInstance().getGuideQuestId().equals("QM12ch")) {
                GameData.getInstance().setTutorialStep("QM12ch", 1);
                GameData.getInstance().refreshResources();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the first call, creates the scroll panel and one row per record ct1 to ct19. On later
     * calls, refreshes only the rows that are below their maximum level.
     */
    public void buildTab1() {
        int i;
        if (tab1Panel == null) {
            this.tab1Panel = new Table();
            // The panel is 610 wide and 860 - 155 = 705 tall. Its top edge at 755 sits just under
            // the divider line at 765.
            this.tab1Panel.setBounds(35, 50, this.popupPanel.getWidth() - 70, this.popupPanel.getHeight() - 155);

            this.popupPanel.addActor(this.tab1Panel);
            this.tab1Content = new Table().top();
            ScrollPane skillScrollPane = new ScrollPane(this.tab1Content, new ScrollPane.ScrollPaneStyle());
            // With flick scrolling off, a touch drag does not scroll the list.
            skillScrollPane.setFlickScroll(false);
            skillScrollPane.setBounds(0, 0, this.tab1Panel.getWidth(), this.tab1Panel.getHeight());
            this.tab1Panel.addActor(skillScrollPane);

            // i runs from 0 to 18, which gives keys ct1 through ct19.
            for (i = 0; i < 19; ++i) {
                String key = "ct" + (i + 1);
                Table entry = this.createTabEntry("tab1", key);
                // Each row takes the full panel width and is 180 tall, with 5 units of space below
                // it.
                this.tab1Content.add(entry).width(this.tab1Panel.getWidth()).height(180).padBottom(5).row();
                // Forcing the refresh fills in the labels even for rows that are already at their
                // maximum level.
                this.refreshItemRow("tab1", key, true);
            }
        } else {
            for (i = 0; i < 19; ++i) {
                String key = "ct" + (i + 1);
                // Without forcing, refreshItemRow returns early for rows that are at their maximum
                // level, so those rows keep the text they already show.
                this.refreshItemRow("tab1", key, false);
            }
        }
    }

    /**
     * Builds or refreshes rows ct20 to ct30, whose linked items are checked through getHeroData.
     * This runs when tab3Button is checked.
     */
    public void buildTab2() {
        int i;
        if (this.tab2Panel == null) {
            this.tab2Panel = new Table();
            this.tab2Panel.setBounds(35, 50, this.popupPanel.getWidth() - 70, this.popupPanel.getHeight() - 155);

            this.popupPanel.addActor(this.tab2Panel);
            this.tab2Content = new Table().top();
            ScrollPane skillScrollPane = new ScrollPane(this.tab2Content, new ScrollPane.ScrollPaneStyle());
            skillScrollPane.setFlickScroll(false);
            skillScrollPane.setBounds(0, 0, this.tab2Panel.getWidth(), this.tab2Panel.getHeight());
            this.tab2Panel.addActor(skillScrollPane);

            for (i = 20; i <= 30; ++i) {
                String key = "ct" + i;
                Table entry = this.createTabEntry("tab2", key);
                // The width comes from tab1Panel, so buildTab1 must already have run.
                this.tab2Content.add(entry).width(this.tab1Panel.getWidth()).height(180).padBottom(5).row();
                this.refreshItemRow("tab2", key, true);
            }
        } else {
            for (i = 20; i <= 30; ++i) {
                String key = "ct" + i;
                this.refreshItemRow("tab2", key, false);
            }
        }
    }

    /**
     * Builds or refreshes rows ct31 to ct41, whose linked items are checked through getSkillData.
     * This runs when tab2Button is checked.
     */
    public void buildTab3() {
        int i;
        if (this.tab3Panel == null) {
            this.tab3Panel = new Table();
            this.tab3Panel.setBounds(35, 50, this.popupPanel.getWidth() - 70, this.popupPanel.getHeight() - 155);

            this.popupPanel.addActor(this.tab3Panel);
            this.tab3Content = new Table().top();
            ScrollPane skillScrollPane = new ScrollPane(this.tab3Content, new ScrollPane.ScrollPaneStyle());
            skillScrollPane.setFlickScroll(false);
            skillScrollPane.setBounds(0, 0, this.tab3Panel.getWidth(), this.tab3Panel.getHeight());
            this.tab3Panel.addActor(skillScrollPane);

            for (i = 31; i <= 41; ++i) {
                String key = "ct" + i;
                Table entry = this.createTabEntry("tab3", key);
                this.tab3Content.add(entry).width(this.tab1Panel.getWidth()).height(180).padBottom(5).row();
                this.refreshItemRow("tab3", key, true);
            }
        } else {
            for (i = 31; i <= 41; ++i) {
                String key = "ct" + i;
                this.refreshItemRow("tab3", key, false);
            }
        }
    }

    /**
     * Builds or refreshes rows ct42 to ct50, whose linked items are checked through getPetData.
     */
    public void buildTab4() {
        int i;
        if (this.tab4Panel == null) {
            this.tab4Panel = new Table();
            this.tab4Panel.setBounds(35, 50, this.popupPanel.getWidth() - 70, this.popupPanel.getHeight() - 155);

            this.popupPanel.addActor(this.tab4Panel);
            this.tab4Content = new Table().top();
            ScrollPane skillScrollPane = new ScrollPane(this.tab4Content, new ScrollPane.ScrollPaneStyle());
            skillScrollPane.setFlickScroll(false);
            skillScrollPane.setBounds(0, 0, this.tab4Panel.getWidth(), this.tab4Panel.getHeight());
            this.tab4Panel.addActor(skillScrollPane);

            for (i = 42; i <= 50; ++i) {
                String key = "ct" + i;
                Table entry = this.createTabEntry("tab4", key);
                this.tab4Content.add(entry).width(this.tab1Panel.getWidth()).height(180).padBottom(5).row();
                this.refreshItemRow("tab4", key, true);
            }
        } else {
            for (i = 42; i <= 50; ++i) {
                String key = "ct" + i;
                this.refreshItemRow("tab4", key, false);
            }
        }
    }

    /**
     * Builds or refreshes rows ct51 to ct54, whose linked items are themselves collection records
     * read through getRecord.
     */
    public void buildTab5() {
        int i;
        if (this.tab5Panel == null) {
            this.tab5Panel = new Table();
            this.tab5Panel.setBounds(35, 50, this.popupPanel.getWidth() - 70, this.popupPanel.getHeight() - 155);

            this.popupPanel.addActor(this.tab5Panel);
            this.tab5Content = new Table().top();
            ScrollPane skillScrollPane = new ScrollPane(this.tab5Content, new ScrollPane.ScrollPaneStyle());
            skillScrollPane.setFlickScroll(false);
            skillScrollPane.setBounds(0, 0, this.tab5Panel.getWidth(), this.tab5Panel.getHeight());
            this.tab5Panel.addActor(skillScrollPane);

            for (i = 51; i <= 54; ++i) {
                String key = "ct" + i;
                Table entry = this.createTabEntry("tab5", key);
                this.tab5Content.add(entry).width(this.tab1Panel.getWidth()).height(180).padBottom(5).row();
                this.refreshItemRow("tab5", key, true);
            }
        } else {
            for (i = 51; i <= 54; ++i) {
                String key = "ct" + i;
                this.refreshItemRow("tab5", key, false);
            }
        }
    }

    /**
     * Lights a tab's alert icon when at least one of its rows is below its maximum level and every
     * linked item of that row already meets the required level. The check reads GameData directly,
     * so it works without any tab being built.
     */
    public void refreshTabAlerts() {
        boolean tab1HasAlert = false;
        boolean tab2HasAlert = false;
        boolean tab3HasAlert = false;
        boolean tab4HasAlert = false;
        boolean tab5HasAlert = false;

        // Rows ct1-19 belong to tab1, ct20-30 to tab2, ct31-41 to tab3, ct42-50 to tab4, ct51-54 to tab5
        for (int i = 0; i < 54; ++i) {
            // i runs from 0 to 53, which gives keys ct1 through ct54.
            String key = "ct" + (i + 1);
            String[] row = GameData.getInstance().getRecord(key);
            // Keys with no record are skipped.
            if (row == null) {
                continue;
            }
            // These checks skip the remaining rows of a tab once that tab already has an alert.
            // Keys are visited in ascending order, and a tab's flag can only be set while its own
            // rows are visited. So each upper-bound test can only match rows of the tab whose flag
            // is already set; for example, the "<= 54" test only becomes true after a row from
            // ct51 to ct54 has set it.
            if (i + 1 <= 19 && tab1HasAlert) {
                continue;
            }
            if (i + 1 <= 30 && tab2HasAlert) {
                continue;
            }
            if (i + 1 <= 41 && tab3HasAlert) {
                continue;
            }
            if (i + 1 <= 50 && tab4HasAlert) {
                continue;
            }
            if (i + 1 <= 54 && tab5HasAlert) {
                continue;
            }
            // The current level is read with parseIntSafe, but the maximum level is read with
            // Integer.parseInt, so a malformed maximum throws out of the method.
            int level = GameUtils.parseIntSafe(row[1]);
            int maxLevel = Integer.parseInt(row[2]);
            // Rows at their maximum level are not counted toward an alert.
            if (level < maxLevel) {
                String[] itemKeys = row[7].split(",");
                String[] requiredItems = row[8].split(",");
                // The requirement index is capped at the last entry. For example, with "1,3,5" and
                // level 4, the index becomes 2, so the requirement is 5.
                if (level > requiredItems.length - 1) {
                    level = requiredItems.length - 1;
                }
                int requiredLevel = Integer.parseInt(requiredItems[level]);
                int completedCount = 0;

                for (int j = 0; j < itemKeys.length; ++j) {
                    String itemKey = itemKeys[j];
                    int currentLevel = 0;
                    boolean exists = true;

                    // The data source for each linked item depends on the row's key range, using
                    // the same split into tabs as the build methods.
                    if (i + 1 <= 19) {
                        String[] itemData = (String[]) GameData.getInstance().getWeaponMap().get(itemKey);
                        if (itemData == null) {
                            exists = false;
                        } else {
                            // A tab 1 item counts as present whenever its weapon entry exists,
                            // even at level 0. In the other ranges, a level above 0 is also
                            // required.
                            currentLevel = Integer.parseInt(GameUtils.orEmptyString(itemData[0]));
                        }
                    } else if (i + 1 <= 30) {
                        String[] itemData = GameData.getInstance().getHeroData(itemKey);
                        if (itemData == null) {
                            exists = false;
                        } else {
                            currentLevel = GameUtils.parseIntSafe(itemData[0]);
                            if (currentLevel > 0) {
                                exists = true;
                            } else {
                                exists = false;
                            }
                        }
                    } else if (i + 1 <= 41) {
                        String[] itemData = GameData.getInstance().getSkillData(itemKey);
                        if (itemData == null) {
                            exists = false;
                        } else {
                            currentLevel = GameUtils.parseIntSafe(itemData[0]);
                            if (currentLevel > 0) {
                                exists = true;
                            } else {
                                exists = false;
                            }
                        }
                    } else if (i + 1 <= 50) {
                        String[] itemData = GameData.getInstance().getPetData(itemKey);
                        if (itemData == null) {
                            exists = false;
                        } else {
                            currentLevel = GameUtils.parseIntSafe(itemData[0]);
                            if (currentLevel > 0) {
                                exists = true;
                            } else {
                                exists = false;
                            }
                        }
                    } else if (i + 1 <= 54) {
                        String[] itemData = GameData.getInstance().getRecord(itemKey);
                        if (itemData == null) {
                            exists = false;
                        } else {
                            currentLevel = GameUtils.parseIntSafe(itemData[1]);
                            if (currentLevel > 0) {
                                exists = true;
                            } else {
                                exists = false;
                            }
                        }
                    }

                    if (exists && currentLevel >= requiredLevel) {
                        ++completedCount;
                    }
                }

                // Every linked item must meet the requirement; one short item keeps the row from
                // alerting.
                if (completedCount >= itemKeys.length) {
                    if (i + 1 <= 19) {
                        tab1HasAlert = true;
                    } else if (i + 1 <= 30) {
                        tab2HasAlert = true;
                    } else if (i + 1 <= 41) {
                        tab3HasAlert = true;
                    } else if (i + 1 <= 50) {
                        tab4HasAlert = true;
                    } else if (i + 1 <= 54) {
                        tab5HasAlert = true;
                    }
                }
            }
        }

        // The icon fields cross the same way as the buttons: tab3AlertIcon shows the hero range
        // result and tab2AlertIcon shows the skill range result.
        this.tab1AlertIcon.setVisible(tab1HasAlert);
        this.tab3AlertIcon.setVisible(tab2HasAlert);
        this.tab2AlertIcon.setVisible(tab3HasAlert);
        if (this.tab4AlertIcon != null) {
            this.tab4AlertIcon.setVisible(tab4HasAlert);
        }
        if (this.tab5AlertIcon != null) {
            this.tab5AlertIcon.setVisible(tab5HasAlert);
        }
    }

    /**
     * Updates one row's widgets from its record. These are the item icons and progress labels, the
     * enhance button state, the level label and the current and next bonus values. A row that is
     * not found in the given tab's content table, or an unknown tab name, makes this a no-op.
     */
    public void refreshItemRow(final String tab, final String key, final boolean force) {
        Table rowPanel = null;
        if (tab.equals("tab1")) {
            rowPanel = this.tab1Content.findActor("tblInfo_" + key);
        } else if (tab.equals("tab2")) {
            rowPanel = this.tab2Content.findActor("tblInfo_" + key);
        } else if (tab.equals("tab3")) {
            rowPanel = this.tab3Content.findActor("tblInfo_" + key);
        } else if (tab.equals("tab4")) {
            rowPanel = this.tab4Content.findActor("tblInfo_" + key);
        } else if (tab.equals("tab5")) {
            rowPanel = this.tab5Content.findActor("tblInfo_" + key);
        }

        // Rows are located by the name createTabEntry set, "tblInfo_" plus the key.
        if (rowPanel == null) {
            return;
        }

        String[] row = GameData.getInstance().getRecord(key);
        String name = row[0];
        int currentLevel = GameUtils.parseIntSafe(row[1]);
        int maxLevel = Integer.parseInt(row[2]);
        // The next level is capped at the maximum. With a maximum of 5, level 4 gives 5, and level
        // 5 also gives 5 instead of 6.
        int nextLevel = currentLevel + 1;
        if (nextLevel >= maxLevel) {
            nextLevel = maxLevel;
        }

        float inc = GameUtils.parseFloatSafe(row[3]);
        String option = row[4];
        String unit = row[5];
        String[] itemKeys = row[7].split(",");
        String[] requiredItems = row[8].split(",");

        // Rows at their maximum level are left untouched unless force is set, which the build
        // methods pass on first creation.
        if (currentLevel >= maxLevel && !force) {
            return;
        }

        // Same capped lookup as the alert check: with requirements "2,4" and level 3, index 1
        // gives 4.
        int requiredLevel = Integer.parseInt(requiredItems[(currentLevel > requiredItems.length - 1) ? requiredItems.length - 1 : currentLevel]);
        int completedCount = 0;

        for (int i = 0; i < itemKeys.length; ++i) {
            String itemKey = itemKeys[i];
            int currentLevelFromItem = 0;
            boolean exists = true;

            // In tab 1, a weapon entry counts as present at any level. In tabs 2 to 5, an item is
            // present only when its level is above 0.
            if (tab.equals("tab1")) {
                String[] itemData = (String[]) GameData.getInstance().getWeaponMap().get(itemKey);
                if (itemData == null) {
                    exists = false;
                } else {
                    currentLevelFromItem = Integer.parseInt(GameUtils.orEmptyString(itemData[0]));
                }
            } else if (tab.equals("tab2")) {
                String[] itemData = GameData.getInstance().getHeroData(itemKey);
                currentLevelFromItem = GameUtils.parseIntSafe(itemData[0]);
                if (currentLevelFromItem > 0) {
                    exists = true;
                } else {
                    exists = false;
                }
            } else if (tab.equals("tab3")) {
                String[] itemData = GameData.getInstance().getSkillData(itemKey);
                currentLevelFromItem = GameUtils.parseIntSafe(itemData[0]);
                if (currentLevelFromItem > 0) {
                    exists = true;
                } else {
                    exists = false;
                }
            } else if (tab.equals("tab4")) {
                String[] itemData = GameData.getInstance().getPetData(itemKey);
                currentLevelFromItem = GameUtils.parseIntSafe(itemData[0]);
                if (currentLevelFromItem > 0) {
                    exists = true;
                } else {
                    exists = false;
                }
            } else if (tab.equals("tab5")) {
                String[] itemData = GameData.getInstance().getRecord(itemKey);
                currentLevelFromItem = GameUtils.parseIntSafe(itemData[1]);
                if (currentLevelFromItem > 0) {
                    exists = true;
                } else {
                    exists = false;
                }
            }

            // Items that are not present neither count toward completion nor get their icon or
            // label updated.
            if (exists) {
                if (currentLevelFromItem >= requiredLevel) {
                    ++completedCount;
                }

                // Item panels are named by their position in the row's item list, so that index
                // has to match the order createTabEntry used.
                Table itemInfoPanel = rowPanel.findActor("itemInfoTbl_" + i);
                if (itemInfoPanel == null) {
                    continue;
                }

                // Placeholder icons are recognised by the geometry createTabEntry gave them. When
                // an item becomes present, its placeholder is swapped for the owned icon and the
                // owned bounds.
                if (currentLevel < maxLevel) {
                    Image iconImage = itemInfoPanel.findActor("itemIcon_" + i);
                    if (iconImage != null) {
                        if (tab.equals("tab1")) {
                            // The tab 1 placeholder help icon is 44 wide, while owned icons are
                            // 60, so a width of 50 or less marks a placeholder.
                            if (iconImage.getWidth() <= 50) {
                                iconImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(itemKey)));
                                iconImage.setBounds(15, 15, 60, 60);
                            }
                        } else if (tab.equals("tab2")) {
                            // Missing heroes are placed at y 14.8 instead of 15. That fractional
                            // offset is the only marker of a placeholder here.
                            if (iconImage.getY() <= 14.8f) {
                                iconImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + itemKey)));
                                iconImage.setBounds(15, 15, 60, 60);
                            }
                        } else if (tab.equals("tab3")) {
                            // Missing skills are placed at y 4.8 instead of 5.
                            if (iconImage.getY() <= 4.8f) {
                                iconImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(itemKey)));
                                iconImage.setBounds(5, 5, 80, 80);
                            }
                        } else if (tab.equals("tab4")) {
                            if (iconImage.getY() <= 14.8f) {
                                // For pets, the owned picture is frame 1 of the item's region in
                                // the pet atlas.
                                iconImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("pet").findRegion(itemKey, 1)));
                                iconImage.setBounds(15, 15, 60, 60);
                            }
                        } else if (tab.equals("tab5")) {
                            if (iconImage.getY() <= 4.8f) {
                                iconImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(itemKey)));
                                iconImage.setBounds(5, 5, 80, 80);
                            }
                        }
                    }
                }

                Label levelLabel = itemInfoPanel.findActor("itemLevelLb_" + i);
                if (levelLabel == null) {
                    continue;
                }

                // The item progress is shown only while the row is between level 1 and one below
                // its maximum. Otherwise the label is cleared. Tab 1 uses a "+" prefix and the
                // other tabs use "Lv".
                if (currentLevel < maxLevel && currentLevel > 0) {
                    if (tab.equals("tab1")) {
                        levelLabel.setText("+" + currentLevelFromItem + "/" + requiredLevel);
                    } else {
                        levelLabel.setText("Lv" + currentLevelFromItem + "/" + requiredLevel);
                    }
                    if (currentLevelFromItem >= requiredLevel) {
                        // An item that meets the requirement turns chartreuse; one below it stays
                        // white.
                        levelLabel.setColor(Color.CHARTREUSE);
                    } else {
                        levelLabel.setColor(Color.WHITE);
                    }
                } else {
                    levelLabel.setText("");
                }
            }
        }

        // At the maximum level the button reads "Max" and is disabled. Below it, the button is
        // enabled only when every linked item meets the requirement.
        TextButton levelButton = rowPanel.findActor("levelBtn_" + key);
        if (levelButton != null) {
            if (currentLevel >= maxLevel) {
                levelButton.setText("Max");
                levelButton.setDisabled(true);
            } else if (completedCount >= itemKeys.length) {
                levelButton.setDisabled(false);
            } else {
                levelButton.setDisabled(true);
            }
        }

        Label levelTextLabel = rowPanel.findActor("levelLb_" + key);
        if (levelTextLabel != null) {
            levelTextLabel.setText("Lv " + currentLevel);
            // Rows at level 0 are greyed out, and the description and value labels below follow
            // the same rule.
            levelTextLabel.setColor((currentLevel > 0) ? Color.WHITE : Color.GRAY);
        }

        Label descLabel = rowPanel.findActor("desLb_" + key);
        if (descLabel != null) {
            descLabel.setColor((currentLevel > 0) ? Color.WHITE : Color.GRAY);
        }

        // Both values come from calcSkillBonus using the same option, name and increment, once at
        // the current level and once at the capped next level, each followed by the unit suffix.
        Label currentValueLabel = rowPanel.findActor("currentDataLb_" + key);
        Label nextValueLabel = rowPanel.findActor("afterDataLb_" + key);
        if (currentValueLabel != null) {
            currentValueLabel.setText(GameUtils.formatDecimal(GameUtils.calcSkillBonus(option, name, currentLevel, inc)) + unit);
            currentValueLabel.setColor((currentLevel > 0) ? Color.WHITE : Color.GRAY);
        }
        if (nextValueLabel != null) {
            nextValueLabel.setText(GameUtils.formatDecimal(GameUtils.calcSkillBonus(option, name, nextLevel, inc)) + unit);
            nextValueLabel.setColor((currentLevel > 0) ? Color.WHITE : Color.GRAY);
        }
    }

    /**
     * Creates one collection row for the given tab and key: the title, the level and bonus labels,
     * one icon cell per linked item and the enhance button. Every widget that refreshItemRow
     * updates is named with the key or with the item index.
     */
    public Table createTabEntry(final String tab, final String key) {
        String[] row = GameData.getInstance().getRecord(key);
        String option = row[4];
        String[] itemKeys = row[7].split(",");

        // The row is named so that refreshItemRow can find it with findActor.
        Table rowPanel = new Table().left().padTop(1.5f).padLeft(20);
        rowPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));
        rowPanel.setName("tblInfo_" + key);

        Label titleLabel = new Label(GameUtils.localize("collection." + key), GameUtils.getPrimaryButtonStyle());
        titleLabel.setColor(Color.TAN);
        titleLabel.setBounds(20, 150, 200, 15);
        // Alignment 8 is left, 16 is right and 1 is centre, in libGDX Align values.
        titleLabel.setAlignment(8);
        titleLabel.setFontScale(0.94f);
        rowPanel.addActor(titleLabel);

        Label levelLabel = new Label("", GameUtils.getPanelButtonStyle());
        levelLabel.setName("levelLb_" + key);
        levelLabel.setAlignment(8);
        levelLabel.setColor(Color.LIGHT_GRAY);

        // The description text is localized from the row's option key. One option is scaled down
        // when the language is Korean.
        Label descLabel = new Label(GameUtils.localize("item.option." + option), GameUtils.getSecondaryButtonStyle());
        descLabel.setName("desLb_" + key);
        descLabel.setAlignment(8);
        if (option.equals("ctb3") && GameSave.getInstance().getLanguage().equals("ko")) {
            descLabel.setFontScale(0.88f);
        }

        Label currentValueLabel = new Label("", GameUtils.getPanelButtonStyle());
        currentValueLabel.setName("currentDataLb_" + key);
        currentValueLabel.setAlignment(16);

        Label nextValueLabel = new Label("", GameUtils.getPanelButtonStyle());
        nextValueLabel.setName("afterDataLb_" + key);
        nextValueLabel.setAlignment(8);

        Actor arrowImage = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
        // In Korean the value labels sit closer: the description spans x 70 to 172, so the current
        // value starts at 232 and the arrow at 312. In other languages the current value starts at
        // 417 and the arrow at 497. The next value starts 20 units after the arrow's right edge.
        levelLabel.setBounds(22, 12, 48, 20);
        descLabel.setBounds(levelLabel.getX() + levelLabel.getWidth(), levelLabel.getY(), 102, 20);
        currentValueLabel.setBounds(descLabel.getX() + descLabel.getWidth() + 60, descLabel.getY(), 60, 20);
        if (!GameSave.getInstance().getLanguage().equals("ko")) {
            currentValueLabel.setBounds(descLabel.getX() + descLabel.getWidth() + 245, descLabel.getY(), 60, 20);
        }
        arrowImage.setPosition(currentValueLabel.getX() + currentValueLabel.getWidth() + 20, descLabel.getY() + (descLabel.getHeight() / 2 - 6.5f));
        nextValueLabel.setBounds(arrowImage.getX() + arrowImage.getWidth() + 20, descLabel.getY(), 60, 20);
        rowPanel.addActor(levelLabel);

        rowPanel.addActor(descLabel);
        rowPanel.addActor(currentValueLabel);
        rowPanel.addActor(arrowImage);
        rowPanel.addActor(nextValueLabel);

        // Item cells are added as table cells, so they flow left to right after the row's left
        // padding, in item-key order.
        for (int i = 0; i < itemKeys.length; ++i) {
            String itemKey = itemKeys[i];
            boolean exists = true;
            int circle = 1;
            int starLevel = 1;

            if (tab.equals("tab1")) {
                // Every character after the first is parsed as a number, which then gives the
                // grade and the slot number shown below the icon.
                int pet = Integer.parseInt(itemKey.substring(1, itemKey.length()));
                starLevel = GameData.getInstance().getWeaponGrade(pet);
                circle = GameUtils.getReverseSlot(pet);
                String[] itemData = (String[]) GameData.getInstance().getWeaponMap().get(itemKey);
                if (itemData == null) {
                    exists = false;
                }
            } else if (tab.equals("tab2")) {
                String[] itemData = GameData.getInstance().getHeroData(itemKey);
                // For heroes, skills and pets, a level above 0 in field 0 marks the item as
                // present, and field 3 holds its star level.
                exists = (GameUtils.parseIntSafe(itemData[0]) > 0);
                starLevel = GameUtils.parseIntSafe(itemData[3]);
            } else if (tab.equals("tab3")) {
                String[] itemData = GameData.getInstance().getSkillData(itemKey);
                exists = (GameUtils.parseIntSafe(itemData[0]) > 0);
                starLevel = GameUtils.parseIntSafe(itemData[3]);
            } else if (tab.equals("tab4")) {
                String[] itemData = GameData.getInstance().getPetData(itemKey);
                exists = (GameUtils.parseIntSafe(itemData[0]) > 0);
                starLevel = GameUtils.parseIntSafe(itemData[3]);
            } else if (tab.equals("tab5")) {
                String[] itemData = GameData.getInstance().getRecord(itemKey);
                exists = (GameUtils.parseIntSafe(itemData[1]) > 0);
                // For tab 5, the linked record's maximum level field picks the frame.
                starLevel = Integer.parseInt(itemData[2]);
            }

            Table itemPanel = new Table();
            itemPanel.setName("itemInfoTbl_" + i);
            // The frame region is chosen by star level. Skills instead get their own background
            // image further below.
            if (!tab.equals("tab3")) {
                itemPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + starLevel)));
            }

            Object iconActor = null;
            // A missing tab 1 item shows the help icon at a size of 44 by 50, which refreshItemRow
            // later recognises by its width.
            if (tab.equals("tab1")) {
                if (exists) {
                    iconActor  = new Image(GameUtils.getAtlas("icon").findRegion(itemKey));
                    ((Image) iconActor).setBounds(15, 15, 60, 60);
                } else {
                    iconActor  = new Image(GameUtils.getAtlas("icon").findRegion("help"));
                    ((Image) iconActor).setBounds(23, 21, 44, 50);
                }
            } else if (tab.equals("tab2")) {
                // The "N" suffix selects the picture for an item that is not owned. Its y of 14.8
                // marks it as a placeholder for refreshItemRow.
                String letter = "N";
                if (exists) {
                    letter = "";
                }
                iconActor  = new Image(GameUtils.getAtlas("icon").findRegion("hero_" + itemKey + letter));
                if (exists) {
                    ((Image) iconActor).setBounds(15, 15, 60, 60);
                } else {
                    ((Image) iconActor).setBounds(15, 14.8f, 60, 60);
                }
            } else if (tab.equals("tab3")) {
                String letter = "N";
                if (exists) {
                    letter = "";
                }
                iconActor  = new Image(GameUtils.getAtlas("icon").findRegion(itemKey + letter));
                if (exists) {
                    ((Image) iconActor).setBounds(5, 5, 80, 80);
                } else {
                    ((Image) iconActor).setBounds(5, 4.8f, 80, 80);
                }

                // The skill frame is 10 units larger than the icon in each direction, so the icon
                // at 5,5 is centred inside it.
                Image skillBackground = new Image(GameUtils.getAtlas("icon").findRegion("skill" + starLevel));
                skillBackground.setName("");
                skillBackground.setBounds(0, 0, ((Image) iconActor).getWidth() + 10, ((Image) iconActor).getHeight() + 10);
                itemPanel.addActor(skillBackground);
            } else if (tab.equals("tab4")) {
                // Owned pets use frame 1 of their region; missing pets use the region named with
                // an "N" suffix.
                if (exists) {
                    iconActor  = new Image(GameUtils.getAtlas("pet").findRegion(itemKey, 1));
                    ((Image) iconActor).setBounds(15, 15, 60, 60);
                } else {
                    iconActor  = new Image(GameUtils.getAtlas("pet").findRegion(itemKey + "N"));
                    ((Image) iconActor).setBounds(15, 14.8f, 60, 60);
                }
            } else if (tab.equals("tab5")) {
                String letter = "N";
                if (exists) {
                    letter = "";
                }
                iconActor  = new Image(GameUtils.getAtlas("icon").findRegion(itemKey + letter));
                if (exists) {
                    ((Image) iconActor).setBounds(5, 5, 80, 80);
                } else {
                    ((Image) iconActor).setBounds(5, 4.8f, 80, 80);
                }
            }

            ((Image) iconActor).setName("itemIcon_" + i);
            itemPanel.addActor(((Image) iconActor));

            Label itemLevelLabel = new Label("", GameUtils.getPanelButtonStyle());
            itemLevelLabel.setName("itemLevelLb_" + i);
            // The item level label sits near the top of the cell: y 74 for skills and 79 for the
            // other tabs.
            itemLevelLabel.setBounds(5, tab.equals("tab3") ? 74 : 79, ((Image) iconActor).getWidth(), 10);
            itemLevelLabel.setFontScale(0.72f);
            itemLevelLabel.setAlignment(8);
            itemPanel.addActor(itemLevelLabel);

            if (tab.equals("tab1")) {
                // Only weapons show a gold grade line under the icon, built from the slot number
                // and a localized suffix.
                Label gradeLabel = new Label(circle + GameUtils.localize("other.garde"), GameUtils.getPrimaryButtonStyle());
                gradeLabel.setBounds(((Image) iconActor).getX(), 6, ((Image) iconActor).getWidth(), 10);
                gradeLabel.setFontScale(0.74f);
                gradeLabel.setColor(Color.GOLD);
                gradeLabel.setAlignment(1);
                itemPanel.addActor(gradeLabel);
            }
            // Each item cell is 90 by 95 with 5 units of space to its right.
            rowPanel.add(itemPanel).width(90).height(95).padRight(5);
        }

        // The button starts disabled; refreshItemRow enables it once every linked item meets the
        // requirement.
        TextButton levelButton = new TextButton(GameUtils.localize("other.enhance"), GameUtils.getGreenDarkButton());
        levelButton.setName("levelBtn_" + key);
        levelButton.setBounds(450, 50, 140, 80);
        levelButton.setDisabled(true);
        rowPanel.addActor(levelButton);

        // Raises the row by one level when every linked item still meets the requirement. It saves
        // the new level, applies the bonus difference and refreshes the row and the alerts. Any
        // exception is printed and swallowed.
        levelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                TextButton button = (TextButton) actor;
                try {
                    // The record key is taken back from the button's name, by stripping the prefix
                    // added above.
                    String in = button.getName().replace("levelBtn_", "");
                    String[] row = GameData.getInstance().getRecord(in);
                    String name = row[0];
                    int currentLevel = GameUtils.parseIntSafe(row[1]);
                    int maxLevel = Integer.parseInt(row[2]);
                    int nextLevel = currentLevel + 1;

                    // On the step that reaches the maximum level, the button is disabled before
                    // the requirement check, even if that check then fails.
                    if (nextLevel >= maxLevel) {
                        button.setDisabled(true);
                        nextLevel = maxLevel;
                    }

                    float inc = GameUtils.parseFloatSafe(row[3]);
                    String option = row[4];
                    String special = row[6];
                    String[] itemKeys = row[7].split(",");
                    String[] requiredLevels = row[8].split(",");

                    // The requirement for this upgrade is the entry at the current level, capped at
                    // the last entry.
                    int requiredLevel = Integer.parseInt(requiredLevels[(currentLevel > requiredLevels.length - 1) ? requiredLevels.length - 1 : currentLevel]);
                    int completedCount = 0;

                    // Completion is checked again against live data, because the item levels may
                    // have changed since the row was last refreshed.
                    for (int i = 0; i < itemKeys.length; ++i) {
                        String itemKey = itemKeys[i];
                        int currentItemLevel = 0;

                        if (tab.equals("tab1")) {
                            String[] itemData = (String[]) GameData.getInstance().getWeaponMap().get(itemKey);
                            currentItemLevel = Integer.parseInt(GameUtils.orEmptyString(itemData[0]));
                        } else if (tab.equals("tab2")) {
                            String[] itemData = GameData.getInstance().getHeroData(itemKey);
                            currentItemLevel = GameUtils.parseIntSafe(itemData[0]);
                        } else if (tab.equals("tab3")) {
                            String[] itemData = GameData.getInstance().getSkillData(itemKey);
                            currentItemLevel = GameUtils.parseIntSafe(itemData[0]);
                        } else if (tab.equals("tab4")) {
                            String[] itemData = GameData.getInstance().getPetData(itemKey);
                            currentItemLevel = GameUtils.parseIntSafe(itemData[0]);
                        } else if (tab.equals("tab5")) {
                            String[] itemData = GameData.getInstance().getRecord(itemKey);
                            currentItemLevel = GameUtils.parseIntSafe(itemData[1]);
                        }

                        if (currentItemLevel < requiredLevel) continue;
                        ++completedCount;
                    }

                    // If any linked item falls short, the click does nothing further.
                    if (completedCount < itemKeys.length) {
                        return;
                    }
                    // For rows flagged "Y", the stat update mode is set to 0 around the change and
                    // to 1 afterwards, after which an upgrade message is shown.
                    if (special.equals("Y")) {
                        GameData.getInstance().setStatUpdateMode(0);
                    }

                    // The new level is saved to the "datainfos" table, matched on the encoded key.
                    // The in-memory record is then updated so that later reads see the new level.
                    String encodedLevel = GameSave.getInstance().encodeValue(nextLevel);
                    GameSave.getInstance().updateRow("datainfos", "level", encodedLevel, GameSave.getInstance().encodeValue(in));
                    row[1] = GameUtils.encodeInt(nextLevel);
                    double oldBonus = GameUtils.calcSkillBonus(option, name, currentLevel, inc);
                    double newBonus = GameUtils.calcSkillBonus(option, name, nextLevel, inc);
                    // Only the difference is applied to the option. For example, an old bonus of
                    // 10 and a new one of 12 pass 2.
                    double delta = newBonus - oldBonus;
                    GameData.getInstance().setOptionValue(option, delta);

                    // The refresh is forced so the row updates even when this click reached the
                    // maximum level, which shows "Max".
                    refreshItemRow(tab, in, true);
                    if (special.equals("Y")) {
                        GameData.getInstance().setStatUpdateMode(1);
                        GameUtils.showUpgradeMessage(CollectionWindow.this.getStage(), 95);
                    }

                    SoundManager.getInstance().playEffect("btnClick2");
                    // The alerts are recomputed because this row, or rows that link to it in tab
                    // 5, may have changed state.
                    refreshTabAlerts();

                    // After a level-up, a pet companion with health at or below 9 is fed.
                    if (GameData.getInstance().hero.petCompanion != null && GameData.getInstance().hero.petCompanion.health <= 9.0f) {
                        GameData.getInstance().hero.petCompanion.feed();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The caller adds the returned row to its content table, and the names set above let
        // refreshItemRow find its widgets later.
        return rowPanel;
    }
}
