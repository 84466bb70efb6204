/*
 * A popup offering a single hide option. It keeps the caller's width and height for the base popup
 * and binds hide from the base's content view in onCreate. After bindClickListeners, tapping hide
 * calls the listener with that view and dismisses the base's dialog.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

import base.BasePopUpWindow;

public class HomeRemainderOptionPopup extends BasePopUpWindow implements View.OnClickListener {
    @BindView(R.id.hide)
    LinearLayout hide;
    /**
     * Supplied by the caller and handed back through getWidth and getHeight.
     */
    private int width, height;
    private ClickListener listener;

    public HomeRemainderOptionPopup(int width, int height, int layoutID, Context context, View contentView, int x, int y, ClickListener listener) {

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
     * Call after onCreate; hide is bound as a required view, so it is set once binding succeeds.
     */
    public void bindClickListeners() {
        hide.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before the dialog is dismissed.
        listener.onClick(v);
        dialog.dismiss();
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
