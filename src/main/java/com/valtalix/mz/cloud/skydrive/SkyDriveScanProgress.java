package com.valtalix.mz.cloud.skydrive;

import android.content.Context;

import com.valtalix.mz.cloud.AbstractScanDialog;

/**
 * Written from its callers so that the oldest generation compiles as one whole; this service's
 * own work (its client and scan) is the old clouds' part (O2): until then it holds no account.
 */
public class SkyDriveScanProgress extends AbstractScanDialog {
    public SkyDriveScanProgress(Context context, boolean isFirstScan) {
        super(context, 7, isFirstScan);
    }

    @Override
    protected void errorHandle(int errRes) {
        dismiss();
    }
}
