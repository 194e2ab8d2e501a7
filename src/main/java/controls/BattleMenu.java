/*
 * Runs the battle tab: four tabs, only one ever selected, switch between a scrollable dungeon
 * stage map, an occupation stage map, a DPS trial panel and a two-page attribute battle panel. The
 * dungeon map is built in the constructor; the other three panels are built the first time their
 * tab is selected and refreshed from GameSave values on later selections and in refresh. Clicks
 * that need a boss texture atlas queue an asynchronous load and set a pending flag. draw polls the
 * asset manager every frame and opens the battle or dialog once the atlas is ready.
 * applyPendingBattle uses a pending guide quest from GameData to switch tabs and then either open
 * a stage or place a finger hint on a button.
 */
package controls;

import app.pet.BattleRewardPopup2;
import app.pet.LoadingPopup;
import app.pet.MonsterHunterScreen;
import app.pet.UserInputPopup;
import app.ui.WeaponEffectActor;
import app.grow.PromotionScreen;
import com.badlogic.gdx.graphics.Color;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.RewardTable;
import app.sound.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.battle.ui.BattleButton;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.MonsterSprite;
import app.battle.ui.ProgressGauge;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.Assets;
import app.asset.GameUtils;

/**
 * Extends PromotionScreen and uses its panelGroup, passRewardState and its banner, dropbox and
 * divider helpers during construction.
 */
public class BattleMenu extends PromotionScreen {
	/**
	 * One button per occupation stage. The nine slots match the nine start rounds and nine map
	 * positions in buildOccupyPanel, and they stay null until that method first runs.
	 */
	BattleButton[] occupyStages = new BattleButton[9];
	Image occupyNotice;
	MonsterHunterScreen monsterHunterDialog;
	ImageTextButton dpsPlayButton;
	Label dpsValueLabel;
	Image dpsStartNotice;
	Label dpsTargetValue;
	Label dpsTargetLabel;
	Label expLabel1;
	Label expLabel2;
	ProgressGauge expBar;
	Table lockPanel;
	/**
	 * Stage type codes for the dungeon map, in the same order as stageButtons and the position
	 * table in the constructor. Each code is passed to BattleButton.setType.
	 */
	String[] stageCodes = { "C", "R", "A", "T", "O", "M", "D", "B" };
	BattleButton[] stageButtons = new BattleButton[stageCodes.length];
	ImageTextButton dpsStartButton;
	Table attrPanel;
	final int slotCount = 5;
	/**
	 * Index 0 holds the E1 page and index 1 the E2 page. These arrays are filled by buildAttrPage
	 * and written by refreshAttrBattle.
	 */
	Label[] levelLabels = new Label[2];
	Label[] titleLabels = new Label[2];
	Label[] attrOpLabels1 = new Label[2];
	Label[] attrOpLabels2 = new Label[2];
	/**
	 * Set by an attribute play click once the attribute boss atlas is loading or loaded. draw
	 * clears it and starts the battle once the atlas is ready.
	 */
	private boolean pendingAttrBattle = false;
	/**
	 * The hunter and time flags work the same way for the second boss atlas. refresh and
	 * applyPendingBattle clear both, which cancels a launch that has not happened yet.
	 */
	boolean pendingHunterBattle = false;
	boolean pendingTimeBattle = false;
	/**
	 * Holds the attribute number, taken from the page key with every E removed, so E1 gives "1"
	 * and E2 gives "2". draw uses it to choose which saved round to start.
	 */
	private String selectedAttr = "";
	/**
	 * Seconds accumulated toward the one-second DPS score check in draw.
	 */
	float bossCheckTimer = 0f;
	Table battleMapGroup;
	ImageTextButton monsterHunterButton;
	Table battleMap2Group;
	Table dpsPanel;
	Image dpsIcon;
	Image eIcon;
	Image ubIcon;
	Image dungeonIcon;
	Image hunterIcon;
	ImageTextButton dungeonButton;
	ImageTextButton ubButton;
	ImageTextButton dpsButton;
	ImageTextButton eButton;
	ImageTextButton occupyButton;
	ScrollPane mapScroll;
	/**
	 * Shared by the dungeon map buttons and the occupation map buttons, so both maps go through
	 * the same lock and type checks.
	 */
	ClickListener stageClickListener;

	/**
	 * Builds the four tab buttons in a row at y 740, each 130 wide with a 3-pixel gap. It then
	 * builds the scrollable dungeon map with its stage buttons, and then the monster hunter
	 * button. The attribute, DPS and occupation panels are not made here; the tab listener builds
	 * each one when its tab is first selected.
	 */
	public BattleMenu(ImageButton panelGroup) {
		this.panelGroup = panelGroup;
		addTopBanner(800);
		initPassRewards();
		addDropbox(730);
		dungeonButton = new ImageTextButton(GameUtils.localize("other.dungeon"), passRewardState);
		addActor(dungeonButton);
		dungeonButton.setBounds(10f, 740, 130f, 46f);
		// The tab is checked before the tab listener is attached, so no change event fires and the
		// dungeon tab starts selected without building anything.
		dungeonButton.setChecked(true);
		dungeonIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
		dungeonIcon.setVisible(false);
		// Each tab's notice mark sits 20 pixels in from the right edge. All tabs share the width
		// of 130, so the dungeon button's width serves for every tab.
		dungeonIcon.setPosition(dungeonButton.getWidth() - 20f, 20);
		dungeonButton.addActor(dungeonIcon);

		ubButton = new ImageTextButton(GameUtils.localize("menu.battle.U"), passRewardState);
		ubButton.setBounds(dungeonButton.getX() + dungeonButton.getWidth() + 3, dungeonButton.getY(), 130f, 46f);
		ubIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
		ubIcon.setVisible(false);
		ubIcon.setPosition(dungeonButton.getWidth() - 20f, 20);
		ubButton.addActor(ubIcon);
		addActor(ubButton);

		dpsButton = new ImageTextButton("DPS", passRewardState);
		dpsButton.setBounds(ubButton.getX() + ubButton.getWidth() + 3, dungeonButton.getY(), 130f, 46f);
		dpsIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
		dpsIcon.setVisible(false);
		dpsIcon.setPosition(dungeonButton.getWidth() - 20f, 20);
		dpsButton.addActor(dpsIcon);
		addActor(dpsButton);

		eButton = new ImageTextButton(GameUtils.localize("menu.battle.E"), passRewardState);
		eButton.setBounds(dpsButton.getX() + dpsButton.getWidth() + 3, dungeonButton.getY(), 130f, 46f);
		eIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
		eIcon.setVisible(false);
		eIcon.setPosition(dungeonButton.getWidth() - 20f, 20);
		eButton.addActor(eIcon);
		addActor(eButton);
		addDivider(730);

		ChangeListener onClick = new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// The button group fires a change for the tab being unchecked as well as for the
				// one being checked. Returning early for the unchecked one makes the body run once
				// per switch.
				if (!((ImageTextButton) actor).isChecked()) {
					return;
				}
				SoundManager.getInstance().playEffect("uiClick1");

				// The null checks cover panels not built yet. A panel built further down is added
				// already visible, so its first showing needs no toggle here.
				if (mapScroll != null) {
					mapScroll.setVisible(dungeonButton.isChecked());
				}

				if (monsterHunterButton != null) {
					monsterHunterButton.setVisible(dungeonButton.isChecked());
				}

				if (battleMap2Group != null) {
					battleMap2Group.setVisible(ubButton.isChecked());
				}

				if (dpsPanel != null) {
					dpsPanel.setVisible(dpsButton.isChecked());
				}
				if (attrPanel != null) {
					attrPanel.setVisible(eButton.isChecked());
				}

				// The dungeon map already exists, so only the other three tabs need lazy building.
				// buildOccupyPanel and buildDpsPanel also refresh their contents on every later
				// selection of their tab.
				if (!dungeonButton.isChecked()) {
					if (ubButton.isChecked()) {
						buildOccupyPanel();
						refreshUButtons();
					} else if (dpsButton.isChecked()) {
						buildDpsPanel();
					} else if (eButton.isChecked()) {
						buildAttrPanel();
					}
				}
			}
		};

		ButtonGroup buttonGroup = new ButtonGroup();
		// With both limits at 1, exactly one tab is checked at all times. Clicking the checked tab
		// cannot uncheck it, and checking another tab unchecks the previous one.
		buttonGroup.setMaxCheckCount(1);
		buttonGroup.setMinCheckCount(1);
		buttonGroup.add(dungeonButton);
		buttonGroup.add(ubButton);
		buttonGroup.add(dpsButton);
		buttonGroup.add(eButton);

		dungeonButton.addListener(onClick);
		ubButton.addListener(onClick);
		dpsButton.addListener(onClick);
		eButton.addListener(onClick);
		// The map is 1100 wide while the scroll pane is Assets.designWidth wide, so the pane
		// scrolls whenever the map is wider than the design width.
		battleMapGroup = new Table();
		battleMapGroup.setBounds(0, 0, 1100, 720);
		battleMapGroup.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("object").findRegion("battleMap")));

		mapScroll = new ScrollPane(battleMapGroup, new ScrollPane.ScrollPaneStyle());
		mapScroll.setFadeScrollBars(false);
		mapScroll.setBounds(0, 5, Assets.designWidth, 720);
		addActor(mapScroll);

		// Handles clicks on stage buttons on both maps. It checks the lock first, then handles the
		// type-specific gates for D and T, and then opens the shared battle dialog.
		stageClickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					// The click target is cast to BattleButton. Any exception in this handler,
					// including a failed cast, is printed and the click then has no effect.
					BattleButton button = (BattleButton) event.getTarget();
					// A stage stays locked until the best wave is strictly greater than its
					// required level. With requiredLevel 30, a best wave of 30 shows the lock
					// message, while 31 continues.
					if (GameSave.getInstance().getBestWave() <= button.requiredLevel) {
						if (getStage() != null) {
							GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("label.stage.lock", Integer.toString(button.requiredLevel)));
						}
						return;
					}

					// Stage D needs a saved userId. When that value has length zero, the input
					// popup opens instead, and the player has to click the stage again afterwards.
					if (button.type.equals("D")) {
						if (GameSave.getInstance().getValue("userId").length() <= 0) {
							// The popup is created once and cached in GameUtils.dialogs under this
							// key, so later clicks reuse the same instance.
							UserInputPopup dialog = (UserInputPopup) GameUtils.dialogs.get("languageDialog");
							if (dialog == null) {
								Window.WindowStyle config = new Window.WindowStyle();
								config.titleFont = (BitmapFont) Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
								config.stageBackground = GameUtils.getDarkestBackground();
								dialog = new UserInputPopup("", config, GameData.getInstance().game.buildConfig.marketId);
								GameUtils.dialogs.put("languageDialog", dialog);
							}
							dialog.showItem("N");
							dialog.show(getStage(), null);
							// The bounds are set after show and centre a 500 by 400 popup on the
							// design size.
							dialog.setBounds(Assets.designWidth / 2 - 250, Assets.designHeight / 2 - 200, 500f, 400f);
							return;
						}
					} else if ("T".equals(button.type)) {
						if (!Assets.manager.isLoaded(Assets.bossMonster2AtlasPath)) {
							LoadingPopup helpDialog = GameUtils.getHelpDialog();
							helpDialog.showMessage(GameUtils.localize("other.wait"));
							getStage().addActor(helpDialog);
							Assets.manager.load(Assets.bossMonster2AtlasPath, TextureAtlas.class);
						}
						pendingTimeBattle = true;
						return;
					}

					// All other types go straight to the shared battle dialog, including D once a
					// userId exists and U from the occupation map.
					openStageDialog(button);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};

		// Eight x,y pairs, one per entry of stageCodes and in the same order. Adding a code needs
		// a matching pair here, or the loop indexes past the end of this table.
		float[][] stagePositions = { { 280, 270 }, { 320, 380 }, { 620, 70 }, { 505, 310 }, { 590, 460 }, { 820, 195 }, { 840, 400 }, { 430, 535 } };
		for (int i = 0; i < stageCodes.length; i++) {
			stageButtons[i] = new BattleButton();
			stageButtons[i].setType(stageCodes[i]);
			stageButtons[i].setPosition(stagePositions[i][0], stagePositions[i][1]);
			stageButtons[i].addListener(stageClickListener);
			battleMapGroup.addActor(stageButtons[i]);

		}
		ImageTextButton.ImageTextButtonStyle playButtonStyle = new ImageTextButton.ImageTextButtonStyle();
		playButtonStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
		playButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btnPlay1"));
		playButtonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btnPlay2"));

		monsterHunterButton = new ImageTextButton(GameUtils.localize("other.monsterHunter"), playButtonStyle);
		// Placed 85 pixels below the top of the 720-high map area, at y 635. It is added to this
		// screen rather than inside the scrolled map, so it stays fixed while the map scrolls.
		monsterHunterButton.setBounds(10, battleMapGroup.getHeight() - 85f, 150f, 80f);
		monsterHunterButton.getLabel().setFontScale(0.94f);

		// For languages other than ko, every "Monster " in the label becomes "Monster" plus a line
		// break, so the text wraps onto two lines of the 150-wide button.
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			monsterHunterButton.setText(GameUtils.localize("other.monsterHunter").replace("Monster ", "Monster\n"));
		}
		addActor(monsterHunterButton);
		hunterIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
		hunterIcon.setVisible(false);
		hunterIcon.setPosition(monsterHunterButton.getWidth() - 25f, 54);
		monsterHunterButton.addActor(hunterIcon);

		// Starts the atlas load when it is needed and leaves opening the hunter screen to draw,
		// through pendingHunterBattle.
		monsterHunterButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				if (!Assets.manager.isLoaded(Assets.bossMonster2AtlasPath)) {
					LoadingPopup helpDialog = GameUtils.getHelpDialog();
					helpDialog.showMessage(GameUtils.localize("other.wait"));
					getStage().addActor(helpDialog);
					Assets.manager.load(Assets.bossMonster2AtlasPath, TextureAtlas.class);
				}
				pendingHunterBattle = true;
			}
		});

	}

	/**
	 * Re-reads saved progress into every built part of the menu, after first cancelling any
	 * pending launches. The full DPS refresh needs the panel's labels and start button, so before
	 * the panel exists only the tab mark and notice are updated. Occupation flags and attribute
	 * labels are refreshed only while their tab is selected, since a selected tab guarantees its
	 * panel exists.
	 */
	@Override
	public void refresh() {
		pendingHunterBattle = false;
		pendingTimeBattle = false;

		if (dpsPanel != null && dpsValueLabel != null) {
			refreshDpsPanel();
		} else {
			refreshDpsButtonState();
		}
		refreshStageVisibility();
		refreshUButtons();
		if (ubButton.isChecked()) {
			buildOccupyPanel();
		}
		refreshStageLocks();
		updateStageTimers();
		if (eButton.isChecked()) {
			refreshAttrBattle();
		}
		refreshHunterMark();
	}

	/**
	 * Applies the same lock and T-stage handling as the map click listener, but without the userId
	 * check for D stages. applyPendingBattle uses it to open a stage for a guide quest.
	 */
	public void handleStage(BattleButton button) {
		try {
			if (GameSave.getInstance().getBestWave() <= button.requiredLevel) {
				if (getStage() != null) {
					GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("label.stage.lock", Integer.toString(button.requiredLevel)));
				}
				return;
			}

			if ("T".equals(button.type)) {
				if (!Assets.manager.isLoaded(Assets.bossMonster2AtlasPath)) {
					LoadingPopup helpDialog = GameUtils.getHelpDialog();
					helpDialog.showMessage(GameUtils.localize("other.wait"));
					getStage().addActor(helpDialog);
					Assets.manager.load(Assets.bossMonster2AtlasPath, TextureAtlas.class);
				}
				pendingTimeBattle = true;
				return;
			}

			openStageDialog(button);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Acts only when GameData has a pending guide, and clears that flag at the end whichever quest
	 * id matched, so each guide is handled once. Checking a tab fires the tab listener, which
	 * builds that tab's panel before the lookups below. This is why the U, E and DPS branches can
	 * find their actors.
	 */
	public void applyPendingBattle() {
		pendingTimeBattle = false;
		pendingHunterBattle = false;
		if (GameData.getInstance().pendingGuide) {
			if (GameData.getInstance().getGuideQuestId().equals("QM10m")) {
					if (!dungeonButton.isChecked()) {
						dungeonButton.setChecked(true);
					}
					// Stage buttons are looked up by the name "battle_" plus their code. If the
					// lookup returns null, the guide is still marked as handled without opening
					// anything.
					BattleButton button = (BattleButton) battleMapGroup.findActor("battle_M");
					if (button != null) {
						handleStage(button);
					}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM10r")) {
				if (!dungeonButton.isChecked()) {
					dungeonButton.setChecked(true);
				}
				BattleButton button = (BattleButton) battleMapGroup.findActor("battle_R");
				if (button != null) {
					handleStage(button);
				}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM10c")) {
				if (!dungeonButton.isChecked()) {
					dungeonButton.setChecked(true);
				}
				BattleButton button = (BattleButton) battleMapGroup.findActor("battle_C");
				if (button != null) {
					handleStage(button);
				}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM10b")) {
				if (!dungeonButton.isChecked()) {
					dungeonButton.setChecked(true);
				}
				BattleButton button = (BattleButton) battleMapGroup.findActor("battle_B");
				if (button != null) {
					handleStage(button);
				}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM10t")) {
					if (!dungeonButton.isChecked()) {
						dungeonButton.setChecked(true);
					}
					BattleButton button = (BattleButton) battleMapGroup.findActor("battle_T");
					if (button != null) {
						handleStage(button);
					}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM10a")) {
				if (!dungeonButton.isChecked()) {
					dungeonButton.setChecked(true);
				}
				BattleButton button = (BattleButton) battleMapGroup.findActor("battle_A");
				if (button != null) {
					handleStage(button);
				}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM10d")) {
				if (!dungeonButton.isChecked()) {
					dungeonButton.setChecked(true);
				}
				BattleButton button = (BattleButton) battleMapGroup.findActor("battle_D");
				if (button != null) {
					handleStage(button);
				}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM10o")) {
				if (!dungeonButton.isChecked()) {
					dungeonButton.setChecked(true);
				}
				BattleButton button = (BattleButton) battleMapGroup.findActor("battle_O");
				if (button != null) {
					handleStage(button);
				}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM12ht")) {
				if (!dungeonButton.isChecked()) {
					dungeonButton.setChecked(true);
				}
				// This quest opens no stage. Instead it adds the shared finger hint to the hunter
				// button, offset from the button's centre by 35 pixels left and 50 pixels down.
				if (monsterHunterButton != null) {
					FingerHintPointer hint = GameData.getInstance().getFingerHint();
					hint.showAt(monsterHunterButton.getWidth() / 2 - 35f, monsterHunterButton.getHeight() / 2 - 50f);
					hint.dragging = true;
					monsterHunterButton.addActor(hint);
				}

			} else if (GameData.getInstance().getGuideQuestId().equals("QM10u")) {
				if (!ubButton.isChecked()) {
					ubButton.setChecked(true);
				}

				if (battleMap2Group != null) {
					// Looks up the first occupation stage by the name battle_U_1. battleMap2Group
					// was built by the ubButton change event just above.
					BattleButton button = (BattleButton) battleMap2Group.findActor("battle_U_1");
					if (button != null) {
						handleStage(button);
					}
				}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM10e")) {
				if (!eButton.isChecked()) {
					eButton.setChecked(true);
				}

				if (attrPanel != null) {
					// Finds the E1 play button by the name buildAttrPage gave it.
					ImageTextButton button = (ImageTextButton) attrPanel.findActor("attrPlayBtn_" + "E1");
					if (button != null) {
						FingerHintPointer hint = GameData.getInstance().getFingerHint();
						hint.showAt(button.getWidth() / 2 - 35f, button.getHeight() / 2 - 50f);
						hint.dragging = true;
						button.addActor(hint);
					}
				}

			} else if (GameData.getInstance().getGuideQuestId().equals("QM12u")) {
				if (!ubButton.isChecked()) {
					ubButton.setChecked(true);
				}
				if (occupyButton != null) {
					FingerHintPointer hint = GameData.getInstance().getFingerHint();
					hint.showAt(occupyButton.getWidth() / 2 - 35f, occupyButton.getHeight() / 2 - 50f);
					hint.dragging = true;
					occupyButton.addActor(hint);
				}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM10s") || GameData.getInstance().getGuideQuestId().equals("QM10sr")) {
				if (!dpsButton.isChecked()) {
					dpsButton.setChecked(true);
				}
				if (GameData.getInstance().getGuideQuestId().equals("QM10s")) {
					if (dpsPlayButton != null) {
						FingerHintPointer hint = GameData.getInstance().getFingerHint();
						hint.showAt(dpsPlayButton.getWidth() / 2 - 35f, dpsPlayButton.getHeight() / 2 - 50f);
						dpsPlayButton.addActor(hint);
					}
				} else {
					if (dpsStartButton != null) {

						FingerHintPointer hint = GameData.getInstance().getFingerHint();
						hint.showAt(dpsStartButton.getWidth() / 2 - 35f, dpsStartButton.getHeight() / 2 - 50f);
						dpsStartButton.addActor(hint);
					}
				}
			}
			GameData.getInstance().pendingGuide = false;
		}
	}

	/**
	 * Fills both attribute pages from the saved round counts battleE1Round and battleE2Round,
	 * which must parse as integers. It needs the labels, expBar and attrPanel made by
	 * buildAttrPanel, so it is only called once that panel exists. The titles show the next round,
	 * which is the count plus one, while the level labels show the count itself.
	 */
	public void refreshAttrBattle() {

		int e1 = Integer.parseInt(GameSave.getInstance().getValue("battleE1Round"));
		int e2 = Integer.parseInt(GameSave.getInstance().getValue("battleE2Round"));
		// Each page shows two bonus values from GameUtils.calcSkillBonus for that page's round
		// count, formatted with one decimal place.
		float min1_1 = (float) GameUtils.calcSkillBonus("attrE1a", "attrE", e1);
		float min1_2 = (float) GameUtils.calcSkillBonus("attrE1k", "attrE", e1);
		float min2_1 = (float) GameUtils.calcSkillBonus("attrE2a", "attrE", e2);
		float min2_2 = (float) GameUtils.calcSkillBonus("attrE2e", "attrE", e2);
		titleLabels[0].setText(GameUtils.localizeWithArg("menu.battle.E1", Integer.toString(e1 + 1)));
		titleLabels[1].setText(GameUtils.localizeWithArg("menu.battle.E2", Integer.toString(e2 + 1)));
		levelLabels[0].setText("Lv " + e1);
		levelLabels[1].setText("Lv " + e2);

		attrOpLabels1[0].setText(GameUtils.localizeWithArg("menu.battle.E1.op1", GameUtils.formatWithStyle(min1_1, "float1")));
		attrOpLabels1[1].setText(GameUtils.localizeWithArg("menu.battle.E1.op2", GameUtils.formatWithStyle(min1_2, "float1")));
		attrOpLabels2[0].setText(GameUtils.localizeWithArg("menu.battle.E2.op1", GameUtils.formatWithStyle(min2_1, "float1")));
		attrOpLabels2[1].setText(GameUtils.localizeWithArg("menu.battle.E2.op2", GameUtils.formatWithStyle(min2_2, "float1")));

		// Once a round count reaches the length of RewardTable.attrStages, no round is left, so
		// that play button is disabled.
		if (e1 >= RewardTable.attrStages.length) {
			ImageTextButton button = (ImageTextButton) attrPanel.findActor("attrPlayBtn_" + "E1");
			if (button != null) {
				button.setDisabled(true);
			}
		}
		if (e2 >= RewardTable.attrStages.length) {
			ImageTextButton button = (ImageTextButton) attrPanel.findActor("attrPlayBtn_" + "E2");
			if (button != null) {
				button.setDisabled(true);
			}
		}

		// The two counts are pooled into one shared gauge with a step of five. For example, e1 7
		// and e2 6 give a total of 13. That shows level 2 in expLabel1, the bonus computed for
		// level 2 in expLabel2, and 3 of 5 on expBar.
		int totalE = e1 + e2;
		int value2 = totalE / 5;
		int value3 = (int) GameUtils.calcSkillBonus("attrEb2", "attrE", value2);
		int value4 = totalE % 5;

		expLabel1.setText(GameUtils.localizeWithArg("menu.battle.E.exp1", Integer.toString(value2)));
		expLabel2.setText(GameUtils.localizeWithArg("menu.battle.E.exp2", Integer.toString(value3)));
		expBar.setCurrentValue(value4);

		// The lock overlay only exists if the panel was built while the best wave was 400 or less.
		// This removes it once the best wave passes 400.
		if (GameSave.getInstance().getBestWave() > 400) {
			if (lockPanel != null) {
				lockPanel.remove();
			}
		}
	}

	/**
	 * Calls refreshKeyInfo on each dungeon stage button, skipping slots that have not been
	 * created.
	 */
	public void updateStageTimers() {
		for (int i = 0; i < stageButtons.length; i++) {
			if (stageButtons[i] != null) {
				stageButtons[i].refreshKeyInfo();
			}
		}
	}

	/**
	 * Passes the current best wave to every dungeon stage button so each can set its own lock
	 * state. The occupation stage buttons are not included.
	 */
	public void refreshStageLocks() {
		int bestWave = GameSave.getInstance().getBestWave();
		for (int i = 0; i < stageButtons.length; i++) {
			if (stageButtons[i] != null) {
				stageButtons[i].setLocked(bestWave);
			}
		}
	}

	/**
	 * Compares the next unclaimed reward index, dpsRewardLevel, with the rank that the saved best
	 * score reaches. A claim is open only when the index is below the rank. This needs the labels
	 * and start button built by buildDpsPanel.
	 */
	public void refreshDpsPanel() {
		int currentRewardIndex = Integer.parseInt(GameSave.getInstance().getValue("dpsRewardLevel"));
		double bestScore = Double.parseDouble(GameSave.getInstance().getValue("dpsBestData"));
		int rank = GameData.getInstance().calcRank(bestScore);
		int[] rewards = GameData.getInstance().dpsRewards;
		double[] thresholds = GameData.getInstance().dpsThresholds;
		boolean newFlay = false;

		// Once every reward is claimed, the index is clamped to the last reward so the button
		// still has an amount to show, and the button stays disabled. For example, with 10 rewards
		// and a saved index of 10, the button shows rewards[9].
		if (currentRewardIndex >= rewards.length) {
			currentRewardIndex = rewards.length - 1;
			dpsStartButton.setDisabled(true);
		} else if (currentRewardIndex < rank) {
			dpsStartButton.setDisabled(false);
			newFlay = true;
		} else {
			dpsStartButton.setDisabled(true);
		}

		if (dpsIcon != null) {
			dpsIcon.setVisible(newFlay);
		}

		if (dpsStartNotice != null) {
			dpsStartNotice.setVisible(newFlay);
		}

		// Posts the battleMenuMark menu event, with empty text and zero, after the notice
		// visibility has been set.
		GameData.getInstance().postMenuEvent("battleMenuMark", "", 0);
		// The rank indexes the threshold table to pick the target to show, so it is clamped to the
		// last threshold. A rank at or past the end keeps showing the final target.
		if (rank >= thresholds.length - 1) {
			rank = thresholds.length - 1;
		}
		dpsValueLabel.setText(GameUtils.formatNumber(bestScore));
		dpsTargetValue.setText(GameUtils.formatNumber(thresholds[rank]));
		dpsStartButton.setText(GameUtils.formatLargeNumber(rewards[currentRewardIndex], 6));
		// At rank 0 the target label keeps its current text, which on first build is the plain
		// caption from buildDpsPanel.
		if (rank > 0) {
			dpsTargetLabel.setText(GameUtils.localize("other.dps.target") + " Lv" + rank);
		}
	}

	/**
	 * Reads the saved hunter round and then the GameData record named monster plus the round minus
	 * one; round 3 reads monster2. The hunter mark is shown when the record's second field parses
	 * to zero or less, and hidden otherwise. Round 0, a missing record or any exception leaves the
	 * mark as it was.
	 */
	public void refreshHunterMark() {
		try {
			int round = Integer.parseInt(GameSave.getInstance().getValueOr("battleHRound", "0"));
			if (round > 0) {
				String[] row = GameData.getInstance().getRecord("monster" + Integer.toString(round - 1));
				if (row != null) {
					int killCount = GameUtils.parseIntSafe(row[1]);
					if (killCount <= 0) {
						if (hunterIcon != null) {
							hunterIcon.setVisible(true);
						}
					} else {
						if (hunterIcon != null) {
							hunterIcon.setVisible(false);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * One notice flag from GameData drives both the dungeon tab mark and the exclamation on every
	 * dungeon stage button.
	 */
	public void refreshStageVisibility() {
		boolean value = GameData.getInstance().hasNotice();
		if (dungeonIcon != null) {
			dungeonIcon.setVisible(value);
		}
		for (int i = 0; i < stageButtons.length; i++) {
			if (stageButtons[i] != null) {
				stageButtons[i].setExclamation(value);
			}
		}
	}

	/**
	 * The occupation notice shows only when battleUReward is zero or less and battleURound is
	 * above 1. For example, reward 0 with round 6 shows it, while reward 0 with round 1 does not.
	 * Both saved values must parse as integers.
	 */
	public void refreshUButtons() {
		int reward = Integer.parseInt(GameSave.getInstance().getValue("battleUReward"));
		boolean newFlay = false;
		if (reward <= 0) {
			int round = Integer.parseInt(GameSave.getInstance().getValue("battleURound"));
			if (round > 1) {
				newFlay = true;
			}
		}
		if (ubIcon != null) {
			ubIcon.setVisible(newFlay);
		}
		if (occupyNotice != null) {
			occupyNotice.setVisible(newFlay);
		}
	}

	/**
	 * A lighter form of refreshDpsPanel for when the DPS panel has not been built. It sets only
	 * the tab mark and notice, using the same index-below-rank test, and parse failures are
	 * printed and ignored.
	 */
	public void refreshDpsButtonState() {
		try {
			int currentRewardIndex = Integer.parseInt(GameSave.getInstance().getValue("dpsRewardLevel"));
			double bestScore = Double.parseDouble(GameSave.getInstance().getValue("dpsBestData"));
			boolean newFlay = false;

			if (currentRewardIndex < GameData.getInstance().calcRank(bestScore)) {
				newFlay = true;
			}

			if (dpsIcon != null) {
				dpsIcon.setVisible(newFlay);
			}
			if (dpsStartNotice != null) {
				dpsStartNotice.setVisible(newFlay);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the attribute tab once and refreshes it on every call. buildAttrPage fills the label
	 * arrays that refreshAttrBattle writes to, so the refresh has to come after the build.
	 */
	public void buildAttrPanel() {
		if (attrPanel == null) {
			attrPanel = new Table();
			attrPanel.setBounds(10, 10, 700, 720);
			addActor(attrPanel);

			Image noticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
			noticeIcon.setBounds(10, attrPanel.getHeight() - 55f, 30f, 30f);
			attrPanel.addActor(noticeIcon);
			Label label = new Label(GameUtils.localize("menu.battle.E.help"), GameUtils.getSecondaryButtonStyle());
			label.setBounds(50, noticeIcon.getY(), 150, 30);
			label.setAlignment(8); // left
			label.setColor(Color.LIGHT_GRAY);
			attrPanel.addActor(label);

			// The gauge fill is the yellow bar, and its knob is a black texture created with width
			// 0 and height 16.
			ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
			style.knobBefore = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("Bar_Yellow_Front"));
			style.knobBefore.setMinHeight(16f);
			style.knob = GameUtils.createColoredTexture(0, 16, Color.BLACK);
			Table expPanel = new Table();
			// The strip is 30 pixels wider than the panel and starts 15 pixels to its left, so the
			// gauge reaches past both panel edges.
			expPanel.setBounds(-15f, attrPanel.getHeight() - 100f, attrPanel.getWidth() + 30f, 28f);

			expLabel1 = new Label("", GameUtils.getPrimaryButtonStyle());
			expLabel1.setBounds(15, 2, 200, 24);
			expLabel1.setAlignment(8); // left
			expLabel1.setFontScale(0.85f);
			expLabel1.setColor(Color.WHITE);
			
			expLabel2 = new Label("", GameUtils.getPrimaryButtonStyle());
			expLabel2.setBounds(expPanel.getWidth() - 115, expLabel1.getY(), 100, 24);
			expLabel2.setAlignment(16); // right
			expLabel2.setFontScale(0.85f);

			// The range of 0 to 5 in steps of 1 matches the pooled remainder that
			// refreshAttrBattle sets.
			expBar = new ProgressGauge(0, 5, 1, false, expPanel.getWidth(), 24, style);
			expBar.setBounds(0, expLabel1.getY(), expPanel.getWidth(), 24f);
			expBar.valueLabel.setFontScale(0.85f);
			expPanel.addActor(expBar);
			expPanel.addActor(expLabel1);
			expPanel.addActor(expLabel2);
			attrPanel.addActor(expPanel);

			Actor panel1 = buildAttrPage("E1", 0);
			panel1.setBounds(20, 100, 320, 500);
			attrPanel.addActor(panel1);

			// The second page sits 20 pixels to the right of the first and copies its size of 320
			// by 500.
			Table panel2 = buildAttrPage("E2", 1);
			panel2.setBounds(panel1.getX() + panel1.getWidth() + 20f, panel1.getY(), panel1.getWidth(), panel1.getHeight());
			attrPanel.addActor(panel2);

			WeaponEffectActor actor = new WeaponEffectActor();
			actor.setPosition(0f, 0f);
			actor.setWeaponType("attributeBattle2");
			panel2.addActor(actor);

			// The lock overlay is built only when the panel is first made while the best wave is
			// 400 or less. This block does not run again, so refreshAttrBattle removes the overlay
			// later rather than rebuilding it.
			if (GameSave.getInstance().getBestWave() <= 400) {
				lockPanel = new Table();
				lockPanel.setBounds(20, 10, 660, 90);
				lockPanel.setBackground(GameUtils.createColoredTexture(700, 120, new Color(0, 0, 0, 0.8f)));

				Image lockIcon = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
				lockIcon.setBounds(lockPanel.getWidth() / 2 - 15f, lockPanel.getHeight() / 2 - 5f, 30f, 40f);
				lockPanel.addActor(lockIcon);

				// The GOLD and WHITE colour tags take effect only if the label's font has markup
				// enabled.
				String str = "[GOLD]" + GameUtils.localize("stage.type1") + "[WHITE]";
				Label unlockLabel = new Label(GameUtils.localizeWithArg("other.unlock.wave1", str), GameUtils.getSecondaryButtonStyle());
				unlockLabel.setBounds(0, 15, lockPanel.getWidth(), 20);
				unlockLabel.setAlignment(1); // center
				lockPanel.addActor(unlockLabel);
				attrPanel.addActor(lockPanel);
			}
		}
		refreshAttrBattle();
	}

	/**
	 * Builds one attribute page for key E1 or E2. i picks slot 0 or 1 in the shared label arrays,
	 * so calling this twice with the same i replaces that slot's labels. The play button is named
	 * attrPlayBtn_ plus the key so that refreshAttrBattle and applyPendingBattle can find it.
	 */
	public Table buildAttrPage(String key, int i) {
		Table attrPage = new Table();
		attrPage.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));
		attrPage.setSize(320, 500);

		titleLabels[i] = new Label("", GameUtils.getPrimaryButtonStyle());
		titleLabels[i].setBounds(attrPage.getWidth() / 2 - 50, attrPage.getHeight() - 40, 100, 20);
		titleLabels[i].setAlignment(1); // center
		attrPage.addActor(titleLabels[i]);

		WeaponEffectActor actor = new WeaponEffectActor();
		actor.setPosition(0, attrPage.getHeight() - 345);
		actor.setWeaponType(key);
		attrPage.addActor(actor);

		Table detailPanel = new Table();
		detailPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
		detailPanel.setBounds(10, 50, 300, 110);
		attrPage.addActor(detailPanel);

		Image image = new Image(GameUtils.getAtlas("gui").findRegion("pass_reward_bg2"));
		image.setBounds(12, 15, 80f, 80f);
		detailPanel.addActor(image);

		actor = new WeaponEffectActor();
		actor.setPosition(12, 20f);
		actor.setWeaponType(key + "Sub");
		detailPanel.addActor(actor);

		levelLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
		levelLabels[i].setBounds(12, 20f, 80, 20);
		levelLabels[i].setAlignment(1); // center
		levelLabels[i].setFontScale(0.9f);
		detailPanel.addActor(levelLabels[i]);

		// Labels start 120 pixels from the left, clearing the 80-pixel image at x 12. For
		// languages other than ko, the font is scaled to 0.88 and the padding drops to 100.
		int leftPad = 120;
		if (i == 0) {
			for (int col = 0; col < attrOpLabels1.length; col++) {
				attrOpLabels1[col] = new Label("", GameUtils.getSecondaryButtonStyle());
				if (!GameSave.getInstance().getLanguage().equals("ko")) {
					attrOpLabels1[col].setFontScale(0.88f);
					leftPad = 100;
				}
				// The first label gets top padding and ends the row, so the second label sits on
				// the line below it.
				if (col == 0) {
					detailPanel.add(attrOpLabels1[col]).padLeft(leftPad).width(200f).height(20f).padTop(15f).row();
				} else {
					detailPanel.add(attrOpLabels1[col]).padLeft(leftPad).width(200f).height(20f);
				}
			}
		} else {
			for (int col = 0; col < attrOpLabels2.length; col++) {
				attrOpLabels2[col] = new Label("", GameUtils.getSecondaryButtonStyle());
				if (!GameSave.getInstance().getLanguage().equals("ko")) {
					attrOpLabels2[col].setFontScale(0.88f);
					leftPad = 100;
				}

				if (col == 0) {
					detailPanel.add(attrOpLabels2[col]).padLeft(leftPad).width(200f).height(20f).padTop(15f).row();
				} else {
					detailPanel.add(attrOpLabels2[col]).padLeft(leftPad).width(200f).height(20f);
				}
			}
		}

		Label buffInfoLabel = new Label(GameUtils.localize("other.buff.info"), GameUtils.getPrimaryButtonStyle());
		buffInfoLabel.setBounds(attrPage.getWidth() / 2 - 50, detailPanel.getY() + detailPanel.getHeight() + 8, 100, 20);
		buffInfoLabel.setAlignment(1); // center
		buffInfoLabel.setColor(Color.TAN);
		attrPage.addActor(buffInfoLabel);

		Label buffDescLabel = new Label(GameUtils.localize("menu.battle." + key + ".des"), GameUtils.getSecondaryButtonStyle());
		buffDescLabel.setBounds(attrPage.getWidth() / 2 - 100, detailPanel.getY() - 28, 200, 15);
		buffDescLabel.setAlignment(1); // center
		buffDescLabel.setColor(Color.LIGHT_GRAY);
		buffDescLabel.setFontScale(0.95f);
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			buffDescLabel.setFontScale(0.85f);
		}
		attrPage.addActor(buffDescLabel);

		ImageTextButton actionButton = new ImageTextButton(GameUtils.localize("other.play"), GameUtils.getGreenDarkButton());
		actionButton.setName("attrPlayBtn_" + key);
		// The button hangs 90 pixels below the page, outside its background.
		actionButton.setBounds(attrPage.getWidth() / 2 - 80, -90, 160, 80);
		attrPage.addActor(actionButton);
		actionButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				try {
					// The checks run in order: the best wave must be above 400, then the GameData
					// mode must be W, then rounds must remain. The load starts only when all three
					// pass.
					if (GameSave.getInstance().getBestWave() <= 400) {
						if (getStage() != null) {
							GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("label.stage.lock2", GameUtils.localize("stage.type1")));
						}
						return;
					}

					ImageTextButton button = (ImageTextButton) actor;
					if (GameData.getInstance().mode != 'W') {
						if (getStage() != null) {
							GameUtils.showMessage(getStage(), GameUtils.localize("error.no.battle"));
						}
						return;
					}

					// This sets the field that draw reads, so the page clicked last decides which
					// attribute round starts.
					selectedAttr = key.replaceAll("E", "");

					// Disables the button here as well as in refreshAttrBattle, which covers a
					// saved round that reached the end after the last refresh.
					int chipReward = Integer.parseInt(GameSave.getInstance().getValue("battleE" + selectedAttr + "Round"));
					if (chipReward >= RewardTable.attrStages.length) {
						button.setDisabled(true);
						return;
					}

					if (!Assets.manager.isLoaded(Assets.attrBossAtlasPath)) {
						LoadingPopup helpDialog = GameUtils.getHelpDialog();
						helpDialog.showMessage(GameUtils.localize("other.wait"));
						getStage().addActor(helpDialog);
						Assets.manager.load(Assets.attrBossAtlasPath, TextureAtlas.class);
					}

					// Quest progress is added when the launch is queued, before the atlas finishes
					// loading or the battle starts.
					pendingAttrBattle = true;
					GameData.getInstance().addQuestProgress("QM10e", 1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		return attrPage;
	}

	/**
	 * Builds the DPS tab once and refreshes it on every call. refreshDpsPanel relies on
	 * dpsValueLabel, dpsTargetValue, dpsTargetLabel and dpsStartButton, all created here.
	 */
	public void buildDpsPanel() {
		if (dpsPanel == null) {
			dpsPanel = new Table();
			dpsPanel.setBounds(10, 10, 700, 720);
			addActor(dpsPanel);

			Image battleBg = new Image(GameUtils.getAtlas("object").findRegion("battleBgS"));
			battleBg.setBounds(dpsPanel.getWidth() / 2 - 340f, dpsPanel.getHeight() - 300f, 680, 290);
			dpsPanel.addActor(battleBg);
			Image detailBg = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
			// For languages other than ko, the caption backing is 300 wide instead of 200.
			detailBg.setBounds(battleBg.getWidth() / 2 - 100f, battleBg.getY() + 242, 200, 45);
			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				detailBg.setBounds(battleBg.getWidth() / 2 - 150f, battleBg.getY() + 242, 300, 45);
			}
			dpsPanel.addActor(detailBg);
			Label sLabel = new Label(GameUtils.localize("menu.battle.S"), GameUtils.getPrimaryButtonStyle());
			sLabel.setBounds(detailBg.getX(), detailBg.getY(), detailBg.getWidth(), detailBg.getHeight());
			sLabel.setFontScale(1.06f);
			sLabel.setColor(Color.GOLD);
			sLabel.setAlignment(1); // center

			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				sLabel.setFontScale(1.04f);
			}
			dpsPanel.addActor(sLabel);

			MonsterSprite monsterA = new MonsterSprite();
			monsterA.setTouchable(Touchable.disabled);
			monsterA.loadMonster("", "pro_monster1", 330, 470);
			dpsPanel.addActor(monsterA);

			Table messageList = new Table();
			messageList.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));
			messageList.setBounds(battleBg.getX(), battleBg.getY() - 60f, battleBg.getWidth(), 50);
			dpsPanel.addActor(messageList);

			Image noticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
			noticeIcon.setBounds(10, 10, 30, 30);
			messageList.addActor(noticeIcon);

			Label helpText = new Label(GameUtils.localize("other.dps.help"), GameUtils.getPrimaryButtonStyle());
			helpText.setBounds(50, 10, 150, 30);
			helpText.setFontScale(0.9f);
			helpText.setAlignment(8); // left
			helpText.setColor(Color.LIGHT_GRAY);
			messageList.addActor(helpText);
			Image bestBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
			bestBg.setBounds(dpsPanel.getWidth() / 2 - 300, messageList.getY() - 120f, 600f, 100f);
			dpsPanel.addActor(bestBg);

			Label bestLabel = new Label(GameUtils.localize("other.dps.best"), GameUtils.getPrimaryButtonStyle());
			bestLabel.setBounds(bestBg.getX() + 25, bestBg.getY() + bestBg.getHeight() - 35, 100, 20);
			bestLabel.setFontScale(0.9f);
			bestLabel.setColor(Color.RED);
			dpsPanel.addActor(bestLabel);

			dpsValueLabel = new Label("0", GameUtils.getNavButtonStyle());
			dpsValueLabel.setBounds(bestBg.getX(), bestBg.getY(), bestBg.getWidth(), bestBg.getHeight());
			dpsValueLabel.setAlignment(1); // center
			dpsValueLabel.setColor(Color.RED);
			dpsPanel.addActor(dpsValueLabel);

			Image targetBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
			targetBg.setBounds(bestBg.getX(), bestBg.getY() - 115f, bestBg.getWidth(), bestBg.getHeight());
			dpsPanel.addActor(targetBg);

			dpsTargetLabel = new Label(GameUtils.localize("other.dps.target"), GameUtils.getPrimaryButtonStyle());
			dpsTargetLabel.setBounds(targetBg.getX() + 25f, targetBg.getY() + targetBg.getHeight() - 35, 100, 20);
			dpsTargetLabel.setFontScale(0.9f);
			dpsPanel.addActor(dpsTargetLabel);

			dpsTargetValue = new Label("", GameUtils.getNavButtonStyle());
			dpsTargetValue.setBounds(targetBg.getX(), targetBg.getY(), targetBg.getWidth(), targetBg.getHeight());
			dpsTargetValue.setAlignment(1); // center
			dpsPanel.addActor(dpsTargetValue);

			dpsStartButton = new ImageTextButton("", GameUtils.getDarkButton());
			dpsStartButton.setBounds(targetBg.getWidth() - 100f, targetBg.getHeight() / 2f - 30f, 130, 60);
			dpsStartButton.getLabel().setFontScale(0.95f);
			dpsStartButton.getLabelCell().padLeft(26);

			dpsStartNotice = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
			dpsStartNotice.setVisible(false);
			dpsStartNotice.setPosition(dpsStartButton.getWidth() - 22f, dpsStartButton.getHeight() - 22f);
			dpsStartButton.addActor(dpsStartNotice);

			dpsPanel.addActor(dpsStartButton);
			Image topImage = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
			topImage.setBounds(15, 14, 26, 26);
			dpsStartButton.addActor(topImage);

			// Claims one reward per click. The saved index advances by one, and the gem amount
			// comes from the old index. With index 2 and rank 5, a click stores 3 and grants
			// dpsRewards[2]. The panel refresh then shows the next amount and keeps the button
			// enabled until the index reaches the rank.
			dpsStartButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					try {
						int currentIndex = Integer.parseInt(GameSave.getInstance().getValue("dpsRewardLevel"));
						double bestScore = Double.parseDouble(GameSave.getInstance().getValue("dpsBestData"));
						// Re-checks the condition against the saved values rather than relying on
						// the button's enabled state.
						if (currentIndex < GameData.getInstance().calcRank(bestScore)) {
							GameSave.getInstance().putInt("dpsRewardLevel", currentIndex + 1);
							double reward = GameData.getInstance().dpsRewards[currentIndex];
							GameUtils.addReward("gem", reward);
							GameUtils.showTextMessage(getStage(), GameUtils.localize("other.reward"), "gem", GameUtils.formatLargeNumber(reward, 6));
							SoundManager.getInstance().playEffect("btnClick1");
							refreshDpsPanel();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			dpsPlayButton = new ImageTextButton(GameUtils.localize("other.play"), GameUtils.getGreenDarkButton());
			dpsPlayButton.setBounds(dpsPanel.getWidth() / 2f - 90f, targetBg.getY() - 105f, 180, 80);
			dpsPanel.addActor(dpsPlayButton);

			dpsPlayButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					// DPS stays locked through wave 30, showing the same message as stage locks,
					// and then also needs mode W.
					if (GameSave.getInstance().getBestWave() <= 30) {
						if (getStage() != null) {
							GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("label.stage.lock", Integer.toString(30)));
						}
						return;
					}
					if (GameData.getInstance().mode != 'W') {
						if (getStage() != null) {
							GameUtils.showMessage(getStage(), GameUtils.localize("error.no.battle"));
						}
						return;
					}

					GameData.getInstance().battle.startProStage("1");
					GameData.getInstance().addQuestProgress("QM10s", 1);
					// After the stage starts, the panelGroup button passed to the constructor is
					// unchecked.
					panelGroup.setChecked(false);
				}
			});
		}
		refreshDpsPanel();
	}

	/**
	 * Builds the occupation map on the first call and recomputes the stage flags on every call.
	 * The nine stages start at rounds five apart: 1, 6, 11 and so on up to 41.
	 */
	public void buildOccupyPanel() {
		int[] rounds = new int[] { 1, 6, 11, 16, 21, 26, 31, 36, 41 };
		if (battleMap2Group == null) {
			battleMap2Group = new Table();
			battleMap2Group.setBounds(5, 5, 710, 720);
			battleMap2Group.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("object").findRegion("battleMap2")));
			addActor(battleMap2Group);
			float[][] stagePositions = { { 265, 150 }, { 210, 340 }, { 510, 200 }, { 405, 310 }, { 340, 410 }, { 610, 315 }, { 500, 500 }, { 405, 570 }, { 510, 620 } };
			for (int i = 0; i < occupyStages.length; i++) {
				occupyStages[i] = new BattleButton();
				occupyStages[i].setStage("U", rounds[i]);
				occupyStages[i].setPosition(stagePositions[i][0], stagePositions[i][1]);
				occupyStages[i].addListener(stageClickListener);
				battleMap2Group.addActor(occupyStages[i]);
			}

			ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
			buttonStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
			buttonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btnPlay2"));
			buttonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btnPlay1"));

			occupyButton = new ImageTextButton(GameUtils.localize("other.reward.occupy"), buttonStyle);
			// The reward button lives inside the map group, so it is hidden and shown together
			// with the occupation tab.
			occupyButton.setBounds(battleMap2Group.getX() + 5, battleMap2Group.getHeight() - 90f, 150f, 80f);
			battleMap2Group.addActor(occupyButton);

			occupyNotice = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
			occupyNotice.setVisible(false);
			occupyNotice.setPosition(occupyButton.getWidth() - 25f, 54);
			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				occupyButton.getLabel().setFontScale(0.95f);
			}
			occupyButton.addActor(occupyNotice);
			occupyButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					// The reward popup is created once, given this menu, and cached under
					// occupyRewardDialog. openPopup runs before show on every click.
					BattleRewardPopup2 dialog = (BattleRewardPopup2) GameUtils.dialogs.get("occupyRewardDialog");
					if (dialog == null) {
						// 팝업을 만든다.
						Window.WindowStyle config = new Window.WindowStyle();
						config.titleFont = (BitmapFont) Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						config.stageBackground = GameUtils.getDimBackground();
						dialog = new BattleRewardPopup2("", config, BattleMenu.this);
						GameUtils.dialogs.put("occupyRewardDialog", dialog);
					}
					dialog.openPopup();
					dialog.show(getStage(), null);
					dialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 500, 700f, 1000f);
				}
			});
		}

		// A stage is flagged once the saved round passes its start plus four, which means it has
		// reached the next stage's start. With round 12, the stages starting at 1 and 6 are
		// flagged and the one at 11 is not. A missing round counts as 1, which flags none.
		int curR = Integer.parseInt(GameSave.getInstance().getValueOr("battleURound", "1"));

		for (int i = 0; i < occupyStages.length; i++) {
			boolean flag = curR > rounds[i] + 4;
			occupyStages[i].setFlagged(flag);
		}
	}

	/**
	 * Opens the battle dialog shared by every map stage. It is cached under battleDialog and
	 * created with this menu's panelGroup. Occupation stages pass their start round to
	 * selectBattle, and other types pass only their code to showItem. When this menu is not on a
	 * stage, the dialog is configured but not shown.
	 */
	public void openStageDialog(BattleButton button) {
		app.pet.BattleMenu dialog = (app.pet.BattleMenu) GameUtils.dialogs.get("battleDialog");
		if (dialog == null) {
			// 팝업을 만든다.
			Window.WindowStyle config = new Window.WindowStyle();
			config.titleFont = (BitmapFont) Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
			config.stageBackground = GameUtils.getDimBackground();
			dialog = new app.pet.BattleMenu("", config, panelGroup);
			GameUtils.dialogs.put("battleDialog", dialog);
		}
		dialog.forceRound = true;
		if (button.type.equals("U")) {
			dialog.selectBattle(button.type, button.stage);
		} else {
			dialog.showItem(button.type);
		}
		if (getStage() != null) {
			dialog.show(getStage(), null);
			dialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 500, 700f, 1000f);
		}
	}

	/**
	 * Besides drawing, polls for queued launches every frame. Only one pending flag is handled per
	 * frame, in the order attribute, hunter, time. While its atlas is still loading,
	 * Assets.manager.update advances the queued load. Once the atlas is loaded, the wait popup is
	 * hidden if it is showing, the flag is cleared and the battle or dialog opens.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		try {
			if (pendingAttrBattle) {
				if (Assets.manager.isLoaded(Assets.attrBossAtlasPath)) {
					pendingAttrBattle = false;
					if (GameUtils.getHelpDialog().getStage() != null) {
						GameUtils.getHelpDialog().hide();
					}
					SoundManager.getInstance().playEffectVolume("uiClick2");
					String str;
					// Any value other than "1" reads the E2 round, and a missing round starts at
					// 0.
					if (this.selectedAttr.equals("1")) {
						str = GameSave.getInstance().getValueOr("battleE1Round", "0");
					} else {
						str = GameSave.getInstance().getValueOr("battleE2Round", "0");
					}
					GameData.getInstance().battle.startAttrStage(str, selectedAttr);
					panelGroup.setChecked(false);
				} else {
					Assets.manager.update();
				}
			} else if (pendingHunterBattle) {
				if (Assets.manager.isLoaded(Assets.bossMonster2AtlasPath)) {
					if (GameUtils.getHelpDialog().getStage() != null) {
						GameUtils.getHelpDialog().hide();
					}
					pendingHunterBattle = false;
					// The hunter screen is created once and kept both in this field and in
					// GameUtils.dialogs.
					if (monsterHunterDialog == null) {
						// 팝업을 만든다.
						Window.WindowStyle config = new Window.WindowStyle();
						config.titleFont = (BitmapFont) Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						config.stageBackground = GameUtils.getDarkestBackground();
						monsterHunterDialog = new MonsterHunterScreen("", config, this);
						GameUtils.dialogs.put("monsterHunterDialog", monsterHunterDialog);
					}

					if (getStage() != null) {
						monsterHunterDialog.openPopup();
						monsterHunterDialog.show(getStage(), null);
						monsterHunterDialog.setBounds(0, 0, Assets.designWidth, Assets.designHeight);
					}
				} else {
					Assets.manager.update();
				}
			} else if (pendingTimeBattle) {
				if (Assets.manager.isLoaded(Assets.bossMonster2AtlasPath)) {
					if (GameUtils.getHelpDialog().getStage() != null) {
						GameUtils.getHelpDialog().hide();
					}
					pendingTimeBattle = false;
					// The time stage opens through its map button, found by name, so the dialog
					// gets the same button data as a direct click.
					BattleButton button = (BattleButton) battleMapGroup.findActor("battle_T");
					if (button != null) {
						openStageDialog(button);
					}
				} else {
					Assets.manager.update();
				}
			}

			// While the DPS tab is shown and the GameData mode is S, the live boss score is
			// compared with the saved best once per second. The panel refreshes only when the live
			// score is higher. The timer resets to 0 rather than subtracting one second, so any
			// time past the second is dropped.
			if (dpsButton.isChecked()) {
				if (GameData.getInstance().mode == 'S') {
					bossCheckTimer += Gdx.graphics.getDeltaTime();
					if (bossCheckTimer >= 1f) {
						bossCheckTimer = 0f;
						double bestScore = Double.parseDouble(GameSave.getInstance().getValue("dpsBestData"));
						double currentDps = GameData.getInstance().getDouble("M_bossScore");
						if (currentDps > bestScore) {
							refreshDpsPanel();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
