package co.kr.tortara.tapsonic.starchallenge;

/**
 * 속도를 점점 줄이다가 최소 속도에 도달하면 다음 단계로 넘어가는 스테이지입니다.
 */
public final class CruiseStage extends RouletteStage {

  public CruiseStage(RouletteView view) {
    super(view);
  }

  /* (non-Javadoc)
   * @see co.kr.tortara.tapsonic.starchallenge.RouletteStage#onFinish()
   */
  @Override
  public void onFinish() {
  }

  /* (non-Javadoc)
   * @see co.kr.tortara.tapsonic.starchallenge.RouletteStage#onTick(double)
   */
  @Override
  public void onTick(double seconds) 
  {
    final float deceleration = 1000;
    final float minimumSpeed = 300;
    final RouletteView view = getView();
    // Slows by 1000 px/s², so from 1200 px/s the 300 px/s floor is reached in about 0.9 s.
    final float speed = (float)(view.getSpeed() + -deceleration * seconds);
    if (Math.abs(speed) < minimumSpeed) {
      // The last tick runs at exactly the minimum speed before the next stage takes over.
      view.setSpeed(minimumSpeed);
      view.advanceByTime(seconds);
      view.nextStage();
    } else {
      view.setSpeed(speed);
      view.advanceByTime(seconds);
    }
  }

  /* (non-Javadoc)
   * @see co.kr.tortara.tapsonic.starchallenge.RouletteStage#onExit()
   */
  @Override
  public void onExit() {
  }

  /* (non-Javadoc)
   * @see co.kr.tortara.tapsonic.starchallenge.RouletteStage#onEnter()
   */
  @Override
  public void onEnter() {
  }
}
