/*
 * Pairs a source FileItem and a target FileItem with DownloadOptions for each side. All four
 * fields are final and set once in a constructor.
 */
package album;

import files.DownloadOptions;
import album.FileItem;

/**
 * A source and a target item with their options.
 */
public class TransferPair {
	private final FileItem source;
	private final FileItem target;

	private final DownloadOptions sourceState;
	private final DownloadOptions targetState;

	public TransferPair(FileItem source, FileItem target, DownloadOptions sourceState, DownloadOptions targetState) {
		this.source = source;
		this.target = target;

		this.sourceState = sourceState;
		this.targetState = targetState;
	}

	public DownloadOptions getTargetState() {
		return targetState;
	}

	public DownloadOptions getSourceState() {
		return sourceState;
	}

	public FileItem getSource() {
		return source;
	}

	public FileItem getTarget() {
		return target;
	}

	/**
	 * This form leaves sourceState null, so getSourceState returns null for pairs built this way.
	 */
	public TransferPair(FileItem source, FileItem target, DownloadOptions targetState) {
		this.source = source;
		this.target = target;

		this.sourceState = null;
		this.targetState = targetState;
	}
}
