/*
 * Talks to SugarSync's XML API for sign-in, folder setup, upload, download and delete, keeping the
 * access token and folder addresses in the stored keys. authenticate posts the name and password,
 * stores the token from the Location header, then reads the user document for folder addresses and
 * quota. Every later request goes through execute or getDocumentByUrl, which send that stored
 * token as the Authorization header, so authenticate must succeed first. Folders and files are
 * named by the full addresses SugarSync returns.
 */
package com.valtalix.mz.cloud.sugarsync;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.cloud.StoredKeysCloudManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * SugarSync (cloud type 6) through its XML API: signed in with the user's name and password for
 * an access token, the account's folders named by their addresses; the phone's files go to
 * "MemoryZone" in the Web Archive, backups to its "backup" folder.
 */
public class SugarsyncManager extends StoredKeysCloudManager {
    private static final String TAG = SugarsyncManager.class.getSimpleName();
    private static final String API = "https://api.sugarsync.com";
    private static final String APP_KEY = "memoryzone";

    /**
     * Created lazily under the class lock by getInstance, so all callers share one manager and its
     * quota fields.
     */
    private static SugarsyncManager instance;

    public static synchronized SugarsyncManager getInstance() {
        if (instance == null) instance = new SugarsyncManager();
        return instance;
    }

    private SugarsyncManager() {
        super("sugarsync");
    }

    @Override
    public int getCloudType() {
        return 6;
    }

    @Override
    public void login(CloudLoginDialog loginDialog, String userName, String password, int processType, Context context) {
        new SugarsyncLoginAsyncTask(loginDialog, userName, password, processType).execute();
    }

    /**
     * A token for the user's name and password, kept with the account's folders: 1, -2 refused,
     * -1 offline.
     */
    @Override
    public int authenticate(Context context, CloudAuthEntity user) {
        try {
            HttpPost post = new HttpPost(CloudConstants.serverUrl(API) + "/authorization");
            // The name and password are escaped so that &, < and > cannot break the XML; both
            // access key fields carry APP_KEY.
            post.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"UTF-8\"?><authRequest><username>"
                    + escape(user.getUser()) + "</username><password>" + escape(user.getPass())
                    + "</password><accessKeyId>" + APP_KEY + "</accessKeyId><privateAccessKey>" + APP_KEY
                    + "</privateAccessKey></authRequest>", "UTF-8"));
            HttpResponse res = new DefaultHttpClient().execute(post);
            // Any status other than 201, server errors included, is reported as refused (-2).
            if (res.getStatusLine().getStatusCode() != 201) return -2;
            // The token must be stored before the /user request below, because getDocumentByUrl
            // reads it back from the keys.
            putKeys(context, "token", res.getFirstHeader("Location").getValue());
            Document me = getDocumentByUrl(context, CloudConstants.serverUrl(API) + "/user", new DefaultHttpClient());
            // A failed /user read returns -1 even though the new token is already stored.
            if (me == null) return -1;
            for (String folder : new String[] { "workspaces", "webArchive", "magicBriefcase", "mobilePhotos" }) {
                // Each folder element's text is that folder's address, stored under the same key
                // name the getters below read.
                putKeys(context, folder, me.selectSingleNode("/user/" + folder).getText());
            }
            mTotalStorageSize = Long.parseLong(me.selectSingleNode("/user/quota/limit").getText());
            mUsedStorageSize = Long.parseLong(me.selectSingleNode("/user/quota/usage").getText());
            // The largest allowed upload is set to the whole quota.
            mMaxUploadSize = mTotalStorageSize;
            return 1;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return -1;
        }
    }

    /** Signs in again with the stored name and password (SugarSync's tokens last an hour). */
    @Override
    public int renewAuthenticate(Context context, boolean bLogout) {
        CloudAuthEntity keys = getAuthKeys(context);
        // Returns -3 when no user name is stored, since there is nothing to sign in with.
        return keys.getUser() == null ? -3 : authenticate(context, keys);
    }

    /**
     * The service's name, folder hash, user, MemoryZone folder, token, the workspaces, Web
     * Archive, Magic Briefcase and Mobile Photos folders, then (at 13) the backup folder.
     */
    @Override
    public String[] getKeys(Context context) {
        // Fourteen slots are allocated; slots 9 to 12 stay null, and the backup folder sits at
        // index 13.
        String[] keys = new String[14];
        keys[0] = "SugarSync";
        keys[1] = getCloudFolderHash(context);
        keys[2] = getKey(context, "user");
        keys[3] = getKey(context, "mmm_folder");
        keys[4] = getKey(context, "token");
        keys[5] = getWorkspaceFolder(context);
        keys[6] = getWebArchiveFolder(context);
        keys[7] = getMagicBriefcaseFolder(context);
        keys[8] = getMobilePhotosFolder(context);
        keys[13] = getKey(context, "backup_folder");
        return keys;
    }

    public String getWorkspaceFolder(Context context) {
        return getKey(context, "workspaces");
    }

    public String getWebArchiveFolder(Context context) {
        return getKey(context, "webArchive");
    }

    public String getMagicBriefcaseFolder(Context context) {
        return getKey(context, "magicBriefcase");
    }

    public String getMobilePhotosFolder(Context context) {
        return getKey(context, "mobilePhotos");
    }

    @Override
    public boolean addService(Context context) {
        // The MemoryZone folder goes under the Web Archive. Its address is stored even when it is
        // null, and the && skips making the backup folder when this step failed.
        String mmm = createFolder(context, getWebArchiveFolder(context), CloudConstants.MMM_FOLDER_FOR_CLOUD);
        putKeys(context, "mmm_folder", mmm);
        return mmm != null && createBackupFolder(context, mmm) != null;
    }

    public String createBackupFolder(Context context, String parentFolder) {
        // The result is stored even when creation failed, so a null overwrites any earlier backup
        // folder address.
        String backup = createFolder(context, parentFolder, "backup");
        putKeys(context, "backup_folder", backup);
        return backup;
    }

    /** The address of the named folder in the parent, made there when it isn't yet. */
    private String createFolder(Context context, String parent, String name) {
        try {
            // Looking up the name first means running addService again reuses the existing folders
            // instead of making duplicates; a failed listing falls through to creating the folder.
            Document contents = getDefaultDocumentByUrl(context, parent + "/contents", new DefaultHttpClient());
            // The XPath picks a collection whose displayName equals the name exactly and takes its
            // ref child's text as the address.
            Node existing = contents == null ? null
                    : contents.selectSingleNode("/collectionContents/collection[displayName='" + name + "']/ref");
            if (existing != null) return existing.getText();
            HttpPost post = new HttpPost(parent);
            post.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"UTF-8\"?><folder><displayName>"
                    + escape(name) + "</displayName></folder>", "UTF-8"));
            HttpResponse res = execute(context, post);
            // A 201 means the folder was created, and its address is in the Location header; any
            // other status falls through to null.
            if (res.getStatusLine().getStatusCode() == 201) return res.getFirstHeader("Location").getValue();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /** Registers a new user: "successful_register", or SugarSync's answer. */
    public String createAccount(Context context, CloudAuthEntity authEntity) {
        try {
            HttpPost post = new HttpPost(CloudConstants.serverUrl("https://provisioning-api.sugarsync.com/users"));
            post.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"UTF-8\"?><user><email>"
                    + escape(authEntity.getUser()) + "</email><password>" + escape(authEntity.getPass())
                    + "</password><accessKeyId>" + APP_KEY + "</accessKeyId></user>", "UTF-8"));
            HttpResponse res = new DefaultHttpClient().execute(post);
            // On any status other than 201, the response body is returned for the caller to show;
            // null is returned only on an I/O error.
            return res.getStatusLine().getStatusCode() == 201 ? "successful_register" : EntityUtils.toString(res.getEntity());
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /** A resource of the account (its address as SugarSync gives it), signed with the token. */
    public Document getDocumentByUrl(Context context, String url, HttpClient client) {
        try {
            HttpGet get = new HttpGet(url);
            get.setHeader("Authorization", getKey(context, "token"));
            HttpResponse res = client.execute(get);
            // The body is read before the status check, so the response entity is consumed either
            // way; a non-200 status or unparsable XML gives null.
            String xml = EntityUtils.toString(res.getEntity());
            return res.getStatusLine().getStatusCode() == 200 ? DocumentHelper.parseText(xml) : null;
        } catch (IOException | DocumentException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    /** A folder or its contents, as getDocumentByUrl reads them. */
    public Document getDefaultDocumentByUrl(Context context, String url, HttpClient client) {
        return getDocumentByUrl(context, url, client);
    }

    @Override
    public void getUserInfo(Context context) {
        // Signing in again also refreshes the quota fields from the /user document.
        renewAuthenticate(context, false);
    }

    /** A first scan is asked for; later ones come with a rescan. */
    @Override
    public int isRequireScanning(Context context) {
        // Returns 0 only when getScanStatus gives 2, and 1 otherwise.
        return getScanStatus(context) == 2 ? 0 : 1;
    }

    @Override
    protected InputStream openFile(Context context, MetadataEntity entity) throws IOException {
        HttpResponse res = execute(context, new HttpGet(entity.getCloudFilePath()));
        // A non-200 answer gives null rather than an exception; otherwise the caller receives the
        // open content stream and must close it.
        return res.getStatusLine().getStatusCode() == 200 ? res.getEntity().getContent() : null;
    }

    @Override
    protected String backupMetadataPath(Context context, String fileName) {
        Document contents = getDefaultDocumentByUrl(context, getKey(context, "backup_folder") + "/contents",
                new DefaultHttpClient());
        Node data = contents == null ? null
                : contents.selectSingleNode("/collectionContents/file[displayName='" + fileName + "']/fileData");
        // Gives an empty string when the backup folder cannot be listed or holds no file with that
        // display name; otherwise gives the file's fileData address.
        return data == null ? "" : data.getText();
    }

    /**
     * A new file in the backup folder for a backup, else in MemoryZone, then its content. Codes: 1
     * uploaded, -995 no room, -14 not signed in, -99 cancelled, -1 failed.
     */
    @Override
    public MetadataEntity uploadToCloud(MetadataEntity entity, Context context, Handler handler) {
        // Signing in first also refreshes the total and used sizes that the room check below
        // reads.
        if (renewAuthenticate(context, true) != 1) {
            entity.setReturnCode(-14);
            return entity;
        }
        File file = new File(entity.getLocalFilePath());
        // Example: a total of 5,000,000 and usage of 4,900,000 leave 100,000 bytes, so a
        // 150,000-byte file gets -995.
        if (file.length() > mTotalStorageSize - mUsedStorageSize) {
            entity.setReturnCode(-995);
            return entity;
        }
        // For a backup, the entry's cloud path is taken as the target folder address.
        String folder = entity.isBackupToCloud() ? entity.getCloudFilePath() : getKey(context, "mmm_folder");
        int result = -1;
        try {
            // The guessed type only goes into the file's metadata; the content itself is always
            // sent as application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            HttpPost post = new HttpPost(folder);
            post.setEntity(new StringEntity("<?xml version=\"1.0\" encoding=\"UTF-8\"?><file><displayName>"
                    + escape(file.getName()) + "</displayName><mediaType>"
                    + (type == null ? "application/octet-stream" : type) + "</mediaType></file>", "UTF-8"));
            HttpResponse made = execute(context, post);
            // Uploading takes two steps: the POST makes the file record, whose address comes back
            // in Location, then the PUT to its /data address sends the bytes. Success needs 201
            // followed by 204.
            if (made.getStatusLine().getStatusCode() == 201) {
                String ref = made.getFirstHeader("Location").getValue();
                HttpPut put = new HttpPut(ref + "/data");
                put.setEntity(new FileEntity(file, "application/octet-stream"));
                if (execute(context, put).getStatusLine().getStatusCode() == 204) {
                    // The /data address of the new file is kept as the entry's unique value.
                    entity.setUniqueValue(ref + "/data");
                    result = 1;
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        // Cancellation takes precedence over the result, so even a finished upload reports -99
        // when the process was cancelled.
        entity.setReturnCode(getProcessCancel() ? -99 : result);
        return entity;
    }

    /** The file whose content the entry's cloud path names. */
    @Override
    public boolean deleteFile(MetadataEntity file, Context context) {
        // A trailing /data is cut to reach the file record, so ".../file/abc/data" deletes
        // ".../file/abc"; a path without that ending is used as it is.
        return delete(context, file.getCloudFilePath().replaceAll("/data$", ""));
    }

    /** The folder the entry's cloud path names, with all it holds. */
    @Override
    public boolean deleteFolder(MetadataEntity folder, Context context) {
        return delete(context, folder.getCloudFilePath());
    }

    private boolean delete(Context context, String ref) {
        try {
            // Only a 204 answer counts as deleted; any other status or an I/O error gives false.
            return execute(context, new HttpDelete(ref)).getStatusLine().getStatusCode() == 204;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    private HttpResponse execute(Context context, HttpRequestBase request) throws IOException {
        // Sets the stored token on the given request and uses a fresh client for each call.
        request.setHeader("Authorization", getKey(context, "token"));
        return new DefaultHttpClient().execute(request);
    }

    private static String escape(String text) {
        // & is replaced first so the ampersands of the later entities are not escaped again, and
        // null becomes an empty string. Example: a<b&c becomes a&lt;b&amp;c.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
