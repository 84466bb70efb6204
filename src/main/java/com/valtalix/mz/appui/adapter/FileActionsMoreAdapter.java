/*
 * Shows a list of file actions and turns a tapped row into a FileAction call on the listener. Row
 * i takes its text from actionLabels[i] and its icon from actionIcons at the same index. A tap
 * reads the row's text back, closes the dialog if it is showing, and matches the text
 * case-insensitively against string resources to choose the action. The file item and position
 * given to the constructor are passed with every action. Rows labelled share, rename or
 * move-to-safety-vault show their divider, and the others hide it.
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
import com.valtalix.mz.appui.dialog.popup.InfoDialog;

import album.FileItem;

import model.FileAction;

public class FileActionsMoreAdapter extends RecyclerView.Adapter<FileActionsMoreAdapter.FileActionsMoreItemViewHolder>
{
    private String[] actionLabels;
    /**
     * Read in step with actionLabels by index. An entry that holds no resource gives the default
     * -1, which is then passed to setImageResource.
     */
    private TypedArray actionIcons;
    private Context context;
    private InfoDialog.FileActionListener listener;
    private FileItem data;
    private InfoDialog dialog;
    /**
     * The file item's position as supplied by the caller, not a row index. It is handed unchanged
     * to every listener call.
     */
    private int position;

    public FileActionsMoreAdapter(String[] actionLabels, TypedArray actionIcons, Context context, InfoDialog.FileActionListener listener, FileItem fileItem, InfoDialog dialog, int position){
        this.context = context;
        this.actionLabels = actionLabels;
        this.actionIcons = actionIcons;
        this.listener = listener;
        this.data = fileItem;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public int getItemCount()
    {
        // Only the labels decide the row count, so actionIcons needs an entry for each label
        // index.
        return actionLabels.length;
    }


    @Override
    public FileActionsMoreItemViewHolder onCreateViewHolder(ViewGroup parent, int i)
    {
        // Passing parent with false takes layout params from the parent but leaves attaching the
        // view to RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_file_more_action_item, parent, false);
        return new FileActionsMoreItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FileActionsMoreItemViewHolder customViewHolder, int i){
        String fileAction = actionLabels[i];
        customViewHolder.tvFileActionText.setText(fileAction);
        customViewHolder.imgFileAction.setImageResource(actionIcons.getResourceId(i, -1));
        // Labels are compared with the localized resource strings, so they must come from the same
        // resources. For example, a label equal to file_action_rename apart from case shows the
        // divider. INVISIBLE hides the divider but keeps its space, so every row keeps the same
        // height.
        if(fileAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_share)) ||
                fileAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_rename)) ||
                fileAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_move_to_safetey_vault))
        )
            customViewHolder.divider.setVisibility(View.VISIBLE);
        else
            customViewHolder.divider.setVisibility(View.INVISIBLE);
    }

    /**
     * Non-static, so the click handler can use the adapter's dialog, listener, data and position.
     */
    public class FileActionsMoreItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.tvFileActionText)
        TextView tvFileActionText;

        @BindView(R.id.imgFileAction)
        ImageView imgFileAction;

        @BindView(R.id.divider)
        ImageView divider;

        public FileActionsMoreItemViewHolder(View view)
        {
            super(view);
            // Fills the three @BindView fields from view. onBindViewHolder needs them to be set
            // before it runs.
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Works out the action from the text shown in the row rather than from the row's
            // index.
            String selectedAction =  ((TextView)v.findViewById(R.id.tvFileActionText)).getText().toString();
            // The dialog is dismissed before the listener runs, so the listener never sees it
            // still open.
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            // Exactly one branch runs per tap. Text that matches none of the nine resources calls
            // nothing, although the dialog has already been dismissed.
            if(selectedAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_open_in))){
                listener.onAction(FileAction.OPEN_IN, data, position);
            }
            else if(selectedAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_share))){
                listener.onAction(FileAction.SHARE, data, position);
            } else if(selectedAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_select))){
                listener.onAction(FileAction.SELECT, data, position);
            } else if(selectedAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_copy_to))){
                listener.onAction(FileAction.COPY_TO, data, position);
            } else if(selectedAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_move_to))) {
                listener.onAction(FileAction.MOVE_TO, data, position);
            }  else if(selectedAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_rename))) {
                listener.onAction(FileAction.RENAME, data, position);
            } else if(selectedAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_backup_to))) {
                listener.onAction(FileAction.BACKUP, data, position);
            } else if(selectedAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_delete))) {
                listener.onAction(FileAction.DELETE, data, position);
            } else if(selectedAction.equalsIgnoreCase(context.getResources().getString(R.string.file_action_move_to_safetey_vault))) {
                listener.onAction(FileAction.SAFETY_VAULT, data, position);
            }
        }
    }
}
