/*
 * Holds one static list of `ScenarioChapter` objects, which is null until some code assigns it.
 */
package co.kr.tortara.tapsonic;

import java.util.ArrayList;

public final class SharedItems {
	public static ArrayList<ScenarioChapter> items;
}
