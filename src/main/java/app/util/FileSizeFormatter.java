package app.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeFormatter {

    private static FileSizeFormatter instance = null;

    /**
     * Returns the single instance of this object.
     *
     * @return Reference to an instance of this class.
     */
    public static FileSizeFormatter getInstance() {
        if (instance == null) {

            instance = new FileSizeFormatter();
        }

        return instance;
    }

    /**
     * Returns the formatted size of a storage drive.<br>
     * Example: 1240 bytes is returned as "1.21 KB"<br>
     *
     * <ul>
     * 	<li>If the drive size is less than or equal to zero, a string value of 0 B is returned.</li>
     * </ul>
     *
     * @param driveSize total drive size in bytes
     * @param unitBase the disk drive size system which is either 1000 or 1024.
     *
     * @return Formatted size of a storage drive.
     */
    public String formatSize(long driveSize, long unitBase) {
        if (driveSize <= 0) {
            return "0 B";
        }

        String[] unitNames = {
                "B",
                "KB",
                "MB",
                "GB",
                "TB" };
        // The index is the floor of the log of the size to the given base. For example, 1240 with
        // base 1024 gives index 1, so 1240 / 1024 shows as "1.21 KB". Sizes of 1024^5 and above go
        // past "TB" and throw an exception.
        int digitGroupIndex = (int) ((Math.log10(driveSize)) / (Math.log10(unitBase)));

        DecimalFormat decimalFormat = new DecimalFormat("#,##0.##");

        // Fixed English symbols keep the decimal point as '.', whatever the locale. Grouping
        // commas are then removed, so 1000 TB shows as "1000".
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormatSymbols.setGroupingSeparator(',');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        return (decimalFormat.format(driveSize / Math.pow(unitBase, digitGroupIndex)) + " " + unitNames[digitGroupIndex]).replace(",", "");
    }
}
