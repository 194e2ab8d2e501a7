/*
 * Shows a pause popup with a resume button that only hides it and an exit button that closes the
 * app after a server round trip. On exit, when the network is up and no exit is already running,
 * it first schedules notifications if the saved notification option is on. It then sets
 * GameUtils.exiting, shows the shared wait dialog and asks for the server time. A reply with a
 * token is applied on the render thread, followed by a cloud save when signed in, and then
 * Gdx.app.exit; a failure clears exiting and shows a retry message.
 */
package app.pet;

import app.asset.GameUtils;
import app.asset.InputCallback;
import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.Gdx;
import java.util.Calendar;
import java.util.TimeZone;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

public class PauseScreen extends BasePopup {
	boolean pausedFlag = false;
	public PauseScreen(String screenName, Window.WindowStyle config) {
		super(screenName, config);
		Actor pauseTitle = new Image(GameUtils.getAtlas("gui").findRegion("pause_title"));
		pauseTitle.setPosition(120.0F, 200.0F);
		getContentTable().addActor(pauseTitle);
		ImageButton.ImageButtonStyle resumeButtonStyle = new ImageButton.ImageButtonStyle();
		resumeButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pause_btn_resume_n"));
		resumeButtonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pause_btn_resume_f"));
		ImageButton.ImageButtonStyle exitButtonStyle = new ImageButton.ImageButtonStyle();
		exitButtonStyle.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pause_btn_exit_n"));
		exitButtonStyle.down = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("pause_btn_exit_f"));
		Actor resumeButton = new ImageButton(resumeButtonStyle);
		resumeButton.setBounds(90.0F, 40.0F, 120.0F, 122.0F);
		Actor exitButton = new ImageButton(exitButtonStyle);
		exitButton.setBounds(230.0F, 40.0F, 120.0F, 122.0F);
		getContentTable().addActor(resumeButton);
		getContentTable().addActor(exitButton);

		exitButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// exiting is set true while the exit request runs and set false again on
				// error. A second tap during the request takes the else branch.
				if (GameUtils.config.isNetworkAvailable() && !GameUtils.exiting) {
					// Any exception while scheduling is printed, and the exit still goes ahead.
					try {
						boolean notifyEnabled = GameSave.getInstance().isOption("notification");
						// All three schedules are computed in the Asia/Seoul zone, so the 12:00
						// and 18:00 times are Seoul wall-clock times whatever the device zone is.
						TimeZone timeZone = TimeZone.getTimeZone("Asia/Seoul");
						if (GameData.getInstance().language.equals("ko") && notifyEnabled) {
							Calendar calendar = Calendar.getInstance(timeZone);
							calendar.setTimeInMillis(TimeUtils.millis());
							
							String lastPushDate = GameSave.getInstance().getPreferenceOr("pushDate", "");
							String todayDate = GameUtils.formatTime(calendar.getTimeInMillis(), "yyyyMMdd");
							
							// pushDate holds the Seoul date of the last scheduling, so the noon
							// and evening pair is scheduled at most once per Seoul day, however
							// often the player exits.
							if (!lastPushDate.equals(todayDate)) {
								GameSave.getInstance().setPreference("pushDate", todayDate);
								// Field 11 is Calendar.HOUR_OF_DAY and 5 is DATE. At 14:30 Seoul,
								// 14 > 11 moves the noon slot to tomorrow, while 14 is not > 17,
								// so the evening slot below stays today.
								int currentHour = calendar.get(11);
								if (currentHour > 11) {
									calendar.add(5, 1);
								}
								// Field 12 is MINUTE and 13 is SECOND, so the time lands between
								// 12:00:00 and 12:01:59.
								calendar.set(11, 12);
								calendar.set(12, MathUtils.random(0, 1));
								calendar.set(13, MathUtils.random(0, 59));
								GameUtils.config.scheduleNotification(112812, calendar.getTimeInMillis());
								
								// Built from the current instant rather than from the noon
								// calendar, so the noon day shift does not carry over; this one
								// moves a day only from 18:00 on.
								Calendar eveningCalendar = Calendar.getInstance(timeZone);
								if (currentHour > 17) {
									eveningCalendar.add(5, 1);
								}
								eveningCalendar.set(11, 18);
								eveningCalendar.set(12, MathUtils.random(0, 1));
								eveningCalendar.set(13, MathUtils.random(0, 59));
								GameUtils.config.scheduleNotification(112818, eveningCalendar.getTimeInMillis());
							}
						}
						
						if (notifyEnabled) {
							Calendar fullEnergyCalendar = Calendar.getInstance(timeZone);
							// Adding 600 minutes puts this one ten hours ahead. It ignores
							// language and pushDate, so every exit with notifications on schedules
							// it again.
							fullEnergyCalendar.add(12, 600);
							GameUtils.config.scheduleNotification(1017, fullEnergyCalendar.getTimeInMillis());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					GameUtils.exiting = true;
					LoadingPopup loadingPopup = GameUtils.getHelpDialog();
					loadingPopup.showMessage(GameUtils.localize("other.wait"));
					PauseScreen.this.getStage().addActor(loadingPopup);
					InputCallback resultCallback = new InputCallback() {
						@Override
						public void onSuccess(String token) {
							// Only a non-null token leads to the exit; with null, nothing further
							// runs in this callback.
							if (token != null) {
								// postRunnable runs the block on the libGDX render thread, where
								// the time setup, dialog hide and exit take place.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										try {
											// The token is applied both to the shared clock and to
											// the saved idle time before the app closes.
											GameUtils.initServerTime(token);
											GameSave.getInstance().setIdleTime(token);
											if (GameUtils.config != null && GameUtils.config.isSignedIn()) {
												GameUtils.getHelpDialog().hide();
												// The cloud save runs on its own thread before the final
												// call. Exceptions there are swallowed.
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															GameUtils.config.saveCloudData(null);
															Gdx.app.exit();
														} catch (Exception e) {
														}

													}
												}).start();
											} else {
												GameUtils.getHelpDialog().hide();
												Gdx.app.exit();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}

						@Override
						public void onFailure(String message) {
							// Clearing exiting lets the player tap exit again after the error
							// message.
							GameUtils.exiting = false;
							GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
						}
					};
					GameUtils.config.fetchServerTimeAsync('S', resultCallback);
				} else {
					// This branch is reached when offline or while an exit is already in progress;
					// in both cases the flag is cleared and a connection error is shown.
					GameUtils.exiting = false;
					GameUtils.showMessage(PauseScreen.this.getStage(), GameUtils.localize("error.connection"));
				}
			}
		});
		resumeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				PauseScreen.this.hide(null);
			}
		});
	}
	
	@Override
	public void hide(Action action) {
		// Every hide clears paused, while openPopup only sets it in debug mode.
		GameUtils.paused = false;
		super.hide(action);
	}
	
	@Override
	public void openPopup() {
		if (GameUtils.debugMode) {
			GameUtils.paused = true;
		}
	}
}
