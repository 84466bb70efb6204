/*
 * Immutable progress snapshot for one item and TaskState, with a percentage computed from bytes
 * done over total bytes.
 */
package album;

import album.FileItem;
import model.TaskState;

public class TransferProgress {
	private final FileItem item;
	private final TaskState operation;
	private final int percent;
	private final long bytesDone;
	private final long totalBytes;

	public TransferProgress(FileItem item, TaskState operation) {
		// Passes 0 of 0 bytes, which gives a percent of 0.
		this(item, operation, 0, 0);
	}

	public FileItem getItem() {
		return item;
	}

	public int getPercent() {
		// Caps the result at 99: 1000 of 1000 bytes stores 100 but returns 99.
		return percent < 100 ? percent : 99;
	}

	public TaskState getOperation() {
		return operation;
	}

	public TransferProgress(FileItem item, TaskState operation, long bytesDone, long totalBytes) {
		this.item = item;
		this.operation = operation;
		this.bytesDone = bytesDone;
		this.totalBytes = totalBytes;

		// Uses double division: 250 of 1000 gives 25, 0 of 0 gives NaN and casts to 0, and a
		// positive value over 0 gives Infinity, which casts to Integer.MAX_VALUE and is capped by
		// getPercent.
		this.percent = (int) ((double) bytesDone/(double) totalBytes * 100d);
	}
}
