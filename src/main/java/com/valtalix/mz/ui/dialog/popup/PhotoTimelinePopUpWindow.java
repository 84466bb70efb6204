/*
 * Shows a timeline options popup with a layout toggle and a select row; both report clicks to one
 * listener, which runs before the popup is dismissed. initView binds the views from contentView,
 * then labels the toggle with the TimelineViewMode the user would switch to. setClickListeners
 * depends on those bindings, so it comes after initView.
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
import com.valtalix.mz.enums.TimelineViewMode;

public class PhotoTimelinePopUpWindow extends BasePopUpWindow implements View.OnClickListener {
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.iv_layout)
    ImageView layoutImage;
    @BindView(R.id.tv_layout)
    TextView layoutText;
    @BindView(R.id.select)
    LinearLayout select;
    ActionListener listener;
    private int width, height;
    private TimelineViewMode viewMode;

    public PhotoTimelinePopUpWindow(int width, int height, int layout, Context context, final View anchor, int xOff, int yOff, ActionListener listener, TimelineViewMode viewMode) {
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
        // Without the toggle icon in the layout, labelling is skipped.
        if (layoutImage == null) return;
        // COLLAPSED_VIEW offers the expanded view with the grid icon, and EXPANDED_VIEW offers the
        // collapsed view; any other value leaves the layout's defaults.
        if (viewMode == TimelineViewMode.COLLAPSED_VIEW) {
            layoutImage.setImageResource(R.drawable.grid);
            layoutText.setText(R.string.expanded_view);
        } else if (viewMode == TimelineViewMode.EXPANDED_VIEW) {
            layoutImage.setImageResource(R.drawable.collapsed);
            layoutText.setText(R.string.collapsed_view);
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
        select.setOnClickListener(this);
    }

    /**
     * The clicked view goes to the listener before dismissal.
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
