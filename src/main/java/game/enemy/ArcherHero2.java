/*
 * Drives one archer hero: it loads sprite strips from the atlas, plays its attacks and fires
 * pooled StrikeHeroSkill arrows. An AI-controlled unit plays the 14-frame attack strip and fires
 * one "archerHero2" arrow at hitFrame through attackTarget. A player-controlled unit plays the
 * 28-frame strip kept in hurtAnim and fires up to six "archerHero" arrows as frames 15 to 20 are
 * reached. initHero must call loadAtlas before it reads getWidth and getHeight, because loadAtlas
 * sets the 380×380 bounds that every draw size is taken from.
 */
package game.enemy;

import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.sound.BattleStage;
import app.sound.SoundManager;
import game.skill.StrikeHeroSkill;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import app.asset.GameUtils;

public class ArcherHero2 extends Hero {

    /**
     * Only the AI branch of checkAttackEnd calls this, once per play at hitFrame, and the player
     * check means a player-controlled call spawns nothing. The arrow is taken from the libGDX pool
     * and given this unit's ally and enemy arrays.
     */
    @Override
    public void attackTarget() {
        if (!playerControlled) {
            StrikeHeroSkill arrow = Pools.obtain(StrikeHeroSkill.class);
            arrow.initWithUnit(this, allies, enemies, "archerHero2");
            addActor(arrow);
        }
    }

    @Override
    public Rectangle getSettings() {
        // Adds back the offsetX and 150 that updateXy subtracts from the spawn point, so the
        // returned rectangle sits at the given point rather than the sprite corner.
        bounds.setPosition(getX() + offsetX, getY() + 150);
        return bounds;
    }

    /**
     * Only an AI-controlled unit runs the base intro, enters state 'A' and returns true. A
     * player-controlled unit skips all of it and returns false.
     */
    @Override
    public boolean beginIntro(String sound) {
        if (!playerControlled) {
            super.beginIntro(sound);
            setState('A');
            return true;
        }
        return false;
    }

    /**
     * Both branches return early while their strip is still playing, so resetState is reached only
     * once the strip has finished.
     */
    @Override
    public void checkAttackEnd() {
        if (playerControlled) {
            if (!hurtAnim.isAnimationFinished(stateTime)) {
                int frame = hurtAnim.getKeyFrameIndex(stateTime);
                // Example: with 1/28 s frames, frame 14 arrives at 0.5 s and sets hitDone, but no
                // arrow spawns until frame 15 at about 0.54 s.
                if (hurtAnim.getKeyFrameIndex(stateTime) >= 14 && !hitDone) {
                    hitDone = true;
                }
                if (hitDone) {
                    // one arrow per frame reached, from frame 15 up to frame 20
                    if ((frame >= 15 && hitCount == 0) || (frame >= 16 && hitCount == 1) || (frame >= 17 && hitCount == 2) || (frame >= 18 && hitCount == 3) || (frame >= 19 && hitCount == 4) || (frame >= 20 && hitCount == 5)) {
                        // skillBlocked makes the sound play only for an arrow that finds it false,
                        // so the later arrows in the volley stay silent.
                        if (!skillBlocked) {
                            skillBlocked = true;
                            SoundManager.getInstance().playSoundSafely("arrowSkill");
                        }
                        StrikeHeroSkill arrow = Pools.obtain(StrikeHeroSkill.class);
                        arrow.initWithUnit(this, allies, enemies, "archerHero");
                        addActor(arrow);
                        // Each call spawns at most one arrow, and raising hitCount makes the next
                        // arrow wait for a later frame. If several frames pass in one tick, the
                        // missed arrows come on the following calls. Any arrows still missing when
                        // the strip finishes are never spawned.
                        hitCount++;
                    }
                }
                return;
            }
        } else {
            if (!attackAnim.isAnimationFinished(stateTime)) {
                // Example: with hitFrame 8 of 14 equal frames, the arrow fires once stateTime
                // reaches 8/14 of attackDuration. hitDone stops a second arrow in the same play.
                if (attackAnim.getKeyFrameIndex(stateTime) >= hitFrame && !hitDone) {
                    hitDone = true;
                    attackTarget();
                }
                return;
            }
        }
        resetState();
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    /**
     * Nothing is drawn once the strip ends. A negative width mirrors the frame, and the x anchor
     * moves right by the same width so the mirrored sprite covers the same span.
     */
    @Override
    public void drawAttack(Batch batch, float delta, float alpha) {
        TextureRegion frame;
        float drawX;
        float drawY;
        float drawW;

        if (playerControlled) {
            // Nothing is drawn while GameUtils.idleScreenShown is set.
            if (GameUtils.idleScreenShown) {
                return;
            }
            frame = hurtAnim.getKeyFrame(stateTime);
            float drawXOffset = !facingLeft ? getX() : getX() + castWidth;
            drawX = drawXOffset;
            drawY = (float) getY();
            drawW = !facingLeft ? castWidth : -castWidth;
        } else {
            if (GameUtils.idleScreenShown) {
                return;
            }
            frame = attackAnim.getKeyFrame(stateTime);
            // Example: with a width of 380, drawWidth is 494. Facing right, the frame is drawn
            // from x+25. Facing left, it is drawn from x+494 with width -494, back to x.
            float drawXOffset = !facingLeft ? getX() + 25 : getX() + drawWidth;
            drawX = drawXOffset;
            drawY = (float) getY();
            drawW = !facingLeft ? drawWidth : -drawWidth;
        }
        batch.draw(frame, drawX, drawY, drawW, drawHeight);
    }

    /**
     * With the 180×200 box from createHitBoxes, the box sits 30 right of bounds.x and 50 below
     * bounds.y.
     */
    @Override
    public Rectangle updateHitBox() {
        if (hitBox != null) {
            hitBox.setPosition(bounds.x + 30f, bounds.y - hitBox.getHeight() / 4);
        }
        return hitBox;
    }

    /**
     * The idle strip and the 380×380 bounds are built only while idleAnim is null, so a reused
     * instance keeps its frames and size. rank is set on every call.
     */
    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);

        if (idleAnim == null) {
            TextureRegion[] idleFrames = new TextureRegion[8];
            setBounds(spawnX, spawnY, 380f, 380f);
            TextureRegion idleSheet = atlas.findRegion("spr_ArcherIdle_strip_NoBkg");
            // The sheet is cut into 8 equal columns and one row, and row 0 supplies the frames in
            // order.
            TextureRegion[][] idleTemp = idleSheet.split(idleSheet.getRegionWidth() / 8, idleSheet.getRegionHeight() / 1);
            for (int i = 0, index = 0; i < 8; i++) {
                idleFrames[index++] = idleTemp[0][i];
            }
            // Each frame lasts idleDuration/8, so one loop takes idleDuration.
            idleAnim = new Animation<>(idleDuration / (float) idleFrames.length, idleFrames);
        }
        rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int lvl, String type, BattleStage screen, Array<Hero> allies, Array<BattleUnit> enemies) {
        super.initHero(x, y, lvl, type, screen, allies, enemies);
        loadAtlas(x, y);

        // These sizes come from the bounds set in loadAtlas. At 380 wide, drawWidth becomes 494
        // and castWidth stays 380.
        walkWidth = getWidth();
        walkHeight = getHeight();
        drawWidth = getWidth() * 1.3f;
        drawHeight = getHeight();
        castWidth = getWidth();
        skillHeight = getHeight();
        skillWidth = getWidth();
        skillHeight = getHeight();

        // walkAnim stands in for the whole set here, so the walk, attack, melee and death strips
        // are built together and only once.
        if (walkAnim == null) {
            TextureRegion[] walkFrames = new TextureRegion[8];
            TextureRegion runSheet = atlas.findRegion("spr_ArcherRun_strip_NoBkg");
            TextureRegion[][] runTemp = runSheet.split(runSheet.getRegionWidth() / 8, runSheet.getRegionHeight() / 1);
            for (int i = 0, index = 0; i < 8; i++) {
                walkFrames[index++] = runTemp[0][i];
            }
            walkAnim = new Animation<>(walkDuration / (float) walkFrames.length, walkFrames);

            TextureRegion[] attackFrames = new TextureRegion[14];
            TextureRegion attackSheet = atlas.findRegion("spr_ArcherAttack_strip_NoBkg");
            TextureRegion[][] attackTemp = attackSheet.split(attackSheet.getRegionWidth() / 14, attackSheet.getRegionHeight() / 1);
            for (int i = 0, index = 0; i < 14; i++) {
                attackFrames[index++] = attackTemp[0][i];
            }

            // hitFrame counts from zero, so the arrow fires on the ninth of the 14 attack frames.
            hitFrame = 8;
            float fixedAttackDuration = attackDuration / attackFrames.length;
            attackFrameDuration = fixedAttackDuration;
            attackFrameTime = fixedAttackDuration;

            attackAnim = new Animation<>(fixedAttackDuration, attackFrames);
            TextureRegion[] skillFrames = new TextureRegion[28];
            TextureRegion skillSheet = atlas.findRegion("spr_ArcherMelee_strip_NoBkg");
            TextureRegion[][] skillTemp = skillSheet.split(skillSheet.getRegionWidth() / 28, skillSheet.getRegionHeight() / 1);
            for (int i = 0, index = 0; i < 28; i++) {
                skillFrames[index++] = skillTemp[0][i];
            }
            // The melee strip is stored in hurtAnim, which is what the player-controlled branches
            // play. At 1/28 s per frame, all 28 frames last one second, so the volley frames 15 to
            // 20 fall between about 0.54 s and 0.71 s.
            float fixedSkillDuration = 1f / skillFrames.length;
            hurtFrameDuration = fixedSkillDuration;
            hurtFrameTime = fixedSkillDuration;
            hurtAnim = new Animation<>(fixedSkillDuration, skillFrames);
            TextureRegion[] deathFrames = new TextureRegion[24];
            TextureRegion deathSheet = atlas.findRegion("spr_ArcherDeath_strip_NoBkg");
            TextureRegion[][] deathTemp = deathSheet.split(deathSheet.getRegionWidth() / 24, deathSheet.getRegionHeight() / 1);
            for (int i = 0, index = 0; i < 24; i++) {
                deathFrames[index++] = deathTemp[0][i];
            }
            // The death strip is stored in skillAnim, with its frames sharing deathDuration.
            skillAnim = new Animation<>(deathDuration / (float) deathFrames.length, deathFrames);
        }
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        // The base boxes are created first, then this hit box is resized to 180×200, the size
        // updateHitBox uses.
        hitBox.setSize(180f, 200f);
    }

    @Override
    public void act(float delta) {
        // The AI update runs on every frame, after the base actor logic.
        super.act(delta);
        updateAi(delta);
    }

    @Override
    public void loadHeroData() {
        super.loadHeroData();
        // Because this runs after the base data load, the 0.1 cooldown replaces whatever value it
        // set.
        cooldown = 0.1f;
    }

    @Override
    public void updateXy(float x, float y) {
        // Example: for a point (1000, 300), the spawn point becomes (840, 150). getSettings adds
        // the same amounts back.
        offsetX = 160f;
        setSpawnPoint(x - offsetX, y - 150);
    }
}
