/*
 * Displays a popup with sort and select rows; a click on either is passed to the listener and then
 * the popup is dismissed. The constructor records the size returned by getWidth and getHeight.
 * initView binds both rows from contentView, and setClickListeners, which uses those fields, must
 * run after it.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

public class MusicCustomLayoutPopUpWindow extends BasePopUpWindow implements View.OnClickListener {
    @BindView(R.id.sort)
    LinearLayout sort;
    @BindView(R.id.select)
    LinearLayout select;
    ActionListener listener;
    private int width, height;

    public MusicCustomLayoutPopUpWindow(int width, int height, int layout, Context context, final View anchor, int xOff, int yOff, ActionListener listener) {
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
        select.setOnClickListener(this);
    }

    /**
     * Both rows share this handler, so the listener tells them apart from the view it receives.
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
