/*
 * A non-cancelable dialog that asks for SD card access. It can route the user to a walkthrough
 * activity or to a help activity, or close and report a cancelled result. Every exit path ends in
 * dismiss(). The volume path given to the constructor is passed on as an extra to whichever
 * activity is started. On SDK levels above 29, onCreate swaps in different title, text and button
 * wording, and the actions record or clear an analytics event in the shared ActivityResultHolder.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.StringCallback;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.SAFWalkThroughActivity;
import com.valtalix.mz.appui.activity.ShowMeHowActivity;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import model.StorageLocation;
import app.permission.StorageManager2;
import result.ActivityResultHolder;
import saf.SafExternalStorage;

public class SafInfoDialog extends Dialog {
    Context context;

    @BindView(R.id.saf_title)
    TextViewCustomFont safTitle;
    @BindView(R.id.saf_text)
    TextViewCustomFont safText;
    @BindView(R.id.go_to_settings)
    TextViewCustomFont goToSettings;
    @BindView(R.id.imgUseThisFolder)
    ImageView imgUseThisFolder;
    @BindView(R.id.close_button)
    ImageView closeButton;

    /**
     * Replaced on each action. Only the give-permission action also stores it in the holder.
     */
    StringCallback analyticsEvent = null;

    private String volumePath;

    public SafInfoDialog(@NonNull Context context, String volumePath) {
        super(context);
        this.context = context;
        this.volumePath = volumePath;
    }

    @Override
    public void onBackPressed() {
        onClose();
        super.onBackPressed();
    }

    @OnClick(R.id.close_button)
    public void onClose() {
        // Closing clears any pending event in the holder before the SD card adapter is told about
        // the cancellation.
        if (Build.VERSION.SDK_INT > 29) {
            ActivityResultHolder.getInstance().setEvent(null);
            analyticsEvent = new StringCallback();
            analyticsEvent.setResult("NA");
            analyticsEvent.setPath("NA");
            analyticsEvent.setStorageName("MicroSD");
            analyticsEvent.setPermissionGranted("NA");
        }

        // Looks up the adapter for the SD card root and passes it a RESULT_CANCELED result with
        // the same request value that the other actions send as an extra. The adapter must be a
        // SafExternalStorage, or the cast throws.
        StorageManager2 sm2 = StorageManager2.getInstance();
        ((SafExternalStorage) sm2.getSourceAdapter(sm2.findRootOfType(StorageLocation.SDCARD)))
                .onActivityResult(1908, Activity.RESULT_CANCELED, null);
        dismiss();
    }


    @OnClick(R.id.go_to_settings)
    public void onGivePermissionClick(View view) {
        if (Build.VERSION.SDK_INT > 29) {
            analyticsEvent = new StringCallback();
            analyticsEvent.setResult("OK");
            analyticsEvent.setPath("NA");
            analyticsEvent.setStorageName("MicroSD");
            analyticsEvent.setPermissionGranted("NO");
            ActivityResultHolder.getInstance().setEvent(analyticsEvent);
        }

        // The walkthrough is started on every SDK level. Only the event recording depends on the
        // version.
        Intent intent = new Intent(context, SAFWalkThroughActivity.class);
        intent.putExtra("showSdCardPermission", 1908);
        intent.putExtra("storageVolumePath", volumePath);
        context.startActivity(intent);
        dismiss();
    }

    @OnClick(R.id.show_me_how)
    public void onShowMeHow(View view) {
        Intent intent;
        // Above SDK level 29 the help activity is shown. Otherwise the walkthrough is opened with
        // its walkthrough flag set.
        if (Build.VERSION.SDK_INT > 29) {
            intent = new Intent(context, ShowMeHowActivity.class);
            intent.putExtra("storageVolume", 1908);
        } else {
            intent = new Intent(context, SAFWalkThroughActivity.class);
            intent.putExtra("showSdCardPermission", 1908);
            intent.putExtra("showSAFWalkthrough", true);
        }
        intent.putExtra("storageVolumePath", volumePath);
        context.startActivity(intent);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saf_dialog_layout);
        ButterKnife.bind(this);
        // Combined with onBackPressed above, a back press always passes through onClose.
        setCancelable(false);
        // Stretches the window to full width while the height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Text is overridden only above SDK level 29. Otherwise the layout's own title, text and
        // button label stay in place.
        if (Build.VERSION.SDK_INT > 29) {
            safTitle.setText(R.string.saf_dual_drive_header);
            safText.setText(Html.fromHtml(String.format(context.getString(R.string.str_permission_anroid_r), context.getString(R.string.str_sd_card))));
            goToSettings.setText(R.string.str_ok);
            imgUseThisFolder.setVisibility(View.VISIBLE);
        }
    }
}
