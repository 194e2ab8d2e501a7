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
	private String heroId;
	private String itemId;
	private String equippedItemId;
	Label weaponNameLb = null;
	Label gradeLb = null;
	Label levelLb = null;
	Image weaponIcon = null;
	Image weaponImg = null;

	Label[] optionLabels = new Label[4];
	Label[] optionValueLabels = new Label[4];
	Label[] optionBonusLabels = new Label[4];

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
	HeroPopup callback;
	Image selectFrame;
	private String pendingSql = "";
	public HashMap<String, Table> itemPanels = new HashMap<String, Table>();
	LinkedHashMap<String, String[]> cachedItems;

	public HeroItemDialog(String id, WindowStyle config, HeroPopup helper) {
		super(id, config);

		this.callback = helper;
		// The flag starts cleared, so only equips or unequips made while this dialog is open force
		// a rebuild.
		GameData.getInstance().heroItemsChanged = false;

		popupBg = new Table();
		popupBg.G1(new TextureRegionDrawable(GameUtils.getAtlas("gui").m("popupBg")));
		popupBg.j0(30, 200, 640, 740);
		R1().H0(popupBg);
		Image headerParchment = new Image(GameUtils.getAtlas("gui").m("parchment"));
		headerParchment.j0(popupBg.O() / 2 - 300 / 2, popupBg.B() - 50, 300, 60);
		popupBg.H0(headerParchment);
		Label titleLb = new Label(GameUtils.localize("other.hero.artifact"), GameUtils.getPrimaryButtonStyle());
		titleLb.j0(popupBg.O() / 2 - 200 / 2, headerParchment.R(), 200, headerParchment.B());
		titleLb.O0(1);
		popupBg.H0(titleLb);

		Table titleBg = new Table();
		titleBg.G1(new TextureRegionDrawable(GameUtils.getAtlas("gui").m("titleBg2")));
		titleBg.j0(5, popupBg.B() - 1, 140, 40);
		titleBg.y0(Touchable.enabled);

		Table weaponInfoTbl = new Table().E1(30);
		weaponInfoTbl.G1(new TextureRegionDrawable(GameUtils.getAtlas("gui").m("63")));
		weaponInfoTbl.j0(50, popupBg.B() - 260, popupBg.O() - 100, 190);
		popupBg.H0(weaponInfoTbl);

		weaponIcon = new Image();
		weaponIcon.o0("");
		weaponIcon.j0(20, 20, 120, 120);
		weaponInfoTbl.H0(weaponIcon);

		weaponImg = new Image();
		weaponImg.o0("");
		weaponImg.j0(weaponIcon.P() + weaponIcon.O() / 2 - 35, weaponIcon.R() + 25, 70, 70);
		weaponInfoTbl.H0(weaponImg);
		weaponNameLb = new Label("", GameUtils.getPrimaryButtonStyle());
		weaponNameLb.j0(weaponImg.P(), weaponIcon.R() + weaponIcon.B() + 8, 70, 20);
		weaponNameLb.O0(1);
		weaponNameLb.R0(0.95f);
		if (!GameSave.getInstance().getLanguage().equals("ko"))
			weaponNameLb.R0(0.84f);
		weaponInfoTbl.H0(weaponNameLb);
		gradeLb = new Label("", GameUtils.getPrimaryButtonStyle());
		gradeLb.j0(weaponImg.P(), weaponIcon.R() + weaponIcon.B() - 25, 70, 20);
		gradeLb.R0(0.84f);
		gradeLb.O0(1);
		weaponInfoTbl.H0(gradeLb);
		levelLb = new Label("", GameUtils.getPanelButtonStyle());
		levelLb.j0(weaponImg.P(), weaponIcon.R() + 10, 70, 20);
		levelLb.O0(1);
		levelLb.R0(0.95f);
		weaponInfoTbl.H0(levelLb);
		CheckBoxStyle lockStyle = new CheckBoxStyle();
		lockStyle.a = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").m("item_unlock")));
		lockStyle.p = Assets.manager.x(Assets.koFont1Name, BitmapFont.class);
		lockStyle.f = new TextureRegionDrawable(new TextureRegion(GameUtils.getAtlas("icon").m("item_lock")));
		lockCheck = new CheckBox("", lockStyle);
		lockCheck.j0(weaponIcon.P() + weaponIcon.O() - 25, weaponIcon.R() + 8, 20, 22);
		weaponInfoTbl.H0(lockCheck);

		lockCheck.o(new ChangeListener() {
			@Override
			public void b(ChangeEvent event, Actor target) {
				try {
					String isLock = "";
					if (lockCheck.L1())
						isLock = "Y";
					GameSave.getInstance().updateField("heroItem", "isLock", isLock,
							GameUtils.encode(itemId));
					String[] itemData = GameData.getInstance().getHeroItem(itemId);
					// The cached row is patched directly so later reads of field 4 reflect the
					// change without a reload.
					itemData[4] = GameUtils.encode(isLock);

					// The equipped item never appears in the list, because rows with field 3 set
					// are skipped. So the panel update and event logging apply only to other
					// items.
					if (!equippedItemId.equals(itemId)) {
						Table itemInfo = itemPanels.get(itemId);
						if (itemInfo != null) {
							Image lockImg = (Image) itemInfo.R0(
									"lockImg_" + itemId);
							if (lockImg != null) {
								if (isLock.equals("Y"))
									lockImg.z0(true);
								else
									lockImg.z0(false);
							}
						}
						// The logged value is 1 when locking and 0 when unlocking.
						int from = 0;
						if (isLock.equals("Y"))
							from = 1;
						GameData.getInstance().eventLog.record(
								"heroMenuHeroItemLock", itemId, from);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Table equipInfoTbl = new Table();
		equipInfoTbl.j0(weaponInfoTbl.O() - 60, weaponInfoTbl.R() + weaponInfoTbl.B() - 45, 100, 40);
		equipInfoTbl.y0(Touchable.enabled);

		popupBg.H0(equipInfoTbl);
		passIcon = new Image();
		passIcon.o0("");
		passIcon.j0(equipInfoTbl.O() - 36, 2, 30, 30);
		passIcon.y0(Touchable.disabled);

		gemIcon1 = new Image();
		gemIcon1.o0("");
		gemIcon1.j0(passIcon.P() - passIcon.O() - 4, 2, 30, 30);
		gemIcon1.y0(Touchable.disabled);

		gemIcon2 = new Image();
		gemIcon2.o0("");
		gemIcon2.j0(gemIcon1.P() - gemIcon1.O() - 4, gemIcon1.R(), gemIcon1.O(), gemIcon1.B());
		gemIcon2.y0(Touchable.disabled);

		gemIcon3 = new Image();
		gemIcon3.o0("");
		gemIcon3.j0(gemIcon2.P() - gemIcon2.O() - 4, gemIcon2.R(), gemIcon1.O(), gemIcon1.B());
		gemIcon3.y0(Touchable.disabled);

		equipInfoTbl.H0(passIcon);
		equipInfoTbl.H0(gemIcon1);
		equipInfoTbl.H0(gemIcon2);
		equipInfoTbl.H0(gemIcon3);
		equipInfoTbl.o(new ClickListener() {

			@Override
			public void l(InputEvent event, float x, float y) {
				// After unequipping, showHero passes an empty id. The option dialog opens only
				// when a real item is shown.
				if (itemId.length() > 0) {
					if (L() != null) {
						HeroArtifactDialog dialog = GameUtils.showHeroItemOptionDialog(L());
						dialog.refresh(HeroItemDialog.this, itemId);
					}
				}
			}
		});
		// There are four fixed option rows: index 0 is "aha", 1 is "ahb", 2 is "ahk" and 3 is
		// "ahe". showItem2 fills them.
		for (int i = 0; i < optionLabels.length; i++) {
			optionLabels[i] = new Label("", GameUtils.getSecondaryButtonStyle());
			optionLabels[i].O0(8);
			optionValueLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			optionValueLabels[i].O0(16);
			optionBonusLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			optionBonusLabels[i].O0(16);
			optionBonusLabels[i].l0(Color.t);

			weaponInfoTbl.g1(optionLabels[i]).x(150).p(115).i(30);
			weaponInfoTbl.g1(optionValueLabels[i]).x(90).i(30);
			weaponInfoTbl.g1(optionBonusLabels[i]).x(90).i(30).s();
		}

		Image messageBg = new Image(GameUtils.getAtlas("gui").m("titleBg2"));
		messageBg.j0(15, weaponInfoTbl.R() - 75, popupBg.O() - 30, 60);
		popupBg.H0(messageBg);

		Image awesomeimg = new Image(GameUtils.getAtlas("icon").m("notice_icon"));
		awesomeimg.j0(messageBg.P() + 20, messageBg.R() + 15, 30, 30);
		popupBg.H0(awesomeimg);

		Label awesomeLabel = new Label(GameUtils.localize("error.no.heroItem1"), GameUtils.getPrimaryButtonStyle());
		awesomeLabel.j0(awesomeimg.P() + 40, awesomeimg.R(), 150, 30);
		awesomeLabel.R0(0.85f);
		awesomeLabel.O0(8);
		awesomeLabel.l0(Color.f);

		popupBg.H0(awesomeLabel);

		Image commonBg = new Image(GameUtils.getAtlas("gui").m("common_bg2"));
		commonBg.j0(30, 25, popupBg.O() - 60, 380);
		popupBg.H0(commonBg);
		itemList = new Table();
		itemList.I1().A1().D1(20);

		scrollView = new ScrollPane(itemList, new ScrollPaneStyle());
		scrollView.B1(true);
		scrollView.j0(commonBg.P(), commonBg.R() + 10, commonBg.O(), commonBg.B() - 20);
		popupBg.H0(scrollView);

		equipAction = new ChangeListener() {
			@Override
			public void b(ChangeEvent event, Actor target) {
				try {
					String tmpTargetItemId = itemId;
					GameData gameData = GameData.getInstance();
					String[] targetItem = gameData.getHeroItem(
							tmpTargetItemId);
					String[] targetHero = gameData.getHero(heroId);
					if (targetItem != null && targetHero != null) {
						// Field 3 of an item row is the hero holding it. An item already held by
						// any hero, this one included, is not equipped again.
						String equipedOtherHero = GameUtils.orEmptyString(targetItem[3]);
						if (equipedOtherHero.length() > 0)
							return;

						String tmpId = GameUtils.encode(tmpTargetItemId);
						String tmpHeroId = GameUtils.encode(heroId);
						// The item row stores the encoded hero id in batch, while the hero row is
						// matched by GameUtils.getTranslation(heroId). All statements go to
						// executeSql as one semicolon-joined string.
						pendingSql = "update heroItem set batch = '" + tmpHeroId + "' where id='" + tmpId + "';";
						pendingSql += "update hero set itemId1 = '" + tmpId + "' where id='" + GameUtils.getTranslation(heroId)
								+ "';";
						// Field 12 of the hero row holds the id of its current item, in the same
						// encoded form that tmpId writes below. An empty value means the hero
						// holds no item, so no clearing statement is added.
						String oldItemId = targetHero[12];
						if (oldItemId.length() > 0)
							pendingSql += "update heroItem set batch = '' where id='" + oldItemId + "';";
						// The save is written before any in-memory row changes. If executeSql
						// throws, the catch below leaves the rows, panels and sound untouched.
						GameSave.getInstance().executeSql(pendingSql);

						if (oldItemId.length() > 0) {
							String[] oldItem = gameData.getHeroItem(
									GameUtils.orEmptyString(oldItemId));
							if (oldItem != null)
								oldItem[3] = "";
						}
						targetItem[3] = tmpHeroId;
						targetHero[12] = tmpId;
						callback.loadWeapon(itemId);
						GameData.getInstance().refreshHero(heroId);
						GameUtils.getActiveDialog().T1(null);
						GameData.getInstance().heroDataChanged = true;
						// Setting heroItemsChanged makes the refreshList(false) inside showHero
						// take the full rebuild path. The newly equipped item then drops out of
						// the list and the previous one returns.
						GameData.getInstance().heroItemsChanged = true;

						SoundManager.getInstance().play("ui_item_equip");
						// showHero makes itemId the equipped item for all later checks in this
						// dialog.
						showHero(heroId, itemId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		enhanceBtn = new TextButton(GameUtils.localize("other.enhance"), GameUtils.getDarkBlueButton());
		enhanceBtn.j0(185, 110, 160, 75);
		R1().H0(enhanceBtn);
		enhanceBtn.o(new ChangeListener() {
			@Override
			public void b(ChangeEvent event, Actor target) {
				if (itemId.length() > 0)
					GameUtils.showHeroItemOptionEnDialog(L(), HeroItemDialog.this)
							.showItem(itemId);
			}
		});

		equipBtn = new TextButton(GameUtils.localize("equip1"), GameUtils.getGreenDarkButton());
		equipBtn.j0(355, 110, 160, 75);
		R1().H0(equipBtn);
		equipBtn.o(new ChangeListener() {
			@Override
			public void b(ChangeEvent event, Actor target) {
				if (L() != null) {
					GameUtils.showConfirmDialog(L())
							.e2("heroItemEquip", equipAction, GameUtils.localize("other.notice"),
									GameUtils.localize("other.hero.artifact.equip2"),
									GameUtils.localize("other.hero.artifact.equip1"), heroId);
				}
			}
		});

		unequipAction = new ChangeListener() {
			@Override
			public void b(ChangeEvent event, Actor target) {
				try {
					String tmpTargetItemId = itemId;
					GameData gameData = GameData.getInstance();
					String[] targetItem = gameData.getHeroItem(
							tmpTargetItemId);
					String[] targetHero = gameData.getHero(heroId);
					if (targetItem != null && targetHero != null) {
						// Mirrors the equip check: only an item that some hero holds can be
						// unequipped.
						String equipedOtherHero = GameUtils.orEmptyString(targetItem[3]);
						if (equipedOtherHero.length() == 0)
							return;

						String tmpId = GameUtils.encode(tmpTargetItemId);
						pendingSql = "update heroItem set batch = '' where id='" + tmpId + "';";
						pendingSql += "update hero set itemId1 = '' where id='" + GameUtils.getTranslation(heroId)
								+ "';";
						GameSave.getInstance().executeSql(pendingSql);

						targetItem[3] = "";
						targetHero[12] = "";
						callback.loadWeapon("");
						GameData.getInstance().refreshHero(heroId);
						GameUtils.getActiveDialog().T1(null);
						GameData.getInstance().heroDataChanged = true;
						GameData.getInstance().heroItemsChanged = true;

						SoundManager.getInstance().play("btnClick2");
						showHero(heroId, "");

						// This runs after showHero, so the rebuilt list already holds a panel
						// named for this item. Its op4 icon is then reset from field 18.
						updateBatchIcon(tmpTargetItemId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		unequipBtn = new TextButton(GameUtils.localize("equip3"), GameUtils.getGreenDarkButton());
		unequipBtn.j0(355, 110, 160, 75);
		unequipBtn.z0(false);
		R1().H0(unequipBtn);
		unequipBtn.o(new ChangeListener() {
			@Override
			public void b(ChangeEvent event, Actor target) {
				if (L() != null) {
					GameUtils.showConfirmDialog(L())
							.e2("heroItemCancelEquip", unequipAction, GameUtils.localize("other.notice"),
									GameUtils.localize("other.hero.artifact.cancelEquip2"),
									GameUtils.localize("other.hero.artifact.cancelEquip1"),
									heroId);
				}
			}
		});

		selectFrame = new Image(GameUtils.getAtlas("icon").m("weapon_select"));
		selectFrame.j0(-6, -6, 112, 112);
		selectFrame.y0(Touchable.disabled);

		// The first build must be full regardless of heroItemsChanged, which the constructor has
		// just cleared.
		refreshList(true);

		Actor closeButton = createClosePopupButton(popupBg.O() - 50, popupBg.B() - 45);
		popupBg.H0(closeButton);
		o(new ClickListener() {

			@Override
			public void l(InputEvent event, float x, float y) {
				// Only clicks whose event target is the dialog itself are considered; clicks on
				// child actors are ignored here.
				if ((event.e() instanceof HeroItemDialog)) {
					// Clicks outside the popup background close the dialog
					if ((x > popupBg.P()) && (x <= popupBg.P() + popupBg.O()) && (y > popupBg.R())
							&& (y <= popupBg.R() + popupBg.B())) {
						return;
					}
					T1(null);
				}
			}
		});
	}

	@Override
	public void showItem(String itemId) {
		showHero(heroId, itemId);
	}

	/**
	 * The item shown on open is taken as the hero's equipped item, so the equipped and current ids
	 * start equal. pendingSql is reset for the next equip or unequip.
	 */
	public void showHero(String heroId, String itemId) {
		this.heroId = heroId;
		this.itemId = itemId;
		equippedItemId = itemId;
		pendingSql = "";
		try {
			selectFrame.z0(false);
			showItem2(itemId);
			onOpen2();
			refreshList(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateBatchIcon(String itemId) {
		if (itemList != null) {
			try {
				Table itemInfo = (Table) itemList.R0("itemInfoTbl_"
						+ itemId);
				if (itemInfo != null) {
					Image batchIcon = (Image) itemInfo.R0("aOp4Img");
					if (batchIcon != null) {
						String[] itemData = GameData.getInstance().getHeroItem(itemId);
						if (itemData != null) {
							String op4 = GameUtils.orEmptyString(itemData[18]);
							if (op4.length() > 0) {
								batchIcon.K0(new TextureRegionDrawable(GameUtils.getAtlas("icon").m(op4)));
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
	 * Only a change to the equipped item needs the hero's weapon reloaded.
	 */
	public void onItemChanged(String itemId) {
		if (equippedItemId.equals(itemId))
			callback.loadWeapon(itemId);
	}

	/**
	 * isNew forces a full rebuild. Otherwise a rebuild happens only when heroItemsChanged is set,
	 * and the light path just refreshes existing panels.
	 */
	public void refreshList(boolean isNew) {
		if ((!GameData.getInstance().heroItemsChanged) && (!isNew)) {
			// Items unchanged: only refresh the new and lock markers
			LinkedHashMap<String, String[]> itemDatas = GameData.getInstance().getHeroItems();
			Iterator<String> iter = itemDatas.keySet().iterator();

			while (iter.hasNext()) {
				String key = iter.next();
				String[] data = itemDatas.get(key);
				String heroId = data[3];
				if (heroId.length() > 0) {
					continue;
				}
				Table itemInfo = (Table) itemPanels.get(key);
				if (itemInfo != null) {
					String isNew2 = GameUtils.orEmptyString(data[5]);
					if (!isNew2.equals("Y")) {
						Label newLb = (Label) itemInfo.R0("newLb_" + key);
						if (newLb != null)
							newLb.c0();
					}
					String isLock = GameUtils.orEmptyString(data[4]);
					Image lockImg = (Image) itemInfo.R0("lockImg_" + key);
					if (lockImg != null) {
						if (isLock.equals("Y"))
							lockImg.z0(true);
						else
							lockImg.z0(false);
					}
				}
			}
		} else {
			// The flag is cleared before rebuilding so that one change triggers only one rebuild.
			GameData.getInstance().heroItemsChanged = false;
			if (cachedItems == null)
				cachedItems = new LinkedHashMap<String, String[]>();

			itemList.p();
			LinkedHashMap<String, String[]> itemDatas = GameData.getInstance().getHeroItems();

			// When getHeroItems returns null or an empty map, cachedItems keeps its previous
			// entries and those are laid out again.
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
									String curGrade = GameUtils.orEmptyString(cur[2]);
									String prevGrade = GameUtils.orEmptyString(prev[2]);
									// All three fields compare as text, not numbers, so grade "10"
									// ranks below "9". When grade, level and field 6 are all
									// equal, compare returns 0 and the stable sort keeps the order
									// from getHeroItems.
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
										// The larger grade string returns -1, so it comes first.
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
					// cachedItems is refilled in sorted order, and the LinkedHashMap keeps that
					// order for the loop below.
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
				// Items held by any hero get no slot and do not advance order, so the grid has no
				// gaps.
				if (heroId.length() > 0) {
					continue;
				}
				// Panels are created once per key and kept in itemPanels across rebuilds. Existing
				// panels only have their new marker, lock and level refreshed.
				Table itemInfo = (Table) itemPanels.get(key);
				if (itemInfo == null) {
					itemInfo = createItemPanel(key, data);
					itemPanels.put(key, itemInfo);
				} else {
					String isNew2 = GameUtils.orEmptyString(data[5]);
					if (!isNew2.equals("Y")) {
						Label newLb = (Label) itemInfo.R0("newLb_" + key);
						if (newLb != null)
							newLb.c0();
					}
					String isLock = GameUtils.orEmptyString(data[4]);
					Image lockImg = (Image) itemInfo.R0("lockImg_" + key);
					if (lockImg != null) {
						if (isLock.equals("Y")) {
							lockImg.z0(true);
						} else {
							lockImg.z0(false);
						}
					}

					int mylevel2 = GameUtils.parseIntSafe(data[1]);
					if (mylevel2 > 0) {
						Label itemLevelLb = (Label) itemInfo.R0(
								"itemLevelLb_" + key);
						if (itemLevelLb != null) {
							itemLevelLb.U0("+" + mylevel2);
						}
					}
				}
				// Every fifth slot ends a row. For order 4, 9 and 14, order+1 is divisible by 5,
				// so each row holds five panels.
				if ((order > 0) && ((order + 1) % 5 == 0)) {
					itemList.g1(itemInfo).x(100).i(100).o(10).s();
				} else {
					itemList.g1(itemInfo).x(100).i(100).q(10).o(10);
				}
				order++;
			}
		}
	}

	public void onOpen2() {
	}

	/**
	 * Panels are named "itemInfoTbl_" plus the key. The click handler strips that prefix to
	 * recover the item id, and updateBatchIcon looks the panel up by that name.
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

		// The background is chosen by grade; for example, grade 3 uses the "weapon3" region.
		String bgImage = "weapon" + grade;

		Table itemInfo = new Table();
		itemInfo.o0("itemInfoTbl_" + key);
		itemInfo.G1(new TextureRegionDrawable(GameUtils.getAtlas("icon").m(bgImage)));
		itemInfo.j0(0, 0, 100, 100);
		itemInfo.y0(Touchable.enabled);

		Image itemImg = new Image(GameUtils.getAtlas("icon").m(weaponId));
		itemImg.o0("itemImg_" + key);
		itemImg.j0(20, 20, 60, 60);
		itemImg.y0(Touchable.disabled);
		itemInfo.H0(itemImg);

		Label itemLevelLb = new Label("", GameUtils.getPanelButtonStyle());
		itemLevelLb.o0("itemLevelLb_" + key);
		itemLevelLb.j0(itemImg.P(), 10, 60, 20);
		itemLevelLb.O0(1);
		itemLevelLb.R0(0.95f);
		itemLevelLb.y0(Touchable.disabled);
		itemInfo.H0(itemLevelLb);

		if (mylevel > 0) {
			itemLevelLb.U0("+" + mylevel);
		} else {
			itemLevelLb.U0("");
		}

		// With no op4 icon, grades 2 and up show the "pass_num_bg" placeholder instead. Both
		// images carry the name "aOp4Img", which updateBatchIcon looks up within the panel.
		if (iconOp4.length() > 0) {
			Image op4Img = new Image(GameUtils.getAtlas("icon").m(iconOp4));
			op4Img.o0("aOp4Img");
			op4Img.j0(5, 76, 18, 18);
			op4Img.y0(Touchable.disabled);
			itemInfo.H0(op4Img);
		} else {
			if (grade >= 2) {
				Image op4Img = new Image(GameUtils.getAtlas("icon").m("pass_num_bg"));
				op4Img.o0("aOp4Img");
				op4Img.j0(5, 76, 18, 18);
				op4Img.y0(Touchable.disabled);
				itemInfo.H0(op4Img);
			}

		}
		if (gemIconA.length() > 0) {
			Image iconOption = new Image(GameUtils.getAtlas("icon").m(gemIconA));
			iconOption.j0(5, 54, 18, 18);
			iconOption.y0(Touchable.disabled);
			itemInfo.H0(iconOption);
		}
		if (gemIconB.length() > 0) {
			Image iconOption = new Image(GameUtils.getAtlas("icon").m(gemIconB));
			iconOption.j0(5, 32, 18, 18);
			iconOption.y0(Touchable.disabled);
			itemInfo.H0(iconOption);
		}
		if (gemIconC.length() > 0) {
			Image iconOption = new Image(GameUtils.getAtlas("icon").m(gemIconC));
			iconOption.j0(5, 10, 18, 18);
			iconOption.y0(Touchable.disabled);
			itemInfo.H0(iconOption);
		}

		// Every panel gets a lock image so later refreshes can toggle it. The "N" marker exists
		// only for items that were new when the panel was built.
		Image lockImg = new Image(GameUtils.getAtlas("icon").m("item_lock"));
		lockImg.o0("lockImg_" + key);
		lockImg.j0(75, 10, 18, 20);
		lockImg.y0(Touchable.disabled);
		itemInfo.H0(lockImg);
		lockImg.z0((isLock.equals("Y")) ? true : false);

		if (isNew.equals("Y")) {
			Label newLb = new Label("N", GameUtils.getPanelButtonStyle());
			newLb.o0("newLb_" + key);
			newLb.j0(80, 10, 20, 20);
			newLb.l0(Color.E);
			newLb.R0(0.85f);
			newLb.y0(Touchable.disabled);
			itemInfo.H0(newLb);
		}

		itemInfo.o(new ClickListener() {

			@Override
			public void l(InputEvent event, float x, float y) {
				try {
					Table tableActor = (Table) event.e();
					if ((tableActor != null) && (!tableActor.D().equals(""))) {
						String itemId = event.e().D().replace("itemInfoTbl_", "");

						// Clicking the item already shown switches the details back to the
						// equipped item and hides the frame.
						if (itemId.equals(HeroItemDialog.this.itemId)) {
							showItem2(equippedItemId);
							selectFrame.z0(false);
						} else {
							showItem2(itemId);
							Label newLb = (Label) tableActor.R0("newLb_"
									+ itemId);
							if (newLb != null)
								newLb.c0();
							// A single selectFrame instance serves all panels.
							tableActor.H0(selectFrame);
							selectFrame.z0(true);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return itemInfo;
	}

	public void showItem2(String itemId) {
		// The rows are cleared first so that options missing on this item don't keep the previous
		// item's text.
		for (int i = 0; i < optionLabels.length; i++) {
			optionLabels[i].U0("");
			optionValueLabels[i].U0("");
			optionBonusLabels[i].U0("");
		}
		this.itemId = itemId;
		String[] itemData = GameData.getInstance().getHeroItem(itemId);
		if (itemData != null) {
			String weaponId = GameUtils.orEmptyString(itemData[0]);
			String isNew = GameUtils.orEmptyString(itemData[5]);
			// Viewing a new item marks it seen in GameData, drops its "N" label and notifies the
			// hero popup.
			if (isNew.equals("Y")) {
				GameData.getInstance().markItemSeen(itemId);
				Label newLb = (Label) itemList.R0("newLb_" + this.itemId);
				if (newLb != null)
					newLb.c0();
				callback.notifySelect(itemId);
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

			weaponNameLb.U0(GameUtils.localize("weapon." + weaponId));
			gradeLb.U0(GameUtils.localize("item.grade" + grade));
			gradeLb.l0(GameUtils.getColorByTier(grade));

			if (mylevel > 0) {
				levelLb.U0("+" + mylevel);
			} else {
				levelLb.U0("");
			}
			// Each image's name records what it currently shows: the grade, "weaponImg_" plus the
			// weapon id, the icon name, or "add" for the placeholder. The drawable is replaced
			// only when that value changes.
			if (!weaponIcon.D().equals(Integer.toString(grade))) {
				weaponIcon.K0(new TextureRegionDrawable(GameUtils.getAtlas("icon").m("weapon" + grade)));
			}
			weaponIcon.o0(Integer.toString(grade));
			if (!weaponImg.D().equals("weaponImg_" + weaponId)) {
				weaponImg.K0(new TextureRegionDrawable(GameUtils.getAtlas("icon").m(weaponId)));
			}
			weaponImg.o0("weaponImg_" + weaponId);
			weaponImg.z0(true);

			if (atkAdd.length() > 0) {
				optionLabels[0].U0(GameUtils.localize("item.option.aha"));
				optionValueLabels[0].U0(atkAdd + "%");
				// range[0] is parsed as a tier number, which picks the value's color.
				String[] range = GameData.getInstance().getOptionRange("aha", grade,
						(float) Float.parseFloat(atkAdd));
				optionValueLabels[0].l0(GameUtils.getColorByTier(Integer.parseInt(range[0])));

				// Row 0's bonus is the enhance level itself; for example, level 3 shows "+3%".
				if (mylevel > 0) {
					optionBonusLabels[0].U0("+" + mylevel + "%");
				}
			}
			if (aHb.length() > 0) {
				optionLabels[1].U0(GameUtils.localize("item.option.ahb"));
				optionValueLabels[1].U0(aHb + "%");
				String[] range = GameData.getInstance().getOptionRange("ahb", grade,
						(float) Float.parseFloat(aHb));
				optionValueLabels[1].l0(GameUtils.getColorByTier(Integer.parseInt(range[0])));

				// Rows 1 to 3 show a stored bonus times gradeBonusRates[grade]; for example, a
				// bonus of "5" at a rate of 2 shows "+10%". Row 1 reads its bonus from field 9,
				// row 2 from field 11 and row 3 from field 13.
				if (atkAddBonus.length() > 0) {
					int bonus = Integer.parseInt(atkAddBonus)
							* GameData.getInstance().gradeBonusRates[grade];
					optionBonusLabels[1].U0("+" + bonus + "%");
				}
			}

			if (aHk.length() > 0) {
				optionLabels[2].U0(GameUtils.localize("item.option.ahk"));
				optionValueLabels[2].U0(aHk + "%");
				String[] range = GameData.getInstance().getOptionRange("ahk", grade,
						(float) Float.parseFloat(aHk));
				optionValueLabels[2].l0(GameUtils.getColorByTier(Integer.parseInt(range[0])));

				if (aHkBonus.length() > 0) {
					int bonus = Integer.parseInt(aHkBonus)
							* GameData.getInstance().gradeBonusRates[grade];
					optionBonusLabels[2].U0("+" + bonus + "%");
				}
			}

			if (aHe.length() > 0) {
				optionLabels[3].U0(GameUtils.localize("item.option.ahe"));
				optionValueLabels[3].U0(aHe + "%");
				String[] range = GameData.getInstance().getOptionRange("ahe", grade,
						(float) Float.parseFloat(aHe));
				optionValueLabels[3].l0(GameUtils.getColorByTier(Integer.parseInt(range[0])));

				if (aHeBonus.length() > 0) {
					int bonus = Integer.parseInt(aHeBonus)
							* GameData.getInstance().gradeBonusRates[grade];
					optionBonusLabels[3].U0("+" + bonus + "%");
				}
			}

			if (gemIconA.length() > 0) {
				if (!gemIcon1.D().equals(gemIconA)) {
					gemIcon1.K0(new TextureRegionDrawable(GameUtils.getAtlas("icon").m(gemIconA)));
				}
				gemIcon1.o0(gemIconA);
			}

			gemIcon1.z0((gemIconA.length() > 0) ? true : false);

			if (gemIconB.length() > 0) {
				if (!gemIcon2.D().equals(gemIconB)) {
					gemIcon2.K0(new TextureRegionDrawable(GameUtils.getAtlas("icon").m(gemIconB)));
				}
				gemIcon2.o0(gemIconB);
			}

			gemIcon2.z0((gemIconB.length() > 0) ? true : false);

			if (gemIconC.length() > 0) {
				if (!gemIcon3.D().equals(gemIconC)) {
					gemIcon3.K0(new TextureRegionDrawable(GameUtils.getAtlas("icon").m(gemIconC)));
				}
				gemIcon3.o0(gemIconC);
			}

			gemIcon3.z0((gemIconC.length() > 0) ? true : false);

			if (iconOp4.length() > 0) {
				if (!passIcon.D().equals(iconOp4)) {
					passIcon.K0(new TextureRegionDrawable(GameUtils.getAtlas("icon").m(iconOp4)));
				}
				passIcon.o0(iconOp4);
				passIcon.z0(true);
			} else {
				if (grade >= 2) {
					if (!passIcon.D().equals("add"))
						passIcon.K0(new TextureRegionDrawable(GameUtils.getAtlas("icon").m("pass_num_bg")));
					passIcon.z0(true);
					passIcon.o0("add");
				} else {
					passIcon.z0(false);
					passIcon.o0("");
				}
			}

			lockCheck.z0(true);

			if (isLock.equals("Y"))
				lockCheck.P1(true);
			else
				lockCheck.P1(false);

			if (heroId.length() > 0) {
				equipBtn.R1(true);
			} else {
				equipBtn.R1(false);
			}

			enhanceBtn.z0(true);
			if (grade < 3)
				enhanceBtn.R1(true);
			else {
				enhanceBtn.R1(false);
			}

			// For the equipped item, the unequip button replaces the equip button, both placed at
			// 355, 110. The early return skips the final unequipBtn line, which every other path
			// reaches.
			if (itemId.equals(equippedItemId)) {
				enhanceBtn.B0(185);
				equipBtn.z0(false);
				unequipBtn.B0(355);
				unequipBtn.z0(true);
				unequipBtn.R1(false);
				return;
			} else {
				enhanceBtn.B0(185);
				equipBtn.B0(355);
				equipBtn.z0(true);
			}
		} else {
			weaponNameLb.U0("");
			gradeLb.U0("");
			levelLb.U0("");
			// The name "weapon1" never matches a plain grade string, so the next item shown always
			// reloads its background.
			weaponIcon.K0(new TextureRegionDrawable(GameUtils.getAtlas("icon").m("weapon1")));
			weaponIcon.o0("weapon1");
			weaponImg.z0(false);
			lockCheck.z0(false);
			gemIcon1.z0(false);
			passIcon.z0(false);
			gemIcon2.z0(false);
			gemIcon3.z0(false);
			equipBtn.z0(false);
			enhanceBtn.z0(false);
		}
		unequipBtn.z0(false);
	}
}
