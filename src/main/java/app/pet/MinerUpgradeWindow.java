package app.pet;

import app.ui.Button2;
import app.ui.Image;
import app.ui.Label;
import app.ui.Panel;
import app.ui.ProgressBar.ProgressBarStyle;
import app.ui.Screen.ScreenConfig;
import app.ui.ScrollPane;
import app.ui.SkillEffectActor;
import app.ui.Widget;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import support.ServiceLocator;
import support.Stage;
import java.util.Locale;
import graphics.Color;
import listeners.ClickListener;
import listeners.ClickListener.ClickEvent;
import listeners.ClickListener2;
import listeners.Drawable;
import app.battle.ui.ProgressGauge;
import scene.Actor;
import scene.Event;
import scene.Event2;
import scene.InputListener;
import scene.Touchable;
import app.asset.GameUtils;

public class MinerUpgradeWindow extends BasePopup {

	Button2 activeButton;
	String[] minerIds = GameData.getInstance().minerKeys;
	String holdKey = "";
	boolean holding = false;
	float holdTimer = 0f;
	Label rowLevelLabel = null;
	Label rowCurrentLabel = null;
	Label rowNextLabel = null;
	final int expPerLevel = 10;
	MinerScreen parentScreen;
	Panel popupPanel;
	Label stoneLabel;
	Panel upgradeList;
	Label minerLevelLabel;
	Label expLabel;
	ProgressGauge expBar;
	Button2 expButton;

	public MinerUpgradeWindow(String name, ScreenConfig config, MinerScreen screen) {
		super(name, config);
		parentScreen = screen;
		popupPanel = (new Panel());
		popupPanel.G1(new Drawable(GameUtils.getAtlas("gui").m("popupBg")));
		popupPanel.j0(10, 70, 640, 860);
		R1().H0(popupPanel);

		// parchment
		Actor parchment = new Image(GameUtils.getAtlas("gui").m("parchment"));
		parchment.j0(popupPanel.O() / 2.0f - 120.0f, popupPanel.B() - 50, 240, 60);
		popupPanel.H0(parchment);

		Label lbTitle = new Label(GameUtils.localize("other.miner.upgrade"), GameUtils.getPrimaryButtonStyle());
		lbTitle.j0(parchment.P(), parchment.R(), parchment.O(), 55);
		lbTitle.O0(1);
		popupPanel.H0(lbTitle);

		Panel minerStonePanel = new Panel();
		minerStonePanel.G1(new Drawable(GameUtils.getAtlas("gui").m("titleBg2")));
		minerStonePanel.j0(5, popupPanel.B() - 1, 140, 40);
		minerStonePanel.y0(Touchable.enabled);

		Actor minerStoneIcon = new Image(GameUtils.getAtlas("icon").m("minerStone"));
		minerStoneIcon.j0(7, 6, 28, 28);
		minerStonePanel.H0(minerStoneIcon);

		stoneLabel = new Label("", GameUtils.getPanelButtonStyle());
		stoneLabel.O0(16);
		stoneLabel.j0(50, 5, 80, 30);
		stoneLabel.R0(0.9f);
		minerStonePanel.H0(stoneLabel);
		
		minerStonePanel.o(new ClickListener2() {
			@Override
			public void l(Event2 event, float x, float y) {
				GameUtils.showPopup(L(), "minerStone", 40, 995);
			}
		});
		
		popupPanel.H0(minerStonePanel);

		upgradeList = (new Panel()).I1();
		ScrollPane scrollPane = new ScrollPane(upgradeList, new ScrollPane.ListContent());
		scrollPane.B1(false);
		scrollPane.j0(20, 30, 600, 760);
		popupPanel.H0(scrollPane);
		for (int idx = 0; idx < minerIds.length; ++idx) {
			final String minerId = minerIds[idx];
			Panel row = createUpgradeRow(idx, minerId);
			upgradeList.g1(row).x(580).i(120).o(5).s();
		}

		ProgressBarStyle expBarStyle = new ProgressBarStyle();
		expBarStyle.e = new Drawable(GameUtils.getAtlas("gui").m("Bar_Yellow_Front"));
		expBarStyle.e.c(16);
		expBarStyle.c = GameUtils.createColoredTexture(0, 16, Color.i);

		Panel exPanel = new Panel();
		exPanel.j0(35, -65, popupPanel.O() - 60, 60);

		minerLevelLabel = new Label("", GameUtils.getPanelButtonStyle());
		minerLevelLabel.j0(15, exPanel.B() / 2.0f - 12.0f, 200, 24);
		minerLevelLabel.O0(8);
		minerLevelLabel.R0(0.85f);
		minerLevelLabel.l0(Color.e);

		expLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		expLabel.j0(exPanel.O() - 257, minerLevelLabel.R(), 100, 24);
		expLabel.O0(16);
		expLabel.R0(0.85f);

		expBar = new ProgressGauge(0, 10, 1, false, exPanel.O() - 140.0f, 24, expBarStyle);
		expBar.j0(0, minerLevelLabel.R(), exPanel.O() - 150, 24);
		expBar.valueLabel.R0(0.85f);

		expButton = new Button2("", GameUtils.getDarkButton());
		expButton.j0(expBar.P() + expBar.O() + 2.5f, 0, 140, 60);

		expButton.W1().p(20.0f);

		Actor upButtonIcon = new Image(GameUtils.getAtlas("icon").m("minerStone"));
		upButtonIcon.j0(7, expButton.B() / 2.0f - 14.0f, 28, 28);
		expButton.H0(upButtonIcon);

		expButton.o(new ClickListener() {
			@Override
			public void b(ClickEvent event, Actor actor) {
				// A non-numeric "minerExpLevel" or stone value throws before anything is spent,
				// and the exception is only printed.
				try {
					int currentLevel = Integer.parseInt(GameSave.getInstance().getString("minerExpLevel", "0"));
					long totalStone = Long.parseLong(GameSave.getInstance().getMinerStone(false));
					long cost = calcUpgradeCost(currentLevel);
					
					// 1. 돌 검사
					if (cost > totalStone) {
						if (L() != null) {
							GameUtils.showMessage(L(), GameUtils.localize("error.buy.minerStone"));
						}
						return;
					}

					// 2. 광물 레벨 합 계산
					int totalMinerLevelSum = 0;
					for (int k = 0; k < minerIds.length; k++) {
						String id = minerIds[k];
						String[] s = GameData.getInstance().getMinerInfo(id);
						totalMinerLevelSum += GameUtils.parseIntSafe(s[1]);
					}

					// 3. 레벨 체크 (광물레벨합 - (강화레벨 * 10) >= 10)
					int needed = currentLevel * expPerLevel;
					int remain = totalMinerLevelSum - needed;
					// Example: miner levels summing to 35 at exp level 2 give 35 - 20 = 15, so the
					// upgrade goes ahead. A sum of 29 gives 9, and nothing happens, with no
					// message.
					if (remain >= 10) {
						// 4. 비용 지불
						GameSave.getInstance().useMinerStone(false, cost);
						refreshStoneLabel();

						// 5. 강화 레벨 저장 및 보너스 반영
						GameData.getInstance().setSyncState(0);
						int nextLevel = currentLevel + 1;
						GameSave.getInstance().putInt("minerExpLevel", nextLevel);
						float boostVal = (float) GameUtils.calcBonus("minerEn", "minerEn", nextLevel);
						GameData.getInstance().setStatValue("minerEn", boostVal);
						GameData.getInstance().setSyncState(1);

						// 6. UI 갱신 및 메시지
						GameUtils.showUpgradeMessage(L(), 60);
						refreshExpInfo();
						refreshButtons();
						if (parentScreen != null)
							parentScreen.refreshStoneLabel();

						SoundManager.getInstance().play("btnClick3", 0.3f);
						SkillEffectActor fx = (SkillEffectActor) ServiceLocator.e(SkillEffectActor.class);
						if (fx != null) {
							fx.startText(80, 40, 100, "+1", null);
							expButton.H0(fx);
							Stage os = GameUtils.overlayActors;
							if (os != null)
								os.i(fx);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		exPanel.H0(expBar);
		exPanel.H0(minerLevelLabel);
		exPanel.H0(expLabel);
		exPanel.H0(expButton);

		popupPanel.H0(exPanel);

		popupPanel.H0(createExitButton((float) (popupPanel.O() - 43), popupPanel.B() - 50.0F));

		o(new ClickListener2() {
			@Override
			public void l(Event2 event2, float x, float y) {
				// Only events whose target is the window itself count. Clicks inside the panel's
				// rectangle, from P() to P()+O() and from R() to R()+B(), are ignored, and
				// anything else calls setSelection(null).
				if (!(event2.e() instanceof MinerUpgradeWindow)) {
					return;
				}

				if (x > popupPanel.P() && x <= popupPanel.P() + popupPanel.O() && y > popupPanel.R() && y <= popupPanel.R() + popupPanel.B()) {
					return;
				} else {
					setSelection(null);
				}
			}
		});
	}

	@Override
	public void setSelection(Event onHide) {
		super.setSelection(onHide);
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
	 * Sets the cost text and R1 state of each row button. At the cap the text is "Max". The
	 * parent's badge is shown when at least one miner below its cap costs no more than the stone
	 * held.
	 */
	public void refreshButtons() {
		// The false form of getMinerStone is parsed as a long, so it must be plain digits; the
		// true form only feeds the label.
		long curGold = Long.parseLong(GameSave.getInstance().getMinerStone(false));
		boolean hasPending = false;
		for (int idx = 0; idx < minerIds.length; ++idx) {
			String mId = minerIds[idx];
			Button2 btn = (Button2) upgradeList.R0("btn_" + mId);
			if (btn != null) {
				String[] info = GameData.getInstance().getMinerInfo(mId);
				if (info != null) {
					int curLv = GameUtils.parseIntSafe(info[1]);
					int maxLv = Integer.parseInt(info[2]);
					String cost = "Max";
					if (curLv >= maxLv) {
						btn.R1(true);
					} else {
						double costVal = GameUtils.calcStatValue(mId, info[0], curLv, 0f);
						if (costVal > curGold) {
							btn.R1(true);
						} else {
							btn.R1(false);
							hasPending = true;
						}
						cost = GameUtils.formatLargeNumber(costVal, 6);
					}
					btn.a2(cost);
				}
			}
		}
		if (parentScreen != null && parentScreen.upgradeBadge != null) {
			parentScreen.upgradeBadge.z0(hasPending);
		}
	}

	public void refreshExpInfo() {
		try {
			int totalLevelSum = 0;
			for (int idx = 0; idx < minerIds.length; ++idx) {
				String mId = minerIds[idx];
				String[] info = GameData.getInstance().getMinerInfo(mId);
				totalLevelSum += GameUtils.parseIntSafe(info[1]);
			}
			int expLv = Integer.parseInt(GameSave.getInstance().getString("minerExpLevel", "0"));
			int remainExp = totalLevelSum - expLv * expPerLevel;
			float bonusEn = (float) GameUtils.calcBonus("minerEn", "minerEn", expLv);
			int cost = calcUpgradeCost(expLv);
			minerLevelLabel.U0("Lv " + expLv);
			expLabel.U0(GameUtils.localizeWithArg("miner.miner.exp1", GameUtils.formatWithStyle(bonusEn, "float1")));
			expBar.setCurrentValue(remainExp);
			// The exp button gets R1(false) only when the spare levels reach expPerLevel and the
			// cost fits within the stone count. Every other case gives R1(true).
			if (remainExp >= expPerLevel) {
				expButton.R1(false);
				long totalStone = Long.parseLong(GameSave.getInstance().getMinerStone(false));
				if (cost > totalStone) {
					expButton.R1(true);
				}
			} else {
				expButton.R1(true);
			}
			expButton.a2(GameUtils.formatLargeNumber(cost, 6));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void refreshStoneLabel() {
		if (stoneLabel != null) {
			stoneLabel.U0(GameSave.getInstance().getMinerStone(true));
		}
	}

	public Panel createUpgradeRow(int index, String keyCode) {
		final String mineralKey = keyCode;
		final String[] minerArray = GameData.getInstance().getMinerInfo(keyCode);
		int curLv = GameUtils.parseIntSafe(minerArray[1]);
		int nextLv = curLv + 1;
		final int maxLv = Integer.parseInt(minerArray[2]);
		// The next level is clamped to the cap. At maxLv - 1 the next column shows maxLv; at maxLv
		// the current and next columns show the same value.
		if (nextLv >= maxLv) {
			nextLv = maxLv;
		}

		final float bonusId = GameUtils.parseFloatSafe(minerArray[3]);
		final String unitArg = minerArray[4];
		String styleArg = minerArray[5];
		double curValue = GameUtils.calcBonusWithBase(mineralKey, minerArray[0], curLv, bonusId);
		double nextValue = GameUtils.calcBonusWithBase(mineralKey, minerArray[0], nextLv, bonusId);
		String textStyle = GameUtils.formatByStyle(curValue, 7, unitArg) + styleArg;
		String outputStyle = GameUtils.formatByStyle(nextValue, 7, unitArg) + styleArg;
		
		Panel container = new Panel();
		container.o0("tblInfo_" + mineralKey);
		container.G1(new Drawable(GameUtils.getAtlas("gui").m("message_list_n")));
		Label lbName = new Label(GameUtils.localize("miner." + mineralKey), GameUtils.getPrimaryButtonStyle());
		lbName.j0(20, 80, 100, 20);
		lbName.O0(8);
		lbName.R0(0.95f);
		// In languages other than Korean, the miner6 and miner7 names use a smaller scale.
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			if (mineralKey.equals("miner6") || mineralKey.equals("miner7")) {
				lbName.R0(0.72f);
			}
		}
		container.H0(lbName);

		Label lbLevel = new Label("Lv " + curLv, GameUtils.getPanelButtonStyle());
		lbLevel.o0("levelLb_" + mineralKey);
		lbLevel.j0(290, 80, 80, 20);
		lbLevel.O0(16);
		lbLevel.R0(0.95f);
		container.H0(lbLevel);

		Actor columnBg = new Image(GameUtils.getAtlas("gui").m("Bar_Player_Health_Back"));
		columnBg.j0(10, 20, 380, 50);
		container.H0(columnBg);

		Label lbCurrent = new Label(textStyle, GameUtils.getPanelButtonStyle());
		lbCurrent.o0("currentDataLb_" + mineralKey);
		lbCurrent.O0(16);
		lbCurrent.j0(130, columnBg.R(), 50, columnBg.B());

		Label lbNext = new Label(outputStyle, GameUtils.getPanelButtonStyle());
		lbNext.o0("nextDataLb_" + mineralKey);
		lbNext.O0(8);
		lbNext.j0(230, lbCurrent.R(), 50, lbCurrent.O());

		Actor arrow = new Image(GameUtils.getAtlas("icon").m("arrowS"));
		arrow.r0(200, lbCurrent.R() + lbCurrent.B() / 2.0f - 6.5f);

		container.H0(lbCurrent);
		container.H0(arrow);
		container.H0(lbNext);

		// Locale.KOREA groups digits with commas, so 12000 prints as "12,000" whatever the
		// player's language.
		String maxStr = String.format(Locale.KOREA,"%,d", maxLv);
		Label lbMax = new Label("Max Lv." + maxStr, GameUtils.getPanelButtonStyle());
		lbMax.j0(430, 100, 140, 10);
		lbMax.O0(8);
		lbMax.R0(0.7f);
		lbMax.l0(Color.f);

		container.H0(lbMax);

		Button2 upgradeBtn = new Button2("", GameUtils.getDarkButton());
		upgradeBtn.o0("btn_" + mineralKey);
		upgradeBtn.j0(415, 10, 150, 80);
		upgradeBtn.V1().R0(0.9f);

		upgradeBtn.W1().p(15.0f);
		container.H0(upgradeBtn);

		Actor upgradeIcon = new Image(GameUtils.getAtlas("icon").m("minerStone"));
		upgradeIcon.j0(15, 27, 26, 26);
		upgradeBtn.H0(upgradeIcon);

		// Pressing looks up the row's labels and button by name, so the names set above
		// ("levelLb_", "currentDataLb_", "nextDataLb_" and "btn_" plus the key) must match these
		// lookups. Every branch returns true, so the release handler below still runs.
		upgradeBtn.o(new InputListener() {
			@Override
			public boolean i(Event2 event, float x, float y, int pointer, int button) {
				rowLevelLabel = upgradeList.R0("levelLb_" + keyCode);
				rowCurrentLabel = upgradeList.R0("currentDataLb_" + keyCode);
				rowNextLabel = upgradeList.R0("nextDataLb_" + keyCode);
				activeButton = upgradeList.R0("btn_" + keyCode);
				Widget btn = activeButton;
				if (btn != null) {
					if (btn.M1()) {
						return true;
					} else {
						holdKey = keyCode;
						// Starting at 0.4 already puts the timer past the 0.12 threshold checked
						// in act, so the first upgrade runs on the very next frame. After that,
						// act resets the timer to 0 and each further upgrade waits 0.12 s while
						// the press lasts.
						holdTimer = 0.4f;
						holding = true;
						return true;
					}
				}
				return true;
				
			}

			@Override
			public void k(Event2 event, float x, float y, int pointer, int button) {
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
	 * Runs one level-up for the row recorded by the press listener. Holding ends when there is no
	 * recorded button or key, when the button's M1() is true, or when the miner info is missing.
	 * The stone shortfall path returns without clearing holding itself.
	 */
	public void performUpgrade() {
		if (activeButton == null || holdKey.equals("")) {
			holding = false;
		} else {
			try {
				if (activeButton.M1()) {
					holding = false;
					return;
				}

				String minerKey = holdKey;
				String[] minerArray = GameData.getInstance().getMinerInfo(minerKey);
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

				// This applies the same clamp one step further, because after an upgrade the next
				// column shows the level after nextLv.
				int nextNextLv = nextLv + 1;
				if (nextNextLv >= maxLv) {
					nextNextLv = maxLv;
				}

				final float curValue = GameUtils.parseFloatSafe(minerArray[3]);
				final String curOutLab = minerArray[4];
				final String valueLab = minerArray[5];
				final String accumulateLab = minerArray[6];
				
				if (nextLv > maxLv) {
					activeButton.R1(true);
				}

				long curGold = Long.parseLong(GameSave.getInstance().getMinerStone(false));
				// The double cost is truncated to a long before the comparison and the spend, so
				// 1500.9 becomes 1500.
				long costValue = (long) GameUtils.calcStatValue(minerKey, minerArray[0], curLv,  0f);
				if (costValue > curGold) {
					activeButton.R1(true);
					if (L() != null) {
						GameUtils.showMessage(L(), GameUtils.localize("error.buy.minerStone"));
					}
					return;
				}
				GameSave.getInstance().useMinerStone(false, costValue);
				refreshStoneLabel();
				// Only miners whose field 6 is "Y" wrap the level and stat writes between
				// setSyncState(0) and setSyncState(1), and only they show the upgrade message at
				// the end.
				if (accumulateLab.equals("Y")) {
					GameData.getInstance().setSyncState(0);
				}
				String nameData = GameSave.getInstance().encodeLevel(nextLv);
				GameSave.getInstance().updateField("dataInfos", "level", nameData, GameUtils.getTranslation(minerKey));
				minerArray[1] = GameUtils.encodeInt(nextLv); 

				try {
					double bonusVal = GameUtils.calcSkillBonus(minerKey, minerArray[0], nextLv, curValue, 0, 0);
					double nextBonusVal = GameUtils.calcSkillBonus(minerKey, minerArray[0], nextNextLv, curValue, 0, 0);
					String levelLab = GameUtils.formatByStyle(bonusVal, 7, curOutLab) + valueLab;
					String nextLabel = GameUtils.formatByStyle(nextBonusVal, 7, curOutLab) + valueLab;
					GameData.getInstance().setStatValue(minerKey, bonusVal);
					double nextCost = GameUtils.calcStatValue(minerKey, minerArray[0], nextLv, 0f);
					if (accumulateLab.equals("Y")) {
						GameData.getInstance().setSyncState(1);
					}

					if (rowLevelLabel != null) {
						rowLevelLabel.U0("Lv " + nextLv);
					}
					if (rowCurrentLabel != null) {
						rowCurrentLabel.U0(levelLab);
					}
					if (rowNextLabel != null) {
						rowNextLabel.U0(nextLabel);
					}
					if (activeButton != null) {
						activeButton.a2(GameUtils.formatLargeNumber(nextCost, 6));
					}

					if (parentScreen != null) {
						parentScreen.refreshStoneLabel();
						if (minerKey.equals("miner2")) {
							parentScreen.refreshPickCount();
							parentScreen.updatePickTime();
						} else if (minerKey.equals("miner4") && parentScreen.adsCountLabel != null) {
							parentScreen.adsCountLabel.U0("x " + (int) bonusVal);
						}
					}
					refreshButtons();
					refreshExpInfo();
					SoundManager.getInstance().play("btnClick3", 0.3f);

					SkillEffectActor instance = (SkillEffectActor) ServiceLocator.e(SkillEffectActor.class);
					if (instance != null) {
						instance.startText(80, 40, 100, "+1", null);
						activeButton.H0(instance);
						Stage os = GameUtils.overlayActors;
						if (os != null) {
							os.i(instance);
						}
					}

					if (accumulateLab.equals("Y")) {
						GameUtils.showUpgradeMessage(L(), 60);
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
			// While holding, this does one upgrade per 0.12 s of accumulated delta. The timer
			// resets to 0 rather than subtracting the threshold, so time past 0.12 is dropped.
			if (holdTimer >= 0.12f) {
				holdTimer = 0f;
				performUpgrade();
			}

		}
	}
}
