/*
 * Lists media groups for the collapsed timeline. Each row is a header with a date label, an item
 * count and a group checkbox, above a horizontal strip of file cells. Every row gets its own
 * WhatsAppMediaRVAdapter with this adapter as its SelectionListener, and all strips share one
 * RecycledViewPool. Selection flows both ways: a header tap selects or clears every cell in its
 * group, and a cell tap makes the group recompute its checked state. Either path ends in
 * GroupClickListener.onGroupClick with the group index.
 */
package com.valtalix.mz.appui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.fragments.WhatsAppCleanTimelineCollapsedFragment;

import album.SelectableFileItem;

import album.FileItem;

import java.util.List;

public class WhatsAppCleanTimelineCollapsedAdapter extends RecyclerView.Adapter<WhatsAppCleanTimelineCollapsedAdapter.ViewHolder> implements WhatsAppMediaRVAdapter.SelectionListener
{
    List<WhatsAppCleanTimelineCollapsedFragment.MediaGroup> groups;
    private Context context;
    private GroupClickListener listener;
    /**
     * Shared by every inner strip, so cell holders scrolled out of one group can be reused by
     * another.
     */
    RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    public WhatsAppCleanTimelineCollapsedAdapter(Context context, GroupClickListener listener)
    {
        this.listener = listener;
        this.context = context;
    }

    public interface GroupClickListener
    {
        void onGroupClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        @BindView(R.id.rvWMediaCollapsed)
        RecyclerView rvWMediaCollapsed;

        @BindView(R.id.cbSelect)
        CheckBox cbSelect;

        @BindView(R.id.tvDate)
        TextView tvDate;

        @BindView(R.id.clHeader)
        ConstraintLayout clHeader;

        @BindView(R.id.tvNoOfItems)
        TextView tvNoOfItems;

        WhatsAppCleanTimelineCollapsedFragment.MediaGroup group;
        int position;

        public ViewHolder(View view)
        {
            super(view);
            ButterKnife.bind(this, view);
            // The checkbox only mirrors the group state. Clicks land on clHeader, which toggles
            // the group.
            cbSelect.setClickable(false);
            clHeader.setOnClickListener(this);
        }

        public void bind(WhatsAppCleanTimelineCollapsedFragment.MediaGroup group, int position)
        {
            this.group = group;
            this.position = position;
            tvDate.setText(group.getLabel());
            tvNoOfItems.setText(context.getString(R.string.d_items, this.group.getItems().size()));
            cbSelect.setChecked(this.group.isChecked());

            WhatsAppMediaRVAdapter adapter = (WhatsAppMediaRVAdapter) rvWMediaCollapsed.getAdapter();
            // Passes this row's index along, so each cell reports the group position, not its own,
            // when tapped.
            adapter.setItems(this.group.getItems(), position);
        }

        @Override
        public void onClick(View v)
        {
            // selectAll on the inner adapter changes the cell flags without notifying it, so those
            // checkboxes refresh on the next bind. The group flag is set after the items.
            boolean newSelect = !group.isChecked();

            WhatsAppMediaRVAdapter adapter = (WhatsAppMediaRVAdapter) rvWMediaCollapsed.getAdapter();
            adapter.selectAll(newSelect);
            group.setChecked(newSelect);

            listener.onGroupClick(position);
        }
    }

    private int getLayoutId()
    {
        return R.layout.item_whatsapp_media_collapsed;
    }

    @Override
    public void onItemSelected(boolean selected, int position)
    {
        // The cell's own flag was already flipped before this call. refreshChecked lets the group
        // re-derive its checkbox state before the listener is told.
        this.groups.get(position).refreshChecked();
        this.listener.onGroupClick(position);
    }

    @Override
    public int getItemCount()
    {
        return groups != null ? groups.size() : 0;
    }

    public int getSelectedCount()
    {
        // A checked group counts all its items without inspecting each one. Otherwise only cells
        // marked selected count. For example, a checked group of 4 plus an unchecked group of 5
        // with 2 selected gives 6. A null list yields 0.
        int count = 0;
        if(groups != null)
        {
            for (WhatsAppCleanTimelineCollapsedFragment.MediaGroup group : groups)
            {
                if (group.isChecked()) count += group.getItems().size();
                else
                    for (FileItem item : group.getItems()) if (((SelectableFileItem) item).isSelected()) count++;
            }
        }
        return count;
    }

    public int getTotalCount()
    {
        int count = 0;
        // Unlike getSelectedCount, this reads groups without a null check, so setGroups must have
        // run first.
        for (WhatsAppCleanTimelineCollapsedFragment.MediaGroup group : groups) count += group.getItems().size();
        return count;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.bind(groups.get(position), position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);

        RecyclerView rvWMediaCollapsed = view.findViewById(R.id.rvWMediaCollapsed);
        rvWMediaCollapsed.setRecycledViewPool(viewPool);
        // With no item animator, the notifyDataSetChanged from setItems redraws the strip without
        // change animations.
        rvWMediaCollapsed.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        rvWMediaCollapsed.setLayoutManager(layoutManager);

        // This adapter goes in as both constructor arguments and receives each cell tap through
        // onItemSelected.
        WhatsAppMediaRVAdapter mediaAdapter = new WhatsAppMediaRVAdapter(context, this, this);

        rvWMediaCollapsed.setAdapter(mediaAdapter);

        rvWMediaCollapsed.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                // Shows the next arrow unless the last item is fully in view. With 6 cells, a last
                // completely visible index of 5 gives 6 == 5 + 1 and hides it.
                ImageView nextImage = view.findViewById(R.id.imgNext);
                int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();

                if(mediaAdapter.getItemCount() == lastVisible+1) nextImage.setVisibility(View.GONE);
                else nextImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) { }
        });

        return new ViewHolder(view);
    }


    public void setGroups(List<WhatsAppCleanTimelineCollapsedFragment.MediaGroup> groups)
    {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void selectAll(boolean selectAll)
    {
        int groupCount = getItemCount();
        for (int i = 0; i < groupCount; i++)
        {
            // Sets the group flag and every item flag, then rebinds all rows so headers and strips
            // show the new state.
            groups.get(i).setChecked(selectAll);
            for (FileItem item : groups.get(i).getItems())
                ((SelectableFileItem) item).setSelected(selectAll);
        }
        notifyDataSetChanged();
    }
}
