/*
 * A plain, titleless, full-width dialog that reports how it closed: "OK" from the button, "Back"
 * from the back key. It is not cancelable, so touching outside does not close it.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;

public class ExfatDriveNotSupportDialog extends Dialog
{

    private ResultListener listener;
    private Context context;

    public ExfatDriveNotSupportDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    @OnClick({R.id.txtOk})
    public void onClick()
    {
        dismissWithResult("OK");
    }

    /**
     * Dismisses before calling the listener, which is not null-checked, so setListener must come
     * before any click or back press.
     */
    private void dismissWithResult(String result){
        dismiss();
        listener.onResult(result);
    }

    public void setListener(ResultListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        dismissWithResult("Back");
        // super.onBackPressed only cancels cancelable dialogs and this one is not, so the
        // dismissal comes from dismissWithResult.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_non_exfat_support);
        ButterKnife.bind(this);
        setCancelable(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public interface ResultListener
    {
        void onResult(String result);
    }
}
