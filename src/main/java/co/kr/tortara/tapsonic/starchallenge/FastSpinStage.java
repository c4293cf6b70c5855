package co.kr.tortara.tapsonic.starchallenge;

import android.widget.Button;

/**
 * 일정한 속도로 회전하는 스테이지입니다.
 * 정지버튼이 눌러지면 다음 단계로 넘어가게 됩니다.
 */
public final class FastSpinStage extends RouletteStage {

  public FastSpinStage(RouletteView view) {
    super(view);
  }

  /* (non-Javadoc)
   * @see co.kr.tortara.tapsonic.starchallenge.RouletteStage#onFinish()
   */
  @Override
  public void onFinish() {
    // The stop press ends this stage.
    getView().nextStage();
  }

  /* (non-Javadoc)
   * @see co.kr.tortara.tapsonic.starchallenge.RouletteStage#onTick(double)
   */
  @Override
  public void onTick(double seconds) {
    final RouletteView view = getView();
    view.advanceByTime(seconds);
  }

  /* (non-Javadoc)
   * @see co.kr.tortara.tapsonic.starchallenge.RouletteStage#onExit()
   */
  @Override
  public void onExit() {
    // Disabled on exit so the stop press cannot be repeated while the wheel slows.
    Button button = getView().getButton();
    button.setEnabled(false);
    button.setText("Stopping...");
  }

  /* (non-Javadoc)
   * @see co.kr.tortara.tapsonic.starchallenge.RouletteStage#onEnter()
   */
  @Override
  public void onEnter() {
    // 1200 px/s, which is 24 px per 20 ms tick.
    getView().setSpeed(1200);
  }
}
