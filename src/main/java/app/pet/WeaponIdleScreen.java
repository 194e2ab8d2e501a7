/*
 * Computes an offline idle reward for a span of time, grants it, and shows it in a popup whose
 * reward slots open one after another. startIdleSession caps the span at ten hours and runs three
 * reward ticks per second, each with random drop rolls. It then grants currencies and exp through
 * GameUtils.addReward, sends weapon exp changes as one SQL script, and queues display strings in
 * rewardQueue. When setup is done it sets the inherited closing flag, which makes draw reveal the
 * slots in order. After the last slot, a click outside the panel hides the popup, and posts a
 * weapon menu event first if weapons changed outside battle.
 */
package app.pet;

import app.asset.GameUtils;
import app.battle.ui.ItemRevealPanel;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.GrowthTables;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;

public class WeaponIdleScreen extends BasePopup {
	boolean inBattle = false;
	/**
	 * Each entry holds five fields joined by "=", built by addReward and split apart again in
	 * startIdleSession, so no field may contain "=".
	 */
	Array<String> rewardQueue = new Array<>();
	/**
	 * A fixed pool of twelve panels is reused across sessions; rewards past the twelfth are queued
	 * but never shown.
	 */
	ItemRevealPanel[] slots = new ItemRevealPanel[12];
	/**
	 * Gathers the insert and update statements from addWeaponExp; it is emptied at session start
	 * and run as one script.
	 */
	StringBuffer sqlBuilder = new StringBuffer();
	StringBuffer timeText = new StringBuffer();
	// 可见槽位数
	int visibleSlotCount = 0;

	/**
	 * Index of the slot being revealed; draw moves it on only after that slot reports finished.
	 */
	int revealIndex = 0;
	/**
	 * Sums frame deltas since the last slot finished; startIdleSession resets it to 0, so this 0.5
	 * start value only applies before the first session.
	 */
	float revealTimer = 0.5f;
	float revealInterval = 0.05f;

	/**
	 * The player level and exp percent read before and after the exp is granted, shown as "before
	 * -> after".
	 */
	int currentLevel = 0;
	double currentRate = 0;
	int nextLevel = 0;
	double nextRate = 0;
	Table dialogPanel;
	// 离线时长 hh:mm:ss
	Label timeLabel;
	// 奖励前后的等级
	Label currentLevelLabel, nextLevelLabel;
	Label currentRateLabel;
	Label nextRateLabel;
	Label idleEffect;
	// 列表
	Table listPanel;
	// 滚动
	ScrollPane scrollList;
	// 提示
	Label helpLabel;

	public WeaponIdleScreen(String name, Window.WindowStyle config) {
		super(name, config);
		//build ui
		dialogPanel = new Table();
		// These bounds also define the inside area that the outside-click test ignores.
		dialogPanel.setBounds(15, 150, 630, 400);
		getContentTable().addActor(dialogPanel);
		//标题背景
		Image picUI = new Image(GameUtils.getAtlas("gui").findRegion("titleBg3"));
		picUI.setBounds(dialogPanel.getWidth() / 2f - 190, dialogPanel.getHeight() - 50, 380, 70);
		dialogPanel.addActor(picUI);
		//顶部标题
		Label topTitle = new Label(GameUtils.localize("other.reward.idle"), GameUtils.getPrimaryButtonStyle());
		topTitle.setBounds(picUI.getX(), picUI.getY() + 5, 380, 70);
		// Align value 1 centres the text; 16 below right-aligns the current level against the
		// arrow, and 8 left-aligns the next level.
		topTitle.setAlignment(1);
		dialogPanel.addActor(topTitle);

		Image titleImg = new Image(GameUtils.getAtlas("icon").findRegion("common_item_stopwatch"));
		titleImg.setBounds(dialogPanel.getWidth() / 2f - 100, picUI.getY() - 60, 40, 40);
		dialogPanel.addActor(titleImg);
		timeLabel = new Label("", GameUtils.getNavButtonStyle());
		timeLabel.setBounds(dialogPanel.getWidth() / 2f - 70, titleImg.getY() - 2, 140, 40);
		timeLabel.setAlignment(1);
		dialogPanel.addActor(timeLabel);

		// Slots start hidden; draw makes each visible when its turn comes.
		for (var i = 0; i < slots.length; i++) {
			slots[i] = new ItemRevealPanel(i);
			slots[i].setVisible(false);
		}
		
		//当前等级
		currentLevelLabel = new Label("", GameUtils.getNavButtonStyle());
		currentLevelLabel.setBounds(dialogPanel.getWidth() / 2f - 80, titleImg.getY() - 45, 40, 20);
		currentLevelLabel.setAlignment(16);
		//箭头
		Image arrowImg = new Image(GameUtils.getAtlas("icon").findRegion("arrow"));
		arrowImg.setBounds(dialogPanel.getWidth() / 2f - 9, currentLevelLabel.getY() - 13, 18, 24);
		nextLevelLabel = new Label("", GameUtils.getNavButtonStyle());
		nextLevelLabel.setBounds(dialogPanel.getWidth() / 2f + 40, currentLevelLabel.getY(), 40, 20);
		nextLevelLabel.setAlignment(8);
		nextLevelLabel.setColor(Color.CHARTREUSE);

		//当前rate
		currentRateLabel = new Label("", GameUtils.getPanelButtonStyle());
		currentRateLabel.setBounds(currentLevelLabel.getX(), currentLevelLabel.getY() - 20, currentLevelLabel.getWidth(), 15);
		currentRateLabel.setAlignment(16);
		currentRateLabel.setColor(Color.LIGHT_GRAY);
		currentRateLabel.setFontScale(0.9f);
		
		//下一级rate，左对齐
		nextRateLabel = new Label("", GameUtils.getPanelButtonStyle());
		nextRateLabel.setBounds(nextLevelLabel.getX(), currentRateLabel.getY(), currentRateLabel.getWidth(), 15);
		nextRateLabel.setAlignment(8);
		nextRateLabel.setColor(Color.LIGHT_GRAY);
		nextRateLabel.setFontScale(0.9f);

		dialogPanel.addActor(currentLevelLabel);
		dialogPanel.addActor(nextLevelLabel);
		dialogPanel.addActor(currentRateLabel);
		dialogPanel.addActor(nextRateLabel);
		dialogPanel.addActor(arrowImg);

		//中间分割线
		Image lineImg = new Image(GameUtils.getAtlas("gui").findRegion("lineReward"));
		lineImg.setBounds(dialogPanel.getWidth() / 2f - 260, titleImg.getY() - 105, 520, 12);
		dialogPanel.addActor(lineImg);
		//列表
		listPanel = new Table().left();
		scrollList = new ScrollPane(listPanel, new ScrollPane.ScrollPaneStyle());
		// Flick scrolling is off because draw moves the scroll position itself as slots open.
		scrollList.setFlickScroll(false);
		scrollList.setBounds(0, lineImg.getY() - 162, dialogPanel.getWidth(), 150);
		dialogPanel.addActor(scrollList);
		//提示文字
		helpLabel = new Label(GameUtils.localize("label.idle.help1"), GameUtils.getPrimaryButtonStyle());
		helpLabel.setBounds(dialogPanel.getWidth() / 2f - 200, scrollList.getY() - 40, 400, 20);
		helpLabel.setAlignment(1);
		helpLabel.setFontScale(1.02f);
		helpLabel.setColor(Color.LIGHT_GRAY);
		helpLabel.setVisible(false);
		dialogPanel.addActor(helpLabel);
		
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// closing stays true from the end of setup until the reveal ends, so clicks are
				// ignored during the animation.
				if (!closing) {
					Actor target = event.getTarget();
					// Only clicks that land on the popup backdrop itself count; clicks on child
					// actors have a different target.
					if (target instanceof WeaponIdleScreen) {
						// The inside area is widened by 100 px on each side; clicks there do
						// nothing, and clicks beyond it close the popup.
						if (x > dialogPanel.getX() - 100 && x <= dialogPanel.getX() + dialogPanel.getWidth() + 100
								&& y > dialogPanel.getY() && y <= dialogPanel.getY() + dialogPanel.getHeight()) {
						} else {
							if (!inBattle) {
								if (GameData.getInstance().weaponsDirty)
									GameData.getInstance().postMenuEvent("weaponMenu", "idle", 0);
							}
							hide(null);
						}
					}
				}
			}
		});

	}

	/**
	 * Queues one reward for display only; granting happens separately through GameUtils.addReward.
	 */
	public void addReward(String type, String code, String name, String extra, String remark) {
		rewardQueue.add(type + "=" + code + "=" + name + "=" + extra + "=" + remark);
	}

	//加武器经验
	public void addWeaponExp(String id, int exp) {
		// Index 1 of a weapon record holds the encoded exp; a new record starts with exp there and
		// an encoded 0 at index 0 and index 2.
		String[] record = (String[]) GameData.getInstance().getWeaponMap().get(id);
		if (record == null) {
			//新的武器记录
			sqlBuilder.append("insert into weapon (id,level,levelLimit,exp,opData1,opData2,opData3) values ('");
			sqlBuilder.append(GameUtils.getTranslation(id)).append("','");
			sqlBuilder.append(GameSave.getInstance().zero).append("','");
			sqlBuilder.append(GameSave.getInstance().zero).append("','");
			sqlBuilder.append(GameSave.getInstance().encodeValue(exp)).append("','','','');");
			record = new String[] { GameUtils.encodeInt(0), GameUtils.encodeInt(exp), GameUtils.encodeInt(0), "", "", "", "", "", "" };
			GameData.getInstance().putWeaponData(id, record);
		} else {
			//原有的武器记录
			//加经验
			var sumExp = GameUtils.parseIntSafe(record[1]) + exp;
			record[1] = GameUtils.encodeInt(sumExp);
			//写入SQL
			sqlBuilder.append("update weapon set exp='");
			sqlBuilder.append(GameSave.getInstance().encodeValue(sumExp)).append("' where id='");
			sqlBuilder.append(GameUtils.getTranslation(id)).append("';");
		}
	}

	/**
	 * beginTime and endTime are in milliseconds; inBattle decides whether closing may post the
	 * weapon menu event.
	 */
	public void startIdleSession(boolean inBattle, long beginTime, long endTime) {
		this.inBattle = inBattle;
		closing = false;
		//清理变量
		visibleSlotCount = 0;
		revealIndex = 0;
		revealTimer = 0;
		helpLabel.setVisible(false);
		if (idleEffect != null)
			idleEffect.setVisible(false);
		timeText.setLength(0);
		sqlBuilder.setLength(0);
		// The list is cleared only when last session queued rewards, which drops the slots added
		// to it last time.
		if (rewardQueue.size > 0) {
			listPanel.clearChildren();
			rewardQueue.clear();
		}
		// Scrolls back to the start so the first slot is in view before the reveal begins.
		scrollList.scrollTo(0, scrollList.getY(), scrollList.getWidth(), scrollList.getHeight());
		try {
			// 离线时长
			long totalSeconds = (endTime - beginTime) / 1000;
			// 最多10小时
			if (totalSeconds > 3600 * 10) {
				// For example a 12-hour span becomes 36000 seconds.
				totalSeconds = 3600 * 10;
			}

			long remainingTime = totalSeconds;
			// Example: 3725 seconds gives 1 hour, then 125 % 3600 = 125 gives 2 minutes, leaving 5
			// seconds, shown as "01:02:05".
			long hours = remainingTime / 3600;
			remainingTime %= 3600;

			long minutes = remainingTime / 60;
			remainingTime %= 60;

			long seconds = remainingTime;
			//加一些0，为了2位数
			String str_h = Long.toString(hours);
			String str_m = Long.toString(minutes);
			String str_s = Long.toString(seconds);
			if (hours < 10)
				str_h = "0" + hours;
			if (minutes < 10)
				str_m = "0" + minutes;
			if (seconds < 10)
				str_s = "0" + seconds;
			
			timeText.append(str_h).append(":").append(str_m).append(":").append(str_s);
			timeLabel.setText(timeText.toString());
			// 当前关卡
			int currentWave = GameSave.getInstance().getBestWave();
			// Waves below 1 are raised to 1 before they feed the curve and table lookups.
			if (currentWave < 1)
				currentWave = 1;
			//金币，经验加成
			int moneyPer = (int) GameData.getInstance().getGoldBonus();
			int expPer = (int) GameData.getInstance().getExpBonus();
			// 累计经验和金币
			double totalExp = 0;
			double totalGold = 0;
			int keyGet_m = 0;
			int fragGet_m = 0;
			int fraGet_m = 0;
			int stoneGet_m = 0;
			int weaponSpark = 0;
			int weaponClash = 0;
			int weaponFlash = 0;
			long freshGet_m = 0;
			int fortGet_m = 0;
			int bookGet_m = 0;
			// enhanceStone
			float exStoneDropRate = (float) GameData.getInstance().getDouble("enhanceStonePer");
			// magicStone
			float fraDropRate = (float) GameData.getInstance().getDouble("magicStonePer");
			// crystal
			float pinDropRate = (float) GameData.getInstance().getDouble("crystalPer");
			// monsterFood
			float freshDropRate = (float) GameData.getInstance().getDouble("monsterFoodPer");
			// altarStone
			float bookDropRate = (float) GameData.getInstance().getDouble("altarStonePer");
			// Column 4 of the rateTable row for this wave is the key drop rate.
			float keyDropRate = GrowthTables.rateTable[GameUtils.getMaxIndex(currentWave)][4]; // keyRate
			float stoneDropRate = (float) GameData.getInstance().getDouble("itemShopStonePer");
			
			double goldPerTick = GameUtils.calcGoldCurve(currentWave);
			double expPerTick = GameUtils.calcEnhanceCurve(currentWave);
			//每次掉落的数量
			int exPerSec = GameUtils.calcDefenseCurve(currentWave);
			int fraPerSec = (int) GameUtils.calcDropRate("magicStone", currentWave);
			int pinPerSec = (int) GameUtils.calcDropRate("crystal", currentWave);
			int freshPerSec = (int) GameUtils.calcDropRate("monsterFood", currentWave);
			int bookPerSec = (int) GameUtils.calcDropRate("altarStone", currentWave);
			int stoneGet_left = Integer.parseInt(GameSave.getInstance().getItemShopStoneLimit());
			int stoneGan = GameData.getInstance().getItemShopStoneMax();

			//武器掉落等级
			int subStatsRate = (int) GrowthTables.rateTable[GameUtils.getMaxIndex(currentWave)][0];
			//最高16
			if (subStatsRate >= 16)
				subStatsRate = 16;
			var subStatsRateName = Integer.toString(GameData.getInstance().getWeaponGrade(subStatsRate));
			// The table value is divided by 10 before it is used as a roll chance.
			var subStatsRatePer = (float) GrowthTables.rateTable[GameUtils.getMaxIndex(currentWave)][1] / 10f * 1;
			int subStatsRateS2 = (int) GrowthTables.rateTable[GameUtils.getMaxIndex(currentWave)][2];
			//最高16
			if (subStatsRateS2 >= 16)
				subStatsRateS2 = 16;
			var subStatsRateName2 = Integer.toString(GameData.getInstance().getWeaponGrade(subStatsRateS2));
			var subStatsRatePer2 = (float) GrowthTables.rateTable[GameUtils.getMaxIndex(currentWave)][3] / 10f * 1;

			//每秒结算3次奖励
			var openTime = (int) (totalSeconds * 3.0f);
			for (int sec = 0; sec < openTime; sec++) {
				totalExp += expPerTick;
				totalGold += goldPerTick;
				// Every drop rate is divided by 10 before the roll, and a hit adds that item's
				// per-drop amount from the curves above.
				var isDrop = GameUtils.rollChance(exStoneDropRate / 10f * 1);
				if (isDrop)
					freshGet_m += exPerSec;

				isDrop = GameUtils.rollChance(fraDropRate / 10f * 1);
				if (isDrop)
					fraGet_m += fraPerSec;
				isDrop = GameUtils.rollChance(pinDropRate / 10f * 1);
				if (isDrop)
					fragGet_m += pinPerSec;
				isDrop = GameUtils.rollChance(freshDropRate / 10f * 1);
				if (isDrop)
					fortGet_m += freshPerSec;
				isDrop = GameUtils.rollChance(bookDropRate / 10f * 1);
				if (isDrop)
					bookGet_m += bookPerSec;
				isDrop = GameUtils.rollChance(keyDropRate / 10f * 1);
				if (isDrop)
					keyGet_m++;
				//武器商店货币，只有没到上限后才算
				var startPass = stoneGet_left < stoneGan;
				if (startPass) {
					isDrop = GameUtils.rollChance(stoneDropRate / 10f * 1);
					if (isDrop)
						stoneGet_m++;
				}
				//武器随机掉落
				isDrop = GameUtils.rollChance(subStatsRatePer);
				if (isDrop)
					weaponSpark++;
				isDrop = GameUtils.rollChance(subStatsRatePer);
				if (isDrop)
					weaponClash++;
				// The third weapon only drops when its table grade is above 0.
				if (subStatsRateS2 > 0) {
					isDrop = GameUtils.rollChance(subStatsRatePer2);
					if (isDrop)
						weaponFlash++;
				}

			}
			// 按时长保底钥匙数量
			if (hours >= 2) {
				if (hours >= 10 && keyGet_m <= 3)
					keyGet_m = MathUtils.random(4, 5);
				else if (hours >= 8 && keyGet_m <= 2)
					keyGet_m = MathUtils.random(3, 4);
				else if (hours >= 6 && keyGet_m <= 2)
					keyGet_m = 3;
				else if (hours >= 4 && keyGet_m <= 1)
					keyGet_m = 2;
				else if (hours >= 2 && keyGet_m <= 0)
					keyGet_m = 1;
			}

			// Read before exp is granted so the labels can show the change.
			currentLevel = GameData.getInstance().getPlayerLevel();
			currentRate = GameData.getInstance().getExpPercent();

			//加经验
			double expNum = totalExp + expPer * totalExp / 100;
			double goldNum = totalGold + moneyPer * totalGold / 100;
			GameUtils.addReward("gold", goldNum);
			GameUtils.addReward("exp", expNum);

			//领取后的等级
			nextLevel = GameData.getInstance().getPlayerLevel();
			nextRate = GameData.getInstance().getExpPercent();

			addReward("item", "1", "exp", GameUtils.formatNumber(expNum), "");
			addReward("item", "1", "gold", GameUtils.formatNumber(goldNum), "");

			if (freshGet_m > 0) {
				double enStone = freshGet_m;
				GameUtils.addReward("enhanceStone", enStone);
				addReward("item", "1", "enhanceStone", GameUtils.formatLargeNumber(enStone, 6), "");

			}
			if (fraGet_m > 0) {
				double magStone = fraGet_m;
				GameUtils.addReward("magicStone", magStone);
				addReward("item", "1", "magicStone", GameUtils.formatLargeNumber(magStone, 6), "");
			}
			if (fragGet_m > 0) {
				double crystal = fragGet_m;
				GameUtils.addReward("crystal", crystal);
				addReward("item", "1", "crystal", GameUtils.formatLargeNumber(crystal, 6), "");
			}
			if (fortGet_m > 0) {
				double monFood = fortGet_m;
				GameUtils.addReward("monsterFood", monFood);
				addReward("item", "1", "monsterFood", GameUtils.formatLargeNumber(monFood, 6), "");
			}
			if (bookGet_m > 0) {
				double altstone = bookGet_m;
				GameUtils.addReward("altarStone", altstone);
				addReward("item", "1", "altarStone", GameUtils.formatLargeNumber(altstone, 6), "");
			}
			if (keyGet_m > 0) {
				// Keys are capped at 20 before they are granted.
				if (keyGet_m >= 20)
					keyGet_m = 20;
				GameUtils.addReward("keyM", keyGet_m);
				addReward("item", "1", "keyM", Integer.toString(keyGet_m), "");
			}
			//武器商店货币，不超过上限
			if (stoneGet_m > 0) {
				//计算超出数量
				if (stoneGet_m + stoneGet_left > stoneGan) {
					stoneGet_m = stoneGan - stoneGet_left;
				}
				double stoneUse = stoneGet_m;
				GameUtils.addReward("itemShopStone", stoneUse);
				GameUtils.addReward("itemShopStoneLimit", stoneUse);
				addReward("item", "1", "itemShopStone", Integer.toString(stoneGet_m), "");
				//如果商店已打开，刷新
				BasePopup thisDialog = GameUtils.dialogs.get("itemShopDialog");
				var openedRightNow = thisDialog != null;
				if (openedRightNow) {
					if (thisDialog.getStage() != null) {
						thisDialog.onEnd();
					}
				}
			}

			// 武器掉落
			if (weaponSpark > 0) {
				// The weapon key is a letter prefix plus the grade from the table.
				var weaponKey = "s" + subStatsRate;
				addWeaponExp(weaponKey, weaponSpark);
				addReward("weapon", subStatsRateName, weaponKey, Integer.toString(weaponSpark), "");
			}
			if (weaponClash > 0) {
				var weaponKey = "c" + subStatsRate;
				addWeaponExp(weaponKey, weaponClash);
				addReward("weapon", subStatsRateName, weaponKey, Integer.toString(weaponClash), "");
			}
			if (weaponFlash > 0) {
				var weaponKey = "r" + subStatsRateS2;
				addWeaponExp(weaponKey, weaponFlash);
				addReward("weapon", subStatsRateName2, weaponKey, Integer.toString(weaponFlash), "");
			}
			//加武器经验完毕，更新SQL
			if (weaponSpark > 0 || weaponClash > 0 || weaponFlash > 0) {
				//SQL
				if (sqlBuilder.length() > 0) {
					GameSave.getInstance().execScript(sqlBuilder.toString());
				}
				//标记武器有变化
				GameData.getInstance().weaponsDirty = true;
			}
			// 准备播放动画
			visibleSlotCount = rewardQueue.size;
			if (visibleSlotCount > slots.length)
				visibleSlotCount = slots.length;
			//先生成item
			for (var i = 0; i < visibleSlotCount; i++) {
				var slot = slots[i];
				if (slot != null) {
					// Fields come back in addReward order: type, code, name, extra, remark; the
					// code must parse as an int.
					var arr = rewardQueue.get(i).split("=");
					var param1 = arr[0]; //type
					var param2 = Integer.parseInt(arr[1]); //code
					var param3 = arr[2]; //name
					var param4 = "";
					var param5 = "";
					if (arr.length > 3)
						param4 = arr[3];
					if (arr.length > 4)
						param5 = arr[4];

					slot.setRewardItem(param1, param2, param3, param4, param5);
					// Every slot gets 5 px padding on the left; all but the last get 5 px on the
					// right too.
					listPanel.add(slot).width(100).height(100).padLeft(5).padRight(i >= rewardQueue.size - 1 ? 0 : 5);
				}
			}
			// 结束以后的值
			currentLevelLabel.setText("Lv " + currentLevel);
			nextLevelLabel.setText("Lv " + nextLevel);

			this.currentRateLabel.setText(GameUtils.formatWithStyle(this.currentRate, "float2") + "%");
			this.nextRateLabel.setText(GameUtils.formatWithStyle(this.nextRate, "float2") + "%");
			// Setting closing starts the slot reveal in draw and blocks outside clicks until it
			// ends.
			closing = true;
		} catch (Exception e) {
			e.printStackTrace();
			hide(null);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (closing) {
			// 顺序播放动画
			if (revealIndex <= visibleSlotCount - 1) {
				revealTimer += Gdx.graphics.getDeltaTime();
				if (revealTimer >= revealInterval) {
					// Slots are 100 px wide, so scrolling to revealIndex * 100 keeps the current
					// slot in view.
					scrollList.scrollTo(revealIndex * 100, scrollList.getY(), scrollList.getWidth(), scrollList.getHeight());
					// 展开物品
					var slot = slots[revealIndex];
					slot.revealing = true;
					slot.setVisible(true);
					// The slot stays in revealing state frame after frame until it reports
					// finished; only then do the index and timer move on.
					if (slots[revealIndex].finished) {
						revealIndex++;
						revealTimer = 0;
					}
				}
			} else {
				// When the last slot is done, closing is cleared, which lets an outside click
				// close the popup, and the help text appears.
				closing = false;
				helpLabel.setVisible(true);
				if (idleEffect != null)
					idleEffect.setVisible(true);
			}

		}
	}
}
