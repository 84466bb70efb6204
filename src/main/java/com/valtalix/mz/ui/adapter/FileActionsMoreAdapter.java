/*
 * Shows a list of actions for one file, each row a label from actions paired with the icon at the
 * same index in icons. A tap on a row is turned back into a FileAction by matching the row's text
 * against string resources. The tap first dismisses the hosting dialog if it is showing, then
 * calls the listener with the action, the file and the position given to the constructor.
 * Everything the adapter needs is fixed at construction, and it keeps no selection state of its
 * own.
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
import com.valtalix.mz.ui.dialog.popup.InfoDialog;
import com.valtalix.mz.ui.dialog.popup.InfoDialog.ActionListener;

public class FileActionsMoreAdapter extends RecyclerView.Adapter<FileActionsMoreAdapter.FileActionsMoreItemViewHolder> {

    private String[] actions;
    private Context context;
    private InfoDialog dialog;
    private FileMetaData file;
    private ActionListener listener;
    private TypedArray icons;
    /**
     * Position passed in by the caller. onClick sends this stored value, not the index of the
     * tapped row.
     */
    private int position;

    public FileActionsMoreAdapter(String[] actions, TypedArray icons, Context context, ActionListener listener,
            FileMetaData file,
            InfoDialog dialog, int position) {
        this.context = context;
        this.actions = actions;
        this.icons = icons;
        this.listener = listener;
        this.file = file;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public FileActionsMoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_more_action_item, parent, false);
        return new FileActionsMoreItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileActionsMoreItemViewHolder holder, int position) {
        // actions and icons are both read at the row index, so they must be the same length and in
        // the same order. getResourceId gives -1 when icons holds no resource at that index.
        String action = actions[position];
        holder.tvFileActionText.setText(action);
        holder.imgFileAction.setImageResource(icons.getResourceId(position, -1));
        // A divider is shown only under the share, rename and safety-vault rows. Every other row's
        // divider is INVISIBLE, so it still takes up its layout space.
        if (action.equalsIgnoreCase(context.getResources().getString(R.string.file_action_share)) ||
                action.equalsIgnoreCase(context.getResources().getString(R.string.file_action_rename)) ||
                action.equalsIgnoreCase(
                        context.getResources().getString(R.string.file_action_move_to_safetey_vault))) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return actions.length;
    }

    public class FileActionsMoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.imgFileAction)
        ImageView imgFileAction;
        @BindView(R.id.tvFileActionText)
        TextView tvFileActionText;
        @BindView(R.id.divider)
        ImageView divider;

        public FileActionsMoreItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The action is recovered from the displayed text. A label in actions that matches
            // none of the string resources below, even ignoring case, does nothing beyond
            // dismissing the dialog.
            String action = ((TextView) view.findViewById(R.id.tvFileActionText)).getText().toString();
            // Dismissal happens before any dispatch and whether or not the text matches an action.
            // A null dialog, or one that is already hidden, is skipped.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // The checks run in order and the first match wins. For example, a label equal to the
            // open-in resource makes the listener receive OPEN_IN with the stored file and
            // position.
            if (action.equalsIgnoreCase(context.getResources().getString(R.string.file_action_open_in))) {
                listener.onAction(FileAction.OPEN_IN, file, position);
            } else if (action.equalsIgnoreCase(context.getResources().getString(R.string.file_action_share))) {
                listener.onAction(FileAction.SHARE, file, position);
            } else if (action.equalsIgnoreCase(context.getResources().getString(R.string.file_action_select))) {
                listener.onAction(FileAction.SELECT, file, position);
            } else if (action.equalsIgnoreCase(context.getResources().getString(R.string.file_action_copy_to))) {
                listener.onAction(FileAction.COPY_TO, file, position);
            } else if (action.equalsIgnoreCase(context.getResources().getString(R.string.file_action_move_to))) {
                listener.onAction(FileAction.MOVE_TO, file, position);
            } else if (action.equalsIgnoreCase(context.getResources().getString(R.string.file_action_rename))) {
                listener.onAction(FileAction.RENAME, file, position);
            } else if (action.equalsIgnoreCase(context.getResources().getString(R.string.file_action_backup_to))) {
                listener.onAction(FileAction.BACKUP, file, position);
            } else if (action.equalsIgnoreCase(context.getResources().getString(R.string.file_action_delete))) {
                listener.onAction(FileAction.DELETE, file, position);
            } else if (action.equalsIgnoreCase(
                    context.getResources().getString(R.string.file_action_move_to_safetey_vault))) {
                listener.onAction(FileAction.SAFETY_VAULT, file, position);
            }
        }
    }
}
