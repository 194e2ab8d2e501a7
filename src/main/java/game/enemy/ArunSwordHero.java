/*
 * Runs a sword hero with two AI attacks that alternate. In variant 'a', the hero plays the
 * 12-frame attack strip, hits its target directly at hitFrame and counts a combo. After five
 * combos, resetState switches to variant 'b', which plays the 10-frame throw strip kept in
 * hurtAnim and spawns a pooled "arunSwordHero2" HeroSkillEffects at hurtHitFrame. A
 * player-controlled hero always plays the attack strip and spawns an effect named after the unit.
 * Each frame is looked up as a separately indexed atlas region, not cut from a sheet.
 */
package game.enemy;

import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import app.sound.BattleStage;
import game.skill.HeroSkillEffects;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import app.asset.GameUtils;

public class ArunSwordHero extends Hero {

    /**
     * The locals shadow the fields of the same name, and each branch copies the field values into
     * them. The 'a' branch returns before any effect is obtained from the pool.
     */
    @Override
    public void attackTarget() {
        HeroSkillEffects skill;
        Array<Hero> allies;
        Array<BattleUnit> enemies;
        String name;
        if (playerControlled) {
            skill = Pools.obtain(HeroSkillEffects.class);
            allies = this.allies;
            enemies = this.enemies;
            name = getName();
        } else if (variant == 'a') {
            // The direct hit needs no pooled effect. comboCount is what resetState checks to
            // decide when the throw comes next.
            attackWith(target);
            comboCount++;
            return;
        } else {
            skill = Pools.obtain(HeroSkillEffects.class);
            allies = this.allies;
            enemies = this.enemies;
            name = "arunSwordHero2";
        }
        skill.initWithUnit(this, allies, enemies, name);
        addActor(skill);
    }

    @Override
    public boolean beginIntro(String sound) {
        if (playerControlled) {
            return false;
        }
        super.beginIntro(sound);
        setState('A');
        return true;
    }

    /**
     * Each branch ends the attack when its strip finishes, and otherwise returns until its hit
     * frame is reached. Falling through sets hitDone and calls attackTarget, and hitDone blocks a
     * second call in the same play.
     */
    @Override
    public void checkAttackEnd() {
        if (playerControlled) {
            if (attackAnim.isAnimationFinished(stateTime)) {
                resetState();
                return;
            }
            if (attackAnim.getKeyFrameIndex(stateTime) < hitFrame || hitDone) {
                return;
            }
        } else if (variant == 'a') {
            if (attackAnim.isAnimationFinished(stateTime)) {
                resetState();
                return;
            }
            if (attackAnim.getKeyFrameIndex(stateTime) < hitFrame || hitDone) {
                return;
            }
        } else {
            if (hurtAnim.isAnimationFinished(stateTime)) {
                resetState();
                return;
            }
            if (hurtAnim.getKeyFrameIndex(stateTime) < hurtHitFrame || hitDone) {
                return;
            }
        }
        hitDone = true;
        attackTarget();
    }

    /**
     * Trace: five 'a' hits raise comboCount to 5, so the next reset picks 'b' and zeroes the
     * count. After the throw, the count of 0 is below 5, so the variant returns to 'a'. This gives
     * one throw after every five sword hits.
     */
    @Override
    public void resetState() {
        super.resetState();
        if (comboCount >= 5) {
            variant = 'b';
            comboCount = 0;
        } else {
            variant = 'a';
        }
    }

    /**
     * The three branches differ only in which strip they play: the throw strip for AI variant 'b'
     * and the attack strip for the others. Facing left, the frame is mirrored by a negative width
     * anchored at x+drawWidth.
     */
    @Override
    public void drawAttack(Batch batch, float delta, float alpha) {
        TextureRegion frame;
        float x;
        float y;
        float width;

        if (playerControlled) {
            if (GameUtils.idleScreenShown) {
                return;
            }
            frame = attackAnim.getKeyFrame(stateTime);
            x = !facingLeft ? getX() : getX() + drawWidth;
            y = getY();
            width = !facingLeft ? drawWidth : -drawWidth;
        } else if (variant == 'a') {
            if (GameUtils.idleScreenShown) {
                return;
            }
            frame = attackAnim.getKeyFrame(stateTime);
            x = !facingLeft ? getX() : getX() + drawWidth;
            y = getY();
            width = !facingLeft ? drawWidth : -drawWidth;
        } else {
            if (GameUtils.idleScreenShown) {
                return;
            }
            frame = hurtAnim.getKeyFrame(stateTime);
            x = !facingLeft ? getX() : getX() + drawWidth;
            y = getY();
            width = !facingLeft ? drawWidth : -drawWidth;
        }
        batch.draw(frame, x, y, width, drawHeight);
    }

    /**
     * With the 180×200 box, the box is placed 30 right of bounds.x and 50 below bounds.y.
     */
    @Override
    public Rectangle updateHitBox() {
        if (hitBox != null) {
            hitBox.setPosition(bounds.x + 30f, bounds.y - hitBox.getHeight() / 4);
        }
        return hitBox;
    }

    @Override
    public void loadAtlas(float x, float y) {
        super.loadAtlas(x, y);
        updateXy(x, y);
        if (idleAnim == null) {
            TextureRegion[] idleFrames = new TextureRegion[10];
            for (int i = 0; i < 10; i++) {
                idleFrames[i] = atlas.findRegion("ArunSwordsmith_Idle", i);
                // The 320×250 bounds are set once, while the first idle frame is loaded. The later
                // draw sizes in initHero are read from them.
                if (i == 0) {
                    setBounds(spawnX, spawnY, 320f, 250f);
                }
            }
            idleAnim = new Animation<>(idleDuration / (float) idleFrames.length, idleFrames);
        }
        rank = 'P';
    }

    @Override
    public void initHero(float x, float y, int lvl, String type, BattleStage screen, Array<Hero> allies, Array<BattleUnit> enemies) {
        super.initHero(x, y, lvl, type, screen, allies, enemies);
        loadAtlas(x, y);
        // These sizes depend on the bounds that loadAtlas has just set, so loadAtlas must run
        // first.
        walkWidth = getWidth();
        walkHeight = getHeight();
        drawWidth = getWidth();
        drawHeight = getHeight();
        skillWidth = getWidth();
        skillHeight = getHeight();

        if (walkAnim == null) {
            TextureRegion[] walkFrames = new TextureRegion[10];
            for (int i = 0; i < 10; i++) {
                walkFrames[i] = atlas.findRegion("ArunSwordsmith_Run", i);
            }
            walkAnim = new Animation<>(walkDuration / (float) walkFrames.length, walkFrames);
            TextureRegion[] attackFrames = new TextureRegion[12];
            for (int i = 0; i < 12; i++) {
                attackFrames[i] = atlas.findRegion("ArunSwordsmith_Attack", i);
            }

            // Example: the hit comes on frame index 5 of 12, once stateTime reaches 5/12 of
            // attackDuration.
            hitFrame = 5;
            float fixedAttackDuration = attackDuration / (float) attackFrames.length;
            attackFrameDuration = fixedAttackDuration;
            attackFrameTime = fixedAttackDuration;
            attackAnim = new Animation<>(fixedAttackDuration, attackFrames);
            TextureRegion[] skillFrames = new TextureRegion[10];
            for (int i = 0; i < 10; i++) {
                skillFrames[i] = atlas.findRegion("ArunSwordsmith_Throw", i);
            }

            // Each throw frame lasts 0.3/10 = 0.03 s, so the effect spawns at frame index 3, about
            // 0.09 s in, and the throw ends at 0.3 s.
            hurtHitFrame = 3;
            float fixedSkillDuration = 0.3f / (float) skillFrames.length;
            hurtFrameDuration = fixedSkillDuration;
            hurtFrameTime = fixedSkillDuration;

            hurtAnim = new Animation<>(fixedSkillDuration, skillFrames);

            TextureRegion[] deathFrames = new TextureRegion[17];
            for (int i = 0; i < 17; i++) {
                deathFrames[i] = atlas.findRegion("ArunSwordsmith_DeathNoBlood", i);
            }
            // The death frames are stored in skillAnim, with their durations sharing
            // deathDuration.
            skillAnim = new Animation<>(deathDuration / (float) deathFrames.length, deathFrames);
        }
    }

    @Override
    public void createHitBoxes() {
        super.createHitBoxes();
        hitBox.setSize(180f, 200f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateAi(delta);
    }

    @Override
    public void loadHeroData() {
        super.loadHeroData();
        cooldown = 0.1f;
    }

    @Override
    public void updateXy(float x, float y) {
        // Only x is shifted. Example: an x of 500 gives a spawn x of 375, and y is kept.
        offsetX = 125f;
        setSpawnPoint(x - offsetX, y);
    }
}
