/*
 * Connects the app to Box's v2 REST API as a single shared manager. A sign-in hands in an access
 * token; authenticate stores it and checks it against users/me, which also caches the account's
 * storage sizes. requestToken trades a sign-in code or the stored refresh token for a new token
 * pair and keeps the refresh token. Every later API call adds the stored token as a Bearer header,
 * so the token key has to be put before any request. addService finds or makes the top folder and
 * its backup folder and keeps their ids under mmm_folder and backup_folder, which uploads, backup
 * lookups and deletes then use as parents.
 */
package com.valtalix.mz.cloud.boxnet;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.com.believer.songyuanframework.openapi.storage.box.functions.GetAuthTokenResponse;
import cn.com.believer.songyuanframework.openapi.storage.box.impl.simple.SimpleBoxImpl;
import cn.com.believer.songyuanframework.openapi.storage.box.objects.BoxException;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.cloud.CloudMessagingMultipartEntity;
import com.valtalix.mz.cloud.StoredKeysCloudManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Box (cloud type 3) through its v2 API: signed in on Box's own page (BoxnetWebloginAsyncTask),
 * files kept under the "MemoryZone" folder, backups in its "backup" folder; ids name files and
 * folders, "0" the top folder.
 */
public class BoxnetManager extends StoredKeysCloudManager {
    private static final String TAG = BoxnetManager.class.getSimpleName();
    /**
     * Base of every v2 call; each request passes it through CloudConstants.serverUrl before use.
     */
    static final String API = "https://api.box.com/2.0/";
    static final String TOKEN_URL = "https://api.box.com/oauth2/token";
    /**
     * The same value is sent as client_id to the token endpoint and as api_key to the older REST
     * action in createAccount.
     */
    static final String CLIENT_ID = "memoryzone";

    /**
     * Made lazily by getInstance; the synchronized method keeps two threads from each making one.
     */
    private static BoxnetManager instance;

    public static final Object networkLock = new Object();

    public static synchronized BoxnetManager getInstance() {
        if (instance == null) instance = new BoxnetManager();
        return instance;
    }

    /**
     * Box signs in only on its web page, so the flag is set once here rather than per sign-in.
     */
    private BoxnetManager() {
        super("boxnet");
        bIsWebLogin = true;
    }

    @Override
    public int getCloudType() {
        return 3;
    }

    @Override
    public void login(CloudLoginDialog loginDialog, String userName, String password, int processType, Context context) {
        // The user name and password are ignored; the task runs on its own and reports the outcome
        // to the dialog.
        new BoxnetWebloginAsyncTask(loginDialog, processType).execute();
    }

    /** The sign-in by user name and password of Box's older API. */
    public GetAuthTokenResponse simAuthentication(String user, String password, String apiKey)
            throws IOException, BoxException {
        // BASE_URL is a static field, so this changes it for every SimpleBoxImpl in the process,
        // not just the one made below.
        SimpleBoxImpl.BASE_URL = CloudConstants.serverUrl("https://www.box.net/api/1.0");
        return new SimpleBoxImpl().getAuthToken(apiKey, user, password);
    }

    /** Registers a new user; the answer's status ("successful_register", ...). */
    public String createAccount(Context context, CloudAuthEntity authEntity) {
        try {
            // Both credentials are URL-encoded so characters such as & or + in a password can't
            // break the query.
            HttpGet get = new HttpGet(CloudConstants.serverUrl("https://www.box.net/api/1.0/rest")
                    + "?action=register_new_user&api_key=" + CLIENT_ID
                    + "&login=" + URLEncoder.encode(authEntity.getUser(), "UTF-8")
                    + "&password=" + URLEncoder.encode(authEntity.getPass(), "UTF-8"));
            String xml = EntityUtils.toString(new DefaultHttpClient().execute(get).getEntity());
            int at = xml.indexOf("<status>");
            // The status is cut out by plain string search: in
            // "<status>successful_register</status>", at + 8 skips the eight characters of the
            // opening tag. There is no status tag gives null.
            return at < 0 ? null : xml.substring(at + 8, xml.indexOf("</status>", at));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /** A new access token for the stored refresh token (or the code of a sign-in), or null. */
    String requestToken(Context context, String grant, String value) {
        try {
            HttpPost post = new HttpPost(CloudConstants.serverUrl(TOKEN_URL));
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("grant_type", grant));
            // Only the authorization_code grant sends its value as "code"; any other grant sends
            // it as "refresh_token".
            form.add(new BasicNameValuePair("authorization_code".equals(grant) ? "code" : "refresh_token", value));
            form.add(new BasicNameValuePair("client_id", CLIENT_ID));
            post.setEntity(new UrlEncodedFormEntity(form));
            HttpResponse res = new DefaultHttpClient().execute(post);
            // On any status but 200, null comes back and nothing is stored.
            if (res.getStatusLine().getStatusCode() != 200) return null;
            JSONObject token = new JSONObject(EntityUtils.toString(res.getEntity()));
            // The refresh token is stored before the access token is returned, so each renewal
            // replaces the old one. If either field is missing, getString throws, the catch
            // returns null, and the new refresh token is not used.
            putKeys(context, "refresh", token.getString("refresh_token"));
            return token.getString("access_token");
        } catch (IOException | JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /** 1 when the token reads the account (its sizes then known), -2 when refused, -1 offline. */
    @Override
    public int authenticate(Context context, CloudAuthEntity userCredential) {
        // The token is stored first because execute reads the header value from the stored keys,
        // so even a token Box refuses stays stored.
        putKeys(context, "token", userCredential.getToken());
        try {
            HttpResponse res = execute(context, new HttpGet(CloudConstants.serverUrl(API) + "users/me"));
            // Any non-200 status, a server error too, counts as refused.
            if (res.getStatusLine().getStatusCode() != 200) return -2;
            JSONObject me = new JSONObject(EntityUtils.toString(res.getEntity()));
            // These cached sizes are what uploadToCloud checks a file against.
            mTotalStorageSize = me.getLong("space_amount");
            mUsedStorageSize = me.getLong("space_used");
            mMaxUploadSize = me.getLong("max_upload_size");
            return 1;
        } catch (IOException | JSONException e) {
            Log.e(TAG, e.getMessage(), e);
            return -1;
        }
    }

    /** The stored token, renewed with the refresh token when Box no longer takes it. */
    @Override
    public int renewAuthenticate(Context context, boolean bLogout) {
        CloudAuthEntity keys = getAuthKeys(context);
        if (keys.getToken() == null) return -3;
        // Any result but 1, offline included, falls through to the refresh below.
        if (authenticate(context, keys) == 1) return 1;
        String token = getKey(context, "refresh") == null ? null : requestToken(context, "refresh_token", getKey(context, "refresh"));
        // 0 when no refresh token is stored or Box won't exchange it.
        if (token == null) return 0;
        keys.setToken(token);
        // The renewed token is stored again by authenticate before it is tried.
        return authenticate(context, keys);
    }

    /** The service's name, folder hash, token, MemoryZone folder's id and backup folder's id. */
    @Override
    public String[] getKeys(Context context) {
        // Callers read this by index: the token is at 2, the top folder's id at 3, the backup
        // folder's id at 4.
        return new String[] { "Box", getCloudFolderHash(context), getKey(context, "token"),
                getKey(context, "mmm_folder"), getKey(context, "backup_folder") };
    }

    @Override
    public boolean addService(Context context) {
        String mmm = createMmmFolder(context);
        // The backup folder is only made when the top folder's id came back, since it is its
        // parent.
        return mmm != null && createBackupFolder(context, mmm) != null;
    }

    public String createMmmFolder(Context context) {
        // Box's top folder has id "0".
        String id = createFolder(context, "0", CloudConstants.MMM_FOLDER_FOR_CLOUD);
        putKeys(context, "mmm_folder", id);
        return id;
    }

    public String createBackupFolder(Context context, String mmmFolderId) {
        String id = createFolder(context, mmmFolderId, "backup");
        putKeys(context, "backup_folder", id);
        return id;
    }

    public boolean deleteBackupFolder(Context context) {
        MetadataEntity folder = new MetadataEntity();
        // deleteFolder takes the folder id from the cloud path, so the stored backup id is put
        // there.
        folder.setCloudFilePath(getKey(context, "backup_folder"));
        return deleteFolder(folder, context);
    }

    /** The id of the named folder in the parent, made there when it isn't yet. */
    private String createFolder(Context context, String parentId, String name) {
        try {
            HttpPost post = new HttpPost(CloudConstants.serverUrl(API) + "folders");
            post.setEntity(new StringEntity(new JSONObject().put("name", name)
                    .put("parent", new JSONObject().put("id", parentId)).toString(), "UTF-8"));
            HttpResponse res = execute(context, post);
            // The body is parsed before the status is read, so an error body that isn't JSON ends
            // in the catch and gives null.
            JSONObject answer = new JSONObject(EntityUtils.toString(res.getEntity()));
            int status = res.getStatusLine().getStatusCode();
            if (status == 201) return answer.getString("id");
            if (status == 409) {
                // 409 means a same-named item already exists there; its id is the first entry of
                // the conflicts list, which makes repeated calls return the existing folder.
                return answer.getJSONObject("context_info").getJSONArray("conflicts").getJSONObject(0).getString("id");
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    @Override
    public void getUserInfo(Context context) {
        // Re-running authenticate with the stored keys refreshes the cached sizes.
        authenticate(context, getAuthKeys(context));
    }

    /** A first scan is asked for; later ones come with a rescan. */
    @Override
    public int isRequireScanning(Context context) {
        // The hash stays null until a first scan stores one.
        return getCloudFolderHash(context) == null ? 1 : 0;
    }

    @Override
    protected InputStream openFile(Context context, MetadataEntity entity) throws IOException {
        String url = entity.getCloudFilePath();
        // The path holds either a full URL, used as is, or a file id: "12345" becomes API +
        // "files/12345/content".
        if (!url.startsWith("http")) url = CloudConstants.serverUrl(API) + "files/" + url + "/content";
        HttpResponse res = execute(context, new HttpGet(url));
        // null on any status but 200.
        return res.getStatusLine().getStatusCode() == 200 ? res.getEntity().getContent() : null;
    }

    @Override
    protected String backupMetadataPath(Context context, String fileName) {
        try {
            HttpResponse res = execute(context, new HttpGet(CloudConstants.serverUrl(API) + "folders/"
                    + getKey(context, "backup_folder") + "/items"));
            JSONArray entries = new JSONObject(EntityUtils.toString(res.getEntity())).getJSONArray("entries");
            for (int i = 0; i < entries.length(); i++) {
                // The first entry whose name matches exactly gives its id.
                if (fileName.equals(entries.getJSONObject(i).getString("name"))) return entries.getJSONObject(i).getString("id");
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // The empty string, not null, means not found or not readable.
        return "";
    }

    /**
     * Into the backup folder for a backup, else into MemoryZone. Codes: 1 uploaded, -3 over the
     * size Box takes, -995 no room, -14 not signed in, -99 cancelled, -1 failed.
     */
    @Override
    public MetadataEntity uploadToCloud(MetadataEntity entity, Context context, Handler handler) {
        // Renewal goes through authenticate, which also refreshes the sizes the checks below use.
        if (renewAuthenticate(context, true) != 1) {
            entity.setReturnCode(-14);
            return entity;
        }
        File file = new File(entity.getLocalFilePath());
        // For example, with a limit of 200 bytes, a 300-byte file gets -3 and nothing is sent.
        if (file.length() > mMaxUploadSize) {
            entity.setReturnCode(-3);
            return entity;
        }
        // With a total of 1000 and 900 used, a 150-byte file exceeds the 100 free and gets -995.
        if (file.length() > mTotalStorageSize - mUsedStorageSize) {
            entity.setReturnCode(-995);
            return entity;
        }
        // For a backup, the entity's cloud path carries the parent folder's id.
        String parent = entity.isBackupToCloud() ? entity.getCloudFilePath() : getKey(context, "mmm_folder");
        // A missing parent, whether a backup with no path or no stored top folder, sends the file
        // to a freshly found or made top folder.
        if (parent == null) parent = createMmmFolder(context);
        int result = -1;
        try {
            // Uploads go to Box's separate upload host, not the API base.
            HttpPost post = new HttpPost(CloudConstants.serverUrl("https://upload.box.com/api/2.0/files/content"));
            CloudMessagingMultipartEntity multi = new CloudMessagingMultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null, null, handler, this);
            // The attributes part names the file and its parent folder as JSON.
            multi.addPart("attributes", new StringBody(new JSONObject().put("name", file.getName())
                    .put("parent", new JSONObject().put("id", parent)).toString()));
            multi.addPart("file", new FileBody(file, file.getName(), "application/octet-stream", null));
            post.setEntity(multi);
            HttpResponse res = execute(context, post);
            if (res.getStatusLine().getStatusCode() == 201) {
                String id = new JSONObject(EntityUtils.toString(res.getEntity())).getJSONArray("entries")
                        .getJSONObject(0).getString("id");
                // The new file's id serves as both the unique value and the cloud id; deleteFile
                // later reads the cloud id.
                entity.setUniqueValue(id);
                entity.setCloudId(id);
                result = 1;
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // A cancel overrides the result, so even a finished upload then reports -99.
        entity.setReturnCode(getProcessCancel() ? -99 : result);
        return entity;
    }

    @Override
    public boolean deleteFile(MetadataEntity file, Context context) {
        return delete(context, "files/" + file.getCloudId());
    }

    /** The folder whose id the entry's cloud path holds, with all it holds. */
    @Override
    public boolean deleteFolder(MetadataEntity folder, Context context) {
        // recursive=true lets Box delete a folder that still holds items.
        return delete(context, "folders/" + folder.getCloudFilePath() + "?recursive=true");
    }

    private boolean delete(Context context, String item) {
        // This client is created here so its connection manager can be shut down in finally,
        // whatever the outcome.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpDelete request = new HttpDelete(CloudConstants.serverUrl(API) + item);
            request.setHeader("Authorization", "Bearer " + getKey(context, "token"));
            HttpResponse res = client.execute(request);
            // The body is consumed so the connection is released before the shutdown.
            if (res.getEntity() != null) res.getEntity().consumeContent();
            // Box answers a successful delete with 204; any other status gives false.
            return res.getStatusLine().getStatusCode() == 204;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private HttpResponse execute(Context context, HttpRequestBase request) throws IOException {
        // The token is read from storage on each call, so a token renewed by authenticate applies
        // at once.
        request.setHeader("Authorization", "Bearer " + getKey(context, "token"));
        return new DefaultHttpClient().execute(request);
    }
}
