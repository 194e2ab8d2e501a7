/*
 * Shows a two-tab attendance popup, a 20-day daily reward grid and a 7-step weekly reward strip,
 * and grants rewards only after a server time reply confirms more than a day has passed. The
 * constructor reads the saved "attendance" and "weekReward" values, each stored as
 * "count:timestamp", and builds the tabs from them. claimDailyReward and the week button's
 * listener fetch server time, re-check the 24-hour gap, update the save and the reward dialog, and
 * put green ticks on the claimed cells. A daily claim also resets many daily, weekly and monthly
 * shop, ad and event counters. draw refreshes a countdown on whichever claim button is disabled
 * about once a second, using the shared fields lastClaimTime, lastWeekClaimTime, claimedWeeks and
 * elapsedTime.
 */
package app.pet;

import java.util.Calendar;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

/**
 * The window's own content table holds popupPanel and the two claim buttons, and both tab tables
 * are children of popupPanel.
 */
public class AttendanceDialog extends BasePopup {

	// daily rewards for 20 days; once past the end the index wraps back to the first day

	private final String[] dayRewardTypes = new String[] {
		"gem", "gem", "gem", "gem", "gem", 
		"gem", "gem", "gem", "gem", "gem",
		"gem", "gem", "gem", "gem", "gem",
		"gem", "gem", "gem", "gem", "gem"
	};
	/**
	 * Parallel to dayRewardTypes by index. The index is the saved day count before a claim, so a
	 * saved count of 4 pays dayRewardAmounts[4] = 5000, the cell labelled day 5. A count of 20 or
	 * more wraps to index 0.
	 */
	private final int[] dayRewardAmounts = new int[] {
		2000, 2000, 2000, 2000, 5000, 
		2000, 2000, 2000, 2000, 10000,
		2000, 2000, 2000, 2000, 15000,
		2000, 2000, 2000, 2000, 20000
	};

	// for weekly reward

	private final String[] weekRewardTypes = new String[] {
		"gem", "keyC", "gem", "keyR", 
		"gem", "keyA", "gem"
	};
	/**
	 * Parallel to weekRewardTypes. The index is the number of weeks already claimed. Index 6, the
	 * seventh claim, is handled apart: it pays this gem amount plus a random grade-6 hero.
	 */
	private final int[] weekRewardAmounts = new int[] {
		10000, 10, 15000, 10, 
		25000, 10, 30000
	};

	/**
	 * Created at the end of the constructor and shown only while the daily tab is selected.
	 */
	private TextButton dailyButton = null;
	/**
	 * Stays null until buildWeekPanel first runs, which is why draw and the tab listener check it
	 * for null.
	 */
	private TextButton weekButton = null;

	/**
	 * Count part of the saved "weekReward" value. Once it reaches 7 the weekly rewards are used up
	 * and the countdown stops.
	 */
	private int claimedWeeks = 0;
	/**
	 * Timestamp part of "weekReward" in milliseconds. 0 means no week has been claimed yet, which
	 * makes the week button claimable.
	 */
	private long lastWeekClaimTime = 0L;

	/**
	 * Read in hide to decide whether the shop-time dialog follows the closing of this popup.
	 */
	boolean dialogOpen = false;

	/**
	 * Start of the current 24-hour daily window, as normalised by parseTime. It is cleared to 0
	 * while a claim request is in flight, which stops draw's daily countdown until the reply sets
	 * it again.
	 */
	private long lastClaimTime = 0L;

	@Override
	public void hide(Action event) {
		super.hide(event);
		// The base hide runs first. The follow-up dialog opens on the main screen's second stage
		// only when dialogOpen is set and a main screen exists.
		if (dialogOpen && GameData.getInstance().mainScreen != null) GameUtils.showShopTimeDialog(GameData.getInstance().mainScreen.stage2, 15);
	}

	Table popupPanel;
	TextButton dailyRewardButton;
	TextButton secondDayButton;
	Image warningIcon;
	Table dayRewardTable;

	/**
	 * With refresh true the daily button is made claimable at once. With false, elapsedTime is set
	 * to 1 so the next draw call passes its one-second check and redraws the countdown
	 * immediately.
	 */
	public void refreshAttendance(boolean refresh) {
		if (refresh) {
			dailyButton.setDisabled(false);
			dailyButton.setText(GameUtils.getBundle().get("other.attendance"));
		} else {
			elapsedTime = 1f;
		}
		try {
			long serverTime = GameUtils.getServerTimeOffset();

			// An unset window, for example right after claimDailyReward cleared it, is seeded from
			// the current server time. The button is still enabled, so the server reply decides
			// whether a claim is really due.
			if (lastClaimTime <= 0) {
				lastClaimTime = GameUtils.parseTime(serverTime, null);
				dailyButton.setDisabled(false);
				dailyButton.setText(GameUtils.getBundle().get("other.attendance"));
			}

			// weekButton and warningIcon only need updating while the week tab is showing.
			if (weekPanel != null && weekPanel.isVisible()) {
				updateWeekState();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A week is claimable when either saved field is zero (nothing claimed yet) or more than 86400
	 * whole seconds have passed since the last claim. For example, a claim at t and a server time
	 * of t + 86,401,000 ms gives 86401 > 86400, so the button is enabled. Exactly 86400 seconds is
	 * not enough, and a non-positive server time also blocks the claim.
	 */
	public void updateWeekState() {
		boolean canClaim;
		if (lastWeekClaimTime != 0L && claimedWeeks != 0) {
			long serverTime = GameUtils.getServerTimeOffset();
			canClaim = serverTime > 0 && (serverTime - lastWeekClaimTime) / 1000 > SECONDS_PER_DAY;
		} else {
			canClaim = true;
		}

		if (canClaim) {
			weekButton.setDisabled(false);
			// Replaces any countdown text that draw wrote on the button.
			weekButton.setText(GameUtils.localize("other.attendance"));
			warningIcon.setVisible(true);
		} else {
			weekButton.setDisabled(true);
			warningIcon.setVisible(false);
		}
	}
	Table weekPanel;

	/**
	 * Entry point of the daily claim. It runs only when a save exists, locks the button, shows the
	 * wait popup and asks the server for the time. All granting happens in the reply handler.
	 */
	public void claimDailyReward() {
		if (GameUtils.saveData == null) return;
		dailyButton.setDisabled(true);
		// Clearing the window here stops draw from updating the countdown while the request is
		// pending.
		lastClaimTime = 0L;

		LoadingPopup loadingDialog = GameUtils.getHelpDialog();
		loadingDialog.showMessage(GameUtils.localize("other.wait"));
		getStage().addActor(loadingDialog);

		InputCallback callback = new InputCallback() {
			@Override
			public void onSuccess(final String result) {
				// The reply is handled on Gdx.executor, so every UI and save change below runs
				// there and not on the network callback's thread.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						GameUtils.getHelpDialog().hide();
						if (result != null) {
							try {
								GameUtils.initServerTime(result);
								long time = Long.parseLong(result);
								// The new window starts at the reply time, so both the countdown
								// and refreshAttendance measure from this claim.
								lastClaimTime = GameUtils.parseTime(time, null);

								String lastData = GameSave.getInstance().getAttendance();
								// The saved attendance value is "day:timestamp". A missing or
								// malformed value throws here and lands in the catch, which
								// re-enables the button.
								long lastTime = GameUtils.parseTime(Long.parseLong(lastData.split(":")[1]), null);

								// The claim is granted when more than 86400 seconds have passed
								// since the saved time, or when no time was saved. For example,
								// saved 1,000,000,000 ms and reply 1,086,401,000 ms give 86401 s,
								// so the claim passes.
								if ((time - lastTime) / 1000L > SECONDS_PER_DAY || lastTime <= 0) {
									// The count before updateAttendance selects this claim's
									// reward. The count read back after it (newDay) names the grid
									// cell that gets the tick.
									String day = lastData.split(":")[0];

									GameSave.getInstance().updateAttendance(time);
									lastData = GameSave.getInstance().getAttendance();
									String newDay = lastData.split(":")[0];

									int idx = Integer.parseInt(day);
									if (idx >= dayRewardTypes.length) idx = 0;
									// The reward dialog is cleared and opened before any entries
									// are added with addKey, and showResult near the end displays
									// them.
									SummonPanel dialog = GameUtils.showBoxRewardDialog(getStage());
									dialog.clearPending();
									dialog.openPopup();

									String rewardType = dayRewardTypes[idx];
									int rewardAmount = dayRewardAmounts[idx];

									// Only the "gem" type grants anything. Every entry in
									// dayRewardTypes is "gem".
									if (rewardType.equals("gem")) {
										GameSave.getInstance().changeGem(true, rewardAmount);
										GameData.getInstance().refreshResources();
										dialog.addKey("item", "1", "gem", GameUtils.formatLargeNumber(rewardAmount, 6), "");
									} else if (rewardType.equals("hero")) {

									}

									// Daily reset of the pass reward flags, the stone purchase
									// limit and the battle reward flag. The battle menu is then
									// told to refresh its mark.
									GameSave.getInstance().putString("pass1Reward1", "0");
									GameSave.getInstance().putString("pass1Reward2", "0");

									GameSave.getInstance().putString("itemShopStoneLimit", "0");


									GameSave.getInstance().putString("battleUReward", "0");
									GameData.getInstance().postMenuEvent("battleMenuMark", "", 0);

									// Each day also adds 2 keyR, 2 keyC and 1 each of keyA, keyO,
									// keyD and keyB. The saved values must be decimal strings, or
									// the NumberFormatException goes to the catch below.
									int level = Integer.parseInt(GameSave.getInstance().getValue("keyR"));
									level += 2;
									int level2 = Integer.parseInt(GameSave.getInstance().getValue("keyC"));
									level2 += 2;
									int level3 = Integer.parseInt(GameSave.getInstance().getValue("keyA"));
									level3 += 1;
									int level4 = Integer.parseInt(GameSave.getInstance().getValue("keyO"));
									level4 += 1;
									int level5 = Integer.parseInt(GameSave.getInstance().getValue("keyD"));
									level5 += 1;
									int level6 = Integer.parseInt(GameSave.getInstance().getValue("keyB"));
									level6 += 1;

									// Negative results are clamped to 0. For example, a saved keyR
									// of -5 becomes -3 and is stored as 0.
									if (level3 <= 0) level3 = 0;
									if (level <= 0) level = 0;
									if (level2 <= 0) level2 = 0;
									if (level4 <= 0) level4 = 0;
									if (level5 <= 0) level5 = 0;
									if (level6 <= 0) level6 = 0;

									GameSave.getInstance().putTriple("keyA", Integer.toString(level3), "keyC", Integer.toString(level2), "keyR", Integer.toString(level));
									GameSave.getInstance().putTriple("keyO", Integer.toString(level4), "keyD", Integer.toString(level5), "keyB", Integer.toString(level6));


									// These entries show the same key amounts that were just
									// saved.
									dialog.addKey("item", "1", "keyR", "2", "");
									dialog.addKey("item", "1", "keyC", "2", "");
									dialog.addKey("item", "1", "keyA", "1", "");
									dialog.addKey("item", "1", "keyO", "1", "");
									dialog.addKey("item", "1", "keyD", "1", "");
									dialog.addKey("item", "1", "keyB", "1", "");

									// True when the new window falls on day "01" of a month. It
									// drives the resets of type "M" shop rows below.
									boolean monthFirstDay = GameUtils.formatTime(lastClaimTime, "dd").equals("01");

									// The weekday is read before the calendar is moved to the
									// Monday of the same week. That Monday, normalised by
									// parseTime, is the week marker stored in "weekMonDate".
									Calendar cal = GameUtils.getSeoulCalendar(time);
									int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
									cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
									long monday = GameUtils.parseTime(cal.getTimeInMillis(), null);
									long prevMonday = Long.parseLong(GameSave.getInstance().getValue("weekMonDate"));

									// diff becomes the weekly-reset flag. With a saved Monday, it
									// is true once at least 604800 seconds have passed since that
									// Monday; for example, 8 days later gives 691200 s. With no
									// saved Monday, the current Monday is stored and the flag
									// stays false.
									boolean diff = prevMonday > 0L;

									if (diff) {
										long diffTime = time - prevMonday;
										if (diffTime / 1000 >= SECONDS_PER_DAY * 7) diff = true;
										else diff = false;
									} else {
										GameSave.getInstance().putString("weekMonDate", Long.toString(monday));
									}

									// Claiming on a Monday always counts as a new week and moves
									// the stored marker to this Monday.
									if (dayOfWeek == Calendar.MONDAY || diff) {
										GameSave.getInstance().putString("weekMonDate", Long.toString(monday));
										diff = true;
									}

									GameData.getInstance().setWeeklyFlag(diff);

									// An open quest window is told whether its weekly rewards were
									// reset.
									if (GameUtils.dialogs != null && GameUtils.dialogs.get("questDialog") != null) {
										QuestWindow q = (QuestWindow) GameUtils.dialogs.get("questDialog");
										if (q != null) q.refreshRewardLabels(diff);
									}


									// Zeroes the usage count of each active-time key that has a
									// positive count, both in the save and in the in-memory array,
									// so the two stay in step.
									for (int i = 0; i < GameData.getInstance().activeTimeKeys.length; i++) {
										String key = GameData.getInstance().activeTimeKeys[i];
										double[] data = GameData.getInstance().getActiveTime(key);
										if (data != null && data[0] > 0) {
											GameSave.getInstance().updateRow("activeTime", "cnt", "0", key);
											data[0] = 0;
										}
									}

									// These ad-related keys also have their time column and
									// in-memory time slot cleared, not just the count.
									String[] keys = {"adsShopS", "adsShopC", "adsShopK", "adsShopR", "adsMiner", "adsGemFree", "adsGem"};
									for (int i = 0; i < keys.length; i++) {
										String key = keys[i];
										double[] data = GameData.getInstance().getActiveTime(key);
										if (data != null && data[0] > 0) {
											GameSave.getInstance().updateRowById("activeTime", "cnt", "0", "time", "0", key);
											data[0] = 0;
											data[1] = 0;
										}
									}


									// Resets the saved purchase levels of all daily item-shop
									// rows, then clears field 1 of each matching in-memory record.
									GameSave.getInstance().updateRowWhere("dataInfos", "level", GameSave.getInstance().zero, "type", "shopDay1");
									String[] data = GameData.getInstance().itemShopKeys;
									for (int i = 0; i < data.length; i++) {
										String[] id = GameData.getInstance().getRecord(data[i]);
										id[1] = GameUtils.encodeInt(0);
									}

									GameSave.getInstance().updateRowWhere("dataInfos", "level", GameSave.getInstance().zero, "type", "heroShopDay1");

									data = GameData.getInstance().heroShopItems;
									for (int i = 0; i < data.length; i++) {
										String[] id = GameData.getInstance().getRecord(data[i]);
										if (id != null) id[1] = GameUtils.encodeInt(0);
									}

									// An open hero shop is redrawn so it shows the reset stock.
									if (GameUtils.dialogs != null && GameUtils.dialogs.get("heroShopDialog") != null) {
										HeroShopPopup w = (HeroShopPopup) GameUtils.dialogs.get("heroShopDialog");
										w.refreshShopItems();
									}

									// for altar shop
									GameSave.getInstance().updateRowWhere("dataInfos", "level", GameSave.getInstance().zero, "type", "altarShop");

									data = GameData.getInstance().altarShopKeys;
									for (int i = 0; i < data.length; i++) {
										String[] id = GameData.getInstance().getRecord(data[i]);
										if (id != null) id[1] = GameUtils.encodeInt(0);
									}

									// An open altar dialog closes its child dialog, so no stale
									// purchase view stays on screen.
									if (GameUtils.dialogs != null && GameUtils.dialogs.get("altarDialog") != null) {
										AltarDialog a = (AltarDialog) GameUtils.dialogs.get("altarDialog");
										a.closeChildDialog();
									}

									// for shopevent

									if (GameData.getInstance().eventEnabled) {
										// Event resets apply only while events are enabled and an
										// event is active. Field 5 of each event row is its reset
										// period: "day" rows reset every claim, "week" rows only
										// when diff is true.
										if (GameData.getInstance().isEventActive()) {
											String[][] rows = GameData.getInstance().eventRows;
											for (int i = 0; i < rows.length; i++) {
												String[] id = rows[i];
												String key = id[0];
												String type = id[5];
												if (type.equals("day") || (type.equals("week") && diff)) {
													GameSave.getInstance().updateRow("dataInfos", "level", GameSave.getInstance().zero, GameSave.getInstance().encodeValue(key));
													id = GameData.getInstance().getRecord(key);
													id[1] = GameUtils.encodeString("0");
												}
											}

											// Clears the buy counters of shopevent0 to shopevent3.
											// shopevent3 is skipped unless this claim starts a new
											// week.
											for (int i = 0; i < 4; i++) {
												String key = "shopevent" + i;
												boolean b = true;
												if (key.equals("shopevent3")) {
													if (!diff) b = false;
												}
												if (b) {
													data = GameData.getInstance().getRecord(key);
													if (data != null) {
														GameSave.getInstance().updateRowById("shop", "buyCnt", "0", "buyData", "0", key);
														data[1] = GameUtils.encodeString("0");
														data[2] = GameUtils.encodeString("0");
													}
												}
											}

											// A cached event period dialog is dropped from the
											// dialog map by mapping its key to null.
											EventPeriodDialog e = (EventPeriodDialog) GameUtils.dialogs.get("eventPeriodDialog");
											if (e != null) {
												GameUtils.dialogs.put("eventPeriodDialog", null);
											}
										}
									}

									// for shop reset

									String[][] shopData = GameData.getInstance().shopRows;
									// Field 1 of a shop row is its reset period. "D" resets every
									// claim, "W" when diff is true and "M" when monthFirstDay is
									// true. Only records with a positive count are written back.
									for (int i = 0; i < shopData.length; i++) {
										String[] row = shopData[i];
										String id = row[0];

										String type = row[1];
										boolean refresh = false;
										if (type.equals("D")) {
											refresh = true;
										} else if (type.equals("W")) {
											if (diff) refresh = true;
										} else if (type.equals("M")) {
											if (monthFirstDay) refresh = true;
										}

										if (refresh) {
											data = GameData.getInstance().getRecord(id);
											if (data == null) continue;

											int cnt = GameUtils.parseIntSafe(data[1]);
											if (cnt > 0) {
												data[1] = GameUtils.encodeString("0");
												GameSave.getInstance().updateRow("shop", "buyCnt", "0", id);
											}
										}
									}

									// for mileage reset

									String[] mileageKeys = {"mileage2", "mileage3", "mileage4", "mileage5", "mileage6", "mileage7", "mileage8", "mileage9"};
									// Mileage records keep their period in field 3 ("day" or
									// "week"). A reset clears both the active-time row and the
									// saved level, but only when the count is positive.
									for (int i = 0; i < mileageKeys.length; i++) {
										String id = mileageKeys[i];
										data = GameData.getInstance().getRecord(id);
										if (data == null) continue;

										boolean refresh = false;
										String type = data[3];
										if (type.equals("day")) {
											refresh = true;
										} else if (type.equals("week")) {
											if (diff) refresh = true;
										}

										if (refresh) {
											int cnt = GameUtils.parseIntSafe(data[1]);
											int buyCnt = Integer.parseInt(data[2]);
											if (cnt > 0) {
												GameSave.getInstance().updateRowById("activeTime", "cnt", "0", "time", "0", id);
												GameSave.getInstance().updateRow("dataInfos", "level", GameSave.getInstance().zero, GameSave.getInstance().encodeValue(id));
												data[1] = GameUtils.encodeString("0");
											}
										}
									}

									// Both shop menu listeners are told to refresh their contents
									// and marks.
									GameData.getInstance().postMenuEvent("shopMenu", "", 0);
									GameData.getInstance().postMenuEvent("shopMenuMark", "", 0);

									// When the count before this claim was 20, every tick in the
									// grid is removed, since the reward index has wrapped to day
									// 1.
									if (day.equals("20")) {
										for (int i = 0, icount = dayRewardTypes.length; i < icount; i++) {
											String d = Integer.toString(i + 1);
											Actor a = getContentTable().findActor("checkImg_" + d);
											if (a != null) a.remove();
										}
									}

									// Same position as the ticks placed by the constructor.
									Actor checkImg = new Image(GameUtils.getAtlas("icon").findRegion("Check-Green"));
									checkImg.setBounds(32, 46, 46, 48);

									Table dayTbl = (Table) getContentTable().findActor("dayTbl_" + newDay);
									if (dayTbl != null) dayTbl.addActor(checkImg);

									dialog.showResult(GameUtils.localize("other.attendance.reward"));

									GameData.getInstance().refreshResources();
									SoundManager.getInstance().playEffect("btnClick1");
									// Restarts the one-second accumulator. The button stays
									// disabled with lastClaimTime set, so the countdown appears
									// from the next second.
									elapsedTime = 0f;
								} else {
									// Not yet eligible: the button stays locked, and because
									// lastClaimTime was just set, draw now shows the time left.
									dailyButton.setDisabled(true);
								}
							} catch (Exception e) {
								// Any failure while parsing or saving unlocks the button so the
								// player can retry.
								dailyButton.setDisabled(false);
								e.printStackTrace();
							}
						} else {
							dailyButton.setDisabled(false);
							if (getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
						}
					}
				});
			}

			@Override
			public void onFailure(String itemData) {
				// A failed request unlocks the button and shows the retry message in the help
				// dialog.
				dailyButton.setDisabled(false);
				GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
			}
		};
		// Requests the server time with the code 'G'. The callback above handles both the reply
		// and a failure.
		GameUtils.config.fetchServerTimeAsync('G', callback);
	}

	/**
	 * 24 × 60 × 60 seconds. Every daily and weekly gap check in this class compares whole seconds
	 * against it.
	 */
	private final int SECONDS_PER_DAY = 86400;

	@Override
	public void draw(Batch batch, float dt) {
		super.draw(batch, dt);

		String date = "24";
		String remainingTime = "00:00:00";

		if (dailyButton.isVisible() && dailyButton.isDisabled() && lastClaimTime > 0L) {
			// The frame delta is added up and the method returns until a full second has built up,
			// so the label changes once a second and not every frame.
			elapsedTime += Gdx.graphics.getDeltaTime();
			if (elapsedTime >= 1f) {
			} else return;

			elapsedTime = 0f;

			long endTime = GameUtils.getServerTimeOffset();
			long diff = endTime - lastClaimTime;
			long duration = diff / 1000 ;

			if (duration > 0 && lastClaimTime > 0) {
				// After a full day the daily button unlocks itself. The claim handler still
				// requires strictly more than 86400 seconds.
				if (duration >= SECONDS_PER_DAY) {
					dailyButton.setDisabled(false);
					dailyButton.setText(GameUtils.getBundle().get("other.attendance"));
					return;
				}

				// Worked example: a window started at 10:00:00 with now 13:25:07 gives 12307
				// elapsed and 74093 left, so hr 20, mn 34, s 53, and the label reads "20:34:53".
				duration = SECONDS_PER_DAY - duration;
				
				long hr = duration / 3600;
				long rm = duration % 3600;
				long mn = rm / 60;
				rm = rm % 60;

				String lb1 = Long.toString(hr);
				String lb2 = Long.toString(mn);
				String lb3 = Long.toString(rm);

				// Single digits get a leading zero. An hour value above 24 shows the fixed text in
				// date.
				if (hr < 10) lb1 = "0" + hr;
				else if (hr > 24) lb1 = date;

				if (mn < 10) lb2 = "0" + mn;
				if (rm < 10) lb3 = "0" + rm;

				remainingTime = lb1 + ":" + lb2 + ":" + lb3; 
			}

			// A negative component would put a minus sign in the text, and then the label is left
			// as it was.
			if (remainingTime.indexOf("-") >= 0) {
				return;
			}
			dailyButton.setText(remainingTime);
		} else if (weekButton != null && weekButton.isVisible() && weekButton.isDisabled()) {
			// With no week claimed yet there is no countdown to show.
			if (lastWeekClaimTime > 0L) {
				// After seven claims the button keeps the finish text set by the seventh claim.
				if (claimedWeeks >= 7) return;

				elapsedTime += Gdx.graphics.getDeltaTime();
				if (elapsedTime >= 1f) {
				} else return;

				elapsedTime = 0f;

				long endTime = GameUtils.getServerTimeOffset();
				long diff = endTime - lastWeekClaimTime;
				long duration = diff / 1000;

				// Uses the same arithmetic as the daily countdown. Unlocking the week button is
				// left to updateWeekState.
				if (duration > 0) {
					duration = SECONDS_PER_DAY - duration;
					long hr = duration / 3600;
					long rm = duration % 3600;
					long mn = rm / 60;
					rm = rm % 60;

					String lb1 = Long.toString(hr);
					String lb2 = Long.toString(mn);
					String lb3 = Long.toString(rm);

					if (hr < 10) lb1 = "0" + hr;
					else if (hr > 24) lb1 = date;

					if (mn < 10) lb2 = "0" + mn;
					if (rm < 10) lb3 = "0" + rm;

					remainingTime = lb1 + ":" + lb2 + ":" + lb3; 
				}

				if (weekButton == null) return;
				weekButton.setText(remainingTime);
			} else { return; }
		}
	}

	/**
	 * Builds the week tab once, lazily, the first time it is selected. Every later call only shows
	 * it and re-evaluates the claim state.
	 */
	public void buildWeekPanel() {
		if (weekPanel == null) {
			weekPanel = new Table().top();
			// Same bounds as dayRewardTable, so the two tabs occupy the same area and are switched
			// by visibility.
			weekPanel.setBounds(0, 35, popupPanel.getWidth(), popupPanel.getHeight() - 125);
			popupPanel.addActor(weekPanel);

			for (int i = 0, icount = weekRewardTypes.length; i < icount; i++) {
				String type = weekRewardTypes[i];
				int item = i + 1;

				Table tbl = new Table();
				// The name uses the zero-based index. The claim handler looks up "weekTbl_" +
				// weeks to tick the cell it just paid.
				tbl.setName("weekTbl_" + i);
				tbl.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg2")));

				// Items 1 to 6 become 150 × 160 cells, three per row. Item 7 becomes one 480-wide
				// cell spanning the three columns.
				if (item <= 6) {

					Actor img = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
					img.setBounds(20, 10, 110, 110);
					tbl.addActor(img);

					Image icon = new Image(GameUtils.getAtlas("icon").findRegion(type));
					GameUtils.layoutIcon(110, type, icon);
					icon.setPosition(icon.getX() + 20, icon.getY() + 10);
					tbl.addActor(icon);

					// Key rewards get a gold caption naming the key type above the icon.
					if (type.startsWith("key")) {
						Label lb = new Label(GameUtils.localize("other." + type), GameUtils.getSecondaryButtonStyle());
						lb.setBounds(img.getX(), img.getY() + img.getHeight() - 25, img.getWidth(), 15);
						lb.setFontScale(0.75f);
						lb.setColor(Color.GOLD);
						lb.setAlignment(1);
						tbl.addActor(lb);
					}

					Label lb = new Label("X " + GameUtils.formatLargeNumber(weekRewardAmounts[i], 6), GameUtils.getSecondaryButtonStyle());
					lb.setBounds(img.getX(), 18, img.getWidth(), 20);
					lb.setAlignment(1);
					tbl.addActor(lb);

					lb = new Label(Integer.toString(item) + GameUtils.localize("other.day"), GameUtils.getPrimaryButtonStyle());
					lb.setColor(Color.TAN);
					lb.setBounds(img.getX(), 127, img.getWidth(), 20);
					lb.setAlignment(1);
					tbl.addActor(lb);

					// A cell is pre-ticked when its zero-based index is below the claimed count.
					// For example, claimedWeeks 3 ticks items 1 to 3.
					if (claimedWeeks > i) {
						img = new Image(GameUtils.getAtlas("icon").findRegion("Check-Green"));
						img.setBounds(52, 48, 46, 48);
						tbl.addActor(img);
					}

					int padRight = 15;
					int padLeft = 15;
					// The third cell of each row has no left padding, and the row break comes
					// after items 3 and 6.
					if (item % 3 == 0) padLeft = 0;

					if (item % 3 == 0) weekPanel.add(tbl).width(150).height(160).padLeft(padLeft).padRight(padRight).row();
					else weekPanel.add(tbl).width(150).height(160).padLeft(padLeft).padRight(padRight);

				} else {

					Actor img = new Image(GameUtils.getAtlas("icon").findRegion(GameUtils.getDefaultWeaponKey("gem")));
					// weekBg1 and weekBg2 are the names the seventh claim looks up to centre its
					// two ticks.
					img.setName("weekBg1");
					img.setBounds(90, 10, 110, 110);
					tbl.addActor(img);

					Actor gemImg = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
					gemImg.setBounds(img.getX() + img.getWidth() / 2f - 15, img.getY() + img.getHeight() / 2f - 15, 30, 30);
					tbl.addActor(gemImg);

					Label lb = new Label("X " + GameUtils.formatLargeNumber(weekRewardAmounts[i], 6), GameUtils.getPanelButtonStyle());
					lb.setBounds(img.getX(), 18, img.getWidth(), 20);
					lb.setAlignment(1);
					tbl.addActor(lb);

					Actor addImg = new Image(GameUtils.getAtlas("gui").findRegion("equip_slot_icon_add"));
					addImg.setBounds(220, 40, 40, 40);
					tbl.addActor(addImg);

					Actor heroImg = new Image(GameUtils.getAtlas("icon").findRegion("weapon6"));
					heroImg.setName("weekBg2");
					heroImg.setBounds(280, 10, 110, 110);
					tbl.addActor(heroImg);

					Actor helpImg = new Image(GameUtils.getAtlas("icon").findRegion("help"));
					helpImg.setBounds(heroImg.getX() + heroImg.getWidth() / 2f - 22.5f, heroImg.getY() + heroImg.getHeight() / 2f - 26, 45, 52);
					tbl.addActor(helpImg);

					lb = new Label(GameUtils.getColorTag(6) + GameUtils.localize("other.hero.grade6") + "[WHITE] X 1", GameUtils.getSecondaryButtonStyle());
					lb.setBounds(heroImg.getX(), 18, heroImg.getWidth(), 20);
					lb.setAlignment(1);
					lb.setFontScale(0.88f);
					if (!GameSave.getInstance().getLanguage().equals("ko")) lb.setFontScale(0.76f);
					tbl.addActor(lb);

					if (claimedWeeks > i) {
						Actor check = new Image(GameUtils.getAtlas("icon").findRegion("Check-Green"));
						check.setBounds(img.getX() + img.getWidth() / 2f - 23, img.getY() + img.getHeight() / 2f - 24, 46, 48);
						tbl.addActor(check);

						check = new Image(GameUtils.getAtlas("icon").findRegion("Check-Green"));
						check.setBounds(heroImg.getX() + heroImg.getWidth() / 2f - 23, heroImg.getY() + heroImg.getHeight() / 2f - 24, 46, 48);
						tbl.addActor(check);
					}

					lb = new Label(Integer.toString(item) + GameUtils.localize("other.day"), GameUtils.getPrimaryButtonStyle());
					lb.setColor(Color.TAN);
					lb.setBounds(190, 127, 100, 20);
					lb.setAlignment(1);
					tbl.addActor(lb);

					weekPanel.add(tbl).width(480).height(160).colspan(3);
				}
			}

			// Placed at the same spot as dailyButton. The tab listener makes sure only one of the
			// two is visible.
			weekButton = new TextButton(GameUtils.localize("other.attendance"), GameUtils.getDarkBlueButton());
			weekButton.setBounds(260, 30, 180, 80);
			// Starts disabled; updateWeekState at the end of this method decides whether it
			// becomes claimable.
			weekButton.setDisabled(true);
			getContentTable().addActor(weekButton);

			weekButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, final Actor actor) {
					if (weekButton.isDisabled()) return;
					// Locked before the request so repeated taps cannot send a second claim.
					weekButton.setDisabled(true);
					if (GameUtils.config.isNetworkAvailable()) {
						LoadingPopup loadingDialog = GameUtils.getHelpDialog();
						loadingDialog.showMessage(GameUtils.localize("other.wait"));
						getStage().addActor(loadingDialog);

						InputCallback weekCallback = new InputCallback() {
							@Override
							public void onSuccess(final String result) {
								// libGDX runs the posted Runnable on the rendering thread before
								// the next frame, where actor changes belong.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										GameUtils.getHelpDialog().hide();
										if (result != null) {
											try {
												GameUtils.initServerTime(result);
												long time = Long.parseLong(result);

												// The saved value, not claimedWeeks, is the
												// authority here. It has the form "weeks:time".
												String[] parts = GameSave.getInstance().getValue("weekReward").split(":");
												int weeks = Integer.parseInt(parts[0]);

												// All seven rewards are already claimed, so the
												// handler reports it and stops.
												if (weeks >= 7) {
													weekButton.setDisabled(false);
													if (getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.reward"));
												return;
												}

												// A second claim needs at least 86400 seconds since
												// the saved time. For example, a reply 3600 s after
												// the last claim is refused with the retry message.
												if (weeks > 0 && ((time - Long.parseLong(parts[1]))/1000 < SECONDS_PER_DAY)) {
													weekButton.setDisabled(false);
													if (getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
													return;
												}

												// The claim time is normalised with a "yyyy-MM-dd"
												// pattern, and the new count and time are saved
												// before the reward is granted.
												lastWeekClaimTime = GameUtils.parseTime(time, "yyyy-MM-dd");
												claimedWeeks = weeks + 1;
												String saveData = claimedWeeks + ":" + Long.toString(lastWeekClaimTime);
												GameSave.getInstance().putString("weekReward", saveData);

												Table tbl = (Table) weekPanel.findActor("weekTbl_" + weeks);

												SummonPanel dialog = GameUtils.showBoxRewardDialog(getStage());
												dialog.clearPending();
												dialog.openPopup();

												// The seventh claim pays the gem amount and adds 1
												// to the exp field of a random grade-6 hero, in both
												// the save and the in-memory record, then notifies
												// the hero menu.
												if (weeks == 6) {
													String type = "gem";

													GameUtils.addReward(type, weekRewardAmounts[weeks]);
													dialog.addKey("item", "1", type, GameUtils.formatLargeNumber(weekRewardAmounts[weeks], 6), "");

													String heroKey = GameSave.getInstance().getRandomGradeId(6);
													String[] h = GameData.getInstance().getHeroData(heroKey);
													if (h != null) {
														int exp = 1 + GameUtils.parseIntSafe(h[2]);
														GameSave.getInstance().updateRow("hero", "exp", GameSave.getInstance().encodeValue(exp), GameUtils.getTranslation(heroKey));
														h[2] = GameUtils.encodeInt(exp);
														dialog.addKey("hero", "6", heroKey, "", "");

														GameData.getInstance().postMenuEvent("heroMenuHeroIdExp", heroKey, exp);
													}

													weekButton.setText(GameUtils.localize("other.reward.finish"));

													if (tbl != null) {
														Actor bg1 = tbl.findActor("weekBg1");
														Actor bg2 = tbl.findActor("weekBg2");

														if (bg1 != null && bg2 != null) {
															Actor img = new Image(GameUtils.getAtlas("icon").findRegion("Check-Green"));
															img.setBounds(bg1.getX() + bg1.getWidth() / 2f - 23, bg1.getY() + bg1.getHeight() / 2f - 24, 46, 48);
															tbl.addActor(img);

															img = new Image(GameUtils.getAtlas("icon").findRegion("Check-Green"));
															img.setBounds(bg2.getX() + bg2.getWidth() / 2f - 23, bg2.getY() + bg2.getHeight() / 2f - 24, 46, 48);
															tbl.addActor(img);
														}
													}
												} else {
													// Weeks 1 to 6 pay the type and amount at the same
													// index.
													GameUtils.addReward(weekRewardTypes[weeks], weekRewardAmounts[weeks]);
													dialog.addKey("item", "1", weekRewardTypes[weeks], GameUtils.formatLargeNumber(weekRewardAmounts[weeks], 6), "");

													if (tbl != null) {
														Actor img = new Image(GameUtils.getAtlas("icon").findRegion("Check-Green"));
														img.setBounds(52, 48, 46, 48);
														tbl.addActor(img);
													}
												}

												dialog.showResult(GameUtils.localize("other.attendance.week"));

												GameData.getInstance().refreshResources();

												// The tab's warning mark goes away once this claim
												// is done. elapsedTime is reset so the countdown
												// restarts from this claim.
												warningIcon.setVisible(false);
												elapsedTime = 0f;
												SoundManager.getInstance().playEffectVolume("btnClick1");
											} catch (Exception e) {
												weekButton.setDisabled(false);
												e.printStackTrace();
											}
										} else {
											if (getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
										}
									}
								});
							}

							@Override
							public void onFailure(String itemData) {
								// A failed request unlocks the button for a retry.
								weekButton.setDisabled(false);
								GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
							}
						};
						GameUtils.config.fetchServerTimeAsync('G', weekCallback);
					} else {
						if (getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));
					}
				}
			});
		}
		// Runs on every call, including the first, so a rebuilt or re-shown tab always reflects
		// the current claim state.
		weekPanel.setVisible(true);
		weekButton.setVisible(true);
		updateWeekState();
	}

	/**
	 * Seconds added up by draw since its last countdown update. It is set to 1 to force an update
	 * on the next frame and to 0 to restart the count.
	 */
	private float elapsedTime = 0f;

	public AttendanceDialog(String name, WindowStyle config) {
		super(name, config);

		popupPanel = new Table();
		popupPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg3")));
		// Every later position in this constructor is relative to this 640 × 720 panel.
		popupPanel.setBounds(30, 120, 640, 720);
		getContentTable().addActor(popupPanel);

		Actor img = new Image(GameUtils.getAtlas("gui").findRegion("titleBg3"));
		img.setBounds(popupPanel.getWidth() / 2f - 190, popupPanel.getHeight() - 15f, 380, 70);
		popupPanel.addActor(img);

		Label lb = new Label(GameUtils.localize("other.attendance"), GameUtils.getPrimaryButtonStyle());
		lb.setBounds(img.getX(), img.getY() + 5f, 380, 70);
		lb.setAlignment(1);
		popupPanel.addActor(lb);

		TextButtonStyle style = new TextButtonStyle();
		style.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
		style.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal"));
		// Tab buttons show the dim image both when pressed and when disabled.
		style.disabled = style.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_dim"));

		// Becomes 1 only when the saved week count parses and is below 7. If parsing fails it
		// stays 0, and then no week tab or warning mark is created.
		int claimType = 0;
		try {
			String[] data = GameSave.getInstance().getValue("weekReward").split(":");
			claimedWeeks = Integer.parseInt(data[0]);
			lastWeekClaimTime = Long.parseLong(data[1]);
			if (claimedWeeks < 7) claimType = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		dailyRewardButton = new TextButton(GameUtils.localize("other.attendance.reward"), style);
		dailyRewardButton.setBounds(45, popupPanel.getHeight() - 90, 140, 45);
		popupPanel.addActor(dailyRewardButton);

		if (claimType != 0) {
			// The week tab sits 145 px to the right of the daily tab and has the same size.
			secondDayButton = new TextButton(GameUtils.localize("other.attendance.week"), style);
			secondDayButton.setBounds(dailyRewardButton.getX() + 145f, dailyRewardButton.getY(), dailyRewardButton.getWidth(), dailyRewardButton.getHeight());
			popupPanel.addActor(secondDayButton);

			warningIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
			warningIcon.setPosition(125, 25);
			secondDayButton.addActor(warningIcon);
			boolean visible;
			// Same rule as updateWeekState: the mark shows when nothing is claimed yet or more
			// than a day has passed.
			if (lastWeekClaimTime != 0L && claimedWeeks != 0) {
				long serverTime = GameUtils.getServerTimeOffset();
				visible = serverTime > 0 && (serverTime - lastWeekClaimTime) / 1000 > SECONDS_PER_DAY;
			} else {
				visible = true;
			}
			warningIcon.setVisible(visible);
		}

		img = new Image(GameUtils.getAtlas("gui").findRegion("line"));
		img.setBounds(30, dailyRewardButton.getY() - 4f, 580, 4);
		popupPanel.addActor(img);

		ChangeListener buttonListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				TextButton b = (TextButton) actor;
				// A ButtonGroup also fires a change event on the tab being unchecked, and this
				// early return ignores that event.
				if (!b.isChecked()) return;
				SoundManager.getInstance().playEffect("uiClick1");

				// Shows the table that matches the checked tab. A tab whose table has not been
				// built yet is skipped.
				if (dayRewardTable != null) dayRewardTable.setVisible(dailyRewardButton.isChecked());
				if (weekPanel != null) weekPanel.setVisible(secondDayButton.isChecked());

				if (dailyRewardButton.isChecked()) {
					dailyButton.setVisible(true);
					if (weekButton != null) weekButton.setVisible(false);
				} else if (secondDayButton != null && secondDayButton.isChecked()) {
					dailyButton.setVisible(false);
					// Selecting the week tab builds it if needed and then shows it, which also
					// makes weekButton visible.
					buildWeekPanel();
				}
				// Forces the newly shown button's countdown to refresh on the next frame.
				elapsedTime = 1f;
			}
		};

		ButtonGroup buttonGroup = new ButtonGroup();
		// A minimum and maximum of one keeps exactly one tab checked at any time.
		buttonGroup.setMinCheckCount(1);
		buttonGroup.setMaxCheckCount(1);
		buttonGroup.add(dailyRewardButton);
		if (secondDayButton != null) buttonGroup.add(secondDayButton);
		dailyRewardButton.addListener(buttonListener);
		if (secondDayButton != null) secondDayButton.addListener(buttonListener);

		int daysClaimed = 0;
		try {
			// A missing or malformed attendance value leaves daysClaimed and lastClaimTime at 0.
			// With no window, draw shows no countdown, and refreshAttendance seeds one and unlocks
			// the button.
			String[] data = GameSave.getInstance().getAttendance().split(":");
			daysClaimed = Integer.parseInt(data[0]);
			lastClaimTime = GameUtils.parseTime(Long.parseLong(data[1]), null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		dayRewardTable = new Table().top();
		dayRewardTable.setBounds(0, 35, popupPanel.getWidth(), popupPanel.getHeight() - 125);
		popupPanel.addActor(dayRewardTable);

		// Builds 20 cells of 110 × 140, with a row break after every fifth. Cells are named
		// "dayTbl_" + day (one-based) so the claim handler can find the one to tick.
		for (int i = 0, icount = dayRewardTypes.length; i < icount; i++) {
			int d = i + 1;
			String type = dayRewardTypes[i];
			int amount = dayRewardAmounts[i];

			Table tbl = new Table();
			tbl.setName("dayTbl_" + d);
			tbl.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("itemshop_frame_n")));

			img = new Image(GameUtils.getAtlas("icon").findRegion(type));
			img.setBounds(40, 55, 30, 30);
			tbl.addActor(img);

			lb = new Label(d + GameUtils.localize("other.day"), GameUtils.getPrimaryButtonStyle());
			lb.setBounds(0, 105, 110, 20);
			lb.setAlignment(1);
			tbl.addActor(lb);

			// A grade letter is added only for reward type "itemBox4".
			if (type.equals("itemBox4")) {
				lb = new Label("A", GameUtils.getCloseButtonStyle());
				lb.setAlignment(1);
				lb.setBounds(0, 77, 105, 20);
				lb.setAlignment(1);
				lb.setColor(GameUtils.getColorByTier(4));
				tbl.addActor(lb);
			}

			lb = new Label("X " + amount, GameUtils.getPanelButtonStyle());
			lb.setName("rewardLb_" + d);
			lb.setBounds(0, 15, 110, 20);
			lb.setAlignment(1);
			tbl.addActor(lb);

			// Days up to the saved count get a named tick, which the 20-day wrap in the claim
			// handler removes.
			if (d <= daysClaimed) {
				img = new Image(GameUtils.getAtlas("icon").findRegion("Check-Green"));
				img.setName("checkImg_" + d);
				img.setBounds(32, 46, 46, 48);
				tbl.addActor(img);
			}

			float padLeft = 5f;
			// Only the fifth cell drops its left padding.
			if (d == 5) padLeft = 0;

			dayRewardTable.add(tbl).width(110).height(140).padLeft(padLeft);
			if (d % 5 == 0) dayRewardTable.row();
		}

		popupPanel.addActor(createExitButton(popupPanel.getWidth() - 60f, popupPanel.getHeight()));

		// dailyButton button
		dailyButton = new TextButton("", GameUtils.getDarkBlueButton());
		dailyButton.setBounds(260, 30, 180, 80);
		dailyButton.setDisabled(true);
		getContentTable().addActor(dailyButton);

		dailyButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, final Actor actor) {
				// A disabled button can still fire a change event, so this check stops a claim
				// while the button is locked.
				if (dailyButton.isDisabled()) return;
				if (GameUtils.config.isNetworkAvailable()) {
					claimDailyReward();
				} else {
					if (getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));
				}
			}
		});

		addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Only clicks that land on the dialog itself, not on a child actor, can close it.
				if (event.getTarget() instanceof AttendanceDialog) {
					// The area counted as inside reaches 80 px below the panel. With the panel at
					// y 120 and height 720, any y in (40, 840] within the panel's width keeps the
					// popup open.
					if (x > popupPanel.getX() && x <= popupPanel.getX() + popupPanel.getWidth() &&
						y > popupPanel.getY() - 80 && y <= popupPanel.getY() + popupPanel.getHeight()) {
						return;
					}
					hide(null);
				}
			}
		});
	}
}
