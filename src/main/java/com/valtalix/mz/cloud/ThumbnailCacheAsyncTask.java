/*
 * A background task that downloads each thumbnail URL with the commons HttpClient and writes the
 * body to a file in a ".nomedia" folder. That folder sits under the download folder for the
 * thumbnail's memory type, on the real external storage path. Thumbnails are handled in list
 * order; any exception for one is logged and the loop moves on to the next. A null client ends the
 * loop before any request is made. Each iteration releases its connection and closes its streams
 * in a finally block, and the task always returns null.
 */
package com.valtalix.mz.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtalix.mz.ThumbnailEntity;
import com.valtalix.mz.util.FilePathUtil;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public class ThumbnailCacheAsyncTask extends AsyncTask<Void, Void, Integer>{

	private HttpClient mClient;
	private List<ThumbnailEntity> mThumbnails;
	private static final String TAG = ThumbnailCacheAsyncTask.class.getSimpleName();
	Context mContext;
	private int mMemoryType;
	
	public ThumbnailCacheAsyncTask(Context context, HttpClient client, List<ThumbnailEntity> thumbnails) {
		super();		
		this.mContext = context;
		this.mClient = client;
		this.mThumbnails = thumbnails;
	}
	
	@Override
	protected Integer doInBackground(Void... arg0) {
		
		for (ThumbnailEntity thumbnail : mThumbnails) {
			// Checked on each pass, but the client never changes, so a null client means no
			// request is ever made.
			if(mClient==null)
				break;

			GetMethod get = null;
			FileOutputStream fos = null;
			InputStream responseBody = null;

			// The outer finally does per-thumbnail cleanup. The inner catch logs every failure,
			// including a rejected path, so the loop continues.
			try {							 				
				try {
					get = new GetMethod(thumbnail.getThumbnailUrl());
					mClient.executeMethod(get);
					
			        // Responses other than 200 write no file and log nothing.
			        if (get.getStatusCode() == HttpStatus.SC_OK) {
			            get.getResponseHeaders();
			            responseBody = get.getResponseBodyAsStream();
				        
			            String realSDCardPath = StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath();
			            StringBuffer filePathBuf = new StringBuffer();
			            // With storage root R, folder name F and file name "a.jpg", this builds
			            // "R/F/.nomedia/a.jpg".
			            filePathBuf.append(realSDCardPath).append(File.separator)
			            			.append(CloudConstants.getDownloadFolderName(thumbnail.getMemoryType()))
			            			.append(File.separator)
			            			.append(".nomedia").append(File.separator)
			            			.append(thumbnail.getFileName());
			            Log.d(TAG, "local file:" + filePathBuf.toString());
			            
						// The same folder without the file name, used as the boundary for the
						// containment check.
						File cacheDir = new File(realSDCardPath + File.separator
									+ CloudConstants.getDownloadFolderName(thumbnail.getMemoryType())
									+ File.separator + ".nomedia");
						File cachePath = new File(filePathBuf.toString());
						// A file name such as "../x.jpg" resolves to "R/F/x.jpg", which lies
						// outside "R/F/.nomedia/", so it is rejected before anything is created.
						if (!isInsideFolder(cacheDir, cachePath)) {
							throw new IOException("Thumbnail path outside cache folder: " + filePathBuf.toString());
						}
						// Creates missing parent folders, then the file. FileOutputStream
						// truncates an existing file, so a repeat download overwrites it.
						if(!cachePath.exists()) {
							FilePathUtil filePathUtil = new FilePathUtil(cachePath);
							filePathUtil.createPathDirectories();
							
							cachePath.createNewFile(); //create file
						}
						fos = new FileOutputStream(cachePath);
						
						// Copies the body in 1024-byte chunks until read returns -1.
						byte[] read = new byte[1024];
						int length = 0;
						while((length = responseBody.read(read)) != -1) {
							fos.write(read, 0, length);
						}
						
			            Log.d(TAG, thumbnail.getFileName() + " - status code: " + get.getStatusCode()
			            			+ "|local file:" + filePathBuf.toString());
			        }
				} catch (Exception e) {
		        	Log.e(TAG, e.getMessage(), e);
				}				
			} finally {
				// Runs for every thumbnail whatever happened. Each close failure is logged on its
				// own and does not skip the remaining cleanup.
				if (get != null) {
					get.releaseConnection();
				}
				if (responseBody != null) {
					try {
						responseBody.close();
					} catch (IOException e) {
			        	Log.e(TAG, e.getMessage(), e);
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
			        	Log.e(TAG, e.getMessage(), e);
					}
				}
			}
	
		}
		return null;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. Adding the separator stops
	 * "/a/.nomediaX/f" from matching folder "/a/.nomedia". The folder itself lacks the trailing
	 * separator, so it returns false for the folder. An IOException from canonicalization goes to
	 * the caller's catch.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return filePath.startsWith(folderPath);
	}
}
