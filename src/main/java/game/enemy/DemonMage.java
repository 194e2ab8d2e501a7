/*
 * Drives a hero cut from one sprite sheet of 16 columns by 8 rows. Its enemy-controlled attack
 * switches between a direct melee hit (variant 'a') and a pooled HeroSpellEffect (variant 'b').
 * beginIntro starts it on the spell, and resetState keeps that choice until castTimer reaches
 * castDuration; act advances castTimer while the game is not paused. loadAtlas must run before the
 * animation setup in initHero, because it stores the sheet both use. checkAttackEnd and drawAttack
 * read the same animation and stateTime for each mode, and attackTarget fires once at the hit
 * frame.
 */
package game.enemy;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.sound.BattleStage;
import app.sound.SoundManager;
import game.skill.HeroSpellEffect;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class DemonMage extends Hero {
    /**
     * Region for the whole sheet, looked up in loadAtlas and split again in initHero; it stays
     * null until loadAtlas has built the idle animation.
     */
    AtlasRegion sheet;
    // castTimer grows in act; castDuration is a placeholder value, the real one is not known.
    float castTimer = 0, castDuration = 5.0f;

    /**
     * Only the enemy-controlled path acts here: 'a' hits the target directly and 'b' attaches a
     * spell effect from the pool. Any other variant, and every player-controlled call, does
     * nothing.
     */
    @Override
    public void attackTarget() {
        if (!playerControlled) {
            if (this.variant == 'a') {
                DemonMage.this.attackWith(DemonMage.this.target);
            } else if (this.variant == 'b') {
                HeroSpellEffect effect = Pools.obtain(HeroSpellEffect.class);
                effect.initWithUnit(DemonMage.this, DemonMage.this.allies, DemonMage.this.enemies, DemonMage.this.getName());
                DemonMage.this.addActor(effect);
            }
        }
    }

    /**
     * Puts the next attack back on the melee variant after the base combo reset.
     */
    @Override
    public void resetCombo() {
        super.resetCombo();
        this.variant = 'a';
    }

    @Override
    public Rectangle getSettings() {
        // Adds back the 180 and 40 that updateXy subtracts.
        this.bounds.setPosition(getX() + this.offsetX, getY() + 40.0f);
        return this.bounds;
    }

    /**
     * Unlike the base intro, this forces variant to 'b', so the opening attack is the spell.
     * Player-controlled units return false before any of this.
     */
    @Override
    public boolean beginIntro(String effect_id) {
        if (this.playerControlled) {
            return false;
        }
        super.beginIntro(effect_id);
        this.variant = 'b';
        setState('A');
        return true;
    }

    @Override
    public void checkAttackEnd() {
        // Player skill: 14 frames over 0.45 s, about 0.032 s each. The sound plays at index 4
        // (stateTime ≈ 0.129) and the hit lands at index 6 (≈ 0.193).
        if (this.playerControlled) {
            if (this.deadAnim.isAnimationFinished(this.stateTime)) {
                resetState();
                return;
            }
            int frame = this.deadAnim.getKeyFrameIndex(this.stateTime);
            // Play the buff sound once, partway through the animation
            if (frame >= 4 && !this.skillBlocked) {
                this.skillBlocked = true;
                SoundManager.getInstance().playSoundSafely("Dark_Magic_Buff_03");
            }
            if (frame < 6 || this.hitDone) {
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
        } else if (this.hurtAnim.getKeyFrameIndex(this.stateTime) < this.hurtHitFrame || this.hitDone) {
            return;
        }
        this.hitDone = true;
        attackTarget();
    }

    @Override
    public void resetState() {
        super.resetState();
        // Once castTimer has reached castDuration (5.0), every reset picks melee; before that, the
        // variant stays as it was.
        if (this.castTimer >= this.castDuration) {
            this.variant = 'a';
        }
        // Overwrites whatever stateTime the base reset left: 1.0 for 'a', 0.4 for any other
        // variant.
        this.stateTime = this.variant == 'a' ? 1.0f : 0.4f;
    }

    /**
     * Uses the same mode-to-animation mapping as checkAttackEnd. Nothing is drawn while the idle
     * screen flag is set, and when facing left the frame is mirrored by a negative width, offset
     * by that width.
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
     * With the 200-unit-high box, the hit box sits 30 right of bounds and 50 below.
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
            // Bounds are only set on the first load, while idleAnim is still null; later loads
            // keep the current size.
            setBounds(this.spawnX, this.spawnY, 419.0f, 335.0f);
            TextureRegion[] idleFrames = new TextureRegion[8];
            this.sheet = this.atlas.findRegion("DemonMage");
            // The sheet is a grid of 16 columns by 8 rows, one animation per row
            TextureRegion[][] walk2D = this.sheet.split(this.sheet.getRegionWidth() / 16, this.sheet.getRegionHeight() / 8);
            int i2 = 0;
            int i3 = 0;
            // The idle animation uses the first 8 cells of row 0.
            while (i2 < 8) {
                idleFrames[i3] = walk2D[0][i2];
                i2++;
                i3++;
            }
            this.idleAnim = new Animation(this.idleDuration / 8, idleFrames);
        }
        this.rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int paramInt, String name, BattleStage stage, Array<Hero> mon, Array<BattleUnit> hero) {
        super.initHero(x, y, paramInt, name, stage, mon, hero);
        loadAtlas(x, y);
        // All sizes take the size loadAtlas left, which is 419 by 335 on a first load.
        this.walkWidth = getWidth();
        this.walkHeight = getHeight();
        this.attackWidth = getWidth();
        this.attackHeight = getHeight();
        this.skillDrawWidth = getWidth();
        this.skillDrawHeight = getHeight();
        this.skillWidth = getWidth();
        this.skillHeight = getHeight();
        if (this.walkAnim == null) {
            TextureRegion[] runFrames = new TextureRegion[8];
            // Splits the stored sheet again, so loadAtlas must already have set it. The rows used
            // are 1 for run, 3 for melee, 5 for spell, 4 for the player skill and 7 for death.
            TextureRegion[][] walk2D = this.sheet.split(this.sheet.getRegionWidth() / 16, this.sheet.getRegionHeight() / 8);
            int i2 = 0;
            int i3 = 0;
            while (i2 < 8) {
                runFrames[i3] = walk2D[1][i2];
                i2++;
                i3++;
            }
            this.walkAnim = new Animation(this.walkDuration / 8, runFrames);
            TextureRegion[] attackFrames = new TextureRegion[8];
            i2 = 0;
            i3 = 0;
            while (i2 < 8) {
                attackFrames[i3] = walk2D[3][i2];
                i2++;
                i3++;
            }
            this.hitFrame = 4;
            // The melee frame time is attackDuration/8, so the hit at index 4 lands halfway
            // through the swing.
            this.attackFrameTime = this.attackDuration / 8.0f;
            this.attackFrameDuration = this.attackFrameTime;
            this.attackAnim = new Animation(this.attackFrameTime, attackFrames);
            TextureRegion[] skillFrames = new TextureRegion[11];
            i2 = 0;
            i3 = 0;
            while (i2 < 11) {
                skillFrames[i3] = walk2D[5][i2];
                i2++;
                i3++;
            }
            this.hurtHitFrame = 6;
            // The spell lasts a fixed 0.27 s, whatever attackDuration is.
            this.hurtFrameTime = 0.27f / 11.0f;
            this.hurtFrameDuration = this.hurtFrameTime;
            this.hurtAnim = new Animation(this.hurtFrameTime, skillFrames);
            TextureRegion[] deadFrames = new TextureRegion[14];
            i2 = 0;
            i3 = 0;
            while (i2 < 14) {
                deadFrames[i3] = walk2D[4][i2];
                i2++;
                i3++;
            }
            // The player skill is stored in deadAnim with a fixed total of 0.45 s.
            this.deadAnim = new Animation(0.45f / 14.0f, deadFrames);
            TextureRegion[] dmgFrames = new TextureRegion[12];
            i2 = 0;
            i3 = 0;
            while (i2 < 12) {
                dmgFrames[i3] = walk2D[7][i2];
                i2++;
                i3++;
            }
            // The death frames are stored in skillAnim and spread over deathDuration.
            this.skillAnim = new Animation(this.deathDuration / 12.0f, dmgFrames);
        }
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        this.hitBox.setSize(180.0f, 200.0f);
    }

    @Override
    public void act(float dt) {
        super.act(dt);
        updateAi(dt);
        // castTimer only counts unpaused time. Starting from 0, five unpaused seconds later the
        // next reset switches to melee.
        if (!GameUtils.paused) {
            this.castTimer += dt;
        }
    }

    @Override
    public void loadHeroData() {
        super.loadHeroData();
        // Set after super, so 0.1 replaces whatever cooldown the base load assigned.
        this.cooldown = 0.1f;
    }

    /**
     * For example, x = 500, y = 300 gives a spawn of (320, 260). getSettings adds 180 and 40 back,
     * which puts bounds at (500, 300) while the actor sits at the spawn point.
     */
    @Override
    public void updateXy(float x, float y) {
        this.offsetX = 180.0f;
        setSpawnPoint(x - 180.0f, y - 40.0f);
    }
}
