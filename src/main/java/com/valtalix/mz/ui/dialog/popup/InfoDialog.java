/*
 * Shows a bottom sheet for one file: its name, a thumbnail, and a list of actions built from the
 * action names and icons passed in. onCreate builds the view and hands the actions, icons,
 * listener, file and position to FileActionsMoreAdapter together with this dialog. It then loads
 * the thumbnail with Picasso and styles the window. The info button reports FileAction.INFO for
 * the same file and position through the listener; the list rows are left to the adapter, which
 * receives the same listener.
 */
package com.valtalix.mz.ui.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.icon.FileIconProvider;
import com.valtalix.mz.ui.adapter.FileActionsMoreAdapter;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class InfoDialog extends Dialog {
    @BindView(R.id.lvFileActionsMore)
    RecyclerView lvFileActionsMore;
    @BindView(R.id.tvFileName)
    TextViewCustomFont tvFileName;
    @BindView(R.id.imgFile)
    ImageView imgFile;
    private FileActionsMoreAdapter adapter;
    private Context context;
    private String[] actions;
    private TypedArray icons;
    private ActionListener listener;
    private FileMetaData file;
    private int position;

    public InfoDialog(Context context, String[] actions, TypedArray icons, ActionListener listener, FileMetaData file, int position) {
        super(context);
        this.context = context;
        this.actions = actions;
        this.icons = icons;
        this.listener = listener;
        this.file = file;
        this.position = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window rejects feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_popup);
        // Binding looks up views in the dialog's window, so it only works after setContentView.
        ButterKnife.bind(this);
        adapter = new FileActionsMoreAdapter(actions, icons, context, listener, file, this, position);
        lvFileActionsMore.setLayoutManager(new LinearLayoutManager(context));
        lvFileActionsMore.setAdapter(adapter);
        tvFileName.setText(file.getName());
        // Cancels any load still aimed at imgFile before starting a new one for this file.
        Picasso.with(context).cancelRequest(imgFile);
        // The file-type icon shows while the thumbnail loads. fit waits for imgFile's measured
        // size and scales into it, and the tag lets requests be paused or cancelled as a group by
        // that name.
        Picasso.with(context).load(StorageManager.getInstance().getThumbnail(file)).placeholder(FileIconProvider.getInstance().getIconResource(file)).fit().centerCrop()
                .priority(Picasso.Priority.HIGH).tag("MemoryZone").into(imgFile, new Callback() {
            @Override
            public void onSuccess() {
                imgFile.setVisibility(View.VISIBLE);
            }

            // On a failed load, the view gets the same file-type icon that served as placeholder;
            // both outcomes make imgFile visible.
            @Override
            public void onError() {
                imgFile.setVisibility(View.VISIBLE);
                imgFile.setImageResource(FileIconProvider.getInstance().getIconResource(file));
            }
        });
        Window window = getWindow();
        // Full width and content height, anchored at the bottom with the area behind dimmed to
        // 0.8. The transparent background removes the default dialog frame so the layout's own
        // background shows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.8f;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        setCancelable(false);
        // This call comes after setCancelable(false), and the framework's
        // setCanceledOnTouchOutside(true) switches cancelable back on, so outside touches close
        // the dialog.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Closes the dialog before telling the listener, passing back the file and position given at
     * construction.
     */
    @OnClick(R.id.imgInfo)
    public void onInfoClick(View view) {
        dismiss();
        listener.onAction(FileAction.INFO, file, position);
    }

    /**
     * Calling dismiss after super closes the dialog even if the cancelable state stops super from
     * doing so.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    public interface ActionListener {
        void onAction(FileAction action, FileMetaData file, int position);
    }
}
