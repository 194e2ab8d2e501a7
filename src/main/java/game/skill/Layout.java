/*
 * A static holder, never instantiated, for one mutable flag that every caller in the process
 * shares.
 */
package game.skill;

/**
 * Screen layout switch for the hero's F1 skill effect (HeroSkillF1): while mirrored is set, the
 * effect uses its mirrored placement and sizes. It is off unless the game turns it on.
 */
public final class Layout {
	public static boolean mirrored = false;

	private Layout() {
	}
}
