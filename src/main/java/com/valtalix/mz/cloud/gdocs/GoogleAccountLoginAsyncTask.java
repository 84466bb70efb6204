/*
 * Signs in to a Google service through the ClientLogin form POST on a background thread and
 * reports the outcome to a login dialog. The constructor picks the service name from the memory
 * type. doInBackground calls auth, which posts the credentials, maps HTTP 200 to 1 and keeps the
 * Auth token, and then registers the service with GoogledocsManager. onPostExecute shows a toast
 * and may set the dialog's logged-in flag. parseResponseBody turns the key=value lines of the
 * response into a map.
 */
package com.valtalix.mz.cloud.gdocs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.valtalix.mz.R;
import com.valtalix.mz.Utils;
import com.valtalix.mz.cloud.CloudConstants;
import com.valtalix.mz.cloud.CloudLoginDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GoogleAccountLoginAsyncTask extends
        AsyncTask<Void, Void, Integer> {

    private static final int NETWORK_ERROR = -1;
    private static final String TAG = GoogleAccountLoginAsyncTask.class
            .getSimpleName();
    /** Client login accountType value for Google accounts. */
    public static final String ACCT_TYPE_GOOGLE = "GOOGLE";

    /** Client login accountType value for hosted (Google Apps) accounts. */
    public static final String ACCT_TYPE_HOSTED = "HOSTED";

    /**
     * Client login accountType value that permits either Google or hosted
     * authentication.
     */
    public static final String ACCT_TYPE_HOSTED_OR_GOOGLE = "HOSTED_OR_GOOGLE";

    Context mContext;
    GoogledocsManager mCloudManager;
    CloudLoginDialog mLoginDialog;
    String mUser;
    String mPassword;
    String mServiceName;
    String mErrorMessage = "";
    /**
     * Filled from the Auth line of a successful response and left empty otherwise.
     */
    String mToken = "";
    private int mProcessType;

    private static final String CLIENT_LOGIN_URL = "https://www.google.com/accounts/ClientLogin";

    public GoogleAccountLoginAsyncTask(CloudLoginDialog act,int memoryType, String user,
            String password, int processType) {
    	mContext = act.getContext();
        mLoginDialog = act;
        mServiceName = CloudConstants.getGoogleServiceName(memoryType);
        mUser = user;
        mPassword = password;
        mProcessType = processType;
        mCloudManager = GoogledocsManager.getInstance();
    }

	@Override
    protected Integer doInBackground(Void... arg0) {

        // This stays 0 when auth throws, so any exception reaches onPostExecute as a failed login.
        int result = 0;
        try {
            result = auth();
            // Service registration is attempted only after a successful sign-in.
            if (result == 1) {
                if (!mCloudManager.addService(mContext)) {
                    mCloudManager.clearPreference(mContext);
                    // -6 marks a failure to register the service
                    result = -6;
                }
            }

        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(Integer result) {

        Log.d(TAG, "result" + result);
        if (result == 1) {
            // For process type 3 the preferences are cleared and a success toast is shown, but the
            // dialog's logged-in flag is not set. Type 1 only sets the flag.
            if (mProcessType == 3)
                mCloudManager.clearPreference(mContext);

            switch (mProcessType) {
            case 1:
                mLoginDialog.setLoggedIn(true);
                break;
            case 3:
                Utils.showToastLong(mContext, mContext.getResources()
                        .getString(R.string.login_edit_ok));
                break;
            }
            Log.d(TAG, "Logged into google docs");
        } else {
            // Every code other than 1, whether 0, -6 or an HTTP status, gets the same generic
            // login error toast.
            Utils.showToastLong(mContext, mContext.getResources()
                    .getString(R.string.login_error));
            mLoginDialog.setLoggedIn(false);
        }
    }
    
    public int auth() throws IOException {
        HttpClient client = null;
        int result = 0;
        try {
            // Holding the manager's shared networkLock keeps this request from overlapping other
            // network work that synchronizes on the same lock.
            synchronized (GoogledocsManager.networkLock) {
                client = new DefaultHttpClient();
               
                HttpPost getRequest = new HttpPost(CLIENT_LOGIN_URL);
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("accountType", ACCT_TYPE_HOSTED_OR_GOOGLE));
                nvps.add(new BasicNameValuePair("Email", mUser));
                nvps.add(new BasicNameValuePair("Passwd", mPassword));
                nvps.add(new BasicNameValuePair("service", mServiceName));
                nvps.add(new BasicNameValuePair("source", "mmm"));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps);
                getRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
                getRequest.setEntity(entity);

                HttpResponse res = client.execute(getRequest);
                // The result is the raw HTTP status unless it is 200, which is collapsed to 1. For
                // example, 403 is returned as 403.
                result = res.getStatusLine().getStatusCode();
                Log.d(TAG, String.valueOf(result));
                if (res.getStatusLine().getStatusCode() == 200) {
                    result = 1;
                    mToken = parseResponseBody(res.getEntity()).get("Auth");
                }

            }

        } catch (IOException e) {
            Log.e(TAG, "Network error.", e);
            // The exception is rethrown after logging so that doInBackground handles it, while the
            // finally block still shuts down the connection manager.
            throw e;
        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }
        return result;
    }
    
    /**
     * Reads the body line by line, skips blank lines and splits each line at the first '=' only,
     * so "Auth=ab=c" maps Auth to "ab=c". A null entity gives an empty map, and a later duplicate
     * key overwrites the earlier one.
     */
    static Map<String, String> parseResponseBody(HttpEntity result)
            throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if(result != null){
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(result.getContent()));
            while (true) {
                String line = in.readLine();
                if (line == null) break;
                if ("".equals(line)) continue;

                String[] kv = line.split("=", 2);
                m.put(kv[0], kv[1]);
            }
        }

        return m;
    }

}
