/*
 * Static helpers for USB device handling: the two isAcceptedDevice overloads filter devices by
 * vendor ID against a fixed list of hex strings, with the UsbDevice form converting the numeric ID
 * and delegating to the string form; resolveUsbClass turns a USB class code into a readable label;
 * isSDCardPath compares a Uri with the microSD path reported by the app's storage library. No
 * state is kept beyond the constant vendor list.
 */
package com.valtalix.mz.backend.core.fennedex;

import android.hardware.usb.UsbDevice;
import android.net.Uri;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.backend.core.phone.PhoneStorageAdapter;

import java.util.Arrays;
import java.util.List;

public class FenneDexUtils
{
    /**
     * Entries are lowercase hex with no "0x" prefix and no leading zeros, the form
     * Integer.toHexString produces, so any lookup must use that same form.
     */
    private static final List<String> ACCEPTED_VENDOR_IDS = Arrays.asList("bda","781");

    public static boolean isAcceptedDevice(UsbDevice device) {
        // A null device gives false before the list is consulted; otherwise the numeric vendor ID
        // is turned into hex, e.g. 4660 becomes "1234", which is not in the list.
        return device != null && isAcceptedDevice(Integer.toHexString(device.getVendorId()));
    }

    public static boolean isAcceptedDevice(String vendorId) {
        // Case is folded on the input only, so an upper-case entry would match but a padded or
        // prefixed form such as "0x" plus the digits would not; vendorId must be non-null.
        return ACCEPTED_VENDOR_IDS.contains(vendorId.toLowerCase());
    }

    // Translates a USB class code into a readable description
    public static String resolveUsbClass(int usbClass) {
        String usbClassString;

        // Every label ends with the code in hex, so 8 gives "Mass Storage Device (0x8)" and 224
        // gives "Wireless Controller (0xe0)".
        switch (usbClass) {
            case 0:
                usbClassString = "Use class information in the Interface Descriptors (0x" + Integer.toHexString(usbClass) + ")";
                break;
            case 1:
                usbClassString = ("Audio Device (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 2:
                usbClassString = ("Communication Device (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 3:
                usbClassString = ("Human Interaction Device (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 5:
                usbClassString = ("Physical Device (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 6:
                usbClassString = ("Still Image Device (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 7:
                usbClassString = ("Printer (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 8:
                usbClassString = ("Mass Storage Device (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 9:
                usbClassString = ("USB Hub (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 10:
                usbClassString = ("Communication Device Class (CDC) (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 11:
                usbClassString = ("Content SmartCard Device (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 13:
                usbClassString = ("Content Security Device (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 14:
                usbClassString = ("Video Device (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 224:
                usbClassString = ("Wireless Controller (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 239:
                usbClassString = ("Miscellaneous (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 254:
                usbClassString = ("Application Specific (0x" + Integer.toHexString(usbClass) + ")");
                break;
            case 255:
                usbClassString = ("Vendor Specific (0x" + Integer.toHexString(usbClass) + ")");
                break;
            // Codes with no case, such as 4 or 12, land here; a negative input prints as its
            // 32-bit two's-complement hex, so -1 gives "Unknown (0xffffffff)".
            default:
                usbClassString = ("Unknown (0x" + Integer.toHexString(usbClass) + ")");
                break;
        }

        return usbClassString;
    }


    public static boolean isSDCardPath(Uri uri) {
        String sdCardPath = BaseApp.getInstance().getRealStoragePathLibrary().getMicroSDStoragePath();
       // Only an exact, case-insensitive match of the whole path counts, so a file inside the
       // card's folder is not reported as the card path; a null storage path makes
       // equalsIgnoreCase return false.
       return uri!=null&&uri.getPath().equalsIgnoreCase(sdCardPath);
    }

}
