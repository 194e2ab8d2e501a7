/*
 * Keeps a player's save state in a local SQL database and in libGDX preferences, and draws
 * weighted random ranks from fixed float tables. loadPreferences runs start-up in order: it
 * decrypts three internal data files into JsonValue tables, creates the schema, seeds or upgrades
 * rows in initDatabase and caches the single master row's encrypted columns in values. Getters
 * decrypt those cached strings, while master setters encrypt a new value, write it with an update
 * on master and put the same string into the cache, so table and cache stay equal. Rank pickers
 * expand one table row into a pool of rank numbers on first use and keep that pool for later
 * picks. Several query builders share one StringBuffer, so their calls must not overlap.
 */
package app.sound;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.math.MathUtils;
import db.DbConnection;
import db.DbException;
import db.DbFactory;
import db.ResultSet;
import app.game.MainGame;
import app.asset.AesCipher;
import app.asset.GameUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Manages a small SQL database. It also preloads the asset tables
// (players/stages/items), manages preference storage, provides helper
// functions for creating/updating rows, and runs SQL scripts.
public class GameSave {

	/**
	 * The object returned by getInstance, created once by the static block when the class loads;
	 * getInstance never builds one itself.
	 */
	private static GameSave instance;

	public static GameSave getInstance() {
		return instance;
	}

	static {
		// Initialize singleton
		instance = new GameSave();
	}

	/**
	 * Opened in loadPreferences and null before that; each preference accessor checks for null and
	 * then returns its default or does nothing.
	 */
	private Preferences preferences;
	/**
	 * Assigned in createTables; every query, update and script below goes through it, so
	 * createTables must run before any of them.
	 */
	private DbConnection database;
	/**
	 * Decrypted from the internal file data/st in loadPreferences and returned whole by
	 * getStageTable.
	 */
	JsonValue stageTable;
	/**
	 * Its skill, hero, pet, quest and dataInfos children are walked by initDatabase to seed a new
	 * database, so it must be loaded before initDatabase runs.
	 */
	JsonValue playerTable;
	/**
	 * Only its weapon child is read here, through getWeaponTable.
	 */
	JsonValue itemTable;
	/**
	 * Assigned in loadPreferences before initDatabase, which needs it for every encodeValue call
	 * and for decrypting dbVersion.
	 */
	private AesCipher cipher;
	/**
	 * Master column name mapped to the encrypted string exactly as stored. Filled from the master
	 * row at the end of initDatabase and updated by each master setter right after its SQL update,
	 * so reads never query the table.
	 */
	private Map<String, String> values;
	/**
	 * Scratch text shared by createTables, initDatabase, queryField and queryWhere; each sets its
	 * length to zero before writing, so one call overwrites whatever another built.
	 */
	StringBuffer sqlBuffer = new StringBuffer();
	/**
	 * Encrypted "0" and "1", set at the start of initDatabase and reused wherever a stored zero or
	 * one is written; read them only after initDatabase has run.
	 */
	public String zero = "";
	public String one = "";
	/**
	 * Set true on a first launch or whenever the isPrivacy preference is not "Y"; initDatabase
	 * clears it and loadPreferences decides it afterward.
	 */
	public boolean showPrivacy = false;

	/**
	 * Fills the seven weight tables. The pickers below turn each weight into about weight*1000
	 * copies of a rank, so a row whose weights sum to 10 fills their 10000-entry pools exactly. In
	 * the warrior, knight and priest tables column 0 starts at 0 and stands for the share left
	 * over from 10, which getForgeRow writes back into it; battle and hero rows carry a real
	 * weight in column 0.
	 */
	public GameSave() {
		// Each row holds the pick weights of ranks 1..6 for one level

		this.stageTable = null;
		this.playerTable = null;
		this.itemTable = null;

		levelTable = new float[][] { { 0, 2.0F, 0.50F, 0, 0, 0 },
				{ 0, 2.2F, 0.80F, 0.14F, 0, 0 },
				{ 0, 2.35F, 1.20F, 0.28F, 0.002F, 0 },
				{ 0, 2.4F, 1.40F, 0.55F, 0.01F, 0.0002F },
				{ 0, 2.45F, 1.60F, 0.80F, 0.06F, 0.0006F },
				{ 0, 2.5F, 2.00F, 1.20F, 0.12F, 0.001F },
				{ 0, 2.55F, 2.50F, 1.35F, 0.154F, 0.005F },
				{ 0, 2.60F, 3.00F, 1.55F, 0.205F, 0.01F },
				{ 0, 2.70F, 3.20F, 1.70F, 0.250F, 0.015F },
				{ 0, 2.80F, 3.50F, 1.85F, 0.305F, 0.02F }
		};

		// Ten levels. Column 5 is kept out of the pool built in getRandomWeaponId and used instead
		// as the chance for rank 6, yet it still counts in getWarriorRemain, so row 0, summing to
		// 2.5, leaves 7.5 for rank 1.
		warriorTable = new float[][] { { 0, 2.0F, 0.50F, 0, 0, 0 },
				{ 0, 2.2F, 0.80F, 0.14F, 0, 0 },
				{ 0, 2.35F, 1.20F, 0.28F, 0.002F, 0 },
				{ 0, 2.4F, 1.40F, 0.55F, 0.01F, 0.0002F },
				{ 0, 2.45F, 1.60F, 0.80F, 0.06F, 0.0006F },
				{ 0, 2.5F, 2.00F, 1.20F, 0.12F, 0.001F },
				{ 0, 2.55F, 2.50F, 1.35F, 0.150F, 0.005F },
				{ 0, 2.60F, 3.00F, 1.55F, 0.180F, 0.01F },
				{ 0, 2.70F, 3.20F, 1.70F, 0.210F, 0.015F },
				{ 0, 2.80F, 3.50F, 1.85F, 0.240F, 0.02F }
		};

		// Row 0 sums to 4.15 over columns 1 to 5, so getKnightRemain(0) is 5.85 and
		// getKnightRank's level-0 pool holds about 5850 ones, 2900 twos, 1100 threes and 150
		// fours, which fills its 10000 entries.
		knightTable = new float[][] { { 0, 2.9F, 1.10F, 0.15F, 0, 0 },
				{ 0, 3.0F, 1.15F, 0.30F, 0.010F, 0 },
				{ 0, 3.1F, 1.20F, 0.45F, 0.020F, 0 },
				{ 0, 3.2F, 1.25F, 0.50F, 0.030F, 0.010F },
				{ 0, 3.3F, 1.30F, 0.55F, 0.040F, 0.015F },
				{ 0, 3.4F, 1.40F, 0.60F, 0.050F, 0.020F },
				{ 0, 3.5F, 1.50F, 0.65F, 0.060F, 0.025F },
				{ 0, 3.6F, 1.60F, 0.70F, 0.080F, 0.030F },
				{ 0, 3.7F, 1.70F, 0.75F, 0.100F, 0.035F },
				{ 0, 3.8F, 1.80F, 0.80F, 0.120F, 0.040F }
		};

		// Row 0 sums to 2.2 over columns 1 to 5, leaving 7.8, so getPriestRank's level-0 pool
		// holds about 7800 ones, 1600 twos and 600 threes.
		priestTable = new float[][] { { 0, 1.6F, 0.6F, 0, 0, 0 },
				{ 0, 1.8F, 0.8F, 0.1F, 0, 0 },
				{ 0, 2.0F, 1.0F, 0.2F, 0.014F, 0 },
				{ 0, 2.2F, 1.2F, 0.3F, 0.020F, 0.006F },
				{ 0, 2.4F, 1.4F, 0.4F, 0.035F, 0.010F },
				{ 0, 2.6F, 1.6F, 0.5F, 0.050F, 0.014F },
				{ 0, 2.8F, 1.8F, 0.6F, 0.070F, 0.018F },
				{ 0, 3.0F, 2.0F, 0.7F, 0.090F, 0.022F },
				{ 0, 3.2F, 2.2F, 0.8F, 0.110F, 0.026F },
				{ 0, 3.4F, 2.4F, 1.0F, 0.130F, 0.030F } };

		// Column 0 is 0 in every row and is skipped by getTowerRank, which maps column c to rank
		// c+1; row 0 sums to 10 over columns 1 to 4 and gives about 6950 twos, 2500 threes, 500
		// fours and 50 fives, and row 9 also sums to 10.
		towerTable = new float[][] { { 0, 6.95F, 2.50F, 0.50F, 0.05F, 0 },
				{ 0, 6.75F, 2.60F, 0.55F, 0.10F, 0 },
				{ 0, 6.55F, 2.70F, 0.60F, 0.15F, 0 },
				{ 0, 6.35F, 2.80F, 0.65F, 0.20F, 0 },
				{ 0, 6.15F, 2.90F, 0.70F, 0.25F, 0 },
				{ 0, 5.90F, 3.00F, 0.80F, 0.30F, 0 },
				{ 0, 5.65F, 3.10F, 0.90F, 0.35F, 0 },
				{ 0, 5.40F, 3.20F, 1.00F, 0.40F, 0 },
				{ 0, 5.15F, 3.30F, 1.10F, 0.45F, 0 },
				{ 0, 4.90F, 3.40F, 1.20F, 0.50F, 0 } };

		// Two identical rows whose six columns sum to 10, so getBattleRank's pool holds about 5600
		// ones, 3420 twos, 800 threes, 160 fours and 20 fives.
		battleTable = new float[][] { { 5.6F, 3.42F, 0.8F, 0.16F, 0.02F, 0 },
				{ 5.6F, 3.42F, 0.8F, 0.16F, 0.02F, 0 } };

		// One row per heroSkillRanks slot, both summing to 10; row 0 gives getSkillRank about 5400
		// ones, 3400 twos, 1000 threes, 150 fours and 50 fives. getForgeRow returns row 0 for type
		// "h" whatever the level.
		heroTable = new float[][] {

		{ 5.4F, 3.40F, 1.00F, 0.15F, 0.05F, 0 },
				{ 4.6F, 3.6F, 1.4F, 0.3F, 0.1F, 0 },
		};

	}

	String[] emptyPair = { "", "" };

	/**
	 * Final only as references: the rows stay writable, and getForgeRow rewrites column 0 of
	 * warrior, knight and priest rows.
	 */
	private final float[][] levelTable;
	private final float[][] warriorTable;
	private final float[][] knightTable;
	private final float[][] priestTable;
	private final float[][] towerTable;
	private final float[][] heroTable;
	private final float[][] battleTable;

	// Active Gdx

	private String[] activeTimeIds = { "adsExp", "adsCoin", "adsItem", "adsShopS", "adsShopC", "adsShopK", "adsShopR",
			"adsMiner", "adsGem", "adsGemFree", "hotTime", "shoptime1", "shoptime2", "shoptime3", "shoptime4",
			"shoptime5", "shoptime6", "shoptime7", "shoptime8", "shoptime9", "shoptime10", "shoptime11", "shoptime12",
			"shoptime13", "shoptime14", "shoptime15", "shoptime16", "shoptime17", "shoptime18", "shoptime19",
			"shoptime20", "shoptime21" };

	// Used in cache tables
	private HashMap<String, Array<Integer>> tableCache = new HashMap<String, Array<Integer>>();

	/**
	 * Filled by getWeaponRank on its first call and not changed afterward.
	 */
	private Array<Integer> weaponRank = new Array<Integer>();

	/**
	 * Four weights summing to 100; the field is public and can be changed from outside.
	 */
	public int[] gradeWeights = { 40, 30, 20, 10 };

	/**
	 * One lazily built pool per heroTable row; its length of 2 matches heroTable, so getSkillRank
	 * only accepts level 0 or 1.
	 */
	private Array<Integer>[] heroSkillRanks = new Array[2];

	/**
	 * Built once from GameData's option rates by getStatRank and reused for every later pick.
	 */
	private Array<Integer> statRanks = new Array<Integer>();

	/**
	 * Builds a 16-entry pool once: 7 ones, 5 twos, 3 threes and a single 4, so Array.random
	 * returns them with odds 7/16, 5/16, 3/16 and 1/16.
	 */
	public int getWeaponRank() {
		if (weaponRank.size <= 0) {
			for (int i = 0; i < 7; i++) {
				weaponRank.add(1);
			}
			for (int i = 0; i < 5; i++) {
				weaponRank.add(2);
			}
			weaponRank.add(3);
			weaponRank.add(3);
			weaponRank.add(3);
			weaponRank.add(4);
			// Trims the backing storage to the 16 entries, since the pool never grows again.
			weaponRank.shrink();
		}

		return weaponRank.random().intValue();
	}

	/** Picks a rank using the rates provided by the game data. */
	public int getStatRank() {
		// Built on the first call only; rates that GameData returns later do not change an
		// existing pool.
		if (statRanks.size == 0) {
			float[] rates = GameData.getInstance().getOptionRates();
			int rank = 0;
			int filled = 0;
			// Each rate r becomes about r*100 copies of its rank number (index plus one), in
			// order, until 1000 entries or the last rate. With rates {5, 3, 2}: 500 ones, then the
			// switch at filled 500 starts rank 2, giving 300 twos and 200 threes, exactly 1000
			// entries.
			for (int n = 0; n < 1000; n++) {
				if (filled >= rates[rank] * 100.0F) {
					rank++;
					if (rank == rates.length) {
						// When the rates run out first, for example if they sum to 6, the pool
						// ends early with about 600 entries.
						break;
					}
					filled = 0;
				}
				filled++;
				statRanks.add(rank + 1);
			}
			statRanks.shrink();
		}
		Integer rank = statRanks.random();
		// Array.random gives null for an empty pool, which is reported as rank 0 instead of being
		// unboxed.
		return rank == null ? 0 : rank;
	}

	/**
	 * Gathers one create-if-not-exists statement per table in sqlBuffer and hands the whole script
	 * to DbFactory.open with the file name db.db3 and version 1, then opens and closes the
	 * connection once. Since each statement uses if not exists, an existing file keeps its tables
	 * and rows; columns added later reach old files through the upgrade steps in initDatabase.
	 */
	public void createTables(MainGame context) throws DbException {
		// The column order here is the order of the positional insert in initDatabase, which has
		// no column list; a column added here needs a value at the same position there, or the
		// value count no longer matches.
		String createMasterTable = ""

				+ "create table if not exists master ( "
				+ "dbVersion text, attendance text,weekMonDate text,weekReward text, idleTime text, bestWave text, wave text"
				+ ",userId text,userNm text,mileage text,userMoney text,userOrderNo text,blockUser text "

				+ ",bossTime text, bossScore text, bossCnt text,bossAdsCnt text, bossRewardDate text "
				+ ",battleDBest text,battleDBestHist text,battleDRewardDate text "
				+ ",battleCRound text, battleRRound text, battleORound text, battleARound text, battleTRound text, battleURound, battleHRound text, battleBRound text "
				+ ",battleE1Round text,battleE2Round text " + ",battleMBest text,battleABest text,battleAReward text "

				+ ",dpsBestData text, dpsRewardLevel text,stageRewardLevel text,dragonLevel text "

				+ ",gold text , gem text, enhanceStone text, magicStone text, redStone text,skillStone text,skillPoint text,crystal text,crystalMagic text, ancientCoin text,runeStone text,runeStoneStep text"

				+ ",keyA text, keyC text, keyD text, keyM text, keyO text, keyR text, keyB text" + ",growPoint text"
				+ ",masteryPoint text, itemShopStone text, itemShopStoneLimit text"

				+ ",attributeStone text,attributeCnt text" + ",monsterFood text,dragonStone text,altarStone text"

				+ ",batchHero text, batchPet text, batchPetFly text, batchSkill text"

				+ ",batchItemIdx text, batchPetIdx text, batchSkillIdx text"

				+ ",equipWeaponS text,equipWeaponC text,equipWeaponR text, equipCostume text, equipTrCostume text "
				+ ",eventCoin text,eventCoinLimit text "

				+ ",minerRound text, minerPick text, minerPickTime text, minerBoom text, minerStone text, mineRewardLevel text "
				+ ",runeStep text,runeTrLevel text,blessIndex text,promotionRound text,promotionType text,promotionGate text, artifactTrLevel text"
				+ ", mainQuestId text, mainQuestData text, minerExpLevel text"
				+ ",pass1Reward1 text, pass1Reward2 text,pass2Reward1 text,pass3Reward1 text "
				+ ",pass2Reward20 text,pass2Reward21 text,pass2Reward22 text,pass2Reward23 text,pass2Reward24 text,pass2Reward25 text,pass2Reward26 text"
				+ ",pass3Reward20 text,pass3Reward21 text,pass3Reward22 text,pass3Reward23 text,pass3Reward24 text,pass3Reward25 text,pass3Reward26 text"
				+ ",battleUReward text " + ",eventPackTime text,beginDate text " + ",userLock text " + ");";
		// Cleared because sqlBuffer is shared and may still hold text from an earlier query.
		sqlBuffer.setLength(0);
		sqlBuffer.append(createMasterTable);
		// Tables keyed by id text PRIMARY KEY reject a second row with the same id, so each seeded
		// id can be inserted only once.
		sqlBuffer.append("create table if not exists activeTime (id text PRIMARY KEY,cnt text,exp text, time text); ");
		sqlBuffer.append(
				"create table if not exists quest ( id text PRIMARY KEY, level text, data text ,finishData text); ");
		sqlBuffer.append(
				"create table if not exists skill (id text PRIMARY KEY, level text, levelLimit text, exp text, levelTr text,isAuto text, batch1 text, batch2 text, batch3 text, batch4 text, batch5 text); ");
		sqlBuffer.append(
				"create table if not exists hero (id text PRIMARY KEY, level text, levelLimit text, exp text,isAuto text, itemId1 text, itemId2 text,opData1 text,opData2 text,opData3 text,opData4 text,opData5 text, batch1 text, batch2 text, batch3 text, batch4 text, batch5 text, isLock text); ");
		sqlBuffer.append(
				"create table if not exists pet (id text PRIMARY KEY, level text, levelLimit text, exp text, batch1 text, batch2 text, batch3 text, batch4 text,isLock text,op1 text, opData1 text, op2 text, opData2 text, op3 text, opData3 text, opDataL1 text, opDataL2 text, opDataL3 text ); ");
		sqlBuffer.append(
				"create table if not exists weapon (id text PRIMARY KEY, level text, levelLimit text, exp text, opData1 text, opData2 text, opData3 text, opDataL1 text, opDataL2 text, opDataL3 text ); ");
		sqlBuffer.append(
				"create table if not exists item (id text PRIMARY KEY,itemId text,level text,levelLimit text,grade text, batch text,isLock text,isNew text, sortBatch text, opChIndex text, op1 text, opData1 text, op2 text, opData2 text, op3 text, opData3 text, op4 text, opData4 text,opChIndex2 text ); ");
		sqlBuffer.append(
				"create table if not exists heroItem (id text PRIMARY KEY,itemId text,level text, grade text, batch text,isLock text,isNew text, sortData text, op1 text, opData1 text, op2 text, opData2 text, op3 text, opData3 text, op4 text, opData4 text, aOp1 text, aOp2 text, aOp3 text, aOp4 text ); ");
		sqlBuffer.append(
				"create table if not exists dataInfos (id text PRIMARY KEY, type text,level text, etc1 text, etc2 text,etc3 text); ");
		sqlBuffer.append("create table if not exists shop (id text PRIMARY KEY,buyCnt text, buyData text); ");
		sqlBuffer.append(
				"create table if not exists coupon ( id text PRIMARY KEY,type text,rewardYn text,begin text,end text ); ");

		// The connection built from this script stays in database for all later calls.
		database = DbFactory.open(context, "db.db3", 1, sqlBuffer.toString(), "");
		database.open();
		database.close();
	}

	/**
	 * Start-up order matters: the cipher and values map must exist before initDatabase encodes
	 * defaults and fills the cache, playerTable must be decrypted before initDatabase walks it,
	 * and createTables must assign database before initDatabase queries it. Preferences come last
	 * and only add first-launch defaults and decide showPrivacy.
	 */
	public void loadPreferences(MainGame context) throws DbException {

		this.cipher = AesCipher.getInstance();
		// A fresh map on each call, so values holds only what initDatabase loads afterward.
		this.values = new HashMap<String, String>();

		// Load the data files
		this.playerTable = AesCipher.getInstance().decryptStream(Gdx.files.internal("data/py").read());
		this.stageTable = AesCipher.getInstance().decryptStream(Gdx.files.internal("data/st").read());
		this.itemTable = AesCipher.getInstance().decryptStream(Gdx.files.internal("data/im").read());

		this.createTables(context);// Create Database
		this.initDatabase();// Insert necessary default values
		// The store name is the build's marketId followed by "Preferences", so each market id
		// keeps its own settings.
		this.preferences = Gdx.app.getPreferences(context.buildConfig.marketId + "Preferences");

		// Without a store the method returns here and showPrivacy keeps the false set by
		// initDatabase.
		if (this.preferences == null) {
			return;
		}

		// First launch
		if (this.preferences.get().size() == 0) {

			// An empty store marks a first launch; sound, music, notifications and both auto-play
			// options start on.
			this.preferences.putBoolean("option_sound", true);
			this.preferences.putBoolean("option_music", true);
			this.preferences.putBoolean("option_notification", true);

			this.preferences.putBoolean("option_playAutoS", true);
			this.preferences.putBoolean("option_playAutoH", true);

			// Merge options for grades 1 to 4 of items, heroes, pets and hero items all start on,
			// e.g. option_itemMergeGrade1 through option_itemMergeGrade4.
			for (int i = 0; i < 4; i++) {
				this.preferences.putBoolean("option_itemMergeGrade" + (i + 1), true);
				this.preferences.putBoolean("option_heroMergeGrade" + (i + 1), true);
				this.preferences.putBoolean("option_petMergeGrade" + (i + 1), true);
				this.preferences.putBoolean("option_heroItemMergeGrade" + (i + 1), true);
			}

			// Plain-text defaults; numeric ones such as lastBestStage are stored as the text "0".
			this.preferences.putString("batch", "batch1");
			this.preferences.putString("lastUserInfoTime", "0");
			this.preferences.putString("lastBestStage", "0");
			this.preferences.putString("lastPlayLevel", "0");
			this.preferences.putString("lastMedalId", "1");
			this.preferences.putString("lastUserInfoCheckTime", "0");
			this.preferences.putString("pushDate", "");

			// option_skill1 to option_skill6 start off; isOption("skill1") reads the first through
			// the same option_ prefix.
			for (int i = 0; i < 6; i++) {
				String key = "skill" + (i + 1);
				this.preferences.putBoolean("option_" + key, false);
			}

			// One flush after all the defaults so they are written together.
			this.preferences.flush();
			// A first launch always asks for the privacy notice, before the isPrivacy check below.
			this.showPrivacy = true;
		}

		// Runs on every launch with a store: an unset isPrivacy reads as an empty string, so
		// anything other than "Y" asks again.
		if (!this.preferences.getString("isPrivacy").equals("Y")) {
			this.showPrivacy = true;
		}

	}

	/**
	 * Returns the stored language, or an empty string when there is no store.
	 */
	public String getLanguage() {

		if (this.preferences != null && this.preferences.getString("language") != null) {
			return this.preferences.getString("language");
		}

		return "";
	}

	/**
	 * Ignored without a store; otherwise written and flushed at once.
	 */
	public void setLanguage(String language) {
		if (this.preferences != null) {
			this.preferences.putString("language", language);
			this.preferences.flush();
		}
	}

	/**
	 * Keys get the option_ prefix, so isOption("sound") reads option_sound set on first launch; an
	 * unset key or a missing store reads as false.
	 */
	public boolean isOption(String key) {
		if (this.preferences != null) {
			return this.preferences.getBoolean("option_" + key, false);
		} else {
			return false;
		}
	}

	public String getPreference(String key) {
		return this.getPreferenceOr(key, "");
	}

	/**
	 * def is returned both for an unset key and when no store exists.
	 */
	public String getPreferenceOr(String key, String def) {
		if (this.preferences != null) {
			return this.preferences.getString(key, def);
		}

		return def;
	}

	/**
	 * Flushes after every single put, so each call writes the store immediately.
	 */
	public void setPreference(String key, String value) {
		if (this.preferences != null) {
			this.preferences.putString(key, value);
			this.preferences.flush();
		}
	}

	/**
	 * Same option_ prefix as isOption, so setOption("music", false) turns off the key set on first
	 * launch.
	 */
	public void setOption(String key, boolean value) {
		if (this.preferences != null) {
			this.preferences.putBoolean("option_" + key, value);
			this.preferences.flush();
		}
	}

	/**
	 * Writes master column batch+index through putString, e.g. index "Hero" updates batchHero, so
	 * the column must exist in master. An exception is printed and swallowed, and since putString
	 * caches only after its update succeeds, the cache keeps the old value.
	 */
	public void putBatch(String index, String value) {
		try {
			this.putString("batch" + index, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getBatch(String index) {
		// Reads the cached batch+index column; GameUtils.orDefault receives "batch1" as the
		// fallback.
		return GameUtils.orDefault(this.getValue("batch" + index), "batch1");
	}

	/**
	 * Increments the attendance counter (wrapping after 20) and stores the reward date.
	 */
	public void updateAttendance(long rewardYmdNow) {
		// Stored as count:date. A count of 20 goes to 21 and wraps to 1, so counts run 1 to 20;
		// "3:x" becomes "4:" plus rewardYmdNow. A missing value reads as "0:0" and becomes "1:"
		// plus the date.
		String value = this.getAttendance();
		String[] temp = value.split(":");
		int cnt = Integer.parseInt(temp[0]) + 1;

		if (cnt > 20) {
			cnt = 1;
		}

		value = String.valueOf(cnt) + ":" + String.valueOf(rewardYmdNow);
		value = this.encodeValue(value);
		// The update has no where clause and so touches every master row; initDatabase seeds
		// exactly one. The cache gets the same encrypted string so getAttendance needs no query.
		database.execute("update master set attendance = '" + value + "'");
		values.put("attendance", value);
	}

	/** Adds to or subtracts from gold, never going below zero. */
	public double changeGold(boolean isPut, double v) {

		// Parsed as a double because this method stores Double.toString output such as "1000.0"; a
		// fresh database stores "1000", which also parses.
		double value = Double.parseDouble(cipher.decrypt(values.get("gold")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		// Example: 1000 minus 1500 gives -500, which is stored and returned as 0.
		if (value < 0) {
			value = 0;
		}

		// Double.toString writes decimal text such as "0.0", or "1.0E10" for large values, so
		// readers of gold must use Double.parseDouble, as getGold does.
		String strValue = this.encodeValue(Double.toString(value));
		database.execute("update master set gold = '" + strValue + "'");
		values.put("gold", strValue);

		return value;
	}

	/** Adds to or subtracts from gems, never going below zero. */
	public long changeGem(boolean isPut, int v) {

		// The int amount is added to a long total, so the balance is not bound by int range.
		long value = Long.parseLong(cipher.decrypt(values.get("gem")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		// value is boxed as a Long here, so encodeValue writes it with Long.toString before
		// encrypting.
		String strValue = this.encodeValue(value);
		database.execute("update master set gem = '" + strValue + "'");
		values.put("gem", strValue);

		return value;
	}

	/** Adds to or subtracts from grow points, never going below zero. */
	public int changeGrowPoint(boolean isPut, int v) {

		// Grow points use int arithmetic and return an int, unlike most counters here, which use
		// long.
		int value = Integer.parseInt(cipher.decrypt(values.get("growPoint")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set growPoint = '" + strValue + "'");
		values.put("growPoint", strValue);

		return value;
	}

	/** Adds to or subtracts from skill stones, never going below zero. */
	public long changeSkillStone(boolean isPut, long v) {

		// Same read, adjust, clamp and write steps as changeGold, but the stored text must be a
		// whole number for Long.parseLong.
		long value = Long.parseLong(cipher.decrypt(values.get("skillStone")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		// Table and cache receive the same encrypted string, in that order; if the update throws,
		// the cache is left unchanged.
		String strValue = this.encodeValue(value);
		database.execute("update master set skillStone = '" + strValue + "'");
		values.put("skillStone", strValue);

		return value;
	}

	/** Adds to or subtracts from skill points, never going below zero. */
	public long changeSkillPoint(boolean isPut, long v) {

		// The same stored text is what getSkillPoint decrypts and formats.
		long value = Long.parseLong(cipher.decrypt(values.get("skillPoint")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set skillPoint = '" + strValue + "'");
		values.put("skillPoint", strValue);

		return value;
	}

	/** Adds to or subtracts from crystals, never going below zero. */
	public long changeCrystal(boolean isPut, long v) {

		long value = Long.parseLong(cipher.decrypt(values.get("crystal")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set crystal = '" + strValue + "'");
		values.put("crystal", strValue);

		return value;
	}

	/** Adds to or subtracts from enhance stones, never going below zero. */
	public long changeEnhanceStone(boolean isPut, long v) {

		// The column enhanceStone and the cache key share one name, which each of these counter
		// methods relies on.
		long value = Long.parseLong(cipher.decrypt(values.get("enhanceStone")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set enhanceStone = '" + strValue + "'");
		values.put("enhanceStone", strValue);

		return value;
	}

	/** Adds to or subtracts from dragon stones, never going below zero. */
	public long changeDragonStone(boolean isPut, long v) {

		// dragonStone reaches old files through the version-12 upgrade block, so this method needs
		// that block to have run.
		long value = Long.parseLong(cipher.decrypt(values.get("dragonStone")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set dragonStone = '" + strValue + "'");
		values.put("dragonStone", strValue);

		return value;
	}

	/** Adds to or subtracts from altar stones, never going below zero. */
	public long changeAltarStone(boolean isPut, long v) {

		// altarStone reaches old files through the version-19 upgrade block.
		long value = Long.parseLong(cipher.decrypt(values.get("altarStone")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set altarStone = '" + strValue + "'");
		values.put("altarStone", strValue);

		return value;
	}

	/** Adds to or subtracts from rune stones, never going below zero. */
	public long changeRuneStone(boolean isPut, long v) {

		// A v of 0 rewrites the same balance.
		long value = Long.parseLong(cipher.decrypt(values.get("runeStone")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set runeStone = '" + strValue + "'");
		values.put("runeStone", strValue);

		return value;
	}

	/** Adds to or subtracts from rune stone steps, never going below zero. */
	public long changeRuneStoneStep(boolean isPut, long v) {

		long value = Long.parseLong(cipher.decrypt(values.get("runeStoneStep")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set runeStoneStep = '" + strValue + "'");
		values.put("runeStoneStep", strValue);

		return value;
	}

	/** Adds to or subtracts from magic stones, never going below zero. */
	public long changeMagicStone(boolean isPut, long v) {

		// getMagicStone reads this whole-number text with Double.parseDouble, which accepts it.
		long value = Long.parseLong(cipher.decrypt(values.get("magicStone")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);

		database.execute("update master set magicStone = '" + strValue + "'");
		values.put("magicStone", strValue);

		return value;
	}

	/** Adds to or subtracts from miner stones, never going below zero. */
	public long changeMinerStone(boolean isPut, long v) {

		long value = Long.parseLong(cipher.decrypt(values.get("minerStone")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set minerStone = '" + strValue + "'");
		values.put("minerStone", strValue);

		return value;
	}

	/** Adds to or subtracts from red stones, never going below zero. */
	public long changeRedStone(boolean isPut, long v) {

		long value = Long.parseLong(cipher.decrypt(values.get("redStone")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set redStone = '" + strValue + "'");
		values.put("redStone", strValue);

		return value;
	}

	/** Adds to or subtracts from monster food, never going below zero. */
	public long changeMonsterFood(boolean isPut, long v) {

		// monsterFood reaches old files through the version-4 upgrade block.
		long value = Long.parseLong(cipher.decrypt(values.get("monsterFood")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set monsterFood = '" + strValue + "'");
		values.put("monsterFood", strValue);

		return value;
	}

	/** Adds to or subtracts from mileage, never going below zero. */
	public long changeMileage(boolean isPut, int v) {

		// Takes an int amount but keeps a long total.
		long value = Long.parseLong(cipher.decrypt(values.get("mileage")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set mileage = '" + strValue + "'");
		values.put("mileage", strValue);

		return value;
	}

	/** Adds to or subtracts from ancient coins, never going below zero. */
	public long changeAncientCoin(boolean isPut, long v) {

		// getAncientCoin reads this text with Double.parseDouble.
		long value = Long.parseLong(cipher.decrypt(values.get("ancientCoin")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set ancientCoin = '" + strValue + "'");
		values.put("ancientCoin", strValue);

		return value;
	}

	/**
	 * Adds to or subtracts from the given master column, never going below zero.
	 * Gold is delegated to changeGold and yields 0.
	 */
	public long changeCurrency(String type, boolean isPut, long v) {

		// Gold goes through changeGold because its stored text can be decimal, such as "1000.0",
		// which Long.parseLong below would reject.
		if (type.equals("gold")) {
			this.changeGold(isPut, v);
			return 0;
		}

		// type names both the cache key and the master column, so it must be an exact master
		// column name whose stored text is a whole number.
		long value = Long.parseLong(cipher.decrypt(values.get(type)));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		StringBuffer sb = new StringBuffer();
		// Builds update master set <type> ='<encrypted>'; with type keyA, a stored 3, v 2 and
		// isPut true it writes the encrypted "5" and returns 5.
		sb.append("update master set ").append(type).append(" ='").append(strValue).append("'");
		database.execute(sb.toString());
		values.put(type, strValue);

		return value;
	}

	/** Adds to or subtracts from item shop stones, never going below zero. */
	public int changeItemShopStone(boolean isPut, int v) {

		// Int arithmetic and an int result, like changeGrowPoint.
		int value = Integer.parseInt(cipher.decrypt(values.get("itemShopStone")));

		if (isPut) {
			value += v;
		} else {
			value -= v;
		}

		if (value < 0) {
			value = 0;
		}

		String strValue = this.encodeValue(value);
		database.execute("update master set itemShopStone = '" + strValue + "'");
		values.put("itemShopStone", strValue);

		return value;
	}

	/** Records the idle time. */
	public void setIdleTime(String idleTime) {
		// Stored as given; getIdleTime reads it with Long.parseLong, so callers pass whole-number
		// text.
		String value = this.encodeValue(idleTime);
		database.execute("update master set idleTime = '" + value + "'");
		values.put("idleTime", value);
	}

	public long getIdleTime() {
		// Returns 0 when the column is not cached; there is no try block, so a decrypt or parse
		// failure propagates to the caller.
		if (this.values.get("idleTime") != null) {
			return Long.parseLong(this.cipher.decrypt(this.values.get("idleTime")));
		}
		return 0L;
	}

	/** Deletes the rows whose key field has the given value. */
	public void deleteRow(String table, String key_field, String value) {
		// Builds delete from <table> where <key_field>='<value>'; value goes between quotes
		// exactly as given, so it must match the stored form, which is the encrypted id in the
		// skill, hero, pet, weapon and dataInfos tables.
		StringBuffer sb = new StringBuffer();
		sb.append("delete from ").append(table).append(" where ");
		sb.append(key_field).append("='").append(value).append("' ");
		database.execute(sb.toString());
	}

	/** Updates one column of the row with the given id. */
	public void updateRow(String table, String column, String field, String key) {
		// Matches on the id column only, with the same stored-form rule as deleteRow: quest, shop
		// and activeTime ids are plain text, while skill, hero, pet, weapon and dataInfos ids are
		// encrypted.
		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(table).append(" set ");
		sb.append(column).append("='").append(field).append("' ");
		sb.append("where id='").append(key).append("'");
		database.execute(sb.toString());
	}

	/** Updates one column of the rows whose key field has the given value. */
	public void updateRowWhere(String table, String column, String field, String keyField, String key) {
		// updateRowWhere("dataInfos", "level", zero, "type", "eventS") builds update dataInfos set
		// level='<zero>' where type='eventS', resetting every eventS row the way the upgrade steps
		// do.
		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(table).append(" set ");
		sb.append(column).append("='").append(field).append("' ");
		sb.append("where ").append(keyField).append("='").append(key).append("'");
		database.execute(sb.toString());
	}

	/** Updates two columns of the row with the given id. */
	public void updateRowById(String table, String column, String field, String column2, String field2, String key) {
		// One statement, so both columns change together, e.g. update hero set level='a',exp='b'
		// where id='k'.
		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(table).append(" set ");
		sb.append(column).append("='").append(field).append("',");
		sb.append(column2).append("='").append(field2).append("' ");
		sb.append("where id='").append(key).append("'");
		database.execute(sb.toString());
	}

	/** Updates three columns of the row with the given id. */
	public void updateRowWith3(String table, String column, String field, String column2, String field2, String column3,
			String field3, String key) {
		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(table).append(" set ");
		sb.append(column).append("='").append(field).append("',");
		sb.append(column2).append("='").append(field2).append("',");
		sb.append(column3).append("='").append(field3).append("' ");
		sb.append("where id='").append(key).append("'");
		database.execute(sb.toString());
	}

	/** Updates four columns of the row with the given id. */
	public void updateRowWith4(String table, String column, String field, String column2, String field2, String column3,
			String field3, String column4, String field4, String key

	) {
		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(table).append(" set ");
		sb.append(column).append("='").append(field).append("',");
		sb.append(column2).append("='").append(field2).append("',");
		sb.append(column3).append("='").append(field3).append("',");
		sb.append(column4).append("='").append(field4).append("' ");
		sb.append("where id='").append(key).append("'");
		database.execute(sb.toString());
	}

	/** Updates five columns of the row with the given id. */
	public void updateRowWith5(String table, String column, String field, String column2, String field2, String column3,
			String field3, String column4, String field4, String column5, String field5, String key

	) {
		StringBuffer sb = new StringBuffer();
		sb.append("update ").append(table).append(" set ");
		sb.append(column).append("='").append(field).append("',");
		sb.append(column2).append("='").append(field2).append("',");
		sb.append(column3).append("='").append(field3).append("',");
		sb.append(column4).append("='").append(field4).append("',");
		sb.append(column5).append("='").append(field5).append("' ");
		sb.append("where id='").append(key).append("'");
		database.execute(sb.toString());
	}

	/** Inserts a row with three columns. */
	public void insertRow(String table, String column, String field, String column2, String field2, String column3,
			String field3) {
		// Columns not named are left null; buyShop uses this to fill only id, buyCnt and buyData
		// of a shop row.
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(table).append(" (");
		sb.append(column).append(",");
		sb.append(column2).append(",");
		sb.append(column3).append(") ");
		sb.append("values('").append(field).append("','");
		sb.append(field2).append("','").append(field3).append("')");
		database.execute(sb.toString());

	}

	/** Inserts a row with five columns. */
	public void insertRow2(String table, String column, String field, String column2, String field2, String column3,
			String field3, String column4, String field4, String column5, String field5) {
		// Column names and values are paired by position: column2 goes with field2, and so on.
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(table).append(" (");
		sb.append(column).append(",");
		sb.append(column2).append(",");
		sb.append(column3).append(",");
		sb.append(column4).append(",");
		sb.append(column5).append(") ");
		sb.append("values('").append(field).append("','");
		sb.append(field2).append("','").append(field3).append("','");
		sb.append(field4).append("','").append(field5).append("')");
		database.execute(sb.toString());
	}

	/** Inserts a row with six columns. */
	public void insertRow3(String table, String column, String field, String column2, String field2, String column3,
			String field3, String column4, String field4, String column5, String field5, String column6, String field6) {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(table).append(" (");
		sb.append(column).append(",");
		sb.append(column2).append(",");
		sb.append(column3).append(",");
		sb.append(column4).append(",");
		sb.append(column5).append(",");
		sb.append(column6).append(") ");
		sb.append("values('").append(field).append("','");
		sb.append(field2).append("','").append(field3).append("','");
		sb.append(field4).append("','").append(field5).append("','");
		sb.append(field6).append("')");
		database.execute(sb.toString());
	}

	/** Inserts a row with eleven columns. */
	public void insertRow4(String table, String column, String field, String column2, String field2, String column3,
			String field3, String column4, String field4, String column5, String field5, String column6, String field6,
			String column7, String field7, String column8, String field8, String column9, String field9, String column10,
			String field10, String column11, String field11) {
		// Eleven columns and eleven values, paired by position in the same way.
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ").append(table).append(" (");
		sb.append(column).append(",");
		sb.append(column2).append(",");
		sb.append(column3).append(",");
		sb.append(column4).append(",");
		sb.append(column5).append(",");
		sb.append(column6).append(",");
		sb.append(column7).append(",");
		sb.append(column8).append(",");
		sb.append(column9).append(",");
		sb.append(column10).append(",");
		sb.append(column11).append(") ");

		sb.append("values('").append(field).append("','");
		sb.append(field2).append("','").append(field3).append("','");
		sb.append(field4).append("','").append(field5).append("','");
		sb.append(field6).append("','").append(field7).append("','");
		sb.append(field8).append("','").append(field9).append("','");
		sb.append(field10).append("','").append(field11).append("')");
		database.execute(sb.toString());
	}

	// Get the value of a column

	public String queryField(String table, String section, String key_field) {
		// Selects one column of the row with the given id and returns it as stored, not decrypted,
		// or an empty string when no row matches; only the first row is read.
		sqlBuffer.setLength(0);
		sqlBuffer.append("SELECT ").append(section).append(" from ");
		sqlBuffer.append(table).append(" where id='").append(key_field).append("'");
		ResultSet rs = database.query(sqlBuffer.toString());
		if (rs.next()) {
			return rs.getString(section);
		} else {
			return "";
		}
	}

	/**
	 * Select Query
	 * 
	 * @param table
	 * @param field
	 * @return
	 */
	public ResultSet query(String table, String field) {
		// A null where clause selects the whole table.
		return this.queryWhere(table, field, null);
	}

	public ResultSet queryWhere(String table, String field, String where) {
		// Resets the shared buffer, so any SQL left there by queryField or initDatabase is
		// discarded.
		sqlBuffer.setLength(0);

		if (field == null) {
			field = " * ";
		}

		sqlBuffer.append("SELECT ").append(field).append(" from ").append(table);

		// where is appended right after the table name with no space or keyword, so callers pass
		// text such as " where id='QC0'", giving SELECT  *  from quest where id='QC0'.
		if (where != null) {
			sqlBuffer.append(where);
		}

		return database.query(sqlBuffer.toString());
	}

	/**
	 * Runs one statement through execute, while execScript splits its text on ';'.
	 */
	public void execSql(String sql) {
		this.database.execute(sql);
	}

	/**
	 * Get enhancement setting
	 * 
	 * @param level
	 */
	public float[] getForgeRow(String weaponType, int level) {

		// Returns the live row, not a copy, so callers share later writes. For "k" and "p", column
		// 0 is rewritten on each call with 10 minus columns 1 to 5, e.g. 5.85 for knight level 0.
		// level is not clamped here and must be 0 to 9 for these tables.
		if (weaponType.equals("k")) {
			// Update remaining share
			this.knightTable[level][0] = getInstance().getKnightRemain(level);
			return this.knightTable[level];
		} else if (weaponType.equals("p")) {
			this.priestTable[level][0] = getInstance().getFreePoints(level);
			return this.priestTable[level];
		} else if (weaponType.equals("h")) {
			// Hero rows are not chosen by level; row 0 is returned for any level.
			return this.heroTable[0];
		} else if (weaponType.equals("t")) {
			// Tower rows are returned as initialized, with 0 in column 0.
			return this.towerTable[level];
		}

		// Any type other than k, p, h or t lands here; warrior level 0 gets 7.5 in column 0.
		this.warriorTable[level][0] = getInstance().getWarriorRemain(level);
		return this.warriorTable[level];
	}

	/**
	 * Battle Array Settings
	 * 
	 * @param level
	 */
	public float[] getBattleRow(int level) {
		// battleTable has two rows, so level must be 0 or 1; the live row is returned.
		return this.battleTable[level];
	}

	public JsonValue getWeaponTable() {
		// Child named weapon of the decrypted item table; JsonValue.get gives null when the child
		// is absent.
		return this.itemTable.get("weapon");
	}

	public JsonValue getStageTable() {
		return this.stageTable;
	}

	public JsonValue getHeroTable() {
		// Hero, skill and pet tables are children of the same decrypted player table that
		// initDatabase walks when seeding.
		return this.playerTable.get("hero");
	}

	public JsonValue getSkillTable() {
		return this.playerTable.get("skill");
	}

	public JsonValue getPetTable() {
		return this.playerTable.get("pet");
	}

	public JsonValue getPlayerTable() {
		return this.playerTable;
	}

	public float[][] getKnightTable() {
		return this.knightTable;
	}

	public float[][] getPriestTable() {
		return this.priestTable;
	}

	public float[][] getPriestRows() {
		return this.priestTable;
	}

	public float[][] getWarriorTable() {
		return this.warriorTable;
	}

	/**
	 * Indexes heroTable by level, so only 0 and 1 are valid.
	 */
	public float[] getSkillRow(int level) {
		return this.heroTable[level];
	}

	/**
	 * Sums columns 1 to 5 and skips column 0, so the value getForgeRow stores there never feeds
	 * into the next call. Knight row 9 sums to 6.56, leaving 3.44.
	 */
	public float getKnightRemain(int level) {
		float nTemp = 0.0F;
		for (int i = 0; i < this.knightTable[level].length; i++) {
			if (i > 0) {
				nTemp += this.knightTable[level][i];
			}
		}
		return 10.0F - nTemp;
	}

	/**
	 * Column 5 counts here although getRandomWeaponId rolls it apart from the pool, so it still
	 * lowers the rank-1 share; warrior row 9 sums to 8.41, leaving 1.59.
	 */
	public float getWarriorRemain(int level) {
		float nTemp = 0.0F;
		for (int i = 0; i < this.warriorTable[level].length; i++) {
			if (i > 0) {
				nTemp += this.warriorTable[level][i];
			}
		}
		return 10.0F - nTemp;
	}

	/**
	 * The priest counterpart of getKnightRemain; priest row 9 sums to 6.96, leaving 3.04.
	 */
	public float getFreePoints(int level) {
		float nTemp = 0.0F;
		for (int i = 0; i < this.priestTable[level].length; i++) {
			if (i > 0) {
				nTemp += this.priestTable[level][i];
			}
		}
		return 10.0F - nTemp;
	}

	/** Picks a rank for the tower table, building and caching the weighted pool on first use. */
	public int getTowerRank(int level) {
		// Levels at or beyond the last row use row 9; level must not be negative.
		if (level >= this.towerTable.length - 1) {
			level = this.towerTable.length - 1;
		}
		// Pools are cached under a table letter plus level, such as "t3", "p3", "k3", "w3" and
		// "battle3", so each table and level is built once per run and later edits to the float
		// rows do not reach an existing pool.
		Array<Integer> ranks = tableCache.get("t" + level);
		if (ranks == null) {
			ranks = new Array<Integer>();
			tableCache.put("t" + level, ranks);
			int filled = 0;
			// Starts at column 1 because tower column 0 is not a weight; column c becomes rank
			// c+1, so tower ranks start at 2.
			int rank = 1;
			for (int n = 0; n < 10000; n++) {
				float[] row = this.towerTable[level];
				// A column contributes about row[c]*1000 copies before the next begins; the loop
				// ends at 10000 entries or after the last column, whichever comes first.
				if (filled >= row[rank] * 1000.0F) {
					rank++;
					if (rank == row.length) {
						break;
					}
					filled = 0;
				}
				filled++;
				ranks.add(rank + 1);
			}
			ranks.shrink();
		}
		return ranks.random();
	}

	/** Picks a rank for the hero skill table, building the weighted pool on first use. */
	public int getSkillRank(int level) {
		// The pool lives in heroSkillRanks rather than tableCache, and level indexes both that
		// array and heroTable without clamping.
		if (heroSkillRanks[level] == null) {
			heroSkillRanks[level] = new Array<Integer>();
			// Starts at column 0 because hero column 0 is a real weight, so hero ranks start at 1.
			int rank = 0;
			int filled = 0;
			for (int n = 0; n < 10000; n++) {
				float[] row = this.heroTable[level];
				if (filled >= row[rank] * 1000.0F) {
					rank++;
					if (rank == row.length) {
						break;
					}
					filled = 0;
				}
				filled++;
				heroSkillRanks[level].add(rank + 1);
			}
			heroSkillRanks[level].shrink();
		}
		return heroSkillRanks[level].random().intValue();
	}

	/** Picks a rank for the priest table; rank 1 takes the remaining share. */
	public int getPriestRank(int level) {
		// Clamped to the last row like getTowerRank.
		if (level >= this.priestTable.length - 1) {
			level = this.priestTable.length - 1;
		}
		Array<Integer> ranks = tableCache.get("p" + level);
		if (ranks == null) {
			ranks = new Array<Integer>();
			tableCache.put("p" + level, ranks);
			// Rank 1 takes the leftover share, 10 minus columns 1 to 5, scaled by 1000; level 0
			// leaves 7.8, so about 7800 ones come first.
			float remain = getFreePoints(level) * 1000.0F;
			int rank = 0;
			int filled = 0;
			for (int n = 0; n < 10000; n++) {
				// In rank 0 the test uses that leftover instead of column 0, so whatever
				// getForgeRow wrote there has no effect; rank 0 is never the last column, so this
				// branch needs no break.
				if (rank == 0) {
					if (filled >= remain) {
						rank++;
						filled = 0;
					}
				} else {
					float[] row = this.priestTable[level];
					// From rank 1 on, column c gives about row[c]*1000 copies of rank c+1, e.g.
					// 1600 twos and 600 threes for level 0.
					if (filled >= row[rank] * 1000.0F) {
						rank++;
						if (rank == row.length) {
							break;
						}
						filled = 0;
					}
				}
				filled++;
				ranks.add(rank + 1);
			}
			ranks.shrink();
		}
		return ranks.random();
	}

	/** Picks a rank for the knight table; rank 1 takes the remaining share. */
	public int getKnightRank(int level) {
		if (level >= this.knightTable.length - 1) {
			level = this.knightTable.length - 1;
		}
		Array<Integer> ranks = tableCache.get("k" + level);
		if (ranks == null) {
			ranks = new Array<Integer>();
			tableCache.put("k" + level, ranks);
			// Knight level 0 leaves 5.85, so about 5850 ones start the pool.
			float remain = getKnightRemain(level) * 1000.0F;
			int rank = 0;
			int filled = 0;
			for (int n = 0; n < 10000; n++) {
				if (rank == 0) {
					if (filled >= remain) {
						rank++;
						filled = 0;
					}
				} else {
					float[] row = this.knightTable[level];
					if (filled >= row[rank] * 1000.0F) {
						rank++;
						if (rank == row.length) {
							break;
						}
						filled = 0;
					}
				}
				filled++;
				ranks.add(rank + 1);
			}
			ranks.shrink();
		}
		return ranks.random();
	}

	/** Builds a weapon id from the prefix and a rank picked from the warrior table and the weapon rank. */
	public String getRandomWeaponId(String prefix, int level) {
		if (level >= this.warriorTable.length - 1) {
			level = this.warriorTable.length - 1;
		}
		Array<Integer> ranks = tableCache.get("w" + level);
		if (ranks == null) {
			ranks = new Array<Integer>();
			tableCache.put("w" + level, ranks);
			// Warrior level 0 leaves 7.5, so the pool starts with about 7500 ones, then 2000 twos
			// and 500 threes.
			float remain = getWarriorRemain(level) * 1000.0F;
			int rank = 0;
			int filled = 0;
			for (int n = 0; n < 10000; n++) {
				if (rank == 0) {
					if (filled >= remain) {
						rank++;
						filled = 0;
					}
				} else {
					float[] row = this.warriorTable[level];
					if (filled >= row[rank] * 1000.0F) {
						rank++;
						// Stops when rank reaches column 5, so the pool holds ranks 1 to 5 at
						// most; rank 6 comes only from the separate roll below.
						if (rank == row.length - 1) {
							break;
						}
						filled = 0;
					}
				}
				filled++;
				ranks.add(rank + 1);
			}
			ranks.shrink();
		}
		// When GameUtils.rollChance accepts column 5 of the row, rank 6 is used instead of a pool
		// pick. The rank is then multiplied by 4, so rank r marks the top of the block r*4-3 to
		// r*4.
		int number = (GameUtils.rollChance(this.warriorTable[level][5]) ? 6 : ranks.random().intValue()) * 4;
		int weaponRank = getWeaponRank();
		// Weapon rank 4 keeps the top of the block, and ranks 3, 2 and 1 step down by 1, 2 and 3;
		// rank 2 with weapon rank 3 gives 8 - 1 = 7, so the result is prefix + "7". Weapon rank 1,
		// the most likely at 7/16, gives the bottom of the block.
		if (weaponRank != 4) {
			if (weaponRank == 3) {
				number--;
			} else if (weaponRank == 2) {
				number -= 2;
			} else {
				number -= 3;
			}
		}
		return prefix + number;
	}

	/** Picks a battle rank, capped at maxRank. */
	public int getBattleRank(int level, int maxRank) {
		// level is not clamped and battleTable has two rows, so only 0 and 1 are valid.
		Array<Integer> ranks = tableCache.get("battle" + level);
		if (ranks == null) {
			ranks = new Array<Integer>();
			tableCache.put("battle" + level, ranks);
			// Starts at column 0 because battle column 0 is a real weight.
			int rank = 0;
			int filled = 0;
			for (int n = 0; n < 10000; n++) {
				float[] row = this.battleTable[level];
				if (filled >= row[rank] * 1000.0F) {
					rank++;
					if (rank == row.length) {
						break;
					}
					filled = 0;
				}
				filled++;
				ranks.add(rank + 1);
			}
			ranks.shrink();
		}
		int value = ranks.random();
		// With maxRank 3, picks of 4 or 5 both return 3, so the cap folds the higher ranks into
		// it.
		return value <= maxRank ? value : maxRank;
	}

	/** Picks a random id of the given grade. */
	public String getRandomGradeId(int grade) {
		String id;
		if (grade <= 5) {
			// Grades 1 to 5 index heroIdsByGrade at grade - 1; anything above 5 uses topGradeIds. Grade
			// 0 or below has no row.
			String[] ids = GameData.getInstance().heroIdsByGrade[grade - 1];
			// MathUtils.random(0, n) includes both ends, so every id in the row can be picked.
			id = ids[MathUtils.random(0, ids.length - 1)];
		} else {
			// Grades above 5 draw from topGradeIds through Array.random.
			id = GameData.getInstance().topGradeIds.random();
		}
		return id;
	}

	/** Picks a random id of a grade chosen from the hero skill table. */
	public String getRandomSkillGradeId(int level) {
		// The grade comes from the hero skill pool for level, so level must be 0 or 1.
		int grade = getSkillRank(level);
		String id;
		if (grade <= 5) {
			String[][] gradeIds = GameData.getInstance().heroIdsByGrade;
			// Converts the 1-based grade to a row index of heroIdsByGrade.
			grade--;
			String[] ids = gradeIds[grade];
			id = ids[MathUtils.random(0, ids.length - 1)];
		} else {
			id = GameData.getInstance().topGradeIds.random();
		}
		return id;
	}

	/**
	 * Gets the value corresponding to the key.
	 * 
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		return this.getValueOr(key, "");
	}

	/**
	 * Decrypts the cached string when present; any exception during decryption returns defValue
	 * instead of propagating.
	 */
	public String getValueOr(String key, String defValue) {
		try {
			String value = defValue;

			if (this.values.get(key) != null) {
				value = this.cipher.decrypt(this.values.get(key));
			}

			return value;
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * Tests the stored encrypted string, not its decrypted value.
	 */
	public boolean hasValue(String key) {
		return this.values.get(key) != null && this.values.get(key).length() > 0;
	}

	/** Decrypted value of the key, optionally formatted with the given number of digits. */
	public String getAmount(String key, boolean isComma, int digits) {

		// Starts at "0" so a failed decrypt returns "0". If decryption works but the text is not a
		// whole number, formatting throws and the plain decrypted text comes back; gold stored as
		// "1000.0" therefore returns unformatted here, while getGold parses it as a double.
		String remainCount = "0";

		try {
			remainCount = this.cipher.decrypt(this.values.get(key));
			if (isComma) {
				remainCount = GameUtils.formatLargeNumber(Long.parseLong(remainCount), digits);
			}
		} catch (Exception e) {
		}

		return remainCount;
	}

	/**
	 * Defaults to "0:0" so updateAttendance can always split on ':' and parse the first part.
	 */
	public String getAttendance() {
		String value = "0:0";
		if (this.values.get("attendance") != null) {
			value = this.cipher.decrypt(this.values.get("attendance"));
		}
		return value;
	}

	/**
	 * Formats with 6 digits through GameUtils.formatLargeNumber; a decrypt failure leaves "0" and
	 * a parse failure leaves the decrypted text.
	 */
	public String getSkillPoint(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("skillPoint"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Long.parseLong(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getSkillStone(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("skillStone"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Long.parseLong(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getCrystal(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("crystal"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Long.parseLong(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Parsed as a double because changeGold stores decimal text such as "1000.0".
	 */
	public String getGold(boolean isComma) {

		String value = "0";

		try {

			value = this.cipher.decrypt(this.values.get("gold"));

			if (isComma) {
				value = GameUtils.formatLargeNumber(Double.parseDouble(value), 6);
			}

		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Parsed as a double although changeMagicStone writes whole numbers; Double.parseDouble
	 * accepts both.
	 */
	public String getMagicStone(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("magicStone"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Double.parseDouble(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getMinerStone(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("minerStone"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Double.parseDouble(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getRedStone(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("redStone"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Double.parseDouble(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getAncientCoin(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("ancientCoin"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Double.parseDouble(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getEnhanceStone(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("enhanceStone"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Double.parseDouble(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getItemShopStone(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("itemShopStone"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Long.parseLong(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Returned without formatting, or "0" when decryption fails.
	 */
	public String getItemShopStoneLimit() {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("itemShopStoneLimit"));
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Returns "0" only when decryption throws.
	 */
	public String getMasteryPoint() {
		try {
			return this.cipher.decrypt(this.values.get("masteryPoint"));
		} catch (Exception e) {
			return "0";
		}
	}

	public String getMonsterFood(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("monsterFood"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Long.parseLong(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getRuneStone(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("runeStone"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Long.parseLong(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getRuneStoneStep(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("runeStoneStep"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Long.parseLong(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getAltarStone(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("altarStone"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Long.parseLong(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getDragonStone(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("dragonStone"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Long.parseLong(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	public String getGrowPoint(boolean isComma) {
		String value = "0";
		try {
			value = this.cipher.decrypt(this.values.get("growPoint"));
			if (isComma) {
				value = GameUtils.formatLargeNumber(Long.parseLong(value), 6);
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Uses String.format with the Korean locale and %,d, which groups thousands with commas:
	 * 1234567 becomes "1,234,567". Unlike the other getters it does not go through
	 * GameUtils.formatLargeNumber.
	 */
	public String getGemFormatted(boolean isComma) {

		String value = "0";

		try {
			value = this.cipher.decrypt(this.values.get("gem"));

			if (isComma) {
				long number = Long.parseLong(value);
				value = String.format(Locale.KOREA, "%,d", number);
			}

		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * Saves the incoming wave and reports whether it beat the best. With a best of 12, an incoming
	 * 15 writes 15 to both columns and returns true, while 10 writes only wave and returns false.
	 */
	public boolean updateWave(String wave) {
		boolean isChg = false;
		String value;
		// The incoming wave is encoded (GameUtils.encodeInt); decodeOrDefault is given "1" as the
		// fallback.
		int waveTmp = Integer.parseInt(GameUtils.decodeOrDefault(wave, "1"));
		int wave1 = this.getBestWave();
		if (waveTmp > wave1) {
			isChg = true;
			value = this.encodeValue(waveTmp);
			// One statement writes both columns with the same encrypted value, and the cache
			// mirrors both.
			database.execute("update master set wave = '" + value + "', bestWave='" + value + "'");
			values.put("wave", value);
			values.put("bestWave", value);
		} else {
			value = this.encodeValue(waveTmp);
			database.execute("update master set wave = '" + value + "'");
			values.put("wave", value);

		}
		return isChg;
	}

	/**
	 * Defaults to 1, the value a new master row is seeded with.
	 */
	public int getWave() {
		int value = 1;
		try {
			value = Integer.parseInt(this.cipher.decrypt(this.values.get("wave")));
		} catch (Exception e) {
		}
		return value;
	}

	public int getBestWave() {
		int value = 1;
		try {
			value = Integer.parseInt(this.cipher.decrypt(this.values.get("bestWave")));
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Turns the value into text by its runtime type and encrypts it; a primitive argument is boxed
	 * first, so encodeValue(23) becomes "23" before encryption. Any other type, null included, is
	 * encrypted with strValue left at its initial value.
	 */
	public String encodeValue(Object value) {

		String strValue = "";

		if (value instanceof String) {
			strValue = (String) value;
		} else if (value instanceof Integer) {
			strValue = Integer.toString(((Integer) value).intValue());
		} else if (value instanceof Float) {
			strValue = Float.toString(((Float) value).floatValue());
		} else if (value instanceof Double) {
			strValue = Double.toString(((Double) value).doubleValue());
		} else if (value instanceof Boolean) {
			strValue = String.valueOf(value);
		} else if (value instanceof Long) {
			strValue = Long.toString(((Long) value).longValue());
		}

		return cipher.encrypt(strValue);
	}

	/**
	 * Ensures one master row and the seed rows exist at schema version 23, then fills the cache.
	 * With no master row it builds a single script of every seed insert and runs it through
	 * executeSplit; with an older dbVersion it collects each upgrade block whose threshold is at
	 * or above the stored version, so a version-3 file runs the blocks for 3, 4, 5 and onward in
	 * order. The cache load at the end runs in every case.
	 */
	public void initDatabase() {
		this.zero = this.encodeValue("0");
		this.one = this.encodeValue("1");
		this.sqlBuffer.setLength(0);
		this.showPrivacy = false;
		// Only whether a first row exists is used here; its absence marks a new database.
		ResultSet rs1Top = database.query("SELECT dbVersion FROM master");
		// Raised together with each new upgrade block; the block thresholds compare against the
		// stored version with <=, and the final update stores this number.
		int latestVersion = 23;

		if (!rs1Top.next()) {

			// New database: the values follow the column order of the master table
			this.sqlBuffer.append("insert into master values ( ");
			// dbVersion starts at latestVersion, so a new file never enters the upgrade branch.
			this.sqlBuffer.append("'").append(this.encodeValue(latestVersion)).append("'");
			// attendance and weekReward both start as "0:0"; weekMonDate between them starts at
			// zero.
			this.sqlBuffer.append(",'").append(this.encodeValue("0:0")).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.encodeValue("0:0")).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			// bestWave and wave start at 1, matching the fallback of getBestWave and getWave.
			this.sqlBuffer.append(",'").append(this.one).append("'");
			this.sqlBuffer.append(",'").append(this.one).append("'");
			// userId and userNm are empty literals, not encrypted values.
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			// battleCRound, battleRRound and battleORound start at 1; battleTRound, battleURound
			// and battleBRound also start at 1, while battleARound and battleHRound start at 0.
			this.sqlBuffer.append(",'").append(this.one).append("'");
			this.sqlBuffer.append(",'").append(this.one).append("'");
			this.sqlBuffer.append(",'").append(this.one).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.one).append("'");
			this.sqlBuffer.append(",'").append(this.one).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.one).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			// Column 39, gold, starts at 1000 as whole-number text; changeGold later rewrites it
			// in decimal form.
			this.sqlBuffer.append(",'").append(this.encodeValue("1000")).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			// batchHero, batchPet, batchPetFly and batchSkill start as empty literals.
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			// equipWeaponS and equipWeaponC start as s1 and c1, the two weapon rows inserted after
			// this row.
			this.sqlBuffer.append(",'").append(this.encodeValue("s1")).append("'");
			this.sqlBuffer.append(",'").append(this.encodeValue("c1")).append("'");
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",''");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			// promotionType starts as "A".
			this.sqlBuffer.append(",'").append(this.encodeValue("A")).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			// mainQuestId starts at 1; the 21 zeros after it cover mainQuestData, minerExpLevel,
			// the pass reward columns and battleUReward.
			this.sqlBuffer.append(",'").append(this.one).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			this.sqlBuffer.append(",'").append(this.zero).append("'");
			// Creation time in milliseconds from TimeUtils.millis, encrypted like the other
			// values.
			this.sqlBuffer.append(",'").append(this.encodeValue(TimeUtils.millis())).append("'"); // eventPackTime
			this.sqlBuffer.append(",'").append(this.encodeValue(TimeUtils.millis())).append("'"); // beginDate
			// userLock stays an empty literal, the last of the master columns.
			this.sqlBuffer.append(",''"); // userLock

			this.sqlBuffer.append("); ");

			// Both starting weapons get level 0, levelLimit 0 and exp 1, with their ids encrypted.
			String arrWeapon[] = { "s1", "c1" };
			for (int i = 0; i < arrWeapon.length; i++) {
				String id = arrWeapon[i];
				this.sqlBuffer.append("insert into weapon (id,level,levelLimit,exp) values ('");
				this.sqlBuffer.append(this.encodeValue(id)).append("','");
				this.sqlBuffer.append(this.zero).append("','");
				this.sqlBuffer.append(this.zero).append("','");
				this.sqlBuffer.append(this.one).append("');");
			}

			String id;
			// One skill row per child of the player table's skill node; the child name is the id,
			// stored encrypted.
			JsonValue.JsonIterator iterator = this.playerTable.get("skill").iterator();
			while (iterator.hasNext()) {
				id = iterator.next().name;

				this.sqlBuffer.append("insert into skill (id,level,levelLimit,exp,levelTr,isAuto,batch1 ) values ('");
				this.sqlBuffer.append(this.encodeValue(id)).append("','");
				// heroSkill1 and heroSkillF8 start at level 1 with batch1 '0', heroSkill10 and
				// heroSkillF7 at level 1 with batch1 '1', the rest at level 0 with an empty
				// batch1; isAuto is the plain text 'true' for all.
				if (id.equals("heroSkill1") || id.equals("heroSkillF8")) {
					this.sqlBuffer.append(this.one).append("','");
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero);
					this.sqlBuffer.append("','true','0');");
				} else if (id.equals("heroSkill10") || id.equals("heroSkillF7")) {
					this.sqlBuffer.append(this.one).append("','");
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero);
					this.sqlBuffer.append("','true','1');");
				} else {
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero);
					this.sqlBuffer.append("','true','');");
				}
			}

			// arunSwordHero starts at level 1 in batch1 '0' and barbarianHero at level 1 in batch1
			// '1'; every other hero starts at 0 with empty batch1, and itemId1 is empty for all.
			iterator = this.playerTable.get("hero").iterator();
			while (iterator.hasNext()) {
				id = iterator.next().name;
				this.sqlBuffer.append("insert into hero (id,level,levelLimit,exp,itemId1,batch1 ) values ('");
				this.sqlBuffer.append(this.encodeValue(id)).append("','");
				if (id.equals("arunSwordHero")) {
					this.sqlBuffer.append(this.one).append("','");
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero);
					this.sqlBuffer.append("','','0');");
				} else if (id.equals("barbarianHero")) {
					this.sqlBuffer.append(this.one).append("','");
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero);
					this.sqlBuffer.append("','','1');");
				} else {
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero).append("','");
					this.sqlBuffer.append(this.zero);
					this.sqlBuffer.append("','','');");
				}
			}

			// Each pet starts at level 0 with an empty batch1.
			iterator = this.playerTable.get("pet").iterator();
			while (iterator.hasNext()) {
				this.sqlBuffer.append("insert into pet (id,level,levelLimit,exp,batch1 ) values ('");
				this.sqlBuffer.append(this.encodeValue(iterator.next().name)).append("','");
				this.sqlBuffer.append(this.zero).append("','");
				this.sqlBuffer.append(this.zero).append("','");
				this.sqlBuffer.append(this.zero).append("','');");
			}

			// Quest ids, unlike the other seeded ids, are stored as plain text.
			iterator = this.playerTable.get("quest").iterator();
			while (iterator.hasNext()) {

				JsonValue nodeQuest = iterator.next();

				String questId = nodeQuest.name;
				String questType = nodeQuest.getString("questType");

				this.sqlBuffer.append("insert into quest (id, level, data, finishData) values(");
				this.sqlBuffer.append("'").append(questId).append("'");

				// Level starts at 1 except for type "A" quests and the ids QP1 and QP2, which
				// start at 0.
				if (!questType.equals("A") && !questId.equals("QP1") && !questId.equals("QP2")) {
					this.sqlBuffer.append(",'").append(this.one).append("'");
				} else {
					this.sqlBuffer.append(",'").append(this.zero).append("'");
				}

				// data starts at 1 only for QC0 of type C.
				if (questType.equals("C") && questId.equals("QC0")) {
					this.sqlBuffer.append(",'").append(this.one).append("'");
				} else {
					this.sqlBuffer.append(",'").append(this.zero).append("'");
				}

				this.sqlBuffer.append(",'").append(this.zero).append("');");

			}

			// dataInfos ids are encrypted while their type stays plain, so upgrade steps and
			// updateRowWhere can match on type directly.
			iterator = this.playerTable.get("dataInfos").iterator();
			while (iterator.hasNext()) {
				JsonValue nodeInfo = iterator.next();
				id = nodeInfo.name;
				String type = nodeInfo.getString("type");
				String level = this.zero;

				// heroSlot1 to heroSlot3 start at level 1; other slots start at 0.
				if (type.equals("heroSlot") && (id.equals("heroSlot1") || id.equals("heroSlot2")
						|| id.equals("heroSlot3"))) {
					level = this.one;
				}

				this.sqlBuffer.append("insert into dataInfos (id, type, level) values(");
				this.sqlBuffer.append("'").append(this.encodeValue(id)).append("'");
				this.sqlBuffer.append(",'").append(type).append("'");
				this.sqlBuffer.append(",'").append(level).append("');");
			}

			// minerBlock0 to minerBlock9 hold the encrypted "-1", written through cipher.encrypt
			// directly, which is what encodeValue does for a String.
			for (int i = 0; i < 10; i++) {
				id = "minerBlock" + i;
				this.sqlBuffer.append("insert into dataInfos (id, type, level) values(");
				this.sqlBuffer.append("'").append(this.encodeValue(id)).append("'");
				this.sqlBuffer.append(",'").append("minerBlock").append("'");
				this.sqlBuffer.append(",'").append(this.cipher.encrypt("-1")).append("');");
			}

			// eventS0 to eventS14 start at 0.
			for (int i = 0; i < 15; i++) {
				id = "eventS" + i;
				this.sqlBuffer.append("insert into dataInfos (id, type, level) values(");
				this.sqlBuffer.append("'").append(this.encodeValue(id)).append("'");
				this.sqlBuffer.append(",'").append("eventS").append("'");
				this.sqlBuffer.append(",'").append(this.zero).append("');");
			}

			// activeTime ids are plain text; adsExp, adsCoin and adsItem start with cnt -1 and
			// every other id with 0, all unencrypted.
			for (int i = 0; i < this.activeTimeIds.length; i++) {
				id = this.activeTimeIds[i];

				this.sqlBuffer.append("insert into activeTime (id,cnt,exp,time) values ('");
				if (id.equals("adsExp") || id.equals("adsCoin") || id.equals("adsItem")) {
					this.sqlBuffer.append(id).append("','-1','0','0');");
				} else {
					this.sqlBuffer.append(id).append("','0','0','0');");
				}
			}

			// The seed runs as one ';'-separated script only after all of it has been built.
			this.database.executeSplit(this.sqlBuffer.toString(), ";");

		} else {

			String encryptedVersion = rs1Top.getString("dbVersion");
			// The decrypted version is parsed as an int, so text that is not a whole number makes
			// Integer.parseInt throw out of initDatabase.
			String decryptedVersion = cipher.decrypt(encryptedVersion);

			int currentVersion = Integer.parseInt(decryptedVersion);

			// Files at or above latestVersion skip all upgrade steps and go straight to the cache
			// load.
			if (currentVersion < latestVersion) {
				// Upgrade; columns are only added when the master table lacks them

				StringBuilder sb = new StringBuilder();

				// Each alter is guarded by a probe of the master create text in sqlite_master, so
				// a file that already has the column skips the alter and its default update.
				if (currentVersion <= 1) {

					ResultSet rs = database.query("SELECT sql FROM sqlite_master "
							+ "WHERE name='master' AND sql LIKE '%stageRewardLevel%'; ");

					if (!rs.next()) {
						sb.append("alter table master add stageRewardLevel text;");
						sb.append("update master set stageRewardLevel='");
						sb.append(this.encodeValue("0"));
						sb.append("';");
					}

					// One probe on shoptime12 guards the inserts for both shoptime12 and
					// shoptime13.
					rs = database.query("SELECT id FROM activeTime WHERE id='shoptime12' ");
					if (!rs.next()) {
						sb.append("insert into activeTime (id,cnt,exp,time) values ('");
						sb.append("shoptime12");
						sb.append("','0','0','0');");

						sb.append("insert into activeTime (id,cnt,exp,time) values ('");
						sb.append("shoptime13");
						sb.append("','0','0','0');");
					}

				}

				if (currentVersion <= 2) {
					ResultSet rs = database.query("SELECT sql FROM sqlite_master "
							+ "WHERE name='master' AND sql LIKE '%mineRewardLevel%'; ");

					if (!rs.next()) {
						sb.append("alter table master add mineRewardLevel text;");
						sb.append("update master set mineRewardLevel='");
						sb.append(this.encodeValue("0"));
						sb.append("';");
					}
				}

				// The single probe for pass2Reward25 guards all four pass columns and the QC20 and
				// QC21 quest rows.
				if (currentVersion <= 3) {

					ResultSet rs = database.query("SELECT sql FROM sqlite_master "
							+ "WHERE name='master' AND sql LIKE '%pass2Reward25%'; ");

					if (!rs.next()) {

						sb.append("alter table master add pass2Reward25 text;");
						sb.append("update master set pass2Reward25='");
						sb.append(this.zero);
						sb.append("';");

						sb.append("alter table master add pass2Reward26 text;");
						sb.append("update master set pass2Reward26='");
						sb.append(this.zero);
						sb.append("';");

						sb.append("alter table master add pass3Reward25 text;");
						sb.append("update master set pass3Reward25='");
						sb.append(this.zero);
						sb.append("';");

						sb.append("alter table master add pass3Reward26 text;");
						sb.append("update master set pass3Reward26='");
						sb.append(this.zero);
						sb.append("';");

						sb.append("insert into quest (id,level,data,finishData) values('QC20'");
						sb.append(",'");
						sb.append(this.one);
						sb.append("','");
						sb.append(this.zero);
						sb.append("','");
						sb.append(this.zero);
						sb.append("');");

						sb.append("insert into quest (id,level,data,finishData) values('QC21'");
						sb.append(",'");
						sb.append(this.one);
						sb.append("','");
						sb.append(this.zero);
						sb.append("','");
						sb.append(this.zero);
						sb.append("');");
					}
				}

				// The battleHRound probe also guards monsterFood and the 40 rows monster0 to
				// monster39.
				if (currentVersion <= 4) {
					ResultSet rs = database.query(
							"SELECT sql FROM sqlite_master " + "WHERE name='master' AND sql LIKE '%battleHRound%'; ");

					if (!rs.next()) {

						sb.append("alter table master add battleHRound text;");
						sb.append("update master set battleHRound='");
						sb.append(this.zero);
						sb.append("';");

						sb.append("alter table master add monsterFood text;");
						sb.append("update master set monsterFood='");
						sb.append(this.zero);
						sb.append("';");

						for (int i = 0; i < 40; i++) {
							String id = "monster" + i;
							sb.append("insert into dataInfos (id,type,level) values(");
							sb.append("'");
							sb.append(this.encodeValue(id));
							sb.append("','");
							sb.append("monsterOp");
							sb.append("'");
							sb.append(",'");
							sb.append(this.zero);
							sb.append("');");
						}

					}
				}

				// Adds aeu1 to aeu9 with type artifact3 and level 0, with no probe.
				if (currentVersion <= 5) {
					for (int i = 0; i < 9; i++) {
						String id = "aeu" + (i + 1);
						sb.append("insert into dataInfos (id,type,level) values(");
						sb.append("'");
						sb.append(this.encodeValue(id));
						sb.append("','");
						sb.append("artifact3");
						sb.append("'");
						sb.append(",'");
						sb.append(this.zero);
						sb.append("');");
					}
				}

				// Adds opChIndex2 to the item table, also with no probe.
				if (currentVersion <= 6) {
					sb.append("alter table item add opChIndex2 text;");
				}

				// datainfos matches the dataInfos table because SQLite table names are
				// case-insensitive. This block resets the eventItem row (matched by its encrypted
				// id) and every eventS row, removes shopevent0 to shopevent3 from shop, and resets
				// 13 event quests to level 1 with zero data.
				if (currentVersion <= 7) {
					sb.append("update datainfos set level='");
					sb.append(this.zero);
					sb.append("',etc1 = '',etc2='' where id='");
					sb.append(this.encodeValue("eventItem"));
					sb.append("';");
					sb.append("update datainfos set level='");
					sb.append(this.zero);
					sb.append("' where type='");
					sb.append("eventS");
					sb.append("';");

					// delete shopevent
					for (int i = 0; i < 4; i++) {
						String id = "shopevent" + i;
						sb.append("delete from shop where id='" + id + "';");
					}

					String quests[] = { "QE0", "QE1a", "QE1b", "QE2a", "QE2b", "QE5a", "QE5b", "QE6a", "QE6b", "QE8a",
							"QE8b", "QE99a", "QE99b" };

					for (int i = 0; i < quests.length; i++) {
						String id = quests[i];
						sb.append(" update quest set ");
						sb.append("level='").append(this.one).append("',");
						sb.append("finishData='").append(this.zero).append("',");
						sb.append("data='").append(this.zero);
						sb.append("' where id='").append(id).append("';");
					}

				}

				if (currentVersion <= 8) {
					for (int i = 0; i < 20; i++) {
						String id = "tower" + i;
						sb.append("insert into dataInfos (id,type,level) values(");
						sb.append("'");
						sb.append(this.encodeValue(id));
						sb.append("','");
						sb.append("towerOp");
						sb.append("'");
						sb.append(",'");
						sb.append(this.zero);
						sb.append("');");
					}
				}

				// Adds petG with type petFly, petG1 to petG5 with type petOp, and activeTime rows
				// shoptime14 and shoptime15.
				if (currentVersion <= 9) {
					sb.append("insert into dataInfos (id,type,level) values(");
					sb.append("'");
					sb.append(this.encodeValue("petG"));
					sb.append("','");
					sb.append("petFly");
					sb.append("'");
					sb.append(",'");
					sb.append(this.zero);
					sb.append("');");

					for (int i = 0; i < 5; i++) {
						String id = "petG" + (i + 1);
						sb.append("insert into dataInfos (id,type,level) values(");
						sb.append("'");
						sb.append(this.encodeValue(id));
						sb.append("','");
						sb.append("petOp");
						sb.append("'");
						sb.append(",'");
						sb.append(this.zero);
						sb.append("');");
					}

					sb.append("insert into activeTime (id,cnt,exp,time) values ('");
					sb.append("shoptime14");
					sb.append("','0','0','0');");

					sb.append("insert into activeTime (id,cnt,exp,time) values ('");
					sb.append("shoptime15");
					sb.append("','0','0','0');");
				}

				if (currentVersion <= 10) {
					sb.append("insert into activeTime (id,cnt,exp,time) values ('");
					sb.append("shoptime16");
					sb.append("','0','0','0');");
				}

				// monster40 to monster63 continue the numbering of the 40 rows added for version
				// 4.
				if (currentVersion <= 11) {
					for (int i = 0; i < 24; i++) {
						String id = "monster" + (i + 40);
						sb.append("insert into dataInfos (id,type,level) values(");
						sb.append("'");
						sb.append(this.encodeValue(id));
						sb.append("','");
						sb.append("monsterOp");
						sb.append("'");
						sb.append(",'");
						sb.append(this.zero);
						sb.append("');");
					}
				}

				// Resets the shoptime16 timer, deletes the shoptime16 and shoppackb7 shop rows and
				// adds quest QC22 before probing for dragonLevel.
				if (currentVersion <= 12) {

					sb.append("update activeTime set cnt='0',exp='0',time='0' where id = 'shoptime16';");

					sb.append("delete from shop where id='shoptime16';");
					sb.append("delete from shop where id='shoppackb7';");

					sb.append("insert into quest (id,level,data,finishData) values('QC22'");
					sb.append(",'");
					sb.append(this.one);
					sb.append("','");
					sb.append(this.zero);
					sb.append("','");
					sb.append(this.zero);
					sb.append("');");

					ResultSet rs = database.query("SELECT sql FROM sqlite_master "
							+ "WHERE name='master' AND sql LIKE '%dragonLevel%'; ");

					// The dragonLevel probe also guards dragonStone and dragonOp0 to dragonOp4.
					if (!rs.next()) {

						sb.append("alter table master add dragonLevel text;");
						sb.append("update master set dragonLevel='");
						sb.append(this.zero);
						sb.append("';");

						sb.append("alter table master add dragonStone text;");
						sb.append("update master set dragonStone='");
						sb.append(this.zero);
						sb.append("';");

						for (int i = 0; i < 5; i++) {
							String id = "dragonOp" + i;
							sb.append("insert into dataInfos (id,type,level) values(");
							sb.append("'");
							sb.append(this.encodeValue(id));
							sb.append("','");
							sb.append("dragonOp");
							sb.append("'");
							sb.append(",'");
							sb.append(this.zero);
							sb.append("');");
						}

					}

				}

				// No block tests <= 13, so files at version 13 or 14 start their upgrade here;
				// battleBRound is added with 1 and keyB with 0.
				if (currentVersion <= 14) {

					ResultSet rs = database.query(
							"SELECT sql FROM sqlite_master " + "WHERE name='master' AND sql LIKE '%battleBRound%'; ");

					if (!rs.next()) {
						sb.append("alter table master add battleBRound text;");
						sb.append("update master set battleBRound='");
						sb.append(this.one);
						sb.append("';");

						sb.append("alter table master add keyB text;");
						sb.append("update master set keyB='");
						sb.append(this.zero);
						sb.append("';");
					}

				}

				if (currentVersion <= 15) {

					sb.append("insert into activeTime (id,cnt,exp,time) values ('");
					sb.append("shoptime17");
					sb.append("','0','0','0');");

					sb.append("insert into activeTime (id,cnt,exp,time) values ('");
					sb.append("shoptime18");
					sb.append("','0','0','0');");

					sb.append("delete from shop where id='shoppackc7';");
				}

				if (currentVersion <= 16) {
					ResultSet rs = database.query("SELECT sql FROM sqlite_master "
							+ "WHERE name='master' AND sql LIKE '%minerExpLevel%'; ");
					if (!rs.next()) {
						sb.append("alter table master add minerExpLevel text;");
						sb.append("update master set minerExpLevel='");
						sb.append(this.zero);
						sb.append("';");
					}

				}
				if (currentVersion <= 17) {

					// like 'shopGem%' removes every shop row whose id starts with shopGem.
					sb.append("delete from shop where id like 'shopGem%';");

					sb.append("insert into activeTime (id,cnt,exp,time) values ('");
					sb.append("shoptime19");
					sb.append("','0','0','0');");

					sb.append("insert into activeTime (id,cnt,exp,time) values ('");
					sb.append("shoptime20");
					sb.append("','0','0','0');");
				}
				// Repeats the event reset of the version-7 block and also adds petH with its five
				// petOp rows, tower20 to tower29 and a zero eventCoin.
				if (currentVersion <= 18) {

					sb.append("insert into dataInfos (id,type,level) values(");
					sb.append("'");
					sb.append(this.encodeValue("petH"));
					sb.append("','");
					sb.append("petFly");
					sb.append("'");
					sb.append(",'");
					sb.append(this.zero);
					sb.append("');");

					for (int i = 0; i < 5; i++) {
						String id = "petH" + (i + 1);
						sb.append("insert into dataInfos (id,type,level) values(");
						sb.append("'");
						sb.append(this.encodeValue(id));
						sb.append("','");
						sb.append("petOp");
						sb.append("'");
						sb.append(",'");
						sb.append(this.zero);
						sb.append("');");
					}

					for (int i = 20; i < 30; i++) {
						String id = "tower" + i;
						sb.append("insert into dataInfos (id,type,level) values(");
						sb.append("'");
						sb.append(this.encodeValue(id));
						sb.append("','");
						sb.append("towerOp");
						sb.append("'");
						sb.append(",'");
						sb.append(this.zero);
						sb.append("');");
					}

					sb.append("update master set eventCoin='");
					sb.append(this.zero);
					sb.append("';");

					sb.append("update datainfos set level='");
					sb.append(this.zero);
					sb.append("',etc1 = '',etc2='' where id='");
					sb.append(this.encodeValue("eventItem"));
					sb.append("';");
					sb.append("update datainfos set level='");
					sb.append(this.zero);
					sb.append("' where type='");
					sb.append("eventS");
					sb.append("';");

					// delete shopevent
					for (int i = 0; i < 4; i++) {
						String id = "shopevent" + i;
						sb.append("delete from shop where id='" + id + "';");
					}

					String quests[] = { "QE0", "QE1a", "QE1b", "QE2a", "QE2b", "QE5a", "QE5b", "QE6a", "QE6b", "QE8a",
							"QE8b", "QE99a", "QE99b" };

					for (int i = 0; i < quests.length; i++) {
						String id = quests[i];
						sb.append(" update quest set ");
						sb.append("level='").append(this.one).append("',");
						sb.append("finishData='").append(this.zero).append("',");
						sb.append("data='").append(this.zero);
						sb.append("' where id='").append(id).append("';");
					}

				}

				// Adds the altarStone column without a probe, altar1 to altar12, altarShopItem1 to
				// altarShopItem3, quest QAt at level 0, quest QC23 at level 1 and the collection
				// rows ct51 to ct54.
				if (currentVersion <= 19) {

					sb.append("alter table master add altarStone text;");
					sb.append("update master set altarStone='");
					sb.append(this.zero);
					sb.append("';");

					for (int i = 0; i < 12; i++) {
						String id = "altar" + (i + 1);
						sb.append("insert into dataInfos (id,type,level) values(");
						sb.append("'");
						sb.append(this.encodeValue(id));
						sb.append("','");
						sb.append("altarOp");
						sb.append("'");
						sb.append(",'");
						sb.append(this.zero);
						sb.append("');");
					}

					for (int i = 0; i < 3; i++) {
						String id = "altarShopItem" + (i + 1);
						sb.append("insert into dataInfos (id,type,level) values(");
						sb.append("'");
						sb.append(this.encodeValue(id));
						sb.append("','");
						sb.append("altarShop");
						sb.append("'");
						sb.append(",'");
						sb.append(this.zero);
						sb.append("');");
					}

					sb.append("insert into quest (id,level,data,finishData) values('QAt'");
					sb.append(",'");
					sb.append(this.zero);
					sb.append("','");
					sb.append(this.zero);
					sb.append("','");
					sb.append(this.zero);
					sb.append("');");

					sb.append("insert into quest (id,level,data,finishData) values('QC23'");
					sb.append(",'");
					sb.append(this.one);
					sb.append("','");
					sb.append(this.zero);
					sb.append("','");
					sb.append(this.zero);
					sb.append("');");

					for (int i = 51; i <= 54; i++) {
						String id = "ct" + i;
						sb.append("insert into dataInfos (id,type,level) values(");
						sb.append("'");
						sb.append(this.encodeValue(id));
						sb.append("','");
						sb.append("collection");
						sb.append("'");
						sb.append(",'");
						sb.append(this.zero);
						sb.append("');");
					}

				}

				// Adds levelTr to skill and sets it to zero in every row, then removes five
				// shop-pack rows.
				if (currentVersion <= 20) {
					sb.append("alter table skill add levelTr text;");
					sb.append("update skill set levelTr='");
					sb.append(this.zero);
					sb.append("';");

					sb.append("delete from shop where id='shoppackb2';");
					sb.append("delete from shop where id='shoppackb6';");
					sb.append("delete from shop where id='shoppackb7';");
					sb.append("delete from shop where id='shoppackb8';");
					sb.append("delete from shop where id='shoppackc6';");

				}

				if (currentVersion <= 21) {
					sb.append("insert into activeTime (id,cnt,exp,time) values ('");
					sb.append("shoptime21");
					sb.append("','0','0','0');");
				}

				if (currentVersion <= 22) {
					// userLock holds what the support's lock reset (coupon box, myreward datainfo
					// userLock) sends.
					ResultSet rs = database.query("SELECT sql FROM sqlite_master "
							+ "WHERE name='master' AND sql LIKE '%userLock%'; ");

					// Only the column is added; SQLite gives existing rows null in it.
					if (!rs.next()) {
						sb.append("alter table master add userLock text;");
					}
				}

				// The version write goes last, after every block's statements.
				sb.append("update master set dbVersion='");
				sb.append(this.encodeValue(latestVersion));
				sb.append("'; ");

				if (sb.length() > 0) {
					GameUtils.trace("upgrade Sql=>" + sb.toString());

					// A failure while running the script is printed and not rethrown, so start-up
					// carries on to the cache load below.
					try {
						this.database.executeSplit(sb.toString(), ";");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		// Reads the first master row and stores each column's raw encrypted value in values under
		// its column name; no other method fills the cache from the table.
		ResultSet rs1 = database.query("SELECT * FROM master ");
		if (rs1.next()) {
			String cols[] = rs1.columnNames();

			for (int i = 0; i < cols.length; i++) {
				this.values.put(cols[i], rs1.valueAt(i));
			}
		}

	}

	/** Run an SQL script with multiple statements separated by semicolons */
	public void execScript(String script) {
		// Unlike execSql, the text goes through executeSplit, as initDatabase's seed and upgrade
		// scripts do.
		this.database.executeSplit(script, ";");
	}

	public void buyShop(String id, int buyCnt, long buyData) {

		String value;

		// hasShop consults the GameData record, not the shop table, to choose between update and
		// insert, so the two must hold the same ids.
		if (this.hasShop(id)) {

			// The table gets the plain count; the in-memory record gets the encoded count and data
			// in slots 1 and 2.
			this.updateRow("shop", "buyCnt", Integer.toString(buyCnt), id);

			String[] row = GameData.getInstance().getRecord(id);
			row[1] = GameUtils.encodeInt(buyCnt);
			row[2] = GameUtils.encodeLong(buyData);

		} else {

			// A new purchase is inserted with plain-text count and data, then registered in
			// GameData as a record of "shop", encoded count and encoded data.
			this.insertRow("shop", "id", id, "buyCnt", Integer.toString(buyCnt), "buyData",
					Long.toString(buyData));

			value = "shop";
			String[] row = { value, GameUtils.encodeInt(buyCnt), GameUtils.encodeLong(buyData) };

			GameData.getInstance().putRecord(id, row);
		}
	}

	/** Whether the store data exists */
	public boolean hasShop(String id) {
		String[] row = GameData.getInstance().getRecord(id);
		return row != null;
	}

	/** Whether the shoppackb1 store data exists */
	public boolean hasShopPackB1() {
		// Same check as hasShop with the id fixed to shoppackb1.
		String[] row = GameData.getInstance().getRecord("shoppackb1");
		return row != null;
	}

	/**
	 * Generic master setter: key must be an exact master column name, because it serves as both
	 * the column and the cache key; the cache is updated only after the update returns.
	 */
	public void putString(String key, String value) {
		value = this.encodeValue(value);
		StringBuffer sb = new StringBuffer();
		sb.append("update master set ").append(key).append(" ='").append(value).append("'");
		this.database.execute(sb.toString());
		this.values.put(key, value);
	}

	public void putInt(String key, int value) {
		// Converted to text first, so putInt("bestWave", 15) stores the encrypted "15", which
		// getBestWave reads back.
		String v = Integer.toString(value);
		this.putString(key, v);
	}

	public void putLong(String key, long value) {
		String v = Long.toString(value);
		this.putString(key, v);
	}

	/**
	 * Double.toString gives text such as "12.0", which the integer getters cannot parse; read such
	 * columns with Double.parseDouble, as getGold does.
	 */
	public void putDouble(String key, double value) {
		String v = Double.toString(value);
		this.putString(key, v);
	}

	/**
	 * Both columns change in one update, and both are cached only after it returns.
	 */
	public void putPair(String key, String value, String key1, String value1) {
		value = this.encodeValue(value);
		value1 = this.encodeValue(value1);
		StringBuffer sb = new StringBuffer();
		sb.append("update master set ").append(key).append(" ='").append(value).append("'").append(" ,").append(key1)
				.append(" ='").append(value1).append("'");
		this.database.execute(sb.toString());
		this.values.put(key, value);
		this.values.put(key1, value1);
	}

	/**
	 * Stores three master values in one update.
	 * 
	 * @param key
	 * @param value
	 * @param key1
	 * @param value1
	 * @param key2
	 * @param value2
	 */
	public void putTriple(String key, String value, String key1, String value1, String key2, String value2) {
		// Three columns in one update, cached in the same order after it returns.
		value = this.encodeValue(value);
		value1 = this.encodeValue(value1);
		value2 = this.encodeValue(value2);
		StringBuffer sb = new StringBuffer();
		sb.append("update master set ").append(key).append(" ='").append(value).append("'").append(" ,").append(key1)
				.append(" ='").append(value1).append("'").append(" ,").append(key2).append(" ='").append(value2)
				.append("'");
		this.database.execute(sb.toString());
		this.values.put(key, value);
		this.values.put(key1, value1);
		this.values.put(key2, value2);
	}

	/**
	 * prefix is appended after the update's closing "';" and the whole text runs through
	 * executeSplit, so prefix can carry further ';'-separated statements that run after the
	 * update; only key is cached.
	 */
	public void putRaw(String key, String value, String prefix) {
		value = this.encodeValue(value);
		StringBuffer sb = new StringBuffer();
		sb.setLength(0);
		sb.append("update master set ");
		sb.append(key).append(" ='").append(value).append("';").append(prefix);
		this.database.executeSplit(sb.toString(), ";");
		this.values.put(key, value);
	}
}
