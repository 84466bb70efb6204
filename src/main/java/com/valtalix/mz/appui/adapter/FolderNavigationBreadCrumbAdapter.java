/*
 * Shows a folder path as a row of breadcrumbs, one per FileItem, each with its name and a
 * separator arrow. The adapter keeps the caller's list by reference and reads it on every count
 * and bind. A tap on a crumb's text reaches moveToItemClick through the generated binding.
 * moveToItemClick hands the listener a number counted back from the end of the list, not the
 * tapped index.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;

import album.FileItem;

import java.util.List;

public class FolderNavigationBreadCrumbAdapter extends RecyclerView.Adapter<FolderNavigationBreadCrumbAdapter.FolderNavigationBreadCrumbItemViewHolder> {
    private List<FileItem> breadCrumbs;
    private FolderNavigationBreadCrumbItemViewHolder currentHolder;
    private Context context;
    private OnCrumbSelectedListener listener;
    public FolderNavigationBreadCrumbAdapter(List<FileItem> breadCrumbs, OnCrumbSelectedListener listener, Context context) {
        this.breadCrumbs = breadCrumbs;
        this.listener = listener;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        return breadCrumbs.size();
    }

    @Override
    public void onBindViewHolder(FolderNavigationBreadCrumbItemViewHolder holder, int position) {
        if (breadCrumbs != null && !breadCrumbs.isEmpty()) {
            if (breadCrumbs.get(position) != null) {
                holder.tvBreadCrumb.setText(breadCrumbs.get(position).getName());
            }
            // The arrow is hidden only on the last crumb of a path with two or more crumbs. With 3
            // crumbs, position 2 hides it. With 1 crumb, position 0 is both first and last, so the
            // arrow stays visible.
            if (position == (breadCrumbs.size() - 1) && position != 0) {
                holder.imgBreadCrumbArrow.setVisibility(View.GONE);
            } else {
                holder.imgBreadCrumbArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public FolderNavigationBreadCrumbItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so no layout params come from the RecyclerView.
        // The next line sets wrap-content params explicitly.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_navigation_breadcrumb, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        // currentHolder is overwritten by each new holder, so it ends up holding only the most
        // recently created one.
        return currentHolder = new FolderNavigationBreadCrumbItemViewHolder(view);
    }

    public class FolderNavigationBreadCrumbItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvBreadCrumb)
        TextView tvBreadCrumb;
        @BindView(R.id.imgBreadCrumbArrow)
        ImageView imgBreadCrumbArrow;

        public FolderNavigationBreadCrumbItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.tvBreadCrumb)
        public void moveToItemClick(View view) {
            // The reported value is the list size minus the tapped position. With 4 crumbs,
            // tapping position 0 reports 4 and tapping position 3 reports 1, so the last crumb is
            // always 1.
            listener.onCrumbSelected(breadCrumbs.size() - getLayoutPosition());
        }
    }

    public interface OnCrumbSelectedListener {
        void onCrumbSelected(int position);
    }
}
