/*
 * Shows the about screen: the version name from the package manager, an HTML description, and two
 * links. One link opens the EULA; the other opens CloudWebView with the privacy policy URL. Screen
 * views are reported to a Localytics session, and the shared Background flag is set to foreground
 * in onCreate and onResume and to background in onPause.
 */
package com.valtalix.mz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.cloud.CloudWebView;

public class About extends Activity {
    private LocalyticsSession localyticsSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

        Utils.setOriantion(this);
	setContentView(R.layout.about);

	getVersion();

	TextView descriptionMsg = (TextView) this.findViewById(R.id.description_text);
	// The description view is optional in the layout, so it is null-checked, unlike the two link
	// views below.
	if (descriptionMsg != null) {
	    descriptionMsg.setText(Html.fromHtml(getString(R.string.description_msg)));
	}

	TextView dataUsage = (TextView) this.findViewById(R.id.eula);
	dataUsage.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Utils.launchEULA(About.this, true);
	    }
	});

	TextView privacy = (TextView) this.findViewById(R.id.privacypolicy);
	privacy.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// localyticsSession is assigned later in onCreate, but this runs only on a tap, by then
		// the field is set.
		localyticsSession.open();
		localyticsSession.tagScreen("Privacy Policy");
		localyticsSession.upload();

	    Intent i = new Intent(About.this, CloudWebView.class);
	    // SINGLE_TOP reuses a CloudWebView already at the top of the stack instead of stacking a
	    // second one.
	    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    i.putExtra(Constants.PARAM_LOAD_URL, getString(R.string.url_privacy_policy));
	    startActivity(i);
	    }
	});

	Background.setForeground();

	// Localytics
	localyticsSession = new LocalyticsSession(getApplicationContext());
	// The session must exist before onResume, which reopens it on every return to this screen.
	localyticsSession.open();
	localyticsSession.tagScreen("About");
	localyticsSession.upload();
    }

    @Override
    protected void onResume() {
	super.onResume();

	localyticsSession.open();
	localyticsSession.upload();

	Background.setForeground();
    }

    @Override
    protected void onPause() {
	// Closes the session opened in onCreate or onResume and uploads what it recorded before the
	// screen leaves the foreground.
	localyticsSession.close();
	localyticsSession.upload();
	super.onPause();

	Background.setBackground();
    }

    /**
     * Fills the version text through the R.string.version format. If the app's own package is not
     * found, the text is left unchanged and the stack trace is printed.
     */
    private void getVersion() {
	PackageManager pm = getBaseContext().getPackageManager();
	PackageInfo pi;

	try {
	    pi = pm.getPackageInfo(getBaseContext().getPackageName(), 0);

	    String fmt = this.getString(R.string.version);
	    String title = String.format(fmt, pi.versionName);

	    TextView versionText = (TextView) this.findViewById(R.id.appversion);
	    versionText.setText(title);
	} catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
    }
}
