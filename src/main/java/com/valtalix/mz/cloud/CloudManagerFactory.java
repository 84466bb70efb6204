/*
 * Maps integer storage codes to cloud implementations: getCloudManager returns each service's
 * shared instance from getInstance, and getBackupManager builds a new backup manager for each call
 * from the given context and service mode. Both use the codes of the login dialog, such as 2
 * Dropbox, 3 Boxnet, 4 Google Docs and 9 Amazon. Any code without a case gives null, so callers
 * must check the result.
 */
package com.valtalix.mz.cloud;

import android.content.Context;

import com.valtalix.mz.backup.AbstractBackupManager;
import com.valtalix.mz.backup.BackupManager;
import com.valtalix.mz.cloud.amazon.AmazonBackupManager;
import com.valtalix.mz.cloud.amazon.AmazonManager;
import com.valtalix.mz.cloud.boxnet.BoxnetBackupManager;
import com.valtalix.mz.cloud.boxnet.BoxnetManager;
import com.valtalix.mz.cloud.dropbox.DropboxBackupManager;
import com.valtalix.mz.cloud.dropbox.DropboxManager;
import com.valtalix.mz.cloud.facebook.FacebookManager;
import com.valtalix.mz.cloud.gdocs.GoogledocsBackupManager;
import com.valtalix.mz.cloud.gdocs.GoogledocsManager;
import com.valtalix.mz.cloud.picasa.PicasaBackupManager;
import com.valtalix.mz.cloud.picasa.PicasaManager;
import com.valtalix.mz.cloud.skydrive.SkyDriveBackupManager;
import com.valtalix.mz.cloud.skydrive.SkyDriveManager;
import com.valtalix.mz.cloud.sugarsync.SugarsyncBackupManager;
import com.valtalix.mz.cloud.sugarsync.SugarsyncManager;
import com.valtalix.mz.cloud.ubuntuone.UbuntuOneBackUpManager;
import com.valtalix.mz.cloud.ubuntuone.UbuntuOneManager;
import com.valtalix.mz.otg.OtgBackupManager;
import com.valtalix.mz.otg.OtgManager;
import com.valtalix.mz.webdav.WebDavBackupManager;
import com.valtalix.mz.webdav.WebDavManager;

public class CloudManagerFactory {

    /**
     * Code 1 has no cloud manager here, and neither do 12, 13 or anything above 14, so these give
     * null.
     */
    public static AbstractCloudManager getCloudManager(int memoryType) {
        AbstractCloudManager cloudManager = null;

        switch (memoryType) {
        case 2: {
            cloudManager = DropboxManager.getInstance();
        }
            break;

        case 3: {
            cloudManager = BoxnetManager.getInstance();
        }
            break;

        case 4: {
            cloudManager = GoogledocsManager.getInstance();
        }
            break;

        case 5: {
            cloudManager = PicasaManager.getInstance();
        }
            break;

        case 6: {
            cloudManager = SugarsyncManager.getInstance();
        }
            break;
        case 7: {
            cloudManager = SkyDriveManager.getInstance();
        }
            break;
        case 8: {
            cloudManager = FacebookManager.getInstance();
        }
            break;
        case 9: {
            cloudManager = AmazonManager.getInstance();
        }
            break;
        case 10: {
            cloudManager = UbuntuOneManager.getInstance();
        }
            break;

        case 11: {
            cloudManager = WebDavManager.getInstance();
        }
            break;

        case 14: {
            cloudManager = OtgManager.getInstance();
        }
            break;

        default:
            break;
        }
        return cloudManager;
    }

    /**
     * Unlike getCloudManager, code 1 maps to the generic BackupManager, while Facebook (8) has no
     * backup manager and gives null.
     */
    public static AbstractBackupManager getBackupManager(int cloudType,
            Context context, int serviceMode) {
        AbstractBackupManager backupManager = null;
        switch (cloudType) {

        case 1: {
            // Each call creates a fresh object, so two calls with the same code never share state.
            backupManager = new BackupManager(context, serviceMode);
        }
            break;

        case 2: {
            backupManager = new DropboxBackupManager(context, serviceMode);
        }
            break;

        case 3: {
            backupManager = new BoxnetBackupManager(context, serviceMode);
        }
            break;

        case 4: {
            backupManager = new GoogledocsBackupManager(context, serviceMode);
        }
            break;

        case 5: {
            backupManager = new PicasaBackupManager(context, serviceMode);
        }
            break;

        case 6: {
            backupManager = new SugarsyncBackupManager(context, serviceMode);
        }
            break;

        case 7: {
            backupManager = new SkyDriveBackupManager(context, serviceMode);
        }
            break;

        case 9: {
            backupManager = new AmazonBackupManager(context, serviceMode);
        }
            break;
        case 10: {
            backupManager = new UbuntuOneBackUpManager(context, serviceMode);
        }
            break;

        case 11: {
            backupManager = new WebDavBackupManager(context, serviceMode);
        }
            break;

        case 14: {
            backupManager = new OtgBackupManager(context, serviceMode);
        }
            break;

        default:
            break;
        }

        return backupManager;
    }
}
