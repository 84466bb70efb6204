package com.valtalix.mz.backend.backup.vcard;

/**
 * Receives what a vCard parser reads: each card's start and end, and each property between them
 * with its name (such as TEL), its parameters (such as TYPE=CELL) and its value.
 */
public interface VCardInterpreter {
    void startEntry();

    void propertyCreated(String name, String parameters, String value);

    void endEntry();
}
