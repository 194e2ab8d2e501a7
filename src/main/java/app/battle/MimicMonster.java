/*
 * Renders a chest-type battle unit whose ten-frame animation is cut from a shared chest sheet,
 * with one two-row band per variant name. setUnitType builds or reuses that animation and sizes
 * the unit. The draw methods then show either the first frame as a still image or the animation,
 * and each of them skips drawing while GameUtils.idleScreenShown is set. The hit state slides the
 * sprite right and hands control back to lastState once the slide is nearly done. The dying state
 * tints the animation red and fades it out.
 */
package app.battle;

import app.asset.GameUtils;
import app.sound.BattleStage;
import game.enemy.Hero;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class MimicMonster extends BattleUnit{

    /**
     * Still frame used by the idle and attack draws; set to the variant's first chest frame when
     * setUnitType builds the animation.
     */
    TextureRegion image;

    @Override
    public Rectangle getSettings() {
        // The hit box is re-anchored 10 px right and 5 px up from the actor on every call, so it
        // follows the unit's current position; setUnitType sets its size to 60 × 50.
        bounds.setPosition(getX() + 10,getY() + 5);
        return bounds;
    }

    @Override
    public void applyReward() {
        super.applyReward();
    }

    @Override
    public void drawDying(Batch batch, float delta) {
        // Alpha falls by 1.02 per second of stateTime and reaches 0 at about 0.98 s; the 0.5 s hit
        // animation is already holding its last frame by then.
        batch.setColor(1,0,0,1 - stateTime * 1.02f);

        if(!GameUtils.idleScreenShown) {
            batch.draw(hitAnim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
        }
    }

    @Override
    public void drawHitState(Batch batch, float delta) {
        if(!GameUtils.paused) {
            flashTime += frameDelta;
        }
        // p goes from 0 to 1 over 0.12 s of flashTime. flashTime only advances while paused
        // is false.
        float p = Math.min(1.0f, flashTime / 0.12f);

        float currentX = Interpolation.linear.apply(0, 25, p);

        if(!GameUtils.idleScreenShown) {
            batch.draw(hitAnim.getKeyFrame(stateTime), getX() + currentX, getY(), getWidth(), getHeight());
        }

        // With 25 px of full travel, the 22 px threshold is reached at p ≥ 0.88, which is after
        // about 0.106 s of flashTime; rank then returns to lastState and stateTime restarts for
        // that state.
        if (currentX >= 25 - 3) {
            hitFlag = false;
            rank = lastState;
            stateTime = 0;
        }
    }

    @Override
    public void drawIdleFrame(Batch batch, float delta) {
        if(!GameUtils.idleScreenShown) {
            if(image != null) {
                batch.draw(image, getX(), getY(), getWidth(), getHeight());
            }
        }
    }

    @Override
    public void drawAttackFrame(Batch batch, float delta) {
        if(!GameUtils.idleScreenShown) {
            batch.draw(image, getX(), getY(), getWidth(), getHeight());
        }
    }

    @Override
    public void initialize(char side, BattleStage battleStage, Array<Hero> heroStage) {
        super.initialize(side, battleStage, heroStage);
        rank = 'I';
        skillCount = 10;
        barHeight = 80;
    }

    @Override
    public void setUnitType(String name, String nameKey) {
        super.setUnitType(name, nameKey);

        idleName = "idle" + name;
        dieName = "die" + name;

        if (determined) {
            // Built animations are cached in GameUtils.soundCache under dieName + name, for
            // example "diemimicmimic", so later mimics of the same variant reuse them.
            if(GameUtils.soundCache.get(dieName + name) == null) {
                TextureRegion[] hitArray = new TextureRegion[10]; // 10 frames
                int idx = 0;
                TextureRegion all = GameUtils.getAtlas("monster").findRegion("chests");
                // the chest sheet is 5 columns by 8 rows, two rows per mimic variant
                var tmp = all.split(all.getRegionWidth() / 5, all.getRegionHeight() / 8);

                // Each variant copies its two rows left to right: "mimic" uses rows 0–1, "mimic1"
                // rows 2–3, and so on, giving ten frames.
                if (name.equals("mimic")) {
                    for (int row = 0; row < 2; row++) {
                        for (int col = 0; col < 5; col++) {
                            hitArray[idx++] = tmp[row][col];
                        }
                    }
                } else if (name.equals("mimic1")) {
                    for (int row = 2; row < 4; row++) {
                        for (int col = 0; col < 5; col++) {
                            hitArray[idx++] = tmp[row][col];
                        }
                    }
                } else if (name.equals("mimic2")) {
                    for (int row = 4; row < 6; row++) {
                        for (int col = 0; col < 5; col++) {
                            hitArray[idx++] = tmp[row][col];
                        }
                    }
                } else if (name.equals("mimic3")) {
                    for (int row = 6; row < 8; row++) {
                        for (int col = 0; col < 5; col++) {
                            hitArray[idx++] = tmp[row][col];
                        }
                    }
                }

                // mainAnim holds only the first frame as a single still; hitAnim runs the ten
                // frames at 0.05 s each, 0.5 s in total.
                mainAnim = new Animation<>(0, new TextureRegion[]{hitArray[0]});
                hitAnim = new Animation<>(0.05f, hitArray);

                image = hitArray[0];

                GameUtils.soundCache.put(dieName + name, hitAnim);
            } else {
                hitAnim = GameUtils.soundCache.get(dieName + name);
            }

            setSize(120, 80);
            frameWidth  = (int) getWidth();
            frameHeight = (int) getHeight();
            bounds.setSize(60, 50);
            unitType = 'O';
        }
    }

    /**
     * Empty override, so the inherited attack check never runs for this unit.
     */
    @Override
    public void checkAttackTrigger() {

    }
}
