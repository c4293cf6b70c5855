// Stand-in for the Tapjoy SDK's offer wall screen: lists no offers and closes with its button.
package com.tapjoy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its screen in code from the intent's user_id extra. Unlike Tapjoy's real offer wall, it
 * never requests offers from Tapjoy.
 */
public class OfferWall extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Color.rgb(0x20, 0x40, 0x70));

		TextView title = new TextView(this);
		title.setText("Offers");
		title.setTextColor(Color.WHITE);
		title.setTextSize(22);
		layout.addView(title);

		TextView empty = new TextView(this);
		empty.setText("No offers for " + getIntent().getStringExtra("user_id") + " right now.");
		empty.setTextColor(Color.WHITE);
		layout.addView(empty);

		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(close);
		setContentView(layout);
	}
}
