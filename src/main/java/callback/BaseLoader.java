package callback;

/**
 * A request that starts with execute and hands its answer, a result or the error node, to the
 * listener set on it.
 */
public abstract class BaseLoader<T> {

    public interface Listener<T> {
        void onResult(T result);
    }

    private Listener<T> listener;

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    public abstract void execute();

    protected void forwardResult(T result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
