package app.grow;

import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import dialog.ItemRateDialog;
import app.pet.LoadingPopup;
import dialog.RewardDialog;
import dialog.ShopMenu;
import app.pet.SkillSelectPanel;
import f2.a_2;
import f2.f_2;
import f2.h_2;
import f2.i_2;
import f2.k_2;
import f2.l_2;
import f2.q_2;
import f2.z_2;
import h2.t0_2;
import game.enemy.Hero2;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import app.ui.SkillEffectWidget;
import app.asset.Assets;
import util.BillingHandler;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.NoticeActor;
import app.battle.ui.ProgressGauge;

/**
 * Shop screen with summon, general item, product and costume tabs. The summon tab is built in the
 * constructor, while the others are built on first selection and kept. Tab listeners pass each
 * tab's L1() to its panel's z0.
 */
public class ShopPanel extends PurchaseCallback {
	l_2 shopItemScroll;
	q_2 productPanel;
	q_2 eventPackTable;
	q_2 costumePanel;
	i_2 helpLabel;
	l_2 costumeScroll;
	h_2 generalButton;
	l_2 transformScroll;
	h_2 transformButton;
	public ShopMenu shopMenuDialog;
	public SkillSelectPanel rootDialog;
	h_2 adsGemButton;
	f_2 freeGemMark;
	SkillEffectWidget summonSGauge;
	SkillEffectWidget summonCGauge;
	SkillEffectWidget summonRGauge;
	h_2 gemTabButton;
	f_2 gemTabMark;
	h_2 packTab1Button;
	h_2 packTab2Button;
	h_2 mileageTabButton;
	f_2 mileageMark;
	h_2 eventTabButton;
	f_2 eventMark;
	q_2 gemShopPanel;
	l_2 gemScroll;
	l_2 packScrollO;
	l_2 packScrollM;
	q_2 eventPanel;
	q_2 mileagePanel;
	q_2 mileageTable;
	private final int[][] summonCosts;
	public String[] adsShopKeys;
	int weaponUnlockExp;
	boolean weaponLocked;
	String[] shopItemKeys;
	String[] shopItemIcons;
	final int[] shopItemGemCosts;
	/**
	 * Indexed by shopItem8 purchases made so far, in parallel with shopItem8Amount.
	 */
	final int[] shopItem8Cost;
	final int[] shopItem8Amount;
	String[] shopGemKeys;
	String[] shopGemBonusTexts;
	String[] shopGemFirstTexts;
	String[] shopGemAmounts;
	String[] shopGemButtonKeys;
	String[][] packConfigB;
	String[][] packConfigC;
	String[] mileageKeys;
	String[] mileageIcons;
	int[] mileageCosts;
	final int[] mileageBuyCosts;
	String[][] eventPackConfig;
	h_2[] adsButtons;
	boolean eventActive;
	int screenWidthValue;
	String eventDate;
	String[] costumeSlotsA;
	String[] costumeSlotsB;
	String[] costumeKeysA;
	String[] costumeKeysB;
	String[] costumeCurrencyA;
	String[] costumePriceA;
	String[] costumeCurrencyB;
	String[] costumePriceB;
	int[] costumePromoA;
	int[] costumePromoB;
	boolean hasActiveTimer;
	boolean adsGemTimerActive;
	long lastTick;
	final int summonTimerLimit;
	final int gemTimerLimit;
	/**
	 * Set by the ad button tap and read later by the confirm callback.
	 */
	String adsShopType;
	h_2 summonButton;
	h_2 generalTabButton;
	h_2 productTabButton;
	f_2 productMark;
	h_2 costumeTabButton;
	k_2.a_2 gaugeStyle;
	l_2 summonScroll;

	/**
	 * Arrays are filled before the summon items are built, since createSummonItem reads
	 * summonCosts, adsButtons and weaponUnlockExp.
	 */
	public ShopPanel(f2.g_2 owner) {
		// Rows by summon type index: 0 "s", 1 "c", 2 "k", 3 "r". Columns are the gem prices for 1,
		// 11 and 33 pulls.
		this.summonCosts = new int[][]{{50, 500, 1500}, {50, 500, 1500}, {150, 1500, 4500}, {50, 500, 1500}};
		this.adsShopKeys = new String[]{"adsShopS", "adsShopC", "adsShopK", "adsShopR"};
		// Compared against GameSave max stage, not exp. A max stage of 200 or less keeps the "r"
		// summon locked.
		this.weaponUnlockExp = 200;
		this.weaponLocked = false;
		// shopItemKeys comes from GameData, but it is indexed by the same i as shopItemIcons and
		// shopItemGemCosts (9 entries each), so its order and length must match.
		this.shopItemKeys = GameData.getInstance().shopItemNames;
		this.shopItemIcons = new String[]{"itemShopStone", "keyM", "keyO", "keyR", "keyC", "keyA", "keyD", "skillStone", "runeStoneStep"};
		this.shopItemGemCosts = new int[]{1, 1, 1, 1000, 1000, 2000, 2000, 500, 500};
		this.shopItem8Cost = new int[]{500, 500, 1000, 1000};
		this.shopItem8Amount = new int[]{200, 200, 300, 300};
		this.shopGemKeys = new String[]{"shopgem1", "shopgem2", "shopgem3", "shopgem4", "shopgem5", "shopgem6"};
		this.shopGemBonusTexts = new String[]{"1,000 + 1,000", "5,000 + 5,000", "10,000 + 10,000", "35,000 + 35,000", "60,000 + 60,000", "130,000 + 130,000"};
		this.shopGemFirstTexts = new String[]{"2,000 + 2,000", "10,000 + 10,000", "20,000 + 20,000", "70,000 + 70,000", "120,000 + 120,000", "260,000 + 260,000"};
		this.shopGemAmounts = new String[]{"11", "55", "110", "330", "550", "1,100"};
		this.shopGemButtonKeys = new String[]{"other.shop.buy11", "other.shop.buy55", "other.shop.buy110", "other.shop.buy330", "other.shop.buy550", "other.shop.buy1100"};
		// Entry format: product key, buy type ("O", "E" or other), purchase limit, button text
		// key, mileage shown. The first entry allows 1 purchase and shows 90 mileage.
		this.packConfigB = new String[][]{{"shoppackb1", "O", "1", "other.shop.buy99", "90"}, {"shoppackb2", "O", "3", "other.shop.buy69", "60"}, {"shoppackb3", "O", "3", "other.shop.buy150", "150"}, {"shoppackb4", "O", "3", "other.shop.buy330", "330"}, {"shoppackb5", "O", "1", "other.shop.buy150", "150"}, {"shoppackb7", "O", "3", "other.shop.buy330", "330"}, {"shoppackb6", "O", "3", "other.shop.buy650", "650"}, {"shoppackb8", "O", "2", "other.shop.buy990", "990"}};
		this.packConfigC = GameData.getInstance().packConfigs;
		this.mileageKeys = new String[]{"mileage1", "mileage2", "mileage3", "mileage4", "mileage5", "mileage6", "mileage7", "mileage8", "mileage9"};
		this.mileageIcons = new String[]{"gem", "keyC", "keyR", "keyA", "keyD", "keyO", "runeStoneStep", "shopAncient6", "shopAncient5"};
		// The quantity granted per purchase, shown as "x N". The price is in mileageBuyCosts.
		this.mileageCosts = new int[]{20000, 1, 1, 1, 1, 1, 1, 1, 1};
		this.mileageBuyCosts = new int[]{500, 50, 50, 100, 100, 150, 30, 300, 300};
		this.eventPackConfig = new String[][]{{"shoppacke1", "E", "3", "other.shop.buy99", "90"}, {"shoppacke2", "E", "2", "other.shop.buy330", "330"}, {"shoppacke3", "E", "1", "other.shop.buy550", "550"}, {"shoppacke4", "E", "1", "other.shop.buy990", "990"}};
		this.adsButtons = new h_2[4];
		this.eventActive = false;
		// The width of a pack card, used to centre the ribbon, icon and button in createPackItem
		// and createPackItemC.
		this.screenWidthValue = 340;
		this.eventDate = "2024-05-19";
		// The costume arrays are aligned by index, and index 0 is the default costume with empty
		// slot, key and currency. A list adds entries to all of its arrays at once.
		this.costumeSlotsA = new String[]{"", "A", "H", "I", "B", "C", "D", "E", "G"};
		this.costumeSlotsB = new String[]{"", "FA", "FC", "FB", "FD", "FE"};
		this.costumeKeysA = new String[]{"", "shopcostumea", "shopcostumeh", "shopcostumei", "shopcostumeb", "shopcostumec", "shopcostumed", "shopcostumee", "shopcostumeg"};
		this.costumeKeysB = new String[]{"", "shopcostumefa", "shopcostumefc", "shopcostumefb", "shopcostumefd", "shopcostumefe"};
		this.costumeCurrencyA = new String[]{"", "gem", "cash", "cash", "gem", "gem", "gem", "gem", "gem"};
		this.costumePriceA = new String[]{"", "20000", "buy69", "buy99", "40000", "80000", "160000", "200000", "200000"};
		this.costumeCurrencyB = new String[]{"", "gem", "gem", "gem", "gem", "gem"};
		this.costumePriceB = new String[]{"", "40000", "80000", "160000", "200000", "200000"};
		// The promotion round needed to unlock each slot. 0 means never locked; values above 3 are
		// the ones unlockCostumes rechecks.
		this.costumePromoA = new int[]{0, 0, 0, 0, 4, 6, 8, 9, 10};
		this.costumePromoB = new int[]{0, 0, 4, 6, 8, 10};
		this.hasActiveTimer = false;
		this.adsGemTimerActive = false;
		this.lastTick = 0L;
		this.summonTimerLimit = 300;
		this.gemTimerLimit = 300;
		this.adsShopType = "";
		this.owner = owner;
		setupPanel(950);
		setupHeader();
		setupTitle(880);
		(this.summonButton = new h_2(GameUtils.getText("other.summon"), this.tabStyle)).j0(10.0F, 890, 130.0F, 46.0F);
		this.summonButton.P1(true);
		H0(this.summonButton);
		(this.generalTabButton = new h_2(GameUtils.getText("other.general"), this.tabStyle)).j0(this.summonButton.P() + this.summonButton.O() + 3.0F, this.summonButton.R(), 130.0F, 46.0F);
		H0(this.generalTabButton);
		// Outside Korean, the general tab is relabelled with "other.item".
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			this.generalTabButton.a2(GameUtils.getText("other.item"));
		}
		(this.productTabButton = new h_2(GameUtils.getText("other.product"), this.tabStyle)).j0(this.generalTabButton.P() + this.generalTabButton.O() + 3.0F, this.generalTabButton.R(), 130.0F, 46.0F);
		(this.productMark = new f_2(GameUtils.getAtlas("icon").m("Exclamation_mark"))).z0(false);
		this.productMark.r0(this.productTabButton.O() - 20.0F, 20.0F);
		this.productTabButton.H0(this.productMark);
		H0(this.productTabButton);
		(this.costumeTabButton = new h_2(GameUtils.getText("other.costume"), this.tabStyle)).j0(this.productTabButton.P() + this.productTabButton.O() + 3.0F, this.productTabButton.R(), 130.0F, 46.0F);
		H0(this.costumeTabButton);
		setupTabLine(880);
		g2.c_2 tabListener = new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				// Events where the clicked button's L1() is false are ignored.
				if (!((h_2) actor).L1()) {
					return;
				}
				SoundManager.getInstance().play("uiClick1");
				// Panels other than the summon scroll may not exist yet, so each is null-checked.
				if (summonScroll != null) {
					summonScroll.z0(summonButton.L1());
				}
				if (shopItemScroll != null) {
					shopItemScroll.z0(generalTabButton.L1());
				}
				if (productPanel != null) {
					productPanel.z0(productTabButton.L1());
				}
				if (costumePanel != null) {
					costumePanel.z0(costumeTabButton.L1());
				}
				if (generalTabButton.L1()) {
					if (shopItemScroll == null) {
						q_2 itemTable = new q_2();
						itemTable.I1();
						shopItemScroll = new l_2(itemTable, new l_2.d_2());
						shopItemScroll.B1(false);
						shopItemScroll.j0(20.0F, 20.0F, 680.0F, 845.0F);
						for (int i = 0; i < shopItemKeys.length; i++) {
							// Items 2, 5 and 8 get the trailing s(), giving rows of three across
							// the nine entries.
							if (i != 2 && i != 5 && i != 8) {
								itemTable.g1(createShopItem(shopItemKeys[i], i)).x(220.0F).i(280.0F).q(5.0F).o(6.0F);
							} else {
								itemTable.g1(createShopItem(shopItemKeys[i], i)).x(220.0F).i(280.0F).o(6.0F).s();
							}
						}
						ShopPanel.this.H0(shopItemScroll);
					}
				} else if (productTabButton.L1()) {
					// A failure while building a tab is logged, and the panel switch above has
					// already run.
					try {
						showProductTab();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (costumeTabButton.L1()) {
					try {
						showCostumeTab();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		f2.b_2 tabGroup = new f2.b_2<>();
		tabGroup.i(1);
		tabGroup.h(1);
		tabGroup.a(this.summonButton);
		tabGroup.a(this.generalTabButton);
		tabGroup.a(this.productTabButton);
		tabGroup.a(this.costumeTabButton);
		this.summonButton.o(tabListener);
		this.generalTabButton.o(tabListener);
		this.productTabButton.o(tabListener);
		this.costumeTabButton.o(tabListener);
		k_2.a_2 style = this.gaugeStyle = new k_2.a_2();
		k1.b_2 barColor = k1.b_2.A;
		style.e = GameUtils.createColorDrawable(260, 16, barColor);
		this.gaugeStyle.c = GameUtils.createColorDrawable(0, 16, barColor);
		q_2 summonTable = new q_2().I1().j1();
		(this.summonScroll = new l_2(summonTable, new l_2.d_2())).B1(false);
		this.summonScroll.j0(20.0F, 20.0F, 680.0F, 840.0F);
		H0(this.summonScroll);
		// The row order sets each item's index: 0 "s", 1 "c", 2 "k", 3 "r". It has to match
		// summonCosts and adsShopKeys.
		summonTable.g1(createSummonItem(0, "s")).x(640.0F).i(220.0F).o(15.0F).s();
		summonTable.g1(createSummonItem(1, "c")).x(640.0F).i(220.0F).o(15.0F).s();
		summonTable.g1(createSummonItem(2, "k")).x(640.0F).i(220.0F).o(15.0F).s();
		summonTable.g1(createSummonItem(3, "r")).x(640.0F).i(220.0F);
	}

	@Override
	public void refresh() {
		super.refresh();
		try {
			updateSummonTab();
			updateAdsButtons();
			updateFreeGemMarks();
			if (this.productTabButton.L1()) {
				updateAdsGemButton();
			}
			// Resetting lastTick to 0 lets the next u() call pass the one-second check, so
			// countdowns update without waiting.
			this.lastTick = 0L;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buys a real-money pack after a limit, network and sign-in check. config uses the packConfig
	 * format, and payload is passed to billing.
	 */
	public void buyPack(h_2 button, String[] config, String payload) {
		String key = config[0];
		String buyType = config[1];
		int limit = Integer.parseInt(config[2]);
		String[] info = GameData.getInstance().getDataInfo(key);
		// A missing data row counts as 0 purchases. At or over the limit, the button gets R1(true)
		// without contacting billing.
		if ((info != null ? GameUtils.parseIntSafe(info[1]) : 0) < limit) {
			if (GameUtils.platform.isNetworkAvailable()) {
				// Not signed in: sign-in is started and the purchase is not retried, so the player
				// has to tap again.
				if (!GameUtils.platform.isSignedIn()) {
					GameUtils.platform.signIn();
					return;
				}
				if (GameUtils.billing != null) {
					LoadingPopup popup = GameUtils.getLoadingPopup();
					popup.setMessage(GameUtils.getText("other.wait"));
					L().X(popup);
					GameUtils.billing.accountId = GameData.getInstance().userInfo.userId;
					BillingHandler billing = GameUtils.billing;
					// payload carries the ShopMenu result for shoppackc6. All other packs pass "".
					billing.payload = payload;
					billing.callback = new InputCallback() {
						@Override
						public void onSuccess(String result) {
							String[] data = GameData.getInstance().getDataInfo(key);
							if (data != null) {
								// The stored count is re-read, not incremented here. The label and
								// R1(true) follow whatever value the data row holds after success.
								int count = GameUtils.parseIntSafe(data[1]);
								d2.e_2 container;
								// The count label lives where the pack was built: "O" in
								// packScrollO, "E" in eventPanel, anything else in packScrollM,
								// under the name "pCntLb_<key>".
								if (buyType.equals("O")) {
									container = packScrollO;
								} else if (buyType.equals("E")) {
									container = eventPanel;
								} else {
									container = packScrollM;
								}
								i_2 countLabel = (i_2) container.R0("pCntLb_" + key);
								if (countLabel != null) {
									countLabel.U0(GameUtils.getTextWithArgs("shop.buyType" + buyType, Integer.toString(count), Integer.toString(limit)));
								}
								if (count >= limit) {
									button.R1(true);
								}
							}
							if (!key.equals("shoppackb1") && key.equals("shoppackc2")) {
								GameData.getInstance().userInfo.bonusValue = 0.0F;
							}
							SoundManager.getInstance().playEffect("btnClick1");
						}

						@Override
						public void onFailure(String message) {
							GameUtils.showMessage(ShopPanel.this.L(), message);
						}
					};
					// The callback and payload on GameUtils.billing are set first, because the
					// purchase reports through that shared object.
					GameUtils.platform.purchase(key);
				}
			} else {
				GameUtils.showMessage(L(), GameUtils.getText("error.connection"));
			}
		} else {
			button.R1(true);
		}
	}

	public int[][] getSummonCosts() {
		return this.summonCosts;
	}

	/**
	 * Selects the summon tab, scrolls it, and attaches a finger pointer to the buy button for the
	 * active QM5 guide quest.
	 */
	public void showQuestHint() {
		if (GameData.getInstance().showGuideHint && (GameData.getInstance().getGuideQuestId().equals("QM5s") || GameData.getInstance().getGuideQuestId().equals("QM5c")
				|| GameData.getInstance().getGuideQuestId().equals("QM5k") || GameData.getInstance().getGuideQuestId().equals("QM5r"))) {
			if (!this.summonButton.L1()) {
				this.summonButton.P1(true);
			}
			if (GameData.getInstance().getGuideQuestId().equals("QM5r")) {
				this.summonScroll.w1(0.0F, 0.0F, this.summonScroll.O(), this.summonScroll.B());
			} else if (this.summonScroll.n1() > 0.0F) {
				this.summonScroll.w1(0.0F, this.summonScroll.n1() + this.summonScroll.B(), this.summonScroll.O(), this.summonScroll.B());
			}
			int questValue;
			try {
				// A non-numeric quest value is logged and treated as 0, which selects the 11-pull
				// target.
				questValue = Integer.parseInt(GameData.getInstance().getGuideQuestValue());
			} catch (Exception e) {
				e.printStackTrace();
				questValue = 0;
			}
			h_2 target = null;
			if (GameData.getInstance().getGuideQuestId().equals("QM5s")) {
				// A quest value of 591 or more points at the 33-pull button, otherwise at the
				// 11-pull. For QM5k, the single pull is used while getGuideProgress()[1] is 1 or
				// less.
				target = (h_2) this.summonScroll.R0(questValue >= 591 ? "buyBtn3_s" : "buyBtn2_s");
			} else if (GameData.getInstance().getGuideQuestId().equals("QM5c")) {
				target = (h_2) this.summonScroll.R0(questValue >= 591 ? "buyBtn3_c" : "buyBtn2_c");
			} else if (GameData.getInstance().getGuideQuestId().equals("QM5k")) {
				if (GameData.getInstance().getGuideProgress()[1] <= 1) {
					target = (h_2) this.summonScroll.R0("buyBtn1_k");
				} else {
					target = (h_2) this.summonScroll.R0(questValue >= 591 ? "buyBtn3_k" : "buyBtn2_k");
				}
			} else if (GameData.getInstance().getGuideQuestId().equals("QM5r")) {
				target = (h_2) this.summonScroll.R0(questValue >= 591 ? "buyBtn3_r" : "buyBtn2_r");
			}
			if (target != null) {
				FingerHintPointer pointer = GameData.getInstance().createHintPointer();
				pointer.I0(target.O() / 2.0F - 35.0F, target.B() / 2.0F - 50.0F);
				pointer.active = true;
				target.H0(pointer);
			}
			// Cleared after one pass so the pointer is added only once per request. A lookup that
			// finds no button still clears it.
			GameData.getInstance().showGuideHint = false;
		}
	}

	/**
	 * Re-checks the promotion locks on already built costume lists against the current
	 * promotionRound.
	 */
	public void unlockCostumes() {
		if (this.costumePanel != null) {
			// promotionRound must be numeric, or parseInt throws NumberFormatException.
			int round = Integer.parseInt(GameSave.getInstance().getValue("promotionRound"));
			for (int i = 0; i < this.costumePromoA.length; i++) {
				int required = this.costumePromoA[i];
				// Only requirements above 3 are checked. Entries of 0 never had a lock.
				if (required > 3 && round >= required) {
					d2.b_2 lock = (q_2) this.costumeScroll.R0("costumeTblLock_" + i);
					if (lock != null) {
						lock.c0();
					}
				}
			}
			for (int i = 0; i < this.costumePromoB.length; i++) {
				int required = this.costumePromoB[i];
				if (required > 3 && round >= required) {
					// The transform list exists only after its tab was opened. Locks built later
					// use the round at that time.
					d2.e_2 scroll = this.transformScroll;
					if (scroll != null) {
						d2.b_2 lock = (q_2) scroll.R0("costumeTblLock_" + i);
						if (lock != null) {
							lock.c0();
						}
					}
				}
			}
		}
	}

	/**
	 * Updates each summon ad button from its ads info: count/max when idle or exhausted, mm:ss
	 * during the 300 s cooldown.
	 */
	public void updateAdsButtons() {
		boolean timerRunning = false;
		for (int i = 0; i < this.adsShopKeys.length; i++) {
			String key = this.adsShopKeys[i];
			double[] info = GameData.getInstance().getAdsInfo(key);
			if (info != null) {
				int count = (int) info[0];
				long startTime = (long) info[1];
				int max = (int) info[3];
				// Reaching the max takes precedence over any running cooldown.
				if (count >= max) {
					this.adsButtons[i].a2("(" + count + " / " + max + ")");
					this.adsButtons[i].R1(true);
				} else if (startTime > 0L) {
					// cooldown of 300 seconds shown as mm:ss
					long elapsed = (GameData.getInstance().getServerTime() - startTime) / 1000L;
					// Example: a start 100 s ago leaves 200 s, shown "03:20". 45 s shows "00:45",
					// and 7 s shows "00:07".
					int remain = (int) (300L - elapsed);
					String text;
					if (remain < 60) {
						text = "00:" + (remain >= 10 ? String.valueOf(remain) : "0" + remain);
					} else {
						int minutes = remain / 60;
						int seconds = remain % 60;
						text = (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":" + (seconds >= 10 ? String.valueOf(seconds) : "0" + seconds);
					}
					if (!c1.i_2.d.d()) {
						this.adsButtons[i].a2(text);
					}
					this.adsButtons[i].R1(true);
					// After 300 s the stored start time is set to 0 both in storage and in info,
					// so the next pass takes the "(count / max)" branch.
					if (elapsed >= 300L) {
						this.adsButtons[i].a2("00:00");
						GameData.getInstance().setAdsTime(key, 0L);
						info[1] = 0.0;
					}
					timerRunning = true;
				} else {
					this.adsButtons[i].a2("(" + count + " / " + max + ")");
					this.adsButtons[i].R1(false);
				}
			}
		}
		// u() only polls this method while hasActiveTimer is true, so it must reflect whether any
		// cooldown is counting.
		this.hasActiveTimer = timerRunning;
	}

	public void updateAdsGemButton() {
		if (this.adsGemButton != null) {
			double[] info = GameData.getInstance().getAdsInfo("adsGem");
			boolean timerRunning = false;
			int count = (int) info[0];
			long startTime = (long) info[1];
			int max = (int) info[3];
			if (count >= max) {
				this.adsGemButton.a2("(" + count + " / " + max + ")");
				this.adsGemButton.R1(true);
			} else if (startTime > 0L) {
				// Same 300 s countdown as updateAdsButtons, for "adsGem" only. The stamp is
				// written by the adsGem watch callback.
				long elapsed = (GameData.getInstance().getServerTime() - startTime) / 1000L;
				int remain = (int) (300L - elapsed);
				String text;
				if (remain < 60) {
					text = "00:" + (remain >= 10 ? String.valueOf(remain) : "0" + remain);
				} else {
					int minutes = remain / 60;
					int seconds = remain % 60;
					text = (minutes < 10 ? "0" + minutes : String.valueOf(minutes)) + ":" + (seconds >= 10 ? String.valueOf(seconds) : "0" + seconds);
				}
				this.adsGemButton.a2(text);
				this.adsGemButton.R1(true);
				if (elapsed >= 300L) {
					this.adsGemButton.a2("00:00");
					GameData.getInstance().setAdsTime("adsGem", 0L);
					info[1] = 0.0;
				}
				timerRunning = true;
			} else {
				this.adsGemButton.a2("(" + count + " / " + max + ")");
				this.adsGemButton.R1(false);
			}
			this.adsGemTimerActive = timerRunning;
		}
	}

	/**
	 * Type "a" equips a normal costume under "equipCostume", anything else a transform costume
	 * under "equipTrCostume". Both are applied to the lobby hero.
	 */
	public void equipCostume(String type, int index) {
		if (type.equals("a")) {
			String costume = this.costumeSlotsA[index];
			GameSave.getInstance().setValue("equipCostume", costume);
			GameData.getInstance().lobby.hero.setCostume(costume);
			GameData.getInstance().lobby.hero.applyCostume();
			// R1(false) goes to every other slot's button. The equipped slot's button keeps its
			// state.
			for (int i = 0; i < this.costumeSlotsA.length; i++) {
				if (!costume.equals(this.costumeSlotsA[i])) {
					a_2 button = (h_2) this.costumeScroll.R0("cBuyBtn_" + i);
					if (button != null) {
						button.R1(false);
					}
				}
			}
			return;
		}
		String costume = this.costumeSlotsB[index];
		GameSave.getInstance().setValue("equipTrCostume", costume);
		GameData.getInstance().lobby.hero.setTransformCostume(costume);
		GameData.getInstance().lobby.hero.applyTransformCostume(costume);
		for (int i = 0; i < this.costumeSlotsB.length; i++) {
			if (!costume.equals(this.costumeSlotsB[i])) {
				a_2 button = (h_2) this.transformScroll.R0("cBuyBtn_" + i);
				if (button != null) {
					button.R1(false);
				}
			}
		}
	}

	/**
	 * Rewrites period labels and the R1 state of mileage buttons from stored counts.
	 */
	public void updateMileageItems() {
		for (int i = 0; i < this.mileageKeys.length; i++) {
			String key = this.mileageKeys[i];
			String[] info = GameData.getInstance().getDataInfo(key);
			if (info != null) {
				int count = GameUtils.parseIntSafe(info[1]);
				int limit = Integer.parseInt(info[2]);
				String period = info[3];
				i_2 periodLabel = (i_2) this.mileageTable.R0("mBuyDesLb_" + i);
				if (periodLabel != null) {
					periodLabel.U0(GameUtils.getText("other.period." + period) + " ( " + count + " / " + limit + " )");
				}
				a_2 button = (h_2) this.mileageTable.R0("mBuyBtn_" + i);
				if (button != null) {
					if (count >= limit && limit > 0) {
						button.R1(true);
					} else {
						button.R1(false);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds counts and button states for all built product sub-panels. Exceptions are logged,
	 * so later steps are skipped after a failure.
	 */
	public void refreshShop() {
		try {
			updateAdsButtons();
			this.lastTick = 0L;
			updateShopItems();
			updateGemAdsButtons();
			updateAdsGemButton();
			if (this.packScrollM != null) {
				for (int i = 0; i < this.packConfigC.length; i++) {
					String key = this.packConfigC[i][0];
					String[] info = GameData.getInstance().getDataInfo(key);
					if (info != null) {
						String[] config = this.packConfigC[i];
						String buyType = config[1];
						int limit = Integer.parseInt(config[2]);
						int count = GameUtils.parseIntSafe(info[1]);
						i_2 countLabel = (i_2) this.packScrollM.R0("pCntLb_" + key);
						if (countLabel != null) {
							countLabel.U0(GameUtils.getTextWithArgs("shop.buyType" + buyType, Integer.toString(count), Integer.toString(limit)));
						}
						// Pack C buttons are reset with R1(false) only when the count is 0 or less
						// and M1() is true.
						if (count <= 0) {
							a_2 button = (h_2) this.packScrollM.R0("buyBtn_" + key);
							if (button != null && button.M1()) {
								button.R1(false);
							}
						}
					}
				}
			}
			if (this.mileageTable != null) {
				updateMileageItems();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateGemAdsButtons() {
		if (this.productPanel != null && this.gemScroll != null) {
			String[] keys = {"adsGemFree", "adsGem"};
			for (int i = 0; i < 2; i++) {
				String key = keys[i];
				h_2 button = (h_2) this.gemScroll.R0("shopGemBtn_" + key);
				if (button != null) {
					double[] info = GameData.getInstance().getAdsInfo(key);
					int count = (int) info[0];
					int max = (int) info[3];
					if (key.equals("adsGemFree")) {
						button.a2("(" + count + " / " + max + ")");
					} else if (key.equals("adsGem")) {
						button.a2("(" + count + " / " + max + ")");
					}
					button.R1(false);
				}
			}
		}
	}

	/**
	 * The button state follows remain = limit - count: positive gives R1(false), zero or less
	 * gives R1(true).
	 */
	public void updateShopItems() {
		if (this.shopItemScroll != null) {
			for (int i = 0; i < this.shopItemKeys.length; i++) {
				String key = this.shopItemKeys[i];
				String[] info = GameData.getInstance().getDataInfo(key);
				if (info != null) {
					int limit = Integer.parseInt(info[2]);
					int count = GameUtils.parseIntSafe(info[1]);
					int remain = limit - count;
					h_2 button = (h_2) this.shopItemScroll.R0("shopItemBuyBtn_" + i);
					if (button != null) {
						if (remain > 0) {
							button.R1(false);
						} else {
							button.R1(true);
						}
					}
					i_2 countLabel = (i_2) button.R0("shopItemBuyBtnDesLb");
					if (countLabel != null) {
						countLabel.U0("( " + count + " / " + limit + " )");
					}
				}
			}
		}
	}

	public void updateFreeGemMarks() {
		double[] info = GameData.getInstance().getAdsInfo("adsGemFree");
		boolean visible = false;
		// The mark is only visible while free gems remain (count below max) and productMark
		// exists.
		if (info != null && this.productMark != null && (int) info[0] < (int) info[3]) {
			visible = true;
		}
		if (this.productMark != null) {
			this.productMark.z0(visible);
		}
		if (this.gemTabMark != null) {
			this.gemTabMark.z0(visible);
		}
		if (this.freeGemMark != null) {
			this.freeGemMark.z0(visible);
		}
	}

	/**
	 * Recomputes the displayed level, gauge and reward marker for one summon type from quest "QA"
	 * + type.
	 */
	public void updateSummonLevel(String type) {
		double[] quest = GameData.getInstance().getQuestInfo("QA" + type);
		int claimedLevel = (int) quest[0];
		int exp = (int) quest[1];
		int level = GameData.getInstance().getSummonLevel(type, exp);
		int displayLevel = level + 1;
		if (level >= GameData.getInstance().getSummonLevelTable(type).length - 1) {
			displayLevel = GameData.getInstance().getSummonLevelTable(type).length;
		}
		int levelExp = GameData.getInstance().getLevelExp(type, level);
		int currentExp = exp - GameData.getInstance().getTotalExp(type, level);
		// && binds tighter than ||: level > claimedLevel || (level >= claimedLevel && currentExp >
		// levelExp). The icon is only ever set to ready here, never cleared.
		if (level > claimedLevel || level >= claimedLevel && currentExp > levelExp) {
			NoticeActor rewardIcon = (NoticeActor) this.summonScroll.R0("summonPerActor_" + type);
			if (rewardIcon != null) {
				rewardIcon.rewardReady = true;
			}
		}
		i_2 levelLabel = (i_2) this.summonScroll.R0("summonLb_" + type);
		if (levelLabel != null) {
			levelLabel.U0(GameUtils.getText("other.summon.level") + " " + displayLevel);
		}
		ProgressGauge gauge = (ProgressGauge) this.summonScroll.R0("summonLvBar_" + type);
		if (gauge != null) {
			gauge.X0(0.0F, levelExp);
			gauge.e1(currentExp);
		}
	}

	public void updateMileageMark() {
		if (this.mileageMark != null) {
			// The mileage tab mark appears at 30 or more mileage. getValue("mileage") must be
			// numeric.
			this.mileageMark.z0(Integer.parseInt(GameSave.getInstance().getValue("mileage")) >= 30);
		}
	}

	/**
	 * Clears the "r" lock once max stage passes weaponUnlockExp, and refreshes the s, c and r
	 * gauges.
	 */
	public void updateSummonTab() {
		if (this.weaponLocked && GameSave.getInstance().getMaxStage() > this.weaponUnlockExp) {
			this.weaponLocked = false;
			d2.b_2 lock = this.summonScroll.R0("weaponTblRLock");
			if (lock != null) {
				lock.c0();
			}
		}
		if (this.summonSGauge != null) {
			this.summonSGauge.refresh();
		}
		if (this.summonCGauge != null) {
			this.summonCGauge.refresh();
		}
		if (this.summonRGauge != null) {
			this.summonRGauge.refresh();
		}
	}

	/**
	 * Builds the event panel once, then sets the help text by eventActive.
	 */
	public void showEventTab() {
		try {
			if (this.eventPanel == null) {
				(this.eventPanel = new q_2()).j0(5.0F, 0.0F, 690.0F, 790.0F);
				this.productPanel.H0(this.eventPanel);
				q_2 header = new q_2();
				header.G1(new g2.l_2(GameUtils.getAtlas("gui").m("message_list_d")));
				header.j0(5.0F, this.eventPanel.B() - 50.0F, 680.0F, 50.0F);
				this.eventPanel.H0(header);
				d2.b_2 noticeIcon = new f_2(GameUtils.getAtlas("icon").m("notice_icon"));
				noticeIcon.j0(10.0F, 10.0F, 30.0F, 30.0F);
				header.H0(noticeIcon);
				(this.helpLabel = new i_2("", GameUtils.getLabelStyle())).j0(50.0F, 10.0F, 150.0F, 30.0F);
				this.helpLabel.R0(0.9F);
				this.helpLabel.O0(8);
				this.helpLabel.l0(k1.b_2.f);
				header.H0(this.helpLabel);
				// The pack table is built only if the event is active when the panel is first
				// created. Later calls only change the help text.
				if (this.eventActive) {
					q_2 packTable = this.eventPackTable = new q_2().I1();
					l_2 packScroll = new l_2(packTable, new l_2.d_2());
					packScroll.B1(false);
					packScroll.j0(0.0F, 20.0F, 690.0F, 710.0F);
					this.eventPanel.H0(packScroll);
					for (int i = 0; i < this.eventPackConfig.length; i++) {
						if (i != 1 && i != 3 && i != 5) {
							this.eventPackTable.g1(createPackItem(this.eventPackConfig[i], i)).x(340.0F).q(5.0F).i(370.0F).o(5.0F);
						} else {
							this.eventPackTable.g1(createPackItem(this.eventPackConfig[i], i)).x(340.0F).i(370.0F).o(5.0F).s();
						}
					}
				}
			}
			if (this.eventActive) {
				this.helpLabel.U0(GameUtils.getTextWithArg("other.event.help1", this.eventDate));
				if (this.eventMark != null) {
					this.eventMark.z0(false);
					GameSave.getInstance().setPreference("eventShopDate", this.eventDate);
				}
			} else {
				this.helpLabel.U0(GameUtils.getText("other.event.help2"));
				d2.e_2 packTable = this.eventPackTable;
				if (packTable != null) {
					packTable.p();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one general item card. The buy button name carries the index its listener parses
	 * back.
	 */
	public q_2 createShopItem(String key, int index) {
		String[] info = GameData.getInstance().getDataInfo(key);
		int count = GameUtils.parseIntSafe(info[1]);
		int limit = Integer.parseInt(info[2]);
		int remain = limit - count;
		int amount = GameUtils.parseIntSafe(info[3]);
		q_2 table = new q_2();
		table.G1(new g2.l_2(GameUtils.getAtlas("gui").m("pass_reward_bg2")));
		i_2 titleLabel = new i_2(GameUtils.getText("shop." + key), GameUtils.getLabelStyle());
		titleLabel.l0(k1.b_2.C);
		titleLabel.j0(20.0F, 240.0F, 180.0F, 20.0F);
		titleLabel.O0(1);
		titleLabel.R0(0.9F);
		table.H0(titleLabel);
		d2.b_2 frame = new f_2(GameUtils.getAtlas("icon").m("weapon1"));
		frame.j0(60.0F, titleLabel.R() - 120.0F, 100.0F, 100.0F);
		table.H0(frame);
		f_2 icon = new f_2(GameUtils.getAtlas("icon").m(this.shopItemIcons[index]));
		GameUtils.fitIcon(100, this.shopItemIcons[index], icon);
		icon.r0(icon.P() + frame.P(), icon.R() + frame.R());
		table.H0(icon);
		// shopItem8's amount and price come from arrays indexed by purchases made so far. Count 0
		// shows 200 for 500 gems, and count 2 shows 300 for 1,000.
		int shownAmount = key.equals("shopItem8") ? this.shopItem8Amount[count] : amount;
		i_2 amountLabel = new i_2("x " + shownAmount, GameUtils.getSmallLabelStyle());
		amountLabel.o0("shopItemDesLb_" + index);
		amountLabel.j0(titleLabel.P(), frame.R() - 30.0F, titleLabel.O(), 20.0F);
		amountLabel.O0(1);
		table.H0(amountLabel);
		h_2 buyButton = new h_2(GameUtils.formatNumber(this.shopItemGemCosts[index], 5), GameUtils.getGemButtonStyle());
		buyButton.o0("shopItemBuyBtn_" + index);
		buyButton.j0(40.0F, 10.0F, 140.0F, 70.0F);
		buyButton.W1().x(80.0F).p(20.0F).r(15.0F);
		table.H0(buyButton);
		if (!key.equals("shopItem1") && !key.equals("shopItem2") && !key.equals("shopItem3")) {
			d2.b_2 gemIcon = new f_2(GameUtils.getAtlas("icon").m("gem"));
			gemIcon.j0(12.0F, 15.0F, 25.0F, 25.0F);
			buyButton.H0(gemIcon);
		} else {
			d2.b_2 adsIcon = new f_2(GameUtils.getAtlas("icon").m("ads"));
			adsIcon.j0(12.0F, 15.0F, 25.0F, 20.0F);
			buyButton.H0(adsIcon);
			buyButton.a2("ADS");
		}
		if (key.equals("shopItem8")) {
			buyButton.a2(GameUtils.formatNumber(this.shopItem8Cost[count], 6));
		}
		String countText = "( " + count + " / " + limit + " )";
		i_2 countLabel = new i_2(countText, GameUtils.getSmallLabelStyle());
		countLabel.o0("shopItemBuyBtnDesLb");
		countLabel.j0(0.0F, 40.0F, 140.0F, 20.0F);
		countLabel.R0(0.9F);
		countLabel.O0(1);
		buyButton.H0(countLabel);
		if (remain <= 0) {
			buyButton.R1(true);
		}
		buyButton.o(new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				try {
					h_2 button = (h_2) actor;
					// The slot index is parsed back from the name "shopItemBuyBtn_<i>" set in
					// createShopItem. Renaming the button breaks this lookup, and updateShopItems
					// finds it by the same name.
					int itemIndex = Integer.parseInt(button.D().replace("shopItemBuyBtn_", ""));
					String itemKey = shopItemKeys[itemIndex];
					String rewardKey = shopItemIcons[itemIndex];
					String[] itemInfo = GameData.getInstance().getDataInfo(itemKey);
					int itemLimit = Integer.parseInt(itemInfo[2]);
					int itemCount = GameUtils.parseIntSafe(itemInfo[1]);
					if (itemLimit - itemCount > 0) {
						// shopItem1 to shopItem3 are earned through a rewarded ad. Their entries
						// in shopItemGemCosts are never charged, because this branch returns
						// before the gem path.
						if (itemKey.equals("shopItem1") || itemKey.equals("shopItem2") || itemKey.equals("shopItem3")) {
							if (GameUtils.platform != null && GameUtils.adsHandler != null) {
								if (GameUtils.platform.isNetworkAvailable()) {
									GameUtils.adsHandler.callback = new InputCallback() {
										@Override
										public void onSuccess(String result) {
											try {
												String[] data = GameData.getInstance().getDataInfo(itemKey);
												int dataLimit = Integer.parseInt(data[2]);
												// The callback re-reads the stored row and
												// increments that, rather than using itemCount
												// captured at click time.
												int newCount = GameUtils.parseIntSafe(data[1]) + 1;
												GameSave.getInstance().updateValue("dataInfos", "level", GameSave.getInstance().toSql(newCount), GameSave.getInstance().quote(itemKey));
												data[1] = GameUtils.intToString(newCount);
												int rewardAmount = GameUtils.parseIntSafe(data[3]);
												double reward = rewardAmount;
												GameUtils.addItem(rewardKey, reward);
												i_2 label = (i_2) button.R0("shopItemBuyBtnDesLb");
												if (label != null) {
													label.U0("( " + newCount + " / " + dataLimit + " )");
												}
												if (newCount >= dataLimit) {
													button.R1(true);
												}
												GameData.getInstance().addQuestProgress("QB99", 1.0F, "QC99", 1.0F, "QD99", 1.0F, "QW99", 1.0F);
												GameData.getInstance().addMissionProgress("QM99", 1);
												if (GameData.getInstance().isEventActive()) {
													GameData.getInstance().addEventProgress("QE99a", 1.0F);
													GameData.getInstance().addEventProgress("QE99b", 1.0F);
												}
												GameUtils.showRewardPopup(ShopPanel.this.L(), GameUtils.getText("shop." + itemKey), rewardKey, GameUtils.formatNumber(reward, 5));
												SoundManager.getInstance().play("btnClick1");
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(String message) {}
									};
									if (GameSave.getInstance().isAdsRemoved()) {
										GameUtils.adsHandler.callback.onSuccess("");
									} else {
										GameUtils.platform.showRewardedAd();
									}
								} else if (ShopPanel.this.L() != null) {
									GameUtils.showMessage(ShopPanel.this.L(), GameUtils.getText("error.connection"));
								}
							}
							return;
						}
						if (itemKey.equals("shopItem8")) {
							long gem = Long.parseLong(GameSave.getInstance().getGem(false));
							// The price is read at the current count. After a purchase, the amount
							// label and button text read entry newCount for the next purchase, so
							// both arrays need an entry at that index.
							int cost = shopItem8Cost[itemCount];
							if (gem < cost) {
								if (ShopPanel.this.L() != null) {
									GameUtils.showToast(ShopPanel.this.L(), GameUtils.getText("error.buy.gem"), 1.0F);
								}
								return;
							}
							GameSave.getInstance().useGem(false, cost);
						} else {
							long gem = Long.parseLong(GameSave.getInstance().getGem(false));
							int cost = shopItemGemCosts[itemIndex];
							if (gem < cost) {
								if (ShopPanel.this.L() != null) {
									GameUtils.showToast(ShopPanel.this.L(), GameUtils.getText("error.buy.gem"), 1.0F);
								}
								return;
							}
							GameSave.getInstance().useGem(false, cost);
						}
						GameData.getInstance().refreshGem();
						int newCount = itemCount + 1;
						GameSave.getInstance().updateValue("dataInfos", "level", GameSave.getInstance().toSql(newCount), GameSave.getInstance().quote(itemKey));
						itemInfo[1] = GameUtils.intToString(newCount);
						int rewardAmount = GameUtils.parseIntSafe(itemInfo[3]);
						double reward = itemKey.equals("shopItem8") ? shopItem8Amount[itemCount] : rewardAmount;
						GameUtils.addItem(rewardKey, reward);
						i_2 label = (i_2) button.R0("shopItemBuyBtnDesLb");
						if (label != null) {
							label.U0("( " + newCount + " / " + itemLimit + " )");
						}
						if (newCount >= itemLimit) {
							button.R1(true);
						}
						if (itemKey.equals("shopItem8")) {
							i_2 amountText = (i_2) shopItemScroll.R0("shopItemDesLb_" + itemIndex);
							if (amountText != null) {
								amountText.U0("x " + shopItem8Amount[newCount]);
							}
							button.a2(GameUtils.formatNumber(shopItem8Cost[newCount], 6));
						}
						GameUtils.showRewardPopup(ShopPanel.this.L(), GameUtils.getText("shop." + itemKey), rewardKey, GameUtils.formatNumber(reward, 5));
						SoundManager.getInstance().play("btnClick1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return table;
	}

	/**
	 * Builds the mileage panel once, with items in rows of three (indices 2, 5 and 8 end a row).
	 */
	public void showMileageTab() {
		if (this.mileagePanel == null) {
			(this.mileagePanel = new q_2()).j0(10.0F, 0.0F, 680.0F, 790.0F);
			this.productPanel.H0(this.mileagePanel);
			q_2 header = new q_2();
			header.G1(new g2.l_2(GameUtils.getAtlas("gui").m("message_list_d")));
			header.j0(0.0F, this.mileagePanel.B() - 50.0F, 680.0F, 50.0F);
			this.mileagePanel.H0(header);
			d2.b_2 noticeIcon = new f_2(GameUtils.getAtlas("icon").m("notice_icon"));
			noticeIcon.j0(10.0F, 10.0F, 30.0F, 30.0F);
			header.H0(noticeIcon);
			i_2 mileageHelp = new i_2(GameUtils.getText("other.mileage.help"), GameUtils.getLabelStyle());
			mileageHelp.j0(50.0F, 10.0F, 150.0F, 30.0F);
			mileageHelp.R0(0.9F);
			mileageHelp.O0(8);
			mileageHelp.l0(k1.b_2.f);
			header.H0(mileageHelp);
			d2.b_2 mileageBg = new f_2(GameUtils.getAtlas("gui").m("titleBg2"));
			mileageBg.j0(530.0F, 10.0F, 140.0F, 30.0F);
			mileageBg.y0(d2.i_2.enabled);
			header.H0(mileageBg);
			d2.b_2 mileageIcon = new f_2(GameUtils.getAtlas("icon").m("mileage"));
			mileageIcon.j0(mileageBg.P(), mileageBg.R() + 1.0F, 28.0F, 28.0F);
			d2.i_2 disabled = d2.i_2.disabled;
			mileageIcon.y0(disabled);
			header.H0(mileageIcon);
			i_2 mileageLabel = GameData.getInstance().createMileageLabel();
			mileageLabel.j0(mileageBg.P() + 40.0F, mileageBg.R(), 75.0F, mileageBg.B());
			mileageLabel.O0(16);
			mileageLabel.y0(disabled);
			header.H0(mileageLabel);
			mileageBg.o(new g2.d_2() {
				@Override
				public void l(d2.f_2 event, float x, float y) {
					GameUtils.showInfoPopup(ShopPanel.this.L(), "mileage", 425, 800);
				}
			});
			q_2 itemTable = this.mileageTable = new q_2().I1();
			l_2 itemScroll = new l_2(itemTable, new l_2.d_2());
			itemScroll.B1(false);
			itemScroll.j0(0.0F, 20.0F, 680.0F, 710.0F);
			this.mileagePanel.H0(itemScroll);
			for (int i = 0; i < this.mileageKeys.length; i++) {
				if (i != 2 && i != 5 && i != 8) {
					this.mileageTable.g1(createMileageItem(this.mileageKeys[i], i)).x(220.0F).q(5.0F).i(300.0F).o(6.0F);
				} else {
					this.mileageTable.g1(createMileageItem(this.mileageKeys[i], i)).x(220.0F).i(300.0F).o(6.0F).s();
				}
			}
		}
	}

	/**
	 * Builds the product panel once; later calls only refresh the gem ad button and mileage mark.
	 */
	public void showProductTab() {
		if (this.productPanel == null) {
			(this.productPanel = new q_2()).j0(10.0F, 20.0F, 700.0F, 840.0F);
			H0(this.productPanel);
			q_2 header = new q_2();
			header.G1(new g2.l_2(GameUtils.getAtlas("gui").m("message_list_d")));
			header.j0(0.0F, this.productPanel.B() - 40.0F, 700.0F, 50.0F);
			this.productPanel.H0(header);
			(this.gemTabButton = new h_2(GameUtils.getText("other.gem"), this.tabStyle)).j0(10.0F, 5.0F, 130.0F, 40.0F);
			this.gemTabButton.P1(true);
			f_2 mark = this.gemTabMark = new f_2(GameUtils.getAtlas("icon").m("notification_small_icon"));
			mark.z0(false);
			this.gemTabMark.r0(this.gemTabButton.O() - 20.0F, this.gemTabButton.B() - 20.0F);
			this.gemTabButton.H0(this.gemTabMark);
			(this.packTab1Button = new h_2(GameUtils.getText("shop.tab.pack1"), this.tabStyle)).j0(this.gemTabButton.P() + this.gemTabButton.O() + 3.0F, this.gemTabButton.R(), 130.0F, this.gemTabButton.B());
			(this.packTab2Button = new h_2(GameUtils.getText("shop.tab.pack2"), this.tabStyle)).j0(this.packTab1Button.P() + this.gemTabButton.O() + 3.0F, this.gemTabButton.R(), 130.0F, this.gemTabButton.B());
			(this.mileageTabButton = new h_2(GameUtils.getText("other.mileage"), this.tabStyle)).j0(this.packTab2Button.P() + this.gemTabButton.O() + 3.0F, this.gemTabButton.R(), 130.0F, this.gemTabButton.B());
			(this.mileageMark = new f_2(GameUtils.getAtlas("icon").m("notification_small_icon"))).z0(false);
			this.mileageMark.r0(this.mileageTabButton.O() - 20.0F, this.mileageTabButton.B() - 20.0F);
			this.mileageTabButton.H0(this.mileageMark);
			(this.eventTabButton = new h_2(GameUtils.getText("other.event"), this.tabStyle)).j0(this.mileageTabButton.P() + this.gemTabButton.O() + 3.0F, this.gemTabButton.R(), 130.0F, this.gemTabButton.B());
			// the event tab stays open until the end of the event day
			Calendar calendar = GameUtils.parseDate(this.eventDate, "yyyy-MM-dd");
			calendar.add(Calendar.DATE, 1);
			if (GameData.getInstance().getServerTime() <= calendar.getTimeInMillis()) {
				this.eventActive = true;
				// The mark shows until showEventTab stores eventDate under "eventShopDate", so it
				// appears once per event date.
				if (!GameSave.getInstance().getPreference("eventShopDate", "").equals(this.eventDate)) {
					(this.eventMark = new f_2(GameUtils.getAtlas("icon").m("notification_small_icon"))).z0(true);
					this.eventMark.r0(this.eventTabButton.O() - 20.0F, this.eventTabButton.B() - 20.0F);
					this.eventTabButton.H0(this.eventMark);
				}
			}
			header.H0(this.gemTabButton);
			header.H0(this.packTab1Button);
			header.H0(this.packTab2Button);
			header.H0(this.mileageTabButton);
			header.H0(this.eventTabButton);
			g2.c_2 tabListener = new g2.c_2() {
				@Override
				public void b(g2.c_2.a_2 event, d2.b_2 actor) {
					if (!((h_2) actor).L1()) {
						return;
					}
					SoundManager.getInstance().play("uiClick1");
					if (gemScroll != null) {
						gemScroll.z0(gemTabButton.L1());
					}
					if (packScrollO != null) {
						packScrollO.z0(packTab1Button.L1());
					}
					if (packScrollM != null) {
						packScrollM.z0(packTab2Button.L1());
					}
					if (mileagePanel != null) {
						mileagePanel.z0(mileageTabButton.L1());
					}
					if (eventPanel != null) {
						eventPanel.z0(eventTabButton.L1());
					}
					// The gem scroll is built with the panel. Pack and mileage panels are built on
					// first selection, and the early returns keep them from being built twice.
					if (!gemTabButton.L1()) {
						if (packTab1Button.L1()) {
							if (packScrollO != null) {
								return;
							}
							q_2 packTable = new q_2();
							packScrollO = new l_2(packTable, new l_2.d_2());
							packScrollO.B1(false);
							packScrollO.j0(5.0F, 0.0F, 690.0F, 790.0F);
							for (int i = 0; i < packConfigB.length; i++) {
								if (i != 1 && i != 3 && i != 5) {
									packTable.g1(createPackItem(packConfigB[i], i)).x(340.0F).q(5.0F).i(370.0F).o(5.0F);
								} else {
									packTable.g1(createPackItem(packConfigB[i], i)).x(340.0F).i(370.0F).o(5.0F).s();
								}
							}
							productPanel.H0(packScrollO);
						} else if (packTab2Button.L1()) {
							if (packScrollM != null) {
								return;
							}
							q_2 packTable = new q_2();
							packScrollM = new l_2(packTable, new l_2.d_2());
							packScrollM.B1(false);
							packScrollM.j0(5.0F, 0.0F, 690.0F, 790.0F);
							for (int i = 0; i < packConfigC.length; i++) {
								if (i != 1 && i != 3 && i != 5) {
									packTable.g1(createPackItemC(packConfigC[i], i)).x(340.0F).q(5.0F).i(370.0F).o(5.0F);
								} else {
									packTable.g1(createPackItemC(packConfigC[i], i)).x(340.0F).i(370.0F).o(5.0F).s();
								}
							}
							productPanel.H0(packScrollM);
						} else if (mileageTabButton.L1()) {
							showMileageTab();
						} else if (eventTabButton.L1()) {
							showEventTab();
						}
					}
				}
			};
			f2.b_2 tabGroup = new f2.b_2<>();
			tabGroup.i(1);
			tabGroup.h(1);
			tabGroup.a(this.gemTabButton);
			tabGroup.a(this.packTab1Button);
			tabGroup.a(this.packTab2Button);
			tabGroup.a(this.mileageTabButton);
			tabGroup.a(this.eventTabButton);
			this.gemTabButton.o(tabListener);
			this.packTab1Button.o(tabListener);
			this.packTab2Button.o(tabListener);
			this.mileageTabButton.o(tabListener);
			this.eventTabButton.o(tabListener);
			q_2 gemTable = this.gemShopPanel = new q_2().I1();
			(this.gemScroll = new l_2(gemTable, new l_2.d_2())).B1(false);
			this.gemScroll.j0(10.0F, 0.0F, 680.0F, 790.0F);
			this.productPanel.H0(this.gemScroll);
			this.gemShopPanel.g1(createAdsGemItem("adsGemFree", 0)).x(680.0F).i(100.0F).o(4.0F).b(3).s();
			this.gemShopPanel.g1(createAdsGemItem("adsGem", 0)).x(680.0F).i(100.0F).o(16.0F).b(3).s();
			for (int i = 0; i < this.shopGemKeys.length; i++) {
				// Indices 2 and 5 end each group with s(), giving rows of three. With six keys,
				// index 8 never occurs.
				if (i != 2 && i != 5 && i != 8) {
					this.gemShopPanel.g1(createGemItem(this.shopGemKeys[i], i)).x(200.0F).q(0.0F).i(270.0F).o(15.0F);
				} else {
					this.gemShopPanel.g1(createGemItem(this.shopGemKeys[i], i)).x(200.0F).i(270.0F).o(15.0F).s();
				}
			}
		}
		updateAdsGemButton();
		updateMileageMark();
	}

	/**
	 * Builds one cash gem card. The purchase goes through billing, and on success only the labels
	 * change here.
	 */
	public q_2 createGemItem(String key, int index) {
		q_2 table = new q_2();
		table.G1(new g2.l_2(GameUtils.getAtlas("gui").m("panelbox2")));
		d2.b_2 line = new f_2(GameUtils.getAtlas("gui").m("line4"));
		line.j0(20.0F, 215.0F, 160.0F, 15.0F);
		table.H0(line);
		i_2 titleLabel = new i_2(GameUtils.getText("shop.shopGem") + " " + (index + 1), GameUtils.getLabelStyle());
		titleLabel.l0(k1.b_2.C);
		titleLabel.j0(line.P(), line.R() + 22.0F, line.O(), 20.0F);
		titleLabel.O0(1);
		titleLabel.R0(0.9F);
		table.H0(titleLabel);
		d2.b_2 icon = new f_2(GameUtils.getAtlas("icon").m(key));
		icon.j0(60.0F, line.R() - 100.0F, 80.0F, 80.0F);
		table.H0(icon);
		d2.b_2 mileageIcon = new f_2(GameUtils.getAtlas("icon").m("mileage"));
		mileageIcon.j0(10.0F, line.R() - 25.0F, 20.0F, 20.0F);
		table.H0(mileageIcon);
		i_2 mileageLabel = new i_2("x " + this.shopGemAmounts[index], GameUtils.getSmallLabelStyle());
		mileageLabel.O0(8);
		mileageLabel.j0(mileageIcon.P() + 25.0F, mileageIcon.R(), 30.0F, 20.0F);
		mileageLabel.R0(0.82F);
		table.H0(mileageLabel);
		i_2 amountLabel;
		// Before the first purchase, the doubled first-time amount and the "shop.shopGem.first"
		// label are shown. On success they switch to shopGemBonusTexts, e.g. shopgem1 goes from
		// "2,000 + 2,000" to "1,000 + 1,000".
		if (GameSave.getInstance().isPurchased(key)) {
			amountLabel = new i_2(this.shopGemBonusTexts[index], GameUtils.getSmallLabelStyle());
		} else {
			amountLabel = new i_2(this.shopGemFirstTexts[index], GameUtils.getSmallLabelStyle());
			k1.b_2 highlight = k1.b_2.t;
			amountLabel.l0(highlight);
			i_2 bonusLabel = new i_2(GameUtils.getTextWithArg("shop.shopGem.first", "2"), GameUtils.getDescLabelStyle());
			bonusLabel.o0("addRewardDesLb_" + key);
			bonusLabel.O0(16);
			bonusLabel.l0(highlight);
			bonusLabel.j0(90.0F, mileageIcon.R(), 100.0F, 20.0F);
			bonusLabel.R0(0.86F);
			table.H0(bonusLabel);
		}
		amountLabel.j0(titleLabel.P(), icon.R() - 25.0F, titleLabel.O(), 20.0F);
		amountLabel.o0("desLb_" + key);
		amountLabel.O0(1);
		amountLabel.R0(0.85F);
		table.H0(amountLabel);
		h_2 buyButton = new h_2(GameUtils.getText(this.shopGemButtonKeys[index]), GameUtils.getButtonStyle());
		buyButton.o0("shopGemBuyBtn_" + index);
		buyButton.j0(30.0F, 10.0F, 140.0F, 60.0F);
		buyButton.V1().R0(0.9F);
		table.H0(buyButton);
		buyButton.o(new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				try {
					// The index is recovered from "shopGemBuyBtn_<index>" set below. Keep the name
					// and shopGemKeys order in step.
					int gemIndex = Integer.parseInt(((h_2) actor).D().replace("shopGemBuyBtn_", ""));
					String productKey = shopGemKeys[gemIndex];
					if (GameUtils.platform.isNetworkAvailable()) {
						if (!GameUtils.platform.isSignedIn()) {
							GameUtils.platform.signIn();
							return;
						}
						if (GameUtils.billing != null) {
							LoadingPopup popup = GameUtils.getLoadingPopup();
							popup.setMessage(GameUtils.getText("other.wait"));
							ShopPanel.this.L().X(popup);
							GameUtils.billing.accountId = GameData.getInstance().userInfo.userId;
							GameUtils.billing.callback = new InputCallback() {
								@Override
								public void onSuccess(String result) {
									d2.e_2 gemTable = gemShopPanel;
									if (gemTable != null) {
										// The labels were named by product key ("desLb_shopgem1"),
										// not by index.
										i_2 label = (i_2) gemTable.R0("desLb_" + productKey);
										if (label != null) {
											label.U0(shopGemBonusTexts[gemIndex]);
											label.l0(k1.b_2.e);
										}
										d2.b_2 bonusLabel = (i_2) gemShopPanel.R0("addRewardDesLb_" + productKey);
										if (bonusLabel != null) {
											bonusLabel.c0();
										}
									}
									SoundManager.getInstance().play("btnClick1");
								}

								@Override
								public void onFailure(String message) {
									GameUtils.showMessage(ShopPanel.this.L(), message);
								}
							};
							GameUtils.platform.purchase(productKey);
						}
					} else if (ShopPanel.this.L() != null) {
						GameUtils.showMessage(ShopPanel.this.L(), GameUtils.getText("error.connection"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return table;
	}

	/**
	 * Builds an ad gem row. Counts come from getAdsInfo: index 0 used, 3 max, 4 reward.
	 */
	public q_2 createAdsGemItem(String key, int index) {
		double[] info = GameData.getInstance().getAdsInfo(key);
		int count = (int) info[0];
		int max = (int) info[3];
		int reward = (int) info[4];
		q_2 table = new q_2();
		table.G1(new g2.l_2(GameUtils.getAtlas("gui").m("message_list_d")));
		d2.b_2 frame = new f_2(GameUtils.getAtlas("icon").m("weapon1"));
		frame.j0(20.0F, 10.0F, 80.0F, 80.0F);
		table.H0(frame);
		d2.b_2 gemIcon = new f_2(GameUtils.getAtlas("icon").m("gem"));
		gemIcon.j0(frame.P() + 40.0F - 14.0F, frame.R() + 40.0F - 14.0F, 28.0F, 28.0F);
		table.H0(gemIcon);
		d2.b_2 titleBg = new f_2(GameUtils.getAtlas("gui").m("Bar_Player_Health_Back"));
		titleBg.j0(160.0F, 50.0F, 300.0F, 40.0F);
		table.H0(titleBg);
		i_2 titleLabel = new i_2(GameUtils.getText("ads." + key), GameUtils.getLabelStyle());
		titleLabel.l0(k1.b_2.C);
		titleLabel.j0(titleBg.P(), titleBg.R(), titleBg.O(), titleBg.B());
		titleLabel.j0(160.0F, titleBg.R(), 300.0F, 40.0F);
		titleLabel.R0(0.95F);
		titleLabel.O0(1);
		table.H0(titleLabel);
		i_2 rewardLabel = new i_2("x " + GameUtils.formatNumber(reward, 5), GameUtils.getSmallLabelStyle());
		rewardLabel.j0(titleLabel.P(), 15.0F, titleLabel.O(), 20.0F);
		rewardLabel.R0(0.95F);
		rewardLabel.O0(1);
		table.H0(rewardLabel);
		h_2 adsButton = new h_2("", GameUtils.getAdsButtonStyle());
		adsButton.o0("shopGemBtn_" + key);
		adsButton.j0(520.0F, 15.0F, 140.0F, 70.0F);
		table.H0(adsButton);
		// adsGemFree pays out on tap without an ad. adsGem needs a rewarded ad and starts a 300 s
		// cooldown. Each creation also stores freeGemMark or adsGemButton.
		if (key.equals("adsGemFree")) {
			adsButton.V1().R0(0.88F);
			adsButton.a2("(" + count + " / " + max + ")");
			(this.freeGemMark = new f_2(GameUtils.getAtlas("icon").m("notification_small_icon"))).z0(false);
			this.freeGemMark.r0(adsButton.O() - 25.0F, adsButton.B() - 25.0F);
			adsButton.H0(this.freeGemMark);
			// gemTabMark is created in showProductTab before these rows, so it exists on that
			// path.
			if (this.gemTabMark != null && count < max) {
				this.gemTabMark.z0(true);
				this.freeGemMark.z0(true);
			}
		} else if (key.equals("adsGem")) {
			adsButton.V1().R0(0.88F);
			adsButton.W1().r(16.0F);
			d2.b_2 adsIcon = new f_2(GameUtils.getAtlas("icon").m("ads"));
			adsIcon.j0(57.5F, 40.0F, 25.0F, 15.0F);
			adsButton.H0(adsIcon);
			this.adsGemButton = adsButton;
		}
		if (count >= max) {
			adsButton.R1(true);
		}
		adsButton.o(new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				try {
					h_2 clicked = (h_2) actor;
					String adsKey = clicked.D().replace("shopGemBtn_", "");
					double[] adsInfo = GameData.getInstance().getAdsInfo(adsKey);
					int adsCount = (int) adsInfo[0];
					int adsMax = (int) adsInfo[3];
					int adsReward = (int) adsInfo[4];
					if (adsCount < adsMax) {
						int newCount = adsCount + 1;
						if (adsKey.equals("adsGemFree")) {
							// The free gem stores only cnt and no time, so it never counts down.
							// It stays at R1(true) after one use until refreshShop or a rebuild.
							GameSave.getInstance().updateValue("activeTime", "cnt", Integer.toString(newCount), adsKey);
							adsInfo[0] = newCount;
							double gemAmount = adsReward;
							GameUtils.addItem("gem", gemAmount);
							clicked.a2("(" + newCount + " / " + adsMax + ")");
							clicked.R1(true);
							GameUtils.showRewardPopup(ShopPanel.this.L(), GameUtils.getText("ads." + adsKey), "gem", GameUtils.formatNumber(gemAmount, 5));
							SoundManager.getInstance().play("btnClick1");
							updateFreeGemMarks();
							GameData.getInstance().updateMark("shopMenuMark", "", 0);
						} else if (adsKey.equals("adsGem") && GameUtils.platform != null && GameUtils.adsHandler != null) {
							if (GameUtils.platform.isNetworkAvailable()) {
								GameUtils.adsHandler.callback = new InputCallback() {
									@Override
									public void onSuccess(String result) {
										try {
											double[] gemInfo = GameData.getInstance().getAdsInfo("adsGem");
											int gemCount = (int) gemInfo[0];
											int gemReward = (int) gemInfo[4];
											int updatedCount = gemCount + 1;
											long now = GameData.getInstance().getServerTime();
											// Count and server time are stored together. The time
											// drives the countdown in updateAdsGemButton.
											GameSave.getInstance().updateTwoValues("activeTime", "cnt", Integer.toString(updatedCount), "time", Long.toString(now), "adsGem");
											gemInfo[0] = updatedCount;
											gemInfo[1] = now;
											double gemAmount = gemReward;
											GameUtils.addItem("gem", gemAmount);
											a_2 gemButton = (h_2) gemScroll.R0("shopGemBtn_adsGem");
											if (gemButton != null) {
												gemButton.R1(true);
											}
											updateAdsGemButton();
											GameUtils.showRewardPopup(ShopPanel.this.L(), GameUtils.getText("ads.adsGem"), "gem", GameUtils.formatNumber(gemAmount, 5));
											SoundManager.getInstance().play("btnClick1");
											// Every completed rewarded ad (items, ad gems, ad
											// summons) advances QB99/QC99/QD99/QW99 and QM99, plus
											// QE99a/QE99b while an event runs.
											GameData.getInstance().addQuestProgress("QB99", 1.0F, "QC99", 1.0F, "QD99", 1.0F, "QW99", 1.0F);
											GameData.getInstance().addMissionProgress("QM99", 1);
											if (GameData.getInstance().isEventActive()) {
												GameData.getInstance().addEventProgress("QE99a", 1.0F);
												GameData.getInstance().addEventProgress("QE99b", 1.0F);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(String message) {}
								};
								if (GameSave.getInstance().isAdsRemoved()) {
									GameUtils.adsHandler.callback.onSuccess("");
								} else {
									GameUtils.platform.showRewardedAd();
								}
							} else if (ShopPanel.this.L() != null) {
								GameUtils.showMessage(ShopPanel.this.L(), GameUtils.getText("error.connection"));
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
	 * Builds a pack B or event card from a packConfig entry. The button name uses the row index.
	 */
	public q_2 createPackItem(String[] config, int index) {
		int count = 0;
		String key = config[0];
		String buyType = config[1];
		int limit = Integer.parseInt(config[2]);
		String buttonKey = config[3];
		String mileage = config[4];
		String[] info = GameData.getInstance().getDataInfo(key);
		if (info != null) {
			count = GameUtils.parseIntSafe(info[1]);
		}
		q_2 table = new q_2();
		table.G1(new g2.l_2(GameUtils.getAtlas("gui").m("panelBox5")));
		d2.b_2 ribbon = new f_2(GameUtils.getAtlas("gui").m("popup_title_ribbon_offline"));
		// With screenWidthValue 340, a 260-wide ribbon at 340 / 2 - 130 = 40 is centred. The icon
		// sits at 30, the button at 100 and the count label at 268.
		ribbon.j0(this.screenWidthValue / 2 - 130, 306.0F, 260.0F, 55.0F);
		table.H0(ribbon);
		i_2 titleLabel = new i_2(GameUtils.getText("shop." + key), GameUtils.getLabelStyle());
		titleLabel.j0(ribbon.P(), ribbon.R() + 24.0F, ribbon.O(), 20.0F);
		titleLabel.O0(1);
		titleLabel.R0(0.95F);
		if (!GameSave.getInstance().getLanguage().equals("ko") && key.equals("shoppackb3")) {
			titleLabel.R0(0.8F);
		}
		table.H0(titleLabel);
		d2.b_2 icon = new f_2(GameUtils.getAtlas("icon").m(key));
		float iconX;
		float iconY;
		if (key.equals("shoppackb5")) {
			iconX = this.screenWidthValue / 2 - 140;
			iconY = ribbon.R() - 100.0F;
		} else {
			iconX = this.screenWidthValue / 2 - 140;
			iconY = ribbon.R() - 115.0F;
		}
		icon.j0(iconX, iconY, 280.0F, 70.0F);
		table.H0(icon);
		d2.b_2 mileageIcon = new f_2(GameUtils.getAtlas("icon").m("mileage"));
		mileageIcon.j0(32.0F, ribbon.R() - 20.0F, 20.0F, 20.0F);
		table.H0(mileageIcon);
		i_2 mileageLabel = new i_2("x " + mileage, GameUtils.getSmallLabelStyle());
		mileageLabel.O0(8);
		mileageLabel.j0(mileageIcon.P() + 25.0F, mileageIcon.R(), 30.0F, 20.0F);
		mileageLabel.R0(0.82F);
		table.H0(mileageLabel);
		i_2 countLabel = new i_2(GameUtils.getTextWithArgs("shop.buyType" + buyType, Integer.toString(count), Integer.toString(limit)), GameUtils.getLabelStyle());
		// shoppackb5 shows fixed text and gets no "pCntLb_" name, so buyPack finds no count label
		// for it.
		if (key.equals("shoppackb5")) {
			countLabel.U0(GameSave.getInstance().getLanguage().equals("ko") ? "\uc601\uad6c \ubc84\ud504" : "permanent buff");
		} else {
			countLabel.o0("pCntLb_" + key);
		}
		countLabel.l0(k1.b_2.f);
		countLabel.j0(this.screenWidthValue - 72, mileageIcon.R(), 40.0F, 20.0F);
		countLabel.O0(16);
		countLabel.R0(0.82F);
		table.H0(countLabel);
		i_2 descLabel = new i_2(GameUtils.getText("shop." + key + ".des"), GameUtils.getDescLabelStyle());
		descLabel.O0(1);
		float descScale;
		if (key.equals("shoppackb5")) {
			descLabel.j0(ribbon.P(), 105.0F, ribbon.O(), 90.0F);
			descScale = 0.86F;
		} else if (key.equals("shoppackb8")) {
			descLabel.j0(ribbon.P(), 100.0F, ribbon.O(), 85.0F);
			descScale = 0.9F;
		} else {
			descLabel.j0(ribbon.P(), 100.0F, ribbon.O(), 85.0F);
			descScale = 0.95F;
		}
		descLabel.R0(descScale);
		table.H0(descLabel);
		h_2 buyButton = new h_2(GameUtils.getText(buttonKey), GameUtils.getButtonStyle());
		buyButton.o0("buyBtn_" + index);
		buyButton.j0(this.screenWidthValue / 2 - 70, 20.0F, 140.0F, 60.0F);
		table.H0(buyButton);
		if (count >= limit) {
			buyButton.R1(true);
		}
		buyButton.o(new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				try {
					buyPack((h_2) actor, config, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return table;
	}

	/**
	 * Builds a pack C card. Its listener re-reads packConfigC[index] at tap time.
	 */
	public q_2 createPackItemC(String[] config, int index) {
		int count = 0;
		String key = config[0];
		String buyType = config[1];
		int limit = Integer.parseInt(config[2]);
		String buttonKey = config[3];
		String mileage = config[4];
		String[] info = GameData.getInstance().getDataInfo(key);
		if (info != null) {
			count = GameUtils.parseIntSafe(info[1]);
		}
		q_2 table = new q_2();
		table.G1(new g2.l_2(GameUtils.getAtlas("gui").m("panelBox4")));
		d2.b_2 ribbon = new f_2(GameUtils.getAtlas("gui").m("shop_label_red"));
		ribbon.j0(this.screenWidthValue / 2 - 130, 306.0F, 260.0F, 55.0F);
		table.H0(ribbon);
		i_2 titleLabel = new i_2(GameUtils.getText("shop." + key), GameUtils.getLabelStyle());
		titleLabel.j0(ribbon.P(), ribbon.R() + 24.0F, ribbon.O(), 20.0F);
		titleLabel.O0(1);
		titleLabel.R0(0.95F);
		table.H0(titleLabel);
		d2.b_2 icon = new f_2(GameUtils.getAtlas("icon").m(key));
		icon.j0(this.screenWidthValue / 2 - 140, ribbon.R() - 115.0F, 280.0F, 70.0F);
		table.H0(icon);
		d2.b_2 mileageIcon = new f_2(GameUtils.getAtlas("icon").m("mileage"));
		mileageIcon.j0(32.0F, ribbon.R() - 20.0F, 20.0F, 20.0F);
		table.H0(mileageIcon);
		i_2 mileageLabel = new i_2("x " + mileage, GameUtils.getSmallLabelStyle());
		mileageLabel.O0(8);
		mileageLabel.j0(mileageIcon.P() + 25.0F, mileageIcon.R(), 30.0F, 20.0F);
		mileageLabel.R0(0.82F);
		table.H0(mileageLabel);
		i_2 countLabel = new i_2(GameUtils.getTextWithArgs("shop.buyType" + buyType, Integer.toString(count), Integer.toString(limit)), GameUtils.getLabelStyle());
		countLabel.o0("pCntLb_" + key);
		countLabel.j0(this.screenWidthValue - 72, mileageIcon.R(), 40.0F, 20.0F);
		countLabel.O0(16);
		countLabel.l0(k1.b_2.f);
		countLabel.R0(0.82F);
		table.H0(countLabel);
		i_2 descLabel = new i_2(GameUtils.getText("shop." + key + ".des"), GameUtils.getDescLabelStyle());
		descLabel.j0(ribbon.P(), 100.0F, ribbon.O(), 85.0F);
		descLabel.O0(1);
		table.H0(descLabel);
		descLabel.R0(key.equals("shoppackc6") ? 0.86F : 0.95F);
		h_2 buyButton = new h_2(GameUtils.getText(buttonKey), GameUtils.getButtonStyle());
		// Named by key, unlike createPackItem's "buyBtn_<index>", because refreshShop looks pack C
		// buttons up by key.
		buyButton.o0("buyBtn_" + key);
		buyButton.j0(this.screenWidthValue / 2 - 70, 20.0F, 140.0F, 60.0F);
		table.H0(buyButton);
		if (count >= limit) {
			buyButton.R1(true);
		}
		buyButton.o(new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				h_2 button = (h_2) actor;
				try {
					String[] packConfig = packConfigC[index];
					String packKey = packConfig[0];
					// shoppackc6 first opens ShopMenu and buys with its result as payload. The
					// limit is checked before the menu opens, and at the limit the tap does
					// nothing.
					if (packKey.equals("shoppackc6")) {
						int packLimit = Integer.parseInt(packConfig[2]);
						String[] data = GameData.getInstance().getDataInfo(packKey);
						if ((data != null ? GameUtils.parseIntSafe(data[1]) : 0) < packLimit) {
							// ShopMenu is built once and reused. Its callback is replaced on every
							// tap, so it always buys the current pack with this button.
							if (shopMenuDialog == null) {
								z_2.d_2 style = new z_2.d_2();
								style.b = Assets.manager.x(Assets.fontPath, l1.c_2.class);
								style.d = GameUtils.getShopDialogBackground();
								shopMenuDialog = new ShopMenu("", style);
							}
							shopMenuDialog.callback = new InputCallback() {
								@Override
								public void onSuccess(String result) {
									try {
										shopMenuDialog.T1(null);
										buyPack(button, packConfig, result);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(String message) {}
							};
							shopMenuDialog.setup("shopMenu", 5);
							shopMenuDialog.W1(ShopPanel.this.L(), null);
							shopMenuDialog.j0(Assets.screenWidth / 2 - 350, Assets.screenHeight / 2 - 350, 700.0F, 700.0F);
						}
					} else {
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
	 * Builds one mileage card. info[1] is the count, [2] the limit, [3] the period key.
	 */
	public q_2 createMileageItem(String key, int index) {
		String[] info = GameData.getInstance().getDataInfo(key);
		int count = GameUtils.parseIntSafe(info[1]);
		int limit = Integer.parseInt(info[2]);
		String period = info[3];
		q_2 table = new q_2();
		table.G1(new g2.l_2(GameUtils.getAtlas("gui").m("pass_reward_bg_normal")));
		i_2 titleLabel = new i_2(GameUtils.getText("other." + this.mileageIcons[index]), GameUtils.getLabelStyle());
		titleLabel.l0(k1.b_2.C);
		titleLabel.j0(20.0F, 250.0F, 180.0F, 40.0F);
		titleLabel.O0(1);
		titleLabel.R0(0.9F);
		table.H0(titleLabel);
		d2.b_2 frame;
		if (!key.equals("mileage8") && !key.equals("mileage9")) {
			frame = new f_2(GameUtils.getAtlas("icon").m("weapon1"));
		} else {
			frame = new f_2(GameUtils.getAtlas("icon").m("weapon5"));
		}
		frame.j0(60.0F, titleLabel.R() - 110.0F, 100.0F, 100.0F);
		table.H0(frame);
		f_2 icon = new f_2(GameUtils.getAtlas("icon").m(this.mileageIcons[index]));
		GameUtils.fitIcon(100, this.mileageIcons[index], icon);
		icon.r0(icon.P() + frame.P(), icon.R() + frame.R());
		table.H0(icon);
		i_2 amountLabel = new i_2("x " + GameUtils.formatNumber(this.mileageCosts[index], 5), GameUtils.getSmallLabelStyle());
		amountLabel.j0(titleLabel.P(), frame.R() - 30.0F, titleLabel.O(), 20.0F);
		amountLabel.O0(1);
		table.H0(amountLabel);
		// mileage1 has no period label, and its amount label is moved down instead.
		// updateMileageItems finds no label at index 0.
		if (!key.equals("mileage1")) {
			i_2 periodLabel = new i_2(GameUtils.getText("other.period." + period) + " ( " + count + " / " + limit + " )", GameUtils.getLabelStyle());
			periodLabel.o0("mBuyDesLb_" + index);
			periodLabel.j0(amountLabel.P(), amountLabel.R() - 25.0F, amountLabel.O(), 20.0F);
			periodLabel.R0(0.85F);
			periodLabel.O0(1);
			periodLabel.l0(k1.b_2.f);
			table.H0(periodLabel);
		} else {
			amountLabel.C0(frame.R() - 44.0F);
		}
		h_2 buyButton = new h_2(GameUtils.formatNumber(this.mileageBuyCosts[index], 5), GameUtils.getGemButtonStyle());
		buyButton.o0("mBuyBtn_" + index);
		buyButton.j0(40.0F, 10.0F, 140.0F, 60.0F);
		buyButton.W1().p(18.0F);
		table.H0(buyButton);
		if (count >= limit && limit > 0) {
			buyButton.R1(true);
		}
		d2.b_2 mileageIcon = new f_2(GameUtils.getAtlas("icon").m("mileage"));
		mileageIcon.j0(12.0F, 17.5F, 25.0F, 25.0F);
		buyButton.H0(mileageIcon);
		buyButton.o(new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				h_2 button = (h_2) actor;
				try {
					// The index is recovered from "mBuyBtn_<index>" and indexes mileageKeys,
					// mileageIcons, mileageCosts and mileageBuyCosts, which must stay aligned.
					int itemIndex = Integer.parseInt(button.D().replace("mBuyBtn_", ""));
					String mileageKey = mileageKeys[itemIndex];
					int mileagePoints = Integer.parseInt(GameSave.getInstance().getValue("mileage"));
					// A balance of 100,000 or more is spent in full and treated as 0 before the
					// price check, so that purchase then stops at error.buy.mileage.
					if (mileagePoints >= 100000) {
						GameSave.getInstance().useMileage(false, mileagePoints);
						GameData.getInstance().refreshMileage();
						mileagePoints = 0;
					}
					// The price comes from mileageBuyCosts. mileageCosts[itemIndex] is the
					// quantity granted (the "x N" label). For example, mileage1 costs 500 mileage
					// and grants 20,000 of "gem".
					int cost = mileageBuyCosts[itemIndex];
					if (mileagePoints < cost) {
						GameUtils.showToast(ShopPanel.this.L(), GameUtils.getText("error.buy.mileage"), 1.0F);
						SoundManager.getInstance().play("btnError");
						return;
					}
					String[] data = GameData.getInstance().getDataInfo(mileageKey);
					if (data != null) {
						int itemCount = GameUtils.parseIntSafe(data[1]);
						int itemLimit = Integer.parseInt(data[2]);
						String itemPeriod = data[3];
						// A limit of 0 means unlimited. Only a positive limit blocks once count
						// reaches it, the same rule as updateMileageItems and createMileageItem.
						if (itemCount >= itemLimit && itemLimit > 0) {
							GameUtils.showMessage(ShopPanel.this.L(), GameUtils.getText("error.nobuy"));
							return;
						}
						// mileage9 grants a hero item, so it is refused while one more would
						// exceed getHeroItemLimit(). The check runs before any count or mileage is
						// changed.
						if (mileageKey.startsWith("mileage9") && GameData.getInstance().getHeroItemCount() + 1 > GameData.getInstance().getHeroItemLimit()) {
							if (ShopPanel.this.L() != null) {
								GameUtils.showMessage(ShopPanel.this.L(),
										GameUtils.getTextWithArg("error.battle.heroItem", Integer.toString(GameData.getInstance().getHeroItemLimit())));
							}
							return;
						}
						int newCount = itemCount + 1;
						// The purchase count is persisted and mirrored into data[1] before mileage
						// is deducted and before the reward branch runs.
						GameSave.getInstance().updateValue("datainfos", "level", GameSave.getInstance().toSql(newCount), GameSave.getInstance().quote(mileageKey));
						data[1] = GameUtils.intToString(newCount);
						String rewardKey = mileageIcons[itemIndex];
						int rewardAmount = mileageCosts[itemIndex];
						GameSave.getInstance().useMileage(false, cost);
						GameData.getInstance().refreshMileage();
						updateMileageMark();
						if (mileageKey.startsWith("mileage8")) {
							RewardDialog dialog = GameUtils.getRewardDialog(ShopPanel.this.L());
							dialog.clearRewards();
							dialog.open();
							String[] heroes = GameData.getInstance().heroGrades[4];
							String heroKey = heroes[a2.g_2.l(0, heroes.length - 1)];
							String[] heroData = GameData.getInstance().getHeroData(heroKey);
							if (heroData != null) {
								int heroExp = GameUtils.parseIntSafe(heroData[2]) + 1;
								GameSave.getInstance().updateValue("hero", "exp", GameSave.getInstance().toSql(heroExp), GameUtils.heroDbKey(heroKey));
								heroData[2] = GameUtils.intToString(heroExp);
								dialog.addReward("hero", "5", heroKey, "", "");
								dialog.setTitle(GameUtils.getText("other.buy.finish"));
								GameData.getInstance().updateMark("heroMenuHeroIdExp", heroKey, heroExp);
							}
						} else if (mileageKey.startsWith("mileage9")) {
							RewardDialog dialog = GameUtils.getRewardDialog(ShopPanel.this.L());
							dialog.clearRewards();
							dialog.open();
							String weaponKey = GameUtils.randomWeaponKey("h") + "5";
							GameData.getInstance().giveWeapon(weaponKey, "5");
							dialog.addReward("weapon", "5", weaponKey, "1", "");
							dialog.setTitle(GameUtils.getText("other.buy.finish"));
							GameData.getInstance().heroItemChanged = true;
							GameData.getInstance().heroItemListChanged = true;
							GameData.getInstance().heroItemMarkChanged = true;
						} else {
							double amount = rewardAmount;
							GameUtils.addItem(rewardKey, amount);
							GameUtils.showRewardPopup(ShopPanel.this.L(), GameUtils.getText("other.buy.finish"), rewardKey, GameUtils.formatNumber(amount, 5));
							SoundManager.getInstance().play("btnClick1");
						}
						i_2 periodLabel = (i_2) mileageTable.R0("mBuyDesLb_" + itemIndex);
						if (periodLabel != null) {
							periodLabel.U0(GameUtils.getText("other.period." + itemPeriod) + " ( " + newCount + " / " + itemLimit + " )");
						}
						if (newCount >= itemLimit && itemLimit > 0) {
							button.R1(true);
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
	 * Builds the costume panel once. The transform list is built on first selection of its tab.
	 */
	public void showCostumeTab() {
		if (this.costumePanel == null) {
			(this.costumePanel = new q_2()).j0(10.0F, 20.0F, 700.0F, 840.0F);
			H0(this.costumePanel);
			q_2 header = new q_2();
			header.G1(new g2.l_2(GameUtils.getAtlas("gui").m("message_list_d")));
			header.j0(0.0F, this.costumePanel.B() - 40.0F, 700.0F, 50.0F);
			this.costumePanel.H0(header);
			(this.generalButton = new h_2(GameUtils.getText("other.general"), this.tabStyle)).j0(10.0F, 5.0F, 130.0F, 40.0F);
			this.generalButton.P1(true);
			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				this.generalButton.a2(GameUtils.getText("other.costume"));
			}
			(this.transformButton = new h_2(GameUtils.getText("other.transform"), this.tabStyle)).j0(this.generalButton.P() + this.generalButton.O() + 3.0F, this.generalButton.R(), 130.0F, this.generalButton.B());
			header.H0(this.generalButton);
			header.H0(this.transformButton);
			g2.c_2 tabListener = new g2.c_2() {
				@Override
				public void b(g2.c_2.a_2 event, d2.b_2 actor) {
					if (!((h_2) actor).L1()) {
						return;
					}
					SoundManager.getInstance().play("uiClick1");
					if (costumeScroll != null) {
						costumeScroll.z0(generalButton.L1());
					}
					if (transformScroll != null) {
						transformScroll.z0(transformButton.L1());
					}
					if (!generalButton.L1() && transformButton.L1() && transformScroll == null) {
						q_2 transformTable = new q_2().I1().A1().D1(15.0F);
						transformScroll = new l_2(transformTable, new l_2.d_2());
						transformScroll.B1(false);
						transformScroll.j0(10.0F, 0.0F, 680.0F, 790.0F);
						int round = Integer.parseInt(GameSave.getInstance().getValue("promotionRound"));
						String equipped = GameSave.getInstance().getValue("equipTrCostume");
						for (int i = 0; i < costumeSlotsB.length; i++) {
							if (i != 1 && i != 3 && i != 5) {
								transformTable.g1(createCostumeItem(i, equipped, costumeSlotsB[i], "b", round)).x(320.0F).q(10.0F).i(360.0F).o(5.0F);
							} else {
								transformTable.g1(createCostumeItem(i, equipped, costumeSlotsB[i], "b", round)).x(320.0F).i(360.0F).o(5.0F).s();
							}
						}
						costumePanel.H0(transformScroll);
					}
				}
			};
			f2.b_2 tabGroup = new f2.b_2<>();
			tabGroup.i(1);
			tabGroup.h(1);
			tabGroup.a(this.generalButton);
			tabGroup.a(this.transformButton);
			this.generalButton.o(tabListener);
			this.transformButton.o(tabListener);
			q_2 costumeTable = new q_2().I1().A1().D1(15.0F);
			l_2 scroll = this.costumeScroll = new l_2(costumeTable, new l_2.d_2());
			scroll.B1(false);
			this.costumeScroll.j0(10.0F, 0.0F, 680.0F, 790.0F);
			int round = Integer.parseInt(GameSave.getInstance().getValue("promotionRound"));
			String equipped = GameSave.getInstance().getValue("equipCostume");
			for (int i = 0; i < this.costumeSlotsA.length; i++) {
				if (i != 1 && i != 3 && i != 5 && i != 7) {
					costumeTable.g1(createCostumeItem(i, equipped, this.costumeSlotsA[i], "a", round)).x(320.0F).q(10.0F).i(360.0F).o(5.0F);
				} else {
					costumeTable.g1(createCostumeItem(i, equipped, this.costumeSlotsA[i], "a", round)).x(320.0F).i(360.0F).o(5.0F).s();
				}
			}
			this.costumePanel.H0(this.costumeScroll);
		}
	}

	/**
	 * Builds a costume card with preview, option text, price or equip button, and a lock overlay
	 * when the promotion requirement is not met.
	 */
	public q_2 createCostumeItem(int index, String equipped, String costume, String type, int round) {
		q_2 table = new q_2();
		table.G1(new g2.l_2(GameUtils.getAtlas("gui").m("panelBox4")));
		d2.b_2 ribbon = new f_2(GameUtils.getAtlas("gui").m("shop_label_red"));
		ribbon.j0(40.0F, 300.0F, 240.0F, 55.0F);
		table.H0(ribbon);
		i_2 nameLabel = new i_2("", GameUtils.getLabelStyle());
		nameLabel.j0(ribbon.P(), ribbon.R() + 20.0F, ribbon.O(), 22.0F);
		nameLabel.O0(1);
		table.H0(nameLabel);
		// An empty costume is the default, named "hero.costume1" for "a" and "hero.costume2"
		// otherwise.
		nameLabel.U0(GameUtils.getText(costume.length() > 0 ? "hero.costume" + costume : type.equals("a") ? "hero.costume1" : "hero.costume2"));
		Hero2 hero = new Hero2();
		hero.previewMode = true;
		hero.o0("heroHero");
		if (type.equals("a")) {
			hero.showCostume(-170.0F, 155.0F, costume);
		} else {
			hero.transformed = true;
			hero.showTransformCostume(-170.0F, 150.0F, costume);
		}
		hero.y0(d2.i_2.disabled);
		table.H0(hero);
		i_2 optionLabel = new i_2("", GameUtils.getDescLabelStyle());
		optionLabel.j0(60.0F, 105.0F, 200.0F, 20.0F);
		optionLabel.R0(0.95F);
		optionLabel.O0(1);
		table.H0(optionLabel);
		String hasInfo = "[TAN]" + GameUtils.getText("other.hasInfo") + "\n";
		h_2 equipButton = new h_2(GameUtils.getText("equip1"), GameUtils.getButtonStyle());
		equipButton.o0("cBuyBtn_" + index);
		equipButton.j0(85.0F, 20.0F, 160.0F, 60.0F);
		table.H0(equipButton);
		String costumeKey;
		String currency;
		String price;
		if (type.equals("a")) {
			costumeKey = this.costumeKeysA[index];
			currency = this.costumeCurrencyA[index];
			price = this.costumePriceA[index];
			GameData.getInstance().getOptionValue(costumeKey + "Data");
		} else {
			costumeKey = this.costumeKeysB[index];
			currency = this.costumeCurrencyB[index];
			price = this.costumePriceB[index];
		}
		int length = costume.length();
		String mileageText = "60";
		String optionText;
		if (length > 0) {
			int optionValue = (int) GameData.getInstance().getOptionValue(costumeKey + "Data");
			if (type.equals("a")) {
				optionText = hasInfo + GameUtils.getTextWithArg("item.option.shopcostumea", Integer.toString(optionValue));
				// shopcostumei and shopcostumeh add a transform option line (60 and 30), and the
				// label is moved to y 108.
				if (costumeKey.equals("shopcostumei")) {
					optionText = optionText + "\n" + GameUtils.getTextWithArg("item.option.shopcostumefa", "60");
					optionLabel.C0(108.0F);
				} else if (costumeKey.equals("shopcostumeh")) {
					optionText = optionText + "\n" + GameUtils.getTextWithArg("item.option.shopcostumefa", "30");
					optionLabel.C0(108.0F);
				}
			} else {
				optionText = hasInfo + GameUtils.getTextWithArg("item.option.shopcostumefa", Integer.toString(optionValue));
			}
		} else {
			if (type.equals("a")) {
				int optionValue = (int) GameData.getInstance().getOptionValue("shopcostume");
				optionText = hasInfo + GameUtils.getTextWithArg("item.option.shopcostumea", Integer.toString(optionValue));
			} else {
				int optionValue = (int) GameData.getInstance().getOptionValue("shopcostumef");
				optionText = hasInfo + GameUtils.getTextWithArg("item.option.shopcostumefa", Integer.toString(optionValue));
			}
		}
		optionLabel.U0(optionText);
		d2.b_2 cashButton;
		if (!currency.equals("")) {
			if (currency.equals("gem")) {
				if (!GameSave.getInstance().isPurchased(costumeKey)) {
					equipButton.W1().p(25.0F);
					d2.b_2 gemIcon = new f_2(GameUtils.getAtlas("icon").m("gem"));
					gemIcon.o0("gemIcon");
					gemIcon.j0(10.0F, equipButton.B() / 2.0F - 12.5F, 25.0F, 25.0F);
					equipButton.H0(gemIcon);
					// Locale.KOREA grouping turns 20000 into "20,000".
					equipButton.a2(String.format(Locale.KOREA, "%,d", Integer.valueOf(Integer.parseInt(price))));
				}
				cashButton = null;
			} else if (currency.equals("cash")) {
				if (!GameSave.getInstance().isPurchased(costumeKey)) {
					equipButton.a2(GameUtils.getText("other.shop." + price));
					String gemText;
					// buy99 shows 90 mileage and 20,000 gems; other cash prices show 60 and
					// 15,000.
					if (price.equals("buy99")) {
						mileageText = "90";
						gemText = "20,000";
					} else {
						gemText = "15,000";
					}
					d2.b_2 mileageIcon = new f_2(GameUtils.getAtlas("icon").m("mileage"));
					mileageIcon.o0("cash_mileageImg_" + costumeKey);
					mileageIcon.j0(25.0F, ribbon.R() - 25.0F, 20.0F, 20.0F);
					table.H0(mileageIcon);
					i_2 mileageLabel = new i_2("x " + mileageText, GameUtils.getSmallLabelStyle());
					mileageLabel.o0("cash_mileageLb_" + costumeKey);
					mileageLabel.O0(8);
					mileageLabel.j0(mileageIcon.P() + 25.0F, mileageIcon.R(), 30.0F, 20.0F);
					mileageLabel.R0(0.82F);
					table.H0(mileageLabel);
					d2.b_2 gemIcon = new f_2(GameUtils.getAtlas("icon").m("gem"));
					gemIcon.o0("cash_buyGemImg_" + costumeKey);
					gemIcon.j0(25.0F, mileageIcon.R() - 30.0F, 20.0F, 20.0F);
					table.H0(gemIcon);
					i_2 gemLabel = new i_2("x " + gemText, GameUtils.getSmallLabelStyle());
					gemLabel.o0("cash_buyGemLb_" + costumeKey);
					gemLabel.O0(8);
					gemLabel.j0(gemIcon.P() + 25.0F, gemIcon.R(), 30.0F, 20.0F);
					gemLabel.R0(0.82F);
					table.H0(gemLabel);
				}
				cashButton = null;
			} else if (currency.equals("gemcash") && !GameSave.getInstance().isPurchased(costumeKey)) {
				equipButton.B0(24.0F);
				equipButton.W1().p(25.0F);
				d2.b_2 gemIcon = new f_2(GameUtils.getAtlas("icon").m("gem"));
				gemIcon.o0("gemIcon");
				gemIcon.j0(10.0F, equipButton.B() / 2.0F - 12.5F, 25.0F, 25.0F);
				equipButton.H0(gemIcon);
				equipButton.a2(String.format(Locale.KOREA, "%,d", Integer.valueOf(Integer.parseInt(price))));
				cashButton = new h_2(GameUtils.getText("other.shop.buy69"), GameUtils.getButtonStyle());
				cashButton.o0("cBuy2Btn_" + index);
				cashButton.j0(186.0F, 20.0F, 110.0F, 60.0F);
				table.H0(cashButton);
				d2.b_2 mileageIcon = new f_2(GameUtils.getAtlas("icon").m("mileage"));
				mileageIcon.o0("cash_mileageImg_" + costumeKey);
				mileageIcon.j0(25.0F, ribbon.R() - 25.0F, 20.0F, 20.0F);
				table.H0(mileageIcon);
				i_2 mileageLabel = new i_2("x 60", GameUtils.getSmallLabelStyle());
				mileageLabel.o0("cash_mileageLb_" + costumeKey);
				mileageLabel.O0(8);
				mileageLabel.j0(mileageIcon.P() + 25.0F, mileageIcon.R(), 30.0F, 20.0F);
				mileageLabel.R0(0.82F);
				table.H0(mileageLabel);
				d2.b_2 buyGemIcon = new f_2(GameUtils.getAtlas("icon").m("gem"));
				buyGemIcon.o0("cash_buyGemImg_" + costumeKey);
				buyGemIcon.j0(25.0F, mileageIcon.R() - 30.0F, 20.0F, 20.0F);
				table.H0(buyGemIcon);
				i_2 gemLabel = new i_2("x 15,000", GameUtils.getSmallLabelStyle());
				gemLabel.o0("cash_buyGemLb_" + costumeKey);
				gemLabel.O0(8);
				gemLabel.j0(buyGemIcon.P() + 25.0F, buyGemIcon.R(), 30.0F, 20.0F);
				gemLabel.R0(0.82F);
				table.H0(gemLabel);
			} else {
				cashButton = null;
			}
		} else {
			cashButton = null;
		}
		if (equipped.equals(costume)) {
			equipButton.R1(true);
		}
		g2.c_2 costumeListener = new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				try {
					String name = actor.D();
					// Takes the digits after the first '_', so "cBuyBtn_3" and "cBuy2Btn_3" both
					// give slot 3.
					int slot = Integer.parseInt(name.substring(name.indexOf('_') + 1));
					String slotKey = type.equals("a") ? costumeKeysA[slot] : costumeKeysB[slot];
					// The empty key at index 0 is the default costume and can always be equipped.
					// Other slots need isPurchased on their key, otherwise the tap does nothing.
					if (slotKey.length() == 0 || GameSave.getInstance().isPurchased(slotKey)) {
						equipCostume(type, slot);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		equipButton.o(costumeListener);
		if (cashButton != null) {
			cashButton.o(costumeListener);
		}
		// An overlay is added when the requirement exceeds the current round. unlockCostumes finds
		// it by "costumeTblLock_<index>".
		if (type.equals("a") && this.costumePromoA[index] > round || type.equals("b") && this.costumePromoB[index] > round) {
			q_2 lock = new q_2();
			lock.o0("costumeTblLock_" + index);
			lock.j0(15.0F, 5.0F, 285.0F, 80.0F);
			lock.G1(GameUtils.createColorDrawable(290, 80, new k1.b_2(0.0F, 0.0F, 0.0F, 0.8F)));
			lock.y0(d2.i_2.enabled);
			d2.b_2 lockIcon = new f_2(GameUtils.getAtlas("icon").m("stage_frame_icon_lock"));
			lockIcon.j0(lock.O() / 2.0F - 14.0F, lock.B() / 2.0F - 6.0F, 28.0F, 35.0F);
			lock.H0(lockIcon);
			int requiredRound;
			if (type.equals("a")) {
				requiredRound = this.costumePromoA[index];
			} else {
				requiredRound = this.costumePromoB[index];
			}
			String promotion = "[TAN]" + GameUtils.getText("promotion" + requiredRound) + "[WHITE]";
			i_2 lockLabel = new i_2(GameUtils.getTextWithArg("other.unlock.promotion", promotion), GameUtils.getDescLabelStyle());
			lockLabel.j0(0.0F, lock.B() / 2.0F - 30.0F, lock.O(), 20.0F);
			lockLabel.O0(1);
			lock.H0(lockLabel);
			table.H0(lock);
			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				lockLabel.R0(0.86F);
			}
		}
		return table;
	}

	/**
	 * Builds one summon row: gauge, reward marker, ad button and 1/11/33 buy buttons, plus the "r"
	 * stage lock.
	 */
	public q_2 createSummonItem(int index, String type) {
		q_2 table = new q_2();
		table.G1(new g2.l_2(GameUtils.getAtlas("gui").m("detailBg")));
		d2.b_2 titleBg = new f_2(GameUtils.getAtlas("gui").m("Bar_Player_Health_Back"));
		titleBg.j0(10.0F, 170.0F, 170.0F, 40.0F);
		table.H0(titleBg);
		i_2 titleLabel = new i_2(GameUtils.getText("shop.summon." + type), GameUtils.getLabelStyle());
		titleLabel.O0(1);
		titleLabel.j0(titleBg.P(), titleBg.R(), titleBg.O(), titleBg.B());
		table.H0(titleLabel);
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			titleLabel.R0(0.82F);
		}
		SkillEffectWidget effect;
		// Only s, c and r widgets are kept in fields for updateSummonTab. The "k" widget is local
		// and is not refreshed there.
		if (type.equals("s")) {
			(this.summonSGauge = new SkillEffectWidget()).r0(10.0F, 30.0F);
			this.summonSGauge.setType(type);
			effect = this.summonSGauge;
		} else if (type.equals("c")) {
			(this.summonCGauge = new SkillEffectWidget()).r0(10.0F, 30.0F);
			this.summonCGauge.setType(type);
			effect = this.summonCGauge;
		} else if (type.equals("r")) {
			(this.summonRGauge = new SkillEffectWidget()).r0(10.0F, 30.0F);
			this.summonRGauge.setType(type);
			effect = this.summonRGauge;
		} else {
			effect = new SkillEffectWidget();
			effect.r0(10.0F, 30.0F);
			effect.setType(type);
		}
		table.H0(effect);
		double[] quest = GameData.getInstance().getQuestInfo("QA" + type);
		int claimedLevel = (int) quest[0];
		int exp = (int) quest[1];
		int level = GameData.getInstance().getSummonLevel(type, exp);
		// The display level is level + 1, but from the last index of the level table on it shows
		// the table length. With 10 entries, level 3 shows 4, and level 9 or higher shows 10.
		int displayLevel = level >= GameData.getInstance().getSummonLevelTable(type).length - 1 ? GameData.getInstance().getSummonLevelTable(type).length : level + 1;
		int levelExp = GameData.getInstance().getLevelExp(type, level);
		// Exp inside the current level is total exp minus getTotalExp(type, level). For example,
		// exp 350 with getTotalExp 300 fills 50 of levelExp.
		int currentExp = exp - GameData.getInstance().getTotalExp(type, level);
		ProgressGauge gauge = new ProgressGauge(0.0F, levelExp, 1.0F, false, 260.0F, 22.0F, this.gaugeStyle);
		gauge.o0("summonLvBar_" + type);
		gauge.j0(220.0F, 120.0F, 260.0F, 22.0F);
		gauge.e1(currentExp);
		table.H0(gauge);
		NoticeActor rewardIcon = new NoticeActor(type);
		rewardIcon.j0(gauge.P() - 7.5F, gauge.R() + 25.0F, 40.0F, 40.0F);
		rewardIcon.o0("summonPerActor_" + type);
		table.H0(rewardIcon);
		d2.b_2 levelLabel = new i_2(GameUtils.getText("other.summon.level") + " " + displayLevel, GameUtils.getLabelStyle());
		levelLabel.o0("summonLb_" + type);
		levelLabel.j0(gauge.P() + 40.0F, gauge.R() + 32.0F, 200.0F, 25.0F);
		levelLabel.y0(d2.i_2.disabled);
		table.H0(levelLabel);
		// Only a level above the claimed one marks the reward here. updateSummonLevel also marks
		// it when the levels are equal and currentExp exceeds levelExp.
		if (level > claimedLevel) {
			rewardIcon.rewardReady = true;
		}
		rewardIcon.o(new g2.d_2() {
			@Override
			public void l(d2.f_2 event, float x, float y) {
				try {
					NoticeActor icon = (NoticeActor) event.e();
					if (icon != null) {
						String summonType = icon.type;
						if (icon.rewardReady) {
							String questKey = "QA" + summonType;
							double[] questInfo = GameData.getInstance().getQuestInfo(questKey);
							int claimed = (int) questInfo[0];
							int questExp = (int) questInfo[1];
							int summonLevel = GameData.getInstance().getSummonLevel(summonType, questExp);
							GameData.getInstance().getLevelExp(summonType, summonLevel);
							GameData.getInstance().getTotalExp(summonType, summonLevel);
							if (summonLevel > claimed) {
								int nextLevel = claimed + 1;
								GameSave.getInstance().updateValue("quest", "level", GameSave.getInstance().toSql(nextLevel), questKey);
								questInfo[0] = nextLevel;
								// rewardReady stays true while unclaimed levels remain, so
								// repeated taps claim one level each.
								if (nextLevel >= summonLevel) {
									icon.rewardReady = false;
								}
								// One level is claimed per tap: claimed rises by 1, and the reward
								// row is min(claimed, last row), so levels beyond the table repeat
								// the last row. With 5 rows and claimed 7, row 4 is used.
								int lastRow = GameData.getInstance().getSummonRewards(summonType).length - 1;
								int rewardRow = claimed >= lastRow ? lastRow : claimed;
								// reward row format: "gems,grade:count"
								String[] reward = GameData.getInstance().getSummonRewards(summonType)[rewardRow].split(",");
								// Example: "100,3:2" gives 100 gems and count 2 at grade 3. A row
								// without ':' or with non-numeric parts throws and is caught
								// below.
								String[] itemReward = reward[1].split(":");
								int gemAmount = Integer.parseInt(reward[0]);
								String gradeText = itemReward[0];
								String countText = itemReward[1];
								int grade = Integer.parseInt(gradeText);
								int rewardCount = Integer.parseInt(countText);
								RewardDialog dialog = GameUtils.getRewardDialog(ShopPanel.this.L());
								dialog.clearRewards();
								dialog.open();
								double gems = gemAmount;
								GameUtils.addItem("gem", gems);
								dialog.addReward("item", "1", "gem", GameUtils.formatNumber(gems, 5), "");
								// Type "k" grants rewardCount random skills of that grade. Other
								// types add weapon key type + grade, e.g. "s3", with the grade
								// converted by getWeaponGrade for the dialog.
								if (summonType.equals("k")) {
									for (int i = 0; i < rewardCount; i++) {
										String skillKey = GameData.getInstance().randomSkill(grade);
										GameUtils.addSkill(skillKey, 1);
										dialog.addReward("skill", gradeText, skillKey, "1", "");
									}
									GameData.getInstance().skillChanged = true;
								} else {
									int weaponGrade = GameData.getInstance().getWeaponGrade(grade);
									String weaponKey = summonType + gradeText;
									GameUtils.addWeapon(weaponKey, rewardCount);
									dialog.addReward("weapon", Integer.toString(weaponGrade), weaponKey, Integer.toString(rewardCount), "");
									GameData.getInstance().weaponChanged = true;
								}
								dialog.setTitle(GameUtils.getText("other.reward"));
							}
							return;
						}
						// Tapping when no reward is ready opens the rate dialog instead. It is
						// cached under "itemPerDialog" and built only once.
						ItemRateDialog rateDialog = (ItemRateDialog) GameUtils.dialogCache.l("itemPerDialog");
						if (rateDialog == null) {
							z_2.d_2 style = new z_2.d_2();
							style.b = Assets.manager.x(Assets.fontPath, l1.c_2.class);
							style.d = GameUtils.getInfoDialogBackground();
							rateDialog = new ItemRateDialog("", style);
							GameUtils.dialogCache.t("itemPerDialog", rateDialog);
						}
						rateDialog.setType(summonType);
						rateDialog.W1(ShopPanel.this.L(), null);
						rateDialog.j0(Assets.screenWidth / 2 - 300, Assets.screenHeight / 2 - 400, 600.0F, 800.0F);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// adsButtons[index] must line up with adsShopKeys[index] (S, C, K, R), because
		// updateAdsButtons walks both by the same i. That is why the constructor builds items 0
		// "s", 1 "c", 2 "k", 3 "r".
		this.adsButtons[index] = new h_2("", GameUtils.getAdsButtonStyle());
		this.adsButtons[index].o0("adsBtn_" + type);
		this.adsButtons[index].j0(gauge.P() + gauge.O() + 15.0F, gauge.R() - 7.5F, 120.0F, 40.0F);
		this.adsButtons[index].W1().p(26.0F);
		this.adsButtons[index].V1().R0(0.9F);
		table.H0(this.adsButtons[index]);
		d2.b_2 adsIcon = new f_2(GameUtils.getAtlas("icon").m("ads"));
		adsIcon.j0(12.0F, 12.5F, 25.0F, 15.0F);
		this.adsButtons[index].H0(adsIcon);
		g2.c_2 adsConfirmListener = new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				if (GameUtils.platform != null && GameUtils.adsHandler != null) {
					if (GameUtils.platform.isNetworkAvailable()) {
						// adsHandler has a single callback field. This assignment replaces any
						// callback another ad button installed, so it has to be set right before
						// the ad or the direct onSuccess below.
						GameUtils.adsHandler.callback = new InputCallback() {
							@Override
							public void onSuccess(String result) {
								try {
									// adsShopType holds whichever ad button was tapped last, not a
									// value owned by this listener, so the key is rebuilt from
									// that shared field: "k" becomes "adsShopK", matching the
									// entries in adsShopKeys.
									String adsKey = "adsShop" + adsShopType.toUpperCase();
									double[] adsInfo = GameData.getInstance().getAdsInfo(adsKey);
									if (adsInfo != null) {
										int newCount = (int) adsInfo[0] + 1;
										int adsExp = (int) adsInfo[2];
										int newExp = adsExp + 1;
										int cappedCount = (int) adsInfo[3];
										int baseSummons = (int) adsInfo[4];
										int summonLimit = (int) adsInfo[5];
										int summons = baseSummons + adsExp;
										// The stored count is clamped to the max at index 3. With
										// max 5, a completion that would make 6 still stores 5.
										if (newCount < cappedCount) {
											cappedCount = newCount;
										}
										long now = GameData.getInstance().getServerTime();
										// Summons granted are base (index 4) plus accumulated exp
										// (index 2), capped at index 5. Once base + exp is already
										// over the cap, only cnt and time are written to storage
										// and exp is left as stored. Example: base 10, exp 3, cap
										// 20 grants 13 and stores exp 4; base 10, exp 12 grants
										// 20.
										if (summons > summonLimit) {
											GameSave.getInstance().updateTwoValues("activeTime", "cnt", Integer.toString(cappedCount), "time",
													Long.toString(now), adsKey);
										} else {
											GameSave.getInstance().updateThreeValues("activeTime", "cnt", Integer.toString(cappedCount), "exp",
													Integer.toString(newExp), "time", Long.toString(now), adsKey);
										}
										adsInfo[0] = cappedCount;
										adsInfo[1] = now;
										adsInfo[2] = newExp;
										// summonLimit is reused here as the amount to grant,
										// min(base + exp, cap).
										if (summons < summonLimit) {
											summonLimit = summons;
										}
										RewardDialog dialog = GameUtils.getRewardDialog(ShopPanel.this.L());
										dialog.setSource(ShopPanel.this);
										dialog.open();
										if (adsShopType.equals("k")) {
											dialog.summonSkills('s', 0, summonLimit);
										} else {
											dialog.summonWeapons('s', adsShopType, 0, summonLimit);
										}
										GameData.getInstance().addQuestProgress("QB99", 1.0F, "QC99", 1.0F, "QD99", 1.0F, "QW99", 1.0F);
										GameData.getInstance().addMissionProgress("QM99", 1);
										if (GameData.getInstance().isEventActive()) {
											GameData.getInstance().addEventProgress("QE99a", 1.0F);
											GameData.getInstance().addEventProgress("QE99b", 1.0F);
										}
										updateAdsButtons();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String message) {}
						};
						// With ads removed, onSuccess is called directly, so the reward, count and
						// cooldown stamp apply without showing a rewarded ad.
						// GameUtils.getActiveDialog().T1(null) runs on both paths first.
						if (GameSave.getInstance().isAdsRemoved()) {
							GameUtils.getActiveDialog().T1(null);
							GameUtils.adsHandler.callback.onSuccess("");
						} else {
							GameUtils.getActiveDialog().T1(null);
							GameUtils.platform.showRewardedAd();
						}
					} else if (ShopPanel.this.L() != null) {
						GameUtils.showMessage(ShopPanel.this.L(), GameUtils.getText("error.connection"));
					}
				}
			}
		};
		this.adsButtons[index].o(new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				// "adsBtn_k" gives "k". It is stored in adsShopType for the confirm callback to
				// read later.
				String summonType = ((h_2) actor).D().replace("adsBtn_", "");
				adsShopType = summonType;
				String adsKey = "adsShop" + adsShopType.toUpperCase();
				double[] adsInfo = GameData.getInstance().getAdsInfo(adsKey);
				if (adsInfo != null && adsInfo[0] < adsInfo[3]) {
					int adsExp = (int) adsInfo[2];
					int baseSummons = (int) adsInfo[4];
					int summonLimit = (int) adsInfo[5];
					int summons = baseSummons + adsExp;
					// Shows the same min(base + exp, cap) against the cap, e.g. "13 / 20". It uses
					// exp from before this watch adds 1 in the callback.
					String detail = GameUtils.getTextWithArgs("confirm.ads2", Integer.toString(summons >= summonLimit ? summonLimit : summons), Integer.toString(summonLimit));
					if (ShopPanel.this.L() != null) {
						GameUtils.getConfirmDialog(ShopPanel.this.L())
								.showConfirm("weaponAds", adsConfirmListener, GameUtils.getText("ads.show"), GameUtils.getText("confirm.ads1"), detail, adsKey);
					}
				}
			}
		});
		h_2 buyOneButton = new h_2(String.format(Locale.KOREA, "%,d", Integer.valueOf(this.summonCosts[index][0])), GameUtils.getGemButtonStyle());
		buyOneButton.o0("buyBtn1_" + type);
		buyOneButton.j0(gauge.P(), 20.0F, 125.0F, 70.0F);
		buyOneButton.W1().p(25.0F).r(20.0F);
		d2.b_2 gemIcon1 = new f_2(GameUtils.getAtlas("icon").m("gem"));
		gemIcon1.j0(10.0F, 12.0F, 25.0F, 25.0F);
		buyOneButton.H0(gemIcon1);
		i_2 oneLabel = new i_2(GameUtils.getTextWithArg("other.summon.info.cnt", "x 1"), GameUtils.getLabelStyle());
		oneLabel.j0(0.0F, 40.0F, 120.0F, 20.0F);
		oneLabel.R0(0.9F);
		oneLabel.O0(1);
		buyOneButton.H0(oneLabel);
		h_2 buyElevenButton = new h_2(String.format(Locale.KOREA, "%,d", Integer.valueOf(this.summonCosts[index][1])), GameUtils.getGemButtonStyle());
		buyElevenButton.o0("buyBtn2_" + type);
		buyElevenButton.j0(buyOneButton.P() + 135.0F, buyOneButton.R(), buyOneButton.O(), buyOneButton.B());
		buyElevenButton.W1().p(25.0F).r(20.0F);
		d2.b_2 gemIcon2 = new f_2(GameUtils.getAtlas("icon").m("gem"));
		gemIcon2.j0(10.0F, 12.0F, 25.0F, 25.0F);
		buyElevenButton.H0(gemIcon2);
		i_2 elevenLabel = new i_2(GameUtils.getTextWithArg("other.summon.info.cnt", "x 11"), GameUtils.getLabelStyle());
		elevenLabel.j0(0.0F, 40.0F, 120.0F, 20.0F);
		elevenLabel.R0(0.9F);
		elevenLabel.O0(1);
		buyElevenButton.H0(elevenLabel);
		h_2 buyThirtyThreeButton = new h_2(String.format(Locale.KOREA, "%,d", Integer.valueOf(this.summonCosts[index][2])), GameUtils.getGemButtonStyle());
		buyThirtyThreeButton.o0("buyBtn3_" + type);
		buyThirtyThreeButton.j0(buyElevenButton.P() + 135.0F, buyOneButton.R(), buyOneButton.O(), buyOneButton.B());
		buyThirtyThreeButton.W1().p(25.0F).r(20.0F);
		d2.b_2 gemIcon3 = new f_2(GameUtils.getAtlas("icon").m("gem"));
		gemIcon3.j0(10.0F, 12.0F, 25.0F, 25.0F);
		buyThirtyThreeButton.H0(gemIcon3);
		i_2 thirtyThreeLabel = new i_2(GameUtils.getTextWithArg("other.summon.info.cnt", "x 33"), GameUtils.getLabelStyle());
		thirtyThreeLabel.j0(0.0F, 40.0F, 120.0F, 20.0F);
		thirtyThreeLabel.R0(0.9F);
		thirtyThreeLabel.O0(1);
		buyThirtyThreeButton.H0(thirtyThreeLabel);
		table.H0(buyOneButton);
		table.H0(buyElevenButton);
		table.H0(buyThirtyThreeButton);
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			oneLabel.R0(0.78F);
			elevenLabel.R0(0.78F);
			thirtyThreeLabel.R0(0.78F);
		}
		g2.c_2 buyListener = new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				String name = ((h_2) actor).D();
				try {
					if (!GameUtils.platform.isNetworkAvailable()) {
						if (ShopPanel.this.L() != null) {
							GameUtils.showMessage(ShopPanel.this.L(), GameUtils.getText("error.connection"));
						}
						return;
					}
					long gem = Long.parseLong(GameSave.getInstance().getGem(false));
					String summonType = "";
					int summonCount;
					// The name prefix sets the count: buyBtn1_ is 1, buyBtn2_ is 11, buyBtn3_ is
					// 33. The suffix is the summon type. showQuestHint looks these buttons up by
					// the same names.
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
						summonCount = 1;
					}
					int cost;
					// The charge row depends on type: "k" uses row 2, "r" row 3, and every other
					// type row 0. The "c" buttons display row 1 but are charged from row 0, so
					// rows 0 and 1 must stay equal.
					if (summonType.equals("k")) {
						if (summonCount == 1) {
							cost = summonCosts[2][0];
						} else if (summonCount == 11) {
							cost = summonCosts[2][1];
						} else {
							cost = summonCosts[2][2];
						}
					} else if (summonType.equals("r")) {
						// While the "r" lock is in place, taps return silently with no message.
						if (weaponLocked && GameSave.getInstance().getMaxStage() <= weaponUnlockExp) {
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
						cost = summonCosts[0][0];
					} else if (summonCount == 11) {
						cost = summonCosts[0][1];
					} else {
						cost = summonCosts[0][2];
					}
					if (gem < cost) {
						if (ShopPanel.this.L() != null) {
							GameUtils.showToast(ShopPanel.this.L(), GameUtils.getText("error.buy.gem"), 1.0F);
						}
						return;
					}
					RewardDialog dialog = GameUtils.getRewardDialog(ShopPanel.this.L());
					dialog.setSource(ShopPanel.this);
					dialog.open();
					if (summonType.equals("k")) {
						// The cost is passed to the dialog with the count, not deducted in this
						// listener. Only the balance check and saveSummon happen here.
						dialog.summonSkills('k', cost, summonCount);
					} else {
						dialog.summonWeapons('g', summonType, cost, summonCount);
					}
					GameData.getInstance().saveSummon();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		buyOneButton.o(buyListener);
		buyElevenButton.o(buyListener);
		buyThirtyThreeButton.o(buyListener);
		// "r" is locked while max stage is 200 or less. updateSummonTab finds "weaponTblRLock" and
		// clears weaponLocked once the stage passes 200.
		if (type.equals("r") && GameSave.getInstance().getMaxStage() <= this.weaponUnlockExp) {
			this.weaponLocked = true;
			q_2 lock = new q_2();
			lock.o0("weaponTblRLock");
			lock.j0(0.0F, 5.0F, 640.0F, 210.0F);
			lock.G1(GameUtils.createColorDrawable(640, 210, new k1.b_2(0.0F, 0.0F, 0.0F, 0.8F)));
			lock.y0(d2.i_2.enabled);
			d2.b_2 lockIcon = new f_2(GameUtils.getAtlas("icon").m("stage_frame_icon_lock"));
			lockIcon.j0(lock.O() / 2.0F - 17.5F, lock.B() / 2.0F + 10.0F, 35.0F, 44.0F);
			lock.H0(lockIcon);
			// With weaponUnlockExp 200, (200 - 1) / 200 is 0, so the key is "stage.type0".
			String stageText = "[GOLD]" + GameUtils.getText("stage.type" + (this.weaponUnlockExp - 1) / 200) + "[WHITE]";
			i_2 lockLabel = new i_2(GameUtils.getTextWithArg("other.unlock.wave1", stageText), GameUtils.getDescLabelStyle());
			lockLabel.j0(0.0F, lock.B() / 2.0F - 20.0F, lock.O(), 20.0F);
			lockLabel.O0(1);
			lock.H0(lockLabel);
			table.H0(lock);
		}
		return table;
	}

	/**
	 * Drawing also drives the countdown refresh, at most once per second.
	 */
	@Override
	public void u(l1.b_2 batch, float parentAlpha) {
		super.u(batch, parentAlpha);
		try {
			// refresh the ad countdowns once per second
			if (t0_2.a() - this.lastTick > TimeUnit.SECONDS.toMillis(1L)) {
				this.lastTick = t0_2.a();
				// Only the tab whose L1() is true is updated, and only while its timer flag is
				// set. The summon tab wins if both are true.
				if (this.summonButton.L1() && this.hasActiveTimer) {
					updateAdsButtons();
				} else if (this.productTabButton.L1() && this.adsGemTimerActive) {
					updateAdsGemButton();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
