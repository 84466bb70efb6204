// Stand-in for the Box Android SDK, which is not served here: signs in at once and works on the local Box folder (LocalBox).
package com.box.androidsdk.content.listeners;

public interface ProgressListener {
    void onProgressChanged(long numBytes, long totalBytes);
}
