// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.files.model;

public class U1User {
    private long maxBytes, usedBytes;

    public long getMaxBytes() { return maxBytes; }
    public long getUsedBytes() { return usedBytes; }
}
