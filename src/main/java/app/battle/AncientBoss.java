/*
 * setUnitType builds the animations once and sets the size on every call. initialize resets
 * placement, sizes and the attack cycle; it also sets rank to 'R', which drawWalk switches to 'I'
 * when the walk reaches STOP_X. drawAttack both draws the swing and drives the cycle through the
 * phase and cleaves fields. triggerAttack deals the damage of the current phase to the battle's
 * hero.
 */
package app.battle;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.enemy.Hero;
import game.enemy.Hero2;

import app.sound.BattleStage;
import app.sound.GameData;

import app.asset.GameUtils;

import com.badlogic.gdx.utils.Array;

/**
 * The boss of the ancient battle (mode A). It walks in from the right edge and then fights in
 * place: a cleave ("A") three times, then a ground smash ("B") that hits twice as hard and shakes
 * the camera, and round again. It never moves back. Its hp and levels run through the boss gauge
 * (BattleUnit.takeDamage for kind 'A'), so it has no health bar of its own, and it dies only when
 * the last level's hp is gone.
 */
public class AncientBoss extends BattleUnit {

    public Animation<TextureRegion> walkAnim;
    public Animation<TextureRegion> dieAnim;

    /** The x where the walk in ends. */
    static final float STOP_X = 300f;
    /** Walking speed in units per second. */
    static final float WALK_SPEED = 120f;
    /** Cleaves before each smash. */
    static final int CLEAVES = 3;

    /**
     * The current swing: "A" is the cleave, "B" the smash. drawAttack takes its animation from
     * this field, and triggerAttack its damage.
     */
    String phase = "A";
    /**
     * The cleaves finished since the last smash; between swings it stays from 0 to CLEAVES - 1.
     */
    int cleaves = 0;

    public AncientBoss() {}

    @Override
    public void setUnitType(String type, String skins) {
        super.setUnitType(type, skins);
        // Frames are built once per instance; size and facing are set on every call.
        if (mainAnim == null) {
            TextureAtlas ta = GameUtils.getAtlasInFolder("monster/ancientBoss", "ancientBoss");
            TextureRegion[] frames = new TextureRegion[8];
            for (int i = 0; i < frames.length; i++) {
                // Region names carry a 1-based frame index.
                frames[i] = ta.findRegion("ancient_idle", i + 1);
            }
            // The idle loop: 8 frames at 0.1 s each, 0.8 s per cycle.
            mainAnim = new Animation<>(0.1f, frames);

            frames = new TextureRegion[8];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("ancient_walk", i + 1);
            }
            walkAnim = new Animation<>(0.1f, frames);

            frames = new TextureRegion[12];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("ancient_attack1", i + 1);
            }
            // 0.9 s for the whole cleave.
            attackAnim = new Animation<>(0.9f / frames.length, frames);

            frames = new TextureRegion[16];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("ancient_attack2", i + 1);
            }
            // 1.2 s for the whole smash.
            attack2Anim = new Animation<>(1.2f / frames.length, frames);

            frames = new TextureRegion[12];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = ta.findRegion("ancient_death", i + 1);
            }
            // 12 frames at 0.08 s give a 0.96 s death.
            dieAnim = new Animation<>(0.08f, frames);

            // The body the heroes' reach boxes meet, as the other bosses size theirs.
            bounds.setSize(300f, 280f);
            labelBounds.setSize(200f, 200f);
        }
        spriteWidth = 600f;
        spriteHeight = 500f;
        setSize(spriteWidth, spriteHeight);
        facingLeft = false;
    }

    @Override
    public void initialize(char kind, BattleStage battle, Array<Hero> allies) {
        super.initialize(kind, battle, allies);
        // The base grows boss sizes; this boss keeps its own.
        setSize(spriteWidth, spriteHeight);
        drawWidth = spriteWidth;
        drawHeight = spriteHeight;
        rank = 'R';
        phase = "A";
        cleaves = 0;
        spawnX = -300f;
        spawnY = -40f;
        facingOffset = 200f;
        attackRange = 0f;
        barHeight = 420f;
    }

    @Override
    public void initHealthBar() {
        // The boss gauge of the battle shows this boss's hp and level instead of a bar.
    }

    @Override
    public void drawWalk(Batch batch, float delta) {
        if (!GameUtils.idleScreenShown) {
            // While the idle screen is up only the frame is skipped; the movement and the state
            // change below still run.
            batch.draw(walkAnim.getKeyFrame(stateTime, true), getX(), getY(), getWidth(), getHeight());
        }
        // The walk ends at STOP_X; the idle that follows starts from its first frame.
        if (getX() <= STOP_X) {
            rank = 'I';
            stateTime = 0;
        } else if (!GameUtils.paused) {
            // The boss does not move while paused, but the STOP_X check above still runs. It moves
            // frameDelta * WALK_SPEED per frame, so closing 60 units takes 0.5 s.
            setX(getX() - WALK_SPEED * frameDelta);
        }
    }

    @Override
    public void drawAttack(Batch batch, float delta) {
        Animation<TextureRegion> anim = phase.equals("A") ? attackAnim : attack2Anim;
        if (!GameUtils.idleScreenShown) {
            batch.draw(anim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
        }
        // The hit lands at two thirds of the swing, once per swing.
        if (anim.getKeyFrameIndex(stateTime) >= anim.getKeyFrames().length * 2 / 3 && !attackFired) {
            attackFired = true;
            triggerAttack();
        } else if (anim.isAnimationFinished(stateTime)) {
            resetAttack();
            if (phase.equals("A")) {
                cleaves++;
                // Trace: cleaves goes 1, 2, 3. At 3 it drops back to 0, the next swing is the
                // smash, and after the smash phase returns to "A".
                if (cleaves >= CLEAVES) {
                    cleaves = 0;
                    phase = "B";
                }
            } else {
                phase = "A";
            }
        }
    }

    @Override
    public void drawDying(Batch batch, float delta) {
        if (!GameUtils.idleScreenShown) {
            batch.draw(dieAnim.getKeyFrame(stateTime), getX(), getY(), getWidth(), getHeight());
        }
    }

    @Override
    public void triggerAttack() {
        Hero2 hero = battle.hero;
        // A dead hero takes no hit, but the swing still plays out and advances the cycle.
        if (hero.dead) {return;}

        if (phase.equals("B")) {
            // Only the smash shakes the camera and tags its double damage "cooldownAttack"; the
            // cleave passes an empty tag.
            GameData.getInstance().shakeCamera(25f, 300f, false, 0f);
            hero.takeDamage(this, "cooldownAttack", power * 2);
        } else {
            hero.takeDamage(this, "", power);
        }
    }
}
