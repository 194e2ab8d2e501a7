package game.skill;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.ui.CombatActor;
import com.badlogic.gdx.utils.Array;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * HeroSkillEffects2 — draws the effects of skill types C4, C12, C13, C18, C19, C20, CR and Tc.
 *
 * Each skill type builds its animation on first use and sets its own draw size;
 * the actor dies once the animation finishes (Tc loops) or when the skill name is not handled.
 */
public class HeroSkillEffects2 extends CombatActor {

    // ── Frame buffer used while building the animations ───────────────────────────
    TextureRegion[] effectFrames;

    // ── Per-skill animations (lazy-initialised on first use) ──────────────────────────
    Animation<TextureRegion> c4Anim;       // heroSkillC4
    Animation<TextureRegion> c12Anim;      // heroSkillC12
    Animation<TextureRegion> c13Anim;      // heroSkillC13 – first layer
    Animation<TextureRegion> c13SubAnim;   // heroSkillC13 – second layer
    Animation<TextureRegion> c19Anim;      // heroSkillC19
    Animation<TextureRegion> c20Anim;      // heroSkillC20
    Animation<TextureRegion> crAnim;       // heroSkillCR
    Animation<TextureRegion> tcAnim;       // heroSkillTc

    int frameIndex = 0;
    TextureAtlas skillAtlas = GameUtils.getAtlas("skill");

    /**
     * Called again each time this actor is reused. Animations built by an earlier call are kept,
     * but the draw-size fields are overwritten on every call, so each branch must set both. An
     * unmatched skill name sets nothing, and draw then calls die().
     */
    @Override
    public void initWithSkill(Hero source, Array<BattleUnit> battleObjects, String skillName) {
        super.initWithSkill(source, battleObjects, skillName);
        frameIndex = 0;

        if (skillName.equals("heroSkillC4")) {
            // Built once per actor instance. Each frame's duration is a fixed total divided by the
            // frame count: 0.4s / 17 frames is about 0.0235s per frame.
            if (c4Anim == null) {
                effectFrames = new TextureRegion[17];
                for (int i = 0; i < effectFrames.length; i++)
                    effectFrames[i] = skillAtlas.findRegion("effect125_skill0", i);
                c4Anim = new Animation<>(0.4f / effectFrames.length, effectFrames);
            }
            originX = 96;
            originY = 115.200005f;

        } else if (skillName.equals("heroSkillC12")) {
            if (c12Anim == null) {
                effectFrames = new TextureRegion[7];
                for (int i = 0; i < effectFrames.length; i++)
                    effectFrames[i] = skillAtlas.findRegion("atkBuff" + (i + 1));
                c12Anim = new Animation<>(0.45f / effectFrames.length, effectFrames);
            }
            originX = 200;
            originY = 258;

        } else if (skillName.equals("heroSkillC13")) {
            if (c13Anim == null) {
                effectFrames = new TextureRegion[15];
                for (int i = 0; i < effectFrames.length; i++)
                    effectFrames[i] = skillAtlas.findRegion("effect173_skill0", i);
                c13Anim = new Animation<>(0.48f / effectFrames.length, effectFrames);
                // The second layer uses the same 17-frame, 0.4s effect as heroSkillC4.
                effectFrames = new TextureRegion[17];
                for (int i = 0; i < effectFrames.length; i++)
                    effectFrames[i] = skillAtlas.findRegion("effect125_skill0", i);
                c13SubAnim = new Animation<>(0.4f / effectFrames.length, effectFrames);
            }
            originX = 130;
            originY = 164;
            // The second layer needs its own draw size, which matches heroSkillC4's.
            // originX/originY already hold the first layer's size, so targetX/targetY carry it.
            targetX = 96;
            targetY = 115.200005f;

        } else if (skillName.equals("heroSkillC18")) {
            if (idleAnim == null) {
                effectFrames = new TextureRegion[7];
                for (int i = 0; i < effectFrames.length; i++)
                    effectFrames[i] = skillAtlas.findRegion("atkSpeedBuff" + (i + 1));
                idleAnim = new Animation<>(0.45f / effectFrames.length, effectFrames);
            }
            originX = 180;
            originY = 216.00002f;

        } else if (skillName.equals("heroSkillC19")) {
            if (c19Anim == null) {
                effectFrames = new TextureRegion[11];
                for (int i = 0; i < effectFrames.length; i++)
                    effectFrames[i] = skillAtlas.findRegion("effect268_animation", i);
                c19Anim = new Animation<>(0.5f / effectFrames.length, effectFrames);
            }
            originX = 216;
            originY = 189;

        } else if (skillName.equals("heroSkillC20")) {
            if (c20Anim == null) {
                effectFrames = new TextureRegion[15];
                for (int i = 0; i < effectFrames.length; i++)
                    effectFrames[i] = skillAtlas.findRegion("effect228_", i);
                c20Anim = new Animation<>(0.56f / effectFrames.length, effectFrames);
            }
            originX = 180;
            originY = 170;

        } else if (skillName.equals("heroSkillCR")) {
            if (crAnim == null) {
                effectFrames = new TextureRegion[8];
                // Region indices start at 1 here, unlike the 0-based C4, C13, C19 and C20 frames.
                for (int i = 0; i < effectFrames.length; i++)
                    effectFrames[i] = skillAtlas.findRegion("effect240", i + 1);
                crAnim = new Animation<>(0.38f / effectFrames.length, effectFrames);
            }
            originX = 96;
            originY = 180;

        } else if (skillName.equals("heroSkillTc")) {
            // This animation is looped in draw, and draw never calls die() for heroSkillTc.
            if (tcAnim == null) {
                effectFrames = new TextureRegion[8];
                for (int i = 0; i < effectFrames.length; i++)
                    effectFrames[i] = skillAtlas.findRegion("invincible", i + 1);
                tcAnim = new Animation<>(0.5f / effectFrames.length, effectFrames);
            }
            originX = 205;
            originY = 135;
        }
    }

    /**
     * originX/originY are passed to draw as width and height. When GameUtils.idleScreenShown is
     * set, drawing is skipped but elapsedTime still ends the non-looping effects, so their
     * lifetime does not change.
     */
    @Override
    public void draw(Batch canvas, float deltaTime) {
        super.draw(canvas, deltaTime);

        if (skillName.equals("heroSkillC4")) {
            if (c4Anim.isAnimationFinished(elapsedTime)) die();
            else if (!GameUtils.idleScreenShown) {
                canvas.draw(c4Anim.getKeyFrame(elapsedTime),
                    target.bounds.x - 20, target.bounds.y + 85, originX, originY);
            }

        } else if (skillName.equals("heroSkillC12")) {
            if (c12Anim.isAnimationFinished(elapsedTime)) die();
            else if (!GameUtils.idleScreenShown) {
                canvas.draw(c12Anim.getKeyFrame(elapsedTime),
                    target.bounds.x - 75, target.bounds.y - 10, originX, originY);
            }

        } else if (skillName.equals("heroSkillC13")) {
            // The actor's lifetime follows the first layer only (0.48s). The second layer ends
            // after 0.4s and is simply not drawn for the remaining 0.08s.
            if (c13Anim.isAnimationFinished(elapsedTime)) die();
            else {
                if (!GameUtils.idleScreenShown)
                    canvas.draw(c13Anim.getKeyFrame(elapsedTime),
                        target.bounds.x - 45, target.bounds.y - 12, originX, originY);
                // Returning here only skips the second layer; the first layer was already drawn
                // above.
                if (c13SubAnim.isAnimationFinished(elapsedTime) || GameUtils.idleScreenShown) return;
                canvas.draw(c13SubAnim.getKeyFrame(elapsedTime),
                    target.bounds.x - 20, target.bounds.y + 85, targetX, targetY);
            }

        } else if (skillName.equals("heroSkillC18")) {
            if (idleAnim.isAnimationFinished(elapsedTime)) die();
            else if (!GameUtils.idleScreenShown) {
                canvas.draw(idleAnim.getKeyFrame(elapsedTime),
                    target.bounds.x - 60, target.bounds.y, originX, originY);
            }

        } else if (skillName.equals("heroSkillC19")) {
            // Offset depends on the target's hidden flag
            if (c19Anim.isAnimationFinished(elapsedTime)) die();
            else if (!GameUtils.idleScreenShown) {
                // Hidden targets are drawn 5px further left and 10px higher than visible ones.
                if (target.hidden)
                    canvas.draw(c19Anim.getKeyFrame(elapsedTime),
                        target.bounds.x - 90, target.bounds.y + 60, originX, originY);
                else
                    canvas.draw(c19Anim.getKeyFrame(elapsedTime),
                        target.bounds.x - 85, target.bounds.y + 50, originX, originY);
            }

        } else if (skillName.equals("heroSkillC20")) {
            if (c20Anim.isAnimationFinished(elapsedTime)) die();
            else if (!GameUtils.idleScreenShown) {
                // Only the y offset differs: hidden targets are drawn 5px higher.
                if (target.hidden)
                    canvas.draw(c20Anim.getKeyFrame(elapsedTime),
                        target.bounds.x - 65, target.bounds.y - 15, originX, originY);
                else
                    canvas.draw(c20Anim.getKeyFrame(elapsedTime),
                        target.bounds.x - 65, target.bounds.y - 20, originX, originY);
            }

        } else if (skillName.equals("heroSkillCR")) {
            if (crAnim.isAnimationFinished(elapsedTime)) die();
            else {
                // Unlike the other branches, this one draws even when GameUtils.idleScreenShown
                // is set.
                canvas.draw(crAnim.getKeyFrame(elapsedTime),
                    target.bounds.x - 20, target.bounds.y - 10, originX, originY);
            }

        } else if (skillName.equals("heroSkillTc")) {
            // Looping; offset depends on the target's hidden flag
            if (target.hidden)
                canvas.draw(tcAnim.getKeyFrame(elapsedTime, true),
                    target.bounds.x - 75, target.bounds.y, originX, originY);
            else
                canvas.draw(tcAnim.getKeyFrame(elapsedTime, true),
                    target.bounds.x - 75, target.bounds.y - 5, originX, originY);

        } else {
            // Any skill name not handled above ends the actor on its first draw.
            die();
        }
    }
}
