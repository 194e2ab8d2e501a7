/*
 * Receives the result of the server time request started by RewardClickListener. On success it
 * queues a CouponClaimTask with the returned code on the render thread; on failure it shows a
 * retry message in the wait dialog.
 */
package app.pet;

import app.asset.GameUtils;
import app.asset.InputCallback;
import com.badlogic.gdx.Gdx;

class RewardCallback implements InputCallback {

	final RewardClickListener listener;
	/**
	 * Post id taken from the clicked button's name.
	 */
	final String couponId;

	RewardCallback(RewardClickListener lis, String cid) {
		listener = lis;
		couponId = cid;
	}

	@Override
	public void onSuccess(final String clientCode) {
		Gdx.app.postRunnable(new CouponClaimTask(this, clientCode));
	}

	@Override
	public void onFailure(String errorCode) {
		GameUtils.getHelpDialog().showLong(GameUtils.localize("error.again"));
	}
}
