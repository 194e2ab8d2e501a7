/*
 * Builds and runs a popup for three reward passes whose rows pay gems once a measured value
 * reaches each row's threshold. The constructor builds the frame, three pass tabs and one
 * receive-all button; showPass1Detail and showPass2Detail build their detail panels on first use
 * and then refresh each row from GameSave progress keys. Pass 2 and pass 3 reuse one panel and one
 * set of 30 row widgets for whichever pass and day tab is checked. Row buttons and receive-all
 * call the claim methods, which pay gems, advance saved progress and mark rows, after which the
 * alert methods recompute the tab badges. The rewardSilent and pendingGems fields are shared by
 * the claim methods so receive-all can show one combined message.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.ui.DamageDialog;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import java.util.Locale;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

/**
 * Popup with three pass tabs that share one receive-all button. Pass 1 pays one row per
 * stageMinutes entry, measured against played minutes. Pass 2 and pass 3 share one detail panel
 * with seven day tabs and are measured against getPlayerLevel and getBestWave. Each row has a free
 * column (Reward1) and a purchased column (Reward2). Claim progress is saved in GameSave as "one
 * past the last paid row".
 */
public class PassEventPanel extends BasePopup {

    /**
     * Both detail panels stay null until their first show, which is why the tab listener
     * null-checks them before toggling visibility.
     */
    Table pass1DetailPanel, pass2DetailPanel;
    Label pass1PlayTimeValue, pass2PlayTimeTitle, pass2PlayTimeValue;
    TextButton pass1BuyButton;
    Label pass2Des1Label, pass2Des2Label;
    TextButton pass2BuyButton;
    Label pass2BuyCountLabel;
    ButtonGroup<TextButton> dayTabGroup;
    /**
     * When true, the claim methods skip their own gem message and sound; receive-all sets it so
     * that a single message built from pendingGems is shown instead.
     */
    boolean rewardSilent=false;
    /**
     * Running gem total across every claim call made during one receive-all; it is zeroed before
     * and after so per-row claims never see a stale sum.
     */
    int pendingGems=0;
    /**
     * Pass 1 thresholds in minutes, one per row. Field initializers run top to bottom, so this
     * must stay above the arrays that take their length from it.
     */
    int [] stageMinutes=GameData.getInstance().stageMinutes;
    Table pass1RewardList;
    /**
     * One slot per pass 1 row, filled by buildPass1RewardRow. The Reward2 check and lock images
     * are created lazily by showPass1Detail, so their slots can be null and every use is
     * null-checked.
     */
    TextButton [] pass1Reward2Buttons=new TextButton[stageMinutes.length];
    Image [] pass1Reward1Dim=new Image[stageMinutes.length];;
    Image [] pass1Reward1Check=new Image[stageMinutes.length];;
    Image [] pass1Reward2Check=new Image[stageMinutes.length];;
    Image [] pass1Reward2Lock=new Image[stageMinutes.length];;
    float rewardPanelWidth=0;
    /**
     * Rows per day tab in passes 2 and 3, and also the stride of the single linear index kept in
     * the Reward1 progress key: day * 30 + row, so day 2 row 4 is 64.
     */
    final int rewardsPerPage= 30;
    /**
     * One set of 30 row widgets shared by all seven day tabs and both pass 2 and pass 3;
     * showPass2Detail rewrites their text and visibility each time the pass or day changes.
     */
    TextButton [] pass2Reward1Buttons=new TextButton[rewardsPerPage];
    TextButton [] pass2Reward2Buttons=new TextButton[pass2Reward1Buttons.length];
    Image [] pass2Reward1Dim=new Image[pass2Reward1Buttons.length];
    Image [] pass2Reward1Check=new Image[pass2Reward1Buttons.length];
    Image [] pass2Reward2Check=new Image[pass2Reward1Buttons.length];
    Image [] pass2Reward2Lock=new Image[pass2Reward1Buttons.length];
    Label [] pass2RewardCountLabels=new Label[pass2Reward1Buttons.length];
    /**
     * Indexed by the selected day tab; the value picks the localization key "other.shop.buy" +
     * value and the "x value" label, so tab index 3 gives key "other.shop.buy330" and "x 330".
     */
    int[] shopPriceTable = new int[]{55, 110, 220, 330, 550, 660, 770};
    /**
     * Seconds accumulated in act while the pass 1 tab is checked; it triggers a pass 1 refresh
     * every 60 seconds.
     */
    float refreshTimer =0;
    /**
     * Image owned by the caller; this class only ever hides it, through updateReceiveAlert.
     */
    Image menuAlert;
    Table popupPanel;
    TextButton pass1Button;
    Image pass1Alert;
    TextButton pass2Button;
    Image pass2Alert;
    TextButton pass3Button;
    Image pass3Alert;
    /**
     * Row button styles built in the constructor; the row builders read them, so rows can only be
     * built after construction, which holds because detail panels are built lazily.
     */
    TextButton.TextButtonStyle normalStyle, yellowStyle;
    TextButton receiveButton;

    /**
     * Builds the frame, the three pass tabs, the receive-all button and the exit button; the
     * detail panels are created later by showPass1Detail or showPass2Detail.
     */
    public PassEventPanel(String layoutName, Window.WindowStyle screenConfig, Image menuAlert) {
        super(layoutName, screenConfig);
        this.menuAlert =menuAlert;

        {
            // All other widgets are placed in popupPanel's coordinates, so moving or resizing it
            // shifts everything with it.
            popupPanel = new Table();
            popupPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg3")));
            popupPanel.setBounds(10, 110, 620, 880);
            getContentTable().addActor(popupPanel);


            Actor head = new Image( GameUtils.getAtlas("gui").findRegion("titleBg3"));
            // Centered header: x = 620 / 2 - 190 = 120, and y = 880 - 15 = 865, so the 70-high
            // image rises 55 above the panel's top edge.
            head.setBounds(popupPanel.getWidth() / 2 - 190, popupPanel.getHeight()-15, 380, 70);
            popupPanel.addActor(head);

            Label lb = new Label(GameUtils.localize("other.event.pass"), GameUtils.getPrimaryButtonStyle());
            lb.setBounds(head.getX(), head.getY()+5, 380, 70);
            // In libGDX Align, 1 is center and 8 is left; the code here uses these raw values
            // instead of the constants.
            lb.setAlignment(1);
            popupPanel.addActor(lb);

            TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
            buttonStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
            buttonStyle.up=new TextureRegionDrawable( GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal") );
            // Pressed and disabled share the dim drawable; with no checked drawable set, a checked
            // tab looks like an unchecked one once released.
            buttonStyle.down=buttonStyle.disabled=new TextureRegionDrawable( GameUtils.getAtlas("gui").findRegion("pass_reward_bg_dim") );

            // The three tabs sit 145 apart at x 45, 190 and 335; each carries a hidden exclamation
            // image at (125, 25) inside the button, shown by the alert methods.
            pass1Button = new TextButton(GameUtils.localize("other.event.pass1"), buttonStyle);
            pass1Button.setBounds(45, 790, 140, 45);
            pass1Alert = new Image( GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
            pass1Alert.setVisible(false);
            pass1Alert.setPosition(125, 25);
            pass1Button.addActor(pass1Alert);
            popupPanel.addActor(pass1Button);

            pass2Button = new TextButton(GameUtils.localize("other.event.pass2"), buttonStyle);
            pass2Button.setBounds(pass1Button.getX() + 145, pass1Button.getY(), pass1Button.getWidth(), pass1Button.getHeight());
            pass2Alert = new Image( GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
            pass2Alert.setVisible(false);
            pass2Alert.setPosition(125, 25);
            pass2Button.addActor(pass2Alert);
            popupPanel.addActor(pass2Button);

            pass3Button = new TextButton(GameUtils.localize("other.event.pass3"),buttonStyle);
            pass3Button.setBounds(pass2Button.getX()+145, pass1Button.getY(), pass1Button.getWidth(), pass1Button.getHeight());
            pass3Alert = new Image( GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
            pass3Alert.setVisible(false);
            pass3Alert.setPosition(125, 25);
            pass3Button.addActor(pass3Alert);
            popupPanel.addActor(pass3Button);

            pass1Button.getLabel().setFontScale(0.9f);
            pass2Button.getLabel().setFontScale(0.9f);
            pass3Button.getLabel().setFontScale(0.9f);

            Actor line = new Image( GameUtils.getAtlas("gui").findRegion("line"));
            line.setBounds(30, 786, 540, 4);
            popupPanel.addActor(line);

            // One listener shared by the three tabs. Checking a tab makes the ButtonGroup uncheck
            // the previous one, which also fires a change event; the early return ignores that
            // uncheck so only the newly checked tab switches panels. Pass 2 and pass 3 both map to
            // pass2DetailPanel.
            ChangeListener passButtonClick=new ChangeListener(){
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    TextButton btn=(TextButton)actor;
                    if( !btn.isChecked() )return;
                    SoundManager.getInstance().playEffect("uiClick1");
                    // The null checks matter because a panel exists only after its first show;
                    // showPass1Detail or showPass2Detail then builds the missing one.
                    if (pass1DetailPanel != null) pass1DetailPanel.setVisible(pass1Button.isChecked());
                    if (pass2DetailPanel != null) pass2DetailPanel.setVisible(!pass1Button.isChecked());
                    if (pass1Button.isChecked()){
                        showPass1Detail();
                    }else if(pass2Button.isChecked()||pass3Button.isChecked()) {
                        showPass2Detail();
                    }
                }

            };
            // With minimum and maximum both 1, exactly one tab stays checked. Since the minimum is
            // set before the adds, the group checks the first tab added, pass1Button. The
            // listeners are attached afterward, so this initial check fires no panel switch during
            // construction.
            ButtonGroup<TextButton> buttonGroup1=new ButtonGroup<>();
            buttonGroup1.setMaxCheckCount(1);
            buttonGroup1.setMinCheckCount(1);

            buttonGroup1.add(pass1Button);
            buttonGroup1.add(pass2Button);
            buttonGroup1.add(pass3Button);
            pass1Button.addListener(passButtonClick);
            pass2Button.addListener(passButtonClick);
            pass3Button.addListener(passButtonClick);

            // Free-column (normal) and paid-column (yellow) row styles; each sets only an up
            // drawable, so row buttons look the same pressed or disabled.
            normalStyle=new TextButton.TextButtonStyle();
            normalStyle.font=Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
            normalStyle.up=new TextureRegionDrawable( GameUtils.getAtlas("gui").findRegion("pass_reward_bg_normal") );

            yellowStyle=new TextButton.TextButtonStyle();
            yellowStyle.font=Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
            yellowStyle.up=new TextureRegionDrawable( GameUtils.getAtlas("gui").findRegion("pass_reward_bg_yellow") );

            // One receive-all button serves all three passes; whichever detail refresh or claim
            // ran last decides whether it is enabled.
            receiveButton=new TextButton(GameUtils.localize("other.all.receive"), GameUtils.getDarkBlueButton());
            // y = -85 places the 80-high button just below popupPanel's bottom edge, outside its
            // background.
            receiveButton.setBounds(popupPanel.getWidth()/2 - 90, - 85, 180, 80);
            popupPanel.addActor(receiveButton);

            // Receive-all: claims every claimable row of the checked pass, using the current day
            // tab for passes 2 and 3, then shows one combined gem message.
            receiveButton.addListener(new ChangeListener(){
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The button is disabled at once so repeated taps cannot start a second claim;
                    // it stays disabled until a detail refresh or row claim recomputes it.
                    pendingGems=0;
                    rewardSilent=true;
                    receiveButton.setDisabled(true);
                    try {
                        if(pass1Button.isChecked()) {
                            boolean canShop = GameSave.getInstance().hasShop("shoppass1");
                            // Element 1 of the QD1 quest data is divided by 60 with integer
                            // division, so 179 becomes 2 and is compared against stageMinutes.
                            int _sec=(int)GameData.getInstance().getQuestData("QD1")[1];
                            _sec=_sec/60;
                            // Scans pass 1 rows from the saved progress through index 8 for the
                            // free column; the paid column is claimed only when the "shoppass1"
                            // purchase is owned.
                            claimPass1Reward1(8, _sec);
                            if (canShop) claimPass1Reward2(8, _sec);

                            // The claim methods stayed silent because rewardSilent is set, so the
                            // combined total is announced once here.
                            if( pendingGems>0 ) {
                                GameUtils.showTextMessage(getStage(), GameUtils.localize("other.event.pass1"), "gem", GameUtils.formatLargeNumber(pendingGems, 6) );
                                SoundManager.getInstance().playEffect("btnClick1");
                            }
                            pass1Alert.setVisible(false);
                            updateReceiveAlert();
                        } else if(pass2Button.isChecked() || pass3Button.isChecked()) {
                            // The prefix picks the save keys, for example "pass3Reward1" and
                            // "shoppass3" + tab, and the message title.
                            String prefix = "pass2";
                            if (pass3Button.isChecked()) prefix = "pass3";
                            int selectedTab = dayTabGroup.getCheckedIndex();
                            int playTimeSec;
                            if (pass2Button.isChecked()) {
                                // Despite its name, this variable holds the player level for pass 2
                                // and best wave for pass 3.
                                playTimeSec = GameData.getInstance().getPlayerLevel();
                            } else {
                                playTimeSec = GameSave.getInstance().getBestWave();
                            }
                            // Both passes read the same per-day threshold table; only the measured
                            // score differs.
                            int[] rewardRequirements = GameData.getInstance().rewardThresholds[selectedTab];
                            String currentPrefix = prefix + selectedTab;
                            boolean hasPurchased = GameSave.getInstance().hasShop("shop" + currentPrefix);

                            int[][] allRequirements = GameData.getInstance().rewardThresholds;
                            // Caps the score at the last threshold of the last day so that the
                            // search below can land on a row even when the score exceeds every
                            // threshold.
                            int[] maxRequirements = allRequirements[allRequirements.length - 1];
                            if (playTimeSec >= maxRequirements[maxRequirements.length - 1]) {
                                playTimeSec = maxRequirements[maxRequirements.length - 1];
                            }

                            // Finds the linear index of the first threshold, scanning days in
                            // order, that is at least the score. For example, if day 0's
                            // thresholds are 1, 3, 5 and the score is 4, row 2 matches and
                            // targetIndex is 2. If nothing matches, it stays 0.
                            int targetIndex = 0;
                            boolean found = false;
                            for (int dayIndex = 0; dayIndex < allRequirements.length; dayIndex++) {
                                int[] dayReqs = allRequirements[dayIndex];
                                for (int rewardIndex = 0; rewardIndex < dayReqs.length; rewardIndex++) {
                                    if (dayReqs[rewardIndex] >= playTimeSec) {
                                        targetIndex = dayIndex * rewardsPerPage + rewardIndex;
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) break;
                            }

                            // Pays the free column across days up to targetIndex; that method
                            // reads each index's threshold from rewardThresholds by its own day.
                            claimReward1Range(prefix, rewardRequirements, targetIndex, playTimeSec);

                            if (hasPurchased) {
                                // The paid column is per day, so only the selected tab is scanned,
                                // through its last row (index 29).
                                claimReward2Range(prefix, rewardRequirements, rewardsPerPage - 1, playTimeSec);
                            }

                            // Tab alerts and the menu alert are refreshed whether or not gems were
                            // paid; the message and sound appear only for a positive total.
                            if(pendingGems>0) {
                                updatePass2Alerts();
                                updateReceiveAlert();
                                GameUtils.showTextMessage(getStage(), GameUtils.localize("other.event." + prefix), "gem", GameUtils.formatLargeNumber(pendingGems, 6));
                                SoundManager.getInstance().playEffect("btnClick1");
                            }
                            updatePass2Alerts();
                            updateReceiveAlert();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rewardSilent=false;
                    pendingGems=0;
                }
            });

            // Exit button at the panel's top-right, level with its top edge.
            Actor exitButton = createExitButton(popupPanel.getWidth() - 60, popupPanel.getHeight());
            popupPanel.addActor(exitButton);

            // A click whose target is the popup itself, not a child, closes it unless it falls
            // inside popupPanel's rectangle extended 70 units downward.
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (event.getTarget() instanceof PassEventPanel) {
                        if (x > popupPanel.getX() && x <= popupPanel.getX() + popupPanel.getWidth() && y > popupPanel.getY()-70 && y <= popupPanel.getY() + popupPanel.getHeight()) return;
                        hide(null);
                    }
                }
            });

        }

    }

    /**
     * Reopening clears any leftover silent flag and refreshes whichever pass tab is checked.
     */
    @Override
    public void openPopup() {
        super.openPopup();
        rewardSilent=false;
        onEnd();
    }

    @Override
    public void onEnd() {
        try {
            if (pass1Button.isChecked()) {
                showPass1Detail();
            } else {
                updatePass1Alert();
                showPass2Detail();
            }
            updatePass2Alerts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Progress keys hold one past the last paid row, and a row is pending when its minutes are
     * reached and the saved value is at or below its index. For example, with saved value 3 and
     * rows 0 to 4 reached, rows 3 and 4 are pending. The paid column counts only when owned.
     */
    public void updatePass1Alert(){
        boolean canShop = GameSave.getInstance().hasShop("shoppass1");
        int recPass1Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward1", "0"));
        int recPass1Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward2", "0"));
        int _sec = (int)GameData.getInstance().getQuestData("QD1")[1];
        _sec=_sec/60;
        boolean hasReward=false;
        for(int i=0;i< stageMinutes.length;i++){
            int req= stageMinutes[i];
            if (_sec >= req) {
                if (recPass1Reward1 <= i) hasReward=true;
                if (recPass1Reward2 <= i && canShop) hasReward=true;
            }
        }
        pass1Alert.setVisible(hasReward);
    }

    /**
     * Builds the pass 1 panel on first call, then refreshes it. Called from the tab listener,
     * onEnd, act every 60 seconds, and after a successful purchase.
     */
    public void showPass1Detail(){
        if (pass1DetailPanel == null) {
            pass1DetailPanel = new Table();
            // Detail panel width is 620 - 40 = 580, and the inner image panel below is 580 - 40 =
            // 540 wide.
            pass1DetailPanel.setBounds( 20, 50, popupPanel.getWidth() - 40, 720);
            popupPanel.addActor( pass1DetailPanel );

            Table imagePanel = new Table();
            imagePanel.setBackground(new TextureRegionDrawable( GameUtils.getAtlas("gui").findRegion("detailBg")));
            imagePanel.setBounds(20, pass1DetailPanel.getHeight() - 95, pass1DetailPanel.getWidth() - 40, 100);
            pass1DetailPanel.addActor(imagePanel);

            // Row builders center their columns on this width (540); buildPass2RewardRow reads the
            // same field, which holds this value once pass 1 has been built.
            rewardPanelWidth=imagePanel.getWidth();

            Label des1Lb = new Label(GameUtils.localize("other.event.pass1.des1"), GameUtils.getPrimaryButtonStyle());
            des1Lb.setBounds(20, 60, 400, 20);
            des1Lb.setAlignment(8);
            des1Lb.setFontScale(0.95f);
            imagePanel.addActor(des1Lb);
            Label des2Lb = new Label(GameUtils.localize("other.event.pass1.des2"), GameUtils.getSecondaryButtonStyle());
            des2Lb.setBounds(20, 20, 400, 20);
            des2Lb.setAlignment(8);
            des2Lb.setFontScale(0.95f);
            imagePanel.addActor(des2Lb);

            pass1BuyButton = new TextButton(GameUtils.localize("other.shop.buy55"), GameUtils.getGreenDarkButton());
            pass1BuyButton.setBounds(imagePanel.getWidth() - 145, 7, 130, 70);
            imagePanel.addActor(pass1BuyButton);

            Actor mileage = new Image( GameUtils.getAtlas("icon").findRegion("mileage"));
            mileage.setBounds(pass1BuyButton.getX() + 55, pass1BuyButton.getY()+pass1BuyButton.getHeight()+4,
                    20, 15);
            imagePanel.addActor(mileage);

            Label lb = new Label("x 55", GameUtils.getPanelButtonStyle());
            lb.setAlignment(8);
            lb.setBounds(mileage.getX()+25, mileage.getY(), 30, 15);
            lb.setFontScale(0.82f);
            imagePanel.addActor(lb);

            // Purchase flow: returns at once if the pass is already owned or there is no network.
            pass1BuyButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    boolean canShop = GameSave.getInstance().hasShop("shoppass1");
                    if (canShop|| !GameUtils.config.isNetworkAvailable() ) return;
                    // Sign-in only starts here; the player has to tap again to buy.
                    try {
                        // When not signed in, this only starts the sign-in; the player has to
                        // tap again to buy.
                        if (!GameUtils.config.isSignedIn()) {
                            GameUtils.config.startSignIn();
                            return;
                        }
                        if (GameUtils.stageManager != null) {
                            LoadingPopup messageDialog = GameUtils.getHelpDialog();
                            messageDialog.showMessage(GameUtils.localize("other.wait"));
                            getStage().addActor(messageDialog);

                            // The billing helper and callback are stored on the shared
                            // stageManager before purchaseItem is called, so the result is routed
                            // back to this panel.
                            GameUtils.stageManager.billingHelper = getStage();
                            GameUtils.stageManager.callback = new InputCallback() {
                                @Override
                                public void onSuccess(String params) {
                                    getStage();
                                    SoundManager.getInstance().playEffect("btnClick1");
                                    // Re-running the refresh after purchase sees the owned flag,
                                    // disables the buy button, hides the locks and creates the
                                    // check images.
                                    showPass1Detail();
                                }

                                @Override
                                public void onFailure(String params) {
                                    DamageDialog damageDialog1 = GameUtils.getMessageDialog();
                                    damageDialog1.showTitleFor(GameUtils.localize("error.fail"), 2);
                                    getStage().addActor(damageDialog1);
                                }
                            };
                            GameUtils.config.purchaseItem("shoppass1");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            Actor btnPass1 = new  Image(GameUtils.getAtlas("gui").findRegion("btnPass1"));
            Actor btnPass2 = new  Image(GameUtils.getAtlas("gui").findRegion("btnPass2"));
            btnPass1.setBounds(75, imagePanel.getY() - 70, 130, 60);
            btnPass2.setBounds(375, btnPass1.getY(), btnPass1.getWidth(), btnPass1.getHeight());
            pass1DetailPanel.addActor(btnPass1);
            pass1DetailPanel.addActor(btnPass2);

            Label contentLabel = new Label( GameUtils.localize("other.time.play"),GameUtils.getPrimaryButtonStyle());
            contentLabel.setBounds(pass1DetailPanel.getWidth()/2-50, btnPass1.getY()+30, 100, 25);
            contentLabel.setAlignment(1);
            contentLabel.setColor(Color.GOLDENROD);
            contentLabel.setFontScale(0.85f);
            pass1DetailPanel.addActor(contentLabel);

            pass1PlayTimeValue = new Label("", GameUtils.getPanelButtonStyle());
            pass1PlayTimeValue.setBounds(pass1DetailPanel.getWidth()/2-50, btnPass1.getY()+8, 100, 20);
            pass1PlayTimeValue.setAlignment(1);
            pass1PlayTimeValue.setColor(Color.LIGHT_GRAY);
            pass1DetailPanel.addActor(pass1PlayTimeValue);

            // One 120-high row per stageMinutes entry inside a scroll pane 545 high.
            pass1RewardList = new Table().top();
            ScrollPane scrollPane = new ScrollPane(pass1RewardList, new ScrollPane.ScrollPaneStyle());
            scrollPane.setFadeScrollBars(false);
            scrollPane.setBounds(20, 5, imagePanel.getWidth(), 545);
            pass1DetailPanel.addActor(scrollPane);

            for (int i = 0; i < stageMinutes.length; i++) {

                Table rewardPanel1 = buildPass1RewardRow(i);

                pass1RewardList.add(rewardPanel1).width(imagePanel.getWidth()).height(120).row();
            }
        }

        // Refresh part: recomputes labels and every row's state from the saved progress and the
        // current minutes.
        boolean canShop = GameSave.getInstance().hasShop("shoppass1");
        int recPass1Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward1", "0"));
        int recPass1Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward2", "0"));
        int _sec = (int)GameData.getInstance().getQuestData("QD1")[1];
        _sec=_sec/60;

        pass1PlayTimeValue.setText( Integer.toString(_sec));

        // Once owned, the buy button is disabled and relabelled; nothing in this class re-enables
        // it.
        if(canShop){
            TextButton buyButton=pass1BuyButton;
            buyButton.setDisabled(true);
            buyButton.setText(GameUtils.localize("other.buy.finish"));
        }

        boolean canClaim=false;
        for(int i=0;i< stageMinutes.length;i++){
            int req= stageMinutes[i];
            // Paid-column images are created on demand: the check image only once the pass is
            // owned, and the lock only while it is not. After a purchase the existing lock is
            // hidden.
            if(canShop){
                if(pass1Reward2Check[i]==null) {
                    pass1Reward2Check[i] = new Image(GameUtils.getAtlas("icon").findRegion("reward_daily_icon_check"));
                    pass1Reward2Check[i].setBounds(28, 25, 44, 50);
                    pass1Reward2Check[i].setVisible(false);
                    pass1Reward2Buttons[i].addActor(pass1Reward2Check[i]);
                }
                if (pass1Reward2Lock[i] != null) pass1Reward2Lock[i].setVisible(false);
            }else{
                if(pass1Reward2Lock[i]==null) {
                    pass1Reward2Lock[i] = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
                    pass1Reward2Lock[i].setBounds(75, 65, 22, 30);
                    pass1Reward2Buttons[i].addActor(pass1Reward2Lock[i]);
                }
            }
            // Row states: reached and claimed shows dim plus check; reached and unclaimed is clear
            // and claimable; not reached is dim without a check.
            if (_sec >= req) {
                if(recPass1Reward1 > i){
                    pass1Reward1Dim[i].setVisible(true);
                    pass1Reward1Check[i].setVisible(true);
                }else{
                    pass1Reward1Dim[i].setVisible(false);
                    pass1Reward1Check[i].setVisible(false);
                    canClaim=true;
                }
                if(recPass1Reward2 > i){
                    if(pass1Reward2Check[i]!=null) pass1Reward2Check[i].setVisible(true);
                }else{
                    if(pass1Reward2Check[i]!=null) pass1Reward2Check[i].setVisible(false);
                    if(canShop) canClaim=true;
                }
            } else {
                pass1Reward1Dim[i].setVisible(true);
                pass1Reward1Check[i].setVisible(false);
                if(pass1Reward2Check[i]!=null) pass1Reward2Check[i].setVisible(false);
            }


        }
        // Receive-all is enabled only when at least one row is claimable, and the pass 1 tab alert
        // mirrors that.
        receiveButton.setDisabled(!canClaim);
        if(receiveButton.isDisabled()){
            pass1Alert.setVisible(false);
        }else{
            pass1Alert.setVisible(true);
        }
    }

    /**
     * Recomputes the pass 2 and pass 3 tab alerts over every day and row: pass 2 uses player level
     * and pass 3 uses best wave. The free column compares the linear row index with the shared
     * Reward1 progress, while the paid check compares each day's Reward2 value with the day index.
     */
    public void updatePass2Alerts(){
        int[][] rewardRequirements = GameData.getInstance().rewardThresholds;
        int _sec1=GameData.getInstance().getPlayerLevel();
        int _sec2=GameSave.getInstance().getBestWave();
        int recPass2Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr("pass2Reward1", "0"));
        int recPass3Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr("pass3Reward1", "0"));
        boolean pass2HasReward=false;
        boolean pass3HasReward=false;
        for(int dayIndex=0;dayIndex<rewardRequirements.length;dayIndex++){
            boolean canShop2 = GameSave.getInstance().hasShop("shoppass2"+dayIndex);
            boolean canShop3 = GameSave.getInstance().hasShop("shoppass3"+dayIndex);
            int recPass2Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr("pass2Reward2"+dayIndex, "0"));
            int recPass3Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr("pass3Reward2"+dayIndex, "0"));

            for(int rewardIndex=0; rewardIndex<rewardRequirements[dayIndex].length; rewardIndex++){
                int req= rewardRequirements[dayIndex][rewardIndex];
                // Linear index into the shared Reward1 progress: day 1, row 5 gives 35.
                int rewardIndex2=rewardIndex+dayIndex*rewardsPerPage;
                if(!pass2HasReward) {
                    if (_sec1 >= req) {
                        if (recPass2Reward1 <= rewardIndex2) pass2HasReward = true;

                        if(canShop2){
                            if(recPass2Reward2 <= dayIndex) pass2HasReward = true;
                        }
                    }
                }

                if(!pass3HasReward) {
                    if (_sec2 >= req) {
                        if (recPass3Reward1 <= rewardIndex2) pass3HasReward = true;
                        if(canShop3){
                            if(recPass3Reward2 <= dayIndex) pass3HasReward = true;
                        }
                    }
                }
                // Flags only go from false to true, so once both are set the rest of this day's
                // rows cannot change them.
                if( pass2HasReward&& pass3HasReward ){
                    break;
                }
            }
            // Set after each day; because the flags never reset, the final state is whether any
            // day had something pending.
            pass2Alert.setVisible(pass2HasReward);
            pass3Alert.setVisible(pass3HasReward);
        }
    }

    /**
     * Builds the shared pass 2/3 panel on first call, then refreshes it for the checked pass and
     * day tab.
     */
    public void showPass2Detail(){
        if (pass2DetailPanel == null) {
            pass2DetailPanel = new Table();
            pass2DetailPanel.setBounds( 20, 50, popupPanel.getWidth() - 40, 720);
            popupPanel.addActor(pass2DetailPanel);

            Table imagePanel = new Table();
            imagePanel.setBackground(new TextureRegionDrawable( GameUtils.getAtlas("gui").findRegion("detailBg")));
            imagePanel.setBounds(20, pass2DetailPanel.getHeight() - 95, pass2DetailPanel.getWidth() - 40, 100);
            pass2DetailPanel.addActor(imagePanel);

            pass2Des1Label = new Label("", GameUtils.getPrimaryButtonStyle());
            pass2Des1Label.setBounds( 20, 60, 400, 20);
            pass2Des1Label.setAlignment(8);
            pass2Des1Label.setFontScale(0.95f);
            imagePanel.addActor(pass2Des1Label);
            pass2Des2Label = new Label("", GameUtils.getSecondaryButtonStyle());
            pass2Des2Label.setBounds( 20, 20, 400, 20);
            pass2Des2Label.setAlignment(8);
            pass2Des2Label.setFontScale(0.95f);
            // Non-Korean text gets a smaller font scale for the second description line.
            if(!GameSave.getInstance().getLanguage().equals("ko")){
                pass2Des2Label.setFontScale(0.86f);
            }
            imagePanel.addActor(pass2Des2Label);

            pass2BuyButton = new TextButton("", GameUtils.getGreenDarkButton());
            pass2BuyButton.setBounds(imagePanel.getWidth() - 145, 7, 130, 70);
            imagePanel.addActor(pass2BuyButton);

            Actor mileage = new Image( GameUtils.getAtlas("icon").findRegion("mileage"));
            mileage.setBounds(pass2BuyButton.getX() + 55, pass2BuyButton.getY()+pass2BuyButton.getHeight()+4,
                    20, 15);
            imagePanel.addActor(mileage);

            pass2BuyCountLabel = new Label("", GameUtils.getPanelButtonStyle());
            pass2BuyCountLabel.setAlignment(8);
            pass2BuyCountLabel.setBounds(mileage.getX()+25, mileage.getY(), 30, 15);
            pass2BuyCountLabel.setFontScale(0.82f);
            imagePanel.addActor(pass2BuyCountLabel);

            pass2BuyButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The product id is "shop" + pass prefix + day index, so pass 3 on the fifth
                    // tab (index 4) buys "shoppass34"; ownership is tracked per pass and per day.
                    int selectedTab = dayTabGroup.getCheckedIndex();
                    String prefix="pass2";
                    if( !pass2Button.isChecked() ) prefix="pass3";
                    String currentPrefix=prefix+selectedTab;
                    boolean ownPackage= GameSave.getInstance().hasShop("shop"+currentPrefix);
                    // Does nothing when this day is already owned or the store is not available.
                    // If not signed in, the tap only starts the sign-in.
                    if(ownPackage|| !GameUtils.config.isNetworkAvailable() ) return;
                    try {
                        if (!GameUtils.config.isSignedIn()) {
                            GameUtils.config.startSignIn();
                            return;
                        }
                        if (GameUtils.stageManager != null) {
                            LoadingPopup messageDialog = GameUtils.getHelpDialog();
                            messageDialog.showMessage(GameUtils.localize("other.wait"));
                            getStage().addActor(messageDialog);

                            GameUtils.stageManager.billingHelper = getStage();
                            GameUtils.stageManager.callback = new InputCallback() {
                                @Override
                                public void onSuccess(String params) {
                                    // Refreshing after success re-reads ownership for the tab that
                                    // is selected at that moment.
                                    dayTabGroup.getCheckedIndex();
                                    pass2Button.isChecked();
                                    getStage();
                                    SoundManager.getInstance().playEffect("btnClick1");
                                    showPass2Detail();
                                }

                                @Override
                                public void onFailure(String params) {
                                    DamageDialog damageDialog1 = GameUtils.getMessageDialog();
                                    damageDialog1.showTitleFor(GameUtils.localize("error.fail"), 2);
                                    getStage().addActor(damageDialog1);
                                }
                            };
                            GameUtils.config.purchaseItem("shop"+currentPrefix);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
            buttonStyle.up=new TextureRegionDrawable( GameUtils.getAtlas("gui").findRegion("pass_reward_bg2") );
            buttonStyle.down=buttonStyle.disabled=new TextureRegionDrawable( GameUtils.getAtlas("gui").findRegion("pass_reward_bg_dim") );
            buttonStyle.font=Assets.manager.get(Assets.numFont1Name, BitmapFont.class);


            Table topButtonGroup=new Table().left();
            topButtonGroup.setBounds(20, imagePanel.getY() - 52, imagePanel.getWidth(), 50);
            pass2DetailPanel.addActor(topButtonGroup);

            // Seven day tabs with exactly one checked. The first tab is checked on add, before its
            // listener exists, so no refresh fires during construction. Cell align 2 is top for
            // the first six tabs and 0 for the last.
            dayTabGroup = new ButtonGroup<>();
            dayTabGroup.setMinCheckCount(1);
            dayTabGroup.setMaxCheckCount(1);
            for(int i=0;i<7;i++){
                TextButton tab=new TextButton(Integer.toString(i+1), buttonStyle);
                topButtonGroup.add(tab).width(75).height(50).align( i<6?2:0 );
                dayTabGroup.add(tab);
                tab.addListener(new ChangeListener(){
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        TextButton btn=(TextButton)actor;
                        // As with the pass tabs, the uncheck event of the previous day tab is
                        // ignored so only the newly checked tab triggers a refresh.
                        if( !btn.isChecked() )return;
                        SoundManager.getInstance().playEffect("uiClick1");
                        showPass2Detail();
                    }
                });
            }

            Actor line = new Image( GameUtils.getAtlas("gui").findRegion("line"));
            line.setBounds(pass2DetailPanel.getWidth()/2-265, topButtonGroup.getY()-4, 530, 3);
            pass2DetailPanel.addActor(line);

            Actor btnPass1 = new  Image(GameUtils.getAtlas("gui").findRegion("btnPass1"));
            btnPass1.setBounds(75, imagePanel.getY() - 128, 130, 60);
            Actor btnPass2 = new  Image(GameUtils.getAtlas("gui").findRegion("btnPass2"));
            btnPass2.setBounds(375, btnPass1.getY(), btnPass1.getWidth(), btnPass1.getHeight());
            pass2DetailPanel.addActor(btnPass1);
            pass2DetailPanel.addActor(btnPass2);

            pass2PlayTimeTitle = new Label( "",GameUtils.getPrimaryButtonStyle());
            pass2PlayTimeTitle.setBounds(pass2DetailPanel.getWidth()/2-50, btnPass1.getY()+30, 100, 25);
            pass2PlayTimeTitle.setAlignment(1);
            pass2PlayTimeTitle.setColor(Color.GOLDENROD);
            pass2PlayTimeTitle.setFontScale(0.9f);
            pass2DetailPanel.addActor(pass2PlayTimeTitle);

            pass2PlayTimeValue = new Label("", GameUtils.getPanelButtonStyle());
            pass2PlayTimeValue.setBounds(pass2DetailPanel.getWidth()/2-50, btnPass1.getY()+8, 100, 20);
            pass2PlayTimeValue.setAlignment(1);
            pass2PlayTimeValue.setColor(Color.LIGHT_GRAY);
            pass2PlayTimeValue.setFontScale(0.98f);
            pass2DetailPanel.addActor(pass2PlayTimeValue);

            final Table rewardList = new Table().top();
            ScrollPane scrollPane = new ScrollPane(rewardList, new ScrollPane.ScrollPaneStyle());
            scrollPane.setFadeScrollBars(false);
            scrollPane.setBounds(20, 5, imagePanel.getWidth(), 485);
            pass2DetailPanel.addActor(scrollPane);

            // The 30 rows are built once, with empty texts that the refresh below fills in for the
            // current pass and day.
            for (int i = 0; i < pass2Reward1Buttons.length; i++) {
                Table rewardPanel2=buildPass2RewardRow(i);
                rewardList.add(rewardPanel2).width(imagePanel.getWidth()).height(120).row();
            }
        }

        // Refresh part: the day tab picks the thresholds and amounts, and the pass tab picks the
        // score source, labels and save prefix.
        int selectedTab = dayTabGroup.getCheckedIndex();
        int[] rewardRequirements;
        int _sec;
        int PurchaseIndex;
        String prefix="pass2";
        if (pass2Button.isChecked()) {//pass2

            // The price and labels depend only on the day tab and are identical for both passes.
            PurchaseIndex = shopPriceTable[selectedTab];
            pass2BuyButton.setText(GameUtils.localize("other.shop.buy"+PurchaseIndex));
            pass2BuyCountLabel.setText("x "+PurchaseIndex);
            rewardRequirements = GameData.getInstance().rewardThresholds[selectedTab];
            _sec = GameData.getInstance().getPlayerLevel();

            pass2Des1Label.setText(GameUtils.localize("other.event.pass2.des1"));
            pass2PlayTimeTitle.setText(GameUtils.localize("other.event.pass2.des3"));
            pass2PlayTimeValue.setText(_sec);

        } else {//pass3

            PurchaseIndex = shopPriceTable[selectedTab];
            pass2BuyButton.setText(GameUtils.localize("other.shop.buy"+PurchaseIndex));
            pass2BuyCountLabel.setText("x "+PurchaseIndex);

            prefix="pass3";
            rewardRequirements = GameData.getInstance().rewardThresholds[selectedTab];
            _sec = GameSave.getInstance().getBestWave();

            pass2Des1Label.setText(GameUtils.localize("other.event.pass3.des1"));
            pass2PlayTimeTitle.setText(GameUtils.localize("other.event.pass3.des3"));
            pass2PlayTimeValue.setText(_sec);
        }

        // Ownership is per pass and day. Free progress is one linear counter across all days,
        // while paid progress is stored separately for each day.
        boolean canShop = GameSave.getInstance().hasShop("shop"+prefix+selectedTab);
        int recPass2Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr(prefix+"Reward1", "0"));
        int recPass2Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr(prefix+"Reward2"+selectedTab, "0"));

        Button buyButton=pass2BuyButton;
        if(canShop){
            buyButton.setDisabled(true);
            pass2BuyButton.setText(GameUtils.localize("other.buy.finish"));
        }else{
            buyButton.setDisabled(false);
        }

        boolean canClaim=false;
        int totalRewardCount=0;
        // Each day's threshold list must fit within the 30 row slots, because row i uses slot i of
        // the shared arrays.
        for(int i=0;i<rewardRequirements.length; i++){
            int req= rewardRequirements[i];
            pass2RewardCountLabels[i].setText(""+rewardRequirements[i]);
            int reward1Count=GameData.getInstance().reward1Amounts[selectedTab][i];
            int reward2Count=GameData.getInstance().reward2Amounts[selectedTab][i];
            // The sum of the day's paid amounts feeds the second description line.
            totalRewardCount+=reward2Count;
            pass2Reward1Buttons[i].setText(Integer.toString(reward1Count));
            pass2Reward2Buttons[i].setText(Integer.toString(reward2Count));

            if(canShop){
                if(pass2Reward2Lock[i]!=null) pass2Reward2Lock[i].setVisible(false);
            }else{
                if(pass2Reward2Lock[i]!=null) pass2Reward2Lock[i].setVisible(true);
                if(pass2Reward2Check[i]!=null) pass2Reward2Check[i].setVisible(false);
            }

            if (_sec >= req) {
                // Free progress is linear: on tab 1, row 3 is index 33 and counts as claimed when
                // the saved value is above 33.
                if(recPass2Reward1 > selectedTab*rewardsPerPage+i){
                    pass2Reward1Dim[i].setVisible(true);
                    pass2Reward1Check[i].setVisible(true);
                }else{
                    pass2Reward1Dim[i].setVisible(false);
                    pass2Reward1Check[i].setVisible(false);
                    canClaim=true;
                }

                if(recPass2Reward2 > i){
                    pass2Reward2Check[i].setVisible(true);
                }else{
                    pass2Reward2Check[i].setVisible(false);
                    if(canShop) canClaim=true;
                }
            } else {
                pass2Reward1Dim[i].setVisible(true);
                pass2Reward1Check[i].setVisible(false);
                pass2Reward2Check[i].setVisible(false);
            }
        }

        // The second description gets the 1-based day number and the paid total, grouped with
        // Korean locale rules, so 12345 becomes "12,345".
        String des2="other.event."+prefix+".des2";
        pass2Des2Label.setText( GameUtils.localizeWithArgs(des2, Integer.toString(selectedTab+1),
                String.format(Locale.KOREA, "%,d", totalRewardCount) ) );

        receiveButton.setDisabled(!canClaim);

        updatePass2Alerts();
    }

    /**
     * Only hides the menu alert, and only when all three tab alerts are hidden; it never shows it.
     */
    public void updateReceiveAlert(){
        if (!pass1Alert.isVisible() && !pass2Alert.isVisible() && !pass3Alert.isVisible()) {
            menuAlert.setVisible(false);
        }
    }

    /**
     * Walks linear indices from the saved free progress through maxIndex, splitting each into day
     * = i / 30 and row = i % 30, so 64 is day 2 row 4. Every reached row is paid, but only rows of
     * the selected day tab get their dim and check images.
     */
    public boolean claimReward1Range(String prefix, int[] requirements, int maxIndex, int currentScore) {
        int[][] allRequirements = GameData.getInstance().rewardThresholds;

        int claimedLevel = Integer.parseInt(GameSave.getInstance().getValueOr(prefix + "Reward1", "0"));
        int gemsToGive = 0;
        int lastClaimedIndex = 0;

        for (int i = claimedLevel; i <= maxIndex; i++) {
            int currentDay = i / rewardsPerPage;
            int indexInDay = i % rewardsPerPage;
            int linearIndex = indexInDay + currentDay * rewardsPerPage;

            if (allRequirements[currentDay][indexInDay] <= currentScore) {
                if (currentDay == dayTabGroup.getCheckedIndex()) {
                    pass2Reward1Dim[indexInDay].setVisible(true);
                    pass2Reward1Check[indexInDay].setVisible(true);
                }

                int amount = GameData.getInstance().reward1Amounts[currentDay][indexInDay];

                pendingGems += amount;
                gemsToGive += amount;
                lastClaimedIndex = linearIndex;
            }
        }

        if (gemsToGive > 0) {
            GameSave.getInstance().putString(prefix + "Reward1", Integer.toString(lastClaimedIndex + 1));
            GameSave.getInstance().changeGem(true, gemsToGive);
            GameData.getInstance().refreshResources();

            if (!rewardSilent) {
                GameUtils.showTextMessage(getStage(), GameUtils.localize("other.event." + prefix), "gem", GameUtils.formatLargeNumber(gemsToGive, 6));
                SoundManager.getInstance().playEffect("btnClick1");
            }
        }
        // Always returns true; the caller learns what was paid through pendingGems or the saved
        // key.
        return true;
    }

    /**
     * Paid-column counterpart for the selected day only: i indexes that day's thresholds directly,
     * and progress is stored under prefix + "Reward2" + day.
     */
    public boolean claimReward2Range(String prefix, int[] requirements, int maxIndex, int currentScore) {
        int selectedTab = dayTabGroup.getCheckedIndex();
        int claimedLevel = Integer.parseInt(GameSave.getInstance().getValueOr(prefix + "Reward2" + selectedTab, "0"));
        int gemsToGive = 0;
        int lastClaimedIndex = 0;

        for (int i = claimedLevel; i <= maxIndex; i++) {
            if (requirements[i] <= currentScore) {
                pass2Reward2Check[i].setVisible(true);
                int amount = GameData.getInstance().reward2Amounts[selectedTab][i];
                pendingGems += amount;
                gemsToGive += amount;
                lastClaimedIndex = i;
            }
        }

        if (gemsToGive > 0) {
            GameSave.getInstance().putString(prefix + "Reward2" + selectedTab, Integer.toString(lastClaimedIndex + 1));
            GameSave.getInstance().changeGem(true, gemsToGive);
            GameData.getInstance().refreshResources();

            if (!rewardSilent) {
                GameUtils.showTextMessage(getStage(), GameUtils.localize("other.event." + prefix), "gem", GameUtils.formatLargeNumber(gemsToGive, 6));
                SoundManager.getInstance().playEffect("btnClick1");
            }
        }
        return true;
    }


    /**
     * While pass 1 is shown, its rows are refreshed every 60 seconds so newly reached minutes
     * become claimable without reopening. The timer keeps its value when another tab is shown.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if(pass1Button!=null&&pass1Button.isChecked()) {
            refreshTimer +=delta;
            if(refreshTimer >=60){
                refreshTimer =0;
                showPass1Detail();
            }
        }
    }


    /**
     * Pays the free pass 1 column for every reached row from the saved progress through maxIndex,
     * dims and checks those rows, and saves one past the last one paid. With saved 2, maxIndex 4
     * and rows up to 3 reached, rows 2 and 3 are paid and 4 is saved.
     */
    public boolean claimPass1Reward1( int maxIndex, int _sec){
        {

            int claimedLevel = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward1", "0"));
            int totalGems = 0;
            int lastClaimedIndex = 0;
            for (int i = claimedLevel; i <= maxIndex; i++) {
                int req = stageMinutes[i];
                if (_sec >= req) {
                    pass1Reward1Dim[i].setVisible(true);
                    pass1Reward1Check[i].setVisible(true);
                    int reward1Count=GameData.getInstance().pass1Reward1Gems[i];
                    pendingGems += reward1Count;
                    totalGems += reward1Count;
                    lastClaimedIndex=i;
                }
            }

            if(totalGems >0) {
                GameSave.getInstance().putString("pass1Reward1", Integer.toString(lastClaimedIndex + 1));
                GameSave.getInstance().changeGem(true, totalGems);
                GameData.getInstance().refreshResources();

                if( !rewardSilent ) {
                    GameUtils.showTextMessage(getStage(), GameUtils.localize("other.event.pass1"), "gem", GameUtils.formatLargeNumber(totalGems, 6) );
                    SoundManager.getInstance().playEffect("btnClick1");
                }
            }
            return true;
        }

    }

    /**
     * Paid pass 1 column; the check image may not exist yet, so it is null-checked before showing
     * it.
     */
    public boolean claimPass1Reward2( int maxIndex, int _sec ){
        {
            int claimedLevel = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward2", "0"));
            int totalGems = 0;
            int lastClaimedIndex = 0;
            for (int i = claimedLevel; i <= maxIndex; i++) {
                int req = stageMinutes[i];
                if (_sec >= req) {
                    if(pass1Reward2Check[i]!=null) pass1Reward2Check[i].setVisible(true);
                    int reward2Count=GameData.getInstance().pass1Reward2Gems[i];
                    pendingGems += reward2Count;
                    totalGems += reward2Count;
                    lastClaimedIndex=i;
                }
            }

            if(totalGems >0) {
                GameSave.getInstance().putString("pass1Reward2", Integer.toString(lastClaimedIndex + 1));
                GameSave.getInstance().changeGem(true, totalGems);
                GameData.getInstance().refreshResources();

                if( !rewardSilent ) {
                    GameUtils.showTextMessage(getStage(), GameUtils.localize("other.event.pass1"), "gem", GameUtils.formatLargeNumber(totalGems, 6) );
                    SoundManager.getInstance().playEffect("btnClick1");
                }
            }
            return true;
        }
    }

    /**
     * Lays out one pass 1 row around rewardPanelWidth. With width 540, the center bar is at 260,
     * the free button at 70, the paid button at 370 and the threshold label spans 220 to 320.
     */
    public Table buildPass1RewardRow(final int rewardIndex){
        Table rewardPanel = new Table();
        Actor rewardPanelBg = new Image( GameUtils.getAtlas("icon").findRegion("pass_prg_bg"));
        rewardPanelBg.setBounds(rewardPanelWidth/2- 10, 0, 20, 120);
        rewardPanel.addActor(rewardPanelBg);

        TextButton rewardButton = new TextButton(Integer.toString(GameData.getInstance().pass1Reward1Gems[rewardIndex]),normalStyle);
        // The button name carries the row index, which the listener parses back out.
        rewardButton.setName("reward1Btn_"+rewardIndex);
        rewardButton.setBounds(rewardPanelWidth/2-200, 10, 100, 100);
        rewardButton.getLabelCell().prefWidth(64);
        rewardPanel.addActor(rewardButton);

        Image gemImg = new Image( GameUtils.getAtlas("icon").findRegion("gem"));
        GameUtils.layoutIcon(100, "gem", gemImg);
        rewardButton.addActor(gemImg);

        pass1Reward1Dim[rewardIndex] =new Image( GameUtils.getAtlas("gui").findRegion("pass_reward_bg0"));
        pass1Reward1Dim[rewardIndex].setBounds(0,0, rewardButton.getWidth(), rewardButton.getHeight());
        pass1Reward1Dim[rewardIndex].setVisible(false);
        rewardButton.addActor(pass1Reward1Dim[rewardIndex]);
        pass1Reward1Check[rewardIndex] =new Image( GameUtils.getAtlas("icon").findRegion("reward_daily_icon_check"));
        pass1Reward1Check[rewardIndex].setBounds(28,25, 44, 50);
        pass1Reward1Check[rewardIndex].setVisible(false);
        rewardButton.addActor(pass1Reward1Check[rewardIndex]);


        pass1Reward2Buttons[rewardIndex] = new TextButton(Integer.toString(GameData.getInstance().pass1Reward2Gems[rewardIndex]),yellowStyle);
        pass1Reward2Buttons[rewardIndex].setName("reward2Btn_"+rewardIndex);
        pass1Reward2Buttons[rewardIndex].setBounds(rewardPanelWidth/2+100, 10, rewardButton.getWidth(), rewardButton.getHeight());
        pass1Reward2Buttons[rewardIndex].getLabelCell().prefWidth(64);
        rewardPanel.addActor(pass1Reward2Buttons[rewardIndex]);

        Image gemImg2 = new Image( GameUtils.getAtlas("icon").findRegion("gem"));
        GameUtils.layoutIcon(100, "gem", gemImg2);

        pass1Reward2Buttons[rewardIndex].addActor(gemImg2);

        Actor countLbBg = new Image( GameUtils.getAtlas("gui").findRegion("Inset_Grey"));
        countLbBg.setBounds(rewardPanelWidth/2-50, 43, 100, 34);
        rewardPanel.addActor(countLbBg);

        Label countLb = new Label(Integer.toString(stageMinutes[rewardIndex]),  GameUtils.getPanelButtonStyle());
        countLb.setName("passNumLb_"+rewardIndex);
        countLb.setBounds(countLbBg.getX(), countLbBg.getY(), countLbBg.getWidth(), countLbBg.getHeight());
        countLb.setAlignment(1);
        countLb.setColor(Color.LIGHT_GRAY);
        countLb.setFontScale(0.95f);
        rewardPanel.addActor(countLb);


        // Free-column tap: a visible dim means the row is already claimed or not yet reached, so
        // the tap is ignored; otherwise every reached unclaimed row up to this one is paid.
        rewardButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                TextButton btm=(TextButton)actor;
                try {
                    rewardSilent=false;
                    int rewardIndex=Integer.parseInt( btm.getName().replace("reward1Btn_","") );
                    if( pass1Reward1Dim[rewardIndex].isVisible()) return;

                    int _sec=(int) GameData.getInstance().getQuestData("QD1")[1];
                    _sec=_sec/60;
                    claimPass1Reward1(rewardIndex, _sec);


                    //------------------------------------receiveBtn----------------------------------------//
                    boolean canShop = GameSave.getInstance().hasShop("shoppass1");
                    int recPass1Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward1", "0"));
                    int recPass1Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward2", "0"));

                    // Recomputes whether anything is still pending, stopping at the first hit, to
                    // set receive-all and the pass 1 alert.
                    boolean hasReward=false;
                    for(int i=0;i< stageMinutes.length;i++){
                        int req= stageMinutes[i];
                        if (_sec >= req) {
                            if (recPass1Reward1 <= i) hasReward=true;
                            if (recPass1Reward2 <= i && canShop) hasReward=true;
                        }
                        if( hasReward ) break;
                    }

                    receiveButton.setDisabled(!hasReward);
                    if(receiveButton.isDisabled()){
                        pass1Alert.setVisible(false);
                    }else{
                        pass1Alert.setVisible(true);
                    }
                    updateReceiveAlert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Paid-column tap: shows a not-purchased message unless pass 1 is owned, then pays reached
        // rows up to this one.
        pass1Reward2Buttons[rewardIndex].addListener(new ChangeListener(){
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                TextButton btm=(TextButton)actor;
                try {
                    rewardSilent=false;
                    boolean canShop = GameSave.getInstance().hasShop("shoppass1");
                    if(!canShop) {
                        GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("error.nobuy.package", GameUtils.localize("other.event.pass1")));
                        return;
                    }

                    int rewardIndex=Integer.parseInt( btm.getName().replace("reward2Btn_","") );
                    if( pass1Reward2Check[rewardIndex]!=null&& pass1Reward2Check[rewardIndex].isVisible()) return;
                    int _sec=(int) GameData.getInstance().getQuestData("QD1")[1];
                    _sec=_sec/60;
                    claimPass1Reward2(rewardIndex, _sec);

                    //------------------------------------receiveBtn----------------------------------------//
                    int recPass1Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward1", "0"));
                    int recPass1Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr("pass1Reward2", "0"));

                    boolean hasReward=false;
                    for(int i=0;i< stageMinutes.length;i++){
                        int req= stageMinutes[i];
                        if (_sec >= req) {
                            if (recPass1Reward1 <= i) hasReward=true;
                            // No owned check is needed here because the method already returned
                            // when the pass is not owned.
                            if (recPass1Reward2 <= i) hasReward=true;
                        }
                        if( hasReward ) break;
                    }

                    receiveButton.setDisabled(!hasReward);
                    if(receiveButton.isDisabled()){
                        pass1Alert.setVisible(false);
                    }else{
                        pass1Alert.setVisible(true);
                    }
                    updateReceiveAlert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rewardPanel;
    }

    /**
     * Builds one of the 30 shared pass 2/3 rows with the same layout as pass 1; unlike pass 1, the
     * lock and check images are created here at once, and texts stay empty until showPass2Detail
     * fills them.
     */
    public Table buildPass2RewardRow(final int rewardIndex){
        Table rewardPanel = new Table();
        Actor rewardPanelBg = new Image( GameUtils.getAtlas("icon").findRegion("pass_prg_bg"));
        rewardPanelBg.setBounds(rewardPanelWidth/2- 10, 0, 20, 120);
        rewardPanel.addActor(rewardPanelBg);

        pass2Reward1Buttons[rewardIndex] = new TextButton("",normalStyle);
        pass2Reward1Buttons[rewardIndex].setName("rewardC1BtnArr_"+rewardIndex);
        pass2Reward1Buttons[rewardIndex].setBounds(rewardPanelWidth/2-200, 10, 100, 100);
        pass2Reward1Buttons[rewardIndex].getLabelCell().prefWidth(64);
        rewardPanel.addActor(pass2Reward1Buttons[rewardIndex]);

        Image gemImg = new Image( GameUtils.getAtlas("icon").findRegion("gem"));
        GameUtils.layoutIcon(100, "gem", gemImg);

        pass2Reward1Buttons[rewardIndex].addActor(gemImg);

        pass2Reward1Dim[rewardIndex] =new Image( GameUtils.getAtlas("gui").findRegion("pass_reward_bg0"));
        pass2Reward1Dim[rewardIndex].setBounds(0,0, pass2Reward1Buttons[rewardIndex].getWidth(), pass2Reward1Buttons[rewardIndex].getHeight());
        pass2Reward1Dim[rewardIndex].setVisible(false);
        pass2Reward1Buttons[rewardIndex].addActor(pass2Reward1Dim[rewardIndex]);
        pass2Reward1Check[rewardIndex] =new Image( GameUtils.getAtlas("icon").findRegion("reward_daily_icon_check"));
        pass2Reward1Check[rewardIndex].setBounds(28,25, 44, 50);
        pass2Reward1Check[rewardIndex].setVisible(false);
        pass2Reward1Buttons[rewardIndex].addActor(pass2Reward1Check[rewardIndex]);


        pass2Reward2Buttons[rewardIndex] = new TextButton("",yellowStyle);
        pass2Reward2Buttons[rewardIndex].setName("rewardC2BtnArr_"+rewardIndex);
        pass2Reward2Buttons[rewardIndex].setBounds(rewardPanelWidth/2+100, 10, pass2Reward1Buttons[rewardIndex].getWidth(), pass2Reward1Buttons[rewardIndex].getHeight());
        pass2Reward2Buttons[rewardIndex].getLabelCell().prefWidth(64);
        rewardPanel.addActor(pass2Reward2Buttons[rewardIndex]);

        Image gemImg2 = new Image( GameUtils.getAtlas("icon").findRegion("gem"));
        GameUtils.layoutIcon(100, "gem", gemImg2);

        pass2Reward2Buttons[rewardIndex].addActor(gemImg2);
        pass2Reward2Lock[rewardIndex]=new Image( GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
        pass2Reward2Lock[rewardIndex].setBounds(75, 65, 22, 30);
        pass2Reward2Buttons[rewardIndex].addActor(pass2Reward2Lock[rewardIndex]);

        pass2Reward2Check[rewardIndex] =new Image( GameUtils.getAtlas("icon").findRegion("reward_daily_icon_check"));
        pass2Reward2Check[rewardIndex].setBounds(28,25, 44, 50);
        pass2Reward2Check[rewardIndex].setVisible(false);
        pass2Reward2Buttons[rewardIndex].addActor(pass2Reward2Check[rewardIndex]);

        Actor countLbBg = new Image( GameUtils.getAtlas("gui").findRegion("Inset_Grey"));
        countLbBg.setBounds(rewardPanelWidth/2-50, 43, 100, 34);
        rewardPanel.addActor(countLbBg);

        pass2RewardCountLabels[rewardIndex] = new Label("", GameUtils.getPanelButtonStyle());
        pass2RewardCountLabels[rewardIndex].setBounds(countLbBg.getX(), countLbBg.getY(), countLbBg.getWidth(), countLbBg.getHeight());
        pass2RewardCountLabels[rewardIndex].setAlignment(1);
        pass2RewardCountLabels[rewardIndex].setColor(Color.LIGHT_GRAY);
        pass2RewardCountLabels[rewardIndex].setFontScale(0.95f);
        rewardPanel.addActor(pass2RewardCountLabels[rewardIndex]);


        pass2Reward1Buttons[rewardIndex].addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                TextButton btm=(TextButton)actor;
                try {
                    rewardSilent=false;
                    String prefix="pass2";
                    if( pass3Button.isChecked() ){
                        prefix="pass3";
                    }
                    // The name suffix is the row slot, 0 to 29, not the linear index.
                    int rewardIndex=Integer.parseInt( btm.getName().replace("rewardC1BtnArr_","") );
                    if( pass2Reward1Dim[rewardIndex].isVisible()) return;


                    int selectedTab = dayTabGroup.getCheckedIndex();
                    int _sec;
                    if( pass2Button.isChecked() ){
                        _sec=GameData.getInstance().getPlayerLevel();
                    }else{
                        _sec=GameSave.getInstance().getBestWave();
                    }
                    int[] requirements=GameData.getInstance().rewardThresholds[selectedTab];
                    // Converts the row slot to the linear index used by the shared free progress,
                    // so row 5 on tab 2 becomes 65.
                    int indexAdd=rewardsPerPage*selectedTab;

                    claimReward1Range(prefix, requirements, rewardIndex+indexAdd, _sec);

                    //------------------------------------receiveBtn----------------------------------------//
                    int recPass2Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr(prefix+"Reward1", "0"));
                    int recPass2Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr(prefix+"Reward2"+selectedTab, "0"));
                    boolean canShop = GameSave.getInstance().hasShop("shop"+prefix+selectedTab);

                    // Pending scan for the current day only, used to set receive-all; the tab
                    // badges come from updatePass2Alerts.
                    boolean hasReward=false;
                    for(int i=0;i<requirements.length; i++){
                        int req= requirements[i];
                        if (_sec >= req) {
                            if (recPass2Reward1 <= i+indexAdd) hasReward=true;
                            if (recPass2Reward2 <= i&&canShop) hasReward=true;
                            if( hasReward ) break;
                        }
                    }

                    receiveButton.setDisabled(!hasReward);
                    updatePass2Alerts();
                    updateReceiveAlert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        pass2Reward2Buttons[rewardIndex].addListener(new ChangeListener(){
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                TextButton btm=(TextButton)actor;
                try {
                    rewardSilent=false;
                    String prefix="pass2";
                    if( pass3Button.isChecked() ){
                        prefix="pass3";
                    }
                    int selectedTab = dayTabGroup.getCheckedIndex();
                    boolean ownPackage = GameSave.getInstance().hasShop("shop"+prefix+selectedTab);
                    // The day number in the message is 1-based and appended to the localized pass
                    // name.
                    if(!ownPackage) {
                        GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("error.nobuy.package", GameUtils.localize("other.event."+prefix)+(selectedTab+1)));
                        return;
                    }

                    int rewardIndex=Integer.parseInt( btm.getName().replace("rewardC2BtnArr_","") );
                    if( pass2Reward2Check[rewardIndex].isVisible()) return;

                    int _sec;
                    if( pass2Button.isChecked() ){
                        _sec=GameData.getInstance().getPlayerLevel();
                    }else{
                        _sec=GameSave.getInstance().getBestWave();
                    }
                    int[] requirements=GameData.getInstance().rewardThresholds[selectedTab];
                    // A paid claim needs the tapped row itself reached; earlier reached rows of
                    // the same day are then paid along with it.
                    if(requirements[rewardIndex]>_sec) return;
                    claimReward2Range(prefix, requirements, rewardIndex, _sec);

                    //------------------------------------receiveBtn----------------------------------------//
                    int recPass2Reward1 = Integer.parseInt(GameSave.getInstance().getValueOr(prefix+"Reward1", "0"));
                    int recPass2Reward2 = Integer.parseInt(GameSave.getInstance().getValueOr(prefix+"Reward2"+selectedTab, "0"));

                    boolean hasReward=false;
                    for(int i=0;i<requirements.length; i++){
                        int req= requirements[i];
                        if (_sec >= req) {
                            if (recPass2Reward1 <= selectedTab*rewardsPerPage+i) hasReward=true;
                            if (recPass2Reward2 <= i) hasReward=true;
                            if( hasReward ) break;
                        }
                    }

                    receiveButton.setDisabled(!hasReward);
                    updatePass2Alerts();
                    updateReceiveAlert();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rewardPanel;
    }



}
