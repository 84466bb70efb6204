// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.core.DefaultClientConfig; not served).
package com.microsoft.graph.core;

import com.microsoft.graph.authentication.IAuthenticationProvider;

public abstract class DefaultClientConfig implements IClientConfig {

  public static IClientConfig createWithAuthenticationProvider(final IAuthenticationProvider authenticationProvider) {
    return new DefaultClientConfig() {
      @Override
      public IAuthenticationProvider getAuthenticationProvider() {
        return authenticationProvider;
      }
    };
  }
}
