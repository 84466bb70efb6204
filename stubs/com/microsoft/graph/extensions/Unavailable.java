// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.Unavailable; not served).
package com.microsoft.graph.extensions;

import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.GraphErrorCodes;

/** No Graph service is reached from this build: every request fails with this error. */
final class Unavailable {
  private Unavailable() {}

  static ClientException error() {
    return new ClientException("OneDrive service is not available", null, GraphErrorCodes.ServiceNotAvailable);
  }
}
