/*
 * Plays a one-shot 300×300 hit effect centred on a battle unit. The constructor cuts six 8×8
 * sheets from the "hit" atlas into 64-frame animations. initFromTarget must then be called to bind
 * a target and to pick a random animation key, offsets and rotation. Each act keeps the effect
 * centred on the target using the inherited pausable clock. draw chooses the animation by key,
 * lays the rest layer over it and calls die once the clip is over.
 */
package app.ui;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

public class AnimatedCombatActor extends CombatActor {
    /**
     * initFromTarget picks one of these five keys with equal chance, and draw maps '1' to '5' onto
     * idle, swing, thrust, charge and shoot.
     */
    char[] animationKeys = new char[]{'1', '2', '3', '4', '5'};
    /**
     * One of these four rotations is chosen per effect; it applies only to the keyed layer, never
     * to the rest layer.
     */
    float[] angles = new float[]{0, 45, 90, 135};

    Animation<TextureRegion> swingAnim;
    Animation<TextureRegion> thrustAnim;
    Animation<TextureRegion> chargeAnim;
    Animation<TextureRegion> shootAnim;
    Animation<TextureRegion> restAnim;

    /**
     * Until initFromTarget runs, the key stays 's', which draw treats like any unlisted key and
     * shows the rest layer alone.
     */
    char key = 's';
    char attackType = 'A';
    float offsetX = 0, offsetY2 = 0;

    public AnimatedCombatActor() {
        TextureAtlas atlas = GameUtils.getAtlas("hit");

        TextureRegion[] frames = new TextureRegion[8 * 8];
        TextureRegion region = atlas.findRegion("4");
        // Each sheet is a grid of 8×8 equal cells, copied row by row so frame 0 is the top-left
        // cell; at 0.0055 s per frame a clip lasts 64 × 0.0055 = 0.352 s.
        TextureRegion[][] temp = region.split(region.getRegionWidth() / 8, region.getRegionHeight() / 8);
        int index = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                frames[index++] = temp[i][j];
            }
        }
        idleAnim = new Animation<>(0.0055f, frames);

        frames = new TextureRegion[8 * 8];
        region = atlas.findRegion("9");
        temp = region.split(region.getRegionWidth() / 8, region.getRegionHeight() / 8);
        int swingIndex = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                frames[swingIndex++] = temp[i][j];
            }
        }
        swingAnim = new Animation<>(0.0055f, frames);

        frames = new TextureRegion[8 * 8];
        region = atlas.findRegion("12");
        temp = region.split(region.getRegionWidth() / 8, region.getRegionHeight() / 8);
        int thrustIndex = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                frames[thrustIndex++] = temp[i][j];
            }
        }
        thrustAnim = new Animation<>(0.0055f, frames);

        frames = new TextureRegion[8 * 8];
        region = atlas.findRegion("13");
        temp = region.split(region.getRegionWidth() / 8, region.getRegionHeight() / 8);
        int chargeIndex = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                frames[chargeIndex++] = temp[i][j];
            }
        }
        chargeAnim = new Animation<>(0.0055f, frames);

        frames = new TextureRegion[8 * 8];
        region = atlas.findRegion("14");
        temp = region.split(region.getRegionWidth() / 8, region.getRegionHeight() / 8);
        int shootIndex = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                frames[shootIndex++] = temp[i][j];
            }
        }
        shootAnim = new Animation<>(0.0055f, frames);

        frames = new TextureRegion[8 * 8];
        region = atlas.findRegion("16C");
        temp = region.split(region.getRegionWidth() / 8, region.getRegionHeight() / 8);
        int endIndex = 0;
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {
                frames[endIndex++] = temp[i][j];
            }
        }
        restAnim = new Animation<>(0.0055f, frames);

        setSize(300, 300);
        // Alignment 1 is center, so the origin becomes (150, 150) and rotation turns the effect
        // about its middle.
        setOrigin(1);
    }

    public void initFromTarget(BattleUnit target, String targetStyle, String CombatActor, String orientation1, double damage, char styleType, Color color) {
        targetSprite = target;
        attackType = styleType;
        elapsedTime = 0;
        // A null target finishes and detaches the actor at once; the key, offsets and rotation are
        // still randomised afterwards.
        if (target != null) {
            finished = false;
        } else {
            finished = true;
            remove();
        }

        key = animationKeys[MathUtils.random(animationKeys.length - 1)];

        // The offsets sit near half of the 300-pixel size, so act places the effect's centre
        // within 15 pixels of the target's centre.
        offsetX = MathUtils.random(135, 165);
        offsetY2 = MathUtils.random(135, 165);

        setRotation(angles[MathUtils.random(angles.length - 1)]);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!finished) {
            if (targetSprite != null && key != '0') {
                Rectangle rect = targetSprite.getSettings();
                float ox = rect.getWidth() / 2;
                float oy = rect.getHeight() / 2;
                // Example: a target with x 100 and width 60 has its centre at 130; with offsetX
                // 150 the actor's x becomes -20, so its 300-wide box is centred on 130.
                setPosition(rect.getX() + ox - offsetX, rect.getY() + oy - offsetY2);
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!finished) {
            // The end test uses idleAnim's length for every key; it matches the others because all
            // six clips have 64 frames at the same frame duration.
            if (!idleAnim.isAnimationFinished(elapsedTime) && key != '0') {
                Animation<TextureRegion> anim;
                if (key == '1') {
                    anim = idleAnim;
                } else if (key == '2') {
                    anim = swingAnim;
                } else if (key == '3') {
                    anim = thrustAnim;
                } else if (key == '4') {
                    anim = chargeAnim;
                } else if (key == '5') {
                    anim = shootAnim;
                } else {
                    // Unlisted keys draw only the rest layer, unrotated, and return before the
                    // shared draw calls below.
                    batch.draw(restAnim.getKeyFrame(elapsedTime), getX(), getY(), getWidth(), getHeight());
                    return;
                }
                // The keyed layer is drawn scaled and rotated about the origin, and the rest layer
                // then goes on top without rotation.
                batch.draw(anim.getKeyFrame(elapsedTime), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                batch.draw(restAnim.getKeyFrame(elapsedTime), getX(), getY(), getWidth(), getHeight());
            } else {
                // The actor ends only through draw; elapsedTime stops advancing while
                // GameUtils.paused is true.
                die();
            }
        }
    }
}
