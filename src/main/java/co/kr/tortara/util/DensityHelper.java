/*
 * Converts between dp and pixels using the display density read once at construction, adding 0.5
 * before truncating; 3 dp at density 1.5 gives 5 px.
 */
package co.kr.tortara.util;

import android.app.Application;

public final class DensityHelper {
  float density;
  public int dpToPx(int dp) {
    return (int)((dp * density) + 0.5f);
  }
  public int pxToDp(int px) {
    return (int)((px / density) + 0.5f);
  }
  public DensityHelper(Application app){
    this.density = app.getResources().getDisplayMetrics().density;
  }
}
