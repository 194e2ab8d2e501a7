/*
 * Drives a three-stage boss that cycles through two attack animations and an intimidation pass, in
 * the order A, B, C and back to A, with phase holding the current stage. drawAttack is called each
 * frame with the batch. It draws the current stage's frame and calls triggerAttack once the key
 * frame passes a set index, with a camera shake on the main hits. When the animation finishes it
 * calls resetAttack and moves phase on. setUnitType builds the dragon animations from their
 * atlases while mainAnim is null, and initialize sets the combat numbers and starts phase at A.
 */
package app.battle;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

import app.sound.BattleStage;
import app.sound.GameData;

import game.enemy.Hero;

import app.asset.GameUtils;
import com.badlogic.gdx.Gdx;

public class DragonBoss extends BattleUnit {

    public DragonBoss() {}

    /**
     * These three animations are built in setUnitType: intimidationAnim drives stage C, effectAnim
     * is the fire drawn over it, and roarAnim is drawn by drawWalk.
     */
    public Animation<TextureRegion> intimidationAnim;
    public Animation<TextureRegion> effectAnim;
    public Animation<TextureRegion> roarAnim;
    /**
     * Seconds into effectAnim, kept apart from stateTime so the fire starts at its own first frame
     * once stage C reaches key frame 9; it is zeroed when stage C ends and in initialize.
     */
    float effectTimer = 0f;

    @Override
    public void drawAttack(Batch b, float frameTime) {
        // Stage A: attackAnim has 42 frames over 1.8s, about 0.043s each, so key frame 15 is
        // reached roughly 0.64s in. Drawing at getX() + getWidth() with a negative width mirrors
        // the sprite when facingLeft is true.
        if (phase.equals("A")) {
            b.draw(attackAnim.getKeyFrame(stateTime), !facingLeft ? getX() : getX() + getWidth(), getY(), !facingLeft ? getWidth() : -getWidth(), getHeight());
            // Because the finish check is an else branch, the frame that fires the hit cannot also
            // end the stage; the stage ends on a later frame once the animation has finished.
            if (attackAnim.getKeyFrameIndex(stateTime) >= 15  && !attackFired) {
                attackFired = true;
                triggerAttack();
                GameData.getInstance().shakeCamera(50f, 360f);
            } else if (attackAnim.isAnimationFinished(stateTime)) {
                resetAttack();
                phase = "B";
            }
        } else if (phase.equals("B")) {
            // Stage B: attack2Anim has 52 frames over 1.8s, about 0.035s each, so key frame 33
            // comes near 1.14s, with a lighter shake than stage A.
            b.draw(attack2Anim.getKeyFrame(stateTime), !facingLeft ? getX() : getX() + getWidth(), getY(), !facingLeft ? getWidth() : -getWidth(), getHeight());
            if (attack2Anim.getKeyFrameIndex(stateTime) >= 33  && !attackFired) {
                attackFired = true;
                triggerAttack();
                GameData.getInstance().shakeCamera(45f, 300f);
            } else if (attack2Anim.isAnimationFinished(stateTime)) {
                resetAttack();
                phase = "C";
            }
        } else if (phase.equals("C")) {
            // Stage C: intimidationAnim has 35 frames over 1.7s, about 0.049s each, so key frames
            // 9, 12 and 18 fall near 0.44s, 0.58s and 0.87s. Unlike stages A and B, the finish
            // check below runs on every frame.
            int frameN = intimidationAnim.getKeyFrameIndex(stateTime);
            b.draw(intimidationAnim.getKeyFrame(stateTime), !facingLeft ? getX() : getX() + getWidth(), getY(), !facingLeft ? getWidth() : -getWidth(), getHeight());
            if (frameN >= 9) {
                // effectTimer only advances while GameUtils.paused is false; otherwise the
                // fire effect stays on its first frame for the whole pass.
                if (!GameUtils.paused) effectTimer += Gdx.graphics.getDeltaTime();
                // The batch alpha is the tint alpha scaled by frameTime; with tint alpha 1 and
                // frameTime 0.5 the fire is drawn at half opacity.
                b.setColor(tint.r, tint.g, tint.b, tint.a * frameTime);
                // effectAnim plays 16 frames in 0.52s, 0.0325s each. Once effectTimer passes 0.52s
                // the effect is no longer drawn for the rest of the pass; it does not hold its
                // last frame.
                if (!effectAnim.isAnimationFinished(effectTimer)) {
                    // Drawn 350 by 350 at a fixed offset of (360, 85) from the unit's position,
                    // rotated 65 degrees about the unit's origin and scaled by the unit's scale.
                    b.draw(effectAnim.getKeyFrame(effectTimer), getX() + 360f, getY() + 85f, getOriginX(), getOriginY(), 350f, 350f, getScaleX(), getScaleY(), 65f);
                }

                // The first stage C hit, at key frame 12, also shakes the camera with the same
                // values as stage B.
                if (frameN >= 12 && !attackFired) {
                    attackFired = true;
                    triggerAttack();
                    GameData.getInstance().shakeCamera(45f, 300f);
                }
                // hitStarted guards the second hit the way attackFired guards the first, so each
                // stage C hit calls triggerAttack at most once while its flag is set; only the
                // first shakes the camera.
                if (frameN >= 18 && !hitStarted) {
                    hitStarted = true;
                    triggerAttack();
                }
            }

            // Ending stage C returns to A and zeroes effectTimer so the fire effect replays from
            // its first frame on the next pass.
            if (intimidationAnim.isAnimationFinished(stateTime)) {
                resetAttack();
                phase = "A";
                effectTimer = 0f;
            }
        }
    }

    /**
     * Left empty, so nothing extra is drawn for this boss while it is dying.
     */
    @Override
    public void drawDying(Batch b, float frameTime) {

    }

    @Override
    public void drawTint(Batch b, float frameTime) {
        super.drawTint(b, frameTime);
    }

    @Override
    public void drawWalk(Batch b, float frameTime) {
        // The 5-pixel shift left applies only when facing right. When the 48-frame, 1.72s roar
        // finishes, rank changes from the 'R' set in initialize to 'I', and stateTime returns to 0
        // so the next animation starts at its first frame.
        b.draw(roarAnim.getKeyFrame(stateTime), !facingLeft ? getX() - 5f: getX() + getWidth(), getY(), !facingLeft ? getWidth() : -getWidth(), getHeight());
        if (roarAnim.isAnimationFinished(stateTime)) {
            rank = 'I';
            stateTime = 0;
        }
    }

    @Override
    public void initialize(char position, BattleStage battle, Array<Hero> sources) {
        // powerScale is assigned before super.initialize and the other fields after it, so those
        // later values replace anything the base initialization gives them.
        powerScale = 60f;

        super.initialize(position, battle, sources);
        rank = 'R';
        hitFlag = true;
        // Every battle starts the cycle at stage A with no fire effect in progress.
        phase = "A";
        levelCount = 0;
        rangeCount = 15;
        spawnCount = 20;
        skillCount = 22;
        spawnX = -260f;
        spawnY = -260f;
        facingOffset = 480f;
        attackRange = 220f;
        moveRange = 0f;
        moveSpeed = 2f;
        effectTimer = 0f;
    }

    /**
     * Damage scales by state: A deals damage, B twice it, C three times it. C fires twice per pass
     * (frames 12 and 18), so one full A→B→C cycle deals 1 + 2 + 6 = 9 × damage. Nothing happens
     * once battle.hero.dead is set.
     */
    @Override
    public void triggerAttack() {
        // Damage and effects are skipped once the hero is dead, so hits landing in the last frames
        // of an animation do nothing.
        if (!battle.hero.dead) {
            if (phase.equals("A")) {
                battle.hero.takeDamage(this, "", power);
                // The libGDX pool hands back a freed MonsterEffect or creates a new one. It is
                // added to the HUD and to stageActors only when each is non-null.
                MonsterEffect effect = Pools.obtain(MonsterEffect.class);
                effect.initWithSource(spawnListener, this, null, "dragon1");
                if (GameUtils.mainHud != null) GameUtils.mainHud.addActor(effect);
                if (GameUtils.stageActors != null) GameUtils.stageActors.add(effect);
            } else if (phase.equals("B")) {
                battle.hero.takeDamage(this, "", power * 2.0);
                // Same steps as stage A, with the dragon2 effect.
                MonsterEffect effect = Pools.obtain(MonsterEffect.class);
                effect.initWithSource(spawnListener, this, null, "dragon2");
                if (GameUtils.mainHud != null) GameUtils.mainHud.addActor(effect);
                if (GameUtils.stageActors != null) GameUtils.stageActors.add(effect);
            } else if (phase.equals("C")) {
                // Stage C adds no pooled effect; its fire is drawn directly by drawAttack from
                // effectAnim.
                battle.hero.takeDamage(this, "", power * 3.0);
            }
        }
    }

    @Override
    public void drawAttackFrame(Batch b, float frameTime) {

    }

    @Override
    public void setUnitType(String unitType, String id) {
        super.setUnitType(unitType, id);
        // Animations are built only while mainAnim is null, so later calls only reset size and
        // facing below.
        if (mainAnim == null) {
            TextureAtlas atlas = GameUtils.getAtlasInFolder("monster/dragon", "dragonIdle");
            // Region names are one-based and zero-padded to three digits: index 0 looks up "001",
            // index 9 looks up "010" and index 39 looks up "040".
            TextureRegion[] idleRegions = new TextureRegion[10 * 4];

            for (int i = 0; i < 10 * 4; i++) {
                idleRegions[i] = atlas.findRegion(i < 9 ? "00" + (i + 1) : i < 99 ? "0" + (i + 1) : Integer.toString(i + 1));
            }

            // Idle uses a fixed 0.035s per frame, 1.4s for 40 frames. The other animations divide
            // a fixed total length by their frame count.
            mainAnim = new Animation<>(0.035f, idleRegions);

            atlas = GameUtils.getAtlasInFolder("monster/dragon", "dragonRoar");
            TextureRegion[] roarRegions = new TextureRegion[12 * 4];

            for (int i = 0; i < 12 * 4; i++) {

                roarRegions[i] = atlas.findRegion(i < 9 ? "00" + (i + 1) : i < 99 ? "0" + (i + 1) : Integer.toString(i + 1));
            }
            // Roar: 48 frames over 1.72s, about 0.036s each.
            roarAnim = new Animation<>(1.72f / roarRegions.length, roarRegions);

            atlas = GameUtils.getAtlasInFolder("monster/dragon", "dragonAttack1");
            TextureRegion[] attackRegions = new TextureRegion[10 * 4 + 2];

            for (int i = 0; i < 10 * 4 + 2; i++) {
                attackRegions[i] = atlas.findRegion(i < 9 ? "00" + (i + 1) : i < 99 ? "0" + (i + 1) : Integer.toString(i + 1));
            }
            attackAnim = new Animation<>(1.8f / attackRegions.length, attackRegions);

            atlas = GameUtils.getAtlasInFolder("monster/dragon", "dragonAttack2");
            TextureRegion[] attack2Regions = new TextureRegion[13 * 4];

            for (int i = 0; i < 13 * 4; i++) {
                attack2Regions[i] = atlas.findRegion(i < 9 ? "00" + (i + 1) : i < 99 ? "0" + (i + 1) : Integer.toString(i + 1));
            }
            attack2Anim = new Animation<>(1.8f / attack2Regions.length, attack2Regions);

            atlas = GameUtils.getAtlasInFolder("monster/dragon", "dragonIntimidation");
            // 35 regions; cnt always equals i, so the array is filled in order.
            TextureRegion[] castingRegions = new TextureRegion[8 * 4 + 3];

            int cnt = 0;
            for (int i = 0; i < 8 * 4 + 3; i++) {
                castingRegions[cnt] = atlas.findRegion(i < 9 ? "00" + (i + 1) : i < 99 ? "0" + (i + 1) : Integer.toString(i + 1));
                cnt++;
            }
            intimidationAnim = new Animation<>(1.7f / castingRegions.length, castingRegions);

            // 4x3 sheet; the last frame of the second row is held for five frames
            TextureRegion[] fireFrames = new TextureRegion[16];
            TextureRegion region = GameUtils.getAtlas("object").findRegion("Fire_Effect10");
            // split takes a cell width and height, not counts, so dividing the region size by 4
            // and by 3 yields 4 columns and 3 rows, indexed tmp[row][column].
            TextureRegion[][] tmp =  region.split(region.getRegionWidth() / 4, region.getRegionHeight() / 3);
            fireFrames[0] = tmp[0][0];
            fireFrames[1] = tmp[0][1];
            fireFrames[2] = tmp[0][2];
            fireFrames[3] = tmp[0][3];
            fireFrames[4] = tmp[1][0];
            fireFrames[5] = tmp[1][1];
            fireFrames[6] = tmp[1][2];
            fireFrames[7] = tmp[1][3];
            fireFrames[8] = tmp[1][3];
            fireFrames[9] = tmp[1][3];
            fireFrames[10] = tmp[1][3];
            fireFrames[11] = tmp[1][3];
            fireFrames[12] = tmp[2][0];
            fireFrames[13] = tmp[2][1];
            fireFrames[14] = tmp[2][2];
            fireFrames[15] = tmp[2][3];
            // 16 frames over 0.52s; the five copies of tmp[1][3] keep that cell on screen for
            // about 0.16s.
            effectAnim = new Animation<>(0.52f / fireFrames.length, fireFrames);

            // Hit box size, label box size and unitType 'B' are set only on the first build.
            bounds.setSize(660f, 360f);
            labelBounds.setSize(150f, 200f);
            this.unitType = 'B';
        }
        // Runs on every call. The sprite and frame sizes come from the on-screen size truncated to
        // whole pixels, 1014 by 622, and facingLeft is reset to false.
        setSize(1014f, 622.05f * 1f);
        spriteWidth = (int) getWidth();
        spriteHeight = (int) getHeight();
        frameWidth = spriteWidth;
        frameHeight = spriteHeight;
        facingLeft = false;
    }
}
