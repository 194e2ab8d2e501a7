/*
 * Shows the current guide quest in a non-modal popup: its title, progress count, reward icon and
 * amount, a claim button, and a button that jumps to the quest's target. openPopup fills the
 * reward slot and calls updateQuestLabels. draw calls updateQuestLabels again about once a second
 * while the panel is on a stage, so progress and the claim button's enabled state follow GameData.
 * Claiming reads the saved main quest id, grants its reward, and saves and installs the next
 * quest, then refreshes the owning QuestPanel and reopens this popup; with no next quest it
 * removes that panel and clears the guide quest. setBounds also places tutorial finger hints each
 * time the window is laid out.
 */
package app.pet;

import app.battle.ui.FingerHintPointer;
import app.battle.ui.NoticePanel;
import app.battle.ui.QuestPanel;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.graphics.Color;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import app.asset.Assets;
import app.asset.GameUtils;

import java.util.Locale;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

public class QuestWindow2 extends BasePopup {

    /**
     * Owning quest panel, refreshed after a successful claim or removed from its parent when no
     * next quest exists.
     */
    QuestPanel gameScreen;

    Table questPanel;
    Label titleLabel, progressLabel;

    Table itemSlot;
    Image itemImage;
    Label countLabel;

    TextButton rewardButton;
    TextButton moveButton;

    /**
     * Seconds since the last label refresh; draw adds frame time and refreshes at one second, and
     * openPopup resets it.
     */
    float refreshTimer = 0f;

    public QuestWindow2(String popupId, Window.WindowStyle config, QuestPanel screen) {
        super(popupId, config);
        this.gameScreen = screen;

        // Non-modal, so input can reach actors behind the window; the outside-click listener at
        // the end of the constructor closes it instead.
        setModal(false);

        // The panel's x comes from the window's own x at construction time, shifted 10 left; later
        // moves of the window do not reposition it.
        float w = getX() - 10, top = 0;
        float panelw = 400, panelh = 420;

        questPanel = new Table();
        questPanel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("panelBox5")));
        questPanel.setBounds(w, top, panelw, panelh);

        Actor dline = new Image(GameUtils.getAtlas("gui").findRegion("line5"));
        // Pieces are centered by hand on the 400-wide panel: this line spans x 75 to 325 (200 -
        // 125, width 250), and the labels, item slot and reward button use the same half-width
        // offsets.
        dline.setBounds(questPanel.getWidth()/2 - 125, 310, 250, 35);
        questPanel.addActor(dline);

        Label headerLabel = new Label(GameUtils.localize("other.mainQuest"), GameUtils.getPrimaryButtonStyle());
        headerLabel.setBounds(dline.getX(), dline.getY() + 40, dline.getWidth(), 20);
        headerLabel.setColor(Color.GOLDENROD);
        headerLabel.setAlignment(1); // center
        questPanel.addActor(headerLabel);

        titleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        titleLabel.setBounds(questPanel.getWidth()/2 - 100, 270, 200, 20);
        titleLabel.setAlignment(1); // center
        questPanel.addActor(titleLabel);

        progressLabel = new Label("", GameUtils.getPanelButtonStyle());
        progressLabel.setBounds(questPanel.getWidth()/2 - 100, titleLabel.getY() - 30, 200, 20);
        progressLabel.setAlignment(1); // center
        questPanel.addActor(progressLabel);

        itemSlot = new Table();
        // Empty names mean nothing is loaded yet, so the first openPopup always differs and builds
        // the drawables.
        itemSlot.setName("");
        itemSlot.setBounds(questPanel.getWidth()/2-60, 100, 120, 120);
        itemSlot.setTouchable(Touchable.enabled);
        questPanel.addActor(itemSlot);

        itemImage = new Image();
        itemImage.setName("");
        itemImage.setTouchable(Touchable.disabled);
        itemSlot.addActor(itemImage);

        countLabel = new Label("", GameUtils.getPanelButtonStyle());
        countLabel.setBounds(20, 20, 80, 20);
        countLabel.setAlignment(1);
        itemSlot.addActor(countLabel);

        itemSlot.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The image's name holds the icon key set in openPopup; before the first open it
                // is empty and the click does nothing.
                String key = itemImage.getName();
                if (key.length() > 0) {
                    GameUtils.showPopup(QuestWindow2.this.getStage(), key, 125, 895);
                }
            }
        });

        rewardButton = new TextButton(GameUtils.localize("other.reward"), GameUtils.getGreenDarkButton());
        rewardButton.setBounds(questPanel.getWidth()/2 - 70, 20, 140, 65);
        questPanel.addActor(rewardButton);

        rewardButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Disabled first so repeated taps cannot claim twice; updateQuestLabels and the
                // reopen decide when it comes back.
                rewardButton.setDisabled(true);

                // The claim uses the saved mainQuestId, while the labels use GameData's getGuideQuestId().
                String qtag = GameSave.getInstance().getValue("mainQuestId");
                // An empty saved id means no claim is attempted and the button stays disabled.
                if (qtag.length() > 0) {
                    try {
                        JsonValue node = GameData.getInstance().getQuestNode(qtag);
                        if (node != null) {
                            // get reward
                            String rewardType = node.getString("rewardType");
                            int amount = node.getInt("reward");

                            // The reward is granted and the quest advanced only after
                            // isTutorialDone; otherwise the tap only leaves the button disabled.
                            if (GameData.getInstance().isTutorialDone()) {
                                String nextQuest = "";
                                // A non-empty nextId wins; otherwise the id is treated as a number
                                // and incremented, e.g. "7" becomes "8". A non-numeric id throws
                                // NumberFormatException, which the catch below prints.
                                if (node.has("nextId") && node.getString("nextId").length() > 0) {
                                    nextQuest = node.getString("nextId");
                                } else {
                                    int no = Integer.parseInt(qtag) + 1;
                                    nextQuest = Integer.toString(no);
                                }

                                if (nextQuest.length() == 0) {
                                    // mission end
                                    GameUtils.showMessage(QuestWindow2.this.getStage(), GameUtils.localize("error.again"));

                                } else {
                                    // The next id and a reset progress value of "0" are saved
                                    // before the reward is added.
                                    GameSave.getInstance().putPair("mainQuestId", nextQuest, "mainQuestData", "0");
                                    GameUtils.addReward(rewardType, amount);

                                    // find next quest
                                    node = GameData.getInstance().getQuestNode(nextQuest);
                                    if (node != null) {
                                        // The next quest's fields are read from its node, then
                                        // written into the array returned by getGuideQuest: index
                                        // 0 is reset to 0, index 1 takes the target count, index 2
                                        // the reward amount.
                                        int nextTarget = node.getInt("data");
                                        String nextRule = node.getString("questType");
                                        int nextReward = node.getInt("reward");
                                        String nextRType = node.getString("rewardType");
                                        String tutorialId = node.getString("tutorialId");

                                        int[] quest = GameData.getInstance().getGuideQuest();
                                        quest[0] = 0;
                                        quest[1] = nextTarget;
                                        quest[2] = nextReward;
                                        GameData.getInstance().setGuideQuest(nextQuest, 0);
                                        GameData.getInstance().tutorialStep = tutorialId;

                                        // Refreshing the panel and then calling openPopup makes
                                        // both show the new quest right away instead of waiting
                                        // for the timer.
                                        gameScreen.refreshQuest();
                                        gameScreen.animated = false;
                                        openPopup();

                                        if (tutorialId.length() > 0 && ! GameData.getInstance().isTutorialDone()) {
                                            showMoveHint(tutorialId);
                                        }

                                    } else {
                                        // Without a next quest node, the quest panel is flagged,
                                        // detached from its parent, and the guide quest and
                                        // tutorial step are cleared.
                                        QuestPanel d = gameScreen;
                                        d.highlighted = true;
                                        d.remove();
                                        GameData.getInstance().setGuideQuest("", 0);
                                        GameData.getInstance().tutorialStep = "";
                                    }

                                    // The reward message and click sound come after either branch,
                                    // so they report the quest just claimed, not the next one.
                                    GameUtils.showDetailMessage(QuestWindow2.this.getStage(), GameUtils.localize("other.reward.finish"),
                                        rewardType, Integer.toString(amount),
                                        1, Assets.designHeight/2 + 120);

                                    SoundManager.getInstance().playEffectVolume("btnClick1");
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        moveButton = new TextButton(GameUtils.localize("other.move"), GameUtils.getDarkBlueButton());
        moveButton.setBounds(questPanel.getWidth() - 102, 25, 65, 45);
        moveButton.getLabel().setFontScale(0.78f);
        questPanel.addActor(moveButton);

        moveButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Uses the guide quest id from GameData, not the saved mainQuestId used by the
                // claim.
                String questId = GameData.getInstance().getGuideQuestId();
                if (questId.length() > 0 && GameData.getInstance().mainScreen != null) {
                    // pendingGuide is set before focusTutorialTarget(questId) is called on
                    // mainScreen, and that call goes through mainScreen only when it is non-null.
                    GameData.getInstance().pendingGuide = true;
                    GameData.getInstance().mainScreen.focusTutorialTarget(questId);

                    // Closes this popup after handing focus to the main screen; nothing happens
                    // when there is no quest or no main screen.
                    QuestWindow2.this.hide(null);
                }
            }
        });

        // The exit button is a direct child of the window, outside questPanel, so it sits at
        // window coordinates.
        ImageButton btn = createExitButton(320, 360);
        addActor(btn);

        getContentTable().addActor(questPanel);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only clicks whose target is the window itself count; clicks on the panel's
                // children have other targets. A click inside the panel rectangle is ignored, and
                // any other click closes the popup.
                if (event.getTarget() instanceof QuestWindow2) {
                    // outside click
                    if (x > questPanel.getX() && x <= questPanel.getX() + questPanel.getWidth()
                            && y > questPanel.getY() && y <= questPanel.getY() + questPanel.getHeight()) {
                        // ignored
                    } else {
                        QuestWindow2.this.hide(null);
                    }
                }
            }
        });
    }
    
    @Override
    public void openPopup() {
        super.openPopup();
        // Starting the timer at zero puts the next periodic refresh a full second after opening.
        refreshTimer = 0;

        if (GameData.getInstance().getGuideQuestId().length() > 0) {
            int[] quest = GameData.getInstance().getGuideQuest();
            int reward = quest[2];

            // item, level info
            String ikey = GameData.getInstance().getGemIconKey();
            String item = GameUtils.getDefaultWeaponKey(ikey);
            // The slot and image names cache the keys they currently show, so new drawables are
            // built only when a key changes.
            if (! itemSlot.getName().equals(item)) {
                itemSlot.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(item)));
            }
            itemSlot.setName(item);

            if (! itemImage.getName().equals(ikey)) {
                itemImage.setDrawable(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion(ikey)));
                GameUtils.layoutIcon(120, ikey, itemImage);
            }
            itemImage.setName(ikey);

            // Formats the reward with grouping separators, e.g. 1500 shows as "1,500".
            countLabel.setText(String.format(Locale.KOREA, "%,d", reward));

            updateQuestLabels();

        } else {
            // 진행중인 퀘스트 없는경우
            rewardButton.setDisabled(true);
        }
    }

    /**
     * Refreshes progress, title and claim state from GameData; with no guide quest id it changes
     * nothing. Called on open and by the one-second timer in draw.
     */
    public void updateQuestLabels() {
        String qtag = GameData.getInstance().getGuideQuestId();
        if (qtag.length() > 0) {
            int[] quest = GameData.getInstance().getGuideQuest();
            int type = quest[0];
            int target = quest[1];

            int value = GameData.getInstance().getTutorialProgress();
            // Progress reads as current over target, e.g. "3 / 10".
            String msg = value + " / " + target;
            progressLabel.setText(msg);

            // Two quest ids take an argument in their localized title: "QM10t" gets the target
            // number, "QM10p" gets the localized name under "promotion" plus the target, e.g.
            // target 2 looks up "promotion2".
            if (qtag.equals("QM10t")) {
                msg = GameUtils.localizeWithArg("quest." + qtag, Integer.toString(target));

            } else if (qtag.equals("QM10p")) {
                String name = GameUtils.localize("promotion" + target);
                msg = GameUtils.localizeWithArg("quest." + qtag, name);

            } else {
                msg = GameUtils.localize("quest." + qtag);
            }
            titleLabel.setText(msg);

            // The disabled state follows isTutorialDone on every refresh, including the
            // one-second timer refresh.
            if (GameData.getInstance().isTutorialDone()) {
                rewardButton.setDisabled(false);
            } else {
                rewardButton.setDisabled(true);
            }
        }
    }

    /**
     * Attaches the shared finger hint to the move button as a child, so its position is in the
     * button's local coordinates.
     */
    public void showMoveHint(String tutorialId) {
        FingerHintPointer moveHint = GameData.getInstance().getFingerHint();
        // With the 65 by 45 move button this places the hint at (-2.5, -27.5), slightly left of
        // and below the button's origin.
        moveHint.showAt(moveButton.getWidth()/2-35, moveButton.getHeight()/2-50);
        moveHint.dragging = true;

        if (moveButton != null) moveButton.addActor(moveHint);
    }

    @Override
    public void setBounds(float x, float y, float parentw, float parenth) {
        // Runs on every layout of the window, so the tutorial steps below can repeat each time
        // bounds are set.
        super.setBounds(x, y, parentw, parenth);

        // In dev mode with tutorial step "first", a finished tutorial advances the quest and ends
        // the step. Otherwise the notice and move-button hint are shown once, since devMode is
        // cleared here.
        if (GameUtils.devMode) {
            if (GameData.getInstance().tutorialStep.equals("first")) {
                if (GameData.getInstance().isTutorialDone()) {
                    GameData.getInstance().advanceQuest();
                    GameUtils.devMode = false;
                    GameData.getInstance().tutorialStep = "";
                    return;
                }

                NoticePanel notice = GameData.getInstance().notice();
                FingerHintPointer moveHint = GameData.getInstance().getFingerHint();
                moveHint.showAt(moveButton.getWidth()/2-35, moveButton.getHeight()/2-50);
                moveHint.dragging = true;

                notice.showAt(3, 535, GameUtils.localize("msg.first.3"), 4);
                GameUtils.devMode = false;

                if (getStage() != null) {
                    getStage().addActor(notice);
                }
                if (moveButton != null) moveButton.addActor(moveHint);
            }

        } else {
            // Outside dev mode, a finished tutorial advances the quest and points the finger hint
            // at the reward button.
            if (GameData.getInstance().isTutorialDone()) {
                GameData.getInstance().advanceQuest();
                if (rewardButton != null) {
                    FingerHintPointer moveHint = GameData.getInstance().getFingerHint();
                    moveHint.showAt(rewardButton.getWidth() / 2 - 35, rewardButton.getHeight() / 2 - 50);
                    rewardButton.addActor(moveHint);
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float dt) {
        super.draw(batch, dt);

        // The second draw parameter in scene2d is the parent alpha, not elapsed time, so frame
        // time comes from Gdx.graphics.
        refreshTimer += Gdx.graphics.getDeltaTime();
        // The timer resets to zero rather than subtracting one, so overshoot is dropped, e.g. 1.02
        // s of accumulated time starts the next count from 0.
        if (refreshTimer >= 1) {
            refreshTimer = 0;

            // update info (every 1 sec)
            if (questPanel != null && questPanel.getStage() != null) {
                updateQuestLabels();
            }
        }
    }

}
