/*
 * Models a node in a browse tree that doubles as a general result holder: each constructor fills a
 * different mix of key, display name, file item, storage location, node path, transfer pairs or
 * clipboard action. Identity rests only on the key, compared without regard to case, so nodes
 * built from a name and a path have a null key and never equal any node. Several getters are
 * aliases that read the same field under another name.
 */
package app.browse;

import android.text.TextUtils;

import album.TransferPair;
import album.FileItem;
import clipboard.ClipboardState;
import model.StorageLocation;

import java.util.List;

public class TreeNode {

    private String key;
    private String name;
    /**
     * Stays 0 unless set through the key-and-depth constructor.
     */
    private int depth = 0;
    private boolean visible;
    private FileItem provider;
    private StorageLocation extra;
    /**
     * Ordered nodes from root to leaf; getPath, getRoot, getLeaf, getError and getFailedItems all
     * read this list.
     */
    private List<TreeNode> path;
    protected List<TransferPair> items;
    private ClipboardState.ItemAction action;

    /**
     * Delegates to the key-and-visibility constructor with visible set to true; the assignments
     * that follow only repeat the field defaults.
     */
    public TreeNode(String key) {
        this(key, true);
        provider = null;
        name = null;
        action = null;
    }

    public TreeNode(String key, boolean visible) {
        this.key = key;
        this.visible = visible;
        provider = null;
        name = null;
        action = null;
    }

    /**
     * Leaves key null, so a node made this way is never equal to another node, itself included.
     */
    public TreeNode(String name, List<TreeNode> path, List<TransferPair> items) {
        this.name = name;
        visible = true;
        key = null;
        extra = null;
        this.path = path;
        this.items = items;
        action = null;
    }

    public TreeNode(String key, String name, FileItem provider) {
        this.key = key;
        visible = true;
        this.provider = provider;
        this.name = name;
        action = null;
    }

    public TreeNode(String name, List<TreeNode> path) {
        this.name = name;
        visible = true;
        key = null;
        provider = null;
        extra = null;
        this.path = path;
    }

    public TreeNode(String key, String name, StorageLocation extra) {
        this.key = key;
        visible = true;
        provider = null;
        this.name = name;
        this.extra = extra;
        action = null;
    }

    public TreeNode(String key, String name) {
        this.key = key;
        visible = true;
        provider = null;
        this.name = name;
        action = null;
    }

    public TreeNode(String key, int depth) {
        this(key, true);
        provider = null;
        name = null;
        this.depth = depth;
        action = null;
    }

    public TreeNode(String key, ClipboardState.ItemAction action) {
        this(key, true);
        this.action = action;
        provider = null;
        name = null;
    }

    public int getDepth() {
        return depth;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TreeNode) {
            TreeNode objNode = ((TreeNode) obj);
            // A null or empty key on either side makes the nodes unequal, even a node compared
            // with itself; otherwise keys "Photos" and "photos" count as equal.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(objNode.getKey()))
                return false;
            else return key.equalsIgnoreCase(objNode.getKey());
        } else return false;
    }

    public FileItem getProvider() {
        return provider;
    }

    public String getName() {
        return name;
    }

    public TreeNode getRoot() {
        // Returns null when there is no path or it is empty; with a one-element path, getRoot and
        // getLeaf return the same node.
        if (path == null || path.isEmpty()) return null;
        return path.get(0);
    }

    public TreeNode getLeaf() {
        if (path == null || path.isEmpty()) return null;
        return path.get(path.size() - 1);
    }

    public StorageLocation getExtra() {
        return extra;
    }

    public String getKey() {
        return key;
    }

    public List<TreeNode> getPath() {
        return path;
    }

    public List<TransferPair> getItems() {
        return items;
    }

    public ClipboardState.ItemAction getAction() {
        return action;
    }

    /**
     * Reads the key field; getTaskId, getRequestId and getDetail below all read name, and
     * getFileItem reads provider.
     */
    public String getMessage() {
        return key;
    }

    public String getTaskId() {
        return name;
    }

    public String getRequestId() {
        return name;
    }

    public String getDetail() {
        return name;
    }

    public FileItem getFileItem() {
        return provider;
    }

    /**
     * The cause, the last node of the path.
     */
    public TreeNode getError() {
        return getLeaf();
    }

    public List<TreeNode> getFailedItems() {
        return path;
    }
}
