/*
 * Loading this class looks up the javax.servlet.LocalStrings bundle; if that bundle is missing,
 * class initialization fails.
 */
package support;

import java.io.OutputStream;
import java.util.ResourceBundle;

/**
 * Abstract base class for output streams.
 */
public abstract class BaseOutputStream extends OutputStream {
    private static ResourceBundle localStrings = ResourceBundle
            .getBundle("javax.servlet.LocalStrings");

    protected BaseOutputStream() {}
}
