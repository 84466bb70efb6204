/*
 * Shows a popup menu with a single sort row and forwards a click on it to a caller-supplied
 * listener. The constructor stores the size that getWidth and getHeight report. initView binds the
 * sort view from contentView. setClickListeners must be called after that before clicks reach
 * onClick, which notifies the listener and then dismisses the popup.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

public class AppsCustomLayoutPopUpWindow extends BasePopUpWindow implements View.OnClickListener {
    @BindView(R.id.sort)
    LinearLayout sort;
    ActionListener listener;
    private int width, height;

    public AppsCustomLayoutPopUpWindow(int width, int height, int layout, Context context, final View anchor, int xOff, int yOff, ActionListener listener) {
        super(layout, context, anchor, xOff, yOff);
        this.width = width;
        this.height = height;
        this.listener = listener;
    }

    @Override
    public void initView() {
        super.initView();
        ButterKnife.bind(this, contentView);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public void setClickListeners() {
        sort.setOnClickListener(this);
    }

    /**
     * The listener is notified before the popup is dismissed, and it receives the clicked view as
     * is, so it can tell rows apart by id.
     */
    @Override
    public void onClick(View v) {
        listener.onAction(v);
        popupWindow.dismiss();
    }

    public interface ActionListener {
        void onAction(View v);
    }
}
