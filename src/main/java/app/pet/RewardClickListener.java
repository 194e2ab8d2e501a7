package app.pet;

import app.asset.GameUtils;
import app.asset.InputCallback;

class RewardClickListener extends g2.c_2 {
    final RewardPopup popup;
    final long startTime, endTime;
    final String iconName;
    final int amount;

    RewardClickListener(RewardPopup popup, long startTime, long endTime, String iconName, int amount) {
        this.popup = popup;
        this.startTime = startTime;
        this.endTime = endTime;
        this.iconName = iconName;
        this.amount = amount;
    }

    @Override
    public void b(g2.c_2.a_2 evt, d2.b_2 act) {
        f2.h_2 clickedBtn = (f2.h_2) act;
        // The coupon id is recovered from the button name that createRewardItem set.
        String couponId = clickedBtn.D().replace("rewardBtn_", "");

        try {
            LoadingPopup waitPopup = GameUtils.getHelpDialog();
            waitPopup.showMessage(GameUtils.localize("other.wait"));
            popup.L().X(waitPopup);

            InputCallback callback = new RewardCallback(this, couponId);
            // The claim itself runs in RewardCallback once the server time request answers.
            GameUtils.currentStage.requestServerTime('G', callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
