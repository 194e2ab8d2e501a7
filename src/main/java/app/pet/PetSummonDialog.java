/*
 * Builds and drives the pet screen: three equip slots at the top, three batch toggles, a scrolling
 * grid of pet cards, and a summon-level bar with two gem-priced summon buttons. The constructor
 * creates every widget and listener, then calls rebuildPetSlots to paint the slots from the
 * current batch. Later changes come back through the public update methods (exp bars, level texts,
 * locks, summon info), which find card widgets by the name prefixes set in createPetCard. Equip
 * mode is shared state: setEquipMode turns it on with a target pet, a slot tap equips that pet and
 * turns it off, and act animates the slot arrows only while it is on. Pet data is read from
 * GameData as string arrays, and persistent changes are written through GameSave.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.DamageDialog;
import app.pet.ItemPopup;
import app.battle.ui.NoticeActor;
import app.battle.ui.ProgressGauge;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.JsonValue;
import game.enemy.Pet;
import java.util.HashMap;

public class PetSummonDialog extends BasePopup {

	/**
	 * Created on the first tap of a buyable locked slot and reused after that; it reads
	 * selectedSlot when it fires, so the price charged is that of the last slot tapped.
	 */
	ChangeListener gemBuyListener;
	/**
	 * Pet id to place into a slot while equipMode is on; setEquipMode resets it to "" when equip
	 * mode ends.
	 */
	String equipTarget = "";
	/**
	 * Index of the last slot tapped; the slot click handler sets it before choosing any branch.
	 */
	private int selectedSlot = 0;
	boolean equipMode = false;
	/**
	 * Resting Y of the slot arrows; act moves a visible arrow back and forth between arrowBaseY -
	 * 3 and arrowBaseY + 3.
	 */
	private int arrowBaseY = 100;
	/**
	 * Comma-joined ids of every pet in petIdList, in iteration order and with no leading comma,
	 * e.g. "a,b,c".
	 */
	public String petIds = "";
	/**
	 * Gem price to unlock each slot, indexed by slot number; only the third slot has a nonzero
	 * price.
	 */
	int[] gemCosts = {0, 0, 100000};
	/**
	 * Three slots; every parallel array below takes its length from this one, so changing it
	 * resizes all of them together.
	 */
	Table[] slotPanels = new Table[3];
	/**
	 * Background key currently shown on each slot ("weapon" plus rank, "101Plus" or "101");
	 * rebuildPetSlots compares against it so setBackground runs only when the key changes.
	 */
	String[] slotKinds = new String[slotPanels.length];
	/**
	 * The name of each slot's Pet actor holds the id of the pet in that slot, or "" when the slot
	 * is empty; the click handler and setPetLevelLabel read the id back from it.
	 */
	Pet[] slotPets = new Pet[slotPanels.length];
	Image[] slotArrows = new Image[slotPanels.length];
	Label[] slotLevelLabels = new Label[slotPanels.length];
	/**
	 * One "E" marker per slot, reparented by rebuildPetSlots onto the card of the pet equipped in
	 * that slot.
	 */
	Label[] equipLabels = new Label[slotPanels.length];
	/**
	 * Reused buffer for one promotion's update statements; cleared before each pet's statements
	 * are built.
	 */
	StringBuffer updateSql = new StringBuffer();
	/**
	 * Comma-prefixed list of the pet ids produced by the current promote-all run, e.g. ",x,y"; the
	 * empty first piece from split is skipped when it is read.
	 */
	String mergeIds = "";
	ProgressBar.ProgressBarStyle barStyle;
	Table slotGrid;
	Table popupPanel;
	TextButton batchButton1;
	TextButton batchButton2;
	TextButton batchButton3;
	Table petListPanel;
	/**
	 * JSON object whose child names are the pet ids; iterated both to build the cards and to
	 * promote pets.
	 */
	public JsonValue petIdList;
	ProgressGauge summonBar;
	NoticeActor summonIcon;
	Label summonLevelLabel;
	TextButton buyButton1;

	/**
	 * Builds the whole layout in dependent order: slotGrid's bounds position batchInfo, batchInfo
	 * positions the promote button and divider, and rebuildPetSlots runs only after petListPanel
	 * holds the cards so the equip markers can find their buttons.
	 */
	public PetSummonDialog(String name, Window.WindowStyle cfg) {
		super(name, cfg);
		// One style shared by the summon bar and by every card's exp bar.
		barStyle = new ProgressBar.ProgressBarStyle();
		barStyle.knobBefore = GameUtils.createColoredTexture(106, 16, Color.ORANGE);
		barStyle.knob = GameUtils.createColoredTexture(0, 16, Color.ORANGE);
		popupPanel = new Table();
		popupPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		popupPanel.setBounds(20.0f, 105.0f, 660.0f, 800.0f);
		getContentTable().addActor(popupPanel);
		Image header = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		// Centred horizontally and placed at panel height minus 5, so the header overlaps the
		// panel's top edge.
		header.setBounds(popupPanel.getWidth() / 2.0f - 160.0f, popupPanel.getHeight() - 5.0f, 320.0f, 60.0f);
		popupPanel.addActor(header);
		Label title = new Label(GameUtils.localize("other.pet"), GameUtils.getPrimaryButtonStyle());
		title.setBounds(header.getX(), header.getY(), header.getWidth(), 55.0f);
		title.setAlignment(1);
		popupPanel.addActor(title);
		popupPanel.addActor(createExitButton(popupPanel.getWidth() - 50.0f, popupPanel.getHeight() - 5.0f));
		// Each marker is created once and only moved between cards later, so it shows on at most
		// one card at a time, since an actor has a single parent.
		for (int i = 0; i < equipLabels.length; i++) {
			equipLabels[i] = new Label("E", GameUtils.getPanelButtonStyle());
			equipLabels[i].setColor(Color.GOLD);
			equipLabels[i].setName("equipLb");
			equipLabels[i].setTouchable(Touchable.disabled);
		}
		slotGrid = new Table();
		slotGrid = slotGrid.center();
		slotGrid.setBounds(popupPanel.getWidth() / 2.0f - 220.0f, 640.0f, 440.0f, 120.0f);
		popupPanel.addActor(slotGrid);
		// Each slot panel is named by its index as a string; the pet, arrow and level label added
		// to it are touch-disabled, so a tap on them makes the panel itself the event target whose
		// name is parsed.
		for (int i = 0; i < slotPanels.length; i++) {
			slotPanels[i] = new Table();
			slotPanels[i].setName(Integer.toString(i));
			slotPanels[i].setTouchable(Touchable.enabled);
			slotKinds[i] = "";
			// A Pet with an empty name stands for an empty slot; rebuildPetSlots calls setupSprite
			// only when the slot's id changes.
			slotPets[i] = new Pet();
			slotPets[i].setName("");
			slotPets[i].setTouchable(Touchable.disabled);
			slotPets[i].setPosition(10.0f, 10.0f);
			slotPanels[i].addActor(slotPets[i]);
			slotArrows[i] = new Image(GameUtils.getAtlas("icon").findRegion("arrow2"));
			slotArrows[i].setName("down");
			slotArrows[i].setBounds(40.0f, arrowBaseY, 40.0f, 40.0f);
			slotArrows[i].setOrigin(1);
			slotArrows[i].setVisible(false);
			slotArrows[i].setTouchable(Touchable.disabled);
			slotPanels[i].addActor(slotArrows[i]);
			// Only the first slot gets the caption under it.
			if (i == 0) {
				Label catLb = new Label(GameUtils.localize("other.accompany"), GameUtils.getPrimaryButtonStyle());
				catLb.setBounds(0.0f, -25.0f, 120.0f, 15.0f);
				catLb.setAlignment(1);
				catLb.setFontScale(0.95f);
				catLb.setColor(Color.TAN);
				slotPanels[i].addActor(catLb);
			}
			slotLevelLabels[i] = new Label("", GameUtils.getPanelButtonStyle());
			slotLevelLabels[i].setBounds(0.0f, 5.0f, 120.0f, 20.0f);
			slotLevelLabels[i].setAlignment(1);
			slotLevelLabels[i].setFontScale(0.9f);
			slotLevelLabels[i].setTouchable(Touchable.disabled);
			slotPanels[i].addActor(slotLevelLabels[i]);
			slotPanels[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent ev, float fx, float fy) {
					try {
						Actor actor = ev.getTarget();
						if (actor != null && actor.getName().length() > 0) {
							int tag = Integer.parseInt(actor.getName());
							selectedSlot = tag;
							// In equip mode a tap on an unlocked slot equips equipTarget there,
							// passing along the id of the pet already in that slot; a tap on a
							// locked slot only cancels equip mode.
							if (equipMode && equipTarget.length() > 0) {
								if (GameData.getInstance().isSlotUnlocked(tag)) {
									String equipId = equipTarget;
									String petId = slotPets[tag].getName();
									GameData.getInstance().equipPet(tag, equipId, petId, false);
									setEquipMode(false, "");
									// Rebuilding with save true also refreshes the hero panel and
									// pet stats from the new batch.
									rebuildPetSlots("", true, tag);
									SoundManager.getInstance().playEffect("ui_item_equip");
								} else {
									setEquipMode(false, "");
								}
							} else {
								// Outside equip mode an occupied slot opens pet details, while an
								// empty locked slot shown as "101Plus" (the first locked one)
								// offers a gem purchase.
								String petId = slotPets[tag].getName();
								if (petId.length() > 0) {
									openPetDetail(petId);
								} else if (!GameData.getInstance().isSlotUnlocked(tag) && slotKinds[tag].equals("101Plus")) {
									if (gemBuyListener == null) {
										gemBuyListener = new ChangeListener() {
											@Override
											public void changed(ChangeEvent evt, Actor target) {
												try {
													// The gem balance is parsed from its unformatted
													// text; with the third slot's price of 100000 and a
													// smaller balance, a message dialog is shown and
													// nothing is charged.
													int gemAmount = Integer.parseInt(GameSave.getInstance().getGemFormatted(false));
													if (gemCosts[selectedSlot] > gemAmount) {
														DamageDialog dlg = GameUtils.getMessageDialog();
														dlg.showTitle(GameUtils.localize("error.buy.gem"));
														getStage().addActor(dlg);
														return;
													}
													GameSave.getInstance().changeGem(false, gemCosts[selectedSlot]);
													GameData.getInstance().refreshResources();
													// Stored under "batchPetIdx", the same key passed to
													// configure below; the slots are then rebuilt
													// without saving and the confirm dialog is closed.
													GameSave.getInstance().putInt("batchPetIdx", selectedSlot);
													SoundManager.getInstance().playEffect("btnClick2");
													rebuildPetSlots("", false, 0);
													GameUtils.confirmDialog().hide(null);
												} catch (Exception ex) {
													ex.printStackTrace();
												}
											}
										};
									}
									if (getStage() != null) {
										// The player level needed for this slot is shown in the
										// confirm text, while the button carries the slot's gem
										// price.
										int playLevel = GameData.getInstance().slotUnlockLevels[tag];
										ItemPopup dlg = GameUtils.showConfirmDialog(getStage());
										dlg.showPointButton(gemBuyListener, "gem", gemCosts[tag]);
										dlg.configure("batchPetIdx", null, GameUtils.localize("other.unlock"), GameUtils.localizeWithArg("other.unlock.level", Integer.toString(playLevel)), GameUtils.localize("confirm.batch.lock"), "");
									}
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			// Each slot cell is 120 by 120 with a 25 gap after all but the last, so three slots
			// take 3*120 + 2*25 = 410 of slotGrid's 440 width.
			slotGrid.add(slotPanels[i]).width(120.0f).height(120.0f).padRight((i < slotPanels.length - 1) ? 25 : 0);
		}
		TextButton.TextButtonStyle bs = new TextButton.TextButtonStyle();
		bs.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("stage_frame_default"));
		// The checked look reuses the pressed drawable, so the selected batch stays drawn as
		// pressed.
		bs.checked = (bs.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("stage_frame_select")));
		bs.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
		Table batchInfo = new Table();
		batchInfo = batchInfo.center();
		batchInfo.setBounds(popupPanel.getWidth() / 2.0f - 150.0f, slotGrid.getY() - 55.0f, 300.0f, 35.0f);
		batchButton1 = new TextButton("1", bs);
		batchButton1.setName("batch1Btn");
		batchButton2 = new TextButton("2", bs);
		batchButton2.setName("batch2Btn");
		batchButton3 = new TextButton("3", bs);
		batchButton3.setName("batch3Btn");
		batchInfo.add(batchButton1).width(40.0f).height(40.0f).padRight(20.0f);
		batchInfo.add(batchButton2).width(40.0f).height(40.0f).padRight(20.0f);
		batchInfo.add(batchButton3).width(40.0f).height(40.0f);
		popupPanel.addActor(batchInfo);
		// Restores the saved pet batch: "batch2" or "batch3" check that button, and any other
		// value falls back to button 1.
		String curBatch = GameSave.getInstance().getBatch("Pet");
		TextButton active = null;
		if (curBatch.equals("batch2")) {
			active = batchButton2;
			batchButton2.setChecked(true);
		} else if (curBatch.equals("batch3")) {
			active = batchButton3;
			batchButton3.setChecked(true);
		} else {
			active = batchButton1;
			batchButton1.setChecked(true);
		}
		active.getLabel().setColor(Color.GOLDENROD);
		// Fires both for the button being checked and for the one the group unchecks; only the
		// newly checked one acts, recolouring labels, leaving equip mode and switching batch.
		ChangeListener batchClick = new ChangeListener() {
			@Override
			public void changed(ChangeEvent evt, Actor target) {
				TextButton targetBtn = (TextButton) target;
				String tag = targetBtn.getName();
				if (targetBtn.isChecked()) {
					targetBtn.getLabel().setColor(Color.GOLDENROD);
					if (tag.equals("batch1Btn")) {
						batchButton2.getLabel().setColor(Color.WHITE);
						batchButton3.getLabel().setColor(Color.WHITE);
					} else if (tag.equals("batch2Btn")) {
						batchButton1.getLabel().setColor(Color.WHITE);
						batchButton3.getLabel().setColor(Color.WHITE);
					} else if (tag.equals("batch3Btn")) {
						batchButton1.getLabel().setColor(Color.WHITE);
						batchButton2.getLabel().setColor(Color.WHITE);
					}
					setEquipMode(false, "");
					// "batch2Btn" becomes "batch2", the key rebuildPetSlots passes to setBatch.
					String batchName = tag.replace("Btn", "");
					rebuildPetSlots(batchName, true, 99);
				}
			}
		};
		ButtonGroup<TextButton> batchGroup = new ButtonGroup<>();
		// With both counts at 1 exactly one batch button stays checked, and tapping the checked
		// one does not uncheck it.
		batchGroup.setMaxCheckCount(1);
		batchGroup.setMinCheckCount(1);
		batchGroup.add(batchButton1);
		batchGroup.add(batchButton2);
		batchGroup.add(batchButton3);
		batchButton1.addListener(batchClick);
		batchButton2.addListener(batchClick);
		batchButton3.addListener(batchClick);
		TextButton allUpgradeBtn = new TextButton(GameUtils.localize("other.all.promotion"), GameUtils.getGreenDarkButton());
		// Korean text uses a narrower button at the default font size; other languages get a wider
		// button with the label scaled to 0.7.
		if (GameSave.getInstance().getLanguage().equals("ko")) {
			allUpgradeBtn.setBounds(popupPanel.getWidth() - 150.0f, batchInfo.getY() - 5.0f, 100.0f, 46.0f);
		} else {
			allUpgradeBtn.setBounds(popupPanel.getWidth() - 155.0f, batchInfo.getY() - 5.0f, 110.0f, 46.0f);
			allUpgradeBtn.getLabel().setFontScale(0.7f);
		}
		popupPanel.addActor(allUpgradeBtn);
		allUpgradeBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent evt, Actor target) {
				try {
					// The reward panel is opened before any promotion, and is removed again at the
					// end if nothing was promoted.
					SummonPanel searchPanel = GameUtils.showBoxRewardDialog(getStage());
					searchPanel.clearPending();
					searchPanel.openPopup();
					mergeIds = "";
					JsonValue.JsonIterator it = petIdList.iterator();
					boolean merged = false;
					boolean hasStarUp = false;
					// Promote every unlocked pet whose experience fills its rank cap into the next rank's pet.
					while (it.hasNext()) {
						String petId = it.next().name;
						String[] petVals = GameData.getInstance().getPetData(petId);
						if (petVals == null) {
							continue;
						}
						// Pets whose field 5 is "Y" are skipped.
						String equipped = GameUtils.orEmptyString(petVals[5]);
						if (equipped.equals("Y")) {
							continue;
						}
						int weaponRank = GameUtils.parseIntSafe(petVals[3]);
						// Only ranks up to 5 are promoted; expCaps is indexed by rank - 1.
						if (weaponRank <= 5) {
							int exp = Integer.parseInt(GameUtils.orEmptyString(petVals[2]));
							int expCap = GameData.getInstance().expCaps[weaponRank - 1];
							if (exp < expCap) {
								continue;
							}
							// Worked example: exp 7 with a cap of 3 gives mergeCount 2 and
							// remainder 1, so the source keeps 1 exp and the next-rank pet gains
							// 2.
							int remainder = exp % expCap;
							int mergeCount = exp / expCap;
							weaponRank++;
							// The produced pet is the one at index rank + 1.
							String newPetId = GameData.getInstance().getPetIdByIndex(weaponRank);
							if (mergeIds.indexOf(newPetId) < 0) {
								mergeIds += "," + newPetId;
							}
							String[] newPetVals = GameData.getInstance().getPetData(newPetId);
							int newLevel = GameUtils.parseIntSafe(newPetVals[0]);
							boolean rankedUp = false;
							updateSql.setLength(0);
							// A target with level 0 or less is newly obtained: its exp is set to
							// mergeCount and its level to GameSave.one; otherwise mergeCount is
							// added to its current exp.
							if (newLevel <= 0) {
								rankedUp = true;
								updateSql.append("update pet set exp='").append(GameSave.getInstance().encodeValue(mergeCount)).append("' ,level='").append(GameSave.getInstance().one).append("' where id='").append(GameUtils.getTranslation(newPetId)).append("';");
							} else {
								int newExp = Integer.parseInt(GameUtils.orEmptyString(newPetVals[2]));
								mergeCount += newExp;
								updateSql.append("update pet set exp='").append(GameSave.getInstance().encodeValue(mergeCount)).append("' where id='").append(GameUtils.getTranslation(newPetId)).append("';");
							}
							// The source pet's update is appended after the target's, and both
							// statements run in a single execScript call.
							updateSql.append("update pet set exp='").append(GameSave.getInstance().encodeValue(remainder)).append("' where id='").append(GameUtils.getTranslation(petId)).append("';");
							GameSave.getInstance().execScript(updateSql.toString());
							// Mirrors the stored values into the arrays returned by getPetData, so
							// the exp bars refreshed below show the new numbers.
							petVals[2] = GameUtils.encodeInt(remainder);
							newPetVals[2] = GameUtils.encodeInt(mergeCount);
							// For a newly obtained pet: level text "1", a one-time switch to stat
							// update mode 0 when field 12 is "Y", and the option named in field 10
							// set to the amount in field 11.
							if (rankedUp) {
								newPetVals[0] = GameUtils.encodeString("1");
								String autoUnlock = newPetVals[12];
								if (!hasStarUp && autoUnlock.equals("Y")) {
									GameData.getInstance().setStatUpdateMode(0);
									hasStarUp = true;
								}
								String id = GameUtils.orEmptyString(newPetVals[10]);
								float amount = GameUtils.parseFloatSafe(newPetVals[11]);
								GameData.getInstance().setOptionValue(id, amount);
							}
							merged = true;
							updatePetExpBar(petId);
							// A newly obtained pet gets its card reset to a level 1 sprite; an
							// already owned one only gets its exp bar refreshed.
							if (rankedUp) {
								resetPetSlot(newPetId);
							} else {
								updatePetExpBar(newPetId);
							}
						}
					}
					// On any promotion each produced pet is listed in the panel with its rank from
					// field 3, and stat update mode returns to 1 if it was switched to 0 above.
					if (merged) {
						if (mergeIds.length() > 0) {
							String[] ids = mergeIds.split(",");
							for (int idx = 0; idx < ids.length; idx++) {
								String itemId = ids[idx];
								if (itemId.length() <= 0) {
									continue;
								}
								String grade = Integer.toString(GameUtils.parseIntSafe(GameData.getInstance().getPetData(itemId)[3]));
								searchPanel.addKey("pet", grade, itemId, "", "");
							}
						}
						if (hasStarUp) {
							GameData.getInstance().setStatUpdateMode(1);
						}
						searchPanel.showMessage(GameUtils.localize("other.all.promotion"), hasStarUp);
					} else {
						searchPanel.remove();
						if (getStage() != null) {
							GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.merge3"), 1.0f);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		Actor pl4 = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
		pl4.setBounds(popupPanel.getWidth() / 2.0f - 250.0f, batchInfo.getY() - 30.0f, 500.0f, 12.0f);
		popupPanel.addActor(pl4);
		// The card grid is top-aligned inside a scroll pane below the divider line.
		petListPanel = new Table().top().center();
		ScrollPane petScroll = new ScrollPane(petListPanel, new ScrollPane.ScrollPaneStyle());
		petScroll.setFadeScrollBars(false);
		petScroll.setBounds(0.0f, 25.0f, 660.0f, 510.0f);
		popupPanel.addActor(petScroll);
		petIdList = GameSave.getInstance().getPetTable();
		int jj = 0;
		JsonValue.JsonIterator it = petIdList.iterator();
		while (it.hasNext()) {
			String petId = it.next().name;
			if (jj <= 0) {
				petIds = petId;
			} else {
				petIds = petIds + "," + petId;
			}
			// Four cards per row.
			if (jj > 0 && (jj + 1) % 4 == 0) {
				// At jj = 3, 7, 11 and so on the card closes its row and gets no right padding;
				// every other card gets 20 padding on its right.
				petListPanel.add(createPetCard(petId)).width(120.0f).height(160.0f).padBottom(10.0f).row();
			} else {
				petListPanel.add(createPetCard(petId)).width(120.0f).height(160.0f).padBottom(10.0f).padRight(20.0f);
			}
			jj++;
		}
		// Paints the slots once with save false, so opening the screen does not re-apply stats.
		rebuildPetSlots("", false, 0);
		// Leave equip mode when tapping outside the slot grid.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent ev, float fx, float fy) {
				if (fx > slotGrid.getX() && fx <= slotGrid.getX() + slotGrid.getWidth() && fy > slotGrid.getY() && fy <= slotGrid.getY() + slotGrid.getHeight()) {
					return;
				}
				if (equipMode) {
					setEquipMode(false, "");
				}
			}
		});
		double[] vals = GameData.getInstance().getQuestData("QAp");
		// Field 0 of the "QAp" quest data is the claimed summon level and field 1 the summon
		// count; the earned level is computed from the count.
		int curLevel = (int) vals[0];
		int ct = (int) vals[1];
		int tmpLevel = GameData.getInstance().getSummonLevel("p", ct);
		int displayLevel = tmpLevel;
		// The label shows tmpLevel + 1, capped at the table length: with 10 entries, tmpLevel 4
		// shows 5 and tmpLevel 9 shows 10.
		if (tmpLevel >= GameData.getInstance().getSummonLevelTable("p").length - 1) {
			displayLevel = GameData.getInstance().getSummonLevelTable("p").length;
		} else {
			displayLevel = tmpLevel + 1;
		}
		int tmpMax = GameData.getInstance().getLevelExp("p", tmpLevel);
		// The bar runs from 0 to the exp of the current level, and progress is the count minus
		// that level's start, e.g. count 130 with start 100 gives 30.
		int progress = ct - GameData.getInstance().getLevelStartExp("p", tmpLevel);
		summonBar = new ProgressGauge(0.0f, tmpMax, 1.0f, false, 240.0f, 22.0f, barStyle);
		summonBar.setBounds(50.0f, 25.0f, 240.0f, 22.0f);
		summonBar.setValue(progress);
		getContentTable().addActor(summonBar);
		summonIcon = new NoticeActor("p");
		summonIcon.setBounds(summonBar.getX() - 7.5f, summonBar.getY() + 25.0f, 40.0f, 40.0f);
		getContentTable().addActor(summonIcon);
		summonLevelLabel = new Label(GameUtils.localize("other.summon.level") + " " + displayLevel, GameUtils.getPrimaryButtonStyle());
		summonLevelLabel.setBounds(summonBar.getX() + 40.0f, summonBar.getY() + 32.0f, 200.0f, 25.0f);
		getContentTable().addActor(summonLevelLabel);
		// The icon animates while the earned level is ahead of the claimed one, meaning rewards
		// are waiting.
		if (tmpLevel > curLevel) {
			summonIcon.animating = true;
		}
		summonIcon.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent ev, float fx, float fy) {
				try {
					// Each tap while animating claims one level: it writes curLevel + 1 to the
					// quest row and stops animating once the claim reaches the earned level.
					if (summonIcon.animating) {
						double[] vals = GameData.getInstance().getQuestData("QAp");
						int curLevel = (int) vals[0];
						int ct = (int) vals[1];
						int tmpLevel = GameData.getInstance().getSummonLevel("p", ct);
						GameData.getInstance().getLevelExp("p", tmpLevel);
						if (tmpLevel > curLevel) {
							GameSave.getInstance().updateRow("quest", "level", GameSave.getInstance().encodeValue(curLevel + 1), "QAp");
							vals[0] = (double) curLevel + 1;
							if (curLevel + 1 >= tmpLevel) {
								summonIcon.animating = false;
							}
							int tblIdx = GameData.getInstance().getSummonRewards("p").length - 1;
							// Reward entry format: "gems,petKind:petCount".
							String[] strs = GameData.getInstance().getSummonRewards("p")[(curLevel < tblIdx) ? curLevel : tblIdx].split(",");
							String[] items = strs[1].split(":");
							int gemCount = Integer.parseInt(strs[0]);
							String petKind = items[0];
							String petCount = items[1];
							int petKindInt = Integer.parseInt(petKind);
							int petCntInt = Integer.parseInt(petCount);
							SummonPanel searchPanel = GameUtils.showBoxRewardDialog(getStage());
							searchPanel.clearPending();
							searchPanel.openPopup();
							GameUtils.addReward("gem", (double) gemCount);
							searchPanel.addKey("item", "1", "gem", GameUtils.formatLargeNumber((double) gemCount, 5), "");
							GameData.getInstance().setStatUpdateMode(0);
							boolean starChanged = false;
							String tempPetId = "";
							// Each summoned pet adds one exp; a pet whose level was 0 or less
							// before this gets its card reset, and any other only gets its exp bar
							// refreshed.
							for (int i2 = 0; i2 < petCntInt; i2++) {
								tempPetId = GameData.getInstance().getPetIdByIndex(petKindInt);
								String levelValue = GameData.getInstance().getPetData(tempPetId)[0];
								int level = GameUtils.parseIntSafe(levelValue);
								if (GameUtils.advancePetExp(tempPetId, 1)) {
									starChanged = true;
								}
								searchPanel.addKey("pet", petKind, tempPetId, "1", "");
								if (level <= 0) {
									resetPetSlot(tempPetId);
								} else {
									updatePetExpBar(tempPetId);
								}
							}
							// Stat update mode was set to 0 before the loop, but goes back to 1
							// only when a pet's star changed.
							if (starChanged) {
								GameData.getInstance().setStatUpdateMode(1);
							}
							searchPanel.showMessage(GameUtils.localize("other.reward"), starChanged);
						}
					} else {
						// When no reward is waiting the icon opens the SummonDialog cached in
						// GameUtils.dialogs under "itemPerDialog", created once on first use.
						SummonDialog configDialog = (SummonDialog) GameUtils.dialogs.get("itemPerDialog");
						if (configDialog == null) {
							Window.WindowStyle cfg = new Window.WindowStyle();
							cfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
							cfg.stageBackground = GameUtils.getDimBackground();
							configDialog = new SummonDialog("", cfg);
							GameUtils.dialogs.put("itemPerDialog", configDialog);
						}
						configDialog.showItem("p");
						configDialog.show(getStage(), null);
						// Bounds are set after show, giving a 600 by 800 dialog centred in the
						// design size.
						configDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 400, 600.0f, 800.0f);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		// The button captions 200 and 2,000 match the gem prices charged in gBtnClick.
		buyButton1 = new TextButton("200", GameUtils.getGreenButton());
		buyButton1.setName("buyBtn1");
		buyButton1.setBounds(summonBar.getX() + summonBar.getWidth() + 120.0f, 15.0f, 125.0f, 70.0f);
		buyButton1.getLabelCell().padLeft(25.0f).padTop(20.0f);
		getContentTable().addActor(buyButton1);
		Actor pointImg = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
		pointImg.setBounds(10.0f, 12.0f, 25.0f, 25.0f);
		buyButton1.addActor(pointImg);
		Label allRewardlbl = new Label(GameUtils.localizeWithArg("other.summon.info.cnt", "x 1"), GameUtils.getPrimaryButtonStyle());
		allRewardlbl.setBounds(0.0f, 40.0f, 120.0f, 20.0f);
		allRewardlbl.setFontScale(0.9f);
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			allRewardlbl.setFontScale(0.82f);
		}
		allRewardlbl.setAlignment(1);
		buyButton1.addActor(allRewardlbl);
		TextButton buyButton2 = new TextButton("2,000", GameUtils.getGreenButton());
		buyButton2.setName("buyBtn2");
		buyButton2.setBounds(buyButton1.getX() + buyButton1.getWidth() + 5.0f, buyButton1.getY(), 125.0f, 70.0f);
		buyButton2.getLabelCell().padLeft(25.0f).padTop(20.0f);
		getContentTable().addActor(buyButton2);
		Actor pointImg2 = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
		pointImg2.setBounds(10.0f, 12.0f, 25.0f, 25.0f);
		buyButton2.addActor(pointImg2);
		Label allRewardlbl2 = new Label(GameUtils.localizeWithArg("other.summon.info.cnt", "x 10"), GameUtils.getPrimaryButtonStyle());
		allRewardlbl2.setBounds(0.0f, 40.0f, 120.0f, 20.0f);
		allRewardlbl2.setFontScale(0.9f);
		if (!GameSave.getInstance().getLanguage().equals("ko")) {
			allRewardlbl2.setFontScale(0.8f);
		}
		allRewardlbl2.setAlignment(1);
		buyButton2.addActor(allRewardlbl2);
		ChangeListener gBtnClick = new ChangeListener() {
			@Override
			public void changed(ChangeEvent evt, Actor target) {
				String tag = ((TextButton) target).getName();
				try {
					// Summoning needs a network connection; without enough gems for the chosen
					// price a floating message is shown and no panel opens.
					if (GameUtils.config.isNetworkAvailable()) {
						long gemAmount = Long.parseLong(GameSave.getInstance().getGemFormatted(false));
						int summonGem = 200;
						if (tag.equals("buyBtn2")) {
							summonGem = 2000;
						}
						if (gemAmount < summonGem) {
							if (getStage() != null) {
								GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.buy.gem"), 1.0f);
							}
							return;
						}
						SummonPanel searchPanel = GameUtils.showBoxRewardDialog(getStage());
						// The summon panel gets this dialog, so results can be reflected back on
						// the pet cards.
						searchPanel.setPetPanel(PetSummonDialog.this);
						searchPanel.openPopup();
						if (tag.equals("buyBtn2")) {
							searchPanel.summonPet(summonGem, 10);
						} else {
							searchPanel.summonPet(summonGem, 1);
						}
					} else {
						if (getStage() != null) {
							GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		buyButton1.addListener(gBtnClick);
		buyButton2.addListener(gBtnClick);
		// Close when tapping outside the popup panel and the summon bar below it.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent ev, float x, float y) {
				// Only taps on the dialog itself, such as its dimmed area, count; the panel bounds
				// are widened 90 downwards so the summon bar row below the panel does not close
				// the dialog.
				if (ev.getTarget() instanceof PetSummonDialog) {
					if (x > popupPanel.getX() && x <= popupPanel.getX() + popupPanel.getWidth() && y > popupPanel.getY() - 90.0f && y <= popupPanel.getY() + popupPanel.getHeight()) {
						return;
					}
					hide(null);
				}
			}
		});
	}

	@Override
	public void openPopup() {
		// Each opening leaves equip mode, so arrows from an earlier session are hidden.
		super.openPopup();
		setEquipMode(false, "");
		// During the guide quest "QM12sp" with tutorial progress 0 or less, a finger hint is
		// attached to the single-summon button.
		if (GameData.getInstance().getGuideQuestId().equals("QM12sp") && GameData.getInstance().getTutorialProgress() <= 0 && buyButton1 != null) {
			FingerHintPointer hand = GameData.getInstance().getFingerHint();
			hand.showAt(buyButton1.getWidth() / 2.0f - 35.0f, buyButton1.getHeight() / 2.0f - 50.0f);
			hand.dragging = true;
			buyButton1.addActor(hand);
		}
	}

	/**
	 * Sets every card's exp bar from field 2 of the pet map; pets with no card are skipped because
	 * their lookup returns null.
	 */
	public void refreshPetExpBars() {
		HashMap<String, String[]> pTable = GameData.getInstance().getPetMap();
		for (String petId : pTable.keySet()) {
			String[] valTable = pTable.get(petId);
			if (valTable == null) {
				continue;
			}
			int curExp = Integer.parseInt(GameUtils.orEmptyString(valTable[2]));
			setPetExpBar(petId, curExp);
		}
	}

	/**
	 * Updates the level label of the first slot holding the pet; a pet not in any slot changes
	 * nothing.
	 */
	public void setPetLevelLabel(String petId, int level) {
		for (int idx = 0; idx < slotPets.length; idx++) {
			String itemId = slotPets[idx].getName();
			if (itemId.equals(petId)) {
				slotLevelLabels[idx].setText("Lv " + level);
				break;
			}
		}
	}

	/**
	 * Reads the exp fresh from field 2 of the pet data each time, unlike setPetExpBar, which takes
	 * the value from the caller.
	 */
	public void updatePetExpBar(String petId) {
		if (petListPanel != null) {
			ProgressGauge exp = (ProgressGauge) petListPanel.findActor("petExpBarActor_" + petId);
			if (exp != null) {
				exp.setValue(GameUtils.parseIntSafe(GameData.getInstance().getPetData(petId)[2]));
			}
		}
	}

	public void setPetExpBar(String petId, int curExp) {
		if (petListPanel != null) {
			ProgressGauge exp = (ProgressGauge) petListPanel.findActor("petExpBarActor_" + petId);
			if (exp != null) {
				exp.setValue(curExp);
			}
		}
	}

	/**
	 * Writes the card's level label as "Lv" directly followed by the number, e.g. "Lv5".
	 */
	public void setPetLevelText(String petId, int level) {
		Label lb = (Label) petListPanel.findActor("petLevelLb_" + petId);
		if (lb != null) {
			lb.setText("Lv" + level);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Bob the visible slot arrows up and down while choosing a slot.
		if (equipMode) {
			for (int i = 0; i < slotArrows.length; i++) {
				Image arrow = slotArrows[i];
				if (arrow.isVisible()) {
					if (arrow.getName().equals("down")) {
						arrow.setY(arrow.getY() - 0.3f);
						if (arrow.getY() <= arrowBaseY - 3) {
							arrow.setName("up");
						}
					} else {
						arrow.setY(arrow.getY() + 0.3f);
						if (arrow.getY() >= arrowBaseY + 3) {
							arrow.setName("down");
						}
					}
				}
			}
		}
	}

	/**
	 * Writes the card's limit label as "+" followed by the level, e.g. "+2".
	 */
	public void setPetLevelLimitText(String petId, int plusLevel) {
		Label lb = (Label) petListPanel.findActor("petLevelLimitLb_" + petId);
		if (lb != null) {
			lb.setText("+" + plusLevel);
		}
	}

	/**
	 * Looks up the actor named by the pet id, redraws its sprite at level 1, then sets the level
	 * text to 1 and refreshes the exp bar.
	 */
	public void resetPetSlot(String petId) {
		Pet targetPet = (Pet) petListPanel.findActor(petId);
		if (targetPet != null) {
			targetPet.setupSprite(petId, 100, 1);
		}
		setPetLevelText(petId, 1);
		updatePetExpBar(petId);
	}

	/**
	 * Repeats the constructor's summon-level math to refresh the label and bar; it only ever turns
	 * animating on, and the icon's click handler turns it off.
	 */
	public void refreshSummonInfo() {
		double[] vals = GameData.getInstance().getQuestData("QAp");
		int curLevel = (int) vals[0];
		int ct = (int) vals[1];
		int tmpLevel = GameData.getInstance().getSummonLevel("p", ct);
		int displayLevel = tmpLevel;
		if (tmpLevel >= GameData.getInstance().getSummonLevelTable("p").length - 1) {
			displayLevel = GameData.getInstance().getSummonLevelTable("p").length;
		} else {
			displayLevel = tmpLevel + 1;
		}
		int tmpMax = GameData.getInstance().getLevelExp("p", tmpLevel);
		int progress = ct - GameData.getInstance().getLevelStartExp("p", tmpLevel);
		summonLevelLabel.setText(GameUtils.localize("other.summon.level") + " " + displayLevel);
		summonBar.setRange(0.0f, tmpMax);
		summonBar.setValue(progress);
		if (tmpLevel > curLevel) {
			summonIcon.animating = true;
		}
	}

	/**
	 * An existing lock image is shown only when the flag is "Y"; when there is none yet, one is
	 * added to the card's button with the same name and bounds createPetCard uses.
	 */
	public void setPetLock(String petId, String flag) {
		Image lockImg = (Image) petListPanel.findActor("lockImg_" + petId);
		if (lockImg != null) {
			lockImg.setVisible(flag.equals("Y"));
		} else {
			ImageButton btn = (ImageButton) petListPanel.findActor("petBtn_" + petId);
			if (btn != null) {
				lockImg = new Image(GameUtils.getAtlas("icon").findRegion("item_lock"));
				lockImg.setName("lockImg_" + petId);
				lockImg.setBounds(btn.getWidth() - 22.0f, 10.0f, 16.0f, 18.0f);
				lockImg.setTouchable(Touchable.disabled);
				btn.addActor(lockImg);
			}
		}
	}

	/**
	 * Paints each slot from the batch's pet ids, optionally switching batch first and, with save,
	 * re-applying stats; the equip-marker loop indexes batchIds up to equipLabels.length, so the
	 * batch must hold at least three entries.
	 */
	public void rebuildPetSlots(String newBatchKey, boolean save, int newIdx) {
		if (newBatchKey.length() > 0) {
			GameData.getInstance().setBatch(newBatchKey);
		}
		String[] batchIds = GameData.getInstance().getBatchPetIds();
		// Only the first locked slot can be bought; later locked slots show a padlock.
		boolean isFirstWeapon = true;
		for (int i = 0; i < batchIds.length; i++) {
			String petId = batchIds[i];
			if (GameData.getInstance().isSlotUnlocked(i)) {
				if (petId.length() > 0) {
					String[] petVal = GameData.getInstance().getPetData(petId);
					int petLevel = GameUtils.parseIntSafe(petVal[0]);
					// The background key is "weapon" plus the rank from field 3, matching the card
					// icons.
					String petKind = "weapon" + GameUtils.orEmptyString(petVal[3]);
					if (!slotKinds[i].equals(petKind)) {
						slotPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(petKind)));
					}
					slotKinds[i] = petKind;
					// The sprite and level label are rebuilt only when the slot's pet id changes;
					// setPetLevelLabel covers level changes of the same pet.
					if (!slotPets[i].getName().equals(petId)) {
						slotPets[i].setupSprite(petId, 100, petLevel);
						slotPets[i].setPosition(10.0f, 10.0f);
						if (petLevel > 0) {
							slotLevelLabels[i].setText("Lv " + petLevel);
						} else {
							slotLevelLabels[i].setText("");
						}
					}
				} else {
					if (!slotKinds[i].equals("101Plus")) {
						slotPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("101Plus")));
					}
					slotKinds[i] = "101Plus";
					slotPets[i].setName("");
					slotLevelLabels[i].setText("");
					// An unlocked empty slot drops the padlock and level label left over from when
					// it was locked.
					Image petLockImg = (Image) slotPanels[i].findActor("lockImg");
					Label petLockLb = (Label) slotPanels[i].findActor("lockLb");
					if (petLockImg != null) {
						petLockImg.remove();
					}
					if (petLockLb != null) {
						petLockLb.remove();
					}
				}
			} else {
				if (isFirstWeapon) {
					if (!slotKinds[i].equals("101Plus")) {
						slotPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("101Plus")));
					}
					slotKinds[i] = "101Plus";
				} else {
					if (!slotKinds[i].equals("101")) {
						slotPanels[i].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("101")));
					}
					slotKinds[i] = "101";
				}
				Image lockImg = (Image) slotPanels[i].findActor("lockImg");
				if (isFirstWeapon) {
					if (lockImg != null) {
						lockImg.remove();
					}
				} else {
					if (lockImg == null) {
						lockImg = new Image(GameUtils.getAtlas("icon").findRegion("login_icon_password_n"));
						lockImg.setBounds(35.0f, 35.0f, 50.0f, 55.0f);
						lockImg.setName("lockImg");
						lockImg.setTouchable(Touchable.disabled);
						slotPanels[i].addActor(lockImg);
					}
				}
				Label lb = (Label) slotPanels[i].findActor("lockLb");
				if (lb == null) {
					lb = new Label(GameUtils.localize("other.playLevel") + " " + GameData.getInstance().slotUnlockLevels[i], GameUtils.getPrimaryButtonStyle());
					lb.setName("lockLb");
					lb.setAlignment(1);
					lb.setBounds(10.0f, 10.0f, 100.0f, 20.0f);
					lb.setFontScale(0.65f);
					lb.setTouchable(Touchable.disabled);
					lb.setColor(1.0f, 1.0f, 1.0f, 0.55f);
					slotPanels[i].addActor(lb);
				}
				isFirstWeapon = false;
			}
		}
		// Each marker goes to the card button of the pet in its slot, or is detached when the slot
		// is empty.
		for (int i = 0; i < equipLabels.length; i++) {
			Label lb = equipLabels[i];
			String petId = batchIds[i];
			if (petId.length() > 0) {
				ImageButton btn = (ImageButton) petListPanel.findActor("petBtn_" + petId);
				if (btn != null) {
					lb.setPosition(100.0f, 90.0f);
					btn.addActor(lb);
				}
			} else {
				lb.remove();
			}
		}
		if (save) {
			// The hero status panel follows the pet in the first slot; stats are refreshed with
			// update mode switched to 0 and then back to 1.
			String tmpPetId = batchIds[0];
			if (tmpPetId != null && tmpPetId.length() > 0) {
				GameData.getInstance().hero.setStatusPanel(tmpPetId, true);
			} else {
				GameData.getInstance().hero.setStatusPanel("", false);
			}
			GameData.getInstance().setStatUpdateMode(0);
			GameData.getInstance().refreshPetStats();
			GameData.getInstance().setStatUpdateMode(1);
			if (getStage() != null) {
				GameUtils.showDefaultMessage(getStage());
			}
		}
	}

	/**
	 * Builds a 120 by 160 card: a rank-icon button carrying the pet sprite, an optional lock,
	 * limit and level labels, and an exp bar ranged 0 to the rank's exp cap. The names "petBtn_",
	 * "lockImg_", "petLevelLimitLb_", "petLevelLb_" and "petExpBarActor_" plus the pet id are what
	 * the update methods look up.
	 */
	public Table createPetCard(String petId) {
		String[] petVal = GameData.getInstance().getPetData(petId);
		int petLevel = GameUtils.parseIntSafe(petVal[0]);
		int weaponRank = GameUtils.parseIntSafe(petVal[3]);
		int limitLevel = GameUtils.parseIntSafe(petVal[4]);
		int exp = GameUtils.parseIntSafe(petVal[2]);
		int expCap = GameData.getInstance().expCaps[weaponRank - 1];
		String equipped = GameUtils.orEmptyString(petVal[5]);
		Table tbl = new Table();
		tbl.setName("petInfoTbl_" + petId);
		tbl.setBounds(0.0f, 0.0f, 120.0f, 160.0f);
		String weapon = "weapon" + weaponRank;
		ImageButton weaponBtn = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(weapon)));
		weaponBtn.setName("petBtn_" + petId);
		weaponBtn.setBounds(0.0f, 30.0f, 120.0f, 130.0f);
		Pet petActor = new Pet();
		petActor.setupSprite(petId, 100, petLevel);
		petActor.setPosition(10.0f, 20.0f);
		petActor.setTouchable(Touchable.disabled);
		weaponBtn.addActor(petActor);
		if (equipped.equals("Y")) {
			Image lockImg = new Image(GameUtils.getAtlas("icon").findRegion("item_lock"));
			lockImg.setName("lockImg_" + petId);
			lockImg.setBounds(weaponBtn.getWidth() - 22.0f, 10.0f, 16.0f, 18.0f);
			lockImg.setTouchable(Touchable.disabled);
			weaponBtn.addActor(lockImg);
		}
		Label plusLb = new Label("", GameUtils.getPanelButtonStyle());
		plusLb.setName("petLevelLimitLb_" + petId);
		plusLb.setBounds(10.0f, 92.0f, 20.0f, 20.0f);
		plusLb.setColor(Color.CHARTREUSE);
		plusLb.setFontScale(0.93f);
		plusLb.setTouchable(Touchable.disabled);
		weaponBtn.addActor(plusLb);
		if (limitLevel > 0) {
			plusLb.setText("+" + limitLevel);
		}
		Label levelLabel = new Label("", GameUtils.getPanelButtonStyle());
		levelLabel.setName("petLevelLb_" + petId);
		levelLabel.setBounds(0.0f, 7.0f, 120.0f, 20.0f);
		levelLabel.setAlignment(1);
		levelLabel.setFontScale(0.9f);
		levelLabel.setTouchable(Touchable.disabled);
		weaponBtn.addActor(levelLabel);
		if (petLevel > 0) {
			levelLabel.setText("Lv " + petLevel);
		}
		ProgressGauge expBar = new ProgressGauge(0.0f, expCap, 1.0f, false, 100.0f, 22.0f, barStyle);
		expBar.setName("petExpBarActor_" + petId);
		expBar.setBounds(10.0f, 5.0f, 100.0f, 22.0f);
		expBar.setValue(exp);
		tbl.addActor(weaponBtn);
		tbl.addActor(expBar);
		weaponBtn.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent evt, Actor target) {
				// The pet id is recovered by stripping "petBtn_" from the button's name.
				ImageButton petBtn = (ImageButton) evt.getTarget();
				String tagPetId = petBtn.getName();
				tagPetId = tagPetId.replace("petBtn_", "");
				openPetDetail(tagPetId);
			}
		});
		return tbl;
	}

	/**
	 * The detail popup in parentPopup is created once, as a PetInfoDialog given this dialog, then
	 * reused; it is shown only while this dialog is on a stage, centred at 700 by 1000.
	 */
	public void openPetDetail(String petId) {
		if (parentPopup == null) {
			Window.WindowStyle cfg = new Window.WindowStyle();
			cfg.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
			cfg.stageBackground = GameUtils.getDimBackground();
			parentPopup = new PetInfoDialog("", cfg, this);
		}
		if (getStage() != null) {
			parentPopup.showItem(petId);
			parentPopup.show(getStage(), null);
			parentPopup.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 500, 700.0f, 1000.0f);
		}
	}

	/**
	 * Turning it on hides the detail popup, stores the pet to equip and shows arrows only on
	 * unlocked slots, reset to the base height and moving down; turning it off hides every arrow
	 * and clears the target.
	 */
	public void setEquipMode(boolean tag, String id) {
		if (tag) {
			if (parentPopup != null) {
				parentPopup.hide(null);
			}
			equipTarget = id;
			equipMode = true;
			for (int i = 0; i < slotPanels.length; i++) {
				if (GameData.getInstance().isSlotUnlocked(i)) {
					slotArrows[i].setVisible(true);
					slotArrows[i].setY(arrowBaseY);
					slotArrows[i].setName("down");
				}
			}
		} else {
			equipMode = false;
			equipTarget = "";
			for (int i = 0; i < slotPanels.length; i++) {
				slotArrows[i].setVisible(false);
			}
		}
	}
}
