/*
 * A bottom-anchored dialog listing actions for a group of files. The labels and icons arrays, the
 * listener, the file list and the dialog itself go to ListActionsMoreAdapter, which feeds the
 * RecyclerView. The window is full width and as tall as its content. Its background is transparent
 * and it dims whatever lies beneath. Back closes it through onBackPressed; touches outside do not.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.ListActionsMoreAdapter;

import album.FileItem;

import java.util.List;

import model.FileAction;

public class ListPopupWindowDialog extends Dialog {
    private Context context;

    @BindView(R.id.lvFileActionsMore)
    RecyclerView lvFileActionsMore;
    private String[] labels;
    private TypedArray icons;
    private ListActionListener listener;
    private ListActionsMoreAdapter adapter;
    /**
     * The files the actions apply to; the same list type travels in ListActionListener.onAction.
     */
    private List<FileItem> actions;

    public ListPopupWindowDialog(Context context, String[] labels, TypedArray icons,
                                 ListActionListener listener, List<FileItem> actions) {
        super(context);
        this.context = context;
        this.labels = labels;
        this.icons = icons;
        this.listener = listener;
        this.actions = actions;
    }

    @Override
    public void onBackPressed() {
        // The dialog is set non-cancelable below, so the base handler does nothing. The explicit
        // dismiss() is what lets the back key close it.
        super.onBackPressed();
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_popup_more_action);
        // Binding needs the layout above; lvFileActionsMore is required and throws if missing.
        ButterKnife.bind(this);
        adapter = new ListActionsMoreAdapter(labels, icons, context, listener, actions, this);
        lvFileActionsMore.setLayoutManager(new LinearLayoutManager(context));
        lvFileActionsMore.setAdapter(adapter);

        Window window = getWindow();
        window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // 0.8 on the 0 to 1 dim scale, with the sheet pinned to the bottom edge.
        wlp.dimAmount = 0.8f;
        wlp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wlp);
        // Neither the default back handling nor a touch outside closes this dialog. Closing is
        // left to onBackPressed and to code holding the dialog reference, such as the adapter.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    public interface ListActionListener {
        void onAction(FileAction action, List<FileItem> actions);
    }
}
