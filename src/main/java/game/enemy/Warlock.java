/*
 * Drives a hero built from individually indexed atlas frames. Enemy-controlled, it plays a
 * 13-frame attack and hits its target directly; player-controlled, it plays a 14-frame spellcast
 * that attaches a single reused DarkSpellSkill. The spell is created on first use, detached by
 * resetCombo while it is on a stage, and reset by loadHeroData. initHero must follow loadAtlas,
 * because every draw size is a base pixel size multiplied by the speedScale that loadAtlas sets.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Array;
import app.sound.BattleStage;
import game.skill.DarkSpellSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class Warlock extends Hero {
    DarkSpellSkill spell;

    @Override
    public void attackTarget() {
        if (playerControlled) {
            // The spell instance is created once and reused
            if (this.spell == null) {
                this.spell = new DarkSpellSkill();
            }
            // setupBattle runs before each addActor, binding the same object again to this unit's
            // current allies and enemies.
            this.spell.setupBattle(Warlock.this, Warlock.this.allies, Warlock.this.enemies, Warlock.this.getName());
            Warlock.this.addActor(this.spell);
            return;
        }
        Warlock.this.attackWith(Warlock.this.target);
    }

    @Override
    public void resetCombo() {
        super.resetCombo();
        // getStage() is non-null only while the spell is attached, so remove only runs then.
        if (this.spell != null && this.spell.getStage() != null) {
            this.spell.remove();
        }
    }

    /**
     * Player-controlled units decline the intro with false; otherwise state 'A' follows the base
     * intro.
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
        // The player spellcast hits at hurtHitFrame 8 of 14. For example, with attackDuration 1.0
        // each frame lasts about 0.086 s, so the hit lands near stateTime 0.69 and the cast ends
        // at 1.2.
        if (this.playerControlled) {
            if (this.hurtAnim.isAnimationFinished(this.stateTime)) {
                resetState();
                return;
            } else if (this.hurtAnim.getKeyFrameIndex(this.stateTime) < this.hurtHitFrame || this.hitDone) {
                return;
            }
        } else if (this.attackAnim.isAnimationFinished(this.stateTime)) {
            resetState();
            return;
        } else if (this.attackAnim.getKeyFrameIndex(this.stateTime) < this.hitFrame || this.hitDone) {
            return;
        }
        this.hitDone = true;
        attackTarget();
    }

    /**
     * Facing right, the frame starts 45 units left of getX(). Facing left, it is mirrored by a
     * negative width starting at getX() plus that width, without the 45-unit shift.
     */
    @Override
    public void drawAttack(Batch batch, float x, float y) {
        TextureRegion frame;
        if (this.playerControlled) {
            if (GameUtils.idleScreenShown) {
                return;
            }
            frame = this.hurtAnim.getKeyFrame(this.stateTime);
            batch.draw(frame, !this.facingLeft ? getX() - 45.0f : getX() + this.skillDrawWidth, getY(), !this.facingLeft ? this.skillDrawWidth : -this.skillDrawWidth, this.skillDrawHeight);
            return;
        } else if (GameUtils.idleScreenShown) {
            return;
        } else {
            frame = this.attackAnim.getKeyFrame(this.stateTime);
            batch.draw(frame, !this.facingLeft ? getX() - 45.0f : getX() + this.attackWidth, getY(), !this.facingLeft ? this.attackWidth : -this.attackWidth, this.attackHeight);
            return;
        }
    }

    /**
     * With the 320 by 200 box, the hit box sits 30 right of bounds and 50 below.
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
        updateXy(x, y);
        if (this.idleAnim == null) {
            TextureRegion[] idleFrames = new TextureRegion[12];
            // Frames come from the indexed regions Warlock_Idle 0 to 11 rather than from a split
            // sheet. Bounds are set once, at index 0, to a base of 64 by 64.
            for (int p = 0; p < 12; p++) {
                idleFrames[p] = this.atlas.findRegion("Warlock_Idle", p);
                if (p == 0) {
                    setBounds(this.spawnX, this.spawnY, 64.0f, 64.0f);
                }
            }
            this.speedScale = 2.36f;
            // Scales that base by 2.36 to 151.04 by 151.04, on the first load only.
            setSize(getWidth() * this.speedScale, getHeight() * this.speedScale);
            this.idleAnim = new Animation(this.idleDuration / 12, idleFrames);
        }
        this.rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int paramInt, String name, BattleStage stage, Array<Hero> mon, Array<BattleUnit> hero) {
        super.initHero(x, y, paramInt, name, stage, mon, hero);
        loadAtlas(x, y);
        // Each size multiplies a base pixel size by speedScale: walk and skill 64 → 151.04, attack
        // 100 → 236, and skill draw 100 by 80 → 236 by 188.8.
        this.walkWidth = 64.0f * this.speedScale;
        this.walkHeight = 64.0f * this.speedScale;
        this.attackWidth = 100.0f * this.speedScale;
        this.attackHeight = 100.0f * this.speedScale;
        this.skillDrawWidth = 100.0f * this.speedScale;
        this.skillDrawHeight = 80.0f * this.speedScale;
        this.skillWidth = 64.0f * this.speedScale;
        this.skillHeight = 64.0f * this.speedScale;
        if (this.walkAnim == null) {
            int i;
            TextureRegion[] runFrames = new TextureRegion[8];
            i = 0;
            for (int i2 = 0; i2 < 8; i2++) {
                runFrames[i2] = this.atlas.findRegion("Warlock_Run", i2);
            }
            this.walkAnim = new Animation(this.walkDuration / 8, runFrames);
            TextureRegion[] attackFrames = new TextureRegion[13];
            for (i = 0; i < 13; i++) {
                attackFrames[i] = this.atlas.findRegion("Warlock_Attack", i);
            }
            this.hitFrame = 6;
            // The attack spreads 13 frames over attackDuration.
            this.attackFrameTime = this.attackDuration / 13.0f;
            this.attackFrameDuration = this.attackFrameTime;
            this.attackAnim = new Animation(this.attackFrameTime, attackFrames);
            TextureRegion[] skillFrames = new TextureRegion[14];
            for (i = 0; i < 14; i++) {
                skillFrames[i] = this.atlas.findRegion("Warlock_Spellcast", i);
            }
            this.hurtHitFrame = 8;
            // The spellcast runs for 1.2 times attackDuration across 14 frames and is stored in
            // hurtAnim.
            this.hurtFrameTime = (this.attackDuration * 1.2f) / 14.0f;
            this.hurtFrameDuration = this.hurtFrameTime;
            this.hurtAnim = new Animation(this.hurtFrameTime, skillFrames);
            TextureRegion[] dmgFrames = new TextureRegion[13];
            for (i = 0; i < 13; i++) {
                dmgFrames[i] = this.atlas.findRegion("Warlock_DeathNoBlood", i);
            }
            // The death frames are stored in skillAnim.
            this.skillAnim = new Animation(this.deathDuration / 13.0f, dmgFrames);
        }
    }

    /**
     * A wider 320 by 200 box than the 180 by 200 box the other two heroes use.
     */
    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        this.hitBox.setSize(320.0f, 200.0f);
    }

    @Override
    public void act(float dt) {
        super.act(dt);
        updateAi(dt);
    }

    @Override
    public void loadHeroData() {
        super.loadHeroData();
        this.cooldown = 0.1f;
        // The spell is only reset once an earlier player attack has created it.
        if (this.spell != null) {
            this.spell.reset();
        }
    }

    /**
     * The spawn point is 47 left of and 1 above the given point; for example, (500, 300) gives a
     * spawn of (453, 301).
     */
    @Override
    public void updateXy(float x, float y) {
        this.offsetX = 47.0f;
        setSpawnPoint(x - 47.0f, 1.0f + y);
    }
}
