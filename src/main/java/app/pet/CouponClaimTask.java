/*
 * Claims one reward post on the render thread once the server time request has succeeded. With a
 * non-null token it syncs server time, then branches on whether a local record exists for the
 * post. An existing record is refused if it is already claimed or outside its window; otherwise it
 * is marked claimed and rewarded, and for push posts the pending push may be cleared. A missing
 * record is inserted as a claimed server post. Both paths grant the reward, show a message, reload
 * the popup list and refresh the main screen marks.
 */
package app.pet;

import app.asset.GameUtils;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import java.util.Calendar;
import java.util.TimeZone;
import com.badlogic.gdx.utils.TimeUtils;

class CouponClaimTask implements Runnable {
	/**
	 * Carries the RewardClickListener, with its popup, time window, icon and amount, plus the post
	 * id being claimed.
	 */
	final RewardCallback callback;
	/**
	 * Server code handed to GameUtils.initServerTime; when it is null, the task only hides the
	 * wait dialog.
	 */
	final String token;

	CouponClaimTask(RewardCallback cb, String token) {
		callback = cb;
		this.token = token;
	}

	/**
	 * Wraps a value in single quotes for the SQL text and doubles any quote inside it, so ab'c
	 * becomes 'ab''c'.
	 */
	private static String quoteLiteral(String value) {
		return "'" + value.replace("'", "''") + "'";
	}

	public void run() {
		try {
			// The wait dialog opened by RewardClickListener is hidden first, so it closes even
			// when the token is null or a later step throws.
			GameUtils.getHelpDialog().hide();

			if (token != null) {
				GameUtils.initServerTime(token);

				// Read after initServerTime(token), so the window check below uses the time that
				// was just synced.
				long now = GameUtils.getServerTimeOffset();
				String[] pInfo = GameData.getInstance().getRecord("post_" + callback.couponId);

				if (pInfo != null) {
					// An already claimed post gets an error message and a reloaded list, and the
					// method returns without granting anything.
					if (GameUtils.orEmptyString(pInfo[1]).equals("Y")) {
						GameUtils.showMessage(callback.listener.popup.getStage(), GameUtils.localize("error.reward"));
						callback.listener.popup.loadRewards(GameUtils.eventListJson);
						return;
					}

					// The window is enforced only when both listener times are nonzero. The review
					// reward row passes 0 and 0, so it skips this check.
					if (callback.listener.startTime != 0 && callback.listener.endTime != 0) {
						long start = GameUtils.parseCalendar(GameUtils.orEmptyString(pInfo[2]), "yyyyMMddHH").getTimeInMillis();
						long end = GameUtils.parseCalendar(GameUtils.orEmptyString(pInfo[3]), "yyyyMMddHH").getTimeInMillis();

						// Both ends are inclusive, so a claim at exactly the end hour still
						// passes.
						if (now < start || now > end) {
							GameUtils.showMessage(callback.listener.popup.getStage(), GameUtils.localize("error.coupon.reward"));
							callback.listener.popup.loadRewards(GameUtils.eventListJson);
							return;
						}
					}

					String rewardYn = GameUtils.encodeString("Y");
					GameSave.getInstance().updateRow("coupon", "rewardYn", rewardYn,
							GameSave.getInstance().encodeValue(callback.couponId));
					// Mirrors the saved flag in the cached record so later reads in this session
					// see the post as claimed.
					pInfo[1] = GameUtils.encodeString("Y");

					GameUtils.addReward(callback.listener.iconName, callback.listener.amount);

					GameUtils.showTextMessage(callback.listener.popup.getStage(), GameUtils.localize("other.reward"),
							callback.listener.iconName, GameUtils.formatLargeNumber(callback.listener.amount, 5));
					SoundManager.getInstance().playEffectVolume("btnClick1");

					// push
					if (pInfo[0].equals("push")) {
						TimeZone koreaTimeZone = TimeZone.getTimeZone("Asia/Seoul");
						// Push ids are eight date digits followed by a two-digit slot, "07" or
						// "13", as built in RewardPopup.loadRewards, so characters 8 and 9 select
						// the slot.
						String timeSlot = callback.couponId.substring(8, 10);

						if (timeSlot.equals("07")) {
							Calendar secondCal = Calendar.getInstance(koreaTimeZone);
							secondCal.setTimeInMillis(System.currentTimeMillis());
							// This builds today at 12:02 (or 18:02 below) Seoul time, with seconds
							// kept from the current time. pushDate is cleared and a push scheduled
							// only when TimeUtils.a() is before that moment.
							secondCal.set(Calendar.HOUR_OF_DAY, 12);
							secondCal.set(Calendar.MINUTE, 2);

							if (TimeUtils.millis() < secondCal.getTimeInMillis()) {
								GameSave.getInstance().setPreference("pushDate", "");
								GameUtils.config.cancelNotification(112812);
							}
						} else if (timeSlot.equals("13")) {
							Calendar secondCal = Calendar.getInstance(koreaTimeZone);
							secondCal.setTimeInMillis(System.currentTimeMillis());
							secondCal.set(Calendar.HOUR_OF_DAY, 18);
							secondCal.set(Calendar.MINUTE, 2);

							if (TimeUtils.millis() < secondCal.getTimeInMillis()) {
								GameSave.getInstance().setPreference("pushDate", "");
								GameUtils.config.cancelNotification(112818);
							}
						}
					}

					// Reloads from the cached eventListJson. refreshStartMarks runs only when
					// updatePushMark returns false.
					callback.listener.popup.loadRewards(GameUtils.eventListJson);
					if (!GameData.getInstance().mainScreen.updatePushMark())
						GameData.getInstance().mainScreen.refreshStartMarks();
				} else {
					// With no local record the post is treated as a server post, so a coupon row
					// of type sPost is stored already claimed.
					String rewardYn = GameUtils.encodeString("Y");
					GameSave.getInstance().execSql(
							"insert into coupon (id,type,rewardYn) values("
									+ quoteLiteral(String.valueOf(GameSave.getInstance().encodeValue(callback.couponId)))
									+ ",'sPost'," + quoteLiteral(rewardYn) + ");");
					// The cached record has empty start and end fields. Its presence alone makes
					// loadRewards skip this post from then on.
					final String[] value = new String[4];
					value[0] = "sPost";
					value[1] = rewardYn;
					value[2] = "";
					value[3] = "";
					GameData.getInstance().putRecord("post_" + callback.couponId, value);

					GameUtils.addReward(callback.listener.iconName, callback.listener.amount);

					GameUtils.showTextMessage(callback.listener.popup.getStage(), GameUtils.localize("other.reward"),
							callback.listener.iconName, GameUtils.formatLargeNumber(callback.listener.amount, 5));
					SoundManager.getInstance().playEffectVolume("btnClick1");

					callback.listener.popup.loadRewards(GameUtils.eventListJson);
					if (!GameData.getInstance().mainScreen.updatePushMark())
						GameData.getInstance().mainScreen.refreshStartMarks();
					// Read by RewardPopup.hide, which refreshes resources when the popup closes.
					callback.listener.popup.needsRefresh = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
