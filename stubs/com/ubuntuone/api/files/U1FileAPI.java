// Stand-in for the Ubuntu One client library (the Ubuntu One service is shut down, as the
// program's own UbuntuOneShutdownDialog says): sign-in is refused and every request fails.
package com.ubuntuone.api.files;

import com.ubuntuone.api.files.request.U1DownloadListener;
import com.ubuntuone.api.files.request.U1NodeListener;
import com.ubuntuone.api.files.request.U1UploadListener;
import com.ubuntuone.api.files.request.U1UserListener;
import com.ubuntuone.api.files.request.U1VolumeListener;
import com.ubuntuone.api.files.util.U1Failure;
import com.ubuntuone.api.sso.authorizer.OAuthAuthorizer;

import org.apache.http.client.HttpClient;

public class U1FileAPI {
    private static final U1Failure SHUT_DOWN = new U1Failure(503, "Ubuntu One is shut down");

    public U1FileAPI(String packageName, String version, HttpClient client, OAuthAuthorizer authorizer) {
    }

    public void getUser(U1UserListener l) { l.onStart(); l.onUbuntuOneFailure(SHUT_DOWN); l.onFinish(); }
    public void getVolumes(U1VolumeListener l) { l.onStart(); l.onUbuntuOneFailure(SHUT_DOWN); l.onFinish(); }
    public void getNode(String path, U1NodeListener l) { l.onStart(); l.onUbuntuOneFailure(SHUT_DOWN); l.onFinish(); }
    public void listDirectory(String path, U1NodeListener l) { getNode(path, l); }
    public void makeDirectory(String path, U1NodeListener l) { getNode(path, l); }
    public void deleteNode(String path, U1NodeListener l) { getNode(path, l); }
    public void downloadFile(String path, String localPath, U1DownloadListener l, Object cancelTrigger) {
        l.onStart(); l.onUbuntuOneFailure(SHUT_DOWN); l.onFinish();
    }
    public void uploadFile(String localPath, String mimeType, String resourcePath, boolean b1, boolean b2, U1UploadListener l, Object cancelTrigger) {
        l.onStart(); l.onUbuntuOneFailure(SHUT_DOWN); l.onFinish();
    }
}
