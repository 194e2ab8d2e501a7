/*
 * Sets up one Hero subclass: where it spawns, its hit box size, its attack behaviour, and its
 * sprite animations, which come from numbered atlas regions. initHero calls super.initHero and
 * then loadAtlas. loadAtlas runs updateXy before setting the bounds, so the bounds start at the
 * shifted spawn point. The walk, attack and skill animations are built only while walkAnim is
 * null, so a reused instance keeps the frames it already has. With playerControlled set, an attack
 * adds a pooled HeroSkillEffects actor; otherwise attackWith is called on the current target.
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

public class Alchemist extends Hero {
    public Alchemist() {

    }

    @Override
    public void attackTarget() {
        if (this.playerControlled) {
            // Pools.obtain may return a recycled instance, so initWithUnit has to run before the
            // effect is added.
            HeroSkillEffects skillEffect = Pools.obtain(HeroSkillEffects.class);
            skillEffect.initWithUnit(this, this.allies, this.enemies, this.getName());
            this.addActor(skillEffect);
        } else {
            this.attackWith(this.target);
        }

    }

    @Override
    public boolean beginIntro(String tag) {
        // Returns false without running super.beginIntro. Otherwise the base intro runs first and
        // setState('A') then sets the final state.
        if (this.playerControlled) {
            return false;
        } else {
            super.beginIntro(tag);
            this.setState('A');
            return true;
        }
    }

    @Override
    public Rectangle updateHitBox() {
        if (this.hitBox != null) {
            // Puts the hit box 30 right of the bounds' x and lowers it by a quarter of its height.
            // With the 200-high box from createHitBoxes, that is 50 below bounds.y.
            this.hitBox.setPosition(this.bounds.x + 30.0F, this.bounds.y - this.hitBox.getHeight() / 4.0F);
        }

        return this.hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        this.updateXy(x, y);
        // The frames and bounds are set only on the first load. Later calls only refresh the spawn
        // point and rank.
        if (this.idleAnim == null) {
            TextureRegion[] frames = new TextureRegion[14];

            for (int i = 0; i < 14; ++i) {
                frames[i] = this.atlas.findRegion("Alchemist_Idle", i);
                if (i == 0) {
                    // Runs only for i == 0, so the 64x64 bounds are set once per load.
                    this.setBounds(this.spawnX, this.spawnY, 64.0F, 64.0F);
                }
            }

            this.speedScale = 2.24F;
            // speedScale acts as a size factor here: 64 * 2.24 gives a drawn size of 143.36 on
            // each side.
            this.setSize(this.getWidth() * this.speedScale, this.getHeight() * this.speedScale);
            this.idleAnim = new Animation(this.idleDuration / (float)frames.length, frames);
        }

        this.rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int stick, String unitType, BattleStage onComplete, Array<Hero> allies, Array<BattleUnit> enemies) {
        super.initHero(x, y, stick, unitType, onComplete, allies, enemies);
        this.loadAtlas(x, y);
        // Walk, attack and skill sizes all copy the scaled size set in loadAtlas, so they depend
        // on that call coming first.
        this.walkWidth = this.getWidth();
        this.walkHeight = this.getHeight();
        this.attackWidth = this.getWidth();
        this.attackHeight = this.getHeight();
        this.skillWidth = this.getWidth();
        this.skillHeight = this.getHeight();
        if (this.walkAnim == null) {
            TextureRegion[] frames = new TextureRegion[8];

            int i;
            for (i = 0; i < 8; ++i) {
                frames[i] = this.atlas.findRegion("Alchemist_Run", i);
            }

            this.walkAnim = new Animation(this.walkDuration / (float)frames.length, frames);
            TextureRegion[] atkframes = new TextureRegion[20];

            for (i = 0; i < 20; ++i) {
                atkframes[i] = this.atlas.findRegion("Alchemist_AttackNoEffects_Green", i);
            }

            // hitFrame is an index into the 20-frame attack animation built below.
            this.hitFrame = 9;
            this.attackFrameDuration = this.attackDuration / (float)atkframes.length;
            this.attackFrameTime = this.attackDuration / (float)atkframes.length;
            this.attackAnim = new Animation(this.attackDuration / (float)atkframes.length, atkframes);
            TextureRegion[] skillframes = new TextureRegion[11];

            for (i = 0; i < 11; ++i) {
                skillframes[i] = this.atlas.findRegion("Alchemist_DeathNoBlood", i);
            }

            // The skill animation spreads deathDuration over the 11 death frames.
            this.skillAnim = new Animation(this.deathDuration / (float)skillframes.length, skillframes);
        }

    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        // Sets the size after super.createHitBoxes so the base size is replaced.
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
        // Set after super.loadHeroData so the 0.1 cooldown replaces whatever the base loaded.
        this.cooldown = 0.1F;
    }

    @Override
    public void updateXy(float x, float y) {
        this.offsetX = 36.0F;
        // The spawn point and offsetX use the same 36-unit shift.
        this.setSpawnPoint(x - 36.0F, y);
    }
}
