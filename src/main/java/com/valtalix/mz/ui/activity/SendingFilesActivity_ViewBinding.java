/*
 * Binds SendingFilesActivity to its layout. The constructor finds the toolbar, the warning text,
 * the peer-list RecyclerView and the loading image under source, casts each to its declared type
 * and stores it on the activity. It then sends back-image taps to onBackClick through a debounced
 * listener. unbind nulls those four fields once, and a second call throws.
 */
package com.valtalix.mz.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

import com.valtalix.mz.R;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import androidx.appcompat.widget.Toolbar;

public class SendingFilesActivity_ViewBinding implements Unbinder {
  private SendingFilesActivity target;

    public SendingFilesActivity_ViewBinding(final SendingFilesActivity target, View source) {
    this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // Here tvReceive is filled from tv_receive_desc_warning, not from the tv_receiver_name id
        // the receiving screen uses, so the two activities share a field name but not a view.
        view = Utils.findRequiredView(source, R.id.tv_receive_desc_warning, "field 'tvReceive'");
        target.tvReceive = Utils.castView(view, R.id.tv_receive_desc_warning, "field 'tvReceive'", TextViewCustomFont.class);
        view = Utils.findRequiredView(source, R.id.rv_peer_list, "field 'rvPeerList'");
        target.rvPeerList = Utils.castView(view, R.id.rv_peer_list, "field 'rvPeerList'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.img_loading_files, "field 'imgLoadingFiles'");
        target.imgLoadingFiles = Utils.castView(view, R.id.img_loading_files, "field 'imgLoadingFiles'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.img_back, "method 'onBackClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            // The anonymous listener captures the final target, not the reused local view, so
            // later reassignments of view do not affect it.
            @Override public void doClick(View p0) {
                target.onBackClick(p0);
            }
        });
    }

    @Override
  public void unbind() {
    SendingFilesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
        target.toolbar = null;
        target.tvReceive = null;
        target.rvPeerList = null;
        target.imgLoadingFiles = null;
    }
}
