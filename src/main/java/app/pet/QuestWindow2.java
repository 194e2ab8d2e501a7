package app.pet;

import app.battle.ui.FingerHintPointer;
import app.battle.ui.NoticePanel;
import app.battle.ui.QuestPanel;
import config.ConfigNode;
import color.Color;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.SoundManager;
import graphics.Batch;
import listeners.ClickListener;
import listeners.ClickListener2;
import listeners.Drawable;
import scene.Actor;
import scene.Event2;
import scene.Touchable;
import time.Time;
import ui.Button2;
import ui.Image;
import ui.Label;
import ui.Panel;
import ui.Screen;
import app.asset.Assets;
import app.asset.GameUtils;

import java.util.Locale;

/**
 * Popup for the current main quest: title, progress, reward item and count, plus buttons to claim
 * the reward or move to the quest's target.
 */
public class QuestWindow2 extends BasePopup {

    QuestPanel gameScreen;

    Panel questPanel;
    Label titleLabel, progressLabel;

    Panel itemSlot;
    Image itemImage;
    Label countLabel;

    Button2 rewardButton;
    Button2 moveButton;

    float refreshTimer = 0f;

    public QuestWindow2(String popupId, Screen.ScreenConfig config, QuestPanel screen) {
        super(popupId, config);
        this.gameScreen = screen;

        setBg(false);

        float w = P() - 10, top = 0;
        float panelw = 400, panelh = 420;

        questPanel = new Panel();
        questPanel.G1(new Drawable(GameUtils.getAtlas("gui").m("panelBox5")));
        questPanel.j0(w, top, panelw, panelh);

        Actor dline = new Image(GameUtils.getAtlas("gui").m("line5"));
        dline.j0(questPanel.O()/2 - 125, 310, 250, 35);
        questPanel.H0(dline);

        Label headerLabel = new Label(GameUtils.localize("other.mainQuest"), GameUtils.getPrimaryButtonStyle());
        headerLabel.j0(dline.P(), dline.R() + 40, dline.O(), 20);
        headerLabel.l0(Color.z);
        headerLabel.O0(1); // center
        questPanel.H0(headerLabel);

        titleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        titleLabel.j0(questPanel.O()/2 - 100, 270, 200, 20);
        titleLabel.O0(1); // center
        questPanel.H0(titleLabel);

        progressLabel = new Label("", GameUtils.getPanelButtonStyle());
        progressLabel.j0(questPanel.O()/2 - 100, titleLabel.R() - 30, 200, 20);
        progressLabel.O0(1); // center
        questPanel.H0(progressLabel);

        itemSlot = new Panel();
        itemSlot.o0("");
        itemSlot.j0(questPanel.O()/2-60, 100, 120, 120);
        itemSlot.y0(Touchable.enabled);
        questPanel.H0(itemSlot);

        itemImage = new Image();
        itemImage.o0("");
        itemImage.y0(Touchable.disabled);
        itemSlot.H0(itemImage);

        countLabel = new Label("", GameUtils.getPanelButtonStyle());
        countLabel.j0(20, 20, 80, 20);
        countLabel.O0(1);
        itemSlot.H0(countLabel);

        itemSlot.o(new ClickListener2() {
            @Override
            public void l(Event2 event, float x, float y) {
                // The key is the one stored by o0 in openPopup. It is empty until a quest has been
                // shown, and then the click does nothing.
                String key = itemImage.D();
                if (key.length() > 0) {
                    GameUtils.showPopup(QuestWindow2.this.L(), key, 125, 895);
                }
            }
        });

        rewardButton = new Button2(GameUtils.localize("other.reward"), GameUtils.getGreenDarkButton());
        rewardButton.j0(questPanel.O()/2 - 70, 20, 140, 65);
        questPanel.H0(rewardButton);

        rewardButton.o(new ClickListener() {
            @Override
            public void b(ClickEvent event, Actor actor) {
                rewardButton.R1(true);

                // The claim uses the saved mainQuestId, while the labels use GameData's J0().
                String qtag = GameSave.getInstance().o("mainQuestId");
                if (qtag.length() > 0) {
                    try {
                        ConfigNode node = GameData.d0().H0(qtag);
                        if (node != null) {
                            // get reward
                            String rewardType = node.M("rewardType");
                            int amount = node.J("reward");

                            // Advancing and rewarding happen only while A2() is true. Otherwise
                            // the click ends after R1(true).
                            if (GameData.d0().A2()) {
                                String nextQuest = "";
                                if (node.O("nextId") && node.M("nextId").length() > 0) {
                                    nextQuest = node.M("nextId");
                                } else {
                                    // A non-numeric id with no nextId (for example "QM10t") makes
                                    // parseInt throw, and the catch below ends the click with
                                    // nothing saved or rewarded.
                                    int no = Integer.parseInt(qtag) + 1;
                                    nextQuest = Integer.toString(no);
                                }

                                if (nextQuest.length() == 0) {
                                    // mission end
                                    GameUtils.showMessage(QuestWindow2.this.L(), GameUtils.localize("error.again"));

                                } else {
                                    // The save moves to the next quest and resets its data to "0"
                                    // before the reward is applied. An exception after this line
                                    // leaves the save already advanced.
                                    GameSave.getInstance().F0("mainQuestId", nextQuest, "mainQuestData", "0");
                                    GameUtils.applyReward(rewardType, amount);

                                    // find next quest
                                    node = GameData.d0().H0(nextQuest);
                                    if (node != null) {
                                        int nextTarget = node.J("data");
                                        String nextRule = node.M("questType");
                                        int nextReward = node.J("reward");
                                        String nextRType = node.M("rewardType");
                                        String tutorialId = node.M("tutorialId");

                                        // The slots follow the layout read in updateQuestLabels: 0
                                        // is the type, 1 the target and 2 the reward.
                                        int[] quest = GameData.d0().F0();
                                        quest[0] = 0;
                                        quest[1] = nextTarget;
                                        quest[2] = nextReward;
                                        GameData.d0().F3(nextQuest);
                                        GameData.d0().H3(nextRule);
                                        GameData.d0().G3(nextRType);
                                        GameData.d0().L = tutorialId;

                                        gameScreen.refreshQuest();
                                        gameScreen.animated = false;
                                        // openPopup reads the quest back from GameData, so the
                                        // setters above must run first.
                                        openPopup();

                                        if (tutorialId.length() > 0 && ! GameData.d0().A2()) {
                                            showMoveHint(tutorialId);
                                        }

                                    } else {
                                        // The next id has no config entry, so the fields filled on
                                        // the other branch are cleared to empty strings instead.
                                        QuestPanel d = gameScreen;
                                        d.highlighted = true;
                                        d.c0();
                                        GameData.d0().H3("");
                                        GameData.d0().F3("");
                                        GameData.d0().L = "";
                                    }

                                    GameUtils.showDetailMessage(QuestWindow2.this.L(), GameUtils.localize("other.reward.finish"),
                                        rewardType, Integer.toString(amount),
                                        1, Assets.designHeight/2 + 120);

                                    SoundManager.getInstance().playEffectVolume("btnClick1");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, including a parse failure, only logs. The R1(true) call
                        // on rewardButton made at the start of the click stays in effect.
                        e.printStackTrace();
                    }

                }
            }
        });

        moveButton = new Button2(GameUtils.localize("other.move"), GameUtils.getDarkBlueButton());
        moveButton.j0(questPanel.O() - 102, 25, 65, 45);
        moveButton.V1().R0(0.78f);
        questPanel.H0(moveButton);

        moveButton.o(new ClickListener() {
            @Override
            public void b(ClickEvent event, Actor actor) {
                String questId = GameData.d0().J0();
                if (questId.length() > 0 && GameData.d0().q != null) {
                    // P is set before S(questId) is called on q, and that call goes through q only
                    // when q is non-null.
                    GameData.d0().P = true;
                    GameData.d0().q.S(questId);

                    QuestWindow2.this.T1(null);
                }
            }
        });

        Button2 btn = createExitButton(320, 360);
        H0(btn);

        R1().H0(questPanel);

        o(new ClickListener2() {
            @Override
            public void l(Event2 event, float x, float y) {
                // Only events whose e() is a QuestWindow2 are checked, so clicks handled by child
                // actors are skipped.
                if (event.e() instanceof QuestWindow2) {
                    // outside click
                    if (x > questPanel.P() && x <= questPanel.P() + questPanel.O()
                            && y > questPanel.R() && y <= questPanel.R() + questPanel.B()) {
                        // ignored
                    } else {
                        QuestWindow2.this.T1(null);
                    }
                }
            }
        });
    }
    
    @Override
    public void openPopup() {
        super.openPopup();
        // The one-second refresh counts from the moment the popup opens.
        refreshTimer = 0;

        if (GameData.d0().J0().length() > 0) {
            int[] quest = GameData.d0().F0();
            int reward = quest[2];

            // item, level info
            String ikey = GameData.d0().I0();
            String item = GameUtils.getDefaultWeaponKey(ikey);
            // The drawable is rebuilt only when the key changes, and the stored key is always
            // updated.
            if (! itemSlot.D().equals(item)) {
                itemSlot.G1(new Drawable(GameUtils.getAtlas("icon").m(item)));
            }
            itemSlot.o0(item);

            if (! itemImage.D().equals(ikey)) {
                itemImage.K0(new Drawable(GameUtils.getAtlas("icon").m(ikey)));
                GameUtils.layoutIcon(120, ikey, itemImage);
            }
            itemImage.o0(ikey);

            // Thousands are grouped with commas, so 12500 shows as "12,500".
            countLabel.U0(String.format(Locale.KOREA, "%,d", reward));

            updateQuestLabels();

        } else {
            // 진행중인 퀘스트 없는경우
            rewardButton.R1(true);
        }
    }

    /**
     * This refreshes the title, the progress text and the reward button state. It does nothing
     * when there is no quest id.
     */
    public void updateQuestLabels() {
        String qtag = GameData.d0().J0();
        if (qtag.length() > 0) {
            int[] quest = GameData.d0().F0();
            int type = quest[0];
            int target = quest[1];

            int value = GameData.d0().E0();
            // For example, a value of 3 against a target of 10 shows "3 / 10".
            String msg = value + " / " + target;
            progressLabel.U0(msg);

            // These two ids take an argument. QM10t shows the target number, and QM10p shows the
            // localized name for "promotion" plus the target, so a target of 3 uses "promotion3".
            if (qtag.equals("QM10t")) {
                msg = GameUtils.localizeWithArg("quest." + qtag, Integer.toString(target));

            } else if (qtag.equals("QM10p")) {
                String name = GameUtils.localize("promotion" + target);
                msg = GameUtils.localizeWithArg("quest." + qtag, name);

            } else {
                msg = GameUtils.localize("quest." + qtag);
            }
            titleLabel.U0(msg);

            // The R1 state follows B2 for the current type on every refresh, including the
            // one-second timer refresh.
            if (GameData.d0().B2(type)) {
                rewardButton.R1(false);
            } else {
                rewardButton.R1(true);
            }
        }
    }

    /**
     * The shared hint pointer from GameData is attached to moveButton near its center.
     */
    public void showMoveHint(String tutorialId) {
        FingerHintPointer moveHint = GameData.d0().f1();
        moveHint.showAt(moveButton.O()/2-35, moveButton.B()/2-50);
        moveHint.dragging = true;

        if (moveButton != null) moveButton.H0(moveHint);
    }

    @Override
    public void j0(float x, float y, float parentw, float parenth) {
        super.j0(x, y, parentw, parenth);

        // Each branch that runs here clears devMode, so this hint setup runs at most once.
        if (GameUtils.devMode) {
            if (GameData.d0().L.equals("first")) {
                if (GameData.d0().A2()) {
                    GameData.d0().j3();
                    GameUtils.devMode = false;
                    GameData.d0().L = "";
                    return;
                }

                NoticePanel notice = GameData.d0().g1();
                FingerHintPointer moveHint = GameData.d0().f1();
                moveHint.showAt(moveButton.O()/2-35, moveButton.B()/2-50);
                moveHint.dragging = true;

                notice.showAt(3, 535, GameUtils.localize("msg.first.3"), 4);
                GameUtils.devMode = false;

                if (L() != null) {
                    L().X(notice);
                }
                if (moveButton != null) moveButton.H0(moveHint);
            }

        } else {
            if (GameData.d0().A2()) {
                GameData.d0().j3();
                if (rewardButton != null) {
                    FingerHintPointer moveHint = GameData.d0().f1();
                    moveHint.showAt(rewardButton.O() / 2 - 35, rewardButton.B() / 2 - 50);
                    rewardButton.H0(moveHint);
                }
            }
        }
    }

    @Override
    public void u(Batch batch, float dt) {
        super.u(batch, dt);

        refreshTimer += Time.b.a();
        // The timer is reset to 0 rather than reduced by 1, so any time past the second is
        // dropped.
        if (refreshTimer >= 1) {
            refreshTimer = 0;

            // update info (every 1 sec)
            if (questPanel != null && questPanel.L() != null) {
                updateQuestLabels();
            }
        }
    }

}
