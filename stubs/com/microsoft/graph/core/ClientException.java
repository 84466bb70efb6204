// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.core.ClientException; not served).
package com.microsoft.graph.core;

public class ClientException extends RuntimeException {
  private final GraphErrorCodes errorCode;

  public ClientException(String message, Throwable ex, GraphErrorCodes errorCode) {
    super(message, ex);
    this.errorCode = errorCode;
  }

  public boolean isError(GraphErrorCodes expectedCode) {
    return errorCode == expectedCode;
  }
}
