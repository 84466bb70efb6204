// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.IDriveItemRequestBuilder; not served).
package com.microsoft.graph.extensions;

public interface IDriveItemRequestBuilder {
  DriveItemRequest buildRequest();

  DriveItemCollectionRequestBuilder getChildren();

  IDriveItemRequestBuilder getItemWithPath(String path);

  DriveItemStreamRequestBuilder getContent();

  DriveItemCreateUploadSessionRequestBuilder getCreateUploadSession(DriveItemUploadableProperties item);

  DriveItemCreateLinkRequestBuilder getCreateLink(String type, String scope);
}
