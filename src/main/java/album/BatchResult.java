package album;

import base.AppException;

/**
 * Carries an item batch along with its message.
 */
public class BatchResult extends AppException {
	private final ItemBatch batch;

	public BatchResult(String message, ItemBatch batch) {
		super(message);
		this.batch = batch;
	}

	public ItemBatch getBatch() {
		return batch;
	}
}
