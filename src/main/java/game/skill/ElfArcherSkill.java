/*
 * Each shot goes through initWithUnit, which places the arrow ahead of the archer's hit box,
 * empties the hit list and plays the shot sound. draw then advances the arrow on each unpaused
 * frame and hits every living enemy its box touches. Each hit enemy is recorded in hitTargets, so
 * no enemy is hit twice by one arrow. The flight ends once offsetY reaches maxDistance.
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
 * The elf archer's second attack: a piercing arrow. Unlike the plain arrow of HeroSkill, it does
 * not stop at the first enemy but flies on to maxDistance, hitting every living enemy on its way
 * once. One instance is kept by the archer and set up again by initWithUnit for every shot.
 */
public class ElfArcherSkill extends CombatActor {
    Animation<TextureRegion> arrowAnim;
    /** Enemies this arrow has already hit. */
    Array<BattleUnit> hitTargets = new Array<>();

    public ElfArcherSkill() {
        TextureAtlas atlas = GameUtils.getAtlas("skill2");
        TextureRegion[] frames = new TextureRegion[3];
        TextureRegion sheet = atlas.findRegion("Arrow-Sheet");
        // Cuts the sheet into three equal columns of one row; grid[0] is that row.
        TextureRegion[][] grid = sheet.split(sheet.getRegionWidth() / frames.length, sheet.getRegionHeight());
        for (int i = 0; i < frames.length; i++) {
            frames[i] = grid[0][i];
        }
        // That gives 0.4 / 3 ≈ 0.133 s per frame, played looping.
        arrowAnim = new Animation<>(0.4f / frames.length, frames);
        bounds.setSize(40f, 200f);
    }

    @Override
    public void initWithUnit(Hero unit, Array<Hero> source, Array<BattleUnit> spriteSource, String skillName) {
        super.initWithUnit(unit, source, spriteSource, skillName);
        // The instance is reused, so without this clear the enemies hit by the last arrow would be
        // skipped by this one.
        hitTargets.clear();
        setPosition(unit.updateHitBox().x + 40f, unit.getSettings().y + 58f);
        // The 200-tall hit box sits 100 below the arrow's y, so it spans from 100 below to 100
        // above the arrow.
        bounds.setPosition(getX(), getY() - 100f);
        // The arrow is drawn 120 x 40.
        originX = 120f;
        originY = 40f;
        // offsetY starts at the hit box's centre x rather than at 0, so the range is counted as a
        // position. An arrow whose box starts at x 300 begins at 320 and ends after 1180 more
        // units.
        offsetY = bounds.x + bounds.width / 2;
        maxDistance = 1500f;
        moveSpeed = 1300f;
        SoundManager.getInstance().playSoundSafely("skill1");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!GameUtils.idleScreenShown) {
            batch.draw(arrowAnim.getKeyFrame(elapsedTime, true), getX(), getY(), originX, originY);
        }
        if (GameUtils.paused) {
            return;
        }
        float distance = moveSpeed * frameDelta;
        offsetY += distance;
        setX(getX() + distance);
        // This keeps the 40-wide hit box centred on getX() + 20 as the arrow moves.
        bounds.setX(getX() + 20f - bounds.width / 2);
        for (int i = 0; i < spriteSource.size; i++) {
            BattleUnit enemy = spriteSource.get(i);
            // contains with identity true compares references, so two units that are equal by
            // value are still told apart.
            if (!hitTargets.contains(enemy, true) && GameUtils.isAlive(enemy) && enemy.collidesWith(bounds)) {
                hitTargets.add(enemy);
                tryHit(enemy);
            }
        }
        if (offsetY >= maxDistance) {
            // Emptied on the way out so that the kept instance holds no enemies between shots.
            hitTargets.clear();
            die();
        }
    }
}
