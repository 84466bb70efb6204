/*
 * Shows a scan dialog that walks the user's Box folder tree and records each file through an
 * AbstractCloudScanner for service 3. onCreate starts ScanProgressAsyncTask, whose background step
 * lists folders depth-first from root id "0" under BoxnetManager.networkLock, inserts each file
 * entry and flushes. It then runs post-processing only when the walk had no error and was not
 * cancelled. Failures reach the dialog's handler as MSG_ERROR, and the scan status is saved as 2
 * on success, -2 on cancel or -3 through errorHandle, while a Localytics session is closed and
 * reopened across onStop and onStart.
 */
package com.valtalix.mz.cloud.boxnet;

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
import com.valtalix.mz.cloud.CloudAuthEntity;
import com.valtalix.mz.cloud.CloudConstants;

import java.text.NumberFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class BoxnetScanProgress extends AbstractScanDialog {

    private static final String TAG = BoxnetScanProgress.class.getSimpleName();

    protected static final int MSG_ERROR = 0;

    private LocalyticsSession localyticsSession;

    private BoxnetManager mCloudManager;

    private AbstractCloudScanner mCloudScanner;

    private ProgressBar mProgressBar;

    private int mTotalCount;

    /**
     * Reset to 0 at the start of each run and saved as the cloud folder hash once a scan ends
     * without error.
     */
    private long mSumUpdated;

    /**
     * Set by a failed listing, errorHandle or cancellation; it blocks post-processing and the
     * success status in onPostExecute.
     */
    private boolean mHasError;

    private NumberFormat mNf = NumberFormat.getNumberInstance();

    public BoxnetScanProgress(Context context, boolean isRescan) {
        super(context, 3, isRescan);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cloud_scan_progress);

        ((ImageView) findViewById(R.id.ic_cloud)).setImageResource(R.drawable.icon_boxnet);
        ((TextView) findViewById(R.id.cloud_name)).setText(R.string.scan_scanning);
        mAddedCount = (TextView) findViewById(R.id.message);
        mCloudScanner = new AbstractCloudScanner(getContext(), 3);

        mCloudManager = BoxnetManager.getInstance();
        mProgressBar = (ProgressBar) findViewById(R.id.scan_progress);

        mAsyncTask = new ScanProgressAsyncTask();
        mAsyncTask.execute();

        localyticsSession = new LocalyticsSession(getContext());  // Context used to access device resources.
        localyticsSession.open();                     // open the session
        localyticsSession.tagScreen("File Scan Message - Box");
        localyticsSession.upload();                 // upload any collected data
    }

    /**
     * Tracks whether onStop closed the session, so onStart reopens it only after a close and
     * onStop closes it only once.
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
        // A -14 total selects the logged-out message; any other value gets the network-error
        // message.
        if (mTotalCount == -14) {
            Utils.showToastLong(getContext(), getContext().getString(R.string.inform_cloud_logged_out));
        } else {
            Utils.showToastLong(getContext(), getContext().getString(R.string.inform_cloud_network_error));
        }
        // terminate current scan
        mCloudManager.storeScanStatus(mContext, -3);
        // Marking the error also keeps onPostExecute from saving the success status if the task
        // finishes afterwards.
        mHasError = true;
        this.dismiss();
    }

    private class ScanProgressAsyncTask extends AsyncTask<Void, Integer, Void> {

        int mProgress;

        /**
         * Starts the bar as indeterminate because the file count is unknown until the first file
         * is inserted.
         */
        protected void onPreExecute() {
            mProgress = 0;
            mTotalCount = 0;
            mProgressBar.setIndeterminate(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            mSumUpdated = 0;
            mHasError = false;
            try {
                mCloudScanner.getTotalStorageInfo();
                // Holds the lock for the whole tree walk, so any other code synchronized on
                // BoxnetManager.networkLock waits until the listing ends.
                synchronized (BoxnetManager.networkLock) {
                    getFilesRecursively("0");
                }
                mCloudScanner.flush();

                // Post-processing is skipped for a cancelled scan or one whose listing failed, so
                // the files of a folder that failed to list stay indexed. An exception from the
                // steps above is reported as an error, and onPostExecute still runs.
                if (!isCancelled() && !mHasError) {
                    // The bar switch is posted to mHandler because this code runs on the worker
                    // thread.
                    mHandler.post(new Runnable() {
                        public void run() {
                            mProgressBar.setIndeterminate(false);
                        }
                    });

                    Message.obtain(mHandler, 1,
                            R.string.postprocessing, 0).sendToTarget();

                    mCloudScanner.processPostScan();
                }
            } catch (Exception e) {
                // Any exception here, including one from flush or post-processing, is reported as
                // MSG_ERROR.
                mHandler.sendEmptyMessage(MSG_ERROR);
            }
            return null;
        }

        /**
         * Lists one folder with a single GET of up to 1000 items and recurses into each subfolder
         * as it is met, so the walk is depth-first and files reach createFileInDB in that order.
         */
        public void getFilesRecursively(String id) {
            Log.e(TAG, "getFilesRecursively");
            try {
                String url = CloudConstants.serverUrl("https://api.box.com/2.0/folders/") + id + "/items?limit=1000&fields=name,size,id,type";
                DefaultHttpClient httpclient = new DefaultHttpClient();

                HttpGet httpget = new HttpGet(url);

                // Read the access code
                CloudAuthEntity entity = mCloudManager.getAuthKeys(getContext());
                // The token is read again for every folder request.
                String access_code = entity.getToken();
                // Specify the user identity by setting the Authorization header

                httpget.setHeader("Authorization", "Bearer " + access_code);

                // And make the request to the BOX.com server.
                HttpResponse response = null;

                response = httpclient.execute(httpget);

                // Process the response
                String responseText = EntityUtils.toString(response.getEntity());
                JSONObject jsonResponse = new JSONObject(responseText);

                // total_count is only logged, but getLong throws if it is missing, which sends
                // this folder down the error path.
                long total_count = jsonResponse.getLong("total_count");
                Log.e(TAG, "total_count = " + total_count);
                Log.e(TAG, "jsonResponse = " + jsonResponse.toString());

                JSONArray entries = jsonResponse.getJSONArray("entries");
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject item = entries.getJSONObject(i);
                    String mType = item.getString("type");
                    String mId = item.getString("id");
                    if (mType.equals("file")) {
                        Log.e(TAG, "Type = file");
                        createFileInDB(item);
                    } else if (mType.equals("folder")) {
                        Log.e(TAG, "Type = folder");
                        // if it is a folder (and it is not the backup folder) then recursively get the files in that folder.
                        String mName = item.getString("name");
                        // Only the folder named "backup" inside the MemoryZone folder, the app's
                        // own backups, is skipped; the user's folders of that name are scanned.
                        if (!mName.equals("backup") || !id.equals(mCloudManager.getKeys(getContext())[3])) {
                            getFilesRecursively(mId);
                        }
                    }
                    Log.e(TAG, item.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure here marks the whole scan as failed and sends MSG_ERROR, yet the
                // caller's loop goes on with the remaining entries, so several failures can send
                // several messages.
                mHasError = true;
                mHandler.sendEmptyMessage(MSG_ERROR);
            }
        }

        /**
         * Builds a metadata row from one file entry with a 48x48 thumbnail URL and a content URL,
         * inserts it and bumps the progress count. A failing entry, such as one without a size, is
         * only logged and skipped, so it neither counts nor marks the scan as failed.
         */
        public void createFileInDB(JSONObject jsonResponse) {
            Log.e(TAG, "createFileInDB ");
            try {
                // Get the metadata information
                String id = jsonResponse.getString("id");
                String name = jsonResponse.getString("name");
                Long size = jsonResponse.getLong("size");

                String thumbnail = CloudConstants.serverUrl("https://api.box.com/2.0/files/") + id + "/thumbnail.png?max_height=48&max_width=48";
                String download_url = CloudConstants.serverUrl("https://api.box.com/2.0/files/") + id + "/content";

                MetadataEntity entity = new MetadataEntity();
                entity.setCloudId(id);
                entity.setCloudFilePath(download_url);
                entity.setFileName(name);
                long updatedLongDate = 0;
                // The modified date is always 0 because the listing requests only name, size, id
                // and type.
                entity.setModifiedDate(updatedLongDate);
                entity.setBytes(size);
                entity.setCloudThumbnailPath(thumbnail);
                mCloudScanner.insertDB(entity);
                // Update progress
                mProgress++;
                publishProgress(mProgress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Climbs the element's ancestors two levels at a time until an element with id "0",
         * shifting each name into folders so folders[0] ends as the topmost name. Example: file f
         * under backup under MemoryZone under id 0 gives [MemoryZone, backup, f], which returns
         * true.
         */
        public boolean isBackupFile(Element element) {
            boolean isBackup = true;
            String[] folders = new String[3];
            Element tmpElement = element;
            while (tmpElement != null) {
                String name = tmpElement.getAttribute("name");
                String id = tmpElement.getAttribute("id");
                if (id != null && id.equals("0")) {
                    break;
                }
                folders[2] = folders[1];
                folders[1] = folders[0];
                folders[0] = name;

                tmpElement = (Element) tmpElement.getParentNode();
                if (tmpElement != null)
                    tmpElement = (Element) tmpElement.getParentNode();
            }
            if (folders[0] == null || !folders[0].equals("MemoryZone")
                    || folders[1] == null || !folders[1].equals("backup"))
                isBackup = false;

            return isBackup;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.e(TAG, " values[0]");
            mProgressBar.setIndeterminate(false);
            // The total is unknown, so the bar wraps every 20 files: 23 files give (23 % 20) * 5 =
            // 15 percent; it reads mProgress rather than values.
            mProgressBar.setProgress((mProgress % 20) * 5);
            mAddedCount.setText(mNf.format(mProgress));
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog closes whether or not the scan succeeded.
            if (!mHasError) {
                mCloudManager.setCloudFolderHash(getContext(), String.valueOf(mSumUpdated));
                mCloudManager.storeScanStatus(mContext, 2);
            }
            doCloseDialog();
        }

        /**
         * After a cancel, AsyncTask calls this instead of onPostExecute, so the status is saved as
         * -2 here and doCloseDialog is not called by the task.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (mProgressBar != null) {
                mProgressBar.invalidate();
            }
            mHasError = true;
            mCloudManager.storeScanStatus(mContext, -2);
        }

    }

}
