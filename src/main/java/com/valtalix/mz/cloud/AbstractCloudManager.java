/*
 * Base for cloud storage managers, holding the state shared by subclasses: storage totals, a
 * per-file upload limit, a web-login flag, a cancel flag and a Handler supplied by restore code.
 * It gives defaults for several ICloudManager methods and leaves getUserInfo abstract. The storage
 * getters only return fields that subclass code assigns, so they read 0 until then. cacheThumbnail
 * downloads an entity's thumbnail URL over HTTP into a local cache path and skips the download
 * when that file already exists.
 */
package com.valtalix.mz.cloud;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.StorageInfo;
import com.valtalix.mz.ThumbnailEntity;
import com.valtalix.mz.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class AbstractCloudManager implements ICloudManager 
{
	private static final String TAG = AbstractCloudManager.class.getSimpleName();

	
    /**
     * Chunk size for the thumbnail copy loop; it is public and not final, so other code can change
     * it.
     */
    public int TRANSFER_BUFFER_SIZE = 4096;
    protected Handler mRestoreHandler = null;
    protected long	mTotalStorageSize;
    protected long	mUsedStorageSize;
    protected long	mMaxUploadSize = 0;
    protected boolean 	bIsWebLogin = false;
    /**
     * Written by setProcessCancel and returned by getProcessCancel; nothing in this class acts on
     * it itself.
     */
    private boolean		sCancelProcess = false;
    
    /**
     * Subclasses that cannot report upload progress by size override this to return false.
     */
    public boolean getUploadProgressBySizeSupported() { 	//default is true, override if not supported 
    	return true;
    }    
    
    @Override
	public void setProcessCancel(boolean bCancel)
	{
		sCancelProcess = bCancel;
	}       
    public boolean getProcessCancel()
	{
		return sCancelProcess;
	}      
	@Override
	public void setRestoreHandler(Handler handler)
	{
		mRestoreHandler = handler;		
	}
    
	@Override
	public long getTotalStorageSize(Context context) 
	{
		return mTotalStorageSize;
	}
	
	@Override
	public long getUsageSize(Context context) 
	{
		return mUsedStorageSize;
	}
	@Override
	public boolean isAddedService(Context context)
	{
		// The service counts as added exactly when Utils has stored memory info for this manager's
		// cloud type.
		StorageInfo storageInfo = Utils.getMemoryInfo(context, this.getCloudType());
		if(storageInfo != null)
			return true;
		return false;
	}


    /**
     * Returns false when the cached file already exists, when the URL is null, or on any
     * exception. Otherwise it returns true, including for a non-200 status, where nothing is
     * written (for example, a 404 still returns true with no file).
     */
    public boolean cacheThumbnail(Context context, ThumbnailEntity thumbnailEntity)
    {
		InputStream is = null;
		FileOutputStream fout =null;
		File file = null;
		DefaultHttpClient dhc = null;
    	try
    	{
			String localPath = Utils.getThumbnailPathForCloud(context, thumbnailEntity.getMemoryType(), thumbnailEntity.getFileName());
			file = new File(localPath.toString());
    		if (file.exists())
    		{
    			return false;    	        
    		}
    	        
            String downURL = thumbnailEntity.getThumbnailUrl();
            if( downURL != null )
            {
                dhc = new DefaultHttpClient();
                HttpGet httpget = new HttpGet(downURL);
    
                HttpResponse httpResponse = dhc.execute(httpget);
    
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200)
                {
                	is = httpResponse.getEntity().getContent(); 

            		// The cache path may point into a folder that has not been created yet, so
            		// parent directories are made before the file.
            		if(!file.getParentFile().exists())
            			file.getParentFile().mkdirs();
            		file.createNewFile(); 
            		fout = new FileOutputStream(file);
                	
                	byte[] buffer = new byte[TRANSFER_BUFFER_SIZE];      		                
                    int bytesRead=0;
                    // Reads until read returns -1 at end of stream, and writes only bytesRead
                    // bytes so the last short chunk is not padded with stale buffer data.
                    while ((bytesRead = is.read(buffer)) != -1)
                    	fout.write(buffer, 0, bytesRead);
                }
            }
            else
            	return false;
        }
        catch (Exception e) 
        {
            Log.e(TAG, e.getMessage(), e);
            // The partial file is deleted only once the response stream was opened; failures
            // before that point leave no file to remove.
            if (is != null)
            	file.delete();
			return false;
        }
        finally
        {
			// Runs on every exit, including the early returns, closing both streams and shutting
			// down the client's connection manager.
			if (is != null) 
			{
				try 
				{
					is.close();
				} 
				catch (IOException e) 
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}
			if (fout != null) 
			{
				try 
				{
					fout.close();
				} 
				catch (IOException e) 
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}    
			if (dhc != null)
				dhc.getConnectionManager().shutdown();
        }
    		
    	
    	return true;
    }
    public boolean isWebLogin()    
    {
    	return bIsWebLogin;
    }

    public MetadataEntity uploadToCloud(MetadataEntity metadata, Context context)
    {
    	// Forwards to the three-argument overload with null as the last argument.
    	return uploadToCloud(metadata,context, null);
    }
    
    public long getMaxUploadSizeAFile()
    {
    	return mMaxUploadSize;
    }

	public abstract void getUserInfo(Context context);

	/**
	 * Defaults are that logout succeeds with no work and that no streaming URL exists; subclasses
	 * override as needed.
	 */
	@Override
	public boolean logout(Context context) {
		return true;
	}

	@Override
	public String getStreamingUrl(Context context, MetadataEntity metadata) {
		return null;
	}
	
}
