/*
 * Connects the app to a cloud drive REST API reached through root(). Before any request, it
 * refreshes OAuth tokens through an SkyDrive client and keeps them in the default
 * SharedPreferences. getFileFromCloud downloads files and uploadToCloud uploads them into folders
 * that createFolder, recursiveCreateFolder and createMmmFolder find or create. The folder ids are
 * kept in preferences and read back through getKeys. The one shared instance holds the current
 * token in mAuthEntity, the throttle back-off in mThrottleDelay, and the last cloud timestamp and
 * size in mTime and mSize. Each method that builds a URL reads mAuthEntity's token, so
 * authenticate or renewAuthenticate must have filled it first.
 */
package com.valtalix.mz.cloud.skydrive;

import com.valtalix.mz.cloud.CloudConstants;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.ThumbnailEntity;
import com.valtalix.mz.Utils;
import com.valtalix.mz.backup.BackupFilesMetadata;
import com.valtalix.mz.cloud.AbstractCloudManager;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.cloud.CloudMessagingMultipartEntity;
import com.valtalix.mz.cloud.MessagingOutputStream;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A single process-wide instance handles every call. The storage figures it sets, such as
 * mTotalStorageSize, mUsedStorageSize and mMaxUploadSize, are fields it inherits from
 * AbstractCloudManager.
 */
public class SkyDriveManager extends AbstractCloudManager {
    private static final String TAG = SkyDriveManager.class.getSimpleName();

    // OAuth
    public static final String API_KEY = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * Created when the class loads and handed out by getInstance. restoreFileFromCloud clears the
     * cancel flag on this instance before it loops.
     */
    private static SkyDriveManager mCloudManager = new SkyDriveManager();
    /**
     * Holds the access token, refresh key and expiry in use. It is null until authenticate or
     * renewAuthenticate fills it, and logout sets it back to null. Each request URL or Bearer
     * header built below reads its token.
     */
    private CloudAuthEntity mAuthEntity;
    /**
     * All of these keys live in the default SharedPreferences. clearPreference removes only the
     * three account keys and the service name, so folder ids, the scan status and the folder hash
     * outlive a logout.
     */
    private static final String ACCOUNT_PREFS_TOKEN = "SkyDriveManager_account_prefs_token";
    private static final String ACCOUNT_PREFS_REFRESHKEY = "SkyDriveManager_account_prefs_refreshkey";
    private static final String ACCOUNT_PREFS_EXPIRES = "SkyDriveManager_account_prefs_expires";
    private static final String PREF_SCAN_STAUTS = "SkyDriveManager_pref_scan_stauts";
    private static final String PREFS_MMM_BACKUP_FOLDER_ID = "SkyDriveManager_prefs_mmm_backup_folder_id";
    private static final String PREFS_MMM_FOLDER_ID = "SkyDriveManager_prefs_mmm_folder_id";
    private static final String PREFS_FOLDER_HASH = "SkyDriveManager_prefs_folder_hash";
    /**
     * 1000 * 60 * 30 = 1,800,000 ms. renewAuthenticate refreshes the token once less than this
     * much lifetime remains.
     */
    private static final long RETRY_AUTHO_MIN_TIME = 1000L * 60L * 30L;

    /**
     * Name of the subfolder under user storage where downloads land when an entity has no local
     * path. getOtgDownloadFolder returns the same name.
     */
    public static final String DOWNLOAD_FOLDER = "skydrive";
    /**
     * These type strings are matched case-insensitively against the "type" field of listing
     * entries. The folder and album types count as containers in existFolderOrFile and
     * getLargestChangestamp.
     */
    public static final String CLOUD_OBJECT_FOLDER = "folder";
    public static final String CLOUD_OBJECT_FILE = "file";
    public static final String CLOUD_OBJECT_PHOTO = "photo";
    public static final String CLOUD_OBJECT_VIDEO = "video";
    public static final String CLOUD_OBJECT_AUDIO = "audio";
    public static final String CLOUD_OBJECT_ALBUM = "album";
    public static final String CLOUD_PHOTO_TYPE_NORMAL = "normal";
    public static final String CLOUD_PHOTO_TYPE_ALBUM = "album";

    /**
     * 7 * 1024^3 = 7,516,192,768 bytes. It is the total capacity assumed until a quota request
     * succeeds.
     */
    private static final long MAX_CLOUD_CAPACITY = 7L * 1024L * 1024L * 1024L; // 7 GB
    /**
     * 100 * 1024^2 = 104,857,600 bytes. uploadToCloud rejects a file of this size or larger with
     * -3, so a file of exactly 104,857,600 bytes is refused.
     */
    private static final long MAX_UPLOAD_SIZE = 100L * 1024L * 1024L; // 100 MByte
    /**
     * Passed as the parent id when createMmmFolder creates the top folder, so the top folder sits
     * in the drive root.
     */
    public static final String CLOUD_ROOT_FOLDER = "me/skydrive";
    public static final String CLOUD_ROOT_URL = "https://apis.live.net/v5.0/";

    /** The API's root on Live's servers, or on the server the server setting names. */
    static String root() {
        // Every request URL below is this value followed by an object id or path. getModifiedDate
        // also strips exactly this prefix back off.
        return CloudConstants.serverUrl(CLOUD_ROOT_URL);
    }

    /**
     * Applied as both the connect timeout and the socket timeout on every HTTP client this class
     * builds.
     */
    private static final int CONNECT_TIMEOUT = 30 * 1000;
    /**
     * cacheThumbnail compares a thumbnail URL against this literal text, ignoring case, and treats
     * a match like a missing URL.
     */
    public static final String CLOUD_VALUE_NULL = "null";
    /**
     * convertSavedName appends this suffix to upload names, and convertOrginalName strips it again
     * when it restores a download name.
     */
    public static final String CONVERT_EXT = ".txt";
    /**
     * A 400 response whose error message contains this text maps to -16, meaning unsupported type.
     * Any other 400 maps to -400.
     */
    private static final String NOT_SUPPORT_FILE_STRING = "The provided file type is not supported";
    /**
     * Both limits are in seconds, because processThrottling sleeps 1000 ms per unit. The delay
     * doubles from 300 to 600, 1200 and 2400. The next step would be 4800, which is above 2400, so
     * that attempt gives up with -600 and the delay resets to 300.
     */
    private static final int THROTTLE_DELAY_MIN = 300;
    private static final int THROTTLE_DELAY_MAX = 2400;
    /**
     * Shared by uploads and folder-creation tasks. Any successful upload or folder creation resets
     * it to THROTTLE_DELAY_MIN.
     */
    private int mThrottleDelay = THROTTLE_DELAY_MIN;
    /**
     * getModifiedDate fills these with the cloud object's updated time in epoch ms and its size in
     * bytes. getFileFromCloud compares them against local files. Zero means not known.
     */
    private long mTime = 0;
    private long mSize = 0;
    /**
     * processDotFilename puts this token in front of or behind a name that starts or ends with a
     * dot. convertOrginalName removes it again.
     */
    public static final String DUMMY_TITLE = "mZoN";

    /**
     * NetworkLock
     */
    public static final Object networkLock = new Object();

    public static SkyDriveManager getInstance() {
        return mCloudManager;
    }

    private SkyDrive mSkyDrive;

    /**
     * Creates the OAuth client and sets the capacity defaults, so the space checks in
     * uploadToCloud have numbers before any quota request.
     */
    public SkyDriveManager() {
        mSkyDrive = new SkyDrive();
        mTotalStorageSize = MAX_CLOUD_CAPACITY;
        mMaxUploadSize = MAX_UPLOAD_SIZE;
    }

    /**
     * Runs a GET on root() + api with the access token as a query parameter and returns the parsed
     * object only for a 200 response. Any other status, a parse failure, an I/O error or another
     * exception yields null. If the caller passes a client, this method uses it and leaves it
     * open. If the caller passes null, it builds its own client with the timeouts and shuts it
     * down in finally. For example, "me/skydrive/files" becomes root() +
     * "me/skydrive/files?access_token=…".
     */
    public JSONObject getJSONData(DefaultHttpClient httpclient, String api) {
        HttpGet httpget = null;
        JSONObject oJson = null;
        String url = null;
        // Recorded before the null parameter is replaced, so finally can tell whether this method
        // owns the client.
        boolean ownClient = (httpclient == null);
        try {
            if (httpclient == null) {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIMEOUT);
                httpclient = new DefaultHttpClient(httpParameters);
            }
            // An api that already has a query string, such as "x?a=1", gets "&access_token=…"
            // instead of a second "?".
            if (api.contains("?")) {
                url = root() + api + "&access_token=" + mAuthEntity.getToken();
            } else {
                url = root() + api + "?access_token=" + mAuthEntity.getToken();
            }
            httpget = new HttpGet(url);
            if (httpget == null) {
                return oJson;
            }
            HttpResponse response = null;
            synchronized (networkLock) {
                response = httpclient.execute(httpget);
            }
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity r_entity = response.getEntity();
                String jsonString = Util.read(r_entity.getContent());
                // The cast assumes the top-level JSON value is an object. An array body raises
                // ClassCastException, which the generic catch below turns into a null result.
                oJson = (JSONObject) new JSONTokener(jsonString).nextValue();
            }

        }
        catch (JSONException e) {

        }
        catch (IOException e) {
            Log.d(TAG, e.getMessage(), e);
        }
        catch (Exception ex) {
            Log.d(TAG, ex.getMessage(), ex);
        }
        finally {
            // Shuts down only a client built here; a client the caller passed in stays open.
            if (ownClient && httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return oJson;
    }

    /**
     * Reads the quota of the account and derives the used storage size from it.
     * 
     * @param context
     */
    @Override
    public void getUserInfo(Context context) {
        // The total is reset to 7 GB before the request, so a failed quota call leaves the
        // default. The response's "available" field is free space, so used space is quota minus
        // available. For example, quota 10,000 and available 2,500 give used 7,500.
        mTotalStorageSize = MAX_CLOUD_CAPACITY;
        try {
            JSONObject oJson = this.getJSONData(null, "me/skydrive/quota");
            if (oJson != null) {
                mTotalStorageSize = oJson.getLong("quota");
                mUsedStorageSize = oJson.getLong("available");
                mUsedStorageSize = mTotalStorageSize - mUsedStorageSize;
            }
        }
        catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Stores the new used size and forwards it to Utils.updateMemoryInfo. The leading 7 there is
     * the same value getCloudType returns.
     */
    public void updateUsedSize(Context context, long usedSize) {
        mUsedStorageSize = usedSize;
        Utils.updateMemoryInfo(context, 7, -1, null, -1,
                mUsedStorageSize, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
    }

    @Override
    public boolean addService(Context context) {
        // Creates or finds the app's cloud folders first. The service name is written only when
        // both folder ids were stored. The commit result becomes the return value, and any
        // exception yields false.
        try {
            if (createMmmFolder(context) != true) {
                return false;
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("mmm_prefs_cloud_service_name", "SkyDrive");
            return editor.commit();
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    @Override
    public int authenticate(Context context, CloudAuthEntity authEntity) {
        // Returns 1 only when the token is non-empty and the preferences commit succeeds; it then
        // also loads the quota through getUserInfo. mAuthEntity is replaced as soon as the token
        // is non-empty, even if storing then fails and 0 is returned.
        int ret = 0;
        if (authEntity.getToken() != null && authEntity.getToken().length() > 0) {
            mAuthEntity = authEntity;
            if (storeAuthKeys(context, authEntity)) {
                bIsWebLogin = true;
                getUserInfo(context);
                ret = 1;
            }
        }
        return ret;
    }

    @Override
    public int renewAuthenticate(Context context, boolean authenticateOnly) {
        // With no entity or no refresh key in memory, it loads the saved keys. getAuthKeys always
        // returns an object, so the next check cannot hit a null entity.
        if (mAuthEntity == null || mAuthEntity.getAuthKey() == null) {
            mAuthEntity = getAuthKeys(context);
        }
        if (mAuthEntity.getAuthKey() != null) {
            String refreshtoken = mAuthEntity.getAuthKey();
            // Copies the saved token, refresh key and expiry into the OAuth client, so its session
            // check and refresh work on the same values.
            mSkyDrive.setAccessToken(mAuthEntity.getToken());
            mSkyDrive.setRefreshToken(refreshtoken);
            mSkyDrive.setAccessExpires(mAuthEntity.getExpires());

            // check if the session is valid and the remaining expiry time is more than 30minutes
            if (mSkyDrive.isSessionValid()
                    && (mSkyDrive.getAccessExpires() - System.currentTimeMillis()) >= RETRY_AUTHO_MIN_TIME) {
                return 1;
            }
            else {
                Bundle bundle = new Bundle();
                bundle.putString("refresh_token", refreshtoken);
                // After a refresh, the new token, refresh key and expiry are copied back and
                // saved. Success counts only if they are saved, so a refresh whose commit fails
                // returns 0.
                if (mSkyDrive.requestRefreshToken(bundle)) {
                    mAuthEntity.setToken(mSkyDrive.getAccessToken());
                    mAuthEntity.setAuthKey(mSkyDrive.getRefreshToken());
                    mAuthEntity.setExpires(mSkyDrive.getAccessExpires());
                    if (storeAuthKeys(context, mAuthEntity)) {
                        return 1;
                    }
                }
            }
            return 0;
        }
        return 0;
    }

    @Override
    public boolean deleteFile(MetadataEntity entity, Context context) {
        // Sends DELETE to the object's URL. A 200 or 204 counts as success, and only then is the
        // cached thumbnail "<cloudId>.jpg" under the Utils thumbnail path for this cloud type
        // removed. Any exception yields false, and the client is always shut down.
        HttpDelete httpdelete = null;
        boolean bRet = false;
        DefaultHttpClient httpclient = null;
        String url = root() + entity.getCloudId() + "?access_token=" + mAuthEntity.getToken();
        try {
            httpdelete = new HttpDelete(url);
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIMEOUT);
            httpclient = new DefaultHttpClient(httpParameters);
            int res_code = -1;
            HttpResponse response = null;
            synchronized (networkLock) {
                response = httpclient.execute(httpdelete);
            }
            res_code = response.getStatusLine().getStatusCode();
            if (res_code == HttpStatus.SC_OK || res_code == HttpStatus.SC_NO_CONTENT) {
                bRet = true;
                // delete on Thumbnail file
                String tempFileId = entity.getCloudId() + ".jpg";
                String path = Utils.getThumbnailPathForCloud(context, getCloudType(),
                        tempFileId);
                StringBuffer file_path = new StringBuffer(path);
                File thumFile = new File(file_path.toString());
                if (thumFile.exists()) {
                    thumFile.delete();
                }
            }
        }
        catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return bRet;
    }

    @Override
    public boolean deleteFolder(MetadataEntity entity, Context context) {
        // Same DELETE request as deleteFile, but it treats 200 or 204 as success and touches no
        // local cache.
        DefaultHttpClient httpclient = null;
        boolean bRet = false;
        StringBuffer url = new StringBuffer();
        url.append(root()).append(entity.getCloudId());
        url.append("?access_token=").append(mAuthEntity.getToken());
        try {
            HttpDelete httpdelete = new HttpDelete(url.toString());
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIMEOUT);
            httpclient = new DefaultHttpClient(httpParameters);
            HttpResponse response = null;
            synchronized (networkLock) {
                response = httpclient.execute(httpdelete);
            }
            int res_code = response.getStatusLine().getStatusCode();
            if (res_code == HttpStatus.SC_OK || res_code == HttpStatus.SC_NO_CONTENT) {
                bRet = true;
            }
        }
        catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return bRet;
    }

    @Override
    public MetadataEntity getBackupMetadata(Context context, int serviceType) {
        // Returns a new entity with code -14 when the token cannot be renewed, and null when the
        // backup XML is not in the backup folder (keys[1]). When the file is found, it downloads
        // the file's /content to the local XML path. The download passes no handler, and
        // checkfileexist and canCancel are both false. That skips the local-duplicate shortcut and
        // the existing-file checks in getFileFromCloud, so the local file is overwritten.
        MetadataEntity entity = null;
        int ret = renewAuthenticate(context, true);
        if (ret != 1) {
            entity = new MetadataEntity();
            entity.setReturnCode(-14);
            return entity;
        }

        String uiniqueValue = null;
        String localPath = null;
        String parenetPath = null;
        String cloudPath = null;
        String id = null;
        String keys[] = getKeys(context);
        parenetPath = keys[1];
        uiniqueValue = BackupFilesMetadata.getXmlFileName(getCloudType(), 1);
        localPath = BackupFilesMetadata.getXmlFilePath(context, getCloudType(), serviceType);
        id = existFolderOrFile(parenetPath, false, uiniqueValue);
        if (id != null) {
            StringBuffer sburl = new StringBuffer();
            sburl.append(root()).append(id).append("/content");
            cloudPath = sburl.toString();
            MetadataEntity tmpMetadataEntity = new MetadataEntity();

            tmpMetadataEntity.setCloudFilePath(cloudPath);
            tmpMetadataEntity.setLocalFilePath(localPath);

            entity = getFileFromCloud(tmpMetadataEntity, context, null, false, false, null);
        }
        return entity;
    }

    @Override
    public int getCloudType() {
        // The value 7 identifies this cloud in the Utils calls here, both the DB lookup in
        // getFileFromCloud and the memory-info update.
        return 7;
    }

    @Override
    public MetadataEntity copyFileToInternal(MetadataEntity entity, Context context, Handler handler,
            boolean checkfileexist, boolean canCancel, MediaScanner scanner) {
        // Always returns null here; no internal-copy path exists for this cloud.
        return null;
    }

    @Override
    public MetadataEntity getFileFromCloudContacts(MetadataEntity entity, Context context, Handler handler,
            boolean checkfileexist, boolean canCancel, MediaScanner scanner) {
        // Always returns null here; there is no contacts download for this cloud.
        return null;
    }

    @Override
    public MetadataEntity getFileFromCloud(MetadataEntity entity, Context context, Handler handler,
            boolean checkfileexist, boolean canCancel, MediaScanner scanner) {
        // The return code starts at -1 and stays there on the early exits for an escaping path or
        // a missing cloud path, and on exceptions. The other results are: -14 when renewal fails,
        // 5 when a matching local file was reused, -997 when user storage is missing, -12 for a
        // 404, -500 for a 500, -999 for any other non-200 status, 2 when an existing file was
        // skipped, -99 when cancelled, 3 when an existing file was overwritten, and 1 for a new
        // file.
        entity.setReturnCode(-1);
        FileOutputStream out = null;
        File destFile = null;
        String localFilePath = null;
        InputStream inputStream = null;
        DefaultHttpClient httpClient = null;
        boolean copied = false;
        try {
            int ret = renewAuthenticate(context, true);
            if (ret != 1) {
                entity.setReturnCode(-14);
                return entity;
            }
            // The shortcut runs only without a handler, with checkfileexist false and with
            // canCancel true. It looks up local files registered under the same name, fetches the
            // cloud time and size once, and accepts the first local file of equal size, whether
            // its date matches or not. That file is reported with code 5 and no download. For
            // example, cloud size 2048 and a local file of 2048 bytes with another date still
            // count as copied.
            if(handler ==null && !checkfileexist && canCancel ) {
                List<String> existFilePath = Utils.isExistOnDB(context, entity.getFileName(), 7);
                if(existFilePath != null && existFilePath.size() > 0 ) {
                    long ret_ = this.getModifiedDate(entity);
                    Iterator<String> fPathIte =  existFilePath.iterator();
                    // check to see if the cloud time stamp is the same, if it is just have it included to queue as copied
                    while(fPathIte.hasNext() ) {
                        try {
                            String fName_ = fPathIte.next();
                            File file = new File(fName_);
                            long dateL = file.lastModified();
                            long sizeL = file.length();
                            // A failed metadata lookup leaves mTime or mSize at 0. Every entry is
                            // then skipped, and the file is downloaded.
                            if(mTime == 0 || mSize == 0 ) {
                                continue;
                            }
                            if(mTime == dateL && mSize == sizeL) {
                                if(ret_ >= 0) {
                                    entity.setReturnCode(5);
                                    entity.setLocalFilePath(fName_);
                                    // The cached cloud values are cleared after a match, so a
                                    // later call cannot reuse them for another file.
                                    mTime = 0; mSize = 0;
                                    out = null;
                                    copied = true;
                                    break;
                                }
                            } else if(mSize == sizeL) {
                                if(ret_ >= 0) {
                                    entity.setReturnCode(5);
                                    entity.setLocalFilePath(fName_);
                                    mTime = 0; mSize = 0;
                                    out = null;
                                    copied = true;
                                    break;
                                }
                            }
                        }
                        catch (Exception e) {
                            // entries that cannot be checked are skipped
                        }
                    }
                }
            }
            if (copied != true) {
                String originalFileName = convertOrginalName(entity.getFileName());
                String tempFilePath = entity.getLocalFilePath();
                String path = null;
                // Without a local path, the target is <user storage>/skydrive/<restored name>, and
                // missing user storage gives -997.
                if (tempFilePath == null || "".equals(tempFilePath)) {
                    path = StoragePathConverter.getInstance().getUserStorageDirectoryPath();
                    if(path == null || !(StoragePathConverter.getInstance().isExistUserStorage())) {
                        entity.setReturnCode(-997);
                        return entity;
                    }
                    StringBuffer pathBuffer = new StringBuffer();
                    pathBuffer.append(path).append(File.separator).append(DOWNLOAD_FOLDER)
                            .append(File.separator).append(originalFileName);
                    localFilePath = pathBuffer.toString();
                    File downloadDir = new File(path + File.separator + DOWNLOAD_FOLDER);
                    // A restored name such as "../a.jpg" resolves outside the download folder. The
                    // method then returns with code -1 and writes nothing.
                    if (!isInsideFolder(downloadDir, new File(localFilePath))) {
                        return entity;
                    }
                }
                else {
                    localFilePath = tempFilePath;
                }
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIMEOUT);
                httpClient = new DefaultHttpClient(httpParameters);
                StringBuffer url = new StringBuffer();
                String cloudFilePath = entity.getCloudFilePath();
                if (cloudFilePath == null) {
                    return entity;
                }
                url.append(cloudFilePath);
                // Cloud paths may already carry a query string, so the token is appended with "&"
                // in that case.
                if (cloudFilePath.contains("?")) {
                    url.append("&");
                }
                else {
                    url.append("?");
                }
                url.append("access_token=").append(mAuthEntity.getToken());
                String encodedUrl = url.toString();
                HttpGet request = new HttpGet(encodedUrl);
                // Runs without networkLock, so this transfer can overlap with the locked metadata
                // requests.
                HttpResponse response = httpClient.execute(request);
                int status = response.getStatusLine().getStatusCode();
                if (status != HttpStatus.SC_OK) {
                    if (status == HttpStatus.SC_NOT_FOUND) {
                        entity.setReturnCode(-12);
                    }
                    else if (status == 500) {
                        entity.setReturnCode(-500);
                    }
                    else {
                        entity.setReturnCode(-999);
                    }
                    return entity;
                }
                else {
                    destFile = new File(localFilePath);
                    boolean isDestExist = false;
                    Boolean isExist = true;
                    try {
                        // Opening the file for reading is a second existence test next to
                        // exists(). A FileNotFoundException, which also covers a file that cannot
                        // be opened, marks it as absent.
                        FileInputStream tmpFis = new FileInputStream(destFile);
                        tmpFis.close();
                    }
                    catch (FileNotFoundException fe) {
                        isExist = false;
                    }
                    // When the target exists and checkfileexist is set, a call with a handler
                    // always returns 2 without comparing anything. Without a handler, it returns 2
                    // only when both the date and the size match the entity. Otherwise the file is
                    // overwritten, the result becomes 3, and the return message carries the
                    // converted path.
                    if (checkfileexist && isExist && destFile.exists()) {
                        if (handler != null) {
                            entity.setReturnCode(2);
                            return entity;
                        }
                        if (entity.getModifiedDate() == destFile.lastModified()
                                && entity.getFileSize() == destFile.length()) {
                            entity.setReturnCode(2);
                            return entity;
                        }
                        isDestExist = true;
                        entity.setReturnMessage(entity.getConvertedFilePath());
                    }
                    // A download-copy value of 3 writes to the name Utils.makeNewName derives, so
                    // the existing file is kept.
                    if (entity.getDownloadCopyItem() == 3) {
                        destFile = new File(localFilePath = Utils.makeNewName(localFilePath));
                    }
                    inputStream = response.getEntity().getContent();
                    // Memoryzone Transcode
                    boolean needDummyHeader = false;
                    String mimeType = Utils.chooseMimeTypeFromFilename(destFile.getName());
                    if (entity.isBackupToCloud()) {
                        if (mimeType != null
                                && (mimeType.startsWith("image")
                                        || mimeType.startsWith("video") || mimeType
                                        .startsWith("audio"))) {
                            needDummyHeader = true;
                        }
                    }
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    destFile.createNewFile();
                    out = new FileOutputStream(destFile);
                    byte[] buf = new byte[TRANSFER_BUFFER_SIZE];
                    int len = 0;
                    while ((len = inputStream.read(buf)) != -1) {
                        // Cancel is checked before each chunk is written. The partial file left by
                        // the break is deleted below with code -99.
                        if (canCancel && getProcessCancel()) {
                            break;
                        }
                        if (needDummyHeader) {
                            if (len >= SDFileBody.mDummyHeader.length) {
                                len -= SDFileBody.mDummyHeader.length;
                                out.write(buf, SDFileBody.mDummyHeader.length, len);
                            }
                            else {
                                out.write(buf, 0, len);
                            }
                            needDummyHeader = false;
                        }
                        else {
                            out.write(buf, 0, len);
                        }
                        // Progress message 122 carries in arg1 the byte count written from this
                        // chunk, after the header was trimmed.
                        if (handler != null) {
                            Message.obtain(handler, 122,
                                    len, 0, null).sendToTarget();
                        }
                    }
                    try {
                        out.close();
                    }
                    catch (IOException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    // Nulling the stream keeps the catch block from deleting a finished file and
                    // keeps finally from closing it twice.
                    out = null;
                    entity.setLocalFilePath(localFilePath);
                    if (canCancel && getProcessCancel()) {
                        entity.setReturnCode(-99);
                        if (destFile.delete()) {
                            Log.i(TAG, " delete : " + destFile.getAbsolutePath());
                        }
                    }
                    else {
                        // keep the modification date of the cloud file on the local copy
                        if ((entity.getModifiedDate()) > 0
                                && !destFile.setLastModified(entity.getModifiedDate())) {
                            Log.w(TAG, "Can not modify lastModified");
                        }
                        if (isDestExist) {
                            entity.setReturnCode(3);
                        }
                        else {
                            if(getModifiedDate(entity) >= 0 && mTime != 0) {
                                destFile.setLastModified(mTime);
                            }
                            entity.setReturnCode(1);
                        }
                        // Only completed, non-cancelled downloads are handed to the media scanner.
                        if (scanner != null) {
                            scanner.addScanFile(localFilePath);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // An incomplete file is not kept
            if (out != null) {
                destFile.delete();
            }
        }
        finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return entity;
    }

    /**
     * Compares canonical paths with a trailing separator added to the folder. Without that
     * separator, "/s/skydrive2/f" would count as inside "/s/skydrive". The folder itself is not
     * counted as inside.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

    @Override
    public String[] getKeys(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String mmm_folder_id = sp.getString(PREFS_MMM_FOLDER_ID, null);
        String mmm_backup_folder_id = sp.getString(PREFS_MMM_BACKUP_FOLDER_ID, null);
        String[] keys = {
                mmm_folder_id, mmm_backup_folder_id
        };
        return keys;
    }

    @Override
    public int getScanStatus(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // Returns -99 when no scan status has been stored yet.
        return sp.getInt(PREF_SCAN_STAUTS, -99);
    }

    @Override
    public boolean storeScanStatus(Context context, int status) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt(PREF_SCAN_STAUTS, status);
        return editor.commit();
    }

    @Override
    public int isRequireScanning(Context context) {
        // Returns -2 when renewal or the root listing fails. Otherwise it turns the changestamp
        // into a string and returns 0 when that matches the hash last stored through
        // setCloudFolderHash, and 1 when it differs.
        int ret = -2;
        if (renewAuthenticate(context, true) == 1) {
            long changestamp = getLargestChangestamp(context);
            if (changestamp >= 0) {
                String cloudHash = getCloudFolderHash(context);
                String changedHash = String.valueOf(changestamp);
                if (changedHash.equals(cloudHash)) {
                    ret = 0;
                }
                else {
                    ret = 1;
                }
            }
        }
        return ret;
    }
    
    public void checkfile(MetadataEntity entity, String fileId) {
        try {
            this.getJSONData(null, fileId +"/files");
        }
        catch(Exception e) {
            
        }
    }

    /**
     * Takes the object id as the part of the cloud path between root() and the next "/". For
     * root() + "abc/content" that is "abc". It then fetches that object's metadata. Only when the
     * cloud name equals the entity's file name does it parse "updated_time" (a timestamp with a
     * numeric zone offset) and "size" into mTime and mSize, returning 0. Every other outcome
     * returns -1 and leaves both fields unchanged.
     */
    public long getModifiedDate(MetadataEntity entity) {
        SimpleDateFormat m_SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        try {
            String path = entity.getCloudFilePath().substring(root().length());
            int index_1 = path.indexOf("/");
            path = path.substring(0, index_1);
            JSONObject oJson = getJSONData(null, path);
            if (oJson != null) {
                String fileType = oJson.getString("name");
                if (fileType.equals(entity.getFileName())) {
                    String date_ = oJson.getString("updated_time");
                    String size_ = oJson.getString("size");
                    try {
                        Date date = m_SDF.parse(date_);
                        mTime = date.getTime();
                        mSize = Long.parseLong(size_);
                        return 0;
                    }
                    catch (ParseException e) {
                        Log.d(TAG, "ParseException " + e.toString());
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Despite the name, this sums the updated times, in ms, of the folder and album entries
     * directly under the drive root; files do not count. For example, two folders updated at t1
     * and t2 give t1 + t2. It returns -1 when the listing fails or is malformed, and 0 when it has
     * no folders. An unparsable date adds 0.
     */
    private long getLargestChangestamp(Context context) {
        long ret = -1;
        SimpleDateFormat m_SDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        try {
            JSONObject oJson = getJSONData(null, "me/skydrive/files");
            if (oJson != null) {
                ret = 0;
                JSONArray filedatas = oJson.getJSONArray("data");
                for (int j = 0; j < filedatas.length(); j++) {
                    JSONObject file = filedatas.getJSONObject(j);
                    String fileType = file.getString("type");

                    String modified = file.getString("updated_time");
                    long updatedLongDate = 0;
                    try {
                        Date date = m_SDF.parse(modified);
                        updatedLongDate = date.getTime();
                    }
                    catch (ParseException e) {
                        Log.d(TAG, "ParseException " + e.toString());
                    }

                    if (CLOUD_OBJECT_ALBUM.equalsIgnoreCase(fileType)
                            || CLOUD_OBJECT_FOLDER.equalsIgnoreCase(fileType)) {
                        ret += updatedLongDate;
                    }
                }
            }
        }
        catch (JSONException e) {
            ret = -1;
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void login(final CloudLoginDialog loginDialog, String userName, String userPass,
            final int processType, final Context context) {
        // Authorization runs in the owner activity. Every callback path ends with the dialog's
        // setLoggedIn, set to true only after both the token and the folders were set up.
        mSkyDrive.authorize(loginDialog.getOwnerActivity(), new SkyDrive.DialogListener() {
            @Override
            public void onError(SkyDriveError error) {
                loginDialog.setLoggedIn(false);
            }

            @Override
            public void onCancel() {
                loginDialog.setLoggedIn(false);
            }

            /**
             * Called when a Skydrive login has been succeeded.
             */
            @Override
            public void onComplete(Bundle values) {
                // Process type 3 clears the saved account and service name before the new tokens
                // are stored.
                if (processType == 3) {
                    clearPreference(context);
                }
                CloudAuthEntity authEntity = new CloudAuthEntity();
                authEntity.setToken(mSkyDrive.getAccessToken());
                authEntity.setAuthKey(mSkyDrive.getRefreshToken());
                authEntity.setExpires(mSkyDrive.getAccessExpires());
                int ret = authenticate(context, authEntity);
                // If folder setup fails after the tokens were stored, the saved account is cleared
                // again, so no half-configured login remains.
                if (ret == 1 && !addService(context)) {
                    clearPreference(context);
                    ret = -6;
                }
                if (ret == 1) {
                    loginDialog.setLoggedIn(true);
                }
                else {
                    loginDialog.setLoggedIn(false);
                }
            }

            @Override
            public void onSkyDriveError(SkyDriveError skyDriveError) {
                int resId = R.string.login_error;
                // Error code -4 selects the SSL error text; every other code shows the generic
                // login error.
                if (skyDriveError.getErrorCode() == -4) {
                    resId = R.string.ssl_error;
                }
                Utils.showToastLong(context, context.getResources().getString(resId));
                loginDialog.setLoggedIn(false);
            }
        });
    }

    @Override
    public boolean logout(Context context) {
        // Always returns true. Only the in-memory entity is dropped; the saved tokens stay, so the
        // next renewAuthenticate reloads them from preferences.
        if (mSkyDrive != null) {
            try {
                mSkyDrive.logout(context);
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        mAuthEntity = null;
        return true;
    }

    @Override
    public int restoreFileFromCloud(Context context, List<MetadataEntity> list,
            StoragePathConverter converter,
            MediaScanner scanner, Handler restoreHandler) {
        // Returns -1 for a null list, a missing backup folder id or an exception. It returns 1 for
        // an empty list, and otherwise the code of the last file attempted. Each file goes through
        // a download with retries, and its result goes to mRestoreHandler as message 1801 with the
        // size and code. The loop stops at the first file whose code is below 1. A file whose id
        // lookup returns null is skipped without changing the code.
        int ret = -1;
        if (list == null) {
            return -1;
        }
        try {
            if (list.size() < 1) {
                return 1;
            }
            mCloudManager.setProcessCancel(false);
            String keys[] = getKeys(context);
            String tempPath = keys[1];
            if (tempPath == null) {
                return -1;
            }
            for (MetadataEntity restoreFile : list) {
                if (getProcessCancel()) {
                    ret = -99;
                    break;
                }
                String filePath = restoreFile.getConvertedFilePath();
                long fileSize = restoreFile.getFileSize();
                String restoredLocalFilePath = converter.decodeApcpPath(filePath);

                // When the stored path cannot be mapped to local storage, the result is -15 if it
                // is a fixed path and at most one fixed storage exists, and -11 otherwise. The
                // restore ends at once after it reports that code.
                if (restoredLocalFilePath == null) {
                    if (converter.isFixedPath(filePath)
                            && converter.getFixedStorageCount() <= 1) {
                        ret = -15;
                    }
                    else {
                        ret = -11;
                    }
                    Message.obtain(mRestoreHandler, 1801, (int) fileSize, ret, filePath).sendToTarget();
                    return ret;
                }
                restoreFile.setLocalFilePath(restoredLocalFilePath);
                restoreFile.setFileSize(fileSize);
                JSONObject findObject = getJSONData(null, restoreFile.getUniqueValue());
                if (findObject != null) {
                    String fileID = findObject.getString("id");
                    String fileType = findObject.getString("type");
                    String url = null;
                    // Photos are fetched through "/picture" and every other type through
                    // "/content". Because getStreamingUrl returns null for "/content" paths, only
                    // photo paths set here can be returned there.
                    if(CLOUD_OBJECT_PHOTO.equalsIgnoreCase(fileType)) {
                        url = root() +fileID +"/picture";
                    }
                    else if(CLOUD_OBJECT_VIDEO.equalsIgnoreCase(fileType)) {
                        url = root() +fileID +"/content";
                    }
                    else {
                        url = root() +fileID +"/content";
                    }
                    restoreFile.setCloudFilePath(url);
                    // Marks the entity as backup data, so getFileFromCloud strips the SDFileBody
                    // header from media files.
                    restoreFile.setBackupToCloud(true);
                    int retry = 0;
                    while (true) {
                        boolean available = false;
                        available = MmmSettingsManager.getInstance().isAvailableNetworkBySettings(
                                context);
                        if (!available) {
                            ret = -999;
                            break;
                        }
                        // checkfileexist and canCancel are true here, so the local-duplicate
                        // shortcut in getFileFromCloud never runs. With a non-null restoreHandler,
                        // an existing target returns 2 without comparing anything.
                        MetadataEntity entity = getFileFromCloud(restoreFile, context, restoreHandler, true,
                                true, scanner);
                        ret = entity.getReturnCode();
                        retry++;
                        // Makes at most 20 attempts, with a 10 s sleep between them, so up to 190
                        // s of sleeping. Any code of 1 or more ends the loop, which covers 1, 2, 3
                        // and 5, as do -3, -14, -400, -16, -12 and a cancel. Codes such as -1,
                        // -500 and -999 are retried. A network that the settings do not allow ends
                        // the loop with -999.
                        if ((retry >= 20)
                                || (ret >= 1 || ret == -3
                                        || ret == -14
                                        || ret == -400 || ret == -16)
                                || ret == -12
                                || getProcessCancel()) {
                            break;
                        }
                        else {
                            try {
                                Thread.sleep(1000 * 10);
                            }
                            catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (mRestoreHandler != null) {
                        Message.obtain(mRestoreHandler, 1801, (int) fileSize, ret, filePath).sendToTarget();
                    }
                    if (ret < 1) {
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            ret = -1;
            Log.e(TAG, e.getMessage(), e);
        }
        return ret;
    }

    @Override
    public void setCloudFolderHash(Context context, String hash) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREFS_FOLDER_HASH, hash);
        editor.commit();
    }

    @Override
    public String getCloudFolderHash(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREFS_FOLDER_HASH, null);
    }

    @Override
    public void clearPreference(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("mmm_prefs_cloud_service_name");
        editor.remove(ACCOUNT_PREFS_TOKEN);
        editor.remove(ACCOUNT_PREFS_REFRESHKEY);
        editor.remove(ACCOUNT_PREFS_EXPIRES);
        editor.commit();
    }

    @Override
    public boolean storeAuthKeys(Context context, CloudAuthEntity authEntity) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ACCOUNT_PREFS_TOKEN, authEntity.getToken());
        editor.putString(ACCOUNT_PREFS_REFRESHKEY, authEntity.getAuthKey());
        editor.putLong(ACCOUNT_PREFS_EXPIRES, authEntity.getExpires());

        return editor.commit();
    }

    @Override
    public CloudAuthEntity getAuthKeys(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        CloudAuthEntity authEntity = new CloudAuthEntity();
        String token = sp.getString(ACCOUNT_PREFS_TOKEN, null);
        authEntity.setToken(token);
        String authKey = sp.getString(ACCOUNT_PREFS_REFRESHKEY, null);
        authEntity.setAuthKey(authKey);
        authEntity.setExpires(sp.getLong(ACCOUNT_PREFS_EXPIRES, 0L));

        return authEntity;
    }

    @Override
    public MetadataEntity uploadToCloud(MetadataEntity entity, Context context, Handler handler) {
        int ret = -1;

        if (renewAuthenticate(context, true) != 1) {
            entity.setReturnCode(-14);
            return entity;
        }
        File inputFile = new File(entity.getLocalFilePath());

        // The cached check is skipped when the total is 0 or less. For example, with 7 GiB total
        // and 6.9 GiB used, about 107,374,182 bytes are free, so a 120 MB file gets -995 before
        // any network call.
        if (mTotalStorageSize > 0 && inputFile.length() > mTotalStorageSize - mUsedStorageSize) {
            entity.setReturnCode(-995);
            return entity;
        }
        else if (inputFile.length() >= MAX_UPLOAD_SIZE) {
            entity.setReturnCode(-3);
            return entity;
        }

        String parentId = null;
        String keys[] = getKeys(context);
        if (entity.isBackupToCloud()) {
            parentId = keys[1];
            String convertedPath = entity.getConvertedFilePath();

            if (convertedPath != null) {
                // A backup mirrors the converted path's folders under the backup folder. If any
                // level fails, parentId becomes null and the upload is skipped with -1.
                parentId = recursiveCreateFolder(context, parentId, entity.getConvertedFilePath(), true);
            }
        }
        else {
            parentId = keys[0];

            int category = entity.getFileType();
            String folderId = null;

            // Categories 1 to 4 go into the subfolders image, video, doc and app. Other
            // categories, or a subfolder that cannot be created, upload straight into the app
            // folder.
            if (category == 1) {
                folderId = createFolder(parentId, "image", false);
                if (folderId != null) {
                    parentId = folderId;
                }
            }
            else if (category == 2) {
                folderId = createFolder(parentId, "video", false);
                if (folderId != null) {
                    parentId = folderId;
                }
            }
            else if (category == 3) {
                folderId = createFolder(parentId, "doc", false);
                if (folderId != null) {
                    parentId = folderId;
                }
            }
            else if (category == 4) {
                folderId = createFolder(parentId, "app", false);
                if (folderId != null) {
                    parentId = folderId;
                }
            }
        }

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIMEOUT);
        DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpResponse response;
        String response_string = "";

        try {

            if (parentId != null) {
                // The quota is refreshed right before sending. This second check runs even when
                // the total is 0, so an unknown quota blocks any non-empty file.
                this.getUserInfo(context);
                if (inputFile.length() > mTotalStorageSize - mUsedStorageSize) {
                    ret = -995;
                    entity.setReturnCode(ret);
                    return entity;
                }
                String saved_file_name = inputFile.getName();
                String orgFileName = saved_file_name;
                String mimeType = Utils.chooseMimeTypeFromFilename(inputFile.getName());
                // For a backup, a file whose mime type starts with image, video or audio always
                // gets the .txt suffix, since both branches below add it. A file whose type is not
                // accepted gets it too. An accepted non-media file keeps its name. For example, a
                // backup of "a.jpg" is sent as "a.jpg.txt". Outside backups, an unaccepted type
                // returns -16 and nothing is sent.
                if (entity.isBackupToCloud()) {
                    saved_file_name = processDotFilename(saved_file_name);
                }
                else {
                    if (Util.acceptSkyDriveFileType(saved_file_name)) {
                    }
                    else {
                        entity.setReturnCode(-16);
                        return entity;
                    }
                }

                if (entity.isBackupToCloud()) {
                    if (Util.acceptSkyDriveFileType(orgFileName)) {
                        if (mimeType != null && (mimeType.startsWith("image") || mimeType.startsWith("video")
                                || mimeType.startsWith("audio"))) {
                            // Memoryzone Transcode
                            saved_file_name = convertSavedName(saved_file_name);
                        }
                    }
                    else {
                        saved_file_name = convertSavedName(saved_file_name);
                    }
                }
                StringBuffer sburl = new StringBuffer();
                sburl.append(root()).append(parentId).append("/files");
                sburl.append("?access_token=").append(mAuthEntity.getToken());
                String url = sburl.toString();

                HttpPost httppost = new HttpPost(url);

                httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                        HttpVersion.HTTP_1_1);

                FileBody contentFile = null;
                // Backup media is wrapped in SDFileBody, which produces the header that
                // getFileFromCloud strips on download. Every part is declared as
                // application/octet-stream.
                if (entity.isBackupToCloud() && mimeType != null && (mimeType.startsWith("image") || mimeType.startsWith("video") || mimeType.startsWith("audio"))) {
                    contentFile = new SDFileBody(inputFile, saved_file_name, "application/octet-stream", null);
                }
                else {
                    contentFile = new FileBody(inputFile, saved_file_name, "application/octet-stream", null);
                }
                // The handler and this manager go to the multipart entity. A cancel raised as
                // MessagingOutputStream.IOCancelException while sending lands in the catch below
                // with -99.
                CloudMessagingMultipartEntity mpEntity = new CloudMessagingMultipartEntity(
                        HttpMultipartMode.BROWSER_COMPATIBLE, null, null, handler, this);
                mpEntity.addPart("file", contentFile);
                httppost.setEntity(mpEntity);
                response = httpclient.execute(httppost);

                int res_code = -1;
                // A cancel noticed after the request completes reports -99, even when the server
                // accepted the file, and the response body is not read.
                if (getProcessCancel()) {
                    res_code = -99;
                }
                else {
                    res_code = response.getStatusLine().getStatusCode();
                    try {
                        response_string = Util.read(response.getEntity().getContent());
                    }
                    catch (FileNotFoundException e) {
                    }
                }
                if (res_code == HttpStatus.SC_OK || res_code == HttpStatus.SC_CREATED) {
                    ret = 1;
                    JSONObject oJson = null;
                    try {
                        // Success stores the new id as the unique value and root() + id +
                        // "/content" as the cloud path. If the body does not parse, both are left
                        // unchanged, yet the code remains 1.
                        oJson = (JSONObject) new JSONTokener(response_string).nextValue();
                        String uniqueValue = null;
                        String cloudFilePath = null;
                        if (oJson != null) {
                            uniqueValue = oJson.getString("id");
                            cloudFilePath = root() + uniqueValue + "/content";
                        }
                        entity.setUniqueValue(uniqueValue);
                        entity.setCloudFilePath(cloudFilePath);

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mThrottleDelay = THROTTLE_DELAY_MIN;
                }
                else {
                    String errorcode = null;
                    String message = null;
                    try {
                        // Error bodies are read as {"error":{"code","message"}}. The message, when
                        // present, becomes the entity's description.
                        JSONObject oJson = (JSONObject) new JSONTokener(response_string).nextValue();
                        if (oJson != null) {
                            JSONObject errorjo = oJson.getJSONObject("error");
                            errorcode = errorjo.getString("code");
                            message = errorjo.getString("message");
                        }
                    }
                    catch (JSONException e) {
                    }
                    Log.w(TAG, "errorcode : " + errorcode);
                    Log.w(TAG, "message : " + message);
                    if (message != null) {
                        entity.setDescription(message);
                    }
                    if (res_code == HttpStatus.SC_SERVICE_UNAVAILABLE) {
                        ret = -10;
                    }
                    else if (res_code == HttpStatus.SC_REQUEST_TOO_LONG) {
                        ret = -995;
                    }
                    else if (res_code == HttpStatus.SC_BAD_REQUEST) {
                        if (message != null && message.contains(NOT_SUPPORT_FILE_STRING)) {
                            ret = -16;
                        }
                        else {
                            ret = -400;
                        }
                    }
                    else if (res_code == HttpStatus.SC_UNAUTHORIZED) {
                        ret = -14;
                    }
                    else if (res_code == 420) {
                        ret = processThrottling(message, entity.isBackupToCloud());
                    }
                }
            }
            entity.setReturnCode(ret);
        }

        catch (MessagingOutputStream.IOCancelException e) {
            entity.setReturnCode(-99);
        }
        catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return entity;
    }

    /**
     * For backups, it sleeps mThrottleDelay seconds one second at a time and returns -99 if
     * cancelled along the way. A completed wait returns -1 and doubles the delay for the next 420.
     * A delay already above the maximum resets to 300 and gives -600. The full sequence waits 300
     * + 600 + 1200 + 2400 = 4500 s before giving up. Non-backup calls always get -600 with no
     * wait.
     */
    private int processThrottling(final String message, final boolean isBackupToCloud) {
        int result = -1;
        if (isBackupToCloud) {
            if (mThrottleDelay > THROTTLE_DELAY_MAX) {
                Log.e(TAG, "throttling delay maxed out");
                mThrottleDelay = THROTTLE_DELAY_MIN;
                result = -600;
            }
            else if (mThrottleDelay > 0) {
                Log.w(TAG, "waiting throttling delay for " + mThrottleDelay + " seconds.");
                for (int i =0; i<mThrottleDelay; i++) {
                    try {
                            Thread.sleep(1000);
                    } catch (InterruptedException e) {
                            e.printStackTrace();
                    }
                    if (getProcessCancel()) {
                        Log.w(TAG, "process cancel while waiting");
                        result = -99;
                        break;
                    }
                }
                if(!getProcessCancel()) {
                    mThrottleDelay+= mThrottleDelay;
                }
            }
        }
        else {
            result = -600;
        }
        return result;
    }

    /**
     * Splits the path on "/" and treats the last element as the file name. Each folder segment is
     * found or created under the previous one, and the deepest id is returned only if every
     * segment succeeded. For example, "DCIM/Camera/a.jpg" creates or finds DCIM, then Camera
     * inside it, and returns Camera's id. "a.jpg" returns the parent id unchanged. "/DCIM/a.jpg"
     * stops at the empty first segment and returns null.
     */
    private String recursiveCreateFolder(Context context, String perentID, String convertedFilePath, boolean waitWhenThrottled) {
        String folderId = null;
        try {
            int i = 0;
            if (convertedFilePath != null) {
                String pathArray[] = convertedFilePath.split("/");
                int len = pathArray.length - 1; // for file itself
                for (i = 0; i < len; i++) {
                    if (pathArray[i] == null || "".equals(pathArray[i])) {
                        break;
                    }
                    String tmpId = createFolder(perentID, pathArray[i], waitWhenThrottled);
                    if (tmpId == null) {
                        break;
                    }
                    perentID = tmpId;
                }
                if (i == len) {
                    folderId = perentID;
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return folderId;
    }

    /**
     * Lists the parent's children and returns the id of the first child whose name matches,
     * ignoring case. With forder true, only folder and album entries count; otherwise only the
     * other types count. It returns null for a null parent or name, a failed listing or no match.
     */
    private String existFolderOrFile(String perentID, boolean forder, String uniqueValue) {
        String folderId = null;
        if (uniqueValue == null || perentID == null) {
            return folderId;
        }
        try {
            StringBuffer sburl = new StringBuffer();
            sburl.append(perentID).append("/").append("files");
            String url = sburl.toString();
            JSONObject oJson = this.getJSONData(null, url);
            if (oJson != null) {
                JSONArray filedatas = oJson.getJSONArray("data");
                for (int j = 0; j < filedatas.length(); j++) {
                    JSONObject file = filedatas.getJSONObject(j);
                    String name = file.getString("name");
                    String fileType = file.getString("type");
                    if (forder == true) {
                        if (CLOUD_OBJECT_FOLDER.equalsIgnoreCase(fileType)
                                || CLOUD_OBJECT_ALBUM.equalsIgnoreCase(fileType)) {
                            if (uniqueValue.equalsIgnoreCase(name)) {
                                folderId = file.getString("id");
                                break;
                            }
                        }
                    }
                    else {
                        if (!CLOUD_OBJECT_FOLDER.equalsIgnoreCase(fileType)
                                && !CLOUD_OBJECT_ALBUM.equalsIgnoreCase(fileType)) {
                            if (uniqueValue.equalsIgnoreCase(name)) {
                                folderId = file.getString("id");
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return folderId;
    }

    /**
     * An existing folder with that name, ignoring case, is reused, so repeated calls return the
     * same id. Otherwise execTask creates it. The flag is sent as "1" or "0" because the task
     * takes only strings. get() blocks the caller until creation, any throttle wait and the
     * fallback lookup are done, and any failure gives null.
     */
    public String createFolder(String perentID, String folderName, boolean waitWhenThrottled) {
        String folderId = null;
        String waitWhenThrottledString = null;
        if (waitWhenThrottled) {
            waitWhenThrottledString = "1";
        }
        else {
            waitWhenThrottledString = "0";
        }
        try {
            folderId = existFolderOrFile(perentID, true, folderName);
            
            if (folderId == null) {
                // Create a folder.
                AsyncTask<String, String, String> execTask = new execTask();
                String resultString = null;
                try {
                    // on the pool: a caller that is itself a task (an upload) would otherwise wait on itself
                    resultString = execTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, perentID, folderName,
                            waitWhenThrottledString).get();
                    folderId = resultString;
                } catch(Exception ex) {
                    Log.e(TAG,ex.getMessage());
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return folderId;
    }

    /**
     * Sends a POST to root() + parentId with body {"name": folderName}, JSON content and a Bearer
     * header, and returns the id from a 200 or 201 body. A 420 starts the throttle wait, with its
     * result left unchecked.
     */
    public class execTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... argument) {
            String perentID = argument[0];
            String folderName = argument[1];

            String folderId = null;
            HttpResponse response;
            StringEntity dataEntity = null;
            DefaultHttpClient httpclient = null;
            // The third argument "0" means do not wait when throttled; any other number means
            // wait.
            boolean waitWhenThrottled = (Integer.valueOf(argument[2])==0)? false:true;

            JSONObject obj = new JSONObject();
            try {
                obj.put("name", folderName);
                dataEntity = new StringEntity(obj.toString(), "UTF-8");
            } catch (java.nio.charset.UnsupportedCharsetException e1) {
            } catch (JSONException e) {
            }

            StringBuffer sburl = new StringBuffer();
            sburl.append(root()).append(perentID);

            String url = sburl.toString();
            HttpPost mHttppost = new HttpPost(url);
            dataEntity.setContentType("application/json");
            mHttppost.setEntity(dataEntity);
            mHttppost.addHeader("Authorization", "Bearer " +  mAuthEntity.getToken());

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIMEOUT);
            httpclient = new DefaultHttpClient(httpParameters);
            response = null;
            try {
                response = httpclient.execute(mHttppost);
            } catch (ClientProtocolException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            // With no response at all, it returns null without the lookup by name.
            if (response == null) {
                httpclient.getConnectionManager().shutdown();
                return null;
            }
            int res_code = response.getStatusLine().getStatusCode();
            String response_string = null;
            try {
                response_string = Util.read(response.getEntity().getContent());
            }
            catch (FileNotFoundException e) {
            }
            catch (IOException e) {
            }
            // The client is shut down only after the body has been read into a string, so parsing
            // below works without the connection.
            httpclient.getConnectionManager().shutdown();

            if (res_code == HttpStatus.SC_OK || res_code == HttpStatus.SC_CREATED) {
                JSONObject oJson = null;
                if (response_string != null) {
                    try {
                        oJson = (JSONObject) new JSONTokener(response_string).nextValue();
                        if (oJson != null) {
                            folderId = oJson.getString("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mThrottleDelay = THROTTLE_DELAY_MIN;
            } else if (res_code == 420) {
                final String TAG_ERROR = "error";
                final String TAG_ERROR_CODE = "code";
                final String TAG_ERROR_MESSAGE = "message";
                String errorcode = null;
                String message = null;
                try {
                    JSONObject object = (JSONObject) new JSONTokener(response_string).nextValue();
                    if (object != null) {
                        JSONObject errorjo = object.getJSONObject(TAG_ERROR);
                        errorcode = errorjo.getString(TAG_ERROR_CODE);
                        message = errorjo.getString(TAG_ERROR_MESSAGE);
                    }
                } catch (JSONException e) {
                }
                Log.w(TAG, "errorcode : " + errorcode);
                Log.w(TAG, "message : " + message);
                processThrottling(message, waitWhenThrottled);
            }
            // Whatever the status, a missing id is looked up again by name, so a folder that the
            // request created but did not report still resolves.
            if(folderId == null) {
                folderId = existFolderOrFile(perentID, true, folderName);
            }
            return folderId;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only calls the superclass; callers take the result through get() in createFolder.
            super.onPostExecute(result);
        }
    }
    
    /**
     * Finds or creates "MemoryZone" in the drive root and "backup" inside it. The ids are
     * committed only when both exist, so a partial result leaves preferences untouched. The next
     * call reuses the existing folder through the lookup in createFolder.
     */
    public boolean createMmmFolder(Context context) {
        boolean bRet = false;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        String mmm_folder_id = null;

        mmm_folder_id = createFolder(CLOUD_ROOT_FOLDER, "MemoryZone", false);

        if (mmm_folder_id != null) {
            editor.putString(PREFS_MMM_FOLDER_ID, mmm_folder_id);

            String mmm_backup_folder_id = null;
            mmm_backup_folder_id = createFolder(mmm_folder_id, "backup", false);

            if (mmm_backup_folder_id != null) {
                editor.putString(PREFS_MMM_BACKUP_FOLDER_ID, mmm_backup_folder_id);
                bRet = true;
            }
        }
        if (bRet) {
            editor.commit();
        }
        return bRet;
    }

    /**
     * Sends a PUT with {"name": toUniqueValue} to the object's URL and a Bearer header. It returns
     * the object's id from a 200 or 201 body, and null for any other status or any exception.
     */
    public String changeName(String fileId, String toUniqueValue) {
        String folderId = null;
        HttpResponse response;
        DefaultHttpClient httpclient = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", toUniqueValue);
            StringEntity dataEntity = new StringEntity(obj.toString(), "UTF-8");

            StringBuffer sburl = new StringBuffer();
            sburl.append(root()).append(fileId);

            String url = sburl.toString();
            HttpPut mHttpput = new HttpPut(url);

            mHttpput.addHeader("Content-Type", "application/json");
            mHttpput.addHeader("Authorization", "Bearer " + mAuthEntity.getToken());
            mHttpput.setEntity(dataEntity);

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIMEOUT);
            httpclient = new DefaultHttpClient(httpParameters);
            response = null;
            response = httpclient.execute(mHttpput);
            int res_code = response.getStatusLine().getStatusCode();
            String response_string = null;

            if (res_code == HttpStatus.SC_OK || res_code == HttpStatus.SC_CREATED) {
                try {
                    response_string = Util.read(response.getEntity().getContent());
                }
                catch (FileNotFoundException e) {
                }

                if (response_string != null) {
                    JSONObject oJson = null;
                    try {
                        oJson = (JSONObject) new JSONTokener(response_string).nextValue();
                        if (oJson != null) {
                            folderId = oJson.getString("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
        }
        return folderId;
    }

    @Override
    public void setProcessCancel(boolean cancel) {
        super.setProcessCancel(cancel);
    }
    
    @Override
    public boolean cacheThumbnail(Context context, ThumbnailEntity thumbnailEntity) {
        boolean result = false;
        String thumbnailUrl = thumbnailEntity.getThumbnailUrl();
        if (thumbnailUrl != null && !CLOUD_VALUE_NULL.equalsIgnoreCase(thumbnailUrl)) {
            int ret = renewAuthenticate(context, true);
            // check if access token is still valid
            if (ret == 1) {
                if(mAuthEntity != null) {
                    if (thumbnailUrl.contains("?")) {
                        thumbnailUrl += "&access_token=" + mAuthEntity.getToken();
                    } else {
                        thumbnailUrl += "?access_token=" + mAuthEntity.getToken();
                    }
                    thumbnailEntity.setThumbnailUrl(thumbnailUrl);
                }
                result = super.cacheThumbnail(context, thumbnailEntity);
            }
        }
        return result;
    }
    
    /**
     * ".hidden" becomes "mZoN.hidden", and "name." becomes "name.mZoN". A lone "." gets both and
     * becomes "mZoN.mZoN". A null name is returned as null.
     */
    public static String processDotFilename(String filename) {
        String returnStr = filename;
        if(returnStr != null) {
            if (returnStr.startsWith(".")) {
                returnStr = DUMMY_TITLE + returnStr;
            }
            if (returnStr.endsWith(".")) {
                returnStr = returnStr + DUMMY_TITLE;
            }
        }
        return returnStr;
    }
    /**
     * "a.jpg" becomes "a.jpg.txt"; a null name stays null.
     */
    public static String convertSavedName(String filename) {
        String returnStr = filename;
        if(returnStr != null) {
            returnStr += CONVERT_EXT;
        }
    
        return returnStr;
    }
    
    /**
     * The filename must be non-null. If the name starts or ends with the token, every occurrence
     * of the token is removed. A trailing ".txt" is then dropped only when the rest is not an
     * accepted type and still has a dot after its first character. For example, "photo.jpg.txt"
     * becomes "photo.jpg" unless "photo.jpg" is accepted, and "notes.txt" stays as is.
     */
    public static String convertOrginalName(String filename) {
        String fileName = filename;
        if (fileName.startsWith(DUMMY_TITLE) || fileName.endsWith(DUMMY_TITLE)) {
            fileName = fileName.replace(DUMMY_TITLE, "");
        }
        
        int dot_Index = fileName.lastIndexOf('.');
        if (dot_Index >= 0) {
            String ext = fileName.substring(dot_Index);
            String restName = fileName.substring(0,dot_Index);
            if (ext != null && CONVERT_EXT.endsWith(ext) && !Util.acceptSkyDriveFileType(restName) && restName.lastIndexOf('.') > 0) {
                fileName = restName; 
            }
        }
        return fileName;
    }
    @Override
    public String getStreamingUrl(Context context, MetadataEntity entity) {
        String url = null;
        if (entity != null) {
            String mimeType = entity.getMimeType();
            if (mimeType != null && (mimeType.startsWith("audio") || mimeType.startsWith("video"))) {
                int ret = renewAuthenticate(context, true);
                // check if access token is still valid
                if (ret == 1) {
                    url = entity.getCloudFilePath();
                    if(url != null) {
                        if(url.endsWith("/content")) {
                            url = null;
                        }
                    }
                }
            }
        }
        return url;
    }

    @Override
    public String getOtgDownloadFolder() {
        return DOWNLOAD_FOLDER;
    }
}
