/*
 * Lets the player switch on a timed bonus once per day and then counts it down. openPopup reads
 * the stored "hotTime" active-time record to decide whether the button is enabled and whether the
 * countdown runs. Pressing the button fetches server time; on a special weekday with no activation
 * yet recorded for today, it saves a 7200-second record dated today. draw drives two timers: about
 * once a second it shows the record's remaining seconds on the button, and about once a minute it
 * rewrites the event-time text from startDay and durationSeconds. The base-class flag closing
 * blocks backdrop closes while a request is pending.
 */
package app.pet;

import app.sound.GameData;
import app.sound.GameSave;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.GameUtils;
import app.asset.InputCallback;

import java.util.Calendar;
import java.util.TimeZone;

public class HotTimePopup extends BasePopup
{
    /**
     * The key of the record read from GameData and written to the "activeTime" save row.
     */
    final String timeKey = "hotTime";
    Image triggerButton;
    Table panel;
    Label infoLabel;
    TextButton activeButton;
    /**
     * While true, draw updates the countdown text on the button.
     */
    boolean active = false;
    /**
     * Both timers add up frame time. openPopup sets them to 1 and 60, so each updates on the first
     * frame after the popup opens.
     */
    float tickTimer = 0;
    float refreshTimer = 0;
    /**
     * 0 means the event start is unknown; any positive value is subtracted from server time in
     * draw.
     */
    long startDay = 0;
    /**
     * 86400 seconds, the event length that draw counts down from.
     */
    int durationSeconds = 24 * 3600;

    public HotTimePopup(String id, Window.WindowStyle config, Image triggerButton)
    {
        super(id, config);

        // An outside image that is hidden once the bonus is switched on for the day; it may be
        // null.
        this.triggerButton = triggerButton;

        panel = new Table();
        panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg2")));
        panel.setBounds(20, 225, 560, 380);
        getContentTable().addActor(panel);

        // title background.
        Actor localImage = new Image(GameUtils.getAtlas("gui").findRegion("shop_label_red"));
        localImage.setBounds(panel.getWidth()/2 - 180, panel.getHeight() - 60, 360, 70);
        panel.addActor(localImage);

        // title text.
        Label localLabel = new Label(GameUtils.localize("other.hotTime"), GameUtils.getPrimaryButtonStyle());
        localLabel.setAlignment(1);
        localLabel.setBounds(localImage.getX(), localImage.getY() + 4f, 360, 70);
        panel.addActor(localLabel);

        // Each action names both an atlas icon and a localization key. The "100" argument and the
        // fixed 120m label (120 minutes, the same as the 7200 seconds written on activation) are
        // the same for all three.
        String[] actions = {"adsExp","adsCoin","adsEnhanceStone"};

        for (int i = 0; i < actions.length; i++)
        {
            String action = actions[i];
            String label = GameUtils.localizeWithArg("ads." + action, "100");
            Group mBG = new Table();

            Label localLabel0 = new Label(label, GameUtils.getSecondaryButtonStyle());
            localLabel0.setBounds(0, 240, 140, 40);
            localLabel0.setAlignment(1);
            localLabel0.setFontScale(0.95f);
            if (action.equals("adsEnhanceStone") && !GameSave.getInstance().getLanguage().equals("ko"))
                localLabel0.setFontScale(0.86f);

            mBG.addActor(localLabel0);

            Image localImage1 = new Image(GameUtils.getAtlas("gui").findRegion("reward_daily_frame_complete"));
            localImage1.setBounds(0, 85, 140, 140);
            mBG.addActor(localImage1);

            Actor localImage2 = new Image(GameUtils.getAtlas("icon").findRegion(action));
            localImage2.setBounds(20, 110, 100, 100);
            mBG.addActor(localImage2);

            // active time.
            int etime = 120;
            Label localLabel1 = new Label(String.valueOf(etime) + "m", GameUtils.getPanelButtonStyle());
            localLabel1.setPosition(90, 105);
            localLabel1.setColor(Color.GOLD);
            mBG.addActor(localLabel1);

            // padRight is 25 after the first two columns and 0 after the last, so the gaps fall
            // only between columns.
            panel.add(mBG).width(140).height(320).padRight((i > 1) ? 0 : 25).padLeft(15);
        }



        // information.
        infoLabel = new Label("", GameUtils.getSecondaryButtonStyle());
        // The label is in the content table rather than the panel; panel.getY() is 225, so it sits
        // at y 175, below the panel.
        infoLabel.setBounds(150, panel.getY() - 50, 300, 20);
        infoLabel.setAlignment(1);
        getContentTable().addActor(infoLabel);

        // exit button.
        panel.addActor(createExitButton(panel.getWidth()-50, panel.getHeight()-40));

        // background click to close.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // While a server-time request is pending, backdrop clicks do nothing.
                if (closing)
                    return;

                if (event.getTarget() instanceof HotTimePopup)
                {
                    if (x > panel.getX() && x <= panel.getX() + panel.getWidth() && y > panel.getY() && y <= panel.getY() + panel.getHeight())
                        return;

                    hide(null);
                }
            }
        });



        // 활성화 버튼.
        activeButton = new TextButton(GameUtils.localize("other.active"), GameUtils.getGreenDarkButton());
        activeButton.setBounds(panel.getWidth()/2 - 80, 26, 160, 70);
        panel.addActor(activeButton);
        activeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor)
            {
                try {

                    // 인터넷 연결 체크.
                    if (!GameUtils.config.isNetworkAvailable())
                    {
                        if (HotTimePopup.this.getStage() != null)
                            GameUtils.showMessage(HotTimePopup.this.getStage(), GameUtils.localize("error.connection"));

                        return;
                    }

                    // The button is disabled and closing is set before the async request, so a
                    // second tap can't start another request while one is pending.
                    activeButton.setDisabled(true);
                    startDay = 0;
                    closing = true;

                    InputCallback callback = new InputCallback() {
                        @Override
                        public void onSuccess(String text) {

                            // The callback may run off the render thread; postRunnable moves the
                            // UI and data changes onto libGDX's render thread.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {

                                    GameUtils.getHelpDialog().hide();

                                    if (text != null)
                                    {
                                        try
                                        {
                                            GameUtils.initServerTime(text);

                                            // text is server time in milliseconds; the Asia/Seoul
                                            // calendar makes both the weekday check and the date
                                            // string follow Seoul time.
                                            long serverTime = Long.parseLong(text);
                                            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                                            calendar.setTimeInMillis(serverTime);

                                            // On a day that isn't special, only closing is
                                            // cleared; nothing is recorded and the button stays
                                            // disabled.
                                            if (!GameUtils.isSpecialDay(calendar.get(Calendar.DAY_OF_WEEK)))
                                            {
                                                closing = false;
                                                return;
                                            }

                                            double[] tmp = GameData.getInstance().getActiveTime(timeKey);
                                            // tmp[1] holds the remaining seconds and tmp[2] the
                                            // activation date as a yyyyMMdd number, compared here
                                            // as text with today's date. A record already dated
                                            // today is left as it is.
                                            long eday = (long)tmp[2];

                                            String sday = GameUtils.formatTime(calendar.getTimeInMillis(), "yyyyMMdd");
                                            if (!sday.equals(Long.toString(eday)))
                                            {
                                                // The save row gets 7200 seconds and today's date,
                                                // and tmp is updated the same way; the outside
                                                // trigger image is hidden and the GameData flag is
                                                // set.
                                                GameSave.getInstance().updateRowById("activeTime", "time", Integer.toString(7200), "exp", sday, timeKey);
                                                tmp[1] = 7200;
                                                tmp[2] = Long.parseLong(sday);
                                                if (triggerButton != null)
                                                    triggerButton.setVisible(false);

                                                GameData.getInstance().hotTimeActive = true;
                                            }

                                            // 최초 시작일.
                                            startDay = GameUtils.parseTime(serverTime, "yyyyMMdd");
                                            // refreshTimer at 60 and tickTimer at 1 make draw
                                            // refresh the info text and the countdown on the next
                                            // frame.
                                            refreshTimer = 60;

                                            active = true;
                                            tickTimer = 1;
                                        }
                                        catch (Exception e) { e.printStackTrace(); }

                                        closing = false;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailure(String text) {
                            // A failure re-enables the button and shows a retry message.
                            closing = false;
                            activeButton.setDisabled(false);
                            GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                        }
                    };
                    GameUtils.config.fetchServerTimeAsync('G', callback);
                }
                catch (Exception e) { e.printStackTrace(); }
            }
        });
    }

    @Override
    public void openPopup() {

        super.openPopup();

        // The button starts disabled. It is enabled only when no activation date is recorded or
        // the recorded date isn't today.
        activeButton.setDisabled(true);
        double[] tmp = GameData.getInstance().getActiveTime(timeKey);
        if (tmp != null)
        {
            int eday = (int)tmp[2];
            // With no recorded date, active is also set, so draw reads tmp[1]; if that is 0 or
            // less, draw restores the button text and clears active.
            if (eday <= 0)
            {
                activeButton.setDisabled(false);
                activeButton.setText(GameUtils.localize("other.active"));

                active = true;
            }
            else
            {
                long serverTime = GameUtils.getServerTimeOffset();
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                calendar.setTimeInMillis(serverTime);

                String sday = GameUtils.formatTime(calendar.getTimeInMillis(), "yyyyMMdd");
                // The comparison is done as text: today's yyyyMMdd string against the stored date
                // converted to an int string.
                if (!sday.equals(Integer.toString(eday)))
                {
                    activeButton.setDisabled(false);
                    activeButton.setText(GameUtils.localize("other.active"));
                }
                else
                {
                    activeButton.setDisabled(true);
                    active = true;
                }
            }
        }

        // 이벤트 시작일.
        if (startDay <= 0)
        {
            try {
                startDay = GameUtils.parseTime(GameUtils.getServerTimeOffset(), "yyyyMMdd");
            } catch (Exception e) {}
        }

        tickTimer = 1;
        refreshTimer = 60;
    }

    @Override
    public void draw(Batch batch, float dt) {

        super.draw(batch, dt);

        if (active)
        {
            // Gdx is advanced with the platform clock delta rather than dt.
            tickTimer += Gdx.graphics.getDeltaTime();
            if (tickTimer >= 1)
            {
                // Resetting to 0 rather than subtracting 1 means the countdown updates at most
                // once per frame that passes the one-second mark.
                tickTimer = 0;
                double[] tmp = GameData.getInstance().getActiveTime(timeKey);
                if (tmp != null)
                {
                    int remain = (int)tmp[1];
                    if (remain > 0)
                    {
                        // Under 60 seconds the text is "00:ss"; otherwise it is minutes:seconds,
                        // each padded to two digits. For example, 45 gives "00:45", 125 gives
                        // "02:05" and 7200 gives "120:00".
                        String remain2 = (remain < 60) ? "00:" + ((remain >= 10) ? remain : "0"+remain) :
                                (((remain/60) < 10) ? "0"+String.valueOf(remain/60) : (remain/60)) + ":" + ((remain%60 >= 10) ? remain%60 : "0"+remain%60);
                        activeButton.setText(remain2);
                    }
                    else
                    {
                        // When no time is left, the countdown stops and the label returns; the
                        // button's disabled state is not changed here.
                        activeButton.setText(GameUtils.localize("other.active"));
                        active = false;
                    }
                }
            }
        }

        // refresh information.
        refreshTimer += Gdx.graphics.getDeltaTime();
        if (refreshTimer >= 60)
        {
            refreshTimer = 0;

            String eventTime = "";
            if (startDay > 0)
            {
                long serverTime = GameUtils.getServerTimeOffset();
                // diffTime is the number of seconds since startDay. Within the 86400-second
                // window, the rest is shown in whole hours, or in minutes when under an hour: 5400
                // gives 1 hour, and 3000 gives 50 minutes.
                long diffTime = (serverTime - startDay)/1000L;
                if (diffTime < durationSeconds)
                {
                    long remainTime = durationSeconds - diffTime;
                    long remainHours = remainTime/3600L;
                    eventTime = (remainHours <= 0) ? String.valueOf(remainTime/60) + GameUtils.localize("other.time.minute") :
                            String.valueOf(remainHours) + GameUtils.localize("other.time.hour");
                }
            }

            // When no remaining time was computed (start unknown or window passed), the text falls
            // back to 0 minutes.
            eventTime = (eventTime.equals("")) ? "0"+GameUtils.localize("other.time.minute") : eventTime;
            infoLabel.setText(GameUtils.localizeWithArg("other.hotTime.help", eventTime));
        }
    }
}
