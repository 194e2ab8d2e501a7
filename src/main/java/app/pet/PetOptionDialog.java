package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import graphics.Color;
import graphics.g2d.BitmapFont;
import graphics.g2d.TextureRegion;
import listeners.ChangeListener;
import listeners.ClickListener;
import listeners.TextureRegionDrawable;
import scene.Action;
import scene.Actor;
import scene.InputEvent;
import scene.InputListener;
import scene.Touchable;
import ui.ButtonGroup;
import ui.CheckBox;
import ui.Image;
import ui.ImageButton;
import ui.ImageTextButton;
import ui.Label;
import ui.Table;
import ui.Window;

public class PetOptionDialog extends BasePopup {
	Label weaponChanceLabel;
	Table weaponChanceHelpPanel;
	Table optionSetPanel;
	Label optionSetLabel;
	String petKey = "";
	int grade = 1;
	boolean autoPanelState = false;
	/**
	 * Upgrade levels at which option slots 1, 2 and 3 open. A slot is usable once petData[4]
	 * reaches its value.
	 */
	final int[] gradeGoalLevels = {1, 3, 5};
	/**
	 * Cost table indexed as [grade][held slots]. The row is the pet grade from petData[3], so
	 * grades 0 to 7 are valid. The column is how many option slots are held, 0 to 3. Example: a
	 * grade 3 pet with one held slot pays 300 per reroll.
	 */
	int[][] operateRequiredMagicStones = {{0, 0, 0, 0}, {100, 200, 300, 300}, {100, 200, 300, 300}, {200, 300, 400, 400}, {200, 300, 400, 400}, {300, 400, 500, 500}, {300, 400, 500, 500}, {400, 500, 600, 600}};
	ImageButton[] opInfoButton = new ImageButton[3];

	Table[] opLockBg = new Table[opInfoButton.length];
	Image[] opLockIcon = new Image[opInfoButton.length];
	String[] opDataL = new String[3];
	String[] opDataL2 = new String[3];
	String[] opDataL3 = new String[3];
	Label[] opTextButton = new Label[3];

	ImageTextButton petOperateButton = null;
	ChangeListener confirmDialogOperateClickListener;
	boolean operating = false;
	float operateTimeCount = 0f;
	float operateTimeCount2 = 0.12f;
	float operateAnimationTimeCount = 0f;
	boolean operateRst = false;

	String chooseOption = "";
	Label[] weaponChanceTexts = new Label[10];
	Label[] weaponChanceValueTexts = new Label[10];
	int weaponOptionSize = 10;
	int weaponChanceLabelState = 0;

	Table mainPanel;
	Label magicStoneLabel;
	CheckBox checkboxChoose5Option;
	CheckBox checkboxChoose6Option;
	PetListener listener;

	public PetOptionDialog(String name, Window.WindowStyle config, PetListener listener) {
		super(name, config);
		this.listener = listener;
		ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.a = new TextureRegionDrawable(GameUtils.getAtlas("gui").m("dropbox_C-board"));
		imageButtonStyle.f = new TextureRegionDrawable(GameUtils.getAtlas("gui").m("dropbox_C1-board"));
		imageButtonStyle.e = imageButtonStyle.a;

		mainPanel = new Table().I1().E1(170);
		// 패널 이미지 지정
		mainPanel.G1(new TextureRegionDrawable(GameUtils.getAtlas("gui").m("popupBg")));
		//크기

		mainPanel.j0(0, 85, 550, 470);
		R1().H0(mainPanel);

		Image titleLabelImage = new Image(GameUtils.getAtlas("gui").m("parchment"));
		titleLabelImage.j0(mainPanel.O() / 2 - 160, mainPanel.B() - 50, 320, 60);
		mainPanel.H0(titleLabelImage);

		Label titleLabel = new Label(GameUtils.localize("other.option.set"), GameUtils.getPrimaryButtonStyle());
		titleLabel.j0(titleLabelImage.P(), titleLabelImage.R(), titleLabelImage.O(), titleLabelImage.B());
		titleLabel.O0(1);
		mainPanel.H0(titleLabel);

		Table magicstoneMainPanel = new Table();
		magicstoneMainPanel.G1(new TextureRegionDrawable(GameUtils.getAtlas("gui").m("titleBg2")));
		magicstoneMainPanel.j0(mainPanel.O() / 2 - 80, titleLabelImage.R() - 60, 160, 40);
		magicstoneMainPanel.y0(Touchable.enabled);
		Image star = new Image(GameUtils.getAtlas("icon").m("magicStone"));
		star.j0(5, 6, 28, 28);
		magicstoneMainPanel.H0(star);

		magicStoneLabel = new Label("", GameUtils.getPanelButtonStyle());
		magicStoneLabel.O0(16);
		magicStoneLabel.j0(50, 5, 100, 30);
		magicStoneLabel.R0(0.9f);
		magicstoneMainPanel.H0(magicStoneLabel);
		mainPanel.H0(magicstoneMainPanel);
		PetOptionDialog _this = this;
		magicstoneMainPanel.o(new ClickListener() {
			@Override
			public void l(InputEvent event, float x, float y) {
				GameUtils.showPopup(_this.L(), "magicStone", 275, 715);
			}

		});

		Image statLabelLine = new Image(GameUtils.getAtlas("gui").m("line4"));
		statLabelLine.j0(mainPanel.O() / 2 - 230, magicstoneMainPanel.R() - 30, 460, 14);
		mainPanel.H0(statLabelLine);

		Label statLabel = new Label(GameUtils.localize("other.equipInfo"), GameUtils.getSecondaryButtonStyle());
		statLabel.j0(40, statLabelLine.R() + 17, 150, 20);
		statLabel.O0(8);
		statLabel.l0(Color.f);
		mainPanel.H0(statLabel);

		for (int i = 0; i < opInfoButton.length; i++) {
			opInfoButton[i] = new ImageButton(imageButtonStyle);
			opInfoButton[i].j0(0, 0, 490, 50);
			opInfoButton[i].o0("opInfoBtn" + (i + 1));
			opTextButton[i] = new Label("", GameUtils.getSecondaryButtonStyle());
			opTextButton[i].O0(1);
			opTextButton[i].j0(0, 0, 490, 50);
			opTextButton[i].y0(Touchable.disabled);
			opLockIcon[i] = new Image(GameUtils.getAtlas("icon").m("stage_frame_icon_lock"));
			opLockIcon[i].j0(450, 13, 20, 24);
			opLockIcon[i].y0(Touchable.disabled);
			opLockIcon[i].z0(false);
			opInfoButton[i].H0(opTextButton[i]);
			opInfoButton[i].H0(opLockIcon[i]);
			opLockBg[i] = new Table();
			opLockBg[i].G1(new TextureRegionDrawable(GameUtils.getAtlas("gui").m("detailBg")));
			opLockBg[i].o0("lockBg");
			opLockBg[i].j0(0, 0, 490, 50);
			opLockBg[i].y0(Touchable.disabled);
			Label opDesc = new Label(GameUtils.localize("other.pet.open", "+" + gradeGoalLevels[i]), GameUtils.getPrimaryButtonStyle());
			opDesc.l0(Color.C);

			// Only non-Korean text is scaled down.
			if (GameData.getInstance().language.equals("ko")) {
			} else {
				opDesc.R0(0.95f);
			}
			opLockBg[i].g1(opDesc).i(15);
			opInfoButton[i].H0(opLockBg[i]);
			mainPanel.g1(opInfoButton[i]).x(490).i(50).o(10).s();
			opInfoButton[i].o(new ClickListener() {
			@Override
			public void l(InputEvent event, float x, float y) {
				if (event.e() instanceof ImageButton) {
					ImageButton obj = (ImageButton) event.e();
					try {
						String[] petData = GameData.getInstance().getPetData(petKey);
						if (petData != null) {
							// Buttons are named "opInfoBtn1" to "opInfoBtn3", so i is 1-based here
							// while the arrays are 0-based.
							int i = Integer.parseInt(obj.D().replace("opInfoBtn", ""));
							String isLocked = "";
							// Only a slot that already has an option value can be held. An empty
							// slot is unchecked again and nothing is saved.
							if (opDataL2[i - 1].length() > 0) {
								if (obj.L1()) {
									isLocked = "1";
									opLockIcon[i - 1].z0(true);
								} else {
									//체크해제 
									opLockIcon[i - 1].z0(false);
								}
								GameSave.getInstance().updateRow("pet", "opDataL" + i, isLocked, GameUtils.getTranslation(petKey));
								// Lock flags sit at petData[19] to [21], so 1-based slot i maps to
								// index 18 + i. "1" means held and "" means free.
								petData[18 + i] = isLocked;
							} else {
								obj.P1(false);
							}
							int unlockOption = 0;
							int unlockedOption2 = 0;
							for (i = 0; i < opInfoButton.length; i++) {
								if (!opInfoButton[i].M1()) {
									unlockOption++;
								}

								if (!opInfoButton[i].M1() && opLockIcon[i].X()) {
									unlockedOption2++;
								}
							}

							int useCount = unlockOption - unlockedOption2;
							// This works out to unlockedOption2, the number of open slots that are
							// held. That count picks the cost column.
							int opDataInfo = unlockOption - useCount;

							if (opDataInfo < 0) {
								opDataInfo = 0;
							}

							petOperateButton.a2(Integer.toString(operateRequiredMagicStones[grade][opDataInfo]));

							// The button stays enabled while at least one open slot is free to
							// reroll.
							if (useCount > 0) {
								petOperateButton.R1(false);
							} else {
								petOperateButton.R1(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		}

		CheckBox.CheckBoxStyle checkboxStyle = new CheckBox.CheckBoxStyle();
		checkboxStyle.a = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").m("checkbox_off2")));
		checkboxStyle.f = checkboxStyle.b = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").m("checkbox_on")));
		checkboxStyle.p = Assets.manager.x(Assets.koFont2Name, BitmapFont.class);

		ButtonGroup chechboxG = new ButtonGroup<>();
		chechboxG.i(1);
		chechboxG.h(1);

		checkboxChoose5Option = new CheckBox(GameUtils.localize("item.grade5"), checkboxStyle);
		checkboxChoose5Option.j0(30, 35, 40, 40);
		checkboxChoose5Option.V1().o(60);
		checkboxChoose5Option.U1().l0(GameUtils.getColorByTier(5));
		mainPanel.H0(checkboxChoose5Option);

		checkboxChoose6Option = new CheckBox(GameUtils.localize("item.grade6"), checkboxStyle);
		checkboxChoose6Option.j0(checkboxChoose5Option.P() + checkboxChoose5Option.O() + 5, checkboxChoose5Option.R(), checkboxChoose5Option.O(), checkboxChoose5Option.B());
		checkboxChoose6Option.V1().o(60);
		checkboxChoose6Option.U1().l0(GameUtils.getColorByTier(6));
		mainPanel.H0(checkboxChoose6Option);

		chechboxG.a(checkboxChoose5Option);
		chechboxG.a(checkboxChoose6Option);

		if (GameData.getInstance().language.equals("en")) {
			checkboxChoose5Option.U1().R0(0.75f);
			checkboxChoose6Option.U1().R0(0.75f);
		} else {
			checkboxChoose5Option.U1().R0(0.9f);
			checkboxChoose6Option.U1().R0(0.9f);
		}

		Image weaponChanceInfoBtn = new Image(GameUtils.getAtlas("gui").m("Color_ICON_Option"));
		weaponChanceInfoBtn.j0(checkboxChoose6Option.P() + checkboxChoose6Option.O() + 7, checkboxChoose6Option.R() + 7, 26, 26);
		mainPanel.H0(weaponChanceInfoBtn);
		weaponChanceInfoBtn.o(new ClickListener() {
			@Override
			public void l(InputEvent event, float x, float y) {
				String opList;
				String popupName;
				// Grade 5 and up lists one extra option, se2b2, and opens its own popup.
				if (grade >= 5) {
					opList = "se2a,se2h,se2c,se2b,se2b2,se2k,se2e,se2r,se2t,se2g";
					popupName = "petInfoOptionDialog5";
				} else {
					opList = "se2a,se2h,se2c,se2b,se2k,se2e,se2r,se2t,se2g";
					popupName = "petInfoOptionDialog";
				}
				GameUtils.showOptionSetDialog(_this.L(), _this, popupName, opList);
			}

		});

		petOperateButton = new ImageTextButton("", GameUtils.getDarkButton());
		petOperateButton.j0(mainPanel.O() / 2f - 90f, 30, 180, 70);
		petOperateButton.W1().p(10);
		Image magicImage = new Image(GameUtils.getAtlas("icon").m("magicStone"));
		magicImage.j0(15, 21, 28, 28);
		petOperateButton.H0(magicImage);

		petOperateButton.o(new InputListener() {
			@Override
			public boolean i(InputEvent event, float x, float y, int pointer, int button) {
				// Starting above operateTimeCount2 makes l() call tryOperate on the very next
				// frame. A tap therefore rerolls once, and holding keeps repeating.
				operateTimeCount = 0.4f;
				operateTimeCount2 = 0.12F;
				operateAnimationTimeCount = 0f;
				operating = true;
				return true;
			}

			@Override
			public void k(InputEvent event, float x, float y, int pointer, int button) {
				// Release stops the repeat. tryOperate also clears this flag when it stops for
				// price or for a confirm.
				operating = false;
			}
		});

		mainPanel.H0(petOperateButton);

		mainPanel.H0(createExitButton(mainPanel.O() - 50, mainPanel.B() - 45));
		Image questionImage = new Image(GameUtils.getAtlas("gui").m("btn_question_f"));
		questionImage.j0(mainPanel.O() - 105, mainPanel.B() - 45, 50, 50);
		mainPanel.H0(questionImage);
		questionImage.o(new InputListener() {
			@Override
			public boolean i(InputEvent event, float x, float y, int pointer, int button) {
				// The help panel shows only while the question button is pressed, and it is
				// removed on release.
				mainPanel.H0(getWeaponChanceHelpPanel());
				return true;
			}

			@Override
			public void k(InputEvent event, float x, float y, int pointer, int button) {
				if (weaponChanceHelpPanel != null) {
					weaponChanceHelpPanel.c0();
				}
			}
		});
		// A click on the dialog itself, outside mainPanel's bounds, closes it.
		o(new ClickListener() {
			@Override
			public void l(InputEvent event, float x, float y) {
				if (event.e() instanceof PetOptionDialog) {
					if (x > mainPanel.P() && x <= mainPanel.P() + mainPanel.O() && y > mainPanel.R() && y <= mainPanel.R() + mainPanel.B()) {
					} else {
						T1(null);
					}
				}
			}

		});
	}

	/**
	 * Closing always asks the listener to refresh this pet before the popup closes.
	 */
	@Override
	public void T1(Action action) {
		if (listener != null) {
			listener.refreshPet(petKey);
		}
		super.T1(action);
	}

	/**
	 * result is a comma-separated option list. An empty result removes the filter panel. The panel
	 * is built once and re-added for each new filter.
	 */
	@Override
	public void onChildChanged(BasePopup popup, String result) {
		popup.T1(null);
		chooseOption = result;
		if (chooseOption.length() > 0) {
			String[] tmp = chooseOption.split(",");
			String s = "[GOLD]" + GameUtils.localize("other.option.set") + "\n[LIGHT_GRAY]";
			for (int i = 0; i < tmp.length; i++) {
				// Each name drops its " {0}" placeholder and % sign, so only option titles show,
				// one per line.
				s = i == 0 ? s + GameUtils.localize("item.option." + tmp[i]).replace(" {0}", "").replace("%", "") : s + "\n" + GameUtils.localize("item.option." + tmp[i]).replace(" {0}", "").replace("%", "");
			}
			if (L() != null) {
				GameUtils.showFloatMessage(L(), s, 3F);
			}
			if (optionSetPanel == null) {
				optionSetPanel = new Table();
				optionSetPanel.j0(20, -65, 200, 60);
				optionSetLabel = new Label("", GameUtils.getSecondaryButtonStyle());
				optionSetLabel.j0(0, 0, 100, 60);
				optionSetLabel.O0(10);
				optionSetPanel.H0(optionSetLabel);
				Image btn = new Image(GameUtils.getAtlas("gui").m("btn_close_n2"));
				btn.j0(80, 40, 20, 20);
				btn.o(new ClickListener() {
					@Override
					public void l(InputEvent event, float x, float y) {
						// With the filter cleared, any matching tier-5 or tier-6 option asks for
						// confirmation again.
						chooseOption = "";
						optionSetPanel.c0();
					}
				});
				optionSetPanel.H0(btn);

				if (!GameSave.getInstance().getLanguage().equals("ko")) {
					btn.B0(95);
					optionSetLabel.R0(0.9f);
				}
			}
			optionSetLabel.U0(s);
			mainPanel.H0(optionSetPanel);
		} else {
			if (optionSetPanel != null) {
				optionSetPanel.c0();
			}
		}
	}

	/**
	 * Resets the roll state, the option filter and every slot, then reads the pet record. From it,
	 * this opens slots by level, restores held flags, and sets the price and button state.
	 */
	public void open(String petKey, boolean auto) {
		super.openPopup();
		this.petKey = petKey;
		autoPanelState = auto;
		operateRst = false;
		operating = false;
		operateTimeCount = 0f;
		operateTimeCount2 = 0.12f;
		operateAnimationTimeCount = 0f;
		chooseOption = "";
		if (optionSetPanel != null) {
			optionSetPanel.c0();
		}
		refreshMagicStones();
		for (int i = 0; i < opTextButton.length; i++) {
			opTextButton[i].U0("");
			opInfoButton[i].R1(true);
			opLockIcon[i].z0(false);
			opDataL[i] = "";
			opDataL2[i] = "";
			opDataL3[i] = "";
		}

		String[] petData = GameData.getInstance().getPetData(petKey);

		if (petData != null) {

			// petData[3] is the grade that selects the cost row and the option table. petData[4]
			// is the upgrade level compared with gradeGoalLevels.
			int grade = GameUtils.parseIntSafe(petData[3]);
			int gradeLevel = GameUtils.parseIntSafe(petData[4]);
			this.grade = grade;

			String opData = GameUtils.orEmptyString(petData[13]);
			String opData2 = GameUtils.orEmptyString(petData[14]);
			String opData3 = GameUtils.orEmptyString(petData[15]);
			String opData4 = GameUtils.orEmptyString(petData[16]);
			String opData5 = GameUtils.orEmptyString(petData[17]);
			String opData6 = GameUtils.orEmptyString(petData[18]);
			// Lock flags are used without orEmptyString, so each must be non-null, with "" when
			// free.
			String opLock1 = petData[19];
			String opLock2 = petData[20];
			String opLock3 = petData[21];
			opDataL[0] = opData;
			opDataL[1] = opData3;
			opDataL[2] = opData5;
			opDataL2[0] = opData2;
			opDataL2[1] = opData4;
			opDataL2[2] = opData6;
			opDataL3[0] = opLock1;
			opDataL3[1] = opLock2;
			opDataL3[2] = opLock3;
			int lockCount = 0;
			int useMaxCount = 0;
			for (int j = 0; j < opInfoButton.length; j++) {
				if (gradeGoalLevels[j] <= gradeLevel) {
					opInfoButton[j].R1(false);
					opLockBg[j].z0(false);
				} else {
					opInfoButton[j].R1(true);
					opLockBg[j].z0(true);
				}

				// Despite the name, lockCount counts open slots here, and useMaxCount counts open
				// slots that are held.
				if (!opInfoButton[j].M1()) {
					lockCount++;
				}

				// Held state is restored even for slots not yet open by level, and in open() only
				// open slots count toward the price.
				if (this.opDataL3[j].length() > 0) {
					opInfoButton[j].P1(true);
					opLockIcon[j].z0(true);
					if (!opInfoButton[j].M1()) {
						useMaxCount++;
					}
				} else {
					opInfoButton[j].P1(false);
					opLockIcon[j].z0(false);
				}

				if (this.opDataL[j].length() > 0) {
					// Whenever a name is present, the stored value must parse as a float. The roll
					// result is used here only for its tier, which sets the colour.
					String[] l = GameData.getInstance().rollOption(this.grade, "grade", this.opDataL[j], Float.parseFloat(this.opDataL2[j]));
					int optionLevel = Integer.parseInt(l[2]);
					opTextButton[j].U0(GameUtils.localize("item.option." + this.opDataL[j], this.opDataL2[j]));
					opTextButton[j].l0(GameUtils.getColorByTier(optionLevel));
				} else {
					if (!opInfoButton[j].M1()) {
						opTextButton[j].U0("");
					}
				}
			}
			// 해금된 옵션이 있을때
			if (gradeLevel > 0) {
				// Example: three open slots with one held gives useCount 2 and cost column 1.
				int useCount = lockCount - useMaxCount;
				int opDataInfo = lockCount - useCount;
				if (opDataInfo < 0) {
					opDataInfo = 0;
				}
				petOperateButton.a2(Integer.toString(operateRequiredMagicStones[grade][opDataInfo]));
				// Enabled only when some open slot is free. Every other path falls through to
				// disable the button at the end.
				if (useCount > 0) {
					petOperateButton.R1(false);
					return;
				}
			} else {
				// Level 0 opens no slot, so the price shows column 0 and the button stays
				// disabled.
				petOperateButton.a2(Integer.toString(operateRequiredMagicStones[grade][0]));
			}
		} else {
			petOperateButton.a2(Integer.toString(operateRequiredMagicStones[grade][0]));
		}
		petOperateButton.R1(true);
	}

	public void refreshMagicStones() {
		if (this.magicStoneLabel != null) {
			magicStoneLabel.U0(GameSave.getInstance().getMagicStone(true));
		}
	}

	/**
	 * Built once. Its rows are refilled only when grade differs from the one last shown, which is
	 * kept in weaponChanceLabelState.
	 */
	public Table getWeaponChanceHelpPanel() {
		if (weaponChanceHelpPanel == null) {
			weaponChanceHelpPanel = new Table().E1(40);
			weaponChanceHelpPanel.G1(new TextureRegionDrawable(GameUtils.getAtlas("gui").m("64")));
			weaponChanceHelpPanel.j0((float) (this.mainPanel.O() / 2) - 250f, this.mainPanel.R() - 145f, 500, 480);

			weaponChanceLabel = new Label("", GameUtils.getPrimaryButtonStyle());
			weaponChanceLabel.j0(weaponChanceHelpPanel.O() / 2 - 60, weaponChanceHelpPanel.B() - 55, 120, 20);

			weaponChanceLabel.O0(1);
			weaponChanceHelpPanel.H0(weaponChanceLabel);

			Image statLabelLine = new Image(GameUtils.getAtlas("gui").m("line4"));
			statLabelLine.j0(weaponChanceHelpPanel.O() / 2 - 200, weaponChanceLabel.R() - 30, 400, 12);
			weaponChanceHelpPanel.H0(statLabelLine);

			for (int i = 0; i < weaponOptionSize; ++i) {
				weaponChanceTexts[i] = new Label("", GameUtils.getPrimaryButtonStyle());
				weaponChanceTexts[i].R0(0.95f);
				weaponChanceValueTexts[i] = new Label("", GameUtils.getPanelButtonStyle());
				weaponChanceValueTexts[i].O0(8);
				weaponChanceValueTexts[i].l0(Color.f);
				weaponChanceValueTexts[i].R0(0.95f);

				if (GameData.getInstance().language.equals("ko")) {
					weaponChanceHelpPanel.g1(weaponChanceTexts[i]).x(240).i(20).o(10).p(60);
					weaponChanceHelpPanel.g1(weaponChanceValueTexts[i]).x(180).i(20).o(10).s();
				} else {
					weaponChanceHelpPanel.g1(weaponChanceTexts[i]).x(290).i(20).o(10).p(60);
					weaponChanceHelpPanel.g1(weaponChanceValueTexts[i]).x(140).i(20).o(10).s();
				}
			}

			Label wcLabel2 = new Label(GameUtils.localize("other.weaponChanceInfo") + " :  [LIGHT_GRAY]40%  [ROYAL]30%  [FOREST]22%  [PURPLE]6%  [SCARLET]1.5%  [GOLD]0.5%", GameUtils.getSecondaryButtonStyle());
			wcLabel2.j0(weaponChanceHelpPanel.O() / 2 - 150, 32, 300, 20);
			wcLabel2.O0(1);
			wcLabel2.R0(0.95f);
			weaponChanceHelpPanel.H0(wcLabel2);
		}

		if (weaponChanceLabelState != grade) {
			for (int i = 0; i < weaponOptionSize; ++i) {
				weaponChanceTexts[i].U0("");
				weaponChanceValueTexts[i].U0("");
			}

			// grade must be at least 1, and that grade's table may hold at most weaponOptionSize
			// (10) rows.
			String[][] data = GameData.getInstance().optionTable[grade - 1];
			for (int i = 0; i < data.length; ++i) {
				String[] t = data[i];
				String name = t[0];
				String value = t[1];
				String type = "%";
				// se2t values are shown without a % sign.
				if (name.equals("se2t")) {
					type = "";
				}
				weaponChanceTexts[i].U0(GameUtils.localize("item.option." + name).replace(" {0}", "").replace("%", ""));
				weaponChanceValueTexts[i].U0("( " + value + type + " )");
			}

			weaponChanceLabel.U0(GameUtils.getColorTag(grade) + GameUtils.localize("item.grade" + grade) + " [WHITE]" + GameUtils.localize("other.option.info"));
		}

		weaponChanceLabelState = grade;

		return weaponChanceHelpPanel;
	}

	public void tryOperate() {
		String[] petData = GameData.getInstance().getPetData(petKey);

		if (petData != null) {

			int lockCount = 0;
			int useMaxCount = 0;
			boolean checkState = true;
			try {
				// A disabled button means nothing can be rerolled, so calls made while holding
				// return at once.
				if (this.petOperateButton.M1()) {
					return;
				}
				for (int i = 0; i < opInfoButton.length; i++) {
					// Here lockCount counts open slots that are not held, which are the ones that
					// will be rerolled. useMaxCount counts every held button, whether open or not.
					if (!opInfoButton[i].M1() && !opInfoButton[i].L1()) // 언락
					{
						lockCount++;
					}

					if (opInfoButton[i].L1())
					{
						useMaxCount++;
					} else {
						// Skipped once the user confirmed to continue
						if (!this.operateRst)
						{
							String optionName = opDataL[i];
							String optionValue = opDataL2[i];
							if (!optionValue.equals("")) {
								String[] l = GameData.getInstance().rollOption(this.grade, "grade", optionName, Float.parseFloat(optionValue));
								String optionLevel = l[2];
								// A free slot stops the roll when its current tier matches a
								// ticked box. With 5 ticked that means tier 5 or 6; with 6 ticked,
								// tier 6 only. It also needs either an empty option filter or a
								// filter that contains the option name followed by a comma.
								if ((checkboxChoose5Option.L1() && (optionLevel.equals("5") || optionLevel.equals("6"))) || (checkboxChoose6Option.L1() && optionLevel.equals("6"))) {
									if (chooseOption.length() > 0) {
										if (chooseOption.indexOf(optionName + ",") > -1) {
											checkState = false;
											this.operating = false;
										}
									} else {
										checkState = false;
										this.operating = false;
									}
								}
							}
						}
					}

				}
				// 해금된 옵션이 있을때
				if (lockCount > 0) {
					int useCount = lockCount - useMaxCount;
					// This equals useMaxCount, the number of held slots, which is the cost column.
					int opDataInfo = lockCount - useCount;
					if (opDataInfo < 0) {
						opDataInfo = 0;
					}
					if (this.operateRst || checkState) {
						String magicStonePrice = GameSave.getInstance().getMagicStone(false);
						// A non-numeric balance throws here and is caught below, so nothing is
						// charged or rolled.
						long magicStonePriceL = Long.parseLong(magicStonePrice);

						long price = operateRequiredMagicStones[grade][opDataInfo];
						if (price > magicStonePriceL) {
							this.operating = false; //재료석 없을때 
							if (L() != null) {
								GameUtils.showFloatMessage(L(), GameUtils.localize("error.buy.magicStone"), 1.0f);
							}
							return;
						}

						// Stones are charged only after the balance check passes, and before any
						// slot is rolled.
						GameSave.getInstance().changeMagicStone(false, price);
						refreshMagicStones();

						// In auto mode the operate state is 0 while rolling and becomes 1 after
						// the data is committed.
						if (autoPanelState) {
							GameData.getInstance().setOperateState(0);
						}

						for (int i = 0; i < opInfoButton.length; i++) {
							if (!opInfoButton[i].M1() && !opInfoButton[i].L1()) // 언락
							{
								String grade = this.opDataL[i];
								// Empty arguments roll a fresh option. The result is used as
								// [name, value, tier].
								String[] l = GameData.getInstance().rollOption(this.grade, "", "", 0f);
								String opDataError = l[0];
								String opDataError2 = l[1];
								int optionLevel = Integer.parseInt(l[2]);

								// The save row and petData keep the encoded strings. opDataL and
								// opDataL2 keep the plain ones for display and the tier check.
								GameSave.getInstance().updateRowById("pet", "op" + (i + 1), GameUtils.encodeString(opDataError), "opData" + (i + 1), GameUtils.encodeString(opDataError2), GameUtils.getTranslation(this.petKey));

								// Slot i's name and value sit at petData[13 + 2i] and [14 + 2i].
								// Slot 0 uses 13 and 14; slot 2 uses 17 and 18.
								petData[13 + 2 * i] = GameUtils.encodeString(opDataError);
								petData[13 + 2 * i + 1] = GameUtils.encodeString(opDataError2);
								opDataL[i] = opDataError;
								opDataL2[i] = opDataError2;

								opTextButton[i].U0(GameUtils.localize("item.option." + opDataError, opDataError2));
								opTextButton[i].l0(GameUtils.getColorByTier(optionLevel));

							}
						}
						SoundManager.getInstance().play("btnClick2", 0.3f);
						//자동모드일때만
						if (autoPanelState) {
							GameData.getInstance().commitPetData();
							GameData.getInstance().setOperateState(1);
							GameUtils.showUpgradeMessage(L(), 300);
						}
						// Speeds up the repeats after 0.6 s of holding. open() and each new press
						// reset the interval to 0.12.
						if (operateAnimationTimeCount >= 0.6f) {
							operateTimeCount2 = 0.06f;
						}
						this.operateRst = false;
					} else {
						// A wanted option was rolled: ask before rerolling it
						this.operating = false;
						if (confirmDialogOperateClickListener == null) {
							// Created once and reused for every confirm.
							confirmDialogOperateClickListener = new ChangeListener() {
								@Override
								public void b(ChangeListener.ChangeEvent event, Actor actor) {
									operateRst = true;
									GameUtils.getCurrentDialog().T1(null);
									// Re-entering with operateRst set skips the tier check for
									// this one roll.
									tryOperate();
								}
							};
						}
						if (L() != null) {
							GameUtils.getConfirmDialog(L()).openConfirm("common", confirmDialogOperateClickListener, GameUtils.localize("other.notice"), GameUtils.localize("confirm.opdata"), "", "");
						}
					}
				} else {
					// No free open slot remains, so the button is disabled.
					petOperateButton.R1(true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void l(float delta) {
		super.l(delta);
		if (operating) {
			operateTimeCount += delta;
			operateAnimationTimeCount += delta;
			// While held, this runs one reroll every operateTimeCount2 seconds: every 0.12 s at
			// first, then every 0.06 s once the hold passes 0.6 s.
			if (operateTimeCount >= operateTimeCount2) {
				operateTimeCount = 0f;
				tryOperate();
			}
		}
	}

}
