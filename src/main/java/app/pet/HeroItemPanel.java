/*
 * A popup that shows one hero item's stats from its cached GameData row, lets the player lock it,
 * step to neighbouring items in itemIds, open the option or enhance dialogs, and equip it on a
 * hero. The constructor builds every widget once. showItem fills them for one id and is called
 * again by the arrow buttons. The equip button opens showEquipPopup, which builds the hero grid
 * lazily and refills it on each call. Picking a hero opens a confirm dialog whose listener writes
 * the change through GameSave, updates the cached rows, refreshes the HeroScreen and hides the
 * popup.
 */
package app.pet;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.ItemSlot;
import app.battle.ui.StateIcon;
import app.grow.HeroScreen;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;

public class HeroItemPanel extends BasePopup {
	/**
	 * The item card. Its height is 520 while the constructor lays out children, 320 in item view
	 * (showItem, back arrow) and 490 while the equip grid is open.
	 */
	Table mainPanel;
	/**
	 * Null until showEquipPopup first runs, so the callers that hide it check for null.
	 */
	Table equipPopup;
	/**
	 * Assigned only inside showEquipPopup, so refreshHeroList must not run before that.
	 */
	Table heroList;
	TextButton enhanceButton;
	TextButton equipButton;
	Label noHeroLabel;
	Label statusLabel;
	ScrollPane scrollPane;
	/**
	 * Back arrow of the equip view, created lazily together with equipPopup.
	 */
	Image popupPrevArrow;
		
	/**
	 * Id of the displayed item. The lock, arrow, option-icon, enhance and equip-confirm listeners
	 * all read it, so it stays empty until showItem sets it.
	 */
	String itemId = "";	
	String weaponType = "";
	int itemGrade = 1;
	int enhanceLevel = 0;
	
	Label weaponNameLabel = null;
	Label gradeLabel = null;
	Label levelLabel = null;
	
	Image gradeIcon = null;
	Image weaponImage = null;
	
	/**
	 * True only while showItem syncs the checkbox, so the change listener can tell a programmatic
	 * change from a player's tap.
	 */
	boolean updatingLock = false;
	CheckBox lockButton;
	Image passButton;
	Image optionIcon1, optionIcon2, optionIcon3;
	/**
	 * Four option rows in order: index 0 for aha, 1 for ahb, 2 for ahk and 3 for ahe, each with
	 * name, value and bonus labels.
	 */
	Label[] optionNameLabels = new Label[4];
	Label[] optionValueLabels = new Label[4];
	Label[] optionBonusLabels = new Label[4];
	
	/**
	 * Ordered ids the left and right arrows step through; an empty array disables the arrows.
	 */
	public String[] itemIds = new String[0];
	/**
	 * Set by arrow navigation so that showItem tells the listener to drop the "new" marker of an
	 * item reached that way; nothing in this class clears it.
	 */
	public boolean switchedItem = false;
	
	private int slotCapacity = 32;
	ItemSlot[] slots = new ItemSlot[slotCapacity];
	
	/**
	 * Holds the equip script built in the confirm listener; showItem empties it for each new item.
	 */
	private String sqlBuffer = "";
	HeroScreen listener;
	/**
	 * Hero ids from the constructor's comma-separated string, e.g. "3,7" gives {"3","7"};
	 * refreshHeroList walks them from last to first.
	 */
	String[] heroIds;
	
	/**
	 * Built once inside showEquipPopup and handed to each hero cell's confirm dialog.
	 */
	private ChangeListener equipClickListener;
	/**
	 * Hero picked in the grid, with the "heroBtn_" prefix removed; showItem resets it to empty.
	 */
	private String selectedHeroId;
	
	/**
	 * Lays out all widgets with absolute bounds on the content table and wires their listeners.
	 * Positions derived from mainPanel use its height of 520 at this point and do not move when
	 * showItem later changes that height.
	 */
	public HeroItemPanel(String id, WindowStyle sc, HeroScreen l, String h) {
		super(id, sc);
		listener = l;
		
		heroIds = h.split(",");
				
		mainPanel = new Table();
		mainPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		mainPanel.setBounds(20, 320, 600, 520);
		getContentTable().addActor(mainPanel);
		
		gradeIcon = new Image();
		// Actor names serve as keys for the drawable now loaded; showItem compares them before
		// building a new drawable, and starting with "" keeps getName() non-null for those
		// comparisons.
		gradeIcon.setName("");
		// Centres the 120-wide icon on the 600-wide panel: x = 300 - 60 = 240, y = 520 - 230 =
		// 290.
		gradeIcon.setBounds(mainPanel.getWidth()/2-60, mainPanel.getHeight()-230, 120, 130);
		mainPanel.addActor(gradeIcon);
		
		weaponImage = new Image();
		weaponImage.setName("");
		// Centres the 70-wide weapon over the grade icon (x = 265) and 30 above its bottom.
		weaponImage.setBounds(mainPanel.getWidth()/2-35, gradeIcon.getY()+30, 70, 70);		
		mainPanel.addActor(weaponImage);		
		
		// endless up-and-down bobbing of the weapon image
		weaponImage.addAction(Actions.forever(new SequenceAction(
                Actions.moveBy(0, 3, .5f),
                Actions.moveBy(0, -3, .5f)
		)));
	
		levelLabel = new Label("", GameUtils.getPanelButtonStyle());
		levelLabel.setBounds(weaponImage.getX(), gradeIcon.getY()+10, 70, 20);
		levelLabel.setAlignment(1);
		levelLabel.setScale(0.95f);
		mainPanel.addActor(levelLabel);
				
		weaponNameLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		weaponNameLabel.setBounds(weaponImage.getX(), gradeIcon.getY()+gradeIcon.getHeight() + 35, 70, 20);
		weaponNameLabel.setAlignment(1);
		mainPanel.addActor(weaponNameLabel);

		gradeLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		gradeLabel.setBounds(weaponImage.getX(), gradeIcon.getY()+gradeIcon.getHeight() + 5, 70, 20);
		gradeLabel.setScale(0.85f);
		gradeLabel.setAlignment(1);
		mainPanel.addActor(gradeLabel);
		
		CheckBoxStyle style = new CheckBoxStyle();
		style.checkboxOn = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_unlock")));
		style.checkboxOff = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_lock")));
		style.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
		
		lockButton = new CheckBox("", style);
		lockButton.setBounds(mainPanel.getWidth()-60, mainPanel.getHeight()-110, 30, 32);
		
		mainPanel.addActor(lockButton);

		// Persists the lock flag when the player toggles the box: checked stores "Y", unchecked
		// stores "". The value goes to the save table, the cached row's column 4 and the
		// HeroScreen, in that order.
		lockButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					// Skips the write while showItem is setting the checkbox from the row.
					if (updatingLock) return;
										
					String isLock = "";
					if (lockButton.isChecked()) {
						isLock = "Y";									
						GameUtils.showMessage(getStage(), GameUtils.localize("other.lock.merge"));
					}
																
					// Both the flag and the item id are encoded before they go to the save table,
					// and the cached row gets the same encoded flag.
					GameSave.getInstance().updateRow("heroItem", "isLock", GameUtils.encodeString(isLock), GameUtils.encodeString(itemId));			
					GameData.getInstance().getHeroItem(itemId)[4] = GameUtils.encodeString(isLock);
					
					if (listener != null)
						listener.setItemLock(itemId, isLock);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }); 	
		
		// With gradeIcon at y 290, the option panel sits at y 40 and is 500 wide.
		Table subPanel = new Table().top().pad(40);
		subPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("63")));
		subPanel.setBounds(50, gradeIcon.getY()-250, mainPanel.getWidth()-100, 180);
		mainPanel.addActor(subPanel);
		
		Image tab3 = new Image(GameUtils.getAtlas("gui").findRegion("tab3"));
		tab3.setBounds(5, subPanel.getHeight(), 140, 35);
		
		Label optionTitle = new Label(GameUtils.localize("other.equipInfo"), GameUtils.getPrimaryButtonStyle());
		optionTitle.setBounds(tab3.getX(), tab3.getY(), tab3.getWidth(), 35);
		optionTitle.setAlignment(1);
		optionTitle.setColor(Color.LIGHT_GRAY);
		optionTitle.setScale(0.95f);

		subPanel.addActor(tab3);
		subPanel.addActor(optionTitle);
		
		Table iconPanel = new Table();
		// Puts the icon strip at the option panel's top right: x = 500 - 55 = 445, y = 40 + 180 +
		// 2 = 222.
		iconPanel.setBounds(subPanel.getWidth()-55, subPanel.getY()+subPanel.getHeight()+2, 100, 40);
		iconPanel.setTouchable(Touchable.enabled);
		mainPanel.addActor(iconPanel);
		
		passButton = new Image();
		passButton.setName("");
		// Icons run from right to left with a 4-pixel gap: passButton at x 64, optionIcon1 at 30,
		// optionIcon2 at -4, optionIcon3 at -38. None of them takes touches, so any tap lands on
		// iconPanel.
		passButton.setBounds(iconPanel.getWidth()-36, 2, 30, 30);
		passButton.setTouchable(Touchable.disabled);		
		
		optionIcon1 = new Image();
		optionIcon1.setName("");
		optionIcon1.setBounds(passButton.getX()-passButton.getWidth()-4, 2, 30, 30);
		optionIcon1.setTouchable(Touchable.disabled);
		
		optionIcon2 = new Image();
		optionIcon2.setName("");
		optionIcon2.setBounds(optionIcon1.getX()-optionIcon1.getWidth()-4, optionIcon1.getY(), optionIcon1.getWidth(), optionIcon1.getHeight());
		optionIcon2.setTouchable(Touchable.disabled);
		
		optionIcon3 = new Image();
		optionIcon3.setName("");
		optionIcon3.setBounds(optionIcon2.getX()-optionIcon2.getWidth()-4, optionIcon1.getY(), optionIcon1.getWidth(), optionIcon1.getHeight());
		optionIcon3.setTouchable(Touchable.disabled);
		
		iconPanel.addActor(passButton);
		iconPanel.addActor(optionIcon1);
		iconPanel.addActor(optionIcon2);
		iconPanel.addActor(optionIcon3);
				
		// Opens the option dialog for the current item; it gets this panel and itemId.
		iconPanel.addListener(new ClickListener() {
			@Override public void clicked(InputEvent e, float x, float y) {
				if (getStage() != null) {
					HeroArtifactDialog dialog = GameUtils.showHeroItemOptionDialog(getStage());
					dialog.refresh(HeroItemPanel.this, itemId);
				}
			}
        }); 
		
		// Each pass adds one table row: a left-aligned name (Align.left is 8), a right-aligned
		// value (Align.right is 16) and a right-aligned bonus ending the row.
		for (int i=0; i<optionNameLabels.length; i++) {
			optionNameLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
			optionNameLabels[i].setAlignment(8);
			
			optionValueLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			optionValueLabels[i].setAlignment(16);
			
			optionBonusLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			optionBonusLabels[i].setAlignment(16);
			optionBonusLabels[i].setColor(Color.CHARTREUSE);
			
			subPanel.add(optionNameLabels[i]).width(180).height(36);
			subPanel.add(optionValueLabels[i]).width(160).height(36);
			subPanel.add(optionBonusLabels[i]).width(80).height(36).row();
		}
												
		// With mainPanel at y 320 the button row sits at y 235, below the card.
		enhanceButton = new TextButton(GameUtils.localize("other.enhance"), GameUtils.getDarkBlueButton());
		enhanceButton.setBounds(155, mainPanel.getY()-85, 160, 65);
		getContentTable().addActor(enhanceButton); 
		
		enhanceButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (itemId.length() > 0) {
					HeroEnhanceScreen dialog = GameUtils.showHeroItemOptionEnDialog(getStage(), HeroItemPanel.this);
					dialog.showItem(itemId);
				}				
			}
        });
		
		equipButton = new TextButton(GameUtils.localize("equip1"), GameUtils.getGreenDarkButton());
		equipButton.setBounds(325, mainPanel.getY()-85, 160, 65);
		getContentTable().addActor(equipButton); 
		
		equipButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {					
					mainPanel.setHeight(490);	
					equipButton.setVisible(false);					
					showEquipPopup();	
					if (popupPrevArrow != null)
						popupPrevArrow.setVisible(true);
				} catch(Exception e) {
					e.printStackTrace();
				}				
			}
        });
		
		Actor leftArrow = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"), 15, 40, equipButton.getY()+2, 50, 60);
		// The names "left" and "right" are how the shared arrowListener tells the direction.
		leftArrow.setName("left");
		getContentTable().addActor(leftArrow);
		
		Actor rightArrow = new StateIcon(GameUtils.getAtlas("gui").findRegion("page_arrow_next"), 15, 550, equipButton.getY()+2, 50, 60);
		rightArrow.setName("right");
		getContentTable().addActor(rightArrow);
		
		// Moves one step through itemIds from the current item. If itemId is not in the array the
		// current index counts as 0. A step past either end does nothing, e.g. with {a,b,c}
		// showing c, "right" returns at once, while "left" shows b.
		ClickListener arrowListener = new ClickListener() {
			@Override public void clicked(InputEvent e, float x, float y) {
				String name = e.getTarget().getName();
				if (name == null) return;
				if (itemIds == null || itemIds.length <= 0) return;
								
				// A target named neither "left" nor "right" leaves idx2 at 0 and shows the first
				// item.
				int idx = 0;
				for (int i=0; i<itemIds.length; i++) {
					if (itemId.equals(itemIds[i])) {
						idx = i;
						break;
					}
				}
				
				int idx2 = 0;				
				if (name.equals("left")) {
					if (idx <= 0) return;
					idx2 = idx-1;
				} else if (name.equals("right")) {
					if (idx >= itemIds.length-1) return;
					idx2 = idx+1;
				}
				
				String itemId2 = "";
				// idx2 is always within bounds here, so this picks itemIds[idx2].
				for (int i=0; i<itemIds.length; i++) {
					if (idx2 == i) {
						itemId2 = itemIds[i];
						break;
					}
				}
				
				// Marks the move as navigation before showItem reads the flag.
				switchedItem = true;
				if (itemId2.length() > 0) showItem(itemId2);
			}
     	};     	
			
		leftArrow.addListener(arrowListener);
		rightArrow.addListener(arrowListener);		
		
		Actor closeButton = createExitButton(mainPanel.getWidth()-50, mainPanel.getHeight()-50);
		mainPanel.addActor(closeButton);
		
		// close the popup when touching outside the main panel
	    this.addListener(new ClickListener() { 
			@Override public void clicked(InputEvent e, float x, float y) {
				// Only taps on the popup itself count, not on its children. A tap inside
				// mainPanel's horizontal range that lies between 100 below its bottom and its top
				// is ignored, which keeps the button row, and the other taps there, from closing
				// it.
				if (e.getTarget() instanceof HeroItemPanel) {
					if (x > mainPanel.getX() && x <= mainPanel.getX()+mainPanel.getWidth())
						if (y > mainPanel.getY()-100 && y <= mainPanel.getY()+mainPanel.getHeight())
							return;
					
					hide(null);
				}
			}
     	});
	}
	
	/**
	 * Opens the popup, then redraws every widget from the item's cached row. Columns used: 0
	 * weapon type, 1 enhance level, 2 grade, 4 lock flag, 5 unseen flag, 8 to 14 option values and
	 * bonuses, 15 to 17 icon regions, 18 pass skill. Any exception is printed and leaves the
	 * widgets as far as they got.
	 */
	@Override
	public void showItem(String id) {
		super.openPopup();
		
		itemId = id;		
		selectedHeroId = "";		
		sqlBuffer = "";
		
		try {
			String[] row = GameData.getInstance().getHeroItem(id);
			
			// "Y" in column 5 marks the item as unseen; showing it marks it seen. The HeroScreen
			// is told only when the item was reached by the arrows.
			if (GameUtils.orEmptyString(row[5]).equals("Y")) {
				GameData.getInstance().markItemSeen(id);
				
				if (switchedItem && listener != null) {
					listener.hideNewLabel(id);
				}
			}
			
			// Always starts in item view, so a grid left open from a previous item closes.
			mainPanel.setHeight(320);	
			mainPanel.setVisible(true);
			equipButton.setVisible(true);
			if (equipPopup != null)
				equipPopup.setVisible(false);
			if (popupPrevArrow != null)
				popupPrevArrow.setVisible(false);
			
			weaponType = GameUtils.orEmptyString(row[0]);
			enhanceLevel = GameUtils.parseIntSafe(row[1]);
			itemGrade = GameUtils.parseIntSafe(row[2]);
			
			// Clears the previous item's texts; the first name label keeps its text and is
			// overwritten only when aha is present.
			for (int i=0; i<optionNameLabels.length; i++) {
				if (i > 0)
					optionNameLabels[i].setText("");
				optionValueLabels[i].setText("");
				optionBonusLabels[i].setText("");
			}
			
			String isLock = GameUtils.orEmptyString(row[4]);
			GameUtils.orEmptyString(row[7]);
			
			String aha = GameUtils.orEmptyString(row[8]);
			String ahbBonus = GameUtils.orEmptyString(row[9]);
			String ahb = GameUtils.orEmptyString(row[10]);
			String ahkBonus = GameUtils.orEmptyString(row[11]);
			String ahk = GameUtils.orEmptyString(row[12]);
			String aheBonus = GameUtils.orEmptyString(row[13]);
			String ahe = GameUtils.orEmptyString(row[14]);
			
			String icon1 = GameUtils.orEmptyString(row[15]);
			String icon2 = GameUtils.orEmptyString(row[16]);
			String icon3 = GameUtils.orEmptyString(row[17]);
			String passSkill = GameUtils.orEmptyString(row[18]);
			
			weaponNameLabel.setText(GameUtils.localize("weapon."+weaponType));
			gradeLabel.setText(GameUtils.localize("item.grade"+itemGrade));
			gradeLabel.setColor(GameUtils.getColorByTier(itemGrade));
			
			// Reloads the region only when the grade changed, e.g. grade 3 loads "weapon3" and
			// names the icon "3", so a second grade-3 item reuses the drawable.
			if (!gradeIcon.getName().equals(Integer.toString(itemGrade))) {
				gradeIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon"+itemGrade)));
			}
			
			gradeIcon.setName(Integer.toString(itemGrade));
			
			if (!weaponImage.getName().equals("weaponImg_"+weaponType)) {
				weaponImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponType)));
			}
			
			weaponImage.setName("weaponImg_"+weaponType);
			
			// Enhance level 5 shows "+5"; level 0 shows nothing.
			if (enhanceLevel > 0) {
				levelLabel.setText("+"+enhanceLevel);
			} else {
				levelLabel.setText("");
			}
			
			// An empty aha leaves row 0's value and bonus blank.
			if (aha.length() > 0) {
				optionNameLabels[0].setText(GameUtils.localize("item.option.aha"));				
				optionValueLabels[0].setText(aha+"%");
				
				// The value is parsed as a float to look up its option row; column 0 of that row
				// is the tier that picks the value's colour.
				String[] row2 = GameData.getInstance().findOptionRow("aha", itemGrade, Float.parseFloat(aha));
				optionValueLabels[0].setColor(GameUtils.getColorByTier(Integer.parseInt(row2[0])));
				
				// For aha the bonus is the enhance level itself, e.g. level 4 shows "+4%".
				if (enhanceLevel > 0) {
					optionBonusLabels[0].setText("+"+enhanceLevel+"%");
				}
			}
			
			if (ahb.length() > 0) {
				optionNameLabels[1].setText(GameUtils.localize("item.option.ahb"));
				optionValueLabels[1].setText(ahb+"%");
				
				String[] row2 = GameData.getInstance().findOptionRow("ahb", itemGrade, Float.parseFloat(ahb));
				optionValueLabels[1].setColor(GameUtils.getColorByTier(Integer.parseInt(row2[0])));
				
				if (ahbBonus.length() > 0) { 
					// The stored bonus is scaled by the grade's multiplier, and itemGrade must
					// index optionBonusRates. Example: a stored bonus of 2 with a multiplier of 3
					// shows "+6%".
					int bonus = Integer.parseInt(ahbBonus) * GameData.getInstance().optionBonusRates[itemGrade];
					optionBonusLabels[1].setText("+"+bonus+"%");
				}
			}
			
			if (ahk.length() > 0) {
				optionNameLabels[2].setText(GameUtils.localize("item.option.ahk"));
				optionValueLabels[2].setText(ahk+"%");
				
				String[] row2 = GameData.getInstance().findOptionRow("ahk", itemGrade, Float.parseFloat(ahk));
				optionValueLabels[2].setColor(GameUtils.getColorByTier(Integer.parseInt(row2[0])));
				
				if (ahkBonus.length() > 0) {
					int bonus = Integer.parseInt(ahkBonus) * GameData.getInstance().optionBonusRates[itemGrade];
					optionBonusLabels[2].setText("+"+bonus+"%");
				}
			}
			
			if (ahe.length() > 0) {
				optionNameLabels[3].setText(GameUtils.localize("item.option.ahe"));
				optionValueLabels[3].setText(ahe+"%");
				
				String[] row2 = GameData.getInstance().findOptionRow("ahe", itemGrade, Float.parseFloat(ahe));
				optionValueLabels[3].setColor(GameUtils.getColorByTier(Integer.parseInt(row2[0])));
				
				if (aheBonus.length() > 0) {
					int bonus = Integer.parseInt(aheBonus) * GameData.getInstance().optionBonusRates[itemGrade];
					optionBonusLabels[3].setText("+"+bonus+"%");
				}
			}
			
			// Each option icon shows only when its region name is present, and it reloads only
			// when the name differs from the one loaded.
			if (icon1.length() > 0) {
				if (!optionIcon1.getName().equals(icon1)) {
					optionIcon1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon1)));
				}
				optionIcon1.setName(icon1);
				
				optionIcon1.setVisible(true);
			} else {
				optionIcon1.setVisible(false);
			}
			
			if (icon2.length() > 0) {
				if (!optionIcon2.getName().equals(icon2)) {
					optionIcon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon2)));
				}
				optionIcon2.setName(icon2);
				
				optionIcon2.setVisible(true);
			} else {
				optionIcon2.setVisible(false);
			}
			
			if (icon3.length() > 0) {
				if (!optionIcon3.getName().equals(icon3)) {
					optionIcon3.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon3)));
				}
				optionIcon3.setName(icon3);
				
				optionIcon3.setVisible(true);
			} else {
				optionIcon3.setVisible(false);
			}
			
			// A pass skill shows its own icon. Without one, grade 2 and above shows the
			// "pass_num_bg" placeholder named "add", and lower grades hide the slot.
			if (passSkill.length() > 0) {
				if (!passButton.getName().equals(passSkill)) {
					passButton.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(passSkill)));
				}
				passButton.setName(passSkill);				
				passButton.setVisible(true);
			} else {
				// The name "add" keeps the placeholder from reloading on the next item without a
				// skill.
				if (itemGrade >= 2) {					
					if (!passButton.getName().equals("add")) {
						passButton.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("pass_num_bg")));
					}
					passButton.setVisible(true);
					passButton.setName("add");
				} else {
					passButton.setVisible(false);
					passButton.setName("");
				}
			}
						
			// keep the lock listener from saving while the checkbox is synced
			updatingLock = true;			
			if (isLock.equals("Y")) {
				lockButton.setChecked(true);
			} else {
				lockButton.setChecked(false);		
			}							
			updatingLock = false;
			
			// Enhancing needs grade 3 or higher; grades 1 and 2 disable the button.
			enhanceButton.setDisabled(itemGrade < 3);
			
			GameData.getInstance().setTutorialStep("QM12a", 1);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the hero grid from heroIds, last id first. Heroes whose column 0 parses to 0 or
	 * less are skipped.
	 */
	public void refreshHeroList() {
		heroList.clear();
		
		int jj = 0;
		for (int i=heroIds.length-1; i>=0; i--) {
			String id = heroIds[i];
			
			String[] heroRow = GameData.getInstance().getHeroData(id);
			// Skipped heroes do not advance jj, so the grid has no gaps.
			if (GameUtils.parseIntSafe(heroRow[0]) <= 0) continue;
			
			int tier = GameUtils.parseIntSafe(heroRow[3]);			
			String itemId = GameUtils.orEmptyString(heroRow[12]);
						
			// jj counts cells already added; (jj+1)%5 is 0 at jj 4, 9, 14, so a row ends after
			// every fifth cell, and that fifth cell gets padTop 10 and no left pad.
			if (jj > 0 && (jj+1)%5 == 0) {
				heroList.add(createHeroCell(id, tier, itemId)).width(100).height(100).padTop(10).row();
			} else {
				heroList.add(createHeroCell(id, tier, itemId)).width(100).height(100).padLeft(7).padTop(8);
			}	
			
			jj++;
		}
	}
	
	/**
	 * Builds one 100x100 button for a hero. The tier region "weapon"+tier is the background, the
	 * portrait is inset 5 pixels, and the item in the hero's column 12 becomes a small badge at
	 * the top left.
	 */
	public Table createHeroCell(String heroId, int tier, String itemId2) {
		String[] row2 = GameData.getInstance().getHeroItem(itemId2);
				
		Table tbl = new Table();
		tbl.setName("heroInfoTbl_"+heroId);
		tbl.setBounds(0, 0, 100, 100);
		
		String regionName = "weapon"+tier;
		ImageButton button = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(regionName)));
		button.setName("heroBtn_"+heroId);		
		button.setBounds(0, 0, 100, 100);
		tbl.addActor(button);
		
		Image image1 = new Image(GameUtils.getAtlas("icon").findRegion("hero_"+heroId));
		image1.setName("heroImg_"+heroId);
		image1.setBounds(5, 5, 90, 90);
		button.addActor(image1);
		
		// With no item row the badge is left out.
		if (row2 != null) {
			Image frame = new Image(GameUtils.getAtlas("gui").findRegion("panelEmpty"));
			frame.setBounds(3, 67, 30, 30);
			
			String icon = GameUtils.orEmptyString(row2[0]);
			
			Image image2 = new Image(GameUtils.getAtlas("icon").findRegion(icon));
			image2.setName("heroItemImg_"+heroId);
			image2.setBounds(frame.getX()+5, frame.getY()+5, 20, 20);
			
			button.addActor(frame);
			button.addActor(image2);
		}
		
		button.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Recovers the hero id from the button name, e.g. "heroBtn_12" gives "12".
				selectedHeroId = actor.getName().replaceAll("heroBtn_", "");
				
				if (getStage() != null) {
					ItemPopup dialog = GameUtils.showConfirmDialog(getStage());
										
					String[] heroRow = GameData.getInstance().getHeroData(selectedHeroId);
					if (heroRow != null) {
						String itemId = GameUtils.parseOrEmpty(heroRow[12]);
						itemId.length();
					}
																						
					// The confirm action is equipClickListener, which exists by now because
					// showEquipPopup creates it before refreshHeroList builds cells.
					dialog.configure("heroItemEquip", equipClickListener,
							GameUtils.localize("other.notice"),
							GameUtils.localize("other.hero.artifact.equip2"), 
							GameUtils.localize("other.hero.artifact.equip1"), selectedHeroId);
				}
			}
        });
		
	    return tbl;
	}
	
	/**
	 * Builds the equip view once, on the first call, then on every call refills the hero grid and
	 * shows it. heroList has to exist before refreshHeroList at the end.
	 */
	public void showEquipPopup() {
		if (equipPopup == null) {
			equipPopup = new Table();
			equipPopup.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
			equipPopup.setBounds(20, 120, mainPanel.getWidth(), 380);		
			getContentTable().addActor(equipPopup);
			
			Actor commonBg2 = new Image(GameUtils.getAtlas("gui").findRegion("common_bg2"));
			commonBg2.setBounds(25, 20, equipPopup.getWidth()-50, 320);
			equipPopup.addActor(commonBg2);
			
			Actor titleBg2 = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
			titleBg2.setBounds(9, equipPopup.getHeight()-40, equipPopup.getWidth()-18, 60);
			equipPopup.addActor(titleBg2);
			
			Actor noticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
			noticeIcon.setBounds(30, titleBg2.getY()+15, 30, 30);
			equipPopup.addActor(noticeIcon);
			
			noHeroLabel = new Label(GameUtils.localize("error.no.heroItem2"), GameUtils.getPrimaryButtonStyle());
			noHeroLabel.setBounds(noticeIcon.getX()+40, noticeIcon.getY(), 150, 30);
			noHeroLabel.setScale(0.85f);
			noHeroLabel.setAlignment(8);
			noHeroLabel.setColor(Color.LIGHT_GRAY);
			equipPopup.addActor(noHeroLabel);
			
			statusLabel = new Label("", GameUtils.getPanelButtonStyle());
			statusLabel.setBounds(equipPopup.getWidth()-195, noticeIcon.getY(), 160, 30);
			statusLabel.setAlignment(16);
			statusLabel.setScale(0.95f);
			statusLabel.setColor(Color.GOLD);		
			equipPopup.addActor(statusLabel);
				
			// clip() stops scrolled cells from drawing outside the list.
			Table _heroList = new Table().clip().top().pad(26);
			heroList = _heroList;		
			
			scrollPane = new ScrollPane(_heroList, new ScrollPaneStyle());		
			scrollPane.setFlickScroll(true);				
			scrollPane.setBounds(10, 28, equipPopup.getWidth()-20, commonBg2.getHeight()-20);		
			equipPopup.addActor(scrollPane);
						
			// The back arrow sits on the content table, not inside equipPopup, so its visibility
			// is set on its own.
			popupPrevArrow = new Image(GameUtils.getAtlas("gui").findRegion("page_arrow_prev"));
			popupPrevArrow.setBounds(25, 50, 50, 60);
			getContentTable().addActor(popupPrevArrow);
						
			// Returns to item view with the same steps showItem uses, without reloading the item.
			popupPrevArrow.addListener(new ClickListener() {
				@Override public void clicked(InputEvent e, float x, float y) {
					mainPanel.setHeight(320);
					equipButton.setVisible(true);
					
					if (equipPopup != null)
						equipPopup.setVisible(false);

					if (popupPrevArrow != null)
						popupPrevArrow.setVisible(false);
				}
			});			
			
			// Equips the current item on selectedHeroId. It returns quietly if either row is
			// missing. The script sets the item's batch to the hero, sets the hero's itemId1 to
			// the item, and clears the batch of the hero's previous item. The cached rows change
			// only after execScript succeeds, since an exception there skips to the catch.
			equipClickListener = new ChangeListener() {
				@Override public void changed(ChangeEvent e, Actor a) {
					try {
						String[] itemRow = GameData.getInstance().getHeroItem(itemId);
						String[] heroRow = GameData.getInstance().getHeroData(selectedHeroId);
						if (itemRow == null || heroRow == null) return;						
					
						String itemId2 = GameUtils.encodeString(itemId);
						String heroId2 = GameUtils.encodeString(selectedHeroId);
						
						// Ids go into the script encoded, and the cache later stores the same
						// encoded forms.
						sqlBuffer = "update heroItem set batch = '"+heroId2+"' where id='"+itemId2+"';";		
						sqlBuffer += "update hero set itemId1 = '"+itemId2+"' where id='"+GameUtils.getTranslation(selectedHeroId)+"';";
						
						// the hero's previously equipped item gets unequipped
						String itemId3 = heroRow[12];
						// Column 12 is empty when the hero has no item, and then no clearing
						// statement is added.
						if (itemId3.length() > 0) {
							sqlBuffer += "update heroItem set batch = '' where id='"+itemId3+"';";
						}
						
						// All statements run in one script call, in the order they were appended.
						GameSave.getInstance().execScript(sqlBuffer);
						
						if (itemId3.length() > 0) {
							String[] row2 = GameData.getInstance().getHeroItem(GameUtils.orEmptyString(itemId3));
							if (row2 != null) row2[3] = "";					
						}
						
						// Column 3 of an item row holds the hero it is equipped on, and column 12
						// of a hero row holds its item.
						itemRow[3] = heroId2;	
						
						heroRow[12] = itemId2;
							
						GameData.getInstance().saveHero(selectedHeroId);
						GameUtils.confirmDialog().hide(null);
								
						// Dirty flags mark both caches as changed for whatever code reads them
						// next.
						GameData.getInstance().heroItemsDirty = true;				
						GameData.getInstance().heroesDirty = true;		
						
						listener.refreshItemList(false);
												
						SoundManager.getInstance().playEffect("ui_item_equip");				
						
						hide(null);
					} catch(Exception err) {
						err.printStackTrace();
					}
				}
	        };
		}
		
		// Runs on every opening, so the grid shows each hero's current item badge.
		refreshHeroList();
		equipPopup.setVisible(true);
	}
}
