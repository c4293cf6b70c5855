/*
 * Converts sizes between dp and pixels using the display density of the stored Application; Pixel
 * returns its argument unchanged.
 */
package co.kr.tortara.util;

import android.app.Application;

public class LayoutUtil 
{
	Application mApp;
	
	public LayoutUtil( Application v_App )
	{
		mApp = v_App;
	}
	
	public int Pixel( int v_Pixel )
	{
		return v_Pixel;
	}
	
	public int DP( int v_DP )
	{
		float	scale = mApp.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds the result: 7 dp at density 1.5 gives 11.
		return (int) (v_DP * scale + 0.5f);
	}
	
	public int Pixel_To_DP( int v_Pixel )
	{
		float	scale = mApp.getResources().getDisplayMetrics().density;
		return (int) (v_Pixel / scale + 0.5f);
	}
}
