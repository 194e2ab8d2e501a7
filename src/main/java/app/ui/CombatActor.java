/*
 * Base actor for battle effects that keeps a pausable, speed-scaled clock and drifts with the
 * battle scroll. One of the init methods is called before use. Each one first runs resetState,
 * takes the hero from GameData as owner, and stores the target lists and the skill name; two of
 * them also load skill power and display text from the target. The tryHit methods forward to
 * GameData.dealDamage with the stored target and skill values. act advances elapsedTime for
 * subclasses, and die together with finished serves the Updatable contract.
 */
package app.ui;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.GameData;
import app.sound.Updatable;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * Combat actor whose clock and scroll drift advance only while GameUtils.paused is false;
 * subclasses read elapsedTime for timing.
 */
public class CombatActor extends Actor implements Updatable {
    public boolean finished;
    public boolean isCasting,isHitting,isMoving,isDamaged,isHealing;

    protected Hero owner;
    protected Hero target;
    protected Array<Hero> targetSource;
    protected BattleUnit targetSprite;
    public Array<BattleUnit> spriteSource;

    public Animation<TextureRegion> idleAnim;

    public String skillName = "";
    public String skillText = "";
    public int skillLevel = 0;
    public float skillPower = 0f;
    public Vector2 startPoint = new Vector2();
    public Vector2 endPoint = new Vector2();

    public float elapsedTime = 0;

    public float startX = 0, startY = 0;

    public float hitTime = 0;
    public float moveTime = 0;
    public float fadeTime = 0;

    public float frameDelta = 0;

    public boolean hasTarget = false;
    public boolean isCritical = false;
    public boolean isBlocked = false;
    public boolean isDodged = false;
    public boolean isStunned = false, isSlowed = false;

    public float originX = 0, originY = 0;
    public float targetX = 0, targetY = 0;
    public float moveSpeed = 100;
    public float offsetY = 0;
    public float maxDistance = 100;

    public float baseY = 0;
    public int hitCount = 0;
    public int frameCount = 0;
    public int stepCount = 0;
    public float flashTime = 0;
    public Rectangle bounds = new Rectangle();
    public Polygon effect = null;
    double lastTime = 0;
    /**
     * Setting this false stops both drift branches in act; resetState sets it back to true.
     */
    public boolean canMove = true;

    public void die() {
        finished = true;
        remove();
    }

    /**
     * Clears flags, timers and counters only. Owner, target, lists, skill name, text and power,
     * the vectors, bounds and speed values are left for the init methods to overwrite.
     */
    public void resetState() {
        finished = false;
        canMove = true;
        isCasting = false;
        isHitting = false;
        isMoving = false;
        isDamaged = false;
        isHealing = false;
        hasTarget = false;
        isCritical = false;
        isBlocked = false;
        isDodged = false;
        isStunned = false;
        isSlowed = false;
        elapsedTime = 0;
        startX = 0;
        startY = 0;
        hitTime = 0;
        moveTime = 0;
        fadeTime = 0;
        hitCount = 0;
        frameCount = 0;
        stepCount = 0;
        flashTime = 0;
        offsetY = 0;
        skillLevel = 0;
    }

    /**
     * Unlike the other two init methods, this one sets no Hero target and does not load skill
     * stats, so skillPower and skillText keep their previous values; only this method sets
     * hasTarget to true.
     */
    public void initWithSource(Array<Hero> source, BattleUnit sprite, Array<BattleUnit> spriteSource, String _skill) {
        resetState();
        owner = GameData.getInstance().battle.hero;
        targetSource = source;
        targetSprite = sprite;
        this.spriteSource = spriteSource;
        skillName = _skill;
        hasTarget = true;
    }

    public void initWithUnit(Hero unit, Array<Hero> source, Array<BattleUnit> spriteSource, String _skill) {
        resetState();
        owner = GameData.getInstance().battle.hero;
        target = unit;
        targetSource = source;
        this.spriteSource = spriteSource;
        skillName = _skill;
        loadSkillStats();
    }

    /**
     * skillLevel is read from the owner after resetState has zeroed it. loadSkillStats then needs
     * target, which is assigned just above.
     */
    public void initWithSkill(Hero unit, Array<BattleUnit> spriteSource, String _skill) {
        resetState();
        owner = GameData.getInstance().battle.hero;
        target = unit;
        this.spriteSource = spriteSource;
        skillName = _skill;
        skillLevel = owner.getDataInt(_skill);
        loadSkillStats();
    }

    public boolean tryHitWithNames(String callingSkill, String attackName, BattleUnit sprite) {
        return GameData.getInstance().dealDamage(target, sprite, callingSkill, attackName, skillPower);
    }

    public boolean tryHit(BattleUnit sprite) {
        return GameData.getInstance().dealDamage(target, sprite, skillName, skillText, skillPower);
    }

    public boolean tryHitWithPower(BattleUnit sprite, float power) {
        return GameData.getInstance().dealDamage(target, sprite, skillName, skillText, power);
    }

    /**
     * Each attempt checks sprite.dead again, so a kill partway through stops further calls. Zero
     * or negative attacks return false without calling dealDamage; otherwise the result is true if
     * any single call reported a hit.
     */
    public boolean tryHitRepeated(BattleUnit sprite, int attacks) {
        boolean didHit = false;
        for (int i = 0; i < attacks; i++) {
            if (!sprite.dead) {
                if (GameData.getInstance().dealDamage(target, sprite, skillName, skillText, skillPower)) {
                    didHit = true;
                }
            }
        }
        return didHit;
    }

    public void loadSkillStats() {
        // target must be set first, because both values are looked up on it by skillName.
        skillPower = target.getDataFloat(skillName);
        skillText = target.getDisplayName(skillName);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void clearFinished() {
        // Restarts the clock and clears finished, but unlike resetState it leaves every other
        // field as it is.
        elapsedTime = 0;
        finished = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (!GameUtils.paused) {
            // While paused, neither the clock nor the drift advances, and frameDelta keeps its
            // last value for subclasses.
            frameDelta = GameData.getInstance().scaleDelta(delta);

            elapsedTime = elapsedTime + frameDelta;
            // keep pace with the battle scroll
            if (GameData.getInstance().battle.hero.cooldownActive && canMove) {
                // dragAmount is added unchanged each frame rather than multiplied by frameDelta.
                // The cooldown branch takes precedence, so the god-mode branch runs only when
                // cooldownActive is false.
                float speedOffset = GameData.getInstance().battle.dragAmount();
                // Drift happens only while pullDistance has not passed pullLimit; hasTarget
                // does not change the test.
                if (hasTarget ? GameData.getInstance().battle.pullDistance <= GameData.getInstance().battle.pullLimit : GameData.getInstance().battle.pullDistance <= GameData.getInstance().battle.pullLimit) {
                    setX(getX() + speedOffset);
                }
            } else if (GameData.getInstance().battle.godMode && canMove) {
                // Example: a moveSpeed of 200 with a frameDelta of 0.016 shifts the actor 3.2
                // pixels left.
                setX(getX() - GameData.getInstance().battle.hero.moveSpeed * frameDelta);
            }
        }
    }
}
