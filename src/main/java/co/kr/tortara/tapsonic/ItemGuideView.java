/*
 * Shows the item guide and returns RESULT_OK when the start button is tapped. In offline mode only
 * the offline panel and its description are shown. Otherwise three text blocks (energy up, score
 * bonus and needed points) are filled from AppContext's string table. Each block has its own try,
 * so a missing key stops only that block; its remaining views keep their layout text and later
 * blocks still load. Each description joins two table lines with a newline.
 */
package co.kr.tortara.tapsonic;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import co.kr.tortara.cache2.OfflineModeManager;
import co.kr.tortara.json.JsonException;
import co.kr.tortara.json.JsonObject;
import co.kr.tortara.util.BaseActivity;
import co.kr.tortara.util.IntentManager;
import co.kr.tortara.util.SoundPlayer;

public class ItemGuideView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.guide_view);

		boolean offlineMode = false;
		// The offline panel is made visible here. The online views are not filled in this mode.
		if(OfflineModeManager.getInstance().isOfflineMode()) offlineMode = true;
		
		if(offlineMode){
			findViewById(R.id.OfflineItemGuide).setVisibility(View.VISIBLE);
			
			TextView textDes = (TextView) findViewById(R.id.OfflineDesc);
			textDes.setText(AppContext.getInstance().getString("OFFLINE_MODE_GUIDE_DESC"));
			
		}else{
			
			JsonObject text = AppContext.getInstance().stringTable;
			
			TextView textTitle = (TextView) findViewById(R.id.EnergyUpTitle);
			TextView textDes = (TextView) findViewById(R.id.EnergyUpDesc);		
			JsonObject energyUp_item = text;
			String energyUp_title = null;
			String energyUp_des1 = null;
			String energyUp_des2 = null;
			// Steps run in order, so if the title is found but a description line is missing, the
			// title is set and the description keeps its layout text.
			try {
				energyUp_title = energyUp_item.getString("GUIDE_ENERGY_UP");
				textTitle.setText(energyUp_title);
				energyUp_des1 = energyUp_item.getString("GUIDE_ENERGY_UP_DES_LINE_1");
				energyUp_des2 = energyUp_item.getString("GUIDE_ENERGY_UP_DES_LINE_2");
				textDes.setText(energyUp_des1 + "\n" + energyUp_des2);
	
			} catch (JsonException ex) {			
	
			}
	
			textTitle = (TextView) findViewById(R.id.ScoreBonusTitle);
			textDes = (TextView) findViewById(R.id.ScoreBonusDesc);		
			JsonObject scoreBonus_item = text;
			String scoreBonus_title = null;
			String scoreBonus_des1 = null;
			String scoreBonus_des2 = null;
			try {
				scoreBonus_title = scoreBonus_item.getString("GUIDE_SCORE_BONUS");
				textTitle.setText(scoreBonus_title);
				scoreBonus_des1 = scoreBonus_item.getString("GUIDE_SCORE_BONUS_DES_LINE_1");
				scoreBonus_des2 = scoreBonus_item.getString("GUIDE_SCORE_BONUS_DES_LINE_2");
				textDes.setText(scoreBonus_des1 + "\n" + scoreBonus_des2);
	
			} catch (JsonException ex) {			
	
			}
					
			TextView starPointTextView = (TextView) findViewById(R.id.NeedStarPointLabel);
			String star_point = null;
			try {
				star_point = text.getString("GUIDE_NEED_POINT");
				starPointTextView.setText(star_point);
	
			} catch (JsonException ex) {
				
			}
			
		}
		
		final ImageButton startButton = (ImageButton)findViewById(R.id.GameStartButton);
		// The start button shows its pressed image on ACTION_DOWN and its normal image on
		// ACTION_UP. Returning false lets the click listener still fire.
		startButton.setOnTouchListener(new View.OnTouchListener() {	
			public final boolean onTouch(View v, MotionEvent event) {				
				switch(event.getAction()){					
					case MotionEvent.ACTION_DOWN:		
						startButton.setImageResource(R.drawable.btn_guide_start_pr);
						break;					
					case MotionEvent.ACTION_UP:
						startButton.setImageResource(R.drawable.btn_guide_start);
						break;						
				}
				
				return false;
			}
		});
		
		startButton.setOnClickListener(new View.OnClickListener() {			
			public final void onClick(View v) {
				SoundPlayer.getInstance(getApplication()).playSound(0);
				
				// The result is set before finishing so the calling screen receives RESULT_OK.
				IntentManager.getInstance().setResult(ItemGuideView.this, RESULT_OK);
				IntentManager.getInstance();
				IntentManager.finishWithTransition(ItemGuideView.this);
			}
		});
				
	}
}
