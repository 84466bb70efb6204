/*
 * Shows a view-options popup with layout toggle, sort, new folder and select rows, each forwarding
 * its click to one listener. initView binds the views from contentView. It then sets the toggle's
 * icon and label to the mode the user would switch to, based on the ViewMode given at
 * construction. setClickListeners has to run after initView, since it uses the bound fields. A
 * click notifies the listener and then dismisses the popup.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.ViewMode;

public class CustomLayoutPopUpWindow extends BasePopUpWindow implements View.OnClickListener {
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.iv_layout)
    ImageView layoutImage;
    @BindView(R.id.tv_layout)
    TextView layoutText;
    @BindView(R.id.sort)
    LinearLayout sort;
    @BindView(R.id.new_folder)
    LinearLayout newFolder;
    @BindView(R.id.select)
    LinearLayout select;
    ActionListener listener;
    private int width, height;
    private ViewMode viewMode;

    public CustomLayoutPopUpWindow(int width, int height, int layout, Context context, final View anchor, int xOff, int yOff, ActionListener listener, ViewMode viewMode) {
        super(layout, context, anchor, xOff, yOff);
        this.width = width;
        this.height = height;
        this.viewMode = viewMode;
        this.listener = listener;
    }

    @Override
    public void initView() {
        super.initView();
        ButterKnife.bind(this, contentView);
        // A layout without the toggle icon skips the mode labelling entirely.
        if (layoutImage == null) return;
        // The toggle names the other mode: in LIST_VIEW it offers grid, and in either column view
        // it offers list. Any other mode keeps the layout's own icon and text.
        if (viewMode == ViewMode.LIST_VIEW) {
            layoutImage.setImageResource(R.drawable.grid);
            layoutText.setText(R.string.grid);
        } else if (viewMode == ViewMode.TWO_COLUMN_VIEW || viewMode == ViewMode.FOUR_COLUMN_VIEW) {
            layoutImage.setImageResource(R.drawable.list);
            layoutText.setText(R.string.list);
        }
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
        layout.setOnClickListener(this);
        sort.setOnClickListener(this);
        // newFolder is checked for null because the binding treats that row as optional, so a
        // layout may lack it.
        if (newFolder != null) newFolder.setOnClickListener(this);
        select.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onAction(v);
        popupWindow.dismiss();
    }

    public interface ActionListener {
        void onAction(View v);
    }
}
