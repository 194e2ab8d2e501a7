/*
 * Defines an enemy hero whose idle, walk, attack and death frames come from indexed atlas regions
 * and are scaled by speedScale. initHero runs the superclass setup and then loadAtlas, which
 * places the spawn point through updateXy and builds the idle animation. initHero then derives the
 * walk, attack and skill sizes from the same 120 by 64 base and builds the other animations. When
 * a hit lands, attackTarget either adds a pooled HeroSkillEffects actor while skillActive is set
 * or calls attackWith on the current target. act runs updateAi after the superclass update.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import game.skill.HeroSkillEffects;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;

public class Cultist extends Hero {
    @Override
    public void attackTarget() {
        // While skillActive is set, the hit becomes a HeroSkillEffects actor taken from the libGDX
        // pool, bound to this unit and both sides' lists, and added as a child.
        if (skillActive) {
            HeroSkillEffects effect = Pools.obtain(HeroSkillEffects.class);
            effect.initWithUnit(this, allies, enemies, getName());
            addActor(effect);
        } else {
            attackWith(target);
        }
    }

    @Override
    public boolean beginIntro(String skillId) {
        // Returns false with no state change while a skill is running, so a second intro cannot
        // start on top of it.
        if (skillActive)
            return false;

        super.beginIntro(skillId);
        setState('A');
        return true;
    }

    @Override
    public Rectangle updateHitBox() {
        if (hitBox != null) {
            // Places the box 30 units right of bounds.x and a quarter of its own height below
            // bounds.y; with the 200-high box from createHitBoxes that is 50 units below.
            hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight()/4f);
        }
        return hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);

        if (idleAnim == null) {
            TextureRegion[] idle = new TextureRegion[8];

            for (int i = 0; i < idle.length; i++) {
                idle[i] = atlas.findRegion("Cultist_RED_Idle", i);

                if (i == 0) {
                    setBounds(spawnX, spawnY, 120, 64);
                }
            }

            speedScale = 2.38f;

            // The 120 by 64 base set on frame 0 times 2.38 gives about 285.6 by 152.3.
            setSize(getWidth() * speedScale, getHeight() * speedScale);
            idleAnim = new Animation<>(idleDuration / idle.length, idle);
        }

        rank = 'P';
    }

    @Override
    public void initHero(float cx, float footY, int x, String fileId, BattleStage stage, Array<Hero> enemies, Array<BattleUnit> playerUnits) {
        super.initHero(cx, footY, x, fileId, stage, enemies, playerUnits);
        loadAtlas(cx, footY);

        // loadAtlas has just set speedScale to 2.38, so every size below is about 285.6 by 152.3.
        walkWidth = 120 * speedScale;
        walkHeight = 64 * speedScale;

        attackWidth = 120 * speedScale;
        attackHeight = 64 * speedScale;

        skillWidth = 120 * speedScale;
        skillHeight = 64 * speedScale;

        if (walkAnim == null) {
            TextureRegion[] walk = new TextureRegion[12];

            for (int i = 0; i < walk.length; i++) {
                walk[i] = atlas.findRegion("Cultist_RED_Walk", i);
            }

            walkAnim = new Animation<>(walkDuration / walk.length, walk);

            TextureRegion[] attack = new TextureRegion[18];

            for (int i = 0; i < attack.length; i++) {
                attack[i] = atlas.findRegion("Cultist_RED_Attack", i);
            }

            // The hit lands at index 7 of the 18 attack frames, and attackFrameTime and
            // attackFrameDuration both get attackDuration divided by 18.
            hitFrame = 7;
            attackFrameTime = attackFrameDuration = attackDuration / attack.length;
            attackAnim = new Animation<>(attackFrameDuration, attack);

            TextureRegion[] death = new TextureRegion[11];

            for (int i = 0; i < death.length; i++) {
                death[i] = atlas.findRegion("Cultist_RED_DeathNoBlood", i);
            }

            // The 11 death frames are stored in skillAnim and together span deathDuration.
            skillAnim = new Animation<>(deathDuration / death.length, death);
        }
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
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
        // Spawn point is 115 left of the requested x. super.updateXy is not called.
        offsetX = 115;
        setSpawnPoint(x - offsetX, y);
    }
}
