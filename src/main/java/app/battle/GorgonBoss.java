/*
 * Defines a boss battle unit that crawls left until x 250, then loops three attacks held in phase:
 * A a shot, B a petrify cast drawn in a wider offset box, C a tail attack, and back to A. Each
 * attack fires triggerAttack once on a set key frame, guarded by attackFired, shakes the camera,
 * and on finishing calls resetAttack and moves to the next phase. setUnitType and initialize both
 * assign the tail box, so whichever runs later decides its size.
 */
package app.battle;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.Color;

import game.enemy.Hero;
import game.enemy.Hero2;

import app.sound.BattleStage;

import app.asset.GameUtils;

import com.badlogic.gdx.utils.Array;

public class GorgonBoss extends BattleUnit {
    
    public Animation<TextureRegion> crawlAnim;
    
    public Animation<TextureRegion> tailAttackAnim;
    // Draw size of the tail attack.
    float tailWidth = 0f, tailHeight = 0f;
    
    @Override
    public void setUnitType(String type, String skins) {
        super.setUnitType(type, skins);
        // Frames, bounds and unitType are built only while mainAnim is still null; size, tail box
        // and facing below are applied on every call.
        if (mainAnim == null) {
            TextureAtlas ta = GameUtils.getAtlasInFolder("monster/attrBoss", "attrBoss");
            TextureRegion[] frames = new TextureRegion[8];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                // Names are a fixed prefix plus j + 1, so j = 0 gives "Gorgon_Idle0001" and j = 7
                // gives "Gorgon_Idle0008". The crawl, shot and tail prefixes end in "00", giving
                // names such as "Gorgon_Crawl001".
                frames[i] = ta.findRegion("Gorgon_Idle000" + (j+1));
            }
            mainAnim = new Animation<>(0.075f, frames);
            
            frames = new TextureRegion[8];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                frames[i] = ta.findRegion("Gorgon_Crawl00" + (j+1));
            }
            crawlAnim = new Animation<>(0.115f, frames);
            
            
            frames = new TextureRegion[9];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                frames[i] = ta.findRegion("Gorgon_Shot00" + (j+1));
            }
            attackAnim = new Animation<>(0.075f, frames);
            
            frames = new TextureRegion[9];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                frames[i] = ta.findRegion("Gorgon_Petrify000" + (j+1));
            }
            attack2Anim = new Animation<>(0.080f, frames);
            
            frames = new TextureRegion[7];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                frames[i] = ta.findRegion("Gorgon_Tail_Attack00" + (j+1));
            }
            tailAttackAnim = new Animation<>(0.085f, frames);
            
            frames = new TextureRegion[5];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                frames[i] = ta.findRegion("Gorgon_Death000" + (j+1));
            }
            hitAnim = new Animation<>(0.080f, frames);
            
            bounds.setSize(300, 180);
            labelBounds.setSize(180, 200);
            
            unitType = 'B';
        }
        
        // The sprite box is 300.8 by about 253.8, which spriteWidth and spriteHeight truncate to
        // 300 and 253.
        setSize(300.8f, 253.79999f);
        spriteWidth = (int) getWidth();
        spriteHeight = (int) getHeight();
        
        // tail box
        tailWidth = 376f;
        tailHeight = 150.4f;
        
        facingLeft = false;
    }

    @Override
    public void drawWalk(Batch batch, float gameTime) {
        // Crawl loops while the unit moves, mirrored by drawing from the right edge with a
        // negative width when facingLeft; a frameDelta of 0.02 moves it 0.9 units.
        batch.draw(crawlAnim.getKeyFrame(stateTime, true),
                !facingLeft ? getX() : getX() + getWidth(),
                getY(),
                !facingLeft ? getWidth() : -getWidth(),
                getHeight());
        
        // Crawling stops at x <= 250, and stateTime is zeroed for the next animation. Movement is
        // 45 units per second, only while GameUtils.paused is false.
        if (getX() <= 250f) {
            rank = 'I';
            stateTime = 0;
        } else if (!GameUtils.paused) setX(getX() - 45f * frameDelta);
    }
    
    @Override
    public void drawAttack(Batch batch, float gameTime) {
        if (phase.equals("A")) {
            batch.draw(attackAnim.getKeyFrame(stateTime),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight());
            
            // The shot hits at frame 6 of 9, 0.45 s in at 0.075 s per frame.
            if (attackAnim.getKeyFrameIndex(stateTime) >= 6 && !attackFired) {
                attackFired = true;
                triggerAttack();
                app.sound.GameData.getInstance().shakeCamera(25, 350f);
            } else if (attackAnim.isAnimationFinished(stateTime)) {
                resetAttack();
                phase = "B";
            }
        } else if (phase.equals("B")) {
            // Petrify is drawn in the tail box, raised 85 units, not in the sprite box. When not
            // facing left it starts 110 units left of getX(); when facing left it spans getX() to
            // getX() + tailWidth, mirrored. With initialize's values the box is 639.2 by 255.68.
            batch.draw(attack2Anim.getKeyFrame(stateTime),
                    !facingLeft ? getX()-110 : getX() + tailWidth,
                    getY()+85,
                    !facingLeft ? tailWidth : -tailWidth,
                    tailHeight);
            
            // Petrify hits from frame 4 of 9, 0.32 s in at 0.08 s per frame.
            if (attack2Anim.getKeyFrameIndex(stateTime) >= 4 && !attackFired) {
                attackFired = true;
                triggerAttack();
                app.sound.GameData.getInstance().shakeCamera(25, 300f);
            } else if (attack2Anim.isAnimationFinished(stateTime)) {
                resetAttack();
                phase = "C";
            }
        } else if (phase.equals("C")) {
            batch.draw(tailAttackAnim.getKeyFrame(stateTime),
                !facingLeft ? getX() : getX() + getWidth(),
                getY(),
                !facingLeft ? getWidth() : -getWidth(),
                getHeight());
            
            // The tail attack hits early, from frame 2 of 7, about 0.17 s in, and its end returns
            // to phase A.
            if (tailAttackAnim.getKeyFrameIndex(stateTime) >= 2 && !attackFired) {
                attackFired = true;
                triggerAttack();
                app.sound.GameData.getInstance().shakeCamera(25, 300f);
            } else if (tailAttackAnim.isAnimationFinished(stateTime)) {
                resetAttack();
                phase = "A";
            }
        }
    }

    @Override
    public void drawTint(Batch batch, float gameTime) {
        
    }

    @Override
    public void draw(Batch batch, float gameTime) {
        super.draw(batch, gameTime);
    }

    @Override
    public void triggerAttack() {
        Hero2 target = battle.hero;
        if (target.dead) return;
        // bossEnraged overrides the phase: any hit deals five times power, tagged
        // "cooldownAttack". Otherwise A deals power, B twice and C four times it.
        if (bossEnraged) {
            target.takeDamage(this, "cooldownAttack", power*5.0);
        } else if (phase.equals("A")) { 
            target.takeDamage(this, "", power);
        } else if (phase.equals("B")) { 
            target.takeDamage(this, "", power*2);
        } else if (phase.equals("C")) {
            target.takeDamage(this, "", power*4);
        } else { 
            target.takeDamage(this, "", power);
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
        // super.initialize runs first, so each value below replaces what it assigned.
        this.rank = 'R';
        hitFlag = true;
        phase = "A"; 
        rangeCount = 4;
        spawnCount = 15;
        skillCount = 6;
        spawnX = 0;
        spawnY = -100;
        
        facingOffset = 140f;
        attackRange = 90f; // dmg range dont touch
        moveSpeed = 45.0f;
        
        // tail box
        tailWidth = 376 + (376f * 70f / 100f);
        tailHeight = 150.4f + (150.4f * 70f / 100f);
        
        // hitbox
        hitRangeX = 300.8f + (300.8f * 70f / 100f);
        hitRangeY = 253.79999f + (70f * 253.79999f / 100f);
        
        scale = 1;
    }

    @Override
    public void takeDamage(String source, String type, String eff, double rawDamage, char element, Color color) {
        super.takeDamage(source, type, eff, rawDamage, element, color);
    }
    
}
