package co.kr.tortara.api;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 리더보드 API 결과를 담는 클래스
 * @see ApiClient
 */
public final class LeaderboardIds
{
	/**
	 * Cache keyed by "TOTAL", "LINE:n", "TIID:track_nline" and "PIID:pattern". Entries are never
	 * removed.
	 */
	private final HashMap<String, Integer> idsByKey = new HashMap<String, Integer>();

	private int findId(String key)
	{
		// -1 marks a missing id, so a board whose stored id is -1 is fetched again on every
		// lookup.
		return idsByKey.containsKey(key) ? idsByKey.get(key) : -1;
	}
	
	private int findIdFormatted(String format, Object... args)
	{
		return findId( String.format(format, args) );
	}
	
	private void putId(int value, String format, Object... args)
	{
		String key;
		
		key = String.format(format, args);
		idsByKey.put(key, value);
	}

	/**
	 * 전체 리더보드 API 결과를 불러들임.
	 * @return 성공여부
	 */
	private boolean loadBoards()
	{
		ApiClient api;
		
		api = ApiClient.getInstance();
		JSONObject data = api.fetchDefaultLeaderboard();
		
		if (data != null)
		{
			try
			{				
				idsByKey.put( "TOTAL", data.getInt("total_leaderboard_id") );

				for (int line = 4; line <= 6; ++line)
				{
					String key = String.format("total_%dline_leaderboard_id", line);
					putId( data.getInt(key), "LINE:%d", line );
				}
				return true;
			}
			catch (JSONException ex)
			{
			}
		}
		return false;
	}

	/**
	 * 전 곡 기록판에 대한 리더보드 API 결과를 가져온다.
	 */
	public final int getTotalId()
	{
		// A failed load leaves the key absent, so this returns -1 and the next call repeats the
		// request.
		if (findId("TOTAL") == -1)
		{
			loadBoards();
		}
		
		return findId("TOTAL");
	}
	
	/**
	 * 전곡 기준 N-라인 기록판에 대한 리더보드 API 결과를 가져온다.
	 * @param line 라인 값 (4, 5, 6)
	 */
	public final int getLineId(int line)
	{
		if (findIdFormatted("LINE:%d", line) == -1)
		{
			loadBoards();
		}
		
		return findIdFormatted("LINE:%d", line);
	}

	/**
	 * 한 곡에 대한 N-라인 패턴 레벨 기록판 결과를 가져온다.<br>
	 * 내부적으로 리더보드 API 결과를 캐시해놓으며, 이미 로드된 패턴ID가 왔을 경우
	 * 네트워크 요청 없이 결과를 즉시 반환한다.
	 */
	public final int getPatternId(int pattern_id, int trackId, int line)
	{
		if (findIdFormatted("PIID:%d", pattern_id) == -1)
		{
			// A pattern id that the track response does not contain stays -1 and triggers a new
			// request on each call.
			loadTrackBoards(trackId, line);
		}
		return findIdFormatted("PIID:%d", pattern_id);
	}
	
	/**
	 * 트랙 기록판 정보를 로드한다.
	 */
	public final boolean loadTrackBoards(int trackId, int line)
	{
		ApiClient api;
		
		api = ApiClient.getInstance();
		JSONObject data = api.fetchLeaderboard(line, trackId);

		if (data != null)
		{
			try
			{
				/* 트랙 기록판 정보 */
				putId(
					data.getInt("track_leaderboard_id"),
					"TIID:%d_%dline",
					trackId, line
				);

				/* 트랙 내 패턴 레벨 기록판 정보 */
				JSONArray list = data.getJSONArray("pattern_leaderboard_list");
				for (int i = 0; i < list.length(); ++i)
				{
					JSONObject  obj = list.getJSONObject(i);
					
					@SuppressWarnings("unchecked")
					Iterator<String> iterator =	obj.keys();
					
					while ( iterator.hasNext() )
					{
						String key = iterator.next();
						int value = obj.getInt(key);
						
						// Each key must be a pattern id written in decimal. A non-numeric key
						// returns false, but the ids already stored stay in the cache.
						try
						{
							putId(value, "PIID:%d", Integer.parseInt(key));
						}
						catch (Exception ex)
						{
							return false;
						}
					}
				}

				return true;
			}
			catch (JSONException ex)
			{
			}
		}
		return false;
	}

	/**
	 * 주어진 트랙과 플레이 라인의 리더보드 Id를 반환한다.
	 * 이 전에 같은 트랙ID와 라인 값에 대한 결과를 loadTrackBoards()를 통해
	 * 저장해놓았을 경우 해당 결과를 반환하며, 아니면 API 요청이 이루어진다.
	 */
	public final int getTrackId(int trackId, int line)
	{
		if (findIdFormatted("TIID:%d_%dline", trackId, line) == -1)
		{
			loadTrackBoards(trackId, line);
		}
		
		return findIdFormatted("TIID:%d_%dline", trackId, line);
	}
}
