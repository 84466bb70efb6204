/*
 * A dialog without a title that shows the shutdown message layout and closes when its dialog_ok
 * view is tapped.
 */
package com.valtalix.mz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class UbuntuOneShutdownDialog extends Dialog {

	public UbuntuOneShutdownDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.ubuntuone_shutdown_message);

		TextView applyButton = (TextView) findViewById(R.id.dialog_ok);

		applyButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
}
