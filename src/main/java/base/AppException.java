package base;

import app.browse.TreeNode;

import clipboard.ClipboardState;

import model.StorageLocation;

/**
 * A keyed outcome: the key is the message of an error, or the id of the request a result answers.
 */
public class AppException extends TreeNode {

    public AppException(String message) {
        super(message);
    }

    public AppException(String message, String id) {
        super(message, id);
    }

    public AppException(String message, String id, StorageLocation location) {
        super(message, id, location);
    }

    public AppException(String message, ClipboardState.ItemAction action) {
        super(message, action);
    }

    public String getErrorCode() {
        return getKey();
    }

    /** The message, for wrapping into a node keyed by a request. */
    public String build() {
        return getKey();
    }
}
