/*
 * Tracks game achievements for the current player. loadAchievements fetches the list from the PP
 * service and sorts each id into a group. checkConditions then tests every entry that is not done
 * against the static play results in PlaySettings and GameConstants. Completion goes through
 * markDone, which posts DONE and sets the local flag only when the post succeeds. Achievements
 * that need several plays keep a counter and a space-separated list of counted play ids in
 * HighScoreStore, so each play counts once per achievement. Until loadAchievements has filled
 * entries, the other methods find no entry to act on.
 */
package co.kr.tortara.tapsonic.achievement;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import co.kr.tortara.tapsonic.GameConstants;
import co.kr.tortara.tapsonic.HighScoreStore;
import co.kr.tortara.tapsonic.PlaySettings;
import co.kr.tortara.util.DayStamp;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.YN;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;

import java.util.ArrayList;
import java.util.List;

public final class AchievementManager {
	private static final String ACV_ENTRY_PREFIX = "ACV";
	private static final String ACV_TIMESTAMP_SUFFIX = "TIID";
	/**
	 * Created lazily by getInstance and dropped by reset; a new instance starts with no entries
	 * and a zero uniquePlayCount.
	 */
	private static AchievementManager instance = null;
	/**
	 * Set by loadAchievements; the stored-value helpers and resetCounter read preferences through
	 * it.
	 */
	private Application application;
	// Index of achievement 1145 in entries, or -1
	private int specialIndex = -1;
	// Index of achievement 1157 in entries, or -1
	private int uniquePlayIndex = -1;
	/**
	 * Distinct plays counted toward 1157 by this instance, held only in memory and zeroed by
	 * resetCounter.
	 */
	private int uniquePlayCount = 0;
	/**
	 * Filled by loadAchievements in the order the service lists them; specialIndex and
	 * uniquePlayIndex are positions in this list.
	 */
	private ArrayList<AchievementEntry> entries = new ArrayList<AchievementEntry>();

	public static AchievementManager getInstance() {
		if (instance == null) {
			instance = new AchievementManager();
		}
		return instance;
	}

	/**
	 * Posts DONE for the entry at index and sets its done flag only when postAchievementStatus
	 * returns true, so a failed post leaves it open for a later check. Out-of-range indexes,
	 * including -1, are ignored.
	 */
	private void markDone(int index) {
		if (index >= 0 && this.entries.size() > index) {
			AchievementEntry entry = this.entries.get(index);
			PP pplus = PPImpl.getInstance();
			boolean result = pplus.postAchievementStatus(entry.achievementId,
					Achievement.Status.DONE, null);
			if (result)
				this.entries.get(index).done = true;
		}
	}

	// Stores the current play id under the key; returns false if it was already stored
	private boolean recordUniqueId(String key) {
		String rawTimestamps = HighScoreStore.getInstance().getString(this.application,
				key + ACV_TIMESTAMP_SUFFIX, "0");
		// Padding both sides with spaces makes only whole ids match: with stored "0 12", id 12
		// matches " 12 " but id 1 does not. Because the default list is "0", a play id of 0 counts
		// as already stored.
		if ((" " + rawTimestamps + " ").indexOf(" " + Integer.toString(GameConstants.getInstance().getPlayId()) + " ") >= 0) {
			return false;
		}
		// Appends the id, so the stored string grows by one id per distinct play.
		HighScoreStore.getInstance().putString(
				this.application,
				key + ACV_TIMESTAMP_SUFFIX,
				rawTimestamps + " "
						+ Integer.toString(GameConstants.getInstance().getPlayId()));
		return true;
	}

	// The counter is keyed by the entry at index
	private void advanceProgress(int index, int total) {
		if (index >= 0 && this.entries.size() > index) {
			String availId = ACV_ENTRY_PREFIX
					+ Long.toString(this.entries.get(index).achievementId);
			// Only a play id not yet counted for this key moves the counter; repeated checks for
			// the same play change nothing.
			if (recordUniqueId(availId)) {
				int j = Integer
						.parseInt(HighScoreStore
								.getInstance()
								.getString(this.application,
										availId, "0"));
				// The counter runs from 0 to total-1; with total 10, nine distinct plays store 1
				// through 9 and the tenth, reading 9, marks the entry done.
				if (j < total - 1) {
					HighScoreStore.getInstance().putString(
							this.application,
							availId, Integer.toString(j + 1));
				} else {
					markDone(index);
					// If the post failed, the counter stays at total-1 and the play id stays
					// recorded, so the next distinct play tries to mark it again.
					if (!this.entries.get(index).done)
						return;
					HighScoreStore.getInstance();
					// After success the id list and the counter are removed from the TapSonic
					// preferences.
					this.application
							.getSharedPreferences("TapSonic",
								Context.MODE_PRIVATE)
							.edit()
							.remove(availId + ACV_TIMESTAMP_SUFFIX).commit();
					HighScoreStore.getInstance();
					this.application
							.getSharedPreferences("TapSonic",
								Context.MODE_PRIVATE).edit()
							.remove(availId).commit();
					HighScoreStore.getInstance();
					this.application
							.getSharedPreferences("TapSonic",
								Context.MODE_PRIVATE).edit()
							.commit();
				}
			}
		}
	}

	/**
	 * Drops the singleton; the next getInstance builds an empty manager that needs
	 * loadAchievements again.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Entries are added only in onSuccess; onError ignores the failure and leaves entries as they
	 * were.
	 */
	public final void loadAchievements(Application app) {
		this.application = app;
		PPImpl.getInstance().listAchievement(new ApiCallbackAdapter() {
			@Override
			public void onSuccess(Object t) {
				@SuppressWarnings("unchecked")
				List<Achievement> achievements = (List<Achievement>) t;
				for (int i = 0; i < achievements.size(); i++) {
					Achievement achievement = achievements.get(i);
					AchievementEntry entry = new AchievementEntry();
					entry.achievementId = achievement.getAchievementId();
					entry.done = YN
							.getBoolean(achievement.getDoneYn());

					// Ids not listed keep group -1 from the constructor, and checkConditions has
					// no case for -1, so they are never checked there. 1145 is set to -1 on
					// purpose and is completed only through claimSpecial.
					switch ((int) entry.achievementId) {
					case 1142:
					case 1143:
					case 1144:
					case 1146:
					case 1147:
					case 1153:
					case 1154:
					case 1157:
						entry.group = 1;
						break;
					case 1149:
					case 1150:
					case 1151:
					case 1152:
					case 1155:
						entry.group = 2;
						break;
					case 1139:
					case 1140:
					case 1141:
					case 1148:
						entry.group = 0;
						break;
					case 1145:
						entry.group = -1;
						break;
					case 1156:
					case 1158:
						entry.group = 3;
						break;
					}
					// i indexes the service's list; it matches the entry's position in entries
					// only while entries started empty.
					if (entry.achievementId == 1145)
						AchievementManager.this.specialIndex = i;
					if (entry.achievementId == 1157)
						AchievementManager.this.uniquePlayIndex = i;
					AchievementManager.this.entries.add(entry);
				}
			}

			@Override
			public void onError(Throwable throwable) {
			}
		});

	}

	/**
	 * Entries already done are skipped, so a completed achievement is not posted again from here.
	 */
	public final void checkConditions() {
		for (int i = 0; i < this.entries.size(); i++) {
			AchievementEntry entry = this.entries.get(i);
			if (!entry.done) {
				switch (entry.group) {
				case 1:
					if (i >= 0 && this.entries.size() > i) {
						switch ((int) this.entries.get(i).achievementId) {
						case 1142:
							if (PlaySettings.maxCombo >= 1000) {
								markDone(i);
							}
							break;
						case 1143:
							if (PlaySettings.maxCombo >= 2000) {
								markDone(i);
							}
							break;
						case 1144:
							// This is equality, not a threshold: a max combo of 778 does not
							// complete it.
							if (PlaySettings.maxCombo == 777) {
								markDone(i);
							}
							break;
						case 1146:
							if (PlaySettings.missCount == 0) {
								markDone(i);
							}
							break;
						case 1147:
							if ((PlaySettings.missCount == 0)
									&& (PlaySettings.badCount == 0)) {
								markDone(i);
							}
							break;
						case 1153:
							if ((PlaySettings.primaryBonus > 0)
									|| (PlaySettings.secondaryBonus > 0)
									|| (PlaySettings.tertiaryBonus > 0)) {
								markDone(i);
							}
							break;
						case 1154:
							if (PlaySettings.primaryBonus > 0) {
								markDone(i);
							}
							break;
						case 1157:
							// Counts distinct play ids in this instance only. The count is not
							// stored, so a new instance starts from 0. The entry completes at
							// 10 or more.
							if (this.uniquePlayIndex >= 0) {
								String availId = ACV_ENTRY_PREFIX
										+ Long.toString(this.entries
												.get(this.uniquePlayIndex).achievementId);
								// The id list is stored under the 1157 key, so a play id counted
								// before a new instance is not counted again, even though
								// uniquePlayCount starts over.
								if (recordUniqueId(availId)) {
									this.uniquePlayCount += 1;
									if (this.uniquePlayCount >= 10) {
										markDone(i);
									}
								}
							}
							break;
						}
					}
					break;
				case 2:
					switch ((int) this.entries.get(i).achievementId) {
					case 1149:
						if (GameConstants.speedOption == 3) {
							// Each distinct play in the matching mode adds one; the tenth
							// completes the entry.
							advanceProgress(i, 10);
						}
						break;
					case 1150:
						if (GameConstants.difficulty == 1) {
							advanceProgress(i, 10);
						}
						break;
					case 1151:
						if (GameConstants.difficulty == 2) {
							advanceProgress(i, 10);
						}
						break;
					case 1152:
						if (GameConstants.difficulty == 3) {
							advanceProgress(i, 10);
						}
						break;
					case 1155:
						if (GameConstants.fadeOption == 2) {
							advanceProgress(i, 10);
						}
					}
					break;
				case 3:
					if (i >= 0 && this.entries.size() > i) {
						switch ((int) this.entries.get(i).achievementId) {
						case 1156:
							// Counts every distinct play regardless of mode; the hundredth
							// completes it.
							advanceProgress(i, 100);
							break;
						case 1158:
							// ARV20DAY holds the last counted day stamp and ARV20CNT the streak
							// length. The streak completes at 10; while posting fails it goes on counting.
							int storedDay = Integer.parseInt(HighScoreStore
									.getInstance().getString(this.application,
											"ARV20DAY",
											"0"));
							int storedStreak = Integer
									.parseInt(HighScoreStore
											.getInstance()
											.getString(this.application,
													"ARV20CNT",
													"0"));
							DayStamp stamp = new DayStamp();
							// No streak yet, so today becomes day one.
							if (storedStreak == 0) {
								HighScoreStore.getInstance().putString(this.application,
										"ARV20DAY",
										Integer.toString(stamp.dayCount));
								HighScoreStore.getInstance().putString(this.application,
										"ARV20CNT", Integer.toString(1));
							} else if (stamp.dayCount == storedDay + 1) {
								storedStreak++;
								if (storedStreak >= 10) {
									markDone(i);
								}
								// Once done, both keys are removed; otherwise today and the new
								// length are saved.
								if (this.entries.get(i).done) {
									HighScoreStore.getInstance();
									this.application
											.getSharedPreferences("TapSonic",
												Context.MODE_PRIVATE)
											.edit().remove("ARV20DAY").commit();
									HighScoreStore.getInstance();
									this.application
											.getSharedPreferences("TapSonic",
												Context.MODE_PRIVATE)
											.edit().remove("ARV20CNT").commit();
								} else {
									HighScoreStore.getInstance().putString(this.application,
											"ARV20DAY",
											Integer.toString(stamp.dayCount));
									HighScoreStore.getInstance().putString(
											this.application,
											"ARV20CNT",
											Integer.toString(storedStreak));
								}
							} else if (stamp.dayCount != storedDay) {
								HighScoreStore.getInstance().putString(this.application,
										"ARV20DAY",
										Integer.toString(stamp.dayCount));
								HighScoreStore.getInstance();
								this.application
										.getSharedPreferences("TapSonic",
											Context.MODE_PRIVATE).edit()
										.remove("ARV20CNT").commit();
							}
							HighScoreStore.getInstance();
							this.application
									.getSharedPreferences("TapSonic",
										Context.MODE_PRIVATE).edit()
									.commit();
						}

					}

					break;
				case 0:
					if (i >= 0 && this.entries.size() > i) {
						switch ((int) this.entries.get(i).achievementId) {
						case 1139:
						case 1140:
						case 1141:
							// 1139, 1140 and 1141 are the 4-, 5- and 6-line plays.
							int tail = GameConstants.lineCount - 4;
							if (tail == this.entries.get(i).achievementId - 1139) {
								markDone(i);
							}
							break;
						case 1148:
							if (GameConstants.getInstance().getPlayInfo()
									.getValue() == 10) {
								markDone(i);
							}
							break;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Completes 1145, the only entry outside the groups that checkConditions handles, when it is
	 * loaded and still open.
	 */
	public final void claimSpecial() {
		if (this.specialIndex >= 0 && this.entries.size() > this.specialIndex
				&& !this.entries.get(this.specialIndex).done) {
			markDone(this.specialIndex);
		}
	}

	/**
	 * Zeroes the in-memory 1157 count and removes its stored play-id list, so plays seen before
	 * may be counted again.
	 */
	public final void resetCounter() {
		this.uniquePlayCount = 0;
		if (this.uniquePlayIndex >= 0 && this.uniquePlayIndex < this.entries.size()) {
			String availId = ACV_ENTRY_PREFIX
					+ Long.toString(this.entries.get(this.uniquePlayIndex).achievementId);
			HighScoreStore.getInstance();
			SharedPreferences.Editor editor = this.application
					.getSharedPreferences("TapSonic", Context.MODE_PRIVATE)
					.edit();
			editor.remove(availId + ACV_TIMESTAMP_SUFFIX);
			HighScoreStore.getInstance();
			editor.commit();
		}
	}

	/**
	 * Holds one service achievement: its id, the group chosen by loadAchievements, and whether it
	 * is done, taken from the service and set again by markDone.
	 */
	static final class AchievementEntry {
		int group;
		long achievementId;
		boolean done;

		AchievementEntry() {
			// Group -1 matches no case, so a newly built entry is skipped by checkConditions until
			// loadAchievements assigns a group.
			this.group = -1;
			this.achievementId = -1L;
			this.done = false;
		}
	}
}
