/*
 * Uploads, downloads, deletes and scans files in S3 or in an S3-compatible server, through one
 * process-wide instance. That instance holds one AmazonS3Client, built by authenticate from
 * supplied or stored keys, and a static bucket name derived from the account owner. Most
 * operations first list the account's buckets and then act on the matching one; renewAuthenticate
 * rebuilds the client when listing fails. Keys, the folder hash and the scan status live in the
 * default SharedPreferences. Most S3 errors go to wipeCredentialsOnAuthError, which drops the
 * client and cached bucket name for a set of error codes, or to wipeCredentialsOnClientError.
 * Results reach callers as return codes on MetadataEntity and as Handler progress messages.
 */
package com.valtalix.mz.cloud.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.Owner;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.model.UploadPartRequest;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * State is shared across callers through the instance from getInstance: api is created in
 * authenticate and set back to null by wipeCredentialsOnAuthError, while mUser and mPass keep the
 * last keys for renewAuthenticate.
 */
public class AmazonManager extends AbstractCloudManager {
	private static final String TAG = AmazonManager.class.getSimpleName();

	/**
	 * Created on the first getInstance call; getbucketname dereferences it, so getInstance has to
	 * run before the static bucket helpers are used.
	 */
	private static AmazonManager mCloudManager = null;

	public static final String EXTRA_PATH = "extra_path";

	public static final String AMAZON_FOLDER = "amazon";
	public static final String AMAZON_BACKUP_FOLDER = "backup";
	
	public static final String AMAZON_CODE = "amazon_code";

	// ///////Preference related store settings in shared preferences files
	public static final String AMAZON_PREFS_ID = "amazon_prefs_id";
	public static final String AMAZON_PREFS_ACCESS_SECRET = "amazon_prefs_access_secret";
	public static final String AMAZON_PREFS_PRV_LEN = "amazon_prefs_prv_len";
	public static final String AMAZON_PREFS_PRV = "amazon_prefs_prv";
	public static final String AMAZON_PREFS_FOLDER_HASH = "amazon_prefs_folder_hash";
	public static final String AMAZON_USAGE_FILE_SIZE = "amazon_usage_file_size";

	public static final String AMAZON_PREF_SCAN_STATUS = "amazon_pref_scan_stauts";

	/**
	 * Only the last factor is long, so 1 * 1024 * 1024 is an int and the final product, 1073741824
	 * bytes, is a long; authenticate copies it into mMaxUploadSize.
	 */
	public static final long AMAZON_DEFAULT_UPLOAD_LIMIT_SIZE = 1 * 1024 * 1024 * 1024l;

	private AmazonS3Client api = null;
	private static final String S3_ENDPOINT = "https://s3.amazonaws.com";
	private String mUser = null;
	private String mPass = null;
	private long mCurrentHash;
	/**
	 * Base total quota in bytes as a decimal string (5368709120 = 5 × 1024³); getUserInfo starts
	 * from it and adds it again for each step the used size still exceeds the total.
	 */
	private String storageSize="5368709120";
	
	/**
	 * Set to the first page of the latest full listing in getObjectNamesForBucket and
	 * getObjectsForBucket.
	 */
	private static ObjectListing objListing = null; 
	/**
	 * Cached bucket name; null means not yet derived, and getbucketname then derives it from the
	 * account owner. Cleared by clearPreference, authenticate and wipeCredentialsOnAuthError.
	 */
	public static String mAmazonBucketName = null;
	
	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static AmazonManager getInstance() {
		if (mCloudManager == null) {
			mCloudManager = new AmazonManager();
		}
		return mCloudManager;
	}

	public static void setbucketName(String bucketName) {
		{
			mAmazonBucketName = bucketName;
		}
	}
	
	public static void clrbucketName() {
		mAmazonBucketName = null;
	}
	
	/**
	 * Fills the cache on demand; when the owner lookup fails getS3MemoryZoneBucket caches null, so
	 * the next call tries again.
	 */
	public static String getbucketname() {
		if(mAmazonBucketName == null){
			mAmazonBucketName = mCloudManager.getS3MemoryZoneBucket();
		}
		return mAmazonBucketName;
	}

	@Override
	public void clearPreference(Context context) {
		// Removes the folder hash and both key parts, but not the scan status or the service name
		// written by addService; the in-memory bucket name is cleared before the commit.
		Log.i(TAG, "clearPreference()");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.remove(AMAZON_PREFS_FOLDER_HASH);
		edit.remove(AMAZON_PREFS_ID);
		edit.remove(AMAZON_PREFS_ACCESS_SECRET);
		clrbucketName();
		edit.commit();
	}

	@Override
	public void setCloudFolderHash(Context context, String hash) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.putString(AMAZON_PREFS_FOLDER_HASH, hash);
		edit.commit();
	}

	@Override
	public String getCloudFolderHash(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String ret = prefs.getString(AMAZON_PREFS_FOLDER_HASH, null);
		return ret;
	}

	@Override
	public int getCloudType() {
		// getBackupMetadata passes the same value 9 to BackupFilesMetadata directly.
		return 9;
	}

	/**
	 * Uploads the local file and reports the result as the return code: 1 success, -14 no valid
	 * login, -3 over mMaxUploadSize, -995 too little free quota, -1 failure, and -99 when the
	 * process was cancelled, which replaces the code reached at the end. Files under 5 MB go in
	 * one PutObject; larger ones are sent as a multipart upload in 5 MB parts.
	 */
	@Override
	public MetadataEntity uploadToCloud(MetadataEntity metadata, Context context,
			Handler uploadHandler) {
		File target = null;
		int ret = -1;
		try {
			if (renewAuthenticate(context, true) != 1) {
				metadata.setReturnCode(-14);
				return metadata;
			}
			if(metadata.getCloudFilePath() == null || "".equals(metadata.getCloudFilePath())) {
				StringBuffer buf = new StringBuffer();
				buf.append(File.separator);
				buf.append(getbucketname());
				metadata.setCloudFilePath(buf.toString());
			}

			String localPath = metadata.getLocalFilePath();
			target = new File(localPath);
			// Checked before getUserInfo, so an oversized file fails without summing every stored
			// object.
			if (target.length() > mMaxUploadSize) {
				ret = -3;
				metadata.setReturnCode(ret);
				return metadata;
			}

			// getUserInfo refreshes mTotalStorageSize and mUsedStorageSize only when validateLogin
			// sees at least one bucket; otherwise the previous values are compared.
			getUserInfo(context);
			// Free space is total minus used; with a 5 GiB total and 4.5 GiB used, a 600 MB file
			// is rejected.
			if (target.length() > mTotalStorageSize
					- mUsedStorageSize) {
				ret = -995; // Out of Storage
				metadata.setReturnCode(ret);
				return metadata;
			}

			String filepath = metadata.getConvertedFilePath();
			// Backup keys start with 'backup': with a converted path the key is 'backup' directly
			// followed by it, so '/x/a.jpg' gives 'backup/x/a.jpg'; without one the key is
			// 'backup/' plus the file name.
			if (metadata.isBackupToCloud()) {
				if (filepath != null) {
					String dest = AMAZON_BACKUP_FOLDER+ metadata.getConvertedFilePath();
					metadata.setCloudFilePath(dest);
					metadata.setUniqueValue(dest);
				} else {
					String folder = AMAZON_BACKUP_FOLDER;
					String dest = folder + "/" + metadata.getFileName();
					metadata.setCloudFilePath(folder);
					metadata.setUniqueValue(dest);
				}
			} else {
				// Other keys are '/' plus the converted path followed directly by the file name,
				// e.g. 'Pics/' and 'a.jpg' give '/Pics/a.jpg'; with no converted path the key is
				// the bare file name.
				String folder = "";
				if (filepath != null)
					folder = "/" + metadata.getConvertedFilePath();

				if (folder != null) {
					String dest = folder + metadata.getFileName();
					metadata.setCloudFilePath(folder);
					metadata.setUniqueValue(dest);
				}
			}

			// When the bucket list is null or empty nothing is sent and ret stays -1.
			List<String> bucketName = getBucketNames();
			if (bucketName != null && bucketName.size() >= 1) {
				if (api != null) {
					// Below 5 MB a single PUT is used, and its one progress message carries the
					// whole length.
					if (target.length() < 5 * 1024 * 1024) {
						try {
							PutObjectRequest putObj = new PutObjectRequest(getbucketname(),
									metadata.getUniqueValue(), target);
							api.putObject(putObj);
							ret = 1;
							if (uploadHandler != null) {
								// Upload progress
								Message.obtain(uploadHandler,
										121, (int) target.length(), 0, null)
										.sendToTarget();
							}
						} catch (AmazonServiceException ase) {
							ret = -1;
							wipeCredentialsOnAuthError(ase);
						} catch (AmazonClientException ce) {
							ret = -1;
							wipeCredentialsOnClientError(ce);
						}
					} else {
						// Step 1: Initialize.
						List<PartETag> partETags = new ArrayList<PartETag>();
						InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(
								getbucketname(), metadata.getUniqueValue());
						// Runs outside the inner try, so a failure to start the upload goes to the
						// outer handlers, where there is no upload id to abort.
						InitiateMultipartUploadResult initResponse = api
								.initiateMultipartUpload(initRequest);
						long contentLength = target.length();
						// Every part except the last is 5 MB, which S3 requires as a minimum for
						// non-final parts.
						long partSize = 5 * 1024 * 1024;	// Set part size to 5 MB.

						// Step 2: Upload parts.
						long filePosition = 0;
						int partNumber = 1;
						try {
							while (filePosition < contentLength) {
								// partSize is lowered only for the last part, to the bytes left; a
								// 12 MB file gives parts of 5, 5 and 2 MB, numbered 1 to 3.
								partSize = Math.min(partSize, (contentLength - filePosition));
								// Create request to upload a part.
								UploadPartRequest uploadRequest = new UploadPartRequest()
								.withBucketName(getbucketname()).withKey(metadata.getUniqueValue())
								.withUploadId(initResponse.getUploadId()).withPartNumber(partNumber)
								.withFileOffset(filePosition).withFile(target).withPartSize(partSize);
								// Upload part and add response to our list.
								partETags.add(api.uploadPart(uploadRequest).getPartETag());
								// Each part's ETag is kept in part order; completeMultipartUpload
								// needs the whole list to assemble the object.
								filePosition += partSize;
								// Message 121 carries the cumulative bytes sent so far;
								// mMaxUploadSize of 1 GiB after authenticate keeps the int cast in
								// range.
								if (uploadHandler != null) {
									Message.obtain(uploadHandler,
											121, (int) filePosition, 0, null)
											.sendToTarget();
								}
								partNumber++;
							}
							// Step 3: Complete.
							CompleteMultipartUploadRequest compRequest = new CompleteMultipartUploadRequest(
									getbucketname(), metadata.getUniqueValue(), initResponse.getUploadId(),
									partETags);
							// Until this call succeeds the parts are not visible as an object.
							api.completeMultipartUpload(compRequest);
							ret = 1;
						} catch (AmazonServiceException ase) {
							ret = -1;
							// Aborting discards the parts already stored; abortUpload only logs a
							// failure of the abort itself.
							abortUpload(metadata.getUniqueValue(), initResponse.getUploadId());
						} catch (AmazonClientException ie) {
							// Handle client transport errors. The exception is
							// thrown if an error occurs while reading from the
							// input stream, writing to the output stream, or
							// using the Apache HTTP client to transmit or receive
							// data over the wire.
							ret = -1;
							wipeCredentialsOnClientError(ie);
							abortUpload(metadata.getUniqueValue(), initResponse.getUploadId());
						} catch (Exception ie) {
							api.abortMultipartUpload(new AbortMultipartUploadRequest(
									getbucketname(), metadata.getUniqueValue(),
									initResponse.getUploadId()));
							ret = -1;
						}
					}
				}
			}

			// Runs after every branch, whatever ret is, appending '/' and the local file's name to
			// the cloud path.
			metadata.setCloudFilePath(metadata.getCloudFilePath() + "/"
					+ target.getName());
		} catch (AmazonServiceException ase) {
			wipeCredentialsOnAuthError(ase);
			ret = -1;
		} catch (AmazonClientException ce) {
			wipeCredentialsOnClientError(ce);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			ret = -1;
		}

		// Cancellation is read only here, after the transfer; neither upload path stops while
		// running.
		if (mCloudManager.getProcessCancel())
			ret = -99;
		metadata.setReturnCode(ret);
		return metadata;
	}

	@Override
	public String[] getKeys(Context context) {
		String[] ret = null;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String addedServiceName = prefs.getString("mmm_prefs_cloud_service_name", null);
		String hash = prefs.getString(AMAZON_PREFS_FOLDER_HASH, null);

		String key = prefs.getString(AMAZON_PREFS_ID, null);
		String secret = prefs.getString(AMAZON_PREFS_ACCESS_SECRET, null);
		if (key != null && secret != null) {
			ret = new String[] { addedServiceName, hash, key, secret };
		}
		return ret;
	}

	/**
	 * URLEncoder writes spaces as '+'; turning them into '%20' lets getFileFromCloud find the name
	 * inside a URL. A literal '+' is already '%2B' at this point, so only spaces change: 'my
	 * photo.jpg' becomes 'my%20photo.jpg'. The one-argument encode uses the platform default
	 * charset.
	 */
	public String EncodeFileName(String source) {
		String encoded = URLEncoder.encode(source);
		return (encoded.replace("+", "%20"));
	}
	public static boolean bucketMatch(String bucketName,
			String targetBucket) {
		int index_s = "https://".length();
		int index_e = targetBucket.indexOf(".s3.");
		if (index_e == -1) { // addressed by path, on the server the server setting names
			return targetBucket.toLowerCase(Locale.US).contains("/" + bucketName.toLowerCase(Locale.US) + "/");
		}

		if(index_s != -1 && index_e != -1){
			String tempbName = targetBucket.substring(index_s, index_e);
			if (tempbName.equalsIgnoreCase(bucketName))
				return true;
		}

		return false;
	}

	/**
	 * Where the key starts in a presigned URL: after "<bucket>.s3.amazonaws.com/", or after
	 * "/<bucket>/" when it is addressed by path.
	 */
	private static int keyStart(String url, String bucketName) {
		String byPath = "/" + bucketName + "/";
		if (!url.contains(".s3.") && url.contains(byPath)) {
			return url.indexOf(byPath) + byPath.length();
		}
		// Finds the first '/' after '://', the end of the host, and returns the index after it.
		return url.indexOf('/', url.indexOf("://") + 3) + 1;
	}

	/**
	 * Catches AmazonClientException, which AmazonServiceException extends, so no abort failure
	 * reaches the upload's handlers.
	 */
	private void abortUpload(String key, String uploadId) {
		try {
			api.abortMultipartUpload(new AbortMultipartUploadRequest(getbucketname(), key, uploadId));
		} catch (AmazonClientException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Downloads one object to a local file; return codes are 1 new file, 3 existing file rewritten
	 * in batch mode, 2 skipped as already present, 5 an identical local copy found, -14 login
	 * failed, -997 no user storage, -99 cancelled, -1 other failures. The bucket and key are
	 * resolved first from the bucket list, then the login is renewed, then the stream is copied.
	 */
	@Override
	public MetadataEntity getFileFromCloud(MetadataEntity md, Context context,
			Handler downloadHandler, boolean isBatchMode, boolean cancelEnable,
			MediaScanner scanner) {

		File targetFile = null;
		InputStream in = null;
		FileOutputStream out = null;

		// Starts at -1 so an early return reports failure unless a later step sets another code.
		md.setReturnCode(-1);

		String path = null;
		String dbName = null;
		String bucket = null;
		Log.i(TAG, "Downloading: " + md.getLocalFilePath());

		List<String> bucketName = getBucketNames();
		if (bucketName != null && bucketName.size() >= 1) {
			if (api != null) {
				for (String bName : bucketName) {
					// For a URL the key is the text from keyStart up to the encoded file name,
					// plus the decoded name: '.../dir/my%20a.jpg?...' with name 'my a.jpg' gives
					// 'dir/my a.jpg'.
					if (md.getCloudFilePath().startsWith("http")) {
						String temp = md.getCloudFilePath();
						if (!bucketMatch(bName, temp))
							continue;

						bucket = bName;
						dbName = md.getFileName();
						int index_1 = keyStart(temp, bName);
						int index_2 = temp.indexOf(EncodeFileName(dbName));
						path = temp.substring(index_1, index_2) + dbName;
					} else if (md.getCloudFilePath().contains(
							AMAZON_BACKUP_FOLDER)) {
						String Bucket = getbucketname();
						if (bName.equalsIgnoreCase(Bucket)) {
							bucket = bName;
							path = new String(md.getCloudFilePath());
							break;
						} else
							continue;
					} else {
						// A plain key is only looked up in the derived bucket.
						if (!bName.equalsIgnoreCase(getbucketname()))
							continue;
						bucket = bName;
						path = new String(md.getCloudFilePath());
					}

					if (downloadHandler == null && !isBatchMode && cancelEnable) // 다른아이템이 돌아가고 있을때의 중복 체크
					{
						// A local file recorded in the database whose MD5 equals the object's ETag
						// is returned with code 5 instead of downloading; for objects stored by a
						// single PUT, S3 sets the ETag to the content's MD5.
						List<String> fileList = Utils.isExistOnDB(context,
								dbName, getCloudType());
						if (fileList != null && fileList.size() > 0) {
							ObjectMetadata objMetadata = getObjectMetaData(bName, path);
							String hashC = (objMetadata != null) ? objMetadata.getETag() : null;
							for (String fName : fileList) {
								try {
									String hashL = Utils.ComputeFileMD5(fName, "MD5");
									if (hashC != null && hashC.equalsIgnoreCase(hashL)) {
										md.setReturnCode(5);
										md.setLocalFilePath(fName);
										return md;
									}
								} catch (Exception e) {
									Log.e(TAG, e.getMessage(), e);
								}
							}
						}
					}
				}
			}
		}

		try {
			if (renewAuthenticate(context, true) != 1) {
				md.setReturnCode(-14); // AUTHENTICATE FAIL
				return md;
			}
			String localPath = md.getLocalFilePath();
			if (localPath == null || localPath.equals("")) {
				String storage = StoragePathConverter.getInstance().getUserStorageDirectoryPath();
				if (storage != null && StoragePathConverter.getInstance().isExistUserStorage()) {
					StringBuffer buf = new StringBuffer();
					buf.append(storage);
					buf.append(File.separator);
					buf.append(AMAZON_FOLDER);
					buf.append(File.separator);
					buf.append(md.getFileName());
					localPath = buf.toString();
				} else {
					md.setReturnCode(-997);
					return md;
				}
			}
			targetFile = new File(localPath);

			boolean bDestExist = false;
			// In batch mode an existing file is skipped (code 2) when a handler is given, or when
			// its time and size equal the remote ones; otherwise it is overwritten, later reported
			// as 3, with the converted path in the return message.
			if (isBatchMode && targetFile.exists()) {
				if (downloadHandler != null) {
					md.setReturnCode(2);
					return md;
				}
				if (md.getModifiedDate() == targetFile.lastModified() && md.getFileSize() == targetFile.length()) {
					md.setReturnCode(2);
					return md;
				}
				String convertedPath = md.getConvertedFilePath();
				md.setReturnMessage(convertedPath);
				bDestExist = true;
			}

			// Copy mode 3 writes under the name Utils.makeNewName returns instead of over the
			// existing file.
			if (md.getDownloadCopyItem() == 3) {
				localPath = Utils.makeNewName(localPath);
				targetFile = new File(localPath);
			}

			if (!targetFile.getParentFile().exists()){
				targetFile.getParentFile().mkdirs();
			}

			// Leaves an existing file as it is; FileOutputStream below truncates it when opened.
			targetFile.createNewFile();

			if (bucket != null && path != null) {
				try {
					S3Object obj;
					obj = api.getObject(bucket, path);
					in = obj.getObjectContent();
					Log.i(TAG, "Downloading " + path + " from " + bucket);
				} catch (AmazonServiceException ase) {
					md.setReturnCode(-1);
					wipeCredentialsOnAuthError(ase);
					return md;
				} catch (AmazonClientException ce) {
					md.setReturnCode(-1);
					wipeCredentialsOnClientError(ce);
					return md;
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
			out = new FileOutputStream(targetFile);
			int len = 0;

			// Progress message 122 carries the byte count of this chunk only, so the receiver sums
			// them, unlike the cumulative 121 of uploads.
			byte[] buf = new byte[TRANSFER_BUFFER_SIZE];
			while ((len = in.read(buf)) != -1) {
				if (in == null) {
					break;
				}

				// Cancel is polled per chunk only when cancelEnable is set; a cancelled file is
				// deleted and reported as -99 after the stream closes.
				if (cancelEnable) {
					if (mCloudManager.getProcessCancel())
						break;
				}
				out.write(buf, 0, len);
				// Download progress
				if (downloadHandler != null)
					Message.obtain(downloadHandler,
							122, len, 0, null)
							.sendToTarget();
			}
			// Closed and nulled before the checks below, so the IOException handler can tell by
			// out != null that writing was still in progress and delete the partial file.
			out.close();
			out = null;
			md.setLocalFilePath(localPath);
			if (cancelEnable) {
				if (mCloudManager.getProcessCancel()) {
					md.setReturnCode(-99);
					if (targetFile.delete())
						Log.i(TAG, " delete : " + targetFile.getAbsolutePath());
					return md;
				}
			}
			// New and overwritten files get the remote modified time; a value of 0 or less means
			// none is known.
			if(md.getModifiedDate() > 0) {
				if(!targetFile.setLastModified(md.getModifiedDate()))
					Log.w(TAG, "Can not modify lastModified");
			}
			if (bDestExist)
				md.setReturnCode(3);
			else {
				md.setReturnCode(1);
				Log.i(TAG, "Status OK");
			}

			// Only successful downloads reach the scanner; every early return skips it.
			if(scanner != null)
				scanner.addScanFile(localPath);
		} catch (IOException e) {
			md.setReturnCode(-1);
			Log.e(TAG, e.getMessage(), e);
			// An incomplete file is not kept
			if (out != null)
				targetFile.delete();
		} catch (Exception e) {
			md.setReturnCode(-1);
			Log.e(TAG, e.getMessage(), e);
		} finally {
			// out is non-null here only after an exception; in is closed in every case where a
			// stream was opened.
			if (in != null)
				try {
					in.close();
				} catch (IOException e1) {
					Log.e(TAG, e1.getMessage(), e1);
				}
			if (out != null)
				try {
					out.close();
				} catch (IOException e1) {
					Log.e(TAG, e1.getMessage(), e1);
				}
		}

		return md;
	}

	/**
	 * Derives the bucket name as 'memoryzone-<owner display name>-<first 4 chars of owner id>',
	 * lowercased; owner 'Team' with an id starting 'abcd' gives 'memoryzone-team-abcd'. Over 60
	 * chars means the display name has more than 44, so cutting it to 20 stays in range. The
	 * result, null on failure, is cached through setbucketName.
	 */
	public  String getS3MemoryZoneBucket() {
		String AMAZON_MEMORYZONE_BUCKET=null;
		try {
			Owner owner = api.getS3AccountOwner();
			String accountName = owner.getDisplayName();
			String accountID = owner.getId();
			AMAZON_MEMORYZONE_BUCKET = "MemoryZone".toLowerCase(Locale.US) + "-" + accountName + "-"
					+ accountID.substring(0, 4);
			if (AMAZON_MEMORYZONE_BUCKET.length() > 60)
				AMAZON_MEMORYZONE_BUCKET = "MemoryZone".toLowerCase(Locale.US) + "-"
						+ accountName.substring(0, 20) + "-" + accountID.substring(0, 4);
			AMAZON_MEMORYZONE_BUCKET = AMAZON_MEMORYZONE_BUCKET.toLowerCase(Locale.US);

		} catch (AmazonServiceException ase) {
			wipeCredentialsOnAuthError(ase);
		} catch (AmazonClientException ce) {
			wipeCredentialsOnClientError(ce);
		}
		setbucketName(AMAZON_MEMORYZONE_BUCKET);
		return AMAZON_MEMORYZONE_BUCKET;
	}

	/**
	 * Builds a new client from entity's keys. A server setting other than S3's endpoint is used
	 * with path-style addressing, which bucketMatch and keyStart recognise. Login is valid when
	 * listing buckets works, even with none, which sets mMaxUploadSize to 1 GiB; then the bucket
	 * name is derived afresh and ret becomes createBuckets' result.
	 */
	@Override
	public int authenticate(Context context, CloudAuthEntity entity) {

		Log.i(TAG, "authenticate(" + entity  + ")");

		int ret = 0;
		try {
			api = new AmazonS3Client(new BasicAWSCredentials(entity.getUser(), entity.getPass()));
			// S3's servers, or those the server setting names (addressed by path there)
			String endpoint = CloudConstants.serverUrl(S3_ENDPOINT);
			if (!endpoint.equals(S3_ENDPOINT)) {
				api.setEndpoint(endpoint);
				api.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
			}
		} catch (AmazonServiceException ase) {
			wipeCredentialsOnAuthError(ase);
		} catch (AmazonClientException ce) {
			wipeCredentialsOnClientError(ce);
		}

		if (getInstance().validateLogin(context, api) != -1) {
			ret = 1;
			mMaxUploadSize = AMAZON_DEFAULT_UPLOAD_LIMIT_SIZE;
		}
		if (ret == 1) {
			try {
				clrbucketName();
				ret = createBuckets();
			} catch (AmazonServiceException ase) {
				wipeCredentialsOnAuthError(ase);
			} catch (AmazonClientException ce) {
				wipeCredentialsOnClientError(ce);
				Log.e(TAG, ce.getMessage(), ce);
			}
		}
		return ret;
	}

	/**
	 * Returns 1 if a bucket equal to getbucketname in any case exists or is created, else 0; with
	 * no bucket list nothing is tried and 0 is returned. The two probes only log, and pass a 403
	 * or a 404 to wipeCredentialsOnAuthError, which acts only on its own code list.
	 */
	public int createBuckets() {
		boolean bFound = false;
		String bName = new String(getbucketname());
		int ret = 0;

		List<String> bnamesList = getInstance().getBucketNames();
		if (bnamesList != null) {
			for (String bname : bnamesList) {
				if (bname.equalsIgnoreCase(bName)) {
					bFound = true;
					ret = 1;
					break;
				}
			}
		}
		if (!bFound && bnamesList != null)
		{
			try {
				Log.i(TAG,"BucketName: "+ bName);
				// A maximum of 0 keys makes the call only test access to the bucket.
				ListObjectsRequest lObjRequest = new ListObjectsRequest(bName.toLowerCase(Locale.US), null, null, null, 0);
				api.listObjects(lObjRequest);
			} catch(AmazonServiceException ase){
				Log.e(TAG, ase.getMessage()+" " +ase.getStatusCode());
				if(ase.getStatusCode()==403){
					wipeCredentialsOnAuthError(ase);
				}
			}
			try {
				ListObjectsRequest lObjRequest = new ListObjectsRequest(bName.toLowerCase(Locale.US), null, null, null, 0);
				api.listObjects(lObjRequest);				
			}catch(AmazonServiceException ase){
				Log.e(TAG, ase.getMessage() +" "+ ase.getStatusCode());
				if(ase.getStatusCode()==404){
					wipeCredentialsOnAuthError(ase);
				}
			}
			try {
				// S3 rejects uppercase bucket names; the derived name is already lowercase.
				api.createBucket(bName.toLowerCase(Locale.US));
				bFound = true;
				ret = 1;
			} catch (AmazonServiceException ase) {
				ret = 0;
				wipeCredentialsOnAuthError(ase);
			} catch (AmazonClientException ce) {
				ret = 0;
				wipeCredentialsOnClientError(ce);
			}
		}
		if (!bFound) {
			Log.i(TAG, "createBuckets(" + bName + ") failed");
		}
		return ret;

	}

	/**
	 * Returns the bucket count, 0 included, or -1 when there is no client or listing fails;
	 * callers read -1 as not logged in, and getUserInfo needs more than 0.
	 */
	public int validateLogin(Context context, AmazonS3Client api) {
		int ret = -1;
		if (api != null) {
			try {
				List<Bucket> bucketsList = api.listBuckets();
				ret = bucketsList.size();
			} catch (AmazonServiceException ase) {
				wipeCredentialsOnAuthError(ase);
				ret = -1;
			} catch (AmazonClientException ce) {
				wipeCredentialsOnClientError(ce);
				ret = -1;
			}
		}
		return ret;
	}

	/**
	 * Names of all buckets in listing order, empty when the account has none, or null after an S3
	 * error.
	 */
	public List<String> getBucketNames() {
		try {
			List<String> bucketNames = null;
			List<Bucket> bucketsList = api.listBuckets();
			bucketNames = new ArrayList<String>(bucketsList.size());
			for (Bucket bucket : bucketsList) {
				String bName = bucket.getName();
				bucketNames.add(bName);
			}
			return bucketNames;
		} catch (AmazonServiceException ase) {
			wipeCredentialsOnAuthError(ase);
		} catch (AmazonClientException ce) {
			wipeCredentialsOnClientError(ce);
		}
		return null;
	}

	/**
	 * Decodes only names containing '%', so plain names keep a '+' that decoding would turn into a
	 * space; 'dir/my%20a.jpg' becomes 'dir/my a.jpg'.
	 */
	public String getFileName(String fileName) {
		String returnname;
		if (fileName.contains("%")) {
			try {
				returnname = URLDecoder.decode(fileName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				returnname =  fileName;
			}
		} else {
			returnname = fileName;
		}
		return returnname;
	}
	/**
	 * For a presigned URL only the matching bucket is used; other paths delete path + '/' + file
	 * name in every listed bucket. Returns true if any delete call succeeded, and then removes the
	 * cached thumbnail '<cloud id>.jpg'.
	 */
	@Override
	public boolean deleteFile(MetadataEntity md, Context context) {
		Log.i(TAG, "deleteFile()");
		String path = md.getCloudFilePath();
		boolean ret = false;
		String cloudFilename = null;
		List<String> bucketName = getBucketNames();
		if (bucketName != null && bucketName.size() >= 1) {
			if (api != null) {
				for (String bName : bucketName) {
					if (md.getCloudFilePath().startsWith("http")) {
						String temp = md.getCloudFilePath();
						if (bucketMatch(bName, temp)) {
							// For a presigned URL the key lies after the host's "/" and before "?res", and is
							// decoded before deleting.
							int index_1 = keyStart(temp, bName);
							int index_2 = temp.indexOf("?res");
							String tempFileName = temp.substring(index_1, index_2);
							cloudFilename = getFileName(tempFileName); 
						} else {
							continue;
						}
					} else {
						// e.g. path 'backup' and name 'a.jpg' give the key 'backup/a.jpg'.
						cloudFilename = path + "/" + md.getFileName();
					}

					try {
						DeleteObjectRequest doRequest = new DeleteObjectRequest(
								bName, cloudFilename);
						api.deleteObject(doRequest);
						ret = true;
					} catch (AmazonServiceException ase) {
						wipeCredentialsOnAuthError(ase);
					} catch (AmazonClientException ce) {
						wipeCredentialsOnClientError(ce);
					}
				}
			}
		}

		if (ret == true) {
			String localPath = Utils.getThumbnailPathForCloud(context, getCloudType(), md.getCloudId()+".jpg");
			File targetFile = new File(localPath.toString());
			if (targetFile.exists())
				targetFile.delete();
		}

		return ret;
	}

	/**
	 * Adds the hashCode of each object's ETag, across all buckets, into mCurrentHash, skipping
	 * keys containing 'backup' in the derived bucket. The sum does not depend on listing order.
	 * Each object costs one metadata request, and callers reset mCurrentHash first, as
	 * isRequireScanning does.
	 */
	public void generateCurrentHash() {
		List<String> bucketName = getBucketNames();
		if (bucketName != null && bucketName.size() >= 1) {
			if (api != null) {
				for (String bName : bucketName) {
					try {
						List<String> objNamesList = getObjectNamesForBucket(bName);
						if (objNamesList != null) {
							for (String objEntity : objNamesList) {
								if ((bName.equalsIgnoreCase(getbucketname()))
										&& objEntity
										.contains(AMAZON_BACKUP_FOLDER.toLowerCase(Locale.US)))
									continue;

								ObjectMetadata md = getObjectMetaData(bName, objEntity);
								mCurrentHash += md.getETag().hashCode();
							}
						}
					} catch (AmazonServiceException ase) {
						wipeCredentialsOnAuthError(ase);
					} catch (AmazonClientException ce) {
						wipeCredentialsOnClientError(ce);
					}
				}
			}
		}
	}

	/**
	 * Deletes each listed key with its own request. An S3 error in one bucket sets false, but the
	 * loop goes on and a later bucket can set true again.
	 */
	@Override
	public boolean deleteFolder(MetadataEntity md, Context context) {
		boolean ret = false;
		String path = md.getCloudFilePath();
		List<String> bucketName = getBucketNames();
		if (bucketName != null && bucketName.size() >= 1) {
			if (api != null) {
				for (String bName : bucketName) {
					try {
						// S3 lists by prefix, so a path without a trailing separator also matches
						// sibling keys that start with it. A failed listing returns false at once.
						List<String> objNamesList = getObjectNamesForBucket(bName, path);
						if (objNamesList != null) {
							for (String objEntity : objNamesList) {
								DeleteObjectRequest doRequest = new DeleteObjectRequest(
										bName, objEntity);
								api.deleteObject(doRequest);
							}
							ret = true;
						} else
							return false;
					} catch (AmazonServiceException ase) {
						wipeCredentialsOnAuthError(ase);
						ret = false;
					} catch (AmazonClientException ce) {
						wipeCredentialsOnClientError(ce);
						ret = false;
					}
				}
			}

		}
		if (ret == false) {

		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * Collects all keys by following truncated pages; null on an S3 error, so callers can tell a
	 * failure from an empty bucket.
	 */
	public List<String> getObjectNamesForBucket(String bucketName) {

		try {
			ObjectListing objects = api.listObjects(bucketName);
			objListing = objects;
			List<String> objectNames = new ArrayList<String>(objects.getObjectSummaries().size());
			for (S3ObjectSummary os : objects.getObjectSummaries()) {
				objectNames.add(os.getKey());
			}

			while (objects.isTruncated()) {
				objects = api.listNextBatchOfObjects(objects);
				for (S3ObjectSummary os : objects.getObjectSummaries()) {
					objectNames.add(os.getKey());
				}
			}
			return objectNames;
		} catch (AmazonServiceException ase) {
			getInstance().wipeCredentialsOnAuthError(ase);
		} catch (AmazonClientException ce) {
			wipeCredentialsOnClientError(ce);
		}
		return null;
	}
	/**
	 * Same as the one-argument form, limited to keys starting with key.
	 */
	public List<String> getObjectNamesForBucket(String bucketName, String key) {

		try {
			ObjectListing objects = api.listObjects(bucketName,key);
			objListing = objects;
			List<String> objectNames = new ArrayList<String>(objects.getObjectSummaries().size());
			for (S3ObjectSummary os : objects.getObjectSummaries()) {
				objectNames.add(os.getKey());
			}

			while (objects.isTruncated()) {
				objects = api.listNextBatchOfObjects(objects);
				for (S3ObjectSummary os : objects.getObjectSummaries()) {
					objectNames.add(os.getKey());
				}
			}
			return objectNames;
		} catch (AmazonServiceException ase) {
			getInstance().wipeCredentialsOnAuthError(ase);
		} catch (AmazonClientException ce) {
			wipeCredentialsOnClientError(ce);
		}
		return null;
	}

	/**
	 * One metadata request for a single key; null after an S3 error has gone to the wipe handlers.
	 */
	public ObjectMetadata getObjectMetaData(String bucketName, String key) {
		try {
			ObjectMetadata objMedata = api.getObjectMetadata(bucketName, key);
			return objMedata;
		} catch (AmazonServiceException ase) {
			getInstance().wipeCredentialsOnAuthError(ase);
		} catch (AmazonClientException ce) {
			wipeCredentialsOnClientError(ce);
		}
		return null;
	}

	/**
	 * Returns one page only, by S3 default at most 1000 keys. getCloudUsedSize follows the further
	 * pages itself.
	 */
	public ObjectListing listObjects(String bucketName) {
		try {
			ObjectListing objMedata = api.listObjects(bucketName);
			return objMedata;
		} catch (AmazonServiceException ase) {
			getInstance().wipeCredentialsOnAuthError(ase);
		} catch (AmazonClientException ce) {
			wipeCredentialsOnClientError(ce);
		}
		return null;
	}

	/**
	 * Gives the same list as getObjectNamesForBucket(bucketName).
	 */
	public List<String> getObjectsForBucket(String bucketName) {

		try {
			ObjectListing objects = api.listObjects(bucketName);
			objListing = objects;
			List<String> objectNames = new ArrayList<String>(objects
					.getObjectSummaries().size());
			for (S3ObjectSummary os : objects.getObjectSummaries()) {
				objectNames.add(os.getKey());
			}

			while (objects.isTruncated()) {
				objects = api.listNextBatchOfObjects(objects);
				for (S3ObjectSummary os : objects.getObjectSummaries()) {
					objectNames.add(os.getKey());
				}
			}
			return objectNames;
		} catch (AmazonServiceException ase) {
			getInstance().wipeCredentialsOnAuthError(ase);
		} catch (AmazonClientException ce) {
			wipeCredentialsOnClientError(ce);
		}
		return null;
	}

	/**
	 * Builds a GET URL valid for one hour (1000 * 60 * 60 = 3,600,000 ms) that makes S3 answer
	 * with the given content type. The SDK signs it locally without a request; the result is null
	 * when generation or URI conversion fails.
	 */
	public String S3GeneratePresignedUrlTask(String bucketName,
			String Key, String MimeType) {
		String url = null;
		try {
			ResponseHeaderOverrides override = new ResponseHeaderOverrides();
			override.setContentType(MimeType);

			// Request Time out
			Date expiration = new Date();
			long msecs = expiration.getTime();
			msecs += 1000 * 60 * 60;
			expiration.setTime(msecs);

			GeneratePresignedUrlRequest generatePresignedUrlRequest = new GeneratePresignedUrlRequest(
					bucketName, Key);
			generatePresignedUrlRequest.setExpiration(expiration);
			generatePresignedUrlRequest.setResponseHeaders(override);
			URL presignedUrl = api.generatePresignedUrl(generatePresignedUrlRequest);
			url = presignedUrl.toURI().toString();
		} catch (AmazonServiceException ase) {
			getInstance().wipeCredentialsOnAuthError(ase);
		} catch (AmazonClientException ce) {
			wipeCredentialsOnClientError(ce);
		} catch (Exception e) {
			e.getMessage();
		}
		return url;
	}

	@Override
	public boolean storeAuthKeys(Context context, CloudAuthEntity entity) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.putString(AMAZON_PREFS_ID, entity.getUser());
		edit.putString(AMAZON_PREFS_ACCESS_SECRET, entity.getPass());
		return edit.commit();
	}

	@Override
	public CloudAuthEntity getAuthKeys(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		CloudAuthEntity entity = new CloudAuthEntity();

		String user = prefs.getString(AMAZON_PREFS_ID, null);
		entity.setUser(user);

		String pass = prefs.getString(AMAZON_PREFS_ACCESS_SECRET, null);
		entity.setToken(pass);

		return entity;
	}

	@Override
	public boolean addService(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.putString("mmm_prefs_cloud_service_name", "AmazonWebServices");
		return edit.commit();
	}

	public String getStorageSize() {
		return storageSize;
	}
	/**
	 * Returns the argument plus the base size: 5368709120 gives 10737418240, and that gives
	 * 16106127360. getUserInfo parses the sum back into a long.
	 */
	public String doubleStorageSize(long totalStorageSize) {
		BigInteger second = BigInteger.valueOf(totalStorageSize);
		BigInteger first = BigInteger.valueOf(Long.parseLong(getStorageSize()));
		return (first.add(second)).toString();
	}

	@Override
	public void getUserInfo(Context context) {
		if(validateLogin(context, api)>0){
			mTotalStorageSize=Long.parseLong(getStorageSize());
			mUsedStorageSize=getCloudUsedSize();
			while (mUsedStorageSize > mTotalStorageSize) {
			mTotalStorageSize = Long.parseLong(doubleStorageSize(mTotalStorageSize));
			}
		}
	}

	/**
	 * Sums the sizes of all objects in all buckets, following truncated pages; a bucket whose
	 * listing fails adds nothing while the others still count.
	 */
	public long getCloudUsedSize(){
		long sizeOfAllObjectsInBytes = 0;
		List<String> bucketName = getBucketNames();
		if (bucketName != null && bucketName.size() >= 1) {
			if (api != null) {
				for (String bName : bucketName) {
					ObjectListing objectListing = listObjects(bName);
					try{

						for (Iterator<?> iterator = objectListing.getObjectSummaries().iterator();
								iterator.hasNext();) {
							S3ObjectSummary currentObject = (S3ObjectSummary) iterator.next();
							sizeOfAllObjectsInBytes += currentObject.getSize();
						}
						while (objectListing.isTruncated()) {
							objectListing = api.listNextBatchOfObjects(objectListing);
							for (S3ObjectSummary os : objectListing.getObjectSummaries()) {
								sizeOfAllObjectsInBytes += os.getSize();
							}
						}
					} catch (AmazonServiceException ase) {			
						wipeCredentialsOnAuthError(ase);	
					} catch (AmazonClientException ce) {				
						wipeCredentialsOnClientError(ce);
					} catch (Exception e) {
						e.getMessage();	
					}
				}
			}
		}
		return sizeOfAllObjectsInBytes;
	}

	@Override
	public int isRequireScanning(Context context) {
		Log.i(TAG, "isRequireScanning()");
		int ret = 0;

		// Reset first, since generateCurrentHash adds to the field.
		mCurrentHash = 0;
		generateCurrentHash();

		String storeHash = getCloudFolderHash(context);

		Log.i(TAG, "mCurrentHash = " + Long.toHexString(mCurrentHash));
		Log.i(TAG, "storeHash = " + storeHash);

		if (!Long.toHexString(mCurrentHash).equals(storeHash))
			ret = 1;
		return ret;
	}

	public void createBackupFolder(Context context) {
	}

	@Override
	public void login(CloudLoginDialog loginDialog, String user, String pass,
			int requestCode, Context context) {
		AmazonWSLoginAsyncTask task = new AmazonWSLoginAsyncTask(loginDialog, user, pass, requestCode);
		if (user != null && pass != null) {
			mUser = user;
			mPass = pass;
		}
		task.execute();
	}

	@Override
	public int renewAuthenticate(Context context, boolean checkLogin) {
		int ret = getInstance().validateLogin(context, api);
		if (ret < 0) {
			CloudAuthEntity entity = new CloudAuthEntity();
			if(mUser != null && mPass != null){
				entity.setUser(mUser);
				entity.setPass(mPass);

				ret = (getInstance().authenticate(context, entity) == 1) ? 1 : -1;
			} else {
				entity = getAuthKeys(context);
				mUser = entity.getUser();
				mPass = entity.getToken();
				entity.setPass(mPass);
				ret = (getInstance().authenticate(context, entity) == 1) ? 1 : -1;
			}
		}
		return ((ret < 0) ? 0 : 1);
	}

	@Override
	public MetadataEntity getBackupMetadata(Context context, int status) {
		String backupFileName = BackupFilesMetadata.getXmlFileName(
				9, 1);
		String targetPath = BackupFilesMetadata.getXmlFilePath(context, 9, status);
		MetadataEntity remoteMetadata = new MetadataEntity();
		remoteMetadata.setCloudFilePath(AMAZON_BACKUP_FOLDER + "/" + backupFileName);
		remoteMetadata.setLocalFilePath(targetPath);
		MetadataEntity db = getFileFromCloud(remoteMetadata, context, null, false, false, null);
		int result = db.getReturnCode();
		if(result!=1){            
			db = null;
		}
		return db;
	}

	@Override
	public int restoreFileFromCloud(Context context, List<MetadataEntity> restoreList, StoragePathConverter converter, MediaScanner scanner, Handler handler) {
		if (restoreList == null) {
			return -1;
		}
		if (restoreList.size() < 1) {
			return 1;
		}

		mCloudManager.setProcessCancel(false);

		int result = -1;		
		for (MetadataEntity md : restoreList) {
			if(mCloudManager.getProcessCancel()) {
				result = -99;	
				break;
			}
			String filePath = md.getConvertedFilePath();
			long fileID = md.getFileSize();
			// The unique value, the key written at upload, becomes the cloud path to download.
			md.setCloudFilePath(md.getUniqueValue());
			filePath = converter.decodeApcpPath(filePath);
			if (filePath == null) {
				int errorCode = -1;
				// -15 when the path is fixed and at most one fixed storage exists, else -11; the
				// whole restore ends on this entry.
				if (converter.isFixedPath(md.getConvertedFilePath()) && converter.getFixedStorageCount() <= 1)
					errorCode = -15;
				else
					errorCode = -11;
				// Restore progress
				if (mRestoreHandler != null)
					Message.obtain(mRestoreHandler, 1801, (int) fileID, errorCode, md.getConvertedFilePath()).sendToTarget();
				return errorCode;
			}
			md.setLocalFilePath(filePath);
			int downResult;
			int downCount = 0;
			// Tries up to 20 times with 10 s pauses; a lost network gives -999 and ends the
			// retries.
			while(true) {
				if(!MmmSettingsManager.getInstance().isAvailableNetworkBySettings(context)) {
					downResult = -999;
					break;
				}
				MetadataEntity retMetadata = getFileFromCloud(md, context, handler, true, true, scanner);
				downResult = retMetadata.getReturnCode();
				downCount++;
				// downResult >= 1 covers codes 1, 2, 3 and 5 from getFileFromCloud; the listed
				// negative codes stop retrying at once.
				if(downCount >= 20 ||
						downResult >= 1 ||
						downResult == -3 ||
						downResult == -14 ||
						downResult == -400 ||
						downResult == -16 ||
						downResult == -12 ||
						mCloudManager.getProcessCancel())
					break;

				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (mRestoreHandler != null)
				Message.obtain(mRestoreHandler, 1801, (int) fileID, downResult, md.getConvertedFilePath()).sendToTarget();

			result = downResult;
			if(result < 1){
				break;
			}		
		}
		return result;
	}

	@Override
	public boolean storeScanStatus(Context context, int status) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.putInt(AMAZON_PREF_SCAN_STATUS, status);
		return edit.commit();
	}

	@Override
	public int getScanStatus(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// -99 when no status has been stored.
		int status = prefs.getInt(AMAZON_PREF_SCAN_STATUS, -99);
		return status;
	}

	@Override
	public boolean cacheThumbnail(Context context, ThumbnailEntity thumbnail) {
		boolean ret = false;
		if(thumbnail == null)
			return ret;

		return ret;
	}

	/**
	 * Only logs; client errors keep the client and the bucket name, and the result is always true.
	 */
	public boolean wipeCredentialsOnClientError(AmazonClientException ce) {
		Log.e(TAG, ce.getMessage(), ce);
		return true;
	}

	@Override
	public MetadataEntity copyFileToInternal(MetadataEntity metadata,
			Context mContext, Handler downloadHandler, boolean isMoveCmd,
			boolean checkDuplicate, MediaScanner mediaScanner) {
		return null;
	}

	@Override
	public MetadataEntity getFileFromCloudContacts(MetadataEntity metadata,
			Context mContext, Handler downloadHandler, boolean isBackupCmd,
			boolean isMultiCmd, MediaScanner mediaScanner) {
		return null;
	}

	@Override
	public String getOtgDownloadFolder() {
		String downloadFolder = AMAZON_FOLDER;
		return downloadFolder;
	}

	/**
	 * Drops the client and the cached bucket name when the error code is in any of the five lists,
	 * so the next renewAuthenticate builds a new client; returns whether it did. Codes outside the
	 * lists keep the client. Some codes, such as RequestExpired in four lists, appear more than
	 * once, which does not change the result.
	 */
	public boolean wipeCredentialsOnAuthError(AmazonServiceException ase) {
		Log.e(TAG, ase.getMessage(), ase);
		boolean retVal = false;
		List<String> exceptionGrp1 = new ArrayList<String>();
		exceptionGrp1.add("IncompleteSignature");
		exceptionGrp1.add("InternalFailure");
		exceptionGrp1.add("InvalidClientTokenId");
		exceptionGrp1.add("OptInRequired");
		exceptionGrp1.add("RequestExpired");
		exceptionGrp1.add("ServiceUnavailable");

		List<String> exceptionGrp2 = new ArrayList<String>();
		exceptionGrp2.add("BucketAlreadyExists");
		exceptionGrp2.add("AccessDenied");
		exceptionGrp2.add("BadDigest");
		exceptionGrp2.add("CredentialsNotSupported");
		exceptionGrp2.add("ExpiredToken");
		exceptionGrp2.add("InternalError");
		exceptionGrp2.add("InvalidAccessKeyId");
		exceptionGrp2.add("InvalidPolicyDocument");
		exceptionGrp2.add("InvalidToken");
		exceptionGrp2.add("NotSignedUp");
		exceptionGrp2.add("RequestTimeTooSkewed");
		exceptionGrp2.add("SignatureDoesNotMatch");
		exceptionGrp2.add("TokenRefreshRequired");

		List<String> exceptionGrp3 = new ArrayList<String>();
		exceptionGrp3.add("AccessFailure");
		exceptionGrp3.add("AuthFailure");
		exceptionGrp3.add("AuthMissingFailure");
		exceptionGrp3.add("InternalError");
		exceptionGrp3.add("RequestExpired");

		List<String> exceptionGrp4 = new ArrayList<String>();
		exceptionGrp4.add("IncompleteSignature");
		exceptionGrp4.add("InternalFailure");
		exceptionGrp4.add("InvalidClientTokenId");
		exceptionGrp4.add("RequestExpired");

		List<String> exceptionGrp5 = new ArrayList<String>();
		exceptionGrp5.add("AccessDenied");
		exceptionGrp5.add("AuthFailure");
		exceptionGrp5.add("AWS.SimpleQueueService.InternalError");
		exceptionGrp5.add("InternalError");
		exceptionGrp5.add("InvalidAccessKeyId");
		exceptionGrp5.add("InvalidSecurity");
		exceptionGrp5.add("InvalidSecurityToken");
		exceptionGrp5.add("MissingClientTokenId");
		exceptionGrp5.add("MissingCredentials");
		exceptionGrp5.add("NotAuthorizedToUseVersion");
		exceptionGrp5.add("RequestExpired");
		exceptionGrp5.add("X509ParseError");

		// Codes are compared exactly and case-sensitively; a null code matches none.
		if (exceptionGrp1.contains(ase.getErrorCode())
				|| exceptionGrp2.contains(ase.getErrorCode())
				|| exceptionGrp3.contains(ase.getErrorCode())
				|| exceptionGrp4.contains(ase.getErrorCode())
				|| exceptionGrp5.contains(ase.getErrorCode())) {

			api = null;
			clrbucketName();
			Log.e(
					TAG,
					"Error Msg: " + ase.getMessage() + " HTTP Status Code: "
							+ ase.getStatusCode() + " AWS Error Code: "
							+ ase.getErrorCode() + " Error Type:"
							+ ase.getErrorType());
			retVal = true;

		} else {
			Log.e(
					TAG,
					"Error Msg: " + ase.getMessage() + " HTTP Status Code: "
							+ ase.getStatusCode() + " AWS Error Code: "
							+ ase.getErrorCode() + " Error Type:"
							+ ase.getErrorType());
			retVal = false;
		}

		return retVal;

	}

}
