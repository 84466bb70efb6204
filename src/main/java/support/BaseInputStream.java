package support;

import java.io.InputStream;

/**
 * Abstract base class for input streams.
 */
public abstract class BaseInputStream extends InputStream {
    /**
     * Adds no behaviour to InputStream; subclasses still implement read.
     */
    protected BaseInputStream() {}
}
