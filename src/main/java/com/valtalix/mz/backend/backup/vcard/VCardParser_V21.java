package com.valtalix.mz.backend.backup.vcard;

import android.app.Service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads vCard 2.1 cards (BEGIN:VCARD ... END:VCARD) line by line, joining folded lines, and hands
 * each property to the interpreter (and to the detector, when one is given). A card of another
 * version is refused with an IOException, so that the caller can try the parser for it.
 */
public class VCardParser_V21 {
    private final VCardSourceDetector detector;

    public VCardParser_V21() {
        this(null);
    }

    public VCardParser_V21(VCardSourceDetector detector) {
        this.detector = detector;
    }

    protected String getVersion() {
        return "2.1";
    }

    public void parse(InputStream inputStream, String charset, VCardInterpreter builder, boolean isActualRead, Service service) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset == null ? "UTF-8" : charset));
        List<String> lines = new ArrayList<>();
        for (String line; (line = reader.readLine()) != null; ) {
            // A line starting with a space or tab continues the one before it.
            if (!lines.isEmpty() && (line.startsWith(" ") || line.startsWith("\t"))) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
            } else if (!line.trim().isEmpty()) {
                lines.add(line);
            }
        }
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) throw new IOException("Not a vCard line: " + line);
            String[] nameAndParameters = line.substring(0, colon).split(";", 2);
            String name = nameAndParameters[0].trim().toUpperCase();
            String parameters = nameAndParameters.length > 1 ? nameAndParameters[1] : "";
            String value = line.substring(colon + 1);
            if (name.equals("BEGIN")) {
                builder.startEntry();
            } else if (name.equals("END")) {
                builder.endEntry();
            } else if (name.equals("VERSION")) {
                if (!value.trim().equals(getVersion())) throw new IOException("vCard version " + value);
            } else {
                builder.propertyCreated(name, parameters, value);
                if (detector != null && detector != builder) detector.propertyCreated(name, parameters, value);
            }
        }
    }
}
