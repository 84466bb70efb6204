/*
 * Holds shared static constants: three string tokens, a boxed false flag, two integer code tables,
 * of which every SHORT_CODES value also appears in CODES, and a UTF-16LE charset.
 */
package app.storage;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public class AppConstants {

    public static final List<String> TOKENS = Arrays.asList("bda", "781", "1058");
    public static final Boolean FALSE_FLAG = Boolean.FALSE;

    public static final int CODES[] =
            {
                    21900, 21934, 21928, 21935, 9807, 21936, 21981, 9856,
            };
    public static final int SHORT_CODES[] =
            {
                    21934,   21935,   9807,    21981,  9856
            };

    public static final Charset UTF_16LE = Charset.forName("UTF-16LE");
}
