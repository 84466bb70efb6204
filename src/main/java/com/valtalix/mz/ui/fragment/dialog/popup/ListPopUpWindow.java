/*
 * Shows a popup holding a list of strings and turns the tapped row into a FileAction for the
 * listener. After the base class inflates and shows the layout, showPopUp binds the list view,
 * fills it with an ArrayAdapter over the given strings and installs an item-click handler. The
 * handler identifies a row by its displayed text compared against string resources, not by its
 * position, so the array may be in any order but its entries must match those resources exactly.
 * Every tap closes the popup, whether or not the text matched an action.
 */
package com.valtalix.mz.ui.fragment.dialog.popup;

import android.content.Context;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;

public class ListPopUpWindow extends PopUpWindowCreator
{
    /**
     * showPopUp uses this without a null check, so any layout passed in must contain
     * lv_file_actions_more.
     */
    @Nullable @BindView(R.id.lv_file_actions_more) ListView lvFileActionsMore;
    private String[] mStringArray;
    private int mItemLayoutResId;
    /**
     * Sizes are in dp; a zero keeps the base class's WRAP_CONTENT size for that dimension.
     */
    private int mHeight = 0, mWidth = 0;
    private ListPopUpWindowListener mListPopUpWindowListener;

    public ListPopUpWindow(int heightInDp, int widthInDp, int layoutResId, Context context,
                           View anchorResId, int xOffset, int yOffset, String[] stringArray,
                           int itemLayoutResId, ListPopUpWindowListener listPopUpWindowListener)
    {
        super(layoutResId, context, anchorResId, xOffset, yOffset);
        this.mHeight = heightInDp;
        this.mWidth = widthInDp;
        this.mStringArray = stringArray;
        this.mItemLayoutResId = itemLayoutResId;
        this.mListPopUpWindowListener = listPopUpWindowListener;
    }

    @Override
    public void showPopUp()
    {
        super.showPopUp();
        ButterKnife.bind(this, mPopUpView);
        // An ArrayAdapter given only a layout id needs that layout to be a TextView, and the click
        // handler relies on this when it casts each row.
        lvFileActionsMore.setAdapter(new ArrayAdapter<>(mContext, mItemLayoutResId, mStringArray));
        lvFileActionsMore.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The cast works only because the adapter's rows are TextViews inflated from
                // mItemLayoutResId.
                String fileActionText = ((TextView) view).getText().toString();
                // For example, a row showing the same text as file_action_rename reaches the
                // RENAME branch. Text that matches none of these resources falls through with no
                // callback.
                if (fileActionText.equals(mContext.getResources().getString(R.string.file_action_open_in)))
                {
                    mListPopUpWindowListener.listAction(FileAction.OPEN_IN);
                }
                else if (fileActionText.equals(mContext.getResources().getString(R.string.file_action_rename)))
                {
                    mListPopUpWindowListener.listAction(FileAction.RENAME);
                }
                else if (fileActionText.equals(mContext.getResources().getString(R.string.file_action_copy_to)))
                {
                    mListPopUpWindowListener.listAction(FileAction.COPY_TO);
                }
                else if (fileActionText.equals(mContext.getResources().getString(R.string.file_action_move_to)))
                {
                    mListPopUpWindowListener.listAction(FileAction.MOVE_TO);
                }
                else if (fileActionText.equals(mContext.getResources().getString(R.string.file_action_compress)))
                {
                    mListPopUpWindowListener.listAction(FileAction.COMPRESS);
                }
                else if (fileActionText.equals(mContext.getResources().getString(R.string.file_action_delete)))
                {
                    mListPopUpWindowListener.listAction(FileAction.DELETE);
                }
                else if (fileActionText.equals(mContext.getResources().getString(R.string.action_add_new_folder)))
                {
                    mListPopUpWindowListener.listAction(FileAction.NEW_FOLDER);
                }
                else if (fileActionText.equals(mContext.getResources().getString(R.string.file_action_decompress)))
                {
                    mListPopUpWindowListener.listAction(FileAction.DECOMPRESS);
                }
                else if (fileActionText.equals(mContext.getResources().getString(R.string.file_action_uninstall_app)))
                {
                    mListPopUpWindowListener.listAction(FileAction.UNINSTALL);
                }

                // Reached after every tap, including one whose text matched no action.
                mPopupWindow.dismiss();
            }
        });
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
        // Returns false before showPopUp has created the window.
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    @Override
    public void dismiss()
    {
        // Does nothing before showPopUp or when the window is already closed.
        if (mPopupWindow != null && mPopupWindow.isShowing())
        {
            mPopupWindow.dismiss();
        }
    }

    public interface ListPopUpWindowListener
    {
        void listAction(FileAction fileAction);
    }
}
