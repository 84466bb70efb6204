/*
 * Moves, copies, renames and deletes files on device storage, and keeps the app's content provider
 * rows and per-category storage summaries in step with the disk. The id-based public methods read
 * `fullpath` and `lock` from the provider and pass them to the path-based overloads. Deletes
 * remove the file at once but queue its path in `mWorkCache`, so a batch of deletes needs a later
 * `deleteFlush` call. Moves and copies turn the source into a path relative to one of three
 * storage roots, prefix the target root, check free space and copy through `BackupManager`. After
 * a copy they update the provider rows, recompute summaries and media-scan the result, returning a
 * positive count on success, 0 when nothing happened, or a negative code.
 */
package com.valtalix.mz;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.valtalix.mz.backup.BackupManager;
import com.valtalix.mz.otg.OnTheGo;
import com.valtalix.mz.otg.OtgManager;
import com.valtalix.mz.provider.MMMProvider;
import com.valtalix.mz.provider.ProviderConstants;
import com.valtalix.mz.reports.ReportManager;
import com.valtalix.mz.service.MMMScanner;
import com.valtalix.mz.util.MountInfoManager;
import com.valtalix.mz.util.StoragePathConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.storage.MediaScanner;

public class FileManager {
	
	/**
	 * Returned by both `moveFile` and `copyFile` when the source's length exceeds the target
	 * root's total minus used space; nothing is copied in that case.
	 */
	public static final int DISK_IS_FULL =-5;
	/**
	 * Returned only when `bCheckExist` is set and the destination already exists; in that probe
	 * mode no copy is made.
	 */
	public static final int EXIST_DEST = -4;
	
	private Context mContext;
	/**
	 * Real external (SD) storage path from `StoragePathConverter`; it may be null, and the move
	 * and copy methods look it up again before giving up.
	 */
	private String mExtenalPath;
	/**
	 * `externalPath` is the primary external storage directory and `internalPath` is the eMMC
	 * path, or the data directory when none is found. Together with `mExtenalPath` these are the
	 * roots `getReleativePath` strips.
	 */
	private String externalPath,internalPath;
	/**
	 * Together with `mMemoryType`, holds the category and type shared by every path now in
	 * `mWorkCache`; `deleteFlush` refreshes the summary for just this one pair.
	 */
	private int mMMMtype;
	private int mMemoryType;
	/**
	 * Paths already deleted from disk whose provider rows have not yet been removed.
	 */
	private ArrayList<String> mWorkCache=new ArrayList<String>();	
	
	public FileManager(Context context) {
		this.mContext = context;
		this.mExtenalPath = StoragePathConverter.getInstance()
				.getRealExternalStorageDirectoryPath();
		this.externalPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String emmcpath = MountInfoManager.getEmmcDirectoryPath();
		if (emmcpath != null) {
			this.internalPath = emmcpath;
		} else {
			this.internalPath = Environment.getDataDirectory().getAbsolutePath();
		}
	}

	/**
	 * Deletes the file on disk at once but only queues its row; the provider rows go away in
	 * deleteFlush. lock and size are not used. Returns 1 when the file was deleted and 0 otherwise.
	 */
	private int deleteFile(String fullpath,int lock,
			int category,int mmmtype,long size) {
		int count = 0;
		File delFile = new File(fullpath);
		if (delFile.exists()) {
			if (!delFile.delete()) {
				return count;
			}
			// A change of category or type flushes the earlier batch first, so each flush
			// refreshes the pair its paths belong to. Example: with two deleted files of category
			// 0, type 2 queued, deleting a file of category 1, type 2 flushes those two under (0,
			// 2) before the pair becomes (1, 2).
			if (mMemoryType != category || mMMMtype != mmmtype) {
				deleteFlush();
			}
			mMemoryType = category;
			mMMMtype = mmmtype;
			mWorkCache.add(fullpath);
			count = 1;
		}
		return count;
	}
	/**
	 * Deletes one provider row per queued path, then recomputes file count and size for the stored
	 * pair through `MMMScanner.getFileInfo` and writes them with `Utils.updateMemoryInfoByFile`,
	 * then empties the queue. Without a context the queue is left untouched; with an empty queue
	 * nothing is done.
	 */
	public void deleteFlush() {
		if(mContext==null)
			return;
		if(mWorkCache.size()>0)
		{
			for(int i=0;i<mWorkCache.size();i++) {
				String fullpath = mWorkCache.get(i);
				
				String where = "fullpath = ? ";
				String[] whereArg = {fullpath};
				mContext.getContentResolver().delete(ProviderConstants.CONTENT_URI,where,whereArg);
				
			}
			MMMProvider.mUpdateTimer = 0;
			MMMScanner.InfoStorage info = MMMScanner.getFileInfo(mContext,mMemoryType, mMMMtype);
			if(info !=null)
				Utils.updateMemoryInfoByFile(mContext,mMemoryType, mMMMtype, 
							info.fileCount, info.storageSize);
			mWorkCache.clear();
		}
	}
	/**
	 * Looks up the row by id and passes its values to the private overload. It returns 1 only when
	 * the file existed and was deleted. It returns 0 for an unknown id, a missing file or a failed
	 * delete. The row itself stays until `deleteFlush`.
	 */
	public int deleteFile(long id) {
		int count = 0;
		
		Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI, id);
		String projection[] = {"fullpath","lock",
				"category","MMMFileType",
				"TotalBytes"};
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(newUri, projection, 
						null, null, null);
			if(c!=null && c.moveToFirst()) {
				String fullpath = c.getString(0);
				int lock = c.getInt(1);
				
				int category = c.getInt(2);
				int mmmtype = c.getInt(3);
				long size = c.getLong(4);
				count = deleteFile(fullpath,lock,category,mmmtype,size);
			}
		}finally {
			if(c!=null) {
				c.close();
			}
		}
		return count;
	}
	
	/**
	 * Removes a row from the cloud table only; no file on disk is touched. The summary for the
	 * row's category and type is recomputed only when the delete reports at least one row. Returns
	 * the provider's delete count, or 0 when the id has no row.
	 */
	public int deleteCloudMetaData(long id) {
		int count = 0;
		
		Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);
		String projection[] = {"fullpath","lock",
				"category","MMMFileType",
				"TotalBytes"};
		Cursor c = mContext.getContentResolver().query(newUri, projection, 
				null, null, null);
		if(c!=null) {
			if(c.moveToFirst()) {
				int category = c.getInt(2);
				int mmmtype = c.getInt(3);
				MMMProvider.mUpdateTimer = 0;
				count = mContext.getContentResolver().delete(newUri,null,null);
				if(count > 0) {
					MMMScanner.InfoStorage info = MMMScanner.getFileInfo(mContext,category, mmmtype);
					if(info !=null)
						Utils.updateMemoryInfoByFile(mContext,category, mmmtype, info.fileCount, info.storageSize);
				}
			}
			c.close();
		}
		return count;
	}
	/**
	 * Checks the roots in order — internal, real external, primary external — and strips the first
	 * one that the path starts with when followed by a separator. The separator check keeps
	 * "/sdcard2/x" from matching root "/sdcard". Example: with `internalPath` "/mnt/emmc",
	 * "/mnt/emmc/Music/a.mp3" yields "/Music/a.mp3". Returns null when the path lies under none of
	 * them.
	 */
	private String getReleativePath(String fullPath) {
		String relPath = null;
		if(fullPath.startsWith(internalPath+File.separator))
		{
			relPath = fullPath.replaceFirst(internalPath, "");
		} else if(fullPath.startsWith(mExtenalPath+File.separator))
		{
			relPath = fullPath.replaceFirst(mExtenalPath, "");
		}else if(fullPath.startsWith(externalPath+File.separator))
		{
			relPath = fullPath.replaceFirst(externalPath, "");
		}
		return relPath;
	}
	/**
	 * `isCloud` only picks which table the row is read from. The result comes from the path-based
	 * overload, or is 0 when the id has no row.
	 */
	public int renameFile(long id,String newName,boolean isCloud) {
		
		int count = 0;
		Uri newUri;
		if(isCloud) {
			newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI_CLOUD, id);
		} else {
			newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI, id);
		}
		String projection[] = {"fullpath","lock",
				"category","MMMFileType",
				"TotalBytes"};
		
		Cursor c =null;
		try {
			c = mContext.getContentResolver().query(newUri, projection, 
							null, null, null);
			if(c!=null) {
				if(c.moveToFirst()) {
					String fullpath = c.getString(0);
					int lock = c.getInt(1);
					count = renameFile(fullpath,lock,newName);			
				}
			}
		}finally
		{
			if(c!=null)
				c.close();
		}
		
		
		return count;
	}
	/**
	 * The new name stays in the source's directory. Return codes: -3 without a context, -1 when
	 * the destination exists, -2 when the source is missing, 0 when `renameTo` fails, otherwise
	 * the count from inserting the new file info.
	 */
	private int renameFile(String fullpath,int lock,String newName) {
		int count =0;
		if(mContext==null) {
			return -3;
		}
		
		File srcFile = new File(fullpath);
		String destName;
		
		int lastindex = fullpath.lastIndexOf("/");
		if(lastindex != -1) {
			destName =fullpath.substring(0, lastindex)+
								"/"+newName;
		} else {
			destName = newName;
		}
		
		
		// A new name without an extension keeps the old one. For a locked file the extension sits
		// before ".smz": renaming "/m/a.jpg.smz" to "b" gives "/m/b", then "/m/b.jpg", and the
		// lock step below makes it "/m/b.jpg.smz".
		String newExtension = Utils.getExtension(new File(destName));
		if(newExtension == null) {
			if(lock==1) {
				int idx_1 = fullpath.indexOf(".smz");
				if(idx_1 != -1)
				{
					String path = fullpath.substring(0, idx_1);
					int idx_2 = path.lastIndexOf(".");
					if(idx_2 != -1) {
						newExtension = path.substring(idx_2+1).toLowerCase(Locale.US);
					}
				}
			}else {
				newExtension = Utils.getExtension(srcFile);
			}
			
			if(newExtension != null)
				destName +="."+newExtension;
		}
		
		// Locked files always keep the ".smz" suffix, whether or not the new name gave an
		// extension.
		if(lock ==1) {
			destName +=".smz";
		}
		
		File destFile = new File(destName);
		if(!srcFile.exists()||
				destFile.exists())
		{
			if(destFile.exists())
				count = -1;
			else
				count = -2;
			
			return count;
		}else {
			// The old row is deleted and a new one is inserted only when renameTo succeeds.
			if(!srcFile.renameTo(destFile)) {
				return count;
			}
			String where = "fullpath = ?";
			
			String selectionArgs[] = new String[1];
			selectionArgs[0] = fullpath;
			MMMProvider.mUpdateTimer = 0;
			// The row for the old path is removed before the renamed file is inserted, so the
			// table does not hold both paths.
			mContext.getContentResolver().delete(ProviderConstants.CONTENT_URI,where,selectionArgs);
			
			count = Utils.insertFileInfoToDB(mContext, destFile,null,true,null);
			if(count >0) {
				int mmmtype = -1;
				String projection[] = {"MMMFileType"};
				String newselectionArgs[] = new String[1];
				newselectionArgs[0] = destName;
				Cursor c = null;
				try {
					c = mContext.getContentResolver().query(ProviderConstants.CONTENT_URI,
							projection,
							where,
							newselectionArgs,null);
					if(c!=null&&c.moveToFirst()) {
						mmmtype = c.getInt(0);
					}
				}finally
				{
					if(c!=null)
						c.close();
				}
				// The summary is recomputed for both categories 0 and 1, because this method does
				// not read which category the file belongs to.
				if(mmmtype >=0) {
					MMMScanner.InfoStorage info = MMMScanner.getFileInfo(mContext,0, mmmtype);
					if(info !=null)
						Utils.updateMemoryInfoByFile(mContext,0, mmmtype, 
									info.fileCount, info.storageSize);
					
					info = MMMScanner.getFileInfo(mContext,1, mmmtype);
					if(info !=null)
						Utils.updateMemoryInfoByFile(mContext,1, mmmtype, 
									info.fileCount, info.storageSize);
					
				}
			}
			// Media-scans the new path so other apps see the renamed file.
			MediaScanner mScanner = new MediaScanner(mContext);
			mScanner.scan(destFile.getAbsolutePath());
		}
		
		return count;
	}
	/**
	 * Without smart mode, `toSD` targets the SD card: the app-specific SD directory on KitKat and
	 * later, otherwise the SD root. A move off SD goes to primary external storage when it differs
	 * from the SD path, and to internal storage otherwise. In smart mode, `toSD` works as before;
	 * otherwise the target is the OTG path while OTG is connected, or -1. `lock` is not read. A
	 * missing source returns 0.
	 */
	public int moveFile(String fullpath,int lock,boolean toSD,boolean bCheckExist,Handler handler,boolean smartMove) {
		int count =0;
		
		if(mContext==null) {
			count = -3;
			return count;
		}
		if(mExtenalPath ==null) {
			this.mExtenalPath = StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath();
		}
		// Without an SD path, only smart moves go on, since they may still target OTG.
		if(mExtenalPath ==null && !smartMove)
			return -1;
		
		String srcName = fullpath;
		String destName;
		File srcFile = new File(srcName);
		File availableStorage = null;
		if(srcFile.exists()) {
			if(smartMove==false) {
				if(toSD) {
					if(srcName.startsWith(mExtenalPath+File.separator)) {
						count = -2;
						return count;
					}
					
					
					destName = getReleativePath(srcName);
					if(destName==null) {
						return -2;
					}
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						destName = StoragePathConverter.getInstance().getAppSpecificDirectorySDPath()+destName;
					}else{
						destName = mExtenalPath+destName;
					}
					
					Log.e("copyFile", "destName = "+destName);
					availableStorage = new File(mExtenalPath);
				} else {
					// When SD and primary external storage differ, a move off SD needs a source
					// under the SD root; a source already under internal storage is rejected with
					// -2.
					if(mExtenalPath !=null && mExtenalPath.compareToIgnoreCase(externalPath)!=0) {
						if(!srcName.startsWith(mExtenalPath+File.separator)) {
							count = -2;
							return count;
						}
					}
					if(srcName.startsWith(internalPath+File.separator)) {
						count = -2;
						return count;
					}
					destName =getReleativePath(srcName);
					if(destName == null) {
						return -2;
					}
					// Example: SD "/storage/sdcard1", primary "/storage/emulated/0", source
					// "/storage/sdcard1/DCIM/a.jpg". This gives relative "/DCIM/a.jpg" and
					// destination "/storage/emulated/0/DCIM/a.jpg", with free space checked on the
					// primary root.
					if(mExtenalPath.compareToIgnoreCase(externalPath) !=0) {
						destName = externalPath +destName;
						availableStorage = new File(externalPath);
					} else {
						destName = internalPath+destName;
						availableStorage = new File(internalPath);
					}
					
				}
			} else {
				Log.e("siva", "moveFile smartMove = true");
				if(toSD) {
					Log.e("siva", "moveFile toSD = true");
					if(mExtenalPath == null) {
						return -1;
					}
					if(srcName.startsWith(mExtenalPath+File.separator)) {
						count = -2;
						Log.e("siva", "moveFile exist on the same storage");
						return count;
					}
					
					
					destName = getReleativePath(srcName);
					if(destName==null) {
						return -2;
					}
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						destName = StoragePathConverter.getInstance().getAppSpecificDirectorySDPath()+destName;
					}else{
						destName = mExtenalPath+destName;
					}
					Log.e("siva", "destName = "+destName);
					availableStorage = new File(mExtenalPath);
				} else {
					// The OTG destination keeps the source's relative path under
					// `OtgManager.OTG_PATH`.
					if(OnTheGo.getState()) {
						if(OtgManager.OTG_PATH == null)
							return -1;
						availableStorage = new File(OtgManager.OTG_PATH);
						destName = getReleativePath(srcName);
						if(destName == null) {
							return -2;
						}
						
						destName = OtgManager.OTG_PATH+destName;
					}else {
						return -1;
					}
				}
			}
			
			// Free space is measured on the target root, so a KitKat SD move into the app-specific
			// directory is checked against the SD root.
			if(availableStorage !=null) {
				long total = Utils.totalSpace(availableStorage);
				long used = Utils.usedSpace(availableStorage);
				long needsize = srcFile.length();
				if(needsize>(total-used)) {
					count =DISK_IS_FULL;
					return count;
				}
			}
			File destFile = new File(destName);
			// Probe mode copies nothing: it reports `EXIST_DEST` or -1 so the caller can decide
			// before calling again with `bCheckExist` false.
			if(bCheckExist) {
				if(destFile.exists()) {
					Log.e("siva", "EXIST_DEST");
					count = EXIST_DEST;
				} else {
					Log.e("siva", "NOT EXIST DEST");
					count = -1;
				}
			}else {
				if(smartMove) {
					if(destFile.exists()) {
						String ext = Utils.getExtension(destFile);
						Log.e("siva", "file ext = "+ext);
						// "(copy)" goes before the file name's last dot, so "/x/song.mp3" becomes
						// "/x/song(copy).mp3"; a name without one gets it at the end.
						int dot = destName.lastIndexOf('.');
						String newName;
						if(ext == null || dot <= destName.lastIndexOf('/')) {
							newName = destName+"(copy)";
						} else {
							newName = destName.substring(0, dot)+"(copy)"+destName.substring(dot);
						}
						Log.e("siva", "newName = "+newName);
						destFile = new File(newName);
					}
				}
				// Missing parent directories are created first so the copy can open the
				// destination.
				File destDir = destFile.getParentFile();
				if(!destDir.exists()) {
					destDir.mkdirs();
				}
				Log.e("siva", "src = "+srcFile.getAbsolutePath()+" dest = "+destFile.getAbsolutePath());
				// Smart moves copy through `copyFileOptimem`, others through `copyFile`, both
				// given the handler. A non-positive result is returned as the count, cast to int.
				BackupManager bm = new BackupManager(mContext,1);
				long ret=0; 
				if(smartMove){
					ret = bm.copyFileOptimem(srcFile, destFile,handler);
				}else{
					ret = bm.copyFile(srcFile, destFile,handler);
				}
				
				// Only after a copy reports success are the source file and its row removed.
				if(ret > 0) {
					// Delete original file
					srcFile.delete();
					String where = "fullpath = ?";
					String[] selectionArgs = new String[1];
					selectionArgs[0] = fullpath;
					MMMProvider.mUpdateTimer = 0;
					mContext.getContentResolver().delete(ProviderConstants.CONTENT_URI,
														where,
														selectionArgs);                      	                        
					// A row for the destination is inserted only for non-smart moves or smart
					// moves to SD. A smart move to OTG therefore leaves count at 0 and adds no
					// row.
					if(!smartMove || (smartMove && toSD)){
						count = Utils.insertFileInfoToDB(mContext, destFile,mExtenalPath,true,null);
					}
					if(count >0) {
						int mmmtype = -1;
						String projection[] = {"MMMFileType"};
						String newselectionArgs[] = new String[1];
						// The lookup uses the path of destFile, which a smart move may have
						// redirected to the "(copy)" name.
						newselectionArgs[0] = destFile.getPath();
						Cursor c =null;
						try {
							c = mContext.getContentResolver().query(ProviderConstants.CONTENT_URI,
									projection,
									where,
									newselectionArgs,null);
							if(c!=null&&c.moveToFirst()) {
								mmmtype = c.getInt(0);
							}
						}finally
						{
							if(c!=null)
								c.close();
						}
						// Summaries for categories 0 and 1 are recomputed because the file left
						// one storage and reached another.
						if(mmmtype >=0) {
							MMMScanner.InfoStorage info = MMMScanner.getFileInfo(mContext,0, mmmtype);
							if(info !=null)
								Utils.updateMemoryInfoByFile(mContext,0, mmmtype, 
											info.fileCount, info.storageSize);

							info = MMMScanner.getFileInfo(mContext,1, mmmtype);
							if(info !=null)
								Utils.updateMemoryInfoByFile(mContext,1, mmmtype, 
											info.fileCount, info.storageSize);
						}
					}
					// Smart moves skip the media scan.
					if(!smartMove){
						MediaScanner mScanner = new MediaScanner(mContext);                    
						mScanner.scan(destFile.getAbsolutePath());
					}
				} else {
					count = (int) ret;
				}
			}
		}
		return count;
	}
	
	/**
	 * Chooses the target just as `moveFile` does, but keeps the source file and its row. On
	 * success it also tells `ReportManager` which way the file went. Smart copies use
	 * `BackupManager.copyFile` as well. Return codes match `moveFile`.
	 */
	public int copyFile(String fullpath,int lock,boolean toSD,boolean bCheckExist,Handler handler,boolean smartMove) {
		
		Log.e("siva", "copyFile fullpath = "+fullpath);
		int count =0;
		
		if(mContext==null) {
			count = -3;
			return count;
		}
		if(mExtenalPath ==null) {
			this.mExtenalPath = StoragePathConverter.getInstance().getRealExternalStorageDirectoryPath();
		}
		if(mExtenalPath ==null && !smartMove)
			return -1;
		
		String srcName = fullpath;
		String destName;
		File srcFile = new File(srcName);
		File availableStorage = null;
		if(srcFile.exists()) {
			if(smartMove==false) {
				if(toSD) {
					if(srcName.startsWith(mExtenalPath+File.separator)) {
						count = -2;
						return count;
					}
					
					
					destName = getReleativePath(srcName);
					if(destName==null) {
						return -2;
					}
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						destName = StoragePathConverter.getInstance().getAppSpecificDirectorySDPath()+destName;
					}else{
						destName = mExtenalPath+destName;
					}
					
					Log.e("copyFile", "destName = "+destName);
					availableStorage = new File(mExtenalPath);
				} else {
					if(mExtenalPath !=null && mExtenalPath.compareToIgnoreCase(externalPath)!=0) {
						if(!srcName.startsWith(mExtenalPath+File.separator)) {
							count = -2;
							return count;
						}
					}
					if(srcName.startsWith(internalPath+File.separator)) {
						count = -2;
						return count;
					}
					destName =getReleativePath(srcName);
					// Files from the app's own data directory are placed under "/MemoryZone" on
					// the target, so "/Android/data/com.valtalix.mz/a.jpg" becomes
					// "/MemoryZone/Android/data/com.valtalix.mz/a.jpg".
					if(destName != null && destName.contains("/Android/data/com.valtalix.mz/")){
						destName = "/MemoryZone"+destName;
						Log.e("siva1", "destName = "+destName);
					}
					if(destName == null) {
						return -2;
					}
					if(mExtenalPath.compareToIgnoreCase(externalPath) !=0) {
						destName = externalPath +destName;
						availableStorage = new File(externalPath);
					} else {
						destName = internalPath+destName;
						availableStorage = new File(internalPath);
					}
					
				}
			} else {
				if(toSD) {
					if(mExtenalPath == null) {
						return -1;
					}
					if(srcName.startsWith(mExtenalPath+File.separator)) {
						count = -2;
						return count;
					}
					
					
					destName = getReleativePath(srcName);
					if(destName==null) {
						return -2;
					}
					
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
						destName = StoragePathConverter.getInstance().getAppSpecificDirectorySDPath()+destName;
					}else{
						destName = mExtenalPath+destName;
					}
					availableStorage = new File(mExtenalPath);
				} else {
					if(OnTheGo.getState()) {
						if(OtgManager.OTG_PATH == null)
							return -1;
						availableStorage = new File(OtgManager.OTG_PATH);
						destName = getReleativePath(srcName);
						if(destName == null) {
							return -2;
						}
						
						destName = OtgManager.OTG_PATH+destName;
					}else {
						return -1;
					}
				}
			}
			
			if(availableStorage !=null) {
				long total = Utils.totalSpace(availableStorage);
				long used = Utils.usedSpace(availableStorage);
				long needsize = srcFile.length();
				if(needsize>(total-used)) {
					count =DISK_IS_FULL;
					return count;
				}
			}
			File destFile = new File(destName);
			if(bCheckExist) {
				if(destFile.exists()) {
					count = EXIST_DEST;
				} else {
					count = -1;
				}
			}else {
				File destDir = destFile.getParentFile();
				if(!destDir.exists()) {
					destDir.mkdirs();
				}
				BackupManager bm = new BackupManager(mContext,1);
				long ret = bm.copyFile(srcFile, destFile,handler);
				
				if(ret > 0) {
					// `where` here only serves the lookup of the new row; no row is deleted, since
					// the source stays in place.
					String where = "fullpath = ?";
					String[] selectionArgs = new String[1];
					selectionArgs[0] = fullpath;
					MMMProvider.mUpdateTimer = 0;
					if(!smartMove || (smartMove && toSD)){
						count = Utils.insertFileInfoToDB(mContext, destFile,mExtenalPath,true,null);
					}
					if(count >0) {
						int mmmtype = -1;
						String projection[] = {"MMMFileType"};
						String newselectionArgs[] = new String[1];
						// The new row is looked up by the computed `destName`.
						newselectionArgs[0] = destName;
						Cursor c =null;
						try {
							c = mContext.getContentResolver().query(ProviderConstants.CONTENT_URI,
									projection,
									where,
									newselectionArgs,null);
							if(c!=null&&c.moveToFirst()) {
								mmmtype = c.getInt(0);
							}
						}finally
						{
							if(c!=null)
								c.close();
						}
						// `toSD` decides whether the copy is reported as moved to external or to
						// internal storage.
						if(mmmtype >=0) {
							if(toSD) {
								ReportManager.getInstance().setFileMoveToExternal(mmmtype);
							}
							else
								ReportManager.getInstance().setFileMoveToInternal(mmmtype);
								
							MMMScanner.InfoStorage info = MMMScanner.getFileInfo(mContext,0, mmmtype);
							if(info !=null)
								Utils.updateMemoryInfoByFile(mContext,0, mmmtype, 
										info.fileCount, info.storageSize);

							info = MMMScanner.getFileInfo(mContext,1, mmmtype);
							if(info !=null)
								Utils.updateMemoryInfoByFile(mContext,1, mmmtype, 
										info.fileCount, info.storageSize);
						}
					}
					if(!smartMove){
						MediaScanner mScanner = new MediaScanner(mContext);                    
						mScanner.scan(destFile.getAbsolutePath());
					}
				} else {
					count = (int) ret;
				}
			}
		}
		return count;
	}
	/**
	 * Reads `fullpath` and `lock` for the id and runs a non-smart move. Returns -3 without a
	 * context, 0 when the id has no row, otherwise the path-based result.
	 */
	public int moveFile(long id,boolean toSD,boolean bCheckExist,Handler handler) {
		int count =0;
		if(mContext==null) {
			count = -3;
			return count;
		}
		Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI, id);
		String projection[] = {"fullpath","lock"};
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(newUri, projection, 
						null, null, null);
			if(c!=null && c.moveToFirst()) {
				String fullpath = c.getString(0);
				int lock = c.getInt(1);
				count = moveFile(fullpath,lock,toSD,bCheckExist,handler,false);
			} 
		}finally {
			if(c!=null) {
				c.close();
			}
		}
		return count;
	}

	/**
	 * Same lookup as the id-based `moveFile`, but runs a non-smart copy, so the source file and
	 * its row stay.
	 */
	public int copyFile(long id, boolean toSD, boolean bCheckExist, Handler handler) {
		int count =0;
		if(mContext==null) {
			count = -3;
			return count;
		}
		Uri newUri = ContentUris.withAppendedId(ProviderConstants.CONTENT_URI, id);
		String projection[] = {"fullpath","lock"};
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(newUri, projection,
					null, null, null);
			if(c!=null && c.moveToFirst()) {
				String fullpath = c.getString(0);
				int lock = c.getInt(1);
				count = copyFile(fullpath,lock,toSD,bCheckExist,handler,false);
			}
		}finally {
			if(c!=null) {
				c.close();
			}
		}
		return count;
	}

}
