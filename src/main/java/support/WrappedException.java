package support;

/**
 * Checked exception that keeps the throwable it wraps as its cause.
 */
public class WrappedException extends Exception {
    private Throwable wrapped;

    /**
     * The same throwable is kept both as the cause and in its own field.
     */
    public WrappedException(Throwable e) {
        super(e);
        wrapped = e;
    }
}
