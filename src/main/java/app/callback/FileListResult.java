/*
 * Gives the list of finished transfer pairs, keyed by operation name, its own result type without
 * adding behavior.
 */
package app.callback;

import album.TransferPair;

import java.util.List;

import result.PairListResult;

public class FileListResult extends PairListResult {
    public FileListResult(String key, List<TransferPair> value) {
        super(key, value);
    }
}
