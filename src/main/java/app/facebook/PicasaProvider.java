/*
 * Signs in to a Google account and reads its photos and videos through the Picasa Web Albums GData
 * feeds, then downloads single items to the device. Login opens an account picker with request
 * code 5000; onActivityResult saves the chosen name and asks AccountManager for an "lh2" token,
 * and TokenCallback either opens a consent screen (request code 5001, which comes back to
 * onActivityResult) or stores the token and reports success. The pending callback, id and activity
 * stay in fields across these steps, so login has to run before the matching onActivityResult.
 * fetchMediaList pages through every album and its photos and maps them to MediaFile objects,
 * whose stored URL downloadFile later streams into the app's files directory through saveStream.
 * The account name and token are kept in AppPreferences and read back when the provider is built.
 */
package app.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.AccountPicker;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.gdata.client.photos.PicasawebService;
import com.google.gdata.data.media.mediarss.MediaContent;
import com.google.gdata.data.photos.AlbumEntry;
import com.google.gdata.data.photos.AlbumFeed;
import com.google.gdata.data.photos.GphotoEntry;
import com.google.gdata.data.photos.GphotoFeed;
import com.google.gdata.data.photos.PhotoEntry;
import com.google.gdata.data.photos.UserFeed;
import com.google.gdata.util.ServiceException;
import com.google.gdata.util.ServiceForbiddenException;
import com.valtalix.mz.BaseApp;

import app.permission.StorageManager2;

import results.AuthResult;
import result.LogoutResult;
import result.MediaListResult;

import app.tasks.CloudProvider;
import album.FileItem;
import files.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import album.LocalFileItem;
import album.MediaFile;

import app.browse.TreeNode;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import app.files.ErrorFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

import model.SocialMediaSource;

import app.backup2.AppPreferences;
import app.backup2.DeviceInfo;

public class PicasaProvider implements CloudProvider {
    /**
     * Used only to build the credential; the token the feeds use comes from the separate "lh2"
     * AccountManager request.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/drive.photos.readonly"};
    private final AccountManager accountManager;
    /**
     * Both are filled from the restored credential at construction; onActivityResult later updates
     * accountName, which is the user part of every feed URL, but leaves account as it was.
     */
    Account account;
    String accountName;
    /**
     * A non-empty token is what isLoggedIn and fetchMediaList require; it is cleared on logout and
     * on a forbidden feed response.
     */
    private String authToken;
    private Activity activity;

    /**
     * Login request id and callback held from login until the picker and token steps report a
     * result, then set to null.
     */
    private String pendingId;
    private ResultCallback<AuthResult> callback;

    private GoogleAccountCredential credential;

    private String tag = PicasaProvider.class.getCanonicalName();
    /**
     * Counts download attempts; the first failure retries once and the second reports an error,
     * and every reported outcome resets it to 0.
     */
    private int retryCount = 0;

    public PicasaProvider() {

        // Restores the saved account and token, so a previous sign-in survives a restart of the
        // app.
        credential = createCredential();

        if (credential != null) {
            accountName = credential.getSelectedAccountName();
            account = credential.getSelectedAccount();
        }

        accountManager = (AccountManager) BaseApp.getAppContext().getSystemService(Context.ACCOUNT_SERVICE);
    }

    private GoogleAccountCredential createCredential() {
        // OAuth2 credential for SCOPES with exponential back-off; restoreSelection also loads
        // authToken as a side effect.
        GoogleAccountCredential credential = GoogleAccountCredential
                .usingOAuth2(BaseApp.getAppContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        restoreSelection(credential);

        return credential;
    }


    /**
     * Joins the source location with the optional media path and the file name, e.g. source path
     * "/sdcard/Backup", media path "Trip" and name "a.jpg" give "/sdcard/Backup/Trip/a.jpg"; an
     * empty media path gives "/sdcard/Backup/a.jpg". Only the scheme and path of the source URI
     * are carried over.
     */
    private Uri buildUri(FileItem sourceFileUri, String mediaPath, String fileName) {

        // Construct the new path.
        String path;
        if (!TextUtils.isEmpty(mediaPath)) {
            path = sourceFileUri.getUri().getPath() + File.separator + mediaPath + File.separator + fileName;
        } else {
            path = sourceFileUri.getUri().getPath() + File.separator + fileName;
        }

        // Construct the new URI.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(sourceFileUri.getUri().getScheme());
        builder.path(path);
        Uri targetFile = builder.build();
        return targetFile;
    }

    // Restores the saved account name and auth token from the preferences.
    private void restoreSelection(GoogleAccountCredential credential) {
        credential.setSelectedAccountName(AppPreferences.getInstance().getGooglePhotosAccountName());
        authToken = AppPreferences.getInstance().getGooglePhotosAuthToken();
    }

    @Override
    public boolean isLoggedIn() {
        // A chosen account without a token, as after the picker but before the token arrives,
        // still counts as logged out.
        return credential != null &&
                !StringUtils.isEmpty(credential.getSelectedAccountName()) &&
                !StringUtils.isEmpty(authToken);
    }

    @Override
    public void logout(String sessionId, ResultCallback<LogoutResult> callback) {
        // Clears the token and account both in memory and in preferences, then reports success at
        // once; sessionId is only echoed back.
        authToken = null;
        if (credential != null)
            credential.setSelectedAccountName(null);
        AppPreferences.getInstance().setGooglePhotosAccountName(null);
        AppPreferences.getInstance().setGooglePhotosAuthToken(null);
        callback.onSuccess(new LogoutResult(sessionId, SocialMediaSource.GOOGLE_PHOTOS));

    }

    @Override
    public void downloadFile(final String sessionId, final AdvancedAsyncTask task, final MediaFile mediaFile, final FileItem sourceFile, final ResultCallback<FileItem> callback, final AppCompatActivity activity, final Service service) {

        String mediaName = mediaFile.getName();
        String mediaPath = mediaFile.getParentPath();
        // Where the item would land in the backup location, used only to skip a download whose
        // file already exists with the same size.
        final FileItem targetFile = StorageManager2.getInstance().getFileForUri(buildUri(sourceFile, mediaPath, mediaName));
        File tempFile = BaseApp.getAppContext().getFilesDir();
        // The download goes to the app's private files directory under the base name only, e.g.
        // "x/y.jpg" becomes "y.jpg".
        final File downloadedFile = new File(tempFile, FilenameUtils.getName(mediaFile.getName()));

        if (task.isCancelled())
            return;
        try {
            retryCount++;

            // The thumbnail field holds the full media URL chosen in fetchMediaList, either the
            // photo or the video content.
            URL url = new URL(mediaFile.getThumbnail());
            URLConnection connection = url.openConnection();
            // Five minutes, given in milliseconds (300000).
            connection.setConnectTimeout(5 * 60 * 1000);
            connection.connect();

            // -1 when the server sends no length; the value is compared with the target's size and
            // then passed to saveStream as a buffer size hint.
            int bufferSize = connection.getContentLength();

            // Same byte count as the existing target means it is already stored: the connection is
            // closed and the existing file is returned without reading the body.
            if (targetFile != null && targetFile.getSize() == bufferSize) {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
                retryCount = 0;
                callback.onSuccess(targetFile);
                return;
            }
            // An IOException thrown while copying lands in the catch below and can trigger the
            // retry.
            saveStream(task, connection, callback, bufferSize, downloadedFile);
        } catch (Exception e) {
            e.printStackTrace();
            // With a network the first failure (count 1) calls the method again, and a second
            // failure (count 2) reports a general error; without a network the error is reported
            // at once.
            if (DeviceInfo.getInstance().isNetworkConnected()) {
                // Check for retry count
                if (retryCount <= 1) {
                    downloadFile(sessionId, task, mediaFile, sourceFile, callback, activity, service);
                } else {
                    retryCount = 0;
                    callback.onError(ErrorFactory.getInstance().getGeneralError());
                }
            } else {
                retryCount = 0;
                callback.onError(ErrorFactory.getInstance().getNoNetworkError());
            }
        }
    }

    @Override
    public void login(String pendingId, Activity activity, ResultCallback<AuthResult> callback) {
        try {

            // Kept in fields because the picker result arrives later in onActivityResult under
            // request code 5000.
            this.callback = callback;
            this.pendingId = pendingId;
            this.activity = activity;
            // No preselected account, only Google account types offered, and the picker is not
            // forced when one account exists.
            activity.startActivityForResult(
                    AccountPicker.newChooseAccountIntent(
                            null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE},
                            false, null, null, null, null), 5000);
        } catch (Exception ex) {
            // Reports the picker failure against pendingId through the callback stored just above.
            this.callback.onError(new TreeNode(ErrorFactory.getInstance().getAccountPickerError().getErrorCode(), pendingId));
        }

    }

    @Override
    public void fetchMediaList(String sessionId, ResultCallback<MediaListResult> callback) {
        List<MediaFile> mediaFiles = new ArrayList<>();
        // Without a token nothing is fetched and a general error is reported below.
        if (!StringUtils.isEmpty(authToken)) {
            PicasawebService service;
            service = new PicasawebService("com.example.photoapp");
            // The GData service sends the stored AccountManager token with each feed request.
            service.setUserToken(authToken);

            try {
                List<AlbumEntry> albumList = listAlbums(accountName, service);
                for (int i = 0; i < albumList.size(); i++) {
                    AlbumEntry album = albumList.get(i);

                    List<PhotoEntry> photoList = listAlbumPhotos(accountName, album, service);
                    if (photoList != null && photoList.size() > 0) {
                        for (PhotoEntry photo : photoList) {

                            photo.getMediaSource();

                            List<MediaContent> mediaContents = photo.getMediaContents();

                            if (mediaContents != null) {
                                // One media content means a photo; its URL becomes the download
                                // URL.
                                if (mediaContents.size() == 1) {
                                    URL photoURL = new URL(photo.getMediaContents().get(0).getUrl());

                                    MediaFile file = new MediaFile();
                                    // Album id goes in title, album name in parent path
                                    // (downloadFile uses it as the subfolder), photo id in mime
                                    // type, and the URL's extension in description, e.g.
                                    // ".../IMG_1.jpg" gives "jpg".
                                    file.setTitle(album.getId());
                                    file.setParentPath(album.getName());
                                    file.setMimeType(photo.getId());
                                    file.setStorageType(SocialMediaSource.GOOGLE_PHOTOS);
                                    file.setThumbnail(photoURL.toString());
                                    file.setKind(MediaFile.MediaKind.PHOTO);
                                    file.setName(photo.getTitle().getPlainText());
                                    file.setDescription(FilenameUtils.getExtension(photoURL.getPath()));
                                    mediaFiles.add(file);


                                } else if (mediaContents.size() > 1) {

                                    URL photoURL = new URL(photo.getMediaContents().get(0).getUrl());
                                    URL videoURL = new URL(photo.getMediaContents().get(1).getUrl());

                                    MediaFile file = new MediaFile();
                                    file.setTitle(album.getId());
                                    file.setParentPath(album.getName());
                                    file.setMimeType(photo.getId());
                                    file.setStorageType(SocialMediaSource.GOOGLE_PHOTOS);
                                    file.setThumbnail(videoURL.toString());
                                    file.setKind(MediaFile.MediaKind.VIDEO);
                                    file.setName(photo.getTitle().getPlainText());
                                    file.setDescription(FilenameUtils.getExtension(photoURL.getPath()));
                                    mediaFiles.add(file);
                                }
                            }
                        }
                    }
                }

                // All albums' items are delivered in one result only after every album is read, so
                // any exception discards the partial list.
                callback.onSuccess(new MediaListResult(sessionId, mediaFiles, SocialMediaSource.GOOGLE_PHOTOS));
            } catch (ServiceForbiddenException e) {
                // A forbidden response invalidates the cached token in AccountManager, clears the
                // stored token and reports an auth error.
                accountManager.invalidateAuthToken(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, authToken);
                authToken = null;
                AppPreferences.getInstance().setGooglePhotosAuthToken(null);
                callback.onError(new TreeNode(ErrorFactory.getInstance().getAuthError().getErrorCode(), sessionId));
            } catch (IOException e) {
                callback.onError(new TreeNode(ErrorFactory.getInstance().getGeneralError().getErrorCode(), sessionId));
                e.printStackTrace();
                Timber.e(e, e.getMessage());
            } catch (ServiceException e) {
                // Other service errors are reported as errors.
                callback.onError(new TreeNode(ErrorFactory.getInstance().getGeneralError().getErrorCode(), sessionId));
                e.printStackTrace();
                Timber.e(e, e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Timber.e(e, e.getMessage());
                callback.onError(new TreeNode(ErrorFactory.getInstance().getGeneralError().getErrorCode(), sessionId));
            }
        } else {
            callback.onError(new TreeNode(ErrorFactory.getInstance().getGeneralError().getErrorCode(), sessionId));
        }


    }

    @Override
    public String getScheme() {
        // URI scheme this provider is registered under.
        return "picasa";
    }

    /**
     * Copies the response in chunks sized by DeviceInfo from the content length; cancelling
     * mid-copy returns with no callback and the partial file left in place.
     */
    public void saveStream(final AdvancedAsyncTask task, URLConnection connection, final ResultCallback<FileItem> callback, int bufferSize, File downloadedFile) throws IOException {
        try (InputStream input = connection.getInputStream();
             OutputStream output = new FileOutputStream(downloadedFile)) {

            bufferSize = DeviceInfo.getInstance().getBufferSize(bufferSize);

            byte data[] = new byte[bufferSize];

            int length;
            while ((length = input.read(data)) != -1) {

                if (task.isCancelled())
                    return;
                output.write(data, 0, length);
            }
            output.flush();
        }

        // Reports the file as a LocalFileItem with the "internal" scheme and the downloaded file's
        // path, then resets the retry counter.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("internal");
        builder.path(downloadedFile.getPath());

        callback.onSuccess(new LocalFileItem(builder.build(), downloadedFile));
        retryCount = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 5000:
                // A cancelled picker or missing extras falls to the auth error below; each error
                // branch clears the pending fields so a later result cannot reuse the callback.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        AppPreferences.getInstance().setGooglePhotosAccountName(accountName);
                        // The name is saved before the token request so it survives even if the
                        // token step fails.
                        credential.setSelectedAccountName(accountName);
                        this.accountName = accountName;
                        // Asynchronous; a null handler means TokenCallback runs on the main
                        // thread.
                        accountManager.getAuthToken(credential.getSelectedAccount(), "lh2", null, activity, new TokenCallback(), null);
                    } else {
                        callback.onError(new TreeNode(ErrorFactory.getInstance().getNoAccountError().getErrorCode(), pendingId));
                        callback = null;
                        activity = null;
                        pendingId = null;
                    }
                } else {
                    callback.onError(new TreeNode(ErrorFactory.getInstance().getAuthError().getErrorCode(), pendingId));
                    callback = null;
                    activity = null;
                    pendingId = null;
                }
                break;
            // Returns from the consent screen launched by TokenCallback. On success the token
            // request is repeated; on cancel an auth error is reported and the pending state cleared.
            case 5001:
                if (resultCode == Activity.RESULT_OK) {
                    accountManager.getAuthToken(credential.getSelectedAccount(), "lh2", null, activity, new TokenCallback(), null);
                } else if (callback != null) {
                    callback.onError(new TreeNode(ErrorFactory.getInstance().getAuthError().getErrorCode(), pendingId));
                    callback = null;
                    activity = null;
                    pendingId = null;
                }
                break;
        }

    }

    /**
     * Pages through the album feed 1000 at a time starting at index 1 until a page comes back
     * short, e.g. 2300 albums need pages at 1, 1001 and 2001 returning 1000, 1000 and 300; exactly
     * 1000 albums costs one extra request that returns 0. The first page's list is reused and
     * appended to, then each entry is wrapped as an AlbumEntry.
     */
    public List<AlbumEntry> listAlbums(String username, PicasawebService service)
            throws IOException, ServiceException {
        String userFeedUri = "https://picasaweb.google.com/data/feed/api/user/" + username;

        int startIndex = 1;
        int max = 1000;
        int size = 0;

        List<GphotoEntry> entries = null;
        List<GphotoEntry> interview;
        do {
            final String albumQuery = "?kind=album&start-index=" + startIndex + "&max-results=" + max;
            URL albumsUrl = new URL(userFeedUri + albumQuery);
            interview = fetchFeed(service, albumsUrl, UserFeed.class).getEntries();
            if (entries == null) {
                entries = interview;
            } else {
                entries.addAll(interview);
            }
            size = interview.size();
            startIndex = startIndex + max;
        } while (size >= max);

        List<AlbumEntry> albumList = new ArrayList<>();
        for (GphotoEntry entry : entries) {
            AlbumEntry album = new AlbumEntry(entry);
            albumList.add(album);
        }

        return albumList;
    }

    /**
     * Typed feed fetch used by listAlbums; exceptions pass through to the caller.
     */
    public <T extends GphotoFeed> T fetchFeed(PicasawebService service, URL feedUrl, Class<T> feedClass)
            throws IOException, ServiceException {
        return service.getFeed(feedUrl, feedClass);
    }

    public List<PhotoEntry> listAlbumPhotos(String username, AlbumEntry album, PicasawebService service)
            throws IOException, ServiceException {
        // Keeps the entry id from "albumid" onward, e.g. ".../user/x/albumid/123" gives
        // "albumid/123"; an id without "albumid" makes substring throw, which fetchMediaList
        // reports as a general error.
        String albumId = album.getId().substring(album.getId().indexOf("albumid"));
        String feedUri = "https://picasaweb.google.com/data/feed/api/user/" + username + "/" + albumId;

        int startIndex = 1;
        int max = 1000;
        int size = 0;

        List<GphotoEntry> entries = null;
        List<GphotoEntry> interview;
        // Same paging rule as listAlbums, over the album's photo feed.
        do {
            final String albumQuery = "?start-index=" + startIndex + "&max-results=" + max;
            URL albumUrl = new URL(feedUri + albumQuery);
            interview = service.getFeed(albumUrl, AlbumFeed.class).getEntries();
            if (entries == null) {
                entries = interview;
            } else {
                entries.addAll(interview);
            }
            size = interview.size();
            startIndex = startIndex + max;
        } while (size >= max);

        List<PhotoEntry> photos = new ArrayList<>();
        for (GphotoEntry entry : entries) {
            PhotoEntry photo = new PhotoEntry(entry);
            photos.add(photo);
        }
        return photos;
    }


    /**
     * Handles the AccountManager token result for login. A returned intent means the user must
     * grant access, so it is opened with request code 5001 and onActivityResult asks again; a
     * token is saved and reported; an exception reports an auth error if a login is still pending.
     */
    private class TokenCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> value) {
            try {
                Bundle bundle = value.getResult();
                if (bundle.containsKey(AccountManager.KEY_INTENT)) {
                    Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
                    // Clearing FLAG_ACTIVITY_NEW_TASK lets startActivityForResult deliver the real
                    // result instead of an immediate cancel.
                    intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivityForResult(intent, 5001);
                } else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
                    authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);

                    // An empty token reports nothing and leaves the pending login open.
                    if (!StringUtils.isEmpty(authToken)) {
                        AppPreferences.getInstance().setGooglePhotosAuthToken(authToken);
                        callback.onSuccess(new AuthResult(pendingId, SocialMediaSource.GOOGLE_PHOTOS));
                        callback = null;
                        pendingId = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Timber.e(e, e.getMessage());
                if (callback != null) {
                    callback.onError(new TreeNode(ErrorFactory.getInstance().getAuthError().getErrorCode(), pendingId));
                    callback = null;
                    activity = null;
                    pendingId = null;
                }
            }
        }
    }
}
