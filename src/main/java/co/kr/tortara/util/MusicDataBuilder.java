/*
 * Builds JavaScript data blocks for pages. Each public builder pulls data from the ApiClient
 * singleton and maps each item to a JsonObject with markup-escaped text and flag lists. It then
 * serializes the object, strips backslashes, unquotes bracketed values and assigns the text to a
 * page variable between DATA BEGIN and DATA END markers. The premium builder also adds owned
 * tracks from TrackManager and splits items into purchased and other groups. It emits three tabs
 * that list item positions in original, coupon and title order through the two private group
 * builders. A builder returns an empty string when its source data is unavailable.
 */
package co.kr.tortara.util;

import android.content.Context;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.Coupon;
import co.kr.tortara.api.ItemBombProduct;
import co.kr.tortara.api.ItemSummary;
import co.kr.tortara.api.PremiumTrack;
import co.kr.tortara.model.result.TrackItem;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.json.JsonArray;
import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

public final class MusicDataBuilder {
  /**
   * Creates the shared instance on first call and returns that same object afterwards; the static
   * builders do not use it.
   */
  public static MusicDataBuilder getInstance() {
    if (instance == null) {
      instance = new MusicDataBuilder(); 
    }
    return instance;
  }
  public static String buildPremiumMusicScript(Context context) {
    String indices;
    ArrayList newStickers;
    ArrayList<PremiumTrack> premiumItems;
    ArrayList<ItemSummary> myPurchase;
    PremiumTrack pitem;
    int stickerIndex;

    JsonArray myArtistIndices;
    JsonArray moreArtistIndices;
    JsonArray myTitles;
    JsonArray moreTitles;
    JsonArray myCoupons;
    JsonArray moreCoupons;
    JsonArray flagList;
    JsonObject vocalData;
    JsonObject myGroup;
    JsonObject moreGroup;
    JsonObject tab;
    JsonObject data;
    String result;
    boolean match;

    result = "";
    // Works on a shallow copy so that removing matched badge ids below leaves the list held by
    // ApiClient unchanged.
    newStickers = (ArrayList)ApiClient.getInstance().getShopBadgeIds().clone();
    // Copied into a new list so that the owned closed tracks appended next do not change
    // ApiClient's list. The copy is never null, so only a null purchase list skips the build.
    premiumItems = new ArrayList<PremiumTrack>(ApiClient.getInstance().getPremiumTracks());
    myPurchase = ApiClient.getInstance().getPremiums();
    for (TrackItem track : TrackManager.getInstance().getClosedOwned(context)) {
      premiumItems.add(track.toSummary());
    }
    if ((premiumItems != null) && (myPurchase != null)) {
      data = new JsonObject();
      myArtistIndices = new JsonArray();
      moreArtistIndices = new JsonArray();
      myTitles = new JsonArray();
      moreTitles = new JsonArray();
      myCoupons = new JsonArray();
      moreCoupons = new JsonArray();
      try {
        // Index j is the item's position in this loop, which is also the order in which items are
        // accumulated under pitemds; the tab groups refer to items by this number.
        for (int j =0; j < premiumItems.size(); j++ ) {
          vocalData = new JsonObject();
          pitem = premiumItems.get(j);
          vocalData.put("slid", pitem.slid);
          vocalData.put("tiid", pitem.tiid);
          // Square brackets in names become parentheses because the final pass over the serialized
          // text turns a quote next to [ or ] into a bare bracket, which would corrupt a name that
          // starts or ends with one.
          vocalData.putObject("track_nm", pitem.trackName.replaceAll("\\[", "(").replaceAll("\\]", ")"));
          vocalData.putObject("album_nm", escapeMarkup(pitem.albumName.replaceAll("\\[", "(").replaceAll("\\]", ")")));
          vocalData.putObject("artist_nm", pitem.artistName.replaceAll("\\[", "(").replaceAll("\\]", ")"));
          vocalData.put("coupon", pitem.coupon);
          // Integer.parseInt throws NumberFormatException on a non-numeric value, and the
          // JsonException handler does not catch it, so it leaves this method.
          vocalData.put("original_coupon", Integer.parseInt(pitem.orgCoupon));
          vocalData.put("sale_percentage", Integer.parseInt(pitem.salePercentage));
          vocalData.putObject("image_url", pitem.imageUrl);
          vocalData.putObject("image_thumb_url", pitem.imageThumbUrl);
          vocalData.putObject("local_image_url", pitem.imageUrl);
          vocalData.putObject("local_image_thumb_url", "../thumbnails/" + pitem.tiid + ".jpg");

          // Names are read back, quote-normalized and escaped after the bracket pass. The group
          // lists below copy these escaped values, so title sorting sees entities such as &amp;.
          vocalData.putObject("track_nm", escapeMarkup(normalizeQuotes(vocalData.getString("track_nm"))));
          vocalData.putObject("artist_nm", escapeMarkup(normalizeQuotes(vocalData.getString("artist_nm"))));

          flagList = new JsonArray();
          // Each badge id flags one item at most: the matched entry is removed by its position, so
          // a later item with the same slid is not marked new.
          stickerIndex = newStickers.indexOf(pitem.slid);
          if (-1 != stickerIndex){
            flagList.put("new");
            newStickers.remove(stickerIndex);
          }
          if (pitem.markHot) {
            flagList.put("hot");
          }
          if (pitem.markSale) {
            flagList.put("sale");
          }
          // match stays true unless a purchase shares this tiid. Each item lands in exactly one of
          // the my or more groups, with its index, title and coupon at the same position in the
          // three parallel arrays.
          match = true;
          if (myPurchase.size() != 0) {
            for (int k =0; k < myPurchase.size(); k++ ) {
              if (pitem.tiid == myPurchase.get(k).tiid) {
                flagList.put("purchased");
                myArtistIndices.putInt(j);
                myTitles.put(vocalData.get("track_nm"));
                myCoupons.put(vocalData.get("coupon"));
                match = false;
                break;
              }
            }
            if (match) {
              moreArtistIndices.putInt(j);
              moreTitles.put(vocalData.get("track_nm"));
              moreCoupons.put(vocalData.get("coupon"));
            }
          } else {
            moreArtistIndices.putInt(j);
            moreTitles.put(vocalData.get("track_nm"));
            moreCoupons.put(vocalData.get("coupon"));
          }
          vocalData.putObject("flags", flagList);
          data.accumulate("pitemds", vocalData);
        }
        // Tab 0 lists the group indices in loop order, tab 1 in the order from buildCouponGroup
        // and tab 2 in the order from buildTitleGroup; each tab receives the more group before the
        // my group.
        for (int i =0; i < 3; i ++ ) {
          tab = new JsonObject();
          myGroup = new JsonObject();
          moreGroup = new JsonObject();
          switch (i) {
          case 0:
            myGroup.putObject("indices", myArtistIndices);
            moreGroup.putObject("indices", moreArtistIndices);
            tab.putObject("name", "Artist");
            break;
          case 1:
            myGroup.putObject("indices", buildCouponGroup(myArtistIndices, myCoupons));
            moreGroup.putObject("indices", buildCouponGroup(moreArtistIndices, moreCoupons));
            tab.putObject("name", "Title");
            break;
          case 2:
            myGroup.putObject("indices", buildTitleGroup(myArtistIndices, myTitles));
            moreGroup.putObject("indices", buildTitleGroup(moreArtistIndices, moreTitles));
            tab.putObject("name", "Title");
            break;
          }
          myGroup.putObject("name", "My Premium Music");
          moreGroup.putObject("name", "More Premium Music");
          tab.accumulate("groupds", moreGroup);
          tab.accumulate("groupds", myGroup);
          data.accumulate("tabds", tab);
        }
      } catch (JsonException ex) {}

      // Each half of the serialized text has all backslashes removed and any quote next to a
      // bracket dropped, so a value serialized as the string "[1,2]" appears as the literal [1,2];
      // the halves are then joined.
      indices = data.toString();
      result = "// DATA BEGIN\r\n" +
        "var _music_premium = " +
        indices.substring(0, indices.length() / 2).replaceAll("\\\\", "").replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]") +
        indices.substring(indices.length() / 2, indices.length()).replaceAll("\\\\", "").replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]") +
        "\r\n" +
        "// DATA END";
    }
    return result;
  }
  public static String buildPointScript() {
    JsonObject data;
    ArrayList<Coupon> summaries;
    int[] item_id;
    String[] item_code;
    int i;
    String indices;
    String[] point_image;
    String[] deco;
    int[] point;
    int[] point_plus;
    String[] price;
    String result;

    result = "";
    // A null coupon list gives an empty string; otherwise each coupon fills one slot in parallel
    // arrays of equal length that become separate JSON lists.
    summaries = ApiClient.getInstance().loadCoupons();
    if (summaries != null) {
      data = new JsonObject();
      try {
        item_id = new int[summaries.size()];
        item_code = new String[summaries.size()];
        point_image = new String[summaries.size()];
        deco = new String[summaries.size()];
        point = new int[summaries.size()];
        point_plus = new int[summaries.size()];
        price = new String[summaries.size()];
        for (i =0; i < summaries.size(); i ++ ) {
          item_id[i] = summaries.get(i).pcid;
          point_image[i] = summaries.get(i).imageUrl1;
          deco[i] = escapeMarkup(summaries.get(i).imageUrl2);
          // Thousands separators are removed before parsing, so a title of 1,000 becomes 1000. A
          // non-numeric title or subtitle throws NumberFormatException, which the handler below
          // does not catch.
          point[i] = Integer.parseInt(summaries.get(i).title.replaceAll(",", ""));
          point_plus[i] = Integer.parseInt(summaries.get(i).subTitle.replaceAll(",", ""));
          // The won sign becomes the HTML character reference &#8361;, so ₩1,100 becomes
          // &#8361;1,100.
          price[i] = summaries.get(i).displayPrice.replace("₩", "&#8361;");
        }
        if (EnvConfig.isFlagOn("tstore")) {
          data.putObject("item_no", stringArrayToList(item_code));
        } else {
          data.putObject("item_no", intArrayToList(item_id));
        }
        data.putObject("point_image", stringArrayToList(point_image));
        data.putObject("deco", stringArrayToList(deco));
        data.putObject("point", intArrayToList(point));
        data.putObject("point_plus", intArrayToList(point_plus));
        data.putObject("price", stringArrayToList(price));
        data.putObject("url", "tapsonicapp://buy_point?pcid=");
      } catch (JsonException ex) {}

      indices = data.toString();

      // Unlike the other two builders, this one runs the cleanup passes once over the whole
      // serialized text.
      result = String.format("// DATA BEGIN\r\n" +
        "var _music_point = %s\r\n" +
        "// DATA END",
        indices.replaceAll("\\\\", "").replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]"));
    }
    return result;
  }
  public static String buildItemBombScript() {
    JsonObject data;
    ArrayList<ItemBombProduct> products;
    int j;
    ItemBombProduct item;
    JsonObject product;
    JsonArray flagList;
    String indices;
    int i;
    String result;

    result = "";
    // When loadSonicBlasts returns false, no products are read and the result is an empty string.
    if (ApiClient.getInstance().loadSonicBlasts()) {
      try {
        data = new JsonObject();
        products = ApiClient.getInstance().getSonicBlasts();
        j = products.size();
        for (i =0; i != j; i ++ ) {
          item = products.get(i);
          product = new JsonObject();
          product.put("pbid", item.mplid);
          product.putObject("name", escapeMarkup(item.name));
          product.put("qty", item.count);
          product.putObject("desc", escapeMarkup(item.description));
          product.put("coupon", item.coupon);
          product.put("org_coupon", item.originalCoupon);
          product.putObject("image_url", item.imageUrl);
          flagList = new JsonArray();
          // matches requires the whole string to match the pattern, so only a value of exactly Y
          // sets a flag; y or Yes does not.
          if (item.markNew.matches("Y")) {
            flagList.put("new");
          }
          if (item.markHot.matches("Y")) {
            flagList.put("hot");
          }
          if (item.markSale.matches("Y")) {
            flagList.put("sale");
          }
          product.putObject("flags", flagList);
          data.accumulate("itemds", product);
        }
        indices = data.toString();

        // Only this builder wraps its output in script tags; if a JsonException occurs, the result
        // stays empty.
        result = "<script>\r\n" +
        "// DATA BEGIN\r\n" +
        "var _music_item_bomb = " +
          indices.substring(0, indices.length() / 2).replaceAll("\\\\", "").replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]") +
          indices.substring(indices.length() / 2, indices.length()).replaceAll("\\\\", "").replaceAll("\"\\[", "\\[").replaceAll("\\]\"", "\\]") + "\r\n" +
        "// DATA END\r\n" +
        "</script>";
      } catch (JsonException ex) {
      }
    } else {
      result = "";
    }
    return result;
  }
  /**
   * Orders indices by sorting strings made of each coupon, the separator "  (Z" and the index.
   * Coupons of 1000 or more are offset by 990000 first, and each key prefix is later stripped by
   * its computed length.
   */
  private static JsonArray buildCouponGroup(JsonArray myIndices, JsonArray myCoupons) {
    int i;
    String s;
    ArrayList<String> index;
    ArrayList<String> coupon;
    ArrayList<String> prev_group;
    JsonArray artistGroup;

    index = new ArrayList<String>();
    coupon = new ArrayList<String>();
    prev_group = new ArrayList<String>();
    for (int j =0; j < myIndices.length(); j ++ ) {
      try {
        index.add(myIndices.get(j).toString());
        i = myCoupons.getInt(j);
        if (i >= 1000) {
          i += 990000;
        }
        coupon.add("" + i);
        prev_group.add(coupon.get(j).toString() + "  (Z" + index.get(j).toString());
      } catch (JsonException ex) {
        ex.printStackTrace();
      }
    }
    // Both lists sort as strings, not numbers, so 500 precedes 80; the stripping below takes the
    // j-th sorted coupon as the prefix of the j-th sorted key.
    Collections.sort(coupon);
    Collections.sort(prev_group);
    artistGroup = new JsonArray();
    // Example: coupon 500 at index 3 gives key 500  (Z3, stripped from offset 7 to leave 3. Coupon
    // 1500 at index 5 is keyed 991500  (Z5, and its length-4 value strips from offset 10 to leave
    // 5.
    for (int j =0; j < prev_group.size(); j ++ ) {
      s = prev_group.get(j).toString();
      i = Integer.parseInt(coupon.get(j).toString());
      if (i >= 990000) {
        i -= 990000;
      }
      String g = "" + i;
      // Offset values carry two more digits than the original coupon in front of the "  (Z" separator.
      artistGroup.put(g.length() >= 4 ? s.substring(4 + g.length() + 2, s.length()) : s.substring(4 + g.length(), s.length()));
    }
    return artistGroup;
  }
  /**
   * Uses the same scheme with titles as keys: titles B at index 0 and A at index 1 sort to A  (Z1
   * and B  (Z0, and stripping the title length plus 4 yields 1 then 0.
   */
  private static JsonArray buildTitleGroup(JsonArray myIndices, JsonArray myTitles) {
    String s;
    ArrayList<String> index;
    ArrayList<String> title;
    ArrayList<String> prev_group;
    JsonArray artistGroup;

    index = new ArrayList<String>();
    title = new ArrayList<String>();
    prev_group = new ArrayList<String>();
    for (int j =0; j < myIndices.length(); j ++ ) {
      try {
        index.add(myIndices.get(j).toString());
        title.add(myTitles.get(j).toString());
        prev_group.add(title.get(j).toString() + "  (Z" + index.get(j).toString());
      } catch (JsonException ex) {
        ex.printStackTrace();
      }
    }
    Collections.sort(title);
    Collections.sort(prev_group);
    artistGroup = new JsonArray();
    for (int j =0; j < prev_group.size(); j ++ ) {
      s = prev_group.get(j).toString();
      artistGroup.put(s.substring(4 + title.get(j).toString().length(), s.length()));
    }
    return artistGroup;
  }
  /**
   * Maps the right single quotation mark to an apostrophe and the horizontal bar U+2015 to a
   * hyphen, then collapses doubled apostrophes, including ones produced by the first replacement.
   */
  private static String normalizeQuotes(String source) {
    return source.replace("\u2019", "'").replace("\u2015", "-").replace("\'\'", "\'");
  }
  private static String escapeMarkup(String source) {
    if (source == null) {
      return null;
    }
    // Ampersands are escaped first so that the entities added by the later replacements are not
    // escaped again; null passes through unchanged.
    return source.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
  private static JsonArray stringArrayToList(String[] array) {
    JsonArray result;

    result = new JsonArray();
    for (int i =0; i < array.length; i ++ ) {
      result.put(array[i]);
    }
    return result;
  }
  private static JsonArray intArrayToList(int[] array) {
    JsonArray result;

    result = new JsonArray();
    for (int i =0; i < array.length; i ++ ) {
      result.putInt(array[i]);
    }
    return result;
  }
  /**
   * Set lazily by getInstance; because it is public and static, any code can read or replace it.
   */
  public static MusicDataBuilder instance;
}
