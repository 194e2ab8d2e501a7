/*
 * Each cast goes through initAtPosition. It runs the base initWithUnit, empties the hit list,
 * places the 350 x 350 storm and its 200 x 200 hit box, and plays the fire sound. draw then moves
 * both at moveSpeed on each unpaused frame and hits each living enemy overlapping the box once,
 * until the storm has travelled maxDistance.
 */
package game.skill;

import app.battle.BattleUnit;
import app.ui.CombatActor;
import app.sound.SoundManager;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

/**
 * The fire mage's sweeping fire storm: a fire hurricane that starts where initAtPosition puts it
 * (the fire mage puts it at the left edge, level with the leader) and crosses the field, hitting
 * every living enemy it passes once, until it has travelled maxDistance. One instance is kept by
 * the fire mage and set up again for every cast.
 */
public class FireMageSkill extends CombatActor {
    /** Enemies this storm has already hit. */
    Array<BattleUnit> hitTargets = new Array<>();

    public FireMageSkill() {
        TextureAtlas atlas = GameUtils.getAtlas("skill");
        TextureRegion region = atlas.findRegion("fire_hurricane_red");
        // The sheet is a single row of 17 frames; frames 5 to 16 are the moving storm.
        TextureRegion[][] regions = region.split(region.getRegionWidth() / 17, region.getRegionHeight());
        TextureRegion[] frames = new TextureRegion[12];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = regions[0][i + 5];
        }
        // 12 frames at 0.04 s each make a 0.48 s loop.
        idleAnim = new Animation<>(0.04f, frames);
        setSize(350f, 350f);
        // The hit box is smaller than the drawn 350 x 350 storm and is set 75 in from its left
        // edge.
        bounds.setSize(200f, 200f);
    }

    public void initAtPosition(float x, float y, Hero caster, Array<Hero> allies, Array<BattleUnit> enemies, String name) {
        initWithUnit(caster, allies, enemies, name);
        // The instance is reused, so the previous cast's hit list is dropped before this cast
        // starts.
        hitTargets.clear();
        setPosition(x, y - 10f);
        bounds.setPosition(getX() + 75f, getY() - 50f);
        // Unlike the arrows, the distance counts from 0, so every storm travels the full 1500,
        // about 2.5 s at 600 per second.
        offsetY = 0f;
        maxDistance = 1500f;
        moveSpeed = 600f;
        SoundManager.getInstance().playSoundSafely("Fire_Hit_01");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!GameUtils.idleScreenShown) {
            batch.draw(idleAnim.getKeyFrame(elapsedTime, true), getX(), getY() - 60f, getWidth(), getHeight());
        }
        if (GameUtils.paused) {
            return;
        }
        float distance = moveSpeed * frameDelta;
        offsetY += distance;
        setX(getX() + distance);
        // Only x is kept in step; the box's y stays where initAtPosition set it.
        bounds.setX(getX() + 75f);
        for (int i = 0; i < spriteSource.size; i++) {
            BattleUnit enemy = spriteSource.get(i);
            // This storm tests with overlapsRect, where the bolts use collidesWith. The identity
            // check on hitTargets keeps each enemy to one hit.
            if (!hitTargets.contains(enemy, true) && GameUtils.isAlive(enemy) && enemy.overlapsRect(bounds)) {
                hitTargets.add(enemy);
                tryHit(enemy);
            }
        }
        if (offsetY >= maxDistance) {
            // Emptied again so that no enemy stays referenced after the storm ends.
            hitTargets.clear();
            die();
        }
    }
}
