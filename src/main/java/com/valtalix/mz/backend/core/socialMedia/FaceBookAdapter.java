/*
 * Connects the app to a Facebook account through the Facebook SDK: it mounts by running a login
 * with read permissions, unmounts by logging out, builds a list of photo and video items from the
 * Graph API, and downloads one item at a time into the app's files directory. The accessToken
 * field is shared state: the constructor seeds it, a tracker keeps it current, a successful login
 * replaces it, and every paged Graph request reads it. Login results reach the registered callback
 * only after the host forwards its activity result through onActivityResult. The fetch methods run
 * their Graph requests with executeAndWait, so fetchFiles blocks its caller until every page has
 * been read. Each paged helper loops on the cursor named "after" until a response lacks a next
 * link or fails.
 */
package com.valtalix.mz.backend.core.socialMedia;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.MountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.SocialMediaFileFetchEvent;
import com.valtalix.mz.backend.events.UnmountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.ISocialMediaAdapter;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.SocialMediaItem;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Each listed item records its source URL, album (when known), id and a file name taken from the
 * URL path. downloadFile later uses that album and name to find an existing copy under the
 * destination.
 */
public class FaceBookAdapter implements ISocialMediaAdapter {

    /**
     * Returned by getScheme so callers can tell this adapter apart from other social media
     * adapters.
     */
    public static final String SCHEME = "facebook";

    /**
     * Cached login token passed to the Graph requests below. It stays null when the SDK was not
     * initialized at construction or no user is logged in.
     */
    private AccessToken accessToken;

    /**
     * Receives the login activity result. It is created only when the SDK is initialized, so it
     * stays null otherwise.
     */
    private CallbackManager callbackManager;

    /**
     * Copies each SDK token change into accessToken, including a change to null on logout.
     */
    private AccessTokenTracker accessTokenTracker;

    /**
     * Read permissions requested at login: photos, videos and the public profile.
     */
    private List<String> permissionNeeds = Arrays.asList("user_photos", "user_videos", "public_profile");

    /**
     * Used as a prefix in the log calls below.
     */
    public String TAG = FaceBookAdapter.class.getCanonicalName();

    /**
     * Sets up the token, callback manager and tracker only when the SDK is already initialized;
     * otherwise all three fields stay null.
     */
    public FaceBookAdapter() {
        if (FacebookSdk.isInitialized()) {
            accessToken = AccessToken.getCurrentAccessToken();
            callbackManager = CallbackManager.Factory.create();
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(
                        AccessToken oldAccessToken,
                        AccessToken currentAccessToken) {
                    // Runs whenever the SDK's current token changes, so later requests use the
                    // newest token.
                    accessToken = currentAccessToken;
                }
            };
            // Tracking has to start before any change can be delivered to the override above.
            accessTokenTracker.startTracking();

            try {
                if (accessToken != null) {
                    // An expired token is dropped by logging out, so the adapter starts with no
                    // stale session.
                    if (accessToken.isExpired()) {
                        LoginManager.getInstance().logOut();
                    }
                }
            } catch (Exception e) {
                // A failure here is only logged; construction still completes.
                Timber.e(e, e.getMessage());
                e.printStackTrace();
            }
        }

    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public boolean isMounted() {
        // Because && binds tighter than ||, this is true when either the cached token or the SDK's
        // current token is present and unexpired. Example: cached token null, current token valid
        // → true; both expired → false.
        return (accessToken != null && !accessToken.isExpired() || AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired());
    }

    @Override
    public void mount(String id, Activity activity, final ISDCallback<MountedSocialMediaSourceEvent> callback) {
        // Any current token counts as logged in here without checking expiry, so success is
        // reported at once and no login UI is shown.
        if (AccessToken.getCurrentAccessToken() != null) {
            Timber.d(TAG, "facebook already logged in");
            callback.onSuccess(new MountedSocialMediaSourceEvent(id, SocialMediaMemorySource.FACEBOOK));
        } else {
            // The callback fires only after onActivityResult hands the login result to
            // callbackManager; the registration must happen before the login call below.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Keeps the new token so the fetch methods can use it straight away.
                    accessToken = loginResult.getAccessToken();
                    callback.onSuccess(new MountedSocialMediaSourceEvent(id, SocialMediaMemorySource.FACEBOOK));
                }

                @Override
                public void onCancel() {
                    Timber.d(TAG, "facebook logged in canceled");
                    // A cancelled login is reported to the caller as the same generic mount error
                    // used for SDK failures.
                    callback.onError(new Error(ErrorFactory.getInstance().getMountGenericError().getMessage(), id));
                }

                @Override
                public void onError(FacebookException error) {
                    callback.onError(new Error(ErrorFactory.getInstance().getMountGenericError().getMessage(), id));
                    Timber.d(TAG, "FacebookException");
                }
            });
            // Opens the Facebook login flow on the given activity, asking for the permissions in
            // permissionNeeds.
            LoginManager.getInstance().logInWithReadPermissions(activity, permissionNeeds);
        }
    }

    @Override
    public void unmount(String id, ISDCallback<UnmountedSocialMediaSourceEvent> callback) {
        try {
            // Clears the SDK session; success is reported only if logout throws nothing.
            LoginManager.getInstance().logOut();
            callback.onSuccess(new UnmountedSocialMediaSourceEvent(id, SocialMediaMemorySource.FACEBOOK));
        } catch (Exception e) {
            Timber.e(e, e.getMessage());
            e.printStackTrace();
            // The exception's own message is passed on, not a generic mount error.
            callback.onError(new Error(e.getMessage(), id));
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host activity's onActivityResult, or the login callback
        // registered in mount never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void fetchFiles(final String mId, final ISDCallback<SocialMediaFileFetchEvent> callback) {

        // Logs only whether a token exists, never the token itself.
        Timber.d(TAG + " access token : %s", AccessToken.getCurrentAccessToken() != null ? "<redacted>" : "");
        // Collects album photos first, then tagged photos, then videos, in that order.
        final List<SocialMediaItem> socialMediaItemsBackList = new ArrayList<>();
        // The callback runs during executeAndWait below, on the same call, so the list is complete
        // before fetchFiles returns.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {

                    // A response without "albums" (a user without albums) adds no albums;
                    // any exception while parsing reports an error.
                    if (object.has("albums")) {
                        // The user id is needed to page through further albums; when it is empty,
                        // only the albums in this first response are listed.
                        String userId = "";
                        if (accessToken != null && accessToken.getUserId() != null)
                            userId = accessToken.getUserId();
                        JSONObject albums = object.getJSONObject("albums");

                        if (albums.has("data")) {
                            JSONArray data = albums.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject dataJSONObject = data.getJSONObject(i);

                                if (dataJSONObject.has("count")) {
                                    String count = dataJSONObject.getString("count");
                                    // Albums whose count is 0 are skipped. A count that is not a
                                    // number makes parseInt throw, which fails the whole fetch
                                    // through the catch below.
                                    if (Integer.parseInt(count) > 0) {
                                        String albumId = dataJSONObject.getString("id");
                                        String albumName = dataJSONObject.getString("name");
                                        if (dataJSONObject.has("photos")) {
                                            JSONObject photos = dataJSONObject.getJSONObject("photos");
                                            if (photos.has("data")) {
                                                JSONArray photosData = photos.getJSONArray("data");
                                                for (int photo = 0; photo < photosData.length(); photo++) {
                                                    JSONObject photoJSONObject = photosData.getJSONObject(photo);
                                                    String photoId = photoJSONObject.getString("id");
                                                    if (photoJSONObject.has("images")) {
                                                        JSONArray imagesData = photoJSONObject.getJSONArray("images");
                                                        if (imagesData.length() > 0) {
                                                            // Only the first entry of the images array is used,
                                                            // and its source becomes the download URL.
                                                            JSONObject imageJSONObject = imagesData.getJSONObject(0);
                                                            String photoUrl = imageJSONObject.getString("source");
                                                            URL url = new URL(photoUrl);
                                                            SocialMediaItem socialMediaItem = new SocialMediaItem();
                                                            socialMediaItem.setAlbumId(albumId);
                                                            socialMediaItem.setAlbumName(albumName);
                                                            socialMediaItem.setId(photoId);
                                                            socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.FACEBOOK);
                                                            socialMediaItem.setUrl(photoUrl);
                                                            socialMediaItem.setType(SocialMediaItem.TYPE.PHOTO);
                                                            // Name and extension come from the URL path, which
                                                            // excludes any query string. Example: a path ending
                                                            // in "/123_456_n.jpg" gives the name "123_456_n.jpg"
                                                            // and the extension "jpg".
                                                            socialMediaItem.setName(FilenameUtils.getName(url.getPath()));
                                                            socialMediaItem.setExtension(FilenameUtils.getExtension(url.getPath()));
                                                            socialMediaItemsBackList.add(socialMediaItem);
                                                        }
                                                    }
                                                }
                                            }
                                            // The embedded photos field holds only the first page
                                            // of an album; later pages are fetched with the after
                                            // cursor, and only when a next link is present.
                                            if (!photos.isNull("paging")) {
                                                JSONObject paging = photos.getJSONObject("paging");
                                                JSONObject cursors = paging.getJSONObject("cursors");
                                                if (!cursors.isNull("after")) {
                                                    String nextPage = cursors.getString("after");
                                                    if (!paging.isNull("next")) {
                                                        // Blocks until every remaining page of this album
                                                        // has been read before moving on to the next album.
                                                        socialMediaItemsBackList.addAll(fetchNextPageAlbumPhotos(albumId, nextPage, albumName));
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }

                            }
                        }
                        // Further album pages are read only when the response has an after cursor,
                        // a next link and a known user id.
                        if (!albums.isNull("paging")) {
                            JSONObject paging = albums.getJSONObject("paging");
                            JSONObject cursors = paging.getJSONObject("cursors");
                            if (!cursors.isNull("after")) {
                                String nextPage = cursors.getString("after");
                                if (!paging.isNull("next")) {
                                    if (!TextUtils.isEmpty(userId))
                                        socialMediaItemsBackList.addAll(fetchNextPageAlbums(userId, nextPage));
                                }
                            }
                        }
                    }
                    // Both helpers catch their own errors and return whatever they collected, so a
                    // failure there never reaches the catch below.
                    socialMediaItemsBackList.addAll(fetchAllTaggedPhotos());
                    socialMediaItemsBackList.addAll(fetchAllVideos());
                    // Success carries the full list; an empty list is still reported as success.
                    callback.onSuccess(new SocialMediaFileFetchEvent(mId, socialMediaItemsBackList, SocialMediaMemorySource.FACEBOOK));

                } catch (Exception e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    // Any parse or URL error reports a backup error, and the items collected so
                    // far are dropped.
                    callback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), mId));
                }
            }
        });
        Bundle parameters = new Bundle();
        // The nested field syntax asks for albums with their first page of photos in a single
        // request.
        parameters.putString("fields", "albums{id,name,count,photos{id,images}}");
        request.setParameters(parameters);
        // Blocks the calling thread until the response has been handled by the callback above.
        request.executeAndWait();
    }

    @Override
    public void downloadFile(String id, AdvancedAsyncTask asyncTask, SocialMediaItem socialMediaItem, IFileMetadata destinationMetadata, ISDCallback<IFileMetadata> eventISDCallback, AppCompatActivity transferActivity, Service service) {
        try {
            String name = socialMediaItem.getName();
            String albumName = socialMediaItem.getAlbumName();

            // Looks for a file already stored at the path getRootUri builds for this album and
            // name under the destination.
            IFileMetadata existingFile = DataManager.getInstance()
                    .getFileMetadata(getRootUri(destinationMetadata, albumName, name));

            int count;
            // The download goes to a temporary file in the app's internal files directory, named
            // after the item.
            File cacheDir = BaseApp.getContext().getFilesDir();

            File tempFile = new File(cacheDir, name);
            // If the task is already cancelled, nothing is downloaded and no callback is made.
            if (!asyncTask.isCancelled()) {
                URL url = new URL(socialMediaItem.getUrl());

                URLConnection conection = url.openConnection();
                // 300000 ms is a five minute connect timeout.
                conection.setConnectTimeout(300000);
                conection.connect();

                // getting file length
                int lenghtOfFile = conection.getContentLength();
                // An existing file whose stored size equals the server's content length is
                // returned without downloading. Example: stored 2048 bytes and server 2048 →
                // existing file returned. If the server gives no length, getContentLength returns
                // -1 and the file is downloaded.
                if (existingFile != null && existingFile.getSize() == lenghtOfFile) {
                    if (conection instanceof HttpURLConnection) {
                        ((HttpURLConnection) conection).disconnect();
                    }
                    // The existing metadata is handed back as is; no temporary file is written.
                    eventISDCallback.onSuccess(existingFile);
                } else {
                    // input stream to read file
                    InputStream input = conection.getInputStream();
                    // output stream to write file

                    OutputStream output = new FileOutputStream(tempFile);
                    try {
                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte data[] = new byte[1024];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        if (asyncTask.isCancelled()) {
                            // Cancelling mid-copy returns without any callback; the finally block
                            // still closes both streams, and the partial temporary file is left in
                            // place.
                            return;
                        }
                        total += count;
                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    } finally {
                        // closing streams
                        output.close();
                        // Closing in finally releases both streams on success, cancellation or a
                        // read error.
                        input.close();
                    }

                    // The result is addressed with the "internal" scheme and the temporary file's
                    // path.
                    final Uri.Builder builder = new Uri.Builder();
                    builder.scheme("internal");
                    builder.path(tempFile.getPath());
                    IFileMetadata fileMetadata = new FileMetadata(builder.build(), tempFile);
                    // A cancel that arrives after the copy finishes still suppresses the success
                    // callback.
                    if (!asyncTask.isCancelled()) {
                        eventISDCallback.onSuccess(fileMetadata);
                    }
                }

            }
        } catch (Exception e) {
            // Errors are mapped by connectivity: with a network, a backup error; without one, a
            // network error.
            if (SystemUtils.getInstance().isNetworkAvailable())
                eventISDCallback.onError(ErrorFactory.getInstance().getBackupError());
            else
                eventISDCallback.onError(ErrorFactory.getInstance().getNetWorkError());
            e.printStackTrace();
            Timber.e(e, e.getMessage());

        }

    }

    /**
     * Reads every later page of one album's photos, starting at the given cursor. The flag and
     * cursor sit in one-element arrays so the anonymous callback can change them; because
     * executeAndWait runs the callback before it returns, the loop condition sees its update.
     */
    private List<SocialMediaItem> fetchNextPageAlbumPhotos(final String albumId, String after, final String albumName) {
        final List<SocialMediaItem> socialMediaItemsBackList = new ArrayList<>();
        final String[] afterString = {after};
        final Boolean[] noData = {false};
        do {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    accessToken,
                    "/" + albumId + "/photos",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // A response that carries no JSON object makes the next line throw;
                            // the catch ends the loop.
                            JSONObject jsonObject = response.getJSONObject();
                            try {
                                if (jsonObject.has("data")) {

                                    JSONArray photosData = jsonObject.getJSONArray("data");
                                    for (int photo = 0; photo < photosData.length(); photo++) {
                                        JSONObject photoJSONObject = photosData.getJSONObject(photo);
                                        String photoId = photoJSONObject.getString("id");
                                        if (photoJSONObject.has("images")) {
                                            JSONArray imagesData = photoJSONObject.getJSONArray("images");
                                            if (imagesData.length() > 0) {
                                                JSONObject imageJSONObject = imagesData.getJSONObject(0);
                                                String photoUrl = imageJSONObject.getString("source");
                                                URL url = new URL(photoUrl);
                                                SocialMediaItem socialMediaItem = new SocialMediaItem();
                                                socialMediaItem.setAlbumId(albumId);
                                                socialMediaItem.setAlbumName(albumName);
                                                socialMediaItem.setId(photoId);
                                                socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.FACEBOOK);
                                                socialMediaItem.setUrl(photoUrl);
                                                socialMediaItem.setType(SocialMediaItem.TYPE.PHOTO);
                                                socialMediaItem.setName(FilenameUtils.getName(url.getPath()));
                                                socialMediaItem.setExtension(FilenameUtils.getExtension(url.getPath()));
                                                socialMediaItemsBackList.add(socialMediaItem);
                                            }
                                        }
                                    }
                                }
                                if (!jsonObject.isNull("paging")) {
                                    JSONObject paging = jsonObject.getJSONObject("paging");
                                    JSONObject cursors = paging.getJSONObject("cursors");
                                    if (!cursors.isNull("after")) {
                                        String nextPage = cursors.getString("after");
                                        if (!paging.isNull("next")) {
                                            // Moving the cursor forward makes the next pass of the
                                            // loop request the following page.
                                            afterString[0] = nextPage;
                                        } else {
                                            noData[0] = true;
                                        }
                                    } else {
                                        noData[0] = true;
                                    }
                                } else {
                                    // No paging block means this was the last page.
                                    noData[0] = true;
                                }
                            } catch (Exception e) {
                                // An exception ends the loop, keeping items from earlier pages and
                                // from this page up to the failure.
                                noData[0] = true;
                                Timber.e(e, e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
            );


            Bundle parameters = new Bundle();
            parameters.putString("pretty", "0");
            parameters.putString("fields", "id,images");
            // Asks for at most 25 photos per page, each with just its id and image list.
            parameters.putString("limit", "25");
            // On the first pass this is the cursor from the caller; after that it is the value set
            // by the callback.
            parameters.putString("after", afterString[0]);
            request.setParameters(parameters);
            request.executeAndWait();
        }
        while (!noData[0]);
        return socialMediaItemsBackList;
    }

    /**
     * Reads every album page after the given cursor for the user, and for each album also reads
     * its remaining photo pages. It uses the same one-element array loop as
     * fetchNextPageAlbumPhotos.
     */
    private List<SocialMediaItem> fetchNextPageAlbums(final String userId, String after) {
        final List<SocialMediaItem> socialMediaItemsBackList = new ArrayList<>();
        final String[] afterString = {after};
        final Boolean[] noData = {false};
        do {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    accessToken,
                    "/" + userId + "/albums",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            try {
                                // Reading the body inside the try means a response with no JSON
                                // object ends the loop here instead of escaping.
                                JSONObject responseJSONObject = response.getJSONObject();
                                if (responseJSONObject.has("data")) {

                                    JSONArray data = responseJSONObject.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject dataJSONObject = data.getJSONObject(i);

                                        if (dataJSONObject.has("count")) {
                                            String count = dataJSONObject.getString("count");
                                            // Empty albums are skipped, as in the first page
                                            // handled by fetchFiles.
                                            if (Integer.parseInt(count) > 0) {
                                                String albumId = dataJSONObject.getString("id");
                                                String albumName = dataJSONObject.getString("name");
                                                if (dataJSONObject.has("photos")) {
                                                    JSONObject photos = dataJSONObject.getJSONObject("photos");
                                                    if (photos.has("data")) {
                                                        JSONArray photosData = photos.getJSONArray("data");
                                                        for (int photo = 0; photo < photosData.length(); photo++) {
                                                            JSONObject photoJSONObject = photosData.getJSONObject(photo);
                                                            String photoId = photoJSONObject.getString("id");
                                                            if (photoJSONObject.has("images")) {
                                                                JSONArray imagesData = photoJSONObject.getJSONArray("images");
                                                                if (imagesData.length() > 0) {
                                                                    JSONObject imageJSONObject = imagesData.getJSONObject(0);
                                                                    String photoUrl = imageJSONObject.getString("source");
                                                                    URL url = new URL(photoUrl);
                                                                    SocialMediaItem socialMediaItem = new SocialMediaItem();
                                                                    socialMediaItem.setAlbumId(albumId);
                                                                    socialMediaItem.setAlbumName(albumName);
                                                                    socialMediaItem.setId(photoId);
                                                                    socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.FACEBOOK);
                                                                    socialMediaItem.setUrl(photoUrl);
                                                                    socialMediaItem.setType(SocialMediaItem.TYPE.PHOTO);
                                                                    socialMediaItem.setName(FilenameUtils.getName(url.getPath()));
                                                                    socialMediaItem.setExtension(FilenameUtils.getExtension(url.getPath()));
                                                                    socialMediaItemsBackList.add(socialMediaItem);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    if (!photos.isNull("paging")) {
                                                        JSONObject paging = photos.getJSONObject("paging");
                                                        JSONObject cursors = paging.getJSONObject("cursors");
                                                        if (!cursors.isNull("after")) {
                                                            String nextPage = cursors.getString("after");
                                                            if (!paging.isNull("next")) {
                                                                // Nested call: all later photo pages of this album
                                                                // are read before the next album on this page.
                                                                socialMediaItemsBackList.addAll(fetchNextPageAlbumPhotos(albumId, nextPage, albumName));
                                                            }
                                                        }
                                                    }
                                                }

                                            }
                                        }

                                    }
                                }
                                if (!responseJSONObject.isNull("paging")) {
                                    JSONObject paging = responseJSONObject.getJSONObject("paging");
                                    JSONObject cursors = paging.getJSONObject("cursors");
                                    if (!cursors.isNull("after")) {
                                        String nextPage = cursors.getString("after");
                                        if (!paging.isNull("next")) {
                                            // Advancing the cursor continues with the next page of
                                            // albums.
                                            afterString[0] = nextPage;
                                        } else {
                                            noData[0] = true;
                                        }
                                    } else {
                                        noData[0] = true;
                                    }
                                } else {
                                    noData[0] = true;
                                }


                            } catch (Exception e) {
                                Timber.e(e, e.getMessage());
                                e.printStackTrace();
                                noData[0] = true;
                            }

                        }
                    }
            );
            Bundle parameters = new Bundle();
            parameters.putString("pretty", "0");
            // Asks for the same album fields as fetchFiles, 25 albums per page.
            parameters.putString("fields", "id,name,count,photos{id,images}");
            parameters.putString("limit", "25");
            parameters.putString("after", afterString[0]);
            request.setParameters(parameters);
            request.executeAndWait();
        }
        while (!noData[0]);
        return socialMediaItemsBackList;
    }

    /**
     * Lists photos the user appears in, starting from the first page on the user's own node.
     * Errors are caught and the photos collected so far are returned.
     */
    private List<SocialMediaItem> fetchAllTaggedPhotos() {
        final List<SocialMediaItem> sharedPhotosList = new ArrayList<>();

        // The callback is empty; the response is read from the return value of executeAndWait
        // below.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
            }
        });

        Bundle parameters = new Bundle();
        // The album is requested so each item can be filed under its album name.
        parameters.putString("fields", "photos{id,album,images}");
        request.setParameters(parameters);
        GraphResponse response = request.executeAndWait();
        try {
            // A response with no JSON object makes the lines below throw, and the catch returns an
            // empty list.
            JSONObject responseJSONObject = response.getJSONObject();
            String userId = "";
            // The id from this response is the user id later used to page through tagged photos.
            if (!responseJSONObject.isNull("id")) {
                userId = responseJSONObject.getString("id");
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/" + userId + "/photos",
                        null,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                            }
                        }
                ).executeAsync();
            }

            if (responseJSONObject.has("photos")) {
                JSONObject photos = responseJSONObject.getJSONObject("photos");
                if (photos.has("data")) {
                    JSONArray data = photos.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject dataJSONObject = data.getJSONObject(i);
                        String photoId = dataJSONObject.getString("id");
                        String albumId = null;
                        String albumName = null;
                        // Photos without an album keep null album fields, so getRootUri places
                        // them directly under the destination.
                        if (dataJSONObject.has("album")) {
                            JSONObject albumJSONObject = dataJSONObject.getJSONObject("album");
                            albumId = albumJSONObject.getString("id");
                            albumName = albumJSONObject.getString("name");
                        }
                        if (dataJSONObject.has("images")) {
                            JSONArray imagesData = dataJSONObject.getJSONArray("images");
                            // Only the first image entry is used, as for album photos.
                            if (imagesData.length() > 0) {
                                JSONObject imageJSONObject = imagesData.getJSONObject(0);
                                String photoUrl = imageJSONObject.getString("source");
                                URL url = new URL(photoUrl);
                                SocialMediaItem socialMediaItem = new SocialMediaItem();
                                socialMediaItem.setAlbumId(albumId);
                                socialMediaItem.setAlbumName(albumName);
                                socialMediaItem.setId(photoId);
                                socialMediaItem.setUrl(photoUrl);
                                socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.FACEBOOK);
                                socialMediaItem.setType(SocialMediaItem.TYPE.PHOTO);
                                socialMediaItem.setName(FilenameUtils.getName(url.getPath()));
                                socialMediaItem.setExtension(FilenameUtils.getExtension(url.getPath()));
                                sharedPhotosList.add(socialMediaItem);
                            }
                        }
                    }
                }
                if (!photos.isNull("paging")) {
                    JSONObject paging = photos.getJSONObject("paging");
                    JSONObject cursors = paging.getJSONObject("cursors");
                    if (!cursors.isNull("after")) {
                        String nextPage = cursors.getString("after");
                        // Later pages are fetched only when there is a next link and a user id
                        // from the response.
                        if (!paging.isNull("next") && !TextUtils.isEmpty(userId)) {
                            sharedPhotosList.addAll(fetchNextPageTaggedPhotos(userId, nextPage));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
        }
        return sharedPhotosList;
    }

    /**
     * Reads later pages of tagged photos from the user's photos edge, with the type set to
     * "tagged", using the same cursor loop as the other paging helpers.
     */
    private List<SocialMediaItem> fetchNextPageTaggedPhotos(String userId, String after) {
        final List<SocialMediaItem> socialMediaItemsBackList = new ArrayList<>();
        final String[] afterString = {after};
        final Boolean[] noData = {false};
        do {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    accessToken,
                    "/" + userId + "/photos",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            JSONObject jsonObject = response.getJSONObject();
                            String albumId = null;
                            String albumName = null;
                            try {
                                if (jsonObject.has("data")) {

                                    JSONArray photosData = jsonObject.getJSONArray("data");
                                    for (int photo = 0; photo < photosData.length(); photo++) {
                                        JSONObject photoJSONObject = photosData.getJSONObject(photo);
                                        String photoId = photoJSONObject.getString("id");
                                        // Reset for each photo; without it, a photo with no album
                                        // would inherit the previous photo's album.
                                        albumId = null;
                                        albumName = null;
                                        if (photoJSONObject.has("album")) {
                                            JSONObject albumJSONObject = photoJSONObject.getJSONObject("album");
                                            albumId = albumJSONObject.getString("id");
                                            albumName = albumJSONObject.getString("name");
                                        }
                                        if (photoJSONObject.has("images")) {
                                            JSONArray imagesData = photoJSONObject.getJSONArray("images");
                                            if (imagesData.length() > 0) {
                                                JSONObject imageJSONObject = imagesData.getJSONObject(0);
                                                String photoUrl = imageJSONObject.getString("source");
                                                URL url = new URL(photoUrl);
                                                SocialMediaItem socialMediaItem = new SocialMediaItem();
                                                socialMediaItem.setAlbumId(albumId);
                                                socialMediaItem.setAlbumName(albumName);
                                                socialMediaItem.setId(photoId);
                                                socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.FACEBOOK);
                                                socialMediaItem.setUrl(photoUrl);
                                                socialMediaItem.setType(SocialMediaItem.TYPE.PHOTO);
                                                socialMediaItem.setName(FilenameUtils.getName(url.getPath()));
                                                socialMediaItem.setExtension(FilenameUtils.getExtension(url.getPath()));
                                                socialMediaItemsBackList.add(socialMediaItem);
                                            }
                                        }
                                    }
                                }
                                if (!jsonObject.isNull("paging")) {
                                    JSONObject paging = jsonObject.getJSONObject("paging");
                                    JSONObject cursors = paging.getJSONObject("cursors");
                                    if (!cursors.isNull("after")) {
                                        String nextPage = cursors.getString("after");
                                        if (!paging.isNull("next")) {
                                            afterString[0] = nextPage;
                                        } else {
                                            noData[0] = true;
                                        }
                                    } else {
                                        noData[0] = true;
                                    }
                                } else {
                                    noData[0] = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                Timber.e(e, e.getMessage());
                                noData[0] = true;
                            }

                        }
                    }
            );
            Bundle parameters = new Bundle();
            parameters.putString("pretty", "0");
            parameters.putString("fields", "id,album,images");
            // Restricts this edge to photos the user is tagged in.
            parameters.putString("type", "tagged");
            parameters.putString("limit", "25");
            parameters.putString("after", afterString[0]);
            request.setParameters(parameters);
            request.executeAndWait();
        }
        while (!noData[0]);
        return socialMediaItemsBackList;
    }

    /**
     * Lists the user's uploaded videos: the first page comes from the uploaded videos edge, and
     * later pages are read through fetchNextPageVideos. Errors are caught and logged, and the
     * method returns what it has.
     */
    private List<SocialMediaItem> fetchAllVideos() {
        final List<SocialMediaItem> videoList = new ArrayList<>();
        GraphRequest request = GraphRequest.newGraphPathRequest(
                accessToken,
                "/me/videos/uploaded",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONObject responseObject = response.getJSONObject();
                            String userId = "";
                            // The user id comes from the cached token; without one, only the first
                            // page of videos is listed.
                            if (accessToken != null && accessToken.getUserId() != null)
                                userId = accessToken.getUserId();
                            if (responseObject.has("data")) {
                                JSONArray data = responseObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject dataJSONObject = data.getJSONObject(i);
                                    String videoId = dataJSONObject.getString("id");
                                    // Each video must have source and picture fields; a missing
                                    // one throws and stops parsing the rest of the page.
                                    String videoUrl = dataJSONObject.getString("source");
                                    String videoThumbnailUrl = dataJSONObject.getString("picture");
                                    URL url = new URL(videoUrl);
                                    SocialMediaItem socialMediaItem = new SocialMediaItem();
                                    // Videos have no album, so they go directly under the
                                    // destination folder.
                                    socialMediaItem.setAlbumId(null);
                                    socialMediaItem.setAlbumName(null);
                                    socialMediaItem.setId(videoId);
                                    socialMediaItem.setUrl(videoUrl);
                                    socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.FACEBOOK);
                                    socialMediaItem.setType(SocialMediaItem.TYPE.VIDEO);
                                    // Name and extension come from the source URL path, the same
                                    // way as for photos.
                                    socialMediaItem.setName(FilenameUtils.getName(url.getPath()));
                                    socialMediaItem.setExtension(FilenameUtils.getExtension(url.getPath()));
                                    videoList.add(socialMediaItem);
                                }
                            }
                            if (!responseObject.isNull("paging")) {
                                JSONObject paging = responseObject.getJSONObject("paging");
                                JSONObject cursors = paging.getJSONObject("cursors");
                                if (!cursors.isNull("after")) {
                                    String nextPage = cursors.getString("after");
                                    if (!paging.isNull("next")) {
                                        // Further pages are read only when there is a next link
                                        // and a known user id.
                                        if (!TextUtils.isEmpty(userId))
                                            videoList.addAll(fetchNextPageVideos(userId, nextPage));
                                    }
                                }
                            }


                        } catch (Exception e) {
                            Timber.e(e, e.getMessage());
                            e.printStackTrace();
                        }

                    }
                }
        );
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,source,picture");
        request.setParameters(parameters);
        // Blocks until the callback above, including any nested paging, has finished.
        request.executeAndWait();
        return videoList;
    }

    /**
     * Reads later pages of the user's uploaded videos, 25 per page, with the cursor loop used by
     * the other paging helpers.
     */
    private List<SocialMediaItem> fetchNextPageVideos(String userId, String after) {
        final List<SocialMediaItem> socialMediaItemsBackList = new ArrayList<>();
        final String[] afterString = {after};
        final Boolean[] noData = {false};
        do {
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    accessToken,
                    "/" + userId + "/videos",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            JSONObject jsonObject = response.getJSONObject();
                            try {
                                if (jsonObject.has("data")) {

                                    JSONArray data = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject dataJSONObject = data.getJSONObject(i);
                                        // A missing id, source or picture throws, ending the loop
                                        // with the items already gathered.
                                        String videoId = dataJSONObject.getString("id");
                                        String videoUrl = dataJSONObject.getString("source");
                                        String videoThumbnailUrl = dataJSONObject.getString("picture");
                                        URL url = new URL(videoUrl);
                                        SocialMediaItem socialMediaItem = new SocialMediaItem();
                                        socialMediaItem.setAlbumId(null);
                                        socialMediaItem.setAlbumName(null);
                                        socialMediaItem.setId(videoId);
                                        socialMediaItem.setUrl(videoUrl);
                                        socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.FACEBOOK);
                                        socialMediaItem.setType(SocialMediaItem.TYPE.VIDEO);
                                        socialMediaItem.setName(FilenameUtils.getName(url.getPath()));
                                        socialMediaItem.setExtension(FilenameUtils.getExtension(url.getPath()));
                                        socialMediaItemsBackList.add(socialMediaItem);
                                    }
                                }
                                if (!jsonObject.isNull("paging")) {
                                    JSONObject paging = jsonObject.getJSONObject("paging");
                                    JSONObject cursors = paging.getJSONObject("cursors");
                                    if (!cursors.isNull("after")) {
                                        String nextPage = cursors.getString("after");
                                        if (!paging.isNull("next")) {
                                            afterString[0] = nextPage;
                                        } else {
                                            noData[0] = true;
                                        }
                                    } else {
                                        noData[0] = true;
                                    }
                                } else {
                                    noData[0] = true;
                                }

                            } catch (Exception e) {
                                Timber.e(e, e.getMessage());
                                e.printStackTrace();
                                noData[0] = true;
                            }
                        }
                    }
            );
            Bundle parameters = new Bundle();
            parameters.putString("pretty", "0");
            parameters.putString("fields", "id,source,picture");
            // Asks for uploaded videos, matching the edge used for the first page in
            // fetchAllVideos.
            parameters.putString("type", "uploaded");
            parameters.putString("limit", "25");
            parameters.putString("after", afterString[0]);
            request.setParameters(parameters);
            request.executeAndWait();
        }
        while (!noData[0]);
        return socialMediaItemsBackList;
    }

    /**
     * Builds the URI where an item would sit under the destination, keeping the destination's
     * scheme. Example: destination path "/backup", album "Trips", file "a.jpg" →
     * "/backup/Trips/a.jpg"; with a null or empty album → "/backup/a.jpg".
     */
    private Uri getRootUri(IFileMetadata destinationMetadata, String albumName, String fileName) {
        final Uri.Builder builder;
        String path;
        if (!TextUtils.isEmpty(albumName)) {
            path = destinationMetadata.getUri().getPath() + File.separator + albumName + File.separator + fileName;
        } else {
            path = destinationMetadata.getUri().getPath() + File.separator + fileName;
        }
        builder = new Uri.Builder();
        // The scheme is copied so the lookup in downloadFile searches the same store as the
        // destination.
        builder.scheme(destinationMetadata.getUri().getScheme());
        builder.path(path);
        return builder.build();
    }
}
