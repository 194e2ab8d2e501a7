package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.grow.HeroScreen;

/**
 * shopItemIds, shopIconNames and shopPrices are read by the same index, so shopItemIds may hold at
 * most three ids.
 */
public class HeroShopPopup extends BasePopup {

	/**
	 * Field initializers run before the constructor body, so heroShopItems must be loaded before
	 * this popup is built.
	 */
	String[] shopItemIds = GameData.getInstance().heroShopItems;
	String[] shopIconNames = {"crystal", "crystalMagic", "crystal"};
	f2.q_2 shopPanel;
	/**
	 * Prices are used only for rows other than heroShopItem1.
	 */
	final int[] shopPrices = {0,500,500};
	HeroScreen shopListener;
	f2.f_2 notificationIcon;

	public HeroShopPopup(String id, f2.z_2.d_2 config, HeroScreen heroScreen) {
		super(id, config);
		shopListener = heroScreen;
		shopPanel = new f2.q_2().j1();
		float popWidth = 620f;
		float popHeight = 400f;

		shopPanel.j0(40f, 120f, popWidth, popHeight);
		R1().H0(shopPanel);

		d2.b_2 lineActor = new f2.f_2(GameUtils.getAtlas("gui").m("line4"));
		float lineWidth = 320f;
		float lineY = shopPanel.B() - 30f;
		float lineX = (shopPanel.O() / 2f) - (lineWidth / 2f);
		lineActor.j0(lineX, lineY, lineWidth, 15f);
		shopPanel.H0(lineActor);

		f2.i_2 label = new f2.i_2(GameUtils.localize("other.hero.shop"), GameUtils.getPrimaryButtonStyle());
		label.j0((shopPanel.O() / 2f) - 100f
				, lineActor.R() + 26f
				, 200f, 20f);
		label.O0(1);
		label.R0(1.1f);

		shopPanel.H0(label);

		for (int i = 0; i < shopItemIds.length; i++) {
			f2.q_2 shopItem = createShopItem(i);
			shopPanel.g1(shopItem).x(200).i(280).q(i < 2 ? 5.0f : 0.0f);
		}

		o(new g2.d_2() {
			@Override
			public void l(d2.f_2 evt, float x, float y) {
				if (evt.e() instanceof HeroShopPopup) {
					if (x > shopPanel.P() && x <= shopPanel.P() + shopPanel.O() &&
							y > shopPanel.R() && y <= shopPanel.R() + shopPanel.B())
						return;
					T1(null);
				}
			}
		});
	}

	@Override
	public void openPopup() {
		super.openPopup();
	}

	public void refreshShopItems(){
		for (int i = 0; i < shopItemIds.length; i++){
			String shopItemId =  shopItemIds[i];
			String[] shopInfo = GameData.getInstance().getData(shopItemId);
			if(shopInfo != null)
			{
				// With a maximum of 3 and 1 used, 2 remain, the label reads "( 1 / 3 )" and the
				// button gets R1(false). At 0 or below it gets R1(true).
				int maxTryCnt = Integer.parseInt(shopInfo[2]);
				int usedCnt = GameUtils.decodeInt(shopInfo[1]);
				int remainCnt = maxTryCnt - usedCnt;
				f2.h_2 buyBtn = shopPanel.R0("shopItemBuyBtn_" + i);
				if(buyBtn != null){
					if(remainCnt > 0){
						buyBtn.R1(false);
					}
					else{
						buyBtn.R1(true);
					}
				}
				f2.i_2 shopItemBuyBtnDesLb = shopPanel.R0("shopItemBuyBtnDesLb_" + i);
				if(shopItemBuyBtnDesLb != null){
					String des =  "( " +usedCnt+" / "+maxTryCnt+" )";
					shopItemBuyBtnDesLb.U0(des);
				}
			}

		}
		// notificationIcon gets z0(true) here regardless of the counts.
		if(notificationIcon != null) notificationIcon.z0(true);
	}

	/**
	 * Unlike refreshShopItems, there is no null check here, so every shop id needs a record.
	 * shopInfo[1] holds the encoded used count, [2] the plain maximum and [3] the encoded amount
	 * granted per purchase.
	 */
	public f2.q_2 createShopItem(int index) {
		String shopItemID = shopItemIds[index];
		String[] shopInfo = GameData.getInstance().getData(shopItemID);

		int usedCnt = GameUtils.decodeInt(shopInfo[1]);
		int maxTryCnt = Integer.parseInt(shopInfo[2]);
		int remainCnt = maxTryCnt - usedCnt;
		int defaultCnt = GameUtils.decodeInt(shopInfo[3]);

		f2.q_2 buttonPanel = new f2.q_2();
		g2.l_2 bg = new g2.l_2(GameUtils.getAtlas("gui").m("panelBox4"));
		buttonPanel.G1(bg);

		d2.b_2 baseEH = new f2.f_2(GameUtils.getAtlas("icon").m("weapon1"));
		baseEH.j0(50, 120, 100, 100);
		buttonPanel.H0(baseEH);

		d2.b_2 iMerge = new f2.f_2(GameUtils.getAtlas("icon").m(shopIconNames[index]));
		iMerge.j0(
				baseEH.P() + ((baseEH.O() / 2) - 15)
				, baseEH.R() + ((baseEH.B() / 2) - 10)
				, 30
				, 30
		);
		buttonPanel.H0(iMerge);

		//버튼명
		f2.i_2 startLabel = new f2.i_2(GameUtils.localize("shop." + shopItemIds[index]), GameUtils.getPrimaryButtonStyle());
		startLabel.j0(baseEH.P(), baseEH.R() + baseEH.B() + 15, baseEH.O(), 15);
		startLabel.O0(1);
		startLabel.l0(k1.b_2.C);
		startLabel.R0(0.88f);

		buttonPanel.H0(startLabel);

		//아이템수량
		f2.i_2 levelLabel = new f2.i_2("X " + GameUtils.formatLargeNumber(defaultCnt, 6),
				GameUtils.getPanelButtonStyle());
		levelLabel.j0(baseEH.P(), baseEH.R() + 5, baseEH.O(), 20);
		levelLabel.O0(1);
		levelLabel.R0(0.9f);

		buttonPanel.H0(levelLabel);

		//구매가능 횟수
		String tryCntLble = "( "+ usedCnt+" / "+maxTryCnt+" )";
		f2.i_2 levelLabel2 = new f2.i_2(tryCntLble,
				GameUtils.getPanelButtonStyle());
		levelLabel2.o0("shopItemBuyBtnDesLb_" + index);
		levelLabel2.j0(baseEH.P(), 85, baseEH.O(), 20);
		levelLabel2.R0(0.9f);
		levelLabel2.O0(1);
		levelLabel2.l0(k1.b_2.f);

		buttonPanel.H0(levelLabel2);

		// BUTTON
		f2.h_2 rewardBtn = new f2.h_2("",  GameUtils.getDarkBlueButton());
		rewardBtn.o0("shopItemBuyBtn_" + index);
		rewardBtn.j0(30, 10, 140, 65);

		// heroShopItem1 is matched by id, not index. It is free, never checks shopPrices, and is
		// the only row given notificationIcon; a second row with that id would replace the field.
		if (shopItemID.equals("heroShopItem1")) {
			rewardBtn.a2(GameUtils.localize("other.free"));
			notificationIcon = new f2.f_2(GameUtils.getAtlas("icon").m("notification_small_icon"));
			notificationIcon.z0(false);
			notificationIcon.r0(
					rewardBtn.O() - 25
					, rewardBtn.B() - 25
			);
			rewardBtn.H0(notificationIcon);
			if(remainCnt > 0){
				notificationIcon.z0(true);
			}
		} else {
			rewardBtn.W1().p(20);
			rewardBtn.a2(GameUtils.formatLargeNumber(shopPrices[index], 5));
			d2.b_2 iGem = new f2.f_2(GameUtils.getAtlas("icon").m("gem"));
			iGem.j0(
					12
					, (rewardBtn.B() / 2f - 13)
					, 25
					, 25
			);
			rewardBtn.H0(iGem);
		}
		if(remainCnt > 0){
			rewardBtn.R1(false);
		}
		else{
			rewardBtn.R1(true);
		}
		buttonPanel.H0(rewardBtn);

		// Button event listener
		rewardBtn.o(new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 evt, d2.b_2 tar) {
				try {
					f2.h_2 shopItemBuyBtn = (f2.h_2) tar;
					// The index comes from the button name "shopItemBuyBtn_"+index. Counts are
					// read again here rather than taken from when the row was built.
					String td = shopItemBuyBtn.D().replace("shopItemBuyBtn_", "");
					int selectedShopItemIdx = Integer.parseInt(td);
					String selectedShopItemId = shopItemIds[selectedShopItemIdx];
					String iconName = shopIconNames[selectedShopItemIdx];
					String[] shopIconInfo = GameData.getInstance().getData(selectedShopItemId);

					int maxTryCnt2 = Integer.parseInt(shopIconInfo[2]);
					int usedCnt2 = GameUtils.decodeInt(shopIconInfo[1]);
					int remainCnt2 = maxTryCnt2 - usedCnt2;
					if(remainCnt2 > 0){
						if(selectedShopItemId.equals("heroShopItem1")){
							notificationIcon.z0(false);
						}
						else{
							// The gem text must parse as a plain long. Otherwise the exception is
							// caught below and nothing is bought.
							long ggem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
							if (ggem < shopPrices[selectedShopItemIdx]) {
								if (L() != null) {
									GameUtils.showFloatMessage(
											HeroShopPopup.this.L(),
											GameUtils.localize("error.buy.gem"), 1.0f);
								}
								return;
							}
							else{
								// Gems are taken before the count is stored and the reward
								// applied.
								GameSave.getInstance().changeGem(false, shopPrices[selectedShopItemIdx]);
								GameData.getInstance().refreshGem();
							}
						}

						int nextUsedCnt = usedCnt2 + 1;

						String usedCntt = GameSave.getInstance().encodeValue(nextUsedCnt);
						// The stored and cached counts both advance, so the next click sees the
						// new total.
						GameSave.getInstance().updateRow("dataInfos", "level", usedCntt, GameSave.getInstance().encodeValue(selectedShopItemId));
						shopIconInfo[1] = GameUtils.encodeInt(nextUsedCnt);

						double addCnt = GameUtils.decodeInt(shopIconInfo[3]);

						GameUtils.applyReward(iconName, addCnt);
						f2.i_2 shopItemBuyBtnDesLb = shopPanel.R0("shopItemBuyBtnDesLb_" + selectedShopItemIdx);
						if(shopItemBuyBtnDesLb != null){
							String des =  "( " +nextUsedCnt+" / "+maxTryCnt2+" )";
							shopItemBuyBtnDesLb.U0(des);
						}
						// With a maximum of 3 and 2 used, this purchase makes 3 and the button
						// gets R1(true).
						if(nextUsedCnt >= maxTryCnt2){
							shopItemBuyBtn.R1(true);
						}

						GameUtils.showTextMessage(
								HeroShopPopup.this.L(), GameUtils.localize("other.buy.finish"),
								iconName, GameUtils.formatLargeNumber(addCnt, 5));

						SoundManager.getInstance().playEffect("btnClick1");
						if(selectedShopItemId.equals("heroShopItem1")){
							// Only the free item reports to the hero screen.
							if(shopListener != null)shopListener.updateCounts(0,1,0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return buttonPanel;
	}

}
