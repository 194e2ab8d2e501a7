/*
 * Sets up a DarkSpellSkill through setupBattle and then shifts it along x by its index. Three
 * instances at indexes 0, 1 and 2 therefore sit 0, 280 and 560 beyond the base position.
 */
package game.skill;

import app.battle.BattleUnit;
import com.badlogic.gdx.utils.Array;
import game.enemy.Hero;

/**
 * One of the druid's three dark spells: the looping dark spell of DarkSpellSkill, set down in a
 * row before the leader, one spell width further out for each index. The druid plays the cast
 * sound once for all three, so the spells do not play their own.
 */
public class DarkSpell extends DarkSpellSkill {
    /** Distance between two neighbouring spells of the row. */
    static final float SPACING = 280;

    public void initWithIndex(Hero caster, Array<Hero> allies, Array<BattleUnit> enemies, String name, int index) {
        // setupBattle places the spell, and the shift below is added to that x, so the two steps
        // cannot be swapped.
        setupBattle(caster, allies, enemies, name);
        // The hit area follows the x on every tick of draw.
        setX(getX() + SPACING * index);
        // The caster has already played the cast sound.
        isLocked = true;
    }
}
