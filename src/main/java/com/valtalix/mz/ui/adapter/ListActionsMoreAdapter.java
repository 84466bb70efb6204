/*
 * Shows the actions available for a multi-file selection, one label and icon per index. A tapped
 * row is mapped back to a FileAction by comparing its text with string resources. A tap dismisses
 * the hosting popup if it is showing, then reports the action to the listener together with the
 * selected-files list held since construction.
 */
package com.valtalix.mz.ui.adapter;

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
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.ui.dialog.popup.ListPopupWindowDialog;
import com.valtalix.mz.ui.dialog.popup.ListPopupWindowDialog.ActionListener;

import java.util.List;

public class ListActionsMoreAdapter extends RecyclerView.Adapter<ListActionsMoreAdapter.ListActionsMoreItemViewHolder> {

    private String[] actions;
    private Context context;
    private ListPopupWindowDialog dialog;
    private List<FileMetaData> selectedFiles;
    private ActionListener listener;
    private TypedArray icons;

    public ListActionsMoreAdapter(String[] actions, TypedArray icons, Context context, ActionListener listener,
            List<FileMetaData> selectedFiles,
            ListPopupWindowDialog dialog) {
        this.context = context;
        this.actions = actions;
        this.icons = icons;
        this.listener = listener;
        // The list is held by reference and handed to the listener as is when the safety-vault row
        // is tapped.
        this.selectedFiles = selectedFiles;
        this.dialog = dialog;
    }

    @Override
    public ListActionsMoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_more_action_item, parent, false);
        // Every row gets the full parent width and a fixed height taken from the
        // list_footer_height dimension, replacing the height of the inflated layout.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.list_footer_height)));
        return new ListActionsMoreItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListActionsMoreItemViewHolder holder, int position) {
        String action = actions[position];
        holder.tvFileActionText.setText(action);
        // icons must line up index for index with actions. A missing entry yields -1 from
        // getResourceId.
        holder.imgFileAction.setImageResource(icons.getResourceId(position, -1));
        // Unlike the single-file menu, no row here ever shows its divider.
        holder.divider.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return actions.length;
    }

    public class ListActionsMoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.imgFileAction)
        ImageView imgFileAction;
        @BindView(R.id.tvFileActionText)
        TextView tvFileActionText;
        @BindView(R.id.divider)
        ImageView divider;

        public ListActionsMoreItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only two labels lead anywhere: safety vault sends the stored selectedFiles, and
            // select all sends null instead of a list. Any other text only dismisses the popup.
            String action = ((TextView) view.findViewById(R.id.tvFileActionText)).getText().toString();
            // The popup closes before the listener is called, whether or not the label matches an
            // action.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (action.equalsIgnoreCase(
                    context.getResources().getString(R.string.file_action_move_to_safetey_vault))) {
                listener.onAction(FileAction.SAFETY_VAULT, selectedFiles);
            } else if (action.equalsIgnoreCase(context.getResources().getString(R.string.str_select_all))) {
                listener.onAction(FileAction.SELECT_ALL, null);
            }
        }
    }
}
