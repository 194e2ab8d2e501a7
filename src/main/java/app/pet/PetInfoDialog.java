/*
 * Shows one pet's details in a popup and lets the player enhance, transcend, promote, lock, equip
 * or unlock it, writing each change both to GameSave rows and to the string array returned by
 * GameData.getPetData. showItem reads that array, fills every label and decides which buttons are
 * enabled; unlocking, transcending and promoting call showItem again afterwards, while enhancePet
 * updates the labels in place. Holding the enhance button makes act call enhancePet repeatedly,
 * and reaching the level limit turns the button into the way to open the transcendence overlay.
 * The transcendence and promotion overlays are tables built on first use that share widgets made
 * once by initTranscendDialog; while either is visible, the lock, promote, enhance, equip and
 * arrow controls only close it. The level-up animation is drawn directly in draw, on top of the
 * normal actors.
 */
package app.pet;

import app.battle.ui.ProgressGauge;
import app.battle.ui.StateIcon;
import app.ui.SkillEffectActor;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import game.enemy.Pet;
import app.asset.Assets;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.Gdx;

/**
 * The dialog keeps per-pet state (petId, equipped, optionId, baseBonus, baseOptionValue) that
 * showItem sets and the button handlers read, so every handler assumes showItem has run for the
 * current petId.
 */
public class PetInfoDialog  extends BasePopup {

	/**
	 * Fixed 600x780 panel holding all main widgets; its children are placed with absolute bounds
	 * measured from its bottom-left corner.
	 */
	Table mainPanel;
	Label nameLabel;

	Label expLabel;

	Label gradeLabel;
	Label levelLabel;
	Pet petView;
	Image petIcon;
	Label plusLabel;

	ProgressGauge enhanceBar;
	CheckBox lockButton;
	Label infoLabel;
	TextButton enhanceButton;
	Image stoneIcon;
	Label enhanceCostLabel;
	/**
	 * Four rows for the entries of the pet's "opE" config list; row 0 is the only one scaled by
	 * level and has the arrow plus maxValueLabel beside it.
	 */
	Label[] optionNameLabels;
	Label[] optionValueLabels;
	/**
	 * Shows row 0's value one level higher, or "Max" when the next level would reach maxLevel.
	 */
	Label maxValueLabel = null;
	/**
	 * This label pair shows the pet's extra option from petData[10] and petData[11], with the
	 * value raised by the plus count times petData[9].
	 */
	Label optionNameLabel = null;
	Label optionValueLabel = null;
	
	/**
	 * Recomputed in showItem by searching getBatchPetIds for the pet; it picks the equip button
	 * text, is passed to the option dialog, and makes enhancePet push stat changes.
	 */
	boolean equipped = false ;
	/**
	 * Id of the pet on screen; it stays empty until the first showItem, and the arrow handlers
	 * look it up in petIds to find the current position.
	 */
	String petId = "";
	String[] petIds = new String[0];
	/**
	 * Set by the enhance button's touchDown and cleared on touchUp, on a disabled button, or when
	 * enhancePet runs out of stones or reaches a limit; act polls it every frame.
	 */
	boolean holdingButton = false;
	/**
	 * Seconds since the last repeated enhance; act fires enhancePet and resets it once it reaches
	 * 0.1.
	 */
	float holdTimer = 0;

	/**
	 * Level step per transcendence, indexed by grade 1..7 (index 0 is never used for a valid
	 * grade). The level limit is levelCap[grade] * (plus + 1), so grade 5 with plus 2 gives 30 * 3
	 * = 90.
	 */
	final int levelCap[] = {0, 10, 10, 20, 20, 30, 30, 40};

	/**
	 * Base value of the first "opE" entry, stored by showItem so enhancePet can rebuild the row-0
	 * value as baseBonus + level * petData[8] without reading the config again.
	 */
	private float baseBonus = 0f; 
	/**
	 * Base of the extra option (petData[11]) and its id (petData[10]), set in showItem; the
	 * transcend and unlock handlers pass them to GameData.setOptionValue.
	 */
	private float baseOptionValue = 0f;
	private String optionId = "";
	PetSummonDialog parentPanel;
	JsonValue petConfig;
	public PetOptionDialog optionDialog;
	TextButton optionButton;
	TextButton equipButton;

	/**
	 * Upper bound for the promotion count buttons, computed in showPromotionDialog as exp /
	 * expCaps[grade-1] and capped at maxCountLimit (30); 0 means the buttons do nothing.
	 */
	int maxCount = 0;
	int maxCountLimit = 30;
	Table promotePanel;
	Pet petPreview2;
	Image weaponIcon2;
	Image nextWeaponIcon;
	Label upLevelLabel;
	/**
	 * Shared progress bar, built in initTranscendDialog and moved between the two overlays; its
	 * range is the transcend limit in one overlay and the grade exp cap in the other.
	 */
	ProgressGauge transProgressBar;
	TextButton promoteButton;
	ProgressBar.ProgressBarStyle progressStyle;
	Label countLabel;
	
	Table transcendPanel;
	TextButton transcendButton;
	Label transValueLabel;
	Label transCountLabel;
	Label capPercentLabel;
	Label capNextLevelLabel;
	Label capLevelLabel;
	Label percentLabel;
	Label nextLevelLabel;
	Label afterLevelLabel;
	Label nextBonusLabel;
	/**
	 * Fifty-frame level-up animation built on first use by playLevelUpEffect; draw shows it while
	 * effectPlaying is true and advances animTime itself.
	 */
	Animation<TextureRegion> levelUpAnim;
	Image glowEffect;
	float animTime = 0;
	boolean effectPlaying = false;
	/**
	 * Rotation angle of glowEffect, lowered by 0.5 every frame in draw while the transcendence
	 * overlay is visible, so the glow keeps spinning slowly.
	 */
	float fadeAlpha = 0;
	

	/**
	 * Builds every widget of the main panel once; pet-specific text is left empty until showItem
	 * fills it. The parent panel must already hold petIds and petIdList, since both are read here
	 * and in showItem.
	 */
	public PetInfoDialog(String title, Window.WindowStyle config, PetSummonDialog panel) {
		super(title, config);
		parentPanel = panel;
		// petIds sets the order the arrow buttons move through. It is split on commas from
		// parentPanel.petIds.
		petIds = parentPanel.petIds.split(",");

		mainPanel = new Table();
		TextureRegionDrawable texture = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg"));
		mainPanel.setBackground(texture);
		mainPanel.setBounds(50, 120, 600, 780);
		getContentTable().addActor(mainPanel);

		TextureRegion textRegion = GameUtils.getAtlas("gui").findRegion("70");
		Image statusHeader = new Image(textRegion);
		statusHeader.setBounds(0, mainPanel.getHeight() - 65, 600, 65);
		mainPanel.addActor(statusHeader);
		// name.
		nameLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		nameLabel.setBounds(mainPanel.getWidth()/2 - 100, statusHeader.getY(), 200, statusHeader.getHeight());
		// Alignment values are libGDX Align bits: 1 is center, 8 is left and 16 is right, used
		// this way throughout the file.
		nameLabel.setAlignment(1);
		nameLabel.setColor(Color.GOLD);
		mainPanel.addActor(nameLabel);
		
		TextureRegion rankBg = GameUtils.getAtlas("gui").findRegion("71");
		Image bgIcon = new Image(rankBg);
		bgIcon.setBounds(statusHeader.getX() - 30.0f, statusHeader.getY() - 10, 90, 90);
		mainPanel.addActor(bgIcon);
		
		// enhance stone count.
		Table expPanel = new Table();
		expPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
		// y is one pixel below the panel's top and the box is 40 high, so the stone-count box sits
		// mostly above the panel's top edge.
		expPanel.setBounds(mainPanel.getWidth() - 142, mainPanel.getHeight() - 1, 140, 40);
		expPanel.setTouchable(Touchable.enabled);
		mainPanel.addActor(expPanel);
		Image enhanceImage = new Image(GameUtils.getAtlas("icon").findRegion("enhanceStone"));
		enhanceImage.setBounds(5, 6, 28, 28);
		expPanel.addActor(enhanceImage);
		
		expLabel = new Label("", GameUtils.getPanelButtonStyle());
		expLabel.setAlignment(16);
		expLabel.setBounds(50, 0, 80, expPanel.getHeight());
		expLabel.setFontScale(0.9f);
		expPanel.addActor(expLabel);
		
		// Tapping the stone count opens the shared "enhanceStone" popup at a fixed stage position,
		// but only while this dialog is on a stage.
		expPanel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(PetInfoDialog.this.getStage() != null) {
					GameUtils.showPopup( PetInfoDialog.this.getStage(), "enhanceStone", 385, 960);
				}
			}
		});
	
		// grade.
		gradeLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		gradeLabel.setBounds(bgIcon.getX(), bgIcon.getY(), 90, 90);
		gradeLabel.setAlignment(1);
		gradeLabel.setFontScale(0.85f);
		mainPanel.addActor(gradeLabel);
		// level
		levelLabel = new Label("", GameUtils.getPanelButtonStyle());
		levelLabel.setAlignment(8);
		levelLabel.setBounds(bgIcon.getX() + bgIcon.getWidth() + 10, nameLabel.getY(), 100, nameLabel.getHeight());
		mainPanel.addActor(levelLabel);
		//icon.
		petIcon = new Image();
		petIcon.setName("");
		petIcon.setBounds(mainPanel.getWidth()/2 - 65 , statusHeader.getY() - 160 , 130, 140);
		mainPanel.addActor(petIcon);
		//pet
		petView = new Pet();
		petView.setPosition( petIcon.getX()+10, petIcon.getY()+20);
		petView.setTouchable(Touchable.disabled);
		mainPanel.addActor(petView);

		plusLabel = new Label("", GameUtils.getPanelButtonStyle());
		plusLabel.setAlignment(8);
		plusLabel.setColor(Color.CHARTREUSE);
		plusLabel.setBounds(petIcon.getX() + 6, petIcon.getY()+petIcon.getHeight() - 30, 20, 20);
		mainPanel.addActor(plusLabel);

		// 경험치 표시바.
		progressStyle = new ProgressBar.ProgressBarStyle();
		progressStyle.knobBefore = GameUtils.createColoredTexture(106, 16, Color.ORANGE);
		progressStyle.knob = GameUtils.createColoredTexture(0, 16, Color.ORANGE);
		// The range 0..1 is only a starting value; showItem calls setRange with the grade's exp
		// cap before the bar is ever seen.
		enhanceBar = new ProgressGauge(0.0f, 1.0f, 1.0f, false, petIcon.getWidth(), 22, progressStyle);
		enhanceBar.setBounds(petIcon.getX(), petIcon.getY() - 30, petIcon.getWidth(), 22);
		enhanceBar.setValue( 0 );
		enhanceBar.setTouchable(Touchable.disabled);
		mainPanel.addActor(enhanceBar);

		TextureRegion texture1 = GameUtils.getAtlas("icon").findRegion("item_unlock");
		TextureRegion texture2 = GameUtils.getAtlas("icon").findRegion("item_lock");
		CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
		checkBoxStyle.up = new TextureRegionDrawable(new TextureRegion(texture1));
		checkBoxStyle.checked = new TextureRegionDrawable(new TextureRegion(texture2));
		checkBoxStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
		// Unchecked shows the unlock icon and checked shows the lock icon; showItem sets the state
		// from petData[5], where "Y" means locked.
		lockButton = new CheckBox("", checkBoxStyle);        
		lockButton.setBounds(mainPanel.getWidth() - 62, statusHeader.getY() - 47, 30, 32);
		mainPanel.addActor(lockButton);

		// Toggling the lock saves "Y" or "" to the save row, the pet data array and the parent
		// list. Cancelling the ChangeEvent makes libGDX's Button undo the toggle, so a tap that
		// only closes an overlay leaves the lock state unchanged.
		lockButton.addListener(new ChangeListener () {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				try {
					if(transcendPanel != null && transcendPanel.isVisible()) {
						event.cancel();
						transcendPanel.setVisible(false);
						return;
					}
					if( promotePanel != null && promotePanel.isVisible()) {
						event.cancel();
						promotePanel.setVisible(false);
						return;
					}
					
					// showItem sets updating around its own setChecked call, so loading a pet
					// fires this listener without writing its own lock value back to the save.
					if( updating ) {
						return;
					}
					String lockPromote = "";
					if( lockButton.isChecked()) {
						lockPromote = "Y";
						GameUtils.showMessage(PetInfoDialog.this.getStage(), GameUtils.localize("other.lock.promotion"));
					}
					GameSave.getInstance().updateRow("pet", "isLock", lockPromote, GameUtils.getTranslation( petId ) );
					// Writes the encoded flag into the array returned by getPetData, the same
					// array showItem later reads index 5 from.
					GameData.getInstance().getPetData(petId)[5] = GameUtils.encodeString(lockPromote);
					if( parentPanel != null ) {
						parentPanel.setPetLock(petId, lockPromote);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		Table abilityFrame = new Table();
		abilityFrame.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("63")));
		abilityFrame.setBounds(50, 275, 500, 195);
		mainPanel.addActor(abilityFrame);
		// 제목.
		Image tabBg = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
		tabBg.setBounds(5, abilityFrame.getHeight(), 160, 35);
		Label titleLabel = new Label(GameUtils.localize("other.equipInfo"), GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(tabBg.getX(), tabBg.getY(), tabBg.getWidth(), 35);
		titleLabel.setAlignment(1);
		titleLabel.setColor(Color.LIGHT_GRAY);
		titleLabel.setFontScale(0.95f);
		if(!GameSave.getInstance().getLanguage().equals("ko")) {
			titleLabel.setFontScale(0.9f);
		}
		abilityFrame.addActor(tabBg);
		abilityFrame.addActor(titleLabel);
		
		// Each row is a 480x36 table with a name on the left and a value on the right; rows are
		// added with add(...).row() so the frame's table layout stacks them from the top.
		optionNameLabels = new Label[4];
		optionValueLabels = new Label[optionNameLabels.length];
		// status.
		for(int i=0; i < optionNameLabels.length; i++) {
			Table statusPanel = new Table();
			statusPanel.setBounds(10, 0, 480, 36);
			optionNameLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
			optionNameLabels[i].setAlignment(8);
			optionNameLabels[i].setBounds(20, 0, 180, 36);

			optionValueLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			optionValueLabels[i].setAlignment(16);
			optionValueLabels[i].setBounds(230, 0, 100, 36);
			statusPanel.addActor(optionNameLabels[i]);
			statusPanel.addActor(optionValueLabels[i]);

			if( i == 0) {
				Image arrow = new Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
				arrow.setPosition(350, 11.5f);
				statusPanel.addActor(arrow);

				maxValueLabel = new Label("", GameUtils.getPanelButtonStyle());
				maxValueLabel.setAlignment(8);
				maxValueLabel.setColor( Color.CHARTREUSE );
				maxValueLabel.setBounds(380, 0, 100, 36);
				statusPanel.addActor(maxValueLabel);
			}

			// Rows go through the table layout, while the tab image and title above are added with
			// addActor at fixed positions just over the frame's top edge.
			abilityFrame.add(statusPanel).width(480).height(35).row();
		}
			
		Table descriptionFrame = new Table();
		descriptionFrame.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("63")));
		descriptionFrame.setBounds(50, 130, 500, 90);
		mainPanel.addActor(descriptionFrame);

		// 헤더.
		Image headerImage = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
		headerImage.setBounds(5, descriptionFrame.getHeight(), 160, 35);
		// info.
		infoLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		infoLabel.setBounds(headerImage.getX(), headerImage.getY(), headerImage.getWidth(), 35);
		infoLabel.setAlignment(1);
		infoLabel.setColor(Color.LIGHT_GRAY);
		infoLabel.setFontScale(0.95f);
		if(!GameSave.getInstance().getLanguage().equals("ko")) {
			infoLabel.setFontScale(0.78f);
		}

		descriptionFrame.addActor(headerImage);
		descriptionFrame.addActor(infoLabel);

		// This single row holds the extra option (optionNameLabel and optionValueLabel) inside the
		// lower description frame.
		Table statusPanel = new Table();
		statusPanel.setBounds(10, 0, 480, 36);

		optionNameLabel = new Label("", GameUtils.getSecondaryButtonStyle());
		optionNameLabel.setAlignment(8);
		optionNameLabel.setBounds(20, 0, 180, 36);

		optionValueLabel = new Label("", GameUtils.getPanelButtonStyle());
		optionValueLabel.setAlignment(16);
		optionValueLabel.setBounds(230, 0, 100, 36);

		statusPanel.addActor(optionNameLabel);
		statusPanel.addActor(optionValueLabel);

		descriptionFrame.add(statusPanel).width(480).height(35);


		promoteButton = new TextButton(GameUtils.localize("other.promotion"), GameUtils.getDarkBlueButton() );
		promoteButton.setBounds(mainPanel.getWidth()/2 - 80, 35, 160, 72);
		mainPanel.addActor(promoteButton);
		// While an overlay is visible the press only closes it; otherwise it opens the promotion
		// overlay, whose confirm button also merges grade-7 pets.
		promoteButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				if(transcendPanel != null && transcendPanel.isVisible()) {
					event.cancel();
					transcendPanel.setVisible(false);
					return;
				}
				if( promotePanel != null && promotePanel.isVisible()) {
					event.cancel();
					promotePanel.setVisible(false);
					return;
				}

				showPromotionDialog();
			}
		});
		
		enhanceButton = new TextButton(GameUtils.localize("other.enhance"), GameUtils.getDarkBlueButton() );
		enhanceButton.setBounds(mainPanel.getWidth()/2 + 90, 35, 160, 72);
		// The bottom padding lifts the caption to leave room for the stone icon and cost label
		// inside the button; showItem and enhancePet reset it to 0 when the cost is hidden.
		enhanceButton.getLabelCell().padBottom(30);
		mainPanel.addActor(enhanceButton);
		//
        stoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("enhanceStone"));
        stoneIcon.setBounds(15, 15, 25, 25);
        enhanceButton.addActor(stoneIcon);
		
        enhanceCostLabel = new Label("", GameUtils.getPanelButtonStyle());
        enhanceCostLabel.setAlignment(1);
        enhanceCostLabel.setBounds(55, 15, 70, 25);
        enhanceButton.addActor(enhanceCostLabel);
        // 누르고 있는 동안 연속 강화.
		enhanceButton.addListener(new InputListener() {
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				if(transcendPanel != null && transcendPanel.isVisible()) {
					event.cancel();
					transcendPanel.setVisible(false);
					return false;
				}
				if( promotePanel != null && promotePanel.isVisible()) {
					event.cancel();
					promotePanel.setVisible(false);
					return false;
				}

				if( enhanceButton.isDisabled() ) {
            		return false;
            	}
            	// Starting at 0.4, which is already over the 0.1 threshold in act, makes the first
            	// enhance happen on the next frame, with repeats every 0.1 seconds after that.
            	holdTimer = 0.4f;
            	holdingButton = true;
            	return true;
            }
            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
            	holdingButton = false;
            }
        });

		optionButton = new TextButton(GameUtils.localize("other.option.set"), GameUtils.getDarkBlueButton() );
		optionButton.setBounds(mainPanel.getWidth()/2 - 250, enhanceButton.getY(), 160, 72);
		mainPanel.addActor(optionButton);
		optionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
            	
            	// The option dialog is created on the first press, reused afterwards and
            	// registered in GameUtils.dialogs under "petInfoOptionDialog".
            	if( optionDialog == null ) {
            		Window.WindowStyle config = new Window.WindowStyle();
            		config.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            		config.stageBackground = GameUtils.getDimBackground();
    	    		optionDialog = new PetOptionDialog("", config, PetInfoDialog.this );
    	    		GameUtils.dialogs.put("petInfoOptionDialog", optionDialog);
            	}
            	if( PetInfoDialog.this.getStage() != null ) {
            		optionDialog.open(petId, equipped);
            		optionDialog.show(PetInfoDialog.this.getStage(), null);
					// Bounds are set after show, centering a 550x600 dialog in the design
					// resolution.
					optionDialog.setBounds(Assets.designWidth/2 - 275, Assets.designHeight/2 - 290, 550, 600);
            	}
            }
		});

		equipButton = new TextButton(GameUtils.localize("equip1"), GameUtils.getGreenDarkButton() );
		// y of -80 places the equip button below mainPanel's bottom edge, between the two page
		// arrows.
		equipButton.setBounds(mainPanel.getWidth()/2 - 80, -80, 160, 72);
		mainPanel.addActor(equipButton);
		//
		equipButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				try {
					if(transcendPanel != null && transcendPanel.isVisible()) {
						event.cancel();
						transcendPanel.setVisible(false);
						return;
					}
					if( promotePanel != null && promotePanel.isVisible()) {
						event.cancel();
						promotePanel.setVisible(false);
						return;
					}
					// Owned pets (level > 0) are unequipped at once or put the parent into equip
					// mode to choose a slot. A pet at level 0 is unlocked by spending one exp,
					// which sets its level to 1.
					String[] petData = GameData.getInstance().getPetData(petId);
					if( petData != null ) {
						int level = GameUtils.parseIntSafe(petData[0]);
						if( level > 0 ) {
							if( equipped ) {
								// equipPet returns a slot index that the parent uses to rebuild
								// its slots after this dialog hides.
								int index = GameData.getInstance().equipPet(0, petId, "", equipped);
								PetInfoDialog.this.hide(null);
								if( parentPanel != null ) {
									parentPanel.rebuildPetSlots("", true, index);
								}
							} else if(parentPanel != null ) {
								parentPanel.setEquipMode(true, petId);
							}
						} else {
							
							int grade = GameUtils.parseIntSafe( petData[3] );
							int exp = GameUtils.parseIntSafe(petData[2]);
							
							// Unlocking needs at least one exp; with exp 3 the saved exp becomes 2
							// and the level becomes 1.
							if( exp >= 1) {
								exp--;
								if( exp < 0) {
									exp = 0;
								}
								GameSave.getInstance().updateRowById("pet", "level", GameSave.getInstance().one, "exp", GameSave.getInstance().encodeValue(exp), GameUtils.getTranslation( petId ) );
								petData[0] = GameUtils.encodeInt(1);
								petData[2] = GameUtils.encodeInt(exp);

								// Clearing petId before showItem makes its id comparison fail, so
								// petView reloads its sprite for the new level 1.
								String cs = petId;
								petId = "";
								parentPanel.resetPetSlot(cs);
								showItem(cs);
								
								// 획득 시각 효과
								playLevelUpEffect();
		                        
								// The base extra option value is added to GameData between stat
								// update modes 0 and 1, so the new pet's option counts right after
								// unlocking.
								GameData.getInstance().setStatUpdateMode(0);
								GameData.getInstance().setOptionValue(optionId, baseOptionValue);
								GameData.getInstance().setStatUpdateMode(1);

								if ( PetInfoDialog.this.getStage() != null ) {
									GameUtils.showDefaultMessage(PetInfoDialog.this.getStage());
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		

		// The names "left" and "right" set here are what the click handlers read from
		// event.getTarget() to choose a direction.
		StateIcon leftIcon = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"), 15, 30, equipButton.getY() + 5.0f, 50, 60);
		leftIcon.setName("left");
		mainPanel.addActor(leftIcon);
		StateIcon rightIcon = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_next"), 15, 520, equipButton.getY() + 5.0f, 50, 60);
		rightIcon.setName("right");
		mainPanel.addActor(rightIcon);
		
		// Each arrow handler branches on the target's name, so either one can move in both
		// directions. Paging walks the petIds order from the parent panel and skips the move at
		// either end.
		leftIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(transcendPanel != null && transcendPanel.isVisible()) {
					event.cancel();
					transcendPanel.setVisible(false);
					return;
				}
				if( promotePanel != null && promotePanel.isVisible()) {
					event.cancel();
					promotePanel.setVisible(false);
					return;
				}

				String name = event.getTarget().getName();
				if(name == null ) {
					return;
				}
	
				if(petIds == null || petIds.length <= 0) {
					return;
				}
				
				// If petId is not found in petIds, index stays 0, so "right" then shows the second
				// entry.
				int index = 0;
				for(int i=0; i < petIds.length; i++ ) {
					if(petId.equals(petIds[i]) ) {
						index = i;
						break;
					}
				}
				String id = "";
				if( name.equals("left") ) {
					if( index <= 0) {
						return;
					}
					index--;
				} else if( name.equals("right") ) {
					// This only rejects an index past the end; from the last entry index becomes
					// petIds.length, no entry matches in the loop below, id stays empty and
					// nothing changes.
					if(index >= petIds.length ) {
						return;
					}
					index++;
				} else {
					index = 0;
				}
				// The loop only copies petIds[index] when index is in range, which is what keeps
				// the out-of-range cases above from throwing.
				for(int i= 0; i < petIds.length; i++) {
					if( index == i) {
						id = petIds[i];
						break;
					}
				}
				if( id.length() > 0) {
					showItem(id);
				}
			}
		});


		// Same logic as the left handler; the target name decides the direction.
		rightIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				
				if(transcendPanel != null && transcendPanel.isVisible()) {
					event.cancel();
					transcendPanel.setVisible(false);
					return;
				}
				if( promotePanel != null && promotePanel.isVisible()) {
					event.cancel();
					promotePanel.setVisible(false);
					return;
				}
				String name = event.getTarget().getName();
				if(name == null ) {
					return;
				}

				if(petIds == null || petIds.length <= 0) {
					return;
				}

				int index = 0;
				for(int i=0; i < petIds.length; i++ ) {
					if(petId.equals(petIds[i]) ) {
						index = i;
						break;
					}
				}
				String id = "";
				if( name.equals("left") ) {
					if( index <= 0) {
						return;
					}
					index--;
				} else if( name.equals("right") ) {
					if(index >= petIds.length ) {
						return;
					}
					index++;
				} else {
					index = 0;
				}
				for(int i= 0; i < petIds.length; i++) {
					if( index == i) {
						id = petIds[i];
						break;
					}
				}
				if( id.length() > 0) {
					showItem(id);
				}
			}
		});

		Actor closeBtn = createExitButton(mainPanel.getWidth() - 40, statusHeader.getY() + 2);
		closeBtn.setSize(60, 60);
		mainPanel.addActor(closeBtn);
		// 배경선택.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if( event.getTarget() instanceof PetInfoDialog ) {
					if(transcendPanel != null && transcendPanel.isVisible()) {
						// A tap inside the transcend button's rectangle is ignored here, so it
						// does not also close the overlay.
						if( x > transcendButton.getX() && x <= transcendButton.getX() + transcendButton.getWidth()
							&& y > transcendButton.getY() && y <= transcendButton.getY() + transcendButton.getHeight()) {
							return;
						}
						transcendPanel.setVisible(false);
						return;
					}
					if( promotePanel != null && promotePanel.isVisible()) {
						promotePanel.setVisible(false);
						return;
					}

					if( x > mainPanel.getX() && x <= mainPanel.getX() + mainPanel.getWidth()
						&& y > mainPanel.getY() && y <= mainPanel.getY() + mainPanel.getHeight()) {
						return;
					}

					PetInfoDialog.this.hide(null);
				}
			}
		});
	}
	
	@Override
	public void hide(Action a) {
		
		if( transcendPanel != null && transcendPanel.isVisible() ){
			transcendPanel.setVisible(false);
			return;
		}
		if( promotePanel != null && promotePanel.isVisible()) {
			promotePanel.setVisible(false);
			return;
		}
		effectPlaying = false;
		super.hide(a);
	}
	
	/**
	 * True only while showItem sets the lock checkbox, telling the lock listener to skip saving.
	 */
	boolean updating = false;
	@Override
	public void showItem( String id ) {
		super.openPopup(); 

		if( transcendPanel != null) {
			transcendPanel.setVisible(false);
		}
		if( promotePanel != null) {
			promotePanel.setVisible(false);
		}

		// Indexes used: 0 level, 1 max level, 2 exp, 3 grade, 4 plus (transcend count), 5 lock
		// flag, 6 sort, 7 type, 8 per-level step, 9 per-transcend step, 10 and 11 the extra option
		// id and base value.
		String[] petData = GameData.getInstance().getPetData(id);
		int level = GameUtils.parseIntSafe(petData[0]) ;
		int maxLevel = GameUtils.parseIntSafe(petData[1]) ;
		int grade = GameUtils.parseIntSafe( petData[3] );
		int plus = GameUtils.parseIntSafe( petData[4] );
		int count = GameUtils.parseIntSafe( petData[2] );

		// The bar's maximum is the grade's exp cap, the amount a promotion costs; for an unowned
		// pet it becomes 1, so a single exp fills the bar and matches the unlock cost.
		int levelMax = GameData.getInstance().expCaps[ grade - 1 ];
		if( level <= 0 ) {
			levelMax = 1;
		}
		
		// tLimit is the level cap for the current transcend count; grade 3 with plus 1 gives 20 *
		// 2 = 40, so "Lv 37 / 40" is shown.
		int tCount = plus + 1;
		int tLimit = levelCap[grade] * (tCount);
		String lock = GameUtils.orEmptyString(petData[5]);
		
		String sort = GameUtils.orEmptyString( petData[6]);
		String petType = petData[7];
		float restraint = GameUtils.parseFloatSafe(petData[8]);
		float optionValue = GameUtils.parseFloatSafe(petData[9]);

		// The sprite is rebuilt only when the pet changes, which is why the unlock handler clears
		// petId before calling this.
		if( ! petId.equals(id) ) {
			petView.setupSprite(id, 110, level);
		}
		petId = id;
		String icon = "weapon"+grade;
		// The icon's actor name caches which region it shows, so the drawable is replaced only
		// when the grade changes.
		if( ! petIcon.getName().equals(icon))  {
			petIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon)));
		}

		petIcon.setName(icon);
		// petData[7] must be a decimal index into GameUtils.romanNumerals.
		nameLabel.setText(GameUtils.localize("pet.petType"+sort) + " " + GameUtils.romanNumerals[ Integer.parseInt(petType) ] );
		gradeLabel.setText(GameUtils.localize("item.grade" + grade));
		gradeLabel.setColor(GameUtils.getColorByTier(grade));
		// Outside Korean, the grade label shrinks, more so for grades 1 and 7, so longer localized
		// grade names fit the 90-pixel badge.
		if(!GameSave.getInstance().getLanguage().equals("ko")) {
			if( grade == 1) gradeLabel.setFontScale(0.7f);
			else if( grade == 7) gradeLabel.setFontScale(0.72f);
			else gradeLabel.setFontScale(0.78f);
		}
		enhanceBar.setRange(0, levelMax);
		enhanceBar.setValue( count );
		
		// All rows are cleared first, so a pet with fewer than four options leaves the rest blank
		// instead of showing the previous pet's values.
		for(int i=0; i < optionNameLabels.length; i++) {
			optionNameLabels[i].setText("");
			optionValueLabels[i].setText("");
		}
		maxValueLabel.setText("");
		optionNameLabel.setText("");
		optionValueLabel.setText("");

		infoLabel.setText( (level > 0) ? GameUtils.localize("other.hasInfo") +"  Lv" + (tCount) : GameUtils.localize("other.hasInfo") );

		// The enhance button has three states: below both limits it enhances and shows the cost;
		// at the transcend limit but below maxLevel it opens transcendence; at maxLevel it shows
		// "Max" and is disabled.
		if( level < tLimit && level < maxLevel ) {
			stoneIcon.setVisible(true);
			enhanceCostLabel.setVisible(true);
			enhanceButton.getLabelCell().padBottom(30);
			enhanceButton.setText( GameUtils.localize("other.enhance") );
			enhanceButton.setDisabled(false);

			int cost = GameData.getInstance().getEnhanceCost(grade, level);
			enhanceCostLabel.setText( GameUtils.formatLargeNumber(cost, 6));
			double value = cost;
			// Enhancing is disabled when the cost is more than the unformatted stone count that
			// getEnhanceStone(false) returns; refreshCostText uses getEnhanceStone(true) for the
			// shown text instead.
			if(value > Double.parseDouble(GameSave.getInstance().getEnhanceStone(false))) {
				enhanceButton.setDisabled(true);
			}

		} else {

			stoneIcon.setVisible(false);
			enhanceCostLabel.setVisible(false);
			enhanceButton.getLabelCell().padBottom(0);
			if( level < maxLevel) {
				enhanceButton.setText( GameUtils.localize("other.transcendence"));
				enhanceButton.setDisabled(false);
			} else {
				enhanceButton.setText( "Max");
				enhanceButton.setDisabled(true);
			}
			
		}
		
		// At the top grade the promotion button merges instead of promoting.
		if( grade >= 7 ) {
			promoteButton.setText( GameUtils.localize("other.merge") );
		} else {
			promoteButton.setText( GameUtils.localize("other.promotion") );
		}
		
		// Only owned pets show level, plus count, lock and an enabled equip button; equipped is
		// recomputed here each time.
		if(level > 0 ) {
			levelLabel.setText("Lv " + level+ " / " + tLimit );
			plusLabel.setText( (plus > 0) ? "+" + plus : "");
			String[] equips = GameData.getInstance().getBatchPetIds();
			equipped = false;
			if( equips != null ) {
				for( int i=0; i < equips.length; i++) {
					if( equips[i].equals(id)) {
						equipped = true;
						break;
					}
				}
			}
			String text = GameUtils.localize("equip1");
			if( equipped ) {
				text = GameUtils.localize("equip2");
			}
			equipButton.setText( text );
			equipButton.setDisabled(false);

			// The flag keeps the programmatic setChecked below from saving the value it just read.
			updating = true;
			lockButton.setVisible(true);
			if( lock.equals("Y")) {
				lockButton.setChecked(true);
			} else {
				lockButton.setChecked(false);
			}
			updating = false;

		} else {
			levelLabel.setText("");
			plusLabel.setText("");
			enhanceButton.setDisabled(true);
			equipButton.setDisabled(true);
			lockButton.setVisible(false);
		}
		
		petConfig = parentPanel.petIdList.get(id);
		if( petConfig != null ) {
			int i=0;
			// Entries fill the rows in config order. Only row 0 grows with level: with data 5,
			// step 0.2 and level 10 it shows 7%, and 7.2% for the next level.
			JsonValue.JsonIterator options = petConfig.get("opE").iterator();
			while( options.hasNext() ) {
				JsonValue option = options.next();
				String type = option.getString("type");
				float data = option.getFloat("data");
				optionNameLabels[i].setText(GameUtils.localize("item.option." + type));
				if(!GameSave.getInstance().getLanguage().equals("ko")) {
					// These three option names are longer in other languages, so they wrap at a
					// smaller scale; every other option resets to full size without wrap because
					// rows are reused between pets.
					if( type.equals("sen") || type.equals("sev") || type.equals("sey") ) {
						optionNameLabels[i].setFontScale(0.9f);
						optionNameLabels[i].setWrap( true );
					} else {
						optionNameLabels[i].setFontScale(1f);
						optionNameLabels[i].setWrap( false );                		
					}
				}
				if( i <= 0 )  {
					baseBonus = data;
					// m is the level clamped to 0..maxLevel for the current value; l is computed
					// before the upper clamp, so at maxLevel - 1 the next value already reads
					// "Max".
					int m = (level <= 0 ? 0 : level);
					int l = m + 1;
					if( m >= maxLevel ) {
						m = maxLevel;
					}

					float value = data + ( m * restraint );
	        		optionValueLabels[i].setText( GameUtils.formatDecimal( value ) + "%" );

	        		if( l >= maxLevel ) {
			        	maxValueLabel.setText( "Max" );
	        		} else {
	        			value = data + ( (l) * restraint );
	        			maxValueLabel.setText( GameUtils.formatDecimal(value) + "%" );
	        		}
	        	} else {
	        		optionValueLabels[i].setText( GameUtils.formatDecimal(data) + "%" );
	        	}
				i++;
			}
			String optType = GameUtils.orEmptyString( petData[10]);
			float optData = GameUtils.parseFloatSafe( petData[11]);
			
			optionId = optType;
			baseOptionValue = optData;
			optionNameLabel.setText(GameUtils.localize("item.option." + optType));
			// The extra option grows by petData[9] per plus: base 2 with step 0.5 and plus 3 shows
			// 3.5%.
			optionValueLabel.setText( GameUtils.formatDecimal( optData + (plus * optionValue )  )  + "%");
		}

		refreshCostText();
	}

	// 승급/초월 창에서 함께 쓰는 위젯 생성.
	public void initTranscendDialog() {
		if( weaponIcon2 == null) {
			weaponIcon2 = new Image();
			weaponIcon2.setName("");
			weaponIcon2.setSize(130, 140);

			petPreview2 = new Pet();
			petPreview2.setTouchable(Touchable.disabled);

			transProgressBar = new ProgressGauge(0.0f, 1.0f, 1.0f, false, weaponIcon2.getWidth(), 22, progressStyle);
			transProgressBar.setSize(weaponIcon2.getWidth(), 22);
			transProgressBar.setValue( 0 );
			transProgressBar.setTouchable(Touchable.disabled);

			transcendButton = new TextButton(GameUtils.localize("other.transcendence"), GameUtils.getDarkBlueButton() );
			transcendButton.setSize(160, 80);
			// One button serves both overlays: if the transcendence overlay is visible it
			// transcends, otherwise it promotes, asking for confirmation first at grade 7.
			transcendButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
					try {
						String[] petData = GameData.getInstance().getPetData(petId);
						int grade = GameUtils.parseIntSafe( petData[3] );
						if( transcendPanel != null && transcendPanel.isVisible()) {
							// 초월.
							int tCount = GameUtils.parseIntSafe( petData[4] );
							int exp = GameUtils.parseIntSafe( petData[2] );
							// Transcending needs exp of at least transcendLimits[grade-1][plus];
							// the surplus is kept, so with a limit of 10 and exp 14 the pet keeps
							// 4 exp and plus goes up by 1.
							int maxTranscend = GameData.getInstance().transcendLimits[grade - 1][tCount];
							if( exp < maxTranscend ) {
								return;
							}
							float restraint = GameUtils.parseFloatSafe(petData[9]);
							int remainExp = exp - maxTranscend;
							int nextCount = tCount + 1;
							GameSave.getInstance().updateRowById("pet", "exp", GameSave.getInstance().encodeValue(remainExp), "levelLimit", GameSave.getInstance().encodeValue(nextCount), GameUtils.getTranslation( petId ) );
							petData[2] = GameUtils.encodeInt(remainExp);
							petData[4] = GameUtils.encodeInt(nextCount);

							GameData.getInstance().setStatUpdateMode(0);
							// Only the change is sent to GameData: with base 2, step 0.5 and plus
							// going from 1 to 2, before is 2.5, after is 3.0 and diff is 0.5.
							float before = baseOptionValue + tCount * restraint;
							double diff = baseOptionValue + restraint * nextCount - before;
							GameData.getInstance().setOptionValue(optionId, diff);
							if( parentPanel != null ) {
								parentPanel.updatePetExpBar(petId);
							}
							// showItem runs before stat mode 1 is restored, so the dialog shows
							// the new plus and higher level cap while the stat change is being
							// applied.
							showItem(petId);
							playLevelUpEffect();
							GameData.getInstance().setStatUpdateMode(1);
							if( PetInfoDialog.this.getStage() != null ) {
								GameUtils.showUpgradeMessage(PetInfoDialog.this.getStage(), 90);
							}
							SoundManager.getInstance().playEffect("success2");
							if( parentPanel != null ) {
								parentPanel.setPetLevelLimitText(petId, nextCount);
							}
						} else if( grade == 7 ) {
							// 최고 등급은 확인 후 합성.
							ChangeListener listener = new ChangeListener() {
								@Override
								public void changed(ChangeListener.ChangeEvent confirmEvent, Actor confirmActor) {
									try {
										promotePet();
										GameUtils.confirmDialog().hide(null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							if( PetInfoDialog.this.getStage() != null ) {
								GameUtils.showConfirmDialog(PetInfoDialog.this.getStage()).configure("common", listener, GameUtils.localize("other.notice"), GameUtils.localize("other.pet.notice"), "", "");
							}
						} else {
							promotePet();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void act( float deltaTime ){
		super.act( deltaTime );
		if( holdingButton && enhanceButton != null && enhanceButton.isDisabled() ) {
			holdingButton = false;
			return;
		}
		if( holdingButton ) {
			holdTimer += deltaTime;
			if( holdTimer >= 0.1f ) {
				holdTimer = 0;
				enhancePet();
			}
		}
	}

	
	/**
	 * Builds the transcendence overlay on first call, attaches the shared widgets to it and fills
	 * the before/after rows from the current pet. It reads optionNameLabel and optionId, so
	 * showItem must have run first.
	 */
	public void showTranscendDialog() {
		initTranscendDialog();
		
		if( transcendPanel == null) {
			transcendPanel = new Table();
			transcendPanel.setBounds(0, 0, 700, 980);
			// The dim panel covers the whole 700x980 content area, so taps outside its widgets
			// reach the dialog's background listener, which closes the overlay.
			transcendPanel.setBackground( GameUtils.createColoredTexture(700, 900, new Color(0,0,0,0.85f) ) ); 
			getContentTable().addActor(transcendPanel);
			
			glowEffect = new Image(GameUtils.getAtlas("gui").findRegion("glow_light_effect"));
			glowEffect.setBounds(transcendPanel.getWidth()/2 - 130, transcendPanel.getHeight() - 415, 260, 260);
			// Origin 1 is Align.center, so the rotation applied in draw spins the glow around its
			// middle.
			glowEffect.setOrigin( 1 );
			transcendPanel.addActor(glowEffect);
			

		    Image lineIcon = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		    lineIcon.setBounds(transcendPanel.getWidth()/2 - 160, transcendPanel.getHeight() - 176, 320, 15);
		    transcendPanel.addActor(lineIcon);

		    Label titleLabel4 = new  Label(GameUtils.localize("other.transcendence"), GameUtils.getPrimaryButtonStyle());
		    titleLabel4.setBounds(transcendPanel.getWidth()/2 - 100, lineIcon.getY() + 26, 200, 20);
		    titleLabel4.setAlignment(1);
		    titleLabel4.setFontScale(1.1f);
		    transcendPanel.addActor(titleLabel4);

          
			Table descriptionFrame = new Table().padLeft(25);
			descriptionFrame.setBounds(transcendPanel.getWidth()/2-240, transcendPanel.getHeight() - 535, 480, 110);
			transcendPanel.addActor(descriptionFrame);
			
			Label titleLabel5 = new  Label(GameUtils.localize("other.pet.opUp1"), GameUtils.getPrimaryButtonStyle());
			titleLabel5.setAlignment(8);
    
		    
			Label titleLabel6 = new  Label(GameUtils.localize("other.pet.opUp2"), GameUtils.getPrimaryButtonStyle());
			titleLabel6.setAlignment(8);
    
		    
		    Label titleLabel7 = new  Label(GameUtils.localize("other.pet.opUp3"), GameUtils.getPrimaryButtonStyle());
			titleLabel7.setAlignment(8);
    
			transValueLabel = new  Label("", GameUtils.getPrimaryButtonStyle());
			transValueLabel.setAlignment(8);

			transCountLabel = new  Label("", GameUtils.getSecondaryButtonStyle());
			transCountLabel.setAlignment(16);
			
			capLevelLabel = new  Label("", GameUtils.getSecondaryButtonStyle());
			capLevelLabel.setAlignment(16);
			
			nextLevelLabel = new  Label("", GameUtils.getSecondaryButtonStyle());
			nextLevelLabel.setAlignment(16);
			
			percentLabel = new Label("", GameUtils.getSecondaryButtonStyle());
			percentLabel.setAlignment(16);
			
			nextBonusLabel = new Label("", GameUtils.getSecondaryButtonStyle());
			nextBonusLabel.setAlignment(8);
			nextBonusLabel.setColor(Color.CHARTREUSE);

			capNextLevelLabel = new Label("", GameUtils.getSecondaryButtonStyle());
			capNextLevelLabel.setAlignment(8);
			capNextLevelLabel.setColor(Color.CHARTREUSE);
			
			afterLevelLabel = new Label("", GameUtils.getSecondaryButtonStyle());
			afterLevelLabel.setAlignment(8);
			afterLevelLabel.setColor(Color.CHARTREUSE);

			capPercentLabel = new Label("", GameUtils.getSecondaryButtonStyle());
			capPercentLabel.setAlignment(8);
			capPercentLabel.setColor(Color.CHARTREUSE);

			Image arrowImg1 = new  Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
			Image arrowImg2 = new  Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
			Image arrowImg3 = new  Image(GameUtils.getAtlas("icon").findRegion("arrowS"));
			Image arrowImg4 = new  Image(GameUtils.getAtlas("icon").findRegion("arrowS"));

			float lw = 20;
			// The title column is wider outside Korean to fit longer localized text.
			int sw2 = (!GameSave.getInstance().getLanguage().equals("ko")) ? 160 : 140;
			descriptionFrame.add(titleLabel5).width(sw2).height( 35);
			descriptionFrame.add(transCountLabel).width(100).height( 35).padRight(lw);
			descriptionFrame.add(arrowImg1).width(10).height( 13);
			descriptionFrame.add(nextBonusLabel).width(100).height( 35).padLeft(lw).row();

			descriptionFrame.add(titleLabel6).width(sw2).height( 35);
			descriptionFrame.add(capLevelLabel).width(100).height( 35).padRight(lw);
			descriptionFrame.add(arrowImg2).width(10).height( 13);
			descriptionFrame.add(capNextLevelLabel).width(100).height( 35).padLeft(lw).row();

			descriptionFrame.add(titleLabel7).width(sw2).height( 35);
			descriptionFrame.add(nextLevelLabel).width(100).height( 35).padRight(lw);
			descriptionFrame.add(arrowImg3).width(10).height( 13);
			descriptionFrame.add(afterLevelLabel).width(100).height( 35).padLeft(lw).row();

			descriptionFrame.add(transValueLabel).width(sw2).height( 35);
			descriptionFrame.add(percentLabel).width(100).height( 35).padRight(lw);
			descriptionFrame.add(arrowImg4).width(10).height( 13);
			descriptionFrame.add(capPercentLabel).width(100).height( 35).padLeft(lw);
		}

		transcendPanel.setVisible( true  );

		// The button starts disabled and is enabled further down only when exp reaches the
		// transcend limit.
		transcendButton.setDisabled(true );
		transcendButton.setText( GameUtils.localize("other.transcendence") );

		float px = transcendPanel.getWidth()/2;
	    float py = transcendPanel.getHeight()-345;

		weaponIcon2.setPosition( px - 65, py );
		petPreview2.setPosition( weaponIcon2.getX() + 10, weaponIcon2.getY() + 20  );
	    transProgressBar.setPosition(weaponIcon2.getX(), weaponIcon2.getY() - 30);
	    transcendButton.setPosition( (transcendPanel.getWidth()/2 - 80), transcendPanel.getY() + 315);

	    // Adding the shared widgets here moves them out of the promotion overlay, because a libGDX
	    // actor has only one parent; whichever overlay opened last owns them.
	    transcendPanel.addActor(weaponIcon2);
	    transcendPanel.addActor(petPreview2);
		transcendPanel.addActor(transProgressBar);
		transcendPanel.addActor(transcendButton);

		String[] petData = GameData.getInstance().getPetData(petId) ;
		if( petData != null ) {
			int level = GameUtils.parseIntSafe( petData[0] );
			int grade = GameUtils.parseIntSafe( petData[3] );
			int tCount = GameUtils.parseIntSafe( petData[4] );
			int exp = GameUtils.parseIntSafe(petData[2]) ;

			int maxTranscend = GameData.getInstance().transcendLimits[grade - 1][tCount] ; // 트래센던스 제한.
			float restraint = GameUtils.parseFloatSafe(petData[9]);
			
			if( exp >= maxTranscend ) {
				transcendButton.setDisabled(false );
			}

			// The rows compare before and after: the level cap goes from levelCap[grade]*(plus+1)
			// to levelCap[grade]*(plus+2), so grade 3 with plus 1 goes from 40 to 60, and the
			// transcend level goes from plus+1 to plus+2.
			int nextInfoLevel = tCount + 2;
			int maxLevel = levelCap[grade] * nextInfoLevel;
			
			
			String icon = "weapon"+grade;
			if( ! weaponIcon2.getName().equals(icon))  {
				weaponIcon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon)));
			}

			if( ! petPreview2.getName().equals(petId) ) {
				petPreview2.setupSprite(petId, 110, 1);
			}
			transProgressBar.setRange(0, maxTranscend);
			transProgressBar.setValue( exp );
			
			// The title copies the extra option name shown in the main panel.
			transValueLabel.setText(optionNameLabel.getText());
			
			// Option ids with longer names get smaller scales; the language check below overrides
			// these scales outside Korean.
			if( optionId.equals("shc2") || optionId.equals("shb2")) {
				transValueLabel.setFontScale(0.9f);
			} else if( optionId.equals("shc3")) {
				transValueLabel.setFontScale(0.82f);
			} else if( optionId.equals("shb3")) {
				transValueLabel.setFontScale(0.75f);							
			} else {
				transValueLabel.setFontScale(1f);		
			}
			if(!GameSave.getInstance().getLanguage().equals("ko")) {
				if( optionId.equals("shc3") || optionId.equals("shc2")) {
					transValueLabel.setFontScale(0.72f);
				} else if( optionId.equals("shb3") || optionId.equals("shb2") || optionId.equals("shx")) {
					transValueLabel.setFontScale(0.76f);						
				} else if( optionId.equals("shg")) {
					transValueLabel.setFontScale(0.74f);
				} else {
					transValueLabel.setFontScale(0.94f);								
				}
			}
			
			// Percent rows use the same formula as the transcend handler: base 2 and step 0.5 at
			// plus 1 show 2.5% going to 3.0%.
			float value = baseOptionValue ;
			int tCount2 = tCount + 1;
			transCountLabel.setText("+" + tCount);
			
			capLevelLabel.setText("Lv " + level);

			nextLevelLabel.setText("Lv " + tCount2);

			percentLabel.setText( GameUtils.formatDecimal( value + (restraint*tCount)  )  + "%");
			nextBonusLabel.setText( "+" + tCount2);
			
			capNextLevelLabel.setText("Lv " + maxLevel);
			afterLevelLabel.setText("Lv " + nextInfoLevel);
			capPercentLabel.setText(GameUtils.formatDecimal(value + (restraint*tCount2)  )  + "%");
		}
		
	}

	/**
	 * Starts the level-up animation that draw plays at a fixed spot. The 5x10 frames at 0.022
	 * seconds each last about 1.1 seconds; calling it again restarts from frame 0.
	 */
	public void playLevelUpEffect() {
        if( levelUpAnim == null ) {
        	 int cols = 5;
             int rows = 10;
             int framesCount = cols * rows;
             TextureRegion[] frames = new TextureRegion[framesCount];
             // 레벨업 스프라이트 시트 (5 x 10 프레임)
             TextureRegion texture = GameUtils.getAtlas("effect").findRegion("levelup");

             // The sheet is cut into equal cells and copied row by row, so frames play left to
             // right, top to bottom.
             TextureRegion[][] tempFrames = texture.split(texture.getRegionWidth()/cols, texture.getRegionHeight()/rows);
             int index = 0;
             for (int i = 0; i < rows; i++) {
                 for (int j = 0; j < cols; j++) {
                     frames[index++] = tempFrames[i][j];
                 }
             }
             levelUpAnim = new Animation<TextureRegion>( 0.022f, frames);
        }
        effectPlaying = true;
        animTime = 0;
    }
	
    /**
     * Spends exp on the count chosen in the promotion overlay; each step gives one exp to a pet of
     * the next grade (capped at 7) and is listed in the reward dialog. countLabel is created by
     * showPromotionDialog, so this runs only after that overlay exists.
     */
    public void promotePet() {
    	String[] petData = GameData.getInstance().getPetData(petId);
    	int grade = GameUtils.parseIntSafe( petData[3] );
		int xExp = GameUtils.parseIntSafe( petData[2] );

        int gradeExp = GameData.getInstance().expCaps[grade - 1];
    	if( xExp < gradeExp ) {
    		return;
    	}
    	
    	// With a cap of 5, exp 17 and count 3, 15 exp is spent, 2 remain and three promotions are
    	// made; a count the exp cannot cover does nothing.
    	int countExp = Integer.parseInt(countLabel.getText().toString()) * gradeExp ;
    	if( countExp > xExp ) {
        	return;
    	}

		// The reward dialog is cleared and opened before the loop, so addKey below collects each
		// granted pet for the message shown at the end.
		SummonPanel command = GameUtils.showBoxRewardDialog( getStage() );
		command.clearPending();
		command.openPopup();
		
		int promotionCount = countExp / gradeExp;
	    xExp = xExp - countExp;
	    int cGrade = grade + 1;
	    if( cGrade >= 7 ) cGrade = 7;
	    
		GameSave.getInstance().updateRow("pet", "exp", GameSave.getInstance().encodeValue(xExp), GameUtils.getTranslation( petId ));
	    petData[2] = GameUtils.encodeInt(xExp);

	    GameData.getInstance().setStatUpdateMode(0);

		boolean showEffect = false;
		for(int i=0; i < promotionCount; i++) {
	    	// Each promotion asks getPetIdByIndex for a target of grade cGrade separately.
	    	String cid = GameData.getInstance().getPetIdByIndex(cGrade) ;
	    	String[] cData = GameData.getInstance().getPetData( cid );
	    	int level = GameUtils.parseIntSafe(cData[0]); 
	    	
	    	if( GameUtils.advancePetExp(cid, 1) ) {
	    		showEffect = true;
	    	}
			command.addKey("pet",  Integer.toString( cGrade), cid, "1", "");

	    	// A target at level 0 before the grant is rebuilt in the parent's slot list; an owned
	    	// one only gets its exp bar refreshed.
	    	if( level <= 0 ) {
	    		parentPanel.resetPetSlot( cid );		
	    	} else {
	    		parentPanel.updatePetExpBar( cid );		
	    	}
		}
    	parentPanel.updatePetExpBar( petId );		
	    showItem( petId ) ;

	    // Stat update mode 1 is restored only when at least one advancePetExp call returned true.
	    if(showEffect) {
	    	GameData.getInstance().setStatUpdateMode(1);
	    }
		command.showMessage(GameUtils.localize("other.promotion"), showEffect) ;
    }
    /**
     * Shows the formatted stone count; it is called after loading a pet and after every
     * enhancement.
     */
    public void refreshCostText() {
    	if( expLabel != null ) {
    		expLabel.setText( GameSave.getInstance().getEnhanceStone(true) );
    	}
    }
    
    /**
     * Builds the promotion overlay on first call, attaches the shared widgets to it and sets the
     * count picker from the pet's exp. Its confirm button is the shared transcendButton, which
     * runs promotePet because the transcendence overlay is hidden.
     */
    public void showPromotionDialog() { // 승급 다이얼로그 표시.
		initTranscendDialog() ;

		if( promotePanel == null) {
			promotePanel = new Table();
			promotePanel.setBounds(0, 0, 700, 980);
			promotePanel.setBackground( GameUtils.createColoredTexture(700, 900, new Color(0,0,0,0.85f) ) ); 
			getContentTable().addActor(promotePanel);

		    Image lineIcon = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		    lineIcon.setBounds(promotePanel.getWidth()/2 - 160, promotePanel.getHeight() - 210, 320, 15);
		    promotePanel.addActor(lineIcon);

		    Label titleLabel4 = new  Label(GameUtils.localize("other.promotion"), GameUtils.getPrimaryButtonStyle());
		    titleLabel4.setBounds(promotePanel.getWidth()/2 - 100, lineIcon.getY() + 26, 200, 20);
		    titleLabel4.setAlignment(1);
		    titleLabel4.setFontScale(1.1f);
		    promotePanel.addActor(titleLabel4);
			
		    float px = promotePanel.getWidth()/2;
		    float py = promotePanel.getHeight()-400;
		    
			nextWeaponIcon = new Image();
			nextWeaponIcon.setName("");
			nextWeaponIcon.setBounds(px + 60, py, 130, 140);
			promotePanel.addActor(nextWeaponIcon);
			
			upLevelLabel = new Label( "", GameUtils.getSecondaryButtonStyle() );
			upLevelLabel.setBounds(nextWeaponIcon.getX(), nextWeaponIcon.getY() - 26, nextWeaponIcon.getWidth(), 20);
			upLevelLabel.setAlignment(1);
			promotePanel.addActor(upLevelLabel);

		    Image helpIcon = new Image( GameUtils.getAtlas("icon").findRegion("help") );
		    helpIcon.setBounds(nextWeaponIcon.getX() + nextWeaponIcon.getWidth()/2 - 23, nextWeaponIcon.getY() + nextWeaponIcon.getHeight()/2 - 27, 46, 54);
		    promotePanel.addActor(helpIcon);

		    Image arrowIcon = new Image( GameUtils.getAtlas("icon").findRegion("arrow") );
		    arrowIcon.setBounds(promotePanel.getWidth()/2 - 12, nextWeaponIcon.getY() + nextWeaponIcon.getHeight()/2 - 17, 24, 34);
		    promotePanel.addActor(arrowIcon);
		    
			Image descriptionFrame = new Image( GameUtils.getAtlas("gui").findRegion("Inset_Grey") );
			descriptionFrame.setBounds(promotePanel.getWidth()/2 - 60, promotePanel.getHeight()-520, 120, 40);

			countLabel = new Label( "0", GameUtils.getPanelButtonStyle() );
			countLabel.setBounds(descriptionFrame.getX(), descriptionFrame.getY(), descriptionFrame.getWidth(), descriptionFrame.getHeight() );
			countLabel.setAlignment( 1 );
			promotePanel.addActor(descriptionFrame);
			promotePanel.addActor(countLabel);
        	
			TextButton leftBtn = new TextButton("-1",  GameUtils.getDarkButton());
			leftBtn.setName("leftBtn1");
			TextButton rightBtn = new TextButton("+1",  GameUtils.getDarkButton());
			rightBtn.setName("rightBtn1");
			leftBtn.setBounds(descriptionFrame.getX() - 90, descriptionFrame.getY() - 10, 80, 55);
			rightBtn.setBounds(descriptionFrame.getX() + descriptionFrame.getWidth() + 10, leftBtn.getY(), leftBtn.getWidth(), leftBtn.getHeight());
			promotePanel.addActor(leftBtn);
			promotePanel.addActor(rightBtn);

			// The -1 and +1 buttons share this listener and branch on their names; the count stays
			// within 1..maxCount and is mirrored in upLevelLabel.
			ChangeListener listener = new ChangeListener() {
				@Override
				public void changed(ChangeListener.ChangeEvent event, Actor actor) {
		        	try {
			        	// With maxCount 0 the exp cannot pay for one promotion, so the count stays
			        	// at 0 and the buttons do nothing.
			        	if( maxCount == 0 ) {
			        		return;
			        	}
		        		String name = event.getTarget().getName();
	        			if( name == null ) {
	        				return;
	        			}
			        	int value = Integer.parseInt(countLabel.getText().toString());
		        		if( name.equals("leftBtn1") ) {
		        			value -= 1;
		        			if( value < 1 ) {
		        				value = 1;
		        			}
		        		} else if( name.equals("rightBtn1") ) {
		        			value += 1;
		        			if( value > maxCount) {
		        				value = maxCount;
		        			}
		        		}
			        	countLabel.setText( value );
			        	upLevelLabel.setText("x"+value);
		        	} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			leftBtn.addListener(listener);
			rightBtn.addListener(listener);
		}
		
		promotePanel.setVisible( true  );

		// The shared button is moved and relabeled for this overlay and starts disabled until the
		// exp check below.
		transcendButton.setDisabled(true );
		transcendButton.setPosition( (promotePanel.getWidth()/2 - 80), promotePanel.getY() + 330);
		transcendButton.setText( GameUtils.localize("other.promotion") );
		
		weaponIcon2.setPosition( promotePanel.getWidth() / 2 - 190, nextWeaponIcon.getY());
		petPreview2.setPosition( weaponIcon2.getX() + 10, weaponIcon2.getY() + 20  );
	    transProgressBar.setPosition(weaponIcon2.getX(), weaponIcon2.getY() - 30);
	    
		promotePanel.addActor(weaponIcon2);
	    promotePanel.addActor(petPreview2);
		promotePanel.addActor(transProgressBar);
		promotePanel.addActor(transcendButton);
		
		// maxCount is reset before the data check, so a missing pet leaves the count buttons
		// inert.
		maxCount = 0;
		String[] petData = GameData.getInstance().getPetData(petId) ;
		if( petData != null ) {
			int grade = GameUtils.parseIntSafe(petData[3]) ;
			int tGrade = grade + 1;
			if( tGrade >= 7 ) {
				tGrade = 7; 
			}
			int exp = GameUtils.parseIntSafe(petData[2]) ;
			
			int gradeCount = GameData.getInstance().expCaps[grade-1];
			if( exp >= gradeCount ) {
				transcendButton.setDisabled(false );
			}
			// The count starts at the maximum affordable, up to 30: exp 47 with a cap of 5 gives
			// 9.
			int count = exp / gradeCount ;
			if( count >= maxCountLimit ) {
				count = maxCountLimit;
			}
			maxCount = count; 
			String icon = "weapon"+grade;
			if( ! weaponIcon2.getName().equals(icon))  {
				weaponIcon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon)));
			}

			if( ! petPreview2.getName().equals(petId) ) {
				petPreview2.setupSprite(petId, 110, 1);
			}
			
			transProgressBar.setRange(0, gradeCount);
			transProgressBar.setValue( exp );
			
			
			icon = "weapon" + (tGrade);
			if( ! nextWeaponIcon.getName().equals(icon))  {
				nextWeaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon)));
			}
			upLevelLabel.setText( "x"+count );
			countLabel.setText(count);

			if( grade >= 7) {
				transcendButton.setText( GameUtils.localize("other.merge") );
			}

		}
	}
    
	/**
	 * Raises an owned pet by one level for the enhance cost, or opens the transcendence overlay if
	 * the level is already at the cap for the current transcend count. Called from act every 0.1
	 * seconds while the button is held.
	 */
	public void enhancePet() {

		try {
			String[] pet = GameData.getInstance().getPetData(petId) ;
			if( pet != null ) {
				int level = GameUtils.parseIntSafe(pet[0]) ;
				if( level <= 0 ) {
					return;
				}
				int maxLevel = GameUtils.parseIntSafe(pet[1]) ;
				int grade = GameUtils.parseIntSafe(pet[3]) ;
				int count = GameUtils.parseIntSafe(pet[4]) ;
				int exp = GameUtils.parseIntSafe(pet[2]) ;
				float restraint = GameUtils.parseFloatSafe( pet[8] );
				// The new level is level + 1, never above maxLevel.
				int value = level + 1;
				if( value >= maxLevel ) {
					value = maxLevel;
				}
				
				int tLimit = (count + 1) * levelCap[grade];

				// At the cap the button is relabeled and the overlay opens instead of spending
				// stones.
				if( level >= tLimit ) { // 트랜센던스 창을 띄운다.
					stoneIcon.setVisible(false);
					enhanceCostLabel.setVisible(false);
					enhanceButton.getLabelCell().padBottom(0);
					enhanceButton.setText( GameUtils.localize("other.transcendence"));
					showTranscendDialog();
					return;
				}

				double needStone = Double.parseDouble( GameSave.getInstance().getEnhanceStone(false) );
				int cost = GameData.getInstance().getEnhanceCost(grade, level);
				double upgradeCost = cost;
				// Not enough stones ends the hold, disables the button and shows an error; nothing
				// is spent.
				if( upgradeCost > needStone) {
        			holdingButton = false;
					enhanceButton.setDisabled(true);
					if( getStage() != null ) {
						GameUtils.showMessage(getStage(), GameUtils.localize("error.buy.enhanceStone"));
					}
					return ;
				}
				// 계산.
				GameSave.getInstance().changeEnhanceStone(false, cost );
				GameData.getInstance().refreshResources();
				
				refreshCostText();
            	// For an equipped pet the stat change below is applied between stat update modes 0
            	// and 1.
            	if( equipped ) {
            		GameData.getInstance().setStatUpdateMode(0);
            	}

	        	GameSave.getInstance().updateRow("pet", "level", GameSave.getInstance().encodeValue(value), GameUtils.getTranslation( petId ) );
				pet[0] = GameUtils.encodeInt(value);

            	// needStone was read before the deduction, so needStone - upgradeCost is what
            	// remains: with 100 stones, a cost of 30 and a next cost of 80, 80 > 70 stops the
            	// hold and disables the button.
            	double cost2 = GameData.getInstance().getEnhanceCost( grade, value );
				if( cost2 > needStone - upgradeCost) {
        			holdingButton = false;
					enhanceButton.setDisabled(true);
				}

				// Reaching the cap or maxLevel also stops the hold; the button stays enabled to
				// open transcendence unless maxLevel was reached.
				if( value >= tLimit || value >= maxLevel ) {
        			holdingButton = false;
					enhanceButton.setDisabled(false);

					stoneIcon.setVisible(false);
					enhanceCostLabel.setVisible(false);
					enhanceButton.getLabelCell().padBottom(0);

					if( value >= maxLevel) {
						enhanceButton.setText( "Max");
						enhanceButton.setDisabled(true);
					} else {
						enhanceButton.setText( GameUtils.localize("other.transcendence"));
					}
				}

            	// 계산 후 표시.
				levelLabel.setText("Lv " + value + " / " + tLimit );
				enhanceCostLabel.setText( GameUtils.formatLargeNumber(cost2, 6));
				// Row 0 is rebuilt from baseBonus, so the equipped pet adds just one step (next -
				// curent = petData[8]) to the "sea" option.
				float curent = baseBonus + (level* restraint );
				float next = baseBonus + (value * restraint );
				optionValueLabels[0].setText( GameUtils.formatDecimal( next ) + "%" );
				if( value >= maxLevel) {
					maxValueLabel.setText( "Max" );
				} else {
					float max = baseBonus + ((value+1) * restraint );
					maxValueLabel.setText( GameUtils.formatDecimal(max) + "%" );
				}
		        
		        if( equipped ) {
		        	GameData.getInstance().setOptionValue("sea", next - curent);
		        	
					if( parentPanel != null ) {
						parentPanel.setPetLevelLabel(petId, value) ;
					}
		        }
				if( parentPanel != null ) {
					parentPanel.setPetLevelText(petId, value) ;
				}
				// 레벨업 효과.
				SoundManager.getInstance().playEffect("clash2");
				
				// The effect comes from the libGDX pool and is placed over the pet icon with 70
				// pixels of margin on each side; it is also added to GameUtils.overlayActors when
				// that list exists.
				SkillEffectActor effect = Pools.obtain(SkillEffectActor.class);
	            if (effect != null) {
	            	float px = petIcon.getX() -70;
					float py = petIcon.getY() -70;
					float pw = petIcon.getWidth() + 140;
					float ph = petIcon.getHeight() + 140;
					effect.startLevelUp( px, py, pw, ph);
	                mainPanel.addActor(effect);
	               
	                if (GameUtils.overlayActors != null) {
	                	GameUtils.overlayActors.add(effect);
	                }
	            }
	            if( equipped ) {
		        	GameData.getInstance().setStatUpdateMode(1);
					if( getStage() != null ) {
						GameUtils.showUpgradeMessage( getStage(), 90);
					}
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void draw(Batch g, float parentAlpha) {
	    super.draw(g, parentAlpha);
	    if (effectPlaying && levelUpAnim != null) {
	    	// The animation position is fixed in design coordinates and does not follow petIcon.
	    	float x = (Assets.designWidth/2) - 71;
	        float y = 785;
	        float width = 140;
	        float height = 170;
	        TextureRegion currentFrame = levelUpAnim.getKeyFrame(animTime);
	        g.draw(currentFrame, x, y, width, height);

	        // The finish check runs before animTime advances, so the last frame is drawn once
	        // before the effect stops.
	        if (levelUpAnim.isAnimationFinished(animTime)) {
	            effectPlaying = false;
	        }
	        
	        // Time advances by the frame delta during drawing, so the animation plays at real time
	        // whether or not act ran.
	        animTime += Gdx.graphics.getDeltaTime();
	    }

	    // 초월 창이 열려 있으면 빛 효과 회전.
	    if( transcendPanel != null && transcendPanel.isVisible()) {
	    	fadeAlpha -= 0.5f;
	    	glowEffect.setRotation(fadeAlpha);
	    }
	}
}
