package app.battle.ui;

/**
 * One entry of the battle damage ranking (RankingPanel): the key whose damage is counted (a skill
 * or hero id, also the name of its icon), its skill type ("3" entries deal no damage and are not
 * ranked in the first two passes) and the region name of its frame icon.
 */
public class RankEntry {
    public String key = "";
    public String type = "";
    public String icon = "";
}
