/*
 * Defines an enemy hero whose animations are cut from single sprite-sheet rows rather than indexed
 * atlas regions. Each sheet region is split into equal-width cells, and the first row is copied
 * into a frame array. loadAtlas places the spawn point 88 left of and 2 above the request, then
 * builds the 4-frame idle at 128 by 128 times 1.82. initHero uses that same scaled size for walk,
 * attack and skill and builds the run, attack and death animations. drawSkill plays the death
 * frames once, and attackTarget adds a pooled MagicHeroSkill while skillActive is set, otherwise
 * hitting the target.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import game.skill.MagicHeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

public class Succubus extends Hero {
    @Override
    public void attackTarget() {
        if (skillActive) {
            // In skill mode a MagicHeroSkill is taken from the libGDX pool, bound to this unit and
            // both sides' lists, and added as a child.
            MagicHeroSkill skill = Pools.obtain(MagicHeroSkill.class);
            skill.initWithUnit(this, allies, enemies, getName());
            addActor(skill);
        } else {
            attackWith(target);
        }
    }

    @Override
    public boolean beginIntro(String skillId) {
        // Returns false with no state change while a skill is active.
        if (skillActive)
            return false;

        super.beginIntro(skillId);
        setState('A');
        return true;
    }

    @Override
    public void drawSkill(Batch batch, float delta) {
        // Death frames are drawn only until the animation finishes; after the last frame nothing
        // is drawn. Nothing is drawn while idleScreenShown is set.
        if (!GameUtils.idleScreenShown)
            if (!skillAnim.isAnimationFinished(stateTime))
                batch.draw(
                        skillAnim.getKeyFrame(stateTime),
                        !facingLeft ? getX() : getX() + skillWidth,
                        getY(),
                        !facingLeft ? skillWidth : -skillWidth,
                        skillHeight
                );
    }

    @Override
    public Rectangle updateHitBox() {
        if (hitBox != null) {
            // Places the box 30 units right of bounds.x and 50 units, a quarter of its 200 height,
            // below bounds.y.
            hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight()/4f);
        }
        return hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);

        if (idleAnim == null) {
            TextureRegion[] idle = new TextureRegion[4];
            TextureRegion region = atlas.findRegion("Succubus_Idle");
            // Dividing the width by 4 and keeping the full height gives one row of 4 cells; for
            // example, a 512-wide region yields 128-wide cells.
            TextureRegion[][] aux = region.split(region.getRegionWidth()/idle.length, region.getRegionHeight()/1);

            // i and s advance together, so aux[0][0] to aux[0][3] fill idle[0] to idle[3].
            for (int i = 0, s = 0; i < idle.length; s++) {
                idle[i++] = aux[0][s];

                // Runs on each of the 4 passes with the same values, leaving a 128 by 128 base at
                // the spawn point before scaling.
                setBounds(spawnX, spawnY, 128, 128);
            }

            speedScale = 1.82f;

            // 128 times 1.82 gives 232.96 on each side.
            setSize(getWidth() * speedScale, getHeight() * speedScale);
            idleAnim = new Animation<>(idleDuration / idle.length, idle);
        }

        rank = 'P';
    }

    @Override
    public void initHero(float cx, float footY, int x, String fileId, BattleStage stage, Array<Hero> enemies, Array<BattleUnit> playerUnits) {
        super.initHero(cx, footY, x, fileId, stage, enemies, playerUnits);
        loadAtlas(cx, footY);

        walkWidth = 128 * speedScale;
        walkHeight = 128 * speedScale;

        attackWidth = 128 * speedScale;
        attackHeight = 128 * speedScale;

        skillWidth = 128 * speedScale;
        skillHeight = 128 * speedScale;

        if (walkAnim == null) {
            TextureRegion[] walk = new TextureRegion[6];
            TextureRegion region = atlas.findRegion("Succubus_Run");
            // Cuts the run sheet into 6 equal cells in one row, copied in order into walk.
            TextureRegion[][] aux = region.split(region.getRegionWidth()/walk.length, region.getRegionHeight()/1);

            for (int i = 0, s = 0; i < walk.length; s++) {
                walk[i++] = aux[0][s];
            }

            walkAnim = new Animation<>(walkDuration / walk.length, walk);

            TextureRegion[] attack = new TextureRegion[4];
            region = atlas.findRegion("Succubus_Attack");
            aux = region.split(region.getRegionWidth()/attack.length, region.getRegionHeight()/1);

            for (int i = 0, s = 0; i < attack.length; s++) {
                attack[i++] = aux[0][s];
            }

            // The hit lands at index 2 of the 4 attack frames, and each frame lasts attackDuration
            // divided by 4.
            hitFrame = 2;
            attackFrameTime = attackFrameDuration = attackDuration / attack.length;
            attackAnim = new Animation<>(attackFrameDuration, attack);

            TextureRegion[] death = new TextureRegion[6];
            region = atlas.findRegion("Succubus_Death");
            // The death sheet is cut into 6 cells the same way, and drawSkill plays them.
            aux = region.split(region.getRegionWidth()/death.length, region.getRegionHeight()/1);

            for (int i = 0, s = 0; i < death.length; s++) {
                death[i++] = aux[0][s];
            }

            // The 6 death frames are kept as skillAnim, which drawSkill plays.
            skillAnim = new Animation<>(deathDuration / death.length, death);
        }
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        // Overrides the superclass box size with 320 by 200.
        hitBox.setSize(320, 200);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateAi(delta);
    }

    @Override
    public void loadHeroData() {
        super.loadHeroData();
        cooldown = 0.1f;
    }

    @Override
    public void updateXy(float x, float y) {
        offsetX = 88;
        // Puts the spawn point 88 left of the requested x and 2 units above the requested y.
        setSpawnPoint(x - offsetX, y + 2);
    }
}
