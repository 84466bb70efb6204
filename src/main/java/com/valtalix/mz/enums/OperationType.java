/*
 * File operation kinds, each with a fixed integer code read through getValue.
 */
package com.valtalix.mz.enums;

public enum OperationType {
  COMPRESS(0),
  DECOMPRESS(1),
  COPY(2),
  MOVE(3),
  DELETE(4);

  private int mValue;

  OperationType(int value) {
    mValue = value;
  }

  public int getValue() {
    return mValue;
  }
}
