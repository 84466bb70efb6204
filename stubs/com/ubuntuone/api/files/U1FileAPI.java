// Stand-in for the Ubuntu One files API (v1 file storage): nodes, listings, folders, uploads,
// downloads, the account and its volumes, each call telling its listener before it returns. Its
// base URL is settable, as the client points it at a replacement server.
package com.ubuntuone.api.files;

import com.ubuntuone.api.files.model.U1Node;
import com.ubuntuone.api.files.model.U1User;
import com.ubuntuone.api.files.model.U1Volume;
import com.ubuntuone.api.files.request.U1DownloadListener;
import com.ubuntuone.api.files.request.U1NodeListener;
import com.ubuntuone.api.files.request.U1UploadListener;
import com.ubuntuone.api.files.request.U1UserListener;
import com.ubuntuone.api.files.request.U1VolumeListener;
import com.ubuntuone.api.files.util.U1Failure;
import com.ubuntuone.api.sso.authorizer.Authorizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class U1FileAPI {
    public static String FILES_BASE = "https://one.ubuntu.com";
    private final HttpClient client;
    private final Authorizer authorizer;

    public U1FileAPI(String packageName, String version, HttpClient client, Authorizer authorizer) {
        this.client = client;
        this.authorizer = authorizer;
    }

    public void getNode(String resourcePath, U1NodeListener listener) {
        JSONObject o = call(new HttpGet(api(resourcePath)), listener);
        if (o != null) listener.onSuccess(new U1Node(o));
        listener.onFinish();
    }

    /** Each child of the folder in turn. */
    public void listDirectory(String resourcePath, U1NodeListener listener) {
        JSONObject o = call(new HttpGet(api(resourcePath) + "?include_children=true"), listener);
        JSONArray children = o == null ? null : o.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) listener.onSuccess(new U1Node(children.optJSONObject(i)));
        listener.onFinish();
    }

    public void makeDirectory(String resourcePath, U1NodeListener listener) {
        HttpPut put = new HttpPut(api(resourcePath));
        put.setEntity(new StringEntity("{\"kind\":\"directory\"}", "UTF-8"));
        JSONObject o = call(put, listener);
        if (o != null) listener.onSuccess(new U1Node(o));
        listener.onFinish();
    }

    public void deleteNode(String resourcePath, U1NodeListener listener) {
        JSONObject o = call(new HttpDelete(api(resourcePath)), listener);
        if (o != null) listener.onSuccess(new U1Node(o));
        listener.onFinish();
    }

    /**
     * The cancelTrigger argument is ignored, so an upload can't be cancelled and onCancel is never
     * called, unlike the library, where the trigger cancels the transfer.
     */
    public void uploadFile(String localPath, String mimeType, String resourcePath, boolean overwrite, boolean isPublic,
                           U1UploadListener listener, Object cancelTrigger) {
        listener.onStart();
        File file = new File(localPath);
        HttpPut put = new HttpPut(FILES_BASE + "/content" + encode(resourcePath));
        put.setEntity(new FileEntity(file, mimeType));
        try {
            authorizer.signRequest(put);
            HttpResponse response = client.execute(put);
            String body = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() / 100 == 2) {
                listener.onProgress(file.length(), file.length());
                listener.onSuccess(new U1Node(new JSONObject(body)));
            } else {
                listener.onUbuntuOneFailure(new U1Failure(body, response.getStatusLine().getStatusCode()));
            }
        } catch (Exception e) {
            listener.onFailure(new U1Failure(e.toString(), -1));
        }
        listener.onFinish();
    }

    /**
     * As in uploadFile, cancelTrigger is ignored and onCancel never fires, so a download can't be
     * cancelled.
     */
    public void downloadFile(String resourcePath, String localPath, U1DownloadListener listener, Object cancelTrigger) {
        listener.onStart();
        try {
            HttpGet get = new HttpGet(FILES_BASE + "/content" + encode(resourcePath));
            authorizer.signRequest(get);
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() != 200) {
                listener.onUbuntuOneFailure(new U1Failure(EntityUtils.toString(response.getEntity()),
                        response.getStatusLine().getStatusCode()));
            } else {
                long total = response.getEntity().getContentLength();
                try (InputStream in = response.getEntity().getContent(); OutputStream out = new FileOutputStream(localPath)) {
                    byte[] buffer = new byte[4096];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        listener.onProgress(done, total);
                    }
                }
                listener.onSuccess();
            }
        } catch (Exception e) {
            listener.onFailure(new U1Failure(e.toString(), -1));
        }
        listener.onFinish();
    }

    public void getUser(U1UserListener listener) {
        listener.onStart();
        JSONObject o = call(new HttpGet(FILES_BASE + "/api/file_storage/v1"), null);
        if (o == null) listener.onFailure(new U1Failure("no account", -1));
        else listener.onSuccess(new U1User(o.optLong("max_bytes"), o.optLong("used_bytes")));
        listener.onFinish();
    }

    public void getVolumes(U1VolumeListener listener) {
        listener.onStart();
        JSONObject o = call(new HttpGet(FILES_BASE + "/api/file_storage/v1/volumes"), null);
        JSONArray volumes = o == null ? null : o.optJSONArray("volumes");
        if (volumes == null) listener.onFailure(new U1Failure("no volumes", -1));
        for (int i = 0; volumes != null && i < volumes.length(); i++) {
            listener.onSuccess(new U1Volume(volumes.optJSONObject(i).optString("resource_path")));
        }
        listener.onFinish();
    }

    private static String api(String resourcePath) {
        return FILES_BASE + "/api/file_storage/v1" + encode(resourcePath);
    }

    private static String encode(String resourcePath) {
        try {
            return new URI(null, null, resourcePath.startsWith("/") ? resourcePath : "/" + resourcePath, null).toASCIIString();
        } catch (Exception e) {
            throw new IllegalArgumentException(resourcePath, e);
        }
    }

    /** The answer's JSON, or null after telling the listener of the failure. */
    private JSONObject call(HttpRequestBase request, U1NodeListener listener) {
        if (listener != null) listener.onStart();
        try {
            authorizer.signRequest(request);
            HttpResponse response = client.execute(request);
            String body = EntityUtils.toString(response.getEntity());
            int code = response.getStatusLine().getStatusCode();
            if (code / 100 == 2) return new JSONObject(body);
            if (listener != null) listener.onUbuntuOneFailure(new U1Failure(body, code));
        } catch (Exception e) {
            if (listener != null) listener.onFailure(new U1Failure(e.toString(), -1));
        }
        return null;
    }
}
