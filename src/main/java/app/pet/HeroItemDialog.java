/*
 * Shows a hero's artifact item in a popup. The top holds a header with the displayed item's name,
 * grade, level, four option rows, gem and pass icons and a lock toggle. Below it is a scrolling
 * grid, five tiles per row, of every item not equipped by any hero. Item and hero rows come from
 * GameData as String arrays: showHero fixes which item counts as equipped, showItem2 fills the
 * header and buttons, and refreshList builds the grid. Tapping a tile previews that item, while
 * equip and unequip run through a confirm dialog whose action writes a SQL script via GameSave,
 * mirrors the change into the in-memory rows, tells the HeroPopup callback and calls showHero
 * again. The heroItemsDirty flag in GameData decides whether refreshList rebuilds the grid or only
 * updates its markers.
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
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HeroItemDialog extends BasePopup {
	/**
	 * Hero whose artifact slot this dialog edits; set only by showHero and passed to the confirm
	 * dialogs and the equip and unequip actions.
	 */
	private String heroId;
	/**
	 * Item currently shown in the header; showItem2 overwrites it, and the lock, enhance, option
	 * and equip handlers all act on it.
	 */
	private String itemId;
	/**
	 * Item showHero treated as the hero's equipped one (empty after unequip); showItem2 compares
	 * itemId against it to choose between the equip and unequip buttons.
	 */
	private String equippedItemId;
	Label weaponNameLb = null;
	Label gradeLb = null;
	Label levelLb = null;
	Image weaponIcon = null;
	Image weaponImg = null;

	/**
	 * Parallel arrays of four rows: the option name, its value and its bonus for the same row
	 * share an index, and showItem2 clears all three before filling any.
	 */
	Label[] optionLabels = new Label[4];
	Label[] optionValueLabels = new Label[4];
	Label[] optionBonusLabels = new Label[4];

	/**
	 * The pass icon and three gem icons store their current region name in the actor name, so
	 * showItem2 can skip building a new drawable when the region is unchanged.
	 */
	Image passIcon;
	Image gemIcon1;
	Image gemIcon2;
	Image gemIcon3;
	Table itemList;
	ScrollPane scrollView;
	Table popupBg;
	CheckBox lockCheck;
	ChangeListener equipAction;
	ChangeListener unequipAction;
	TextButton enhanceBtn;
	TextButton equipBtn;
	TextButton unequipBtn;
	/**
	 * Owner popup, notified through loadWeapon after equip, unequip or onItemChanged, and through
	 * selectItem when a new item is first viewed.
	 */
	HeroPopup callback;
	/**
	 * One shared selection frame; the tile click handler moves it from tile to tile instead of
	 * creating one per tile.
	 */
	Image selectFrame;
	/**
	 * SQL text built by the equip and unequip actions and run as one script; showHero resets it to
	 * empty.
	 */
	private String pendingSql = "";
	/**
	 * Tile tables by item id, kept across rebuilds so refreshList can reuse a tile rather than
	 * recreate it.
	 */
	public HashMap<String, Table> itemPanels = new HashMap<String, Table>();
	/**
	 * Item rows in display order after the last sort; the grid is always laid out from this map,
	 * not from GameData directly.
	 */
	LinkedHashMap<String, String[]> cachedItems;

	public HeroItemDialog(String id, WindowStyle config, HeroPopup helper) {
		super(id, config);

		this.callback = helper;
		// Cleared here because the refreshList(true) call below builds the grid from scratch
		// anyway.
		GameData.getInstance().heroItemsDirty = false;

		popupBg = new Table();
		popupBg.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		popupBg.setBounds(30, 200, 640, 740);
		getContentTable().addActor(popupBg);
		Image headerParchment = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		// Centres a 300 wide parchment strip on the top edge of popupBg, with 10 of its 60 height
		// above the background.
		headerParchment.setBounds(popupBg.getWidth() / 2 - 300 / 2, popupBg.getHeight() - 50, 300, 60);
		popupBg.addActor(headerParchment);
		Label titleLb = new Label(GameUtils.localize("other.hero.artifact"), GameUtils.getPrimaryButtonStyle());
		titleLb.setBounds(popupBg.getWidth() / 2 - 200 / 2, headerParchment.getY(), 200, headerParchment.getHeight());
		titleLb.setAlignment(1);
		popupBg.addActor(titleLb);

		Table titleBg = new Table();
		titleBg.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
		titleBg.setBounds(5, popupBg.getHeight() - 1, 140, 40);
		titleBg.setTouchable(Touchable.enabled);

		// padTop(30) leaves room above the option rows, which are added with table layout while
		// the icons and labels on this table use absolute bounds.
		Table weaponInfoTbl = new Table().padTop(30);
		weaponInfoTbl.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("63")));
		weaponInfoTbl.setBounds(50, popupBg.getHeight() - 260, popupBg.getWidth() - 100, 190);
		popupBg.addActor(weaponInfoTbl);

		weaponIcon = new Image();
		weaponIcon.setName("");
		weaponIcon.setBounds(20, 20, 120, 120);
		weaponInfoTbl.addActor(weaponIcon);

		weaponImg = new Image();
		weaponImg.setName("");
		// Centres a 70 square weapon image inside the 120 square grade frame: 20 + 60 - 35 gives x
		// 45.
		weaponImg.setBounds(weaponIcon.getX() + weaponIcon.getWidth() / 2 - 35, weaponIcon.getY() + 25, 70, 70);
		weaponInfoTbl.addActor(weaponImg);
		weaponNameLb = new Label("", GameUtils.getPrimaryButtonStyle());
		weaponNameLb.setBounds(weaponImg.getX(), weaponIcon.getY() + weaponIcon.getHeight() + 8, 70, 20);
		weaponNameLb.setAlignment(1);
		weaponNameLb.setFontScale(0.95f);
		// Non-Korean languages get a smaller name scale, 0.84 instead of 0.95.
		if (!GameSave.getInstance().getLanguage().equals("ko"))
			weaponNameLb.setFontScale(0.84f);
		weaponInfoTbl.addActor(weaponNameLb);
		gradeLb = new Label("", GameUtils.getPrimaryButtonStyle());
		gradeLb.setBounds(weaponImg.getX(), weaponIcon.getY() + weaponIcon.getHeight() - 25, 70, 20);
		gradeLb.setFontScale(0.84f);
		gradeLb.setAlignment(1);
		weaponInfoTbl.addActor(gradeLb);
		levelLb = new Label("", GameUtils.getPanelButtonStyle());
		levelLb.setBounds(weaponImg.getX(), weaponIcon.getY() + 10, 70, 20);
		levelLb.setAlignment(1);
		levelLb.setFontScale(0.95f);
		weaponInfoTbl.addActor(levelLb);
		CheckBoxStyle lockStyle = new CheckBoxStyle();
		lockStyle.up = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_unlock")));
		lockStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
		lockStyle.checked = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").findRegion("item_lock")));
		lockCheck = new CheckBox("", lockStyle);
		lockCheck.setBounds(weaponIcon.getX() + weaponIcon.getWidth() - 25, weaponIcon.getY() + 8, 20, 22);
		weaponInfoTbl.addActor(lockCheck);

		// Persists the lock toggle for the shown item, both in the heroItem table and in the
		// cached row at field 4, with "Y" for locked and empty for unlocked.
		lockCheck.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor target) {
				try {
					String isLock = "";
					if (lockCheck.isChecked())
						isLock = "Y";
					GameSave.getInstance().updateRow("heroItem", "isLock", GameUtils.encodeString(isLock),
							GameUtils.encodeString(itemId));
					String[] itemData = GameData.getInstance().getHeroItem(itemId);
					itemData[4] = GameUtils.encodeString(isLock);

					// The equipped item has no tile in the grid, because refreshList skips rows
					// with a hero at field 3, so only an unequipped item gets its tile's lock
					// marker and the menu event updated.
					if (!equippedItemId.equals(itemId)) {
						Table itemInfo = itemPanels.get(itemId);
						if (itemInfo != null) {
							Image lockImg = (Image) itemInfo.findActor(
									"lockImg_" + itemId);
							if (lockImg != null) {
								if (isLock.equals("Y"))
									lockImg.setVisible(true);
								else
									lockImg.setVisible(false);
							}
						}
						// The event carries 1 when the item was just locked and 0 when it was
						// unlocked.
						int from = 0;
						if (isLock.equals("Y"))
							from = 1;
						GameData.getInstance().postMenuEvent(
								"heroMenuHeroItemLock", itemId, from);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Hit area over the gem and pass icons. The icons themselves take no touches, so a click
		// on any of them reaches this table's listener.
		Table equipInfoTbl = new Table();
		equipInfoTbl.setBounds(weaponInfoTbl.getWidth() - 60, weaponInfoTbl.getY() + weaponInfoTbl.getHeight() - 45, 100, 40);
		equipInfoTbl.setTouchable(Touchable.enabled);

		popupBg.addActor(equipInfoTbl);
		passIcon = new Image();
		passIcon.setName("");
		passIcon.setBounds(equipInfoTbl.getWidth() - 36, 2, 30, 30);
		passIcon.setTouchable(Touchable.disabled);

		gemIcon1 = new Image();
		gemIcon1.setName("");
		// Icons run right to left, 30 wide with a 4 gap: pass at width minus 36, so 64 in this 100
		// wide table, then gems at 30, -4 and -38.
		gemIcon1.setBounds(passIcon.getX() - passIcon.getWidth() - 4, 2, 30, 30);
		gemIcon1.setTouchable(Touchable.disabled);

		gemIcon2 = new Image();
		gemIcon2.setName("");
		gemIcon2.setBounds(gemIcon1.getX() - gemIcon1.getWidth() - 4, gemIcon1.getY(), gemIcon1.getWidth(), gemIcon1.getHeight());
		gemIcon2.setTouchable(Touchable.disabled);

		gemIcon3 = new Image();
		gemIcon3.setName("");
		gemIcon3.setBounds(gemIcon2.getX() - gemIcon2.getWidth() - 4, gemIcon2.getY(), gemIcon1.getWidth(), gemIcon1.getHeight());
		gemIcon3.setTouchable(Touchable.disabled);

		equipInfoTbl.addActor(passIcon);
		equipInfoTbl.addActor(gemIcon1);
		equipInfoTbl.addActor(gemIcon2);
		equipInfoTbl.addActor(gemIcon3);
		equipInfoTbl.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// An empty itemId means no item is shown, for example after unequip, so the option
				// dialog is not opened.
				if (itemId.length() > 0) {
					if (getStage() != null) {
						HeroArtifactDialog dialog = GameUtils.showHeroItemOptionDialog(getStage());
						dialog.refresh(HeroItemDialog.this, itemId);
					}
				}
			}
		});
		// Each pass adds one three-cell row to weaponInfoTbl: a left-aligned name (align 8), a
		// right-aligned value (align 16) and a right-aligned bonus in chartreuse.
		for (int i = 0; i < optionLabels.length; i++) {
			optionLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
			optionLabels[i].setAlignment(8);
			optionValueLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			optionValueLabels[i].setAlignment(16);
			optionBonusLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			optionBonusLabels[i].setAlignment(16);
			optionBonusLabels[i].setColor(Color.CHARTREUSE);

			weaponInfoTbl.add(optionLabels[i]).width(150).padLeft(115).height(30);
			weaponInfoTbl.add(optionValueLabels[i]).width(90).height(30);
			weaponInfoTbl.add(optionBonusLabels[i]).width(90).height(30).row();
		}

		Image messageBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg2"));
		messageBg.setBounds(15, weaponInfoTbl.getY() - 75, popupBg.getWidth() - 30, 60);
		popupBg.addActor(messageBg);

		Image awesomeimg = new Image(GameUtils.getAtlas("icon").findRegion("notice_icon"));
		awesomeimg.setBounds(messageBg.getX() + 20, messageBg.getY() + 15, 30, 30);
		popupBg.addActor(awesomeimg);

		Label awesomeLabel = new Label(GameUtils.localize("error.no.heroItem1"), GameUtils.getPrimaryButtonStyle());
		awesomeLabel.setBounds(awesomeimg.getX() + 40, awesomeimg.getY(), 150, 30);
		awesomeLabel.setFontScale(0.85f);
		awesomeLabel.setAlignment(8);
		awesomeLabel.setColor(Color.LIGHT_GRAY);

		popupBg.addActor(awesomeLabel);

		Image commonBg = new Image(GameUtils.getAtlas("gui").findRegion("common_bg2"));
		commonBg.setBounds(30, 25, popupBg.getWidth() - 60, 380);
		popupBg.addActor(commonBg);
		itemList = new Table();
		itemList.top().left().padLeft(20);

		scrollView = new ScrollPane(itemList, new ScrollPaneStyle());
		scrollView.setFadeScrollBars(true);
		scrollView.setBounds(commonBg.getX(), commonBg.getY() + 10, commonBg.getWidth(), commonBg.getHeight() - 20);
		popupBg.addActor(scrollView);

		// Runs only after the equip confirm dialog accepts, and equips the currently shown item to
		// heroId.
		equipAction = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor target) {
				try {
					String tmpTargetItemId = itemId;
					GameData gameData = GameData.getInstance();
					String[] targetItem = gameData.getHeroItem(
							tmpTargetItemId);
					String[] targetHero = gameData.getHeroData(heroId);
					if (targetItem != null && targetHero != null) {
						// Field 3 holds the id of the hero an item is on; an item already on any
						// hero is left unchanged.
						String equipedOtherHero = GameUtils.orEmptyString(targetItem[3]);
						if (equipedOtherHero.length() > 0)
							return;

						String tmpId = GameUtils.encodeString(tmpTargetItemId);
						String tmpHeroId = GameUtils.encodeString(heroId);
						// One script sets the item's owner, points the hero's itemId1 at it and,
						// if the hero had an item, clears that old item's owner.
						pendingSql = "update heroItem set batch = '" + tmpHeroId + "' where id='" + tmpId + "';";
						pendingSql += "update hero set itemId1 = '" + tmpId + "' where id='" + GameUtils.getTranslation(heroId)
								+ "';";
						// Field 12 of a hero row holds its equipped item id, stored in the same
						// encoded form written to the database.
						String oldItemId = targetHero[12];
						if (oldItemId.length() > 0)
							pendingSql += "update heroItem set batch = '' where id='" + oldItemId + "';";
						GameSave.getInstance().execScript(pendingSql);

						// The in-memory rows are updated after the script so they match the saved
						// values without reloading from GameData.
						if (oldItemId.length() > 0) {
							String[] oldItem = gameData.getHeroItem(
									GameUtils.orEmptyString(oldItemId));
							if (oldItem != null)
								oldItem[3] = "";
						}
						targetItem[3] = tmpHeroId;
						targetHero[12] = tmpId;
						callback.loadWeapon(itemId);
						GameData.getInstance().saveHero(heroId);
						GameUtils.confirmDialog().hide(null);
						// Both dirty flags are set before showHero, so its refreshList call
						// rebuilds the grid: the newly equipped item drops out and any old item
						// comes back.
						GameData.getInstance().heroesDirty = true;
						GameData.getInstance().heroItemsDirty = true;

						SoundManager.getInstance().playSound("ui_item_equip");
						showHero(heroId, itemId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		enhanceBtn = new TextButton(GameUtils.localize("other.enhance"), GameUtils.getDarkBlueButton());
		enhanceBtn.setBounds(185, 110, 160, 75);
		getContentTable().addActor(enhanceBtn);
		enhanceBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor target) {
				// Enhance only works on a shown item; for grades below 3 showItem2 disables this
				// button.
				if (itemId.length() > 0)
					GameUtils.showHeroItemOptionEnDialog(getStage(), HeroItemDialog.this)
							.showItem(itemId);
			}
		});

		equipBtn = new TextButton(GameUtils.localize("equip1"), GameUtils.getGreenDarkButton());
		equipBtn.setBounds(355, 110, 160, 75);
		getContentTable().addActor(equipBtn);
		equipBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor target) {
				if (getStage() != null) {
					GameUtils.showConfirmDialog(getStage())
							.configure("heroItemEquip", equipAction, GameUtils.localize("other.notice"),
									GameUtils.localize("other.hero.artifact.equip2"),
									GameUtils.localize("other.hero.artifact.equip1"), heroId);
				}
			}
		});

		// Runs only after the unequip confirm dialog accepts; it clears the owner of the shown
		// item and the hero's slot.
		unequipAction = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor target) {
				try {
					String tmpTargetItemId = itemId;
					GameData gameData = GameData.getInstance();
					String[] targetItem = gameData.getHeroItem(
							tmpTargetItemId);
					String[] targetHero = gameData.getHeroData(heroId);
					if (targetItem != null && targetHero != null) {
						String equipedOtherHero = GameUtils.orEmptyString(targetItem[3]);
						// An item on no hero has nothing to unequip.
						if (equipedOtherHero.length() == 0)
							return;

						String tmpId = GameUtils.encodeString(tmpTargetItemId);
						pendingSql = "update heroItem set batch = '' where id='" + tmpId + "';";
						pendingSql += "update hero set itemId1 = '' where id='" + GameUtils.getTranslation(heroId)
								+ "';";
						GameSave.getInstance().execScript(pendingSql);

						targetItem[3] = "";
						targetHero[12] = "";
						callback.loadWeapon("");
						GameData.getInstance().saveHero(heroId);
						GameUtils.confirmDialog().hide(null);
						GameData.getInstance().heroesDirty = true;
						GameData.getInstance().heroItemsDirty = true;

						SoundManager.getInstance().playSound("btnClick2");
						// With an empty id, showHero blanks the header and sets equippedItemId to
						// empty, then rebuilds the grid since the dirty flag is set.
						showHero(heroId, "");

						// Called after the rebuild so the item, now back in the grid, has its pass
						// icon taken from field 18.
						updateBatchIcon(tmpTargetItemId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// Sits at the same bounds as equipBtn; showItem2 makes at most one of the two visible.
		unequipBtn = new TextButton(GameUtils.localize("equip3"), GameUtils.getGreenDarkButton());
		unequipBtn.setBounds(355, 110, 160, 75);
		unequipBtn.setVisible(false);
		getContentTable().addActor(unequipBtn);
		unequipBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor target) {
				if (getStage() != null) {
					GameUtils.showConfirmDialog(getStage())
							.configure("heroItemCancelEquip", unequipAction, GameUtils.localize("other.notice"),
									GameUtils.localize("other.hero.artifact.cancelEquip2"),
									GameUtils.localize("other.hero.artifact.cancelEquip1"),
									heroId);
				}
			}
		});

		selectFrame = new Image(GameUtils.getAtlas("icon").findRegion("weapon_select"));
		// Overhangs a 100 square tile by 6 on every side, 112 in total, and takes no touches so
		// clicks still reach the tile.
		selectFrame.setBounds(-6, -6, 112, 112);
		selectFrame.setTouchable(Touchable.disabled);

		refreshList(true);

		Actor closeButton = createExitButton(popupBg.getWidth() - 50, popupBg.getHeight() - 45);
		popupBg.addActor(closeButton);
		// Only clicks whose target is the dialog itself count, so clicks on child actors never
		// close it.
		addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				if ((event.getTarget() instanceof HeroItemDialog)) {
					// Clicks outside the popup background close the dialog
					if ((x > popupBg.getX()) && (x <= popupBg.getX() + popupBg.getWidth()) && (y > popupBg.getY())
							&& (y <= popupBg.getY() + popupBg.getHeight())) {
						return;
					}
					hide(null);
				}
			}
		});
	}

	@Override
	public void showItem(String itemId) {
		showHero(heroId, itemId);
	}

	/**
	 * Entry point for showing a hero: both itemId and equippedItemId take the passed item, so the
	 * header starts on the equipped item with the frame hidden, then the grid is refreshed.
	 */
	public void showHero(String heroId, String itemId) {
		this.heroId = heroId;
		this.itemId = itemId;
		equippedItemId = itemId;
		pendingSql = "";
		try {
			selectFrame.setVisible(false);
			showItem2(itemId);
			// Empty hook called between filling the header and refreshing the grid.
			onOpen2();
			refreshList(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the pass icon on a grid tile to the region named at field 18 of the item's row.
	 * Nothing changes when the tile, its aOp4Img child or that field is missing or empty.
	 */
	public void updateBatchIcon(String itemId) {
		if (itemList != null) {
			try {
				Table itemInfo = (Table) itemList.findActor("itemInfoTbl_"
						+ itemId);
				if (itemInfo != null) {
					Image batchIcon = (Image) itemInfo.findActor("aOp4Img");
					if (batchIcon != null) {
						String[] itemData = GameData.getInstance().getHeroItem(itemId);
						if (itemData != null) {
							String op4 = GameUtils.orEmptyString(itemData[18]);
							if (op4.length() > 0) {
								batchIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(op4)));
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads the hero's weapon on the callback only when the changed item is the one equipped
	 * here.
	 */
	public void onItemChanged(String itemId) {
		if (equippedItemId.equals(itemId))
			callback.loadWeapon(itemId);
	}

	/**
	 * isNew forces a full rebuild. Otherwise a rebuild happens only if GameData.heroItemsDirty is
	 * set; if not, the tiles only get their new and lock markers updated.
	 */
	public void refreshList(boolean isNew) {
		if ((!GameData.getInstance().heroItemsDirty) && (!isNew)) {
			// Items unchanged: only refresh the new and lock markers
			LinkedHashMap<String, String[]> itemDatas = GameData.getInstance().getHeroItems();
			Iterator<String> iter = itemDatas.keySet().iterator();

			while (iter.hasNext()) {
				String key = iter.next();
				String[] data = itemDatas.get(key);
				String heroId = data[3];
				// Items on any hero have no tile, so they are skipped in both branches.
				if (heroId.length() > 0) {
					continue;
				}
				Table itemInfo = (Table) itemPanels.get(key);
				if (itemInfo != null) {
					String isNew2 = GameUtils.orEmptyString(data[5]);
					if (!isNew2.equals("Y")) {
						Label newLb = (Label) itemInfo.findActor("newLb_" + key);
						if (newLb != null)
							newLb.remove();
					}
					String isLock = GameUtils.orEmptyString(data[4]);
					Image lockImg = (Image) itemInfo.findActor("lockImg_" + key);
					if (lockImg != null) {
						if (isLock.equals("Y"))
							lockImg.setVisible(true);
						else
							lockImg.setVisible(false);
					}
				}
			}
		} else {
			// The flag is cleared first, so a later refreshList(false) only updates markers until
			// someone sets it again.
			GameData.getInstance().heroItemsDirty = false;
			if (cachedItems == null)
				cachedItems = new LinkedHashMap<String, String[]>();

			// Tiles are detached from the grid but kept in itemPanels, then added back in the new
			// sorted order.
			itemList.clear();
			LinkedHashMap<String, String[]> itemDatas = GameData.getInstance().getHeroItems();

			if (itemDatas != null) {
				if (itemDatas.size() > 0) {

					List<Map.Entry<String, String[]>> list3 = new ArrayList<Map.Entry<String, String[]>>(itemDatas.entrySet());
					// Descending by grade, then by level, then by creation time
					Collections.sort(list3,
							new Comparator<Map.Entry<String, String[]>>() {
								@Override
								public int compare(Map.Entry<String, String[]> o1,
												   Map.Entry<String, String[]> o2) {
									int v = 0;
									String[] cur = o1.getValue();
									String[] prev = o2.getValue();
									// Grades at field 2 and levels at field 1 are compared as
									// strings; for grades "3" and "2", "3".compareTo("2") is
									// positive, so -1 puts the grade 3 item first.
									String curGrade = GameUtils.orEmptyString(cur[2]);
									String prevGrade = GameUtils.orEmptyString(prev[2]);
									if (curGrade.compareTo(prevGrade) == 0) {
										String curName = GameUtils.orEmptyString(cur[1]);
										String prevName = GameUtils.orEmptyString(prev[1]);
										if (curName.compareTo(prevName) != 0) {
											if (curName.compareTo(prevName) < 0)
												v = 1;
											else if (curName.compareTo(prevName) > 0)
												v = -1;
											else
												v = 0;
										}
										if (v == 0) {
											// Field 6 holds the creation time; the later value
											// sorts first, and equal times leave the order
											// unchanged.
											String curCTime = cur[6];
											String prevCTime = prev[6];
											if (curCTime.compareTo(prevCTime) == 0) {

												return 0;
											} else if (curCTime.compareTo(prevCTime) < 0) {
												return 1;
											} else if (curCTime.compareTo(prevCTime) > 0)
												return -1;
										}
									} else {
										if (curGrade.compareTo(prevGrade) >= 0) {
											if (curGrade.compareTo(prevGrade) > 0)
												return -1;
											return 0;
										}
										return 1;
									}

									return v;
								}
							});
					// The sorted entries are copied into a LinkedHashMap, so iterating cachedItems
					// keeps the sorted order.
					cachedItems.clear();
					for (Map.Entry<String, String[]> entry : list3)
						cachedItems.put(entry.getKey(), entry.getValue());
				}
			}
			int order = 0;
			Iterator<String> iter = cachedItems.keySet().iterator();

			while (iter.hasNext()) {
				String key = iter.next();
				String[] data = cachedItems.get(key);
				String heroId = data[3];
				if (heroId.length() > 0) {
					continue;
				}
				Table itemInfo = (Table) itemPanels.get(key);
				// A tile is created once per item id. A reused tile only gets its new, lock and
				// level markers refreshed, so its grade frame, gems and pass icon keep what
				// createItemPanel set.
				if (itemInfo == null) {
					itemInfo = createItemPanel(key, data);
					itemPanels.put(key, itemInfo);
				} else {
					String isNew2 = GameUtils.orEmptyString(data[5]);
					if (!isNew2.equals("Y")) {
						Label newLb = (Label) itemInfo.findActor("newLb_" + key);
						if (newLb != null)
							newLb.remove();
					}
					String isLock = GameUtils.orEmptyString(data[4]);
					Image lockImg = (Image) itemInfo.findActor("lockImg_" + key);
					if (lockImg != null) {
						if (isLock.equals("Y")) {
							lockImg.setVisible(true);
						} else {
							lockImg.setVisible(false);
						}
					}

					int mylevel2 = GameUtils.parseIntSafe(data[1]);
					if (mylevel2 > 0) {
						Label itemLevelLb = (Label) itemInfo.findActor(
								"itemLevelLb_" + key);
						if (itemLevelLb != null) {
							itemLevelLb.setText("+" + mylevel2);
						}
					}
				}
				// Ends a row after every fifth placed tile: order 4 gives (4 + 1) % 5 == 0, so the
				// fifth tile calls row(), and so do the tenth and later multiples of five. The
				// order counter counts only unequipped items.
				if ((order > 0) && ((order + 1) % 5 == 0)) {
					itemList.add(itemInfo).width(100).height(100).padBottom(10).row();
				} else {
					itemList.add(itemInfo).width(100).height(100).padRight(10).padBottom(10);
				}
				order++;
			}
		}
	}

	public void onOpen2() {
	}

	/**
	 * Builds one 100 square grid tile from an item row, naming each child with the item id so
	 * refreshList, updateBatchIcon and showItem2 can find it later with findActor.
	 */
	public Table createItemPanel(String key, String[] data) {
		String weaponId = GameUtils.orEmptyString(data[0]);
		int mylevel = GameUtils.parseIntSafe(data[1]);
		int grade = GameUtils.parseIntSafe(data[2]);
		String isLock = GameUtils.orEmptyString(data[4]);
		String isNew = GameUtils.orEmptyString(data[5]);
		String gemIconA = GameUtils.orEmptyString(data[15]);
		String gemIconB = GameUtils.orEmptyString(data[16]);
		String gemIconC = GameUtils.orEmptyString(data[17]);
		String iconOp4 = GameUtils.orEmptyString(data[18]);

		// The tile frame region is picked by grade, "weapon" plus the number, so grade 3 uses the
		// "weapon3" region.
		String bgImage = "weapon" + grade;

		Table itemInfo = new Table();
		itemInfo.setName("itemInfoTbl_" + key);
		itemInfo.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(bgImage)));
		itemInfo.setBounds(0, 0, 100, 100);
		itemInfo.setTouchable(Touchable.enabled);

		Image itemImg = new Image(GameUtils.getAtlas("icon").findRegion(weaponId));
		itemImg.setName("itemImg_" + key);
		itemImg.setBounds(20, 20, 60, 60);
		itemImg.setTouchable(Touchable.disabled);
		itemInfo.addActor(itemImg);

		Label itemLevelLb = new Label("", GameUtils.getPanelButtonStyle());
		itemLevelLb.setName("itemLevelLb_" + key);
		itemLevelLb.setBounds(itemImg.getX(), 10, 60, 20);
		itemLevelLb.setAlignment(1);
		itemLevelLb.setFontScale(0.95f);
		itemLevelLb.setTouchable(Touchable.disabled);
		itemInfo.addActor(itemLevelLb);

		if (mylevel > 0) {
			itemLevelLb.setText("+" + mylevel);
		} else {
			itemLevelLb.setText("");
		}

		// Top-left slot: the item's own pass icon from field 18 if set, else a placeholder for
		// grade 2 or more; grade 0 or 1 with no icon gets no aOp4Img, so updateBatchIcon finds
		// nothing on that tile.
		if (iconOp4.length() > 0) {
			Image op4Img = new Image(GameUtils.getAtlas("icon").findRegion(iconOp4));
			op4Img.setName("aOp4Img");
			op4Img.setBounds(5, 76, 18, 18);
			op4Img.setTouchable(Touchable.disabled);
			itemInfo.addActor(op4Img);
		} else {
			if (grade >= 2) {
				Image op4Img = new Image(GameUtils.getAtlas("icon").findRegion("pass_num_bg"));
				op4Img.setName("aOp4Img");
				op4Img.setBounds(5, 76, 18, 18);
				op4Img.setTouchable(Touchable.disabled);
				itemInfo.addActor(op4Img);
			}

		}
		// Up to three gem icons fill the left column from top to bottom at y 54, 32 and 10; any
		// empty field leaves its slot blank.
		if (gemIconA.length() > 0) {
			Image iconOption = new Image(GameUtils.getAtlas("icon").findRegion(gemIconA));
			iconOption.setBounds(5, 54, 18, 18);
			iconOption.setTouchable(Touchable.disabled);
			itemInfo.addActor(iconOption);
		}
		if (gemIconB.length() > 0) {
			Image iconOption = new Image(GameUtils.getAtlas("icon").findRegion(gemIconB));
			iconOption.setBounds(5, 32, 18, 18);
			iconOption.setTouchable(Touchable.disabled);
			itemInfo.addActor(iconOption);
		}
		if (gemIconC.length() > 0) {
			Image iconOption = new Image(GameUtils.getAtlas("icon").findRegion(gemIconC));
			iconOption.setBounds(5, 10, 18, 18);
			iconOption.setTouchable(Touchable.disabled);
			itemInfo.addActor(iconOption);
		}

		// The lock image is always added and only hidden, so the lock listener and refreshList can
		// toggle it by name later.
		Image lockImg = new Image(GameUtils.getAtlas("icon").findRegion("item_lock"));
		lockImg.setName("lockImg_" + key);
		lockImg.setBounds(75, 10, 18, 20);
		lockImg.setTouchable(Touchable.disabled);
		itemInfo.addActor(lockImg);
		lockImg.setVisible((isLock.equals("Y")) ? true : false);

		if (isNew.equals("Y")) {
			Label newLb = new Label("N", GameUtils.getPanelButtonStyle());
			newLb.setName("newLb_" + key);
			newLb.setBounds(80, 10, 20, 20);
			newLb.setColor(Color.RED);
			newLb.setFontScale(0.85f);
			newLb.setTouchable(Touchable.disabled);
			itemInfo.addActor(newLb);
		}

		itemInfo.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					// Every child of the tile takes no touches, so the event target is the tile
					// table itself and its name carries the item id after the "itemInfoTbl_"
					// prefix.
					Table tableActor = (Table) event.getTarget();
					if ((tableActor != null) && (!tableActor.getName().equals(""))) {
						String itemId = event.getTarget().getName().replace("itemInfoTbl_", "");

						// Clicking the tile already shown works as a toggle: the header goes back
						// to the equipped item and the frame is hidden.
						if (itemId.equals(HeroItemDialog.this.itemId)) {
							showItem2(equippedItemId);
							selectFrame.setVisible(false);
						} else {
							showItem2(itemId);
							Label newLb = (Label) tableActor.findActor("newLb_"
									+ itemId);
							if (newLb != null)
								newLb.remove();
							// addActor moves the shared frame out of its previous tile, since an
							// actor has only one parent.
							tableActor.addActor(selectFrame);
							selectFrame.setVisible(true);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return itemInfo;
	}

	/**
	 * Fills the header and buttons for one item and makes it the current itemId; a missing row
	 * blanks the header and hides the item controls.
	 */
	public void showItem2(String itemId) {
		for (int i = 0; i < optionLabels.length; i++) {
			optionLabels[i].setText("");
			optionValueLabels[i].setText("");
			optionBonusLabels[i].setText("");
		}
		this.itemId = itemId;
		String[] itemData = GameData.getInstance().getHeroItem(itemId);
		if (itemData != null) {
			String weaponId = GameUtils.orEmptyString(itemData[0]);
			String isNew = GameUtils.orEmptyString(itemData[5]);
			// Viewing a new item marks it seen in GameData, removes its "N" marker from the grid
			// and tells the callback.
			if (isNew.equals("Y")) {
				GameData.getInstance().markItemSeen(itemId);
				Label newLb = (Label) itemList.findActor("newLb_" + this.itemId);
				if (newLb != null)
					newLb.remove();
				callback.selectItem(itemId);
			}
			int mylevel = GameUtils.parseIntSafe(itemData[1]);
			int grade = GameUtils.parseIntSafe(itemData[2]);
			String heroId = GameUtils.orEmptyString(itemData[3]);
			String isLock = GameUtils.orEmptyString(itemData[4]);
			GameUtils.orEmptyString(itemData[7]);
			String atkAdd = GameUtils.orEmptyString(itemData[8]);
			String atkAddBonus = GameUtils.orEmptyString(itemData[9]);
			String aHb = GameUtils.orEmptyString(itemData[10]);
			String aHkBonus = GameUtils.orEmptyString(itemData[11]);
			String aHk = GameUtils.orEmptyString(itemData[12]);
			String aHeBonus = GameUtils.orEmptyString(itemData[13]);
			String aHe = GameUtils.orEmptyString(itemData[14]);
			String gemIconA = GameUtils.orEmptyString(itemData[15]);
			String gemIconB = GameUtils.orEmptyString(itemData[16]);
			String gemIconC = GameUtils.orEmptyString(itemData[17]);
			String iconOp4 = GameUtils.orEmptyString(itemData[18]);

			weaponNameLb.setText(GameUtils.localize("weapon." + weaponId));
			gradeLb.setText(GameUtils.localize("item.grade" + grade));
			gradeLb.setColor(GameUtils.getColorByTier(grade));

			if (mylevel > 0) {
				levelLb.setText("+" + mylevel);
			} else {
				levelLb.setText("");
			}
			// The actor name remembers the last region used, so a new drawable is only built when
			// the grade or weapon really changes.
			if (!weaponIcon.getName().equals(Integer.toString(grade))) {
				weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon" + grade)));
			}
			weaponIcon.setName(Integer.toString(grade));
			if (!weaponImg.getName().equals("weaponImg_" + weaponId)) {
				weaponImg.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weaponId)));
			}
			weaponImg.setName("weaponImg_" + weaponId);
			weaponImg.setVisible(true);

			if (atkAdd.length() > 0) {
				optionLabels[0].setText(GameUtils.localize("item.option.aha"));
				optionValueLabels[0].setText(atkAdd + "%");
				// Option values are parsed as floats and looked up by option key and grade;
				// element 0 of the returned row is a tier number used only to colour the value.
				String[] range = GameData.getInstance().findOptionRow("aha", grade,
						(float) Float.parseFloat(atkAdd));
				optionValueLabels[0].setColor(GameUtils.getColorByTier(Integer.parseInt(range[0])));

				// Row 0's bonus is the item level itself; a level 4 item shows "+4%".
				if (mylevel > 0) {
					optionBonusLabels[0].setText("+" + mylevel + "%");
				}
			}
			if (aHb.length() > 0) {
				optionLabels[1].setText(GameUtils.localize("item.option.ahb"));
				optionValueLabels[1].setText(aHb + "%");
				String[] range = GameData.getInstance().findOptionRow("ahb", grade,
						(float) Float.parseFloat(aHb));
				optionValueLabels[1].setColor(GameUtils.getColorByTier(Integer.parseInt(range[0])));

				// Rows 1 to 3 show a stored bonus times optionBonusRates[grade]; for example, a
				// bonus of "5" at a rate of 2 shows "+10%". Row 1 reads its bonus from field 9,
				// row 2 from field 11 and row 3 from field 13.
				if (atkAddBonus.length() > 0) {
					int bonus = Integer.parseInt(atkAddBonus)
							* GameData.getInstance().optionBonusRates[grade];
					optionBonusLabels[1].setText("+" + bonus + "%");
				}
			}

			if (aHk.length() > 0) {
				optionLabels[2].setText(GameUtils.localize("item.option.ahk"));
				optionValueLabels[2].setText(aHk + "%");
				String[] range = GameData.getInstance().findOptionRow("ahk", grade,
						(float) Float.parseFloat(aHk));
				optionValueLabels[2].setColor(GameUtils.getColorByTier(Integer.parseInt(range[0])));

				if (aHkBonus.length() > 0) {
					int bonus = Integer.parseInt(aHkBonus)
							* GameData.getInstance().optionBonusRates[grade];
					optionBonusLabels[2].setText("+" + bonus + "%");
				}
			}

			if (aHe.length() > 0) {
				optionLabels[3].setText(GameUtils.localize("item.option.ahe"));
				optionValueLabels[3].setText(aHe + "%");
				String[] range = GameData.getInstance().findOptionRow("ahe", grade,
						(float) Float.parseFloat(aHe));
				optionValueLabels[3].setColor(GameUtils.getColorByTier(Integer.parseInt(range[0])));

				if (aHeBonus.length() > 0) {
					int bonus = Integer.parseInt(aHeBonus)
							* GameData.getInstance().optionBonusRates[grade];
					optionBonusLabels[3].setText("+" + bonus + "%");
				}
			}

			if (gemIconA.length() > 0) {
				if (!gemIcon1.getName().equals(gemIconA)) {
					gemIcon1.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(gemIconA)));
				}
				gemIcon1.setName(gemIconA);
			}

			gemIcon1.setVisible((gemIconA.length() > 0) ? true : false);

			if (gemIconB.length() > 0) {
				if (!gemIcon2.getName().equals(gemIconB)) {
					gemIcon2.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(gemIconB)));
				}
				gemIcon2.setName(gemIconB);
			}

			gemIcon2.setVisible((gemIconB.length() > 0) ? true : false);

			if (gemIconC.length() > 0) {
				if (!gemIcon3.getName().equals(gemIconC)) {
					gemIcon3.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(gemIconC)));
				}
				gemIcon3.setName(gemIconC);
			}

			gemIcon3.setVisible((gemIconC.length() > 0) ? true : false);

			// The pass icon uses field 18 when set. Otherwise grade 2 or more shows the
			// placeholder and stores "add" as its name so the drawable is not rebuilt, and lower
			// grades hide it with an empty name.
			if (iconOp4.length() > 0) {
				if (!passIcon.getName().equals(iconOp4)) {
					passIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(iconOp4)));
				}
				passIcon.setName(iconOp4);
				passIcon.setVisible(true);
			} else {
				if (grade >= 2) {
					if (!passIcon.getName().equals("add"))
						passIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("pass_num_bg")));
					passIcon.setVisible(true);
					passIcon.setName("add");
				} else {
					passIcon.setVisible(false);
					passIcon.setName("");
				}
			}

			lockCheck.setVisible(true);

			// When the checked state actually changes, libGDX fires a ChangeEvent, so the lock
			// listener runs and writes this same lock value back.
			if (isLock.equals("Y"))
				lockCheck.setChecked(true);
			else
				lockCheck.setChecked(false);

			// An item already on any hero, this one included, cannot be equipped again.
			if (heroId.length() > 0) {
				equipBtn.setDisabled(true);
			} else {
				equipBtn.setDisabled(false);
			}

			enhanceBtn.setVisible(true);
			if (grade < 3)
				enhanceBtn.setDisabled(true);
			else {
				enhanceBtn.setDisabled(false);
			}

			// For the equipped item the unequip button replaces equip, and the early return skips
			// the final hide of unequipBtn below.
			if (itemId.equals(equippedItemId)) {
				enhanceBtn.setX(185);
				equipBtn.setVisible(false);
				unequipBtn.setX(355);
				unequipBtn.setVisible(true);
				unequipBtn.setDisabled(false);
				return;
			} else {
				enhanceBtn.setX(185);
				equipBtn.setX(355);
				equipBtn.setVisible(true);
			}
		} else {
			// No row for this id, for example the empty id after unequip: the header falls back to
			// the grade 1 frame with no weapon image, and the lock, icons and both action buttons
			// are hidden.
			weaponNameLb.setText("");
			gradeLb.setText("");
			levelLb.setText("");
			weaponIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon1")));
			weaponIcon.setName("weapon1");
			weaponImg.setVisible(false);
			lockCheck.setVisible(false);
			gemIcon1.setVisible(false);
			passIcon.setVisible(false);
			gemIcon2.setVisible(false);
			gemIcon3.setVisible(false);
			equipBtn.setVisible(false);
			enhanceBtn.setVisible(false);
		}
		// Reached for every non-equipped item and for a missing row, so unequip is shown only in
		// the equipped case above.
		unequipBtn.setVisible(false);
	}
}
