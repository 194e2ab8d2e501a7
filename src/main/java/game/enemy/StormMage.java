/*
 * Defines an enemy hero whose plain attack is drawn from a wider 128 by 100 frame shifted 65 units
 * left, while its walk and skill sizes use a 64 by 64 base. loadAtlas sets speedScale to 2.36 on
 * every call but builds the idle animation only once. initHero then derives all sizes from
 * speedScale and builds the run, attack and death animations. When a hit lands, attackTarget
 * either adds a pooled HeroSpellEffect while skillActive is set or hits the current target. act
 * runs updateAi after the superclass update.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import game.skill.HeroSpellEffect;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

public class StormMage extends Hero {
    @Override
    public void attackTarget() {
        // In skill mode the hit becomes a HeroSpellEffect from the libGDX pool, added as a child;
        // otherwise attackWith strikes the current target.
        if (skillActive) {
            HeroSpellEffect effect = Pools.obtain(HeroSpellEffect.class);
            effect.initWithUnit(this, allies, enemies, getName());
            addActor(effect);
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
    public void drawAttack(Batch batch, float parentAlpha, float dt) {
        // Only the attack frame is drawn, and nothing at all while GameUtils.idleScreenShown is
        // set. Facing right, the frame starts 65 units left of getX(). Facing left, it starts at
        // getX() + attackWidth with a negative width.
        if (!GameUtils.idleScreenShown)
            batch.draw(
                attackAnim.getKeyFrame(stateTime),
                !facingLeft ? getX() - 65 : getX() + attackWidth,
                getY(),
                !facingLeft ? attackWidth : -attackWidth,
                attackHeight
            );
    }

    @Override
    public Rectangle updateHitBox() {
        if (hitBox != null) {
            hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight()/4f);
        }
        return hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);

        // Set outside the null check, so speedScale is 2.36 even on calls where the animations
        // already exist.
        speedScale = 2.36f;

        if (idleAnim == null) {
            TextureRegion[] idle = new TextureRegion[14];

            for (int i = 0; i < idle.length; i++) {
                idle[i] = atlas.findRegion("StormMage_Blue_Idle", i);

                if (i == 0) {
                    setBounds(spawnX, spawnY, 64, 64);
                }
            }

            // The 64 by 64 base times 2.36 gives about 151 by 151.
            setSize(getWidth() * speedScale, getHeight() * speedScale);
            idleAnim = new Animation<>(idleDuration / idle.length, idle);
        }

        rank = 'P';
    }

    @Override
    public void initHero(float cx, float footY, int x, String fileId, BattleStage stage, Array<Hero> enemies, Array<BattleUnit> playerUnits) {
        super.initHero(cx, footY, x, fileId, stage, enemies, playerUnits);
        loadAtlas(cx, footY);

        walkWidth = 64 * speedScale;
        walkHeight = 64 * speedScale;

        // The attack frame uses a 128 by 100 base, about 302 by 236 after scaling, so it is larger
        // than the 151 square used for walking and skills.
        attackWidth = 128 * speedScale;
        attackHeight = 100 * speedScale;

        skillWidth = 64 * speedScale;
        skillHeight = 64 * speedScale;

        if (walkAnim == null) {
            TextureRegion[] walk = new TextureRegion[10];

            for (int i = 0; i < walk.length; i++) {
                walk[i] = atlas.findRegion("StormMage_Blue_Run", i);
            }

            // Run frames use a fixed 0.05 seconds each instead of walkDuration, so the 10-frame
            // cycle lasts 0.5 seconds.
            walkAnim = new Animation<>(0.05f, walk);

            TextureRegion[] attack = new TextureRegion[18];

            for (int i = 0; i < attack.length; i++) {
                attack[i] = atlas.findRegion("StormMage_Blue_Attack", i);
            }

            // The hit lands at index 7 of the 18 attack frames, each lasting attackDuration
            // divided by 18.
            hitFrame = 7;
            attackFrameTime = attackFrameDuration = attackDuration / attack.length;
            attackAnim = new Animation<>(attackFrameDuration, attack);

            TextureRegion[] death = new TextureRegion[15];

            for (int i = 0; i < death.length; i++) {
                death[i] = atlas.findRegion("StormMage_Blue_DeathNoBlood", i);
            }

            // The 15 death frames are stored in skillAnim and together span deathDuration.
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
        // Puts the spawn point 40 left of the requested x at the same y.
        offsetX = 40;
        setSpawnPoint(x - offsetX, y);
    }
}
