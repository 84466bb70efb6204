/*
 * Copies an IFileItem into a FileItem and adds three flags: selected starts true, scanned is set
 * once by markScanned and never cleared, and pinned is fixed at construction.
 */
package album;

import files.IFileItem;

public class SelectableFileItem extends FileItem {
    private boolean scanned;
    private boolean selected = true;
    private boolean pinned = false;

    public SelectableFileItem(IFileItem f, boolean pinned) {
        super(f, f.getUri());
        this.pinned = pinned;
        scanned = false;
    }

    public boolean isScanned() {
        return scanned;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void markScanned() {
        this.scanned = true;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
