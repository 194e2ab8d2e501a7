/*
 * Shows a ranking popup whose content depends on the mode passed to setMode. In 'W' the tabs show
 * a stage list and a DPS list, in 'D' a raid list and a reward table, and in 'A' a battle list and
 * a claimable step-reward list. Each list gets its own scroll panel of 100 preallocated rows plus
 * a separate row for the player, built the first time that list is opened. List JSON is fetched on
 * a background thread, applied on the render thread, and cached in preferences with a timestamp so
 * that reopening within a cooldown reuses it. One shared listener on the two tab buttons decides
 * which panels are visible for the current mode.
 */
package app.pet;

import java.util.Locale;

import com.badlogic.gdx.Gdx;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.RewardTable;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import app.asset.Assets;
import app.asset.GameUtils;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class RankingPopup extends BasePopup {
    /**
     * Icon handed in by the caller of setMode; it is hidden after a claim that pays out gems.
     * alertIcon is a badge created on the right tab the first time 'A' mode finds unclaimed steps.
     */
    Image sourceIcon;
    Image alertIcon;

    /**
     * Panels and rows stay null until their list is first opened, which is why every visibility
     * change below checks for null first.
     */
    ScrollPane stagePanel;
    ScrollPane attackPanel;
    ScrollPane raidPanel;
    ScrollPane infoPanel;
    ScrollPane achievePanel;
    ScrollPane rewardPanel;
    /**
     * Created together with rewardPanel in buildAchieveRewardPanel, so it is null until the right
     * tab has been opened in 'A' mode.
     */
    TextButton receiveButton;
    Table stageContent;
    Table stageMyRow;
    Table attackContent;
    Table attackMyRow;
    Table raidContent;
    Table raidMyRow;
    Table achieveMyRow;
    Table achieveContent;
    /**
     * Cooldowns are in seconds and are compared with the seconds since the cached list was stored.
     * 3600 s is 60 minutes, 1800 s is 30 and 10800 s is 180, the same numbers passed to the
     * "other.rank.help" text in 'W', 'D' and 'A' mode.
     */
    int stageCooldown = 3600;
    int attackCooldown = 3600;
    int raidCooldown = 1800;
    int achieveCooldown = 10800;
    /**
     * Read by the tab listener to pick a branch, and by loadRaidRank, which passes it to
     * getRaidData.
     */
    char mode = 'W'; // A, D

    /**
     * Builds only the frame: title, divider, the two tabs, the exit button and the help label. All
     * list panels are created later, on first use, by setMode, the tab listener or
     * requestAttackRanking.
     */
    public RankingPopup(final String uid, final Window.WindowStyle config) {
        super(uid, config);

        body = new Table();
        body.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        body.setBounds(40, 100, 620, 800);

        Image titleImage = new Image(GameUtils.getAtlas("gui").findRegion("titleBg3"));
        titleImage.setBounds(body.getWidth() / 2 - 170, 770, 340, 70);
        body.addActor(titleImage);

        Label label = new Label(GameUtils.localize("other.rank"), GameUtils.getPanelButtonStyle());
        label.setFontScale(1);
        label.setBounds(titleImage.getX(), titleImage.getY() + 30, titleImage.getWidth(), 20);
        label.setAlignment(1);
        body.addActor(label);

        Image line = new Image(GameUtils.getAtlas("gui").findRegion("line"));
        line.setBounds(body.getWidth() / 2 - 280, 712, 580, 4);
        body.addActor(line);

        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
        style.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
        // The checked state reuses the up drawable, so a checked tab has the same background as an
        // unchecked one.
        style.checked = style.up = new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("line5"));

        leftButton = new TextButton("", style);
        leftButton.setBounds(25, line.getY() - 16, 165, 32);
        leftButton.getLabelCell().pad(55);

        rightButton = new TextButton("", style);
        // The right tab sits 160 px to the right of the left one, which is 165 px wide, so the two
        // overlap by 5 px.
        rightButton.setBounds(leftButton.getX() + 160, leftButton.getY(), leftButton.getWidth(), leftButton.getHeight());
        rightButton.getLabelCell().pad(55);

        body.addActor(leftButton);
        body.addActor(rightButton);

        // With min and max check count both 1, exactly one tab is checked at any time, and
        // clicking the tab that is already checked does not uncheck it.
        ButtonGroup bg = new ButtonGroup();
        bg.setMaxCheckCount(1);
        bg.setMinCheckCount(1);
        bg.add(leftButton);
        bg.add(rightButton);

        // Both tabs share this listener. A switch changes both buttons, so the listener runs once
        // for each, and the early return on the unchecked button makes the work run once per
        // switch.
        ChangeListener cl = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (!((TextButton) actor).isChecked()) return;

                // Left tab selected: show the left-hand list of the current mode (stage, battle or
                // raid) with its player row, and hide the lists of the other modes.
                if (leftButton.isChecked()) {
                    if (mode == 'W') {
                        if (stagePanel != null) stagePanel.setVisible(leftButton.isChecked());
                        if (stageMyRow != null) stageMyRow.setVisible(leftButton.isChecked());
                        if (attackPanel != null) attackPanel.setVisible(false);
                        if (attackMyRow != null) attackMyRow.setVisible(false);
                        if (raidPanel != null) raidPanel.setVisible(false);
                        if (raidMyRow != null) raidMyRow.setVisible(false);
                        if (achievePanel != null) achievePanel.setVisible(false);
                        if (achieveMyRow != null) achieveMyRow.setVisible(false);
                    } else if (mode == 'A') {
                        if (achievePanel != null) achievePanel.setVisible(leftButton.isChecked());
                        if (achieveMyRow != null) achieveMyRow.setVisible(leftButton.isChecked());
                        if (raidPanel != null) raidPanel.setVisible(false);
                        if (raidMyRow != null) raidMyRow.setVisible(false);
                        if (stagePanel != null) stagePanel.setVisible(false);
                        if (stageMyRow != null) stageMyRow.setVisible(false);
                        if (attackPanel != null) attackPanel.setVisible(false);
                        if (attackMyRow != null) attackMyRow.setVisible(false);
                        // The "180" matches achieveCooldown in minutes. It is set again here
                        // because the right tab in 'A' mode clears this text.
                        if (helpLabel != null)
                            helpLabel.setText(GameUtils.localizeWithArg("other.rank.help", "180"));
                    } else if (mode == 'D') {
                        if (raidPanel != null) raidPanel.setVisible(leftButton.isChecked());
                        if (raidMyRow != null) raidMyRow.setVisible(leftButton.isChecked());
                        if (stagePanel != null) stagePanel.setVisible(false);
                        if (stageMyRow != null) stageMyRow.setVisible(false);
                        if (attackPanel != null) attackPanel.setVisible(false);
                        if (attackMyRow != null) attackMyRow.setVisible(false);
                        if (achievePanel != null) achievePanel.setVisible(false);
                        if (achieveMyRow != null) achieveMyRow.setVisible(false);
                    }

                    // The claim list, its button and the reward table belong to right-tab views,
                    // so they are hidden whenever the left tab is selected. infoPanel ends up
                    // hidden because only one tab can be checked.
                    if (rewardPanel != null) rewardPanel.setVisible(false);
                    if (receiveButton != null) receiveButton.setVisible(false);
                    if (infoPanel != null)
                        infoPanel.setVisible(rightButton.isChecked());
                } else {
                    // Left tab not checked: hide the left-hand lists of every mode. The attack
                    // panel, reward panel and info panel are handled in the right-tab branch
                    // below.
                    if (stagePanel != null) stagePanel.setVisible(leftButton.isChecked());
                    if (stageMyRow != null) stageMyRow.setVisible(leftButton.isChecked());
                    if (raidPanel != null) raidPanel.setVisible(leftButton.isChecked());
                    if (raidMyRow != null) raidMyRow.setVisible(leftButton.isChecked());
                    if (achievePanel != null) achievePanel.setVisible(leftButton.isChecked());
                    if (achieveMyRow != null) achieveMyRow.setVisible(leftButton.isChecked());
                }

                if (rightButton.isChecked()) {
                    if (mode == 'W') {
                        // Called on every switch to this tab, not only the first, so the attack
                        // list's cache age is checked again each time. On the first call it also
                        // builds the panel and its rows.
                        requestAttackRanking();

                        if (attackPanel != null) attackPanel.setVisible(true);
                        if (attackMyRow != null) attackMyRow.setVisible(true);
                        if (infoPanel != null) infoPanel.setVisible(false);
                        if (rewardPanel != null) rewardPanel.setVisible(false);
                        if (receiveButton != null) receiveButton.setVisible(false);
                    } else if (mode == 'A') {
                        // Builds the claim list on first use, then recolours reachable steps and
                        // scrolls to them on each call, so the list is current each time the tab
                        // is opened.
                        buildAchieveRewardPanel();

                        if (rewardPanel != null) rewardPanel.setVisible(true);
                        if (receiveButton != null) receiveButton.setVisible(true);

                        if (achievePanel != null) achievePanel.setVisible(false);
                        if (achieveMyRow != null) achieveMyRow.setVisible(false);
                        if (helpLabel != null) helpLabel.setText("");
                    } else if (mode == 'D') {
                        // The reward table is built only once. The labels and amounts come from
                        // two parallel arrays read by the same index, so the amounts array must be
                        // at least as long as the labels array or the loop throws.
                        if (infoPanel == null) {
                            Table table = new Table().top();
                            infoPanel = new ScrollPane(table, new ScrollPane.ScrollPaneStyle());
                            infoPanel.setOverscroll(false, false);
                            infoPanel.setBounds(25, 30, 570, 662);

                            String[] ranks = GameUtils.getRankLabels();
                            String[] cnts = GameUtils.getRankRewardAmounts();
                            for (int i = 0; i < ranks.length; i++) {
                                // Each row is 570 wide and 80 high with 2.5 px padding, the same
                                // row size used by every ranking list.
                                table.add(createRewardInfoRow(ranks[i], cnts[i], i + 1)).width(570).height(80).pad(2.5f).row();
                            }

                            body.addActor(infoPanel);
                        }

                        if (infoPanel != null) infoPanel.setVisible(true);

                        if (attackPanel != null) attackPanel.setVisible(false);
                        if (attackMyRow != null) attackMyRow.setVisible(false);
                        if (rewardPanel != null) rewardPanel.setVisible(false);
                        if (receiveButton != null) receiveButton.setVisible(false);
                    }
                }
            }
        };

        leftButton.addListener(cl);
        rightButton.addListener(cl);

        // Placed at (570, 750) inside the 620 by 800 body, near its top-right corner.
        Actor closeButton = createExitButton(570, 750);
        body.addActor(closeButton);

        getContentTable().addActor(body);

        // Added to the content table instead of the body, at a spot below the list panels. Its
        // touchable state is disabled, so the label never becomes the target of a click.
        helpLabel = new Label("", GameUtils.getPanelButtonStyle());
        helpLabel.setBounds(150, 65, 400, 20);
        helpLabel.setColor(Color.CHARTREUSE);
        helpLabel.setAlignment(1);
        helpLabel.setTouchable(Touchable.disabled);
        getContentTable().addActor(helpLabel);

        // Clicks outside the body close the popup. The target test keeps clicks on child actors
        // such as rows or buttons from reaching the bounds check.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof RankingPopup) {
                    // The click falls inside the body, so nothing happens. Only the else branch
                    // closes the popup.
                    if (x > body.getX() && x <= body.getX() + body.getWidth() && y > body.getY() &&
                            y <= body.getY() + body.getHeight()) {
                    } else {
                        hide(null);
                    }
                }
            }
        });
    }

    TextButton rightButton;
    TextButton leftButton;
    /**
     * One row per rank, 1 to 100, for each list. Reloads detach the rows with clearChildren and
     * add them again in the new order, so rows are reused rather than rebuilt. The row for rank r
     * is kept at index r - 1.
     */
    Table[] stageRows = new Table[100];
    Table[] attackRows = new Table[100];
    Table[] raidRows = new Table[100];
    Table[] achieveRows = new Table[100];

    Table body;
    Label helpLabel;

    /**
     * Works out whether any battle step between the claimed mark and the reached round is still
     * unclaimed. It returns that result, enables the claim button when it is true, and scrolls the
     * claim list to the last reached step. With display true it also colours claimable step
     * labels, which needs rewardPanel to exist, so only buildAchieveRewardPanel passes true.
     * setMode passes false only to decide on the alert badge.
     */
    public boolean refreshAchieveSteps(boolean display) {
        // The claim button is disabled first and enabled again only if a claimable step is found,
        // so it never stays enabled after everything has been claimed.
        if (receiveButton != null && receiveButton.getStage() != null)
            receiveButton.setDisabled(true);

        // Both values are parsed with Integer.parseInt, so a missing or non-numeric saved value
        // throws out of this method.
        int battleAReward = Integer.parseInt(GameSave.getInstance().getValue("battleAReward"));
        int battleARound = Integer.parseInt(GameSave.getInstance().getValue("battleARound"));
        int scrollIndex = 0;
        boolean haveGem = false;

        int[][] ARewards = RewardTable.battleASteps;

        for (int i = 0; i < ARewards.length; i++) {
            int step = ARewards[i][0];

            // A step is claimable when it has been reached but lies above the claimed mark.
            // Example: claimed 10, round 25, steps 10/20/30. Step 10 is already claimed, 20 is
            // claimable and 30 is not reached yet, so haveGem becomes true.
            if (battleARound >= step && step > battleAReward) {
                if (display) {
                    Label stepLb = (Label) rewardPanel.findActor("stepLb_" + step);
                    if (stepLb != null) stepLb.setColor(Color.CHARTREUSE);
                }

                haveGem = true;
            }

            // Ends as the index of the last table entry whose step is reached. In the example
            // above, with round 25 over steps 10/20/30, that is index 1.
            if (battleARound >= step)
                scrollIndex = i;
        }

        if(haveGem) {
            if(receiveButton != null && receiveButton.getStage() != null)
                receiveButton.setDisabled(false);
        }
        // Scroll target is (length + 1 - scrollIndex) * 82. For three steps and scrollIndex 1 that
        // gives (3 + 1 - 1) * 82 = 246. The call is skipped while the panel is not on a stage.
        if (rewardPanel != null && rewardPanel.getStage() != null) {
            rewardPanel.scrollTo(0, (ARewards.length + 1 - scrollIndex) * 82, rewardPanel.getWidth(), rewardPanel.getHeight());
        }

        return haveGem;
    }

    /**
     * Maps ranks 1, 2 and 3 to medal icon region names. Every other rank, including 0 and negative
     * values, gets an empty string, so callers only ask for ranks 1 to 3.
     */
    public String rankIconName(int rank) {
        if (rank <= 3) {
            if (rank == 1) {
                return "icon_rank_gold";
            } else if (rank == 2) {
                return "icon_rank_silver";
            } else if (rank == 3) {
                return "icon_rank_bronze";
            }
        }

        return "";
    }

    /**
     * Switches the popup to mode 'W', 'D' or 'A': sets the tab texts, shows the left-hand list,
     * builds that list's panel on first use, then either reuses the cached list JSON or fetches it
     * in the background. Any other mode character changes only the stored mode and icon.
     */
    public void setMode(char mode, Image sourceIcon) {
        super.openPopup();

        this.mode = mode;
        this.sourceIcon = sourceIcon;
        if (mode == 'W') {
            leftButton.setText(GameUtils.localize("other.stage"));
            rightButton.setText(GameUtils.localize("other.dps"));

            if (this.alertIcon != null) this.alertIcon.setVisible(false);
            // setChecked fires a change event, because libGDX buttons send programmatic change
            // events by default, so the tab listener also runs here.
            if (!leftButton.isChecked()) leftButton.setChecked(true);

            if (stagePanel != null) stagePanel.setVisible(true);
            if (stageMyRow != null) stageMyRow.setVisible(true);
            if (attackPanel != null) attackPanel.setVisible(false);
            if (attackMyRow != null) attackMyRow.setVisible(false);
            if (raidPanel != null) raidPanel.setVisible(false);
            if (raidMyRow != null) raidMyRow.setVisible(false);
            if (achievePanel != null) achievePanel.setVisible(false);
            if (achieveMyRow != null) achieveMyRow.setVisible(false);

            // The "60" matches stageCooldown of 3600 seconds in minutes.
            helpLabel.setText(GameUtils.localizeWithArg("other.rank.help", "60"));

            // load is true only when the panel is built in this call, which decides below whether
            // a cached list may be shown at once.
            boolean load = false;
            if (stageContent == null) {
                load = true;

                // The content table is kept in stageContent so that loadStageRank can clear it and
                // add rows in rank order.
                Table table = stageContent = new Table().top();
                stagePanel = new ScrollPane(table, new ScrollPane.ScrollPaneStyle());
                stagePanel.setOverscroll(false, false);
                stagePanel.setFadeScrollBars(false);
                stagePanel.setBounds(20, 112, 580, 580);

                body.addActor(stagePanel);

                for(int i = 0; i < 100; i++)
                    stageRows[i] = createRankRow(i + 1, false);

                // Rank 0 with the player flag builds the player's own row, whose rank icon and
                // label start hidden until fillRankRow fills them.
                stageMyRow = createRankRow(0, true);
                stageMyRow.setBounds(25, 30, 570, 80);

                body.addActor(stageMyRow);
            }

            try {
                String timeStr = GameSave.getInstance().getPreferenceOr("rankStageTime", "0");
                // An empty stored time is read as 0, which is treated the same as never fetched.
                long time = Long.parseLong(timeStr.equals("") ? "0" : timeStr);
                long pastSeconds = (TimeUtils.millis() - time) / 1000;
                String savedData = "";

                // cached data is reused while it is fresh; otherwise the ranking is fetched again
                if (load) {
                    // Fresh panel: a time of 0 (never stored or reset after an error) or a time
                    // within the cooldown reads the cached JSON, and a time past the cooldown
                    // forces a fetch. Example: stored 30 minutes ago gives pastSeconds 1800, which
                    // is at most 3600, so the cache is shown.
                    if (time <= 0) {
                        savedData = GameSave.getInstance().getPreferenceOr("rankStageData", "");
                    } else if (pastSeconds > stageCooldown) {
                        savedData = "";
                    } else {
                        savedData = GameSave.getInstance().getPreferenceOr("rankStageData", "");
                    }
                } else if (pastSeconds <= stageCooldown) {
                    savedData = "";
                    load = false;
                } else {
                    load = true;
                }

                if (load) {
                    // A non-empty cached string is drawn without a request. An empty one, whether
                    // from an empty cache or a forced refresh, goes to the network.
                    if (savedData.length() > 0) {
                        loadStageRank(savedData, false);
                    } else {
                        // The wait dialog is added to this popup's stage, so the popup must
                        // already be on a stage when this runs.
                        LoadingPopup wait = GameUtils.getHelpDialog();
                        wait.showMessageRetry(GameUtils.localize("other.wait"), true);
                        getStage().addActor(wait);

                        // The list request runs on its own thread so the render loop does not
                        // block. Its result is applied through Gdx.app.postRunnable, because
                        // scene2d actors must only be changed on the render thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String rtn = GameUtils.config.getStageList();
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The server answers with the plain strings "check",
                                                // "version" or "false" in place of JSON. Each one
                                                // closes the wait dialog and shows a localized
                                                // message, and the cache is not written.
                                                if (rtn.equals("check")) {
                                                    GameUtils.getHelpDialog().hide();
                                                    GameUtils.showMessage(getStage(), GameUtils.localize("error.serverCheck"));
                                                    return;
                                                } else if (rtn.equals("version")) {
                                                    GameUtils.getHelpDialog().hide();
                                                    GameUtils.showMessage(getStage(), GameUtils.localize("error.version"));
                                                    return;
                                                } else if (rtn.equals("false")) {
                                                    GameUtils.getHelpDialog().hide();
                                                    GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
                                                    return;
                                                } else {
                                                    loadStageRank(rtn, true);
                                                    // The time and data are stored only after
                                                    // loadStageRank returns, so a response that fails to
                                                    // parse throws into the catch below and is never
                                                    // cached.
                                                    GameSave.getInstance().setPreference("rankStageTime", Long.toString(TimeUtils.millis()));
                                                    GameSave.getInstance().setPreference("rankStageData", rtn);
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                                }
                            }
                        }).start();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                GameSave.getInstance().setPreference("rankStageTime", "0");
                GameSave.getInstance().setPreference("rankStageData", "");
            }
        } else if (mode == 'D') {
            leftButton.setText(GameUtils.localize("menu.battle.D"));
            rightButton.setText(GameUtils.localize("other.rank.rewardInfo"));

            if (this.alertIcon != null) this.alertIcon.setVisible(false);
            if (stagePanel != null) stagePanel.setVisible(false);
            if (stageMyRow != null) stageMyRow.setVisible(false);
            if (attackPanel != null) attackPanel.setVisible(false);
            if (attackMyRow != null) attackMyRow.setVisible(false);
            if (achievePanel != null) achievePanel.setVisible(false);
            if (achieveMyRow != null) achieveMyRow.setVisible(false);

            // If the left tab is already checked, no change event will fire, so the raid panel and
            // row are shown here. Otherwise setChecked makes the listener's 'D' branch show them.
            if (leftButton.isChecked()) {
                if (raidPanel != null) raidPanel.setVisible(true);
                if (raidMyRow != null) raidMyRow.setVisible(true);
            } else
                leftButton.setChecked(true);
            // The "30" matches raidCooldown of 1800 seconds in minutes.
            helpLabel.setText(GameUtils.localizeWithArg("other.rank.help", "30"));

            boolean load = false;
            if (raidContent == null) {
                load = true;

                Table table = raidContent = new Table().top();
                raidPanel = new ScrollPane(table, new ScrollPane.ScrollPaneStyle());
                raidPanel.setOverscroll(false, false);
                raidPanel.setFadeScrollBars(false);
                raidPanel.setBounds(20, 112, 580, 580);

                body.addActor(raidPanel);

                for(int i = 0; i < 100; i++)
                    raidRows[i] = createRankRow(i + 1, false);

                raidMyRow = createRankRow(0, true);
                raidMyRow.setBounds(25, 30, 570, 80);

                body.addActor(raidMyRow);

                // The left tab is checked again once the raid panel exists. If it is already
                // checked, this fires no event and the new panel is visible because actors are
                // visible by default.
                leftButton.setChecked(true);
            }

            try {
                String timeStr = GameSave.getInstance().getPreferenceOr("rankRaidTime", "0");
                long time = Long.parseLong(timeStr.equals("") ? "0" : timeStr);
                long pastSeconds = (TimeUtils.millis() - time) / 1000;
                String savedData = "";

                // cached data is reused while it is fresh; otherwise the ranking is fetched again
                if (load) {
                    if (time <= 0) {
                        savedData = GameSave.getInstance().getPreferenceOr("rankRaidData", "");
                    } else if (pastSeconds > raidCooldown) {
                        savedData = "";
                    } else {
                        savedData = GameSave.getInstance().getPreferenceOr("rankRaidData", "");
                    }
                } else if (pastSeconds <= raidCooldown) {
                    savedData = "";
                    load = false;
                } else {
                    load = true;
                }

                if (load) {
                    if (savedData.length() > 0) {
                        loadRaidRank(savedData, false);
                    } else {
                        LoadingPopup wait = GameUtils.getHelpDialog();
                        wait.showMessageRetry(GameUtils.localize("other.wait"), true);
                        getStage().addActor(wait);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String rtn = GameUtils.config.getRaidList();
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Unlike the stage path, sentinel replies are passed
                                                // straight to loadRaidRank, which shows the message
                                                // itself. Here a sentinel reply resets the cache
                                                // time to 0 and empties the data, so the next open
                                                // asks again. An empty reply leaves the cache
                                                // untouched.
                                                loadRaidRank(rtn, true);

                                                if (rtn.length() > 0) {
                                                    if (rtn.equals("check") || rtn.equals("version") || rtn.equals("false")) {
                                                        GameSave.getInstance().setPreference("rankRaidTime", "0");
                                                        GameSave.getInstance().setPreference("rankRaidData", "");
                                                    } else {
                                                        GameSave.getInstance().setPreference("rankRaidTime", Long.toString(TimeUtils.millis()));
                                                        GameSave.getInstance().setPreference("rankRaidData", rtn);
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                                }
                            }
                        }).start();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                GameSave.getInstance().setPreference("rankRaidTime", "0");
                GameSave.getInstance().setPreference("rankRaidData", "");
            }
        } else if (mode == 'A') {
            leftButton.setText(GameUtils.localize("menu.battle.A"));
            rightButton.setText(GameUtils.localize("other.reward.achieve"));

            if (stagePanel != null) stagePanel.setVisible(false);
            if (stageMyRow != null) stageMyRow.setVisible(false);
            if (attackPanel != null) attackPanel.setVisible(false);
            if (attackMyRow != null) attackMyRow.setVisible(false);
            if (raidPanel != null) raidPanel.setVisible(false);
            if (raidMyRow != null) raidMyRow.setVisible(false);
            // When the left tab is already checked, the panels are set here directly. Otherwise
            // setChecked lets the listener's 'A' branch handle visibility and the help text.
            if (leftButton.isChecked()) {
                if (achievePanel != null) achievePanel.setVisible(true);
                if (achieveMyRow != null) achieveMyRow.setVisible(true);
                if (rewardPanel != null) rewardPanel.setVisible(false);
                if (receiveButton != null) receiveButton.setVisible(false);
            } else
                leftButton.setChecked(true);
            helpLabel.setText(GameUtils.localizeWithArg("other.rank.help", "180"));

            boolean load = false;
            if (achieveContent == null) {
                load = true;

                Table table = achieveContent = new Table().top();
                achievePanel = new ScrollPane(table, new ScrollPane.ScrollPaneStyle());
                achievePanel.setOverscroll(false, false);
                achievePanel.setFadeScrollBars(false);
                achievePanel.setBounds(20, 112, 580, 580);

                body.addActor(achievePanel);

                for(int i = 0; i < 100; i++)
                    achieveRows[i] = createRankRow(i + 1, false);

                achieveMyRow = createRankRow(0, true);
                achieveMyRow.setBounds(25, 30, 570, 80);

                body.addActor(achieveMyRow);

                leftButton.setChecked(true);
            }

            // Passing false checks for claimable steps without touching rewardPanel, which may not
            // exist yet. The result only controls the alert badge on the right tab.
            if (refreshAchieveSteps(false)) {
                if (this.alertIcon == null) {
                    alertIcon = new Image(GameUtils.getAtlas("icon").findRegion("Exclamation_mark"));
                    alertIcon.setVisible(false);
                    // Placed 35 px in from the right edge and 6 px above the top of the right tab,
                    // as a child of that button so it moves with it.
                    alertIcon.setPosition(rightButton.getWidth() - 35, rightButton.getHeight() + 6);
                    rightButton.addActor(alertIcon);
                }
                alertIcon.setVisible(true);
            } else if(alertIcon != null)
                alertIcon.setVisible(false);

            try {
                String timeStr = GameSave.getInstance().getPreferenceOr("rankATime", "0");
                long time = Long.parseLong(timeStr.equals("") ? "0" : timeStr);
                long pastSeconds = (TimeUtils.millis() - time) / 1000;
                String savedData = "";

                // cached data is reused while it is fresh; otherwise the ranking is fetched again
                if (load) {
                    if (time <= 0) {
                        savedData = GameSave.getInstance().getPreferenceOr("rankAData", "");
                    } else if (pastSeconds > achieveCooldown) {
                        savedData = "";
                    } else {
                        savedData = GameSave.getInstance().getPreferenceOr("rankAData", "");
                    }
                } else if (pastSeconds <= achieveCooldown) {
                    savedData = "";
                    load = false;
                } else {
                    load = true;
                }

                if (load) {
                    if (savedData.length() > 0) {
                        loadAchieveRank(savedData, false);
                    } else {
                        LoadingPopup wait = GameUtils.getHelpDialog();
                        wait.showMessageRetry(GameUtils.localize("other.wait"), true);
                        getStage().addActor(wait);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String rtn = GameUtils.config.getBattleList();
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The list is drawn first and then cached. A
                                                // sentinel reply resets the cache so that it is
                                                // fetched again next time.
                                                loadAchieveRank(rtn, true);
                                                if (rtn.length() > 0) {
                                                    if (rtn.equals("check") || rtn.equals("version") || rtn.equals("false")) {
                                                        GameSave.getInstance().setPreference("rankATime", "0");
                                                        GameSave.getInstance().setPreference("rankAData", "");
                                                    } else {
                                                        GameSave.getInstance().setPreference("rankATime", Long.toString(TimeUtils.millis()));
                                                        GameSave.getInstance().setPreference("rankAData", rtn);
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                                }
                            }
                        }).start();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                GameSave.getInstance().setPreference("rankATime", "0");
                GameSave.getInstance().setPreference("rankAData", "");
            }
        }
    }

    /**
     * Writes a rank, a name and a score into a row built by createRankRow, finding its labels by
     * actor name. Only the player's row (my true) has its rank head rewritten, because list rows
     * get a fixed rank head when they are built. A null row is ignored.
     */
    public void fillRankRow(Table panel, boolean my, int rank, String userNm, String scoreStr) {
        if (panel == null) return;

        if (my) {
            Image rankIcon = (Image) panel.findActor("rankIcon");
            Label lb = (Label) panel.findActor("rankLb");

            // Rank 0 or below shows "-"; ranks 1 to 3 show the medal icon; any other rank shows
            // its number. Example: rank 7 sets the label to "7" and hides the icon. The other one
            // of the icon and the label is hidden only when the one being shown exists.
            if (rank <= 0) {
                if (lb != null) {
                    lb.setText("-");
                    lb.setVisible(true);

                    if (rankIcon != null)
                        rankIcon.setVisible(false);
                }
            } else if (rank > 0 && rank <= 3) {
                if (rankIcon != null) {
                    rankIcon.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(rankIconName(rank))));
                    rankIcon.setVisible(true);

                    if (lb != null)
                        lb.setVisible(false);
                }
            } else {
                if (lb != null) {
                    lb.setText(Integer.toString(rank));
                    lb.setVisible(true);

                    if (rankIcon != null)
                        rankIcon.setVisible(false);
                }
            }
        }

        // The name is written only for a positive rank. For rank 0 the name label keeps whatever
        // text it already had, while the score below is always written.
        Label lb = (Label) panel.findActor("userNmLb");
        if (lb != null) {
            if (rank > 0) lb.setText(userNm);
        }

        lb = (Label) panel.findActor("rankDataLb");
        if (lb != null) {
            lb.setText(scoreStr);
        }
    }

    /**
     * Applies a battle-list response. Sentinel strings show an error. Otherwise the JSON array is
     * laid out as ranks 1, 2, 3 in array order, the player's own entry is found by userId, and the
     * player row is filled from that entry, from a cached own rank, or from a background request
     * for it. The flag is true when the response has just come from the server, which forces a new
     * request for the player's own rank. An empty response does nothing.
     */
    public void loadAchieveRank(String response, boolean saved) {
        if (response.length() > 0) {
            if (response.equals("check")) {
                GameUtils.getHelpDialog().hide();
                GameUtils.showMessage(getStage(), GameUtils.localize("error.serverCheck"));
            } else if (response.equals("version")) {
                GameUtils.getHelpDialog().hide();
                GameUtils.showMessage(getStage(), GameUtils.localize("error.version"));
            } else if (response.equals("false")) {
                GameUtils.getHelpDialog().hide();
                GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
            } else {
                JsonReader cp = new JsonReader();
                JsonValue dto = cp.parse(response);

                String userId = GameSave.getInstance().getValue("userId");
                String userNm = GameSave.getInstance().getValue("userNm");
                String myScore = "";
                int myRank = 0;

                // An empty JSON array skips the clear, so the rows already shown stay in place.
                if (dto.size > 0) {
                    achieveContent.clearChildren();

                    JsonValue.JsonIterator it = dto.iterator();
                    int rank = 0;

                    while (it.hasNext()) {
                        JsonValue entry = it.next();

                        String id = entry.getString("userId");
                        String nm = entry.getString("userNm");
                        String score = entry.getString("battleABestSymbol");

                        // The rank comes from position in the array, not from a field. The row is
                        // taken from the preallocated array at index rank - 1.
                        rank++;

                        // An empty stored userId never matches, so such a player is never found in
                        // the list.
                        if (userId.length() > 0 && id.equals(userId)) {
                            userNm = nm;
                            myScore = score;
                            myRank = rank;
                        }

                        Table row = achieveRows[rank - 1];
                        fillRankRow(row, false, rank, nm, score);

                        achieveContent.add(row).width(570).height(80).pad(2.5f).row();
                    }
                }

                Table myRow = achieveMyRow;
                // Found in the list: use the listed rank and score. Not found but has a name: fall
                // back to a personal lookup. No name: show dashes.
                if (myScore.length() > 0) {
                    GameUtils.getHelpDialog().hide();
                    fillRankRow(myRow, true, myRank, userNm, myScore);
                } else if (userNm.length() > 0) {
                    double battleABest = Double.parseDouble(GameSave.getInstance().getValue("battleABest"));

                    // A best score of 0 or below means nothing is ranked yet, so dashes are shown
                    // and no request is made.
                    if (battleABest <= 0) {
                        GameUtils.getHelpDialog().hide();
                        fillRankRow(myRow, true, 0, "-", "-");
                        return;
                    }

                    String saveMyRank = GameSave.getInstance().getPreferenceOr("rankMyAData", "");
                    // A new request is made when the list is fresh from the server (saved true) or
                    // no own rank is cached. Otherwise the cached rank is shown at once with the
                    // local best score.
                    boolean load = (saved || saveMyRank.length() <= 0 ? true : false);

                    if (load) {
                        // The wait dialog is added only if it is not already on a stage, since the
                        // list fetch may have shown it already.
                        if (GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() == null) {
                            LoadingPopup wait = GameUtils.getHelpDialog();
                            wait.showMessageRetry(GameUtils.localize("other.wait"), true);
                            getStage().addActor(wait);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The reply is the player's rank as text and is parsed with
                                    // Integer.parseInt on the render thread. A non-numeric reply
                                    // clears the cached rank, so the next load asks again.
                                    final String rank = GameUtils.config.getUserBattle();

                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameUtils.getHelpDialog().hide();
                                            try {
                                                if (rank.length() > 0) {
                                                    String userNm = GameSave.getInstance().getValue("userNm");
                                                    double battleABest = Double.parseDouble(GameSave.getInstance().getValue("battleABest"));
                                                    fillRankRow(myRow, true, Integer.parseInt(rank), userNm, GameUtils.formatNumber(battleABest));
                                                }

                                                // Also stores an empty reply, which counts as no
                                                // cache and causes a new request next time.
                                                GameSave.getInstance().setPreference("rankMyAData", rank);
                                            } catch (Exception ex) {
                                                GameSave.getInstance().setPreference("rankMyAData", "");
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    if (GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() != null) {
                                        GameUtils.getHelpDialog().hide();
                                    }
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        try {
                            GameUtils.getHelpDialog().hide();
                            // A cached rank that no longer parses clears the cache, so the next
                            // load asks the server.
                            fillRankRow(myRow, true, Integer.parseInt(saveMyRank), userNm, GameUtils.formatNumber(battleABest));
                        } catch (Exception ex) {
                            GameSave.getInstance().setPreference("rankMyAData", "");
                            ex.printStackTrace();
                        }
                    }
                } else {
                    GameUtils.getHelpDialog().hide();
                    fillRankRow(myRow, true, 0, "-", "-");
                }
            }
        }
    }

    /**
     * Builds the battle step claim list and its claim button once, then refreshes the claimable
     * highlighting on every call. Rows and their parts get names built from the step value, so the
     * claim listener can find and change them later.
     */
    public void buildAchieveRewardPanel() {
        if (rewardPanel == null) {
            Table table = new Table().top();

            rewardPanel = new ScrollPane(table, new ScrollPane.ScrollPaneStyle());
            rewardPanel.setOverscroll(false, false);
            rewardPanel.setBounds(25, 30, 570, 662);

            int battleAReward = Integer.parseInt(GameSave.getInstance().getValue("battleAReward"));

            int[][] steps = RewardTable.battleASteps;
            for (int i = 0; i < steps.length; i++) {
                int[] data = steps[i];
                int step = data[0];
                int gem = data[1];

                Table row = new Table();
                // Names follow the pattern "battleA_" + step, "stepLb_" + step, "rewardIcon_" +
                // step and "rewardLb_" + step. The claim listener and refreshAchieveSteps look
                // them up by these exact names.
                row.setName("battleA_" + step);
                row.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));

                Image icon = new Image(GameUtils.getAtlas("icon").findRegion("ranking_list_icon"));
                icon.setBounds(20, 22.5f, 40, 35);
                row.addActor(icon);

                Label stepLb = new Label(step + " " + GameUtils.localize("other.step"), GameUtils.getPanelButtonStyle());
                stepLb.setName("stepLb_" + step);
                stepLb.setBounds(80, 30, 60, 20);
                stepLb.setAlignment(1);
                row.addActor(stepLb);

                // Steps at or below the claimed mark show a finished label in white and light
                // grey. Steps above it show a grey step label and the gem amount, ready to be
                // replaced once claimed.
                if (battleAReward >= step) {
                    stepLb.setColor(Color.WHITE);

                    Label endLb = new Label(GameUtils.localize("other.reward.finish"), GameUtils.getPanelButtonStyle());
                    endLb.setBounds(420, 30, 200, 20);
                    endLb.setAlignment(8);
                    endLb.setColor(Color.LIGHT_GRAY);
                    row.addActor(endLb);
                } else {
                    stepLb.setColor(Color.GRAY);

                    Image rewardIcon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
                    rewardIcon.setName("rewardIcon_" + step);
                    rewardIcon.setBounds(400, 20, 40, 40);
                    row.addActor(rewardIcon);

                    Label rewardLb = new Label(GameUtils.formatLargeNumber((double) gem, 6), GameUtils.getCloseButtonStyle());
                    rewardLb.setName("rewardLb_" + step);
                    rewardLb.setBounds(rewardIcon.getX() + 50, 30, 200, 20);
                    rewardLb.setAlignment(8);
                    row.addActor(rewardLb);
                }

                table.add(row).width(570).height(80).pad(2.5f).row();
            }
            body.addActor(rewardPanel);

            receiveButton = new TextButton(GameUtils.localize("other.all.receive"), GameUtils.getDarkBlueButton());
            // The claim button is placed at y -90 in body coordinates, below the body's bottom
            // edge.
            receiveButton.setBounds(body.getWidth() / 2 - 100, -90, 200, 80);
            body.addActor(receiveButton);
            receiveButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    try {
                        // Claims every reached, unclaimed step at once. For each step in that
                        // range it adds the gems and turns its row into a finished row, then
                        // stores the last such step as the new claimed mark. Example: claimed 10,
                        // round 35, steps 10/20/30/40 paying 5/10/15/20. Steps 20 and 30 qualify,
                        // so gem is 25 and lastStep is 30.
                        int reward = Integer.parseInt(GameSave.getInstance().getValue("battleAReward"));
                        int round = Integer.parseInt(GameSave.getInstance().getValue("battleARound"));
                        int gem = 0;
                        int lastStep = 0;

                        int[][] steps = RewardTable.battleASteps;
                        for (int i = 0; i < steps.length; i++) {
                            int[] data = steps[i];
                            int step = data[0];
                            int r = data[1];

                            if (round >= step && reward < step) {
                                gem += r;
                                lastStep = step;
                                Table row = (Table) rewardPanel.findActor("battleA_" + step);
                                if (row != null) {
                                    Label stepLb = (Label) row.findActor("stepLb_" + step);
                                    if (stepLb != null) stepLb.setColor(Color.WHITE);

                                    Image rewardIcon = (Image) row.findActor("rewardIcon_" + step);
                                    // The gem icon and amount are removed from the row, and a
                                    // finished label is added in their place, matching rows built
                                    // as already claimed.
                                    if(rewardIcon != null) rewardIcon.remove();

                                    Label rewardLb = (Label) row.findActor("rewardLb_" + step);
                                    if(rewardLb != null) rewardLb.remove();

                                    Label endLb = new Label(GameUtils.localize("other.reward.finish"), GameUtils.getPanelButtonStyle());
                                    endLb.setBounds(420, 30, 200, 20);
                                    endLb.setAlignment(8);
                                    endLb.setColor(Color.LIGHT_GRAY);
                                    row.addActor(endLb);
                                }
                            }
                        }

                        // Nothing is saved or paid unless at least one step qualified, so a second
                        // click with nothing left does nothing.
                        if (gem > 0) {
                            receiveButton.setDisabled(true);

                            // Moves the claimed mark to the last paid step, which the build loop
                            // and refreshAchieveSteps compare against from now on.
                            GameSave.getInstance().putInt("battleAReward", lastStep);
                            GameUtils.addReward("gem", (double) gem);

                            SummonPanel nc = GameUtils.showBoxRewardDialog(getStage());
                            nc.clearPending();
                            nc.addKey("item", "1", "gem", GameUtils.formatLargeNumber((double) gem, 6), "");
                            nc.showResult(GameUtils.localize("other.reward"));

                            if (alertIcon != null)
                                alertIcon.setVisible(false);
                            if(sourceIcon != null)
                                sourceIcon.setVisible(false);
                        }
                    } catch (Exception ex) {
                        // Any failure while parsing the saved values or updating the rows is only
                        // printed, and nothing is paid.
                        ex.printStackTrace();
                    }
                }
            });
        }

        // Runs on every call, not only on the first build, so step colours, scroll position and
        // the claim button's state follow the current round.
        refreshAchieveSteps(true);
    }

    /**
     * Applies a DPS-list response in the same way as loadStageRank: rows in array order, the
     * player found by userId, and the player's row filled from the list, a cached rank, or a
     * background request. Error sentinels only record a message key, and the message is shown once
     * at the end.
     */
    public void loadAttackRank(String response, boolean saved) {
        if (response.length() > 0) {
            Stage gp = getStage();
            String msgStr = "";

            if (response.equals("check")) {
                GameUtils.getHelpDialog().hide();
                gp = getStage();
                msgStr = "error.serverCheck";
            } else if (response.equals("version")) {
                GameUtils.getHelpDialog().hide();
                gp = getStage();
                msgStr = "error.version";
            } else if (response.equals("false")) {
                GameUtils.getHelpDialog().hide();
                gp = getStage();
                msgStr = "error.again";
            } else {
                JsonReader cp = new JsonReader();
                JsonValue dto = cp.parse(response);

                String userId = GameSave.getInstance().getValue("userId");
                String userNm = GameSave.getInstance().getValue("userNm");
                String myScore = "";
                int myRank = 0;

                if (dto.size > 0) {
                    attackContent.clearChildren();

                    JsonValue.JsonIterator it = dto.iterator();
                    int rank = 0;

                    while (it.hasNext()) {
                        JsonValue entry = it.next();

                        String id = entry.getString("userId");
                        // Missing names or scores default to empty strings here, while the other
                        // lists read these fields without a default.
                        String str = entry.getString("userNm", "");
                        String data = entry.getString("dpsTotSymbol", "");

                        rank++;

                        if (userId.length() > 0 && id.equals(userId)) {
                            userNm = str;
                            myScore = data;
                            myRank = rank;
                        }

                        Table row = attackRows[rank - 1];
                        fillRankRow(row, false, rank, str, data);

                        attackContent.add(row).width(570).height(80).pad(2.5f).row();
                    }
                }

                Table myRow = attackMyRow;
                if (myScore.length() > 0) {
                    GameUtils.getHelpDialog().hide();
                    fillRankRow(myRow, true, myRank, userNm, myScore);
                } else if (userNm.length() > 0) {
                    // There is no best-score check here. Every lookup of the player's own rank
                    // shows the current total DPS from GameData as the score.
                    String saveMyRank = GameSave.getInstance().getPreferenceOr("rankMyAtkData", "");
                    boolean load = (saved || saveMyRank.length() <= 0 ? true : false);

                    if (load) {
                        if (GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() == null) {
                            LoadingPopup wait = GameUtils.getHelpDialog();
                            wait.showMessageRetry(GameUtils.localize("other.wait"), true);
                            getStage().addActor(wait);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String rank = GameUtils.config.getAtkInfo();

                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameUtils.getHelpDialog().hide();
                                            try {
                                                if (rank.length() > 0) {
                                                    String userNm = GameSave.getInstance().getValue("userNm");
                                                    String dps = GameUtils.formatNumber(GameData.getInstance().getDpsTotal());
                                                    fillRankRow(myRow, true, Integer.parseInt(rank), userNm, dps);
                                                }

                                                GameSave.getInstance().setPreference("rankMyAtkData", rank);
                                            } catch (Exception ex) {
                                                GameSave.getInstance().setPreference("rankMyAtkData", "");
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    if (GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() != null) {
                                        GameUtils.getHelpDialog().hide();
                                    }
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        try {
                            GameUtils.getHelpDialog().hide();
                            String dps = GameUtils.formatNumber(GameData.getInstance().getDpsTotal());
                            fillRankRow(myRow, true, Integer.parseInt(saveMyRank), userNm, dps);
                        } catch (Exception ex) {
                            GameSave.getInstance().setPreference("rankMyAtkData", "");
                            ex.printStackTrace();
                        }
                    }
                } else {
                    GameUtils.getHelpDialog().hide();
                    fillRankRow(myRow, true, 0, "-", "-");
                }
            }

            if (msgStr.length() > 0) {
                GameUtils.showMessage(gp, GameUtils.localize(msgStr));
            }
        }
    }

    /**
     * Builds the DPS panel, its 100 rows and the player row on first call. It then applies the
     * same cache rules as setMode, using attackCooldown and the "rankAtk" preferences, and fetches
     * from the server when the cache is empty or stale.
     */
    public void requestAttackRanking() {
        boolean load = false;
        if (attackContent == null) {
            load = true;

            Table table = attackContent = new Table().top();
            attackPanel = new ScrollPane(table, new ScrollPane.ScrollPaneStyle());
            attackPanel.setOverscroll(false, false);
            attackPanel.setFadeScrollBars(false);
            attackPanel.setBounds(20, 112, 580, 580);

            body.addActor(attackPanel);

            for(int i = 0; i < 100; i++)
                attackRows[i] = createRankRow(i + 1, false);

            attackMyRow = createRankRow(0, true);
            attackMyRow.setBounds(25, 30, 570, 80);

            body.addActor(attackMyRow);
        }

        try {
            String timeStr = GameSave.getInstance().getPreferenceOr("rankAtkTime", "0");
            long time = Long.parseLong(timeStr.equals("") ? "0" : timeStr);
            long pastSeconds = (TimeUtils.millis() - time) / 1000;
            String savedData = "";

            // cached data is reused while it is fresh; otherwise the ranking is fetched again
            if (load) {
                // Fresh panel: time 0 or a time within the cooldown reads the cached JSON, and a
                // stale time forces a fetch. Panel already built: within the cooldown nothing is
                // reloaded, and after it a fetch is made.
                if (time <= 0) {
                    savedData = GameSave.getInstance().getPreferenceOr("rankAtkData", "");
                } else if (pastSeconds > attackCooldown) {
                    savedData = "";
                } else {
                    savedData = GameSave.getInstance().getPreferenceOr("rankAtkData", "");
                }
            } else if (pastSeconds <= attackCooldown) {
                savedData = "";
                load = false;
            } else {
                load = true;
            }

            if (load) {
                if (savedData.length() > 0) {
                    loadAttackRank(savedData, false);
                } else {
                    LoadingPopup wait = GameUtils.getHelpDialog();
                    wait.showMessageRetry(GameUtils.localize("other.wait"), true);
                    getStage().addActor(wait);

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final String rtn = GameUtils.config.getAttackList();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Sentinel replies stop here with a message and are
                                            // never cached. Only a reply that loads without
                                            // throwing has its time and data stored.
                                            if (rtn.equals("check")) {
                                                GameUtils.getHelpDialog().hide();
                                                GameUtils.showMessage(getStage(), GameUtils.localize("error.serverCheck"));
                                                return;
                                            } else if (rtn.equals("version")) {
                                                GameUtils.getHelpDialog().hide();
                                                GameUtils.showMessage(getStage(), GameUtils.localize("error.version"));
                                                return;
                                            } else if (rtn.equals("false")) {
                                                GameUtils.getHelpDialog().hide();
                                                GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
                                                return;
                                            }

                                            loadAttackRank(rtn, true);

                                            GameSave.getInstance().setPreference("rankAtkTime", Long.toString(TimeUtils.millis()));
                                            GameSave.getInstance().setPreference("rankAtkData", rtn);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
                            }
                        }
                    }).start();
                }
            }
        } catch (Exception ex) {
            // A failure in the cache step resets time and data, so the next call starts with a
            // fetch.
            ex.printStackTrace();
            GameSave.getInstance().setPreference("rankAtkTime", "0");
            GameSave.getInstance().setPreference("rankAtkData", "");
        }
    }

    /**
     * Applies a raid-list response, using the "scoreSymbol" field as the score. A player missing
     * from the list is ranked through getRaidData with the current mode, and battleDBest is shown
     * as the score. A best of 0 or below shows dashes without a request.
     */
    public void loadRaidRank(String response, boolean saved) {
        if (response.length() > 0) {
            if (response.equals("check")) {
                GameUtils.getHelpDialog().hide();
                GameUtils.showMessage(getStage(), GameUtils.localize("error.serverCheck"));
            } else if (response.equals("version")) {
                GameUtils.getHelpDialog().hide();
                GameUtils.showMessage(getStage(), GameUtils.localize("error.version"));
            } else if (response.equals("false")) {
                GameUtils.getHelpDialog().hide();
                GameUtils.showMessage(getStage(), GameUtils.localize("error.again"));
            } else {
                JsonReader cp = new JsonReader();
                JsonValue dto = cp.parse(response);

                String userId = GameSave.getInstance().getValue("userId");
                String userNm = GameSave.getInstance().getValue("userNm");
                String myScore = "";
                int myRank = 0;

                // An empty array leaves the previous rows in place. Otherwise the rows for ranks 1
                // to n are re-added in array order.
                if (dto.size > 0) {
                    raidContent.clearChildren();

                    JsonValue.JsonIterator it = dto.iterator();
                    int rank = 0;

                    while (it.hasNext()) {
                        JsonValue entry = it.next();
                        String id = entry.getString("userId");
                        String uNm = entry.getString("userNm");
                        String score = entry.getString("scoreSymbol");

                        rank++;

                        if (userId.length() > 0 && id.equals(userId)) {
                            userNm = uNm;
                            myScore = score;
                            myRank = rank;
                        }

                        Table row = raidRows[rank - 1];
                        fillRankRow(row, false, rank, uNm, score);

                        raidContent.add(row).width(570).height(80).pad(2.5f).row();
                    }
                }

                Table myRow = raidMyRow;
                if (myScore.length() > 0) {
                    GameUtils.getHelpDialog().hide();
                    fillRankRow(myRow, true, myRank, userNm, myScore);
                } else if (userNm.length() > 0) {
                    double battleDBest = Double.parseDouble(GameSave.getInstance().getValue("battleDBest"));

                    if (battleDBest <= 0) {
                        GameUtils.getHelpDialog().hide();
                        fillRankRow(myRow, true, 0, "-", "-");
                        return;
                    }

                    String saveMyRank = GameSave.getInstance().getPreferenceOr("rankMyRaidData", "");
                    boolean load = (saved || saveMyRank.length() <= 0 ? true : false);

                    if (load) {
                        if (GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() == null) {
                            LoadingPopup wait = GameUtils.getHelpDialog();
                            wait.showMessageRetry(GameUtils.localize("other.wait"), true);
                            getStage().addActor(wait);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Passes the current mode character to the request. A reply
                                    // that does not parse as an integer clears the cached own
                                    // rank.
                                    final String rank = GameUtils.config.getRaidData(mode);

                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameUtils.getHelpDialog().hide();
                                            try {
                                                if (rank.length() > 0) {
                                                    String userNm = GameSave.getInstance().getValue("userNm");
                                                    double battleDBest = Double.parseDouble(GameSave.getInstance().getValue("battleDBest"));
                                                    fillRankRow(myRow, true, Integer.parseInt(rank), userNm, GameUtils.formatNumber(battleDBest));
                                                }

                                                GameSave.getInstance().setPreference("rankMyRaidData", rank);
                                            } catch (Exception ex) {
                                                GameSave.getInstance().setPreference("rankMyRaidData", "");
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    if (GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() != null) {
                                        GameUtils.getHelpDialog().hide();
                                    }
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        try {
                            GameUtils.getHelpDialog().hide();
                            fillRankRow(myRow, true, Integer.parseInt(saveMyRank), userNm, GameUtils.formatNumber(battleDBest));
                        } catch (Exception ex) {
                            GameSave.getInstance().setPreference("rankMyRaidData", "");
                            ex.printStackTrace();
                        }
                    }
                } else {
                    GameUtils.getHelpDialog().hide();
                    fillRankRow(myRow, true, 0, "-", "-");
                }
            }
        }
    }

    /**
     * Builds one ranking row. A list row gets a fixed head when built: a medal for ranks 1 to 3,
     * otherwise the rank number. The player's row (my true) gets a hidden named icon and a hidden
     * named label for fillRankRow to fill. Both kinds get named name and score labels.
     */
    public Table createRankRow(int rank, boolean my) {
        Table panel = new Table();
        panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));

        if (my) {
            // These actors are found by the names "rankIcon" and "rankLb", so renaming them breaks
            // fillRankRow.
            Image rankIcon = new Image();
            rankIcon.setName("rankIcon");
            rankIcon.setBounds(20, 13, 60, 64);
            rankIcon.setVisible(false);
            panel.addActor(rankIcon);

            Label rankLb = new Label("", GameUtils.getNavButtonStyle());
            rankLb.setName("rankLb");
            rankLb.setBounds(20, 30, 60, 20);
            rankLb.setAlignment(1);
            rankLb.setVisible(false);
            rankLb.setColor(Color.WHITE);
            panel.addActor(rankLb);
        } else {
            Widget head;
            // Rank 0 is not in the 1 to 3 range, so it would get a "0" label. Only the player's
            // row uses rank 0, and it takes the other branch.
            if (rank > 0 && rank <= 3) {
                Image rankIcon = new Image(GameUtils.getAtlas("icon").findRegion(rankIconName(rank)));
                rankIcon.setBounds(20, 8, 60, 64);
                head = rankIcon;
            } else {
                Label rankLb = new Label(Integer.toString(rank), GameUtils.getNavButtonStyle());
                rankLb.setBounds(20, 30, 60, 20);
                rankLb.setAlignment(1);
                head = rankLb;
            }
            panel.addActor(head);
        }

        Label userNmLb = new Label("", GameUtils.getPanelButtonStyle());
        userNmLb.setName("userNmLb");
        userNmLb.setBounds(110, 30, 100, 20);
        // Alignment values are libGDX Align bits: 1 centre, 8 left, 16 right. The name is
        // left-aligned and the score right-aligned.
        userNmLb.setAlignment(8);
        panel.addActor(userNmLb);

        Label rankDataLb = new Label("", GameUtils.getNavButtonStyle());
        rankDataLb.setName("rankDataLb");
        rankDataLb.setBounds(280, 30, 180, 20);
        rankDataLb.setAlignment(16);
        rankDataLb.setColor(Color.GOLD);
        rankDataLb.setFontScale(1.05f);
        panel.addActor(rankDataLb);

        Image icon = new Image(GameUtils.getAtlas("icon").findRegion("ranking_list_icon"));
        icon.setBounds(510, 22.5f, 40, 35);
        panel.addActor(icon);

        return panel;
    }

    /**
     * Builds one read-only row of the reward table, holding the rank label and a gem icon with its
     * amount.
     */
    public Table createRewardInfoRow(String rank, String cnt, int step) {
        Table panel = new Table();
        panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));

        Label lb = new Label(rank, GameUtils.getCloseButtonStyle());
        lb.setBounds(55, 30, 60, 20);
        lb.setAlignment(1);
        panel.addActor(lb);

        Image icon = new Image(GameUtils.getAtlas("icon").findRegion("gem"));
        icon.setBounds(400, 20, 40, 40);
        panel.addActor(icon);

        // The amount is parsed as an int and printed with grouping separators, so "12000" shows as
        // "X 12,000". A non-numeric amount throws NumberFormatException.
        lb = new Label("X " + String.format(Locale.KOREA, "%,d", Integer.parseInt(cnt)), GameUtils.getCloseButtonStyle());
        lb.setBounds(icon.getX() + 50, 30, 200, 20);
        lb.setAlignment(8);
        panel.addActor(lb);

        return panel;
    }

    /**
     * Applies a stage-list response, using the "stage" field as the score. The player's row comes
     * from the list, from the cached own rank, or from a getUserStage request. Both fallbacks show
     * the saved "bestWave" value as the score. Error sentinels record a message key that is shown
     * once at the end.
     */
    public void loadStageRank(String response, boolean saved) {
        if (response.length() > 0) {
            Stage gp = getStage();
            String msgStr = "";

            if (response.equals("check")) {
                GameUtils.getHelpDialog().hide();
                gp = getStage();
                msgStr = "error.serverCheck";
            } else if (response.equals("version")) {
                GameUtils.getHelpDialog().hide();
                gp = getStage();
                msgStr = "error.version";
            } else if (response.equals("false")) {
                GameUtils.getHelpDialog().hide();
                gp = getStage();
                msgStr = "error.again";
            } else {
                JsonReader cp = new JsonReader();
                JsonValue dto = cp.parse(response);

                String userId = GameSave.getInstance().getValue("userId");
                String userNm = GameSave.getInstance().getValue("userNm");
                String myScore = "";
                int myRank = 0;

                // The content is cleared only when the array has entries, so an empty reply keeps
                // the rows already shown.
                if (dto.size > 0) {
                    stageContent.clearChildren();

                    JsonValue.JsonIterator it = dto.iterator();
                    int rank = 0;

                    while (it.hasNext()) {
                        JsonValue entry = it.next();

                        String id = entry.getString("userId");
                        String str = entry.getString("userNm");
                        String data = entry.getString("stage");

                        rank++;

                        if (userId.length() > 0 && id.equals(userId)) {
                            userNm = str;
                            myScore = data;
                            myRank = rank;
                        }

                        Table row = stageRows[rank - 1];
                        fillRankRow(row, false, rank, str, data);

                        stageContent.add(row).width(570).height(80).pad(2.5f).row();
                    }
                }

                Table myRow = stageMyRow;
                if (myScore.length() > 0) {
                    GameUtils.getHelpDialog().hide();
                    fillRankRow(myRow, true, myRank, userNm, myScore);
                } else if (userNm.length() > 0) {
                    String saveMyRank = GameSave.getInstance().getPreferenceOr("rankMyStageData", "");
                    // A new request is made when the list has just come from the server or no own
                    // rank is cached. Otherwise the cached rank is reused without a request.
                    boolean load = (saved || saveMyRank.length() <= 0 ? true : false);

                    if (load) {
                        if (GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() == null) {
                            LoadingPopup wait = GameUtils.getHelpDialog();
                            wait.showMessageRetry(GameUtils.localize("other.wait"), true);
                            getStage().addActor(wait);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String rank = GameUtils.config.getUserStage();

                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameUtils.getHelpDialog().hide();
                                            try {
                                                if (rank.length() > 0) {
                                                    String userNm = GameSave.getInstance().getValue("userNm");
                                                    // The score shown is the saved best wave read when
                                                    // the reply arrives, not a value from the server.
                                                    String bestWave = GameSave.getInstance().getValue("bestWave");
                                                    fillRankRow(myRow, true, Integer.parseInt(rank), userNm, bestWave);
                                                }

                                                GameSave.getInstance().setPreference("rankMyStageData", rank);
                                            } catch (Exception ex) {
                                                GameSave.getInstance().setPreference("rankMyStageData", "");
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    if (GameUtils.getHelpDialog() != null && GameUtils.getHelpDialog().getStage() != null) {
                                        GameUtils.getHelpDialog().hide();
                                    }
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        try {
                            GameUtils.getHelpDialog().hide();
                            String bestWave = GameSave.getInstance().getValue("bestWave");
                            fillRankRow(myRow, true, Integer.parseInt(saveMyRank), userNm, bestWave);
                        } catch (Exception ex) {
                            // A cached rank that fails to parse is cleared, so the next load makes
                            // a new request instead of failing again.
                            GameSave.getInstance().setPreference("rankMyStageData", "");
                            ex.printStackTrace();
                        }
                    }
                } else {
                    GameUtils.getHelpDialog().hide();
                    fillRankRow(myRow, true, 0, "-", "-");
                }
            }

            // The message goes to the stage captured when the response was handled, after the wait
            // dialog has been hidden.
            if (msgStr.length() > 0) {
                GameUtils.showMessage(gp, GameUtils.localize(msgStr));
            }
        }
    }
}
