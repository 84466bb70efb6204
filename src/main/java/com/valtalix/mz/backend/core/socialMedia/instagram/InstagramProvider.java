/*
 * Links the app to an Instagram account through OAuth in a web dialog, lists the user's recent
 * media across paginated responses, and downloads single media files into app storage. login
 * installs a code listener and shows the dialog. A received code is traded for a token on a
 * background thread, which saves the user into the shared session store and sets accessToken.
 * fetchMediaList and fetchMediaPage make blocking requests on the caller's thread and gather pages
 * into the shared mediaList field, while parseMedia turns each page's data array into MediaFile
 * entries. authInProgress links the dialog to its dismiss handler, and retryCount holds download
 * retry state across recursive calls.
 */
package com.valtalix.mz.backend.core.socialMedia.instagram;

import app.util.SessionStore;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceError;

import androidx.appcompat.app.AppCompatActivity;

import com.valtalix.mz.BaseApp;

import app.permission.StorageManager2;

import results.AuthResult;
import result.MediaListResult;
import result.LogoutResult;

import album.FileItem;
import files.ResultCallback;
import app.tasks.CloudProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import album.LocalFileItem;
import album.MediaFile;

import app.browse.TreeNode;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import app.files.ErrorFactory;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import timber.log.Timber;

import model.SocialMediaSource;

import app.backup2.DeviceInfo;

public class InstagramProvider implements CloudProvider {


    private String TAG = InstagramProvider.class.getCanonicalName();
    /**
     * Sent both in the authorize address and in the token exchange body. OAuth requires the two to
     * match, so changing one means changing both.
     */
    public static String REDIRECT_URI = "http://localhost";
    private String authorizeUrl = "https://api.instagram.com/oauth/authorize/?client_id=YOUR_CLIENT_ID&redirect_uri=" + REDIRECT_URI + "&response_type=code&display=touch&scope=basic";
    private String tokenUrl = "https://api.instagram.com/oauth/access_token?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&redirect_uri=" + REDIRECT_URI + "&grant_type=authorization_code";
    /**
     * Null means logged out. It is loaded from the session at construction, set only after a
     * successful token exchange, and cleared on logout or when a media request is refused.
     */
    private String accessToken;
    private SessionStore session;
    /**
     * Replaced on every login call and read by the dialog runnable when it opens the dialog, so it
     * must be assigned before that runnable runs.
     */
    InstagramDialog.AuthListener authListener;
    /**
     * False from the start of login until a code arrives. The dismiss listener treats a dismissal
     * while it is false as a cancelled login and reports an auth failure.
     */
    boolean authInProgress = false;
    private final String IMAGE_TYPE = "image";
    private final String VIDEO_TYPE = "video";
    private final String CAROUSEL_TYPE = "carousel";
    /**
     * Counts attempts of the current download. It is shared by every downloadFile call on this
     * instance and reset to zero when a download succeeds, is skipped, or reports an error.
     */
    private int retryCount = 0;
    /**
     * Accumulates entries across pages during a multi-page fetch. It is cleared only at the start
     * of such a fetch, and this same list is handed to the success callback.
     */
    private List<MediaFile> mediaList = new ArrayList<>();

    public InstagramProvider() {
        // Reads the saved token so that a login made through an earlier instance still counts as
        // logged in.
        session = SessionStore.getInstance();
        Timber.d(TAG + "%s : %s", session.getUsername(), session.getFullName());
        accessToken = session.getToken();
    }

    static String getAuthorizeUrl(InstagramProvider provider) {
        return provider.authorizeUrl;
    }

    @Override
    public String getScheme() {
        return "instagram";
    }

    @Override
    public void login(String key, Activity activity, ResultCallback<AuthResult> callback) {
        // Reset here so that a dismissal before any code arrives is reported as a failed login.
        authInProgress = false;
        authListener = new InstagramDialog.AuthListener() {
            @Override
            public void onError(WebResourceError error) {
                authInProgress = false;
                callback.onError(new TreeNode(ErrorFactory.getInstance().authFailed().build(), key));
            }

            @Override
            public void onCodeReceived(String code) {
                // Set before the exchange starts so that a later dismissal of the dialog does not
                // also report a failure; the exchange thread reports the outcome instead.
                authInProgress = true;
                exchangeCodeForToken(code, callback, key);
            }
        };
        // Android dialogs must be shown on the UI thread, so the runnable is posted there. login
        // itself returns at once, and results arrive only through the callback.
        activity.runOnUiThread(new DialogRunnable(this, activity, callback, key));

    }

    @Override
    public boolean isLoggedIn() {
        return accessToken != null;
    }

    @Override
    public void logout(String key, ResultCallback<LogoutResult> callback) {
        // With no token held nothing happens and the callback is not invoked.
        if (accessToken != null) {
            accessToken = null;
            session.clear();
            callback.onSuccess(new LogoutResult(key, SocialMediaSource.INSTAGRAM));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void fetchMediaList(final String key, final ResultCallback<MediaListResult> callback) {

        // Built from the session's user id and token rather than the accessToken field; the token
        // exchange writes both to the session together.
        String url = "https://api.instagram.com/v1/users/" + session.getUserId()
                + "/media/recent/?access_token=" + session.getToken();

        // The connection and read block on the caller's thread, so this method must not be called
        // on the Android main thread.
        try {
            URL tokenUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) tokenUrl.openConnection();

            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            String jsonUserMediaResponse = readStream(connection.getInputStream());
            JSONObject jObj = (JSONObject) new JSONTokener(jsonUserMediaResponse).nextValue();
            // Only a response whose pagination holds next_url takes the multi-page path. Otherwise
            // this single page is parsed into a fresh list and returned directly, leaving the
            // mediaList field untouched.
            if (jObj.has("pagination")) {
                JSONObject pagination = jObj.getJSONObject("pagination");
                if (pagination.has("next_url")) {
                    String nextPageUrl = pagination.getString("next_url");
                    // Drops entries left from an earlier fetch so that the accumulator starts
                    // empty. This first page's own entries are added inside fetchMediaPage, not
                    // here.
                    if (mediaList != null && mediaList.size() > 0) {
                        mediaList.clear();
                    }
                    fetchMediaPage(key, nextPageUrl, callback, jObj);
                } else {
                    callback.onSuccess(new MediaListResult(key, parseMedia(jObj), SocialMediaSource.INSTAGRAM));
                }
            } else {
                callback.onSuccess(new MediaListResult(key, parseMedia(jObj), SocialMediaSource.INSTAGRAM));
            }

        } catch (FileNotFoundException e) {
            //force logged out
            if (accessToken != null) {
                // HttpURLConnection.getInputStream throws FileNotFoundException for an error
                // status, which is taken here as a refused token: the login is dropped and the
                // session wiped. If no token was held, no callback is made.
                accessToken = null;
                session.clear();
                callback.onError(new TreeNode(ErrorFactory.getInstance().generic().build(), key));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            // Any other failure is reported as a generic error when a network is available, and as
            // unavailable when it is not.
            if (DeviceInfo.getInstance().isNetworkConnected()) {
                callback.onError(new TreeNode(ErrorFactory.getInstance().generic().build(), key));
            } else {
                callback.onError(new TreeNode(ErrorFactory.getInstance().fileUnavailable().build(), key));
            }
        }
    }

    @Override
    public void downloadFile(String key, AdvancedAsyncTask task, MediaFile file, FileItem parentFolder, ResultCallback<FileItem> callback, AppCompatActivity fileActionListener, Service service) {
        // The parent path and the name decide where an existing local copy would sit. Items built
        // by parseMedia have a null parent path, so their copy is looked up directly under
        // parentFolder.
        String fileName = file.getName();
        String parentPath = file.getParentPath();

        // A null result means no local copy was found, and the size check below is then skipped.
        FileItem imageFileItem = StorageManager2.getInstance().getFileForUri(buildLocalUri(parentFolder, parentPath, fileName));
        // The download itself is written to a file of the same name in the app's private files
        // directory, not into parentFolder.
        File root = BaseApp.getAppContext().getFilesDir();
        File tempFile = new File(root, file.getName());

        if (task.isCancelled()) return;

        try {
            // The first call makes this 1. A failure while connected retries once with it at 2,
            // and a second failure then sees 2 and reports the error.
            retryCount++;
            URL url = new URL(file.getDownloadUrl());
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(300000);
            connection.connect();


            // When a local copy exists and its size equals the server's content length, that copy
            // is returned without downloading and the connection is closed.
            if (imageFileItem != null && imageFileItem.getSize() == connection.getContentLength()) {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
                retryCount = 0;
                callback.onSuccess(imageFileItem);
                return;
            }


            int totalFileSize = connection.getContentLength();

            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(tempFile)) {

                // Copies in 1 KB chunks and checks for cancellation before each write. A cancel
                // returns at once with no callback, while try-with-resources still closes both
                // streams.
                byte[] data = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {

                    //Cancel downloading task
                    if (task.isCancelled()) return;
                    output.write(data, 0, count);
                }

                output.flush();
            }

            Uri.Builder builder = new Uri.Builder();
            // The result points at the temp file through an internal-scheme URI whose path is the
            // temp file's path.
            builder.scheme("internal");
            builder.path(tempFile.getPath());
            LocalFileItem fileItem = new LocalFileItem(builder.build(), tempFile);

            // A cancel that lands after the copy has finished still suppresses the success
            // callback.
            if (task.isCancelled()) return;
            retryCount = 0;
            callback.onSuccess(fileItem);
        } catch (Exception e) {
            e.printStackTrace();
            if (DeviceInfo.getInstance().isNetworkConnected()) {
                // one retry before reporting the failure
                if (retryCount <= 1) {
                    // The retry repeats every step, including the local copy check, and recurses
                    // on the same thread.
                    downloadFile(key, task, file, parentFolder, callback, fileActionListener, service);
                } else {
                    retryCount = 0;
                    callback.onError(ErrorFactory.getInstance().generic());
                }
            } else {
                // A failure while offline is reported at once, with no retry.
                retryCount = 0;
                callback.onError(ErrorFactory.getInstance().fileUnavailable());
            }
        }
    }

    /**
     * Trades the one-time authorization code for a token on a new thread, so the callback runs on
     * that thread rather than the UI thread.
     */
    private void exchangeCodeForToken(final String code, final ResultCallback<AuthResult> callback, String key) {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(tokenUrl);
                    HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);

                    OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                    // The form body repeats the parameters in tokenUrl's query and adds the
                    // received code.
                    String postData = "client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=authorization_code&redirect_uri=" + REDIRECT_URI + "&code=" + code;
                    wr.write(postData);
                    wr.flush();

                    String jsonTokenResponse = readStream(connection.getInputStream());
                    JSONObject jObj = (JSONObject) new JSONTokener(jsonTokenResponse).nextValue();

                    // accessToken is set only after the user fields are read and the session is
                    // saved.
                    String token = jObj.getString("access_token");
                    // If any user field is missing, JSONException is thrown, which ends in
                    // authFailed with nothing saved and no token set.
                    String userId = jObj.getJSONObject("user").getString("id");
                    String username = jObj.getJSONObject("user").getString("username");
                    String fullName = jObj.getJSONObject("user").getString("full_name");

                    session.save(token, userId, username, fullName);
                    accessToken = token;
                    callback.onSuccess(new AuthResult(key, SocialMediaSource.INSTAGRAM));

                } catch (Exception e) {
                    e.printStackTrace();
                    Timber.e(e, e.getMessage());
                    // Any failure, whether network or parse, reports authFailed with the login
                    // key.
                    callback.onError(new TreeNode(ErrorFactory.getInstance().authFailed().build(), key));
                }
            }

        }.start();
    }

    /**
     * Builds a fresh local list, separate from the mediaList field, so the caller can either
     * return one page's result or append it.
     */
    private List<MediaFile> parseMedia(JSONObject jsonObject) {
        List<MediaFile> mediaList = new ArrayList<>();
        try {
            if (jsonObject.has("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Each entry yields at most one MediaFile, except carousels, which yield one per
                // child. Entries without a type, or whose type lacks its matching videos or images
                // object, are skipped.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jData = jsonArray.getJSONObject(i);
                    String mediaId = jData.getString("id");

                    if (jData.has("type")) {
                        String type = jData.getString("type");

                        Timber.d(TAG + " %s : %s", jData.toString(), i);

                        // Type names are compared ignoring case, so VIDEO and video both match.
                        if (type.equalsIgnoreCase(VIDEO_TYPE) && jData.has("videos")) {
                            JSONObject jVideos = jData.getJSONObject("videos");
                            if (jVideos != null) {
                                // A video uses the URL of its standard_resolution video both as
                                // the thumbnail and as the source of its name.
                                String image = jVideos.getJSONObject("standard_resolution").getString("url");
                                URL imageUri = new URL(image);

                                MediaFile mediaFile = new MediaFile();
                                mediaFile.setTitle(null);
                                mediaFile.setParentPath(null);
                                mediaFile.setMimeType(null);
                                mediaFile.setStorageType(SocialMediaSource.INSTAGRAM);
                                mediaFile.setThumbnail(image);
                                mediaFile.setKind(MediaFile.MediaKind.VIDEO);
                                // Name and description both come from the URL path: a path ending
                                // in /abc/clip.mp4 gives the name clip.mp4 and the description
                                // mp4.
                                mediaFile.setName(FilenameUtils.getName(imageUri.getPath()));
                                mediaFile.setDescription(FilenameUtils.getExtension(imageUri.getPath()));
                                mediaList.add(mediaFile);
                            }
                        } else if (type.equalsIgnoreCase(IMAGE_TYPE) && jData.has("images")) {
                            JSONObject jImages = jData.getJSONObject("images");
                            if (jImages != null) {
                                String image = jImages.getJSONObject("standard_resolution").getString("url");
                                URL imageUri = new URL(image);

                                MediaFile mediaFile = new MediaFile();
                                mediaFile.setTitle(null);
                                mediaFile.setParentPath(null);
                                mediaFile.setMimeType(mediaId);
                                mediaFile.setStorageType(SocialMediaSource.INSTAGRAM);
                                mediaFile.setThumbnail(image);
                                mediaFile.setKind(MediaFile.MediaKind.PHOTO);
                                mediaFile.setName(FilenameUtils.getName(imageUri.getPath()));
                                mediaFile.setDescription(FilenameUtils.getExtension(imageUri.getPath()));
                                mediaList.add(mediaFile);

                            }
                        } else if (type.equalsIgnoreCase(CAROUSEL_TYPE) && jData.has("carousel_media")) {
                            // Carousel children are handled like top-level video and image entries
                            // and flattened into the same list. A child of any other type, or one
                            // without a type, is dropped.
                            JSONArray jCarouselArray = jData.getJSONArray("carousel_media");

                            if (jCarouselArray != null) {
                                for (int ci = 0; ci < jCarouselArray.length(); ci++) {
                                    JSONObject jMediaObj = jCarouselArray.getJSONObject(ci);

                                    if (jMediaObj.has("type")) {
                                        String mediaType = jMediaObj.getString("type");

                                        if (mediaType.equalsIgnoreCase(VIDEO_TYPE) && jMediaObj.has("videos")) {
                                            JSONObject jVideos = jMediaObj.getJSONObject("videos");
                                            if (jVideos != null) {
                                                String image = jVideos.getJSONObject("standard_resolution").getString("url");
                                                URL imageUri = new URL(image);

                                                MediaFile mediaFile = new MediaFile();
                                                mediaFile.setTitle(null);
                                                mediaFile.setParentPath(null);
                                                mediaFile.setMimeType(null);
                                                mediaFile.setStorageType(SocialMediaSource.INSTAGRAM);
                                                mediaFile.setThumbnail(image);
                                                mediaFile.setKind(MediaFile.MediaKind.VIDEO);
                                                mediaFile.setName(FilenameUtils.getName(imageUri.getPath()));
                                                mediaFile.setDescription(FilenameUtils.getExtension(imageUri.getPath()));
                                                mediaList.add(mediaFile);
                                            }
                                        } else if (mediaType.equalsIgnoreCase(IMAGE_TYPE) && jMediaObj.has("images")) {
                                            JSONObject jImages = jMediaObj.getJSONObject("images");
                                            if (jImages != null) {
                                                String image = jImages.getJSONObject("standard_resolution").getString("url");
                                                URL imageUri = new URL(image);

                                                MediaFile mediaFile = new MediaFile();
                                                mediaFile.setTitle(null);
                                                mediaFile.setParentPath(null);
                                                mediaFile.setMimeType(mediaId);
                                                mediaFile.setStorageType(SocialMediaSource.INSTAGRAM);
                                                mediaFile.setThumbnail(image);
                                                mediaFile.setKind(MediaFile.MediaKind.PHOTO);
                                                mediaFile.setName(FilenameUtils.getName(imageUri.getPath()));
                                                mediaFile.setDescription(FilenameUtils.getExtension(imageUri.getPath()));
                                                mediaList.add(mediaFile);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Any exception ends parsing early and returns the entries gathered so far, so every
            // item after the one that failed is left out.
            e.printStackTrace();
            Timber.e(e, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
        }
        // Never null; the list may be empty, or partial after an error.
        return mediaList;
    }

    /**
     * Appends parentObj's entries to the mediaList field and fetches url, then either recurses on
     * that page's next_url or appends the last page and reports the whole list. For three pages:
     * page 1 is added and page 2 fetched; page 2 is added and page 3 fetched; page 3 has no
     * next_url, so it is added and success is reported. Each page is added exactly once, and
     * recursion depth grows by one per page.
     */
    private void fetchMediaPage(final String key, String url, final ResultCallback<MediaListResult> callback, final JSONObject parentObj) {
        try {
            if (parentObj.has("data")) {
                mediaList.addAll(parseMedia(parentObj));
            }

            URL tokenUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) tokenUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();

            String jsonSuccessResponse = readStream(connection.getInputStream());
            JSONObject jnewObj = (JSONObject) new JSONTokener(jsonSuccessResponse).nextValue();

            if (jnewObj.has("pagination")) {
                JSONObject pagination = jnewObj.getJSONObject("pagination");
                if (pagination.has("next_url")) {
                    String nextPageUrl = pagination.getString("next_url");
                    // The new page is not added here. The recursive call adds it as parentObj
                    // before fetching further.
                    fetchMediaPage(key, nextPageUrl, callback, jnewObj);
                } else {
                    if (jnewObj.has("data")) {
                        mediaList.addAll(parseMedia(jnewObj));
                    }
                    callback.onSuccess(new MediaListResult(key, mediaList, SocialMediaSource.INSTAGRAM));
                }
            } else {
                if (jnewObj.has("data")) {
                    mediaList.addAll(parseMedia(jnewObj));
                }
                callback.onSuccess(new MediaListResult(key, mediaList, SocialMediaSource.INSTAGRAM));
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            // Protocol, IO and JSON failures are always reported as generic errors, whatever the
            // network state. Only other exception types check connectivity. Pages already appended
            // stay in mediaList until the next multi-page fetch clears it.
            callback.onError(new TreeNode(ErrorFactory.getInstance().generic().build(), key));
        } catch (IOException e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            callback.onError(new TreeNode(ErrorFactory.getInstance().generic().build(), key));
        } catch (JSONException e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            callback.onError(new TreeNode(ErrorFactory.getInstance().generic().build(), key));
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e, e.getMessage());

            if (DeviceInfo.getInstance().isNetworkConnected()) {
                callback.onError(new TreeNode(ErrorFactory.getInstance().generic().build(), key));
            } else {
                callback.onError(new TreeNode(ErrorFactory.getInstance().fileUnavailable().build(), key));
            }
        }
    }

    /**
     * Joins the parent folder path, the optional relative folder and the name, keeping the
     * parent's scheme. A parent path of /pics, a folder of trip and a name of a.jpg give
     * /pics/trip/a.jpg, while an empty or null folder gives /pics/a.jpg.
     */
    private Uri buildLocalUri(FileItem parent, String fileParentPath, String fileName) {
        String localFilePath;
        if (!TextUtils.isEmpty(fileParentPath)) {
            localFilePath = parent.getUri().getPath() + File.separator + fileParentPath + File.separator + fileName;
        } else {
            localFilePath = parent.getUri().getPath() + File.separator + fileName;
        }

        Uri.Builder localurl = new Uri.Builder();
        localurl.scheme(parent.getUri().getScheme());
        localurl.path(localFilePath);
        return localurl.build();
    }

    /**
     * Joins lines with no separator, which suits JSON but drops line breaks. A null stream gives
     * an empty string.
     */
    private String readStream(InputStream is) throws IOException {
        String jsonData = "";
        if (is != null) {
            String line = "";
            StringBuilder total = new StringBuilder();
            try {
                // Wrap a BufferedReader around the InputStream
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));

                // Read response until the end
                while ((line = rd.readLine()) != null) {
                    total.append(line);
                }
                rd.close();
            } finally {
                // Closes the stream even when reading fails, so the connection's input is released
                // before the exception propagates.
                is.close();
            }
            // Return full string
            jsonData = total.toString();
        }
        return jsonData;
    }
}
