/*
 * A popup with sort and select entries. It reports the caller's width and height to the base popup
 * and binds both rows from the base's content view in onCreate. bindClickListeners, called
 * afterwards, wires both rows. Each click is forwarded with its view to the caller's listener, and
 * then the base's dialog is dismissed.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

import base.BasePopUpWindow;

public class MusicCustomLayoutPopUpWindow extends BasePopUpWindow implements View.OnClickListener {
    ClickListener listener;
    @BindView(R.id.sort)
    LinearLayout sort;
    @BindView(R.id.select)
    LinearLayout select;
    private int width;
    /**
     * Returned unchanged by getWidth and getHeight.
     */
    private int height;

    public MusicCustomLayoutPopUpWindow(int width, int height, int layoutID, Context context, View contentView, int x, int y, ClickListener listener) {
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
     * Neither row is null-checked, though both are optional in the binding. The inflated layout
     * must contain R.id.sort and R.id.select.
     */
    public void bindClickListeners() {
        sort.setOnClickListener(this);
        select.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener identifies the row by the view's id; dismissal happens after it returns.
        listener.onClick(v);
        dialog.dismiss();
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
