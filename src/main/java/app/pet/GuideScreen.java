/*
 * A modal popup that shows one of several guide or notice panels, chosen by the type string passed
 * to showItem. The "fail" and "tran" panels and the shared notice panel are each built on first
 * use, added to contentPanel and then reused; showItem hides them all and shows only the one it
 * needs. The "network", "anotherLoging" and "playLock" notices lock the popup against tap-to-close
 * and start a countdown. draw plays the transform clip for "tran" and ticks that countdown once
 * per second, then restarts or exits the app when it runs out. Only the notice types set the
 * pending flags, and showNoticePopup always creates timeLabel before draw reads it.
 */
package app.pet;

import app.asset.GameUtils;
import com.badlogic.gdx.graphics.Color;
import game.enemy.Hero2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class GuideScreen extends BasePopup {
    /**
     * While true, taps on the popup do not dismiss it. Only the three notice types set it.
     */
    private boolean locked = false;
    boolean exitPending = false;
    boolean restartPending = false;
    Label timeLabel;

    String guideType = "";
    Table failPanel;
    Table tranPanel;
    Animation<TextureRegion> transformAnim;
    float animTime = 0.0F;
    int countdown = 0;
    TextButton exitButton;
    Label messageLabel;
    Table noticePanel;
    Label noticeLabel;
    /**
     * Counts "network" notices for the life of this popup; showItem never resets it. After the
     * third notice, draw's early close no longer applies.
     */
    int networkRetries = 0;
    float elapsedTime = 0.0F;
    Table contentPanel;

    public GuideScreen(String type, Window.WindowStyle config) {
        super(type, config);
        this.contentPanel = new Table();
        this.contentPanel.setBounds(0.0F, 100.0F, 600.0F, 700.0F);
        this.getContentTable().addActor(this.contentPanel);

        // scene2d input events bubble up to ancestors, so a tap anywhere inside the popup,
        // including on its panels, closes it unless a notice has locked it.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (!GuideScreen.this.locked) {
                    GuideScreen.this.hide(null);
                }
            }
        });
    }

    @Override
    public void hide(Action event) {
        // Clears the flag that the notice branches of showItem set, so it drops whichever way the
        // popup is closed.
        GameUtils.noticeShowing = false;
        super.hide(event);
    }

    @Override
    public void showItem(String type) {
        // Timing and flags are reset on every open, so a countdown from an earlier notice cannot
        // fire into the new one. An unknown type opens the popup with no panel visible.
        super.openPopup();
        this.guideType = type;
        this.elapsedTime = 0.0F;

        this.restartPending = false;
        this.exitPending = false;
        this.locked = false;

        if (this.failPanel != null) {
            this.failPanel.setVisible(false);
        }
        if (this.tranPanel != null) {
            this.tranPanel.setVisible(false);
        }
        if (this.noticePanel != null) {
            this.noticePanel.setVisible(false);
        }

        if (this.guideType.equals("fail")) {
            if (this.failPanel == null) {
                this.failPanel = new Table();
                this.failPanel.pad(50.0F);
                this.failPanel.setBounds(10.0F, 140.0F, 580.0F, 500.0F);
                this.failPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
                this.contentPanel.addActor(this.failPanel);

                // The title and subtitle are added with addActor, so they sit outside the table
                // layout. The title is placed at y = 500 + 10 = 510, just above the panel's top
                // edge. The subtitle is at 440.
                Label titleLabel = new Label(GameUtils.localize("label.fail1"), GameUtils.getPanelButtonStyle());
                titleLabel.setBounds(this.failPanel.getWidth() / 2.0F - 150.0F, this.failPanel.getHeight() + 10.0F, 300.0F, 30.0F);
                titleLabel.setAlignment(1);
                titleLabel.setFontScale(1.2F);
                this.failPanel.addActor(titleLabel);

                Label subtitleLabel = new Label(GameUtils.localize("label.fail2"), GameUtils.getPanelButtonStyle());
                subtitleLabel.setBounds(this.failPanel.getWidth() / 2.0F - 150.0F, this.failPanel.getHeight() - 60.0F, 300.0F, 20.0F);
                subtitleLabel.setAlignment(1);
                subtitleLabel.setColor(Color.CHARTREUSE);
                this.failPanel.addActor(subtitleLabel);

                // Builds four rows from keys label.guide0 to label.guide3. Each row is a 490 by 90
                // cell with 5 of padding, stacked one per row by the Table layout.
                for(int i = 0; i < 4; ++i) {
                    String key = "guide" + i;
                    Table guidePanel = new Table();
                    guidePanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));

                    String text = GameUtils.localize("label." + key);
                    Label textLabel = new Label(text, GameUtils.getCloseButtonStyle());
                    textLabel.setBounds(20.0F, 0.0F, 400.0F, 90.0F);
                    guidePanel.addActor(textLabel);

                    this.failPanel.add(guidePanel).width(490.0F).height(90.0F).pad(5.0F).row();
                }
            }
            this.failPanel.setVisible(true);
        } else if (this.guideType.equals("tran")) {
            if (this.tranPanel == null) {
                this.tranPanel = new Table();
                this.tranPanel.setBounds(40.0F, 140.0F, 520.0F, 500.0F);
                this.tranPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
                this.contentPanel.addActor(this.tranPanel);

                Actor titleImage = new Image(GameUtils.getAtlas("gui").findRegion("titleBg4"));
                // The title bar runs from y = 467.5 to 522.5, so it overhangs the 500-high panel's
                // top by 22.5.
                titleImage.setBounds(this.tranPanel.getWidth() / 2.0F - 160.0F, this.tranPanel.getHeight() - 32.5F, 320.0F, 55.0F);
                this.tranPanel.addActor(titleImage);

                Label transformLabel = new Label(GameUtils.localize("guide.tran1"), GameUtils.getPanelButtonStyle());
                transformLabel.setBounds(this.tranPanel.getWidth() / 2.0F - 100.0F, titleImage.getY(), 200.0F, titleImage.getHeight());
                transformLabel.setAlignment(1);
                transformLabel.setFontScale(1.05F);
                transformLabel.setColor(Color.CHARTREUSE);
                this.tranPanel.addActor(transformLabel);

                TextureAtlas atlas = GameUtils.getAtlas("hero2");
                // findRegion with an index looks up regions named "transform" with indices 1 to
                // 13. A missing region would leave a null frame.
                TextureRegion[] frames = new TextureRegion[13];

                for(int i = 0; i < 13; ++i) {
                    if (i+1 <= 10) {
                        frames[i] = atlas.findRegion("transform", i+1);
                    } else {
                        frames[i] = atlas.findRegion("transform", i+1);
                    }
                }

                // 1.05 / 13 gives about 0.081 s per frame, so one pass of the clip lasts 1.05 s.
                // draw loops it by resetting animTime once it finishes.
                this.transformAnim = new Animation<>(1.05F / 13, frames);

                Actor arrowImage = new Image(GameUtils.getAtlas("gui").findRegion("dropbox_B_arrow_right2"));
                // Centres the 25-wide arrow at x = 260 - 12.5 = 247.5 on the 520-wide panel.
                arrowImage.setBounds(this.tranPanel.getWidth() / 2.0F - 25.0F / 2.0F, 320.0F, 25.0F, 32.0F);
                this.tranPanel.addActor(arrowImage);

                Hero2 hero2Actor = new Hero2();
                hero2Actor.setName("heroHero");
                hero2Actor.hidden = true;
                hero2Actor.initLarge(30.0F, 280.0F, "");
                // With touch disabled, taps go to the panel behind the hero and bubble up to the
                // popup's close listener.
                hero2Actor.setTouchable(Touchable.disabled);
                this.tranPanel.addActor(hero2Actor);

                Label hero2Label = new Label(GameUtils.localize("guide.tran2"), GameUtils.getPanelButtonStyle());
                hero2Label.setBounds(this.tranPanel.getWidth() / 2.0F - 100.0F, 210.0F, 200.0F, 20.0F);
                hero2Label.setColor(Color.LIGHT_GRAY);
                hero2Label.setAlignment(1);
                hero2Label.setFontScale(1.05F);
                this.tranPanel.addActor(hero2Label);

                Actor lineImage = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
                // Places the 280-wide divider centred and 30 below the caption, at y = 210 - 30 =
                // 180.
                lineImage.setBounds(this.tranPanel.getWidth() / 2.0F - 280.0F / 2.0F, hero2Label.getY() - 30.0F, 280.0F, 20.0F);
                this.tranPanel.addActor(lineImage);

                Actor detailImage = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
                // Centres the 460-wide box at x = 260 - 230 = 30. The text label below is inset 10
                // on each vertical edge, giving y = 60 and height 100.
                detailImage.setBounds(this.tranPanel.getWidth() / 2.0F - 460.0F / 2.0F, 50.0F, 460.0F, 120.0F);
                this.tranPanel.addActor(detailImage);

                Actor detailLabel = new Label(GameUtils.localize("guide.tran3"), GameUtils.getCloseButtonStyle());
                detailLabel.setBounds(this.tranPanel.getWidth() / 2.0F - 210.0F, detailImage.getY() + 10.0F, 400.0F, detailImage.getHeight() - 20.0F);
                this.tranPanel.addActor(detailLabel);
            }
            this.tranPanel.setVisible(true);
        } else if (this.guideType.equals("network")) {
            // Locks the popup and starts a 5-second restart countdown. It also increments the
            // retry counter that draw checks before closing early.
            this.locked = true;
            this.restartPending = true;
            this.countdown = 5;
            ++this.networkRetries;
            GameUtils.noticeShowing = true;
            this.showNoticePopup();
        } else if (this.guideType.equals("anotherLoging")) {
            // "anotherLoging" and "playLock" differ only in the message that showNoticePopup picks
            // from guideType.
            this.locked = true;
            this.exitPending = true;
            this.countdown = 10;
            GameUtils.noticeShowing = true;
            this.showNoticePopup();
        } else if (this.guideType.equals("playLock")) {
            this.locked = true;
            this.exitPending = true;
            this.countdown = 10;
            GameUtils.noticeShowing = true;
            this.showNoticePopup();
        }
    }

    public void exitGame() {
        // The exiting flag is set before leaving, so pausing on the way out saves nothing.
        GameUtils.exiting = true;
        Gdx.app.exit();
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void restartGame() {
        // The exiting flag is set before restartActivity is called, matching exitGame.
        GameUtils.exiting = true;
        GameUtils.config.restartActivity();
    }

    public void showNoticePopup() {
        // Builds the notice widgets only once. Later calls only refresh the text and the exit
        // button, based on the current guideType.
        if (this.noticePanel == null) {
            this.noticePanel = new Table();
            this.noticePanel.setBounds(40.0F, 210.0F, 520.0F, 380.0F);
            this.noticePanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
            this.contentPanel.addActor(this.noticePanel);

            Actor noticeImage = new Image(GameUtils.getAtlas("gui").findRegion("shop_label_red"));
            // The red banner spans y = 315 to 395, overhanging the 380-high panel by 15, and the
            // notice label is laid over it.
            noticeImage.setBounds(this.noticePanel.getWidth() / 2.0F - 170.0F, this.noticePanel.getHeight() - 65.0F, 340.0F, 80.0F);
            this.noticePanel.addActor(noticeImage);

            this.noticeLabel = new Label(GameUtils.localize("other.notice"), GameUtils.getPanelButtonStyle());
            this.noticeLabel.setBounds(noticeImage.getX(), noticeImage.getY() + 5.0F, noticeImage.getWidth(), 80.0F);
            this.noticeLabel.setAlignment(1);
            this.noticePanel.addActor(this.noticeLabel);

            this.messageLabel = new Label("", GameUtils.getPanelButtonStyle());
            this.messageLabel.setBounds(this.noticePanel.getWidth() / 2.0F - 200.0F, this.noticePanel.getHeight() / 2.0F - 30.0F, 400.0F, 100.0F);
            this.messageLabel.setAlignment(1);
            this.noticePanel.addActor(this.messageLabel);

            this.timeLabel = new Label("", GameUtils.getCloseButtonStyle());
            // A negative y places the countdown text 50 below the panel's bottom edge, outside its
            // background.
            this.timeLabel.setBounds(this.noticePanel.getWidth() / 2.0F - 150.0F, -50.0F, 300.0F, 20.0F);
            this.timeLabel.setAlignment(1);
            this.timeLabel.setColor(Color.LIGHT_GRAY);
            this.noticePanel.addActor(this.timeLabel);

            this.exitButton = new TextButton(GameUtils.localize("other.exit"), GameUtils.getGreenDarkButton());
            this.exitButton.setBounds(this.noticePanel.getWidth() / 2.0F - 160.0F / 2.0F, 30.0F, 160.0F, 70.0F);
            // Starts hidden and is made visible only for the two exit notices. It exits at once
            // instead of waiting for the countdown.
            this.exitButton.setVisible(false);
            this.noticePanel.addActor(this.exitButton);

            this.exitButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GuideScreen.this.exitGame();
                }
            });
        }

        this.noticePanel.setVisible(true);

        if (this.guideType.equals("network")) {
            this.messageLabel.setText(GameUtils.localize("guide.network"));
        } else if (this.guideType.equals("anotherLoging")) {
            this.messageLabel.setText(GameUtils.localize("guide.anotherLoging"));
            // Shows the starting value right away, since draw's first update comes a second later.
            // The "network" branch leaves timeLabel as it was until then.
            this.timeLabel.setText(GameUtils.localizeWithArg("guide.exitTime", Integer.toString(this.countdown)));
            this.exitButton.setVisible(true);
        } else if (this.guideType.equals("playLock")) {
            this.messageLabel.setText(GameUtils.localize("guide.playLock"));
            this.timeLabel.setText(GameUtils.localizeWithArg("guide.exitTime", Integer.toString(this.countdown)));
            this.exitButton.setVisible(true);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The transform frame is drawn after super.draw so it lies over the panel. It is
        // positioned relative to the popup, not the panel.
        super.draw(batch, parentAlpha);

        TextureRegion frame;
        if (this.transformAnim != null && this.guideType.equals("tran")) {
            // Gdx advances only while the "tran" guide is current. showItem never resets it, so a
            // reopened guide resumes mid-clip.
            this.animTime += Gdx.graphics.getDeltaTime();
            // Frames 0 to 10 are drawn at 653 by 290. Frames 11 and 12 are drawn at 540 by 240 and
            // shifted 50 to the right.
            if (this.transformAnim.getKeyFrameIndex(this.animTime) >= 11) {
                frame = this.transformAnim.getKeyFrame(this.animTime);
                batch.draw(frame,  this.getX() - 135.0F + 50.0F, this.getY() + 525.0F, 540.0F, 240.0F);
            } else {
                frame = this.transformAnim.getKeyFrame(this.animTime);
                batch.draw(frame, this.getX() - 135.0F,  this.getY() + 525.0F, 653.0F, 290.0F);
            }

            if (this.transformAnim.isAnimationFinished(this.animTime)) {
                this.animTime = 0.0F;
            }
        }

        // Once per second, update the countdown text and act when it runs out
        this.elapsedTime += Gdx.graphics.getDeltaTime();
        if (this.elapsedTime >= 1.0F) {
            // Resetting to zero instead of subtracting 1 drops the leftover fraction, so each tick
            // is slightly longer than a second.
            this.elapsedTime = 0.0F;
            if (this.restartPending) {
                // The label shows the current value before decrementing. From 5 it shows 5, 4, 3,
                // 2, 1, 0, and the restart runs on the tick after 0, about six seconds in. An exit
                // countdown from 10 takes eleven ticks.
                this.timeLabel.setText(GameUtils.localizeWithArg("guide.restartTime", Integer.toString(this.countdown)));
                --this.countdown;
                if (this.countdown < 0) {
                    this.restartPending = false;
                    this.restartGame();
                }
            }

            if (this.exitPending) {
                this.timeLabel.setText(GameUtils.localizeWithArg("guide.exitTime", Integer.toString(this.countdown)));
                --this.countdown;
                if (this.countdown < 0) {
                    this.exitPending = false;
                    this.exitGame();
                }
            }
        }

        // Close the network notice early if the connection came back
        if (this.restartPending && this.networkRetries < 3 && GameUtils.config.isNetworkAvailable() && this.countdown >= 1.0F) {
            this.restartPending = false;
            this.locked = false;
            this.hide(null);
        }
    }
}
