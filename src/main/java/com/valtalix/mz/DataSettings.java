/*
 * Dialog that lets the user pick one of two data usage types: radio_all maps to A and radio_wifi
 * maps to W. onCreate reads the saved set_data_usage_type string to preselect a button, falling
 * back to the wifi button when the string is empty. The apply button stores the choice through
 * MmmSettingsManager, shows a toast with the outcome and closes.
 */
package com.valtalix.mz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class DataSettings extends Dialog {

    /** Mmm settings manager */
    private MmmSettingsManager mManager = null;
    /** Radio button for data usage settings */
    RadioGroup mUsageRadio;
    RadioButton mAllRadio;
    RadioButton mWifiRadio;
    /**
     * Stays null until radioListener sees a checked change; while it is null, apply refuses to
     * save.
     */
    MmmSettingsManager.DATA_USAGE_TYPE mUsageType = null;

    // Radio selection listener
    private RadioGroup.OnCheckedChangeListener radioListener =
	new RadioGroup.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(RadioGroup rg, int id) {
		// Only the usage group sets this listener, so the check guards against reuse.
		if (rg == mUsageRadio) {
		    if (id == R.id.radio_all) {
			mUsageType = MmmSettingsManager.DATA_USAGE_TYPE.A;
		    } else if (id == R.id.radio_wifi) {
			mUsageType = MmmSettingsManager.DATA_USAGE_TYPE.W;
		    }
		}
	    }
	};

    public DataSettings(Context context) {
	super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// No Title
	requestWindowFeature(Window.FEATURE_NO_TITLE);

	setContentView(R.layout.settings_data);

	mManager = MmmSettingsManager.getInstance();

	mUsageRadio = (RadioGroup) findViewById(R.id.dataUsageRadio);
	mUsageRadio.setOnCheckedChangeListener(radioListener);
	mAllRadio = (RadioButton) findViewById(R.id.radio_all);
	mWifiRadio = (RadioButton) findViewById(R.id.radio_wifi);

	// Load the saved data usage settings
	String usageType =
	    mManager.getStringMmmSet(
		"set_data_usage_type",
		getContext());
	// A stored string matching neither type checks no button, leaving mUsageType null until the
	// user taps one.
	if (usageType.equals(
	    MmmSettingsManager.DATA_USAGE_TYPE.A.name())) {
	    // check() fires radioListener, which was attached above. Preselecting therefore also sets
	    // mUsageType, so apply succeeds without a tap.
	    mUsageRadio.check(R.id.radio_all);
	} else if (usageType.equals(
	    MmmSettingsManager.DATA_USAGE_TYPE.W.name()) ||
	    "".equals(usageType)) {
	    // Default value
	    mUsageRadio.check(R.id.radio_wifi);
	}

	TextView applyButton = (TextView) findViewById(R.id.usage_apply);
	applyButton.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Only change the Usage type
		if (null == mUsageType) {
		    // The dialog stays open so the user can still choose.
		    Utils.showToastShort(
			getContext(),
			getContext().
			    getString(
			    R.string.settings_inform_select_usage));
		} else {
		    // Passes 20 along with the type. The boolean result picks the success or error toast,
		    // and the dialog closes in both cases.
		    if (mManager.setDataUsageSettings(mUsageType,
			20,
			getContext())) {
			Utils.showToastLong(getContext(),
			    getContext().
			    getString(R.string.settings_inform_usage));
		    } else {
			Utils.showToastLong(getContext(),
			    getContext().
			    getString(R.string.inform_common_error));
		    }
		    dismiss();
		}
	    }
	});
    }
    
}
