/*
 * Shows a one-button opt-in notice without any arguments. onCreateDialog inflates
 * activity_opt_in_dialog, binds the click handler and keeps the Unbinder, which onDestroyView
 * releases. The OptInListener hears of two outcomes: onGotIt when the button is pressed, after
 * which the dialog dismisses itself, and onDismiss when the back key is released. The listener has
 * to be set through setListener before either can happen.
 */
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

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.utils.DimensionUtils;

public class OptInMessageDialog extends DialogFragment {
    OptInListener listener;
    /**
     * Returned by ButterKnife.bind in onCreateDialog and released in onDestroyView.
     */
    Unbinder unbinder;

    public static OptInMessageDialog newInstance() {
        return new OptInMessageDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_opt_in_dialog, null);
        unbinder = ButterKnife.bind(this, view);

        builder.setView(view);

        AlertDialog alertDialog = builder.create();
        alertDialog.setView(view, 0, 0, 0, 0);

        // Reports only ACTION_UP, so each back press triggers onDismiss once. Returning false
        // leaves the key unhandled, so the dialog's default back handling still runs.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    listener.onDismiss();
                }
                return false;
            }
        });
        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the button listener once the view is gone.
        unbinder.unbind();
    }

    @OnClick(R.id.btnGotIt)
    public void onClick(View view) {
        // Only btnGotIt is bound to this method, so it is the only case handled.
        switch (view.getId()) {
            case R.id.btnGotIt:
                listener.onGotIt();
                dismiss();
                break;

        }
    }


    public void setListener(OptInListener listener) {
        this.listener = listener;
    }


    @Override
    public void onStart() {
        super.onStart();


        if (getDialog() == null) {
            return;
        }

        // The width is fixed at 300dp converted to pixels, and the height wraps the layout.
        getDialog().getWindow().setLayout(DimensionUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    public interface OptInListener {
        public void onGotIt();
        public void onDismiss();
    }
}
