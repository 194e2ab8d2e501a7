/*
 * SkeletonKing is a Hero that plays a sound when its intro begins and alternates two attack
 * animations under AI control. Under player control it plays a cast animation and spawns a pooled
 * HeroSpellEffect at key frame 3. initHero calls loadAtlas, which sets the spawn point and
 * speedScale, then sizes every draw mode from speedScale, so loadAtlas has to come first.
 * checkAttackEnd fires each attack's hit once, resetState flips variant between attackAnim and
 * hurtAnim, and drawAttack renders whichever is current. getSettings moves bounds back by the
 * offsets updateXy removed.
 */
package game.enemy;

import app.sound.BattleStage;
import app.sound.SoundManager;
import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import game.skill.HeroSpellEffect;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import app.asset.GameUtils;

public class SkeletonKing extends Hero {

    @Override
    public void attackTarget() {
        // In player mode the pooled spell effect gets both teams and is added to this actor.
        // Otherwise attackWith hits target.
        if (playerControlled) {
            HeroSpellEffect sfx = Pools.obtain(HeroSpellEffect.class);
            sfx.initWithUnit(this, allies, enemies, getName());
            this.addActor(sfx);
        } else {
            attackWith(target);
        }
    }

    @Override
    public void resetCombo() {
        super.resetCombo();
    }

     @Override
    public Rectangle getSettings() {
        // Adds back the 55 x and 20 y offsets that updateXy subtracts, so the bounds follow the
        // position the caller asked for.
        bounds.setPosition(getX() + offsetX, getY() + 20);
        // The shared bounds rectangle is moved and returned, not a new one.
        return bounds;
    }





    @Override
    public boolean beginIntro(String heroName) {
        // Only an AI-controlled king runs the intro. The sound plays before state 'A' is set.
        if (playerControlled) return false;
        super.beginIntro(heroName);
        SoundManager.getInstance().playSoundSafely("Dark_Magic_Buff_03");
        setState('A');
        return true;
    }
    @Override
    public void checkAttackEnd() {

        if (playerControlled) {

            // Player mode: key frame 3 of the 8-frame cast is 3 × (1.2 × attackDuration / 8) =
            // 0.45 × attackDuration into stateTime. hitDone blocks repeat hits on later calls.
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

        // AI mode: both swings have 7 frames and hit at index 3, 3/7 ≈ 43% through. Only
        // hurtAnim's timing follows onStatsChanged.
        if (variant == 'a') {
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
        // value joins the a/b cycle.
        super.resetState();
        // Alternate between the two attack animations
        if (variant == 'a')
        variant = 'b';
        else
        variant = 'a';
    }

 
    
    @Override
    public void drawAttack(Batch batch, float parentAlpha, float x) {
        // Player-mode frames use the cast size, 168x201.6. AI swings use the attack size, 336x168,
        // and shift 45 px further left when facing left. Facing right mirrors the frame through a
        // negative width starting at x plus that width.
        if (playerControlled) {
            
            // With idleScreenShown set, no attack or skill frame is drawn.
            if (GameUtils.idleScreenShown) {
                return; // Skip drawing while the idle screen is shown
            } else {
                batch.draw(
                    skillAnim.getKeyFrame(stateTime),
                    facingLeft ? getX() : getX() + castWidth, getY(),
                    facingLeft ? castWidth : -castWidth, castHeight
                );
            } 
        } else {
            TextureRegion frame;
            float dx;
        
            if (variant == 'a') {
                if (GameUtils.idleScreenShown) {
                    return; 
                } else {
                    frame = attackAnim.getKeyFrame(stateTime);
                    dx    = facingLeft ? this.getX() - 45 : this.getX() + attackWidth;
                   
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
                    dx    = facingLeft ? this.getX() - 45 : this.getX() + attackWidth;

                    batch.draw(frame,
                               dx, this.getY(),
                               facingLeft ? attackWidth : -attackWidth,
                               attackHeight);
                }
            }
        }
        
        
    }
  @Override
    public Rectangle updateHitBox() {
        if (hitBox != null) {
            // The box sits 30 px right of bounds and 50 px below it for the 180x200 size.
            hitBox.setPosition(bounds.x + 30, bounds.y - (hitBox.getHeight() / 4));
        }
        return hitBox;
    }  


    @Override
    public void loadAtlas(float r, float x) {
        // updateXy receives r as x, so the spawn point becomes (r - 55, x - 20).
        super.loadAtlas(r, x);
        
        // updateXy applies offsetX itself, so raw coordinates are passed here.
        this.updateXy(r,x);
        
        // speedScale is set on every call, before the idle check, because initHero reads it as
        // soon as loadAtlas returns.
        speedScale = 1.68f;
        if (idleAnim == null) {
            TextureRegion[] frames = new TextureRegion[6];
            for (int i = 0; i < 6; i++) {
                frames[i] = atlas.findRegion("skeletonKingready", i + 1);
                // The first frame sets 100x100 bounds, and scaling by 1.68 gives 168x168.
                if (i == 0) setBounds(spawnX, spawnY, 100, 100);
            }
            setSize(getWidth() * speedScale, getHeight() * speedScale);
            idleAnim = new Animation<>(idleDuration / 6, frames);
        }
        
        rank = 'P';
    }
    @Override
    public void initHero(float r, float x, int numHero, String heroName, BattleStage battleStage, Array<Hero> enemies, Array<BattleUnit> allies) {
        super.initHero(r, x, numHero, heroName , battleStage,  enemies, allies);
        this.loadAtlas(r,x);

        // Load Scale and offset
        walkWidth = 100 * speedScale;
        walkHeight = 100 * speedScale; 
        attackWidth = 200 * speedScale;
        attackHeight = 100 * speedScale;
        castWidth = 100 * speedScale;
        castHeight = 120 * speedScale;
        skillWidth = 100 * speedScale;
        skillHeight = 100 * speedScale;
        
        if (walkAnim == null) {
            // Run
            TextureRegion[] frames = new TextureRegion[6];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.findRegion("skeletonKingwalk", i + 1);
            }
            // Walk timing is a fixed 0.42 s over 6 frames, 0.07 s each, rather than walkDuration.
            walkAnim = new Animation<>(0.42f / 6, frames);
            
            
               // Attack 
               frames = new TextureRegion[7];
               for (int i = 0; i < frames.length; i++) {
                   frames[i] = atlas.findRegion("skeletonKingattack1", i + 1);
               }
               hitFrame = 3;
               attackFrameDuration = attackDuration / frames.length;
               attackFrameTime = attackFrameDuration;
               
               attackAnim = new Animation<>(attackFrameDuration, frames);
               
               // Attack 2
               frames = new TextureRegion[7];
               for (int i = 0; i < frames.length; i++) {
                   frames[i] = atlas.findRegion("skeletonKingattack2", i + 1);
               }
               hurtHitFrame = 3;
               hurtFrameDuration = (attackDuration / frames.length);
             
               hurtFrameTime = hurtFrameDuration;
               hurtAnim = new Animation<>(hurtFrameDuration, frames);
            
            // Skill
            frames = new TextureRegion[8];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.findRegion("skeletonKingcast_effect", i + 1);
            }
            // The cast lasts 1.2 × attackDuration. For example, 0.5 s becomes 0.6 s, which is
            // 0.075 s per frame.
            skillAnim = new Animation<>((attackDuration * 1.2f) / frames.length, frames);

            // Death
            frames = new TextureRegion[8];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.findRegion("skeletonKingdead", i + 1);
            }
            deadAnim = new Animation<>(deathDuration / frames.length, frames);
        }
        
    }

    @Override
    
    public void onStatsChanged(float atkSpeed, float atkDist) {      
        // Only the second swing is retimed: its 7 frames now span atkSpeed, so 0.7 gives 0.1 s
        // each.
        hurtFrameTime = hurtFrameDuration =  ((atkSpeed ) / hurtAnim.getKeyFrames().length);
        if (hurtAnim.getFrameDuration() != hurtFrameTime)
            hurtAnim.setFrameDuration(hurtFrameTime);
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        // updateHitBox uses this 200 px height for its 50 px drop.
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
        this.offsetX = 55;
        // The spawn moves 55 px left and 20 px down. getSettings adds both offsets back.
        setSpawnPoint(x - offsetX, y - 20 );
    }
}
