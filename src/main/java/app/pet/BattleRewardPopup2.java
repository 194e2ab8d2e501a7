/*
 * Shows a scrollable grid of 45 stage rewards, nine rows of five, and lets the player claim at
 * once the total of every reward their saved progress has passed. The constructor builds the panel
 * and fills stageSlots through createStageRow. openPopup then reads the saved progress and claim
 * flag, locks or unlocks each slot, and shows the claimed overlay if needed. The claim button
 * first checks progress and opens a confirm dialog. Its confirm action adds up the passed rewards,
 * grants them, sets the claim flag and calls showClaimed to cover the list.
 */
package app.pet;

import app.asset.Assets;
import app.asset.GameUtils;
import controls.BattleMenu;
import app.sound.GameSave;
import app.sound.RewardTable;
import app.sound.GameData;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class BattleRewardPopup2 extends BasePopup {

    Image[] stageIcons = new Image[45];
    /**
     * Menu whose U buttons are refreshed after a successful claim; it may be null, and the claim
     * path checks for that.
     */
    BattleMenu listener;
    Table panel;
    ScrollPane rewardList;
    /**
     * One slot per reward entry, indexed by reward number minus one; createStageRow fills every
     * one of the 45 during construction, so openPopup can read them all.
     */
    Table[] stageSlots = new Table[45];
    ImageTextButton claimButton;
    /**
     * Overlay image and label, created lazily by showClaimed; openPopup null-checks them because
     * they stay null until the first claim is shown.
     */
    Image detailBg;
    Label detailLabel;

    public BattleRewardPopup2(String name, Window.WindowStyle config, BattleMenu listener) {
        super(name, config);
        this.listener = listener;

        panel = new Table();
        panel.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("popupBg")));
        panel.setBounds(20, 100, 660, 800);
        getContentTable().addActor(panel);

        Image titleBg = new Image(GameUtils.getAtlas("gui").findRegion("titleBg3"));
        titleBg.setBounds(panel.getWidth() / 2 - 190, panel.getHeight() - 12, 380, 70);
        panel.addActor(titleBg);

        Label title = new Label(GameUtils.localize("other.reward.occupy1"), GameUtils.getPanelButtonStyle());
        title.setBounds(titleBg.getX() , titleBg.getY() + 5, 380, 70);
        title.setAlignment(1);
        panel.addActor(title);

        Label desc = new Label(GameUtils.localize("other.reward.occupy2"), GameUtils.getPanelButtonStyle());
        desc.setBounds(panel.getWidth() / 2 - 150, title.getY() - 70, 300, 20);
        desc.setAlignment(1);
        desc.setFontScale(1.05f);
        panel.addActor(desc);

        Image line = new Image(GameUtils.getAtlas("gui").findRegion("line2"));
        line.setBounds(panel.getWidth() / 2 - 250, desc.getY() - 25, 500, 5);
        panel.addActor(line);

        // top() returns the same table, so rows stack from the top of the scroll area rather than
        // being centred vertically.
        Table tbl = new Table();
        tbl = tbl.top();

        rewardList = new ScrollPane(tbl, new ScrollPane.ScrollPaneStyle());
        rewardList.setFadeScrollBars(false);
        rewardList.setBounds(20, 40, 620, 640);
        panel.addActor(rewardList);

        // First reward number of each row; each row covers five rewards, so 1..41 step 5 fills
        // rewards 1 to 45.
        int[] indices = new int[]{1, 6, 11, 16, 21, 26, 31, 36, 41};

        for (int i = 0; i < 9; i++) {
            tbl.add(createStageRow(indices[i])).width(580).height(200).padBottom(5).row();
        }
        // Runs only from the confirm dialog that the claim button opens. It disables the button
        // before anything else, and sets closing so the popup is marked busy while the grant runs.
        ChangeListener confirmAction = new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                try {
                    claimButton.setDisabled(true);
                    closing = true;
                    GameUtils.confirmDialog().hide(null);

                    // Saved progress defaults to 1 when missing, which means nothing has been
                    // passed and the sum below is zero.
                    int uProgress = Integer.parseInt(GameSave.getInstance().getValueOr("battleURound", "1"));
                    // The reward panel is cleared before keys are added, so only this claim's
                    // items appear in its result.
                    SummonPanel summonPanel = GameUtils.showBoxRewardDialog(getStage());
                    summonPanel.clearPending();
                    summonPanel.openPopup();

                    int rewardAmount = 0;
                    int magicStone = 0;
                    int skillStone = 0;

                    // Adds up entries whose reward number is below the progress value, each parsed
                    // from a "type:amount" string; for example progress 3 sums entries 0 and 1 and
                    // stops at i = 2.
                    for (int i = 0; i < RewardTable.rewards.length; i++) {
                        if (uProgress <= i + 1) break;
                        String[] rewardData = RewardTable.rewards[i].split(":");
                        String rewardType = rewardData[0];
                        String amountStr = rewardData[1];

                        // Types other than gem, magicStone and skillStone are read but not
                        // counted.
                        if (rewardType.equals("gem")) {
                            rewardAmount += Integer.parseInt(amountStr);
                        } else if (rewardType.equals("magicStone")) {
                            magicStone += Integer.parseInt(amountStr);
                        } else if (rewardType.equals("skillStone")) {
                            skillStone += Integer.parseInt(amountStr);
                        }
                    }

                    // The claim flag is saved and the stone grants run only when the gem total is
                    // positive, so a sum of stones alone grants nothing here.
                    if (rewardAmount > 0) {
                        GameSave.getInstance().putString("battleUReward", "1");
                        // Gems and magic stones are capped at 100000 each, so a total of 120000
                        // grants 100000.
                        double finalRewardAmt = rewardAmount >= 100000 ? 100000 : rewardAmount;
                        GameUtils.addReward("gem", finalRewardAmt);
                        summonPanel.addKey("item", "1", "gem", GameUtils.formatLargeNumber(finalRewardAmt, 6), "");

                        if(magicStone > 0) {
                            double finalRewardAmt2 = magicStone >= 100000 ? 100000 : magicStone;
                            GameUtils.addReward("magicStone", finalRewardAmt2);
                            summonPanel.addKey("item", "1", "magicStone", GameUtils.formatLargeNumber(finalRewardAmt2, 6), "");
                        }

                        if(skillStone > 0) {
                            // Skill stones use a lower cap of 10000.
                            double finalRewardAmt3 = skillStone >= 10000 ? 10000 : skillStone;
                            GameUtils.addReward("skillStone", finalRewardAmt3);
                            summonPanel.addKey("item", "1", "skillStone", GameUtils.formatLargeNumber(finalRewardAmt3, 6), "");
                        }

                        summonPanel.showResult(GameUtils.localize("other.reward"));
                        claimButton.setText(GameUtils.localize("other.reward.finish"));

                        if (BattleRewardPopup2.this.listener != null) BattleRewardPopup2.this.listener.refreshUButtons();

                        // Posts a menu event so the battle menu's marker is updated after the
                        // claim.
                        GameData.getInstance().postMenuEvent("battleMenuMark", "", 0);

                        showClaimed();

                        // Scrolls the list down by one design height from its current offset after
                        // the overlay appears.
                        rewardList.scrollTo(0, rewardList.getScrollY() + Assets.designHeight,
                                rewardList.getWidth(), rewardList.getHeight());
                    }

                    closing = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    closing = false;
                }

            }
        };

        // Created after confirmAction but read inside it only when that listener fires, so the
        // field is set by then.
        claimButton = new ImageTextButton("", GameUtils.getGreenDarkButton());
        claimButton.setBounds(260, 15, 180, 80);
        getContentTable().addActor(claimButton);
        claimButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    int uProgress = Integer.parseInt(GameSave.getInstance().getValueOr("battleURound", "1"));

                    // Progress 1 or less means no reward has been passed, so a floating error is
                    // shown and no dialog opens.
                    if(uProgress <= 1) {
                        GameUtils.showFloatMessage(getStage(), GameUtils.localize("error.occupy"), 1.0f);
                        return;
                    }

                    // The confirm dialog carries confirmAction, and the grant happens only if the
                    // player accepts there.
                    if(getStage() != null) GameUtils.showConfirmDialog(getStage()).configure("common", confirmAction, GameUtils.localize("other.notice"), GameUtils.localize("confirm.reward1"), "", "");
            }
        });

        // Exit button sits at the panel's top-right corner.
        panel.addActor(createExitButton(panel.getWidth() - 50, panel.getHeight()));

        // Closes the popup when a click lands outside the panel.
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (event.getTarget() instanceof BattleRewardPopup2) {
                    if (x > panel.getX()
                            && x <= panel.getX() + panel.getWidth()
                            && y > panel.getY()
                            && y <= panel.getY() + panel.getHeight()) {
                        return;
                    }
                    hide(null);
                }
            }
        });
    }

    /**
     * Refreshes the popup's state from saved data each time it opens. The claim flag picks between
     * the finished state and the claimable state. Each slot then gains or loses its lock icon from
     * the saved progress, and the method ends by adding one to quest QM12u.
     */
    @Override
    public void openPopup() {
        super.openPopup();
        // Reads the claim flag with no default, so the value must already be saved as a number;
        // any value above 0 counts as claimed.
        int claimedReward = Integer.parseInt(GameSave.getInstance().getValue("battleUReward"));

        if(claimedReward > 0) {
            claimButton.setDisabled(true);
            claimButton.setText(GameUtils.localize("other.reward.finish"));
            showClaimed();
        }  else {
            claimButton.setDisabled(false);
            claimButton.setText(GameUtils.localize("other.reward"));
            // Hides an overlay left over from an earlier claim when the flag is no longer set.
            if(detailBg != null) detailBg.setVisible(false);
            if(detailLabel != null) detailLabel.setVisible(false);
        }

        int uProgress = Integer.parseInt(GameSave.getInstance().getValueOr("battleURound", "1"));

        for(int i = 0; i < stageSlots.length; i++) {
            // Slot i unlocks when progress passes reward i+1; for example progress 3 unlocks slots
            // 0 and 1 and locks slot 2 onward.
            if(uProgress > i + 1) {
                Image imgLock = (Image)stageSlots[i].findActor("lockImg");
                if(imgLock != null) imgLock.remove();
            } else {
                Image imgLock = (Image)stageSlots[i].findActor("lockImg");
                // The lock image is found by name, so repeated opens reuse one lock per slot
                // instead of stacking new ones.
                if(imgLock == null) {
                    imgLock = new Image(GameUtils.getAtlas("icon").findRegion("stage_frame_icon_lock"));
                    imgLock.setName("lockImg");
                    imgLock.setBounds(36, 30, 28, 40);
                    stageSlots[i].addActor(imgLock);
                }
            }
        }

        GameData.getInstance().addQuestProgress("QM12u", 1);
    }

    // Covers the reward list with a "finished" overlay once the reward has been claimed.
    public void showClaimed() {
        // Built only on the first call; later calls just make the existing overlay visible again.
        if(detailBg == null) {
            detailBg = new Image(GameUtils.getAtlas("gui").findRegion("detailBg"));
            detailBg.setBounds(rewardList.getX() + 20, rewardList.getY(), rewardList.getWidth() - 40, rewardList.getHeight());
            panel.addActor(detailBg);

            detailLabel = new Label(GameUtils.localize("other.reward.finish"), GameUtils.getPanelButtonStyle());
            // The label's y is half of the overlay's top edge, taken in panel coordinates.
            detailLabel.setBounds(panel.getWidth() / 2 - 50, (detailBg.getY() + detailBg.getHeight()) / 2 - 10, 100, 20);
            detailLabel.setFontScale(1.25f);
            detailLabel.setAlignment(1);
            panel.addActor(detailLabel);
        }

        detailBg.setVisible(true);
        detailLabel.setVisible(true);
    }

    /**
     * Builds one row of five reward slots starting at stageId and fills stageSlots for rewards
     * stageId to stageId+4. Each slot shows the reward's icon, its formatted amount and a Roman
     * numeral for its place in the row. The title above the row is derived from stageId; for
     * example 11 gives (11-1)/5+1 = region 3.
     */
    public Table createStageRow(int stageId) {
        int region = (stageId-1)/5+1;
        Table infoTbl = new Table();
        // Top padding keeps the slot cells below the title bar placed at y 145.
        infoTbl = infoTbl.padTop(55);
        infoTbl.setBackground(new TextureRegionDrawable(GameUtils.getAtlas("gui").findRegion("detailBg")));
        Image bgtitle = new Image(GameUtils.getAtlas("gui").findRegion("Bar_Player_Health_Back"));
        bgtitle.setBounds(20, 145, 240, 40);
        infoTbl.addActor(bgtitle);
        Label regionLabel = new Label(GameUtils.localizeWithArg("other.region.rewardInfo", Integer.toString(region)),
                GameUtils.getPanelButtonStyle());
        regionLabel.setBounds(bgtitle.getX(), bgtitle.getY(), bgtitle.getWidth(), bgtitle.getHeight());
        regionLabel.setColor(Color.TAN);
        regionLabel.setAlignment(1);


        // Languages other than Korean get a smaller font so the region title fits its 240-wide
        // bar.
        if(!GameSave.getInstance().getLanguage().equals("ko")) regionLabel.setFontScale(0.9f);

        infoTbl.addActor(regionLabel);

        for(int i = 0; i < 5; i++) {

            int rewardMapId = stageId + i;
            // Reward numbers are one-based, so entry rewardMapId-1 is read; its "type:amount"
            // parts give the icon region name and the amount.
            String[] rewardData = RewardTable.rewards[rewardMapId-1].split(":");
            String rewardLabel = rewardData[0];
            int amount = Integer.parseInt(rewardData[1]);

            stageSlots[rewardMapId-1] = new Table();
            // The slot name carries its zero-based index.
            stageSlots[rewardMapId-1].setName("itemInfoTbl_" + (rewardMapId-1));
            stageSlots[rewardMapId-1].setBackground(new TextureRegionDrawable(GameUtils.getAtlas("icon").findRegion("weapon1")));

            Image icon = new Image(GameUtils.getAtlas("icon").findRegion(rewardLabel));
            // Icon and labels are disabled for touch, so they do not take the slot's input.
            GameUtils.layoutIcon(100,rewardLabel, icon);
            icon.setTouchable(Touchable.disabled);
            stageSlots[rewardMapId-1].addActor(icon);

            Label amountLabel = new Label(GameUtils.formatLargeNumber(amount, 6), GameUtils.getPrimaryButtonStyle());
            amountLabel.setBounds(0, 5, 100, 20);
            amountLabel.setAlignment(1);
            amountLabel.setFontScale(0.92f);
            amountLabel.setTouchable(Touchable.disabled);
            stageSlots[rewardMapId-1].addActor(amountLabel);

            // romanNumerals is indexed by position 0 to 4 within the row.
            Label desc = new Label(GameUtils.romanNumerals[i], GameUtils.getPanelButtonStyle());
            desc.setBounds(0, 80, 100, 20);
            desc.setAlignment(1);
            desc.setFontScale(1.05f);
            desc.setTouchable(Touchable.disabled);
            stageSlots[rewardMapId-1].addActor(desc);
            // Only the last slot has no right padding, so five 100-wide cells plus four 6-wide
            // gaps take 524 of the row's 580 width.
            if(i < 4) infoTbl.add(stageSlots[rewardMapId-1]).width(100).height(100).padRight(6);
            else infoTbl.add(stageSlots[rewardMapId-1]).width(100).height(100).padRight(0);
        }

        Table p = new Table();
        p.setBounds(10,20,680,100);

        // Only the slot table is returned; the caller sets the row's size in the scroll list.
        return infoTbl;
    }
}
