/*
 * A single job whose execute may throw IOException to its caller.
 */
package com.valtalix.mz.backend.interfaces;

import java.io.IOException;

public interface IThrowableJob {
    void execute() throws IOException;
}
