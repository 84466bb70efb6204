// Stand-in for the old Android Microsoft Graph SDK (com.microsoft.graph.extensions.Folder; not served).
package com.microsoft.graph.extensions;

public class Folder {
}
