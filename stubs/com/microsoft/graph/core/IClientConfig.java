// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.core.IClientConfig; not served).
package com.microsoft.graph.core;

import com.microsoft.graph.authentication.IAuthenticationProvider;

public interface IClientConfig {
  IAuthenticationProvider getAuthenticationProvider();
}
