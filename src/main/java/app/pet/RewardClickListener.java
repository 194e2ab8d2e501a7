/*
 * Handles a click on a reward row's button by showing the wait dialog and starting an async server
 * time request with a RewardCallback. The row's time window, icon and amount are kept here for
 * CouponClaimTask to read later.
 */
package app.pet;

import app.asset.GameUtils;
import app.asset.InputCallback;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

class RewardClickListener extends ChangeListener {
    final RewardPopup popup;
    /**
     * Both are zero for the review reward, which makes CouponClaimTask skip its window check.
     */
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
    public void changed(ChangeListener.ChangeEvent evt, Actor act) {
        TextButton clickedBtn = (TextButton) act;
        // Row buttons are named "rewardBtn_" plus the post id, so stripping the prefix recovers
        // the id.
        String couponId = clickedBtn.getName().replace("rewardBtn_", "");

        try {
            LoadingPopup waitPopup = GameUtils.getHelpDialog();
            waitPopup.showMessage(GameUtils.localize("other.wait"));
            // The dialog stays up until CouponClaimTask hides it, or until the failure path
            // replaces its message.
            popup.getStage().addActor(waitPopup);

            InputCallback callback = new RewardCallback(this, couponId);
            GameUtils.config.fetchServerTimeAsync('G', callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
