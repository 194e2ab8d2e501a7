/*
 * Builds a popup shop with one panel per altar shop key, where each purchase raises that key's
 * stored level by one, up to a maximum, and credits altar stones. Records from GameData.getRecord
 * are read as string arrays: index 1 is the current level, 2 the maximum level and 3 the stone
 * quantity. createItemPanel names each buy button and level label after its item id, so onEnd,
 * buyItem and the click listener can find them again with findActor. A click goes through the
 * button's change listener: the altarShopItem1 item is free, altarShopItem2 buys only through an
 * ad callback, and every other item first charges gems before buyItem saves the new level.
 */
package app.pet;

import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.GameUtils;
import app.asset.InputCallback;

public class AltarShopScreen extends BasePopup {

	/**
	 * Gem cost for every item other than the two special ids; it is checked against the player's
	 * gems, deducted and shown as the button text.
	 */
	final int gemPrice = 5000;
	Table shopPanel;
	/**
	 * The order of these keys sets the order of the panels in the row.
	 */
	String[] shopItemIds = GameData.getInstance().altarShopKeys;
	/**
	 * Created only on the altarShopItem1 panel, so it stays null when that key is absent.
	 */
	Image  notificationIcon;
	
	/**
	 * Parent dialog whose own notification icon is hidden when the free item is claimed.
	 */
	AltarDialog altarScreen;
	
	public AltarShopScreen(String name, Window.WindowStyle scconfig, AltarDialog altarScreen) {
		super(name, scconfig);
		this.altarScreen = altarScreen;
		
		shopPanel = new Table().top();
		shopPanel.setBounds(40, 120, 620, 400);
		getContentTable().addActor(shopPanel);
		
		//LineImage
		Image lineImg = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		// Centres a 320-wide line in the 620-wide panel: x = 310 - 160 = 150, y = 400 - 30 = 370.
		lineImg.setBounds(shopPanel.getWidth()/2-160, shopPanel.getHeight() - 30, 320, 15);
		shopPanel.addActor(lineImg);
		
		//ShopLabel
		Label shopLabel = new Label(GameUtils.localize("other.altar.shop"), GameUtils.getPrimaryButtonStyle());
		// Places the title 26 above the line, at y = 396 and x = 310 - 100 = 210.
		shopLabel.setBounds(shopPanel.getWidth()/2-100, lineImg.getY()+26, 200, 20);
		shopLabel.setAlignment(1);
		shopLabel.setFontScale(1.1f);
		shopPanel.addActor(shopLabel);
		
		//ItemList
		for(int i=0;i<shopItemIds.length;i++) {
			// The table lays panels out in one row; only the first two cells get 5 pixels of
			// padding.
			shopPanel.add(createItemPanel(i)).width(200).height(280).pad(i<2 ? 5 : 0);
		}
		
		//Close when clicking outside the panel:
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only clicks whose target is the popup itself count, because clicks on child
				// actors report those actors as the target; inside the shop rectangle nothing
				// happens and outside it the popup hides.
				if(event.getTarget() instanceof AltarShopScreen) {
					if(x > shopPanel.getX() && x <= shopPanel.getX() + shopPanel.getWidth() &&
					   y > shopPanel.getY() && y <= shopPanel.getY() + shopPanel.getHeight()) {
					}else {
						hide(null);
					}
				}
			}
		});
	}
	
	@Override
	public void openPopup() {
		super.openPopup();
	}
	
	@Override
	public void onEnd() {
		// Re-reads every record and syncs each button and level label: the button is enabled while
		// current < max and the label shows "( current / max )".
		for(int i=0;i<shopItemIds.length;i++) {
			String itemId = shopItemIds[i];
			String[] data = GameData.getInstance().getRecord(itemId);
			if(data != null) {
				int maxLevel = Integer.parseInt(data[2]);
				int curLevel = GameUtils.parseIntSafe(data[1]);
				int receiveLevel =  maxLevel - curLevel;
				TextButton buyBtn = (TextButton)shopPanel.findActor("shopItemBuyBtn_" + itemId);
				if(buyBtn != null) {
					if(receiveLevel > 0) {
						buyBtn.setDisabled(false);
					}else {
						buyBtn.setDisabled(true);
					}
				}
				//Update Level
				Label itemBuyDescLb =  (Label) shopPanel.findActor("shopItemBuyBtnDesLb_" + itemId);
				if(itemBuyDescLb != null) {
					itemBuyDescLb.setText("( "+ curLevel +" / "+maxLevel+" )");
				}
			}
			
		}
		
		//Show notification icon in Button
		if(notificationIcon != null) {
			// Shows the free item's icon whenever it exists, without checking that item's level.
			notificationIcon.setVisible(true);
		}
	}
	
	/**
	 * Buy Item in Shop
	 */
	public void buyItem(TextButton buyBtn, String itemId) {
		// Takes the record as non-null; it saves current + 1 under the item id in dataInfos and
		// writes the encoded level back into this record array.
		String[] data = GameData.getInstance().getRecord(itemId);
		
		int maxLevel = Integer.parseInt(data[2]);
		int curLevel = GameUtils.parseIntSafe(data[1]);
		// Unlike createItemPanel, this is the next level: current 2 with max 3 gives 3, the label
		// reads "( 3 / 3 )" and the button is disabled.
		int receiveLevel =  curLevel + 1;
		GameSave.getInstance().updateRow("dataInfos", "level", GameSave.getInstance().encodeValue(receiveLevel), GameSave.getInstance().encodeValue(itemId));
		data[1] = GameUtils.encodeInt(receiveLevel);
		int boneQuantity = GameUtils.parseIntSafe(data[3]);
		// Credits the record's quantity of altar stones, the same amount shown in the finish
		// message below.
		GameSave.getInstance().changeAltarStone(true, boneQuantity);
		//Update Data:
		GameData.getInstance().refreshResources();
				
		//Update Level
		Label itemBuyDescLb =  (Label)shopPanel.findActor("shopItemBuyBtnDesLb_" + itemId);
		if(itemBuyDescLb != null) {
			itemBuyDescLb.setText("( "+ receiveLevel +" / "+maxLevel+" )");
		}
        //Disable button at max level
		if(receiveLevel >= maxLevel) {
			buyBtn.setDisabled(true);
		}
		//Buy completed
		GameUtils.showTextMessage(getStage(), GameUtils.localize("other.buy.finish"), "altarStone", GameUtils.formatLargeNumber(boneQuantity, 5));
		SoundManager.getInstance().playEffect("btnClick1");
	}
	
	
	/**
	 * Create item panel
	 */
	public Table createItemPanel(int itemIndex) {
		String itemId = shopItemIds[itemIndex];
		String[] data = GameData.getInstance().getRecord(itemId);
		int curLevel = GameUtils.parseIntSafe(data[1]);
		int maxLevel = Integer.parseInt(data[2]);
		// This is the number of purchases left, for example max 3 and current 1 gives 2, so the
		// button starts enabled; 0 or less disables it.
		int receiveLevel =  maxLevel - curLevel;
		int qquantity = GameUtils.parseIntSafe(data[3]);
		
		//ItemPanel
		Table itemPanel = new Table();
		itemPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("panelBox4")));
		
		//Icon
		Image weaponImg = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
		weaponImg.setBounds(50, 120, 100, 100);
		itemPanel.addActor(weaponImg);
		
		Image altarStoneImg = new Image(GameUtils.getAtlas("icon").findRegion("altarStone"));
		// Lays the stone icon over the middle of the weapon image: x = 50 + (50 - 15) = 85, y =
		// 120 + (50 - 10) = 160.
		altarStoneImg.setBounds(weaponImg.getX() + (weaponImg.getWidth()/2-15), weaponImg.getY() + (weaponImg.getHeight()/2-10), 30, 30);
		itemPanel.addActor(altarStoneImg);
		
		//NameLabel
		Label nameLabel = new Label(GameUtils.localize("other.altarStone"), GameUtils.getPrimaryButtonStyle());
		nameLabel.setBounds(weaponImg.getX(), weaponImg.getY() + weaponImg.getHeight() + 15, weaponImg.getWidth(), 15);
		nameLabel.setAlignment(1);
		nameLabel.setColor(Color.GOLD);
		nameLabel.setFontScale(0.88f);
		
		itemPanel.addActor(nameLabel);
		//Quantity
		Label itemQuantityLabel = new Label("X "+ GameUtils.formatLargeNumber(qquantity, 6), GameUtils.getPanelButtonStyle());
		itemQuantityLabel.setBounds(weaponImg.getX(), weaponImg.getY() + 5, weaponImg.getWidth(), 20);
		itemQuantityLabel.setAlignment(1);
		itemQuantityLabel.setFontScale(0.9f);
		itemPanel.addActor(itemQuantityLabel);
		
		
		//ReceiveLevel
		String receiveLevelText = "( "+ curLevel +" / "+maxLevel+" )";
		Label itemQuantityReceiveLb = new Label(receiveLevelText, GameUtils.getPanelButtonStyle());
		// onEnd and buyItem find this label by this name to refresh the level text.
		itemQuantityReceiveLb.setName("shopItemBuyBtnDesLb_" + itemId);
		itemQuantityReceiveLb.setBounds(weaponImg.getX(), 85, weaponImg.getWidth(), 20);
		itemQuantityReceiveLb.setFontScale(0.9f);
		itemQuantityReceiveLb.setAlignment(1);
		itemQuantityReceiveLb.setColor(Color.LIGHT_GRAY);
		itemPanel.addActor(itemQuantityReceiveLb);
		
		
		//BuyBtn
		TextButton buyBtn = new TextButton("", GameUtils.getDarkBlueButton());
		// onEnd finds the button by this name, and the listener recovers the item id by stripping
		// the prefix.
		buyBtn.setName("shopItemBuyBtn_" +itemId);
		buyBtn.getLabel().setFontScale(0.95f);
		buyBtn.setBounds(30, 10, 140, 65);
		
		itemPanel.addActor(buyBtn);
		
		// The item id picks one of three buttons: free, watch-an-ad, or priced in gems.
		if(itemId.equals("altarShopItem1")) {
			buyBtn.setText(GameUtils.localize("other.free"));
			
			//Add icon Notification
			notificationIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
			notificationIcon.setVisible(false);
			// Puts the icon in the top-right corner of the 140x65 button, at (115, 40).
			notificationIcon.setPosition(buyBtn.getWidth() - 25, buyBtn.getHeight() - 25);
			buyBtn.addActor(notificationIcon);
			//Show:
			if(receiveLevel > 0) {
				notificationIcon.setVisible(true);
			}
		}else {
			if(itemId.equals("altarShopItem2")) {
				buyBtn.getLabelCell().padLeft(20);
				buyBtn.setText(GameUtils.localize("ads.show"));
				Image buyEnableImg = new Image(GameUtils.getAtlas("icon").findRegion("ads"));
				buyEnableImg.setBounds(12, buyBtn.getHeight()/2 - 10, 25, 20);
				buyBtn.addActor(buyEnableImg);
			}else {
				//Buy by Gem (x5000)
				buyBtn.getLabelCell().padLeft(20);
				buyBtn.setText(GameUtils.formatLargeNumber(gemPrice, 5));
				Image buyEnableImg = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
				buyEnableImg.setBounds(12, buyBtn.getHeight()/2 - 13, 25, 25);
				buyBtn.addActor(buyEnableImg);
			}
		}
		//Enable button if receiveLevel > 0:
		if(receiveLevel > 0) {
			buyBtn.setDisabled(false);
		}else {
			//Disable button Buy if curLevel >= maxLevel:
			buyBtn.setDisabled(true);
		}
		
		//Buy event:
		buyBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor act) {
				try {
					final TextButton _buyBtn = (TextButton)act;
					// The id comes from the clicked actor's name rather than the captured itemId,
					// so it depends on the name format set above.
					String currItemId = _buyBtn.getName().replace("shopItemBuyBtn_", "");
					String[] _data = GameData.getInstance().getRecord(currItemId);
					int _maxLevel = Integer.parseInt(_data[2]);
					int _curLevel = GameUtils.parseIntSafe(_data[1]);
					//is receiveLevel > 0?
					if((_maxLevel - _curLevel) > 0) {
						if(currItemId.equals("altarShopItem1")) {
							//Hide notification icon in Button
							notificationIcon.setVisible(false);
							//Hide notification icon in Button_Screen
							if(altarScreen != null) {
								if(altarScreen.notificationIcon != null) {
									altarScreen.notificationIcon.setVisible(false);
									// The parent dialog is closed only when its icon exists;
									// either way control falls through to buyItem below.
									altarScreen.closeOwnerDialog();
								}
							}
						}else {
							if(currItemId.equals("altarShopItem2")) {
								if(GameUtils.config != null && GameUtils.serverMenu != null) {
									if(GameUtils.config.isNetworkAvailable()) {
										
										// The callback is stored on the shared serverMenu, so the
										// purchase and quest progress run only when onSuccess is
										// called; onFailure does nothing.
										GameUtils.serverMenu.callback = new InputCallback() {
						        			@Override
						        			public void onSuccess(String msg) {
						        				try {
							        				buyItem(_buyBtn, currItemId);
							        				GameData.getInstance().addQuestProgress("QB99", 1.0f, "QC99", 1.0f, "QD99", 1.0f, "QW99", 1.0f);
							        				GameData.getInstance().addQuestProgress("QM99", 1);
							        				if(GameData.getInstance().isEventActive()) {
							        					GameData.getInstance().addQuestProgress("QE99a", 1.0f);
							        					GameData.getInstance().addQuestProgress("QE99b", 1.0f);
							        				}
							        				
						        				}catch(Exception e) {
						        					e.printStackTrace();
						        				}
						        			};
						        			@Override
						        			public void onFailure(String msg) {}
						        		};
						        		
						        		//Don't show Ads:
						        		if(GameSave.getInstance().hasShopPackB1()) {
						        			// Holders of shop pack B1 skip the ad and are rewarded
						        			// at once through the same callback.
						        			GameUtils.serverMenu.callback.onSuccess("");
						        		}else {
						        			//Show Ads:
						        			GameUtils.config.showInterstitialAd();
						        		}
									}
								}
								// Returns so the purchase never happens here; if the network,
								// config or serverMenu is unavailable, the click does nothing.
								return;
							}else {
								//Check Gem:
								long currentGem = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
								if(currentGem < gemPrice) {
									if(getStage() != null) {
										GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.buy.gem"), 1.0f);
									}
									return;
								}
								//Reduce Gem
								GameSave.getInstance().changeGem(false, gemPrice);
								GameData.getInstance().refreshResources();
							}
						}
						
						//Buy:
						buyItem(_buyBtn, currItemId);
					}
				}catch(Exception e) {
					// Any exception in the handler is only printed, so the click ends without
					// further effect.
					e.printStackTrace();
				}
			}
		});
		return itemPanel;
	}
}
