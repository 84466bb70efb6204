/*
 * Connects the app to a user's photo albums through the Picasa Web Albums data API as a read-only
 * source, listing albums and photos as SocialMediaItem objects and downloading single items into
 * the app's files directory. Mounting runs in steps: mount opens the account picker,
 * onMessageEvent receives activity results from the event bus, and OnTokenAcquired stores the
 * "lh2" token and answers the pending mount callback. fetchFiles needs that token and pages
 * through albums, then through each album's photos, with getAlbums and getPhotos. The account
 * name, token, pending callback and activity are instance state shared across these steps, and the
 * constructor restores the account name and token saved by earlier mounts. Most other interface
 * operations do nothing or return null or false.
 */
package com.valtalix.mz.backend.core.socialMedia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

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
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.CompletedFileTransferEvent;
import com.valtalix.mz.backend.events.OnActivityResultEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.IFileSocialMediaFileFetchAdapter;
import com.valtalix.mz.backend.interfaces.IProgressListener;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.adapter.IFileDownloaderAdapter;
import com.valtalix.mz.backend.interfaces.adapter.IListableAdapter;
import com.valtalix.mz.backend.localytics.LocalyticsManager;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.MemoryDetailAndInformation;
import com.valtalix.mz.backend.model.MemoryInformation;
import com.valtalix.mz.backend.model.MountedInformation;
import com.valtalix.mz.backend.model.SocialMediaFetchEventComplete;
import com.valtalix.mz.backend.model.SocialMediaItem;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PicasaAdapter implements
		IListableAdapter,
		IFileDownloaderAdapter,
		IFileSocialMediaFileFetchAdapter {

	private static final int REQUEST_AUTHORIZATION = 5001;
	/**
	 * Both request codes are matched in onMessageEvent; activity results carrying any other code
	 * are ignored there.
	 */
	private static final int REQUEST_ACCOUNT_PICKER = 5000;

	public static final String SCHEME = "picasa";
	private Activity mActivity;
	private AccountManager mAccountManager;
	/**
	 * Set by mount and set back to null once a success or failure has been reported, so each mount
	 * attempt is answered at most once on those paths.
	 */
	private ISDCallback<MountedInformation> mMountedCallback;

	private static final String[] SCOPES = { "https://www.googleapis.com/auth/drive.photos.readonly" };
	private GoogleAccountCredential mCredential;
	/**
	 * Used as the user id in every feed URL; filled from the restored credential here and replaced
	 * when the account picker returns a name.
	 */
	String selectedAccountName;
	Account selectedAccount;

	private String TAG = PicasaAdapter.class.getCanonicalName();
	/**
	 * Restored from preferences by loadAuth, set by OnTokenAcquired, and cleared by unmount or by
	 * a forbidden reply in fetchFiles; an empty value makes fetchFiles fail and isMounted return
	 * false.
	 */
	private String authToken;

	/**
	 * Counts re-entries of downloadFile after a failure; with the "retry <= 0" checks a download
	 * is retried at most once, and the count is reset to 0 after the final failure or after
	 * downloadFromUrl succeeds. It is shared by every download made through this instance.
	 */
	private int retry = 0;

	public PicasaAdapter() {
		mCredential = buildSession();
		if (mCredential != null) {
			selectedAccountName = mCredential.getSelectedAccountName();
			selectedAccount = mCredential.getSelectedAccount();
		}

		// The account manager requests the "lh2" token during mount and invalidates it when the
		// service answers forbidden.
		mAccountManager = (AccountManager) BaseApp.getContext().getSystemService(Context.ACCOUNT_SERVICE);
		// Registration lets onMessageEvent receive the OnActivityResultEvent posted for the picker
		// and authorization screens.
		EventBus.getDefault().register(this);
	}

	/////////////////////////////////////////////////////
	// interface implementations to react
	/////////////////////////////////////////////////////

	@Override
	public void copyContact(AdvancedAsyncTask asyncTask, String id, int numberOfContacts, IFileMetadata destinationFileMetadata, ISDCallback<IFileMetadata> callback) {
		// N-A
	}

	@Override
	public void copyFile(AdvancedAsyncTask asyncTask, IFileMetadata from, IFileMetadata to,
						 ISDCallback<IFileMetadata> callback) {
		// N-A
	}

	@Override
	public void createFile(IFileMetadata to, String name, ISDCallback<IFileMetadata> callback) {
		// N-A
	}

	@Override
	public void deleteFile(AdvancedAsyncTask asyncTask, IFileMetadata file, ISDCallback<IFileMetadata> callback) {
		// N-A
	}

	@Override
	public void downloadFile(AdvancedAsyncTask asyncTask,IFileMetadata file, File destination,
							 IProgressListener listener, ISDCallback<IFileMetadata> callback) {
		// N-A
	}

	@Override
	public String getId(IFileMetadata file) {
		return null;
	}

	@Override
	public void listFiles(IFileMetadata file, ISDCallback callback) {
		// N-A
	}

	@Override
	public void mount(final Activity activity, final ISDCallback<MountedInformation> callback) {
		try {
			// Callback and activity are stored first because the answer arrives later through
			// onMessageEvent and OnTokenAcquired, which both read these fields.
			mMountedCallback = callback;
			mActivity = activity;


			// Only accounts of type "com.google" are offered; the picker result comes back as an
			// OnActivityResultEvent with REQUEST_ACCOUNT_PICKER.
			Intent intent = AccountPicker.newChooseAccountIntent(
					null, null, new String[] { "com.google" }, false, null, null, null, null);

			activity.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
		} catch (Exception e) {
			mMountedCallback.onError(ErrorFactory.getMountGenericError());
		}
	}

	@Override
	public void fetchFiles(ISDCallback<SocialMediaFetchEventComplete> callback) {

		List<SocialMediaItem> socialMediaItemsBackList = new ArrayList<SocialMediaItem>();

		// A null or empty token fails at once with a backup error and no network request is made.
		if (StringUtils.isEmpty(authToken)) {
			callback.onError(ErrorFactory.getBackupError());
		} else {
			PicasawebService picasaService = new PicasawebService("com.valtalix.mz");
			picasaService.setUserToken(authToken);

			try {
				// Albums are listed first, then each album's photos are fetched one album at a
				// time, so the result keeps album order.
				List<AlbumEntry> albums = getAlbums(selectedAccountName, picasaService);

				for (AlbumEntry album : albums) {
					List<PhotoEntry> photos = getPhotos(selectedAccountName, album, picasaService);

					if (photos != null && photos.size() > 0) {
						for (PhotoEntry photo : photos) {
							photo.getMediaSource();
							List<MediaContent> contents = photo.getMediaContents();

							// Photos with null contents are skipped, and an empty contents list
							// matches neither branch below, so it is skipped as well.
							if (contents != null) {
								// A single media content is treated as a photo; the extension
								// comes from the URL path, so a path ending in "IMG_1.jpg" gives
								// "jpg".
								if (contents.size() == 1) {
									String pictureUrl = photo.getMediaContents()
											.get(0).getUrl();
									URL url = new URL(pictureUrl);

									SocialMediaItem socialMediaItem = new SocialMediaItem();
									socialMediaItem.setAlbumId(album.getId());
									socialMediaItem.setAlbumName(album.getName());
									socialMediaItem.setId(photo.getId());
									socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.PICASA);
									socialMediaItem.setUrl(url.toString());
									socialMediaItem.setType(SocialMediaItem.TYPE.PHOTO);
									socialMediaItem.setName(photo.getTitle().getPlainText());
									socialMediaItem.setExtension(FilenameUtils.getExtension(url.getPath()));
									socialMediaItemsBackList.add(socialMediaItem);
								} else if (contents.size() > 1) {
									String pictureUrl = photo.getMediaContents()
											.get(0).getUrl();
									String videoUrl = photo.getMediaContents()
											.get(1).getUrl();
									URL url = new URL(pictureUrl);
									URL videoURL = new URL(videoUrl);

									SocialMediaItem socialMediaItem = new SocialMediaItem();
									socialMediaItem.setAlbumId(album.getId());
									socialMediaItem.setAlbumName(album.getName());
									socialMediaItem.setId(photo.getId());
									socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.PICASA);
									socialMediaItem.setUrl(videoURL.toString());
									socialMediaItem.setType(SocialMediaItem.TYPE.VIDEO);
									socialMediaItem.setName(photo.getTitle().getPlainText());
									socialMediaItem.setExtension(FilenameUtils.getExtension(videoURL.getPath()));
									socialMediaItemsBackList.add(socialMediaItem);
								}
							}
						}
					}
				}

				callback.onSuccess(new SocialMediaFetchEventComplete(socialMediaItemsBackList));
			} catch (ServiceForbiddenException e) {
				mAccountManager.invalidateAuthToken("com.google", authToken);
				authToken = null;
				PreferencesManager.setGooglePhotosAuthToken(null);
				callback.onError(ErrorFactory.getBackupError());
			} catch (IOException e) {
				callback.onError(ErrorFactory.getBackupError());
				e.printStackTrace();
			} catch (ServiceException e) {
				// Any other service error is reported as a backup error.
				callback.onError(ErrorFactory.getBackupError());
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				callback.onError(ErrorFactory.getBackupError());
			}
		}
	}

	@Override
	public void downloadFile(String backupName, AdvancedAsyncTask asyncTask, SocialMediaItem message, IFileMetadata destinationMetadata,
							 ISDCallback<IFileMetadata> callback) {

		final String name = message.getName();
		// path uses the raw name, while fullPath uses the URI string with spaces encoded, so "My
		// Photo.jpg" becomes "My%20Photo.jpg".
		final String path = destinationMetadata.getUri().getPath() + File.separator + message.getName();
		final String fullPath = destinationMetadata.getUri().toString() + File.separator + name.replaceAll(" ", "%20");

		// Looks up an existing file at the destination; the result may be null, which forces a
		// download below.
		IFileMetadata file = DataManager.getInstance().getFile(destinationMetadata,
				path, fullPath);

		// Bytes are written into the app's internal files directory under the item name, not
		// straight to the destination.
		File downloadPath = BaseApp.getContext().getFilesDir();
		File newFile = new File(downloadPath, message.getName());

		// A name such as "../x" resolves outside the files directory and is rejected with a backup
		// error before any connection is opened.
		if (!isInsideDirectory(downloadPath, newFile)) {
			callback.onError(ErrorFactory.getBackupError());
			return;
		}

		// When the task is already cancelled the method returns without calling the callback.
		if (!asyncTask.isCancelled()) {
			try {
				URL url = new URL(message.getUrl());
				URLConnection conection = url.openConnection();

				// The connect timeout is 300000 ms, that is five minutes.
				conection.setConnectTimeout(300000);
				conection.connect();

				// getContentLength returns -1 when the server sends no length, which never equals
				// the size of an existing file.
				int lenghtOfFile = conection.getContentLength();

				// skip the download when an equally sized file already exists
				if (file != null && file.getSize() == lenghtOfFile) {
					// In this branch the callback is not called; completion is announced only
					// through the CompletedFileTransferEvent carrying backupName and the file
					// type.
					EventBus.getDefault().post(new CompletedFileTransferEvent(backupName, file.getType()));
				} else {
					downloadFromUrl(asyncTask, conection, callback, lenghtOfFile, newFile);
				}
			} catch (IOException e) {
				// First failure (retry 0) sets retry to 1 and re-enters once; a second failure
				// finds retry 1, resets it to 0 and reports a backup error when the network is
				// available, otherwise a network error.
				if (retry <= 0) {
					retry++;
					downloadFile(backupName, asyncTask, message, destinationMetadata, callback);
				} else {
					retry = 0;
					if (SystemUtils.isNetworkAvailable()) {
						callback.onError(ErrorFactory.getBackupError());
					} else {
						callback.onError(ErrorFactory.getNetWorkError());
					}
				}
			} catch (Exception e) {
				// Other exceptions get a single re-entry while the network is reported available,
				// then reset the count and report a network or backup error.
				if (retry <= 0 && SystemUtils.isNetworkAvailable()) {
					retry++;
					downloadFile(backupName, asyncTask, message, destinationMetadata, callback);
				} else {
					retry = 0;
					callback.onError(SystemUtils.isNetworkAvailable()
							? ErrorFactory.getBackupError() : ErrorFactory.getNetWorkError());
				}
				e.printStackTrace();
			}
		}
	}

	private static boolean isInsideDirectory(File base, File file) {
		try {
			// Canonical paths resolve ".." and symbolic links; the trailing separator stops a
			// sibling such as "/data/files2/x" from matching the base "/data/files".
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside the directory.
			return false;
		}
	}

	@Override
	public long getStaleTime() {
		return 0;
	}

	@Override
	public String getScheme() {
		return SCHEME;
	}

	@Override
	public void getMemoryInformation(ISDCallback<MemoryInformation> callback) {
		// N-A
	}

	@Override
	public void getMemoryInformationAndDetail(ISDCallback<MemoryDetailAndInformation> callback) {
		// N-A
	}

	@Override
	public InputStream getInputStream(IFileMetadata file) {
		return null;
	}

	@Override
	public void getThumbnail(Uri source, OutputStream destination) {
		// N-A
	}

	@Override
	public Uri getThumbnailFileUri(IFileMetadata file) {
		return null;
	}

	@Override
	public Uri getThumbnailExternalFileUri(IFileMetadata file) {
		return null;
	}

	@Override
	public InputStream getThumbnailStream(IFileMetadata file){
		return null;
	}

	@Override
	public void getShareableFileUri(IFileMetadata file, ISDCallback<Uri> callback) {
		// N-A
	}

	@Override
	public String getShareableFileMimeType(IFileMetadata file) {
		return null;
	}

	@Override
	public void getUsableFileUri(IFileMetadata file, ISDCallback<Uri> callback) {
		// N-A
	}

	@Override
	public boolean isDestinationAble() {
		return false;
	}

	@Override
	public boolean isMounted() {
		// Mounted only when a credential exists, an account name is selected and a non-empty token
		// is held.
		return mCredential != null && !StringUtils.isEmpty(mCredential.getSelectedAccountName()) && !StringUtils.isEmpty(authToken);
	}

	@Override
	public boolean isShareable(IFileMetadata file) {
		return false;
	}

	@Override
	public void moveFile(AdvancedAsyncTask asyncTask, IFileMetadata from, IFileMetadata to, ISDCallback<IFileMetadata> callback) {
		// N-A
	}

	@Override
	public void renameFile(IFileMetadata file, String newName, ISDCallback<IFileMetadata> callback) {
		// N-A
	}

	@Override
	public boolean requiresInternetConnection() {
		return false;
	}

	@Override
	public void testWritePermissions(IFileMetadata downloadPath, ISDCallback<IFileMetadata> callback) {
		// N-A
	}

	@Override
	public void unmount(ISDCallback<Void> callback) {
		// Clears the token and account name in memory and in preferences but keeps the credential
		// object, then reports success with null.
		authToken = null;

		if (mCredential != null) {
			mCredential.setSelectedAccountName(null);
		}
		PreferencesManager.setGooglePhotosAccountName(null);
		PreferencesManager.setGooglePhotosAuthToken(null);

		callback.onSuccess(null);
	}

	@Override
	public void uploadFile(AdvancedAsyncTask asyncTask, File file, IFileMetadata destinationFile, IFileMetadata source, String destinationUri, InputStream inputStream, long inputStreamLength, IProgressListener listener, ISDCallback<IFileMetadata> callback) {
		// N-A
	}

	/////////////////////////////////////////////////////
	// authentication and settings handler.
	/////////////////////////////////////////////////////
	private GoogleAccountCredential buildSession() {
		// Builds an OAuth2 credential for SCOPES with exponential back-off, then loadAuth fills in
		// the saved account.
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
				BaseApp.getContext(), Arrays.asList(SCOPES))
				.setBackOff(new ExponentialBackOff());

		loadAuth(credential);

		return credential;
	}

	private void loadAuth(GoogleAccountCredential credential) {
		String accountName = PreferencesManager.getGooglePhotosAccountName();
		credential.setSelectedAccountName(accountName);
		// Sets the authToken field as a side effect, which is how the constructor restores a
		// previous mount.
		authToken = PreferencesManager.getGooglePhotosAuthToken();
	}

	/////////////////////////////////////////////////////
	// listeners to react back at activity results.
	/////////////////////////////////////////////////////
	private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

		/**
		 * Occurs when the account manager answers the token request.
		 */
		@Override
		public void run(AccountManagerFuture<Bundle> result) {
			try {
				// getResult throws when the request was cancelled or failed; the catch below turns
				// that into a cancelled-authorization error.
				Bundle b = result.getResult();
				// An "intent" in the bundle means the user must first grant access; its result
				// returns as REQUEST_AUTHORIZATION and onMessageEvent then requests the token
				// again.
				if (b.containsKey("intent")) {
					Intent intent = b.getParcelable("intent");
					int flags = intent.getFlags();

					// FLAG_ACTIVITY_NEW_TASK is removed because a new-task launch would not return
					// a result to startActivityForResult.
					flags = flags & ~Intent.FLAG_ACTIVITY_NEW_TASK;
					intent.setFlags(flags);

					mActivity.startActivityForResult(intent, REQUEST_AUTHORIZATION);
				} else if (b.containsKey("authtoken")) {
					authToken = b.getString("authtoken");

					// An empty token answers nothing, so the mount callback stays pending.
					if (!StringUtils.isEmpty(authToken)) {
						PreferencesManager.setGooglePhotosAuthToken(authToken);
						LocalyticsManager.getInstance().tagSocialMediaLoginEvent(SocialMediaMemorySource.PICASA, true);
						mMountedCallback.onSuccess(new MountedInformation(mCredential.getSelectedAccountName()));
						mMountedCallback = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				// The null check avoids a second answer when the callback was already used or
				// cleared.
				if (mMountedCallback != null) {
					LocalyticsManager.getInstance().tagSocialMediaLoginEvent(SocialMediaMemorySource.PICASA, false);
					mMountedCallback.onError(ErrorFactory.getCanceledAuthorizationError());
					mMountedCallback = null;
					mActivity = null;
				}
			}
		}
	}

	/**
	 * Handle the results of the account picker and the authorization screen:
	 * 1- Authorized (user accepts auth)
	 * 2- Unauthorized (user rejects auth)
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onMessageEvent(OnActivityResultEvent event) {
		// Runs on a background thread because of ThreadMode.BACKGROUND, and the token callback is
		// posted from here.
		int requestCode = event.getRequestCode();
		int resultCode = event.getResultCode();
		Intent data = event.getResultData();

		switch (requestCode) {
			case REQUEST_AUTHORIZATION:
				// A non-OK authorization result does nothing here, leaving the mount callback
				// pending.
				if (resultCode == Activity.RESULT_OK) {
					// Token type "lh2" is requested for the photo feed service. The account used
					// is the one currently selected in the credential.
					mAccountManager.getAuthToken(mCredential.getSelectedAccount(), "lh2", null,
							mActivity, new OnTokenAcquired(), null);
				}

				break;
			case REQUEST_ACCOUNT_PICKER:
				if (resultCode == Activity.RESULT_OK && data != null
						&& data.getExtras() != null) {

					final String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

					if (accountName != null) {
						// Saved so that a later constructor restores this account through
						// loadAuth.
						PreferencesManager.setGooglePhotosAccountName(accountName);

						// Setting the name lets the credential resolve the Account that
						// getAuthToken uses just below.
						mCredential.setSelectedAccountName(accountName);

						// Keeps the field used in feed URLs in step with the chosen account.
						selectedAccountName = accountName;

						mAccountManager.getAuthToken(mCredential.getSelectedAccount(), "lh2", null,
								mActivity, new OnTokenAcquired(), null);

					} else {
						// The picker returned no account name, so the mount fails with a
						// credential error and the pending state is cleared.
						LocalyticsManager.getInstance().tagSocialMediaLoginEvent(SocialMediaMemorySource.PICASA, false);
						mMountedCallback.onError(ErrorFactory.getCredentialError());
						mMountedCallback = null;
						mActivity = null;
					}
				} else {
					// Cancelled picker or missing result data fails the mount as a cancelled
					// authorization.
					LocalyticsManager.getInstance().tagSocialMediaLoginEvent(SocialMediaMemorySource.PICASA, false);
					mMountedCallback.onError(ErrorFactory.getCanceledAuthorizationError());
					mMountedCallback = null;
					mActivity = null;
				}
				break;
		}
	}


	/**
	 * The user id is appended directly to this prefix to form the feed URL.
	 */
	private static final String GOOGLE_PHOTOS_API_PREFIX = "https://picasaweb.google.com/data/feed/api/user/";

	/**
	 * Get a list of all albums for the userId using the given PicasawebService.
	 *
	 * @param userId the user ID
	 * @param service the PicasawebService instance
	 * @return a list of all albums for the given user
	 * @throws IOException if a problem occured during talking to the Picasa Web
	 *         Albums data API
	 * @throws ServiceException if the service
	 *           reports an error
	 */
	public List<AlbumEntry> getAlbums(String userId, PicasawebService service)
			throws IOException, ServiceException {
		// Pages are requested from start-index 1 in blocks of 1000 until a page comes back short;
		// 2500 albums give pages of 1000, 1000 and 500 at indexes 1, 1001 and 2001, and exactly
		// 1000 albums cost one more request that returns 0 entries.
		String albumUrl = GOOGLE_PHOTOS_API_PREFIX + userId;
		List<GphotoEntry> entries = null;
		List<AlbumEntry> albums = new ArrayList<AlbumEntry>();

		int startIndex = 1;
		int increment = 1000;
		List<GphotoEntry> stepResult;

		do {
			URL feedUrl = new URL (albumUrl + "?kind=album&start-index=" + startIndex +
					"&max-results=" + increment);

			UserFeed userFeed = getFeed(service, feedUrl, UserFeed.class);
			stepResult = userFeed.getEntries();

			// The first page's list becomes the accumulator and later pages are appended to it.
			if (entries == null) {
				entries = stepResult;
			} else {
				entries.addAll(stepResult);
			}

			startIndex += increment;

		} while (stepResult.size() >= (increment));

		for (GphotoEntry g : entries) {
			// Each generic entry is wrapped as an AlbumEntry so callers get album accessors.
			AlbumEntry ae = new AlbumEntry(g);
			albums.add(ae);
		}

		return albums;
	}

	/**
	 * Fetch a feed of the specified type and check for Service Exceptions.
	 *
	 * @param <T> the type of the feed
	 * @param service the PicasawebService instance to access the photos
	 * @param feedHref the url to fetch
	 * @param feedClass the type of the feed
	 *
	 * @return a feed of the type passed in
	 * @throws IOException if a problem occurred during talking to the Picasa Web
	 *         Albums data API
	 * @throws ServiceException if the service
	 *           reports an error
	 */
	public <T extends GphotoFeed> T getFeed(PicasawebService service, URL feedHref,
											Class<T> feedClass) throws IOException, ServiceException {
		// Thin wrapper that passes the feed class through to the service, which parses the reply
		// into that type.
		return service.getFeed(feedHref, feedClass);
	}

	/**
	 * Get a list of all photos contained in the given album for the
	 * given userId using the given PicasawebService.
	 *
	 * @param userId the user ID
	 * @param album the album
	 * @param service the PicasawebService instance
	 * @return a list of all photos contained in the given album for the
	 *         given userId
	 * @throws IOException if a problem occurred during talking to the
	 *         Picasa Web Albums data API
	 * @throws ServiceException if the service
	 *         reports an error
	 */
	public List<PhotoEntry> getPhotos(String userId, AlbumEntry album, PicasawebService service)
			throws IOException, ServiceException {
		// The album id is a full id string; only the part from "albumid" on is appended, so
		// ".../user/x/albumid/123" adds "albumid/123". An id without "albumid" makes indexOf
		// return -1 and substring throw.
		String albumUrl = GOOGLE_PHOTOS_API_PREFIX + userId
				+ "/" + album.getId().substring(album.getId().indexOf("albumid"));
		List<PhotoEntry> photos = new ArrayList<PhotoEntry>();
		List<GphotoEntry> entries = null;

		// Same 1-based paging in blocks of 1000 as getAlbums, ending on the first short page.
		int startIndex = 1;
		int increment = 1000;
		List<GphotoEntry> stepResult;

		do {
			URL feedUrl = new URL (albumUrl + "?start-index=" + startIndex +
					"&max-results=" + increment);

			AlbumFeed feed = service.getFeed(feedUrl, AlbumFeed.class);
			stepResult = feed.getEntries();

			if (entries == null) {
				entries = stepResult;
			} else {
				entries.addAll(stepResult);
			}

			startIndex += increment;

		} while (stepResult.size() >= (increment));

		for (GphotoEntry g : entries) {
			// Each generic entry is wrapped as a PhotoEntry so fetchFiles can read media contents
			// and titles.
			PhotoEntry pe = new PhotoEntry(g);
			photos.add(pe);
		}

		return photos;
	}

	public void downloadFromUrl(AdvancedAsyncTask asyncTask, URLConnection conection, ISDCallback<IFileMetadata> callback, int lenghtOfFile, File destination) throws IOException {
		// download the file
		InputStream input = conection.getInputStream();
		OutputStream output = null;
		try {
			output = new FileOutputStream(destination);

			// The buffer size is chosen by SystemUtils from the reported length, which may be -1.
			byte data[] = new byte[SystemUtils.getBufferForLength(lenghtOfFile)];

			long total = 0;
			int count = 0;

			while ((count = input.read(data)) != -1) {
				// Cancellation is checked after each read; returning here skips the callback, the
				// finally block still closes both streams, and bytes already written stay in the
				// destination.
				if (asyncTask.isCancelled()) {
					return;
				}
				total += count;
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();
		} finally {
			// closing streams
			if (output != null) {
				// The finally block closes both streams even when a read or write throws; that
				// IOException then propagates to downloadFile's retry logic.
				output.close();
			}
			input.close();
		}

		// return the downloaded file
		Uri.Builder builder = new Uri.Builder();
		// The result is described by an "internal" URI holding the local file path.
		builder.scheme("internal");
		builder.path(destination.getPath());
		IFileMetadata fileMetadata = new FileMetadata(builder.build(), destination);

		callback.onSuccess(fileMetadata);
		// Resetting after success gives the next download its one retry again.
		retry = 0;
	}
}
