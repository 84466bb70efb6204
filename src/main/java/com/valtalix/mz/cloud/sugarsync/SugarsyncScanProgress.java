/*
 * Scans a user's SugarSync storage in the background and records every file it finds through
 * AbstractCloudScanner while a progress dialog counts them. onCreate builds the dialog, the
 * scanner, one shared HTTP client and the manager, then starts ScanProgressAsyncTask. The task
 * gathers top-level folders from each workspace plus three fixed folders, walks each folder's XML
 * listing recursively into CloudFileInfo records, inserts them as MetadataEntity rows and then
 * runs post-scan processing. The shared flag mHasError, set by failures, errorHandle and
 * cancellation, decides whether onPostExecute stores the success status. When the task finishes,
 * the HTTP client is shut down on a separate AsyncTask.
 */
package com.valtalix.mz.cloud.sugarsync;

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
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public final class SugarsyncScanProgress extends AbstractScanDialog
{
	private static final String TAG = SugarsyncScanProgress.class.getSimpleName();

	/**
	 * Parses each file's lastModified text; Z accepts numeric offsets such as +0000, and mSDF
	 * applies Locale.ENGLISH so parsing does not depend on the device locale.
	 */
	public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	
	private ProgressBar mProgressBar;

	/**
	 * Count of files collected by fileScan; it becomes the progress bar maximum and the right-hand
	 * number of the "done / total" text.
	 */
	private int mTotalCount;

	private NumberFormat mNf;

	/**
	 * Once true, post-scan processing is skipped and onPostExecute does not store the success
	 * status; doInBackground resets it to false at the start of each run.
	 */
	private boolean mHasError;

	private LocalyticsSession localyticsSession;
	
    /**
     * One client serves every request in the scan; it is created in onCreate and shut down from
     * onPostExecute.
     */
    private HttpClient mHttpClient = null;

	private SugarsyncManager mCloudManager;

	private AbstractCloudScanner mCloudScanner;

	/**
	 * Folders to walk, as name and contents URL; created in onPreExecute, filled in doInBackground
	 * and dropped after the traversal.
	 */
	private List<DocumentDigest> mFolderList = null;

	public SugarsyncScanProgress(Context context, boolean isRescan)
	{
		// The same value 6 is passed to AbstractCloudScanner in onCreate.
		super(context, 6, isRescan);
        mNf = NumberFormat.getNumberInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cloud_scan_progress);
		ImageView img = (ImageView)findViewById(R.id.ic_cloud);
		img.setImageResource(R.drawable.icon_sugarsync);

		TextView tv = (TextView)findViewById(R.id.cloud_name);
		tv.setText(R.string.scan_scanning);

		mAddedCount = (TextView)findViewById(R.id.message);

		// Scanner, client, manager and progress bar must all exist before execute(), because
		// onPreExecute touches mProgressBar and doInBackground uses the rest.
		mCloudScanner = new AbstractCloudScanner(getContext(), 6);
		mHttpClient = new DefaultHttpClient();
		mCloudManager = SugarsyncManager.getInstance();

		mProgressBar = (ProgressBar)findViewById(R.id.scan_progress);
		mAsyncTask = new ScanProgressAsyncTask();
		mAsyncTask.execute();
		
		// Report the screen view to Localytics
		localyticsSession = new LocalyticsSession(this.getContext());
		localyticsSession.open();
		localyticsSession.tagScreen("File Scan Message - SugarSync");
		localyticsSession.upload();
	}

	@Override
	protected void errorHandle(int most_recent_error_code)
	{
		// Shows a network-error toast, stores scan status -3, marks the error so the task's
		// success path is skipped, and closes the dialog.
		Utils.showToastLong(getContext(), getContext().getString(R.string.inform_cloud_network_error));
		mCloudManager.storeScanStatus(mContext, -3);
		mHasError = true;
		dismiss();
	}

	/**
	 * Name and contents URL of one folder: the name extends mFullPath, and the URL is fetched to
	 * list the folder.
	 */
	private class DocumentDigest
	{				
		private final String mDisplayName;
		private final String mContentsUrl;
		private DocumentDigest(String displayName, String contentsUrl)
		{
			mDisplayName = displayName;
			mContentsUrl = contentsUrl;
		}
	}

    /**
     * Shuts down the client's connection manager off the UI thread; the client arrives as args[0].
     */
    public class shutDownClient extends AsyncTask<HttpClient, Void, Void> {
        @Override
        protected Void doInBackground(HttpClient... args) {
            args[0].getConnectionManager().shutdown();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }
    
    
	/**
	 * Runs the whole scan: onPreExecute prepares state, doInBackground collects, walks and
	 * inserts, and onProgressUpdate and onPostExecute update the dialog.
	 */
	private class ScanProgressAsyncTask extends AsyncTask<Void, Integer, Void>
	{
		private int mProgress;
		StringBuilder mFullPath;
		SimpleDateFormat mSDF;
		@Override
		protected void onPreExecute()
		{
			mFolderList = new ArrayList<DocumentDigest>();
			mProgress = 0;
			mProgressBar.setIndeterminate(true);
			mSDF = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
		}
		
		/**
		 * Returns null when the URL is null, the fetch returns no document, or either the folder
		 * displayName or contents element is missing; callers treat null as a failed folder.
		 */
		private DocumentDigest getDocumentDigestFromFolderUrl(String folderUrl)
		{
			DocumentDigest documentDigest = null;
			if(folderUrl != null)
			{
				Document folderDoc = mCloudManager.getDefaultDocumentByUrl(getContext(),folderUrl,mHttpClient);
				if(folderDoc != null)
				{
					String displayName = null;
					String contentsUrl = null;
					Node searchedNode;
					searchedNode = folderDoc.selectSingleNode("//folder/displayName");
					if(searchedNode != null)
						displayName = searchedNode.getText();
					searchedNode = folderDoc.selectSingleNode("//folder/contents");
					if(searchedNode != null)
						contentsUrl = searchedNode.getText();
					if(displayName != null && contentsUrl != null)
						documentDigest = new DocumentDigest(displayName, contentsUrl);
				}
			}
			return documentDigest;
		}

		@Override
		protected Void doInBackground(Void... params)
		{	
			try
			{
				DocumentDigest webArchiveFolder = null;
				DocumentDigest magicBriefcaseFolder = null;
				DocumentDigest mobilePhotosFolder = null;  
				mHasError = false;
				String workspacesUrl;
				Document workspacesDoc;
				Document workspaceDoc;
				
				//get total storage info
				mCloudScanner.getTotalStorageInfo();
				
				//get workspace folder from user information
				workspacesUrl = mCloudManager.getWorkspaceFolder(getContext());
				workspacesDoc = mCloudManager.getDefaultDocumentByUrl(getContext(),workspacesUrl, mHttpClient);				
				//get mobile documents from each workspace
				Log.d(TAG, "workspacesDoc:" + workspacesDoc.asXML());
				// Each workspace collection's contents URL is fetched to list the folders inside
				// it.
				List<Element> iterWorkspace = workspacesDoc.selectNodes("/collectionContents/collection");
				for (Element workspace: iterWorkspace)
				{
					Node node = workspace.selectSingleNode("contents");
					workspaceDoc = mCloudManager.getDefaultDocumentByUrl(getContext(),node.getText(), mHttpClient);
					Log.d(TAG, "workspaceDoc:" + workspaceDoc.asXML());
					List<Element> iterFolder = workspaceDoc.selectNodes("/collectionContents/collection");					
					//get Mobile Documents & add to folder list
					for(int i = 2; i < iterFolder.size(); i++)
					{
						String displayName = null;
						String contentsUrl = null;
						node = iterFolder.get(i).selectSingleNode("displayName");
						if (node != null)
						{
							displayName = node.getText();
							Log.d(TAG, "MyDevices-displayName: " + displayName);
						}
						node = iterFolder.get(i).selectSingleNode("contents");
						if (node != null)
						{
							contentsUrl = node.getText();
							Log.d(TAG, "MyDevices-contentsUrl: " + contentsUrl);
						}
						if(displayName != null && contentsUrl != null)
							mFolderList.add(new DocumentDigest(displayName, contentsUrl));
					}
				}
				//get web archive folder
				webArchiveFolder = getDocumentDigestFromFolderUrl(mCloudManager.getWebArchiveFolder(getContext()));
				if (webArchiveFolder != null)
					mFolderList.add(webArchiveFolder);
				//get magic briefcase folder
				magicBriefcaseFolder = getDocumentDigestFromFolderUrl(mCloudManager.getMagicBriefcaseFolder(getContext()));
				if(magicBriefcaseFolder != null)
					mFolderList.add(magicBriefcaseFolder);
				//get mobile photos folder
				mobilePhotosFolder = getDocumentDigestFromFolderUrl(mCloudManager.getMobilePhotosFolder(getContext())); 
				if(mobilePhotosFolder != null)
					mFolderList.add(mobilePhotosFolder);
				
				//if webArchiveFolder or magicBriefcaseFolder or mobilePhotosFolder is null then return with error
				if(webArchiveFolder == null || magicBriefcaseFolder == null || mobilePhotosFolder == null)
				{
					mHandler.sendEmptyMessage(0);
					return null;
				}
				
				//scan folder
				ArrayList<CloudFileInfo> cloudFileInfoList = new ArrayList<CloudFileInfo>();
				Document doc = null;
				
				mFullPath = new StringBuilder();
				mTotalCount = 0;
				for(DocumentDigest folderDocDigest : mFolderList)
				{
					if (isCancelled()){
						Log.w(TAG, "Scanning cancelled by user.");
						break;
					}
					doc = mCloudManager.getDefaultDocumentByUrl(getContext(),folderDocDigest.mContentsUrl, mHttpClient);
					// mFullPath is pushed here and popped after fileScan: for folder "Web Archive"
					// it holds "/Web Archive" during the walk and returns to empty afterwards.
					mFullPath.append("/" + folderDocDigest.mDisplayName);
					fileScan(cloudFileInfoList, doc);
					int startNo = mFullPath.lastIndexOf("/" + folderDocDigest.mDisplayName);
					if(startNo >= 0)
					{
						int endNo = mFullPath.length();
						mFullPath.delete(startNo, endNo);
					}
				}
				
				//reset below resource to save memory.
				mFullPath = null;
				mFolderList = null;
				
				// The bar becomes determinate only now, because mTotalCount is final once the
				// traversal is done.
				mProgressBar.setIndeterminate(false);
				mProgressBar.setMax(mTotalCount);
				mProgressBar.setProgress(0);
				//insert scanned info into db
				for(int i = 0; i < cloudFileInfoList.size(); i++ )
				{
					if (isCancelled()){
						Log.w(TAG, "Scanning cancelled by user.");
						break;
					}
					CloudFileInfo info = cloudFileInfoList.get(i);
					if (info != null)
					{					
						// The fileData URL serves as the cloud path and stands in as the file's
						// identifier.
						MetadataEntity item = new MetadataEntity();
						item.setCloudFilePath(info.id);
						item.setFileName(info.title);
						item.setModifiedDate(info.updated);
						item.setBytes(info.size);
						if (info.bImage)
						{
							item.setCloudThumbnailPath(info.id);
							// Only JPEG files get a thumbnail path and a cloud id, the string hash
							// of the fileData URL.
							item.setCloudId(String.valueOf(info.id.hashCode()));
						}
		
						mCloudScanner.insertDB(item);
						Log.d(TAG, "scanned file name:" + info.title);
						mProgress ++;
						publishProgress(mProgress);					
					}
				}
				// Reached also after a cancel breaks the loop, so rows inserted so far are
				// flushed.
				mCloudScanner.flush();

				// Post scan processing starts form here; it is skipped when a folder failed to
				// list, so that folder's files stay indexed.
				if (!isCancelled() && !mHasError) 
				{
					mProgressBar.setIndeterminate(false);
					Message.obtain(mHandler, 1,R.string.postprocessing,0).sendToTarget();
					mCloudScanner.processPostScan();
				}
				return null;					
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
				mHandler.sendEmptyMessage(0);
			}
			return null;
		}

		//class for CloudFileInfo
		private class CloudFileInfo
		{
			public String id;
			public String title;
			public long updated;
			public long size;
			public boolean bImage;
		}
		
		/**
		 * Lists one folder: a null document counts as an error, child collections recurse with
		 * their name pushed onto mFullPath, and other entries become CloudFileInfo records.
		 */
		private void fileScan(ArrayList<CloudFileInfo> cloudFileInfoList,Document ... doc)
		{
			try
			{
			if (doc[0] != null)
			{
				Log.d(TAG, "doc[0]:" + doc[0].asXML());
				List<Element> collectionIter = doc[0].selectNodes("/collectionContents/*");
				for (int i = 0; i < collectionIter.size(); i ++)
				{
					if (isCancelled()){
						Log.w(TAG, "Scanning cancelled by user.");
						break;
					}
					Element element = collectionIter.get(i);
					if ("collection".equals(element.getName()))
					{
						Node node = element.selectSingleNode("displayName");
						String displayName = null;
						if (node != null)
						{
							displayName = node.getText();
							mFullPath.append("/" + displayName);
						}
						
						// The path check sees the child's full path; under "/Web Archive" then
						// "/MemoryZone", the child "backup" gives "/Web Archive/MemoryZone/backup"
						// and is not descended into. Without a displayName nothing is pushed and
						// the parent's path is checked.
						if (!isBackupFile(mFullPath.toString()))
						{
							node = element.selectSingleNode("contents");
							Document subDoc = mCloudManager.getDefaultDocumentByUrl(getContext(),node.getText(), mHttpClient);
							fileScan(cloudFileInfoList, subDoc);
						}
						if(displayName != null){
							int startNo = mFullPath.lastIndexOf("/" + displayName);
							if(startNo >= 0){
								int endNo = mFullPath.length();
								mFullPath.delete(startNo, endNo);
							}
						}
					}
					else
					{
						Node size = element.selectSingleNode("size");
						Node displayName = element.selectSingleNode("displayName");
						Node lastModified = element.selectSingleNode("lastModified");
						Node fileData = element.selectSingleNode("fileData");
						// Entries missing any of these four elements are neither recorded nor
						// counted.
						if (size != null && displayName != null && lastModified != null && fileData != null)
						{	
							CloudFileInfo cloudFolderInfo = new CloudFileInfo();
							//using fileData url as temporally id of file
							cloudFolderInfo.id = fileData.getText();
							cloudFolderInfo.title = displayName.getText();
							long updatedLongDate = 0l;
							try
							{
								// Text that does not match TIME_FORMAT leaves the modified time at
								// 0 instead of failing the folder.
								Date dt = mSDF.parse(lastModified.getText());
								updatedLongDate = dt.getTime();
							}
							catch (ParseException pe){
								Log.d(TAG, "ParseException " + pe.toString());
								updatedLongDate = 0l;
							}
							
							cloudFolderInfo.updated = updatedLongDate;
							// Non-numeric size text throws NumberFormatException, which the outer
							// catch turns into an error and which ends the listing of this folder;
							// a parent folder's loop continues.
							cloudFolderInfo.size = Long.parseLong(size.getText());
							cloudFolderInfo.bImage = false;
							
							//media type is not always valid
							Node node = element.selectSingleNode("mediaType");
							if (node != null)
							{
								String mediaType = node.getText();
								if (mediaType != null)
								{
									// Only the exact string "image/jpeg" marks an image; other
									// image types or casing stay false.
									if (mediaType.equals("image/jpeg"))
										cloudFolderInfo.bImage = true;
								}
							}
							
							cloudFileInfoList.add(cloudFolderInfo);
							mTotalCount ++;
						}		
					}
				}
			}
			else
			{
				mHasError = true;
				mHandler.sendEmptyMessage(0);
			}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage(), e);
				mHasError = true;
				mHandler.sendEmptyMessage(0);
			}
		}

		//the backup folder under Web Archive is not scanned
		public boolean isBackupFile(String mobileFolder){
			if (mobileFolder != null){
				// Only an exact match counts, so a trailing slash or different casing is scanned
				// normally.
				if (mobileFolder.equals("/Web Archive/MemoryZone/backup"))
					return true;
			}
			return false;
		}


		@Override
		protected void onPostExecute(Void result)
		{
			// The success path clears the folder hash with null and stores status 2; the client
			// shutdown and dialog close run either way.
			if (!mHasError)
			{
				mCloudManager.setCloudFolderHash(getContext(), null);
				mCloudManager.storeScanStatus(mContext, 2);
			}
			
            if (mHttpClient != null){            	
            	AsyncTask<HttpClient, Void, Void> client = new SugarsyncScanProgress.shutDownClient();
            	client.execute(mHttpClient);
            }
			doCloseDialog();
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			mProgressBar.setProgress(values[0].intValue());
			// With mProgress 1234 and mTotalCount 5000 in an English locale, mNf produces "1,234 /
			// 5,000".
			String val = SugarsyncScanProgress.this.mNf.format(mProgress) + " / " 
					+ SugarsyncScanProgress.this.mNf.format(mTotalCount);
			mAddedCount.setText(val);
		}

		@Override
		protected void onCancelled()
		{
			// AsyncTask calls this instead of onPostExecute after cancel(), so the error flag and
			// status -2 are set here.
			super.onCancelled();
			if (mProgressBar != null)
				mProgressBar.invalidate();
			mHasError = true;
			mCloudManager.storeScanStatus(mContext, -2);
		}
	}

}
