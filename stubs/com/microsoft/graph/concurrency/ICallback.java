// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.concurrency.ICallback; not served).
package com.microsoft.graph.concurrency;

import com.microsoft.graph.core.ClientException;

public interface ICallback<Result> {
  void success(Result result);

  void failure(ClientException ex);
}
