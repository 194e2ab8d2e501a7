/*
 * Each pooled instance flies one bolt. startSkill stores the leader as owner, the dragon as target
 * and the enemies as spriteSource, places the bolt at the dragon's mouth and plays the fire sound.
 * draw then draws the looping frames and, unless paused, moves the bolt and its hit box by
 * moveSpeed x frameDelta. It tests the enemies for a single hit and dies on a hit or once the
 * flight reaches maxDistance.
 */
package game.skill;

import app.battle.BattleUnit;
import app.ui.CombatActor;
import app.sound.SoundManager;
import game.enemy.Dragon;
import game.enemy.Hero2;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

/**
 * The dragon's fire breath: a fire bolt spat from the dragon's mouth that flies forward, hits the
 * first living enemy it reaches with the dragon's attack and is gone; it also ends after
 * maxDistance of flight. Instances are pooled (see Dragon.loadAnimations) and set up again by
 * startSkill for every breath.
 */
public class DragonBreath extends CombatActor {
    Animation<TextureRegion> boltAnim;

    /** Size the bolt is drawn at. */
    float drawWidth = 150f, drawHeight = 75f;

    public DragonBreath() {
        TextureAtlas atlas = GameUtils.getAtlas("skill2");
        // The four numbered regions effect197 1..4 form the loop.
        TextureRegion[] frames = new TextureRegion[4];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = atlas.findRegion("effect197", i + 1);
        }
        // 0.2 / 4 = 0.05 s per frame, played looping while the bolt flies.
        boltAnim = new Animation<>(0.2f / frames.length, frames);
        // The hit box is narrow and tall (50 x 200), so it catches enemies over a wide band of
        // height.
        bounds.setSize(50f, 200f);
    }

    /**
     * The breath strikes with attack as its power; the dragon is the attacker of every hit.
     */
    public void startSkill(Hero2 leader, Dragon caster, Array<BattleUnit> enemies, String name, float attack) {
        resetState();
        // owner is the leader and target is the dragon; spriteSource holds the enemies the bolt
        // tests.
        owner = leader;
        target = caster;
        spriteSource = enemies;
        skillName = name;
        skillPower = attack;
        // The mouth sits at about two thirds of the dragon's width; the bolt flies low through the
        // dragon's reach (its hit box), where the monsters stand below the flying dragon.
        setPosition(caster.getX() + caster.getWidth() * 0.65f, caster.updateHitBox().y + 60f);
        // The hit box starts 60 below the bolt, which undoes the 60 added to the bolt's y above.
        bounds.setPosition(getX(), getY() - 60f);
        // The flight is counted from the width of the hit box, as the other bolts do.
        offsetY = bounds.getWidth();
        // The flight counter starts at 50 (the hit box width), so a bolt that hits nothing ends
        // after (1500 - 50) / 1250 ≈ 1.16 s.
        maxDistance = 1500f;
        moveSpeed = 1250f;
        SoundManager.getInstance().playSoundSafely("Fire_Hit_01");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!GameUtils.idleScreenShown) {
            batch.draw(boltAnim.getKeyFrame(elapsedTime, true), getX(), getY(), drawWidth, drawHeight);
        }
        if (GameUtils.paused) {
            return;
        }
        // At 1250 units per second, a frame of 1/60 s moves the bolt about 20.8.
        float distance = moveSpeed * frameDelta;
        offsetY += distance;
        setX(getX() + distance);
        // The hit box is kept 20 right of the bolt's left edge at every step.
        bounds.setX(getX() + 20f);
        // isCasting latches the single hit.
        if (!isCasting) {
            for (int i = 0; i < spriteSource.size; i++) {
                BattleUnit enemy = spriteSource.get(i);
                // Dead units are skipped, so the bolt passes over them to the next living enemy.
                if (GameUtils.isAlive(enemy) && enemy.collidesWith(bounds)) {
                    isCasting = true;
                    tryHit(enemy);
                    // die() followed by break means only the first colliding enemy in spriteSource
                    // order is hit, even when several overlap.
                    die();
                    break;
                }
            }
        }
        // The range check runs on every unpaused frame, whether or not there was a hit.
        if (offsetY >= maxDistance) {
            die();
        }
    }
}
