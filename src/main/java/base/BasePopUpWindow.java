package base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.util.DisplayUtils;

/**
 * Drop-down popup anchored to a view. Subclasses give its size in dp (0 keeps wrap content); the
 * anchor offsets are in dp too.
 */
public abstract class BasePopUpWindow {
    private int layoutID;
    protected Context context;
    private View anchor;
    private int x, y;

    protected PopupWindow dialog;
    protected View contentView;

    public BasePopUpWindow(int layoutID, Context context, View anchor, int x, int y) {
        this.layoutID = layoutID;
        this.context = context;
        this.anchor = anchor;
        this.x = x;
        this.y = y;
    }

    /**
     * Inflates the content and builds the window; subclasses bind their views after calling this.
     */
    public void onCreate() {
        contentView = LayoutInflater.from(context).inflate(layoutID, null);
        dialog = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOutsideTouchable(true);
        dialog.setFocusable(true);
        // A background is needed for outside touches and back to dismiss the popup.
        dialog.setBackgroundDrawable(new ColorDrawable());
        if (getHeight() != 0)
            dialog.setHeight(DisplayUtils.dpToPx(getHeight()));
        if (getWidth() != 0)
            dialog.setWidth(DisplayUtils.dpToPx(getWidth()));
    }

    public void showPopup() {
        onCreate();
        dialog.showAsDropDown(anchor, DisplayUtils.dpToPx(x), DisplayUtils.dpToPx(y));
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public abstract int getWidth();

    public abstract int getHeight();
}
