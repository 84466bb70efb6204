// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.IDriveItemCollectionPage; not served).
package com.microsoft.graph.extensions;

import java.util.List;

public interface IDriveItemCollectionPage {
  List<DriveItem> getCurrentPage();

  /** The request for the next page; the local drive lists a folder in one page, so there is none. */
  default DriveItemCollectionRequestBuilder getNextPage() {
    return null;
  }
}
