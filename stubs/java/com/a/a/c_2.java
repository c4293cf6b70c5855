// Stand-in for the Kaixin SDK's set-up (obfuscated as com.a.a.c): keeps the application the SDK works in.
package com.a.a;

import android.content.Context;

public class c_2 {
	static Context context;

	public static void a(Context ctx) {
		context = ctx.getApplicationContext();
	}
}
