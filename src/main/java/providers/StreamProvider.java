package providers;

import app.tasks.LoadCallback;

/**
 * A source whose items can be opened as local files or documents (LoadCallback.getFile).
 */
public interface StreamProvider extends LoadCallback {
}
