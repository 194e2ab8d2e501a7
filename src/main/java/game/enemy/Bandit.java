/*
 * Bandit is a Hero whose attack depends on who controls it. When player-controlled, it plays an
 * 11-frame special animation and spawns a pooled StrikeHeroSkill at the hit frame. When
 * AI-controlled, it alternates between a swing (attackAnim) and a cast (hurtAnim) and hits its
 * target directly. initHero calls loadAtlas, which sets the spawn point and builds the idle
 * animation, then copies the scaled actor size into the walk, attack and skill sizes before
 * building the remaining animations. checkAttackEnd decides when the hit lands, drawAttack picks
 * which frame to render, and resetState flips variant so the next AI attack uses the other
 * animation.
 */
package game.enemy;

import app.sound.BattleStage;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.battle.BattleUnit;
import game.skill.StrikeHeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import app.asset.GameUtils;

public class Bandit extends Hero {

    /**
     * Reached from checkAttackEnd once hitDone is set. In player mode, a pooled effect is
     * initialised with both teams and added to this actor through addActor. Otherwise attackWith
     * applies the hit straight to target.
     */
    @Override
    public void attackTarget() {
        if (playerControlled) {
           
            // Pools.obtain may hand back a previously freed effect, so its state for this hit
            // comes from initWithUnit, not from construction.
            StrikeHeroSkill sfx = Pools.obtain(StrikeHeroSkill.class);
            sfx.initWithUnit(this, allies, enemies, getName());
            this.addActor(sfx);
        } else {
            attackWith(target);
        }
    }
    @Override
    public boolean beginIntro(String heroName) {
        // A player-controlled Bandit skips the intro and reports false. Otherwise state 'A' is set
        // after the base intro, so it replaces whatever state that call left.
        if (playerControlled) return false;
        super.beginIntro(heroName);
        setState('A');
        return true;
    }


    
    @Override
    public void checkAttackEnd() {

        if (playerControlled) {

            // Player mode hits at key frame 3, about 0.11 s of stateTime into the 0.4 s skill.
            // hitDone keeps later calls from hitting again.
            if (skillAnim.isAnimationFinished(stateTime)) {
                resetState();
            } else { 
                int currentFrame = skillAnim.getKeyFrameIndex(stateTime);

                if (currentFrame < 3 || hitDone) return;

                hitDone = true;
                attackTarget(); 
            }
            return;
        }

        // AI mode: variant 'a' hits at frame 2 of 8, a quarter of attackDuration in. Variant 'b'
        // hits at frame 2 of 7, 2/7 of attackDuration, or of atkSpeed once onStatsChanged has run.
        if (variant == 'a') {
            // The call that finds the animation finished only resets and flips variant, so no hit
            // is checked on it.
            if (attackAnim.isAnimationFinished(stateTime)) {
                resetState();
            } else {
                // Trigger attack di frame tertentu (hit moment)
                int currentFrame = attackAnim.getKeyFrameIndex(stateTime);
                if (currentFrame < hitFrame || hitDone) return;
    
                hitDone = true;
                attackTarget();
            }
        } else {
            if (hurtAnim.isAnimationFinished(stateTime)) {
                resetState();
            } else {
                // Trigger attack di frame tertentu (hit moment)
                int currentFrame = hurtAnim.getKeyFrameIndex(stateTime);
                if (currentFrame < hurtHitFrame || hitDone) return;
    
                hitDone = true;
                attackTarget();
            }
        }
        
    }
    @Override
    public void resetState() {
        // The base reset runs first. Then any variant other than 'a' becomes 'a', so an unset
        // value still enters the a/b cycle.
        super.resetState();
        // Alternate between the two attack animations
        if (variant == 'a')
        variant = 'b';
        else
        variant = 'a';
    }


    @Override
    public void drawAttack(Batch batch, float parentAlpha, float x) {
        TextureRegion frame;
        float dx;
    
        // Each branch draws one frame at attack size. Facing right, drawing starts at x +
        // attackWidth with a negative width, which mirrors the frame over x..x+attackWidth. Player
        // mode draws skillAnim, variant 'a' draws attackAnim and variant 'b' draws hurtAnim.
        if (playerControlled) {
            // With idleScreenShown set, nothing is drawn for the skill or either swing.
            if (GameUtils.idleScreenShown) {
                return; 
            } else {
                frame = skillAnim.getKeyFrame(stateTime);
                dx    = facingLeft ? this.getX() : this.getX() + attackWidth;
               
                batch.draw(frame,
                           dx, this.getY(),
                           facingLeft ? attackWidth : -attackWidth,
                           attackHeight);
            }
        } else if (variant == 'a') {
            if (GameUtils.idleScreenShown) {
                return; 
            } else {
                frame = attackAnim.getKeyFrame(stateTime);
                dx    = facingLeft ? this.getX() : this.getX() + attackWidth;
               
                batch.draw(frame,
                           dx, this.getY(),
                           facingLeft ? attackWidth : -attackWidth,
                           attackHeight);
            }
        } else {
            if (GameUtils.idleScreenShown) {
                return; 
            } else {
                frame = hurtAnim.getKeyFrame(stateTime);
                dx    = facingLeft ? this.getX() : this.getX() + attackWidth;

                batch.draw(frame,
                           dx, this.getY(),
                           facingLeft ? attackWidth : -attackWidth,
                           attackHeight);
            }
        }
    }
  @Override
    public Rectangle updateHitBox() {
        if (hitBox != null) {
            // The box sits 30 px right of bounds and drops by a quarter of its own height. With
            // the 180x200 size from createHitBoxes, that is 50 px below bounds.y.
            hitBox.setPosition(bounds.x + 30, bounds.y - (hitBox.getHeight() / 4));
        }
        return hitBox;
    }  


    @Override
    public void loadAtlas(float r, float x) {
        // updateXy receives r as its x, so the spawn point becomes (r - 300, x).
        super.loadAtlas(r, x);
        // updateXy applies the 300 offset itself.
        this.updateXy(r,x);
        
        // The idle animation is built once. The first frame sets 288x128 bounds at the spawn
        // point, scaling by 2.35 gives 676.8x300.8, and regions bd01_idle 1..8 share idleDuration
        // evenly. Later calls leave the size unchanged.
        if (idleAnim == null) {
            TextureRegion[] frames = new TextureRegion[8];
            for (int i = 0; i < 8; i++) {
                frames[i] = atlas.findRegion("bd01_idle", i + 1);
                if (i == 0) setBounds(spawnX, spawnY, 288, 128);
            }
            setSize(getWidth() * 2.35f, getHeight() * 2.35f);
            idleAnim = new Animation<>(idleDuration / 8, frames);
        }
        
        // rank is set on every call, even when the idle animation already existed.
        rank = 'P';
    }
    @Override
    public void initHero(float r, float x, int numHero, String heroName, BattleStage battleStage, Array<Hero> enemies, Array<BattleUnit> allies) {
        super.initHero(r, x, numHero, heroName , battleStage,  enemies, allies);
        // loadAtlas has to run before the size copies below, because they read the actor size it
        // scales.
        this.loadAtlas(r,x);

        // Load Scale and offset
        walkWidth = getWidth();
        walkHeight = getHeight();
        attackWidth = getWidth();
        attackHeight = getHeight();
        skillWidth = getWidth();
        skillHeight = getHeight();
        
        // The walkAnim null check guards every remaining animation, so they are built once. Region
        // indices start at 1, like the idle frames.
        if (walkAnim == null) {
            // Run
            TextureRegion[] frames = new TextureRegion[8];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.findRegion("bd02_run", i + 1);
            }
            walkAnim = new Animation<>(walkDuration / frames.length, frames);
            
            
               // Attack 
               frames = new TextureRegion[8];
               for (int i = 0; i < frames.length; i++) {
                   frames[i] = atlas.findRegion("bd08_2_atk", i + 1);
               }
               hitFrame = 2;
               attackFrameDuration = attackDuration / frames.length;
               attackFrameTime = attackFrameDuration;
               
               attackAnim = new Animation<>(attackFrameDuration, frames);
               
               // Attack 2
               frames = new TextureRegion[7];
               for (int i = 0; i < frames.length; i++) {
                   frames[i] = atlas.findRegion("bd05_projectile_cast", i + 1);
               }
               // The cast shares attackDuration but spreads it over 7 frames, so each cast frame
               // lasts longer than a swing frame.
               hurtHitFrame = 2;
               hurtFrameDuration = (attackDuration / frames.length);
             
               hurtFrameTime = hurtFrameDuration;
               hurtAnim = new Animation<>(hurtFrameDuration, frames);
            
            // Skill
            frames = new TextureRegion[11];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.findRegion("bd10_sp_atk", i + 1);
            }
            // The skill length is fixed at 0.4 s whatever attackDuration is: 11 frames of about
            // 0.036 s each.
            skillAnim = new Animation<>(0.4f / frames.length, frames);

            // Death
            frames = new TextureRegion[12];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.findRegion("bd13_death", i + 1);
            }
            deadAnim = new Animation<>(deathDuration / frames.length, frames);
        }
        
    }


    @Override
    public void onStatsChanged(float atkSpeed, float atkDist) {      
        // Only the cast is retimed, so its whole run equals atkSpeed. For example, 0.7 over 7
        // frames gives 0.1 s per frame. attackAnim and skillAnim keep their timing.
        hurtFrameTime = hurtFrameDuration =  ((atkSpeed ) / hurtAnim.getKeyFrames().length);
        if (hurtAnim.getFrameDuration() != hurtFrameTime)
            hurtAnim.setFrameDuration(hurtFrameTime);
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        // updateHitBox reads this 200 px height for its vertical offset.
        hitBox.setSize(180,200);
    }

    @Override
    public void act(float delta) {
        super.act(delta); 
        // AI runs after the base act so it sees this tick's state.
        updateAi(delta);
    }  
    @Override
    public void loadHeroData() {
        // Base data loads first, then cooldown is overwritten with 0.1.
        super.loadHeroData(); 
        // Set hero-specific data here
        cooldown = 0.1f;

    }

    @Override
    public void updateXy(float x, float y) {
        

        // The spawn moves 300 px left and y is kept. For example, x 500 spawns at 200.
        this.offsetX = 300;
        setSpawnPoint(x - offsetX, y );
    }
}
