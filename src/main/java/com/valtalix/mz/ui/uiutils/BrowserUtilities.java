/*
 * Opens web pages in an external app through an implicit view Intent, using a shared instance
 * created on first use. The public methods pick a fixed page, such as help or a purchase page
 * chosen by storage location, or take a caller-given address. All of them go through openBrowser,
 * which shows any launch error as a short toast instead of throwing.
 */
package com.valtalix.mz.ui.uiutils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.valtalix.mz.enums.MemorySource;

public class BrowserUtilities {

    private static BrowserUtilities browserUtilities;
    public static final String HELP_URL = "http://kb.vendor.example/app/answers/detail/a_id/7472/";

    public static final String BUY_NOW_SD_CARD_URL = "https://www.vendor-shop.example/home/memory-cards";

    public static final String BUY_NOW_DD_URL = "https://www.vendor.example/home/mobile-device-storage/ultra-dual-usb-drive-3#where-to-buy";

    public static final String COMPATIBILITY_LIST_EXFAT_URL = "https://kb.vendor.example/app/answers/detail/a_id/10505";

    public static final String COMPATIBILITY_LIST_DEVICE_COMPATIBITY_URL= "https://kb.vendor.example/app/detect";

    public static BrowserUtilities getInstance()
    {
        if(browserUtilities == null)
        {
            browserUtilities = new BrowserUtilities();
        }
        return browserUtilities;
    }

    /**
     * Only SDCARD and FENNEDEX have purchase pages; other sources do nothing, and a null source
     * throws NullPointerException from the switch.
     */
    public void openBrowserToBuy(Context context, MemorySource memorySource){
        switch(memorySource){
            case SDCARD:
                openBrowser(context, BUY_NOW_SD_CARD_URL);
                break;
            case FENNEDEX:
                openBrowser(context, BUY_NOW_DD_URL);
                break;
        }
    }

    public void openBrowserFenneDexComptibilityList(Context context, String deviceCompatibilityURL){
        openBrowser(context, deviceCompatibilityURL);
    }

    public void openBrowserForHelp(Context context){
        openBrowser(context, HELP_URL);
    }

    private void openBrowser(Context context, String url){
        try {

            Intent i = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the start succeed when the context is not an Activity; without it,
            // starting from such a context throws.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            context.startActivity(i);

        }catch (Exception e){
            // Also covers ActivityNotFoundException when no installed app handles the address; the
            // exception message is shown to the user as it is.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
