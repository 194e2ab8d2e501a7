package game.skill;

import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.sound.GameData;
import app.sound.SoundManager;
import app.ui.CombatActor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Array;
import game.enemy.Hero;
import com.badlogic.gdx.math.Rectangle;

/**
 * IceConjureSkill — conjures a sequence of IceSpikeProjectile strikes near the hero.
 *
 * Flow: initWithSkill sets the spawn interval (startX) and spike count (stepCount) and plays
 *       the conjure SFX. Each time flashTime reaches startX, a spike is spawned at the hero's
 *       position shifted by 0/70/140/210/280 px in x via IceSpikeProjectile.launch, and
 *       registered with the battle screen's effect layer and the stage actor list. After
 *       stepCount spikes the SFX stops and die() is called.
 */
public class IceConjureSkill extends CombatActor {

    // ── State ───────────────────────────────────────────────────────────────────
    int spawnIndex = 0;

    /**
     * Registers a spike factory each time this skill is constructed; update takes every spike from
     * it.
     */
    public IceConjureSkill() {
        // Pool the spikes so each spawn can reuse existing ones.
        Pools.set(IceSpikeProjectile.class, new Pool<IceSpikeProjectile>(
            1, 10
        ) {
            @Override
            protected IceSpikeProjectile newObject() {
                GameUtils.trace("HeroSkillC3Sub newObject()!!");
                return new IceSpikeProjectile();
            }
        });
    }

    @Override
    public void initWithSkill(Hero hero, Array<BattleUnit> stage, String skillName) {
        super.initWithSkill(hero, stage, skillName);
        // Starting above both spawn intervals makes the first spike appear on the first update.
        flashTime = 0.5f;
        spawnIndex = 0;
        // Base level gives 30 spikes every 0.19s (about 5.7s). Any skill level above 0 gives 40
        // spikes every 0.15s (about 6s).
        stepCount = 30;
        startX = 0.19f;
        if (skillLevel > 0) {
            stepCount = 40;
            startX = 0.15f;
        }
        SoundManager.getInstance().playSoundSafely("Ice_conjure");
    }

    @Override
    public void clearFinished() {
        super.clearFinished();
    }

    @Override
    public void act(float deltaTime) {
        super.act(deltaTime);
        // Time only accumulates while GameUtils.paused is false, so the spawn timer holds
        // while it is set.
        if (!GameUtils.paused) {
            flashTime += frameDelta;
        }
        if (flashTime >= startX) {
            flashTime = 0;
            Rectangle bounds = target.getSettings();
            float spawnX = bounds.x;
            // spawnIndex cycles 0..4, so spikes sweep right from the hero's x in 70px steps (0,
            // 70, 140, 210, 280) and then start over.
            switch (spawnIndex) {
                case 1:
                    spawnX += 70;
                    break;
                case 2:
                    spawnX += 140;
                    break;
                case 3:
                    spawnX += 210;
                    break;
                case 4:
                    spawnX += 280;
                    break;
            }
            float spawnY = bounds.y;
            IceSpikeProjectile spike = Pools.obtain(IceSpikeProjectile.class);
            spike.launch(target, spriteSource, "heroSkillC3", spawnX, spawnY);
            if (GameData.getInstance().battle.effectLayer != null) {
                GameData.getInstance().battle.effectLayer.addActor(spike);
            }
            if (GameUtils.stageActors != null) {
                GameUtils.stageActors.add(spike);
            }
            frameCount++;
            spawnIndex++;
            if (spawnIndex >= 5) {
                spawnIndex = 0;
            }
        }
        // frameCount counts spawned spikes. This check sits outside the spawn block, so the sound
        // stops and the skill ends on the update that reaches stepCount.
        if (frameCount >= stepCount) {
            SoundManager.getInstance().stopClip("Ice_conjure");
            die();
        }
    }
}
