/*
 * Sets up a Hero whose frames all come from one sheet region, split into an 8x8 grid. Row 5 gives
 * the idle frames, row 0 walk, row 3 attack and row 1 skill. With playerControlled set, the attack
 * plays through hurtAnim at a fixed 0.52 seconds and fires at key frame 4. Otherwise attackAnim
 * plays and fires at hitFrame 6. Either way, attackTarget adds a pooled HeroSkills effect and
 * never calls attackWith. loadAtlas stores the sheet in atlas3 and initHero splits it again, so
 * loadAtlas has to run first.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import game.skill.HeroSkills;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

public class ArcherHero extends Hero {
    /**
     * The sheet region found in loadAtlas. initHero reuses it to build the walk, attack and skill
     * frames.
     */
    AtlasRegion atlas3;

    public ArcherHero() {

    }

    @Override
    public void attackTarget() {
        HeroSkills skillEffect;
        // Both branches play the skill. Outside battle it is initialised with the fixed unit type
        // "arcaneArcherHero2" instead of getName().
        if (this.playerControlled) {
            skillEffect = Pools.obtain(HeroSkills.class);
            skillEffect.initWithUnit(this, this.allies, this.enemies, this.getName());
            this.addActor(skillEffect);
        } else {
            skillEffect = Pools.obtain(HeroSkills.class);
            skillEffect.initWithUnit(this, this.allies, this.enemies, "arcaneArcherHero2");
            this.addActor(skillEffect);
        }

    }

    @Override
    public Rectangle getSettings() {
        // Raises the bounds by 40, while updateXy lowers the spawn by 35 and shifts it 70 left.
        // At its spawn point the bounds end at the given x and 5 above the given y.
        this.bounds.setPosition(this.getX() + this.offsetX, this.getY() + 40.0F);
        return this.bounds;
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
            // hurtAnim ends the state once finished. Before that, hitDone limits attackTarget to
            // one call once the key frame index reaches 4.
            if (this.hurtAnim.isAnimationFinished(this.stateTime)) {
                this.resetState();
            } else if (this.hurtAnim.getKeyFrameIndex(this.stateTime) >= 4) {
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
        TextureRegion frame;
        if (this.playerControlled) {
            // Nothing is drawn while the idle screen is shown.
            if (GameUtils.idleScreenShown) {
                return;
            }

            frame = this.hurtAnim.getKeyFrame(this.stateTime);
            // Facing left mirrors the frame by drawing from x + attackWidth with a negative width,
            // so it covers the same area flipped.
            x = !this.facingLeft ? this.getX() : this.getX() + this.attackWidth;
            y = this.getY();
            width = !this.facingLeft ? this.attackWidth : -this.attackWidth;
            batch.draw(frame, x, y, width, this.attackHeight);
        } else {
            if (GameUtils.idleScreenShown) {
                return;
            }

            frame = this.attackAnim.getKeyFrame(this.stateTime);
            x = !this.facingLeft ? this.getX() : this.getX() + this.attackWidth;
            y = this.getY();
            width = !this.facingLeft ? this.attackWidth : -this.attackWidth;
            batch.draw(frame, x, y, width, this.attackHeight);
        }

    }

    @Override
    public Rectangle updateHitBox() {
        if (this.hitBox != null) {
            // Same placement as the other heroes: 30 right of the bounds, and 50 below them for
            // the 200-high box.
            this.hitBox.setPosition(this.bounds.x + 30.0F, this.bounds.y - this.hitBox.getHeight() / 4.0F);
        }

        return this.hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        this.updateXy(x, y);
        if (this.idleAnim == null) {
            // Bounds of 184x184 at the spawn point. No scale factor is applied after this.
            this.setBounds(this.spawnX, this.spawnY, 184.0F, 184.0F);
            TextureRegion[] frames = new TextureRegion[4];
            this.atlas3 = this.atlas.findRegion("archerHero");
            // The sprite sheet holds 8 columns and 8 rows of frames.
            TextureRegion[][] split = this.atlas3.split(this.atlas3.getRegionWidth() / 8, this.atlas3.getRegionHeight() / 8);

            int i;
            int f;
            for (i = 0; i < 4; ++i) {
                f = i;
                // Idle uses the first 4 cells of row 5.
                frames[i] = split[5][f];
            }

            this.idleAnim = new Animation(this.idleDuration / (float)frames.length, frames);
        }

        this.rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int stick, String unitType, BattleStage onComplete, Array<Hero> allies, Array<BattleUnit> enemies) {
        super.initHero(x, y, stick, unitType, onComplete, allies, enemies);
        this.loadAtlas(x, y);
        this.walkWidth = this.getWidth();
        this.walkHeight = this.getHeight();
        this.attackWidth = this.getWidth();
        this.attackHeight = this.getHeight();
        this.skillWidth = this.getWidth();
        this.skillHeight = this.getHeight();
        if (this.walkAnim == null) {
            TextureRegion[] frames = new TextureRegion[8];
            // Uses the same 8x8 grid as loadAtlas, so the row indices refer to the same cells.
            TextureRegion[][] split = this.atlas3.split(this.atlas3.getRegionWidth() / 8, this.atlas3.getRegionHeight() / 8);

            int i;
            int f;
            for (i = 0; i < 8; ++i) {
                f = i;
                frames[i] = split[0][f];
            }

            this.walkAnim = new Animation(this.walkDuration / (float)frames.length, frames);
            TextureRegion[] atkframes = new TextureRegion[7];

            for (i = 0; i < 7; ++i) {
                f = i;
                atkframes[i] = split[3][f];
            }

            this.hitFrame = 6;
            this.attackFrameDuration = this.attackDuration / (float)atkframes.length;
            this.attackFrameTime = this.attackDuration / (float)atkframes.length;
            this.attackAnim = new Animation(this.attackFrameTime, atkframes);
            // hurtAnim reuses the 7 attack frames at a fixed 0.52 s total, about 0.074 s each,
            // whatever attackDuration is.
            this.hurtAnim = new Animation(0.52F / (float)atkframes.length, atkframes);
            TextureRegion[] skillframes = new TextureRegion[8];

            for (i = 0; i < 8; ++i) {
                f = i;
                skillframes[i] = split[1][f];
            }

            // The frame time divides by frames.length, which is the 8 walk frames. That matches
            // the 8 skill frames here.
            this.skillAnim = new Animation(this.deathDuration / (float)frames.length, skillframes);
        }

    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        this.hitBox.setSize(180.0F, 200.0F);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        this.updateAi(delta);
    }

    @Override
    public void loadHeroData() {
        super.loadHeroData();
        // Applied after the base data load so 0.1 wins.
        this.cooldown = 0.1F;
    }

    @Override
    public void updateXy(float x, float y) {
        this.offsetX = 70.0F;
        // Shifts the spawn 70 left and 35 down, and offsetX records the 70.
        this.setSpawnPoint(x - 70.0F, y - 35.0F);
    }
}
