/*
 * Shows a quest popup with four tabs whose rows are built by buildRewardRow from four key arrays,
 * tagged D, W, B and C. onEnd copies each quest's double[] from GameData into gauges, reward
 * buttons, level labels and tab badges; index 0 is used as stage or level, 1 as progress, 2 as
 * target, 3 as an offset subtracted on B and C rows, and 4 as the reward. act reruns onEnd through
 * clearQuestState every three seconds. A claim runs through the shared currentQuestId field: a row
 * touch or the receive-all loop sets it and then calls claimQuest or claimQuestOrAd. While
 * batchClaiming is set, per-claim messages are skipped and pendingGems collects the batch total.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.ui.ProgressGauge;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.Color;
import java.util.HashMap;
import java.util.Locale;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class QuestWindow extends BasePopup {

	TextButton tabQuest1;
	Image tabIcon1;
	TextButton tabQuest2;
	Image tabIcon2;
	TextButton tabQuest3;
	Image tabIcon3;
	TextButton tabQuest4;
	Image tabIcon4;
	
	/**
	 * One scroll pane per tab. dRewardList is built in the constructor, while the other three stay
	 * null until their tab is first selected; onEnd and the tab listener test for that null.
	 */
	ScrollPane dRewardList;
	ScrollPane wTabList;
	ScrollPane gTabList;
	ScrollPane bTabList;
	/**
	 * The key arrays are read from GameData once, when the popup is created, and row order on
	 * screen follows array order.
	 */
	String[] dQuestKeys = GameData.getInstance().dailyQuestIds;
	String[] wQuestKeys = GameData.getInstance().weeklyQuestIds;
	String[] bQuestKeys = GameData.getInstance().battleQuestIds;
	String[] cQuestKeys = GameData.getInstance().challengeQuestIds;
	/**
	 * Id of the quest that the next claimQuest or claimQuestOrAd call acts on; the empty string
	 * makes both return at once.
	 */
	private String currentQuestId = "";
	boolean busy = false;
	float elapsedTime = 0f;
	float refreshTimer = 0f;
	/**
	 * Running reward total for one receive-all pass. Every successful claim adds to it, and the
	 * receive-all listener shows it and then resets it to 0.
	 */
	int pendingGems = 0;
	/**
	 * While true, the claim methods skip their own reward message, sound and badge update, so a
	 * receive-all pass shows a single summary.
	 */
	boolean batchClaiming = false;
	Table listPanel;
	ProgressBar.ProgressBarStyle barStyle;
	TextButton.TextButtonStyle rewardButtonStyle;
	TextButton receiveAllButton;

	/**
	 * Builds the 600 by 800 panel, the four tabs, the receive-all button and the first list; the
	 * lists for tabs 2 to 4 are created later by the tab listener.
	 */
	public QuestWindow(String str, Window.WindowStyle config) {
		super(str, config);
		
		// listPanel is the parent of every tab list, so findActor on it reaches a row button on
		// any tab.
		listPanel = new Table();
		listPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg3")));
		listPanel.setBounds(0, 80, 600, 800);
		
		Actor image = new Image(GameUtils.getAtlas("gui").findRegion("titleBg3"));
		image.setBounds(listPanel.getWidth() / 2 - 190, listPanel.getHeight() - 15, 380, 70);
		listPanel.addActor(image);

		Label label = new Label(GameUtils.localize("other.quest"), GameUtils.getPrimaryButtonStyle());
		label.setBounds(image.getX(), image.getY() + 5, 380, 70);
		label.setAlignment(1);
		listPanel.addActor(label);
				
		Color textColor = new Color();
		textColor.set(0.3f, 0.7f, 0.3f, 1.0f);
		barStyle = new ProgressBar.ProgressBarStyle();
		// The gauge's filled part and its track share one color; the track texture is created 0
		// wide and 16 high.
		barStyle.knobBefore = GameUtils.createColoredTexture(200, 16, textColor);
		barStyle.background = GameUtils.createColoredTexture(0, 16, textColor);
		
		TextButton.TextButtonStyle buttonStyle1 = new TextButton.TextButtonStyle();
		buttonStyle1.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
		buttonStyle1.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal"));
		buttonStyle1.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pass_reward_bg_dim"));
		buttonStyle1.checked = buttonStyle1.down;
		
		// Style shared by every row reward button; its disabled drawable is what a row that cannot
		// be claimed shows.
		rewardButtonStyle = new TextButton.TextButtonStyle();
		rewardButtonStyle.font = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
		rewardButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_green"));
		rewardButtonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_dark"));
		rewardButtonStyle.disabled = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("common_btn_disable"));
		
		tabQuest1 = new TextButton(GameUtils.localize("quest.tab1"), buttonStyle1);
		tabQuest1.setBounds(45, 710, 110, 45);

		// Badges start hidden; onEnd shows one whenever its tab has a quest that can be claimed.
		tabIcon1 = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
		tabIcon1.setVisible(false);
		tabIcon1.setPosition(tabQuest1.getWidth() - 20, 25);
		tabQuest1.addActor(tabIcon1);
		listPanel.addActor(tabQuest1);

		tabQuest2 = new TextButton(GameUtils.localize("quest.tab2"), buttonStyle1);
		tabQuest2.setBounds(tabQuest1.getX() + tabQuest1.getWidth() + 5, tabQuest1.getY(), tabQuest1.getWidth(), tabQuest1.getHeight());
		tabIcon2 = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
		tabIcon2.setVisible(false);
		tabIcon2.setPosition(tabQuest1.getWidth() - 20, 25);
		tabQuest2.addActor(tabIcon2);
		listPanel.addActor(tabQuest2);

		tabQuest3 = new TextButton(GameUtils.localize("quest.tab3"), buttonStyle1);
		tabQuest3.setBounds(tabQuest2.getX() + tabQuest2.getWidth() + 5, tabQuest1.getY(), tabQuest1.getWidth(), tabQuest1.getHeight());
		tabIcon3 = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
		tabIcon3.setVisible(false);
		tabIcon3.setPosition(tabQuest1.getWidth() - 20, 25);
		tabQuest3.addActor(tabIcon3);
		listPanel.addActor(tabQuest3);

		tabQuest4 = new TextButton(GameUtils.localize("quest.tab4"), buttonStyle1);
		tabQuest4.setBounds(tabQuest3.getX() + tabQuest3.getWidth() + 5, tabQuest1.getY(), tabQuest1.getWidth(), tabQuest1.getHeight());
		tabIcon4 = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
		tabIcon4.setVisible(false);
		tabIcon4.setPosition(tabQuest1.getWidth() - 20, 25);
		tabQuest4.addActor(tabIcon4);
		listPanel.addActor(tabQuest4);

		tabQuest1.getLabel().setFontScale(0.95f);
		tabQuest2.getLabel().setFontScale(0.95f);
		tabQuest3.getLabel().setFontScale(0.95f);
		tabQuest4.getLabel().setFontScale(0.95f);
		// Outside Korean, the fourth tab's label is drawn smaller still, 0.76 instead of 0.95.
		if (!(GameSave.getInstance().getLanguage().equals("ko"))) tabQuest4.getLabel().setFontScale(0.76f);
		
		Image line = new Image(GameUtils.getAtlas("gui").findRegion("line"));
		line.setBounds(30, 706, 540, 4);
		listPanel.addActor(line);
		
		ChangeListener clickListener = new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor target) {
				// A ChangeEvent also fires for the tab being unchecked, so only the newly checked
				// tab runs the rest.
				if (!((TextButton) target).isChecked()) {
					return;
				}
				SoundManager.getInstance().playEffect("uiClick1");

				// Only the list that matches the checked tab stays visible; lists not built yet
				// are skipped.
				if (dRewardList != null) dRewardList.setVisible(tabQuest1.isChecked());
				if (wTabList != null) wTabList.setVisible(tabQuest2.isChecked());
				if (gTabList != null) gTabList.setVisible(tabQuest3.isChecked());
				if (bTabList != null) bTabList.setVisible(tabQuest4.isChecked());

				// Receive-all follows the checked tab's badge: it is enabled only while that badge
				// is visible.
				if (tabQuest1.isChecked()) {
					if (tabIcon1.isVisible()) {
						receiveAllButton.setDisabled(false);
					} else {
						receiveAllButton.setDisabled(true);
					}
				} else if (tabQuest2.isChecked()) {
					// Tabs 2 to 4 build their list on first selection only. Calling
					// onEnd right after fills the new bars and buttons instead of
					// leaving the initial values until the next 3-second refresh.
					if (wTabList == null) {
						Table wq = new Table();
						wq.top();
						wTabList = new ScrollPane(wq, new ScrollPane.ScrollPaneStyle());
						wTabList.setFadeScrollBars(false);
						wTabList.setBounds(0, 60, 600, 630);

						for (int i = 0; i < wQuestKeys.length; i++) {
							wq.add(buildRewardRow(wQuestKeys[i], "W")).width(540).height(110).padBottom(5).row();
						}
						listPanel.addActor(wTabList);
						onEnd();
					}
					if (tabIcon2.isVisible()) {
						receiveAllButton.setDisabled(false);
					} else {
						receiveAllButton.setDisabled(true);
					}
				} else if (tabQuest3.isChecked()) {
					if (tabIcon3.isVisible()) {
						receiveAllButton.setDisabled(false);
					} else {
						receiveAllButton.setDisabled(true);
					}
					// Tab 3 rows come from bQuestKeys tagged B and carry level labels; here the
					// receive-all state is set from the badge before the list is built.
					if (gTabList == null) {
						Table l1 = new Table();
						l1.top();
						gTabList = new ScrollPane(l1, new ScrollPane.ScrollPaneStyle());
						gTabList.setFadeScrollBars(false);
						gTabList.setBounds(0, 60, 600, 630);

						for (int i = 0; i < bQuestKeys.length; i++) {
							l1.add(buildRewardRow(bQuestKeys[i], "B")).width(540).height(110).padBottom(5).row();
						}
						listPanel.addActor(gTabList);
						
						onEnd();
					}
				} else if (tabQuest4.isChecked()) {
					// Tab 4 rows come from cQuestKeys tagged C, which show a skill stone icon
					// instead of a gem.
					if (tabIcon4.isVisible()) {
						receiveAllButton.setDisabled(false);
					}
					if (bTabList == null) {
						Table l1 = new Table();
						l1.top();
						bTabList = new ScrollPane(l1, new ScrollPane.ScrollPaneStyle());
						bTabList.setFadeScrollBars(false);
						bTabList.setBounds(0, 60, 600, 630);
						
						for (int i = 0; i < cQuestKeys.length; i++) {
							l1.add(buildRewardRow(cQuestKeys[i], "C")).width(540).height(110).padBottom(5).row();
						}
						listPanel.addActor(bTabList);
						
						onEnd();
					}
				}
			}
		};
		
		ButtonGroup<TextButton> buttonGroup = new ButtonGroup<TextButton>();
		// A min and max check count of 1 keep exactly one tab checked, so clicking the checked tab
		// again does not uncheck it.
		buttonGroup.setMinCheckCount(1);
		buttonGroup.setMaxCheckCount(1);
		buttonGroup.add(tabQuest1);
		buttonGroup.add(tabQuest2);
		buttonGroup.add(tabQuest3);
		buttonGroup.add(tabQuest4);
		
		tabQuest1.addListener(clickListener);
		tabQuest2.addListener(clickListener);
		tabQuest3.addListener(clickListener);
		tabQuest4.addListener(clickListener);
		
		// Placed below the panel at y -85; the outside-click listener leaves an 80-pixel margin
		// under the panel, so taps in that area do not close the popup.
		receiveAllButton = new TextButton(GameUtils.localize("other.all.receive"), GameUtils.getDarkBlueButton());
		receiveAllButton.setBounds(listPanel.getWidth() / 2 - 90, -85, 180, 80);
		receiveAllButton.setDisabled(true);
		listPanel.addActor(receiveAllButton);
		receiveAllButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor target) {
				
				// Resets the total and raises batchClaiming before the loop, so each claim only
				// adds to pendingGems.
				pendingGems = 0;
				batchClaiming = true;
				if (tabQuest1.isChecked()) {
					// D quests are claimed from the last key to the first, and only when complete.
					// Each non-QD0 claim adds 1 to QD0's progress, so a QD0 placed earlier in the
					// array is checked after those additions.
					for (int idx = dQuestKeys.length - 1; idx >= 0; idx--) {
						String key = dQuestKeys[idx];
						if (GameData.getInstance().isQuestComplete(key, "D")) {
							currentQuestId = key;
							claimQuest();
						}
					}
					
					if (tabIcon1 != null) tabIcon1.setVisible(false);
					// The summary formats the sum with digit grouping, so 1234 shows as 1,234.
					GameUtils.showTextMessage(getStage(), GameUtils.localize("other.reward.quest"), "gem", String.format(Locale.KOREA, "%,d", pendingGems));
				}else if (tabQuest2.isChecked()) {
					// Only W quests whose data exists and whose stage is 1 or lower are passed on.
					// Stage-2 rows, which need the shop pack or an ad, stay out of a batch.
					for (int idx = 0; idx < wQuestKeys.length; idx++) {
						currentQuestId = wQuestKeys[idx];
						double[] d1s = GameData.getInstance().getQuestData(currentQuestId);
						if (d1s != null && (int) d1s[0] <= 1) {
							claimQuestOrAd();
						}
					}
					if (tabIcon2 != null) tabIcon2.setVisible(false);
					GameUtils.showTextMessage(getStage(), GameUtils.localize("other.reward.quest"), "gem", String.format(Locale.KOREA, "%,d", pendingGems));
				}else if (tabQuest3.isChecked()) {
					// Every B key is tried. claimQuest itself returns early for rows whose button
					// is disabled or whose getQuestRewardAmount is not positive.
					for (int idx = 0; idx < bQuestKeys.length; idx++) {
						currentQuestId = bQuestKeys[idx];
						claimQuest();
					}
					if (tabIcon3 != null) tabIcon3.setVisible(false);
					GameUtils.showTextMessage(getStage(), GameUtils.localize("other.reward.quest"), "gem", String.format(Locale.KOREA, "%,d", pendingGems));
				}else if (tabQuest4.isChecked()) {
					for (int idx = 0; idx < cQuestKeys.length; idx++) {
						currentQuestId = cQuestKeys[idx];
						claimQuest();
					}
					if (tabIcon4 != null) tabIcon4.setVisible(false);
					// This summary uses the skill stone icon, since claimQuest pays keys starting
					// with QC in skill stones.
					GameUtils.showTextMessage(getStage(), GameUtils.localize("other.reward.quest"), "skillStone", String.format(Locale.KOREA, "%,d", pendingGems));
				}else {
					return;
				}
				SoundManager.getInstance().playEffect("btnClick1");
				
				// Cleared after the summary, so later single claims show their own message again.
				batchClaiming = false;
				pendingGems = 0;
				receiveAllButton.setDisabled(true);
			}
		});
		Table listPanel2 = new Table();
		listPanel2.top();
		dRewardList = new ScrollPane(listPanel2, new ScrollPane.ScrollPaneStyle());
		dRewardList.setFadeScrollBars(false);
		dRewardList.setBounds(0, 60, 600, 630);
		for (int idx = 0; idx < dQuestKeys.length; idx++) {
			listPanel2.add(buildRewardRow(dQuestKeys[idx], "D")).width(540).height(110).padBottom(5).row();
		}
		listPanel.addActor(dRewardList);
		getContentTable().addActor(listPanel);
		
		listPanel.addActor(createExitButton(listPanel.getWidth() - 60.0f, listPanel.getHeight()));
		
		// A click whose target is the window itself closes the popup when it lands outside the
		// panel's bounds widened 80 pixels downward. Clicks on the panel's children have other
		// targets and never reach the hide call.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				if (e.getTarget() instanceof QuestWindow) {
					if ((x > listPanel.getX() && x <= (listPanel.getX() + listPanel.getWidth())) && (y > (listPanel.getY() - 80) && y <= (listPanel.getY() + listPanel.getHeight()))) {
						return;
					}
					hide(null);
				}
			}
		});
	}

	@Override
	public void openPopup() {
		// Resets batch state and refreshes all rows on every open. When the guide quest is QM12q,
		// opening this popup marks its tutorial step 1 and advances the guide.
		super.openPopup();
		pendingGems = 0;
		batchClaiming = false;
		clearQuestState();
		if (GameData.getInstance().getGuideQuestId().equals("QM12q")) {
			GameData.getInstance().setTutorialStep("QM12q", 1);
			GameData.getInstance().advanceQuest();
		}
	}

	/**
	 * Rebuilds all visible quest state from GameData's quest map, then syncs receive-all with the
	 * checked tab. Quests with no entry in the map keep their current display.
	 */
	@Override
	public void onEnd() {
		Actor image;
		HashMap<String, double[]> gameRes = GameData.getInstance().getQuestMap();

		if (dRewardList != null) {
			boolean completedExists = false;
			for (int idx = 0; idx < dQuestKeys.length; idx++) {
				String questKey = dQuestKeys[idx];
				if (gameRes.get(questKey) != null) {
					double[] d1s = gameRes.get(questKey);
					double currentProgress = d1s[1];
					{
						double maxProgress = d1s[2];
						// Progress is clamped for display, so 7 of 5 shows as a full bar of 5 of
						// 5.
						if (currentProgress > maxProgress) currentProgress = maxProgress;
					}
					ProgressGauge barActor = (ProgressGauge) dRewardList.findActor("barActor_" + questKey);
					if (barActor != null) {
						barActor.setProgressValues(currentProgress, d1s[2]);
					}
					{
						TextButton rewardBtn = (TextButton) dRewardList.findActor("rewardBtn_" + questKey);
						if (rewardBtn != null) {
							// The D badge lights when any listed row has a complete quest.
							if (GameData.getInstance().isQuestComplete(questKey, "D")) {
								rewardBtn.setDisabled(false);
								completedExists = true;
							} else {
								rewardBtn.setDisabled(true);
							}
						}
					}
				}
			}
			image = tabIcon1;
			if (completedExists) {
				if (image != null) image.setVisible(true);
			} else {
				if (image != null) image.setVisible(false);
			}
		}

		if (wTabList != null) {
			boolean completedExists = false;
			for (String questKey : wQuestKeys) {
				if (gameRes.get(questKey) != null) {
					double[] d1s = gameRes.get(questKey);
					// The W button enables while getQuestRewardCount(key) is at least 1. The tab
					// badge also requires stage 1 or lower, so stage-2 rows enable their button
					// without lighting the badge.
					int stage = (int) d1s[0];
					double current = d1s[1];
					double max = d1s[2];

					ProgressGauge barActor = (ProgressGauge) wTabList.findActor("barActor_" + questKey);
					if (barActor != null) {
						barActor.setProgressValues(current, max);
					}
					TextButton rewardBtn = (TextButton) wTabList.findActor("rewardBtn_" + questKey);
					if (rewardBtn != null) {
						if (GameData.getInstance().getQuestRewardCount(questKey) >= 1) {
							rewardBtn.setDisabled(false);
							if (stage <= 1)
								completedExists = true;
						} else {
							rewardBtn.setDisabled(true);
						}
					}
				}
			}
			image = tabIcon2;
			if (completedExists) {
				if (image != null) image.setVisible(true);
			} else {
				if (image != null) image.setVisible(false);
			}
		}else {
			// While a tab's list is not built yet, its badge still follows isQuestComplete for
			// each key, so the badge can appear before the tab is ever opened.
			boolean isTrueState = false;
			for (String questKey : wQuestKeys) {
				if (GameData.getInstance().isQuestComplete(questKey, "W")) {
					isTrueState = true;
					break;
				}

			}
			if (!isTrueState) {
				if (tabIcon2 != null) tabIcon2.setVisible(false);
			} else {
				if (tabIcon2 != null) tabIcon2.setVisible(true);
			}
		}

		if (gTabList != null) {
			boolean trueState = false;
			for (String questKey : bQuestKeys) {
				if (gameRes.get(questKey) != null) {
					double[] d1s = gameRes.get(questKey);
					// B and C gauges show progress above the offset in index 3: with index 1 at
					// 35, index 2 at 50 and index 3 at 20, the bar reads 15 of 30.
					double getSubPoint = d1s[3];
					double currentProgress = d1s[1] - getSubPoint;
					double maxProgress = d1s[2] - getSubPoint;
					ProgressGauge barActor = (ProgressGauge) gTabList.findActor("barActor_" + questKey);

					if (barActor != null) {
						barActor.setProgressValues(currentProgress, maxProgress);
						// QB0 keeps the offset bar, but its text shows the raw totals, and it gets
						// no level label.
						if (questKey.equals("QB0")) {
							barActor.setValueText(((int) d1s[1]) + " / " + ((int) d1s[2]));
						}
					}

					// The level shown is index 0 minus 1, so a stored 4 reads Lv 3.
					if (!questKey.equals("QB0")) {
						Label levelLb = (Label) gTabList.findActor("levelLb_" + questKey);
						if (levelLb != null)
							levelLb.setText("Lv " + ((int) (d1s[0] - 1)));
					}

					TextButton rewardBtn = (TextButton) gTabList.findActor("rewardBtn_" + questKey);
					if (rewardBtn != null) {
						if (GameData.getInstance().isQuestComplete(questKey, "B")) {
							rewardBtn.setDisabled(false);
							trueState = true;
						} else {
							rewardBtn.setDisabled(true);
						}
						// The button text is the reward, with a multiplier when more than one
						// reward is waiting: a reward of 30 and a count of 2 give 30 X 2.
						String labelText = Integer.toString((int) d1s[4]);
						int qrc = GameData.getInstance().getQuestRewardCount(questKey);
						if (qrc > 1) labelText += " X " + qrc;
						rewardBtn.setText(labelText);
					}
				}
			}
			image = tabIcon3;
			if (!trueState) {
				if (image != null) image.setVisible(false);
			} else {
				if (image != null) image.setVisible(true);
			}
		}else {
			boolean isTrueState = false;
			for (String questKey : bQuestKeys) {
				if (GameData.getInstance().isQuestComplete(questKey, "B")) {
					isTrueState = true;
					break;
				}

			}
			if (!isTrueState) {
				if (tabIcon3 != null) tabIcon3.setVisible(false);
			} else {
				if (tabIcon3 != null) tabIcon3.setVisible(true);
			}
		}

		// C rows follow the B logic, except that every row, QC0 included, gets a level label.
		if (bTabList != null) {
			boolean completedExists = false;
			for (String questKey : cQuestKeys) {
				if (gameRes.get(questKey) != null) {
					double[] d1s = gameRes.get(questKey);
					double getSubPoint = d1s[3];
					double currentProgress = d1s[1] - getSubPoint;
					double maxProgress = d1s[2] - getSubPoint;

					ProgressGauge barActor = (ProgressGauge) bTabList.findActor("barActor_" + questKey);
					if (barActor != null) {
						barActor.setProgressValues(currentProgress, maxProgress);
						if (questKey.equals("QC0")) {
							barActor.setValueText(((int) d1s[1]) + " / " + ((int) d1s[2]));
						}
					}

					Label levelLb = (Label) bTabList.findActor("levelLb_" + questKey);
					if (levelLb != null)
						levelLb.setText("Lv " + ((int) (d1s[0] - 1)));

					TextButton rewardBtn = (TextButton) bTabList.findActor("rewardBtn_" + questKey);
					if (rewardBtn != null) {
						if (GameData.getInstance().isQuestComplete(questKey, "C")) {
							rewardBtn.setDisabled(false);
							completedExists = true;
						} else {
							rewardBtn.setDisabled(true);
						}
						String labelText = Integer.toString((int) d1s[4]);
						int qrc = GameData.getInstance().getQuestRewardCount(questKey);
						if (qrc > 1) labelText += " X " + qrc;
						rewardBtn.setText(labelText);
					}
				}
			}
			image = tabIcon4;
			if (!completedExists) {
				if (image != null) image.setVisible(false);
			} else {
				if (image != null) image.setVisible(true);
			}
		}else {
			boolean isTrueState = false;
			for (String questKey : cQuestKeys) {
				if (GameData.getInstance().isQuestComplete(questKey, "C")) {
					isTrueState = true;
					break;
				}

			}
			if (!isTrueState) {
				if (tabIcon4 != null) tabIcon4.setVisible(false);
			} else {
				if (tabIcon4 != null) tabIcon4.setVisible(true);
			}
		}

		// Receive-all ends enabled exactly when the checked tab's badge is visible.
		if (tabQuest1.isChecked() && tabIcon1 != null) {
			if (receiveAllButton == null) return;
			receiveAllButton.setDisabled(!tabIcon1.isVisible());
		}else if (tabQuest2.isChecked() && tabIcon2 != null) {
			if (receiveAllButton == null) return;
			receiveAllButton.setDisabled(!tabIcon2.isVisible());
		}else if (tabQuest3.isChecked() && tabIcon3 != null) {
			if (receiveAllButton == null) return;
			receiveAllButton.setDisabled(!tabIcon3.isVisible());
		}else if (tabQuest4.isChecked()) {
			if (tabIcon4 == null) return;
			if (receiveAllButton == null) return;
			receiveAllButton.setDisabled(!tabIcon4.isVisible());
		}
	}

	/**
	 * Pays a W quest through GameData.claimQuest and mirrors the result on its row; a refused
	 * claim returns with nothing changed. The data is read again after the claim, so the stage
	 * tests below see the post-claim stage, and the payout is index 4 in gems, also added to
	 * pendingGems.
	 */
	public void claimQuestReward(String questKey, TextButton rewardBtn) {
		if (!GameData.getInstance().claimQuest(questKey)) {
			return;
		}

		double[] d1s = GameData.getInstance().getQuestData(questKey);
		int diaAdd = (int) d1s[4];
		// Claiming any W quest but QW0 adds 1 to QW0's progress while the post-claim stage is 2 or
		// lower, then refreshes QW0's gauge and button.
		if (!questKey.equals("QW0")) {
			int questStage = (int) d1s[0];
			if (questStage <= 2) {
				GameData.getInstance().addQuestProgress("QW0", 1.0f);
				double[] d2s = GameData.getInstance().getQuestData("QW0");
				ProgressGauge barActor = (ProgressGauge) wTabList.findActor("barActor_QW0");
				if (barActor != null) {
					barActor.setProgressValues(d2s[1], d2s[2]);
				}
				TextButton rBtn2 = (TextButton) wTabList.findActor("rewardBtn_QW0");
				if (rBtn2 != null) {
					if (GameData.getInstance().isQuestComplete("QW0", "W")) {
						rBtn2.setDisabled(false);
					} else {
						rBtn2.setDisabled(true);
					}
				}
			}
			// Stage 3 shows the finished label with no ad icon. Any other stage shows the ad icon,
			// marking that claimQuestOrAd asks for the shop pack or an ad at stage 2.
			if (questStage == 3) {
				rewardBtn.setText("");
				rewardBtn.setDisabled(true);
				Label finishLb = (Label) rewardBtn.findActor("finishLb");
				if (finishLb != null) {
					finishLb.setVisible(true);
				}
				Image adsImg = (Image) rewardBtn.findActor("adsImg");
				if (adsImg != null) {
					adsImg.setVisible(false);
				}
			} else {
				Image adsImg = (Image) rewardBtn.findActor("adsImg");
				if (adsImg != null) {
					adsImg.setVisible(true);
				}
			}
		} else if (GameData.getInstance().isQuestFinished(questKey)) {
			rewardBtn.setText("");
			rewardBtn.setDisabled(true);
			Label finishLb = (Label) rewardBtn.findActor("finishLb");
			if (finishLb != null) {
				finishLb.setVisible(true);
			}
		}

		// Scans the W keys, skipping empty ones, to decide whether the tab badge and receive-all
		// stay on after this claim; during a batch only the total is kept.
		boolean gemQuestsLeft = false;
		for (int idx = 0; idx < wQuestKeys.length; idx++) {
			if (wQuestKeys[idx].length() > 0 && GameData.getInstance().isQuestComplete(wQuestKeys[idx], "W")) {
				gemQuestsLeft = true;
				break;
			}
		}
		pendingGems += diaAdd;
		if (!batchClaiming) {
			if (gemQuestsLeft) {
				if (tabIcon2 != null) tabIcon2.setVisible(true);
				receiveAllButton.setDisabled(false);
			} else {
				if (tabIcon2 != null) tabIcon2.setVisible(false);
				receiveAllButton.setDisabled(true);
			}
		}
		GameSave.getInstance().changeGem(true, diaAdd);
		GameData.getInstance().refreshResources();
		if (!batchClaiming) {
			GameUtils.showTextMessage(getStage(), GameUtils.localize("other.reward.quest"), "gem", String.format(Locale.KOREA, "%,d", diaAdd));
			SoundManager.getInstance().playEffect("btnClick1");
		}
	}

	/**
	 * Clears per-claim state and refreshes the view. act calls this every three seconds, so
	 * currentQuestId is reset to empty at each refresh.
	 */
	public void clearQuestState() {
		busy = false;
		elapsedTime = 0f;
		refreshTimer = 0f;
		currentQuestId = "";
		onEnd();
	}

	/**
	 * Restores D buttons, and W buttons when includeGold is true and the W list exists, to the
	 * formatted index 4 reward, with finished labels and ad icons hidden. Enabled state is left
	 * unchanged.
	 */
	public void refreshRewardLabels(boolean includeGold) {
		for (int idx = 0; idx < dQuestKeys.length; idx++) {
			TextButton rewardBtn = (TextButton) dRewardList.findActor("rewardBtn_" + dQuestKeys[idx]);
			if (rewardBtn != null) {
				rewardBtn.setText(GameUtils.formatLargeNumber((int) GameData.getInstance().getQuestData(dQuestKeys[idx])[4], 5));
				Label finishLb = (Label) rewardBtn.findActor("finishLb");
				if (finishLb != null) {
					finishLb.setVisible(false);
				}
			}
		}

		if (includeGold && wTabList != null) {
			for (int idx = 0; idx < wQuestKeys.length; idx++) {
				TextButton rewardBtn = (TextButton) wTabList.findActor("rewardBtn_" + wQuestKeys[idx]);
				if (rewardBtn != null) {
					rewardBtn.setText(GameUtils.formatLargeNumber((int) GameData.getInstance().getQuestData(wQuestKeys[idx])[4], 5));
					Label finishLb = (Label) rewardBtn.findActor("finishLb");
					if (finishLb != null) {
						finishLb.setVisible(false);
					}
					Image adsImg = (Image) rewardBtn.findActor("adsImg");
					if (adsImg != null) {
						adsImg.setVisible(false);
					}
				}
			}
		}
	}

	/**
	 * Claims the reward for currentQuestId. An empty id, or a disabled reward button,
	 * aborts with busy cleared. Non-QD quests also need a positive getQuestRewardAmount, while QD
	 * quests pay d1s[4]. Exceptions are printed and swallowed, and any updates made before one
	 * stay in place.
	 */
	public void claimQuest() {
		if (currentQuestId.equals("")) {
			busy = false;
			return;
		}
		String questKey;
		int rewardAmount;
		int diaAdd;
		boolean gemQuestsLeft;
		double[] d1s;
		// Finds the row button on whichever tab it sits; a disabled button stops the claim.
		TextButton rewardBtn = (TextButton) listPanel.findActor("rewardBtn_" + currentQuestId);
		if (rewardBtn != null) {
			if (rewardBtn.isDisabled()) {
				busy = false;
				return;
			}
		}

		try {
			questKey = currentQuestId;
			rewardAmount = 0;
			// Non-QD quests must first report a positive reward amount. That amount is what the QC
			// and final branches pay, while QW claims later replace it with index 4.
			if (!questKey.startsWith("QD")) {
				rewardAmount = GameData.getInstance().getQuestRewardAmount(questKey);
				if (rewardAmount <= 0)
					return;
			}
			// A refused claim disables the row button, so it stays off until onEnd enables it
			// again.
			if (!GameData.getInstance().claimQuest(questKey)) {
				if (rewardBtn == null)
					return;
				rewardBtn.setDisabled(true);
				return;
			}
			// The data is read after the claim, so index 4 and the stage reflect the post-claim
			// state.
			d1s = GameData.getInstance().getQuestData(questKey);
			diaAdd = (int) d1s[4];
			if (questKey.startsWith("QD")) {
				// Every D claim except QD0 itself adds 1 to QD0 and to QWD, then refreshes QD0's
				// row so it can become claimable at once.
				if (!questKey.equals("QD0")) {
					GameData.getInstance().addQuestProgress("QD0", 1.0f);
					GameData.getInstance().addQuestProgress("QWD", 1.0f);
					double[] d2s = GameData.getInstance().getQuestData("QD0");
					ProgressGauge barActor = (ProgressGauge) dRewardList.findActor("barActor_QD0");
					if (barActor != null) {
						barActor.setProgressValues(d2s[1], d2s[2]);
					}
					TextButton rBtn2 = (TextButton) dRewardList.findActor("rewardBtn_QD0");
					if (rBtn2 != null) {
						if (GameData.getInstance().isQuestComplete("QD0", "D")) {
							rBtn2.setDisabled(false);
						} else {
							rBtn2.setDisabled(true);
						}
					}
				}
				if (GameData.getInstance().isQuestFinished(questKey)) {
					rewardBtn.setText("");
					Label finishLb = (Label) rewardBtn.findActor("finishLb");
					if (finishLb != null) {
						finishLb.setVisible(true);
					}
				}
				// Recomputes whether any D quest can still be claimed, to set the badge and
				// receive-all after a single claim.
				gemQuestsLeft = false;
				for (int idx = 0; idx < dQuestKeys.length; idx++) {
					if (dQuestKeys[idx].length() > 0) {
						if (GameData.getInstance().isQuestComplete(dQuestKeys[idx], "D")) {
							gemQuestsLeft = true;
							break;
						}
					}
				}
				pendingGems += diaAdd;
				if (!batchClaiming) {
					if (!gemQuestsLeft) {
						if (tabIcon1 != null) tabIcon1.setVisible(false);
						receiveAllButton.setDisabled(true);
					}else {
						if (tabIcon1 != null) tabIcon1.setVisible(true);
						receiveAllButton.setDisabled(false);
					}
				}
				// D and W claims pay the post-claim index 4 value.
				rewardAmount = diaAdd;
			} else if (questKey.startsWith("QW")) {
				if (!questKey.equals("QW0")) {
					int questStage = (int) d1s[0];
					if (questStage <= 2) {
						double[] d2s;
						GameData.getInstance().addQuestProgress("QW0", 1.0f);
						d2s = GameData.getInstance().getQuestData("QW0");
						ProgressGauge barActor = (ProgressGauge) wTabList.findActor("barActor_QW0");
						if (barActor != null) {
							barActor.setProgressValues(d2s[1], d2s[2]);
						}
						TextButton rBtn2 = (TextButton) wTabList.findActor("rewardBtn_QW0");
						if (rBtn2 != null) {
							if (GameData.getInstance().isQuestComplete("QW0", "W")) {
								rBtn2.setDisabled(false);
							} else {
								rBtn2.setDisabled(true);
							}
						}
					}
					if (questStage == 3) {
						rewardBtn.setText("");
						Label finishLb = (Label) rewardBtn.findActor("finishLb");
						if (finishLb != null)
							finishLb.setVisible(true);
						Image adsImg = (Image) rewardBtn.findActor("adsImg");
						if (adsImg != null) {
							adsImg.setVisible(false);
						}
					} else {
						Image adsImg = (Image) rewardBtn.findActor("adsImg");
						if (adsImg != null) {
							adsImg.setVisible(true);
						}
					}
				} else if (GameData.getInstance().isQuestFinished(questKey)) {
					rewardBtn.setText("");
					Label finishLb = (Label) rewardBtn.findActor("finishLb");
					if (finishLb != null)
						finishLb.setVisible(true);
				}
				gemQuestsLeft = false;
				for (int idx = 0; idx < wQuestKeys.length; idx++) {
					if (wQuestKeys[idx].length() > 0) {
						if (GameData.getInstance().isQuestComplete(wQuestKeys[idx], "W")) {
							gemQuestsLeft = true;
							break;
						}
					}
				}
				pendingGems += diaAdd;
				if (!batchClaiming) {
					if (!gemQuestsLeft) {
						if (tabIcon2 != null) tabIcon2.setVisible(false);
						receiveAllButton.setDisabled(true);
					}else {
						if (tabIcon2 != null) tabIcon2.setVisible(true);
						receiveAllButton.setDisabled(false);
					}
				}
				rewardAmount = diaAdd;
			} else if (questKey.startsWith("QC")) {
				// QC rows redisplay progress above the index 3 offset and the new level. The
				// button shows index 4, while the payout is rewardAmount.
				double getSubPoint = d1s[3];
				double subCurrentProgress = d1s[1] - getSubPoint;
				double subMaxProgress = d1s[2] - getSubPoint;
				ProgressGauge barActor = (ProgressGauge) bTabList.findActor("barActor_" + questKey);
				if (barActor != null) {
					barActor.setProgressValues(subCurrentProgress, subMaxProgress);
					if (questKey.equals("QC0")) {
						barActor.setValueText(((int) d1s[1]) + " / " + ((int) d1s[2]));
					}
				}

				Label levelLb = (Label) bTabList.findActor("levelLb_" + questKey);
				if (levelLb != null)
					levelLb.setText("Lv " + ((int) (d1s[0] - 1)));

				rewardBtn.setText(Integer.toString(diaAdd));
				pendingGems += rewardAmount;

				if (!batchClaiming) {
					gemQuestsLeft = false;
					for (int idx = 0; idx < cQuestKeys.length; idx++) {
						if (GameData.getInstance().isQuestComplete(cQuestKeys[idx], "C")) {
							gemQuestsLeft = true;
							break;
						}
					}
					if (!gemQuestsLeft) {
						if (tabIcon4 != null) tabIcon4.setVisible(false);
						receiveAllButton.setDisabled(true);
					}else {
						if (tabIcon4 != null) tabIcon4.setVisible(true);
						receiveAllButton.setDisabled(false);
					}
				}
			} else {
				// Remaining prefixes are handled as B rows on the tab 3 list, with QB0 again
				// showing raw totals and no level label.
				double getSubPoint = d1s[3];
				double subCurrentProgress = d1s[1] - getSubPoint;
				double subMaxProgress = d1s[2] - getSubPoint;

				ProgressGauge barActor = (ProgressGauge) gTabList.findActor("barActor_" + questKey);
				if (barActor != null) {
					barActor.setProgressValues(subCurrentProgress, subMaxProgress);
					if (questKey.equals("QB0")) {
						barActor.setValueText(((int) d1s[1]) + " / " + ((int) d1s[2]));
					}
				}

				if (!questKey.equals("QB0")) {
					Label levelLb = (Label) gTabList.findActor("levelLb_" + questKey);
					if (levelLb != null)
						levelLb.setText("Lv " + ((int) (d1s[0] - 1)));
				}
				rewardBtn.setText(Integer.toString(diaAdd));
				pendingGems += rewardAmount;

				if (!batchClaiming) {
					gemQuestsLeft = false;
					for (int idx = 0; idx < bQuestKeys.length; idx++) {
						if (GameData.getInstance().isQuestComplete(bQuestKeys[idx], "B")) {
							gemQuestsLeft = true;
							break;
						}
					}
					if (!gemQuestsLeft) {
						if (tabIcon3 != null) tabIcon3.setVisible(false);
						receiveAllButton.setDisabled(true);
					}else {
						if (tabIcon3 != null) tabIcon3.setVisible(true);
						receiveAllButton.setDisabled(false);
					}
				}
			}
			// C rewards are skill stones, everything else is gems; both are saved by their change
			// call, and refreshResources shows the new balance.
			if (questKey.startsWith("QC")) {
				GameSave.getInstance().changeSkillStone(true, rewardAmount);
				GameData.getInstance().refreshResources();
				if (!batchClaiming) {
					GameUtils.showTextMessage(getStage(), GameUtils.localize("other.reward.quest"), "skillStone", String.format(Locale.KOREA, "%,d", rewardAmount));
					SoundManager.getInstance().playEffect("btnClick1");
				}
			}else {
				GameSave.getInstance().changeGem(true, rewardAmount);
				GameData.getInstance().refreshResources();
				if (!batchClaiming) {
					GameUtils.showTextMessage(getStage(), GameUtils.localize("other.reward.quest"), "gem", String.format(Locale.KOREA, "%,d", rewardAmount));
					SoundManager.getInstance().playEffect("btnClick1");
				}
			}
			// Reached only after a payout. Apart from the claimQuest check, the early returns above
			// leave the button as it was.
			if (rewardBtn == null) return;
			rewardBtn.setDisabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes a W claim by stage. Stage 1 pays directly. Stage 2 pays directly when the shop pack
	 * is owned, otherwise only after an interstitial ad reports success, and shows a connection
	 * error when no network is available. Any other stage does nothing.
	 */
	public void claimQuestOrAd() {
		if (currentQuestId.equals("")) {
			busy = false;
			return;
		}
		TextButton rewardBtn = (TextButton) listPanel.findActor("rewardBtn_" + currentQuestId);
		if (rewardBtn != null) {
			if (rewardBtn.isDisabled()) {
				busy = false;
				return;
			}
		}

		// rewardKey and rewardBtn are captured, so the ad callback claims the same row even after
		// currentQuestId has changed.
		String rewardKey = currentQuestId;
		try {
			double[] d1s = GameData.getInstance().getQuestData(rewardKey);
			int questStage = (int) d1s[0];
			if (questStage == 1) {
				claimQuestReward(rewardKey, rewardBtn);
			}else if (questStage != 2) {
				return;
			}else {
				if (GameSave.getInstance().hasShopPackB1()) {
					claimQuestReward(rewardKey, rewardBtn);
				}else {
					if (GameUtils.config.isNetworkAvailable()) {
						InputCallback callback = new InputCallback(){
							@Override
							public void onSuccess(String coupon) {
								try {
									// After an ad reward, the claim also adds 1 to QB99, QC99,
									// QD99, QW99 and QM99, and to QE99a and QE99b while an event
									// is active, then refreshes everything.
									claimQuestReward(rewardKey, rewardBtn);
									GameData.getInstance().addQuestProgress("QB99", 1.0f, "QC99", 1.0f, "QD99", 1.0f, "QW99", 1.0f);
									GameData.getInstance().addQuestProgress("QM99", 1);
									if (GameData.getInstance().isEventActive()) {
										GameData.getInstance().addQuestProgress("QE99a", 1.0f);
										GameData.getInstance().addQuestProgress("QE99b", 1.0f);
									}
									clearQuestState();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String errorMessage) {
								if (getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
							}
						};
						// The callback is stored before the ad is shown, so it is already in
						// place for the result.
						GameUtils.serverMenu.callback = callback;
						GameUtils.config.showInterstitialAd();
					}else {
						if (getStage() != null) GameUtils.showMessage(getStage(), GameUtils.localize("error.connection"));
					}
				}		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rechecks quest data every 3 seconds of accumulated frame time; a total of 3.2 seconds resets
	 * the timer to 0, not to 0.2.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		refreshTimer += delta;
		if (refreshTimer >= 3f) {
			refreshTimer = 0f;
			clearQuestState();
		}
	}

	/**
	 * Builds one row: a title, a gauge, an optional level label and a reward button, each named
	 * with a prefix plus questKey so onEnd and the claim methods can find it with findActor. B and
	 * C add a level label, D and W add a finished label, W also adds an ad icon, and C shows a
	 * skill stone icon instead of a gem.
	 */
	public Table buildRewardRow(String questKey, String actionKey) {
		Table rowTable = new Table();
		rowTable.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_d")));

		Label titleLb = new Label(GameUtils.localize("quest." + questKey), GameUtils.getPrimaryButtonStyle());
		titleLb.setName("titleLb_" + questKey);
		// Align 8 is left. Outside Korean the title shrinks, QB5 more than the others.
		titleLb.setAlignment(8);
		titleLb.setBounds(50, 65, 200, 20);
		if (!(GameSave.getInstance().getLanguage().equals("ko"))) {
			titleLb.setFontScale((questKey.equals("QB5")) ? 0.76f : 0.86f);
		}
		rowTable.addActor(titleLb);
		
		// onEnd later sets this gauge to the quest's current and max values.
		Actor barActor = new ProgressGauge(0f, 100f, 1f, false, 260, 22, barStyle);
		barActor.setName("barActor_" + questKey);
		barActor.setBounds(50, 25, 260, 22);
		rowTable.addActor(barActor);

		if (actionKey.equals("B") || actionKey.equals("C")) {
			Label levelLb = new Label("", GameUtils.getSecondaryButtonStyle());
			levelLb.setName("levelLb_" + questKey);
			// Right-aligned across x 230 to 310, the label ends where the gauge ends; onEnd fills
			// in its text.
			levelLb.setAlignment(16);
			levelLb.setBounds(230, titleLb.getY(), 80, 20);
			levelLb.setFontScale(0.9f);
			levelLb.setColor(Color.LIGHT_GRAY);
			rowTable.addActor(levelLb);
		}
		// The button starts disabled and labelled with d1s[4]; onEnd enables it once
		// the quest can be claimed.
		int idx = (int) GameData.getInstance().getQuestData(questKey)[4];
		TextButton rewardButton = new TextButton(GameUtils.formatLargeNumber(idx, 5), rewardButtonStyle);
		rewardButton.getLabelCell().width(75).prefHeight(30);
		rewardButton.setName("rewardBtn_" + questKey);
		rewardButton.setBounds(370, 15, 160, 80);
		rewardButton.setDisabled(true);
		rowTable.addActor(rewardButton);

		if (actionKey.equals("D")) {
			Label completeLabel = new Label(GameUtils.localize("other.reward.finish"), GameUtils.getPrimaryButtonStyle());
			completeLabel.setBounds(50, 30, 90, 20);
			// finishLb and adsImg repeat in every row, so they are always looked up through the
			// row's own button.
			completeLabel.setName("finishLb");
			completeLabel.setAlignment(1);
			completeLabel.setColor(Color.DARK_GRAY);
			if (!(GameSave.getInstance().getLanguage().equals("ko"))) {
				completeLabel.setFontScale(0.94f);
			}
			rewardButton.addActor(completeLabel);
			// A D quest that is already finished starts with an empty button text and its finished
			// label showing.
			if (!GameData.getInstance().isQuestFinished(questKey)) {
				completeLabel.setVisible(false);
			}else {
				rewardButton.setText("");
			}
		}else if (actionKey.equals("W")) {
			Label completeLabel = new Label(GameUtils.localize("other.reward.finish"), GameUtils.getPrimaryButtonStyle());
			completeLabel.setBounds(50, 30, 90, 20);
			completeLabel.setName("finishLb");
			completeLabel.setAlignment(1);
			completeLabel.setColor(Color.DARK_GRAY);
			if (!(GameSave.getInstance().getLanguage().equals("ko"))) {
				completeLabel.setFontScale(0.94f);
			}
			rewardButton.addActor(completeLabel);
			
			Image adsImg = null;
			if (!questKey.equals("QW0")) {
				adsImg = new Image(GameUtils.getAtlas("icon").findRegion("ads"));
				adsImg.setBounds(rewardButton.getWidth() / 2.0f - 16.0f, rewardButton.getHeight() - 16.0f, 32.0f, 20.0f);
				adsImg.setName("adsImg");
				rewardButton.addActor(adsImg);
			}
			double[] d1s = GameData.getInstance().getQuestData(questKey);
			int stg = 0;
			if (d1s != null) {
				stg = (int)d1s[0];
			}
			// Initial W look by stage: 3 shows finished with no ad icon; 2 clears QW0's text and
			// leaves its finished label showing, but gives other quests the ad icon; lower stages
			// hide both. A missing data entry counts as stage 0.
			if (stg == 3) {
				if (adsImg != null) adsImg.setVisible(false);
				rewardButton.setText("");
			}else if (stg == 2){
				if (questKey.equals("QW0")) {
					rewardButton.setText("");
				}else {
					completeLabel.setVisible(false);
				}
			}else {
				if (adsImg != null) adsImg.setVisible(false);
				completeLabel.setVisible(false);
			}
		}
		Actor imgActor = actionKey.equals("C") ? (new Image(GameUtils.getAtlas("icon").findRegion("skillStone"))) : (new Image(GameUtils.getAtlas("icon").findRegion("gem")));
		imgActor.setName("rewardImg_" + questKey);
		imgActor.setBounds(15, 25, 30, 30);
		rewardButton.addActor(imgActor);
		
		// Claims fire on touchDown, not on a full click. batchClaiming is cleared so the single
		// claim shows its own message, and W quests go through claimQuestOrAd for the stage and ad
		// checks.
		rewardButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				currentQuestId = questKey;
				batchClaiming = false;
				if (!currentQuestId.equals("")) {
					if (currentQuestId.startsWith("QW")) {
						claimQuestOrAd();
					}else {
						claimQuest();
					}
				}
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				busy = false;
			}
		});
		return rowTable;
	}

}
