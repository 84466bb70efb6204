/*
 * Unchecked failure that carries only a message, handed to its Error superclass.
 */
package com.valtalix.mz.backend.model.error;

public class FileNotFoundError extends Error {
  public FileNotFoundError(String message) {
    super(message);
  }
}
