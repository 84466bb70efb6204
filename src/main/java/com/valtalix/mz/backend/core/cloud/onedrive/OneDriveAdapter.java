/*
 * Connects the app's storage layer to a user's OneDrive through the Microsoft Graph client. Each
 * adapter operation (listing, sizing, folder creation, rename, move, delete, upload, download,
 * sharing) becomes a drive-item request. Every request is addressed through getRequestBuilder,
 * which picks the drive root for FileRootMetadata and otherwise the item's external id. Results
 * come back as FileMetadata from createFileMetadata, which builds scheme-prefixed URIs from the
 * parent path plus the item name. Most operations check isMounted first and answer through an
 * ISDCallback. Some, such as getInputStream, getThumbnailExternalFileUri, listAllChildren and the
 * private uploadFile, block the caller on a CountDownLatch until the asynchronous Graph callback
 * fires.
 */
package com.valtalix.mz.backend.core.cloud.onedrive;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;

import com.microsoft.graph.concurrency.ICallback;
import com.microsoft.graph.concurrency.IProgressCallback;
import com.microsoft.graph.core.ClientException;
import com.microsoft.graph.core.DefaultClientConfig;
import com.microsoft.graph.core.GraphErrorCodes;
import com.microsoft.graph.core.IClientConfig;
import com.microsoft.graph.extensions.Drive;
import com.microsoft.graph.extensions.DriveItem;
import com.microsoft.graph.extensions.Folder;
import com.microsoft.graph.extensions.GraphServiceClient;
import com.microsoft.graph.extensions.IDriveItemCollectionPage;
import com.microsoft.graph.extensions.IDriveItemRequestBuilder;
import com.microsoft.graph.extensions.IGraphServiceClient;
import com.microsoft.graph.extensions.ItemReference;
import com.microsoft.graph.extensions.Permission;
import com.microsoft.graph.extensions.ProfilePhoto;
import com.microsoft.graph.extensions.Thumbnail;
import com.microsoft.graph.extensions.ThumbnailSet;
import com.microsoft.graph.extensions.User;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.core.phone.FileCopyUtils;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.FetchedFilesEvent;
import com.valtalix.mz.backend.events.FolderSizeInfoEvent;
import com.valtalix.mz.backend.events.ImageSizeInfoEvent;
import com.valtalix.mz.backend.events.MountedSourceEvent;
import com.valtalix.mz.backend.events.ShareableFilePathEvent;
import com.valtalix.mz.backend.events.TestWritePermissionsEvent;
import com.valtalix.mz.backend.events.UsableFilePathEvent;
import com.valtalix.mz.backend.interfaces.IAdapter;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IFileDownloaderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.localytics.model.MemoryInfoModel;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.FileRootMetadata;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MemoryInformationEvent;
import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.FileAction;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.ui.utils.UriUtils;
import com.valtalix.mz.utils.AdapterUtils;
import com.valtalix.mz.utils.SystemUtils;
import onedrive.OneDriveAuthAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.QueuePriority;
import net.sjava.advancedasynctask.ThreadPriority;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Serves both the listing and the downloading adapter contracts. All state is held in the
 * authentication adapter, the Graph client built on it, and the single pending-mount callback.
 */
public class OneDriveAdapter implements IListableAdapter, IFileDownloaderAdapter {

  /**
   * Returned by getScheme and used as the scheme of every URI that createFileMetadata builds, so
   * all OneDrive metadata URIs share it.
   */
  public static final String SCHEME = "onedrive";
  /**
   * Sharing-link type passed to createLink in getShareableFileUri; in Graph, a "view" link grants
   * read-only access to whoever opens it.
   */
  private static final String SHARING_LINK_TYPE = "view";
  /**
   * Half a day: TimeUnit.DAYS.toMillis(1) is 86,400,000 ms, so this is 43,200,000 ms (12 hours),
   * reported through getStaleTime.
   */
  private static final long STALE_TIME = TimeUnit.DAYS.toMillis(1) / 2;
  /**
   * Graph path of the drive root, used in getItemReference when the move destination is a
   * FileRootMetadata rather than an item addressed by id.
   */
  private static final String ROOT_PATH = "/drive/root";

  /**
   * Non-null only while a mount is in progress. mount ignores new requests while it is set, and
   * both the success and failure paths of the login clear it after reporting, so the next mount
   * can start.
   */
  private ISDCallback<MountedSourceEvent> mMountedCallback;

  /**
   * Provides the client id and scopes for sign-in. It is the authentication provider for
   * mClientConfig, so every Graph request made through mClient depends on its session, and
   * isMounted reads that session directly.
   */
  private final OneDriveAuthAdapter mAuthenticationAdapter =
      new OneDriveAuthAdapter(BaseApp.getInstance()) {
        @Override
        public String getClientId() {
          return "YOUR_ONEDRIVE_CLIENT_ID";
        }

        // Files.ReadWrite covers the drive-item reads and writes, User.Read covers the getMe
        // profile fetch in mount, offline_access lets the session be renewed through refresh
        // tokens, and openid enables the sign-in itself.
        @Override
        public String[] getScopes() {
          return new String[] {
            "https://graph.microsoft.com/Files.ReadWrite",
            "https://graph.microsoft.com/User.Read",
            "offline_access",
            "openid"
          };
        }
      };

  /**
   * Java initializes fields in textual order, so mAuthenticationAdapter is already built here, and
   * mClient below can rely on this config being set.
   */
  private final IClientConfig mClientConfig =
      DefaultClientConfig.createWithAuthenticationProvider(mAuthenticationAdapter);

  /**
   * One client shared by every request in the adapter; all calls go through getMe().getDrive(), so
   * they always act on the signed-in user's own drive.
   */
  private final IGraphServiceClient mClient =
      new GraphServiceClient.Builder().fromConfig(mClientConfig).buildClient();

  /**
   * Tries to restore an earlier session without UI as soon as the adapter is created. The outcome
   * is only logged; callers find out whether it worked through isMounted.
   */
  public OneDriveAdapter() {
    mAuthenticationAdapter.loginSilent(
        new ICallback<Void>() {
          @Override
          public void success(Void aVoid) {
            Timber.d("One Drive logged in");
          }

          @Override
          public void failure(ClientException e) {
            Timber.d("One Drive failed logged in");
            e.printStackTrace();
          }
        });
  }

  @Override
  public String getScheme() {
    return SCHEME;
  }

  /**
   * Turns the asynchronous content download into a blocking call, so it must not run on the main
   * thread. The result is null if the request fails, if building it throws, or if the wait is
   * interrupted.
   */
  @Override
  public InputStream getInputStream(IFileMetadata fileMetadata) {
    // Each call keeps its own result holder and latch, so concurrent calls do not share a stream.
    InputStream[] returnedStream = {null};
    // A count of one is enough, because exactly one of success, failure or the catch below
    // releases it.
    CountDownLatch responseLatch = new CountDownLatch(1);
    // Building or sending the request can throw before any callback is registered. The catch then
    // releases the latch itself, so the await below does not hang.
    try {
      getRequestBuilder(fileMetadata)
          .getContent()
          .buildRequest()
          .get(
              new ICallback<InputStream>() {
                @Override
                public void success(InputStream stream) {
                  // On success the stream is kept for the waiting caller. On failure only the latch
                  // is released, so the caller receives null.
                  returnedStream[0] = stream;
                  responseLatch.countDown();
                }

                @Override
                public void failure(ClientException ex) {
                  ex.printStackTrace();
                  responseLatch.countDown();
                }
              });
    } catch (Exception e) {
      Timber.e(e, e.getMessage());
      responseLatch.countDown();
    }
    // Wait until the asynchronous request has answered.
    try {
      responseLatch.await();
    } catch (InterruptedException e) {
      Timber.e(e, e.getMessage());
    }
    // Holds the stream from success; in every other path it stays null.
    return returnedStream[0];
  }

  @Override
  public long getStaleTime() {
    return STALE_TIME;
  }

  /**
   * Needs no network call: mounted means only that the authentication adapter still holds a valid
   * session.
   */
  @Override
  public boolean isMounted() {
    return mAuthenticationAdapter.hasValidSession();
  }

  /**
   * Graph item ids are stored as the metadata's external id, and that is the identity this adapter
   * uses for requests.
   */
  @Override
  public String getId(IFileMetadata fileMetadata) {
    return fileMetadata.getExternalId();
  }

  @Override
  public boolean requiresInternetConnection() {
    return true;
  }

  /**
   * The local thumbnail URI is just the file's own scheme URI; the actual image address comes from
   * getThumbnailExternalFileUri.
   */
  @Override
  public Uri getThumbnailFileUri(IFileMetadata fileMetadata) {
    return fileMetadata.getUri();
  }

  /**
   * Asks Graph for the item with its thumbnails expanded and blocks until the answer arrives. The
   * item is addressed by external id directly rather than through getRequestBuilder, so a root
   * metadata goes through this same id lookup.
   */
  @Override
  public Uri getThumbnailExternalFileUri(IFileMetadata fileMetadata) {
    CountDownLatch loginLatch = new CountDownLatch(1);
    Uri[] returnedUri = {null};

    mClient
        .getMe()
        .getDrive()
        .getItems(fileMetadata.getExternalId())
        .buildRequest()
        .expand("thumbnails")
        .get(
            new ICallback<DriveItem>() {
              @Override
              public void success(DriveItem result) {

                // Only the first thumbnail set on the current page is used, and from it the large
                // size. No collection, a null or empty page or no large size leaves the result null.
                List<ThumbnailSet> currentPage =
                    result.thumbnails == null ? null : result.thumbnails.getCurrentPage();
                if (currentPage != null && !currentPage.isEmpty() && currentPage.get(0).large != null) {
                  Thumbnail thumbnail = currentPage.get(0).large;
                  Uri uri = Uri.parse(thumbnail.url);
                  returnedUri[0] = uri;
                }
                // Released on every success, including when no large thumbnail was found, so the
                // caller never waits beyond the response.
                loginLatch.countDown();
              }

              @Override
              public void failure(ClientException e) {
                // Logs the app-side URI rather than the Graph id, to match the failure with the
                // file the UI asked about.
                Timber.d("Failed for %s", fileMetadata.getUri().toString());
                e.printStackTrace();
                loginLatch.countDown();
              }
            });

    // Block until the thumbnail request has completed.
    try {
      loginLatch.await();
    } catch (InterruptedException e) {
      Timber.e(e, e.getMessage());
      e.printStackTrace();
    }

    // Null when the request failed, the item had no usable thumbnail, or the wait was interrupted.
    return returnedUri[0];
  }

  @Override
  public InputStream getThumbnailStream(IFileMetadata fileMetadata) {
    return null;
  }

  @Override
  public void getThumbnail(Uri fileMetadataUri, OutputStream outputStream) {}

  /**
   * Runs the interactive login against the given activity, then fetches the user profile on a
   * background task before reporting. Each accepted mount ends in exactly one onSuccess or
   * onError. A call made while another mount is pending is dropped without any callback.
   */
  @Override
  public void mount(
      String id,
      Activity activity,
      MemorySource memorySource,
      ISDCallback<MountedSourceEvent> eventISDCallback) {

    // Guards against overlapping logins: only the first caller's callback is stored and used until
    // that attempt finishes.
    if (mMountedCallback == null) {
      mMountedCallback = eventISDCallback;
      mAuthenticationAdapter.login(
          activity,
          new ICallback<Void>() {
            @Override
            public void success(Void aVoid) {
              // The profile request below is the blocking get, so it is moved onto the thread pool
              // instead of running on the login callback's thread.
              new AdvancedAsyncTask<Void, Void, User>(QueuePriority.HIGH, ThreadPriority.HIGH) {
                @Override
                protected User doInBackground(Void... params) {
                  try {
                    // Checks the session again after login; a missing session or a ClientException
                    // both yield null, which onPostExecute reports as a mount error.
                    return isMounted() ? mClient.getMe().buildRequest().get() : null;
                  } catch (ClientException e) {
                    Timber.e(e, e.getMessage());
                    return null;
                  }
                }

                @Override
                protected void onPostExecute(User user) {
                  super.onPostExecute(user);

                  // A null user means either the session check or the profile request failed; both
                  // are reported with the generic mounting message.
                  if (user == null) {
                    eventISDCallback.onError(
                        new Error(
                            BaseApp.getContext().getResources().getString(R.string.error_mounting),
                            id,
                            memorySource));
                  } else {
                    ProfilePhoto photo = user.photo;

                    // The mounted information carries the display name and the user principal
                    // name, with an empty string as its third value.
                    eventISDCallback.onSuccess(
                        new MountedSourceEvent(
                            id,
                            memorySource,
                            new MountedInformation(
                                user.displayName, user.userPrincipalName, "")));
                  }

                  // Cleared only after the callback has run, so a mount requested from inside that
                  // callback would still be ignored.
                  mMountedCallback = null;
                }
              }.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
            }

            @Override
            public void failure(ClientException e) {
              Timber.e(e, e.getMessage());
              e.printStackTrace();

              // An authentication failure is reported as a credential error so the user can tell
              // it apart from other login failures; every other ClientException gets the mounting
              // error.
              if (e.isError(GraphErrorCodes.AuthenticationFailure)) {
                eventISDCallback.onError(
                    new Error(
                        BaseApp.getContext().getResources().getString(R.string.error_credential),
                        id,
                        memorySource));
              } else {
                eventISDCallback.onError(
                    new Error(
                        BaseApp.getContext().getResources().getString(R.string.error_mounting),
                        id,
                        memorySource));
              }

              mMountedCallback = null;
            }
          });
    }
  }

  /**
   * Reports the drive's used and total quota bytes; without a session it fails at once with the
   * not-connected message and sends no request.
   */
  @Override
  public void getMemoryInformation(
      String id, ISDCallback<MemoryInformationEvent> callback) {
    if (!isMounted()) {
      callback.onError(
          new Error(BaseApp.getContext().getString(R.string.error_source_not_connected), id));
    } else {
      mClient
          .getMe()
          .getDrive()
          .buildRequest()
          .get(
              new ICallback<Drive>() {
                @Override
                public void success(Drive drive) {
                  // The catch turns problems while reading the response into the memory-info
                  // error; a null quota, for example, throws a NullPointerException here.
                  try {
                    callback.onSuccess(
                        new MemoryInformationEvent(
                            id,
                            new MemoryInformation(drive.quota.used, drive.quota.total)));
                  } catch (Exception e) {
                    callback.onError(
                        new Error(BaseApp.getContext().getString(R.string.error_memory_info), id));
                  }
                }

                @Override
                public void failure(ClientException ex) {
                  Timber.e(ex, ex.getMessage());
                  callback.onError(
                      new Error(BaseApp.getContext().getString(R.string.error_memory_info), id));
                }
              });
    }
  }

  /**
   * Only asks the authentication adapter to log out. No other adapter state is reset, and the
   * callback gets null on success.
   */
  @Override
  public void unmount(ISDCallback<Void> callback) {
    mAuthenticationAdapter.logout(
        new ICallback<Void>() {
          @Override
          public void success(Void aVoid) {
            callback.onSuccess(null);
          }

          @Override
          public void failure(ClientException ex) {
            Timber.e(ex, ex.getMessage());
            ex.printStackTrace();
            callback.onError(ErrorFactory.getInstance().getUnmountGenericError());
          }
        });
  }

  /**
   * Unboxes driveItem.size, so an item with no size reported throws a NullPointerException here;
   * getSizeInfo calls it only for non-folder items.
   */
  public long getTotalFolderSize(DriveItem driveItem) {
    return driveItem.size;
  }

  /**
   * Lists the item's children and tallies folders, files, and the total bytes of the files from
   * the returned page, sending no recursive requests.
   */
  @Override
  public void getSizeInfo(
      String id, IFileMetadata fileMetadata, ISDCallback<FolderSizeInfoEvent> callback) {
    if (!isMounted()) {
      callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(id));

    } else {
      getRequestBuilder(fileMetadata)
          .getChildren()
          .buildRequest()
          .get(
              new ICallback<IDriveItemCollectionPage>() {
                // The counters live in the anonymous callback instance, so each getSizeInfo call
                // starts from zero and calls never share totals.
                long totalSize = 0;
                long foldercount = 0;
                long filecount = 0;

                @Override
                public void success(IDriveItemCollectionPage iDriveItemCollectionPage) {
                  List<DriveItem> currentPage = iDriveItemCollectionPage.getCurrentPage();
                  for (DriveItem driveItem : currentPage) {
                    // Subfolders only add to the folder count; their contents are not sized. For
                    // example, children of a 100-byte file, a 50-byte file and one folder give
                    // totalSize 150, foldercount 1 and filecount 2.
                    if (driveItem.folder != null) {
                      foldercount++;
                    } else {
                      totalSize += getTotalFolderSize(driveItem);
                      filecount++;
                    }
                  }

                  callback.onSuccess(new FolderSizeInfoEvent(id, totalSize, foldercount, filecount));
                }

                @Override
                public void failure(ClientException ex) {
                  Timber.e(ex, ex.getMessage());
                  ex.printStackTrace();
                  // Any Graph failure is reported with the list-files error, whatever its code.
                  callback.onError(ErrorFactory.getInstance().getListFilesGenericError());
                }
              });
    }
  }

  /**
   * Sends no request: it reports the metadata's stored size with width and height both 0.
   */
  @Override
  public void getImageResolution(
      String id, IFileMetadata fileMetadata, ISDCallback<ImageSizeInfoEvent> callback) {
    long width = 0;
    long height = 0;
    callback.onSuccess(new ImageSizeInfoEvent(id, fileMetadata.getSize(), width, height));
  }

  /**
   * Tells callers this source is not offered as a destination, even though uploadFile and moveFile
   * exist.
   */
  @Override
  public boolean isDestinationAble() {
    return false;
  }

  /**
   * Returns the given item followed by all its descendants, gathered by blocking requests, so it
   * must run off the main thread. It returns null when not mounted and a partial list after a
   * failed request or an interrupted wait.
   */
  @Override
  public List<IFileMetadata> listAllChildren(IFileMetadata fileMetadata) {
    ArrayList<IFileMetadata> files = new ArrayList<>();
    if (!isMounted()) {
      return null;
    } else {
      // The starting item is always the first element, ahead of its children.
      files.add(fileMetadata);
      // Asks DataManager to refresh its cached listing of this item when expired; the result is
      // ignored and only the cache update matters.
      DataManager.getInstance()
          .listFiles(
              fileMetadata,
              SortField.NAME,
              SortOrder.ASCENDING,
              false,
              CacheFetchPolicy.UPDATE_IF_EXPIRED,
              new ISDCallback<FetchedFilesEvent>() {
                @Override
                public void onSuccess(FetchedFilesEvent response) {}

                @Override
                public void onError(Error error) {}
              });

      // Children are appended by the asynchronous callback, which this call waits for. Folders are
      // descended into through getAllFolderChildren, and each child's cache is refreshed as well.
      CountDownLatch childrenLatch = new CountDownLatch(1);
      getRequestBuilder(fileMetadata)
          .getChildren()
          .buildRequest()
          .get(
              new ICallback<IDriveItemCollectionPage>() {
                @Override
                public void success(IDriveItemCollectionPage iDriveItemCollectionPage) {
                  try {
                  List<DriveItem> currentPage = iDriveItemCollectionPage.getCurrentPage();
                  for (DriveItem driveItem : currentPage) {
                    // Each child's URI is the parent URI plus the child's name, so the URI path
                    // mirrors the folder hierarchy.
                    IFileMetadata metadata =
                        createFileMetadata(fileMetadata.getUri(), driveItem);
                    DataManager.getInstance()
                        .listFiles(
                            metadata,
                            SortField.NAME,
                            SortOrder.ASCENDING,
                            false,
                            CacheFetchPolicy.UPDATE_IF_EXPIRED,
                            new ISDCallback<FetchedFilesEvent>() {
                              @Override
                              public void onSuccess(FetchedFilesEvent response) {}

                              @Override
                              public void onError(Error error) {}
                            });
                    files.add(metadata);

                    // Descends depth first, so a folder's contents come right after it. For
                    // example, item A holding folder B (with file c) and file d yields [A, B, c,
                    // d].
                    if (driveItem.folder != null) {
                      files.addAll(getAllFolderChildren(metadata));
                    }
                  }
                  } finally {
                    childrenLatch.countDown();
                  }
                }

                @Override
                public void failure(ClientException e) {
                  Timber.e(e, e.getMessage());
                  childrenLatch.countDown();
                }
              });

      try {
        // If interrupted, the method returns whatever the callback had appended by then.
        childrenLatch.await();
      } catch (InterruptedException e) {
        Timber.e(e, e.getMessage());
      }
      return files;
    }
  }

  /**
   * Copying within OneDrive is not offered; the callback always gets the operation-not-available
   * error.
   */
  @Override
  public void copyFile(
      AdvancedAsyncTask asyncTask,
      IFileMetadata srcFileMetadata,
      IFileMetadata destinationFileMetadata,
      ISDCallback<IFileMetadata> callback,
      IProgressListener progressListener,
      AppCompatActivity activity) {
    callback.onError(ErrorFactory.getInstance().getOperationNotAvailable());
  }

  /**
   * Always creates a folder called name under the given item. fileAction does not change what is
   * created; it only decides whether analytics are tagged.
   */
  @Override
  public void createFile(
      IFileMetadata fileMetadata,
      String name,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity,
      FileAction fileAction) {
    if (!isMounted()) {
      callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));

    } else {
      DriveItem newFolder = new DriveItem();
      newFolder.name = name;
      // Setting the folder facet is what makes Graph create a folder rather than an empty file.
      newFolder.folder = new Folder();
      getRequestBuilder(fileMetadata)
          .getChildren()
          .buildRequest()
          .post(
              newFolder,
              new ICallback<DriveItem>() {
                @Override
                public void success(DriveItem driveItem) {
                  // The new metadata's URI is the parent's URI plus the created item's name, with
                  // the id and dates that Graph returned.
                  callback.onSuccess(createFileMetadata(fileMetadata.getUri(), driveItem));
                  // Only NEW_FOLDER actions are tagged, and only after the callback has already
                  // been given the result.
                  if (fileAction == FileAction.NEW_FOLDER) {
                    LocalyticsManager localyticsManager = LocalyticsManager.getInstance();
                    String source =
                        localyticsManager.getMemorySource(MemorySource.ONEDRIVE);
                    localyticsManager.tagActionNewFolder(source);
                  }
                }

                @Override
                public void failure(ClientException e) {
                  Timber.e(e, e.getMessage());
                  e.printStackTrace();
                  // ItemNotFound here means the parent item no longer exists on the drive.
                  if (e.isError(GraphErrorCodes.ItemNotFound)) {
                    callback.onError(
                        ErrorFactory.getInstance().getOriginalFileNotExistsError());
                  } else {
                    callback.onError(ErrorFactory.getInstance().getFileCreateGenericError());
                  }
                }
              });
    }
  }

  /**
   * Provides a local file URI for the item, reusing a complete temp copy when there is one and
   * otherwise downloading the content into that temp file.
   */
  @Override
  public void getUsableFileUri(
      String id, IFileMetadata fileMetadata, ISDCallback<UsableFilePathEvent> callback) {
    if (!isMounted()) {
      callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(id));
    } else {

      // Reuse a cached copy only if it is complete; otherwise discard it.
      File tempFile = AdapterUtils.getInstance().getTempFile(this, fileMetadata);
      if (tempFile.exists() && tempFile.length() > 0) {
        // Complete means the byte length equals the metadata size. A 2048-byte item with a
        // 2048-byte temp file is reused; a 1000-byte leftover is deleted and fetched again.
        if (tempFile.length() == fileMetadata.getSize()) {
          callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(tempFile)));
          return;
        } else {
          tempFile.delete();
        }
      }

      if (tempFile != null && tempFile.exists() && tempFile.length() > 0) {
        callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(tempFile)));
        return;
      }
      getRequestBuilder(fileMetadata)
          .getContent()
          .buildRequest()
          .get(
              new ICallback<InputStream>() {
                @Override
                public void success(InputStream inputStream) {
                  // Writing the stream to disk is handed to a background task, which also sends
                  // the success or error callback.
                  copyStream(inputStream, tempFile, callback, id, fileMetadata);
                }

                @Override
                public void failure(ClientException e) {
                  Timber.e(e, e.getMessage());
                  e.printStackTrace();
                  // With no network the failure is reported as a download error; otherwise it is
                  // reported as a file-URI error.
                  if (!SystemUtils.getInstance().isNetworkAvailable())
                    callback.onError(
                        ErrorFactory.getInstance().getFileDownloadGenericError(id));
                  else callback.onError(ErrorFactory.getInstance().getFileUriGenericError(id));
                }
              });
    }
  }

  /**
   * Renames through a PATCH that carries only the new name, then reports metadata rebuilt under
   * the same parent path.
   */
  @Override
  public void renameFile(
      IFileMetadata fileMetadata,
      String newName,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity) {
    if (!isMounted()) {
      callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
      return;

    } else {
      // Only name is set on this DriveItem, so the PATCH leaves the item's other properties as
      // they are.
      DriveItem newDriveItem = new DriveItem();
      newDriveItem.name = newName;
      try {
        getRequestBuilder(fileMetadata)
            .buildRequest()
            .patch(
                newDriveItem,
                new ICallback<DriveItem>() {
                  @Override
                  public void success(DriveItem driveItem) {
                    // Image and video thumbnails cached by Picasso under the old thumbnail URI are
                    // evicted, so the renamed file does not keep showing a stale entry.
                    if (fileMetadata.getType() == FileType.IMAGE
                        || fileMetadata.getType() == FileType.VIDEO) {
                      Picasso.with(BaseApp.getContext())
                          .invalidate(DataManager.getInstance().getThumbnailFileUri(fileMetadata));
                    }
                    // The new URI is the old one with its last segment removed, plus the returned
                    // name. For example, path /Photos/a.jpg renamed to b.jpg becomes
                    // /Photos/b.jpg.
                    callback.onSuccess(
                        createFileMetadata(
                            UriUtils.getInstance().removeLastPathSegment(fileMetadata.getUri()),
                            driveItem));
                  }

                  @Override
                  public void failure(ClientException e) {
                    Timber.e(e, e.getMessage());
                    e.printStackTrace();
                    callback.onError(
                        ErrorFactory.getInstance().getFileRenameGenericError(null));
                  }
                });
      } catch (ClientException e) {
        Timber.e(e, e.getMessage());
        e.printStackTrace();
        if (e.isError(GraphErrorCodes.ItemNotFound)) {
          callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
        } else {
          callback.onError(ErrorFactory.getInstance().getFileRenameGenericError(null));
        }
      }
    }
  }

  /**
   * Passes on only the destination metadata, the stream, the listener, the callback and the task;
   * the local file, name, action, presumed byte count and activity are not used by this adapter.
   */
  @Override
  public void uploadFile(
      AdvancedAsyncTask asyncTask,
      File localSourceFile,
      IFileMetadata localDestinationMetadata,
      IFileMetadata destinationFileMetadata,
      String name,
      FileAction fileAction,
      InputStream destinationInputStream,
      long presumedBytes,
      IProgressListener progressListener,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity) {

    uploadFile(
        localDestinationMetadata,
        destinationFileMetadata,
        destinationInputStream,
        progressListener,
        callback,
        asyncTask);
  }

  /**
   * Deletes the item by id. Cancellation of the task is checked before sending and before each
   * callback, so a cancelled task may get no callback at all.
   */
  @Override
  public void deleteFile(
      AdvancedAsyncTask asyncTask,
      IFileMetadata fileMetadata,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity) {

    if (!isMounted()) {
      callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
    } else {
      // A task already cancelled sends no request and gets no callback.
      if (!asyncTask.isCancelled()) {
        getRequestBuilder(fileMetadata)
            .buildRequest()
            .delete(
                new ICallback<Void>() {
                  @Override
                  public void success(Void aVoid) {
                    if (!asyncTask.isCancelled()) {
                      callback.onSuccess(fileMetadata);
                    }
                  }

                  @Override
                  public void failure(ClientException e) {
                    Timber.e(e, e.getMessage());
                    if (!asyncTask.isCancelled()) {
                      e.printStackTrace();
                      // A missing item counts as deleted, so deleting an item that is already gone
                      // still reports success.
                      if (e.isError(GraphErrorCodes.ItemNotFound)) {
                        callback.onSuccess(fileMetadata);
                      } else {
                        callback.onError(
                            ErrorFactory.getInstance().getFileDeletionGenericError(null));
                      }
                    }
                  }
                });
      }
    }
  }

  /**
   * Moves an item by re-parenting it in place, without copying. The destination must resolve to an
   * item with an external id or be the root.
   */
  @Override
  public void moveFile(
      AdvancedAsyncTask asyncTask,
      IFileMetadata srcFileMetadata,
      IFileMetadata destinationFileMetadata,
      ISDCallback<IFileMetadata> callback,
      IProgressListener progressListener,
      AppCompatActivity appCompatActivity) {

    if (!isMounted()) {
      callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
    } else {
      final IFileMetadata destination;
      // A destination without an external id is looked up in DataManager's records by URI; if no
      // record exists, the move fails with the copy error before any request is sent.
      if (destinationFileMetadata.getExternalId() == null) {
        final IFileMetadata existingMetadata =
            DataManager.getInstance().queryExistingFile(destinationFileMetadata.getUri());

        if (existingMetadata != null) {
          destination = existingMetadata;
        } else {
          callback.onError(ErrorFactory.getInstance().getFileCopyGenericError());
          return;
        }

      } else {
        destination = destinationFileMetadata;
      }

      // The moved item's new URI is built under the destination's URI, so it reflects its new
      // location.
      final Uri uri = destination.getUri();
      // The PATCH body carries only parentReference. For example, moving /A/x.txt to folder /B
      // yields metadata with path /B/x.txt and the same Graph id.
      getRequestBuilder(srcFileMetadata)
          .buildRequest()
          .patch(
              getItemWithNewParent(destination),
              new ICallback<DriveItem>() {
                @Override
                public void success(DriveItem driveItem) {
                  if (!asyncTask.isCancelled()) {
                    callback.onSuccess(createFileMetadata(uri, driveItem));
                  }
                }

                @Override
                public void failure(ClientException e) {
                  Timber.e(e, e.getMessage());
                  if (!asyncTask.isCancelled()) {
                    e.printStackTrace();
                    if (e.isError(GraphErrorCodes.ItemNotFound)) {
                      callback.onError(
                          ErrorFactory.getInstance().getOriginalFileNotExistsError());
                    } else {
                      callback.onError(ErrorFactory.getInstance().getFileMoveGenericError());
                    }
                  }
                }
              });
    }
  }

  /**
   * Sends no request and always reports that the location is writable.
   */
  @Override
  public void testWritePermissions(
      String id,
      IFileMetadata fileMetadata,
      ISDCallback<TestWritePermissionsEvent> callback,
      AppCompatActivity appCompatActivity) {
    callback.onSuccess(new TestWritePermissionsEvent(id));
  }

  @Override
  public void copyContact(
      AdvancedAsyncTask asyncTask,
      String id,
      int nrOfContacts,
      IFileMetadata destinationFileMetadata,
      ISDCallback<IFileMetadata> callback,
      AppCompatActivity appCompatActivity,
      Service service) {}

  /**
   * Combines the drive quota with DataManager's detail for the OneDrive root. An exception
   * anywhere in building the result, including inside DataManager, is reported as
   * operation-not-available.
   */
  @Override
  public void getMemoryInformationAndDetail(ISDCallback<MemoryInfoModel> callback) {
    if (!isMounted()) {
      callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));

    } else {
      mClient
          .getMe()
          .getDrive()
          .buildRequest()
          .get(
              new ICallback<Drive>() {
                @Override
                public void success(Drive drive) {
                  try {
                    callback.onSuccess(
                        new MemoryInfoModel(
                            drive.quota.used,
                            drive.quota.total,
                            DataManager.getInstance()
                                .getMemorySourceInformationDetatils(
                                    DataManager.getInstance()
                                        .getRootForMemorySource(MemorySource.ONEDRIVE))));
                  } catch (Exception e) {
                    callback.onError(ErrorFactory.getInstance().getOperationNotAvailable());
                  }
                }

                @Override
                public void failure(ClientException ex) {
                  callback.onError(ErrorFactory.getInstance().getOperationNotAvailable());
                }
              });
    }
  }

  @Override
  public void refreshPermissionFlag() {}

  /**
   * Copies the download into tempFile on the thread pool and calls the callback from that
   * background thread. Both streams are closed in every path.
   */
  private void copyStream(
      InputStream inputStream,
      File tempFile,
      ISDCallback<UsableFilePathEvent> callback,
      String id,
      IFileMetadata fileMetadata) {
    new AdvancedAsyncTask<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        OutputStream oos = null;
        try {
          // createNewFile does nothing if the file exists, and FileOutputStream truncates it
          // anyway, so old content is never mixed with new.
          tempFile.createNewFile();
          oos = new FileOutputStream(tempFile);
          IOUtils.copy(inputStream, oos);
          callback.onSuccess(new UsableFilePathEvent(id, fileMetadata, Uri.fromFile(tempFile)));
        } catch (IOException e) {
          Timber.e(e, e.getMessage());
          // The partial file is removed on an IO error so that no incomplete copy stays behind for
          // a later getUsableFileUri call.
          tempFile.delete();
          e.printStackTrace();
          callback.onError(ErrorFactory.getInstance().getCopyStreamGenericError(id));

        } finally {
          IOUtils.closeQuietly(inputStream);
          IOUtils.closeQuietly(oos);
        }

        // The Boolean result is not used by anything; the outcome travels only through the
        // callback.
        return null;
      }
    }.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
  }

  /**
   * Lists the item's direct children across all result pages and gives the raw callback an
   * ArrayList of IFileMetadata, or an error.
   */
  @Override
  public void listFiles(IFileMetadata fileMetadata, ISDCallback callback) {
    if (isMounted()) {
      getRequestBuilder(fileMetadata)
          .getChildren()
          .buildRequest()
          .get(
              new ICallback<IDriveItemCollectionPage>() {
                @Override
                public void success(IDriveItemCollectionPage iDriveItemCollectionPage) {
                  ArrayList<IFileMetadata> files = new ArrayList<>();
                  IDriveItemCollectionPage page = iDriveItemCollectionPage;
                  // Follows next-page links until none remain. For example, 250 children split
                  // into pages of 200 and 50 take two iterations and one extra blocking request.
                  while (page != null) {
                    List<DriveItem> currentPage = page.getCurrentPage();
                    for (DriveItem driveItem : currentPage) {
                      files.add(createFileMetadata(fileMetadata.getUri(), driveItem));
                    }
                    // Further pages are fetched with the blocking request on the callback thread.
                    try {
                      page =
                          page.getNextPage() != null
                              ? page.getNextPage().buildRequest().get()
                              : null;
                    } catch (ClientException e) {
                      // A failing later page is routed through the same error mapping as the first
                      // request; items gathered from earlier pages are dropped.
                      failure(e);
                      return;
                    }
                  }
                  callback.onSuccess(files);
                }

                @Override
                public void failure(ClientException e) {
                  Timber.e(e, e.getMessage());
                  e.printStackTrace();
                  // Errors are mapped in a fixed order: item not found first, then no network,
                  // then the generic listing error.
                  if (e.isError(GraphErrorCodes.ItemNotFound)) {
                    callback.onError(
                        ErrorFactory.getInstance().getOriginalFileNotExistsError());
                  } else if (!SystemUtils.getInstance().isNetworkAvailable()) {
                    callback.onError(ErrorFactory.getInstance().getNetWorkError());
                  } else {
                    callback.onError(ErrorFactory.getInstance().getListFilesGenericError());
                  }
                }
              });
    } else {
      callback.onError(ErrorFactory.getInstance().getSourceNotConnectedError(null));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {}

  /**
   * Every item is treated as shareable; getShareableFileUri is what can fail.
   */
  @Override
  public boolean isShareable(IFileMetadata fileMetadata) {
    return true;
  }

  /**
   * Creates a view sharing link for the item and reports its web URL. This needs a network
   * request, and a session is checked first.
   */
  @Override
  public void getShareableFileUri(
      String id,
      final IFileMetadata fileMetadata,
      final ISDCallback<ShareableFilePathEvent> callback) {
    if (!isMounted()) {
      callback.onError(
          new Error(
              BaseApp.getContext().getString(R.string.error_source_not_connected), id, fileMetadata));

    } else {
      getRequestBuilder(fileMetadata)
          .getCreateLink(SHARING_LINK_TYPE, null)
          .buildRequest()
          .post(
              new ICallback<Permission>() {
                @Override
                public void success(Permission permission) {
                  // Only a non-empty link URL is reported; a response without one triggers neither
                  // onSuccess nor onError.
                  if (permission.link != null && !StringUtils.isEmpty(permission.link.webUrl)) {
                    callback.onSuccess(
                        new ShareableFilePathEvent(
                            id, fileMetadata, Uri.parse(permission.link.webUrl)));
                  }
                }

                @Override
                public void failure(ClientException ex) {
                  Timber.e(ex, ex.getMessage());
                  ex.printStackTrace();
                  callback.onError(
                      new Error(
                          BaseApp.getContext().getString(R.string.error_fetching_link_to_share),
                          id,
                          fileMetadata));
                }
              });
    }
  }

  /**
   * Converts a Graph item into FileMetadata whose URI is the parent's path plus the item name
   * under this scheme. Folders are typed by the folder facet and files by name extension, with
   * missing size counted as 0.
   */
  private IFileMetadata createFileMetadata(Uri parentFileMetadataUri, DriveItem driveItem) {
    // The parent's scheme is not copied; getScheme is always used, and appendPath adds the name as
    // one encoded segment. For example, parent path /Docs and name report.pdf give path
    // /Docs/report.pdf.
    Uri fileUri =
        new Uri.Builder()
            .scheme(getScheme())
            .path(parentFileMetadataUri.getPath())
            .appendPath(driveItem.name)
            .build();

    String title = driveItem.name;
    // driveItem.size is a boxed Long, so a missing size becomes 0 instead of failing on unboxing.
    long size = driveItem.size != null ? driveItem.size : 0;
    long dateCreated = 0;
    Date dCreatedDate = driveItem.createdDateTime.getTime();
    if (dCreatedDate != null) {
      dateCreated = dCreatedDate.getTime();
    }
    long dateModified = 0;
    Date dModifiedDate = driveItem.lastModifiedDateTime.getTime();
    if (dModifiedDate != null) {
      dateModified = dModifiedDate.getTime();
    }
    // queryTime is always stored as 0 for items built here.
    long queryTime = 0;
    FileType fileType;
    // The folder facet decides folders; for files the extension comes from FilenameUtils, so
    // "photo.jpg" gives "jpg" and a name without a dot gives an empty extension.
    if (driveItem.folder != null) {
      fileType = FileType.FOLDER;
    } else {
      String extension = FilenameUtils.getExtension(driveItem.name);
      fileType = FileType.fromExtension(extension);
    }
    // The favorite flag is looked up by the freshly built URI, so an item's flag follows its path:
    // after a rename or move it is looked up under the new URI.
    boolean isFavorite = DataManager.getInstance().isFavorite(fileUri);
    final String externalId = driveItem.id;

    return new FileMetadata(
        fileUri,
        title,
        size,
        dateCreated,
        dateModified,
        queryTime,
        fileType,
        isFavorite,
        externalId,
        false,
        null);
  }

  /**
   * Central routing for every item request: the root metadata maps to the drive root, and any
   * other metadata maps to the item with its external id.
   */
  private IDriveItemRequestBuilder getRequestBuilder(IFileMetadata fileMetadata) {
    return (fileMetadata instanceof FileRootMetadata
        ? mClient.getMe().getDrive().getRoot()
        : mClient.getMe().getDrive().getItems(fileMetadata.getExternalId()));
  }

  /**
   * Synchronized on the adapter, so one instance runs one upload at a time. The caller's thread is
   * held until Graph answers the content PUT. Progress is forwarded only while the task is not
   * cancelled.
   */
  private synchronized void uploadFile(
      IFileMetadata srcFileMetadata,
      IFileMetadata destinationFileMetadata,
      InputStream destinationInputStream,
      IProgressListener progressListener,
      ISDCallback<IFileMetadata> callback,
      AdvancedAsyncTask asyncTask) {
    try {
      // Keeps the upload synchronous until the request reports back.
      CountDownLatch loginLatch = new CountDownLatch(1);
      // The whole source stream is read into memory first, so the file's full size must fit in the
      // heap.
      byte[] fileContents = IOUtils.toByteArray(destinationInputStream);
      // The uploaded item's name is the last path segment of the source metadata URI.
      String realFileName = srcFileMetadata.getUri().getLastPathSegment();
      // The content is PUT to the child that byId addresses with realFileName under the
      // destination item; the returned DriveItem becomes the reported metadata.
      getRequestBuilder(destinationFileMetadata)
          .getChildren()
          .byId(realFileName)
          .getContent()
          .buildRequest()
          .put(
              fileContents,
              new IProgressCallback<DriveItem>() {
                @Override
                public void progress(long current, long max) {
                  if (!asyncTask.isCancelled()) {
                    progressListener.onProgressChange(current, max);
                  }
                }

                @Override
                public void success(DriveItem driveItem) {
                  // The latch is released before the callback runs, so the waiting thread may
                  // continue while onSuccess is still executing.
                  loginLatch.countDown();
                  if (!asyncTask.isCancelled()) {
                    callback.onSuccess(
                        createFileMetadata(destinationFileMetadata.getUri(), driveItem));
                  }
                }

                @Override
                public void failure(ClientException ex) {
                  Timber.e(ex, ex.getMessage());
                  loginLatch.countDown();
                  if (!asyncTask.isCancelled()) {
                    callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
                  }
                }
              });
      loginLatch.await();
    } catch (IOException | InterruptedException e) {
      // A cancelled task gets no error report for read failures or interruptions.
      if (!asyncTask.isCancelled()) {
        Timber.e(e, e.getMessage());
        e.printStackTrace();
        callback.onError(ErrorFactory.getInstance().getFileUploadGenericError());
      }
    }
  }

  /**
   * Streams the item's content into destinationFile on the thread pool, passing the expected size,
   * the listener and the task to FileCopyUtils. It checks no session first, so an unmounted
   * adapter surfaces as a request failure.
   */
  @Override
  public void downloadFile(
      AdvancedAsyncTask asyncTask,
      IFileMetadata fileMetadata,
      File destinationFile,
      IProgressListener progressListener,
      ISDCallback<IFileMetadata> callback) {

    getRequestBuilder(fileMetadata)
        .getContent()
        .buildRequest()
        .get(
            new ICallback<InputStream>() {
              @Override
              public void success(final InputStream inputStream) {
                new AdvancedAsyncTask<Void, Void, Void>() {
                  @Override
                  protected Void doInBackground(Void... params) {

                    try {
                      FileCopyUtils.getInstance()
                          .copyInputStreamToFile(
                              inputStream,
                              destinationFile,
                              fileMetadata.getSize(),
                              progressListener,
                              asyncTask);
                      // Success is reported only if the task was not cancelled during the copy.
                      if (!asyncTask.isCancelled()) {
                        callback.onSuccess(fileMetadata);
                      }
                    } catch (IOException e) {
                      if (!asyncTask.isCancelled()) {
                        Timber.e(e, e.getMessage());
                        e.printStackTrace();
                        callback.onError(
                            ErrorFactory.getInstance().getFileDownloadGenericError(null));
                      }
                    }

                    return null;
                  }
                }.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
              }

              @Override
              public void failure(ClientException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                // ItemNotFound means the source vanished; it is reported separately from other
                // download failures.
                if (e.isError(GraphErrorCodes.ItemNotFound)) {
                  callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
                } else {
                  callback.onError(
                      ErrorFactory.getInstance().getFileDownloadGenericError(null));
                }
              }
            });
  }

  /**
   * Moves an item to another source in three steps: download it to destinationFile, upload that
   * file through the destination adapter, then delete the OneDrive original. The source is deleted
   * only after the upload succeeds, so a failed upload leaves it in place.
   */
  @Override
  public void downloadUploadDeleteFile(
      AdvancedAsyncTask asyncTask,
      AppCompatActivity activity,
      IFileMetadata srcFileMetadata,
      IFileMetadata mDestinationFileMetadata,
      IAdapter mDestinationAdapter,
      File destinationFile,
      IProgressListener downLoadProgressListener,
      IProgressListener uploadLoadProgressListener,
      ISDCallback<IFileMetadata> callback) {

    getRequestBuilder(srcFileMetadata)
        .getContent()
        .buildRequest()
        .get(
            new ICallback<InputStream>() {
              @Override
              public void success(final InputStream inputStream) {
                new AdvancedAsyncTask<Void, Void, Void>() {
                  @Override
                  protected Void doInBackground(Void... params) {

                    try {
                      FileCopyUtils.getInstance()
                          .copyInputStreamToFile(
                              inputStream,
                              destinationFile,
                              srcFileMetadata.getSize(),
                              downLoadProgressListener,
                              asyncTask);
                      // Uploading is skipped entirely when the download was cancelled, and no
                      // callback is sent in that case.
                      if (!asyncTask.isCancelled()) {

                        // The upload goes through AdapterUtils with the destination adapter, so
                        // destination-specific rules live there and not here.
                        AdapterUtils.getInstance()
                            .uploadFile(
                                asyncTask,
                                mDestinationAdapter,
                                srcFileMetadata,
                                mDestinationFileMetadata,
                                destinationFile,
                                activity,
                                uploadLoadProgressListener,
                                new ISDCallback<IFileMetadata>() {
                                  @Override
                                  public void onSuccess(IFileMetadata response) {
                                    // Catches exceptions thrown while building or sending the
                                    // delete request, mapping them to the deletion error.
                                    try {
                                      getRequestBuilder(srcFileMetadata)
                                          .buildRequest()
                                          .delete(
                                              new ICallback<Void>() {
                                                @Override
                                                public void success(Void aVoid) {
                                                  if (!asyncTask.isCancelled()) {
                                                    // The caller receives the uploaded item's metadata
                                                    // from the destination, not the deleted source.
                                                    callback.onSuccess(response);
                                                  }
                                                }

                                                @Override
                                                public void failure(ClientException e) {
                                                  Timber.e(e, e.getMessage());
                                                  if (!asyncTask.isCancelled()) {
                                                    e.printStackTrace();
                                                    if (e.isError(GraphErrorCodes.ItemNotFound)) {
                                                      // If the source is already gone, the move still
                                                      // counts as done, but this path reports
                                                      // srcFileMetadata instead of the uploaded metadata.
                                                      callback.onSuccess(srcFileMetadata);
                                                    } else {
                                                      callback.onError(
                                                          ErrorFactory.getInstance()
                                                              .getFileDeletionGenericError(null));
                                                    }
                                                  }
                                                }
                                              });
                                    } catch (Exception e) {
                                      callback.onError(
                                          ErrorFactory.getInstance()
                                              .getFileDeletionGenericError(null));
                                    }
                                  }

                                  @Override
                                  public void onError(Error error) {
                                    // Any upload error is replaced with the generic upload error,
                                    // so the destination's own error details do not reach the
                                    // caller.
                                    callback.onError(
                                        ErrorFactory.getInstance()
                                            .getFileUploadGenericError());
                                  }
                                });
                      }
                    } catch (IOException e) {
                      if (!asyncTask.isCancelled()) {
                        Timber.e(e, e.getMessage());
                        e.printStackTrace();
                        callback.onError(
                            ErrorFactory.getInstance().getFileDownloadGenericError(null));
                      }
                    }

                    return null;
                  }
                }.executeOnExecutor(AdvancedAsyncTask.getThreadPoolExecutor());
              }

              @Override
              public void failure(ClientException e) {
                Timber.e(e, e.getMessage());
                e.printStackTrace();
                if (e.isError(GraphErrorCodes.ItemNotFound)) {
                  callback.onError(ErrorFactory.getInstance().getOriginalFileNotExistsError());
                } else {
                  callback.onError(
                      ErrorFactory.getInstance().getFileDownloadGenericError(null));
                }
              }
            });
  }

  /**
   * A DriveItem with only parentReference set, so PATCHing it moves the item without changing its
   * name or content.
   */
  private DriveItem getItemWithNewParent(IFileMetadata destinationFileMetadata) {
    DriveItem driveItem = new DriveItem();
    driveItem.parentReference = getItemReference(destinationFileMetadata);
    return driveItem;
  }

  /**
   * Root is referenced by the fixed drive path, because it is addressed as the root rather than by
   * an item id; every other destination is referenced by its external id.
   */
  private ItemReference getItemReference(IFileMetadata fileMetadata) {
    ItemReference itemReference = new ItemReference();
    if (fileMetadata instanceof FileRootMetadata) {
      itemReference.path = ROOT_PATH;
    } else {
      itemReference.id = fileMetadata.getExternalId();
    }
    return itemReference;
  }

  /**
   * Synchronous, depth-first listing of every descendant of a folder, used by listAllChildren.
   * Each child also gets a DataManager cache refresh. A failed request is only logged, so that
   * folder adds nothing.
   */
  private List<IFileMetadata> getAllFolderChildren(IFileMetadata parentMetadata) {
    final ArrayList<IFileMetadata> files = new ArrayList<>();
    ICallback<IDriveItemCollectionPage> pageCallback =
            new ICallback<IDriveItemCollectionPage>() {
              @Override
              public void success(IDriveItemCollectionPage iDriveItemCollectionPage) {
                List<DriveItem> currentPage = iDriveItemCollectionPage.getCurrentPage();
                for (DriveItem driveItem : currentPage) {
                  final IFileMetadata metadata =
                      createFileMetadata(parentMetadata.getUri(), driveItem);
                  files.add(metadata);
                  DataManager.getInstance()
                      .listFiles(
                          metadata,
                          SortField.NAME,
                          SortOrder.ASCENDING,
                          false,
                          CacheFetchPolicy.UPDATE_IF_EXPIRED,
                          new ISDCallback<FetchedFilesEvent>() {
                            @Override
                            public void onSuccess(FetchedFilesEvent response) {}

                            @Override
                            public void onError(Error error) {}
                          });

                  // Recursion depth follows the folder nesting, with one blocking request per
                  // folder visited.
                  if (driveItem.folder != null) files.addAll(getAllFolderChildren(metadata));
                }
              }

              @Override
              public void failure(ClientException e) {
                Timber.e(e, e.getMessage());
              }
            };
    // The children are fetched with the blocking request, so the list is filled before it returns.
    try {
      // The blocking get's result is passed straight to success, so the callback body runs on this
      // thread before files is returned.
      pageCallback.success(getRequestBuilder(parentMetadata).getChildren().buildRequest().get());
    } catch (ClientException e) {
      // The same callback object handles the failure, which only logs it, so the method returns
      // what it has, possibly an empty list.
      pageCallback.failure(e);
    }
    return files;
  }
}
