/*
 * A popup with one sort entry. It reports a stored width and height to the base popup and binds
 * sort from the base's content view in onCreate. bindClickListeners must follow onCreate. Each
 * click reaches the caller's listener, and then the base's dialog is dismissed.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

import base.BasePopUpWindow;

public class DocumentsCustomLayoutPopUpWindow extends BasePopUpWindow implements View.OnClickListener {
    @BindView(R.id.sort)
    LinearLayout sort;
    ClickListener listener;
    private int width;
    /**
     * getWidth and getHeight return these as given; nothing here measures the content.
     */
    private int height;

    public DocumentsCustomLayoutPopUpWindow(int width, int height, int layoutID, Context context, View contentView, int x, int y, ClickListener listener) {
        super(layoutID, context, contentView, x, y);
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ButterKnife.bind(this, contentView);
    }

    /**
     * sort is bound as optional, so this needs a layout that has R.id.sort and a completed
     * onCreate.
     */
    public void bindClickListeners() {
        sort.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on so the listener can check its id; the dialog closes after
        // the callback returns.
        listener.onClick(v);
        dialog.dismiss();
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
