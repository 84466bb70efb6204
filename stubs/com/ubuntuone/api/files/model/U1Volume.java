// Stand-in for the Ubuntu One files API: a volume of the account.
package com.ubuntuone.api.files.model;

public class U1Volume {
    private final String resourcePath;

    public U1Volume(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /** "~/Ubuntu One" */
    public String getPath() {
        return resourcePath;
    }
}
