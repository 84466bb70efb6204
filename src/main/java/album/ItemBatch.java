/*
 * Groups file items of one JunkType with a byte total and a flag. The count starts at the list
 * size but can later be changed apart from the list through setCount.
 */
package album;

import album.FileItem;
import model.JunkType;

import java.io.Serializable;
import java.util.List;

public class ItemBatch implements Serializable {
	private List<FileItem> items;
	private JunkType type;
	/**
	 * Package-private and settable, so it can drift away from items.size().
	 */
	int count;
	private long totalSize;
	private boolean flagged = false;

	public ItemBatch(JunkType type, List<FileItem> items, long totalSize) {
		this.type = type;
		this.items = items;
		// A null list fails here with a NullPointerException.
		this.count = items.size();
		this.totalSize = totalSize;
	}

	public List<FileItem> getItems() {
		return items;
	}

	public JunkType getType() {
		return type;
	}

	public int getCount() {
		return count;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * True only while the stored count still matches the current list size, so setCount or a
	 * change to the list can turn it false.
	 */
	public boolean isComplete() {
		return count == items.size();
	}

	public boolean isFlagged() {
		return flagged;
	}

	/**
	 * Tests the stored count, not the list, so a batch holding items whose count was set to 0
	 * reads as empty.
	 */
	public boolean isEmpty() {
		return count == 0;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
