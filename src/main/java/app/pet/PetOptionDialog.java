/*
 * Runs the popup that rerolls a pet's three option rows for magic stones. open copies the pet's
 * grade, level, option names, values and lock flags from its GameData row into the opDataL,
 * opDataL2 and opDataL3 arrays and sets the cost and enabled state of the operate button. Clicking
 * a row toggles its lock, saves the flag and recomputes the cost. While the operate button is
 * held, act calls tryOperate on a shrinking timer. tryOperate charges stones and rerolls each
 * enabled, unlocked row, but first stops to ask for confirmation when a row holds an option of the
 * tier picked with the grade 5/6 checkboxes. That check can be narrowed to the names returned from
 * the option-set dialog through onChildChanged.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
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

public class PetOptionDialog extends BasePopup {
	Label weaponChanceLabel;
	Table weaponChanceHelpPanel;
	Table optionSetPanel;
	Label optionSetLabel;
	/**
	 * Pet being edited, set by open; it fetches the pet data row, builds the save key and is
	 * passed to the listener on hide.
	 */
	String petKey = "";
	/**
	 * Pet grade from pet data column 3. It selects the cost row in operateRequiredMagicStones, the
	 * option table in the help panel and the option list given to the option-set dialog.
	 */
	int grade = 1;
	/**
	 * When true, each paid reroll sets stat update mode to 0 before rows change, then refreshes
	 * resources, sets mode 1 and shows the upgrade message.
	 */
	boolean autoPanelState = false;
	/**
	 * Pet level (pet data column 4) that opens each row: row 0 at 1, row 1 at 3, row 2 at 5; also
	 * shown as "+N" on each row's overlay.
	 */
	final int[] gradeGoalLevels = {1, 3, 5};
	/**
	 * Reroll cost, indexed by grade (rows 0 to 7) and then by how many enabled rows are locked.
	 * For example, grade 3 with one locked row costs 300.
	 */
	int[][] operateRequiredMagicStones = {{0, 0, 0, 0}, {100, 200, 300, 300}, {100, 200, 300, 300}, {200, 300, 400, 400}, {200, 300, 400, 400}, {300, 400, 500, 500}, {300, 400, 500, 500}, {400, 500, 600, 600}};
	ImageButton[] opInfoButton = new ImageButton[3];

	Table[] opLockBg = new Table[opInfoButton.length];
	Image[] opLockIcon = new Image[opInfoButton.length];
	/**
	 * Per-row cached option name, option value and lock flag, filled from pet data columns
	 * 13/15/17, 14/16/18 and 19 to 21; a non-empty lock flag marks a locked row.
	 */
	String[] opDataL = new String[3];
	String[] opDataL2 = new String[3];
	String[] opDataL3 = new String[3];
	Label[] opTextButton = new Label[3];

	TextButton petOperateButton = null;
	ChangeListener confirmDialogOperateClickListener;
	/**
	 * Hold-to-repeat state. operating is true while the operate button is pressed,
	 * operateTimeCount gathers time toward the next tryOperate, operateTimeCount2 is the repeat
	 * interval and operateAnimationTimeCount is how long the press has lasted.
	 */
	boolean operating = false;
	float operateTimeCount = 0f;
	float operateTimeCount2 = 0.12f;
	float operateAnimationTimeCount = 0f;
	/**
	 * Set by the confirmation dialog so the next tryOperate skips the wanted-option check;
	 * tryOperate clears it after a reroll or when stones run short.
	 */
	boolean operateRst = false;

	/**
	 * Comma-separated option names from the option-set dialog. When empty, any option of the
	 * checked tier halts rerolling; otherwise only listed names do.
	 */
	String chooseOption = "";
	/**
	 * Ten rows for the help panel, matching weaponOptionSize.
	 */
	Label[] weaponChanceTexts = new Label[10];
	Label[] weaponChanceValueTexts = new Label[10];
	int weaponOptionSize = 10;
	/**
	 * Grade the help rows were last filled for; it starts at 0, so the first call always fills
	 * them.
	 */
	int weaponChanceLabelState = 0;

	Table mainPanel;
	Label magicStoneLabel;
	CheckBox checkboxChoose5Option;
	CheckBox checkboxChoose6Option;
	PetInfoDialog listener;

	/**
	 * Builds the whole layout once; rows, lock state and cost hold real data only after open is
	 * called with a pet key.
	 */
	public PetOptionDialog(String name, Window.WindowStyle config, PetInfoDialog listener) {
		super(name, config);
		this.listener = listener;
		ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
		imageButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
		imageButtonStyle.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C1-board"));
		// Unopened, disabled rows share the unchecked background; the checked image marks a locked
		// row.
		imageButtonStyle.disabled = imageButtonStyle.up;

		mainPanel = new Table().top().padTop(170);
		// 패널 이미지 지정
		mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		//크기

		mainPanel.setBounds(0, 85, 550, 470);
		getContentTable().addActor(mainPanel);

		Image titleLabelImage = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		titleLabelImage.setBounds(mainPanel.getWidth() / 2 - 160, mainPanel.getHeight() - 50, 320, 60);
		mainPanel.addActor(titleLabelImage);

		Label titleLabel = new Label(GameUtils.localize("other.option.set"), GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(titleLabelImage.getX(), titleLabelImage.getY(), titleLabelImage.getWidth(), titleLabelImage.getHeight());
		titleLabel.setAlignment(1);
		mainPanel.addActor(titleLabel);

		Table magicstoneMainPanel = new Table();
		magicstoneMainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
		magicstoneMainPanel.setBounds(mainPanel.getWidth() / 2 - 80, titleLabelImage.getY() - 60, 160, 40);
		magicstoneMainPanel.setTouchable(Touchable.enabled);
		Image star = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
		star.setBounds(5, 6, 28, 28);
		magicstoneMainPanel.addActor(star);

		magicStoneLabel = new Label("", GameUtils.getPanelButtonStyle());
		magicStoneLabel.setAlignment(16);
		magicStoneLabel.setBounds(50, 5, 100, 30);
		magicStoneLabel.setFontScale(0.9f);
		magicstoneMainPanel.addActor(magicStoneLabel);
		mainPanel.addActor(magicstoneMainPanel);
		PetOptionDialog _this = this;
		// Tapping the stone counter opens the magic stone popup; the panel is made touchable above
		// so it receives the tap.
		magicstoneMainPanel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameUtils.showPopup(_this.getStage(), "magicStone", 275, 715);
			}

		});

		Image statLabelLine = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		statLabelLine.setBounds(mainPanel.getWidth() / 2 - 230, magicstoneMainPanel.getY() - 30, 460, 14);
		mainPanel.addActor(statLabelLine);

		Label statLabel = new Label(GameUtils.localize("other.equipInfo"), GameUtils.getSecondaryButtonStyle());
		statLabel.setBounds(40, statLabelLine.getY() + 17, 150, 20);
		statLabel.setAlignment(8);
		statLabel.setColor(Color.LIGHT_GRAY);
		mainPanel.addActor(statLabel);

		// Each row is an ImageButton holding a centred label, a lock icon at its right edge and a
		// "detailBg" overlay shown while the pet level is below that row's goal. The label, icon
		// and overlay ignore touches so clicks reach the button.
		for (int i = 0; i < opInfoButton.length; i++) {
			opInfoButton[i] = new ImageButton(imageButtonStyle);
			opInfoButton[i].setBounds(0, 0, 490, 50);
			// The name carries the 1-based row number, which the click listener parses back to
			// index the row arrays.
			opInfoButton[i].setName("opInfoBtn" + (i + 1));
			opTextButton[i] = new Label("", GameUtils.getSecondaryButtonStyle());
			opTextButton[i].setAlignment(1);
			opTextButton[i].setBounds(0, 0, 490, 50);
			opTextButton[i].setTouchable(Touchable.disabled);
			opLockIcon[i] = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
			opLockIcon[i].setBounds(450, 13, 20, 24);
			opLockIcon[i].setTouchable(Touchable.disabled);
			opLockIcon[i].setVisible(false);
			opInfoButton[i].addActor(opTextButton[i]);
			opInfoButton[i].addActor(opLockIcon[i]);
			opLockBg[i] = new Table();
			opLockBg[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));
			opLockBg[i].setName("lockBg");
			opLockBg[i].setBounds(0, 0, 490, 50);
			opLockBg[i].setTouchable(Touchable.disabled);
			// The argument is the level needed, for example "+3" on the second row.
			Label opDesc = new Label(GameUtils.localizeWithArg("other.pet.open", "+" + gradeGoalLevels[i]), GameUtils.getPrimaryButtonStyle());
			opDesc.setColor(Color.TAN);

			if (GameData.getInstance().language.equals("ko")) {
			} else {
				opDesc.setFontScale(0.95f);
			}
			opLockBg[i].add(opDesc).height(15);
			opInfoButton[i].addActor(opLockBg[i]);
			mainPanel.add(opInfoButton[i]).width(490).height(50).padBottom(10).row();
			// Button's own listener, added when the button was built, has already flipped the
			// checked state when this runs, so isChecked here is the new state.
			opInfoButton[i].addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getTarget() instanceof ImageButton) {
					ImageButton obj = (ImageButton) event.getTarget();
					try {
						String[] petData = GameData.getInstance().getPetData(petKey);
						if (petData != null) {
							// "opInfoBtn2" yields 2, so the arrays use index 1; i is later reused
							// as the loop counter.
							int i = Integer.parseInt(obj.getName().replace("opInfoBtn", ""));
							String isLocked = "";
							// Only a row holding a rolled value can be locked; an empty row is
							// forced back to unchecked.
							if (opDataL2[i - 1].length() > 0) {
								if (obj.isChecked()) {
									isLocked = "1";
									opLockIcon[i - 1].setVisible(true);
								} else {
									//체크해제 
									opLockIcon[i - 1].setVisible(false);
								}
								// Saves "1" for locked or "" for unlocked under "opDataL" plus the
								// row number, and mirrors it into pet data columns 19 to 21 so a
								// later open reads the same state.
								GameSave.getInstance().updateRow("pet", "opDataL" + i, isLocked, GameUtils.getTranslation(petKey));
								petData[18 + i] = isLocked;
							} else {
								obj.setChecked(false);
							}
							// Counts enabled rows and enabled rows showing the lock icon; their
							// difference, useCount, is how many rows a reroll would change.
							int unlockOption = 0;
							int unlockedOption2 = 0;
							for (i = 0; i < opInfoButton.length; i++) {
								if (!opInfoButton[i].isDisabled()) {
									unlockOption++;
								}

								if (!opInfoButton[i].isDisabled() && opLockIcon[i].isVisible()) {
									unlockedOption2++;
								}
							}

							int useCount = unlockOption - unlockedOption2;
							int opDataInfo = unlockOption - useCount;

							if (opDataInfo < 0) {
								opDataInfo = 0;
							}

							// opDataInfo equals the locked count and picks the cost column. For
							// example, two enabled rows with one locked give useCount 1 and
							// opDataInfo 1.
							petOperateButton.setText(Integer.toString(operateRequiredMagicStones[grade][opDataInfo]));

							// When every enabled row is locked there is nothing to reroll, so the
							// button is disabled.
							if (useCount > 0) {
								petOperateButton.setDisabled(false);
							} else {
								petOperateButton.setDisabled(true);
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
		checkboxStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_off2")));
		checkboxStyle.checked = checkboxStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_on")));
		checkboxStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);

		// The group allows only one checked box and will not uncheck the last one, so exactly one
		// tier filter is active.
		ButtonGroup chechboxG = new ButtonGroup<>();
		chechboxG.setMinCheckCount(1);
		chechboxG.setMaxCheckCount(1);

		checkboxChoose5Option = new CheckBox(GameUtils.localize("item.grade5"), checkboxStyle);
		checkboxChoose5Option.setBounds(30, 35, 40, 40);
		checkboxChoose5Option.getLabelCell().padBottom(60);
		checkboxChoose5Option.getLabel().setColor(GameUtils.getColorByTier(5));
		mainPanel.addActor(checkboxChoose5Option);

		checkboxChoose6Option = new CheckBox(GameUtils.localize("item.grade6"), checkboxStyle);
		checkboxChoose6Option.setBounds(checkboxChoose5Option.getX() + checkboxChoose5Option.getWidth() + 5, checkboxChoose5Option.getY(), checkboxChoose5Option.getWidth(), checkboxChoose5Option.getHeight());
		checkboxChoose6Option.getLabelCell().padBottom(60);
		checkboxChoose6Option.getLabel().setColor(GameUtils.getColorByTier(6));
		mainPanel.addActor(checkboxChoose6Option);

		chechboxG.add(checkboxChoose5Option);
		chechboxG.add(checkboxChoose6Option);

		// English checkbox labels are scaled smaller than in other languages.
		if (GameData.getInstance().language.equals("en")) {
			checkboxChoose5Option.getLabel().setFontScale(0.75f);
			checkboxChoose6Option.getLabel().setFontScale(0.75f);
		} else {
			checkboxChoose5Option.getLabel().setFontScale(0.9f);
			checkboxChoose6Option.getLabel().setFontScale(0.9f);
		}

		Image weaponChanceInfoBtn = new Image(GameUtils.getAtlas("gui").findRegion("Color_ICON_Option"));
		weaponChanceInfoBtn.setBounds(checkboxChoose6Option.getX() + checkboxChoose6Option.getWidth() + 7, checkboxChoose6Option.getY() + 7, 26, 26);
		mainPanel.addActor(weaponChanceInfoBtn);
		weaponChanceInfoBtn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				String opList;
				String popupName;
				// Grades 5 and up add se2b2 to the list and use another dialog name; the picked
				// names return through onChildChanged.
				if (grade >= 5) {
					opList = "se2a,se2h,se2c,se2b,se2b2,se2k,se2e,se2r,se2t,se2g";
					popupName = "petInfoOptionDialog5";
				} else {
					opList = "se2a,se2h,se2c,se2b,se2k,se2e,se2r,se2t,se2g";
					popupName = "petInfoOptionDialog";
				}
				GameUtils.showOptionSetDialog(_this.getStage(), _this, popupName, opList);
			}

		});

		petOperateButton = new TextButton("", GameUtils.getDarkButton());
		petOperateButton.setBounds(mainPanel.getWidth() / 2f - 90f, 30, 180, 70);
		petOperateButton.getLabelCell().padLeft(10);
		Image magicImage = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
		magicImage.setBounds(15, 21, 28, 28);
		petOperateButton.addActor(magicImage);

		// Pressing sets the timer to 0.4, already past the 0.12 interval, so act fires tryOperate
		// on the next frame; releasing stops the repeats.
		petOperateButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				operateTimeCount = 0.4f;
				operateTimeCount2 = 0.12F;
				operateAnimationTimeCount = 0f;
				operating = true;
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				operating = false;
			}
		});

		mainPanel.addActor(petOperateButton);

		mainPanel.addActor(createExitButton(mainPanel.getWidth() - 50, mainPanel.getHeight() - 45));
		Image questionImage = new Image(GameUtils.getAtlas("gui").findRegion("btn_question_f"));
		questionImage.setBounds(mainPanel.getWidth() - 105, mainPanel.getHeight() - 45, 50, 50);
		mainPanel.addActor(questionImage);
		// The help panel shows only while the question icon is held and is removed on release.
		questionImage.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				mainPanel.addActor(getWeaponChanceHelpPanel());
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (weaponChanceHelpPanel != null) {
					weaponChanceHelpPanel.remove();
				}
			}
		});
		// A click targeting the dialog itself missed every child. If it also falls outside
		// mainPanel's rectangle, the popup closes.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (event.getTarget() instanceof PetOptionDialog) {
					if (x > mainPanel.getX() && x <= mainPanel.getX() + mainPanel.getWidth() && y > mainPanel.getY() && y <= mainPanel.getY() + mainPanel.getHeight()) {
					} else {
						hide(null);
					}
				}
			}

		});
	}

	@Override
	public void hide(Action action) {
		if (listener != null) {
			listener.showItem(petKey);
		}
		super.hide(action);
	}

	@Override
	public void onChildChanged(BasePopup popup, String result) {
		popup.hide(null);
		chooseOption = result;
		if (chooseOption.length() > 0) {
			String[] tmp = chooseOption.split(",");
			// Each localized name loses its " {0}" placeholder and percent sign, so only bare
			// names are listed under a gold header, using libGDX colour markup.
			String s = "[GOLD]" + GameUtils.localize("other.option.set") + "\n[LIGHT_GRAY]";
			for (int i = 0; i < tmp.length; i++) {
				s = i == 0 ? s + GameUtils.localize("item.option." + tmp[i]).replace(" {0}", "").replace("%", "") : s + "\n" + GameUtils.localize("item.option." + tmp[i]).replace(" {0}", "").replace("%", "");
			}
			if (getStage() != null) {
				GameUtils.showFloatMessage(getStage(), s, 3F);
			}
			// Built once and reused, placed at y -65, below mainPanel's bottom edge.
			if (optionSetPanel == null) {
				optionSetPanel = new Table();
				optionSetPanel.setBounds(20, -65, 200, 60);
				optionSetLabel = new Label("", GameUtils.getSecondaryButtonStyle());
				optionSetLabel.setBounds(0, 0, 100, 60);
				optionSetLabel.setAlignment(10);
				optionSetPanel.addActor(optionSetLabel);
				Image btn = new Image(GameUtils.getAtlas("gui").findRegion("btn_close_n2"));
				btn.setBounds(80, 40, 20, 20);
				// Clearing the set makes tryOperate halt on any option of the checked tier again.
				btn.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						chooseOption = "";
						optionSetPanel.remove();
					}
				});
				optionSetPanel.addActor(btn);

				// Outside Korean, the close icon moves right and the text shrinks.
				if (!GameSave.getInstance().getLanguage().equals("ko")) {
					btn.setX(95);
					optionSetLabel.setFontScale(0.9f);
				}
			}
			optionSetLabel.setText(s);
			mainPanel.addActor(optionSetPanel);
		} else {
			if (optionSetPanel != null) {
				optionSetPanel.remove();
			}
		}
	}

	/**
	 * Resets the repeat timers, confirmation flag and chosen set, clears all rows, then fills them
	 * from pet data. The operate button ends enabled only when the level is above 0 and at least
	 * one enabled row is unlocked.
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
			optionSetPanel.remove();
		}
		refreshMagicStones();
		for (int i = 0; i < opTextButton.length; i++) {
			opTextButton[i].setText("");
			opInfoButton[i].setDisabled(true);
			opLockIcon[i].setVisible(false);
			opDataL[i] = "";
			opDataL2[i] = "";
			opDataL3[i] = "";
		}

		String[] petData = GameData.getInstance().getPetData(petKey);

		if (petData != null) {

			// The local grade shadows the field and also picks the cost row below; the field is
			// updated for later cost and help lookups.
			int grade = GameUtils.parseIntSafe(petData[3]);
			int gradeLevel = GameUtils.parseIntSafe(petData[4]);
			this.grade = grade;

			// Names and values alternate in columns 13 to 18: row 0 uses 13/14, row 1 15/16, row 2
			// 17/18. tryOperate writes back to the same columns.
			String opData = GameUtils.orEmptyString(petData[13]);
			String opData2 = GameUtils.orEmptyString(petData[14]);
			String opData3 = GameUtils.orEmptyString(petData[15]);
			String opData4 = GameUtils.orEmptyString(petData[16]);
			String opData5 = GameUtils.orEmptyString(petData[17]);
			String opData6 = GameUtils.orEmptyString(petData[18]);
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
			// Here lockCount counts enabled rows and useMaxCount counts enabled locked rows. For a
			// level 4 pet, rows 0 and 1 open and row 2 keeps its overlay.
			for (int j = 0; j < opInfoButton.length; j++) {
				if (gradeGoalLevels[j] <= gradeLevel) {
					opInfoButton[j].setDisabled(false);
					opLockBg[j].setVisible(false);
				} else {
					opInfoButton[j].setDisabled(true);
					opLockBg[j].setVisible(true);
				}

				if (!opInfoButton[j].isDisabled()) {
					lockCount++;
				}

				// Checked state and lock icon follow the stored flag even on disabled rows, but
				// only enabled rows count toward the cost.
				if (this.opDataL3[j].length() > 0) {
					opInfoButton[j].setChecked(true);
					opLockIcon[j].setVisible(true);
					if (!opInfoButton[j].isDisabled()) {
						useMaxCount++;
					}
				} else {
					opInfoButton[j].setChecked(false);
					opLockIcon[j].setVisible(false);
				}

				if (this.opDataL[j].length() > 0) {
					// rollOption with the stored value looks up that option's tier; element 2 is
					// the tier that colours the text.
					String[] l = GameData.getInstance().rollOption(this.grade, "grade", this.opDataL[j], Float.parseFloat(this.opDataL2[j]));
					int optionLevel = Integer.parseInt(l[2]);
					opTextButton[j].setText(GameUtils.localizeWithArg("item.option." + this.opDataL[j], this.opDataL2[j]));
					opTextButton[j].setColor(GameUtils.getColorByTier(optionLevel));
				} else {
					if (!opInfoButton[j].isDisabled()) {
						opTextButton[j].setText("");
					}
				}
			}
			// 해금된 옵션이 있을때
			if (gradeLevel > 0) {
				// Example: grade 3, level 4, row 0 locked gives 2 enabled, 1 locked, useCount 1,
				// cost operateRequiredMagicStones[3][1] = 300, and the method returns with the
				// button enabled.
				int useCount = lockCount - useMaxCount;
				int opDataInfo = lockCount - useCount;
				if (opDataInfo < 0) {
					opDataInfo = 0;
				}
				petOperateButton.setText(Integer.toString(operateRequiredMagicStones[grade][opDataInfo]));
				if (useCount > 0) {
					petOperateButton.setDisabled(false);
					return;
				}
			} else {
				// With no opened row, cost column 0 is shown and the button falls through to
				// disabled.
				petOperateButton.setText(Integer.toString(operateRequiredMagicStones[grade][0]));
			}
		} else {
			// For a pet with no data, the previous grade field picks the cost row.
			petOperateButton.setText(Integer.toString(operateRequiredMagicStones[grade][0]));
		}
		petOperateButton.setDisabled(true);
	}

	/**
	 * Shows the stored stone count; skipped if called before the label exists.
	 */
	public void refreshMagicStones() {
		if (this.magicStoneLabel != null) {
			magicStoneLabel.setText(GameSave.getInstance().getMagicStone(true));
		}
	}

	/**
	 * Returns the help panel listing each option and value for the current grade. The layout is
	 * built on first use, and rows are refilled only when grade differs from the last fill.
	 */
	public Table getWeaponChanceHelpPanel() {
		if (weaponChanceHelpPanel == null) {
			weaponChanceHelpPanel = new Table().padTop(40);
			weaponChanceHelpPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("64")));
			weaponChanceHelpPanel.setBounds((float) (this.mainPanel.getWidth() / 2) - 250f, this.mainPanel.getY() - 145f, 500, 480);

			weaponChanceLabel = new Label("", GameUtils.getPrimaryButtonStyle());
			weaponChanceLabel.setBounds(weaponChanceHelpPanel.getWidth() / 2 - 60, weaponChanceHelpPanel.getHeight() - 55, 120, 20);

			weaponChanceLabel.setAlignment(1);
			weaponChanceHelpPanel.addActor(weaponChanceLabel);

			Image statLabelLine = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
			statLabelLine.setBounds(weaponChanceHelpPanel.getWidth() / 2 - 200, weaponChanceLabel.getY() - 30, 400, 12);
			weaponChanceHelpPanel.addActor(statLabelLine);

			for (int i = 0; i < weaponOptionSize; ++i) {
				weaponChanceTexts[i] = new Label("", GameUtils.getPrimaryButtonStyle());
				weaponChanceTexts[i].setFontScale(0.95f);
				weaponChanceValueTexts[i] = new Label("", GameUtils.getPanelButtonStyle());
				weaponChanceValueTexts[i].setAlignment(8);
				weaponChanceValueTexts[i].setColor(Color.LIGHT_GRAY);
				weaponChanceValueTexts[i].setFontScale(0.95f);

				// Korean uses a narrower name column and a wider value column than other
				// languages.
				if (GameData.getInstance().language.equals("ko")) {
					weaponChanceHelpPanel.add(weaponChanceTexts[i]).width(240).height(20).padBottom(10).padLeft(60);
					weaponChanceHelpPanel.add(weaponChanceValueTexts[i]).width(180).height(20).padBottom(10).row();
				} else {
					weaponChanceHelpPanel.add(weaponChanceTexts[i]).width(290).height(20).padBottom(10).padLeft(60);
					weaponChanceHelpPanel.add(weaponChanceValueTexts[i]).width(140).height(20).padBottom(10).row();
				}
			}

			// The footer line is built once with fixed percentages in colour markup.
			Label wcLabel2 = new Label(GameUtils.localize("other.weaponChanceInfo") + " :  [LIGHT_GRAY]40%  [ROYAL]30%  [FOREST]22%  [PURPLE]6%  [SCARLET]1.5%  [GOLD]0.5%", GameUtils.getSecondaryButtonStyle());
			wcLabel2.setBounds(weaponChanceHelpPanel.getWidth() / 2 - 150, 32, 300, 20);
			wcLabel2.setAlignment(1);
			wcLabel2.setFontScale(0.95f);
			weaponChanceHelpPanel.addActor(wcLabel2);
		}

		if (weaponChanceLabelState != grade) {
			for (int i = 0; i < weaponOptionSize; ++i) {
				weaponChanceTexts[i].setText("");
				weaponChanceValueTexts[i].setText("");
			}

			// Reads the option table at index grade - 1, each entry a name and value; rows past
			// its length stay blank because all ten were cleared first.
			String[][] data = GameData.getInstance().petOptionTables[grade - 1];
			for (int i = 0; i < data.length; ++i) {
				String[] t = data[i];
				String name = t[0];
				String value = t[1];
				String type = "%";
				// se2t values show no percent sign; every other option gets one.
				if (name.equals("se2t")) {
					type = "";
				}
				weaponChanceTexts[i].setText(GameUtils.localize("item.option." + name).replace(" {0}", "").replace("%", ""));
				weaponChanceValueTexts[i].setText("( " + value + type + " )");
			}

			weaponChanceLabel.setText(GameUtils.getColorTag(grade) + GameUtils.localize("item.grade" + grade) + " [WHITE]" + GameUtils.localize("other.option.info"));
		}

		weaponChanceLabelState = grade;

		return weaponChanceHelpPanel;
	}

	/**
	 * Performs one reroll step, called repeatedly by act while the button is held and once by the
	 * confirm dialog. It does nothing without pet data or when the button is disabled. Otherwise
	 * it stops at a wanted option, stops when stones are short, or charges the cost and rerolls.
	 * Exceptions are printed and swallowed.
	 */
	public void tryOperate() {
		String[] petData = GameData.getInstance().getPetData(petKey);

		if (petData != null) {

			int lockCount = 0;
			int useMaxCount = 0;
			boolean checkState = true;
			try {
				if (this.petOperateButton.isDisabled()) {
					return;
				}
				// lockCount counts enabled unchecked rows, the ones to reroll; useMaxCount counts
				// checked rows.
				for (int i = 0; i < opInfoButton.length; i++) {
					if (!opInfoButton[i].isDisabled() && !opInfoButton[i].isChecked()) // 언락
					{
						lockCount++;
					}

					if (opInfoButton[i].isChecked())
					{
						useMaxCount++;
					} else {
						// Skipped once the user confirmed to continue
						if (!this.operateRst)
						{
							// Looks up the current option's tier for each unchecked row with a
							// value. A match to the checked box (grade 5 box: tier 5 or 6; grade 6
							// box: tier 6) halts the hold and clears checkState. This happens when
							// no set is chosen or when the name followed by a comma appears in
							// chooseOption.
							String optionName = opDataL[i];
							String optionValue = opDataL2[i];
							if (!optionValue.equals("")) {
								String[] l = GameData.getInstance().rollOption(this.grade, "grade", optionName, Float.parseFloat(optionValue));
								String optionLevel = l[2];
								if ((checkboxChoose5Option.isChecked() && (optionLevel.equals("5") || optionLevel.equals("6"))) || (checkboxChoose6Option.isChecked() && optionLevel.equals("6"))) {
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
					// opDataInfo works out to useMaxCount. Three enabled rows with one locked give
					// lockCount 2, useMaxCount 1, useCount 1 and opDataInfo 1.
					int useCount = lockCount - useMaxCount;
					int opDataInfo = lockCount - useCount;
					if (opDataInfo < 0) {
						opDataInfo = 0;
					}
					if (this.operateRst || checkState) {
						String magicStonePrice = GameSave.getInstance().getMagicStone(false);
						// The balance string is parsed as a long; a non-numeric value throws into
						// the catch below.
						long magicStonePriceL = Long.parseLong(magicStonePrice);

						long price = operateRequiredMagicStones[grade][opDataInfo];
						// Too few stones end the hold and clear the confirmation flag, so the next
						// press checks wanted options again.
						if (price > magicStonePriceL) {
							this.operating = false; //재료석 없을때 
							this.operateRst = false;
							if (getStage() != null) {
								GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.buy.magicStone"), 1.0f);
							}
							return;
						}

						// The price is applied to the stored balance before any row changes, and
						// the counter is refreshed.
						GameSave.getInstance().changeMagicStone(false, price);
						refreshMagicStones();

						if (autoPanelState) {
							GameData.getInstance().setStatUpdateMode(0);
						}

						for (int i = 0; i < opInfoButton.length; i++) {
							if (!opInfoButton[i].isDisabled() && !opInfoButton[i].isChecked()) // 언락
							{
								String grade = this.opDataL[i];
								// With an empty name and zero value, rollOption returns a new
								// option: element 0 is the name, 1 the value, 2 the tier.
								String[] l = GameData.getInstance().rollOption(this.grade, "", "", 0f);
								String opDataError = l[0];
								String opDataError2 = l[1];
								int optionLevel = Integer.parseInt(l[2]);

								// Saves the new option encoded under "op" and "opData" plus the
								// row number and at pet data 13 + 2i and 14 + 2i. The row arrays
								// keep the plain strings for display and later checks.
								GameSave.getInstance().updateRowById("pet", "op" + (i + 1), GameUtils.encodeString(opDataError), "opData" + (i + 1), GameUtils.encodeString(opDataError2), GameUtils.getTranslation(this.petKey));

								petData[13 + 2 * i] = GameUtils.encodeString(opDataError);
								petData[13 + 2 * i + 1] = GameUtils.encodeString(opDataError2);
								opDataL[i] = opDataError;
								opDataL2[i] = opDataError2;

								opTextButton[i].setText(GameUtils.localizeWithArg("item.option." + opDataError, opDataError2));
								opTextButton[i].setColor(GameUtils.getColorByTier(optionLevel));

							}
						}
						SoundManager.getInstance().playSoundVolume("btnClick2", 0.3f);
						//자동모드일때만
						if (autoPanelState) {
							GameData.getInstance().refreshResources();
							GameData.getInstance().setStatUpdateMode(1);
							GameUtils.showUpgradeMessage(getStage(), 300);
						}
						// Once the press has lasted 0.6 seconds, the interval drops from 0.12 to
						// 0.06 until the next press resets it.
						if (operateAnimationTimeCount >= 0.6f) {
							operateTimeCount2 = 0.06f;
						}
						this.operateRst = false;
					} else {
						// A wanted option was rolled: ask before rerolling it
						this.operating = false;
						// The listener is created once and reused. Confirming sets operateRst and
						// calls tryOperate once, skipping the wanted-option check; holding does
						// not resume.
						if (confirmDialogOperateClickListener == null) {
							confirmDialogOperateClickListener = new ChangeListener() {
								@Override
								public void changed(ChangeListener.ChangeEvent event, Actor actor) {
									operateRst = true;
									GameUtils.confirmDialog().hide(null);
									tryOperate();
								}
							};
						}
						if (getStage() != null) {
							GameUtils.showConfirmDialog(getStage()).configure("common", confirmDialogOperateClickListener, GameUtils.localize("other.notice"), GameUtils.localize("confirm.opdata"), "", "");
						}
					}
				} else {
					// No enabled unlocked row is left, so the button is disabled.
					petOperateButton.setDisabled(true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each frame while operating, adds delta to both timers and calls tryOperate whenever the
	 * count reaches the current interval, then restarts the count; tryOperate can clear operating
	 * to end the repeats.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		if (operating) {
			operateTimeCount += delta;
			operateAnimationTimeCount += delta;
			if (operateTimeCount >= operateTimeCount2) {
				operateTimeCount = 0f;
				tryOperate();
			}
		}
	}

}
