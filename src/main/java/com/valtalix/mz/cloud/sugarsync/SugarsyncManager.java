package com.valtalix.mz.cloud.sugarsync;

import android.content.Context;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.cloud.NoAccountCloudManager;
import com.valtalix.mz.cloud.CloudAuthEntity;


/** Written from its callers; see NoAccountCloudManager. */
public class SugarsyncManager extends NoAccountCloudManager {
    private static SugarsyncManager instance;

    public static synchronized SugarsyncManager getInstance() {
        if (instance == null) instance = new SugarsyncManager();
        return instance;
    }

    public org.dom4j.Document getDocumentByUrl(Context context, String url, org.apache.http.client.HttpClient client) {
        return null;
    }

    public String createAccount(Context context, CloudAuthEntity authEntity) {
        return null;
    }

    public org.dom4j.Document getDefaultDocumentByUrl(Context context, String url, org.apache.http.client.HttpClient client) {
        return null;
    }

    public String getMagicBriefcaseFolder(Context context) {
        return null;
    }

    public String getMobilePhotosFolder(Context context) {
        return null;
    }

    public String getWebArchiveFolder(Context context) {
        return null;
    }

    public String getWorkspaceFolder(Context context) {
        return null;
    }

    public String createBackupFolder(Context context, String parentFolder) {
        return null;
    }

    @Override
    public int getCloudType() {
        return 6;
    }
}
