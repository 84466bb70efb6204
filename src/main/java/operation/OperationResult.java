package operation;

/**
 * Answers an operation with nothing more than its id.
 */
public class OperationResult {

    private final String operationId;

    public OperationResult(String operationId) {
        this.operationId = operationId;
    }

    public String getOperationId() {
        return operationId;
    }
}
