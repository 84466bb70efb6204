package transfer;

import album.TransferPair;
import java.util.List;
import result.PairListResult;

/**
 * Names the PairListResult type that copy operations report on success.
 */
public class TransferResult extends PairListResult {


    public TransferResult(String key, List<TransferPair> pairs) {
        super(key, pairs);
    }

    public List<TransferPair> getTransferPairs() {
        return getPairs();
    }
}
