// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.GraphServiceClient; not served).
package com.microsoft.graph.extensions;

import com.microsoft.graph.core.IClientConfig;

public class GraphServiceClient implements IGraphServiceClient {
  /**
   * Stored but never read, unlike the SDK, which sends requests through it.
   */
  private final IClientConfig config;

  GraphServiceClient(IClientConfig config) {
    this.config = config;
  }

  @Override
  public UserRequestBuilder getMe() {
    return new UserRequestBuilder(this);
  }

  public static class Builder {
    private IClientConfig config;

    public Builder fromConfig(IClientConfig config) {
      this.config = config;
      return this;
    }

    public IGraphServiceClient buildClient() {
      return new GraphServiceClient(config);
    }
  }
}
