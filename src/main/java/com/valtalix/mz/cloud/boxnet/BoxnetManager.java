package com.valtalix.mz.cloud.boxnet;

import android.content.Context;

import com.valtalix.mz.MetadataEntity;
import com.valtalix.mz.cloud.NoAccountCloudManager;
import com.valtalix.mz.cloud.CloudAuthEntity;


/** Written from its callers; see NoAccountCloudManager. */
public class BoxnetManager extends NoAccountCloudManager {
    private static BoxnetManager instance;

    public static synchronized BoxnetManager getInstance() {
        if (instance == null) instance = new BoxnetManager();
        return instance;
    }

    public static final Object networkLock = new Object();

    public cn.com.believer.songyuanframework.openapi.storage.box.functions.GetAuthTokenResponse simAuthentication(String user, String password, String apiKey)
            throws java.io.IOException, cn.com.believer.songyuanframework.openapi.storage.box.objects.BoxException {
        return null;
    }

    public String createAccount(Context context, CloudAuthEntity authEntity) {
        return null;
    }

    public String createMmmFolder(Context context) {
        return null;
    }

    public String createBackupFolder(Context context, String mmmFolderId) {
        return null;
    }

    public boolean deleteBackupFolder(Context context) {
        return false;
    }

    @Override
    public int getCloudType() {
        return 3;
    }
}
