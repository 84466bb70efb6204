// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.UploadSession; not served): works on the local OneDrive folder (LocalDrive).
package com.microsoft.graph.extensions;

public class UploadSession {
  public String uploadUrl;
}
