package co.kr.tortara.tapsonic.starchallenge;

import java.lang.ref.WeakReference;

/**
 * 이벤트에 따른 스테이지 행동을 정의합니다.
 */
public abstract class RouletteStage {

  /**
   * Weak, so stages do not keep the activity alive; getView returns null once it is collected.
   */
  private WeakReference<RouletteView> viewRef = null;
  
  public RouletteStage(final RouletteView view)
  {
    viewRef = new WeakReference<RouletteView>(view);
  }
  /**
   * 룰렛이 도는 중에 버튼이 눌러졌을때 불러집니다.
   */
  abstract public void onFinish();
  /**
   * 스테이지가 진행되는 동안에 프레임마다 불러집니다.
   * @param seconds 마지막 OnTick 함수 호출 이후 경과된 시간, 초단위
   */
  abstract public void onTick(double seconds);
  /**
   * 스테이지가 종료될때 불러집니다.
   */
  abstract public void onExit();
  /**
   * 스테이지가 시작될때 불러집니다.
   */
  abstract public void onEnter();
  
  final public RouletteView getView()
  {
    return viewRef.get();
  }
}
