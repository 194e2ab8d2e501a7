/*
 * Plays a one-shot skill effect chosen by skill name and placed relative to the unit that cast it.
 * initWithSource must run before draw. It builds the matching animation once per instance and
 * keeps it in a field, places the actor at a fixed offset from the caster's hit box, and stores
 * the drawn size in originX and originY. For every name except the two dragon skills it also plays
 * a hit sound. draw then renders the current key frame on each call until that animation finishes,
 * and then calls die(). Unknown names fall back to the same effect10 animation used by
 * pro_monster2 and pro_monster3.
 */
package app.battle;

import app.asset.GameUtils;
import app.sound.SoundManager;
import app.ui.CombatActor;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class MonsterEffect extends CombatActor {

    /**
     * Scratch array that each branch refills before wrapping it in an Animation; frameGrid is only
     * filled for the ice sheet.
     */
    TextureRegion[] frames;
    TextureRegion[][] frameGrid;

    public Animation<TextureRegion> iceFrames;
    public Animation<TextureRegion> lightningFrames;
    public Animation<TextureRegion> fireFrames;
    public Animation<TextureRegion> dragonFrames;
    public Animation<TextureRegion> dragon2Frames;

    /**
     * Every effect animation comes from the "skill3" atlas, which is fetched once when the
     * instance is created.
     */
    TextureAtlas skillSheet = GameUtils.getAtlas("skill3");

    @Override
    public void initWithSource(Array<Hero> listener,
                                 BattleUnit skillSource,
                                 Array<BattleUnit> battleListener,
                                 String skillName) {
        super.initWithSource(listener, skillSource, battleListener, skillName);

        if (skillName.equals("dragon1")) {
            // Built only while the field is null, so a reused instance keeps its frames. The 22
            // frames over 0.52 s give about 0.024 s per frame, and the region indices start at 1.
            if (dragonFrames == null) {
                int count = 22;
                frames = new TextureRegion[count];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skillSheet.findRegion("effect65", i + 1);
                }
                dragonFrames = new Animation<>(0.52f / frames.length, frames);
            }

            // originX and originY are passed to batch.draw as width and height, so they set the
            // drawn size rather than a rotation origin.
            setPosition(skillSource.getSettings().x - 550f, skillSource.getSettings().y - 210f);
            originX = 1116;
            originY = 698.39996f;
        } else if (skillName.equals("dragon2")) {
            if (dragon2Frames == null) {
                int count = 6;
                frames = new TextureRegion[count];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skillSheet.findRegion("effect61", i + 1);
                }
                dragon2Frames = new Animation<>(0.55f / frames.length, frames);
            }

            setPosition(skillSource.getSettings().x - 320f, skillSource.getSettings().y - 40f);
            originX = 660 / 2f;
            originY = 570 / 2f;
        } else if (skillName.equals("pro_monster2")
                || skillName.equals("pro_monster3")) {
            // pro_monster2, pro_monster3 and the fallback branch share idleAnim, built from the
            // same 27 effect10 frames over 0.68 s, so whichever runs first builds it for the
            // others; only the fallback plays a different sound.
            if (idleAnim == null) {
                int count = 27;
                frames = new TextureRegion[count];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skillSheet.findRegion("effect10", i + 1);
                }
                idleAnim = new Animation<>(0.68f / frames.length, frames);
            }

            setPosition(skillSource.getSettings().x - 645f, skillSource.getSettings().y - 95f);
            originX = 840;
            originY = 660;
            SoundManager.getInstance().playSoundSafely("Lighting_Hit_03");
        } else if (skillName.equals("pro_monster4")) {
            if (iceFrames == null) {
                int count = 12;
                frames = new TextureRegion[count];
                TextureRegion sheet = skillSheet.findRegion("Ice_Spell_4-Sheet");
                // The ice sheet is one row of 12 equal columns, cut by dividing its width by the
                // count.
                frameGrid = sheet.split(sheet.getRegionWidth() / count, sheet.getRegionHeight());
                for (int i = 0; i < count; i++) {
                    // target slot comes from the inherited frame counter
                    frames[stepCount++] = frameGrid[0][i];
                }
                iceFrames = new Animation<>(0.55f / frames.length, frames);
            }

            setPosition(skillSource.getSettings().x - 500f, skillSource.getSettings().y - 50f);
            originX = (540 + 612) / 2f;
            originY = (270 + 306) / 2f;
            SoundManager.getInstance().playSoundSafely("Ice_hit_02");
        } else if (skillName.equals("pro_monster5")) {
            if (lightningFrames == null) {
                int count = 30;
                frames = new TextureRegion[count];
                for (int i = 0; i < frames.length; i++) {
                    // These atlas indices start at 0, unlike the effect65, effect61 and effect10
                    // lookups above.
                    frames[i] = skillSheet.findRegion("effect46_skill0", i);
                }
                lightningFrames = new Animation<>(0.7f / frames.length, frames);
            }

            setPosition(skillSource.getSettings().x - 400f, skillSource.getSettings().y - 220f);
            originX = 912.8f / 2f;
            originY = 1440f / 2f;
            SoundManager.getInstance().playSoundSafely("Lighting_Hit_03");
        } else if (skillName.equals("pro_monster6")
                || skillName.equals("pro_monster8")) {
            if (fireFrames == null) {
                int count = 33;
                frames = new TextureRegion[count];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skillSheet.findRegion("effect50_skill0", i);
                }
                // 33 frames over 0.45 s is about 0.014 s per frame, the fastest of these effects.
                fireFrames = new Animation<>(0.45f / frames.length, frames);
            }

            setPosition(skillSource.getSettings().x - 360f, skillSource.getSettings().y - 180f);
            originX = 444.59998f;
            originY = 1440f / 2f;
            SoundManager.getInstance().playSoundSafely("Fire_Hit_03");
        } else {
            if (idleAnim == null) {
                int count = 27;
                frames = new TextureRegion[count];
                for (int i = 0; i < frames.length; i++) {
                    frames[i] = skillSheet.findRegion("effect10", i + 1);
                }
                idleAnim = new Animation<>(0.68f / frames.length, frames);
            }

            setPosition(skillSource.getSettings().x - 645f, skillSource.getSettings().y - 95f);
            originX = 840;
            originY = 660;
            SoundManager.getInstance().playSoundSafely("Lighting_Hit_02");
        }
    }

    @Override
    public void draw(Batch batch, float delta) {
        // The base draw runs first. Each branch returns while its animation is still playing, and
        // only falling out of a branch reaches die().
        super.draw(batch, delta);
        if (skillName.equals("dragon1")) {
            // This check uses startX, the second copy's timer, so the branch keeps drawing until
            // that copy finishes. Frame 8 of the first copy starts near 8 × 0.52 / 22 ≈ 0.19 s, so
            // if both timers advance together the effect lasts about 0.71 s.
            if (!dragonFrames.isAnimationFinished(startX)) {
                if (!GameUtils.idleScreenShown) {
                    batch.draw(dragonFrames.getKeyFrame(elapsedTime), getX() + 20, getY() - 60, originX, originY);
                }

                // from frame 8 on, a second copy plays with its own timer
                if (dragonFrames.getKeyFrameIndex(elapsedTime) >= 8) {
                    // startX only advances while paused is false. The copy is drawn 260 px
                    // left of the first, at +20 against -240.
                    if(!GameUtils.paused) {
                        startX += frameDelta;
                    }
                    if(!GameUtils.idleScreenShown) {
                        batch.draw(dragonFrames.getKeyFrame(startX), getX() - 240f, getY() - 60f, originX, originY);
                    }
                }
                return;
            }
        } else if (skillName.equals("dragon2")) {
            if (!dragon2Frames.isAnimationFinished(elapsedTime)) {
                if(!GameUtils.idleScreenShown) {
                    batch.draw(dragon2Frames.getKeyFrame(elapsedTime), getX(), getY(), originX, originY);
                }
                return;
            }
        } else if (skillName.equals("pro_monster2")
                || skillName.equals("pro_monster3")) {
            if (!idleAnim.isAnimationFinished(elapsedTime)) {
                if(!GameUtils.idleScreenShown) {
                    batch.draw(idleAnim.getKeyFrame(elapsedTime), getX(), getY(), originX, originY);
                }
                return;
            }
        } else if (skillName.equals("pro_monster4")) {
            if (!iceFrames.isAnimationFinished(elapsedTime)) {
                if(!GameUtils.idleScreenShown) {
                    batch.draw(iceFrames.getKeyFrame(elapsedTime), getX(), getY(), originX, originY);
                }
                return;
            }
        } else if (skillName.equals("pro_monster5")) {
            if (!lightningFrames.isAnimationFinished(elapsedTime)) {
                if(!GameUtils.idleScreenShown) {
                    batch.draw(lightningFrames.getKeyFrame(elapsedTime), getX(), getY(), originX, originY);
                }
                return;
            }
        } else if (skillName.equals("pro_monster6")
                || skillName.equals("pro_monster8")) {
            if (!fireFrames.isAnimationFinished(elapsedTime)) {
                if(!GameUtils.idleScreenShown) {
                    batch.draw(fireFrames.getKeyFrame(elapsedTime), getX(), getY(), originX, originY);
                }
                return;
            }
        } else {
            // If no animation was built, the effect draws nothing and returns before die().
            if (idleAnim == null) {
                return;
            }
            if (!idleAnim.isAnimationFinished(elapsedTime)) {
                if(!GameUtils.idleScreenShown) {
                    batch.draw(idleAnim.getKeyFrame(elapsedTime), getX(), getY(), originX, originY);
                }
                return;
            }
        }
        // Reached only once the active animation reports that it has finished.
        die();
    }
}
