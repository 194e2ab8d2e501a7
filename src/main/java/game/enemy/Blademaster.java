/*
 * Blademaster is a Hero with a single attack animation. An AI Blademaster hits its target through
 * attackWith, while a player-controlled one spawns a pooled HeroSkill. drawAttack renders
 * attackAnim in both cases. initHero calls loadAtlas to set the spawn point and a 64x64 idle size
 * scaled by 2.19. It then sets walk, attack and skill sizes as fixed multiples of that scale and
 * builds the run, attack and death animations once.
 */
package game.enemy;

import app.sound.BattleStage;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.battle.BattleUnit;
import game.skill.HeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import app.asset.GameUtils;

public class Blademaster extends Hero {
   

    /**
     * In player mode the pooled effect gets both teams and is added to this actor. Otherwise
     * attackWith hits target directly.
     */
    @Override
    public void attackTarget() {
        if (playerControlled) {
            HeroSkill sfx = Pools.obtain(HeroSkill.class);
            sfx.initWithUnit(this, allies, enemies, getName());
            this.addActor(sfx);
        } else {
            attackWith(target);
        }
    }
    @Override
    public boolean beginIntro(String heroName) {
        // Player control skips the intro with false. Otherwise state 'A' is set after the base
        // intro runs.
        if (playerControlled) return false;
        super.beginIntro(heroName);
        setState('A');
        return true;
    }
    
    
    @Override
    public void drawAttack(Batch batch, float parentAlpha, float x) {
        // With idleScreenShown set, nothing is drawn. Otherwise attackAnim is drawn, even in
        // skill mode, and left-facing swings sit 25 px further left.
        if (GameUtils.idleScreenShown) {
            return; 
        } else {
            // Facing right, drawing starts 219 px (attackWidth) right of x with a negative width,
            // which mirrors the frame back over x..x+219.
            batch.draw(attackAnim.getKeyFrame(stateTime),
                facingLeft ? this.getX() - 25 : this.getX() + attackWidth , this.getY(),
                facingLeft ? attackWidth : -attackWidth, attackHeight);
        }  
    }
   
  @Override
    public Rectangle updateHitBox() {
        if (hitBox != null) {
            // The box sits 30 px right of bounds and drops a quarter of its height, 50 px for the
            // 180x200 box.
            hitBox.setPosition(bounds.x + 30, bounds.y - (hitBox.getHeight() / 4));
        }
        return hitBox;
    }  


    @Override
    public void loadAtlas(float r, float x) {
        super.loadAtlas(r, x);
        
        // updateXy receives r as x, so the spawn point becomes (r - 40, x).
        this.updateXy(r,x);
        
        // Built once: region indices run 0..11 here, and idleDuration is split over 12 frames.
        if (idleAnim == null) {
            TextureRegion[] frames = new TextureRegion[12];
            for (int i = 0; i < 12; i++) {
                frames[i] = atlas.findRegion("Blademaster_Idle", i);
                if (i == 0) setBounds(spawnX, spawnY, 64, 64);
            }
            // 64x64 bounds scaled by 2.19 give 140.16x140.16.
            setSize(getWidth() * 2.19f, getHeight() * 2.19f);
            idleAnim = new Animation<>(idleDuration / 12, frames);
        }
        
        rank = 'P';
    }
    @Override
    public void initHero(float r, float x, int numHero, String heroName, BattleStage battleStage, Array<Hero> enemies, Array<BattleUnit> allies) {
        super.initHero(r, x, numHero, heroName , battleStage,  enemies, allies);
        this.loadAtlas(r,x);

        // These sizes are computed, not read from the actor: walk is 140.16 square, attack is
        // 219x175.2 and skill is 175.2 square.
        walkWidth = 64 * 2.19f;
        walkHeight = 64 * 2.19f;

        attackWidth = 100* 2.19f;
        attackHeight =  80 * 2.19f;

        skillWidth = 80 * 2.19f;
        skillHeight =  80 * 2.19f;

        // Only run, attack and death animations are built, so no skill or hurt animation is set
        // here.
        if (walkAnim == null) {
            // Run
            TextureRegion[] frames = new TextureRegion[8];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = atlas.findRegion("Blademaster_Run", i);
            }
            walkAnim = new Animation<>(walkDuration / frames.length, frames);
            
            
               // Attack 
               frames =  new TextureRegion[15];
               for (int i = 0; i < frames.length; i++) {
                   frames[i] = atlas.findRegion("Blademaster_Attack", i);
               }
               // hitFrame 8 of 15 evenly timed frames falls about 53% of the way through
               // attackDuration.
               hitFrame = 8;
               attackFrameDuration = attackDuration / frames.length;
               attackFrameTime = attackFrameDuration;
               
               attackAnim = new Animation<>(attackFrameDuration, frames);
               
               
            
           
            // Death
                frames = new TextureRegion[9];
               for (int i = 0; i < frames.length; i++) {
                   frames[i] = atlas.findRegion("Blademaster_DeathNoBlood", i);
               }
            
            // The 9 death frames, indices 0..8, share deathDuration.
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
        // AI runs after the base act so it sees this tick's state.
        updateAi(delta);
    }  
    @Override
    public void loadHeroData() {
        super.loadHeroData(); 
        // Set hero-specific data here
        cooldown = 0.1f;

    }

    @Override
    public void updateXy(float x, float y) {
        // The spawn moves 40 px left and y is kept.
        this.offsetX = 40;
        setSpawnPoint(x - offsetX, y );
    }
}
