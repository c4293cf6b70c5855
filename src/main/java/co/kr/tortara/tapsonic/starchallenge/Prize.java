package co.kr.tortara.tapsonic.starchallenge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 당첨품목에 대한 정보를 담는 구조체 입니다.
 */
public final class Prize {
  
  public String prizeId; ///< 당첨품목 id
  public String description; ///< 상품에 대한 설명
  /**
   * A relative weight, not a percentage. Each item is drawn with probability ratio divided by the
   * sum of all ratios.
   */
  public int ratio; ///< 당첨확률에 대한 비율
  public String imageUrl; ///< 룰렛에서 보여질 이미지
  
  /**
   * All four keys are required; a missing key makes the JSON getter throw.
   */
  public Prize(JSONObject jsonObject) throws JSONException {
    super();
    prizeId = jsonObject.getString("prize_id");
    description = jsonObject.getString("prize_descript");
    ratio = jsonObject.getInt("prize_ratio");
    imageUrl = jsonObject.getString("prize_image_url");
  }
}
