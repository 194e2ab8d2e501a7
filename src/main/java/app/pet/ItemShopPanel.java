/*
 * Builds the item shop popup: a scrollable five-column grid of 20 prize slots described by
 * index-aligned arrays, a stone counter, and three draw buttons. The buttons cost 100, 300 and
 * 1,000 stones for 10, 30 and 100 draws. One shared button listener checks and spends the saved
 * stones, draws indices through rollItem, totals rewards per key in rewardCounts, grants them and
 * hands them to a SummonPanel for display. openPopup loads the stone maximum that onEnd uses for
 * the limit label, and swaps the last three slot icons once the best wave reaches 401.
 */
package app.pet;

import app.asset.GameUtils;
import app.battle.ui.DamageDialog;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.Color;
import java.util.HashMap;
import java.util.Locale;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

public class ItemShopPanel extends BasePopup {

	/**
	 * Prize ids; index i lines up with normalIcons, advancedIcons, counts and chances, so all five
	 * arrays must keep the same length and order. For the "weapon" ids the last letter (s, c or r)
	 * becomes the weapon-experience key prefix.
	 */
	String[] itemIds = new String[] { "gem", "enhanceStone", "magicStone", "gem", "keyB", "keyC", "gem", "keyR", "keyA",
			"gem", "keyD", "weapons", "weapons", "weapons", "weaponc", "weaponc", "weaponc", "weaponr", "weaponr",
			"weaponr" };

	/**
	 * Set to 1 once the best wave is 401 or more; it selects advancedIcons for slot backgrounds
	 * and for the weapon tier that sets draw experience, and is never reset to 0.
	 */
	int advanced = 0;

	String[] normalIcons = new String[] { "weapon1", "weapon1", "weapon1", "weapon1", "weapon1", "weapon1", "weapon1",
			"weapon1", "weapon1", "weapon1", "weapon1", "weapon2", "weapon3", "weapon4", "weapon2", "weapon3",
			"weapon4", "weapon1", "weapon2", "weapon3" };

	/**
	 * Differs from normalIcons only at indices 17 to 19, one tier higher each, which are exactly
	 * the three backgrounds openPopup swaps.
	 */
	String[] advancedIcons = new String[] { "weapon1", "weapon1", "weapon1", "weapon1", "weapon1", "weapon1", "weapon1",
			"weapon1", "weapon1", "weapon1", "weapon1", "weapon2", "weapon3", "weapon4", "weapon2", "weapon3",
			"weapon4", "weapon2", "weapon3", "weapon4" };

	/**
	 * Amount granted per draw; the "1~4" entries are never parsed but become weapon-experience
	 * keys in the draw listener.
	 */
	String counts[] = new String[] { "100", "10000", "1000", "300", "1", "1", "500", "1", "1", "1000", "1", "1~4",
			"1~4", "1~4", "1~4", "1~4", "1~4", "1~4", "1~4", "1~4" };

	/**
	 * Percent weights summing to 100; rollItem gives each index chance*10 of 1000 slots, so 18
	 * gives 180 slots and 0.2 gives 2.
	 */
	float chances[] = new float[] { 18f, 15f, 10f, 12f, 1f, 1f, 6.6f, 1f, 0.2f, 2f, 0.2f, 8f, 4f, 1f, 8f, 4f, 1f, 4f,
			2f, 1f };

	/**
	 * Stone maximum from GameData, loaded in openPopup; it is 0 until then, which makes onEnd cap
	 * the shown limit at 0.
	 */
	int stoneCount = 0;

	/**
	 * Per-batch totals keyed by item id or weapon-experience key; as a HashMap, its entries reach
	 * the result dialog in hash order, not draw order.
	 */
	private HashMap<String, Integer> rewardCounts = new HashMap<String, Integer>();

	/**
	 * Built once on the first roll and reused for every later roll.
	 */
	private Array<Integer> rollBag = new Array<Integer>();

	Table panel;
	Label stoneLabel;
	Table itemList;
	Label countLabel;
	Label helpLabel;

	public ItemShopPanel(String id, Window.WindowStyle config) {
		super(id, config);

		panel = new Table();
		panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
		panel.setBounds(30, 160, 640, 690);
		getContentTable().addActor(panel);

		// 타이틀
		Image parchment = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		parchment.setBounds(panel.getWidth() / 2 - 160, panel.getHeight() - 50, 320, 60);
		panel.addActor(parchment);

		Label label = new Label(GameUtils.localize("other.itemShop"), GameUtils.getPrimaryButtonStyle());
		label.setBounds(parchment.getX(), parchment.getY(), parchment.getWidth(), 55);
		label.setAlignment(1);
		panel.addActor(label);

		// 보유 관문석 영역
		Table counterBg = new Table();
		counterBg.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("titleBg2")));
		counterBg.setBounds(panel.getWidth() - 180, parchment.getY() - 55, 140, 40);
		counterBg.setTouchable(Touchable.enabled);
		panel.addActor(counterBg);

		Image stoneIcon = new Image(GameUtils.getAtlas("icon").findRegion("itemShopStone"));
		stoneIcon.setBounds(5, 6, 28, 28);
		counterBg.addActor(stoneIcon);

		stoneLabel = new Label("", GameUtils.getPanelButtonStyle());
		stoneLabel.setAlignment(16);
		stoneLabel.setBounds(50, 5, 80, 30);
		stoneLabel.setFontScale(0.9f);
		counterBg.addActor(stoneLabel);

		counterBg.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clicking the stone counter opens the itemShopStone info popup.
				GameUtils.showPopup(getStage(), "itemShopStone", 365, 860);
			}

		});

		Label listLabel = new Label(GameUtils.localize("other.itemShopList"), GameUtils.getPrimaryButtonStyle());
		listLabel.setBounds(50, counterBg.getY() - 5, 300, 40);
		listLabel.setAlignment(8);
		listLabel.setColor(Color.TAN);
		panel.addActor(listLabel);

		itemList = new Table();
		ScrollPane scrollPane = new ScrollPane(itemList, new ScrollPane.ScrollPaneStyle());
		scrollPane.setFadeScrollBars(false);
		scrollPane.setBounds(25, 125, panel.getWidth() - 50, 440);
		panel.addActor(scrollPane);

		// Same threshold as openPopup; decides which icon set the grid is built with.
		if (GameSave.getInstance().getBestWave() >= 401) {
			advanced = 1;
		}

		for (int i = 0; i < itemIds.length; i++) {
			String itemId = itemIds[i];
			String icon = normalIcons[i];
			if (advanced >= 1)
				icon = advancedIcons[i];
			String count = counts[i];
			float chance = chances[i];

			Table itemPanel = new Table();
			itemPanel.setName("itemInfo_" + i);
			itemPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(icon)));
			itemPanel.setTouchable(Touchable.enabled);
			itemPanel.addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {

					// Offsets the info popup from the slot's position inside itemList; icons and
					// labels are untouchable, so the target is the slot table whose name carries
					// the index.
					int posX = (int) event.getTarget().getX() + 65;
					int posY = (int) event.getTarget().getY() + 480;

					// Recovers the array index from the name "itemInfo_i"; a non-numeric remainder
					// throws and is caught below.
					String parentId = event.getTarget().getName().replace("itemInfo_", "");
					if (parentId != null) {
						try {
							int id = Integer.parseInt(parentId);

							String weaponId = itemIds[id];
							if (weaponId != null) {
								GameUtils.showPopup(getStage(), weaponId, posX, posY);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			});

			Image itemIcon = new Image(GameUtils.getAtlas("icon").findRegion(itemId));
			itemIcon.setTouchable(Touchable.disabled);
			GameUtils.layoutIcon(100, itemId, itemIcon);
			itemPanel.addActor(itemIcon);

			// Locale.KOREA fixes '.' as the decimal mark, so 6.6 prints as "6.6%" and 0.2 as
			// "0.2%".
			Label label1 = new Label(String.format(Locale.KOREA, "%.1f", chance) + "%", GameUtils.getPanelButtonStyle());
			label1.setTouchable(Touchable.disabled);
			label1.setBounds(5, 75, 75, 20);
			label1.setFontScale(0.75f);
			label1.setAlignment(8);
			itemPanel.addActor(label1);

			Label label2 = null;
			// Weapon ranges get the localized suffix and the primary style at a smaller scale;
			// plain amounts use the panel style.
			if (count.equals("1~4")) {
				count = count + GameUtils.localize("other.garde");
				label2 = new Label(count, GameUtils.getPrimaryButtonStyle());
				label2.setFontScale(0.77f);
			} else {
				label2 = new Label(count, GameUtils.getPanelButtonStyle());
				label2.setFontScale(0.95f);
			}
			label2.setBounds(0, 5, 100, 20);
			label2.setAlignment(1);
			label2.setTouchable(Touchable.disabled);
			itemPanel.addActor(label2);

			// Ends a row after every fifth slot (i = 4, 9, 14, 19), giving four rows of five; the
			// other slots get right padding as the column gap.
			if (i > 0 && (i + 1) % 5 == 0) {
				itemList.add(itemPanel).width(100).height(100).padBottom(10).row();
			} else {
				itemList.add(itemPanel).width(100).height(100).padRight(10).padBottom(10);
			}

		}

		// 뽑기 버튼
		TextButton btn1 = new TextButton("100", GameUtils.getDarkButton());
		btn1.setName("btn1");
		btn1.setBounds(panel.getWidth() / 2 - 220, 30, 140, 80);
		btn1.getLabelCell().padLeft(20).padTop(20);
		panel.addActor(btn1);

		Image stoneIcon1 = new Image(GameUtils.getAtlas("icon").findRegion("itemShopStone"));
		stoneIcon1.setBounds(15, 15, 28, 28);
		btn1.addActor(stoneIcon1);

		Label stoneLabel1 = new Label("X 10", GameUtils.getPanelButtonStyle());
		stoneLabel1.setBounds(0, btn1.getHeight() - 33, btn1.getWidth(), 20);
		stoneLabel1.setAlignment(1);
		stoneLabel1.setColor(Color.TAN);
		btn1.addActor(stoneLabel1);

		// 뽑기 버튼
		TextButton btn2 = new TextButton("300", GameUtils.getDarkButton());
		btn2.setName("btn2");
		btn2.setBounds(panel.getWidth() / 2 - 70, btn1.getY(), btn1.getWidth(), btn1.getHeight());
		btn2.getLabelCell().padLeft(20).padTop(20);
		panel.addActor(btn2);

		Image stoneIcon2 = new Image(GameUtils.getAtlas("icon").findRegion("itemShopStone"));
		stoneIcon2.setBounds(15, 15, 28, 28);
		btn2.addActor(stoneIcon2);

		Label stoneLabel2 = new Label("X 30", GameUtils.getPanelButtonStyle());
		stoneLabel2.setBounds(0, btn1.getHeight() - 33, btn1.getWidth(), 20);
		stoneLabel2.setAlignment(1);
		stoneLabel2.setColor(Color.TAN);
		btn2.addActor(stoneLabel2);

		TextButton btn3 = new TextButton("1,000", GameUtils.getDarkButton());
		btn3.setName("btn3");
		btn3.setBounds(panel.getWidth() / 2 + 80, btn1.getY(), btn1.getWidth(), btn1.getHeight());
		btn3.getLabelCell().padLeft(20).padTop(20);
		panel.addActor(btn3);

		Image stoneIcon3 = new Image(GameUtils.getAtlas("icon").findRegion("itemShopStone"));
		stoneIcon3.setBounds(15, 15, 28, 28);
		btn3.addActor(stoneIcon3);

		Label stoneLabel3 = new Label("X 100", GameUtils.getPanelButtonStyle());
		stoneLabel3.setBounds(0, btn1.getHeight() - 33, btn1.getWidth(), 20);
		stoneLabel3.setAlignment(1);
		stoneLabel3.setColor(Color.TAN);
		btn3.addActor(stoneLabel3);

		ChangeListener clickListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {

				TextButton button = (TextButton) actor;

				try {
					String buttonId = button.getName();

					// The button name picks the draw count, and any name but btn2 or btn3 means
					// 10. The cost is 10 stones per draw, so 10, 30 and 100 draws cost 100, 300
					// and 1,000, matching the captions.
					int count = 10;
					if (buttonId.equals("btn2")) {
						count = 30;
					} else if (buttonId.equals("btn3")) {
						count = 100;
					}

					GameSave gameSave = GameSave.getInstance();

					// This local shadows the field of the same name and holds the saved stones; a
					// non-numeric save string throws into the catch before anything is spent.
					int stoneCount = Integer.parseInt(gameSave.getItemShopStone(false));
					int needStoneCount = count * 10;
					// A shortfall shows a message and returns before any stones are changed or
					// rewards rolled.
					if (needStoneCount > stoneCount) {
						DamageDialog dialog = GameUtils.getMessageDialog();
						dialog.showTitle(GameUtils.localize("error.no.itemShopStone"));
						getStage().addActor(dialog);
						return;
					}

					GameSave.getInstance().changeItemShopStone(false, needStoneCount);
					stoneLabel.setText(GameSave.getInstance().getItemShopStone(false));

					// Quest QC20 advances by stones spent, not by number of draws.
					GameData.getInstance().addQuestProgress("QC20", needStoneCount);

					// The dialog is cleared of earlier entries and opened first; addKey below
					// fills it and showResult or showMergeResult displays it.
					SummonPanel summonPanel = GameUtils.showBoxRewardDialog(getStage());
					summonPanel.clearPending();
					summonPanel.openPopup();

					// The map is a field, so without clearing, totals from the previous batch
					// would be granted again.
					rewardCounts.clear();

					for (int i = 0; i < count; i++) {

						int index = rollItem();

						String itemId = itemIds[index];
						String countStr = counts[index];

						// Weapon slots become experience keys: the id's last letter plus an amount
						// from the icon tier. Example: advanced slot 19 is "weaponr" with icon
						// weapon4, so 4*4 = 16; with weapon rank 2 this drops to 14, giving key
						// "r14".
						if (countStr.equals("1~4")) {

							String level = itemId.substring(itemId.length() - 1, itemId.length());
							String rewardId = level;

							String iconText = normalIcons[index];
							if (advanced >= 1)
								iconText = advancedIcons[index];

							int weaponId = 4;
							if (iconText.equals("weapon4")) {
								weaponId = 4;
							} else if (iconText.equals("weapon3")) {
								weaponId = 3;
							} else if (iconText.equals("weapon2")) {
								weaponId = 2;
							} else {
								weaponId = 1;
							}

							// Rank 4 keeps tier*4, ranks 3 and 2 subtract 1 and 2, and any other
							// rank subtracts 3, so the amount ranges from 1 to 16.
							int expCount = weaponId * 4;
							int rank = GameSave.getInstance().getWeaponRank();
							if (rank == 4) {
								// 4 등급이면 그대로 둔다.
							} else if (rank == 3) {
								expCount = expCount - 1;
							} else if (rank == 2) {
								expCount = expCount - 2;
							} else {
								expCount = expCount - 3;
							}

							// 경험치 적립
							rewardId = rewardId + expCount;
							// Weapon keys count hits, adding one per draw rather than an amount.
							if (rewardCounts.get(rewardId) != null) {
								rewardCounts.put(rewardId, rewardCounts.get(rewardId) + 1);
							} else {
								rewardCounts.put(rewardId, 1);
							}

						} else {

							// Other ids sum their amounts, so the four gem slots merge into one
							// gem total; two 300-gem draws and one 100-gem draw give 700.
							if (rewardCounts.get(itemId) != null) {
								rewardCounts.put(itemId, rewardCounts.get(itemId) + Integer.parseInt(countStr));
							} else {
								rewardCounts.put(itemId, Integer.parseInt(countStr));
							}

						}

					}

					for (String itemId : rewardCounts.keySet()) {

						int rewardCount = Integer.parseInt(rewardCounts.get(itemId).toString());

						// Treated as weapon experience only when the key has at most three
						// characters and starts with s, c or r. This matches the keys built above
						// ("s1" to "r16") and excludes ids such as "gem" and "keyB".
						if (itemId.length() <= 3 && (itemId.startsWith("s") || itemId.startsWith("c") || itemId.startsWith("r"))) {

							// 무기 경험치 아이템.
							GameUtils.addWeaponExp(itemId, rewardCount);

							// The number after the prefix is used as the weapon id whose current
							// grade the result row shows, so "c12" looks up weapon 12.
							int weaponId = Integer.parseInt(itemId.substring(1, itemId.length()));
							int curLv = GameData.getInstance().getWeaponGrade(weaponId);
							summonPanel.addKey("weapon", Integer.toString(curLv), itemId, Integer.toString(rewardCount), "");

						} else {

							GameUtils.addReward(itemId, rewardCount);
							summonPanel.addKey("item", "1", itemId, Integer.toString(rewardCount), "");
						}

					}

					// 결과 보기
					if (count > 30) {
						summonPanel.showMergeResult(GameUtils.localize("other.itemShopList2"));
					} else {
						summonPanel.showResult(GameUtils.localize("other.itemShopList2"));
					}

					GameData.getInstance().setFlag("itemShop", true);

				} catch (Exception e) {
					// Exceptions from any step are only printed; steps already done, including the
					// stone change and granted rewards, are not undone.
					e.printStackTrace();
				}
			}
		};

		btn1.addListener(clickListener);
		btn2.addListener(clickListener);
		btn3.addListener(clickListener);

		countLabel = new Label("", GameUtils.getPanelButtonStyle());
		countLabel.setAlignment(1);
		countLabel.setBounds(panel.getWidth() / 2 - 100, -35, 200, 20);
		countLabel.setFontScale(0.92f);

		helpLabel = new Label("", GameUtils.getSecondaryButtonStyle());
		helpLabel.setBounds(panel.getWidth() / 2 - 200, -85, 400, 30);
		helpLabel.setAlignment(1);

		panel.addActor(countLabel);
		panel.addActor(helpLabel);

		// 고정 닫기버튼.
		panel.addActor(createExitButton(panel.getWidth() - 50, panel.getHeight() - 45));

		// 고정 외곽부분 클릭시 remove.
		addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {

				// Only clicks landing on the popup itself, not on its children, reach the bounds
				// test; a point outside panel's rectangle hides the popup.
				if (event.getTarget() instanceof ItemShopPanel) {

					if (x > panel.getX() && x <= panel.getX() + panel.getWidth() && y > panel.getY() && y <= panel.getY() + panel.getHeight()) {

						// 내부클릭
					} else {

						hide(null);
					}
				}

			}

		});

	}

	@Override
	public void openPopup() {
		super.openPopup();

		// Must be set before onEnd runs, because onEnd caps the limit count with it.
		stoneCount = GameData.getInstance().getItemShopStoneMax();

		onEnd();

		helpLabel.setText(GameUtils.localizeWithArg("other.itemShopStone.help", Integer.toString(stoneCount)));

		// While the guide quest is QM12is, opening the shop completes that tutorial step and
		// advances the quest.
		if (GameData.getInstance().getGuideQuestId().equals("QM12is")) {
			GameData.getInstance().setTutorialStep("QM12is", 1);
			GameData.getInstance().advanceQuest();
		}

		// 최고 웨이브 401 이상이면 고급 아이콘을 쓴다.
		if (GameSave.getInstance().getBestWave() >= 401) {

			// The grid was built with normal icons if the wave was below 401 at construction, so
			// only slots 17 to 19, the only ones whose icons differ, are swapped. Each findActor
			// result is null-checked in case the slot is absent.
			if (advanced == 0) {

				try {
					// 만약 이전이면 다시 뜯어서 변경해야 한다.
					Table itemInfo = (Table) itemList.findActor("itemInfo_17");
					if (itemInfo != null) {
						itemInfo.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon2")));
					}
					itemInfo = (Table) itemList.findActor("itemInfo_18");
					if (itemInfo != null) {
						itemInfo.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon3")));
					}
					itemInfo = (Table) itemList.findActor("itemInfo_19");
					if (itemInfo != null) {
						itemInfo.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon4")));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			advanced = 1;
		}

	}

	@Override
	public void onEnd() {

		// The null checks let this run even when the labels have not been built.
		if (stoneLabel != null) {
			stoneLabel.setText(GameSave.getInstance().getItemShopStone(false));
		}

		// Shows the saved limit capped by the maximum, so limit 120 with maximum 100 reads "( 100
		// / 100 )"; a non-numeric limit string throws out of this method.
		int limitCount = Integer.parseInt(GameSave.getInstance().getItemShopStoneLimit());
		if (limitCount > stoneCount) {
			limitCount = stoneCount;
		}

		if (countLabel != null) {
			countLabel.setText("( " + limitCount + " / " + stoneCount + " )");
		}
	}

	public int rollItem() {
		// Walks the indices, giving index i chances[i]*10 consecutive slots before moving on. With
		// weights summing to 100 this fills exactly 1000 slots, and the break stops the walk if
		// the indices run out first.
		if (rollBag.size == 0) {
			// 각 인덱스를 확률(0.1% 단위)만큼 채워 1000개의 뽑기 목록을 만든다.
			int i = 0;
			int n = 0;
			for (int ii = 0; ii < 1000; ii++) {
				if (n >= chances[i] * 10) {
					i++;
					if (i == chances.length)
						break;
					n = 0;
				}
				n++;
				rollBag.add(i);
			}

			// 실제 사용 가능한 인덱스 리스트가 준비되었다면 섞는다.
			rollBag.shuffle();
		}

		// random() returns an element without removing it, so each draw is independent with
		// probability slots/1000, e.g. 2/1000 for keyA.
		return rollBag.random();

	}

}
