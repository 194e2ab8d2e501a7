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
        task.screen.promotionContent.p();
        int i = 0;
        // 관문의 슬롯을 다시 채운다 (마지막 칸은 아래 여백 없음)
        for (; i < task.screen.promotionTabSizes[task.gate]; i++) {
            // The last slot gets 0 instead of 10; with three slots the values are 10, 10, 0.
            task.screen.promotionContent.g1(task.screen.createPromotionSlot(i, task.gate)).x(280).i(460).q(task.screen.promotionTabSizes[task.gate] == (i + 1) ? 0 : 10);
        }
        task.screen.createPromotionGate(task.gate);
        // promotionTab is set to gate before updatePromotionTiers runs.
        task.screen.updatePromotionTiers(task.screen.promotionTab = task.gate);
        task.screen.promotionScroll.w1(0, 0, task.screen.promotionScroll.O(), task.screen.promotionScroll.B());
        // The key ends with the gate number, so gate 2 reads other.promotion.gate.move2.
        GameUtils.showFloatMessage(task.screen.getStage(), GameUtils.localize("other.promotion.gate.move" + task.gate), 2F);
    }

    @Override
    public void onFailure(String error) {
    }

}
