/*
 * Shows a popup over the miner screen with two scrollable lists of stages. In one list, finished
 * stage quests pay out rewards; in the other, two points of a stage's quest progress are traded
 * for one point of the next stage. The constructor builds the mine list, the row of per-stage
 * percentages and the toggle button, and the exchange list is built the first time the toggle is
 * used. openPopup reads the saved round, returns to the mine list and calls updateRewards, which
 * finds each row's widgets by the names createMineRow and createExchangeRow gave them. Rows of
 * stages not yet unlocked get a dark overlay, which act animates after two seconds and hide
 * resets.
 */
package app.pet;

import app.battle.ui.ProgressGauge;
import app.sound.SoundManager;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.graphics.Color;
import java.util.HashMap;
import java.util.Locale;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.FloatAction;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import app.asset.GameUtils;
import app.asset.InputCallback;

/**
 * Popup window whose rows share one gauge style and look up their widgets by name prefix plus
 * stage id, or by row index for exchange buttons.
 */
public class MinerRewardPopup extends BasePopup{
	Table sellPanel;
	ScrollPane sellScroll;
	InputCallback rewardListener;
	/**
	 * Fill colour for the lock overlay: black at 80% alpha, drawn over a whole row.
	 */
	Color lockColor = new Color(0, 0, 0, 0.8f);
	/**
	 * One label per stage id, filled in stage order in the constructor and set again in openPopup,
	 * so its length must match GameData.stageIds when the popup is built.
	 */
	Label [] percentLabels = new Label [GameData.getInstance().stageIds.length];
	/**
	 * Round read from the save in openPopup; act and hide compare it with unlockRounds to tell
	 * which overlays are still locked.
	 */
	private int currentRound = 0;
	final int visibleRows = 2;
	float elapsed = 0;
	/**
	 * Cleared by act after its first two-second wait, so the overlay animation starts again only
	 * if something sets this back to true.
	 */
	boolean refreshPending = true;
	/**
	 * Set by createMineRow when any row is built with a lock overlay; act and hide do nothing
	 * without it.
	 */
	boolean hasLockedStages = false;
	MinerScreen parent;
	Table popupPanel;
	ProgressBarStyle barStyle;
	Table listPanel;
	ScrollPane mineScroll;
	TextButton exchangeButton;
	Label perRoundLabel, rewardAmountLabel;
	
	/**
	 * Builds the whole layout at construction time; the mine rows use the round saved at that
	 * moment, and a missing save value is read as round 0.
	 */
	public MinerRewardPopup(String aName, WindowStyle aConfig, MinerScreen aOwner) {
		super(aName, aConfig);
		parent = aOwner;
		
		popupPanel = new Table();
        popupPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        popupPanel.setBounds(0, 170, 600, 850);
        getContentTable().addActor(popupPanel);	
        
        Image title = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
        title.setBounds(popupPanel.getWidth() / 2 - 160, popupPanel.getHeight() - 50, 320, 60);
        popupPanel.addActor(title);
        
        Label titleLabel = new Label(GameUtils.localize("other.miner.sell"), GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(title.getX(), title.getY(), title.getWidth(), 55);
		titleLabel.setAlignment(1);
		popupPanel.addActor(titleLabel);
		
		// One style shared by every ProgressGauge in both lists.
		barStyle = new ProgressBarStyle();
		barStyle.knobBefore = GameUtils.createColoredTexture(160, 16, Color.SKY);
		barStyle.background = GameUtils.createColoredTexture(0, 16, Color.SKY);
		
		// Mine Tab Menu
		listPanel = new Table().top();
		ScrollPaneStyle mineContent = new ScrollPaneStyle();
		mineScroll = new ScrollPane(listPanel, mineContent);
        mineScroll.setFadeScrollBars(false);
        mineScroll.setBounds(20, 30, 560, 750);
        popupPanel.addActor(mineScroll);
		
        // Rows for stages whose unlock round is above this round get a lock overlay.
        int round = Integer.parseInt(GameSave.getInstance().getValueOr("minerRound", "0"));
		for (int i = 0; i < GameData.getInstance().stageIds.length; i++) {
			Table rowPanel = createMineRow(i, round);
			listPanel.add(rowPanel).width(540).height(90).pad(5).row();
		}
		
		// Toggle between the mine list and the exchange list
		exchangeButton = new TextButton(GameUtils.localize("other.exchange.move"), GameUtils.getDarkBlueButton());
		exchangeButton.setBounds(popupPanel.getWidth() / 2 - 80, -80, 160, 75);
		exchangeButton.getLabelCell().padLeft(20);
		exchangeButton.getLabel().setFontScale(0.78f);
		popupPanel.addActor(exchangeButton);
		
		Image arrowIcon = new Image(GameUtils.getAtlas("icon").findRegion("arrow4"));
		arrowIcon.setBounds(exchangeButton.getWidth() / 2 - 30, 37, 60, 24);
		exchangeButton.addActor(arrowIcon);
		// Swaps which list is visible, creating the exchange list and its rows once on first use,
		// then calls updateRewards so the list now showing has fresh values.
		exchangeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				TextButton btn = exchangeButton;
				if (mineScroll.isVisible()) {
					if(sellScroll == null) {
						sellPanel = new Table().top();
						ScrollPaneStyle exchangeContent = new ScrollPaneStyle();
						sellScroll = new ScrollPane(sellPanel, exchangeContent);
						sellScroll.setFadeScrollBars(false);
						sellScroll.setBounds(20, 30, 560, 750);
						popupPanel.addActor(sellScroll);
						
						int round = Integer.parseInt(GameSave.getInstance().getValueOr("minerRound", "0"));
						// Stops one short of the last stage because each exchange row shows and
						// trades into the stage after it.
						for (int i = 0; i < GameData.getInstance().stageIds.length -1; i++) {
							Table rowPanel = createExchangeRow(i, round);
							sellPanel.add(rowPanel).width(540).height(90).pad(5).row();
						}
					}
					mineScroll.setVisible(false);
					sellScroll.setVisible(true);
					btn.setText(GameUtils.localize("other.sell.move"));
				} else {
					mineScroll.setVisible(true);
					if(sellScroll != null)sellScroll.setVisible(false);
					btn.setText(GameUtils.localize("other.exchange.move"));
				}
				
				int round = Integer.parseInt(GameSave.getInstance().getValueOr("minerRound", "0"));
				updateRewards(round);
			};
		});
		
		// The percent row sits below the exchange button, outside popupPanel's own bounds.
		Table rewardPan = new Table().left().pad(10);
		rewardPan.setBounds(0, exchangeButton.getY() - 70, popupPanel.getWidth(), 40);
		popupPanel.addActor(rewardPan);
		
		perRoundLabel = new Label("", GameUtils.getSecondaryButtonStyle());
		// Placed at the table's height, above the icon and percent cells.
		perRoundLabel.setBounds(rewardPan.getWidth() / 2 - 100, rewardPan.getHeight(), 200, 20);
		perRoundLabel.setFontScale(0.95f);
		perRoundLabel.setAlignment(1);
		rewardPan.addActor(perRoundLabel);
		
		{
			// Adds an icon cell and a percent-label cell for each stage, in stageIds order.
			for (int i = 0; i < GameData.getInstance().stageIds.length; i++) {
				String name = GameData.getInstance().stageIds[i];
				Image image = new Image(GameUtils.getAtlas("icon").findRegion(name));
				percentLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
				percentLabels[i].setFontScale(0.8f);
				percentLabels[i].setAlignment(8);
				rewardPan.add(image).width(25).height(25).padRight(5);		
				rewardPan.add(percentLabels[i]).width(40).height(25);	
			}
		}
        popupPanel.addActor(createExitButton(popupPanel.getWidth() - 50, popupPanel.getHeight() - 50));
		
		// Close when clicking outside the popup
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(event.getTarget() instanceof MinerRewardPopup) {
					if((x > popupPanel.getX() && x <= popupPanel.getX() + popupPanel.getWidth()) 
							&& (y > popupPanel.getY() - 150 && y <= popupPanel.getY() + popupPanel.getHeight())) return;
					hide(null);
				}
			}
		});	
	}

	@Override
	public void hide(Action e) {
		if(hasLockedStages) {
			try {
				for (int i = 0; i < GameData.getInstance().stageIds.length; i++) {
					String name = GameData.getInstance().stageIds[i];
					int unlockRound = GameData.getInstance().unlockRounds[i];
					
					if (currentRound < unlockRound) {
						Table lockTable = (Table) listPanel.findActor("lockTb_" + name);
						if (lockTable != null && lockTable.getActions().size > 0) {
							Action eventListener = (Action) lockTable.getActions().first();
							if (eventListener instanceof FloatAction) {
								((FloatAction) eventListener).reset();
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		super.hide(e);
	}

	@Override
	public void openPopup() {
		super.openPopup();
		
		String round = GameSave.getInstance().getValueOr("minerRound", "0");
		currentRound = Integer.parseInt(round);
		perRoundLabel.setText(GameUtils.localizeWithArg("other.miner.per", round));
		
		if(listPanel != null) {
			mineScroll.setVisible(true);
			if(sellScroll != null) sellScroll.setVisible(false);
			exchangeButton.setText(GameUtils.localize("other.exchange.move"));
			updateRewards(currentRound);
			
			{
				// Each stored share is shown times ten as a whole percent. The share of every
				// stage past the unlocked count moves to the first stage, and index 0 is never
				// zeroed. For example, shares {5, 3, 2} with unlockMax 1 turn stage 2's 20% into
				// 0% and show 70% for stage 0.
				float [] percents = GameData.getInstance().getPercents();
				int unlockMax = GameData.getInstance().getUnlockedCount(currentRound);	
				float total = 0;
				
				// Shares of stages not yet unlocked are added to the first stage
				for (int i = 0; i < percents.length; i++) {
	                float value = percents[i] * 10f;
	                
	                if (i > 0 && i > unlockMax) {
	                	total += value;
	                	percentLabels[i].setText("0%");
	                } else {
		                // The (int) cast truncates, so 2.57 times ten is shown as 25%.
		                percentLabels[i].setText((int)value + "%");
		            }
	            }
	            
	            if (total > 0) {
	                float firstValue = percents[0] * 10f + total;
	                percentLabels[0].setText((int)firstValue + "%");
	            }
			}
		}
	}
	
	/**
	 * Refreshes only the list that is visible. A stage missing from the quest map is skipped, so
	 * its row keeps its old values.
	 */
	public void updateRewards(int aRound) {
		HashMap<String, double[]> stageInfoMap = GameData.getInstance().getQuestMap();
		
		for (int index = 0; index < GameData.getInstance().stageIds.length; index++) {
			String stageId = GameData.getInstance().stageIds[index];
			if(stageInfoMap.get(stageId) == null) continue;
			
			int unlockRound = GameData.getInstance().unlockRounds[index];
			double [] stageValues = stageInfoMap.get(stageId);
			// Progress is measured from the base at index 3. For example, values 15 and 20 with a
			// base of 10 give a gauge of 5 out of 10.
			double offset = stageValues[3];
			double currentValue = stageValues[1] - offset;
			double maxValue = stageValues[2] - offset;
			
			if(mineScroll.isVisible()) {
				// Stops any animation on the overlay once the round reaches the stage's unlock
				// round.
				if (aRound >= unlockRound) {
					Table lockTable = (Table) listPanel.findActor("lockTb_" + stageId);
					if (lockTable != null) lockTable.clearActions();
				}
			
				// Progress Gauge
				ProgressGauge barActor = (ProgressGauge) listPanel.findActor("barActor_" + stageId);
				if(barActor != null) {
					barActor.setProgressValues(currentValue, maxValue);
				}
				
				TextButton rewardBtn = (TextButton)listPanel.findActor("rewardBtn_" + stageId);
				if(rewardBtn != null) {
					// The reward shown is index 4 of the stage data, with " X n" added when
					// several rewards are waiting, for example "500 X 3".
					String rewardText = Integer.toString((int)stageValues[4]);	
					
					int multiple = GameData.getInstance().getQuestRewardCount(stageId);		
					if(multiple > 1) rewardText += " X " + multiple;
					
					rewardBtn.setText(rewardText);
					
					// The claim button is enabled only while GameData reports the stage quest
					// complete for "G".
					if(GameData.getInstance().isQuestComplete(stageId, "G")) {
						rewardBtn.setDisabled(false);
					} else {
						rewardBtn.setDisabled(true);
					}
				}
			} else if(sellScroll.isVisible()) {
				// No exchange row exists for the last stage, so its lookups return null and are
				// skipped.
				ProgressGauge barActor = (ProgressGauge) sellPanel.findActor("barActor_" + stageId);
				if(barActor != null) barActor.setCurrentValue((float) currentValue);
				
				// Exchange buttons are named by row index, not stage id, which matches the name
				// set in createExchangeRow.
				TextButton rewardBtn = (TextButton)sellPanel.findActor("rewardBtn_" + index);
				if(rewardBtn != null) {
					// At least two points are needed, because one exchange costs two points of
					// this stage.
					if (currentValue >= 2) {
						rewardBtn.setDisabled(false);
					} else {
						rewardBtn.setDisabled(true);
					}
				}
			}
		}
	}
	
	/**
	 * Builds one mine row: icon, localized name, progress gauge, reward button and, if the stage's
	 * unlock round is above aRound, a lock overlay named "lockTb_" plus the stage id.
	 */
	public Table createMineRow(int aIndex, int aRound) {
		String stageId = GameData.getInstance().stageIds[aIndex];
		double [] stageValues = GameData.getInstance().getQuestData(stageId);
		int reward = (int) stageValues[4];
		String [] stageNames = GameData.getInstance().getStageNames(stageId);
		String iconName = stageNames[1];
		
		Table subPanel = new Table();
		subPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_n")));
		
		Image stageIcon = new Image(GameUtils.getAtlas("icon").findRegion(stageId));
		stageIcon.setBounds(15, 25, 40, 40);
		subPanel.addActor(stageIcon);
		
		Label stageLabel = new Label(GameUtils.localize("other." + stageId), GameUtils.getPrimaryButtonStyle());
		stageLabel.setAlignment(8);
		stageLabel.setBounds(70, 35, 100, 20);
		subPanel.addActor(stageLabel);
		
	// Progress Gauge	
		ProgressGauge expBarActor = new ProgressGauge(0, 100, 1, false, 160, 22, barStyle);
		expBarActor.setName("barActor_" + stageId);
		expBarActor.setBounds(180, 31, 160, 22);
		subPanel.addActor(expBarActor);
		
	// Reward Button
		TextButton rowButton = new TextButton(String.format(Locale.KOREA, "%,d", reward), GameUtils.getDarkButton());
		rowButton.getLabelCell().padRight(25);
		rowButton.getLabel().setFontScale(0.95f);
		rowButton.setName("rewardBtn_" + stageId);
		rowButton.setBounds(375, 11, 150, 68);
		// Starts disabled; only updateRewards enables it.
		rowButton.setDisabled(true);
		subPanel.addActor(rowButton);
		
		Image rewardIcon = new Image(GameUtils.getAtlas("icon").findRegion(iconName));
		rewardIcon.setName("rewardImg_" + stageId);
		rewardIcon.setBounds(15, 21, 26, 26);
		rowButton.addActor(rewardIcon);		
		rowButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				final TextButton button = (TextButton) actor;
				String stageId = button.getName().replace("rewardBtn_", "");
				if(stageId.length() <= 0) return;
				if(GameData.getInstance().getQuestMap().get(stageId) == null) return;
								
				String iconName;
				try {
					final int amount = GameData.getInstance().getQuestRewardAmount(stageId);
					if(amount <= 0) return;
					if (!GameData.getInstance().claimQuest(stageId)) {
						button.setDisabled(true);
						return;
					}

					// Quest data is read again after the claim so the gauge shows the progress
					// left after it.
					double [] stageValues = GameData.getInstance().getQuestData(stageId);
					int reward = (int) stageValues[4];
					String [] stageNames = GameData.getInstance().getStageNames(stageId);
					iconName = stageNames[1];
					
					double offset = stageValues[3];
					double currentValue = stageValues[1] - offset;
					double maxValue = stageValues[2] - offset;
					
					ProgressGauge barActor = (ProgressGauge) listPanel.findActor("barActor_" + stageId);
					if(barActor != null) {
						barActor.setProgressValues(currentValue, maxValue);
					}
					
					// The reward goes to the store named by the stage's icon, and the matching
					// counter on the parent screen is refreshed. Any key reward also posts a menu
					// event.
					if(iconName.equals("minerPick")) {
						GameUtils.addReward("minerPick", amount);
						if (parent != null) parent.refreshPickCount();
					} else if(iconName.equals("minerBoom")) {
						GameUtils.addReward("minerBoom", amount);
						if (parent != null) parent.refreshBoomLabel();
					} else {
						if(iconName.equals("minerStone")) {
							GameUtils.addReward(iconName, (double) amount);
							if (parent != null) {
								parent.refreshStoneLabel();
								parent.refreshUpgradeBadge();
							}
						} else {
							GameUtils.addReward(iconName, (double) amount);			
							if(iconName.startsWith("key")) {
								GameData.getInstance().postMenuEvent("battleMenuKey", "", 0);
							}
						}
					}

					// Puts back the base reward text without the " X n" count and disables the
					// button until the next updateRewards.
					button.setText(Integer.toString(reward));
					button.setDisabled(true);
					
					GameUtils.showTextMessage(getStage(), GameUtils.localize("other." + iconName), iconName, String.format(Locale.KOREA, "%,d", amount));
					SoundManager.getInstance().playEffect("btnClick1");

					if (parent != null) parent.refreshSellBadge();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		
	// Lock Table
		int rewardRound = GameData.getInstance().unlockRounds[aIndex];
		// The overlay is not touchable, so it passes input through to the row beneath.
		if (rewardRound > aRound) {
			hasLockedStages = true;
			Table lockPan = new Table();
			lockPan.setTouchable(Touchable.disabled);
			lockPan.setName("lockTb_" + stageId);
			lockPan.setBounds(0, 2, 540, 86);
			lockPan.setBackground(GameUtils.createColoredTexture(540, 86, lockColor));
			Image lockIcon = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
			lockIcon.setBounds(20, lockPan.getHeight() / 2 - 20, 30, 40);
			lockIcon.setTouchable(Touchable.disabled);
			lockPan.addActor(lockIcon);

			String rewardText = GameUtils.localizeWithArg("other.miner.lock", String.format(Locale.KOREA, "%,d", rewardRound));
			Label lockLabel = new Label(rewardText, GameUtils.getPrimaryButtonStyle());
			lockLabel.setBounds(0, 0, lockPan.getWidth(), lockPan.getHeight());
			lockLabel.setAlignment(1);
			lockLabel.setFontScale(0.95f);
			lockLabel.setColor(Color.LIGHT_GRAY);
			lockLabel.setTouchable(Touchable.disabled);
			lockPan.addActor(lockLabel);
			subPanel.addActor(lockPan);
		}
		return subPanel;
	}
	
	/**
	 * Builds one exchange row for stage aIndex, whose button shows the icon of the stage at aIndex
	 * + 1. aIndex must therefore stay below the last index.
	 */
	public Table createExchangeRow(int aIndex, int aRound) {
		String stageId = GameData.getInstance().stageIds[aIndex];	
		
		Table subPanel = new Table();
		subPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_n")));
		
		Image stageIcon = new Image(GameUtils.getAtlas("icon").findRegion(stageId));
		stageIcon.setBounds(15, 25, 40, 40);
		subPanel.addActor(stageIcon);
		
		Label stageLabel = new Label(GameUtils.localize("other." + stageId), GameUtils.getPrimaryButtonStyle());
		stageLabel.setAlignment(8);
		stageLabel.setBounds(70, 35, 100, 20);
		subPanel.addActor(stageLabel);
		
	// Progress Gauge	
		ProgressGauge expBarActor = new ProgressGauge(0, 2, 1, false, 160, 22, barStyle);
		expBarActor.setName("barActor_" + stageId);
		expBarActor.setBounds(180, 31, 160, 22);
		subPanel.addActor(expBarActor);	
	
	// Exchange Button
		TextButton rowButton = new TextButton(GameUtils.localize("other.exchange"), GameUtils.getDarkBlueButton());
		rowButton.getLabelCell().padRight(25);
		rowButton.getLabel().setFontScale(0.95f);
		// Uses a smaller label scale for any language other than "ko".
		if(!GameSave.getInstance().getLanguage().equals("ko")) { 
			rowButton.getLabel().setFontScale(0.7f);
		}
		// The button is named by row index, so the listener and updateRewards can find both this
		// stage and the next.
		rowButton.setName("rewardBtn_" + aIndex);
		rowButton.setBounds(375, 11, 150, 68);
		rowButton.setDisabled(true);
		subPanel.addActor(rowButton);
		
		String nextId = GameData.getInstance().stageIds[aIndex + 1];
		Image iceon = new Image(GameUtils.getAtlas("icon").findRegion(nextId));
		iceon.setBounds(14, 15, 38, 38);
		rowButton.addActor(iceon);		
		rowButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				final TextButton button = (TextButton) actor;
				String buttonKey = button.getName().replace("rewardBtn_", "");
				if(buttonKey.length() <= 0) return;
				
			try {
				final int buttonIndex = Integer.parseInt(buttonKey);
				String stageId = GameData.getInstance().stageIds[buttonIndex];
				double [] stageValues = GameData.getInstance().getQuestData(stageId);
				double offset = stageValues[3];
				double currentValue = stageValues[1] - offset;
				int maxValue = (int) currentValue / 2;
				
				if(maxValue > 0) {
					// The callback is made once and cached, so every exchange row shares it, and
					// onSuccess takes the row index from its key.
					if(rewardListener == null) {
						rewardListener = new InputCallback() {
							@Override
							public void onSuccess(String key) {
					    		final int buttonIndex = Integer.parseInt(key);
					    		try {
					    			String stageId = GameData.getInstance().stageIds[buttonIndex];
					    			String nextId = GameData.getInstance().stageIds[buttonIndex + 1];
					    			double [] stageValues = GameData.getInstance().getQuestData(stageId);
					    			GameData.getInstance().getQuestData(nextId);
					    			
					    			double offset = stageValues[3];
									double currentValue = stageValues[1] - offset;
									int maxValue = (int) currentValue / 2;
					    			
									BattleMenu2 menu2 = GameUtils.showBattlePassDialog(getStage());
									// The amount is read from the dialog that
									// GameUtils.showBattlePassDialog returns.
									int ticket = menu2.amount;
									// two of the current stage are traded for one of the next
									int value = ticket * 2;
									
					    			// Checks the amount again against current progress. For
					    			// example, ticket 3 costs 6 points, so 7 points pass and leave
					    			// 1, and the next stage gains 3.
					    			if(currentValue >= value && maxValue > 0 && ticket > 0 && ticket <= maxValue) {
					    				GameData.getInstance().addQuestProgress(stageId, -value);
					    				GameData.getInstance().addQuestProgress(nextId, ticket);
					    				
					    				menu2.hide(null);
					    				
					    				int round = Integer.parseInt(GameSave.getInstance().getValueOr("minerRound", "0"));
					    				// Refreshes with the saved round so the rows show the
					    				// traded amounts.
					    				updateRewards(round);
					    				
					    				GameUtils.showTextMessage(getStage(), GameUtils.localize("other.exchange"), nextId, Integer.toString(ticket));
					    				SoundManager.getInstance().playEffect("btnClick1");
					    				if (parent != null) parent.refreshSellBadge();
					    			} else {
					    				menu2.hide(null);
					    			}    			
					    		} catch (Exception ex) {
					    			ex.printStackTrace();
					    		}
							}
							
							@Override
							public void onFailure(String key) {
							}
						};
					}

					// The dialog receives the row index and the maximum count; the chosen result
					// comes back through rewardListener.
					BattleMenu2 menu2 = GameUtils.showBattlePassDialog(getStage());
					menu2.callback = rewardListener;
					menu2.openExchange(buttonIndex, maxValue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		});
		
		int unlockRound = GameData.getInstance().unlockRounds[aIndex];
		return subPanel;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if (!hasLockedStages || !refreshPending) {
			return;
		}

		elapsed += delta;
		if (elapsed >= 2.0f) {
			elapsed = 0;	
			refreshPending = false;
			
			for (int i = 0; i < GameData.getInstance().stageIds.length; i++) {
				String name = GameData.getInstance().stageIds[i];			
				int unlockRound = GameData.getInstance().unlockRounds[i];
				
				if (currentRound < unlockRound) {
					Table lockTable = (Table) listPanel.findActor("lockTb_" + name);
					if (lockTable != null) {
						// Without a pooled FloatAction the overlay simply has its actions cleared.
						FloatAction blinkAction = Pools.obtain(FloatAction.class);
						if (blinkAction != null) {
							// A pooled action may hold old settings, so it is reset before its
							// start and duration are set.
							blinkAction.reset();
							blinkAction.setStart(0f);
							blinkAction.setDuration(2f);					
							lockTable.addAction(blinkAction);
						} else {
							lockTable.clearActions();
						}
					}
				}
			}
		}
	}
}
