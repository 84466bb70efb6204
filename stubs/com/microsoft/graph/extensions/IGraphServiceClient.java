// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.IGraphServiceClient; not served).
package com.microsoft.graph.extensions;

public interface IGraphServiceClient {
  UserRequestBuilder getMe();
}
