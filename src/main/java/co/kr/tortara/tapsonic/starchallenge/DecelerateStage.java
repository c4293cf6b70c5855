/*
 * Last roulette stage, which brakes the strip so it halts on the result item. onEnter sets the
 * distance to scroll and a constant deceleration. onTick updates speed and scrolls until the next
 * step would pass the target, then scrolls only the remainder and calls nextStage.
 */
package co.kr.tortara.tapsonic.starchallenge;

import co.kr.tortara.tapsonic.musiclist.Sign;

public final class DecelerateStage extends RouletteStage {

  private double deceleration;
  private double stopOffset;
  
  public DecelerateStage(RouletteView view) {
    super(view);
  }

  /* (non-Javadoc)
   * @see co.kr.tortara.tapsonic.starchallenge.RouletteStage#onFinish()
   */
  @Override
  public void onFinish() {
    return;
  }

  /* (non-Javadoc)
   * @see co.kr.tortara.tapsonic.starchallenge.RouletteStage#onTick(double)
   */
  @Override
  public void onTick(double seconds) {
    RouletteView view = getView();
    float speed = (float)(view.getSpeed() + deceleration * seconds);
    final int stopSign = Sign.sign(stopOffset);
    final int speedSign = Sign.sign(deceleration);
    if (speedSign != stopSign) {
      // While braking, speed is held at 15 or more in the stop direction, so it never stalls or
      // reverses short of the target.
      speed = Math.max(Math.abs(speed), 15) * stopSign;
    }
    final double offset = speed * seconds;
    view.setSpeed(speed);
    final int offsetSign = Sign.sign(stopOffset - offset);
    // A sign change means this step would overshoot, so only the exact remainder is scrolled.
    if (stopSign != offsetSign) {
      final double finalOffset = stopOffset;
      view.scrollItems(finalOffset);
      view.nextStage();
    } else {
      view.scrollItems(offset);
      stopOffset -= offset;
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
    final int cyclesPerScreen = 2;
    final RouletteView view = getView();
    // Signed distance left: the gap from the first item to the sample anchor, plus item spacings
    // between offset and resultIndex minus two.
    stopOffset = view.getRemainingDistance() + ((view.getResultIndex() - cyclesPerScreen - view.getOffset()) * -1 * view.getItemSpacing());
    final float speed = view.getSpeed();
    final int stopSign = Sign.sign(stopOffset);
    final int speedSign = Sign.sign(speed);
    if (stopSign == speedSign) {
      // Comes from v² = 2ad, so speed reaches zero exactly at the target; e.g. speed 300 and
      // stopOffset 450 give -100, which stops the strip after 3 s.
      deceleration = (-0.5 * speed * speed) / stopOffset;
    } else {
      // 진행 방향과 목표 방향이 다르면 고정된 가속도로 목표 쪽으로 움직입니다.
      deceleration = Sign.sign(stopOffset) * 40;
    }
  }

}
