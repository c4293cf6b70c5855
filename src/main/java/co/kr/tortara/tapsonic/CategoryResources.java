/*
 * Maps category indexes and genre ids to display names and to drawable name strings. Display names
 * come from the app's string table. The index methods read two parallel four-entry arrays in the
 * same order as the four `Category` constants. The genre methods switch on ids 121 to 127.
 */
package co.kr.tortara.tapsonic;

import co.kr.tortara.api.GenreList;
import co.kr.tortara.json.JsonException;

public final class CategoryResources {
	public enum Category {
		recommend, popularChart, purchased, myFavorite
	}

	/**
	 * Entry i pairs with `categoryNameKeys[i]` and `Category.values()[i]`; an index outside 0..3
	 * throws `ArrayIndexOutOfBoundsException`.
	 */
	private static final String[] categoryKeys = { "recommend", "pop",
			"premium", "favorite" };

	private static final String[] categoryNameKeys = { "CATEGORY_NAME_RECOMMEND",
			"CATEGORY_NAME_POPULAR", "CATEGORY_PREMIUM",
			"CATEGORY_MY_FAVOR_MUSIC" };

	public static int getCategoryCount() {
		return Category.values().length;
	}

	/**
	 * If the string table lookup throws `JsonException`, the raw key itself is returned, for
	 * example "CATEGORY_NAME_POPULAR" for index 1.
	 */
	public static String getCategoryName(int categoryIndex) {
		String categoryName = categoryNameKeys[categoryIndex];
		try {
			categoryName = AppContext.getInstance().stringTable.getString(categoryName);
		} catch (JsonException ignored) {
		}
		return categoryName;
	}

	/**
	 * For example, index 1 unfocused gives "drawable/btn_pop_nm", and focused gives
	 * "drawable/btn_pop_" plus the skin suffix plus "_pr".
	 */
	public static String getButtonDrawable(int categoryIndex, boolean focused) {
		String categoryKey = categoryKeys[categoryIndex];
		String drawableName = "drawable/btn_" + categoryKey + "_";
		if (focused) {
			drawableName += Theme.Skin.getSuffix();
			drawableName += "_pr";
		} else {
			drawableName += "nm";
		}
		return drawableName;
	}
	
	/**
	 * Only a `JsonException` from the lookup falls back to the genre's own name; an id outside the
	 * switch still goes to the lookup with the blank key.
	 */
	public static String getCategoryNameForGenre(GenreList.Genre genre) {
		String categoryName = null;

		try {
			String categoryKey = "";
			switch (genre.getId()) {
			case 123:
				categoryKey = "CATEGORY_NAME_KPOP";
				break;

			case 121:
				categoryKey = "CATEGORY_NAME_CPOP";
				break;
			case 122:
				categoryKey = "CATEGORY_NAME_JPOP";
				break;
			case 125:
				categoryKey = "CATEGORY_NAME_ANIMA";
				break;
			case 126:
				categoryKey = "CATEGORY_NAME_CLASSICS";
				break;
			case 127:
				categoryKey = "CATEGORY_NAME_DJMAX";
				break;
			case 124:
				categoryKey = "CATEGORY_NAME_POP";
				break;
			default:
				break;
			}
			
			categoryName = AppContext.getInstance().stringTable.getString(categoryKey);
		} catch (JsonException ignored) {
			categoryName = genre.getName();
		}
		return categoryName;
	}

	/**
	 * The ids match `getCategoryNameForGenre`, and the name is built the same way as in
	 * `getButtonDrawable`; for example, id 123 unfocused gives "drawable/btn_kpop_nm".
	 */
	public static String getGenreButtonDrawable(GenreList.Genre genre, boolean focused) {
		String categoryKey = null;
		switch (genre.getId()) {
		case 123:
			categoryKey = "kpop";
			break;
		case 121:
			categoryKey = "cpop";
			break;
		case 122:
			categoryKey = "jpop";
			break;
		case 125:
			categoryKey = "ani";
			break;
		case 126:
			categoryKey = "classic";
			break;
		case 127:
			categoryKey = "djmax";
			break;
		case 124:
			categoryKey = "poppop";
			break;
		default:
			break;
		}

		String drawableName = "drawable/btn_" + categoryKey + "_";
		if (focused) {
			drawableName += Theme.Skin.getSuffix();
			drawableName += "_pr";
		} else {
			drawableName += "nm";
		}
		return drawableName;
	}
}
