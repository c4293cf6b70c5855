/*
 * Activity that loads challenge prizes on a background thread, then shows a horizontal strip of
 * prize images driven by a 20 ms timer. A button press moves the state from stopped to rolling and
 * enters the first entry of the stages array. Each tick calls the current stage's onTick on the UI
 * thread, which sets speed and scrolls items; the tick then drops items that left the viewport and
 * fills gaps on both sides through createItem. Stages hand over through nextStage, and after the
 * last one the state becomes ended, the result is shown and the next press leaves the screen.
 */
package co.kr.tortara.tapsonic.starchallenge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.kr.tortara.tapsonic.R;
import co.kr.tortara.tapsonic.musiclist.ViewLayout;
import co.kr.tortara.tapsonic.musiclist.ViewMetrics;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.DensityHelper;
import co.kr.tortara.util.FileManager;
import co.kr.tortara.util.ImageCacheDb;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RouletteView extends BaseActivity {

  /**
   * Layout placeholders, measured in onCreate for item size, start position and spacing, then
   * removed from rollLayout.
   */
  private final ImageView[]       sampleItems = new ImageView[5];
  private ImageView               backgroundView;
  private ImageView               effectView;
  private ArrayList<Prize>        prizes      = null;

  /**
   * Copied into every new item, so all items share its size; its x is the anchor the strip starts
   * from and that getRemainingDistance measures to.
   */
  ViewMetrics                     sampleFirst;
  ViewMetrics                     viewport;
  RelativeLayout                  rollLayout;
  Button                          button;
  /**
   * Live items ordered left to right, matching their child order in rollLayout; entry 0 has strip
   * index offset.
   */
  final ArrayList<ViewLayout>     rollItems   = new ArrayList<ViewLayout>();
  /**
   * Scratch list refilled each tick so that rollItems is not modified while it is being iterated.
   */
  final ArrayList<Object>         removedItems = new ArrayList<Object>();
  float                           itemSpacing = 0.0f;
  /**
   * Pixels per second; positive values move items toward larger x.
   */
  float                           speed;
  private int                     resultIndex;   ///<  롤링 종료후 보여줄 아이템 인덱스
  RouletteState                   state = RouletteState.ROULETTE_STATE_STOPED;
  private final RouletteStage[]   stages;
  int                             stageIndex  = 0;  ///< 현재 스테이지
  /**
   * Seconds left until the next tick sound while rolling.
   */
  double                          pendingTime;
  private RouletteWheel           wheel       = null;  ///< 룰렛 휠
  /**
   * The code treats this as the strip index of rollItems entry 0: it grows when an item leaves on
   * the left and drops, possibly below zero, when items are prepended.
   */
  int                             offset      = 0;  ///< 뷰화면 밖에 있는 아이템의 갯수
  private Timer                   updateTimer = null;
  private Handler                 initHandler = null;

  final public Button getButton()
  {
    return button;
  }

  /**
   * 아이템들을 distance만큼 이동시킵니다.
   */
  final public void scrollItems(double distance)
  {
    // Shifts every live item by the same amount, so spacing is kept; gaps are filled on the next
    // timer tick.
    for (ViewLayout viewLayout : rollItems) {
      ViewMetrics layout = viewLayout.getLayout();
      layout.x += distance;
      viewLayout.applyLayout();
    }
  }
  
  final public void setSpeed(float value)
  {
    speed = value;
  }
  
  final public void setResultIndex(int value)
  {
    StarChallengeManager manager = StarChallengeManager.getInstance();
    // Maps strip slot value to the current challenge's prize index, so createItem shows that prize
    // there instead of a random one; putSlot ignores an out-of-range prize index.
    wheel.putSlot(manager.getCurrentIndex(), value);
    resultIndex = value;
  }

  /**
   * 아이템들을 일정 시간단위로 전진시킵니다.
   * @param time 진행 시간, 초단위
   */
  final public void advanceByTime(double time)
  {
    // For example, 1200 px/s over a 0.02 s tick moves items 24 px.
    final double distance = speed * time;
    scrollItems((float)distance);
  }

  /**
   * 특정 번호의 뷰를 생성합니다.
   * @param index 아이템의 고유 번호
   */
  private ViewLayout createItem(final int index) {
    ViewLayout viewLayout = null;
    Context context = getApplicationContext();
    // A slot pinned in the wheel keeps its prize; any other slot draws one at random, weighted by
    // ratio.
    int prizeIndex = wheel.slotByIndex.get(index) == null ? -1 : wheel.slotByIndex.get(index);
    if (prizeIndex == -1) {
      final ArrayList<Prize> prizes = wheel.prizes;
      int totalRatio = 0;
      for (final Prize prize : prizes) {
        totalRatio += prize.ratio;
      }
      // With ratios 1 and 3 the total is 4; random 0 picks the first prize, and 1 to 3 pick the
      // second.
      final int random = (int) (Math.random() * totalRatio);
      int passRatio = 0;
      prizeIndex = 0;
      for (final Prize prize : prizes) {
        passRatio += prize.ratio;
        if (random < passRatio) {
          break;
        }
        ++prizeIndex;
      }
      // 해당하는 아이템이 없으면 첫 번째 아이템을 사용합니다.
      if (prizeIndex == prizes.size()) {
        prizeIndex = 0;
      }
    }
    final Prize prize = wheel.prizes.get(prizeIndex);
    ImageView view = new ImageView(context);
    final ImageCacheDb cacheDb = ImageCacheDb.getInstance();
    final String path = cacheDb.getCachedPath(prize.imageUrl);
    final FileManager fm = FileManager.getInstance();
    Bitmap bitmap = fm.decodeFile(path);
    view.setImageBitmap(bitmap);
  
    // Every item starts as a copy of the first sample's metrics; callers then set x.
    final ViewMetrics spacer = new ViewMetrics(sampleFirst);
    viewLayout = new ViewLayout(view, spacer);
    viewLayout.applyLayout();
    return viewLayout;
  }

  public RouletteView() {
    // Stage order is fixed here, and stageIndex walks through it via nextStage.
    stages = new RouletteStage[] {new SpinningState(this),
                                  new FastSpinStage(this),
                                  new CruiseStage(this),
                                  new StoppingState(this),
                                  new DecelerateStage(this)
                                 };
  }
  /**
   * 현재 진행중인 스테이지.
   */
  final public RouletteStage getCurrentStage()
  {
    return stages[stageIndex];
  }

  /**
   * 목표로 한 오프셋까지 남은 거리, 픽셀단위
   */
  final public float getRemainingDistance()
  {
    ViewMetrics metrics = rollItems.get(0).getLayout();
    // Needs at least one live item; e.g. an anchor x of 100 and a first item at 70 leave 30 px.
    return sampleFirst.x - metrics.x;
  }

  final public int getOffset()
  {
    return offset;
  }

  final public float getItemSpacing()
  {
    return itemSpacing;
  }

  final public float getSpeed()
  {
    return speed;
  }

  final public int getResultIndex()
  {
   return resultIndex;
  }

  /**
   * 다음 단계로 이동시킵니다.
   */
  final public void nextStage()
  {
    // onExit runs on the old stage before the index moves.
    getCurrentStage().onExit();
    ++stageIndex;
    if (stageIndex < stages.length) {
      getCurrentStage().onEnter();
    } else {
      // Past the last stage: reset to the first stage for the next roll, mark the roll ended,
      // re-enable the button, clear pinned slots and pop in the effect image.
      stageIndex = 0;
      state = RouletteState.ROULETTE_STATE_ENDED;
      button.setEnabled(true);
      wheel.rebuildSlots();
      effectView.setVisibility(View.VISIBLE);
      // Scales from nothing to full size around its centre over 200 ms.
      Animation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      animation.setDuration(200);
      effectView.startAnimation(animation);
      StarChallengeManager manager = StarChallengeManager.getInstance();
      Prize prize = manager.getCurrentChallenge();
      button.setText(prize.description);
      // The sound id depends on whether the current challenge is the top one.
      final int sound = StarChallengeManager.getInstance().isTopChallenge() ? 14 : 13;
      SoundPlayer.getInstance(getApplication()).playSound(sound);
    }
  }

  enum RouletteState
  {
    ROULETTE_STATE_STOPED,
    ROULETTE_STATE_ROLLING,
    ROULETTE_STATE_ENDED,
  }

  final void leaveScreen()
  {
    // Starts the challenge screen through IntentManager, then closes this activity.
    IntentManager manager = IntentManager.getInstance();
    manager.startChallenge(RouletteView.this);
    IntentManager.getInstance();
    IntentManager.closeActivity(RouletteView.this);
  }

  @Override
  public void onBackPressed() {
    // The back key is swallowed, so the roulette is left only through the button or a load
    // failure.
    return;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    
    registerMode = 1;
    
    super.onCreate(savedInstanceState);
    setContentView(R.layout.roulette_layout);
    
    // 버튼, 뷰들 세팅
    button = (Button)findViewById(R.id.RouletteButton);
    backgroundView = (ImageView)findViewById(R.id.RouletteBackground);
    effectView = (ImageView)findViewById(R.id.RouletteEffect);
    rollLayout = (RelativeLayout)findViewById(R.id.RouletteRollView);
    // 뷰포트, 샘플 아이템 계산
    viewport = new ViewMetrics(rollLayout, getApplication());
    sampleItems[0] = (ImageView)findViewById(R.id.RouletteSampleItem1);
    sampleItems[1] = (ImageView)findViewById(R.id.RouletteSampleItem2);
    sampleItems[2] = (ImageView)findViewById(R.id.RouletteSampleItem3);
    sampleItems[3] = (ImageView)findViewById(R.id.RouletteSampleItem4);
    sampleItems[4] = (ImageView)findViewById(R.id.RouletteSampleItem5);
    // Metrics are read from the placeholders before they are removed from the layout below.
    sampleFirst = new ViewMetrics(sampleItems[0], getApplication());
    final ViewMetrics sampleSecond = new ViewMetrics(sampleItems[1], getApplication());
    rollItems.clear();
    for (final ImageView view : sampleItems) {
      rollLayout.removeView(view);
    }
    // Distance between neighbouring item origins, taken from the first two placeholders.
    itemSpacing = sampleSecond.x - sampleFirst.x;
    // Created on the UI thread, so this runs there when the loader thread reports success; any
    // message triggers it.
    initHandler = new Handler() {
      @Override
      public final void dispatchMessage(final Message msg)
      {
        findViewById(R.id.RouletteLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.RouletteLoadingProgress).setVisibility(View.INVISIBLE);
        StarChallengeManager manager = StarChallengeManager.getInstance();
        if (manager.isSuper()) {
          backgroundView.setImageResource(R.drawable.star_roulette);
        } else {
          backgroundView.setImageResource(R.drawable.s_star_roulette);
        }
        if (manager.isTopChallenge()) {
          effectView.setImageResource(R.drawable.roulette_ef_best);
        } else {
          effectView.setImageResource(R.drawable.roulette_ef);
        }
        effectView.setVisibility(View.INVISIBLE);
        button.setText("?");
        button.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                button.setTextColor(Color.rgb(62, 62, 62));
                button.setBackgroundResource(R.drawable.btn_roulette_pr);
                break;
              case MotionEvent.ACTION_UP:
                button.setTextColor(Color.rgb(234, 197, 0));
                button.setBackgroundResource(R.drawable.btn_roulette_nm);
                break;
              default:
                break;
            }
            // Returning false lets the click listener still fire.
            return false;
          }
        });
        
        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            final SoundPlayer player = SoundPlayer.getInstance(getApplication());
            player.playSound(0);
            
            switch (state) {
              case ROULETTE_STATE_ENDED:
              {
                // A press after the result is shown leaves the screen.
                leaveScreen();
                break;
              }
              case ROULETTE_STATE_STOPED:
              {
                final boolean result = StarChallengeManager.getInstance().selectCurrentChallenge();
                if (result == false) {
                  // If no challenge can be chosen, the screen is left instead of rolling.
                  leaveScreen();
                } else {
                  // The first tick sound plays 0.3 s into the roll.
                  pendingTime = 0.3;                 
                  if (state == RouletteState.ROULETTE_STATE_STOPED) {
                    button.setEnabled(false);
                    state = RouletteState.ROULETTE_STATE_ROLLING;
                    stageIndex = 0;
                    // Rolling always starts from the first stage with the button disabled; the end
                    // of nextStage enables it again.
                    getCurrentStage().onEnter();
                  }
                }
                break;
              }
              default:
              {
                // While rolling, the press goes to the current stage's onFinish; FastSpinStage,
                // for one, moves to the next stage.
                final RouletteStage stage = getCurrentStage();
                stage.onFinish();
                break;
              }
            }
          }
        });
        prizes = StarChallengeManager.getInstance().getChallenges();
        // The wheel must exist before the timer starts, since each tick calls createItem, which
        // reads it.
        wheel = new RouletteWheel(prizes);
        updateTimer = new Timer("roulette updater");
        // 룰렛 업데이트, 초당 50프레임으로 동작합니다.
        final TimerTask timerTask = new TimerTask() {
          // -1 marks the first run, which gets zero elapsed time.
          private long lastTime = -1;
          @Override
          public void run() {
            long currentTime = System.currentTimeMillis();
            if (lastTime == -1) {
              lastTime = currentTime;
            }
            long elapsed = currentTime - lastTime;
            final long maxThreshold = 40;
            // Capped at 40 ms: after a 200 ms stall the strip still moves only 0.04 s worth.
            elapsed = elapsed <= maxThreshold ? elapsed : maxThreshold;
            lastTime = currentTime;
            final double seconds = elapsed / 1000.0;
            // The Timer runs on its own thread, so all view and state work is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
              @Override
              public final void run() {
                if (state == RouletteState.ROULETTE_STATE_ROLLING) {
                  getCurrentStage().onTick(seconds);
                  pendingTime -= seconds;
                  if (pendingTime < 0) {
                    SoundPlayer.getInstance(getApplication()).playSound(12);
                    // The interval is the time one item takes to pass, clamped to 0.05 to 4 s;
                    // e.g. spacing 120 at 1200 px/s gives 0.1 s, and speed 0 gives infinity, cut
                    // to 4.
                    pendingTime = Math.max(itemSpacing / Math.abs(speed), 0.05);
                    pendingTime = Math.min(4.0, pendingTime);
                  }
                }
                // 뷰포트 밖으로 나가는 아이템들을 제거합니다.
                removedItems.clear();
                for (ViewLayout viewLayout : rollItems) {
                  ViewMetrics layout = viewLayout.getLayout();
                  // Items past the right edge are dropped without changing offset; items fully
                  // left of 0 bump offset so it still names the new first item.
                  if (layout.x > viewport.width) {
                    removedItems.add(viewLayout);
                    continue;
                  }
                  if (layout.x + layout.width < 0) {
                    removedItems.add(viewLayout);
                    ++offset;
                  }
                }
                // 뷰그룹과 리스트에서 제거합니다.
                for (Object object : removedItems) {
                  ViewLayout item = (ViewLayout)object;
                  rollLayout.removeView(item.getView());
                  rollItems.remove(item);
                }
                removedItems.clear();
                float cursor;
                if (rollItems.size() > 0) {
                  // The next free x after the last item, or the anchor when the strip is empty.
                  cursor = rollItems.get(rollItems.size() - 1).getLayout().x + itemSpacing;
                } else {
                  cursor = sampleFirst.x;
                }
                // Strip index of the slot just right of the last item.
                int indexer = offset + rollItems.size();
                // Fills rightward until the viewport's right edge is covered.
                while (cursor < viewport.width) {
                  ViewLayout newItem = createItem(indexer);
                  newItem.getLayout().x = cursor;
                  newItem.applyLayout();
                  rollLayout.addView(newItem.getView());
                  rollItems.add(newItem);
                  cursor += itemSpacing;
                  ++indexer;
                }
                {
                  int indexer2 = offset - 1;
                  // Relies on the right fill leaving at least one item; the first item's width
                  // stands for every item, since all items copy sampleFirst.
                  final ViewMetrics layout = rollItems.get(0).getLayout();
                  cursor = layout.x - itemSpacing;
                  while (cursor + layout.width >= 0) {
                    final ViewLayout newItem = createItem(indexer2);
                    newItem.getLayout().x = cursor;
                    newItem.applyLayout();
                    // Inserted at position 0 in both the layout and the list so their orders stay
                    // matched, with offset moved to the new first index.
                    rollLayout.addView(newItem.getView(), 0);
                    rollItems.add(0, newItem);
                    offset = indexer2;
                    cursor -= itemSpacing;
                    --indexer2;
                  }
                }
              }
            });
          }
        };                                
        // The first run is immediate, then one runs every 20 ms.
        updateTimer.scheduleAtFixedRate(timerTask, 0, 20);
        
        // 스크롤 위치를 고정하고 터치를 막습니다.
        final HorizontalScrollView scrollView = (HorizontalScrollView)findViewById(R.id.RouletteRollScrollView);
        scrollView.post(new Runnable() {
          @Override
          public final void run() {
            DensityHelper densityHelper = new DensityHelper(getApplication());
            // 95 dp is converted to pixels for the current screen density.
            scrollView.scrollTo(densityHelper.dpToPx(95), 0);
            scrollView.setEnabled(false);
            scrollView.setFocusable(false);
            scrollView.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public final boolean onTouch(View view, MotionEvent event) {
                return true;
              }
            });
          }
        });
      }            
    };
    // Also bound to the UI thread, so leaveScreen runs there when loading fails.
    final Handler leaveHandler = new Handler() {
      @Override
      public final void dispatchMessage(final Message msg)
      {
        leaveScreen();
      }
    };

    // Loading runs off the UI thread; on success, resources are cached before initHandler builds
    // views that decode cached images.
    Thread loaderThread = new Thread() {
      @Override
      public final void run() {
        StarChallengeManager manager = StarChallengeManager.getInstance();
        boolean result = manager.loadChallenges();
        if (result == false) {
          leaveHandler.sendEmptyMessage(0);
        } else {
          manager.cacheResources();
          initHandler.sendEmptyMessage(0);
        }
      };
    };
    loaderThread.start();
  }
  
  @Override
  protected void onDestroy()
  {
    // Null when the activity is destroyed before loading finished; cancelling stops further ticks.
    if (updateTimer != null) {
      updateTimer.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }
}
