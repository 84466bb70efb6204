package com.valtalix.mz;

import android.app.AlertDialog;
import android.content.Context;

/** A message the user reads and closes with OK. */
public class InfoDialog {
    private final AlertDialog dialog;

    public InfoDialog(Context context, String title, String message) {
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    public void show() {
        dialog.show();
    }
}
