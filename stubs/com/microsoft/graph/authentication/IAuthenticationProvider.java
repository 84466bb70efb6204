// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.authentication.IAuthenticationProvider; not served).
package com.microsoft.graph.authentication;

public interface IAuthenticationProvider {
}
