/*
 * Wraps a FileItem under its own URI with a label and a JunkType, and tracks whether the item is
 * selected and done.
 */
package album;

import album.FileItem;
import model.JunkType;

public class QueuedItem extends FileItemWrapper {
	private String label;
	private JunkType taskType;
	private boolean done;
	private boolean selected;

	public QueuedItem(FileItem item, String label, JunkType taskType) {
		super(item, item.getUri());
		this.label = label;
		this.taskType = taskType;
		// New items start selected and not done. markDone only sets done, and nothing here clears
		// it again.
		this.selected = true;
		this.done = false;
	}

	public String getLabel() {
		return label;
	}

	public JunkType getTaskType() {
		return taskType;
	}

	public boolean isDone() {
		return done;
	}

	public boolean isSelected() {
		return selected;
	}

	public void markDone() {
		this.done = true;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
