package co.kr.tortara.tapsonic;

/**
 * The result of the last play, as the engine reports it through InGameView: the judgement counts,
 * the highest combo, the score and rank (0 F to 5 S), the three bonuses, and the bests before this
 * play that HighScore copies in.
 */
public final class PlaySettings {

	public static int perfectCount;
	public static int greatCount;
	public static int goodCount;
	public static int normalCount;
	public static int badCount;
	public static int missCount;
	public static int maxCombo;
	public static int score;
	public static int rank;
	public static int primaryBonus;
	public static int secondaryBonus;
	public static float tertiaryBonus;
	public static int songId;
	public static int accuracy;
	public static int measure;
	public static int prevDifficultyBest;
	public static int prevModeBest;

	private PlaySettings() {
	}

	/** Clears the result before a play (or a nonstop run) starts. */
	public static void reset() {
		saveResult(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0, 0);
		prevDifficultyBest = 0;
		prevModeBest = 0;
	}

	public static void saveResult(int perfect, int great, int good, int normal, int bad, int miss,
			int combo, int playScore, int playRank, int primary, int secondary, float tertiary,
			int song, int playAccuracy, int playMeasure) {
		perfectCount = perfect;
		greatCount = great;
		goodCount = good;
		normalCount = normal;
		badCount = bad;
		missCount = miss;
		maxCombo = combo;
		score = playScore;
		rank = playRank;
		primaryBonus = primary;
		secondaryBonus = secondary;
		tertiaryBonus = tertiary;
		songId = song;
		accuracy = playAccuracy;
		measure = playMeasure;
	}
}
