/*
 * Error screen opened with an ERROR_TYPE extra that holds an exception class name. onCreate asks
 * for a blurred background and no title bar before initView calls setContentView. For timeout and
 * connection errors the message text is hidden and a reload button returns RESULT_CODE_UPDATE; the
 * close button and the back key both leave through exit.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;
import com.brareno.ui.internal.UIHelper;

import java.net.ConnectException;

import org.apache.http.conn.HttpHostConnectException;

public class PPError extends PPBaseActivity {
	public static String ERROR_TYPE_UNKNOWN = "UNKNOWN";


    /**
     * With the WHITELABEL extra set, the screen returns RESULT_CODE_FINISH, tells the delegate
     * that the UI of the passed UI_TYPE is going away and closes itself; otherwise
     * UIHelper.exitToGame handles leaving.
     */
    private void exit() {
        if (getIntent().getExtras().getBoolean("WHITELABEL", false)) {
        	setResult(UIHelper.RESULT_CODE_FINISH);
            PPDelegate.UIType type = (PPDelegate.UIType) getIntent().getExtras().getSerializable("UI_TYPE");
            PPImpl.getInstance().getDelegate().onBrareNoDisappear(type);
            finish();
        } else {
        	UIHelper.exitToGame(PPError.this);
        }
    }
    
    public void initView(String errorType) {
        setContentView(R.layout.pp_error);

        TextView userName = (TextView) findViewById(R.id.pp_top_status_text);
        if (userName != null) {
            if (PPCore.getInstance().isLoggedIn()) {
                userName.setText(UIHelper.getUserName(getApplicationContext()));
            }
        }

        if(Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer,
                                 PPCore.getInstance().getConfig().appId)) {
            UIHelper.setStatusBarForOlympic((RelativeLayout)findViewById(R.id.pp_statusbar));
        }

        ImageButton close_Btn = (ImageButton) findViewById(R.id.pp_topstatus_close);
        close_Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        // Matches the fully qualified class names of the three connection-type exceptions; any
        // other type keeps the content text and gets no reload button.
        if (errorType.equals(TimeoutException.class.getName())
                || errorType.equals(ConnectException.class.getName())
                || errorType.equals(HttpHostConnectException.class.getName())) {
        	findViewById(R.id.pp_error_tv_content).setVisibility(View.GONE);

            Button reloadButton = (Button) findViewById(R.id.pp_btn_reload);
            reloadButton.setVisibility(View.VISIBLE);
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends RESULT_CODE_UPDATE back to the starting activity and closes this
                    // screen.
                    setResult(UIHelper.RESULT_CODE_UPDATE);
                    finish();
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // requestWindowFeature has to be called before setContentView, which initView calls on the
        // next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView(getIntent().getExtras().getString("ERROR_TYPE"));
    }
}
