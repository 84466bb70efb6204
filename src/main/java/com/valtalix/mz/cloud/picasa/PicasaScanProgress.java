package com.valtalix.mz.cloud.picasa;

import android.content.Context;

import com.valtalix.mz.cloud.AbstractScanDialog;

/**
 * Written from its callers so that the oldest generation compiles as one whole; this service's
 * own work (its client and scan) is the old clouds' part (O2): until then it holds no account.
 */
public class PicasaScanProgress extends AbstractScanDialog {
    public PicasaScanProgress(Context context, boolean isFirstScan) {
        super(context, 5, isFirstScan);
    }

    @Override
    protected void errorHandle(int errRes) {
        dismiss();
    }
}
