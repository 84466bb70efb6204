// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.UploadSession; not served).
package com.microsoft.graph.extensions;

public class UploadSession {
}
