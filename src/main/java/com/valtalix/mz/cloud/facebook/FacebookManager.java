/*
 * Connects the app's cloud layer to Facebook through the Facebook Android SDK: it signs in and
 * keeps the session in SessionStore, downloads media by URL, uploads photos and videos, and posts
 * a recommendation to the user's feed. Downloads, uploads and the scan check first call
 * renewAuthenticate, which builds a fresh Facebook object in mFacebook and restores the saved
 * session into it, so later helpers such as getJSONData use that shared object. Sign-in paths
 * register one auth listener on the global SessionEvents, then call authorize with
 * LoginDialogListener, which relays the dialog outcome back through SessionEvents. Sharing and
 * recommending go through checkService, then shareDialog or postRecommendMessage, whose dialogs
 * start the upload task or the feed post. The single instance from getInstance holds the upload
 * text set by setUploadStr1/2 until uploadToCloud reads it.
 */
package com.valtalix.mz.cloud.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Util;
import com.valtalix.mz.DialogEditText;
import com.valtalix.mz.DialogWarning;
import com.valtalix.mz.ListDialog;
import com.valtalix.mz.MMM;
import app.storage.MediaScanner;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudManager;
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudLoginDialog;
import com.valtalix.mz.cloud.CloudUploadAsyncTask;
import com.valtalix.mz.reports.ReportManager;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Facebook.Cancellable so that uploadToCloud can hand this instance to the SDK request
 * as its cancel source.
 */
public class FacebookManager extends AbstractCloudManager implements Facebook.Cancellable {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String ACCOUNT_PREFS_TOKEN = "Facebook_account_prefs_token";
	private static final String ACCOUNT_PREFS_AUTHKEY = "Facebook_account_prefs_authkey";
	private static final String PREFS_FOLDER_HASH = "Facebook_prefs_folder_hash";
	private static final String PREF_SCAN_STAUTS = "Facebook_pref_scan_stauts";
	
	private static final String TAG = FacebookManager.class.getSimpleName();
	public static final String FACEBOOK_FOLDER = "facebook";
	private String mEditText1;		// Use for upload data (Title)
	private String mEditText2;		// Use for upload data (Message)
	private static final String LINK_URL = "https://market.android.com/details?id=com.valtalix.mz";
	/**
	 * Created at class load and returned by every getInstance call; the download loop and
	 * uploadToCloud refer to it directly for the cancel flag and the Cancellable argument.
	 */
	private static FacebookManager mCloudManager = new FacebookManager();

	/** A session on Facebook's servers, or on those the server settings name. */
	private static Facebook newFacebook() {
		// GRAPH_BASE_URL and RESTSERVER_URL are static on Facebook, so each call resets them for
		// every session object, not only for the one it returns.
		Facebook.GRAPH_BASE_URL = CloudConstants.serverUrl("https://graph.facebook.com/");
		Facebook.RESTSERVER_URL = CloudConstants.serverUrl("https://api.facebook.com/restserver.php");
		return new Facebook(APP_ID);
	}
	/**
	 * Replaced by each newFacebook call in authenticate, login, renewAuthenticate, recommendLogin
	 * and shareLogin; the request helpers use whichever object was set last.
	 */
	private Facebook mFacebook;
	/**
	 * Permission names requested by every authorize call in this class.
	 */
	private String[] mPermissions = {"offline_access","publish_stream","user_photos", "user_videos"};

	public static FacebookManager getInstance() {
		return mCloudManager;
	}

	@Override
	public int getCloudType() {
		// The same value 8 is passed as the cloud type to CloudUploadAsyncTask,
		// Utils.updateMemoryInfo and the reload intent below.
		return 8;
	}

	@Override
	public void setCloudFolderHash(Context context, String cloudId) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		// Stores the value that isRequireScanning compares against; commit writes synchronously.
		edit.putString(PREFS_FOLDER_HASH, cloudId);
		edit.commit();
	}

	@Override
	public String getCloudFolderHash(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Null when nothing has been stored, which makes the first isRequireScanning report a
		// change, because no string equals null.
		return pref.getString(PREFS_FOLDER_HASH, null);
	}

	@Override
	public void clearPreference(Context context) {
		Log.i(TAG, "clearPreference()");
		
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		// Only the service name and the two account keys are removed; the folder hash and the scan
		// status stay, and the SessionStore session is cleared in logout instead.
		edit.remove("mmm_prefs_cloud_service_name");
		edit.remove(ACCOUNT_PREFS_TOKEN);
		edit.remove(ACCOUNT_PREFS_AUTHKEY);
		edit.commit();
	}

	@Override
	public boolean storeScanStatus(Context context, int status) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt(PREF_SCAN_STAUTS, status);
		return edit.commit();
	}

	@Override
	public int getScanStatus(Context context) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// -99 is returned when no status has been stored yet.
		return pref.getInt(PREF_SCAN_STAUTS, -99);
	}

	@SuppressWarnings("resource")
	@Override
	public MetadataEntity getFileFromCloud(MetadataEntity item,
			Context context, Handler handler,
			boolean checkfileexist, boolean isMultiFiles, MediaScanner scanner) {
		// Default result; the catch block below also resets the code to -1 when any step throws.
		item.setReturnCode(-1);
		// Restores the stored session without prompting; if no session can be restored, the call
		// ends with -14 and nothing is downloaded.
		int ret = renewAuthenticate(context, false);
		if (ret != 1) {
			item.setReturnCode(-14);
			return item;
		}

		String desDir;
		InputStream is = null;
		FileOutputStream fos = null;
		DefaultHttpClient mHttpclient = null;
		try {
			getHash(item);

			// Only in unattended multi-file runs (no handler, no existence check) does it look for
			// an identical local copy: a database match with the same file name whose SHA digest
			// equals the cloud item's hash ends the call with code 5 and that path, with no
			// download.
			if (handler == null && !checkfileexist && isMultiFiles) {
				List<String> list = Utils.isExistOnDB(context,
						item.getFileName(), 7);
				if (list != null && list.size() > 0) {
					String targetHash = getHash(item);
					for (String fileName : list) {
						// A candidate that cannot be hashed is skipped, so the remaining
						// candidates are still checked.
						try {
							String sourceHash = Utils.ComputeFileMD5(fileName, "SHA");
							if (targetHash.equalsIgnoreCase(sourceHash)) {
								item.setReturnCode(5);
								item.setLocalFilePath(fileName);
								return item;
							}
						} catch (Exception e) {
							// Do nothing.
						}
					}
				}
			}

			desDir = item.getLocalFilePath();
			if (desDir == null || "".equals(desDir)) {

				String rootPath = StoragePathConverter.getInstance()
						.getUserStorageDirectoryPath();
				if (rootPath == null
						|| !StoragePathConverter.getInstance()
								.isExistUserStorage()) {
					item.setReturnCode(-997);
					return item;
				}

				StringBuffer sb = new StringBuffer();
				sb.append(rootPath);
				sb.append(File.separator);
				sb.append(FACEBOOK_FOLDER);
				sb.append(File.separator);
				sb.append(item.getFileName());
				desDir = sb.toString();
			}
			
			File desFile = new File(desDir);
			
			boolean needModifiyLastModified = false;
			// With the existence check on and the file present: if a handler is given, the file is
			// left alone (code 2); without a handler it is also left when both modified time and
			// size match the cloud item, and otherwise it is overwritten and the final code stays
			// 3 with the converted path as message.
			if (checkfileexist && desFile.exists()) {

				if (handler != null) {
					item.setReturnCode(2);
					return item;
				}

				if (item.getModifiedDate() == desFile.lastModified()
						&& item.getFileSize() == desFile.length()) {
					item.setReturnCode(2);
					return item;
				}

				item.setReturnCode(3);
				item.setReturnMessage(item.getConvertedFilePath());
				needModifiyLastModified = true;
			}

			// Copy mode 3 writes to a new name from Utils.makeNewName instead of the computed
			// path.
			if (item.getDownloadCopyItem() == 3) {
				desDir = Utils.makeNewName(desDir);
				desFile = new File(desDir);
			}
			
			// From here on the client exists, so the outer finally shuts its connection manager
			// down on every exit path.
			mHttpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(item.getCloudFilePath());
			HttpResponse response = mHttpclient.execute(httpget);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status other than 200 ends with -999 before a local file is created.
			if (statusCode != 200) {
				item.setReturnCode(-999);
				return item;
			}
			
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			// Parent folders are created first so that createNewFile and the output stream can
			// open the path.
			if (!desFile.getParentFile().exists()) {
				desFile.getParentFile().mkdirs();
			}
			desFile.createNewFile();

			try {
				// Download
				fos = new FileOutputStream(desFile);
				byte[] buffer = new byte[TRANSFER_BUFFER_SIZE];
				int nRead;
				while ((nRead = is.read(buffer)) != -1) {
					// Cancel is only honoured in multi-file mode; it stops before writing the
					// current chunk, and the partial file is deleted further down.
					if (isMultiFiles && mCloudManager.getProcessCancel()) {
						break;
					}
					fos.write(buffer, 0, nRead);
					
					// Each chunk posts message 122 with arg1 set to the bytes just read, so
					// summing arg1 gives the bytes written so far.
					if (handler != null) {
						Message msg = Message.obtain(handler,
								122, nRead, 0);
						msg.sendToTarget();
					}
				}
			} catch (IOException e) {
				// An incomplete file is not kept
				desFile.delete();
				// Rethrown after the delete so the outer catch sets -1.
				throw e;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					// Nulled after closing so that the outer finally does not close the stream a
					// second time.
					fos = null;
				}
			}
			
			// Set before the cancel check, so a cancelled item still carries the path of the file
			// that is then deleted.
			item.setLocalFilePath(desDir);

			// Code -99 marks a cancelled multi-file run, and the partly written file is removed.
			if (isMultiFiles && mCloudManager.getProcessCancel()) {
				item.setReturnCode(-99);
				if (desFile.delete()) {
					Log.i(TAG, " delete : " + desFile.getAbsolutePath());
				}

			} else {
				// An overwritten file keeps code 3. Both overwritten and fresh downloads get the
				// cloud timestamp, but only when the date is positive.
				if (item.getModifiedDate() > 0) {
					if (!desFile.setLastModified(item.getModifiedDate())) {
						Log.w(TAG, "Can not modify lastModified");
					}
				}
				if (needModifiyLastModified) {
					item.setReturnCode(3);
				} else {

					item.setReturnCode(1);
				}
				
				// Only completed downloads are handed to the media scanner.
				if (scanner != null) {
					scanner.addScanFile(desDir);
				}
			}
			
		} catch (Exception e) {
			// Any exception, network or file, ends with -1; partial files are only removed for
			// IOExceptions thrown while streaming.
			item.setReturnCode(-1);
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			
			if (mHttpclient != null) {
				mHttpclient.getConnectionManager().shutdown();
			}
			
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
			
		return item;
	}

	@Override
	public MetadataEntity getFileFromCloudContacts(MetadataEntity item,
			Context context, Handler handler,
			boolean checkfileexist, boolean isMultiFiles, MediaScanner scanner) {
		// Contacts, backup metadata, restore and copy to internal storage are not handled for this
		// service; these return null or 0.
		return null;
	}

	@Override
	public MetadataEntity getBackupMetadata(Context context, int fileTypes) {
		return null;
	}

	@Override
	public int restoreFileFromCloud(Context context,
			List<MetadataEntity> uploadList, StoragePathConverter converter,
			MediaScanner scanner, Handler handler) {
		return 0;
	}
	
	/**
	 * Asks the REST method video.getUploadLimits for the size limit and returns false only when
	 * the reply has a size field larger than the file length; a missing field or any request or
	 * parse error counts as over the limit. With a limit of 1048576, a file must be at most
	 * 1048575 bytes.
	 */
	private boolean videoLimitOver(String path) {
		Bundle parameters = new Bundle();
		parameters.putString("method", "video.getUploadLimits");
		
		try {
			String response = mFacebook.request(null, parameters, "POST");
			try {
				JSONObject object = new JSONObject(response);
				Log.d(TAG, object.toString());
				
				if (object.has("size")) {
					long limitSize = object.getLong("size");
					File file = new File(path);
					
					if (file.length() < limitSize) {
						return false;
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public MetadataEntity uploadToCloud(MetadataEntity item, Context context,
			Handler handler) {
		// Needs a restorable session; without one the item gets -14 and nothing is sent.
		int ret = renewAuthenticate(context, false);
		if(ret != 1) {
			item.setReturnCode(-14);
			return item;
		}
		
        String uploadFile = item.getLocalFilePath();
        int fileType = item.getFileType();
        
        // Type 2 is sent as a video and is checked against the server limit first, returning -3
        // when over it or when the limit cannot be read.
        if (fileType == 2) {
        	if (videoLimitOver(uploadFile)) {
        		item.setReturnCode(-3);
        		return item;
        	}
        }
        
        // Title and description come from the strings last set by setUploadStr1 and setUploadStr2;
        // a photo only uses the second as its caption, and both stay null if the setters were
        // never called.
        Bundle parameters = new Bundle();
        if (fileType == 2) {
	        parameters.putString("method", "video.upload");
	        parameters.putString("title", mEditText1);
	        parameters.putString("description", mEditText2);
	        parameters.putString("video", uploadFile);
        } else {
        	parameters.putString("method", "photos.upload");
	        parameters.putString("caption", mEditText2);
	        parameters.putString("picture", uploadFile);
        }
        
        // The SDK call gets the file path, the progress handler and this manager as Cancellable;
        // its int result becomes the item's return code unchanged.
        int result = mFacebook.request(null, parameters, "POST", uploadFile, handler, mCloudManager);
        item.setReturnCode(result);
        return item;
	}

	@Override
	public String[] getKeys(Context context) {
		return null;
	}

	@Override
	public boolean addService(Context context) {
		boolean success = false;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("mmm_prefs_cloud_service_name", "Facebook");
			success = edit.commit();
			
	    } catch (Exception e) {
	  		Log.e(TAG,e.getMessage(),e);
	    }

		return success;
	}

	@Override
	public int authenticate(final Context context, CloudAuthEntity authEntity) {
		// Each call starts a new session object and replaces all auth and logout listeners, so
		// only the most recent caller's listeners are notified.
		mFacebook = newFacebook();
		
		SessionEvents.removeAllAuthListener();
		SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
			public void onAuthSucceed() {
				Log.i(TAG, "onAuthSucceed");
				// A successful sign-in is persisted so that renewAuthenticate can later restore it
				// without prompting.
				SessionStore.save(mFacebook, context);
			}

			public void onAuthFail(String error) {
				Log.i(TAG, "onAuthFail(): " + error); 
			} 
		});

		SessionEvents.removeAllLogoutListener();
		SessionEvents.addLogoutListener(new SessionEvents.LogoutListener() {
			public void onLogoutBegin() {}

			public void onLogoutFinish() {
				SessionStore.clear(context);
			}
		});

		// The context is cast to Activity, so callers must pass one.
		mFacebook.authorize((Activity) context, mPermissions, -1, new LoginDialogListener());
		
		// Reports the session state right after authorize returns: 1 when valid, otherwise 0.
		return mFacebook.isSessionValid() ? 1 : 0;
	}

	@Override
	public boolean storeAuthKeys(Context context, CloudAuthEntity authEntity) {
		// Keys are not stored through this interface; the session is saved and restored with
		// SessionStore instead.
		return false;
	}

	@Override
	public CloudAuthEntity getAuthKeys(Context context) {
		return null;
	}

	@Override
	public int isRequireScanning(Context context) {
		// Returns 1 when the summed update times differ from the stored hash or none is stored, 0
		// when they match, and -2 when no session could be restored; the new value is not saved
		// here, which is left to setCloudFolderHash.
		int result = 0;
			
		long hashNow = calculateHash(context);
		
		if (hashNow >= 0) {
			String hashBefore = getCloudFolderHash(context);
			String newHash = Long.toString(hashNow);
			Log.i(TAG, hashBefore + "|" + newHash);
			if (!newHash.equals(hashBefore)) {
				result = 1;
			}
		} else {
			result = -2;
		}
			
		return result;
	}
	
	/**
	 * For image items, requests the photo list under the item's cloud id and reads updated_time
	 * and name from each entry; every error is printed and ignored.
	 */
	public String getHash(MetadataEntity item) {
		String result = null;
		try {
			if (item.getMimeType().equals("image")) {
				String request = item.getCloudId() + "/photos";
				JSONObject json_data = getJSONData(request, 0);

				// Only checks the entries of the photo list; no hash is derived from them
				if (json_data != null) {
					JSONArray dataJSONArray = null;
					try {
						dataJSONArray = json_data.getJSONArray("data");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (dataJSONArray != null && dataJSONArray.length() > 0) {
						JSONObject dataObj;
						for (int j = 0; j < dataJSONArray.length(); j++) {
							try {
								dataObj = dataJSONArray.getJSONObject(j);
								dataObj.getString("updated_time");
							} catch (JSONException e) {
								e.printStackTrace();
								continue;
							}

							try {
								dataObj.getString("name");
							} catch (JSONException e) {

							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a change fingerprint by adding the parsed updated_time of every uploaded video and
	 * every album; -1 means no session could be restored, and 0 means nothing was listed. Albums
	 * updated at 1000 and 2000 with no videos give 3000; if one album changes to 2500, the sum is
	 * 3500 and isRequireScanning reports a change.
	 */
	private long calculateHash(Context context) {
		long result = -1;
		if (renewAuthenticate(context, false) != 1) {
			return result;
		}

		result = 0;
		
		JSONObject json_data = getJSONData("me/videos/uploaded", 0);
		
		if ( json_data != null ) {	
			try {
				JSONArray dataJSONArray = json_data.getJSONArray("data");
				if ( dataJSONArray != null ) {	
					for(int i = 0; i < dataJSONArray.length() ; i++) {
						JSONObject dataObj = null;
						// An entry that is not an object or lacks updated_time is skipped, and the
						// sum keeps the other entries.
						try {
							dataObj = dataJSONArray.getJSONObject(i);

						String videos_updated_Time = dataObj.getString("updated_time");
						
						long updatedLongDate = FacebookScanProgress.parseFacebookTime(videos_updated_Time);
						result+=updatedLongDate;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}					
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	
		// Albums are added to the same running sum, so the result covers both lists.
		json_data = getJSONData("me/albums", 0);
		
		if ( json_data != null ) {	
			try {
				JSONArray dataJSONArray = json_data.getJSONArray("data");
				if ( dataJSONArray != null ) {	
					for(int i = 0; i < dataJSONArray.length() ; i++) {
						JSONObject dataObj = null;
						try {
							dataObj = dataJSONArray.getJSONObject(i);

						String albums_updated_time = dataObj.getString("updated_time");
						
						long updatedLongDate = FacebookScanProgress.parseFacebookTime(albums_updated_time);
						result+=updatedLongDate;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	public boolean deleteFile(MetadataEntity item, Context context) {		
		// No exist Delete File on facebook
		return false;
	}

	@Override
	public boolean deleteFolder(MetadataEntity item, Context context) {	
		// No exist Delete Folder on facebook
		return false;
	}

	@Override
	public void login(final CloudLoginDialog dlg, String userId, String password, int dialogType, final Context context) {
		// Dialog type 3 first logs out, which clears the stored session before signing in again.
		if (dialogType == 3) logout(context);
		mFacebook = newFacebook();
		// The new auth listener replaces any earlier one; on success it saves the session, records
		// the service and tells the dialog the outcome, and a failed addService clears the
		// preferences and reports not logged in.
		SessionEvents.removeAllAuthListener();

		SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
			public void onAuthSucceed() {
				SessionStore.save(mFacebook, context);
				Log.i(TAG, "login - onAuthSucceed");

				if (!mCloudManager.addService(context)) {
					mCloudManager.clearPreference(context);
					dlg.setLoggedIn(false);
				} else {
					dlg.setLoggedIn(true);
				}
			}

			public void onAuthFail(String error) {
				Log.i(TAG, "login - onAuthFail");
				dlg.setLoggedIn(false);
			} 
		});
		
		// If the new session object is already valid, the same service bookkeeping runs at once
		// with no sign-in dialog.
		if (mFacebook.isSessionValid()) {
			Log.w(TAG, "Session already valid");
			
			if (!mCloudManager.addService(context)) {
				mCloudManager.clearPreference(context);
				dlg.setLoggedIn(false);
			} else {
				dlg.setLoggedIn(true);
			}
		} else {	
			// Otherwise the SDK dialog opens on the login dialog's owner activity, and the
			// listener above reports the result.
			mFacebook.authorize(dlg.getOwnerActivity(), mPermissions, -1, new LoginDialogListener());
		}
	}
	
	/**
	 * Turns the SDK dialog outcome into SessionEvents login calls for the auth listener registered
	 * by the method that started sign-in; success uses onLoginSuccess, while errors and a cancel
	 * all go through onLoginError with a message.
	 */
	private class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			Log.d(TAG, "LoginDialogListener.onComplete()");
			SessionEvents.onLoginSuccess();
		}
		
		public void onFacebookError(FacebookError error) {
			Log.d(TAG, "LoginDialogListener.onFacebookError(): " + error);
	        SessionEvents.onLoginError(error.getMessage());
		}
		
		public void onError(DialogError error) {
			Log.d(TAG, "LoginDialogListener.onError()");
			SessionEvents.onLoginError(error.getMessage());
	    }
	    
	    public void onCancel() {
	    	Log.d(TAG, "LoginDialogListener.onCancel()");
	    	SessionEvents.onLoginError("Action Canceled");
	    }
	}
	
	@Override
	public boolean logout(Context context) {
		
		// Returns false without a request when mFacebook is null; the finally block still clears
		// SessionStore and removes every SessionEvents listener on all paths.
		boolean result = false;
		try {
			if (mFacebook != null) {
				String result_str = mFacebook.logout(context);
				// Success is reported only when the server returns the literal string "true". The
				// local session is cleared either way.
				if ( result_str.equalsIgnoreCase("true")) {
					result = true;
				} else {
					Log.w(TAG, result_str);
				}
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			SessionStore.clear(context);
			SessionEvents.removeAllAuthListener(); 
			SessionEvents.removeAllLogoutListener();
		}
		
		return result;
	}


	@Override
	public int renewAuthenticate(Context context, boolean running) {
		
		int ret = 0;
		// Always replaces mFacebook before restoring, so any session held only in memory is
		// dropped in favour of the stored one. Returns 1 after a restore; otherwise, when running
		// is true, it returns the result of interactive authenticate, which needs an Activity
		// context, and else 0.
		mFacebook = newFacebook();
		boolean success = SessionStore.restore(mFacebook, context);
		if (success) {
			ret = 1;
		} else if (running) {
			ret = authenticate(context, null);
		} else {
			ret = 0;
		}
		return ret;
	}

	@Override
	public void getUserInfo(Context context) {
		// Fixed total; the cast to long before multiplying keeps 25 * 1024^3 = 26,843,545,600 from
		// overflowing int arithmetic.
		mTotalStorageSize = (long)25 * 1024 * 1024 * 1024; //default 25GB
	}

	/**
	 * Returns null when there is no session object, the session is invalid, the request throws, or
	 * the reply is not a JSON object; limit is sent as a string parameter, and callers here pass
	 * 0.
	 */
	public JSONObject getJSONData(String request, int limit) {
		JSONObject json_data = null;
		if ( mFacebook != null ) {
			String json_str_data = null;
			if ( mFacebook.isSessionValid() ) {
				try {
					Bundle parameters = new Bundle();
					parameters.putString("limit", Integer.toString(limit));
					json_str_data = mFacebook.request(request, parameters,"GET");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if ( json_str_data != null ) {
					try {
						json_data = new JSONObject(json_str_data);
					} catch (JSONException e) {
						e.printStackTrace();
						json_data = null;
					}
				}
			} else {
				return null;
			}
		}
		return json_data;
	}
	
	/**
	 * Same null rules as getJSONData, but fetches a full URL through Util.openUrl with an empty
	 * parameter bundle.
	 */
	public JSONObject getJSONDataWithUrl(String url) {
		JSONObject json_data = null;

		Log.w(TAG, "getJSONDataWithUrl:" + url);
		if (mFacebook != null) {
			String json_str_data = null;
			if (mFacebook.isSessionValid()) {
				try {
					Bundle parameters = new Bundle();
					json_str_data = Util.openUrl(url, "GET", parameters);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();						
				}
				if ( json_str_data != null ) {
					try {
						json_data = new JSONObject(json_str_data);
					} catch (JSONException e) {
						e.printStackTrace();
						json_data = null;
					}
				} 
			} else {
				return null;
			}
		}
		return json_data;
	}
	
	/**
	 * Signs in with a fresh session and reports the outcome to the list dialog's recommendCallback
	 * with the view it started from; success also saves the session.
	 */
	public void recommendLogin(final ListDialog dlg, final Context context, final View v) {
		mFacebook = newFacebook();
		SessionEvents.removeAllAuthListener();

		SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
			public void onAuthSucceed() {
				SessionStore.save(mFacebook, context);
				Log.i(TAG, "recommendLogin - onAuthSucceed");
				dlg.recommendCallback(v, true);
			}

			public void onAuthFail(String error) {
				Log.i(TAG, "recommendLogin - onAuthFail");
				dlg.recommendCallback(v, false);
			} 
		});
		
		mFacebook.authorize(dlg.getOwnerActivity(), mPermissions, -1, new LoginDialogListener()); 
	}
	
	public enum FB_DIALOG_TYPE {
		RECOMMEND, 
		SHARE
	}
	
	/**
	 * If the service is not yet recorded, a warning dialog asks first: OK records it and continues
	 * with a flag that is true only when recording succeeded, and Cancel continues with false.
	 * When it is already recorded, the flow continues at once with false. RECOMMEND leads to
	 * postRecommendMessage and any other type to shareDialog, where the flag triggers a reload or
	 * a storage refresh.
	 */
	public void checkService(final Context context, final String msg, final FB_DIALOG_TYPE type, final int outType, final List<MetadataEntity> itemList) {
		if (!mCloudManager.isAddedService(context)) {
			String title = context.getString(R.string.menu_cloud_services);
			String body = context.getString(R.string.recommend_message);
			String positiveAnswer = context.getString(R.string.ok);
			String negativeAnswer = context.getString(R.string.cancel);
			DialogWarning dialog = new DialogWarning(context, title, body, positiveAnswer,
					new View.OnClickListener() {
						public void onClick(View v) {
							boolean addService = false;
							if (!mCloudManager.addService(context)) {
								mCloudManager.clearPreference(context);
							} else {
								addService = true;
							}
							
							if (type == FB_DIALOG_TYPE.RECOMMEND) {
								postRecommendMessage(context, msg, addService);
							} else {
								shareDialog(context, outType, itemList, addService);
							}
						}
					}, negativeAnswer, 
					new View.OnClickListener() {
						public void onClick(View v) {
							if (type == FB_DIALOG_TYPE.RECOMMEND) {
								postRecommendMessage(context, msg, false);
							} else {
								shareDialog(context, outType, itemList, false);
							}
						} 
					});

			dialog.show();
			
		} else {
			if (type == FB_DIALOG_TYPE.RECOMMEND) {
				postRecommendMessage(context, msg, false);
			} else {
				shareDialog(context, outType, itemList, false);
			}
		}
	}
	
	/**
	 * Shows an editor prefilled with title; on confirm, the feed post runs on a new thread to keep
	 * the network call off the UI thread, and the optional reload happens at once without waiting
	 * for the post.
	 */
	private void postRecommendMessage(final Context context, String title, final boolean needReload) {
		DialogEditText editDialog = new DialogEditText(context,
				context.getString(R.string.menu_recommend_facebook), title, null,
				DialogEditText.DIALOG_EDIT_TYPE.RECOMMEND, new View.OnClickListener() {
					public void onClick(View v) {
						new Thread() {
							public void run() {
								try {
									Bundle parameters = new Bundle();
									parameters.putString("name", context.getString(R.string.app_name));
									parameters.putString("link", LINK_URL);
						    		parameters.putString("picture", "https://g1.gstatic.com/android/market/com.valtalix.mz/ss-480-0-0");
									// The posted text is whatever setUploadStr2 last stored on
									// this instance.
									parameters.putString("message", mEditText2);
									
									// Call a graph call
									mFacebook.request("me/feed", parameters, "POST");
									
									// The recommendation is reported only after request returns
									// without throwing.
									ReportManager.getInstance().setRecommend(1, true);
								}
								catch (Exception e) {
									Log.e(TAG, "Error sending msg", e);
								}
							}
						}.start();
						
						if (needReload) {
							reloadMainActivity(context);
						}
					} 
				}, 
				new View.OnClickListener() {
					public void onClick(View v) {
						if (needReload) {
							reloadMainActivity(context);
						}
					} 
				});
		editDialog.show();
	}
	
	private void reloadMainActivity(Context context) {
		// Sets the static login flag before starting; SINGLE_TOP reuses the main activity if it is
		// already on top, and extra value 8 matches getCloudType.
		MMM.isLoggedIn = true;
		Intent i = new Intent(context, MMM.class);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("cloud_first_added", 8);
		context.startActivity(i);
	}
	
	/**
	 * Signs in on the given activity; on success shareCallback goes on to checkService, while on
	 * failure it does nothing further.
	 */
	public void shareLogin(Activity activity, final Context context, final List<MetadataEntity> itemList) {
		mFacebook = newFacebook();
		SessionEvents.removeAllAuthListener();

		SessionEvents.addAuthListener(new SessionEvents.AuthListener() {
			public void onAuthSucceed() {
				SessionStore.save(mFacebook, context);
				Log.d(TAG, "shareLogin - onAuthSucceed");
				shareCallback(context, true, itemList);
			}

			public void onAuthFail(String error) {
				Log.d(TAG, "shareLogin - onAuthFail");
				shareCallback(context, false, itemList);
			} 
		});
		
		mFacebook.authorize(activity, mPermissions, -1, new LoginDialogListener()); 
	}
	
	public void shareCallback(Context context, boolean success, List<MetadataEntity> itemList) {	
		if (success) {
			FacebookManager cloudManager = FacebookManager.getInstance();	
			cloudManager.checkService(context, null, FacebookManager.FB_DIALOG_TYPE.SHARE, -1, itemList);
		}
	}
	
	public void shareDialog(final Context context, int outType, final List<MetadataEntity> itemList,
			boolean needChangeTextView) {
		
		final MmmSettingsManager amanager = MmmSettingsManager.getInstance();
		String path = null;
    	// Only the first item supplies the preview path and the type, replacing outType; with a
    	// null or empty list, the passed outType and a null path are used.
    	if (itemList != null) {
			for (MetadataEntity item : itemList) {
				path = item.getLocalFilePath();
				outType = item.getFileType();
    			break;
    		}
    	}
		
    	DialogEditText editDialog = null;
    	// Type 2 opens the video editor and uploads with task type 2; every other type uses the
    	// image editor and task type 1. Both check the network first and show a toast when it is
    	// down.
    	if (outType == 2) {
			 editDialog = new DialogEditText(context, context.getString(R.string.share_facebook),
						null, path,	DialogEditText.DIALOG_EDIT_TYPE.VIDEO, 
						new View.OnClickListener() {
							public void onClick(View v) {
								if (amanager.isAvailableNetwork(context)) {
									CloudUploadAsyncTask sync = new CloudUploadAsyncTask(
											new Dialog(context), context,
											8,
											2,
											itemList,
											"");
									sync.execute();
								} else {
				           			Utils.showToastLong(context, context.getString(R.string.inform_network_not_avaiable));
								}
							} 
						}, 
						null);
		} else {
			 editDialog = new DialogEditText(context, context.getString(R.string.share_facebook),
					 null, path,	DialogEditText.DIALOG_EDIT_TYPE.IMAGE, 
							new View.OnClickListener() {
								public void onClick(View v) {
									if (amanager.isAvailableNetwork(context)) {
										CloudUploadAsyncTask sync = new CloudUploadAsyncTask(
												new Dialog(context), context, 
												8, 
												1,
												itemList, 
												"");
										sync.execute();
									} else {
										Utils.showToastLong(context, context.getString(R.string.inform_network_not_avaiable));
									}
								}
				 			}, 
				 			null);
		}

		editDialog.show();
		
		// Show cloud information when it is first added
		if (needChangeTextView) {
			// Loads the fixed total from getUserInfo, then reads total and used sizes into the
			// inherited fields passed to Utils.updateMemoryInfo for cloud type 8.
			mCloudManager.getUserInfo(context);
			mTotalStorageSize = mCloudManager.getTotalStorageSize(context);
			mUsedStorageSize = mCloudManager.getUsageSize(context);
			
			Utils.updateMemoryInfo(context, 8, 1, Utils.getStorageName(8), mTotalStorageSize, mUsedStorageSize, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
		}
	}

	/**
	 * Upload text setters, read by uploadToCloud for title, description or caption, and by the
	 * feed post; the values stay on the single instance until overwritten.
	 */
	public void setUploadStr1(String data) {
		mEditText1 = data;
	}
	
	public void setUploadStr2(String data) {
		mEditText2 = data;
	}
	
	@Override
	public void setProcessCancel(boolean processCancel) {
		// Only delegates to the base class; the download loop reads the flag through
		// getProcessCancel.
		super.setProcessCancel(processCancel);
	}

	@Override
	public String getOtgDownloadFolder() {
		// The same folder name is used for default download paths in getFileFromCloud.
		return FACEBOOK_FOLDER;
	}
	
	@Override
	public MetadataEntity copyFileToInternal(MetadataEntity item, Context context, Handler handler, boolean checkFileExist, boolean isMultiFiles, MediaScanner scanner) {
		return null;
	}
}
