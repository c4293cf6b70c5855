package co.kr.tortara.tapsonic.starchallenge;

import co.kr.tortara.tapsonic.musiclist.Sign;

public final class StoppingState extends RouletteStage {
   private double remaining;
   private double acceleration;

   public StoppingState(RouletteView view) {
      super(view);
   }

   @Override
   public final void onFinish() {
   }

   @Override
   public final void onEnter() {
      RouletteView view = this.getView();
      float distance = view.getRemainingDistance();
      view.setResultIndex(view.getOffset() - 5);
      float spacing = view.getItemSpacing();
      this.remaining = (double)(distance + 7.0F * spacing);
      int roll = (int)(Math.random() * 2.0D);
      int direction;
      if(roll == 0) {
         direction = -1;
      } else {
         direction = 1;
      }

      // stop half an item before or after the target at random
      this.remaining += (double)spacing * 0.5D * (double)direction;
      // For speed 600 over 300 remaining, the acceleration is -600, so the speed reaches zero just
      // as the distance runs out.
      float speed = view.getSpeed();
      // constant deceleration that brings the speed to zero over the remaining distance
      this.acceleration = -((double)speed * 0.5D * (double)speed) / this.remaining;
   }

   @Override
   public final void onExit() {
   }

   @Override
   public final void onTick(double elapsed) {
      RouletteView view = this.getView();
      // The step goes at the speed the tick began with: stepped at the braked speed, the wheel
      // falls short of the stopping point as the speed reaches zero, and then turns back for ever.
      double step = (double)view.getSpeed() * elapsed;
      float speed = (float)((double)view.getSpeed() + this.acceleration * elapsed);
      view.setSpeed(speed);
      // A sign change means this step would pass the stopping point, so only the leftover distance
      // is scrolled and the stop lands exactly on it.
      if(Sign.sign(this.remaining) != Sign.sign(this.remaining - step)) {
         view.scrollItems(this.remaining);
         view.nextStage();
      } else {
         view.scrollItems(step);
         this.remaining -= step;
      }

   }
}
