package error;

import app.browse.TreeNode;

/**
 * An error reported by a cloud or social media service for one account.
 */
public class CloudError extends TreeNode {

    public CloudError(String message, String accountId) {
        super(message, accountId);
    }
}
