/*
 * Shows the speed-test explanation screen with its title rendered from HTML markup. It keeps the
 * foreground flag and an analytics session in step with the activity lifecycle, the same way as
 * the test screen.
 */
package com.valtalix.mz;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;

public class SpeedTestInfo extends Activity {
	private TextView mTestInfoTitle;
	
	private LocalyticsSession localyticsSession;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.speed_test_info);
        
        mTestInfoTitle = (TextView)findViewById(R.id.speed_test_info_title);
        mTestInfoTitle.setText(Html.fromHtml(getString(R.string.speed_test_info_title)));	
		
		Background.setForeground();
		
			// The session is opened and uploaded here, reopened in onResume, and closed then
			// uploaded in onPause.
			localyticsSession = new LocalyticsSession(getApplicationContext());
			
			localyticsSession.open();
			localyticsSession.tagScreen("SpeedTest");
			localyticsSession.upload();
    }
    
   
    @Override
    protected void onResume() {
        super.onResume();
        Background.setForeground();
		localyticsSession.open();
    }
    
    @Override
	public void onPause(){
		localyticsSession.close();
		localyticsSession.upload();
		super.onPause();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the setForeground calls made in onCreate and onResume.
        Background.setBackground();
    }
}
