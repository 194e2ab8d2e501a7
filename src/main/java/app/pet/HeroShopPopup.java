/*
 * Shows a hero shop popup with one card for each id in GameData's heroShopItems, and each card
 * allows a limited number of purchases. Per-item state lives in the GameData record for that id:
 * index 1 is the used count, 2 the maximum and 3 the amount granted per purchase. Buy buttons and
 * count labels are named by card index, so refreshShopItems and the click handler can find them
 * again. The item heroShopItem1 is free and carries a notification badge; the others cost gems
 * from shopPrices. A click on the popup itself outside the panel closes it.
 */
package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.grow.HeroScreen;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

public class HeroShopPopup extends BasePopup {

	String[] shopItemIds = GameData.getInstance().heroShopItems;
	/**
	 * Indexed by the same position as shopItemIds, as is shopPrices, so both need an entry for
	 * every shop item.
	 */
	String[] shopIconNames = {"crystal", "crystalMagic", "crystal"};
	Table shopPanel;
	/**
	 * Prices in gems by card index. Index 0 is unused for heroShopItem1, which is labelled free
	 * and charges nothing.
	 */
	final int[] shopPrices = {0,500,500};
	HeroScreen shopListener;
	/**
	 * Badge on the free item's button, assigned only when the heroShopItem1 card is built.
	 */
	Image notificationIcon;

	public HeroShopPopup(String id, Window.WindowStyle config, HeroScreen heroScreen) {
		super(id, config);
		shopListener = heroScreen;
		shopPanel = new Table().center();
		float popWidth = 620f;
		float popHeight = 400f;

		shopPanel.setBounds(40f, 120f, popWidth, popHeight);
		getContentTable().addActor(shopPanel);

		Actor lineActor = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		float lineWidth = 320f;
		float lineY = shopPanel.getHeight() - 30f;
		float lineX = (shopPanel.getWidth() / 2f) - (lineWidth / 2f);
		lineActor.setBounds(lineX, lineY, lineWidth, 15f);
		shopPanel.addActor(lineActor);

		Label label = new Label(GameUtils.localize("other.hero.shop"), GameUtils.getPrimaryButtonStyle());
		label.setBounds((shopPanel.getWidth() / 2f) - 100f
				, lineActor.getY() + 26f
				, 200f, 20f);
		label.setAlignment(1);
		label.setFontScale(1.1f);

		shopPanel.addActor(label);

		for (int i = 0; i < shopItemIds.length; i++) {
			Table shopItem = createShopItem(i);
			// Cards are 200 wide with 5 of padding after the first two, so three cards take 610 of
			// the 620-wide panel.
			shopPanel.add(shopItem).width(200).height(280).padRight(i < 2 ? 5.0f : 0.0f);
		}

		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent evt, float x, float y) {
				// Only clicks whose target is the popup itself count, so clicks on cards or
				// buttons never close it. Points inside the panel bounds are ignored.
				if (evt.getTarget() instanceof HeroShopPopup) {
					if (x > shopPanel.getX() && x <= shopPanel.getX() + shopPanel.getWidth() &&
							y > shopPanel.getY() && y <= shopPanel.getY() + shopPanel.getHeight())
						return;
					hide(null);
				}
			}
		});
	}

	@Override
	public void openPopup() {
		super.openPopup();
	}

	/**
	 * Re-reads each item's record and updates the buy button and count label found by their index
	 * names. Items with no record are skipped.
	 */
	public void refreshShopItems(){
		for (int i = 0; i < shopItemIds.length; i++){
			String shopItemId =  shopItemIds[i];
			String[] shopInfo = GameData.getInstance().getRecord(shopItemId);
			if(shopInfo != null)
			{
				// The maximum is parsed strictly while the used count goes through parseIntSafe,
				// so a malformed maximum throws here.
				int maxTryCnt = Integer.parseInt(shopInfo[2]);
				int usedCnt = GameUtils.parseIntSafe(shopInfo[1]);
				int remainCnt = maxTryCnt - usedCnt;
				TextButton buyBtn = shopPanel.findActor("shopItemBuyBtn_" + i);
				if(buyBtn != null){
					// The button stays enabled while any purchases remain; for example, used 3 of
					// max 3 leaves 0 and disables it.
					if(remainCnt > 0){
						buyBtn.setDisabled(false);
					}
					else{
						buyBtn.setDisabled(true);
					}
				}
				Label shopItemBuyBtnDesLb = shopPanel.findActor("shopItemBuyBtnDesLb_" + i);
				if(shopItemBuyBtnDesLb != null){
					String des =  "( " +usedCnt+" / "+maxTryCnt+" )";
					shopItemBuyBtnDesLb.setText(des);
				}
			}

		}
		if(notificationIcon != null) notificationIcon.setVisible(true);
	}

	/**
	 * Builds one card from the item's record. Unlike refreshShopItems it does not check the record
	 * for null, so every shop id needs a record.
	 */
	public Table createShopItem(int index) {
		String shopItemID = shopItemIds[index];
		String[] shopInfo = GameData.getInstance().getRecord(shopItemID);

		int usedCnt = GameUtils.parseIntSafe(shopInfo[1]);
		int maxTryCnt = Integer.parseInt(shopInfo[2]);
		int remainCnt = maxTryCnt - usedCnt;
		int defaultCnt = GameUtils.parseIntSafe(shopInfo[3]);

		Table buttonPanel = new Table();
		TextureRegionDrawable bg = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("panelBox4"));
		buttonPanel.setBackground(bg);

		Actor baseEH = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
		baseEH.setBounds(50, 120, 100, 100);
		buttonPanel.addActor(baseEH);

		Actor iMerge = new Image(GameUtils.getAtlas("icon").findRegion(shopIconNames[index]));
		// Centres a 30x30 icon near the middle of the 100x100 base image: x is 50 + (50 - 15) = 85
		// and y is 120 + (50 - 10) = 160.
		iMerge.setBounds(
				baseEH.getX() + ((baseEH.getWidth() / 2) - 15)
				, baseEH.getY() + ((baseEH.getHeight() / 2) - 10)
				, 30
				, 30
		);
		buttonPanel.addActor(iMerge);

		//버튼명
		Label startLabel = new Label(GameUtils.localize("shop." + shopItemIds[index]), GameUtils.getPrimaryButtonStyle());
		startLabel.setBounds(baseEH.getX(), baseEH.getY() + baseEH.getHeight() + 15, baseEH.getWidth(), 15);
		startLabel.setAlignment(1);
		startLabel.setColor(Color.TAN);
		startLabel.setFontScale(0.88f);

		buttonPanel.addActor(startLabel);

		//아이템수량
		Label levelLabel = new Label("X " + GameUtils.formatLargeNumber(defaultCnt, 6),
				GameUtils.getPanelButtonStyle());
		levelLabel.setBounds(baseEH.getX(), baseEH.getY() + 5, baseEH.getWidth(), 20);
		levelLabel.setAlignment(1);
		levelLabel.setFontScale(0.9f);

		buttonPanel.addActor(levelLabel);

		//구매가능 횟수
		String tryCntLble = "( "+ usedCnt+" / "+maxTryCnt+" )";
		Label levelLabel2 = new Label(tryCntLble,
				GameUtils.getPanelButtonStyle());
		// This name is how refreshShopItems and the click handler locate the label for this index.
		levelLabel2.setName("shopItemBuyBtnDesLb_" + index);
		levelLabel2.setBounds(baseEH.getX(), 85, baseEH.getWidth(), 20);
		levelLabel2.setFontScale(0.9f);
		levelLabel2.setAlignment(1);
		levelLabel2.setColor(Color.LIGHT_GRAY);

		buttonPanel.addActor(levelLabel2);

		// BUTTON
		TextButton rewardBtn = new TextButton("",  GameUtils.getDarkBlueButton());
		// The index suffix is parsed back by the click handler to find which item was bought.
		rewardBtn.setName("shopItemBuyBtn_" + index);
		rewardBtn.setBounds(30, 10, 140, 65);

		if (shopItemID.equals("heroShopItem1")) {
			rewardBtn.setText(GameUtils.localize("other.free"));
			notificationIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
			notificationIcon.setVisible(false);
			notificationIcon.setPosition(
					rewardBtn.getWidth() - 25
					, rewardBtn.getHeight() - 25
			);
			rewardBtn.addActor(notificationIcon);
			// The badge shows only while the free item still has purchases left.
			if(remainCnt > 0){
				notificationIcon.setVisible(true);
			}
		} else {
			// Left padding leaves room for the gem icon placed at x 12.
			rewardBtn.getLabelCell().padLeft(20);
			rewardBtn.setText(GameUtils.formatLargeNumber(shopPrices[index], 5));
			Actor iGem = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
			// Vertically centres the 25-high gem on the 65-high button: 65 / 2 - 13 gives 19.5.
			iGem.setBounds(
					12
					, (rewardBtn.getHeight() / 2f - 13)
					, 25
					, 25
			);
			rewardBtn.addActor(iGem);
		}
		// Initial enabled state uses the same remaining-count rule as refreshShopItems.
		if(remainCnt > 0){
			rewardBtn.setDisabled(false);
		}
		else{
			rewardBtn.setDisabled(true);
		}
		buttonPanel.addActor(rewardBtn);

		// Button event listener
		rewardBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent evt, Actor tar) {
				try {
					TextButton shopItemBuyBtn = (TextButton) tar;
					String td = shopItemBuyBtn.getName().replace("shopItemBuyBtn_", "");
					// Recovers the card index from the button name, so "shopItemBuyBtn_2" gives 2.
					int selectedShopItemIdx = Integer.parseInt(td);
					String selectedShopItemId = shopItemIds[selectedShopItemIdx];
					String iconName = shopIconNames[selectedShopItemIdx];
					// Re-reads the record on each click, so counts bumped by earlier purchases in
					// this session are used.
					String[] shopIconInfo = GameData.getInstance().getRecord(selectedShopItemId);

					int maxTryCnt2 = Integer.parseInt(shopIconInfo[2]);
					int usedCnt2 = GameUtils.parseIntSafe(shopIconInfo[1]);
					int remainCnt2 = maxTryCnt2 - usedCnt2;
					// The remaining count is checked again here; with none left the click does
					// nothing.
					if(remainCnt2 > 0){
						if(selectedShopItemId.equals("heroShopItem1")){
							// The free item charges nothing and only hides its badge.
							notificationIcon.setVisible(false);
						}
						else{
							// The gem balance is parsed as a long from the unformatted gem string.
							long ggem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
							// Too few gems, for example 300 against a price of 500, shows a
							// message and returns before anything is counted or charged.
							if (ggem < shopPrices[selectedShopItemIdx]) {
								if (getStage() != null) {
									GameUtils.showFloatMessage(
											HeroShopPopup.this.getStage(),
											GameUtils.localize("error.buy.gem"), 1.0f);
								}
								return;
							}
							else{
								// Gems are deducted first, and then the resource display is
								// refreshed.
								GameSave.getInstance().changeGem(false, shopPrices[selectedShopItemIdx]);
								GameData.getInstance().refreshResources();
							}
						}

						int nextUsedCnt = usedCnt2 + 1;

						String usedCntt = GameSave.getInstance().encodeValue(nextUsedCnt);
						// The new used count is saved to the level column of the item's dataInfos
						// row, and the cached record is updated to match.
						GameSave.getInstance().updateRow("dataInfos", "level", usedCntt, GameSave.getInstance().encodeValue(selectedShopItemId));
						shopIconInfo[1] = GameUtils.encodeInt(nextUsedCnt);

						// Each purchase grants the amount in record index 3, under the card's icon
						// name.
						double addCnt = GameUtils.parseIntSafe(shopIconInfo[3]);

						GameUtils.addReward(iconName, addCnt);
						Label shopItemBuyBtnDesLb = shopPanel.findActor("shopItemBuyBtnDesLb_" + selectedShopItemIdx);
						if(shopItemBuyBtnDesLb != null){
							String des =  "( " +nextUsedCnt+" / "+maxTryCnt2+" )";
							shopItemBuyBtnDesLb.setText(des);
						}
						// Disables the button once the count reaches the maximum; for example, a
						// third purchase of three makes it 3 / 3.
						if(nextUsedCnt >= maxTryCnt2){
							shopItemBuyBtn.setDisabled(true);
						}

						GameUtils.showTextMessage(
								HeroShopPopup.this.getStage(), GameUtils.localize("other.buy.finish"),
								iconName, GameUtils.formatLargeNumber(addCnt, 5));

						SoundManager.getInstance().playEffect("btnClick1");
						if(selectedShopItemId.equals("heroShopItem1")){
							// Only a free-item purchase tells the hero screen to update its notice
							// icons.
							if(shopListener != null)shopListener.updateNoticeIcons(0,1,0);
						}
					}
				} catch (Exception e) {
					// Failures such as a malformed number are logged and the click is dropped;
					// steps already done are not undone.
					e.printStackTrace();
				}
			}
		});

		return buttonPanel;
	}

}
