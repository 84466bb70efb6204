/*
 * Dialog that scans the user's Amazon S3 buckets and records each object in the local database
 * through AbstractCloudScanner while showing progress. onCreate builds the views and starts an
 * AsyncTask. The task first counts objects to size the progress bar, then scanCloud lists each
 * bucket again, fetches metadata and a presigned URL per object, and inserts the collected
 * entities. A running sum of ETag hash codes is saved as the folder hash with scan status 2 on
 * success. Cancellation stores -2 and errorHandle stores -3.
 */
package com.valtalix.mz.cloud.amazon;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudScanner;
import com.valtalix.mz.cloud.AbstractScanDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AmazonScanProgress extends AbstractScanDialog {
    private static final String TAG = AmazonScanProgress.class.getSimpleName();
    private NumberFormat mNf;
    private AbstractCloudScanner mCloudScanner;
    private AmazonManager mCloudManager;
    /**
     * Sum of the hashCode of each scanned object's ETag string. Because it is a sum, listing order
     * does not matter, and the same set of objects gives the same value.
     */
    private long mCloudHash;
    private ProgressBar mProgressBar;
    /**
     * Set when the scan fails through errorHandle or is cancelled. onPostExecute saves the hash
     * and the success status only while this is false.
     */
    private boolean mHasError;
    /**
     * Number of objects expected, used both as the progress bar maximum and as the total in the "n
     * / total" label.
     */
    private int mTotalCount;

	private LocalyticsSession localyticsSession;
 
    public AmazonScanProgress(Context context, boolean isRescan) {
        // 9: Amazon cloud type
        super(context, 9, isRescan);
        mNf = NumberFormat.getNumberInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_scan_progress);

        ImageView logo = (ImageView)findViewById(R.id.ic_cloud);
        logo.setImageResource(R.drawable.icon_amazon);
        
        TextView label = (TextView)findViewById(R.id.cloud_name);
        label.setText(R.string.scan_scanning);
        
        mAddedCount = (TextView)findViewById(R.id.message);
        // The scanner is created with the same cloud type 9 that is passed to the superclass
        // constructor.
        mCloudScanner = new AbstractCloudScanner(getContext(), 9);
        mCloudManager = AmazonManager.getInstance();
        mProgressBar = (ProgressBar)findViewById(R.id.scan_progress);
        
    	//Create Async Thread object
    	mAsyncTask = new AmazonScanProgressAsyncTask();
    	//Start Async Thread
    	mAsyncTask.execute();
		// A Localytics session is opened, tagged with this screen and uploaded each time the
		// dialog is created.
		localyticsSession = new LocalyticsSession(getContext());
		localyticsSession.open();
		localyticsSession.tagScreen("File Scan Message - Amazon");
		localyticsSession.upload();

    }

	
    
	/**
	 * Shows a network-error toast, records scan status -3 and sets mHasError, which onPostExecute
	 * checks before saving the hash and success status.
	 */
	@Override
	protected void errorHandle(int statusCode) {
		//Display toast
		Utils.showToastLong(getContext(), getContext().getString(R.string.inform_cloud_network_error));
		
		//Store Scan Status
		mCloudManager.storeScanStatus(mContext, -3);
        mHasError = true;
		
		// cancel scanning
		dismiss();
		
	}
	
    private class AmazonScanProgressAsyncTask extends AsyncTask<Void, Integer, Void> {

    	/**
    	 * Count of entities inserted so far. It is written on the background thread and read by
    	 * onProgressUpdate for the label.
    	 */
    	int mProgress;
    	/**
    	 * Entities collected from all buckets before any database insert. The list is cleared in
    	 * onPreExecute and after every scanCloud run.
    	 */
    	private List<MetadataEntity> mFiles = new ArrayList<MetadataEntity>();
    	@Override
    	protected void onPreExecute() {
    		mProgress = 0;
            mProgressBar.setIndeterminate(true);
            mTotalCount = 0;
            mCloudHash = 0;
    		mFiles.clear();
    	}

    	@Override
    	protected Void doInBackground(Void... entry) {
            mHasError = false;
            try {
        			                        
                mCloudScanner.getTotalStorageInfo();
                mTotalCount = 0;
                String bucketName = null;                
                List<String> bNames = mCloudManager.getBucketNames();

                if(bNames != null){
                	// Errors for one bucket are caught inside the loop, so the remaining buckets
                	// are still counted. The failure is reported by sending message 0 to the
                	// dialog handler.
                	for (String b_names: bNames) { 
                		bucketName = b_names;
                		try{
                			List<String> objNamesList = mCloudManager.getObjectNamesForBucket(bucketName);
                			// backup files in the app's own bucket are not counted
                			if (bucketName.equalsIgnoreCase(AmazonManager.getbucketname())){
                				// Only keys that contain "backup" (case-sensitive) are skipped.
                				// For example, keys "a.jpg", "backup/1.zip" and "b.mp3" add 2, and
                				// another bucket with 3 objects adds 3, for a total of 5.
                				for (String objName: objNamesList) {
                					if (!objName.contains("backup".toLowerCase(Locale.US))){
                						mTotalCount++;
                					}
                				}
                			}else{
                				mTotalCount = mTotalCount + objNamesList.size();
                			}
                		}catch(AmazonServiceException ex){
                			mCloudManager.wipeCredentialsOnAuthError(ex);
                			mHandler.sendEmptyMessage(0);
                		}catch(AmazonClientException ex){
                			mCloudManager.wipeCredentialsOnClientError(ex);
                			mHandler.sendEmptyMessage(0);
                		}
                	}
                }
                
                Log.i(TAG, "mTotalCount " + mTotalCount);
                // When nothing was counted, scanCloud is skipped, but post-processing still runs
                // unless the task was cancelled.
                if(!isCancelled()) {
                    if (mTotalCount > 0) {
                        // Update the progress bar, on the UI thread
                        mHandler.post(new Runnable() {
                            public void run() {
                                mProgressBar.setIndeterminate(false);
                                mProgressBar.setMax(mTotalCount);
                                mProgressBar.setProgress(0);
                            }
                        });
                        if(bNames!=null){
                        	scanCloud(bNames);
                        }
                    }
                    if(!isCancelled()) {
                    	mHandler.post(new Runnable() {
                    		public void run() {
                    			mProgressBar.setIndeterminate(false);
                    		}
                    	});
                    	// Message 1 with R.string.postprocessing in arg1 is sent before
                    	// processPostScan starts.
                    	Message.obtain(mHandler, 1, R.string.postprocessing, 0).sendToTarget();
                    	mCloudScanner.processPostScan();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "IO error.", e);
                mHandler.sendEmptyMessage(0);
            }
            return null;
        }
    			
/**
 * Runs on the background thread in two phases. First every bucket is listed and an entity is built
 * for each object whose metadata is found. Then all entities are inserted, with progress published
 * after each insert. In this method cancellation is checked only in the insert loop. The finally
 * block flushes the scanner and clears the list whether the scan ends normally, is cancelled or
 * throws.
 */
protected void scanCloud(List<String> bucketList){
    	
    	try{
    		
    		for (String bucketName : bucketList) {
        	ObjectListing objList = mCloudManager.listObjects(bucketName);
        	if (objList != null) {
        		Iterator<S3ObjectSummary> oIter = null;
        		// If reading the summaries throws, oIter stays null and the while loop is skipped
        		// for this bucket.
        		try{
        			oIter = objList.getObjectSummaries().iterator();
				}	       
				catch(AmazonServiceException ex){
					mCloudManager.wipeCredentialsOnAuthError(ex);
					mHandler.sendEmptyMessage(0);
				} 
				catch(AmazonClientException ex){
					mCloudManager.wipeCredentialsOnClientError(ex);
					mHandler.sendEmptyMessage(0);
				}
				while (oIter != null && oIter.hasNext()) {
					
	      			long modifiedDate = 0L;
	      			MetadataEntity entity = new MetadataEntity();
	      		    S3ObjectSummary currentObject = oIter.next();
	      		    String fileNameString = currentObject.getKey(); 
		      		  // Uses the same backup-key filter as the counting pass, so both passes leave
		      		  // out the same objects.
		      		  if(bucketName.equalsIgnoreCase(AmazonManager.getbucketname())){
		      			  if (fileNameString.contains("backup".toLowerCase(Locale.US))) continue;
		      		  }  
		      		ObjectMetadata metadata = mCloudManager.getObjectMetaData(bucketName, fileNameString);
		      		// Objects whose metadata lookup returns null get no entity and are not
		      		// inserted.
		      		if(metadata!=null){
		      		  	String fileType = metadata.getContentType();
		      		  	String urlString = mCloudManager.S3GeneratePresignedUrlTask(bucketName, currentObject.getKey(),fileType);
		      		  	long size = currentObject.getSize();
		      		  	Date date = currentObject.getLastModified();
		      		  	// Example: ETags with hash codes 10 and 5 add 15, which is later saved as
		      		  	// hex "f". A negative total is saved as its 16-digit two's-complement hex
		      		  	// form.
		      		  	mCloudHash += metadata.getETag().hashCode();
		      		  	entity.setBytes(size);
		      		  	modifiedDate = date.getTime();
		      		  	entity.setModifiedDate(modifiedDate);

		      		  	entity.setCloudFilePath(urlString);
		      		  	entity.setCloudId(currentObject.getETag());
		      		  	entity.setFileName(fileNameString);
		      		  	entity.setFileType(Utils.acceptMMMFileType(urlString, fileType, true));
		      		  	mFiles.add(entity);
		      		}
				}
        	}
        }
        	
    		// Inserting stops early on cancel. With 120 entities and a cancel after the 40th
    		// insert, progress ends at 40 / mTotalCount.
    		for (int i =0 ; i < mFiles.size() && !isCancelled(); i ++) {
    			MetadataEntity fileEntity = mFiles.get(i);
    			mCloudScanner.insertDB(fileEntity);
    			mProgress++;
    			publishProgress(mProgress);
    		}
    	}catch (Exception e) {
    		Log.e(TAG, "IO error.", e);
    		mHandler.sendEmptyMessage(0);
    	}finally{
    		mCloudScanner.flush();
    		mFiles.clear();
    	}
    	
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
    	// values[0] and mProgress carry the same count, and the label reads the field directly.
    	mProgressBar.setProgress(values[0]);

    	mAddedCount.setText(mNf.format(mProgress) + " / " + 
                mNf.format(mTotalCount));

    }
   	
   	 @Override
     protected void onPostExecute(Void result) {
   	   // doCloseDialog runs in every case, but the hash and status 2 are written only when no
   	   // error flag was set.
   	   if(!mHasError) {
   		   mCloudManager.setCloudFolderHash(getContext(), Long.toHexString(mCloudHash));
   		   mCloudManager.storeScanStatus(mContext, 2);
           }
   	   doCloseDialog();
     }
   	 
   	   @Override
   	   protected void onCancelled() {
   	     super.onCancelled();
   	     if (mProgressBar != null) {
   	    	 mProgressBar.invalidate();
   	     }
   		 //Store Scan Status
    	  mHasError = true;
   		 mCloudManager.storeScanStatus(mContext, -2);
   	   }
    }
}
