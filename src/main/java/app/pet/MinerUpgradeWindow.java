/*
 * A popup that lists every miner record from GameData as a row showing its level, its current and
 * next bonus values and an upgrade button paid in miner stone. Below the list, an exp panel turns
 * the summed miner levels into a separate enhancement level. Row buttons work by press-and-hold:
 * touchDown stores the pressed row's key and labels in shared fields and sets holding. act then
 * calls performUpgrade every 0.12 seconds until touchUp clears those fields. Each upgrade spends
 * stone, saves the new level and bonus, then refreshButtons and refreshExpInfo recompute every
 * button's enabled state and cost text.
 */
package app.pet;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import app.ui.SkillEffectActor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import java.util.Locale;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.battle.ui.ProgressGauge;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import app.asset.GameUtils;

public class MinerUpgradeWindow extends BasePopup {

	/**
	 * Button of the row being held; null while no hold is active, which makes performUpgrade stop
	 * the repeat.
	 */
	TextButton activeButton;
	/**
	 * Read once at construction; rows are built in this order and every refresh loop walks the
	 * same array.
	 */
	String[] minerIds = GameData.getInstance().minerIds;
	/**
	 * Mineral key of the held row; the empty string means no hold, and performUpgrade checks for
	 * it.
	 */
	String holdKey = "";
	boolean holding = false;
	/**
	 * Seconds since the last repeated upgrade; act fires an upgrade once it reaches 0.12.
	 */
	float holdTimer = 0f;
	/**
	 * These three labels are looked up in touchDown so performUpgrade can rewrite the held row's
	 * text without searching again.
	 */
	Label rowLevelLabel = null;
	Label rowCurrentLabel = null;
	Label rowNextLabel = null;
	/**
	 * Each enhancement level uses up 10 summed miner levels; refreshExpInfo and the exp button
	 * both measure progress against this value.
	 */
	final int expPerLevel = 10;
	MinerScreen parentScreen;
	Table popupPanel;
	Label stoneLabel;
	Table upgradeList;
	Label minerLevelLabel;
	Label expLabel;
	ProgressGauge expBar;
	TextButton expButton;

	public MinerUpgradeWindow(String name, WindowStyle config, MinerScreen screen) {
		super(name, config);
		parentScreen = screen;
		popupPanel = (new Table());
		popupPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		// popupPanel is placed with absolute bounds, and the backdrop click handler below tests
		// clicks against these bounds.
		popupPanel.setBounds(10, 70, 640, 860);
		getContentTable().addActor(popupPanel);

		// parchment
		Actor parchment = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		parchment.setBounds(popupPanel.getWidth() / 2.0f - 120.0f, popupPanel.getHeight() - 50, 240, 60);
		popupPanel.addActor(parchment);

		Label lbTitle = new Label(GameUtils.localize("other.miner.upgrade"), GameUtils.getPrimaryButtonStyle());
		lbTitle.setBounds(parchment.getX(), parchment.getY(), parchment.getWidth(), 55);
		lbTitle.setAlignment(1);
		popupPanel.addActor(lbTitle);

		Table minerStonePanel = new Table();
		minerStonePanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
		// A y of panel height minus 1 places the stone counter just above the panel's top edge.
		minerStonePanel.setBounds(5, popupPanel.getHeight() - 1, 140, 40);
		minerStonePanel.setTouchable(Touchable.enabled);

		Actor minerStoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("minerStone"));
		minerStoneIcon.setBounds(7, 6, 28, 28);
		minerStonePanel.addActor(minerStoneIcon);

		stoneLabel = new Label("", GameUtils.getPanelButtonStyle());
		stoneLabel.setAlignment(16);
		stoneLabel.setBounds(50, 5, 80, 30);
		stoneLabel.setFontScale(0.9f);
		minerStonePanel.addActor(stoneLabel);
		
		minerStonePanel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameUtils.showPopup(getStage(), "minerStone", 40, 995);
			}
		});
		
		popupPanel.addActor(minerStonePanel);

		upgradeList = (new Table()).top();
		ScrollPane scrollPane = new ScrollPane(upgradeList, new ScrollPane.ScrollPaneStyle());
		scrollPane.setFadeScrollBars(false);
		scrollPane.setBounds(20, 30, 600, 760);
		popupPanel.addActor(scrollPane);
		// Each row names its children with the mineral key as a suffix, so later findActor lookups
		// depend on every key in minerIds being distinct.
		for (int idx = 0; idx < minerIds.length; ++idx) {
			final String minerId = minerIds[idx];
			Table row = createUpgradeRow(idx, minerId);
			upgradeList.add(row).width(580).height(120).padBottom(5).row();
		}

		ProgressBarStyle expBarStyle = new ProgressBarStyle();
		expBarStyle.knobBefore = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("Bar_Yellow_Front"));
		expBarStyle.knobBefore.setMinHeight(16);
		// The knob is zero pixels wide, so only the yellow fill before it is visible.
		expBarStyle.knob = GameUtils.createColoredTexture(0, 16, Color.BLACK);

		Table exPanel = new Table();
		// A negative y places the exp panel below popupPanel.
		exPanel.setBounds(35, -65, popupPanel.getWidth() - 60, 60);

		minerLevelLabel = new Label("", GameUtils.getPanelButtonStyle());
		minerLevelLabel.setBounds(15, exPanel.getHeight() / 2.0f - 12.0f, 200, 24);
		minerLevelLabel.setAlignment(8);
		minerLevelLabel.setFontScale(0.85f);
		minerLevelLabel.setColor(Color.WHITE);

		expLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		expLabel.setBounds(exPanel.getWidth() - 257, minerLevelLabel.getY(), 100, 24);
		expLabel.setAlignment(16);
		expLabel.setFontScale(0.85f);

		expBar = new ProgressGauge(0, 10, 1, false, exPanel.getWidth() - 140.0f, 24, expBarStyle);
		expBar.setBounds(0, minerLevelLabel.getY(), exPanel.getWidth() - 150, 24);
		expBar.valueLabel.setFontScale(0.85f);

		expButton = new TextButton("", GameUtils.getDarkButton());
		expButton.setBounds(expBar.getX() + expBar.getWidth() + 2.5f, 0, 140, 60);

		expButton.getLabelCell().padLeft(20.0f);

		Actor upButtonIcon = new Image(GameUtils.getAtlas("icon").findRegion("minerStone"));
		upButtonIcon.setBounds(7, expButton.getHeight() / 2.0f - 14.0f, 28, 28);
		expButton.addActor(upButtonIcon);

		// The handler reads the level and stone balance again from the save instead of relying on
		// the button's disabled state.
		expButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					// A missing save key counts as enhancement level 0, so the first upgrade costs
					// 1000.
					int currentLevel = Integer.parseInt(GameSave.getInstance().getValueOr("minerExpLevel", "0"));
					long totalStone = Long.parseLong(GameSave.getInstance().getMinerStone(false));
					long cost = calcUpgradeCost(currentLevel);
					
					// 1. 돌 검사
					if (cost > totalStone) {
						if (getStage() != null) {
							GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.minerStone"));
						}
						return;
					}

					// 2. 광물 레벨 합 계산
					int totalMinerLevelSum = 0;
					// Record index 1 holds each miner's level; the sum is the experience pool that
					// enhancement levels consume.
					for (int k = 0; k < minerIds.length; k++) {
						String id = minerIds[k];
						String[] s = GameData.getInstance().getRecord(id);
						totalMinerLevelSum += GameUtils.parseIntSafe(s[1]);
					}

					// 3. 레벨 체크 (광물레벨합 - (강화레벨 * 10) >= 10)
					int needed = currentLevel * expPerLevel;
					int remain = totalMinerLevelSum - needed;
					// Example: a level sum of 35 at enhancement level 2 gives needed 20 and remain
					// 15, so the upgrade runs. With remain 9 the click does nothing and shows no
					// message.
					if (remain >= 10) {
						// 4. 비용 지불
						GameSave.getInstance().changeMinerStone(false, cost);
						refreshStoneLabel();

						// 5. 강화 레벨 저장 및 보너스 반영
						GameData.getInstance().setStatUpdateMode(0);
						int nextLevel = currentLevel + 1;
						GameSave.getInstance().putInt("minerExpLevel", nextLevel);
						// The bonus is computed for the new level and stored under minerEn.
						float boostVal = (float) GameUtils.calcSkillBonus("minerEn", "minerEn", nextLevel);
						GameData.getInstance().setDouble("minerEn", boostVal);
						GameData.getInstance().setStatUpdateMode(1);

						// 6. UI 갱신 및 메시지
						GameUtils.showUpgradeMessage(getStage(), 60);
						refreshExpInfo();
						refreshButtons();
						if (parentScreen != null)
							parentScreen.refreshStoneLabel();

						SoundManager.getInstance().playSoundVolume("btnClick3", 0.3f);
						// The "+1" effect comes from the pool, is attached to the button and is
						// also added to GameUtils.overlayActors when that list exists.
						SkillEffectActor fx = (SkillEffectActor) Pools.obtain(SkillEffectActor.class);
						if (fx != null) {
							fx.startText(80, 40, 100, "+1", null);
							expButton.addActor(fx);
							Array os = GameUtils.overlayActors;
							if (os != null)
								os.add(fx);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		exPanel.addActor(expBar);
		exPanel.addActor(minerLevelLabel);
		exPanel.addActor(expLabel);
		exPanel.addActor(expButton);

		popupPanel.addActor(exPanel);

		popupPanel.addActor(createExitButton((float) (popupPanel.getWidth() - 43), popupPanel.getHeight() - 50.0F));

		// Handles clicks on the window itself, which acts as the backdrop; clicks that land on
		// child actors are ignored by the target check.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event2, float x, float y) {
				if (!(event2.getTarget() instanceof MinerUpgradeWindow)) {
					return;
				}

				// A click inside popupPanel's rectangle is ignored and a click outside closes the
				// popup. Because the comparisons are strict, a click exactly on the left or bottom
				// edge counts as outside.
				if (x > popupPanel.getX() && x <= popupPanel.getX() + popupPanel.getWidth() && y > popupPanel.getY() && y <= popupPanel.getY() + popupPanel.getHeight()) {
					return;
				} else {
					hide(null);
				}
			}
		});
	}

	@Override
	public void hide(Action onHide) {
		super.hide(onHide);
	}

	@Override
	public void openPopup() {
		super.openPopup();
		holding = false;
		holdTimer = 0f;
		holdKey = "";
		activeButton = null;
		rowLevelLabel = null;
		rowCurrentLabel = null;
		rowNextLabel = null;
		try {
			refreshStoneLabel();
			refreshButtons();
			refreshExpInfo();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int calcUpgradeCost(int level) {
		return level * 20 + 1000;
		// 레벨 0: 1000, 레벨 1: 1020, 레벨 2: 1040 ...
	}

	/**
	 * For each row: at or above max level the button is disabled and reads "Max". Otherwise it
	 * shows the cost from calcStatValue and is enabled only when that cost is at most the current
	 * stone. If any row is affordable, the parent screen's upgrade badge is shown; the exp button
	 * does not count toward the badge.
	 */
	public void refreshButtons() {
		long curGold = Long.parseLong(GameSave.getInstance().getMinerStone(false));
		boolean hasPending = false;
		for (int idx = 0; idx < minerIds.length; ++idx) {
			String mId = minerIds[idx];
			TextButton btn = (TextButton) upgradeList.findActor("btn_" + mId);
			if (btn != null) {
				String[] info = GameData.getInstance().getRecord(mId);
				if (info != null) {
					int curLv = GameUtils.parseIntSafe(info[1]);
					// The maximum level is parsed with Integer.parseInt, so a non-numeric value
					// throws here; openPopup and performUpgrade catch it.
					int maxLv = Integer.parseInt(info[2]);
					String cost = "Max";
					if (curLv >= maxLv) {
						btn.setDisabled(true);
					} else {
						double costVal = GameUtils.calcStatValue(mId, info[0], curLv, 0f);
						if (costVal > curGold) {
							btn.setDisabled(true);
						} else {
							btn.setDisabled(false);
							hasPending = true;
						}
						cost = GameUtils.formatLargeNumber(costVal, 6);
					}
					btn.setText(cost);
				}
			}
		}
		if (parentScreen != null && parentScreen.upgradeBadge != null) {
			parentScreen.upgradeBadge.setVisible(hasPending);
		}
	}

	/**
	 * Computes remainExp as the level sum minus enhancement level times 10. Example: a sum of 47
	 * at level 3 gives 17. The exp button is enabled only when remainExp is at least 10 and the
	 * cost from calcUpgradeCost fits the stone balance.
	 */
	public void refreshExpInfo() {
		try {
			int totalLevelSum = 0;
			for (int idx = 0; idx < minerIds.length; ++idx) {
				String mId = minerIds[idx];
				String[] info = GameData.getInstance().getRecord(mId);
				totalLevelSum += GameUtils.parseIntSafe(info[1]);
			}
			int expLv = Integer.parseInt(GameSave.getInstance().getValueOr("minerExpLevel", "0"));
			int remainExp = totalLevelSum - expLv * expPerLevel;
			float bonusEn = (float) GameUtils.calcSkillBonus("minerEn", "minerEn", expLv);
			int cost = calcUpgradeCost(expLv);
			minerLevelLabel.setText("Lv " + expLv);
			expLabel.setText(GameUtils.localizeWithArg("miner.miner.exp1", GameUtils.formatWithStyle(bonusEn, "float1")));
			expBar.setCurrentValue(remainExp);
			if (remainExp >= expPerLevel) {
				expButton.setDisabled(false);
				long totalStone = Long.parseLong(GameSave.getInstance().getMinerStone(false));
				if (cost > totalStone) {
					expButton.setDisabled(true);
				}
			} else {
				expButton.setDisabled(true);
			}
			// The cost text is set even when the button is disabled.
			expButton.setText(GameUtils.formatLargeNumber(cost, 6));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The true variant of getMinerStone is displayed as text; elsewhere the false variant is
	 * parsed with Long.parseLong.
	 */
	public void refreshStoneLabel() {
		if (stoneLabel != null) {
			stoneLabel.setText(GameSave.getInstance().getMinerStone(true));
		}
	}

	/**
	 * Record fields used: index 0 is passed to the calc helpers, 1 is the level, 2 the maximum
	 * level, 3 a float argument, 4 the format unit and 5 a suffix. performUpgrade also reads index
	 * 6 as a Y flag.
	 */
	public Table createUpgradeRow(int index, String keyCode) {
		final String mineralKey = keyCode;
		final String[] minerArray = GameData.getInstance().getRecord(keyCode);
		int curLv = GameUtils.parseIntSafe(minerArray[1]);
		int nextLv = curLv + 1;
		final int maxLv = Integer.parseInt(minerArray[2]);
		// The next level is clamped to the maximum, so a row at max shows the same value in both
		// columns.
		if (nextLv >= maxLv) {
			nextLv = maxLv;
		}

		final float bonusId = GameUtils.parseFloatSafe(minerArray[3]);
		final String unitArg = minerArray[4];
		String styleArg = minerArray[5];
		double curValue = GameUtils.calcSkillBonus(mineralKey, minerArray[0], curLv, bonusId);
		double nextValue = GameUtils.calcSkillBonus(mineralKey, minerArray[0], nextLv, bonusId);
		String textStyle = GameUtils.formatByStyle(curValue, 7, unitArg) + styleArg;
		String outputStyle = GameUtils.formatByStyle(nextValue, 7, unitArg) + styleArg;
		
		Table container = new Table();
		container.setName("tblInfo_" + mineralKey);
		container.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_n")));
		Label lbName = new Label(GameUtils.localize("miner." + mineralKey), GameUtils.getPrimaryButtonStyle());
		lbName.setBounds(20, 80, 100, 20);
		lbName.setAlignment(8);
		lbName.setFontScale(0.95f);
		// In languages other than ko, the names of miner6 and miner7 use a smaller font scale.
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			if (mineralKey.equals("miner6") || mineralKey.equals("miner7")) {
				lbName.setFontScale(0.72f);
			}
		}
		container.addActor(lbName);

		Label lbLevel = new Label("Lv " + curLv, GameUtils.getPanelButtonStyle());
		lbLevel.setName("levelLb_" + mineralKey);
		lbLevel.setBounds(290, 80, 80, 20);
		lbLevel.setAlignment(16);
		lbLevel.setFontScale(0.95f);
		container.addActor(lbLevel);

		Actor columnBg = new Image(GameUtils.getAtlas("gui").findRegion("Bar_Player_Health_Back"));
		columnBg.setBounds(10, 20, 380, 50);
		container.addActor(columnBg);

		Label lbCurrent = new Label(textStyle, GameUtils.getPanelButtonStyle());
		lbCurrent.setName("currentDataLb_" + mineralKey);
		lbCurrent.setAlignment(16);
		lbCurrent.setBounds(130, columnBg.getY(), 50, columnBg.getHeight());

		Label lbNext = new Label(outputStyle, GameUtils.getPanelButtonStyle());
		lbNext.setName("nextDataLb_" + mineralKey);
		lbNext.setAlignment(8);
		lbNext.setBounds(230, lbCurrent.getY(), 50, lbCurrent.getWidth());

		Actor arrow = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
		arrow.setPosition(200, lbCurrent.getY() + lbCurrent.getHeight() / 2.0f - 6.5f);

		container.addActor(lbCurrent);
		container.addActor(arrow);
		container.addActor(lbNext);

		// Formats with comma grouping, so a maximum of 1000 reads "Max Lv.1,000".
		String maxStr = String.format(Locale.KOREA,"%,d", maxLv);
		Label lbMax = new Label("Max Lv." + maxStr, GameUtils.getPanelButtonStyle());
		lbMax.setBounds(430, 100, 140, 10);
		lbMax.setAlignment(8);
		lbMax.setFontScale(0.7f);
		lbMax.setColor(Color.LIGHT_GRAY);

		container.addActor(lbMax);

		TextButton upgradeBtn = new TextButton("", GameUtils.getDarkButton());
		upgradeBtn.setName("btn_" + mineralKey);
		upgradeBtn.setBounds(415, 10, 150, 80);
		upgradeBtn.getLabel().setFontScale(0.9f);

		upgradeBtn.getLabelCell().padLeft(15.0f);
		container.addActor(upgradeBtn);

		Actor upgradeIcon = new Image(GameUtils.getAtlas("icon").findRegion("minerStone"));
		upgradeIcon.setBounds(15, 27, 26, 26);
		upgradeBtn.addActor(upgradeIcon);

		// touchDown always returns true so this listener also receives the matching touchUp.
		upgradeBtn.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				rowLevelLabel = upgradeList.findActor("levelLb_" + keyCode);
				rowCurrentLabel = upgradeList.findActor("currentDataLb_" + keyCode);
				rowNextLabel = upgradeList.findActor("nextDataLb_" + keyCode);
				activeButton = upgradeList.findActor("btn_" + keyCode);
				Button btn = activeButton;
				if (btn != null) {
					if (btn.isDisabled()) {
						return true;
					} else {
						holdKey = keyCode;
						// Seeding the timer at 0.4, already past the 0.12 threshold, makes the
						// first act after the press fire an upgrade at once.
						holdTimer = 0.4f;
						holding = true;
						return true;
					}
				}
				return true;
				
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				holding = false;
				activeButton = null;
				rowCurrentLabel = null;
				rowNextLabel = null;
				rowLevelLabel = null;
				holdKey = "";
			}
		});

		return container;
	}

	/**
	 * Called from act about every 0.12 seconds while a row is held; each call buys one level for
	 * the held key.
	 */
	public void performUpgrade() {
		if (activeButton == null || holdKey.equals("")) {
			holding = false;
		} else {
			try {
				// At max level or when unaffordable, refreshButtons has already disabled the
				// button, so repeated calls stop here.
				if (activeButton.isDisabled()) {
					holding = false;
					return;
				}

				String minerKey = holdKey;
				String[] minerArray = GameData.getInstance().getRecord(minerKey);
				if (minerArray == null) {
					holding = false;
					return;
				}

				int curLv = GameUtils.parseIntSafe(minerArray[1]);
				int maxLv = Integer.parseInt(minerArray[2]);
				
				int nextLv = curLv + 1;
				if (nextLv >= maxLv) {
					nextLv = maxLv;
				}

				// The level after next feeds the row's next-value column once the upgrade lands.
				int nextNextLv = nextLv + 1;
				if (nextNextLv >= maxLv) {
					nextNextLv = maxLv;
				}

				final float curValue = GameUtils.parseFloatSafe(minerArray[3]);
				final String curOutLab = minerArray[4];
				final String valueLab = minerArray[5];
				final String accumulateLab = minerArray[6];
				
				if (nextLv > maxLv) {
					activeButton.setDisabled(true);
				}

				long curGold = Long.parseLong(GameSave.getInstance().getMinerStone(false));
				// The cost is for the current level, truncated to a long.
				long costValue = (long) GameUtils.calcStatValue(minerKey, minerArray[0], curLv,  0f);
				// On a shortfall the button is disabled and a message shown. holding stays true,
				// but later calls return early at the isDisabled check.
				if (costValue > curGold) {
					activeButton.setDisabled(true);
					if (getStage() != null) {
						GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.minerStone"));
					}
					return;
				}
				GameSave.getInstance().changeMinerStone(false, costValue);
				refreshStoneLabel();
				// Records flagged Y bracket their stat writes with mode 0 and mode 1, and only
				// they show the upgrade message at the end.
				if (accumulateLab.equals("Y")) {
					GameData.getInstance().setStatUpdateMode(0);
				}
				// The new level is written encoded to the save's dataInfos row and also stored
				// back into the record array at index 1.
				String nameData = GameSave.getInstance().encodeValue(nextLv);
				GameSave.getInstance().updateRow("dataInfos", "level", nameData, GameUtils.getTranslation(minerKey));
				minerArray[1] = GameUtils.encodeInt(nextLv); 

				try {
					double bonusVal = GameUtils.calcSkillBonus(minerKey, minerArray[0], nextLv, curValue, 0, 0);
					double nextBonusVal = GameUtils.calcSkillBonus(minerKey, minerArray[0], nextNextLv, curValue, 0, 0);
					String levelLab = GameUtils.formatByStyle(bonusVal, 7, curOutLab) + valueLab;
					String nextLabel = GameUtils.formatByStyle(nextBonusVal, 7, curOutLab) + valueLab;
					// The new bonus is stored in GameData under the miner's own key.
					GameData.getInstance().setDouble(minerKey, bonusVal);
					double nextCost = GameUtils.calcStatValue(minerKey, minerArray[0], nextLv, 0f);
					if (accumulateLab.equals("Y")) {
						GameData.getInstance().setStatUpdateMode(1);
					}

					if (rowLevelLabel != null) {
						rowLevelLabel.setText("Lv " + nextLv);
					}
					if (rowCurrentLabel != null) {
						rowCurrentLabel.setText(levelLab);
					}
					if (rowNextLabel != null) {
						rowNextLabel.setText(nextLabel);
					}
					if (activeButton != null) {
						activeButton.setText(GameUtils.formatLargeNumber(nextCost, 6));
					}

					if (parentScreen != null) {
						parentScreen.refreshStoneLabel();
						// miner2 upgrades refresh the parent's pick count and time; miner4 shows
						// its bonus as a whole count, so 3.0 becomes "x 3".
						if (minerKey.equals("miner2")) {
							parentScreen.refreshPickCount();
							parentScreen.updatePickTime();
						} else if (minerKey.equals("miner4") && parentScreen.adsCountLabel != null) {
							parentScreen.adsCountLabel.setText("x " + (int) bonusVal);
						}
					}
					// If the next level is unaffordable or at max, this re-disables the held
					// button and ends further repeats.
					refreshButtons();
					refreshExpInfo();
					SoundManager.getInstance().playSoundVolume("btnClick3", 0.3f);

					SkillEffectActor instance = (SkillEffectActor) Pools.obtain(SkillEffectActor.class);
					if (instance != null) {
						instance.startText(80, 40, 100, "+1", null);
						activeButton.addActor(instance);
						Array os = GameUtils.overlayActors;
						if (os != null) {
							os.add(instance);
						}
					}

					if (accumulateLab.equals("Y")) {
						GameUtils.showUpgradeMessage(getStage(), 60);
					}
					return;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (holding) {
			holdTimer += delta;
			if (holdTimer >= 0.12f) {
				holdTimer = 0f;
				performUpgrade();
			}

		}
	}
}
