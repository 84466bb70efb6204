/*
 * Presents a popup with one hide row; a click on it is passed to the listener, after which the
 * popup is dismissed. The constructor fixes the size returned by getWidth and getHeight. initView
 * binds hide from contentView and must precede setClickListeners, which attaches this class as the
 * row's click handler.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

public class HomeRemainderOptionPopup extends BasePopUpWindow implements View.OnClickListener {
    @BindView(R.id.hide)
    LinearLayout hide;
    private int width, height;
    private ActionListener listener;

    public HomeRemainderOptionPopup(int width, int height, int layout, Context context, final View anchor, int xOff, int yOff, ActionListener listener) {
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
        hide.setOnClickListener(this);
    }

    /**
     * Dismissal follows the listener call, so an exception thrown by the listener leaves the popup
     * open.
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
