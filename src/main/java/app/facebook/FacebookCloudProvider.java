/*
 * Connects the app to a Facebook account through the Facebook Android SDK and the Graph API, so
 * users can log in and out, list their photos and uploaded videos, and download one item to local
 * storage. Login state lives in the shared accessToken field, which the SDK token tracker and the
 * login callback both update, and every Graph request reads it. fetchMediaList runs blocking
 * requests in a fixed order: albums, then the user's photos, then uploaded videos. Each first
 * response is followed by cursor-driven loops that fetch further pages and add their items to one
 * result list. Login results arrive only after the host forwards onActivityResult to the callback
 * manager.
 */
package app.facebook;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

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

import results.AuthResult;
import result.MediaListResult;
import result.LogoutResult;

import app.tasks.CloudProvider;
import album.FileItem;
import files.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import album.LocalFileItem;
import album.MediaFile;

import app.files.ErrorFactory;
import app.backup2.DeviceInfo;
import error.CloudError;
import app.permission.StorageManager2;

import model.SocialMediaSource;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class FacebookCloudProvider implements CloudProvider {
  /**
   * Receives the login activity's result through onActivityResult and passes it to the callback
   * registered in login. It is only created when the SDK is already initialized, so it stays null
   * otherwise.
   */
  private CallbackManager callbackManager;
  /**
   * Keeps accessToken in step with the SDK's current token after construction, so refreshes and
   * logouts made elsewhere reach this provider.
   */
  private AccessTokenTracker accessTokenTracker;
  /**
   * Permissions requested at login. Photo and video listing depends on the first two being
   * granted.
   */
  private List<String> readPermissions = Arrays.asList("user_photos", "user_videos",
      "public_profile");
  /**
   * Token used by every Graph request here. It is written by the constructor, the tracker and the
   * login success callback, and may be null before login.
   */
  private AccessToken accessToken;
  public String logTag = FacebookCloudProvider.class.getCanonicalName();

  /**
   * Set-up happens only when the SDK is already initialized. Otherwise the token, callback manager
   * and tracker all stay null, and login and onActivityResult depend on them.
   */
  public FacebookCloudProvider() {

    if (FacebookSdk.isInitialized()) {
      accessToken = AccessToken.getCurrentAccessToken();
      callbackManager = CallbackManager.Factory.create();
      accessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
            AccessToken currentAccessToken) {
          accessToken = currentAccessToken;
        }
      };
      // From here on, token changes update the field through onCurrentAccessTokenChanged above.
      accessTokenTracker.startTracking();
      try {
        // An expired cached token is dropped by logging out, so a later login starts a fresh
        // sign-in instead of reusing a stale session.
        if (accessToken != null && accessToken.isExpired()) {
          LoginManager.getInstance().logOut();
        }
      } catch (Exception e) {
        Timber.e(e, e.getMessage());
        e.printStackTrace();
      }

    }
  }

  /**
   * Returns true when either the cached field or the SDK's current token is present and unexpired.
   * The second check covers a token set by the SDK before the tracker has updated the field.
   */
  @Override
  public boolean isLoggedIn() {
    if (accessToken != null && !accessToken.isExpired()) {
      return true;
    } else {
      return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken()
          .isExpired();
    }
  }

  /**
   * Logs out through the SDK and reports success with the account id. If logOut throws, the
   * exception message is returned as a CloudError for the same account.
   */
  @Override
  public void logout(String accountId, final ResultCallback<LogoutResult> callback) {

    try {
      LoginManager.getInstance().logOut();
      callback.onSuccess(new LogoutResult(accountId, SocialMediaSource.FACEBOOK));
    } catch (Exception e) {
      Timber.e(e, e.getMessage());
      e.printStackTrace();
      callback.onError(new CloudError(e.getMessage(), accountId));
    }
  }

  /**
   * Downloads one media file unless a local copy of the same byte size already exists under the
   * target folder. The copy is checked at targetFolder/parentPath/name, but a new download is
   * written to the app's private files directory under the file name alone. Cancellation of the
   * async task is checked before connecting, after every 1 KB chunk and before the callback. A
   * cancelled task returns without calling the callback. Any exception becomes a download-failed
   * error, or a no-network error when the device is offline.
   */
  @Override
  public void downloadFile(String accountId, AdvancedAsyncTask advancedAsyncTask,
      MediaFile mediaFile, FileItem targetFolder, ResultCallback<FileItem> callback,
      AppCompatActivity activity, Service service) {
    try {
      String mediaFileName = mediaFile.getName();
      // For album photos parentPath holds the album name, so album items are looked up in a
      // subfolder named after the album. Videos have a null parentPath and are looked up directly
      // under the target folder.
      String internalFileName = mediaFile.getParentPath();
      Uri internalFileUri = buildFileUri(targetFolder, internalFileName, mediaFileName);
      // Returns the existing local item for that path, or null when there is none, which forces a
      // download.
      FileItem internalFile = StorageManager2.getInstance().getFileForUri(internalFileUri);
      File f = null;
      FileOutputStream fo = null;
      int total;
      InputStream inputStream;
      // The download target depends only on the media file name, so two items with the same name
      // from different albums overwrite one another here.
      f = new File(BaseApp.getAppContext().getFilesDir(), mediaFileName);

      if (advancedAsyncTask.isCancelled()) {
        return;
      }
      URLConnection urlConnection = new URL(mediaFile.getDownloadUrl()).openConnection();
      // 1000 * 60 * 5 = 300000 ms, a five-minute limit for opening the connection. No read timeout
      // is set.
      urlConnection.setConnectTimeout(1000 * 60 * 5);
      urlConnection.connect();
      // getContentLength returns -1 when the server sends no length. A local file's size then
      // never matches, so the file is downloaded again.
      total = urlConnection.getContentLength();
      // Only download when no local copy of the same size exists yet
      if (internalFile == null || internalFile.getSize() != total) {

        inputStream = urlConnection.getInputStream();

        try {
          fo = new FileOutputStream(f);
          byte[] buffer = new byte[1024];
          int bytesRead = 0;
          while ((bytesRead = inputStream.read(buffer)) != -1) {
            // On cancellation both streams are closed before returning, so a partly written file
            // is left in place and no callback fires.
            if (advancedAsyncTask.isCancelled()) {
              fo.close();
              inputStream.close();
              return;
            }
            fo.write(buffer, 0, bytesRead);
          }
          fo.flush();
          fo.close();
          inputStream.close();
        } finally {
          if (fo != null) {
            fo.close();
          }
          inputStream.close();
        }

        // Wraps the downloaded file in a LocalFileItem whose URI uses the "internal" scheme and
        // the file's absolute path.
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("internal");
        builder.path(f.getPath());
        internalFile = new LocalFileItem(builder.build(), f);

        if (advancedAsyncTask.isCancelled()) {
          return;
        }
        callback.onSuccess(internalFile);
      } else {
        // The local copy is reused, so the opened connection is released without reading its body.
        if (urlConnection instanceof HttpURLConnection) {
          ((HttpURLConnection) urlConnection).disconnect();
        }
        callback.onSuccess(internalFile);
      }
    } catch (Exception e) {

      // The error type depends on connectivity at the moment of failure, not on the exception that
      // was thrown.
      if (DeviceInfo.getInstance().isNetworkConnected()) {
        callback.onError(ErrorFactory.getInstance().downloadFailedError());
      } else {
        callback.onError(ErrorFactory.getInstance().noNetworkError());
      }
      e.printStackTrace();
      Timber.e(e, e.getMessage());
    }
  }

  private Uri buildFileUri(FileItem parent, String childFolderName, String fileName) {
    String path = null;
    if (!TextUtils.isEmpty(childFolderName)) {
      path = parent.getUri().getPath() + File.separator + childFolderName + File.separator
          + fileName;
    } else {
      path = parent.getUri().getPath() + File.separator + fileName;
    }
    Uri.Builder builder = new Uri.Builder();
    builder.scheme(parent.getUri().getScheme());
    builder.path(path);
    return builder.build();
  }

  /**
   * Starts an interactive login unless the SDK already holds a token. The existing-token check
   * does not test for expiry, unlike isLoggedIn.
   */
  @Override
  public void login(final String accountId, Activity activity,
      final ResultCallback<AuthResult> callback) {
    // When a token already exists, this reports success at once without a new login.
    if (AccessToken.getCurrentAccessToken() != null) {
      Timber.d(logTag, "facebook already logged in");
      callback.onSuccess(new AuthResult(accountId, SocialMediaSource.FACEBOOK));
      return;
    }

    // Registering the callback before starting the login makes sure the result is handled once the
    // host forwards it through onActivityResult. Each call registers a new callback on the shared
    // LoginManager.
    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onSuccess(LoginResult loginResult) {
        // Stores the new token right away, so requests made before the tracker fires still use it.
        accessToken = loginResult.getAccessToken();

        callback.onSuccess(new AuthResult(accountId, SocialMediaSource.FACEBOOK));
      }

      // A cancelled login is reported as a login failure with the same message as an SDK error.
      @Override
      public void onCancel() {
        Timber.d(logTag, "facebook logged in canceled");
        callback.onError(
            new CloudError(ErrorFactory.getInstance().getMessages().loginFailedMessage(), accountId));
      }

      @Override
      public void onError(FacebookException exception) {
        callback.onError(new CloudError(ErrorFactory.getInstance().getMessages().loginFailedMessage(), accountId));
        Timber.d(logTag, "FacebookException");
      }
    });

    // Opens the SDK login screen for the read permissions. Control returns here at once, and the
    // outcome arrives later through the callback above.
    LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
  }

  /**
   * Lists all reachable photos and uploaded videos and reports them in one MediaListResult. Every
   * request uses executeAndWait, whose callback runs on the calling thread before it returns, so
   * this method blocks until all paging ends and belongs off the main thread. A null or
   * unparseable first response makes object.has throw inside the try, which ends in onError.
   * Nothing filters by id, so a photo returned by more than one query is added once per query.
   */
  @Override
  public void fetchMediaList(String accountId, ResultCallback<MediaListResult> callback) {
    // Logs only whether a token is present, never the token itself.
    Timber.d(logTag + " access token : %s",
        (AccessToken.getCurrentAccessToken() != null) ? "<redacted>" : "");
    // Filled by the first callback and by the follow-up page loops, then handed to the success
    // callback.
    final List<MediaFile> mediaFileArrayList = new ArrayList<MediaFile>();
    GraphRequest request = GraphRequest.newMeRequest(
        accessToken,
        new GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(
              JSONObject object,
              GraphResponse response) {


            try {
              // If any parse or network error occurs, the error callback is called.
              if (object.has("albums")) {

                String fbUserId = "";
                // The user id is needed only to page through further albums. When it is missing,
                // only the first page of albums is used.
                if (FacebookCloudProvider.this.accessToken != null && FacebookCloudProvider.this.accessToken.getUserId() != null) {
                  fbUserId = FacebookCloudProvider.this.accessToken.getUserId();
                }
                JSONObject albumsJsonObject = object.getJSONObject("albums");
                if (albumsJsonObject.has("data")) {

                  JSONArray dataJsonArray = albumsJsonObject.getJSONArray("data");

                  for (int index = 0; index < dataJsonArray.length(); index++) {
                    JSONObject dataJsonObject = dataJsonArray.getJSONObject(index);
                    // Albums whose count is missing or zero are skipped entirely. A non-numeric
                    // count throws, which aborts the listing through the catch below.
                    if (dataJsonObject.has("count") && Integer.parseInt(dataJsonObject.getString("count")) > 0) {
                      String albumId = dataJsonObject.getString("id");
                      String albumName = dataJsonObject.getString("name");

                      if (dataJsonObject.has("photos")) {
                        JSONObject photosJsonObject = dataJsonObject.getJSONObject("photos");

                        if (photosJsonObject.has("data")) {
                          JSONArray albumDataJsonArray = photosJsonObject.getJSONArray("data");
                          for (int i = 0; i < albumDataJsonArray.length(); i++) {
                            JSONObject albumDataJsonObject = albumDataJsonArray.getJSONObject(i);
                            String photoId = albumDataJsonObject.getString("id");
                            if (albumDataJsonObject.has("images")) {

                              JSONArray imagesJsonArray = albumDataJsonObject.getJSONArray("images");
                              if (imagesJsonArray.length() > 0) {
                                // Only the first entry of "images" is used as the photo's source
                                // URL. Photos without images are skipped.
                                String source = imagesJsonArray.getJSONObject(0).getString("source");
                                URL url = new URL(source);
                                MediaFile mediaFile = new MediaFile();
                                // Fields are reused for this source: title holds the album id,
                                // parentPath the album name, description the photo id, and the
                                // thumbnail the full image URL.
                                mediaFile.setTitle(albumId);
                                mediaFile.setParentPath(albumName);
                                mediaFile.setDescription(photoId);
                                mediaFile.setStorageType(SocialMediaSource.FACEBOOK);
                                mediaFile.setThumbnail(source);
                                mediaFile.setKind(MediaFile.MediaKind.PHOTO);
                                mediaFile.setName(FilenameUtils.getName(url.getPath()));
                                mediaFile.setMimeType(FilenameUtils.getExtension(url.getPath()));
                                mediaFileArrayList.add(mediaFile);
                              }
                            }
                          }
                        }
                        // The nested photos field holds only the album's first page. When a next
                        // page exists, the remaining photos are fetched page by page from the
                        // album's cursor.
                        if (!photosJsonObject.isNull("paging")) {
                          JSONObject pagingJSONObject = photosJsonObject.getJSONObject("paging");
                          JSONObject albumPaginObject = pagingJSONObject.getJSONObject("cursors");
                          if (!albumPaginObject.isNull("after")) {
                            String albumAfter = albumPaginObject.getString("after");
                            if (!pagingJSONObject.isNull("next")) {
                              mediaFileArrayList.addAll(fetchAlbumPhotosOf(albumId, albumAfter, albumName));
                            }
                          }
                        }
                      }
                    }
                  }
                }
                // Remaining albums come from the albums edge. Those requests ask for the same
                // nested fields, so each album's photos are handled the same way as above.
                if (!albumsJsonObject.isNull("paging")) {
                  JSONObject pagingJSONObject = albumsJsonObject.getJSONObject("paging");
                  JSONObject cursorsPaginObject = pagingJSONObject.getJSONObject("cursors");
                  if (!cursorsPaginObject.isNull("after")) {
                    String after = cursorsPaginObject.getString("after");
                    if (!pagingJSONObject.isNull("next") && !TextUtils.isEmpty(fbUserId)) {
                      mediaFileArrayList.addAll(fetchAlbumsOf(fbUserId, after));
                    }
                  }
                }
              }
              // These run after the albums request completes, because they are called from
              // inside its synchronous callback (a user without albums gets no "albums" field).
              mediaFileArrayList.addAll(fetchMePhotosOf());
              mediaFileArrayList.addAll(fetchUploadedVideosOf());

              // Success is reported even if the photo or video helpers hit errors, because they
              // swallow them and return what they collected.
              callback.onSuccess(
                  new MediaListResult(
                      accountId, mediaFileArrayList, SocialMediaSource.FACEBOOK));
            } catch (Exception e) {
              Timber.e(e, e.getMessage());
              e.printStackTrace();
              // Any JSON, number or URL error in the album response discards everything collected
              // so far, including the photo and video results.
              callback.onError(new CloudError(e.getMessage(), accountId));
            }
          }
        });
    Bundle parameters = new Bundle();
    // A single request returns albums together with their first photo pages through nested field
    // expansion.
    parameters.putString("fields", "albums{id,name,count,photos{id,images}}");
    request.setParameters(parameters);
    // Blocks until the response is handled, so the callback runs before fetchMediaList returns.
    request.executeAndWait();
  }

  /**
   * Lists the user's photos, each with its album when the response includes one. Later pages are
   * fetched through fetchTaggedPhotos. Errors are logged and swallowed, so the caller gets
   * whatever was parsed before the failure, possibly an empty list.
   */
  private List<MediaFile> fetchMePhotosOf() {
    final List<MediaFile> mediaFileArrayList = new ArrayList<MediaFile>();
    GraphRequest requestMePhotos = GraphRequest.newMeRequest(
        accessToken,
        new GraphRequest.GraphJSONObjectCallback() {
          @Override
          public void onCompleted(
              JSONObject object,
              GraphResponse response) {

          }
        });
    Bundle meParams = new Bundle();
    meParams.putString("fields", "photos{id,album,images}");
    requestMePhotos.setParameters(meParams);
    // The callback passed above does nothing, so the response is read from the return value of
    // executeAndWait.
    GraphResponse response = requestMePhotos.executeAndWait();
    try {
      // An error response can give a null object here. The next call then throws inside the try,
      // and the method returns an empty list.
      JSONObject mePhotosJson = response.getJSONObject();
      String userId = "";
      // The id is needed later to page through the remaining photos. Without it, only the first
      // page is kept.
      if (!mePhotosJson.isNull("id")) {
        userId = mePhotosJson.getString("id");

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
      if (mePhotosJson.has("photos")) {
        JSONObject photosJsonObject = mePhotosJson.getJSONObject("photos");
        if (photosJsonObject.has("data")) {
          JSONArray dataJsonArray = photosJsonObject.getJSONArray("data");
          for (int index = 0; index < dataJsonArray.length(); index++) {
            JSONObject dataJsonObject = dataJsonArray.getJSONObject(index);
            String photoId = dataJsonObject.getString("id");
            String albumId = null;
            String albumName = null;
            // Photos without an album keep a null title and parentPath. downloadFile then looks
            // for them directly under the target folder.
            if (dataJsonObject.has("album")) {
              JSONObject albumJsonObject = dataJsonObject.getJSONObject("album");
              albumId = albumJsonObject.getString("id");
              albumName = albumJsonObject.getString("name");
            }
            if (dataJsonObject.has("images")) {
              JSONArray imagesJsonArray = dataJsonObject.getJSONArray("images");
              if (imagesJsonArray.length() > 0) {
                String source = imagesJsonArray.getJSONObject(0).getString("source");
                URL url = new URL(source);
                MediaFile mediaFile = new MediaFile();
                mediaFile.setTitle(albumId);
                mediaFile.setParentPath(albumName);
                mediaFile.setDescription(photoId);
                mediaFile.setThumbnail(source);
                mediaFile.setStorageType(SocialMediaSource.FACEBOOK);
                mediaFile.setKind(MediaFile.MediaKind.PHOTO);
                mediaFile.setName(FilenameUtils.getName(url.getPath()));
                mediaFile.setMimeType(FilenameUtils.getExtension(url.getPath()));
                mediaFileArrayList.add(mediaFile);
              }
            }
          }
        }
        // When a next page exists, paging continues on /{id}/photos with the tagged type through
        // fetchTaggedPhotos.
        if (!photosJsonObject.isNull("paging")) {
          JSONObject pagingJSONObject = photosJsonObject.getJSONObject("paging");
          JSONObject cursorsPaginObject = pagingJSONObject.getJSONObject("cursors");
          if (!cursorsPaginObject.isNull("after")) {
            String after = cursorsPaginObject.getString("after");
            if (!pagingJSONObject.isNull("next") && !TextUtils.isEmpty(userId)) {
              mediaFileArrayList.addAll(fetchTaggedPhotos(userId, after));
            }
          }
        }
      }
    } catch (Exception e) {
      // Failures end the listing early without reaching the caller, which still reports success
      // with the partial list.
      e.printStackTrace();
      Timber.e(e, e.getMessage());
    }
    return mediaFileArrayList;
  }


  /**
   * Lists videos from /me/videos/uploaded, then follows paging through fetchVideosOf when the
   * token has a user id. The callback runs synchronously inside executeAndWait, so the list is
   * complete when it is returned.
   */
  private List<MediaFile> fetchUploadedVideosOf() {
    final List<MediaFile> mediaFileArrayList = new ArrayList<MediaFile>();
    GraphRequest requestMePhotos = GraphRequest.newGraphPathRequest(
        accessToken,
        "/me/videos/uploaded",
        new GraphRequest.Callback() {
          @Override
          public void onCompleted(
              GraphResponse response) {
            try {

              JSONObject mePhotosJsonObject = response.getJSONObject();
              // The id comes from the token rather than the response, so paging needs a token with
              // a user id.
              String fbUserId = "";
              if (FacebookCloudProvider.this.accessToken != null && FacebookCloudProvider.this.accessToken.getUserId() != null) {
                fbUserId = FacebookCloudProvider.this.accessToken.getUserId();
              }
              if (mePhotosJsonObject.has("data")) {
                JSONArray dataJsonArray = mePhotosJsonObject.getJSONArray("data");
                for (int index = 0; index < dataJsonArray.length(); index++) {
                  JSONObject dataJsonObject = dataJsonArray.getJSONObject(index);
                  String videoId = dataJsonObject.getString("id");
                  String videoUrl = dataJsonObject.getString("source");
                  dataJsonObject.getString("picture");

                  URL url = new URL(videoUrl);
                  MediaFile mediaFile = new MediaFile();
                  mediaFile.setTitle(null);
                  mediaFile.setParentPath(null);
                  mediaFile.setDescription(videoId);
                  // The video's source URL also serves as its thumbnail, and title and parentPath
                  // stay null, so downloads go directly into the target folder.
                  mediaFile.setThumbnail(videoUrl);
                  mediaFile.setStorageType(SocialMediaSource.FACEBOOK);
                  mediaFile.setKind(MediaFile.MediaKind.VIDEO);
                  mediaFile.setName(FilenameUtils.getName(url.getPath()));
                  mediaFile.setMimeType(FilenameUtils.getExtension(url.getPath()));
                  mediaFileArrayList.add(mediaFile);
                }
              }

              // A next page is followed only when both an after cursor and a next link are present
              // and the user id is known.
              if (!mePhotosJsonObject.isNull("paging")) {
                JSONObject pagingJSONObject = mePhotosJsonObject.getJSONObject("paging");
                JSONObject cursorsPaginObject = pagingJSONObject.getJSONObject("cursors");
                if (!cursorsPaginObject.isNull("after")) {
                  String after = cursorsPaginObject.getString("after");
                  if (!pagingJSONObject.isNull("next") && !TextUtils.isEmpty(fbUserId)) {
                    mediaFileArrayList.addAll(fetchVideosOf(fbUserId, after));
                  }
                }
              }
            } catch (Exception e) {
              // Errors are only logged, and the videos parsed before the failure are still
              // returned.
              Timber.e(e, e.getMessage());
              e.printStackTrace();
            }
          }
        }
    );
    Bundle meParams = new Bundle();
    meParams.putString("fields", "id,source,picture");
    requestMePhotos.setParameters(meParams);
    // The callback has filled mediaFileArrayList by the time this returns.
    requestMePhotos.executeAndWait();


    return mediaFileArrayList;
  }


  // Requests further album pages until the paging cursor runs out
  private List<MediaFile> fetchAlbumsOf(final String userId, final String fbAfter) {
    // One-element arrays let the anonymous callback change the loop flag and cursor, since
    // captured locals must be effectively final. The callback runs before executeAndWait returns,
    // so the loop condition sees its update.
    final Boolean[] dataCompleted = {false};
    final String[] after = {fbAfter};
    final List<MediaFile> mediaFileArrayList = new ArrayList<MediaFile>();
    // Repeats one request per page. The loop ends only when a response has no paging, no after
    // cursor, no next link, or fails to parse. For example, 60 albums at 25 per page take three
    // requests, and the third lacks "next".
    do {
      GraphRequest requestMePhotos = GraphRequest.newGraphPathRequest(
          accessToken,
          "/" + userId + "/albums",
          new GraphRequest.Callback() {
            @Override
            public void onCompleted(
                GraphResponse response) {
              try {
                JSONObject mePhotosJsonObject = response.getJSONObject();
                if (mePhotosJsonObject.has("data")) {
                  JSONArray dataJsonArray = mePhotosJsonObject.getJSONArray("data");

                  for (int index = 0; index < dataJsonArray.length(); index++) {
                    JSONObject dataJsonObject = dataJsonArray.getJSONObject(index);
                    // The same album filter and photo mapping as in fetchMediaList, applied to
                    // each later page of albums.
                    if (dataJsonObject.has("count") && Integer.parseInt(dataJsonObject.getString("count")) > 0) {
                      String albumId = dataJsonObject.getString("id");
                      String albumName = dataJsonObject.getString("name");
                      if (dataJsonObject.has("photos")) {
                        JSONObject photosJsonObject = dataJsonObject.getJSONObject("photos");
                        if (photosJsonObject.has("data")) {
                          JSONArray albumDataJsonArray = photosJsonObject.getJSONArray("data");
                          for (int i = 0; i < albumDataJsonArray.length(); i++) {
                            JSONObject albumDataJsonObject = albumDataJsonArray.getJSONObject(i);
                            String photoId = albumDataJsonObject.getString("id");
                            if (albumDataJsonObject.has("images")) {
                              JSONArray imagesJsonArray = albumDataJsonObject.getJSONArray("images");
                              if (imagesJsonArray.length() > 0) {
                                String source = imagesJsonArray.getJSONObject(0).getString("source");
                                URL url = new URL(source);
                                MediaFile mediaFile = new MediaFile();
                                mediaFile.setTitle(albumId);
                                mediaFile.setParentPath(albumName);
                                mediaFile.setDescription(photoId);
                                mediaFile.setStorageType(SocialMediaSource.FACEBOOK);
                                mediaFile.setThumbnail(source);
                                mediaFile.setKind(MediaFile.MediaKind.PHOTO);
                                mediaFile.setName(FilenameUtils.getName(url.getPath()));
                                mediaFile.setMimeType(FilenameUtils.getExtension(url.getPath()));
                                mediaFileArrayList.add(mediaFile);
                              }
                            }
                          }
                        }
                        if (!photosJsonObject.isNull("paging")) {
                          JSONObject pagingJSONObject = photosJsonObject.getJSONObject("paging");
                          JSONObject cursorsPaginObject = pagingJSONObject.getJSONObject("cursors");
                          if (!cursorsPaginObject.isNull("after")) {
                            String albumAfter = cursorsPaginObject.getString("after");
                            if (!pagingJSONObject.isNull("next")) {
                              // Extra photo pages of an album are fetched fully, in a nested
                              // blocking loop, before the next album is handled.
                              mediaFileArrayList.addAll(fetchAlbumPhotosOf(albumId, albumAfter, albumName));
                            }
                          }
                        }
                      }
                    }
                  }
                }

                // Moves the cursor forward for the next iteration, or marks paging done when the
                // response gives no way to go on.
                if (!mePhotosJsonObject.isNull("paging")) {
                  JSONObject pagingJSONObject = mePhotosJsonObject.getJSONObject("paging");
                  JSONObject cursorsPaginObject = pagingJSONObject.getJSONObject("cursors");
                  if (!cursorsPaginObject.isNull("after")) {
                    String albumsAfter = cursorsPaginObject.getString("after");
                    if (!pagingJSONObject.isNull("next")) {
                      after[0] = albumsAfter;
                    } else {
                      dataCompleted[0] = true;
                    }
                  } else {
                    dataCompleted[0] = true;
                  }
                } else {
                  dataCompleted[0] = true;
                }
              } catch (Exception e) {
                // A parse failure stops the loop, so a bad page cannot cause the same request to
                // repeat forever.
                dataCompleted[0] = true;
                Timber.e(e, e.getMessage());
                e.printStackTrace();
              }
            }
          }
      );
      Bundle meParams = new Bundle();
      meParams.putString("pretty", "0");
      meParams.putString("fields", "id,name,count,photos{id,images}");
      meParams.putString("limit", "25");
      // The cursor from the previous response, or the starting cursor on the first pass, picks
      // which page is returned.
      meParams.putString("after", after[0]);
      requestMePhotos.setParameters(meParams);
      requestMePhotos.executeAndWait();
    } while (!dataCompleted[0]);

    return mediaFileArrayList;
  }

  /**
   * Fetches every page of one album's photos after the given cursor, 25 at a time. Each photo gets
   * the album id and name passed in, so results match those built from the nested album response.
   */
  private List<MediaFile> fetchAlbumPhotosOf(final String albumId, final String albumAfter,
      final String albumName) {
    // Holders the synchronous callback writes to. The loop goes on while dataCompleted[0] is
    // false.
    final Boolean[] dataCompleted = {false};
    final String[] after = {albumAfter};
    final List<MediaFile> mediaFileArrayList = new ArrayList<MediaFile>();
    do {
      GraphRequest requestMePhotos = GraphRequest.newGraphPathRequest(
          accessToken,
          "/" + albumId + "/photos",
          new GraphRequest.Callback() {
            @Override
            public void onCompleted(
                GraphResponse resp) {
              // Read outside the try, but a null response object only fails at the first use
              // inside it, which ends the loop.
              JSONObject albumPhotosJsonObject = resp.getJSONObject();
              try {
                if (albumPhotosJsonObject.has("data")) {
                  JSONArray albumDataJsonArray = albumPhotosJsonObject.getJSONArray("data");
                  for (int i = 0; i < albumDataJsonArray.length(); i++) {
                    JSONObject albumDataJsonObject = albumDataJsonArray.getJSONObject(i);
                    String photoId = albumDataJsonObject.getString("id");
                    if (albumDataJsonObject.has("images")) {
                      JSONArray imagessJsonArray = albumDataJsonObject.getJSONArray("images");
                      if (imagessJsonArray.length() > 0) {
                        String source = imagessJsonArray.getJSONObject(0).getString("source");
                        URL url = new URL(source);
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.setTitle(albumId);
                        mediaFile.setParentPath(albumName);
                        mediaFile.setDescription(photoId);
                        mediaFile.setStorageType(SocialMediaSource.FACEBOOK);
                        mediaFile.setThumbnail(source);
                        mediaFile.setKind(MediaFile.MediaKind.PHOTO);
                        mediaFile.setName(FilenameUtils.getName(url.getPath()));
                        mediaFile.setMimeType(FilenameUtils.getExtension(url.getPath()));
                        mediaFileArrayList.add(mediaFile);
                      }
                    }

                  }
                }
                if (!albumPhotosJsonObject.isNull("paging")) {
                  JSONObject albumPagingJsonObject = albumPhotosJsonObject.getJSONObject("paging");
                  JSONObject albumPaginObject = albumPagingJsonObject.getJSONObject("cursors");
                  if (!albumPaginObject.isNull("after")) {
                    String albumAfter = albumPaginObject.getString("after");
                    if (!albumPagingJsonObject.isNull("next")) {
                      // Setting only the cursor keeps the loop running, and the next request
                      // starts from this page's end.
                      after[0] = albumAfter;
                    } else {
                      dataCompleted[0] = true;
                    }
                  } else {
                    dataCompleted[0] = true;
                  }
                } else {
                  dataCompleted[0] = true;
                }
              } catch (Exception e) {
                // On any parse error the loop stops, and the photos collected so far are returned.
                dataCompleted[0] = true;
                Timber.e(e, e.getMessage());
                e.printStackTrace();
              }
            }
          }
      );
      Bundle params = new Bundle();
      params.putString("pretty", "0");
      params.putString("fields", "id,images");
      params.putString("limit", "25");
      // Only id and images are requested because the album id and name are already known from the
      // caller.
      params.putString("after", after[0]);
      requestMePhotos.setParameters(params);
      requestMePhotos.executeAndWait();
    } while (!dataCompleted[0]);

    return mediaFileArrayList;
  }

  /**
   * Pages through /{userId}/photos with the tagged type, 25 per request, from the cursor found in
   * the first photos response. Items are built the same way as in fetchMePhotosOf, with album
   * fields left null when the photo has no album.
   */
  private List<MediaFile> fetchTaggedPhotos(final String userId, final String fbAfter) {
    final Boolean[] dataCompleted = {false};
    final String[] after = {fbAfter};
    final List<MediaFile> mediaFileArrayList = new ArrayList<MediaFile>();
    do {
      GraphRequest requestMePhotos = GraphRequest.newGraphPathRequest(
          accessToken,
          "/" + userId + "/photos",
          new GraphRequest.Callback() {
            @Override
            public void onCompleted(
                GraphResponse resp) {
              JSONObject mePhotosJson = resp.getJSONObject();
              try {
                if (mePhotosJson.has("data")) {
                  JSONArray dataJsonArray = mePhotosJson.getJSONArray("data");
                  for (int i = 0; i < dataJsonArray.length(); i++) {
                    JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
                    String photoId = dataJsonObject.getString("id");
                    String albumId = null;
                    String albumName = null;
                    // The album object is optional, and when it is missing the item's title and
                    // parentPath stay null.
                    if (dataJsonObject.has("album")) {
                      JSONObject albumJsonObject = dataJsonObject.getJSONObject("album");
                      albumId = albumJsonObject.getString("id");
                      albumName = albumJsonObject.getString("name");
                    }
                    if (dataJsonObject.has("images")) {
                      JSONArray imagesJsonArray = dataJsonObject.getJSONArray("images");
                      if (imagesJsonArray.length() > 0) {
                        String source = imagesJsonArray.getJSONObject(0).getString("source");
                        URL url = new URL(source);
                        MediaFile mediaFile = new MediaFile();
                        mediaFile.setTitle(albumId);
                        mediaFile.setParentPath(albumName);
                        mediaFile.setDescription(photoId);
                        mediaFile.setStorageType(SocialMediaSource.FACEBOOK);
                        mediaFile.setThumbnail(source);
                        mediaFile.setKind(MediaFile.MediaKind.PHOTO);
                        mediaFile.setName(FilenameUtils.getName(url.getPath()));
                        mediaFile.setMimeType(FilenameUtils.getExtension(url.getPath()));
                        mediaFileArrayList.add(mediaFile);
                      }
                    }

                  }
                }
                // Same termination rule as the other page loops. Missing paging, a missing cursor
                // or a missing next link ends the loop.
                if (!mePhotosJson.isNull("paging")) {
                  JSONObject paginObject = mePhotosJson.getJSONObject("paging");
                  JSONObject cursorsPaginObject = paginObject.getJSONObject("cursors");
                  if (!cursorsPaginObject.isNull("after")) {
                    String photosAfter = cursorsPaginObject.getString("after");
                    if (!paginObject.isNull("next")) {
                      after[0] = photosAfter;
                    } else {
                      dataCompleted[0] = true;
                    }
                  } else {
                    dataCompleted[0] = true;
                  }
                } else {
                  dataCompleted[0] = true;
                }
              } catch (Exception e) {
                e.printStackTrace();
                Timber.e(e, e.getMessage());
                dataCompleted[0] = true;
              }
            }
          }
      );
      Bundle meParams = new Bundle();
      meParams.putString("pretty", "0");
      meParams.putString("fields", "id,album,images");
      // The first page came from the me request's photos field, while later pages are requested
      // here with the tagged type.
      meParams.putString("type", "tagged");
      meParams.putString("limit", "25");
      meParams.putString("after", after[0]);
      requestMePhotos.setParameters(meParams);
      requestMePhotos.executeAndWait();
    } while (!dataCompleted[0]);

    return mediaFileArrayList;
  }


  /**
   * Pages through /{userId}/videos with the uploaded type, 25 per request, starting after the
   * cursor from /me/videos/uploaded. Each video is mapped the same way as in
   * fetchUploadedVideosOf.
   */
  private List<MediaFile> fetchVideosOf(final String userId, final String fbAfter) {
    final Boolean[] dataCompleted = {false};
    final String[] after = {fbAfter};
    final List<MediaFile> mediaFileArrayList = new ArrayList<MediaFile>();
    do {
      GraphRequest requestMePhotos = GraphRequest.newGraphPathRequest(
          accessToken,
          "/" + userId + "/videos",
          new GraphRequest.Callback() {
            @Override
            public void onCompleted(
                GraphResponse resp) {
              JSONObject mePhotosJson = resp.getJSONObject();
              try {
                if (mePhotosJson.has("data")) {
                  JSONArray dataJsonArray = mePhotosJson.getJSONArray("data");
                  for (int index = 0; index < dataJsonArray.length(); index++) {
                    JSONObject dataJsonObject = dataJsonArray.getJSONObject(index);
                    String videoId = dataJsonObject.getString("id");
                    String videoUrl = dataJsonObject.getString("source");
                    dataJsonObject.getString("picture");
                    URL url = new URL(videoUrl);
                    MediaFile mediaFile = new MediaFile();
                    mediaFile.setTitle(null);
                    mediaFile.setParentPath(null);
                    mediaFile.setDescription(videoId);
                    // As on the first page, the playable source URL doubles as the thumbnail.
                    mediaFile.setThumbnail(videoUrl);
                    mediaFile.setStorageType(SocialMediaSource.FACEBOOK);
                    mediaFile.setKind(MediaFile.MediaKind.VIDEO);
                    mediaFile.setName(FilenameUtils.getName(url.getPath()));
                    mediaFile.setMimeType(FilenameUtils.getExtension(url.getPath()));
                    mediaFileArrayList.add(mediaFile);

                  }
                }

                // The loop continues only while each response offers both an after cursor and a
                // next link.
                if (!mePhotosJson.isNull("paging")) {
                  JSONObject paginObject = mePhotosJson.getJSONObject("paging");
                  JSONObject cursorsPaginObject = paginObject.getJSONObject("cursors");
                  if (!cursorsPaginObject.isNull("after")) {
                    String photosAfter = cursorsPaginObject.getString("after");
                    if (!paginObject.isNull("next")) {
                      after[0] = photosAfter;
                    } else {
                      dataCompleted[0] = true;
                    }
                  } else {
                    dataCompleted[0] = true;
                  }
                } else {
                  dataCompleted[0] = true;
                }
              } catch (Exception e) {

                Timber.e(e, e.getMessage());
                e.printStackTrace();
                dataCompleted[0] = true;
              }
            }
          }
      );
      Bundle meParams = new Bundle();
      meParams.putString("pretty", "0");
      meParams.putString("fields", "id,source,picture");
      // Asks for the uploaded type so later pages match the first page taken from
      // /me/videos/uploaded.
      meParams.putString("type", "uploaded");
      meParams.putString("limit", "25");
      meParams.putString("after", after[0]);
      requestMePhotos.setParameters(meParams);
      // Blocks until the callback has added this page and updated the cursor or the done flag.
      requestMePhotos.executeAndWait();
    } while (!dataCompleted[0]);

    return mediaFileArrayList;

  }


  /**
   * Scheme string identifying this provider's items.
   */
  @Override
  public String getScheme() {
    return "facebook";
  }

  /**
   * Must be called from the host activity's onActivityResult, or the login callbacks never fire.
   * It needs callbackManager, which exists only if the SDK was initialized at construction.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }
}
