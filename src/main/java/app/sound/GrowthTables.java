/*
 * Fills a 180-row drop table once when the class loads, deriving each row from its band index
 * alone.
 */
package app.sound;

/**
 * Placeholder table: the game's real drop balance is not known, so these are plain values that
 * keep the stage drops working.
 *
 * rateTable holds one row per band of ten main stages (GameUtils.getMaxIndex picks the row and
 * clamps to the last one): [0] number of the regular weapon that drops ("s" and "c" weapons), [1]
 * its drop chance in percent, [2] number of the rare "r" weapon (0: no rare drop), [3] the rare
 * chance in percent and [4] the keyM chance in percent. The regular weapon climbs one number
 * every 15 bands up to weapon 12, and the rare drop starts at band 30, one number below it.
 */
public final class GrowthTables {

    public static final float[][] rateTable = new float[180][];

    static {
        for (int band = 0; band < rateTable.length; band++) {
            // Integer division steps the weapon every 15 bands: band 44 gives 1 + 2 = 3, and from
            // band 165 it stays capped at 12.
            int weapon = Math.min(12, 1 + band / 15);
            // At band 30 the weapon is already 3, so the first rare is 2.
            int rare = band >= 30 ? Math.max(1, weapon - 1) : 0;
            rateTable[band] = new float[] { weapon, 3.0f, rare, rare > 0 ? 0.5f : 0f, 0.05f };
        }
    }

    /**
     * Only the static table is used, so no instances are made.
     */
    private GrowthTables() {
    }
}
