/*
 * Popup that rerolls the option values of one weapon in exchange for magic stones. showItem reads
 * the weapon's row from the weapon map (option values at indexes 3–5, lock flags at 6–8) and the
 * option definitions under "opH" in the owner screen's JSON, then prices the reroll by level and
 * lock count. Clicking an option row locks or unlocks it, saves the flag and updates the price.
 * Holding the cost button makes act call tryUpgrade repeatedly; it rerolls each enabled, unlocked
 * row, saves the values and charges the stones. It stops to ask for confirmation when a current
 * value of the grade picked by the two checkboxes would be replaced.
 */
package app.pet;

import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.FingerHintPointer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;

public class WeaponUpgradePopup extends BasePopup {

	/**
	 * The item uid: first character is the kind code, the rest is the level.
	 */
	String itemKey="";
	String kindCode="";
	int level=1;
	/**
	 * Count of rows whose lock flag is non-empty; recomputed on load and on each lock toggle.
	 */
	int filledOptionCount;
	/**
	 * Indexed by level (0–25): base cost and extra cost per locked option, zero below level 9.
	 * Level 13 with two locks costs 150 + 2*20 = 190.
	 */
	int [] stoneCosts={0,0,0,0,0,0,0,0,0,70,80,90,100,150,160,170,180,200,210,220,230,250,260,270,280,300};
	int [] stoneCostPerOption={0,0,0,0,0,0,0,0,0,10,10,10,10,20,20,20,20,50,50,50,50,100,100,100,100,200};

	/**
	 * Parallel arrays indexed by row 0–2; row i shows option number i+1.
	 */
	ImageButton[]      optionButtons = new ImageButton[3];
	Image[]            lockIcons = new Image[optionButtons.length];
	/**
	 * Current value text per row; empty means the option has not been rolled yet.
	 */
	String[]           optionValues = new String[3];
	/**
	 * Lock flag per row: "1" when locked, "" when not.
	 */
	String[]           optionDataValues = new String[3];
	String[]           optionTypes = new String[3];
	Label[]            optionNameLabels = new Label[3];
	Label[]            optionValueLabels = new Label[3];
	Label[]            optionHelpLabels = new Label[3];
	Label[]            optionUnitLabels = new Label[3];
	TextButton	      costButton=null;

	WeaponEnhanceDialog ownerScreen;
	Table backgroundPanel;
	Label magicStoneLabel;

	CheckBox grade5Item,grade6Item;
	/**
	 * Hold state: holdTimer runs up to holdInterval between rerolls, holdElapsed is the total time
	 * held.
	 */
	boolean holdingUpgrade=false;
	float holdTimer=0, holdInterval=0.12f, holdElapsed=0;
	/**
	 * Set by the confirm callback so the next tryUpgrade skips the grade check once; cleared after
	 * a reroll.
	 */
	boolean confirmed=false;
	ChangeListener confirmCallback;
	
	public WeaponUpgradePopup(String n,Window.WindowStyle g,WeaponEnhanceDialog screen){
		super(n,g);
		ownerScreen=screen;
		
		float popupWidth = 550;
		float popupHeight = 470;
		
		ImageButton.ImageButtonStyle btnStyle=new ImageButton.ImageButtonStyle();
		btnStyle.up=new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
		btnStyle.checked=new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C1-board"));
		// Disabled rows look the same as unlocked ones.
		btnStyle.disabled=btnStyle.up;

		// The top padding leaves room for the title, stone panel and header line, which are placed
		// by absolute position above the table rows.
		backgroundPanel=new Table().top().padTop(170);
		backgroundPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		backgroundPanel.setBounds(0,85,popupWidth,popupHeight);
		getContentTable().addActor(backgroundPanel);
		
		Image titleLabel=new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		titleLabel.setBounds(backgroundPanel.getWidth()/2-160,backgroundPanel.getHeight()-50,320,60);
		backgroundPanel.addActor(titleLabel);

		Label titleText=new Label(GameUtils.localize("other.option.set"),GameUtils.getPrimaryButtonStyle());
		titleText.setBounds(titleLabel.getX(),titleLabel.getY(),titleLabel.getWidth(),titleLabel.getHeight());
		titleText.setAlignment(Align.center);
		backgroundPanel.addActor(titleText);

		Table stonePanel=new Table();
		stonePanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
		stonePanel.setBounds(backgroundPanel.getWidth()/2-80,titleLabel.getY()-60,160,40);
		stonePanel.setTouchable(Touchable.enabled);

		Image stoneIcon=new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
		stoneIcon.setBounds(5,6,28,28);
		stonePanel.addActor(stoneIcon);

		this.magicStoneLabel =new Label("",GameUtils.getPanelButtonStyle());
		this.magicStoneLabel.setAlignment(Align.right);
		this.magicStoneLabel.setBounds(50,5,100,30);
		this.magicStoneLabel.setFontScale(0.9f);
		stonePanel.addActor(this.magicStoneLabel);
		backgroundPanel.addActor(stonePanel);
		
		// Tapping the stone count opens the "magicStone" popup.
		stonePanel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,float x,float y){
				GameUtils.showPopup(getStage(),"magicStone",275,715);
			}
		});
		
		Image optionAreaHeader=new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		optionAreaHeader.setBounds(backgroundPanel.getWidth()/2-220,stonePanel.getY()-30,440,14);
		backgroundPanel.addActor(optionAreaHeader);
		
		for(int optionIndex=0;optionIndex<optionButtons.length;++optionIndex){
			optionButtons[optionIndex]=new ImageButton(btnStyle);
			optionButtons[optionIndex].setBounds(0,0,490,50);
			// The click handler parses this number back out of the name to find the row, so the
			// names must stay "opInfoBtn1" to "opInfoBtn3".
			optionButtons[optionIndex].setName("opInfoBtn"+(optionIndex+1));
			
			optionNameLabels[optionIndex]=new Label("",GameUtils.getSecondaryButtonStyle());
			optionNameLabels[optionIndex].setAlignment(Align.left);
			optionNameLabels[optionIndex].setBounds(20,0,160,50);
			optionNameLabels[optionIndex].setTouchable(Touchable.disabled);
			if(!GameSave.getInstance().getLanguage().equals("ko")) {
				optionNameLabels[optionIndex].setFontScale(0.92f);
			}

			optionValueLabels[optionIndex]=new Label("",GameUtils.getPanelButtonStyle());
			optionValueLabels[optionIndex].setAlignment(Align.right);
			optionValueLabels[optionIndex].setBounds(200,0,100,50);
			optionValueLabels[optionIndex].setTouchable(Touchable.disabled);
			
			// Shown in place of the value when the option has not been rolled yet.
			optionHelpLabels[optionIndex]=new Label(GameUtils.localize("other.option.set.help"),GameUtils.getPrimaryButtonStyle());
			optionHelpLabels[optionIndex].setFontScale(0.9f);
			optionHelpLabels[optionIndex].setAlignment(Align.right);
			optionHelpLabels[optionIndex].setBounds(200,0,100,50);
			optionHelpLabels[optionIndex].setColor(Color.TAN);
			optionHelpLabels[optionIndex].setTouchable(Touchable.disabled);
			if(!GameSave.getInstance().getLanguage().equals("ko")) {
				optionHelpLabels[optionIndex].setBounds(240,0,100,50);
			}
			
			optionUnitLabels[optionIndex]=new Label("",GameUtils.getPanelButtonStyle());
			optionUnitLabels[optionIndex].setAlignment(Align.right);
			optionUnitLabels[optionIndex].setBounds(330,0,100,50);
			optionUnitLabels[optionIndex].setFontScale(0.9f);
			optionUnitLabels[optionIndex].setTouchable(Touchable.disabled);
			
			lockIcons[optionIndex]=new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
			lockIcons[optionIndex].setBounds(450,13,20,24);
			lockIcons[optionIndex].setTouchable(Touchable.disabled);
			lockIcons[optionIndex].setVisible(false);
			
			optionButtons[optionIndex].addActor(optionNameLabels[optionIndex]);
			optionButtons[optionIndex].addActor(optionValueLabels[optionIndex]);
			optionButtons[optionIndex].addActor(optionUnitLabels[optionIndex]);
			optionButtons[optionIndex].addActor(lockIcons[optionIndex]);
			optionButtons[optionIndex].addActor(optionHelpLabels[optionIndex]);
			
			backgroundPanel.add(optionButtons[optionIndex]).width(490).height(50).padBottom(10).row();
			optionButtons[optionIndex].addListener(new ClickListener(){
				@Override
				public void clicked(InputEvent event,float x,float y){
					// Child labels and the lock icon are untouchable, so clicks on a row reach the
					// button itself.
					if(event.getTarget() instanceof ImageButton) {
						ImageButton button=(ImageButton)event.getTarget();
						try {
							String[] itemData=GameData.getInstance().getWeaponMap().get(itemKey);
							if(itemData!=null){
								// For example "opInfoBtn2" gives 2, which is row index 1.
								int optionNum=Integer.parseInt(button.getName().replace("opInfoBtn",""));

								// A row with no value cannot be locked, so the checked state the
								// click just toggled is reset.
								if(optionValues[optionNum-1].length()>0){
									String dataValue="";
									if(button.isChecked()){
										dataValue="1";
										lockIcons[optionNum-1].setVisible(true);
									} else{
										lockIcons[optionNum-1].setVisible(false);
									}
									// The lock is saved as column opDataL<n>, and the in-memory
									// row keeps lock flags at indexes 6–8, hence optionNum+5.
									GameSave.getInstance().updateRow("weapon","opDataL"+optionNum,dataValue,GameUtils.getTranslation(itemKey));
									itemData[optionNum+5]=dataValue;
									optionDataValues[optionNum-1]=dataValue;
									
									// Recount locks and reprice, because each lock adds
									// stoneCostPerOption[level].
									filledOptionCount=0;
									for(String dataText : optionDataValues){
										if(dataText.length()>0) filledOptionCount++;
									}
									costButton.setText(Integer.toString(getTotalCost()));
								} else{
									button.setChecked(false);
								}
							}
						} catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			});
			
		}

		CheckBox.CheckBoxStyle cs=new CheckBox.CheckBoxStyle();
		cs.up=new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_off2")));
		cs.checked=cs.down=new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_on")));
		cs.font=Assets.manager.get(Assets.koFont2Name,BitmapFont.class);

		// Exactly one grade checkbox is checked at a time; it sets the grade that triggers the
		// confirmation.
		ButtonGroup group=new ButtonGroup();
		group.setMaxCheckCount(1);
		group.setMinCheckCount(1);

		grade5Item=new CheckBox(GameUtils.localize("item.grade5"),cs);
		grade5Item.setBounds(30,35,40,40);
		grade5Item.getLabelCell().padBottom(60);
		grade5Item.getLabel().setColor(GameUtils.getColorByTier(5));
		backgroundPanel.addActor(grade5Item);

		grade6Item=new CheckBox(GameUtils.localize("item.grade6"),cs);
		grade6Item.setBounds(grade5Item.getX()+grade5Item.getWidth()+10,grade5Item.getY(),grade5Item.getWidth(),grade5Item.getHeight());
		grade6Item.getLabelCell().padBottom(60);
		grade6Item.getLabel().setColor(GameUtils.getColorByTier(6));
		backgroundPanel.addActor(grade6Item);
		group.add(grade5Item);
		group.add(grade6Item);
		
		if(GameData.getInstance().language.equals("en")){
			grade5Item.getLabel().setFontScale(0.75f);
			grade6Item.getLabel().setFontScale(0.75f);
		} else{
			grade5Item.getLabel().setFontScale(0.9f);
			grade6Item.getLabel().setFontScale(0.9f);
		}

		costButton=new TextButton("",GameUtils.getDarkButton());
		costButton.setBounds(backgroundPanel.getWidth()/2-90,30,180,70);
		costButton.getLabelCell().padLeft(10);
		
		Image costIcon=new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
		costIcon.setBounds(15,21,28,28);
		costButton.addActor(costIcon);

		// Pressing sets holdTimer to 0.4, above holdInterval, so the next act rerolls at once,
		// then every 0.12 s until release. Returning true is needed to receive touchUp.
		costButton.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event,float x,float y,int pointer,int button){
				holdTimer=0.4f;
				holdInterval=0.12f;
				holdElapsed=0;
				holdingUpgrade=true;
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event,float x,float y,int pointer,int button){
				holdingUpgrade=false;
			}
		});
		backgroundPanel.addActor(costButton);
		
		// Fixed odds text; the bracketed names are color markup.
		Label oddsLabel=new Label(GameUtils.localize("other.weaponChanceInfo") + " :  [LIGHT_GRAY]40%  [ROYAL]30%  [FOREST]22%  [PURPLE]6%  [SCARLET]1.5%  [GOLD]0.5%",GameUtils.getSecondaryButtonStyle());
		oddsLabel.setBounds(40,-30,200,20);
		oddsLabel.setFontScale(0.95f);
		backgroundPanel.addActor(oddsLabel);
		
		backgroundPanel.addActor(createExitButton(backgroundPanel.getWidth()-50,backgroundPanel.getHeight()-45));
		
		// A click on the dialog itself outside the background panel closes it; clicks inside the
		// panel's bounds are ignored.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event,float x,float y){
				if(event.getTarget() instanceof WeaponUpgradePopup){
					if(x>backgroundPanel.getX() && x<=backgroundPanel.getX()+backgroundPanel.getWidth() && y>backgroundPanel.getY() && y<=backgroundPanel.getY()+backgroundPanel.getHeight()) return;
					hide(null);
				}
			}
		});
		
	}

	@Override
	public void hide(Action action){
		// The owner screen is told to show this item again before the dialog hides.
		if(ownerScreen!=null) ownerScreen.showItem(itemKey);
		super.hide(action);
	}

	@Override
	public void showItem(String uid){
		// Mutes sound and re-enables the exit button.
		super.openPopup();

		itemKey=uid;
		// For example "s13" gives kind "s" and level 13; the level indexes both cost tables.
		kindCode=uid.substring(0,1);
		level=Integer.parseInt(uid.substring(1,uid.length()));
		// Hold and confirmation state are reset so nothing carries over from the previous item.
		filledOptionCount=0;
		this.confirmed = false;
		this.holdingUpgrade = false;
		this.holdTimer = 0;
		this.holdInterval = 0.12f;
		this.holdElapsed = 0;
		refreshStoneCount();
		
		// Every row is cleared and disabled; only rows matched to an "opH" entry are enabled again
		// below.
		for(int i=0;i<optionNameLabels.length;++i){
			optionNameLabels[i].setText("");
			optionValueLabels[i].setText("");
			optionUnitLabels[i].setText("");
			optionHelpLabels[i].setVisible(false);
			optionButtons[i].setDisabled(true);
			lockIcons[i].setVisible(false);
			optionValues[i]="";
			optionDataValues[i]="";
			optionTypes[i]="";
		}
		
		String[] itemData=GameData.getInstance().getWeaponMap().get(itemKey);

		// If the weapon is missing from the map, all values and locks stay empty.
		if(itemData!=null){
			String opVal1=GameUtils.orEmptyString(itemData[3]);
			String opVal2=GameUtils.orEmptyString(itemData[4]);
			String opVal3=GameUtils.orEmptyString(itemData[5]);
			
			String opDataLine1=itemData[6];
			String opDataLine2=itemData[7];
			String opDataLine3=itemData[8];
			
			optionValues[0]=opVal1;
			optionValues[1]=opVal2;
			optionValues[2]=opVal3;
			optionDataValues[0]=opDataLine1;
			optionDataValues[1]=opDataLine2;
			optionDataValues[2]=opDataLine3;
		}
		
		for(String dataText : optionDataValues){
			if(dataText.length()>0) filledOptionCount++;
		}

		JsonValue dataNode=ownerScreen.itemData;

		if(dataNode!=null){
			int rowIndex=0;
			int nodeIndex=0;
			JsonValue.JsonIterator iterator=dataNode.get("opH").iterator();

			while(iterator.hasNext()){
				JsonValue optionNode=iterator.next();

				String optionType=optionNode.getString("type");
				String optionData=optionNode.getString("data");
				String optionUnit=optionNode.getString("unit");

				// The first "opH" entry has no option row.
				if(nodeIndex>0){
					optionButtons[rowIndex].setDisabled(false);
					optionNameLabels[rowIndex].setText(GameUtils.localize("item.option."+optionType));
					if(optionValues[rowIndex].length()>0){
						optionValueLabels[rowIndex].setText(optionValues[rowIndex]+optionUnit);
						// The grade is computed from the stored value and picks the value label's
						// color.
						String grade=GameData.getInstance().computeOption(uid,"grade",level,nodeIndex,Float.parseFloat(optionValues[rowIndex]));
						optionValueLabels[rowIndex].setColor(GameUtils.getColorByTier(Integer.parseInt(grade)));
						optionHelpLabels[rowIndex].setVisible(false);
						if(optionDataValues[rowIndex].length()>0){
							lockIcons[rowIndex].setVisible(true);
							optionButtons[rowIndex].setChecked(true);
						} else{
							lockIcons[rowIndex].setVisible(false);
							optionButtons[rowIndex].setChecked(false);
						}
					} else{
						optionButtons[rowIndex].setChecked(false);
						optionValueLabels[rowIndex].setText("");
						optionHelpLabels[rowIndex].setVisible(true);
					}
					optionUnitLabels[rowIndex].setText("("+optionData+optionUnit+")");
					optionTypes[rowIndex]=optionType;
					rowIndex++;
				}
				nodeIndex++;
			}
		}
		
		// Priced only after level and filledOptionCount are set for this item.
		costButton.setText(Integer.toString(getTotalCost()));
		
		if(costButton!=null){
			// During the weapon-option tutorial quests, shows the finger hint on the cost button
			// only for the matching kind code, then records tutorial step 1.
			if(GameData.getInstance().getGuideQuestId().equals("QM12wso")){
				if(!kindCode.equals("s")) return;
				if(GameData.getInstance().getTutorialProgress()<=0){
					FingerHintPointer pointer=GameData.getInstance().getFingerHint();
					pointer.showAt(costButton.getWidth()/2-35f,costButton.getHeight()/2-50);
					costButton.addActor(pointer);
				}
				GameData.getInstance().setTutorialStep("QM12wso", 1);
			} else if(GameData.getInstance().getGuideQuestId().equals("QM12wco")){
				if(!kindCode.equals("c")) return;
				if(GameData.getInstance().getTutorialProgress()<=0){
					FingerHintPointer pointer=GameData.getInstance().getFingerHint();
					pointer.showAt(costButton.getWidth()/2-35f,costButton.getHeight()/2-50);
					costButton.addActor(pointer);
				}
				GameData.getInstance().setTutorialStep("QM12wco", 1);
			}
		}
	}
	
	public int getTotalCost(){
		// Depends on level and filledOptionCount, so it is recomputed whenever either one changes.
		return stoneCosts[level]+(filledOptionCount*stoneCostPerOption[level]);
	}

	public void refreshStoneCount(){
		if(magicStoneLabel!=null){
			// Passes true for the label; tryUpgrade parses the false form as a number.
			String stoneText=GameSave.getInstance().getMagicStone(true);
			magicStoneLabel.setText(stoneText);
		}
	}

	public void tryUpgrade(){
		String[] itemData=GameData.getInstance().getWeaponMap().get(itemKey);
		if(itemData!=null){
			try{
				long stones=Long.parseLong(GameSave.getInstance().getMagicStone(false));
				int stoneCost=getTotalCost();
				// With too few stones the hold stops, so the failure is not repeated every
				// interval.
				if(stoneCost>stones){
					GameUtils.showMessage(getStage(),GameUtils.localize("error.buy.magicStone"));
					holdingUpgrade=false;
					return;
				}
				
				// First pass: counts enabled, unlocked rows and, unless confirmed, checks whether
				// any current value is of a protected grade.
				int eligibleOptions=0;

				for(int i=0;i<optionButtons.length;++i){
					if(optionButtons[i].isDisabled()) continue;
					if(optionButtons[i].isChecked()) continue;
					if(!confirmed){
    					String value=optionValues[i];
    					if(!value.equals("")){
    						int optionIndex=i+1;
    						String grade=GameData.getInstance().computeOption(itemKey,"grade",level,optionIndex,Float.parseFloat(value));
    						// A protected value stops the hold and opens a confirm dialog; its
    						// callback sets confirmed, closes the dialog and calls tryUpgrade
    						// again, which then skips this check.
    						if(grade1Check(grade)){
    							holdingUpgrade=false;
    							if(confirmCallback==null){
    								confirmCallback=new ChangeListener(){
    									@Override
    									public void changed(ChangeEvent e,Actor actor){
    										confirmed=true;
    										GameUtils.confirmDialog().hide(null);
    										tryUpgrade();
    									}
    								};
    							}
    							if(getStage()!=null){
    								GameUtils.showConfirmDialog(getStage()).configure("common",confirmCallback,GameUtils.localize("other.notice"),GameUtils.localize("confirm.opdata"),"","");
    							}
    							return;
    						}
    					}
					}
					eligibleOptions++;
				}

				if(eligibleOptions>0){
					boolean wasConfirmed=confirmed;
					// For kinds "s" and "r", stat update mode is 0 while the values are written
					// and 1 afterwards, followed by the upgrade message.
					if(kindCode.equals("s")||kindCode.equals("r")) GameData.getInstance().setStatUpdateMode(0);
					
					// Second pass rerolls the same rows the first pass counted.
					for(int i=0;i<optionButtons.length;++i){
						if(optionButtons[i].isDisabled()) continue;
						if(optionButtons[i].isChecked()) continue;
						int optionIndex=i+1;
						String type=optionTypes[i];
						optionHelpLabels[i].setVisible(false);
						// A blank mode with value 0 rolls a new value; the "grade" mode then
						// grades that value.
						String value=GameData.getInstance().computeOption(itemKey,"",level,optionIndex,0);
						String grade=GameData.getInstance().computeOption(itemKey,"grade",level,optionIndex,Float.parseFloat(value));
						// Saved encoded as column opData<n>; the in-memory row keeps values at
						// indexes 3–5, hence optionIndex+2.
						GameSave.getInstance().updateRow("weapon","opData"+optionIndex,GameSave.getInstance().encodeValue(value),GameUtils.getTranslation(itemKey));
						itemData[optionIndex+2]=GameUtils.encodeString(value);
						optionValues[i]=value;
						optionValueLabels[i].setText(value+"%");
						optionValueLabels[i].setColor(GameUtils.getColorByTier(Integer.parseInt(grade)));
						GameData.getInstance().setDouble(type+itemKey,Float.parseFloat(value));
						GameData.getInstance().markOptionSaved(kindCode,type);
					}
					
					// The charge is recomputed here, but locks have not changed, so it matches the
					// price checked above.
					GameSave.getInstance().changeMagicStone(false,getTotalCost());
					refreshStoneCount();
					SoundManager.getInstance().playEffectPooled("btnClick2",0.3f);
					
					if(kindCode.equals("s")||kindCode.equals("r")){
						GameData.getInstance().setStatUpdateMode(1);
						GameUtils.showUpgradeMessage(getStage(),280);
					}
					
					// After 0.6 s of holding, rerolls repeat every 0.06 s instead of 0.12 s.
					if(holdElapsed>=0.6f){
						holdInterval=0.06f;
					}
					// Confirmation lasts for one reroll only.
					confirmed=false;
				} else{
					// Reached when every row is disabled or locked.
					GameUtils.showMessage(getStage(),GameUtils.localize("error.lock"));
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	private boolean grade1Check(String grade){
		// With the grade-5 box checked, grades 5 and 6 are protected; with the grade-6 box
		// checked, only grade 6 is.
		return (grade5Item.isChecked()&&(grade.equals("5")||grade.equals("6")))||(grade6Item.isChecked()&&grade.equals("6"));
	}

	@Override
	public void act(float dt){
		super.act(dt);
		// Repeats the upgrade while the cost button is held down.
		if(holdingUpgrade){
			holdTimer+=dt;
			holdElapsed+=dt;
			if(holdTimer>=holdInterval){
				holdTimer=0;
				tryUpgrade();
			}
		}
	}
	
}
