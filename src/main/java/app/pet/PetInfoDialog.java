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

public class PetInfoDialog  extends BasePopup {

	f2.q_2 mainPanel;
	f2.i_2 nameLabel;

	f2.i_2 expLabel;

	f2.i_2 gradeLabel;
	f2.i_2 levelLabel;
	Pet petView;
	f2.f_2 petIcon;
	f2.i_2 plusLabel;

	ProgressGauge enhanceBar;
	f2.d_2 lockButton;
	f2.i_2 infoLabel;
	f2.h_2 enhanceButton;
	f2.f_2 stoneIcon;
	f2.i_2 enhanceCostLabel;
	f2.i_2[] optionNameLabels;
	f2.i_2[] optionValueLabels;
	f2.i_2 maxValueLabel = null;
	f2.i_2 optionNameLabel = null;
	f2.i_2 optionValueLabel = null;
	
	boolean equipped = false ;
	String petId = "";
	String[] petIds = new String[0];
	boolean holdingButton = false;
	float holdTimer = 0;

	final int levelCap[] = {0, 10, 10, 20, 20, 30, 30, 40};

	private float baseBonus = 0f; 
	private float baseOptionValue = 0f;
	private String optionId = "";
	PetSummonDialog parentPanel;
	h2.s_2 petConfig;
	public PetOptionDialog optionDialog;
	f2.h_2 optionButton;
	f2.h_2 equipButton;

	int maxCount = 0;
	int maxCountLimit = 30;
	f2.q_2 promotePanel;
	Pet petPreview2;
	f2.f_2 weaponIcon2;
	f2.f_2 nextWeaponIcon;
	f2.i_2 upLevelLabel;
	ProgressGauge transProgressBar;
	f2.h_2 promoteButton;
	f2.k_2.a_2 progressStyle;
	f2.i_2 countLabel;
	
	f2.q_2 transcendPanel;
	f2.h_2 transcendButton;
	f2.i_2 transValueLabel;
	f2.i_2 transCountLabel;
	f2.i_2 capPercentLabel;
	f2.i_2 capNextLevelLabel;
	f2.i_2 capLevelLabel;
	f2.i_2 percentLabel;
	f2.i_2 nextLevelLabel;
	f2.i_2 afterLevelLabel;
	f2.i_2 nextBonusLabel;
	l1.a_2<l1.o_2> levelUpAnim;
	f2.f_2 glowEffect;
	float animTime = 0;
	boolean effectPlaying = false;
	float fadeAlpha = 0;
	

	public PetInfoDialog(String title, f2.z_2.d_2 config, PetSummonDialog panel) {
		super(title, config);
		parentPanel = panel;
		// petIds sets the order the arrow buttons move through. It is split on commas from
		// parentPanel.infoLabel.
		petIds = parentPanel.infoLabel.split(",");

		mainPanel = new f2.q_2();
		g2.l_2 texture = new g2.l_2(GameUtils.getAtlas("gui").m("popupBg"));
		mainPanel.G1(texture);
		mainPanel.j0(50, 120, 600, 780);
		R1().H0(mainPanel);

		l1.o_2 textRegion = GameUtils.getAtlas("gui").m("70");
		f2.f_2 statusHeader = new f2.f_2(textRegion);
		statusHeader.j0(0, mainPanel.B() - 65, 600, 65);
		mainPanel.H0(statusHeader);
		// name.
		nameLabel = new f2.i_2("", GameUtils.getTitleStyle());
		nameLabel.j0(mainPanel.O()/2 - 100, statusHeader.R(), 200, statusHeader.B());
		nameLabel.O0(1);
		nameLabel.l0(k1.b_2.y);
		mainPanel.H0(nameLabel);
		
		l1.o_2 rankBg = GameUtils.getAtlas("gui").m("71");
		f2.f_2 bgIcon = new f2.f_2(rankBg);
		bgIcon.j0(statusHeader.P() - 30.0f, statusHeader.R() - 10, 90, 90);
		mainPanel.H0(bgIcon);
		
		// enhance stone count.
		f2.q_2 expPanel = new f2.q_2();
		expPanel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("titleBg2")));
		expPanel.j0(mainPanel.O() - 142, mainPanel.B() - 1, 140, 40);
		expPanel.y0(d2.i_2.enabled);
		mainPanel.H0(expPanel);
		f2.f_2 enhanceImage = new f2.f_2(GameUtils.getAtlas("icon").m("enhanceStone"));
		enhanceImage.j0(5, 6, 28, 28);
		expPanel.H0(enhanceImage);
		
		expLabel = new f2.i_2("", GameUtils.getValueStyle());
		expLabel.O0(16);
		expLabel.j0(50, 0, 80, expPanel.B());
		expLabel.R0(0.9f);
		expPanel.H0(expLabel);
		
		expPanel.o(new g2.d_2() {
			@Override
			public void l(d2.f_2 event, float x, float y) {
				if(PetInfoDialog.this.L() != null) {
					GameUtils.showItemTip( PetInfoDialog.this.L(), "enhanceStone", 385, 960);
				}
			}
		});
	
		// grade.
		gradeLabel = new f2.i_2("", GameUtils.getTitleStyle());
		gradeLabel.j0(bgIcon.P(), bgIcon.R(), 90, 90);
		gradeLabel.O0(1);
		gradeLabel.R0(0.85f);
		mainPanel.H0(gradeLabel);
		// level
		levelLabel = new f2.i_2("", GameUtils.getValueStyle());
		levelLabel.O0(8);
		levelLabel.j0(bgIcon.P() + bgIcon.O() + 10, nameLabel.R(), 100, nameLabel.B());
		mainPanel.H0(levelLabel);
		//icon.
		petIcon = new f2.f_2();
		petIcon.o0("");
		petIcon.j0(mainPanel.O()/2 - 65 , statusHeader.R() - 160 , 130, 140);
		mainPanel.H0(petIcon);
		//pet
		petView = new Pet();
		petView.r0( petIcon.P()+10, petIcon.R()+20);
		petView.y0(d2.i_2.disabled);
		mainPanel.H0(petView);

		plusLabel = new f2.i_2("", GameUtils.getValueStyle());
		plusLabel.O0(8);
		plusLabel.l0(k1.b_2.t);
		plusLabel.j0(petIcon.P() + 6, petIcon.R()+petIcon.B() - 30, 20, 20);
		mainPanel.H0(plusLabel);

		// 경험치 표시바.
		progressStyle = new f2.k_2.a_2();
		progressStyle.e = GameUtils.createColorDrawable(106, 16, k1.b_2.A);
		progressStyle.c = GameUtils.createColorDrawable(0, 16, k1.b_2.A);
		enhanceBar = new ProgressGauge(0.0f, 1.0f, 1.0f, false, petIcon.O(), 22, progressStyle);
		enhanceBar.j0(petIcon.P(), petIcon.R() - 30, petIcon.O(), 22);
		enhanceBar.setValue( 0 );
		enhanceBar.y0(d2.i_2.disabled);
		mainPanel.H0(enhanceBar);

		l1.o_2 texture1 = GameUtils.getAtlas("icon").m("item_unlock");
		l1.o_2 texture2 = GameUtils.getAtlas("icon").m("item_lock");
		f2.d_2.a_2 checkBoxStyle = new f2.d_2.a_2();
		checkBoxStyle.a = new g2.l_2(new l1.o_2(texture1));
		checkBoxStyle.f = new g2.l_2(new l1.o_2(texture2));
		checkBoxStyle.p = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
		lockButton = new f2.d_2("", checkBoxStyle);        
		lockButton.j0(mainPanel.O() - 62, statusHeader.R() - 47, 30, 32);
		mainPanel.H0(lockButton);

		lockButton.o(new g2.c_2 () {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				try {
					// While either overlay is shown, a tap here only calls event.a() and dismisses
					// that overlay, skipping this control's own action. The same check opens every
					// control's handler.
					if(transcendPanel != null && transcendPanel.X()) {
						event.a();
						transcendPanel.z0(false);
						return;
					}
					if( promotePanel != null && promotePanel.X()) {
						event.a();
						promotePanel.z0(false);
						return;
					}
					
					// Returns without saving when the change came from showItem applying the
					// stored state (see updating).
					if( updating ) {
						return;
					}
					String lockPromote = "";
					if( lockButton.L1()) {
						lockPromote = "Y";
						GameUtils.showToast(PetInfoDialog.this.L(), GameUtils.getText("other.lock.promotion"));
					}
					// The lock is stored as "Y" or an empty string, written to the save, to
					// petData[5] and to the parent list.
					GameSave.getInstance().updateValue("pet", "isLock", lockPromote, GameUtils.keyOf( petId ) );
					GameData.getInstance().getPetData(petId)[5] = GameUtils.encodeString(lockPromote);
					if( parentPanel != null ) {
						parentPanel.updateLock(petId, lockPromote);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		f2.q_2 abilityFrame = new f2.q_2();
		abilityFrame.G1(new g2.l_2(GameUtils.getAtlas("gui").m("63")));
		abilityFrame.j0(50, 275, 500, 195);
		mainPanel.H0(abilityFrame);
		// 제목.
		f2.f_2 tabBg = new f2.f_2(GameUtils.getAtlas("gui").m("tab3"));
		tabBg.j0(5, abilityFrame.B(), 160, 35);
		f2.i_2 titleLabel = new f2.i_2(GameUtils.getText("other.equipInfo"), GameUtils.getTitleStyle());
		titleLabel.j0(tabBg.P(), tabBg.R(), tabBg.O(), 35);
		titleLabel.O0(1);
		titleLabel.l0(k1.b_2.f);
		titleLabel.R0(0.95f);
		if(!GameSave.getInstance().getLanguage().equals("ko")) {
			titleLabel.R0(0.9f);
		}
		abilityFrame.H0(tabBg);
		abilityFrame.H0(titleLabel);
		
		optionNameLabels = new f2.i_2[4];
		optionValueLabels = new f2.i_2[optionNameLabels.length];
		// status.
		for(int i=0; i < optionNameLabels.length; i++) {
			f2.q_2 statusPanel = new f2.q_2();
			statusPanel.j0(10, 0, 480, 36);
			optionNameLabels[i] = new f2.i_2("", GameUtils.getOptionStyle());
			optionNameLabels[i].O0(8);
			optionNameLabels[i].j0(20, 0, 180, 36);

			optionValueLabels[i] = new f2.i_2("", GameUtils.getValueStyle());
			optionValueLabels[i].O0(16);
			optionValueLabels[i].j0(230, 0, 100, 36);
			statusPanel.H0(optionNameLabels[i]);
			statusPanel.H0(optionValueLabels[i]);

			if( i == 0) {
				f2.f_2 arrow = new f2.f_2(GameUtils.getAtlas("icon").m("arrowS"));
				arrow.r0(350, 11.5f);
				statusPanel.H0(arrow);

				maxValueLabel = new f2.i_2("", GameUtils.getValueStyle());
				maxValueLabel.O0(8);
				maxValueLabel.l0( k1.b_2.t );
				maxValueLabel.j0(380, 0, 100, 36);
				statusPanel.H0(maxValueLabel);
			}

			abilityFrame.g1(statusPanel).x(480).i(35).s();
		}
			
		f2.q_2 descriptionFrame = new f2.q_2();
		descriptionFrame.G1(new g2.l_2(GameUtils.getAtlas("gui").m("63")));
		descriptionFrame.j0(50, 130, 500, 90);
		mainPanel.H0(descriptionFrame);

		// 헤더.
		f2.f_2 headerImage = new f2.f_2(GameUtils.getAtlas("gui").m("tab3"));
		headerImage.j0(5, descriptionFrame.B(), 160, 35);
		// info.
		infoLabel = new f2.i_2("", GameUtils.getTitleStyle());
		infoLabel.j0(headerImage.P(), headerImage.R(), headerImage.O(), 35);
		infoLabel.O0(1);
		infoLabel.l0(k1.b_2.f);
		infoLabel.R0(0.95f);
		if(!GameSave.getInstance().getLanguage().equals("ko")) {
			infoLabel.R0(0.78f);
		}

		descriptionFrame.H0(headerImage);
		descriptionFrame.H0(infoLabel);

		f2.q_2 statusPanel = new f2.q_2();
		statusPanel.j0(10, 0, 480, 36);

		optionNameLabel = new f2.i_2("", GameUtils.getOptionStyle());
		optionNameLabel.O0(8);
		optionNameLabel.j0(20, 0, 180, 36);

		optionValueLabel = new f2.i_2("", GameUtils.getValueStyle());
		optionValueLabel.O0(16);
		optionValueLabel.j0(230, 0, 100, 36);

		statusPanel.H0(optionNameLabel);
		statusPanel.H0(optionValueLabel);

		descriptionFrame.g1(statusPanel).x(480).i(35);


		promoteButton = new f2.h_2(GameUtils.getText("other.promotion"), GameUtils.getButtonStyle() );
		promoteButton.j0(mainPanel.O()/2 - 80, 35, 160, 72);
		mainPanel.H0(promoteButton);
		promoteButton.o(new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				if(transcendPanel != null && transcendPanel.X()) {
					event.a();
					transcendPanel.z0(false);
					return;
				}
				if( promotePanel != null && promotePanel.X()) {
					event.a();
					promotePanel.z0(false);
					return;
				}

				showPromotionDialog();
			}
		});
		
		enhanceButton = new f2.h_2(GameUtils.getText("other.enhance"), GameUtils.getButtonStyle() );
		enhanceButton.j0(mainPanel.O()/2 + 90, 35, 160, 72);
		enhanceButton.W1().o(30);
		mainPanel.H0(enhanceButton);
		//
        stoneIcon = new f2.f_2(GameUtils.getAtlas("icon").m("enhanceStone"));
        stoneIcon.j0(15, 15, 25, 25);
        enhanceButton.H0(stoneIcon);
		
        enhanceCostLabel = new f2.i_2("", GameUtils.getValueStyle());
        enhanceCostLabel.O0(1);
        enhanceCostLabel.j0(55, 15, 70, 25);
        enhanceButton.H0(enhanceCostLabel);
        // 누르고 있는 동안 연속 강화.
		enhanceButton.o(new d2.g_2() {
            @Override
            public boolean i (d2.f_2 event, float x, float y, int pointer, int button) {
				if(transcendPanel != null && transcendPanel.X()) {
					event.a();
					transcendPanel.z0(false);
					return false;
				}
				if( promotePanel != null && promotePanel.X()) {
					event.a();
					promotePanel.z0(false);
					return false;
				}

				if( enhanceButton.M1() ) {
            		return false;
            	}
            	// Starting at 0.4 is already past the 0.1 step checked in l(), so the first
            	// enhancePet runs on the next frame after touch down. After that one runs every
            	// 0.1 s while the button is held.
            	holdTimer = 0.4f;
            	holdingButton = true;
            	return true;
            }
            @Override
            public void k (d2.f_2 event, float x, float y, int pointer, int button) {
            	holdingButton = false;
            }
        });

		optionButton = new f2.h_2(GameUtils.getText("other.option.set"), GameUtils.getButtonStyle() );
		optionButton.j0(mainPanel.O()/2 - 250, enhanceButton.R(), 160, 72);
		mainPanel.H0(optionButton);
		optionButton.o(new g2.c_2() {
            @Override
            public void b(g2.c_2.a_2 event, d2.b_2 actor) {
            	
            	if( optionDialog == null ) {
            		f2.z_2.d_2 config = new f2.z_2.d_2();
            		config.b = Assets.manager.x(Assets.koFont1Name, l1.c_2.class);
            		config.d = GameUtils.getDialogBackground();
    	    		optionDialog = new PetOptionDialog("", config, PetInfoDialog.this );
    	    		GameUtils.dialogs.t("petInfoOptionDialog", optionDialog);
            	}
            	if( PetInfoDialog.this.L() != null ) {
            		optionDialog.open(petId, equipped);
            		optionDialog.W1(PetInfoDialog.this.L(), null);
					optionDialog.j0(Assets.designWidth/2 - 275, Assets.designHeight/2 - 290, 550, 600);
            	}
            }
		});

		equipButton = new f2.h_2(GameUtils.getText("equip1"), GameUtils.getEquipButtonStyle() );
		equipButton.j0(mainPanel.O()/2 - 80, -80, 160, 72);
		mainPanel.H0(equipButton);
		//
		equipButton.o(new g2.c_2() {
			@Override
			public void b(g2.c_2.a_2 event, d2.b_2 actor) {
				try {
					if(transcendPanel != null && transcendPanel.X()) {
						event.a();
						transcendPanel.z0(false);
						return;
					}
					if( promotePanel != null && promotePanel.X()) {
						event.a();
						promotePanel.z0(false);
						return;
					}
					String[] petData = GameData.getInstance().getPetData(petId);
					if( petData != null ) {
						int level = GameUtils.decodeInt(petData[0]);
						if( level > 0 ) {
							if( equipped ) {
								// Unequipping closes this dialog and passes the slot index
								// returned by applyOption to the parent.
								int index = GameData.getInstance().applyOption(0, petId, "", equipped);
								PetInfoDialog.this.T1(null);
								if( parentPanel != null ) {
									parentPanel.refreshEquipped("", true, index);
								}
							} else if(parentPanel != null ) {
								parentPanel.selectEquip(true, petId);
							}
						} else {
							
							int grade = GameUtils.decodeInt( petData[3] );
							int exp = GameUtils.decodeInt(petData[2]);
							
							// A level 0 pet is unlocked by spending one point of petData[2]. The
							// save and the in-memory petData array are updated together so later
							// reads agree without reloading.
							if( exp >= 1) {
								exp--;
								if( exp < 0) {
									exp = 0;
								}
								GameSave.getInstance().updateValues("pet", "level", GameSave.getInstance().one, "exp", GameSave.getInstance().wrap(exp), GameUtils.keyOf( petId ) );
								petData[0] = GameUtils.encodeInt(1);
								petData[2] = GameUtils.encodeInt(exp);

								String cs = petId;
								// petId is cleared before showItem so the id comparison there
								// differs and petView.setPet runs again with the new level 1.
								petId = "";
								parentPanel.addPet(cs);
								showItem(cs);
								
								// 획득 시각 효과
								playLevelUpEffect();
		                        
								GameData.getInstance().setBatchMode(0);
								GameData.getInstance().setOptionValue(optionId, baseOptionValue);
								GameData.getInstance().setBatchMode(1);

								if ( PetInfoDialog.this.L() != null ) {
									GameUtils.onPetUnlocked(PetInfoDialog.this.L());
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		

		StateIcon leftIcon = new StateIcon(GameUtils.getAtlas("gui").m("page_arrow_prev"), 15, 30, equipButton.R() + 5.0f, 50, 60);
		leftIcon.o0("left");
		mainPanel.H0(leftIcon);
		StateIcon rightIcon = new StateIcon(GameUtils.getAtlas("gui").m("page_arrow_next"), 15, 520, equipButton.R() + 5.0f, 50, 60);
		rightIcon.o0("right");
		mainPanel.H0(rightIcon);
		
		leftIcon.o(new g2.d_2() {
			@Override
			public void l(d2.f_2 event, float x, float y) {
				if(transcendPanel != null && transcendPanel.X()) {
					event.a();
					transcendPanel.z0(false);
					return;
				}
				if( promotePanel != null && promotePanel.X()) {
					event.a();
					promotePanel.z0(false);
					return;
				}

				String name = event.e().D();
				if(name == null ) {
					return;
				}
	
				if(petIds == null || petIds.length <= 0) {
					return;
				}
				
				// If petId is not in petIds the search starts from index 0; a duplicate id
				// resolves to its first match.
				int index = 0;
				for(int i=0; i < petIds.length; i++ ) {
					if(petId.equals(petIds[i]) ) {
						index = i;
						break;
					}
				}
				String id = "";
				// Both arrows run the same code and compare against the names "left" and "right"
				// passed to o0 when the icons were built.
				if( name.equals("left") ) {
					if( index <= 0) {
						return;
					}
					index--;
				} else if( name.equals("right") ) {
					// On the last pet index moves one past the end. The lookup below then finds no
					// entry, id stays empty and nothing changes.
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


		rightIcon.o(new g2.d_2() {
			@Override
			public void l(d2.f_2 event, float x, float y) {
				
				if(transcendPanel != null && transcendPanel.X()) {
					event.a();
					transcendPanel.z0(false);
					return;
				}
				if( promotePanel != null && promotePanel.X()) {
					event.a();
					promotePanel.z0(false);
					return;
				}
				String name = event.e().D();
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

		d2.b_2 closeBtn = createCloseButton(mainPanel.O() - 40, statusHeader.R() + 2);
		closeBtn.w0(60, 60);
		mainPanel.H0(closeBtn);
		// 배경선택.
		o(new g2.d_2() {
			@Override
			public void l(d2.f_2 event, float x, float y) {
				// Handles clicks whose event.e() is this dialog. With the transcend overlay shown,
				// clicks inside transcendButton's bounds are left alone and any other click
				// dismisses the overlay. Any such click dismisses the promote overlay. Otherwise
				// clicks inside mainPanel are ignored and clicks outside close the dialog.
				if( event.e() instanceof PetInfoDialog ) {
					if(transcendPanel != null && transcendPanel.X()) {
						if( x > transcendButton.P() && x <= transcendButton.P() + transcendButton.O()
							&& y > transcendButton.R() && y <= transcendButton.R() + transcendButton.B()) {
							return;
						}
						transcendPanel.z0(false);
						return;
					}
					if( promotePanel != null && promotePanel.X()) {
						promotePanel.z0(false);
						return;
					}

					if( x > mainPanel.P() && x <= mainPanel.P() + mainPanel.O()
						&& y > mainPanel.R() && y <= mainPanel.R() + mainPanel.B()) {
						return;
					}

					PetInfoDialog.this.T1(null);
				}
			}
		});
	}
	
	/**
	 * While an overlay is open, closing only dismisses that overlay and keeps the dialog, so a
	 * second close is needed to reach super.T1. The level-up animation is stopped before the
	 * dialog closes.
	 */
	@Override
	public void T1(d2.a_2 a) {
		
		if( transcendPanel != null && transcendPanel.X() ){
			transcendPanel.z0(false);
			return;
		}
		if( promotePanel != null && promotePanel.X()) {
			promotePanel.z0(false);
			return;
		}
		effectPlaying = false;
		super.T1(a);
	}
	
	/**
	 * Set while showItem moves lockButton to the stored lock state, so the lockButton listener
	 * returns early instead of writing the lock back and showing the toast for a change that only
	 * came from loading.
	 */
	boolean updating = false;
	@Override
	public void showItem( String id ) {
		super.openPopup(); 

		if( transcendPanel != null) {
			transcendPanel.z0(false);
		}
		if( promotePanel != null) {
			promotePanel.z0(false);
		}

		String[] petData = GameData.getInstance().getPetData(id);
		int level = GameUtils.decodeInt(petData[0]) ;
		int maxLevel = GameUtils.decodeInt(petData[1]) ;
		int grade = GameUtils.decodeInt( petData[3] );
		int plus = GameUtils.decodeInt( petData[4] );
		int count = GameUtils.decodeInt( petData[2] );

		// For a level 0 pet the gauge range is 0..1, so a single point of petData[2] fills it;
		// that point is what the equip button spends to unlock.
		int levelMax = GameData.getInstance().levelCaps[ grade - 1 ];
		if( level <= 0 ) {
			levelMax = 1;
		}
		
		int tCount = plus + 1;
		// levelCap is indexed by grade directly (index 0 unused), while GameData.levelCaps uses
		// grade - 1, so grade must be 1..7 here. Example: grade 3 with plus 2 gives tLimit 20 * 3
		// = 60.
		int tLimit = levelCap[grade] * (tCount);
		String lock = GameUtils.decodeString(petData[5]);
		
		String sort = GameUtils.decodeString( petData[6]);
		String petType = petData[7];
		float restraint = GameUtils.decodeFloat(petData[8]);
		float optionValue = GameUtils.decodeFloat(petData[9]);

		// The pet view is rebuilt only when a different id is shown.
		if( ! petId.equals(id) ) {
			petView.setPet(id, 110, level);
		}
		petId = id;
		String icon = "weapon"+grade;
		if( ! petIcon.D().equals(icon))  {
			petIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m(icon)));
		}

		petIcon.o0(icon);
		// petData[7] must be a decimal index into GameUtils.typeNames.
		nameLabel.U0(GameUtils.getText("pet.petType"+sort) + " " + GameUtils.typeNames[ Integer.parseInt(petType) ] );
		gradeLabel.U0(GameUtils.getText("item.grade" + grade));
		gradeLabel.l0(GameUtils.getGradeColor(grade));
		if(!GameSave.getInstance().getLanguage().equals("ko")) {
			if( grade == 1) gradeLabel.R0(0.7f);
			else if( grade == 7) gradeLabel.R0(0.72f);
			else gradeLabel.R0(0.78f);
		}
		enhanceBar.setRange(0, levelMax);
		enhanceBar.setValue( count );
		
		for(int i=0; i < optionNameLabels.length; i++) {
			optionNameLabels[i].U0("");
			optionValueLabels[i].U0("");
		}
		maxValueLabel.U0("");
		optionNameLabel.U0("");
		optionValueLabel.U0("");

		infoLabel.U0( (level > 0) ? GameUtils.getText("other.hasInfo") +"  Lv" + (tCount) : GameUtils.getText("other.hasInfo") );

		// Enhance is offered only below both the transcend cap tLimit and maxLevel. At tLimit but
		// below maxLevel the same button reads transcendence, and enhancePet then opens the
		// transcend panel instead of spending stones.
		if( level < tLimit && level < maxLevel ) {
			stoneIcon.z0(true);
			enhanceCostLabel.z0(true);
			enhanceButton.W1().o(30);
			enhanceButton.a2( GameUtils.getText("other.enhance") );
			enhanceButton.R1(false);

			int cost = GameData.getInstance().getEnhanceCost(grade, level);
			enhanceCostLabel.U0( GameUtils.formatNumber(cost, 6));
			double value = cost;
			// The stone balance comes as text from getStoneText(false) and is compared as a
			// double.
			if(value > Double.parseDouble(GameSave.getInstance().getStoneText(false))) {
				enhanceButton.R1(true);
			}

		} else {

			stoneIcon.z0(false);
			enhanceCostLabel.z0(false);
			enhanceButton.W1().o(0);
			if( level < maxLevel) {
				enhanceButton.a2( GameUtils.getText("other.transcendence"));
				enhanceButton.R1(false);
			} else {
				enhanceButton.a2( "Max");
				enhanceButton.R1(true);
			}
			
		}
		
		if( grade >= 7 ) {
			promoteButton.a2( GameUtils.getText("other.merge") );
		} else {
			promoteButton.a2( GameUtils.getText("other.promotion") );
		}
		
		if(level > 0 ) {
			levelLabel.U0("Lv " + level+ " / " + tLimit );
			plusLabel.U0( (plus > 0) ? "+" + plus : "");
			String[] equips = GameData.getInstance().getEquippedIds();
			// equipped is recomputed from GameData's equipped ids each time a pet is shown, and
			// the equip and option handlers read it.
			equipped = false;
			if( equips != null ) {
				for( int i=0; i < equips.length; i++) {
					if( equips[i].equals(id)) {
						equipped = true;
						break;
					}
				}
			}
			String text = GameUtils.getText("equip1");
			if( equipped ) {
				text = GameUtils.getText("equip2");
			}
			equipButton.a2( text );
			equipButton.R1(false);

			updating = true;
			lockButton.z0(true);
			if( lock.equals("Y")) {
				lockButton.P1(true);
			} else {
				lockButton.P1(false);
			}
			updating = false;

		} else {
			levelLabel.U0("");
			plusLabel.U0("");
			enhanceButton.R1(true);
			equipButton.R1(true);
			lockButton.z0(false);
		}
		
		petConfig = parentPanel.petIdList.y(id);
		if( petConfig != null ) {
			int i=0;
			h2.s_2.b_2 options = petConfig.y("opE").iterator();
			// optionNameLabels has four slots and i has no bound, so "opE" must hold at most four
			// entries.
			while( options.hasNext() ) {
				h2.s_2 option = options.next();
				String type = option.M("type");
				float data = option.H("data");
				optionNameLabels[i].U0(GameUtils.getText("item.option." + type));
				if(!GameSave.getInstance().getLanguage().equals("ko")) {
					if( type.equals("sen") || type.equals("sev") || type.equals("sey") ) {
						optionNameLabels[i].R0(0.9f);
						optionNameLabels[i].W0( true );
					} else {
						optionNameLabels[i].R0(1f);
						optionNameLabels[i].W0( false );                		
					}
				}
				// Only the first "opE" entry scales with level, as data + m * restraint with m
				// clamped to maxLevel. The arrow shows the value one level up, or Max once that
				// level reaches maxLevel. Example: data 5, restraint 0.5, level 3 shows 6.5% with
				// 7.0% next.
				if( i <= 0 )  {
					baseBonus = data;
					int m = (level <= 0 ? 0 : level);
					int l = m + 1;
					if( m >= maxLevel ) {
						m = maxLevel;
					}

					float value = data + ( m * restraint );
	        		optionValueLabels[i].U0( GameUtils.formatDecimal( value ) + "%" );

	        		if( l >= maxLevel ) {
			        	maxValueLabel.U0( "Max" );
	        		} else {
	        			value = data + ( (l) * restraint );
	        			maxValueLabel.U0( GameUtils.formatDecimal(value) + "%" );
	        		}
	        	} else {
	        		optionValueLabels[i].U0( GameUtils.formatDecimal(data) + "%" );
	        	}
				i++;
			}
			// petData[10] and [11] hold the second option. Its shown value adds optionValue
			// (petData[9]) per transcend: optData + plus * optionValue. optionId and
			// baseOptionValue keep the base so the transcend step can work out its delta.
			String optType = GameUtils.decodeString( petData[10]);
			float optData = GameUtils.decodeFloat( petData[11]);
			
			optionId = optType;
			baseOptionValue = optData;
			optionNameLabel.U0(GameUtils.getText("item.option." + optType));
			optionValueLabel.U0( GameUtils.formatDecimal( optData + (plus * optionValue )  )  + "%");
		}

		refreshCostText();
	}

	// 승급/초월 창에서 함께 쓰는 위젯 생성.
	public void initTranscendDialog() {
		// The widgets shared by the promote and transcend panels are created once; weaponIcon2
		// guards the whole set.
		if( weaponIcon2 == null) {
			weaponIcon2 = new f2.f_2();
			weaponIcon2.o0("");
			weaponIcon2.w0(130, 140);

			petPreview2 = new Pet();
			petPreview2.y0(d2.i_2.disabled);

			transProgressBar = new ProgressGauge(0.0f, 1.0f, 1.0f, false, weaponIcon2.O(), 22, progressStyle);
			transProgressBar.w0(weaponIcon2.O(), 22);
			transProgressBar.setValue( 0 );
			transProgressBar.y0(d2.i_2.disabled);

			transcendButton = new f2.h_2(GameUtils.getText("other.transcendence"), GameUtils.getButtonStyle() );
			transcendButton.w0(160, 80);
			transcendButton.o(new g2.c_2() {
				@Override
				public void b(g2.c_2.a_2 event, d2.b_2 actor) {
					try {
						String[] petData = GameData.getInstance().getPetData(petId);
						int grade = GameUtils.decodeInt( petData[3] );
						// transcendButton is shared by both overlays. While transcendPanel is
						// shown it transcends. Otherwise it acts as the promote button and asks
						// for confirmation first at grade 7.
						if( transcendPanel != null && transcendPanel.X()) {
							// 초월.
							int tCount = GameUtils.decodeInt( petData[4] );
							int exp = GameUtils.decodeInt( petData[2] );
							// transcendLimits is indexed by [grade - 1][current transcend count].
							// petData[2] must reach that amount, and any excess is kept. Example:
							// limit 10 and exp 13 leave exp 3 and move petData[4] from 1 to 2.
							int maxTranscend = GameData.getInstance().transcendLimits[grade - 1][tCount];
							if( exp < maxTranscend ) {
								return;
							}
							float restraint = GameUtils.decodeFloat(petData[9]);
							int remainExp = exp - maxTranscend;
							int nextCount = tCount + 1;
							GameSave.getInstance().updateValues("pet", "exp", GameSave.getInstance().wrap(remainExp), "levelLimit", GameSave.getInstance().wrap(nextCount), GameUtils.keyOf( petId ) );
							petData[2] = GameUtils.encodeInt(remainExp);
							petData[4] = GameUtils.encodeInt(nextCount);

							GameData.getInstance().setBatchMode(0);
							// before and after differ by exactly one restraint step, so the delta
							// passed to setOptionValue equals restraint. Example: base 2,
							// restraint 1.5, count 1 gives 3.5 before and 5.0 after, a delta of
							// 1.5.
							float before = baseOptionValue + tCount * restraint;
							double diff = baseOptionValue + restraint * nextCount - before;
							GameData.getInstance().setOptionValue(optionId, diff);
							if( parentPanel != null ) {
								parentPanel.refreshPet(petId);
							}
							// showItem runs before setBatchMode(1), so the refreshed labels are
							// built inside the same batch as the option change.
							showItem(petId);
							playLevelUpEffect();
							GameData.getInstance().setBatchMode(1);
							if( PetInfoDialog.this.L() != null ) {
								GameUtils.onStatChanged(PetInfoDialog.this.L(), 90);
							}
							SoundManager.getInstance().playEffect("success2");
							if( parentPanel != null ) {
								parentPanel.onTranscended(petId, nextCount);
							}
						} else if( grade == 7 ) {
							// 최고 등급은 확인 후 합성.
							g2.c_2 listener = new g2.c_2() {
								@Override
								public void b(g2.c_2.a_2 confirmEvent, d2.b_2 confirmActor) {
									try {
										promotePet();
										GameUtils.getCurrentDialog().T1(null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							};
							if( PetInfoDialog.this.L() != null ) {
								GameUtils.getConfirmDialog(PetInfoDialog.this.L()).showConfirm("common", listener, GameUtils.getText("other.notice"), GameUtils.getText("other.pet.notice"), "", "");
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
	public void l( float deltaTime ){
		super.l( deltaTime );
		if( holdingButton && enhanceButton != null && enhanceButton.M1() ) {
			holdingButton = false;
			return;
		}
		// The repeat ends on release (k), or as soon as enhanceButton.M1() returns true, which is
		// checked before each step.
		if( holdingButton ) {
			holdTimer += deltaTime;
			if( holdTimer >= 0.1f ) {
				holdTimer = 0;
				enhancePet();
			}
		}
	}

	
	public void showTranscendDialog() {
		initTranscendDialog();
		
		if( transcendPanel == null) {
			transcendPanel = new f2.q_2();
			transcendPanel.j0(0, 0, 700, 980);
			transcendPanel.G1( GameUtils.createColorDrawable(700, 900, new k1.b_2(0,0,0,0.85f) ) ); 
			R1().H0(transcendPanel);
			
			glowEffect = new f2.f_2(GameUtils.getAtlas("gui").m("glow_light_effect"));
			glowEffect.j0(transcendPanel.O()/2 - 130, transcendPanel.B() - 415, 260, 260);
			glowEffect.p0( 1 );
			transcendPanel.H0(glowEffect);
			

		    f2.f_2 lineIcon = new f2.f_2(GameUtils.getAtlas("gui").m("line4"));
		    lineIcon.j0(transcendPanel.O()/2 - 160, transcendPanel.B() - 176, 320, 15);
		    transcendPanel.H0(lineIcon);

		    f2.i_2 titleLabel4 = new  f2.i_2(GameUtils.getText("other.transcendence"), GameUtils.getTitleStyle());
		    titleLabel4.j0(transcendPanel.O()/2 - 100, lineIcon.R() + 26, 200, 20);
		    titleLabel4.O0(1);
		    titleLabel4.R0(1.1f);
		    transcendPanel.H0(titleLabel4);

          
			f2.q_2 descriptionFrame = new f2.q_2().D1(25);
			descriptionFrame.j0(transcendPanel.O()/2-240, transcendPanel.B() - 535, 480, 110);
			transcendPanel.H0(descriptionFrame);
			
			f2.i_2 titleLabel5 = new  f2.i_2(GameUtils.getText("other.pet.opUp1"), GameUtils.getTitleStyle());
			titleLabel5.O0(8);
    
		    
			f2.i_2 titleLabel6 = new  f2.i_2(GameUtils.getText("other.pet.opUp2"), GameUtils.getTitleStyle());
			titleLabel6.O0(8);
    
		    
		    f2.i_2 titleLabel7 = new  f2.i_2(GameUtils.getText("other.pet.opUp3"), GameUtils.getTitleStyle());
			titleLabel7.O0(8);
    
			transValueLabel = new  f2.i_2("", GameUtils.getTitleStyle());
			transValueLabel.O0(8);

			transCountLabel = new  f2.i_2("", GameUtils.getSmallStyle());
			transCountLabel.O0(16);
			
			capLevelLabel = new  f2.i_2("", GameUtils.getSmallStyle());
			capLevelLabel.O0(16);
			
			nextLevelLabel = new  f2.i_2("", GameUtils.getSmallStyle());
			nextLevelLabel.O0(16);
			
			percentLabel = new f2.i_2("", GameUtils.getSmallStyle());
			percentLabel.O0(16);
			
			nextBonusLabel = new f2.i_2("", GameUtils.getSmallStyle());
			nextBonusLabel.O0(8);
			nextBonusLabel.l0(k1.b_2.t);

			capNextLevelLabel = new f2.i_2("", GameUtils.getSmallStyle());
			capNextLevelLabel.O0(8);
			capNextLevelLabel.l0(k1.b_2.t);
			
			afterLevelLabel = new f2.i_2("", GameUtils.getSmallStyle());
			afterLevelLabel.O0(8);
			afterLevelLabel.l0(k1.b_2.t);

			capPercentLabel = new f2.i_2("", GameUtils.getSmallStyle());
			capPercentLabel.O0(8);
			capPercentLabel.l0(k1.b_2.t);

			f2.f_2 arrowImg1 = new  f2.f_2(GameUtils.getAtlas("icon").m("arrowS"));
			f2.f_2 arrowImg2 = new  f2.f_2(GameUtils.getAtlas("icon").m("arrowS"));
			f2.f_2 arrowImg3 = new  f2.f_2(GameUtils.getAtlas("icon").m("arrowS"));
			f2.f_2 arrowImg4 = new  f2.f_2(GameUtils.getAtlas("icon").m("arrowS"));

			float lw = 20;
			int sw2 = (!GameSave.getInstance().getLanguage().equals("ko")) ? 160 : 140;
			descriptionFrame.g1(titleLabel5).x(sw2).i( 35);
			descriptionFrame.g1(transCountLabel).x(100).i( 35).q(lw);
			descriptionFrame.g1(arrowImg1).x(10).i( 13);
			descriptionFrame.g1(nextBonusLabel).x(100).i( 35).p(lw).s();

			descriptionFrame.g1(titleLabel6).x(sw2).i( 35);
			descriptionFrame.g1(capLevelLabel).x(100).i( 35).q(lw);
			descriptionFrame.g1(arrowImg2).x(10).i( 13);
			descriptionFrame.g1(capNextLevelLabel).x(100).i( 35).p(lw).s();

			descriptionFrame.g1(titleLabel7).x(sw2).i( 35);
			descriptionFrame.g1(nextLevelLabel).x(100).i( 35).q(lw);
			descriptionFrame.g1(arrowImg3).x(10).i( 13);
			descriptionFrame.g1(afterLevelLabel).x(100).i( 35).p(lw).s();

			descriptionFrame.g1(transValueLabel).x(sw2).i( 35);
			descriptionFrame.g1(percentLabel).x(100).i( 35).q(lw);
			descriptionFrame.g1(arrowImg4).x(10).i( 13);
			descriptionFrame.g1(capPercentLabel).x(100).i( 35).p(lw);
		}

		transcendPanel.z0( true  );

		transcendButton.R1(true );
		transcendButton.a2( GameUtils.getText("other.transcendence") );

		float px = transcendPanel.O()/2;
	    float py = transcendPanel.B()-345;

		// weaponIcon2, petPreview2, transProgressBar and transcendButton are shared with the
		// promote panel. They are placed and added again each time this panel opens.
		weaponIcon2.r0( px - 65, py );
		petPreview2.r0( weaponIcon2.P() + 10, weaponIcon2.R() + 20  );
	    transProgressBar.r0(weaponIcon2.P(), weaponIcon2.R() - 30);
	    transcendButton.r0( (transcendPanel.O()/2 - 80), transcendPanel.R() + 315);

	    transcendPanel.H0(weaponIcon2);
	    transcendPanel.H0(petPreview2);
		transcendPanel.H0(transProgressBar);
		transcendPanel.H0(transcendButton);

		String[] petData = GameData.getInstance().getPetData(petId) ;
		if( petData != null ) {
			int level = GameUtils.decodeInt( petData[0] );
			int grade = GameUtils.decodeInt( petData[3] );
			int tCount = GameUtils.decodeInt( petData[4] );
			int exp = GameUtils.decodeInt(petData[2]) ;

			int maxTranscend = GameData.getInstance().transcendLimits[grade - 1][tCount] ; // 트래센던스 제한.
			float restraint = GameUtils.decodeFloat(petData[9]);
			
			if( exp >= maxTranscend ) {
				transcendButton.R1(false );
			}

			// The panel previews the state after the next transcend, where the cap becomes
			// levelCap[grade] * (tCount + 2). Example: grade 3 with tCount 1 shows Lv 60.
			int nextInfoLevel = tCount + 2;
			int maxLevel = levelCap[grade] * nextInfoLevel;
			
			
			String icon = "weapon"+grade;
			if( ! weaponIcon2.D().equals(icon))  {
				weaponIcon2.K0(new g2.l_2(GameUtils.getAtlas("icon").m(icon)));
			}

			if( ! petPreview2.D().equals(petId) ) {
				petPreview2.setPet(petId, 110, 1);
			}
			transProgressBar.setRange(0, maxTranscend);
			transProgressBar.setValue( exp );
			
			transValueLabel.U0(optionNameLabel.M0());
			
			if( optionId.equals("shc2") || optionId.equals("shb2")) {
				transValueLabel.R0(0.9f);
			} else if( optionId.equals("shc3")) {
				transValueLabel.R0(0.82f);
			} else if( optionId.equals("shb3")) {
				transValueLabel.R0(0.75f);							
			} else {
				transValueLabel.R0(1f);		
			}
			if(!GameSave.getInstance().getLanguage().equals("ko")) {
				if( optionId.equals("shc3") || optionId.equals("shc2")) {
					transValueLabel.R0(0.72f);
				} else if( optionId.equals("shb3") || optionId.equals("shb2") || optionId.equals("shx")) {
					transValueLabel.R0(0.76f);						
				} else if( optionId.equals("shg")) {
					transValueLabel.R0(0.74f);
				} else {
					transValueLabel.R0(0.94f);								
				}
			}
			
			float value = baseOptionValue ;
			int tCount2 = tCount + 1;
			transCountLabel.U0("+" + tCount);
			
			capLevelLabel.U0("Lv " + level);

			nextLevelLabel.U0("Lv " + tCount2);

			percentLabel.U0( GameUtils.formatDecimal( value + (restraint*tCount)  )  + "%");
			nextBonusLabel.U0( "+" + tCount2);
			
			capNextLevelLabel.U0("Lv " + maxLevel);
			afterLevelLabel.U0("Lv " + nextInfoLevel);
			capPercentLabel.U0(GameUtils.formatDecimal(value + (restraint*tCount2)  )  + "%");
		}
		
	}

	public void playLevelUpEffect() {
        if( levelUpAnim == null ) {
        	 int cols = 5;
             int rows = 10;
             int framesCount = cols * rows;
             l1.o_2[] frames = new l1.o_2[framesCount];
             // 레벨업 스프라이트 시트 (5 x 10 프레임)
             l1.o_2 texture = GameUtils.getAtlas("effect").m("levelup");

             l1.o_2[][] tempFrames = texture.s(texture.c()/cols, texture.b()/rows);
             int index = 0;
             for (int i = 0; i < rows; i++) {
                 for (int j = 0; j < cols; j++) {
                     frames[index++] = tempFrames[i][j];
                 }
             }
             // 5 x 10 = 50 frames at 0.022 s each, about 1.1 s per play, read row by row from the
             // sheet. The animation is built once, on first use.
             levelUpAnim = new l1.a_2<l1.o_2>( 0.022f, frames);
        }
        // Every call restarts from the first frame; u() draws it at a fixed spot over the dialog.
        effectPlaying = true;
        animTime = 0;
    }
	
    public void promotePet() {
    	String[] petData = GameData.getInstance().getPetData(petId);
    	int grade = GameUtils.decodeInt( petData[3] );
		int xExp = GameUtils.decodeInt( petData[2] );

        int gradeExp = GameData.getInstance().levelCaps[grade - 1];
    	if( xExp < gradeExp ) {
    		return;
    	}
    	
    	// countLabel holds the number of promotions chosen in the promote panel and must parse as
    	// an int. Example: levelCaps[grade - 1] = 5, count 3 and exp 17 spend 15, keep 2, and
    	// grant three pets of grade + 1, capped at 7.
    	int countExp = Integer.parseInt(countLabel.M0().toString()) * gradeExp ;
    	if( countExp > xExp ) {
        	return;
    	}

		NetworkClient command = GameUtils.getNetworkClient( L() );
		command.clearItems();
		command.openPopup();
		
		// Equals the chosen count, since countExp is count * gradeExp.
		int promotionCount = countExp / gradeExp;
	    xExp = xExp - countExp;
	    int cGrade = grade + 1;
	    if( cGrade >= 7 ) cGrade = 7;
	    
		GameSave.getInstance().updateValue("pet", "exp", GameSave.getInstance().wrap(xExp), GameSave.getInstance().wrapText( petId ));
	    petData[2] = GameUtils.encodeInt(xExp);

	    GameData.getInstance().setBatchMode(0);

		boolean showEffect = false;
		for(int i=0; i < promotionCount; i++) {
	    	// Each promotion asks findMergeTarget for a target of grade cGrade separately.
	    	String cid = GameData.getInstance().findMergeTarget(cGrade, petId) ;
	    	String[] cData = GameData.getInstance().getPetData( cid );
	    	int level = GameUtils.decodeInt(cData[0]); 
	    	
	    	if( GameUtils.isFlagged(cid, 1) ) {
	    		showEffect = true;
	    	}
			command.addItem("pet",  Integer.toString( cGrade), cid, "1", "");

	    	// A target with level 0 is added to the parent list; one with a higher level is
	    	// refreshed.
	    	if( level <= 0 ) {
	    		parentPanel.addPet( cid );		
	    	} else {
	    		parentPanel.refreshPet( cid );		
	    	}
		}
    	parentPanel.refreshPet( petId );		
	    showItem( petId ) ;

	    if(showEffect) {
	    	GameData.getInstance().setBatchMode(1);
	    }
		command.showResult(GameUtils.getText("other.promotion"), showEffect) ;
    }
    public void refreshCostText() {
    	if( expLabel != null ) {
    		expLabel.U0( GameSave.getInstance().getStoneText(true) );
    	}
    }
    
    public void showPromotionDialog() { // 승급 다이얼로그 표시.
		initTranscendDialog() ;

		// Built on first use, then reused on later opens.
		if( promotePanel == null) {
			promotePanel = new f2.q_2();
			promotePanel.j0(0, 0, 700, 980);
			promotePanel.G1( GameUtils.createColorDrawable(700, 900, new k1.b_2(0,0,0,0.85f) ) ); 
			R1().H0(promotePanel);

		    f2.f_2 lineIcon = new f2.f_2(GameUtils.getAtlas("gui").m("line4"));
		    lineIcon.j0(promotePanel.O()/2 - 160, promotePanel.B() - 210, 320, 15);
		    promotePanel.H0(lineIcon);

		    f2.i_2 titleLabel4 = new  f2.i_2(GameUtils.getText("other.promotion"), GameUtils.getTitleStyle());
		    titleLabel4.j0(promotePanel.O()/2 - 100, lineIcon.R() + 26, 200, 20);
		    titleLabel4.O0(1);
		    titleLabel4.R0(1.1f);
		    promotePanel.H0(titleLabel4);
			
		    float px = promotePanel.O()/2;
		    float py = promotePanel.B()-400;
		    
			nextWeaponIcon = new f2.f_2();
			nextWeaponIcon.o0("");
			nextWeaponIcon.j0(px + 60, py, 130, 140);
			promotePanel.H0(nextWeaponIcon);
			
			upLevelLabel = new f2.i_2( "", GameUtils.getSmallStyle() );
			upLevelLabel.j0(nextWeaponIcon.P(), nextWeaponIcon.R() - 26, nextWeaponIcon.O(), 20);
			upLevelLabel.O0(1);
			promotePanel.H0(upLevelLabel);

		    f2.f_2 helpIcon = new f2.f_2( GameUtils.getAtlas("icon").m("help") );
		    helpIcon.j0(nextWeaponIcon.P() + nextWeaponIcon.O()/2 - 23, nextWeaponIcon.R() + nextWeaponIcon.B()/2 - 27, 46, 54);
		    promotePanel.H0(helpIcon);

		    f2.f_2 arrowIcon = new f2.f_2( GameUtils.getAtlas("icon").m("arrow") );
		    arrowIcon.j0(promotePanel.O()/2 - 12, nextWeaponIcon.R() + nextWeaponIcon.B()/2 - 17, 24, 34);
		    promotePanel.H0(arrowIcon);
		    
			f2.f_2 descriptionFrame = new f2.f_2( GameUtils.getAtlas("gui").m("Inset_Grey") );
			descriptionFrame.j0(promotePanel.O()/2 - 60, promotePanel.B()-520, 120, 40);

			countLabel = new f2.i_2( "0", GameUtils.getValueStyle() );
			countLabel.j0(descriptionFrame.P(), descriptionFrame.R(), descriptionFrame.O(), descriptionFrame.B() );
			countLabel.O0( 1 );
			promotePanel.H0(descriptionFrame);
			promotePanel.H0(countLabel);
        	
			f2.h_2 leftBtn = new f2.h_2("-1",  GameUtils.getSmallButtonStyle());
			leftBtn.o0("leftBtn1");
			f2.h_2 rightBtn = new f2.h_2("+1",  GameUtils.getSmallButtonStyle());
			rightBtn.o0("rightBtn1");
			leftBtn.j0(descriptionFrame.P() - 90, descriptionFrame.R() - 10, 80, 55);
			rightBtn.j0(descriptionFrame.P() + descriptionFrame.O() + 10, leftBtn.R(), leftBtn.O(), leftBtn.B());
			promotePanel.H0(leftBtn);
			promotePanel.H0(rightBtn);

			g2.c_2 listener = new g2.c_2() {
				@Override
				public void b(g2.c_2.a_2 event, d2.b_2 actor) {
		        	try {
			        	// With maxCount 0 the counter keeps its shown value. Otherwise -1 and +1
			        	// keep it within 1..maxCount.
			        	if( maxCount == 0 ) {
			        		return;
			        	}
		        		String name = event.e().D();
	        			if( name == null ) {
	        				return;
	        			}
			        	int value = Integer.parseInt(countLabel.M0().toString());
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
			        	countLabel.V0( value );
			        	upLevelLabel.U0("x"+value);
		        	} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			leftBtn.o(listener);
			rightBtn.o(listener);
		}
		
		promotePanel.z0( true  );

		transcendButton.R1(true );
		transcendButton.r0( (promotePanel.O()/2 - 80), promotePanel.R() + 330);
		transcendButton.a2( GameUtils.getText("other.promotion") );
		
		weaponIcon2.r0( promotePanel.O() / 2 - 190, nextWeaponIcon.R());
		petPreview2.r0( weaponIcon2.P() + 10, weaponIcon2.R() + 20  );
	    transProgressBar.r0(weaponIcon2.P(), weaponIcon2.R() - 30);
	    
		promotePanel.H0(weaponIcon2);
	    promotePanel.H0(petPreview2);
		promotePanel.H0(transProgressBar);
		promotePanel.H0(transcendButton);
		
		maxCount = 0;
		String[] petData = GameData.getInstance().getPetData(petId) ;
		if( petData != null ) {
			int grade = GameUtils.decodeInt(petData[3]) ;
			int tGrade = grade + 1;
			if( tGrade >= 7 ) {
				tGrade = 7; 
			}
			int exp = GameUtils.decodeInt(petData[2]) ;
			
			int gradeCount = GameData.getInstance().levelCaps[grade-1];
			if( exp >= gradeCount ) {
				transcendButton.R1(false );
			}
			// Offers as many promotions as exp covers, at most maxCountLimit (30). Example: exp 23
			// at 5 per promotion gives 4.
			int count = exp / gradeCount ;
			if( count >= maxCountLimit ) {
				count = maxCountLimit;
			}
			maxCount = count; 
			String icon = "weapon"+grade;
			if( ! weaponIcon2.D().equals(icon))  {
				weaponIcon2.K0(new g2.l_2(GameUtils.getAtlas("icon").m(icon)));
			}

			if( ! petPreview2.D().equals(petId) ) {
				petPreview2.setPet(petId, 110, 1);
			}
			
			transProgressBar.setRange(0, gradeCount);
			transProgressBar.setValue( exp );
			
			
			icon = "weapon" + (tGrade);
			if( ! nextWeaponIcon.D().equals(icon))  {
				nextWeaponIcon.K0(new g2.l_2(GameUtils.getAtlas("icon").m(icon)));
			}
			upLevelLabel.U0( "x"+count );
			countLabel.V0(count);

			if( grade >= 7) {
				transcendButton.a2( GameUtils.getText("other.merge") );
			}

		}
	}
    
	public void enhancePet() {

		try {
			String[] pet = GameData.getInstance().getPetData(petId) ;
			if( pet != null ) {
				int level = GameUtils.decodeInt(pet[0]) ;
				// Level 0 pets cannot be enhanced; they are unlocked through the equip button.
				if( level <= 0 ) {
					return;
				}
				int maxLevel = GameUtils.decodeInt(pet[1]) ;
				int grade = GameUtils.decodeInt(pet[3]) ;
				int count = GameUtils.decodeInt(pet[4]) ;
				int exp = GameUtils.decodeInt(pet[2]) ;
				float restraint = GameUtils.decodeFloat( pet[8] );
				int value = level + 1;
				// value is the level after this step and never exceeds maxLevel.
				if( value >= maxLevel ) {
					value = maxLevel;
				}
				
				// Enhancing stops at (petData[4] + 1) * levelCap[grade]. Example: grade 3 with
				// petData[4] = 1 caps at 2 * 20 = 40. At the cap the button turns into
				// transcendence and the transcend panel opens.
				int tLimit = (count + 1) * levelCap[grade];

				if( level >= tLimit ) { // 트랜센던스 창을 띄운다.
					stoneIcon.z0(false);
					enhanceCostLabel.z0(false);
					enhanceButton.W1().o(0);
					enhanceButton.a2( GameUtils.getText("other.transcendence"));
					showTranscendDialog();
					return;
				}

				// The stone balance is read once, before spending. The check after the level-up
				// subtracts this step's cost from it rather than reading it again.
				double needStone = Double.parseDouble( GameSave.getInstance().getStoneText(false) );
				int cost = GameData.getInstance().getEnhanceCost(grade, level);
				double upgradeCost = cost;
				if( upgradeCost > needStone) {
        			holdingButton = false;
					enhanceButton.R1(true);
					if( L() != null ) {
						GameUtils.showToast(L(), GameUtils.getText("error.buy.enhanceStone"));
					}
					return ;
				}
				// 계산.
				GameSave.getInstance().spendStone(false, cost );
				GameData.getInstance().save();
				
				refreshCostText();
            	// For an equipped pet, the level write and the "sea" delta run between
            	// setBatchMode(0) and setBatchMode(1). onStatChanged fires after the closing call.
            	if( equipped ) {
            		GameData.getInstance().setBatchMode(0);
            	}

	        	GameSave.getInstance().updateValue("pet", "level", GameSave.getInstance().wrap(value), GameUtils.keyOf( petId ) );
				pet[0] = GameUtils.encodeInt(value);

            	double cost2 = GameData.getInstance().getEnhanceCost( grade, value );
				// Stops the hold when the next step costs more than what remains. Example: 500
				// stones, cost 300, next cost 350 gives 350 > 200, so the repeat ends.
				if( cost2 > needStone - upgradeCost) {
        			holdingButton = false;
					enhanceButton.R1(true);
				}

				// Reaching either cap ends the hold. At maxLevel the button reads Max with
				// R1(true); at the transcend cap it reads transcendence with R1(false), and the
				// next press opens the transcend panel.
				if( value >= tLimit || value >= maxLevel ) {
        			holdingButton = false;
					enhanceButton.R1(false);

					stoneIcon.z0(false);
					enhanceCostLabel.z0(false);
					enhanceButton.W1().o(0);

					if( value >= maxLevel) {
						enhanceButton.a2( "Max");
						enhanceButton.R1(true);
					} else {
						enhanceButton.a2( GameUtils.getText("other.transcendence"));
					}
				}

            	// 계산 후 표시.
				levelLabel.U0("Lv " + value + " / " + tLimit );
				enhanceCostLabel.U0( GameUtils.formatNumber(cost2, 6));
				// The first option grows by restraint per level from baseBonus. With baseBonus 5
				// and restraint 0.5, going from level 3 to 4 shows 7.0% and passes 0.5 to "sea"
				// when equipped.
				float curent = baseBonus + (level* restraint );
				float next = baseBonus + (value * restraint );
				optionValueLabels[0].U0( GameUtils.formatDecimal( next ) + "%" );
				if( value >= maxLevel) {
					maxValueLabel.U0( "Max" );
				} else {
					float max = baseBonus + ((value+1) * restraint );
					maxValueLabel.U0( GameUtils.formatDecimal(max) + "%" );
				}
		        
		        if( equipped ) {
		        	GameData.getInstance().setOptionValue("sea", next - curent);
		        	
					if( parentPanel != null ) {
						parentPanel.onEquippedLevelChanged(petId, value) ;
					}
		        }
				if( parentPanel != null ) {
					parentPanel.onLevelChanged(petId, value) ;
				}
				// 레벨업 효과.
				SoundManager.getInstance().playEffect("clash2");
				
				SkillEffectActor effect = h2.e0_2.e(SkillEffectActor.class);
	            if (effect != null) {
	            	float px = petIcon.P() -70;
					float py = petIcon.R() -70;
					float pw = petIcon.O() + 140;
					float ph = petIcon.B() + 140;
					effect.startLevelUp( px, py, pw, ph);
	                mainPanel.H0(effect);
	               
	                if (GameUtils.effects != null) {
	                	GameUtils.effects.i(effect);
	                }
	            }
	            if( equipped ) {
		        	GameData.getInstance().setBatchMode(1);
					if( L() != null ) {
						GameUtils.onStatChanged( L(), 90);
					}
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void u(l1.b_2 g, float parentAlpha) {
	    super.u(g, parentAlpha);
	    if (effectPlaying && levelUpAnim != null) {
	    	float x = (Assets.designWidth/2) - 71;
	        float y = 785;
	        float width = 140;
	        float height = 170;
	        l1.o_2 currentFrame = levelUpAnim.b(animTime);
	        g.K(currentFrame, x, y, width, height);

	        if (levelUpAnim.f(animTime)) {
	            effectPlaying = false;
	        }
	        
	        // Time advances after the frame is drawn, so the first draw shows frame 0.
	        animTime += c1.i_2.b.a();
	    }

	    // 초월 창이 열려 있으면 빛 효과 회전.
	    if( transcendPanel != null && transcendPanel.X()) {
	    	// fadeAlpha falls by 0.5 on every drawn frame while transcendPanel is shown, and is
	    	// passed to glowEffect.t0.
	    	fadeAlpha -= 0.5f;
	    	glowEffect.t0(fadeAlpha);
	    }
	}
}
