package app.asset;

import app.battle.BattleUnit;
import app.battle.ui.DamageDialog;
import app.pet.AttendanceDialog;
import app.pet.BasePopup;
import app.pet.BattleMenu2;
import app.pet.BattleResultDialog;
import app.pet.SummonPanel;
import app.pet.ItemPopup;
import app.pet.GuideScreen;
import app.pet.HeroArtifactDialog;
import app.pet.HeroEnhanceScreen;
import app.pet.ItemTipWindow;
import app.pet.LoadingPopup;
import app.pet.MonsterHunterScreen;
import app.pet.OptionSetDialog;
import app.pet.RankingPopup;
import app.pet.ShopPage;
import app.sound.Config;
import app.sound.GameData;
import app.sound.GameSave;
import app.sound.GrowthTables;
import app.sound.SaveData;
import app.sound.SoundManager;
import app.sound.Updatable;
import app.ui.BattleActor;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import game.enemy.Hero;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;


import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class GameUtils {

	public static int maxCombo;
	public static int minLevel;
	// crystal and monsterFood totals of the C and B battles, as minLevel is the runeStone total of R
	public static int reserveA;
	public static int reserveB;

	public static int maxStageLevel = 1800;

	// getStageLevel 에서 한 사이클로 보는 레벨 수
	public static int levelsPerCycle = 200;

	// getStageLevel 결과의 최대값
	public static int cycleCount = 10;

	public static List.ListStyle listStyle;

	// label style
	public static Label.LabelStyle primaryButtonStyle;
	public static Label.LabelStyle secondaryButtonStyle;
	public static Label.LabelStyle panelButtonStyle;
	public static Label.LabelStyle closeButtonStyle;
	public static Label.LabelStyle navButtonStyle;

	public static ImageButton.ImageButtonStyle frameStyle;
	public static ImageButton.ImageButtonStyle imageStyle;

	// button style
	public static ImageTextButton.ImageTextButtonStyle darkButton;
	public static ImageTextButton.ImageTextButtonStyle greenButton;
	public static ImageTextButton.ImageTextButtonStyle greenDarkButton;
	public static ImageTextButton.ImageTextButtonStyle darkBlueButton;

	public static Config config;
	public static SaveData saveData;
	public static RewardListener serverMenu;
	public static ShopPurchase stageManager;

	public static boolean idleScreenShown;
	/**
	 * Cache filled by getDimBackground; null until the first call, then one drawable and texture
	 * are shared by every dialog that uses the dimmed background.
	 */
	public static TextureRegionDrawable dimBackground;
	public static boolean notifyEnabled;
	public static TextureRegionDrawable darkestBackground;
	public static boolean autoSave;
	public static TextureRegionDrawable blackBackground;
	public static boolean devMode;
	/**
	 * Single DamageDialog shared by showMessage, showLimitedMessage, showTextMessage,
	 * showDetailMessage, showFloatMessage and showUpgradeMessage; each call reconfigures and
	 * re-attaches this same actor, so only one such message is on screen at a time.
	 */
	public static DamageDialog messageDialog;
	public static boolean exiting = true;
	/**
	 * Filled by getHelpDialog and kept outside the dialogs map.
	 */
	public static LoadingPopup helpDialog;
	public static boolean paused = true;
	/**
	 * Tooltip window reused by showPopupWithTitle and removed from its stage by
	 * clearOverlayActors.
	 */
	public static ItemTipWindow rewardPopup;
	public static boolean debugMode;
	public static BasePopup activePopup;
	// set while GuideScreen shows a network, another-login or play-lock notice; no heartbeat is sent then
	public static boolean noticeShowing;
	// when set, MainScreen builds the exit dialog without the dim stage background
	public static boolean skipDialogDim;

	public static char levelSuffix = '1';
	// battle speed restored by BattleStage in the modes that show the speed button
	public static char speedMode = '1';

	public static float uiScaleX = 1.0f;
	public static float uiScaleY = 1.0f;
	public static float speedFactor;

	public static int pageIndex;
	public static int pageSize;
	public static double totalDps;
	public static double maxDps;
	public static double totalDamage;
	public static double lastDamage;
	public static double averageDamage;
	public static int tickCount;
	public static int frameCount;
	public static int totalWins;
	public static int streakCount;

	// 로마 숫자 변환 리스트
	public static String[] romanNumerals =
        new String[] {
				"Ⅰ",
				"Ⅱ",
				"Ⅲ",
				"Ⅳ",
				"Ⅴ",
				"Ⅵ",
				"Ⅶ",
				"Ⅷ",
				"Ⅸ",
				"Ⅹ",
			};

	/**
	 * Encrypted server time text written by initServerTime; getServerTimeOffset returns 0 while
	 * this is null.
	 */
	public static String savedTimeToken = null;
	/**
	 * Base64 text of the local TimeUtils.millis() value taken when savedTimeToken was written;
	 * getServerTimeOffset subtracts it from the current local time to get the elapsed part.
	 */
	public static String savedTimestamp = null;
	/**
	 * JSON read by hasActiveEvent: an object whose children are named entries with "begin" and
	 * "end" dates as yyyyMMdd text; null or text of two characters or fewer means no events.
	 */
	public static String eventListJson = null;
	public static String lastNotice = null;

	/**
	 * Dialog instances keyed by name, such as "rankDialog" or "confirmDialog". It starts null and
	 * no method here creates it, so it must be assigned before any dialog opener runs.
	 */
	public static ObjectMap<String, BasePopup> dialogs = null;
	/**
	 * Atlas cache shared by getAtlas, getAtlasInFolder and getMonsterAtlas, keyed only by atlas
	 * name; it starts null and must be assigned before the first lookup.
	 */
	public static HashMap<String, TextureAtlas> atlases = null;
	public static HashMap<String, Animation<TextureRegion>> soundCache = null;

	public static HashMap<String, String> stringCache = null;
	/**
	 * Memo for getTranslation, keyed by the plain key; created eagerly, and putTranslation
	 * rebuilds it if it was set to null. Nothing here removes entries.
	 */
	public static HashMap<String, String> translationCache = new HashMap<String,String>();

	/**
	 * Stage from which clearStageActors drops focus for each removed actor; may stay null.
	 */
	public static Stage rootLayer = null;
	// battle effect layer: its actors are also kept in stageActors
	public static Group mainHud = null;

	/**
	 * Items must be Updatable, since clearStageActors casts each one; items that are also Actors
	 * are detached from their stage when cleared.
	 */
	public static Array stageActors = null;
	/**
	 * Same contract as stageActors, cleared by clearOverlayActors, which leaves BattleActor items
	 * attached to their stage.
	 */
	public static Array overlayActors = null;

	// 다국어 처리용 번들
	public static I18NBundle bundle = null;

	static SaveData userSession = null;

	// formatKoreanNumber 용 단위
	static String[] numberUnits = {
		    "", "만", "억", "조", "경", "해", "자",
		    "양", "구", "간", "정", "재", "극", "항하사", "아승기", "나유타"
	};

	/**
	 * Scratch slots reused by formatKoreanNumber, one per entry of numberUnits; the method nulls
	 * every slot before filling, so groups from an earlier call never leak into the next.
	 */
	static String[] numberDigitBuffer = new String[numberUnits.length];

	// 금칙어 목록
	public static String[] wordList = {"\u3145\u3142", "\uc528\ubc1c", "\uc528\ubc14", "\uac1c\uc138\ub07c", "18\ub144",
            "18\ub188", "18\uc0c8\ub07c", "\u3131\u3150\u3145\u3150\u3132l", "\u3131\u3150\u3148\u314f",
            "\uac00\uc2b4\ub9cc\uc838", "\uac00\uc2b4\ube68\uc544", "\uac00\uc2b4\ube68\uc5b4",
            "\uac00\uc2b4\uc870\ubb3c\ub77d", "\uac00\uc2b4\uc8fc\ubb3c\ub7ed", "\uac00\uc2b4\ucabc\ubb3c\ub531",
            "\uac00\uc2b4\ucabc\ubb3c\ub77d", "\uac00\uc2b4\ud567\uc544", "\uac00\uc2b4\ud567\uc5b4", "\uac15\uac04",
            "\uac1c\uac00\ud2bc\ub144", "\uac1c\uac00\ud2bc\ub1ec", "\uac1c\uac19\uc740\ub144", "\uac1c\uac78\ub808",
            "\uac1c\uace0\uce58", "\uac1c\ub108\ubbf8", "\uac1c\ub118", "\uac1c\ub144", "\uac1c\ub188", "\uac1c\ub2a0",
            "\uac1c\ub625", "\uac1c\ub5b5", "\uac1c\ub5a1", "\uac1c\ub77c\uc2a5", "\uac1c\ubcf4\uc9c0",
            "\uac1c\ubd80\ub2ec", "\uac1c\ubd80\ub784", "\uac1c\ubd88\ub784", "\uac1c\ubd95\uc54c", "\uac1c\uc0c8",
            "\uac1c\uc138", "\uac1c\uc4f0\ub798\uae30", "\uac1c\uc4f0\ub808\uae30", "\uac1c\uc501\ub144",
            "\uac1c\uc501\ube14", "\uac1c\uc501\uc790\uc9c0", "\uac1c\uc528\ubc1c", "\uac1c\uc528\ube14",
            "\uac1c\uc790\uc2dd", "\uac1c\uc790\uc9c0", "\uac1c\uc7a1\ub144", "\uac1c\uc813\uac00\ud2bc\ub118",
            "\uac1c\uc886", "\uac1c\uc9c0\ub784", "\uac1c\ud6c4\ub77c\ub144", "\uac1c\ud6c4\ub77c\ub4e4\ub188",
            "\uac1c\ud6c4\ub77c\uc0c8\ub07c", "\uac54\uc7a1\ub144", "\uac70\uc2dc\uae30", "\uac78\ub798\ub144",
            "\uac78\ub808\uac19\uc740\ub144", "\uac78\ub808\ub144", "\uac78\ub808\ud540\ub144", "\uac8c\ubd80\ub7f4",
            "\uac8c\uc138\ub07c", "\uac8c\uc774", "\uac8c\uc0c8\ub07c", "\uac8c\ub2a0", "\uac8c\uc790\uc2dd",
            "\uac8c\uc9c0\ub784\ub188", "\uace0\ud658", "\uadc0\ub450", "\uae68\uc314\ub07c",
            "\ub09c\uc790\ub9c8\uc154", "\ub09c\uc790\uba39\uc5b4", "\ub09c\uc790\ud567\uc544",
            "\ub0b4\uaebc\ube68\uc544", "\ub0b4\uaebc\ud567\uc544", "\ub0b4\ubc84\uc9c0", "\ub0b4\uc790\uc9c0",
            "\ub0b4\uc7a0\uc9c0", "\ub0b4\uc870\uc9c0", "\ub108\uac70\uc560\ube44", "\ub178\uc634",
            "\ub204\ub098\uac15\uac04", "\ub2c8\uae30\ubbf8", "\ub2c8\ubfe1", "\ub2c8\ubf55",
            "\ub2c8\uc528\ube0c\ub784", "\ub2c8\uc544\ubc94", "\ub2c8\uc544\ube44", "\ub2c8\uc560\ubbf8",
            "\ub2c8\uc560\ubdd4", "\ub2c8\uc560\ube44", "\ub2c8\ud560\uc560\ube44", "\ub2dd\uae30\ubbf8",
            "\ub2cc\uae30\ubbf8", "\ub2c8\ubbf8", "\ub2f3\uc740\ub144", "\ub35c\uc740\uc0c8\ub07c",
            "\ub3c8\uc0c8\ub07c", "\ub3cc\uc73c\ub144", "\ub3cc\uc740\ub118", "\ub3cc\uc740\uc0c8\ub07c",
            "\ub3d9\uc0dd\uac15\uac04", "\ub3d9\uc131\uc560\uc790", "\ub538\ub538\uc774", "\ub625\uad6c\ub141",
            "\ub625\uafb8\ub1fd", "\ub625\uad6c\ub1fd", "\ub625", "\ub760\ubc1c\ub1ec", "\ub760\ud314", "\ub760\ud384",
            "\ub760\ud480", "\ub760\ubc8c", "\ub760\ubca8", "\ub760\ube4c", "\ub9c9\uac04\ub144",
            "\ub9c9\ub300\uc464\uc154\uc918", "\ub9c9\ub300\ud567\uc544\uc918", "\ub9db\uac04\ub144",
            "\ub9db\uc5c6\ub294\ub144", "\ub9db\uc774\uac04\ub144", "\uba5c\ub9ac\uc2a4", "\ubbf8\uce5c\uad6c\ub155",
            "\ubbf8\uce5c\uad6c\uba4d", "\ubbf8\uce5c\ub118", "\ubbf8\uce5c\ub144", "\ubbf8\uce5c\ub188",
            "\ubbf8\uce5c\ub214", "\ubbf8\uce5c\uc0c8\ub07c", "\ubbf8\uce5c\uc1c4\ub9ac", "\ubbf8\uce5c\uc1e0\ub9ac",
            "\ubbf8\uce5c\uc250\uc774", "\ubbf8\uce5c\uc528\ubd80\ub784", "\ubbf8\ud284", "\ubbf8\ud2f0\ub118",
            "\ubbf8\ud2f4", "\ubbf8\ud2f4\ub118", "\ubbf8\ud2f4\ub144", "\ubbf8\ud2f4\ub188", "\ubbf8\ud2f4\uac83",
            "\ubc31\ubcf4\uc9c0", "\ubc84\ub530\ub9ac\uc790\uc9c0", "\ubc84\uc9c0\uad6c\ub155",
            "\ubc84\uc9c0\uad6c\uba4d", "\ubc84\uc9c0\ub0c4\uc0c8", "\ubc84\uc9c0\ub530\uba39\uae30",
            "\ubc84\uc9c0\ub6ab\uc5b4", "\ubc84\uc9c0\ub728\ub354", "\ubc84\uc9c0\ubb3c\ub9c8\uc154",
            "\ubc84\uc9c0\ubc8c\ub824", "\ubc84\uc9c0\ubc8c\ub8cc", "\ubc84\uc9c0\ube68\uc544",
            "\ubc84\uc9c0\ube68\uc5b4", "\ubc84\uc9c0\uc370\uc5b4", "\ubc84\uc9c0\uc464\uc154", "\ubc84\uc9c0\ud138",
            "\ubc84\uc9c0\ud567\uc544", "\ubc84\uc9d3\ubb3c", "\ubc84\uc9d3\ubb3c\ub9c8\uc154",
            "\ubc8c\ucc3d\uac19\uc740\ub144", "\ubcb5\uc2e0", "\ubcd1\ub2e5", "\ubcd1\ub531", "\ubcd1\uc2e0",
            "\ubcd1\u3145", "\ubcf4\uc950", "\ubcf4\uc9c0", "\ubcf4\uc9c0\ud567\uc5b4", "\ubcf4\uc9d3\ubb3c",
            "\ubcf4\uc9d3\ubb3c\ub9c8\uc154", "\ubd09\uc54c", "\ubd80\ub784", "\ubd88\uc54c", "\ubd95\uc54c",
            "\ubd9c\uc9c0", "\ubde9\ub531", "\ube05\uc270", "\ube05\uc2e0", "\ube59\ub764", "\ube59\uc2e0",
            "\ube60\uac00\uc2ed\uc0c8", "\ube60\uac00\uc539\uc0c8", "\ube60\uad6c\ub9ac", "\ube60\uad74\uc774",
            "\ubed1\ud050", "\ubf55\uc54c", "\ubf40\uc9c0", "\ubf1d\uc2e0", "\uc0ac\uae4c\uc2dc", "\uc0c1\ub144",
            "\uc0c8\uae84", "\uc0c8\ub00c", "\uc0c8\ub07c", "\uc0c9\uac38", "\uc0c9\ub07c", "\uc0c9\uc2a4",
            "\uc0c9\ud0a4", "\uc0e4\ubc1c", "\uc368\uae00", "\uc368\uae00\ub144", "\uc131\uad50", "\uc131\ud3ed\ud589",
            "\uc138\uae84", "\uc138\ub07c", "\uc139\uc2a4", "\uc139\uc2a4\ud558\uc790", "\uc139\uc2a4\ud574",
            "\uc139\uc4f0", "\uc139\ud788", "\uc218\uc154", "\uc464\uc154", "\uc250\ub07c", "\uc251\uac38",
            "\uc251\uc4f0", "\uc26c\ubc1c", "\uc26c\ubc29", "\uc26c\ubc38\ub144", "\uc26c\ubc8c", "\uc26c\ubd88",
            "\uc26c\ubd95", "\uc26c\ube68", "\uc26c\uc774\ubc1c", "\uc26c\uc774\ubc29", "\uc26c\uc774\ubc8c",
            "\uc26c\uc774\ubd88", "\uc26c\uc774\ubd95", "\uc26c\uc774\ube68", "\uc26c\uc774\ud314",
            "\uc26c\uc774\ud384", "\uc26c\uc774\ud480", "\uc26c\ud314", "\uc26c\ud384", "\uc26c\ud480", "\uc27d\uc314",
            "\uc2dc\ub315\uc774", "\uc2dc\ubc1c", "\uc2dc\ubc1c\ub144", "\uc2dc\ubc1c\ub188",
            "\uc2dc\ubc1c\uc0c8\ub07c", "\uc2dc\ubc29\uc0c8", "\uc2dc\ubc38", "\uc2dc\ubc8c", "\uc2dc\ubd88",
            "\uc2dc\ubd95", "\uc2dc\uc774\ubc1c", "\uc2dc\uc774\ubc8c", "\uc2dc\uc774\ubd88", "\uc2dc\uc774\ubd95",
            "\uc2dc\uc774\ud314", "\uc2dc\uc774\ud384", "\uc2dc\uc774\ud480", "\uc2dc\ud30d\uc0c8\ub07c",
            "\uc2dc\ud314", "\uc2dc\ud314\ub118", "\uc2dc\ud314\ub144", "\uc2dc\ud314\ub188",
            "\uc2dc\ud314\uc0c8\ub07c", "\uc2dc\ud384", "\uc2e4\ud504", "\uc2ed8", "\uc2ed\ub54c\ub07c",
            "\uc2ed\ub5bc\ub07c", "\uc2ed\ubc84\uc9c0", "\uc2ed\ubd80\ub784", "\uc2ed\ubd80\ub7f4", "\uc2ed\uc0c8",
            "\uc2ed\uc138\uc774", "\uc2ed\uc170\ub9ac", "\uc2ed\uc250", "\uc2ed\uc790\uc11d", "\uc2ed\uc790\uc2a5",
            "\uc2ed\uc9c0\ub784", "\uc2ed\ucc3d\ub140", "\uc2ed\ucc3d", "\uc2ed\ud0f1", "\uc2ed\ud0f1\uad6c\ub9ac",
            "\uc2ed\ud0f1\uad74\uc774", "\uc2ed\ud314\uc0c8\ub07c", "\u3146\u3142", "\u3146\u3142\u3139\u3141",
            "\u3146\u3142\u313b", "\u3146\u3163", "\uc30d\ub118", "\uc30d\ub144", "\uc30d\ub188", "\uc30d\ub214",
            "\uc30d\ubcf4\uc9c0", "\uc314\ub07c", "\uc314\ub9ac", "\uc315\uc2a4", "\uc315\uc4f0", "\uc345\ub144",
            "\uc345\ub188", "\uc345\ub1ec", "\uc345\ub2a0", "\uc4c9\uc0c8", "\uc4f0\ubc14\uc0c8\ub07c",
            "\uc4f0\ube0c\ub784\uc27d\uc138", "\uc50c\ubc1c", "\uc50c\ud314", "\uc528\uac00\ub7ad\ub118",
            "\uc528\uac00\ub7ad\ub144", "\uc528\uac00\ub7ad\ub188", "\uc528\ub315", "\u3146\ubc1c", "\u3145 \ubc1c",
            "\u3142\u3145", "\uc528\ubc1c\ub144", "\uc528\ubc1c\ub86c", "\uc528\ubc1c\ubcd1\uc2e0",
            "\uc528\ubc29\uc0c8", "\uc528\ubc29\uc138", "\uc528\ubc38", "\uc528\ubc45\uac00\ub9ac", "\uc528\ubc8c",
            "\uc528\ubc8c\ub144", "\uc528\ubc8c\uc250\uc774", "\uc528\ubd80\ub784", "\uc528\ubd80\ub7f4",
            "\uc528\ubd88", "\uc528\ubd88\uc54c", "\uc528\ubd95", "\uc528\ube0c\ub7f4", "\uc528\ube14",
            "\uc528\ube14\ub144", "\uc528\ube21\uc0c8\ub07c", "\uc528\ube68", "\uc528\uc774\ubc1c",
            "\uc528\uc774\ubc8c", "\uc528\uc774\ubd88", "\uc528\uc774\ubd95", "\uc528\uc774\ud314",
            "\uc528\ud30c\ub118", "\uc528\ud30d\uc0c8\ub07c", "\uc528\ud30d\uc138\ub07c", "\uc528\ud314",
            "\uc528\ud384", "\uc528\ud401\ub118", "\uc528\ud401\ub1ec", "\uc528\ud401\ubcf4\uc9c0",
            "\uc528\ud401\uc790\uc9c0", "\uc539\ub144", "\uc539\ubb3c", "\uc539\ubbf8\ub784", "\uc539\ubc84\uc9c0",
            "\uc539\ubcf4\uc9c0", "\uc539\ubd80\ub784", "\uc539\ube0c\ub784", "\uc539\ube75\uad6c",
            "\uc539\ubf40\uc9c0", "\uc539\uc0c8", "\uc539\uc0c8\ub07c", "\uc539\uc138", "\uc539\uc314\ub07c",
            "\uc539\uc790\uc11d", "\uc539\uc790\uc2a5", "\uc539\uc790\uc9c0", "\uc539\uc9c0\ub784", "\uc539\ucc3d",
            "\uc539\ucc3d\ub140", "\uc539\ud0f1", "\uc539\ud0f1\uad74\uc774", "\uc539\ud0f1\uc774", "\uc539\ud314",
            "\uc544\uac00\ub9ac", "\uc560\ubb34", "\uc560\ubbf8", "\uc560\ubbf8\ub784", "\uc560\ubbf8\ubcf4\uc9c0",
            "\uc560\ubbf8\uc528\ubc45", "\uc560\ubbf8\uc790\uc9c0", "\uc560\ubbf8\uc7a1\ub144",
            "\uc560\ubbf8\uc883\ubb3c", "\uc883", "\uc560\ube44", "\uc560\uc790", "\uc591\uc544\uce58",
            "\uc5b4\ubbf8\uac15\uac04", "\uc5b4\ubbf8\ub530\uba39\uc790", "\uc5b4\ubbf8\uc464\uc2dc\uc790",
            "\uc5c4\ucc3d", "\uc5d0\ubbf8", "\uc5d0\ube44", "\uc5d4\ud50c\ub808\ubc84", "\uc5e0\ud50c\ub808\ubc84",
            "\uc5fc\ubcd1", "\uc5fc\ubcd1\ud560", "\uc5fc\ubd79", "\uc5ff\uba39\uc5b4\ub77c", "\uc624\ub784",
            "\uc624\ub974\uac00\uc998", "\uc655\ubc84\uc9c0", "\uc655\uc790\uc9c0", "\uc655\uc7a0\uc9c0",
            "\uc655\ud138\ubc84\uc9c0", "\uc655\ud138\ubcf4\uc9c0", "\uc655\ud138\uc790\uc9c0",
            "\uc655\ud138\uc7a0\uc9c0", "\uc6b0\ubbf8\uc464\uc154", "\uc720\ub450", "\uc720\ub450\ube68\uc5b4",
            "\uc720\ub450\ud567\uc5b4", "\uc720\ubc29", "\uc720\ubc29\ub9cc\uc838", "\uc720\ubc29\ube68\uc544",
            "\uc720\ubc29\uc8fc\ubb3c\ub7ed", "\uc720\ubc29\ucabc\ubb3c\ub531", "\uc720\ubc29\ucabc\ubb3c\ub7ed",
            "\uc720\ubc29\ud567\uc544", "\uc720\ubc29\ud567\uc5b4", "\uc721\uac11", "\uc774\ub144",
            "\uc774\ud504\ub9ac\ud2b8", "\uc790\uae30\ud567\uc544", "\uc790\uc9c0", "\uc790\uc9c0\uad6c\ub155",
            "\uc790\uc9c0\uad6c\uba4d", "\uc790\uc9c0\uaf42\uc544", "\uc790\uc9c0\ub123\uc790",
            "\uc790\uc9c0\ub728\ub354", "\uc790\uc9c0\ub72f\uc5b4", "\uc790\uc9c0\ubc15\uc5b4",
            "\uc790\uc9c0\ube68\uc544", "\uc790\uc9c0\ube68\uc544\uc918", "\uc790\uc9c0\ube68\uc5b4",
            "\uc790\uc9c0\uc464\uc154", "\uc790\uc9c0\uc4f0\ub808\uae30", "\uc790\uc9c0\uc815\uac1c",
            "\uc790\uc9c0\uc9e4\ub77c", "\uc790\uc9c0\ud138", "\uc790\uc9c0\ud567\uc544",
            "\uc790\uc9c0\ud567\uc544\uc918", "\uc790\uc9c0\ud567\uc5b4", "\uc791\uc740\ubcf4\uc9c0", "\uc7a0\uc9c0",
            "\uc7a0\uc9c0\ub6ab\uc5b4", "\uc7a0\uc9c0\ubb3c\ub9c8\uc154", "\uc7a0\uc9c0\ud138",
            "\uc7a0\uc9d3\ubb3c\ub9c8\uc154", "\uc7a1\ub144", "\uc7a1\ub188", "\uc800\ub144", "\uc810\ubb3c",
            "\uc813\uac00\ud2bc", "\uc813\uac00\ud2bc\uc250\uc774", "\uc813\uac19\ub0b4", "\uc813\uac19\uc740",
            "\uc813\uae4c", "\uc813\ub098", "\uc813\ub0c4\uc0c8", "\uc813\ub300\uac00\ub9ac", "\uc813\ub5a0",
            "\uc813\ub9c8\ubb34\ub9ac", "\uc813\ub9cc\uc774", "\uc813\ubb3c", "\uc813\ubb3c\ub0c4\uc0c8",
            "\uc813\ubc25", "\uc815\uc561\ub9c8\uc154", "\uc815\uc561\uba39\uc5b4", "\uc815\uc561\ubc1c\uc0ac",
            "\uc815\uc561\uc9dc", "\uc815\uc561\ud567\uc544", "\uc815\uc790\ub9c8\uc154", "\uc815\uc790\uba39\uc5b4",
            "\uc815\uc790\ud567\uc544", "\uc816\uac19\uc740", "\uc816\uae4c", "\uc816\ubc25", "\uc816\ud0f1\uc774",
            "\uc870\uac1c\ub113\uc740\ub144", "\uc870\uac1c\ub530\uc870", "\uc870\uac1c\ub9c8\uc154\uc918",
            "\uc870\uac1c\ubc8c\ub824\uc870", "\uc870\uac1c\uc18d\ubb3c", "\uc870\uac1c\uc464\uc154\uc918",
            "\uc870\uac1c\ud567\uc544\uc918", "\uc870\uae4c", "\uc870\ub610", "\uc871\uac19\ub0b4", "\uc871\uae4c",
            "\uc871\uae4c\ub0b4", "\uc874\ub098", "\uc874\ub098\uac8c", "\uc874\ub2c8", "\uc878\ub77c",
            "\uc880\ub9c8\ub2c8", "\uc880\ubb3c", "\uc880\uc4f0\ub808\uae30", "\uc881\ube60\ub77c\ub77c",
            "\uc883\uac00\ud2bc\ub1ec", "\uc883\uac04\ub144", "\uc883\uae4c", "\uc883\uae4c\ub9ac",
            "\uc883\uae5f\ub124", "\uc883\ub0c4\uc0c8", "\uc883\ub118", "\uc883\ub300\uac00\ub9ac", "\uc883\ub3c4",
            "\uc883\ub610", "\uc883\ub9cc\uc544", "\uc883\ub9cc\uc774", "\uc883\ub9cc\ud55c\uac83",
            "\uc883\ub9cc\ud55c\uc250\uc774", "\uc883\ubb3c", "\uc883\ubb3c\ub0c4\uc0c8", "\uc883\ubcf4\uc9c0",
            "\uc883\ubd80\ub784", "\uc883\ube60\uad6c\ub9ac", "\uc883\ube60\ub124", "\uc883\ube60\ub77c\ub77c",
            "\uc883\ud138", "\uc886\uac19\uc740\ub188", "\uc886\uac19\uc740\uc0c8\ub07c", "\uc886\uae4c",
            "\uc886\uae4c\ub77c", "\uc886\ub098", "\uc886\ub144", "\uc886\ub3c4", "\uc886\ub9cc\uc544",
            "\uc886\ub9cc\ud55c\ub144", "\uc886\ub9cc\ud55c\ub188", "\uc886\ub9cc\ud55c\uc0c8\ub07c",
            "\uc886\uba39\uc5b4", "\uc886\ubb3c", "\uc886\ubc25", "\uc886\ube68\uc544", "\uc886\uc0c8\ub07c",
            "\uc886\ud138", "\uc88b\ub9cc\ud55c\uac83", "\uc8fc\uae00\ub144", "\uc8fc\uae38\ub144", "\uc950\ub784",
            "\uc9c0\ub784", "\uc9c0\ub7bc", "\uc9c0\ub7f4", "\uc9c0\ub880", "\ucabc\uae4c\ud2bc", "\ucabc\ub2e4",
            "\ucabc\ub2e4\uc0c8\ub07c", "\ucc0c\ub784", "\ucc0c\uc9c8\uc774", "\ucc3d\ub0a8", "\ucc3d\ub140",
            "\ucc3d\ub140\ubc84\uc9c0", "\ucc3d\ub144", "\ucc98\uba39\uace0", "\ucc98\uba39\uc744",
            "\uccd0\uba39\uace0", "\uccd0\uc464\uc154\ubc15\uc5b4", "\ucd0c\uc528\ube0c\ub77c\ub9ac",
            "\ucd0c\uc528\ube0c\ub791\uc774", "\ucd0c\uc528\ube0c\ub7ad\uc774", "\ud06c\ub9ac\ud1a0\ub9ac\uc2a4",
            "\ud070\ubcf4\uc9c0", "\ud074\ub9ac\ud1a0\ub9ac\uc2a4", "\ud2b8\ub79c\uc2a4\uc820\ub354",
            "\ud398\ub2c8\uc2a4", "\ud56d\ubb38\uc218\uc154", "\ud56d\ubb38\uc464\uc154", "\ud5c8\ub365",
            "\ud5c8\ubc84\ub9ac\ub144", "\ud5c8\ubc8c\ub144", "\ud5c8\ubc8c\ubcf4\uc9c0", "\ud5c8\ubc8c\uc790\uc2dd",
            "\ud5c8\ubc8c\uc790\uc9c0", "\ud5c8\uc811", "\ud5c8\uc81a", "\ud5c8\uc849", "\ud5c8\uc881",
            "\ud5d0\ub801\ubcf4\uc9c0", "\ud600\ub85c\ubcf4\uc9c0\ud567\uae30", "\ud638\ub0e5\ub144", "\ud638\ub85c",
            "\ud638\ub85c\uc0c8\ub07c", "\ud638\ub85c\uc790\uc2a5", "\ud638\ub85c\uc790\uc2dd",
            "\ud638\ub85c\uc9dc\uc2dd", "\ud638\ub8e8\uc790\uc2a5", "\ud638\ubaa8", "\ud638\uc849", "\ud638\uc881",
            "\ud6c4\ub77c\ub35c\ub118", "\ud6c4\uc7a5", "\ud6c4\uc7a5\uaf42\uc544", "\ud6c4\uc7a5\ub6ab\uc5b4",
            "\ud750\uc811", "\ud750\uc81a", "\ud750\uc849", "bitch", "fuck", "fuckyou", "nflavor", "penis", "pennis",
            "pussy", "sex"};


	/**
	 * Falls back to the Korean bundle when loadBundle has not run yet; every localize* method goes
	 * through here.
	 */
	public static I18NBundle getBundle() {
		if (bundle == null) {
			loadBundle("ko");
		}
		return bundle;
	}

    /**
     * Only "ko" selects the Korean file; any other code loads lang/bundle_en while the Locale
     * still carries the given code, so "ja" yields English text formatted under a Japanese locale.
     * The new bundle replaces the shared one, and strings fetched earlier keep their old language.
     */
    public static void loadBundle(String lang) {
    	String path;

    	if (lang.equals("ko")) {
    		path = "lang/bundle_ko";
    	} else {
    		path = "lang/bundle_en";
    	}
        bundle = I18NBundle.createBundle(Gdx.files.internal(path), new Locale(lang));
    }

 // gui dark button style
    public static ImageTextButton.ImageTextButtonStyle getDarkButton() {
    	// Built once, then shared, so edits to the returned style reach every button using it. The
    	// koFont1Name font and the gui atlas must already be loaded, since Assets.manager.get
    	// throws otherwise. Dark when idle, gray when pressed.
    	if (darkButton == null) {
    		darkButton	= new ImageTextButton.ImageTextButtonStyle();

    		darkButton.font			= Assets.manager.get(Assets.koFont1Name, BitmapFont.class);

    		darkButton.up			= new TextureRegionDrawable(getAtlas("gui").findRegion("common_btn_dark"));
			darkButton.down 		= new TextureRegionDrawable(getAtlas("gui").findRegion("common_btn_gray"));

			darkButton.disabled 	= new TextureRegionDrawable(getAtlas("gui").findRegion(Assets.disabledButtonName));
    	}

    	return darkButton;
    }


 // gui green button style
    public static ImageTextButton.ImageTextButtonStyle getGreenButton() {
    	// Same lazy pattern as getDarkButton, green when idle and gray when pressed.
    	if (greenButton == null) {
    		greenButton	= new ImageTextButton.ImageTextButtonStyle();

    		greenButton.font		= Assets.manager.get(Assets.koFont1Name, BitmapFont.class);

    		greenButton.up			= new TextureRegionDrawable(getAtlas("gui").findRegion("common_btn_green"));
			greenButton.down 		= new TextureRegionDrawable(getAtlas("gui").findRegion("common_btn_gray"));

			greenButton.disabled 	= new TextureRegionDrawable(getAtlas("gui").findRegion(Assets.disabledButtonName));
    	}

    	return greenButton;
    }


 // gui green / dark button style
    public static ImageTextButton.ImageTextButtonStyle getGreenDarkButton() {
    	// Unlike the dark and green styles, this one uses numFont1Name, the same BitmapFont that
    	// getPrimaryButtonStyle switches to markup mode; green when idle, dark when pressed.
    	if (greenDarkButton == null) {
    		greenDarkButton	= new ImageTextButton.ImageTextButtonStyle();

    		greenDarkButton.font	= Assets.manager.get(Assets.numFont1Name, BitmapFont.class);

    		greenDarkButton.up 		= new TextureRegionDrawable(getAtlas("gui").findRegion("common_btn_green"));
    		greenDarkButton.down 	= new TextureRegionDrawable(getAtlas("gui").findRegion("common_btn_dark"));

    		greenDarkButton.disabled = new TextureRegionDrawable(getAtlas("gui").findRegion(Assets.disabledButtonName));
    	}

    	return greenDarkButton;
    }

 // gui dark / bluegray button style
    public static ImageTextButton.ImageTextButtonStyle getDarkBlueButton() {
    	// Also numFont1Name; dark when idle, blue-gray when pressed.
    	if (darkBlueButton == null) {
    		darkBlueButton	= new ImageTextButton.ImageTextButtonStyle();

    		darkBlueButton.font		= Assets.manager.get(Assets.numFont1Name, BitmapFont.class);

    		darkBlueButton.up 		= new TextureRegionDrawable(getAtlas("gui").findRegion("common_btn_dark"));
    		darkBlueButton.down 	= new TextureRegionDrawable(getAtlas("gui").findRegion("common_btn_bluegray"));

    		darkBlueButton.disabled = new TextureRegionDrawable(getAtlas("gui").findRegion(Assets.disabledButtonName));
    	}

    	return darkBlueButton;
    }

    /**
     * Presets the value getTranslation returns for a key, because getTranslation consults the
     * cache before computing anything.
     */
    public static void putTranslation(String key, String value) {
    	if (translationCache == null) {
    		translationCache	= new HashMap<String,String>();
    	}

    	translationCache.put(key, value);
    }

    /**
     * Null or empty input returns defaultValue as is, without decoding; anything else goes through
     * Base64Coder, which rejects text that is not valid Base64.
     */
    public static String decodeOrDefault(String value, String defaultValue) {
        if (value == null || value.length() <= 0) {
            return defaultValue;
        } else {
            return Base64Coder.decodeString(value);
        }
    }

    /**
     * Decoding counterpart of encodeString: null or empty gives "", so an empty stored field reads
     * back as an empty string.
     */
    public static String orEmptyString(String value) {
    	return decodeOrDefault(value, "");
    }

    /**
     * Stores the decimal text of the float, so 1.5f becomes the Base64 of "1.5"; parseFloatSafe
     * reverses it.
     */
    public static String encodeFloat(float value) {
        return Base64Coder.encodeString(Float.toString(value));
    }

    /**
     * Decimal text, then Base64; parseIntSafe reads it back.
     */
    public static String encodeInt(int value) {
        return Base64Coder.encodeString(Integer.toString(value));
    }

    /**
     * No Base64 step here, unlike orEmptyString: the value comes back unchanged unless it is null
     * or empty, which gives "".
     */
    public static String parseOrEmpty(String value) {
    	return orDefault(value, "");
    }

    /**
     * Used by initServerTime for savedTimestamp; parseLongSafe reads it back.
     */
    public static String encodeLong(long value) {
        return Base64Coder.encodeString(Long.toString(value));
    }

    /**
     * Unboxes first, so a null argument throws NullPointerException.
     */
    public static String encodeDouble(Double value) {
        return Base64Coder.encodeString(Double.toString(value.doubleValue()));
    }

    /**
     * Empty input returns "" rather than the encoding of an empty string; null throws on length().
     */
    public static String encodeString(String value) {
        if (value.length() > 0) {
            return Base64Coder.encodeString(value);
        }
        return "";
    }

    /**
     * Null and "" both select defaultValue; whitespace-only text is returned unchanged.
     */
    public static String orDefault(String value, String defaultValue) {
        if (value == null || value.equals("")) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * Parses through Double before the cast, so decoded "12.9" gives 12 and "1.0E3" gives 1000.
     * Empty input returns 0; null throws on length().
     */
    public static long parseLongSafe(String value) {
        if (value.length() > 0) {
            String decoded = Base64Coder.decodeString(value);
            return (long)Double.parseDouble(decoded);
        }
        return 0;
    }

    /**
     * Not cached: each call makes a new Texture, which the caller owns and must dispose through
     * the drawable's region.
     */
    public static Drawable createColoredTexture(int width, int height, Color color) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);

        pixmap.setColor(color);
        pixmap.fill();

        TextureRegionDrawable colorDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));

        // The Texture holds its own copy of the pixels once built, so the Pixmap can be released
        // at once.
        pixmap.dispose();

        return colorDrawable;
    }

	/**
	 * keyType is not read; the result is always "weapon1".
	 */
	public static String getDefaultWeaponKey(String keyType) {
		return "weapon1";
	}

    /**
     * 1x1 opaque black texture that the drawable stretches to any size; made once and shared.
     */
    public static Drawable getBlackBackground() {
    	if (blackBackground == null) {
    		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
    		pixmap.setColor(0, 0, 0, 1);
    		pixmap.drawPixel(0, 0);
    		blackBackground = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
    		pixmap.dispose();
    	}
    	return blackBackground;
    }

    /**
     * Same 1x1 approach at 0.85 alpha; the shop, box reward, reward, option and hero item dialogs
     * use it as their background.
     */
    public static Drawable getDarkestBackground() {
    	if (darkestBackground == null) {
    		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
    		pixmap.setColor(0, 0, 0, 0.85F);
    		pixmap.drawPixel(0, 0);
    		darkestBackground = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
    		pixmap.dispose();
    	}
    	return darkestBackground;
    }

    /**
     * 0.65 alpha, lighter than getDarkestBackground; background for the attendance, battle pass,
     * help, result, rank, confirm and guide dialogs.
     */
    public static Drawable getDimBackground() {
    	if (dimBackground == null) {
    		Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
    		pixmap.setColor(0, 0, 0, 0.65F);
    		pixmap.drawPixel(0, 0);
    		dimBackground = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
    		pixmap.dispose();
    	}
    	return dimBackground;
	}

    /**
     * Enables markup on the font data, which every style built on numFont1Name shares, so once
     * this runs the labels of getGreenDarkButton and getDarkBlueButton also parse color tags such
     * as those from getColorTag.
     */
    public static Label.LabelStyle getPrimaryButtonStyle() {
		if (primaryButtonStyle == null) {
			BitmapFont numFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			numFont.getData().markupEnabled = true;
			primaryButtonStyle = new Label.LabelStyle();
			primaryButtonStyle.font = numFont;
		}
		return primaryButtonStyle;
	}

    /**
     * Same as getPrimaryButtonStyle for numFont2Name, turning on markup for that font as a whole.
     */
    public static Label.LabelStyle getSecondaryButtonStyle() {
		if (secondaryButtonStyle == null) {
			BitmapFont numFont = Assets.manager.get(Assets.numFont2Name, BitmapFont.class);
			numFont.getData().markupEnabled = true;
			secondaryButtonStyle = new Label.LabelStyle();
			secondaryButtonStyle.font = numFont;
		}
		return secondaryButtonStyle;
	}

    /**
     * koFont1Name with its markup flag left alone, so color tags show as plain text unless markup
     * was enabled on that font elsewhere.
     */
    public static Label.LabelStyle getPanelButtonStyle() {
		if (panelButtonStyle == null) {
			panelButtonStyle = new Label.LabelStyle();
			panelButtonStyle.font = Assets.manager.get(Assets.koFont1Name, BitmapFont.class);
		}
		return panelButtonStyle;
	}

    /**
     * koFont2Name, markup flag left as it is.
     */
    public static Label.LabelStyle getCloseButtonStyle() {
		if (closeButtonStyle == null) {
			closeButtonStyle = new Label.LabelStyle();
			closeButtonStyle.font = Assets.manager.get(Assets.koFont2Name, BitmapFont.class);
		}
		return closeButtonStyle;
	}

    /**
     * numFont3Name, markup flag left as it is.
     */
    public static Label.LabelStyle getNavButtonStyle() {
		if (navButtonStyle == null) {
			navButtonStyle = new Label.LabelStyle();
			navButtonStyle.font = Assets.manager.get(Assets.numFont3Name, BitmapFont.class);
		}
		return navButtonStyle;
	}

	// 아이콘 위치 처리
	public static Image layoutIcon(int cardWidth, String itemType, Image icon) {
		// Each branch computes one offset and uses it for both axes, so the card is treated as
		// square. cardWidth / 2 is integer division: card 100 with size 80 gives (10, 10, 80, 80),
		// and card 101 gives the same. Branch order settles overlaps, e.g. "heroSkill1" fails the
		// "hero_" test and reaches the last branch.
		if (itemType.startsWith("hero_") || itemType.startsWith("bless_")) {
			float iconSize = 80;
			float position = cardWidth / 2 - (iconSize / 2);

			icon.setBounds(position, position, iconSize, iconSize);

		} else if (itemType.length() <= 3 && (itemType.startsWith("s") || itemType.startsWith("c") || itemType.startsWith("r")
				|| itemType.startsWith("j") || itemType.startsWith("h"))) {
			// Short codes of up to three characters starting with s, c, r, j or h, such as "c12";
			// "weaponj" is too long for this test.
			float iconSize = 50;
			float position = cardWidth / 2 - (iconSize / 2);

			icon.setBounds(position, position, iconSize, iconSize);

		} else if (itemType.equals("exp")) {
			float iconWidth = 40;
			float iconHeight = 26;
			// Width and height differ, so the two offsets differ: card 100 gives (30, 37, 40, 26).
			float position = cardWidth / 2;

			icon.setBounds(	position - (iconWidth / 2),
									position - (iconHeight / 2),
									iconWidth,
									iconHeight);
		} else if (itemType.equals("help")) {
			// Card 100 gives (27.5, 24, 45, 52).
			float iconWidth = 45;
			float iconHeight = 52;
			float position = cardWidth / 2;

			icon.setBounds(	position - (iconWidth / 2),
									position - (iconHeight / 2),
									iconWidth,
									iconHeight);
		} else if (itemType.equals("weaponj") || itemType.equals("weaponh")) {
			// Must stay ahead of the general "weapon" prefix test below, which would give these
			// two keys 80 instead of 40.
			float iconSize = 40;
			float position = cardWidth / 2 - (iconSize / 2);

			icon.setBounds(position, position, iconSize, iconSize);
		} else if (itemType.startsWith("weapon")) {
			float iconSize = 80;
			float position = cardWidth / 2 - iconSize / 2;

			icon.setBounds(position, position, iconSize, iconSize);

		} else {
			// Anything else gets 30, except keys starting with "heroSkill", which get 84; card 100
			// gives offsets of 35 or 8.
			float iconSize = 30;
			// heroSkill 관련 처리
			if (itemType.startsWith("heroSkill")) {
				iconSize = 84;
			}

			float position = cardWidth / 2 - (iconSize / 2);
			icon.setBounds(position, position, iconSize, iconSize);
		}
		return icon;
	}

	/**
	 * Loads "image/<name>/<name>.atlas" from Assets.manager, whose get throws if that atlas is not
	 * loaded, and caches it under the bare name.
	 */
	public static TextureAtlas getAtlas(String name) {
    	if (atlases.get(name) == null) {
    		atlases.put(name, Assets.manager.get("image/" + name + "/" + name + ".atlas", TextureAtlas.class));
    	}
		return atlases.get(name);
    }
	
	/**
	 * The cache key leaves out the folder, so if getAtlas or getMonsterAtlas already stored this
	 * name, that atlas is returned whatever folder is passed.
	 */
	public static TextureAtlas getAtlasInFolder(String folder, String name) {
		if (atlases.get(name) == null) {
			atlases.put(name, Assets.manager.get("image/" + folder + "/" + name + ".atlas", TextureAtlas.class));
		}
		return atlases.get(name);
	}
	
	/**
	 * Path is "image/monster/<name>.atlas", cached under the same name key as the other two
	 * lookups.
	 */
	public static TextureAtlas getMonsterAtlas(String name) {
    	if (atlases.get(name) == null) {
    		atlases.put(name, Assets.manager.get("image/monster/" + name + ".atlas", TextureAtlas.class));
    	}
		return atlases.get(name);
    }

	/**
	 * New array on each call, 16 entries aligned by index with getRankLabels, so index 3 pairs
	 * "4~10th" with "60000".
	 */
	public static String[] getRankRewardAmounts() {
		return new String[] {"100000", "85000", "70000", "60000", "50000", "40000", "30000", "25000", "20000", "18000",
				"16000", "14000", "12000", "10000", "8000", "6000"};
	}

	/**
	 * Fresh array per call, so a caller may change it without affecting others.
	 */
	public static String[] getRankLabels() {
		return new String[] {"1st", "2nd", "3rd", "4~10th", "11~20th", "21~30th", "31~50th", "51~100th", "101~200th",
				"201~400th", "401~600th", "601~800th", "801~1000th", "1001~1500th", "1501~2000th", "3001~"};
	}
	
	// 만 단위 한글 표기 (상위 두 단위만 표시)
	public static String formatKoreanNumber(double value) {
		// Splits the value into base-10000 groups, lists the nonzero ones from largest to smallest
		// with their unit words, then keeps at most the two largest. 123,456,789 has groups 1,
		// 2345 and 6789, builds "1억,2345만,6789," and returns "1억2345만"; 12,345 returns "1만2345".
		// Zero and negative values give "", and fractions are dropped.
		int unitCount = numberUnits.length;
		for (int i = 0; i < numberDigitBuffer.length; i++) {
		    numberDigitBuffer[i] = null;
		}

		for (int i = 0; i < unitCount; i++) {
		    double base = 10000;
		    // Group i is the value modulo 10000^(i+1), divided by 10000^i and cast to int; for
		    // 123,456,789 and i = 1 that is 23,456,789 / 10000 = 2345.
		    int digit = (int) Math.floor((int) (value % Math.pow(base, i + 1) / Math.pow(base, i)));
		    if (digit > 0) {
		        numberDigitBuffer[i] = Integer.toString(digit);
		    }
		}

		String result = "";
		for (int i = 0; i < numberDigitBuffer.length; i++) {
		    if (numberDigitBuffer[i] != null) {
		        result = numberDigitBuffer[i] + numberUnits[i] + "," + result;
		    }
		}

        String[] parts = result.split(",");
        // split drops the trailing empty piece, so three or more parts means lower groups are cut,
        // not rounded: 1억2345만6789 shows as "1억2345만".
        if (parts != null && parts.length > 2) {
            result = parts[0] + parts[1];
        }

        // Removes the separators left behind when only one or two groups existed.
        return result.replaceAll(",", "");
	}

	/**
	 * A new SimpleDateFormat per call; an invalid pattern makes its constructor throw
	 * IllegalArgumentException.
	 */
	public static String formatTime(long timestamp, String format) {
        Date date = new Date(timestamp);
        // 원하는 형식의 날짜 포맷을 지정합니다.
        DateFormat sdf = new SimpleDateFormat(format);
        // Times print as Seoul wall-clock time whatever the device zone.
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));

        return sdf.format(date);
    }

	/**
	 * Calls do nothing; the message is ignored.
	 */
	public static void trace(Object message) {
	}

	/**
	 * GameData.resetDialogs runs before the cached dialog is looked up. The dialog is shown, its
	 * attendance refreshed with resetFlag, and then it is sized 700x940, its left edge 350 left of
	 * the design center and its bottom 450 below it.
	 */
	public static void showAttendanceDialog(Stage actor, boolean resetFlag) {
		GameData.getInstance().resetDialogs();
		
		AttendanceDialog attDialog = (AttendanceDialog)dialogs.get("attendanceDialog");
		if (attDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDimBackground();

			attDialog = new AttendanceDialog("", options);
			dialogs.put("attendanceDialog", attDialog);
		}

		attDialog.show(actor, null);
		attDialog.refreshAttendance(resetFlag);

		attDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 450, 700, 940);
	}

	/**
	 * Reuses one BattleMenu2 under "battlePassDialog"; sized 600x500 and centered on the design
	 * area after show.
	 */
	public static BattleMenu2 showBattlePassDialog(Stage parent) {
		BattleMenu2 passDialog = (BattleMenu2)dialogs.get("battlePassDialog");
		if (passDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDimBackground();

			passDialog = new BattleMenu2("", options);
			dialogs.put("battlePassDialog", passDialog);
		}

		passDialog.show(parent, null);

		passDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 250, 600, 500);
		return passDialog;
	}

	/**
	 * getMessageDialog detaches the shared dialog first, so the addActor below attaches it fresh;
	 * with a null parent the text is set but nothing is shown.
	 */
	public static void showMessage(Stage parent, String text) {
		getMessageDialog();
		messageDialog.showTitle(text);

		if (parent != null) {
			parent.addActor(messageDialog);
		}
	}

	/**
	 * The shared dialog is removed only when it is marked showing and is attached. A baseValue of
	 * 0 is replaced by designHeight / 2 - 60 before showDpsResult gets it.
	 */
	public static void showLimitedMessage(Stage parent, float value, String appliedGrade, float baseValue, String target, String resultText1, String resultText2) {
		if (messageDialog == null) {
			messageDialog = new DamageDialog();
		}
		
		if (messageDialog.showing && messageDialog.getStage() != null) {
			messageDialog.remove();
		}
		if (baseValue == 0) {
			baseValue = Assets.designHeight / 2 - 60;
		}

		messageDialog.showDpsResult(value, appliedGrade, baseValue, target, resultText1, resultText2);

		if (parent != null) {
			parent.addActor(messageDialog);
		}
	}

	/**
	 * The item index is selected before show. Bounds put the 700x700 window from 300 left to 400
	 * right of the design center and from 325 below to 375 above it.
	 */
	public static ShopPage showShopTimeDialog(Stage actor, int index) {
		ShopPage shopTimeDialog = (ShopPage)dialogs.get("shopTimeDialog");

		if (shopTimeDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDarkestBackground();

			shopTimeDialog = new ShopPage("", options);
			dialogs.put("shopTimeDialog", shopTimeDialog);
		}
		shopTimeDialog.selectItem(index);
		shopTimeDialog.show(actor, null);

		shopTimeDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 325, 700, 700);
		return shopTimeDialog;
	}

	/**
	 * Covers the whole design area from (0, 0), unlike the other dialogs, which are placed around
	 * the center.
	 */
	public static SummonPanel showBoxRewardDialog(Stage actor) {
		SummonPanel boxDialog = (SummonPanel)dialogs.get("boxRewardDialog");

		if (boxDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDarkestBackground();

			boxDialog = new SummonPanel("", options);
			dialogs.put("boxRewardDialog", boxDialog);
		}
		boxDialog.show(actor, null);

		boxDialog.setBounds(0, 0, Assets.designWidth, Assets.designHeight);
		return boxDialog;
	}

	/**
	 * Always returns the one shared instance, created on first use and detached from any stage it
	 * is on, so callers can configure it and add it to a new parent.
	 */
	public static DamageDialog getMessageDialog() {
		if (messageDialog == null) {
			messageDialog = new DamageDialog();
		}
		
		if (messageDialog.getStage() != null) {
			messageDialog.remove();
		}

		return messageDialog;
	}

	/**
	 * Created once with the dim background and returned without being shown; the caller attaches
	 * it.
	 */
	public static LoadingPopup getHelpDialog() {
		if (helpDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.background = GameUtils.getDimBackground();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);

			helpDialog = new LoadingPopup("", options);
		}
		return helpDialog;
	}

	/**
	 * The three strings go to showWeapon; a null stage leaves the dialog configured but detached.
	 */
	public static void showTextMessage(Stage actor, String text1, String text2, String text3) {
		getMessageDialog();
		messageDialog.showWeapon(text1, text2, text3);

		if (actor != null) {
			actor.addActor(messageDialog);
		}
	}

	/**
	 * Like showTextMessage, but showWeaponAt also receives the position; the stats arrive as
	 * preformatted strings.
	 */
	public static void showDetailMessage(Stage actor, String itemName, String beforeStat, String itemStat, float posX, float posY) {
		getMessageDialog();
		messageDialog.showWeaponAt(itemName, beforeStat, itemStat, posX, posY);

		if (actor != null) {
			actor.addActor(messageDialog);
		}
	}

	/**
	 * posY goes to showTitleFor with the text; a null stage only configures the dialog.
	 */
	public static void showFloatMessage(Stage actor, String text, float posY) {
		getMessageDialog();
		messageDialog.showTitleFor(text, posY);

		if (actor != null) {
			actor.addActor(messageDialog);
		}
	}

	/**
	 * Same tooltip window with an empty title.
	 */
	public static ItemTipWindow showPopup(Stage actor, String text, int posX, int posY) {
		return showPopupWithTitle(actor, text, "", posX, posY);
	}

	/**
	 * Created without a background on first use; later calls detach it first so show can attach it
	 * again. After show the window is pinned at (posX, posY) with a fixed 280x85 size.
	 */
	public static ItemTipWindow showPopupWithTitle(Stage actor, String text, String title, int posX, int posY) {
		if (rewardPopup == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			rewardPopup = new ItemTipWindow("", options);
		} else {
			rewardPopup.remove();
		}

		rewardPopup.showItem(posX, posY, text, title);

		rewardPopup.show(actor, null);
		rewardPopup.setBounds(posX, posY, 280, 85);

		return rewardPopup;
	}

	/**
	 * Same ShopPage class as showShopTimeDialog but a separate instance under "rewardDialog", so
	 * the two keep their own state; item 0 is selected on every open, and the 700x700 window is
	 * centered.
	 */
	public static ShopPage showRewardDialog(Stage actor) {
		ShopPage rewardDialog = (ShopPage)GameUtils.dialogs.get("rewardDialog");
		if (rewardDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDarkestBackground();

			rewardDialog = new ShopPage("", options);
			GameUtils.dialogs.put("rewardDialog", rewardDialog);
		}

		rewardDialog.selectItem(0);
		rewardDialog.show(actor, null);

		rewardDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 350, 700, 700);
		return rewardDialog;
	}

	/**
	 * The "battleResultDialog" instance uses the dim background and is sized 700x700, centered on
	 * the design area, after show.
	 */
	public static BattleResultDialog openRewardDialog(Stage actor) {
		// Same keep-one-instance pattern as the dialogs above; openPopup resets the reward reveal
		// before the caller fills the result lines.
		BattleResultDialog resultDialog = (BattleResultDialog)GameUtils.dialogs.get("battleResultDialog");
		if (resultDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDimBackground();

			resultDialog = new BattleResultDialog("", options);
			GameUtils.dialogs.put("battleResultDialog", resultDialog);
		}

		resultDialog.openPopup();
		resultDialog.show(actor, null);
		resultDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 350, 700, 700);
		return resultDialog;
	}

	/**
	 * setMode receives minChar and rankImage only after the dialog is shown and sized to 700x1000,
	 * centered horizontally and spanning 500 below to 500 above the design center.
	 */
	public static RankingPopup showRankDialog(Stage actor, char minChar, Image rankImage) {
		RankingPopup rankDialog = (RankingPopup)GameUtils.dialogs.get("rankDialog");
		if (rankDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDimBackground();

			rankDialog = new RankingPopup("", options);
			GameUtils.dialogs.put("rankDialog", rankDialog);
		}

		rankDialog.show(actor, null);
		rankDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 500, 700, 1000);
		rankDialog.setMode(minChar, rankImage);
		return rankDialog;
	}

	/**
	 * With a null stage the cached dialog is returned, created if needed, with no options, show or
	 * bounds applied, so callers can reach the instance without opening it.
	 */
	public static OptionSetDialog showOptionSetDialog(Stage actor, BasePopup parentPopup, String attType, String attAlt) {
		OptionSetDialog optionSetDialog = (OptionSetDialog)GameUtils.dialogs.get("optionSetDialog");
		if (optionSetDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDarkestBackground();

			optionSetDialog = new OptionSetDialog("", options);
			GameUtils.dialogs.put("optionSetDialog", optionSetDialog);
		}

		if (actor != null) {
			optionSetDialog.setOptions(parentPopup, attType, attAlt);
			optionSetDialog.show(actor, null);
			optionSetDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 325, 600, 700);
		}
		return optionSetDialog;
	}
	
	/**
	 * 400x500, centered horizontally, spanning 240 below to 260 above the design center.
	 */
	public static HeroArtifactDialog showHeroItemOptionDialog(Stage actor) {
		HeroArtifactDialog classOpDialog = (HeroArtifactDialog)GameUtils.dialogs.get("heroItemOptionDialog");
		if (classOpDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDarkestBackground();

			classOpDialog = new HeroArtifactDialog("", options);
			GameUtils.dialogs.put("heroItemOptionDialog", classOpDialog);
		}

		classOpDialog.show(actor, null);
		classOpDialog.setBounds(Assets.designWidth / 2 - 200, Assets.designHeight / 2 - 240, 400, 500);
		return classOpDialog;
	}
	
	/**
	 * parentPopup is handed over before show; the 700x1000 window is centered.
	 */
	public static HeroEnhanceScreen showHeroItemOptionEnDialog(Stage actor, BasePopup parentPopup) {
		HeroEnhanceScreen classOpEnDialog = (HeroEnhanceScreen)GameUtils.dialogs.get("heroItemOptionEnDialog");
		if (classOpEnDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDarkestBackground();

			classOpEnDialog = new HeroEnhanceScreen("", options);
			GameUtils.dialogs.put("heroItemOptionEnDialog", classOpEnDialog);
		}

		classOpEnDialog.setParentPopup(parentPopup);
		classOpEnDialog.show(actor, null);
		classOpEnDialog.setBounds(Assets.designWidth / 2 - 350, Assets.designHeight / 2 - 500, 700, 1000);
		return classOpEnDialog;
	}

	/**
	 * openPopup runs before show on the instance from confirmDialog; the 600x800 window is
	 * centered.
	 */
	public static ItemPopup showConfirmDialog(Stage actor) {
		ItemPopup confirmDialog = confirmDialog();
		confirmDialog.openPopup();
		confirmDialog.show(actor, null);
		confirmDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 400, 600, 800);
		return confirmDialog;
	}

	/**
	 * Get-or-create without showing, so other code can fill the dialog before showConfirmDialog
	 * opens it.
	 */
	public static ItemPopup confirmDialog() {
		ItemPopup confirmDialog = (ItemPopup)dialogs.get("confirmDialog");

		if (confirmDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDimBackground();

			confirmDialog = new ItemPopup("", options);
			dialogs.put("confirmDialog", confirmDialog);
		}

		return confirmDialog;
	}

	/**
	 * Three paths: create on first use; when the existing dialog reports isLocked, return it
	 * untouched with its old item and stage; otherwise detach it if attached and show itemName on
	 * the given stage.
	 */
	public static GuideScreen showGuideDialog(Stage actor, String itemName) {
		GuideScreen guideDialog = (GuideScreen)dialogs.get("guideDialog");

		if (guideDialog == null) {
			Window.WindowStyle options = new Window.WindowStyle();
			options.titleFont = Assets.manager.get(Assets.numFont1Name, BitmapFont.class);
			options.background = GameUtils.getDimBackground();

			guideDialog = new GuideScreen("", options);
			dialogs.put("guideDialog", guideDialog);
		} else if (guideDialog.isLocked()) {
			// The requested itemName and stage are not applied in this case.
			return guideDialog;
		} else  if (guideDialog.getStage() != null) {
			guideDialog.remove();
		}
		guideDialog.showItem(itemName);
		guideDialog.show(actor, null);
		guideDialog.setBounds(Assets.designWidth / 2 - 300, Assets.designHeight / 2 - 450, 600, 1000);
		return guideDialog;
	}

	/**
	 * Default y of designHeight / 2 - 70 for showUpgradeMessage.
	 */
	public static void showDefaultMessage(Stage parent) {
		showUpgradeMessage(parent, (Assets.designHeight / 2 - 70));
	}

	public static void showUpgradeMessage(Stage parent, float posY) {
		if (GameUtils.messageDialog == null) {
			GameUtils.messageDialog = new DamageDialog();
		}

		if (GameUtils.messageDialog.showing && GameUtils.messageDialog.getStage() != null) {
			GameUtils.messageDialog.remove();
		}

		// Clears active and messaging on the shared dialog before showDps runs.
		GameUtils.messageDialog.active = false;
		GameUtils.messageDialog.messaging = false;

		GameUtils.messageDialog.showDps(posY);

		// The dialog is attached only when its deltaValue is nonzero after showDps, so a zero
		// leaves it off stage.
		if (GameUtils.messageDialog.deltaValue != 0 && parent != null) {
			parent.addActor(GameUtils.messageDialog);
		}
	}

	// 스테이지에 남은 액터 정리
	public static void clearStageActors() {
		// Walks from the end so removeIndex never shifts an entry not yet visited. Every entry
		// must be an Updatable or the cast throws. Each item is returned to Pools before it
		// is detached, and actors also drop focus on rootLayer when one exists.
		Array list = stageActors;
		if (list != null) {
			int index = list.size;
			while (--index >= 0) {
				Updatable item = (Updatable) stageActors.get(index);
				Pools.free(item);
				if (item instanceof Actor) {
					Actor actor = (Actor) item;
					actor.remove();
					Stage layer = rootLayer;
					if (layer != null) {
						layer.unfocus(actor);
					}
				}
				stageActors.removeIndex(index);
			}
		}
		// Runs even when stageActors is null, so sound clips stop on every call.
		SoundManager.getInstance().stopAllClips();
	}

	// 오버레이 액터 정리 (BattleActor 는 제거하지 않음)
	public static void clearOverlayActors() {
		// The message dialog is hidden through hideAll and the tooltip removed, each only when
		// attached to a stage.
		DamageDialog message = messageDialog;
		if (message != null && message.getStage() != null) {
			messageDialog.hideAll();
		}
		ItemTipWindow popup = rewardPopup;
		if (popup != null && popup.getStage() != null) {
			rewardPopup.remove();
		}
		Array list = overlayActors;
		if (list != null) {
			int index = list.size;
			while (--index >= 0) {
				Updatable item = (Updatable) overlayActors.get(index);
				Pools.free(item);
				// BattleActor items are still freed to Pools and dropped from the list but stay
				// attached to their stage; other Actors are detached. Walking backwards keeps
				// removeIndex from skipping entries.
				if (!(item instanceof BattleActor) && item instanceof Actor) {
					((Actor) item).remove();
				}
				overlayActors.removeIndex(index);
			}
		}
	}

	/**
	 * Shorthand with baseValue, maxValue and maxLevel all 0, so branches that add baseValue return
	 * only the per-level part.
	 */
	public static double calcSkillBonus(String skillKind, String type, int level) {
		return calcSkillBonus(skillKind, type, level, 0, 0, 0);
	}

	/**
	 * Passes baseValue and leaves maxValue and maxLevel at 0.
	 */
	public static double calcSkillBonus(String skillKind, String type, int level, float baseValue) {
		return calcSkillBonus(skillKind, type, level, baseValue, 0, 0);
	}

	// 종류별 보너스 수치, 일치하는 항목이 없으면 baseValue 를 반환
	public static double calcSkillBonus(String skillKind, String type, int level, float baseValue, float maxValue, float maxLevel) {
		// value starts at baseValue and each type branch picks a rate by skillKind. A level of 0
		// or below gives baseValue for grow1, rune, runeTrOp, the artifact types, miner and
		// petFly, and 0 for grow2, skillGrow, minerEn, the bless group, mastery, hopData and
		// attrE; runeStep has no guard, so a negative level gives a negative result. In branches
		// that test skillKind, an unknown kind leaves value at baseValue, even where a zero level
		// gives 0.
		double value = baseValue;

		// Rates are float literals, so products carry float rounding before widening: grow1Skill3
		// at level 3 with base 0 gives about 0.15000000596, not 0.15. Level 10 with base 1 gives
		// 1.5.
		if (type.equals("grow1")) {
			if (level <= 0) return value;
			
			if (skillKind.equals("grow1Skill1")) {
				value = level * 2 + baseValue;
				
			} else if (skillKind.equals("grow1Skill2")) {
				value = level * 5 + baseValue;
				
			} else if (skillKind.equals("grow1Skill3")) {
				value = level * 0.05F + baseValue;
				
			} else if (skillKind.equals("grow1Skill4")) {
				value = level * 0.01F + baseValue;
				
			} else if (skillKind.equals("grow1Skill5")) {
				value = level * 0.005F + baseValue;
				
			} else if (skillKind.equals("grow1Skill6")) {
				value = level * 0.01F + baseValue;
				
			} else if (skillKind.equals("grow1Skill7")) {
				value = level * 0.005F + baseValue;
				
			} else if (skillKind.equals("grow1Skill8")) {
				value = level * 0.01F + baseValue;
			}

			return value;
		} else if (type.equals("grow2")) {
			// Matched kinds ignore baseValue: grow2Skill2 at level 4 gives 100.
			if (level <= 0) return 0;
			
			if (skillKind.equals("grow2Skill1")) {
				value = level * 10;
				
			} else if (skillKind.equals("grow2Skill2")) {
				value = level * 25;
				
			} else if (skillKind.equals("grow2Skill3") || skillKind.equals("grow2Skill9") || skillKind.equals("grow2Skill10")) {
				value = level * 0.2F;
				
			} else if (skillKind.equals("grow2Skill4") || skillKind.equals("grow2Skill5") 
					|| skillKind.equals("grow2Skill6") || skillKind.equals("grow2Skill7")) {
				value = level * 0.5F;
				
			} else if (skillKind.equals("grow2Skill8")) {
				value = level * 0.4F;
				
			} else if (skillKind.equals("grow2Skill11") || skillKind.equals("grow2Skill14")) {
				value = level * 0.1F;
				
			} else if (skillKind.equals("grow2Skill12")) {
				value = level * 0.05F;
				
			} else if (skillKind.equals("grow2Skill13")) {
				value = level * 0.1F;
				
			} else if (skillKind.equals("grow2Skill15")) {
				value = level * 0.3F;
				
			} else if (skillKind.equals("grow2Skill16") || skillKind.equals("grow2Skill17")) {
				value = level * 1.0F;
			}
			
			return value;
		} else if (type.equals("skillGrow")) {
			// baseValue is not added: skillGrow2 at level 5 gives 15.
			if (level <= 0) return 0;
			
			if (skillKind.equals("skillGrow1")) {
				value = level * 2;
			} else if (skillKind.equals("skillGrow2")) {
				value = level * 3;
			} else if (skillKind.equals("skillGrow3")) {
				value = level * 3;
			} else if (skillKind.equals("skillGrow4")) {
				value = level * 3.0F;
			} else if (skillKind.equals("skillGrow5")) {
				value = level * 0.2F;
			} else if (skillKind.equals("skillGrow6")) {
				value = level * 2.0F;
			}
			
			return value;
		} else if (type.equals("rune")) {
			// Rune kinds ignore baseValue too: "ra" at level 6 gives 6, "rb" gives 3.
			if (level <= 0) return value;
			
			if (skillKind.equals("ra") || skillKind.equals("rh") || skillKind.equals("rg")) {
				value = level * 1.0F;
			} else if (skillKind.equals("rb") || skillKind.equals("rx") || skillKind.equals("rk")
					|| skillKind.equals("re") || skillKind.equals("rt")) {
				value = level * 0.5F;
			}
			
			return value;
		} else if (type.equals("runeStep")) {
			// Ignores skillKind and baseValue and has no level check: level 4 gives 6.0.
			return level * 1.5F;
		} else if (type.equals("runeTrOp")) {
			// Only rua and ruh add baseValue: rua at level 2 with base 10 gives 13, while rub at
			// level 2 gives 1.
			if (level <= 0) return value;
			if (skillKind.equals("rua")) {
				value = level * 1.5F + baseValue;
			} else if (skillKind.equals("ruh")) {
				value = level * 1.0F + baseValue;
			} else if (skillKind.equals("rub")) {
				value = level * 0.5F;
			} else if (skillKind.equals("rug")) {
				value = level * 1.0F;
			} else if (skillKind.equals("ruk") || skillKind.equals("rue") || skillKind.equals("rub2")
					|| skillKind.equals("rub3") || skillKind.equals("rul") ) {
				value = level * 0.5F;
			}
			return value;
		} else if (type.equals("artifact1")) {
			// Every matched kind adds baseValue: afa at level 4 with base 1 gives 3, afc gives
			// about 1.2.
			if (level <= 0) return value;
			if (skillKind.equals("afa") || skillKind.equals("afh") || skillKind.equals("afb")
					|| skillKind.equals("afe") || skillKind.equals("afk") || skillKind.equals("afr")
					|| skillKind.equals("afx") || skillKind.equals("afg")) {
				value = level * 0.5F + baseValue;
			} else if (skillKind.equals("afc")) {
				value = level * 0.05F + baseValue;
			}
			return value;
		} else if (type.equals("artifact2")) {
			if (level <= 0) return value;
			if (skillKind.equals("aua") || skillKind.equals("auh") || skillKind.equals("aub")
					|| skillKind.equals("aue") || skillKind.equals("auk") || skillKind.equals("aug")) {
				value = level * 1.0F + baseValue;
			} else if (skillKind.equals("aub2") || skillKind.equals("aul")) {
				value = level * 0.5F + baseValue;
			}
			return value;
		} else if (type.equals("artifact3")) {
			if (level <= 0) return value;
			if (skillKind.equals("aeua") || skillKind.equals("aeuh") || skillKind.equals("aeub")
					|| skillKind.equals("aeue") || skillKind.equals("aeuk") || skillKind.equals("aeug")
					|| skillKind.equals("aeux")) {
				value = level * 1.0F + baseValue;
			} else if (skillKind.equals("aeub3")) {
				value = level * 0.5F + baseValue;
			} else if (skillKind.equals("aeuc3")) {
				value = level * 0.1F + baseValue;
			}
			return value;
		} else if (type.equals("miner")) {
			if (level <= 0) return value;
			if (skillKind.equals("miner1")) {
				value = level * 0.5F + baseValue;
			} else if (skillKind.equals("miner2")) {
				value = level * 1 + baseValue;
			} else if (skillKind.equals("miner3")) {
				// The only subtracting rate: base 100 at level 5 gives 70, and the result can fall
				// below zero.
				value = baseValue - level * 6;
			} else if (skillKind.equals("miner4")) {
				value = level * 1 + baseValue;
			} else if (skillKind.equals("miner5")) {
				value = level * 2 + baseValue;
			} else if (skillKind.equals("miner6") || skillKind.equals("miner7")) {
				value = level * 0.5F + baseValue;
			} else if (skillKind.equals("miner8")) {
				value = level * 1.0F + baseValue;
			}
			return value;
		} else if (type.equals("minerEn")) {
			// Flat 1.5 per level whatever the kind or baseValue.
			if (level <= 0) return 0;
			
			return level * 1.5F;
		} else if (type.equals("bless") || type.equals("altarOp") || type.equals("collection")
				|| type.equals("monsterOp") || type.equals("dragonOp")) {
			// Here baseValue is the per-level rate: level 3 with base 2.5 gives 7.5.
			if (level <= 0) return 0;
			
			return level * baseValue;
		} else if (type.equals("mastery")) {
			// Level times a per-kind rate, baseValue not added: m4 at level 2 gives 400.
			if (level <= 0) return 0;
			
			if (skillKind.equals("m0")) {
				value = level * 2.0F;
			} else if (skillKind.equals("m1") || skillKind.equals("m2") || skillKind.equals("m3")) {
				value = level * 3.0F;
			} else if (skillKind.equals("m4")) {
				value = level * 200.0F;
			} else if (skillKind.equals("m5") || skillKind.equals("m6")) {
				value = level * 2.0F;
			} else if (skillKind.equals("m7")) {
				value = level * 5.0F;
			} else if (skillKind.equals("m8")) {
				value = level * 0.5F;
			} else if (skillKind.equals("m9") || skillKind.equals("m10") || skillKind.equals("m11")) {
				value = level * 3.0F;
			} else if (skillKind.equals("m12")) {
				value = level * 5.0F;
			} else if (skillKind.equals("m13")) {
				value = level * 1.0F;
			} else if (skillKind.equals("m14") || skillKind.equals("m15") || skillKind.equals("m16") 
					|| skillKind.equals("m17") || skillKind.equals("m18") || skillKind.equals("m19")) {
				value = level * 3.0F;
			} else if (skillKind.equals("m20")) {
				value = level * 0.5F;
			} else if (skillKind.equals("m21") || skillKind.equals("m22") || skillKind.equals("m23") 
					|| skillKind.equals("m24") || skillKind.equals("m25") || skillKind.equals("m26") 
					|| skillKind.equals("m27") || skillKind.equals("m28") || skillKind.equals("m29") 
					|| skillKind.equals("m30")) {
				value = level * 4.0F;
			} else if (skillKind.equals("m31")) {
				value = level * 10.0F;
			} else if (skillKind.equals("m32")) {
				value = level * 0.5F;
			} else if (skillKind.equals("m33") || skillKind.equals("m34") || skillKind.equals("m35") 
					|| skillKind.equals("m36") || skillKind.equals("m37") || skillKind.equals("m38") 
					|| skillKind.equals("m39") || skillKind.equals("m40")) {
				value = level * 4.0F;
			} else if (skillKind.equals("m41")) {
				value = level * 5.0F;
			} else if (skillKind.equals("m42")) {
				value = level * 10.0F;
			} else if (skillKind.equals("m43")) {
				value = level * 5.0F;
			} else if (skillKind.equals("m44")) {
				value = level * 0.3F;
			} else if (skillKind.equals("m45") || skillKind.equals("m46") || skillKind.equals("m47")) {
				value = level * 5.0F;
			} else if (skillKind.equals("m48")) {
				value = level * 3.0F;
			} else if (skillKind.equals("m49") || skillKind.equals("m50") || skillKind.equals("m51") 
					|| skillKind.equals("m52") || skillKind.equals("m53") || skillKind.equals("m54")) {
				value = level * 5.0F;
			} else if (skillKind.equals("m55")) {
				value = level * 10.0F;
			} else if (skillKind.equals("m56")) {
				value = level * 4.0F;
			} else if (skillKind.equals("m57") || skillKind.equals("m58") || skillKind.equals("m59")) {
				value = level * 5.0F;
			}
			
			return value;
		} else if (type.equals("hopData")) {
			// baseValue is cast to int to index hopValues, so 2.9 reads slot 2 and an index
			// outside the array throws. An unknown hopData kind returns baseValue itself.
			if (level <= 0) return 0;
			
			// baseValue 는 hopValues 의 인덱스로 사용
			float hopFloat = GameData.getInstance().hopValues[(int)baseValue];
			// With a slot value of 0.3, hopData1 at level 5 gives about 5 × 0.5 = 2.5 and hopData2
			// about 3.5.
			if (skillKind.equals("hopData1")) {
				value = level * (hopFloat + 0.2F);
			} else if (skillKind.equals("hopData2") || skillKind.equals("hopData3") 
					|| skillKind.equals("hopData4") || skillKind.equals("hopData5")) {
				value = level * (hopFloat + 0.4F);
			}
			
			return value;
		} else if (type.equals("petFly")) {
			if (level <= 0) return value;
			
			if (skillKind.equals("petF")) {
				// petF grows 0.5 per level up to 250 and 1 per level after, joining without a
				// jump: base 10 gives 135 at level 250 and 145 at level 260.
				if (level > 250) {
					return 125.0F + baseValue + (level - 250) * 1.0F;
				}
				value = level * 0.5F + baseValue;
			} else if (skillKind.equals("petG") || skillKind.equals("petH")) {
				value = level * 1.0F + baseValue;
			} else {
				// Every kind other than petF, petG and petH, unknown ones included, gets 0.5 per
				// level plus baseValue.
				value = level * 0.5F + baseValue;
			}
			
			return value;
		} else if (type.equals("attrE")) {
			// attrE1a at level 3 with base 1 gives 7.
			if (level <= 0) return 0;
			
			if (skillKind.equals("attrE1a") || skillKind.equals("attrE2a") || skillKind.equals("attrEb2")) {
				value = level * 2.0F + baseValue;
			} else if (skillKind.equals("attrE1k") || skillKind.equals("attrE2e")) {
				value = level * 1.0F + baseValue;
			}
			
			return value;
		}
		
		// Reached only for a type no branch names; the result is baseValue unchanged.
		return value;
	}

	// 가격
	// -- 복리 성장 계산
	public static double compoundGrowth(int level, double baseValue, double step, double rate) {
		// Each level adds rate percent of the running value plus step, so growth compounds: base
		// 100, step 10, rate 5 over two levels gives 115, then 130.75. A level of zero or below
		// returns baseValue.
		double current = baseValue;
		if (level <= 0) {
			level = 0;
		}

		for (int i = 0; i < level; i++) {
			current += current * rate / 100.0 + step;
		}
		return current;
	}

	/**
	 * The upgrade rate steps up every 20 levels, 1 for 1-20 and 2 for 21-40: level 21 gives 210 +
	 * 10 × 20 + 20 × 21 × 2 = 1250. Java division truncates toward zero, so level 0 still uses
	 * rate 1.
	 */
	public static double calcGrowthA(int level) {
		return calcExpCurve(level, 210, 10, ((level - 1) / 20 + 1) * 1.0F);
	}

	/**
	 * Rate 5 per block of 10 levels: level 11 uses 10.
	 */
	public static double calcGrowthB(int level) {
		return calcExpCurve(level, 110000000, 3000000, ((level - 1) / 10 + 1) * 5.0F);
	}

	/**
	 * The long base becomes a float for calcExpCurve, so it carries float precision from the
	 * start.
	 */
	public static double calcGrowthC(int level) {
		return calcExpCurve(level, 550000000000l, 1000000000, ((level - 1) / 10 + 1) * 8.0F);
	}

	/**
	 * 0.45 per block of 50 levels: level 51 uses 0.9.
	 */
	public static double calcGrowthD(int level) {
		return calcExpCurve(level, 210, 10, ((level - 1) / 50 + 1) * 0.45f);
	}

	/**
	 * 10 per block of 10 levels.
	 */
	public static double calcGrowthE(int level) {
		return calcExpCurve(level, 110000000, 5000000, ((level - 1) / 10 + 1) * 10.0F);
	}

	/**
	 * 16 per block of 10 levels; the long arguments become floats.
	 */
	public static double calcGrowthF(int level) {
		return calcExpCurve(level, 1100000000000l, 4000000000l, ((level - 1) / 10 + 1) * 16.0F);
	}

	/**
	 * Drops 1 per level from 100 and stops at 15, reached at level 85; negative levels give more
	 * than 100.
	 */
	public static float calcSkillCost(int level) {
		float realValue = 100 - (float)(level * 1);
		if (realValue <= 15) {
			realValue = 15;
		}

		return realValue;
	}

	/**
	 * Set numbers 2 and below, including 0 and negatives, use bands ending at 20, 40 and 60; set 3
	 * uses 30 and 60; set 4 moves to tier 2 above 40; higher sets stay at tier 1. Set 3 at level
	 * 45 gives 2.
	 */
	public static int calcTier(int setNumber, int level) {
		int realTier = 1;

		if (setNumber <= 2) {
			if (level <= 20) {
				realTier = 1;
			} else if (level <= 40) {
				realTier = 2;
			} else if (level <= 60) {
				realTier = 3;
			} else {
				realTier = 4;
			}
		} else if (setNumber <= 3) {
			if (level <= 30) {
				realTier = 1;
			} else if (level <= 60) {
				realTier = 2;
			} else {
				realTier = 3;
			}
		} else if (setNumber <= 4) {
			if (level > 40) {
				realTier = 2;
			} else {
				realTier = 1;
			}
		} else {
			realTier = 1;
		}

		return realTier;
	}

	/**
	 * Set 2 at level 3 gives 20 + 30 = 50; set 5 at level 2 gives 100 + 100 = 200; set 7 at level
	 * 1 gives 150 + 70 = 220. The initial 50 is always replaced.
	 */
	public static int calcTieredCost(int setNumber, int level) {
		int cost = 50;

		if (setNumber <= 2) {
			cost = setNumber * 10 + level * (setNumber * 5);
		} else if (setNumber == 3) {
			cost = 30 + level * (setNumber * 5);
		} else if (setNumber == 4) {
			cost = 50 + level * (setNumber * 5);
		} else if (setNumber == 5) {
			cost = 100 + level * (setNumber * 10);
		} else  {
			cost = 150 + level * (setNumber * 10);
		}

		return cost;
	}

	/**
	 * Reverses positions in a cycle of four: 1, 2, 3, 4 give 4, 3, 2, 1, and 5 gives 4 again.
	 * Java's remainder keeps the sign, so -1 gives 6.
	 */
	public static int getReverseSlot(int value) {
		int slot = value % 4;
		return 5 - (slot != 0 ? slot : 4);
	}

	/**
	 * kind is not read; level 3 gives 8, level 5 and above give 10, and negative levels go below
	 * 5.
	 */
	public static int calcSlotCount(String kind, int level) {
		int count = level * 1 + 5;
		return count >= 10 ? 10 : count;
	}

	// 할인 보너스 적용
	public static float applyCostReduction(String kind, int level, float cost) {
		// Percent reductions from costReductions slots 1, 3, 5 and 7 are summed as level reaches
		// 2, 4 and so on up to 8. With those slots at 5, 5 and 10, level 6 gives 20 percent and a
		// cost of 500 becomes 400. Level 1 or less leaves cost unchanged, and kind is not read.
		if (level > 0) {
			float reduction;
			if (level >= 2) {
				reduction = GameData.getInstance().costReductions[1] + 0.0F;
			} else {
				reduction = 0.0F;
			}
			if (level >= 4) {
				reduction += (float) GameData.getInstance().costReductions[3];
			}
			if (level >= 6) {
				reduction += (float) GameData.getInstance().costReductions[5];
			}
			if (level >= 8) {
				reduction += (float) GameData.getInstance().costReductions[7];
			}
			if (reduction > 0.0F) {
				cost -= reduction * cost / 100.0F;
			}
		}
		return cost;
	}
	
	// 값 포맷 변경
	public static String formatNumber(double value) {
		// fixLen 0 skips the grouped-integer branches, so the suffix format always applies.
		return formatLargeNumber(value, 0);
	}
	
	/**
	 * The curve is truncated to int: 10 gives 80 + 9 + 9 × 10 × 0.0009 = 89.081, returned as 89.
	 */
	public static int calcDefenseCurve(int value) {
		return (int) calcExpCurve(value, 80, 1, 0.0009f);
	}

	/**
	 * 10 gives 5 + 9 + 9 × 10 × 0.02 = 15.8.
	 */
	public static double calcEnhanceCurve(int value) {
		return calcExpCurve(value, 5, 1, 0.02f);
	}

	/**
	 * rate uses integer division before the float step, so it is 0.5 through 200, 0.51 through
	 * 400, and so on. Level 11 gets an upgrade rate of (1 + 1) × 0.5 = 1 and returns 50 + 100 +
	 * 110 = 260.
	 */
	public static double calcGoldCurve(int value) {
		float rate = (value - 1) / 200 / 100.0f + 0.5f;
		return calcExpCurve(value, 50, 10, ((value - 1) / 10 + 1) * rate);
	}

	/**
	 * calcStatValue's "rune" branch gives 100 + value × 2, or 100 at zero and below, cut to long:
	 * 5 gives 110.
	 */
	public static long calcRuneValue(int value) {
		return (long) calcStatValue("rune", "rune", value, 100);
	}

	/**
	 * skillKind is not read.
	 */
	public static int calcTripleBonus(String skillKind, int value) {
		return value * 3;
	}

	/**
	 * heroLv 0 drops 0.5 per point from 100, floors at 10 and returns early. Each later heroLv
	 * starts 200 points higher with a steeper slope and floors at 15; heroLv 8 and above, and
	 * negatives, use the 1600 start. heroLv 2 at 450 gives 100 - 50 × 0.7 = 65, and a value below
	 * the start gives more than 100, such as heroLv 1 at 100 giving 160.
	 */
	public static float calcRefineCost(int value, int heroLv) {
		float realValue = 100;
		float range = 0;
		float aValue = 0;

		if (heroLv == 0) {
			aValue = 0.5f;
			realValue = 100 - (float)(value * aValue);

			if (realValue <= 10) {
				realValue = 10;
			}
			return realValue;

		} else if (heroLv == 1) {
			range = 200;
			aValue = 0.6f;
			realValue = 100 - (float)((value - range)  * aValue);

		} else if (heroLv == 2) {
			range = 400;
			aValue = 0.7f;
			realValue = 100 - (float)((value - range)  * aValue);

		} else if (heroLv == 3) {
			range = 600;
			aValue = 0.8f;
			realValue = 100 - (float)((value - range)  * aValue);

		} else if (heroLv == 4) {
			range = 800;
			aValue = 0.9f;
			realValue = 100 - (float)((value - range)  * aValue);

		} else if (heroLv == 5) {
			range = 1000;
			aValue = 1;
			realValue = 100 - (float)((value - range)  * aValue);

		} else if (heroLv == 6) {
			range = 1200;
			aValue = 1;
			realValue = 100 - (float)((value - range)  * aValue);

		} else if (heroLv == 7) {
			range = 1400;
			aValue = 1;
			realValue = 100 - (float)((value - range)  * aValue);

		} else {
			range = 1600;
			aValue = 1;
			realValue = 100 - (float)((value - range)  * aValue);
		}

		if (realValue <= 15) {
			realValue = 15;
		}

		return realValue;
	}

	/**
	 * The result is an int widened to double; names not listed give 1. crystal at level 2 gives
	 * 150, skillStone at level 1 gives 300.
	 */
	public static double calcItemPrice(String itemName, int itemLevel) {
		// 기본 가격
		int realValue = 1;

		// 계산이 필요한 경우만 값을 변경
		if (itemName.equals("crystal")) {
			realValue = (itemLevel * 10) + 130;
		} else if (itemName.equals("runeStone")) {
			realValue = (itemLevel * 10) + 60;
		} else if (itemName.equals("monsterFood")) {
			realValue = (itemLevel * 10) + 100;
		} else if (itemName.equals("redStone")) {
			realValue = (itemLevel * 100) + 400;
		} else if (itemName.equals("skillStone")) {
			realValue = ((itemLevel - 1) * 5) + (300);
		} else if (itemName.equals("dragonStone")) {
			realValue = (itemLevel * 20) + 400;
		}

		return realValue;
	}

	/**
	 * The material branches use integer division, so they rise by 1 every 30 levels, every 50 for
	 * altarStone, until capped: magicStone at level 95 gives 83. magicStone, crystal and
	 * monsterFood reach their caps at level 1800, altarStone at 2400. Unknown names give 1.
	 */
	public static double calcDropRate(String itemName, int level) {
		if (itemName.equals("gold")) {
			return calcGoldCurve(level);
		} else if (itemName.equals("enhanceStone")) {
			return calcDefenseCurve(level);
		} else if (itemName.equals("exp")) {
			return calcEnhanceCurve(level);
		} else if (itemName.equals("magicStone")) {
			double checkSlotLevel = 80 + (level / 30);
			return checkSlotLevel >= 140 ? 140 : checkSlotLevel;
		} else if (itemName.equals("crystal")) {
			double checkSlotLevel = 40 + (level / 30);
			return checkSlotLevel >= 100 ? 100 : checkSlotLevel;
		} else if (itemName.equals("monsterFood")) {
			double checkSlotLevel = 20 + (level / 30);
			return checkSlotLevel >= 80 ? 80 : checkSlotLevel;
		} else if (itemName.equals("altarStone")) {
			double checkSlotLevel = 12 + (level / 50);
			return checkSlotLevel >= 60 ? 60 : checkSlotLevel;
		} else {
			return 1;
		}
	}

	// 보스 HP 수치
	public static double calcBossHp(int value) {
		// The first factor is value / 10 + 1 in every band; only the multiplier changes, and each
		// band includes its upper bound, so 150 still uses 1.5. 155 gets 16 × 2.5 = 40 as the
		// upgrade rate, giving 100 + 50 × 154 + 154 × 155 × 40 = 962,600.
		float bossHpDataA = 0;
		float bossHpDataB = 0;

		if (value <= 150) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 1.5f;
		} else if (value <= 300) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 2.5f;
		} else if (value <= 400) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 4;
		} else if (value <= 500) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 6;
		} else if (value <= 700) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 8;
		} else if (value <= 800) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 10;
		} else if (value <= 900) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 12;
		} else if (value <= 1000) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 15;
		} else if (value <= 1100) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 20;
		} else if (value <= 1200) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 25;
		} else if (value <= 1300) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 30;
		} else if (value <= 1400) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 35;
		} else if (value <= 1500) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 40;
		} else if (value <= 1600) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 45;
		} else if (value <= 1700) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 50;
		} else if (value <= 1800) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 60;
		} else if (value <= 1900) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 70;
		} else if (value <= 2000) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 80;
		} else if (value <= 2100) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 90;
		} else if (value <= 2200) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 100;
		} else if (value <= 2300) {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 110;
		} else {
			bossHpDataA = (value / 10 + 1);
			bossHpDataB = 120;
		}

		return calcExpCurve(value, 100, 50, (bossHpDataA * bossHpDataB));
	}

	/**
	 * The grade rises by band and multiplies a step that grows every 100 levels: 1500 uses 0.15 ×
	 * 15 = 2.25, giving 102 + 2 × 1499 + 1499 × 1500 × 2.25 = 5,062,225.
	 */
	public static double calcHeroBaseExp(int value) {
		float addGrade = 0;

		if (value <= 1000) {
			addGrade = 0.1f;
		} else if (value <= 5000) {
			addGrade = 0.15f;
		} else if (value <= 10000) {
			addGrade = 0.2f;
		} else if (value <= 15000) {
			addGrade = 0.4f;
		} else if (value <= 20000) {
			addGrade = 0.6f;
		} else if (value <= 25000) {
			addGrade = 0.8f;
		} else if (value <= 30000) {
			addGrade = 1;
		} else if (value <= 35000) {
			addGrade = 1.2f;
		} else if (value <= 40000) {
			addGrade = 1.4f;
		} else if (value <= 45000) {
			addGrade = 1.6f;
		} else if (value <= 50000) {
			addGrade = 1.8f;
		} else {
			addGrade = 2;
		}

		return calcExpCurve(value, 102, 2, ((value - 1) / 100 + 1) * addGrade);
	}

	// 종류별 수치 계산, 일치하는 항목이 없으면 maxValue 를 반환
	public static double calcStatValue(String skillKind, String type, int value, float maxValue) {
		// result starts at maxValue, so an unmatched skillKind in grow1, runeStep, runeTr or
		// miner, and any unknown type, returns maxValue. maxValue is also read as a base in rune,
		// a tier in mHunterUp and an extra term in mHunterTr.
		double result = maxValue;
		if (type.equals("grow1")) {
			if (skillKind.equals("grow1Skill1") || skillKind.equals("grow1Skill2")) {
				result = calcHeroBaseExp(value);
				
			} else if (skillKind.equals("grow1Skill3")) {
				result = calcGrowthA(value);
				
			} else if (skillKind.equals("grow1Skill4")) {
				result = calcGrowthD(value);
				
			} else if (skillKind.equals("grow1Skill5")) {
				result = calcGrowthE(value);
				
			} else if (skillKind.equals("grow1Skill6")) {
				result = calcGrowthB(value);
				
			} else if (skillKind.equals("grow1Skill7")) {
				result = calcGrowthF(value);
				
			} else if (skillKind.equals("grow1Skill8")) {
				result = calcGrowthC(value);
			}
		} else if (type.equals("grow2") || type.equals("artifact2")) {
			// Fixed 1 whatever the level.
			result = 1;
		} else if (type.equals("rune")) {
			// Zero and below return maxValue; otherwise 2 per level on top: maxValue 100 at level
			// 5 gives 110.
			if (value <= 0) return maxValue;
			
			result = maxValue + value * 2;
		} else if (type.equals("runeStep")) {
			if (skillKind.equals("runeStep")) {
				result = 2;
				
			} else if (skillKind.equals("runeStone")) {
				if (value <= 0) return 1000;
				
				// 1000 per level plus 1000, capped at 50,000 from level 49.
				result = value * 1000.0F + 1000.0F;
				if (result >= 50000) {
					result = 50000;
				}
			}
		} else if (type.equals("runeTr")) {
			if (skillKind.equals("runeStone")) {
				if (value <= 0) return 200;
				
				result = value * 200 + 200.0F;
			}
		} else if (type.equals("miner")) {
			if (skillKind.equals("miner1")) {
				// The two formulas nearly meet at the switch: 399 gives about 5318.0 and 400 about
				// 5320.6.
				if (value < 400) {
					result = calcExpCurve(value, 152, 5, 0.02f);
				} else {
					result = calcExpCurve(value, 0, 1, 0.001f) + 4762;
				}
				
			} else if (skillKind.equals("miner2")) {
				result = calcExpCurve(value, 120, 20, 2);
				
			} else if (skillKind.equals("miner3")) {
				result = calcExpCurve(value, 300, 100, 0.5f);
				
			} else if (skillKind.equals("miner4")) {
				result = calcExpCurve(value, 120, 20, 0.5f);
				
			} else if (skillKind.equals("miner5")) {
				result = calcExpCurve(value, 200, 50, 0);
				
			} else if (skillKind.equals("miner6")) {
				result = calcExpCurve(value, 200, 100, 0.5f);
				
			} else if (skillKind.equals("miner7")) {
				result = calcExpCurve(value, 400, 150, 0);
				
			} else if (skillKind.equals("miner8")) {
				// At the switch, 199 gives about 1320.0 and 200 gives 1327.
				if (value < 200) {
					result = calcExpCurve(value, 134, 4, 0.01f);
				} else {
					result = calcExpCurve(value, 0, 1, 0.01f) + 730;
				}
			}
		} else if (type.equals("petFly")) {
			if (skillKind.equals("petA")) {
				result = calcExpCurve(value, 102, 2, 0.04f);
			} else if (skillKind.equals("petB")) {
				result = calcExpCurve(value, 152, 2, 0.04f);
			} else if (skillKind.equals("petC")) {
				result = calcExpCurve(value, 202, 2, 0.04f);
			} else if (skillKind.equals("petD")) {
				result = calcExpCurve(value, 252, 2, 0.04f);
			} else {
				// Any kind other than petA to petD, unknown ones included, uses the 302 base.
				result = calcExpCurve(value, 302, 2, 0.04f);
			}
		} else if (type.equals("dragonOp")) {
			result = calcExpCurve(value, 202, 2, 0f);
		} else if (type.equals("mHunterBuy")) {
			result = 2000 + value * 2000;
		} else if (type.equals("mHunterPer")) {
			// Falls 1.5 per level from 90 and floors at 20 from level 47; level 46 gives 21.
			result = 90 - (float)(value * 1.5f);
			if (result <= 20) {
				result = 20;
			}
		} else if (type.equals("mHunterUp")) {
			// maxValue selects the curve: at 40 and above, level 3 with maxValue 40 gives 4200 + 2
			// × 420 + 2 × 3 × 20.5 = 5163; below 40, maxValue 10 at level 3 gives 1200 + 120 + 6 ×
			// 1.1 = 1326.6.
			if (maxValue >= 40) {
				result = calcExpCurve(value, 200 + 100 * maxValue, 20 + 10 * maxValue, (maxValue + 1) / 2);
			} else {
				result = calcExpCurve(value, 200 + 100 * maxValue, 10 + 5 * maxValue, (maxValue + 1) / 10);
			}
		} else if (type.equals("mHunterTr")) {
			// maxValue is truncated before use: value 2 with maxValue 3.7 gives 20000 + 40000 +
			// 6000 = 66,000.
			result = 20000 + value * 20000 + ((int)maxValue * 2000);
		}
		
		return result;
	}
	
	/**
	 * The base is maxValue plus maxLevel for each bigLevel above 1, with bigLevel 1 or less adding
	 * nothing. Bonus percents come from runeBonuses slots 0, 2, 4 and 6 as replyLevel reaches 1,
	 * 3, 5 and 7, capped at 100 and skipped for type "3". maxValue 10, maxLevel 2 and bigLevel 6
	 * give 20, and a bonus of 30 makes it 26.
	 */
	public static float calcSkillValue(String skillKind, String type, int level, int bigLevel, int replyLevel, float maxValue, float maxLevel) {
		int levelIndex = bigLevel - 1;
		if (levelIndex <= 0) {
			levelIndex = 0;
		}
		
		int bonusValue = 0;
		// 주문서 보너스 스킬 유무 확인
		if (replyLevel > 0 && !type.equals("3")) {
			if (replyLevel >= 1) {
				bonusValue += GameData.getInstance().runeBonuses[0];
			}
			if (replyLevel >= 3) {
				bonusValue += GameData.getInstance().runeBonuses[2];
			}
			if (replyLevel >= 5) {
				bonusValue += GameData.getInstance().runeBonuses[4];
			}
			if (replyLevel >= 7) {
				bonusValue += GameData.getInstance().runeBonuses[6];
			}

			// 최대값 체크
			if (bonusValue >= 100) {
				bonusValue = 100;
			}
		}
		
		float result = maxValue + maxLevel * levelIndex;
		// 계산에 보너스 수치도 한번 같이 계산 처리
		if (bonusValue > 0) {
			result += ((float)bonusValue * result) / 100;
		}
		
		return result;
	}

	/**
	 * Like calcSkillValue, but the bonus also takes runeBonuses slot 8 at replyLevel 9 and caps at
	 * 200. Type "3" never gets the bonus, so for it the heroSkillC2 and heroSkillC4 caps below are
	 * final.
	 */
	public static float calcSkillValueWithCap(String skillKind, String type, int level, int bigLevel, int replyLevel, float maxValue, float maxLevel) {
		int levelIndex = bigLevel - 1;
		if (levelIndex <= 0) {
			levelIndex = 0;
		}
		
		float result = maxValue;
		int bonusValue = 0;
		// 주문서 보너스 스킬 유무 확인
		if (replyLevel > 0 && !type.equals("3")) {
			if (replyLevel >= 1) {
				bonusValue += GameData.getInstance().runeBonuses[0];
			}
			if (replyLevel >= 3) {
				bonusValue += GameData.getInstance().runeBonuses[2];
			}
			if (replyLevel >= 5) {
				bonusValue += GameData.getInstance().runeBonuses[4];
			}
			if (replyLevel >= 7) {
				bonusValue += GameData.getInstance().runeBonuses[6];
			}
			if (replyLevel >= 9) {
				bonusValue += GameData.getInstance().runeBonuses[8];
			}

			// 최대값 체크
			if (bonusValue >= 200) {
				bonusValue = 200;
			}
		}
		
		result = levelIndex * maxLevel + maxValue;
		// From bigLevel 30 these two skills leave the linear curve, which they match at 30, and
		// add 0.1 or 0.2 per level up to 35 or 50. heroSkillC2 with maxValue 5 and maxLevel 1
		// gives 34.5 at bigLevel 35 and stays at 35 from bigLevel 40.
		if (type.equals("3")) {
			if (skillKind.equals("heroSkillC2") && bigLevel > 29) {
				float capped = maxValue + maxLevel * 29.0F + (bigLevel - 30) * 0.1F;
				result = capped >= 35 ? 35 : capped;
			} else if (skillKind.equals("heroSkillC4") && bigLevel > 29) {
				float capped = maxValue + maxLevel * 29.0F + (bigLevel - 30) * 0.2F;
				result = capped >= 50 ? 50 : capped;
			}
		}
		
		if (bonusValue > 0) {
			result += ((float)bonusValue * result) / 100;
		}
		
		return result;
	}

	public static boolean isAlive(Hero hero) {
		return !hero.dead;
	}

	public static boolean isAlive(BattleUnit unit) {
		return !unit.dead;
	}

	// 자릿수 별 금액 표시 처리
	public static String formatLargeNumber(double num, int fixLen) {
		// fixLen 3 to 7 prints a grouped whole number while num stays below 10^fixLen, cut toward
		// zero: fixLen 4 turns 9876.5 into "9,876". Other fixLen values, or larger numbers, use
		// the suffix format below.
		if (fixLen > 0) {
			if (num < 1000 && fixLen == 3) {
				return String.format(Locale.KOREA, "%,d", (int)num);
			} else if (num < 10000 && fixLen == 4) {
				return String.format(Locale.KOREA, "%,d", (int)num);
			} else if (num < 100000 && fixLen == 5) {
				return String.format(Locale.KOREA, "%,d", (int)num);
			} else if (num < 1E06 && fixLen == 6) {
				return String.format(Locale.KOREA, "%,d", (int)num);
			} else if (num < 1E07 && fixLen == 7) {
				return String.format(Locale.KOREA, "%,d", (int)num);
			}
		}

		// One decimal with ".0" removed: 12.0 gives "12", 12.34 gives "12.3". Every negative value
		// lands here, so -5,000,000 prints as "-5000000".
		if (num < 1000) {
			return String.format(Locale.KOREA, "%.1f", num).replace(".0", "");
		} else if (num < 1E06) {
			// Each further factor of 1000 takes the next letter with three decimals: 1500 gives
			// "1.500A", 1,234,567 gives "1.235B", and after Z come AA to AK.
			return String.format(Locale.KOREA, "%.3fA", num / 1000.0);
		} else if (num < 1E09) {
			return String.format(Locale.KOREA, "%.3fB", num / 1E06);
		} else if (num < 1E12) {
			return String.format(Locale.KOREA, "%.3fC", num / 1E09);
		} else if (num < 1E15) {
			return String.format(Locale.KOREA, "%.3fD", num / 1E12);
		} else if (num < 1E18) {
			return String.format(Locale.KOREA, "%.3fE", num / 1E15);
		} else if (num < 1E21) {
			return String.format(Locale.KOREA, "%.3fF", num / 1E18);
		} else if (num < 1E24) {
			return String.format(Locale.KOREA, "%.3fG", num / 1E21);
		} else if (num < 1E27) {
			return String.format(Locale.KOREA, "%.3fH", num / 1E24);
		} else if (num < 1E30) {
			return String.format(Locale.KOREA, "%.3fI", num / 1E27);
		} else if (num < 1E33) {
			return String.format(Locale.KOREA, "%.3fJ", num / 1E30);
		} else if (num < 1E36) {
			return String.format(Locale.KOREA, "%.3fK", num / 1E33);
		} else if (num < 1E39) {
			return String.format(Locale.KOREA, "%.3fL", num / 1E36);
		} else if (num < 1E42) {
			return String.format(Locale.KOREA, "%.3fM", num / 1E39);
		} else if (num < 1E45) {
			return String.format(Locale.KOREA, "%.3fN", num / 1E42);
		} else if (num < 1E48) {
			return String.format(Locale.KOREA, "%.3fO", num / 1E45);
		} else if (num < 1E51) {
			return String.format(Locale.KOREA, "%.3fP", num / 1E48);
		} else if (num < 1E54) {
			return String.format(Locale.KOREA, "%.3fQ", num / 1E51);
		} else if (num < 1E57) {
			return String.format(Locale.KOREA, "%.3fR", num / 1E54);
		} else if (num < 1E60) {
			return String.format(Locale.KOREA, "%.3fS", num / 1E57);
		} else if (num < 1E63) {
			return String.format(Locale.KOREA, "%.3fT", num / 1E60);
		} else if (num < 1E66) {
			return String.format(Locale.KOREA, "%.3fU", num / 1E63);
		} else if (num < 1E69) {
			return String.format(Locale.KOREA, "%.3fV", num / 1E66);
		} else if (num < 1E72) {
			return String.format(Locale.KOREA, "%.3fW", num / 1E69);
		} else if (num < 1E75) {
			return String.format(Locale.KOREA, "%.3fX", num / 1E72);
		} else if (num < 1E78) {
			return String.format(Locale.KOREA, "%.3fY", num / 1E75);
		} else if (num < 1E81) {
			return String.format(Locale.KOREA, "%.3fZ", num / 1E78);
		} else if (num < 1E84) {
			return String.format(Locale.KOREA, "%.3fAA", num / 1E81);
		} else if (num < 1E87) {
			return String.format(Locale.KOREA, "%.3fAB", num / 1E84);
		} else if (num < 1E90) {
			return String.format(Locale.KOREA, "%.3fAC", num / 1E87);
		} else if (num < 1E93) {
			return String.format(Locale.KOREA, "%.3fAD", num / 1E90);
		} else if (num < 1E96) {
			return String.format(Locale.KOREA, "%.3fAE", num / 1E93);
		} else if (num < 1E99) {
			return String.format(Locale.KOREA, "%.3fAF", num / 1E96);
		} else if (num < 1E102) {
			return String.format(Locale.KOREA, "%.3fAG", num / 1E99);
		} else if (num < 1E105) {
			return String.format(Locale.KOREA, "%.3fAH", num / 1E102);
		} else if (num < 1E108) {
			return String.format(Locale.KOREA, "%.3fAI", num / 1E105);
		} else if (num < 1E111) {
			return String.format(Locale.KOREA, "%.3fAJ", num / 1E108);
		} else if (num < 1E114) {
			return String.format(Locale.KOREA, "%.3fAK", num / 1E111);
		} else {
			// Reached from 1E114 upward and also for NaN, since every comparison with NaN is
			// false; both print "0".
			return "0";
		}
	}

	/**
	 * Returns base + st × (lv - 1) + (lv - 1) × lv × upgrade, computed in float and then widened:
	 * lv 3, base 210, st 10 and upgrade 1 give 210 + 20 + 6 = 236, and lv 1 returns base. Float
	 * keeps about seven significant digits, so large bases lose their low digits.
	 */
	public static double calcExpCurve(float lv, float base_value, float st_value, float upgrade_exp) {
		float result = lv - 1;
		result = base_value + st_value * result + result * (lv * upgrade_exp);
		return result;
	}

	/**
	 * float1 to float5 give that many fixed decimals with no grouping; any other style, unknown
	 * ones included, goes to formatLargeNumber with fixLen.
	 */
	public static String formatByStyle(double value, int fixLen, String style) {
		if (style.equals("float1")) {
			return String.format(Locale.KOREA, "%.1f", value);
			
		} else if (style.equals("float2")) {
			return String.format(Locale.KOREA, "%.2f", value);
			
		} else if (style.equals("float3")) {
			return String.format(Locale.KOREA, "%.3f", value);
			
		} else if (style.equals("float4")) {
			return String.format(Locale.KOREA, "%.4f", value);
			
		} else if (style.equals("float5")) {
			return String.format(Locale.KOREA, "%.5f", value);
			
		} else {
			return formatLargeNumber(value, fixLen);
		}
	}

	/**
	 * fixLen 0, so non-float styles always get the suffix form.
	 */
	public static String formatWithStyle(double value, String style) {
		return formatByStyle(value, 0, style);
	}

	/**
	 * Grouped with one decimal: 12345.67 gives "12,345.7".
	 */
	public static String formatDecimal(double value) {
		return String.format(Locale.KOREA, "%,.1f", value);
	}

	/**
	 * Returns its argument.
	 */
	public static long passThrough(long value) {
		return value;
	}

	// A unit's step in one frame: its speed times the frame's delta at the game speed.
	public static float moveDistance(float speed, float delta) {
		return speed * GameData.getInstance().scaleDelta(delta);
	}

	// 맵 색상 반환함수
	public static Color getColorByTier(int mapLevel) {
		// Returns libGDX's shared Color constants, not copies; callers must copy one before
		// changing it, or the change applies everywhere that constant is used. Levels outside 1 to
		// 7 give WHITE.
		Color resultColor = Color.WHITE;

		if (mapLevel == 1) {
			resultColor = Color.LIGHT_GRAY;
		} else if (mapLevel == 2) {
			resultColor = Color.ROYAL;
		} else if (mapLevel == 3) {
			resultColor = Color.FOREST;
		} else if (mapLevel == 4) {
			resultColor = Color.PURPLE;
		} else if (mapLevel == 5) {
			resultColor = Color.SCARLET;
		} else if (mapLevel == 6) {
			resultColor = Color.GOLD;
		} else if (mapLevel == 7) {
			resultColor = Color.ORANGE;
		} else {
			resultColor = Color.WHITE;
		}

		return resultColor;
	}

	/**
	 * Markup tags for the same tiers, named after libGDX's color names; they take effect only in
	 * fonts with markup enabled, such as those set up by getPrimaryButtonStyle and
	 * getSecondaryButtonStyle.
	 */
	public static String getColorTag(int mapLevel) {
		String resultColor;

		if (mapLevel == 1) {
			resultColor = "[LIGHT_GRAY]";
		} else if (mapLevel == 2) {
			resultColor = "[ROYAL]";
		} else if (mapLevel == 3) {
			resultColor = "[FOREST]";
		} else if (mapLevel == 4) {
			resultColor = "[PURPLE]";
		} else if (mapLevel == 5) {
			resultColor = "[SCARLET]";
		} else if (mapLevel == 6) {
			resultColor = "[GOLD]";
		} else if (mapLevel == 7) {
			resultColor = "[ORANGE]";
		} else {
			resultColor = "[WHITE]";
		}

		return resultColor;
	}

	/**
	 * The value is the output of AesCipher's encrypt for the key, computed once per key and then
	 * served from translationCache; the pet, skill and weapon writers below use it as the row id
	 * in GameSave.
	 */
	public static String getTranslation(String key) {
		String result = key;

		if (translationCache.get(key) != null) {
			result = translationCache.get(key);
		} else {
			AesCipher aes = AesCipher.getInstance();
			result = aes.encrypt(key);

			// 암호화 결과는 캐시에 저장
			translationCache.put(key, result);
		}

		return result;
	}

	/**
	 * An empty key returns "" without touching the bundle, so getBundle does not load for it.
	 */
	public static String localize(String key) {
		if (key.equals("")) return "";
		String result = key;

		result = getBundle().get(key);

		return result;
	}

	/**
	 * arg0 fills the {0} placeholder of the bundle pattern.
	 */
	public static String localizeWithArg(String key, String arg0) {
		if (key.equals("")) return "";
		String result = key;

		result = getBundle().format(key, arg0);

		return result;
	}

	/**
	 * Two arguments for {0} and {1}.
	 */
	public static String localizeWithArgs(String key, String arg0, String arg1) {
		if (key.equals("")) return "";

		String result = key;
		result = getBundle().format(key, arg0, arg1);

		return result;
	}

	/**
	 * Three arguments for {0} to {2}.
	 */
	public static String localizeWithArgs3(String key, String arg0, String arg1, String arg2) {
		if (key.equals("")) return "";

		String result = key;
		result = getBundle().format(key, arg0, arg1, arg2);

		return result;
	}

	/**
	 * Four arguments for {0} to {3}.
	 */
	public static String localizeWithArgs4(String key, String arg0, String arg1, String arg2, String arg3) {
		if (key.equals("")) return "";

		String result = key;
		result = getBundle().format(key, arg0, arg1, arg2, arg3);

		return result;
	}

	// seoul date util
	public static Calendar getSeoulCalendar(long time) {
		// Fields read from the result, such as DAY_OF_WEEK for isSpecialDay, are Seoul wall-clock
		// values.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
		cal.setTimeInMillis(time);

		return cal;
	}

	// 시간관련 처리
	public static Calendar parseCalendar(String value, String format) {
		// On a parse error the trace is printed and the calendar still holds the current Seoul
		// time, so callers cannot tell a failure from a real date.
		Calendar result = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));

		DateFormat df = new SimpleDateFormat(format);

		// 서울 시간대로 해석
		df.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));

		try {
			// A yyyyMMdd string lands at 00:00 Seoul time on that day.
			Date processDate = df.parse(value);
			result.setTime(processDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Folds growCount into one cycle of levelsPerCycle, an exact multiple counting as the cycle's
	 * last level, then counts 20-level blocks from 0 and caps at cycleCount. With the default 200,
	 * 450 folds to 50 and gives 2; 400 folds to 200 and gives 9; 20 gives 0 and 21 gives 1; 0 and
	 * below give 0. A cycle holds ten blocks, so with the defaults the result stops at 9.
	 */
	public static int getStageLevel(int growCount) {
		int cycleSize = levelsPerCycle;
		int levelValue = growCount / cycleSize;

		// 나머지 0 일 때 예외 처리
		if ((growCount % cycleSize) == 0) {
			levelValue--;
		}

		if (levelValue > 0 && growCount > cycleSize) {
			growCount -= cycleSize * levelValue;
		}

		int stageData = growCount / 20 + (growCount % 20 == 0 ? -1 : 0);

		int result = 0;
		if (stageData >= 0) {
			result = cycleCount;
			if (stageData <= result) {
				result = stageData;
			}
		}

		return result;
	}

	/**
	 * Position inside the current 20-level block, from 1 to 20: 45 gives 5, 40 gives 20, 20 gives
	 * 20, and 0 gives 0.
	 */
	public static int getStageRemainder(int growCount) {
		int levelValue = growCount % 20 == 0 ? 0 : 1;
		int stageValue = (growCount / 20) + levelValue;
		if (stageValue <= 0) {
			stageValue = 1;
		}

		if (growCount > 20) {
			growCount -= (stageValue - 1) * 20;
		}

		return growCount;
	}

	// 레벨 관련 표기 처리
	public static String formatStageLabel(int growCount) {
		// Same arithmetic as getStageRemainder, prefixed with the block number counted from 1: 45
		// gives "3-5", 40 gives "2-20", 0 gives "1-0".
		int levelValue = growCount % 20 == 0 ? 0 : 1;
		int stageValue = (growCount / 20) + levelValue;
		if (stageValue <= 0) {
			stageValue = 1;
		}

		if (growCount > 20) {
			growCount -= (stageValue - 1) * 20;
		}

		return stageValue + "-" + growCount;
	}

	/**
	 * Maps 1-10 to 0, 11-20 to 1 and so on, clamped to the last index of GrowthTables.rateTable; 0
	 * and negatives give 0.
	 */
	public static int getMaxIndex(int maxValue) {
		int result = 0;

		int saveValue = (maxValue % 10 ) == 0 ? -1 : 0;
		saveValue = (saveValue + (maxValue / 10));

		if (saveValue >= 0) {
			if (saveValue > (GrowthTables.rateTable.length - 1)) {
				saveValue = GrowthTables.rateTable.length - 1;
			}

			result = saveValue;
		}

		return result;
	}

	/**
	 * Expects a Calendar DAY_OF_WEEK value; true only for Saturday and Sunday.
	 */
	public static boolean isSpecialDay(int dayOfWeek) {
		boolean result = false;

		if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
			result = true;
		}

		return result;
	}

	// 현재 진행 중이고 아직 확인하지 않은 이벤트가 있는지 확인
	public static boolean hasActiveEvent() {
		// The length check skips "{}" and "[]" without parsing. now comes from
		// getServerTimeOffset, which is 0 before initServerTime, so no window matches then. end
		// parses to 00:00 Seoul on the end date, so the window closes as that day begins. Any
		// exception, such as a missing "begin", is printed and false is returned.
		String events = eventListJson;
		boolean result = false;
		if (events != null && events != null) {
			try {
				if (events.length() > 2) {
					JsonValue.JsonIterator iterator = new JsonReader().parse(events).iterator();
					long now = GameUtils.getServerTimeOffset();
					while (iterator.hasNext()) {
						JsonValue node = iterator.next();
						String name = node.name;
						long begin = parseCalendar(node.getString("begin"), "yyyyMMdd").getTimeInMillis();
						long end = parseCalendar(node.getString("end"), "yyyyMMdd").getTimeInMillis();
						// An entry counts only while GameData has no record named "post_" plus the
						// entry name; the first match ends the loop.
						if (now >= begin && now <= end && GameData.getInstance().getRecord("post_" + name) == null) {
							result = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * "j" picks ja, jb or jc evenly, since MathUtils.random(2) includes both ends; "h" picks ha or
	 * hb with a coin flip; anything else gives "".
	 */
	public static String getRandomVariant(String type) {
		String result;
		if (type.equals("j")) {
			int pick = MathUtils.random(2);
			result = pick == 0 ? "ja" : pick == 1 ? "jb" : "jc";
		} else {
			result = type.equals("h") ? MathUtils.randomBoolean() ? "ha" : "hb" : "";
		}
		return result;
	}

	// 서버 기준 현재 시간
	public static long getServerTimeOffset() {
		// Returns an absolute time: the decrypted server time stored by initServerTime plus the
		// local TimeUtils time elapsed since it was saved. Server 1,000,000 saved at local 500, read
		// at local 800 → 1,000,300. Gives 0 when nothing was saved or when decryption or parsing
		// throws.
		if (savedTimeToken != null) {
			try {
				AesCipher aes = AesCipher.getInstance();
				long serverTime = Long.parseLong(aes.decrypt(savedTimeToken));
				long callTime = GameUtils.parseLongSafe(savedTimestamp);

				// 서버 시간 수신 이후 경과 시간을 더함
				return serverTime + (TimeUtils.millis() - callTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	/**
	 * Formats the time and parses it back in Seoul time, which drops every field the pattern
	 * leaves out: the default "yyyy-MM-dd" gives 00:00 Seoul of that day, and "yyyy-MM-dd HH"
	 * gives the start of the hour. 0 is returned unchanged.
	 */
	public static long parseTime(long time, String pattern) throws ParseException {
		if (time == 0) return 0;

		String format = "yyyy-MM-dd";
		if (pattern != null) {
			format = pattern;
		}

		Date date = new Date(time);
		DateFormat formatter = new SimpleDateFormat(format);
		formatter.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));

		String dateStr = formatter.format(date);
		Date newDate = formatter.parse(dateStr);

		return newDate.getTime();
	}

	/**
	 * Steps back one day, moves to Monday within that Calendar week and truncates to 00:00 Seoul.
	 * Where weeks start on Sunday, as the default locale decides, a Monday input gives itself and
	 * a Sunday input gives the Monday six days earlier.
	 */
	public static long getWeekStartTime(long currentTime) throws ParseException {
		long timeValue = 0;

		Calendar cal = getSeoulCalendar(currentTime);
		cal.add(Calendar.DAY_OF_MONTH, -1);

		cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		timeValue = parseTime(cal.getTimeInMillis(), null);
		return timeValue;
	}

	/**
	 * A null argument returns early and keeps the previous values. serverTime must be text that
	 * Long.parseLong accepts, or getServerTimeOffset later falls back to 0; the raw text also goes
	 * to GameData.setSaveKey.
	 */
	public static void initServerTime(String serverTime) {
		if (serverTime == null) return;

		try {
			AesCipher aes = AesCipher.getInstance();
			savedTimeToken = aes.encrypt(serverTime);
			savedTimestamp = encodeLong(TimeUtils.millis());
			
			GameData.getInstance().setSaveKey(serverTime);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Empty input returns 0; null throws on length(), unlike parseIntSafe.
	 */
	public static double parseDoubleSafe(String value) {
		if (value.length() > 0) {
			String decoded = Base64Coder.decodeString(value);
			return Double.parseDouble(decoded);
		}
		return 0;
	}

	/**
	 * Same rules as parseDoubleSafe, parsing with Float.
	 */
	public static float parseFloatSafe(String value) {
		if (value.length() > 0) {
			String decoded = Base64Coder.decodeString(value);
			return Float.parseFloat(decoded);
		}
		return 0;
	}

	/**
	 * Null and empty give 0. Parsing goes through float and truncates, so "12.9" gives 12, and
	 * integers above 2^24 lose precision: "16777217" gives 16777216.
	 */
	public static int parseIntSafe(String value) {
		if (value == null || value.length() <= 0) return 0;

		String decoded = Base64Coder.decodeString(value);
		return (int)Float.parseFloat(decoded);
	}

	public static float multiply(float a, float b) {
		return a * b;
	}

	/**
	 * Measures from the corner (x, y) of the unit's rectangle to the center of the hero's
	 * rectangle.
	 */
	public static float distanceTo(BattleUnit unit, Hero hero) {
		Rectangle from = unit.bounds;
		Rectangle to = hero.bounds;
		return (float) Math.sqrt(Math.pow(to.getX() + to.getWidth() / 2.0F - from.getX(), 2.0)
				+ Math.pow(to.getY() + to.getHeight() / 2.0F - from.getY(), 2.0));
	}

	/**
	 * Draws uniformly from 0 to 10, so a chance of 2.5 succeeds about a quarter of the time; 10 or
	 * more always succeeds and below 0 never does.
	 */
	public static boolean rollChance(float chance) {
		return rollChance(chance, 0.0F, 10.0F);
	}

	/**
	 * Inclusive: a value equal to the limit passes.
	 */
	public static boolean checkLimit(float limit, float value) {
		return value <= limit;
	}

	/**
	 * Float draw between min and max, compared inclusively with chance.
	 */
	public static boolean rollChance(float chance, float min, float max) {
		return MathUtils.random(min, max) <= chance;
	}

	// 보상 지급
	public static void addReward(String itemName, double amount) {
		// gold and exp keep the double amount; every other name truncates it to int, so 2.9 adds
		// 2. Refresh differs by branch: gold, gem, runeStone, runeStoneStep, redStone and unlisted
		// names reach the final refreshResources; magicStone, crystal, skillStone and altarStone
		// refresh and return; exp and minerStone return without it; monsterFood refreshes only the
		// hunter dialog. Unlisted names go to changeCurrency under that name.
		if (itemName.equals("gold")) {
			GameSave.getInstance().changeGold(true, amount);
		} else if (itemName.equals("exp")) {
			GameData.getInstance().addExp(amount);
			return;
		} else if (itemName.equals("gem")) {
			GameSave.getInstance().changeGem(true, (int) amount);
		} else if (itemName.equals("runeStone")) {
			GameSave.getInstance().changeRuneStone(true, (int) amount);
		} else if (itemName.equals("runeStoneStep")) {
			GameSave.getInstance().changeRuneStoneStep(true, (int) amount);
		} else if (itemName.equals("magicStone")) {
			GameSave.getInstance().changeMagicStone(true, (int) amount);
			GameData.getInstance().refreshResources();
			return;
		} else if (itemName.equals("crystal")) {
			GameSave.getInstance().changeCrystal(true, (int) amount);
			GameData.getInstance().refreshResources();
			return;
		} else if (itemName.equals("minerStone")) {
			GameSave.getInstance().changeMinerStone(true, (int) amount);
			return;
		} else if (itemName.equals("redStone")) {
			GameSave.getInstance().changeRedStone(true, (int) amount);
		} else if (itemName.equals("skillStone")) {
			GameSave.getInstance().changeSkillStone(true, (int) amount);
			GameData.getInstance().refreshResources();
			return;
		} else if (itemName.equals("monsterFood")) {
			GameSave.getInstance().changeMonsterFood(true, (int) amount);
			ObjectMap<String, BasePopup> popups = dialogs;
			// The hunter dialog is refreshed only while attached to a stage; the entry under
			// "monsterHunterDialog" must be a MonsterHunterScreen or the cast throws.
			if (popups != null && popups.get("monsterHunterDialog") != null
					&& dialogs.get("monsterHunterDialog").getStage() != null) {
				MonsterHunterScreen hunterDialog = (MonsterHunterScreen) dialogs.get("monsterHunterDialog");
				if (hunterDialog != null) {
					hunterDialog.refreshGold();
				}
			}
			return;
		} else if (itemName.equals("altarStone")) {
			GameSave.getInstance().changeAltarStone(true, (int) amount);
			GameData.getInstance().refreshResources();
			return;
		} else {
			GameSave.getInstance().changeCurrency(itemName, true, (int) amount);
		}
		GameData.getInstance().refreshResources();
	}

	// 펫 경험치 성장 처리
	public static boolean advancePetExp(String petKey, int growCount) {
		// Record slots used here: 0 level, 2 exp, 10 option name, 11 option value, 12 a "Y" flag.
		// Returns true only when a pet at level 0 or below gets exp and slot 12 is "Y"; a missing
		// pet returns false with nothing written.
		boolean isPetFly = false;

		String[] vm = GameData.getInstance().getPetData(petKey);
		if (vm != null) {
			String actSummName = GameUtils.getTranslation(petKey);

			int petLevel = GameUtils.parseIntSafe(vm[0]);
			// Stored exp 30 plus growCount 5 writes 35 to both the row and slot 2.
			int petStage = growCount + GameUtils.parseIntSafe(vm[2]);

			String summLevelStage = GameSave.getInstance().encodeValue(petStage);
			// A level of 0 or below also sets the row's level to GameSave.one and the record's to
			// "1", and applies the option from slots 10 and 11 to GameData.
			if (petLevel <= 0) {
				GameSave.getInstance().updateRowById("pet", "exp", summLevelStage, "level", GameSave.getInstance().one, actSummName);
				vm[0] = GameUtils.encodeString("1");
				vm[2] = GameUtils.encodeInt(petStage);
				isPetFly = vm[12].equals("Y");

				String jobName = GameUtils.orEmptyString(vm[10]);
				float exprValue = GameUtils.parseFloatSafe(vm[11]);

				GameData.getInstance().setOptionValue(jobName, exprValue);

			} else {
				GameSave.getInstance().updateRow("pet", "exp", summLevelStage, actSummName);
				vm[2] = GameUtils.encodeInt(petStage);
			}
		}

		return isPetFly;
	}

	// 스킬 경험치 성장 처리
	public static void addSkillExp(String skillKey, int growCount) {
		// A missing skill does nothing. Otherwise the exp in slot 2 grows by growCount and is
		// written to the row keyed by getTranslation of skillKey and back into the record.
		String[] skillData = GameData.getInstance().getSkillData(skillKey);
		if (skillData == null) {
			return;
		}

		String actSummName = GameUtils.getTranslation(skillKey);

		int skillStage = GameUtils.parseIntSafe(skillData[2]);

		skillStage += growCount;
		String summLevelStage = GameSave.getInstance().encodeValue(skillStage);

		GameSave.getInstance().updateRow("skill", "exp", summLevelStage, actSummName);
		skillData[2] = GameUtils.encodeInt(skillStage);
	}

	public static void addWeaponExp(String equipKey, int growCount) {
		String[] weaponData = (String[]) GameData.getInstance().getWeaponMap().get(equipKey);
		if (weaponData != null) {
			// From here growCount holds the total exp. Slot 1 is decoded and read with
			// Integer.parseInt, so decoded text such as "12.0" throws, unlike parseIntSafe.
			growCount += Integer.parseInt(GameUtils.orEmptyString(weaponData[1]));

			String summLevelStage = GameSave.getInstance().encodeValue(growCount);

			String actSummName = GameUtils.getTranslation(equipKey);

			GameSave.getInstance().updateRow("weapon", "exp", summLevelStage, actSummName);
			weaponData[1] = GameUtils.encodeInt(growCount);

		} else {

			// 키 형식 확인 (숫자가 아니면 예외 발생)
			Integer.parseInt(equipKey.substring(1, equipKey.length()));

			// The first character of equipKey is the weapon type, checked below.
			String actSummName = GameUtils.getTranslation(equipKey);

			String level = GameSave.getInstance().zero;
			String levelLimit = GameSave.getInstance().zero;
			String exp = GameSave.getInstance().encodeValue(growCount);

			// The row gets the translated id, GameSave defaults and growCount as exp. The in-memory
			// record below holds 0 in slots 0 and 2, growCount in slot 1, and six empty trailing slots.
			GameSave.getInstance().execSql("insert into weapon (id,level,levelLimit,exp,opData1,opData2,opData3) values ('"
				+ actSummName + "','" + level + "','" + levelLimit + "','" + exp + "','','','');");

			String[] equipData = new String[] {
					GameUtils.encodeInt(0),
					GameUtils.encodeInt(growCount),
					GameUtils.encodeInt(0),
					"",
					"",
					"",
					"",
					"",
					""
				};

			GameData.getInstance().putWeaponData(equipKey, equipData);

			GameData.getInstance().registerWeapon(equipKey);

			// Adding a weapon whose key starts with "c" also calls hero.restoreHp(0.0).
			String weaponType = equipKey.substring(0, 1);
			if (weaponType.equals("c")) {
				GameData.getInstance().hero.restoreHp(0.0);
			}
		}
		// The weapon panel updates at once only while it is on a stage; otherwise weaponsDirty
		// marks it for a later refresh. growCount here is the total for an existing weapon and the
		// raw amount for a new one.
		if (GameData.getInstance().mainScreen != null && GameData.getInstance().mainScreen.weaponPanel != null && GameData.getInstance().mainScreen.weaponPanel.getStage() != null) {
			GameData.getInstance().mainScreen.weaponPanel.updateWeaponSlot(equipKey, growCount, null, 0);
		} else {
			GameData.getInstance().weaponsDirty = true;
		}
	}

}
