/*
 * Rebuilds the promotion page for the gate held by its PromotionGateTask when the gate icon's
 * activation succeeds; a failure leaves the page as it was.
 */
package app.grow;

import app.asset.GameUtils;
import app.asset.InputCallback;

class PromotionGateCallback implements InputCallback {

    final PromotionGateTask task;

    PromotionGateCallback(final PromotionGateTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String result) {
        task.screen.promotionContent.clear();
        int i = 0;
        // 관문의 슬롯을 다시 채운다 (마지막 칸은 아래 여백 없음)
        for (; i < task.screen.promotionTabSizes[task.gate]; i++) {
            // With a tab size of 3, slots 0 and 1 get 10 of right padding and slot 2 gets none.
            task.screen.promotionContent.add(task.screen.createPromotionSlot(i, task.gate)).width(280).height(460).padRight(task.screen.promotionTabSizes[task.gate] == (i + 1) ? 0 : 10);
        }
        task.screen.createPromotionGate(task.gate);
        // promotionTab is assigned first, so updatePromotionTiers receives the same gate the
        // screen now records.
        task.screen.updatePromotionTiers(task.screen.promotionTab = task.gate);
        task.screen.promotionScroll.scrollTo(0, 0, task.screen.promotionScroll.getWidth(), task.screen.promotionScroll.getHeight());
        GameUtils.showFloatMessage(task.screen.getStage(), GameUtils.localize("other.promotion.gate.move" + task.gate), 2F);
    }

    @Override
    public void onFailure(String error) {
    }

}
