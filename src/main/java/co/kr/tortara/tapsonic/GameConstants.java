package co.kr.tortara.tapsonic;

import android.content.Context;

import co.kr.tortara.api.PlayStats;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;

import java.util.ArrayList;

/**
 * The game's shared state: the choices that lead into a play (lines, difficulty, track, options),
 * what the engine is handed, the nonstop run, the values the title loads, and the user's points.
 * Each value has one name here.
 */
public final class GameConstants {

	/** Difficulty groups 1 to 3; the song list names its drawables after them. */
	public enum LineGroup {
		BASIC("basic"), PRO("pro"), LEGEND("legend");

		private final String name;

		LineGroup(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public static LineGroup of(int difficulty) {
			return difficulty == 3 ? LEGEND : difficulty == 2 ? PRO : BASIC;
		}
	}

	/** One track chosen for a slot of the nonstop run. */
	public static final class NonstopRecord {
		public final Integer tiid;
		public final Integer patternInstanceId;
		public final Integer difficulty;
		public final boolean premium;

		public NonstopRecord(Integer tiid, Integer patternInstanceId, Integer difficulty, boolean premium) {
			this.tiid = tiid;
			this.patternInstanceId = patternInstanceId;
			this.difficulty = difficulty;
			this.premium = premium;
		}
	}

	/** The play count as a value (the 10th play is an achievement). */
	public static final class PlayInfo {
		public int getValue() {
			return playCount;
		}
	}

	// Song files: the track is songDir/<tiid>, its extra (enciphered) part <tiid>.ecphi.
	public static final String TRACK_FILE_SUFFIX = "";
	public static final String TRACK_EXTRA_SUFFIX = ".ecphi";

	// Versions and the data files the title copies out of the assets.
	public static String bugsVersion = "1";
	public static String appVersion;
	public static String outgameDataPath;
	public static String ingameDataPath;
	public static String defaultSkinPath;
	public static String ccSkinPath;

	// Loaded from raw/outgame, in the order the title adds them.
	public static final ArrayList<Number> gradeStarCoins = new ArrayList<Number>();
	public static final ArrayList<Number> keyTypeStarCoins = new ArrayList<Number>();
	public static final ArrayList<Number> patternTypeStarCoins = new ArrayList<Number>();
	public static final ArrayList<Float> modeStarBonus = new ArrayList<Float>();

	// Start and the user's points.
	public static int startState;
	public static int playCount;
	public static int loginState;
	public static int money;
	public static int extraPoint;
	public static int achievementPoint;
	public static int shopBadgeCount;
	public static boolean showAd;
	public static int deviceSettingPrimary;
	public static int deviceSettingSecondary;
	public static int deviceSettingTertiary;

	// Screen flow: the bridge opens nextView going into a play and currentView coming out.
	public static String nextView;
	public static String currentView;
	public static boolean popupShowing;

	// The play chosen: mode 0 single, 1 nonstop; lines 4 to 6; difficulty 1 basic to 3 legend.
	public static int gameMode;
	public static int lineCount;
	public static int difficulty;
	public static LineGroup lineGroup = LineGroup.BASIC;
	public static int playingDifficulty;
	public static int trackId;
	public static int selectedSongNo;
	public static int playingSongNo;
	public static int selectedRow;
	public static int selectedListPosition;
	public static int categoryIndex;
	public static int price;
	public static int paymentType;
	public static boolean purchased;
	public static boolean challenge;
	public static boolean forceEvent;
	public static boolean previewOnly;
	public static PlayStats eventStats;
	public static int PREMIUM_SHOP;
	public static boolean friendsOnly;

	// Options (GameOptionPopup stores speed, random and fade).
	public static int speedOption;
	public static int randomOption;
	public static int fadeOption;
	public static int layoutOption;
	public static int soundOption;
	public static int vibrateOption;
	public static int guideOption;
	public static boolean wifiOnly;
	public static int holdOption;
	public static int selectSlot;
	public static int gcLevel;
	public static int firstItem;
	public static int secondItem;
	public static int thirdItem;

	// What the engine is handed besides the above.
	public static boolean gameRunning;
	public static int trackVersion;
	public static String titleText = "";
	public static String artistText = "";
	public static String infoText = "";
	public static String noteText = "";
	public static String playerName = "";
	public static int trackBpm;
	public static int skinIndex;
	public static int userLevel;
	public static int itemMask;
	public static int boostValue;
	public static boolean scoreBonusEnabled;
	public static int feverLevel;
	public static int missionId;
	public static int challengeGoal;
	public static int challengeCount;
	public static int eventId;
	public static int gaugeType;

	// The play in progress and the nonstop run.
	public static float lifeGauge;
	public static int bestScore;
	public static int totalScore;
	public static int scoreBonus;
	public static int totalBonus;
	public static int lastCombo;
	public static int lastStage;
	public static int nonstopCount;
	public static int nonstopStage;
	public static final ArrayList<NonstopRecord> nonstopRecords = new ArrayList<NonstopRecord>();

	private static GameConstants instance;

	public static GameConstants getInstance() {
		if (instance == null) {
			instance = new GameConstants();
		}
		return instance;
	}

	/** Identifies the current play: the plays counted so far. */
	public int getPlayId() {
		return playCount;
	}

	public PlayInfo getPlayInfo() {
		return new PlayInfo();
	}

	/** The track of the play (trackId). */
	public static TrackItem getSelectedTrack() {
		return TrackManager.getInstance().getItem(trackId);
	}

	public static void addGradeStarCoin(Number coin) {
		gradeStarCoins.add(coin);
	}

	public static void addKeyTypeStarCoin(Number coin) {
		keyTypeStarCoins.add(coin);
	}

	public static void addPatternTypeStarCoin(Number coin) {
		patternTypeStarCoins.add(coin);
	}

	/**
	 * Brings back the lines and difficulty last chosen (stored as "line" and "diff") when they
	 * are not set, as after a restart of the process, and the line group of the difficulty.
	 */
	public static void restore(Context context) {
		if (lineCount < 4 || lineCount > 6) {
			lineCount = parse(HighScoreStore.getValue(context, "line"), 4, 6, 4);
		}
		if (difficulty < 1 || difficulty > 3) {
			difficulty = parse(HighScoreStore.getValue(context, "diff"), 1, 3, 1);
		}
		lineGroup = LineGroup.of(difficulty);
	}

	private static int parse(String text, int min, int max, int otherwise) {
		try {
			int value = Integer.parseInt(text);
			if (value >= min && value <= max) {
				return value;
			}
		} catch (NumberFormatException e) {
		}
		return otherwise;
	}

	/** Starts a new nonstop run: no tracks chosen, first stage, nothing accumulated. */
	public static void resetNonstop() {
		nonstopRecords.clear();
		nonstopCount = 0;
		nonstopStage = 1;
		totalScore = 0;
		totalBonus = 0;
		lastCombo = 0;
		lastStage = 0;
	}
}
