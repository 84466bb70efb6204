/*
 * Tracks a list of FileItem from one WhatsAppMediaType source, with a running selected count and
 * size. The count starts as the full list length, while the size is whatever the caller passes.
 * After that, only setAllSelected or the two setters change them.
 */
package album;

import java.io.Serializable;
import java.util.List;

import model.WhatsAppMediaType;

public class FileSelection implements Serializable {
    private WhatsAppMediaType source;
    private List<FileItem> items;

    /**
     * Package-private, so classes in album can change it directly, bypassing setSelectedCount.
     */
    int selectedCount;

    private long selectedSize;

    public FileSelection(WhatsAppMediaType source, List<FileItem> items, long selectedSize) {
        this.source = source;
        this.items = items;
        this.selectedCount = items.size();
        this.selectedSize = selectedSize;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public long getSelectedSize() {
        return selectedSize;
    }

    public int getItemCount() {
        return items.size();
    }

    public List<FileItem> getItems() {
        return items;
    }

    public WhatsAppMediaType getSource() {
        return source;
    }

    public boolean hasSelected() {
        return selectedCount > 0;
    }

    // Selects or clears every item and recomputes the selected count and size.
    public void setAllSelected(boolean selected) {
        long size = 0;
        int count = 0;
        // Every item must be a SelectableFileItem, or the cast throws ClassCastException. Example:
        // items of sizes 10, 20 and 30 give count 3 and size 60 when selecting, and 0 and 0 when
        // clearing.
        for (FileItem f :  items) {
            ((SelectableFileItem)f).setSelected(selected);
            if (selected) {
                size += f.getSize();
                count++;
            }
        }
        selectedCount = count;
        selectedSize = size;
    }


    /**
     * Both setters store values as given; nothing checks them against the items.
     */
    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setSelectedSize(long selectedSize) {
        this.selectedSize = selectedSize;
    }
}
