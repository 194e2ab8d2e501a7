/*
 * Sets up a Hero from numbered atlas regions drawn at a 2.3 scale. initHero derives each action's
 * size from fixed base sizes times speedScale, then builds the run, attack, spellcast and
 * death-based skill animations once. With playerControlled set, the attack plays the 13-frame
 * spellcast through hurtAnim at castWidth by castHeight, fires at hurtHitFrame 8, and resolves
 * through a pooled HeroSpellEffect. Otherwise the 15-frame attackAnim fires at hitFrame 7 and
 * calls attackWith on the target. updateXy shifts the spawn point 85 left.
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

public class Necromancer extends Hero {
    public Necromancer() {

    }

    @Override
    public void attackTarget() {
        // In battle the attack is resolved by a skill effect taken from the Pools,
        // initialised with this unit's allies, enemies and unit type.
        if (this.playerControlled) {
            HeroSpellEffect spellEffect = Pools.obtain(HeroSpellEffect.class);
            spellEffect.initWithUnit(this, this.allies, this.enemies, this.getName());
            this.addActor(spellEffect);
        } else {
            this.attackWith(this.target);
        }

    }

    @Override
    public boolean beginIntro(String tag) {
        if (this.playerControlled) {
            return false;
        } else {
            super.beginIntro(tag);
            this.setState('A');
            return true;
        }
    }

    @Override
    public void checkAttackEnd() {
        if (this.playerControlled) {
            if (this.hurtAnim.isAnimationFinished(this.stateTime)) {
                this.resetState();
            } else if (this.hurtAnim.getKeyFrameIndex(this.stateTime) >= this.hurtHitFrame) {
                if (!this.hitDone) {
                    this.hitDone = true;
                    this.attackTarget();
                }
            }
        } else if (this.attackAnim.isAnimationFinished(this.stateTime)) {
            this.resetState();
        } else if (this.attackAnim.getKeyFrameIndex(this.stateTime) >= this.hitFrame) {
            if (!this.hitDone) {
                this.hitDone = true;
                this.attackTarget();
            }
        }

    }

    @Override
    public void drawAttack(Batch batch, float elapsed, float delta) {
        float x;
        float y;
        float width;
        float height;
        TextureRegion frame;
        if (this.playerControlled) {
            if (GameUtils.idleScreenShown) {
                return;
            }

            frame = this.hurtAnim.getKeyFrame(this.stateTime);
            // The spellcast draws at castWidth by castHeight, 100*2.3 = 230 by 64*2.3 = 147.2,
            // mirrored by a negative width when facing left.
            x = !this.facingLeft ? this.getX() : this.getX() + this.castWidth;
            y = this.getY();
            width = !this.facingLeft ? this.castWidth : -this.castWidth;
            height = this.castHeight;
            batch.draw(frame, x, y, width, height);
        } else {
            if (GameUtils.idleScreenShown) {
                return;
            }

            frame = this.attackAnim.getKeyFrame(this.stateTime);
            // The attack frame is taller: 230 by 80*2.3 = 184.
            x = !this.facingLeft ? this.getX() : this.getX() + this.attackWidth;
            y = this.getY();
            width = !this.facingLeft ? this.attackWidth : -this.attackWidth;
            height = this.attackHeight;
            batch.draw(frame, x, y, width, height);
        }

    }

    @Override
    public Rectangle updateHitBox() {
        if (this.hitBox != null) {
            this.hitBox.setPosition(this.bounds.x + 30.0F, this.bounds.y - this.hitBox.getHeight() / 4.0F);
        }

        return this.hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        this.updateXy(x, y);
        // Set before the idleAnim check, so speedScale holds 2.3 after every load. initHero relies
        // on that when computing sizes.
        this.speedScale = 2.3F;
        if (this.idleAnim == null) {
            TextureRegion[] frames = new TextureRegion[11];

            for (int i = 0; i < 11; ++i) {
                frames[i] = this.atlas.findRegion("Necromancer_Idle", i);
                if (i == 0) {
                    // Base bounds of 100x64 at the spawn point, scaled below to 230 by 147.2.
                    this.setBounds(this.spawnX, this.spawnY, 100.0F, 64.0F);
                }
            }

            this.setSize(this.getWidth() * this.speedScale, this.getHeight() * this.speedScale);
            this.idleAnim = new Animation(this.idleDuration / (float)frames.length, frames);
        }

        this.rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int stick, String unitType, BattleStage onComplete, Array<Hero> allies, Array<BattleUnit> enemies) {
        super.initHero(x, y, stick, unitType, onComplete, allies, enemies);
        this.loadAtlas(x, y);
        // Sizes come from fixed base dimensions, not getWidth(), so they do not depend on whether
        // the idle branch ran.
        float scale = this.speedScale;
        this.walkWidth = 100.0F * scale;
        this.walkHeight = 64.0F * scale;
        this.attackWidth = 100.0F * scale;
        this.attackHeight = 80.0F * scale;
        this.castWidth = 100.0F * scale;
        this.castHeight = 64.0F * scale;
        this.skillWidth = 100.0F * scale;
        this.skillHeight = 64.0F * scale;
        if (this.walkAnim == null) {
            TextureRegion[] frames = new TextureRegion[8];

            int i;
            for (i = 0; i < 8; ++i) {
                frames[i] = this.atlas.findRegion("Necromancer_Run", i);
            }

            this.walkAnim = new Animation(this.walkDuration / (float)frames.length, frames);
            TextureRegion[] atkframes = new TextureRegion[15];

            for (i = 0; i < 15; ++i) {
                atkframes[i] = this.atlas.findRegion("Necromancer_Attack", i);
            }

            this.hitFrame = 7;
            this.attackFrameDuration = this.attackDuration / (float)atkframes.length;
            this.attackFrameTime = this.attackDuration / (float)atkframes.length;
            this.attackAnim = new Animation(this.attackDuration / (float)atkframes.length, atkframes);
            TextureRegion[] spellframes = new TextureRegion[13];

            for (i = 0; i < 13; ++i) {
                spellframes[i] = this.atlas.findRegion("Necromancer_Spellcast", i);
            }

            this.hurtHitFrame = 8;
            // hurtFrameDuration is attackDuration * 1.2 / 13, which the animation below does not
            // use. For example, with attackDuration 1.5 it is about 0.138, while each spellcast
            // frame lasts 1.5 / 15 = 0.1.
            this.hurtFrameDuration = this.attackDuration * 1.2F / (float)spellframes.length;
            // The spellcast animation plays at the attack frame time.
            this.hurtFrameTime = this.attackFrameDuration;
            this.hurtAnim = new Animation(this.hurtFrameTime, spellframes);
            TextureRegion[] skillframes = new TextureRegion[14];

            for (i = 0; i < 14; ++i) {
                skillframes[i] = this.atlas.findRegion("Necromancer_DeathNoBlood", i);
            }

            // The skill animation spreads deathDuration over the 14 death frames.
            this.skillAnim = new Animation(this.deathDuration / (float)skillframes.length, skillframes);
        }

    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        // A wider 320x200 box. updateHitBox places it 30 right of the bounds and 50 below them.
        this.hitBox.setSize(320.0F, 200.0F);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        this.updateAi(delta);
    }

    @Override
    public void loadHeroData() {
        super.loadHeroData();
        this.cooldown = 0.1F;
    }

    @Override
    public void updateXy(float x, float y) {
        this.offsetX = 85.0F;
        // Spawn shifted 85 left, with offsetX recording the same 85.
        this.setSpawnPoint(x - 85.0F, y);
    }
}
