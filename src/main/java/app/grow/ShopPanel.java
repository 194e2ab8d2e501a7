/*
 * Builds and runs the shop panel with four exclusive top tabs: summons, general items, products
 * (gems, two pack lists, mileage, event) and costumes. Only the summon list is built in the
 * constructor; every other panel is created the first time its tab is checked and then only shown
 * or hidden. Purchases read a per-item record from GameData (count in slot 1, limit in slot 2),
 * charge gems or mileage or start a store purchase, write the new count back through GameSave, and
 * patch the matching label or button found by actor name, so names set in the create methods must
 * match the lookups in the update methods. Store purchases and ads report through single shared
 * callback fields on GameUtils.stageManager and GameUtils.serverMenu, which each tap overwrites
 * just before starting. Ad cooldowns are kept as start times in GameData active-time arrays, and
 * draw re-renders them as mm:ss once a second while a timer is flagged.
 */
package app.grow;

import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.pet.SummonDialog;
import app.pet.LoadingPopup;
import app.pet.SummonPanel;
import app.pet.HeroSelectPanel;
import app.pet.SkillSelectPanel;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.TimeUtils;
import game.enemy.Hero2;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import app.ui.SkillEffectWidget;
import app.asset.Assets;
import app.asset.ShopPurchase;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.NoticeActor;
import app.battle.ui.ProgressGauge;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Reuses the inherited panelGroup, the passRewardState style given to every tab button, and the
 * refresh hook of PromotionScreen; everything else it shows is built from the parallel arrays
 * declared below.
 */
public class ShopPanel extends PromotionScreen {
	/**
	 * Holds the general item grid; stays null until the general tab is first checked, and
	 * updateShopItems skips its work while it is null.
	 */
	ScrollPane shopItemScroll;
	/**
	 * Container for the gem list, both pack lists, the mileage panel and the event panel; null
	 * until the product tab is first checked, which is why the tab listener and refreshShop test
	 * it before use.
	 */
	Table productPanel;
	Table eventPackTable;
	Table costumePanel;
	Label helpLabel;
	ScrollPane costumeScroll;
	ImageTextButton generalButton;
	ScrollPane transformScroll;
	ImageTextButton transformButton;
	/**
	 * Hero picker shown before buying the shoppackc6 pack; created on the first such tap and
	 * reused afterwards, with its selection listener replaced on each tap.
	 */
	public HeroSelectPanel shopMenuDialog;
	public SkillSelectPanel rootDialog;
	/**
	 * Set only by createAdsGemItem for the adsGem row; updateAdsGemButton does nothing while it is
	 * null, so the gem ad timer cannot be refreshed before the product tab exists.
	 */
	ImageTextButton adsGemButton;
	/**
	 * Mark on the free gem button, kept in step with productMark and gemTabMark by
	 * updateFreeGemMarks.
	 */
	Image freeGemMark;
	/**
	 * Level widgets of the s, c and r summon cards, refreshed by updateSummonTab; the k card
	 * builds its own widget that no field keeps.
	 */
	SkillEffectWidget summonSGauge;
	SkillEffectWidget summonCGauge;
	SkillEffectWidget summonRGauge;
	ImageTextButton gemTabButton;
	Image gemTabMark;
	ImageTextButton packTab1Button;
	ImageTextButton packTab2Button;
	ImageTextButton mileageTabButton;
	Image mileageMark;
	ImageTextButton eventTabButton;
	Image eventMark;
	Table gemShopPanel;
	ScrollPane gemScroll;
	ScrollPane packScrollO;
	ScrollPane packScrollM;
	Table eventPanel;
	Table mileagePanel;
	Table mileageTable;
	/**
	 * Gem prices per summon card; rows follow the card order s, c, k, r, and columns are the
	 * prices for 1, 11 and 33 summons. The buy listener reads row 0 for both s and c, row 2 for k
	 * and row 3 for r.
	 */
	private final int[][] summonCosts;
	/**
	 * Active-time keys of the four summon ad buttons; the order S, C, K, R matches the adsButtons
	 * index filled by createSummonItem.
	 */
	public String[] adsShopKeys;
	/**
	 * Best-wave threshold for the r summon card: it stays locked while the best wave is 200 or
	 * lower and unlocks at 201.
	 */
	int weaponUnlockExp;
	/**
	 * True while the r card carries its lock overlay; set by createSummonItem and cleared by
	 * updateSummonTab when the threshold is passed.
	 */
	boolean weaponLocked;
	/**
	 * Shop item record keys from GameData, parallel by index with shopItemIcons (also the reward
	 * key) and shopItemGemCosts.
	 */
	String[] shopItemKeys;
	String[] shopItemIcons;
	/**
	 * Gem price per item; the first three entries are shown as ADS instead because those items are
	 * bought by watching an ad.
	 */
	final int[] shopItemGemCosts;
	/**
	 * Price and reward of shopItem8 indexed by how many were already bought: with 0 bought it
	 * costs 500 for 200, with 2 bought it costs 1000 for 300.
	 */
	final int[] shopItem8Cost;
	final int[] shopItem8Amount;
	/**
	 * Six gem products; bonus texts, first-purchase texts, mileage amounts and button label keys
	 * below are read at the same index.
	 */
	String[] shopGemKeys;
	String[] shopGemBonusTexts;
	String[] shopGemFirstTexts;
	String[] shopGemAmounts;
	String[] shopGemButtonKeys;
	/**
	 * Each pack row is key, buy type ("O" here), purchase limit, button label key and mileage
	 * shown; buyPack and the create methods read the slots by position.
	 */
	String[][] packConfigB;
	/**
	 * Second pack list, same row layout, supplied by GameData and drawn with createPackItemC.
	 */
	String[][] packConfigC;
	/**
	 * Mileage shop keys, parallel with mileageIcons (title, icon and reward key), mileageCosts and
	 * mileageBuyCosts.
	 */
	String[] mileageKeys;
	String[] mileageIcons;
	/**
	 * Amount granted per mileage item and shown as "x" on its card; mileage1 grants 20000 gems.
	 */
	int[] mileageCosts;
	/**
	 * Mileage spent per item; mileage1 costs 500 mileage.
	 */
	final int[] mileageBuyCosts;
	/**
	 * Event packs with buy type "E", same row layout as packConfigB; buyPack looks up their count
	 * labels inside eventPanel.
	 */
	String[][] eventPackConfig;
	/**
	 * Summon ad buttons in card order s, c, k, r, filled by createSummonItem and updated by
	 * updateAdsButtons.
	 */
	ImageTextButton[] adsButtons;
	/**
	 * Set to true by showProductTab while server time has not passed the day after eventDate;
	 * showEventTab builds the pack list only when it is true.
	 */
	boolean eventActive;
	/**
	 * Card width used to centre parts of pack cards: a 260-wide ribbon starts at 340 / 2 - 130 =
	 * 40.
	 */
	int screenWidthValue;
	/**
	 * Event day string in yyyy-MM-dd form; parsed by showProductTab and stored as the
	 * eventShopDate preference once the event tab has been seen.
	 */
	String eventDate;
	/**
	 * Costume slots of the general list; index 0 is the default outfit with an empty costume, key,
	 * currency and price, and the key, currency, price and promotion arrays share these indexes.
	 */
	String[] costumeSlotsA;
	String[] costumeSlotsB;
	String[] costumeKeysA;
	String[] costumeKeysB;
	String[] costumeCurrencyA;
	String[] costumePriceA;
	String[] costumeCurrencyB;
	String[] costumePriceB;
	/**
	 * Promotion round each general costume needs; a card gets a lock overlay while this number is
	 * greater than the player's promotionRound.
	 */
	int[] costumePromoA;
	int[] costumePromoB;
	/**
	 * Set by updateAdsButtons while any summon ad cooldown runs; draw polls the summon ad buttons
	 * only while it is true.
	 */
	boolean hasActiveTimer;
	/**
	 * Same flag for the adsGem cooldown, set by updateAdsGemButton.
	 */
	boolean adsGemTimerActive;
	/**
	 * Time in milliseconds of the last timer refresh in draw; resetting it to 0 makes the next
	 * draw refresh at once.
	 */
	long lastTick;
	final int summonTimerLimit;
	final int gemTimerLimit;
	/**
	 * Summon type of the last tapped ad button; the ad success callback reads it to choose which
	 * summon to run.
	 */
	String adsShopType;
	ImageTextButton summonButton;
	ImageTextButton generalTabButton;
	ImageTextButton productTabButton;
	Image productMark;
	ImageTextButton costumeTabButton;
	/**
	 * One progress bar style shared by the four summon level gauges.
	 */
	ProgressBar.ProgressBarStyle gaugeStyle;
	ScrollPane summonScroll;

	public ShopPanel(ImageButton owner) {
		this.summonCosts = new int[][]{{50, 500, 1500}, {50, 500, 1500}, {150, 1500, 4500}, {50, 500, 1500}};
		this.adsShopKeys = new String[]{"adsShopS", "adsShopC", "adsShopK", "adsShopR"};
		this.weaponUnlockExp = 200;
		this.weaponLocked = false;
		this.shopItemKeys = GameData.getInstance().itemShopKeys;
		this.shopItemIcons = new String[]{"itemShopStone", "keyM", "keyO", "keyR", "keyC", "keyA", "keyD", "skillStone", "runeStoneStep"};
		this.shopItemGemCosts = new int[]{1, 1, 1, 1000, 1000, 2000, 2000, 500, 500};
		this.shopItem8Cost = new int[]{500, 500, 1000, 1000};
		this.shopItem8Amount = new int[]{200, 200, 300, 300};
		this.shopGemKeys = new String[]{"shopgem1", "shopgem2", "shopgem3", "shopgem4", "shopgem5", "shopgem6"};
		this.shopGemBonusTexts = new String[]{"1,000 + 1,000", "5,000 + 5,000", "10,000 + 10,000", "35,000 + 35,000", "60,000 + 60,000", "130,000 + 130,000"};
		this.shopGemFirstTexts = new String[]{"2,000 + 2,000", "10,000 + 10,000", "20,000 + 20,000", "70,000 + 70,000", "120,000 + 120,000", "260,000 + 260,000"};
		this.shopGemAmounts = new String[]{"11", "55", "110", "330", "550", "1,100"};
		this.shopGemButtonKeys = new String[]{"other.shop.buy11", "other.shop.buy55", "other.shop.buy110", "other.shop.buy330", "other.shop.buy550", "other.shop.buy1100"};
		this.packConfigB = new String[][]{{"shoppackb1", "O", "1", "other.shop.buy99", "90"}, {"shoppackb2", "O", "3", "other.shop.buy69", "60"}, {"shoppackb3", "O", "3", "other.shop.buy150", "150"}, {"shoppackb4", "O", "3", "other.shop.buy330", "330"}, {"shoppackb5", "O", "1", "other.shop.buy150", "150"}, {"shoppackb7", "O", "3", "other.shop.buy330", "330"}, {"shoppackb6", "O", "3", "other.shop.buy650", "650"}, {"shoppackb8", "O", "2", "other.shop.buy990", "990"}};
		this.packConfigC = GameData.getInstance().packConfigs;
		this.mileageKeys = new String[]{"mileage1", "mileage2", "mileage3", "mileage4", "mileage5", "mileage6", "mileage7", "mileage8", "mileage9"};
		this.mileageIcons = new String[]{"gem", "keyC", "keyR", "keyA", "keyD", "keyO", "runeStoneStep", "shopAncient6", "shopAncient5"};
		this.mileageCosts = new int[]{20000, 1, 1, 1, 1, 1, 1, 1, 1};
		this.mileageBuyCosts = new int[]{500, 50, 50, 100, 100, 150, 30, 300, 300};
		this.eventPackConfig = new String[][]{{"shoppacke1", "E", "3", "other.shop.buy99", "90"}, {"shoppacke2", "E", "2", "other.shop.buy330", "330"}, {"shoppacke3", "E", "1", "other.shop.buy550", "550"}, {"shoppacke4", "E", "1", "other.shop.buy990", "990"}};
		this.adsButtons = new ImageTextButton[4];
		this.eventActive = false;
		this.screenWidthValue = 340;
		this.eventDate = "2024-05-19";
		this.costumeSlotsA = new String[]{"", "A", "H", "I", "B", "C", "D", "E", "G"};
		this.costumeSlotsB = new String[]{"", "FA", "FC", "FB", "FD", "FE"};
		this.costumeKeysA = new String[]{"", "shopcostumea", "shopcostumeh", "shopcostumei", "shopcostumeb", "shopcostumec", "shopcostumed", "shopcostumee", "shopcostumeg"};
		this.costumeKeysB = new String[]{"", "shopcostumefa", "shopcostumefc", "shopcostumefb", "shopcostumefd", "shopcostumefe"};
		this.costumeCurrencyA = new String[]{"", "gem", "cash", "cash", "gem", "gem", "gem", "gem", "gem"};
		this.costumePriceA = new String[]{"", "20000", "buy69", "buy99", "40000", "80000", "160000", "200000", "200000"};
		this.costumeCurrencyB = new String[]{"", "gem", "gem", "gem", "gem", "gem"};
		this.costumePriceB = new String[]{"", "40000", "80000", "160000", "200000", "200000"};
		this.costumePromoA = new int[]{0, 0, 0, 0, 4, 6, 8, 9, 10};
		this.costumePromoB = new int[]{0, 0, 4, 6, 8, 10};
		this.hasActiveTimer = false;
		this.adsGemTimerActive = false;
		this.lastTick = 0L;
		this.summonTimerLimit = 300;
		this.gemTimerLimit = 300;
		this.adsShopType = "";
		// Parent setup runs first, then the tab row is laid out at y 890 with buttons 130 wide and
		// 3 apart, so each starts 133 to the right of the previous one.
		this.panelGroup = owner;
		addTopBanner(950);
		initPassRewards();
		addDropbox(880);
		(this.summonButton = new ImageTextButton(GameUtils.localize("other.summon"), this.passRewardState)).setBounds(10.0F, 890, 130.0F, 46.0F);
		// The summon tab is checked before any listener is attached, so no change event fires for
		// it and no sound plays while the panel is built.
		this.summonButton.setChecked(true);
		addActor(this.summonButton);
		(this.generalTabButton = new ImageTextButton(GameUtils.localize("other.general"), this.passRewardState)).setBounds(this.summonButton.getX() + this.summonButton.getWidth() + 3.0F, this.summonButton.getY(), 130.0F, 46.0F);
		addActor(this.generalTabButton);
		// Outside Korean the general tab is labelled with the other.item text instead.
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			this.generalTabButton.setText(GameUtils.localize("other.item"));
		}
		(this.productTabButton = new ImageTextButton(GameUtils.localize("other.product"), this.passRewardState)).setBounds(this.generalTabButton.getX() + this.generalTabButton.getWidth() + 3.0F, this.generalTabButton.getY(), 130.0F, 46.0F);
		(this.productMark = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"))).setVisible(false);
		// The exclamation mark sits near the right edge of the product tab button;
		// updateFreeGemMarks shows it while free gem claims remain.
		this.productMark.setPosition(this.productTabButton.getWidth() - 20.0F, 20.0F);
		this.productTabButton.addActor(this.productMark);
		addActor(this.productTabButton);
		(this.costumeTabButton = new ImageTextButton(GameUtils.localize("other.costume"), this.passRewardState)).setBounds(this.productTabButton.getX() + this.productTabButton.getWidth() + 3.0F, this.productTabButton.getY(), 130.0F, 46.0F);
		addActor(this.costumeTabButton);
		addDivider(880);
		// Shared by the four top tabs; it shows the panel of the checked tab and builds the
		// general, product or costume panel on first use.
		ChangeListener tabListener = new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// A ButtonGroup fires change events on the button being unchecked too; returning
				// for it keeps the work and the click sound to the newly checked tab.
				if (!((ImageTextButton) actor).isChecked()) {
					return;
				}
				SoundManager.getInstance().playSound("uiClick1");
				// Each panel may still be null because it is built lazily, so visibility is only
				// set on panels that exist; a panel built below starts visible.
				if (summonScroll != null) {
					summonScroll.setVisible(summonButton.isChecked());
				}
				if (shopItemScroll != null) {
					shopItemScroll.setVisible(generalTabButton.isChecked());
				}
				if (productPanel != null) {
					productPanel.setVisible(productTabButton.isChecked());
				}
				if (costumePanel != null) {
					costumePanel.setVisible(costumeTabButton.isChecked());
				}
				// Builds the general grid once, three cards per row, since a row ends after
				// indexes 2, 5 and 8.
				if (generalTabButton.isChecked()) {
					if (shopItemScroll == null) {
						Table itemTable = new Table();
						itemTable.top();
						shopItemScroll = new ScrollPane(itemTable, new ScrollPane.ScrollPaneStyle());
						shopItemScroll.setFadeScrollBars(false);
						shopItemScroll.setBounds(20.0F, 20.0F, 680.0F, 845.0F);
						// Each card is 220 by 280; the cards closing a row get no right padding.
						for (int i = 0; i < shopItemKeys.length; i++) {
							if (i != 2 && i != 5 && i != 8) {
								itemTable.add(createShopItem(shopItemKeys[i], i)).width(220.0F).height(280.0F).padRight(5.0F).padBottom(6.0F);
							} else {
								itemTable.add(createShopItem(shopItemKeys[i], i)).width(220.0F).height(280.0F).padBottom(6.0F).row();
							}
						}
						ShopPanel.this.addActor(shopItemScroll);
					}
				} else if (productTabButton.isChecked()) {
					// Build errors are printed and swallowed so a failed tab leaves the rest of
					// the shop working.
					try {
						showProductTab();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (costumeTabButton.isChecked()) {
					try {
						showCostumeTab();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		// Min and max check count of 1 keep exactly one top tab checked; tapping the checked tab
		// does not uncheck it.
		ButtonGroup tabGroup = new ButtonGroup<>();
		tabGroup.setMinCheckCount(1);
		tabGroup.setMaxCheckCount(1);
		tabGroup.add(this.summonButton);
		tabGroup.add(this.generalTabButton);
		tabGroup.add(this.productTabButton);
		tabGroup.add(this.costumeTabButton);
		// Listeners are attached after all four buttons are in the group, so the change events
		// fired by later tab switches see every button.
		this.summonButton.addListener(tabListener);
		this.generalTabButton.addListener(tabListener);
		this.productTabButton.addListener(tabListener);
		this.costumeTabButton.addListener(tabListener);
		// The filled part of each gauge is a 260 by 16 orange texture and the knob is zero wide.
		ProgressBar.ProgressBarStyle style = this.gaugeStyle = new ProgressBar.ProgressBarStyle();
		Color barColor = Color.ORANGE;
		style.knobBefore = GameUtils.createColoredTexture(260, 16, barColor);
		this.gaugeStyle.knob = GameUtils.createColoredTexture(0, 16, barColor);
		// Summon cards are built eagerly, one per row, 640 by 220 with 15 below each except the
		// last; the index passed to createSummonItem is also the adsButtons and summonCosts index.
		Table summonTable = new Table().top().center();
		(this.summonScroll = new ScrollPane(summonTable, new ScrollPane.ScrollPaneStyle())).setFadeScrollBars(false);
		this.summonScroll.setBounds(20.0F, 20.0F, 680.0F, 840.0F);
		addActor(this.summonScroll);
		summonTable.add(createSummonItem(0, "s")).width(640.0F).height(220.0F).padBottom(15.0F).row();
		summonTable.add(createSummonItem(1, "c")).width(640.0F).height(220.0F).padBottom(15.0F).row();
		summonTable.add(createSummonItem(2, "k")).width(640.0F).height(220.0F).padBottom(15.0F).row();
		summonTable.add(createSummonItem(3, "r")).width(640.0F).height(220.0F);
	}

	@Override
	public void refresh() {
		// The parent refresh runs first, then the shop's own state is pulled from GameData and
		// GameSave.
		super.refresh();
		try {
			// Updates the summon lock and level widgets, the summon ad countdowns and the free gem
			// marks; the gem ad button only while the product tab is shown.
			updateSummonTab();
			updateAdsButtons();
			updateFreeGemMarks();
			if (this.productTabButton.isChecked()) {
				updateAdsGemButton();
			}
			// Setting lastTick to 0 lets the next draw pass its one-second check at once, so
			// countdowns redraw on the following frame.
			this.lastTick = 0L;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a store purchase of the pack described by config, with payload passed as heroId; the
	 * count in the stored record (0 when there is none) must be below the limit in config[2],
	 * otherwise the button is just disabled.
	 */
	public void buyPack(ImageTextButton button, String[] config, String payload) {
		String key = config[0];
		String buyType = config[1];
		// The limit comes from the config row, not from the record, so the buy type and limit of a
		// pack are set where the row is declared.
		int limit = Integer.parseInt(config[2]);
		String[] info = GameData.getInstance().getRecord(key);
		// Example: limit 3 with a stored count of 3 skips the purchase and disables the button;
		// with no record the count is 0 and the purchase goes ahead.
		if ((info != null ? GameUtils.parseIntSafe(info[1]) : 0) < limit) {
			// Offline shows a connection error; nothing is charged or written.
			if (GameUtils.config.isNetworkAvailable()) {
				// When not signed in, sign-in is started and the tap ends, so the player has to
				// tap again after signing in.
				if (!GameUtils.config.isSignedIn()) {
					GameUtils.config.startSignIn();
					return;
				}
				// With no stageManager the tap does nothing.
				if (GameUtils.stageManager != null) {
					// The wait popup goes up before the purchase starts; it is not closed in this
					// method.
					LoadingPopup popup = GameUtils.getHelpDialog();
					popup.showMessage(GameUtils.localize("other.wait"));
					getStage().addActor(popup);
					GameUtils.stageManager.accountId = GameUtils.saveData.userId;
					GameUtils.stageManager.billingHelper = getStage();
					ShopPurchase billing = GameUtils.stageManager;
					// accountId, billingHelper, heroId and callback are all fields of the one
					// shared ShopPurchase, so a second purchase started before this one reports
					// would replace them.
					billing.heroId = payload;
					billing.callback = new InputCallback() {
						@Override
						public void onSuccess(String result) {
							// The record is read again when the purchase succeeds, so the label
							// shows the count stored at that moment.
							String[] data = GameData.getInstance().getRecord(key);
							if (data != null) {
								int count = GameUtils.parseIntSafe(data[1]);
								Group container;
								// The buy type picks where the count label lives: "O" packs in
								// packScrollO, "E" packs in eventPanel, anything else in
								// packScrollM; each label is named pCntLb_ plus the key.
								if (buyType.equals("O")) {
									container = packScrollO;
								} else if (buyType.equals("E")) {
									container = eventPanel;
								} else {
									container = packScrollM;
								}
								Label countLabel = (Label) container.findActor("pCntLb_" + key);
								// shoppackb5 cards have no named count label, so the lookup
								// returns null and only the button rule below applies.
								if (countLabel != null) {
									countLabel.setText(GameUtils.localizeWithArgs("shop.buyType" + buyType, Integer.toString(count), Integer.toString(limit)));
								}
								// Example: limit 2, count now 2, the button is disabled.
								if (count >= limit) {
									button.setDisabled(true);
								}
							}
							if (!key.equals("shoppackb1") && key.equals("shoppackc2")) {
								GameUtils.saveData.bonusValue = 0.0F;
							}
							SoundManager.getInstance().playEffect("btnClick1");
						}

						@Override
						public void onFailure(String message) {
							// Failure only shows the message on this panel's stage; no count is
							// changed.
							GameUtils.showMessage(ShopPanel.this.getStage(), message);
						}
					};
					// The callback and payload on GameUtils.stageManager are set first, because the
					// purchase reports through that shared object.
					GameUtils.config.purchaseItem(key);
				}
			} else {
				// Shown when there is no network; the pack record is left untouched.
				GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));
			}
		} else {
			// Reached when the pack is already at its limit, so a stale enabled button is
			// corrected on tap.
			button.setDisabled(true);
		}
	}

	/**
	 * Returns the field itself, so a caller that writes into the array changes the prices this
	 * panel charges.
	 */
	public int[][] getSummonCosts() {
		return this.summonCosts;
	}

	/**
	 * Acts only while a guide is pending for one of the summon quests QM5s, QM5c, QM5k or QM5r; it
	 * switches to the summon tab, scrolls, puts the finger pointer on the buy button to press and
	 * clears the pending flag.
	 */
	public void showQuestHint() {
		if (GameData.getInstance().pendingGuide && (GameData.getInstance().getGuideQuestId().equals("QM5s") || GameData.getInstance().getGuideQuestId().equals("QM5c")
				|| GameData.getInstance().getGuideQuestId().equals("QM5k") || GameData.getInstance().getGuideQuestId().equals("QM5r"))) {
			// Checking the summon tab here fires the tab listener, which shows the summon list and
			// hides the others.
			if (!this.summonButton.isChecked()) {
				this.summonButton.setChecked(true);
			}
			// The r card is last in the list, so QM5r scrolls to the bottom; the other quests only
			// move the list when it is already scrolled down.
			if (GameData.getInstance().getGuideQuestId().equals("QM5r")) {
				this.summonScroll.scrollTo(0.0F, 0.0F, this.summonScroll.getWidth(), this.summonScroll.getHeight());
			} else if (this.summonScroll.getScrollY() > 0.0F) {
				this.summonScroll.scrollTo(0.0F, this.summonScroll.getScrollY() + this.summonScroll.getHeight(), this.summonScroll.getWidth(), this.summonScroll.getHeight());
			}
			// Tutorial progress of 591 or more points at the 33-summon button, lower values at the
			// 11-summon button; a failed read counts as 0.
			int questValue;
			try {
				questValue = GameData.getInstance().getTutorialProgress();
			} catch (Exception e) {
				e.printStackTrace();
				questValue = 0;
			}
			ImageTextButton target = null;
			// Buttons are found by name buyBtn1_, buyBtn2_ or buyBtn3_ plus the summon type, the
			// names given in createSummonItem.
			if (GameData.getInstance().getGuideQuestId().equals("QM5s")) {
				target = (ImageTextButton) this.summonScroll.findActor(questValue >= 591 ? "buyBtn3_s" : "buyBtn2_s");
			} else if (GameData.getInstance().getGuideQuestId().equals("QM5c")) {
				target = (ImageTextButton) this.summonScroll.findActor(questValue >= 591 ? "buyBtn3_c" : "buyBtn2_c");
			} else if (GameData.getInstance().getGuideQuestId().equals("QM5k")) {
				// For the skill quest a progress of 1 or less points at the single summon instead.
				if (GameData.getInstance().getTutorialProgress() <= 1) {
					target = (ImageTextButton) this.summonScroll.findActor("buyBtn1_k");
				} else {
					target = (ImageTextButton) this.summonScroll.findActor(questValue >= 591 ? "buyBtn3_k" : "buyBtn2_k");
				}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM5r")) {
				target = (ImageTextButton) this.summonScroll.findActor(questValue >= 591 ? "buyBtn3_r" : "buyBtn2_r");
			}
			// When no button is found no pointer is shown, but the pending flag is still cleared
			// below.
			if (target != null) {
				FingerHintPointer pointer = GameData.getInstance().getFingerHint();
				// The pointer is placed 35 left of and 50 below the button centre and becomes a
				// child of the button, so it scrolls with it.
				pointer.showAt(target.getWidth() / 2.0F - 35.0F, target.getHeight() / 2.0F - 50.0F);
				pointer.dragging = true;
				target.addActor(pointer);
			}
			// Cleared on every pass through the quest branch, so one request shows the hint at
			// most once.
			GameData.getInstance().pendingGuide = false;
		}
	}

	/**
	 * Removes lock overlays from costume cards whose required promotion round is above 3 and now
	 * reached; does nothing until the costume panel exists.
	 */
	public void unlockCostumes() {
		if (this.costumePanel != null) {
			// promotionRound is parsed with Integer.parseInt, so a non-numeric stored value throws
			// out of this method.
			int round = Integer.parseInt(GameSave.getInstance().getValue("promotionRound"));
			for (int i = 0; i < this.costumePromoA.length; i++) {
				int required = this.costumePromoA[i];
				// Example: at round 6 the slots needing 4 and 6 lose their locks, those needing 8,
				// 9 and 10 keep them.
				if (required > 3 && round >= required) {
					Actor lock = (Table) this.costumeScroll.findActor("costumeTblLock_" + i);
					if (lock != null) {
						lock.remove();
					}
				}
			}
			for (int i = 0; i < this.costumePromoB.length; i++) {
				int required = this.costumePromoB[i];
				if (required > 3 && round >= required) {
					// Both lists name their locks costumeTblLock_ plus the slot index, so each
					// scroll is searched on its own; the transform list may not exist yet.
					Group scroll = this.transformScroll;
					if (scroll != null) {
						Actor lock = (Table) scroll.findActor("costumeTblLock_" + i);
						if (lock != null) {
							lock.remove();
						}
					}
				}
			}
		}
	}

	/**
	 * Renders each summon ad button from its active-time record: slot 0 is the count, slot 1 the
	 * cooldown start in milliseconds, slot 3 the maximum; the button shows the count, a countdown,
	 * or a full count and stays disabled.
	 */
	public void updateAdsButtons() {
		boolean timerRunning = false;
		for (int i = 0; i < this.adsShopKeys.length; i++) {
			String key = this.adsShopKeys[i];
			// Keys with no record are skipped and their button is left as it was.
			double[] info = GameData.getInstance().getActiveTime(key);
			if (info != null) {
				int count = (int) info[0];
				long startTime = (long) info[1];
				int max = (int) info[3];
				// Example: count 5 with max 5 shows "(5 / 5)" and disables the button even if a
				// cooldown is also recorded.
				if (count >= max) {
					this.adsButtons[i].setText("(" + count + " / " + max + ")");
					this.adsButtons[i].setDisabled(true);
				} else if (startTime > 0L) {
					// cooldown of 300 seconds shown as mm:ss
					long elapsed = (GameUtils.getServerTimeOffset() - startTime) / 1000L;
					// Example: 75 seconds elapsed leaves 225, shown as "03:45"; 290 elapsed leaves
					// 10, shown as "00:10".
					int remain = (int) (300L - elapsed);
					String text;
					// Under one minute the seconds are zero-padded after "00:", so 7 seconds show
					// as "00:07".
					if (remain < 60) {
						text = "00:" + (remain >= 10 ? String.valueOf(remain) : "0" + remain);
					} else {
						int minutes = remain / 60;
						int seconds = remain % 60;
						text = (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":" + (seconds >= 10 ? String.valueOf(seconds) : "0" + seconds);
					}
					// The text is not changed while the screen is touched; the button is still
					// disabled.
					if (!Gdx.input.isTouched()) {
						this.adsButtons[i].setText(text);
					}
					this.adsButtons[i].setDisabled(true);
					// At 300 seconds the start time is cleared both in storage and in the cached
					// array, so the next pass takes the enabled branch; this pass keeps the button
					// disabled and timerRunning true, so draw calls again a second later.
					if (elapsed >= 300L) {
						this.adsButtons[i].setText("00:00");
						GameData.getInstance().setActiveTime(key, 0L);
						info[1] = 0.0;
					}
					timerRunning = true;
				} else {
					this.adsButtons[i].setText("(" + count + " / " + max + ")");
					this.adsButtons[i].setDisabled(false);
				}
			}
		}
		// Written once after the loop, so one running cooldown keeps draw polling all four
		// buttons.
		this.hasActiveTimer = timerRunning;
	}

	/**
	 * Same three states as updateAdsButtons for the single adsGem record, except the text is
	 * updated even while the screen is touched.
	 */
	public void updateAdsGemButton() {
		if (this.adsGemButton != null) {
			double[] info = GameData.getInstance().getActiveTime("adsGem");
			boolean timerRunning = false;
			// The record is read from getActiveTime("adsGem") and used directly, with the count in
			// slot 0, the start time in slot 1 and the maximum in slot 3.
			int count = (int) info[0];
			long startTime = (long) info[1];
			int max = (int) info[3];
			if (count >= max) {
				this.adsGemButton.setText("(" + count + " / " + max + ")");
				this.adsGemButton.setDisabled(true);
			} else if (startTime > 0L) {
				long elapsed = (GameUtils.getServerTimeOffset() - startTime) / 1000L;
				int remain = (int) (300L - elapsed);
				String text;
				if (remain < 60) {
					text = "00:" + (remain >= 10 ? String.valueOf(remain) : "0" + remain);
				} else {
					int minutes = remain / 60;
					int seconds = remain % 60;
					text = (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":" + (seconds >= 10 ? String.valueOf(seconds) : "0" + seconds);
				}
				// Example: 250 seconds elapsed leaves 50, shown as "00:50".
				this.adsGemButton.setText(text);
				this.adsGemButton.setDisabled(true);
				if (elapsed >= 300L) {
					this.adsGemButton.setText("00:00");
					GameData.getInstance().setActiveTime("adsGem", 0L);
					info[1] = 0.0;
				}
				timerRunning = true;
			} else {
				this.adsGemButton.setText("(" + count + " / " + max + ")");
				this.adsGemButton.setDisabled(false);
			}
			// Only set while the button exists; draw uses it to poll while the product tab is
			// shown.
			this.adsGemTimerActive = timerRunning;
		}
	}

	/**
	 * Equips the costume at index of list "a" (general) or of the transform list for any other
	 * type, stores the choice in GameSave, reloads the hero's graphics and re-enables the equip
	 * buttons of every slot holding a different costume.
	 */
	public void equipCostume(String type, int index) {
		// General costumes change the hero's animation prefix and reload animations; the transform
		// branch below changes the weapon panel and effect frames instead.
		if (type.equals("a")) {
			String costume = this.costumeSlotsA[index];
			GameSave.getInstance().putString("equipCostume", costume);
			GameData.getInstance().hero.setAnimationPrefix(costume);
			GameData.getInstance().hero.loadAnimations();
			// The buttons are found by cBuyBtn_ plus the slot index in costumeScroll, the name
			// createCostumeItem gives them.
			for (int i = 0; i < this.costumeSlotsA.length; i++) {
				if (!costume.equals(this.costumeSlotsA[i])) {
					Button button = (ImageTextButton) this.costumeScroll.findActor("cBuyBtn_" + i);
					if (button != null) {
						button.setDisabled(false);
					}
				}
			}
			return;
		}
		// Any type other than "a" is treated as the transform list, so transformScroll must
		// already exist for the lookup below.
		String costume = this.costumeSlotsB[index];
		GameSave.getInstance().putString("equipTrCostume", costume);
		GameData.getInstance().hero.setWeaponPanel(costume);
		GameData.getInstance().hero.loadEffectFrames(costume);
		for (int i = 0; i < this.costumeSlotsB.length; i++) {
			if (!costume.equals(this.costumeSlotsB[i])) {
				Button button = (ImageTextButton) this.transformScroll.findActor("cBuyBtn_" + i);
				if (button != null) {
					button.setDisabled(false);
				}
			}
		}
	}

	/**
	 * Rewrites each mileage card's period label and button from its record: slot 1 count, slot 2
	 * limit, slot 3 period key.
	 */
	public void updateMileageItems() {
		for (int i = 0; i < this.mileageKeys.length; i++) {
			String key = this.mileageKeys[i];
			String[] info = GameData.getInstance().getRecord(key);
			if (info != null) {
				int count = GameUtils.parseIntSafe(info[1]);
				int limit = Integer.parseInt(info[2]);
				String period = info[3];
				// mileage1 has no period label, so its lookup returns null and only the button is
				// updated.
				Label periodLabel = (Label) this.mileageTable.findActor("mBuyDesLb_" + i);
				if (periodLabel != null) {
					periodLabel.setText(GameUtils.localize("other.period." + period) + " ( " + count + " / " + limit + " )");
				}
				Button button = (ImageTextButton) this.mileageTable.findActor("mBuyBtn_" + i);
				if (button != null) {
					// A limit of 0 or less means no cap: the button stays enabled whatever the
					// count.
					if (count >= limit && limit > 0) {
						button.setDisabled(true);
					} else {
						button.setDisabled(false);
					}
				}
			}
		}
	}

	/**
	 * Refreshes every built part of the shop after outside changes such as a reset; each update
	 * skips parts not yet built.
	 */
	public void refreshShop() {
		try {
			// lastTick is reset right after the summon ad update, so draw refreshes the countdowns
			// on the next frame.
			updateAdsButtons();
			this.lastTick = 0L;
			// The gem ad rows are first re-enabled with their counts, then updateAdsGemButton
			// disables adsGem again if it is at max or cooling down; swapping the two calls would
			// leave adsGem enabled during its cooldown.
			updateShopItems();
			updateGemAdsButtons();
			updateAdsGemButton();
			if (this.packScrollM != null) {
				// Only the second pack list is refreshed here; the first list and the event list
				// are updated by buyPack.
				for (int i = 0; i < this.packConfigC.length; i++) {
					String key = this.packConfigC[i][0];
					String[] info = GameData.getInstance().getRecord(key);
					if (info != null) {
						String[] config = this.packConfigC[i];
						String buyType = config[1];
						int limit = Integer.parseInt(config[2]);
						int count = GameUtils.parseIntSafe(info[1]);
						Label countLabel = (Label) this.packScrollM.findActor("pCntLb_" + key);
						if (countLabel != null) {
							countLabel.setText(GameUtils.localizeWithArgs("shop.buyType" + buyType, Integer.toString(count), Integer.toString(limit)));
						}
						// A disabled button is turned back on only when the count has fallen to 0
						// or below, as after a reset of the record; a count still at or past the
						// limit keeps it disabled.
						if (count <= 0) {
							Button button = (ImageTextButton) this.packScrollM.findActor("buyBtn_" + key);
							if (button != null && button.isDisabled()) {
								button.setDisabled(false);
							}
						}
					}
				}
			}
			// mileageTable exists only after the mileage tab has been opened once.
			if (this.mileageTable != null) {
				updateMileageItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the "(count / max)" text of both gem ad rows and enables them; the checks against
	 * max and cooldown are left to updateAdsGemButton.
	 */
	public void updateGemAdsButtons() {
		if (this.productPanel != null && this.gemScroll != null) {
			// Buttons are found by shopGemBtn_ plus the key, the name set in createAdsGemItem.
			String[] keys = {"adsGemFree", "adsGem"};
			for (int i = 0; i < 2; i++) {
				String key = keys[i];
				ImageTextButton button = (ImageTextButton) this.gemScroll.findActor("shopGemBtn_" + key);
				if (button != null) {
					double[] info = GameData.getInstance().getActiveTime(key);
					int count = (int) info[0];
					int max = (int) info[3];
					if (key.equals("adsGemFree")) {
						button.setText("(" + count + " / " + max + ")");
					} else if (key.equals("adsGem")) {
						button.setText("(" + count + " / " + max + ")");
					}
					// Enabled unconditionally, so the adsGemFree button is tappable again after
					// each refresh even though a claim disables it.
					button.setDisabled(false);
				}
			}
		}
	}

	/**
	 * Rewrites each general item's button state and "( count / limit )" text from its record; does
	 * nothing until the general tab has been opened.
	 */
	public void updateShopItems() {
		if (this.shopItemScroll != null) {
			for (int i = 0; i < this.shopItemKeys.length; i++) {
				String key = this.shopItemKeys[i];
				String[] info = GameData.getInstance().getRecord(key);
				if (info != null) {
					int limit = Integer.parseInt(info[2]);
					int count = GameUtils.parseIntSafe(info[1]);
					// Example: limit 3, count 1 leaves 2, so the button is enabled; count 3 leaves
					// 0 and disables it.
					int remain = limit - count;
					ImageTextButton button = (ImageTextButton) this.shopItemScroll.findActor("shopItemBuyBtn_" + i);
					if (button != null) {
						if (remain > 0) {
							button.setDisabled(false);
						} else {
							button.setDisabled(true);
						}
					}
					Label countLabel = (Label) button.findActor("shopItemBuyBtnDesLb");
					if (countLabel != null) {
						countLabel.setText("( " + count + " / " + limit + " )");
					}
				}
			}
		}
	}

	/**
	 * Shows all three free gem marks while adsGemFree claims remain (count below max) and hides
	 * them otherwise; marks not built yet are skipped.
	 */
	public void updateFreeGemMarks() {
		double[] info = GameData.getInstance().getActiveTime("adsGemFree");
		boolean visible = false;
		// productMark is created in the constructor, so in practice visibility depends on the
		// record and the claim count.
		if (info != null && this.productMark != null && (int) info[0] < (int) info[3]) {
			visible = true;
		}
		if (this.productMark != null) {
			this.productMark.setVisible(visible);
		}
		if (this.gemTabMark != null) {
			this.gemTabMark.setVisible(visible);
		}
		if (this.freeGemMark != null) {
			this.freeGemMark.setVisible(visible);
		}
	}

	/**
	 * Recomputes the level label, gauge and reward icon of one summon card from quest record QA
	 * plus the type, whose slot 0 is the last claimed level and slot 1 the total exp.
	 */
	public void updateSummonLevel(String type) {
		double[] quest = GameData.getInstance().getQuestData("QA" + type);
		int claimedLevel = (int) quest[0];
		int exp = (int) quest[1];
		int level = GameData.getInstance().getSummonLevel(type, exp);
		// The shown level is one above the computed level, but is capped at the table length: with
		// 10 entries a computed level of 12 shows 10.
		int displayLevel = level + 1;
		if (level >= GameData.getInstance().getSummonLevelTable(type).length - 1) {
			displayLevel = GameData.getInstance().getSummonLevelTable(type).length;
		}
		// Gauge range is the exp of the current level, and the filled part is the exp earned
		// inside it.
		int levelExp = GameData.getInstance().getLevelExp(type, level);
		int currentExp = exp - GameData.getInstance().getLevelStartExp(type, level);
		// The reward icon starts animating when a level above the claimed one is reached, or at
		// the claimed level when exp inside it exceeds that level's exp; it is never stopped here,
		// only by claiming.
		if (level > claimedLevel || level >= claimedLevel && currentExp > levelExp) {
			NoticeActor rewardIcon = (NoticeActor) this.summonScroll.findActor("summonPerActor_" + type);
			if (rewardIcon != null) {
				rewardIcon.animating = true;
			}
		}
		Label levelLabel = (Label) this.summonScroll.findActor("summonLb_" + type);
		if (levelLabel != null) {
			levelLabel.setText(GameUtils.localize("other.summon.level") + " " + displayLevel);
		}
		ProgressGauge gauge = (ProgressGauge) this.summonScroll.findActor("summonLvBar_" + type);
		if (gauge != null) {
			// The range is reset before the value so a value above the old range is not clipped.
			gauge.setRange(0.0F, levelExp);
			gauge.setCurrentValue(currentExp);
		}
	}

	/**
	 * Shows the mileage tab mark once the stored mileage is 30 or more.
	 */
	public void updateMileageMark() {
		if (this.mileageMark != null) {
			this.mileageMark.setVisible(Integer.parseInt(GameSave.getInstance().getValue("mileage")) >= 30);
		}
	}

	/**
	 * Lifts the r summon lock once the best wave passes weaponUnlockExp, then refreshes the three
	 * stored summon widgets.
	 */
	public void updateSummonTab() {
		if (this.weaponLocked && GameSave.getInstance().getBestWave() > this.weaponUnlockExp) {
			this.weaponLocked = false;
			Actor lock = this.summonScroll.findActor("weaponTblRLock");
			if (lock != null) {
				lock.remove();
			}
		}
		// Widgets of cards not built are null and skipped; the k card's widget has no field and is
		// not refreshed here.
		if (this.summonSGauge != null) {
			this.summonSGauge.refreshWeapon();
		}
		if (this.summonCGauge != null) {
			this.summonCGauge.refreshWeapon();
		}
		if (this.summonRGauge != null) {
			this.summonRGauge.refreshWeapon();
		}
	}

	/**
	 * Builds the event panel inside productPanel on first call, then sets the help text from
	 * eventActive; it is called by the product sub-tab listener, so productPanel already exists.
	 */
	public void showEventTab() {
		try {
			// The pack list is created only if the event was active at build time; building is not
			// repeated later.
			if (this.eventPanel == null) {
				(this.eventPanel = new Table()).setBounds(5.0F, 0.0F, 690.0F, 790.0F);
				this.productPanel.addActor(this.eventPanel);
				Table header = new Table();
				header.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));
				header.setBounds(5.0F, this.eventPanel.getHeight() - 50.0F, 680.0F, 50.0F);
				this.eventPanel.addActor(header);
				Actor noticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
				noticeIcon.setBounds(10.0F, 10.0F, 30.0F, 30.0F);
				header.addActor(noticeIcon);
				(this.helpLabel = new Label("", GameUtils.getPanelButtonStyle())).setBounds(50.0F, 10.0F, 150.0F, 30.0F);
				this.helpLabel.setFontScale(0.9F);
				this.helpLabel.setAlignment(8);
				this.helpLabel.setColor(Color.LIGHT_GRAY);
				header.addActor(this.helpLabel);
				// Event packs go two per row, since a row ends after indexes 1, 3 and 5; each card
				// is 340 by 370.
				if (this.eventActive) {
					Table packTable = this.eventPackTable = new Table().top();
					ScrollPane packScroll = new ScrollPane(packTable, new ScrollPane.ScrollPaneStyle());
					packScroll.setFadeScrollBars(false);
					packScroll.setBounds(0.0F, 20.0F, 690.0F, 710.0F);
					this.eventPanel.addActor(packScroll);
					for (int i = 0; i < this.eventPackConfig.length; i++) {
						if (i != 1 && i != 3 && i != 5) {
							this.eventPackTable.add(createPackItem(this.eventPackConfig[i], i)).width(340.0F).padRight(5.0F).height(370.0F).padBottom(5.0F);
						} else {
							this.eventPackTable.add(createPackItem(this.eventPackConfig[i], i)).width(340.0F).height(370.0F).padBottom(5.0F).row();
						}
					}
				}
			}
			// While active the help shows the event day, the tab mark is hidden and the day is
			// saved as eventShopDate so showProductTab will not show the mark again for the same
			// day.
			if (this.eventActive) {
				this.helpLabel.setText(GameUtils.localizeWithArg("other.event.help1", this.eventDate));
				if (this.eventMark != null) {
					this.eventMark.setVisible(false);
					GameSave.getInstance().setPreference("eventShopDate", this.eventDate);
				}
			} else {
				// When inactive the help text changes and any built pack cards are cleared.
				this.helpLabel.setText(GameUtils.localize("other.event.help2"));
				Group packTable = this.eventPackTable;
				if (packTable != null) {
					packTable.clear();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one general item card from its record (slot 1 count, slot 2 limit, slot 3 amount);
	 * the buy button is named shopItemBuyBtn_ plus the index, which its listener parses back.
	 */
	public Table createShopItem(String key, int index) {
		String[] info = GameData.getInstance().getRecord(key);
		int count = GameUtils.parseIntSafe(info[1]);
		int limit = Integer.parseInt(info[2]);
		int remain = limit - count;
		int amount = GameUtils.parseIntSafe(info[3]);
		Table table = new Table();
		// Layout is fixed for a 220 by 280 cell: title at y 240, a 100 by 100 frame below it,
		// amount text under the frame and the button at the bottom.
		table.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg2")));
		Label titleLabel = new Label(GameUtils.localize("shop." + key), GameUtils.getPanelButtonStyle());
		titleLabel.setColor(Color.TAN);
		titleLabel.setBounds(20.0F, 240.0F, 180.0F, 20.0F);
		titleLabel.setAlignment(1);
		titleLabel.setFontScale(0.9F);
		table.addActor(titleLabel);
		Actor frame = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
		frame.setBounds(60.0F, titleLabel.getY() - 120.0F, 100.0F, 100.0F);
		table.addActor(frame);
		Image icon = new Image(GameUtils.getAtlas("icon").findRegion(this.shopItemIcons[index]));
		// layoutIcon sets the icon's size and offset within a 100 frame; the offset is then
		// shifted by the frame position.
		GameUtils.layoutIcon(100, this.shopItemIcons[index], icon);
		icon.setPosition(icon.getX() + frame.getX(), icon.getY() + frame.getY());
		table.addActor(icon);
		// shopItem8's shown amount comes from its own table by purchase count: with 1 bought it
		// shows x 200.
		int shownAmount = key.equals("shopItem8") ? this.shopItem8Amount[count] : amount;
		Label amountLabel = new Label("x " + shownAmount, GameUtils.getCloseButtonStyle());
		amountLabel.setName("shopItemDesLb_" + index);
		amountLabel.setBounds(titleLabel.getX(), frame.getY() - 30.0F, titleLabel.getWidth(), 20.0F);
		amountLabel.setAlignment(1);
		table.addActor(amountLabel);
		// The gem price is formatted with formatLargeNumber; the ad items and shopItem8 replace
		// this text below.
		ImageTextButton buyButton = new ImageTextButton(GameUtils.formatLargeNumber(this.shopItemGemCosts[index], 5), GameUtils.getGreenButton());
		buyButton.setName("shopItemBuyBtn_" + index);
		buyButton.setBounds(40.0F, 10.0F, 140.0F, 70.0F);
		buyButton.getLabelCell().width(80.0F).padLeft(20.0F).padTop(15.0F);
		table.addActor(buyButton);
		// shopItem1 to shopItem3 are paid with an ad: they get the ad icon and "ADS" text; all
		// others get a gem icon.
		if (!key.equals("shopItem1") && !key.equals("shopItem2") && !key.equals("shopItem3")) {
			Actor gemIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
			gemIcon.setBounds(12.0F, 15.0F, 25.0F, 25.0F);
			buyButton.addActor(gemIcon);
		} else {
			Actor adsIcon = new Image(GameUtils.getAtlas("icon").findRegion("ads"));
			adsIcon.setBounds(12.0F, 15.0F, 25.0F, 20.0F);
			buyButton.addActor(adsIcon);
			buyButton.setText("ADS");
		}
		// shopItem8's price is taken by purchase count: with 2 bought it shows 1000.
		if (key.equals("shopItem8")) {
			buyButton.setText(GameUtils.formatLargeNumber(this.shopItem8Cost[count], 6));
		}
		String countText = "( " + count + " / " + limit + " )";
		Label countLabel = new Label(countText, GameUtils.getCloseButtonStyle());
		countLabel.setName("shopItemBuyBtnDesLb");
		countLabel.setBounds(0.0F, 40.0F, 140.0F, 20.0F);
		countLabel.setFontScale(0.9F);
		countLabel.setAlignment(1);
		buyButton.addActor(countLabel);
		// Created already disabled when no purchases remain.
		if (remain <= 0) {
			buyButton.setDisabled(true);
		}
		// The listener reads index, record and counts again at tap time, so a card built earlier
		// still charges and counts from current data.
		buyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				try {
					ImageTextButton button = (ImageTextButton) actor;
					// The index comes back from the button name: "shopItemBuyBtn_4" gives 4.
					int itemIndex = Integer.parseInt(button.getName().replace("shopItemBuyBtn_", ""));
					String itemKey = shopItemKeys[itemIndex];
					String rewardKey = shopItemIcons[itemIndex];
					String[] itemInfo = GameData.getInstance().getRecord(itemKey);
					int itemLimit = Integer.parseInt(itemInfo[2]);
					int itemCount = GameUtils.parseIntSafe(itemInfo[1]);
					// A tap at the limit does nothing.
					if (itemLimit - itemCount > 0) {
						// Ad items install a serverMenu callback and then either show an
						// interstitial ad or, when hasShopPackB1 is true, run the callback at
						// once; the count only rises in the callback.
						if (itemKey.equals("shopItem1") || itemKey.equals("shopItem2") || itemKey.equals("shopItem3")) {
							if (GameUtils.config != null && GameUtils.serverMenu != null) {
								if (GameUtils.config.isNetworkAvailable()) {
									// Setting the shared callback replaces any callback left by
									// another ad button, so it must happen right before the ad
									// starts.
									GameUtils.serverMenu.callback = new InputCallback() {
										@Override
										public void onSuccess(String result) {
											try {
												String[] data = GameData.getInstance().getRecord(itemKey);
												int dataLimit = Integer.parseInt(data[2]);
												// Example: a stored count of 1 becomes 2; the new
												// count is written encoded to GameSave and to the
												// cached record so later parseIntSafe reads see it.
												int newCount = GameUtils.parseIntSafe(data[1]) + 1;
												GameSave.getInstance().updateRow("dataInfos", "level", GameSave.getInstance().encodeValue(newCount), GameSave.getInstance().encodeValue(itemKey));
												// The cached record is updated in place, so every
												// holder of this array sees the new count.
												data[1] = GameUtils.encodeInt(newCount);
												int rewardAmount = GameUtils.parseIntSafe(data[3]);
												double reward = rewardAmount;
												GameUtils.addReward(rewardKey, reward);
												Label label = (Label) button.findActor("shopItemBuyBtnDesLb");
												if (label != null) {
													label.setText("( " + newCount + " / " + dataLimit + " )");
												}
												if (newCount >= dataLimit) {
													button.setDisabled(true);
												}
												// Each successful ad also adds progress to the QB99,
												// QC99, QD99, QW99 and QM99 quests, and to QE99a and
												// QE99b while an event is active.
												GameData.getInstance().addQuestProgress("QB99", 1.0F, "QC99", 1.0F, "QD99", 1.0F, "QW99", 1.0F);
												GameData.getInstance().addQuestProgress("QM99", 1);
												if (GameData.getInstance().isEventActive()) {
													GameData.getInstance().addQuestProgress("QE99a", 1.0F);
													GameData.getInstance().addQuestProgress("QE99b", 1.0F);
												}
												GameUtils.showTextMessage(ShopPanel.this.getStage(), GameUtils.localize("shop." + itemKey), rewardKey, GameUtils.formatLargeNumber(reward, 5));
												SoundManager.getInstance().playSound("btnClick1");
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(String message) {}
									};
									// With hasShopPackB1 true no ad is shown and the reward is
									// granted right away.
									if (GameSave.getInstance().hasShopPackB1()) {
										GameUtils.serverMenu.callback.onSuccess("");
									} else {
										GameUtils.config.showInterstitialAd();
									}
								} else if (ShopPanel.this.getStage() != null) {
									GameUtils.showMessage(ShopPanel.this.getStage(), GameUtils.localize("error.connection"));
								}
							}
							return;
						}
						// Gem items check the balance first; on a shortfall a floating error is
						// shown and nothing is charged or written.
						if (itemKey.equals("shopItem8")) {
							// The balance is parsed as a long from getGemFormatted(false).
							long gem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
							int cost = shopItem8Cost[itemCount];
							if (gem < cost) {
								if (ShopPanel.this.getStage() != null) {
									GameUtils.showFloatMessage(ShopPanel.this.getStage(), GameUtils.localize("error.buy.gem"), 1.0F);
								}
								return;
							}
							// The price is only passed to changeGem after the balance check has
							// passed.
							GameSave.getInstance().changeGem(false, cost);
						} else {
							long gem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
							int cost = shopItemGemCosts[itemIndex];
							if (gem < cost) {
								if (ShopPanel.this.getStage() != null) {
									GameUtils.showFloatMessage(ShopPanel.this.getStage(), GameUtils.localize("error.buy.gem"), 1.0F);
								}
								return;
							}
							GameSave.getInstance().changeGem(false, cost);
						}
						// refreshResources runs after the gem change and before the count write.
						GameData.getInstance().refreshResources();
						// The count is bumped and written in both forms, as in the ad branch.
						int newCount = itemCount + 1;
						GameSave.getInstance().updateRow("dataInfos", "level", GameSave.getInstance().encodeValue(newCount), GameSave.getInstance().encodeValue(itemKey));
						itemInfo[1] = GameUtils.encodeInt(newCount);
						int rewardAmount = GameUtils.parseIntSafe(itemInfo[3]);
						// shopItem8 pays the amount at the old count: buying with 1 already bought
						// gives 200, then the card shows x 300 and a price of 1000 for the next
						// buy.
						double reward = itemKey.equals("shopItem8") ? shopItem8Amount[itemCount] : rewardAmount;
						GameUtils.addReward(rewardKey, reward);
						Label label = (Label) button.findActor("shopItemBuyBtnDesLb");
						if (label != null) {
							label.setText("( " + newCount + " / " + itemLimit + " )");
						}
						if (newCount >= itemLimit) {
							button.setDisabled(true);
						}
						// Only shopItem8's amount and price change between purchases; the other
						// cards keep fixed text.
						if (itemKey.equals("shopItem8")) {
							Label amountText = (Label) shopItemScroll.findActor("shopItemDesLb_" + itemIndex);
							if (amountText != null) {
								amountText.setText("x " + shopItem8Amount[newCount]);
							}
							button.setText(GameUtils.formatLargeNumber(shopItem8Cost[newCount], 6));
						}
						GameUtils.showTextMessage(ShopPanel.this.getStage(), GameUtils.localize("shop." + itemKey), rewardKey, GameUtils.formatLargeNumber(reward, 5));
						SoundManager.getInstance().playSound("btnClick1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return table;
	}

	/**
	 * Builds the mileage panel once: a header with help text, a tappable mileage counter that
	 * opens the mileage popup, and a grid of nine cards, three per row.
	 */
	public void showMileageTab() {
		if (this.mileagePanel == null) {
			(this.mileagePanel = new Table()).setBounds(10.0F, 0.0F, 680.0F, 790.0F);
			this.productPanel.addActor(this.mileagePanel);
			Table header = new Table();
			header.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));
			header.setBounds(0.0F, this.mileagePanel.getHeight() - 50.0F, 680.0F, 50.0F);
			this.mileagePanel.addActor(header);
			Actor noticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
			noticeIcon.setBounds(10.0F, 10.0F, 30.0F, 30.0F);
			header.addActor(noticeIcon);
			Label mileageHelp = new Label(GameUtils.localize("other.mileage.help"), GameUtils.getPanelButtonStyle());
			mileageHelp.setBounds(50.0F, 10.0F, 150.0F, 30.0F);
			mileageHelp.setFontScale(0.9F);
			mileageHelp.setAlignment(8);
			mileageHelp.setColor(Color.LIGHT_GRAY);
			header.addActor(mileageHelp);
			Actor mileageBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
			mileageBg.setBounds(530.0F, 10.0F, 140.0F, 30.0F);
			// The counter background takes taps, while its icon and label are not touchable, so
			// taps on them reach the background and open the popup.
			mileageBg.setTouchable(Touchable.enabled);
			header.addActor(mileageBg);
			Actor mileageIcon = new Image(GameUtils.getAtlas("icon").findRegion("mileage"));
			mileageIcon.setBounds(mileageBg.getX(), mileageBg.getY() + 1.0F, 28.0F, 28.0F);
			Touchable disabled = Touchable.disabled;
			mileageIcon.setTouchable(disabled);
			header.addActor(mileageIcon);
			// The counter label is created by GameData.createMileageLabel.
			Label mileageLabel = GameData.getInstance().createMileageLabel();
			mileageLabel.setBounds(mileageBg.getX() + 40.0F, mileageBg.getY(), 75.0F, mileageBg.getHeight());
			mileageLabel.setAlignment(16);
			mileageLabel.setTouchable(disabled);
			header.addActor(mileageLabel);
			// Opens the popup named mileage at 425 by 800 on this panel's stage.
			mileageBg.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					GameUtils.showPopup(ShopPanel.this.getStage(), "mileage", 425, 800);
				}
			});
			Table itemTable = this.mileageTable = new Table().top();
			ScrollPane itemScroll = new ScrollPane(itemTable, new ScrollPane.ScrollPaneStyle());
			itemScroll.setFadeScrollBars(false);
			itemScroll.setBounds(0.0F, 20.0F, 680.0F, 710.0F);
			this.mileagePanel.addActor(itemScroll);
			// A row ends after indexes 2, 5 and 8; cards are 220 by 300.
			for (int i = 0; i < this.mileageKeys.length; i++) {
				if (i != 2 && i != 5 && i != 8) {
					this.mileageTable.add(createMileageItem(this.mileageKeys[i], i)).width(220.0F).padRight(5.0F).height(300.0F).padBottom(6.0F);
				} else {
					this.mileageTable.add(createMileageItem(this.mileageKeys[i], i)).width(220.0F).height(300.0F).padBottom(6.0F).row();
				}
			}
		}
	}

	/**
	 * Builds the product panel once (header, five sub-tabs, gem list) and then always refreshes
	 * the gem ad button and mileage mark, so reopening the tab shows current state.
	 */
	public void showProductTab() {
		if (this.productPanel == null) {
			(this.productPanel = new Table()).setBounds(10.0F, 20.0F, 700.0F, 840.0F);
			addActor(this.productPanel);
			Table header = new Table();
			header.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));
			header.setBounds(0.0F, this.productPanel.getHeight() - 40.0F, 700.0F, 50.0F);
			this.productPanel.addActor(header);
			(this.gemTabButton = new ImageTextButton(GameUtils.localize("other.gem"), this.passRewardState)).setBounds(10.0F, 5.0F, 130.0F, 40.0F);
			// The gem sub-tab is checked before its listener is added and its list is built
			// eagerly below, so it needs no lazy branch.
			this.gemTabButton.setChecked(true);
			Image mark = this.gemTabMark = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
			mark.setVisible(false);
			this.gemTabMark.setPosition(this.gemTabButton.getWidth() - 20.0F, this.gemTabButton.getHeight() - 20.0F);
			this.gemTabButton.addActor(this.gemTabMark);
			(this.packTab1Button = new ImageTextButton(GameUtils.localize("shop.tab.pack1"), this.passRewardState)).setBounds(this.gemTabButton.getX() + this.gemTabButton.getWidth() + 3.0F, this.gemTabButton.getY(), 130.0F, this.gemTabButton.getHeight());
			(this.packTab2Button = new ImageTextButton(GameUtils.localize("shop.tab.pack2"), this.passRewardState)).setBounds(this.packTab1Button.getX() + this.gemTabButton.getWidth() + 3.0F, this.gemTabButton.getY(), 130.0F, this.gemTabButton.getHeight());
			(this.mileageTabButton = new ImageTextButton(GameUtils.localize("other.mileage"), this.passRewardState)).setBounds(this.packTab2Button.getX() + this.gemTabButton.getWidth() + 3.0F, this.gemTabButton.getY(), 130.0F, this.gemTabButton.getHeight());
			(this.mileageMark = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"))).setVisible(false);
			// The mileage mark starts hidden; updateMileageMark at the end shows it when mileage
			// is high enough.
			this.mileageMark.setPosition(this.mileageTabButton.getWidth() - 20.0F, this.mileageTabButton.getHeight() - 20.0F);
			this.mileageTabButton.addActor(this.mileageMark);
			(this.eventTabButton = new ImageTextButton(GameUtils.localize("other.event"), this.passRewardState)).setBounds(this.mileageTabButton.getX() + this.gemTabButton.getWidth() + 3.0F, this.gemTabButton.getY(), 130.0F, this.gemTabButton.getHeight());
			// the event tab stays open until the end of the event day
			Calendar calendar = GameUtils.parseCalendar(this.eventDate, "yyyy-MM-dd");
			// One day is added to the parsed event day and the result compared with server time.
			calendar.add(Calendar.DATE, 1);
			// eventActive is set only here and only to true; it is never reset in this class.
			if (GameUtils.getServerTimeOffset() <= calendar.getTimeInMillis()) {
				this.eventActive = true;
				// The event tab mark appears only when the stored eventShopDate differs from
				// eventDate, that is, until showEventTab has saved it.
				if (!GameSave.getInstance().getPreferenceOr("eventShopDate", "").equals(this.eventDate)) {
					(this.eventMark = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"))).setVisible(true);
					this.eventMark.setPosition(this.eventTabButton.getWidth() - 20.0F, this.eventTabButton.getHeight() - 20.0F);
					this.eventTabButton.addActor(this.eventMark);
				}
			}
			header.addActor(this.gemTabButton);
			header.addActor(this.packTab1Button);
			header.addActor(this.packTab2Button);
			header.addActor(this.mileageTabButton);
			header.addActor(this.eventTabButton);
			// Shared by the five product sub-tabs; it sets visibility of built sub-panels and
			// builds pack lists, mileage and event panels on first selection.
			ChangeListener tabListener = new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					if (!((ImageTextButton) actor).isChecked()) {
						return;
					}
					SoundManager.getInstance().playSound("uiClick1");
					if (gemScroll != null) {
						gemScroll.setVisible(gemTabButton.isChecked());
					}
					if (packScrollO != null) {
						packScrollO.setVisible(packTab1Button.isChecked());
					}
					if (packScrollM != null) {
						packScrollM.setVisible(packTab2Button.isChecked());
					}
					if (mileagePanel != null) {
						mileagePanel.setVisible(mileageTabButton.isChecked());
					}
					if (eventPanel != null) {
						eventPanel.setVisible(eventTabButton.isChecked());
					}
					// The gem tab needs no build step because its list is created with the product
					// panel.
					if (!gemTabButton.isChecked()) {
						if (packTab1Button.isChecked()) {
							// The return only ends the listener; visibility has already been set
							// above.
							if (packScrollO != null) {
								return;
							}
							Table packTable = new Table();
							packScrollO = new ScrollPane(packTable, new ScrollPane.ScrollPaneStyle());
							packScrollO.setFadeScrollBars(false);
							packScrollO.setBounds(5.0F, 0.0F, 690.0F, 790.0F);
							// Packs go two per row; a row ends after indexes 1, 3 and 5, and
							// packConfigB's eighth entry closes the last row on its own.
							for (int i = 0; i < packConfigB.length; i++) {
								if (i != 1 && i != 3 && i != 5) {
									packTable.add(createPackItem(packConfigB[i], i)).width(340.0F).padRight(5.0F).height(370.0F).padBottom(5.0F);
								} else {
									packTable.add(createPackItem(packConfigB[i], i)).width(340.0F).height(370.0F).padBottom(5.0F).row();
								}
							}
							productPanel.addActor(packScrollO);
						} else if (packTab2Button.isChecked()) {
							if (packScrollM != null) {
								return;
							}
							Table packTable = new Table();
							packScrollM = new ScrollPane(packTable, new ScrollPane.ScrollPaneStyle());
							packScrollM.setFadeScrollBars(false);
							packScrollM.setBounds(5.0F, 0.0F, 690.0F, 790.0F);
							// The second pack list uses createPackItemC, whose buttons are named
							// by key so refreshShop can find them.
							for (int i = 0; i < packConfigC.length; i++) {
								if (i != 1 && i != 3 && i != 5) {
									packTable.add(createPackItemC(packConfigC[i], i)).width(340.0F).padRight(5.0F).height(370.0F).padBottom(5.0F);
								} else {
									packTable.add(createPackItemC(packConfigC[i], i)).width(340.0F).height(370.0F).padBottom(5.0F).row();
								}
							}
							productPanel.addActor(packScrollM);
						} else if (mileageTabButton.isChecked()) {
							showMileageTab();
						} else if (eventTabButton.isChecked()) {
							showEventTab();
						}
					}
				}
			};
			// One sub-tab is always checked; the first time none of the lazy panels exist yet, so
			// only the gem list shows.
			ButtonGroup tabGroup = new ButtonGroup<>();
			tabGroup.setMinCheckCount(1);
			tabGroup.setMaxCheckCount(1);
			tabGroup.add(this.gemTabButton);
			tabGroup.add(this.packTab1Button);
			tabGroup.add(this.packTab2Button);
			tabGroup.add(this.mileageTabButton);
			tabGroup.add(this.eventTabButton);
			this.gemTabButton.addListener(tabListener);
			this.packTab1Button.addListener(tabListener);
			this.packTab2Button.addListener(tabListener);
			this.mileageTabButton.addListener(tabListener);
			this.eventTabButton.addListener(tabListener);
			// gemShopPanel is kept as a field because the purchase callback looks up labels in it.
			Table gemTable = this.gemShopPanel = new Table().top();
			(this.gemScroll = new ScrollPane(gemTable, new ScrollPane.ScrollPaneStyle())).setFadeScrollBars(false);
			this.gemScroll.setBounds(10.0F, 0.0F, 680.0F, 790.0F);
			this.productPanel.addActor(this.gemScroll);
			// The two gem ad rows span the three columns of the grid; the gem products then fill
			// three per row.
			this.gemShopPanel.add(createAdsGemItem("adsGemFree", 0)).width(680.0F).height(100.0F).padBottom(4.0F).colspan(3).row();
			this.gemShopPanel.add(createAdsGemItem("adsGem", 0)).width(680.0F).height(100.0F).padBottom(16.0F).colspan(3).row();
			// A row ends after indexes 2 and 5; there are six products, so two rows.
			for (int i = 0; i < this.shopGemKeys.length; i++) {
				if (i != 2 && i != 5 && i != 8) {
					this.gemShopPanel.add(createGemItem(this.shopGemKeys[i], i)).width(200.0F).padRight(0.0F).height(270.0F).padBottom(15.0F);
				} else {
					this.gemShopPanel.add(createGemItem(this.shopGemKeys[i], i)).width(200.0F).height(270.0F).padBottom(15.0F).row();
				}
			}
		}
		// Runs on every call, after the build block, so the ad timer text is current whenever the
		// product tab is opened.
		updateAdsGemButton();
		updateMileageMark();
	}

	/**
	 * Builds one gem product card; the buy button is named shopGemBuyBtn_ plus the index and
	 * starts a store purchase of the product key.
	 */
	public Table createGemItem(String key, int index) {
		Table table = new Table();
		table.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("panelbox2")));
		Actor line = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		line.setBounds(20.0F, 215.0F, 160.0F, 15.0F);
		table.addActor(line);
		// The title is the localized gem text followed by the index plus one: index 0 shows 1.
		Label titleLabel = new Label(GameUtils.localize("shop.shopGem") + " " + (index + 1), GameUtils.getPanelButtonStyle());
		titleLabel.setColor(Color.TAN);
		titleLabel.setBounds(line.getX(), line.getY() + 22.0F, line.getWidth(), 20.0F);
		titleLabel.setAlignment(1);
		titleLabel.setFontScale(0.9F);
		table.addActor(titleLabel);
		Actor icon = new Image(GameUtils.getAtlas("icon").findRegion(key));
		icon.setBounds(60.0F, line.getY() - 100.0F, 80.0F, 80.0F);
		table.addActor(icon);
		Actor mileageIcon = new Image(GameUtils.getAtlas("icon").findRegion("mileage"));
		mileageIcon.setBounds(10.0F, line.getY() - 25.0F, 20.0F, 20.0F);
		table.addActor(mileageIcon);
		// The mileage amount shown comes from shopGemAmounts at the same index.
		Label mileageLabel = new Label("x " + this.shopGemAmounts[index], GameUtils.getCloseButtonStyle());
		mileageLabel.setAlignment(8);
		mileageLabel.setBounds(mileageIcon.getX() + 25.0F, mileageIcon.getY(), 30.0F, 20.0F);
		mileageLabel.setFontScale(0.82F);
		table.addActor(mileageLabel);
		Label amountLabel;
		// A product bought before shows its regular amount text; otherwise the first-purchase text
		// is shown in chartreuse with an extra label named addRewardDesLb_ plus the key.
		if (GameSave.getInstance().hasShop(key)) {
			amountLabel = new Label(this.shopGemBonusTexts[index], GameUtils.getCloseButtonStyle());
		} else {
			// First-purchase texts are double the regular ones at each index: "1,000 + 1,000"
			// becomes "2,000 + 2,000".
			amountLabel = new Label(this.shopGemFirstTexts[index], GameUtils.getCloseButtonStyle());
			Color highlight = Color.CHARTREUSE;
			amountLabel.setColor(highlight);
			Label bonusLabel = new Label(GameUtils.localizeWithArg("shop.shopGem.first", "2"), GameUtils.getCloseButtonStyle());
			bonusLabel.setName("addRewardDesLb_" + key);
			bonusLabel.setAlignment(16);
			bonusLabel.setColor(highlight);
			bonusLabel.setBounds(90.0F, mileageIcon.getY(), 100.0F, 20.0F);
			bonusLabel.setFontScale(0.86F);
			table.addActor(bonusLabel);
		}
		amountLabel.setBounds(titleLabel.getX(), icon.getY() - 25.0F, titleLabel.getWidth(), 20.0F);
		amountLabel.setName("desLb_" + key);
		amountLabel.setAlignment(1);
		amountLabel.setFontScale(0.85F);
		table.addActor(amountLabel);
		// The button text is the localized price label from shopGemButtonKeys.
		ImageTextButton buyButton = new ImageTextButton(GameUtils.localize(this.shopGemButtonKeys[index]), GameUtils.getGreenDarkButton());
		buyButton.setName("shopGemBuyBtn_" + index);
		buyButton.setBounds(30.0F, 10.0F, 140.0F, 60.0F);
		buyButton.getLabel().setFontScale(0.9F);
		table.addActor(buyButton);
		buyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				try {
					// The index is parsed back from the button name: "shopGemBuyBtn_3" gives 3.
					int gemIndex = Integer.parseInt(((ImageTextButton) actor).getName().replace("shopGemBuyBtn_", ""));
					String productKey = shopGemKeys[gemIndex];
					// Offline shows a connection error; when not signed in, sign-in starts and the
					// tap ends.
					if (GameUtils.config.isNetworkAvailable()) {
						if (!GameUtils.config.isSignedIn()) {
							GameUtils.config.startSignIn();
							return;
						}
						// The shared stageManager fields and callback are set before purchaseItem,
						// as buyPack does.
						if (GameUtils.stageManager != null) {
							LoadingPopup popup = GameUtils.getHelpDialog();
							popup.showMessage(GameUtils.localize("other.wait"));
							ShopPanel.this.getStage().addActor(popup);
							GameUtils.stageManager.accountId = GameUtils.saveData.userId;
							GameUtils.stageManager.billingHelper = ShopPanel.this.getStage();
							// No count is kept for gem products here; success only switches the
							// card's text.
							GameUtils.stageManager.callback = new InputCallback() {
								@Override
								public void onSuccess(String result) {
									// On success the amount text switches to the regular text in
									// white and the first-purchase label is removed, so later
									// purchases show the normal amount.
									Group gemTable = gemShopPanel;
									if (gemTable != null) {
										Label label = (Label) gemTable.findActor("desLb_" + productKey);
										if (label != null) {
											label.setText(shopGemBonusTexts[gemIndex]);
											label.setColor(Color.WHITE);
										}
										Actor bonusLabel = (Label) gemShopPanel.findActor("addRewardDesLb_" + productKey);
										if (bonusLabel != null) {
											bonusLabel.remove();
										}
									}
									SoundManager.getInstance().playSound("btnClick1");
								}

								@Override
								public void onFailure(String message) {
									GameUtils.showMessage(ShopPanel.this.getStage(), message);
								}
							};
							// The product key, not the index, is passed to the store.
							GameUtils.config.purchaseItem(productKey);
						}
					} else if (ShopPanel.this.getStage() != null) {
						GameUtils.showMessage(ShopPanel.this.getStage(), GameUtils.localize("error.connection"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return table;
	}

	/**
	 * Builds one gem ad row from its active-time record (slot 0 count, slot 3 max, slot 4 gem
	 * reward); the index parameter is not read.
	 */
	public Table createAdsGemItem(String key, int index) {
		// The record is used without a null test, so the key must have an active-time entry.
		double[] info = GameData.getInstance().getActiveTime(key);
		int count = (int) info[0];
		int max = (int) info[3];
		int reward = (int) info[4];
		Table table = new Table();
		table.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));
		Actor frame = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
		frame.setBounds(20.0F, 10.0F, 80.0F, 80.0F);
		table.addActor(frame);
		Actor gemIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
		// The gem icon is centred in the 80 by 80 frame: 20 + 40 - 14 = 46 on x.
		gemIcon.setBounds(frame.getX() + 40.0F - 14.0F, frame.getY() + 40.0F - 14.0F, 28.0F, 28.0F);
		table.addActor(gemIcon);
		Actor titleBg = new Image(GameUtils.getAtlas("gui").findRegion("Bar_Player_Health_Back"));
		titleBg.setBounds(160.0F, 50.0F, 300.0F, 40.0F);
		table.addActor(titleBg);
		Label titleLabel = new Label(GameUtils.localize("ads." + key), GameUtils.getPanelButtonStyle());
		titleLabel.setColor(Color.TAN);
		titleLabel.setBounds(titleBg.getX(), titleBg.getY(), titleBg.getWidth(), titleBg.getHeight());
		titleLabel.setBounds(160.0F, titleBg.getY(), 300.0F, 40.0F);
		titleLabel.setFontScale(0.95F);
		titleLabel.setAlignment(1);
		table.addActor(titleLabel);
		Label rewardLabel = new Label("x " + GameUtils.formatLargeNumber(reward, 5), GameUtils.getCloseButtonStyle());
		rewardLabel.setBounds(titleLabel.getX(), 15.0F, titleLabel.getWidth(), 20.0F);
		rewardLabel.setFontScale(0.95F);
		rewardLabel.setAlignment(1);
		table.addActor(rewardLabel);
		ImageTextButton adsButton = new ImageTextButton("", GameUtils.getDarkButton());
		adsButton.setName("shopGemBtn_" + key);
		adsButton.setBounds(520.0F, 15.0F, 140.0F, 70.0F);
		table.addActor(adsButton);
		// The free row shows its count and carries freeGemMark; because showProductTab creates
		// gemTabMark before this row, both marks are shown when count is below max.
		if (key.equals("adsGemFree")) {
			adsButton.getLabel().setFontScale(0.88F);
			adsButton.setText("(" + count + " / " + max + ")");
			(this.freeGemMark = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"))).setVisible(false);
			this.freeGemMark.setPosition(adsButton.getWidth() - 25.0F, adsButton.getHeight() - 25.0F);
			adsButton.addActor(this.freeGemMark);
			// Example: count 0, max 1 shows both marks; count 1 leaves them hidden.
			if (this.gemTabMark != null && count < max) {
				this.gemTabMark.setVisible(true);
				this.freeGemMark.setVisible(true);
			}
		} else if (key.equals("adsGem")) {
			// The paid ad row pads its text down to make room for the ad icon and is stored in
			// adsGemButton for timer updates.
			adsButton.getLabel().setFontScale(0.88F);
			adsButton.getLabelCell().padTop(16.0F);
			Actor adsIcon = new Image(GameUtils.getAtlas("icon").findRegion("ads"));
			adsIcon.setBounds(57.5F, 40.0F, 25.0F, 15.0F);
			adsButton.addActor(adsIcon);
			this.adsGemButton = adsButton;
		}
		// Created disabled when no claims remain.
		if (count >= max) {
			adsButton.setDisabled(true);
		}
		// The key is read back from the button name, so one listener serves both rows.
		adsButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				try {
					ImageTextButton clicked = (ImageTextButton) actor;
					String adsKey = clicked.getName().replace("shopGemBtn_", "");
					double[] adsInfo = GameData.getInstance().getActiveTime(adsKey);
					int adsCount = (int) adsInfo[0];
					int adsMax = (int) adsInfo[3];
					int adsReward = (int) adsInfo[4];
					// A tap at max does nothing.
					if (adsCount < adsMax) {
						int newCount = adsCount + 1;
						// The free claim needs no ad: the count is written, the gems granted, and
						// the button disabled until a refresh re-enables it.
						if (adsKey.equals("adsGemFree")) {
							GameSave.getInstance().updateRow("activeTime", "cnt", Integer.toString(newCount), adsKey);
							adsInfo[0] = newCount;
							double gemAmount = adsReward;
							GameUtils.addReward("gem", gemAmount);
							clicked.setText("(" + newCount + " / " + adsMax + ")");
							// The button is disabled after every free claim, even when claims
							// remain below max; updateGemAdsButtons turns it back on.
							clicked.setDisabled(true);
							GameUtils.showTextMessage(ShopPanel.this.getStage(), GameUtils.localize("ads." + adsKey), "gem", GameUtils.formatLargeNumber(gemAmount, 5));
							SoundManager.getInstance().playSound("btnClick1");
							updateFreeGemMarks();
							// Posts shopMenuMark so the menu can update its own mark.
							GameData.getInstance().postMenuEvent("shopMenuMark", "", 0);
						} else if (adsKey.equals("adsGem") && GameUtils.config != null && GameUtils.serverMenu != null) {
							// The paid row installs a serverMenu callback, then shows an ad or,
							// with hasShopPackB1, runs the callback at once.
							if (GameUtils.config.isNetworkAvailable()) {
								GameUtils.serverMenu.callback = new InputCallback() {
									@Override
									public void onSuccess(String result) {
										try {
											double[] gemInfo = GameData.getInstance().getActiveTime("adsGem");
											int gemCount = (int) gemInfo[0];
											int gemReward = (int) gemInfo[4];
											int updatedCount = gemCount + 1;
											// Count and start time are written together, so
											// updateAdsGemButton then shows the 300-second
											// cooldown.
											long now = GameUtils.getServerTimeOffset();
											GameSave.getInstance().updateRowById("activeTime", "cnt", Integer.toString(updatedCount), "time", Long.toString(now), "adsGem");
											gemInfo[0] = updatedCount;
											gemInfo[1] = now;
											double gemAmount = gemReward;
											GameUtils.addReward("gem", gemAmount);
											// Disabled at once; updateAdsGemButton right after
											// sets the countdown text and keeps it disabled.
											Button gemButton = (ImageTextButton) gemScroll.findActor("shopGemBtn_adsGem");
											if (gemButton != null) {
												gemButton.setDisabled(true);
											}
											// This also sets adsGemTimerActive, so draw keeps the
											// countdown moving.
											updateAdsGemButton();
											GameUtils.showTextMessage(ShopPanel.this.getStage(), GameUtils.localize("ads.adsGem"), "gem", GameUtils.formatLargeNumber(gemAmount, 5));
											SoundManager.getInstance().playSound("btnClick1");
											GameData.getInstance().addQuestProgress("QB99", 1.0F, "QC99", 1.0F, "QD99", 1.0F, "QW99", 1.0F);
											GameData.getInstance().addQuestProgress("QM99", 1);
											if (GameData.getInstance().isEventActive()) {
												GameData.getInstance().addQuestProgress("QE99a", 1.0F);
												GameData.getInstance().addQuestProgress("QE99b", 1.0F);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(String message) {}
								};
								// Same direct path as the other ad buttons when hasShopPackB1 is
								// true.
								if (GameSave.getInstance().hasShopPackB1()) {
									GameUtils.serverMenu.callback.onSuccess("");
								} else {
									GameUtils.config.showInterstitialAd();
								}
							} else if (ShopPanel.this.getStage() != null) {
								GameUtils.showMessage(ShopPanel.this.getStage(), GameUtils.localize("error.connection"));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return table;
	}

	/**
	 * Builds one pack card from a config row (key, buy type, limit, button label key, mileage);
	 * the count is 0 when no record exists, and the buy button is named buyBtn_ plus the index.
	 */
	public Table createPackItem(String[] config, int index) {
		int count = 0;
		String key = config[0];
		String buyType = config[1];
		int limit = Integer.parseInt(config[2]);
		String buttonKey = config[3];
		String mileage = config[4];
		// Only the count comes from the record; the limit is taken from the config row.
		String[] info = GameData.getInstance().getRecord(key);
		if (info != null) {
			count = GameUtils.parseIntSafe(info[1]);
		}
		Table table = new Table();
		table.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("panelBox5")));
		Actor ribbon = new Image(GameUtils.getAtlas("gui").findRegion("popup_title_ribbon_offline"));
		// Centred in the 340 card: 340 / 2 - 130 = 40.
		ribbon.setBounds(this.screenWidthValue / 2 - 130, 306.0F, 260.0F, 55.0F);
		table.addActor(ribbon);
		Label titleLabel = new Label(GameUtils.localize("shop." + key), GameUtils.getPanelButtonStyle());
		titleLabel.setBounds(ribbon.getX(), ribbon.getY() + 24.0F, ribbon.getWidth(), 20.0F);
		titleLabel.setAlignment(1);
		titleLabel.setFontScale(0.95F);
		// Outside Korean the shoppackb3 title is shrunk to 0.8.
		if (!GameSave.getInstance().getLanguage().equals("ko") && key.equals("shoppackb3")) {
			titleLabel.setFontScale(0.8F);
		}
		table.addActor(titleLabel);
		Actor icon = new Image(GameUtils.getAtlas("icon").findRegion(key));
		float iconX;
		float iconY;
		// shoppackb5's icon sits 15 higher; both cases use the same x.
		if (key.equals("shoppackb5")) {
			iconX = this.screenWidthValue / 2 - 140;
			iconY = ribbon.getY() - 100.0F;
		} else {
			iconX = this.screenWidthValue / 2 - 140;
			iconY = ribbon.getY() - 115.0F;
		}
		icon.setBounds(iconX, iconY, 280.0F, 70.0F);
		table.addActor(icon);
		Actor mileageIcon = new Image(GameUtils.getAtlas("icon").findRegion("mileage"));
		mileageIcon.setBounds(32.0F, ribbon.getY() - 20.0F, 20.0F, 20.0F);
		table.addActor(mileageIcon);
		Label mileageLabel = new Label("x " + mileage, GameUtils.getCloseButtonStyle());
		mileageLabel.setAlignment(8);
		mileageLabel.setBounds(mileageIcon.getX() + 25.0F, mileageIcon.getY(), 30.0F, 20.0F);
		mileageLabel.setFontScale(0.82F);
		table.addActor(mileageLabel);
		Label countLabel = new Label(GameUtils.localizeWithArgs("shop.buyType" + buyType, Integer.toString(count), Integer.toString(limit)), GameUtils.getPanelButtonStyle());
		// shoppackb5 shows a fixed text chosen by language instead of its count and gets no name,
		// so buyPack and refresh never overwrite it.
		if (key.equals("shoppackb5")) {
			countLabel.setText(GameSave.getInstance().getLanguage().equals("ko") ? "\uc601\uad6c \ubc84\ud504" : "permanent buff");
		} else {
			countLabel.setName("pCntLb_" + key);
		}
		countLabel.setColor(Color.LIGHT_GRAY);
		// The count label starts at 340 - 72 = 268 and is right aligned.
		countLabel.setBounds(this.screenWidthValue - 72, mileageIcon.getY(), 40.0F, 20.0F);
		countLabel.setAlignment(16);
		countLabel.setFontScale(0.82F);
		table.addActor(countLabel);
		Label descLabel = new Label(GameUtils.localize("shop." + key + ".des"), GameUtils.getCloseButtonStyle());
		descLabel.setAlignment(1);
		float descScale;
		// Description box size and font scale differ only for shoppackb5 and shoppackb8.
		if (key.equals("shoppackb5")) {
			descLabel.setBounds(ribbon.getX(), 105.0F, ribbon.getWidth(), 90.0F);
			descScale = 0.86F;
		} else if (key.equals("shoppackb8")) {
			descLabel.setBounds(ribbon.getX(), 100.0F, ribbon.getWidth(), 85.0F);
			descScale = 0.9F;
		} else {
			descLabel.setBounds(ribbon.getX(), 100.0F, ribbon.getWidth(), 85.0F);
			descScale = 0.95F;
		}
		descLabel.setFontScale(descScale);
		table.addActor(descLabel);
		ImageTextButton buyButton = new ImageTextButton(GameUtils.localize(buttonKey), GameUtils.getGreenDarkButton());
		// Named by index, unlike createPackItemC, which names buttons by key.
		buyButton.setName("buyBtn_" + index);
		buyButton.setBounds(this.screenWidthValue / 2 - 70, 20.0F, 140.0F, 60.0F);
		table.addActor(buyButton);
		// Created disabled when the pack is at its limit.
		if (count >= limit) {
			buyButton.setDisabled(true);
		}
		// Taps are handled by ShopItemClickHandler, which receives this panel and the config row.
		buyButton.addListener(new ShopItemClickHandler(this, config));
		return table;
	}

	/**
	 * Builds a card of the second pack list; it matches createPackItem except for its art, a fixed
	 * icon position, and a button named buyBtn_ plus the key so refreshShop can re-enable it.
	 */
	public Table createPackItemC(String[] config, int index) {
		int count = 0;
		String key = config[0];
		String buyType = config[1];
		int limit = Integer.parseInt(config[2]);
		String buttonKey = config[3];
		String mileage = config[4];
		String[] info = GameData.getInstance().getRecord(key);
		if (info != null) {
			count = GameUtils.parseIntSafe(info[1]);
		}
		Table table = new Table();
		// Uses panelBox4 and the red label, the art also used by costume cards.
		table.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("panelBox4")));
		Actor ribbon = new Image(GameUtils.getAtlas("gui").findRegion("shop_label_red"));
		ribbon.setBounds(this.screenWidthValue / 2 - 130, 306.0F, 260.0F, 55.0F);
		table.addActor(ribbon);
		Label titleLabel = new Label(GameUtils.localize("shop." + key), GameUtils.getPanelButtonStyle());
		titleLabel.setBounds(ribbon.getX(), ribbon.getY() + 24.0F, ribbon.getWidth(), 20.0F);
		titleLabel.setAlignment(1);
		titleLabel.setFontScale(0.95F);
		table.addActor(titleLabel);
		Actor icon = new Image(GameUtils.getAtlas("icon").findRegion(key));
		icon.setBounds(this.screenWidthValue / 2 - 140, ribbon.getY() - 115.0F, 280.0F, 70.0F);
		table.addActor(icon);
		Actor mileageIcon = new Image(GameUtils.getAtlas("icon").findRegion("mileage"));
		mileageIcon.setBounds(32.0F, ribbon.getY() - 20.0F, 20.0F, 20.0F);
		table.addActor(mileageIcon);
		Label mileageLabel = new Label("x " + mileage, GameUtils.getCloseButtonStyle());
		mileageLabel.setAlignment(8);
		mileageLabel.setBounds(mileageIcon.getX() + 25.0F, mileageIcon.getY(), 30.0F, 20.0F);
		mileageLabel.setFontScale(0.82F);
		table.addActor(mileageLabel);
		Label countLabel = new Label(GameUtils.localizeWithArgs("shop.buyType" + buyType, Integer.toString(count), Integer.toString(limit)), GameUtils.getPanelButtonStyle());
		countLabel.setName("pCntLb_" + key);
		countLabel.setBounds(this.screenWidthValue - 72, mileageIcon.getY(), 40.0F, 20.0F);
		countLabel.setAlignment(16);
		countLabel.setColor(Color.LIGHT_GRAY);
		countLabel.setFontScale(0.82F);
		table.addActor(countLabel);
		Label descLabel = new Label(GameUtils.localize("shop." + key + ".des"), GameUtils.getCloseButtonStyle());
		descLabel.setBounds(ribbon.getX(), 100.0F, ribbon.getWidth(), 85.0F);
		descLabel.setAlignment(1);
		table.addActor(descLabel);
		// shoppackc6 gets a smaller description font.
		descLabel.setFontScale(key.equals("shoppackc6") ? 0.86F : 0.95F);
		ImageTextButton buyButton = new ImageTextButton(GameUtils.localize(buttonKey), GameUtils.getGreenDarkButton());
		// refreshShop finds this button by this name when counts are reset.
		buyButton.setName("buyBtn_" + key);
		buyButton.setBounds(this.screenWidthValue / 2 - 70, 20.0F, 140.0F, 60.0F);
		table.addActor(buyButton);
		if (count >= limit) {
			buyButton.setDisabled(true);
		}
		// The config row is taken again from packConfigC by index at tap time.
		buyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				ImageTextButton button = (ImageTextButton) actor;
				try {
					// packConfigC is read when the tap happens, so a replaced array would change
					// what this card buys.
					String[] packConfig = packConfigC[index];
					String packKey = packConfig[0];
					// shoppackc6 needs a hero choice: when below its limit it opens the hero
					// picker, and the picked result becomes the purchase payload.
					if (packKey.equals("shoppackc6")) {
						int packLimit = Integer.parseInt(packConfig[2]);
						String[] data = GameData.getInstance().getRecord(packKey);
						// The limit is checked before the picker opens; at the limit the tap does
						// nothing.
						if ((data != null ? GameUtils.parseIntSafe(data[1]) : 0) < packLimit) {
							// The picker is created on first use with a darkest background and
							// reused afterwards.
							if (shopMenuDialog == null) {
								Window.WindowStyle style = new Window.WindowStyle();
								style.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
								style.stageBackground = GameUtils.getDarkestBackground();
								shopMenuDialog = new HeroSelectPanel("", style);
							}
							// Replaced on each tap, so the picker always buys for the card that
							// opened it.
							shopMenuDialog.selectionListener = new InputCallback() {
								@Override
								public void onSuccess(String result) {
									try {
										shopMenuDialog.hide(null);
										buyPack(button, packConfig, result);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(String message) {}
							};
							// refreshSelection is called with "shopMenu" and 5 before the dialog
							// is shown.
							shopMenuDialog.refreshSelection("shopMenu", 5);
							shopMenuDialog.show(ShopPanel.this.getStage(), null);
							// Bounds are set after show so the 700 by 700 dialog sits centred:
							// designWidth / 2 - 350 on x.
							shopMenuDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 350, 700.0F, 700.0F);
						}
					} else {
						// All other packs are bought with an empty payload.
						buyPack(button, packConfig, "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return table;
	}

	/**
	 * Builds one mileage card from its record (slot 1 count, slot 2 limit, slot 3 period key); the
	 * button is named mBuyBtn_ plus the index and charges mileageBuyCosts.
	 */
	public Table createMileageItem(String key, int index) {
		String[] info = GameData.getInstance().getRecord(key);
		int count = GameUtils.parseIntSafe(info[1]);
		int limit = Integer.parseInt(info[2]);
		String period = info[3];
		Table table = new Table();
		table.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal")));
		Label titleLabel = new Label(GameUtils.localize("other." + this.mileageIcons[index]), GameUtils.getPanelButtonStyle());
		titleLabel.setColor(Color.TAN);
		titleLabel.setBounds(20.0F, 250.0F, 180.0F, 40.0F);
		titleLabel.setAlignment(1);
		titleLabel.setFontScale(0.9F);
		table.addActor(titleLabel);
		Actor frame;
		// mileage8 and mileage9 use the weapon5 frame, the others weapon1.
		if (!key.equals("mileage8") && !key.equals("mileage9")) {
			frame = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
		} else {
			frame = new Image(GameUtils.getAtlas("icon").findRegion("weapon5"));
		}
		frame.setBounds(60.0F, titleLabel.getY() - 110.0F, 100.0F, 100.0F);
		table.addActor(frame);
		Image icon = new Image(GameUtils.getAtlas("icon").findRegion(this.mileageIcons[index]));
		GameUtils.layoutIcon(100, this.mileageIcons[index], icon);
		icon.setPosition(icon.getX() + frame.getX(), icon.getY() + frame.getY());
		table.addActor(icon);
		// Shows the granted amount: "x 20,000"-style text for mileage1, "x 1" for the others.
		Label amountLabel = new Label("x " + GameUtils.formatLargeNumber(this.mileageCosts[index], 5), GameUtils.getCloseButtonStyle());
		amountLabel.setBounds(titleLabel.getX(), frame.getY() - 30.0F, titleLabel.getWidth(), 20.0F);
		amountLabel.setAlignment(1);
		table.addActor(amountLabel);
		// Every card but mileage1 shows a period line with "( count / limit )"; mileage1 has none
		// and its amount text moves down 14.
		if (!key.equals("mileage1")) {
			Label periodLabel = new Label(GameUtils.localize("other.period." + period) + " ( " + count + " / " + limit + " )", GameUtils.getPanelButtonStyle());
			periodLabel.setName("mBuyDesLb_" + index);
			periodLabel.setBounds(amountLabel.getX(), amountLabel.getY() - 25.0F, amountLabel.getWidth(), 20.0F);
			periodLabel.setFontScale(0.85F);
			periodLabel.setAlignment(1);
			periodLabel.setColor(Color.LIGHT_GRAY);
			table.addActor(periodLabel);
		} else {
			// Moves the amount into the space the period label would use.
			amountLabel.setY(frame.getY() - 44.0F);
		}
		// Button text is the mileage price, such as 500 for mileage1.
		ImageTextButton buyButton = new ImageTextButton(GameUtils.formatLargeNumber(this.mileageBuyCosts[index], 5), GameUtils.getGreenButton());
		buyButton.setName("mBuyBtn_" + index);
		buyButton.setBounds(40.0F, 10.0F, 140.0F, 60.0F);
		buyButton.getLabelCell().padLeft(18.0F);
		table.addActor(buyButton);
		// A limit of 0 or less means no cap, so such cards are never disabled.
		if (count >= limit && limit > 0) {
			buyButton.setDisabled(true);
		}
		Actor mileageIcon = new Image(GameUtils.getAtlas("icon").findRegion("mileage"));
		mileageIcon.setBounds(12.0F, 17.5F, 25.0F, 25.0F);
		buyButton.addActor(mileageIcon);
		buyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				ImageTextButton button = (ImageTextButton) actor;
				try {
					// Index comes from the button name: "mBuyBtn_7" gives 7.
					int itemIndex = Integer.parseInt(button.getName().replace("mBuyBtn_", ""));
					String mileageKey = mileageKeys[itemIndex];
					int mileagePoints = Integer.parseInt(GameSave.getInstance().getValue("mileage"));
					if (mileagePoints >= 100000) {
						GameSave.getInstance().changeMileage(false, mileagePoints);
						GameData.getInstance().refreshResources();
						mileagePoints = 0;
					}
					// Example: mileage1 costs 500; with 450 mileage an error floats up with the
					// error sound and nothing changes.
					int cost = mileageBuyCosts[itemIndex];
					if (mileagePoints < cost) {
						GameUtils.showFloatMessage(ShopPanel.this.getStage(), GameUtils.localize("error.buy.mileage"), 1.0F);
						SoundManager.getInstance().playSound("btnError");
						return;
					}
					// A missing record ends the tap without charging.
					String[] data = GameData.getInstance().getRecord(mileageKey);
					if (data != null) {
						int itemCount = GameUtils.parseIntSafe(data[1]);
						int itemLimit = Integer.parseInt(data[2]);
						String itemPeriod = data[3];
						// At a positive limit the purchase is refused with a message and nothing
						// is charged.
						if (itemCount >= itemLimit && itemLimit > 0) {
							GameUtils.showMessage(ShopPanel.this.getStage(), GameUtils.localize("error.nobuy"));
							return;
						}
						// mileage9 grants a hero item, so it is refused while one more would
						// exceed getHeroItemCapacity(). The check runs before any count or mileage
						// is changed.
						if (mileageKey.startsWith("mileage9") && GameData.getInstance().getHeroItems().size() + 1 > GameData.getInstance().getHeroItemCapacity()) {
							if (ShopPanel.this.getStage() != null) {
								GameUtils.showMessage(ShopPanel.this.getStage(),
										GameUtils.localizeWithArg("error.battle.heroItem", Integer.toString(GameData.getInstance().getHeroItemCapacity())));
							}
							return;
						}
						// Order is count write, then mileage charge, then reward.
						int newCount = itemCount + 1;
						// Written to the "datainfos" table, and the cached record is updated to
						// match.
						GameSave.getInstance().updateRow("datainfos", "level", GameSave.getInstance().encodeValue(newCount), GameSave.getInstance().encodeValue(mileageKey));
						data[1] = GameUtils.encodeInt(newCount);
						String rewardKey = mileageIcons[itemIndex];
						int rewardAmount = mileageCosts[itemIndex];
						// The mileage mark is refreshed after the charge, so it hides once mileage
						// drops below 30.
						GameSave.getInstance().changeMileage(false, cost);
						GameData.getInstance().refreshResources();
						updateMileageMark();
						// mileage8 picks a random hero from heroIdsByGrade[4]; MathUtils.random
						// with both ends inclusive makes every index from 0 to length - 1
						// possible.
						if (mileageKey.startsWith("mileage8")) {
							SummonPanel dialog = GameUtils.showBoxRewardDialog(ShopPanel.this.getStage());
							dialog.clearPending();
							dialog.openPopup();
							// That hero's exp is raised by 1 in storage and in the cached data,
							// and the hero menu is told through heroMenuHeroIdExp.
							String[] heroes = GameData.getInstance().heroIdsByGrade[4];
							String heroKey = heroes[MathUtils.random(0, heroes.length - 1)];
							String[] heroData = GameData.getInstance().getHeroData(heroKey);
							if (heroData != null) {
								// Example: stored exp 3 becomes 4.
								int heroExp = GameUtils.parseIntSafe(heroData[2]) + 1;
								GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(heroExp), GameUtils.getTranslation(heroKey));
								heroData[2] = GameUtils.encodeInt(heroExp);
								dialog.addKey("hero", "5", heroKey, "", "");
								dialog.showResult(GameUtils.localize("other.buy.finish"));
								GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", heroKey, heroExp);
							}
						} else if (mileageKey.startsWith("mileage9")) {
							// mileage9 adds a hero item whose key is a random variant of "h" plus
							// "5", and shows it in the reward dialog.
							SummonPanel dialog = GameUtils.showBoxRewardDialog(ShopPanel.this.getStage());
							dialog.clearPending();
							dialog.openPopup();
							// The capacity check earlier ran before any write, so reaching here
							// means the item fits.
							String weaponKey = GameUtils.getRandomVariant("h") + "5";
							GameData.getInstance().addHeroItem(weaponKey, "5");
							dialog.addKey("weapon", "5", weaponKey, "1", "");
							dialog.showResult(GameUtils.localize("other.buy.finish"));
							GameData.getInstance().heroItemsDirty = true;
							GameData.getInstance().heroItemsDirty = true;
							GameData.getInstance().heroItemsDirty = true;
						} else {
							// All other items grant mileageCosts at the index through addReward:
							// mileage1 gives 20000 gems for 500 mileage.
							double amount = rewardAmount;
							GameUtils.addReward(rewardKey, amount);
							GameUtils.showTextMessage(ShopPanel.this.getStage(), GameUtils.localize("other.buy.finish"), rewardKey, GameUtils.formatLargeNumber(amount, 5));
							SoundManager.getInstance().playSound("btnClick1");
						}
						// mileage1 has no period label, so only the button rule applies to it.
						Label periodLabel = (Label) mileageTable.findActor("mBuyDesLb_" + itemIndex);
						if (periodLabel != null) {
							periodLabel.setText(GameUtils.localize("other.period." + itemPeriod) + " ( " + newCount + " / " + itemLimit + " )");
						}
						// Example: limit 1 with new count 1 disables the button; limit 0 never
						// does.
						if (newCount >= itemLimit && itemLimit > 0) {
							button.setDisabled(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return table;
	}

	/**
	 * Builds the costume panel once: two sub-tabs, the general costume list built at once, and the
	 * transform list built on first selection.
	 */
	public void showCostumeTab() {
		if (this.costumePanel == null) {
			(this.costumePanel = new Table()).setBounds(10.0F, 20.0F, 700.0F, 840.0F);
			addActor(this.costumePanel);
			Table header = new Table();
			header.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));
			header.setBounds(0.0F, this.costumePanel.getHeight() - 40.0F, 700.0F, 50.0F);
			this.costumePanel.addActor(header);
			(this.generalButton = new ImageTextButton(GameUtils.localize("other.general"), this.passRewardState)).setBounds(10.0F, 5.0F, 130.0F, 40.0F);
			this.generalButton.setChecked(true);
			// Outside Korean the first sub-tab shows the costume text.
			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				this.generalButton.setText(GameUtils.localize("other.costume"));
			}
			(this.transformButton = new ImageTextButton(GameUtils.localize("other.transform"), this.passRewardState)).setBounds(this.generalButton.getX() + this.generalButton.getWidth() + 3.0F, this.generalButton.getY(), 130.0F, this.generalButton.getHeight());
			header.addActor(this.generalButton);
			header.addActor(this.transformButton);
			// Same early return on the unchecked button as the other tab listeners.
			ChangeListener tabListener = new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					if (!((ImageTextButton) actor).isChecked()) {
						return;
					}
					SoundManager.getInstance().playSound("uiClick1");
					if (costumeScroll != null) {
						costumeScroll.setVisible(generalButton.isChecked());
					}
					if (transformScroll != null) {
						transformScroll.setVisible(transformButton.isChecked());
					}
					// The transform list is built once, the first time its tab is checked.
					if (!generalButton.isChecked() && transformButton.isChecked() && transformScroll == null) {
						Table transformTable = new Table().top().left().padLeft(15.0F);
						transformScroll = new ScrollPane(transformTable, new ScrollPane.ScrollPaneStyle());
						transformScroll.setFadeScrollBars(false);
						transformScroll.setBounds(10.0F, 0.0F, 680.0F, 790.0F);
						// Round and equipped costume are read at build time; later changes reach
						// the cards only through unlockCostumes and equipCostume.
						int round = Integer.parseInt(GameSave.getInstance().getValue("promotionRound"));
						String equipped = GameSave.getInstance().getValue("equipTrCostume");
						// Transform cards go two per row, a row ending after indexes 1, 3 and 5.
						for (int i = 0; i < costumeSlotsB.length; i++) {
							if (i != 1 && i != 3 && i != 5) {
								transformTable.add(createCostumeItem(i, equipped, costumeSlotsB[i], "b", round)).width(320.0F).padRight(10.0F).height(360.0F).padBottom(5.0F);
							} else {
								transformTable.add(createCostumeItem(i, equipped, costumeSlotsB[i], "b", round)).width(320.0F).height(360.0F).padBottom(5.0F).row();
							}
						}
						costumePanel.addActor(transformScroll);
					}
				}
			};
			// Exactly one sub-tab stays checked; the general list is visible first because it
			// exists and the transform list does not.
			ButtonGroup tabGroup = new ButtonGroup<>();
			tabGroup.setMinCheckCount(1);
			tabGroup.setMaxCheckCount(1);
			tabGroup.add(this.generalButton);
			tabGroup.add(this.transformButton);
			this.generalButton.addListener(tabListener);
			this.transformButton.addListener(tabListener);
			Table costumeTable = new Table().top().left().padLeft(15.0F);
			ScrollPane scroll = this.costumeScroll = new ScrollPane(costumeTable, new ScrollPane.ScrollPaneStyle());
			scroll.setFadeScrollBars(false);
			this.costumeScroll.setBounds(10.0F, 0.0F, 680.0F, 790.0F);
			// promotionRound must parse as an integer, or building the panel throws and the top
			// tab listener prints it.
			int round = Integer.parseInt(GameSave.getInstance().getValue("promotionRound"));
			String equipped = GameSave.getInstance().getValue("equipCostume");
			// General cards go two per row, a row ending after indexes 1, 3, 5 and 7; nine slots
			// leave the last alone.
			for (int i = 0; i < this.costumeSlotsA.length; i++) {
				if (i != 1 && i != 3 && i != 5 && i != 7) {
					costumeTable.add(createCostumeItem(i, equipped, this.costumeSlotsA[i], "a", round)).width(320.0F).padRight(10.0F).height(360.0F).padBottom(5.0F);
				} else {
					costumeTable.add(createCostumeItem(i, equipped, this.costumeSlotsA[i], "a", round)).width(320.0F).height(360.0F).padBottom(5.0F).row();
				}
			}
			this.costumePanel.addActor(this.costumeScroll);
		}
	}

	/**
	 * Builds one costume card: a name, a hero preview, the bonus text, an equip button named
	 * cBuyBtn_ plus the index, price art while not owned, and a lock overlay while the promotion
	 * round is too low.
	 */
	public Table createCostumeItem(int index, String equipped, String costume, String type, int round) {
		Table table = new Table();
		table.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("panelBox4")));
		Actor ribbon = new Image(GameUtils.getAtlas("gui").findRegion("shop_label_red"));
		ribbon.setBounds(40.0F, 300.0F, 240.0F, 55.0F);
		table.addActor(ribbon);
		Label nameLabel = new Label("", GameUtils.getPanelButtonStyle());
		nameLabel.setBounds(ribbon.getX(), ribbon.getY() + 20.0F, ribbon.getWidth(), 22.0F);
		nameLabel.setAlignment(1);
		table.addActor(nameLabel);
		// Slot 0 has an empty costume and uses hero.costume1 for the general list or hero.costume2
		// for the transform list.
		nameLabel.setText(GameUtils.localize(costume.length() > 0 ? "hero.costume" + costume : type.equals("a") ? "hero.costume1" : "hero.costume2"));
		// The preview is a suspended Hero2 placed at -170 on x and not touchable, so it does not
		// take taps meant for the card.
		Hero2 hero = new Hero2();
		hero.suspended = true;
		hero.setName("heroHero");
		// General cards set up a costume preview; transform cards set hidden and use initLarge.
		if (type.equals("a")) {
			hero.setupCostume(-170.0F, 155.0F, costume);
		} else {
			hero.hidden = true;
			hero.initLarge(-170.0F, 150.0F, costume);
		}
		// Touchable disabled keeps the preview from catching touches over the button.
		hero.setTouchable(Touchable.disabled);
		table.addActor(hero);
		Label optionLabel = new Label("", GameUtils.getCloseButtonStyle());
		optionLabel.setBounds(60.0F, 105.0F, 200.0F, 20.0F);
		optionLabel.setFontScale(0.95F);
		optionLabel.setAlignment(1);
		table.addActor(optionLabel);
		// Every bonus text starts with the localized hasInfo line in TAN colour markup.
		String hasInfo = "[TAN]" + GameUtils.localize("other.hasInfo") + "\n";
		ImageTextButton equipButton = new ImageTextButton(GameUtils.localize("equip1"), GameUtils.getGreenDarkButton());
		// The slot index after the underscore is what the listener parses back.
		equipButton.setName("cBuyBtn_" + index);
		equipButton.setBounds(85.0F, 20.0F, 160.0F, 60.0F);
		table.addActor(equipButton);
		String costumeKey;
		String currency;
		String price;
		// The key, currency and price of the slot come from the arrays of the card's list.
		if (type.equals("a")) {
			costumeKey = this.costumeKeysA[index];
			currency = this.costumeCurrencyA[index];
			price = this.costumePriceA[index];
			GameData.getInstance().getDouble(costumeKey + "Data");
		} else {
			costumeKey = this.costumeKeysB[index];
			currency = this.costumeCurrencyB[index];
			price = this.costumePriceB[index];
		}
		// A non-empty costume reads its bonus from getDouble(key + "Data").
		int length = costume.length();
		String mileageText = "60";
		String optionText;
		// General costumes show their bonus with the shopcostumea text; shopcostumei and
		// shopcostumeh add a second line with a fixed 60 or 30 and move the label up 3.
		if (length > 0) {
			int optionValue = (int) GameData.getInstance().getDouble(costumeKey + "Data");
			if (type.equals("a")) {
				optionText = hasInfo + GameUtils.localizeWithArg("item.option.shopcostumea", Integer.toString(optionValue));
				// The two costumes with an extra line get more vertical room by the label's y
				// change.
				if (costumeKey.equals("shopcostumei")) {
					optionText = optionText + "\n" + GameUtils.localizeWithArg("item.option.shopcostumefa", "60");
					optionLabel.setY(108.0F);
				} else if (costumeKey.equals("shopcostumeh")) {
					optionText = optionText + "\n" + GameUtils.localizeWithArg("item.option.shopcostumefa", "30");
					optionLabel.setY(108.0F);
				}
			} else {
				optionText = hasInfo + GameUtils.localizeWithArg("item.option.shopcostumefa", Integer.toString(optionValue));
			}
		} else {
			// The default slot reads its bonus from shopcostume or shopcostumef instead.
			if (type.equals("a")) {
				int optionValue = (int) GameData.getInstance().getDouble("shopcostume");
				optionText = hasInfo + GameUtils.localizeWithArg("item.option.shopcostumea", Integer.toString(optionValue));
			} else {
				int optionValue = (int) GameData.getInstance().getDouble("shopcostumef");
				optionText = hasInfo + GameUtils.localizeWithArg("item.option.shopcostumefa", Integer.toString(optionValue));
			}
		}
		optionLabel.setText(optionText);
		Actor cashButton;
		// Price art is drawn only while the costume is not owned; owned costumes keep the plain
		// equip text.
		if (!currency.equals("")) {
			if (currency.equals("gem")) {
				// Gem costumes show the price in the button with a gem icon, formatted with KOREA
				// grouping: 20000 becomes "20,000".
				if (!GameSave.getInstance().hasShop(costumeKey)) {
					equipButton.getLabelCell().padLeft(25.0F);
					Actor gemIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
					gemIcon.setName("gemIcon");
					gemIcon.setBounds(10.0F, equipButton.getHeight() / 2.0F - 12.5F, 25.0F, 25.0F);
					equipButton.addActor(gemIcon);
					// The button keeps its equip listeners, so a tap on a priced button reaches
					// ShopBuyButtonHandler.
					equipButton.setText(String.format(Locale.KOREA, "%,d", Integer.valueOf(Integer.parseInt(price))));
				}
				cashButton = null;
			} else if (currency.equals("cash")) {
				// Cash costumes show a localized store price and extra mileage and gem lines on
				// the card.
				if (!GameSave.getInstance().hasShop(costumeKey)) {
					equipButton.setText(GameUtils.localize("other.shop." + price));
					String gemText;
					// buy99 shows 90 mileage and 20,000 gems; any other cash price shows 60 and
					// 15,000.
					if (price.equals("buy99")) {
						mileageText = "90";
						gemText = "20,000";
					} else {
						gemText = "15,000";
					}
					Actor mileageIcon = new Image(GameUtils.getAtlas("icon").findRegion("mileage"));
					mileageIcon.setName("cash_mileageImg_" + costumeKey);
					mileageIcon.setBounds(25.0F, ribbon.getY() - 25.0F, 20.0F, 20.0F);
					table.addActor(mileageIcon);
					Label mileageLabel = new Label("x " + mileageText, GameUtils.getCloseButtonStyle());
					mileageLabel.setName("cash_mileageLb_" + costumeKey);
					mileageLabel.setAlignment(8);
					mileageLabel.setBounds(mileageIcon.getX() + 25.0F, mileageIcon.getY(), 30.0F, 20.0F);
					mileageLabel.setFontScale(0.82F);
					table.addActor(mileageLabel);
					Actor gemIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
					gemIcon.setName("cash_buyGemImg_" + costumeKey);
					gemIcon.setBounds(25.0F, mileageIcon.getY() - 30.0F, 20.0F, 20.0F);
					table.addActor(gemIcon);
					Label gemLabel = new Label("x " + gemText, GameUtils.getCloseButtonStyle());
					gemLabel.setName("cash_buyGemLb_" + costumeKey);
					gemLabel.setAlignment(8);
					gemLabel.setBounds(gemIcon.getX() + 25.0F, gemIcon.getY(), 30.0F, 20.0F);
					gemLabel.setFontScale(0.82F);
					table.addActor(gemLabel);
				}
				cashButton = null;
			} else if (currency.equals("gemcash") && !GameSave.getInstance().hasShop(costumeKey)) {
				// gemcash costumes move the equip button left and add a second cash button named
				// cBuy2Btn_ plus the index.
				equipButton.setX(24.0F);
				equipButton.getLabelCell().padLeft(25.0F);
				Actor gemIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
				gemIcon.setName("gemIcon");
				gemIcon.setBounds(10.0F, equipButton.getHeight() / 2.0F - 12.5F, 25.0F, 25.0F);
				equipButton.addActor(gemIcon);
				equipButton.setText(String.format(Locale.KOREA, "%,d", Integer.valueOf(Integer.parseInt(price))));
				// The cash button gets the same two listeners as the equip button below.
				cashButton = new ImageTextButton(GameUtils.localize("other.shop.buy69"), GameUtils.getGreenDarkButton());
				cashButton.setName("cBuy2Btn_" + index);
				cashButton.setBounds(186.0F, 20.0F, 110.0F, 60.0F);
				table.addActor(cashButton);
				Actor mileageIcon = new Image(GameUtils.getAtlas("icon").findRegion("mileage"));
				mileageIcon.setName("cash_mileageImg_" + costumeKey);
				mileageIcon.setBounds(25.0F, ribbon.getY() - 25.0F, 20.0F, 20.0F);
				table.addActor(mileageIcon);
				Label mileageLabel = new Label("x 60", GameUtils.getCloseButtonStyle());
				mileageLabel.setName("cash_mileageLb_" + costumeKey);
				mileageLabel.setAlignment(8);
				mileageLabel.setBounds(mileageIcon.getX() + 25.0F, mileageIcon.getY(), 30.0F, 20.0F);
				mileageLabel.setFontScale(0.82F);
				table.addActor(mileageLabel);
				Actor buyGemIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
				buyGemIcon.setName("cash_buyGemImg_" + costumeKey);
				buyGemIcon.setBounds(25.0F, mileageIcon.getY() - 30.0F, 20.0F, 20.0F);
				table.addActor(buyGemIcon);
				Label gemLabel = new Label("x 15,000", GameUtils.getCloseButtonStyle());
				gemLabel.setName("cash_buyGemLb_" + costumeKey);
				gemLabel.setAlignment(8);
				gemLabel.setBounds(buyGemIcon.getX() + 25.0F, buyGemIcon.getY(), 30.0F, 20.0F);
				gemLabel.setFontScale(0.82F);
				table.addActor(gemLabel);
			} else {
				cashButton = null;
			}
		} else {
			cashButton = null;
		}
		// The equipped costume's button starts disabled; equipCostume re-enables the others.
		if (equipped.equals(costume)) {
			equipButton.setDisabled(true);
		}
		// Shared by both buttons of the card; equips the slot only when the slot key is empty (the
		// default) or owned, and otherwise does nothing itself.
		ChangeListener costumeListener = new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				try {
					String name = actor.getName();
					// The slot is the text after the first underscore, so both "cBuyBtn_3" and
					// "cBuy2Btn_3" give 3.
					int slot = Integer.parseInt(name.substring(name.indexOf('_') + 1));
					String slotKey = type.equals("a") ? costumeKeysA[slot] : costumeKeysB[slot];
					// Unowned slots fall through here; the ShopBuyButtonHandler added next also
					// receives the event.
					if (slotKey.length() == 0 || GameSave.getInstance().hasShop(slotKey)) {
						equipCostume(type, slot);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Listeners fire in the order added, so the equip check runs before the handler.
		equipButton.addListener(costumeListener);
		equipButton.addListener(new ShopBuyButtonHandler(this, type));
		if (cashButton != null) {
			cashButton.addListener(costumeListener);
			cashButton.addListener(new ShopBuyButtonHandler(this, type));
		}
		// The lock is added when the required round is above the current round, and named
		// costumeTblLock_ plus the index so unlockCostumes can remove it.
		if (type.equals("a") && this.costumePromoA[index] > round || type.equals("b") && this.costumePromoB[index] > round) {
			Table lock = new Table();
			lock.setName("costumeTblLock_" + index);
			lock.setBounds(15.0F, 5.0F, 285.0F, 80.0F);
			lock.setBackground(GameUtils.createColoredTexture(290, 80, new Color(0.0F, 0.0F, 0.0F, 0.8F)));
			// Added after the buttons and touchable, so taps over the lower 80 pixels hit the lock
			// instead of them.
			lock.setTouchable(Touchable.enabled);
			Actor lockIcon = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
			lockIcon.setBounds(lock.getWidth() / 2.0F - 14.0F, lock.getHeight() / 2.0F - 6.0F, 28.0F, 35.0F);
			lock.addActor(lockIcon);
			int requiredRound;
			if (type.equals("a")) {
				requiredRound = this.costumePromoA[index];
			} else {
				requiredRound = this.costumePromoB[index];
			}
			// The text names the needed promotion through the localized promotion key for that
			// round.
			String promotion = "[TAN]" + GameUtils.localize("promotion" + requiredRound) + "[WHITE]";
			Label lockLabel = new Label(GameUtils.localizeWithArg("other.unlock.promotion", promotion), GameUtils.getCloseButtonStyle());
			lockLabel.setBounds(0.0F, lock.getHeight() / 2.0F - 30.0F, lock.getWidth(), 20.0F);
			lockLabel.setAlignment(1);
			lock.addActor(lockLabel);
			table.addActor(lock);
			// Outside Korean the lock text is shrunk to 0.86.
			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				lockLabel.setFontScale(0.86F);
			}
		}
		return table;
	}

	/**
	 * Builds one summon card: a title, a level widget, an exp gauge with a reward icon and level
	 * label, an ad button, three buy buttons for 1, 11 and 33 summons, and for r a lock overlay
	 * while the best wave is too low.
	 */
	public Table createSummonItem(int index, String type) {
		Table table = new Table();
		table.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));
		Actor titleBg = new Image(GameUtils.getAtlas("gui").findRegion("Bar_Player_Health_Back"));
		titleBg.setBounds(10.0F, 170.0F, 170.0F, 40.0F);
		table.addActor(titleBg);
		Label titleLabel = new Label(GameUtils.localize("shop.summon." + type), GameUtils.getPanelButtonStyle());
		titleLabel.setAlignment(1);
		titleLabel.setBounds(titleBg.getX(), titleBg.getY(), titleBg.getWidth(), titleBg.getHeight());
		table.addActor(titleLabel);
		// Outside Korean the title is shrunk to 0.82.
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			titleLabel.setFontScale(0.82F);
		}
		SkillEffectWidget effect;
		// The s, c and r widgets are kept in fields for updateSummonTab; k and any other type get
		// an unreferenced widget.
		if (type.equals("s")) {
			(this.summonSGauge = new SkillEffectWidget()).setPosition(10.0F, 30.0F);
			this.summonSGauge.setType(type);
			effect = this.summonSGauge;
		} else if (type.equals("c")) {
			(this.summonCGauge = new SkillEffectWidget()).setPosition(10.0F, 30.0F);
			this.summonCGauge.setType(type);
			effect = this.summonCGauge;
		} else if (type.equals("r")) {
			(this.summonRGauge = new SkillEffectWidget()).setPosition(10.0F, 30.0F);
			this.summonRGauge.setType(type);
			effect = this.summonRGauge;
		} else {
			effect = new SkillEffectWidget();
			effect.setPosition(10.0F, 30.0F);
			effect.setType(type);
		}
		table.addActor(effect);
		// Same level math as updateSummonLevel, done at build time.
		double[] quest = GameData.getInstance().getQuestData("QA" + type);
		int claimedLevel = (int) quest[0];
		int exp = (int) quest[1];
		int level = GameData.getInstance().getSummonLevel(type, exp);
		// With a 10-entry level table a computed level of 12 shows 10; otherwise level plus one.
		int displayLevel = level >= GameData.getInstance().getSummonLevelTable(type).length - 1 ? GameData.getInstance().getSummonLevelTable(type).length : level + 1;
		int levelExp = GameData.getInstance().getLevelExp(type, level);
		// Exp inside the current level is total exp minus getLevelStartExp(type, level). For
		// example, exp 350 with getLevelStartExp 300 fills 50 of levelExp.
		int currentExp = exp - GameData.getInstance().getLevelStartExp(type, level);
		// The gauge is named summonLvBar_ plus the type so updateSummonLevel can find it.
		ProgressGauge gauge = new ProgressGauge(0.0F, levelExp, 1.0F, false, 260.0F, 22.0F, this.gaugeStyle);
		gauge.setName("summonLvBar_" + type);
		gauge.setBounds(220.0F, 120.0F, 260.0F, 22.0F);
		gauge.setCurrentValue(currentExp);
		table.addActor(gauge);
		// The reward icon is named summonPerActor_ plus the type and keeps the type in its name
		// field for the click handler.
		NoticeActor rewardIcon = new NoticeActor(type);
		rewardIcon.setBounds(gauge.getX() - 7.5F, gauge.getY() + 25.0F, 40.0F, 40.0F);
		rewardIcon.setName("summonPerActor_" + type);
		table.addActor(rewardIcon);
		Actor levelLabel = new Label(GameUtils.localize("other.summon.level") + " " + displayLevel, GameUtils.getPanelButtonStyle());
		levelLabel.setName("summonLb_" + type);
		levelLabel.setBounds(gauge.getX() + 40.0F, gauge.getY() + 32.0F, 200.0F, 25.0F);
		levelLabel.setTouchable(Touchable.disabled);
		table.addActor(levelLabel);
		// Only an unclaimed level starts the animation here; the exp-overflow case is checked
		// later by updateSummonLevel.
		if (level > claimedLevel) {
			rewardIcon.animating = true;
		}
		// While the icon animates a tap claims one level; otherwise it opens the summon rate
		// dialog for the type.
		rewardIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					// The event target is cast to NoticeActor, so taps must land on the icon
					// itself.
					NoticeActor icon = (NoticeActor) event.getTarget();
					if (icon != null) {
						String summonType = icon.name;
						// Animating means a claim is possible, so the claim branch runs and the
						// rate dialog is skipped.
						if (icon.animating) {
							String questKey = "QA" + summonType;
							double[] questInfo = GameData.getInstance().getQuestData(questKey);
							int claimed = (int) questInfo[0];
							int questExp = (int) questInfo[1];
							int summonLevel = GameData.getInstance().getSummonLevel(summonType, questExp);
							GameData.getInstance().getLevelExp(summonType, summonLevel);
							GameData.getInstance().getLevelStartExp(summonType, summonLevel);
							// Example: claimed 2, level 4 writes 3 and keeps the icon animating;
							// the next tap writes 4 and stops it.
							if (summonLevel > claimed) {
								int nextLevel = claimed + 1;
								GameSave.getInstance().updateRow("quest", "level", GameSave.getInstance().encodeValue(nextLevel), questKey);
								questInfo[0] = nextLevel;
								// The claim is persisted and cached before the reward is paid.
								if (nextLevel >= summonLevel) {
									icon.animating = false;
								}
								// The reward row is the claimed level capped at the last row: with
								// 5 rows, claimed 7 uses row 4 and claimed 2 uses row 2.
								int lastRow = GameData.getInstance().getSummonRewards(summonType).length - 1;
								int rewardRow = claimed >= lastRow ? lastRow : claimed;
								// reward row format: "gems,grade:count"
								String[] reward = GameData.getInstance().getSummonRewards(summonType)[rewardRow].split(",");
								String[] itemReward = reward[1].split(":");
								// Example: a row "100,3:2" pays 100 gems and 2 items of grade 3.
								int gemAmount = Integer.parseInt(reward[0]);
								String gradeText = itemReward[0];
								String countText = itemReward[1];
								int grade = Integer.parseInt(gradeText);
								int rewardCount = Integer.parseInt(countText);
								SummonPanel dialog = GameUtils.showBoxRewardDialog(ShopPanel.this.getStage());
								dialog.clearPending();
								dialog.openPopup();
								double gems = gemAmount;
								GameUtils.addReward("gem", gems);
								dialog.addKey("item", "1", "gem", GameUtils.formatLargeNumber(gems, 5), "");
								// The k type gives count separate skills, each picked by
								// getSkillIdByIndex(grade) and given 1 exp.
								if (summonType.equals("k")) {
									for (int i = 0; i < rewardCount; i++) {
										String skillKey = GameData.getInstance().getSkillIdByIndex(grade);
										GameUtils.addSkillExp(skillKey, 1);
										dialog.addKey("skill", gradeText, skillKey, "1", "");
									}
									GameData.getInstance().skillsDirty = true;
								} else {
									// Other types give one weapon key, the type plus the grade
									// text such as "s3", with count exp, shown at the grade from
									// getWeaponGrade.
									int weaponGrade = GameData.getInstance().getWeaponGrade(grade);
									// The key uses the raw grade text, while the dialog shows the
									// mapped weapon grade.
									String weaponKey = summonType + gradeText;
									GameUtils.addWeaponExp(weaponKey, rewardCount);
									dialog.addKey("weapon", Integer.toString(weaponGrade), weaponKey, Integer.toString(rewardCount), "");
									GameData.getInstance().weaponsDirty = true;
								}
								// Shown after all rewards have been added to the dialog.
								dialog.showResult(GameUtils.localize("other.reward"));
							}
							return;
						}
						// The rate dialog is cached in GameUtils.dialogs under itemPerDialog and
						// reused by every card.
						SummonDialog rateDialog = (SummonDialog) GameUtils.dialogs.get("itemPerDialog");
						if (rateDialog == null) {
							Window.WindowStyle style = new Window.WindowStyle();
							style.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
							style.stageBackground = GameUtils.getDimBackground();
							rateDialog = new SummonDialog("", style);
							GameUtils.dialogs.put("itemPerDialog", rateDialog);
						}
						rateDialog.showItem(summonType);
						rateDialog.show(ShopPanel.this.getStage(), null);
						// Bounds are set after show so the 600 by 800 dialog sits centred.
						rateDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 400, 600.0F, 800.0F);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The ad button sits right of the gauge: 220 + 260 + 15 = 495 on x and 112.5 on y.
		this.adsButtons[index] = new ImageTextButton("", GameUtils.getDarkButton());
		this.adsButtons[index].setName("adsBtn_" + type);
		// The index is the summon card index, matching adsShopKeys.
		this.adsButtons[index].setBounds(gauge.getX() + gauge.getWidth() + 15.0F, gauge.getY() - 7.5F, 120.0F, 40.0F);
		this.adsButtons[index].getLabelCell().padLeft(26.0F);
		this.adsButtons[index].getLabel().setFontScale(0.9F);
		table.addActor(this.adsButtons[index]);
		Actor adsIcon = new Image(GameUtils.getAtlas("icon").findRegion("ads"));
		adsIcon.setBounds(12.0F, 12.5F, 25.0F, 15.0F);
		this.adsButtons[index].addActor(adsIcon);
		// Run by the confirm dialog; it installs the ad callback and starts the ad or, with
		// hasShopPackB1, pays out at once.
		ChangeListener adsConfirmListener = new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// With no config or serverMenu the confirm does nothing.
				if (GameUtils.config != null && GameUtils.serverMenu != null) {
					if (GameUtils.config.isNetworkAvailable()) {
						// serverMenu has a single callback field. This assignment replaces any
						// callback another ad button installed, so it has to be set right before
						// the ad or the direct onSuccess below.
						GameUtils.serverMenu.callback = new InputCallback() {
							@Override
							public void onSuccess(String result) {
								try {
									// The type is the one stored by the last ad button tap, not a
									// value captured when the card was built.
									String adsKey = "adsShop" + adsShopType.toUpperCase();
									double[] adsInfo = GameData.getInstance().getActiveTime(adsKey);
									if (adsInfo != null) {
										// The new count is capped at max: count 4 with max 5
										// stores 5.
										int newCount = (int) adsInfo[0] + 1;
										int adsExp = (int) adsInfo[2];
										int newExp = adsExp + 1;
										int cappedCount = (int) adsInfo[3];
										int baseSummons = (int) adsInfo[4];
										int summonLimit = (int) adsInfo[5];
										// Summons paid equal slot 4 plus the stored ad exp; exp
										// grows by one per ad only while that sum is within slot
										// 5.
										int summons = baseSummons + adsExp;
										// The cap leaves the count unchanged once max is reached.
										if (newCount < cappedCount) {
											cappedCount = newCount;
										}
										long now = GameUtils.getServerTimeOffset();
										// Past the limit only count and time are written;
										// otherwise exp is written too.
										if (summons > summonLimit) {
											GameSave.getInstance().updateRowById("activeTime", "cnt", Integer.toString(cappedCount), "time",
													Long.toString(now), adsKey);
										} else {
											GameSave.getInstance().updateRowWith3("activeTime", "cnt", Integer.toString(cappedCount), "exp",
													Integer.toString(newExp), "time", Long.toString(now), adsKey);
										}
										// The cached array is updated to match storage so
										// updateAdsButtons sees the new cooldown.
										adsInfo[0] = cappedCount;
										adsInfo[1] = now;
										adsInfo[2] = newExp;
										// The summon count is the lower of the two: base 10, exp
										// 3, limit 15 summons 13.
										if (summons < summonLimit) {
											summonLimit = summons;
										}
										// The dialog is tied to this panel and runs a free summon
										// with cost 0.
										SummonPanel dialog = GameUtils.showBoxRewardDialog(ShopPanel.this.getStage());
										dialog.setHolder(ShopPanel.this);
										dialog.openPopup();
										// k runs skill summons, other types weapon summons of the
										// stored type.
										if (adsShopType.equals("k")) {
											dialog.summonSkill('s', 0, summonLimit);
										} else {
											dialog.summonWeapon('s', adsShopType, 0, summonLimit);
										}
										// Each ad summon also adds the shared ad quest progress.
										GameData.getInstance().addQuestProgress("QB99", 1.0F, "QC99", 1.0F, "QD99", 1.0F, "QW99", 1.0F);
										GameData.getInstance().addQuestProgress("QM99", 1);
										if (GameData.getInstance().isEventActive()) {
											GameData.getInstance().addQuestProgress("QE99a", 1.0F);
											GameData.getInstance().addQuestProgress("QE99b", 1.0F);
										}
										// Updating here starts the visible countdown and sets
										// hasActiveTimer for draw.
										updateAdsButtons();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String message) {}
						};
						// Both paths close the confirm dialog before paying out.
						if (GameSave.getInstance().hasShopPackB1()) {
							GameUtils.confirmDialog().hide(null);
							GameUtils.serverMenu.callback.onSuccess("");
						} else {
							GameUtils.confirmDialog().hide(null);
							GameUtils.config.showInterstitialAd();
						}
					} else if (ShopPanel.this.getStage() != null) {
						GameUtils.showMessage(ShopPanel.this.getStage(), GameUtils.localize("error.connection"));
					}
				}
			}
		};
		// Stores the tapped type and shows the confirm dialog only while the count is below max.
		this.adsButtons[index].addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				String summonType = ((ImageTextButton) actor).getName().replace("adsBtn_", "");
				// Written before the dialog opens, so the callback summons for this card.
				adsShopType = summonType;
				String adsKey = "adsShop" + adsShopType.toUpperCase();
				double[] adsInfo = GameData.getInstance().getActiveTime(adsKey);
				// A missing record or a full count leaves the tap without effect.
				if (adsInfo != null && adsInfo[0] < adsInfo[3]) {
					int adsExp = (int) adsInfo[2];
					int baseSummons = (int) adsInfo[4];
					int summonLimit = (int) adsInfo[5];
					int summons = baseSummons + adsExp;
					// The dialog shows the lower of summons and limit over the limit, the number
					// the callback will summon if the record does not change.
					String detail = GameUtils.localizeWithArgs("confirm.ads2", Integer.toString(summons >= summonLimit ? summonLimit : summons), Integer.toString(summonLimit));
					if (ShopPanel.this.getStage() != null) {
						GameUtils.showConfirmDialog(ShopPanel.this.getStage())
								.configure("weaponAds", adsConfirmListener, GameUtils.localize("ads.show"), GameUtils.localize("confirm.ads1"), detail, adsKey);
					}
				}
			}
		});
		// Button texts are the card's prices with KOREA grouping: 1500 shows "1,500"; buttons
		// start at the gauge's x and step 135.
		ImageTextButton buyOneButton = new ImageTextButton(String.format(Locale.KOREA, "%,d", Integer.valueOf(this.summonCosts[index][0])), GameUtils.getGreenButton());
		buyOneButton.setName("buyBtn1_" + type);
		buyOneButton.setBounds(gauge.getX(), 20.0F, 125.0F, 70.0F);
		buyOneButton.getLabelCell().padLeft(25.0F).padTop(20.0F);
		Actor gemIcon1 = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
		gemIcon1.setBounds(10.0F, 12.0F, 25.0F, 25.0F);
		buyOneButton.addActor(gemIcon1);
		Label oneLabel = new Label(GameUtils.localizeWithArg("other.summon.info.cnt", "x 1"), GameUtils.getPanelButtonStyle());
		oneLabel.setBounds(0.0F, 40.0F, 120.0F, 20.0F);
		oneLabel.setFontScale(0.9F);
		oneLabel.setAlignment(1);
		buyOneButton.addActor(oneLabel);
		// Named buyBtn2_ plus the type, the name showQuestHint and the buy listener look for.
		ImageTextButton buyElevenButton = new ImageTextButton(String.format(Locale.KOREA, "%,d", Integer.valueOf(this.summonCosts[index][1])), GameUtils.getGreenButton());
		buyElevenButton.setName("buyBtn2_" + type);
		// Same size as the single summon button, 135 to the right.
		buyElevenButton.setBounds(buyOneButton.getX() + 135.0F, buyOneButton.getY(), buyOneButton.getWidth(), buyOneButton.getHeight());
		buyElevenButton.getLabelCell().padLeft(25.0F).padTop(20.0F);
		Actor gemIcon2 = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
		gemIcon2.setBounds(10.0F, 12.0F, 25.0F, 25.0F);
		buyElevenButton.addActor(gemIcon2);
		Label elevenLabel = new Label(GameUtils.localizeWithArg("other.summon.info.cnt", "x 11"), GameUtils.getPanelButtonStyle());
		elevenLabel.setBounds(0.0F, 40.0F, 120.0F, 20.0F);
		elevenLabel.setFontScale(0.9F);
		elevenLabel.setAlignment(1);
		buyElevenButton.addActor(elevenLabel);
		ImageTextButton buyThirtyThreeButton = new ImageTextButton(String.format(Locale.KOREA, "%,d", Integer.valueOf(this.summonCosts[index][2])), GameUtils.getGreenButton());
		buyThirtyThreeButton.setName("buyBtn3_" + type);
		buyThirtyThreeButton.setBounds(buyElevenButton.getX() + 135.0F, buyOneButton.getY(), buyOneButton.getWidth(), buyOneButton.getHeight());
		buyThirtyThreeButton.getLabelCell().padLeft(25.0F).padTop(20.0F);
		Actor gemIcon3 = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
		gemIcon3.setBounds(10.0F, 12.0F, 25.0F, 25.0F);
		buyThirtyThreeButton.addActor(gemIcon3);
		Label thirtyThreeLabel = new Label(GameUtils.localizeWithArg("other.summon.info.cnt", "x 33"), GameUtils.getPanelButtonStyle());
		thirtyThreeLabel.setBounds(0.0F, 40.0F, 120.0F, 20.0F);
		thirtyThreeLabel.setFontScale(0.9F);
		thirtyThreeLabel.setAlignment(1);
		buyThirtyThreeButton.addActor(thirtyThreeLabel);
		table.addActor(buyOneButton);
		table.addActor(buyElevenButton);
		table.addActor(buyThirtyThreeButton);
		// Outside Korean the count labels shrink to 0.78.
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			oneLabel.setFontScale(0.78F);
			elevenLabel.setFontScale(0.78F);
			thirtyThreeLabel.setFontScale(0.78F);
		}
		// Shared by the three buy buttons; it decodes count and type from the button name, checks
		// network and gem balance, and hands the summon to the reward dialog.
		ChangeListener buyListener = new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				String name = ((ImageTextButton) actor).getName();
				try {
					// Offline shows a connection error before anything else is read.
					if (!GameUtils.config.isNetworkAvailable()) {
						if (ShopPanel.this.getStage() != null) {
							GameUtils.showMessage(ShopPanel.this.getStage(), GameUtils.localize("error.connection"));
						}
						return;
					}
					// The balance is read once per tap as a long.
					long gem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
					String summonType = "";
					int summonCount;
					// "buyBtn2_c" gives type c and count 11.
					if (name.startsWith("buyBtn1_")) {
						summonType = name.replace("buyBtn1_", "");
						summonCount = 1;
					} else if (name.startsWith("buyBtn2_")) {
						summonType = name.replace("buyBtn2_", "");
						summonCount = 11;
					} else if (name.startsWith("buyBtn3_")) {
						summonType = name.replace("buyBtn3_", "");
						summonCount = 33;
					} else {
						// An unknown name keeps an empty type and counts as 1, which prices it
						// from row 0.
						summonCount = 1;
					}
					int cost;
					// k uses row 2, r row 3, and s and c both row 0.
					if (summonType.equals("k")) {
						if (summonCount == 1) {
							cost = summonCosts[2][0];
						} else if (summonCount == 11) {
							cost = summonCosts[2][1];
						} else {
							cost = summonCosts[2][2];
						}
					} else if (summonType.equals("r")) {
						// Taps on r do nothing while the lock holds and the best wave is still 200
						// or lower.
						if (weaponLocked && GameSave.getInstance().getBestWave() <= weaponUnlockExp) {
							return;
						}
						if (summonCount == 1) {
							cost = summonCosts[3][0];
						} else if (summonCount == 11) {
							cost = summonCosts[3][1];
						} else {
							cost = summonCosts[3][2];
						}
					} else if (summonCount == 1) {
						// Example: an 11-summon on c costs summonCosts[0][1], 500.
						cost = summonCosts[0][0];
					} else if (summonCount == 11) {
						cost = summonCosts[0][1];
					} else {
						cost = summonCosts[0][2];
					}
					// A shortfall shows a floating error and opens no dialog.
					if (gem < cost) {
						if (ShopPanel.this.getStage() != null) {
							GameUtils.showFloatMessage(ShopPanel.this.getStage(), GameUtils.localize("error.buy.gem"), 1.0F);
						}
						return;
					}
					// The reward dialog is opened before the summon call.
					SummonPanel dialog = GameUtils.showBoxRewardDialog(ShopPanel.this.getStage());
					dialog.setHolder(ShopPanel.this);
					dialog.openPopup();
					if (summonType.equals("k")) {
						// The cost is passed to the dialog with the count, not deducted in this
						// listener. Only the balance check and refreshResources happen here.
						dialog.summonSkill('k', cost, summonCount);
					} else {
						// Weapon summons pass 'g', the type, the cost and the count.
						dialog.summonWeapon('g', summonType, cost, summonCount);
					}
					// Resources are refreshed once the summon has been handed to the dialog.
					GameData.getInstance().refreshResources();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// All three buttons share one listener, which tells them apart by name.
		buyOneButton.addListener(buyListener);
		buyElevenButton.addListener(buyListener);
		buyThirtyThreeButton.addListener(buyListener);
		// The r card gets a lock while the best wave is 200 or lower, and weaponLocked is set so
		// updateSummonTab can remove it.
		if (type.equals("r") && GameSave.getInstance().getBestWave() <= this.weaponUnlockExp) {
			this.weaponLocked = true;
			Table lock = new Table();
			lock.setName("weaponTblRLock");
			// The lock covers the whole 640 by 210 card and takes touches, so no button under it
			// can be tapped.
			lock.setBounds(0.0F, 5.0F, 640.0F, 210.0F);
			lock.setBackground(GameUtils.createColoredTexture(640, 210, new Color(0.0F, 0.0F, 0.0F, 0.8F)));
			lock.setTouchable(Touchable.enabled);
			Actor lockIcon = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
			lockIcon.setBounds(lock.getWidth() / 2.0F - 17.5F, lock.getHeight() / 2.0F + 10.0F, 35.0F, 44.0F);
			lock.addActor(lockIcon);
			// The stage name key comes from (200 - 1) / 200 = 0, giving stage.type0.
			String stageText = "[GOLD]" + GameUtils.localize("stage.type" + (this.weaponUnlockExp - 1) / 200) + "[WHITE]";
			Label lockLabel = new Label(GameUtils.localizeWithArg("other.unlock.wave1", stageText), GameUtils.getCloseButtonStyle());
			lockLabel.setBounds(0.0F, lock.getHeight() / 2.0F - 20.0F, lock.getWidth(), 20.0F);
			lockLabel.setAlignment(1);
			lock.addActor(lockLabel);
			table.addActor(lock);
		}
		return table;
	}

	/**
	 * Draws the panel, then polls the ad countdown of whichever tab is showing.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Drawing comes first, so a failed countdown update is printed without stopping the frame.
		super.draw(batch, parentAlpha);
		try {
			// refresh the ad countdowns once per second
			if (TimeUtils.millis() - this.lastTick > TimeUnit.SECONDS.toMillis(1L)) {
				this.lastTick = TimeUtils.millis();
				// Only one tab is checked at a time, so only the summon or the product timer is
				// polled, and only while its flag shows a running cooldown.
				if (this.summonButton.isChecked() && this.hasActiveTimer) {
					updateAdsButtons();
				} else if (this.productTabButton.isChecked() && this.adsGemTimerActive) {
					updateAdsGemButton();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
