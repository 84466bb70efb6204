/*
 * Base for popups anchored below a view. It stores the layout, anchor and dp offsets; showPopUp
 * inflates the layout, wraps it in a focusable PopupWindow that closes on an outside touch,
 * applies the subclass's size and drops it below the anchor. Subclasses supply their size in dp
 * through getHeight and getWidth, and bind their views only after calling super.showPopUp, because
 * mPopUpView and mPopupWindow stay null until then.
 */
package com.valtalix.mz.ui.fragment.dialog.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.util.DisplayUtils;

public abstract class PopUpWindowCreator
{

    protected View mPopUpView;
    protected PopupWindow mPopupWindow;
    private int mLayoutResId = 0, mXoffset = 0, mYoffset = 0;
    private View mAnchorRes;
    protected Context mContext;

    public PopUpWindowCreator(int layoutResId, Context context, View anchorRes, int xOffset, int yOffset)
    {
        this.mLayoutResId = layoutResId;
        this.mContext = context;
        this.mAnchorRes = anchorRes;
        this.mXoffset = xOffset;
        this.mYoffset = yOffset;
    }

    public void showPopUp()
    {
        mPopUpView = LayoutInflater.from(mContext).inflate(mLayoutResId, null);
        // Each call inflates a new view and creates a new window and does not dismiss one made by
        // an earlier call.
        mPopupWindow = new PopupWindow(mPopUpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // An empty ColorDrawable gives the window a transparent background.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        // A zero from getHeight or getWidth keeps WRAP_CONTENT for that side; any other value is
        // in dp and is converted through DisplayUtils.dpToPx.
        if (getHeight() != 0)
        {
            mPopupWindow.setHeight(DisplayUtils.dpToPx(
                    (getHeight())));
        }
        if (getWidth() != 0)
        {
            mPopupWindow.setWidth(DisplayUtils.dpToPx(
                    (getWidth())));
        }

        // The offsets are also stored in dp and converted the same way before positioning.
        mPopupWindow.showAsDropDown(mAnchorRes, DisplayUtils.dpToPx(mXoffset),
                DisplayUtils.dpToPx(mYoffset));
    }

    public abstract int getHeight();

    public abstract int getWidth();

    public abstract boolean isShowing();

    public abstract void dismiss();
}
