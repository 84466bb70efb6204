/*
 * Scans a Facebook account's uploaded videos and photo albums in a progress dialog, inserting each
 * usable item into the scanner's database and showing the count inserted against the expected
 * total. onCreate builds the views, creates the scanner and manager, and starts a background task.
 * The task reads the video list and album list to work out the total and a hash from summed update
 * times, then inserts videos, then pages through each album's photos. Fetch failure, errorHandle
 * and cancellation each store their own scan status code, and the hash and success status are
 * stored only when no error was flagged. A Localytics session tags the screen on creation, is
 * closed on stop and is reopened on start.
 */
package com.valtalix.mz.cloud.facebook;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.localytics.android.LocalyticsSession;
import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.AbstractCloudScanner;
import com.valtalix.mz.cloud.AbstractScanDialog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookScanProgress extends AbstractScanDialog{
    
    private static final String TAG = FacebookScanProgress.class.getSimpleName();
    
    /**
     * Page size sent with each album's first photo request; later pages come from the response's
     * "next" URL.
     */
    private static final int FACEBOOK_PAGE_LIMIT = 200;
    
    /**
     * The trailing Z expects a numeric offset such as "+0000".
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final SimpleDateFormat SDF = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH); 
    
    private FacebookManager mCloudManager;
    private NumberFormat mNf = NumberFormat.getNumberInstance();
    private ProgressBar mProgressBar;
    private AbstractCloudScanner mCloudScanner;
    /**
     * Set by fetch failures, errorHandle and cancellation; once set, post-processing and the
     * success status and hash are skipped.
     */
    private boolean mHasError;
    private LocalyticsSession localyticsSession;

    public FacebookScanProgress(Context context, boolean isFirstScan) {
        // The same 8 is also passed to the scanner built in onCreate.
        super(context, 8, isFirstScan);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_scan_progress);
        
        ImageView icCloud = (ImageView)findViewById(R.id.ic_cloud);
        icCloud.setImageResource(R.drawable.icon_facebook);
        
        TextView tvScanning = (TextView)findViewById(R.id.cloud_name);
        tvScanning.setText(R.string.scan_scanning);
        
        // Inherited field; onProgressUpdate writes the "inserted / total" text here.
        mAddedCount = (TextView)findViewById(R.id.message);
        
        mCloudScanner = new AbstractCloudScanner(getContext(), 8);
        mCloudManager = FacebookManager.getInstance();
        
        mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);
        
        // Started only after the scanner, manager and progress bar are assigned, because
        // doInBackground uses all three.
        mAsyncTask = new ScanProgressAsyncTask();
        mAsyncTask.execute();
        
        // Localytics
        localyticsSession = new LocalyticsSession(getContext());
        localyticsSession.open();
        localyticsSession.tagScreen("File Scan Message - Facebook");
        localyticsSession.upload();
    }    

    /**
     * Records that onStop closed the session, so onStart reopens it only after a close and onStop
     * never closes it twice.
     */
    private boolean mSessionClosed;

    @Override
    protected void onStart() {
        super.onStart();
        if (mSessionClosed) {
            localyticsSession.open();
            mSessionClosed = false;
        }
    }

    @Override
    protected void onStop() {
        if (localyticsSession != null && !mSessionClosed) {
            localyticsSession.close();
            localyticsSession.upload();
            mSessionClosed = true;
        }
        super.onStop();
    }

    @Override
    protected void errorHandle(int errorCode) {
        Utils.showToastLong(getContext(), getContext().getString(R.string.inform_cloud_network_error));
        mHasError = true;
        // Marks the scan as failed with status -3 before closing the dialog.
        mCloudManager.storeScanStatus(mContext, -3);
        
        dismiss();
    }
    
    /**
     * Returns epoch milliseconds, or 0 when the string is null or does not parse; the insert
     * methods skip any item whose time is not above 0.
     */
    public static long parseFacebookTime(String time) {
        long timeLong = 0;
        if (time != null) {
            try {
                Date date = SDF.parse(time);
                timeLong = date.getTime();
            } catch (ParseException ex) {
                Log.e(TAG, "ParseException " + ex.toString());
            }
        }

    	return timeLong;
    }
    
    private class ScanProgressAsyncTask extends AsyncTask<Void, Integer, Void> {

        private int mTotalCount;
        private int mProgress;
        private long mCloudHash; 
        
        @Override
        protected void onPreExecute() {
            mTotalCount = 0;
            mProgress = 0;
            mCloudHash = 0;
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            mCloudScanner.getTotalStorageInfo();
            
            int folderVideosCount = 0;
            int folderPhotosCount = 0;
            long photo_album_hash = 0;
            
            // All video items
            JSONObject facebookVideosObj = mCloudManager.getJSONData("me/videos/uploaded", 0);
            
            // When the video list cannot be fetched nothing else is requested; flush still runs
            // below and the task then returns early because of the error flag.
            if (facebookVideosObj == null) {
                mHasError = true;
                mCloudManager.storeScanStatus(mContext, -1);
            }
            else {
                try {
                    JSONArray dataArray = facebookVideosObj.getJSONArray("data");
                    // Only this one response is counted and inserted for videos; no paging is
                    // followed for them.
                    if (dataArray != null) {
                        folderVideosCount = dataArray.length();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            
                // All photo albums
            	ArrayList<String> photoAlbumIdList = new ArrayList<String>();

                JSONObject facebookPhotoAlbumsObj = mCloudManager.getJSONData("me/albums", 0);
                
                if (facebookPhotoAlbumsObj == null) {
                	mHasError = true;
                    mCloudManager.storeScanStatus(mContext, -1);
                }
                else {
	                try {
	                    JSONArray photoAlbumArray = facebookPhotoAlbumsObj.getJSONArray("data");
	                    if (photoAlbumArray != null) {
	                        for (int i = 0 ; i < photoAlbumArray.length() && (!this.isCancelled()); i++) {
	                        	String timeStr = null;
	                        	try {
	                        		// An album without updated_time adds nothing to the hash, and
	                        		// one whose time does not parse adds 0.
	                        		timeStr = photoAlbumArray.getJSONObject(i).getString("updated_time");
									long time = parseFacebookTime(timeStr);
									photo_album_hash += time ;
								} catch (JSONException e) {
									e.printStackTrace();
								}
	                        	
	                        	try {
	                        		// An album missing id or count is left out of both the album
	                        		// list and the photo total.
	                        		String id = photoAlbumArray.getJSONObject(i).getString("id");
		                        	int count = photoAlbumArray.getJSONObject(i).getInt("count");
		                        	
		                        	photoAlbumIdList.add(id);
		                        	folderPhotosCount += count;
                        		} catch (JSONException e) {
                        			Log.w(TAG, "JSONException:" + e.getMessage());
		                        }
	                        }
	                    }
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	                
	                // The hash is a plain sum of update times, e.g. albums at 1000 and 2000 plus
	                // one video at 500 give 3500, so a change to any album's or video's update
	                // time changes the stored value.
	                mCloudHash += photo_album_hash;
                
	                // Calculating sum props
	                mTotalCount = folderVideosCount + folderPhotosCount;
	                
	                mProgressBar.setIndeterminate(false);
	                mProgressBar.setMax(mTotalCount);
	                mProgressBar.setProgress(0);
	                
	                // Videos are inserted before photos, so progress first runs through the
	                // videos.
	                mCloudHash += insertVideosIntoDB(facebookVideosObj);
	                insertPhotosIntoDB(photoAlbumIdList);
                }
            }
            
            // Runs on every path, including error and cancellation, before the early return.
            mCloudScanner.flush();
            
            if (this.isCancelled() || mHasError) {
                return null;
            }
            
            mProgressBar.setIndeterminate(false);
            // Sends message 1 with the string resource as arg1 to the base dialog's handler before
            // the post-scan step.
            Message.obtain(mHandler, 1, R.string.postprocessing, 0).sendToTarget();
            mCloudScanner.processPostScan();
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
           mProgressBar.setProgress(values[0]);
           // Reads mProgress directly rather than the published value; both hold the same count.
           mAddedCount.setText(mNf.format(mProgress) + " / " + mNf.format(mTotalCount));
           
        }
        
        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute, so the hash and success status are
            // never stored after a cancel.
            super.onCancelled();
            if (mProgressBar != null) {
                mProgressBar.invalidate();
            }
            
            mHasError = true;
            mCloudManager.storeScanStatus(mContext, -2);
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Status 2 and the new hash are saved only when no error or cancellation was flagged.
            if (!mHasError) {
                mCloudManager.setCloudFolderHash(getContext(), Long.toString(mCloudHash));
                mCloudManager.storeScanStatus(mContext, 2);
            }
            doCloseDialog();
        }

        /**
         * Inserts each complete video and returns the sum of all parsed video update times.
         */
        private long insertVideosIntoDB(JSONObject facebookVideosObj) {
        	long cloud_hash = 0;
        	try {
                JSONArray dataArray = facebookVideosObj.getJSONArray("data");
                if (dataArray != null) {
                    for (int i = 0 ; i < dataArray.length() && (!this.isCancelled()); i++) {
                    	long updated_time = 0;
                    	
                    	try {
	                    	String timeStr = dataArray.getJSONObject(i).getString("updated_time");
	                    	updated_time = parseFacebookTime(timeStr);
                		} catch (JSONException e) {
                			e.printStackTrace();
                		}
                    	
                    	String description = "";
                    	try {
                			// The time is added before the name lookup, so it counts toward the
                			// hash even when the video is later skipped.
                			cloud_hash += updated_time;
	                    	String name = dataArray.getJSONObject(i).getString("name");// video title
                			
                			// A missing name leaves description empty, which still passes the
                			// not-null check below.
                			description = name;
                		} catch (JSONException e) {}
                    	
                        try {
                        	String id = dataArray.getJSONObject(i).getString("id");
                        	String source = dataArray.getJSONObject(i).getString("source");
                        	String thumbnailPath = dataArray.getJSONObject(i).getString("picture");
                        	
                        	// File name is the URL without its query and path, e.g.
                        	// "a/b/clip.mp4?x=1" becomes "a/b/clip.mp4" and then "clip.mp4"; a '?'
                        	// at index 0 is not stripped.
                        	String fileName = source;
                        	int index = fileName.lastIndexOf('?');
                        	if (index > 0) {
                        		fileName = fileName.substring(0, index);
                        	}
                        	index = fileName.lastIndexOf('/');
                        	if (index != -1) {
                        		fileName = fileName.substring(index + 1);
                        	}

                        	// A missing id, source or picture throws from getString and skips the
                        	// video; otherwise the time must have parsed above 0.
                        	if (id != null && description != null && updated_time > 0 && source != null && fileName != null && thumbnailPath != null) {
                        		MetadataEntity entity = new MetadataEntity();
                        		entity.setCloudId(id);
                        		entity.setCloudFilePath(source);
                        		entity.setCloudThumbnailPath(thumbnailPath);
                        		entity.setFileName(fileName);
                        		entity.setDescription(description);
                        		entity.setModifiedDate(updated_time);
                        		
                        		mCloudScanner.insertDB(entity);
                        		
                        		mProgress++;
                        		publishProgress(mProgress);
                        	}
                        } catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        	
        	return cloud_hash;
        }
        
        private void insertPhotosIntoDB(ArrayList<String> photoAlbumIdList) {
        	// Each album is read page by page; cancellation stops both the album loop and the item
        	// loop.
        	for (int i = 0 ; i < photoAlbumIdList.size() && (!this.isCancelled()); i++) {
        		JSONObject facebookPhotos = mCloudManager.getJSONData(photoAlbumIdList.get(i) + "/photos", FACEBOOK_PAGE_LIMIT);
        		// Continues while a page is present; ends on a missing next URL or when a
        		// next-page fetch returns null.
        		while (facebookPhotos != null) {
 	        		String photoNextPageUrl = null;
	                JSONArray photoArray = null;
					try {
						photoArray = facebookPhotos.getJSONArray("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
	                if (photoArray != null && photoArray.length() > 0) {
	                    // Declared outside the item loop, so a source with no '/' keeps the
	                    // previous photo's name, and the first such photo keeps null and is
	                    // skipped.
	                    String fileName = null;
	                    for (int i1 = 0 ; i1 < photoArray.length() && (!this.isCancelled()) ; i1++) {
	                        try {
	                        	JSONObject photo = photoArray.getJSONObject(i1);
	                        	String id = photo.getString("id");//photo id
	                        	String source = photo.getString("source");//photo_url
	                        	String updated_time = photo.getString("updated_time");
	                    		String thumbnailPath = photo.getString("picture");//photo_thumbnail_url

	                        	// Unlike videos, any query string is kept in the photo file name.
	                        	int index = source.lastIndexOf('/');
	                        	if (index != -1) {
	                        		fileName = source.substring(index + 1);
	                        	}
	                        	long updated_time_long = parseFacebookTime(updated_time);
		                        
	                        	String description = "";
	                        	try {
		                        	String name = photo.getString("name");//photo_desc
									description = name;
								} catch (JSONException e) {}
	                        	
		                        if (id != null && description != null && updated_time_long > 0 && source != null && fileName != null && thumbnailPath != null) {
		                        	MetadataEntity entity = new MetadataEntity();
		                        	entity.setCloudId(id);
		                        	entity.setCloudFilePath(source);
		                        	entity.setCloudThumbnailPath(thumbnailPath);
		                        	entity.setFileName(fileName);
		                        	entity.setDescription(description);
		                        	entity.setModifiedDate(updated_time_long);
		                        	
		                        	mCloudScanner.insertDB(entity);
		                        	
		                        	mProgress++;
		                        	publishProgress(mProgress);
		                        }
	                        } catch (JSONException e) {
	                        	e.printStackTrace();
	                        }
	                    }
	                    // Paging is read only for a non-empty data array, so an empty page ends
	                    // this album.
	                    try {
							JSONObject paging = facebookPhotos.getJSONObject("paging");
							if (paging != null) {
								photoNextPageUrl = paging.getString("next");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                }
	                // Breaking here leaves facebookPhotos non-null, so the check below flags an
	                // error only when a next-page fetch returned null.
	                if (photoNextPageUrl == null) {
	                	break;
	                }
	                else {
	                	facebookPhotos = mCloudManager.getJSONDataWithUrl(photoNextPageUrl);
	                }
        		}
        		// A failed album fetch flags the error, but the remaining albums are still read.
        		if (facebookPhotos == null) {
        			mHasError = true;
                    mCloudManager.storeScanStatus(mContext, -1);
        		}
        	}
        }
    }
}
