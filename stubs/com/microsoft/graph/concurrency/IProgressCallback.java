// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.concurrency.IProgressCallback; not served).
package com.microsoft.graph.concurrency;

public interface IProgressCallback<Result> extends ICallback<Result> {
  void progress(long current, long max);
}
