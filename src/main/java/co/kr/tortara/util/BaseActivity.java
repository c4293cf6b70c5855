/*
 * Base activity that keeps app-wide lifecycle bookkeeping: each instance registers with
 * OfflineModeManager and IntentManager on create and unregisters on destroy, requests a landscape
 * orientation, applies the system brightness and keeps the screen on. When the screen goes off or
 * the app's process drops to background importance, pauseAll marks every live registered
 * BaseActivity as in background and arms one shared timeout alarm. resumeAll undoes this when the
 * app returns, waiting for the USER_PRESENT broadcast while the keyguard is still up. The static
 * fields foregroundActivity, batchRunning and timeoutTimer are shared by all instances.
 */
package co.kr.tortara.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Vector;

import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.leaderboard.LeaderboardManager;

public abstract class BaseActivity extends Activity {
   /**
    * Class name of the activity that last gained window focus; finish clears it only if it still
    * names this class.
    */
   private static String foregroundActivity = "";
   /**
    * True while pauseAll or resumeAll walks the activity list; the background poller in onStop
    * skips its checks meanwhile.
    */
   protected static boolean batchRunning = false;
   private static int brightnessModeAuto = 1;
   /**
    * One alarm shared by all activities: scheduleTimeout arms it only when it is null, and
    * cancelTimeout and exit clear it.
    */
   public static TimeoutService.TimeoutAlarm timeoutTimer;
   protected BroadcastReceiver userPresentReceiver;
   protected Handler keyguardHandler;
   protected boolean initialized = false;
   protected boolean destroyed = false;
   protected boolean inBackground = false;
   protected boolean pausedForSleep = false;
   protected boolean timeoutEnabled = false;
   protected boolean clearViewsOnDestroy = true;
   protected int registerMode = 0;
   protected boolean keepAwake = false;
   /**
    * Delay before the background timeout fires: 1,800,000 ms, which is 30 minutes.
    */
   protected long timeoutMillis = 1800000L;
   protected boolean enabledFlag = true;
   /**
    * Shows toasts on the thread that created this handler, using the application context of
    * IntentManager's current activity; duration 1 is Toast.LENGTH_LONG.
    */
   private Handler toastHandler = new Handler() {
      @Override
      public final void handleMessage(Message message) {
         Toast.makeText(IntentManager.getInstance().getCurrentActivity().getApplicationContext(), (String)message.obj, 1).show();
      }
   };

   /**
    * Walks the view tree depth first, detaching background drawable callbacks, then removes a
    * group's children after its subtree is done. AdapterView subtrees are skipped, since
    * AdapterView does not support removeAllViews.
    */
   private void releaseViews(View view) {
      if(view != null && !(view instanceof AdapterView)) {
         if(view.getBackground() != null) {
            view.getBackground().setCallback(null);
         }

         for(int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); ++i) {
            this.releaseViews(((ViewGroup)view).getChildAt(i));
         }

         if(view instanceof ViewGroup) {
            ((ViewGroup)view).removeAllViews();
         }

      }
   }

   /**
    * Cancels through TimeoutAlarm.cancel and clears the shared field, so the next scheduleTimeout
    * arms a fresh alarm.
    */
   public void cancelTimeout(boolean resumed) {
      if(timeoutTimer != null) {
         TimeoutService.TimeoutAlarm alarm = timeoutTimer;
         TimeoutService.TimeoutAlarm.cancel(this);
         timeoutTimer = null;
      }

   }

   @Override
   protected void finalize() throws Throwable {
      super.finalize();
   }

   @Override
   public void finish() {
      super.finish();
      if(foregroundActivity.equals(this.getClass().getName())) {
         foregroundActivity = "";
      }

   }

   @Override
   public Object getLastNonConfigurationInstance() {
      return super.getLastNonConfigurationInstance();
   }

   public final boolean isActivityDestroyed() {
      return this.destroyed;
   }

   public final boolean isInBackground() {
      return this.inBackground;
   }

   public final void showToast(String text) {
      Message message = new Message();
      message.obj = text;
      this.toastHandler.sendMessage(message);
   }

   /**
    * Finishes every activity that IntentManager tracks, then cancels any pending timeout.
    */
   public final void exit() {
      IntentManager.getInstance().finishAll();
      if(timeoutTimer != null) {
         TimeoutService.TimeoutAlarm alarm = timeoutTimer;
         TimeoutService.TimeoutAlarm.cancel(this);
         timeoutTimer = null;
      }

   }

   @Override
   public boolean moveTaskToBack(boolean nonRoot) {
      return super.moveTaskToBack(nonRoot);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(requestCode == 456) {
         LeaderboardManager.getInstance();
         LeaderboardManager.handleActivityResult(requestCode, data);
      }

   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onConfigurationChanged(Configuration configuration) {
      int orientation = configuration.orientation;
      super.onConfigurationChanged(configuration);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      OfflineModeManager.getInstance();
      OfflineModeManager.addActivity(this);
      IntentManager.getInstance().onActivityCreated(this);
      // Only registerMode 0 adds the activity to IntentManager's list, which pauseAll and
      // resumeAll iterate.
      if(this.registerMode == 0) {
         IntentManager.getInstance().addActivity(this);
      }

      // Sensor landscape (6) when auto-rotate is on and the API level is 9 or more, otherwise
      // fixed landscape (0).
      int autoRotate = Settings.System.getInt(this.getContentResolver(), "accelerometer_rotation", 0);
      if(Build.VERSION.SDK_INT >= 9 && autoRotate != 0) {
         this.setRequestedOrientation(6);
      } else {
         this.setRequestedOrientation(0);
      }

      super.onCreate(savedInstanceState);
      // When the brightness mode setting equals brightnessModeAuto (1), or is missing, the stored
      // 0–255 brightness is applied to this window as a 0–1 fraction, so 128 becomes about 0.50.
      if(Settings.System.getInt(this.getContentResolver(), "screen_brightness_mode", brightnessModeAuto) == brightnessModeAuto) {
         int brightness = Settings.System.getInt(this.getContentResolver(), "screen_brightness", 0);
         WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
         attributes.screenBrightness = (float)brightness / 255.0F;
         this.getWindow().setAttributes(attributes);
      }

      // 128 is FLAG_KEEP_SCREEN_ON, and 3 routes the volume keys to the music stream.
      this.getWindow().addFlags(128);
      this.setVolumeControlStream(3);
   }

   @Override
   protected void onDestroy() {
      OfflineModeManager.getInstance();
      OfflineModeManager.removeActivity(this);
      super.onDestroy();
      this.destroyed = true;
      if(this.userPresentReceiver != null) {
         this.unregisterReceiver(this.userPresentReceiver);
         this.userPresentReceiver = null;
      }

      if(this.keyguardHandler != null) {
         // Removing pending messages and dropping the handler stops a queued unlock message from
         // resuming activities after this one is gone.
         this.keyguardHandler.removeMessages(0);
         this.keyguardHandler = null;
      }

      IntentManager.getInstance().removeActivity(this);
      // Unless a subclass turns clearViewsOnDestroy off, the content tree is torn down and a
      // collection is requested.
      if(this.clearViewsOnDestroy) {
         View content = this.findViewById(android.R.id.content);
         this.releaseViews(content);
         System.gc();
      }

   }

   @Override
   public void onLowMemory() {
      super.onLowMemory();
   }

   @Override
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
   }

   @Override
   protected void onPause() {
      IntentManager.getInstance();
      IntentManager.onActivityPaused();
      super.onPause();
      // Screen-off pause: it runs only when the activity is not finishing, the screen is off and
      // the activity is not already in background, and it leaves pausedForSleep false.
      if(!this.isFinishing() && !((PowerManager)this.getSystemService("power")).isScreenOn() && !this.inBackground) {
         pauseAll(false);
      }

   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only a pause that came from onStop (pausedForSleep true) is resumed on restart; screen-off
      // pauses are resumed in onResume.
      if(this.pausedForSleep && this.inBackground) {
         resumeAll(true);
      }

   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
   }

   @Override
   protected void onResume() {
      IntentManager.getInstance();
      IntentManager.onActivityResumed();
      super.onResume();
      // While the keyguard is still showing, resuming is put off. A locked resume of a foreground
      // activity notifies LockScreenMonitor, and a backgrounded one registers a USER_PRESENT
      // receiver whose message makes the handler call resumeAll and unregister the receiver. The
      // keyguardHandler null check stops a second receiver from being registered.
      if(!this.isFinishing() && ((KeyguardManager)this.getSystemService("keyguard")).inKeyguardRestrictedInputMode() && this.keyguardHandler == null) {
         if(!this.inBackground) {
            LockScreenMonitor.onLocked();
         }

         if(this.inBackground) {
            // resume everything once the user unlocks the screen
            this.keyguardHandler = new Handler() {
               @Override
               public final void handleMessage(Message message) {
                  super.handleMessage(message);
                  BaseActivity.resumeAll(false);
                  BaseActivity.this.unregisterReceiver(BaseActivity.this.userPresentReceiver);
                  BaseActivity.this.userPresentReceiver = null;
                  BaseActivity.this.keyguardHandler = null;
               }
            };
            this.userPresentReceiver = new BroadcastReceiver() {
               @Override
               public final void onReceive(Context context, Intent intent) {
                  if(intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                     BaseActivity.this.keyguardHandler.sendEmptyMessage(0);
                  }

               }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.USER_PRESENT");
            this.registerReceiver(this.userPresentReceiver, filter);
         }
      } else if(!this.isFinishing() && this.inBackground && !this.pausedForSleep && !((KeyguardManager)this.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
         // no lock screen to wait for: resume what the screen turning off paused
         resumeAll(false);
      }

   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   @Override
   protected void onStart() {
      new Throwable();
      super.onStart();
      // When the onStop poller has recorded RequestOnSleep_HomeKey, the task is moved back behind
      // other apps on start.
      if(IntentManager.getInstance().getValue("RequestOnSleep_HomeKey") != null) {
         this.moveTaskToBack(true);
      }

   }

   @Override
   protected void onStop() {
      super.onStop();
      // Finds this process in the running process list to tell whether the app left the
      // foreground: importance 300 (IMPORTANCE_SERVICE) or above pauses at once, 100
      // (IMPORTANCE_FOREGROUND) does nothing, and any value in between starts a poller.
      if(!this.isFinishing()) {
         boolean movedToBackground = false;
         final ActivityManager activityManager = (ActivityManager)this.getSystemService("activity");
         final String processName = this.getApplicationInfo().processName;
         Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();

         while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            if(info.processName.equals(processName)) {
               if(info.importance >= 300) {
                  movedToBackground = true;
                  break;
               }

               if(info.importance != 100) {
                  // the process is neither foreground nor background yet: poll until it settles
                  final Handler backgroundHandler = new Handler() {
                     @Override
                     public final void handleMessage(Message message) {
                        super.handleMessage(message);
                        if(!BaseActivity.this.isInBackground() && !BaseActivity.batchRunning) {
                           if(IntentManager.getInstance().getActivities().size() != 0) {
                              BaseActivity.pauseAll(true);
                           } else {
                              IntentManager.getInstance().putValue("RequestOnSleep_HomeKey", 1);
                           }
                        }

                     }
                  };
                  // Polls every 100 ms, up to 30 times (about 3 seconds), skipping a round while a
                  // batch runs or when the process is missing from the list. It stops quietly if
                  // the process is back at foreground importance, and posts to the handler once it
                  // reaches 300 or above.
                  Thread thread = new Thread("BGMStopThread") {
                     @Override
                     public final void run() {
                        super.run();

                        poll:
                        for(int attempt = 0; attempt < 30; ++attempt) {
                           try {
                              Thread.sleep(100L);
                           } catch (InterruptedException e) {
                           }

                           if(!BaseActivity.batchRunning) {
                              Iterator<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses().iterator();

                              ActivityManager.RunningAppProcessInfo process;
                              do {
                                 if(!processes.hasNext()) {
                                    continue poll;
                                 }

                                 process = processes.next();
                              } while(!process.processName.equals(processName));

                              if(process.importance == 100) {
                                 return;
                              }

                              if(process.importance >= 300) {
                                 backgroundHandler.sendEmptyMessage(0);
                                 return;
                              }
                           }
                        }

                     }
                  };
                  thread.setDaemon(true);
                  thread.start();
               }

               break;
            }
         }

         if(movedToBackground && !this.inBackground) {
            pauseAll(true);
         }
      }

   }

   @Override
   protected void onUserLeaveHint() {
      super.onUserLeaveHint();
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      if(hasFocus) {
         foregroundActivity = this.getClass().getName();
      }

      // onFirstFocus runs once per instance, the first time the window gains focus, guarded by
      // initialized.
      if(hasFocus && !this.initialized) {
         this.initialized = true;
         this.onFirstFocus();
      }

   }

   public void onFirstFocus() {
   }

   /**
    * Walks a clone of IntentManager's activity list from last to first, so changes to the list
    * during the walk do not affect it. Each live BaseActivity not yet in background is marked as
    * in background, records in pausedForSleep whether the pause came from onStop, and calls
    * scheduleTimeout, which arms only one alarm in total.
    */
   public static void pauseAll(boolean stopped) {
      batchRunning = true;
      Vector activities = (Vector)IntentManager.getInstance().getActivities().clone();

      for(int i = activities.size() - 1; i >= 0; --i) {
         if(activities.get(i) instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)activities.get(i);
            if(!activity.destroyed && !activity.inBackground) {
               activity.inBackground = true;
               activity.pausedForSleep = stopped;
               activity.scheduleTimeout(stopped);
            }
         }
      }

      batchRunning = false;
   }

   /**
    * Arms the shared alarm once: an RTC (1) broadcast of the timeout action at now plus
    * timeoutMillis, 30 minutes by default, with FLAG_CANCEL_CURRENT (268435456), and starts
    * TimeoutService with this activity's class name. Later calls do nothing until timeoutTimer is
    * cleared.
    */
   public void scheduleTimeout(boolean stopped) {
      if(timeoutTimer == null) {
         timeoutTimer = new TimeoutService.TimeoutAlarm();
         long delay = this.timeoutMillis;
         long triggerAt = System.currentTimeMillis() + delay;
         ((AlarmManager)this.getSystemService("alarm")).set(1, triggerAt, PendingIntent.getBroadcast(this, 0, new Intent("android.intent.action.CO_KR_TORTARA_TAPSONIC_TIMEOUT"), 268435456));
         this.startService(new Intent(this, TimeoutService.class).putExtra("BaseActivity", this.getClass().getName()));
      }

   }

   /**
    * Mirror of pauseAll over the same cloned list: each live BaseActivity in background is marked
    * as in foreground, cancels the shared alarm and clears pausedForSleep; only the first cancel
    * finds a timer to clear.
    */
   public static void resumeAll(boolean resumed) {
      batchRunning = true;
      Vector activities = (Vector)IntentManager.getInstance().getActivities().clone();

      for(int i = activities.size() - 1; i >= 0; --i) {
         if(activities.get(i) instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity)activities.get(i);
            if(!activity.destroyed && activity.inBackground) {
               activity.inBackground = false;
               activity.cancelTimeout(resumed);
               activity.pausedForSleep = false;
            }
         }
      }

      batchRunning = false;
   }
}
