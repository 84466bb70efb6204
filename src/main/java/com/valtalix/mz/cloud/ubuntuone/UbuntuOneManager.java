/*
 * Connects the app's cloud layer to Ubuntu One storage: it signs in, keeps credentials and a
 * folder hash in shared preferences, lists the remote tree into an in-memory cache, and uploads,
 * downloads, deletes and restores files. Every remote call goes through the file API built by
 * authenticate, so renewAuthenticate or authenticate must succeed before any listing, transfer or
 * folder operation. Each remote operation reports through listener callbacks that write the shared
 * statusFile flag (or cwd, mHash, storage sizes), which the caller reads as soon as the API call
 * returns. The cached files list feeds folder-existence checks, the summed content hash used by
 * isRequireScanning, and the hash bookkeeping in deleteFile. Results travel back as integer return
 * codes set on the passed MetadataEntity.
 */
package com.valtalix.mz.cloud.ubuntuone;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.ThumbnailEntity;
import com.valtalix.mz.Utils;
import com.valtalix.mz.backup.BackupFilesMetadata;
import com.valtalix.mz.cloud.AbstractCloudManager;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.util.StoragePathConverter;
import com.valtalix.mz.webdav.MetaData;
import com.ubuntuone.api.files.U1FileAPI;
import com.ubuntuone.api.files.model.U1Node;
import com.ubuntuone.api.files.model.U1NodeKind;
import com.ubuntuone.api.files.model.U1User;
import com.ubuntuone.api.files.model.U1Volume;
import com.ubuntuone.api.files.request.U1DownloadListener;
import com.ubuntuone.api.files.request.U1NodeListener;
import com.ubuntuone.api.files.request.U1UploadListener;
import com.ubuntuone.api.files.request.U1UserListener;
import com.ubuntuone.api.files.request.U1VolumeListener;
import com.ubuntuone.api.files.util.U1Failure;
import com.ubuntuone.api.files.util.U1OnProgressListener;
import com.ubuntuone.api.sso.U1AuthAPI;
import com.ubuntuone.api.sso.authorizer.BasicAuthorizer;
import com.ubuntuone.api.sso.authorizer.OAuthAuthorizer;
import com.ubuntuone.api.sso.exceptions.AuthenticationException;
import com.ubuntuone.api.sso.exceptions.TimeDriftException;
import com.ubuntuone.api.sso.exceptions.U1PingException;
import com.ubuntuone.api.sso.model.AuthenticateResponse;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import oauth.signpost.signature.HmacSha1MessageSigner;
import oauth.signpost.signature.PlainTextMessageSigner;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public class UbuntuOneManager extends AbstractCloudManager {

	private static final String TAG = UbuntuOneManager.class.getSimpleName();
	/**
	 * Package name, passed as the application name when the auth and file API clients are built.
	 */
	private static final String PACKAGE = UbuntuOneManager.class.getPackage()
			.getName();

	public static final String U1_FOLDER = "ubuntuOne";
	public static final String U1_BACKUP_FOLDER = "backup";

	public static U1OnProgressListener onProgressListener;
	public static int sStatusCode = 0;
	public static final String U1_PREFS_FOLDER_HASH = "U1_prefs_folder_hash";
	public static final String U1_PREF_SCAN_STATUS = "U1_pref_scan_stauts";
	public static final String U1_PREFS_ID = "U1_prefs_id";
	public static final String U1_PREFS_ACCESS_SECRET = "U1_prefs_access_secret";
	public static final String U1_PREFS_ACCESS_TOKEN = "U1_prefs_access_token";
	/**
	 * 1024*1024*1024 = 1073741824 bytes, which still fits in an int before widening; authenticate
	 * copies it into mMaxUploadSize.
	 */
	public static final long U1_DEFAULT_UPLOAD_LIMIT_SIZE = 1 * 1024 * 1024 * 1024;// 1GB
	/**
	 * Single shared instance; uploadToCloud, getFileFromCloud and restoreFileFromCloud read and
	 * set the cancel flag through it.
	 */
	private static UbuntuOneManager mCloudManager;
	/**
	 * Running sum of the SHA-1 values of all cached files, built by generateCurrentHash and
	 * compared with the stored folder hash.
	 */
	private BigInteger mCurrentHash;
	private U1FileAPI api = null;
	/**
	 * Remote node set by the last successful cd; uploads target its resource path.
	 */
	private U1Node cwd = null;
	/**
	 * Receiver for progress messages; set at the start of a transfer and cleared by the listener
	 * when it finishes.
	 */
	private Handler mHandler = null;
	/**
	 * Result flag shared by every listener-based method: each resets it, makes the API call, reads
	 * it right after the call returns and resets it again, so callbacks must have run by the time
	 * the call returns.
	 */
	private boolean statusFile = false;
	/**
	 * Cache of remote entries, filled by listDirectory and createFolder; null means it must be
	 * rebuilt by listContentsAll.
	 */
	public ArrayList<MetaData> files = new ArrayList<MetaData>();
	public static final String homePath = "~/Ubuntu One";
	private String mUser = null;
	/**
	 * Either the password typed at login or, after renewAuthenticate reads preferences, the stored
	 * token.
	 */
	private String mPass = null;
	/**
	 * 40-character SHA-1 hex string taken from the node looked up by the last successful nodeInfo.
	 */
	private String mHash = null;

	/**
	 * Lazily creates the instance on first call and returns the same one afterwards.
	 */
	public static UbuntuOneManager getInstance() {
		if (mCloudManager == null)
			mCloudManager = new UbuntuOneManager();
		return mCloudManager;
	}

	/**
	 * Forgets the account: removes the folder hash, user id, secret and token from preferences,
	 * drops in-memory credentials and sets the cache to null so the next getUserInfo or
	 * isRequireScanning lists the tree again. The stored scan status is left in place.
	 */
	@Override
	public void clearPreference(Context context) {
		Log.i(TAG, "clearPreference()");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(U1_PREFS_FOLDER_HASH);
		edit.remove(U1_PREFS_ID);
		edit.remove(U1_PREFS_ACCESS_SECRET);
		edit.remove(U1_PREFS_ACCESS_TOKEN);
		edit.commit();
		mUser = null;
		mPass = null;
		new CloudAuthEntity();
		CloudAuthEntity authEntity = getAuthKeys(context);
		authEntity.setUser(null);
		authEntity.setToken(null);
		authEntity.setPass(null);
		if (files != null) {
			files.clear();
			files = null;
		}
	}

	@Override
	public void setCloudFolderHash(Context context, String hash) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(U1_PREFS_FOLDER_HASH, hash);
		edit.commit();
	}

	@Override
	public String getCloudFolderHash(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(U1_PREFS_FOLDER_HASH, null);
	}

	/**
	 * The value 10 is also the type code this class passes to Utils.isExistOnDB and
	 * BackupFilesMetadata.
	 */
	@Override
	public int getCloudType() {
		return 10;
	}

	/**
	 * The password field is written under the secret key; authenticate passes the token here as
	 * both token and password.
	 */
	@Override
	public boolean storeAuthKeys(Context context, CloudAuthEntity authEntity) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(U1_PREFS_ID, authEntity.getUser());
		edit.putString(U1_PREFS_ACCESS_SECRET, authEntity.getPass());
		edit.putString(U1_PREFS_ACCESS_TOKEN, authEntity.getToken());
		return edit.commit();
	}

	@Override
	public CloudAuthEntity getAuthKeys(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		CloudAuthEntity authEntity = new CloudAuthEntity();
		String user = prefs.getString(U1_PREFS_ID, null);
		authEntity.setUser(user);

		String password = prefs.getString(U1_PREFS_ACCESS_SECRET, null);
		authEntity.setPass(password);

		String token = prefs.getString(U1_PREFS_ACCESS_TOKEN, null);
		authEntity.setToken(token);

		return authEntity;
	}

	/**
	 * Writes the shared service-name key that getKeys reads back as the first array element.
	 */
	@Override
	public boolean addService(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("mmm_prefs_cloud_service_name", "UbuntuOne");
		return edit.commit();
	}

	@Override
	public boolean storeScanStatus(Context context, int status) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(U1_PREF_SCAN_STATUS, status);
		return edit.commit();
	}

	/**
	 * Returns -99 when no scan status has been stored yet.
	 */
	@Override
	public int getScanStatus(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt(U1_PREF_SCAN_STATUS, -99);
	}

	@Override
	public boolean cacheThumbnail(Context context, ThumbnailEntity entity) {
		if (entity == null)
			return false;
		return false;

	}

	/**
	 * Returns null unless both the user id and secret are stored; otherwise the array is service
	 * name, folder hash, id, secret, and the first two may be null.
	 */
	@Override
	public String[] getKeys(Context context) {
		String[] ret = null;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String addedServiceName = prefs.getString(
				"mmm_prefs_cloud_service_name", null);
		String hash = prefs.getString(U1_PREFS_FOLDER_HASH, null);
		String key = prefs.getString(U1_PREFS_ID, null);
		String secret = prefs.getString(U1_PREFS_ACCESS_SECRET, null);

		if (key == null || secret == null) {
			return ret;
		} else {
			ret = new String[] { addedServiceName, hash, key, secret };
		}

		return ret;
	}

	/**
	 * Uploads one local file and sets its return code: -14 when sign-in fails, -1 when a folder
	 * cannot be made, the target cannot be reached or the upload fails, -3 when the file exceeds
	 * the upload limit, -995 when it exceeds the free quota, and 1 on success.
	 */
	@Override
	public MetadataEntity uploadToCloud(MetadataEntity entity, Context context,
			Handler handler) {
		int result = -1;
		try {
			// authenticate
			if (renewAuthenticate(context, true) != 1) {
				entity.setReturnCode(-14);
				return entity;
			}

			// A backup keeps only the folder part of the converted path: "DCIM/Camera/a.jpg"
			// becomes "MemoryZone/backup/DCIM/Camera/", which is also stored as the unique value
			// restoreFileFromCloud later downloads from. Without a converted path the backup goes
			// to "MemoryZone/backup/".
			if (entity.getCloudFilePath() != null
					&& !"".equals(entity.getCloudFilePath())) {
				if (entity.isBackupToCloud()) {
					if (entity.getConvertedFilePath() != null) {
						String path = entity.getConvertedFilePath();

						int index = path.lastIndexOf(File.separator);
						index = index + 1;
						String completePath = path.substring(0, index);
						entity.setCloudFilePath("MemoryZone" + File.separator
								+ U1_BACKUP_FOLDER + File.separator
								+ completePath);
						entity.setUniqueValue(entity.getCloudFilePath());
					} else {
						entity.setCloudFilePath("MemoryZone" + File.separator
								+ U1_BACKUP_FOLDER + File.separator);
					}
				} else {
					// Non-backup paths may arrive in the home-relative form; the prefix is dropped
					// because cd adds homePath back.
					if (entity.getCloudFilePath().contains(
							"~/Ubuntu One" + File.separator)) {
						entity.setCloudFilePath(entity.getCloudFilePath().replace(
								"~/Ubuntu One" + File.separator, ""));
					}
				}
			} else {

				// No cloud path given, so the file goes straight into the MemoryZone folder.
				StringBuffer path = new StringBuffer();
				path.append("MemoryZone");
				entity.setCloudFilePath(path.toString());
			}

			String localPath = entity.getLocalFilePath();
			File local = new File(localPath);

			if (entity.isBackupToCloud()) {// For backup , write back up folder
											// to cloud
				// recursive create folders
				if (entity.getConvertedFilePath() != null && !recursiveCreateFolder(
						"MemoryZone" + File.separator + U1_BACKUP_FOLDER,
						entity.getConvertedFilePath())) {
					Log.i(TAG, "Failure");
					entity.setReturnCode(-1);
					return entity;
				}

			}
			
			if (local.length() > mMaxUploadSize) {
				entity.setReturnCode(-3);
				return entity;
			}
			// Refreshes mTotalStorageSize and mUsedStorageSize through the user listener so the
			// quota check below uses current figures; it also fills the file cache if empty.
			getUserInfo(context);
			
			if (local.length() > (mTotalStorageSize - mUsedStorageSize)) {
				entity.setReturnCode(-995);
				return entity;
			}

			if (handler != null) {
				mHandler = handler;
			}
			statusFile = false;
			// Guesses the type from the lower-cased extension, so "Photo.JPG" is looked up as
			// "jpg"; names without a dot, or unknown extensions, fall back to
			// application/octet-stream.
			if (entity.getMimeType() == null) {
				int lastDotIndex = entity.getFileName().lastIndexOf('.');
				if (lastDotIndex >= 0) {
					String extension = entity.getFileName()
							.substring(lastDotIndex + 1)
							.toLowerCase(Locale.US);
					String mimeType = MimeTypeMap.getSingleton()
							.getMimeTypeFromExtension(extension);
					entity.setMimeType(mimeType);
				}
			}

			if (entity.getMimeType() == null) {
				entity.setMimeType("application/octet-stream");
			}
			
			// cd joins homePath and this path with a separator, so a leading slash would double
			// it.
			if (entity.getCloudFilePath().startsWith("/")) {
				entity.setCloudFilePath(entity.getCloudFilePath().substring(1));
			}

			final String mobilePath = localPath;
			// Cleared first so a node left from an earlier cd cannot pass the check when this cd
			// fails, since cd leaves cwd untouched on failure.
			cwd = null;
			cd(homePath + File.separator + entity.getCloudFilePath());
			if (cwd == null) {
				entity.setReturnCode(-1);
				return entity;
			}
			
			// The upload goes into the directory that the cd above set as cwd. If that cd failed,
			// the method has already returned -1.
			api.uploadFile(mobilePath, entity.getMimeType(), cwd.getResourcePath()+ File.separator+local.getName(), true, false,new U1UploadListener() {

				@Override
				public void onStart() {
					Log.i(TAG,
							"Uploading file from: " + mobilePath + " to "
									+ cwd.getResourcePath().toString());
				}

				// Sends message 121 with the transferred byte count, cut to an int, as arg1.
				@Override
				public void onProgress(long bytesTransferred, long totalSize) {
					if (mHandler != null) {
						Message.obtain(mHandler, 121,
								(int) bytesTransferred, 0).sendToTarget();
					}
				}

				@Override
				public void onSuccess(U1Node uploadedNode) {
					mHandler = null;
					statusFile = true;
				}

				@Override
				public void onUbuntuOneFailure(U1Failure failure) {
					Log.e(TAG, "Ubuntu One failure: " + failure);
					statusFile = false;
					mHandler = null;
				}

				@Override
				public void onFailure(U1Failure failure) {
					Log.e(TAG, "Generic failure: " + failure);
					statusFile = false;
					mHandler = null;
				}

				@Override
				public void onCancel() {
					Log.e(TAG, "Upload canceled!");
					statusFile = false;
					mHandler = null;
				}

				@Override
				public void onFinish() {
					mHandler = null;
				}
			},null);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		if (mCloudManager.getProcessCancel()) {
		}
		if (statusFile)
			result = 1;
		else
			result = -1;
		// Reset so the next listener-based call starts from false.
		statusFile = false;
		entity.setReturnCode(result);
		return entity;
	}

	/**
	 * Looks up the remote node for a cloud path and, when its text form carries a SHA-1, stores it
	 * in mHash and returns true. The path is normalised first: "~/Ubuntu One/MemoryZone/a.jpg"
	 * becomes "/MemoryZone/a.jpg" and "MemoryZone/a.jpg" becomes "/MemoryZone/a.jpg", then the
	 * home prefix is put back for the call.
	 */
	private boolean nodeInfo(String cloudpath) {
		boolean result = false;
		statusFile = false;
		String uploadpath = null;
		if (cloudpath.contains("~/Ubuntu One" + File.separator)) {
			uploadpath = cloudpath.replace("~/Ubuntu One" + File.separator,
					"");
		}

		if (uploadpath == null) {
			if (!cloudpath.startsWith("/"))
				uploadpath = File.separator + cloudpath;

		} else if (!uploadpath.startsWith("/"))
			uploadpath = File.separator + uploadpath;

		if (uploadpath == null)
			uploadpath = cloudpath;

		final String path = uploadpath;
		try {
			api.getNode("~/Ubuntu One" + path, new U1NodeListener() {

				@Override
				public void onSuccess(U1Node directory) {
					// The hash is read from the node's string form: the 40 characters after
					// "hash=sha1:" are the hex digest; a node without that marker leaves
					// statusFile false.
					String nodeS = directory.toString();
					int index;
					if (nodeS.contains("hash=sha1:")) {
						index = nodeS.indexOf("hash=sha1:");
						if (index != -1) {
							index = index + "hash=sha1:".length();
							mHash = nodeS.substring(index, index + 40);
							statusFile = true;
						}
					}
				}

				@Override
				public void onUbuntuOneFailure(U1Failure failure) {
					Log.e(TAG, "Ubuntu One failure: " + failure);
					statusFile = false;
				}

				@Override
				public void onFailure(U1Failure failure) {
					Log.e(TAG, "General failure: " + failure);
					statusFile = false;
				}
			});
			result = statusFile;
			statusFile = false;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());

		}
		return result;
	}

	/**
	 * Downloads one cloud file and sets its return code: 5 when an identical local copy already
	 * exists, 2 when an existing local file is kept, 3 when an existing file was overwritten, 1
	 * for a new file, -99 when canceled, -997 when no user storage is available, and -1 on
	 * failure.
	 */
	@Override
	public MetadataEntity getFileFromCloud(MetadataEntity entity,
			Context context, Handler handler, boolean checkfileexist,
			boolean canCancel, MediaScanner mediaScanner) {
		entity.setReturnCode(-1);
		// With no handler, no existence check and cancel allowed, files of the same name known to
		// the database are compared by digest against the cloud SHA-1, and the first match is
		// returned with code 5 and no download.
		if (handler == null && !checkfileexist && canCancel) {
			List<String> fileList = Utils.isExistOnDB(context,
					entity.getFileName(), 10);
			if (fileList != null && fileList.size() > 0) {
				String hashL = null;
				String hashC = null;
				if (nodeInfo(entity.getCloudFilePath())) {
					hashC = mHash;
				}

				Iterator<String> fIter = fileList.iterator();
				while (fIter.hasNext()) {
					try {
						String fileName = fIter.next();
						hashL = Utils.ComputeFileMD5(fileName, "SHA");

						if (hashC.equalsIgnoreCase(hashL)) {
							entity.setReturnCode(5);
							entity.setLocalFilePath(fileName);
							return entity;
						}

					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
		}
		String localFilePath = entity.getLocalFilePath();
		if (localFilePath == null || "".equals(localFilePath)) {
			String realSDCardPath = StoragePathConverter.getInstance()
					.getUserStorageDirectoryPath();
			if (realSDCardPath == null
					|| !StoragePathConverter.getInstance().isExistUserStorage()) {
				entity.setReturnCode(-997);
				return entity;
			}

			StringBuffer localPath = new StringBuffer();
			localPath.append(realSDCardPath).append(File.separator)
					.append(U1_FOLDER).append(File.separator)
					.append(entity.getFileName());
			localFilePath = localPath.toString();
		}
		File localFile = new File(localFilePath);
		boolean bDestExist = false;

		// With a progress handler an existing file is always skipped; without one it is skipped
		// only when both timestamp and size match, otherwise it is overwritten and the result
		// becomes 3.
		if (checkfileexist && localFile.exists()) {
			if (handler != null) {
				entity.setReturnCode(2);
				return entity;
			}
			if (entity.getModifiedDate() == localFile.lastModified()
					&& entity.getFileSize() == localFile.length()) {
				entity.setReturnCode(2);
				return entity;
			}
			entity.setReturnMessage(entity.getConvertedFilePath());
			bDestExist = true;
		}

		// Copy mode 3 downloads beside the existing file under a name from Utils.makeNewName
		// instead of overwriting it.
		if (entity.getDownloadCopyItem() == 3) {
			localFilePath = Utils.makeNewName(localFilePath);
			localFile = new File(localFilePath);
		}

		// Parent folders are created and an empty file is made before the download writes to this
		// path.
		if (!localFile.getParentFile().exists())
			localFile.getParentFile().mkdirs();

		try {
			localFile.createNewFile();
		} catch (IOException ex) {
			entity.setReturnCode(-1);
			Log.e(TAG, ex.getMessage(), ex);
		}
		final String mobilePath = localFilePath;

		if (handler != null) {
			mHandler = handler;
		}
		statusFile = false;

		// This relative metadata path is widened to its full place under MemoryZone before the
		// leading-slash rule below applies.
		if (entity.getCloudFilePath().equals(
				"backup/UbuntuOne_backup_metadata.xml")) {
			entity.setCloudFilePath(File.separator + "MemoryZone" + File.separator
					+ entity.getCloudFilePath());
		}

		// Only the home prefix is removed and its separator kept, so "~/Ubuntu
		// One/MemoryZone/a.jpg" becomes "/MemoryZone/a.jpg".
		if (entity.getCloudFilePath()
				.contains("~/Ubuntu One" + File.separator)) {
			entity.setCloudFilePath(entity.getCloudFilePath().replace(
					"~/Ubuntu One", ""));
		}

		if (!entity.getCloudFilePath().startsWith("/"))
			entity.setCloudFilePath(File.separator + entity.getCloudFilePath());

		// A contact backup requested by folder path points at the backup file itself
		if (entity.getCloudFilePath().equals(File.separator + "MemoryZone" + File.separator + U1_BACKUP_FOLDER)
				&& entity.getLocalFilePath().contains("cache/contact_backup.vcf"))
			entity.setCloudFilePath(entity.getCloudFilePath() + File.separator + "contact_backup.vcf");

		// A folder path gets the local file name appended, so "/MemoryZone/" with local "a.jpg"
		// becomes "/MemoryZone/a.jpg".
		if (entity.getCloudFilePath().endsWith(File.separator)) {
			File target = new File(mobilePath);
			entity.setCloudFilePath(entity.getCloudFilePath()
					+ target.getName());
		}

		final String cloudFilePath = entity.getCloudFilePath();

		try {
			api.downloadFile("~/Ubuntu One" + entity.getCloudFilePath(),
					localFilePath, new U1DownloadListener() {

						@Override
						public void onStart() {
							Log.i(TAG, "Downloading file to: " + mobilePath);
							Log.i(TAG, "Getting file from: " + "~/Ubuntu One"
									+ cloudFilePath);
						}

						// Sends message 122 with the transferred byte count, cut to an int, as
						// arg1.
						@Override
						public void onProgress(long bytesTransferred,
								long totalSize) {
							if (mHandler != null) {
								Message.obtain(mHandler, 122, (int) bytesTransferred, 0)
										.sendToTarget();
							}
						}

						@Override
						public void onSuccess() {
							Log.e(TAG, "Finished downloading file.");
							mHandler = null;
							statusFile = true;
						}

						@Override
						public void onUbuntuOneFailure(U1Failure failure) {
							Log.e(TAG, "Ubuntu One failure: " + failure);
							statusFile = false;
						}

						@Override
						public void onFailure(U1Failure failure) {
							Log.e(TAG, "Generic failure: " + failure);
							statusFile = false;
						}

						@Override
						public void onCancel() {
							Log.e(TAG, "Download canceled!");
							File temp = new File("~/Ubuntu One");
							if (temp.exists()) {
								temp.delete();
							}
							statusFile = false;
						}

						@Override
						public void onFinish() {
						}
					}, null);

			entity.setLocalFilePath(localFilePath);
			// A cancel seen after the download returns removes the partly or fully written local
			// file and reports -99.
			if (canCancel && mCloudManager.getProcessCancel()) {
				entity.setReturnCode(-99);
				if (localFile.delete()) {
					Log.i(TAG, " delete : " + localFile.getAbsolutePath());
				}

			} else {
				// The local file takes the cloud modification time so a later existence check,
				// which compares timestamp and size, can skip it.
				if (entity.getModifiedDate() > 0) {
					File file = new File(mobilePath);
					if (!file.setLastModified(entity.getModifiedDate())) {
						Log.w(TAG, "Can not modify lastModified");
					}
				}
				if (bDestExist) {
					entity.setReturnCode(3);
				} else {
					entity.setReturnCode(1);
				}

				if (mediaScanner != null)
					mediaScanner.addScanFile(localFilePath);
			}
			// A listener failure overrides the 1 or 3 set above, except when the result is already
			// the cancel code.
			if (!statusFile && entity.getReturnCode() != -99)
				entity.setReturnCode(-1);
			statusFile = false;
		} catch (Exception e) {
			entity.setReturnCode(-1);
			Log.e(TAG, e.getMessage(), e);
		}
		return entity;
	}

	/**
	 * Trades user name and password for an OAuth token, switches the auth client to HMAC-SHA1
	 * signing with it, syncs the clock with the service and pings the account; any step throws on
	 * failure.
	 */
	private static AuthenticateResponse authenticate(HttpClient httpClient,
			String username, String password) throws AuthenticationException,
			IOException, TimeDriftException, U1PingException {
		BasicAuthorizer basicAuthorizer = new BasicAuthorizer(username,
				password);

		U1AuthAPI authApi = new U1AuthAPI(PACKAGE, "1.0", httpClient,
				basicAuthorizer);
		AuthenticateResponse authRsp = authApi
				.authenticate("Ubuntu One @ smz");
		authApi.setAuthorizer(new OAuthAuthorizer(authRsp,
				new HmacSha1MessageSigner()));
		OAuthAuthorizer.syncTimeWithU1(httpClient);
		authApi.pingUbuntuOne(username);
		return authRsp;
	}

	/**
	 * Returns 1 after building the file API client and 0 on any failure. A stored token is reused;
	 * only when none is stored are the given user and password exchanged for a new token, which is
	 * then saved. The base URLs are set on every call.
	 */
	@Override
	public int authenticate(Context context, CloudAuthEntity authEntity) {
		int result = 0;
		Log.i(TAG, "authenticate(" + authEntity + ")");
		// Ubuntu One's servers, or those the server settings name
		U1FileAPI.FILES_BASE = CloudConstants.serverUrl("https://one.ubuntu.com");
		U1AuthAPI.SSO_BASE = CloudConstants.serverUrl("https://login.ubuntu.com");
		HttpClient httpClient = null;
		SchemeRegistry schemeRegistry = new SchemeRegistry();

		Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(),
				80);
		Scheme https = new Scheme("https",
				SSLSocketFactory.getSocketFactory(), 443);

		schemeRegistry.register(http);
		schemeRegistry.register(https);

		try {
			// Confirms the https scheme is registered; if the lookup throws, authentication stops
			// with 0.
			schemeRegistry.getScheme("https");
		} catch (IllegalStateException ex) {
			Log.e(TAG, ex.getMessage());
			return result;
		}
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(
				new BasicHttpParams(), schemeRegistry), null);

		try {
			OAuthAuthorizer oauthAuthorizer;
			new CloudAuthEntity();
			CloudAuthEntity storedAuthEntity = getAuthKeys(context);
			if (storedAuthEntity.getToken() == null) {
				AuthenticateResponse auth = authenticate(httpClient,
						authEntity.getUser(), authEntity.getPass());

				authEntity.setToken(auth.getSerialized());
				CloudAuthEntity storeEntity = new CloudAuthEntity();
				storeEntity.setUser(authEntity.getUser());
				storeEntity.setToken(authEntity.getToken());
				// the token is kept in place of the password
				storeEntity.setPass(authEntity.getToken());
				storeAuthKeys(context, storeEntity);
				oauthAuthorizer = OAuthAuthorizer.getWithTokens(
						authEntity.getToken(),
						new PlainTextMessageSigner());
			} else {
				oauthAuthorizer = OAuthAuthorizer.getWithTokens(
						storedAuthEntity.getToken(),
						new PlainTextMessageSigner());
			}
			OAuthAuthorizer.syncTimeWithU1(httpClient);
			// Every later remote call in this class goes through this client, so operations before
			// a successful call here have no API to use.
			api = new U1FileAPI(PACKAGE, "1.0", httpClient, oauthAuthorizer);
			// Only logs the volumes; any exception it lets through lands in the generic handler
			// and returns 0.
			listVolumes();
		} catch (AuthenticationException ex) {
			Log.e(TAG, "Wrong username or password.");
			wipeCredentialsOnAuthError(ex.getMessage());
			return result;
		} catch (IOException ex) {
			Log.e(TAG, "Connection problem: " + ex.getMessage());
			wipeCredentialsOnAuthError(ex.getMessage());
			return result;
		} catch (TimeDriftException ex) {
			Log.e(TAG, "Could not sync time with Ubuntu One. Sync with NTP?");
			wipeCredentialsOnAuthError(ex.getMessage());
			return result;
		} catch (U1PingException ex) {
			Log.e(TAG,
					"Could not authorize access to Ubuntu One. Please try again.");
			wipeCredentialsOnAuthError(ex.getMessage());
			return result;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
			return result;
		}
		result = 1;
		// Upload size limit is only set once authentication succeeds.
		mMaxUploadSize = U1_DEFAULT_UPLOAD_LIMIT_SIZE;
		return result;
	}

	/**
	 * Creates every folder of a path under parentfolder, one level at a time, skipping the last
	 * part as the file name and skipping empty parts. For parent "MemoryZone/backup" and
	 * "DCIM/Camera/a.jpg" it creates DCIM under MemoryZone/backup, then Camera under
	 * MemoryZone/backup/DCIM. Returns false as soon as one folder cannot be made.
	 */
	public boolean recursiveCreateFolder(String parentfolder,
			String convertedFilePath) {
		try {
			if (convertedFilePath != null) {
				String folName = null;
				String[] splitPath = convertedFilePath
						.split(File.separator);
				int count = splitPath.length - 1;
				int i = 0;
				for (i = 0; i < count; i++) {
					folName = splitPath[i];
					if (folName != null && !"".equals(folName)) {
						folName = splitPath[i];
						boolean folderCreated = createFolder(folName,
								parentfolder);
						if (folderCreated == false)
							return false;
						parentfolder = parentfolder + File.separator + folName;
					}
				}
				if (i != count)
					return false;
			}
			return true;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
			return false;
		}
	}

	/**
	 * Creates folderName inside stashpath unless the cache already holds a folder of that name,
	 * compared ignoring case, with exactly that parent path. An empty name does nothing and
	 * returns true. A newly made folder is cached as already scanned so listContentsAll does not
	 * list it.
	 */
	public boolean createFolder(String folderName, String stashpath) {
		String folName = folderName;
		boolean result = true;
		if (!folderName.equals("")) {

			boolean isExists = false;
			if (files != null) {
				for (MetaData dir : files) {
					if ((dir.getisDir())
							&& (dir.getFileName().equalsIgnoreCase(folderName))) {
						if (dir.getFilePath().equals(stashpath)) {
							isExists = true;
							break;
						}
					}
				}
			}
			if (!isExists) {
				if (makeDirectory(stashpath + File.separator + folderName)) {

					MetaData metadata = new MetaData();
					metadata.setFileName(folName);
					metadata.setFilePath(stashpath);
					metadata.setisDir(true);
					metadata.setisScanned(true);
					metadata.setContentType("text/directory");

					if (files == null)
						files = new ArrayList<MetaData>();
					if (!findList(metadata)) {
						if (files != null)
							files.add(metadata);
					}

				} else {
					result = false;
				}
			}
		}
		return result;
	}

	/**
	 * Paths are relative to homePath; null means the home folder itself.
	 */
	public boolean makeDirectory(String path) {
		if (path == null)
			path = "~/Ubuntu One";
		else
			path = "~/Ubuntu One" + File.separator + path;
		statusFile = false;
		api.makeDirectory(path, new U1NodeListener() {

			@Override
			public void onSuccess(U1Node directory) {
				Log.i(TAG, "Created directory: " + directory.getPath());
				statusFile = true;
			}

			@Override
			public void onUbuntuOneFailure(U1Failure failure) {
				Log.e(TAG, "Ubuntu One failure at MD: " + failure);
				statusFile = false;
			}

			@Override
			public void onFailure(U1Failure failure) {
				Log.e(TAG, "General failure: " + failure);
				statusFile = false;
			}
		});

		boolean result = statusFile;
		statusFile = false;
		return result;
	}

	@Override
	public boolean deleteFolder(MetadataEntity metadata, Context context) {
		return deleteFile(metadata, context);
	}

	/**
	 * Adds the hash of every cached file, folders excluded, to mCurrentHash, which callers must
	 * set first, as isRequireScanning does with zero.
	 */
	public void generateCurrentHash() {

		BigInteger bigInteger;
		if (files == null)
			files = new ArrayList<MetaData>();
		for (MetaData fileData : files) {
			if (!fileData.getisDir()) {
				bigInteger = fileData.gethashCode(false);
				mCurrentHash = mCurrentHash.add(bigInteger);
			}
		}
	}

	/**
	 * Deletes the remote node at the home-relative path, which should start with a separator.
	 * After a successful delete the removed file's hash is subtracted from the stored folder hash
	 * so it stays equal to the sum isRequireScanning computes: stored "f" minus a file hash of 5
	 * leaves "a".
	 */
	@Override
	public boolean deleteFile(MetadataEntity metadata, Context context) {
		statusFile = false;
		api.deleteNode("~/Ubuntu One" + metadata.getCloudFilePath(),
				new U1NodeListener() {

					@Override
					public void onSuccess(U1Node result) {
						Log.e(TAG, "Node deleted.");
						statusFile = true;
					}

					@Override
					public void onUbuntuOneFailure(U1Failure failure) {
						Log.e(TAG, "Ubuntu One failure: " + failure);
						statusFile = false;
					}

					@Override
					public void onFailure(U1Failure failure) {
						Log.e(TAG, "General failure: " + failure);
						statusFile = false;
					}
				});

		boolean result = statusFile;
		if (result) {
			String filename = null;
			int idx;
			try {
				if (metadata.getCloudFilePath().contains("/")) {
					idx = metadata.getCloudFilePath().lastIndexOf("/");
					filename = metadata.getCloudFilePath().substring(idx + 1);
				}

				// Deleting the backup folder recreates an empty MemoryZone/backup and rebuilds the
				// cache from scratch.
				if (filename != null) {
					if (filename.equalsIgnoreCase(U1_BACKUP_FOLDER)) {
						makeDirectory("MemoryZone" + File.separator
								+ U1_BACKUP_FOLDER);
						files = null;
						listContentsAll();
					}

					if (files != null) {
						// Only the first cached entry with that name is examined; a folder stops
						// the search without changing the hash. If no folder hash is stored, the
						// parse throws and the method returns false although the node is already
						// gone. The break right after remove ends the iteration over the changed
						// list.
						for (MetaData fileData : files) {
							if (fileData.getFileName().equals(filename)) {
								if (!fileData.getisDir()) {
									String hash = null;
									BigInteger bigInteger;
									hash = getCloudFolderHash(context);
									bigInteger = new BigInteger(hash, 16);
									setCloudFolderHash(context, bigInteger
											.subtract(
													fileData.gethashCode(false))
											.toString(16));
									files.remove(fileData);
								}
								break;
							}
						}
					}

				}
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(), e);
				result = false;
			}

		}
		statusFile = false;
		return result;
	}

	/**
	 * Sets cwd to the node at path on success; on failure cwd keeps its previous value. Does
	 * nothing before authenticate has built the API.
	 */
	private void cd(String path) {
		if (api != null) {
			api.getNode(path, new U1NodeListener() {

				@Override
				public void onSuccess(U1Node directory) {
					Log.i(TAG, "cd: " + directory.getPath());
					cwd = directory;
				}

				@Override
				public void onUbuntuOneFailure(U1Failure failure) {
					Log.e(TAG, "Ubuntu One error: " + failure.getMessage());
				}

				@Override
				public void onFailure(U1Failure failure) {
					Log.e(TAG, "General error: " + failure.getMessage());
				}
			});
		}
	}

	/**
	 * Returns to the home volume when cwd is elsewhere, fills the file cache when it is null or
	 * empty, and then stores the account's maximum and used byte counts from the user listener.
	 */
	@Override
	public void getUserInfo(Context context) {
		if (cwd != null && !cwd.getVolumePath().equals(homePath)) {
			cd(homePath);
		}

		if (api != null) {

			if (files == null)
				listContentsAll();
			if (files.size() == 0)
				listContentsAll();

			api.getUser(new U1UserListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(U1User user) {
					mTotalStorageSize = user.getMaxBytes();
					mUsedStorageSize = user.getUsedBytes();
				}

				@Override
				public void onUbuntuOneFailure(U1Failure failure) {
					Log.e(TAG, "Ubuntu One failure: " + failure);
					if (failure.getStatusCode() == 401) {
					}
				}

				@Override
				public void onFailure(U1Failure failure) {
					Log.e(TAG, "General failure: " + failure);
				}

				@Override
				public void onFinish() {
				}
			});

		}
	}

	private void listVolumes() {
		api.getVolumes(new U1VolumeListener() {
			private int volumes = 0;

			@Override
			public void onSuccess(U1Volume volume) {
				Log.i(TAG, volume.getPath());

				volumes++;
			}

			@Override
			public void onUbuntuOneFailure(U1Failure failure) {
				Log.e(TAG, "Ubuntu One failure: " + failure);
			}

			@Override
			public void onFailure(U1Failure failure) {
				Log.e(TAG, "General failure: " + failure);
			}

			@Override
			public void onFinish() {
				Log.e(TAG, String.format("\n(%d volumes)", volumes));

			}
		});

	}

	/**
	 * Returns 1 when signed in and the summed hash of all cloud files differs from the stored
	 * folder hash, otherwise 0, including when sign-in fails. The cache is rebuilt first so the
	 * sum reflects the current tree.
	 */
	@Override
	public int isRequireScanning(Context context) {
		int result = 0;
		int isLogin = -1;
		isLogin = renewAuthenticate(context, true);
		if (isLogin == 1) {

			Log.i(TAG, "Login Status:" + isLogin);
			files = null;
			listContentsAll();

			mCurrentHash = BigInteger.valueOf(0);
			generateCurrentHash();

			String storeHash = getCloudFolderHash(context);
			if (!mCurrentHash.toString(16).equals(storeHash))
				result = 1;
			isLogin = result;
		}
		return isLogin;
	}

	/**
	 * Creates MemoryZone/backup; MemoryZone itself must already exist for makeDirectory to
	 * succeed.
	 */
	public void createBackupFolder(Context context) {
		createFolder(U1_BACKUP_FOLDER, "MemoryZone");

	}

	/**
	 * Credentials given here are kept in memory so later renewAuthenticate calls sign in with them
	 * instead of the stored token.
	 */
	@Override
	public void login(CloudLoginDialog loginDialog, String email,
			String password, int processType, Context context) {
		UbuntuOneWSLoginAsyncTask u1LoginTask = new UbuntuOneWSLoginAsyncTask(
				loginDialog, email, password, processType);

		if (email != null && password != null) {
			mUser = email;
			mPass = password;
		}
		u1LoginTask.execute();

	}

	/**
	 * Returns 1 when authenticate succeeds, else 0. In-memory credentials from login are used
	 * first; otherwise the stored user and token are loaded, the token also serving as the
	 * password, and with either missing it returns 0 without contacting the service.
	 */
	@Override
	public int renewAuthenticate(Context context, boolean authenticateOnly) {
		int authenticated = 0;
		int result = -1;

		if (result < 0) {
			CloudAuthEntity authEntity = new CloudAuthEntity();

			if (mUser != null && mPass != null) {

				authEntity.setUser(mUser);
				authEntity.setPass(mPass);
				Log.i(TAG, "renewAuthenticate: " + mUser);
				result = getInstance().authenticate(context, authEntity);
			} else {

				authEntity = getAuthKeys(context);
				mUser = authEntity.getUser();
				// the stored token is used in place of the password
				mPass = authEntity.getToken();
				authEntity.setPass(mPass);
				Log.i(TAG, "renewAuthenticate: " + mUser);
				if (mUser == null || mPass == null) {
					return authenticated;
				}
				result = getInstance().authenticate(context, authEntity);

			}
		}
		if (result > 0)
			authenticated = 1;
		return authenticated;
	}

	/**
	 * Downloads the backup metadata file from the backup folder to its local XML path without
	 * existence check or cancel, and returns the entity only when the download ends with code 1,
	 * otherwise null.
	 */
	@Override
	public MetadataEntity getBackupMetadata(Context context, int serviceMode) {
		String metadataName = BackupFilesMetadata.getXmlFileName(
				10, 1);
		String localPath = BackupFilesMetadata.getXmlFilePath(context,
				10, serviceMode);
		MetadataEntity entity = new MetadataEntity();
		entity.setCloudFilePath(U1_BACKUP_FOLDER + File.separator + metadataName);
		entity.setLocalFilePath(localPath);
		MetadataEntity result = getFileFromCloud(entity, context, null, false,
				false, null);
		int returnCode = result.getReturnCode();
		if (returnCode != 1) {
			result = null;
		}
		return result;
	}

	/**
	 * Restores each entity in order from the cloud folder kept in its unique value to the real
	 * path decoded from its converted path. Returns -1 for a null list and 1 for an empty one;
	 * otherwise the last file's code. The run stops at the first file whose code is below 1, and
	 * each file's result is posted to mRestoreHandler as message 1801 with size, code and path.
	 */
	@Override
	public int restoreFileFromCloud(Context context,
			List<MetadataEntity> restoreList,
			StoragePathConverter pathConverter, MediaScanner mediaScanner,
			Handler handler) {
		int returnCode = -1;
		String restorePath = null;
		long fileSize = 0;

		if (restoreList == null) {
			return returnCode;
		}

		if (restoreList.size() >= 1) {
			mCloudManager.setProcessCancel(false);
			for (MetadataEntity entity : restoreList) {
				if (mCloudManager.getProcessCancel()) {
					returnCode = -99;
					break;
				}
				restorePath = entity.getConvertedFilePath();
				fileSize = entity.getFileSize();

				String uniqueValue = entity.getUniqueValue();
				entity.setCloudFilePath(uniqueValue);
				String realRestorePath = pathConverter
						.decodeApcpPath(restorePath);
				// An undecodable path gives -15 when it is a fixed path and at most one fixed
				// storage exists, else -11, and ends the whole restore.
				if (realRestorePath == null) { // APCP path is not exists or
												// fixed storage is not exists.
					if (pathConverter.isFixedPath(restorePath)
							&& (pathConverter.getFixedStorageCount() <= 1)) {
						returnCode = -15;
					} else {
						returnCode = -11;
					}

					Message.obtain(mRestoreHandler,
							1801, (int) fileSize,
							returnCode, restorePath).sendToTarget();
					return returnCode;
				}

				entity.setLocalFilePath(realRestorePath);
				int count = 0;
				// Retries a download up to 20 times, 10 seconds apart, while the network setting
				// allows; codes 1 and above, the listed error codes or a cancel stop at once.
				// Twenty failed attempts wait through 19 pauses, about 190 seconds per file.
				while (true) {
					if (!MmmSettingsManager.getInstance()
							.isAvailableNetworkBySettings(context)) {
						returnCode = -999;
						break;
					}

					MetadataEntity retEntity = getFileFromCloud(entity, context,
							handler, true, true, mediaScanner);
					returnCode = retEntity.getReturnCode();

					count++;
					if ((count >= 20)
							|| (returnCode >= 1)
							|| returnCode == -3
							|| returnCode == -14
							|| returnCode == -400
							|| returnCode == -16
							|| returnCode == -12
							|| mCloudManager.getProcessCancel()) {
						break;
					}

					// wait 10sec
					try {
						Thread.sleep(10 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (mRestoreHandler != null) {
					Message.obtain(mRestoreHandler,
							1801, (int) fileSize,
							returnCode, restorePath).sendToTarget();
				}

				if (returnCode < 1) {
					break;
				}
			}
		} else
			returnCode = 1;

		return returnCode;
	}

	/**
	 * Matches on exact, case-sensitive name and parent path, so the same name in two folders
	 * counts as two entries.
	 */
	public boolean findList(MetaData mData) {
		boolean result = false;
		if (files != null) {
			for (MetaData subf : files) {
				if (subf.getFileName().equals(mData.getFileName())
						&& subf.getFilePath().equals(mData.getFilePath())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Builds the cache by listing the home folder and then every unscanned folder found. Each
	 * listing adds entries while the list is being walked, so the walk breaks and restarts from
	 * the top with i at 0. The loop ends when a full pass counts every entry without finding one
	 * to list: with [A(folder), f1], A is listed and adds a1, then a pass over three entries finds
	 * none and i reaches 3. Backup folders are marked scanned without being listed, so their
	 * contents never enter the cache or the hash.
	 */
	public void listContentsAll() {
		cd(homePath);
		listDirectory(null);
		int i = 0;
		while (i < files.size()) {
			for (MetaData subfil : files) {
				i++;
				if (subfil.getisDir() && !subfil.getisScanned()) {
					if ((subfil.getFileName().contains("backup"))
							|| (subfil.getFilePath().contains(
									File.separator + "MemoryZone" + File.separator + U1_BACKUP_FOLDER))) {
						subfil.setisScanned(true);
					} else {
						subfil.setisScanned(true);
						cd(homePath + subfil.getFilePath());
						listDirectory(homePath + subfil.getFilePath());
						i = 0;
						break;

					}

				}
			}
		}
	}

	/**
	 * Adds one cache entry per child of path, or of homePath when null; entries already present by
	 * name and path are not added twice.
	 */
	public void listDirectory(String path) {
		if (path == null) {
			path = homePath;
		}
		if (files == null)
			files = new ArrayList<MetaData>();

		api.listDirectory(path, new U1NodeListener() {
			@Override
			public void onSuccess(U1Node node) {

				MetaData metaData = new MetaData();
				metaData.setFileName(node.getName());
				metaData.setFilePath(node.getPath());
				metaData.setModifiedDate(node.getWhenChanged().getTime());
				// File entries get their hash and size from the node's string form: the 40 hex
				// characters after "hash=sha1:" become a BigInteger, and the digits after "size="
				// up to the next comma, as in "size=2048,", become the size 2048. Folders get
				// neither.
				if (node.getKind() == U1NodeKind.FILE) {
					metaData.setisDir(false);
					String nodeS = null;
					String hash = null;
					nodeS = node.toString();
					int index;
					BigInteger bigInteger;
					long filesize = 0;
					metaData.sethashCode(filesize);
					if (nodeS.contains("hash=sha1:")) {
						index = nodeS.indexOf("hash=sha1:");
						if (index != -1) {
							index = index + "hash=sha1:".length();
							hash = nodeS.substring(index, index + 40);
						}

						bigInteger = new BigInteger(hash, 16);
						metaData.sethashCode(bigInteger);
					}

					if (nodeS.contains("size=")) {
						index = nodeS.indexOf("size=");
						if (index != -1) {
							index = index + "size=".length();
							char[] chars = nodeS.toCharArray();
							StringBuilder sBuilder = new StringBuilder();
							for (int i = index; i < nodeS.length(); i++) {
								if (chars[i] == ',')
									break;
								sBuilder.append(chars[i]);
							}
							filesize = Long.parseLong(sBuilder.toString());
						}
						metaData.setFileSize(filesize);
					} else {
						metaData.setFileSize(0);
					}
				} else {
					metaData.setisDir(true);
				}
				if (files == null)
					files = new ArrayList<MetaData>();
				if (!findList(metaData) && files != null) {
					files.add(metaData);
				}
			}

			@Override
			public void onUbuntuOneFailure(U1Failure failure) {
				Log.i(TAG, "Ubuntu One failure: " + failure);
			}

			@Override
			public void onFailure(U1Failure failure) {
				Log.i(TAG, "Generic failure: " + failure);
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Same folder name that getFileFromCloud uses for its default download location.
	 */
	@Override
	public String getOtgDownloadFolder() {
		return U1_FOLDER;
	}

	private void wipeCredentialsOnAuthError(String msg) {

	}

	@Override
	public MetadataEntity getFileFromCloudContacts(MetadataEntity entity,
			Context context, Handler handler, boolean checkfileexist,
			boolean canCancel, MediaScanner mediaScanner) {
		return null;
	}

	@Override
	public MetadataEntity copyFileToInternal(MetadataEntity entity,
			Context context, Handler handler, boolean checkfileexist,
			boolean canCancel, MediaScanner mediaScanner) {
		return null;
	}

}
