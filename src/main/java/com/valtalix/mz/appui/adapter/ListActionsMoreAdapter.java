/*
 * Fills a popup's action list. Row i shows labels[i] with the icon at index i of the icons array.
 * When a row is tapped, the popup is dismissed and the row's visible text is matched against
 * string resources. The match decides which FileAction is sent to the listener, along with the
 * given file items where the action uses them. Any label that matches neither resource only closes
 * the popup.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.popup.ListPopupWindowDialog;

import album.FileItem;

import java.util.List;

import model.FileAction;

public class ListActionsMoreAdapter extends RecyclerView.Adapter<ListActionsMoreAdapter.ListActionsMoreItemViewHolder> {
    private Context context;
    private ListPopupWindowDialog.ListActionListener listener;
    private String[] labels;
    /**
     * Indexed in parallel with labels. The count comes from labels, so icons needs at least as
     * many entries. getResourceId returns -1 for an entry that is not a resource.
     */
    private TypedArray icons;
    private ListPopupWindowDialog popup;
    private List<FileItem> items;
    public ListActionsMoreAdapter(String[] labels, TypedArray icons, Context context, ListPopupWindowDialog.ListActionListener listener, List<FileItem> items, ListPopupWindowDialog popup) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
        this.listener = listener;
        this.items = items;
        this.popup = popup;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @Override
    public void onBindViewHolder(ListActionsMoreItemViewHolder holder, int position) {
        String label = labels[position];
        holder.tvFileActionText.setText(label);
        holder.imgFileAction.setImageResource(icons.getResourceId(position, -1));
        // The divider is hidden on every row.
        holder.divider.setVisibility(View.INVISIBLE);
    }

    @Override
    public ListActionsMoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_more_action_item, parent, false);
        // Each row takes the full width and a fixed height from the list_footer_height dimension.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.list_footer_height)));
        return new ListActionsMoreItemViewHolder(view);
    }

    public class ListActionsMoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tvFileActionText)
        TextView tvFileActionText;
        @BindView(R.id.imgFileAction)
        ImageView imgFileAction;
        @BindView(R.id.divider)
        ImageView divider;

        public ListActionsMoreItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The action is chosen from the text the row displays, not from its position. A label
            // only triggers an action if it matches one of the string resources below, ignoring
            // case.
            String fileActionText = ((TextView) v.findViewById(R.id.tvFileActionText)).getText().toString();
            // The popup closes before any action runs, including for taps on labels that match no
            // action.
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            if (fileActionText.equalsIgnoreCase(context.getResources().getString(R.string.file_action_move_to_safetey_vault))) {

                listener.onAction(FileAction.SAFETY_VAULT, items);
            }else if (fileActionText.equalsIgnoreCase(context.getResources().getString(R.string.str_select_all))) {

                // SELECT_ALL is sent with null instead of the file items.
                listener.onAction(FileAction.SELECT_ALL, null);
            }

        }
    }
}
