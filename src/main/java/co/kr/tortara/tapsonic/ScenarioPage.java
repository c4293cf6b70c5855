package co.kr.tortara.tapsonic;

/**
 * One page of a scenario chapter (raw/scenario): its title, text and image.
 */
public class ScenarioPage {
	public final String title;
	public final String desc;
	public final String image;

	public ScenarioPage(String title, String desc, String image) {
		this.title = title;
		this.desc = desc;
		this.image = image;
	}
}
