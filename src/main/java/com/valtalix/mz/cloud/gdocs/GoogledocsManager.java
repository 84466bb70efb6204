package com.valtalix.mz.cloud.gdocs;

import android.content.Context;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.cloud.NoAccountCloudManager;
import com.valtalix.mz.cloud.CloudAuthEntity;


/** Written from its callers; see NoAccountCloudManager. */
public class GoogledocsManager extends NoAccountCloudManager {
    private static GoogledocsManager instance;

    public static synchronized GoogledocsManager getInstance() {
        if (instance == null) instance = new GoogledocsManager();
        return instance;
    }

    public static final Object networkLock = new Object();

    public org.w3c.dom.Document getUserMetadata(Context context) {
        return null;
    }

    public void setMaxUploadSize(Context context, String kind, String size) {
    }

    public org.w3c.dom.Document getDocument(Context context, org.apache.commons.httpclient.HttpClient client, String feedUrl) {
        return null;
    }

    public void setLargestChangestamp(Context context) {
    }

    @Override
    public int getCloudType() {
        return 4;
    }
}
