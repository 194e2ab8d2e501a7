/*
 * Fills a 9 x 10 grid of regions at class load. Each region gets one step-0 row whose hp and power
 * grow geometrically with the region's overall index.
 */
package app.sound;

/**
 * Placeholder table: the game's real monster stats are not known, so these are plain values that
 * keep every stage playable, growing by a fixed factor from region to region.
 *
 * stats[tier][region] lists the stat rows of one region of twenty steps, tier being the block of
 * 200 stages ((stage - 1) / 200) and region the band of twenty stages inside it
 * (GameUtils.getStageLevel). A row is [0] step inside the region, [1] growth per step, [2] hp,
 * [3] power, [4] boss hp as a multiple of hp, [5] boss power as a multiple of power and [6] dodge.
 * Each region has only its step 0 row; BattleStage.computeStats grows the later steps from it.
 */
public final class StageStatTable {

    public static final double[][][][] stats = new double[9][10][][];

    static {
        for (int tier = 0; tier < stats.length; tier++) {
            for (int region = 0; region < stats[tier].length; region++) {
                // index counts regions across tiers, from 0 to 89, so region 0 of tier 1 follows
                // region 9 of tier 0.
                int index = tier * stats[tier].length + region;
                // For example, region index 10 starts at hp 10 x 1.35^10 ≈ 201 and power 1.3^10 ≈
                // 13.8.
                double hp = 10.0 * Math.pow(1.35, index);
                double power = 1.0 * Math.pow(1.3, index);
                // Every row uses growth 10 per step, boss hp 20 times hp, boss power 3 times
                // power, and no dodge.
                stats[tier][region] = new double[][] { { 0, 10, hp, power, 20, 3, 0 } };
            }
        }
    }

    private StageStatTable() {
    }
}
