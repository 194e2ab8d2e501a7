/*
 * Plays a dark spell effect beside a unit and deals repeated area hits. setupBattle places the
 * effect and sizes its hit rectangle. Each draw call then renders the looping animation and runs
 * timed hit passes over the enemy list. A 0.2 second timer, kept in damage, reopens the next pass
 * and counts it in comboCount, and the actor dies once comboCount reaches maxHits.
 */
package game.skill;

import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Array;
import app.ui.BattleActor;
import app.sound.GameData;
import app.sound.SoundManager;
import game.enemy.Hero;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.asset.GameUtils;

public class DarkSpellSkill extends BattleActor {
    int maxHits = 8;
    TextureAtlas skillLoader = GameUtils.getAtlas("skill2");

    public DarkSpellSkill() {
        TextureRegion[] frames = new TextureRegion[25];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = skillLoader.findRegion("effect63_skill0", i);
        }
        // 25 frames over 0.6 seconds gives 0.024 seconds per frame; draw plays it in looping mode,
        // so the length does not limit the skill's lifetime.
        animation = new Animation<>(0.6f / frames.length, frames);
    }

    @Override
    public void setupBattle(Hero hero, Array<Hero> heroes, Array<BattleUnit> enemies, String key) {
        super.setupBattle(hero, heroes, enemies, key);
        setPosition(stage.updateHitBox().x + 30, stage.getSettings().y - 45);
        pathState.set(getX(), getY(), 300, 200);
        offsetX = 330;
        offsetY = 303;
        // Replaces the field default of 8. Passes run at comboCount 0 through 6, about 0.2 seconds
        // apart, so seven passes happen before die is called.
        maxHits = 7;
        // The hit rectangle sits 100 units above the drawn position; draw later recentres only its
        // x on the actor.
        this.bounds.set(pathState.x, pathState.y + 100, pathState.width, pathState.height);
        GameData.getInstance().shakeCamera(15, 200, false, 0);
    }

    @Override
    public void draw(Batch batch, float elapsed) {
        super.draw(batch, elapsed);

        if (!GameUtils.idleScreenShown) {
            batch.draw(animation.getKeyFrame(this.elapsed, true), getX(), getY() - 32, offsetX, offsetY);
        }
        if (GameUtils.paused) {
            // Returning while paused also stops the timer below, so a pause does not use up hit
            // passes.
            return;
        }
        animation.getKeyFrameIndex(this.elapsed);
        // isLocked limits the sound to the first pass. Setting isDefeated blocks further passes
        // until the timer clears it.
        if (!isDefeated && comboCount < maxHits) {
            if (!isLocked) {
                isLocked = true;
                SoundManager.getInstance().playSoundSafely("Dark_Spell_01");
            }
            isDefeated = true;
            pathState.setX(getX() - pathState.width / 2);
            for (int i = 0; i < onComplete.size; i++) {
                BattleUnit ai = onComplete.get(i);
                if (GameUtils.isAlive(ai) && pathState.overlaps(ai.getSettings())) {
                    canUse(ai);
                }
            }

        }
        // Reset hit flag every 0.2 seconds to allow repeated hits
        damage += frameDelta;
        if (damage >= 0.2f && comboCount < maxHits) {
            damage = 0f;
            comboCount++;
            isDefeated = false;
        }

        if (comboCount >= maxHits) {
            die();
        }
    }
}
