/*
 * Models one single-play achievement: an id, a value, a pattern and a colon-separated condition
 * string that the constructor parses into a key-value map. Static helpers build condition codes
 * and JSON text, parse and encode conditions, and replace three well-known achievement ids with
 * the ones the server lists. The is-achievement checks compare against those static ids, so their
 * answers depend on whether loadAchievementIds has run.
 */
package co.kr.tortara.api;

import co.kr.tortara.util.FileManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 싱글 도전과제.
 */
public final class Achievement2
{
	/**
	 * Built-in defaults that loadAchievementIds overwrites; as shared statics they change the
	 * checks for every instance at once.
	 */
	public static int	highScoreAtid				= 201;
	public static int	singlePatternAtid			= 81;
	public static int	nonstopPatternAtid			= 82;

	public int			atid						= 0;
	public int			value						= 0;
	public int			pattern						= 0;
	protected String	conditionText				= "";
	/**
	 * Filled from conditionText in the constructor; setRank later changes only this map and leaves
	 * conditionText as it was.
	 */
	protected HashMap<String, String> conditionMap	= new HashMap<String, String>();

	public Achievement2(int atid, int value, int pattern, String condition)
	{
		this.atid = atid;
		this.value = value;
		this.pattern = pattern;
		this.conditionText = condition;

		HashMap<String, String> cond = parseConditions(conditionText);
		conditionMap.putAll(cond);
	}

	public final int getAllcom()
	{
		// Integer.parseInt throws NumberFormatException if the stored value is not a plain
		// integer; a missing key yields 0.
		String sAllcom = conditionMap.get("allcom");
		if (sAllcom != null)
		{
			return Integer.parseInt(sAllcom);
		}
		return 0;
	}

	public final void setRank(int rank)
	{
		conditionMap.put("rank", String.valueOf(rank));
	}

	public final String getConditionText()
	{
		return conditionText;
	}

	public final int getRank()
	{
		String sRank = conditionMap.get("rank");
		if (sRank != null)
		{
			return Integer.parseInt(sRank);
		}
		return -1; // rank 값이 없음
	}

	/**
	 * 싱글 패턴 도전과제 여부
	 */
	public final boolean isPatternAchievement()
	{
		return (atid == singlePatternAtid || atid == nonstopPatternAtid);
	}

	/**
	 * 싱글 최고점 업적 여부
	 */
	public final boolean isHighScoreAchievement()
	{
		return (atid == highScoreAtid);
	}

	/**
	 * 라인 수와 모드로 코드 문자열을 만든다.
	 */
	public static String buildCode(int line, int mode)
	{
		String code = "";
		switch (line)
		{
			case 4:
				code = code + '4';
				break;
			case 5:
				code = code + '5';
				break;
			case 6:
				code = code + '6';
				break;
		}

		switch (mode)
		{
			case 1:
				code = code + 'B';
				break;
			case 2:
				code = code + 'P';
				break;
			case 3:
				code = code + 'L';
				break;
		}
		return code;
	}

	/**
	 * 싱글 최고점 도전과제 JSON을 만든다.
	 */
	public static String buildHighScoreJson(int allcom, String rank)
	{
		String json;

		if (rank == null)
		{
			rank = "";
		}

		json = String.format("{\"atid\"=\"%d\", \"value\"=\"0\", \"condition\"=\"" + rank
				+ "\", \"id\"=\"%d\"}", highScoreAtid, allcom);

		return json;
	}

	/**
	 * 패턴 도전과제 JSON을 만든다.
	 */
	public static String buildPatternJson(int id, String version, int rank, int allcom)
	{

		String json;

		if (version == null)
		{
			version = "";
		}

		json = String.format("{\"atid\"=\"%d\", \"value\"=\"1\", "
				+ "\"condition\"=\"version=%s:rank=%d:allcom=%d\", \"id\"=\"%d\"}", singlePatternAtid,
				version, rank, allcom, id);

		return json;
	}

	/**
	 * 도전과제 condition 필드 값을 파싱하여 맵형태로 반환.
	 */
	public static HashMap<String, String> parseConditions(String condition)
	{
		HashMap<String, String> parsedCondition = new HashMap<String, String>();
		if (condition != null)
		{
			// Example: "version=sc:rank=25:allcom=1" yields version→sc, rank→25, allcom→1; a pair
			// without a value is skipped, text after a second '=' is dropped, and a repeated key
			// keeps its last value.
			String[] pairs = condition.split(":");
			for (String pair : pairs)
			{
				String[] token = pair.split("=");
				if (token.length >= 2)
				{
					parsedCondition.put(token[0], token[1]);
				}
			}
		}
		return parsedCondition;
	}

	/**
	 * condition을 대괄호로 감싸 인코딩한다.
	 * ex) "[version=sc:rank=25:allcom=1]"
	 */
	public static String encodeConditions(String condition)
	{
		return FileManager.getInstance().encodeBase64("[" + condition + "]");
	}

	/**
	 * 도전 과제 ID 맵을 불러와 각 타입 별로 특정한 ID를 매핑.
	 */
	public static boolean loadAchievementIds()
	{
		ApiClient api;
		JSONArray list;

		api = ApiClient.getInstance();
 
		try
		{
			// A RequestException aborts the whole load and returns false, leaving the previous ids
			// in place.
			list = api.requestArray("game/achievement/list");
			for (int i = 0; i < list.length(); i++)
			{
				String key;
				int atid;

				try
				{
					JSONObject item;

					// A malformed entry is skipped without affecting the others; unknown keys are
					// ignored, and the method still returns true if nothing matched.
					item = list.getJSONObject(i);
					key = item.getString("key");
					atid = item.getInt("atid");

					if (key.equalsIgnoreCase("HIGH_SCORE_SINGLE_MODE"))
					{
						highScoreAtid = atid;
					}
					else if (key.equalsIgnoreCase("COUNT_CLEAR_SINGLE_MODE_PATTERN"))
					{
						singlePatternAtid = atid;
					}
					else if (key.equalsIgnoreCase("COUNT_CLEAR_NONSTOP_MODE_PATTERN"))
					{
						nonstopPatternAtid = atid;
					}
				}
				catch (JSONException je)
				{
				}
			}
			return true;
		}
		catch (RequestException e)
		{
		}
		return false;
	}
}
