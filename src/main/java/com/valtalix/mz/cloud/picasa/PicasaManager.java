/*
 * Talks to the Picasa Web Albums GData feeds over HTTP to log a Google account in, list albums and
 * photos, download, upload and delete photos, and create albums, keeping account, album and scan
 * settings in the default SharedPreferences. Every network method picks its mode from the
 * bIsWebLogin flag that authenticate sets. In web-login mode the URL is rewritten by
 * GoogleAccountWebLoginAsyncTask.getQueryUrl with the stored token and auth key; otherwise a
 * GoogleLogin Authorization header carries the account's token. Most lookups start from
 * getUserMetadata, whose user feed lists the albums; getPhoto then walks each album's feed, which
 * getStringPhotosByAlbumId splits into entry strings, to find one photo. Download and upload call
 * renewAuthenticate first, so a fresh login must succeed before any transfer, and most requests
 * serialise on the shared networkLock.
 */
package com.valtalix.mz.cloud.picasa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudManager;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.cloud.GoogleAccountLoginAsyncTask;
import com.valtalix.mz.cloud.GoogleAccountWebLoginAsyncTask;
import com.valtalix.mz.cloud.MessagingOutputStream;
import com.valtalix.mz.util.StoragePathConverter;
import com.valtalix.mz.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PicasaManager extends AbstractCloudManager
{
    private static final String TAG = PicasaManager.class.getSimpleName();

    /**
     * Single shared instance, created when the class loads; getInstance returns it, and the
     * download loop polls its cancel flag.
     */
    private static PicasaManager mCloudManager = new PicasaManager();

    public static final String PICASA_URL = "https://picasaweb.google.com/data/feed/api/user";

    /** The user feeds' address on Picasa's servers, or on the server the server setting names. */
    private static String picasaUrl() {
        return CloudConstants.serverUrl(PICASA_URL);
    }

    public static final String PICASA_PREFS_FOLDER_HASH =
        "picasa_prefs_folder_hash";

    public static final String PICASA_FOLDER = "picasa";

    /**
     * The preference keys below hold strings that getKeys reads back; the scan status key further
     * down is the only one stored as an int.
     */
    public static final String PICASA_PREF_MMM_ALBUM_ID =
        "picasa_pref_mmm_album_ID";

    public static final String PICASA_PREF_MMM_ALBUM_URL =
        "picasa_pref_mmm_album_url";

    public static final String PICASA_PREF_MMM_BACKUP_ALBUM_ID =
        "picasa_pref_mmm_backup_album_id";

    public static final String PICASA_PREF_MAX_PHOTOS_PER_ALBUM =
        "picasa_pref_max_photos_per_album";

    public static final String PICASA_PREF_SCAN_STAUTS =
        "picasa_pref_scan_stauts";

    private static final String PREFS_NAME = "mmm_prefs_picasa";

    /**
     * Sent as the GData-Version header on the feed, album, upload and delete requests; the
     * download GET does not send it.
     */
    private static final String GDATA_VERSION = "2";

    /**
     * Credentials from the last authenticate call. In web-login mode its token and auth key go
     * into every rewritten query URL, so authenticate must run before any request in that mode.
     */
    private CloudAuthEntity mAuthEntity;

    /**
     * Status of the most recent getUserMetadata request, or 0 if that request failed before a
     * response arrived.
     */
    public int getUserMetadataStatusCode()
    {
        return mUserMetadataStatusCode;
    }

    private int mUserMetadataStatusCode;

    /**
     * Shared monitor held while the auth header is added and most requests are executed, so those
     * requests from different threads run one at a time. Java monitors are reentrant, so
     * authenticate can hold it while getUserMetadata takes it again on the same thread.
     */
    public static final Object networkLock = new Object();

    /**
     * Returns the account helper, fetching PicasaAccount's instance again if the field is null.
     */
    private PicasaAccount getPicasaAccount()
    {
        if (mPicasaAccount == null) {
            mPicasaAccount = PicasaAccount.getInstance();
        }
        return mPicasaAccount;
    }

    private PicasaAccount mPicasaAccount = PicasaAccount.getInstance();

    /**
     * PicasaWeb support mime types.
     * 
     */
    public static List<String> SUPPORTED_MIME_TYPES = new ArrayList<String>();
    static {
        // An upload goes ahead only when the type derived from the file name is in this list;
        // matching is exact string equality.
        SUPPORTED_MIME_TYPES.add("image/bmp");
        SUPPORTED_MIME_TYPES.add("image/gif");
        SUPPORTED_MIME_TYPES.add("image/jpeg");
        SUPPORTED_MIME_TYPES.add("image/png");
        SUPPORTED_MIME_TYPES.add("image/x-image-raw");
        SUPPORTED_MIME_TYPES.add("application/photoshop");
        SUPPORTED_MIME_TYPES.add("video/3gpp");
        SUPPORTED_MIME_TYPES.add("video/avi");
        SUPPORTED_MIME_TYPES.add("video/quicktime");
        SUPPORTED_MIME_TYPES.add("video/mp4");
        SUPPORTED_MIME_TYPES.add("video/mpeg");
        SUPPORTED_MIME_TYPES.add("video/mpeg4");
        SUPPORTED_MIME_TYPES.add("video/msvideo");
        SUPPORTED_MIME_TYPES.add("video/x-ms-asf");
        SUPPORTED_MIME_TYPES.add("video/x-ms-wmv");
        SUPPORTED_MIME_TYPES.add("video/x-msvideo");
        // The list is filled first and then replaced by a read-only view, so later callers cannot
        // change it.
        SUPPORTED_MIME_TYPES =
            Collections.unmodifiableList(SUPPORTED_MIME_TYPES);
    }

    /**
     * Upload body currently being sent; set just before the POST and cleared once the POST returns
     * or fails.
     */
    private MmmMultipartEntity mMultipartEntity = null;

    public static PicasaManager getInstance()
    {
        return mCloudManager;
    }

    @Override
    public int getCloudType()
    {
        // The same code 5 is passed to CloudConstants, to the Utils hash checks and to the login
        // tasks in this class.
        return 5;
    }

    @Override
    public void clearPreference(Context context)
    {
        // Removes the service name, the account name, the stored password entries, the max-photos
        // limit and both album ids; the scan status is left in place.
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("mmm_prefs_cloud_service_name");
        edit.remove("picasa_account_prefs_name");
        edit.remove("picasa_account_prefs_encrypted_pass_length");
        edit.remove("picasa_account_prefs_encrypted_pass");
        edit.remove(PICASA_PREF_MAX_PHOTOS_PER_ALBUM);
        edit.remove(PICASA_PREF_MMM_ALBUM_ID);
        edit.remove(PICASA_PREF_MMM_BACKUP_ALBUM_ID);
        edit.commit();
    }

    /**
     * Size and timestamp of the last photo read by getHash. Callers zero both before calling,
     * because getHash reports them only through these fields.
     */
    private long mSize = 0;

    private long mTime = 0;

    /**
     * Looks up the entity's cloud id through getPhoto, which scans every album, and copies the
     * entry's gphoto:timestamp into mTime and gphoto:size into mSize. Returns 0 when the entry is
     * found and both values parse, and -1 when the photo is missing or any step throws; mTime can
     * already be set when a later step fails.
     */
    public long getHash(Context context, MetadataEntity entity)
    {
        long ret = -1;

        try {

            HttpClient client = new HttpClient();
            Element entryElement =
                this.getPhoto(context, client, entity.getCloudId());
            if (entryElement != null)
            {
                String timestampValue = null;
                String sizeValue = null;

                NodeList nodeList =
                    entryElement.getElementsByTagName("gphoto:timestamp");
                timestampValue = nodeList.item(0).getFirstChild().getNodeValue();
                mTime = Long.parseLong(timestampValue);

                NodeList sizeNode =
                    entryElement.getElementsByTagName("gphoto:size");
                sizeValue = sizeNode.item(0).getFirstChild().getNodeValue();
                if (sizeValue != null) {
                    mSize = Long.parseLong(sizeValue);
                }

                ret = 0;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public MetadataEntity getFileFromCloud(MetadataEntity entity,
                                           Context context, Handler handler,
                                           boolean checkfileexist,
                                           boolean canCancel,
                                           MediaScanner mediaScanner) {
        // Starts at -1, so every early return or caught exception that sets no other code reports
        // failure.
        entity.setReturnCode(-1);

        FileOutputStream out = null;
        InputStream in = null;

        String localFilePath = null;

        boolean bDestExist = false;

        try {
            // Logs in against the server on every call; any result other than 1 stops with -14
            // before any local file is touched.
            if (renewAuthenticate(context, true) != 1) {
                entity.setReturnCode(-14);
                return entity;
            }

            // Duplicate check, done only when there is no progress handler, no existence check and
            // cancelling is allowed. Local files with the same name (lookup type 7) are compared
            // with the server photo by byte size alone. For example, a 2,048,000-byte photo
            // matches a local copy of 2,048,000 bytes, and the entity comes back with code 5
            // pointing at that file instead of being downloaded.
            if (handler == null && !checkfileexist && canCancel) {
                List<String> fileList = Utils.isExistOnDB(context, entity.getFileName(), 7);
                if (fileList != null && fileList.size() > 0) {
                    mTime = 0;
                    mSize = 0;
                    // getHash fills mSize. If it fails, mSize stays 0 and ret is -1, so no file
                    // can match.
                    long ret = getHash(context, entity);
                    Iterator<String> fIter = fileList.iterator();
                    while (fIter.hasNext()) {
                        try {
                            String fName = fIter.next();
                            File file = new File(fName);
                            long sizeL = file.length();

                            if (mSize == sizeL) {
                                if (ret >= 0) {
                                    entity.setReturnCode(5);
                                    entity.setLocalFilePath(fName);
                                    return entity;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            localFilePath = entity.getLocalFilePath();
            if (localFilePath == null || "".equals(localFilePath)) {
                StoragePathConverter instance = StoragePathConverter
                    .getInstance();
                String realSDCardPath = instance.getUserStorageDirectoryPath();
                if (realSDCardPath != null
                    && StoragePathConverter.getInstance().isExistUserStorage()) {
                    StringBuffer localPathSb = new StringBuffer();
                    localPathSb.append(realSDCardPath).append(File.separator)
                        .append(PICASA_FOLDER).append(File.separator)
                        .append(entity.getFileName());
                    localFilePath = localPathSb.toString();
                    File picasaDir = new File(realSDCardPath, PICASA_FOLDER);
                    // Both paths are resolved canonically, so a file name such as ../x.jpg, which
                    // would land outside the picasa folder, stops the download with the initial
                    // code -1.
                    if (!isInsideFolder(picasaDir, new File(localFilePath))) {
                        return entity;
                    }
                } else {
                    // -997 when there is no user storage path or the storage is absent.
                    entity
                        .setReturnCode(-997);
                    return entity;
                }
            }
           
            File localFile = new File(localFilePath);
            
            // With a handler, an existing file always ends the call with code 2. Without one, code
            // 2 is returned only when both the modified time and the size equal the entity's;
            // otherwise the download overwrites the file and later reports 3 instead of 1.
            if (checkfileexist && localFile.exists()) {
                if (handler != null) {
                    entity.setReturnCode(2);
                    return entity;

                }
                else {
                    if (entity.getModifiedDate() == localFile.lastModified()
                        && entity.getFileSize() == localFile.length()) {
                        entity.setReturnCode(2);
                        return entity;
                    }

                    // Before the overwrite, the entity's converted file path is placed in its
                    // return message.
                    entity.setReturnMessage(entity.getConvertedFilePath());
                    bDestExist = true;
                }
            }

            // Keep both files: store the download under a new name
            if (entity.getDownloadCopyItem() == 3) {
                localFilePath = Utils.makeNewName(localFilePath);
                localFile = new File(localFilePath);
            }

            HttpClient client = new HttpClient();
            
            // Token used for the Authorization header when not in web-login mode.
            String authToken = getPicasaAccount().getAuthToken(context, "lh2");
            
            // The entity's cloud file path is the media URL requested.
            String queryUrl = entity.getCloudFilePath();
            if (bIsWebLogin)
            {
                queryUrl = GoogleAccountWebLoginAsyncTask.getQueryUrl(
                        "GET", 
                        queryUrl, mAuthEntity.getToken(), mAuthEntity.getAuthKey());
            }
            
            GetMethod get = new GetMethod(queryUrl);

            if (!bIsWebLogin)
                get.setRequestHeader("Authorization", "GoogleLogin auth=" + authToken);

            
            client.executeMethod(get);
            
            get.getResponseHeader("Content-Type").getValue().split(";");

            // Any status other than 200 releases the connection and returns -999 without creating
            // a file.
            if (get.getStatusCode() != 200) {
                get.releaseConnection();
                entity.setReturnCode(-999);
                return entity;
            }
            in = get.getResponseBodyAsStream();

            // Creates the parent folder on first use. createNewFile leaves an existing file in
            // place, and the output stream then truncates it.
            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }

            localFile.createNewFile();
            out = new FileOutputStream(localFile);
            int len;
            byte[] b = new byte[TRANSFER_BUFFER_SIZE];

            // Copies in TRANSFER_BUFFER_SIZE chunks. Before each chunk is written, the shared
            // cancel flag is checked; after it, the handler gets message 122 carrying the chunk's
            // byte count in arg1.
            while ((len = in.read(b)) != -1) {

                if (canCancel) {
                    if (mCloudManager.getProcessCancel()) {
                        break;
                    }

                }
                out.write(b, 0, len);
                if (handler != null) {
                    Message.obtain(handler, 122, len, 0,
                        null).sendToTarget();
                }
            }
            // Closing here and setting out to null keeps the completed file out of the catch
            // block's delete and stops finally from closing the stream twice.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                out = null;
            }
            entity.setLocalFilePath(localFilePath);
            // A cancel during the loop leaves a partial file, so the file is deleted and the code
            // is -99.
            if (canCancel) {
                if (mCloudManager.getProcessCancel()) {
                    entity.setReturnCode(-99);
                    if(localFile.delete())
                    {
                        Log.i(TAG, " delete : "+localFile.getAbsolutePath());
                    }
                                
                    return entity;
                }
            }

            // Applies the entity's modified date first; a fresh download may then override it with
            // the server timestamp.
            if (entity.getModifiedDate() > 0) {
                if (!localFile.setLastModified(entity.getModifiedDate())) {
                    Log.w(TAG, "Can not modify lastModified");
                }
            }
            if (bDestExist) {
                entity.setReturnCode(3);

            }
            else {
                // A new file takes the server's gphoto:timestamp as its last-modified time when
                // getHash succeeds with a positive value; this extra lookup scans all albums
                // again.
                mTime = 0;
                mSize = 0;
                long ret = getHash(context, entity);
                if (ret == 0) {
                    if (mTime > 0) {
                        localFile.setLastModified(mTime);
                    }
                }
                entity.setReturnCode(1);
            }

            // Only reached on a completed or overwriting download, so cancelled and failed
            // downloads are never queued for scanning.
            if (mediaScanner != null) {
                mediaScanner.addScanFile(localFilePath);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            // An incomplete file is not kept
            if (out != null) {
                // A failure while the output stream is still open means a partial file, which is
                // deleted; earlier failures leave any existing file untouched.
                new File(localFilePath).delete();
            }
        } finally {
            // Closes whichever streams are still open; out is already null after a normal copy.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return entity;
    }

    @Override
    public MetadataEntity uploadToCloud(MetadataEntity entity,
                                        Context context, Handler handler) {
        // Result defaults to -1. Early returns set their own code; every other path reaches the
        // single setReturnCode at the end.
        int returnCode = -1;
        org.apache.http.client.HttpClient client = null;
        HttpPost httppost = null;

        try {
            if(renewAuthenticate(context, true) != 1) {
                entity.setReturnCode(-14);
                return entity;
            }

            // The user feed supplies both the account quota and the per-album entries checked
            // below.
            Document feedsDocument = getUserMetadata(context);

            int numPhotosRemaining = 0;
            // Assumed free space of 1 GiB (1,073,741,824 bytes), used when the feed has no quota
            // elements.
            long bytesRemaining = 1024 * 1024 * 1024;

            NodeList numPhotosRemainingNode = null;

            String[] keys = getKeys(context);
            String albumId = null;
            // Index 4 of getKeys is the backup album id, index 3 the regular album id.
            if (entity.isBackupToCloud())
                albumId = keys[4];
            else
                albumId = keys[3];

            if (feedsDocument == null) {
                // A 404 on the user feed gives -996; other failures give -1.
                if (mUserMetadataStatusCode == 404) {
                    entity.setReturnCode(-996);
                } else {
                    entity.setReturnCode(returnCode);
                }
                return entity;
            }

            NodeList quotalimitNode =
                feedsDocument.getElementsByTagName("gphoto:quotalimit");
            NodeList quotacurrentNode =
                feedsDocument.getElementsByTagName("gphoto:quotacurrent");
            if (quotalimitNode != null && quotalimitNode.item(0) != null
                && quotacurrentNode != null
                && quotacurrentNode.item(0) != null) {

                String totalStorageSizeValue =
                    quotalimitNode.item(0).getFirstChild().getNodeValue();
                String usedStorageSizeValue =
                    quotacurrentNode.item(0).getFirstChild().getNodeValue();

                long totalStorageSize =
                    Long.parseLong(totalStorageSizeValue);
                long usedStorageSize = Long.parseLong(usedStorageSizeValue);

                // For example, a limit of 1,073,741,824 and usage of 73,741,824 leave
                // 1,000,000,000 bytes, so a 1,200,000,000-byte file is later refused with -995.
                bytesRemaining = totalStorageSize - usedStorageSize;
            }

            NodeList entryNodes =
                feedsDocument.getElementsByTagName("entry");
            // Finds the target album by comparing each entry's gphoto:id with the stored id and
            // reads its gphoto:numphotosremaining; the loop stops at the first match.
            for (int i = 0; i < entryNodes.getLength(); i++) {
                Element entryElement = (Element) entryNodes.item(i);
                if (entryElement != null) {

                    NodeList albumIdNode =
                        entryElement.getElementsByTagName("gphoto:id");
                    String albumIdValue =
                        albumIdNode.item(0).getFirstChild().getNodeValue();

                    if (albumIdNode == null || albumId == null
                        || !albumIdValue.equals(albumId)) {
                        continue;
                    }
                    else {

                        numPhotosRemainingNode =
                            entryElement
                                .getElementsByTagName("gphoto:numphotosremaining");
                        if (numPhotosRemainingNode != null) {
                            String numphotosremainingValue =
                                numPhotosRemainingNode.item(0)
                                    .getFirstChild().getNodeValue();
                            numPhotosRemaining =
                                Integer.parseInt(numphotosremainingValue);
                            break;
                        }
                    }
                }
            }

            // Blocks only when the target album was found and reports 0 remaining; an album absent
            // from the feed does not stop the upload here.
            if (numPhotosRemainingNode != null && numPhotosRemaining == 0) {
                returnCode = -7;
                entity.setReturnCode(returnCode);
                return entity;
            }

            File uploadFile = new File(entity.getLocalFilePath());
            // The MIME type is chosen from the file name, not the content; a type missing from
            // SUPPORTED_MIME_TYPES gives -8.
            String fileMimeType =
                Utils.chooseMimeTypeFromFilename(uploadFile.getName());

            if (!isSupportedMineType(fileMimeType)) {
                returnCode = -8;
                entity.setReturnCode(returnCode);
                return entity;
            }

            if (uploadFile.length() > bytesRemaining) {
                returnCode = -995;
                entity.setReturnCode(returnCode);
                return entity;
            }

            String userId = getPicasaAccount().getGoogleAccountId(context);

            StringBuffer uploadUrl = new StringBuffer();
            // Posting to the album feed URL <server>/<user id>/albumid/<album id> places the new
            // photo in that album.
            uploadUrl.append(picasaUrl()).append("/").append(userId)
                .append("/albumid/").append(albumId);
            Log.d(TAG, "upload url:" + uploadUrl.toString());

            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            params.setParameter("http.protocol.version",
                HttpVersion.HTTP_1_1);


            String queryUrl = uploadUrl.toString();
            if (bIsWebLogin)
            {
                queryUrl = GoogleAccountWebLoginAsyncTask.getQueryUrl(
                        "POST", 
                        queryUrl, 
                        mAuthEntity.getToken(), 
                        mAuthEntity.getAuthKey());
            }
            
            httppost = new HttpPost(queryUrl);
            
            // Two-part body: an Atom entry with the escaped file name as title and the photo kind
            // category, followed by the file itself under its MIME type.
            Multipart m = new Multipart("Media multipart posting", "END_OF_PART");
            StringBuffer uploadXML = new StringBuffer();

            uploadXML
                .append("<entry xmlns='http://www.w3.org/2005/Atom'><title>")
                .append(escapeXml(uploadFile.getName()))
                .append(
                    "</title><category scheme=\"http://schemas.google.com/g/2005#kind\" term=\"http://schemas.google.com/photos/2007#photo\"/></entry>");

            m.addPart(uploadXML.toString(), "application/atom+xml");
            m.addPart(uploadFile, fileMimeType);

            // Kept in a field while the POST runs; cleared right after execute returns and again
            // in finally.
            mMultipartEntity =
                new MmmMultipartEntity(m, handler);
            HttpParams post_params = client.getParams();
            post_params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
            httppost.setEntity(mMultipartEntity);

            httppost.addHeader("GData-Version", GDATA_VERSION);
            httppost.addHeader("MIME-version","1.0");

            if (!bIsWebLogin)
                httppost.addHeader("Authorization",
                    "GoogleLogin auth="+ getPicasaAccount().getAuthToken(context, "lh2") );
            
            HttpResponse resp = client.execute(httppost);
            mMultipartEntity = null;
            StatusLine status = resp.getStatusLine();
            int stcode = status.getStatusCode();
            // Only 201 Created counts as success; any other status, 200 included, gives -1.
            if (stcode == 201) {
                returnCode = 1;
                
            }
            else {
                returnCode = -1;
            }
            Log.i(TAG, "uploadToCloud: " + stcode);
        } catch (MessagingOutputStream.IOCancelException e) {
            returnCode = -99;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // Once created, the request and client are released on every path: abort frees the
            // connection whether or not the request completed, and shutting down the connection
            // manager closes the client's sockets.
            if (httppost != null) {
                httppost.abort();
            }
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
            
            if (mMultipartEntity != null) {
                mMultipartEntity = null;
            }
        }

        entity.setReturnCode(returnCode);

        return entity;
    }

    /**
     * Escapes text for use as XML element content.
     */
    private static String escapeXml(String text) {
        // Null passes through as null.
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first, so the & of entities added by later replacements is not
        // escaped again. For example, Tom & Jerry's <1>.jpg becomes Tom &amp; Jerry&apos;s
        // &lt;1&gt;.jpg.
        return text.replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;")
            .replace("'", "&apos;");
    }

    /**
     * Exact, case-sensitive lookup in SUPPORTED_MIME_TYPES; a null type gives false.
     */
    public static boolean isSupportedMineType(String mimeType) {
        return SUPPORTED_MIME_TYPES.contains(mimeType);
    }

    /**
     * True only for paths strictly below the folder once ., .. and symbolic links are resolved;
     * the folder itself is not inside. The separator is appended so that /sdcard/picasa2/x is not
     * taken as inside /sdcard/picasa.
     */
    private static boolean isInsideFolder(File folder, File file)
        throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base + File.separator);
    }

    @Override
    public String[] getKeys(Context context) {
        // Returns five entries in fixed order, each null when unset: service name, account name,
        // max photos per album, album id and backup album id. uploadToCloud picks indexes 3 and 4.
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);

        String serviceName =
            prefs.getString("mmm_prefs_cloud_service_name", null);
        String userId = prefs.getString("picasa_account_prefs_name", null);
        String maxPhotosPerAlbum =
            prefs.getString(PICASA_PREF_MAX_PHOTOS_PER_ALBUM, null);
        String picasaMmmAlbumId =
            prefs.getString(PICASA_PREF_MMM_ALBUM_ID, null);
        String picasaMmmBackupAlbumId =
            prefs.getString(PICASA_PREF_MMM_BACKUP_ALBUM_ID, null);

        String[] ret =
            { serviceName, userId, maxPhotosPerAlbum, picasaMmmAlbumId,
                picasaMmmBackupAlbumId };
        return ret;
    }

    @Override
    public boolean addService(Context context) {
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        // Marks the configured cloud service as Picasa under the same key that clearPreference
        // removes.
        edit.putString("mmm_prefs_cloud_service_name",
            "Picasa");
        return edit.commit();
    }

    /**
     * Posts an Atom album entry to the user feed and returns true only on 201 Created. The title
     * is escaped, access is public and the timestamp is the current time in milliseconds. The new
     * album's id is not read from the response; getMmmAlbumId can find it afterwards by title, and
     * setMmmAlbumInfo stores it.
     */
    public boolean createAlbum(Context context, String mmmFolderForCloud) {
        boolean result = false;

        StringBuffer createXml = new StringBuffer();
        createXml.append("<entry xmlns='http://www.w3.org/2005/Atom'")
            .append("    xmlns:media='http://search.yahoo.com/mrss/'")
            .append("    xmlns:gphoto='http://schemas.google.com/photos/2007'>")
            .append("  <title type='text'>").append(escapeXml(mmmFolderForCloud))
            .append("</title>")
            .append(
                "  <summary type='text'>This album is management by Mobile Memory Manager android application.</summary>")
            .append("  <gphoto:location></gphoto:location>")
            .append("  <gphoto:access>public</gphoto:access>")
            .append("  <gphoto:timestamp>")
            .append(System.currentTimeMillis()).append("</gphoto:timestamp>")
            .append("  <media:group>")
            .append("    <media:keywords></media:keywords>")
            .append("  </media:group>")
            .append(
                "  <category scheme='http://schemas.google.com/g/2005#kind'")
            .append("    term='http://schemas.google.com/photos/2007#album'></category>")
            .append("</entry>");
        org.apache.http.client.HttpClient httpclient = null;
        try {
            httpclient = new DefaultHttpClient();

            String queryUrl = picasaUrl() + "/"
                    + getPicasaAccount().getGoogleAccountId(context);
            if (bIsWebLogin)
            {
                queryUrl = GoogleAccountWebLoginAsyncTask.getQueryUrl(
                        "POST", 
                        queryUrl, 
                        mAuthEntity.getToken(), 
                        mAuthEntity.getAuthKey());
            }
            HttpPost httppost =
                new HttpPost(queryUrl);
            StringEntity se = new StringEntity(createXml.toString());
            httppost.addHeader("GData-Version", GDATA_VERSION);
            se.setContentType("application/atom+xml");
            httppost.setEntity(se);

            // The token is read and the request sent while networkLock is held, so this request
            // does not interleave with other locked requests.
            synchronized (networkLock) {
                if (!bIsWebLogin)
                    httppost.addHeader(
                        "Authorization",
                        "GoogleLogin auth="
                            + getPicasaAccount().getAuthToken(context, "lh2"));
                HttpResponse response = httpclient.execute(httppost);

                int status = response.getStatusLine().getStatusCode();
                if (status == 201) {
                    result = true;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
        return result;
    }

    /**
     * Stores both album ids in one commit. getKeys reads them back at indexes 3 and 4, and
     * clearPreference removes them.
     */
    public boolean setMmmAlbumInfo(Context context, String albumId,
                                   String backupAlbumId) {
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PICASA_PREF_MMM_ALBUM_ID, albumId);
        edit.putString(PICASA_PREF_MMM_BACKUP_ALBUM_ID, backupAlbumId);
        return edit.commit();
    }

    @Override
    public int authenticate(Context context, CloudAuthEntity authEntity)
    {
        // Stays 0 when storing the account or token fails, when ClientLogin answers with a status
        // other than 200 or 403, or on a plain IOException.
        int authCode = 0;
        String service = CloudConstants.getGoogleServiceName(5);
        
        mAuthEntity = authEntity;

        // The user name "default" selects web login: the entity's token is stored directly, no
        // password is sent, and later requests go through rewritten URLs. Success needs the user
        // feed to load; otherwise the result is -996.
        if(authEntity.getUser().equals("default"))
        {
            if (storeAuthKeys(context, authEntity)
                    && getPicasaAccount().setAuthToken(context, authEntity.getToken(), service))
            {
                bIsWebLogin = true;

                Document feedsDocument = getUserMetadata(context);

                if (feedsDocument == null) {
                    authCode = -996;
                }
                else
                {
                    // Refreshes the quota and max-photos values; getUserInfo fetches the user feed
                    // a second time.
                    getUserInfo(context);
                    authCode = 1;
                }
            }

        }
        else
        {
            
        org.apache.http.client.HttpClient httpclient = null;
        try {
            
                // Holds networkLock for the whole login, including the nested feed requests, which
                // take the same lock again on this thread.
                synchronized (PicasaManager.networkLock) {
                    
                    httpclient = new DefaultHttpClient();

                    // ClientLogin form post with the account email, the password, the service name
                    // for type 5 and a source string. A 200 body is parsed by
                    // StringUtil.parseResponseBody into a map, from which Auth and Error are read.
                    HttpPost httppost =
                        new HttpPost(CloudConstants.serverUrl("https://www.google.com/accounts/ClientLogin"));
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("accountType",
                        "HOSTED_OR_GOOGLE"));
                    params
                        .add(new BasicNameValuePair("Email", authEntity.getUser()));
                    params
                        .add(new BasicNameValuePair("Passwd", authEntity.getPass()));
                    params.add(new BasicNameValuePair("service", service));
                    params.add(new BasicNameValuePair("source", "MemoryZone"));

                    UrlEncodedFormEntity se = new UrlEncodedFormEntity(params);
                    httppost.addHeader("Content-Type",
                        "application/x-www-form-urlencoded");
                    httppost.setEntity(se);

                    HttpResponse response = httpclient.execute(httppost);
                    int status = response.getStatusLine().getStatusCode();

                    if (status == 200) {
                        Map<String, String> m =
                            StringUtil.parseResponseBody(response.getEntity());

                        String authToken = m.get("Auth");
                        String errorMsg = m.get("Error");

                        // Each known Error value maps to its own code from -92 to -100 and returns
                        // at once; the finally block still shuts the client down. An unrecognised
                        // Error value falls through to the token-storing step.
                        if (errorMsg != null && !"".equals(errorMsg)) {
                            if ("BadAuthentication".equals(errorMsg)) {
                                authCode = -92;
                                return authCode;
                            }
                            else if ("NotVerified".equals(errorMsg)) {
                                authCode = -93;
                                return authCode;
                            }
                            else if ("TermsNotAgreed".equals(errorMsg)) {
                                authCode = -94;
                                return authCode;
                            }
                            else if ("CaptchaRequired".equals(errorMsg)) {
                                authCode = -95;
                                return authCode;
                            }
                            else if ("Unknown".equals(errorMsg)) {
                                authCode = -96;
                                return authCode;
                            }
                            else if ("AccountDeleted".equals(errorMsg)) {
                                authCode = -97;
                                return authCode;
                            }
                            else if ("AccountDisabled".equals(errorMsg)) {
                                authCode = -98;
                                return authCode;
                            }
                            else if ("ServiceDisabled".equals(errorMsg)) {
                                authCode = -99;
                                return authCode;
                            }
                            else if ("ServiceUnavailable".equals(errorMsg)) {
                                authCode = -100;
                                return authCode;
                            }
                        }

                        // Success needs both the account and the token to be stored. It then
                        // switches web-login mode off, and a missing user feed lowers the result
                        // to -996, although getUserInfo still runs.
                        if (storeAuthKeys(context, authEntity)
                            && getPicasaAccount().setAuthToken(context, authToken,
                                    service)) {
                            authCode = 1;
                            bIsWebLogin = false;

                            Document feedsDocument = getUserMetadata(context);

                            if (feedsDocument == null) {
                                authCode = -996;
                            }

                            getUserInfo(context);
                        }
                    }
                    else if (status == 403) {
                        authCode = -2;
                    }
                }

        } catch (ClientProtocolException e) {
            authCode = -1;
            Log.e(TAG, "Network error.", e);
        } catch (SSLException e) {
            authCode = -4;
            Log.e(TAG, "SSL error.", e);
        } catch (IOException e) {
            Log.e(TAG, "IO error.", e);
        } finally {
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }
      }

        return authCode;
    }

    @Override
    public boolean storeAuthKeys(Context context,
                                     CloudAuthEntity authEntity)
    {
        // Delegates to PicasaAccount; authenticate needs this to return true before it stores the
        // token.
        return getPicasaAccount().setGoogleAccount(context, authEntity);
    }
    

    @Override
    public CloudAuthEntity getAuthKeys(Context context)
    {
        // Returns the stored credentials; renewAuthenticate treats null as no account and returns
        // -3.
        return getPicasaAccount().getGoogleAccountName(context);     
    }

    @Override
    public void getUserInfo(Context context) {
        try {
            // Ensures a .nomedia marker exists in the app cache directory, creating the directory
            // first if needed, so the media scanner skips files cached there.
            File nomedia = new File(context.getCacheDir() + "/.nomedia");
            if (!nomedia.exists()) {
                if (!nomedia.getParentFile().exists()) {
                    nomedia.getParentFile().mkdirs();
                }
                nomedia.createNewFile();
            }

            // Another user-feed request; if it fails, nothing below changes and the previous
            // values stay.
            Document feedsDocument = getUserMetadata(context);

            if (feedsDocument != null) {
                NodeList quotalimitNode =
                    feedsDocument.getElementsByTagName("gphoto:quotalimit");
                if (quotalimitNode != null && quotalimitNode.item(0) != null) {
                    String totalStorageSizeValue =
                        quotalimitNode.item(0).getFirstChild().getNodeValue();
                    mTotalStorageSize =
                        Long.parseLong(totalStorageSizeValue);
                }
                else {
                    // Falls back to 1 GiB when the feed has no quota limit, the same default
                    // uploadToCloud uses; used space likewise falls back to 0.
                    mTotalStorageSize = 1024 * 1024 * 1024;
                }

                NodeList quotacurrentNode =
                    feedsDocument.getElementsByTagName("gphoto:quotacurrent");
                if (quotacurrentNode != null && quotacurrentNode.item(0) != null) {
                    String usedStorageSizeValue =
                        quotacurrentNode.item(0).getFirstChild().getNodeValue();
                    mUsedStorageSize =
                        Long.parseLong(usedStorageSizeValue);
                }
                else {
                    mUsedStorageSize = 0;
                }

                NodeList maxPhotosPerAlbumNode =
                    feedsDocument.getElementsByTagName("gphoto:maxPhotosPerAlbum");
                // The album photo limit is saved through setMaxPhotosPerAlbum, which stores it as
                // a string for getKeys.
                if (maxPhotosPerAlbumNode != null) {
                    String maxPhotosPerAlbumValue =
                        maxPhotosPerAlbumNode.item(0).getFirstChild()
                            .getNodeValue();
                    getInstance().setMaxPhotosPerAlbum(context,
                        Integer.parseInt(maxPhotosPerAlbumValue));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int isRequireScanning(Context context) {
        // Returns 1 when a rescan is needed, 0 when it is not or when parsing throws, and -2 when
        // the user feed cannot be loaded.
        int ret = 0;
        try {

            Document entryDoc = getUserMetadata(context);
            if (entryDoc != null) {
                NodeList entryNodes =
                    entryDoc.getElementsByTagName("entry");

                // Each album's gphoto:id and updated time are compared with the hash stored for
                // type 5; the first difference ends the loop with 1.
                int totalAlbum = entryNodes.getLength();
                if (totalAlbum > 0) {
                    for (int i = 0; i < entryNodes.getLength(); i++) {
                        Element element = (Element) entryNodes.item(i);
                        if (element != null) {
                            String id = null;
                            NodeList idNode =
                                element.getElementsByTagName("gphoto:id");
                            if (idNode != null) {
                                id = idNode.item(0).getFirstChild()
                                    .getNodeValue();
                            }

                            String updated = null;
                            NodeList updatedNode =
                                element.getElementsByTagName("updated");
                            if (updatedNode != null) {
                                updated = updatedNode.item(0).getFirstChild()
                                    .getNodeValue();
                            }

                            if (Utils.isHashDifferent(context, 5,
                                id, updated)) {
                                ret = 1;
                                break;

                            }
                        }
                    }
                }
                else {
                    // With no albums on the server, any stored hash for type 5 still triggers a
                    // scan: a hash count of 3 gives 1, a count of 0 gives 0.
                    int hashCount = Utils.getHashCount(context, 5);
                    if (hashCount > 0) {
                        ret = 1;
                    }
                }
            }
            else {
                ret = -2;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return ret;
    }

    @Override
    public boolean deleteFile(MetadataEntity fileEntity, Context context) 
    {
        // The entity's description is used as the album id. When it is empty, the album is found
        // by scanning every album through getPhoto and reading the photo's gphoto:albumid; a photo
        // not found there returns false without sending a delete.
        String albumId = fileEntity.getDescription();
        
        boolean result = false;
        
        HttpClient httpclient = new HttpClient();
        
        if(albumId == null || "".equals(albumId))
        {
            Element entryElement = getPhoto(context, httpclient, fileEntity.getCloudId());
            
            if(entryElement == null)
                return result;
            
            NodeList albumIdNode = entryElement.getElementsByTagName("gphoto:albumid");
            albumId = albumIdNode.item(0).getFirstChild().getNodeValue();
        }
        
        String userId = getPicasaAccount().getGoogleAccountId(context);
        
        StringBuffer deleteUrl = new StringBuffer();
        // Entry URL <server>/data/entry/api/user/<user id>/albumid/<album id>/photoid/<cloud id>,
        // the address of a single photo rather than of a feed.
        deleteUrl.append(CloudConstants.serverUrl("https://picasaweb.google.com/data/entry/api/user/"))
            .append(userId).append("/")
            .append("albumid").append("/")
            .append(albumId).append("/")
            .append("photoid").append("/")
            .append(fileEntity.getCloudId());
        
        try {
            
            String queryUrl = deleteUrl.toString();
            if (bIsWebLogin)
            {
                queryUrl = GoogleAccountWebLoginAsyncTask.getQueryUrl(
                        "DELETE", 
                        queryUrl, 
                        mAuthEntity.getToken(), 
                        mAuthEntity.getAuthKey());
            }
            DeleteMethod dMethod = new DeleteMethod(queryUrl);
            
            dMethod.setRequestHeader("GData-Version", GDATA_VERSION);
            // If-Match * makes the delete apply whatever the entry's current version is.
            dMethod.setRequestHeader("If-Match", "*");

            synchronized (PicasaManager.networkLock) {
                if (!bIsWebLogin)
                {
                    String authToken = getPicasaAccount().getAuthToken(context, "lh2");

                    dMethod.setRequestHeader("Authorization", "GoogleLogin auth=" + authToken);
                }

                httpclient.executeMethod(dMethod);
            }
            // The status is read before releaseConnection; only 200 counts as deleted.
            int statusCode = dMethod.getStatusCode();
            dMethod.releaseConnection();
            if(statusCode == 200)
            {
                result = true;
                
                // On success, the cached thumbnail named <cloud id>.jpg for this cloud type is
                // removed as well.
                String localThumbPath = Utils.getThumbnailPathForCloud(context, 
                                                                       getCloudType(), 
                                                                       fileEntity.getCloudId() + ".jpg");
                File localThumbFile = new File(localThumbPath.toString());
                if(localThumbFile.exists())
                {
                    localThumbFile.delete();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e); 
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e); 
        }
        return result;
    }

    @Override
    public boolean deleteFolder(MetadataEntity fileEntity, Context context) 
    {
        // Always false; albums are not deleted here.
        return false;
    }
    
    @Override
    public void login(CloudLoginDialog loginDialog, String email, String password, int processType, Context context)
    {
        
        Log.i(TAG, "login() loginDialog.isWebLogin():" + loginDialog.isWebLogin());
        
        // Starts an asynchronous task for type 5 and returns at once. Web login uses neither the
        // email nor the password; the credential task also takes the process type.
        if (loginDialog.isWebLogin())
        {
            GoogleAccountWebLoginAsyncTask loginTask =
                    new GoogleAccountWebLoginAsyncTask(loginDialog, 5);
                loginTask.execute();
        }
        else
        {
            GoogleAccountLoginAsyncTask loginTask =
                    new GoogleAccountLoginAsyncTask(loginDialog, 5,
                                                    email, password, processType);
                loginTask.execute();   
        }
    }
    
    @Override
    public int renewAuthenticate(Context context, boolean authenticateOnly)
    {
        // Reads the stored account and runs the full authenticate again, so each call makes a
        // network login; no stored account gives -3.
        CloudAuthEntity authEntity = getPicasaAccount().getGoogleAccountName(context);       
        if(authEntity == null)
           return -3;
        
        return authenticate(context, authEntity);
    }
    
    /**
     * Fetches the user feed, whose entries are the account's albums, and returns the parsed DOM
     * only for status 200; otherwise it returns null.
     */
    public Document getUserMetadata(Context context) {
        String userId = getPicasaAccount().getGoogleAccountId(context);

        StringBuffer uriString = new StringBuffer();
        uriString.append(picasaUrl()).append("/").append(userId);
        
        String queryUrl = uriString.toString();
        if (bIsWebLogin)
        {
            queryUrl = GoogleAccountWebLoginAsyncTask.getQueryUrl(
                    "GET", 
                    queryUrl, 
                    mAuthEntity.getToken(), 
                    mAuthEntity.getAuthKey());
        }
        GetMethod getMethod = new GetMethod(queryUrl);

        HttpClient httpclient =
            new HttpClient();

        InputStream is = null;
        Document feedsDocument = null;
        // Reset before the request, so a failure before any response leaves 0, which uploadToCloud
        // treats as a general failure rather than a 404.
        mUserMetadataStatusCode = 0;
        try {
            
            getMethod.setRequestHeader("GData-Version", GDATA_VERSION);

            synchronized (PicasaManager.networkLock) {
                if (!bIsWebLogin)
                {
                    String authToken = getPicasaAccount().getAuthToken(context, "lh2");

                    getMethod.setRequestHeader("Authorization", "GoogleLogin auth=" + authToken);
                }

                httpclient.executeMethod(getMethod);
            }

            Log.d(TAG, "getUserMetadata status code: " + getMethod.getStatusCode());
            mUserMetadataStatusCode = getMethod.getStatusCode(); 
            
            if (getMethod.getStatusCode() == 200) {
                is = getMethod.getResponseBodyAsStream();

                // The factory keeps its default, non-namespace-aware setting, so callers match
                // element names such as gphoto:id with the prefix as written.
                DocumentBuilderFactory documentBuilderFactory =
                    DocumentBuilderFactory.newInstance();

                DocumentBuilder documentBuilder =
                    documentBuilderFactory.newDocumentBuilder();
                feedsDocument = documentBuilder.parse(is);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            // The connection is released only after parsing, since the parser reads straight from
            // the response stream.
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    Log.e(TAG, e1.getMessage(), e1);
                }
            }
        }

        return feedsDocument;
    }

    public Element getPhoto(Context context,
                            HttpClient httpClient,
                            String photoId) {
        // Returns the photo's own parsed entry, or null when no album holds the id or any request
        // or parse fails. The cost grows with the account: one user-feed request plus one
        // album-feed request per album until a match is found.
        Element ret = null;
        // A null client is replaced, so callers may pass null.
        if (httpClient == null) {
            httpClient = new HttpClient();
        }
        
        try {
            Document entryDoc = getUserMetadata(context);
            if (entryDoc != null) {
                NodeList entryNodes =
                    entryDoc.getElementsByTagName("entry");

                // One builder is reused for every entry string.
                DocumentBuilderFactory documentBuilderFactory =
                    DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder =
                    documentBuilderFactory.newDocumentBuilder();
                for (int i = 0; i < entryNodes.getLength(); i++) {
                    Element entryElement = (Element) entryNodes.item(i);
                    if (entryElement != null) {

                        // 1. album id
                        NodeList idNodes =
                            entryElement.getElementsByTagName("gphoto:id");
                        String albumIdValue =
                            idNodes.item(0).getFirstChild().getNodeValue();

                        // 2. photos
                        String[] strPhotos =
                            getStringPhotosByAlbumId(context, httpClient,
                                albumIdValue, -1, -1);
                        if (strPhotos != null) {
                            // Skips the last piece of the split, which holds the text after the
                            // final entry. Each piece lost its closing tag in the split, so the
                            // tag is appended back before the piece is parsed as a standalone
                            // document.
                            for (int j = 0; j < strPhotos.length - 1; j++) {

                                // 1. convert string to node.
                                ByteArrayInputStream bais =
                                    new ByteArrayInputStream(
                                        (strPhotos[j] + "</entry>").getBytes());
                                Document photoDoc =
                                    documentBuilder.parse(bais);

                                Element photoEntryElement = (Element) photoDoc
                                    .getElementsByTagName("entry")
                                    .item(0);

                                idNodes =
                                    photoEntryElement
                                        .getElementsByTagName("gphoto:id");
                                String photoIdValue =
                                    idNodes.item(0).getFirstChild()
                                        .getNodeValue();
                                // The first match wins; later albums are not searched.
                                if (photoId.equals(photoIdValue)) {
                                    return photoEntryElement;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Returns the album feed split on </entry>: the first element starts at the first <entry, and
     * every element lacks its closing tag. Returns null on a non-200 status, on any failure, or
     * for a feed with no entry.
     */
    public String[] getStringPhotosByAlbumId(Context context,
                                             HttpClient httpClient,
                                             String albumId, int startIndex,
                                             int maxResults) {
        if (httpClient == null) {
            httpClient = new HttpClient();
        }

        String userId = getPicasaAccount().getGoogleAccountId(context);

        StringBuffer uriString = new StringBuffer();
        uriString.append(picasaUrl()).append("/").append(userId)
            .append("/albumid/").append(albumId).append("?imgmax=d");

        // Non-positive values leave the paging parameters off, so getPhoto's -1 and -1 request the
        // feed without start-index or max-results.
        if (startIndex > 0) {
            uriString.append("&start-index=").append(startIndex);
        }
        if (maxResults > 0) {
            uriString.append("&max-results=").append(maxResults);
        }

        String queryUrl = uriString.toString();
        if (bIsWebLogin)
        {
            queryUrl = GoogleAccountWebLoginAsyncTask.getQueryUrl(
                    "GET", 
                    queryUrl, 
                    mAuthEntity.getToken(), 
                    mAuthEntity.getAuthKey());
        }
        GetMethod getMethod = new GetMethod(queryUrl);

        String[] ret = null;
        try {

            getMethod.setRequestHeader("GData-Version", GDATA_VERSION);
            
            synchronized (PicasaManager.networkLock) {
                if (!bIsWebLogin)
                {
                    String authToken = getPicasaAccount().getAuthToken(context, "lh2");            
                    getMethod.setRequestHeader("Authorization", "GoogleLogin auth=" + authToken);
                }
                httpClient.executeMethod(getMethod);
            }

            Log.d(TAG,
                "getStringPhotosByAlbumId status code: "
                    + getMethod.getStatusCode());
            if (getMethod.getStatusCode() == 200) {

                // Split the feed body into raw entry strings instead of parsing it as a whole
                String body = getMethod.getResponseBodyAsString();
                // For example, <feed>H<entry>A</entry><entry>B</entry></feed> splits into
                // <feed>H<entry>A, <entry>B and </feed>, and the first piece is then cut down to
                // <entry>A.
                ret = body.split("</entry>");

                int startIdx = ret[0].indexOf("<entry");
                if (startIdx != -1) {
                    ret[0] = ret[0].substring(startIdx);
                }
                else {
                    ret = null;
                }
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
        }

        return ret;
    }

    /**
     * Stored as a string because getKeys reads this key with getString, which would throw
     * ClassCastException on an int value.
     */
    public boolean setMaxPhotosPerAlbum(Context context, int maxPhotosPerAlum) {
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PICASA_PREF_MAX_PHOTOS_PER_ALBUM,
            String.valueOf(maxPhotosPerAlum));
        return edit.commit();
    }

    /**
     * Looks up an album id by exact title in the user feed. The loop has no break, so with two
     * albums of the same title the later entry's id is returned; no match gives null.
     */
    public String getMmmAlbumId(Context context, String albumName) {
        String ret = null;

        String userId = getPicasaAccount().getGoogleAccountId(context);

        StringBuffer uriString = new StringBuffer();
        uriString.append(picasaUrl()).append("/").append(userId);

        String queryUrl = uriString.toString();
        if (bIsWebLogin)
        {
            queryUrl = GoogleAccountWebLoginAsyncTask.getQueryUrl(
                    "GET", 
                    queryUrl, 
                    mAuthEntity.getToken(), 
                    mAuthEntity.getAuthKey());
        }
        GetMethod getMethod = new GetMethod(queryUrl);

        InputStream is = null;
        HttpClient httpclient = new HttpClient();

        try {
            getMethod.setRequestHeader("GData-Version", GDATA_VERSION);

            synchronized(PicasaManager.networkLock)
            {
                if (!bIsWebLogin)
                {
                    String authToken = getPicasaAccount().getAuthToken(context, "lh2");

                    getMethod.setRequestHeader("Authorization", "GoogleLogin auth=" + authToken);
                }
               httpclient.executeMethod(getMethod);
            }
            is = getMethod.getResponseBodyAsStream();

            DocumentBuilderFactory documentBuilderFactory =
                DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder =
                documentBuilderFactory.newDocumentBuilder();
            Document feedsDocument = documentBuilder.parse(is);
            if (feedsDocument != null) {
                NodeList entryNodes =
                    feedsDocument.getElementsByTagName("entry");
                for (int i = 0; i < entryNodes.getLength(); i++) {
                    Element element = (Element) entryNodes.item(i);
                    if (element != null) {

                        // 1. gphoto:id
                        NodeList albumIdNode =
                            element.getElementsByTagName("gphoto:id");
                        String albumIdValue =
                            albumIdNode.item(0).getFirstChild().getNodeValue();

                        // 2. title
                        NodeList albumNameNode =
                            element.getElementsByTagName("title");
                        String albumNameValue =
                            albumNameNode.item(0).getFirstChild()
                                .getNodeValue();

                        if (albumName.equals(albumNameValue)) {
                            ret = albumIdValue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    Log.e(TAG, e1.getMessage(), e1);
                }
            }
        }

        return ret;
    }

    @Override
    public MetadataEntity getBackupMetadata(Context context, int backUpType) {
        // Returns null without fetching anything.
        return null;
    }

    @Override
    public int restoreFileFromCloud(Context context,
                                    List<MetadataEntity> mTobeRestoredList,
                                    StoragePathConverter converter,
                                    MediaScanner scanner, Handler hander)
     {
        // Does nothing and returns -1.
        return -1;
    }

    @Override
    public boolean storeScanStatus(Context context, int statusCode) {
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        // Stored as an int, unlike the other Picasa keys; getScanStatus reads it back the same
        // way.
        edit.putInt(PICASA_PREF_SCAN_STAUTS, statusCode);
        return edit.commit();
    }

    @Override
    public int getScanStatus(Context context) {
        SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(context);
        // -99 when no status has been stored yet.
        return prefs.getInt(PICASA_PREF_SCAN_STAUTS,
            -99);
    }
    
    @Override
    public void setCloudFolderHash(Context context, String description)
    {
        //NO NEED
    }
    
    @Override
    public String getCloudFolderHash(Context context)
    {
        //NO NEED
        return null;
    }

	@Override
	public String getOtgDownloadFolder() {
		// The same folder name that getFileFromCloud uses under user storage.
		return PICASA_FOLDER;
	}
	
	@Override
	public MetadataEntity getFileFromCloudContacts(MetadataEntity entity, Context context, Handler handler,
	                                               boolean checkfileexist, boolean canCancel,
	                                               MediaScanner mediaScanner) {    
	    // Returns null without downloading anything.
	    return null;
	}
	@Override
	public MetadataEntity copyFileToInternal(MetadataEntity entity, Context context, Handler handler,
	        boolean checkfileexist, boolean canCancel, MediaScanner mediaScanner)
	{
	    // Returns null without copying anything.
	    return null;
	}
}
