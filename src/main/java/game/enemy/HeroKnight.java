package game.enemy;

import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.sound.BattleStage;
import game.skill.HeroSkillEffects;
import app.asset.GameUtils;

/**
 * Hero that alternates two melee animations between attacks and plays deadAnim while casting;
 * frames are numbered regions taken from the atlas.
 */
public class HeroKnight extends Hero {
    @Override
    public void attackTarget() {
       // While casting, each call gets a HeroSkillEffects from the Pools and attaches it
       // to this unit; otherwise it only moves toward target.
       if(isCasting) {
            HeroSkillEffects skillEffect = Pools.obtain(HeroSkillEffects.class);
            skillEffect.initWithUnit(this, allies, enemies, getName());
            attachEffect(skillEffect);
       } else {
          approachTarget(target);
       }
    }

    @Override
    public boolean beginIntro(String motto) {
        // While casting, the intro is refused and the state stays as it is.
        if(isCasting) {
            return false;
        };
         super.beginIntro(motto);
        setState('A');
        return true;
    }

    @Override
    public void checkAttackEnd() {
        if (isCasting) {
            if(deadAnim.isAnimationFinished(stateTime)) {
                resetState();
            } else if(deadAnim.getKeyFrameIndex(stateTime) >= skillHitFrame && !attackStarted) {
                attackStarted = true;
                attackTarget();
            }
        } else {
            // Variant 'a' plays attackAnim; any other value plays hurtAnim, both timed against
            // hitFrame.
            if(attackVariant == 'a') {
                if(attackAnim.isAnimationFinished(stateTime)) {
                    resetState();
                } else if(attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !attackStarted) {
                    attackStarted = true;
                    attackTarget();
                }
            } else {
                if(hurtAnim.isAnimationFinished(stateTime)) {
                    resetState();
                } else if(hurtAnim.getKeyFrameIndex(stateTime) >= hitFrame && !attackStarted) {
                    attackStarted = true;
                    attackTarget();
                }
            }
        }
    }

    @Override
    public void resetState() {
        // Runs after super.resetState, so the next attack uses the other variant.
        super.resetState();
        // alternate between the two attack animations
        if (attackVariant == 'a') {
            attackVariant = 'b';
        } else {
            attackVariant = 'a';
        }
    }
    @Override
    public void drawAttack(Batch batch, float parentAlpha, float parentScale) {
        TextureRegion keyFrame;
        float x;
        float y;
        float width;
        float height;

        if (isCasting) {
            // Nothing is drawn while GameUtils.vibrationEnabled is set.
            if(GameUtils.vibrationEnabled) return;
            keyFrame = deadAnim.getKeyFrame(stateTime);
            // Facing left, x moves right by the width and the width turns negative, so the frame
            // is mirrored in place; getX() 10 with width 248 draws from 258 back to 10.
            x =  facingRight ? this.getX() : this.getX() + widthSkill;
            y = this.getY();
            width  = facingRight ? widthSkill : -widthSkill;
            height = heightSkill;
        } else {
            if (attackVariant == 'a') {
                if(GameUtils.vibrationEnabled) return;
                keyFrame = attackAnim.getKeyFrame(stateTime);
                x = facingRight ? this.getX() : this.getX() + widthWalk;
                y = this.getY();
                width = facingRight ? widthWalk : -widthWalk;
            } else {
                if(GameUtils.vibrationEnabled) return;
                keyFrame = hurtAnim.getKeyFrame(stateTime);
                x = facingRight ? this.getX() : this.getX() + widthWalk;
                y = this.getY();
                width = facingRight ? widthWalk : -widthWalk;
            }
            height =  heightWalk;
        }
        batch.draw(keyFrame, x, y, width, height);
    }

    @Override
    public Rectangle updateHitBox() {
        if(hitBox != null) {
            // The hit box sits 30 right of box and a quarter of its own height below box.y; at
            // height 200 that is 50 below.
            hitBox.setPosition(box.x + 30, box.y - hitBox.getHeight() / 4);
        }
        return hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);
        // Frames are built only once, so a reused instance keeps its animations and its scaleX.
        if(idleAnim == null) {
            int frameCount = 8;
            TextureRegion[] idleFrames = new TextureRegion[frameCount];
            for (int i = 0; i < frameCount; i++) {
                idleFrames[i] = atlas.findRegion("HeroKnight_Idle", i);
                // The frame size is set once, from the first frame, at 100 x 55.
                if(i == 0) setBounds(frameLoader, frameCache, 100, 55);
            }

            scaleX = 2.48f;

            setSize(getWidth() * scaleX, getHeight() * scaleX);
            // The idle loop lasts 0.55 s over 8 frames, about 0.069 s per frame.
            idleAnim = new Animation<TextureRegion>(0.55f / frameCount, idleFrames);
        }
        animState = 'P';
    }

    @Override
    public void initHero(float x, float y, int state, String name, BattleStage battleVfx,  Array<Hero> alliesHeroes,
                         Array<BattleUnit> enemies) {
        super.initHero(x, y, state, name, battleVfx,  alliesHeroes, enemies);
        // Must run before the sizes below, because they read the scaleX it sets: 100 * 2.48 = 248
        // wide, 55 * 2.48 = 136.4 high.
        loadAtlas(x, y);
        widthIdle = 100 * scaleX;
        heightIdle = 55 * scaleX;
        widthWalk = 100 * scaleX;
        heightWalk = 55 * scaleX;
        widthSkill = 100 * scaleX;
        heightSkill = 55 * scaleX;
        widthAttack = 100 * scaleX;
        heightAttack = 55 * scaleX;

        if (walkAnim == null) {
            // walk animation
            int frameCount =  10;
            TextureRegion[] walkFrames = new TextureRegion[frameCount];
            for (int i = 0; i < frameCount; i++) {
                walkFrames[i] = atlas.findRegion("HeroKnight_Run", i);
            }
            walkAnim = new Animation<TextureRegion>(walkDuration / frameCount, walkFrames);
             // attack animation
            frameCount =  6;
            TextureRegion[] attackFrames = new TextureRegion[frameCount];
            for (int i = 0; i < frameCount; i++) {
                attackFrames[i] = atlas.findRegion("HeroKnight_Attack1", i);
            }
            // attackTarget fires from the third frame (index 2) of either attack animation.
            hitFrame = 2;
            // Both attack variants share attackDuration / 6 per frame.
            attack1FrameTime = attackDuration / frameCount;
            attack2FrameTime = attackDuration / frameCount;
            attackAnim = new Animation<TextureRegion>(attack1FrameTime, attackFrames);
            // hurt animation
            frameCount =  6;
            TextureRegion[] hurtFrames = new TextureRegion[frameCount];
            for (int i = 0; i < frameCount; i++) {
                hurtFrames[i] = atlas.findRegion("HeroKnight_Attack2", i);
            }
            hurtAnim = new Animation<TextureRegion>(attack2FrameTime, hurtFrames);
            // skill animation
            frameCount =  8;
            TextureRegion[] deathFrames = new TextureRegion[frameCount];
            for (int i = 0; i < frameCount; i++) {
                deathFrames[i] = atlas.findRegion("HeroKnight_Attack3", i);
            }
            skillHitFrame = 2;
            // 0.28 s over 8 frames is 0.035 s per frame.
            attack3FrameTime = 0.28f / frameCount;
            skillFrameTime = 0.28f / frameCount;
            deadAnim = new Animation<TextureRegion>(0.28f / frameCount, deathFrames);

            // death animation
            frameCount =  10;
            TextureRegion[] skillFramesNW = new TextureRegion[frameCount];
            for (int i = 0; i < frameCount; i++) {
                skillFramesNW[i] = atlas.findRegion("HeroKnight_DeathNoBlood", i);
            }
            skillAnim = new Animation<TextureRegion>(deathDuration / frameCount, skillFramesNW);
        }
    }

    @Override
    public void onStatsChanged(float newMaxHp, float newAtk) {
        // Only restores hurtAnim's frame duration to attack2FrameTime; the hp and attack values
        // are not read here.
        if (hurtAnim != null) {
            if(hurtAnim.getFrameDuration() != attack2FrameTime) {
                hurtAnim.setFrameDuration(attack2FrameTime);
            };
        }
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        // Runs after super so that this size replaces the default one.
        hitBox.setSize(320, 200);
    }

   @Override
   public void act(float delta) {
       super.act(delta);
       updateAi(delta);
   }

   @Override
   public void loadHeroData() {
       super.loadHeroData();
       hitDelay = 0.1f;
   }

    @Override
    public void updateXy(float x, float y) {
        // The spawn point is 90 left of x.
        this.offsetX = 90;
        super.setSpawnPoint(x - offsetX, y);
    }

}
