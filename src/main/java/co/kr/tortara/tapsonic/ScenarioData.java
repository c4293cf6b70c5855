package co.kr.tortara.tapsonic;

import java.util.ArrayList;

/**
 * The scenario chapters the title reads from raw/scenario.
 */
public final class ScenarioData {
	public static ArrayList<ScenarioChapter> chapters = new ArrayList<ScenarioChapter>();

	private ScenarioData() {
	}
}
