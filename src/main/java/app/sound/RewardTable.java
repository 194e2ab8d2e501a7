/*
 * Builds every battle mode's stage and reward rows once, in the static initializer, from plain
 * arithmetic on the floor, round, level or tier, so the arrays are already filled on first access.
 * The stage columns pick StageStatTable rows and the scale columns feed the boss multipliers. The
 * String lists only feed the battle menu. All arrays are public and mutable, and every reader
 * shares the same instances. The highest stage any row reaches is 1800 (occupation round 45 and
 * dragon tier 19), the last stage covered by the 9 x 200 rows of StageStatTable.
 */
package app.sound;

/**
 * Placeholder tables: the game's real stage and reward balance for its battle modes is not known,
 * so these are plain values that keep every mode playable. Stage numbers (the first column of the
 * stage tables) are main-stage numbers whose StageStatTable rows give the monsters their stats, so
 * they stay within 1..GameUtils.maxStageLevel; the bossScale and powerScale columns are what
 * BattleStage.computeStats multiplies the boss by.
 *
 * Tables read by round number with [round - 1] have one row per round; tables read with [round]
 * or [level] keep a row 0 that stands for "nothing cleared yet".
 *
 * The display lists (crystalRewards, runeRewards, ...) are what app.pet.BattleMenu shows for a
 * mode, each entry "icon:value:flag", where a "Y" flag shows the value (with a '.' as a percent).
 */
public final class RewardTable {

    /** Floors of the tower (mode T). */
    private static final int TOWER_FLOORS = 100;
    /** Rounds of the crystal, rune, boar, chaos and attribute modes (C, R, B, O, E). */
    private static final int ROUNDS = 100;
    /** Levels of the ancient boss (mode A). */
    private static final int ANCIENT_LEVELS = 100;
    /** Rounds of the occupation map (mode U): 9 regions of 5 rounds. */
    private static final int OCCUPY_ROUNDS = 45;

    /**
     * Tower floors (mode T), [floor - 1]: [0] status ("1" a plain floor, "2" a boss floor; it
     * picks the "menu.battle.T.des" + status text), [1] stage number, [2] bossScale, [3] reward
     * "item:amount", [4] group sizes, [5] monster pool, [6] boss ("" for none). The pool and boss
     * are monster ids of the monster table.
     */
    public static final String[][] towerStages = new String[TOWER_FLOORS][];

    /** Occupation rounds (mode U), [round - 1]: [0] stage number, [1] bossScale, [2] bossScale of the abomination boss. */
    public static final int[][] dungeonStages = new int[OCCUPY_ROUNDS][];

    /** Reward of each occupation round (mode U), [round - 1], as "item:amount". */
    public static final String[] rewards = new String[OCCUPY_ROUNDS];

    /** Display list of each occupation round (mode U), [round - 1]; its first entry is the round's reward. */
    public static final String[][] occupyRewards = new String[OCCUPY_ROUNDS][];

    /** Crystal rounds (mode C), [round - 1]: [0] stage number, [1] bossScale. */
    public static final int[][] crystalStages = new int[ROUNDS][];

    /** Rune rounds (mode R), [round - 1]: [0] stage number, [1] bossScale. */
    public static final int[][] runeStages = new int[ROUNDS][];

    /** Boar rounds (mode B), [round - 1]: [0] stage number, [1] bossScale. */
    public static final int[][] boarStages = new int[ROUNDS][];

    /** Chaos rounds (mode O), [round - 1]: [0] stage number, [1] bossScale. */
    public static final int[][] chaosStages = new int[ROUNDS][];

    /** Attribute rounds (mode E), [round] from 0: [0] stage number, [1] bossScale, [2] powerScale. */
    public static final int[][] attrStages = new int[ROUNDS][];

    /**
     * Promotion gates (mode P), [round - 1]: [0] stage number, [1] bossScale. Round 1 is a stage-1
     * boss of five times the hp, which a new player beats within the battle's 60 seconds (the
     * guide sends the player there early, quest QM10p); each round is ten stages further.
     */
    public static final int[][] promotionStages = new int[17][];

    /**
     * Ancient boss levels (mode A), [level]: [0] stage number, [1] bossScale. The boss moves up one
     * level each time its hp runs out.
     */
    public static final int[][] ancientStages = new int[ANCIENT_LEVELS + 1][];

    /** Ancient boss rewards (mode A), [level]: [0] number of hero items, [1] their highest grade. */
    public static final int[][] battleARewards = new int[ANCIENT_LEVELS + 1][];

    /** Ancient achievement steps (mode A): [0] best level to reach, [1] gems paid once for it. */
    public static final int[][] battleASteps = new int[ANCIENT_LEVELS / 5][];

    /** Chaos rewards (mode O), [round]: [0] jewel weapons per clear, [1] the same count, [2] their highest grade. */
    public static final int[][] battleORewards = new int[ROUNDS + 1][];

    /**
     * Dragon damage tiers (mode D), by ascending threshold: [0] ancient coins, [1] artifact draws,
     * [2] unused, [3] the damage that reaches the tier, [4] stage number and [5] bossScale of the
     * boss while the score is in the tier.
     */
    public static final double[][] battleDRewards = new double[20][];

    /** Stage number of the mimics (mode M), by the count of monsters spawned; the last is reused. */
    public static final int[] mimicLevels = new int[100];

    /** Round levels of modes C (and O), R and B, [round]: the highest round shown is length - 1. */
    public static final int[] crystalLevels = new int[ROUNDS + 1];
    public static final int[] runeLevels = new int[ROUNDS + 1];
    public static final int[] ticketLevels = new int[ROUNDS + 1];

    /**
     * Each entry splits on ':' into icon, value and flag. An empty value with flag N, as in
     * "crystal::N", shows only the icon.
     */
    public static final String[] crystalRewards = { "crystal::N", "crystalMagic:28.0:Y" };
    public static final String[] runeRewards = { "runeStone::N", "runeStoneStep:20.0:Y" };
    public static final String[] ticketRewards = { "monsterFood::N" };
    public static final String[] orbRewards = { "redStone::N", "weaponj::N" };
    public static final String[] arenaRewards = { "skillStone::N", "weaponh::N" };
    public static final String[] dungeonRewards = { "dragonStone::N", "ancientCoin::N", "artifact2::N" };
    /**
     * Unlike the other display lists, this one is an array of lists, and it holds a single list.
     */
    public static final String[][] magicRewards = { { "exp::N", "gold::N", "enhanceStone::N", "magicStone::N", "gem::N" } };

    static {
        // The floor is i + 1 because rows are read as [floor - 1]. Every tenth floor (10, 20, ...,
        // 100) is a boss floor: it gets status "2", pays 200 gems and names the boss. The other
        // floors pay 50 gems and leave the boss empty.
        for (int i = 0; i < TOWER_FLOORS; i++) {
            int floor = i + 1;
            boolean bossFloor = floor % 10 == 0;
            // For example, floor 7 gets stage 105, bossScale 30, and three groups of ten drawn
            // from the four golems. Floor 100 reaches stage 1500.
            towerStages[i] = new String[] { bossFloor ? "2" : "1", Integer.toString(15 * floor), "30",
                    bossFloor ? "gem:200" : "gem:50", "10,10,10",
                    "crystalGolemBlue,crystalGolemGreen,crystalGolemRed,crystalGolemMagenta",
                    bossFloor ? "darkSoulRedBoss" : "" };
        }
        // Each region of five rounds repeats one reward cycle. step is the round's place 1..5
        // inside its region, so rounds 3, 8, ... pay 500 magic stones, rounds 5, 10, ... pay 20
        // skill stones, and the rest pay 50 gems.
        for (int i = 0; i < OCCUPY_ROUNDS; i++) {
            // The stage grows by 40 per round, so round 45 lands on stage 1800. The bossScale of
            // 30 and the abomination's 60 are the same on every round.
            dungeonStages[i] = new int[] { 40 * (i + 1), 30, 60 };
            int step = i % 5 + 1;
            rewards[i] = step == 5 ? "skillStone:20" : step == 3 ? "magicStone:500" : "gem:50";
            // Appending ":Y" turns the "item:amount" reward into a display entry whose amount is
            // shown, e.g. "gem:50:Y".
            occupyRewards[i] = new String[] { rewards[i] + ":Y" };
        }
        // The five round modes share one curve: row i gets stage 15 x (i + 1), from 15 up to 1500.
        // attrStages differs only by using bossScale 30 and adding powerScale 2.
        for (int i = 0; i < ROUNDS; i++) {
            int stage = 15 * (i + 1);
            crystalStages[i] = new int[] { stage, 20 };
            runeStages[i] = new int[] { stage, 20 };
            boarStages[i] = new int[] { stage, 20 };
            chaosStages[i] = new int[] { stage, 20 };
            attrStages[i] = new int[] { stage, 30, 2 };
        }
        // Row i is round i + 1 at stage 10 i + 1. So round 1 is stage 1 and round 17 is stage 161,
        // all with bossScale 5.
        for (int i = 0; i < promotionStages.length; i++) {
            promotionStages[i] = new int[] { 10 * i + 1, 5 };
        }
        // Row 0 stands for no level cleared: stage 1 at scale 1, paying no hero items.
        ancientStages[0] = new int[] { 1, 1 };
        battleARewards[0] = new int[] { 0, 1 };
        for (int level = 1; level <= ANCIENT_LEVELS; level++) {
            // For example, level 25 fights stage 375 at bossScale 1 + 25 / 10 = 3 (integer
            // division). It pays 1 + 25 / 20 = 2 hero items, up to grade 1 + 25 / 15 = 2. The
            // grade reaches its cap of 6 at level 75.
            ancientStages[level] = new int[] { 15 * level, 1 + level / 10 };
            battleARewards[level] = new int[] { 1 + level / 20, Math.min(6, 1 + level / 15) };
        }
        // There are twenty steps, one per five levels (5, 10, ..., 100), and each pays 100 gems.
        for (int i = 0; i < battleASteps.length; i++) {
            battleASteps[i] = new int[] { 5 * (i + 1), 100 };
        }
        // The loop runs up to ROUNDS inclusive because these arrays keep row 0. Each level list
        // maps a round to itself, so the highest round shown is 100. Chaos round 40, for example,
        // gives 3 jewel weapons of grade up to 3.
        for (int round = 0; round <= ROUNDS; round++) {
            int count = 1 + round / 20;
            battleORewards[round] = new int[] { count, count, Math.min(6, 1 + round / 15) };
            crystalLevels[round] = round;
            runeLevels[round] = round;
            ticketLevels[round] = round;
        }
        for (int tier = 0; tier < battleDRewards.length; tier++) {
            // Thresholds grow threefold from 10000 at tier 1: tier 2 needs 30000 and tier 3 needs
            // 90000. Tier 0 starts at zero damage, so every score falls into some tier.
            double threshold = tier == 0 ? 0 : 10000 * Math.pow(3, tier - 1);
            // For example, tier 5 pays 12 ancient coins and 1 + 5 / 4 = 2 artifact draws, and its
            // boss is stage 540 at bossScale 6.
            battleDRewards[tier] = new double[] { 2 * (tier + 1), 1 + tier / 4, 0, threshold, 90 * (tier + 1), 1 + tier };
        }
        for (int i = 0; i < mimicLevels.length; i++) {
            // Spawn count i + 1 maps to stage 10 (i + 1), so the hundredth mimic, and every later
            // one, uses stage 1000.
            mimicLevels[i] = 10 * (i + 1);
        }
    }

    /**
     * The class holds only static tables and is never instantiated.
     */
    private RewardTable() {
    }
}
