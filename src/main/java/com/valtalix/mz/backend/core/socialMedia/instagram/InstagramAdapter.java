/*
 * Connects Instagram as a social media source by signing in, listing the user's recent media and
 * downloading single items. mount shows an InstagramDialog login page and, once a code comes back,
 * getAccessToken trades it for a token on a background thread and saves it through
 * InstagramSession; isMounted then reports true while mAccessToken is non-null. fetchFiles reads
 * the first media page and, when the server reports a next_url, hands over to getNextPage, which
 * walks the remaining pages and collects the items in the shared mSocialMediaItemsBackList.
 * getAllMedia turns each page's "data" array into SocialMediaItem objects. downloadFile streams
 * one item into the app's files directory, reusing an equal-sized file already at the destination
 * and retrying a failed attempt once while the network is up.
 */
package com.valtalix.mz.backend.core.socialMedia.instagram;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebResourceError;

import app.backup2.AppPreferences;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.ErrorFactory;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.backend.events.MountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.events.SocialMediaFileFetchEvent;
import com.valtalix.mz.backend.events.UnmountedSocialMediaSourceEvent;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.backend.interfaces.ISDCallback;
import com.valtalix.mz.backend.interfaces.ISocialMediaAdapter;
import com.valtalix.mz.backend.model.FileMetadata;
import com.valtalix.mz.backend.model.SocialMediaItem;
import com.valtalix.mz.backend.model.error.Error;
import com.valtalix.mz.enums.SocialMediaMemorySource;
import com.valtalix.mz.utils.SystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import timber.log.Timber;

public class InstagramAdapter implements ISocialMediaAdapter
{
    private static final String AUTH_URL = "https://api.instagram.com/oauth/authorize/";
    private static final String TOKEN_URL = "https://api.instagram.com/oauth/access_token";
    public static final String API_URL = "https://api.instagram.com/v1";
    /**
     * Redirect URI sent in the authorize URL, the token URL and the token POST body. The
     * constructor bakes it into both URL strings, so changing this field after construction only
     * reaches the POST body.
     */
    public static String CALLBACK_URL = "http://localhost";
    public static final String SCHEME = "instagram";
    /**
     * Built once in the constructor from server(), so a later change to the "instagram_url"
     * setting only affects adapters created afterwards.
     */
    private String authURLString;
    private String tokenURLString;
    /**
     * In-memory copy of the token, seeded from stored preferences in the constructor; non-null
     * means mounted, and unmount or an HTTP error from the media request sets it back to null.
     */
    private String mAccessToken;
    private InstagramSession mSession;
    private String TAG = InstagramAdapter.class.getCanonicalName();

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    InstagramDialog.AuthListener listener;
    /**
     * Set by onCodeReceived so the dialog's dismiss listener can tell a completed sign-in from a
     * dialog the user closed.
     */
    boolean isTokenReceived = false;

    private final String imageTypeString = "image";
    private final String videoTypeString = "video";
    private final String carouselTypeString = "carousel";
    /**
     * Attempt counter shared by every downloadFile call on this adapter. It is set back to 0 on
     * success, on reuse of an existing file and on a final error.
     */
    private int retry = 0;

    /**
     * Items gathered across all pages of a paginated fetch; the same list instance is handed to
     * the success callback.
     */
    private List<SocialMediaItem> mSocialMediaItemsBackList;

    public InstagramAdapter()
    {

        mSocialMediaItemsBackList = new ArrayList<>();
        // With the setting unset this yields AUTH_URL followed by the query, for example
        // ...oauth/authorize/?client_id=...&response_type=code&display=touch&scope=basic.
        authURLString = server(AUTH_URL) + "?client_id=" + CLIENT_ID + "&redirect_uri=" + CALLBACK_URL
                + "&response_type=code&display=touch&scope=basic";
        tokenURLString = server(TOKEN_URL) + "?client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET + "&redirect_uri="
                + CALLBACK_URL + "&grant_type=authorization_code";
        mSession = new InstagramSession();
        Timber.d(TAG + "%s : %s", mSession.getUsername(), mSession.getName());
        // Restores a previous sign-in, so isMounted can be true right after construction.
        mAccessToken = mSession.getAccessToken();
    }

    /** An address of the Instagram servers, on the host that the "instagram_url" setting names (the real one when unset). */
    private static String server(String url)
    {
        // Keeps only the part after the fixed host prefix and appends it to the configured base,
        // so API_URL becomes the base plus "/v1". The argument must start with that prefix, or the
        // wrong suffix is taken.
        return AppPreferences.getInstance().getServiceUrl("instagram_url", "https://api.instagram.com")
            + url.substring("https://api.instagram.com".length());
    }

    @Override
    public String getScheme()
    {
        return SCHEME;
    }

    @Override
    public boolean isMounted()
    {
        // Checks only the in-memory token; it makes no network call and does not check whether the
        // server still accepts the token.
        return (mAccessToken != null);

    }

    @Override
    public void mount(final String id, final Activity activity,
                      final ISDCallback<MountedSocialMediaSourceEvent> callback)
    {
        // Cleared on every mount so that a success from an earlier mount cannot hide a dismissed
        // dialog in this one.
        isTokenReceived = false;
        listener = new InstagramDialog.AuthListener()
        {
            @Override
            public void onCodeReceived(String code)
            {
                isTokenReceived = true;
                // The flag is set before the exchange starts, so closing the dialog afterwards
                // raises no error; failures of the exchange itself are reported by getAccessToken.
                getAccessToken(code, callback, id);
            }

            @Override
            public void onError(WebResourceError error)
            {
                isTokenReceived = false;
                callback.onError(new Error(ErrorFactory.getInstance().getMountGenericError().getMessage(), id));
            }
        };

        // The dialog has to be built and shown on the UI thread, because mount may be called from
        // a worker thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                InstagramDialog mDialog = new InstagramDialog(activity, authURLString, listener);
                mDialog.show();
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        // Dismissal without a received code counts as a failed mount.
                        if (!isTokenReceived)
                        {
                            callback.onError(
                                new Error(ErrorFactory.getInstance().getMountGenericError().getMessage(), id));
                        }

                    }
                });
            }

        });

    }

    @Override
    public void unmount(final String id, final ISDCallback<UnmountedSocialMediaSourceEvent> callback)
    {
        // With no token held, the method does nothing and neither callback runs.
        if (mAccessToken != null)
        {
            mAccessToken = null;
            mSession.resetAccessToken();
            callback.onSuccess(new UnmountedSocialMediaSourceEvent(id, SocialMediaMemorySource.INSTAGRAM));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    @Override
    public void fetchFiles(final String id, final ISDCallback<SocialMediaFileFetchEvent> callback)
    {
        // Uses the id and token stored in the session, not mAccessToken. This is a blocking
        // network call on the calling thread, so it must not run on Android's main thread.
        String urlString = server(InstagramAdapter.API_URL) + "/users/" + mSession.getId() + "/media/recent/?access_token="
                + mSession.getAccessToken();
        try
        {
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            String response = streamToString(urlConnection.getInputStream());
            // The cast assumes the body is a JSON object; any other top-level value throws
            // ClassCastException, which lands in the generic catch below.
            JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();

            if (jsonObject.has("pagination"))
            {
                JSONObject paginationObject = jsonObject.getJSONObject("pagination");

                if (paginationObject.has("next_url"))
                {
                    String nextUrl = paginationObject.getString("next_url");
                    // The list is cleared before paging so that items from an earlier fetch do not
                    // carry over. The first page's items are added by getNextPage, not here.
                    if (mSocialMediaItemsBackList != null && mSocialMediaItemsBackList.size() > 0)
                    {
                        mSocialMediaItemsBackList.clear();
                    }
                    getNextPage(id, nextUrl, callback, jsonObject);
                }
                else
                {
                    // With a single page, the result is a fresh list from getAllMedia and the
                    // shared list is not touched.
                    callback.onSuccess(new SocialMediaFileFetchEvent(id, getAllMedia(jsonObject),
                        SocialMediaMemorySource.INSTAGRAM));
                }

            }
            else
            {
                callback.onSuccess(new SocialMediaFileFetchEvent(id, getAllMedia(jsonObject),
                    SocialMediaMemorySource.INSTAGRAM));
            }
        }
        catch (FileNotFoundException e)
        {

            // Android's HttpURLConnection throws FileNotFoundException from getInputStream when
            // the server returns an error status. This is treated as a lost sign-in: the source is
            // unmounted and a backup error is reported, unless the token was already null, in
            // which case no callback runs.
            if (mAccessToken != null)
            {
                mAccessToken = null;
                mSession.resetAccessToken();
                callback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), id));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            // Connectivity is checked at the time of failure to choose between a backup error and
            // a network error.
            if (SystemUtils.getInstance().isNetworkAvailable())
            {
                callback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), id));
            }
            else
            {
                callback.onError(new Error(ErrorFactory.getInstance().getNetWorkError().getMessage(), id));
            }
        }
    }

    @Override
    public void downloadFile(String id, AdvancedAsyncTask asyncTask, SocialMediaItem socialMediaItem,
                             IFileMetadata destinationMetadata, ISDCallback<IFileMetadata> eventISDCallback,
                             AppCompatActivity transferActivity, Service service)
    {

        String name = socialMediaItem.getName();
        String albumName = socialMediaItem.getAlbumName();
        // Looks up a file with the same name at the destination, under the album folder when one
        // is set, so its size can be compared below.
        IFileMetadata existingFile =
            DataManager.getInstance()
                .getFileMetadata(getRootUri(destinationMetadata, albumName, name));
        File cacheDir = BaseApp.getContext().getFilesDir();
        // The download goes to a fixed name in the app's internal files directory, so a later
        // download of a same-named item overwrites it.
        File tempFile = new File(cacheDir, socialMediaItem.getName());

        // If the task is already cancelled, the method returns without calling either callback.
        if (!asyncTask.isCancelled())
        {
            try
            {
                // Counted per attempt. The first call raises it to 1, and the retry made from the
                // catch raises it to 2.
                retry++;
                URL url = new URL(socialMediaItem.getUrl());
                URLConnection conection = url.openConnection();
                // The connect timeout is 300000 ms, which is 5 minutes; no read timeout is set.
                conection.setConnectTimeout(300000);
                conection.connect();

                // The existing file is reused only when its size equals Content-Length. For
                // example, 2048 bytes on disk against a 2048-byte header skips the download, while
                // an unknown length of -1 forces a download.
                if (existingFile == null || existingFile.getSize() != conection.getContentLength())
                {
                    conection.getContentLength();

                    InputStream input = conection.getInputStream();
                    OutputStream output = new FileOutputStream(tempFile);
                    try
                    {
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1)
                    {
                        if (asyncTask.isCancelled())
                        {
                            // On cancel, closes the streams and returns without any callback.
                            // The partial temp file is left behind.
                            return;
                        }
                        total += count;
                        output.write(data, 0, count);
                    }
                    output.flush();
                    }
                    finally
                    {
                        // Runs on normal completion, on error and on the cancel return inside the
                        // loop, so both streams are always closed.
                        output.close();
                        input.close();
                    }

                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme("internal");
                    // The result points at the temporary copy, marked with the "internal" scheme,
                    // not at the destination path.
                    builder.path(tempFile.getPath());
                    IFileMetadata fileMetadata = new FileMetadata(builder.build(), tempFile);
                    // A cancel that comes after the last byte is read also suppresses the success
                    // callback.
                    if (!asyncTask.isCancelled())
                    {
                        retry = 0;
                        eventISDCallback.onSuccess(fileMetadata);
                    }
                }
                else
                {
                    if (conection instanceof HttpURLConnection)
                    {
                        ((HttpURLConnection) conection).disconnect();
                    }
                    retry = 0;
                    // The caller receives the destination file's metadata rather than a temporary
                    // copy.
                    eventISDCallback.onSuccess(existingFile);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                if (SystemUtils.getInstance().isNetworkAvailable())
                {
                    // One more attempt while the network is still up
                    if (retry <= 1)
                    {
                        downloadFile(id, asyncTask, socialMediaItem, destinationMetadata, eventISDCallback,
                            transferActivity, service);
                    }
                    else
                    {
                        retry = 0;
                        eventISDCallback.onError(ErrorFactory.getInstance().getBackupError());
                    }
                }
                else
                {
                    retry = 0;
                    eventISDCallback.onError(ErrorFactory.getInstance().getNetWorkError());
                }

            }
        }
    }

    private void getAccessToken(final String code, final ISDCallback<MountedSocialMediaSourceEvent> callback,
                                final String operationId)
    {
        // The token exchange runs on its own thread, so both callbacks are invoked on that
        // background thread, not the UI thread.
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    URL url = new URL(tokenURLString);
                    HttpURLConnection httpsURLConnection = (HttpURLConnection) url.openConnection();
                    httpsURLConnection.setRequestMethod("POST");
                    httpsURLConnection.setDoInput(true);
                    httpsURLConnection.setDoOutput(true);

                    OutputStreamWriter outputStreamWriter =
                        new OutputStreamWriter(httpsURLConnection.getOutputStream());
                    // The form body repeats the client credentials, grant type and redirect URI,
                    // and adds the code received from the dialog.
                    outputStreamWriter.write("client_id=" + CLIENT_ID + "&client_secret=" + CLIENT_SECRET
                        + "&grant_type=authorization_code" + "&redirect_uri=" + CALLBACK_URL + "&code=" + code);
                    outputStreamWriter.flush();

                    // Reading the response sends the request and waits for the server's reply.
                    String response = streamToString(httpsURLConnection.getInputStream());

                    JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();

                    // Throws JSONException when the response has no access_token or user fields,
                    // which ends in the mount error below. mAccessToken is set only once the
                    // session is stored.
                    String accessToken = jsonObj.getString("access_token");
                    String id = jsonObj.getJSONObject("user").getString("id");
                    String userName = jsonObj.getJSONObject("user").getString("username");
                    String fullName = jsonObj.getJSONObject("user").getString("full_name");
                    mSession.storeAccessToken(accessToken, id, userName, fullName);
                    mAccessToken = accessToken;

                    // Reported only after the session and mAccessToken are both set, so isMounted
                    // is already true when the callback runs.
                    callback.onSuccess(new MountedSocialMediaSourceEvent(operationId,
                        SocialMediaMemorySource.INSTAGRAM));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Timber.e(e, e.getMessage());
                    callback.onError(
                        new Error(ErrorFactory.getInstance().getMountGenericError().getMessage(), operationId));
                }
            }
        }.start();
    }

    /**
     * Returns "" for a null stream. readLine drops line breaks, so multi-line bodies are joined
     * without separators, which is harmless for JSON. The stream is closed in every case, and the
     * platform default charset is used.
     */
    private String streamToString(InputStream is) throws IOException
    {
        String str = "";

        if (is != null)
        {
            StringBuilder sb = new StringBuilder();

            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;

                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                reader.close();
            }
            finally
            {
                is.close();
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * object is the page fetched just before, whose items are added first; the method then fetches
     * mNextUrl and calls itself while more pages exist. For example, with three pages: the first
     * call adds page 1 and fetches page 2, the second adds page 2 and fetches page 3, and page 3
     * has no next_url, so it is added and the callback runs. Each page is added exactly once, and
     * the recursion depth equals the page count.
     */
    private void getNextPage(final String mId, String mNextUrl,
                             final ISDCallback<SocialMediaFileFetchEvent> callback, JSONObject object)
    {
        try
        {
            if (object.has("data"))
            {
                mSocialMediaItemsBackList.addAll(getAllMedia(object));
            }
            // The next URL is used exactly as the server returned it, without rewriting by
            // server().
            URL url = new URL(mNextUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            String response = streamToString(urlConnection.getInputStream());

            JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();

            if (jsonObject.has("pagination"))
            {
                JSONObject paginationObject = jsonObject.getJSONObject("pagination");

                if (paginationObject.has("next_url"))
                {
                    String nextUrl = paginationObject.getString("next_url");
                    getNextPage(mId, nextUrl, callback, jsonObject);
                }
                else
                {
                    if (jsonObject.has("data"))
                    {
                        mSocialMediaItemsBackList.addAll(getAllMedia(jsonObject));
                    }
                    callback.onSuccess(new SocialMediaFileFetchEvent(mId, mSocialMediaItemsBackList,
                        SocialMediaMemorySource.INSTAGRAM));
                }
            }
            else
            {
                if (jsonObject.has("data"))
                {
                    mSocialMediaItemsBackList.addAll(getAllMedia(jsonObject));
                }
                callback.onSuccess(new SocialMediaFileFetchEvent(mId, mSocialMediaItemsBackList,
                    SocialMediaMemorySource.INSTAGRAM));
            }

        }
        catch (ProtocolException e)
        {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            callback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), mId));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            callback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), mId));
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            callback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), mId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
            if (SystemUtils.getInstance().isNetworkAvailable())
            {
                callback.onError(new Error(ErrorFactory.getInstance().getBackupError().getMessage(), mId));
            }
            else
            {
                callback.onError(new Error(ErrorFactory.getInstance().getNetWorkError().getMessage(), mId));
            }
        }

    }

    /**
     * Builds items from a page's "data" array, matching the types "video", "image" and "carousel"
     * in any letter case and taking each standard_resolution URL. Entries with no type or another
     * type are skipped. Any parse error stops the walk and returns the items collected so far, so
     * a bad entry truncates the page instead of failing the fetch.
     */
    private List<SocialMediaItem> getAllMedia(JSONObject jsonObject)
    {
        List<SocialMediaItem> socialMediaItemsBackList = new ArrayList<>();

        try
        {
            if (jsonObject.has("data"))
            {
                JSONArray data = jsonObject.getJSONArray("data");
                JSONObject dataJSONObject;
                String Id;

                for (int dataItem = 0; dataItem < data.length(); dataItem++)
                {
                    dataJSONObject = data.getJSONObject(dataItem);
                    // getString throws when an entry has no "id", which ends parsing of the rest
                    // of the page.
                    Id = dataJSONObject.getString("id");
                    if (dataJSONObject.has("type"))
                    {

                        String type = dataJSONObject.getString("type");
                        Timber.d(TAG + " %s : %s", dataJSONObject.toString(), dataItem);
                        JSONObject videosJSONObject;
                        JSONObject videoJSONObject;
                        JSONObject imagesJSONObject;
                        JSONObject thumbnailJSONObject;
                        if (type.equalsIgnoreCase(videoTypeString))
                        {
                            if (dataJSONObject.has("videos"))
                            {
                                videosJSONObject = dataJSONObject.getJSONObject("videos");
                                if (videosJSONObject != null)
                                {
                                    videoJSONObject = videosJSONObject.getJSONObject("standard_resolution");
                                    String videoUrl = videoJSONObject.getString("url");
                                    // The URL object is built only to take its path, which leaves
                                    // out the query string. A path ending in "/abc.mp4" gives the
                                    // name "abc.mp4" and the extension "mp4". A malformed URL also
                                    // ends the walk.
                                    URL photo = new URL(videoUrl);
                                    SocialMediaItem socialMediaItem = new SocialMediaItem();
                                    socialMediaItem.setAlbumId(null);
                                    socialMediaItem.setAlbumName(null);
                                    // Video items get a null id, while photo items below carry the
                                    // post id.
                                    socialMediaItem.setId(null);
                                    socialMediaItem.setSocialMediaMemorySource(
                                        SocialMediaMemorySource.INSTAGRAM);
                                    socialMediaItem.setUrl(videoUrl);
                                    socialMediaItem.setType(SocialMediaItem.TYPE.VIDEO);
                                    socialMediaItem.setName(FilenameUtils.getName(photo.getPath()));
                                    socialMediaItem.setExtension(FilenameUtils.getExtension(photo.getPath()));
                                    socialMediaItemsBackList.add(socialMediaItem);
                                }
                            }
                        }
                        else if (type.equalsIgnoreCase(imageTypeString))
                        {
                            if (dataJSONObject.has("images"))
                            {
                                imagesJSONObject = dataJSONObject.getJSONObject("images");
                                if (imagesJSONObject != null)
                                {
                                    thumbnailJSONObject = imagesJSONObject.getJSONObject("standard_resolution");
                                    String photoUrl = thumbnailJSONObject.getString("url");
                                    URL photo = new URL(photoUrl);
                                    SocialMediaItem socialMediaItem = new SocialMediaItem();
                                    socialMediaItem.setAlbumId(null);
                                    socialMediaItem.setAlbumName(null);
                                    socialMediaItem.setId(Id);
                                    socialMediaItem.setSocialMediaMemorySource(
                                        SocialMediaMemorySource.INSTAGRAM);
                                    socialMediaItem.setUrl(photoUrl);
                                    socialMediaItem.setType(SocialMediaItem.TYPE.PHOTO);
                                    socialMediaItem.setName(FilenameUtils.getName(photo.getPath()));
                                    socialMediaItem.setExtension(FilenameUtils.getExtension(photo.getPath()));
                                    socialMediaItemsBackList.add(socialMediaItem);
                                }
                            }
                        }
                        else if (type.equalsIgnoreCase(carouselTypeString))
                        {
                            if (dataJSONObject.has("carousel_media"))
                            {
                                // Each child of a carousel becomes its own item. Photo children
                                // take the parent post's id, so several items can share one id.
                                JSONArray carouselMedia = dataJSONObject.getJSONArray("carousel_media");
                                if (carouselMedia != null)
                                {
                                    for (int carouselItem = 0; carouselItem < carouselMedia.length(); carouselItem++)
                                    {
                                        JSONObject carouselMediaJSONObject = carouselMedia.getJSONObject(carouselItem);
                                        if (carouselMediaJSONObject.has("type"))
                                        {
                                            String carouselType = carouselMediaJSONObject.getString("type");

                                            if (carouselType.equalsIgnoreCase(videoTypeString))
                                            {
                                                if (carouselMediaJSONObject.has("videos"))
                                                {
                                                    videosJSONObject =
                                                        carouselMediaJSONObject.getJSONObject("videos");
                                                    if (videosJSONObject != null)
                                                    {
                                                        videoJSONObject =
                                                            videosJSONObject.getJSONObject("standard_resolution");
                                                        String videoUrl = videoJSONObject.getString("url");
                                                        URL photo = new URL(videoUrl);
                                                        SocialMediaItem socialMediaItem = new SocialMediaItem();
                                                        socialMediaItem.setAlbumId(null);
                                                        socialMediaItem.setAlbumName(null);
                                                        socialMediaItem.setId(null);
                                                        socialMediaItem.setSocialMediaMemorySource(
                                                            SocialMediaMemorySource.INSTAGRAM);
                                                        socialMediaItem.setUrl(videoUrl);
                                                        socialMediaItem.setType(SocialMediaItem.TYPE.VIDEO);
                                                        socialMediaItem.setName(FilenameUtils.getName(photo.getPath()));
                                                        socialMediaItem.setExtension(
                                                            FilenameUtils.getExtension(photo.getPath()));
                                                        socialMediaItemsBackList.add(socialMediaItem);
                                                    }
                                                }
                                            }
                                            else if (carouselType.equalsIgnoreCase(imageTypeString))
                                            {
                                                if (carouselMediaJSONObject.has("images"))
                                                {
                                                    imagesJSONObject =
                                                        carouselMediaJSONObject.getJSONObject("images");
                                                    if (imagesJSONObject != null)
                                                    {
                                                        thumbnailJSONObject =
                                                            imagesJSONObject.getJSONObject("standard_resolution");
                                                        String photoUrl = thumbnailJSONObject.getString("url");
                                                        URL photo = new URL(photoUrl);
                                                        SocialMediaItem socialMediaItem = new SocialMediaItem();
                                                        socialMediaItem.setAlbumId(null);
                                                        socialMediaItem.setAlbumName(null);
                                                        socialMediaItem.setId(Id);
                                                        socialMediaItem.setSocialMediaMemorySource(
                                                            SocialMediaMemorySource.INSTAGRAM);
                                                        socialMediaItem.setUrl(photoUrl);
                                                        socialMediaItem.setType(SocialMediaItem.TYPE.PHOTO);
                                                        socialMediaItem.setName(FilenameUtils.getName(photo.getPath()));
                                                        socialMediaItem.setExtension(
                                                            FilenameUtils.getExtension(photo.getPath()));
                                                        socialMediaItemsBackList.add(socialMediaItem);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }

            }
        }
        catch (org.json.JSONException e)
        {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Timber.e(e, e.getMessage());
        }
        return socialMediaItemsBackList;
    }

    /**
     * Joins the destination path, the optional album folder and the file name, and keeps the
     * destination's scheme. For example, destination "/storage/x" with album "Trip" and name
     * "a.jpg" gives "/storage/x/Trip/a.jpg"; a null or empty album gives "/storage/x/a.jpg".
     */
    private Uri getRootUri(IFileMetadata destinationMetadata, String albumName, String fileName)
    {
        String path;
        if (!TextUtils.isEmpty(albumName))
        {
            path = destinationMetadata.getUri().getPath() + File.separator + albumName + File.separator + fileName;
        }
        else
        {
            path = destinationMetadata.getUri()
                .getPath() + File.separator + fileName;
        }

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(destinationMetadata.getUri()
            .getScheme());
        builder.path(path);
        return builder.build();
    }

}
