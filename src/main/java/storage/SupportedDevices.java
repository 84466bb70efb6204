package storage;

import java.util.Arrays;
import java.util.List;

/**
 * USB vendor ids of the dual drives the app supports, lower case hex as Integer.toHexString gives
 * them (0x0781 is "781").
 */
public class SupportedDevices {

    public static final List<String> VENDOR_IDS = Arrays.asList("bda", "781");
}
