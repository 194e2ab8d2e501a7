/*
 * Defines a hero unit whose frames come from numbered HeroKnight atlas regions and whose attacks
 * depend on playerControlled. initHero must run first. It calls loadAtlas, which sets the spawn
 * point, the idle frames and the scale. It then sizes every draw box from that scale and builds
 * the run, Attack1, Attack2, Attack3 and DeathNoBlood animations. Each frame, act advances the
 * base unit and its AI. While an attack plays, checkAttackEnd picks the animation that drawAttack
 * also draws and fires attackTarget once at the hit frame; resetState then flips variant, so
 * non-player attacks alternate between Attack1 and Attack2.
 */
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

public class HeroKnight extends Hero {
    /**
     * Set in loadAtlas before the sizes are scaled.
     */
    float scale = 2.48f;
    /**
     * Both become 0.28 / 8 = 0.035 s when initHero builds the Attack3 frames, and stay zero until
     * then.
     */
    float attack3FrameTime = 0, skillFrameTime = 0;

    @Override
    public void attackTarget() {
       // While casting, each call gets a HeroSkillEffects from the Pools and attaches it
       // to this unit; otherwise it only moves toward target.
       if(playerControlled) {
            HeroSkillEffects skillEffect = Pools.obtain(HeroSkillEffects.class);
            skillEffect.initWithUnit(this, allies, enemies, getName());
            addActor(skillEffect);
       } else {
          attackWith(target);
       }
    }

    @Override
    public boolean beginIntro(String motto) {
        // Player-controlled knights skip the intro and report false; others run the base intro,
        // switch to state 'A' and report true.
        if(playerControlled) {
            return false;
        };
         super.beginIntro(motto);
        setState('A');
        return true;
    }

    @Override
    public void checkAttackEnd() {
        // Under player control this plays deadAnim, which holds the eight Attack3 frames, and hits
        // at hurtHitFrame 2, about 2 * 0.035 = 0.07 s in. Otherwise variant picks attackAnim
        // (Attack1) or hurtAnim (Attack2), both hitting at hitFrame 2 of 6. hitDone limits
        // attackTarget to one call per play, and resetState after the last frame flips variant for
        // the next attack.
        if (playerControlled) {
            if(deadAnim.isAnimationFinished(stateTime)) {
                resetState();
            } else if(deadAnim.getKeyFrameIndex(stateTime) >= hurtHitFrame && !hitDone) {
                hitDone = true;
                attackTarget();
            }
        } else {
            if(variant == 'a') {
                if(attackAnim.isAnimationFinished(stateTime)) {
                    resetState();
                } else if(attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !hitDone) {
                    hitDone = true;
                    attackTarget();
                }
            } else {
                if(hurtAnim.isAnimationFinished(stateTime)) {
                    resetState();
                } else if(hurtAnim.getKeyFrameIndex(stateTime) >= hitFrame && !hitDone) {
                    hitDone = true;
                    attackTarget();
                }
            }
        }
    }

    @Override
    public void resetState() {
        super.resetState();
        // alternate between the two attack animations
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
            // Nothing is drawn while GameUtils.idleScreenShown is set.
            if(GameUtils.idleScreenShown) return;
            // Drawn at the skill size. Facing left moves x right by the width and passes a
            // negative width, which mirrors the frame in place: with x 100 and width 248 it spans
            // 100 to 348 either way.
            keyFrame = deadAnim.getKeyFrame(stateTime);
            x =  !facingLeft ? this.getX() : this.getX() + skillWidth;
            y = this.getY();
            width  = !facingLeft ? skillWidth : -skillWidth;
            height = skillHeight;
        } else {
            // Chooses the animation by variant exactly as checkAttackEnd does, so the frame shown
            // is the one whose hit frame is being tested.
            if (variant == 'a') {
                if(GameUtils.idleScreenShown) return;
                keyFrame = attackAnim.getKeyFrame(stateTime);
                x = !facingLeft ? this.getX() : this.getX() + walkWidth;
                y = this.getY();
                width = !facingLeft ? walkWidth : -walkWidth;
            } else {
                if(GameUtils.idleScreenShown) return;
                keyFrame = hurtAnim.getKeyFrame(stateTime);
                x = !facingLeft ? this.getX() : this.getX() + walkWidth;
                y = this.getY();
                width = !facingLeft ? walkWidth : -walkWidth;
            }
            height =  walkHeight;
        }
        batch.draw(keyFrame, x, y, width, height);
    }

    @Override
    public Rectangle updateHitBox() {
        if(hitBox != null) {
            // Places the hit box 30 right of bounds and a quarter of its own height below it; with
            // the 320 by 200 size from createHitBoxes that is 50 under bounds.y. The null check
            // covers calls made before the box exists.
            hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight() / 4);
        }
        return hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);
        // Frames are built only once, so a reused instance keeps its animations and its scale.
        if(idleAnim == null) {
            int frameCount = 8;
            TextureRegion[] idleFrames = new TextureRegion[frameCount];
            for (int i = 0; i < frameCount; i++) {
                idleFrames[i] = atlas.findRegion("HeroKnight_Idle", i);
                // setBounds resets the actor to 100 by 55 at the spawn point set by updateXy, so
                // the scaling below starts from that size and gives 248 by 136.4.
                if(i == 0) setBounds(spawnX, spawnY, 100, 55);
            }

            scale = 2.48f;

            setSize(getWidth() * scale, getHeight() * scale);
            // Eight idle frames share 0.55 s, about 0.069 s each.
            idleAnim = new Animation<TextureRegion>(0.55f / frameCount, idleFrames);
        }
        rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int state, String name, BattleStage battleVfx,  Array<Hero> alliesHeroes,
                         Array<BattleUnit> enemies) {
        super.initHero(x, y, state, name, battleVfx,  alliesHeroes, enemies);
        // Must run before the sizes below, because they read the scale it sets: 100 * 2.48 = 248
        // wide, 55 * 2.48 = 136.4 high.
        loadAtlas(x, y);
        idleWidth = 100 * scale;
        idleHeight = 55 * scale;
        walkWidth = 100 * scale;
        walkHeight = 55 * scale;
        skillWidth = 100 * scale;
        skillHeight = 55 * scale;
        attackWidth = 100 * scale;
        attackHeight = 55 * scale;

        // Guarded like the idle frames, so a reused instance keeps the animations and timings
        // built the first time.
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
            // The hit lands on frame 2 of 6. Attack1 and Attack2 both run at attackDuration / 6
            // per frame, so each lasts attackDuration.
            hitFrame = 2;
            attackFrameTime = attackDuration / frameCount;
            hurtFrameTime = attackDuration / frameCount;
            attackAnim = new Animation<TextureRegion>(attackFrameTime, attackFrames);
            // hurt animation
            frameCount =  6;
            TextureRegion[] hurtFrames = new TextureRegion[frameCount];
            for (int i = 0; i < frameCount; i++) {
                hurtFrames[i] = atlas.findRegion("HeroKnight_Attack2", i);
            }
            hurtAnim = new Animation<TextureRegion>(hurtFrameTime, hurtFrames);
            // skill animation
            frameCount =  8;
            TextureRegion[] deathFrames = new TextureRegion[frameCount];
            for (int i = 0; i < frameCount; i++) {
                deathFrames[i] = atlas.findRegion("HeroKnight_Attack3", i);
            }
            hurtHitFrame = 2;
            attack3FrameTime = 0.28f / frameCount;
            skillFrameTime = 0.28f / frameCount;
            // deadAnim holds the Attack3 frames that checkAttackEnd and drawAttack play under
            // player control.
            deadAnim = new Animation<TextureRegion>(0.28f / frameCount, deathFrames);

            // death animation
            frameCount =  10;
            TextureRegion[] skillFramesNW = new TextureRegion[frameCount];
            for (int i = 0; i < frameCount; i++) {
                skillFramesNW[i] = atlas.findRegion("HeroKnight_DeathNoBlood", i);
            }
            // skillAnim holds the ten DeathNoBlood frames, spread over deathDuration.
            skillAnim = new Animation<TextureRegion>(deathDuration / frameCount, skillFramesNW);
        }
    }

    @Override
    public void onStatsChanged(float newMaxHp, float newAtk) {
        // Both new stats are ignored; this only puts hurtAnim back to hurtFrameTime when its frame
        // duration differs. Before initHero, hurtAnim is null and nothing happens.
        if (hurtAnim != null) {
            if(hurtAnim.getFrameDuration() != hurtFrameTime) {
                hurtAnim.setFrameDuration(hurtFrameTime);
            };
        }
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        // Replaces the base size; updateHitBox reads this height to place the box.
        hitBox.setSize(320, 200);
    }

   @Override
   public void act(float delta) {
       super.act(delta);
       // The base actor update runs before the AI step on each frame.
       updateAi(delta);
   }

   @Override
   public void loadHeroData() {
       super.loadHeroData();
       // Assigned after the base load, so 0.1 replaces whatever cooldown it set.
       cooldown = 0.1f;
   }

    @Override
    public void updateXy(float x, float y) {
        // The spawn point sits 90 left of the given x; with x 500 the actor is placed from 410.
        this.offsetX = 90;
        super.setSpawnPoint(x - offsetX, y);
    }

}
