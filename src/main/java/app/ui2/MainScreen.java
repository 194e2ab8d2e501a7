/*
 * Builds and runs the main screen's overlay UI on stage2: a bottom bar of six toggle buttons that
 * open tab panels, a top-left button row with a ranking panel, side and right menus that open
 * cached popups, and a row of buff timers. show() creates the world and the UI in a fixed order,
 * then in mode 'L' runs launch checks on saved dates, events, coupons and cloud data. render()
 * draws the scene, then calls throttled updaters; each adds delta to its own timer field and, once
 * a threshold passes, recomputes notice badges from GameData and GameSave. Popups are cached by
 * key in GameUtils.dialogs and reused, keyUp walks them to close the topmost layer, and touchUp
 * handles tutorial hints and cancels panel modes when a tap lands outside.
 */
package app.ui2;

import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

import com.badlogic.gdx.utils.TimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import app.battle.ui.FingerHintPointer;
import app.battle.ui.NoticePanel;
import app.battle.ui.QuestPanel;
import app.battle.ui.RankingPanel;

import app.pet.AttendanceDialog;
import app.pet.PetOptionDialog;
import app.pet.RewardPopup;
import app.pet.LoadingPopup;
import app.pet.HotTimePopup;
import app.pet.QuestWindow;
import app.pet.IdleScreen;
import app.pet.RankingPopup;
import app.pet.SummonPanel;
import app.pet.EnhanceWindow;
import app.pet.SettingsPopup;
import app.pet.BuffPopup;
import app.pet.ShopPage;
import app.pet.ChatWindow;
import app.pet.SkillDetailDialog;
import app.pet.CollectionWindow;
import app.pet.ItemShopPanel;
import app.pet.ItemPopup;
import app.pet.UserInputPopup;
import app.pet.QuestWindow2;
import app.pet.PassEventPanel;
import app.pet.EventPeriodDialog;
import app.pet.MinerScreen;
import app.pet.WeaponEnhanceDialog;
import app.pet.PauseScreen;
import app.pet.GuideScreen;
import app.pet.HeroPopup;
import app.pet.BasePopup;

import app.sound.BattleStage;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;

import controls.BattleMenu;
import app.grow.GrowthScreen;
import app.grow.HeroPanel;
import app.grow.HeroScreen;
import app.grow.SkillPanel;
import app.grow.ShopPanel;
import app.grow.WeaponPage;

import app.game.MainGame;

import com.badlogic.gdx.graphics.Color;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import app.asset.AesCipher;
import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;

/**
 * stage2, world, camera, prefs, sideMenu, menuButton, rankButton, coinButton, messageButton,
 * settingButton and notificationIcon are used here but not declared in this class, so they come
 * from MainScreen2 or above it.
 */
public class MainScreen extends MainScreen2 {
	
	/**
	 * Built once by buildBuffPanel and null until then; buildBuffPanel uses the null test as its
	 * built-once guard, and focusTutorialTarget checks it before attaching a hint.
	 */
	Table buffGroup;
	/**
	 * Indexed in step with GameData.activeTimeKeys, so label i shows the countdown for key i each
	 * time updateBuffTimes ticks.
	 */
	Label[] buffTimeLabels;
	
	/**
	 * The tab panels up to costumePanel are created on the first check of their menu button and
	 * then reused; a non-null panel may be off stage, so callers test getStage() before acting on
	 * it.
	 */
	GrowthScreen quickBattlePanel;
	public WeaponPage weaponPanel;
	SkillPanel skillPanel;
	public HeroScreen heroPanel;
	BattleMenu refreshPanel;
	ShopPanel costumePanel;
	public RankingPanel idlePanel;
	/**
	 * Created in show() before HeroPanel and buildMenuBar, which both take it. Its buttons are
	 * added in btn1..btn6 order, so getButtons().get(n) in focusTutorialTarget selects btn(n+1).
	 */
	public ButtonGroup<ImageButton> menuGroup;
	ImageButton eventButton;
	/**
	 * Created by updateHotTime on a special day and removed and set back to null on other days, so
	 * it is null outside those days.
	 */
	ImageTextButton hotTimeButton;
	Image hotTimeMark;
	/**
	 * Small dot inside cameraButton; its x of 6, 16 or 26 marks the current levelSuffix '1', '2'
	 * or '3'.
	 */
	public Image zoomButton;

	/**
	 * Exclamation marks on menu buttons btn1, btn3, btn4, btn5 and btn6. They are set by
	 * updateUpgradeMark, updateCollectionMark, updateStageMark, updateBattleMark and
	 * updateAdsGemMark respectively.
	 */
	Image battleMark, skillMark, heroMark, shopMark, costumeMark;

	Label minerLabel;
	/**
	 * Exists only when buildMainUi found a non-empty guide quest id; updateRuneMark checks it for
	 * null.
	 */
	QuestPanel questButton;

	ImageButton cameraButton;
	ImageButton chatButton;
	ChatWindow chatWindow;
	ImageButton shopTimeButton;
	Label shopTimeLabel;
	public HeroPanel stagePanel = null;
	Table rightMenu;
	ImageButton mineButton, medalButton, moneyButton, heroRankButton;
	/**
	 * Each badge is a small image placed at (30, 30) on its button and starts hidden; the update
	 * methods toggle them.
	 */
	Image passNoticeIcon, eventNoticeIcon, mineNoticeIcon, medalNoticeIcon, moneyNoticeIcon, messageNoticeIcon, coinNoticeIcon;
	public ImageButton speedButton;
	/**
	 * Built on the first tap of mineButton once the stage requirement is met, then reused for
	 * every later server-time fetch.
	 */
	InputCallback minerCallback = null;
	/**
	 * Makes refreshStartMarks run once, on the first 60-second tick of updateTimers2.
	 */
	boolean battleRewardChecked = false;
	
	/**
	 * The type char is stored in mode; show() runs the launch checks only when it is 'L'.
	 */
	public MainScreen(MainGame game, char type) {
		super(game);
		mode = type;
	}
	
	/**
	 * Every two seconds of unpaused time, lights battleMark when the growth tab has something to
	 * act on. The checks run in order and each runs only while the earlier ones found nothing: a
	 * growth record below its max whose next cost fits in gold, any grow points, an affordable
	 * rune step or rune transcend, then any chest record with a positive count. buffTimer starts
	 * at 2.0, so the first call checks at once.
	 */
	public void updateUpgradeMark(float delta) {
		if(!GameUtils.paused) buffTimer += delta;
		if(buffTimer >= 2.0f) {
			buffTimer = 0;
			if(battleMark != null) {
				boolean b = false;
				int lv, max;
				String id;
				// A value that does not parse throws here after buffTimer was already reset;
				// render catches it, so the mark stays as it was and the next try comes two
				// seconds later.
				double gold = Double.parseDouble(GameSave.getInstance().getGold(false));
				
				for(int i=0;i<GameData.getInstance().growIds.length;i++) {
					id = GameData.getInstance().growIds[i];
					
					String[] temp = GameData.getInstance().getRecord(id);
					// Record layout used here: temp[0] is passed to calcStatValue, temp[1] is the
					// current level and temp[2] the max. A malformed max throws, while a malformed
					// level reads through parseIntSafe.
					if(temp == null) continue;
					lv = GameUtils.parseIntSafe(temp[1]);
					max = Integer.parseInt(temp[2]);
					
					if(lv < max) {
						// grow1Skill5 and grow1Skill6 are ignored until extraSkillsUnlocked is
						// true, so locked skills can never light the mark.
						if((id.equals("grow1Skill5") || id.equals("grow1Skill6")) && GameData.getInstance().extraSkillsUnlocked == false) continue;
						// Cost of the next level at lv; for example a cost of 1500 against 2000
						// gold sets b and ends the scan.
						double cost = GameUtils.calcStatValue(id, temp[0], lv, 0);
						if(gold >= cost) {
							b = true;
							break;
						}
					}
				}
				
				if(!b) {
					// Grow points are read as a long, so any positive amount lights the mark even
					// if no gold upgrade is affordable.
					if(Long.parseLong(GameSave.getInstance().getGrowPoint(false)) > 0) {		
						b = true;
					}
				}

				if(!b) {
					// A null QB9 record skips the rune-step check, but mineral has been parsed
					// already and the transcend check below still runs.
					double[] per = GameData.getInstance().getQuestData("QB9");
					long mineral = Long.parseLong(GameSave.getInstance().getRuneStone(false));
					if(per != null) {
						// Two paths: when the rune step is ready, both the step count and the rune
						// stones must cover costs from calcStatValue at the current runeStep;
						// otherwise only the stones are compared with calcRuneValue of per[1] cut
						// to int.
						if(GameData.getInstance().isRuneStepReady()) {
							int rune = Integer.parseInt(GameSave.getInstance().getValue("runeStep"));
							int cost = (int) GameUtils.calcStatValue("runeStep", "runeStep", rune, 0);
							int miner = (int) GameUtils.calcStatValue("runeStone", "runeStep", rune, 0);
							long attr = Long.parseLong(GameSave.getInstance().getRuneStoneStep(false));
							if(attr >= cost && mineral >= miner) b = true;
						} else {
							int cost = (int) GameUtils.calcRuneValue((int) per[1]);
							if(mineral >= cost) b = true;
						}					
					}
					if(!b) {
						// A runeTrLevel of 0 skips the transcend check; above 0, both the step
						// count and the stones must cover that level's costs.
						int trans = Integer.parseInt(GameSave.getInstance().getValue("runeTrLevel"));
						if(trans > 0) {
							long attr = Long.parseLong(GameSave.getInstance().getRuneStoneStep(false));
							int cost = GameData.getInstance().getRuneTranscendCost(trans);
							int miner = (int) GameUtils.calcStatValue("runeStone", "runeTr", trans, 0);
							if(attr >= cost && mineral >= miner) b = true;
						}
					}
				}
				
				if(!b) {
					// Column temp[3] of a chest record is read as a count, and any value above
					// zero counts as pending.
					for(int i=0;i<GameData.getInstance().chestIds.length; i++) {
						id = GameData.getInstance().chestIds[i];
						String[] temp = GameData.getInstance().getRecord(id);
						if(temp != null) {
							lv = GameUtils.parseIntSafe(temp[3]);
							if(lv > 0) {
								b = true;
								break;
							}
						}
					}
				}
				
				// The mark is set both ways, so it turns off again once no condition holds.
				if(b) {
					battleMark.setVisible(true);
				} else {
					battleMark.setVisible(false);
				}
			}
		}
	}
	
	/**
	 * Two daily windows on server-offset time, hours 7 to 10 and 13 to 16, each keyed by the day
	 * plus "07" or "13". The first call inside a window with no post_ record creates one through
	 * sendCouponPost and returns true; an existing record counts while values[1] is not "Y". If
	 * neither applies, an unclaimed review reward post decides. The result drives
	 * messageNoticeIcon and notificationIcon.
	 */
	public boolean updatePushMark() {
		boolean b = false;
		try {
			// The formatted key is ten characters, yyyyMMddHH: the first eight give the day key
			// and the last two give the hour.
			String nowkey = GameUtils.formatTime(GameUtils.getServerTimeOffset(), "yyyyMMddHH");
			String currnetKey = nowkey.substring(0, 8);
			
			GameUtils.trace("pushDate=>" + nowkey); 
			int h = Integer.parseInt(nowkey.substring(8, 10));
			
			String push, end;
			
			// For example hour 10 falls in the first window and hour 11 does not, because the
			// upper bound is exclusive.
			if(h >= 7 && h < 11) {
				push = currnetKey + "07";
				
				String[] values = GameData.getInstance().getRecord("post_" + push);
				// No record yet for this window: sendCouponPost stores one both in the database
				// and in GameData, so the next call takes the else branch instead of posting
				// again.
				if(values == null) {
					end = currnetKey + "11";
					sendCouponPost(push, end);
					b = true;
				} else {
					String st = GameUtils.orEmptyString(values[1]);
					// Any value in values[1] other than "Y", including an empty one, counts as an
					// unclaimed post.
					if(!st.equals("Y")) b = true;
				}
				
			} else if(h >= 13 && h < 17) {
				push = currnetKey + "13";
				
				String[] values = GameData.getInstance().getRecord("post_" + push);
				if(values == null) {
					end = currnetKey + "17";
					sendCouponPost(push, end);
					b = true;
				} else {
					String st = GameUtils.orEmptyString(values[1]);
					if(!st.equals("Y")) b = true;
				}
			}
			
			// Reached outside both windows, or when the window post is claimed; a missing review
			// record leaves b false.
			if(!b) {
				String[] values = GameData.getInstance().getRecord("post_reviewReward");
				if(values != null) {
					String st = GameUtils.orEmptyString(values[1]);
					if(!st.equals("Y")) b = true;
				}
			}
			
			if(messageNoticeIcon != null) {
				messageNoticeIcon.setVisible(b);
				if(notificationIcon != null) {
					boolean show = b;
					if(!show) {
						if(coinNoticeIcon != null && coinNoticeIcon.isVisible()) show = true;
					}
					notificationIcon.setVisible(show);
				}
			}
			
		} catch(Exception e) {
			// Any failure, such as a time string shorter than ten characters, leaves the icons as
			// they were and returns b as computed so far.
			e.printStackTrace();
		}
		
		return b;
	}
	
	/**
	 * Once per second of unpaused time, lights medalNoticeIcon if any daily, battle, weekly or
	 * challenge quest is complete. The kinds are checked in that order and the scan stops at the
	 * first hit. Then, unless questButton is highlighted, its animation and progress are refreshed
	 * from tutorial data. markTimer starts at 1, so the first call checks at once.
	 */
	public void updateRuneMark(float delta) {		

		if(!GameUtils.paused) markTimer += delta;
		if(markTimer >= 1) {
			markTimer = 0;
			boolean b =false;
			String[] values = GameData.getInstance().dailyQuestIds;
			for(int i=0;i<values.length;i++) {
				if(GameData.getInstance().isQuestComplete(values[i], "D")) {
					b = true; break;
				}
			}
			if(!b) {
				values = GameData.getInstance().battleQuestIds;
				for(int i=0;i<values.length;i++) {
					if(GameData.getInstance().isQuestComplete(values[i], "B")) {
						b = true; break;
					}
				}
			}
			if(!b) {
				values = GameData.getInstance().weeklyQuestIds;
				for(int i=0;i<values.length;i++) {
					if(GameData.getInstance().isQuestComplete(values[i], "W")) {
						b = true; break;
					}
				}
			}
			if(!b) {
				values = GameData.getInstance().challengeQuestIds;
				for(int i=0;i<values.length;i++) {
					if(GameData.getInstance().isQuestComplete(values[i], "C")) {
						b = true; break;
					}
				}
			}
			if(b) {
				if(medalNoticeIcon != null) medalNoticeIcon.setVisible(true);
			} else {
				if(medalNoticeIcon != null) medalNoticeIcon.setVisible(false);
			}
			
			// A highlighted questButton is left alone, and its click handler ignores taps in that
			// state too.
			if(questButton != null && questButton.highlighted == false) {
				int[] stage = GameData.getInstance().getGuideQuest();
				
				// b is reused here for the tutorial state: animated is on once the tutorial is
				// done and off before that.
				b = GameData.getInstance().isTutorialDone();
				
				if(b) {
					questButton.animated = true;
				} else if(questButton.animated) {
					questButton.animated = false;
				}
				
				// stage[1] from getGuideQuest is passed as the second argument, next to the
				// current tutorial progress.
				questButton.setProgress(GameData.getInstance().getTutorialProgress(), stage[1]);
			}
		}
	}

	/**
	 * Only switches badges on while an event is active; it never hides them, so hiding is left to
	 * updatePushMark and updateClearMark.
	 */
	public void refreshStartMarks() {
		boolean show = GameUtils.hasActiveEvent();
		if(show && messageNoticeIcon != null) {
			messageNoticeIcon.setVisible(true);
			if(notificationIcon != null) notificationIcon.setVisible(true);
		}
	}
	
	/**
	 * per[0] is read as the number used and per[3] as the limit, and the mark shows while uses
	 * remain; for example 2 of 5 lights it. A null record hides the mark.
	 */
	public void updateAdsGemMark() {
		
		boolean b = false;
		double[] per = GameData.getInstance().getActiveTime("adsGemFree");
		if(per != null) {
			int cnt = (int) per[0];
			int max = (int) per[3];
			if(cnt < max) b = true;
		}
		
		if(costumeMark != null) {
			costumeMark.setVisible(b);
		}
	}

	/**
	 * Scans the skill map and lights skillMark at the first entry whose count value[2] reaches
	 * getRequiredExp(type value[3], level value[0]). Entries of type 6 or more at level 0 also
	 * need the cost in value[12], written "mineral:cost", to be covered by the amount in that
	 * weapon map entry's column 1. For example "x:30" with 25 owned resets b to false and the scan
	 * goes on.
	 */
	public void updateCollectionMark() {
		boolean b = false;
		try {
			HashMap values = GameData.getInstance().getSkillMap();
			Iterator<String> it  = values.keySet().iterator();
			while(it.hasNext()) {
				String[] value = (String[]) values.get(it.next());
				if(value == null) continue;
				int lv = GameUtils.parseIntSafe(value[0]);
				int tp = GameUtils.parseIntSafe(value[3]);
				int cnt = GameUtils.parseIntSafe(value[2]);
				int need = GameData.getInstance().getRequiredExp(tp, lv);
				if(cnt >= need) {
					b = true;
					if(tp >= 6 && lv <= 0) {
						String acst = GameUtils.orEmptyString(value[12]);
						if(acst.length() > 0) {
							String[] temp = acst.split(":");
							String mineral = temp[0];
							int cost = Integer.parseInt(temp[1]);
							
							int min = 0;
							// A missing weapon entry leaves min at 0, so any positive cost fails
							// that entry.
							String[] v2 = (String[]) GameData.getInstance().getWeaponMap().get(mineral);
							if(v2 != null) {
								min = Integer.parseInt(GameUtils.orEmptyString(v2[1]));
							}
							b = min >= cost;
						}
					}
				}
				if(b) {
					break;
				}
			}
			
			if(skillMark != null) {
				skillMark.setVisible(b);
			}
		} catch(Exception e) {
			// A malformed value[12], such as one without a colon, throws and leaves skillMark
			// unchanged.
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets GameData.playLocked, then on a locked state calls lockUser and shows the playLock
	 * guide. Outside dev mode, a non-empty userOrderNo with positive userMoney and no "GPA" in it
	 * locks at once. Otherwise the call compares with the previous call's values: isInit only
	 * records baselines, and later calls lock on a jump of 50000 or more in atkLevel, 500 or more
	 * in player level, or, when userMoney is 0 or less, 5000000 or more in gems. show() calls it
	 * with true; updateTimers2 calls it with false every 600 seconds.
	 */
	public void checkPlayIntegrity(boolean isInit) {
		try {
			String orderNo = GameSave.getInstance().getValueOr("userOrderNo", "");
			int money = Integer.parseInt(GameSave.getInstance().getValue("userMoney"));
			if(!game.devMode && orderNo != null && orderNo.length() > 0 && money > 0) {
				if(orderNo.indexOf("GPA") < 0) GameData.getInstance().playLocked = true;
			} 
			if(!GameData.getInstance().playLocked) {
				int coin = GameData.getInstance().getPlayerLevel();
				int level = Integer.parseInt(GameSave.getInstance().getValueOr("atkLevel", "1"));
				int mval = Integer.parseInt(GameSave.getInstance().getGemFormatted(false));
				if(isInit) {
					lastCoinCount = coin;
					lastAttackLevel = level;
				} else {
					// For example lastAttackLevel 100 and an atkLevel of 50100 give a difference
					// of exactly 50000, which locks.
					int check = level - lastAttackLevel;
					if(check >= 50000) GameData.getInstance().playLocked = true;
					if(!GameData.getInstance().playLocked) {
						check = coin - lastCoinCount;
						if(check >= 500) GameData.getInstance().playLocked = true;
					}
					if(!GameData.getInstance().playLocked) {
						if(money <= 0) {
							check = mval - lastSpentMoney;
							if(check >= 5000000) GameData.getInstance().playLocked = true;
						}
					}
					lastCoinCount = coin;
					lastAttackLevel = level;
				}
				// The gem baseline is refreshed on every unlocked call, the initial one included,
				// so only growth within one interval is measured.
				lastSpentMoney = mval;
				
			} 
			
			// Once playLocked is true, every later call repeats lockUser and shows the guide
			// again.
			if(GameData.getInstance().playLocked) {
				GameUtils.config.lockUser();
				GameUtils.showGuideDialog(stage2, "playLock");
			} 
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the battle dialog's help dialog first and then the battle dialog, then unchecks the
	 * checked menu button. setChecked(false) fires the menuClick ChangeListener, which runs its
	 * unchecked branch when play is not locked.
	 */
	public void closeBattleDialogs() {
		app.pet.BattleMenu dialog = (app.pet.BattleMenu) GameUtils.dialogs.get("battleDialog");
		if(dialog != null && dialog.getStage() != null) {
			if(dialog.helpDialog != null && dialog.helpDialog.getStage() != null) {
				dialog.helpDialog.hide(null);
			} 
			dialog.hide(null);
		}
		
		ImageButton button = menuGroup.getChecked();
		if(button != null && button.isChecked()) {
			button.setChecked(false);
		}
	}
	
	/**
	 * Baselines for checkPlayIntegrity; they stay 0 until the first call with isInit true.
	 */
	private int lastCoinCount = 0;
	private int lastAttackLevel = 0;
	private int lastSpentMoney = 0;
	
	/**
	 * Returns true when a free or premium reward on pass 2 or pass 3 is unclaimed. Pass 2 compares
	 * player level and pass 3 compares best wave with each threshold in rewardThresholds. A
	 * threshold at row i and column j has the flat index i*20+j; for example row 1 column 3 gives
	 * 23. The free track is unclaimed when the stored pass*Reward1 counter is at or below that
	 * index. The premium track needs the row's shoppass item and a pass*Reward2 counter at or
	 * below i.
	 */
	public boolean hasPassReward() {
		boolean pass2 = false;
		boolean pass3 = false;
		
		int[][] levels = GameData.getInstance().rewardThresholds;
		int coin = GameData.getInstance().getPlayerLevel();
		int stage = GameSave.getInstance().getBestWave();
		int pass2Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr("pass2Reward1", "0"));
		int pass3Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr("pass3Reward1", "0"));
		// The inner loop breaks at the first hit, and the outer loop then runs its remaining rows
		// without changing the result.
		for(int i=0;i<levels.length;i++) {
			boolean b2 = GameSave.getInstance().hasShop("shoppass2" + i);
			boolean b3 = GameSave.getInstance().hasShop("shoppass3" + i);
			
			int pass2Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr("pass2Reward2" + i, "0"));
			int pass3Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr("pass3Reward2" + i, "0"));
			for(int j=0;j<levels[i].length;j++) {
				int m = levels[i][j];
				int index = i * 20 + j;
								
				// Example: level 15, row 0 thresholds 5, 10 and 20, and pass2Reward1 of 1. Index 0
				// fails 1 <= 0, index 1 passes 1 <= 1, so pass 2 has a reward.
				if(!pass2 && coin >= m) {
					if(pass2Reward1 <= index) {
						pass2 = true;
						
					} 
					if(b2 && pass2Reward2 <= i) pass2 = true;
				} 
				
				if(!pass3 && stage >= m) {
					if(pass3Reward1 <= index) {
						pass3 = true;
						
					} 
					if(b3 && pass3Reward2 <= i) pass3 = true;
				} 
				
				if(pass2 || pass3) break;
			}
		} 
		
		if(pass2 || pass3) return true;
		
		return false;
	}
	
	/**
	 * Does nothing without a saved time token. Shows the attendance dialog when more than 24 hours
	 * have passed since the stored attendance time or that time is not positive. It then hands any
	 * recorded idle time to showIdleReward, or stores "0" for it.
	 */
	public void checkDailyReset(boolean isInit, long nowDate) {
		if(GameUtils.savedTimeToken == null) return;
		try {
			String text = GameSave.getInstance().getAttendance();
			// The attendance string holds the time after its first colon; a string without a colon
			// throws and is caught below, which skips both checks.
			long lastDate = Long.parseLong(text.split(":")[1]);
			lastDate = GameUtils.parseTime(lastDate, null);	
			long gap = (nowDate - lastDate)/1000;
			
			// 24*3600 is 86400 seconds; for example a 25-hour gap is 90000 seconds and opens the
			// dialog.
			if(gap > (24*3600) || lastDate <= 0) {
				GameUtils.showAttendanceDialog(stage2, true);
			}
			
			long loginTime = GameSave.getInstance().getIdleTime();
			if(loginTime > 0) {
				showIdleReward(loginTime, nowDate, isInit);
			} else {
				GameSave.getInstance().setIdleTime("0");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the settings popup and any battle dialogs before showing the cached full-screen
	 * IdleScreen on stage2.
	 */
	public void showIdleDialog(final SettingsPopup settingsDialog) {
		settingsDialog.hide(null);
		closeBattleDialogs();
		
		// Calls showExtraPanels when the ranking panel is visible, the same call keyUp makes on a
		// back press while that panel is open.
		if(idlePanel != null && idlePanel.isVisible()) {
			idlePanel.showExtraPanels();
		}
		
		// Built once with a solid black background covering the design size, cached as
		// "idleDialog", and reused by later calls.
		IdleScreen idleDialog = (IdleScreen) GameUtils.dialogs.get("idleDialog");
		if(idleDialog == null) {
			Window.WindowStyle c = new Window.WindowStyle();
			c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
			idleDialog = new IdleScreen("", c);
			
			Drawable bg = GameUtils.createColoredTexture(Assets.designWidth, Assets.designHeight, new Color(0, 0, 0, 1f));
			idleDialog.setBackground(bg);
			
			GameUtils.dialogs.put("idleDialog", idleDialog);
		} 
		idleDialog.openPopup();
		idleDialog.show(stage2, null);
		// Bounds are set after show, so the full-screen placement is the final one.
		idleDialog.setBounds(0, 0, Assets.designWidth, Assets.designHeight);
	}
	
	/**
	 * The panel is built once. There are three labels, so activeTimeKeys must hold at most three
	 * ids. updateBuffTimes writes buffTimeLabels[i] for activeTimeKeys[i].
	 */
	public void buildBuffPanel() {
		// The tiles sit near the top-left of stage2, each 50 by 50 with 3 pixels between them.
		if(buffGroup == null) {
			buffGroup = new Table().left();
			buffGroup.setBounds(5, 1165, 170, 50);
			stage2.addActor(buffGroup);
			
			// The array has room for exactly three labels, while the loop runs over every active
			// time key.
			buffTimeLabels = new Label[3];
			for(int i=0;i<GameData.getInstance().activeTimeKeys.length;i++) {
				// Each tile and its label are named after the buff key, so they can be looked up
				// by name.
				final String buff = GameData.getInstance().activeTimeKeys[i];
				
				Table tbl = new Table();
				tbl.setName("buffTbl_" + buff);
				TextureRegionDrawable bg = new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("Frame_metal_bg2"));
				tbl.setBackground(bg);
				Image buffImage = new Image( GameUtils.getAtlas("icon").findRegion(buff) );
				buffImage.setBounds(3, 3, 44, 44);
				tbl.addActor(buffImage);
				
				buffTimeLabels[i] = new Label("", GameUtils.getCloseButtonStyle());
				buffTimeLabels[i].setName("buffTimeLb_"+buff);
				buffTimeLabels[i].setBounds(0, 2, 50, 15);
				buffTimeLabels[i].setAlignment(1);
				buffTimeLabels[i].setFontScale(0.83f);
				tbl.addActor(buffTimeLabels[i]);
				
				buffGroup.add(tbl).width(50).height(50).padRight(3);
			}
			// A tap anywhere on the row opens the cached BuffPopup, centred at 600 by 700.
			buffGroup.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					BuffPopup buffDialog = (BuffPopup) GameUtils.dialogs.get("buffDialog");
					if(buffDialog == null) {
						Window.WindowStyle c = new Window.WindowStyle();
						c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						c.stageBackground = GameUtils.getDimBackground();
						buffDialog = new BuffPopup("", c);
						GameUtils.dialogs.put("buffDialog", buffDialog);
					}
					buffDialog.openPopup();
					buffDialog.show(stage2, null);
					buffDialog.setBounds(Assets.designWidth/2 - 300, Assets.designHeight/2 - 350, 600, 700);
				}
			});
		}
		
		// Runs on every call, including after the row is built. It sets buffActive when any key
		// has time left, which restarts the countdown in updateBuffTimes; it never clears the
		// flag.
		for(int i=0;i<GameData.getInstance().activeTimeKeys.length;i++) {
			final String buff = GameData.getInstance().activeTimeKeys[i];
			
			double[] per = GameData.getInstance().getActiveTime(buff);
			if(per != null && per[1] > 0) {
				GameData.getInstance().buffActive = true;
			}
		}
		
	}

	/**
	 * Tests prefs against the actor's bounds, so prefs must be in the same coordinates as those
	 * bounds, that is the actor's parent space. The left and bottom edges count as inside and the
	 * right and top edges do not: with x 100 and width 50, 100 is inside and 150 is outside. A
	 * null actor counts as inside.
	 */
	public boolean isTouchInside(Actor v) {
		if(v == null) {
			return true;
		} 
		if(prefs.x < v.getX()) return false;
		else {
			if(prefs.x >= (v.getX() + v.getWidth())) return false;
		}
		
		if(prefs.y < v.getY()) return false;
		else {
			if(prefs.y >= (v.getY() + v.getHeight())) return false;
		}
		
		return true;
	}
	
	/**
	 * touched is set here and never cleared in this class. Each step closes the topmost layer
	 * it finds (confirm popup, then sub dialog, then the dialog) and returns. A locked layer
	 * swallows the key without closing anything. All paths return false.
	 */
	@Override
	public boolean keyUp(int keycode) {
		// When config does not accept the key, keyUp returns at once and nothing below runs.
		if(!GameUtils.config.handleBackKey(keycode) ) return false;
		
		// 4: back key, 67: delete key
		if(keycode == 4 || keycode == 67) {
			if(!touched) {
				touched = true;
				
				// While paused, during a tutorial (devMode) or with an active popup on stage, the
				// key is swallowed after touched was set.
				if(GameUtils.paused) return false;
				if(GameUtils.devMode) return false;
				if(GameUtils.activePopup != null && GameUtils.activePopup.getStage() != null) return false;
				
				// A summon panel that is busy or merging blocks the key; otherwise it is closed
				// first.
				if(GameUtils.dialogs.get("boxRewardDialog") != null && GameUtils.dialogs.get("boxRewardDialog").getStage() != null) {
					SummonPanel boxRewardDialog = (SummonPanel) GameUtils.dialogs.get("boxRewardDialog");
					if(boxRewardDialog.busy || boxRewardDialog.merging) return false;
					if(boxRewardDialog.getStage() != null) {
						boxRewardDialog.hide(null);
						return false;
					}
				}
				
				
				// A reward dialog on stage blocks the back key entirely until it closes itself.
				if(GameUtils.dialogs.get("rewardDialog") != null && GameUtils.dialogs.get("rewardDialog").getStage() != null) {
					return false;
				}
				
				// Inside the weapon info dialog, a confirm popup over the skill dialog closes
				// before the skill dialog, and a closing dialog swallows the key.
				if(GameUtils.dialogs.get("weaponInfoDialog") != null && GameUtils.dialogs.get("weaponInfoDialog").getStage() != null) {
					WeaponEnhanceDialog p = (WeaponEnhanceDialog) GameUtils.dialogs.get("weaponInfoDialog");
					if(p.closing) return false;
					
					if(p.skillDialog != null && p.skillDialog.getStage() != null) {
						ItemPopup cDialog = (ItemPopup) GameUtils.dialogs.get("confirmDialog");
						if(cDialog != null && cDialog.getStage() != null) {							
							cDialog.hide(null);
							return false;
						} 
						
						if(p.skillDialog.closing) return false;
						p.skillDialog.hide(null);
						return false;
					}
					
					if(p.heroDialog != null && p.heroDialog.getStage() != null) {
						if(p.heroDialog.closing) return false;
						p.heroDialog.hide(null);
						return false; 
					}
				}
				if(GameUtils.dialogs.get("optionSetDialog") != null && GameUtils.dialogs.get("optionSetDialog").getStage() != null) {
					GameUtils.dialogs.get("optionSetDialog").hide(null);
					return false;
				}
				if(GameUtils.dialogs.get("heroItemOptionDialog") != null && GameUtils.dialogs.get("heroItemOptionDialog").getStage() != null) {
					GameUtils.dialogs.get("heroItemOptionDialog").hide(null);
					return false;
				}
				if(GameUtils.dialogs.get("petInfoOptionDialog") != null && GameUtils.dialogs.get("petInfoOptionDialog").getStage() != null) {
					PetOptionDialog p = (PetOptionDialog) GameUtils.dialogs.get("petInfoOptionDialog");
					if(p.closing) return false;
					p.hide(null);
					return false;
				}
				if(GameUtils.dialogs.get("itemInfoDialog") != null && GameUtils.dialogs.get("itemInfoDialog").getStage() != null) {
					EnhanceWindow p = (EnhanceWindow) GameUtils.dialogs.get("itemInfoDialog");
					if(p.transcendWindow != null && p.transcendWindow.getStage() != null) {
						p.transcendWindow.hide(null);
						return false;
					}
					
					ItemPopup cDialog = (ItemPopup) GameUtils.dialogs.get("confirmDialog");
					if(cDialog != null && cDialog.getStage() != null) {							
						cDialog.hide(null);
						return false;						
					} 
				}
				if(GameUtils.dialogs.get("heroItemOptionEnDialog") != null && GameUtils.dialogs.get("heroItemOptionEnDialog").getStage() != null) {
					GameUtils.dialogs.get("heroItemOptionEnDialog").hide(null);
					return false;
				}
				if(GameUtils.dialogs.get("heroDetailDialog") != null && GameUtils.dialogs.get("heroDetailDialog").getStage() != null) {
					ItemPopup cDialog = (ItemPopup) GameUtils.dialogs.get("confirmDialog");
					if(cDialog != null && cDialog.getStage() != null) {							
						cDialog.hide(null);
						return false;
					} 
					HeroPopup p = (HeroPopup) GameUtils.dialogs.get("heroDetailDialog");
					if(p.itemDialog != null && p.itemDialog.getStage() != null) {
						 p.itemDialog.hide(null);
						 return false;
					}
					
					if(p.upgradeWindow != null && p.upgradeWindow.getStage() != null) {
						p.upgradeWindow.hide(null);
						return false;
					}
				}
				// Named checks from here on come before the generic loop because that loop hides
				// whichever on-stage dialog it meets first, which could be an underlying dialog
				// instead of its child layer.
				if(heroPanel != null && heroPanel.isVisible()) {
					if(heroPanel.summonDialog != null && heroPanel.summonDialog.getStage() != null) {
						heroPanel.summonDialog.hide(null);
						return false;
					}
				}
				if(costumePanel != null) {
					if(costumePanel.shopMenuDialog != null &&  costumePanel.shopMenuDialog.getStage() != null) {
						costumePanel.shopMenuDialog.hide(null);
						return false;
					}
				}
				if(GameUtils.dialogs.get("heroItemInfoDialog") != null && GameUtils.dialogs.get("heroItemInfoDialog").getStage() != null) {
					ItemPopup cDialog = (ItemPopup) GameUtils.dialogs.get("confirmDialog");
					if(cDialog != null && cDialog.getStage() != null) {							
						cDialog.hide(null);
						return false;
					} 
				}
				if(GameUtils.dialogs.get("petMergeDialog") != null && GameUtils.dialogs.get("petMergeDialog").getStage() != null) {
					GameUtils.dialogs.get("petMergeDialog").hide(null);
					return false;
				} 
				if(GameUtils.dialogs.get("petDialog") != null && GameUtils.dialogs.get("petDialog").getStage() != null) {
					ItemPopup cDialog = (ItemPopup) GameUtils.dialogs.get("confirmDialog");
					if(cDialog != null && cDialog.getStage() != null) {							
						cDialog.hide(null);
						return false;
					} 
				}
				if(GameUtils.dialogs.get("rankDialog") != null && GameUtils.dialogs.get("rankDialog").getStage() != null) {
					RankingPopup rankDialog = (RankingPopup) GameUtils.dialogs.get("rankDialog");
					if(rankDialog != null) {
						rankDialog.hide(null);
						return false;
					}
				}
				if(GameUtils.dialogs.get("battleDialog") != null && GameUtils.dialogs.get("battleDialog").getStage() != null) {
					app.pet.BattleMenu p = (app.pet.BattleMenu) GameUtils.dialogs.get("battleDialog");
					if(p.helpDialog != null && p.helpDialog.getStage() != null) {
						p.helpDialog.hide(null);
						return false;
					} 
					if(p.towerDialog != null && p.towerDialog.getStage() != null) {
						p.towerDialog.hide(null);
						return false;
					}
				}
				if(GameUtils.dialogs.get("bossBattleDialog") != null && GameUtils.dialogs.get("bossBattleDialog").getStage() != null) {
					RankingPopup rankDialog = (RankingPopup) GameUtils.dialogs.get("rankDialog");
					if(rankDialog != null && rankDialog.getStage() != null) {
						rankDialog.hide(null);
						return false;
					} else {
						ItemPopup cDialog = (ItemPopup) GameUtils.dialogs.get("confirmDialog");
						if(cDialog != null && cDialog.getStage() != null) {							
							cDialog.hide(null);
							return false;
						}
					}
				}
				
				if(GameUtils.dialogs.get("itemPerDialog") != null && GameUtils.dialogs.get("itemPerDialog").getStage() != null) {
					GameUtils.dialogs.get("itemPerDialog").hide(null);
					return false;
				}
				if(GameUtils.dialogs.get("battlePassDialog") != null && GameUtils.dialogs.get("battlePassDialog").getStage() != null) {
					GameUtils.dialogs.get("battlePassDialog").hide(null);
					return false;
				}
				if(GameUtils.dialogs.get("shopTimeDialog") != null && GameUtils.dialogs.get("shopTimeDialog").getStage() != null) {
					ShopPage p = (ShopPage) GameUtils.dialogs.get("shopTimeDialog");
					if(p.shopMenu != null && p.shopMenu.getStage() != null) {
						p.shopMenu.hide(null);
						return false;
					} 					
				}
				if(GameUtils.dialogs.get("skillInfoDialog") != null && GameUtils.dialogs.get("skillInfoDialog").getStage() != null) {
					SkillDetailDialog p = (SkillDetailDialog) GameUtils.dialogs.get("skillInfoDialog");
					if(p.transformDialog != null && p.transformDialog.getStage() != null) {
						if(p.transformDialog.closing) return false;
						p.transformDialog.hide(null);
						return false;
					}					
				} 
				if(chatWindow != null && chatWindow.getStage() != null) {
					ItemPopup cDialog = (ItemPopup) GameUtils.dialogs.get("confirmDialog");
					if(cDialog != null && cDialog.getStage() != null) {							
						cDialog.hide(null);
						return false;
					} 
					
					if(chatWindow.blockPopup != null && chatWindow.blockPopup.getStage() != null) {
						chatWindow.blockPopup.hide(null);
						return false;
					}
					
					chatWindow.hide(null);
					return false;
				}
				
				// Generic fallback in the map's iteration order: the first on-stage dialog wins.
				// If its parentPopup is on stage, the parent is hidden instead; a dialog already
				// closing is left to finish.
				Iterator<String> it = GameUtils.dialogs.keys().iterator();
				while(it.hasNext()) {
					String key = it.next();
					BasePopup d = GameUtils.dialogs.get(key);
					if(d != null && d.getStage() != null) {
						if(d.parentPopup != null && d.parentPopup.getStage() != null) {
							d.parentPopup.hide(null);
							return false;
						} 
						
						if(!d.closing) d.hide(null);
						return false;
					}
				}
				
				// With no dialog open, the next press unchecks the open tab, whose listener resets
				// the panel.
				ImageButton b = menuGroup.getChecked();
				if(b != null && b.isChecked()) {
					b.setChecked(false);
					return false;
				}
				
				// Then the ranking panel, and only after that the exit dialog.
				if(idlePanel != null && idlePanel.isVisible()) {
					idlePanel.showExtraPanels();
					return false;
				}
				
				// The exit popup toggles: a press while it is shown hides it, otherwise the cached
				// PauseScreen is shown centred at 440 by 300.
				BasePopup exitDialog = GameUtils.dialogs.get("exitDialog");
				if(exitDialog != null && exitDialog.getStage() != null) {
					exitDialog.hide(null);
				} else {
					if(exitDialog == null) {
						Window.WindowStyle c = new Window.WindowStyle();
						c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						if(!GameUtils.skipDialogDim) c.stageBackground = GameUtils.getDimBackground();
						exitDialog = new PauseScreen("", c);
						GameUtils.dialogs.put("exitDialog", exitDialog);
					} 
					exitDialog.openPopup();
					exitDialog.show(stage2, null);
					exitDialog.setBounds(Assets.designWidth/2 - 220, Assets.designHeight/2 - 100, 440, 300);
				}				
			}
		} 
		return false;
	}

	/**
	 * "skill" shows the skill panel hint and passes an empty item and 101 to
	 * stagePanel.setSlotItem; any other value shows the hero guide arrow and passes 101 to
	 * refreshSlots.
	 */
	public void showTabHint(String batch) {
		if(batch.equals("skill")) {
			if(skillPanel != null) skillPanel.showHint();
			if(stagePanel != null) stagePanel.setSlotItem("", 101);
		} else {
			if(heroPanel != null) heroPanel.showGuideArrow();
			if(stagePanel != null) stagePanel.refreshSlots(101);
		}
	}
	
	/**
	 * Lays six 120 by 90 toggle buttons along the bottom of stage2, registers them in menuGroup,
	 * and attaches exclamation marks to all but btn2. One ChangeListener serves every button and
	 * tells them apart by name.
	 */
	public void buildMenuBar() {
		Table menuPanel = new Table();
		menuPanel.setBounds(0, 0, Assets.designWidth, 90);
		stage2.addActor(menuPanel);
		
		// One style is shared by all six buttons; checked uses the same brown drawable as down, so
		// the open tab stays highlighted.
		ImageButton.ImageButtonStyle s = new ImageButton.ImageButtonStyle();
		TextureRegionDrawable l = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_dark"));
		TextureRegionDrawable l2 = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_brown"));

		s.up = l;
		s.down = l2;
		s.checked = l2;
		
		// At most one tab can be checked and none is allowed, so every tab can be closed.
		menuGroup.setMaxCheckCount(1);
		menuGroup.uncheckAll();
		menuGroup.setMinCheckCount(0);
		SoundManager.getInstance().setPool(menuGroup);
		
		// Fires both when a button becomes checked and when it is unchecked, including from
		// setChecked calls in code.
		ChangeListener menuClick = new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				ImageButton b = (ImageButton) actor;						
				String name = b.getName();	

				// While play is locked the message is shown and no panel is opened or reset.
				if(GameData.getInstance().playLocked) {
					GameUtils.showMessage(stage2, GameUtils.localize("error.play.lock"));
					return;
				}
				if(name==null) return;
				
				if(b.isChecked()) {
					// In controlKey modes 'P', 'D' and 'H' no tab may open; unchecking here fires
					// this listener again, and that second run takes the unchecked branch.
					if(world.controlKey == 'P' || world.controlKey == 'D' || world.controlKey == 'H') {
						GameUtils.showMessage(stage2, GameUtils.localize("error.no.battle"));
						b.setChecked(false);
						return;
					}
					// Each panel is built on first use with its own button, then prepared, added
					// to stage2 and refreshed on every check.
					if( name.equals("btn1") ) {									
						if(quickBattlePanel == null)	quickBattlePanel = new GrowthScreen((ImageButton)actor);
						quickBattlePanel.prepare();
						stage2.addActor(quickBattlePanel);
						quickBattlePanel.refresh();
					} else if( name.equals("btn2") ) {
						if(weaponPanel == null)	weaponPanel = new WeaponPage((ImageButton)actor);
						weaponPanel.prepare();
						stage2.addActor(weaponPanel);
						weaponPanel.refresh();
					} else if( name.equals("btn3") ) {
						if(skillPanel == null)	skillPanel = new SkillPanel((ImageButton)actor, stagePanel, skillMark);
						skillPanel.prepare();
						stage2.addActor(skillPanel);
						skillPanel.refresh();
					} else if( name.equals("btn4") ) {
						if(heroPanel == null)	heroPanel = new HeroScreen((ImageButton)actor, stagePanel, heroMark);
						heroPanel.prepare();
						stage2.addActor(heroPanel);
						heroPanel.refresh();
					} else if( name.equals("btn5") ) {
						if(refreshPanel == null)	refreshPanel = new BattleMenu((ImageButton)actor);
						refreshPanel.prepare();
						stage2.addActor(refreshPanel);
						refreshPanel.refresh();
					} else if( name.equals("btn6") ) {
						if(costumePanel == null)	costumePanel = new ShopPanel((ImageButton)actor);
						costumePanel.prepare();
						stage2.addActor(costumePanel);
						costumePanel.refresh();
					}
					
					// Tabs btn1 to btn4 move the camera to y 530; btn5 and btn6 leave it where it
					// is.
					if(!name.equals("btn5") && !name.equals("btn6")) {
						camera.position.y = 530;
						cameraY = 530;
					}
					
				} else {
					// Every panel currently on stage is reset, not only the one whose button was
					// unchecked.
					if(quickBattlePanel != null && quickBattlePanel.getStage() != null) quickBattlePanel.resetState();
					if(weaponPanel != null && weaponPanel.getStage() != null) weaponPanel.resetState();
					if(skillPanel != null && skillPanel.getStage() != null) skillPanel.resetState();
					if(heroPanel != null && heroPanel.getStage() != null) heroPanel.resetState();
					if(refreshPanel != null && refreshPanel.getStage() != null) refreshPanel.resetState();
					if(costumePanel != null && costumePanel.getStage() != null) costumePanel.resetState();
					
					// Only raises the camera to 640 when it is lower; a higher position is kept.
					final Vector3 position = camera.position;
					if(position.y < 640) {
						position.y = 640;
						cameraY = 640;
					}
				}
			}
		};
		
		// This order sets each button's index in menuGroup, which focusTutorialTarget depends on.
		String[] names = {"btn1", "btn2", "btn3", "btn4", "btn5", "btn6" };
		for(int i=0;i<names.length;i++) {
			String name = names[i];
			
			ImageButton b = new ImageButton(s);
			b.setName(name);
			Image buttonIcon = new Image( GameUtils.getAtlas("icon").findRegion(name+"Icon") );
			buttonIcon.setBounds(35,30,50,50);
			b.addActor(buttonIcon);
			
			Label menuLabel = new Label(GameUtils.localize("menu."+name), GameUtils.getPanelButtonStyle());
			menuLabel.setAlignment(1);
			// Outside Korean, the label sits one pixel higher and is scaled to 0.92.
			if(!GameSave.getInstance().getLanguage().equals("ko")) {
				menuLabel.setBounds(0, 13, 120, 20);
				menuLabel.setFontScale(0.92f);
			} else {
				menuLabel.setBounds(0, 12, 120, 20);
			}
			b.addActor(menuLabel);
			
			menuPanel.add(b).width(120).height(90);
			b.addListener(menuClick);
			
			menuGroup.add(b);
			
			// Each mark sits at (90, 45) on its button and starts hidden.
			if(name.equals("btn1")) {
				battleMark = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
				battleMark.setVisible(false);
				battleMark.setPosition(90, 45);
				b.addActor(battleMark);
				
			} else if(name.equals("btn3")) {
				skillMark = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
				skillMark.setVisible(false);
				skillMark.setPosition(90, 45);
				b.addActor(skillMark);
				
			} else if(name.equals("btn4")) {
				heroMark = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
				heroMark.setVisible(false);
				heroMark.setPosition(90, 45);
				b.addActor(heroMark);
				
			} else if(name.equals("btn5")) {
				shopMark = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
				shopMark.setVisible(false);
				shopMark.setPosition(90, 45);
				b.addActor(shopMark);
				
			} else if(name.equals("btn6")) {
				costumeMark = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
				costumeMark.setVisible(false);
				costumeMark.setPosition(90, 45);
				b.addActor(costumeMark);
			}
		}
	}



	/**
	 * Maps a tutorial step id to the UI it points at. Tab steps refresh the panel when its tab is
	 * already checked, or check the tab, which opens it through the menu listener. Other steps
	 * place the shared finger hint on a button. Branches are tested in order, so "QM10p" matches
	 * the btn1 group before the startsWith("QM10") group for btn5, and any "QM14" id also goes to
	 * btn1.
	 */
	public void focusTutorialTarget(String st) {
		if(st.equals("QM3") || st.equals("QM4")) {
			if(menuGroup.getChecked() != null && menuGroup.getChecked().getName().equals("btn1")) {
				if(quickBattlePanel != null) quickBattlePanel.refresh();
			} else {					
				// getButtons().get(0) is btn1; 1 is btn2, 2 is btn3, 3 is btn4, 4 is btn5 and 5 is
				// btn6.
				menuGroup.getButtons().get(0).setChecked(true);
			}
		} else if(st.equals("QM9") || st.equals("QM10p") || st.equals("QM11") || st.equals("QM11a2") || st.equals("QM11a3") || st.equals("QM12m") || st.equals("QM12b") 
				|| st.equals("QM12p") || st.equals("QM12dg") || st.startsWith("QM14") ) {
			if(menuGroup.getChecked() != null && menuGroup.getChecked().getName().equals("btn1")) {
				if(quickBattlePanel != null) quickBattlePanel.refresh();
			} else {					
				menuGroup.getButtons().get(0).setChecked(true);
			}
		} else if(st.equals("QM0")) {
			// The hint is shown only in mode 'W', and for QM0 only while no battle is active.
			if(GameData.getInstance().mode == 'W' && !world.isBattleActive()) {
				FingerHintPointer finger = GameData.getInstance().getFingerHint();
				finger.showAtState(450, 1135, false);
				finger.dragging = true;
				stage2.addActor(finger);
			}
			
		} else if(st.equals("QM12stage")) {
			if(GameData.getInstance().mode == 'W') {
				FingerHintPointer finger = GameData.getInstance().getFingerHint();
				finger.showAtState(Assets.designWidth/2 - 35, 1135, false);
				finger.dragging = true;
				stage2.addActor(finger);
			}
			
		} else if(st.equals("QM12tr")) {
			closeBattleDialogs();
			FingerHintPointer finger = GameData.getInstance().getFingerHint();
			finger.showAtState(16, 480, false);
			finger.dragging = true;
			stage2.addActor(finger);			
		} else if(st.equals("QM5s") || st.equals("QM5c") || st.equals("QM5k") || st.equals("QM5r")) {
			if(menuGroup.getChecked() != null && menuGroup.getChecked().getName().equals("btn6")) {					
				if(costumePanel != null) costumePanel.refresh();
			} else {					
				menuGroup.getButtons().get(5).setChecked(true);
			}
		} else if(st.equals("QM6") || st.equals("QM7") || st.equals("QM12wse") || st.equals("QM12wce") || st.equals("QM12wre") || st.equals("QM12wso") 
				|| st.equals("QM12wco") || st.equals("QM12wj")) {
			if(menuGroup.getChecked() != null && menuGroup.getChecked().getName().equals("btn2")) {					
				if(weaponPanel != null) weaponPanel.refresh();
			} else {					
				menuGroup.getButtons().get(1).setChecked(true);
			}
		} else if(st.equals("QM12k") ) {
			if(menuGroup.getChecked() != null && menuGroup.getChecked().getName().equals("btn3")) {					
				if(skillPanel != null) skillPanel.refresh();
			} else {					
				menuGroup.getButtons().get(2).setChecked(true);
			}
		} else if(st.equals("QM8") || st.equals("QM12a") || st.equals("QM12pet") || st.equals("QM12h") || st.equals("QM12hr") || st.equals("QM12hm")
				 || st.equals("QM12hs") || st.equals("QM12sp") ) {
			if(menuGroup.getChecked() != null && menuGroup.getChecked().getName().equals("btn4")) {					
				if(heroPanel != null) heroPanel.refresh();
			} else {					
				menuGroup.getButtons().get(3).setChecked(true);
			}	
		} else if(st.startsWith("QM10") || st.equals("QM12u") || st.equals("QM12ht") ) {
			if(menuGroup.getChecked() != null && menuGroup.getChecked().getName().equals("btn5")) {					
				if(refreshPanel != null) refreshPanel.refresh();
			} else {					
				menuGroup.getButtons().get(4).setChecked(true);
			}	
			
		} else if(st.equals("QM12ads")) {
			closeBattleDialogs();
			if(buffGroup != null) {
				FingerHintPointer finger = GameData.getInstance().getFingerHint();
				finger.showAt(buffGroup.getWidth()/2-45f, buffGroup.getHeight()/2-50f);
				finger.dragging = true;
				buffGroup.addActor(finger);
			}
		} else if(st.equals("QM12r")) {
			closeBattleDialogs();
			// Returns before drawing a hint when sideMenu or mineButton has not been built.
			if(sideMenu == null || mineButton == null) return;
			
			if(!sideMenu.isVisible()) {
				// The same event object is fired as touchDown, then as touchUp, to act like one
				// tap on menuButton.
				InputEvent event = new InputEvent();
				event.setType(InputEvent.Type.touchDown);
				menuButton.fire(event);
				event.setType(InputEvent.Type.touchUp);
				menuButton.fire(event);
			}
			
			FingerHintPointer finger = GameData.getInstance().getFingerHint();
			finger.showAt(mineButton.getWidth()/2 - 35, mineButton.getHeight()/2-50);
			finger.dragging = true;
			mineButton.addActor(finger);
		} else if(st.equals("QM12q")) {
			closeBattleDialogs();
			if(medalButton == null) return;
			if(sideMenu != null && !sideMenu.isVisible()) {
				InputEvent event = new InputEvent();
				event.setType(InputEvent.Type.touchDown);
				menuButton.fire(event);
				event.setType(InputEvent.Type.touchUp);
				menuButton.fire(event);
			}
			
			FingerHintPointer finger = GameData.getInstance().getFingerHint();
			finger.showAt(medalButton.getWidth()/2 - 35, medalButton.getHeight()/2-50);
			finger.dragging = true;
			medalButton.addActor(finger);
		} else if(st.equals("QM12ch")) {
			closeBattleDialogs();
			if(sideMenu == null || coinButton == null) return;
			// Unlike QM12r and QM12q, this step taps menuButton only when sideMenu is visible.
			if(sideMenu != null && sideMenu.isVisible()) {
				InputEvent event = new InputEvent();
				event.setType(InputEvent.Type.touchDown);
				menuButton.fire(event);
				event.setType(InputEvent.Type.touchUp);
				menuButton.fire(event);
			}
			
			FingerHintPointer finger = GameData.getInstance().getFingerHint();
			finger.showAt( coinButton.getWidth()/2 - 35, coinButton.getHeight()/2-50);
			finger.dragging = true;
			coinButton.addActor(finger);
		} else if(st.equals("QM12is") ) {
			closeBattleDialogs();
			if(moneyButton == null) return;
			FingerHintPointer finger = GameData.getInstance().getFingerHint();
			finger.showAt( moneyButton.getWidth()/2 - 35, moneyButton.getHeight()/2-50);
			finger.dragging = true;
			moneyButton.addActor(finger);	
		} else {
			// Any other id closes battle dialogs; only QM12t also adds a hint, placed relative to
			// heroBox inside stagePanel.
			closeBattleDialogs();
			if(st.equals("QM12t")) {
				if(stagePanel == null || stagePanel.heroBox == null) return;
				FingerHintPointer finger = GameData.getInstance().getFingerHint();
				finger.showAt(stagePanel.heroBox.getX() + (stagePanel.heroBox.getWidth()/2 -35), stagePanel.heroBox.getY() + (stagePanel.heroBox.getHeight()/2 -50));
				
				stagePanel.addActor(finger);
			}
		}
		
	}
	
	/**
	 * Records a push coupon both in the coupon table and as GameData record "post_" + code, which
	 * is what updatePushMark looks up. The record's value 1 holds the encoded "N".
	 */
	public void sendCouponPost(String code, String exDate) {
		String reward = GameUtils.encodeString("N");
		String begin2 = GameUtils.encodeString(code);
		String end2 = GameUtils.encodeString(exDate);
		
		// The id, reward and end are encoded, but begin holds the raw yyyyMMddHH code; the cleanup
		// in show() relies on that when it compares begin as a string.
		GameSave.getInstance().insertRow2("coupon", "id", GameSave.getInstance().encodeValue(code), "type", "push", "rewardYn", reward, "begin", code, "end", end2);
		
		String[] values = { "push", reward, begin2, end2 };
		GameData.getInstance().putRecord("post_" + code, values);
	}

	/**
	 * Builds the top-left row (ranking, camera, optional chat, shop timer), the ranking panel that
	 * hides and restores that row, the top-right side menu (mine, pass, optional event) and the
	 * right grid of six buttons, plus the guide quest button. Every popup opened from here is
	 * cached in GameUtils.dialogs on first use.
	 */
	public void buildMainUi() {
		heroRankButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_heroRank")) );
		heroRankButton.setBounds(5, 583, 42, 42);
		stage2.addActor(heroRankButton);
		// Opening the ranking panel hides the row's buttons; the same buttons are passed to
		// RankingPanel below.
		heroRankButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {				
				idlePanel.refreshTabs();
				idlePanel.setVisible(true);

				heroRankButton.setVisible(false);
				if(cameraButton != null) cameraButton.setVisible(false);
				if(chatButton != null) chatButton.setVisible(false);
				if(shopTimeButton != null) shopTimeButton.setVisible(false);
			}
		});
		
		// The camera, chat and shop buttons chain to the right of heroRankButton with 4-pixel gaps
		// and copy its size.
		cameraButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_camera")) );
		cameraButton.setBounds(heroRankButton.getX() + heroRankButton.getWidth() + 4, heroRankButton.getY(), heroRankButton.getWidth(), heroRankButton.getHeight());
		stage2.addActor(cameraButton);
			
		// The dot's x follows the saved levelSuffix; a value other than '1', '2' or '3' keeps the
		// x of 6 from setBounds.
		zoomButton = new Image( GameUtils.getAtlas("gui").findRegion("btn_circle") );
		zoomButton.setBounds(6, 28, 8, 8);
		if(GameUtils.levelSuffix == '1') zoomButton.setX(6);
		else if(GameUtils.levelSuffix == '2') zoomButton.setX(16);
		else if(GameUtils.levelSuffix == '3') zoomButton.setX(26);
		cameraButton.addActor(zoomButton);
		
		// Each tap cycles the zoom 1 to 2 to 3 to 1, saves it as the zoomType preference and moves
		// the dot, but only in the listed controlKey modes.
		cameraButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				char type = world.controlKey;
				// Outside these modes the tap does nothing.
				if(type == 'W' || type == 'R' || type == 'C' || type == 'B' || type == 'T' || type == 'S' || type == 'P' || type == 'M') {
					if(GameUtils.levelSuffix == '1') {
						GameData.getInstance().setZoomType('2');
						GameUtils.levelSuffix = '2';
						zoomButton.setX(16);
						GameSave.getInstance().setPreference("zoomType", "2");
					} else if(GameUtils.levelSuffix == '2') {
						GameData.getInstance().setZoomType('3');
						GameUtils.levelSuffix = '3';
						zoomButton.setX(26);
						GameSave.getInstance().setPreference("zoomType", "3");
					} else if(GameUtils.levelSuffix == '3') {
						GameData.getInstance().setZoomType('1');
						GameUtils.levelSuffix = '1';
						zoomButton.setX(6);
						GameSave.getInstance().setPreference("zoomType", "1");
					}
				}
			}
		});
		
		// The chat button exists only when the language is "ko"; otherwise chatButton stays null
		// and the shop button takes its place.
		if(GameData.getInstance().language.equals("ko")) {
			chatButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_chat")) );
			chatButton.setBounds(cameraButton.getX() + cameraButton.getWidth() + 4, cameraButton.getY(), heroRankButton.getWidth(), heroRankButton.getHeight());
			stage2.addActor(chatButton);
			chatButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					try {
						// A best wave of 60 or less blocks chat.
						if(GameSave.getInstance().getBestWave() <= 60) {
							int stage = 60;
							GameUtils.showMessage(stage2, GameUtils.localizeWithArg("label.stage.lock", Integer.toString(stage)));
							return;
						}	
						if(chatWindow == null) {
							Window.WindowStyle c = new Window.WindowStyle();
							c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
							c.stageBackground = GameUtils.getDimBackground();
							chatWindow = new ChatWindow("", c);
							GameUtils.dialogs.put("chatDialog", chatWindow);
						}
						chatWindow.openPopup();
						chatWindow.show(stage2, null);
						chatWindow.setBounds(0, 0, Assets.designWidth, Assets.designHeight);
						chatWindow.refreshWithLoading();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		
		// The shop timer button starts visible only if some shop timer has both a positive count
		// and time left.
		shopTimeActive = false;
		for(int i=0;i<shopTimeKeys.length; i++) {
			double[] p = GameData.getInstance().getActiveTime(shopTimeKeys[i]);
			if(p == null) continue;
			if((int)p[0] > 0 && (int)p[1] > 0) {
				shopTimeActive = true; 
				break;
			}
		}
		
		shopTimeButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_shop")) );		
		// The x depends on whether the chat button was created.
		shopTimeButton.setBounds(chatButton != null ? chatButton.getX() + chatButton.getWidth() + 4 : cameraButton.getX() + cameraButton.getWidth() + 4, cameraButton.getY(), heroRankButton.getWidth(), heroRankButton.getHeight());
		shopTimeButton.setVisible(shopTimeActive);
		stage2.addActor(shopTimeButton);
		
		shopTimeLabel = new Label("", GameUtils.getPrimaryButtonStyle());
		shopTimeLabel.setBounds(0, 5, shopTimeButton.getWidth(), 10);
		shopTimeLabel.setAlignment(1);
		shopTimeLabel.setFontScale(0.86f);
		shopTimeButton.addActor(shopTimeLabel);
		
		shopTimeButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameUtils.showShopTimeDialog(stage2, shopTimeType);
			}
		});
		
		// Created after the row's buttons because it takes them; it starts hidden until
		// heroRankButton is tapped.
		idlePanel = new RankingPanel(world, heroRankButton, cameraButton, chatButton, shopTimeButton);
		idlePanel.setBounds(0, 580, 250, 365);
		stage2.addActor(idlePanel);
		idlePanel.setVisible(false);
		
		
		// sideMenu is placed near the top-right; mine and pass are table cells and the event
		// button is placed by hand.
		sideMenu = new Table().bottom();
		sideMenu.setBounds(Assets.designWidth - 110, 1005, 100, 160);
		
		// Requires a best wave above 10 and a network connection. It shows a waiting popup,
		// fetches server time, and on success opens the MinerScreen.
		mineButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_mine")) );
		mineButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(GameSave.getInstance().getBestWave() <= 10) {
					int stage = 10;
					GameUtils.showMessage(stage2, GameUtils.localizeWithArg("label.stage.lock", Integer.toString(stage)));
					return;
				}
				
				if(GameUtils.config.isNetworkAvailable()) {
					final LoadingPopup dialog = GameUtils.getHelpDialog();
					dialog.showMessage(GameUtils.localize("other.wait"));
					stage2.addActor(dialog);
					
					if(minerCallback == null) {
						minerCallback = new InputCallback() {
							@Override
							public void onSuccess(final String result) {
								// The callback hops to the render thread with postRunnable before
								// touching the UI; a null result only hides the waiting popup.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										GameUtils.getHelpDialog().hide();

										if(result != null) {
											try {
												GameUtils.initServerTime(result);
												MinerScreen minerDialog = (MinerScreen) GameUtils.dialogs.get("minerDialog");
												if(minerDialog == null) {
													Window.WindowStyle c = new Window.WindowStyle();
													c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
													c.stageBackground = GameUtils.getDimBackground();
													minerDialog = new MinerScreen("", c, mineNoticeIcon, minerLabel);
													GameUtils.dialogs.put("minerDialog", minerDialog);

												} 
												minerDialog.openPopup();
												minerDialog.show(stage2, null);
												minerDialog.setBounds(Assets.designWidth/2 - 360, Assets.designHeight/2 - 600, 720, 1200);
											} catch(Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
							}
							
							// Failure only changes the waiting popup's text to a retry message;
							// the popup stays up.
							@Override
							public void onFailure(String error) {
								GameUtils.getHelpDialog().showMessage(GameUtils.localize("error.again"));
							}
						};
					}
					GameUtils.config.fetchServerTimeAsync('G', minerCallback);
				
				} else {
					GameUtils.showMessage(stage2, GameUtils.localize("error.connection"));
				}
							
			}
		});
		mineNoticeIcon = new Image( GameUtils.getAtlas("icon").findRegion("notification_small_icon") );
		mineNoticeIcon.setVisible(false);
		mineNoticeIcon.setPosition(30, 30);
		mineButton.addActor(mineNoticeIcon);
		
		minerLabel = new Label("", GameUtils.getCloseButtonStyle());
		minerLabel.setBounds(0, 13, mineButton.getWidth(), 10);
		minerLabel.setAlignment(1);
		minerLabel.setFontScale(0.7f);	
		mineButton.addActor(minerLabel);
		
		// The pass popup gets passNoticeIcon, the same badge updateTimers2 toggles.
		ImageButton passButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_pass")) );
		passButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				PassEventPanel p = (PassEventPanel) GameUtils.dialogs.get("eventPassDialog");
				if(p == null) {
					Window.WindowStyle c = new Window.WindowStyle();
					c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
					c.stageBackground = GameUtils.getDimBackground();
					p = new PassEventPanel("", c, passNoticeIcon);
					GameUtils.dialogs.put("eventPassDialog", p);
				} 
				p.openPopup();
				p.show(stage2, null);
				p.setBounds(Assets.designWidth/2 - 320, Assets.designHeight/2 - 550, 640, 1100);
			}
		});
		
		passNoticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
		passNoticeIcon.setVisible(false);
		passNoticeIcon.setPosition(30, 30);
		passButton.addActor(passNoticeIcon);
		
		// 이벤트 버튼 
		if(GameData.getInstance().eventEnabled) {
			// Built only when events are enabled, and hidden until show() finds the current date
			// inside the event's display window.
			eventButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_event")) );
			eventButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					EventPeriodDialog p = (EventPeriodDialog) GameUtils.dialogs.get("eventPeriodDialog");
					if(p == null) {
						Window.WindowStyle c = new Window.WindowStyle();
						c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						c.stageBackground = GameUtils.getDimBackground();
						p = new EventPeriodDialog("", c, eventNoticeIcon);
						GameUtils.dialogs.put("eventPeriodDialog", p);
					} 
					p.openPopup();
					p.show(stage2, null);
					p.setBounds(Assets.designWidth/2 - 350, Assets.designHeight/2 - 600, 700, 1200);
				}
			});
			eventNoticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
			eventNoticeIcon.setVisible(false);
			eventNoticeIcon.setPosition(30, 30);
			eventButton.setVisible(false);
			eventButton.addActor(eventNoticeIcon);
		}
		
		// With events on, the event button is placed at (50, 58) over the side menu; updateHotTime
		// shifts the hot time button to x -5 in that case so the two do not overlap.
		sideMenu.add(mineButton).width(55).height(55).padRight(1f);
		sideMenu.add(passButton).width(55).height(55);
		if(GameData.getInstance().eventEnabled) {
			eventButton.setBounds(50, 58, 55, 55);
			sideMenu.addActor(eventButton);
		}
		stage2.addActor(sideMenu);
		
		// Two-column grid near the top-right, filled row by row: money and medal, rank and
		// message, coin and setting.
		rightMenu = new Table().bottom();
		rightMenu.setBounds(Assets.designWidth - 115, 980, 110, 240);
		stage2.addActor(rightMenu);
		
		medalButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_medal_f")) );
		medalNoticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
		medalNoticeIcon.setVisible(false);
		medalNoticeIcon.setPosition(30, 30);
		medalButton.addActor(medalNoticeIcon);
		medalButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				QuestWindow p = (QuestWindow) GameUtils.dialogs.get("questDialog");
				if(p == null) {
					Window.WindowStyle c = new Window.WindowStyle();
					c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
					c.stageBackground = GameUtils.getDimBackground();
					p = new QuestWindow("", c);
					GameUtils.dialogs.put("questDialog", p);
				} 
				p.openPopup();
				p.show(stage2, null);
				p.setBounds(Assets.designWidth/2 - 300, Assets.designHeight/2 - 460, 600, 1020);	
			}
		});
		
		
		moneyButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_money_f")) );
		moneyButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ItemShopPanel p = (ItemShopPanel) GameUtils.dialogs.get("itemShopDialog");
				if(p == null) {
					Window.WindowStyle c = new Window.WindowStyle();
					c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
					c.stageBackground = GameUtils.getDimBackground();
					p = new ItemShopPanel("", c);
					GameUtils.dialogs.put("itemShopDialog", p);
				} 
				p.openPopup();
				p.show(stage2, null);
				p.setBounds(Assets.designWidth/2 - 350, Assets.designHeight/2 - 450, 700, 900);
			}
		});
		moneyNoticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
		moneyNoticeIcon.setVisible(false);
		moneyNoticeIcon.setPosition(30, 30);
		moneyButton.addActor(moneyNoticeIcon);
		
		// Rank needs a best wave of at least 60, unlocked play and a user id. Without a user id it
		// opens the input popup with showItem("N"); with no network it shows a connection error.
		rankButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_rank_f")) );
		rankButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {	
				// Here the check is < 60, while the chat button blocks at <= 60.
				if(GameSave.getInstance().getBestWave() < 60) {
					int stage = 60;
					GameUtils.showMessage(stage2, GameUtils.localizeWithArg("label.stage.lock", Integer.toString(stage)));
					return;
				}
				
				if(GameData.getInstance().playLocked) {
					GameUtils.showMessage(stage2, GameUtils.localize("error.play.lock"));
					return;
				}
				if(GameSave.getInstance().getValue("userId").length() <= 0) {
					UserInputPopup p = (UserInputPopup) GameUtils.dialogs.get("languageDialog");
					if(p == null) {
						Window.WindowStyle c = new Window.WindowStyle();
						c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						c.stageBackground = GameUtils.getDimBackground();
						p = new UserInputPopup("", c, GameData.getInstance().mainScreen.game.buildConfig.marketId);
						GameUtils.dialogs.put("languageDialog", p);
					}
					p.showItem("N");
					p.show(stage2, null);
					p.setBounds(Assets.designWidth/2 - 250, Assets.designHeight/2 - 200, 500, 400);
					
					return;
				} else {
					if(GameUtils.config.isNetworkAvailable()) {
						GameUtils.showRankDialog(stage2, 'W', null);
					} else {
						GameUtils.showMessage(stage2, GameUtils.localize("error.connection"));
					}
				}
			}
		});
		
		messageButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_message_f")) );
		messageButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					RewardPopup p = (RewardPopup) GameUtils.dialogs.get("postDialog");
					if(p == null) {
						Window.WindowStyle c = new Window.WindowStyle();
						c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						c.stageBackground = GameUtils.getDimBackground();
						p = new RewardPopup("", c, messageNoticeIcon);
						GameUtils.dialogs.put("postDialog", p);
					} 
					p.openPopup();
					p.show(stage2, null);
					p.setBounds(Assets.designWidth/2 - 320, Assets.designHeight/2 - 430, 640, 900);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		messageNoticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
		messageNoticeIcon.setVisible(false);
		messageNoticeIcon.setPosition(30, 30);
		messageButton.addActor(messageNoticeIcon);
		
		coinButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_coin_f")) );
		coinButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				try {
					CollectionWindow p = (CollectionWindow) GameUtils.dialogs.get("collectionDialog");
					if(p == null) {
						Window.WindowStyle c = new Window.WindowStyle();
						c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						c.stageBackground = GameUtils.getDimBackground();
						p = new CollectionWindow("", c);
						GameUtils.dialogs.put("collectionDialog", p);
					}
					p.openPopup();
					p.show(stage2, null);
					p.setBounds(Assets.designWidth/2 - 340, Assets.designHeight/2 - 500, 680, 1000);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
		coinNoticeIcon = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
		coinNoticeIcon.setVisible(false);
		coinNoticeIcon.setPosition(30, 30);
		coinButton.addActor(coinNoticeIcon);
		
		// Unlike the other buttons this one uses a ChangeListener, and it calls showItem after
		// show.
		settingButton = new ImageButton(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_setting_f")) );
		settingButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				SettingsPopup p = (SettingsPopup) GameUtils.dialogs.get("settingDialog");
				if(p == null) {
					Window.WindowStyle c = new Window.WindowStyle();
					c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
					c.stageBackground = GameUtils.getDimBackground();
					p = new SettingsPopup("", c);
					GameUtils.dialogs.put("settingDialog", p);
				} 
				p.show(stage2, null);
				p.showItem(game.buildConfig.marketId);
				p.setBounds(Assets.designWidth/2-260, Assets.designHeight/2-425, 520, 850);	
			}
		});
		
		// padRight on the left cell and row() after the right cell make the two-column layout.
		rightMenu.add(moneyButton).width(55).height(55).padBottom(3).padRight(3);
		rightMenu.add(medalButton).width(55).height(55).padBottom(3).row();
		rightMenu.add(rankButton).width(55).height(55).padBottom(3).padRight(3);
		rightMenu.add(messageButton).width(55).height(55).padBottom(3).row();
		rightMenu.add(coinButton).width(55).height(55).padRight(3);
		rightMenu.add(settingButton).width(55).height(55).row();
		
		// Rank, message, coin and setting start hidden; this class never makes them visible again.
		rankButton.setVisible(false);
		messageButton.setVisible(false);
		coinButton.setVisible(false);
		settingButton.setVisible(false);
		
		// Built only when a guide quest id exists at this moment.
		if(GameData.getInstance().getGuideQuestId().length() > 0) {
			questButton = new QuestPanel(220, 66);
			questButton.setBounds(0, 1095, 220, 66);
			questButton.refreshQuest();
			stage2.addActor(questButton);
			questButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// While the quest button is highlighted, taps are ignored.
					if(questButton.highlighted) return;
					QuestWindow2 dialog = (QuestWindow2) GameUtils.dialogs.get("mainQuestDialog");
					if(dialog == null) {
						Window.WindowStyle c = new Window.WindowStyle();
						c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
						c.stageBackground = GameUtils.getDimBackground();
						dialog = new QuestWindow2("", c, questButton);
						GameUtils.dialogs.put("mainQuestDialog", dialog);
					}
					dialog.openPopup();
					dialog.show(stage2, null);
					// The dialog starts at x -200 and slides to x 0 over 0.3 seconds, keeping its
					// y just below the quest button.
					dialog.setBounds(-200, questButton.getY() - 415, 400, 420);
					
					MoveToAction actAction = Actions.action(MoveToAction.class);
					if(actAction != null) {
						actAction.setPosition(0, dialog.getY());
						actAction.setDuration(0.3f);
						actAction.setInterpolation(Interpolation.linear);
						dialog.addAction(actAction);
					}
				}
			});
		}
	}
	
	/**
	 * Set by startShopTimer and passed to showShopTimeDialog when the shop timer button is tapped.
	 */
	int shopTimeType = 0;
	/**
	 * Starting values at or above the thresholds (2 seconds, 1 second, 1 second) make the first
	 * frame run each check at once.
	 */
	float buffTimer = 2.0f;
	public float markTimer = 1f;
	float hotTimer = 1f;
	/**
	 * Makes the another-login guide show only once per screen.
	 */
	boolean anotherLoginSent = false;
	/**
	 * -1 until the first updateHotTime call, which seeds it with the current weekday.
	 */
	int lastWeekDay = -1;
	
	/**
	 * Table messages are dropped while the panel is not built. Some are also dropped while it is
	 * not on stage.
	 */
	public void handleMenuMark(String msg, String ref, int value) {
		if(msg.equals("shopMenu")) {
			if(costumePanel != null) costumePanel.refreshShop();
			
		} else if(msg.equals("shopMenuMark")) {
			updateAdsGemMark();
			
		} else if(msg.equals("shopMenuCostume")) {
			if(costumePanel != null) costumePanel.unlockCostumes();
			
		} else if(msg.equals("battleMenuMark")) {
			updateBattleMark();
			
		} else if(msg.equals("refreshTab1BtnMark")) {
			if(refreshPanel != null && refreshPanel.getStage() != null) refreshPanel.refreshStageVisibility();
			
		} else if(msg.equals("battleMenuLock")) {
			if(refreshPanel != null && refreshPanel.getStage() != null) refreshPanel.refreshStageLocks();
			
		} else if(msg.equals("battleMenuAttr")) {
			if(refreshPanel != null && refreshPanel.getStage() != null) refreshPanel.refreshAttrBattle();
			
		} else if(msg.equals("battleMenuKey")) {
			if(refreshPanel != null && refreshPanel.getStage() != null) refreshPanel.updateStageTimers();
			
		} else if(msg.equals("heroMenuArtifact")) {
			if(heroPanel != null) heroPanel.refreshItemList(false);
			
		} else if(msg.equals("heroMenuArtifactAop")) {
			if(heroPanel != null) heroPanel.setItemOptionIcon(ref);
			
		} else if(msg.equals("heroMenuHeroLevel")) {
			if(heroPanel != null) heroPanel.setHeroLevel(ref, value);
			
		} else if(msg.equals("heroMenuHeroExp")) {
			if(heroPanel != null) heroPanel.refreshExpBar();
			
		} else if(msg.equals("heroMenuHeroIdExp")) {
			if(heroPanel != null) heroPanel.setHeroExpBar(ref, value);
			
		} else if(msg.equals("heroMenuHeroItemLock")) {
			// A value of 1 maps to "Y"; any other value maps to an empty string.
			if(heroPanel != null)  heroPanel.setItemLock(ref, value == 1 ? "Y" : "");
			
		} else if(msg.equals("weaponMenu")) {
			// Only ref "idle" refreshes the weapons, and only while the weapon panel is on stage.
			if(ref.equals("idle")) {
				if(weaponPanel != null && weaponPanel.getStage() != null) weaponPanel.refreshAllWeapons();
			}
		} else if(msg.equals("shopTimeBtn")) {
			startShopTimer(value);
		} else if(msg.equals("skillMenuSkillExp")) {
			if(skillPanel != null) skillPanel.refreshExp(true);
		}
	}
	
    /**
     * Twenty-one keys; startShopTimer builds "shoptime" + (type+1), so types 0 to 20 map onto them
     * in order.
     */
    String[] shopTimeKeys = {
    		"shoptime1", "shoptime2", "shoptime3","shoptime4", "shoptime5", "shoptime6",
    		"shoptime7", "shoptime8", "shoptime9","shoptime10", "shoptime11", "shoptime12",
    		"shoptime13", "shoptime14", "shoptime15", "shoptime16", "shoptime17", "shoptime18",
    		"shoptime19", "shoptime20", "shoptime21"
    };
    public boolean shopTimeActive = false;

	/**
	 * Starts the shop offer timer for type: it records the type, shows the button, stores count 1
	 * and the duration in seconds in the activeTime table, and mirrors both into the cached array.
	 * updateBuffTimes then counts it down.
	 */
	public void startShopTimer(int type) {
		shopTimeType = type;
		
		// min holds seconds: 6*60*60 is 21600 for types up to 5, and 8*60*60 is 28800 for types 6
		// and above.
		int min = 6 * 60 * 60;
		if(type == 5) min = 6 * 60 * 60;
		else if(type >= 6) min = 8 * 60 * 60;
		
		if(shopTimeButton != null) shopTimeButton.setVisible(true);
		if(shopTimeLabel != null) {
			// Shown in minutes, so 21600 seconds reads "360m".
			shopTimeLabel.setText((int)(min/60) + "m");
		}

		shopTimeActive = true;
		
		try {
			// Type 0 maps to shoptime1; the database row is updated before the cached array.
			String key = "shoptime" + (type+1);
			double[] per = GameData.getInstance().getActiveTime(key);
			GameSave.getInstance().updateRowById("activeTime", "cnt", Integer.toString(1), "time", Integer.toString(min), key);
			// When getActiveTime returns null, the writes here throw and are caught, so only the
			// database row and the button change.
			per[0] = 1;
			per[1] = min;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tutorial tap handling while devMode is on; a true result makes touchUp consume the tap. It
	 * returns false while the attendance or guide dialog is open. In the "first" step each message
	 * type moves the hint on but lets the tap through. QM12kF and QM12rF consume taps while
	 * showing follow-up notices, and any other step consumes taps until a tapped finger hint is
	 * hit.
	 */
	public boolean hasPendingTutorial() {
		AttendanceDialog attendanceDialog = (AttendanceDialog) GameUtils.dialogs.get("attendanceDialog");
		if(attendanceDialog != null && attendanceDialog.getStage() != null) return false;
		GuideScreen guideDialog = (GuideScreen) GameUtils.dialogs.get("guideDialog");
		if(guideDialog != null && guideDialog.getStage() != null) return false;
		
		NoticePanel notice = GameData.getInstance().notice();
		FingerHintPointer finger = GameData.getInstance().getFingerHint();
		
		// Type 1 places the finger hint and the second message; a hit on the finger at type 2
		// moves to 3 and removes both; a hit at type 4 ends devMode.
		if(GameData.getInstance().tutorialStep.equals("first")) {
			if(notice.messageType == 1) {
				finger.showAt(72, 1075);
				stage2.addActor(finger);
				
				notice.showAt(1, 945, GameUtils.localize("msg.first.2"), 2);
			} else if(notice.messageType == 2) {
				// prefs is in stage2 coordinates here, set at the top of touchUp.
				if(isTouchInside(finger)) {
					notice.messageType = 3;
					finger.remove();
					notice.remove();
				}
				
			} else if(notice.messageType == 4) {
				if(isTouchInside(finger)) {
					finger.remove();
					GameUtils.devMode = false;	
				}
			}
		} else {
			// QM12kF shows its follow-up message at type 1, then ends the tutorial step and
			// devMode in one tap.
			if(GameData.getInstance().tutorialStep.equals("QM12kF")) {
				if(notice.messageType == 1) {
					notice.show(GameUtils.localize("msg.QM12k.2"), 1);
				}
				GameUtils.devMode = false;
				GameData.getInstance().tutorialStep = "";
				return true;
			} else if(GameData.getInstance().tutorialStep.equals("QM12rF")) {
				if(notice.messageType == 2) {
					notice.show(GameUtils.localize("msg.QM12r.2"), 3);
				} else if(notice.messageType == 3) {
					notice.show(GameUtils.localize("msg.QM12r.3"), 4);
				} else if(notice.messageType == 4) {
					finger.tapped = true;
					GameUtils.devMode = false;
				}
				return true;
			} else {
				// For other steps the tap passes through only when it hits a finger that was
				// already tapped; every other tap is consumed.
				if(finger.tapped && isTouchInside(finger)) {
					finger.remove();
					GameUtils.devMode = false;
					return false;
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Builds the screen. super.show() and initialize('M') run first, then menuGroup, stagePanel,
	 * the world and the UI builders in the order their constructors need. In mode 'L' a block of
	 * launch checks follows; an exception anywhere in it is caught and skips the remaining checks.
	 */
	@Override
	public void show() {
		super.show();
		initialize('M');
		GameData.getInstance().devMode = game.devMode;
		
		// Must exist before HeroPanel and buildMenuBar, both of which use it.
		menuGroup = new ButtonGroup<ImageButton>();

		// stagePanel is built before the world because resourceMap.attachTo takes its dragonBar.
		stagePanel = new HeroPanel(uiLayer, resourceMap, 580, menuGroup);		
		stagePanel.setBounds(0, 0, Assets.designWidth, 580);
		
		world = new BattleStage(stage, uiLayer, resourceMap, overlays, entities, this);
		overlayStage.addActor(world);
		resourceMap.attachTo(world, stagePanel.dragonBar);
		resourceMap.loadAnimations();
		GameData.getInstance().attach(this, world, uiLayer, overlays, entities);
		
		stagePanel.reloadItems();
		stage2.addActor(stagePanel);	
		
		// Runs after the world is attached and before the UI builders add their actors to stage2.
		attachStages();
		
		buildMenuBar();
		buildMainUi();
		buildBuffPanel();

		// Launch checks run only in mode 'L', the value passed to the constructor.
		if(mode == 'L') {
			lastTickTime = TimeUtils.millis();
			try {
				// The decrypted saved time becomes nowDate for every date check below; a failed
				// decrypt or parse ends the whole block.
				lastPlayTime = Long.parseLong(AesCipher.getInstance().decrypt(GameUtils.savedTimeToken));
				long nowDate = lastPlayTime;
						
				// On first launch, the opening notice is shown and devMode is turned on, so
				// touchUp hands taps to hasPendingTutorial.
				if(GameData.getInstance().firstLaunchFlag().equals("1")) {
					NoticePanel notice = GameData.getInstance().notice();
					notice.showAt(1, 580, GameUtils.localize("msg.first.1"), 1);
					GameUtils.devMode = true;
					
					stage2.addActor(notice);
				}
				
				// isInit true is passed through to showIdleReward.
				checkDailyReset(true, nowDate);
				
				// A stored date of 0 or less starts the period; after 14 days (1209600 seconds)
				// the best value moves to history and resets to "0".
				long battleDDate = Long.parseLong(GameSave.getInstance().getValue("battleDRewardDate"));
				if(battleDDate <= 0) {
					GameSave.getInstance().putString("battleDRewardDate", Long.toString(GameUtils.parseTime(nowDate, null)));	
				} else {
					long gap = (nowDate - battleDDate)/1000;
					if(gap >= 14*24*3600) {
						GameSave.getInstance().putLong("battleDRewardDate", GameUtils.parseTime(nowDate, null));
						GameSave.getInstance().putString("battleDBestHist", GameSave.getInstance().getValue("battleDBest"));
						GameSave.getInstance().putString("battleDBest", "0");
					}	
				}
				
				// The event counts as active between its start and end dates, and its button stays
				// visible for 3 more days; after that grace period events are switched off.
				if(GameData.getInstance().eventEnabled) {
					Calendar st = GameUtils.parseCalendar(GameData.getInstance().eventStart(), "yyyy-MM-dd"); 
					Calendar ex = GameUtils.parseCalendar(GameData.getInstance().eventEnd(), "yyyy-MM-dd"); 
					
					if(nowDate >= st.getTimeInMillis() && nowDate <= ex.getTimeInMillis()) {
						
						GameData.getInstance().setEventActive(true);
					}

					ex.add(Calendar.DATE, 3);
					
					if(nowDate >= st.getTimeInMillis() && nowDate <= ex.getTimeInMillis()) {
						eventButton.setVisible(true);
					}
					
					// Compared against the end date plus 3 days, since ex was moved above.
					if(nowDate > ex.getTimeInMillis()) {
						GameData.getInstance().eventEnabled = false;
					}
				}
				
				// Marks are computed once here so the badges are right before the timers first
				// fire.
				updateCollectionMark();
				updateBattleMark();
				updateAdsGemMark();
				
				// Deletes push coupons that began two days or more ago: 1000*3600*24*2 is
				// 172800000 ms, which still fits in an int. The fixed-width yyyyMMddHH strings
				// compare in the same order as the times.
				String countNode = GameUtils.formatTime(nowDate - (1000 * 3600 * 24 * 2), "yyyyMMddHH");
				GameSave.getInstance().execSql("delete from coupon where type ='push' and begin <= '" + countNode + "' ");
				
				// When review is "Y" and no review post exists, one is created with an empty begin
				// and end, so the push cleanup above never deletes it.
				if(GameUtils.saveData.review.equals("Y")) {
					String[] value = GameData.getInstance().getRecord("post_" + "reviewReward");
					if(value != null) {
						String st = GameUtils.orEmptyString(value[1]);
						if(!st.equals("Y")) {
						}
					} else {
						String reward = GameUtils.encodeString("N");
						String begin2 = GameUtils.encodeString("reviewReward");
						GameSave.getInstance().insertRow2("coupon", "id", GameSave.getInstance().encodeValue("reviewReward"), "type", "review", "rewardYn", reward, "begin", "", "end", "");	
						
						String[] values = { "review", reward, begin2, "" };
						GameData.getInstance().putRecord("post_" + "reviewReward", values);	
					}
				}
				
				// Records the baselines that later checkPlayIntegrity(false) calls compare
				// against.
				checkPlayIntegrity(true);

				boolean checkPop = false;
				int coin = GameData.getInstance().getPlayerLevel();
				
				// The flag is cleared as soon as it is read, so the cloud load runs once; it also
				// suppresses the backup check below on that launch.
				if(GameSave.getInstance().isOption("isDataLoadPop")) {
					GameSave.getInstance().setOption("isDataLoadPop", false);
											
					GameUtils.saveData.firstSaveToday = true;
					if(coin >= 10) GameUtils.config.loadCloudData(null);
					checkPop = true;
				}
				
				// User info is sent again when the level rose by 50 or more, or 6 hours (21600
				// seconds) have passed since saveData.updateTime.
				if(GameUtils.saveData.userId.length() > 0) {
					int gap = coin - GameUtils.saveData.playLevel;
					long fd = GameUtils.saveData.updateTime;
					long gap3 = (TimeUtils.millis() - fd)/1000;
					if(gap >= 50 || gap3 >= (6*3600) ) {
						GameUtils.config.submitUserInfo(true);
					}
					
					// Backup needs level 100 or more. It runs when no backupDate exists or 12
					// hours (720 minutes) have passed since saveData.updateTime; backupDate only
					// marks that a backup was started.
					if(!checkPop && coin >= 100) {
						long backupDate = Long.parseLong(GameSave.getInstance().getPreferenceOr("backupDate", "0"));
						
						long gap2 = (TimeUtils.millis() - fd)/1000;
						gap2 /= 60;
						if(backupDate <= 0 || gap2 >= 12*60) {
							GameSave.getInstance().setPreference("backupDate", Long.toString(TimeUtils.millis()));
							GameUtils.config.backupToCloud();
						} 
					}	
				}
				
				boolean development = game.devMode;
				
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Draws the world background, the overlay stage and stage2 in that order, so the UI is drawn
	 * over the world.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);
		
		game.batch.begin();
		// The background is skipped only when controlKey is 'L' and the world is fullscreen.
		if(world.controlKey!='L' || !world.fullscreen)
			world.renderBackground(game.batch, -delta);
		game.batch.end();
		
		// Dead objects are removed before the stages act, so they are not drawn this frame.
		removeDeadObjects();
		
		overlayStage.act(delta);
		overlayStage.draw();
		stage2.act(delta);
		stage2.draw();
		
		// One try covers all four updaters, so an exception in one skips the rest for this frame.
		try {
			updateUpgradeMark(delta);
			updateTimers2(delta);
			updateRuneMark(delta);
			updateBuffTimes(delta);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void resume() {
		super.resume();
	}
	
	/**
	 * Handles every tap on release. It moves prefs to the tap position in stage2 coordinates, lets
	 * tutorial code consume the tap, then cancels select, drag or batch mode on the open panel
	 * when the tap falls outside its target area. It returns false whenever the tap is not
	 * consumed.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// prefs is taken from Gdx.input, not from screenX and screenY, and is converted in place.
		stage2.screenToStageCoordinates(prefs.set(Gdx.input.getX(), Gdx.input.getY()));
		
		// Outside a tutorial, a tap removes the finger hint and notice panel. While dragging, the
		// hint is removed only once the tutorial is done, and a locked hint stays.
		if(!GameUtils.devMode) {
			FingerHintPointer finger = GameData.getInstance().getFingerHint();
			if(finger.getStage() != null) {
				if(finger.dragging) {
					if(GameData.getInstance().isTutorialDone()) {
						finger.dragging = false;
						finger.remove();
					}
				} else {
					if(!finger.locked) finger.remove();
				}
			}
			
			NoticePanel notice = GameData.getInstance().notice();
			if(notice.getStage() != null) {
				if(notice.visible) {
					if(GameData.getInstance().isTutorialDone()) {
						notice.visible = false;
						notice.remove();
					}
				} else {
					notice.remove();
				}
			}
			
		} else {
			// During a tutorial, hasPendingTutorial may consume the tap before any panel logic
			// runs.
			if(hasPendingTutorial()) return true;
		}
		
		// Only the first on-stage panel in the order hero, skill, weapon is checked.
		if(heroPanel != null && heroPanel.getStage() != null) {
			if(heroPanel.selecting) {
				// prefs is moved into the panel's local coordinates, the same space as the bounds
				// of its child slotGroup, so isTouchInside compares like with like.
				heroPanel.stageToLocalCoordinates(prefs);
				
				if(!isTouchInside(heroPanel.slotGroup)) heroPanel.setSelectMode(false, "");
			}
		} else if(skillPanel != null && skillPanel.getStage() != null) {
			if(skillPanel.dragging) {
				skillPanel.stageToLocalCoordinates(prefs);
				if(!isTouchInside(skillPanel.dropTarget)) skillPanel.setDragging(false, "");
			}
		} else if(weaponPanel != null && weaponPanel.getStage() != null) {
			if(weaponPanel.batchMode) {
				weaponPanel.stageToLocalCoordinates(prefs);
				if(!isTouchInside(weaponPanel.itemScroll)) weaponPanel.setBatchMode(false, "");
			}
		}
		
		return false;		
	}

	/**
	 * Once per second of unpaused time, counts down three groups of timers by one second each. The
	 * buff timers update the labels in buffTimeLabels, the hot time timer updates hotTimeButton,
	 * and the shop timers show the longest one left on shopTimeLabel. Each remaining value is
	 * written back through setActiveTime and into the cached array. A group's flag is cleared when
	 * nothing is left in it, which stops that group until something sets the flag again.
	 */
	public void updateBuffTimes(float delta) {
		if(!GameUtils.paused) hotTimer += delta;
		if(hotTimer >= 1f) {
			hotTimer = 0;
			
			// Runs only while buffActive; buildBuffPanel is the place in this class that sets it.
			if(GameData.getInstance().buffActive) {
				boolean b = false;
				for(int i=0;i<GameData.getInstance().activeTimeKeys.length;i++) {
					String key = GameData.getInstance().activeTimeKeys[i];
					
					double[] per = GameData.getInstance().getActiveTime(key);
					if(per == null) continue;
					// per[1] holds the seconds left; for example 125 becomes 124 and shows "2m",
					// while 45 becomes 44 and shows "44s".
					long val = (long) per[1];
					if(val > 0) {
						val--;
						if(val < 0) val = 0;
						
						GameData.getInstance().setActiveTime(key, val);
						per[1] = val;
						
						if(val <= 0) {
							
						} else {
							b = true;
						}
						
						// A timer that reaches zero clears its label.
						if(val <= 0) {
							buffTimeLabels[i].setText("");
						} else {
							if(val < 60) buffTimeLabels[i].setText( val + "s" );
							else {
								int min = (int) (val / 60);
								buffTimeLabels[i].setText( min + "m" );
							} 
						}
					}
				}
				
				if(!b) {
					GameData.getInstance().buffActive = false;
				}
			}
			
			// Same countdown for hot time, shown on hotTimeButton when that button exists.
			if(GameData.getInstance().hotTimeActive) {
				double[] per = GameData.getInstance().getActiveTime("hotTime");
				boolean b = false;
				if(per != null) {
					int val = (int) per[1];
					if(val > 0) {
						val--; 
						if(val < 0) val = 0;
						
						GameData.getInstance().setActiveTime("hotTime", val);
						per[1] = val;
						
						if(val <= 0) {
							
						} else {
							b = true;
						}
						
						if(val <= 0) {
							if(hotTimeButton != null) hotTimeButton.setText("");
						} else {
							if(val < 60) {
								if(hotTimeButton != null) hotTimeButton.setText( val + "s" );
							} else {
								int min = (int) (val / 60);
								if(hotTimeButton != null) hotTimeButton.setText( min + "m" );
							} 
						}
						
					}
				}
				
				if(!b) {
					GameData.getInstance().hotTimeActive = false;
				}
				
			}
			
			// Only timers whose count per[0] is positive tick. The label shows the largest value
			// left; for example 300 and 90 become 299 and 89, and the label reads "4m".
			if(shopTimeActive) {
				boolean b = false;
				double[] per = null;
				int max = 0;
				for(int i=0;i<shopTimeKeys.length; i++) {
					per = GameData.getInstance().getActiveTime(shopTimeKeys[i]);
					if(per == null) continue;
					if((int)per[0] > 0) {
						int val = (int) per[1];
						if(val > 0) {
							val--; 
							if(val < 0) val = 0;
							
							GameData.getInstance().setActiveTime(shopTimeKeys[i], val);
							per[1] = val;
							
							if(val <= 0) {
								
							} else {
								if(max <= 0) {
									b = true;
									max = val;
								} else {
									if(val > max) {
										b = true;
										max = val;
									} else {
										b = true;
									}
								}	
							}
						}
					}
				}
				
				// With no shop timer left, the button hides and shopTimeActive turns false.
				if(!b) {
					if(shopTimeButton != null) shopTimeButton.setVisible(false);
				} else {
					if(max < 60) {
						if(shopTimeLabel != null) shopTimeLabel.setText( max + "s" );
					} else {
						int min = (int) (max / 60);
						if(shopTimeLabel != null) shopTimeLabel.setText( min + "m" );
					} 
				}
				
				shopTimeActive = b;
				
			}			
		}
	}

	/**
	 * Lights shopMark on btn5 when a battle round is pending, a DPS rank reward is unclaimed, or
	 * GameData reports a reward ready, checked in that order.
	 */
	public void updateBattleMark() {
		boolean b =false;
		
		// A positive battleUReward skips the round check; otherwise more than one round lights the
		// mark.
		int reward = Integer.parseInt(GameSave.getInstance().getValue("battleUReward"));
		if(reward > 0) {
			
		} else {
			int cnt = Integer.parseInt(GameSave.getInstance().getValue("battleURound"));
			if(cnt > 1) b = true;
		}
		
		if(!b) {
			// Example: dpsRewardLevel 3 and a rank of 5 from calcRank for the best DPS lights the
			// mark.
			int dpsLevel = Integer.parseInt(GameSave.getInstance().getValue("dpsRewardLevel"));
			double dps = Double.parseDouble(GameSave.getInstance().getValue("dpsBestData"));
					
			int max = GameData.getInstance().calcRank(dps);
			if(max > dpsLevel) b =true;
		}
		
		if(!b) {
			if(GameData.getInstance().hasRewardReady()) {
				b = true;
			} 
		}
		
		if(shopMark != null) shopMark.setVisible(b);
	}

	/**
	 * Lights coinNoticeIcon when any collection record ct1 to ct54 below its max level has every
	 * listed member at the required count. temp[7] lists member ids separated by commas, and
	 * temp[8] lists the required count for each level.
	 */
	public void updateClearMark() {
		boolean b =false;

    	String id, st; 
    	int lv,max; 
		String[] temp, mons;
		String m;
		int[] cnt = null;
		int v;
		
		// ct1 .. ct54: the id range decides which table holds the required entries
    	for(int i=1;i<=54;i++) {
			
    		id = "ct" + i;
    		st = id;
    		
    		// A missing record is skipped.
    		temp = GameData.getInstance().getRecord(st);
    		
    		if(temp == null) continue;
    		
    		lv = GameUtils.parseIntSafe(temp[1]);
    		max = Integer.parseInt(temp[2]);
    		mons = temp[7].split(",");
    		
    		String[] count;
    		if(lv >= max) continue;
    		
    		// The level is clamped to the last count, so a level past the list uses the final
    		// requirement.
    		count = temp[8].split(",");
    		if(lv > count.length - 1) lv = count.length - 1;
    		
    		cnt = new int[mons.length];
    		// Example: counts "1,3,5" at level 1 require 3 of each member.
    		int c = Integer.parseInt(count[lv]);
    		
    		for(int k=0;k<cnt.length;k++) {
    			m = mons[k];
        		v = 0; 
    			boolean exist = false;
    			// Ids 20 to 30 read hero data, 31 to 41 skill data, 42 to 50 pet data and 51 to 54
    			// plain records (column 1); ids 1 to 19 read the weapon map's column 0.
    			if(i > 19) {
    				if(i <= 30) {
    					String[] val = GameData.getInstance().getHeroData(m);
    					if(val == null) {
    						exist = false;
    					} else {
    						v = GameUtils.parseIntSafe(val[0]);
    						if(v > 0) exist = true;
    					}
    				}
    				else if(i <= 41) {
    					String[] val = GameData.getInstance().getSkillData(m);
    					if(val == null) {
    						exist = false;
    					} else {
    						v = GameUtils.parseIntSafe(val[0]);
    						if(v > 0) exist = true;
    					}
    				}
    				else if(i <= 50) {
    					String[] val = GameData.getInstance().getPetData(m);
    					if(val == null) {
    						exist = false;
    					} else {
    						v = GameUtils.parseIntSafe(val[0]);
    						if(v > 0) exist = true;
    					}
    				}
    				else if(i <= 54) {
    					String[] val = GameData.getInstance().getRecord(m);
    					if(val == null) {
    						exist = false;
    					} else {
    						v = GameUtils.parseIntSafe(val[1]);
    						if(v > 0) exist = true;
    					}
    				}
    				
    			} else {

	  			 String[] per = (String[]) GameData.getInstance().getWeaponMap().get(m);
	  			 if(per == null) exist = false;
	  			 else {
	  				 v = Integer.parseInt(GameUtils.orEmptyString(per[0]));
	  				 exist = true;  
	  			 }
    			}
    			
    			// A member is met when it exists with a value at or above the requirement; cnt[k]
    			// never goes above 1.
    			if(exist && v >= c) cnt[k]++;
    		}
    		
    		int num = 0;
    		for(int k=0;k<cnt.length;k++) {
    			if(cnt[k] >= 1) num++;
    		}
    		// All members met ends the scan at this record.
    		if(num >= cnt.length) {
    			b = true; break;
    		}
		}
    	
    	if(coinNoticeIcon != null) {
    		coinNoticeIcon.setVisible(b);
    		// notificationIcon stays on while either coinNoticeIcon or messageNoticeIcon is on.
    		// updatePushMark applies the same rule from the other side.
    		if(notificationIcon != null) {
    			if(b) b = true;
				else {
					if(messageNoticeIcon != null && messageNoticeIcon.isVisible()) b = true;
				}
    			notificationIcon.setVisible(b);
    		}
		}
	}

	/**
	 * Runs only while the event is active; otherwise eventNoticeIcon keeps its current state.
	 */
	public void updateEventMark() {
		if(GameData.getInstance().isEventActive()) {
			boolean b = false;
			String[] values = GameData.getInstance().eventQuestIds;
			for(int i=0;i<values.length;i++) {
				if(GameData.getInstance().isQuestComplete(values[i], "E")) {
					b = true;
					break;
				}
			}
			if(b) {
				if(eventNoticeIcon != null) eventNoticeIcon.setVisible(true);
			} else {
				if(eventNoticeIcon != null) eventNoticeIcon.setVisible(false);
			}
		}
	}

	/**
	 * Lights heroMark when any of these holds: artifactsDirty, a hero whose count meets its
	 * requirement, or an artifact the current artifact points can advance. Any exception, such as
	 * a missing artifact record, leaves heroMark as it was.
	 */
	public void updateStageMark() {
		try {
			boolean b = GameData.getInstance().artifactsDirty;
			if(!b) {
				HashMap sMap =  GameData.getInstance().getHeroMap();
				Iterator<String> keys = sMap.keySet().iterator();
				while(keys.hasNext()) {
					String key = keys.next();
					String[] value = (String[]) sMap.get(key);
					if(value == null) continue;
					
					int level = GameUtils.parseIntSafe(value[0]);
					int tp = GameUtils.parseIntSafe(value[3]);
					int cnt = GameUtils.parseIntSafe(value[2]);
					int max = GameData.getInstance().getRequiredExp(tp, level);
					
					if(cnt >= max) {
						b = true;
					}
						
					if(b) break;
				}
			}
			
			if(!b) {
				if(!b) {
					long amount = Long.parseLong(GameSave.getInstance().getSkillPoint(false));
					
					if(amount > 0) {
						// artifactCosts[i] is read by the artifact's current stage cLevel, and
						// artifactLevelCaps[i][cLevel] is that stage's level cap.
						int[][] cost = GameData.getInstance().artifactCosts;
						for(int i=0;i<GameData.getInstance().artifactIds.length;i++) {
							String grow = GameData.getInstance().artifactIds[i];
							String[] values = GameData.getInstance().getRecord(grow);
							
							// An artifact with cLevel 0 is skipped.
							int cLevel = GameUtils.parseIntSafe(values[2]);
							
							if(cLevel > 0) { 
								int level = GameUtils.parseIntSafe(values[1]);
								
								// At or above the cap, the stage advance costs cost[i][cLevel] and
								// is checked only while cLevel is below 6; below the cap, the next
								// level's cost comes from calcStatValue.
								if(level >= GameData.getInstance().artifactLevelCaps[i][cLevel]) {	
									if(cLevel < 6 && amount >= cost[i][cLevel]) {										
										b = true;
										break;
									}
								}
								else {
									double per = GameUtils.calcStatValue(grow, values[0], level, 0);
									
									if(amount >= per) {										
										b = true;
										break;
									}
								}
							}
						}
					}
				}
				
			}
			
			if(heroMark != null) heroMark.setVisible(b);
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs every 60 seconds. On a special weekday it builds the hot time button once, then
	 * restores or resets the hot time state from the stored activation day; on other days it
	 * clears the flag and removes the button.
	 */
	public void updateHotTime(long nowDate) {

		try {
			// The weekday is taken in the Asia/Seoul time zone, not the device's zone.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul")); 
			cal.setTimeInMillis(nowDate);
			int weekday = cal.get(Calendar.DAY_OF_WEEK);
			
			// Seeds lastWeekDay on the first call so the day-change check below does not fire at
			// once.
			if(lastWeekDay < 0) lastWeekDay = weekday;
			
			if(GameUtils.isSpecialDay(weekday)) {
				
				if(hotTimeButton == null) {
					ImageTextButton.ImageTextButtonStyle buttonStyle = new ImageTextButton.ImageTextButtonStyle();
					buttonStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
					buttonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("btn_hotTime"));
					hotTimeButton = new ImageTextButton("", buttonStyle);
					// The event button already sits at (50, 58), so hot time moves to x -5 when
					// events are enabled.
					if(GameData.getInstance().eventEnabled) {
						hotTimeButton.setBounds(-5, 58, 55, 50);
					} else {
						hotTimeButton.setBounds(50, 58, 55, 50);
					}
					hotTimeButton.getImageCell().padTop(30);
					hotTimeButton.getLabel().setFontScale(0.9f);
					hotTimeButton.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							HotTimePopup p = (HotTimePopup) GameUtils.dialogs.get("hotTimeDialog");
							if(p == null) {
								Window.WindowStyle c = new Window.WindowStyle();
								c.titleFont = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
								c.stageBackground = GameUtils.getDimBackground();
								p = new HotTimePopup("", c, hotTimeMark);
								GameUtils.dialogs.put("hotTimeDialog", p);
							} 
							p.openPopup();
							p.show(stage2, null);
							p.setBounds(Assets.designWidth/2 - 300, Assets.designHeight/2 - 350, 600, 700);
						}
					});

					hotTimeMark = new Image(GameUtils.getAtlas("icon").findRegion("notification_small_icon"));
					hotTimeMark.setVisible(false);
					hotTimeMark.setPosition(30, 30);
					hotTimeButton.addActor(hotTimeMark);
					sideMenu.addActor(hotTimeButton);
							
					double[] per = GameData.getInstance().getActiveTime("hotTime");
					if(per != null) {
						long time = (long) per[2];
						
						// per[2] holds the activation day as a yyyyMMdd number; 0 or less means
						// never used, so the badge shows.
						if(time <= 0) {
							hotTimeMark.setVisible(true);
						} else {
							if(time > 0) {
								
								String dateK = GameUtils.formatTime(cal.getTimeInMillis(), "yyyyMMdd");								
								// An activation from an earlier day is cleared and the badge
								// shown, while one from today resumes the countdown.
								if(dateK.equals(Long.toString(time))) {									
									GameData.getInstance().hotTimeActive = true;
								} else {
									
									GameData.getInstance().setActiveTime("hotTime", 0);
									per[1] = 0;
									GameData.getInstance().hotTimeActive = false;
									hotTimeMark.setVisible(true);
								}
								
							}
						}
					}
				}

				// lastWeekDay only changes on special days, so returning from a non-special day
				// also counts as a change and resets hot time.
				if(weekday != lastWeekDay) {
					lastWeekDay = weekday;
					
					double[] per = GameData.getInstance().getActiveTime("hotTime");
					if(per != null) {							
						GameData.getInstance().setActiveTime("hotTime", 0);
						per[1] = 0;
					}
					
					GameData.getInstance().hotTimeActive = false;

					hotTimeMark.setVisible(true);
				}
			} else {
				// Dropping the references lets the next special day rebuild the button.
				if(GameData.getInstance().hotTimeActive) {
					GameData.getInstance().hotTimeActive = false;
				}
				
				if(hotTimeButton != null) {
					hotTimeMark.remove();
					hotTimeButton.remove();
					hotTimeMark = null;
					hotTimeButton = null;
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs every frame from render. It adds delta to five timers, paused or not, and runs each
	 * group of work when its own threshold passes: 5 seconds for the money, miner and pass badges,
	 * 10 seconds for the clear and event marks, 50 or 120 seconds for the cloud check, 60 seconds
	 * for push and hot time, and 600 seconds for the event window and integrity check.
	 */
	public void updateTimers2(float delta) {

		// 5초 갱신 
		elapsedTime += delta; 
		rewardInterval += delta; 
		cooldown += delta; 
		offsetX += delta;
		offsetY += delta;
		
		// 5-second group; each timer resets to 0, so leftover time past the threshold is dropped.
		if(elapsedTime >= 5) {
			elapsedTime = 0;
						
			// 100 or more gems lights the money badge.
			if(Integer.parseInt(GameSave.getInstance().getGemFormatted(false)) >= 100) {
				if(moneyNoticeIcon != null) moneyNoticeIcon.setVisible(true);
			} else {
				if(moneyNoticeIcon != null) moneyNoticeIcon.setVisible(false);
			}
			
			// Picks accrue while below the max: the stored minerPick plus one per full miner3
			// seconds since minerPickTime. For example miner3 of 600 with 1900 seconds gone adds
			// 3, capped at miner2.
			boolean b = false;
			int cnt = Integer.parseInt(GameSave.getInstance().getValue("minerPick"));
			int max = (int) GameData.getInstance().getDouble("miner2");
			long time = Long.parseLong(GameSave.getInstance().getValue("minerPickTime"));
			
			if(time > 0) {
				if(cnt < max) {
					long nowDate = GameUtils.getServerTimeOffset();
					long gap = nowDate - time;
					long second =  gap / 1000;
					
					int min = (int) GameData.getInstance().getDouble("miner3");
					if(min > 0) {
						if(second > min) {
							int value = (int) (second / min);
							cnt+= value;
							
							if(cnt > max) cnt = max;
						}
					}
				}
				
				// At the max the label turns yellow; a count of 0 leaves the label as it was.
				if(minerLabel != null) {
					if(cnt > 0) {
						if(cnt >= max) {
							minerLabel.setColor(Color.YELLOW);
						} else {
							minerLabel.setColor(Color.WHITE);
						}
						
						minerLabel.setText(cnt);
					}
				}
				
				if(cnt > 0) b = true;
			} 
			
			if(b) {
				if(mineNoticeIcon != null) mineNoticeIcon.setVisible(true);
			} else {
				if(mineNoticeIcon != null && mineNoticeIcon.isVisible()) mineNoticeIcon.setVisible(false);	
			}
			
			// Pass 1 thresholds in minutes: per[1] of QD1 is in seconds, so 3700 reads as 61
			// minutes. A reward is pending where the minutes reach a threshold and the free
			// counter is at or below its index, or the pass is owned and the premium counter is.
			int[] aValues = GameData.getInstance().stageMinutes;
			boolean show2 = GameSave.getInstance().hasShop("shoppass1");
			int pass_index = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward1", "0"));
			int pass_index2 = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward2", "0"));
			
			boolean b2 = false;
			if(pass_index < aValues.length) {
				double[] per = GameData.getInstance().getQuestData("QD1");
				int minute = (int) per[1] / 60;
				for(int i=0;i<aValues.length;i++) {
					if(minute >= aValues[i]) {
						if(pass_index <= i) {
							b2 = true;
							break;
						} else {
							if(show2) {
								if(pass_index2 <= i) {
									b2 = true;
									break;
								}
							}
						}
					}
				}
			}
			
			if(b2) {
				if(passNoticeIcon != null) passNoticeIcon.setVisible(true);
			} else {
				// With no pass 1 reward, pass 2 and pass 3 decide the same badge through
				// hasPassReward.
				if(!hasPassReward()) {
					if(passNoticeIcon != null && passNoticeIcon.isVisible()) passNoticeIcon.setVisible(false);
				} else {
					if(passNoticeIcon != null) passNoticeIcon.setVisible(true);
				}
			}
			
			// Every 5 seconds the hero mark is refreshed, and the network guide is shown again
			// while the network is unavailable.
			updateStageMark();
	    	if(!GameUtils.config.isNetworkAvailable()) {
	    		GameUtils.showGuideDialog(stage2, "network");
	    	}
		}
		
		// 10-second group.
		if(rewardInterval >= 10) {
			rewardInterval = 0;			
			updateClearMark();
			updateEventMark();
		}
		
		// offsetY is shared by both intervals, so switching between paused and running keeps the
		// time already accumulated.
		if(GameUtils.paused) {
			if(offsetY >= 120) {
				offsetY = 0;
				
				if(!GameUtils.noticeShowing) {
					GameUtils.config.checkCloudData();
				}
			}
		} else {
			if(offsetY >= 50) {
				offsetY = 0;
				
				if(!GameUtils.noticeShowing) {
					GameUtils.config.checkCloudData();
				}
			}
		}
		
		// Shows the another-login guide once, the first time saved data reports loaded.
		if(GameUtils.saveData.isLoaded() && !anotherLoginSent) {
			anotherLoginSent = true;
			GameUtils.showGuideDialog(stage2, "anotherLoging");
		}
		
		// 60-second group; refreshStartMarks runs only on its first pass.
		if(cooldown >= 60) {
			cooldown = 0;
			updatePushMark();
			if(!battleRewardChecked) {
				battleRewardChecked = true;
				refreshStartMarks();
			}
			updateHotTime(GameUtils.getServerTimeOffset());
		}
		
		// 600-second group: recomputes whether the event is active, switches events off 3 days
		// after the end, then runs the integrity check and sends user info.
		if(offsetX >= 600) {
			offsetX = 0;		
			
			if(GameData.getInstance().eventEnabled) { 
				Calendar start = GameUtils.parseCalendar(GameData.getInstance().eventStart(), "yyyy-MM-dd"); 
				Calendar end = GameUtils.parseCalendar(GameData.getInstance().eventEnd(), "yyyy-MM-dd"); 
				
				if(GameUtils.getServerTimeOffset() >= start.getTimeInMillis() && GameUtils.getServerTimeOffset() <= end.getTimeInMillis()) {
					GameData.getInstance().setEventActive(true);
				} else {
					
					GameData.getInstance().setEventActive(false);
					// end is moved by 3 days only when the event is not active, for the grace
					// check that follows.
					end.add(Calendar.DATE, 3);
					
					if(GameUtils.getServerTimeOffset() > end.getTimeInMillis()) {
						GameData.getInstance().eventEnabled = false;
					}
				}
			}
				
			checkPlayIntegrity(false);
			GameUtils.config.submitUserInfo(false);
		}
	}
}
