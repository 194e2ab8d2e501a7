package game.skill;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.GameData;
import app.sound.SoundManager;
import app.ui.BattleActor;
import com.badlogic.gdx.utils.Array;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * RockShardEffect — the heroSkillC17 burst, played from a 5x5 sprite sheet.
 *
 * Flow: setupUnit slices the sprite sheet into 25 frames and builds an Animation. From frame 2
 *       the hit sound plays; from frame 6 all overlapping units are hit, and the hit re-arms
 *       after 0.2s, for at most two hits. The screen shakes on the first hit, and frames
 *       from 10 on play at 0.6 speed.
 */
public class RockShardEffect extends BattleActor {

    // ── Animation frames (lazy-initialised on first init) ─────────────────────────
    TextureAtlas skillAtlas = GameUtils.getAtlas("skill");
    TextureRegion[] shardFrames;
    Animation<TextureRegion> shardAnim;
    TextureRegion[][] shardGrid;

    /**
     * The sheet is sliced only while shardAnim is null; later setups reuse the animation and only
     * reposition.
     */
    @Override
    public void setupUnit(Hero target, Array<BattleUnit> battleObjects, String unitName) {
        super.setupUnit(target, battleObjects, unitName);
        if (this.unitName.equals("heroSkillC17")) {
            if (shardAnim == null) {
                shardFrames = new TextureRegion[25];
                TextureRegion tex = skillAtlas.findRegion("Ice_Spell_6-Sheet");
                // The sheet is a 5x5 grid of equal cells, read row by row into 25 frames.
                shardGrid = tex.split(tex.getRegionWidth() / 5, tex.getRegionHeight() / 5);
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 5; j++) {
                        shardFrames[hitCount++] = shardGrid[i][j];
                    }
                }
                // 0.72s / 25 frames ≈ 0.0288s per frame at normal speed.
                shardAnim = new Animation<TextureRegion>(0.72f / shardFrames.length, shardFrames);
            }
            // Anchored 30px right of the hero's hit box and 75px below its settings y. The hit
            // area is a 450x200 rectangle from that point, and offsetX/offsetY are the draw size.
            setPosition(target.updateHitBox().x + 30, target.getSettings().y - 75);
            pathState.set(getX(), getY(), 450, 200);
            idleAnim.setY(pathState.y + 150);
            offsetX = 489.59998f;
            offsetY = 144;
        }
    }

    @Override
    public void draw(Batch canvas, float deltaTime) {
        super.draw(canvas, deltaTime);
        if (unitName.equals("heroSkillC17") && !shardAnim.isAnimationFinished(moveSpeed)) {
            if (!GameUtils.idleScreenShown) {
                canvas.draw(shardAnim.getKeyFrame(moveSpeed), getX() - 30, getY() + 10, offsetX, offsetY);
            }
            // While GameUtils.paused is set, the frame is still drawn but the timer, sound
            // and hits all stay frozen.
            if (GameUtils.paused) {
                return;
            }
            int index = shardAnim.getKeyFrameIndex(moveSpeed);
            // From frame 10 the timer runs at 0.6 speed. Frames 0–9 take about 0.29s and frames
            // 10–24 about 0.72s, roughly 1.0s in total.
            moveSpeed += (index < 10 ? frameDelta : frameDelta * 0.6f);
            // isLocked makes the sound play only once, from frame 2.
            if (!isLocked && index >= 2) {
                isLocked = true;
                SoundManager.getInstance().playSoundSafely("Rocks_Hit_02");
            }
            // isDefeated blocks repeat hits until re-armed below, and comboCount < 2 caps the
            // total at two hits.
            if (!isDefeated && index >= 6 && comboCount < 2) {
                pathState.setX(getX());
                isDefeated = true;
                if (!isHidden) {
                    // isHidden limits the heavier shake to the first hit.
                    isHidden = true;
                    GameData.getInstance().shakeCamera(
                        30,
                        300,
                        false,
                        0.0f
                    );
                }
                if (index <= 1) {
                    GameData.getInstance().shakeCamera(
                        15,
                        150,
                        false,
                        0.0f
                    );
                }
                for (int i = 0; i < onComplete.size; i++) {
                    BattleUnit unit = onComplete.get(i);
                    if (GameUtils.isAlive(unit) && unit.overlapsRect(pathState)) {
                        canUse(unit);
                    }
                }
            }
            // damage serves as a timer from frame 6 and re-arms a hit every 0.2s. comboCount
            // reaches 2 at the second re-arm, so hits land at frame 6 and about 0.2s later.
            if (index >= 6) {
                damage += frameDelta;
                if (damage >= 0.2f && comboCount < 2) {
                    damage = 0.0f;
                    comboCount++;
                    isDefeated = false;
                }
            }
        } else {
            die();
        }
    }
}
