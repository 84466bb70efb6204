package com.valtalix.mz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtalix.mz.R;
import com.valtalix.mz.core.AppPreferences;
import com.valtalix.mz.ui.utils.DimensionUtils;
import com.valtalix.mz.ui.widget.ButtonCustomFont;
import com.valtalix.mz.ui.widget.TextViewCustomFont;

/**
 * Shows the update heading and body from AppPreferences. A forced update hides "No thanks" and
 * turns Back into an exit.
 */
public class InAppUpdateMessageDialog extends DialogFragment {
    Unbinder unbinder;
    private InAppUpdateListener listener;

    @BindView(R.id.btnNoThanks)
    ButtonCustomFont btnNoThanks;

    @BindView(R.id.txtNotificationHeading)
    TextViewCustomFont txtNotificationHeading;

    @BindView(R.id.txtNotificationBody)
    TextViewCustomFont txtNotificationBody;


    public static InAppUpdateMessageDialog newInstance() {
        return new InAppUpdateMessageDialog();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_in_app_update_dialog, null);
        // Read once, and the Back handler uses this captured value. onClick reads the preference
        // again.
        final boolean forceUpdate = AppPreferences.getInstance().isForceUpdate();
        unbinder = ButterKnife.bind(this, view);

        txtNotificationHeading.setText(AppPreferences.getInstance().getInAppUpdateHeading());
        txtNotificationBody.setText(AppPreferences.getInstance().getInAppUpdateBody());

        if (forceUpdate)
            btnNoThanks.setVisibility(View.GONE);
        else
            btnNoThanks.setVisibility(View.VISIBLE);


        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        alertDialog.setView(view, 0, 0, 0, 0);

        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back is consumed either way, so the dialog never cancels itself. With a forced
                // update it only calls onExit and stays open.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() != KeyEvent.ACTION_UP)
                        return true;
                    if (forceUpdate)
                        listener.onExit();
                    else
                        dismiss();
                    return true;
                } else
                    return false;
            }
        });
        return alertDialog;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and click listeners set up in onCreateDialog.
        unbinder.unbind();
    }

    @OnClick({R.id.btnNoThanks, R.id.btnUpdate})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUpdate:
                listener.onUpdate();
                // With a forced update the dialog stays open after onUpdate.
                if (!AppPreferences.getInstance().isForceUpdate())
                    dismiss();
                break;

            case R.id.btnNoThanks:
                listener.onNoThanks();
                dismiss();
                break;
        }
    }


    /**
     * Every button and the Back key call this listener.
     */
    public void setListener(InAppUpdateListener listener) {
        this.listener = listener;
    }


    @Override
    public void onStart() {
        super.onStart();


        if (getDialog() == null) {
            return;
        }

        // Fixed 300 dp width; the height follows the content.
        getDialog().getWindow().setLayout(DimensionUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface InAppUpdateListener {
        public void onUpdate();

        public void onNoThanks();

        public void onExit();
    }
}
