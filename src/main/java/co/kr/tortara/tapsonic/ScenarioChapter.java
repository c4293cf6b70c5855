package co.kr.tortara.tapsonic;

import java.util.ArrayList;

/**
 * One chapter of the scenario (raw/scenario): its title, subtitle and pages.
 */
public class ScenarioChapter {
	public final String title;
	public final String subTitle;
	public final ArrayList<ImageResource> pages;

	public ScenarioChapter(String title, String subTitle, ArrayList<ImageResource> pages) {
		this.title = title;
		this.subTitle = subTitle;
		this.pages = pages;
	}
}
