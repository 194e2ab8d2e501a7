/*
 * Builds a popup where the player spends magic stones to re-roll tower options, shown as ten rows
 * per page across three pages picked by the batch buttons. refreshOptions fills the rows from
 * GameData records named "tower" plus a global index, locking each row whose unlock round is not
 * below the saved battleTRound. A row click stores that global index and shows its stone price.
 * Holding the stone button makes act call purchaseSelected repeatedly; each call checks the stone
 * balance and grade protection, then rolls and saves new values and deducts the cost. openPopup
 * resets selection and hold state each time the popup opens.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

public class TowerOptionScreen extends BasePopup {
	ChangeListener confirmListener;
	TextButton stoneButton = null;
	/**
	 * Indexed by global option index (page * 10 + row), so it needs at least 30 entries for the
	 * three pages; a row stays locked while its entry is >= currentRound.
	 */
	int[] clearedRounds = GameData.getInstance().towerUnlockRounds;
	
	/**
	 * Every parallel array below takes its size from this one, and slot i of each belongs to row i
	 * on the current page.
	 */
	ImageButton[] optionRows = new ImageButton[10];
	Label[] optionNameLabels = new Label[this.optionRows.length];
	Label[] optionValueLabels = new Label[this.optionRows.length];
	Label[] optionDescLabels = new Label[this.optionRows.length];
	Label[] optionPercentLabels = new Label[this.optionRows.length];
	Image[] lockIcons = new Image[this.optionRows.length];
	Image[] detailBackgrounds = new Image[this.optionRows.length];
	
	/**
	 * pressHeld, holdTimer, holdInterval and totalHoldTime drive the press-and-hold repeat in act:
	 * holdTimer counts up to holdInterval, which drops from 0.12 to 0.06 seconds once
	 * totalHoldTime reaches 0.6.
	 */
	boolean pressHeld = false;
	float holdTimer = 0.0F;
	float holdInterval = 0.12F;
	float totalHoldTime = 0.0F;
	// set once the grade confirmation has been accepted, so the next roll skips the check
	boolean confirmPending = false;
	int currentRound = 0;
	/**
	 * Price of option index 0; each higher index adds 10 stones, so index 12 costs 100 + 12 * 10 =
	 * 220.
	 */
	int baseStoneCost = 100;
	/**
	 * Global option index chosen by the last row click, or -1 when nothing is chosen.
	 * purchaseSelected decides whether anything is selected from the optionGroup check, not from
	 * this value.
	 */
	int selectedOption = -1;
	
	Table popupPanel;
	Label stoneCountLabel;
	TextButton batchButton1;
	TextButton batchButton2;
	TextButton batchButton3;
	ButtonGroup<TextButton> batchGroup;
	ButtonGroup<ImageButton> optionGroup;
	CheckBox grade5Item;
	CheckBox grade6Item;
	public TowerOptionScreen(final String screenName, Window.WindowStyle style) {
		super(screenName, style);
		(this.popupPanel = (new Table()).top().padTop(160.0F)).setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		this.popupPanel.setBounds(0.0F, 60.0F, 600.0F, 880.0F);
		this.getContentTable().addActor(this.popupPanel);
		Actor popupTitleBg = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		popupTitleBg.setBounds(this.popupPanel.getWidth() / 2.0F - 150.0F, this.popupPanel.getHeight() - 50.0F, 300.0F, 60.0F);
		this.popupPanel.addActor(popupTitleBg);
		Label titleLabel = new Label(GameUtils.localize("menu.battle.T.op2"), GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(popupTitleBg.getX(), popupTitleBg.getY(), popupTitleBg.getWidth(), 55.0F);
		titleLabel.setAlignment(1);
		this.popupPanel.addActor(titleLabel);
		Table stoneDisplayPanel = new Table();
		stoneDisplayPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
		stoneDisplayPanel.setBounds(5.0F, this.popupPanel.getHeight() - 1.0F, 140.0F, 40.0F);
		stoneDisplayPanel.setTouchable(Touchable.enabled);
		Actor stoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
		stoneIcon.setBounds(5.0F, 6.0F, 28.0F, 28.0F);
		stoneDisplayPanel.addActor(stoneIcon);
		this.stoneCountLabel = new Label("", GameUtils.getPanelButtonStyle());
		this.stoneCountLabel.setAlignment(16);
		this.stoneCountLabel.setBounds(50.0F, 5.0F, 80.0F, 30.0F);
		this.stoneCountLabel.setFontScale(0.9F);
		stoneDisplayPanel.addActor(this.stoneCountLabel);
		this.popupPanel.addActor(stoneDisplayPanel);
		stoneDisplayPanel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameUtils.showPopup(TowerOptionScreen.this.getStage(), "magicStone", 60, 1000);
			}
		});
		// Used only for the page preselection and the row locks set at build time; openPopup
		// rereads the round for everything else.
		int lastRound = Integer.parseInt(GameSave.getInstance().getValueOr("battleTRound", "1"));
		TextButton.TextButtonStyle batchButtonStyle = new TextButton.TextButtonStyle();
		batchButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("stage_frame_default"));
		batchButtonStyle.checked = batchButtonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("stage_frame_select"));
		batchButtonStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
		Table batchPanel = new Table();
		batchPanel.setBounds(0.0F, popupTitleBg.getY() - 65.0F, popupPanel.getWidth(), 35.0F);
		this.batchButton1 = new TextButton("1", batchButtonStyle);
		this.batchButton1.setName("batch1");
		this.batchButton2 = new TextButton("2", batchButtonStyle);
		this.batchButton2.setName("batch2");
		this.batchButton3 = new TextButton("3", batchButtonStyle);
		this.batchButton3.setName("batch3");
		batchPanel.add(this.batchButton1).width(40.0F).height(40.0F).padRight(20.0F);
		batchPanel.add(this.batchButton2).width(40.0F).height(40.0F).padRight(20.0F);
		batchPanel.add(this.batchButton3).width(40.0F).height(40.0F);
		popupPanel.addActor(batchPanel);
		TextButton selectedBatchButton;
		// Pages cover 100 rounds each: round 150 preselects page 2 and round 250 page 3, while
		// rounds up to 100 or above 300 fall back to page 1.
		if (lastRound > 100) {
			if (lastRound <= 200) {
				this.batchButton2.setChecked(true);
				selectedBatchButton = this.batchButton2;
			} else if (lastRound <= 300) {
				this.batchButton3.setChecked(true);
				selectedBatchButton = this.batchButton3;
			} else {
				this.batchButton1.setChecked(true);
				selectedBatchButton = this.batchButton1;
			}
		} else {
			this.batchButton1.setChecked(true);
			selectedBatchButton = this.batchButton1;
		}
		selectedBatchButton.getLabel().setColor(Color.GOLDENROD);
		ChangeListener batchButtonListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				TextButton btn = (TextButton) actor;
				String btnName = btn.getName();
				// The group fires a change both for the button losing the check and for the one
				// gaining it; only the newly checked one runs this block.
				if (btn.isChecked()) {
					String batchNumber = btnName.replace("batch", "");
					
					try {
						if (batchNumber.equals("1")) {
							TowerOptionScreen.this.batchButton1.getLabel().setColor(Color.GOLDENROD);
							TowerOptionScreen.this.batchButton2.getLabel().setColor(Color.WHITE);
							TowerOptionScreen.this.batchButton3.getLabel().setColor(Color.WHITE);
						} else if (batchNumber.equals("2")) {
							TowerOptionScreen.this.batchButton1.getLabel().setColor(Color.WHITE);
							TowerOptionScreen.this.batchButton2.getLabel().setColor(Color.GOLDENROD);
							TowerOptionScreen.this.batchButton3.getLabel().setColor(Color.WHITE);
						} else if (batchNumber.equals("3")) {
							TowerOptionScreen.this.batchButton1.getLabel().setColor(Color.WHITE);
							TowerOptionScreen.this.batchButton2.getLabel().setColor(Color.WHITE);
							TowerOptionScreen.this.batchButton3.getLabel().setColor(Color.GOLDENROD);
						}
						
						// Switching page drops the row selection and resets the price label to the
						// base cost, because the same row now maps to a different option index.
						TowerOptionScreen.this.optionGroup.uncheckAll();
						TowerOptionScreen.this.selectedOption = -1;
						TowerOptionScreen.this.stoneButton.setText(Integer.toString(TowerOptionScreen.this.baseStoneCost));
						TowerOptionScreen.this.refreshOptions();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};
		this.batchGroup = new ButtonGroup<>();
		// A minimum and maximum of 1 keep exactly one page checked, so getCheckedIndex returns 0,
		// 1 or 2 wherever it is read.
		this.batchGroup.setMaxCheckCount(1);
		this.batchGroup.setMinCheckCount(1);
		this.batchGroup.add(this.batchButton1);
		this.batchGroup.add(this.batchButton2);
		this.batchGroup.add(this.batchButton3);
		this.batchButton1.addListener(batchButtonListener);
		this.batchButton2.addListener(batchButtonListener);
		this.batchButton3.addListener(batchButtonListener);
		
		Actor divider = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		divider.setBounds(50.0F, batchPanel.getY() - 30.0F, 500.0F, 12.0F);
		divider.setTouchable(Touchable.disabled);
		popupPanel.addActor(divider);
		this.optionGroup = new ButtonGroup<>();
		this.optionGroup.setMaxCheckCount(1);
		// Zero or one option row may be checked; purchaseSelected shows error.no.option when none
		// is.
		this.optionGroup.setMinCheckCount(0);
		ImageButton.ImageButtonStyle optionButtonStyle = new ImageButton.ImageButtonStyle();
		optionButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C-board"));
		optionButtonStyle.checked = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("dropbox_C1-board"));
		optionButtonStyle.disabled = optionButtonStyle.up;
		
		for(int i = 0; i < this.optionRows.length; ++i) {
			this.optionRows[i] = new ImageButton(optionButtonStyle);
			this.optionRows[i].setBounds(0.0F, 0.0F, 500.0F, 55.0F);
			this.optionRows[i].setName("opInfoBtn" + (i + 1));
			this.optionNameLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
			this.optionNameLabels[i].setAlignment(8);
			this.optionNameLabels[i].setBounds(20.0F, 0.0F, 160.0F, 55.0F);
			this.optionNameLabels[i].setTouchable(Touchable.disabled);
			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				if (i == 4) {
					this.optionNameLabels[i].setFontScale(0.94F);
				}
			}
			this.optionValueLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			this.optionValueLabels[i].setAlignment(16);
			this.optionValueLabels[i].setBounds(200.0F, 0.0F, 100.0F, 55.0F);
			this.optionValueLabels[i].setTouchable(Touchable.disabled);
			this.optionDescLabels[i] = new Label("", GameUtils.getPrimaryButtonStyle());
			this.optionDescLabels[i].setFontScale(0.9F);
			this.optionDescLabels[i].setAlignment(16);
			this.optionDescLabels[i].setBounds(240.0F, 0.0F, 100.0F, 50.0F);
			this.optionDescLabels[i].setTouchable(Touchable.disabled);
			if (!GameSave.getInstance().getLanguage().equals("ko")) {
				this.optionDescLabels[i].setX(265.0F);
			}
			this.optionPercentLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			this.optionPercentLabels[i].setAlignment(16);
			this.optionPercentLabels[i].setBounds(365.0F, 0.0F, 100.0F, 55.0F);
			this.optionPercentLabels[i].setFontScale(0.9F);
			this.optionPercentLabels[i].setColor(Color.LIGHT_GRAY);
			this.optionPercentLabels[i].setTouchable(Touchable.disabled);
			// At build time, rows whose 1-based number exceeds the last round get an extra
			// detailBg overlay and start disabled; refreshOptions later sets the enabled state of
			// every row on each page.
			if (i + 1 > lastRound) {
				Actor lockBg = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
				lockBg.setName("lockBg");
				lockBg.setBounds(0.0F, 0.0F, 500.0F, 55.0F);
				lockBg.setTouchable(Touchable.disabled);
				this.optionRows[i].addActor(lockBg);
				this.optionRows[i].setDisabled(true);
			}
			this.detailBackgrounds[i] = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
			this.detailBackgrounds[i].setBounds(0.0F, 0.0F, 500.0F, 55.0F);
			this.detailBackgrounds[i].setTouchable(Touchable.disabled);
			this.detailBackgrounds[i].setVisible(false);
			this.lockIcons[i] = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
			this.lockIcons[i].setBounds(20.0F, 15.0F, 20.0F, 24.0F);
			this.lockIcons[i].setTouchable(Touchable.disabled);
			this.lockIcons[i].setVisible(false);
			this.optionRows[i].addActor(this.optionNameLabels[i]);
			this.optionRows[i].addActor(this.optionValueLabels[i]);
			this.optionRows[i].addActor(this.optionPercentLabels[i]);
			// Children draw in the order they are added, so the detail background covers the three
			// labels before it, while the lock icon and description label added after it stay on
			// top.
			this.optionRows[i].addActor(this.detailBackgrounds[i]);
			this.optionRows[i].addActor(this.lockIcons[i]);
			this.optionRows[i].addActor(this.optionDescLabels[i]);
			this.optionGroup.add(this.optionRows[i]);
			this.popupPanel.add(this.optionRows[i]).width(500.0F).height(55.0F).padBottom(5.0F).row();
			this.optionRows[i].addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Actor optionBtn = (ImageButton) event.getTarget();
					
					try {
						int currentBatch = TowerOptionScreen.this.batchGroup.getCheckedIndex();
						String batchKey = optionBtn.getName().replace("opInfoBtn", "");
						// Converts the 1-based row name to a global index: opInfoBtn3 on page
						// index 1 gives 3 + 10 - 1 = 12, priced at 100 + 120 = 220 stones.
						int optionIndex = Integer.parseInt(batchKey) + currentBatch * 10 - 1;
						TowerOptionScreen.this.selectedOption = optionIndex;
						int stoneCost = TowerOptionScreen.this.baseStoneCost + optionIndex * 10;
						TowerOptionScreen.this.stoneButton.setText(Integer.toString(stoneCost));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
		
		CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle();
		checkBoxStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_off2")));
		checkBoxStyle.checked = checkBoxStyle.down = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("checkbox_on")));
		checkBoxStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
		ButtonGroup<CheckBox> gradeCheckGroup = new ButtonGroup<>();
		// Exactly one protection level is always checked. Grade 5 guards grades 5 and 6, and grade
		// 6 guards only grade 6.
		gradeCheckGroup.setMinCheckCount(1);
		gradeCheckGroup.setMaxCheckCount(1);
		this.grade5Item = new CheckBox(GameUtils.localize("item.grade5"), checkBoxStyle);
		this.grade5Item.setBounds(40.0F, 37.0F, 40.0F, 40.0F);
		
		this.grade5Item.getLabelCell().padBottom(60.0F);
		if (GameSave.getInstance().getLanguage().equals("ko")) {
			this.grade5Item.getLabel().setFontScale(0.9F);
		} else {
			this.grade5Item.getLabel().setFontScale(0.75F);
		}
		this.grade5Item.getLabel().setColor(GameUtils.getColorByTier(5));
		popupPanel.addActor(this.grade5Item);
		this.grade6Item = new CheckBox(GameUtils.localize("item.grade6"), checkBoxStyle);
		this.grade6Item.setBounds(this.grade5Item.getX() + this.grade5Item.getWidth() + 10.0F, this.grade5Item.getY(), this.grade5Item.getWidth(), this.grade5Item.getHeight());
		this.grade6Item.getLabelCell().padBottom(60.0F);
		if (GameSave.getInstance().getLanguage().equals("ko")) {
			this.grade6Item.getLabel().setFontScale(0.9F);
		} else {
			this.grade6Item.getLabel().setFontScale(0.75F);
		}
		this.grade6Item.getLabel().setColor(GameUtils.getColorByTier(6));
		popupPanel.addActor(this.grade6Item);
		gradeCheckGroup.add(this.grade5Item);
		gradeCheckGroup.add(this.grade6Item);
		this.stoneButton = new TextButton("", GameUtils.getDarkButton());
		this.stoneButton.setBounds(popupPanel.getWidth() / 2.0F - 90.0F, 32.0F, 180.0F, 70.0F);
		this.stoneButton.getLabelCell().padLeft(10.0F);
		Actor stoneBtnIcon = new Image(GameUtils.getAtlas("icon").findRegion("magicStone"));
		stoneBtnIcon.setBounds(15.0F, 22.0F, 28.0F, 28.0F);
		this.stoneButton.addActor(stoneBtnIcon);
		// Only the touch state is tracked here; the purchases themselves come from act while
		// pressHeld is true.
		this.stoneButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Starting holdTimer at 0.4, already past the 0.12 interval, makes the first act
				// frame after the press buy at once; later buys wait a full interval.
				TowerOptionScreen.this.holdTimer = 0.4F;
				TowerOptionScreen.this.holdInterval = 0.12F;
				TowerOptionScreen.this.totalHoldTime = 0.0F;
				TowerOptionScreen.this.pressHeld = true;
				return true;
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Releasing stops the repeat. purchaseSelected also clears pressHeld when nothing
				// is selected, when stones are short, or when it shows a protection prompt.
				TowerOptionScreen.this.pressHeld = false;
			}
		});
		this.popupPanel.addActor(this.stoneButton);
		this.popupPanel.addActor(this.createExitButton(this.popupPanel.getWidth() - 50.0F, this.popupPanel.getHeight() - 45.0F));
		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only clicks whose target is the popup itself count; those inside the panel
				// rectangle are ignored, and the rest close the popup.
				if (event.getTarget() instanceof TowerOptionScreen) {
					if (x > TowerOptionScreen.this.popupPanel.getX() && x <= TowerOptionScreen.this.popupPanel.getX() + TowerOptionScreen.this.popupPanel.getWidth() && y > TowerOptionScreen.this.popupPanel.getY() && y <= TowerOptionScreen.this.popupPanel.getY() + TowerOptionScreen.this.popupPanel.getHeight()) {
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
		// Hold, confirmation and selection state is reset on every open, so nothing carries over
		// from the last visit.
		this.confirmPending = false;
		this.pressHeld = false;
		this.holdTimer = 0.0F;
		this.holdInterval = 0.12F;
		this.totalHoldTime = 0.0F;
		this.selectedOption = -1;
		this.optionGroup.uncheckAll();
		// Read before refreshOptions, because the lock test there compares against it.
		this.currentRound = Integer.parseInt(GameSave.getInstance().getValueOr("battleTRound", "1"));
		this.refreshOptions();
		this.refreshStoneCount();
		this.stoneButton.setText(Integer.toString(this.baseStoneCost));
	}
	
	public void refreshStoneCount() {
		if (this.stoneCountLabel != null) {
			this.stoneCountLabel.setText(GameSave.getInstance().getMagicStone(true));
		}

	}
	
	public void refreshOptions() {
		// Fills all ten rows for the checked page; row i maps to option index page * 10 + i.
		int currentBatch = this.batchGroup.getCheckedIndex();
		
		for(int i = 0; i < this.optionRows.length; ++i) {
			int optionIndex = currentBatch * 10 + i;
			// Example: an unlock round of 30 with currentRound 30 stays locked because the test is
			// >=; the row opens at currentRound 31.
			if (this.clearedRounds[optionIndex] >= this.currentRound) {
				this.optionRows[i].setDisabled(true);
				this.optionNameLabels[i].setText("");
				this.optionValueLabels[i].setText("");
				this.optionDescLabels[i].setText(GameUtils.localizeWithArg("quest.QM10t", Integer.toString(this.clearedRounds[optionIndex])));
				this.optionDescLabels[i].setColor(Color.TAN);
				this.optionDescLabels[i].setVisible(true);
				this.optionPercentLabels[i].setText("");
				this.detailBackgrounds[i].setVisible(true);
				this.lockIcons[i].setVisible(true);
			} else {
				// Record layout as used here: index 1 is the option name, 2 the stored values and
				// 3 the percent. When the record is missing, only the enabled state and overlays
				// below are updated.
				String[] opData = GameData.getInstance().getRecord("tower" + optionIndex);
				if (opData != null) {
					String optionName = opData[1];
					String optionValues = GameUtils.orEmptyString(opData[2]);
					String percent = opData[3];
					this.optionNameLabels[i].setText(GameUtils.localize("item.option." + optionName));
					// Rolled values are shown in their grade colour; an option that was never
					// rolled has empty values and shows the help text instead.
					if (optionValues.length() > 0) {
						this.optionValueLabels[i].setText(optionValues + "%");
						String grade = GameData.getInstance().calcOption("grade", optionName, optionValues, percent);
						this.optionValueLabels[i].setColor(GameUtils.getColorByTier(Integer.parseInt(grade)));
						this.optionDescLabels[i].setVisible(false);
					} else {
						this.optionRows[i].setChecked(false);
						this.optionValueLabels[i].setText("");
						this.optionDescLabels[i].setText(GameUtils.localize("other.option.set.help"));
						this.optionDescLabels[i].setColor(Color.LIGHT_GRAY);
						this.optionDescLabels[i].setVisible(true);
					}
					
					this.optionPercentLabels[i].setText("(" + percent + "%)");
				}
				
				this.optionRows[i].setDisabled(false);
				this.detailBackgrounds[i].setVisible(false);
				this.lockIcons[i].setVisible(false);
			}
		}
	}
	
	public void purchaseSelected() {
		try {
			// This is the row position 0 to 9 on the page, used for the label arrays; the price
			// and save key use the global selectedOption instead.
			int selectedIdx = this.optionGroup.getCheckedIndex();
			if (selectedIdx < 0) {
				this.pressHeld = false;
				GameUtils.showMessage(this.getStage(), GameUtils.localize("error.no.option"));
				return;
			}
			
			// Example: option index 12 costs 220, so with 200 stones the roll is refused and
			// holding stops.
			long playerStones = Long.parseLong(GameSave.getInstance().getMagicStone(false));
			long totalCost = this.baseStoneCost + this.selectedOption * 10;
			if (totalCost > playerStones) {
				GameUtils.showMessage(this.getStage(), GameUtils.localize("error.buy.magicStone"));
				this.pressHeld = false;
				return;
			}
			
			String saveKey = "tower" + this.selectedOption;
			String[] opData = GameData.getInstance().getRecord(saveKey);
			if (opData != null) {
				String optionName = opData[1];
				String optionValues = GameUtils.orEmptyString(opData[2]);
				String percent = opData[3];
				String upgrade = opData[4];
				
				// Ask for confirmation before re-rolling an option whose grade is checked for protection
				if (!this.confirmPending && optionValues.length() > 0) {
					String grade = GameData.getInstance().calcOption("grade", optionName, optionValues, percent);
					// With grade 5 checked, a current grade of 5 or 6 prompts; with grade 6
					// checked, only grade 6 prompts. Lower grades roll straight away.
					if (this.grade5Item.isChecked() && (grade.equals("5") || grade.equals("6")) || this.grade6Item.isChecked() && grade.equals("6")) {
						this.pressHeld = false;
						
						// Built the first time it is needed and reused after that. It sets
						// confirmPending, hides the dialog and re-enters purchaseSelected, which
						// then skips this check.
						if (this.confirmListener == null) {
							this.confirmListener = new ChangeListener() {
								@Override
								public void changed(ChangeEvent event, Actor actor) {
									TowerOptionScreen.this.confirmPending = true;
									GameUtils.confirmDialog().hide(null);
									TowerOptionScreen.this.purchaseSelected();
								}
							};
						}
						
						// Without a stage no dialog appears, and the roll is still skipped.
						if (this.getStage() != null) {
							GameUtils.showConfirmDialog(this.getStage())
								.configure("common", this.confirmListener, GameUtils.localize("other.notice"), GameUtils.localize("confirm.opdata"), "", "");
						}
						return;
					}
				}
				
				// Roll new option consuming stones
				this.optionDescLabels[selectedIdx].setVisible(false);
				// Records flagged Y run the roll with stat update mode 0, then switch back to 1
				// afterwards and show the upgrade message.
				if (upgrade.equals("Y")) {
					GameData.getInstance().setStatUpdateMode(0);
				}
				
				// The empty mode rolls new values from the current values and percent; the grade
				// mode then rates the result for the label colour.
				String newOptionValues = GameData.getInstance().calcOption("", optionName, optionValues, percent);
				String newGrade = GameData.getInstance().calcOption("grade", optionName, newOptionValues, percent);
				
				// Save to database
				String saveValue = GameSave.getInstance().encodeValue(newOptionValues);
				GameSave.getInstance().updateRow("datainfos", "etc1", saveValue, GameUtils.getTranslation(saveKey));
				// The in-memory record is updated too, so the next roll and refreshOptions read
				// the new values without reloading.
				opData[2] = GameUtils.encodeString(newOptionValues);
				
				this.optionValueLabels[selectedIdx].setText(newOptionValues + "%");
				this.optionValueLabels[selectedIdx].setColor(GameUtils.getColorByTier(Integer.parseInt(newGrade)));
				// Stones are deducted only after the new values are stored and shown.
				GameSave.getInstance().changeMagicStone(false, totalCost);
				this.refreshStoneCount();
				GameData.getInstance().updateTowerRound(this.currentRound);
				SoundManager.getInstance().playEffectPooled("btnClick2", 0.3F);
				
				if (upgrade.equals("Y")) {
					GameData.getInstance().setStatUpdateMode(1);
					GameUtils.showUpgradeMessage(this.getStage(), 120.0F);
				}
				
				// After 0.6 seconds of holding, repeats speed up to one every 0.06 seconds until
				// the next touchDown resets the interval.
				if (this.totalHoldTime >= 0.6F) {
					this.holdInterval = 0.06F;
				}
				
				// Cleared after each roll, so a later roll of a protected grade asks again.
				this.confirmPending = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (this.pressHeld) {
			// holdTimer counts the time since the last buy; crossing holdInterval resets it and
			// buys once, so at most one buy happens per frame.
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
