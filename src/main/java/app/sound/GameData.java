package app.sound;

import app.asset.AesCipher;
import app.asset.GameUtils;
import app.battle.BattleUnit;
import app.battle.ui.FingerHintPointer;
import app.battle.ui.NoticePanel;
import app.game.MainGame;
import app.ui2.MainScreen;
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

	private static GameData instance;

	public static GameData getInstance() {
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

	private HashMap<String, String[]> heroMap = new HashMap<String, String[]>();
	private HashMap<String, String[]> skillMap = new HashMap<String, String[]>();
	private HashMap<String, String[]> petMap = new HashMap<String, String[]>();
	private HashMap<String, String[]> weaponMap = new HashMap<String, String[]>();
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

	public void initLoading() {
		GameSave save = GameSave.getInstance();
		JsonValue player = save.getPlayerTable();
		heroTable = player.get("hero");
		skillTable = player.get("skill");
		petTable = player.get("pet");
		questTable = player.get("quest");
		infoTable = player.get("dataInfos");
		timeTable = player.get("activeTime");
		monsterData = save.getStageTable().get("monster");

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
		return heroMap.get(heroId);
	}

	/**
	 * Skill row, by skill id: 0 level, 1 level limit, 2 exp, 3 grade*, 4 type*, 5 group*, 6 range
	 * min*, 7 range max*, 8 passive cooldown*, 9 active cooldown*, 10 chance* (plain text, in
	 * hundredths), 11 plus level*, 12 weapon requirement* ("weaponKey:amount"), 13 isAuto (plain
	 * "true"/"false"), 14 levelTr (trained flag), 15 train cost* ("gems,weaponKey:exp"), 16-20
	 * batch1-5. Starred columns come from the skill's node in data/py (attributes grade, type,
	 * group, rangeMin, rangeMax, passiveCooldown, activeCooldown, chance, plusLevel, requirement,
	 * trainCost).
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
	 * with GameUtils.parseIntSafe is written in the encoded form), then etc1, etc2, etc3. Shop rows
	 * (shop table): 0 "shop", 1 buyCnt, 2 buyData. Coupon rows, keyed "post_" + coupon id: 0 type
	 * (plain), 1 rewardYn, 2 begin, 3 end.
	 */
	public String[] getRecord(String id) {
		return records.get(id);
	}

	public void putRecord(String id, String[] row) {
		records.put(id, row);
	}

	public HashMap<String, String[]> getHeroMap() {
		return heroMap;
	}

	public void saveHeroMap(HashMap<String, String[]> map) {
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
		GameSave.getInstance().updateRow("activeTime", "time", Long.toString(time), id);
		double[] row = activeTimes.get(id);
		if (row != null) {
			row[1] = time;
		}
	}

	private void loadHeroes(GameSave save) {
		heroMap.clear();
		topGradeIds.clear();
		ResultSet rs = save.query("hero", null);
		while (rs.next()) {
			String id = rowId(rs);
			JsonValue node = heroTable.get(id);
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
			row[10] = node == null ? "0" : node.getString("rate", "0");
			row[11] = cached(rs.getString("levelLimit"));
			row[12] = stored(rs.getString("itemId1"));
			row[13] = master(node, "attackSpeed");
			row[14] = cached(rs.getString("isLock"));
			for (int i = 0; i < 5; i++) {
				row[15 + i] = cached(rs.getString("opData" + (i + 1)));
				row[21 + i] = cached(rs.getString("batch" + (i + 1)));
			}
			row[20] = stored(rs.getString("itemId2"));
			heroMap.put(id, row);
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
			String[] row = new String[21];
			row[0] = cached(rs.getString("level"));
			row[1] = cached(rs.getString("levelLimit"));
			row[2] = cached(rs.getString("exp"));
			row[3] = master(node, "grade");
			row[4] = master(node, "type");
			row[5] = master(node, "group");
			row[6] = master(node, "rangeMin");
			row[7] = master(node, "rangeMax");
			row[8] = master(node, "passiveCooldown");
			row[9] = master(node, "activeCooldown");
			row[10] = node == null ? "0" : node.getString("chance", "0");
			row[11] = master(node, "plusLevel");
			row[12] = master(node, "requirement");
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
			row[7] = node == null ? "0" : node.getString("petType", "0");
			row[8] = master(node, "restraint");
			row[9] = master(node, "optionValue");
			row[10] = master(node, "buff");
			row[11] = master(node, "rate");
			row[12] = node == null ? "" : node.getString("fly", "");
			for (int i = 0; i < 3; i++) {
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
		String[] columns = null;
		while (rs.next()) {
			if (columns == null) {
				columns = rs.columnNames();
			}
			String[] row = new String[columns.length - 1];
			for (int i = 1; i < columns.length; i++) {
				row[i - 1] = stored(rs.valueAt(i));
			}
			map.put(GameUtils.orEmptyString(rs.getString("id")), row);
		}
		return map;
	}

	private void loadRecords(GameSave save) {
		records.clear();
		ResultSet rs = save.query("dataInfos", null);
		while (rs.next()) {
			String id = rowId(rs);
			JsonValue node = infoTable.get(id);
			JsonValue values = node == null ? null : node.get("values");
			int count = values == null ? 0 : values.size;
			String[] row = new String[5 + count];
			row[0] = stored(rs.getString("type"));
			row[1] = cached(rs.getString("level"));
			for (int i = 0; i < count; i++) {
				row[2 + i] = values.getString(i);
			}
			row[2 + count] = cached(rs.getString("etc1"));
			row[3 + count] = cached(rs.getString("etc2"));
			row[4 + count] = cached(rs.getString("etc3"));
			records.put(id, row);
		}

		rs = save.query("shop", null);
		while (rs.next()) {
			String[] row = { "shop", cached(rs.getString("buyCnt")),
					cached(rs.getString("buyData")) };
			records.put(stored(rs.getString("id")), row);
		}

		// rewardYn and end are stored in the encoded form, begin as plain text.
		rs = save.query("coupon", null);
		while (rs.next()) {
			String[] row = { stored(rs.getString("type")), stored(rs.getString("rewardYn")),
					cached(rs.getString("begin")), stored(rs.getString("end")) };
			records.put("post_" + rowId(rs), row);
		}
	}

	private void loadQuests(GameSave save) {
		questMap.clear();
		ResultSet rs = save.query("quest", null);
		while (rs.next()) {
			String id = stored(rs.getString("id"));
			double[] row = new double[6];
			row[0] = number(rs.getString("level"));
			row[1] = number(rs.getString("data"));
			row[5] = number(rs.getString("finishData"));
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
			return;
		}
		double data = node.getDouble("data", 0);
		String type = node.getString("questType", "");
		int level = (int) row[0];
		if (type.equals("B") || type.equals("C")) {
			row[2] = data * level;
			row[3] = data * (level - 1);
		} else {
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
		GameUtils.putTranslation(id, storedId);
		return id;
	}

	/** A save value as plain text: AES text is decrypted, any other text is returned as stored. */
	private String plain(String value) {
		if (value == null || value.length() == 0) {
			return "";
		}
		try {
			return AesCipher.getInstance().decrypt(value);
		} catch (Throwable notEncrypted) {
			return value;
		}
	}

	/** A save value in the cached (encoded) form. */
	private String cached(String value) {
		return GameUtils.encodeString(plain(value));
	}

	/** A save value kept exactly as stored; SQL NULL becomes "". */
	private String stored(String value) {
		return value == null ? "" : value;
	}

	/** A numeric save value (AES or plain text); an empty or unreadable value counts as 0. */
	private double number(String value) {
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
		return GameUtils.encodeString(node.getString(name, ""));
	}

	// B: camera shake.

	/** True while the camera shakes. A shake started with loop set runs until this is cleared. */
	public boolean shaking = false;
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
		shakeDuration = duration / 1000f;
		shakeDelay = delay / 1000f;
		shakeLoop = loop;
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
		if (shakeDelay > 0f) {
			shakeDelay -= delta;
			return;
		}
		shakeTime += delta;
		if (!shakeLoop && shakeTime >= shakeDuration) {
			shaking = false;
			return;
		}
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
		int index = mode - '1';
		speedScale = index >= 0 && index < speedScales.length ? speedScales[index] : 1f;
	}

	/** A frame's delta (or per-frame step) scaled by the game speed and slow motion. */
	public float scaleDelta(float delta) {
		return delta * (slowMotion ? slowMotionScale : speedScale);
	}

	public void setZoomType(char type) {
		int index = type - '1';
		GameUtils.uiScaleX = index >= 0 && index < zoomScales.length ? zoomScales[index] : 1f;
	}

	// D: finger hints, guide quest, tutorial, notices.

	private FingerHintPointer fingerHint;
	private NoticePanel noticePanel;

	/** The one finger pointer that the pages move to the button they want tapped. */
	public FingerHintPointer getFingerHint() {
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
		pendingGuide = false;
	}

	/** Makes questId the guide quest with the given progress. */
	public void setGuideQuest(String questId, int progress) {
		guideQuestId = questId;
		JsonValue node = questId.length() > 0 ? questTable.get(questId) : null;
		tutorialStep = node == null ? "" : node.getString("tutorialId", "");
		guideQuest[0] = progress;
		guideQuest[1] = node == null ? 0 : node.getInt("data", 0);
		guideQuest[2] = node == null ? 0 : node.getInt("reward", 0);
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
		if (!questId.equals(guideQuestId)) {
			return;
		}
		guideQuest[0] = progress;
		GameSave.getInstance().putString("mainQuestData", Integer.toString(progress));
	}

	/** Whether the guide quest's progress has reached its target. */
	public boolean isTutorialDone() {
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
		float[] shares = new float[stageIds.length];
		for (int i = 0; i < shares.length; i++) {
			shares[i] = 10f / shares.length;
		}
		return shares;
	}

	/** A named on/off mark, kept in the number store as 1 or 0. */
	public void setFlag(String key, boolean on) {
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
		if (rankLabel != null && GameUtils.saveData != null) {
			int rank = GameUtils.saveData.rank;
			rankLabel.setText(rank > 0 ? Integer.toString(rank) : "-");
		}
		if (profileLabel != null) {
			profileLabel.setText(Integer.toString(getPlayerLevel()));
		}
		if (hudBar != null) {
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
		this.mainScreen = screen;
		this.battle = battle;
		this.hero = hero;
		this.heroes = heroes;
		this.units = units;
	}

	/** Whether the equipped flying pet is out: pets bob and use their fly animation. */
	public boolean isPetFlying() {
		return GameSave.getInstance().getValue("batchPetFly").length() > 0;
	}

	/** "1" while the guide quest is the untouched first one (tutorial "first"), else "0". */
	public String firstLaunchFlag() {
		return tutorialStep.equals("first") && guideQuest[0] <= 0 ? "1" : "0";
	}

	/** Opens a main-screen tab as tapping its button does; "battle" is the fifth tab (btn5). */
	public void openScreen(String name) {
		if (name.equals("battle") && mainScreen != null) {
			mainScreen.menuGroup.getButtons().get(4).setChecked(true);
		}
	}

	/** Closes the battle dialogs and the open tab, so a dialog opened next is on top. */
	public void resetDialogs() {
		if (mainScreen != null) {
			mainScreen.closeBattleDialogs();
		}
	}

	/** Sends a menu event to the main screen (MainScreen.handleMenuMark). */
	public void postMenuEvent(String msg, String ref, int value) {
		if (mainScreen != null) {
			mainScreen.handleMenuMark(msg, ref, value);
		}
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
		label.setTouchable(Touchable.disabled);
		return label;
	}

	public Label createGoldLabel() {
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
				return false;
			}
			setTutorialStep(questId, guideQuest[0] + (int) amount);
			return isTutorialDone();
		}
		double[] row = questMap.get(questId);
		if (row == null) {
			return false;
		}
		row[1] += amount;
		if (!questType(questId).equals("P")) {
			GameSave.getInstance().updateRow("quest", "data", questValue(row[1]), questId);
			return row[2] > 0 && row[1] >= row[2];
		}
		boolean levelUp = false;
		while (row[2] > 0 && row[1] >= row[2]) {
			row[1] -= row[2];
			row[0]++;
			setQuestTargets(questId, row);
			levelUp = true;
		}
		GameSave.getInstance().updateRowById("quest", "level", questValue(row[0]), "data", questValue(row[1]),
				questId);
		return levelUp;
	}

	public void addQuestProgress(String questId1, double amount1, String questId2, double amount2) {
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
		if (type.equals("W") && row[0] > 1) {
			return false;
		}
		return claimCount(questId, type, row) > 0;
	}

	/**
	 * How many rewards the quest has open now: the levels reached and not claimed for leveled
	 * quests, else 1 or 0. A "W" row counts its second, ad paid claim too.
	 */
	public int getQuestRewardCount(String questId) {
		double[] row = questMap.get(questId);
		return row == null ? 0 : claimCount(questId, questType(questId), row);
	}

	/** The reward of the quest row (column 4) times the rewards open now. */
	public int getQuestRewardAmount(String questId) {
		double[] row = questMap.get(questId);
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
		int count = getQuestRewardCount(questId);
		if (count <= 0) {
			return false;
		}
		row[0] += isLeveled(questType(questId)) ? count : 1;
		setQuestTargets(questId, row);
		GameSave.getInstance().updateRow("quest", "level", questValue(row[0]), questId);
		return true;
	}

	/** Whether a quest that pays once a period has been claimed (every claim, for "W" rows). */
	public boolean isQuestFinished(String questId) {
		double[] row = questMap.get(questId);
		String type = questType(questId);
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
			if (type.equals("D") || (weekly && type.equals("W"))) {
				double[] row = questMap.get(questId);
				row[0] = 1;
				row[1] = 0;
				row[5] = 0;
				setQuestTargets(questId, row);
				save.updateRowWith3("quest", "level", save.one, "data", save.zero, "finishData", save.zero,
						questId);
			}
		}
	}

	/** Completes the guide quest: its progress is set to its target. */
	public void completeQuest() {
		setTutorialStep(guideQuestId, guideQuest[1]);
	}

	/**
	 * Ends the current step of the guide on the open page: the finger hint and the tutorial notice
	 * leave the screen. MainScreen's quest banner then shows the guide quest's progress, and
	 * animates once it is done.
	 */
	public void advanceQuest() {
		if (fingerHint != null) {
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
		return node == null ? "" : node.getString("questType", "");
	}

	/** Quests of these types pay once per period; the others once per level reached. */
	private boolean isLeveled(String type) {
		return !type.equals("D") && !type.equals("E") && !type.equals("W");
	}

	/** The claims a period allows: two for weekly quests (the second after an ad) but QW0, else one. */
	private int claimLimit(String questId, String type) {
		return type.equals("W") && !questId.equals("QW0") ? 2 : 1;
	}

	private int claimCount(String questId, String type, double[] row) {
		double target = row[2];
		if (target <= 0 || row[1] < target) {
			return 0;
		}
		if (!isLeveled(type)) {
			return row[0] <= claimLimit(questId, type) ? 1 : 0;
		}
		double step = target - row[3];
		return step > 0 ? (int) ((row[1] - row[3]) / step) : 1;
	}

	/** A quest column value in the AES form of the quest table; whole numbers without a fraction. */
	private String questValue(double value) {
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
		return summonLevelExps[Math.min(level, summonLevelExps.length - 1)];
	}

	/** The exp at which a summon level starts: the sum of the levels below it. */
	public int getLevelStartExp(String kind, int level) {
		int start = 0;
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
		if (row == null) {
			return;
		}
		GameSave.getInstance().updateRow("item", "isNew", "", GameUtils.encodeString(itemId));
		row[6] = "";
	}

	/**
	 * Adds a bought costume's option value to the option total it counts toward: "shopcostumef" for
	 * the transform costumes ("shopcostumef...") and the transform lines of costumes h and i
	 * ("shopcostumeh2", "shopcostumei2"), "shopcostume" for the others.
	 */
	public void addPurchase(String costumeId, double value) {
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
			heroIdsByGrade[i] = idsOfGrade(heroTable, i + 1).toArray(String.class);
		}
		petIdsByGrade.clear();
		skillIdsByGrade.clear();
		for (JsonValue node = petTable.child; node != null; node = node.next) {
			idsByGrade(petIdsByGrade, node.getInt("grade", 0)).add(node.name);
		}
		for (JsonValue node = skillTable.child; node != null; node = node.next) {
			idsByGrade(skillIdsByGrade, node.getInt("grade", 0)).add(node.name);
		}
		petOptionStats.clear();
		petOptionStats.putAll(equippedPetOptions());
		extraSkillsUnlocked = true;
		for (int i = 0; i < baseGrowIds.length; i++) {
			String[] row = records.get(baseGrowIds[i]);
			if (row == null || GameUtils.parseIntSafe(row[1]) < Integer.parseInt(row[2])) {
				extraSkillsUnlocked = false;
			}
		}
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
		return Integer.parseInt(GameSave.getInstance().getBatch(kind).substring(5)) - 1;
	}

	/**
	 * The ids placed in the slots of the current team of a kind, by slot: rows whose batch column
	 * (firstColumn + team index) holds a slot number. The skill rows of one slot set only.
	 */
	private String[] teamSlots(HashMap<String, String[]> rows, int firstColumn, String kind, int slots,
			String slotSet) {
		String[] ids = new String[slots];
		for (int i = 0; i < slots; i++) {
			ids[i] = "";
		}
		int column = firstColumn + batchIndex(kind);
		for (Map.Entry<String, String[]> entry : rows.entrySet()) {
			String[] row = entry.getValue();
			String slot = GameUtils.orEmptyString(row[column]);
			if (slot.length() > 0 && (slotSet == null || slotSet(row).equals(slotSet))) {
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
	private int placeInTeam(String table, HashMap<String, String[]> rows, int firstColumn, String kind,
			int slot, String id, String currentId, boolean remove) {
		int index = batchIndex(kind);
		int column = firstColumn + index;
		String held = GameUtils.orEmptyString(rows.get(id)[column]);
		if (remove) {
			setTeamSlot(table, rows, column, "batch" + (index + 1), id, "");
			return held.length() > 0 ? Integer.parseInt(held) : slot;
		}
		if (currentId.length() > 0 && !currentId.equals(id)) {
			setTeamSlot(table, rows, column, "batch" + (index + 1), currentId, held);
		}
		setTeamSlot(table, rows, column, "batch" + (index + 1), id, Integer.toString(slot));
		return slot;
	}

	private void setTeamSlot(String table, HashMap<String, String[]> rows, int column, String name, String id,
			String slot) {
		GameSave.getInstance().updateRow(table, name, slot, GameUtils.getTranslation(id));
		rows.get(id)[column] = GameUtils.encodeString(slot);
	}

	/** The player's level reaches level, or the slot index was bought (the master value idxKey). */
	private boolean slotOpen(int slot, int level, String idxKey) {
		return getPlayerLevel() >= level || slot <= (int) parse(GameSave.getInstance().getValue(idxKey));
	}

	// F: pets.

	private final ObjectMap<Integer, Array<String>> petIdsByGrade = new ObjectMap<Integer, Array<String>>();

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

	/** Puts petId into a slot of the current pet team (see placeInTeam). */
	public void equipPet(int slot, String petId, String currentId, boolean remove) {
		placeInTeam("pet", petMap, 22, "Pet", slot, petId, currentId, remove);
	}

	/** Whether a pet slot is open: by player level, or bought (master batchPetIdx). */
	public boolean isSlotUnlocked(int slot) {
		return slotOpen(slot, slotUnlockLevels[slot], "batchPetIdx");
	}

	/** The flying pet that follows the lead hero (master batchPetFly); "" when none. */
	public String getPetSkill() {
		return GameSave.getInstance().getValue("batchPetFly");
	}

	/**
	 * Brings the stats up to the options of the pets now in the team: the totals applied before
	 * are taken back and the new ones added (the stats loaded with the save count the team's
	 * options, which loadUnits records). Pet row columns 13-18 hold op1, opData1 ... op3, opData3
	 * (option type and value, encoded).
	 */
	public void refreshPetStats() {
		ObjectMap<String, Double> current = equippedPetOptions();
		for (ObjectMap.Entry<String, Double> entry : petOptionStats) {
			addStat(entry.key, -entry.value);
		}
		for (ObjectMap.Entry<String, Double> entry : current) {
			addStat(entry.key, entry.value);
		}
		petOptionStats.clear();
		petOptionStats.putAll(current);
	}

	private ObjectMap<String, Double> equippedPetOptions() {
		ObjectMap<String, Double> totals = new ObjectMap<String, Double>();
		String[] pets = getBatchPetIds();
		for (int p = 0; p < pets.length; p++) {
			String[] row = petMap.get(pets[p]);
			if (row == null) {
				continue;
			}
			for (int i = 0; i < 3; i++) {
				String type = GameUtils.orEmptyString(row[13 + i * 2]);
				if (type.length() > 0) {
					totals.put(type, totals.get(type, 0.0) + GameUtils.parseFloatSafe(row[14 + i * 2]));
				}
			}
		}
		return totals;
	}

	// G: skills.

	private final ObjectMap<Integer, Array<String>> skillIdsByGrade = new ObjectMap<Integer, Array<String>>();

	/** placeholder table: the player level that opens each of the ten skill slots of a set. */
	private final int[] skillSlotLevels = { 1, 1, 10, 20, 30, 40, 50, 60, 70, 80 };

	/** The grow skills that must reach their top level before grow1Skill5 and 6 open. */
	private final String[] baseGrowIds = { "grow1Skill1", "grow1Skill2", "grow1Skill3", "grow1Skill4" };

	/** Whether grow1Skill5 and grow1Skill6 can be raised: grow1Skill1 to 4 are at their top level. */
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

	/** A random skill id of the grade, from the skills of the skill table (node attribute grade). */
	public String getSkillIdByIndex(int grade) {
		return idsByGrade(skillIdsByGrade, grade).random();
	}

	/** The slot set a skill row equips into: "F" for group "F" (column 5), "A" for the others. */
	private String slotSet(String[] skillRow) {
		return GameUtils.orEmptyString(skillRow[5]).equals("F") ? "F" : "A";
	}

	/**
	 * The skills in the ten slots of a slot set ("A" or "F") of the current skill team (master
	 * batchSkill; skill row columns 16-20 are batch1-5).
	 */
	public String[] getSlotKeys(String slotSet) {
		return teamSlots(skillMap, 16, "Skill", 10, slotSet);
	}

	/**
	 * Puts skillId into a slot of its slot set in the current skill team, or takes it out, and
	 * returns the slot that changed (see placeInTeam). The set is the skill's own (slotSet).
	 */
	public int equipSkill(String slotSet, int slot, String skillId, String currentId, boolean remove) {
		return placeInTeam("skill", skillMap, 16, "Skill", slot, skillId, currentId, remove);
	}

	/** Whether a skill slot is open: by player level, or bought (master batchSkillIdx). */
	public boolean isSkillSlotUnlocked(int slot) {
		return slotOpen(slot, skillSlotLevels[slot], "batchSkillIdx");
	}

	/** placeholder table: heroSkillC2's heal and damage-absorb limit in percent, by skill level. */
	public float getSkillValue(int level) {
		return 5f + level * 0.1f;
	}

	// H: weapons.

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
	private final float[] cWeaponSeconds = { 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 4.5f, 5f, 5.5f, 6f, 6.5f, 7f };
	private final int[] cWeaponCounts = { 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7 };

	/**
	 * placeholder table, by the transcend count of an "r" weapon from r25: the two values of its
	 * skill (r25c3, r25b3).
	 */
	private final float[][] rWeaponRates = { { 1f, 100f }, { 1.5f, 150f }, { 2f, 200f }, { 2.5f, 250f },
			{ 3f, 300f }, { 3.5f, 350f }, { 4f, 400f }, { 4.5f, 450f }, { 5f, 500f }, { 5.5f, 550f },
			{ 6f, 600f }, { 6.5f, 650f }, { 7f, 700f } };

	/** A weapon's grade from its number ("s7" is 7): four numbers a grade, 1-4 grade 1. */
	public int getWeaponGrade(int number) {
		return (number + 3) / 4;
	}

	public int[] getHeroSkillValues(int transcend) {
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
		addStat(type, weaponOptionValue(weaponKey, type, 0));
	}

	/**
	 * Equips an owned weapon of a type ("s", "c", "r"; master equipWeaponS/C/R) and moves the
	 * equip effect (first opE entry of the node, attributes type and unit) from the weapon worn
	 * before to this one.
	 */
	public void saveEquip(String weaponType, String optionType, String weaponKey) {
		String column = "equipWeapon" + weaponType.toUpperCase();
		String worn = GameSave.getInstance().getValue(column);
		if (worn.length() > 0) {
			String wornType = weaponOption(worn, "opE");
			addStat(wornType, -weaponOptionValue(worn, wornType, weaponLevel(worn)));
		}
		GameSave.getInstance().putString(column, weaponKey);
		addStat(optionType, weaponOptionValue(weaponKey, optionType, weaponLevel(weaponKey)));
	}

	/** After one enhance step of the worn weapon, adds the step's gain in its equip effect. */
	public void setWeaponTag(String weaponKey, String optionType) {
		int level = weaponLevel(weaponKey);
		addStat(optionType, weaponOptionValue(weaponKey, optionType, level)
				- weaponOptionValue(weaponKey, optionType, level - 1));
	}

	/** The type of the first entry of a weapon node's option list (opE or opH). */
	private String weaponOption(String weaponKey, String list) {
		return GameSave.getInstance().getWeaponTable().get(weaponKey).get(list).get(0).getString("type");
	}

	private double weaponOptionValue(String weaponKey, String type, int level) {
		return calcOptionValue(type, type, Integer.parseInt(weaponKey.substring(1)), level);
	}

	/** The enhance level of an owned weapon (weapon row column 0). */
	private int weaponLevel(String weaponKey) {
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
				ids[Integer.parseInt(slot)] = entry.getKey();
			}
		}
		return ids;
	}

	/** Whether an item slot is open: by promotion (master promotionRound), or bought (batchItemIdx). */
	public boolean isWeaponUnlocked(int slot) {
		return parse(GameSave.getInstance().getValue("promotionRound")) >= slotPromotions[slot]
				|| slot <= (int) parse(GameSave.getInstance().getValue("batchItemIdx"));
	}

	/**
	 * Puts an item into an item slot, or with remove set takes it out of its slot. The item shown
	 * in the slot before moves to the slot the item held, or out. The item table's batch column
	 * holds the slot number, encoded like the rest of the row.
	 */
	public void setItemSlot(int slot, String itemId, String currentId, boolean remove) {
		String held = GameUtils.orEmptyString(itemMap.get(itemId)[4]);
		if (remove) {
			setItemBatch(itemId, "");
			return;
		}
		if (currentId.length() > 0 && !currentId.equals(itemId)) {
			setItemBatch(currentId, held);
		}
		setItemBatch(itemId, Integer.toString(slot));
	}

	private void setItemBatch(String itemId, String slot) {
		String value = GameUtils.encodeString(slot);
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
		return getPlayerLevel() >= playLevels[slot];
	}

	/**
	 * The battle's unit of a team hero, the same actor on every call; null for "". BattleStage
	 * sets it up (initHero) when it takes a slot.
	 */
	public Hero getUnit(String heroId) {
		if (heroId.length() == 0) {
			return null;
		}
		Hero unit = teamUnits.get(heroId);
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
		default: unit = new Hero(); break;
		}
		unit.setName(heroId);
		unit.loadAtlas(0f, 0f);
		return unit;
	}

	/** The equipped hero item of a hero changed: its battle unit reloads its item bonuses. */
	public void saveHero(String heroId) {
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
		for (int k = 1; k <= 5; k++) {
			double total = 0;
			for (String[] row : heroMap.values()) {
				total += GameUtils.calcSkillBonus("hopData" + k, "hopData", GameUtils.parseIntSafe(row[14 + k]),
						GameUtils.parseIntSafe(row[3]));
			}
			setStat("hopData" + k, total);
		}
	}

	/** A hero's star level: the sum of its five option levels (hero row columns 15-19). */
	public int getStarLevel(String heroId) {
		String[] row = heroMap.get(heroId);
		int stars = 0;
		for (int i = 15; i <= 19; i++) {
			stars += GameUtils.parseIntSafe(row[i]);
		}
		return stars;
	}

	/**
	 * placeholder table: crystals for one exp of the hero in a hero slot, by slot level and the
	 * hero's grade - 1.
	 */
	public int getUpgradeCost(int slotLevel, int gradeIndex) {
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
		String id = itemKey + "_" + TimeUtils.millis();
		for (int n = 1; heroItemMap.containsKey(id); n++) {
			id = itemKey + "_" + TimeUtils.millis() + n;
		}
		loadOptionRanges();
		String[] values = new String[heroItemOptions.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = GameUtils.encodeString(rollHeroItemOption(heroItemOptions[i], itemGrade));
		}
		String storedId = GameUtils.encodeString(id);
		String gradeValue = GameUtils.encodeString(grade);
		GameSave.getInstance().insertRow4("heroItem", "id", storedId, "itemId", GameUtils.encodeString(itemKey),
				"level", GameUtils.encodeInt(0), "grade", gradeValue, "batch", "", "isNew",
				GameUtils.encodeString("Y"), "sortData", gradeValue, "opData1", values[0], "opData2", values[1],
				"opData3", values[2], "opData4", values[3]);
		heroItemMap.put(id, new String[] { GameUtils.encodeString(itemKey), GameUtils.encodeInt(0), gradeValue,
				"", "", GameUtils.encodeString("Y"), gradeValue, "", values[0], "", values[1], "", values[2], "",
				values[3], "", "", "", "" });
	}

	/** The hero item options, stored in opData1 to opData4. */
	private final String[] heroItemOptions = { "aha", "ahb", "ahk", "ahe" };

	/** A value drawn from the range row of an option at a grade ("ahb4", "min~max"); "" for none. */
	private String rollHeroItemOption(String option, int grade) {
		for (int r = 0; r < optionRanges.length; r++) {
			if (optionRanges[r][0].equals(option + grade)) {
				String[] range = optionRanges[r][1].split("~");
				float min = Float.parseFloat(range[0]);
				if (!(min > 0)) {
					return "";
				}
				float value = MathUtils.random(min, Float.parseFloat(range[1]));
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
	// ---- end items-runes ----

	// Groups L, R and S: stages and battle progression, combat stats, shrunk names.
	// ---- stages-stats ----
	// ---- end stages-stats ----
}
