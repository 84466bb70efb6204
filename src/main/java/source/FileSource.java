package source;

import app.tasks.LoadCallback;

/**
 * A source that can hand out the local file behind an item (LoadCallback.getFile).
 */
public interface FileSource extends LoadCallback {
}
