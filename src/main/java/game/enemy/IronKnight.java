/*
 * Defines a hero unit whose animations are cut from horizontal strip regions, each split into
 * equal-width frames. initHero calls loadAtlas, which moves the spawn point 150 left and 140 down,
 * rebuilds the 11 idle frames and scales the actor to 355.6 square. initHero then sets the draw
 * sizes and builds the run, attack and death strips. Neither method checks for existing
 * animations, so each call replaces them. Every attack plays attackAnim, hits once near its middle
 * and ends by flipping variant; attackTarget acts only for units not under player control.
 */
package game.enemy;

import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.sound.BattleStage;
import app.asset.GameUtils;

public class IronKnight extends Hero {
    @Override
    public void attackTarget() {
       // Under player control the hit frame still reaches here, and nothing is done.
       if(!playerControlled) {
          attackWith(target);
       }
    }

    @Override
    public Rectangle getSettings() {
        // Box is offsetX right and 140 up, which undoes the 140 drop applied in updateXy.
        bounds.setPosition(this.getX() + offsetX, this.getY() + 140);
        return bounds;
    };

    @Override
    public boolean beginIntro(String motto) {
        if(playerControlled) {
            return false;
        };
         super.beginIntro(motto);
        setState('A');
        return true;
    }

    @Override
    public void checkAttackEnd() {
        // The threshold is half the frame count minus one: 6 / 2 - 1 = 2, so the hit lands on the
        // third of six frames rather than at hitFrame. hitDone blocks a second attackTarget call
        // in the same play, and resetState runs once the last frame has passed.
        if (playerControlled) {
            if(attackAnim.isAnimationFinished(stateTime)) {
                resetState();
            } else if(attackAnim.getKeyFrameIndex(stateTime) >= attackAnim.getKeyFrames().length / 2 - 1 && !hitDone) {
                hitDone = true;
                attackTarget();
            }
        } else {
            if(attackAnim.isAnimationFinished(stateTime)) {
                resetState();
            } else if(attackAnim.getKeyFrameIndex(stateTime) >= attackAnim.getKeyFrames().length / 2 - 1 && !hitDone) {
                hitDone = true;
                attackTarget();
            }
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        // alternate between the two attack variants
        if (variant == 'a') {
            variant = 'b';
        } else {
            variant = 'a';
        }
    }
    @Override
    public void drawAttack(Batch batch, float parentAlpha, float parentScale) {
        TextureRegion keyFrame;
        float x;
        float y;
        float width;
        float height;

        if (playerControlled) {
            if(GameUtils.idleScreenShown) return;
            keyFrame = attackAnim.getKeyFrame(stateTime);
            // Every attack is drawn at walkWidth by walkHeight, 355.6 square, and is mirrored for
            // facing left by shifting x by that width and drawing with a negative width.
            x =  !facingLeft ? this.getX() : this.getX() + walkWidth;
            y = this.getY();
            width  = !facingLeft ? walkWidth : -walkWidth;
        } else {
            if(GameUtils.idleScreenShown) return;
            keyFrame = attackAnim.getKeyFrame(stateTime);
            x = !facingLeft ? this.getX() : this.getX() + walkWidth;
            y = this.getY();
            width = !facingLeft ? walkWidth : -walkWidth;
        }
        height =  walkHeight;
        batch.draw(keyFrame, x, y, width, height);
    }

    @Override
    public Rectangle updateHitBox() {
        if(hitBox != null) {
            // This puts the box 30 right of bounds and 50 below it, for the 320 by 200 size set in
            // createHitBoxes.
            hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight() / 4);
        }
        return hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);
        // idle animation
        int frameCount = 11;
        TextureRegion[] idleFrames = new TextureRegion[frameCount];

        TextureRegion sheet1 = atlas.findRegion("knightIronIdle");
        // Splitting by a width of region width / 11 and the full height gives a single row, so
        // tmp[0][i] is the i-th frame from the left.
        TextureRegion[][] tmp = sheet1.split(sheet1.getRegionWidth() / frameCount, sheet1.getRegionHeight() / 1);
        for (int i = 0, index = 0; i < frameCount; i++) {
            idleFrames[index++] = tmp[0][i];
            // The actor is reset to 140 by 140 before setSize, so every call ends at 140 * 2.54 =
            // 355.6 however often loadAtlas runs.
            setBounds(spawnX, spawnY, 140, 140);
        }
        setSize(getWidth() * 2.54f, getHeight() * 2.54f);
        idleAnim = new Animation<TextureRegion>(idleDuration / frameCount, idleFrames);
        rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int state, String name, BattleStage battleVfx, Array<Hero> alliesHeroes,   Array<BattleUnit>  enemies) {
        super.initHero(x, y, state, name, battleVfx, alliesHeroes, enemies);
         loadAtlas(x, y);

        // attackWidth and attackHeight stay unscaled at 140, while the idle and walk boxes use
        // 355.6 like the actor.
        attackHeight = 140;
        attackWidth = 140;
        idleWidth = 140 * 2.54f;
        idleHeight = 140 * 2.54f;
        walkWidth = 140 * 2.54f;
        walkHeight = 140 * 2.54f;
        // walk animation
        int frameCount =  8;
        TextureRegion[] walkFrames = new TextureRegion[frameCount];
        TextureRegion sheet1 = atlas.findRegion("knightIronRun");
        TextureRegion[][] tmp1 = sheet1.split(sheet1.getRegionWidth() / frameCount, sheet1.getRegionHeight() / 1);
        for (int i = 0, index = 0; i < frameCount; i++) {
            walkFrames[index++] = tmp1[0][i];
        }
        // At a fixed 0.06 s per frame, a run cycle takes 8 * 0.06 = 0.48 s.
        walkAnim = new Animation<TextureRegion>(0.06f, walkFrames);

        // attack animation
        frameCount =  6;
        TextureRegion[] attackFrames = new TextureRegion[frameCount];
        TextureRegion sheet2 = atlas.findRegion("knightIronAttack");
        TextureRegion[][] tmp2 = sheet2.split(sheet2.getRegionWidth() / frameCount, sheet2.getRegionHeight() / 1);
        for (int i = 0, index = 0; i < frameCount; i++) {
            attackFrames[index++] = tmp2[0][i];
        }
        hitFrame = 4;
        // Six frames share 0.3 s, or 0.05 s each; hurtFrameTime gets the same value.
        attackFrameTime = 0.3f / frameCount;
        hurtFrameTime = 0.3f / frameCount;
        attackAnim = new Animation<TextureRegion>(attackFrameTime, attackFrames);

        // death animation
        frameCount =  9;
        TextureRegion[] skillFrames = new TextureRegion[frameCount];
        TextureRegion sheet3 = atlas.findRegion("knightIronDeath");
        TextureRegion[][] tmp3 = sheet3.split(sheet3.getRegionWidth() / frameCount, sheet3.getRegionHeight() / 1);
        for (int i = 0, index = 0; i < frameCount; i++) {
            skillFrames[index++] = tmp3[0][i];
        }
        // Nine death frames at 0.045 s last about 0.405 s and are stored as skillAnim.
        skillAnim = new Animation<TextureRegion>(0.045f, skillFrames);
    }


    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        hitBox.setSize(320, 200);
    }

   @Override
   public void act(float delta) {
       super.act(delta);
       // The AI step follows the base actor update on each frame.
       updateAi(delta);
   }

   @Override
   public void loadHeroData() {
       super.loadHeroData();
       // Assigned after the base load, so 0.1 replaces the base value.
       cooldown = 0.1f;
   }

    @Override
    public void updateXy(float x, float y) {
        this.offsetX = 150;
        // Shifts the spawn point 150 left and 140 down; getSettings adds offsetX and 140 back when
        // placing bounds.
        super.setSpawnPoint(x - offsetX, y - 140);
    }

}
