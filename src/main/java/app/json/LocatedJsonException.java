/*
 * Unchecked JSON error that stores the offset, line and column of the failure and adds line:column
 * to its message.
 */
package app.json;

public class LocatedJsonException extends RuntimeException {

  private final int offset;
  private final int line;
  private final int column;

  LocatedJsonException(String message, int offset, int line, int column) {
    super(message + " at " + line + ":" + column);
    this.offset = offset;
    this.line = line;
    this.column = column;
  }

}
