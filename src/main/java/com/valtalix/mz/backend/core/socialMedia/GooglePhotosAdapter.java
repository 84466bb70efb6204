/*
 * Connects a Google account, lists the photos and videos in every album through the gdata photo
 * feeds, and downloads single items into app-private storage. Mounting runs as a chain. mount
 * opens an account picker, and onActivityResult requests a token for the chosen account.
 * OnTokenAcquired then either opens a consent screen, whose result comes back through
 * onActivityResult under the second request code, or stores the token and reports success. The
 * account name and token are saved in preferences and reloaded by the constructor, so a new
 * adapter can start out mounted. fetchFiles needs that token, while downloadFile and
 * downloadFromUrl share the retry counter.
 */
package com.valtalix.mz.backend.core.socialMedia;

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
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;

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
import app.backup2.AppPreferences;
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
import com.valtalix.mz.utils.PreferencesManager;
import com.valtalix.mz.utils.SystemUtils;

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

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class GooglePhotosAdapter implements ISocialMediaAdapter {

	private String TAG = GooglePhotosAdapter.class.getCanonicalName();

	public static final String SCHEME = "picasa";
	private static final String GOOGLE_PHOTOS_API_PREFIX = "https://picasaweb.google.com/data/feed/api/user/";
	/**
	 * This pending mount state is kept across the asynchronous picker and token callbacks. Failure
	 * paths null the callback, activity and id; a successful token nulls only the callback and id.
	 */
	private ISDCallback<MountedSocialMediaSourceEvent> mMountedCallback;
	private Activity mActivity;
	private String mId;
	private AccountManager mAccountManager;
	private GoogleAccountCredential mCredential;

	private static final String[] SCOPES = {"https://www.googleapis.com/auth/drive.photos.readonly"};
	/**
	 * Used as the user segment in feed URLs by fetchFiles.
	 */
	String selectedAccountName;
	Account selectedAccount;
	/**
	 * Loaded from preferences at construction and set by OnTokenAcquired. It is cleared by unmount
	 * or by a forbidden response, and an empty value makes fetchFiles fail and isMounted return
	 * false.
	 */
	private String authToken;
	/**
	 * Counts download attempts across recursive downloadFile calls. It is reset to 0 on success or
	 * on a final error.
	 */
	private int retry = 0;

	public GooglePhotosAdapter() {
		// buildSession also loads the saved account name and token, so after an earlier mount the
		// adapter is ready without a new picker.
		mCredential = buildSession();
		if (mCredential != null) {
			selectedAccountName = mCredential.getSelectedAccountName();
			selectedAccount = mCredential.getSelectedAccount();
		}
		mAccountManager = (AccountManager) BaseApp.getContext().getSystemService(Context.ACCOUNT_SERVICE);
	}

	@Override
	public String getScheme() {
		return SCHEME;
	}

	@Override
	public boolean isMounted() {
		// All three must hold; a saved account without a token still counts as unmounted.
		return mCredential != null && !StringUtils.isEmpty(mCredential.getSelectedAccountName()) && !StringUtils.isEmpty(authToken);
	}

	@Override
	public void mount(String id, Activity activity, ISDCallback<MountedSocialMediaSourceEvent> isdCallback) {
		try {
			mMountedCallback = isdCallback;
			mId = id;
			mActivity = activity;
			// The picker offers only Google-type accounts, and its result is handled in
			// onActivityResult under code 5000.
			Intent googlePicker = AccountPicker.newChooseAccountIntent(null, null, new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE},
					false, null, null, null, null);
			activity.startActivityForResult(googlePicker, 5000);
		} catch (Exception e) {
			// Any failure while building or starting the picker is reported as a generic mount
			// error.
			mMountedCallback.onError(new Error(ErrorFactory.getInstance().getMountGenericError().getMessage(), id));
		}
	}

	@Override
	public void unmount(String id, ISDCallback<UnmountedSocialMediaSourceEvent> isdCallback) {
		// Clears both the in-memory and the saved account and token, so a later constructor does
		// not restore them. Success is reported at once.
		authToken = null;
		if (mCredential != null) {
			mCredential.setSelectedAccountName(null);
		}

		PreferencesManager.getInstance().setGooglePhotosAccountName(null);
		PreferencesManager.getInstance().setGooglePhotosAuthToken(null);

		isdCallback.onSuccess(new UnmountedSocialMediaSourceEvent(id, SocialMediaMemorySource.GOOGLE_PHOTOS));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 5000:
			// The picker result counts only if it is RESULT_OK and carries an intent with extras.
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {

				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					// The account is saved before a token exists; if the token step then fails,
					// isMounted stays false.
					PreferencesManager.getInstance().setGooglePhotosAccountName(accountName);
					mCredential.setSelectedAccountName(accountName);
					selectedAccountName = accountName;
					// The token request is asynchronous, and its outcome is handled by
					// OnTokenAcquired.
					mAccountManager.getAuthToken(mCredential.getSelectedAccount(), "lh2", null, mActivity,
							new OnTokenAcquired(), null);
				} else {
					// With no account name returned, the mount fails and the pending state is
					// cleared.
					mMountedCallback.onError(new Error(ErrorFactory.getInstance().getCredentialError().getMessage(), mId));
					mMountedCallback = null;
					mActivity = null;
					mId = null;
				}
			} else {
				mMountedCallback
						.onError(new Error(ErrorFactory.getInstance().getCanceledAuthorizationError().getMessage(), mId));
				mMountedCallback = null;
				mActivity = null;
				mId = null;
			}
			break;
		case 5001:
			if (resultCode == Activity.RESULT_OK) {
				// Code 5001 comes back after the consent screen; the token request is repeated
				// with the account picked under code 5000.
				mAccountManager.getAuthToken(mCredential.getSelectedAccount(), "lh2", null, mActivity, new OnTokenAcquired(), null);
			} else if (mMountedCallback != null) {
				// The consent was refused. The null check is there because an earlier failure may
				// already have cleared the callback.
				mMountedCallback
						.onError(new Error(ErrorFactory.getInstance().getCanceledAuthorizationError().getMessage(), mId));
				mMountedCallback = null;
				mActivity = null;
				mId = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void fetchFiles(String id, ISDCallback<SocialMediaFileFetchEvent> isdCallback) {
		// Items from every album are gathered here and reported in one success event.
		List<SocialMediaItem> socialMediaItemsBackList = new ArrayList<>();

		// Without a token, no request is made and a backup error is reported.
		if (!StringUtils.isEmpty(authToken)) {
			PicasawebService picasaService = new PicasawebService("com.valtalix.mz");
			picasaService.setUserToken(authToken);

			try {
				// The feed calls run synchronously, so this method blocks its calling thread for
				// the whole listing.
				List<AlbumEntry> albums = getAlbums(selectedAccountName, picasaService);

				for (AlbumEntry album : albums) {
					List<PhotoEntry> photos = getPhotos(selectedAccountName, album, picasaService);

					// Albums without entries are skipped.
					if (photos == null || photos.size() <= 0) {
						continue;
					}

					for (PhotoEntry photo : photos) {
						photo.getMediaSource();
						List<MediaContent> mediaContents = photo.getMediaContents();

						if (mediaContents == null) {
							continue;
						} else {

							// One media content means a photo. Its URL and extension come from
							// that single entry, so a path ending in "IMG_1.jpg" gives "jpg".
							// Entries with zero contents match neither branch and are dropped.
							if (mediaContents.size() == 1) {
								URL videoUrl = new URL(photo.getMediaContents().get(0).getUrl());

								SocialMediaItem socialMediaItem = new SocialMediaItem();
								socialMediaItem.setAlbumId(album.getId());
								socialMediaItem.setAlbumName(album.getName());
								socialMediaItem.setId(photo.getId());
								socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.GOOGLE_PHOTOS);
								socialMediaItem.setUrl(videoUrl.toString());
								socialMediaItem.setType(SocialMediaItem.TYPE.PHOTO);
								socialMediaItem.setName(photo.getTitle().getPlainText());
								socialMediaItem.setExtension(FilenameUtils.getExtension(videoUrl.getPath()));
								socialMediaItemsBackList.add(socialMediaItem);

							} else if (mediaContents.size() > 1) {
								// With two or more contents, the item is typed VIDEO and its URL
								// is taken from the second entry. The extension comes from the
								// first entry's path, and contents after index 1 are ignored.
								URL thumbUrl = new URL(photo.getMediaContents().get(0).getUrl());
								URL videoUrl = new URL(photo.getMediaContents().get(1).getUrl());

								SocialMediaItem socialMediaItem = new SocialMediaItem();
								socialMediaItem.setAlbumId(album.getId());
								socialMediaItem.setAlbumName(album.getName());
								socialMediaItem.setId(photo.getId());
								socialMediaItem.setSocialMediaMemorySource(SocialMediaMemorySource.GOOGLE_PHOTOS);
								socialMediaItem.setUrl(videoUrl.toString());
								socialMediaItem.setType(SocialMediaItem.TYPE.VIDEO);
								socialMediaItem.setName(photo.getTitle().getPlainText());
								socialMediaItem.setExtension(FilenameUtils.getExtension(thumbUrl.getPath()));
								socialMediaItemsBackList.add(socialMediaItem);
							}

						}
					}
				}
				// Success is reported only after every album is processed; an exception anywhere
				// drops all items collected so far.
				isdCallback.onSuccess(new SocialMediaFileFetchEvent(id, socialMediaItemsBackList, SocialMediaMemorySource.GOOGLE_PHOTOS));
			} catch (ServiceForbiddenException e) {
				// On a forbidden response the token is invalidated, the stored token cleared and an
				// error reported.
				mAccountManager.invalidateAuthToken("com.google", authToken);
				// Clearing the token in memory and in preferences makes isMounted false, so the
				// user must mount again.
				authToken = null;
				PreferencesManager.getInstance().setGooglePhotosAuthToken(null);
				// A rejected token is reported as a credential error rather than a backup error.
				// This catch must come before ServiceException because ServiceForbiddenException
				// is its subclass.
				isdCallback.onError(new Error(ErrorFactory.getInstance().getCredentialError().getMessage(), id));
			} catch (IOException e) {
				isdCallback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), id));
				e.printStackTrace();
				Timber.e(e, e.getMessage());
			} catch (ServiceException e) {
				// Other service errors are reported as errors.
				isdCallback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), id));
				e.printStackTrace();
				Timber.e(e, e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Timber.e(e, e.getMessage());
				isdCallback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), id));
			}
		} else {
			isdCallback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), id));
		}
	}

	@Override
	public void downloadFile(String id, AdvancedAsyncTask advancedAsyncTask, SocialMediaItem item, IFileMetadata destinationMetadata,
			ISDCallback<IFileMetadata> callback, AppCompatActivity activity, Service service) {
		String filename = item.getName();

		String albumName = item.getAlbumName();

		// An existing file at destination/album/filename is looked up only to skip the download
		// when its size matches.
		IFileMetadata fileExist = DataManager.getInstance().getFileMetadata(getRootUri(destinationMetadata, albumName, filename));

		File cachePath = BaseApp.getContext().getFilesDir();

		// The temporary file sits in the app's files directory under the item's name, so items
		// with the same name overwrite each other.
		File temp = new File(cachePath, item.getName());

		if (advancedAsyncTask.isCancelled())
			return;

		try {
			// The counter rises before any work. A first failure leaves it at 1 and recurses once;
			// a second failure reaches 2 and reports an error, so there are at most two attempts
			// while the network is up.
			retry += 1;

			// A name such as "../x" resolves outside the files directory and is rejected with an
			// IOException, which then goes through the retry handling.
			if (!isInsideDirectory(cachePath, temp)) {
				throw new IOException("Invalid file name: " + item.getName());
			}

			URL fileUrl = new URL(item.getUrl());
			URLConnection conection = fileUrl.openConnection();
			// 5 × 60000 ms is a five-minute connect timeout; no read timeout is set.
			conection.setConnectTimeout(5 * 60000);
			conection.connect();

			// The value is -1 when the server sends no length, so a size match then needs an
			// existing size of -1.
			int lenghtOfFile = conection.getContentLength();

			// When the sizes match, the download is skipped and the existing destination metadata
			// is returned.
			if (fileExist != null && fileExist.getSize() == lenghtOfFile) {
				if (conection instanceof HttpURLConnection) {
					((HttpURLConnection) conection).disconnect();
				}
				retry = 0;
				callback.onSuccess(fileExist);
			} else {

				downloadFromUrl(advancedAsyncTask, conection, callback, lenghtOfFile, temp);

			}
		} catch (Exception e) {
			e.printStackTrace();

			// While the network is reachable a failure is retried once. Otherwise a network error
			// is reported at once and the counter is reset.
			if (SystemUtils.getInstance().isNetworkAvailable()) {
				if (retry <= 1) {
					downloadFile(id, advancedAsyncTask, item, destinationMetadata, callback, activity, service);
				} else {
					retry = 0;
					callback.onError(ErrorFactory.getInstance().getBackupError());
				}
			} else {
				retry = 0;
				callback.onError(ErrorFactory.getInstance().getNetWorkError());
			}

		}

	}

	/**
	 * The separator is appended before the prefix test, so with directory "/data/files" a file
	 * "/data/files2/x" is not accepted. Canonical paths resolve ".." segments before the
	 * comparison.
	 */
	private boolean isInsideDirectory(File directory, File file) throws IOException {
		String directoryPath = directory.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator);
	}

	private GoogleAccountCredential buildSession() {

		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(BaseApp.getContext(), Arrays.asList(SCOPES))
				.setBackOff(new ExponentialBackOff());

		// The saved account name goes into the credential, and as a side effect the authToken
		// field is set.
		loadAuth(credential);

		return credential;
	}

	private void loadAuth(GoogleAccountCredential credential) {
		String accountName = PreferencesManager.getInstance().getGooglePhotosAccountName();
		credential.setSelectedAccountName(accountName);
		this.authToken = PreferencesManager.getInstance().getGooglePhotosAuthToken();
	}

	public List<AlbumEntry> getAlbums(String username, PicasawebService service) throws IOException, ServiceException {
		// The base URL can be overridden under the "picasa_url" key and defaults to the API
		// prefix, followed by the username.
		String albumsUrl = AppPreferences.getInstance().getServiceUrl("picasa_url", GOOGLE_PHOTOS_API_PREFIX) + username;

		List<AlbumEntry> albumEntryBackList = new ArrayList<>();

		// Pages are 1000 entries long with a 1-based start index, and the loop stops on a short
		// page. For 2300 albums, requests start at 1, 1001 and 2001, and the third returns 300.
		// Exactly 1000 albums costs one extra request that returns 0 entries.
		List<GphotoEntry> stepResult, albumList = null;
		int startIndex = 1;
		final int step = 1000;

		do {
			URL feedUrl = new URL(albumsUrl + "?kind=album&start-index=" + startIndex + "&max-results=" + step);
			UserFeed albumFeed = getFeed(service, feedUrl, UserFeed.class);
			stepResult = albumFeed.getEntries();

			if (albumList == null) {
				// The first page's entry list becomes the accumulator for later pages.
				albumList = stepResult;
			} else {
				albumList.addAll(stepResult);
			}

			startIndex += step;
		} while (stepResult.size() >= step);

		for (GphotoEntry entry : albumList) {
			// Each generic entry is wrapped as an AlbumEntry for the caller.
			AlbumEntry ae = new AlbumEntry(entry);
			albumEntryBackList.add(ae);
		}

		return albumEntryBackList;
	}

	public <T extends GphotoFeed> T getFeed(PicasawebService service, URL feedHref, Class<T> feedClass) throws IOException,
			ServiceException {
		return service.getFeed(feedHref, feedClass);
	}

	public List<PhotoEntry> getPhotos(String username, AlbumEntry album, PicasawebService service) throws IOException,
			ServiceException {
		// The album id is cut from "albumid" onward, so an id ending in "albumid/123" appends
		// "albumid/123". If "albumid" is absent, indexOf returns -1 and substring throws, which
		// fetchFiles reports as a backup error.
		String albumsUrl = AppPreferences.getInstance().getServiceUrl("picasa_url", GOOGLE_PHOTOS_API_PREFIX) + username + "/" + album.getId().substring(album.getId().indexOf("albumid"));
		List<PhotoEntry> photoBackList = new ArrayList<>();
		List<GphotoEntry> stepResult, photoList = null;
		int startIndex = 1;
		final int step = 1000;

		do {
			// Paging works the same way as in getAlbums.
			URL feedUrl = new URL(albumsUrl + "?start-index=" + startIndex + "&max-results=" + step);
			AlbumFeed feed = service.getFeed(feedUrl, AlbumFeed.class);
			stepResult = feed.getEntries();

			if (photoList == null) {
				photoList = stepResult;
			} else {
				photoList.addAll(stepResult);
			}

			startIndex += step;
		} while (stepResult.size() >= step);

		for (GphotoEntry entry : photoList) {
			PhotoEntry pe = new PhotoEntry(entry);
			photoBackList.add(pe);
		}

		return photoBackList;
	}

	/**
	 * Handles the asynchronous result of getAuthToken. It either asks for user consent or
	 * completes the mount.
	 */
	private class OnTokenAcquired implements AccountManagerCallback<Bundle> {

		@Override
		public void run(AccountManagerFuture<Bundle> result) {
			try {
				Bundle b = result.getResult();

				// An intent in the bundle means consent is needed. It is started under code 5001,
				// and onActivityResult then requests the token again.
				if (b.containsKey(AccountManager.KEY_INTENT)) {
					Intent intent = (Intent) b.getParcelable(AccountManager.KEY_INTENT);
					int flags = intent.getFlags();
					// FLAG_ACTIVITY_NEW_TASK is cleared because, with that flag set,
					// startActivityForResult delivers a cancelled result at once instead of the
					// consent outcome.
					flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
					intent.setFlags(flags);
					mActivity.startActivityForResult(intent, 5001);
				} else if (b.containsKey(AccountManager.KEY_AUTHTOKEN)) {
					authToken = b.getString(AccountManager.KEY_AUTHTOKEN);

					// An empty token reports nothing, and the mount callback stays pending.
					if (!StringUtils.isEmpty(authToken)) {
						PreferencesManager.getInstance().setGooglePhotosAuthToken(authToken);
						mMountedCallback.onSuccess(new MountedSocialMediaSourceEvent(mId, SocialMediaMemorySource.GOOGLE_PHOTOS));
						mMountedCallback = null;
						mId = null;
					}
				}
			} catch (Exception e) {
				// Failures from getResult, such as a cancelled or failed request, are reported as
				// a cancelled authorization.
				e.printStackTrace();
				Timber.e(e, e.getMessage());

				if (mMountedCallback != null) {
					mMountedCallback.onError(
							new Error(ErrorFactory.getInstance().getCanceledAuthorizationError().getMessage(), mId));
					mMountedCallback = null;
					mActivity = null;
					mId = null;
				}
			}
		}
	}

	/**
	 * Builds the expected destination with the destination's scheme. For example, path "/backup",
	 * album "Trip" and file "a.jpg" give "/backup/Trip/a.jpg", and with no album the result is
	 * "/backup/a.jpg".
	 */
	private Uri getRootUri(IFileMetadata destinationMetadata, String albumName, String filename) {
		String path;
		if (!TextUtils.isEmpty(albumName)) {
			path = destinationMetadata.getUri().getPath() + File.separator + albumName + File.separator + filename;
		} else {
			path = destinationMetadata.getUri().getPath() + File.separator + filename;
		}
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(destinationMetadata.getUri().getScheme());
		builder.path(path);
		return builder.build();

	}

	public void downloadFromUrl(AdvancedAsyncTask advancedAsyncTask, URLConnection conection, ISDCallback<IFileMetadata> callback,
			int lenghtOfFile, File tempFile) throws IOException {
		InputStream is = conection.getInputStream();
		OutputStream os = new FileOutputStream(tempFile);
		try {

		// The buffer size is chosen by SystemUtils from the expected content length.
		byte data[] = new byte[SystemUtils.getInstance().getBufferForLength(lenghtOfFile)];
		long total = 0;
		int count;
		while ((count = is.read(data)) != -1) {

			// Cancelling returns without calling the callback or resetting retry, while the
			// finally block still closes both streams.
			if (advancedAsyncTask.isCancelled()) {
				return;
			}

			total += count;

			os.write(data, 0, count);
		}

		os.flush();

		} finally {
			os.close();
			is.close();
		}

		// The result points at the temporary file under the "internal" scheme, not at the
		// destination folder.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("internal");
		builder.path(tempFile.getPath());

		IFileMetadata destinationMetadata = new FileMetadata(builder.build(), tempFile);

		callback.onSuccess(destinationMetadata);
		// The counter is reset only after the callback returns, so an exception thrown by the
		// callback reaches the caller's retry handling.
		retry = 0;

	}

}
