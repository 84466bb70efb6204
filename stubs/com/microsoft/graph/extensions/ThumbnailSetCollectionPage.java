// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.ThumbnailSetCollectionPage; not served).
package com.microsoft.graph.extensions;

import java.util.List;

public class ThumbnailSetCollectionPage {
  private final List<ThumbnailSet> currentPage;

  public ThumbnailSetCollectionPage(List<ThumbnailSet> currentPage) {
    this.currentPage = currentPage;
  }

  public List<ThumbnailSet> getCurrentPage() {
    return currentPage;
  }
}
