package co.kr.tortara.tapsonic;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.kr.tortara.api.GenreList;

/**
 * A row of the song list's category column: one of the fixed categories (recommended, popular,
 * purchased, favourites) or, after them, a genre; its button image and its name.
 */
public class SingleMusicCategoryItem extends RelativeLayout {

	public SingleMusicCategoryItem(Context context, int difficulty, int position, GenreList.Genre genre) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.single_music_category, this);
		update(0, difficulty, position, genre);
	}

	/** Shows the category at the position, or the genre when the position is past the fixed ones. */
	public final void update(int songCount, int difficulty, int position, GenreList.Genre genre) {
		String name;
		String drawable;
		if (position < CategoryResources.getCategoryCount()) {
			name = CategoryResources.getCategoryName(position);
			drawable = CategoryResources.getButtonDrawable(position, false);
		} else {
			name = CategoryResources.getCategoryNameForGenre(genre);
			drawable = CategoryResources.getGenreButtonDrawable(genre, false);
		}
		((TextView) findViewById(R.id.CategoryLabel)).setText(name);
		int resId = getResources().getIdentifier(drawable, null, getContext().getPackageName());
		((ImageView) findViewById(R.id.CategoryImage)).setImageResource(resId);
	}
}
