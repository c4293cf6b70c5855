package co.kr.tortara.tapsonic;

/**
 * The look of the menus: the pressed category buttons take the colour of the difficulty chosen.
 */
public final class Theme {

	private Theme() {
	}

	public static final class Skin {
		private Skin() {
		}

		/** The drawable name part of the skin: "basic", "pro" or "legend". */
		public static String getSuffix() {
			return GameConstants.lineGroup.getName();
		}
	}
}
