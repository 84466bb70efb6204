// Stand-in for the Ubuntu One files API: the account's storage.
package com.ubuntuone.api.files.model;

public class U1User {
    private final long maxBytes;
    private final long usedBytes;

    public U1User(long maxBytes, long usedBytes) {
        this.maxBytes = maxBytes;
        this.usedBytes = usedBytes;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public long getUsedBytes() {
        return usedBytes;
    }
}
