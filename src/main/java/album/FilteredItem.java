/*
 * Wraps a FileItem under the item's own URI and adds a hidden flag and a read-only flag that are
 * fixed at construction.
 */
package album;

import album.FileItem;

public class FilteredItem extends FileItemWrapper {
	private boolean readOnly;
	private boolean hidden2;

	public FilteredItem(FileItem item, boolean hidden, boolean readOnly) {
		super(item, item.getUri());

		this.hidden2 = hidden;
		this.readOnly = readOnly;
	}

	/**
	 * Reports the readOnly constructor argument rather than asking the wrapped item.
	 */
	@Override
	public boolean isSynced() {
		return readOnly;
	}

	public boolean isHidden2() {
		return hidden2;
	}
}
