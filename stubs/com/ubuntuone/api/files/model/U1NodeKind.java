// Stand-in for the Ubuntu One files API: what a node is.
package com.ubuntuone.api.files.model;

public enum U1NodeKind {
    FILE, DIRECTORY
}
