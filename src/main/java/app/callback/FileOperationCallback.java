/*
 * Base for copy and move callbacks. Each successful transfer pair is appended to results before
 * the counting base class is told of it, so a subclass's onComplete can report the full list under
 * name.
 */
package app.callback;

import album.TransferPair;

import async.CountingCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class FileOperationCallback extends CountingCallback<TransferPair> {

    protected List<TransferPair> results = new ArrayList<>();
    protected final String name;

    public FileOperationCallback(int count, String name) {
        super(count);
        this.name = name;
    }

    @Override
    public void onSuccess(TransferPair pair) {
        results.add(pair);
        super.onSuccess(pair);
    }
}
