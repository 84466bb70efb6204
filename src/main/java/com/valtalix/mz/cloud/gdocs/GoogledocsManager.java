/*
 * Connects the app to the Google Documents List feeds as a single shared manager with two sign-in
 * modes, chosen in authenticate. A page sign-in passes a token pair, which every request then
 * carries in its URL through GoogleAccountWebLoginAsyncTask.getQueryUrl. A name and password go
 * through ClientLogin, whose Auth token GoogledocsAccount keeps and each request sends as a
 * header. Feeds are read in getDocument with commons HttpClient and writes go through execute with
 * DefaultHttpClient; both hold networkLock, so these requests run one at a time, and both need
 * authenticate to have run first for the mode and entity it sets. The account's largest
 * changestamp serves as the folder hash that decides whether a rescan is due.
 */
package com.valtalix.mz.cloud.gdocs;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.cloud.GoogleAccountLoginAsyncTask;
import com.valtalix.mz.cloud.GoogleAccountWebLoginAsyncTask;
import com.valtalix.mz.cloud.StoredKeysCloudManager;
import com.valtalix.mz.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Google Docs (cloud type 4) through the Documents List feeds: signed in with the Google
 * account's name and password (or on Google's page), the phone's files kept in the "MemoryZone"
 * folder and backups in its "backup" folder, folders and files named by their resource ids.
 */
public class GoogledocsManager extends StoredKeysCloudManager {
    private static final String TAG = GoogledocsManager.class.getSimpleName();
    private static final String FEEDS = "https://docs.google.com/feeds/";
    /**
     * The service name is sent to ClientLogin and is also the key the Auth token is stored and
     * read under.
     */
    private static final String SERVICE = CloudConstants.GOOGLE_DOCS_SERVICE_NAME;

    private static GoogledocsManager instance;

    public static final Object networkLock = new Object();

    /**
     * Holds the account's name and tokens in place of the base class's stored keys.
     */
    private final GoogledocsAccount mAccount = GoogledocsAccount.getInstance();
    /**
     * The entity last passed to authenticate; in page mode its token and auth key sign every
     * request.
     */
    private CloudAuthEntity mAuthEntity;

    public static synchronized GoogledocsManager getInstance() {
        if (instance == null) instance = new GoogledocsManager();
        return instance;
    }

    private GoogledocsManager() {
        super("google_docs");
    }

    @Override
    public int getCloudType() {
        return 4;
    }

    @Override
    public void login(CloudLoginDialog loginDialog, String email, String password, int processType, Context context) {
        // The dialog's web-login flag picks the task; the page task is given cloud type 4.
        if (loginDialog.isWebLogin()) {
            new GoogleAccountWebLoginAsyncTask(loginDialog, 4).execute();
        } else {
            new GoogleAccountLoginAsyncTask(loginDialog, 4, email, password, processType).execute();
        }
    }

    /**
     * Signs in: by Google's page (user "default", a token pair already had) or by name and
     * password. 1 signed in, -996 no account data, -2 refused, -92 to -100 Google's errors, -1
     * offline.
     */
    @Override
    public int authenticate(Context context, CloudAuthEntity authEntity) {
        mAuthEntity = authEntity;
        if (GoogleAccountWebLoginAsyncTask.OAUTH_DEFAULT_USERNAME.equals(authEntity.getUser())) {
            // The mode is set before getUserMetadata because getDocument reads it to decide how to
            // sign.
            bIsWebLogin = true;
            mAccount.setGoogleAccount(context, authEntity);
            // No password exchange happens here; reading the metadata feed with the stored pair is
            // the check.
            return getUserMetadata(context) == null ? -996 : 1;
        }
        bIsWebLogin = false;
        try {
            HttpPost post = new HttpPost(CloudConstants.serverUrl("https://www.google.com/accounts/ClientLogin"));
            List<NameValuePair> form = new ArrayList<NameValuePair>();
            form.add(new BasicNameValuePair("accountType", "HOSTED_OR_GOOGLE"));
            form.add(new BasicNameValuePair("Email", authEntity.getUser()));
            form.add(new BasicNameValuePair("Passwd", authEntity.getPass()));
            form.add(new BasicNameValuePair("service", SERVICE));
            form.add(new BasicNameValuePair("source", "MemoryZone"));
            post.setEntity(new UrlEncodedFormEntity(form));
            HttpResponse res;
            // Shares the lock with the feed reads and writes, so the sign-in never overlaps them.
            synchronized (networkLock) {
                res = new DefaultHttpClient().execute(post);
            }
            // Any non-200 answer, wrong password or otherwise, gives -2.
            if (res.getStatusLine().getStatusCode() != 200) return -2;
            // ClientLogin answers with key=value lines; the Auth value is the token for this
            // service.
            String token = StringUtil.parseResponseBody(res.getEntity()).get("Auth");
            if (!mAccount.setGoogleAccount(context, authEntity) || !mAccount.setAuthToken(context, token, SERVICE)) {
                // -5 when the account or the token can't be stored.
                return -5;
            }
            // A metadata read with the new token confirms the sign-in.
            return getUserMetadata(context) == null ? -996 : 1;
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return -1;
        }
    }

    @Override
    public int renewAuthenticate(Context context, boolean bLogout) {
        CloudAuthEntity account = mAccount.getGoogleAccountName(context);
        // -3 when no account is stored; otherwise a full sign-in again, which for a password
        // account means another ClientLogin post.
        return account == null ? -3 : authenticate(context, account);
    }

    @Override
    public boolean storeAuthKeys(Context context, CloudAuthEntity credential) {
        // Account storage goes to GoogledocsAccount instead of the base class's keys.
        return mAccount.setGoogleAccount(context, credential);
    }

    @Override
    public CloudAuthEntity getAuthKeys(Context context) {
        return mAccount.getGoogleAccountName(context);
    }

    /** The service's name, user, folder hash, backup folder's id (at 3) and MemoryZone's id. */
    @Override
    public String[] getKeys(Context context) {
        CloudAuthEntity account = mAccount.getGoogleAccountName(context);
        // The user is null when no account is stored.
        return new String[] { "Google Docs", account == null ? null : account.getUser(), getCloudFolderHash(context),
                getKey(context, "backup_folder"), getKey(context, "mmm_folder") };
    }

    @Override
    public void clearPreference(Context context) {
        super.clearPreference(context);
        // An empty entity overwrites the stored account, so renewAuthenticate then sees no usable
        // one.
        mAccount.setGoogleAccount(context, new CloudAuthEntity());
    }

    @Override
    public boolean addService(Context context) {
        String mmm = createFolder(context, null, CloudConstants.MMM_FOLDER_FOR_CLOUD);
        String backup = mmm == null ? null : createFolder(context, mmm, "backup");
        // Both ids are stored even when null; the result is true only when storing worked and the
        // backup folder exists.
        return putKeys(context, "mmm_folder", mmm, "backup_folder", backup) && backup != null;
    }

    /** The id of the named folder in the parent (null: the top), made there when it isn't yet. */
    private String createFolder(Context context, String parentId, String name) {
        // The folder list is searched first so that repeated addService calls reuse existing
        // folders.
        Document folders = getDocument(context, new HttpClient(), FEEDS + "default/private/full/-/folder?v=3&showfolders=true&showroot=true");
        if (folders == null) return null;
        NodeList entries = folders.getElementsByTagName("entry");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            // A top-level match needs no parent link at all; a match inside a parent needs a
            // parent link for that id.
            if (name.equals(text(entry, "title")) && (parentId == null ? !hasParent(entry, null) : hasParent(entry, parentId))) {
                // A resource id such as "folder:abc" splits to "abc", the bare id kept and used in
                // URLs.
                return text(entry, "gd:resourceId").split(":")[1];
            }
        }
        try {
            // The new folder is posted to the parent's contents feed, or to the top feed when the
            // parent is null.
            HttpPost post = new HttpPost(contentsUrl(parentId));
            post.setEntity(new StringEntity("<?xml version='1.0' encoding='UTF-8'?><entry xmlns='http://www.w3.org/2005/Atom'>"
                    + "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/docs/2007#folder'/>"
                    + "<title>" + name + "</title></entry>", "UTF-8"));
            post.setHeader("Content-Type", "application/atom+xml");
            HttpResponse res = execute(context, post);
            // Only 201 counts as made; the new entry's resource id is read from the answer.
            if (res.getStatusLine().getStatusCode() == 201) {
                Document made = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(res.getEntity().getContent());
                return text(made.getDocumentElement(), "gd:resourceId").split(":")[1];
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    private static boolean hasParent(Element entry, String parentId) {
        NodeList links = entry.getElementsByTagName("link");
        for (int i = 0; i < links.getLength(); i++) {
            Element link = (Element) links.item(i);
            // With a null id, any parent link matches; otherwise the href must end in the encoded
            // colon and the id, for example "%3Aabc" for "abc".
            if ("http://schemas.google.com/docs/2007#parent".equals(link.getAttribute("rel"))
                    && (parentId == null || link.getAttribute("href").endsWith("%3A" + parentId))) {
                return true;
            }
        }
        return false;
    }

    private static String text(Element element, String tag) {
        NodeList found = element.getElementsByTagName(tag);
        // The default DocumentBuilderFactory is not namespace-aware, so prefixed tags such as
        // "gd:resourceId" match by their literal name; null when absent.
        return found.getLength() == 0 ? null : found.item(0).getTextContent();
    }

    private String contentsUrl(String folderId) {
        // "abc" gives FEEDS + "default/private/full/folder%3Aabc/contents?v=3", and null gives
        // ".../full?v=3"; callers add further parameters with "&".
        return CloudConstants.serverUrl(FEEDS) + "default/private/full"
                + (folderId == null ? "" : "/folder%3A" + folderId + "/contents") + "?v=3";
    }

    /** The account's data: quota, largest changestamp, the largest uploads by kind. */
    public Document getUserMetadata(Context context) {
        return getDocument(context, new HttpClient(), FEEDS + "metadata/default?v=3");
    }

    public void setMaxUploadSize(Context context, String kind, String size) {
        // Limits are kept per kind under "max_upload_" plus the kind; only the "file" kind sets
        // the field uploads check, and a non-numeric size throws NumberFormatException.
        putKeys(context, "max_upload_" + kind, size);
        if ("file".equals(kind)) mMaxUploadSize = Long.parseLong(size);
    }

    /** The account's changestamp now is what the files listed reflect. */
    public void setLargestChangestamp(Context context) {
        // Stores null when the metadata can't be read, which makes the next isRequireScanning
        // return -1.
        setCloudFolderHash(context, largestChangestamp(context));
    }

    private String largestChangestamp(Context context) {
        Document metadata = getUserMetadata(context);
        NodeList stamp = metadata == null ? null : metadata.getElementsByTagName("docs:largestChangestamp");
        // The stamp is the value attribute of the first docs:largestChangestamp element; null when
        // the feed or element is missing.
        return stamp == null || stamp.getLength() == 0 ? null : ((Element) stamp.item(0)).getAttribute("value");
    }

    /** A feed of the account (its address on Google's servers), read with the sign-in. */
    public Document getDocument(Context context, HttpClient client, String feedUrl) {
        String url = CloudConstants.serverUrl(feedUrl);
        // In page mode the URL itself is replaced by a signed query URL built from the kept token
        // and auth key.
        if (bIsWebLogin) url = GoogleAccountWebLoginAsyncTask.getQueryUrl("GET", url, mAuthEntity.getToken(), mAuthEntity.getAuthKey());
        GetMethod get = new GetMethod(url);
        get.setRequestHeader("GData-Version", "3.0");
        if (!bIsWebLogin) get.setRequestHeader("Authorization", "GoogleLogin auth=" + mAccount.getAuthToken(context, SERVICE));
        try {
            synchronized (networkLock) {
                client.executeMethod(get);
            }
            // Any status but 200 gives null.
            if (get.getStatusCode() != 200) return null;
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(get.getResponseBodyAsStream());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            // Parsing finishes inside the try, so the body is fully read before the connection is
            // released.
            get.releaseConnection();
        }
    }

    @Override
    public void getUserInfo(Context context) {
        Document metadata = getUserMetadata(context);
        // With no readable metadata the cached sizes are left as they were.
        if (metadata == null) return;
        mTotalStorageSize = Long.parseLong(metadata.getElementsByTagName("gd:quotaBytesTotal").item(0).getTextContent());
        mUsedStorageSize = Long.parseLong(metadata.getElementsByTagName("gd:quotaBytesUsed").item(0).getTextContent());
    }

    /** 1 when the account has changed since the last scan, -1 when it can't be read. */
    @Override
    public int isRequireScanning(Context context) {
        String now = largestChangestamp(context);
        if (now == null) return -1;
        // An equal stamp means nothing changed since the last scan stored it.
        return now.equals(getCloudFolderHash(context)) ? 0 : 1;
    }

    @Override
    protected InputStream openFile(Context context, MetadataEntity entity) throws IOException {
        // The cloud path is a full content URL, such as the src kept by uploadToCloud or found by
        // backupMetadataPath.
        HttpResponse res = execute(context, new HttpGet(CloudConstants.serverUrl(entity.getCloudFilePath())));
        return res.getStatusLine().getStatusCode() == 200 ? res.getEntity().getContent() : null;
    }

    @Override
    protected String backupMetadataPath(Context context, String fileName) {
        Document contents = getDocument(context, new HttpClient(), contentsUrl(getKey(context, "backup_folder")));
        NodeList entries = contents == null ? null : contents.getElementsByTagName("entry");
        for (int i = 0; entries != null && i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            if (fileName.equals(text(entry, "title"))) {
                // The entry's content src is its download URL, which openFile can fetch directly.
                return ((Element) entry.getElementsByTagName("content").item(0)).getAttribute("src");
            }
        }
        // The empty string means no entry with that title or an unreadable feed.
        return "";
    }

    /**
     * Into the backup folder for a backup, else into MemoryZone, kept as it is (not converted).
     * Codes: 1 uploaded, -3 over the size Google takes, -995 no room, -14 not signed in, -1 failed.
     */
    @Override
    public MetadataEntity uploadToCloud(MetadataEntity entity, Context context, Handler handler) {
        if (renewAuthenticate(context, true) != 1) {
            entity.setReturnCode(-14);
            return entity;
        }
        // authenticate does not fill the sizes here, so the quota is read before the checks.
        getUserInfo(context);
        File file = new File(entity.getLocalFilePath());
        // A limit of zero or less skips this check.
        if (mMaxUploadSize > 0 && file.length() > mMaxUploadSize) {
            entity.setReturnCode(-3);
            return entity;
        }
        // With 1000 total and 950 used, a 60-byte file exceeds the 50 free and gets -995.
        if (file.length() > mTotalStorageSize - mUsedStorageSize) {
            entity.setReturnCode(-995);
            return entity;
        }
        // A null id makes contentsUrl target the top feed, so the file lands at the top.
        String folder = getKey(context, entity.isBackupToCloud() ? "backup_folder" : "mmm_folder");
        int result = -1;
        try {
            // convert=false keeps the file in its own format; "&" is used because contentsUrl
            // already carries "?v=3".
            HttpPost post = new HttpPost(contentsUrl(folder) + "&convert=false");
            // The type is guessed from the file name's extension, with a generic binary type when
            // there is none.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            post.setEntity(new FileEntity(file, type == null ? "application/octet-stream" : type));
            // The Slug header gives the server the file's name, URL-encoded.
            post.setHeader("Slug", URLEncoder.encode(file.getName(), "UTF-8"));
            HttpResponse res = execute(context, post);
            if (res.getStatusLine().getStatusCode() == 201) {
                Document made = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(res.getEntity().getContent());
                // The content src becomes the unique value; the cloud id is left as it was.
                entity.setUniqueValue(((Element) made.getElementsByTagName("content").item(0)).getAttribute("src"));
                result = 1;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        entity.setReturnCode(result);
        return entity;
    }

    @Override
    public boolean deleteFile(MetadataEntity file, Context context) {
        // "%3A" is an encoded colon, so the resource id reads "file:" followed by the cloud id.
        return delete(context, "file%3A" + file.getCloudId());
    }

    @Override
    public boolean deleteFolder(MetadataEntity folder, Context context) {
        return delete(context, "folder%3A" + folder.getCloudId());
    }

    private boolean delete(Context context, String resource) {
        try {
            // delete=true asks for removal rather than a move to the trash.
            HttpDelete delete = new HttpDelete(CloudConstants.serverUrl(FEEDS) + "default/private/full/" + resource + "?delete=true");
            // If-Match "*" deletes whatever the entry's current version is.
            delete.setHeader("If-Match", "*");
            try {
                return execute(context, delete).getStatusLine().getStatusCode() == 200;
            } finally {
                // abort in finally releases the connection without reading the body, whether or
                // not execute threw.
                delete.abort();
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    private HttpResponse execute(Context context, HttpRequestBase request) throws IOException {
        request.setHeader("GData-Version", "3.0");
        if (bIsWebLogin) {
            // The signed URL is built from the method and the full current URI, so every query
            // parameter has to be in place before execute runs.
            request.setURI(java.net.URI.create(GoogleAccountWebLoginAsyncTask.getQueryUrl(request.getMethod(),
                    request.getURI().toString(), mAuthEntity.getToken(), mAuthEntity.getAuthKey())));
        } else {
            request.setHeader("Authorization", "GoogleLogin auth=" + mAccount.getAuthToken(context, SERVICE));
        }
        synchronized (networkLock) {
            // A new client per call, run under the same lock as the feed reads.
            return new DefaultHttpClient().execute(request);
        }
    }
}
