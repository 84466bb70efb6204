/*
 * Shows a list of folder metadata as breadcrumb rows, each with the folder name and an arrow
 * image, and reports taps on a crumb's text to a CrumbClickListener. The list is held by
 * reference, so the rows follow whatever the caller later puts in it once the adapter is notified.
 * The value sent on a tap counts from the end of the list rather than giving the tapped index.
 */
package com.valtalix.mz.ui.adapter;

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
import com.valtalix.mz.backend.model.FileMetaData;

import java.util.List;

public class FolderNavigationBreadCrumbAdapter extends RecyclerView.Adapter<FolderNavigationBreadCrumbAdapter.FolderNavigationBreadCrumbItemViewHolder>  {

    private List<FileMetaData> crumbs;
    private CrumbClickListener listener;
    private Context context;
    /**
     * Overwritten by every onCreateViewHolder call, so it holds only the most recently created
     * holder, not necessarily the one showing the last crumb.
     */
    private FolderNavigationBreadCrumbItemViewHolder lastViewHolder;

    /**
     * Instantiates a new breadcrumb adapter.
     *
     * @param crumbs The list of crumbs should be passed
     * @param listener The listener
     * @param context The context
     */
    public FolderNavigationBreadCrumbAdapter(List<FileMetaData> crumbs, CrumbClickListener listener, Context context) {
        this.crumbs = crumbs;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public FolderNavigationBreadCrumbItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's own params are dropped, and wrap-content
        // params are set in the next step instead.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_navigation_breadcrumb, null);
        convertView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        lastViewHolder = new FolderNavigationBreadCrumbItemViewHolder(convertView);
        return lastViewHolder;
    }

    @Override
    public void onBindViewHolder(FolderNavigationBreadCrumbItemViewHolder viewHolder, int position) {
        // Null or empty crumbs leave a bound row's text and arrow as they were.
        if ((crumbs != null) && !crumbs.isEmpty()) {
            viewHolder.tvBreadCrumb.setText(crumbs.get(position).getName());
            // The last crumb shows no arrow, unless it is the only one
            if ((position == (crumbs.size() - 1)) && (position != 0)) {
                // With three crumbs, only position 2 arrives here. With a single crumb, position 0
                // keeps its arrow.
                viewHolder.imgBreadCrumbArrow.setVisibility(View.GONE);
            } else {
                viewHolder.imgBreadCrumbArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return crumbs.size();
    }

    /**
     * Breadcrumb item view holder
     */
    public class FolderNavigationBreadCrumbItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvBreadCrumb)
        TextView tvBreadCrumb;
        @BindView(R.id.imgBreadCrumbArrow)
        ImageView imgBreadCrumbArrow;

        public FolderNavigationBreadCrumbItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick({R.id.tvBreadCrumb})
        public void moveToItemClick(View view){
            // With 4 crumbs, tapping position 0 sends 4 and tapping position 3 sends 1.
            listener.onCrumbClick(crumbs.size() - getLayoutPosition());
        }

    }

    public interface CrumbClickListener {
        void onCrumbClick(int pos);
    }

}
