/*
 * SpearWarrior is a Hero whose animations are all cut from one atlas region, split into a grid of
 * 20 columns by 7 rows with one row per action. A player-controlled warrior attacks with the
 * 20-frame row stored in hurtAnim and spawns a pooled HeroSkill at its hit frame. An AI warrior
 * uses the 10-frame attackAnim and hits through attackWith. loadAtlas sets the spawn point, a
 * fixed 250x250 size and the idle row, and keeps the region in spriteAtlas, which initHero splits
 * again for the run, attack, cast and death rows.
 */
package game.enemy;

import app.sound.BattleStage;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.battle.BattleUnit;
import game.skill.HeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import app.asset.GameUtils;

public class SpearWarrior extends Hero {
   

    @Override
    public void attackTarget() {
        // In player mode the pooled effect gets both teams and is added to this actor. Otherwise
        // attackWith hits target.
        if (playerControlled) {
            HeroSkill sfx = Pools.obtain(HeroSkill.class);
            sfx.initWithUnit(this, allies, enemies, getName());
            this.addActor(sfx);
        } else {
            attackWith(target);
        }
    }
    @Override
    public Rectangle getSettings() {
        // Adds back the 95 x and 10 y offsets that updateXy subtracts.
        bounds.setPosition(getX()+ offsetX, getY() + 10);
        return bounds;
    }
    @Override
    public boolean beginIntro(String heroName) {
        // Player control skips the intro with false. Otherwise state 'A' follows the base intro.
        if (playerControlled) return false;
        super.beginIntro(heroName);
         
           
        setState('A');
        return true;
    }
    @Override
    public void checkAttackEnd() {
        
        // Player mode runs on hurtAnim: the hit comes at frame 9 of 20 frames, each 1.2 ×
        // attackDuration / 20, so 0.54 × attackDuration in. hitDone stops repeats.
        if (playerControlled) {

            if (hurtAnim.isAnimationFinished(stateTime)) {
                resetState();
            } else { 
                int currentFrame = hurtAnim.getKeyFrameIndex(stateTime);
                if (currentFrame < hurtHitFrame|| hitDone) return;

                hitDone = true;
                attackTarget(); 
            }
            return;
        }

        // AI mode hits at frame 5 of 10, halfway through attackDuration.
        if (attackAnim.isAnimationFinished(stateTime)) {
            resetState();
        } else {
            // Trigger attack di frame tertentu (hit moment)
            int currentFrame = attackAnim.getKeyFrameIndex(stateTime);
            if (currentFrame < hitFrame || hitDone) return;

            hitDone = true;
            attackTarget();
        }
    }
    
 
     @Override
    public void drawAttack(Batch batch, float parentAlpha, float x) {
        TextureRegion frame;
        float dx, dy, dWidth, dHeight;
    
        // Player frames come from hurtAnim at cast size, AI frames from attackAnim at attack size,
        // both 250x250 after initHero. Facing right, a negative width starting at x + width
        // mirrors the frame.
        if (playerControlled) {
            if (GameUtils.idleScreenShown) {
                return; 
            } else {
                frame = hurtAnim.getKeyFrame(stateTime);
                dx = facingLeft ? getX() : getX() + castWidth;
                dy = getY();
                dWidth = facingLeft ? castWidth : -castWidth;
                dHeight = castHeight;
    
                batch.draw(frame, dx, dy, dWidth, dHeight);
            }
        } else {
            if (GameUtils.idleScreenShown) {
                return; 
            } else {
                frame = attackAnim.getKeyFrame(stateTime);
                dx = facingLeft ? getX() : getX() + attackWidth;
                dy = getY();
                dWidth = facingLeft ? attackWidth : -attackWidth;
                dHeight = attackHeight;
    
                batch.draw(frame, dx, dy, dWidth, dHeight);
            }
        }
    }
    
    @Override
    public void drawSkill(Batch batch, float parentAlpha) {
        if (GameUtils.idleScreenShown) {
            return; 
        } else {
            // Once deadAnim has passed its end for the current stateTime, nothing is drawn, so no
            // final frame is held.
            if (!deadAnim.isAnimationFinished(stateTime)) {
        
                batch.draw(
                    deadAnim.getKeyFrame(stateTime),
                    facingLeft ? getX() : getX() + skillWidth, getY(),
                    facingLeft ? skillWidth : -skillWidth, skillHeight
                );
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


/**
 * Holds the whole sheet region. It is assigned in loadAtlas only while idleAnim is null, and
 * initHero splits it again.
 */
TextureAtlas.AtlasRegion spriteAtlas;
    @Override
    public void loadAtlas(float r, float x) {
        super.loadAtlas(r, x);
        this.updateXy(r,x);
        // The size is forced to 250x250 on every call, outside the null check, and initHero copies
        // it into every draw size.
        setBounds(spawnX, spawnY, 250, 250);
        
        if (idleAnim == null) {
            TextureRegion[] frames = new TextureRegion[8];
            

            spriteAtlas =  atlas.findRegion("SpearWarriorRed");
            

            // Sprite sheet is a grid of 20 columns by 7 rows
            TextureRegion[][] tmp = spriteAtlas.split(
                spriteAtlas.getRegionWidth() / 20,      
                spriteAtlas.getRegionHeight() / 7 
            );
            // Row 0, columns 0..7, become the idle frames. split sizes each cell by integer
            // division, so a 2000x700 region would yield 100x100 cells.
            int index = 0;
            for (int i = 0; i < 8; i++) {          
                frames[index++] = tmp[0][i];    
            
            }
            idleAnim = new Animation<>(idleDuration / frames.length, frames);
        }
        rank = 'P';
    }
     @Override
     public void initHero(float r, float x, int numHero, String heroName, BattleStage battleStage, Array<Hero> enemies, Array<BattleUnit> allies) {
        super.initHero(r, x, numHero, heroName , battleStage,  enemies, allies);
        this.loadAtlas(r,x);

        walkWidth = getWidth();    
        walkHeight = getHeight(); 

        attackWidth = getWidth();
        attackHeight =  getHeight();

        castWidth = getWidth();
        castHeight =  getHeight();
        skillWidth = getWidth();
        skillHeight =  getHeight();

        if (walkAnim == null) {

            // Run
            TextureRegion[] frames = new TextureRegion[8];

            int index = 0;

            
            // The same grid is split again: row 1 is run, row 2 attack, row 3 cast and row 6
            // death.
            TextureRegion[][] tmp = spriteAtlas.split(
            spriteAtlas.getRegionWidth() / 20,      
            spriteAtlas.getRegionHeight() / 7 
            );
            
            for (int i = 0; i < 8; i++) {          
                frames[index++] = tmp[1][i];    
            }

            walkAnim = new Animation<>(walkDuration / frames.length, frames);
            
            
               // Attack 
               frames =  new TextureRegion[10];
               index = 0;

               for (int i = 0; i < 10; i++) {          
                    frames[index++] = tmp[2][i];    
                }
               // hitFrame 5 of 10 evenly timed frames puts the AI hit at half of attackDuration.
               hitFrame = 5;
               attackFrameDuration = attackDuration / frames.length;
               attackFrameTime = attackFrameDuration;
               
               attackAnim = new Animation<>(attackFrameDuration, frames);
               
               // Row 3 fills all 20 columns and becomes hurtAnim, the player-mode attack.
               frames =  new TextureRegion[20];
               index = 0;

               for (int i = 0; i < 20; i++) {          
                    frames[index++] = tmp[3][i];    
                }
               hurtHitFrame = 9;
               // The cast runs 1.2 × attackDuration. For example, 0.5 s gives 0.6 s, which is 0.03
               // s per frame.
               hurtFrameDuration =  (attackDuration * 1.2f) / frames.length;
               hurtFrameTime = hurtFrameDuration;
               hurtAnim = new Animation<>(hurtFrameDuration, frames);
            
           
            // Death
                frames = new TextureRegion[16];
               // Death uses the first 16 of row 6's 20 cells.
               index = 0;

               for (int i = 0; i < 16; i++) {          
                    frames[index++] = tmp[6][i];    
                }
            
            deadAnim = new Animation<>(deathDuration / frames.length, frames);
        }
        
    }
  @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        hitBox.setSize(180,200);
    }

    @Override
    public void act(float delta) {
        super.act(delta); 
        // updateAi runs after the base act, so it sees the state just updated.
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
        // The spawn moves 95 px left and 10 px down. getSettings adds both offsets back.
        this.offsetX = 95;
        setSpawnPoint(x - offsetX, y - 10 );
    }
}
