/*
 * A popup with a display-mode toggle row and a select row. onCreate binds the rows from the base's
 * content view and labels the toggle with the mode the user would switch to. bindClickListeners,
 * called after onCreate, wires both rows. Each click goes to the caller's listener with the
 * clicked view, and then the base's dialog is dismissed.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

import base.BasePopUpWindow;

import model.DisplayMode;

public class PhotoTimelinePopUpWindow extends BasePopUpWindow implements View.OnClickListener {
    ClickListener listener;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.iv_layout)
    ImageView layoutImage;
    @BindView(R.id.tv_layout)
    TextView layoutText;
    @BindView(R.id.select)
    LinearLayout select;
    private int width;
    private int height;
    /**
     * Checked only once in onCreate to pick the toggle's icon and text.
     */
    private DisplayMode viewMode;

    public PhotoTimelinePopUpWindow(int width, int height, int layoutID, Context context, View contentView, int x, int y, ClickListener listener, DisplayMode viewMode) {
        super(layoutID, context, contentView, x, y);
        this.width = width;
        this.height = height;
        this.viewMode = viewMode;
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
        // A layout without iv_layout has no toggle labels to set. When layoutImage exists,
        // layoutText is used unchecked.
        if (layoutImage == null) {
            return;
        }
        // The toggle names the opposite state. COLLAPSED_VIEW shows the grid icon with the
        // expanded-view text; EXPANDED_VIEW shows the collapsed icon with the collapsed-view text.
        // Any other mode keeps the layout's defaults.
        if (viewMode == DisplayMode.COLLAPSED_VIEW) {
            layoutImage.setImageResource(R.drawable.grid);
            layoutText.setText(R.string.expanded_view);
        } else if (viewMode == DisplayMode.EXPANDED_VIEW) {
            layoutImage.setImageResource(R.drawable.collapsed);
            layoutText.setText(R.string.collapsed_view);
        }
    }

    /**
     * layout and select are used without null checks, so the inflated layout must provide both.
     */
    public void bindClickListeners() {
        layout.setOnClickListener(this);
        select.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener sees which row was tapped before the dialog closes.
        listener.onClick(v);
        dialog.dismiss();
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
