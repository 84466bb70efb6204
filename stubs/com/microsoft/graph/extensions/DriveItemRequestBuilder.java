// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.DriveItemRequestBuilder; not served): works on the local OneDrive folder (LocalDrive).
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
    return new DriveItemRequest(path);
  }

  @Override
  public DriveItemCollectionRequestBuilder getChildren() {
    return new DriveItemCollectionRequestBuilder(path);
  }

  @Override
  public IDriveItemRequestBuilder getItemWithPath(String itemPath) {
    return new DriveItemRequestBuilder(client, path + ":/" + itemPath + ":");
  }

  @Override
  public DriveItemStreamRequestBuilder getContent() {
    return new DriveItemStreamRequestBuilder(path);
  }

  @Override
  public DriveItemCreateUploadSessionRequestBuilder getCreateUploadSession(DriveItemUploadableProperties item) {
    return new DriveItemCreateUploadSessionRequestBuilder(path);
  }

  /**
   * The link type and scope are ignored here, unlike the SDK, which sends both in the request
   * body.
   */
  @Override
  public DriveItemCreateLinkRequestBuilder getCreateLink(String type, String scope) {
    return new DriveItemCreateLinkRequestBuilder(path);
  }
}
