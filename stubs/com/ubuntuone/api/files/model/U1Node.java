// Stand-in for the Ubuntu One files API: a file or folder of a volume, as the server describes it.
package com.ubuntuone.api.files.model;

import org.json.JSONObject;

import java.util.Date;

public class U1Node {
    private final JSONObject json;

    public U1Node(JSONObject json) {
        this.json = json;
    }

    /** "~/Ubuntu One/a/b" */
    public String getResourcePath() {
        return json.optString("resource_path");
    }

    /** The path inside its volume, "/a/b". */
    public String getPath() {
        return json.optString("path");
    }

    public String getVolumePath() {
        return json.optString("volume_path");
    }

    public String getName() {
        String p = getPath();
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public U1NodeKind getKind() {
        return "file".equals(json.optString("kind")) ? U1NodeKind.FILE : U1NodeKind.DIRECTORY;
    }

    public Date getWhenChanged() {
        return new Date(json.optLong("when_changed"));
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("U1Node[resourcePath=").append(getResourcePath()).append(", kind=")
                .append(getKind());
        if (getKind() == U1NodeKind.FILE) {
            s.append(", hash=sha1:").append(json.optString("hash")).append(", size=").append(json.optLong("size"));
        }
        return s.append(", ]").toString();
    }
}
