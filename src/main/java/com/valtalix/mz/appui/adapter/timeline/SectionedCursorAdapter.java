/*
 * Presents one cursor as a RecyclerView list split into ordered sections, each able to contribute
 * a header, a footer and body rows shown as loaded, loading or failed. Positions are resolved by
 * walking the enabled sections and summing their item counts, and getItemViewType, bindView and
 * getSectionAt all resolve a position this same way. Each section reserves a block of five
 * consecutive view types, and onCreateViewHolder maps that block back to the section and the kind
 * of holder to inflate. A sparse array of adapter positions holds the selection. setSections
 * rebuilds the sections and the list of positions that selectAll skips.
 */
package com.valtalix.mz.appui.adapter.timeline;

import android.content.Context;
import android.database.Cursor;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.cursor.CursorRecyclerAdapter;
import app.media.query.MediaQueryBuilder;

import com.valtalix.mz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import album.FileItem;
import model.ViewMode;

public class SectionedCursorAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    /**
     * Sections keyed by tag. The map's insertion order is the order their rows appear in, and
     * putting an existing tag again keeps its old place.
     */
    private final LinkedHashMap<String, LoadableSection> sections;
    /**
     * First of the five view types reserved per tag: base is header, base+1 footer, base+2 loaded
     * item, base+3 loading and base+4 failed.
     */
    private final HashMap<String, Integer> sectionViewTypes;
    private final int columnCount;
    private final SectionedView.ItemActionListener listener;
    private final Context context;
    /**
     * Selected adapter positions. Deselection deletes the key instead of storing false, so every
     * stored value is true and size() equals the selected count.
     */
    private SparseBooleanArray selectedPositions;
    /**
     * Next unused view type base, advanced by five on each putSection call.
     */
    private int nextViewTypeBase = 0;
    private ViewMode viewMode;

    public SectionedCursorAdapter(Cursor cursor, ViewMode mode, int columnCount, Context context, SectionedView.ItemActionListener listener) {
        super(cursor);
        this.sections = new LinkedHashMap<>();
        this.sectionViewTypes = new HashMap<>();
        this.viewMode = mode;
        this.selectedPositions = new SparseBooleanArray();
        this.context = context;
        this.listener = listener;
        this.columnCount = columnCount;
    }

    /**
     * Item row layout for the current view mode; any mode other than the three listed gives -1.
     */
    private int getLayoutResId() {
        switch (viewMode) {
            case LIST_VIEW:
                return R.layout.item_linear_file_list;
            case TWO_COLUMN_VIEW:
                return R.layout.item_grid_two_column_file_list;
            case FOUR_COLUMN_VIEW:
                return R.layout.item_grid_four_column_file_list;
            default:
                break;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Map.Entry<String, LoadableSection> entry : sections.entrySet()) {
            LoadableSection section = entry.getValue();
            if (!section.isEnabled()) {
                continue;
            }
            count += section.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        // Calculate corresponding positions
        for (Map.Entry<String, LoadableSection> entry : sections.entrySet()) {
            LoadableSection section = entry.getValue();
            if (!section.isEnabled()) {
                continue;
            }
            int itemCount = section.getItemCount();
            if (position >= offset && position <= offset + itemCount - 1) {
                int viewType = sectionViewTypes.get(entry.getKey());
                if (section.hasHeader() && position == offset) {
                    // The first item in this section, header
                    return viewType;
                } else if (section.hasFooter() && position == offset + itemCount - 1) {
                    // The last item in this section, footer
                    return viewType + 1;
                } else {
                    switch (section.getState()) {
                        case LOADED:
                            return viewType + 2;
                        case LOADING:
                            return viewType + 3;
                        case FAILED:
                            return viewType + 4;
                        default:
                            throw new IllegalStateException("Invalid state");
                    }
                }
            }
            offset += itemCount;
        }
        return -1;
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position, int viewType) {
        int offset = 0;
        for (Map.Entry<String, LoadableSection> entry : sections.entrySet()) {
            LoadableSection section = entry.getValue();
            if (!section.isEnabled()) {
                continue;
            }
            int itemCount = section.getItemCount();
            if (position >= offset && position <= offset + itemCount - 1) {
                // Scans again from the first section and lands on the same section as the
                // enclosing loop.
                LoadableSection fileSection = getSectionAt(position);

                if (section.hasHeader() && position == offset) {
                    section.bindHeaderViewHolder(holder);
                    return;
                } else if (section.hasFooter() && position == offset + itemCount - 1) {
                    // The last item in this section, footer
                    section.bindFooterViewHolder(holder);
                    return;
                }

                final FileItem fileItem = MediaQueryBuilder.getInstance().readItem(cursor);
                fileSection.bindViewHolder(holder, position, viewMode, fileItem, selectedPositions, viewType);

                return;
            }
            offset += itemCount;
        }

        throw new IndexOutOfBoundsException("Invalid position");
    }
    /**
     * Add a section
     *
     * @param section a section
     * @return id of new section
     */
    public String addSection(LoadableSection section) {
        // A random UUID tag makes each call add a new section instead of replacing one; putSection
        // with the returned tag replaces it in place.
        String tag = UUID.randomUUID().toString();
        putSection(tag, section);
        return tag;
    }

    /**
     * Put a section into list of sections
     *
     * @param section the section
     * @param tag     tag of this section
     */
    public void putSection(String tag, LoadableSection section) {
        // Put to Map of sections
        sections.put(tag, section);
        // Put a ViewType for a section
        // Each section reserves five ViewTypes: header, footer, item, loading and failed
        sectionViewTypes.put(tag, nextViewTypeBase);
        // Prepare next ViewType
        nextViewTypeBase += 5;
    }

    /**
     * Change cursor data
     *
     * @param cursor the cursor
     */
    public void updateCursor(Cursor cursor) {
        changeCursor(cursor);
    }

    public void clearSelections() {
        // Does not notify the adapter, so rows keep their selected look until they are rebound.
        selectedPositions.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        for (Map.Entry<String, Integer> entry : sectionViewTypes.entrySet()) {
            if (viewType >= entry.getValue() && viewType < entry.getValue() + 5) {
                LoadableSection section = sections.get(entry.getKey());

                switch (viewType - entry.getValue()) {
                    case 0:
                        // Create a ViewHolder for header
                        Integer headerId = section.getHeaderId();
                        if (headerId != null) {
                            holder = section.createHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(headerId, parent, false));
                        } else {
                            throw new NullPointerException("Missing 'header' resource id");
                        }
                        break;
                    case 1:
                        // Create a ViewHolder for footer
                        Integer footerId = section.getFooterId();
                        if (footerId != null) {
                            holder = section.createFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(footerId, parent, false));
                        } else {
                            throw new NullPointerException("Missing 'footer' resource id");
                        }
                        break;
                    case 2:
                        holder = section.createItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false));
                        break;
                    case 3:
                        // Create a ViewHolder for loading state
                        Integer loadingId = section.getLoadingId();
                        if (loadingId != null) {
                            holder = section.createLoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(loadingId, parent, false));
                        } else {
                            throw new NullPointerException("Missing 'loading state' resource id");
                        }
                        break;
                    case 4:
                        // Create a ViewHolder for failed state
                        Integer failedId = section.getFailedId();
                        if (failedId != null) {
                            holder = section.createFailedViewHolder(LayoutInflater.from(parent.getContext()).inflate(failedId, parent, false));
                        } else {
                            throw new NullPointerException("Missing 'failed state' resource id");
                        }
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid viewType");
                }
            }
        }

        return holder;
    }

    /**
     * Replaces every section with one SectionedView per map entry, sized by the pair's second
     * value and reading from the given cursor. The selection is cleared first because its
     * positions refer to the old layout. Sections are added in HashMap iteration order, which
     * follows neither key nor insertion order.
     */
    public void setSections(HashMap<String, Pair<Object, Integer>> sections, Cursor cursor, boolean showMoreOptions) {
        clearSelections();
        clearSections();
        // insertedPositions starts with 0 and gains offset+size for each section, then offset
        // moves past the section plus one slot: sizes 3 then 2 give 0, 4 and 7.
        int offset = 1;
        List<Integer> insertedPositions = new ArrayList<Integer>();
        insertedPositions.add(0);
        Iterator<Map.Entry<String, Pair<Object, Integer>>> iterator = sections.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Pair<Object, Integer>> entry = iterator.next();
            String key = entry.getKey();
            Integer size = entry.getValue().second;
            SectionedView section = new SectionedView(key, size, this.columnCount, context, this.listener, cursor, showMoreOptions);
            addSection(section);
            insertedPositions.add(offset + size);
            offset += size + 1;
            // Removes the entry from the caller's map, so that map is empty when this returns.
            iterator.remove();
        }
        this.insertedPositions = insertedPositions;
    }

    /**
     * Uses the same offset walk as getItemViewType to return the enabled section holding position,
     * and throws IndexOutOfBoundsException when none does.
     */
    public LoadableSection getSectionAt(int position) {
        int offset = 0;
        for (Map.Entry<String, LoadableSection> entry : sections.entrySet()) {
            LoadableSection section = entry.getValue();
            if (!section.isEnabled()) {
                continue;
            }
            int itemCount = section.getItemCount();
            if (position >= offset && position <= offset + itemCount - 1) {
                return section;
            }
            offset += itemCount;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }


    /**
     * SparseBooleanArray keeps its keys sorted, so positions come out ascending. They pass through
     * getAdjustedPosition once setSections has set insertedPositions, and are returned raw before
     * that.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> positions = new ArrayList<Integer>(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); i++) {
            positions.add(insertedPositions == null ? selectedPositions.keyAt(i) : getAdjustedPosition(selectedPositions.keyAt(i)));
        }
        return positions;
    }

    public void clearSections() {
        if (this.sections.size() > 0) {
            this.sections.clear();
        }
    }

    /**
     * Selects each position below getItemCount that is not listed in insertedPositions, then
     * redraws all rows. contains scans the list each time, so the cost grows with items times
     * sections.
     */
    public void selectAll() {
        for (int i = 0; i < getItemCount(); i++) {
            if (this.insertedPositions == null || !this.insertedPositions.contains(i)) {
                this.selectedPositions.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Marks position selected without notifying the adapter.
     */
    public void selectItem(int position) {
        this.selectedPositions.put(position, true);
    }

    /**
     * Apart from the full refresh on the first selection, nothing is notified, so the clicked row
     * needs its own update to show the change.
     */
    public void toggleSelection(int clickedPosition) {
        // if no item is selected, means we are going for selection now. So, refresh all
        if (selectedPositions.size() == 0) {
            notifyDataSetChanged();
        }
        if (selectedPositions.get(clickedPosition, false)) {
            selectedPositions.delete(clickedPosition);
        } else {
            selectedPositions.put(clickedPosition, true);
        }
    }

    /**
     * Holder for section headers that only wraps the given view.
     */
    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         *
         * @param view the view
         */
        public SectionHeaderViewHolder(View view) {
            super(view);
        }
    }

}
