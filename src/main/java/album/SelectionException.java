/*
 * Carries the FileSelection involved, along with the id passed to AppException.
 */
package album;

import base.AppException;

public class SelectionException extends AppException {

    private final FileSelection selection;

    public SelectionException(String id, FileSelection selection) {
        super(id);
        this.selection = selection;
    }

    public FileSelection getSelection() {
        return selection;
    }
}
