package co.kr.tortara.tapsonic;

import java.util.ArrayList;

/**
 * One chapter of the scenario (raw/scenario): its title, subtitle and pages.
 */
public class ScenarioChapter {
	public final String title;
	public final String subTitle;
	public final ArrayList<ScenarioPage> pages;

	public ScenarioChapter(String title, String subTitle, ArrayList<ScenarioPage> pages) {
		this.title = title;
		this.subTitle = subTitle;
		this.pages = pages;
	}
}
