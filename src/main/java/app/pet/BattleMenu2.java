/*
 * Popup for spending several battle keys at once, granting each mode's rewards computed from the
 * saved best round or score times the chosen amount. It can also serve as a quantity picker for an
 * exchange between two stage tiers. showItem or openExchange must run before the popup is used,
 * because they set battleType, amount, maxAmount and the mode icon that the confirm listener and
 * adjustAmount read. Holding a step button sets repeating, and act() then calls adjustAmount on a
 * timer; adjustAmount clamps amount to maxAmount, to 100 and, for modes A and O, to free bag
 * space. Confirm checks keys and progress in GameSave, writes the reduced key count, grants
 * rewards, lists them in a SummonPanel report, tells the BattleMenu listener which key changed,
 * and hides.
 */
package app.pet;

import app.asset.GameUtils;
import app.asset.InputCallback;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.RewardTable;
import com.badlogic.gdx.graphics.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class BattleMenu2 extends BasePopup {
	/**
	 * In exchange mode, confirm calls onSuccess(battleType) once and then clears this, so a second
	 * press only hides the popup.
	 */
	public InputCallback callback;
	Table panel;
	Image titleImage;
	Label titleLabel;
	Image itemIcon;
	Image modeIcon;
	Label countLabel;
	Label amountLabel;
	TextButton confirmButton;
	/**
	 * Mode letter set by showItem, or a tier index as a string set by openExchange. Comparisons
	 * call equals on it, so it must be set before confirm or a step button is used.
	 */
	String battleType;
	/**
	 * Name of the step button being held, or empty when none is held. Each button and its label
	 * share a name, so a touch on either one resolves to the same action.
	 */
	String pressedButton = "";
	boolean repeating = false;
	/**
	 * repeatTimer counts up each frame while repeating, and adjustAmount fires each time it
	 * reaches repeatInterval.
	 */
	float repeatTimer = 0, repeatInterval = 0.05f;
	/**
	 * The backpack panel, capacityLabel and warningLabel stay null until refreshCapacity first
	 * runs for mode A or O.
	 */
	Table backpackPanel;
	Label capacityLabel;
	Label warningLabel;
	boolean warningVisible = false;
	float warningTimer = 0;
	/**
	 * Number of keys (or exchange units) the confirm button spends; showItem and openExchange
	 * reset it to 1.
	 */
	public int amount = 0;
	/**
	 * Upper bound used by the +1 and MAX buttons: keys remaining for a battle, or the quantity
	 * passed to openExchange.
	 */
	int maxAmount = 10;
	private int keysLeft = 0;
	/**
	 * Saved best round, cached by showItem only for A and O; adjustAmount uses it to index the
	 * reward tables during capacity checks.
	 */
	private int bestRound = 0;
	/**
	 * Reused tally of artifact key to number drawn during one mode D claim; it is cleared before
	 * each use.
	 */
	private HashMap<String, Integer> dropCounts = null;
	boolean exchangeMode = false;
	/**
	 * When true, the next countEquippedHeroes call recounts equipped hero items; otherwise the
	 * cached equippedCount is reused.
	 */
	public boolean countDirty = false;
	int equippedCount = 0;

	public BattleMenu2(String key, Window.WindowStyle config) {
		super(key, config);
		panel = new Table();
		// The panel's 600x420 size anchors every later setBounds call, which positions children
		// relative to its width and height.
		panel.setBounds(0, 70, 600, 420);
		getContentTable().addActor(panel);

		titleImage = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		titleImage.setBounds(panel.getWidth() / 2 - 200f, panel.getHeight() - 50, 400, 12);
		panel.addActor(titleImage);
		titleLabel = new Label("", GameUtils.getPanelButtonStyle());
		titleLabel.setBounds(panel.getWidth() / 2 - 100, titleImage.getY() + 20, 200, 20);
		titleLabel.setAlignment(1);
		panel.addActor(titleLabel);

		itemIcon = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
		itemIcon.setBounds(panel.getWidth() / 2 - 50f, titleImage.getY() - 140, 100, 100);
		panel.addActor(itemIcon);

		modeIcon = new Image();
		modeIcon.setName("");
		// The 32 offset on both axes centres the 36x36 mode icon inside the 100x100 item icon (32
		// + 36 + 32 = 100).
		modeIcon.setBounds(itemIcon.getX() + 32, itemIcon.getY() + 32, 36, 36);
		panel.addActor(modeIcon);

		countLabel = new Label("", GameUtils.getCloseButtonStyle());
		countLabel.setBounds(modeIcon.getX(), itemIcon.getY() + 5, modeIcon.getWidth(), 15);
		countLabel.setFontScale(0.95f);
		countLabel.setAlignment(1);
		panel.addActor(countLabel);

		Actor inset = new Image(GameUtils.getAtlas("gui").findRegion("Inset_Grey"));
		float insetW = 120, insetH = 40;
		// A 120x40 inset centred horizontally, 80 units below the item icon; amountLabel is given
		// the same bounds so the number sits inside it.
		inset.setBounds(panel.getWidth() / 2 - insetW / 2f, itemIcon.getY() - 80, insetW, insetH);
		amountLabel = new Label("", GameUtils.getCloseButtonStyle());
		amountLabel.setBounds(inset.getX(), inset.getY(), inset.getWidth(), inset.getHeight());
		amountLabel.setAlignment(1);
		panel.addActor(inset);
		panel.addActor(amountLabel);

		TextButton btnMinus1 = new TextButton("-1", GameUtils.getDarkButton());
		btnMinus1.setName("leftBtn1");
		// The label also gets the name because a touch on the text makes the label the event
		// target, and touchDown reads the target's name.
		btnMinus1.getLabel().setName("leftBtn1");

		TextButton btnMin = new TextButton("MIN", GameUtils.getDarkButton());
		btnMin.setName("leftBtn2");
		btnMin.getLabel().setName("leftBtn2");

		TextButton btnPlus1 = new TextButton("+1", GameUtils.getDarkButton());
		btnPlus1.setName("rightBtn1");
		btnPlus1.getLabel().setName("rightBtn1");

		TextButton btnMax = new TextButton("MAX", GameUtils.getDarkButton());
		btnMax.setName("rightBtn2");
		btnMax.getLabel().setName("rightBtn2");

		// The -1 button sits 100 left of the inset, leaving a 20 gap for its 80 width; MIN sits 10
		// further left. +1 starts 20 right of the inset and MAX sits 10 beyond +1.
		btnMinus1.setBounds(inset.getX() - 100, inset.getY() - 10, 80, 60);
		btnMin.setBounds(btnMinus1.getX() - btnMinus1.getWidth() - 10, btnMinus1.getY(),
				btnMinus1.getWidth(), btnMinus1.getHeight());
		btnPlus1.setBounds(inset.getX() + inset.getWidth() + 20, btnMinus1.getY(), btnMinus1.getWidth(),
				btnMinus1.getHeight());
		btnMax.setBounds(btnPlus1.getX() + btnPlus1.getWidth() + 10, btnMinus1.getY(),
				btnMinus1.getWidth(), btnMinus1.getHeight());
		panel.addActor(btnMinus1);
		panel.addActor(btnMin);
		panel.addActor(btnPlus1);
		panel.addActor(btnMax);

		// Holding a step button repeats it; see adjustAmount()
		InputListener pressListener = new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer,
					int button) {
				pressedButton = event.getTarget().getName();
				if (pressedButton != null && pressedButton.length() > 0) {
					// repeatTimer starts at 1.0, above the 0.1 interval, so the next act() applies
					// the step at once; later steps follow every 0.1 seconds while the button is
					// held.
					repeatInterval = 0.1f;
					repeatTimer = 1.0f;
					repeating = true;
				}
				// Returning true claims the touch, so touchUp is delivered and stops the repeat.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				repeating = false;
				pressedButton = "";
			}
		};
		btnMinus1.addListener(pressListener);
		btnMin.addListener(pressListener);
		btnPlus1.addListener(pressListener);
		btnMax.addListener(pressListener);

		confirmButton = new TextButton("", GameUtils.getDarkBlueButton());
		confirmButton.setBounds(panel.getWidth() / 2 + 5, 30, 140, 70);
		panel.addActor(confirmButton);
		confirmButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent e, Actor actor) {
				try {
					// Exchange mode skips the key, network and reward logic entirely and hands
					// battleType (the tier index string) to the callback.
					if (exchangeMode) {
						if (callback != null) {
							callback.onSuccess(battleType);
							callback = null;
						} else {
							hide(null);
						}
						return;
					}
					// Every battle claim needs a network connection; without one the popup shows
					// an error and stays open.
					if (!GameUtils.config.isNetworkAvailable()) {
						if (getStage() != null)
							GameUtils.showMessage(getStage(),
									GameUtils.localize("error.connection"));
						return;
					}
					if (amount <= 0)
						return;

					// Best round defaults to "0" when unsaved, but the key count is parsed
					// directly; a parse failure throws and lands in the catch at the end, leaving
					// the popup open.
					if (battleType.equals("C")) {
						int currentBestC = Integer.parseInt(
								GameSave.getInstance().getValueOr("battleCRound", "0"));
						int keyRemainC = Integer
								.parseInt(GameSave.getInstance().getValue("keyC"));
						if (keyRemainC <= 0) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(),
										GameUtils.localize("error.no.key"));
							return;
						} else if (currentBestC <= 1) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(), GameUtils
										.localize("error.battle.best"));
							return;
						} else if (amount > keyRemainC || keyRemainC - amount < 0) {
						} else {
							// Worked example: if the price for tier currentBestC-1 is 100 and
							// amount is 3, totalCrystal is 100 * 30 * 3 = 9000. The product is
							// computed in int before it is widened to double.
							int crystalPerRound = (int) GameUtils.calcItemPrice("crystal",
									currentBestC - 1);
							double totalCrystal = crystalPerRound * 30 * amount;
							int magicCrystal = 0;
							// 30 independent rolls per key at a 0.28 chance each add bonus magic
							// crystals, averaging about 8.4 per key.
							for (int i = 0; i < amount; i++) {
								for (int j = 0; j < 30; j++) {
									if (GameUtils.rollChance(0.28f))
										magicCrystal++;
								}
							}
							// The reduced key count is saved before any reward is granted.
							GameSave.getInstance().putInt("keyC",
									keyRemainC - amount);
							GameUtils.addReward("crystal", totalCrystal);
							if (magicCrystal > 0)
								GameUtils.addReward("crystalMagic",
										magicCrystal);
							// keysLeft and maxAmount follow the saved count, so the count label
							// and the step-button limits stay in line with storage.
							keysLeft = keyRemainC - amount;
							maxAmount = keysLeft;
							countLabel.setText(keysLeft);
							SummonPanel reward = createReport();
							reward.addKey("item", "1", "crystal",
									GameUtils.formatLargeNumber(totalCrystal, 6), "");
							if (magicCrystal > 0)
								reward.addKey("item", "1",
										"crystalMagic",
										GameUtils.formatLargeNumber(magicCrystal, 6),
										"");
							reward.showResult(GameUtils
									.localize("other.play.pass"));
							if (listener != null)
								listener.setKeyCount("keyC");
							GameData.getInstance().addQuestProgress("QM10c", 1);
							GameData.getInstance().setFlag(
									"battlePass", true);
						}
					} else if (battleType.equals("R")) {
						// Mode R follows the same checks as C, but grants 60 rune stones per
						// round-price unit per key, with 60 bonus rolls per key at a 0.2 chance.
						int currentBestR = Integer.parseInt(
								GameSave.getInstance().getValueOr("battleRRound", "0"));
						int keyRemainR = Integer
								.parseInt(GameSave.getInstance().getValue("keyR"));
						if (keyRemainR <= 0) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(),
										GameUtils.localize("error.no.key"));
							return;
						} else if (currentBestR <= 1) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(), GameUtils
										.localize("error.battle.best"));
							return;
						} else if (amount > keyRemainR || keyRemainR - amount < 0) {
						} else {
							int dropPerRound = (int) GameUtils.calcItemPrice("runeStone",
									currentBestR - 1);
							// Worked example: a per-round value of 40 and amount 2 give 40 * 60 *
							// 2 = 4800 rune stones.
							double totalDrop = dropPerRound * 60 * amount;
							int extraItems = 0;
							for (int i = 0; i < amount; i++) {
								for (int j = 0; j < 60; j++) {
									if (GameUtils.rollChance(0.2f))
										extraItems++;
								}
							}
							GameSave.getInstance().putInt("keyR",
									keyRemainR - amount);
							GameUtils.addReward("runeStone", totalDrop);
							if (extraItems > 0)
								GameUtils.addReward("runeStoneStep",
										extraItems);
							keysLeft = keyRemainR - amount;
							maxAmount = keysLeft;
							countLabel.setText(keysLeft);
							SummonPanel reward = createReport();
							reward.addKey("item", "1", "runeStone",
									GameUtils.formatLargeNumber(totalDrop, 6), "");
							if (extraItems > 0)
								reward.addKey("item", "1",
										"runeStoneStep",
										GameUtils.formatLargeNumber(extraItems, 6),
										"");
							reward.showResult(GameUtils
									.localize("other.play.pass"));
							if (listener != null)
								listener.setKeyCount("keyR");
							GameData.getInstance().addQuestProgress("QM10r", 1);
							GameData.getInstance().setFlag(
									"battlePass", true);
						}
					} else if (battleType.equals("B")) {
						// Mode B uses the "no ticket" message, grants 50 times the round price per
						// key, and has no bonus rolls, quest progress or battlePass flag.
						int currentBestB = Integer.parseInt(
								GameSave.getInstance().getValueOr("battleBRound", "0"));
						int keyRemainB = Integer
								.parseInt(GameSave.getInstance().getValue("keyB"));
						if (keyRemainB <= 0) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(),
										GameUtils.localize("error.no.ticket"));
							return;
						} else if (currentBestB <= 1) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(), GameUtils
										.localize("error.battle.best"));
							return;
						} else if (amount > keyRemainB || keyRemainB - amount < 0) {
						} else {
							int foodPerRound = (int) GameUtils.calcItemPrice(
									"monsterFood", currentBestB - 1);
							double totalFood = foodPerRound * 50 * amount;
							GameSave.getInstance().putInt("keyB",
									keyRemainB - amount);
							GameUtils.addReward("monsterFood", totalFood);
							keysLeft = keyRemainB - amount;
							maxAmount = keysLeft;
							countLabel.setText(keysLeft);
							SummonPanel reward = createReport();
							reward.addKey("item", "1",
									"monsterFood",
									GameUtils.formatLargeNumber(totalFood, 6), "");
							reward.showResult(GameUtils
									.localize("other.play.pass"));
							if (listener != null)
								listener.setKeyCount("keyB");
						}
					} else if (battleType.equals("O")) {
						// Mode O grants items into the general item bag, so bag capacity is
						// checked before any key is spent.
						int currentBestO = Integer.parseInt(
								GameSave.getInstance().getValueOr("battleORound", "0"));
						int keyRemainO = Integer
								.parseInt(GameSave.getInstance().getValue("keyO"));
						if (keyRemainO <= 0) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(),
										GameUtils.localize("error.no.key"));
							return;
						} else if (currentBestO <= 1) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(), GameUtils
										.localize("error.battle.best"));
							return;
						} else {
							// The tier index is best round minus 1. In that tier's row, column 0
							// is the item count per key and column 2 is the type index passed to
							// getBattleRank.
							int oTier = currentBestO - 1;
							int[] tierConfig = RewardTable.battleORewards[oTier];
							int weaponCount = tierConfig[0];
							int totalRequired = weaponCount * amount;
							int currentHaving = GameData.getInstance().getItemMap()
									.size();
							// Worked example: capacity 200, 190 items held, 3 items per key and
							// amount 4 gives 190 + 12 > 200, so the claim is refused with the
							// capacity shown.
							if (currentHaving + totalRequired > GameData
									.getInstance().getItemCapacity()) {
								if (getStage() != null)
									GameUtils.showMessage(
											getStage(),
											GameUtils
													.localizeWithArg(
															"error.battle.item",
															Integer.toString(
																	GameData.getInstance()
																			.getItemCapacity())));
								return;
							} else if (amount <= keyRemainO && keyRemainO - amount >= 0) {
								int stonePerRound = (int) GameUtils
										.calcItemPrice("redStone", oTier);
								// Red stone is the tier price times keys, with no per-round
								// multiplier, unlike C, R and B.
								int totalStone = stonePerRound * amount;
								GameSave.getInstance().putInt("keyO",
										keyRemainO - amount);
								GameUtils.addReward("redStone", totalStone);
								keysLeft = keyRemainO - amount;
								maxAmount = keysLeft;
								countLabel.setText(keysLeft);
								SummonPanel reward = createReport();
								reward.addKey("item", "1", "redStone",
										Integer.toString(totalStone), "");
								int weaponTypeIdx = tierConfig[2];
								// One item is created per required slot; each gets a rank from
								// getBattleRank and a name made from a random "j" variant followed
								// by that rank.
								for (int i = 0; i < totalRequired; i++) {
									int skillType = GameSave.getInstance().getBattleRank(
											1, weaponTypeIdx);
									String weaponKey = Integer
											.toString(skillType);
									String weaponNameTemp = GameUtils
											.getRandomVariant("j") + weaponKey;
									GameData.getInstance().addBattleItem(
											weaponNameTemp, weaponKey);
									reward.addKey("weapon",
											weaponKey, weaponNameTemp, "1",
											"");
								}
								reward.showResult(GameUtils
										.localize("other.play.pass"));
								// Marks weapon data as changed, for whatever rebuilds weapon
								// views.
								GameData.getInstance().weaponsDirty = true;
								if (listener != null)
									listener.setKeyCount("keyO");
								GameData.getInstance().addQuestProgress("QM10o", 1);
								GameData.getInstance().setFlag(
										"battlePass", true);
							}
						}
					} else if (battleType.equals("A")) {
						// Mode A refuses only a best round of 0 or less, and indexes
						// battleARewards and the skill stone price by the best round itself rather
						// than best round minus 1.
						int currentBestA = Integer.parseInt(
								GameSave.getInstance().getValueOr("battleARound", "0"));
						int keyRemainA = Integer
								.parseInt(GameSave.getInstance().getValue("keyA"));
						if (keyRemainA <= 0) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(),
										GameUtils.localize("error.no.key"));
							return;
						} else if (currentBestA <= 0) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(), GameUtils
										.localize("error.battle.best"));
							return;
						} else {
							int[] tierConfig = RewardTable.battleARewards[currentBestA];
							int weaponCount = tierConfig[0];
							int totalRequiredWeapons = weaponCount
									* amount;
							// countEquippedHeroes returns the number of hero items not currently
							// equipped; that figure plus the new items must fit within the hero
							// item capacity.
							int tierCheckCount = countEquippedHeroes();
							if (tierCheckCount
									+ totalRequiredWeapons > GameData
											.getInstance().getHeroItemCapacity()) {
								if (getStage() != null)
									GameUtils
											.showMessage(
													getStage(),
													GameUtils
															.localizeWithArg(
																	"error.battle.heroItem",
																	Integer.toString(
																			GameData.getInstance()
																					.getHeroItemCapacity())));
								return;
							} else if (amount <= keyRemainA && keyRemainA - amount >= 0) {
								int skillPerRound = (int) GameUtils
										.calcItemPrice("skillStone", currentBestA);
								int totalSkillStone = skillPerRound * amount;
								GameSave.getInstance().putInt("keyA",
										keyRemainA - amount);
								// Skill stones go through changeSkillStone instead of addReward,
								// so refreshResources is called to bring GameData in line with the
								// save.
								GameSave.getInstance().changeSkillStone(
										true, totalSkillStone);
								GameData.getInstance().refreshResources();
								keysLeft = keyRemainA - amount;
								maxAmount = keysLeft;
								countLabel.setText(keysLeft);
								SummonPanel reward = createReport();
								reward.addKey("item", "1",
										"skillStone",
										Integer.toString(totalSkillStone),
										"");
								// Column 1 of the A tier row is the type index for the created
								// hero items; column 0 was the count per key.
								int weaponTypeIdx = tierConfig[1];
								for (int i = 0; i < totalRequiredWeapons; i++) {
									int skillType = GameSave.getInstance().getBattleRank(
											0, weaponTypeIdx);
									String weaponKey = Integer
											.toString(skillType);
									String weaponNameTemp = GameUtils
											.getRandomVariant("h") + weaponKey;
									GameData.getInstance().addHeroItem(
											weaponNameTemp, weaponKey);
									reward.addKey("weapon",
											weaponKey, weaponNameTemp, "1",
											"");
								}
								reward.showResult(GameUtils
										.localize("other.play.pass"));
								GameData.getInstance().heroItemsDirty = true;
								GameData.getInstance().heroesDirty = true;
								GameData.getInstance().heroesDirty = true;
								if (listener != null)
									listener.setKeyCount("keyA");
								GameData.getInstance().addQuestProgress("QM10a", 1);
								GameData.getInstance().setFlag(
										"battlePass", true);
							}
						}
					} else if (battleType.equals("D")) {
						// Mode D uses no best round; it needs a key, a positive best score and a
						// reward date that matches the current week.
						int keyRemainD = Integer
								.parseInt(GameSave.getInstance().getValue("keyD"));
						if (keyRemainD <= 0) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(),
										GameUtils.localize("error.no.key"));
							return;
						}
						double dpPoint = Double
								.parseDouble(GameSave.getInstance().getValue("battleDBest"));
						if (dpPoint <= 0) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(), GameUtils
										.localize("error.battle.best2"));
							return;
						}
						// The stored reward date must equal the start of the current week in
						// server-offset time, otherwise the claim is refused with the same message
						// as for no score.
						long rewardDate = Long.parseLong(
								GameSave.getInstance().getValue("battleDRewardDate"));
						if (rewardDate != GameUtils
								.getWeekStartTime(GameUtils.getServerTimeOffset())) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(), GameUtils
										.localize("error.battle.best2"));
							return;
						}
						if (amount <= keyRemainD && keyRemainD - amount >= 0) {
							GameSave.getInstance().putInt("keyD",
									keyRemainD - amount);
							keysLeft = keyRemainD - amount;
							maxAmount = keysLeft;
							countLabel.setText(keysLeft);
							// Created on first use and cleared each time, so tallies never carry
							// over between claims.
							if (dropCounts == null)
								dropCounts = new HashMap<>();
							dropCounts.clear();
							int bestIdx = 0;
							double bestRow[] = RewardTable.battleDRewards[0];
							double useKeyCount = bestRow[0];
							double minRequiredPoint = bestRow[1];
							// highest tier whose threshold the best score reaches
							for (int i = 0; i < RewardTable.battleDRewards.length; i++) {
								// Column 3 holds each tier's score threshold in ascending order.
								// Worked example: thresholds 0, 100, 500 and a score of 300 give
								// bestIdx 1, because the loop stops at the first threshold not
								// reached.
								if (dpPoint >= RewardTable.battleDRewards[i][3]) {
									bestIdx = i;
								} else
									break;
							}
							int bestInfo1 = (int) GameUtils.calcItemPrice("dragonStone",
									bestIdx);
							bestRow = RewardTable.battleDRewards[bestIdx];
							// Column 0 of the chosen row is the ancient coin count per key and
							// column 1 is the artifact draws per key; both are truncated to int.
							int bestInfo2 = (int) bestRow[0];
							int bestInfo3 = (int) bestRow[1];
							int finalDragonStone = bestInfo1 * amount;
							int finalUseKeyCount = bestInfo2 * amount;
							int artifactDrawCount = bestInfo3 * amount;
							SummonPanel reward = createReport();
							GameSave.getInstance().changeDragonStone(true, finalDragonStone);
							GameSave.getInstance().changeAncientCoin(true, finalUseKeyCount);
							reward.addKey("item", "1", "dragonStone",
									GameUtils.formatLargeNumber(finalDragonStone, 6), "");
							reward.addKey("item", "1", "ancientCoin",
									GameUtils.formatLargeNumber(finalUseKeyCount, 6), "");
							// Each draw rolls one artifact key; repeats of the same key add to its
							// tally instead of creating a separate report row.
							for (int i = 0; i < artifactDrawCount; i++) {
								String artifactKey = GameData.getInstance().rollArtifact();
								if (dropCounts.get(artifactKey) != null)
									dropCounts.put(artifactKey,
											dropCounts.get(
													artifactKey) + 1);
								else
									dropCounts.put(artifactKey, 1);
							}
							// For each artifact drawn, the stored count in record field 3 is
							// raised by the tally, persisted in encoded form under the artifact's
							// translated name, and written back to the in-memory record.
							for (String artifactKey : dropCounts.keySet()) {
								int dropCount = dropCounts.get(artifactKey);
								String[] dataStr = GameData.getInstance()
										.getRecord(artifactKey);
								// An artifact with no record is left out of both storage and the
								// report.
								if (dataStr != null) {
									int totalCount = GameUtils
											.parseIntSafe(dataStr[3]) + dropCount;
									GameSave.getInstance().updateRow(
											"dataInfos", "etc1",
											GameSave.getInstance().encodeValue(totalCount),
											GameUtils
													.getTranslation(artifactKey));
									dataStr[3] = GameUtils
											.encodeInt(totalCount);
									reward.addKey("artifact",
											"1", artifactKey,
											"X " + Integer.toString(dropCount),
											"");
								}
							}
							reward.showResult(
									GameUtils.localize("other.play.pass"));
							GameData.getInstance().artifactsDirty = true;
							if (listener != null)
								listener.setKeyCount("keyD");
							GameData.getInstance().addQuestProgress("QM10d", 1);
							GameData.getInstance().setFlag("battlePass",
									true);
						}
					} else if (battleType.equals("M")) {
						int keyRemainM = Integer
								.parseInt(GameSave.getInstance().getValue("keyM"));
						if (keyRemainM <= 0) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(),
										GameUtils.localize("error.no.key"));
							return;
						}
						int mBest = Integer.parseInt(
								GameSave.getInstance().getValueOr("battleMBest", "0"));
						if (mBest <= 0) {
							if (getStage() != null)
								GameUtils.showMessage(getStage(), GameUtils
										.localize("error.battle.best"));
							return;
						}
						// The claim is refused while GameData's mode is 'M'.
						if (GameData.getInstance().mode == 'M') {
							if (getStage() != null)
								GameUtils.showMessage(getStage(),
										GameUtils.localize("error.no.battle"));
							return;
						}
						if (amount <= keyRemainM && keyRemainM - amount >= 0) {
							// Best round is capped at 210 before it scales any reward.
							if (mBest >= 210)
								mBest = 210;
							GameSave.getInstance().putInt("keyM",
									keyRemainM - amount);
							keysLeft = keyRemainM - amount;
							maxAmount = keysLeft;
							countLabel.setText(keysLeft);
							SummonPanel reward = createReport();
							// Level and experience percent are taken before addExp, so the report
							// holds the values from before the experience is added.
							reward.playerLevel = GameData.getInstance().getPlayerLevel();
							reward.percent = GameData.getInstance().getExpPercent();
							// The wave value from GameSave is the input to all the level curves
							// below.
							int playerLv = GameSave.getInstance().getWave();
							double expPerRound = GameData.getInstance()
									.calcExpReward(GameUtils.calcEnhanceCurve(playerLv));
							// Worked example: expPerRound 1000, mBest 50 and amount 2 give 1000 *
							// 50 * 2 = 100000 experience.
							double totalExp = expPerRound * mBest * amount;
							GameData.getInstance().addExp(totalExp);
							reward.addKey("item", "1", "exp",
									GameUtils.formatLargeNumber(totalExp, 6), "");
							double goldPerRound = GameData.getInstance()
									.calcGoldReward(GameUtils.calcGoldCurve(playerLv));
							double totalGold = goldPerRound * mBest * amount;
							GameUtils.addReward("gold", totalGold);
							reward.addKey("item", "1", "gold",
									GameUtils.formatLargeNumber(totalGold, 6), "");
							// Enhance stones are the defense curve value times rounds times keys,
							// truncated to long after the multiplication.
							long totalEnhance = (long) (GameUtils
									.calcDefenseCurve(playerLv) * mBest * amount);
							GameUtils.addReward("enhanceStone",
									totalEnhance);
							reward.addKey("item", "1",
									"enhanceStone",
									GameUtils.formatLargeNumber(totalEnhance, 6), "");
							// The magic stone rate is multiplied by rounds and truncated to int
							// before being multiplied by keys.
							int magicPerRounds = (int) (GameUtils
									.calcDropRate("magicStone", playerLv) * mBest);
							double totalMagicStone = magicPerRounds * amount;
							GameUtils.addReward("magicStone", totalMagicStone);
							reward.addKey("item", "1", "magicStone",
									GameUtils.formatLargeNumber(totalMagicStone, 6), "");
							// Gems are rolled once per round for a single run and then multiplied
							// by amount. gemRoundCount counts the rounds that dropped any gems and
							// is shown scaled by amount.
							int gemPerRound = 0, gemCount = 0, gemRoundCount = 0;
							for (int i = 0; i < mBest; i++) {
								gemCount = GameData.getInstance().rollGem();
								if (gemCount > 0) {
									gemPerRound += gemCount;
									gemRoundCount++;
								}
							}
							if (gemPerRound > 0) {
								int totalGem = gemPerRound * amount;
								GameUtils.addReward("gem", totalGem);
								reward.addKey("item", "1", "gem",
										GameUtils.formatLargeNumber(totalGem, 6),
										"X" + gemRoundCount * amount);
							}
							reward.showResult(
									GameUtils.localize("other.play.pass"));
							reward.buildInfoPanel();
							if (listener != null)
								listener.setKeyCount("keyM");
							GameData.getInstance().addQuestProgress("QM10m", 1);
							// QM10m advances by 1 per confirm, while QW10m advances by the number
							// of keys spent.
							GameData.getInstance().addQuestProgress("QW10m",
									amount);
							GameData.getInstance().setFlag("battlePass",
									true);
						}
					}

					// Reached by every battle mode that did not return early; it posts the menu
					// event and closes the popup.
					GameData.getInstance().postMenuEvent(
							"battleMenuKey", "", 0);
					hide(null);
				} catch (Exception err) {
					err.printStackTrace();
				}
			}
		});

		Actor cancelButton = new TextButton(GameUtils.localize("other.close"),
				GameUtils.getDarkBlueButton());
		cancelButton.setBounds(panel.getWidth() / 2 - 145f, confirmButton.getY(),
				confirmButton.getWidth(), confirmButton.getHeight());
		panel.addActor(cancelButton);
		cancelButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				hide(null);
			}
		});

		// A click outside the panel closes the popup
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Actor target = event.getTarget();
				// Only a click that targets the popup itself, not one of its child actors, can
				// close it.
				if (target instanceof BattleMenu2) {
					float px = panel.getX(), py = panel.getY();
					// The click coordinates are in the popup's space and are compared with the
					// panel's bounds; a click inside the panel rectangle is ignored.
					if (x > px && x <= px + panel.getWidth() && y > py
							&& y <= py + panel.getHeight())
						return;
					hide(null);
				}
			}
		});
	}

	@Override
	public void showItem(String mode) {
		battleType = mode;
		repeating = false;
		repeatTimer = 0;
		repeatInterval = 0.1f;
		exchangeMode = false;
		warningVisible = false;
		warningTimer = 0;

		titleLabel.setText(GameUtils.localize("menu.battle." + mode));
		amount = 1;
		amountLabel.setText(1);
		maxAmount = 1;

		// keysLeft is reloaded only for the listed mode letters; for any other value it keeps the
		// previous count, which then becomes maxAmount.
		if (battleType.equals("C") || battleType.equals("R")
				|| battleType.equals("B") || battleType.equals("O")
				|| battleType.equals("A") || battleType.equals("D")
				|| battleType.equals("M")) {
			keysLeft = Integer
					.parseInt(GameSave.getInstance().getValue("key" + mode));
		}
		maxAmount = keysLeft;
		// The mode icon's name caches the last region shown, so the drawable is replaced only when
		// the mode changes.
		if (!modeIcon.getName().equals(mode)) {
			modeIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("key" + mode)));
		}
		modeIcon.setName(mode);
		countLabel.setText(keysLeft);
		confirmButton.setText(GameUtils.localize("other.play.pass"));
		// Only A and O create items that need bag space; the other modes hide the backpack panel
		// if it exists.
		if (battleType.equals("A") || battleType.equals("O")) {
			if (battleType.equals("A")) {
				bestRound = Integer
						.parseInt(GameSave.getInstance().getValueOr("battleARound", "0"));
			} else if (battleType.equals("O")) {
				bestRound = Integer
						.parseInt(GameSave.getInstance().getValueOr("battleORound", "0"));
			}
			refreshCapacity();
		} else {
			if (backpackPanel != null)
				backpackPanel.setVisible(false);
		}
	}

	/**
	 * Returns hero items minus equipped ones, where an item counts as equipped when field 3 is
	 * non-empty. Worked example: 40 items with 12 equipped returns 28. The equipped tally is
	 * recounted only when countDirty is set.
	 */
	public int countEquippedHeroes() {
		LinkedHashMap<String, String[]> heroMap = GameData.getInstance().getHeroItems();
		int total = heroMap.size();
		if (countDirty) {
			equippedCount = 0;
			countDirty = false;
			for (String key : heroMap.keySet()) {
				String[] data = heroMap.get(key);
				String equipInfo = data[3];
				if (equipInfo.length() > 0)
					equippedCount++;
			}
		}
		return total - equippedCount;
	}

	/**
	 * Switches the popup to exchange mode for tiers startTier and startTier + 1; stageIds must
	 * hold an entry at startTier + 1. maxAmount is the given quantity, and keysLeft and countLabel
	 * are not touched.
	 */
	public void openExchange(int startTier, int quantity) {
		String fromType = GameData.getInstance().stageIds[startTier];
		String toType = GameData.getInstance().stageIds[startTier + 1];
		battleType = Integer.toString(startTier);
		repeating = false;
		repeatTimer = 0;
		repeatInterval = 0.1f;
		exchangeMode = true;
		titleLabel.setText(GameUtils.localize("other.exchange"));
		amount = 1;
		amountLabel.setText(1);
		this.maxAmount = quantity;
		if (!modeIcon.getName().equals(toType)) {
			modeIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(toType)));
		}
		modeIcon.setName(toType);
		confirmButton.setText(GameUtils.localize("other.exchange"));
	}

	/**
	 * Applies one step of the held button. MIN and MAX also stop the repeat, so they act once per
	 * press. A maxAmount of 0 stops the repeat and leaves amount unchanged.
	 */
	public void adjustAmount() {
		if (pressedButton.length() > 0) {
			if (maxAmount == 0) {
				repeating = false;
				return;
			}
			if (pressedButton.equals("leftBtn1")) {
				amount = amount - 1;
				if (amount < 1)
					amount = 1;
			} else if (pressedButton.equals("leftBtn2")) {
				amount = 1;
				repeating = false;
			} else if (pressedButton.equals("rightBtn1")) {
				// +1 is clamped first to maxAmount and then to 100, so at most 100 keys can be
				// spent in one confirm.
				amount = amount + 1;
				if (amount > maxAmount)
					amount = maxAmount;
				if (amount > 100)
					amount = 100;
			} else if (pressedButton.equals("rightBtn2")) {
				amount = maxAmount;
				if (amount > 100)
					amount = 100;
				repeating = false;
			}

			// For A and O, raising the amount is checked against bag space, and amount is cut back
			// to what fits.
			if (battleType.equals("A") || battleType.equals("O")) {
				boolean isCapacityExceeded = false;
				if (pressedButton.equals("rightBtn1")
						|| pressedButton.equals("rightBtn2")) {
					if (battleType.equals("A")) {
						int[] skillCfg = RewardTable.battleARewards[bestRound];
						int needCount = skillCfg[0];
						int totalNeedCount = needCount * amount;
						int tierCheckCount = countEquippedHeroes();
						if (tierCheckCount + totalNeedCount <= GameData.getInstance().getHeroItemCapacity())
							isCapacityExceeded = false;
						else {
							// Worked example: hero capacity 50, 44 unequipped items and 2 items
							// per key gives (50 - 44) / 2 = 3 keys.
							amount = (int) ((GameData.getInstance().getHeroItemCapacity() - tierCheckCount) / needCount);
							isCapacityExceeded = true;
						}
					} else if (battleType.equals("O") && bestRound > 1) {
						// Mode O needs a best round above 1 here, and reads the per-key item count
						// from column 1 of the tier row at bestRound - 1.
						int[] oCfg = RewardTable.battleORewards[bestRound - 1];
						int needCount = oCfg[1];
						int currentHaving = GameData.getInstance().getItemMap().size();
						if (currentHaving + (amount * needCount) <= GameData.getInstance().getItemCapacity())
							isCapacityExceeded = false;
						else {
							amount = (int) ((GameData.getInstance().getItemCapacity() - currentHaving) / needCount);
							isCapacityExceeded = true;
						}
					}
					// The warning stops the repeat and restarts the 2-second display timer that
					// act() checks.
					if (isCapacityExceeded) {
						repeating = false;
						warningVisible = true;
						warningTimer = 0;
						warningLabel.setText(GameUtils.localize("error.battle.bagCnt"));
					} else {
						warningLabel.setText("");
					}
				} else {
					// Lowering the amount clears any warning text still showing.
					if (warningLabel.isVisible())
						warningLabel.setText("");
				}
			}
			amountLabel.setText(amount);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (repeating) {
			repeatTimer += delta;
			if (repeatTimer >= repeatInterval) {
				repeatTimer = 0;
				adjustAmount();
			}
		}
		if (warningVisible) {
			warningTimer += delta;
			if (warningTimer >= 2.0f) {
				warningVisible = false;
				// warningLabel exists only after refreshCapacity, so it is null-checked here.
				if (warningLabel != null)
					warningLabel.setVisible(false);
			} else {
				if (warningLabel != null)
					warningLabel.setVisible(true);
			}
		}
	}

	/**
	 * Builds the backpack row and warning label on first call, then shows the used/capacity figure
	 * for the current mode. It is meant for A and O, since only those branches set capacityLabel's
	 * text.
	 */
	public void refreshCapacity() {
		if (backpackPanel == null) {
			backpackPanel = new Table();
			// The row sits 20 below the panel's bottom edge, under the confirm and close buttons.
			backpackPanel.setBounds(panel.getWidth() / 2 - 100f, -20, 200, 30);
			panel.addActor(backpackPanel);

			Actor bgmImg = new Image(GameUtils.getAtlas("icon").findRegion("Color_ICON_Backpack"));
			bgmImg.setBounds(backpackPanel.getWidth() / 2 - 55f, 0, 24, 24);
			bgmImg.setTouchable(Touchable.disabled);
			backpackPanel.addActor(bgmImg);

			capacityLabel = new Label("", GameUtils.getCloseButtonStyle());
			capacityLabel.setBounds(backpackPanel.getWidth() / 2 - 10, 0, 40, 24);
			capacityLabel.setFontScale(0.8f);
			capacityLabel.setAlignment(1);
			backpackPanel.addActor(capacityLabel);

			warningLabel = new Label("", GameUtils.getPanelButtonStyle());
			warningLabel.setBounds(0, -40, 200, 20);
			warningLabel.setAlignment(1);
			warningLabel.setFontScale(0.98f);
			warningLabel.setColor(Color.RED);
			backpackPanel.addActor(warningLabel);
		}
		warningLabel.setText("");
		backpackPanel.setVisible(true);

		// Mode A shows the unequipped hero item count over hero capacity; mode O shows the item
		// bag size over item capacity.
		if (battleType.equals("A")) {
			capacityLabel.setText(countEquippedHeroes() + " / "
					+ GameData.getInstance().getHeroItemCapacity());
		} else if (battleType.equals("O")) {
			capacityLabel.setText(GameData.getInstance().getItemMap().size()
					+ " / "
					+ GameData.getInstance().getItemCapacity());
		}
	}

	public void setListener(BattleMenu listener) {
		this.listener = listener;
	}

	BattleMenu listener;

	/**
	 * Opens the reward dialog on this popup's stage with its pending entries cleared; callers add
	 * rows with addKey and then call showResult.
	 */
	public SummonPanel createReport() {
		SummonPanel panel = GameUtils.showBoxRewardDialog(getStage());
		panel.clearPending();
		panel.openPopup();
		return panel;
	}
}
