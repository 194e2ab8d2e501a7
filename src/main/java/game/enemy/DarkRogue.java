/*
 * Drives a hero whose enemy-controlled attack alternates between two four-frame swings, and whose
 * player-controlled attack plays a six-frame skill animation that spawns a pooled MagicHeroSkill.
 * initHero must run first: it calls loadAtlas, which places the unit and builds the idle
 * animation. It then slices the other sheets into the shared animation fields, with hurtAnim
 * holding the second swing, deadAnim the skill and skillAnim the death frames. Each frame,
 * checkAttackEnd reads the same animation and stateTime that drawAttack draws. It fires
 * attackTarget once at the hit frame and calls resetState at the end, which flips variant for the
 * next swing.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.sound.BattleStage;
import game.skill.MagicHeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class DarkRogue extends Hero {

    /**
     * Reached from checkAttackEnd once per animation, after hitDone is set. The player path takes
     * a skill from the libGDX pool and attaches it as a child actor with this unit's allies,
     * enemies and name. The enemy path hits the current target directly.
     */
    @Override
    public void attackTarget() {
        if (playerControlled) {
            MagicHeroSkill skill = Pools.obtain(MagicHeroSkill.class);
            skill.initWithUnit(DarkRogue.this, DarkRogue.this.allies, DarkRogue.this.enemies, DarkRogue.this.getName());
            DarkRogue.this.addActor(skill);
        } else {
            DarkRogue.this.attackWith(DarkRogue.this.target);
        }
    }

    @Override
    public Rectangle getSettings() {
        // Adds back the 150 that updateXy subtracts from x. The y offset is 125, while
        // updateXy subtracts 124.
        this.bounds.setPosition(getX() + this.offsetX, getY() + 125.0f);
        // The same Rectangle is returned on every call, moved in place. updateHitBox reads its x
        // and y, so the hit box only follows the unit after this has moved it.
        return this.bounds;
    }

    /**
     * A player-controlled unit declines the intro and returns false without calling super.
     * Otherwise the base intro runs, state 'A' is set and true is returned.
     */
    @Override
    public boolean beginIntro(String effect_id) {
        if (this.playerControlled) {
            return false;
        }
        super.beginIntro(effect_id);
        setState('A');
        return true;
    }

    @Override
    public void checkAttackEnd() {
        // Each branch tests the same animation drawAttack draws for that mode. attackStarted keeps
        // attackTarget from running more than once until something clears it.
        if (this.playerControlled) {
            // Skill: six frames over 0.32 s, about 0.053 s each. Index 3 is reached at stateTime
            // 0.16, and the animation counts as finished once stateTime reaches 0.32.
            if (this.deadAnim.isAnimationFinished(this.stateTime)) {
                resetState();
                return;
            } else if (this.deadAnim.getKeyFrameIndex(this.stateTime) < 3 || this.hitDone) {
                return;
            }
        } else if (this.variant == 'a') {
            if (this.attackAnim.isAnimationFinished(this.stateTime)) {
                resetState();
                return;
            } else if (this.attackAnim.getKeyFrameIndex(this.stateTime) < this.hitFrame || this.hitDone) {
                return;
            }
        } else if (this.hurtAnim.isAnimationFinished(this.stateTime)) {
            resetState();
            return;
        } else if (this.hurtAnim.getKeyFrameIndex(this.stateTime) < this.hitFrame || this.hitDone) {
            return;
        }
        // Set before attackTarget so that later frames return early while the animation is still
        // on or past the hit frame.
        this.hitDone = true;
        attackTarget();
    }

    /**
     * Runs after every finished animation, including the player skill. Any variant other than 'a',
     * such as an unset one, becomes 'a'.
     */
    @Override
    public void resetState() {
        super.resetState();
        // Alternate between the two basic attacks
        if (this.variant == 'a') {
            this.variant = 'b';
        } else {
            this.variant = 'a';
        }
    }

    /**
     * Picks the same animation as checkAttackEnd for the current mode and draws nothing while
     * GameUtils.idleScreenShown is set. Facing left, the draw starts at getX() plus the width and
     * uses a negative width, which mirrors the frame into the box it fills when facing right.
     */
    @Override
    public void drawAttack(Batch batch, float x, float y) {
        TextureRegion frame;
        if (this.playerControlled) {
            if (GameUtils.idleScreenShown) {
                return;
            }
            frame = this.deadAnim.getKeyFrame(this.stateTime);
            batch.draw(frame, !this.facingLeft ? getX() : getX() + this.skillDrawWidth, getY(), !this.facingLeft ? this.skillDrawWidth : -this.skillDrawWidth, this.skillDrawHeight);
            return;
        } else if (this.variant == 'a') {
            if (GameUtils.idleScreenShown) {
                return;
            }
            frame = this.attackAnim.getKeyFrame(this.stateTime);
            batch.draw(frame, !this.facingLeft ? getX() : getX() + this.attackWidth, getY(), !this.facingLeft ? this.attackWidth : -this.attackWidth, this.attackHeight);
            return;
        } else if (GameUtils.idleScreenShown) {
            return;
        } else {
            frame = this.hurtAnim.getKeyFrame(this.stateTime);
            batch.draw(frame, !this.facingLeft ? getX() : getX() + this.attackWidth, getY(), !this.facingLeft ? this.attackWidth : -this.attackWidth, this.attackHeight);
            return;
        }
    }

    /**
     * Places the hit box 30 units right of bounds and a quarter of its own height below. With the
     * 180 by 200 box from createHitBoxes that is 50 units down. Returns null when no hit box
     * exists yet.
     */
    @Override
    public Rectangle updateHitBox() {
        if (this.hitBox != null) {
            this.hitBox.setPosition(this.bounds.x + 30.0f, this.bounds.y - (this.hitBox.getHeight() / 4.0f));
        }
        return this.hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        // Sets spawnX and spawnY, so it has to come before setBounds uses them.
        updateXy(x, y);
        setBounds(this.spawnX, this.spawnY, 375.0f, 375.0f);
        if (this.idleAnim == null) {
            TextureRegion[] walkFrames = new TextureRegion[10];
            TextureRegion walk = this.atlas.findRegion("darkRogueIdle");
            // Splits the idle sheet into ten equal columns in one row and copies row 0 in order.
            TextureRegion[][] walk2D = walk.split(walk.getRegionWidth() / 10, walk.getRegionHeight() / 1);
            int i2 = 0;
            int i3 = 0;
            while (i3 < 10) {
                walkFrames[i2] = walk2D[0][i3];
                i3++;
                i2++;
            }
            this.speedScale = 2.15f;
            // 2.15 × 170 = 365.5, so on the first load this replaces the 375 by 375 size from
            // setBounds. Later calls, with idleAnim already built, keep 375 by 375.
            setSize(2.15f * 170.0f, 2.15f * 170.0f);
            this.idleAnim = new Animation(this.idleDuration / 10, walkFrames);
        }
        this.rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int paramInt, String name, BattleStage stage, Array<Hero> mon, Array<BattleUnit> hero) {
        super.initHero(x, y, paramInt, name, stage, mon, hero);
        loadAtlas(x, y);
        // Every draw and logic size copies the size loadAtlas just left, so these lines must
        // follow loadAtlas.
        this.walkWidth = getWidth();
        this.walkHeight = getHeight();
        this.attackWidth = getWidth();
        this.attackHeight = getHeight();
        this.skillDrawWidth = getWidth();
        this.skillDrawHeight = getHeight();
        this.skillWidth = getWidth();
        this.skillHeight = getHeight();
        // Animations are built once, guarded by walkAnim; an instance that is initialised again
        // keeps its first set.
        if (this.walkAnim == null) {
            TextureRegion[] runFrames = new TextureRegion[8];
            TextureRegion walk = this.atlas.findRegion("darkRogueRun");
            TextureRegion[][] walk2D = walk.split(walk.getRegionWidth() / 8, walk.getRegionHeight() / 1);
            int i2 = 0;
            int i3 = 0;
            while (i2 < 8) {
                runFrames[i3] = walk2D[0][i2];
                i2++;
                i3++;
            }
            this.walkAnim = new Animation(this.walkDuration / 8, runFrames);
            TextureRegion[] attackFrames = new TextureRegion[4];
            TextureRegion attack1 = this.atlas.findRegion("darkRogueAttack1");
            TextureRegion[][] attack1_2D = attack1.split(attack1.getRegionWidth() / 4, attack1.getRegionHeight() / 1);
            i2 = 0;
            i3 = 0;
            while (i2 < 4) {
                attackFrames[i3] = attack1_2D[0][i2];
                i2++;
                i3++;
            }
            // The first swing hits on frame index 1 of 4. For example, with attackDuration 0.6
            // each frame lasts 0.15 s and the hit lands at stateTime 0.15.
            this.hitFrame = 1;
            this.attackFrameTime = this.attackDuration / 4.0f;
            this.attackFrameDuration = this.attackFrameTime;
            this.attackAnim = new Animation(this.attackFrameTime, attackFrames);
            TextureRegion[] attack2Frames = new TextureRegion[4];
            TextureRegion attack2 = this.atlas.findRegion("darkRogueAttack2");
            TextureRegion[][] attack2_2D = attack2.split(attack2.getRegionWidth() / 4, attack2.getRegionHeight() / 1);
            i2 = 0;
            i3 = 0;
            while (i2 < 4) {
                attack2Frames[i3] = attack2_2D[0][i2];
                i2++;
                i3++;
            }
            this.hurtHitFrame = 1;
            this.hurtFrameTime = this.attackDuration / 4.0f;
            this.hurtFrameDuration = this.hurtFrameTime;
            // The second swing is stored in hurtAnim, and onStatsChanged later rescales only this
            // animation.
            this.hurtAnim = new Animation(this.hurtFrameTime, attack2Frames);
            TextureRegion[] attack3Frames = new TextureRegion[6];
            TextureRegion attack3 = this.atlas.findRegion("darkRogueAttack3");
            TextureRegion[][] attack3_2D = attack3.split(attack3.getRegionWidth() / 6, attack3.getRegionHeight() / 1);
            i2 = 0;
            i3 = 0;
            while (i2 < 6) {
                attack3Frames[i3] = attack3_2D[0][i2];
                i2++;
                i3++;
            }
            // The skill animation has a fixed length of 0.32 s, independent of attackDuration.
            this.deadAnim = new Animation(0.32f / 6.0f, attack3Frames);
            TextureRegion[] dmgFrames = new TextureRegion[14];
            TextureRegion dmg = this.atlas.findRegion("darkRogueDeathBlood");
            TextureRegion[][] dmg2D = dmg.split(dmg.getRegionWidth() / 14, dmg.getRegionHeight() / 1);
            i2 = 0;
            i3 = 0;
            while (i2 < 14) {
                dmgFrames[i3] = dmg2D[0][i2];
                i2++;
                i3++;
            }
            // The death frames are stored in skillAnim and spread over deathDuration.
            this.skillAnim = new Animation(this.deathDuration / 14, dmgFrames);
        }
    }

    /**
     * Spreads attackSpeed over the second swing's frames, so that swing lasts attackSpeed seconds.
     * With 4 frames and attackSpeed 0.8, each frame gets 0.2 s. The animation is only updated when
     * the duration actually changes.
     */
    @Override
    public void onStatsChanged(float attackSpeed, float castSpeed) {
        this.hurtFrameDuration = attackSpeed / ((float) this.hurtAnim.getKeyFrames().length);
        this.hurtFrameTime = this.hurtFrameDuration;
        if (this.hurtAnim.getFrameDuration() != this.hurtFrameTime) {
            this.hurtAnim.setFrameDuration(this.hurtFrameTime);
        }
    }

    /**
     * Relies on super to create hitBox before resizing it.
     */
    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        this.hitBox.setSize(180.0f, 200.0f);
    }

    @Override
    public void act(float dt) {
        // The AI updates after the base act on each frame.
        super.act(dt);
        updateAi(dt);
    }

    @Override
    public void loadHeroData() {
        super.loadHeroData();
    }

    /**
     * Shifts the spawn point 150 left and 124 down, and stores offsetX for getSettings to add
     * back. For example, x = 500, y = 300 gives a spawn of (350, 176).
     */
    @Override
    public void updateXy(float x, float y) {
        this.offsetX = 150.0f;
        setSpawnPoint(x - 150.0f, y - 124.0f);
    }
}
