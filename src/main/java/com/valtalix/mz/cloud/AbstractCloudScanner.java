/*
 * Syncs one cloud account's file list into the provider's CONTENT_URI_CLOUD table.
 * getTotalStorageInfo clears the caches, asks the manager for user info and sizes, and stores
 * them. Scanning code then calls insertDB for each remote entity and insertExcept for descriptions
 * to keep. insertDB updates changed rows directly and batches new ones in a 200-slot array that is
 * written by flush. processPostScan deletes rows of this category whose path was not seen in the
 * scan, then recomputes per-type counts. mFileCache and the bulk array are static, shared by all
 * instances and by the static insertDB.
 */
package com.valtalix.mz.cloud;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.Utils;
import com.valtalix.mz.lock.PrivateManager;
import com.valtalix.mz.provider.MMMProvider;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.service.MMMScanner;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

public class AbstractCloudScanner 
{
	private static final String TAG = AbstractCloudScanner.class.getSimpleName();
	protected Context mContext = null;
	protected AbstractCloudManager mCloudManager = null;
	protected int mCloudType = 0;	
	protected long mTotalStorageSize;
	protected long mUsedStorageSize;
	protected long mTotalFileCount;
	/**
	 * The set of fullpaths seen in the current scan. It is static, reassigned by every constructor
	 * and cleared by postScan, and any path missing from it at post-scan is deleted.
	 */
	protected static HashMap<String, Integer> mFileCache = null;
	/**
	 * Description values whose rows survive postScan even when their fullpath was not seen.
	 */
	protected HashMap<String, Integer> mExceptRemoveCache = null;	
	/**
	 * Static batch of pending inserts shared across instances; mBulkCurrentIndex counts the filled
	 * slots from index 0.
	 */
	protected static ContentValues[] mBulkValues = new ContentValues[200];
	protected static int mBulkCurrentIndex = 0;
	/**
	 * Eight slots; processPostScan and updateFileCount fill only indices 0 to 3 and 5.
	 */
	protected MMMScanner.InfoStorage[] mInfoStorage = new MMMScanner.InfoStorage[8];
	
	public AbstractCloudScanner(Context context, int nCloudType)
	{	
		mContext = context;
		mCloudType = nCloudType;
		mFileCache = new HashMap<String, Integer>();
		mExceptRemoveCache = new HashMap<String, Integer>();	
		mCloudManager = CloudManagerFactory.getCloudManager(nCloudType);
		
		//reset bulk insert values array
		mBulkCurrentIndex = 0;
		// Nulls only the first slot, so an empty batch begins with the end marker the provider
		// reads.
		Array.set(mBulkValues, 0, null);
	}
	
	public void getTotalStorageInfo()
	{
		if(mContext != null)	
		{
			if(mFileCache == null)
				mFileCache = new HashMap<String, Integer>();
			else
				mFileCache.clear();
			
			if(mExceptRemoveCache == null)
				mExceptRemoveCache = new HashMap<String, Integer>();
			else
				mExceptRemoveCache.clear();
			
	    	mCloudManager.getUserInfo(mContext);
			mTotalStorageSize = mCloudManager.getTotalStorageSize(mContext);
			// Usage is read and stored only when the reported total is positive; otherwise the
			// stored memory info is left as it was.
			if(mTotalStorageSize > 0)
			{
				mUsedStorageSize = mCloudManager.getUsageSize(mContext);
				
				Log.i(TAG,"mTotalStorageSize =  " + mTotalStorageSize);
				Log.i(TAG,"mUsedStorageSize =  " + mUsedStorageSize);
						    		
		    	Utils.updateMemoryInfo(mContext, mCloudType, 1, Utils.getStorageName(mCloudType), mTotalStorageSize, mUsedStorageSize, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
			}
		}
	}
	
	/**
	 * postScan runs first so the counts exclude deleted rows. Rows still waiting in the bulk batch
	 * are not in the table yet and are not counted unless flush() ran before this.
	 */
	public void processPostScan()
	{
		postScan();
			
		//get album, image count
		for(int j=0; j<4; j++)
		{
			mInfoStorage[j] = getFileInfo(j);			
		}
		
		updateFileCount();
	}
	
	/**
	 * Collects the ids of this category's rows whose fullpath was not recorded during the scan,
	 * skipping rows whose Description is in mExceptRemoveCache, and deletes them one by one.
	 * Example: the table holds /a and /b and the scan saw only /a, so /b's row is deleted.
	 */
	private void postScan()
	{	
		ArrayList<Integer> idArrayList = new ArrayList<Integer>();
		int tempid;
		String[] projection = {"_id", "fullpath", "Description"};		
		Cursor cursor = null;		
		String tempOldPath = null;
		String tempDescription = null;
		Uri tempUri;
		String selection = "category = " + mCloudType;
		
		try 
		{
			cursor = mContext.getContentResolver().query(ProviderConstants.CONTENT_URI_CLOUD, projection, selection, null, null);
			if (cursor != null) 
			{
				while (cursor.moveToNext())
				{	
					tempid = cursor.getInt(0);
					tempOldPath = cursor.getString(1);
					tempDescription = cursor.getString(2);	
					
					if(tempDescription != null && mExceptRemoveCache.containsKey(tempDescription))
						continue;
					// Rows with a null fullpath are never selected for deletion.
					if (tempOldPath != null && !mFileCache.containsKey(tempOldPath))
					{
						idArrayList.add(tempid);						
					}					
				}
			}
		} 
		finally 
		{
			// Cleared in finally, so the next scan starts with an empty seen-set even if the query
			// throws.
			mFileCache.clear();
			if (cursor != null)
				cursor.close();
			cursor = null;
		}

		if (idArrayList.size() > 0) 
		{
			int size = idArrayList.size()-1;
			for (int i=0; i<=size; i++) 
			{
				// Only before the last delete of the batch is MMMProvider.mUpdateTimer set to 0.
				if (i == size) {
					MMMProvider.mUpdateTimer = 0;
					}	
				tempid = idArrayList.get(i);
				tempUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, tempid);
				
				mContext.getContentResolver().delete(tempUri, null, null); 
			}		
		}		
	}
	
	public MMMScanner.InfoStorage getFileInfo(int fileType)
	{
		return MMMScanner.getFileInfo(mContext, mCloudType, fileType);
	}
	
	private void updateFileCount()
	{
		mInfoStorage[5] = new MMMScanner.InfoStorage();
		mInfoStorage[5] = MMMScanner.getFileInfo(mContext, mCloudType, 5);
		// Passes slot pairs in the order 0, 2, 1, 3, then a 0/0 pair, then slot 5, each pair as
		// fileCount followed by storageSize.
		Utils.updateMemoryInfo(mContext, mCloudType, -1, null, -1, -1,
				mInfoStorage[0].fileCount, mInfoStorage[0].storageSize,
				mInfoStorage[2].fileCount, mInfoStorage[2].storageSize,
				mInfoStorage[1].fileCount, mInfoStorage[1].storageSize,
				mInfoStorage[3].fileCount, mInfoStorage[3].storageSize,
				0, 0, mInfoStorage[5].fileCount, mInfoStorage[5].storageSize);
	}
	
	public void insertExcept(String groupPath)
	{
		// The key is matched against the Description column in postScan, not against fullpath.
		mExceptRemoveCache.put(groupPath, 1);
	}
	
	public boolean insertDB(MetadataEntity cloudEntity)
	{
		boolean bRet = (AbstractCloudScanner.insertDB(mContext, cloudEntity, mCloudType, false));
		return bRet;
	}
	
	/**
	 * Returns false for a null entity or an unaccepted file type. It looks up the row by category
	 * and fullpath. If that row has the same nonzero last_modif, it is only marked as seen;
	 * otherwise the values are rebuilt and either update the row or are queued for insert.
	 * Example: stored 1000 and entity 1000 means no write, while entity 2000 means an update.
	 */
	public static boolean insertDB(Context ctx, MetadataEntity cloudEntity, int cloudType, boolean updateMemory)
	{		
		boolean bRet = false;
	    Cursor cursor = null;
	    long fileSize;
	    long modifiedDate = 0; 
	    Uri uri = null;
	    
		if(cloudEntity != null)
		{
			int isLock = 0;
			String fullpath = cloudEntity.getCloudFilePath();
			String mime = Utils.chooseMimeTypeFromFilename(cloudEntity.getFileName());					
			
			// A path ending in ".smz" is stored with lock = 1.
			if (fullpath.endsWith(".smz"))
			{
				isLock = 1;
			}			
			
			int fileType = Utils.acceptMMMFileType(cloudEntity.getFileName(),mime, true);
			
			if(fileType < 0) 
				return false;
			
			String[] projection = {"_id", "last_modif"};
			String Where = "category = ? AND fullpath = ? ";
			String[] WhereArgs={String.valueOf(cloudType), fullpath};
			try {					
				cursor = ctx.getContentResolver().query(ProviderConstants.CONTENT_URI_CLOUD, projection, Where, WhereArgs, null);
				// A failed query is logged and treated as no existing row, so the entity is queued
				// as new.
				if (cursor != null && cursor.getCount()>0) 
				{
					cursor.moveToFirst();
					int nId = cursor.getInt(0);
					modifiedDate = cursor.getLong(1);// used to determine whether the existing file was modified
					uri = Uri.parse(ProviderConstants.CONTENT_URI_CLOUD+"/"+nId);
				}				
			}
			catch (Exception e) {
	            Log.e(TAG, e.getMessage(), e);			
			} finally {
				if (cursor != null) {
					cursor.close();
					}
				}	
			
			// A stored last_modif of 0 never matches, so such rows are always rewritten.
			if( uri != null && modifiedDate != 0 &&  cloudEntity.getModifiedDate() == modifiedDate )
			{
				mFileCache.put(fullpath, 1);
				bRet = true;
			}			
			else
			{				
				ContentValues initialValues = new ContentValues();	
				
				// Full path
				initialValues.put("fullpath", fullpath);
				if(cloudEntity.getCloudId() != null)
					initialValues.put("cloudId", cloudEntity.getCloudId());
				
				// Memory type
				initialValues.put("category", cloudType);
				
				// MimeType
				initialValues.put("MimeType", mime);

				// MMM File Type
				initialValues.put("MMMFileType", fileType);

				String rightTitle = PrivateManager.getOriginalFilePath(cloudEntity.getFileName());
				// Title
				initialValues.put("Title", rightTitle);

				// Size
				fileSize = cloudEntity.getBytes();
				initialValues.put("TotalBytes", fileSize);
				
				initialValues.put("lock", isLock);
				String description =cloudEntity.getDescription();								
				if(description != null && !"".equals(description))
				{
					initialValues.put("Description", description);
				}
				String thumbnailpath = cloudEntity.getCloudThumbnailPath();
				if( thumbnailpath != null && !"".equals(thumbnailpath))
				{	
					initialValues.put("thumbnail", thumbnailpath);
				}
				initialValues.put("last_modif", cloudEntity.getModifiedDate());
				if( uri != null )
				{
					ctx.getContentResolver().update(uri, initialValues, null, null);
					mFileCache.put(fullpath, 1);
				}
				else
				{
					// When all 200 slots are full the batch is flushed before storing, so the
					// 201st new entity triggers the insert of the first 200.
					if(mBulkCurrentIndex >= mBulkValues.length)
					{
						flushBulkValues(ctx);
					}
					
					mBulkValues[mBulkCurrentIndex] = initialValues;
					mBulkCurrentIndex++;
				}
				
				// With updateMemory set, the batch is flushed at once so the per-type count read
				// next includes this entity.
				if(updateMemory)
				{
					flushBulkValues(ctx);
					MMMScanner.InfoStorage infoStorage = MMMScanner.getFileInfo(ctx, cloudType, fileType);
					if(infoStorage != null)
					{
						Utils.updateMemoryInfoByFile(ctx, cloudType, fileType, infoStorage.fileCount, infoStorage.storageSize);
					}
				}
				
				bRet = true;
			}
		}
		return bRet;
	}
	
	public void flush()
	{
		flushBulkValues(mContext);
	}
	
	
	/**
	 * Bulk-inserts the pending values and marks the first numInserted fullpaths as seen, then
	 * resets the index and slots. Rows that are only queued are not in mFileCache until this runs.
	 */
	private static void flushBulkValues(Context context)
	{
		// 1. insert values
		if(mBulkCurrentIndex > 0 && mBulkValues != null)
		{
			// if array does not full, set last of array to null to tell ending point about values to DB Provider
			if(mBulkCurrentIndex < mBulkValues.length)
			{
				mBulkValues[mBulkCurrentIndex] = null;
			}
			
			int numInserted = context.getContentResolver().bulkInsert(ProviderConstants.CONTENT_URI_CLOUD, mBulkValues);
			
			// 2. update mFileCache
			for(int i = 0; i < numInserted; i++)
			{
				mFileCache.put(mBulkValues[i].getAsString("fullpath"), 1);
			}
			
			// 3. reset
			mBulkCurrentIndex = 0;
			// Clears all 200 slots, which matches the array's allocated length.
			for(int i = 0; i < 200; i++)
				mBulkValues[i] = null;
		}
	}

}
