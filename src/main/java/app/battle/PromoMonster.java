/*
 * Drives a large "pro_monster" battle unit whose layout and animations come from its attackInfo
 * entry. initialize reads the comma-separated "rect" values into offsets and sizes, then applies
 * per-id spawn shifts. setUnitType loads idle, attack and die animations from the promo atlases
 * and scales them using a per-monster frame size table. The draw methods render one of those
 * animations for each state. drawAttack calls triggerAttack once at frame 9; that call damages the
 * battle's hero and, when bossEnraged is set, also spawns a pooled MonsterEffect named after the
 * unit id.
 */
package app.battle;

import app.asset.GameUtils;
import app.sound.BattleStage;
import game.enemy.Hero;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;

public class PromoMonster extends BattleUnit {

    /**
     * Layout values, replaced by the "rect" entry
     *
     * spawnX, facingOffset,
     * attackRange, barHeight
     * rectWidth, rectHeight
     *
     * attack draw offset x, y
     * die draw offset x, y
     */
    int[] rect = new int[]{
            30, 30,
            5, -10,
            100, 100,

            60, 60,
            0, 0
    };

    /**
     * Frame pixel sizes per promo monster
     *
     * idle width, height
     * attack width, height
     * die width, height
     */
    float[][] frameTable = {
            {178, 191, 0, 0, 281, 277},
            {254, 272, 343, 305, 390, 370},
            {321, 312, 418, 343, 387, 386},
            {330, 298, 436, 373, 467, 459},
            {363, 326, 463, 381, 519, 495},
            {350, 285, 442, 383, 450, 444},
            {416, 352, 556, 433, 543, 550},
            {333, 307, 424, 329, 413, 396},
            {430, 386, 585, 467, 526, 465},
            {302, 336, 520, 511, 448, 515},
            {356, 400, 586, 530, 529, 572}
    };

    /**
     * Shift applied to attack frames, taken from rect[6] and rect[7]; shadowX and shadowY likewise
     * shift the dying frames, taken from rect[8] and rect[9].
     */
    public float offsetX = 0, offsetY = 0;
    float shadowX = 0, shadowY = 0;
    String attackKey = "";
    float moveTime = 0;
    int attackLimit = 0;

    @Override
    public void drawAttack(Batch batch, float delta) {
        if (!GameUtils.idleScreenShown) {
            batch.draw(
                    attackAnim.getKeyFrame(stateTime),
                    getX() - offsetX, getY() - offsetY,
                    drawWidth, drawHeight
            );
        }

        // triggerAttack fires once, on the first draw whose frame index reaches attackStopFrame.
        // With 15 attack frames over 0.45 s that happens at 0.27 s. resetAttack runs on a later
        // draw once the animation ends; with nine or fewer frames the index never reaches 9, so
        // only the reset happens.
        if (attackAnim.getKeyFrameIndex(stateTime) >= attackStopFrame
                && !attackFired) {
            attackFired = true;
            triggerAttack();
        } else if (attackAnim.isAnimationFinished(stateTime)) {
            resetAttack();
        }
    }

    @Override
    public void drawDying(Batch batch, float delta) {
        if (!GameUtils.idleScreenShown) {
            // Die frames are drawn at their scaled die size from frameTable, shifted by the die
            // offsets from rect.
            batch.draw(hitAnim.getKeyFrame(stateTime), getX() - shadowX, getY() - shadowY, hitRangeX, hitRangeY);
        }
    }

    @Override
    public void drawHitState(Batch batch, float delta) {
        // flashTime only advances while paused is false.
        if(!GameUtils.paused) {
            flashTime += frameDelta;
        }
        float p = Math.min(1.0f, flashTime / 0.12f);

        float currentX = Interpolation.linear.apply(0, 25, p);
        // The slide is capped at 22 px, which is reached at a flashTime of about 0.106 s. The 0.08
        // s condition below is already met by then, so the hit state ends at that point.
        if (currentX >= 25 - 3) {
            currentX = 25 - 3;
        }

        if(!GameUtils.idleScreenShown) {
            batch.draw(
                    mainAnim.getKeyFrame(stateTime, true),
                    getX() + currentX,
                    getY(), frameWidth, frameHeight
            );
        }

        if (currentX >= 25 - 3 && flashTime >= 0.08f) {
            hitFlag = false;
            rank = lastState;
            stateTime = 0;
        }
    }

    @Override
    public void drawTint(Batch batch, float delta) {
        super.drawTint(batch, delta);
    }

    @Override
    public void drawIdleFrame(Batch batch, float delta) {
        if (!GameUtils.idleScreenShown) {
            batch.draw(
                    mainAnim.getKeyFrame(stateTime, true),
                    getX(),
                    getY(),
                    frameWidth, frameHeight
            );
        }
    }

    @Override
    public void drawAttackFrame(Batch batch, float delta) {

    }

    @Override
    public void initialize(char side, BattleStage battleStage, Array<Hero> heroStage) {
        super.initialize(side, battleStage, heroStage);
        rank = 'R';

        attackKey = "A";

        hitFlag = false;
        flashing = true;
        tinted = true;

        // The rect values overwrite the defaults in order. Fewer than ten leave the rest at their
        // defaults, more than ten throw ArrayIndexOutOfBoundsException, and a non-integer value
        // throws NumberFormatException.
        String[] intString = attackInfo.getString("rect").split(",");
        for (int i = 0; i < intString.length; i++) {
            rect[i] = Integer.parseInt(intString[i]);
        }

        float leftOffset = rect[0];
        float upOffset = rect[1];
        float height = rect[2];
        float bottomOffset = rect[3];

        float rectWidth = rect[4];
        float rectHeight = rect[5];

        offsetX = rect[6];
        offsetY = rect[7];

        shadowX = rect[8];
        shadowY = rect[9];

        // The first four rect values feed spawnX, facingOffset, attackRange and barHeight in that
        // order; spawnX is then replaced by the per-id shift below.
        spawnX = leftOffset;
        facingOffset = upOffset;
        attackRange = height;
        barHeight = bottomOffset;

        bounds.setSize(rectWidth, rectHeight);

        float spawnY;
        // Vertical spawn shift per id: −35 for pro_monster11, −30 for pro_monster9 and
        // pro_monster10, and −20 otherwise.
        if(unitId.equals("pro_monster11")){
            spawnY = -35;
        } else if (unitId.equals("pro_monster9") || unitId.equals("pro_monster10")) {
            spawnY = -30;

        } else {
            spawnY = -20;
        }
        this.spawnY = spawnY;

        if(unitId.equals("pro_monster5") || unitId.equals("pro_monster6") || unitId.equals("pro_monster11")) {
            spawnX = -20;
        } else if (unitId.equals("pro_monster7")) {
            spawnX = -60;
        } else if (unitId.equals("pro_monster9")) {
            spawnX = -100;
        } else {

            spawnX = 0;
        }

        if (unitId.equals("")) {
            flippedOffset = 0;
            facingOffset = 70;
            attackRange = 25;
            barHeight = -50;
            this.spawnY = -20;
        }

        chargeOffset = 35;

        moveTime = 1.5f;
        attackLimit = 3;
        // drawAttack compares the attack frame index against this value to decide when to fire
        // triggerAttack.
        attackStopFrame = 9;

        unitId.equals("pro_monster1");
    }

    @Override
    public void setUnitType(String name, String nameKey) {
        super.setUnitType(name, nameKey);
        //noinspection DuplicatedCode
        comboCount = attackInfo.getInt("idleCnt");
        // Frame counts for idle (comboCount), attack (rangeCount) and die (skillCount) come from
        // attackInfo and size the frame arrays below.
        rangeCount = attackInfo.getInt("attackCnt");
        skillCount = attackInfo.getInt("dieCnt");

        // The table row is the id number minus one, so "pro_monster7" maps to row 6 and
        // pro_monster1 to row 0. A name without a number after the prefix throws
        // NumberFormatException, and a number above 11 indexes past the table.
        int frameIdx = name.equals("pro_monster1") ? 0 : Integer.parseInt(name.replace("pro_monster", "")) - 1;
        var frame = frameTable[frameIdx];

        if (determined) {
            String idlePrefix = attackInfo.getString("idle");
            String attackPrefix = attackInfo.getString("attack");
            String hitPrefix = attackInfo.getString("die");

            TextureAtlas skinSheet = null;
            String skinName = "";
            // Attack and die frames come from a group atlas: promo1 for 2–4, promo2 for 5, 6 and
            // 8, and promo3 for the rest. pro_monster1 gets no group atlas, while idle frames for
            // every id come from promoIdle.
            if (!name.equals("pro_monster1")) {
                if (name.equals("pro_monster2")
                        || name.equals("pro_monster3")
                        || name.equals("pro_monster4")) {
                    skinName = "promo1";
                } else if (name.equals("pro_monster5")
                        || name.equals("pro_monster6")
                        || name.equals("pro_monster8")) {
                    skinName = "promo2";
                } else {
                    skinName = "promo3";
                }
                skinSheet = GameUtils.getAtlasInFolder("monster/" + skinName, skinName);
            }
            TextureRegion[] frames = new TextureRegion[comboCount];

            TextureAtlas sheet = GameUtils.getAtlasInFolder("monster/promoIdle", "promoIdle");

            for (int i = 0; i < frames.length; i++) {
                frames[i] = sheet.findRegion(idlePrefix, i);
                if (i == 0) {
                    frameWidth = frame[0];
                    frameHeight = frame[1];
                }
            }
            // The idle animation spreads all comboCount frames over 0.6 s; the attack animation
            // spreads its frames over 0.45 s, while die frames run at a fixed 0.05 s each.
            mainAnim = new Animation<>(0.6f / comboCount, frames);

            if (rangeCount > 0) {
                frames = new TextureRegion[rangeCount];

                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skinSheet.findRegion(attackPrefix, i);
                    if (i == 0) {
                        drawWidth = frame[2];
                        drawHeight = frame[3];
                    }
                }
                attackAnim = new Animation<>(0.45f / rangeCount, frames);
            }

            if (skillCount > 0) {
                frames = new TextureRegion[skillCount];

                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skinSheet.findRegion(hitPrefix, i);
                    if (i == 0) {
                        hitRangeX = frame[4];
                        hitRangeY = frame[5];
                    }
                }

                hitAnim = new Animation<>(0.05f, frames);
            }

            bounds.setSize(250, 250);
            labelBounds.setSize(250 * 0.6f, 250 * 0.8f);

            float scale = 1.26f;
            if(name.equals("pro_monster1")) {
                scale = 1.2f;
            }

            // Sizes are scaled after loading, and setSize also writes the scaled frameWidth and
            // frameHeight back. For example, pro_monster7's idle size of 416 × 352 becomes about
            // 524 × 444 at a scale of 1.26.
            setSize(frameWidth *= scale, frameHeight *= scale);
            drawWidth *= scale;
            drawHeight *= scale;
            hitRangeX *= scale;
            hitRangeY *= scale;
        }

        // Cleared so that a later call skips the atlas loading unless determined is set again.
        determined = false;
    }

    @Override
    public void checkAttackTrigger() {
        // Units whose unitKind is 'S' neither check for attacks nor show a health bar.
        if (unitKind != 'S') {
            super.checkAttackTrigger();
        }
    }

    @Override
    public void drawHealthBar(Batch batch, float delta) {
        if (unitKind != 'S') {
            super.drawHealthBar(batch, delta);
        }
    }

    @Override
    public void triggerAttack() {
        var hero = battle.hero;
        if (hero.dead) {
            return;
        }
        // When enraged, the unit passes five times power to takeDamage and adds a pooled
        // MonsterEffect named after this unit id. Ids 2 to 6 and 8 select their own effect branch,
        // and the others use the fallback. The effect is added to whichever of mainHud and
        // stageActors exist.
        if (bossEnraged) {
            hero.takeDamage(this, "cooldownAttack", power * 5.0);

            var effect = Pools.obtain(MonsterEffect.class);
            effect.initWithSource(spawnListener, this, null, unitId);
            if (GameUtils.mainHud != null) {
                GameUtils.mainHud.addActor(effect);
            }
            if (GameUtils.stageActors != null) {
                GameUtils.stageActors.add(effect);
            }
        } else {
            hero.takeDamage(this, "", power);
        }
    }
}
