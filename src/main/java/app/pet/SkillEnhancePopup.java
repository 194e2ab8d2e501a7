/*
 * Shows the skill enhance steps of one hero and runs the paid upgrade to the next step. showItem
 * sets heroId and rebuilds everything from the hero's data: icons, current and next level, cost,
 * each row's text and lock state, and the scroll position. The upgrade listener checks the unlock
 * level and the stone balance, pays, saves the new level and calls showItem again to redraw. Each
 * showItem also resets a timer, and act uses it to fade out the lock labels once, one second after
 * opening.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.SkillEffectActor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;

public class SkillEnhancePopup extends BasePopup {
        /**
         * Hero popup whose showItem is called after an upgrade so it shows the new data too.
         */
        HeroPopup listener;
        /**
         * Set by showItem; the upgrade listener uses it to load the hero's data, so it works only
         * after a showItem call.
         */
        String heroId = "";

        /**
         * Number of enhance rows; the four per-row arrays below are sized by it and filled by
         * createEnhanceRow.
         */
        final int skillCount = 7;

        Table panel;
        Image skillIcon, skillTypeIcon;
        Label levelLabel, nextLevelLabel;
        Table enhanceContent;
        ScrollPane enhanceScroll;
        ImageTextButton upgradeButton;
        Label costLabel;

        Image[] lockBgs = new Image[skillCount];
        Label[] lockLabels = new Label[skillCount];
        Label[] enhanceInfoLabels = new Label[skillCount];
        Label[] enhanceValueLabels = new Label[skillCount];

        /**
         * Seconds since the last showItem, and whether the one-time lock label fade has started;
         * showItem resets both.
         */
        float elapsed = 0f;
        boolean effectPlayed = false;

        /**
         * Builds the fixed layout once. Per-hero content is left blank or empty until showItem
         * fills it.
         */
        public SkillEnhancePopup(String name, Window.WindowStyle config, HeroPopup listener) {
                super(name, config);
                this.listener = listener;

                panel = new Table();
                panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
                panel.setBounds(20, 100, 500, 530);
                getContentTable().addActor(panel);

                Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg4"));
                titleBg.setBounds(panel.getWidth() / 2 - 260, panel.getHeight() - 25, 520, 60);
                panel.addActor(titleBg);

                Label title = new Label(GameUtils.localize("other.skill.en"), GameUtils.getPanelButtonStyle());
                title.setBounds(panel.getWidth() / 2 - 100, titleBg.getY(), 200, titleBg.getHeight());
                title.setAlignment(1);
                title.setFontScale(1.05f);
                title.setColor(Color.TAN);
                panel.addActor(title);

                skillIcon = new Image();
                skillIcon.setName("");
                skillIcon.setBounds(panel.getWidth()/2-40, panel.getHeight()-140, 90, 90);
                skillIcon.setTouchable(Touchable.disabled);
                panel.addActor(skillIcon);

                skillTypeIcon = new Image();
                skillTypeIcon.setName("");
                // The type icon is 5 larger on each side than the skill icon, so it frames it.
                skillTypeIcon.setBounds(skillIcon.getX()-5, skillIcon.getY()-5, skillIcon.getWidth()+10, skillIcon.getHeight()+10);
                panel.addActor(skillTypeIcon);

                Table levelTbl = new Table();
                levelTbl.setBounds(panel.getWidth() / 2 - 60, skillTypeIcon.getY() - 50, 120, 40);
                panel.addActor(levelTbl);

                levelLabel = new Label("", GameUtils.getNavButtonStyle());
                // Alignment 16 is right and 8 is left, so the two level texts sit close to the
                // arrow between them.
                levelLabel.setAlignment(16);
                nextLevelLabel = new Label("", GameUtils.getNavButtonStyle());
                nextLevelLabel.setAlignment(8);
                nextLevelLabel.setColor(Color.CHARTREUSE);
                Image arrow = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));

                levelTbl.add(levelLabel).width(100).height(35).padRight(20);
                levelTbl.add(arrow).width(10).height(13);
                levelTbl.add(nextLevelLabel).width(100).height(35).padLeft(20).row();

                enhanceContent = new Table();
                // top() returns the same table, so rows start at the top of the scroll area.
                enhanceContent = enhanceContent.top();
                enhanceScroll = new ScrollPane(enhanceContent, new ScrollPane.ScrollPaneStyle());
                enhanceScroll.setFadeScrollBars(false);
                enhanceScroll.setBounds(10, 30, 480, 295);
                panel.addActor(enhanceScroll);

                // Rows are 90 high with 5 passed to padBottom(). showItem steps the scroll offset by 95
                // per row to match.
                for (int i = 0; i < skillCount; i++) {
                        enhanceContent.add(createEnhanceRow(i,""))
                                .width(440).height(90).padBottom(5).row();
                }

                upgradeButton = new ImageTextButton(GameUtils.localize("other.enhance2"), GameUtils.getDarkBlueButton());
                // Bottom padding lifts the button text above the stone icon and cost label placed
                // in the button's lower part.
                upgradeButton.getLabelCell().padBottom(28);
                upgradeButton.getLabel().setFontScale(0.92f);
                upgradeButton.setBounds(185, 15, 170, 80);
                getContentTable().addActor(upgradeButton);

                Image skillStone = new Image(GameUtils.getAtlas("icon").findRegion("skillStone"));
                skillStone.setBounds(15, 16, 26, 26);
                upgradeButton.addActor(skillStone);

                costLabel = new Label("", GameUtils.getPrimaryButtonStyle());
                costLabel.setBounds(55, 16, 70, 26);
                costLabel.setAlignment(1);
                upgradeButton.addActor(costLabel);

                upgradeButton.addListener(new ChangeListener() {
                        @Override
                        public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                                try {
                                        // Hero data is read again on each click, so the check and
                                        // cost match the saved state, not what was shown.
                                        String[] heroData = GameData.getInstance().getHeroData(heroId);
                                        if (heroData != null) {
                                                // Field 0 is compared with unlock levels, field 11
                                                // is the enhance level, and field 3 selects the cost
                                                // table row.
                                                int currentLevel = GameUtils.parseIntSafe(heroData[0]);
                                                int enhanceLevel = GameUtils.parseIntSafe(heroData[11]);
                                                int skillId = GameUtils.parseIntSafe(heroData[3]);

                                                // The next step opens only once the hero level
                                                // reaches the unlock level for the current enhance
                                                // level. At the last step, showItem has already set
                                                // setDisabled(true) on the button, so this index stays within
                                                // the table.
                                                if (currentLevel >= GameData.getInstance().enhanceUnlockLevels[enhanceLevel]) {
                                                        // The stone balance arrives as a string and is
                                                        // parsed as a long to compare with the long cost.
                                                        long stoneValue = Long.parseLong(GameSave.getInstance().getSkillStone(false));
                                                        long upgradeCost = GameData.getInstance().enhanceCosts[skillId][enhanceLevel];

                                                        // If the player has fewer stones than the cost, a
                                                        // message is shown and nothing is charged or saved.
                                                        if (upgradeCost > stoneValue) {
                                                                if (getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.skillStone"));
                                                                return;
                                                        }

                                                        // Stones are taken before the level is saved;
                                                        // refreshResources then updates the shown totals.
                                                        GameSave.getInstance().changeSkillStone(false, upgradeCost);
                                                        GameData.getInstance().refreshResources();

                                                        enhanceLevel++;
                                                        // The new level is saved encoded in the hero row's
                                                        // levelLimit column, keyed by
                                                        // getTranslation(heroId).
                                                        GameSave.getInstance().updateRow("hero", "levelLimit",
                                                                GameSave.getInstance().encodeValue(enhanceLevel), GameUtils.getTranslation(heroId));
                                                        // The returned data array is also updated, so code
                                                        // reading the same array sees the new level.
                                                        heroData[11] = GameUtils.encodeInt(enhanceLevel);
                                                        // Each successful step also awards 2 skill points,
                                                        // which the detail message below reports.
                                                        GameSave.getInstance().changeSkillPoint(true, 2);

                                                        // Runs after the level is saved, so the hero popup
                                                        // reads the new value.
                                                        listener.showItem(heroId);

                                                        SoundManager.getInstance().playEffectPooled("btnClick2", 0.3f);

                                                        levelLabel.setText("+" + enhanceLevel);
                                                        // Second increment only computes the next level for
                                                        // display; for example enhancing from 5 to 6 shows
                                                        // "+6" then tests 7 against the table length.
                                                        enhanceLevel++;
                                                        // With 7 unlock levels, reaching level 7 makes the
                                                        // next value 8, above 7, so "MAX" is shown and the
                                                        // button is disabled.
                                                        if (enhanceLevel > GameData.getInstance().enhanceUnlockLevels.length) {
                                                                nextLevelLabel.setText("MAX");
                                                                upgradeButton.setDisabled(true);
                                                        } else {
                                                                nextLevelLabel.setText("+" + enhanceLevel);
                                                        }

                                                        if (getStage() != null)
                                                                GameUtils.showDetailMessage(getStage(), GameUtils.localize("other.skillPoint"), "skillPoint", "2", 2f, Assets.designHeight / 2 - 90);

                                                        // Pooled effect is added to the panel around the
                                                        // skill icon and also listed in overlayActors.
                                                        SkillEffectActor effect = Pools.obtain(SkillEffectActor.class);
                                                        if(effect != null) {
                                                                effect.startEffect("itemUp2", skillIcon.getX()-24, skillIcon.getY()-20, skillIcon.getWidth()+40, skillIcon.getHeight()+40);
                                                                panel.addActor(effect);

                                                                Array overlay = GameUtils.overlayActors;
                                                                if(overlay != null) overlay.add(effect);
                                                        }

                                                        // Redraws the popup from saved data, which resets
                                                        // the labels set above and the row locks.
                                                        showItem(heroId);
                                                }
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                });

                // Exit button placed near the panel's top-right corner.
                panel.addActor(createExitButton(panel.getWidth() - 40, panel.getHeight() - 20));

                // Closes the popup when a click lands outside the panel and the button row below it.
                addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                                if (event.getTarget() instanceof SkillEnhancePopup) {
                                        if (x > panel.getX()
                                                && x <= panel.getX() + panel.getWidth()
                                                && y > panel.getY() - 80
                                                && y <= panel.getY() + panel.getHeight()) {
                                                return;
                                        }
                                        hide(null);
                                }
                        }
                });
        }

        /**
         * Opens the popup for the given hero and redraws everything from its saved data. It resets
         * the fade timer, so the lock labels fade again one second after each call.
         */
        @Override
        public void showItem(String itemId) {
                // Calls the base openPopup, so every showItem call, including the one after an
                // upgrade, opens the popup again.
                super.openPopup();
                this.heroId = itemId;
                this.elapsed = 0;
                this.effectPlayed = false;

                try {
                        String[] heroData = GameData.getInstance().getHeroData(heroId);
                        int enhanceLevel;
                        if (heroData != null) {
                                int currentLevel = GameUtils.parseIntSafe(heroData[0]);
                                enhanceLevel = GameUtils.parseIntSafe(heroData[11]);
                                int skillId = GameUtils.parseIntSafe(heroData[3]);

                                // The image name records the region last set, so a new drawable is
                                // built only when the hero or skill changes.
                                if(!skillIcon.getName().equals("hero_" + heroId + "Skill"))
                                        skillIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("hero_" + heroId + "Skill")));
                                skillIcon.setName("hero_" + heroId + "Skill");
                                String skillImage = "skill" + skillId;
                                if(!skillTypeIcon.getName().equals(skillImage))
                                        skillTypeIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(skillImage)));
                                skillTypeIcon.setName(skillImage);

                                levelLabel.setText("+" + enhanceLevel);

                                int nextLevel = enhanceLevel + 1;
                                // Past the last unlock level the button, next-level label and cost
                                // all show the maximum state.
                                if (nextLevel > GameData.getInstance().enhanceUnlockLevels.length) {
                                        nextLevelLabel.setText("MAX");
                                        upgradeButton.setDisabled(true);
                                        costLabel.setText("MAX");
                                } else {
                                        nextLevelLabel.setText("+" + nextLevel);
                                        // The button enables only when the hero level reaches the
                                        // unlock level for the current enhance level, the same
                                        // test the click uses.
                                        if (currentLevel >= GameData.getInstance().enhanceUnlockLevels[enhanceLevel]) {
                                                upgradeButton.setDisabled(false);
                                        } else {
                                                upgradeButton.setDisabled(true);
                                        }
                                        // Cost is read from the same table entry the upgrade
                                        // charges.
                                        costLabel.setText(GameData.getInstance().enhanceCosts[skillId][enhanceLevel]);
                                }

                                for (int i = 0; i < lockBgs.length; i++) {

                                        String value;
                                        String info;

                                        // Heroes whose field 4 is "3" use specialEnhanceValues and
                                        // alternate info text by even and odd row. Other heroes
                                        // use enhanceValues, and their key also alternates between
                                        // en0 and en1.
                                        if (GameUtils.orEmptyString(heroData[4]).equals("3")) {
                                                enhanceInfoLabels[i].setText(GameUtils.localizeWithArg("other.enhance2Info" + (i % 2), Integer.toString(i + 1)));
                                                if(i %2 == 0) {
                                                        info = "other.skill.en2";
                                                        value = Integer.toString(GameData.getInstance().specialEnhanceValues[i]);
                                                } else {
                                                        info = "other.skill.en1";
                                                        value = Integer.toString(GameData.getInstance().specialEnhanceValues[i]);
                                                }
                                        } else {
                                                enhanceInfoLabels[i].setText(GameUtils.localizeWithArg("other.enhance2Info1", Integer.toString(i + 1)));
                                                info = "other.skill.en" + i % 2;
                                                value = Integer.toString(GameData.getInstance().enhanceValues[i]);
                                        }

                                        String enhanceDesc = GameUtils.localizeWithArg(info, value);

                                        enhanceValueLabels[i].setText(enhanceDesc);

                                        // There are three cases. Below the row's unlock level, the
                                        // lock background and label both get setVisible(true). Reached but
                                        // not yet enhanced past this row, only the background gets
                                        // it. Enhanced past the row, neither does.
                                        if (currentLevel >= GameData.getInstance().enhanceUnlockLevels[i]) {
                                                if (enhanceLevel > i) {
                                                        lockBgs[i].setVisible(false);
                                                } else {
                                                        lockBgs[i].setVisible(true);
                                                }
                                                lockLabels[i].setVisible(false);
                                        } else {
                                                lockBgs[i].setVisible(true);
                                                lockLabels[i].setVisible(true);
                                        }

                                        // Actions are removed from the end back to the start, so
                                        // removal does not shift the ones still to visit. Alpha is
                                        // then reset to 1, so a fade from an earlier open does not
                                        // leave a label hidden.
                                        int size = lockLabels[i].getActions().size;
                                        while (--size >= 0)
                                                lockLabels[i].removeAction(lockLabels[i].getActions().get(size));
                                        lockLabels[i].getColor().a = 1;
                                }
                        } else {
                                // With no data the button is disabled and the rows keep their last
                                // text; the level 0 scroll below puts the view at the top rows.
                                upgradeButton.setDisabled(true);
                                enhanceLevel = 0;
                        }

                        // The target offset drops by one 95-high row per enhance level; for
                        // example level 2 gives (8-2)*95 = 570.
                        enhanceScroll.scrollTo(0, (8-enhanceLevel) * 95, enhanceScroll.getWidth(), enhanceScroll.getHeight());

                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * Builds one row at index: info and value labels filled later by showItem, a lock
         * background that covers the whole row, and a lock label with the row's unlock level. All
         * four are stored in the per-row arrays. The displayText parameter is not read.
         */
        public Table createEnhanceRow(int index, String displayText){
                Table tbl = new Table();
                tbl.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board")));

                enhanceInfoLabels[index] = new Label("", GameUtils.getCloseButtonStyle());
                enhanceInfoLabels[index].setBounds(20, 35, 100, 20);
                enhanceInfoLabels[index].setAlignment(1);
                tbl.addActor(enhanceInfoLabels[index]);

                // Languages other than Korean get smaller fonts, and the value label shifts right
                // by 10.
                if(!GameSave.getInstance().getLanguage().equals("ko")) enhanceInfoLabels[index].setFontScale(0.8f);

                enhanceValueLabels[index] = new Label("", GameUtils.getCloseButtonStyle());
                enhanceValueLabels[index].setBounds(145, 35, 200, 20);
                enhanceValueLabels[index].setAlignment(1);
                enhanceValueLabels[index].setColor(Color.LIGHT_GRAY);
                tbl.addActor(enhanceValueLabels[index]);

                if(!GameSave.getInstance().getLanguage().equals("ko")) {
                        enhanceValueLabels[index].setBounds(155, 35, 200, 20);
                        enhanceValueLabels[index].setFontScale(0.9f);
                }

                lockBgs[index] = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
                lockBgs[index].setBounds(2, 0, 436, 90);
                lockBgs[index].setName("lockBg_" + index);
                tbl.addActor(lockBgs[index]);

                // The lock text uses the row's entry in enhanceUnlockLevels, the same level
                // showItem uses to decide whether the row is locked.
                int unlockChapter = GameData.getInstance().enhanceUnlockLevels[index];
                lockLabels[index] = new Label(GameUtils.localizeWithArg("other.hero.lock", Integer.toString(unlockChapter)), GameUtils.getPanelButtonStyle());
                lockLabels[index].setBounds(120, 0, 200, 90);
                lockLabels[index].setAlignment(1);
                tbl.addActor(lockLabels[index]);

                return tbl;
        }

        /**
         * Counts time since the last showItem and starts the lock label fade once that passes one
         * second; showItem clears effectPlayed so the fade can run again.
         */
        @Override
        public void act(float delta) {
                super.act(delta);

                elapsed += delta;

                // One second after opening, the lock labels get a fade action once.
                if(!effectPlayed && elapsed >= 1.0f) {
                        effectPlayed = true;
                        for(int i = 0; i < lockLabels.length; i++) {
                                // Each label gets its own instance. When none is returned, the
                                // label gets remove() instead.
                                AlphaAction effect2 = Pools.obtain(AlphaAction.class);
                                if(effect2 != null) {
                                        // Pooled actions may keep old state, so reset() runs
                                        // before the target alpha 0 and the 0.6-second duration
                                        // are set.
                                        effect2.reset();
                                        effect2.setAlpha(0);
                                        effect2.setDuration(0.6f);
                                        lockLabels[i].addAction(effect2);
                                } else lockLabels[i].remove();
                        }
                }
        }
}
