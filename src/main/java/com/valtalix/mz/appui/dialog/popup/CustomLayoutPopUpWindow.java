/*
 * A popup menu with layout-switch, sort, new-folder and select rows. onCreate binds the rows from
 * the base's content view and sets the layout row's icon and label to the mode the user can switch
 * to. bindClickListeners, called afterwards, wires every row, and newFolder is wired only when it
 * is present. onClick hands the clicked view to the caller's listener and then dismisses the
 * base's dialog.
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

import model.ViewMode;

public class CustomLayoutPopUpWindow extends BasePopUpWindow implements View.OnClickListener {
    ClickListener listener;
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
    private int width;
    private int height;
    /**
     * Read only in onCreate, so a later change of mode does not relabel an already created popup.
     */
    private ViewMode viewMode;

    public CustomLayoutPopUpWindow(int width, int height, int layoutID, Context context, View contentView, int x, int y, ClickListener listener, ViewMode viewMode) {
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
        // Layouts without iv_layout skip the labelling. When layoutImage is found, layoutText is
        // used unchecked, so the two must appear together.
        if (layoutImage == null) {
            return;
        }
        // The row names the other mode. In LIST_VIEW it shows the grid icon and text; in
        // TWO_COLUMN_VIEW or FOUR_COLUMN_VIEW it shows the list ones. Any other mode keeps the
        // layout's own icon and text.
        if (viewMode == ViewMode.LIST_VIEW) {
            layoutImage.setImageResource(R.drawable.grid);
            layoutText.setText(R.string.grid);
        } else if (viewMode == ViewMode.TWO_COLUMN_VIEW || viewMode == ViewMode.FOUR_COLUMN_VIEW) {
            layoutImage.setImageResource(R.drawable.list);
            layoutText.setText(R.string.list);
        }
    }

    /**
     * Only newFolder is null-checked. The layout and sort rows must exist in the inflated layout,
     * and select is required by the binding.
     */
    public void bindClickListeners() {
        layout.setOnClickListener(this);
        sort.setOnClickListener(this);
        if (newFolder != null) {
            newFolder.setOnClickListener(this);
        }
        select.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Listener first, with the clicked view so it can tell rows apart by id, then the dialog
        // closes.
        listener.onClick(v);
        dialog.dismiss();
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
