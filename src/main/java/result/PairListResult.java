/*
 * Carries the request key with the transfer pairs produced for it; getKey and getTaskId both
 * return that same key.
 */
package result;

import album.TransferPair;
import java.util.List;

/**
 * A request id with the source/destination pairs an operation produced.
 */
public class PairListResult {

    private final String key;
    private final List<TransferPair> pairs;

    public PairListResult(String key, List<TransferPair> pairs) {
        this.key = key;
        this.pairs = pairs;
    }

    public String getKey() {
        return key;
    }

    public List<TransferPair> getPairs() {
        return pairs;
    }

    public String getTaskId() {
        return key;
    }
}
