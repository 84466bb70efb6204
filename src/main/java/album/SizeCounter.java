package album;

import model.FileCategory;

/**
 * A wrapper for aggregated file statistics
 */
public class SizeCounter {
	/**
	 * The byte and count totals are changeable so they can be accumulated in place; the category
	 * is fixed.
	 */
	private final FileCategory fileType;
	private long bytes;
	private long count;

	public SizeCounter(FileCategory fileType, long bytes, long count) {
		this.fileType = fileType;
		this.bytes = bytes;
		this.count = count;
	}

	public long getBytes() {
		return bytes;
	}

	public FileCategory getFileType() {
		return fileType;
	}

	public long getCount() {
		return count;
	}

	/** The byte total: the third constructor argument, which getCount() also returns. */
	public long getTotalSize() {
		return count;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
