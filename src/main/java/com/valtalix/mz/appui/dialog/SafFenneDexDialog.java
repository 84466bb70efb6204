/*
 * A DialogFragment that explains a storage-access step for one storage volume and offers two
 * actions: leave for settings, or open a help screen. The volume label and path are stored in the
 * fragment arguments by the two-argument constructor and read back in onCreateDialog. The label
 * fills the dialog text, and the path is passed on to the help screen. On SDK levels above 29, the
 * settings action also records an analytics event in the shared ActivityResultHolder before the
 * caller's SettingsCallback runs. The help action is reachable only there, because on lower levels
 * its view is hidden.
 */
package com.valtalix.mz.appui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import analytics.StringCallback;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.ShowMeHowActivity;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import result.ActivityResultHolder;

public class SafFenneDexDialog extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog, so it is null until the dialog has been
     * created.
     */
    private String volumePath;
    private String volumeLabel;
    /**
     * Optional. Without it, the settings button only dismisses the dialog.
     */
    private SafFenneDexDialog.SettingsCallback listener;

    @BindView(R.id.imgUseThisFolder) ImageView imgUseThisFolder;
    @BindView(R.id.show_me_how) TextViewCustomFont showMeHow;
    @BindView(R.id.saf_text) TextViewCustomFont safDescription;

    /**
     * The framework recreates this fragment (after a rotation or a process restart) through this
     * form; the label and path come back from its arguments.
     */
    public SafFenneDexDialog() {
    }

    /**
     * Stores both values in the arguments rather than in fields, so that the no-argument path can
     * still recover them after recreation.
     */
    public SafFenneDexDialog(String volumeLabel, String volumePath) {

        Bundle args = new Bundle();
        args.putString("volumeLabel", volumeLabel);
        args.putString("volumePath", volumePath);
        setArguments(args);
    }

    /**
     * Must be called before the settings button is pressed; a dialog that the system recreates has
     * none.
     */
    public void setListener(SafFenneDexDialog.SettingsCallback listener) {
        this.listener = listener;
    }

    /**
     * Both buttons route here, and the view id selects the branch.
     */
    @OnClick({R.id.go_to_settings, R.id.show_me_how})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.go_to_settings:
                // The event is stored in the singleton holder before the listener runs, so
                // anything the listener starts can read it.
                if (Build.VERSION.SDK_INT > 29) {
                    StringCallback event = new StringCallback();
                    event.setResult("OK");
                    event.setPath("NA");
                    event.setStorageName("Dual Drive");
                    event.setPermissionGranted("NO");
                    ActivityResultHolder.getInstance().setEvent(event);
                }
                if (listener != null) listener.onSettingsRequested();
                // The settings branch always dismisses, whether or not a listener was set.
                dismiss();
                break;

            case R.id.show_me_how:
                // The help branch leaves the dialog open behind the started activity.
                Intent intent = new Intent(getActivity(), ShowMeHowActivity.class);
                intent.putExtra("storageVolume", 1910);
                intent.putExtra("storageVolumePath", volumePath);
                getActivity().startActivity(intent);

                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Reads the arguments without a null check, so the fragment must have been given arguments
        // through the two-argument constructor.
        volumeLabel = getArguments().getString("volumeLabel");
        volumePath = getArguments().getString("volumePath");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.saf_dialog_layout_fennedex, null);
        // Binding must happen before the version branch below, which writes to the bound views.
        ButterKnife.bind(this, contentView);
        builder.setView(contentView);

        if (Build.VERSION.SDK_INT > 29) {
            // The string resource is a format whose placeholder receives the volume label, and the
            // result is then parsed as HTML.
            safDescription.setText(
                    Html.fromHtml(
                            String.format(getString(R.string.str_permission_anroid_r), volumeLabel)));
            imgUseThisFolder.setVisibility(View.VISIBLE);
            showMeHow.setVisibility(View.VISIBLE);
        } else {
            safDescription.setText(getString(R.string.saf_fennedex_dialog_text, volumeLabel));
            imgUseThisFolder.setVisibility(View.GONE);
            showMeHow.setVisibility(View.GONE);
        }

        AlertDialog dialog = builder.create();
        // Zero spacing on all four sides places the custom view flush with the dialog frame.
        dialog.setView(contentView, 0, 0, 0, 0);
        return dialog;
    }

    public interface SettingsCallback {
        void onSettingsRequested();
    }

}
