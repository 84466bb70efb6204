package com.valtalix.mz.backend.backup.vcard;

import java.util.Locale;

/**
 * A first pass over a vCard file that only notes the charset its properties name
 * (CHARSET=...), so that the second pass reads the text with it.
 */
public class VCardSourceDetector implements VCardInterpreter {
    private String charset;

    @Override
    public void startEntry() {
    }

    @Override
    public void propertyCreated(String name, String parameters, String value) {
        for (String parameter : parameters.split(";")) {
            if (charset == null && parameter.toUpperCase(Locale.ROOT).startsWith("CHARSET=")) {
                charset = parameter.substring("CHARSET=".length());
            }
        }
    }

    @Override
    public void endEntry() {
    }

    /** The charset the file names, else UTF-8. */
    public String getEstimatedCharset() {
        return charset != null ? charset : "UTF-8";
    }
}
