/*
 * Holds the runtime game state behind one shared instance. initLoading reads the save and the
 * master tables into row caches, and screens then edit those rows while writing the same change
 * through GameSave. Stat sources never write a stat directly: they add to or set option totals in
 * the session number store, and the combat getters sum each stat's codes over fixed prefixes.
 * Quest rows drive player level, event, daily, weekly and miner rewards through shared target and
 * claim rules. Team and item slots live in row columns kept in step with the save.
 */
package app.sound;

import app.asset.AesCipher;
import app.asset.GameUtils;
import app.asset.InputCallback;
import app.battle.BattleUnit;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.NoticePanel;
import app.game.MainGame;
import app.ui2.MainScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import db.ResultSet;
import game.enemy.Alchemist;
import game.enemy.ArcherHero;
import game.enemy.ArcherHero2;
import game.enemy.ArunSwordHero;
import game.enemy.Bandit;
import game.enemy.Barbarian;
import game.enemy.BattlePriest;
import game.enemy.Blademaster;
import game.enemy.Cultist;
import game.enemy.DarkKnight;
import game.enemy.DarkRogue;
import game.enemy.DemonMage;
import game.enemy.Druid;
import game.enemy.ElfArcher;
import game.enemy.EvilMage;
import game.enemy.FireMage;
import game.enemy.GhostMage;
import game.enemy.GhostWarrior;
import game.enemy.GunWoman;
import game.enemy.Hero;
import game.enemy.Hero2;
import game.enemy.HeroKnight;
import game.enemy.IronKnight;
import game.enemy.KingNight;
import game.enemy.Necromancer;
import game.enemy.NightBorne;
import game.enemy.Priest;
import game.enemy.Rogue;
import game.enemy.SkeletonKing;
import game.enemy.SpearWarrior;
import game.enemy.StormMage;
import game.enemy.Succubus;
import game.enemy.TemplarKnight;
import game.enemy.Vampire;
import game.enemy.Warlock;
import game.enemy.WarriorMage;
import game.enemy.Werewolf;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's state and data hub, one lazily created instance reached through getInstance().
 *
 * initLoading, called by LoadingScreen right after GameSave.loadPreferences, builds the in-memory
 * caches of the save database (GameSave's SQLite tables) merged with the master data tables that
 * GameSave decrypts (data/py: hero, skill, pet, quest, dataInfos, activeTime nodes; data/st;
 * data/im). Callers read the cached rows and write them in place after writing the database.
 *
 * Cached String[] rows hold every value in the encoded (Base64) form of GameUtils.encodeString
 * (read back with GameUtils.parseIntSafe/parseFloatSafe/orEmptyString), except the few columns
 * the callers read as plain text; each row accessor below lists its columns. Save values are AES
 * text (GameSave.encodeValue), the encoded form, or plain text, column by column, as their
 * writers store them; the loader turns each into the form its readers expect.
 */
public class GameData {

	/**
	 * Created on first use by getInstance and replaced by initLoading, so a reference kept across
	 * a reload still points at the old caches.
	 */
	private static GameData instance;

	public static GameData getInstance() {
		// Without a prior initLoading, the instance made here has empty caches and null master
		// tables.
		if (instance == null) {
			instance = new GameData();
		}
		return instance;
	}

	// Data model: master tables, save caches and row lookups.

	/** data/py children hero, skill, pet, quest, dataInfos and activeTime, keyed by id. */
	private JsonValue heroTable;
	private JsonValue skillTable;
	private JsonValue petTable;
	private JsonValue questTable;
	private JsonValue infoTable;
	private JsonValue timeTable;

	/**
	 * The String caches hold the encoded form, column by column as the accessors below list; the
	 * quest and timer caches hold plain numbers parsed from the save.
	 */
	private HashMap<String, String[]> heroMap = new HashMap<String, String[]>();
	private HashMap<String, String[]> skillMap = new HashMap<String, String[]>();
	private HashMap<String, String[]> petMap = new HashMap<String, String[]>();
	private HashMap<String, String[]> weaponMap = new HashMap<String, String[]>();
	/**
	 * LinkedHashMap keeps the rows in the order the table query returned them, which the bag
	 * screens show as display order.
	 */
	private LinkedHashMap<String, String[]> itemMap = new LinkedHashMap<String, String[]>();
	private LinkedHashMap<String, String[]> heroItemMap = new LinkedHashMap<String, String[]>();
	private HashMap<String, String[]> records = new HashMap<String, String[]>();
	private HashMap<String, double[]> questMap = new HashMap<String, double[]>();
	private HashMap<String, double[]> activeTimes = new HashMap<String, double[]>();

	/**
	 * Monster definitions: the "monster" node of data/st, children keyed by monster id (attributes
	 * read by their users: atlas, idle, attackType, ...).
	 */
	public JsonValue monsterData;

	/** Hero ids whose master grade is above 5; GameSave.getRandomGradeId draws from it. */
	public final Array<String> topGradeIds = new Array<String>();

	/** Option rows per grade ("1", "2", ...), filled by loadOptionTable. */
	public final ObjectMap<String, Array<String[]>> optionTables =
			new ObjectMap<String, Array<String[]>>();

	/**
	 * Loads the tables of the save GameSave has just read. Every pass through the loading screen,
	 * a restart in the same process too, loads into a new instance: the option totals add up per
	 * load, and the team actors, labels and flags belong to the screens of the run before.
	 */
	public void initLoading() {
		// instance is assigned before loadTables runs, so anything reached during loading through
		// getInstance() already sees the instance being filled and not the old one.
		instance = new GameData();
		instance.loadTables();
	}

	private void loadTables() {
		GameSave save = GameSave.getInstance();
		JsonValue player = save.getPlayerTable();
		heroTable = player.get("hero");
		skillTable = player.get("skill");
		petTable = player.get("pet");
		questTable = player.get("quest");
		infoTable = player.get("dataInfos");
		timeTable = player.get("activeTime");
		// Monster definitions come from data/st, not data/py like the other tables.
		monsterData = save.getStageTable().get("monster");

		// Order matters: every cache is filled before the steps from loadGuideQuest on, because
		// those read records, quest rows, weapons, pets and heroes to set the option totals and
		// flags.
		loadHeroes(save);
		loadSkills(save);
		loadPets(save);
		loadWeapons(save);
		itemMap = loadItems(save, "item");
		heroItemMap = loadItems(save, "heroItem");
		loadRecords(save);
		loadQuests(save);
		loadActiveTimes(save);
		loadGuideQuest(save);
		// Promotion, tower and flying pet totals need the dataInfos records, so this follows
		// loadRecords.
		loadStageStats();
		loadMinerStats();
		onDragonLevelChanged();
		// loadUnits runs last, since it reads the pet, weapon, hero and record caches all
		// together.
		loadUnits();
	}

	/**
	 * Hero row, by hero id: 0 level, 1 max level*, 2 exp, 3 grade*, 4 skill type*, 5 isAuto, 6
	 * skill base*, 7 skill growth*, 8 cooldown*, 9 stat value*, 10 rate* (plain text, in
	 * hundredths), 11 level limit (enhance count), 12 itemId1 (the equipped hero item id in its hex
	 * form, as the hero table stores it), 13 attack speed*, 14 lock flag "Y", 15-19 opData1-5, 20
	 * itemId2, 21-25 batch1-5. Starred columns come from the hero's node in data/py (attributes
	 * maxLevel, grade, skillType, skillBase, skillGrowth, cooldown, statValue, rate, attackSpeed);
	 * the others are the hero table's columns.
	 */
	public String[] getHeroData(String heroId) {
		// HashMap.get gives null for an id with no save row. The array is the cache itself, so
		// writing into it changes what every later caller reads, and the caller must write the
		// save itself.
		return heroMap.get(heroId);
	}

	/**
	 * Skill row, by skill id: 0 level, 1 level limit* (the highest level), 2 exp, 3 grade*, 4
	 * type*, 5 group*, 6 range min*, 7 range max*, 8 passive cooldown*, 9 active cooldown*, 10
	 * chance* (plain text, in hundredths), 11 plus level (the "enhance2" steps, which
	 * SkillUpgradePopup saves in the skill table's levelLimit), 12 weapon requirement*
	 * ("weaponKey:amount"), 13 isAuto (plain "true"/"false"), 14 levelTr (trained flag), 15 train
	 * cost* ("gems,weaponKey:exp"), 16-20 batch1-5. Starred columns come from the skill's node in
	 * data/py (attributes maxLevel, grade, type, group, rangeMin, rangeMax, passiveCooldown,
	 * activeCooldown, chance, requirement, trainCost).
	 */
	public String[] getSkillData(String skillId) {
		return skillMap.get(skillId);
	}

	/**
	 * Pet row, by pet id: 0 level, 1 max level*, 2 exp, 3 grade*, 4 level limit, 5 lock flag "Y",
	 * 6 sort*, 7 pet type* (plain decimal index into GameUtils.typeNames), 8 restraint*, 9 option
	 * value*, 10 buff*, 11 rate*, 12 fly flag* (plain "Y" or ""), 13-18 op1, opData1, op2, opData2,
	 * op3, opData3 (encoded form, as stored), 19-21 opDataL1-3 (plain lock flags "1" or ""), 22-25
	 * batch1-4. Starred columns come from the pet's node in data/py (attributes maxLevel, grade,
	 * sort, petType, restraint, optionValue, buff, rate, fly).
	 */
	public String[] getPetData(String petId) {
		return petMap.get(petId);
	}

	/**
	 * Item (weapon bag) row, by item id: the item table's columns after id, in the encoded form the
	 * table stores: 0 itemId (icon), 1 level, 2 level limit (transcend count), 3 grade, 4 batch
	 * (holder), 5 lock flag, 6 new flag, 7 sortBatch, 8 opChIndex, 9-16 op1, opData1 ... op4,
	 * opData4, 17 opChIndex2.
	 */
	public String[] getItemData(String itemId) {
		return itemMap.get(itemId);
	}

	/**
	 * Hero item row, by item id: the heroItem table's columns after id, in the encoded form the
	 * table stores: 0 itemId (icon), 1 level, 2 grade, 3 batch (hero holding it), 4 lock flag, 5
	 * new flag, 6 sortData, 7-14 op1, opData1 ... op4, opData4, 15-18 aOp1-4 (option and effect
	 * icons).
	 */
	public String[] getHeroItem(String itemId) {
		return heroItemMap.get(itemId);
	}

	/**
	 * Record row, by id. dataInfos rows: 0 type (plain), 1 level, then the values of the id's
	 * dataInfos node in data/py (its "values" list, copied as written: a value that readers decode
	 * with GameUtils.parseIntSafe is written in the encoded form), then etc1, etc2, etc3. A values
	 * list that names save columns ("@level", "@etc1", "@etc2", "@etc3") gets them where it names
	 * them instead, after the type: the altar rows (altarOp) read [type, level, grade, etc1, ...],
	 * the tower options (towerOp) [type, option, etc1, cap, flag], the monster hunter rows
	 * (monsterOp) [type, level, max, base, stat, etc1, flag, etc2]. petOp and promotion rows hold
	 * at 4, in place of etc3, their option's tier as plain text ("" while no option is rolled).
	 * Rows GameSave makes without a node (minerBlock0-9, eventS0-14): 0 type, 1 id, 2 level, 3-5
	 * etc1-etc3, 6 "" (MinerScreen's opened flag). Shop rows (shop table): 0 "shop", 1 buyCnt, 2
	 * buyData. Coupon rows, keyed "post_" + coupon id: 0 type (plain), 1 rewardYn, 2 begin, 3 end.
	 */
	public String[] getRecord(String id) {
		return records.get(id);
	}

	public void putRecord(String id, String[] row) {
		// Only the cache changes; the save is not written here.
		records.put(id, row);
	}

	public HashMap<String, String[]> getHeroMap() {
		return heroMap;
	}

	public void saveHeroMap(HashMap<String, String[]> map) {
		// Replaces the whole cache, so every later lookup, teamSlots and applyHeroData included,
		// reads the new map.
		heroMap = map;
	}

	public HashMap<String, String[]> getSkillMap() {
		return skillMap;
	}

	public void saveSkillMap(HashMap<String, String[]> map) {
		skillMap = map;
	}

	public HashMap<String, String[]> getPetMap() {
		return petMap;
	}

	public void savePetMap(HashMap<String, String[]> map) {
		petMap = map;
	}

	/**
	 * Weapon rows, by weapon key ("s1", "c25", ...): 0 level, 1 exp, 2 level limit, 3-5 opData1-3,
	 * 6-8 opDataL1-3 (plain lock flags).
	 */
	public HashMap<String, String[]> getWeaponMap() {
		return weaponMap;
	}

	public void saveWeaponMap(HashMap<String, String[]> map) {
		weaponMap = map;
	}

	/** Item rows (see getItemData), in display order. */
	public LinkedHashMap<String, String[]> getItemMap() {
		return itemMap;
	}

	/** Hero item rows (see getHeroItem), in display order. */
	public LinkedHashMap<String, String[]> getHeroItems() {
		return heroItemMap;
	}

	/**
	 * Quest rows, by quest id: 0 level (stage), 1 data (progress), 2 target of the current level,
	 * 3 target of the level before (what the bars subtract), 4 reward, 5 finishData. Columns 0, 1
	 * and 5 are the quest table's; 2-4 come from the quest's node in data/py (attributes data and
	 * reward; questType "B" and "C" quests need data times their level).
	 */
	public HashMap<String, double[]> getQuestMap() {
		return questMap;
	}

	public double[] getQuestData(String questId) {
		return questMap.get(questId);
	}

	/**
	 * Timer row, by activeTime id: 0 cnt, 1 time (remaining seconds, or the server time an ad was
	 * watched), 2 exp, 3 max*, 4 value*, 5 limit*. Columns 0-2 are the activeTime table's; starred
	 * ones come from the id's activeTime node in data/py (attributes max, value, limit; 0 when the
	 * node or attribute is missing).
	 */
	public double[] getActiveTime(String id) {
		return activeTimes.get(id);
	}

	/** Stores the time column of a timer, in the save and in its cached row. */
	public void setActiveTime(String id, long time) {
		// The save is written first; the cached row changes only when the id has one, so an id
		// with no row changes the save alone.
		GameSave.getInstance().updateRow("activeTime", "time", Long.toString(time), id);
		double[] row = activeTimes.get(id);
		if (row != null) {
			row[1] = time;
		}
	}

	private void loadHeroes(GameSave save) {
		// topGradeIds is cleared with the map, since it is rebuilt from the same rows.
		heroMap.clear();
		topGradeIds.clear();
		ResultSet rs = save.query("hero", null);
		while (rs.next()) {
			String id = rowId(rs);
			JsonValue node = heroTable.get(id);
			// 26 columns; the loop below fills 15-19 and 21-25 and the single lines fill the rest,
			// so no column stays null.
			String[] row = new String[26];
			row[0] = cached(rs.getString("level"));
			row[1] = master(node, "maxLevel");
			row[2] = cached(rs.getString("exp"));
			row[3] = master(node, "grade");
			row[4] = master(node, "skillType");
			row[5] = cached(rs.getString("isAuto"));
			row[6] = master(node, "skillBase");
			row[7] = master(node, "skillGrowth");
			row[8] = master(node, "cooldown");
			row[9] = master(node, "statValue");
			// A missing node gives "0" here, while the master columns read through master give "".
			row[10] = node == null ? "0" : node.getString("rate", "0");
			row[11] = cached(rs.getString("levelLimit"));
			// itemId1 is kept exactly as stored, since the hero table keeps it in the hex form the
			// hero item screens match on.
			row[12] = stored(rs.getString("itemId1"));
			row[13] = master(node, "attackSpeed");
			row[14] = cached(rs.getString("isLock"));
			for (int i = 0; i < 5; i++) {
				row[15 + i] = cached(rs.getString("opData" + (i + 1)));
				row[21 + i] = cached(rs.getString("batch" + (i + 1)));
			}
			row[20] = stored(rs.getString("itemId2"));
			heroMap.put(id, row);
			// The grade comes from the master node, so a hero with no node never enters
			// topGradeIds.
			if (node != null && node.getInt("grade", 0) > 5) {
				topGradeIds.add(id);
			}
		}
	}

	private void loadSkills(GameSave save) {
		skillMap.clear();
		ResultSet rs = save.query("skill", null);
		while (rs.next()) {
			String id = rowId(rs);
			JsonValue node = skillTable.get(id);
			// 21 columns: 0-15 set one by one, 16-20 by the batch loop.
			String[] row = new String[21];
			row[0] = cached(rs.getString("level"));
			row[1] = master(node, "maxLevel");
			row[2] = cached(rs.getString("exp"));
			row[3] = master(node, "grade");
			row[4] = master(node, "type");
			row[5] = master(node, "group");
			row[6] = master(node, "rangeMin");
			row[7] = master(node, "rangeMax");
			row[8] = master(node, "passiveCooldown");
			row[9] = master(node, "activeCooldown");
			row[10] = node == null ? "0" : node.getString("chance", "0");
			row[11] = cached(rs.getString("levelLimit"));
			row[12] = master(node, "requirement");
			// isAuto is kept as stored, since skill readers compare it with plain "true" and
			// "false".
			row[13] = stored(rs.getString("isAuto"));
			row[14] = cached(rs.getString("levelTr"));
			row[15] = master(node, "trainCost");
			for (int i = 0; i < 5; i++) {
				row[16 + i] = cached(rs.getString("batch" + (i + 1)));
			}
			skillMap.put(id, row);
		}
	}

	private void loadPets(GameSave save) {
		petMap.clear();
		ResultSet rs = save.query("pet", null);
		while (rs.next()) {
			String id = rowId(rs);
			JsonValue node = petTable.get(id);
			String[] row = new String[26];
			row[0] = cached(rs.getString("level"));
			row[1] = master(node, "maxLevel");
			row[2] = cached(rs.getString("exp"));
			row[3] = master(node, "grade");
			row[4] = cached(rs.getString("levelLimit"));
			row[5] = cached(rs.getString("isLock"));
			row[6] = master(node, "sort");
			// The pet type stays plain decimal text, so it can index GameUtils.typeNames without
			// decoding.
			row[7] = node == null ? "0" : node.getString("petType", "0");
			row[8] = master(node, "restraint");
			row[9] = master(node, "optionValue");
			row[10] = master(node, "buff");
			row[11] = master(node, "rate");
			// The fly flag stays plain "Y" or "", as its readers test it directly.
			row[12] = node == null ? "" : node.getString("fly", "");
			for (int i = 0; i < 3; i++) {
				// Options are copied as stored because the pet table keeps them in the encoded
				// form already.
				row[13 + i * 2] = stored(rs.getString("op" + (i + 1)));
				row[14 + i * 2] = stored(rs.getString("opData" + (i + 1)));
				row[19 + i] = stored(rs.getString("opDataL" + (i + 1)));
			}
			for (int i = 0; i < 4; i++) {
				row[22 + i] = cached(rs.getString("batch" + (i + 1)));
			}
			petMap.put(id, row);
		}
	}

	private void loadWeapons(GameSave save) {
		weaponMap.clear();
		ResultSet rs = save.query("weapon", null);
		while (rs.next()) {
			String id = rowId(rs);
			// 9 columns: level, exp and level limit, then three option values and three lock
			// flags.
			String[] row = new String[9];
			row[0] = cached(rs.getString("level"));
			row[1] = cached(rs.getString("exp"));
			row[2] = cached(rs.getString("levelLimit"));
			for (int i = 0; i < 3; i++) {
				row[3 + i] = cached(rs.getString("opData" + (i + 1)));
				row[6 + i] = stored(rs.getString("opDataL" + (i + 1)));
			}
			weaponMap.put(id, row);
		}
	}

	/** item and heroItem keep ids and values in the encoded form, so rows are copied as stored. */
	private LinkedHashMap<String, String[]> loadItems(GameSave save, String table) {
		LinkedHashMap<String, String[]> map = new LinkedHashMap<String, String[]>();
		ResultSet rs = save.query(table, null);
		// Column names come from the first row only; an empty table leaves columns null and
		// returns an empty map.
		String[] columns = null;
		while (rs.next()) {
			if (columns == null) {
				columns = rs.columnNames();
			}
			// Column 0 of the table is the id and becomes the key, so row index i - 1 holds table
			// column i; with 18 more columns this gives the 18 item columns of getItemData.
			String[] row = new String[columns.length - 1];
			for (int i = 1; i < columns.length; i++) {
				row[i - 1] = stored(rs.valueAt(i));
			}
			// The key is the decoded id; updates on these tables encode it again (markOpened,
			// setItemBatch) to find the stored row.
			map.put(GameUtils.orEmptyString(rs.getString("id")), row);
		}
		return map;
	}

	/** The save columns a dataInfos node's values list may name ("@level", "@etc1" ...). */
	private static final String[] RECORD_COLUMNS = { "@level", "@etc1", "@etc2", "@etc3" };

	/** The row of a dataInfos id without a node (GameSave's minerBlock and eventS rows). */
	private static final String[] NODE_LESS_ROW = { "@id", "@level", "@etc1", "@etc2", "@etc3", "" };

	/**
	 * dataInfos rows (see getRecord): the type, then the id's node values, where a value naming a
	 * save column ("@id", "@level", "@etc1", "@etc2", "@etc3") is that column's value (the id as
	 * plain text, the others in the cached form).
	 */
	private void loadRecords(GameSave save) {
		// Rows without a node take NODE_LESS_ROW. Rows whose values name no save column get
		// "@level" first and "@etc1".."@etc3" last. For example, values ["a","b"] give [type,
		// level, "a", "b", etc1, etc2, etc3].
		records.clear();
		ResultSet rs = save.query("dataInfos", null);
		while (rs.next()) {
			String id = rowId(rs);
			String type = stored(rs.getString("type"));
			JsonValue node = infoTable.get(id);
			JsonValue list = node == null ? null : node.get("values");
			String[] values = new String[list == null ? 0 : list.size];
			boolean placed = false;
			for (int i = 0; i < values.length; i++) {
				// placed stays true once any value matches one of RECORD_COLUMNS; "@id" alone does
				// not count, so a list holding only "@id" still gets level and etc columns added.
				values[i] = list.getString(i);
				for (int c = 0; c < RECORD_COLUMNS.length; c++) {
					placed = placed || values[i].equals(RECORD_COLUMNS[c]);
				}
			}
			if (node == null) {
				// The shared NODE_LESS_ROW array is only read below, never written, so every
				// node-less row reuses it safely as a template.
				values = NODE_LESS_ROW;
			} else if (!placed) {
				String[] all = new String[values.length + 4];
				all[0] = "@level";
				System.arraycopy(values, 0, all, 1, values.length);
				all[values.length + 1] = "@etc1";
				all[values.length + 2] = "@etc2";
				all[values.length + 3] = "@etc3";
				values = all;
			}
			String[] row = new String[1 + values.length];
			row[0] = type;
			for (int i = 0; i < values.length; i++) {
				String value = values[i];
				// "@id" becomes the plain id, and any other "@name" reads that column of the save
				// row in the cached form. A literal value, "" included, is copied unchanged.
				if (value.equals("@id")) {
					value = id;
				} else if (value.startsWith("@")) {
					value = cached(rs.getString(value.substring(1)));
				}
				row[1 + i] = value;
			}
			if (type.equals("petOp") || type.equals("promotion")) {
				// Index 4 is overwritten with the tier, since the save keeps none. For a petOp row
				// [type, lock, "ta", "5.5", ...] the tier is computed from "ta" and 5.5.
				row[4] = savedOptionTier(type, row);
			}
			records.put(id, row);
		}

		rs = save.query("shop", null);
		while (rs.next()) {
			String[] row = { "shop", cached(rs.getString("buyCnt")),
					cached(rs.getString("buyData")) };
			// Shop rows are keyed by the id exactly as stored, with no decryption, unlike the
			// AES-keyed tables.
			records.put(stored(rs.getString("id")), row);
		}

		// rewardYn and end are stored in the encoded form, begin as plain text.
		rs = save.query("coupon", null);
		while (rs.next()) {
			String[] row = { stored(rs.getString("type")), stored(rs.getString("rewardYn")),
					cached(rs.getString("begin")), stored(rs.getString("end")) };
			// The "post_" prefix keeps coupon keys apart from the dataInfos ids in the shared
			// records map.
			records.put("post_" + rowId(rs), row);
		}
	}

	/**
	 * The tier of the option a petOp or promotion row holds (etc1 at 2, its value etc2 at 3): the
	 * save keeps no tier, and PetDialog and PromotionDialog parse it from column 4.
	 */
	private String savedOptionTier(String type, String[] row) {
		// An empty option means nothing is rolled yet, and the tier stays "".
		String option = GameUtils.orEmptyString(row[2]);
		if (option.length() == 0) {
			return "";
		}
		float value = GameUtils.parseFloatSafe(row[3]);
		if (type.equals("promotion")) {
			// Promotion options are looked up in optionTable; index 2 of rollOption's result is
			// the tier.
			return rollOption("grade", option, value)[2];
		}
		for (int i = 0; i < flyPetOptionRanges.length; i++) {
			if (flyPetOptionRanges[i][0].equals(option)) {
				// For example "ta" with value 5.5 in range "1~10" gives (5.5 - 1) / 9 × 6 = 3,
				// then + 1, so tier 4.
				return Integer.toString(optionTier(flyPetOptionRanges[i][1], value));
			}
		}
		// An option code not in flyPetOptionRanges counts as tier 1.
		return "1";
	}

	private void loadQuests(GameSave save) {
		questMap.clear();
		ResultSet rs = save.query("quest", null);
		while (rs.next()) {
			// Quest ids are kept as stored and are not AES-decrypted like the rowId tables;
			// numbers go through number, which accepts AES or plain text.
			String id = stored(rs.getString("id"));
			double[] row = new double[6];
			row[0] = number(rs.getString("level"));
			row[1] = number(rs.getString("data"));
			row[5] = number(rs.getString("finishData"));
			// Columns 2-4 depend on the level just read, so they are filled after columns 0 and 1.
			setQuestTargets(id, row);
			questMap.put(id, row);
		}
	}

	/**
	 * Fills columns 2-4 of a quest row from its node for the row's level; quests whose level
	 * changes call it again.
	 */
	public void setQuestTargets(String questId, double[] row) {
		JsonValue node = questTable.get(questId);
		if (node == null) {
			// Without a node, columns 2-4 keep their old values (0 on a new row), and a target of
			// 0 makes claimCount open nothing.
			return;
		}
		double data = node.getDouble("data", 0);
		String type = node.getString("questType", "");
		int level = (int) row[0];
		if (type.equals("B") || type.equals("C") || type.equals("G")) {
			// Example: data 10 at level 3 gives target 30 and previous target 20, so each level
			// asks for another 10 on a counter that never resets.
			row[2] = data * level;
			row[3] = data * (level - 1);
		} else {
			// Other types target data at every level, and the previous target 0 makes bars start
			// from empty.
			row[2] = data;
			row[3] = 0;
		}
		row[4] = node.getDouble("reward", 0);
	}

	private void loadActiveTimes(GameSave save) {
		activeTimes.clear();
		ResultSet rs = save.query("activeTime", null);
		while (rs.next()) {
			String id = stored(rs.getString("id"));
			// With no activeTime table, or no node for the id, columns 3-5 stay 0.
			JsonValue node = timeTable == null ? null : timeTable.get(id);
			double[] row = new double[6];
			row[0] = number(rs.getString("cnt"));
			row[1] = number(rs.getString("time"));
			row[2] = number(rs.getString("exp"));
			if (node != null) {
				row[3] = node.getDouble("max", 0);
				row[4] = node.getDouble("value", 0);
				row[5] = node.getDouble("limit", 0);
			}
			activeTimes.put(id, row);
		}
	}

	/**
	 * The id of an AES-keyed row (hero, skill, pet, weapon, dataInfos, coupon). The stored form is
	 * remembered in GameUtils' translation cache, so updates address the row by the same text.
	 */
	private String rowId(ResultSet rs) {
		String storedId = stored(rs.getString("id"));
		String id = plain(storedId);
		// The stored form is kept so later updates (setTeamSlot through getTranslation) address
		// the row by the text the table actually holds.
		GameUtils.putTranslation(id, storedId);
		return id;
	}

	/** A save value as plain text: AES text is decrypted, any other text is returned as stored. */
	private String plain(String value) {
		if (value == null || value.length() == 0) {
			return "";
		}
		try {
			// Any failure of decryption, not only a bad format, makes the value count as plain
			// text.
			return AesCipher.getInstance().decrypt(value);
		} catch (Throwable notEncrypted) {
			return value;
		}
	}

	/** A save value in the cached (encoded) form. */
	private String cached(String value) {
		// Goes through plain first, so AES text and plain text both end up in the same encoded
		// form; null or "" encodes "".
		return GameUtils.encodeString(plain(value));
	}

	/** A save value kept exactly as stored; SQL NULL becomes "". */
	private String stored(String value) {
		return value == null ? "" : value;
	}

	/** A numeric save value (AES or plain text); an empty or unreadable value counts as 0. */
	private double number(String value) {
		// Example: AES text of "12" gives 12, "" gives 0, and "abc" gives 0.
		return parse(plain(value));
	}

	private double parse(String text) {
		try {
			return text.length() == 0 ? 0 : Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A master attribute in the encoded form; "" when the node or attribute is missing. */
	private String master(JsonValue node, String name) {
		if (node == null) {
			return "";
		}
		// The attribute is encoded even when it is a number, so readers decode it with
		// parseIntSafe or parseFloatSafe.
		return GameUtils.encodeString(node.getString(name, ""));
	}

	// B: camera shake.

	/** True while the camera shakes. A shake started with loop set runs until this is cleared. */
	public boolean shaking = false;
	/**
	 * Strength in pixels and the three times in seconds, converted from the milliseconds
	 * shakeCamera takes.
	 */
	private float shakeStrength;
	private float shakeDuration;
	private float shakeDelay;
	private float shakeTime;
	private boolean shakeLoop;

	/**
	 * Shakes the battle camera by up to strength pixels for duration milliseconds, starting after
	 * delay milliseconds. With loop set it goes on until shaking is cleared.
	 */
	public void shakeCamera(float strength, float duration, boolean loop, float delay) {
		shakeStrength = strength;
		// Example: strength 5, duration 300 and delay 100 wait 0.1 s, then offset the camera by up
		// to 5 px on each axis for 0.3 s.
		shakeDuration = duration / 1000f;
		shakeDelay = delay / 1000f;
		shakeLoop = loop;
		// shakeTime restarts, so a new shake replaces one already running instead of extending it.
		shakeTime = 0f;
		shaking = true;
	}

	public void shakeCamera(float strength, float duration) {
		shakeCamera(strength, duration, false, 0f);
	}

	/**
	 * Advances the shake and offsets the camera, which MainScreen2.render puts back at its centre
	 * before each call.
	 */
	public void update(float delta, OrthographicCamera camera) {
		if (!shaking) {
			return;
		}
		// The delay is spent first; any part of a frame left over after it does not count toward
		// the shake.
		if (shakeDelay > 0f) {
			shakeDelay -= delta;
			return;
		}
		shakeTime += delta;
		// A looping shake ignores its duration and stops only when shaking is cleared from
		// outside.
		if (!shakeLoop && shakeTime >= shakeDuration) {
			shaking = false;
			return;
		}
		// The offset is added to the camera, so it only stays bounded because render puts the
		// camera back each frame.
		camera.position.x += MathUtils.random(-shakeStrength, shakeStrength);
		camera.position.y += MathUtils.random(-shakeStrength, shakeStrength);
	}

	// C: time and timers (server time is GameUtils.getServerTimeOffset).

	/** Timers whose daily count AttendanceDialog clears at the day change (the ad buffs). */
	public final String[] activeTimeKeys = { "adsExp", "adsCoin", "adsItem" };

	/** When the summon popup last started; SummonPanel zeroes it on each opening. */
	public long summonTime = 0L;

	/** placeholder table: the event period, yyyy-MM-dd start and end. */
	private final String[] eventPeriod = { "2024-01-01", "2099-12-31" };

	public String eventStart() {
		return eventPeriod[0];
	}

	public String eventEnd() {
		return eventPeriod[1];
	}

	/** Records when the user info was last sent to the server. */
	public void setCreatedTime(long time) {
		// Stored as a plain preference, not in a table.
		GameSave.getInstance().setPreference("lastUserInfoTime", Long.toString(time));
	}

	// C2: game speed, slow motion, zoom.

	/** Set when a wave is cleared; BattleStage counts slowMotionTime up to 1.5 s and clears it. */
	public boolean slowMotion = false;
	public float slowMotionTime = 0f;
	private float speedScale = 1f;

	/** placeholder table: time scale of speed modes '1', '2' and '3', and of slow motion. */
	private final float[] speedScales = { 1f, 1.5f, 2f };
	private final float slowMotionScale = 0.3f;

	/** placeholder table: camera zoom of zoom types '1', '2' and '3'. */
	private final float[] zoomScales = { 1f, 1.1f, 1.2f };

	public void setSpeed(char mode) {
		// Example: '2' gives index 1 and scale 1.5; any character outside '1' to '3' falls back to
		// 1.
		int index = mode - '1';
		speedScale = index >= 0 && index < speedScales.length ? speedScales[index] : 1f;
	}

	/** A frame's delta (or per-frame step) scaled by the game speed and slow motion. */
	public float scaleDelta(float delta) {
		// Slow motion replaces the speed scale instead of multiplying it: at speed '3' a 0.016 s
		// frame becomes 0.0048 s during slow motion, not 0.0096.
		return delta * (slowMotion ? slowMotionScale : speedScale);
	}

	public void setZoomType(char type) {
		int index = type - '1';
		// The zoom is written to GameUtils.uiScaleX, which is where readers take it from; an
		// unknown type resets it to 1.
		GameUtils.uiScaleX = index >= 0 && index < zoomScales.length ? zoomScales[index] : 1f;
	}

	// D: finger hints, guide quest, tutorial, notices.

	private FingerHintPointer fingerHint;
	private NoticePanel noticePanel;

	/** The one finger pointer that the pages move to the button they want tapped. */
	public FingerHintPointer getFingerHint() {
		// Made on first use and kept, so every page moves the same pointer.
		if (fingerHint == null) {
			fingerHint = new FingerHintPointer();
		}
		return fingerHint;
	}

	/** The one notice panel of the tutorial. */
	public NoticePanel notice() {
		if (noticePanel == null) {
			noticePanel = new NoticePanel();
		}
		return noticePanel;
	}

	/**
	 * The guide (main) quest: its id and progress are the save's master values mainQuestId and
	 * mainQuestData; target, reward and tutorial id come from its quest node.
	 */
	private String guideQuestId = "";
	/** 0 progress, 1 target, 2 reward. */
	private final int[] guideQuest = new int[3];
	/** The tutorial id of the guide quest's node ("first", "QM12kF", ...); "" when none. */
	public String tutorialStep = "";
	/** Set when a new guide quest starts, so the next page shows its hint once. */
	public boolean pendingGuide = false;

	/** placeholder table: hero levels from which the limit-break notice shows, per break count. */
	public final int[] noticeLevels = { 10, 20, 30, 40, 50 };

	private void loadGuideQuest(GameSave save) {
		setGuideQuest(save.getValue("mainQuestId"), (int) parse(save.getValue("mainQuestData")));
		// setGuideQuest raises pendingGuide, and loading clears it again, so a restored guide
		// quest does not show its hint as if it had just started.
		pendingGuide = false;
	}

	/** Makes questId the guide quest with the given progress. */
	public void setGuideQuest(String questId, int progress) {
		guideQuestId = questId;
		// An empty id or one with no node gives tutorial "", target 0 and reward 0.
		JsonValue node = questId.length() > 0 ? questTable.get(questId) : null;
		tutorialStep = node == null ? "" : node.getString("tutorialId", "");
		guideQuest[0] = progress;
		guideQuest[1] = node == null ? 0 : node.getInt("data", 0);
		guideQuest[2] = node == null ? 0 : node.getInt("reward", 0);
		// Every new guide quest sets this, so the next page shows its hint once.
		pendingGuide = true;
	}

	public String getGuideQuestId() {
		return guideQuestId;
	}

	/** The guide quest's 0 progress, 1 target and 2 reward, changed in place by its users. */
	public int[] getGuideQuest() {
		return guideQuest;
	}

	public int getTutorialProgress() {
		return guideQuest[0];
	}

	/** Sets the guide quest's progress when questId is the current guide quest, and saves it. */
	public void setTutorialStep(String questId, int progress) {
		// Progress for any other quest id is dropped, so a stale guide quest id cannot move the
		// current one.
		if (!questId.equals(guideQuestId)) {
			return;
		}
		guideQuest[0] = progress;
		// Saved as plain decimal text under mainQuestData, the value loadGuideQuest parses back.
		GameSave.getInstance().putString("mainQuestData", Integer.toString(progress));
	}

	/** Whether the guide quest's progress has reached its target. */
	public boolean isTutorialDone() {
		// Example: progress 3 against target 3 is done; with no guide quest the length check makes
		// this false even though the target is 0.
		return guideQuestId.length() > 0 && guideQuest[0] >= guideQuest[1];
	}

	/** The dungeon tab and stage buttons carry a mark while the guide quest asks for a dungeon. */
	public boolean hasNotice() {
		return guideQuestId.equals("QM10u");
	}

	// N: numeric key/value store.

	/**
	 * Session numbers by key: battle counters (item_*, monsterHit_*, M_bossScore, M_playTime ...),
	 * buff values written by skills (atkBuff1, c25g, ...) and derived stats (miner2 ...). Not
	 * saved.
	 */
	private final ObjectMap<String, Double> numbers = new ObjectMap<String, Double>();

	public double getDouble(String key) {
		Double value = numbers.get(key);
		// A key never set reads as 0, so counters and option totals need no initialisation.
		return value == null ? 0 : value;
	}

	public void setDouble(String key, double value) {
		numbers.put(key, value);
	}

	/**
	 * placeholder table: each miner stage's share of the miner rewards, in tenths (1 shows as 10%),
	 * the same for every stage of stageIds.
	 */
	public float[] getPercents() {
		// Example: the 8 miner gems each get 10 / 8 = 1.25.
		float[] shares = new float[stageIds.length];
		for (int i = 0; i < shares.length; i++) {
			shares[i] = 10f / shares.length;
		}
		return shares;
	}

	/** A named on/off mark, kept in the number store as 1 or 0. */
	public void setFlag(String key, boolean on) {
		// Stored as 1 or 0; getDouble returns 0 for a flag never set.
		setDouble(key, on ? 1 : 0);
	}

	// O: dirty flags and refresh.

	/** Set when the item (weapon bag) rows change; WeaponPage rebuilds its bag and clears it. */
	public boolean itemsDirty = false;
	/** Set when the hero item rows change; HeroScreen and HeroItemDialog rebuild their lists. */
	public boolean heroItemsDirty = false;
	/** Set when the weapon rows change; WeaponPage and WeaponIdleScreen refresh the weapons. */
	public boolean weaponsDirty = false;
	/** Set when the hero rows change. */
	public boolean heroesDirty = false;
	/** Set when the skill rows change. */
	public boolean skillsDirty = false;
	/** Set when the artifact records change. */
	public boolean artifactsDirty = false;

	/** Brings the currency labels up to date with the save. */
	public void refreshResources() {
		// Each label stays null until its factory below has run; setText skips null labels, so
		// this may be called before the HUD exists.
		GameSave save = GameSave.getInstance();
		setText(goldLabel, save.getGold(true));
		setText(gemLabel, save.getGemFormatted(true));
		setText(skillStoneLabel, save.getSkillStone(true));
		setText(crystalLabel, save.getCrystal(true));
		setText(crystalMagicLabel, save.getAmount("crystalMagic", true, 6));
		setText(mileageLabel, save.getAmount("mileage", true, 6));
		setText(enhanceStoneLabel, save.getEnhanceStone(true));
		setText(altarStoneLabel, save.getAltarStone(true));
		setText(redStoneLabel, save.getRedStone(true));
	}

	/** Refreshes the top bar: currencies, rank, and the player's level and exp. */
	public void refreshHud() {
		refreshResources();
		// A rank of 0 or below, or no save data, shows "-".
		if (rankLabel != null && GameUtils.saveData != null) {
			int rank = GameUtils.saveData.rank;
			rankLabel.setText(rank > 0 ? Integer.toString(rank) : "-");
		}
		if (profileLabel != null) {
			profileLabel.setText(Integer.toString(getPlayerLevel()));
		}
		if (hudBar != null) {
			// getExpPercent is already in percent, matching the bar's range of 0 to 100.
			hudBar.setValue((float) getExpPercent());
		}
	}

	private void setText(Label label, String text) {
		if (label != null) {
			label.setText(text);
		}
	}

	// P: stat-change brackets and save state.

	/**
	 * Brackets a change to what the player's power is computed from: 0 before it records
	 * beforeTotAtk, 1 after it records afterTotAtk; GameUtils.showUpgradeMessage shows the change.
	 */
	public void setStatUpdateMode(int phase) {
		// Any phase other than 0 counts as "after". The two values are only read afterwards, so
		// phase 0 must come before the change and 1 after it.
		if (phase == 0) {
			setDouble("beforeTotAtk", getDpsTotal());
		} else {
			setDouble("afterTotAtk", getDpsTotal());
		}
	}

	/**
	 * Stores the pet team the pet page shows ("batch1" ...) as master batchPet, which
	 * GameSave.getBatch("Pet") reads back.
	 */
	public void setBatch(String batchKey) {
		// The kind "Pet" selects the master value batchPet.
		GameSave.getInstance().putBatch("Pet", batchKey);
	}

	/** The last server time string handed to GameUtils.initServerTime. */
	private String saveKey = "";

	public void setSaveKey(String serverTime) {
		saveKey = serverTime;
	}

	// Q: screens, session and config state.

	public MainGame game;
	public MainScreen mainScreen;
	public BattleStage battle;
	/** The lead hero. */
	public Hero2 hero;
	/** The team heroes of the battle. */
	public Array<Hero> heroes;
	/** The monsters of the battle. */
	public Array<BattleUnit> units;
	/** The display language, "ko" or "en". */
	public String language = "";
	/** Copied from the game's devMode when the main screen opens. */
	public boolean devMode = false;

	/** Called by MainScreen.show once its battle stage and actors exist. */
	public void attach(MainScreen screen, BattleStage battle, Hero2 hero, Array<Hero> heroes,
			Array<BattleUnit> units) {
		// Until this runs the screen and battle fields are null, which the methods using
		// mainScreen check before use.
		this.mainScreen = screen;
		this.battle = battle;
		this.hero = hero;
		this.heroes = heroes;
		this.units = units;
	}

	/** Whether the equipped flying pet is out: pets bob and use their fly animation. */
	public boolean isPetFlying() {
		// Any non-empty batchPetFly counts as flying.
		return GameSave.getInstance().getValue("batchPetFly").length() > 0;
	}

	/** "1" while the guide quest is the untouched first one (tutorial "first"), else "0". */
	public String firstLaunchFlag() {
		// Example: tutorial "first" with progress 0 gives "1"; once progress is 1 or the guide
		// quest moves on, "0".
		return tutorialStep.equals("first") && guideQuest[0] <= 0 ? "1" : "0";
	}

	/** Opens a main-screen tab as tapping its button does; "battle" is the fifth tab (btn5). */
	public void openScreen(String name) {
		if (name.equals("battle") && mainScreen != null) {
			// Button index 4 is the fifth tab; checking it runs the tab's own listener, as a tap
			// would. Names other than "battle" change nothing.
			mainScreen.menuGroup.getButtons().get(4).setChecked(true);
		}
	}

	/** Closes the battle dialogs and the open tab, so a dialog opened next is on top. */
	public void resetDialogs() {
		if (mainScreen != null) {
			// Does nothing before attach.
			mainScreen.closeBattleDialogs();
		}
	}

	/** Sends a menu event to the main screen (MainScreen.handleMenuMark). */
	public void postMenuEvent(String msg, String ref, int value) {
		if (mainScreen != null) {
			mainScreen.handleMenuMark(msg, ref, value);
		}
	}

	/**
	 * Called when the coupon page opens: the server time is fetched again in the background, so
	 * the coupons' day windows (UserInputPopup.applyCoupon) are checked against the server's day
	 * and not a moved device clock. On failure the time synced last stays in use.
	 */
	public void prepareCoupon() {
		// The callback may arrive off the render thread, so postRunnable moves initServerTime onto
		// it before the next frame.
		GameUtils.config.fetchServerTimeAsync('G', new InputCallback() {
			@Override
			public void onSuccess(final String serverTime) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						GameUtils.initServerTime(serverTime);
					}
				});
			}

			@Override
			public void onFailure(String error) {
				// On failure nothing changes except a log line; the last synced server time stays
				// in use.
				GameUtils.trace("coupon server time: " + error);
			}
		});
	}

	// T: UI factories.

	private Label goldLabel;
	private Label gemLabel;
	private Label skillStoneLabel;
	private Label crystalLabel;
	private Label crystalMagicLabel;
	private Label mileageLabel;
	private Label enhanceStoneLabel;
	private Label altarStoneLabel;
	private Label redStoneLabel;
	private Label rankLabel;
	private Label profileLabel;
	private ProgressBar hudBar;

	private Label createLabel(String text) {
		Label label = new Label(text, GameUtils.getPanelButtonStyle());
		// Labels take no touches, so taps pass through to the buttons beneath them.
		label.setTouchable(Touchable.disabled);
		return label;
	}

	public Label createGoldLabel() {
		// Each factory call replaces the label that refreshResources updates, so only the label
		// made last of each kind stays current.
		goldLabel = createLabel(GameSave.getInstance().getGold(true));
		return goldLabel;
	}

	public Label createGemLabel() {
		gemLabel = createLabel(GameSave.getInstance().getGemFormatted(true));
		return gemLabel;
	}

	public Label createSkillStoneLabel() {
		skillStoneLabel = createLabel(GameSave.getInstance().getSkillStone(true));
		return skillStoneLabel;
	}

	public Label createCrystalLabel() {
		crystalLabel = createLabel(GameSave.getInstance().getCrystal(true));
		return crystalLabel;
	}

	public Label createCrystalMagicLabel() {
		crystalMagicLabel = createLabel(GameSave.getInstance().getAmount("crystalMagic", true, 6));
		return crystalMagicLabel;
	}

	public Label createMileageLabel() {
		mileageLabel = createLabel(GameSave.getInstance().getAmount("mileage", true, 6));
		return mileageLabel;
	}

	/** The enhance stone count of the weapon enhance dialog. */
	public Label createCountLabel() {
		enhanceStoneLabel = createLabel(GameSave.getInstance().getEnhanceStone(true));
		return enhanceStoneLabel;
	}

	public Label getAltarStoneLabel() {
		altarStoneLabel = createLabel(GameSave.getInstance().getAltarStone(true));
		return altarStoneLabel;
	}

	/** The red stone count of the weapon page. */
	public Label getStoneLabel() {
		redStoneLabel = createLabel(GameSave.getInstance().getRedStone(true));
		return redStoneLabel;
	}

	public Label createRankLabel() {
		rankLabel = createLabel("-");
		return rankLabel;
	}

	/** The player's level, shown on the profile button. */
	public Label createProfileLabel() {
		profileLabel = createLabel("");
		return profileLabel;
	}

	/** The player's exp bar beside the profile button, in percent. */
	public ProgressBar createHudBar() {
		ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
		style.knobBefore = GameUtils.createColoredTexture(140, 14, Color.GOLD);
		style.knob = GameUtils.createColoredTexture(0, 14, Color.GOLD);
		// The range 0 to 100 with step 0.01 takes getExpPercent directly.
		hudBar = new ProgressBar(0f, 100f, 0.01f, false, style);
		hudBar.setTouchable(Touchable.disabled);
		return hudBar;
	}

	/**
	 * Lays count stars of size by size in a row centred across group at height y, named "star0",
	 * "star1", ...
	 */
	public void drawStarRow(Group group, int count, float size, float y) {
		TextureRegion star = GameUtils.getAtlas("icon").findRegion("star");
		// Example: a 300 px wide group with 3 stars of 40 starts at (300 - 120) / 2 = 90, placing
		// stars at x 90, 130 and 170.
		float x = (group.getWidth() - count * size) / 2f;
		for (int i = 0; i < count; i++) {
			Image image = new Image(star);
			image.setName("star" + i);
			image.setBounds(x + i * size, y, size, size);
			image.setTouchable(Touchable.disabled);
			group.addActor(image);
		}
	}

	// Groups E and M: quests, missions and counters; shop, ads, purchases, events and pass.
	// ---- quests-shop ----

	// E: quest rows, the guide quest's counters, summon levels.

	/**
	 * placeholder table: the quest ids of each tab of the quest window and of the main screen's
	 * marks, in display order. The quest node of data/py must exist for every id (questType D, W,
	 * B, C and E respectively; see getQuestMap for the row).
	 */
	public final String[] dailyQuestIds = { "QD0", "QD1", "QD2", "QD5", "QD6", "QD8", "QD99" };
	public final String[] weeklyQuestIds = { "QW0", "QWD", "QW1", "QW2", "QW5", "QW6", "QW8", "QW10m",
			"QW99" };
	public final String[] battleQuestIds = { "QB0", "QB1", "QB2", "QB5", "QB6", "QB8", "QB9", "QB15",
			"QB99" };
	public final String[] challengeQuestIds = { "QC0", "QC6", "QC7", "QC8", "QC20", "QC21", "QC22",
			"QC23", "QC99" };
	public final String[] eventQuestIds = { "QE0", "QE1a", "QE1b", "QE2a", "QE2b", "QE5a", "QE5b", "QE6a",
			"QE6b", "QE8a", "QE8b", "QE99a", "QE99b" };

	/**
	 * Adds amount to a quest counter. Guide quest ids ("QM...") count only while that quest is the
	 * guide quest, and go to its progress (master value mainQuestData). Other ids add to the data
	 * column of their quest row, in the cache and in the save; a row of questType "P" (QP1, QP2:
	 * level-up counters whose bar runs from 0 to the target) spends its target and rises a level
	 * each time the data reaches it. Returns whether the guide quest is done, whether a "P" row
	 * rose a level, or whether another row reached its target.
	 */
	public boolean addQuestProgress(String questId, double amount) {
		if (questId.startsWith("QM")) {
			if (!questId.equals(guideQuestId)) {
				// A guide id that is not the current guide quest counts for nothing.
				return false;
			}
			// amount is cast to int for the guide quest, so fractions are dropped: 2.7 adds 2.
			setTutorialStep(questId, guideQuest[0] + (int) amount);
			return isTutorialDone();
		}
		double[] row = questMap.get(questId);
		if (row == null) {
			// Unknown quest ids are ignored without error.
			return false;
		}
		row[1] += amount;
		if (!questType(questId).equals("P")) {
			GameSave.getInstance().updateRow("quest", "data", questValue(row[1]), questId);
			// Progress keeps growing past the target; the return is true on every call once the
			// target is reached, not only the first.
			return row[2] > 0 && row[1] >= row[2];
		}
		boolean levelUp = false;
		// Example: "P" data 100 with progress 30 + 220 = 250 rises two levels and keeps 50, since
		// setQuestTargets keeps the target at 100 for "P" quests.
		while (row[2] > 0 && row[1] >= row[2]) {
			row[1] -= row[2];
			row[0]++;
			setQuestTargets(questId, row);
			levelUp = true;
		}
		// Level and data are saved in one update, so the save never holds a raised level without
		// its reduced data.
		GameSave.getInstance().updateRowById("quest", "level", questValue(row[0]), "data", questValue(row[1]),
				questId);
		return levelUp;
	}

	public void addQuestProgress(String questId1, double amount1, String questId2, double amount2) {
		// Every counter is updated even when an earlier one reports completion; the results are
		// dropped.
		addQuestProgress(questId1, amount1);
		addQuestProgress(questId2, amount2);
	}

	public void addQuestProgress(String questId1, double amount1, String questId2, double amount2,
			String questId3, double amount3) {
		addQuestProgress(questId1, amount1, questId2, amount2);
		addQuestProgress(questId3, amount3);
	}

	public void addQuestProgress(String questId1, double amount1, String questId2, double amount2,
			String questId3, double amount3, String questId4, double amount4) {
		addQuestProgress(questId1, amount1, questId2, amount2, questId3, amount3);
		addQuestProgress(questId4, amount4);
	}

	/** Sets the data column of a quest row (QB0 holds the number of cleared stages). */
	public void setQuestProgress(String questId, int value) {
		double[] row = questMap.get(questId);
		if (row == null) {
			return;
		}
		// The value replaces the progress, and the targets are left alone.
		row[1] = value;
		GameSave.getInstance().updateRow("quest", "data", questValue(value), questId);
	}

	/**
	 * Whether a quest of the given tab type has a reward to claim. "D" and "E" quests pay once a
	 * period (level 1, then 2 when claimed); "W" quests once for free at level 1 (the second, ad
	 * paid claim at level 2 does not count here); "B", "C" and the miner's "G" quests once per
	 * level reached.
	 */
	public boolean isQuestComplete(String questId, String type) {
		double[] row = questMap.get(questId);
		if (row == null) {
			return false;
		}
		// A weekly quest past level 1 has used its free claim; the ad-paid second claim is counted
		// only by getQuestRewardCount.
		if (type.equals("W") && row[0] > 1) {
			return false;
		}
		// The caller's type decides the rule here, while getQuestRewardCount uses the node's own
		// questType.
		return claimCount(questId, type, row) > 0;
	}

	/**
	 * How many rewards the quest has open now: the levels reached and not claimed for leveled
	 * quests, else 1 or 0. A "W" row counts its second, ad paid claim too.
	 */
	public int getQuestRewardCount(String questId) {
		double[] row = questMap.get(questId);
		// Unknown ids count 0.
		return row == null ? 0 : claimCount(questId, questType(questId), row);
	}

	/** The reward of the quest row (column 4) times the rewards open now. */
	public int getQuestRewardAmount(String questId) {
		double[] row = questMap.get(questId);
		// The cast binds to row[4] before the multiply: reward 50.7 with 3 open claims pays 50 × 3
		// = 150.
		return row == null ? 0 : (int) row[4] * getQuestRewardCount(questId);
	}

	/**
	 * Claims the open rewards of a quest: a leveled quest rises past every level reached (its
	 * targets follow the new level), any other rises one level. Saves the level. The caller pays
	 * the reward it read before (getQuestRewardAmount) or the row's column 4. Returns false when
	 * nothing was open.
	 */
	public boolean claimQuest(String questId) {
		double[] row = questMap.get(questId);
		if (row == null) {
			return false;
		}
		// The count is taken before the level changes, because raising the level changes the
		// targets it depends on.
		int count = getQuestRewardCount(questId);
		if (count <= 0) {
			return false;
		}
		// Example: a "B" quest with data 10 at level 3 and progress 55 has (55 - 20) / 10 = 3
		// open; level 6 then targets 60 with previous 50, and 55 opens nothing more.
		row[0] += isLeveled(questType(questId)) ? count : 1;
		setQuestTargets(questId, row);
		// Only the level is saved; progress is kept, since leveled targets are cumulative.
		GameSave.getInstance().updateRow("quest", "level", questValue(row[0]), questId);
		return true;
	}

	/** Whether a quest that pays once a period has been claimed (every claim, for "W" rows). */
	public boolean isQuestFinished(String questId) {
		double[] row = questMap.get(questId);
		String type = questType(questId);
		// Example: a "W" quest other than QW0 at level 3 is past its limit of 2 and finished;
		// leveled quests never finish.
		return row != null && !isLeveled(type) && row[0] > claimLimit(questId, type);
	}

	/**
	 * The daily reset, run by the attendance claim: the "D" quests go back to level 1 with no
	 * progress, and the "W" quests too when weekly is set (the week changed).
	 */
	public void setWeeklyFlag(boolean weekly) {
		GameSave save = GameSave.getInstance();
		for (String questId : questMap.keySet()) {
			String type = questType(questId);
			// Event ("E") and leveled quests are never reset here.
			if (type.equals("D") || (weekly && type.equals("W"))) {
				double[] row = questMap.get(questId);
				row[0] = 1;
				row[1] = 0;
				// finishData goes to 0 with the level and progress, and setQuestTargets then
				// recomputes columns 2-4 for level 1.
				row[5] = 0;
				setQuestTargets(questId, row);
				save.updateRowWith3("quest", "level", save.one, "data", save.zero, "finishData", save.zero,
						questId);
			}
		}
	}

	/** Completes the guide quest: its progress is set to its target. */
	public void completeQuest() {
		// Goes through setTutorialStep, so the completion is saved as mainQuestData.
		setTutorialStep(guideQuestId, guideQuest[1]);
	}

	/**
	 * Ends the current step of the guide on the open page: the finger hint and the tutorial notice
	 * leave the screen. MainScreen's quest banner then shows the guide quest's progress, and
	 * animates once it is done.
	 */
	public void advanceQuest() {
		if (fingerHint != null) {
			// Both are removed from the stage, not only hidden; getFingerHint and notice return
			// the same objects to be added again.
			fingerHint.reset();
			fingerHint.remove();
		}
		if (noticePanel != null) {
			noticePanel.hide();
			noticePanel.remove();
		}
	}

	/** The questType attribute of the quest's node in data/py; "" when there is none. */
	private String questType(String questId) {
		JsonValue node = questTable == null ? null : questTable.get(questId);
		// Also "" before loading, when questTable is still null.
		return node == null ? "" : node.getString("questType", "");
	}

	/** Quests of these types pay once per period; the others once per level reached. */
	private boolean isLeveled(String type) {
		// A quest with no node (type "") counts as leveled.
		return !type.equals("D") && !type.equals("E") && !type.equals("W");
	}

	/** The claims a period allows: two for weekly quests (the second after an ad) but QW0, else one. */
	private int claimLimit(String questId, String type) {
		// QW0 is the weekly quest with a single claim.
		return type.equals("W") && !questId.equals("QW0") ? 2 : 1;
	}

	private int claimCount(String questId, String type, double[] row) {
		double target = row[2];
		// No target, or progress below it, opens nothing, whatever the type.
		if (target <= 0 || row[1] < target) {
			return 0;
		}
		if (!isLeveled(type)) {
			// Period quests open one claim while the level is within the limit, so a "D" row at
			// level 1 with progress at target opens 1, and at level 2 it opens 0.
			return row[0] <= claimLimit(questId, type) ? 1 : 0;
		}
		double step = target - row[3];
		// Leveled quests open one claim per step reached since the previous target; a step of 0 or
		// less, with target equal to previous, counts as 1.
		return step > 0 ? (int) ((row[1] - row[3]) / step) : 1;
	}

	/** A quest column value in the AES form of the quest table; whole numbers without a fraction. */
	private String questValue(double value) {
		// Example: 3.0 is saved as "3" and 2.5 as "2.5", both through encodeValue.
		if (value == Math.floor(value)) {
			return GameSave.getInstance().encodeValue(Long.toString((long) value));
		}
		return GameSave.getInstance().encodeValue(Double.toString(value));
	}

	/**
	 * placeholder table: the exp each summon level takes, the same for every summon kind ("h"
	 * heroes, "p" pets, "t" altar, "k" skills, "s", "c", "r" weapons). Levels past the table take
	 * the last value again.
	 */
	private final int[] summonLevelExps = { 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000 };

	/**
	 * placeholder table: the reward of each summon level, "gems,grade:count" (for "p" the pet kind,
	 * for "t" the altar pool picked from), the same for every kind. Levels past the table use the
	 * last entry.
	 */
	private final String[] summonRewards = { "100,1:1", "200,1:2", "300,2:1", "400,2:2", "500,3:1",
			"600,3:2", "700,4:1", "800,4:2", "900,5:1", "1000,5:2" };

	/** The summon level a kind has reached with exp summons (the data column of quest "QA" + kind). */
	public int getSummonLevel(String kind, int exp) {
		int level = 0;
		int start = 0;
		// Example: exp 350 passes level 0 (100) and level 1 (200, start 300), then stops at level
		// 2, which needs 300 more. kind does not change the result.
		while (exp >= start + getLevelExp(kind, level)) {
			start += getLevelExp(kind, level);
			level++;
		}
		return level;
	}

	/** The exp size of each summon level of a kind. */
	public int[] getSummonLevelTable(String kind) {
		return summonLevelExps;
	}

	/** The exp a summon level takes. */
	public int getLevelExp(String kind, int level) {
		// Levels past the table reuse its last size: level 15 takes 1000.
		return summonLevelExps[Math.min(level, summonLevelExps.length - 1)];
	}

	/** The exp at which a summon level starts: the sum of the levels below it. */
	public int getLevelStartExp(String kind, int level) {
		int start = 0;
		// Example: level 3 starts at 100 + 200 + 300 = 600.
		for (int i = 0; i < level; i++) {
			start += getLevelExp(kind, i);
		}
		return start;
	}

	/** The summon level rewards of a kind, by level. */
	public String[] getSummonRewards(String kind) {
		return summonRewards;
	}

	// M: shop, events, hot time.

	/**
	 * placeholder table: the monthly packs of the shop's second pack tab: product key, buy type
	 * ("M", reset on the 1st), purchase limit, button text key, mileage shown.
	 */
	public final String[][] packConfigs = { { "shoppackc1", "M", "1", "other.shop.buy99", "90" },
			{ "shoppackc2", "M", "1", "other.shop.buy55", "50" },
			{ "shoppackc3", "M", "1", "other.shop.buy220", "220" },
			{ "shoppackc4", "M", "1", "other.shop.buy330", "330" },
			{ "shoppackc5", "M", "1", "other.shop.buy330", "330" },
			{ "shoppackc6", "M", "1", "other.shop.buy990", "990" },
			{ "shoppackc7", "M", "1", "other.shop.buy99", "90" },
			{ "shoppackc8", "M", "1", "other.shop.buy330", "330" } };

	/**
	 * Whether the event (eventStart to eventEnd) is shown this session: MainScreen builds the
	 * event button while it is set and clears it three days after the end.
	 */
	public boolean eventEnabled = true;
	/** Set by MainScreen while the server time is inside the event period. */
	private boolean eventActive = false;

	public void setEventActive(boolean active) {
		// MainScreen sets this from the server time; EventPeriodDialog only lets claims through
		// while it is true.
		eventActive = active;
	}

	/** Whether the event runs now: the event quests ("QE...") count and the event rows reset. */
	public boolean isEventActive() {
		return eventActive;
	}

	/** Set while the hot time (timer "hotTime") runs; MainScreen counts it down each second. */
	public boolean hotTimeActive = false;

	/** Clears the new flag of an item (weapon bag) once it has been looked at. */
	public void markOpened(String itemId) {
		String[] row = itemMap.get(itemId);
		// Unknown ids change nothing, in the save or in the cache.
		if (row == null) {
			return;
		}
		// The item table keeps ids encoded, so the decoded key is encoded again to find the stored
		// row.
		GameSave.getInstance().updateRow("item", "isNew", "", GameUtils.encodeString(itemId));
		row[6] = "";
	}

	/**
	 * Adds a bought costume's option value to the option total it counts toward: "shopcostumef" for
	 * the transform costumes ("shopcostumef...") and the transform lines of costumes h and i
	 * ("shopcostumeh2", "shopcostumei2"), "shopcostume" for the others.
	 */
	public void addPurchase(String costumeId, double value) {
		// Any id ending in "2" counts as transform, as well as every "shopcostumef..." id;
		// "shopcostumeh1" goes to "shopcostume".
		boolean transform = costumeId.startsWith("shopcostumef") || costumeId.endsWith("2");
		setOptionValue(transform ? "shopcostumef" : "shopcostume", value);
	}

	// ---- end quests-shop ----

	// Groups F, G, H and I: pets, skills, weapons, heroes and hero items.
	// ---- units ----

	/**
	 * Fills what the unit groups draw from once the caches are loaded: hero, pet and skill ids by
	 * their master grade, the equipped pets' option totals and the extra grow skill lock.
	 */
	private void loadUnits() {
		for (int i = 0; i < heroIdsByGrade.length; i++) {
			// Only hero grades 1 to 5 are grouped here; higher grades are in topGradeIds.
			heroIdsByGrade[i] = idsOfGrade(heroTable, i + 1).toArray(String.class);
		}
		petIdsByGrade.clear();
		skillIdsByGrade.clear();
		for (JsonValue node = petTable.child; node != null; node = node.next) {
			// Pets and skills are grouped under any grade their node has, 0 when the attribute is
			// missing.
			idsByGrade(petIdsByGrade, node.getInt("grade", 0)).add(node.name);
		}
		for (JsonValue node = skillTable.child; node != null; node = node.next) {
			idsByGrade(skillIdsByGrade, node.getInt("grade", 0)).add(node.name);
		}
		loadUnitStats();
		// The flag is assumed open and cleared by any base grow skill whose row is missing or
		// whose level (column 1) is below the value at column 2.
		extraSkillsUnlocked = true;
		for (int i = 0; i < baseGrowIds.length; i++) {
			String[] row = records.get(baseGrowIds[i]);
			if (row == null || GameUtils.parseIntSafe(row[1]) < Integer.parseInt(row[2])) {
				extraSkillsUnlocked = false;
			}
		}
	}

	/**
	 * Adds the unit sources to the option totals of the number store: each owned pet's bonus
	 * (pet row 10 buff, 11 rate), each owned weapon's hold effect at its enhance level, the worn
	 * weapons' equip effects, the pet team's options and the hero options.
	 */
	private void loadUnitStats() {
		for (String[] row : petMap.values()) {
			String buff = GameUtils.orEmptyString(row[10]);
			// Only pets with a level above 0 add their bonus, and only when the buff column names
			// an option.
			if (GameUtils.parseIntSafe(row[0]) > 0 && buff.length() > 0) {
				setOptionValue(buff, GameUtils.parseFloatSafe(row[11]));
			}
		}
		for (String weaponKey : weaponMap.keySet()) {
			String type = weaponOption(weaponKey, "opH");
			if (type.length() > 0) {
				// Every owned weapon with an opH list adds its hold effect at its current enhance
				// level.
				setOptionValue(type, weaponOptionValue(weaponKey, type, weaponLevel(weaponKey)));
			}
		}
		for (int i = 0; i < wornWeaponTypes.length; i++) {
			// The worn weapon of each type is read from master equipWeaponS, C and R; an empty
			// value adds nothing.
			String worn = GameSave.getInstance().getValue("equipWeapon" + wornWeaponTypes[i]);
			String type = worn.length() > 0 ? weaponOption(worn, "opE") : "";
			if (type.length() > 0) {
				setOptionValue(type, weaponOptionValue(worn, type, weaponLevel(worn)));
			}
		}
		// Cleared first, so refreshPetStats takes nothing back on load and only adds the team's
		// totals.
		petOptionStats.clear();
		refreshPetStats();
		applyHeroData();
	}

	private Array<String> idsOfGrade(JsonValue table, int grade) {
		Array<String> ids = new Array<String>();
		for (JsonValue node = table.child; node != null; node = node.next) {
			if (node.getInt("grade", 0) == grade) {
				ids.add(node.name);
			}
		}
		return ids;
	}

	private Array<String> idsByGrade(ObjectMap<Integer, Array<String>> pools, int grade) {
		Array<String> ids = pools.get(grade);
		if (ids == null) {
			ids = new Array<String>();
			pools.put(grade, ids);
		}
		return ids;
	}

	/** The index (0 for "batch1") of the team a kind ("Hero", "Pet", "Skill") uses now. */
	private int batchIndex(String kind) {
		// Example: "batch3".substring(5) is "3", which gives index 2.
		return Integer.parseInt(GameSave.getInstance().getBatch(kind).substring(5)) - 1;
	}

	/**
	 * The ids placed in the slots of the current team of a kind, by slot: rows whose batch column
	 * (firstColumn + team index) holds a slot number. The skill rows of one slot set only.
	 */
	private String[] teamSlots(HashMap<String, String[]> rows, int firstColumn, String kind,
			int slots, String slotSet) {
		String[] ids = new String[slots];
		for (int i = 0; i < slots; i++) {
			ids[i] = "";
		}
		// Example: with batchHero "batch2", hero rows are read at column 21 + 1 = 22.
		int column = firstColumn + batchIndex(kind);
		for (Map.Entry<String, String[]> entry : rows.entrySet()) {
			String[] row = entry.getValue();
			String slot = GameUtils.orEmptyString(row[column]);
			if (slot.length() > 0 && (slotSet == null || slotSet(row).equals(slotSet))) {
				// The slot text must be a number from 0 to slots - 1; a row with an empty batch
				// column is outside the team.
				ids[Integer.parseInt(slot)] = entry.getKey();
			}
		}
		return ids;
	}

	/**
	 * Puts id into a slot of the current team of a kind, or with remove set takes it out, and
	 * returns the slot that changed. The unit shown in the slot before (currentId) moves to the
	 * slot id held, or leaves the team when id held none. The batch columns of the hero, pet and
	 * skill tables store the slot number as plain text, "" for none.
	 */
	private int placeInTeam(String table, HashMap<String, String[]> rows, int firstColumn,
			String kind, int slot, String id, String currentId, boolean remove) {
		int index = batchIndex(kind);
		int column = firstColumn + index;
		// id must have a cached row. held is the slot id is in now, "" when it is outside the
		// team.
		String held = GameUtils.orEmptyString(rows.get(id)[column]);
		if (remove) {
			setTeamSlot(table, rows, column, "batch" + (index + 1), id, "");
			// Returns the slot it left, or the requested slot when it was not placed.
			return held.length() > 0 ? Integer.parseInt(held) : slot;
		}
		if (currentId.length() > 0 && !currentId.equals(id)) {
			// Example: A sits in slot 2 and is put into slot 0, where B was shown; B moves to slot
			// 2. If A was outside the team, B gets "" and leaves it.
			setTeamSlot(table, rows, column, "batch" + (index + 1), currentId, held);
		}
		setTeamSlot(table, rows, column, "batch" + (index + 1), id, Integer.toString(slot));
		return slot;
	}

	private void setTeamSlot(String table, HashMap<String, String[]> rows, int column, String name,
			String id, String slot) {
		// The save gets the slot as plain text, addressed by the stored id that rowId remembered;
		// the cache keeps the encoded form that teamSlots decodes.
		GameSave.getInstance().updateRow(table, name, slot, GameUtils.getTranslation(id));
		rows.get(id)[column] = GameUtils.encodeString(slot);
	}

	/** The player's level reaches level, or the slot index was bought (the master value idxKey). */
	private boolean slotOpen(int slot, int level, String idxKey) {
		return getPlayerLevel() >= level
				|| slot <= (int) parse(GameSave.getInstance().getValue(idxKey));
	}

	// F: pets.

	private final ObjectMap<Integer, Array<String>> petIdsByGrade =
			new ObjectMap<Integer, Array<String>>();

	/** placeholder table: the player level that opens each of the three pet slots. */
	public final int[] slotUnlockLevels = { 1, 20, 50 };

	/** The option totals of the equipped pets that the stats hold now, by option type. */
	private final ObjectMap<String, Double> petOptionStats = new ObjectMap<String, Double>();

	/** A random pet id of the grade, from the pets of the pet table (node attribute grade). */
	public String getPetIdByIndex(int grade) {
		return idsByGrade(petIdsByGrade, grade).random();
	}

	/**
	 * The pets in the three slots of the current pet team (master batchPet, "batch1" to "batch3";
	 * pet row columns 22-25 are batch1-4); slot 0 is the companion.
	 */
	public String[] getBatchPetIds() {
		return teamSlots(petMap, 22, "Pet", 3, null);
	}

	/** Puts petId into a slot of the current pet team, or takes it out (see placeInTeam). */
	public int equipPet(int slot, String petId, String currentId, boolean remove) {
		return placeInTeam("pet", petMap, 22, "Pet", slot, petId, currentId, remove);
	}

	/** Whether a pet slot is open: by player level, or bought (master batchPetIdx). */
	public boolean isSlotUnlocked(int slot) {
		// Example: at player level 25 pet slots 0 and 1 are open (levels 1 and 20); slot 2 needs
		// level 50 or batchPetIdx of 2 or more.
		return slotOpen(slot, slotUnlockLevels[slot], "batchPetIdx");
	}

	/** The flying pet that follows the lead hero (master batchPetFly); "" when none. */
	public String getPetSkill() {
		return GameSave.getInstance().getValue("batchPetFly");
	}

	/**
	 * Brings the stats up to the options of the pets now in the team: the totals applied before
	 * are taken back and the new ones added. Pet row columns 13-18 hold op1, opData1 ... op3,
	 * opData3 (option type and value, encoded).
	 */
	public void refreshPetStats() {
		ObjectMap<String, Double> current = equippedPetOptions();
		for (ObjectMap.Entry<String, Double> entry : petOptionStats) {
			// Totals are applied by difference: if the team's "se2a" went from 5 to 8, this takes
			// off 5 and the next loop adds 8, a net change of 3, leaving other sources' shares of
			// the same code untouched.
			setOptionValue(entry.key, -entry.value);
		}
		for (ObjectMap.Entry<String, Double> entry : current) {
			setOptionValue(entry.key, entry.value);
		}
		petOptionStats.clear();
		// The new totals are kept so the next call can take exactly these amounts back.
		petOptionStats.putAll(current);
	}

	private ObjectMap<String, Double> equippedPetOptions() {
		ObjectMap<String, Double> totals = new ObjectMap<String, Double>();
		String[] pets = getBatchPetIds();
		for (int p = 0; p < pets.length; p++) {
			// Empty slots ("") have no row and are skipped.
			String[] row = petMap.get(pets[p]);
			if (row == null) {
				continue;
			}
			for (int i = 0; i < 3; i++) {
				String type = GameUtils.orEmptyString(row[13 + i * 2]);
				if (type.length() > 0) {
					double value = GameUtils.parseFloatSafe(row[14 + i * 2]);
					// Options of the same type from several pets add together into one total.
					totals.put(type, totals.get(type, 0.0) + value);
				}
			}
		}
		return totals;
	}

	// G: skills.

	private final ObjectMap<Integer, Array<String>> skillIdsByGrade =
			new ObjectMap<Integer, Array<String>>();

	/** placeholder table: the player level that opens each of the ten skill slots of a set. */
	private final int[] skillSlotLevels = { 1, 1, 10, 20, 30, 40, 50, 60, 70, 80 };

	/** The grow skills that must reach their top level before grow1Skill5 and 6 open. */
	private final String[] baseGrowIds = { "grow1Skill1", "grow1Skill2", "grow1Skill3",
			"grow1Skill4" };

	/** Whether grow1Skill5 and grow1Skill6 can be raised: grow1Skill1 to 4 are at top level. */
	public boolean extraSkillsUnlocked = false;

	/**
	 * placeholder table: skill stones for each plus-level step (skill row column 11, 0 to 8) of a
	 * skill, by skill grade (column 3).
	 */
	public final long[][] upgradeCosts = {
			{ 100, 200, 300, 400, 500, 600, 700, 800, 900 },
			{ 100, 200, 300, 400, 500, 600, 700, 800, 900 },
			{ 200, 400, 600, 800, 1000, 1200, 1400, 1600, 1800 },
			{ 300, 600, 900, 1200, 1500, 1800, 2100, 2400, 2700 },
			{ 400, 800, 1200, 1600, 2000, 2400, 2800, 3200, 3600 },
			{ 500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500 },
			{ 600, 1200, 1800, 2400, 3000, 3600, 4200, 4800, 5400 },
			{ 700, 1400, 2100, 2800, 3500, 4200, 4900, 5600, 6300 } };

	/** A random skill id of the grade, from the skills of the skill table (attribute grade). */
	public String getSkillIdByIndex(int grade) {
		return idsByGrade(skillIdsByGrade, grade).random();
	}

	/** The slot set a skill row equips into: "F" for group "F" (column 5), "A" for the others. */
	private String slotSet(String[] skillRow) {
		// Anything other than group "F", "" included, equips into set "A".
		return GameUtils.orEmptyString(skillRow[5]).equals("F") ? "F" : "A";
	}

	/**
	 * The skills in the ten slots of a slot set ("A" or "F") of the current skill team (master
	 * batchSkill; skill row columns 16-20 are batch1-5).
	 */
	public String[] getSlotKeys(String slotSet) {
		// Only skills whose own set matches are returned, so the ten slots of each set are counted
		// apart.
		return teamSlots(skillMap, 16, "Skill", 10, slotSet);
	}

	/**
	 * Puts skillId into a slot of its slot set in the current skill team, or takes it out, and
	 * returns the slot that changed (see placeInTeam). The set is the skill's own (slotSet).
	 */
	public int equipSkill(String slotSet, int slot, String skillId, String currentId,
			boolean remove) {
		return placeInTeam("skill", skillMap, 16, "Skill", slot, skillId, currentId, remove);
	}

	/** Whether a skill slot is open: by player level, or bought (master batchSkillIdx). */
	public boolean isSkillSlotUnlocked(int slot) {
		return slotOpen(slot, skillSlotLevels[slot], "batchSkillIdx");
	}

	/** placeholder table: heroSkillC2's heal and damage-absorb limit in percent, by skill level. */
	public float getSkillValue(int level) {
		// Example: level 10 gives 5 + 1.0 = 6 percent.
		return 5f + level * 0.1f;
	}

	// H: weapons.

	/** The weapon types one of which each is worn (master equipWeaponS, C and R). */
	private final String[] wornWeaponTypes = { "S", "C", "R" };

	/** The highest transcend count (weapon row column 2) of a weapon. */
	public final int maxWeaponLevel = 12;

	/** placeholder table: the promotion that opens each of the eight item slots. */
	public final int[] slotPromotions = { 0, 0, 1, 2, 3, 4, 5, 6 };

	/**
	 * placeholder table, by the transcend count of an "s" weapon from s25: attacks between weapon
	 * skills, unit level and skill level of the skill.
	 */
	private final int[][] sWeaponSkills = { { 10, 1, 1 }, { 10, 2, 2 }, { 9, 3, 3 }, { 9, 4, 4 },
			{ 8, 5, 5 }, { 8, 6, 6 }, { 7, 7, 7 }, { 7, 8, 8 }, { 6, 9, 9 }, { 6, 10, 10 },
			{ 5, 11, 11 }, { 5, 12, 12 }, { 4, 13, 13 } };

	/**
	 * placeholder table, by the transcend count of a "c" weapon from c25: length of the revive
	 * bonus in seconds, and its count.
	 */
	private final float[] cWeaponSeconds = { 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 4.5f, 5f, 5.5f, 6f,
			6.5f, 7f };
	private final int[] cWeaponCounts = { 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7 };

	/**
	 * placeholder table, by the transcend count of an "r" weapon from r25: the two values of its
	 * skill (r25c3, r25b3).
	 */
	private final float[][] rWeaponRates = { { 1f, 100f }, { 1.5f, 150f }, { 2f, 200f },
			{ 2.5f, 250f }, { 3f, 300f }, { 3.5f, 350f }, { 4f, 400f }, { 4.5f, 450f },
			{ 5f, 500f }, { 5.5f, 550f }, { 6f, 600f }, { 6.5f, 650f }, { 7f, 700f } };

	/** A weapon's grade from its number ("s7" is 7): four numbers a grade, 1-4 grade 1. */
	public int getWeaponGrade(int number) {
		// Example: 4 gives 7 / 4 = 1, 5 gives 2 and 7 gives 2, so numbers 1-4 are grade 1 and 5-8
		// grade 2.
		return (number + 3) / 4;
	}

	public int[] getHeroSkillValues(int transcend) {
		// Index by the transcend count, 0 to 12 for the 13 rows of the table.
		return sWeaponSkills[transcend];
	}

	public float getSkillCoefficient(int transcend) {
		return cWeaponSeconds[transcend];
	}

	public int getSkillCount(int transcend) {
		return cWeaponCounts[transcend];
	}

	public float[] getHeroSkillRates(int transcend) {
		return rWeaponRates[transcend];
	}

	/** Stores a weapon row (see getWeaponMap) in the cache. */
	public void putWeaponData(String weaponKey, String[] row) {
		weaponMap.put(weaponKey, row);
	}

	/**
	 * Adds the hold effect of a newly gained weapon to the stats: the first opH entry of its node
	 * in data/im (attributes type, data, unit) at enhance level 0.
	 */
	public void registerWeapon(String weaponKey) {
		String type = weaponOption(weaponKey, "opH");
		if (type.length() > 0) {
			// A new weapon counts at enhance level 0, the level its row starts at.
			setOptionValue(type, weaponOptionValue(weaponKey, type, 0));
		}
	}

	/**
	 * Equips an owned weapon of a type ("s", "c", "r"; master equipWeaponS/C/R) and moves the
	 * equip effect (first opE entry of the node, attributes type and unit) from the weapon worn
	 * before to this one.
	 */
	public void saveEquip(String weaponType, String optionType, String weaponKey) {
		String column = "equipWeapon" + weaponType.toUpperCase();
		String worn = GameSave.getInstance().getValue(column);
		// The worn weapon's equip effect is removed at its current level, so the total loses
		// exactly what it had added.
		String wornType = worn.length() > 0 ? weaponOption(worn, "opE") : "";
		if (wornType.length() > 0) {
			setOptionValue(wornType, -weaponOptionValue(worn, wornType, weaponLevel(worn)));
		}
		// The key is saved before the new effect is added, so a later loadUnitStats reads the
		// weapon that now carries the effect.
		GameSave.getInstance().putString(column, weaponKey);
		setOptionValue(optionType,
				weaponOptionValue(weaponKey, optionType, weaponLevel(weaponKey)));
	}

	/** After one enhance step of the worn weapon, adds the step's gain in its equip effect. */
	public void setWeaponTag(String weaponKey, String optionType) {
		int level = weaponLevel(weaponKey);
		// Example: with calcOptionValue, s7 at level 3 gives 7 × 10 × 1.3 = 91 against 84 at level
		// 2, a gain of 7.
		setOptionValue(optionType, weaponOptionValue(weaponKey, optionType, level)
				- weaponOptionValue(weaponKey, optionType, level - 1));
	}

	/**
	 * The type of the first entry of a weapon node's option list (opE or opH); "" when the weapon
	 * has no such list.
	 */
	private String weaponOption(String weaponKey, String list) {
		JsonValue node = GameSave.getInstance().getWeaponTable().get(weaponKey);
		JsonValue options = node == null ? null : node.get(list);
		// Only the first entry counts; a weapon with no node or an empty list gives "".
		return options == null || options.size == 0 ? "" : options.get(0).getString("type");
	}

	private double weaponOptionValue(String weaponKey, String type, int level) {
		// The number after the key's first letter is the weapon level: "s25" gives 25.
		return calcOptionValue(type, type, Integer.parseInt(weaponKey.substring(1)), level);
	}

	/** The enhance level of an owned weapon (weapon row column 0). */
	private int weaponLevel(String weaponKey) {
		// The weapon must have a cached row.
		return GameUtils.parseIntSafe(weaponMap.get(weaponKey)[0]);
	}

	/**
	 * The items (weapon bag) in the eight item slots, by slot: item rows whose batch column (4)
	 * holds a slot number.
	 */
	public String[] getWeaponIds() {
		String[] ids = new String[slotPromotions.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = "";
		}
		for (Map.Entry<String, String[]> entry : itemMap.entrySet()) {
			String slot = GameUtils.orEmptyString(entry.getValue()[4]);
			if (slot.length() > 0) {
				// The slot text must be 0 to 7, matching the eight slots of slotPromotions.
				ids[Integer.parseInt(slot)] = entry.getKey();
			}
		}
		return ids;
	}

	/** Whether an item slot is open: by promotion (promotionRound), or bought (batchItemIdx). */
	public boolean isWeaponUnlocked(int slot) {
		// Example: with promotionRound 3, slots 0 to 4 are open (promotions 0, 0, 1, 2, 3);
		// batchItemIdx extends this, and an empty value still opens slot 0.
		return parse(GameSave.getInstance().getValue("promotionRound")) >= slotPromotions[slot]
				|| slot <= (int) parse(GameSave.getInstance().getValue("batchItemIdx"));
	}

	/**
	 * Puts an item into an item slot, or with remove set takes it out of its slot. The item shown
	 * in the slot before moves to the slot the item held, or out. The item table's batch column
	 * holds the slot number, encoded like the rest of the row.
	 */
	public void setItemSlot(int slot, String itemId, String currentId, boolean remove) {
		// itemId must have a cached row.
		String held = GameUtils.orEmptyString(itemMap.get(itemId)[4]);
		if (remove) {
			// Removing clears only this item's batch; no other item moves.
			setItemBatch(itemId, "");
			return;
		}
		if (currentId.length() > 0 && !currentId.equals(itemId)) {
			// As with placeInTeam, the item shown in the slot takes the slot the new item held, or
			// leaves the slots when it held none.
			setItemBatch(currentId, held);
		}
		setItemBatch(itemId, Integer.toString(slot));
	}

	private void setItemBatch(String itemId, String slot) {
		String value = GameUtils.encodeString(slot);
		// Both the save and the cache get the encoded slot, and the row is addressed by its
		// encoded id.
		GameSave.getInstance().updateRow("item", "batch", value, GameUtils.encodeString(itemId));
		itemMap.get(itemId)[4] = value;
	}

	// I: heroes, team, slots, hero items.

	/** Hero ids of the hero table by grade, index grade - 1 for grades 1 to 5 (see topGradeIds). */
	public final String[][] heroIdsByGrade = new String[5][];

	/** The dataInfos ids of the hero shop rows (type heroShopDay1), in shop order. */
	public final String[] heroShopItems = { "heroShopItem1", "heroShopItem2", "heroShopItem3" };

	/** Team units of the battle by hero id, made on first use. */
	private final HashMap<String, Hero> teamUnits = new HashMap<String, Hero>();

	/** The hero id whose hero row holds the lead hero's stats. */
	public String getHeroId() {
		// The lead hero's stats are in the hero row under this id.
		return "heroHero";
	}

	/**
	 * The heroes in the five slots of the current hero team (master batchHero, "batch1" to
	 * "batch5"; hero row columns 21-25 are batch1-5).
	 */
	public String[] getTeamNames() {
		return teamSlots(heroMap, 21, "Hero", 5, null);
	}

	/** Puts a hero into a slot of the current hero team, or takes it out (see placeInTeam). */
	public int toggleTeamMember(int slot, String heroId, String currentId, boolean remove) {
		return placeInTeam("hero", heroMap, 21, "Hero", slot, heroId, currentId, remove);
	}

	/** Whether a hero team slot is open: the player's level reaches the slot's play level. */
	public boolean isHeroSlotUnlocked(int slot) {
		// Unlike the pet and skill slots, hero slots cannot be bought open.
		return getPlayerLevel() >= playLevels[slot];
	}

	/**
	 * The battle's unit of a team hero, the same actor on every call; null for "". BattleStage
	 * sets it up (initHero) when it takes a slot.
	 */
	public Hero getUnit(String heroId) {
		if (heroId.length() == 0) {
			// An empty slot id gives no unit.
			return null;
		}
		Hero unit = teamUnits.get(heroId);
		// Made once per id and kept, so BattleStage and the team screens handle the same actor.
		if (unit == null) {
			unit = createHeroActor(heroId);
			teamUnits.put(heroId, unit);
		}
		return unit;
	}

	/** A new actor of a hero, named by its id and with its idle frames loaded, for display. */
	public Hero createHeroActor(String heroId) {
		Hero unit;
		switch (heroId) {
		case "alchemistHero": unit = new Alchemist(); break;
		case "arcaneArcherHero": unit = new ArcherHero(); break;
		case "archerHero": unit = new ArcherHero2(); break;
		case "arunSwordHero": unit = new ArunSwordHero(); break;
		case "barbarianHero": unit = new Barbarian(); break;
		case "battlePriestHero": unit = new BattlePriest(); break;
		case "bladeKeeperHero": unit = new Bandit(); break;
		case "bladeMasterHero": unit = new Blademaster(); break;
		case "cultistHero": unit = new Cultist(); break;
		case "darkKnightHero": unit = new DarkKnight(); break;
		case "darkRogueHero": unit = new DarkRogue(); break;
		case "demonMageHero": unit = new DemonMage(); break;
		case "druidHero": unit = new Druid(); break;
		case "elfArcherHero": unit = new ElfArcher(); break;
		case "evilMageHero": unit = new EvilMage(); break;
		case "fireMageHero": unit = new FireMage(); break;
		case "ghostMageHero": unit = new GhostMage(); break;
		case "ghostWarriorHero": unit = new GhostWarrior(); break;
		case "gunWomanHero": unit = new GunWoman(); break;
		case "ironKnightHero": unit = new IronKnight(); break;
		case "kingNightHero": unit = new KingNight(); break;
		case "knightHero": unit = new HeroKnight(); break;
		case "knightTemplarHero": unit = new TemplarKnight(); break;
		case "necromancerHero": unit = new Necromancer(); break;
		case "nightBorneHero": unit = new NightBorne(); break;
		case "priestHero": unit = new Priest(); break;
		case "rogueHero": unit = new Rogue(); break;
		case "skeletonKingHero": unit = new SkeletonKing(); break;
		case "spearWarriorHero": unit = new SpearWarrior(); break;
		case "stormMageHero": unit = new StormMage(); break;
		case "succubusHero": unit = new Succubus(); break;
		case "vampireHero": unit = new Vampire(); break;
		case "warlockHero": unit = new Warlock(); break;
		case "warriorMageHero": unit = new WarriorMage(); break;
		case "werewolfHero": unit = new Werewolf(); break;
		// Ids without a case, the lead hero's "heroHero" included, get a plain Hero.
		default: unit = new Hero(); break;
		}
		unit.setName(heroId);
		unit.loadAtlas(0f, 0f);
		return unit;
	}

	/** The equipped hero item of a hero changed: its battle unit reloads its item bonuses. */
	public void saveHero(String heroId) {
		// Every team hero with that name reloads its bonuses; heroes outside the team are not
		// touched.
		for (int i = 0; i < heroes.size; i++) {
			if (heroes.get(i).getName().equals(heroId)) {
				heroes.get(i).loadSkillBonuses();
			}
		}
	}

	/**
	 * Sets the hero option stats hopData1 to hopData5 to their totals over all heroes: each hero's
	 * option levels (hero row columns 15-19) through GameUtils.calcSkillBonus at the hero's grade.
	 */
	public void applyHeroData() {
		// Each total is set, not added, so calling this again after a change gives the right
		// totals without taking back the old ones.
		for (int k = 1; k <= 5; k++) {
			double total = 0;
			for (String[] row : heroMap.values()) {
				total += GameUtils.calcSkillBonus("hopData" + k, "hopData",
						GameUtils.parseIntSafe(row[14 + k]), GameUtils.parseIntSafe(row[3]));
			}
			setDouble("hopData" + k, total);
		}
	}

	/** A hero's star level: the sum of its five option levels (hero row columns 15-19). */
	public int getStarLevel(String heroId) {
		String[] row = heroMap.get(heroId);
		int stars = 0;
		for (int i = 15; i <= 19; i++) {
			// Example: option levels 3, 0, 5, 2 and 1 give 11 stars.
			stars += GameUtils.parseIntSafe(row[i]);
		}
		return stars;
	}

	/**
	 * placeholder table: crystals for one exp of the hero in a hero slot, by slot level and the
	 * hero's grade - 1.
	 */
	public int getUpgradeCost(int slotLevel, int gradeIndex) {
		// Example: slot level 3 and grade index 1 give 100 × 2 × 3 = 600 crystals.
		return 100 * (gradeIndex + 1) * slotLevel;
	}

	/** placeholder table: how many hero items can be held. */
	public int getHeroItemCapacity() {
		return 100;
	}

	/**
	 * Adds a new hero item of an item kind ("ha5", "hb4": variant and grade) to the heroItem table
	 * and its cache, marked new. Its four options (aha, ahb, ahk, ahe) get a value drawn from the
	 * option's range at the grade (optionRanges); an option whose range starts at 0 stays empty.
	 */
	public void addHeroItem(String itemKey, String grade) {
		int itemGrade = Integer.parseInt(grade);
		// The id combines the item kind with the current milliseconds; if that id exists, a
		// counter is appended until one is free.
		String id = itemKey + "_" + TimeUtils.millis();
		for (int n = 1; heroItemMap.containsKey(id); n++) {
			id = itemKey + "_" + TimeUtils.millis() + n;
		}
		// The ranges are loaded on first use only.
		loadOptionRanges();
		String[] values = new String[heroItemOptions.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = GameUtils.encodeString(rollHeroItemOption(heroItemOptions[i], itemGrade));
		}
		String storedId = GameUtils.encodeString(id);
		String gradeValue = GameUtils.encodeString(grade);
		String itemValue = GameUtils.encodeString(itemKey);
		String level = GameUtils.encodeInt(0);
		String isNew = GameUtils.encodeString("Y");
		// The four options go to opData1-4; the option code columns are left empty, since each
		// slot's position names its option.
		GameSave.getInstance().insertRow4("heroItem", "id", storedId, "itemId", itemValue, "level",
				level, "grade", gradeValue, "batch", "", "isNew", isNew, "sortData", gradeValue,
				"opData1", values[0], "opData2", values[1], "opData3", values[2], "opData4", values[3]);
		// Option values sit at columns 8, 10, 12 and 14, matching opData1-4 of the row layout;
		// columns 15-18 stay "".
		heroItemMap.put(id, new String[] { itemValue, level, gradeValue, "", "", isNew, gradeValue,
				"", values[0], "", values[1], "", values[2], "", values[3], "", "", "", "" });
	}

	/** The hero item options, stored in opData1 to opData4. */
	private final String[] heroItemOptions = { "aha", "ahb", "ahk", "ahe" };

	/** A value drawn from the range row of an option at a grade ("ahb4", "min~max"); "" if none. */
	private String rollHeroItemOption(String option, int grade) {
		for (int r = 0; r < optionRanges.length; r++) {
			if (optionRanges[r][0].equals(option + grade)) {
				String[] range = optionRanges[r][1].split("~");
				float min = Float.parseFloat(range[0]);
				// A minimum of 0 or below gives no option at all.
				if (!(min > 0)) {
					return "";
				}
				float value = MathUtils.random(min, Float.parseFloat(range[1]));
				// Rounded to one decimal: 3.47 becomes 3.5.
				return Float.toString(Math.round(value * 10f) / 10f);
			}
		}
		return "";
	}

	/** Drops a hero item from the cache; the caller deletes its heroItem row. */
	public void removeHeroItem(String itemId) {
		heroItemMap.remove(itemId);
	}

	// ---- end units ----

	// Groups J and K: items, currencies, runes, options, artifacts, altar, mastery, miner, dragon.
	// ---- items-runes ----

	// J: items (weapon bag) and their capacity.

	/** placeholder table: how many items the weapon bag holds. */
	private final int itemCapacity = 100;

	/** The number of items (rows of getItemMap) the weapon bag holds. */
	public int getItemCapacity() {
		return itemCapacity;
	}

	/** placeholder table: how many options a new item gets, by grade (0-7). */
	private final int[] itemOptionCounts = { 0, 1, 2, 3, 4, 4, 4, 4 };

	/**
	 * Adds a new item to the weapon bag: a new row of the item table (id, itemId, level,
	 * levelLimit, grade, isNew, op1-op4 and opData1-opData4, in the encoded form the table stores)
	 * and its cached row (see getItemData), marked new. itemId is the icon id ("ja4"), grade its
	 * grade as text. Its options are different options of the grade (the option node of data/im,
	 * children "ha_4"), each with a value drawn from its range (rollOption).
	 */
	public void addBattleItem(String itemId, String grade) {
		// The id is the current nanoTime in decimal, kept encoded in the table like every item
		// column.
		String id = Long.toString(com.badlogic.gdx.utils.TimeUtils.nanoTime());
		String zero = GameUtils.encodeString("0");
		String isNew = GameUtils.encodeString("Y");
		String storedId = GameUtils.encodeString(id);
		// Options are not in this insert; each rolled one is written to its op and opData columns
		// below.
		GameSave.getInstance().insertRow3("item", "id", storedId, "itemId",
				GameUtils.encodeString(itemId), "level", zero, "levelLimit", zero, "grade",
				GameUtils.encodeString(grade), "isNew", isNew);
		String[] row = new String[18];
		for (int i = 0; i < row.length; i++) {
			row[i] = "";
		}
		row[0] = GameUtils.encodeString(itemId);
		row[1] = zero;
		row[2] = zero;
		row[3] = GameUtils.encodeString(grade);
		row[6] = isNew;
		int itemGrade = Integer.parseInt(grade);
		loadOptionTable();
		Array<String[]> options = new Array<String[]>();
		// Option rows are copied before the shuffle, so the cached optionTables keep their order.
		if (optionTables.get(grade) != null) {
			options.addAll(optionTables.get(grade));
		}
		options.shuffle();
		// Example: grade 3 gets 3 different options; grades outside 0-7 get none, and fewer
		// options than the count gives only as many as exist.
		int count = itemGrade < itemOptionCounts.length ? itemOptionCounts[itemGrade] : 0;
		for (int i = 0; i < count && i < options.size; i++) {
			String[] rolled = rollOption(options.get(i)[0], itemGrade, 0);
			row[9 + i * 2] = GameUtils.encodeString(rolled[0]);
			row[10 + i * 2] = GameUtils.encodeString(rolled[1]);
			GameSave.getInstance().updateRowById("item", "op" + (i + 1), row[9 + i * 2],
					"opData" + (i + 1), row[10 + i * 2], storedId);
		}
		itemMap.put(id, row);
	}

	/** Drops an item's cached row; the caller deletes it from the item table. */
	public void removeItem(String itemId) {
		itemMap.remove(itemId);
	}

	/** Clears the new flag of a hero item, in the heroItem table and in its cached row. */
	public void markItemSeen(String itemId) {
		String[] row = heroItemMap.get(itemId);
		if (row == null) {
			return;
		}
		// Cleared in both the save and the cache; unknown ids change nothing.
		GameSave.getInstance().updateRow("heroItem", "isNew", "", GameUtils.encodeString(itemId));
		row[5] = "";
	}

	/** placeholder: red stones one enhance step of an item costs, by grade and current level. */
	public int getItemCost(int grade, int level) {
		// Example: grade 2 at level 3 costs 3 × 4 × 10 = 120 red stones.
		return (grade + 1) * (level + 1) * 10;
	}

	/** placeholder: an item's attack rate in percent, by grade and enhance level. */
	public double getEnhanceRate(int grade, int level) {
		// Example: grade 2 at level 4 gives 3 × 4 × 0.5 = 6 percent.
		return (grade + 1) * level * 0.5;
	}

	/**
	 * placeholder table: the hero-item option bonus multiplier by item grade (0-7); a stored bonus
	 * count times this is the extra percent the hero item screens show.
	 */
	public final int[] optionBonusRates = { 0, 1, 1, 2, 2, 3, 4, 5 };

	/**
	 * placeholder table: the "ahu" artifact option of a hero item, [item grade 0-7][option digit
	 * - 1 (ahu1 attack ... ahu6 speed)].
	 */
	public final int[][] bonusTable = {
			{ 0, 0, 0, 0, 0, 0 },
			{ 1, 1, 1, 1, 1, 1 },
			{ 2, 2, 2, 2, 2, 2 },
			{ 3, 3, 3, 3, 3, 3 },
			{ 4, 4, 4, 4, 4, 4 },
			{ 5, 5, 5, 5, 5, 5 },
			{ 6, 6, 6, 6, 6, 6 },
			{ 7, 7, 7, 7, 7, 7 } };

	// J: currencies and rewards.

	/** placeholder table: item shop stones a day's battles can drop. */
	private final int itemShopStoneMax = 30;

	public int getItemShopStoneMax() {
		return itemShopStoneMax;
	}

	/** placeholder table: chance in percent that an M-battle kill (or swept round) pays gems. */
	private final int gemRollChance = 10;

	/** Gems one M-battle kill pays: 1 with gemRollChance percent, else 0. */
	public int rollGem() {
		// random(99) draws 0 to 99, so 10 of the 100 outcomes pay a gem.
		return MathUtils.random(99) < gemRollChance ? 1 : 0;
	}

	/** Exp of one M-battle kill from its base (the enhance curve), raised by the exp bonus percent. */
	public double calcExpReward(double base) {
		// Example: base 200 with a 25 percent exp bonus gives 250.
		return base + getExpBonus() * base / 100;
	}

	/** Gold of one M-battle kill from its base, raised by the gold bonus percent. */
	public double calcGoldReward(double base) {
		return base + getGoldBonus() * base / 100;
	}

	/** The reward icon of the guide quest: its quest node's rewardType attribute, else "gem". */
	public String getGemIconKey() {
		JsonValue node = guideQuestId.length() > 0 ? questTable.get(guideQuestId) : null;
		// With no guide quest, or no rewardType on its node, the icon is "gem".
		return node == null ? "gem" : node.getString("rewardType", "gem");
	}

	/** placeholder table: hero slot purchase price in gems by hero grade - 1. */
	public final int[] gemCosts = { 1000, 2000, 3000, 4000, 5000, 6000, 7000 };

	/** placeholder table: gems of each DPS reward level, paid once the level is ranked. */
	public final int[] dpsRewards = { 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000 };

	/**
	 * placeholder table: the skill power bonus percent of rune reply levels 1, 3, 5, 7 and 9
	 * (indexes 0, 2, 4, 6, 8), as GameUtils.calcSkillValue sums them.
	 */
	public final int[] runeBonuses = { 10, 0, 10, 0, 10, 0, 10, 0, 10 };

	/** placeholder table: the skill upgrade rows' values of parent "3" skills (nine rows). */
	public final int[] specialBonuses = { 5, 5, 10, 10, 15, 15, 20, 20, 25 };

	/** placeholder table: the skill upgrade rows' values of other skills (nine rows). */
	public final int[] bonusValues = { 5, 10, 15, 20, 25, 30, 35, 40, 45 };

	/**
	 * placeholder table: pass 1 gems of the free and the bought column, one per play-time row
	 * (stageMinutes, nine rows).
	 */
	public final int[] pass1Reward1Gems = { 50, 50, 50, 100, 100, 100, 150, 150, 200 };
	public final int[] pass1Reward2Gems = { 100, 100, 100, 200, 200, 200, 300, 300, 400 };

	/**
	 * placeholder table: passes 2 and 3, seven day tabs of thirty rows: the score each row needs
	 * (rising across the days), and the gems of the free and the bought column.
	 */
	public final int[][] rewardThresholds = passTable(5, 5);
	public final int[][] reward1Amounts = passTable(10, 0);
	public final int[][] reward2Amounts = passTable(30, 0);

	/** A pass table of 7 days by 30 rows; row n (day * 30 + row) holds first + n * step. */
	private static int[][] passTable(int first, int step) {
		int[][] table = new int[7][30];
		for (int day = 0; day < table.length; day++) {
			for (int row = 0; row < table[day].length; row++) {
				// Example: rewardThresholds, passTable(5, 5), holds 5 + 30 × 5 = 155 at day 1 row
				// 0; step 0 gives the same value everywhere.
				table[day][row] = first + (day * 30 + row) * step;
			}
		}
		return table;
	}

	/**
	 * Stage reward levels a best wave allows: the rows of stageRewards ({stage needed, reward
	 * type, amount}) whose stage the wave has reached.
	 */
	public int getRewardLevelLimit(int wave) {
		int count = 0;
		for (int i = 0; i < stageRewards.length; i++) {
			// Example: wave 160 reaches the rows needing 50, 100 and 150, so 3 levels.
			if (stageRewards[i][0] <= wave) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Whether last week's dungeon (D) ranking reward waits: the saved battleDRewardDate is not the
	 * start of the current server week while battleDBest holds a score.
	 */
	public boolean hasRewardReady() {
		try {
			long now = GameUtils.getServerTimeOffset();
			// A server time of 0 or less means it has not been synced, and nothing counts as
			// ready.
			if (now <= 0) {
				return false;
			}
			GameSave save = GameSave.getInstance();
			long rewardDate = Long.parseLong(save.getValueOr("battleDRewardDate", "0"));
			double best = Double.parseDouble(save.getValueOr("battleDBest", "0"));
			// Example: best 1200 with a reward date from an earlier week start is ready; with best
			// 0 it never is.
			return best > 0 && rewardDate != GameUtils.getWeekStartTime(now);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Opens the time-limited shop offer a battle result left pending (shop time index). */
	public void applyReward(int offerIndex) {
		if (mainScreen != null) {
			// Does nothing before attach.
			GameUtils.showShopTimeDialog(mainScreen.stage2, offerIndex);
		}
	}

	/**
	 * placeholder table: daily shop records (dataInfos rows of type shopDay1: 1 bought count, 2
	 * daily limit, 3 amount), in the order of the shop's item icons.
	 */
	public final String[] itemShopKeys = { "shopItem1", "shopItem2", "shopItem3", "shopItem4",
			"shopItem5", "shopItem6", "shopItem7", "shopItem8", "shopItem9" };

	// J: miner round rewards and growth tab chests.

	/**
	 * placeholder table: miner round rewards, {round needed, reward item, amount}, claimed in
	 * order.
	 */
	public final String[][] rewardTable = {
			{ "5", "gem", "100" },
			{ "10", "minerStone", "500" },
			{ "20", "gem", "300" },
			{ "30", "minerStone", "1500" },
			{ "50", "gem", "1000" } };

	/** How many rows of rewardTable a miner round has reached. */
	public int getRewardCount(int round) {
		int count = 0;
		for (int i = 0; i < rewardTable.length; i++) {
			// Example: round 25 reaches the rows needing 5, 10 and 20, so 3.
			if (Integer.parseInt(rewardTable[i][0]) <= round) {
				count++;
			}
		}
		return count;
	}

	/**
	 * placeholder table: the growth tab's chest records (dataInfos rows whose etc1, column 3,
	 * counts the unopened chests).
	 */
	public final String[] chestIds = { "chest1" };

	// K: altar.

	/**
	 * placeholder table: the altar item records (dataInfos rows of type altarOp: 1 level, 2 grade,
	 * 3 stones (etc1), 4 option base, 5 option type, 6 "Y" when the upgrade changes power).
	 */
	public final String[] altarCodes = { "altar1", "altar2", "altar3", "altar4", "altar5",
			"altar6", "altar7", "altar8", "altar9", "altar10", "altar11", "altar12" };

	/** placeholder table: the altar shop records (type altarShop: 1 bought, 2 limit). */
	public final String[] altarShopKeys = { "altarShopItem1", "altarShopItem2", "altarShopItem3" };

	/** altarCodes by grade (record column 2), rebuilt by reloadAltarData. */
	private final ObjectMap<Integer, Array<String>> altarGrades =
			new ObjectMap<Integer, Array<String>>();

	/** Sorts the altar items by the grade their records hold, for pickAltarItem. */
	public void reloadAltarData() {
		altarGrades.clear();
		for (int i = 0; i < altarCodes.length; i++) {
			String[] row = getRecord(altarCodes[i]);
			if (row == null) {
				continue;
			}
			// The grade column must hold plain decimal text for this parse.
			int grade = Integer.parseInt(row[2]);
			Array<String> codes = altarGrades.get(grade);
			if (codes == null) {
				codes = new Array<String>();
				altarGrades.put(grade, codes);
			}
			codes.add(altarCodes[i]);
		}
	}

	/** A random altar item of the grade; any altar item when none has that grade. */
	public String pickAltarItem(int grade) {
		if (altarGrades.size == 0) {
			// The grouping is built on first use when reloadAltarData has not run yet.
			reloadAltarData();
		}
		Array<String> codes = altarGrades.get(grade);
		if (codes == null || codes.size == 0) {
			// With no altar item of that grade, any of the twelve may come.
			return altarCodes[MathUtils.random(altarCodes.length - 1)];
		}
		return codes.random();
	}

	// K: artifacts and runes.

	/**
	 * placeholder table: the artifacts summoned with magic stones (type artifact1) and with gems
	 * (type artifact3); their records hold the owned count in column 3 (etc1).
	 */
	public final Array<String> magicStoneInfo = new Array<String>(new String[] { "af1", "af2",
			"af3", "af4", "af5", "af6", "af7", "af8", "af9" });
	public final Array<String> gemInfo = new Array<String>(new String[] { "aeu1", "aeu2", "aeu3",
			"aeu4", "aeu5", "aeu6", "aeu7", "aeu8", "aeu9" });

	public String randomMagicStone() {
		return magicStoneInfo.random();
	}

	public String randomGem() {
		return gemInfo.random();
	}

	/** An artifact the dragon battle drops: one of either summon pool. */
	public String rollArtifact() {
		// Each pool has an even chance, then every artifact of the chosen pool has an even chance.
		return MathUtils.randomBoolean() ? randomMagicStone() : randomGem();
	}

	/**
	 * placeholder table: the artifacts raised with skill points (records: 0 type, 1 level, 2
	 * class level, encoded), with per artifact the skill points each class step costs (class 0-5)
	 * and the level cap of each class (0-6).
	 */
	public final String[] artifactIds = { "af1", "af2", "af3", "af4", "af5", "af6", "af7", "af8",
			"af9", "aeu1", "aeu2", "aeu3", "aeu4", "aeu5", "aeu6", "aeu7", "aeu8", "aeu9" };
	public final int[][] artifactCosts = artifactTable(new int[] { 1, 2, 3, 4, 5, 6 });
	public final int[][] artifactLevelCaps = artifactTable(new int[] { 0, 10, 20, 30, 40, 50, 60 });

	/** One copy of row per artifact of artifactIds (18). */
	private static int[][] artifactTable(int[] row) {
		int[][] table = new int[18][];
		for (int i = 0; i < table.length; i++) {
			// Each artifact gets its own copy, so changing one artifact's costs or caps leaves the
			// others unchanged.
			table[i] = row.clone();
		}
		return table;
	}

	/**
	 * placeholder table: the rune panel's eight artifacts (type artifact2; records: 1 level, 2 cap
	 * as plain text); their icons add the rune step tier, "au1" + 3.
	 */
	public final String[] artifactKeys = { "au1", "au2", "au3", "au4", "au5", "au6", "au7", "au8" };

	/**
	 * placeholder table: the rune options raised by rune option transcendence, and the
	 * transcendence level from which each counts.
	 */
	public final String[] runeOptionKeys = { "rua", "ruh", "rub", "rug", "ruk", "rue", "rub2", "rub3",
			"rul" };
	public final int[] runeOptionLevels = { 1, 2, 3, 4, 5, 6, 7, 8, 9 };

	/** placeholder table: levels each rune step adds to the cap of the rune panel's artifacts. */
	private final int runeStepLevels = 10;

	/**
	 * Whether every rune panel artifact (artifactKeys) has reached the level cap of the saved
	 * rune step, (runeStep + 1) * runeStepLevels, so the step transcends next.
	 */
	public boolean isRuneStepReady() {
		int step = Integer.parseInt(GameSave.getInstance().getValueOr("runeStep", "0"));
		// Example: rune step 2 needs every panel artifact at level 30.
		int cap = (step + 1) * runeStepLevels;
		for (int i = 0; i < artifactKeys.length; i++) {
			String[] row = getRecord(artifactKeys[i]);
			if (row == null || GameUtils.parseIntSafe(row[1]) < cap) {
				return false;
			}
		}
		return true;
	}

	/** placeholder: rune stone steps a rune option transcendence costs at the saved level. */
	public int getRuneTranscendCost(int level) {
		return level + 1;
	}

	// K: options (hero items, items, pets, promotion, weapons, tower).

	/** The draw weights of option tiers 1-6, 40/30/22/6/1.5/0.5 percent (GameSave.getStatRank). */
	public float[] getOptionRates() {
		// These weights add up to 10, so multiplied by 10 they are the percents of the comment
		// above.
		return new float[] { 4f, 3f, 2.2f, 0.6f, 0.15f, 0.05f };
	}

	/** The tier (1-6) of value in the range "min~max", each tier a sixth of it. */
	private int optionTier(String range, float value) {
		String[] bounds = range.split("~");
		float min = Float.parseFloat(bounds[0]);
		float max = Float.parseFloat(bounds[1]);
		if (max <= min) {
			return 1;
		}
		// Example: "1~10" with value 5.5 gives (4.5 / 9) × 6 = 3, plus 1, so tier 4; values
		// outside the range are clamped to tiers 1 and 6.
		int tier = (int) ((value - min) / (max - min) * 6f) + 1;
		return tier < 1 ? 1 : tier > 6 ? 6 : tier;
	}

	/** A new value in the range "min~max": a tier drawn by getOptionRates, a value in its sixth. */
	private String[] rollOptionValue(String range) {
		String[] bounds = range.split("~");
		float min = Float.parseFloat(bounds[0]);
		float max = Float.parseFloat(bounds[1]);
		int tier = GameSave.getInstance().getStatRank();
		float step = (max - min) / 6f;
		// Example: "1~10" at tier 3 has steps of 1.5 and gives 1 + 3 + a random part of up to 1.5,
		// rounded to one decimal: 4.0 to 5.5.
		float value = Math.round((min + step * (tier - 1) + MathUtils.random(step)) * 10f) / 10f;
		return new String[] { Float.toString(value), Integer.toString(tier) };
	}

	/**
	 * Hero item option ranges, rows {option and grade ("ahb4"), "min~max"}, from the heroOption
	 * node of data/im (children named "ahb4" with attribute range), grouped by grade.
	 */
	public String[][] optionRanges = new String[0][];

	public void loadOptionRanges() {
		// Loaded once; when data/im has no heroOption node the table stays empty and is looked up
		// again on each call.
		if (optionRanges.length > 0) {
			return;
		}
		JsonValue node = GameSave.getInstance().getWeaponTable().parent.get("heroOption");
		Array<String[]> rows = new Array<String[]>();
		for (JsonValue child = node == null ? null : node.child; child != null; child = child.next) {
			rows.add(new String[] { child.name, child.getString("range") });
		}
		optionRanges = rows.toArray(String[].class);
	}

	/**
	 * The optionRanges row of a hero item option at a grade, as {tier of value, "min~max"}; {"1",
	 * ""} when the option has no range.
	 */
	public String[] findOptionRow(String option, int grade, float value) {
		loadOptionRanges();
		String code = option + grade;
		for (int i = 0; i < optionRanges.length; i++) {
			if (optionRanges[i][0].equals(code)) {
				return new String[] { Integer.toString(optionTier(optionRanges[i][1], value)),
						optionRanges[i][1] };
			}
		}
		// Unknown options report tier 1 and an empty range.
		return new String[] { "1", "" };
	}

	/**
	 * Fills optionTables with the item options: the option node of data/im, children named by
	 * option and grade ("ab_4") with attribute range ("min~max"), rows {name, range} by grade.
	 */
	public void loadOptionTable() {
		if (optionTables.size > 0) {
			// Loaded once per instance; an empty or missing option node leaves it empty.
			return;
		}
		JsonValue node = GameSave.getInstance().getWeaponTable().parent.get("option");
		for (JsonValue child = node == null ? null : node.child; child != null; child = child.next) {
			// Example: "ab_4" goes under grade "4"; a name with no "_" becomes its own grade key.
			String grade = child.name.substring(child.name.indexOf("_") + 1);
			Array<String[]> rows = optionTables.get(grade);
			if (rows == null) {
				rows = new Array<String[]>();
				optionTables.put(grade, rows);
			}
			rows.add(new String[] { child.name, child.getString("range") });
		}
	}

	/**
	 * An item option ("ab_4") of a grade: with a value, {tier of the value}; with 0, a new roll
	 * {option ("ab"), value, tier}.
	 */
	public String[] rollOption(String optionId, int grade, float value) {
		loadOptionTable();
		// An option not found at that grade keeps "0~0", which makes the tier 1 and a new roll 0.
		String range = "0~0";
		Array<String[]> rows = optionTables.get(Integer.toString(grade));
		for (int i = 0; rows != null && i < rows.size; i++) {
			if (rows.get(i)[0].equals(optionId)) {
				range = rows.get(i)[1];
			}
		}
		// A value of exactly 0 means "roll" and never "read the tier of 0".
		if (value != 0) {
			return new String[] { Integer.toString(optionTier(range, value)) };
		}
		String[] rolled = rollOptionValue(range);
		// Example: "ab_4" gives the option "ab", the part before "_".
		return new String[] { optionId.substring(0, optionId.indexOf("_")), rolled[0], rolled[1] };
	}

	/**
	 * placeholder table: pet options by pet grade - 1 (grades 1-7), rows {option, "min~max"}: the
	 * options PetOptionDialog offers for its wanted-option filter, se2b2 from grade 5 on.
	 */
	public final String[][][] petOptionTables = {
			{ { "se2a", "1~3" }, { "se2h", "1~3" }, { "se2c", "1~3" }, { "se2b", "1~3" },
					{ "se2k", "1~3" }, { "se2e", "1~3" }, { "se2r", "1~3" }, { "se2t", "1~2" },
					{ "se2g", "1~3" } },
			{ { "se2a", "2~4" }, { "se2h", "2~4" }, { "se2c", "2~4" }, { "se2b", "2~4" },
					{ "se2k", "2~4" }, { "se2e", "2~4" }, { "se2r", "2~4" }, { "se2t", "1~3" },
					{ "se2g", "2~4" } },
			{ { "se2a", "3~6" }, { "se2h", "3~6" }, { "se2c", "3~6" }, { "se2b", "3~6" },
					{ "se2k", "3~6" }, { "se2e", "3~6" }, { "se2r", "3~6" }, { "se2t", "2~4" },
					{ "se2g", "3~6" } },
			{ { "se2a", "4~8" }, { "se2h", "4~8" }, { "se2c", "4~8" }, { "se2b", "4~8" },
					{ "se2k", "4~8" }, { "se2e", "4~8" }, { "se2r", "4~8" }, { "se2t", "2~5" },
					{ "se2g", "4~8" } },
			{ { "se2a", "5~10" }, { "se2h", "5~10" }, { "se2c", "5~10" }, { "se2b", "5~10" },
					{ "se2b2", "5~10" }, { "se2k", "5~10" }, { "se2e", "5~10" },
					{ "se2r", "5~10" }, { "se2t", "3~6" }, { "se2g", "5~10" } },
			{ { "se2a", "6~12" }, { "se2h", "6~12" }, { "se2c", "6~12" }, { "se2b", "6~12" },
					{ "se2b2", "6~12" }, { "se2k", "6~12" }, { "se2e", "6~12" },
					{ "se2r", "6~12" }, { "se2t", "3~7" }, { "se2g", "6~12" } },
			{ { "se2a", "8~15" }, { "se2h", "8~15" }, { "se2c", "8~15" }, { "se2b", "8~15" },
					{ "se2b2", "8~15" }, { "se2k", "8~15" }, { "se2e", "8~15" },
					{ "se2r", "8~15" }, { "se2t", "4~8" }, { "se2g", "8~15" } } };

	/** placeholder table: promotion options, rows {option, "min~max"}. */
	public final String[][] optionTable = { { "pa", "1~10" }, { "ph", "1~10" }, { "pb", "1~10" },
			{ "pa2", "1~5" }, { "pt", "1~5" } };

	/**
	 * A pet option of a pet grade: mode "grade" gives {option, value, tier of the value}; any
	 * other mode rolls a new option {option, value, tier}.
	 */
	public String[] rollOption(int grade, String mode, String option, float value) {
		// Grades 1 to 7 map to indexes 0 to 6.
		return rollTableOption(petOptionTables[grade - 1], mode, option, value);
	}

	/** A promotion option, as the pet form does with optionTable. */
	public String[] rollOption(String mode, String option, float value) {
		return rollTableOption(optionTable, mode, option, value);
	}

	private String[] rollTableOption(String[][] rows, String mode, String option, float value) {
		if (mode.equals("grade")) {
			for (int i = 0; i < rows.length; i++) {
				if (rows[i][0].equals(option)) {
					return new String[] { option, Float.toString(value),
							Integer.toString(optionTier(rows[i][1], value)) };
				}
			}
			// An option not in the table is reported with tier 1.
			return new String[] { option, Float.toString(value), "1" };
		}
		// A new roll picks any row with even chance, then a value through rollOptionValue.
		String[] row = rows[MathUtils.random(rows.length - 1)];
		String[] rolled = rollOptionValue(row[1]);
		return new String[] { row[0], rolled[0], rolled[1] };
	}

	/**
	 * A weapon's rolled option optionIndex (1-3: its opH entry in data/im, attribute data
	 * "min~max"): mode "grade" gives the tier of value, any other mode a new value.
	 */
	public String computeOption(String weaponId, String mode, int level, int optionIndex,
			float value) {
		String range = GameSave.getInstance().getWeaponTable().get(weaponId).get("opH").get(optionIndex)
				.getString("data");
		if (mode.equals("grade")) {
			return Integer.toString(optionTier(range, value));
		}
		return rollOptionValue(range)[0];
	}

	/**
	 * A tower option (record: 1 option, 2 values, 3 cap percent, 4 "Y" when it changes power):
	 * mode "grade" gives the tier of values within 0~cap, any other mode new values.
	 */
	public String calcOption(String mode, String option, String values, String cap) {
		String range = "0~" + cap;
		if (mode.equals("grade")) {
			// Example: values "7" with cap "20" give 7 / 20 × 6 = 2.1, so tier 3.
			return Integer.toString(optionTier(range, Float.parseFloat(values)));
		}
		return rollOptionValue(range)[0];
	}

	/** placeholder: a weapon's enhanced stat (main or first opH option) by its levels. */
	public double calcOptionValue(String option, String type, int weaponLevel, int enhanceLevel) {
		// Example: weapon level 7 at enhance 3 gives 7 × 10 × 1.3 = 91; option and type do not
		// change it.
		return weaponLevel * 10.0 * (1 + enhanceLevel * 0.1);
	}

	/** placeholder: the enhance cap of a weapon level, raised by its hero skill level. */
	public int getMaxEnhance(int weaponLevel, int skillLevel) {
		// Example: weapon level 7 with skill level 2 gives 10 + 7 + 20 = 37.
		return 10 + weaponLevel + skillLevel * 10;
	}

	/**
	 * placeholder: enhance stones one enhance step costs, by weapon level (weapons) or grade
	 * (pets) and current level.
	 */
	public int getEnhanceCost(int key, int level) {
		// Example: key 2 at level 4 costs 3 × 5 × 10 = 150.
		return (key + 1) * (level + 1) * 10;
	}

	/**
	 * Adds delta to an option's running total in the number store (getDouble); collection, pet,
	 * promotion and similar upgrades pass the change of their bonus.
	 */
	public void setOptionValue(String option, double delta) {
		// Totals only change by what is passed, so each source must pass its own change; a
		// negative delta takes a contribution back.
		setDouble(option, getDouble(option) + delta);
	}

	/**
	 * Sums a weapon option over the owned weapons of a kind (each stored as option + weapon id)
	 * into option + kind ("hcs").
	 */
	public void markOptionSaved(String kind, String option) {
		double total = 0;
		for (String weaponId : weaponMap.keySet()) {
			if (weaponId.startsWith(kind)) {
				total += getDouble(option + weaponId);
			}
		}
		// Example: kind "s" and option "hc" sum "hcs1", "hcs25" and the rest into "hcs"; the kind
		// total is set, not added.
		setDouble(option + kind, total);
	}

	/** The hero option fields (hero table opData1-5, hero row columns 15-19). */
	public final String[] optionNames = { "opData1", "opData2", "opData3", "opData4", "opData5" };

	// K: hero skill enhance, pets, attribute battles, bless, miner, mastery, dragon.

	/**
	 * placeholder tables: hero skill enhance, seven steps: the hero level each needs, its skill
	 * stone cost by hero grade (0-7), and the shown values of skill type "3" heroes and others.
	 */
	public final int[] enhanceUnlockLevels = { 10, 20, 30, 40, 50, 60, 70 };
	public final int[][] enhanceCosts = {
			{ 100, 200, 300, 400, 500, 600, 700 },
			{ 100, 200, 300, 400, 500, 600, 700 },
			{ 200, 400, 600, 800, 1000, 1200, 1400 },
			{ 300, 600, 900, 1200, 1500, 1800, 2100 },
			{ 400, 800, 1200, 1600, 2000, 2400, 2800 },
			{ 500, 1000, 1500, 2000, 2500, 3000, 3500 },
			{ 600, 1200, 1800, 2400, 3000, 3600, 4200 },
			{ 700, 1400, 2100, 2800, 3500, 4200, 4900 } };
	public final int[] specialEnhanceValues = { 5, 5, 10, 10, 15, 15, 20 };
	public final int[] enhanceValues = { 5, 10, 15, 20, 25, 30, 35 };

	/** placeholder table: pet copies each transcendence needs, [pet grade - 1][transcend count]. */
	public final int[][] transcendLimits = {
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
			{ 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 } };

	/** The attribute battle being played, "1" or "2" (save keys battleE1Round, battleE2Round). */
	public String attrType = "1";

	/**
	 * Writes the attribute battle options from the saved rounds into the number store: attrE1a
	 * and attrE1k from battleE1Round, attrE2a and attrE2e from battleE2Round, attrEb2 from one
	 * level per five rounds of both.
	 */
	public void refreshAttrStats() {
		GameSave save = GameSave.getInstance();
		int e1 = Integer.parseInt(save.getValueOr("battleE1Round", "0"));
		int e2 = Integer.parseInt(save.getValueOr("battleE2Round", "0"));
		// The two rounds are read as plain decimal text; missing values count as 0.
		setDouble("attrE1a", GameUtils.calcSkillBonus("attrE1a", "attrE", e1));
		setDouble("attrE1k", GameUtils.calcSkillBonus("attrE1k", "attrE", e1));
		setDouble("attrE2a", GameUtils.calcSkillBonus("attrE2a", "attrE", e2));
		setDouble("attrE2e", GameUtils.calcSkillBonus("attrE2e", "attrE", e2));
		// Example: rounds 12 and 8 give (12 + 8) / 5 = 4 levels of attrEb2.
		setDouble("attrEb2", GameUtils.calcSkillBonus("attrEb2", "attrE", (e1 + e2) / 5));
	}

	/**
	 * Set while an ad buff (activeTimeKeys) has time left; MainScreen counts the buffs down while
	 * it is set and clears it when none has time left.
	 */
	public boolean buffActive = false;

	/**
	 * placeholder table: the bless records (type bless: 0 formula type, 1 level, 2 value per
	 * level, 3 bless id, 4 "Y" when it changes power).
	 */
	public final String[] blessIds = { "bh", "bfo", "bfp" };

	/** placeholder table: the miner upgrade records (type miner: 0 formula type, 1 level, 2 cap). */
	public final String[] minerIds = { "miner1", "miner2", "miner3", "miner4", "miner5", "miner6",
			"miner7", "miner8" };

	/**
	 * Sets the miner values from the save: each miner upgrade (miner2 the pick cap, miner3 the
	 * seconds a pick takes to come back, miner4 the picks an ad gives, miner5 the stone bonus in
	 * percent, miner6 and miner7 the gem stone chances) at its level, and minerEn at the miner
	 * level (minerExpLevel), as MinerUpgradeWindow sets them on an upgrade.
	 */
	private void loadMinerStats() {
		for (int i = 0; i < minerIds.length; i++) {
			String[] row = getRecord(minerIds[i]);
			if (row != null) {
				// Each value is set, not added, from the record's formula type (column 0), level
				// (column 1) and the value at column 3.
				setDouble(minerIds[i], GameUtils.calcSkillBonus(minerIds[i], row[0],
						GameUtils.parseIntSafe(row[1]), GameUtils.parseFloatSafe(row[3])));
			}
		}
		int minerLevel = Integer.parseInt(GameSave.getInstance().getValueOr("minerExpLevel", "0"));
		// A missing minerExpLevel counts as level 0.
		setDouble("minerEn", GameUtils.calcSkillBonus("minerEn", "minerEn", minerLevel));
	}

	/**
	 * Unspent mastery points: one per player level, less the saved masteryPoint (the points
	 * spent, which a reset returns).
	 */
	public int getMasteryPoints() {
		int spent = Integer.parseInt(GameSave.getInstance().getMasteryPoint());
		int points = getPlayerLevel() - spent;
		// Example: level 40 with 35 points spent leaves 5; more spent than earned shows 0.
		return points < 0 ? 0 : points;
	}

	/** placeholder: the dragon's total stat at a dragon level. */
	public int getDragonTotalStat(int level) {
		return level * 1000;
	}

	/** placeholder: the dragon's attack at a dragon level. */
	public int getDragonTotalAttack(int level) {
		return level * 100;
	}

	/** placeholder: the dragon's damage bonus percent at a dragon level. */
	public float getDragonDamage(int level) {
		return level * 1.5f;
	}

	/** Stores the dragon's attack (dragonAtk, which the dragon reads) for the saved level. */
	public void onDragonLevelChanged() {
		int level = Integer.parseInt(GameSave.getInstance().getValueOr("dragonLevel", "0"));
		// Example: dragon level 3 stores 300; a missing level stores 0.
		setDouble("dragonAtk", getDragonTotalAttack(level));
	}

	// ---- end items-runes ----

	// Groups L, R and S: stages and battle progression, combat stats, shrunk names.
	// ---- stages-stats ----

	// L: stages, battle progression, player level, dps rank.

	/** The current battle mode (BattleStage's control key): 'W' for the world stages. */
	public char mode = 'W';

	/** Set when the integrity check finds an implausible gain; the play lock dialog then shows. */
	public boolean playLocked = false;

	/**
	 * The player's level and exp are the quest row "QP0" (see getQuestMap): column 0 the level
	 * (1 on a new save), column 1 the exp gathered inside that level. Its quest node in data/py
	 * has questType "P".
	 */
	private static final String PLAYER_LEVEL_QUEST = "QP0";

	public int getPlayerLevel() {
		double[] row = questMap.get(PLAYER_LEVEL_QUEST);
		// A missing QP0 row, or a level below 1, reads as level 1.
		return row == null ? 1 : Math.max(1, (int) row[0]);
	}

	/** How far the player's exp has filled the current level, in percent. */
	public double getExpPercent() {
		double[] row = questMap.get(PLAYER_LEVEL_QUEST);
		if (row == null) {
			return 0;
		}
		// Example: 150 exp against 600 needed is 25 percent.
		return row[1] / levelUpExp(getPlayerLevel()) * 100.0;
	}

	/** The exp the player needs to go from level to level + 1. */
	private double levelUpExp(int level) {
		return GameUtils.calcHeroBaseExp(level);
	}

	/**
	 * Adds exp to the player and raises the level while the exp covers it; a rise saves the row,
	 * plays the lead hero's level-up effect and refreshes the HUD.
	 */
	public void addExp(double amount) {
		double[] row = questMap.get(PLAYER_LEVEL_QUEST);
		// Nothing happens for 0 or negative exp or without a QP0 row.
		if (row == null || amount <= 0) {
			return;
		}
		int level = getPlayerLevel();
		double exp = row[1] + amount;
		boolean levelUp = false;
		// One gain can cross several levels: with 600 needed at each level, 1300 exp from level 1
		// reaches level 3 with 100 left.
		while (exp >= levelUpExp(level)) {
			exp -= levelUpExp(level);
			level++;
			levelUp = true;
		}
		row[0] = level;
		row[1] = exp;
		// Level and exp are saved together on every call, a rise or not.
		GameSave.getInstance().updateRowById("quest", "level", questValue(level), "data", questValue(exp),
				PLAYER_LEVEL_QUEST);
		if (levelUp) {
			if (hero != null) {
				// The effect only plays once the lead hero exists, after attach.
				hero.playLevelUpEffect();
			}
			refreshHud();
		}
	}

	/**
	 * placeholder table: the exp a hero or skill of each grade (1-7) needs at level 1; each level
	 * above adds the same again.
	 */
	private final int[] gradeExps = { 1, 2, 3, 4, 5, 6, 7 };

	/** The copies (exp) a hero or skill of the given grade needs to rise from level. */
	public int getRequiredExp(int grade, int level) {
		// Grades are clamped to 1-7 and levels below 1 count as 1: grade 3 at level 5 needs 15,
		// grade 0 at level 0 needs 1.
		int base = gradeExps[Math.max(0, Math.min(grade, gradeExps.length) - 1)];
		return base * Math.max(1, level);
	}

	/**
	 * placeholder table: the copies a pet of each grade (1-7) needs to unlock, and to promote to
	 * the next grade.
	 */
	public final int[] expCaps = { 5, 5, 5, 5, 5, 5, 5 };

	/** placeholder table: the player level from which each hero slot (heroSlot1-6) opens. */
	public final int[] playLevels = { 1, 1, 1, 10, 20, 30 };

	/** placeholder table: the most a hero slot of each level can be raised, by slot level (1-10). */
	private final int[] slotMaxLevels = { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };

	/** The most a hero slot at the given slot level can be raised. */
	public int getMaxLevel(int slotLevel) {
		// Slot levels are clamped to the table: 0 gives 10 and 11 gives 100.
		return slotMaxLevels[Math.max(0, Math.min(slotLevel, slotMaxLevels.length) - 1)];
	}

	/**
	 * placeholder table: the hero training limits, by hero rank (limit breaks): 0 the enhance
	 * count the rank needs (shown as the next rank's requirement), 1 the star level the five
	 * training rows may reach at that rank.
	 */
	public final int[][] rankTable = { { 0, 50 }, { 1, 100 }, { 2, 150 }, { 3, 200 }, { 4, 250 } };

	/**
	 * The training steps the one-tap train may take for a hero at starLevel: the rest of the
	 * current block of ten, no further than the star cap of its rank (rankTable).
	 */
	public int getLevelCap(int starLevel, int heroRank) {
		// Ranks above the table use its last row.
		int rank = Math.min(heroRank, rankTable.length - 1);
		int toCap = rankTable[rank][1] - starLevel;
		// Example: star level 47 at rank 0 may take min(3, 50 - 47) = 3 steps; at 40 it may take
		// 10, and at the cap it takes 0.
		return Math.max(0, Math.min(10 - starLevel % 10, toCap));
	}

	/**
	 * The highest gem tier (index into stageIds) the miner can dig in a round: one more every ten
	 * rounds, up to the last gem.
	 */
	public int getLevelCap(int round) {
		// Example: round 25 allows index 3; the result never passes index 7, the last gem.
		return Math.min(round / 10 + 1, stageIds.length - 1);
	}

	/** A weapon's level cap after levelLimit transcends: base levels per transcend step. */
	public int getLevelValue(int base, int levelLimit) {
		// Example: base 20 after 2 transcends gives 60.
		return base * (levelLimit + 1);
	}

	/** placeholder table: the limit-break notice of a skill shows from these levels, per break. */
	public final int[] detailNotifyLevels = { 10, 20, 30, 40, 50 };

	/**
	 * placeholder table: the owned skill level each skill upgrade step (0-8) needs; a step at the
	 * table's length is the last.
	 */
	public final int[] unlockLevels = { 1, 5, 10, 15, 20, 25, 30, 35, 40 };

	/** placeholder table: cooldown reduction (percent) of limit breaks 2, 4, 6 and 8 (odd indexes). */
	public final float[] costReductions = { 0, 5, 0, 5, 0, 5, 0, 5 };

	/** placeholder table: multiplier of a hero skill's per-level bonus, by its exp step. */
	public final float[] levelMultipliers = { 1, 1, 1.5f, 2, 2.5f, 3, 3.5f, 4, 4.5f, 5, 5.5f };

	/** placeholder table: value per level of the hero training options, by the hero's star grade. */
	public final float[] hopValues = { 0.1f, 0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f };

	/** The growth skills bought with gold (dataInfos rows of type "grow1"). */
	public final String[] growIds = { "grow1Skill1", "grow1Skill2", "grow1Skill3", "grow1Skill4",
			"grow1Skill5", "grow1Skill6", "grow1Skill7", "grow1Skill8" };

	/**
	 * placeholder table: stage clear rewards, claimed in order: 0 the best wave needed, 1 the
	 * reward type (1 magic stone, 2 crystal, 3 skill stone, 4 gem, 5-6 a hero of that grade), 2
	 * the amount.
	 */
	public final int[][] stageRewards = { { 50, 4, 100 }, { 100, 1, 100 }, { 150, 2, 100 },
			{ 200, 3, 100 }, { 300, 4, 200 }, { 400, 1, 200 }, { 500, 2, 200 }, { 600, 3, 200 },
			{ 800, 5, 1 }, { 1000, 4, 500 }, { 1200, 1, 500 }, { 1400, 2, 500 }, { 1600, 3, 500 },
			{ 1800, 6, 1 } };

	/** placeholder table: the play time (minutes, quest QD1) of each pass 1 reward row. */
	public final int[] stageMinutes = { 10, 20, 30, 60, 90, 120, 180, 240, 300 };

	/**
	 * placeholder table: the dps score (best of the dps stage) of each dps reward level; a score
	 * reaching an entry earns the reward of that level.
	 */
	public final double[] dpsThresholds = { 1e3, 1e4, 1e5, 1e6, 1e7, 1e8, 1e9, 1e10, 1e11, 1e12 };

	/** The dps reward levels a best dps score has reached. */
	public int calcRank(double score) {
		int rank = 0;
		// Example: 5e4 passes 1e3 and 1e4 and gives 2; scores below 1e3 give 0.
		while (rank < dpsThresholds.length && score >= dpsThresholds[rank]) {
			rank++;
		}
		return rank;
	}

	/**
	 * placeholder table: the event dice packs shopevent0-3, by pack: 0 dice (added to the level of
	 * record "eventItem"), 1 event coins, 2 gems, 3 mileage.
	 */
	public final int[][] eventRates = { { 1, 100, 100, 10 }, { 3, 300, 300, 30 }, { 6, 600, 600, 60 },
			{ 12, 1200, 1200, 120 } };

	/**
	 * placeholder table: the event shop rows (dataInfos records eventS0-14): 0 record id, 1 item,
	 * 2 amount, 3 price in event coins, 4 buy limit, 5 reset period ("day" on every attendance
	 * claim, "week" when the week changes).
	 */
	public final String[][] eventRows = { { "eventS0", "gem", "100", "100", "5", "day" },
			{ "eventS1", "gold", "10000", "100", "5", "day" },
			{ "eventS2", "enhanceStone", "100", "100", "5", "day" },
			{ "eventS3", "magicStone", "100", "100", "5", "day" },
			{ "eventS4", "crystal", "100", "100", "5", "day" },
			{ "eventS5", "skillStone", "100", "200", "5", "day" },
			{ "eventS6", "altarStone", "100", "200", "5", "day" },
			{ "eventS7", "monsterFood", "100", "200", "5", "day" },
			{ "eventS8", "keyA", "1", "300", "3", "week" }, { "eventS9", "keyC", "1", "300", "3", "week" },
			{ "eventS10", "keyD", "1", "300", "3", "week" }, { "eventS11", "keyM", "1", "300", "3", "week" },
			{ "eventS12", "keyO", "1", "300", "3", "week" }, { "eventS13", "keyR", "1", "300", "3", "week" },
			{ "eventS14", "redStone", "10", "500", "1", "week" } };

	/**
	 * placeholder table: the shop products whose buy count resets: 0 product id (shop table), 1
	 * period ("D" daily, "W" when the week changes, "M" on the 1st).
	 */
	public final String[][] shopRows = { { "shoppackb1", "D" }, { "shoppackb2", "D" },
			{ "shoppackb3", "W" }, { "shoppackb4", "W" }, { "shoppackb5", "M" }, { "shoppackb6", "M" },
			{ "shoppackb7", "M" }, { "shoppackb8", "M" } };

	/**
	 * placeholder table: the monster hunter's monsters, by card and by hunter round (records
	 * "monster0"...): 0 the monster id (a child of data/st's monster node), 1-2 the x and y of its
	 * card sprite, 3 the region (child of data/st's stage node) whose map the round is fought on,
	 * 4 the stage whose monster stats the round uses.
	 */
	public final String[][] monsterRows = { { "hunter1", "40", "60", "1", "50" },
			{ "hunter2", "40", "60", "1", "100" }, { "hunter3", "40", "60", "2", "200" },
			{ "hunter4", "40", "60", "2", "300" }, { "hunter5", "40", "60", "3", "400" },
			{ "hunter6", "40", "60", "3", "500" }, { "hunter7", "40", "60", "4", "600" },
			{ "hunter8", "40", "60", "4", "800" } };

	// Miner gems: quest rows of questType "G", one per gem, in tier order; digging a gem adds to
	// its row, two of a gem trade for one of the next, and a row pays its reward per level reached.

	/** The miner's gem quest ids, lowest tier first; each is also the gem's icon and text key. */
	public final String[] stageIds = { "QG1", "QG2", "QG3", "QG4", "QG5", "QG6", "QG7", "QG8" };

	/** placeholder table: the miner round from which each gem of stageIds can be dug. */
	public final int[] unlockRounds = { 0, 0, 10, 20, 30, 40, 50, 60 };

	/** placeholder table: the item each gem's quest pays, in stageIds order. */
	private final String[] stageRewardItems = { "gold", "enhanceStone", "magicStone", "crystal",
			"skillStone", "altarStone", "redStone", "gem" };

	/** A gem's names: 0 the gem (its quest id), 1 the item its quest pays. */
	public String[] getStageNames(String stageId) {
		for (int i = 0; i < stageIds.length; i++) {
			if (stageIds[i].equals(stageId)) {
				return new String[] { stageId, stageRewardItems[i] };
			}
		}
		// Unknown gems keep their id and pay "".
		return new String[] { stageId, "" };
	}

	/** The index of the last gem of stageIds that the miner round has unlocked. */
	public int getUnlockedCount(int round) {
		int last = 0;
		for (int i = 0; i < unlockRounds.length; i++) {
			if (unlockRounds[i] <= round) {
				// Example: round 25 unlocks the gems needing 0, 0, 10 and 20, so the last is index
				// 3.
				last = i;
			}
		}
		return last;
	}

	// Flying pets: dataInfos rows of type "petFly" (petA...): 0 type, 1 level, 2 stars; and their
	// option slots petA1-petA5 (type "petOp"): 1 lock flag ("0" open), 2 option, 3 value, 4 grade.

	/** The flying pets, in display order. */
	public final String[] stageKeys = { "petA", "petB", "petC", "petD", "petE", "petF", "petG", "petH" };

	/** placeholder table: each flying pet's level cap, by stars (0-6), in stageKeys order. */
	public final int[][] thresholdTable = { { 0, 10, 20, 30, 40, 50, 60 }, { 0, 10, 20, 30, 40, 50, 60 },
			{ 0, 10, 20, 30, 40, 50, 60 }, { 0, 10, 20, 30, 40, 50, 60 }, { 0, 10, 20, 30, 40, 50, 60 },
			{ 0, 10, 20, 30, 40, 50, 60 }, { 0, 10, 20, 30, 40, 50, 60 }, { 0, 10, 20, 30, 40, 50, 60 } };

	/**
	 * placeholder table: each flying pet's star-up cost in skill stones, by current stars (0-6),
	 * in stageKeys order.
	 */
	public final int[][] costTable = { { 1000, 2000, 3000, 4000, 5000, 6000, 0 },
			{ 1000, 2000, 3000, 4000, 5000, 6000, 0 }, { 1000, 2000, 3000, 4000, 5000, 6000, 0 },
			{ 1000, 2000, 3000, 4000, 5000, 6000, 0 }, { 1000, 2000, 3000, 4000, 5000, 6000, 0 },
			{ 1000, 2000, 3000, 4000, 5000, 6000, 0 }, { 1000, 2000, 3000, 4000, 5000, 6000, 0 },
			{ 1000, 2000, 3000, 4000, 5000, 6000, 0 } };

	/** placeholder table: the flying pets' options and their value range "min~max". */
	public final String[][] flyPetOptionRanges = { { "ta", "1~10" }, { "th", "1~10" },
			{ "tb", "2~20" }, { "tc", "0.5~5" }, { "tk", "1~10" }, { "te", "1~10" }, { "tr", "0.5~5" },
			{ "tt", "1~10" }, { "ta2", "10~100" }, { "tg", "1~10" } };

	/** Chance of each option grade 1-6 in percent; the pet dialog lists the same figures. */
	private final float[] flyPetGradeChances = { 40f, 30f, 22f, 6f, 1.5f, 0.5f };

	/** Option totals the equipped flying pet's option slots have set. */
	private final ObjectMap<String, Double> flyPetStats = new ObjectMap<String, Double>();

	/**
	 * Draws a new flying pet option: 0 the option, 1 its value (one decimal), 2 its grade (1-6);
	 * the grade picks the value's share of the option's range.
	 */
	public String[] rollFlyPetOption() {
		String[] option = flyPetOptionRanges[MathUtils.random(flyPetOptionRanges.length - 1)];
		float roll = MathUtils.random(0f, 100f);
		int grade = 1;
		float sum = 0f;
		for (int i = 0; i < flyPetGradeChances.length; i++) {
			sum += flyPetGradeChances[i];
			// Example: a roll of 75 passes 40 and 70 and stops at 92, giving grade 3.
			if (roll <= sum) {
				grade = i + 1;
				break;
			}
			// Keeps the last grade when float sums fall short of the roll, so a roll of 100 still
			// ends at grade 6.
			grade = i + 1;
		}
		String[] range = option[1].split("~");
		float min = Float.parseFloat(range[0]);
		float max = Float.parseFloat(range[1]);
		float step = (max - min) / flyPetGradeChances.length;
		// Example: "tb" at grade 3 has steps of 3, giving 2 + 6 + up to 3, that is 8.0 to 11.0.
		float value = min + step * (grade - 1) + MathUtils.random(0f, step);
		String text = String.format(java.util.Locale.KOREA, "%.1f", value);
		return new String[] { option[0], text, Integer.toString(grade) };
	}

	/**
	 * Equips (or takes off) a flying pet: the save's batchPetFly names it, and its options become
	 * the flying pets' option totals.
	 */
	public void equipFlyPet(String petId, boolean equip) {
		GameSave.getInstance().putString("batchPetFly", equip ? petId : "");
		// The totals follow at once, so the stats never count a flying pet that is no longer
		// equipped.
		applyFlyPetOptions();
	}

	/**
	 * Sets the totals of the flying pet options to the equipped flying pet's option slots (those
	 * its stars have opened), after an equip or a roll of any pet's options.
	 */
	public void applyFlyPetOptions() {
		String equipped = GameSave.getInstance().getValue("batchPetFly");
		ObjectMap<String, Double> fresh = new ObjectMap<String, Double>();
		for (int i = 0; i < flyPetOptionRanges.length; i++) {
			// Every flying pet option starts at 0, so options the new pet lacks are zeroed and not
			// left from the previous one.
			fresh.put(flyPetOptionRanges[i][0], 0.0);
		}
		String[] pet = equipped.length() > 0 ? getRecord(equipped) : null;
		if (pet != null) {
			int stars = GameUtils.parseIntSafe(pet[2]);
			// A slot opens at stars slot + 2: with 3 stars slots 0 and 1 count, and with 6 stars
			// all five count.
			for (int slot = 0; slot < 5 && slot + 2 <= stars; slot++) {
				String[] option = getRecord(equipped + (slot + 1));
				if (option != null) {
					addOption(fresh, GameUtils.orEmptyString(option[2]), GameUtils.parseDoubleSafe(option[3]));
				}
			}
		}
		applySourceStats(flyPetStats, fresh);
	}

	// Promotion: records "promotion" + set (A-E) + slot (1-10): 1 lock flag, 2 option, 3 value,
	// 4 tier. A slot counts once promotionRound reaches it, times 1.5 from ten rounds further on.

	private final ObjectMap<String, Double> promotionStats = new ObjectMap<String, Double>();

	/** Makes the promotion set type the one whose options count toward the option totals. */
	public void setPromotionType(String type) {
		GameSave save = GameSave.getInstance();
		int round = Integer.parseInt(save.getValueOr("promotionRound", "0"));
		ObjectMap<String, Double> fresh = new ObjectMap<String, Double>();
		// Slot i counts once the round passes it; at round 12, slots 1 and 2 (i 0 and 1) count 1.5
		// times because 12 ≥ i + 11, and slots 3 to 10 count once.
		for (int i = 0; i < 10 && i < round; i++) {
			String[] slot = getRecord("promotion" + type + (i + 1));
			if (slot != null) {
				double value = GameUtils.parseDoubleSafe(slot[3]);
				addOption(fresh, GameUtils.orEmptyString(slot[2]), round >= i + 11 ? value * 1.5 : value);
			}
		}
		// Switching sets zeroes the old set's options that the new set lacks.
		applySourceStats(promotionStats, fresh);
	}

	/** Applies a promotion round just won (promotionRound is already raised). */
	public void advancePromotion() {
		// The saved set is applied again, now with the raised round.
		setPromotionType(GameSave.getInstance().getValue("promotionType"));
	}

	// Tower options: records "tower0"-"tower19": 1 option, 2 value, 3 roll percent, 4 upgrade flag.

	/** placeholder table: the tower round each tower option (records "tower0"...) opens after. */
	public final int[] towerUnlockRounds = { 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70,
			75, 80, 85, 90, 95, 100 };

	private final ObjectMap<String, Double> towerStats = new ObjectMap<String, Double>();

	/** Brings the option totals up to date with the tower options a tower round has opened. */
	public void updateTowerRound(int round) {
		ObjectMap<String, Double> fresh = new ObjectMap<String, Double>();
		for (int i = 0; i < towerUnlockRounds.length; i++) {
			// The comparison is strict: at round 10 only tower0 (5) counts, and tower1 opens from
			// round 11.
			String[] option = towerUnlockRounds[i] < round ? getRecord("tower" + i) : null;
			if (option != null) {
				addOption(fresh, option[1], GameUtils.parseDoubleSafe(option[2]));
			}
		}
		applySourceStats(towerStats, fresh);
	}

	private void addOption(ObjectMap<String, Double> stats, String option, double value) {
		if (option.length() > 0) {
			// Options with an empty code are dropped; repeated codes add up.
			stats.put(option, stats.get(option, 0.0) + value);
		}
	}

	/**
	 * Sets the option totals of one source (its option codes are its own): the codes it has now
	 * to their sums, and those it had before and lost to 0.
	 */
	private void applySourceStats(ObjectMap<String, Double> applied, ObjectMap<String, Double> fresh) {
		for (ObjectMap.Entry<String, Double> entry : applied) {
			if (!fresh.containsKey(entry.key)) {
				// Codes that the source held and has lost are set to 0, not removed. Example:
				// tower "ta" was 5 and is now gone, so "ta" becomes 0.
				setDouble(entry.key, 0);
			}
		}
		for (ObjectMap.Entry<String, Double> entry : fresh) {
			// Totals are set, not added, so another source adding to the same code would be
			// overwritten.
			setDouble(entry.key, entry.value);
		}
		applied.clear();
		applied.putAll(fresh);
	}

	/** Sets the option totals of the promotion, tower and flying pet options from the save. */
	private void loadStageStats() {
		GameSave save = GameSave.getInstance();
		setPromotionType(save.getValue("promotionType"));
		// A missing battleTRound counts as round 1, which opens no tower option.
		updateTowerRound(Integer.parseInt(save.getValueOr("battleTRound", "1")));
		applyFlyPetOptions();
	}

	// R: player combat stats. Option totals live in the number store (getDouble) under their
	// option codes. A stat with letter code s totals h+s (growth, mastery ...), p+s (promotion),
	// t+s (flying pets), r+s (runes), ru+s (rune transcend) and m+s (mastery).

	private static final String[] STAT_PREFIXES = { "h", "p", "t", "r", "ru", "m" };

	private double statTotal(String code) {
		double total = 0;
		for (int i = 0; i < STAT_PREFIXES.length; i++) {
			// Example: for "a" this sums ha, pa, ta, ra, rua and ma, so promotion "pa" and flying
			// pet "ta" feed attack; missing codes add 0.
			total += getDouble(STAT_PREFIXES[i] + code);
		}
		return total;
	}

	/** The level of a growth skill (dataInfos row of type "grow1" or "grow2"). */
	private int growLevel(String id) {
		String[] row = getRecord(id);
		// A missing growth record counts as level 0.
		return row == null ? 0 : GameUtils.parseIntSafe(row[1]);
	}

	/** The attack level: the level of the gold-bought attack growth (grow1Skill1). */
	public int getAtkLevel() {
		return growLevel("grow1Skill1");
	}

	/** The health level: the level of the gold-bought health growth (grow1Skill2). */
	public int getEnhanceLevel() {
		return growLevel("grow1Skill2");
	}

	/**
	 * Attack power at an attack level: the attack growth's value (base 10) plus flat plus the
	 * "ea" option total, raised by the attack percent (stat "a") plus percent.
	 */
	public double calcEarnings(int atkLevel, double flat, float percent) {
		double attack = GameUtils.calcSkillBonus("grow1Skill1", "grow1", atkLevel, 10) + flat + getDouble("ea");
		// Example: growth value 200, flat 0 and ea 50 give 250, and an attack total of 30 percent
		// raises it to 325.
		return attack * (1 + (statTotal("a") + percent) / 100.0);
	}

	/**
	 * Health at an hp growth level: the hp growth's value (base 100) plus the "eh" option total,
	 * raised by the hp percent (stat "h").
	 */
	public double calcEnhanceBonus(int hpLevel) {
		double hp = GameUtils.calcSkillBonus("grow1Skill2", "grow1", hpLevel, 100) + getDouble("eh");
		// The hp growth takes base 100, as attack takes 10.
		return hp * (1 + statTotal("h") / 100.0);
	}

	/** The lead hero's health: the player's health raised by the hero's stat value (percent). */
	public double getPlayerHp(String heroId) {
		String[] row = getHeroData(heroId);
		float heroBonus = row == null ? 0 : GameUtils.parseFloatSafe(row[9]);
		// Example: health 1000 with a stat value of 20 gives 1200; a hero with no row adds
		// nothing.
		return calcEnhanceBonus(growLevel("grow1Skill2")) * (1 + heroBonus / 100.0);
	}

	/**
	 * The player's power: attack times the average critical gain, per second of the lead hero's
	 * swing (0.25 s, shortened by the attack speed bonus).
	 */
	public double getDpsTotal() {
		double attack = calcEarnings(getAtkLevel(), 0, 0);
		// Example: 20 percent critical chance with 150 percent critical damage gives 1 + 0.2 × 1.5
		// = 1.3.
		double critical = 1 + getHitCount() / 100.0 * getHitBonus() / 100.0;
		// The speed bonus counts up to 70 percent: 30 gives a swing of 0.175 s, and anything above
		// 70 gives 0.075 s.
		double swing = 0.25 * (1 - Math.min(getAttackSpeedBonus(), 70) / 100.0);
		// Example: attack 100, critical 1.3 and swing 0.175 give about 743.
		return attack * critical / swing;
	}

	/** Critical chance, percent. */
	public double getHitCount() {
		return statTotal("c");
	}

	/** Critical damage, percent added to a critical hit (base 100). */
	public double getHitBonus() {
		// Base 100 doubles a critical hit before any "b" bonus.
		return 100 + statTotal("b");
	}

	/** Second-tier critical chance, percent. */
	public double getHitRate2() {
		return statTotal("c2");
	}

	/** Second-tier critical damage, percent added. */
	public double getHitPower2() {
		// The second tier starts at 200, so it triples the hit before any bonus.
		return 200 + statTotal("b2");
	}

	/** Third-tier critical chance, percent. */
	public double getHitRate3() {
		return statTotal("c3");
	}

	/** Third-tier critical damage, percent added. */
	public double getHitPower3() {
		// The third tier starts at 300, four times the hit before any bonus.
		return 300 + statTotal("b3");
	}

	public double getRecoveryRate() {
		return statTotal("r");
	}

	public double getHeadshotRate() {
		return statTotal("e");
	}

	public double getHealthBonus() {
		return statTotal("k");
	}

	public double getTotalRate() {
		return statTotal("t");
	}

	public double getDodgeRate() {
		return statTotal("d");
	}

	public double getImpactRate() {
		return statTotal("i");
	}

	/** Chance (percent) that the lead hero's shield blocks a hit. */
	public double getShieldRate() {
		return statTotal("s");
	}

	/** Gold gained from kills, percent added. */
	public double getGoldBonus() {
		return statTotal("g");
	}

	/** Exp gained from kills, percent added. */
	public double getExpBonus() {
		return statTotal("x");
	}

	/** Attack speed, percent off the lead hero's swing time. */
	public double getAttackSpeedBonus() {
		return statTotal("sp");
	}

	public double getAuraBonus() {
		// Read straight from the number store, with no prefixes summed.
		return getDouble("aul");
	}

	public double getAttackEfficiency() {
		return getDouble("efa");
	}

	public double getOffenseEfficiency() {
		return getDouble("efo");
	}

	public double getPenetrationEfficiency() {
		return getDouble("efp");
	}

	public double getEmpowerRate() {
		return getDouble("em");
	}

	public double getSenseRate() {
		return getDouble("sen");
	}

	public double getSeverityRate() {
		return getDouble("sev");
	}

	public double getSeyRate() {
		return getDouble("sey");
	}

	/** Enhance stones dropped, percent added (option "enhanceStoneBonus"). */
	public double getEnhanceBonus() {
		return getDouble("enhanceStoneBonus");
	}

	/** Magic stones dropped, percent added (option "magicStoneBonus"). */
	public double getMagicBonus() {
		return getDouble("magicStoneBonus");
	}

	/** Crystals dropped, percent added (option "crystalBonus"). */
	public double getCrystalBonus() {
		return getDouble("crystalBonus");
	}

	/** Altar stones dropped, percent added (option "altarStoneBonus"). */
	public double getAltarBonus() {
		return getDouble("altarStoneBonus");
	}

	/** The lead hero's attack range: 300, widened by the range growth (grow2Skill7) percent. */
	public double getRangeBase() {
		// Example: a range growth bonus of 20 percent gives 360.
		return 300 * (1 + GameUtils.calcSkillBonus("grow2Skill7", "grow2", growLevel("grow2Skill7")) / 100.0);
	}

	/**
	 * The hero transform gauge: the charge (seconds) it takes, 200 less the "bfo" bless, and how
	 * long the transform lasts, 20 plus the "bfp" bless.
	 */
	public float getHeroPower() {
		// Example: a bfo bless of 30 gives a charge of 170.
		return (float) (200 - getDouble("bfo"));
	}

	public float getHeroRecoveryMax() {
		return (float) (20 + getDouble("bfp"));
	}

	/** placeholder table: the dragon transform gauge: charge seconds and duration. */
	private final float[] dragonGauge = { 200f, 20f };

	public float getDragonGauge() {
		return dragonGauge[0];
	}

	public float getDragonRecoveryMax() {
		return dragonGauge[1];
	}

	/**
	 * One hit of a hero (lead or team) on a monster, for power percent of the attacker's attack
	 * (0 for a plain attack). The monster's dodge (percent) may make it miss; otherwise the hit may
	 * turn critical (tiers 3, 2, 1 tried in turn). The damage goes on the monster's books under
	 * the attacker ("heroHero" for the lead hero) and the skill. Returns whether it hit.
	 */
	public boolean dealDamage(Hero attacker, BattleUnit target, String skillId, String style, float power) {
		if (attacker == null || target == null || !GameUtils.isAlive(target)) {
			// A missing or dead target, or a missing attacker, takes nothing.
			return false;
		}
		// Damage is booked under "heroHero" for the lead hero, and under the unit's name for
		// others.
		String source = attacker == hero ? "heroHero" : attacker.getName();
		String code = skillId.length() > 0 ? skillId : attacker.getName();
		// The dodge is divided by ten before the roll; a dodged hit is booked with 0 damage and
		// type 'd'.
		if (GameUtils.rollChance(target.dodge / 10f)) {
			target.takeDamage(source, code, style, 0, 'd', null);
			return false;
		}
		// Every hit starts from the player's attack, whoever strikes.
		double damage = calcEarnings(getAtkLevel(), 0, 0);
		if (attacker != hero) {
			String[] row = getHeroData(attacker.getName());
			// a unit with no hero row (the dragon) strikes with the power it passes alone
			if (row != null) {
				// Team heroes strike with their stat value as a percent of the player's attack:
				// 1000 with stat value 80 gives 800.
				damage = damage * GameUtils.parseFloatSafe(row[9]) / 100.0;
			}
		}
		if (power > 0) {
			// A power of 0 or below leaves the damage as it is; 150 raises 800 to 1200.
			damage = damage * power / 100.0;
		}
		char type = '0';
		// The third tier is tried first, then the second, then the first; only the first tier that
		// succeeds applies, and each rate is divided by ten as the dodge is.
		if (GameUtils.rollChance((float) getHitRate3() / 10f)) {
			type = '3';
			damage += damage * getHitPower3() / 100.0;
		} else if (GameUtils.rollChance((float) getHitRate2() / 10f)) {
			type = '2';
			// Example: 1200 with a second-tier critical and no b2 bonus adds 200 percent, making
			// 3600.
			damage += damage * getHitPower2() / 100.0;
		} else if (GameUtils.rollChance((float) getHitCount() / 10f)) {
			type = '1';
			damage += damage * getHitBonus() / 100.0;
		}
		target.startHit(source, code, style, damage, type);
		return true;
	}

	// S: shrunk names with no member of another group.

	/**
	 * placeholder table: the bless steps, taken in order (master value blessIndex): 0 the best
	 * wave needed, then the two or three blesses (dataInfos rows of type "bless") to pick from.
	 */
	public final String[][] blessSteps = { { "10", "bh", "bfo" }, { "50", "bfo", "bfp" },
			{ "100", "bh", "bfp" }, { "200", "bh", "bfo", "bfp" }, { "400", "bh", "bfo", "bfp" },
			{ "600", "bh", "bfo", "bfp" }, { "800", "bh", "bfo", "bfp" }, { "1000", "bh", "bfo", "bfp" } };

	/** A quest's node in data/py (attributes questType, data, reward, rewardType, nextId, tutorialId). */
	public JsonValue getQuestNode(String questId) {
		// Returns null before loading or for an unknown id.
		return questTable == null ? null : questTable.get(questId);
	}

	// ---- end stages-stats ----
}
