/*
 * Signs a user in to Google with three-legged OAuth 1.0 and HMAC-SHA1 on a background thread, and
 * signs later API requests with the access token it gets. doInBackground first fetches a request
 * token. It then opens CloudWebView on the authorization page and polls the static sLoginComplete
 * flag until other code sets it. Next it reads the token and verifier from CloudWebView's static
 * fields and trades them for an access token and secret. Those go to the ICloudManager picked by
 * memory type, and the integer code that results reaches onPostExecute, which shows a toast or
 * reports success to the login dialog. getOAuthHeader and getQueryUrl reuse the same nonce and
 * signature helpers for signed calls.
 */
package com.valtalix.mz.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.valtalix.mz.R;
import com.valtalix.mz.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.StringTokenizer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The Integer result is the status code that doInBackground hands to onPostExecute. Here 1 means
 * logged in, and 0 means no step set a code.
 */
public class GoogleAccountWebLoginAsyncTask extends AsyncTask<Void, Void, Integer> {

    private final static String TAG = GoogleAccountWebLoginAsyncTask.class.getSimpleName();

    /**
     * Sent as oauth_callback in the request-token call. It appears URL-encoded inside the signed
     * string and as written in the query.
     */
    final static public String OAUTH_CALLBACK_URL = "myapp://memoryzone";
    /**
     * Stored as the user of the CloudAuthEntity, because this flow never learns the real account
     * name.
     */
    final static public String OAUTH_DEFAULT_USERNAME = "default";
    /**
     * Polled by the background thread and set by other code when authorization ends. volatile
     * makes a write from the UI thread visible to the polling loop.
     */
    public static volatile boolean sLoginComplete;

    private CloudLoginDialog mLoginDialog;
    private Context mContext;
    private int mMemoryType;
    /**
     * Chosen once in the constructor from the memory type. It receives the access token and
     * registers the service.
     */
    private ICloudManager mCloudManager;


    public GoogleAccountWebLoginAsyncTask(CloudLoginDialog act, int memoryType) {

        mContext = act.getContext();
        mLoginDialog = act;
        mMemoryType = memoryType;
        mCloudManager = CloudManagerFactory.getCloudManager(memoryType);
    }


    /**
     * Runs off the UI thread and blocks while the user authorizes in the web view. A failure in
     * any leg skips the legs after it and returns whatever errCode holds then, often still 0.
     */
    protected Integer doInBackground(Void... arg0) {

        // Reset before each run so that a flag left true by an earlier login cannot end the wait
        // loop at once.
        sLoginComplete = false;
        int errCode = 0;
        String oAuthAccessToken = null;
        String oAuthAccessTokenSecret = null;

        String nonce = generateNonce();
        // OAuth timestamps are whole seconds since the epoch, so milliseconds are divided by 1000.
        long timestamp = (System.currentTimeMillis() / 1000);

        String urlString = null;
        String tUrl = null;
        try {
            // The parameters are written in lexical order (oauth_callback, oauth_consumer_key, and
            // so on, then scope, then xoauth_displayname) because the signature base string needs
            // sorted parameters. Adding one out of order would change the signature the server
            // expects.
            tUrl = "oauth_callback=" + URLEncoder.encode(OAUTH_CALLBACK_URL, "utf-8") +
                    "&oauth_consumer_key=" + "anonymous" +
                    "&oauth_nonce=" + URLEncoder.encode(nonce, "utf-8") +
                    "&oauth_signature_method=" + "HMAC-SHA1" +
                    "&oauth_timestamp=" + Long.toString(timestamp) +
                    "&oauth_version=" + "1.0";
            // memory type 5 requests the Picasa Web Albums scope, others the Docs/Drive scopes
            if (mMemoryType == 5) {
                tUrl += "&scope=" + URLEncoder.encode("http://picasaweb.google.com/data", "utf-8");
            } else {
                tUrl += "&scope=" + URLEncoder.encode("https://docs.google.com/feeds/", "utf-8") +
                        "%20" + URLEncoder.encode("https://spreadsheets.google.com/feeds/", "utf-8") +
                        "%20" + URLEncoder.encode("https://docs.googleusercontent.com/", "utf-8") +
                        "%20" + URLEncoder.encode("https://www.googleapis.com/auth/drive", "utf-8");
            }
            tUrl += "&xoauth_displayname=" + "MemoryZone";

            String RequestTokenUrl = "https://www.google.com/accounts/OAuthGetRequestToken";
            String encodedRequestTokenUrl = URLEncoder.encode(RequestTokenUrl, "utf-8");
            String encodedParam = URLEncoder.encode(tUrl, "utf-8");
            // Base string is method, encoded URL and encoded parameter string joined by '&'. The
            // values already encoded above, such as the scope, are encoded a second time here, as
            // the base string format requires.
            String baseString = "GET&" + encodedRequestTokenUrl + "&" + encodedParam;

            // The key is the consumer secret followed by '&'. No token secret is appended yet
            // because no token has been issued.
            String keyString = "anonymous&";
            String signatureString = getSignatureString(keyString, baseString);

            // Carries the same parameter values as the signed string, with the signature added.
            // Order in the query does not matter, but every value must match what was signed.
            urlString = CloudConstants.serverUrl("https://www.google.com/accounts/OAuthGetRequestToken") + "?" +
                    "oauth_consumer_key=" + "anonymous" +
                    "&oauth_signature_method=" + "HMAC-SHA1" +
                    "&oauth_signature=" + signatureString +
                    "&oauth_timestamp=" + Long.toString(timestamp) +
                    "&oauth_nonce=" + nonce +
                    "&oauth_version=" + "1.0" +
                    "&oauth_callback=" + OAUTH_CALLBACK_URL;
            // Must pick the same scope as the branch at the top of the try block, or the signed
            // scope and the sent scope would differ.
            if (mMemoryType == 5) {
                urlString += "&scope=" + URLEncoder.encode("http://picasaweb.google.com/data", "utf-8");
            } else {
                urlString += "&scope=" + URLEncoder.encode("https://docs.google.com/feeds/", "utf-8") +
                        "%20" + URLEncoder.encode("https://spreadsheets.google.com/feeds/", "utf-8") +
                        "%20" + URLEncoder.encode("https://docs.googleusercontent.com/", "utf-8") +
                        "%20" + URLEncoder.encode("https://www.googleapis.com/auth/drive", "utf-8");
            }
            urlString += "&xoauth_displayname=" + "MemoryZone";

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String oAuthRequestToken = null;
        String oAuthTokenSecret = null;
        // urlString stays null only if encoding failed, and then no request is made.
        if (urlString != null) {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(urlString);
            try {
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                String responseStr = EntityUtils.toString(httpResponse.getEntity());
                if (statusCode == 200) {
                    // Expects the body to hold the token as its first '&' field and the secret as
                    // its second. For example, "oauth_token=abc&oauth_token_secret=xyz" gives abc
                    // and xyz after cutting at the first '='.
                    StringTokenizer st = new StringTokenizer(responseStr, "&");
                    oAuthRequestToken = st.nextToken();
                    oAuthTokenSecret = st.nextToken();
                    oAuthRequestToken = oAuthRequestToken.substring(oAuthRequestToken.indexOf('=') + 1);
                    oAuthTokenSecret = oAuthTokenSecret.substring(oAuthTokenSecret.indexOf('=') + 1);
                } else if (statusCode == 403) {
                    errCode = -2;
                } else if (statusCode == 400) {
                    errCode = -96;
                }
            } catch (SSLException e) {
                Log.e(TAG, e.getMessage(), e);
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        // Both values are set together only on a 200 response, so this gate covers every failure
        // of the first leg.
        if (oAuthRequestToken != null && oAuthTokenSecret != null) {
            String loadUrl = CloudConstants.serverUrl("https://www.google.com/accounts/OAuthAuthorizeToken") + "?" +
                    "oauth_token=" + oAuthRequestToken +
                    "&hl=en" + "&btmpl=mobile";

            Intent startIntent = new Intent(mContext, CloudWebView.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startIntent.putExtra("param_load_url", loadUrl);
            // Launched from the dialog's owner activity, so the web view's result is delivered to
            // that activity and not to this task.
            mLoginDialog.getOwnerActivity().startActivityForResult(startIntent, 78);

            // wait until the web view reports the end of the authorization
            while (!sLoginComplete) {
                // Sleeping 100 ms per check keeps the wait from spinning. An interrupt is only
                // printed, and the loop keeps waiting.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Cleared so that, if the token or verifier is missing, it stays null,
            // getSignatureString returns null, and the access-token request is skipped.
            tUrl = null;

            // A fresh nonce and timestamp are made for the second signed request. Reusing the
            // first pair would make it look like a repeat.
            if (CloudWebView.sOAuthToken != null && CloudWebView.sOAuthVerifier != null) {
                nonce = generateNonce();
                timestamp = (System.currentTimeMillis() / 1000);

                try {
                    tUrl = "oauth_consumer_key=" + "anonymous" +
                            "&oauth_nonce=" + URLEncoder.encode(nonce, "utf-8") +
                            "&oauth_signature_method=" + "HMAC-SHA1" +
                            "&oauth_timestamp=" + Long.toString(timestamp) +
                            "&oauth_token=" + CloudWebView.sOAuthToken +
                            "&oauth_verifier=" + CloudWebView.sOAuthVerifier +
                            "&oauth_version=" + "1.0";

                    String RequestTokenUrl = "https://www.google.com/accounts/OAuthGetAccessToken";
                    String encodedRequestTokenUrl = URLEncoder.encode(RequestTokenUrl, "utf-8");
                    String encodedParam = URLEncoder.encode(tUrl, "utf-8");
                    tUrl = "GET&" + encodedRequestTokenUrl + "&" + encodedParam;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // This time the key carries the request-token secret from the first leg after the '&'.
            String keyString = "anonymous&" + oAuthTokenSecret;
            String signatureString = getSignatureString(keyString, tUrl);

            // A null signature means the base string or HMAC step failed, and the result then
            // stays at its earlier code.
            if (signatureString != null) {
                urlString = CloudConstants.serverUrl("https://www.google.com/accounts/OAuthGetAccessToken") + "?" +
                        "oauth_consumer_key=" + "anonymous" +
                        "&oauth_signature_method=" + "HMAC-SHA1" +
                        "&oauth_signature=" + signatureString +
                        "&oauth_token=" + CloudWebView.sOAuthToken +
                        "&oauth_verifier=" + CloudWebView.sOAuthVerifier +
                        "&oauth_timestamp=" + Long.toString(timestamp) +
                        "&oauth_nonce=" + nonce +
                        "&oauth_version=" + "1.0";

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(urlString);
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    int statusCode = httpResponse.getStatusLine().getStatusCode();
                    String responseStr = EntityUtils.toString(httpResponse.getEntity());
                    if (statusCode == 200) {
                        StringTokenizer st = new StringTokenizer(responseStr, "&");
                        oAuthAccessToken = st.nextToken();
                        oAuthAccessTokenSecret = st.nextToken();
                        oAuthAccessToken = oAuthAccessToken.substring(oAuthAccessToken.indexOf('=') + 1);
                        oAuthAccessTokenSecret = oAuthAccessTokenSecret.substring(oAuthAccessTokenSecret.indexOf('=') + 1);
                    }
                } catch (SSLException e) {
                    Log.e(TAG, e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        // Reached only when both access values were parsed, so errCode here comes from
        // authenticate.
        if (oAuthAccessToken != null && oAuthAccessTokenSecret != null) {
            CloudAuthEntity authEntity = new CloudAuthEntity();
            authEntity.setUser(OAUTH_DEFAULT_USERNAME);
            authEntity.setToken(oAuthAccessToken);
            authEntity.setAuthKey(oAuthAccessTokenSecret);
            errCode = mCloudManager.authenticate(mContext, authEntity);
            //add service
            if (errCode == 1) {
                // When registering the service fails after authentication succeeded, the call
                // reports -6 and wipes the stored preferences so that no half-finished login stays
                // behind.
                if (mCloudManager.addService(mContext) == false) {
                    errCode = -6;
                    mCloudManager.clearPreference(mContext);
                }
            }
        }
        return errCode;
    }

    /**
     * Runs on the UI thread. Known negative codes each show one string resource. Any other value,
     * including 0, shows nothing, and isLoggedIn stays false.
     */
    protected void onPostExecute(Integer aResult) {

        boolean isLoggedIn = false;
        switch (aResult) {
            case -100:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.google_account_service_unavailable));
                break;
            case -99:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.google_account_service_disabled));
                break;
            case -98:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.google_account_disabled));
                break;
            case -97:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.google_account_deleted));
                break;
            case -96:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.google_account_unknown));
                break;
            case -95:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.google_account_captcha_required));
                break;
            case -94:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.google_account_terms_not_agreed));
                break;
            case -93:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.google_account_not_verified));
                break;
            case -92:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.google_account_bad_authentication));
                break;
            case -91:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.google_account_network_error));
                break;
            case -6:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.inform_cloud_network_error));
                break;
            case -4:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.ssl_error));
                break;
            case -2:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.login_incorrect));
                break;
            case -996:
                Utils.showToastLong(mContext, mContext.getResources().getString(R.string.inform_cloud_no_user_metadata));
                break;
            case 1:
                isLoggedIn = true;
                break;
        }
        // Called in every case, so the dialog always learns the outcome, even when no toast was
        // shown.
        mLoginDialog.setLoggedIn(isLoggedIn);
    }


    /**
     * Returns an Authorization header value signed over the URL's own query parameters plus the
     * oauth_ ones. The header's nonce and timestamp are the same ones that were signed.
     */
    public static String getOAuthHeader(String command, String url, String oAuthAccessToken, String oAuthAccessTokenSecret) {

        String nonce = generateNonce();
        long timestamp = (System.currentTimeMillis() / 1000);

        ArrayList<String> tMap = new ArrayList<String>();

        String baseString = null;
        try {
            // Splits the base URL from its query. The query parameters are signed as they stand,
            // so they must already be percent-encoded.
            String[] uu = url.split("\\?");
            String orgUrl = uu[0];

            // A URL with no query, or an empty one, adds no parameters of its own.
            if (uu.length > 1 && uu[1].length() > 0) {
                String[] aParams = uu[1].split("&");
                for (int i = 0; i < aParams.length; ++i) {
                    tMap.add(aParams[i]);
                }
            }
            tMap.add("oauth_consumer_key=" + "anonymous");
            tMap.add("oauth_nonce=" + URLEncoder.encode(nonce, "utf-8"));
            tMap.add("oauth_signature_method=" + "HMAC-SHA1");
            tMap.add("oauth_timestamp=" + Long.toString(timestamp));
            tMap.add("oauth_token=" + oAuthAccessToken);
            tMap.add("oauth_version=" + "1.0");

            // Sorts whole "name=value" strings. For example, "max=10" and "alt=json" with the
            // oauth_ entries come out as alt=json, max=10, oauth_consumer_key=anonymous, and so
            // on.
            Collections.sort(tMap);

            StringBuilder strBuff = new StringBuilder();
            for (String me : tMap) {
                strBuff.append(me).append("&");
            }

            // Drops the trailing '&' left by the join loop. The list is never empty, since the
            // oauth_ entries are always added.
            final int n = strBuff.length();
            if (n > 0)
                strBuff.setLength(n - 1);

            String encodedRequestTokenUrl = URLEncoder.encode(orgUrl, "utf-8");
            String encodedParam = URLEncoder.encode(strBuff.toString(), "utf-8");
            // The command, such as GET or POST, must be the HTTP method actually used, since it is
            // part of what the server verifies.
            baseString = command + "&" + encodedRequestTokenUrl + "&" + encodedParam;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String keyString = "anonymous&" + oAuthAccessTokenSecret;
        String signatureString = getSignatureString(keyString, baseString);

        // Only oauth_ fields go in the header. The URL's own query parameters were signed but stay
        // in the URL.
        String oLink = "OAuth oauth_version=\"1.0\", oauth_nonce=\"" + nonce + "\", " + "oauth_timestamp=\"" + Long.toString(timestamp) + "\", " +
                "oauth_consumer_key=\"" + "anonymous" + "\", " + "oauth_token=\"" + oAuthAccessToken + "\", " + "oauth_signature_method=\"HMAC-SHA1\", " +
                "oauth_signature=\"" + signatureString + "\"";

        return oLink;
    }

    /**
     * Same signing as getOAuthHeader, but it returns the URL with the oauth_ parameters and the
     * signature appended to its query, for requests that cannot carry a header.
     */
    public static String getQueryUrl(String command, String url, String oAuthAccessToken, String oAuthAccessTokenSecret) {

        String nonce = generateNonce();
        long timestamp = (System.currentTimeMillis() / 1000);

        ArrayList<String> tMap = new ArrayList<String>();

        String baseString = null;
        // Stays true only when the URL has no non-empty query. It decides whether the oauth_
        // parameters start with '?' or '&'.
        boolean bFirstParam = true;
        try {
            String[] uu = url.split("\\?");
            String orgUrl = uu[0];

            if (uu.length > 1 && uu[1].length() > 0) {
                bFirstParam = false;
                String[] aParams = uu[1].split("&");
                for (int i = 0; i < aParams.length; ++i) {
                    tMap.add(aParams[i]);
                }
            }
            tMap.add("oauth_consumer_key=" + "anonymous");
            tMap.add("oauth_nonce=" + URLEncoder.encode(nonce, "utf-8"));
            tMap.add("oauth_signature_method=" + "HMAC-SHA1");
            tMap.add("oauth_timestamp=" + Long.toString(timestamp));
            tMap.add("oauth_token=" + oAuthAccessToken);
            tMap.add("oauth_version=" + "1.0");

            Collections.sort(tMap);

            StringBuilder strBuff = new StringBuilder();
            for (String me : tMap) {
                strBuff.append(me).append("&");
            }

            final int n = strBuff.length();
            if (n > 0)
                strBuff.setLength(n - 1);

            String encodedRequestTokenUrl = URLEncoder.encode(orgUrl, "utf-8");
            String encodedParam = URLEncoder.encode(strBuff.toString(), "utf-8");
            baseString = command + "&" + encodedRequestTokenUrl + "&" + encodedParam;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String keyString = "anonymous&" + oAuthAccessTokenSecret;
        String signatureString = getSignatureString(keyString, baseString);

        // The appended nonce is raw while the signed one was URL-encoded. Both are the same
        // because the nonce holds only the hex digits 0-9 and A-F.
        String oLink = url;

        if (bFirstParam) {
            oLink += "?";
        } else {
            oLink += "&";
        }
        oLink += "oauth_consumer_key" + "=" + "anonymous" +
                "&oauth_nonce=" + nonce +
                "&oauth_signature_method=" + "HMAC-SHA1" +
                "&oauth_timestamp=" + Long.toString(timestamp) +
                "&oauth_token=" + oAuthAccessToken +
                "&oauth_version=" + "1.0" +
                "&oauth_signature=" + signatureString;

        return oLink;
    }


    /**
     * Returns the HMAC-SHA1 of baseString under keyString, Base64-encoded and then URL-encoded. It
     * returns null if either input is null or any crypto or encoding step throws.
     */
    private static String getSignatureString(String keyString, String baseString) {

        String signatureString = null;
        if (keyString != null && baseString != null) {
            try {
                Mac mac = Mac.getInstance("HmacSHA1");
                // getBytes() with no charset uses the platform default encoding for both the key
                // and the data.
                SecretKeySpec secret = new SecretKeySpec(keyString.getBytes(), mac.getAlgorithm());
                mac.init(secret);
                byte[] digest = mac.doFinal(baseString.getBytes());
                // A 20-byte SHA-1 digest becomes 28 Base64 characters. That is 7 groups of 3
                // bytes, with one '=' of padding since 20 mod 3 is 2.
                byte[] encodedBytes = Base64.encodeBase64(digest);
                signatureString = new String(encodedBytes);
                // URL-encoding turns '+', '/' and '=' into percent escapes so that the signature
                // can sit in a query or header unchanged.
                signatureString = URLEncoder.encode(signatureString, "utf-8");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return signatureString;
    }

    /**
     * Returns 32 uppercase hex characters from 16 random bytes, or null if the SHA1PRNG provider
     * is missing.
     */
    private static String generateNonce() {
        String nonceString = null;
        try {
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            byte[] nonce_bytes = new byte[16];
            sr.nextBytes(nonce_bytes);
            nonceString = hexBytesToString(nonce_bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return nonceString;
    }

    private static String hexBytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        String Digits = "0123456789ABCDEF";

        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking before the shift makes negative bytes give 0..15. For example, 0xA7 gives
            // (0xA0 >> 4) = 10, which is 'A', and then 7, so the output is "A7".
            ret.append(Digits.charAt((b & 0xF0) >> 4));
            ret.append(Digits.charAt(b & 0x0F));
        }
        return ret.toString();
    }

}
