package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import graphics.BitmapFont;
import graphics.TextureRegion;
import listeners.ChangeListener;
import listeners.ClickListener;
import listeners.TextureRegionDrawable;
import render.Color;
import scene.Actor;
import scene.InputEvent;
import scene.InputListener;
import scene.Touchable;
import ui.ButtonGroup;
import ui.CheckBox;
import ui.Image;
import ui.Label;
import ui.Table;
import ui.TextButton;
import ui.Window;

/**
 * Popup for rolling tower options with magic stones. Ten rows are reused for each batch, and the
 * checked batch decides which ten options they show. Holding the stone button repeats the roll.
 */
public class TowerOptionScreen extends BasePopup {
	ChangeListener confirmListener;
	TextButton stoneButton = null;
	/**
	 * Indexed by batch value * 10 + row, so it must cover every index that refreshOptions and the
	 * row listener can form.
	 */
	int[] clearedRounds = GameData.getInstance().towerUnlockRounds;
	
	f2.g_2[] optionRows = new f2.g_2[10];
	Label[] optionNameLabels = new Label[this.optionRows.length];
	Label[] optionValueLabels = new Label[this.optionRows.length];
	Label[] optionDescLabels = new Label[this.optionRows.length];
	Label[] optionPercentLabels = new Label[this.optionRows.length];
	Image[] lockIcons = new Image[this.optionRows.length];
	Image[] detailBackgrounds = new Image[this.optionRows.length];
	
	boolean pressHeld = false;
	float holdTimer = 0.0F;
	float holdInterval = 0.12F;
	float totalHoldTime = 0.0F;
	// set once the grade confirmation has been accepted, so the next roll skips the check
	boolean confirmPending = false;
	int currentRound = 0;
	int baseStoneCost = 100;
	int selectedOption = -1;
	
	Table popupPanel;
	Label stoneCountLabel;
	TextButton batchButton1;
	TextButton batchButton2;
	TextButton batchButton3;
	ButtonGroup<TextButton> batchGroup;
	ButtonGroup<f2.g_2> optionGroup;
	CheckBox grade5Item;
	CheckBox grade6Item;
	public TowerOptionScreen(final String screenName, Window.WindowStyle style) {
		super(screenName, style);
		(this.popupPanel = (new Table()).I1().E1(160.0F)).G1(new TextureRegionDrawable(GameUtils.atlas("gui").m("popupBg")));
		this.popupPanel.j0(0.0F, 60.0F, 600.0F, 880.0F);
		this.R1().H0(this.popupPanel);
		Actor popupTitleBg = new Image(GameUtils.atlas("gui").m("parchment"));
		popupTitleBg.j0(this.popupPanel.O() / 2.0F - 150.0F, this.popupPanel.B() - 50.0F, 300.0F, 60.0F);
		this.popupPanel.H0(popupTitleBg);
		Label titleLabel = new Label(GameUtils.localize("menu.battle.T.op2"), GameUtils.getPrimaryButtonStyle());
		titleLabel.j0(popupTitleBg.P(), popupTitleBg.R(), popupTitleBg.O(), 55.0F);
		titleLabel.O0(1);
		this.popupPanel.H0(titleLabel);
		Table stoneDisplayPanel = new Table();
		stoneDisplayPanel.G1(new TextureRegionDrawable(GameUtils.atlas("gui").m("titleBg2")));
		stoneDisplayPanel.j0(5.0F, this.popupPanel.B() - 1.0F, 140.0F, 40.0F);
		stoneDisplayPanel.y0(Touchable.enabled);
		Actor stoneIcon = new Image(GameUtils.atlas("icon").m("magicStone"));
		stoneIcon.j0(5.0F, 6.0F, 28.0F, 28.0F);
		stoneDisplayPanel.H0(stoneIcon);
		this.stoneCountLabel = new Label("", GameUtils.getPanelButtonStyle());
		this.stoneCountLabel.O0(16);
		this.stoneCountLabel.j0(50.0F, 5.0F, 80.0F, 30.0F);
		this.stoneCountLabel.R0(0.9F);
		stoneDisplayPanel.H0(this.stoneCountLabel);
		this.popupPanel.H0(stoneDisplayPanel);
		stoneDisplayPanel.o(new ClickListener() {
			@Override
			public void l(InputEvent event, float x, float y) {
				GameUtils.showPopup(TowerOptionScreen.this.L(), "magicStone", 60, 1000);
			}
		});
		// A missing value counts as round 1. A non-numeric saved value throws here.
		int lastRound = Integer.parseInt(GameSave.getInstance().getValueOr("battleTRound", "1"));
		TextButton.TextButtonStyle batchButtonStyle = new TextButton.TextButtonStyle();
		batchButtonStyle.a = new TextureRegionDrawable(GameUtils.atlas("gui").m("stage_frame_default"));
		batchButtonStyle.f = batchButtonStyle.b = new TextureRegionDrawable(GameUtils.atlas("gui").m("stage_frame_select"));
		batchButtonStyle.p = Assets.manager.x(Assets.numFont1Name, BitmapFont.class);
		Table batchPanel = new Table();
		batchPanel.j0(0.0F, popupTitleBg.R() - 65.0F, popupPanel.O(), 35.0F);
		this.batchButton1 = new TextButton("1", batchButtonStyle);
		this.batchButton1.o0("batch1");
		this.batchButton2 = new TextButton("2", batchButtonStyle);
		this.batchButton2.o0("batch2");
		this.batchButton3 = new TextButton("3", batchButtonStyle);
		this.batchButton3.o0("batch3");
		batchPanel.g1(this.batchButton1).x(40.0F).i(40.0F).q(20.0F);
		batchPanel.g1(this.batchButton2).x(40.0F).i(40.0F).q(20.0F);
		batchPanel.g1(this.batchButton3).x(40.0F).i(40.0F);
		popupPanel.H0(batchPanel);
		TextButton selectedBatchButton;
		// Picks the starting batch from the saved round: 1–100 gives batch 1, 101–200 batch 2,
		// 201–300 batch 3, and anything above 300 falls back to batch 1.
		if (lastRound > 100) {
			if (lastRound <= 200) {
				this.batchButton2.P1(true);
				selectedBatchButton = this.batchButton2;
			} else if (lastRound <= 300) {
				this.batchButton3.P1(true);
				selectedBatchButton = this.batchButton3;
			} else {
				this.batchButton1.P1(true);
				selectedBatchButton = this.batchButton1;
			}
		} else {
			this.batchButton1.P1(true);
			selectedBatchButton = this.batchButton1;
		}
		// The highlighted batch uses Color.z and the others keep Color.e, the same scheme the
		// batch listener applies.
		selectedBatchButton.V1().l0(Color.z);
		ChangeListener batchButtonListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				TextButton btn = (TextButton) actor;
				String btnName = btn.D();
				if (btn.L1()) {
					String batchNumber = btnName.replace("batch", "");
					
					try {
						if (batchNumber.equals("1")) {
							TowerOptionScreen.this.batchButton1.V1().l0(Color.z);
							TowerOptionScreen.this.batchButton2.V1().l0(Color.e);
							TowerOptionScreen.this.batchButton3.V1().l0(Color.e);
						} else if (batchNumber.equals("2")) {
							TowerOptionScreen.this.batchButton1.V1().l0(Color.e);
							TowerOptionScreen.this.batchButton2.V1().l0(Color.z);
							TowerOptionScreen.this.batchButton3.V1().l0(Color.e);
						} else if (batchNumber.equals("3")) {
							TowerOptionScreen.this.batchButton1.V1().l0(Color.e);
							TowerOptionScreen.this.batchButton2.V1().l0(Color.e);
							TowerOptionScreen.this.batchButton3.V1().l0(Color.z);
						}
						
						// Rows are reused, so switching batch must reload every row's labels and
						// lock state.
						TowerOptionScreen.this.refreshOptions();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};
		this.batchGroup = new ButtonGroup<>();
		this.batchGroup.h(1);
		this.batchGroup.i(1);
		this.batchGroup.a(this.batchButton1);
		this.batchGroup.a(this.batchButton2);
		this.batchGroup.a(this.batchButton3);
		this.batchButton1.o(batchButtonListener);
		this.batchButton2.o(batchButtonListener);
		this.batchButton3.o(batchButtonListener);
		
		Actor divider = new Image(GameUtils.atlas("gui").m("line4"));
		divider.j0(50.0F, batchPanel.R() - 30.0F, 500.0F, 12.0F);
		divider.y0(Touchable.disabled);
		popupPanel.H0(divider);
		this.optionGroup = new ButtonGroup<>();
		this.optionGroup.h(1);
		this.optionGroup.i(0);
		f2.g_2.a_2 optionButtonStyle = new f2.g_2.a_2();
		optionButtonStyle.a = new TextureRegionDrawable(GameUtils.atlas("gui").m("dropbox_C-board"));
		optionButtonStyle.f = new TextureRegionDrawable(GameUtils.atlas("gui").m("dropbox_C1-board"));
		optionButtonStyle.e = optionButtonStyle.a;
		
		for(int i = 0; i < this.optionRows.length; ++i) {
			this.optionRows[i] = new f2.g_2(optionButtonStyle);
			this.optionRows[i].j0(0.0F, 0.0F, 500.0F, 55.0F);
			this.optionRows[i].o0("opInfoBtn" + (i + 1));
			this.optionNameLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
			this.optionNameLabels[i].O0(8);
			this.optionNameLabels[i].j0(20.0F, 0.0F, 160.0F, 55.0F);
			this.optionNameLabels[i].y0(Touchable.disabled);
			// Only non-Korean text shrinks the fifth row's name label.
			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				if (i == 4) {
					this.optionNameLabels[i].R0(0.94F);
				}
			}
			this.optionValueLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			this.optionValueLabels[i].O0(16);
			this.optionValueLabels[i].j0(200.0F, 0.0F, 100.0F, 55.0F);
			this.optionValueLabels[i].y0(Touchable.disabled);
			this.optionDescLabels[i] = new Label("", GameUtils.getPrimaryButtonStyle());
			this.optionDescLabels[i].R0(0.9F);
			this.optionDescLabels[i].O0(16);
			this.optionDescLabels[i].j0(240.0F, 0.0F, 100.0F, 50.0F);
			this.optionDescLabels[i].y0(Touchable.disabled);
			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				this.optionDescLabels[i].B0(265.0F);
			}
			this.optionPercentLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			this.optionPercentLabels[i].O0(16);
			this.optionPercentLabels[i].j0(365.0F, 0.0F, 100.0F, 55.0F);
			this.optionPercentLabels[i].R0(0.9F);
			this.optionPercentLabels[i].l0(Color.f);
			this.optionPercentLabels[i].y0(Touchable.disabled);
			// The lock background is added only here, from the round read at construction.
			// refreshOptions does not add or remove it.
			if (i + 1 > lastRound) {
				Actor lockBg = new Image(GameUtils.atlas("gui").m("detailBg"));
				lockBg.o0("lockBg");
				lockBg.j0(0.0F, 0.0F, 500.0F, 55.0F);
				lockBg.y0(Touchable.disabled);
				this.optionRows[i].H0(lockBg);
				this.optionRows[i].R1(true);
			}
			this.detailBackgrounds[i] = new Image(GameUtils.atlas("gui").m("detailBg"));
			this.detailBackgrounds[i].j0(0.0F, 0.0F, 500.0F, 55.0F);
			this.detailBackgrounds[i].y0(Touchable.disabled);
			this.detailBackgrounds[i].z0(false);
			this.lockIcons[i] = new Image(GameUtils.atlas("icon").m("stage_frame_icon_lock"));
			this.lockIcons[i].j0(20.0F, 15.0F, 20.0F, 24.0F);
			this.lockIcons[i].y0(Touchable.disabled);
			this.lockIcons[i].z0(false);
			this.optionRows[i].H0(this.optionNameLabels[i]);
			this.optionRows[i].H0(this.optionValueLabels[i]);
			this.optionRows[i].H0(this.optionPercentLabels[i]);
			this.optionRows[i].H0(this.detailBackgrounds[i]);
			this.optionRows[i].H0(this.lockIcons[i]);
			this.optionRows[i].H0(this.optionDescLabels[i]);
			this.optionGroup.a(this.optionRows[i]);
			this.popupPanel.g1(this.optionRows[i]).x(500.0F).i(55.0F).o(5.0F).s();
			this.optionRows[i].o(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Actor optionBtn = (f2.g_2) event.e();
					
					try {
						int currentBatch = TowerOptionScreen.this.batchGroup.g();
						String batchKey = optionBtn.D().replace("opInfoBtn", "");
						// Same mapping as refreshOptions: the 1-based row number, plus ten per
						// batch value, minus one. For example, opInfoBtn3 with batch value 1 gives
						// 3 + 10 - 1 = 12.
						int optionIndex = Integer.parseInt(batchKey) + currentBatch * 10 - 1;
						TowerOptionScreen.this.selectedOption = optionIndex;
						// Must match the cost formula in purchaseSelected. Index 12 costs 100 +
						// 120 = 220.
						int stoneCost = TowerOptionScreen.this.baseStoneCost + optionIndex * 10;
						TowerOptionScreen.this.stoneButton.a2(Integer.toString(stoneCost));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
		
		CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
		checkBoxStyle.a = new TextureRegionDrawable(new TextureRegion(GameUtils.atlas("icon").m("checkbox_off2")));
		checkBoxStyle.f = checkBoxStyle.b = new TextureRegionDrawable(new TextureRegion(GameUtils.atlas("icon").m("checkbox_on")));
		checkBoxStyle.p = Assets.manager.x(Assets.koFont2Name, BitmapFont.class);
		ButtonGroup<CheckBox> gradeCheckGroup = new ButtonGroup<>();
		gradeCheckGroup.i(1);
		gradeCheckGroup.h(1);
		this.grade5Item = new CheckBox(GameUtils.localize("item.grade5"), checkBoxStyle);
		this.grade5Item.j0(40.0F, 37.0F, 40.0F, 40.0F);
		
		this.grade5Item.V1().o(60.0F);
		if (GameSave.getInstance().getLanguage().equals("ko")) {
			this.grade5Item.U1().R0(0.9F);
		} else {
			this.grade5Item.U1().R0(0.75F);
		}
		this.grade5Item.U1().l0(GameUtils.getColorByTier(5));
		popupPanel.H0(this.grade5Item);
		this.grade6Item = new CheckBox(GameUtils.localize("item.grade6"), checkBoxStyle);
		this.grade6Item.j0(this.grade5Item.P() + this.grade5Item.O() + 10.0F, this.grade5Item.R(), this.grade5Item.O(), this.grade5Item.B());
		this.grade6Item.V1().o(60.0F);
		if (GameSave.getInstance().getLanguage().equals("ko")) {
			this.grade6Item.U1().R0(0.9F);
		} else {
			this.grade6Item.U1().R0(0.75F);
		}
		this.grade6Item.U1().l0(GameUtils.getColorByTier(6));
		popupPanel.H0(this.grade6Item);
		gradeCheckGroup.a(this.grade5Item);
		gradeCheckGroup.a(this.grade6Item);
		this.stoneButton = new TextButton("", GameUtils.getDarkButton());
		this.stoneButton.j0(popupPanel.O() / 2.0F - 90.0F, 32.0F, 180.0F, 70.0F);
		this.stoneButton.W1().p(10.0F);
		Actor stoneBtnIcon = new Image(GameUtils.atlas("icon").m("magicStone"));
		stoneBtnIcon.j0(15.0F, 22.0F, 28.0F, 28.0F);
		this.stoneButton.H0(stoneBtnIcon);
		this.stoneButton.o(new InputListener() {
			@Override
			public boolean i(InputEvent event, float x, float y, int pointer, int button) {
				// Starting the timer at 0.4, above the 0.12 interval, makes the first frame of a
				// press roll at once. Later rolls repeat every interval while held.
				TowerOptionScreen.this.holdTimer = 0.4F;
				TowerOptionScreen.this.holdInterval = 0.12F;
				TowerOptionScreen.this.totalHoldTime = 0.0F;
				TowerOptionScreen.this.pressHeld = true;
				return true;
			}
			@Override
			public void k(InputEvent event, float x, float y, int pointer, int button) {
				TowerOptionScreen.this.pressHeld = false;
			}
		});
		this.popupPanel.H0(this.stoneButton);
		// Taps on the popup's own backdrop close it, except taps inside the panel bounds.
		this.popupPanel.H0(this.createExitButton(this.popupPanel.O() - 50.0F, this.popupPanel.B() - 45.0F));
		this.o(new ClickListener() {
			@Override
			public void l(InputEvent event, float x, float y) {
				if (event.e() instanceof TowerOptionScreen) {
					// Left and bottom edges are exclusive and right and top are inclusive, so a
					// tap exactly on the left or bottom edge closes the popup.
					if (x > TowerOptionScreen.this.popupPanel.P() && x <= TowerOptionScreen.this.popupPanel.P() + TowerOptionScreen.this.popupPanel.O() && y > TowerOptionScreen.this.popupPanel.R() && y <= TowerOptionScreen.this.popupPanel.R() + TowerOptionScreen.this.popupPanel.B()) {
						return;
					}

					TowerOptionScreen.this.hide(null);
				}

			}
		});
	}
	
	@Override
	public void openPopup() {
		super.openPopup();
		// Clears hold state and any pending confirmation so nothing carries over from the last
		// opening.
		this.confirmPending = false;
		this.pressHeld = false;
		this.holdTimer = 0.0F;
		this.holdInterval = 0.12F;
		this.totalHoldTime = 0.0F;
		this.selectedOption = -1;
		this.optionGroup.j();
		// Re-read before refreshOptions because the lock check compares each entry against this
		// round.
		this.currentRound = Integer.parseInt(GameSave.getInstance().getValueOr("battleTRound", "1"));
		this.refreshOptions();
		this.refreshStoneCount();
		// No row is selected yet, so the button shows the cost of index 0.
		this.stoneButton.a2(Integer.toString(this.baseStoneCost));
	}
	
	public void refreshStoneCount() {
		if (this.stoneCountLabel != null) {
			this.stoneCountLabel.U0(GameSave.getInstance().getMagicStone(true));
		}

	}
	
	public void refreshOptions() {
		int currentBatch = this.batchGroup.g();
		
		for(int i = 0; i < this.optionRows.length; ++i) {
			int optionIndex = currentBatch * 10 + i;
			// An entry that is not below the current round stays locked and shows the round it
			// needs. Its option data is not loaded.
			if (this.clearedRounds[optionIndex] >= this.currentRound) {
				this.optionRows[i].R1(true);
				this.optionNameLabels[i].U0("");
				this.optionValueLabels[i].U0("");
				this.optionDescLabels[i].U0(GameUtils.localizeWithArg("quest.QM10t", Integer.toString(this.clearedRounds[optionIndex])));
				this.optionDescLabels[i].l0(Color.C);
				this.optionDescLabels[i].z0(true);
				this.optionPercentLabels[i].U0("");
				this.detailBackgrounds[i].z0(true);
				this.lockIcons[i].z0(true);
			} else {
				String[] opData = GameData.getInstance().getDataInfo("tower" + optionIndex);
				if (opData != null) {
					String optionName = opData[1];
					String optionValues = GameUtils.orEmptyString(opData[2]);
					String percent = opData[3];
					this.optionNameLabels[i].U0(GameUtils.localize("item.option." + optionName));
					// A row with no values yet shows the set-up help text instead of a value and
					// grade colour.
					if (optionValues.length() > 0) {
						this.optionValueLabels[i].U0(optionValues + "%");
						String grade = GameData.getInstance().calcOption("grade", optionName, optionValues, percent);
						this.optionValueLabels[i].l0(GameUtils.getColorByTier(Integer.parseInt(grade)));
						this.optionDescLabels[i].z0(false);
					} else {
						this.optionRows[i].P1(false);
						this.optionValueLabels[i].U0("");
						this.optionDescLabels[i].U0(GameUtils.localize("other.option.set.help"));
						this.optionDescLabels[i].l0(Color.f);
						this.optionDescLabels[i].z0(true);
					}
					
					this.optionPercentLabels[i].U0("(" + percent + "%)");
				}
				
				this.optionRows[i].R1(false);
				this.detailBackgrounds[i].z0(false);
				this.lockIcons[i].z0(false);
			}
		}
	}
	
	public void purchaseSelected() {
		try {
			int selectedIdx = this.optionGroup.g();
			// Nothing selected: stop the hold so the message is not repeated on every interval.
			if (selectedIdx < 0) {
				this.pressHeld = false;
				GameUtils.showMessage(this.L(), GameUtils.localize("error.no.option"));
				return;
			}
			
			// A non-numeric stone count throws and is caught below, so nothing is rolled or
			// charged.
			long playerStones = Long.parseLong(GameSave.getInstance().getMagicStone(false));
			// Uses selectedOption from the row listener, which already includes the batch offset.
			// selectedIdx is only the row within the current ten.
			long totalCost = this.baseStoneCost + this.selectedOption * 10;
			if (totalCost > playerStones) {
				GameUtils.showMessage(this.L(), GameUtils.localize("error.buy.magicStone"));
				this.pressHeld = false;
				return;
			}
			
			String saveKey = "tower" + this.selectedOption;
			String[] opData = GameData.getInstance().getDataInfo(saveKey);
			if (opData != null) {
				String optionName = opData[1];
				String optionValues = GameUtils.orEmptyString(opData[2]);
				String percent = opData[3];
				String upgrade = opData[4];
				
				// Ask for confirmation before re-rolling an option whose grade is checked for protection
				if (!this.confirmPending && optionValues.length() > 0) {
					String grade = GameData.getInstance().calcOption("grade", optionName, optionValues, percent);
					if (this.grade5Item.L1() && (grade.equals("5") || grade.equals("6")) || this.grade6Item.L1() && grade.equals("6")) {
						// The hold stops so the repeat loop does not keep reopening the dialog.
						this.pressHeld = false;
						
						// Created once and reused. Accepting sets confirmPending and re-enters
						// this method, which then skips the grade check for that one roll.
						if (this.confirmListener == null) {
							this.confirmListener = new ChangeListener() {
								@Override
								public void changed(ChangeEvent event, Actor actor) {
									TowerOptionScreen.this.confirmPending = true;
									GameUtils.getConfirmDialog().hide(null);
									TowerOptionScreen.this.purchaseSelected();
								}
							};
						}
						
						if (this.L() != null) {
							GameUtils.showConfirmDialog(this.L())
								.open("common", this.confirmListener, GameUtils.localize("other.notice"), GameUtils.localize("confirm.opdata"), "", "");
						}
						return;
					}
				}
				
				// Roll new option consuming stones
				this.optionDescLabels[selectedIdx].z0(false);
				// For rows whose fifth field is "Y", the upgrade state is 0 while the roll is made
				// and 1 after it is saved.
				if (upgrade.equals("Y")) {
					GameData.getInstance().setUpgradeState(0);
				}
				
				// Computes the new values, then their grade from those values. The grade only
				// picks the label colour.
				String newOptionValues = GameData.getInstance().calcOption("", optionName, optionValues, percent);
				String newGrade = GameData.getInstance().calcOption("grade", optionName, newOptionValues, percent);
				
				// Save to database
				String saveValue = GameSave.getInstance().encodeValue(newOptionValues);
				// Persisted before the stones are taken, so a failure when saving leaves the
				// stones unspent.
				GameSave.getInstance().updateRow("datainfos", "etc1", saveValue, GameUtils.getTranslation(saveKey));
				opData[2] = GameUtils.encodeString(newOptionValues);
				
				this.optionValueLabels[selectedIdx].U0(newOptionValues + "%");
				this.optionValueLabels[selectedIdx].l0(GameUtils.getColorByTier(Integer.parseInt(newGrade)));
				GameSave.getInstance().changeMagicStone(false, totalCost);
				this.refreshStoneCount();
				// Called on every successful roll with the round read when the popup opened.
				GameData.getInstance().updateTowerRound(this.currentRound);
				SoundManager.getInstance().playEffectPooled("btnClick2", 0.3F);
				
				if (upgrade.equals("Y")) {
					GameData.getInstance().setUpgradeState(1);
					GameUtils.showUpgradeMessage(this.L(), 120.0F);
				}
				
				// After 0.6 s of continuous hold, repeats speed up to every 0.06 s. The next press
				// sets 0.12 again.
				if (this.totalHoldTime >= 0.6F) {
					this.holdInterval = 0.06F;
				}
				
				// The confirmation applies to a single roll only.
				this.confirmPending = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void l(float delta) {
		super.l(delta);
		if (this.pressHeld) {
			float holdThreshold = this.holdTimer + delta;
			this.holdTimer = holdThreshold;
			this.totalHoldTime += delta;
			if (holdThreshold >= this.holdInterval) {
				this.holdTimer = 0.0F;
				this.purchaseSelected();
			}

		}
	}
}
