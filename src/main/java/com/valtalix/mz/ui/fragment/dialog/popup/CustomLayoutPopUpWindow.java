/*
 * Shows a popup built from a caller-supplied layout at a fixed dp size, binds its text views once
 * the base class has inflated and shown it, and forwards a tap on any of them to the listener
 * before closing. Views exist only after showPopUp has run, so setClickListeners must be called
 * after it. tvSelect is required in the layout, while the sort, sort-order and view entries may be
 * absent and are then skipped.
 */
package com.valtalix.mz.ui.fragment.dialog.popup;

import android.content.Context;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;

public class CustomLayoutPopUpWindow extends PopUpWindowCreator implements View.OnClickListener
{
    @BindView(R.id.tv_select_items) TextView tvSelect;
    @Nullable @BindView(R.id.tv_sort) TextView tvSortField;
    @Nullable @BindView(R.id.tv_sort_order) TextView tvSortOrder;
    @Nullable @BindView(R.id.tv_view) TextView tvView;
    /**
     * Sizes are in dp; a zero keeps the base class's WRAP_CONTENT size for that dimension.
     */
    private int mHeight = 0, mWidth = 0;
    CustomLayoutPopupListener mCustomLayoutPopupListener;

    public CustomLayoutPopUpWindow(int heightInDp, int widthInDp, int layoutResId, Context context,
                                   View anchorResId, int xOffset, int yOffset, CustomLayoutPopupListener customLayoutPopupListener)
    {
        super(layoutResId, context, anchorResId, xOffset, yOffset);
        this.mHeight = heightInDp;
        this.mWidth = widthInDp;
        this.mCustomLayoutPopupListener = customLayoutPopupListener;
    }

    @Override
    public void showPopUp()
    {
        super.showPopUp();
        // Binding has to follow super.showPopUp, because mPopUpView is only inflated there.
        ButterKnife.bind(this, mPopUpView);
    }

    @Override
    public int getHeight()
    {
        return this.mHeight;
    }

    @Override
    public int getWidth()
    {
        return this.mWidth;
    }

    @Override
    public boolean isShowing()
    {
        return mPopupWindow != null ? mPopupWindow.isShowing() : false;
    }

    @Override
    public void dismiss()
    {
        if (mPopupWindow != null)
        {
            mPopupWindow.dismiss();
        }
    }

    public void setClickListeners()
    {
        if (tvSortOrder != null) tvSortOrder.setOnClickListener(this);
        if (tvSortField != null) tvSortField.setOnClickListener(this);
        if (tvView != null) tvView.setOnClickListener(this);
        // tvSelect is bound without @Nullable, so the layout must contain tv_select_items.
        tvSelect.setOnClickListener(this);

    }

    @Override
    public void onClick(View view)
    {
        // The listener runs first and the popup then closes; mPopupWindow exists here because
        // clicks can only come from views inflated by showPopUp.
        mCustomLayoutPopupListener.onClick(view);

        mPopupWindow.dismiss();
    }

    public interface CustomLayoutPopupListener
    {
        void onClick(View view);
    }
}
