/*
 * Dialog offering to start the smart move feature: Cancel only dismisses it, while OK dismisses it
 * and calls startAlarmResponse with false on a new SmartMoveReceiver, using the context passed to
 * the constructor.
 */
package com.valtalix.mz.otg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtalix.mz.R;
import com.valtalix.mz.smartmove.SmartMoveReceiver;

public class OtgSmartMoveStart extends Dialog {

    /**
     * Kept from the constructor because the OK listener needs a context after the dialog is
     * dismissed.
     */
    private Context mContext;
    private TextView mOk;
    private TextView mDismiss;
    public OtgSmartMoveStart(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dualdrivestart);

        mDismiss = (TextView)findViewById(R.id.sm_cancel);
        mDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
            mOk = (TextView)findViewById(R.id.sm_ok);
            mOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    SmartMoveReceiver smR = new SmartMoveReceiver();
                    // The receiver is created per click and used only for this call.
                    smR.startAlarmResponse(mContext, false);
                }
            });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
