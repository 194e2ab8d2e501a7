package game.skill;

import app.battle.BattleUnit;
import app.ui.CombatActor;
import app.sound.GameData;
import app.sound.SoundManager;
import game.enemy.Hero;
import graphics.Animation;
import graphics.Batch;
import graphics.TextureAtlas;
import graphics.TextureRegion;
import h2.b_2;
import app.asset.GameUtils;

/**
 * Four strikes from one 24-frame animation play in sequence. Each is shifted further right and
 * runs on its own timer: elapsedTime, then startX, thirdTimer and fourthTimer.
 */
public class StrikeSkill extends CombatActor {

    float thirdTimer = 0f;
    boolean thirdDone;
    float fourthTimer;
    boolean fourthDone;
    boolean fourthStarted;

    public StrikeSkill() {
        thirdDone = false;
        fourthTimer = 0f;
        fourthDone = false;
        fourthStarted = false;

        TextureAtlas atlas = GameUtils.getAtlas("skill");
        TextureRegion[] frames = new TextureRegion[24];
        for (int f = 0; f < 24; f++) {
            frames[f] = atlas.n("effect113_skill0", f);
        }
        // At 24 frames of 0.024 s each, one strike lasts about 0.576 s.
        idleAnim = new Animation<>(0.024f, frames);

        w0(364, 350);
        bounds.i(150, 150);
    }

    @Override
    public void initWithSkill(Hero shooter, b_2<BattleUnit> targets, String name) {
        super.initWithSkill(shooter, targets, name);

        r0(shooter.updateHitBox().f + 30, shooter.getSettings().g - 70);
        bounds.h(P(), R() + 30);

        // Resetting every stage flag and timer lets a second call on the same instance replay all
        // four strikes from the start.
        thirdTimer = 0f;
        fourthTimer = 0f;
        thirdDone = false;
        fourthDone = false;
        fourthStarted = false;

        // This is a flat bonus: any level above zero adds exactly 1000, however high the level.
        if (skillLevel > 0) skillPower += 1000;

        SoundManager.getInstance().playSound("Lighting_Hit_01");
    }

    // Strikes all enemies overlapping the hit area
    public boolean hitAllInRange() {
        // Every live overlapping unit is hit, with no cap. It returns false when nothing overlaps,
        // so a stage that gates on the result retries on the next frame.
        boolean hit = false;
        for (int i = 0; i < spriteSource.g; i++) {
            BattleUnit e = spriteSource.get(i);
            if (GameUtils.isAlive(e) && e.overlapsRect(bounds)) {
                tryHit(e);
                hit = true;
            }
        }
        return hit;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        int firstDraw = idleAnim.d(elapsedTime);

        if (firstDraw >= 1 && !isCasting) {
            isCasting = true;
            hitAllInRange();
            GameData.getInstance().shakeScreen(25, 250, false, 0);
        }

        if (!idleAnim.f(elapsedTime)) {
            boolean disableVibration = GameUtils.vibrationEnabled;
            if (firstDraw <= 5) {
                if (!disableVibration)
                    batch.K(idleAnim.b(elapsedTime), P() - 100, R(), O(), B() + 240);
            } else {
                if (!disableVibration)
                    batch.K(idleAnim.b(elapsedTime), P() - 100, R(), O(), B());
            }
        }

        // Stage two starts once the first strike's value reaches 5, so the two strikes overlap.
        if (firstDraw >= 5) {
            int secondDraw = idleAnim.d(startX);

            if (!isCritical) {
                isCritical = true;
                SoundManager.getInstance().playSound("Lighting_Hit_01");
            }

            // This retries each frame until something is hit. The bounds move to +150 only while
            // isBlocked is false, so once stage three has begun, the retry uses the position stage
            // three set.
            if (secondDraw >= 1 && !isHitting) {
                if (!isBlocked) bounds.h(P() + 150, bounds.g);
                if (hitAllInRange()) {
                    isHitting = true;
                    GameData.getInstance().shakeScreen(15, 200, false, 0);
                }
            }

            // Stage timers advance only while GameUtils.musicEnabled is false. The later stages
            // cannot start until their timers advance.
            if (!GameUtils.musicEnabled) startX += frameDelta;
            boolean disableVibration = GameUtils.vibrationEnabled;
            if (secondDraw <= 5) {
                if (!disableVibration)
                    batch.K(idleAnim.b(startX), P() + 50, R(), O(), B() + 240);
            } else {
                if (!disableVibration)
                    batch.K(idleAnim.b(startX), P() + 50, R(), O(), B());
            }

            if (secondDraw >= 5) {
                int thirdDraw = idleAnim.d(thirdTimer);

                if (thirdDraw >= 1) {
                    if (!isBlocked) {
                        isBlocked = true;
                        SoundManager.getInstance().playSound("Lighting_Hit_01");
                    }
                    if (!thirdDone) {
                        if (!fourthStarted) bounds.h(P() + 300, bounds.g);
                        if (hitAllInRange()) {
                            thirdDone = true;
                            GameData.getInstance().shakeScreen(15, 200, false, 0);
                        }
                    }
                }

                if (!GameUtils.musicEnabled) thirdTimer += frameDelta;
                disableVibration = GameUtils.vibrationEnabled;
                if (thirdDraw <= 5) {
                    if (!disableVibration)
                        batch.K(idleAnim.b(thirdTimer), P() + 200, R(), O(), B() + 240);
                } else {
                    if (!disableVibration)
                        batch.K(idleAnim.b(thirdTimer), P() + 200, R(), O(), B());
                }

                if (thirdDraw >= 5) {
                    int fourthDraw = idleAnim.d(fourthTimer);

                    if (fourthDraw >= 1) {
                        if (!fourthStarted) {
                            fourthStarted = true;
                        }
                        if (!fourthDone) {
                            bounds.h(P() + 450, bounds.g);
                            if (hitAllInRange()) {
                                fourthDone = true;
                                GameData.getInstance().shakeScreen(15, 200, false, 0);
                            }
                        }
                    }

                    if (!GameUtils.musicEnabled) fourthTimer += frameDelta;
                    if (fourthDraw <= 5) {
                        if (!GameUtils.vibrationEnabled)
                            batch.K(idleAnim.b(fourthTimer), P() + 350, R(), O(), B() + 240);
                    } else {
                        if (!GameUtils.vibrationEnabled)
                            batch.K(idleAnim.b(fourthTimer), P() + 350, R(), O(), B());
                    }
                }
            }
        }

        // Only the fourth timer decides removal, and it advances only after stage three reaches 5,
        // so the actor outlives the earlier strikes.
        if (idleAnim.f(fourthTimer)) die();
    }
}
