// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.files.model;

import java.util.Date;

/** A file or folder of the account; the shut-down service lists none. */
public class U1Node {
    private String path, resourcePath, volumePath, name;
    private U1NodeKind kind;
    private Date whenChanged;

    public U1NodeKind getKind() { return kind; }
    public String getName() { return name; }
    public String getPath() { return path; }
    public String getResourcePath() { return resourcePath; }
    public String getVolumePath() { return volumePath; }
    public Date getWhenChanged() { return whenChanged; }
}
