package com.valtalix.mz.backend.backup.vcard;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one contact from each card, its name (FN, else N) with its phone numbers and e-mail
 * addresses, and hands it to the committers added.
 */
public class VCardEntryConstructor implements VCardInterpreter {
    private final List<VCardEntryCommitter> handlers = new ArrayList<>();
    private String name;
    private final List<String> phones = new ArrayList<>();
    private final List<String> emails = new ArrayList<>();

    public VCardEntryConstructor(String sourceCharset, String targetCharset, boolean strictLineBreaking, int vcardType) {
    }

    public void addEntryHandler(VCardEntryCommitter handler) {
        handlers.add(handler);
    }

    /** Drops the card being read. */
    public void clear() {
        name = null;
        phones.clear();
        emails.clear();
    }

    @Override
    public void startEntry() {
        clear();
    }

    @Override
    public void propertyCreated(String name, String parameters, String value) {
        if (name.equals("FN")) {
            this.name = value;
        } else if (name.equals("N") && this.name == null) {
            // N is family;given;middle;prefix;suffix
            String[] parts = value.split(";", -1);
            this.name = ((parts.length > 1 ? parts[1] + " " : "") + parts[0]).trim();
        } else if (name.equals("TEL")) {
            phones.add(value);
        } else if (name.equals("EMAIL")) {
            emails.add(value);
        }
    }

    @Override
    public void endEntry() {
        for (VCardEntryCommitter handler : handlers) {
            handler.onEntryCreated(name, phones, emails);
        }
        clear();
    }
}
