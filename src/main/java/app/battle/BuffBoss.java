/*
 * Defines a boss battle unit whose animations are all cut from one sprite sheet. It walks left
 * until it reaches its stop point, then loops through attack phases held in the string field
 * phase: A, B, C, BUFF, and back to A. Each drawAttack call draws the current phase's frame at
 * stateTime and fires triggerAttack once, on a set key frame, guarded by attackFired. When that
 * phase's animation ends, it calls resetAttack and advances phase. triggerAttack scales power by
 * the phase, or by five when bossEnraged is set.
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

public class BuffBoss extends BattleUnit {
    
    public Animation<TextureRegion> dyingAnim;
    public Animation<TextureRegion> smashAnim;
    public Animation<TextureRegion> buffAnim;

    @Override
    public void setUnitType(String type, String skins) {
        super.setUnitType(type, skins);
        // The whole block runs only when mainAnim is still null after super.setUnitType; otherwise
        // the existing animations, bounds and unitType are kept and only the size and facing below
        // are applied.
        if (mainAnim == null) {
            TextureAtlas ta = GameUtils.getAtlasInFolder("monster/attrBoss", "attrBoss");
            TextureRegion sheet = ta.findRegion("attrBoss1");
            
            // split gives anims[row][column] from an 18 by 8 grid of equal cells, so a 1800 by 800
            // region yields 100 by 100 cells; each animation reads one row from column 0.
            int column = 18, row = 8;
            TextureRegion[][] anims = sheet.split(sheet.getRegionWidth() / column, sheet.getRegionHeight() / row);
            
            
            TextureRegion[] frames = new TextureRegion[9];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                frames[i] = anims[0][j];
            }
            mainAnim = new Animation<>(0.065f, frames);
            
            frames = new TextureRegion[11];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                frames[i] = anims[1][j];
            }
            dyingAnim = new Animation<>(0.095f, frames);
            
            frames = new TextureRegion[18];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                frames[i] = anims[2][j];
            }
            attackAnim = new Animation<>(0.062f, frames);
            
            frames = new TextureRegion[16];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                frames[i] = anims[3][j];
            }
            attack2Anim = new Animation<>(0.075f, frames);
            
            // Smash spans two rows: k runs across both loops, so columns 0 to 13 of row 4 become
            // frames 0 to 13 and columns 0 to 8 of row 5 become frames 14 to 22. Frame 14, the
            // first from row 5, is the one phase C strikes on.
            frames = new TextureRegion[23];
            int k = 0;
            for (int i = 0, j = 0; i < 14; i++, j++, k++) {
                frames[k] = anims[4][j];
            }
            for (int i = 0, j = 0; i < 9; i++, j++, k++) {
                frames[k] = anims[5][j];
            }
            smashAnim = new Animation<>(0.065f, frames);
            
            frames = new TextureRegion[14];
            for (int i = 0, j = 0; i < 14; i++, j++) {
                frames[i] = anims[6][j];
            }
            buffAnim = new Animation<>(0.05f, frames);
            
            frames = new TextureRegion[6];
            for (int i = 0, j = 0; i < frames.length; i++, j++) {
                frames[i] = anims[7][j];
            }
            hitAnim = new Animation<>(0.085f, frames);
            
            bounds.setSize(300, 180);
            labelBounds.setSize(180, 200);
            
            unitType = 'B';
        }
        
        // 180 times 1.3 gives a draw box of 488.8 by 234, which spriteWidth and spriteHeight
        // truncate to 488 and 234.
        setSize(488.8f, 180 * 1.3f);
        spriteWidth = (int) getWidth();
        spriteHeight = (int) getHeight();
        facingLeft = true;
    }

    @Override
    public void drawWalk(Batch batch, float gameTime) {
        // Walking plays dyingAnim with looping on. When facingLeft, x moves to the right edge and
        // a negative width mirrors the frame inside the same box; every draw below uses the same
        // pattern.
        batch.draw(dyingAnim.getKeyFrame(stateTime, true),
                !facingLeft ? getX() : getX() + getWidth(),
                getY(),
                !facingLeft ? getWidth() : -getWidth(),
                getHeight());
        
        // Walking ends at x <= 50. The state switches to 'I' and stateTime is zeroed so the next
        // animation starts at frame 0. Otherwise the unit moves left 50 units per second, but only
        // while GameUtils.paused is false.
        if (getX() <= 50f) {
            rank = 'I';
            stateTime = 0;
        } else if (!GameUtils.paused) setX(getX() - 50f * frameDelta);
    }
    
    @Override
    public void drawAttack(Batch batch, float gameTime) {
        // Phase A hits when the frame index reaches rangeCount, which initialize sets to 4: at
        // 0.062 s per frame that is 0.248 s into the 1.116 s animation. Because the finish test is
        // an else branch, a phase cannot end on the same call that fires its hit.
        if (phase.equals("A")) {
            batch.draw(attackAnim.getKeyFrame(stateTime),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight());

            if (attackAnim.getKeyFrameIndex(stateTime) >= rangeCount && !attackFired) {
                attackFired = true;
                triggerAttack();
                app.sound.GameData.getInstance().shakeCamera(25, 350f);
            } else if (attackAnim.isAnimationFinished(stateTime)) {
                resetAttack();
                phase = "B";
            }
        } else if (phase.equals("B")) {
            batch.draw(attack2Anim.getKeyFrame(stateTime),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight());

            // Phase B hits from frame 2 of 16, at 0.15 s with 0.075 s frames.
            if (attack2Anim.getKeyFrameIndex(stateTime) >= 2 && !attackFired) {
                attackFired = true;
                triggerAttack();
                app.sound.GameData.getInstance().shakeCamera(25, 300f);
            } else if (attack2Anim.isAnimationFinished(stateTime)) {
                resetAttack();
                phase = "C";
            }
        } else if (phase.equals("C")) {
            batch.draw(smashAnim.getKeyFrame(stateTime),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight());

            // Smash hits at frame 14, 0.91 s into the 1.495 s animation, with the strongest camera
            // shake of the cycle.
            if (smashAnim.getKeyFrameIndex(stateTime) >= 14 && !attackFired) {
                attackFired = true;
                triggerAttack();
                app.sound.GameData.getInstance().shakeCamera(30, 300f);
            } else if (smashAnim.isAnimationFinished(stateTime)) {
                resetAttack();
                phase = "BUFF";
            }
        } else if (phase.equals("BUFF")) {
            batch.draw(buffAnim.getKeyFrame(stateTime),
                    !facingLeft ? getX() : getX() + getWidth(),
                    getY(),
                    !facingLeft ? getWidth() : -getWidth(),
                    getHeight());
            
            // At the midpoint, 14 / 2 = 7, the buff phase only sets attackFired and calls neither
            // triggerAttack nor shakeCamera.
            if (buffAnim.getKeyFrameIndex(stateTime) >= buffAnim.getKeyFrames().length/2
                    &&  !attackFired) {
                attackFired = true;
            } else if (buffAnim.isAnimationFinished(stateTime)) {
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
        // bossEnraged overrides the phase: any hit becomes five times power, tagged
        // "cooldownAttack". Otherwise A deals power, B double and C quadruple, so power 10 gives
        // 10, 20 and 40.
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
        // super.initialize runs first, so each value set below replaces whatever it assigned;
        // drawWalk later switches rank from 'R' to 'I'.
        super.initialize(animState, battle, allies);
        this.rank = 'R';
        hitFlag = true;
        phase = "A"; 
        rangeCount = 4;
        spawnCount = 15;
        skillCount = 6;
        spawnX = 00;
        spawnY = -12;
        flippedOffset = 130f;
        attackRange = 0f; // dmg range dont touch
        moveSpeed = 45.0f;
        scale = 1;
    }

    @Override
    public void takeDamage(String source, String type, String eff, double rawDamage, char element, Color color) {
        super.takeDamage(source, type, eff, rawDamage, element, color);
    }
    
    
    
}
