/*
 * Shows a scrollable list of claimable rewards and rebuilds it with loadRewards from three
 * sources: the current push post, a store review reward and server posts given as JSON. Each row's
 * button carries a RewardClickListener that starts the claim flow. CouponClaimTask later reloads
 * this list and may set needsRefresh, which hide uses to refresh resources. The refresh icon
 * fetches fresh server post JSON on a background thread and hands it to loadRewards on the render
 * thread.
 */
package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class RewardPopup extends BasePopup {

	/**
	 * Gem amount shown and granted for the push reward row.
	 */
	final int pushRewardAmount = 2000;

	Table popupPanel;
	Table rewardList;
	Image image;
	/**
	 * Cleared on each open and set after a server post is claimed.
	 */
	boolean needsRefresh = false;

	public RewardPopup(String id, Window.WindowStyle config, Image btn) {
		super(id, config);
		image = btn;

		popupPanel = new Table();
		popupPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));

		popupPanel.setBounds(0.0f, 100.0f, 640, 700);
		getContentTable().addActor(popupPanel);

		// Parchment Top Scroll
		Image bar = new Image(GameUtils.getAtlas("gui").findRegion("parchment"));
		float gap = 50;
		float barY = popupPanel.getHeight() - gap;
		float barH = 60.f;
		bar.setBounds(popupPanel.getWidth() / 2.0f - 160, barY, 320, barH);
		popupPanel.addActor(bar);

		Label postTitle = new Label(GameUtils.localize("other.post"), GameUtils.getPrimaryButtonStyle());
		float hHeight = 55f;
		postTitle.setBounds(
				bar.getX(),
				bar.getY(),
				bar.getWidth(),
				hHeight
		);
		postTitle.setAlignment(1);
		popupPanel.addActor(postTitle);

		//새로고침
		Image closeBtn1 = new Image(GameUtils.getAtlas("gui").findRegion("btn_refresh_n"));
		closeBtn1.setBounds(30.0f, popupPanel.getHeight() - 60, 35, 35);
		popupPanel.addActor(closeBtn1);

		closeBtn1.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent evt, float x, float y) {
				final LoadingPopup waitPopup = GameUtils.getHelpDialog();
				waitPopup.showMessage(GameUtils.localize("other.wait"));
				getStage().addActor(waitPopup);

				// The remote fetch runs off the render thread, and the list rebuild is posted back
				// to it because scene2d actors are touched there.
				new Thread(new Runnable() {
					public void run() {
						try {
							final String strString = GameUtils.config.getRemoteKey("p");
							Gdx.app.postRunnable(new Runnable() {
								public void run() {
									GameUtils.getHelpDialog().hide();
									// A string of two characters or fewer, such as an empty JSON
									// object, counts as no server data, so only the local rows are
									// rebuilt.
									loadRewards(strString != null && strString.length() > 2 ? strString : null);
								}
							});
						} catch (Exception e) {
							GameUtils.getHelpDialog().hide();
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		// Rewards List
		rewardList = new Table().top();

		ScrollPane scroll = new ScrollPane(rewardList, new ScrollPane.ScrollPaneStyle());
		scroll.setFadeScrollBars(false);
		scroll.setScrollbarsVisible(false);
		scroll.setBounds(20, 30, 600, 585);

		popupPanel.addActor(scroll);

		// Close Button
		Actor closeBtn = createExitButton(popupPanel.getWidth() - 50.0f, popupPanel.getHeight() - 45.0f);
		popupPanel.addActor(closeBtn);

		// As in the shop popup, only clicks on the popup itself outside the panel close it.
		addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent evt, float x, float y) {
				if (evt.getTarget() instanceof RewardPopup) {
					if (x > popupPanel.getX() && x <= popupPanel.getX() + popupPanel.getWidth() &&
							y > popupPanel.getY() && y <= popupPanel.getY() + popupPanel.getHeight())
						return;
					hide(null);
				}
			}
		});
	}

	@Override
	public void hide(Action a) {
		// needsRefresh is set by CouponClaimTask after a server post is claimed. The refresh runs
		// before super.hide.
		if (needsRefresh) GameData.getInstance().refreshResources();
		super.hide(a);
	}

	@Override
	public void openPopup() {
		super.openPopup();
		needsRefresh = false;
		// Opening always rebuilds from the cached eventListJson, not from a fresh fetch.
		loadRewards(GameUtils.eventListJson);
	}

	public void loadRewards(String pushData) {
		// Rows are rebuilt from scratch in a fixed order: push, review, then server posts.
		rewardList.clear();
		try {
			// [0] Push reward
			String pushKey = GameUtils.formatTime(GameUtils.getServerTimeOffset(), "yyyyMMddHH");
			String datePart = pushKey.substring(0, 8);
			int hour = Integer.parseInt(pushKey.substring(8, 10));
			String pushMessageId;

			// Hours 7 to 10 map to slot "07" and 13 to 16 to slot "13". For example, hour 14 gives
			// the date followed by "13". Outside both ranges the id is empty, so the lookup key is
			// just "post_".
			if (hour >= 7 && hour < 11)
				pushMessageId = datePart + "07";
			else if (hour >= 13 && hour < 17)
				pushMessageId = datePart + "13";
			else
				pushMessageId = "";

			String[] pInfo = GameData.getInstance().getRecord("post_" + pushMessageId);
			// The push row appears only when its record exists, is not flagged claimed, and the
			// current time lies within its start and end hours.
			if (pInfo != null && !GameUtils.orEmptyString(pInfo[1]).equals("Y")) {
				long now = GameUtils.getServerTimeOffset();
				long start = GameUtils.parseCalendar(GameUtils.orEmptyString(pInfo[2]), "yyyyMMddHH").getTimeInMillis();
				long end = GameUtils.parseCalendar(GameUtils.orEmptyString(pInfo[3]), "yyyyMMddHH").getTimeInMillis();

				if (now >= start && now <= end) {
					rewardList.add(
							createRewardItem(
									pushMessageId,
									"gem",
									pushRewardAmount,
									GameUtils.localize("other.reward.push"),
									now,
									end
							))
							.width(580).height(110).padBottom(5.0f).row();
				}
			}

			//[1] client review
			String[] rvInfo = GameData.getInstance().getRecord("post_reviewReward");

			// The review row passes 0 for both times, so its remaining time shows "-" and no
			// window is enforced on claim.
			if (rvInfo != null && !GameUtils.orEmptyString(rvInfo[1]).equals("Y")) {
				rewardList.add(
						createRewardItem(
								"reviewReward",
								"gem",
								20000,
								"스토어 리뷰 보상",
								0,
								0
						))
						.width(580).height(110).padBottom(5.0f).row();

			}

			// [2] Server rewards
			if (pushData != null && pushData.length() > 2) {

				if (pushData.length() > 2) {
					JsonReader parser = new JsonReader();
					JsonValue.JsonIterator it = parser.parse(pushData).iterator();
					long now = GameUtils.getServerTimeOffset();

					while (it.hasNext()) {
						JsonValue edu = it.next();
						String postId = edu.name;
						// Server dates are day precision, and each post is keyed by its JSON
						// member name.
						long start = GameUtils.parseCalendar(edu.getString("begin"), "yyyyMMdd").getTimeInMillis();
						long end = GameUtils.parseCalendar(edu.getString("end"), "yyyyMMdd").getTimeInMillis();

						// Posts with any local record are hidden, since CouponClaimTask caches one
						// on claim.
						if (now >= start && now <= end && GameData.getInstance().getRecord("post_" + postId) == null) {
							String rewardId = edu.getString("rewardId");
							int rewardData = edu.getInt("rewardData");
							// Non-Korean languages get a fixed English line. Korean uses msg when
							// it is present and non-empty, otherwise a default greeting.
							String comments = !GameSave.getInstance().getLanguage().equals("ko") ?
									"Have a nice day." :
									(edu.has("msg") && edu.getString("msg").length() > 0) ? edu.getString("msg") : "좋은 하루 보내세요.";

							rewardList.add(
									createRewardItem(
											postId,
											rewardId,
											rewardData,
											comments,
											now,
											end
									))
									.width(580).height(110).padBottom(5.0f).row();
						}
					}
				}
			}

		} catch (Exception e) {
			// A parse failure is logged and leaves whatever rows were already added.
			e.printStackTrace();
		}
	}

	/**
	 * Builds one row whose button name and listener carry the post id, reward and window. Callers
	 * pass the current time as startTime, so the span shown is time left.
	 */
	public Table createRewardItem(String postId, String rewardId, int rewardData, String description, long startTime, long endTime) {
		// Reward Item Panel
		Table tblInfo = new Table();
		tblInfo.setName("tblInfo_" + postId);
		tblInfo.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("message_list_n")));

		// 아이템 bg2
		Image bgMerge = new Image(GameUtils.getAtlas("icon").findRegion("weapon1"));
		bgMerge.setBounds(20, 10, 90, 90);
		tblInfo.addActor(bgMerge);

		Image iMerge = new Image(GameUtils.getAtlas("icon").findRegion(rewardId));
		GameUtils.layoutIcon(90, rewardId, iMerge);
		// layoutIcon positions the icon within a 90-sized box, and this shifts it onto the
		// background image.
		iMerge.setPosition(iMerge.getX() + bgMerge.getX(), iMerge.getY() + bgMerge.getY());
		tblInfo.addActor(iMerge);

		//수량
		Label mergedLabel = new Label(GameUtils.formatLargeNumber(rewardData, 5), GameUtils.getPanelButtonStyle());
		mergedLabel.setBounds(iMerge.getX(), bgMerge.getY() + 10, iMerge.getWidth(), 15);
		mergedLabel.setAlignment(1);
		mergedLabel.setFontScale(0.9f);

		tblInfo.addActor(mergedLabel);

		//메시지용
		Label titleLabel = new Label(description, GameUtils.getPrimaryButtonStyle());
		titleLabel.setBounds(bgMerge.getX() + 100.0f, 55.0f, 300, 20);
		titleLabel.setAlignment(1);
		tblInfo.addActor(titleLabel);

		// Seconds left; integer division gives 5400 s as 1 hour and 1800 s as 0 hours, which falls
		// back to 30 minutes.
		long rTime = (endTime - startTime) / 1000;
		String remainTime = "-";
		// A zero start or end, as for the review reward, leaves the text as "-".
		if (startTime != 0 && endTime != 0) {
			long lLeftHour = rTime / 3600;
			if (lLeftHour <= 0) {
				long lLeftMinuts = rTime / 60;
				remainTime = lLeftMinuts + GameUtils.localize("other.time.minute");
			} else {
				remainTime = lLeftHour + GameUtils.localize("other.time.hour");
			}
		}

		Label floorLabel = new Label(GameUtils.localize("other.time.remaining") + " : " + remainTime, GameUtils.getPrimaryButtonStyle());
		floorLabel.setBounds(titleLabel.getX(), 30.0f, titleLabel.getWidth(), 15);
		floorLabel.setAlignment(1);
		floorLabel.setColor(Color.LIGHT_GRAY);
		floorLabel.setFontScale(0.85f);
		tblInfo.addActor(floorLabel);

		// Reward Button
		Actor rewardBtn = new TextButton(GameUtils.localize("other.reward"), GameUtils.getGreenDarkButton());
		rewardBtn.setName("rewardBtn_" + postId);
		rewardBtn.setBounds(425.0f, 15.0f, 140.0f, 80.0f);
		tblInfo.addActor(rewardBtn);

		rewardBtn.addListener(new RewardClickListener(this, startTime, endTime, rewardId, rewardData));

		return tblInfo;
	}
}
