/*
 * Tree node built with a null key, so equals never matches it, exposing an intent and a request
 * code.
 */
package app.browse;

import android.content.Intent;

public class IntentTreeNode extends TreeNode {
    private Intent intent;
    private int requestCode;

    protected IntentTreeNode() {
        super(null);
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
