/*
 * Reacts to a change on the promotion gate icon: it may unlock gate 1 in the save, then activates
 * the screen's gate icon with a PromotionGateCallback for this task's gate.
 */
package app.grow;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import app.sound.GameSave;

/**
 * 진화의 문(관문) 아이콘 클릭 시
 */
class PromotionGateTask extends ChangeListener {

    final GrowthScreen screen;
    final int gate;

    PromotionGateTask(final GrowthScreen screen, final int gate) {
        this.screen = screen;
        this.gate = gate;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        try {
            // This local shadows the field gate, which the callback still uses.
            int gate = Integer.parseInt(GameSave.getInstance().getValueOr("promotionGate", "0"));
            int round = Integer.parseInt(GameSave.getInstance().getValueOr("promotionRound", "0"));
            // Saved gate 0 with round 10 or more stores gate 1; later gates stay unchanged.
            if (gate <= 0 && round >= 10) {
                gate++;
                GameSave.getInstance().putString("promotionGate", Integer.toString(gate));
            }
            if (screen.promotionGateIcon != null) {
                PromotionGateCallback cb = new PromotionGateCallback(this);
                screen.promotionGateIcon.activate(cb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
