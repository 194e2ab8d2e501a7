/*
 * Builds and runs the reward popup shown after a battle. setupResult fills the title, the record
 * labels and the button layout for a one-letter battle type, then turns the queued result lines
 * into reveal panels. draw uncovers those panels one at a time on each frame. openPopup clears the
 * reward container, so setupResult must run after it for the panels to stay. The inherited closing
 * flag is shared by every path: it stays set while rewards are revealed, which blocks the
 * outside-click close and the automatic close, and draw clears it once every panel has finished.
 * Every close goes through hide, which grants a pending reward first.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import app.battle.ui.ItemRevealPanel;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.RewardTable;
import app.sound.SoundManager;
import app.ui2.MainScreen;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

/**
 * 배틀 결과 보상을 표시하는 다이얼로그 팝업.
 * 배틀 종료 후 획득한 보상 목록을 애니메이션과 함께 보여주며,
 * 확인/다음 스테이지 버튼을 제공한다.
 * 배틀 타입별로 UI를 다르게 구성한다.
 */
public class BattleResultDialog extends BasePopup {
    // ─── 패널 구조 ───
    Table panel;                                     // 메인 패널
    Image titleLine;                                 // 제목 밑줄
    Label titleLabel;                                // 시나리오/단계 제목
    Label clearLabel;                                // 클리어 기록 라벨
    Label valueLabel;                                // 클리어 기록 값
    Image clearBanner;                               // 클리어 배너 이미지

    // ─── 보상 목록 ───
    Table rewardContainer;                           // 보상 아이템 컨테이너
    ScrollPane rewardScroll;                         // 스크롤 가능한 보상 영역

    // ─── 레벨 정보 ───
    Table bonusPanel;                                // 레벨 정보 패널
    Label levelBeforeLabel;                          // 이전 레벨
    Label levelAfterLabel;                           // 이후 레벨
    Label expBeforeLabel;                            // 이전 경험치
    Label expAfterLabel;                             // 이후 경험치

    // ─── 애니메이션 상태 ───
    Animation<TextureRegion> effectAnim;             // 클리어 이펙트 애니메이션
    boolean animating = false;                       // 애니메이션 진행 중
    float effectY = 0.0F;                            // 이펙트 Y 위치
    float effectTime = 0.0F;                         // 이펙트 재생 시간
    /**
     * Index of the slot being revealed, which is also the number of slots already finished; draw
     * shows it as the count in the 'A' and 'O' titles.
     */
    int revealIndex = 0;                             // 현재 공개 중인 보상 인덱스
    /**
     * openPopup resets this to 0, so the first panel waits one full revealInterval.
     */
    float revealTimer = 0.5F;                        // 보상 공개 대기 타이머
    float revealInterval = 0.05F;                    // 보상 공개 간격

    // ─── 자동 닫기 / 보상 대기 ───
    public String eventId = "";                      // 'E' 타입 던전의 이벤트 ID
    /**
     * Set from outside the class; hide grants the reward at rewardIndex when this is true. Only
     * openPopup and clearResults clear it.
     */
    public boolean rewardPending = false;            // 보상 적용 대기 중 여부
    public int rewardIndex = 0;                      // 대기 중인 보상 인덱스

    float autoCloseTimer = 0.0F;                     // 자동 닫기 타이머
    boolean autoClosed = false;                      // 자동 닫기 실행 여부

    // ─── 데이터 ───
    int pageCount = 0;                               // 총 보상 개수
    char battleType = 'A';                           // 배틀 타입 ('A', 'D', 'T', 'U' 등)
    /**
     * Only 'A' (boss level) and 'O' (parsed round) assign this; draw uses it in the title while
     * revealing.
     */
    int stepNumber = 1;                               // 현재 단계 번호
    /**
     * The array length caps the rewards shown; result lines past index 29 get no panel.
     */
    ItemRevealPanel[] itemSlots = new ItemRevealPanel[30];   // 보상 아이템 공개 패널 배열 (최대 30개)
    public Array<String> resultLines = new Array<>();        // 결과 문자열 목록


    // ─── 하단 버튼 ───
    TextButton closeButton;                             // 닫기 버튼
    TextButton nextButton;                              // 다음 스테이지 버튼

    /** 레벨 업 이펙트 이미지. */
    Image levelUpEffect;

    /**
     * Builds the whole fixed layout once. Labels, banner, buttons and scroll area are positioned
     * from the 700x450 panel and the title line. Per-battle text and visibility are set later by
     * setupResult and openPopup.
     */
    public BattleResultDialog(String id, Window.WindowStyle config) {
        super(id, config);
        this.panel = new Table();
        this.panel.setBounds(0.0F, 170.0F, 700.0F, 450.0F);  // 팝업 패널 크기 및 위치 설정
        TextureAtlas effectAtlas = GameUtils.getAtlas("effect");  // 이펙트 텍스처 아틀라스

        // 클리어 이펙트 애니메이션 프레임 로드
        TextureRegion[] effectFrames = new TextureRegion[15];
        for (int i = 0; i < 15; i++) {
            effectFrames[i] = effectAtlas.findRegion("effect236", i);
        }

        // Fifteen frames at 0.05 s each give a 0.75 s cycle, which draw plays in looping mode.
        this.effectAnim = new Animation<>(0.05F, effectFrames);

        // 제목 밑줄
        this.titleLine = new Image(GameUtils.getAtlas("gui").findRegion("line4"));
        // Centred 400 px line near the top: x = 700/2 - 200 = 150, y = 450 - 50 = 400. The title,
        // record labels and banner are all placed relative to it.
        this.titleLine.setBounds(this.panel.getWidth() / 2.0F - 200.0F, this.panel.getHeight() - 50.0F, 400.0F, 20.0F);
        this.panel.addActor(this.titleLine);

        // 시나리오/단계 제목 라벨
        this.titleLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        // The title sits 20 px above the line and spans the same width. Alignment 1 is libGDX's
        // centre alignment.
        this.titleLabel.setBounds(this.titleLine.getX(), this.titleLine.getY() + 20.0F, this.titleLine.getWidth(), 40.0F);
        this.titleLabel.setAlignment(1);
        this.titleLabel.setFontScale(1.15F);
        panel.addActor(titleLabel);

        // 클리어 기록 라벨 (예: 클리어 시간, 처치 수)
        clearLabel = new Label("", GameUtils.getPrimaryButtonStyle());
        // y = 400 - 47 = 353. setupResult restores this same offset on every call.
        clearLabel.setBounds(panel.getWidth() / 2.0F - 100.0F, titleLine.getY() - 47.0F, 200.0F, 20.0F);
        clearLabel.setAlignment(1);
        clearLabel.setFontScale(1.1F);
        clearLabel.setColor(Color.TAN);
        panel.addActor(clearLabel);

        // 기록 값 라벨
        valueLabel = new Label("", GameUtils.getCloseButtonStyle());
        // Placed 40 px below the record label, at y = 313.
        valueLabel.setBounds(panel.getWidth() / 2.0F - 100.0F, clearLabel.getY() - 40.0F, 200.0F, 20.0F);
        valueLabel.setAlignment(1);
        panel.addActor(valueLabel);

        // 클리어 배너 이미지 ('E' 타입 결과에서 표시)
        clearBanner = new Image(GameUtils.getAtlas("gui").findRegion("txt_mission_clear"));
        // Placed 60 px below the record label (y = 293), overlapping the value label's area.
        // setupResult shows it only for 'E'.
        clearBanner.setBounds(panel.getWidth() / 2.0F - 90.0F, clearLabel.getY() - 60.0F, 180.0F, 50.0F);
        panel.addActor(clearBanner);

        // 보상 아이템 슬롯 초기화 (최대 8개만 사전 생성)
        for (int i = 0; i < this.itemSlots.length; i++) {
            // Only slots 0 to 7 are built here. Slots 8 to 29 stay null until setupResult creates
            // them on demand and keeps them for reuse.
            if (i < 8) {
                this.itemSlots[i] = new ItemRevealPanel(i);
                this.itemSlots[i].setVisible(false);
            }
        }

        // 보상 아이템 스크롤 영역 설정
        this.rewardContainer = new Table().center();
        // setupResult adds each panel as a 100x100 cell in one row, so this pane scrolls sideways
        // and draw moves it as panels appear.
        this.rewardScroll = new ScrollPane(this.rewardContainer, new ScrollPane.ScrollPaneStyle());
        this.rewardScroll.setFadeScrollBars(false);
        // 660 px wide, enough for six 100 px cells with 10 px gaps. The scroll bars stay visible
        // instead of fading.
        this.rewardScroll.setBounds(20.0F, 100.0F, 660.0F, 150.0F);
        panel.addActor(rewardScroll);

        // 구분선 이미지
        Actor rewardLine = new Image(GameUtils.getAtlas("gui").findRegion("lineReward"));
        // The divider sits 15 px above the scroll area's top edge: y = 100 + 150 + 15 = 265.
        rewardLine.setBounds(panel.getWidth() / 2.0F - 250.0F, rewardScroll.getY() + rewardScroll.getHeight() + 15.0F, 500.0F, 12.0F);
        panel.addActor(rewardLine);

        // 닫기 버튼
        closeButton = new TextButton(GameUtils.localize("other.confirm"), GameUtils.getDarkBlueButton());
        // The two 160 px buttons sit either side of centre with a 10 px gap: close spans 185 to
        // 345 and next spans 355 to 515. setupResult re-centres close when next is hidden.
        closeButton.setBounds(panel.getWidth() / 2.0F - 165.0F, 0.0F, 160.0F, 80.0F);
        panel.addActor(closeButton);
        closeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                // Goes through onClose and therefore hide, so a pending reward is granted before
                // the popup goes away.
                onClose();
            }
        });

        // 다음 스테이지 버튼
        this.nextButton = new TextButton(GameUtils.localize("other.play.next1"), GameUtils.getGreenDarkButton());
        this.nextButton.setBounds(panel.getWidth() / 2.0F + 5.0F, 0.0F, 160.0F, 80.0F);
        panel.addActor(nextButton);
        nextButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent clickEvent, Actor actor) {
                try {
                    // 처리 중 표시
                    closing = true;
                    // 현재 배틀 타입의 다음 스테이지 번호 조회
                    String nextStage = GameSave.getInstance().getValueOr("battle" + battleType + "Round", "1");
                    if (nextStage.length() <= 0) {
                        nextStage = "1";
                    }
                    char battleTypeChar = battleType;
                    MainScreen mainScreen;
                    // 'T' needs no key; it starts the saved stage directly.
                    if (battleTypeChar == 'T') {
                        GameData.getInstance().battle.startNormalStage(nextStage);
                        mainScreen = GameData.getInstance().mainScreen;
                        mainScreen.show();
                    } else if (battleTypeChar == 'R') {
                        // 키 확인 후 다음 스테이지
                        int keyCount = Integer.parseInt(GameSave.getInstance().getValue("keyR"));
                        if (keyCount <= 0) {
                            closing = false;
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0F);
                            return;
                        } else if (Assets.manager.isLoaded(Assets.runeAtlasPath)) {
                            GameData.getInstance().battle.startRuneStage(nextStage);
                            // Entering through this button also counts toward the matching quest
                            // progress; 'C', 'M' and 'A' do the same with their own ids.
                            GameData.getInstance().addQuestProgress("QM10r", 1);
                            mainScreen = GameData.getInstance().mainScreen;
                            mainScreen.show();
                        }
                    } else if (battleTypeChar == 'C') {
                        // 키 확인 후 다음 스테이지
                        int keyCount = Integer.parseInt(GameSave.getInstance().getValue("keyC"));
                        if (keyCount <= 0) {
                            closing = false;
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0F);
                            return;
                        } else if (Assets.manager.isLoaded(Assets.crystalAtlasPath)) {
                            GameData.getInstance().battle.startCrystalStage(nextStage);
                            GameData.getInstance().addQuestProgress("QM10c", 1);
                            mainScreen = GameData.getInstance().mainScreen;
                            mainScreen.show();
                        }
                    } else if (battleTypeChar == 'B') {
                        // 티켓 확인 후 다음 스테이지
                        int ticketCount = Integer.parseInt(GameSave.getInstance().getValue("keyB"));
                        if (ticketCount <= 0) {
                            closing = false;
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.ticket"), 1.0F);
                            return;
                        } else if (Assets.manager.isLoaded(Assets.boarAtlasPath)) {
                            GameData.getInstance().battle.startBoarStage(nextStage);
                            mainScreen = GameData.getInstance().mainScreen;
                            mainScreen.show();
                        }
                    } else if (battleTypeChar == 'O') {
                        // 키 확인 후 다음 스테이지
                        int keyCount = Integer.parseInt(GameSave.getInstance().getValue("keyO"));
                        if (keyCount <= 0) {
                            closing = false;
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0F);
                            return;
                        } else {
                            // 아이템 보유 한도 확인
                            int rewardCount = RewardTable.battleORewards[Integer.parseInt(nextStage)][1];
                            if (GameData.getInstance().getItemMap().size() + rewardCount > GameData.getInstance().getItemCapacity()) {
                                closing = false;
                                // The message is shown only while the popup is still attached to a
                                // stage; closing has already been lowered either way.
                                if (getStage() != null) {
                                    GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("error.battle.item",
                                            Integer.toString(GameData.getInstance().getItemCapacity())));
                                }
                                return;
                            } else if (Assets.manager.isLoaded(Assets.chaosAtlasPath)) {
                                GameData.getInstance().battle.startChaosStage(nextStage);
                                mainScreen = GameData.getInstance().mainScreen;
                                mainScreen.show();
                            }
                        }
                    } else if (battleTypeChar == 'M') {
                        // 키 확인 후 다음 스테이지
                        int keyCount = Integer.parseInt(GameSave.getInstance().getValue("keyM"));
                        if (keyCount <= 0) {
                            closing = false;
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0F);
                            return;
                        } else {
                            // Mimic always restarts at stage "1" whatever round was read above.
                            GameData.getInstance().battle.startMimicStage("1");
                            GameData.getInstance().addQuestProgress("QM10m", 1);
                            mainScreen = GameData.getInstance().mainScreen;
                            mainScreen.show();
                        }
                    } else if (battleTypeChar == 'A') {
                        // 키 확인 후 다음 스테이지
                        int keyCount = Integer.parseInt(GameSave.getInstance().getValue("keyA"));
                        if (keyCount <= 0) {
                            closing = false;
                            GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.no.key"), 1.0F);
                            return;
                        }

                        // For 'A', the saved round number is itself compared against hero item
                        // space. Example: round "3" with 48 of 50 hero items gives 51 > 50, so the
                        // run is refused.
                        int rewardCount = Integer.parseInt(nextStage);
                        // 영웅 아이템 보유 한도 확인
                        if (GameData.getInstance().getHeroItems().size() + rewardCount > GameData.getInstance().getHeroItemCapacity()) {
                            closing = false;
                            if (getStage() != null) {
                                GameUtils.showMessage(getStage(), GameUtils.localizeWithArg("error.battle.heroItem",
                                        Integer.toString(GameData.getInstance().getHeroItemCapacity())));
                            }
                            return;
                        } else if (Assets.manager.isLoaded(Assets.ancientBossAtlasPath)) {
                            // Like mimic, the ancient run always starts at stage "1".
                            GameData.getInstance().battle.startAncientStage("1");
                            GameData.getInstance().addQuestProgress("QM10a", 1);
                            mainScreen = GameData.getInstance().mainScreen;
                            mainScreen.show();
                        }
                    } else if (battleTypeChar == 'E') {
                        // 이벤트별 스테이지 저장 키를 사용하여 진입
                        String evStage = GameSave.getInstance().getValueOr("battleE" + eventId + "Round", "1");
                        if (Assets.manager.isLoaded(Assets.attrBossAtlasPath)) {
                            GameData.getInstance().battle.startAttrStage(evStage, eventId);
                            mainScreen = GameData.getInstance().mainScreen;
                            mainScreen.show();
                        }
                    }

                    // Every branch that did not return ends here: click sound, resource refresh,
                    // then hide, which also grants a pending reward.
                    SoundManager.getInstance().playEffectVolume("uiClick2");
                    GameData.getInstance().refreshResources();
                    hide(null);
                } catch (Exception e) {
                    // Any exception, such as a non-numeric save value, is only printed; the popup
                    // stays open.
                    e.printStackTrace();
                }
            }
        });
        // A 600x600 image behind the panel, since it is added to the content table first. Origin 1
        // is its centre, so the rotation draw applies spins it in place. It stays hidden until
        // every reward is revealed.
        levelUpEffect = new Image(GameUtils.getAtlas("gui").findRegion("levelup_effect"));
        levelUpEffect.setBounds(50.0F, 50.0F, 600.0F, 600.0F);
        levelUpEffect.setOrigin(1);
        this.getContentTable().addActor(this.levelUpEffect);
        this.getContentTable().addActor(this.panel);
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event2, float x, float y) {
                // Only clicks whose target is the dialog itself count, not its children. The popup
                // hides when the point lies outside the panel rectangle and no close is in
                // progress.
                if (event2.getTarget() instanceof BattleResultDialog) {
                    // 패널 영역 내 클릭은 무시
                    if (x <= BattleResultDialog.this.panel.getX()
                            || x > BattleResultDialog.this.panel.getX() + BattleResultDialog.this.panel.getWidth()
                            || y <= BattleResultDialog.this.panel.getY()
                            || y > BattleResultDialog.this.panel.getY() + BattleResultDialog.this.panel.getHeight()) {
                        // 닫기 진행 중이면 무시
                        if (!BattleResultDialog.this.closing) {
                            BattleResultDialog.this.hide(null);
                        }
                    }
                }
            }
        });
    }

    /**
     * 보상 대기 중이면 보상을 지급한 뒤 팝업을 닫는다.
     *
     * @param event 닫기 이벤트
     */
    @Override
    public void hide(Action event) {
        // Every close route passes here: both buttons, the outside click and the automatic close.
        // The pending reward is applied before the base popup hides.
        if (rewardPending) {
            GameData.getInstance().applyReward(rewardIndex);
        }
        super.hide(event);
    }

    /**
     * 팝업을 초기화 상태로 열고 애니메이션 및 보상 대기 상태를 리셋한다.
     */
    @Override
    public void openPopup() {
        // Removes the panels added for the previous battle; setupResult adds new ones after this.
        if (rewardContainer != null && rewardContainer.getRows() > 0) {
            rewardContainer.clear();
        }

        // Scrolls back to the first reward.
        rewardScroll.scrollTo(0.0F, rewardScroll.getY(), rewardScroll.getWidth(), rewardScroll.getHeight());
        if (bonusPanel != null) {
            bonusPanel.setVisible(false);
        }

        animating = false;
        // Holding closing true blocks the outside-click and automatic closes until draw finishes
        // revealing every panel.
        closing = true;
        effectTime = 0.0F;
        revealIndex = 0;
        revealTimer = 0.0F;
        // Resets the gap, because setupResult may have shortened it to 0.032 s for a long reward
        // list.
        revealInterval = 0.05F;
        // effectY doubles as the level-up image's rotation angle, so resetting it starts the spin
        // from 0.
        effectY = 0.0F;
        levelUpEffect.setVisible(false);
        clearBanner.setVisible(false);
        autoCloseTimer = 0.0F;
        autoClosed = false;
        rewardPending = false;
        rewardIndex = 0;
        // Plays the success sound each time the popup opens.
        SoundManager.getInstance().playEffectVolume("success1");
    }

    /**
     * 결과 라인 문자열을 추가한다. 각 값은 '=' 구분자로 이어 붙여 저장된다.
     *
     * @param part1 보상 이름
     * @param part2 보상 수치 (숫자 문자열)
     * @param part3 추가 정보
     * @param part4 추가 정보
     * @param part5 추가 정보
     */
    public void addResultLine(String part1, String part2, String part3, String part4, String part5) {
        // setupResult splits this string on '=' again. Example: ("gold", "100", "x", "", "") gives
        // "gold=100=x==". String.split drops trailing empty strings, so only 3 tokens come back
        // and setupResult falls back to "" for parts 4 and 5. A part containing '=' would shift
        // the later fields. part2 must parse as an int.
        resultLines.add(part1 + "=" + part2 + "=" + part3 + "=" + part4 + "=" + part5);
    }

    /** 닫기 버튼 클릭 시 팝업을 닫는다. */
    public void onClose() {
        // Also used by draw's automatic close, so it shares the pending-reward handling in hide.
        this.hide((Action) null);
    }

    /**
     * 배틀 결과를 설정하고 보상 아이템 패널들을 구성한다.
     *
     * 처리 과정:
     * 1. 배틀 타입에 따라 버튼, 제목, 기록값을 설정
     * 2. 보상 개수를 기준으로 ItemRevealPanel 수 및 공개 간격을 결정
     * 3. 각 보상 항목을 순차 공개를 위한 패널로 구성
     *
     * @param type 배틀 타입 코드
     * @param round 스테이지/라운드 번호 문자열
     * @param flagA 사용되지 않음
     * @param flagB 사용되지 않음
     */
    public void setupResult(char type, String round, boolean flagA, boolean flagB) {
        // Labels, colours and button heights are reset first because an earlier call may have
        // changed them; for example, 'M' moves both buttons down.
        battleType = type;
        this.clearLabel.setText("");
        this.clearLabel.setY(this.titleLine.getY() - 47.0F);
        this.valueLabel.setText("");
        this.valueLabel.setY(this.clearLabel.getY() - 40.0F);
        this.valueLabel.setColor(Color.WHITE);
        closeButton.setY(0.0F);
        nextButton.setY(0.0F);
        clearBanner.setVisible(false);

        char currentType = battleType;
        // 'U' and 'D' show only the close button, centred at 350 - 80. Every other type shows both
        // buttons.
        if (currentType != 'U' && currentType != 'D') {
            // 다음 스테이지 버튼 표시
            closeButton.setX(panel.getWidth() / 2.0F - 165.0F);
            nextButton.setVisible(true);
            char currentType2 = battleType;
            TextButton btn;
            String localKey;
            // 'M' and 'A' use the other next-button text; every other two-button type uses next1.
            if (currentType2 == 'M' || currentType2 == 'A') {
                // 'M', 'A' 타입: 다음 스테이지 버튼 텍스트
                btn = nextButton;
                localKey = "other.play.next2";
            } else {
                btn = nextButton;
                localKey = "other.play.next1";
            }

            btn.setText(GameUtils.localize(localKey));
        } else {
            // 'U', 'D' 타입: 닫기 버튼만 표시
            closeButton.setX(panel.getWidth() / 2.0F - 80.0F);
            nextButton.setVisible(false);
        }

        try {
            // round is parsed for every type, even those that ignore it. A value that is not an
            // integer jumps to the catch, skipping both the titles and the reward panels.
            String round2 = GameUtils.orEmptyString(round);
            int stageNum = Integer.parseInt(round2);
            // 'T', 'C', 'R', 'B' and 'O' share one layout: "title - round" and the clear time from
            // M_playTime with one decimal.
            if (type == 'T') {
                double clearTime = GameData.getInstance().getDouble("M_playTime");
                titleLabel.setText(GameUtils.localize("menu.battle.T") + " - " + round2);
                clearLabel.setText(GameUtils.localize("other.time.clear"));
                valueLabel.setText(GameUtils.formatWithStyle(clearTime, "float1"));
            } else if (type == 'C') {
                double clearTime = GameData.getInstance().getDouble("M_playTime");
                titleLabel.setText(GameUtils.localize("menu.battle.C") + " - " + round2);
                clearLabel.setText(GameUtils.localize("other.time.clear"));
                valueLabel.setText(GameUtils.formatWithStyle(clearTime, "float1"));
            } else if (type == 'R') {
                double clearTime = GameData.getInstance().getDouble("M_playTime");
                titleLabel.setText(GameUtils.localize("menu.battle.R") + " - " + round2);
                clearLabel.setText(GameUtils.localize("other.time.clear"));
                valueLabel.setText(GameUtils.formatWithStyle(clearTime, "float1"));
            } else if (type == 'B') {
                double clearTime = GameData.getInstance().getDouble("M_playTime");
                titleLabel.setText(GameUtils.localize("menu.battle.B") + " - " + round2);
                clearLabel.setText(GameUtils.localize("other.time.clear"));
                valueLabel.setText(GameUtils.formatWithStyle(clearTime, "float1"));
            } else if (type == 'O') {
                // 'O' remembers the round so draw can rebuild the title while revealing.
                stepNumber = stageNum;
                double clearTime = GameData.getInstance().getDouble("M_playTime");
                titleLabel.setText(GameUtils.localize("menu.battle.O") + " - " + round2);
                clearLabel.setText(GameUtils.localize("other.time.clear"));
                valueLabel.setText(GameUtils.formatWithStyle(clearTime, "float1"));
            } else {
                if (type == 'A') {
                    // 'A' takes its step from M_bossLevel rather than from round. The damage score
                    // is formatted by formatLargeNumber with 5 as its second argument.
                    stepNumber = (int) GameData.getInstance().getDouble("M_bossLevel");
                    double score = GameData.getInstance().getDouble("M_bossScore");
                    titleLabel.setText(GameUtils.localize("menu.battle.A") + " - " + stepNumber + GameUtils.localize("other.step"));
                    clearLabel.setText(GameUtils.localize("other.damage.hit"));
                    valueLabel.setText(GameUtils.formatLargeNumber(score, 5));
                } else if (type == 'D') {
                    double score = GameData.getInstance().getDouble("M_bossScore");
                    titleLabel.setText(GameUtils.localize("menu.battle.D"));
                    clearLabel.setText(GameUtils.localize("other.damage.hit"));
                    valueLabel.setText(GameUtils.formatLargeNumber(score, 5));
                } else {
                    if (type == 'M') {
                        titleLabel.setText(GameUtils.localize("menu.battle." + type));
                        clearLabel.setText(GameUtils.localize("other.kill.mimic"));
                        // 'M' shows GameUtils.pageSize as the kill count, then drops both buttons
                        // by 45 px and shows the level panel.
                        valueLabel.setText(Integer.toString(GameUtils.pageSize));
                        nextButton.setY(-45.0F);
                        closeButton.setY(-45.0F);
                        showLevelInfo();
                    } else if (type == 'U') {
                        // 지역 - 단계 표시
                        double time = GameData.getInstance().getDouble("M_playTime");
                        // Five stages per region. Round 7 gives region (7-1)/5+1 = 2 and stage 7%5
                        // = 2, so numeral index 1. Round 10 gives region 2 and 10%5 = 0, which
                        // becomes 5, so index 4.
                        int region = (stageNum - 1) / 5 + 1;
                        int stage = stageNum % 5;
                        if (stage <= 0) {
                            stage = 5;
                        }

                        round2 = GameUtils.localizeWithArg("other.region", Integer.toString(region))
                                + " - " + GameUtils.romanNumerals[stage - 1];
                        titleLabel.setText(round2);
                        clearLabel.setText(GameUtils.localize("other.time.clear"));
                        valueLabel.setText(GameUtils.formatWithStyle(time, "float1"));
                    } else if (type == 'E') {
                        titleLabel.setText(GameUtils.localize("menu.battle." + type));
                        // The text key is built per event from eventId and filled with round + 1.
                        // This is the only type that shows the clear banner.
                        clearLabel.setText(GameUtils.localizeWithArg("menu.battle." + type + eventId,
                                Integer.toString(stageNum + 1)));
                        valueLabel.setText("");
                        clearBanner.setVisible(true);
                        GameUtils.showUpgradeMessage(getStage(), 300.0F);
                    }
                }
            }

            // 보상 패널 동적 생성
            int rewardCount = resultLines.size;
            ItemRevealPanel itemPanel;
            int itemIdx;
            // Stores the number of lines as pageCount, then caps it at 30.
            if ((pageCount = rewardCount) > itemSlots.length) {
                pageCount = itemSlots.length;
            }

            // Lists of 20 or more rewards use a shorter 0.032 s gap between panels.
            if (pageCount >= 20) {
                revealInterval = 0.032F;
            }

            for (itemIdx = 0; itemIdx < pageCount; itemIdx++) {
                // Slots 8 and up are created on first need and kept for later battles.
                if (itemSlots[itemIdx] == null) {
                    itemSlots[itemIdx] = new ItemRevealPanel(itemIdx);
                    itemSlots[itemIdx].setVisible(false);
                }

                itemPanel = itemSlots[itemIdx];
                if (itemPanel != null) {
                    String itemData = resultLines.get(itemIdx);
                    String[] itemTokens = itemData.split("=");
                    // Token 1 must be an integer. A bad token throws to the catch, so later lines
                    // get no panel.
                    itemPanel.setRewardItem(itemTokens[0], Integer.parseInt(itemTokens[1]),
                            itemTokens[2], itemTokens.length > 3 ? itemTokens[3] : "",
                            itemTokens.length > 4 ? itemTokens[4] : "");
                    // Reset so draw reveals each panel from the start.
                    itemPanel.revealing = false;
                    itemPanel.setVisible(false);
                    // Every cell is 100 px with a 10 px right gap, except for the last result
                    // line; draw scrolls in matching 100 px steps.
                    rewardContainer.add(itemPanel)
                            .width(100.0F).height(100.0F)
                            .padRight(itemIdx < resultLines.size - 1 ? 10 : 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 모든 결과 라인과 보상 대기 상태를 초기화한다. */
    public void clearResults() {
        // addResultLine only appends, so this must run between battles or old rewards would be
        // shown again.
        if (resultLines.size > 0) {
            resultLines.clear();
        }
        rewardPending = false;
        rewardIndex = 0;
    }

    /** 레벨 정보 패널을 초기화하고 표시한다. */
    public void showLevelInfo() {
        // Built on the first call only. Here that happens for 'M'. The panel is a 50 px strip
        // across the width at y = 80.
        if (bonusPanel == null) {
            bonusPanel = new Table();
            bonusPanel.setBounds(0.0F, 80.0F, panel.getWidth(), 50.0F);
            panel.addActor(bonusPanel);
            levelBeforeLabel = new Label("", GameUtils.getNavButtonStyle());
            levelBeforeLabel.setBounds(bonusPanel.getWidth() / 2.0F - 80.0F, 0.0F, 40.0F, 20.0F);
            // Alignment 16 is right and 8 is left. The before values hug the arrow from the left
            // and the after values from the right; the arrow is centred at 350 - 9.
            levelBeforeLabel.setAlignment(16);
            Image arrowIcon = new Image(GameUtils.getAtlas("icon").findRegion("arrow"));
            arrowIcon.setBounds(bonusPanel.getWidth() / 2.0F - 9.0F, levelBeforeLabel.getY() - 13.0F, 18.0F, 24.0F);
            levelAfterLabel = new Label("", GameUtils.getNavButtonStyle());
            levelAfterLabel.setBounds(bonusPanel.getWidth() / 2.0F + 40.0F, levelBeforeLabel.getY(), 40.0F, 20.0F);
            levelAfterLabel.setAlignment(8);
            levelAfterLabel.setColor(Color.CHARTREUSE);
            expBeforeLabel = new Label("", GameUtils.getPanelButtonStyle());
            expBeforeLabel.setBounds(levelBeforeLabel.getX(), levelBeforeLabel.getY() - 20.0F, levelBeforeLabel.getWidth(), 15.0F);
            expBeforeLabel.setAlignment(16);
            expBeforeLabel.setColor(Color.LIGHT_GRAY);
            expBeforeLabel.setFontScale(0.9F);
            expAfterLabel = new Label("", GameUtils.getPanelButtonStyle());
            expAfterLabel.setBounds(levelAfterLabel.getX(), expBeforeLabel.getY(), expBeforeLabel.getWidth(), 15.0F);
            expAfterLabel.setAlignment(8);
            expAfterLabel.setColor(Color.LIGHT_GRAY);
            expAfterLabel.setFontScale(0.9F);
            bonusPanel.addActor(levelBeforeLabel);
            bonusPanel.addActor(levelAfterLabel);
            bonusPanel.addActor(expBeforeLabel);
            bonusPanel.addActor(expAfterLabel);
            bonusPanel.addActor(arrowIcon);
        }

        bonusPanel.setVisible(true);
        // The "before" values come from M_playBeforeLevel and M_playBeforeLevelPer; the "after"
        // values are the current level and experience percent. Percentages use two decimals.
        levelBeforeLabel.setText("Lv " + (int) GameData.getInstance().getDouble("M_playBeforeLevel"));
        levelAfterLabel.setText("Lv " + GameData.getInstance().getPlayerLevel());
        expBeforeLabel.setText(GameUtils.formatWithStyle(GameData.getInstance().getDouble("M_playBeforeLevelPer"), "float2") + "%");
        expAfterLabel.setText(GameUtils.formatWithStyle(GameData.getInstance().getExpPercent(), "float2") + "%");
    }

    /**
     * 매 프레임 호출. 클리어 이펙트 애니메이션, 보상 순차 공개, 자동 닫기를 처리한다.
     *
     * 처리 과정:
     * 1. 애니메이션 중이면 클리어 이펙트 애니메이션 프레임 렌더링
     * 2. 팝업 슈퍼 클래스의 draw() 호출 (배경 및 패널 렌더링)
     * 3. 아직 공개되지 않은 보상이 있으면 타이머 기반으로 순차 공개
     * 4. 보상 공개 완료 후 이펙트 애니메이션 시작 (레벨업 이펙트)
     * 5. 일정 시간(5초 또는 15초) 후 자동 닫기
     *
     * @param batch 배치 렌더러
     * @param alpha 알파값
     */
    @Override
    public void draw(Batch batch, float alpha) {
        // 클리어 이펙트 애니메이션 렌더링
        if (animating) {
            // The frame is picked from the running effect time. It is drawn before super.draw, so
            // it lies under the dialog's own content. x = designWidth/2 - 200 centres the 400 px
            // image.
            float effectDelta = effectTime += Gdx.graphics.getDeltaTime();  // 이펙트 재생 시간 누적
            TextureRegion effectFrame = effectAnim.getKeyFrame(effectDelta, true);  // 루프 애니메이션
            batch.draw(effectFrame, Assets.designWidth / 2 - 200, panel.getY() + 340.0F, 400.0F, 440.0F);
        }
        super.draw(batch, alpha);  // 팝업 배경 및 패널 렌더링

        // 보상 아이템 순차 공개 로직
        if (revealIndex <= pageCount - 1) {
            // 아직 공개할 보상이 남음: 타이머 기반 지연 후 다음 보상 공개
            if ((revealTimer += Gdx.graphics.getDeltaTime()) >= revealInterval) {
                // 현재 공개할 보상으로 스크롤 이동
                rewardScroll.scrollTo(revealIndex * 100, rewardScroll.getY(), rewardScroll.getWidth(), rewardScroll.getHeight());
                char battleTypeChar = battleType;
                Label updateLabel;
                StringBuilder msg;
                // While revealing, 'A' and 'O' titles add the finished count in brackets after the
                // step.
                if (battleTypeChar == 'A') {  // 제목에 단계와 공개 수 표시
                    updateLabel = titleLabel;
                    msg = new StringBuilder();
                    msg.append(GameUtils.localize("menu.battle.A"));
                    msg.append(" - ");
                    msg.append(stepNumber);
                    msg.append(GameUtils.localize("other.step"));
                    msg.append(" [GOLD](").append(revealIndex).append(")");
                    updateLabel.setText(msg.toString());
                } else if (battleTypeChar == 'O') {  // 제목에 단계와 공개 수 표시
                    updateLabel = titleLabel;
                    msg = new StringBuilder();
                    msg.append(GameUtils.localize("menu.battle.O"));
                    msg.append(" - ");
                    msg.append(stepNumber);
                    msg.append(" [GOLD](").append(revealIndex).append(")");
                    updateLabel.setText(msg.toString());
                }

                // 현재 슬롯 공개 시작
                ItemRevealPanel currentSlot = itemSlots[revealIndex];
                // Sets the slot's revealing flag and makes it visible; the index advances only
                // once the slot reports finished.
                currentSlot.revealing = true;
                currentSlot.setVisible(true);
                // 현재 슬롯의 공개가 완료되면 다음 슬롯으로 진행
                if (itemSlots[revealIndex].finished) {
                    revealIndex++;
                    revealTimer = 0.0F;
                }
            }
        } else {
            // 보상 공개 완료 - 레벨업 이펙트 표시
            closing = false;
            animating = true;
            // The angle drops by 0.5 degrees per frame rather than per second, so spin speed
            // follows the frame rate. Negative rotation turns clockwise in scene2d.
            float newY = this.effectY - 0.5F;
            this.effectY = newY;
            this.levelUpEffect.setRotation(newY);
            this.levelUpEffect.setVisible(true);
        }

        // 일정 시간 후 자동으로 닫기
        if (!autoClosed) {
            // The timer counts from openPopup, including reveal time, but a close fires only after
            // closing is lowered. The limit is 5 s while the idle screen flag is set and 15 s
            // otherwise. autoClosed makes sure onClose runs once.
            float elapsed = this.autoCloseTimer + Gdx.graphics.getDeltaTime();
            this.autoCloseTimer = elapsed;
            if (GameUtils.idleScreenShown) {
                if (elapsed >= 5.0F && !this.closing) {
                    this.autoClosed = true;
                    onClose();
                }
            } else if (elapsed >= 15.0F && !this.closing) {
                this.autoClosed = true;
                onClose();
            }
        }
    }
}
