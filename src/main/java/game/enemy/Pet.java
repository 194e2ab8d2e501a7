/*
 * Shows a small sprite from the "pet" atlas, either following a Hero or on its own. attachToOwner
 * makes it follow an owner: draw then bobs it beside the owner's bounds when GameData reports a
 * flying pet, looping four frames at 0.085 s on elapsed. setupSprite makes a standalone sprite
 * instead. If speed > 0, it loops the same four frames at 0.1 s, clocked by moveSpeed. Otherwise
 * it draws one region named unitType + "N". Both setups call reset and take the actor colour as a
 * tint, whose alpha is scaled by draw's second argument.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.battle.BattleUnit;
import app.ui.BattleActor;
import com.badlogic.gdx.Gdx;
import app.sound.GameData;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

public class Pet extends BattleActor {
    /**
     * Drawn only when animated is false.
     */
    TextureRegion staticImage = null;

    boolean animated = false;
    /**
     * Fixed at four entries, so each loader fetches regions numbered 1 to 4 into the same reused
     * array.
     */
    TextureRegion[] frames = new TextureRegion[4];

    /**
     * Tint taken from getColor during setup. draw multiplies its alpha by its own second argument.
     */
    Color shadow;
    boolean bobDown = false;
    boolean followsOwner = false;
    boolean flipX = false;
    float bobOffset = 0.0F;
    float bobSpeed = 0.0F;

    public Pet() {
        this.setName("");
    }

    public Rectangle getCenter() {
        // Moves the bounds to the pet's position without changing their size, which is 55x55 for
        // attached pets.
        this.bounds.setPosition(this.getX(), this.getY());
        return this.bounds;
    }

    public void loadFrames(String unitType) {
        TextureAtlas ta = GameUtils.getAtlas("pet");

        int i;
        for(i = 0; i < this.frames.length; ++i) {
            // Region indices start at 1, not 0.
            this.frames[i] = ta.findRegion(unitType, i + 1);
        }

        this.animation = new Animation(0.085F, this.frames);
        // Drawn at 60x60, larger than the 55x55 bounds set in attachToOwner.
        this.setSize(60.0F, 60.0F);
    }

    public void setupSprite(String unitType, float ssize, int speed) {
        super.reset();
        this.setName(unitType);
        TextureAtlas ta = GameUtils.getAtlas("pet");
        int i;
        // Any speed above zero selects the animated path. The value itself does not set the frame
        // time, which stays 0.1.
        if (speed > 0) {
            this.animated = true;

            for(i = 0; i < this.frames.length; ++i) {
                this.frames[i] = ta.findRegion(unitType, i + 1);
            }

            this.animation = new Animation(0.1F, this.frames);
        } else {
            this.animated = false;
            // A name with no "N" region behind it makes the standalone sprite draw nothing, since
            // draw checks staticImage for null.
            this.staticImage = new TextureRegion(ta.findRegion(unitType + "N"));
        }

        this.setSize(ssize, ssize);
        this.followsOwner = false;
        this.flipX = false;
        this.shadow = this.getColor();
    }

    public void attachToOwner(String unitType, Hero owner, Array<BattleUnit> onComplete) {
        super.reset();
        this.setName(unitType);
        this.loadFrames(unitType);
        this.onComplete = onComplete;
        this.unit = owner;
        // Collision bounds stay 55x55, smaller than the 60x60 drawn size.
        this.bounds.setSize(55.0F, 55.0F);
        this.followsOwner = true;
        this.shadow = this.getColor();
    }

    // Keeps the pet beside its owner and moves it up and down between 0 and maxBob.
    public void updateBob() {
        // The pet sits 130 left of, and 2 above, the owner's bounds corner.
        float unitY = this.unit.bounds.y + 2.0F;
        float unitX = this.unit.bounds.x - 130.0F;
        float maxBob = 4.5F;
        if (!this.bobDown) {
            if (!GameUtils.paused) {
                // While paused the offset holds still, but the position below still tracks the
                // owner.
                this.bobOffset -= GameData.getInstance().scaleDelta(0.6F);
            }
            if (this.bobOffset <= 0.0F) {
                this.bobDown = true;
                this.bobOffset = 0.0F;
            }
        } else {
            if (!GameUtils.paused) {
                this.bobOffset += GameData.getInstance().scaleDelta(0.6F);
            }
            // Each call moves the offset by the scaled 0.6 step. Reaching 0 or 4.5 clamps it and
            // reverses the direction.
            if (this.bobOffset >= maxBob) {
                this.bobDown = false;
                this.bobOffset = maxBob;
            }
        }

        this.setPosition(unitX, unitY + this.bobOffset);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float delta) {
        super.draw(batch, delta);
        if (this.followsOwner) {
            // Without a flying pet, draw leaves the position unchanged.
            if (GameData.getInstance().isPetFlying()) {
                this.updateBob();
            }

            // Called before the idle screen check so the bounds follow the pet even when nothing is
            // drawn.
            this.getCenter();
            if (GameUtils.idleScreenShown) {
                return;
            }

            // Alpha is the tint's alpha scaled by draw's second argument. For example, 1.0 * 0.5
            // draws at half opacity.
            batch.setColor(this.shadow.r, this.shadow.g, this.shadow.b, this.shadow.a * delta);
            batch.draw(this.animation.getKeyFrame(this.elapsed, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
        } else {
            if (!this.animated) {
                // Drawn only after setupSprite has given a non-empty name, so a pet still holding
                // the constructor's empty name stays invisible.
                if (this.staticImage != null && this.getName().length() > 0) {
                    batch.setColor(this.shadow.r, this.shadow.g, this.shadow.b, this.shadow.a * delta);
                    batch.draw(this.staticImage, this.getX(), this.getY(), this.getWidth(), this.getHeight());
                }
            } else if (this.animation != null && this.getName().length() > 0) {
                // moveSpeed is the animation clock here. It advances by the real frame delta
                // before the idle screen check, so time keeps running while nothing is drawn.
                this.moveSpeed += Gdx.graphics.getDeltaTime();
                if (GameUtils.idleScreenShown) {
                    return;
                }

                batch.setColor(this.shadow.r, this.shadow.g, this.shadow.b, this.shadow.a * delta);
                batch.draw(this.animation.getKeyFrame(this.moveSpeed, true), this.getX(), this.getY(), this.getWidth(), this.getHeight());
            }

        }
    }
}
