/*
 * Shows media files grouped into date sections. Each row has a header with the date, the item
 * count and a checkbox, and a horizontal nested list of the section's files driven by a
 * WhatsAppMediaRVAdapter. Selection flows both ways. Tapping a header toggles the section and all
 * its files through the nested adapter. Selection changes inside a nested list come back through
 * onSelectionChanged, which refreshes the section's state. Both paths end by telling the
 * OnSectionClickListener the section index. Counts are derived on demand from the section and
 * ItemStatus selection flags.
 */
package com.valtalix.mz.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.data.FileMetaData;
import com.valtalix.mz.backend.model.ItemStatus;
import com.valtalix.mz.ui.fragments.WhatsAppCleanTimelineCollapsedFragment;

import java.util.List;

public class WhatsAppCleanTimelineCollapsedAdapter
        extends RecyclerView.Adapter<WhatsAppCleanTimelineCollapsedAdapter.ViewHolder>
        implements WhatsAppMediaRVAdapter.SelectionListener {

    /**
     * Null until setSections is called; getItemCount treats null as an empty list.
     */
    List<WhatsAppCleanTimelineCollapsedFragment.CleanSection> sections;
    private OnSectionClickListener listener;
    private Context context;
    /**
     * One pool shared by every nested list, so file item views can be reused across sections.
     */
    RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();

    public WhatsAppCleanTimelineCollapsedAdapter(
            Context context, OnSectionClickListener listener) {
        super();
        this.listener = listener;
        this.context = context;
    }

    public void setSections(List<WhatsAppCleanTimelineCollapsedFragment.CleanSection> sections) {
        this.sections = sections;
        // Full refresh; every section row is rebound with its new items.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(getItemLayoutId(), parent, false);
        RecyclerView mediaRecyclerView = (RecyclerView) itemView.findViewById(R.id.rvWMediaCollapsed);
        // Pool, animator, layout manager and adapter are set once per created row; bind only swaps
        // the nested adapter's items.
        mediaRecyclerView.setRecycledViewPool(viewPool);
        mediaRecyclerView.setItemAnimator(null);
        final LinearLayoutManager layoutManager =
                new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mediaRecyclerView.setLayoutManager(layoutManager);
        // Receives this outer adapter, which implements WhatsAppMediaRVAdapter.SelectionListener,
        // so selection changes in the nested list reach onSelectionChanged.
        final WhatsAppMediaRVAdapter mediaAdapter = new WhatsAppMediaRVAdapter(context, this, this);
        mediaRecyclerView.setAdapter(mediaAdapter);
        mediaRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // hide the "next" arrow once the last item has been reached
                ImageView imgNext = (ImageView) itemView.findViewById(R.id.imgNext);
                // With 10 items and the last fully visible index 9, 9 + 1 equals 10 and the arrow
                // is hidden. If no item is fully visible the method gives -1, so the arrow stays
                // visible unless the list is empty.
                int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (mediaAdapter.getItemCount() == lastPosition + 1) {
                    imgNext.setVisibility(View.GONE);
                } else {
                    imgNext.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}
        });
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(sections.get(position), position);
    }

    @Override
    public int getItemCount() {
        return sections != null ? sections.size() : 0;
    }

    /**
     * Counts every item in every section whatever its selection; it iterates sections directly, so
     * setSections must have run first.
     */
    public int getTotalChildCount() {
        int sum = 0;
        for (WhatsAppCleanTimelineCollapsedFragment.CleanSection section : sections) {
            sum += section.getItems().size();
        }
        return sum;
    }

    public int getSelectedChildCount() {
        int sum = 0;
        if (sections != null) {
            for (WhatsAppCleanTimelineCollapsedFragment.CleanSection section : sections) {
                // A selected section counts all its items without looking at each child; otherwise
                // only children whose flag is set count. For example, section A selected with 5
                // items plus section B unselected with 2 of 4 selected gives 7.
                if (section.isSelected()) {
                    sum += section.getItems().size();
                } else {
                    for (FileMetaData child : section.getItems()) {
                        // Items must implement ItemStatus, otherwise the cast throws
                        // ClassCastException.
                        if (((ItemStatus) child).isSelected()) {
                            sum++;
                        }
                    }
                }
            }
        }
        return sum;
    }



    /**
     * Sets the flag on each section and on each of its items, then rebinds all rows so header
     * checkboxes and nested lists show the new state.
     */
    public void setAllSelected(boolean checked) {
        int mDataSize = getItemCount();
        for (int i =0;i<mDataSize;i++){
            sections.get(i).setSelected(checked);
            for (FileMetaData info : sections.get(i).getItems()) {
                ((ItemStatus) info).setSelected(checked);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(boolean isAllSelected, int position) {
        // The position is the section index the nested adapter received through setItems in bind.
        // The section recomputes its own flag from its items before the listener is told.
        sections.get(position).refreshSelection();
        listener.onSectionClick(position);
    }

    private int getItemLayoutId() {
        return R.layout.item_whatsapp_media_collapsed;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.clHeader)
        ConstraintLayout clHeader;

        @BindView(R.id.cbSelect)
        CheckBox cbSelect;

        @BindView(R.id.tvDate)
        TextView tvDate;

        @BindView(R.id.tvNoOfItems)
        TextView tvNoOfItems;

        @BindView(R.id.rvWMediaCollapsed)
        RecyclerView rvWMediaCollapsed;

        WhatsAppCleanTimelineCollapsedFragment.CleanSection section;
        int position;

        public ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The checkbox only reflects state; taps are handled by the header via onClick so the
            // toggle logic runs in one place.
            cbSelect.setClickable(false);
            clHeader.setOnClickListener(this);
        }

        public void bind(WhatsAppCleanTimelineCollapsedFragment.CleanSection section, int position) {
            this.section = section;
            this.position = position;
            tvDate.setText(section.getDate());
            // The count is the section's item list size, inserted into the d_items string.
            tvNoOfItems.setText(context.getString(R.string.d_items, section.getItems().size()));
            cbSelect.setChecked(section.isSelected());
            ((WhatsAppMediaRVAdapter) rvWMediaCollapsed.getAdapter())
                    .setItems(section.getItems(), position);
        }

        @Override
        public void onClick(View v) {
            // Toggles from the section's current flag. The nested adapter updates the children
            // first, then the section flag is set to match, and only then is the listener notified
            // with the stored position.
            boolean selectAll = !section.isSelected();
            ((WhatsAppMediaRVAdapter) rvWMediaCollapsed.getAdapter()).setAllSelected(selectAll);

            section.setSelected(selectAll);

            listener.onSectionClick(position);
        }
    }

    public static interface OnSectionClickListener {
        void onSectionClick(int position);
    }
}
