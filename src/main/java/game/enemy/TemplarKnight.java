/*
 * Defines a hero unit drawn from one sheet region laid out as 8 columns by 5 rows, plus a separate
 * 8 by 2 death sheet. initHero calls loadAtlas first, which sets the spawn point, stores the sheet
 * in heroAtlas and builds idle from row 0. initHero then sizes the boxes at 2.4 scale and reads
 * heroAtlas for walk (row 2) and attack (the first 7 cells of row 3). Both steps are behind null
 * checks, so a reused instance keeps its first animations. Every attack plays attackAnim and fires
 * attackTarget once at frame 3.
 */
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

public class TemplarKnight extends Hero {
    /**
     * This is assigned only inside loadAtlas's null check and is read by initHero, so initHero
     * must call loadAtlas before splitting it.
     */
    AtlasRegion  heroAtlas;
    /**
     * Reapplied in loadAtlas; every box becomes 88 * 2.4 = 211.2 wide and 80 * 2.4 = 192 high.
     */
    float scale = 2.4f;

    @Override
    public void attackTarget() {
       if(playerControlled) {
            // While casting, each call gets a HeroSkills from the Pools and attaches it;
            // otherwise it only moves toward target.
            HeroSkills skillEffect = Pools.obtain(HeroSkills.class);
            skillEffect.initWithUnit(this, allies, enemies, getName());
            addActor(skillEffect);
       } else {
          attackWith(target);
       }
    }

    @Override
    public Rectangle getSettings() {
        // No vertical offset here, matching updateXy, which leaves y unchanged.
        bounds.setPosition(this.getX() + offsetX, this.getY());
        return bounds;
    };

    @Override
    public boolean beginIntro(String motto) {
        // Player-controlled knights skip the intro and report false; others run the base intro,
        // enter state 'A' and report true.
        if(playerControlled) {
            return false;
        };
         super.beginIntro(motto);
        setState('A');
        return true;
    }

    @Override
    public void checkAttackEnd() {
            // Both branches hit at hitFrame 3 of 7, after 3 * attackDuration / 7, and call
            // resetState once the last frame has passed. hitDone allows one attackTarget call per
            // play.
            if (playerControlled) {
                if(attackAnim.isAnimationFinished(stateTime)) {
                    resetState();
                } else if(attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !hitDone) {
                    hitDone = true;
                    attackTarget();
                }
            } else {
                if(attackAnim.isAnimationFinished(stateTime)) {
                    resetState();
                } else if(attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !hitDone) {
                    hitDone = true;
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

        if (playerControlled) {
            if(GameUtils.idleScreenShown) return;
            keyFrame = attackAnim.getKeyFrame(stateTime);
            // Drawn at 211.2 by 192, and mirrored for facing left by shifting x by walkWidth and
            // passing a negative width.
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
            // The hit box sits 30 right of bounds and a quarter of its 200 height, 50, below
            // bounds.y.
            hitBox.setPosition(bounds.x + 30, bounds.y - hitBox.getHeight() / 4);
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
            // Each cell is one eighth of the sheet width by one fifth of its height; row 0 gives
            // the idle frames.
            TextureRegion[][] tmp = heroAtlas.split(heroAtlas.getRegionWidth() / frameCount, heroAtlas.getRegionHeight() / 5);
            for (int i = 0, index = 0; i < frameCount; i++) {
                idleFrames[index++] = tmp[0][i];
                // The actor is reset to 88 by 80, so the scaling below yields 211.2 by 192.
                setBounds(spawnX, spawnY, 88, 80);
            }

            scale = 2.4f;

            setSize(getWidth() * scale, getHeight() * scale);
            idleAnim = new Animation<TextureRegion>(idleDuration / frameCount, idleFrames);
        }
        rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int state, String name, BattleStage battleVfx, Array<Hero> alliesHeroes,  Array<BattleUnit>   enemies) {
        super.initHero(x, y, state, name, battleVfx, alliesHeroes, enemies);
        loadAtlas(x, y);

        idleWidth = 88 * scale;
        idleHeight = 80 * scale;
        walkWidth = 88 * scale;
        walkHeight = 80 * scale;
        attackWidth = 88 * scale;
        attackHeight = 80 * scale;

        if (walkAnim == null) {
            // walk animation
            int frameCount = 8;
            TextureRegion[] walkFrames = new TextureRegion[frameCount];
            // The same 8 by 5 grid is split again, and row 2 is the walk cycle.
            TextureRegion[][] tmp = heroAtlas.split(heroAtlas.getRegionWidth() / frameCount, heroAtlas.getRegionHeight() / 5);
            for (int i = 0, index = 0; i < frameCount; i++) {
                walkFrames[index++] = tmp[2][i];
            }
            walkAnim = new Animation<TextureRegion>(walkDuration / frameCount, walkFrames);
            // attack animation
            frameCount =  7;
            TextureRegion[] attackFrames = new TextureRegion[frameCount];
            TextureRegion[][] tmp2 = heroAtlas.split(heroAtlas.getRegionWidth() / 8, heroAtlas.getRegionHeight() / 5);
            for (int i = 0, index = 0; i < frameCount; i++) {
                // Row 3 contributes only its first seven cells.
                attackFrames[index++] = tmp2[3][i];
            }
            hitFrame = 3;
            // Seven frames share attackDuration, and hurtFrameTime takes the same per-frame value.
            attackFrameTime = attackDuration / frameCount;
            hurtFrameTime = attackDuration / frameCount;
            attackAnim = new Animation<TextureRegion>(attackFrameTime, attackFrames);

            // death animation
             frameCount =  16;
            TextureRegion[] deathFrames = new TextureRegion[frameCount];
            TextureRegion sheet2 = atlas.findRegion("knightTemplarHeroDeath");
            // The death sheet is 8 by 2. The nested loop copies row 0 and then row 1, giving
            // frames 0 to 15 in reading order, which skillAnim plays over deathDuration.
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
        this.offsetX = 75;
        // Only x moves, 75 to the left; y is kept, which is why getSettings adds offsetX alone.
        super.setSpawnPoint(x - offsetX, y - 0);
    }
}
