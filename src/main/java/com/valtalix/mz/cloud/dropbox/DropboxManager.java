/*
 * Connects the app to a Dropbox account over signed HTTP calls. It uploads files, mirrors backup
 * folder trees, downloads files to local storage or restores them, deletes items, caches
 * thumbnails and streams media. Tokens, the last folder hash and the scan status live in the
 * default SharedPreferences. renewAuthenticate and getAuthKeys load the stored tokens into the
 * shared session `api` before requests are signed with it. Metadata replies are JSON, and most
 * operations report an integer code on the MetadataEntity, where values of 1 or more count as
 * success and negatives as failures.
 */
package com.valtalix.mz.cloud.dropbox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dropbox.client.DropboxAPI;
import com.dropbox.client2.session.Dropbox;
import com.dropbox.client2.session.DropboxError;
import com.dropbox.client2.session.DropboxUtil;
import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.ThumbnailEntity;
import com.valtalix.mz.Utils;
import com.valtalix.mz.backup.BackupFilesMetadata;
import com.valtalix.mz.cloud.AbstractCloudManager;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.cloud.CloudMessagingMultipartEntity;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A single shared instance from getInstance holds the session, a pooled HTTP client, the cancel
 * flag and the quota fields. The cancel checks in uploadToCloud, getFileFromCloud and
 * restoreFileFromCloud read that shared instance's flag, not the flag of `this`.
 */
public class DropboxManager extends AbstractCloudManager {
    private static final String                   TAG                        = DropboxManager.class.getSimpleName();
    private static DropboxManager                 mCloudManager;
    /* Dropbox Default Upload Size : it can set any one(byte) */
    public static final long                      DROPBOX_DEFAULT_UPLOAD_LIMIT_SIZE = 1024 * 1024 * 300;

    public static final String                    EXTRA_PATH                       = "extra_path";
    public static final String                    DROPBOX_CODE                     = "dropbox_code";
    public static final int                       DROPBOX_CODE_UPLOAD              = 0;
    public static final int                       DROPBOX_CODE_DOWNLOAD            = 1;
    public static final int                       DROPBOX_CODE_DELETE              = 2;
    public static final int                       DROPBOX_CODE_GET_FILES           = 3;
    public static final String                    DROPBOX_PATH                     = "dropbox_path";
    /**
     * isBackupFile matches any path that contains this string anywhere, so the hash scan and the
     * file count both skip the whole backup subtree.
     */
    public static final String                    DROPBOX_BACKUP_FOLDER            = "/MemoryZone/backup";

    /**
     * Host for the metadata, fileops, account and media commands, sent through getJSONData,
     * createFolder and deleteFile.
     */
    public static final String                    CLOUD_ROOT_URL                   = "https://api.dropbox.com";

    /**
     * Host for the file bodies themselves: uploads in uploadToCloud and downloads in
     * getFileFromCloud. Both hosts pass through CloudConstants.serverUrl before use.
     */
    public static final String                    CLOUD_CONTENT_ROOT_URL           = "https://api-content.dropbox.com";

    /**
     * Each command prefix is joined directly to a path that begins with "/". For example,
     * "metadata/dropbox" + "/Photos" gives "metadata/dropbox/Photos".
     */
    public static final String                    CLOUD_COMMAND_METADATA           = "metadata/dropbox";

    public static final String                    CLOUD_COMMAND_FILES              = "files/dropbox";

    public static final String                    CLOUD_COMMAND_MEDIA              = "media/dropbox";

    public static final String                    CLOUD_COMMAND_THUMBNAIL          = "thumbnails/dropbox";

    public static final String                    CLOUD_COMMAND_DELETE             = "fileops/delete";

    public static final String                    CLOUD_COMMAND_CREATEFOLDER       = "fileops/create_folder";

    public static final String                    CLOUD_COMMAND_SHARES             = "shares/dropbox";

    public static final String                    CLOUD_COMMAND_MOVE               = "fileops/move";

    public static final String                    CLOUD_COMMAND_ACCOUNTINFO        = "account/info";

    public static final String                    CLOUD_ROOT_FOLDER                = "/";

    /**
     * When a stored cloud path contains this address, download, delete and deleteFolder cut that
     * many leading characters and keep only the path.
     */
    public static final String                    DROPBOX_HTTP_SERVER              = "http://www.dropbox.com";
    /* SharedPreference Keys */
    public static final String                    DROPBOX_PREFS_ACCESS_KEY         = "dropbox_prefs_access_key";
    /**
     * After login, this key holds the session's refresh token, which storeAuthKeys receives
     * through CloudAuthEntity.getToken.
     */
    public static final String                    DROPBOX_PREFS_ACCESS_SECRET      = "dropbox_prefs_access_secret";
    public static final String                    DROPBOX_PREFS_ID                 = "dropbox_prefs_id";
    /**
     * Holds a hex string that isRequireScanning compares with the hex of the freshly computed
     * mCurrentHash.
     */
    public static final String                    DROPBOX_PREFS_FOLDER_HASH        = "dropbox_prefs_folder_hash";
    public static final String                    DROPBOX_USAGE_FILE_SIZE          = "dropbox_usage_file_size";
    public static final String                    DROPBOX_PREFS_PRV                = "dropbox_prefs_prv";
    public static final String                    DROPBOX_PREFS_PRV_LEN            = "dropbox_prefs_prv_len";
    /* SharedPreference Key for scan status */
    public static final String                    DROPBOX_PREF_SCAN_STAUTS         = "dropbox_pref_scan_stauts";
    public static final String                    DROPBOX_FOLDER                   = "dropbox";
    /**
     * Public and static. uploadToCloud sets it to the caller's progress handler before each
     * upload.
     */
    public static Handler                         sHandler                         = null;
    /**
     * Reset to 0 before every upload. Afterwards a value of 507 here, like a 507 response, turns
     * the result into -995.
     */
    public static int                             sStatusCode                      = 0;
    /**
     * Built once by the constructor through getHttpClient. Every method except the private
     * deleteFile uses this field directly, so it must not be nulled.
     */
    private DefaultHttpClient                     httpClient;
    /**
     * The signed session. addSingHeader adds the signature to each request, and its token pair
     * comes from getAuthKeys, storeAuthKeys or login.
     */
    private Dropbox                               api                              = null;

    public static final int                       METHOD_GET                       = 0;
    public static final int                       METHOD_POST                      = 1;
    /**
     * getCloudFileSize writes msize and mtime only when it finds the file. After a failed lookup,
     * both keep the values from the previous successful one.
     */
    private long                                  msize                            = 0;
    private long                                  mtime                            = 0;
    /**
     * Accumulator for generateCurrentHash. isRequireScanning resets it to 0 before each walk.
     */
    private long                                  mCurrentHash;

    public DropboxManager()
    {
        // The limit, the session and the shared client are all ready before any other method runs.
        mMaxUploadSize = DROPBOX_DEFAULT_UPLOAD_LIMIT_SIZE;
        api = new Dropbox();
        getHttpClient();
    }

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static DropboxManager getInstance()
    {
        if (mCloudManager == null) {
            mCloudManager = new DropboxManager();
        }
        return mCloudManager;
    }

    /**
     * Builds the client only once and reuses it. It uses a thread-safe pool of up to 100
     * connections, 30-second connect and read timeouts, plain sockets on port 80 and SSL on port
     * 443.
     */
    private DefaultHttpClient getHttpClient()
    {
        if (httpClient == null) {

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            ConnManagerParams.setMaxTotalConnections(params, 100);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            httpClient = new DefaultHttpClient(cm, params);
        }
        return httpClient;
    }

    /**
     * Removes the folder hash and both tokens. The user ID and the scan status stay stored.
     */
    @Override
    public void clearPreference(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(DROPBOX_PREFS_FOLDER_HASH);
        edit.remove(DROPBOX_PREFS_ACCESS_KEY);
        edit.remove(DROPBOX_PREFS_ACCESS_SECRET);
        edit.commit();
    }

    @Override
    public void setCloudFolderHash(Context context, String hash)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(DROPBOX_PREFS_FOLDER_HASH, hash);
        edit.commit();
    }

    @Override
    public String getCloudFolderHash(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(DROPBOX_PREFS_FOLDER_HASH, null);
    }

    /**
     * The same value 2 is also passed as the type argument to Utils.isExistOnDB and
     * BackupFilesMetadata.
     */
    @Override
    public int getCloudType()
    {
        return 2;
    }

    public JSONObject getJSONData(String url)
    {
        return getJSONData(url, METHOD_GET);
    }

    /**
     * Builds a version-1 URL on the API host and sends it as GET, or as POST for METHOD_POST. It
     * returns the parsed JSON object only for a 200 reply without an "error" member, and returns
     * null for any other status, parse failure or I/O error.
     */
    public JSONObject getJSONData(String url, int methodType)
    {

        HttpRequestBase request = null;
        JSONObject object = null;
        try {
            String s = DropboxUtil.buildURL(CloudConstants.serverUrl(CLOUD_ROOT_URL), 1, url, null);
            if (methodType == METHOD_POST) {
                request = new HttpPost(s);

            } else {
                request = new HttpGet(s);
            }
            if (request != null) {

                api.addSingHeader(request);
                HttpResponse response = httpClient.execute(request);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    HttpEntity entity = response.getEntity();
                    String body = DropboxUtil.read(entity.getContent());

                    // A reply whose top-level value is not an object fails the cast. The general
                    // catch below logs it and null is returned.
                    object = (JSONObject) new JSONTokener(body).nextValue();

                    if (object != null) {
                        // getJSONObject throws when the "error" key is absent. The empty
                        // JSONException catch then leaves the parsed object in place to be
                        // returned. Only a reply that carries an error object is turned into null.
                        JSONObject error = object.getJSONObject("error");
                        if (error != null) {
                            String code = error.getString("code");
                            String message = error.getString("message");
                            Log.d(TAG, code + " : " + message);
                            object = null;
                        }
                    }

                }
                else
                {
                    // The unread body is consumed so the pooled connection can be reused.
                    EntityUtils.consume(response.getEntity());
                }
            }

        }
        catch (JSONException e)
        {
        }
        catch (IOException e)
        {
            Log.d(TAG, e.getMessage(), e);
        }
        catch (Exception e)
        {
            Log.d(TAG, e.getMessage(), e);
        }
        return object;
    }

    /**
     * Codes: 1 uploaded, -14 no valid session, -3 over mMaxUploadSize, -995 no room or HTTP 507,
     * -999 other HTTP failure, -1 exception, -99 cancelled. On success the entity's cloud path is
     * extended with the file name.
     */
    @Override
    public MetadataEntity uploadToCloud(MetadataEntity entity, Context context, Handler handler)
    {
        int result;
        try {
            result = renewAuthenticate(context, true);
            if (result != 1) {
                entity.setReturnCode(-14);
                return entity;
            }
            // With no cloud folder given, the file goes to the app folder directly under the
            // account root.
            if (entity.getCloudFilePath() == null || "".equals(entity.getCloudFilePath())) {
                StringBuffer path = new StringBuffer();
                path.append(File.separator).append("MemoryZone");
                entity.setCloudFilePath(path.toString());
            }
            String localPath = entity.getLocalFilePath();
            File target = new File(localPath);
            if (target.length() > mMaxUploadSize) {
                result = -3;
                entity.setReturnCode(result);
                return entity;
            }

            // Refreshes the quota first. For example, with a quota of 1000 and 900 used, a
            // 150-byte file exceeds the 100 free bytes and gets -995.
            getUserInfo(context);
            if (target.length() > (mTotalStorageSize - mUsedStorageSize)) {
                result = -995;
                entity.setReturnCode(result);
                return entity;
            }
            // file upload based on entity path, which dropbox path, so no need
            // to parse the concat "/memoryZone" path.
            if (entity.isBackupToCloud()) {
                // Backups mirror the file's converted directory path under the backup folder.
                // uniqueValue keeps the full cloud path, and restoreFileFromCloud later uses it as
                // the path to download. If the folder chain cannot be created, the cloud path
                // stays as it was.
                String destFolder = recursiveCreateFolder(context, DROPBOX_BACKUP_FOLDER,
                        entity.getConvertedFilePath());
                if (destFolder != null) {
                    String cloudPath = destFolder + "/" + entity.getFileName();
                    entity.setCloudFilePath(destFolder);
                    entity.setUniqueValue(cloudPath);

                }
            }

            // The progress handler and the reset status must be set before the multipart entity is
            // created and sent.
            sHandler = handler;
            sStatusCode = 0;
            String savefilename = target.getName();
            StringBuffer url = new StringBuffer();
            url.append(CLOUD_COMMAND_FILES).append(entity.getCloudFilePath());
            String s = DropboxUtil.buildURL(CloudConstants.serverUrl(CLOUD_CONTENT_ROOT_URL), 1, url.toString(), null);
            HttpPost post = new HttpPost(s);
            api.addSingHeader(post);
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // The multipart entity receives the handler and this manager along with the file part.
            CloudMessagingMultipartEntity multi = new CloudMessagingMultipartEntity(
                    HttpMultipartMode.BROWSER_COMPATIBLE, null, null, handler, this);
            multi.addPart("file", new FileBody(target, savefilename, "application/octet-stream", null));
            post.setEntity(multi);
            HttpResponse res = httpClient.execute(post);
            // The body is consumed before the status is read so the connection goes back to the
            // pool.
            EntityUtils.consume(res.getEntity());
            // A cancel raised during the transfer overrides whatever status the server returned.
            if (getProcessCancel()) {
                result = -99;
            }
            else
            {
                result = res.getStatusLine().getStatusCode();

                // Both 200 and 201 count as success.
                if (result == HttpStatus.SC_OK || result == HttpStatus.SC_CREATED) {
                    result = 1;
                }
            }
            if (result == 1) {
                entity.setCloudFilePath(entity.getCloudFilePath() + "/" + target.getName());
            }
            else if (result > 1)
            {
                // Any other HTTP status lands here, because status codes are always above 1.
                result = (sStatusCode == 507 || result == 507) ? -995 : -999;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            result = -1;
        }
        // Even after an exception, a cancel request turns the failure into -99.
        if (result != 1) {
            if (mCloudManager.getProcessCancel()) {
                result = -99;
            }
        }
        entity.setReturnCode(result);
        return entity;
    }

    /**
     * Looks up parentId + "/" + folderName through metadata. It returns the server's path when the
     * entry exists and its type matches bForder (folder when true, file when false). Otherwise it
     * returns null, as it does when either argument is null.
     */
    private String existFolderOrFile(String parentId, boolean bForder, String folderName) {
        String createdFolderId = null;
        if ((folderName == null) || (parentId == null)) {
			return createdFolderId;
		}
        try
        {
            JSONObject folderInfo = getJSONData(CLOUD_COMMAND_METADATA + parentId + "/" + folderName);
            if (folderInfo != null) {
                boolean is_dir = folderInfo.getBoolean("is_dir");
                String id = folderInfo.getString("path");
                if (bForder) {
					if (is_dir) {
						createdFolderId = id;
					}
                } else if (!is_dir) {
					createdFolderId = id;
                }
            }
        }
        catch (JSONException e)
        {

            Log.e(TAG, e.getMessage(), e);
        }
        return createdFolderId;
    }

    /**
     * Posts create_folder for parentId + "/" + folderName under the "dropbox" root and returns the
     * folder path, or null on failure. With an empty parentId, the new path is "/" + folderName.
     */
    public String createFolder(String parentId, String folderName)
    {
        String createdFolderId = null;
        try
        {
            // Alternating name/value pairs for buildURL: root=dropbox and path=<parent>/<name>.
            String[] params = new String[] { "root", "dropbox", "path", parentId + "/" + folderName };

            String url = DropboxUtil.buildURL(CloudConstants.serverUrl(CLOUD_ROOT_URL), 1, CLOUD_COMMAND_CREATEFOLDER, params);
            HttpPost post = new HttpPost(url);
            api.addSingHeader(post);
            HttpResponse res = httpClient.execute(post);
            int status = res.getStatusLine().getStatusCode();
            if ((status == HttpStatus.SC_OK) || (status == HttpStatus.SC_CREATED)) {
                String response = null;
                try
                {
                    response = DropboxUtil.read(res.getEntity().getContent());
                }
                catch (FileNotFoundException e)
                {
                }
                if (response != null) {
                    try
                    {
                        JSONObject object = (JSONObject) new JSONTokener(response).nextValue();
                        if (object != null) {
                            createdFolderId = object.getString("path");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // A success reply without a readable "path" falls back to a metadata lookup of the
                // same folder.
                if (createdFolderId == null) {
                    createdFolderId = existFolderOrFile(parentId, true, folderName);
                }

            }
            else if (status == HttpStatus.SC_FORBIDDEN)
            {
                // the folder already exists
                createdFolderId = parentId + "/" + folderName;
            }
            // The reply body is always consumed so the connection is released.
            EntityUtils.consume(res.getEntity());

        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        return createdFolderId;
    }

    /**
     * Creates every directory segment of convertedFilePath except the last one (the file name)
     * beneath perentID, chaining each new path as the next parent. For example, base B and
     * "DCIM/Camera/a.jpg" create B/DCIM, then B/DCIM/Camera, and return that path. A path without
     * "/" returns perentID unchanged. A leading "/" yields an empty first segment, so it stops at
     * once and returns null.
     */
    public String recursiveCreateFolder(Context context,String perentID, String convertedFilePath){
        String createdFolderPath = null;
        int i =0;
        if (convertedFilePath != null) {
            try {
                String[] splitPath = convertedFilePath.split("/");
                int count = (splitPath.length - 1);
                for (i = 0; i < count; i++) {
                    if (splitPath[i] == null || "".equals(splitPath[i])) {
                        break;
                    }
                    String FolderId = createFolder(perentID, splitPath[i]);
                    if (FolderId == null) {
                        break;
                    }
                    perentID = FolderId;
                }

                // i reaches count only when every segment was created. Any break leaves it short,
                // and null is returned.
                if (i == count) {
                    createdFolderPath = perentID;
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return createdFolderPath;
    }

    /**
     * Returns {service name, folder hash, access key, secret} only when both tokens are stored.
     * The name and the hash may still be null inside the array.
     */
    @Override
    public String[] getKeys(Context context)
    {
        String[] ret = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String addedServiceName = prefs.getString("mmm_prefs_cloud_service_name", null);
        String hash = prefs.getString(DROPBOX_PREFS_FOLDER_HASH, null);
        String key = prefs.getString(DROPBOX_PREFS_ACCESS_KEY, null);
        String secret = prefs.getString(DROPBOX_PREFS_ACCESS_SECRET, null);
        if (key != null && secret != null) {
            ret = new String[] { addedServiceName, hash, key, secret };
        }
        return ret;
    }

    /**
     * Returns the server's "hash" for a non-backup folder. It returns null for files, backup paths
     * or failed lookups.
     */
    public String getFileHashInfo(String pathID)
    {
        String s = null;
        try
        {
            JSONObject entry = getJSONData(CLOUD_COMMAND_METADATA + pathID);
            if (entry != null) {
                String id = entry.getString("path");
                if (!isBackupFile(id)) {
                    boolean is_dir = entry.getBoolean("is_dir");

                    if (is_dir) {
                        s = entry.getString("hash");
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Codes: 1 downloaded, 2 left as is, 3 overwrote an existing file, 5 reused a matching local
     * copy, -14 no session, -997 no user storage, -999 HTTP failure, -99 cancelled, -1 otherwise.
     * The body goes to a temp file that is renamed onto the target only after the transfer
     * completes.
     */
    @Override
    public MetadataEntity getFileFromCloud(MetadataEntity entity, Context context, Handler handler, boolean checkfileexist,
            boolean canCancel, MediaScanner mediaScanner)
    {
        InputStream in = null;
        FileOutputStream out = null;
        File newFile = null;
        File partFile = null;
        boolean bDestExist = false;
        // Starting at -1 means any return without an explicit code, such as a failed rename,
        // reports -1.
        entity.setReturnCode(-1);

        try
        {
            int result = renewAuthenticate(context, true);

            if (result != 1) {
                entity.setReturnCode(-14);
                return entity;
            }

            // The local-copy shortcut runs only without a handler, without the existence check,
            // and when the download can be cancelled.
            if ((handler == null) && (!checkfileexist) && (canCancel)) {
                List<String> fileList = Utils.isExistOnDB(context, entity.getFileName(), 2);
                if ((fileList != null) && (fileList.size() > 0)) {
                    long ret;
                    String temp = entity.getCloudFilePath();
                    // The cloud folder is everything before the file name. For example,
                    // "/Photos/a.jpg" with name "a.jpg" gives "/Photos/", which getCloudFileSize
                    // needs with its trailing "/".
                    int index = temp.indexOf(entity.getFileName());
                    String clouddir = temp.substring(0, index);
                    ret = getCloudFileSize(clouddir, entity.getFileName());
                    Iterator<String> fIter = fileList.iterator();
                    while (fIter.hasNext()) {
                        try {
                            String fName_ = fIter.next();
                            File file = new File(fName_);
                            long dateL = file.lastModified();
                            long sizeL = file.length();
                            // A listed local file whose length equals the cloud size is returned
                            // as is with code 5. A matching modification time is not needed for
                            // the match.
                            if (mtime == dateL && msize == sizeL && ret >= 0) {
                                entity.setReturnCode(5);
                                entity.setLocalFilePath(fName_);
                                return entity;
                            } else if (msize == sizeL && ret >= 0) {
                                entity.setReturnCode(5);
                                entity.setLocalFilePath(fName_);
                                return entity;
                            }
                        }
                        catch (Exception e) {
                            // a local copy that can't be checked is skipped
                        }
                    }
                }
            }
            String localFilePath = entity.getLocalFilePath();
            if (localFilePath == null || "".equals(localFilePath)) {
                String realSDCardPath = StoragePathConverter.getInstance().getUserStorageDirectoryPath();
                if (realSDCardPath != null && StoragePathConverter.getInstance().isExistUserStorage()) {
                    StringBuffer localPath = new StringBuffer();
                    localPath.append(realSDCardPath).append(File.separator).append(DROPBOX_FOLDER)
                            .append(File.separator).append(entity.getFileName());
                    localFilePath = localPath.toString();
                    // The canonical-path check rejects a file name that resolves outside the
                    // dropbox folder, such as one containing "..".
                    if (!isInsideFolder(new File(realSDCardPath, DROPBOX_FOLDER), new File(localFilePath))) {
                        entity.setReturnCode(-1);
                        return entity;
                    }

                } else {
                    entity.setReturnCode(-997);
                    return entity;
                }
            }

            File localFile = new File(localFilePath);
            Boolean fileExists = Boolean.valueOf(false);
            try {
                // Opening and closing a stream confirms the file can actually be opened, not just
                // that its name exists.
                FileInputStream inputStream = new FileInputStream(localFile);
                inputStream.close();
                fileExists = Boolean.valueOf(true);
            } catch (FileNotFoundException e1) {
                fileExists = Boolean.valueOf(false);
            }
            if (checkfileexist && (fileExists.booleanValue()) && (localFile.exists())) {
                // With a handler, any existing file is left untouched with code 2.
                if (handler != null) {
                    entity.setReturnCode(2);
                    return entity;
                }

                // Without a handler, a file with the same date and size is kept with code 2.
                // Otherwise it is overwritten, and returnMessage carries the converted path.
                if ((entity.getModifiedDate() == localFile.lastModified())
                        && (entity.getFileSize() == localFile.length())) {
                    entity.setReturnCode(2);
                    return entity;
                }
                entity.setReturnMessage(entity.getConvertedFilePath());
                bDestExist = true;
            }

            // A copy-item value of 3 downloads under a new name from Utils.makeNewName instead of
            // the original path.
            if (entity.getDownloadCopyItem() == 3) {

                localFilePath = Utils.makeNewName(localFilePath);
                localFile = new File(localFilePath);
            }

            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();

            }
            // A freshly created empty file is remembered so the finally block can remove it if the
            // download does not finish. An existing file is never deleted there.
            if (localFile.createNewFile()) {
                newFile = localFile;
            }

            String path = entity.getCloudFilePath();

            if (path.indexOf(DROPBOX_HTTP_SERVER) != -1) {
				path = path.substring(DROPBOX_HTTP_SERVER.length());
            }
            StringBuffer url = new StringBuffer();
            url.append(CLOUD_COMMAND_FILES).append(path);

            String s = DropboxUtil.buildURL(CloudConstants.serverUrl(CLOUD_CONTENT_ROOT_URL), 1, url.toString(), null);
            HttpGet get = new HttpGet(s);
            api.addSingHeader(get);
            HttpResponse response = httpClient.execute(get);
            int code = response.getStatusLine().getStatusCode();

            // Any status other than 200 ends the call with -999 after the body is consumed.
            if (code != HttpStatus.SC_OK) {
                EntityUtils.consume(response.getEntity());
                entity.setReturnCode(-999);

                return entity;
            }
            in = response.getEntity().getContent();
            // The temp file is made in the target's own folder, so renameTo moves it within the
            // same directory.
            partFile = File.createTempFile("download", null, localFile.getParentFile());
            out = new FileOutputStream(partFile);

            byte[] b = new byte[TRANSFER_BUFFER_SIZE];
            int len;
            while ((len = in.read(b)) != -1) {
                // Cancellation is checked before each chunk is written, and only when canCancel is
                // true.
                if ((canCancel) && (mCloudManager.getProcessCancel())) {
                    break;
                }
                out.write(b, 0, len);
                if (handler != null) {
                    // Message 122 carries the chunk's byte count in arg1, for progress.
                    Message.obtain(handler, 122, len, 0, null).sendToTarget();
                }
            }
            if (out != null) {
	            out.close();
	            out = null;
            }

            entity.setLocalFilePath(localFilePath);
            // On cancel the partial temp file is removed and -99 is returned.
            if ((canCancel) && (mCloudManager.getProcessCancel())) {
                entity.setReturnCode(-99);
                if(partFile.delete())
                {
                    Log.i(TAG , " delete : "+partFile.getAbsolutePath());
                }
                return entity;
            } else if (!partFile.renameTo(localFile)) {
                return entity;
            } else if (bDestExist) {
                if (entity.getModifiedDate() > 0 && !localFile.setLastModified(entity.getModifiedDate()))
                    Log.w(TAG, "Can not modify lastModified");
                // The overwrite path takes only the entity's date and reports 3.
                entity.setReturnCode(3);
            } else {
                if (entity.getModifiedDate() > 0){
                    if(!localFile.setLastModified(entity.getModifiedDate()))
                    Log.w(TAG, "Can not modify lastModified");
                }
                // A new file first gets the entity's date. That date is then replaced by the cloud
                // modification time when getCloudFileSize finds the file and fills mtime.
                String temp = entity.getCloudFilePath();
                int index = temp.indexOf(entity.getFileName());
                String clouddir = temp.substring(0,index);
                long fileSize_ = getCloudFileSize(clouddir, entity.getFileName());
                if (fileSize_ >= 0) {
                    localFile.setLastModified(mtime);
                }

                entity.setReturnCode(1);
            }
            // Clearing newFile keeps the finally block from deleting the finished file.
            newFile = null;
            if (mediaScanner != null) {
                mediaScanner.addScanFile(localFilePath);
            }
        }

        catch (IOException e)
        {
            entity.setReturnCode(-1);
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (in != null) {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            if (out != null) {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            if (partFile != null) {
                // After a successful rename the temp name no longer exists, so this delete matters
                // only on failure or cancel.
                partFile.delete();
            }
            if (newFile != null) {
                newFile.delete();
            }
        }
        return entity;
    }

    /**
     * Compares canonical paths with a trailing separator. For example, "/sd/dropboxX/a" is not
     * inside "/sd/dropbox", because "/sd/dropbox/" is not its prefix.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public static boolean isBackupFile(String folder)
    {
        return (folder != null && folder.indexOf(DROPBOX_BACKUP_FOLDER) != -1);
    }

    /**
     * Lists the folder `path` and looks for a non-folder entry whose path, minus the `path`
     * prefix, equals filename. On a match it stores the parsed "modified" time in mtime and
     * "bytes" in msize, then returns 0. It returns -1 when there is no match or an error.
     */
    public long getCloudFileSize(String path, String filename)
    {

        JSONArray filedatas = null;
        String id = null;
        long hashCode = -1L;
        String size_ = "", date_ = "";
        // "modified" is parsed in this English-locale format, for example "Sat, 21 Aug 2010
        // 22:31:20 +0000".
        SimpleDateFormat mSDF = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        try
        {
            JSONObject entry = getJSONData(CLOUD_COMMAND_METADATA + path);
            if (entry != null) {
                entry.getString("path");

                filedatas = entry.getJSONArray("contents");
                for (int j = 0; j < filedatas.length(); j++)
                {
                    JSONObject file = filedatas.getJSONObject(j);
                    boolean is_dir = file.getBoolean("is_dir");
                    if (is_dir)
                    {
                        // folders are skipped, only files are compared by name
                        continue;

                    }

                    id = file.getString("path");
                    String temp = id.substring(path.length());
                    if (temp.equals(filename)) {
                        date_ = file.getString("modified");
                        size_ = file.getString("bytes");
                        Date date;

                        try
                        {
                            date = mSDF.parse(date_);
                            mtime = date.getTime();
                            msize = Long.parseLong(size_);
                            return 0;
                        }
                        catch (ParseException e1)
                        {
                            // A date that fails to parse skips this entry and the search
                            // continues.
                            Log.d(TAG, "ParseException " + e1.toString());
                        }
                    }
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return hashCode;

    }

    /**
     * Walks every non-backup folder from pathID down. It adds the Java hashCode of each folder's
     * server "hash" to mCurrentHash and recurses into each subfolder.
     */
    public void generateCurrentHash(String pathID)
    {
        JSONArray filedatas = null;
        String id = null;

        try
        {
            JSONObject entry = getJSONData(CLOUD_COMMAND_METADATA + pathID);
            if (entry != null) {
                id = entry.getString("path");
                if (!isBackupFile(id)) {
                    String hash = entry.getString("hash");
                    boolean is_dir = entry.getBoolean("is_dir");
                    if (is_dir) {
                        if (hash != null) {
						    // The int hash codes are summed into a long, so the total can be
						    // negative.
						    mCurrentHash += hash.hashCode();
						}
                    }
                    filedatas = entry.getJSONArray("contents");
                    for (int j = 0; j < filedatas.length(); j++)
                    {
                        JSONObject file = filedatas.getJSONObject(j);
                        id = file.getString("path");
                        is_dir = file.getBoolean("is_dir");
                        if (is_dir) {
                            generateCurrentHash(id);
                        }
                    }
                }
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Requests a refresh token only when the session is not linked. On success it stores the
     * entity's keys and returns 1. It returns 0 when the session was already linked or the request
     * failed.
     */
    @Override
    public int authenticate(Context context, CloudAuthEntity entity)
    {
        int success = 0;
        if (!api.mSession.isLinked()) {
            Bundle params = new Bundle();
            if (api.requestRefreshToken(params)) {
                storeAuthKeys(context, entity);
                success = 1;
            }
        }
        return success;
    }

    @Override
    public boolean storeAuthKeys(Context context, CloudAuthEntity authEntity)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(DROPBOX_PREFS_ACCESS_KEY, authEntity.getAuthKey());
        edit.putString(DROPBOX_PREFS_ACCESS_SECRET, authEntity.getToken());
        edit.putString(DROPBOX_PREFS_ID, authEntity.getUser());
        // The session is updated even if the preference commit below fails.
        api.setAccessTokenPair(authEntity.getAuthKey(), authEntity.getToken());
        api.setUid(authEntity.getUser());
        return edit.commit();
    }

    /**
     * Besides building the entity, this loads the stored tokens and user ID into the session.
     * renewAuthenticate relies on that side effect.
     */
    @Override
    public CloudAuthEntity getAuthKeys(Context context)
    {
        String mAuthToken, mRefreshToken, Uid;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mAuthToken = prefs.getString(DROPBOX_PREFS_ACCESS_KEY, null);
        Uid = prefs.getString(DROPBOX_PREFS_ID, null);
        mRefreshToken = prefs.getString(DROPBOX_PREFS_ACCESS_SECRET, null);
        api.setAccessTokenPair(mAuthToken, mRefreshToken);
        api.setUid(Uid);
        CloudAuthEntity authEntity = new CloudAuthEntity();
        authEntity.setAuthKey(mAuthToken);
        authEntity.setToken(mRefreshToken);
        authEntity.setUser(Uid);
        return authEntity;
    }

    /**
     * Creates the app folder and its backup subfolder, whose creation results are not checked,
     * then records the service name. It returns only whether that name was saved.
     */
    @Override
    public boolean addService(Context context)
    {
        createFolder("", "MemoryZone");
        createFolder("/MemoryZone", "backup");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("mmm_prefs_cloud_service_name", "Dropbox");
        return edit.commit();
    }

    @Override
    public void getUserInfo(Context context)
    {
        // The quota is read only with a valid session. Otherwise mTotalStorageSize and
        // mUsedStorageSize keep their earlier values.
        if (api.isSessionValid()) {
            try
            {
                JSONObject quotaJson = getJSONData(CLOUD_COMMAND_ACCOUNTINFO);
                if (quotaJson != null) {
                    JSONObject quotaInfo = quotaJson.getJSONObject("quota_info");
                    if (quotaInfo != null) {
                        mTotalStorageSize = quotaInfo.getLong("quota");
                        // Used space counts both normal and shared bytes. For example, normal 700
                        // plus shared 100 gives 800.
                        mUsedStorageSize = quotaInfo.getLong("normal") + quotaInfo.getLong("shared");
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 1 when the hex of the recomputed hash differs from the stored string, and 0
     * otherwise. If nothing is stored, the compare is with null and the result is always 1. A sum
     * of -1 prints as "ffffffffffffffff".
     */
    @Override
    public int isRequireScanning(Context context)
    {
        Log.i(TAG, "isRequireScanning()");

        int result = 0;
        mCurrentHash = 0;
        generateCurrentHash("/");
        String storeHash = getCloudFolderHash(context);
        Log.i(TAG, "mCurrentHash = " + Long.toHexString(mCurrentHash));
        Log.i(TAG, "storeHash = " + storeHash);
        if (!Long.toHexString(mCurrentHash).equals(storeHash)) {
            result = 1;
        }

        return result;
    }

    /**
     * Created on first use by getConfig. setConfig can replace it.
     */
    private DropboxAPI.Config mConfig;

    /** The older Dropbox API on the same servers, signed in with the stored keys. */
    public DropboxAPI getAPI(Context context)
    {
        // A new client is built and signed in with the stored keys on each call.
        CloudAuthEntity keys = getAuthKeys(context);
        DropboxAPI dropboxApi = new DropboxAPI();
        dropboxApi.authenticateToken(keys.getAuthKey(), keys.getToken(), getConfig(context));
        return dropboxApi;
    }

    public DropboxAPI.Config getConfig(Context context)
    {
        if (mConfig == null) {
            mConfig = new DropboxAPI.Config();
        }
        // The server is reset on every call, so a config passed to setConfig also ends up with
        // this host.
        mConfig.server = CloudConstants.serverUrl(CLOUD_ROOT_URL);
        return mConfig;
    }

    public void setConfig(DropboxAPI.Config config)
    {
        mConfig = config;
    }

    /** The root folder with its contents; null when it can't be read. */
    public DropboxAPI.Entry getRootEntity(Context context)
    {
        return getAPI(context).metadata("dropbox", CLOUD_ROOT_FOLDER, 0, "", true);
    }

    /** The number of files in the account but the backup folder's; -1 when it can't be read. */
    public int getTotalFileCount(Context context)
    {
        DropboxAPI api = getAPI(context);
        DropboxAPI.Entry root = api.metadata("dropbox", CLOUD_ROOT_FOLDER, 0, "", true);
        // Counts files at the root as well as in every non-backup subfolder.
        return root == null ? -1 : countFiles(api, root);
    }

    /**
     * Recurses through subfolders, fetching each one's metadata. Subfolders whose metadata comes
     * back null add nothing.
     */
    private int countFiles(DropboxAPI api, DropboxAPI.Entry folder)
    {
        int count = 0;
        for (DropboxAPI.Entry entry : folder.contents) {
            if (!entry.is_dir) {
                count++;
            } else if (!isBackupFile(entry.path)) {
                DropboxAPI.Entry sub = api.metadata("dropbox", entry.path, 0, "", true);
                if (sub != null) {
                    count += countFiles(api, sub);
                }
            }
        }
        return count;
    }

    public void createBackupFolder(Context context)
    {
        createFolder("/MemoryZone", "backup");
    }

    /**
     * Posts a delete for couldID on a one-off client, which is shut down in the finally block. A
     * 404 also counts as success, so deleting an item that is already gone returns true.
     */
    private boolean deleteFile(String couldID)
    {
        boolean result = false;

        if (couldID == null) {
            return result;
        }

        DefaultHttpClient requestClient = null;
        try
        {
            HttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            requestClient = new DefaultHttpClient(httpParameters);
            String[] params = new String[] { "root", "dropbox", "path", couldID };
            String s = DropboxUtil.buildURL(CloudConstants.serverUrl(CLOUD_ROOT_URL), 1, CLOUD_COMMAND_DELETE, params);
            HttpPost post = new HttpPost(s);
            api.addSingHeader(post);
            HttpResponse resp = requestClient.execute(post);
            int status = resp.getStatusLine().getStatusCode();
            // Any other status, or an exception, leaves the result false.
            if (status == HttpStatus.SC_OK || status == HttpStatus.SC_NOT_FOUND) {
                result = true;

            }
        }

        catch (IOException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
        finally
        {
            if (requestClient != null) {
				requestClient.getConnectionManager().shutdown();
			}
        }
        return result;
    }

    @Override
    public boolean deleteFile(MetadataEntity metadata, Context context)
    {
        boolean result;
        String path = metadata.getCloudFilePath();
        if (path.indexOf(DROPBOX_HTTP_SERVER) != -1) {
			path = path.substring(DROPBOX_HTTP_SERVER.length());
        }
        result = deleteFile(path);
        if (result) {
            // On success, the cached thumbnail named after the cloud ID plus ".jpg" is also
            // removed.
            String localPath = Utils.getThumbnailPathForCloud(context, getCloudType(),
                    metadata.getCloudId() + ".jpg");
            File localFile = new File(localPath.toString());
            if (localFile.exists()) {
				localFile.delete();
			}
        }
        return result;

    }

    @Override
    public boolean deleteFolder(MetadataEntity metadata, Context context)
    {
        // Folders are removed with the same delete request as files.
        String path = metadata.getCloudFilePath();
        if (path.indexOf(DROPBOX_HTTP_SERVER) != -1) {
			path = path.substring(DROPBOX_HTTP_SERVER.length());
        }
        boolean result = deleteFile(path);
        if (result) {
			result = true;
        }
        return result;
    }
    @Override
    public void login(final CloudLoginDialog loginDialog , String email, String password , int processType , Context context) {
        // The authorization UI runs on the dialog's owner activity. Each outcome reports back
        // through setLoggedIn.
        final Activity activity = loginDialog.getOwnerActivity();
        api.authorize(activity, new Dropbox.DialogListener() {
            @Override
            public void onComplete(Bundle values) {
                CloudAuthEntity authEntity = new CloudAuthEntity();
                authEntity.setUser(api.getUid());
                authEntity.setAuthKey(api.getAccessToken());
                // The refresh token goes into the token slot, which storeAuthKeys saves under the
                // secret key.
                authEntity.setToken(api.getRefreshToken());
                storeAuthKeys(activity, authEntity);
                loginDialog.setLoggedIn(true);
            }

            @Override
            public void onError(DropboxError e) {
                loginDialog.setLoggedIn(false);
            }

            @Override
            public void onCancel() {
                loginDialog.setLoggedIn(false);
            }

            @Override
            public void onDropboxError(DropboxError e) {
                loginDialog.setLoggedIn(false);
            }
        });

    }
    @Override
    public int renewAuthenticate(Context context,boolean authenticateOnly) {
        boolean result = api.isSessionValid();
        if (!result) {
            getAuthKeys(context);
            result = api.isSessionValid();
        }
        return ((result) ? 1 : 0);
    }
    @Override
    public MetadataEntity getBackupMetadata(Context context, int serviceMode)
    {
        // Downloads the backup metadata XML from the backup folder to its local path. It returns
        // the entity only when the download code is 1.
        MetadataEntity result = null;
        String metadataName = BackupFilesMetadata.getXmlFileName(2, 1);
        String localPath = BackupFilesMetadata.getXmlFilePath(context, 2, serviceMode);
        MetadataEntity entity = new MetadataEntity();
        entity.setCloudFilePath("/MemoryZone/backup/" + metadataName);
        entity.setLocalFilePath(localPath);
        // With no handler, no existence check and no cancel, the local-copy shortcut and the
        // keep-existing checks are skipped, and a fresh download is always attempted.
        result = getFileFromCloud(entity, context, null, false, false, null);
        int returnCode = result.getReturnCode();
        if (returnCode != 1) {
            result = null;
        }
        return result;
    }
    @Override
    public int restoreFileFromCloud(Context context, List<MetadataEntity> restoreList , StoragePathConverter pathConverter , MediaScanner mediaScanner , Handler handler)
    {
        // A null list returns -1, and an empty list counts as success with 1.
        int returnCode = -1;
        if (restoreList == null) {
			return returnCode;
        } else if (restoreList.size() < 1){
			return 1;
        }
        MetadataEntity restoreEntity;
        long fileSize;
        // The shared cancel flag is cleared before the first item.
        mCloudManager.setProcessCancel(false);
        for (Iterator<MetadataEntity> iterator = restoreList.iterator(); iterator.hasNext();) {
            if (mCloudManager.getProcessCancel()) {
                returnCode = -99;
                break;
            }
            restoreEntity = iterator.next();
            String restorePath = restoreEntity.getConvertedFilePath();
            fileSize = restoreEntity.getFileSize();
            // The download path is the uniqueValue that uploadToCloud recorded for backups.
            restoreEntity.setCloudFilePath(restoreEntity.getUniqueValue());
            String realRestorePath = pathConverter.decodeApcpPath(restorePath);
            if (realRestorePath == null) {
                // An undecodable path stops the restore: -15 for a fixed path when at most one
                // fixed storage exists, -11 otherwise.
                if (pathConverter.isFixedPath(restorePath) && pathConverter.getFixedStorageCount() <= 1)
                    returnCode = -15;
                else
                    returnCode = -11;
                Message.obtain(mRestoreHandler, 1801, (int) fileSize, returnCode, restorePath)
                        .sendToTarget();
                break;
            }
            restoreEntity.setLocalFilePath(realRestorePath);
            MetadataEntity retEntity;
            int retryCount = 0;
            // Tries each item until it succeeds or a stop condition applies. A network unavailable
            // by settings stops with -999.
            do{
                if (!MmmSettingsManager.getInstance().isAvailableNetworkBySettings(context)) {
                    returnCode = -999;
                    break;
                }
                retEntity = getFileFromCloud(restoreEntity, context, handler, true, true, mediaScanner);
                returnCode = retEntity.getReturnCode();
                retryCount++;
                // retryCount counts attempts, so the 20th failed attempt takes the else branch.
                // That gives at most 20 tries, with a 10-second sleep between them. Codes -3, -14,
                // -400, -16 and -12, or a cancel, end the retries at once.
                if (retryCount < 20 && returnCode < 1)
                {
                    if ((returnCode == -3) ||
                        (returnCode == -14) ||
                        (returnCode == -400) ||
                        (returnCode == -16) ||
                        (returnCode == -12) ||
                        (mCloudManager.getProcessCancel())) {
                            break;
                    }

                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else{
                    break;
                }
            }while(true);

            if(mRestoreHandler!=null){
                // Message 1801 reports the item's size in arg1 (cast to int), the code in arg2 and
                // the path as obj.
                Message.obtain(mRestoreHandler, 1801, (int) fileSize, returnCode, restorePath).sendToTarget();
            }
            // The restore stops at the first item whose final code is below 1, and that code is
            // returned.
            if(returnCode < 1){
                break;
            }
        }
        return returnCode;

    }

    @Override
    public boolean storeScanStatus(Context context, int status)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(DROPBOX_PREF_SCAN_STAUTS, status);
        return edit.commit();
    }

    @Override
    public int getScanStatus(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -99 when no status has been stored.
        return prefs.getInt(DROPBOX_PREF_SCAN_STAUTS, -99);
    }

    /**
     * Downloads a thumbnail into the local cache path. It returns true only after a 200 reply has
     * been written. A file that is already cached returns false without any request.
     */
    @Override
    public boolean cacheThumbnail(Context context, ThumbnailEntity entity)
    {
        boolean result = false;
        if (entity == null) {
            return result;
        }
        File localFile = null;
        try
        {
            String localPath = Utils.getThumbnailPathForCloud(context, entity.getMemoryType(), entity.getFileName());
            localFile = new File(localPath.toString());
            if (localFile.exists()) {
                result = false;
            }
            else
            {

                if (!localFile.getParentFile().exists()) {
                    localFile.getParentFile().mkdirs();
                }
                // An empty file is created before the request. The non-200 branch and the
                // exception handler delete it again.
                localFile.createNewFile();
                String url = DropboxUtil.encodeUrl(entity.getThumbnailUrl());
                if (url == null) {
                    return result;
                }

                HttpGet getRequest = new HttpGet(url);
                api.addSingHeader(getRequest);
                HttpResponse response = httpClient.execute(getRequest);
                if (response == null) {
                    Log.w(TAG, "Error while retrieving bitmap from " + url);
                    result = false;
                }
                else
                {

                    int statusCode = response.getStatusLine().getStatusCode();

                    if (statusCode != HttpStatus.SC_OK) {
                        Log.w(TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
                        EntityUtils.consume(response.getEntity());
                        localFile.delete();
                        result = false;
                    }
                    else
                    {

                        HttpEntity httpentity = response.getEntity();
                        if (httpentity != null) {
                            InputStream inputStream = null;
                            FileOutputStream out = null;
                            try
                            {
                                inputStream = httpentity.getContent();
                                out = new FileOutputStream(localFile);

                                // The reply is copied in 4096-byte chunks, and both streams are
                                // closed before the entity is released.
                                byte[] b = new byte[4096];
                                int len;
                                while ((len = inputStream.read(b)) != -1)
                                {
                                    out.write(b, 0, len);
                                }

                            }

                            finally
                            {
                                if (out != null) {
                                    out.close();
                                }
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                httpentity.consumeContent();

                            }
                        }
                        result = true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage(), e);
            // On an exception, a file not yet completed is removed so a partial thumbnail does not
            // count as cached next time.
            if (localFile != null && !result) {
                localFile.delete();
            }
        }
        return result;
    }

    @Override
    public  String getStreamingUrl(Context context, MetadataEntity metadata)
    {
        // Only audio and video MIME types are resolved, and only with a valid session. It returns
        // the "url" from a POST to the media command, or null.
        String url = null;
        if (metadata != null) {
            String mimetype = metadata.getMimeType();
            if (mimetype != null
                    && (mimetype.startsWith("audio") || mimetype
                            .startsWith("video"))) {
                int result = renewAuthenticate(context, true);
                if (result == 1) {
                    try {
                        JSONObject file = getJSONData(CLOUD_COMMAND_MEDIA + metadata.getCloudFilePath(),
                                METHOD_POST);
                        if (file != null) {
                            url = file.getString("url");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return url;
    }

    @Override
    public MetadataEntity copyFileToInternal(MetadataEntity entity, Context context, Handler handler,
            boolean checkfileexist, boolean canCancel, MediaScanner mediaScanner)
    {
        // Returns null for every input.
        return null;
    }

    @Override
    public String getOtgDownloadFolder()
    {
        // The same folder name used for the default download location.
        return DROPBOX_FOLDER;
    }

    @Override
    public MetadataEntity getFileFromCloudContacts(MetadataEntity entity, Context context, Handler handler,
            boolean checkfileexist, boolean canCancel, MediaScanner mediaScanner)
    {
    	// Returns null for every input.
    	return null;
    }
}
