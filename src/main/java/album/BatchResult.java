package album;

import base.AppException;

/**
 * Carries an item batch along with its message.
 */
public class BatchResult extends AppException {
	private final ItemBatch batch;

	public BatchResult(String id, ItemBatch batch) {
		super(id);
		this.batch = batch;
	}

	/** The message is the id of the scan this batch answers. */
	@Override
	public String getTaskId() {
		return getKey();
	}

	public ItemBatch getBatch() {
		return batch;
	}
}
