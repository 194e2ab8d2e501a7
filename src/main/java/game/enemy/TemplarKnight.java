package game.enemy;

import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.sound.BattleStage;
import game.skill.HeroSkills;
import app.asset.GameUtils;

/**
 * Hero cut from one sheet of 8 columns by 5 rows, using row 0 for idle, row 2 for walk and row 3
 * for attack; death comes from a separate sheet of 8 by 2.
 */
public class TemplarKnight extends Hero {
    AtlasRegion  heroAtlas;
    /**
     * Set again to 2.4 in loadAtlas before the sizes are scaled.
     */
    float scale = 2.4f;

    @Override
    public void attackTarget() {
       if(isCasting) {
            // While casting, each call gets a HeroSkills from the Pools and attaches it;
            // otherwise it only moves toward target.
            HeroSkills skillEffect = Pools.obtain(HeroSkills.class);
            skillEffect.initWithUnit(this, allies, enemies, getName());
            attachEffect(skillEffect);
       } else {
          approachTarget(target);
       }
    }

    @Override
    public Rectangle getSettings() {
        // No vertical offset here, matching updateXy, which leaves y unchanged.
        box.setPosition(this.getX() + offsetX, this.getY());
        return box;
    };

    @Override
    public boolean beginIntro(String motto) {
        if(isCasting) {
            return false;
        };
         super.beginIntro(motto);
        setState('A');
        return true;
    }

    @Override
    public void checkAttackEnd() {
            // Both branches call attackTarget once, from the fourth attack frame (hitFrame 3).
            if (isCasting) {
                if(attackAnim.isAnimationFinished(stateTime)) {
                    resetState();
                } else if(attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !attackStarted) {
                    attackStarted = true;
                    attackTarget();
                }
            } else {
                if(attackAnim.isAnimationFinished(stateTime)) {
                    resetState();
                } else if(attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !attackStarted) {
                    attackStarted = true;
                    attackTarget();
                }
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
            if(GameUtils.vibrationEnabled) return;
            keyFrame = attackAnim.getKeyFrame(stateTime);
            x =  facingRight ? this.getX() : this.getX() + widthWalk;
            y = this.getY();
            width  = facingRight ? widthWalk : -widthWalk;
        } else {
            if(GameUtils.vibrationEnabled) return;
            keyFrame = attackAnim.getKeyFrame(stateTime);
            x = facingRight ? this.getX() : this.getX() + widthWalk;
            y = this.getY();
            width = facingRight ? widthWalk : -widthWalk;
        }
        height =  heightWalk;
        batch.draw(keyFrame, x, y, width, height);
    }

    @Override
    public Rectangle updateHitBox() {
        if(hitBox != null) {
            hitBox.setPosition(box.x + 30, box.y - hitBox.getHeight() / 4);
        }
        return hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);
        if(idleAnim == null) {
            int frameCount =8;
            TextureRegion[] idleFrames = new TextureRegion[frameCount];
            heroAtlas = atlas.findRegion("knightTemplarHero");
            // Each cell is a quarter... one eighth of the sheet width and one fifth of its height.
            TextureRegion[][] tmp = heroAtlas.split(heroAtlas.getRegionWidth() / frameCount, heroAtlas.getRegionHeight() / 5);
            for (int i = 0, index = 0; i < frameCount; i++) {
                idleFrames[index++] = tmp[0][i];
                // Called on every pass with the same 88 x 80.
                setBounds(frameLoader, frameCache, 88, 80);
            }

            scale = 2.4f;

            setSize(getWidth() * scale, getHeight() * scale);
            idleAnim = new Animation<TextureRegion>(idleDuration / frameCount, idleFrames);
        }
        animState = 'P';
    }

    @Override
    public void initHero(float x, float y, int state, String name, BattleStage battleVfx, Array<Hero> alliesHeroes,  Array<BattleUnit>   enemies) {
        super.initHero(x, y, state, name, battleVfx, alliesHeroes, enemies);
        // loadAtlas assigns heroAtlas, which the walk and attack splits below read, so it must run
        // first.
        loadAtlas(x, y);

        // 88 * 2.4 = 211.2 wide and 80 * 2.4 = 192 high.
        widthIdle = 88 * scale;
        heightIdle = 80 * scale;
        widthWalk = 88 * scale;
        heightWalk = 80 * scale;
        widthAttack = 88 * scale;
        heightAttack = 80 * scale;

        if (walkAnim == null) {
            // walk animation
            int frameCount = 8;
            TextureRegion[] walkFrames = new TextureRegion[frameCount];
            TextureRegion[][] tmp = heroAtlas.split(heroAtlas.getRegionWidth() / frameCount, heroAtlas.getRegionHeight() / 5);
            for (int i = 0, index = 0; i < frameCount; i++) {
                walkFrames[index++] = tmp[2][i];
            }
            walkAnim = new Animation<TextureRegion>(walkDuration / frameCount, walkFrames);
            // attack animation
            frameCount =  7;
            TextureRegion[] attackFrames = new TextureRegion[frameCount];
            // The split stays at 8 columns so the cells match the other rows; the attack uses only
            // columns 0 to 6 of row 3.
            TextureRegion[][] tmp2 = heroAtlas.split(heroAtlas.getRegionWidth() / 8, heroAtlas.getRegionHeight() / 5);
            for (int i = 0, index = 0; i < frameCount; i++) {
                attackFrames[index++] = tmp2[3][i];
            }
            // attackTarget fires from the fourth frame.
            hitFrame = 3;
            attack1FrameTime = attackDuration / frameCount;
            attack2FrameTime = attackDuration / frameCount;
            attackAnim = new Animation<TextureRegion>(attack1FrameTime, attackFrames);

            // death animation
             frameCount =  16;
            TextureRegion[] deathFrames = new TextureRegion[frameCount];
            TextureRegion sheet2 = atlas.findRegion("knightTemplarHeroDeath");
            // The 8 x 2 grid is read row by row into 16 frames: row 0 fills indexes 0 to 7, row 1
            // fills 8 to 15.
            TextureRegion[][] tmp3 = sheet2.split(sheet2.getRegionWidth() / 8, sheet2.getRegionHeight() / 2);
            for (int i = 0, index = 0; i < 2; i++) {
                for (int j = 0; j < 8; j++) {
                    deathFrames[index++] = tmp3[i][j];
                }
            }
            skillAnim = new Animation<TextureRegion>(deathDuration / frameCount, deathFrames);
        }
    }


    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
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
        // The spawn point is 75 left of x; y is unchanged.
        this.offsetX = 75;
        super.setSpawnPoint(x - offsetX, y - 0);
    }
}
