/*
 * Opens web pages in whatever app handles a VIEW intent for the URL, taking the URL from the
 * caller, from string resources, or from the chosen storage location. Every public method goes
 * through openUrl, which reports a failure as a toast instead of throwing.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;

import model.StorageLocation;

public class WebLinkLauncher {
    private static WebLinkLauncher instance = null;

    public static WebLinkLauncher getInstance() {
        if (instance == null) {
            instance = new WebLinkLauncher();
        }
        return instance;
    }

    private void openUrl(Context context, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the start succeed when the context is not an activity, such as the
            // application context.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.setData(Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            // For example, when no app can open the link, startActivity throws and its message is
            // shown briefly to the user.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void openLink(Context context, String url) {
        openUrl(context, url);
    }

    public void openDriveUtilitiesLink(Context context) {
        // The URL is read from the application's resources; the passed context is only used to
        // start the activity and show any toast.
        openUrl(context, BaseApp.getAppContext().getResources().getString(R.string.str_drive_utilities_link));
    }

    public void openHelpLink(Context context) {
        openUrl(context, BaseApp.getAppContext().getResources().getString(R.string.str_help_url));
    }

    public void openProductStoreLink(Context context) {
        openUrl(context, BaseApp.getAppContext().getResources().getString(R.string.str_wd_product_store_url));
    }

    /**
     * Only the two listed locations open a page; any other location does nothing, and a null
     * location throws NullPointerException from the switch.
     */
    public void openStorageWebsite(Context context, StorageLocation storageLocation) {
        switch (storageLocation) {
            case SDCARD:
                openUrl(context, "https://www.vendor.example/home/memory-cards");
                break;
            case FENNEDEX:
                openUrl(context, "https://www.vendor.example/home/mobile-device-storage/ultra-dual-usb-drive-3#where-to-buy");
                break;
        }
    }
}
