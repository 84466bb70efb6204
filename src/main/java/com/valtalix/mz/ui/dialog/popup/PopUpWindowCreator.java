/*
 * Inflates a layout into a PopupWindow and shows it as a drop-down under an anchor view, with
 * subclasses supplying the size and the dismiss and showing checks. showPopUp builds a new window
 * on each call and keeps it and its view in protected fields for subclasses, converting the dp
 * size and offsets to pixels.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valtalix.mz.ui.uiutils.DpToPixelConverter;

public abstract class PopUpWindowCreator
{
    private int mLayoutResId;
    protected Context mContext;
    private View mAnchorRes;
    private int mXoffset, mYoffset;

    protected PopupWindow mPopupWindow;
    protected View mPopUpView;

    public PopUpWindowCreator(int layoutResId, Context context, View anchorResId, int Xoff, int Yoff)
    {
        mLayoutResId = layoutResId;
        mContext = context;
        mAnchorRes = anchorResId;
        mXoffset = Xoff;
        mYoffset = Yoff;
    }

    public void showPopUp()
    {

        // Each call inflates a fresh view and replaces both protected fields, so subclasses only
        // see the latest window.
        mPopUpView = LayoutInflater.from(mContext).inflate(mLayoutResId, null);
        mPopupWindow = new PopupWindow(mPopUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable together with outside-touchable lets taps outside the window
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // A zero height or width keeps the WRAP_CONTENT size given to the constructor; any other
        // value is read as dp.
        if (getHeight() != 0)
            mPopupWindow.setHeight(DpToPixelConverter.convertDpToPx(getHeight()));
        if (getWidth() != 0)
            mPopupWindow.setWidth(DpToPixelConverter.convertDpToPx(getWidth()));
        mPopupWindow.showAsDropDown(mAnchorRes, DpToPixelConverter.convertDpToPx(mXoffset), DpToPixelConverter.convertDpToPx(mYoffset));
    }

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract void dismiss();

    public abstract boolean isShowing();

}
