package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;

/**
 * Mailbox popup listing a timed push reward, a store review reward and server-sent rewards, each
 * row with its own claim button.
 */
public class RewardPopup extends BasePopup {

	final int pushRewardAmount = 2000;

	f2.q_2 popupPanel;
	f2.q_2 rewardList;
	f2.f_2 image;
	boolean needsRefresh = false;

	public RewardPopup(String id, f2.z_2.d_2 config, f2.f_2 btn) {
		super(id, config);
		image = btn;

		popupPanel = new f2.q_2();
		popupPanel.G1(new g2.l_2(GameUtils.getAtlas("gui").m("popupBg")));

		popupPanel.j0(0.0f, 100.0f, 640, 700);
		R1().H0(popupPanel);

		// Parchment Top Scroll
		f2.f_2 bar = new f2.f_2(GameUtils.getAtlas("gui").m("parchment"));
		float gap = 50;
		float barY = popupPanel.B() - gap;
		float barH = 60.f;
		bar.j0(popupPanel.O() / 2.0f - 160, barY, 320, barH);
		popupPanel.H0(bar);

		f2.i_2 postTitle = new f2.i_2(GameUtils.localize("other.post"), GameUtils.getPrimaryButtonStyle());
		float hHeight = 55f;
		postTitle.j0(
				bar.P(),
				bar.R(),
				bar.O(),
				hHeight
		);
		postTitle.O0(1);
		popupPanel.H0(postTitle);

		//새로고침
		f2.f_2 closeBtn1 = new f2.f_2(GameUtils.getAtlas("gui").m("btn_refresh_n"));
		closeBtn1.j0(30.0f, popupPanel.B() - 60, 35, 35);
		popupPanel.H0(closeBtn1);

		closeBtn1.o(new g2.d_2() {
			@Override
			public void l(d2.f_2 evt, float x, float y) {
				final LoadingPopup waitPopup = GameUtils.getHelpDialog();
				waitPopup.showMessage(GameUtils.localize("other.wait"));
				L().X(waitPopup);

				new Thread(new Runnable() {
					public void run() {
						try {
							final String strString = GameUtils.currentStage.requestData("p");
							c1.i_2.a.r(new Runnable() {
								public void run() {
									GameUtils.getHelpDialog().hide();
									// A reply of two characters or fewer counts as no server
									// rewards; the local rows are still listed.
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
		rewardList = new f2.q_2().I1();

		f2.l_2 scroll = new f2.l_2(rewardList, new f2.l_2.d_2());
		scroll.B1(false);
		scroll.I1(false);
		scroll.j0(20, 30, 600, 585);

		popupPanel.H0(scroll);

		// Close Button
		d2.b_2 closeBtn = createExitButton(popupPanel.O() - 50.0f, popupPanel.B() - 45.0f);
		popupPanel.H0(closeBtn);

		o(new g2.d_2() {
			@Override
			public void l(d2.f_2 evt, float x, float y) {
				// A touch on the popup itself outside popupPanel's rectangle closes it; touches
				// inside the rectangle are ignored.
				if (evt.e() instanceof RewardPopup) {
					if (x > popupPanel.P() && x <= popupPanel.P() + popupPanel.O() &&
							y > popupPanel.R() && y <= popupPanel.R() + popupPanel.B())
						return;
					T1(null);
				}
			}
		});
	}

	@Override
	public void T1(d2.a_2 a) {
		// needsRefresh is set by CouponClaimTask after a server post is claimed. The refresh runs
		// before super.T1.
		if (needsRefresh) GameData.getInstance().refresh();
		super.T1(a);
	}

	@Override
	public void openPopup() {
		super.openPopup();
		// This is reset on each opening, so only claims made since then cause a refresh on close.
		needsRefresh = false;
		loadRewards(GameUtils.postData);
	}

	public void loadRewards(String pushData) {
		// The list is cleared first because this runs again after every claim and refresh; without
		// it, rows would be duplicated.
		rewardList.p();
		try {
			// [0] Push reward
			String pushKey = GameUtils.formatTime(GameData.getInstance().getServerTime(), "yyyyMMddHH");
			// pushKey is "yyyyMMddHH": chars 0-7 are the day and 8-9 the hour. At hour 09 the id
			// is the day plus "07", at hour 15 the day plus "13", and at hour 12 or after 16 it is
			// empty.
			String datePart = pushKey.substring(0, 8);
			int hour = Integer.parseInt(pushKey.substring(8, 10));
			String pushMessageId;

			if (hour >= 7 && hour < 11)
				pushMessageId = datePart + "07";
			else if (hour >= 13 && hour < 17)
				pushMessageId = datePart + "13";
			else
				pushMessageId = "";

			String[] pInfo = GameData.getInstance().getData("post_" + pushMessageId);
			if (pInfo != null && !GameUtils.orEmptyString(pInfo[1]).equals("Y")) {
				long now = GameData.getInstance().getServerTime();
				long start = GameUtils.parseCalendar(GameUtils.orEmptyString(pInfo[2]), "yyyyMMddHH").getTimeInMillis();
				long end = GameUtils.parseCalendar(GameUtils.orEmptyString(pInfo[3]), "yyyyMMddHH").getTimeInMillis();

				if (now >= start && now <= end) {
					rewardList.g1(
							createRewardItem(
									pushMessageId,
									"gem",
									pushRewardAmount,
									GameUtils.localize("other.reward.push"),
									now,
									end
							))
							.x(580).i(110).o(5.0f).s();
				}
			}

			//[1] client review
			String[] rvInfo = GameData.getInstance().getData("post_reviewReward");

			if (rvInfo != null && !GameUtils.orEmptyString(rvInfo[1]).equals("Y")) {
				rewardList.g1(
						createRewardItem(
								"reviewReward",
								"gem",
								20000,
								"스토어 리뷰 보상",
								0,
								0
						))
						.x(580).i(110).o(5.0f).s();

			}

			// [2] Server rewards
			if (pushData != null && pushData.length() > 2) {

				if (pushData.length() > 2) {
					h2.r_2 parser = new h2.r_2();
					h2.s_2.b_2 it = parser.q(pushData).iterator();
					long now = GameData.getInstance().getServerTime();

					while (it.hasNext()) {
						h2.s_2 edu = it.next();
						String postId = edu.j;
						// Server windows are parsed at day precision, while the local push window
						// uses hour precision.
						long start = GameUtils.parseCalendar(edu.M("begin"), "yyyyMMdd").getTimeInMillis();
						long end = GameUtils.parseCalendar(edu.M("end"), "yyyyMMdd").getTimeInMillis();

						// Any stored "post_" record hides a server post, claimed or not.
						// CouponClaimTask stores one when the post is claimed.
						if (now >= start && now <= end && GameData.getInstance().getData("post_" + postId) == null) {
							String rewardId = edu.M("rewardId");
							int rewardData = edu.J("rewardData");
							// Any language other than "ko" gets the fixed English text. For "ko",
							// msg is used only when it is present and non-empty.
							String comments = !GameSave.getInstance().getLanguage().equals("ko") ?
									"Have a nice day." :
									(edu.O("msg") && edu.M("msg").length() > 0) ? edu.M("msg") : "좋은 하루 보내세요.";

							rewardList.g1(
									createRewardItem(
											postId,
											rewardId,
											rewardData,
											comments,
											now,
											end
									))
									.x(580).i(110).o(5.0f).s();
						}
					}
				}
			}

		} catch (Exception e) {
			// A failure stops filling the list; rows already added stay in place.
			e.printStackTrace();
		}
	}

	/**
	 * The row is named "tblInfo_"+postId and its button "rewardBtn_"+postId. RewardClickListener
	 * strips "rewardBtn_" to get the id back, so a postId that contains that text would come back
	 * altered.
	 */
	public f2.q_2 createRewardItem(String postId, String rewardId, int rewardData, String description, long startTime, long endTime) {
		// Reward Item Panel
		f2.q_2 tblInfo = new f2.q_2();
		tblInfo.o0("tblInfo_" + postId);
		tblInfo.G1(new g2.l_2(GameUtils.getAtlas("gui").m("message_list_n")));

		// 아이템 bg2
		f2.f_2 bgMerge = new f2.f_2(GameUtils.getAtlas("icon").m("weapon1"));
		bgMerge.j0(20, 10, 90, 90);
		tblInfo.H0(bgMerge);

		f2.f_2 iMerge = new f2.f_2(GameUtils.getAtlas("icon").m(rewardId));
		GameUtils.layoutIcon(90, rewardId, iMerge);
		iMerge.r0(iMerge.P() + bgMerge.P(), iMerge.R() + bgMerge.R());
		tblInfo.H0(iMerge);

		//수량
		f2.i_2 mergedLabel = new f2.i_2(GameUtils.formatLargeNumber(rewardData, 5), GameUtils.getPanelButtonStyle());
		mergedLabel.j0(iMerge.P(), bgMerge.R() + 10, iMerge.O(), 15);
		mergedLabel.O0(1);
		mergedLabel.R0(0.9f);

		tblInfo.H0(mergedLabel);

		//메시지용
		f2.i_2 titleLabel = new f2.i_2(description, GameUtils.getPrimaryButtonStyle());
		titleLabel.j0(bgMerge.P() + 100.0f, 55.0f, 300, 20);
		titleLabel.O0(1);
		tblInfo.H0(titleLabel);

		// Whole hours are shown, truncated; under one hour the text switches to minutes. 5,400,000
		// ms gives 5400 s and "1" hour; 1,800,000 ms gives 0 hours, so "30" minutes.
		long rTime = (endTime - startTime) / 1000;
		String remainTime = "-";
		if (startTime != 0 && endTime != 0) {
			long lLeftHour = rTime / 3600;
			if (lLeftHour <= 0) {
				long lLeftMinuts = rTime / 60;
				remainTime = lLeftMinuts + GameUtils.localize("other.time.minute");
			} else {
				remainTime = lLeftHour + GameUtils.localize("other.time.hour");
			}
		}

		f2.i_2 floorLabel = new f2.i_2(GameUtils.localize("other.time.remaining") + " : " + remainTime, GameUtils.getPrimaryButtonStyle());
		floorLabel.j0(titleLabel.P(), 30.0f, titleLabel.O(), 15);
		floorLabel.O0(1);
		floorLabel.l0(k1.b_2.f);
		floorLabel.R0(0.85f);
		tblInfo.H0(floorLabel);

		// Reward Button
		d2.b_2 rewardBtn = new f2.h_2(GameUtils.localize("other.reward"), GameUtils.getGreenDarkButton());
		rewardBtn.o0("rewardBtn_" + postId);
		rewardBtn.j0(425.0f, 15.0f, 140.0f, 80.0f);
		tblInfo.H0(rewardBtn);

		rewardBtn.o(new RewardClickListener(this, startTime, endTime, rewardId, rewardData));

		return tblInfo;
	}
}
