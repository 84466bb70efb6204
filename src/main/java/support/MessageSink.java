package support;

import java.io.PrintWriter;

/**
 * Generic sink for output messages.
 */
public interface MessageSink {
    /**
     * Write an output message to this sink.
     */
    public void write(String msg);

    /**
     * Hint that it is time to flush output buffers.
     */
    public void flush();

    /**
     * Return a PrintWriter serving the same function as this object.
     */
    public PrintWriter getWriter();
}
