package com.valtalix.mz.ui.adapter.timelineview;

import android.content.Context;
import android.database.Cursor;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtalix.mz.R;
import com.valtalix.mz.backend.cache.DatabaseUtils;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.MemorySource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Splits cursor rows into sections, each with optional header and footer rows. Each section
 * reserves its own block of VIEW_TYPE_QTY view-type ids.
 */
public class FilesRecyclerViewAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_FOOTER = 1;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;
    public static final int VIEW_TYPE_LOADING = 3;
    public static final int VIEW_TYPE_FAILED = 4;
    /**
     * Block layout is start+0 header, +1 footer, +2 loaded item, +3 loading, +4 failed. The third
     * section added gets 10..14.
     */
    private static final int VIEW_TYPE_QTY = 5;
    private final int mLayoutResourceId;
    private final LinkedHashMap<String, Section> mSections = new LinkedHashMap<>();
    private final HashMap<String, Integer> mSectionViewTypeNumbers = new HashMap<>();
    private final Context mContext;
    private final MemorySource mMemorySource;
    private final SectionedView.FileItemActionListener mFileItemActionListener;
    private FileViewType mFileViewType;
    private int viewTypeCount = 0;
    private SparseBooleanArray mSelectedItems;

    public FilesRecyclerViewAdapter(Cursor cursor, FileViewType fileViewType, int layoutResId, MemorySource memorySource, Context context, SectionedView.FileItemActionListener fileItemActionListener) {
        super(cursor);
        mFileViewType = fileViewType;
        mSelectedItems = new SparseBooleanArray();
        mContext = context;
        mMemorySource = memorySource;
        mFileItemActionListener = fileItemActionListener;
        mLayoutResourceId = layoutResId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Integer resId = null;
        RecyclerView.ViewHolder viewHolder = null;

        for (Map.Entry<String, Integer> entry : mSectionViewTypeNumbers.entrySet()) {
            int sectionStartViewType = entry.getValue();
            // Finds the section whose block holds viewType; 12 falls in the block starting at 10,
            // giving 2, a loaded item.
            if (viewType >= sectionStartViewType && viewType < sectionStartViewType + VIEW_TYPE_QTY) {
                Section section = mSections.get(entry.getKey());
                int viewOfItemType = viewType - sectionStartViewType;
                switch (viewOfItemType) {
                    case VIEW_TYPE_HEADER:
                        resId = section.getHeaderResourceId();
                        if (resId == null)
                            throw new NullPointerException("Missing 'header' resource id");
                        viewHolder = section.getHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
                        break;
                    case VIEW_TYPE_FOOTER:
                        resId = section.getFooterResourceId();
                        if (resId == null)
                            throw new NullPointerException("Missing 'footer' resource id");
                        viewHolder = section.getFooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
                        break;
                    case VIEW_TYPE_ITEM_LOADED:
                        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResourceId(), parent, false);
                        viewHolder = section.getItemViewHolder(view);
                        break;
                    case VIEW_TYPE_LOADING:
                        resId = section.getLoadingResourceId();
                        if (resId == null)
                            throw new NullPointerException("Missing 'loading state' resource id");
                        viewHolder = section.getLoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
                        break;
                    case VIEW_TYPE_FAILED:
                        resId = section.getFailedResourceId();
                        if (resId == null)
                            throw new NullPointerException("Missing 'failed state' resource id");
                        viewHolder = section.getFailedViewHolder(LayoutInflater.from(parent.getContext()).inflate(resId, parent, false));
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid viewType");
                }
                break;
            }
        }

        // Null when no block matches, for example -1 from getItemViewType.
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        int total = 0;

        for (Map.Entry<String, Section> entry : mSections.entrySet()) {
            Section section = entry.getValue();
            if (section.isVisible()) {
                total += section.getSectionItemsTotal();
            }
        }

        return total;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position, int cursorPositionToMove) {
        int offset = 0;
        for (Map.Entry<String, Section> entry : mSections.entrySet()) {
            Section section = entry.getValue();

            if (!section.isVisible()) {
                continue;
            }

            int sectionItemsTotal = section.getSectionItemsTotal();
            if (position >= offset && position <= offset + sectionItemsTotal - 1) {
                Section sectionForPosition = getSectionForPosition(position);
                if (section.hasHeader() && position == offset) {
                    sectionForPosition.onBindHeaderViewHolder(holder);
                } else if (section.hasFooter() && position == (offset + sectionItemsTotal - 1)) {
                    sectionForPosition.onBindFooterViewHolder(holder);
                } else {
                    // For content rows the base class has already moved the cursor to
                    // cursorPositionToMove.
                    IFileMetadata fileMetadata = DatabaseUtils.getFileMetadataAtCurrentCursorPosition(cursor);
                    sectionForPosition.onBindContentViewHolder(holder, position, mFileViewType, fileMetadata, mSelectedItems, cursorPositionToMove);
                }
                return;
            }

            offset += sectionItemsTotal;
        }

        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;

        for (Map.Entry<String, Section> entry : mSections.entrySet()) {
            Section section = entry.getValue();

            if (!section.isVisible()) {
                continue;
            }
            int sectionItemsTotal = section.getSectionItemsTotal();

            if (position >= offset && position <= offset + sectionItemsTotal - 1) {
                int viewType = mSectionViewTypeNumbers.get(entry.getKey());
                if (section.hasHeader() && position == offset) {
                    // Section Header View
                } else if (section.hasFooter() && position == offset + sectionItemsTotal - 1) {
                    viewType++; // Footer
                } else {
                    switch (section.getState()) {
                        case LOADED:
                            viewType += VIEW_TYPE_ITEM_LOADED; // loaded state
                            break;
                        case LOADING:
                            viewType += VIEW_TYPE_LOADING; // loading state
                            break;
                        case FAILED:
                            viewType += VIEW_TYPE_FAILED; // failed state
                            break;
                        default:
                            throw new IllegalStateException("Invalid state");
                    }
                }
                return viewType;
            }

            offset += sectionItemsTotal;
        }

        // -1 for a position outside every visible section.
        return -1;
    }

    public int getSectionItemViewType(int position) {
        int viewType = getItemViewType(position);
        // Block starts are multiples of 5, so the remainder is the type within the section: 12
        // gives 2, loaded item.
        return viewType % 5;
    }

    public Section getSectionForPosition(int position) {
        int offset = 0;

        for (Map.Entry<String, Section> entry : mSections.entrySet()) {
            Section section = entry.getValue();

            if (!section.isVisible()) {
                continue;
            }
            int sectionItemsTotal = section.getSectionItemsTotal();

            if (position >= offset && position <= offset + sectionItemsTotal - 1) {
                return section;
            }

            offset += sectionItemsTotal;
        }

        throw new IndexOutOfBoundsException("Invalid position");
    }

    public LinkedHashMap<String, Section> getSectionsMap() {
        return mSections;
    }

    private int getLayoutResourceId() {
        int layoutId = -1;
        switch (mFileViewType) {
            case LIST_VIEW:
                layoutId = R.layout.item_linear_file_list;
                break;
            case TWO_COLUMN_VIEW:
                layoutId = R.layout.item_grid_two_column_file_list;
                break;
            case FOUR_COLUMN_VIEW:
                layoutId = R.layout.item_grid_four_column_file_list;
                break;
        }
        // -1 for any other view type.
        return layoutId;
    }

    /**
     * Rebuilds one section per map entry and records header positions. Sections follow the map's
     * iteration order. For counts 3 then 2 the list is [0, 4, 7]: headers at 0 and 4, items 1-3
     * and 5-6, and a final entry one past the last item.
     */
    public void createOrUpdateSections(HashMap<String, Pair<Object, Integer>> sectionTitleWithCountList, Cursor cursor) {
        // Only mSections is cleared; view-type numbers keep climbing across rebuilds.
        removeAllSections();
        List<Integer> sectionPositionList = new ArrayList<>();
        sectionPositionList.add(0);
        int totalProgress = 1;
        final Iterator<Map.Entry<String, Pair<Object, Integer>>> iterator = sectionTitleWithCountList.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Pair<Object, Integer>> mapEntry = iterator.next();
            String key = mapEntry.getKey();
            Integer value = mapEntry.getValue().second;
            addSection(new SectionedView(key, value, mLayoutResourceId, mMemorySource, mContext, mFileItemActionListener, cursor));
            sectionPositionList.add(totalProgress + value);
            totalProgress = totalProgress + value + 1;
            // Consumes the caller's map; it is empty afterwards.
            iterator.remove();
        }
        mSectionPositionList = sectionPositionList;
    }

    public void setNoSection(int count, Cursor cursor) {
        removeAllSections();
        // A null list maps list positions one to one onto cursor rows.
        mSectionPositionList = null;
        addSection(new SectionedView(count, mLayoutResourceId, mMemorySource, mContext, mFileItemActionListener, cursor));
    }

    public void addSection(String tag, Section section) {
        mSections.put(tag, section);
        mSectionViewTypeNumbers.put(tag, viewTypeCount);
        viewTypeCount += VIEW_TYPE_QTY;
    }

    public String addSection(Section section) {
        // A random tag keeps untagged sections from replacing each other in the map.
        String tag = UUID.randomUUID().toString();

        addSection(tag, section);

        return tag;
    }

    public void removeAllSections() {
        if (mSections.size() > 0) {
            mSections.clear();
        }
    }

    public void changeToCursor(Cursor cursor) {
        changeCursor(cursor);
    }


    public void setViewType(FileViewType fileViewType) {
        this.mFileViewType = fileViewType;
    }

    public void toggleSelection(int pos) {
        // Only the first selection refreshes every row. Later toggles notify nothing here.
        if (mSelectedItems.size() == 0) {
            notifyDataSetChanged();
        }
        if (mSelectedItems.get(pos, false)) {
            mSelectedItems.delete(pos);

        } else {
            mSelectedItems.put(pos, true);
        }
    }

    public void selectAll() {
        int itemCount = getItemCount();

        for (int i = 0; i < itemCount; i++) {
            // Header positions are never selected.
            if (mSectionPositionList == null || !mSectionPositionList.contains(i)) {
                mSelectedItems.put(i, true);
                notifyItemChanged(i);
            }

        }
    }

    public void clearSelections() {
        mSelectedItems.clear();
    }

    public int getSelectedItemCount() {
        return mSelectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(mSelectedItems.size());
        for (int i = 0; i < mSelectedItems.size(); i++) {
            // Keys are list positions; with sections they are converted to cursor rows.
            int pos = mSectionPositionList == null ? mSelectedItems.keyAt(i) : getCursorPositionToMove(mSelectedItems.keyAt(i));
            items.add(pos);
        }
        return items;
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
