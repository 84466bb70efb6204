/*
 * A popup with one sort entry. It reports a fixed width and height to the base popup and binds the
 * sort row from the base's content view in onCreate. bindClickListeners then wires that row, so it
 * must run after onCreate. A click goes to the caller's listener and then the base's dialog is
 * dismissed.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

import base.BasePopUpWindow;

public class AppsCustomLayoutPopUpWindow extends BasePopUpWindow implements View.OnClickListener {
    @BindView(R.id.sort)
    LinearLayout sort;
    ClickListener listener;
    /**
     * Returned as-is from getWidth and getHeight; the base popup reads these values instead of
     * measuring.
     */
    private int width;
    private int height;

    public AppsCustomLayoutPopUpWindow(int width, int height, int layoutID, Context context, View contentView, int x, int y, ClickListener listener) {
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
     * sort is null until onCreate binds it, and the binding treats it as optional, so the inflated
     * layout must contain R.id.sort.
     */
    public void bindClickListeners() {
        sort.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v);
        dialog.dismiss();
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
