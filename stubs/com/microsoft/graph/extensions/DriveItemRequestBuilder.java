// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemRequestBuilder; not served).
package com.microsoft.graph.extensions;

public class DriveItemRequestBuilder implements IDriveItemRequestBuilder {
  private final IGraphServiceClient client;
  private final String path;

  DriveItemRequestBuilder(IGraphServiceClient client, String path) {
    this.client = client;
    this.path = path;
  }

  @Override
  public DriveItemRequest buildRequest() {
    return new DriveItemRequest();
  }

  @Override
  public DriveItemCollectionRequestBuilder getChildren() {
    return new DriveItemCollectionRequestBuilder();
  }

  @Override
  public IDriveItemRequestBuilder getItemWithPath(String itemPath) {
    return new DriveItemRequestBuilder(client, path + ":/" + itemPath + ":");
  }

  @Override
  public DriveItemStreamRequestBuilder getContent() {
    return new DriveItemStreamRequestBuilder();
  }

  @Override
  public DriveItemCreateUploadSessionRequestBuilder getCreateUploadSession(DriveItemUploadableProperties item) {
    return new DriveItemCreateUploadSessionRequestBuilder();
  }

  @Override
  public DriveItemCreateLinkRequestBuilder getCreateLink(String type, String scope) {
    return new DriveItemCreateLinkRequestBuilder();
  }
}
