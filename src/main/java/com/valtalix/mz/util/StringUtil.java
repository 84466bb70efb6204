package com.valtalix.mz.util;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StringUtil {
    /** A "key=value" per line response body as a map; empty when it cannot be read. */
    public static Map<String, String> parseResponseBody(HttpEntity entity) {
        Map<String, String> values = new HashMap<String, String>();
        try {
            for (String line : EntityUtils.toString(entity, "UTF-8").split("\n")) {
                int eq = line.indexOf('=');
                if (eq > 0) values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            // unreadable: no values
        }
        return values;
    }
}
