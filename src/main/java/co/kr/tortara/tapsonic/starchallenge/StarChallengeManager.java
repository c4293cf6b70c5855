/*
 * Holds the star-challenge state in a lazily created singleton and fills it from the API in a set
 * order: loadConfig reads the challenge type, id, popup URL and coupon, loadChallenges fetches
 * that challenge's prize list, and selectCurrentChallenge asks the server to draw a prize and
 * finds it in that list. cacheResources queues prize images that are not yet cached, and pickId
 * chooses a song whose level fits the current mode. When a required step fails, resetState returns
 * the manager to NONE with no prizes, no selection and a coupon of 100.
 */
package co.kr.tortara.tapsonic.starchallenge;

import co.kr.tortara.api.ApiClient;
import co.kr.tortara.tapsonic.GameConstants;
import co.kr.tortara.tapsonic.musiclist.MusicListManager;
import co.kr.tortara.util.FileManager;
import co.kr.tortara.util.ImageCacheDb;
import co.kr.tortara.util.PendingCacheQueue;
import co.kr.tortara.util.ZipFileCache;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StarChallengeManager {
   /**
    * Shared instance; reset() drops it so the next getInstance builds a fresh one with default
    * state.
    */
   static StarChallengeManager instance = null;
   private final int altIndex;
   private final int baseIndex;
   /**
    * Maximum pattern level for pickId, indexed [0 normal, 1 super][lineCount - 4][difficulty - 1].
    * A lineCount outside 4..6 or a difficulty outside 1..3 indexes out of bounds.
    */
   private final int[][][] thresholdTable;
   private final PendingCacheQueue loader;
   private StarChallengeManager.ChallengeType state;
   private int challengeId;
   private String popupUrl;
   private boolean finished;
   private boolean cleared;
   private final ArrayList<Prize> challenges;
   private int currentIndex;
   private String currentKey;
   private int coupon;

   private StarChallengeManager() {
      this.baseIndex = 0;
      this.altIndex = 1;
      this.thresholdTable = new int[][][]{{{3, 5, 6}, {3, 5, 6}, {4, 5, 6}}, {{4, 6, 7}, {4, 6, 7}, {5, 6, 6}}};
      this.loader = new PendingCacheQueue();
      this.state = StarChallengeManager.ChallengeType.NONE;
      this.challengeId = -1;
      this.popupUrl = "";
      this.finished = false;
      this.cleared = false;
      this.challenges = new ArrayList<Prize>();
      this.currentIndex = -1;
      this.currentKey = "";
      this.coupon = 100;
      this.resetState();
   }

   public static StarChallengeManager getInstance() {
      if(instance == null) {
         instance = new StarChallengeManager();
      }

      return instance;
   }

   public static void reset() {
      instance = null;
   }

   private void resetState() {
      this.state = StarChallengeManager.ChallengeType.NONE;
      this.challengeId = -1;
      this.popupUrl = "";
      this.finished = false;
      this.cleared = false;
      this.challenges.clear();
      this.currentKey = "";
      this.currentIndex = -1;
      this.coupon = 100;
   }

   public final void cacheResources() {
      Iterator<Prize> iterator = this.challenges.iterator();

      while(iterator.hasNext()) {
         Prize prize = iterator.next();
         // Only images with no cached path in the image database are enqueued, so a repeated call
         // skips images already recorded there.
         if(ImageCacheDb.getInstance().getCachedPath(prize.imageUrl) == null) {
            this.loader.enqueue(prize.imageUrl);
         }
      }

      this.loader.flush();
   }

   public final int getCoupon() {
      return this.coupon;
   }

   /**
    * Throws while no prize is selected, because currentIndex is -1 then.
    */
   public final Prize getCurrentChallenge() {
      return this.challenges.get(this.currentIndex);
   }

   public final int getCurrentIndex() {
      return this.currentIndex;
   }

   public final ArrayList<Prize> getChallenges() {
      return this.challenges;
   }

   public final String getPopupUrl() {
      return this.popupUrl;
   }

   public final StarChallengeManager.ChallengeType getState() {
      return this.state;
   }

   public final boolean isCleared() {
      return this.finished;
   }

   public final boolean isSuper() {
      boolean result;
      if(this.state == StarChallengeManager.ChallengeType.SUPER) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * True when the selected prize has the smallest ratio in the list, ties included: for ratios 5,
    * 2, 2 with index 1 selected, no ratio is below 2, so the result is true.
    */
   public final boolean isTopChallenge() {
      if(this.currentIndex == -1) {
         return false;
      } else {
         Prize current = this.challenges.get(this.currentIndex);
         Iterator<Prize> iterator = this.challenges.iterator();

         while(iterator.hasNext()) {
            if(iterator.next().ratio < current.ratio) {
               return false;
            }
         }

         return true;
      }
   }

   public final boolean loadChallenges() {
      // The list is cleared first. A missing or empty response, or any JSON error, resets the
      // whole state, so a failed load leaves no partial prize list.
      this.challenges.clear();
      JSONArray prizeList = ApiClient.getInstance().getPrizeList(this.challengeId);
      if(prizeList != null && prizeList.length() != 0) {
         int index = 0;

         boolean loaded;
         while(true) {
            try {
               if(index >= prizeList.length()) {
                  loaded = true;
                  break;
               }

               JSONObject prizeJson = prizeList.getJSONObject(index);
               Prize prize = new Prize(prizeJson);
               this.challenges.add(prize);
            } catch (JSONException e) {
               this.resetState();
               loaded = false;
               break;
            }

            ++index;
         }

         return loaded;
      } else {
         this.resetState();
         return false;
      }
   }

   public final void loadConfig() {
      this.resetState();
      JSONObject config = ApiClient.getInstance().checkStarChallenge();
      String type = "";
      if(config == null) {
         this.resetState();
      } else {
         // The type, popup URL and id are read in one block: an unknown type name or a missing key
         // resets the state, but the popup archive and coupon below are still tried.
         try {
            type = config.getString("chall_type");
            this.state = StarChallengeManager.ChallengeType.valueOf(type.toUpperCase());
            this.popupUrl = config.getString("popup_url");
            this.challengeId = config.getInt("chall_id");
         } catch (Exception e) {
            this.resetState();
         }

         try {
            String zipUrl = config.getString("popup_zip");
            String zipDir = ZipFileCache.getInstance().getCachedFile(zipUrl, type);
            String indexPath = FileManager.getInstance().findFilePath(zipDir, "index.html");
            if(indexPath != null) {
               this.popupUrl = "file://" + indexPath;
            }
         } catch (Exception e) {
            // the popup archive is optional
         }

         try {
            this.coupon = config.getInt("coupon");
         } catch (Exception e) {
            // the coupon value is optional
         }

      }
   }

   public final void markFinished() {
      this.finished = true;
   }

   /**
    * Picks a random song number from songs priced 15 whose pattern level is at most the table
    * limit, or from all songs when none qualify. For example, super mode with 5 lines and
    * difficulty 2 reads thresholdTable[1][1][1] = 6. An empty songs list throws, since index 0 is
    * read from it.
    */
   public final int pickId(ArrayList<MusicListManager.MusicItem> songs) {
      boolean isSuper = this.isSuper();
      int tableIndex;
      if(isSuper) {
         tableIndex = 1;
      } else {
         tableIndex = 0;
      }

      int maxLevel = this.thresholdTable[tableIndex][GameConstants.lineCount - 4][GameConstants.difficulty - 1];
      ArrayList candidates = new ArrayList();
      Iterator<MusicListManager.MusicItem> iterator = songs.iterator();

      while(iterator.hasNext()) {
         MusicListManager.MusicItem item = iterator.next();
         if(item.price == 15 && item.patternLevel <= maxLevel) {
            candidates.add(item);
         }
      }

      int songNo;
      if(candidates.size() == 0) {
         int index = (int)(Math.random() * (double)songs.size());
         songNo = songs.get(index).songNo;
      } else {
         int index = (int)(Math.random() * (double)candidates.size());
         songNo = ((MusicListManager.MusicItem)candidates.get(index)).songNo;
      }

      return songNo;
   }

   public final boolean selectCurrentChallenge() {
      boolean found = false;
      // The server draws the prize and returns its key. A null key resets all state and returns
      // false, while a key that matches no loaded prize leaves currentIndex at -1 and returns
      // false.
      this.currentKey = ApiClient.getInstance().rouletteLot(this.challengeId);
      if(this.currentKey == null) {
         this.resetState();
         return false;
      } else {
         this.currentIndex = -1;
         for(int index = 0; index < this.challenges.size(); ++index) {
            Prize prize = this.challenges.get(index);
            if(this.currentKey.equals(prize.prizeId)) {
               this.currentIndex = index;
               break;
            }
         }

         if(this.currentIndex != -1) {
            found = true;
         }

         return found;
      }
   }

   public static enum ChallengeType {
      NONE,
      NORMAL,
      SUPER,
      ROULETTE;
   }
}
