/*
 * Runs a mining mini-game popup on a grid of 42 cells, six to a row, where the player taps cells
 * with a pick or a bomb to break blocks, collect stones, gems and bombs, and find a ladder that
 * starts the next round. Block contents come from the GameData records "minerBlock0" to
 * "minerBlock11" and are kept in blockInfo keyed by cell index. generateBoard rerolls and saves
 * them, and refreshCells draws them. Cell touch listeners start MinerBoomActor animations; act
 * later polls their exploded and finished flags and calls onBlockBroken to grant rewards. The
 * flags digging, busy, boomMode, boomTriggered and dragCancelled, together with the parallel
 * boomIndices and boomEffects arrays, are shared between the listeners and act. act also handles
 * the once-per-second server-time resync, pick regeneration and the ad cooldown. openPopup resets
 * that state and seeds the first round before each showing.
 */
package app.pet;

import app.asset.Assets;
import app.asset.RewardListener;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.NoticePanel;
import app.ui.IconPopup;
import app.ui.MinerBoomActor;
import com.badlogic.gdx.graphics.Color;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.Shaker;
import app.sound.SoundManager;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar.ProgressBarStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import java.util.HashMap;

/**
 * A popup whose content is one fixed 720 by 1200 root table. Everything is laid out in absolute
 * design coordinates, apart from the grid cells, which the mineArea table lays out itself.
 */
public class MinerScreen extends BasePopup {
	
	/**
	 * Hidden once a dig leaves zero picks. The label passed with it gets the pick count when the
	 * popup closes.
	 */
	Image mainView;
	Label pickLabel;
	
	Table root;
	Label titleLabel, stoneLabel;
	Animation<TextureRegion> lanternAnim;
	Table mineArea;
	/**
	 * Replaced in the constructor by mineArea's y (200). act and openPopup put mineArea back to
	 * this height after the shake.
	 */
	int baseY = 180;
	Label countLabel;
	
	TextButton pickButton;
	Label timerLabel;
	
	TextButton boomButton, adsButton;
	public Label adsCountLabel;
	
	TextButton sellButton;
	Image sellBadge;
	TextButton upgradeButton;
	Image upgradeBadge;
	
	Table rewardPanel;
    Image rewardIcon, rewardItemIcon;
	Label rewardStatusLabel;
	Image rewardAlert;
	Label rewardTitleLabel;
	
	Image helpButton;
	Table helpPanel;
	
	MinerRewardPopup sellDialog;
	MinerUpgradeWindow upgradeDialog;	
	
	/**
	 * Seven rows of six. Cell i is at row i / 6 and column i % 6, and its actor name is the
	 * decimal index that the listeners parse back.
	 */
	ImageButton cells[] = new ImageButton[42];
	/**
	 * True between a bomb tap that is not on a revealed ladder and the end of its explosion. It
	 * sends touchUp and act down the bomb path.
	 */
	private boolean boomMode = false;
	/**
	 * Set once effect 0 has exploded, so the neighbour breaks and the shake start only once per
	 * bomb.
	 */
	private boolean boomTriggered = false;
	/**
	 * Set by any drag on a cell. touchUp then discards the tap instead of digging.
	 */
	private boolean dragCancelled = false;
	/**
	 * True from an accepted touchDown until touchUp. While it is set, new touches are refused,
	 * hide is blocked and act skips its effect polling.
	 */
	private boolean digging = false;
	/**
	 * True while a bomb is exploding. Bomb taps are refused and the popup cannot be closed until
	 * act clears it.
	 */
	private boolean busy = false;
	/**
	 * Runs parallel to boomEffects and uses -1 for an empty slot. In bomb mode, slot 0 is the
	 * tapped cell and slots 1 to 8 are its neighbours. In pick mode, slot i is the cell being dug
	 * by effect i.
	 */
	private int boomIndices[] = {0,0,0,0,0,0,0,0,0};
	MinerBoomActor boomEffects[] = new MinerBoomActor[boomIndices.length];
	float elapsed = 0;
	
	/**
	 * Only the first this many effects serve pick digs, so at most two pick animations run at
	 * once.
	 */
	int effectCount = 2;
	/**
	 * One slot per saved block record. Slot i holds the cell index stored under "minerBlock" + i,
	 * or -1 when that record holds no block.
	 */
	int blockTypes[] = {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	/**
	 * Maps cell index to its record array. [1] is passed through getTranslation as the save row
	 * key, [2] is the cell index, [3] the image name, [4] the content kind, [5] the count, and [6]
	 * is "Y" while the cell is already being dug.
	 */
	HashMap<Integer,String[]> blockInfo = new HashMap<Integer,String[]>();
	/**
	 * Holds 0..41 and is shuffled by generateBoard. Its first entries become this round's block
	 * cells.
	 */
	Array<Integer> cellOrder = new Array<Integer>();
	/**
	 * One of these is added to rewardAmount for most stone blocks.
	 */
	int rewardValues[] = {30,45,60,80,100,120};
	/**
	 * Seconds the ad button stays on cooldown after an ad reward.
	 */
	int adsDuration = 300;
	/**
	 * Server-time milliseconds at which the current pick regeneration period started. A value of 0
	 * or less means no period is running.
	 */
	private long pickRegenStart = 0;
	private int pickCount = 0;
	/**
	 * Overwritten from "miner2" by every refreshPickCount call.
	 */
	private int maxPick = 20;
	
	/**
	 * Builds every widget, wires the listeners, loads the saved blocks into blockInfo and draws
	 * them. mv and cl are actors owned by the caller that this popup updates on digs and on close.
	 */
	public MinerScreen(String name, WindowStyle config,Image mv,Label cl) {
		super(name, config);
		mainView = mv;
		pickLabel = cl;
		
		root = new Table();
		root.setBounds(0,0,720,1200);
		getContentTable().addActor(root);		
		
		Image titleImg = new Image(GameUtils.getAtlas("gui").findRegion("tab1"));
		titleImg.setBounds((root.getWidth() / 2f) - 130, root.getHeight() - 160f, 260, 60);
		
		titleLabel = new Label("",GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(titleImg.getX(),titleImg.getY(),titleImg.getWidth(),titleImg.getHeight());
		titleLabel.setAlignment(1);
		        		
		Table stoneIconPanel = new Table();
		stoneIconPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
        stoneIconPanel.setBounds(10, titleImg.getY() + 2, 140, 40);
        stoneIconPanel.setTouchable(Touchable.enabled);

		Image stoneIconImg = new Image(GameUtils.getAtlas("icon").findRegion("minerStone"));
		stoneIconImg.setBounds(5, 6, 28, 28);
		stoneIconPanel.addActor(stoneIconImg);		
		
		stoneLabel = new Label("",GameUtils.getNavButtonStyle());
		stoneLabel.setAlignment(16);
		stoneLabel.setBounds(50, 0, 80, stoneIconPanel.getHeight());
		stoneLabel.setFontScale(0.9f);
		stoneIconPanel.addActor(stoneLabel);
		
		stoneIconPanel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,float x,float y) {
				if(getStage() != null) {
					// Tapping the stone counter opens a shared item popup for "minerStone".
					GameUtils.showPopup(getStage(),"minerStone",7, 1005);
				}
			}
		});		
		
		TextureAtlas objectAtlas = GameUtils.getAtlas("object");
		TextureRegion frames[] = new TextureRegion[9];
		
		for(int i = 0; i < frames.length; i++) {
			frames[i] = objectAtlas.findRegion("Lantern_Animated", i + 1);
		}
		
		// Nine frames at 0.04 s each, so one lantern cycle lasts 0.36 s. draw loops it from
		// elapsed.
		lanternAnim = new Animation<TextureRegion>(0.04f, frames);
		
		ImageButton.ImageButtonStyle cellStyle = new ImageButton.ImageButtonStyle();
		// Only a pressed image is set, so a cell shows nothing of its own until a block image or
		// effect is added to it.
		cellStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("skill6"));
		
		mineArea = new Table();
		mineArea.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("object").findRegion("minerBg")));		
        mineArea.setBounds(0,200,720,840);
        baseY = (int)mineArea.getY();
        
        root.addActor(mineArea);
        root.addActor(titleImg);
		root.addActor(titleLabel);
        root.addActor(stoneIconPanel);
        
        Image minerImg = new Image(GameUtils.getAtlas("object").findRegion("minerPick"));
        minerImg.setBounds((mineArea.getWidth() / 2f) - 36, mineArea.getHeight() -  85, 36, 38);
        minerImg.setRotation(20);
        mineArea.addActor(minerImg);
        
        countLabel = new Label("",GameUtils.getPrimaryButtonStyle());
        countLabel.setBounds((mineArea.getWidth() / 2f) - 7, mineArea.getHeight() - 70, 100f, 20f);
        countLabel.setFontScale(0.95f);
        countLabel.setAlignment(8);
        mineArea.addActor(countLabel);        
		
        TextButton.TextButtonStyle pickStyle = new TextButton.TextButtonStyle();
    		// The checked drawable marks whichever of pick and bomb is the current tool.
    		// pickButton and boomButton share this style.
    		pickStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
    		pickStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_bluegray"));
    		pickStyle.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_yellow"));
    		pickStyle.disabled = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_gray"));

		pickButton = new TextButton("",pickStyle);
		pickButton.setBounds(root.getWidth() / 2f - 70,90,140,90);
		pickButton.getLabelCell().pad(40f);		
		pickButton.getLabel().setFontScale(0.92f);		
		
		Image pickIcon = new Image(GameUtils.getAtlas("object").findRegion("minerPick"));
		pickIcon.setBounds(48, 34, 44, 46);
		pickIcon.setRotation(20);
		pickIcon.setOrigin(1);
		pickButton.addActor(pickIcon);
		root.addActor(pickButton);
		
		boomButton = new TextButton("",pickStyle);
		boomButton.setBounds(pickButton.getX() + pickButton.getWidth() + 10,pickButton.getY(),100,90);
		boomButton.getLabel().setFontScale(0.92f);
		boomButton.getLabel().setAlignment(1);
		boomButton.getLabelCell().pad(40f);		
		
		Image boomIcon = new Image(GameUtils.getAtlas("object").findRegion("minerBoom"));
		boomIcon.setBounds((boomButton.getWidth() / 2f) -(45f / 2f), 35, 45, 45);
		boomButton.addActor(boomIcon);
		
		root.addActor(boomButton);
				
		// only one of pick and boom can be selected at a time
		ButtonGroup buttonGroup = new ButtonGroup();
        // A minimum of one checked button means exactly one tool is always selected. The cell
        // listeners test only pickButton.isChecked() and treat every other case as bomb mode.
        buttonGroup.setMinCheckCount(1);
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.add(pickButton);
        buttonGroup.add(boomButton);
		
		Image timeImg = new Image(GameUtils.getAtlas("icon").findRegion("timeItem"));
		timeImg.setBounds(pickButton.getX() + 16, pickButton.getY() - 24, 25, 25);
		root.addActor(timeImg);
		
		timerLabel = new Label("",GameUtils.getNavButtonStyle());
		timerLabel.setBounds(pickButton.getX() + 10, pickButton.getY() - 24,pickButton.getWidth(),20f);
		timerLabel.setFontScale(0.95f);
		timerLabel.setAlignment(1);
		timerLabel.setColor(Color.GOLD);
		root.addActor(timerLabel);
		
		// The value under "miner4" is the number of picks an ad grants, as the ad callback shows.
		// It is printed on the button as "x n".
		int adsCount = (int)GameData.getInstance().getDouble("miner4");
		
		adsButton = new TextButton("",GameUtils.getDarkButton());
		adsButton.setBounds(pickButton.getX() - 130,pickButton.getY(),120,pickButton.getHeight());
		adsButton.getLabelCell().padTop(32f).padLeft(25f);
		adsButton.getLabel().setFontScale(0.85f);

        Image adsIcon = new Image(GameUtils.getAtlas("icon").findRegion("ads"));
        adsIcon.setBounds(15f,52f,22f,18f);

        Image adsPickIcon = new Image(GameUtils.getAtlas("object").findRegion("minerPick"));
        adsPickIcon.setBounds(15, 13f, 30, 32);
		adsPickIcon.setRotation(20);
		adsPickIcon.setOrigin(1);
	
		adsCountLabel = new Label("x " + adsCount,GameUtils.getNavButtonStyle());
		adsCountLabel.setBounds(50, 12f, 35, 32);
		adsCountLabel.setFontScale(0.92f);
		
		adsButton.addActor(adsIcon);
		adsButton.addActor(adsPickIcon);
		adsButton.addActor(adsCountLabel);
	
		root.addActor(adsButton);
		
		// Only acts when an "adsMiner" active-time record exists. Under three uses it plays an ad,
		// or grants directly; at three or more the button is just disabled.
		adsButton.addListener(new ChangeListener() {
			@Override
		    public void changed(ChangeListener.ChangeEvent event, Actor actor) {    		
				TextButton btn = (TextButton)actor;
				
				double adsData[] = GameData.getInstance().getActiveTime("adsMiner");
	        		String nameStr = "adsMiner";
				
				if(adsData != null) {     
					int cnt = (int)adsData[0];
					
					if(cnt < 3) {
						if(GameUtils.config != null) {
		            			RewardListener parent = GameUtils.serverMenu;
		            			if(parent != null) {
		            				// The callback runs at once when logged in. Otherwise the ad
		            				// starts and the callback is left on serverMenu.
		            				parent.callback = new InputCallback(){
					        			@Override 
					        			public void onSuccess(String s) {      
					        				try {            				
					        					SoundManager.getInstance().playSoundSafely("btnClick1");
					    	        				double adsData[] = GameData.getInstance().getActiveTime(nameStr);
					    						int adsCount = (int)adsData[0] + 1;
					    						long time = GameUtils.getServerTimeOffset();
					    						
					    						int addCnt = (int)GameData.getInstance().getDouble("miner4");
			        							int maxAds = 60;
			        							
			        							if(addCnt >= maxAds) {
			        								addCnt = maxAds;
			        							}
			        														
			        							String pickVal = GameSave.getInstance().getValue("minerPick");
		        								pickCount = Integer.parseInt(pickVal);
		        								
		        								pickCount += addCnt;
		        								
		        								GameSave.getInstance().putInt("minerPick", pickCount);
					    						
				    	        					GameSave.getInstance().updateRowById("activeTime", "cnt", Integer.toString(adsCount), "time", Long.toString(time), nameStr);
				    	        					
				    	        					// These writes go to the local array from
				    	        					// getActiveTime, after the save row has already been
				    	        					// updated.
				    	        					adsData[0] = adsCount;
				    	        					adsData[1] = (double) time;
				    	        					GameData.getInstance().addQuestProgress("QB99", 1,"QC99", 1,"QD99", 1,"QW99", 1);
				    	        					GameData.getInstance().addQuestProgress("QM99",1);	    	        				
				    	        					if(GameData.getInstance().isEventActive()){ 
				    				        				GameData.getInstance().addQuestProgress("QE99a",1);
						        					GameData.getInstance().addQuestProgress("QE99b",1);	    	        				     	        				
				    	        					}     	    	    	        				
					    								        					
					    						refreshPickCount();
					    						refreshAds();
					    						
					    						if(getStage() != null) {		        						
					    							GameUtils.showTextMessage(getStage(),GameUtils.localize("other.reward"),"minerPick", GameUtils.formatLargeNumber(addCnt, 6));
					    						}
				        					}catch(Exception e) {				        				
				        						e.printStackTrace();		
				        					}			        				
					    				} 
							    		@Override
							    		public void onFailure(String s) {
							    			
							    		}
							    	};
							    	// With this shop pack the reward is granted at once and no ad
							    	// is shown.
							    	if(GameSave.getInstance().hasShopPackB1()) {
							    		parent.callback.onSuccess("");
							    	}else {
							    		GameUtils.config.showInterstitialAd();
							    	}
		            			}		       
		            		}
					}else {
						btn.setDisabled(true);
					}
				}	
			}
		});		
		
		TextButton.TextButtonStyle switchStyle = new TextButton.TextButtonStyle();
		switchStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
		switchStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("switch_off_bg"));
		switchStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("switch_on_bg"));

		sellButton = new TextButton(GameUtils.localize("other.miner.sell"),switchStyle);
		sellButton.setBounds(10,pickButton.getY() + 10,130,60);
		sellButton.getLabel().setFontScale(0.9f);
		root.addActor(sellButton);
		
		sellBadge = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
		sellBadge.setVisible(false);
		sellBadge.setPosition(sellButton.getWidth() - 20, sellButton.getHeight() - 30);
		sellButton.addActor(sellBadge);
		
		sellButton.addListener(new ChangeListener() {
		    @Override
		    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		    	// Created on first use and reused after that. It gets this popup so it can call
		    	// back into the refresh methods.
		    	if(sellDialog == null) {
		    		WindowStyle config = new WindowStyle();
		    		config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
		    		config.background = GameUtils.getDarkestBackground();    		
		    		sellDialog = new MinerRewardPopup("",config,MinerScreen.this);	
		    	}
		    	
		    	if(getStage() != null) {
		    		sellDialog.openPopup();
		    		sellDialog.show(getStage(),null);
		    		// Applied after show, so the dialog ends up 600 by 1100 and centred in the
		    		// design size, whatever position show chose.
		    		sellDialog.setBounds((Assets.designWidth / 2) - 300,(Assets.designHeight / 2) - 550,600f,1100f);        		
		    	}
		    }
		});	

		upgradeButton = new TextButton(GameUtils.localize("other.miner.upgrade"),switchStyle);
		upgradeButton.setBounds(root.getWidth() - 140,sellButton.getY(),130,60);
		upgradeButton.getLabel().setFontScale(0.9f);
		root.addActor(upgradeButton);
		
		upgradeBadge = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
		upgradeBadge.setVisible(false);
		upgradeBadge.setPosition(upgradeButton.getWidth() - 20, upgradeButton.getHeight() - 30);
		upgradeButton.addActor(upgradeBadge);
		
		upgradeButton.addListener(new ChangeListener() {
		    @Override
		    public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		    	// Same lazy create-once pattern as the sell dialog, centred at 660 by 1000.
		    	if(upgradeDialog == null) {
		    		WindowStyle config = new WindowStyle();
		    		config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
		    		config.background = GameUtils.getDarkestBackground();    		
		    		upgradeDialog = new MinerUpgradeWindow("",config,MinerScreen.this);	
		    	}
		    	
		    	if(getStage() != null) {
		    		upgradeDialog.openPopup();
		    		upgradeDialog.show(getStage(),null);
		    		upgradeDialog.setBounds((Assets.designWidth / 2) - 330,(Assets.designHeight / 2) - 500,660f,1000f);        		
		    	}
		    }
		});	

		// Every cell gets its own listener, but all of them share the popup-wide flags, so only
		// one touch is handled at a time.
		for(int i = 0; i < cells.length; i++) {
			cells[i] = new ImageButton(cellStyle);	
			
			String cellIndex = "" + i;
			cells[i].setName(cellIndex);	
			
			cells[i].addListener(new InputListener() {
	        		@Override
	        		public boolean touchDown(InputEvent event,float x,float y,int pointer, int button) {
        				// Returning false refuses the touch, so this listener gets no touchDragged
        				// or touchUp for it and no state changes.
        				if(digging) {
        					return false;
        				}
        				
        				if(pickButton.isChecked()) {
        					// Counts the pick effect slots that are not active, creating missing
        					// effects on the way. With both effects busy a third dig is refused.
        					int emptyCount = effectCount;
        					
        					for(int i = 0; i < effectCount; i++) {
        						if(boomEffects[i] == null) {
        							boomEffects[i] = new MinerBoomActor();
        						}
        						
        						if(boomEffects[i] != null && boomEffects[i].active) {
        							emptyCount--;
        						}
        					}
        					
        					if(emptyCount <= 0) {
        						return false;
        					}
        					
        					// A server time of 0 or less means the clock is not set yet, so pick
        					// taps are refused because the regeneration timer depends on it.
        					long time = GameUtils.getServerTimeOffset();
		        		    	if(time <= 0) {
		        		    		return false;
		        		    	}
        				}else {
        					if(busy) {
        						return false;
        					}
        				}
        				
        				Actor cell = (Actor)event.getListenerActor();
        				int currentIndex = Integer.parseInt(cell.getName());
        				
        				String contentInfo[] = blockInfo.get(currentIndex);
        				boolean useLadder = false;
        				
        				// A ladder already uncovered (count above 0) can be tapped without owning
        				// a pick or a bomb.
        				if(contentInfo != null && GameUtils.orEmptyString(contentInfo[4]).equals("minerLadder")) {
        					int contentCnt = GameUtils.parseIntSafe(contentInfo[5]);
        					
        					if(contentCnt > 0) {         					
        						useLadder = true;
        					}
        				}
        				
        				if(!useLadder) {
        					if(pickButton.isChecked()) {
	        					String pickVal = GameSave.getInstance().getValue("minerPick");
		        				int pick = Integer.parseInt(pickVal);
		        				
		        				// The stock is only checked here. It is spent in touchUp, after
		        				// the release confirms the tap.
		        				if(pick <= 0) {
		        					if(getStage() != null) {
							        GameUtils.showFloatMessage(getStage(),GameUtils.localize("error.no.minerPick"),0.8f);
							    }
							    
							    return false;
		        				}
	        				}else {
	        					String boomVal = GameSave.getInstance().getValue("minerBoom");
		        				int boom = Integer.parseInt(boomVal);
		        				
		        				if(boom <= 0) {
		        					if(getStage() != null) {
							        GameUtils.showFloatMessage(getStage(),GameUtils.localize("error.no.minerBoom"),0.8f);
							    }
							    
							    return false;
		        				}
	        				}
        				}
        				 	
            			// The tap is accepted. Every flag from an earlier interaction is cleared
            			// so touchUp and act begin from a known state.
            			digging = true;
            			dragCancelled = false;
            			busy = false;
            	         boomMode = false;
            	         boomTriggered = false;
            	         boomElapsed = 0;
            	         
            	         if(boomButton.isChecked()) {
                         	boomIndices[0] = currentIndex;
                         	
                         	if(boomEffects[0] == null) {
                         		boomEffects[0] = new MinerBoomActor();
                         	}
                         	
                         	// On a revealed ladder, boomMode stays false, so touchUp treats a bomb
                         	// tap like a pick tap and no bomb is spent.
                         	if(!useLadder) {
                         		boomMode = true;
                         		
                         		// the 3x3 neighbourhood of the tapped cell on the 6-wide grid
                         		boomIndices[1] = (currentIndex % 6 == 0)?-1:currentIndex - 1;
                         		
                         		if(boomIndices[1] < 0) {
                         			boomIndices[1] = -1;
                         		}
                         		
                         		boomIndices[2] = ((currentIndex + 1) % 6 == 0 || currentIndex == 5)?-1:currentIndex + 1;
                         		boomIndices[3] = (currentIndex % 6 == 0)?-1:currentIndex - 7;
                         		
                         		if(boomIndices[3] < 0) {
                         			boomIndices[3] = -1;
                         		}
                         		
                         		if(boomIndices[3] == 5) {
                         			boomIndices[3] = -1;
                         		}
                         		
                         		boomIndices[4] = currentIndex - 6;
                         		
                         		if(boomIndices[4] < 0) {
                         			boomIndices[4] = -1;
                         		}
                         		
                         		// Stops the upper-right neighbour from wrapping: for cell 17 in
                         		// the right column, 17 - 5 = 12 is a multiple of six, so the slot
                         		// is -1.
                         		if((currentIndex - 5) % 6 == 0 || currentIndex - 5 < 0) {
                         			boomIndices[5] = -1;
                         		}else {
                         			boomIndices[5] = currentIndex - 5;
                         		}
                         		
                         		boomIndices[6] = (currentIndex % 6 == 0)?-1:currentIndex + 5;
                         		
                         		// Slots that would fall below the last row (index above 41) are
                         		// dropped. For cell 41, 46, 47 and 48 all become -1.
                         		if(boomIndices[6] > (cells.length - 1)) {
                         			boomIndices[6] = -1;
                         		}
                         		
                         		boomIndices[7] = currentIndex + 6;
                         		
                         		if(boomIndices[7] > (cells.length - 1)) {
                         			boomIndices[7] = -1;
                         		}
                         		
                         		boomIndices[8] = ((currentIndex + 1) % 6 == 0)?-1:currentIndex + 7;
                         		
                         		if(boomIndices[8] > (cells.length - 1)) {
                         			boomIndices[8] = -1;
                         		}
                         		
                         		for(int i = 0; i < boomIndices.length; i++) {
                         			int boomIndex = boomIndices[i];
                         			
                         			GameUtils.trace("boomIndex=" + boomIndex);
                         			
                         			if(boomIndex > -1) {                         				
                         				if(boomEffects[i] == null) {
    	                         			boomEffects[i] = new MinerBoomActor();
    	                         		}
                         				
                         				// Each valid slot shows a "readyBoom" preview in its own
                         				// cell. Effect i always pairs with slot i, and act later
                         				// uses that pairing.
                         				boomEffects[i].start("readyBoom", 0, 0);                     		
    	                         		cells[boomIndex].addActor(boomEffects[i]);
                         			}	                         			
    	                         }		                         		
                         	}
                         }
	        		    
	        		    return true;
	        		}
				
				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					ImageButton cell = (ImageButton)event.getListenerActor();
					
					// Drags on a disabled cell neither cancel the tap nor clear the preview.
					if(cell == null || cell.isDisabled()) {
						return;
					}
					
					// a drag cancels the pending tap
					dragCancelled = true;

					// Removes every bomb preview and marks every slot empty, so the release that
					// follows restores nothing.
					if(boomMode) {
						for(int i = 0; i < boomIndices.length; i++) {
							if(boomIndices[i] > -1){
	             				boomIndices[i] = -1;
	             				
	             				Actor actor = (Actor)boomEffects[i];
                         		
                         		if(actor != null) {
                         			actor.remove();
                         		}
	             			}
	                     }
					}					
				}
				
				@Override
	            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
	            	// Cleared first so that act resumes polling even if the steps below throw.
	            	digging = false;
	            	
	            	try {
	            		if(!dragCancelled) {
	            			Actor listenerActor = (Actor)event.getListenerActor();
		            		// x and y are in the pressed cell's coordinates, so releasing outside
		            		// the cell returns null and the tap is cancelled below.
		            		Actor hit = listenerActor.hit(x,y,true);
		            		int currentIndex;
	            		
		            		if(hit != null) {
		            			ImageButton cell = (ImageButton)hit;
		            			
		            			if(boomMode) {
		                        	// The bomb is spent only now. The count never goes below 0,
		                        	// and the button shows "x n" at once.
		                        	String boomVal = GameSave.getInstance().getValue("minerBoom");
		                    		int boom = Integer.parseInt(boomVal);

		                    		boom--;
		                    		
		                    		if(boom < 0) {
		                    			boom = 0;
		                    		}
		                    		
		                    		GameSave.getInstance().putInt("minerBoom", boom);
		                    		boomButton.setText("x " + boom);
		                    		
		                    		busy = true;
		                        	// The bomb button and all cells stay disabled until act sees
		                        	// effect 0 finish, or until its two-second fallback runs.
		                        	boomButton.setDisabled(true);
		                        	
		                        	boomEffects[0].start("boom", 0, 0);                        		
		                        	cell.addActor(boomEffects[0]);
			            			
			            			for(int i = 0; i < cells.length; i++) {
		                	            cells[i].setTouchable(Touchable.disabled);
		                	        }
		            			}else {            				
				            		// Pick path. It also serves bomb taps on a revealed ladder.
				            		String idxStr = cell.getName();
				            		currentIndex = Integer.parseInt(idxStr);
				            		
				            		System.out.println("minerIndex=" + currentIndex);
				            		
				            		String contentInfo[] = blockInfo.get(currentIndex);
				            		
				            		if(contentInfo != null) {
				            			// Takes the first pick effect slot that is not active and
				            			// records the cell in it. Only one slot is used per tap
				            			// because every branch ends in a break.
				            			for(int i = 0; i < effectCount; i++) {
				                			MinerBoomActor effect = boomEffects[i];
				                			
				                			if(effect == null || effect.active) {
				                				continue;
				                			}
				                			
				                			String blockType = GameUtils.orEmptyString(contentInfo[4]);
				                    		int blockCnt = GameUtils.parseIntSafe(contentInfo[5]);
				                			
				            				boomIndices[i] = currentIndex;
				            				
				            				if(blockType.equals("minerLadder") && blockCnt > 0) {
			        							// A revealed ladder is not animated. The effect is
			        							// marked active and exploded at once, so act's next
			        							// frame calls onBlockBroken("pick") on this cell.
			        							boomEffects[i].reset();
			        	            			boomEffects[i].exploded = true; 
			        	            			boomEffects[i].active = true;			        	            			
			        	            			SoundManager.getInstance().playSoundSafely("fail");   
			        	            			break;
			        						}
				            				
				            				// "Y" in [6] marks a cell whose dig is already
				            				// running. Tapping it again costs no pick and starts
				            				// no second animation.
				            				if(contentInfo[6].equals("")) {
					        					String pickVal = GameSave.getInstance().getValue("minerPick");
					    						pickCount = Integer.parseInt(pickVal);
					    						
					    						pickCount--;
					    						
					    						if(pickCount < 0) {
					    							pickCount = 0;
					    						}
					    						
					    						GameSave.getInstance().putInt("minerPick", pickCount);
					    						GameData.getInstance().addQuestProgress("QC21", 1);
					    						
					    						// Shows picks against the cap, for example "(19 /
					    						// 20)".
					    						pickButton.setText("(" + pickCount + " / " + maxPick + ")");
					    						countLabel.setText("x " + pickCount);		
					    						// Called after the count drops, so going from full
					    						// to one below restarts the regeneration timer from
					    						// now.
					    						updatePickTime();
					    						
					    						boomEffects[i].start("miner", 0, 0);                		
			                         		cell.addActor(boomEffects[i]);
			                         		
			                         		if(pickCount <= 0) {
			                         			if(mainView != null) {
			            							mainView.setVisible(false);
			            						}
			                         		}
					        				
					        				// refreshCells resets this mark to "" when the board
					        				// is redrawn.
					        				contentInfo[6] = "Y" ;
				                		}
				        				
				        				break;
				            		} 
				            		}else {
				            			boomMode = false;
				            			busy = false;
				            			
				            			if(getStage() != null) {
			    	         	        	GameUtils.showFloatMessage(getStage(),GameUtils.localize("error.no.item2"),1f);
			    	         	        }
				            		}
		            			}
		            		}else {			            		
		            			// Release outside the cell: clears the flags and takes down the
		            			// bomb previews without spending anything.
		            			boomMode = false;
		            			busy = false;
			            		
			            		for(int i = 0; i < boomIndices.length; i++) {
		                 			if(boomIndices[i] > -1){
		                 				MinerBoomActor actor = boomEffects[i];
		                          		
		                          		if(actor != null) {
		                          			actor.reset();
		                          			actor.remove();
		                          		}
		                 			}
		                         }			            		
		            		}
		            	}else {
		            		// The tap was dragged, so the same cleanup runs as for a release
		            		// outside the cell.
		            		boomMode = false;
	        				busy = false;
	        			
		        			for(int i = 0; i < boomIndices.length; i++) {
								if(boomIndices[i] > -1){
		             				MinerBoomActor actor = boomEffects[i];
	                         		
	                         		if(actor != null) {
	                         			actor.reset();
	                         			actor.remove();
	                         		}
		             			}
		                     }
		            	}
	            	}catch(Exception e) {
	    				e.printStackTrace();
	    			}    			
	            }				
		    });
			
			// Ends a table row after every sixth cell, which gives seven rows of six 80-pixel
			// cells.
			if((i + 1) % 6 == 0) {
				mineArea.add(cells[i]).width(80).height(80).row();
			}else {
				mineArea.add(cells[i]).width(80).height(80);
			}
		}
		
		// Loads the saved board. Records whose cell index is -1 are unused slots and are left out
		// of blockInfo.
		for(int i = 0; i < blockTypes.length; i++) {
			String idxStr = "minerBlock" + i;
			
			String info[] = GameData.getInstance().getRecord(idxStr);
			
			if(info != null) {
				int type = GameUtils.parseIntSafe(info[2]);
				
				if(type > -1) {
					blockInfo.put(type, info);
				}
			}
		}
				
		refreshCells();
		
		rewardPanel = new Table();
		rewardPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));
		rewardPanel.setBounds(14,222,250,70);
		root.addActor(rewardPanel);	
			
		Color myColor = new Color();
		myColor.set(0.3f, 0.7f, 0.3f, 1);
		
		ProgressBarStyle progressStyle = new ProgressBarStyle();
		// A fixed green fill for a progress-bar style; no bar in this class uses it.
		progressStyle.knobBefore = GameUtils.createColoredTexture(230,16,myColor);
		progressStyle.background = GameUtils.createColoredTexture(0,16,myColor);
		
		rewardIcon = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
		rewardIcon.setBounds(0, 0, 80, 80);
		rewardIcon.setName("");
		rewardPanel.addActor(rewardIcon);
		
		rewardItemIcon = new Image();
		rewardItemIcon.setBounds(rewardIcon.getX() + 25, rewardIcon.getY() + 25,30,30);
		rewardItemIcon.setName("");
		rewardItemIcon.setTouchable(Touchable.disabled);
		rewardPanel.addActor(rewardItemIcon);
		
		rewardStatusLabel = new Label("",GameUtils.getCloseButtonStyle());
		rewardStatusLabel.setBounds(rewardIcon.getX(),rewardIcon.getY() + 5,rewardIcon.getWidth(),15f);
		rewardStatusLabel.setAlignment(1);		
		rewardStatusLabel.setTouchable(Touchable.disabled);
		rewardPanel.addActor(rewardStatusLabel);
        
		rewardAlert = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
		rewardAlert.setVisible(false);
		rewardAlert.setPosition(rewardIcon.getX() + rewardIcon.getWidth() - 15, rewardIcon.getHeight() - 22);
		rewardPanel.addActor(rewardAlert);

		rewardTitleLabel = new Label("",GameUtils.getCloseButtonStyle());
		rewardTitleLabel.setBounds(rewardIcon.getWidth() + 12,rewardIcon.getY() + 12,120,15f);
		rewardTitleLabel.setFontScale(0.96f);
		rewardPanel.addActor(rewardTitleLabel);

		Label subLabel = new Label(GameUtils.localize("other.reward.achieve"),GameUtils.getCloseButtonStyle());
		subLabel.setBounds(rewardTitleLabel.getX(), rewardTitleLabel.getY() + 25, 120, 15);
		subLabel.setColor(Color.LIGHT_GRAY);
		rewardPanel.addActor(subLabel);
        
		// Claims one reward step. It only acts while the alert is showing, meaning the current
		// round allows more steps than have been claimed.
		rewardIcon.addListener(new ClickListener() {        		
            @Override
            public void clicked(InputEvent event, float x, float y) {
				
				try {
                if(rewardAlert.isVisible()) {                    		
                		int currentRound = Integer.parseInt(GameSave.getInstance().getValue("minerRound"));
                		int rewardLevel = Integer.parseInt(GameSave.getInstance().getValueOr("mineRewardLevel", "0"));
                		
                		int rewardCount = GameData.getInstance().getRewardCount(currentRound);
                		
                		if(rewardLevel < rewardCount) {
                			// The claimed level is raised before the reward is added. Example:
                			// level 2 with four allowed claims pays table row 2 and saves level 3.
                			GameSave.getInstance().putInt("mineRewardLevel", rewardLevel + 1);
                			
                			String reward[] = GameData.getInstance().rewardTable[rewardLevel];
                			String idx = reward[1];
                			double value = Integer.parseInt(reward[2]);
                			
                			GameUtils.addReward(idx, value);

	                		if(getStage() != null) {		        						
	                			GameUtils.showTextMessage(getStage(),GameUtils.localize("other.reward"),idx, GameUtils.formatLargeNumber(value, 6));
							}	                		
	                		
	                		// The bomb and stone labels are refreshed because a reward row can
	                		// grant either item.
	                		refreshBoomLabel();
	                		refreshStoneLabel();
	                		
	                		SoundManager.getInstance().playEffect("btnClick1");
	                		refreshReward();	
                		}      			
                }
				}catch(Exception e) {				        				
					e.printStackTrace();		
				}  	            		
            }            	
	    });
			
			helpButton = new Image(GameUtils.getAtlas("gui").findRegion("btn_question_f"));
			helpButton.setBounds(root.getWidth() - 110,root.getHeight() - 155,50,50);
			root.addActor(helpButton);
			
			helpButton.addListener(new InputListener() {
	            @Override
	            public boolean touchDown(InputEvent event,float x,float y,int pointer, int button) {          	
	                
	            	// The help panel is built once on the first press and reused. It shows only
	            	// while the press lasts, and touchUp hides it.
	            	if(helpPanel == null) {
	            		helpPanel = new Table();
	            		helpPanel.setBackground(GameUtils.getDimBackground());
	            		helpPanel.setBounds(110,320,500,600);  
	            		
	            		Image helpImg = new Image(GameUtils.getAtlas("object").findRegion("mineHelp"));
	            		helpImg.setBounds((helpPanel.getWidth() / 2) - 170, (helpPanel.getHeight() / 2) - 230, 340, 460);
		                helpPanel.addActor(helpImg);
	            		
		                root.addActor(helpPanel);	
	            	}
	            	
	            	helpPanel.setBounds(110,320,500,600);  
	            	helpPanel.setVisible(true);
	            	
	                return true;
	            }
	            
	            @Override
	            public void touchUp(InputEvent event,float x,float y,int pointer, int button) {
	                if(helpPanel != null) {
	                	helpPanel.setVisible(false);
	                }
	            }
	        });
			
			root.addActor(createExitButton(root.getWidth() - 55, root.getHeight() - 155));
			
			addListener(new ClickListener() {
	            @Override
	            public void clicked(InputEvent event, float x, float y) {
	            	Actor actor = (Actor) event.getTarget();
	                
	            	// Only clicks whose target is the popup itself are handled here; clicks on
	            	// children have other targets. Such a click closes the popup unless it falls
	            	// inside root's width and between y 60 and 1100.
	            	if(actor instanceof MinerScreen) {
	            		if(x > root.getX() && x <= root.getX() + root.getWidth() && y > 60 && y <= 1100f) {
	                    	return;
	                    }
	            	
	            		hide(null);
	            	}	         
	            }            	
		    });
	}
	
	/**
	 * Reloads the saved pick count and the cap from "miner2", and writes "(n / max)" and "x n".
	 * The regeneration timer and act read both fields.
	 */
	public void refreshPickCount() {
		if(pickButton != null) {
			String pickVal = GameSave.getInstance().getValue("minerPick");
			pickCount = Integer.parseInt(pickVal);
			
			maxPick = (int)GameData.getInstance().getDouble("miner2");
			
			pickButton.setText("(" + pickCount + " / " + maxPick + ")");
		
			countLabel.setText("x " + pickCount);
		}		
	}
	
	public void refreshStoneLabel() {
		if(stoneLabel != null) {
			// Shows the string GameSave returns for the argument true. refreshUpgradeBadge uses
			// false to get a parseable number.
			String stone = GameSave.getInstance().getMinerStone(true);
			
			stoneLabel.setText(stone);
		}		
	}
	
	/**
	 * Turns on the upgrade badge when at least one miner record below its level cap ([1] level,
	 * [2] cap) costs no more than the current stones. The cost comes from GameUtils.calcStatValue.
	 * The loop stops at the first affordable record.
	 */
	public void refreshUpgradeBadge() {
    		String minerIdList[] = GameData.getInstance().minerIds;

	    	long stone = Long.parseLong(GameSave.getInstance().getMinerStone(false));
	    	boolean hasUpgradeItem = false;
		
	    	for(int i = 0; i < minerIdList.length; i++) {
    			String rollVal = minerIdList[i];
    			String minerInfo[] = GameData.getInstance().getRecord(rollVal);
    			
    			if(minerInfo != null) {
    				int equipLvl = GameUtils.parseIntSafe(minerInfo[1]);
    				
    				if(equipLvl >= Integer.parseInt(minerInfo[2])) {
    					continue;
    				}
	        		
	        		if(stone >= GameUtils.calcStatValue(rollVal,minerInfo[0],equipLvl,0.0f)) {
	        			hasUpgradeItem = true;
	        			break;
	        		}
    			}    			
	    	}
	    	
	    	if(upgradeBadge != null) {
	    		upgradeBadge.setVisible(hasUpgradeItem);
	    	}
	}
	
	/**
	 * Starts a new regeneration period when none is running, or when the count has just fallen to
	 * one below the cap. Example: with a cap of 20, a dig from 20 to 19 starts counting from now.
	 * The start is saved under "minerPickTime".
	 */
	public void updatePickTime() {
		if(pickRegenStart <= 0 || pickCount == maxPick - 1) {
			pickRegenStart = GameUtils.getServerTimeOffset();
			GameSave.getInstance().putString("minerPickTime", Long.toString(pickRegenStart));
		}
	}
	
	/**
	 * 0 makes the first act after openPopup run the once-per-second block at once.
	 */
	long lastTick = 0;
	
	/**
	 * Closing is refused while a touch or bomb is in progress. An open sell or upgrade dialog is
	 * closed first, in place of this popup.
	 */
	@Override
	public void hide(Action a) {		
		if(digging || busy) {
			return;
		}
		
		if(digging && dragCancelled) {
			return;
		}
		
		if(sellDialog != null && sellDialog.getStage() != null) {
			sellDialog.hide(null);
			return;
		}
		
		if(upgradeDialog != null && upgradeDialog.getStage() != null) {
			upgradeDialog.hide(null);
			return;
		}
		
		// Waits until no effect still has an active rock.
		if(hasActiveBoom()) {
			return;
		}
		
		if(pickLabel != null) {
    			String pickVal = GameSave.getInstance().getValue("minerPick");
        			
    			// A count of "0" is shown as an empty label rather than a zero.
    			if(pickVal.equals("0")) {
    				pickLabel.setText("");
    			}else {
    				pickLabel.setText(pickVal);
    			}			
		}
		
		super.hide(a);
	}
	
	@Override
	public void openPopup() {
		super.openPopup();
		
		try {
		digging = false;
		dragCancelled = false;
		boomMode = false;
		boomTriggered = false;
		
		mineArea.setPosition(0,baseY);		
		
		if(boomButton != null) {
			boomButton.setDisabled(false);
		}
		
		for(int i = 0; i < cells.length; i++) {
			cells[i].setTouchable(Touchable.enabled);
       }
		
   		for(int i = 0; i < boomIndices.length; i++) {
   			boomIndices[i] = -1;
       }   	    		 
		
		for(int i = 0; i < boomEffects.length; i++) {
     		if(boomEffects[i] != null) {
     			boomEffects[i].reset();
     		}    		 
		}
		
		String level = GameSave.getInstance().getValueOr("minerRound", "0");
		
		// First opening: round 1 is started with 30 picks and 10 bombs, and a fresh board is
		// generated.
		if(level.equals("0")) {
			level = "1";
			GameSave.getInstance().putString("minerRound", level);
			
			GameSave.getInstance().putString("minerPick", "30");		
			GameSave.getInstance().putString("minerBoom", "10");
			
			generateBoard();
			refreshCells();
		}else {
			refreshReward();
		}
		
		titleLabel.setText(GameUtils.localizeWithArg("other.miner.title",level));
		
		refreshStoneLabel();
		
		String pickTime = GameSave.getInstance().getValue("minerPickTime");
		// Long.parseLong throws if no pick time is saved. The surrounding catch then skips every
		// later refresh for this opening.
		pickRegenStart = Long.parseLong(pickTime);
		
		refreshPickCount();
		
		timerLabel.setText("");
		refreshBoomLabel();
		
		pickButton.setDisabled(true);
		pickButton.setDisabled(false);
		boomButton.setDisabled(false);
		
		// Resets the resync baseline so the drift check in act measures from this opening.
		lastSync = GameUtils.getServerTimeOffset();
		syncing = false;
		
		refreshSellBadge();
		refreshUpgradeBadge();
		refreshAds();
		
		lastTick = 0;
		}catch(Exception e) {				        				
			e.printStackTrace();		
		}  
	}
	
	@Override
	public void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
		
		if(GameData.getInstance().tutorialStep.length() > 0) {		
			if(GameData.getInstance().tutorialStep.equals("QM12rF")) {							
				if(GameData.getInstance().getTutorialProgress() <= 0) {	
					if(getStage() != null) {
						GameUtils.devMode = true;
						
						NoticePanel notice = GameData.getInstance().notice();
						notice.showAt(5, 270, GameUtils.localize("msg.QM12r.1"), 2);
						getStage().addActor(notice);		
						
						FingerHintPointer finger = GameData.getInstance().getFingerHint();
			        		finger.showAt(600, 1070);
			        		finger.visible = false;
			        		getStage().addActor(finger);    		
					}    			
				}
			}	           		
		}
		
		GameData.getInstance().addQuestProgress("QM12r", 1);
	}
	
	/**
	 * Counts seconds of the current bomb so act can give up waiting after two.
	 */
	float boomElapsed = 0;
	/**
	 * Server-time offset seen at the last once-per-second tick. The drift check compares against
	 * it.
	 */
	long lastSync = 0;
	/**
	 * Keeps more than one background resync from starting while one is in progress.
	 */
	boolean syncing = false;
	/**
	 * True while the ad cooldown is counting, so act refreshes the ad button every second.
	 */
	boolean adsActive = false;
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		try {
		elapsed += delta;
		
		if(!digging) {
			if(boomMode) {
				if(busy) {
					boomElapsed += delta;
					
					// Runs once per bomb, on the first frame effect 0 reports exploded. Every
					// valid slot, the centre included, is broken with method "boom", and the
					// neighbours play "minerRock".
					if(boomEffects[0].exploded && !boomTriggered) {	            	
	            		boomTriggered = true;
	            		
	            		Shaker.shake(10f, 0.5f);
	            		
	            		for(int i = 0; i < boomIndices.length; i++) {
	            			int index = boomIndices[i];
	            			
	            			if(index > -1) {		            				
	            				if(i > 0) {                		            				
	                        		MinerBoomActor effect = boomEffects[i];
	                        			
	                        		if(effect != null) {
	                        			effect.start("minerRock", 0, 0);
	                        		}		                        		
	                        	}
	            				
	                		onBlockBroken("boom",i,index);
	            			}	            			
	                    }
					}
					
					// When effect 0 finishes, every effect is reset and detached, mineArea returns
					// to baseY, and the tools and cells are usable again.
					if(boomEffects[0].finished) {                    	
						boomButton.setDisabled(false);
						
						for(int i = 0; i < boomIndices.length; i++) {
							MinerBoomActor effect = boomEffects[i];                		
                    		
                    		if(effect != null) {
                    			effect.reset();
                    			boomEffects[i].remove();
                    		}
                		}	
						
						mineArea.setPosition(0,baseY);
						
						busy = false;
    	            		boomMode = false;
    	            		
    	            		for(int i = 0; i < cells.length; i++) {
    	            			cells[i].setTouchable(Touchable.enabled);
    	                }    	                	
	            	}else if(boomTriggered){
	            		// shake the mining area while the explosion plays
	    				Vector3 offset = Shaker.getOffset(delta);
	    				float topY = baseY + offset.y;
	    				
	    				mineArea.setPosition(offset.x,topY);
	    			}
					
					// Two seconds of busy time ends the bomb state even if effect 0 never reports
					// finished. The effects themselves are left attached.
					if(boomElapsed >= 2) {	  
						boomButton.setDisabled(false);
						
						busy = false;
    	            	boomMode = false;
    	            	for(int i = 0; i < cells.length; i++) {
    	   	            cells[i].setTouchable(Touchable.enabled);
    	   	        }
					}				
				}            	
			}else {
				for(int i = 0; i < effectCount; i++) {
        			MinerBoomActor effect = boomEffects[i];        			
        			
        			// exploded is cleared before breaking the block, so each pick effect breaks
        			// its cell only once. The effect stays active until it ends.
        			if(effect != null && effect.active && effect.exploded) {
        				effect.exploded = false;
        				
        				int boomIdx = boomIndices[i];
        			
	                	if(boomIdx > -1) {
	                		onBlockBroken("pick",i,boomIdx);
	                	}
        			}
				}            	
			}
		}		
		
		// TimeUtils sync, regeneration and the ad countdown run at most once per second of TimeUtils time.
		if(TimeUtils.millis() - lastTick > 1000) {
			lastTick = TimeUtils.millis();
			
			if(lastSync > 0) {
			    // Ticks are about a second apart, so a change of ten seconds or more between two
			    // ticks counts as a clock jump.
			    long diff = GameUtils.getServerTimeOffset() - lastSync;
			    
			    // resync the server time once the clock has drifted by ten seconds or more
			    if(Math.abs(diff / 1000) >= 10) {
					if(GameUtils.config.isNetworkAvailable() && !syncing) {
						syncing = true;
						
						// The server time is fetched on a separate thread so the render loop does
						// not block. The result is applied through postRunnable so that GameUtils
						// and these fields change on the render thread.
						new Thread(new Runnable() {
							@Override
				            public void run() {
				            	try {
				            		final String session = GameUtils.config.getServerTime('G');
				            		
				            		Gdx.app.postRunnable(new Runnable() { 
				            		    @Override
				            		    public void run() {
				            		    		if(session != null) {
				            		    			GameUtils.initServerTime(session);
				            		    			
					            					lastSync = GameUtils.getServerTimeOffset();
					            					syncing = false;
				            		    		}	      
				            		    }
				            		});
								}catch(Exception e) {
									e.printStackTrace();
								}	     				        
				            }
						}).start();	
					}
			    		
			    		// lastSync is left as it was, so every later tick returns here and skips
			    		// regeneration until the posted runnable resets it.
			    		return;
			    }else {
					lastSync = GameUtils.getServerTimeOffset();
				}
			}
			
			// The value under "miner3" is the number of seconds per regenerated pick. Regeneration
			// runs only with a running period, a positive value and a count below the cap.
			int regenTime = (int)GameData.getInstance().getDouble("miner3");
			
			if(pickRegenStart > 0 && regenTime > 0 && pickCount < maxPick) {
				long compareValue = (GameUtils.getServerTimeOffset() - pickRegenStart) / 1000;
				
				if(compareValue > regenTime) {
					// Example: with 300 s per pick and 700 s elapsed, two picks are added. The
					// leftover 100 s carry over by moving the start to 100 s before now, and the
					// count is capped at maxPick.
					int regenCount = (int)(compareValue / regenTime);
					
					long offset = compareValue - (regenCount * regenTime);
					pickRegenStart = GameUtils.getServerTimeOffset() - (offset*1000);
					
					if(pickRegenStart < 0) {
						pickRegenStart = 0;
					}
							
					String pickVal = GameSave.getInstance().getValue("minerPick");
					pickCount = Integer.parseInt(pickVal);
					
					pickCount += regenCount;
					
					if(pickCount > maxPick) {
						pickCount = maxPick;
					}		        		
					
					// The count and the moved start are saved together so a reopened popup resumes
					// the same period.
					GameSave.getInstance().putPair("minerPick", Integer.toString(pickCount) , "minerPickTime", Long.toString(pickRegenStart));

					refreshPickCount();
				}else {					        		
					int remSec = (int)(regenTime - compareValue);
					
					// Happens only when the elapsed time is negative, meaning the start lies in
					// the future. The period is restarted from now.
					if(remSec > regenTime) {
						pickRegenStart = GameUtils.getServerTimeOffset();
						GameSave.getInstance().putString("minerPickTime", Long.toString(pickRegenStart));
						return;
					}			        		
			    	
			    	String timeStr = "";
			        
			        // Formats as mm:ss, for example 75 s as "01:15" and 7 s as "00:07".
			        if(remSec < 60) {
			        		timeStr = "00:" + ((remSec<10)?"0" + remSec:remSec);
			        	}else {
			        		int minutes = remSec / 60;
			        		int seconds = remSec % 60;
		        		
			        		timeStr = (minutes < 10?"0" + minutes:minutes) + ":" + (seconds<10?"0" + seconds:seconds);
			        	}
			        
			        if(timerLabel != null) {
			        		timerLabel.setText(timeStr);
			        }
				}        		
			}else {
				// Shown when picks are full or no period is running.
				if(timerLabel != null) {
	        			timerLabel.setText("00:00");
	        		}
			}
			
			if(adsActive) {
				refreshAds();
			}
		}
		}catch(Exception e) {				        				
			e.printStackTrace();		
		}        
	}
	
	/**
	 * Tier is player level - 1. It falls to 0 when the round has no positive cap or when the level
	 * exceeds the cap; level 5 with cap 10 gives 4. The result indexes stageIds.
	 */
	public int pickTier(int round) {
		int levelCap = GameData.getInstance().getLevelCap(round);
    	int tier = 0;
    	
    	if(levelCap > 0) {
		tier = GameSave.getInstance().getWave() - 1;
    	}
        
	    // A tier equal to the cap is kept. With cap 10, wave 11 gives tier 10, while wave 12 gives
	    // 11, which exceeds the cap and falls to 0.
	    if(tier > levelCap) {
	    		tier = 0;
	    }
	    
	    return tier;
	}
	
	/**
	 * Both bounds of MathUtils.random are inclusive, so this picks one of "rock0" to "rock3".
	 */
	public String randomRockName() {
		return "rock" + MathUtils.random(0,3);
	}
	
	/**
	 * Adds the bonus to a base that rises in steps of 5 with the round, from 10 (round 50 or
	 * lower, round 0 included) to 100 (above 5000). Example: round 120 with a bonus of 45 gives 20
	 * + 45 = 65.
	 */
	public int rewardAmount(int round,int multiplier) {
		int out = 10;

		if(round <= 50) {
			out = 10;
		}else if(round <= 100) {
			out = 15;
		}else if(round <= 200) {
			out = 20;
		}else if(round <= 400) {
			out = 25;
		}else if(round <= 600) {
			out = 30;
		}else if(round <= 800) {
			out = 35;
		}else if(round <= 1000) {
			out = 40;
		}else if(round <= 1200) {
			out = 45;
		}else if(round <= 1400) {
			out = 50;
		}else if(round <= 1600) {
			out = 55;
		}else if(round <= 1800) {
			out = 60;
		}else if(round <= 2000) {
			out = 65;
		}else if(round <= 2200) {
			out = 70;
		}else if(round <= 2500) {
			out = 75;
		}else if(round <= 3000) {
			out = 80;
		}else if(round <= 3500) {
			out = 85;
		}else if(round <= 4000) {
			out = 90;
		}else if(round <= 5000) {
			out = 95;
		}else {
			out = 100;
		}
		
		out += multiplier;
		return out;
	}
	
	/**
	 * hide checks this so the popup stays open while any effect still shows a rock.
	 */
	public boolean hasActiveBoom() {
		for(int i = 0; i < boomEffects.length; i++) {
			MinerBoomActor actor = boomEffects[i];
			
			if(actor != null && actor.hasActiveRock()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Redraws every cell from blockInfo. The old "rockImg" child is removed first so images never
	 * stack. A revealed ladder shows the ladder image in place of its rock.
	 */
	public void refreshCells() {
		for(int i = 0; i < cells.length; i++) {
			Actor existingImg = cells[i].findActor("rockImg");
			
            if (existingImg != null) {
                existingImg.remove();
            }
            
			String contentInfo[] = blockInfo.get(i);
			
			if(contentInfo != null) {
				int type = GameUtils.parseIntSafe(contentInfo[2]);
				
				if(type > -1) {
					String itemImgStr = GameUtils.orEmptyString(contentInfo[3]);
					String blockType = GameUtils.orEmptyString(contentInfo[4]);
            		int blockCnt = GameUtils.parseIntSafe(contentInfo[5]);
					
            		if(blockType.equals("minerLadder") && blockCnt > 0) {
            			itemImgStr = "minerLadder";
					}
            		
            		Image rockImg = new Image(GameUtils.getAtlas("object").findRegion(itemImgStr));
        			rockImg.setPosition(5, 5);
        			rockImg.setTouchable(Touchable.disabled);
    			
				rockImg.setName("rockImg");
				cells[i].addActor(rockImg);
				
				// Clears the digging mark, so every block on the redrawn board can be dug again.
				contentInfo[6] = "" ;
				}				
			}
		}
	}
	
	@Override
	public void draw (Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		batch.draw(lanternAnim.getKeyFrame(elapsed, true), getX() + 155,getY() + 935,50,75);
		batch.draw(lanternAnim.getKeyFrame(elapsed, true), getWidth() - 205,getY() + 935,50,75);
	}
	
	/**
	 * Places 8 to 10 blocks on random cells and fills them in a fixed order: one hidden ladder, 1
	 * to 3 stones, up to 2 gem stones, up to 1 bomb, and then rocks. At most 1 + 3 + 2 + 1 = 7
	 * special blocks are placed, so at least one rock is left, and the first rock always becomes a
	 * gem block.
	 */
	public void generateBoard() {
		if(blockInfo.size() > 0) {
			blockInfo.clear();
		}
		
		if(cellOrder.size > 0) {
			cellOrder.clear();
		}
		
		for(int i = 0; i < cells.length; i++) {
			cellOrder.add(i);
		}
		
		cellOrder.shuffle();

		for(int i = 0; i < blockTypes.length; i++) {
			blockTypes[i] = -1;
    		}
    		
		int rockCount = MathUtils.random(8,10);
		int round = Integer.parseInt(GameSave.getInstance().getValueOr("minerRound", "0"));
		
		// the first cells of the shuffled order hold the blocks of this round
		for(int i = 0; i < rockCount; i++) {
			blockTypes[i] = cellOrder.get(i);
		}    		

		// Three stones if the first rollChance succeeds, otherwise two if the second succeeds,
		// otherwise one.
		int stoneCnt = GameUtils.rollChance(1.5f)?3:GameUtils.rollChance(3.4f)?2:1;
		// Gem-stone count: 0 unless a roll on "miner6" / 10 succeeds, then 2 if a further roll on
		// "miner7" / 10 succeeds, otherwise 1.
		int emeraldCnt = GameUtils.rollChance((float)GameData.getInstance().getDouble("miner6") / 10.0f)?(GameUtils.rollChance((float)GameData.getInstance().getDouble("miner7") / 10.0f)?2:1):0;
		
		int boomCnt = GameUtils.rollChance(2.6f)?1:0;
		int ladderCnt = 1;
		int gemCnt = 1;
		
		GameSave sql = GameSave.getInstance();
		
		for(int i = 0; i < blockTypes.length; i++) {
			int copperId = blockTypes[i];
			
			String saveIdx = "minerBlock" + i;
			
			int cnt = 0;
			String itemImgStr = "";
			String otherItem = "";
    			
    			// Slots past rockCount keep -1 and are saved with empty values, which clears the
    			// blocks of the previous round.
    			if(copperId > -1) {
    				// The ladder starts hidden under a rock with count 0. onBlockBroken reveals it
    				// on the first break.
    				if(ladderCnt > 0) {
    					itemImgStr = randomRockName();
    					otherItem = "minerLadder";
    					cnt = 0;
    			
    					ladderCnt--;
    				}else if(stoneCnt > 0) {
    					itemImgStr = "minerStone" + MathUtils.random(0,1);
    					otherItem = "minerStone";
    					
    					// A stone gets the 200 bonus when GameUtils.checkLimit(1.0, roll) holds
    					// for a roll in 0..10; otherwise it gets a random rewardValues bonus.
    					if(GameUtils.checkLimit(1.0f, MathUtils.random(0.0f, 10.0f))) {
    						cnt = rewardAmount(round,200);
        				}else {
        					cnt = rewardAmount(round,rewardValues[MathUtils.random(0, rewardValues.length - 1)]);
        				}	    					
        				
        				stoneCnt--;
    				}else if(emeraldCnt > 0) {
    					int emeraldLvl = pickTier(round);
        				
        				itemImgStr = "minerGemStone";
        				// The gem stone's content kind is a stage id chosen by pickTier. It is
        				// later used as a quest id.
        				otherItem = GameData.getInstance().stageIds[emeraldLvl];
        				
        				float doubleRate = 0.5f;
        				
        				// Lower tiers are more likely to give two: tier 3 or lower uses 1.5, tiers
        				// 4 and 5 use 1.0, and higher tiers use 0.5.
        				if(emeraldLvl <= 3) {
        					doubleRate = 1.5f;
        				}else if(emeraldLvl <= 5) {
        					doubleRate = 1.0f;
        				}
        				
        				cnt = GameUtils.rollChance(doubleRate)?2:1;
        				
        				emeraldCnt--;
    				}else if(boomCnt > 0) {        					
        				itemImgStr = "rockBoom";
        				otherItem = "minerBoom";
        				cnt = 1;
        				
        				boomCnt--;
    				}else {
    					itemImgStr = randomRockName();
    					
    					// gemCnt starts at 1, so the first plain rock always holds a gem. Later
    					// rocks hold one only when rollChance(3.5) succeeds.
    					if(GameUtils.rollChance(3.5f) || gemCnt > 0) {
    						float copperRate = MathUtils.random(0.0f, 10.0f);
            				
        					// One roll against increasing thresholds gives 300, 200, 150 or 100,
        					// and 50 when none match.
        					cnt = GameUtils.checkLimit(0.1f, copperRate)?300:GameUtils.checkLimit(0.5f, copperRate)?200:GameUtils.checkLimit(1.0f, copperRate)?150:GameUtils.checkLimit(2.8f, copperRate)?100:50;
            				otherItem = "gem";
            				
            				gemCnt--;
            				itemImgStr = "rockGem";
    					}else {
    						otherItem = "";
    					}	    					
    				}
    			}    		 

			// Saves the slot to its "datainfos" row. The in-memory record is then updated the same
			// way, so the board holds without reloading.
			sql.updateRowWith4("datainfos", "level", sql.encodeValue(copperId), "etc1", sql.encodeValue(itemImgStr), "etc2", sql.encodeValue(otherItem), "etc3", sql.encodeValue(cnt), GameUtils.getTranslation(saveIdx));
			
    		GameData sql2 = GameData.getInstance();
    		String info[] = sql2.getRecord(saveIdx);			
		
			if(info != null) {    	  															
				info[2] = GameUtils.encodeInt(copperId);
				info[3] = GameUtils.encodeString(itemImgStr);		
				info[4] = GameUtils.encodeString(otherItem);
				info[5] = GameUtils.encodeInt(cnt);
				info[6] = "";	
				
				if(copperId > -1) {
					blockInfo.put(copperId, info);
				}				
			}			
		}	

		refreshReward();
	}	
	
	/**
	 * Breaks block type, the cell index, for effect slot index with method "pick" or "boom". A
	 * hidden ladder is revealed and kept. A revealed ladder starts the next round on a pick only.
	 * Any other block is cleared from save, memory and screen, its reward is granted, and the
	 * block is dropped from blockInfo so a repeated call does nothing.
	 */
	public void onBlockBroken(String method,int index,int type) {		
		String info[] = blockInfo.get(type);
		
		if(info != null) {
			String timeVal = info[1];
			String blockName = GameUtils.orEmptyString(info[3]);
			String blockType = GameUtils.orEmptyString(info[4]);
    		int blockCnt = GameUtils.parseIntSafe(info[5]);
    		
    		if(blockType.length() > 0) {
    			if(blockType.equals("minerLadder")) {
	    			if(blockCnt > 0) {
	    				// an uncovered ladder leads to the next round, but only when picked
	    				if(!method.equals("boom")) {
	    					String levelStr = GameSave.getInstance().getValueOr("minerRound", "0");
		    				int levelVal = Integer.parseInt(levelStr) + 1;
		    				GameSave.getInstance().putInt("minerRound", levelVal);
		    				String title = GameUtils.localizeWithArg("other.miner.title",Integer.toString(levelVal));
		    				
		    				if(getStage() != null) {
								GameUtils.showFloatMessage(getStage(),title,2f);
	        			}
		    				
		    				// Dropped first, then generateBoard rebuilds blockInfo for the new
		    				// round.
		    				blockInfo.remove(type);
		    				
		    				generateBoard();
		    	    			refreshCells();
		    	    			
		    	    			titleLabel.setText(title);
		    	    			// The ladder path marked this effect active without an animation.
		    	    			// Clearing it frees the slot for the next dig.
		    	    			boomEffects[index].active = false;
	    				}				
	    				
	    				return;
	    			}else {
	    	    			// Hidden ladder: saves its count as one, marks [5] in memory and draws
	    	    			// the ladder. Returning here keeps the record in blockInfo so it can
	    	    			// be tapped again.
	    	    			GameSave.getInstance().updateRow("datainfos", "etc3", GameSave.getInstance().one, GameUtils.getTranslation(timeVal));
	    	    			
	    				info[5] = GameUtils.encodeString("1");       				
	    				
	    				Actor existingImg = cells[type].findActor("rockImg");
	    				
	            if (existingImg != null) {
	                existingImg.remove();
	            }
	            
	            Image rockImg = new Image(GameUtils.getAtlas("object").findRegion("minerLadder"));
	            rockImg.setPosition(5, 5);
	            rockImg.setTouchable(Touchable.disabled);
	        	    		
	            rockImg.setName("rockImg");
	            cells[type].addActor(rockImg);    		
	            
	            return;
	        	    	}
	    		}else {
	    			
	    	    			// Empties the cell in the save row and in memory so the block does not
	    	    			// come back on reload.
	    	    			GameSave.getInstance().updateRowById("datainfos", "level" , GameSave.getInstance().encodeValue("-1"), "etc2" , "" , GameUtils.getTranslation(timeVal));
	    	    			
	    			info[2] = GameUtils.encodeString("-1");
	    			info[4] = "";          				    			
	        			
	    			Actor existingImg = cells[type].findActor("rockImg");
	        		
	    			if (existingImg != null) {
	                existingImg.remove();
	            }
	    			
	        		// Gem stones credit quest progress under their stage id rather than an item
	        		// reward, which can turn on the sell badge.
	        		if(blockName.equals("minerGemStone")) {
	        			GameData.getInstance().addQuestProgress(blockType, blockCnt);
	        			refreshSellBadge();
	        		}else if(blockType.equals("minerStone")) {
	        			int stoneAddition = (int)GameData.getInstance().getDouble("miner5");
	        			// Adds the "miner5" percentage with integer division. Example: 150 stones
	        			// at 15 gives 150 + 22 = 172.
	        			blockCnt += (stoneAddition * blockCnt)/100;
	        			
	        			GameUtils.addReward(blockType, blockCnt);
	        			
	        			refreshStoneLabel();	        			
	        			refreshUpgradeBadge();      			
	        		}else if(blockType.equals("minerBoom")) {
	        			GameUtils.addReward(blockType, blockCnt);
	        			refreshBoomLabel();
	        		}else if(blockType.equals("gem")) {
	        			GameUtils.addReward(blockType, blockCnt);
	        		}	
	        		
	        		// The pooled popup shows the count in the cell. It is also registered in
	        		// overlayActors.
	        		IconPopup popup = Pools.obtain(IconPopup.class);
	        		
	        		if(popup != null) {
	        			popup.showCount(25, 25, blockType, blockCnt);
	        			cells[type].addActor(popup);
	        			
	        			Array popups = GameUtils.overlayActors;
	        			
	        			if(popups != null) {
	        				popups.add(popup);
	        			}
	        		}
	    		}		      		
    		}else {
    			// A plain rock gives nothing. Its save row and cell image are cleared.
    			GameSave.getInstance().updateRow("datainfos", "level" , GameSave.getInstance().encodeValue("-1"),GameUtils.getTranslation(timeVal));
    			
			info[2] = GameUtils.encodeString("-1");
			
			Actor existingImg = cells[type].findActor("rockImg");
    		
			if (existingImg != null) {
            		existingImg.remove();
			}	
    		}    		
    		
    		blockInfo.remove(type);
		}		
	}
	
	/**
	 * Sets the ad button from the "adsMiner" record ([0] uses, [1] last use time, [3] maximum
	 * uses). adsActive tells act whether to refresh it again next second.
	 */
	public void refreshAds() {
		double adsData[] = GameData.getInstance().getActiveTime("adsMiner");
		boolean exists = false;
		
		if(adsData != null) {
			int cnt = (int)adsData[0];
			long time = (long)adsData[1];
			int maxCnt = (int)adsData[3];
			
			if(cnt >= maxCnt) {
				adsButton.setText("(" + cnt + " / " + maxCnt + ")");
				
				adsButton.setDisabled(true);
			}else {
				// A nonzero time means the cooldown of adsDuration seconds is running. Example:
				// 100 s after the last ad, 200 s remain, shown as "03:20".
				if(time > 0) {
					long diff = GameUtils.getServerTimeOffset() - time;
					long seconds = diff / 1000;
					
					int remSec = (int)(adsDuration - seconds);	            			
	            			int minutes = remSec / 60;
            		            			
            			String timeStr = "";
            			
            			if(remSec < 60) {
            				timeStr = "00:" + (remSec<10?"0" + remSec:remSec);
            			}else {
            				int seconds2 = remSec % 60;
            				
            				timeStr = (minutes < 10?"0" + minutes:minutes) + ":" + (seconds2<10?"0" + seconds2:seconds2);
            			}
            			
            			adsButton.setText(timeStr);
                	
	            		adsButton.setDisabled(true);
                	
	            		// Once the cooldown has passed, the saved time is reset to 0. exists stays
	            		// true for this tick, so act refreshes the button once more next second.
	            		if(seconds >= adsDuration) {
	            			adsButton.setText("00:00");
	                    	
	            			GameData.getInstance().setActiveTime("adsMiner",0);
	                    	
	            			adsData[1] = 0;
	            		}
	            		
	            		exists = true;
				}else {
					// No cooldown and uses left: the button shows "(uses / max)" and is enabled.
					adsButton.setText("(" + cnt + " / " + maxCnt + ")");	            		
					adsButton.setDisabled(false);
				}
			}			
		}
		
		adsActive = exists;
	}
	
	/**
	 * Shows the next reward row for the claimed level, with the alert on while the current round
	 * allows more claims than have been made.
	 */
	public void refreshReward() {
		try {
		if(rewardPanel != null) {		
			int currentRound = Integer.parseInt(GameSave.getInstance().getValueOr("minerRound", "0"));
			int rewardLevel = Integer.parseInt(GameSave.getInstance().getValueOr("mineRewardLevel", "0"));  			
			int rewardCount = GameData.getInstance().getRewardCount(currentRound);
			
			boolean visible = false;
			boolean finished = false;
			
			// When every row is claimed, the last row is shown with the red finished text in place
			// of a value.
			if(rewardLevel >= GameData.getInstance().rewardTable.length) {
				rewardLevel = GameData.getInstance().rewardTable.length - 1;
				
				rewardStatusLabel.setText(GameUtils.localize("other.reward.finish"));
				rewardStatusLabel.setColor(Color.RED);
				rewardStatusLabel.setFontScale(0.92f);
				finished = true;
			}else if(rewardLevel < rewardCount) {
				visible = true;
			}
			
			if(rewardAlert != null) {
				rewardAlert.setVisible(visible);
			}
			
			String reward[] = GameData.getInstance().rewardTable[rewardLevel];
			String levelStr = reward[0];
			String idx = reward[1];
			int value = Integer.parseInt(reward[2]);
			
			rewardTitleLabel.setText(GameUtils.localizeWithArg("other.miner.title",levelStr));
    			
    			// The icon's name holds the last item id, so the drawable is replaced only when
    			// the item changes.
    			if(!rewardItemIcon.getName().equals(idx)) {
    				rewardItemIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(idx)));
	    	}
    			
    			rewardItemIcon.setName(idx);
	        
    			if(!finished) {
    				rewardStatusLabel.setText(GameUtils.formatLargeNumber(value, 6));
        			rewardStatusLabel.setColor(Color.GREEN);
        			rewardStatusLabel.setFontScale(0.92f);
    			}			
		}
		}catch(Exception e) {				        				
			e.printStackTrace();		
		}     	
	}
	
	/**
	 * Shows the saved bomb count as "x n".
	 */
	public void refreshBoomLabel() {
		if(boomButton != null) {
			String boomVal = GameSave.getInstance().getValue("minerBoom");
			boomButton.setText("x " + boomVal);
		}		
	}
	
	/**
	 * Shows the sell badge when any stage id has a completed "G" quest. Every id is checked
	 * without stopping early.
	 */
	public void refreshSellBadge() {
		boolean hasMark = false;
		
		for(int i = 0; i < GameData.getInstance().stageIds.length; i++) {
			String idx = GameData.getInstance().stageIds[i];
			
			if(GameData.getInstance().isQuestComplete(idx,"G")) {
				hasMark = true;
			}
		}
		
		if(sellBadge != null) {
			sellBadge.setVisible(hasMark);
		}
	}
}
