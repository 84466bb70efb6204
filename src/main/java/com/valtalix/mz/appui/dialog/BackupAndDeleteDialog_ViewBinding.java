/*
 * Wires the backup-and-delete dialog's three buttons to its fields and click handlers, and undoes
 * that wiring on unbind. The constructor finds each button in the inflated view and stores it on
 * the dialog as a ButtonCustomFont. It then installs a debouncing click listener that forwards to
 * the matching handler. unbind clears the fields and listeners and throws if it is called a second
 * time.
 */
package com.valtalix.mz.appui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.ButtonCustomFont;

public class BackupAndDeleteDialog_ViewBinding implements Unbinder {
    private BackupAndDeleteDialog target;

    /**
     * Kept so that unbind can detach the click listeners from the same views.
     */
    private View viewBackupAndDelete;
    private View viewDelete;
    private View viewCancel;

    /**
     * findRequiredView throws when source lacks the id, and castView throws when the view is not a
     * ButtonCustomFont, so the layout must hold all three buttons.
     */
    public BackupAndDeleteDialog_ViewBinding(BackupAndDeleteDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnBackupAndDelete, "field 'btnBackupAndDelete' and method 'onBackupAndDeleteClick'");
        target.btnBackupAndDelete = Utils.castView(view, R.id.btnBackupAndDelete, "field 'btnBackupAndDelete'", ButtonCustomFont.class);
        viewBackupAndDelete = view;
        // Each listener captures the constructor's target argument, not the field, so it keeps
        // reaching the dialog after unbind nulls the field. That is why unbind removes the
        // listeners too.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackupAndDeleteClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'onDeleteClick'");
        target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", ButtonCustomFont.class);
        viewDelete = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCancel, "field 'btnCancel' and method 'onCancelClick'");
        target.btnCancel = Utils.castView(view, R.id.btnCancel, "field 'btnCancel'", ButtonCustomFont.class);
        viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        BackupAndDeleteDialog target = this.target;
        // A null target marks the binding as cleared, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnBackupAndDelete = null;
        target.btnDelete = null;
        target.btnCancel = null;

        viewBackupAndDelete.setOnClickListener(null);
        viewBackupAndDelete = null;
        viewDelete.setOnClickListener(null);
        viewDelete = null;
        viewCancel.setOnClickListener(null);
        viewCancel = null;
    }
}
