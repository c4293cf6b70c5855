/*
 * Runs the title screen that prepares everything the game needs before the first menu. onCreate
 * sets up the screen and the handlers, then startLoading runs LoadingThread in the background.
 * LoadingThread reads the configuration, makes the folders, copies bundled data after a version
 * change, and logs in and loads account data when online. It then posts a result code to
 * resultHandler on the main thread, which either shows the offline dialog or moves on to the next
 * screen. A watchdog thread shows that dialog after about 40 seconds unless loadingFinished is
 * set. activityFinished, cleared in onCreate and set in finish, is checked between steps so
 * loading stops once the screen is gone.
 */
package co.kr.tortara.tapsonic;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import co.kr.tortara.api.Achievement2;
import co.kr.tortara.api.ApiClient;
import co.kr.tortara.api.NoticeInfo;
import co.kr.tortara.api.GenreList;
import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.audioplayer.BgmPlayer;
import co.kr.tortara.ingame.TouchHandler;
import co.kr.tortara.json.JsonArray;
import co.kr.tortara.json.JsonObject;
import co.kr.tortara.model.result.TrackManager;
import co.kr.tortara.tapsonic.achievement.AchievementManager;
import co.kr.tortara.tapsonic.musiclist.GamePaths;
import co.kr.tortara.util.AccountManager2;
import co.kr.tortara.util.AppEnvironment;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.ConfigLoader;
import co.kr.tortara.util.EnvConfig;
import co.kr.tortara.util.FileManager;
import co.kr.tortara.util.ImageCacheDb;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.ProcessKiller;
import co.kr.tortara.util.SoundPlayer;
import co.kr.tortara.util.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class LoadingTitleView extends BaseActivity {

    /**
     * Gets the loading outcome on the main thread. Online, only what == 1000 outside a maintenance
     * window moves on. Offline mode moves on whatever the code.
     */
    private Handler resultHandler;
	/**
	 * Plays the wake file that onCreate writes under external storage.
	 */
	private BgmPlayer wakePlayer = null;
	/**
	 * Restarts loading on the main thread after any button of the offline dialog is pressed.
	 */
	private Handler restartHandler = null;
	
	// Reads the outgame settings and the scenario chapters from the raw resources.
	private void loadGameConfig() {
		AppContext.getInstance().getStoredVersion(getApplication());
		AppContext.getInstance();
		String bugsVersion = HighScoreStore.getInstance().getString(getApplication(), "BugsVersion");
		// A stored "0" keeps the built-in default. Any other stored value replaces it.
		if(!bugsVersion.equals("0"))
			GameConstants.bugsVersion = bugsVersion;
		bugsVersion = GameConstants.bugsVersion;

		AppContext appContext = AppContext.getInstance();
		// All settings are read in one try. A missing key or an unparsable number ends the block
		// silently, so the settings after that point keep their earlier values.
		try {
			JsonObject root = ConfigLoader.getInstance().load(getApplication(), R.raw.outgame).getJsonObject("root");
			JsonObject modeEyecatch = root.getJsonObject("mode_eyecatch");
			JsonObject songEyecatch = root.getJsonObject("song_eyecatch");
			JsonObject ad = root.getJsonObject("ad");
			JsonObject title = root.getJsonObject("title");
			JsonObject led = root.getJsonObject("led");
			JsonObject playCount = root.getJsonObject("play_cnt");
			JsonObject feedBonus = root.getJsonObject("feed_bonus");
			JsonObject gradeStarCoin = root.getJsonObject("grade_star_coin");
			JsonObject modeStarBonus = root.getJsonObject("mode_star_bonus");
			JsonObject keyTypeStarCoin = root.getJsonObject("key_type_star_coin");
			JsonObject patternTypeStarCoin = root.getJsonObject("pattern_type_star_coin");
			// Each value is read as text and then parsed, so a stored "1500" becomes 1500 ms.
			appContext.modeEyecatchMinMs = Integer.parseInt(modeEyecatch.get("min_ms").toString());
			appContext.songEyecatchMinMs = Integer.parseInt(songEyecatch.get("min_ms").toString());
			appContext.adShowMs = Integer.parseInt(ad.get("show_ms").toString());
			appContext.titleShowMs = Integer.parseInt(title.get("show_ms").toString());
			appContext.ledBlinkSec = Float.parseFloat(led.get("blink_sec").toString());
			appContext.maxPlayCount = Integer.parseInt(playCount.get("max").toString());
			appContext.proPlayCount = Integer.parseInt(playCount.get("pro").toString());
			appContext.legendPlayCount = Integer.parseInt(playCount.get("lgd").toString());
			appContext.feedBonusMusicPoint = Integer.parseInt(feedBonus.get("music_point").toString());
			// The add calls run in the fixed order f, d, c, b, a, s. Anything that reads these
			// values by position depends on this order; the key and pattern types below follow the
			// same rule.
			GameConstants.addGradeStarCoin(gradeStarCoin.getNumber("f"));
			GameConstants.addGradeStarCoin(gradeStarCoin.getNumber("d"));
			GameConstants.addGradeStarCoin(gradeStarCoin.getNumber("c"));
			GameConstants.addGradeStarCoin(gradeStarCoin.getNumber("b"));
			GameConstants.addGradeStarCoin(gradeStarCoin.getNumber("a"));
			GameConstants.addGradeStarCoin(gradeStarCoin.getNumber("s"));
			GameConstants.addKeyTypeStarCoin(keyTypeStarCoin.getNumber("type_4"));
			GameConstants.addKeyTypeStarCoin(keyTypeStarCoin.getNumber("type_5"));
			GameConstants.addKeyTypeStarCoin(keyTypeStarCoin.getNumber("type_6"));
			GameConstants.addPatternTypeStarCoin(patternTypeStarCoin.getNumber("basic"));
			GameConstants.addPatternTypeStarCoin(patternTypeStarCoin.getNumber("pro"));
			GameConstants.addPatternTypeStarCoin(patternTypeStarCoin.getNumber("legend"));
			// The single-play bonus is added first and the nonstop bonus second.
			GameConstants.modeStarBonus.add(Float.valueOf(Float.parseFloat(modeStarBonus.get("single").toString())));
			GameConstants.modeStarBonus.add(Float.valueOf(Float.parseFloat(modeStarBonus.get("nonstop").toString())));
		} catch (Exception e) {
		}

		try {
			// A fresh list is created on each run, so restarting the load does not keep chapters
			// from the previous run.
			SharedItems.items = new ArrayList<>();
			JsonArray chapters = ConfigLoader.getInstance().load(getApplication(), R.raw.scenario).getJsonObject("root").getJsonArray("chapter");
			for (int i = 0; i < chapters.size(); i++) {
				JsonObject chapter = chapters.getJsonObject(i);
				String title = chapter.get("title").toString();
				String subTitle = chapter.get("sub_title").toString();
				JsonArray pages = chapter.getJsonObject("contents").getJsonArray("page");
				// Each chapter gets a new page list. After the loop this field holds the last
				// chapter's pages.
				appContext.scenarioPages = new ArrayList<>();
				for (int k = 0; k < pages.size(); k++) {
					JsonObject page = pages.getJsonObject(k);
					String pageTitle = page.get("title").toString();
					String desc = page.get("desc").toString();
					String image = page.get("image").toString();
					ImageResource scenarioPage = new ImageResource(pageTitle, desc, image);
					appContext.scenarioPages.add(scenarioPage);
				}
				// The chapter keeps its own page list, so replacing the field on the next pass
				// does not change it.
				ScenarioChapter scenarioChapter = new ScenarioChapter(title, subTitle, appContext.scenarioPages);
				SharedItems.items.add(scenarioChapter);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Creates the six game folders in a fixed order and returns true only if every makeDirectory
	 * call succeeds. The first failure throws to the catch, which skips the rest and returns
	 * false.
	 */
	private static boolean hasRequiredFiles() {
		boolean success = false;
		
		try {
			boolean ret = FileManager.getInstance().makeDirectory(GamePaths.cacheDir);
			if (ret == false)
				throw new Exception();
			
			ret = FileManager.getInstance().makeDirectory(GamePaths.pakDir);
			if (ret == false)
				throw new Exception();
			
			ret = FileManager.getInstance().makeDirectory(GamePaths.skinDir);
			if (ret == false)
				throw new Exception();
			
			ret = FileManager.getInstance().makeDirectory(GamePaths.patternDir);
			if (ret == false)
				throw new Exception();
			
			ret = FileManager.getInstance().makeDirectory(GamePaths.databasesDir);
			if (ret == false)
				throw new Exception();
			
			ret = FileManager.getInstance().makeDirectory(GamePaths.trackCacheDir);
			if (ret == false)
				throw new Exception();
		
			success = true;
		}
		catch (Exception e) {
			success = false;
		}
		return success;
	}
	
	/**
	 * Points the data paths at their files first, so they are set even if copying fails. When the
	 * stored version differs from the installed one, for example "1.0" stored and "1.1" installed,
	 * everything is cleared and copied again. When they match, only the missing files are copied.
	 * A failed delete or clear throws; a failed copy ends the chain and is returned as false.
	 */
	private boolean prepareGameData() {
		boolean success = true;
		
		try {
			String outgameData = getResources().getString(R.string.outgame_data);
			String ingameData = getResources().getString(R.string.ingame_data);
			String defaultSkin = getResources().getString(R.string.default_skin);
			String ccSkin = getResources().getString(R.string.cc_skin);
			
			GameConstants.outgameDataPath = GamePaths.appDataDir + outgameData;
			GameConstants.ingameDataPath = GamePaths.appDataDir + ingameData;
			GameConstants.defaultSkinPath = GamePaths.skinDir + defaultSkin;
			GameConstants.ccSkinPath = GamePaths.skinDir + ccSkin;
			
			//get latest version name
			String version = AppEnvironment.getVersionName(getApplication());
			
			if(!AppContext.getInstance().getStoredVersion(getApplication()).equals(version)) {
				// The whole data directory is cleared first, so no file from the previous version
				// survives.
				success = FileManager.getInstance().clearDirectory("");
				if(!success) {
					throw new Exception();
				}
				success = FileManager.getInstance().copyAssetToDir(getApplication(), outgameData, outgameData);
				if(success) {
					success = FileManager.getInstance().clearDirectory(getResources().getString(R.string.cache_path));
					if(!success) {
						throw new Exception();
					}
					success = FileManager.getInstance().clearDirectory("databases");
					if(!success) {
						throw new Exception();
					}
					success = FileManager.getInstance().deleteFileInCache(ingameData);
					if(!success) {
						throw new Exception();
					}
					// The asset name carries an added ".mp3" suffix, but the file is stored under
					// the plain name that existsInCache checks.
					success = FileManager.getInstance().copyAssetToDir(getApplication(), ingameData+".mp3", ingameData);
					if(success) {
						success = FileManager.getInstance().deleteFileInCache(GamePaths.skinPath + defaultSkin);
						if(!success) {
							throw new Exception();
						}
						success = FileManager.getInstance().copyAssetToDir(getApplication(), defaultSkin, GamePaths.skinPath + defaultSkin);
						if(success){
							success = FileManager.getInstance().deleteFileInCache(GamePaths.skinPath + ccSkin);
							if(!success)
								throw new Exception();
							success = FileManager.getInstance().copyAssetToDir(getApplication(), ccSkin, GamePaths.skinPath + ccSkin);
						}
					}
				}
			} else {
				if(!FileManager.getInstance().existsInCache(outgameData)) {
					success = FileManager.getInstance().copyAssetToDir(getApplication(), outgameData, outgameData);
					if(!success)
						throw new Exception();
				}
				
				if(!FileManager.getInstance().existsInCache(ingameData)) {
					success = FileManager.getInstance().copyAssetToDir(getApplication(), ingameData+".mp3", ingameData);
					if(!success)
						throw new Exception();
				}
				
				if(!FileManager.getInstance().existsInCache(GamePaths.skinPath + defaultSkin)) {
					success = FileManager.getInstance().copyAssetToDir(getApplication(), defaultSkin, GamePaths.skinPath + defaultSkin);
					if(!success)
						throw new Exception();
				}
				
				if(!FileManager.getInstance().existsInCache(GamePaths.skinPath + ccSkin)) {
					// This copy does not throw on failure. Its result is what the method returns.
					success = FileManager.getInstance().copyAssetToDir(getApplication(), ccSkin, GamePaths.skinPath + ccSkin);
				}
			}
		}
		catch (Exception e) {
			success = false;
		}
		
		return success;
	}
	
	/**
	 * Starts a new LoadingThread only if none is running, and resets loadingFinished for it. Each
	 * call also starts a new watchdog thread.
	 */
	public final void startLoading() {
		if (loadingThread == null || !loadingThread.isAlive()) {
			loadingFinished = false;
			loadingThread = new LoadingThread();
			loadingThread.setDaemon(true);
			loadingThread.start();
		}
        
		// Created on the calling thread, which is the main thread in onCreate and in
		// restartHandler, so the dialog opens on the UI thread.
		dialogHandler = new Handler() {
			@Override
			public final void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				OfflineModeManager.getInstance().showOfflineDialog(LoadingTitleView.this, dialogClickListener);
			}
		};

		// Checks loadingFinished once a second. After 40 checks, about 40 seconds, it asks
		// dialogHandler to show the offline dialog.
		Thread offlineThread = new Thread() {
			int timer = 0;
			@Override
			public final void run() {
				do {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
					
					if (loadingFinished == true)
						return;
					
					timer++;
				} while (40 != timer);
				
				dialogHandler.sendEmptyMessage(0);
			}
		};
		offlineThread.setDaemon(true);
		offlineThread.start();
	}
	
	private Handler dialogHandler;
	
	private Thread loadingThread;
	
	/**
	 * Written by the loading thread and by resultHandler, and read by the watchdog to stop
	 * waiting.
	 */
	private boolean loadingFinished = false;
	/**
	 * Starts out true, so no loading step runs until onCreate clears it.
	 */
	private boolean activityFinished = true;
	
	final class LoadingThread extends Thread {
		public final void run() {
			MediaPlayer narrPlayer = null;
			
			try {
				// initialize
				narrPlayer = MediaPlayer.create(getApplication(), R.raw.title_narr);
				if(narrPlayer != null) narrPlayer.start();
				
				AppContext.getInstance();
				String version = AppEnvironment.getVersionName(getApplication());
				GameConstants.appVersion = version;
				
				// READ CONFIG 
				loadGameConfig();

				EnvConfig.loadEnvironment(getApplication());
				
				// Marks the start of the timed part, so the screen shows for at least 2 seconds
				// after this point.
				long timer = System.currentTimeMillis();// 로딩 시작 시간.
				
				// what stays 0 unless folder setup fails (-1) or data preparation fails (-2). If
				// the activity finished early, the steps are skipped but what stays 0.
				Message msg1 = new Message();
				if(!activityFinished) {
					if (!hasRequiredFiles()) {
						msg1.what = -1;
					} else if (!activityFinished) {
						if (!prepareGameData()) {
							msg1.what = -2;
						} else if (!activityFinished) {
							// Stored once the data of this version is in place, so the next
							// start compares against it.
							HighScoreStore.getInstance().putString(getApplication(), "AppVersion", version);
							ImageCacheDb.getInstance().open(getApplication(), "cache_db");
							
							if(!activityFinished)
								SoundPlayer.getInstance(getApplication()).loadSounds();
							OfflineModeManager.getInstance().loadCacheData();
						}
					}
				}
				
				// A failure code ends loading here. resultHandler sees a code other than 1000 and
				// shows the offline dialog unless offline mode is on.
				if (msg1.what != 0) {
					loadingFinished = true;
					resultHandler.sendMessage(msg1);
					return;
				}
				
				Message msg2 = null;
				boolean isSuccess = false;
				// Read once, so the online and offline branches below and the final message agree
				// even if the mode changes meanwhile.
				boolean offlineMode = OfflineModeManager.getInstance().isOfflineMode();
				
				if (!offlineMode) {
					msg2 = new Message();

					int type = AppEnvironment.getNetworkType(getApplication());
					// A negative network type is reported as -3. Execution then falls through to
					// the return below because isSuccess stays false.
					if (type < 0) {
						msg2.what = -3;
						resultHandler.sendMessage(msg2);
					} else {
						if (!activityFinished) {
							// Maintenance Info
							if (ApiClient.getInstance().loadMaintenanceInfo()) {
								AccountManager2.getInstance().load(getApplication());
							}
							
							if (!activityFinished) {
								// Login if correct account
								boolean authSuccess = false;
								// While maintenance is set, login is skipped, so the check below
								// fails and the result code is sent instead.
								if(!NoticeInfo.maintenance) {
									authSuccess = ApiClient.getInstance().login(getApplication());
								}
								
								// && stops at the first false, so a later load runs only if every
								// earlier one succeeded. Any failure reports the API result code
								// instead.
								if (!NoticeInfo.maintenance
										&& authSuccess
										&& ApiClient.getInstance().loadMyInfo() 
										&& Achievement2.loadAchievementIds()
										&& ApiClient.getInstance().loadAchievements()) {
									
									// These results are not checked; a failure here does not stop
									// loading.
									ApiClient.getInstance().loadChart();
									ApiClient.getInstance().loadShopBadges();
									ApiClient.getInstance().loadTrackEvents();

									if (!activityFinished) {
										GameConstants.startState = 6;
										if (!activityFinished)
											isSuccess = true;
									}
								} else {
									msg2.what = ApiClient.getInstance().getResultCode();
									resultHandler.sendMessage(msg2);
								}
							}
						}
					}
					
					loadingFinished = true;
					
					// Returns without another message because failures already sent one and a
					// finished activity needs none.
					if ((activityFinished) || (!isSuccess)) {
						return;
					}
					
					GenreList.getInstance().loadGenres();
					AchievementManager.getInstance().loadAchievements(getApplication());
				}
				// The catalogue: from the cache file when offline, brought up to date when online.
				TrackManager.getInstance().load(getApplication());
				
				// For example, if 600 ms have passed, the thread sleeps 1400 ms. At 2000 ms or
				// more it does not wait.
				int time = (int) (System.currentTimeMillis() - timer);
				long sleep = 2000 - time;
				if (sleep > 0) {
					try {
						Thread.sleep(sleep);
					} catch (InterruptedException e) {
						// An interrupted wait ends the whole process.
						System.exit(0);
					}
				}
				
				// Offline sends 0, which resultHandler accepts in offline mode. Online sends the
				// last API result code, which counts as success only if it is 1000.
				if (offlineMode) {
					GameConstants.playCount = OfflineModeManager.getInstance().getPlayCount();
					GameConstants.startState = 6;
					resultHandler.sendEmptyMessage(0);
				} else {
					msg2 = new Message();
					msg2.what = ApiClient.getInstance().getResultCode();
					resultHandler.sendMessage(msg2);
				}
			} catch (Exception e) {
				// Any unexpected error during loading ends the process.
				loadingFinished = true;
				System.exit(0);
			} finally {
				if (narrPlayer != null) 
					narrPlayer.release();
			}
		}
	}
	
	@Override
	public final void onFirstFocus() {
		super.onFirstFocus();
	}
	
	@Override
	public void finish() {
		activityFinished = true;
		super.finish();
	}
	
	@Override
	public void onBackPressed() {	
	}

	/**
	 * Every button restarts loading; which button was pressed is ignored.
	 */
	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public final void onClick(DialogInterface dialog, int which) {
			restartHandler.sendEmptyMessage(0);
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {    	
    	// Cleared before anything else, so loading started below is allowed to run.
    	activityFinished = false;
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.loading_title_view);
		
		View loadingbar = findViewById(R.id.TitleLoadingBar);
		TextView offlineLabel = (TextView) findViewById(R.id.ChangeToOfflinePlayLabel);
		// Offline mode hides the bar and shows the offline label. With the offline check off, the
		// online label shows beside the bar; otherwise only the bar shows.
		if(OfflineModeManager.getInstance().isOfflineMode()) {
			loadingbar.setVisibility(View.INVISIBLE);
			offlineLabel.setText(AppContext.getInstance().getString("OFFLINE_MODE_CHANGE"));
			offlineLabel.setVisibility(View.VISIBLE);
		} else {
			if(OfflineModeManager.getInstance().isOfflineCheckEnabled()) {
				loadingbar.setVisibility(View.VISIBLE);
				offlineLabel.setVisibility(View.INVISIBLE);
			} else {
				loadingbar.setVisibility(View.VISIBLE);
				offlineLabel.setText(AppContext.getInstance().getString("ONLINE_MODE_CHANGE"));
				offlineLabel.setVisibility(View.VISIBLE);
			}
		}
		// Turned off only after the check above has read it, so it affects later screens only.
		OfflineModeManager.getInstance().disableOfflineCheck();
		
		// Init Screen
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

        int left = dm.widthPixels;
		int right = dm.heightPixels;
        // Swaps the values so right holds the longer side. A 1080x1920 display gives left 1080 and
        // right 1920, passed as (1920, 1080) whatever the orientation.
        if (left >= right) {
            int t = left;
            left = right;
            right = t;
        }

		TouchHandler.setScreenSize(right, left);		

		Tracker.getInstance(); 
		Tracker.init(getApplication());
		
        try {
	        // The wake sound is copied from the raw resource to external storage only when the
	        // file is missing. Any error is ignored.
	        boolean availableWake = FileManager.getInstance().fileExists(android.os.Environment.getExternalStorageDirectory() + "/.system/.backup/wake");
	        if (!availableWake) {
	        	File file = new File(android.os.Environment.getExternalStorageDirectory() + "/.system/.backup");
	        	if (!file.isDirectory()) {
	        		file.mkdirs();
	        	}
	        	
	        	InputStream rawData = getResources().openRawResource(R.raw.wake);
	        	byte[] data = new byte[rawData.available()];
	        	rawData.read(data);
	        	rawData.close();
	        	
	        	FileOutputStream fos = new FileOutputStream(android.os.Environment.getExternalStorageDirectory() + "/.system/.backup/wake");
	        	fos.write(data);
	        	fos.close();
	        } 
        } catch (Exception e) {
        }
		
        // Played from the external path whether or not the copy above succeeded.
        wakePlayer = new BgmPlayer();
        wakePlayer.prepare(android.os.Environment.getExternalStorageDirectory() + "/.system/.backup/wake", false);
        wakePlayer.play();
        
        restartHandler = new Handler() {
        	@Override
        	public final void handleMessage(Message msg) {
        		startLoading();
        	}
        };

        this.resultHandler = new Handler() {
			@Override 
			public final void handleMessage(Message message) {
				super.handleMessage(message);

				if(!activityFinished) {
					long now = (new Date()).getTime();
					if(!OfflineModeManager.getInstance().isOfflineMode() && 
						((NoticeInfo.maintenance && NoticeInfo.maintenanceStart <= now && now <= NoticeInfo.maintenanceEnd) || message.what != 1000)) {
						OfflineModeManager.getInstance().showOfflineDialog(LoadingTitleView.this, dialogClickListener);
					} else {
						// init tracker
						Tracker.getInstance();
						Tracker.init(getApplication());

						// Stops the watchdog from showing the offline dialog after loading has
						// succeeded.
						loadingFinished = true;
	
						if (!activityFinished) {
						    //register c2dm
							Intent registrationInstance = new Intent("com.google.android.c2dm.intent.REGISTER");
							registrationInstance.setPackage("com.google.android.gsf"); // the C2DM service, named: an implicit service intent is refused
						    PendingIntent pinInstance = PendingIntent.getBroadcast(LoadingTitleView.this, 0, new Intent(), 0);
						    registrationInstance.putExtra("app", pinInstance);
						    try {
								// If the sender id cannot be read, the intent is sent without it.
								registrationInstance.putExtra("sender", AppContext.getInstance().configLoad.getString("C2DM_APPLICATION_SERVER_ID"));
							} catch (Exception e) {
							}
						    startService(registrationInstance);
						    
						    // A logged-in online user sees the notice popup first; everyone else
						    // goes straight to the main view. Either way the task is cleared
						    // afterwards.
						    if (AccountManager2.getInstance().getLoginInfo() != null
						    		&& !OfflineModeManager.getInstance().isOfflineMode()) {
								IntentManager.getInstance().start(LoadingTitleView.this, "NoticePopup");
						    } else {
								IntentManager.getInstance().start(LoadingTitleView.this, "MainView");
						    }

                            IntentManager.getInstance().clearTask(LoadingTitleView.this);
						}
					} 
				}
			}
		};
		
		// If the device id cannot be loaded, -2 goes straight to resultHandler and loading never
		// starts here.
		boolean result = ApiClient.getInstance().loadDeviceId(getApplication());

		if (!result) {
			resultHandler.sendEmptyMessage(-2);
		} else {
			GamePaths.initPaths(getApplication());
			// A recreated activity has saved state and does not start a second load.
			if(savedInstanceState == null)
				startLoading();
			
			ProcessKiller.killOtherProcesses(getApplication());
		}
    }

    @Override
    protected void onDestroy() {
    	if(wakePlayer != null) {
    		wakePlayer = null;
    	}
    	
    	System.gc();
    	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
}
