/*
 * Sets up a Hero from one sheet split into 23 columns and 5 rows. Row 0 gives 9 idle frames, row 1
 * six walk frames, row 2 twelve attack frames and row 4 all 23 skill frames. loadAtlas and
 * initHero rebuild every animation on each call, with no null guards, and walk, attack and skill
 * use fixed frame times. attackTarget calls attackWith on the target only when playerControlled is
 * false. drawSkill stops drawing once the skill animation has finished.
 */
package game.enemy;

import com.badlogic.gdx.math.Rectangle;
import app.battle.BattleUnit;
import app.sound.BattleStage;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import app.asset.GameUtils;

public class NightBorne extends Hero {
    /**
     * The sheet region set in loadAtlas. initHero splits it again right after calling loadAtlas.
     */
    AtlasRegion atlas2;

    public NightBorne() {

    }

    @Override
    public void attackTarget() {
        // With playerControlled set, nothing happens here when the hit fires.
        if (!this.playerControlled) {
            this.attackWith(this.target);
        }

    }

    @Override
    public Rectangle getSettings() {
        // Adds back what updateXy takes off. A spawn at x - 84, y - 55 puts the bounds at x, y
        // again while the sprite sits at its spawn point.
        this.bounds.setPosition(this.getX() + this.offsetX, this.getY() + 55.0F);
        return this.bounds;
    }

    @Override
    public boolean beginIntro(String tag) {
        if (this.playerControlled) {
            return false;
        } else {
            super.beginIntro(tag);
            this.setState('A');
            return true;
        }
    }

    @Override
    public void drawSkill(Batch batch, float delta) {
        if (!GameUtils.idleScreenShown) {
            // Once finished, nothing is drawn instead of holding the last frame. 23 frames at
            // 0.035 s gives 0.805 s.
            if (!this.skillAnim.isAnimationFinished(this.stateTime)) {
                TextureRegion frame = this.skillAnim.getKeyFrame(this.stateTime);
                // Facing left draws from x + skillWidth with a negative width, mirroring the frame
                // in place.
                float x = !this.facingLeft ? this.getX() : this.getX() + this.skillWidth;
                float y = this.getY();
                float width = !this.facingLeft ? this.skillWidth : -this.skillWidth;
                float height = this.skillHeight;
                batch.draw(frame, x, y, width, height);
            }
        }
    }

    @Override
    public Rectangle updateHitBox() {
        if (this.hitBox != null) {
            // 30 right of the bounds, and 50 below them for the 200-high box.
            this.hitBox.setPosition(this.bounds.x + 30.0F, this.bounds.y - this.hitBox.getHeight() / 4.0F);
        }

        return this.hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        this.updateXy(x, y);
        // Bounds of 224x280 at the spawn point, reset on every load.
        this.setBounds(this.spawnX, this.spawnY, 224.0F, 280.0F);
        TextureRegion[] frames = new TextureRegion[9];
        this.atlas2 = this.atlas.findRegion("nightBorneHero");
        // The sprite sheet holds 23 columns and 5 rows of frames.
        TextureRegion[][] split = this.atlas2.split(this.atlas2.getRegionWidth() / 23, this.atlas2.getRegionHeight() / 5);

        int i;
        int f;
        for (i = 0; i < 9; ++i) {
            f = i;
            frames[i] = split[0][f];
        }

        // Each of the 9 idle frames lasts idleDuration / 9.
        this.idleAnim = new Animation(this.idleDuration / (float)frames.length, frames);
        this.rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int stick, String unitType, BattleStage onComplete, Array<Hero> allies, Array<BattleUnit> enemies) {
        super.initHero(x, y, stick, unitType, onComplete, allies, enemies);
        this.loadAtlas(x, y);
        this.walkWidth = this.getWidth();
        this.walkHeight = this.getHeight();
        this.attackWidth = this.getWidth();
        this.attackHeight = this.getHeight();
        this.skillWidth = this.getWidth();
        this.skillHeight = this.getHeight();
        TextureRegion[] frames = new TextureRegion[6];
        // Same 23x5 grid as loadAtlas, so the row numbers match.
        TextureRegion[][] split = this.atlas2.split(this.atlas2.getRegionWidth() / 23, this.atlas2.getRegionHeight() / 5);

        int i;
        int f;
        for (i = 0; i < 6; ++i) {
            f = i;
            frames[i] = split[1][f];
        }

        // 6 walk frames at 0.055 s make a 0.33 s cycle.
        this.walkAnim = new Animation(0.055F, frames);
        this.hitFrame = 6;
        // 12 attack frames at 0.032 s last 0.384 s. hitFrame 6 is the seventh of them.
        this.attackFrameDuration = 0.032F;
        this.attackFrameTime = 0.032F;
        TextureRegion[] atkframes = new TextureRegion[12];

        for (i = 0; i < 12; ++i) {
            f = i;
            atkframes[i] = split[2][f];
        }

        this.attackAnim = new Animation(this.attackFrameTime, atkframes);
        TextureRegion[] skillframes = new TextureRegion[23];

        for (i = 0; i < 23; ++i) {
            f = i;
            skillframes[i] = split[4][f];
        }

        this.skillAnim = new Animation(0.035F, skillframes);
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        this.hitBox.setSize(180.0F, 200.0F);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        this.updateAi(delta);
    }

    @Override
    public void loadHeroData() {
        super.loadHeroData();
        // Applied after the base data load so 0.1 wins.
        this.cooldown = 0.1F;
    }

    @Override
    public void updateXy(float x, float y) {
        this.offsetX = 84.0F;
        // offsetX stores the 84 taken off x, and the 55 taken off y is added back by getSettings.
        this.setSpawnPoint(x - 84.0F, y - 55.0F);
    }
}
