/*
 * Drives the roulette wheel's spin-up phase: entering relabels the view's button and keeps it
 * disabled until exit, and each tick speeds the wheel up and advances it.
 */
package co.kr.tortara.tapsonic.starchallenge;

public final class SpinningState extends RouletteStage {
   public SpinningState(RouletteView view) {
      super(view);
   }

   @Override
   public final void onExit() {
      this.getView().getButton().setEnabled(true);
   }

   @Override
   public final void onEnter() {
      RouletteView view = this.getView();
      view.getButton().setText("Stop!!");
      view.getButton().setEnabled(false);
   }

   @Override
   public final void onFinish() {
   }

   @Override
   public final void onTick(double elapsed) {
      RouletteView view = this.getView();
      float speed = (float)((double)view.getSpeed() + elapsed * 1000.0D);
      // Speed grows by 1000 per second of tick time, so 1100 plus a 0.15 s tick gives 1250, which
      // is clamped to 1200 and moves the view to its next stage.
      if(Math.abs(speed) > 1200.0F) {
         view.setSpeed(1200.0F);
         view.advanceByTime(elapsed);
         view.nextStage();
      } else {
         view.setSpeed(speed);
         view.advanceByTime(elapsed);
      }

   }
}
