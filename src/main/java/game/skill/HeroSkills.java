/*
 * Runs hero skill effects as combat actors in two kinds. Timed area strikes play a sprite-sheet
 * animation and use its key-frame index to fire a sound, a camera shake and one damage pass.
 * Projectiles (fireball, arrow) move right each frame and hit the first live enemy they collide
 * with, or expire after a set distance. Inherited booleans such as isCritical, isCasting,
 * isBlocked and isHitting act as one-shot latches so each effect fires once per play. initWithUnit
 * must run before draw, because draw reads the animations and sprite it builds.
 */
package game.skill;

import app.battle.BattleUnit;
import app.sound.GameData;
import app.sound.SoundManager;
import app.ui.CombatActor;
import com.badlogic.gdx.utils.Array;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.asset.GameUtils;

/**
 * Actor for hero skill effects. initWithUnit picks the setup by hero type, and draw picks the
 * behaviour by skillName. A name draw does not match removes the actor.
 */
public class HeroSkills extends CombatActor
{
    /**
     * Scratch array that gets a new array each time an animation is built; the filled array is
     * handed to that Animation.
     */
    TextureRegion[] frames;
    /**
     * Output of TextureRegion.split, indexed [row][column]; the loops below read it row by row.
     */
    TextureRegion[][] frameGrid;
    Animation<TextureRegion> fireAnimation;
    Animation<TextureRegion> lightningAnimation;
    Animation<TextureRegion> arcaneAnimation;
    Sprite arrowSprite;

    Array<BattleUnit> targets = new Array<>();
    /**
     * Every skill region in this class is looked up in this one atlas, fetched once per instance.
     */
    TextureAtlas skillAtlas = GameUtils.getAtlas("skill2");

    /**
     * Each branch lays out the effect's position, hit box (bounds) and draw size for one hero.
     * originX and originY are later passed to Batch.draw as width and height, not as a pivot.
     * Animations are built only when still null, so a reused actor keeps its frames.
     */
    @Override
    public void initWithUnit(Hero actor, Array<Hero> sprites, Array<BattleUnit> enemies, String skill)
    {
        // The parent setup runs first; the branches below then read inherited fields such as
        // owner, skillName, bounds and stepCount.
        super.initWithUnit(actor, sprites, enemies, skill);

        if (actor.getName().equals("kingNightHero"))
        {
            if (idleAnim == null)
            {
                frames = new TextureRegion[16];
                TextureRegion skillSheet = skillAtlas.findRegion("Spell-4-Sheet");
                // The sheet is cut into 8 columns by 2 rows, giving the 16 cells copied below.
                frameGrid = skillSheet.split(skillSheet.getRegionWidth() / 8,
                        skillSheet.getRegionHeight() / 2);

                // frameIndex is an inherited counter, not reset here
                for (int i = 0; i < 2; i++)
                    for (int j = 0; j < 8; j++)
                        frames[stepCount++] = frameGrid[i][j];

                // 0.52 s over 16 frames is 0.0325 s per frame, so the whole strike lasts 0.52 s of
                // clock time before speed changes in draw.
                idleAnim = new Animation<>(0.52f / frames.length, frames);
            }

            // Placed 30 to the right of the owner's hit box and 40 below its settings y; the 300
            // by 200 hit box starts at the effect's x.
            this.setPosition(owner.updateHitBox().x + 30, owner.getSettings().y - 40);
            this.bounds.set(this.getX(), this.getY() + 10, 300, 200);
            this.originX = 563.2f;
            this.originY = 512;
        }
        else if (actor.getName().equals("fireMageHero"))
        {
            // The fire mage is set up only for the skill name matching the hero name; otherwise
            // the actor keeps whatever the parent setup gave it.
            if (!skill.equals("fireMageHero")) return;

            if (fireAnimation == null)
            {
                frames = new TextureRegion[4];
                for (int i = 0; i < frames.length; i++)
                    frames[i] = skillAtlas.findRegion("effect197", i + 1);
                // 0.2 / 4 = 0.05 s per frame. draw plays it looping.
                fireAnimation = new Animation<>(0.2f / frames.length, frames);
            }

            // offsetY starts at the bounds width (50) and grows with distance travelled. With
            // maxDistance 1500 the fireball moves another 1450 before draw removes it.
            this.setPosition(actor.updateHitBox().x + 20, actor.getSettings().y + 28);
            this.bounds.set(this.getX(), this.getY() - 60, 50, 200);
            moveTime = 0;
            this.originX = 120;
            this.originY = 60;
            offsetY = bounds.getWidth();
            maxDistance = 1500;
            moveSpeed = 1250;
        }
        else if (actor.getName().equals("knightTemplarHero"))
        {
            if (lightningAnimation == null)
            {
                frames = new TextureRegion[11];
                TextureRegion skillSheet = skillAtlas.findRegion("fire_lightning-Sheet");
                // A single row of 11 columns; 0.42 s / 11 is about 0.038 s per frame.
                frameGrid = skillSheet.split(skillSheet.getRegionWidth() / frames.length,
                        skillSheet.getRegionHeight() / 1);

                for (int j = 0; j < frames.length; j++)
                    frames[stepCount++] = frameGrid[0][j];

                lightningAnimation = new Animation<>(0.42f / frames.length, frames);
            }

            this.setPosition(owner.updateHitBox().x + 30, owner.getSettings().y - 40);
            this.bounds.set(this.getX(), this.getY() - 5, 200, 200);
            this.originX = 345.6f;
            this.originY = 518.4f;
        }
        else if (actor.getName().equals("arcaneArcherHero") && !skillName.equals("arcaneArcherHero"))
        {
            // The arrow is a static sprite, not an animation, and is built once per instance.
            if (arrowSprite == null)
            {
                TextureRegion arrow = skillAtlas.findRegion("archerHeroArrow");
                arrowSprite = new Sprite(arrow);
            }

            // Anchored to the hero's settings x rather than its hit box. offsetY starts at 30, so
            // the arrow travels 1470 before removal at maxDistance 1500.
            this.setPosition(actor.getSettings().x + 20, actor.getSettings().y + 62.5f);
            this.bounds.set(this.getX(), this.getY() - 100, 30, 200);
            moveTime = 0;
            this.originX = 120;
            this.originY = 15;
            offsetY = bounds.getWidth();
            maxDistance = 1500;
            moveSpeed = 1300;
        }
        else if (actor.getName().equals("arcaneArcherHero") && skillName.equals("arcaneArcherHero"))
        {
            if (arcaneAnimation == null)
            {
                frames = new TextureRegion[20]; // 4 Columns, 5 rows

                TextureRegion skillSheet = skillAtlas.findRegion("Lightning_Spell_3-Sheet");
                frameGrid = skillSheet.split(skillSheet.getRegionWidth() / 4,
                        skillSheet.getRegionHeight() / 5);

                for (int i = 0; i < 5; i++)
                    for (int j = 0; j < 4; j++)
                        frames[stepCount++] = frameGrid[i][j];

                // 0.5 s / 20 frames gives 0.025 s per frame.
                arcaneAnimation = new Animation<>(0.5f / frames.length, frames);
            }

            this.setPosition(actor.updateHitBox().x + 10, actor.getSettings().y - 45);
            // A 1000-wide hit box, far wider than the other strikes, so one pass can reach many
            // enemies.
            this.bounds.set(this.getX(), this.getY() - 20, 1000, 200);
            this.originX = 1082.4f;
            this.originY = 268.8f;
        }
    }

    /**
     * Hits every live enemy whose shape overlaps bounds, not just the first, and returns true if
     * at least one was hit. An empty spriteSource returns false.
     */
    public boolean damageTargetsInRange()
    {
        boolean hit = false;
        for (int i = 0; i < spriteSource.size; i++)
        {
            BattleUnit enemy = spriteSource.get(i);
            if (GameUtils.isAlive(enemy))
            {
                if (enemy.overlapsRect(bounds))
                {
                    tryHit(enemy);
                    hit = true;
                }
            }
        }

        return hit;
    }

    /**
     * Each branch renders its effect, advances its own clock unless paused, and calls die() when
     * the effect ends. While idleScreenShown is set, drawing is skipped but timing and hits still
     * run.
     */
    @Override
    public void draw(Batch batch, float dt)
    {
        // The parent draw runs before the skill-specific logic below.
        super.draw(batch, dt);

        if (skillName.equals("kingNightHero"))
        {
            // startX is this strike's clock, advanced only further down. Once the animation
            // finishes, the actor is removed.
            if (!idleAnim.isAnimationFinished(startX))
            {
                if (!GameUtils.idleScreenShown)
                    batch.draw(idleAnim.getKeyFrame(startX), this.getX() - 150,
                            this.getY() - 10, originX, originY);
            } else die();

            // While GameUtils.paused is set, the clock and hit logic are frozen. Drawing
            // above still happens.
            if (GameUtils.paused) return;

            // At 0.0325 s per frame, frame 2 arrives after 0.065 s and frame 10 after 0.325 s of
            // clock time.
            int frame = idleAnim.getKeyFrameIndex(startX);

            if (frame >= 2)
            {
                // The latch makes the whoosh play on only the first draw that reaches frame 2.
                if (!isCritical)
                {
                    isCritical = true;
                    SoundManager.getInstance().playSoundSafely("Fire_Magic_Whoosh_02");
                }
            }

            // Damage is applied once, at frame 10. bounds is moved back to the actor's x first.
            // Each enemy's settings value is tested with contains, unlike the overlap test in
            // damageTargetsInRange.
            if (frame >= 10 && !isCasting)
            {
                isCasting = true;
                this.bounds.setX(this.getX());

                GameData.getInstance().shakeCamera(15, 200, false, 0);
                for (int i = 0; i < spriteSource.size; i++)
                {
                    BattleUnit enemy = spriteSource.get(i);
                    if (GameUtils.isAlive(enemy))
                    {
                        if (this.bounds.contains(enemy.getSettings()))
                            tryHit(enemy);
                    }
                }
            }

            // After the hit the clock runs at 0.6 speed: frames 10 to 15 cover 0.195 s of
            // animation, which takes 0.325 s of frameDelta.
            if (frame >= 10) startX += frameDelta * 0.6f;
            else startX += frameDelta;
        }
        else if (skillName.equals("fireMageHero"))
        {
            // Looping play means the fireball never finishes by itself; only a hit or the range
            // limit removes it.
            if (!GameUtils.idleScreenShown)
                batch.draw(fireAnimation.getKeyFrame(elapsedTime, true), this.getX(), this.getY(), originX, originY);

            if (GameUtils.paused)
                return;

            // The hit box trails 20 ahead of the sprite's x, so it moves with the projectile.
            float distance = GameUtils.multiply(moveSpeed, frameDelta);
            offsetY += distance;
            this.setX(this.getX() + distance);
            this.bounds.setX(this.getX() + 20);

            // isCasting stops further checks after the first hit, and break ends the scan, so one
            // fireball damages at most one enemy.
            if (!isCasting)
            {
                for (int i = 0; i < spriteSource.size; i++)
                {
                    BattleUnit enemy = spriteSource.get(i);
                    if (GameUtils.isAlive(enemy))
                    {
                        if (enemy.collidesWith(bounds))
                        {
                            isCasting = true;
                            tryHitWithNames("", skillText, enemy);
                            die();
                            break;
                        }
                    }
                }
            }

            // The range limit ends a fireball that hit nothing.
            if (offsetY >= maxDistance)
                die();
        }
        else if (skillName.equals("knightTemplarHero"))
        {
            // The first strike plays on elapsedTime, which this method does not advance. In
            // non-looping mode getKeyFrameIndex stays at the last index after the end, so frame
            // keeps passing the later checks.
            if (!lightningAnimation.isAnimationFinished(elapsedTime) && !GameUtils.idleScreenShown)
                batch.draw(lightningAnimation.getKeyFrame(elapsedTime), this.getX() - 70,
                        this.getY(), originX, originY);

            int frame = lightningAnimation.getKeyFrameIndex(elapsedTime);
            // The key-frame index is never negative, so this sound plays on the first draw call.
            if (frame >= 0)
            {
                if (!isCritical)
                {
                    isCritical = true;
                    SoundManager.getInstance().playSoundSafely("Lighting_Hit_02");
                }
            }

            // Frame 2 is reached at about 0.076 s; damage is dealt once through
            // damageTargetsInRange.
            if (frame >= 2 && !isCasting)
            {
                isCasting = true;
                this.bounds.setX(this.getX());

                GameData.getInstance().shakeCamera(20, 250, false, 0);
                damageTargetsInRange();
            }

            // The second strike starts only after the first reaches frame 7, about 0.27 s in. This
            // return comes before any pause check.
            if (frame < 7) return;

            // Second strike on the startX clock, drawn 40 further left and 80 larger in width and
            // height.
            if (!lightningAnimation.isAnimationFinished(startX))
            {
                if (!GameUtils.idleScreenShown)
                    batch.draw(lightningAnimation.getKeyFrame(startX), this.getX() - 110,
                            this.getY(), originX + 80, originY + 80);

                if (GameUtils.paused)
                    return;

                // At 0.85 speed the full 0.42 s animation takes about 0.49 s of frameDelta.
                startX += frameDelta * 0.85f;
                int frameT = lightningAnimation.getKeyFrameIndex(startX);
                if (frameT >= 0)
                {
                    // isBlocked and isHitting are the second strike's own latches, kept apart from
                    // those of the first strike.
                    if (!isBlocked)
                    {
                        isBlocked = true;
                        SoundManager.getInstance().playSoundSafely("Lighting_Hit_02");
                    }
                }

                if (frameT >= 2 && !isHitting)
                {
                    isHitting = true;
                    this.bounds.setX(this.getX());

                    SoundManager.getInstance().playSoundSafely("skill1");
                    GameData.getInstance().shakeCamera(25, 300, false, 0);
                    damageTargetsInRange();
                }
            }
            else die();
        }
        else if (skillName.equals("arcaneArcherHero"))
        {
            // Three copies of one frame form the effect: two tilted +10 and -10 degrees through
            // the rotating draw overload, one upright. originX and originY give the width and
            // height.
            if (!arcaneAnimation.isAnimationFinished(startX))
            {
                if (!GameUtils.idleScreenShown)
                    batch.draw(arcaneAnimation.getKeyFrame(startX), this.getX() - 25,
                            this.getY() - 25, this.getOriginX(), this.getOriginY(), originX, originY,
                            this.getScaleX(), this.getScaleY(), 10);

                if (!GameUtils.idleScreenShown)
                    batch.draw(arcaneAnimation.getKeyFrame(startX), this.getX() - 70,
                            this.getY() - 10, this.getOriginX(), this.getOriginY(), originX, originY,
                            this.getScaleX(), this.getScaleY(), -10);

                if (!GameUtils.idleScreenShown)
                    batch.draw(arcaneAnimation.getKeyFrame(startX), this.getX() - 50,
                            this.getY() - 20, originX, originY);

                // Frame 9 arrives at 0.225 s, when the sound plays once.
                int frame = arcaneAnimation.getKeyFrameIndex(startX);
                if (frame >= 9 && !isCritical)
                {
                    isCritical = true;
                    SoundManager.getInstance().playSoundSafely("Lighting_Hit_02");
                }

                // The clock runs at full speed through frame 12, then at 0.4 speed for the rest.
                // It never advances while GameUtils.paused is set.
                if (frame <= 12)
                {
                    if (!GameUtils.paused)
                        startX += frameDelta;
                }
                else
                {
                    if (!GameUtils.paused)
                        startX += frameDelta * 0.4f;
                }

                // Frame 13 arrives at 0.325 s. Frames 13 to 19 then span 0.175 s of animation,
                // stretched to about 0.44 s by the 0.4 speed.
                if (frame >= 13)
                {
                    if (!isCasting)
                    {
                        isCasting = true;
                        this.bounds.setX(this.getX());

                        GameData.getInstance().shakeCamera(15, 200, false, 0);
                        for (int i = 0; i < spriteSource.size; i++)
                        {
                            BattleUnit enemy = spriteSource.get(i);
                            if (GameUtils.isAlive(enemy))
                            {
                                if (this.bounds.contains(enemy.getSettings()))
                                    tryHit(enemy);
                            }
                        }
                    }
                }
            }
            else die();
        }
        else if (skillName.equals("arcaneArcherHero2"))
        {
            // Moves and hits like the fireball, but draws the static arrow and uses plain tryHit.
            if (!GameUtils.idleScreenShown)
                batch.draw(arrowSprite, this.getX(), this.getY(), originX, originY);

            if (GameUtils.paused)
                return;

            float distance = GameUtils.multiply(moveSpeed, frameDelta);
            offsetY += distance;
            this.setX(this.getX() + distance);
            this.bounds.setX(this.getX() + 20);

            if (!isCasting)
            {
                for (int i = 0; i < spriteSource.size; i++)
                {
                    BattleUnit enemy = spriteSource.get(i);
                    if (GameUtils.isAlive(enemy))
                    {
                        if (enemy.collidesWith(bounds))
                        {
                            isCasting = true;
                            tryHit(enemy);
                            die();
                            break;
                        }
                    }
                }
            }

            // An arrow that hits nothing is removed once offsetY reaches maxDistance.
            if (offsetY >= maxDistance)
                die();
        }
        // unknown skill names are removed right away
        else die();
    }
}
