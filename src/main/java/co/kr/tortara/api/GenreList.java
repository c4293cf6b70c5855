/*
 * Lazily created singleton that holds the genre list fetched through ApiClient.fetchAllPages.
 * loadGenres rebuilds the list, drops entries named NONE in any letter case, and sorts the rest by
 * list order; getGenre and getGenreCount then read that sorted list by position.
 */
package co.kr.tortara.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class GenreList
{
	private ArrayList<Genre> genres;
	private boolean loaded;
	private static GenreList instance = null;
	
	private GenreList()
	{
		loaded = false;
		genres = new ArrayList<Genre>();
	}
	
	public static GenreList getInstance()
	{
		if (instance == null)
		{
			instance = new GenreList();
		}
		
		return instance;
	}
	
	public final Genre getGenre(final int index)
	{
		// Index follows the sorted order; an index outside 0 to getGenreCount()-1 throws
		// IndexOutOfBoundsException.
		return genres.get(index);
	}
	
	public final boolean loadGenres()
	{
		if (loaded)
		{
			return true;
		}

		// Cleared first so a repeated load replaces the list rather than appending to it.
		genres.clear();

		String apiCmd;
		HashMap<String, String> params;
		ArrayList<JSONObject> list;
		
		apiCmd = "game/product/genre";
		params = new HashMap<String, String>();

		try
		{
			list = ApiClient.getInstance().fetchAllPages(apiCmd, params);
		}
		catch (RequestException e)
		{
			loaded = false;
			return false;
		}

		// A JSONException on any item ends the load with false before the sort is reached.
		for (int i = 0, length = list.size(); i < length; ++i)
		{
			JSONObject item;
			
			try
			{
				item = list.get(i);
				Genre genre = new Genre
				(
					item.getInt("genre_id"),
					item.getString("genre_nm"),
					item.getInt("list_order")
				);
				
				if (!genre.getName().equalsIgnoreCase("NONE"))
				{
					genres.add(genre);
				}
			}
			catch (JSONException e)
			{
				return false;
			}
		}

		// 장르 정렬
		Collections.sort(genres, new Comparator<Object>()
		{
			@Override
			public int compare(Object object1, Object object2)
			{
				Genre genre1 = (Genre)object1;
				Genre genre2 = (Genre)object2;
				
				return Integer.valueOf( genre1.getOrder() ).compareTo( genre2.getOrder() );
			}
		});

		return true;
	}
	
	public final int getGenreCount()
	{
		return genres.size();
	}
	
	public final class Genre
	{
		private int id;
		private String name;
		private int order;
		
		private Genre(int id, String name, int order)
		{
			this.id = id;
			this.name = name;
			this.order = order;
		}
		
		public final int getId()
		{
			return id;
		}
		
		public final String getName()
		{
			return name;
		}
		
		public final int getOrder()
		{
			return order;
		}
	}
}
