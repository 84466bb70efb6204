/*
 * Carries a list of per-category size counters as the payload of an AppException, alongside its
 * message.
 */
package album;

import base.AppException;

import java.util.List;

public class CategorizedResult extends AppException {
	private final List<SizeCounter> entries;

	public CategorizedResult(String message, List<SizeCounter> items) {
		super(message);
		entries = items;
	}

	public List<SizeCounter> getEntries() {
		return entries;
	}
}
