package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.ui.WeaponEffectActor;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class WeaponUpgradePanel extends BasePopup {
	final int maxLevel;
	final int[] expRequirements;
	Table popupBackground;
	Table weaponIconGroup = null;
	Image weaponImage = null;
	String weaponId;
	Image heroSkillIcon;
	Label skillLabel;
	Label levelMax1Label;
	Label levelValueLabel;
	Label expValueLabel;
	Label levelMax2Label;
	Label levelValue2Label;
	Label expValue2Label;
	Label gardeLabel;
	Label expLabel;
	Image weaponBgImage = null;
	Image weapon6Image = null;
	WeaponEnhanceDialog listener;
	Image itemIcon = null;
	TextButton transcendButton;
	float animTime = 0;
	Animation<TextureRegion> effectAnimation;
	boolean levelChanged = false;
	int currentLevel = 0;

	public WeaponUpgradePanel(String name, Window.WindowStyle config, WeaponEnhanceDialog listener) {
		super(name, config);
		maxLevel = GameData.getInstance().maxWeaponLevel;
		// Extra items needed to transcend, indexed by the weapon's current level, so it covers
		// levels 0 to 12; at level 7, for example, 4 items are needed.
		expRequirements = new int[]{1, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4};
		this.listener = listener;
		popupBackground = new Table();
		popupBackground.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		popupBackground.setBounds(20, 100, 560, 680);
		getContentTable().addActor(popupBackground);
		WeaponEffectActor weaponEffect = new WeaponEffectActor();
		// Added before the icon group, so it draws behind the icon.
		weaponEffect.setPosition(popupBackground.getWidth() / 2 - 90, popupBackground.getHeight() - 215);
		weaponEffect.setWeaponType("weaponS7b");
		popupBackground.addActor(weaponEffect);
		/**
		 * weaponPanel
		 */
		weaponIconGroup = new Table();
		weaponIconGroup.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon7")));
		weaponIconGroup.setBounds(popupBackground.getWidth() / 2 - 65, popupBackground.getHeight() - 190, 130, 140);
		popupBackground.addActor(weaponIconGroup);

		WeaponEffectActor weaponEffect2 = new WeaponEffectActor();
		// Added after the icon group, so it draws over it.
		weaponEffect2.setPosition(weaponIconGroup.getX() - 28, weaponIconGroup.getY() - 25);
		weaponEffect2.setWeaponType("weaponS7b1");
		popupBackground.addActor(weaponEffect2);
		weaponImage = new Image();
		weaponImage.setName("");
		weaponImage.setBounds(popupBackground.getWidth() / 2 - 35, weaponIconGroup.getY() + 35, 70, 70);
		/**
		 * skillPanel
		 */
		Table skillPanel = new Table();
		skillPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("63")));
		skillPanel.setBounds(popupBackground.getWidth() / 2 - 250, weaponIconGroup.getY() - 150, 500, 120);
		popupBackground.addActor(skillPanel);
		/**
		 * skill header tab
		 */
		Image skillTitleTab = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
		// The tab is placed at the panel's full height, so it sits on top of the panel's top edge.
		skillTitleTab.setBounds(5, skillPanel.getHeight(), 140, 35);
		Label textSkillTab = new Label(GameUtils.localize("other.skill.equip"), GameUtils.getPrimaryButtonStyle());
		textSkillTab.setBounds(skillTitleTab.getX(), skillTitleTab.getY(), skillTitleTab.getWidth(), 35);
		textSkillTab.setAlignment(1);
		textSkillTab.setColor(Color.LIGHT_GRAY);
		textSkillTab.setFontScale(0.95f);
		skillPanel.addActor(skillTitleTab);
		skillPanel.addActor(textSkillTab);
		/**
		 * skill icon
		 */
		heroSkillIcon = new Image();
		heroSkillIcon.setName("");
		heroSkillIcon.setBounds(20, skillPanel.getHeight() / 2 - 45, 90, 90);
		heroSkillIcon.setTouchable(Touchable.disabled);
		skillPanel.addActor(heroSkillIcon);
		/**
		 * skill text
		 */
		skillLabel = new Label("", GameUtils.getSecondaryButtonStyle());
		skillLabel.setBounds(121, skillPanel.getHeight() / 2 - 40, skillPanel.getWidth() - 160, 80);
		skillLabel.setAlignment(8);
		skillPanel.addActor(skillLabel);
		/**
		 * levelPanel
		 */
		Table levelPanel = new Table();
		levelPanel.setBounds(popupBackground.getWidth() / 2 - 250, skillPanel.getY() - 120, 500, 100);
		levelPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("62")));
		popupBackground.addActor(levelPanel);
		levelMax1Label = new Label("", GameUtils.getSecondaryButtonStyle());
		levelMax1Label.setAlignment(8);
		levelValueLabel = new Label("", GameUtils.getNavButtonStyle());
		levelValueLabel.setAlignment(16);
		levelValueLabel.setFontScale(0.95f);
		Image levelImage = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
		expValueLabel = new Label("", GameUtils.getNavButtonStyle());
		expValueLabel.setAlignment(8);
		expValueLabel.setColor(Color.CHARTREUSE);
		expValueLabel.setFontScale(0.95f);
		// levelpanel2
		levelMax2Label = new Label(GameUtils.localize("other.level.max2"), GameUtils.getSecondaryButtonStyle());
		levelMax2Label.setAlignment(8);
		levelValue2Label = new Label("", GameUtils.getNavButtonStyle());
		levelValue2Label.setAlignment(16);
		levelValue2Label.setFontScale(0.95f);
		Image levelImage2 = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
		expValue2Label = new Label("", GameUtils.getNavButtonStyle());
		expValue2Label.setAlignment(8);
		expValue2Label.setColor(Color.CHARTREUSE);
		expValue2Label.setFontScale(0.95f);
		// add
		levelPanel.add(levelMax1Label).width(150).height(34);
		levelPanel.add(levelValueLabel).width(100).height(34).padRight(20);
		levelPanel.add(levelImage).width(10).height(13).padRight(20);
		levelPanel.add(expValueLabel).width(100).height(34).row();
		levelPanel.add(levelMax2Label).width(150).height(34);
		levelPanel.add(levelValue2Label).width(100).height(34).padRight(20);
		levelPanel.add(levelImage2).width(10).height(13).padRight(20);
		levelPanel.add(expValue2Label).width(100).height(34);
		/**
		 * separator
		 */
		Image line = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		line.setBounds(popupBackground.getWidth() / 2 - 220, 160, 440, 14);
		popupBackground.addActor(line);
		Label helpLabel = new Label(GameUtils.localize("other.learn.help"), GameUtils.getPrimaryButtonStyle());
		helpLabel.setBounds(popupBackground.getWidth() / 2 - 50, line.getY() + 22, 100, 20);
		helpLabel.setAlignment(1);
		helpLabel.setFontScale(0.92f);
		popupBackground.addActor(helpLabel);
		/**
		 * background
		 */
		weaponBgImage = new Image(GameUtils.getAtlas("icon").findRegion("weapon6Bg"));
		weaponBgImage.setBounds(popupBackground.getWidth() / 2 - 70, 15, 140, 140);
		popupBackground.addActor(weaponBgImage);
		/**
		 * background
		 */
		weapon6Image = new Image(GameUtils.getAtlas("icon").findRegion("weapon6"));
		weapon6Image.setBounds(weaponBgImage.getX() + weaponBgImage.getWidth() / 2 - 50, weaponBgImage.getY() + 15, 100, 110);
		popupBackground.addActor(weapon6Image);
		/**
		 * icon
		 */
		itemIcon = new Image();
		itemIcon.setName("");
		itemIcon.setBounds(weapon6Image.getX() + 25, weapon6Image.getY() + 30, 50, 50);
		popupBackground.addActor(itemIcon);
		gardeLabel = new Label("1" + GameUtils.localize("other.garde"), GameUtils.getPrimaryButtonStyle());
		gardeLabel.setBounds(weapon6Image.getX(), weapon6Image.getY() + 8, weapon6Image.getWidth(), 20);
		gardeLabel.setFontScale(0.8f);
		gardeLabel.setColor(Color.GOLDENROD);
		gardeLabel.setAlignment(1);
		popupBackground.addActor(gardeLabel);
		expLabel = new Label("", GameUtils.getPanelButtonStyle());
		expLabel.setBounds(itemIcon.getX(), weapon6Image.getY() + weapon6Image.getHeight() - 30, itemIcon.getWidth(), 20);
		expLabel.setAlignment(1);
		popupBackground.addActor(expLabel);
		/**
		 * button
		 */
		transcendButton = new TextButton(GameUtils.localize("other.transcendence"), GameUtils.getGreenDarkButton());
		// A negative Y places the button below the background, outside its bounds.
		transcendButton.setBounds(popupBackground.getWidth() / 2 - 80, -90, 160, 80);
		if (GameData.getInstance().language.equals("en")) {
			transcendButton.getLabel().setFontScale(0.9f);
		}
		popupBackground.addActor(transcendButton);
		transcendButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					String[] row = GameData.getInstance().getWeaponMap().get(weaponId);
					if (row != null) {
						int level = GameUtils.parseIntSafe(row[2]);
						int nextLevel = level + 1;
						if (level > maxLevel) {
							return;
						}
						// The first character of the weapon id picks the family, and that family's
						// item id is the letter plus "24", so "r25" spends "r24".
						String key = weaponId.substring(0, 1);
						String exp = key + "24";
						String[] exp4Level = GameData.getInstance().getWeaponMap().get(exp);
						if (exp4Level != null) {
							int levelVal = Integer.parseInt(GameUtils.orEmptyString(exp4Level[1]));
							// With 5 items at level 3, 3 are spent, 2 remain and the level limit
							// becomes 4.
							if (levelVal >= expRequirements[level]) {
								int exp4levelVal = levelVal - expRequirements[level];
								// The save is written first with GameSave's encoding, then the
								// cached rows are updated with GameUtils.encodeInt. If execScript
								// throws, the cache keeps the old values.
								String slevel = GameSave.getInstance().encodeValue(nextLevel);
								String sexp4levelVal = GameSave.getInstance().encodeValue(exp4levelVal);
								String sql = "update weapon set levelLimit = '" + slevel + "' where id='" + GameUtils.getTranslation(weaponId) + "';";
								sql += "update weapon set exp = '" + sexp4levelVal + "' where id='" + GameUtils.getTranslation(exp) + "';";
								GameSave.getInstance().execScript(sql);
								row[2] = GameUtils.encodeInt(nextLevel);
								exp4Level[1] = GameUtils.encodeInt(exp4levelVal);
								currentLevel = nextLevel;
								// For the "r" family the upgrade is applied only while "r25" is
								// equipped. Weapon mode is set to 0 for the call and then back to
								// 1.
								if (key.equals("r")) {
									String equipWeaponR = GameSave.getInstance().getValue("equipWeaponR");
									if (equipWeaponR.equals("r25")) {
										GameData.getInstance().setStatUpdateMode(0);
										GameData.getInstance().hero.applyEquipment(key, weaponId);
										GameData.getInstance().setStatUpdateMode(1);
										GameUtils.showDefaultMessage(getStage());
									}
								} else {
									GameData.getInstance().hero.applyEquipment(key, weaponId);
								}
								// This forces showItem to rebuild the icon group, because
								// currentLevel already equals the new level.
								levelChanged = true;
								showItem(weaponId);
								if (listener != null) {
									listener.selectAndNotify(weaponId, nextLevel, exp, exp4levelVal);
								}
								// The effect is built once and reused. The sheet is cut into 5
								// columns by 3 rows, giving 15 frames in row order at 1/15 s each,
								// so it plays for one second.
								if (effectAnimation == null) {
									TextureRegion[] TextureRegions = new TextureRegion[15];
									TextureRegion tr = GameUtils.getAtlas("effect").findRegion("pipo-btleffect");
									TextureRegion[][] trs = tr.split(tr.getRegionWidth() / 5, tr.getRegionHeight() / 3);
									int index = 0;
									for (int i = 0; i < 3; i++) {
										for (int j = 0; j < 5; j++) {
											TextureRegions[index++] = trs[i][j];
										}
									}
									effectAnimation = new Animation<TextureRegion>(1f / 15, TextureRegions);
								}
								animTime = 0;
								// While closing is set, draw plays the effect and the
								// outside-touch listener ignores taps.
								closing = true;
								SoundManager.getInstance().playEffect("success4");
								// From level 3 up, a 20-unit shop timer starts only when the first
								// value of "shoptime21" is 0. The return is the last step, so
								// nothing else is skipped.
								if (nextLevel >= 3) {
									double[] timeValues = GameData.getInstance().getActiveTime("shoptime21");
									if (timeValues == null || (int) timeValues[0] != 0) {
										return;
									}
									GameData.getInstance().postMenuEvent("shopTimeBtn", "", 20);
									if (getStage() != null) {
										GameUtils.showShopTimeDialog(getStage(), 20);
									}
								}
							} else {
								if (getStage() == null) {
									return;
								}
								GameUtils.showMessage(getStage(), GameUtils.localize("error.no.item1"));
							}
						} else {
							if (getStage() == null) {
								return;
							}
							GameUtils.showMessage(getStage(), GameUtils.localize("error.no.item1"));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		/**
		 * exit
		 */
		popupBackground.addActor(createExitButton(popupBackground.getWidth() - 50, popupBackground.getHeight() - 50));
		// close when touched outside the popup
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (closing) {
					return;
				}
				// Only touches that land on the panel itself count, not on its children. The
				// accepted area reaches 90 below the background so the transcend button at y -90
				// does not dismiss the popup. The left and bottom edges are exclusive.
				if (event.getTarget() instanceof WeaponUpgradePanel) {
					if (x > popupBackground.getX() && x <= popupBackground.getX() + popupBackground.getWidth()
							&& y > popupBackground.getY() - 90
							&& y <= popupBackground.getY() + popupBackground.getHeight()) {
						return;
					}
					hide(null);
				}
			}
		});
	}

	@Override
	public void showItem(String id) {
		// Every call reopens the popup, including the call made after a transcend.
		super.openPopup();
		this.weaponId = id;
		try {
			String key = id.substring(0, 1);
			// Names record which drawable is set, so the region is looked up only when it changes.
			// The initial empty name means the first call always loads it.
			if (!weaponImage.getName().equals("weaponImg_" + weaponId)) {
				weaponImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponId)));
			}
			weaponImage.setName("weaponImg_" + weaponId);
			if (!heroSkillIcon.getName().equals("heroSkillT" + key)) {
				heroSkillIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("heroSkillT" + key)));
			}
			heroSkillIcon.setName("heroSkillT" + key);
			String[] weaponRow = GameData.getInstance().getWeaponMap().get(id);
			int level = 0;
			if (weaponRow != null) {
				level = GameUtils.parseIntSafe(weaponRow[2]);
			}
			int nextLevel = level + 1;
			// nextLevel is clamped to maxLevel, so at the cap the "next" columns repeat the
			// current values.
			if (nextLevel >= maxLevel) {
				nextLevel = maxLevel;
			}
			int levelValue = GameData.getInstance().getLevelValue(25, level);
			int levelValueNext = GameData.getInstance().getLevelValue(25, nextLevel);
			// The icon group is rebuilt only when the level differs from the last one shown or a
			// transcend just happened.
			if ((level != currentLevel) || levelChanged) {
				weaponIconGroup.clear();
				GameData.getInstance().drawStarRow(weaponIconGroup, level, 15, 100);
			}
			levelChanged = false;
			currentLevel = level;
			String text = GameUtils.localize("weapon." + key);
			levelMax1Label.setText(GameUtils.localizeWithArg("other.level.max1", text));
			levelValueLabel.setText("Lv " + levelValue);
			expValueLabel.setText("Lv " + levelValueNext);
			int levelVal0 = GameData.getInstance().getLevelValue(24, level);
			int levelVal1 = GameData.getInstance().getLevelValue(24, nextLevel);
			levelMax2Label.setText(GameUtils.localizeWithArg("other.level.max2", text));
			levelValue2Label.setText("Lv " + levelVal0);
			expValue2Label.setText("Lv " + levelVal1);
			// Skill text is set only for "s", "c" and "r". Any other family keeps the previous
			// text.
			if (key.equals("s")) {
				int[] skillValues = GameData.getInstance().getSkillValues(nextLevel);
				skillLabel.setText(GameUtils.localizeWithArgs4("skill.heroSkillTs", Integer.toString(skillValues[0]), Integer.toString(skillValues[1]), Integer.toString(skillValues[2]), "CHARTREUSE"));
				skillLabel.setFontScale(0.92f);
			} else if (key.equals("c")) {
				float skillAmount = GameData.getInstance().getSkillAmount(nextLevel);
				int skillCount = GameData.getInstance().getSkillCount(nextLevel);
				skillLabel.setText(GameUtils.localizeWithArgs3("skill.heroSkillTc", GameUtils.formatWithStyle(skillAmount, "float1"), Integer.toString(skillCount), "CHARTREUSE"));
				skillLabel.setFontScale(0.92f);
			} else if (key.equals("r")) {
				float[] skillRatios = GameData.getInstance().getSkillRatios(nextLevel);
				skillLabel.setText(GameUtils.localizeWithArgs3("skill.heroSkillTr",
						GameUtils.formatWithStyle(skillRatios[0], "float1"),
						GameUtils.formatLargeNumber(skillRatios[1], 5), "CHARTREUSE"));
				skillLabel.setFontScale(0.95f);
			}
			String expId = key + "24";
			if (!itemIcon.getName().equals(expId)) {
				itemIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(expId)));
			}
			itemIcon.setName(expId);
			String[] row = GameData.getInstance().getWeaponMap().get(expId);
			int exp = 0;
			if (row != null) {
				exp = Integer.parseInt(GameUtils.orEmptyString(row[1]));
			}
			// Shows held over needed, e.g. "( 5 / 3 )" at level 3.
			expLabel.setText("( " + exp + " / " + expRequirements[level] + " )");
			// At or above maxLevel the button is disabled and shows "Max".
			if (level >= maxLevel) {
				transcendButton.setDisabled(true);
				transcendButton.setText("Max");
			} else {
				transcendButton.setDisabled(false);
				transcendButton.setText(GameUtils.localize("other.transcendence"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// animTime advances by the frame delta. When the effect ends, closing is cleared and the
		// success dialog shows currentLevel.
		if (closing && effectAnimation != null) {
			animTime += Gdx.graphics.getDeltaTime();
			if (effectAnimation.isAnimationFinished(animTime)) {
				closing = false;
				SoundManager.getInstance().playEffect("clash3");
				DamageDialog msg = GameUtils.getMessageDialog();
				msg.weaponIndex = currentLevel;
				msg.showWeaponStage(GameUtils.localize("other.transcendence.success"), "7", weaponId, "weaponTr", 1.5f);
				if (getStage() != null) {
					getStage().addActor(msg);
				}
			} else {
				// Centred horizontally, 320 by 320, placed relative to the panel's Y so it follows
				// the popup.
				batch.draw(effectAnimation.getKeyFrame(animTime), Assets.designWidth / 2 - 160, getY() + 510, 320, 320);
			}
		}
		/**
		 * weapon image
		 */
		weaponImage.setPosition(Assets.designWidth / 2 - 35, getY() + 635);
		weaponImage.draw(batch, parentAlpha);
	}
}
