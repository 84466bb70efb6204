/*
 * Describes a table by its name, column declarations and primary-key declarations.
 */
package com.valtalix.mz.backend.interfaces;

public interface ITable {
    String getName();
    String[] getColumnsDeclaration();
    String[] getPrimaryKeysDeclaration();
}
