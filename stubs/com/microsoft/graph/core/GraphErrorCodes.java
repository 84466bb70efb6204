// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.core.GraphErrorCodes; not served).
package com.microsoft.graph.core;

public enum GraphErrorCodes {
  AuthenticationFailure,
  ItemNotFound,
  QuotaLimitReached,
  ServiceNotAvailable,
  NameAlreadyExists,
  UploadSessionFailed
}
