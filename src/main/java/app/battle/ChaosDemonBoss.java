/*
 * Defines a boss battle unit whose frames are looked up by name and index in one atlas. Instead of
 * walking, it plays a transform animation once in place and then sets rank to 'I'. drawAttack
 * cycles phase through A, B, C and D. A repeats a cleave until frameIndex reaches frameLimit, B
 * casts a spell with three explosion sprites on their own clock, C smashes, and D breathes fire
 * and draws a new frameLimit before returning to A. Each phase fires triggerAttack once, guarded
 * by attackFired, and triggerAttack picks its multiplier from phase.
 */
package app.battle;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.enemy.Hero;
import game.enemy.Hero2;

import app.sound.BattleStage;

import app.asset.GameUtils;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.math.MathUtils;

public class ChaosDemonBoss extends BattleUnit {

    public Animation<TextureRegion> transformAnim;
    public Animation<TextureRegion> smashAnim;
    public Animation<TextureRegion> breathAnim;
    public Animation<TextureRegion> explosionAnim;
    /**
     * Clock for the phase B explosions, kept apart from stateTime; it is zeroed each time phase B
     * ends.
     */
    float explosionTime = 0f;
    float collisionRadius = 0f;
    
    /**
     * When false, initialize sets rank to 'I' directly.
     */
    public boolean awake = true;

    @Override
    public void setUnitType(String type, String skins) {
        super.setUnitType(type, skins);
        // Frames, bounds and unitType are built only while mainAnim is still null; size and facing
        // below are applied on every call.
        if (mainAnim == null) {
            TextureAtlas ta = GameUtils.getAtlasInFolder("monster/chaos", "chaos");
            TextureRegion[] frames = new TextureRegion[6];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("demon_idle", i+1);
            }
            mainAnim = new Animation<>(0.07f, frames);
            
            frames = new TextureRegion[15];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("demon_cleave", i+1);
            }
            // Durations are written as total time over frame count: 0.6 / 15 = 0.04 s per frame,
            // so the cleave lasts 0.6 s and its hit at frame 9 comes 0.36 s in.
            attackAnim = new Animation<>(0.6f/15, frames);
            
            frames = new TextureRegion[6];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("demon_cast_spell", i+1);
            }
            attack2Anim = new Animation<>(0.75f/6, frames);
            
            frames = new TextureRegion[18];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("demon_smash", i+1);
            }
            smashAnim = new Animation<>(1.15f/18, frames);
            
            frames = new TextureRegion[21];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("demon_fire_breath", i+1);
            }
            breathAnim = new Animation<>(1.05f/21, frames);
            
            frames = new TextureRegion[26];
            for (int i = 0; i < frames.length; i++) {
                // Transform frames use atlas indexes 6 to 31, since i runs from 0 to 25.
                frames[i] = ta.findRegion("transform", i+6);
            }
            transformAnim = new Animation<>(0.07f, frames);
            
            frames = new TextureRegion[22];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("demon_death", i+1);
            }
            hitAnim = new Animation<>(0.07f, frames);
            
            frames = new TextureRegion[11];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("projectile_explosion", i+1);
            }
            // The explosion runs 11 frames over 0.6 s; drawn without looping, it holds its last
            // frame once explosionTime passes 0.6 s while the 0.75 s spell is still playing.
            explosionAnim = new Animation<>(0.6f/11, frames);
            
            bounds.setSize(320, 280);
            labelBounds.setSize(150, 200);
            
            unitType = 'B';
        }
        
        
        // 264 by 146.67, scaled by 1.2 and doubled, gives a draw box of about 633.6 by 352.
        setSize(264*1.2f*2, 146.66666f*1.2f*2);
        spriteWidth = (int) getWidth();
        spriteHeight = (int) getHeight();
        
        facingLeft = false;
    }

    @Override
    public void drawWalk(Batch batch, float gameTime) {
        // Transform is drawn without looping, so it plays once and the unit does not move; when it
        // ends, stateTime is zeroed so the next animation starts at its first frame.
        batch.draw(transformAnim.getKeyFrame(stateTime),
                !facingLeft ? getX() : getX() + getWidth(),
                getY(),
                !facingLeft ? getWidth() : -getWidth(),
                getHeight());
        
        if (transformAnim.isAnimationFinished(stateTime)) {
            rank = 'I';
            stateTime = 0;
        }
    }
    
    @Override
    public void drawAttack(Batch batch, float gameTime) {
        if (phase.equals("A")) {
            if (attackAnim == null) return;
            batch.draw(attackAnim.getKeyFrame(stateTime),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight());
            
            if (attackAnim.getKeyFrameIndex(stateTime) >= 9 && !attackFired) {
                attackFired = true;
                triggerAttack();
            } else if (attackAnim.isAnimationFinished(stateTime)) {
                resetAttack();
                // Phase stays A, replaying the cleave, until frameIndex has reached frameLimit;
                // initialize starts frameLimit at 2, and phase D resets frameIndex to 0.
                if (frameIndex >= frameLimit) phase = "B";
            }
        } else if (phase.equals("B")) {
            Animation<TextureRegion> anim = attack2Anim;
            if (anim == null) return;
            // The finish test comes before drawing, so nothing of this unit is drawn on the call
            // where the spell ends, and explosionTime is zeroed so the next phase B restarts the
            // explosions at frame 0.
            if (anim.isAnimationFinished(stateTime)) {
                resetAttack();
                explosionTime = 0f;
                phase = "C";
            } else {
                int frameIdx = attack2Anim.getKeyFrameIndex(stateTime);
                batch.draw(attack2Anim.getKeyFrame(stateTime),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight());
                
                // Explosions use their own clock, explosionTime, which advances only while
                // GameUtils.paused is false. They are drawn at three fixed 100 by 100
                // offsets that ignore flipped.
                if (!GameUtils.paused) explosionTime += frameDelta;
                // draw explosion
                batch.draw(explosionAnim.getKeyFrame(explosionTime),
                getX()+140, getY()+125, 100, 100);
                batch.draw(explosionAnim.getKeyFrame(explosionTime),
                getX()+70, getY()+75, 100, 100);
                batch.draw(explosionAnim.getKeyFrame(explosionTime),
                getX()+70, getY()+175, 100, 100);
            
                // The spell hits from frame 2, 0.25 s in with 0.125 s frames; the test follows the
                // drawing, so the explosions already show on that call.
                if (frameIdx >= 2 && !attackFired) {
                    attackFired = true;
                    triggerAttack();
                }
            }
        } else if (phase.equals("C")) {
            batch.draw(smashAnim.getKeyFrame(stateTime),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight());
            
            // Smash hits at frame 11 of 18, about 0.70 s in at 1.15 / 18 s per frame.
            if (smashAnim.getKeyFrameIndex(stateTime) >= 11 && !attackFired) {
                attackFired = true;
                triggerAttack();
            } else if (smashAnim.isAnimationFinished(stateTime)) {
                resetAttack();
                phase = "D";
            }
        } else if (phase.equals("D")) {
            batch.draw(breathAnim.getKeyFrame(stateTime),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight());
            
            // Fire breath hits at frame 11 of 21, 0.55 s in at 0.05 s per frame.
            if (breathAnim.getKeyFrameIndex(stateTime) >= 11 && !attackFired) {
                attackFired = true;
                triggerAttack();
            } else if (breathAnim.isAnimationFinished(stateTime)) {
                resetAttack();
                frameIndex = 0;
                // MathUtils.random(int, int) includes both ends, so the next phase A needs
                // frameIndex to reach 3 or 4.
                frameLimit = MathUtils.random(3, 4);
                phase = "A";
            }
        }
    }

    @Override
    public void drawTint(Batch batch, float gameTime) {
        
    }

    @Override
    public void triggerAttack() {
        Hero2 target = battle.hero;
        if (target.dead) return;
        // Multipliers by phase are A 2, B 3, C 5 and D 4, so power 10 deals 20, 30, 50 and 40.
        // Only C tags its hit "cooldownAttack" and shakes the camera, and bossEnraged is not
        // consulted.
        if (phase.equals("A")) { 
            target.takeDamage(this, "", power*2);
        } else if (phase.equals("B")) { 
            target.takeDamage(this, "", power*3.0);
        } else if (phase.equals("C")) {
            app.sound.GameData.getInstance().shakeCamera(25, 250, false, 0f);
            target.takeDamage(this, "cooldownAttack", power*5.0);
        } else if (phase.equals("D")) { 
            target.takeDamage(this, "", power*4);
        } else {
            target.takeDamage(this, "", power*1);
        }
    }

    @Override
    public void initHealthBar() {
        
    }

    @Override
    public void drawAttackFrame(Batch batch, float gameTime) {
        
    }

    @Override
    public void initialize(char animState, BattleStage battle, Array<Hero> allies) {
        super.initialize(animState, battle, allies);
        // rank becomes 'I' only when awake is false; otherwise it keeps what super.initialize
        // left.
        if (!awake) this.rank = 'I';
        hitFlag = true;
        phase = "A"; 
        rangeCount = 15;
        spawnCount = 15;
        skillCount = 22;
        spawnX = -340;
        spawnY = -25;
        facingOffset = 150f;
        attackRange = 0f; // dmg range dont touch
        barHeight = 280;
        
        scale = 0.6f;
        // Computed after scale is set, so it reads 0.6 / 2 = 0.3.
        collisionRadius = scale/2f;
        
        // The first phase A ends once frameIndex reaches 2; later limits come from phase D.
        frameLimit = 2;
    }
    
    
    
}
