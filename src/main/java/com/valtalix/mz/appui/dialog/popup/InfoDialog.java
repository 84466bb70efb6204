/*
 * A bottom-anchored dialog for one file. It shows the file's name, a thumbnail loaded with
 * Picasso, and a list of actions that FileActionsMoreAdapter builds from the labels and icons
 * arrays. The constructor only stores its inputs, and onCreate does all the setup: it inflates the
 * layout, binds views, builds the adapter, starts the thumbnail load and styles the window. The
 * info icon closes the dialog and reports FileAction.INFO, the file and the type to the
 * FileActionListener, which the adapter also receives.
 */
package com.valtalix.mz.appui.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.StorageManager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.adapter.FileActionsMoreAdapter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import album.FileItem;

import model.FileAction;

import app.util.FileIconProvider;

public class InfoDialog extends Dialog {
    private Context context;
    @BindView(R.id.tvFileName)
    TextViewCustomFont tvFileName;
    @BindView(R.id.lvFileActionsMore)
    RecyclerView lvFileActionsMore;

    @BindView(R.id.imgFile)
    ImageView imgFile;

    private String[] labels;
    private TypedArray icons;
    private FileActionListener listener;
    private FileActionsMoreAdapter adapter;
    private FileItem file;
    /**
     * Passed unchanged to the adapter and back through onAction.
     */
    private int type;

    public InfoDialog(Context context, String[] labels, TypedArray icons,
                      FileActionListener listener, FileItem file, int type) {
        super(context);
        this.context = context;
        this.labels = labels;
        this.icons = icons;
        this.listener = listener;
        this.file = file;
        this.type = type;
    }


    @Override
    public void onBackPressed() {
        // The base handler closes the dialog only when it is cancelable, so the explicit dismiss()
        // makes the back key close it in any case.
        super.onBackPressed();
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; the platform rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_popup);
        // Needs the content view set above; the bound views are required, so a layout without them
        // throws here.
        ButterKnife.bind(this);
        // The adapter gets this dialog along with the listener, file and type.
        adapter = new FileActionsMoreAdapter(labels, icons, context, listener, file, this, type);
        lvFileActionsMore.setLayoutManager(new LinearLayoutManager(context));
        lvFileActionsMore.setAdapter(adapter);
        tvFileName.setText(file.getName());
        // Drops any earlier pending load into imgFile before the new request starts.
        Picasso.with(context).cancelRequest(imgFile);
        // The file's type icon shows while loading. On error the same icon is set explicitly, and
        // both callbacks make imgFile visible, so it never stays blank.
        Picasso.with(context).load(StorageManager2.getInstance().getFileUri(file))
                .placeholder(FileIconProvider.getInstance().getIcon(file))
                .fit()
                .centerCrop()
                .priority(Picasso.Priority.HIGH)
                .tag("MemoryZone")
                .into(imgFile, new Callback() {
                    @Override
                    public void onSuccess() {
                        imgFile.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        imgFile.setVisibility(View.VISIBLE);
                        imgFile.setImageResource(FileIconProvider.getInstance().getIcon(file));
                    }
                });

        Window window = getWindow();
        // Full width and only as tall as its content. The transparent background lets the layout's
        // own shapes show.
        window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // dimAmount runs from 0 to 1; 0.8 darkens the screen behind heavily while the sheet sits
        // at the bottom.
        wlp.dimAmount = 0.8f;
        wlp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(wlp);
        setCancelable(false);
        // A touch outside the window closes the dialog; the back key goes through onBackPressed
        // above.
        setCanceledOnTouchOutside(true);

    }

    @OnClick(R.id.imgInfo)
    public void onInfoClick(View view) {
        // The dialog is closed before the listener handles INFO for this file and type.
        dismiss();
        listener.onAction(FileAction.INFO, file, type);
    }

    public interface FileActionListener {
        void onAction(FileAction action, FileItem file, int type);
    }
}
