/*
 * Shows a bottom sheet listing actions that apply to a list of files at once. onCreate inflates
 * the layout, binds the list, and gives ListActionsMoreAdapter the action names, icons, listener,
 * files and this dialog. The listener's onAction takes a FileAction and the whole file list. The
 * window is then styled to full width at the bottom of the screen over a dimmed background.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.ui.adapter.ListActionsMoreAdapter;

import java.util.List;

public class ListPopupWindowDialog extends Dialog {
    @BindView(R.id.lvFileActionsMore)
    RecyclerView lvFileActionsMore;
    private ListActionsMoreAdapter adapter;
    private Context context;
    private String[] actions;
    private TypedArray icons;
    private ActionListener listener;
    private List<FileMetaData> files;

    public ListPopupWindowDialog(Context context, String[] actions, TypedArray icons, ActionListener listener, List<FileMetaData> files) {
        super(context);
        this.context = context;
        this.actions = actions;
        this.icons = icons;
        this.listener = listener;
        this.files = files;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the window refuses feature requests after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_popup_more_action);
        // ButterKnife.bind(this) searches the window's views, so it must follow setContentView.
        ButterKnife.bind(this);
        adapter = new ListActionsMoreAdapter(actions, icons, context, listener, files, this);
        lvFileActionsMore.setLayoutManager(new LinearLayoutManager(context));
        lvFileActionsMore.setAdapter(adapter);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the layout draw its own shape instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.8f;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        // With both flags off, neither the back key's cancel nor outside touches close the dialog;
        // dismissal is left to code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Because the dialog is not cancelable, super does not close it, so dismiss is what closes it
     * on back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    public interface ActionListener {
        void onAction(FileAction action, List<FileMetaData> files);
    }
}
