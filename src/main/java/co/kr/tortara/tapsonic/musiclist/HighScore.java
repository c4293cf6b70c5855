/*
 * Keeps each track's best scores in a process-wide singleton, mapping a track id to a 3×3 table of
 * mode (4 to 6) by difficulty (1 to 3). The first getInstance call rebuilds the map from
 * ApiClient's pending achievements by parsing their condition text, then saves the result.
 * updateScore changes only memory and records the previous bests in PlaySettings, and save writes
 * every table as JSON to the "TapSonic" SharedPreferences under prefKey. reset drops the instance
 * so that the next getInstance reloads everything and keeps the new context.
 */
package co.kr.tortara.tapsonic.musiclist;

import android.content.Context;
import android.content.SharedPreferences;

import co.kr.tortara.api.Achievement2;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.json.JsonObject;
import co.kr.tortara.tapsonic.HighScoreStore;
import co.kr.tortara.tapsonic.PlaySettings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class HighScore {

    private final String prefKey = "single_high_socre";
    private Context context = null;

    private Map<Integer, ScoreTable> scores = null;
    private static HighScore instance = null;

    private HighScore(Context context) {
        scores = new HashMap<Integer, ScoreTable>();

        this.context = context;
        this.loadScores();
    }

    /**
     * Looks up each of the nine mode/difficulty codes from Achievement2.buildCode in the parsed
     * conditions. A missing code leaves that cell at 0, and a value that fails to parse becomes 0,
     * which cannot raise the cell. The method always returns a table.
     */
    private ScoreTable parseScoreTable(String achievementTable) {
        ScoreTable scoreTable = new ScoreTable();

        Map<String , String> conditions = Achievement2.parseConditions(achievementTable);

        int[] mode = {4, 5, 6};
        int[] diff = {1, 2, 3};

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                String code = Achievement2.buildCode(mode[i], diff[j]);

                String score = conditions.get(code);
                if (score != null) {
                    int value = 0;
                    try {
                        value = Integer.parseInt(score);
                    }
                    catch (Exception e) {
                    }

                    scoreTable.setMaxCell(value, mode[i], diff[j]);
                }
            }
        }
        return scoreTable;
    }

    /**
     * Only the first caller's context is kept; contexts passed to later calls are ignored until
     * reset.
     */
    public static HighScore getInstance(Context context) {
        if (HighScore.instance == null) {
            HighScore.instance = new HighScore(context);
        }
        return HighScore.instance;
    }

    private static String formatCell(ScoreTable table, int mode, int diff) {
        return Achievement2.buildCode(mode,  diff) + "=" + String.valueOf(table.getCell(mode, diff));
    }

    /**
     * Expects tiId to be a key in the map; save calls it only for existing keys. The output has
     * nine "code=value" pairs joined by ":", ordered by mode and then by difficulty (4/1, 4/2 …
     * 6/3).
     */
    public String formatScores(int tiId) {
        ScoreTable scoreTable = this.scores.get(tiId);

        String scoreText = formatCell(scoreTable, 4, 1);

        scoreText += ":" + formatCell(scoreTable, 4, 2);
        scoreText += ":" + formatCell(scoreTable, 4, 3);

        scoreText += ":" + formatCell(scoreTable, 5, 1);
        scoreText += ":" + formatCell(scoreTable, 5, 2);
        scoreText += ":" + formatCell(scoreTable, 5, 3);

        scoreText += ":" + formatCell(scoreTable, 6, 1);
        scoreText += ":" + formatCell(scoreTable, 6, 2);
        scoreText += ":" + formatCell(scoreTable, 6, 3);

        return scoreText;
    }

    public static void reset() {
        HighScore.instance = null;
    }

    private void loadScores() {
    	HashMap<Integer, Achievement2> allAchievements = ApiClient.getInstance().getPendingAchievements();

    	// A null achievement is skipped, so that track gets no table.
    	for (int id: allAchievements.keySet()) {
    		Achievement2 achievement = allAchievements.get(id);
    		if (achievement == null) continue;

    		ScoreTable scores = this.parseScoreTable(achievement.getConditionText());
    		if (scores == null) continue;

    		this.scores.put(id, scores);
    	}

        // Writes the rebuilt map to preferences right away, replacing whatever was stored there
        // before.
        this.save();
    }

    /**
     * The previous bests go into PlaySettings before the update, so they show the old values. For
     * example, if the cell is 900 and the new score is 850, prevDifficultyBest becomes 900 and the
     * cell stays 900. Nothing is persisted here until save is called.
     */
    public void updateScore(int score, int tiId, int modeId, int difficulty) {
        ScoreTable s = this.scores.get(tiId);
        if (s == null) s = new ScoreTable();

        PlaySettings.prevDifficultyBest = s.getCell(modeId, difficulty);
        PlaySettings.prevModeBest = s.getMaxInRow(modeId);

        s.setMaxCell(score, modeId, difficulty);
        this.scores.put(tiId, s);
    }

    /**
     * Gives the highest score across the three difficulties of the mode, or 0 for an unknown track
     * or a mode outside 4 to 6.
     */
    public int getBestScore(int tiId, int modeId) {
        ScoreTable score = this.scores.get(tiId);
        if (score != null) return score.getMaxInRow(modeId);
        return 0;
    }

    public int getBestScoreAt(int tiId, int modeId, int difficulty) {
		ScoreTable score = this.scores.get(tiId);
		if (score != null) return score.getCell(modeId, difficulty);
		return 0;
	}
    /**
     * Adds together, for each track, its best score in each of the three modes.
     */
    public int getTotalScore() {
        int total = 0;
        for (int mode = 4; mode <= 6; mode++) {
            total += this.getTotalByType(mode);
        }
        return total;
    }

    /**
     * Any mode outside 4 to 6 gives 0 without touching the map.
     */
    public int getTotalByType(int modeId) {
        int total = 0;

        if (4 <= modeId && modeId <= 6) {
            Iterator<Integer> i = this.scores.keySet().iterator();
            while (i.hasNext()) {
                ScoreTable table = this.scores.get(i.next());
                total += table.getMaxInRow(modeId);
            }
        }
        return total;
    }

    /**
     * A failing put is ignored, so that track is simply left out of the JSON. The stored form
     * looks like {"12":"code=900:…"}, and commit writes it synchronously.
     */
    public void save() {
        Iterator<Integer> iterator = this.scores.keySet().iterator();
        JsonObject json = new JsonObject();
        while (iterator.hasNext()) {
            int tiId = iterator.next();
            String idText = String.valueOf(tiId);

            String scoreText = formatScores(tiId);
            try {
                json.put(idText, scoreText);
            }
            catch (Exception e) { }
        }

        HighScoreStore.getInstance();
        SharedPreferences pref = this.context.getSharedPreferences("TapSonic", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(this.prefKey, json.toString());
        edit.commit();
    }

    /**
     * Row numbers 4 to 6 map to indexes 0 to 2, and columns 1 to 3 map to 0 to 2; for example,
     * getCell(5, 2) reads table[1][1]. Reads outside the valid range return 0 and writes outside
     * it are ignored.
     */
    private final class ScoreTable {
        private final int[][] table;

        public ScoreTable() {
            table = new int[3][3];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    table[i][j]	= 0;
                }
            }
        }

        private static boolean isValidRow(int r) {
            return 4 <= r && r <= 6;
        }

        private static boolean isValidColumn(int c) {
            return 0 < c && c <= 3;
        }

        /**
         * The maximum starts at 0, so a row holding only negative or zero values reports 0.
         */
        public int getMaxInRow(int r) {
            if (!ScoreTable.isValidRow(r)) return 0;

            r = r - 4;
            int max = 0;
            for (int i = 0; i < 3; i++) {
                if (max < this.table[r][i]) {
                    max = this.table[r][i];
                }
            }

            return max;
        }

        public int getCell(int r, int c) {
            if (!ScoreTable.isValidRow(r) || !ScoreTable.isValidColumn(c)) return 0;

            r = r - 4;
            c = c - 1;

            return this.table[r][c];
        }

        /**
         * Only raises a cell, which lets repeated calls keep the running best.
         */
        public void setMaxCell(int v, int r, int c) {
            if (!ScoreTable.isValidRow(r) || !ScoreTable.isValidColumn(c)) return;

            r = r - 4;
            c = c - 1;

            if (this.table[r][c] < v) this.table[r][c] = v;
        }
    }
}
