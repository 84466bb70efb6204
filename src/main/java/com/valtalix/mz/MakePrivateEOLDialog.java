/*
 * Shows a fixed, titleless notice from the make_private_eol layout, with one OK button that just
 * closes it.
 */
package com.valtalix.mz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class MakePrivateEOLDialog extends Dialog {
    public MakePrivateEOLDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.make_private_eol);
        final TextView applyButton = (TextView) this.findViewById(R.id.dialog_ok);
        applyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {               
                dismiss();
            }
        });       
    }

    /**
     * Back key or outside touch only cancels; no callback runs, just as the OK button only
     * dismisses.
     */
    @Override
    public void cancel() {       
        super.cancel();
    }

}
