package files;

import app.browse.TreeNode;

/**
 * Each request reports through exactly one of these: onSuccess with its result or onError.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(TreeNode error);
}
