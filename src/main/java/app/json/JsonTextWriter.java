/*
 * Writes JSON text to a Writer passed in by the caller. writeString quotes a string and escapes
 * its special characters. writeArray and writeObject write brackets and separators and call each
 * value's write method with this writer, so nested values come back through the same methods.
 * Punctuation goes through small protected methods that a subclass can override. Nothing is
 * flushed or closed here.
 */
package app.json;

import java.io.IOException;
import java.io.Writer;

class JsonTextWriter {

  private static final char[] QUOTE_ESCAPE = {'\\', '\"'};
  private static final char[] BACKSLASH_ESCAPE = {'\\', '\\'};
  private static final char[] NEWLINE_ESCAPE = {'\\', 'n'};
  private static final char[] CARRIAGE_RETURN_ESCAPE = {'\\', 'r'};
  private static final char[] TAB_ESCAPE = {'\\', 't'};
  private static final char[] LINE_SEPARATOR_ESCAPE = {'\\', 'u', '2', '0', '2', '8'};
  private static final char[] PARAGRAPH_SEPARATOR_ESCAPE = {'\\', 'u', '2', '0', '2', '9'};
  private static final char[] HEX_DIGITS
      = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

  protected final Writer out;

  JsonTextWriter(Writer out) {
    this.out = out;
  }

  void writeRaw(String string) throws IOException {
    out.write(string);
  }

  /**
   * Copies the string into a char array, then writes runs that need no escaping in bulk. start
   * marks the first char not yet written, and each escaped char first writes the run before it and
   * then its escape. For a"b, this writes a, then \", then moves start past the quote, and the
   * final write writes b. A null string fails on length().
   */
  void writeString(String string) throws IOException {
    out.write('\"');
    int length = string.length();
    int start = 0;
    char[] chars = new char[length];
    string.getChars(0, length, chars, 0);
    for(int i = 0; i < length; i++) {
      char[] escaped = escapeFor(chars[i]);
      if(escaped != null) {
        out.write(chars, start, i - start);
        out.write(escaped);
        start = i + 1;
      }
    }
    out.write(chars, start, length - start);
    out.write('\"');
  }

  private static char[] escapeFor(char c) {
    char[] escaped;
    if(c == '\"') {
      escaped = QUOTE_ESCAPE;
    }
    else if(c == '\\') {
      escaped = BACKSLASH_ESCAPE;
    }
    else if(c == '\n') {
      escaped = NEWLINE_ESCAPE;
    }
    else if(c == '\r') {
      escaped = CARRIAGE_RETURN_ESCAPE;
    }
    else if(c == '\t') {
      escaped = TAB_ESCAPE;
    }
    else if(c == '\u2028') {
      escaped = LINE_SEPARATOR_ESCAPE;
    }
    else if(c == '\u2029') {
      escaped = PARAGRAPH_SEPARATOR_ESCAPE;
    }
    else if(c >= '\0' && c <= '\u001F') {
      escaped = new char[]{'\\', 'u', '0', '0', '0', '0'};
      escaped[4] = HEX_DIGITS[c >> 4 & 0x000f];
      escaped[5] = HEX_DIGITS[c & 0x000f];
    }
    else {
      // The current character doesn't need to be escaped
      escaped = null;
    }
    return escaped;
  }

  /**
   * firstElement skips the separator before the first value, so [1,2] gets exactly one comma, and
   * an empty array is written as [].
   */
  protected void writeArray(JsonArray array) throws IOException {
    beginArray();
    boolean firstElement = true;
    for(PropertyValue value : array) {
      if(!firstElement) {
        writeArraySeparator();
      }
      value.write(this);
      firstElement = false;
    }
    endArray();
  }

  protected void writeArraySeparator() throws IOException {
    out.write(',');
  }

  protected void beginArray() throws IOException {
    out.write('[');
  }

  protected void beginObject() throws IOException {
    out.write('{');
  }

  protected void endArray() throws IOException {
    out.write(']');
  }

  protected void endObject() throws IOException {
    out.write('}');
  }

  protected void writeNameSeparator() throws IOException {
    out.write(':');
  }

  /**
   * Member names go through writeString, so they are quoted and escaped like string values. Each
   * member is written as name, colon, value.
   */
  protected void writeObject(JsonObject object) throws IOException {
    beginObject();
    boolean firstMember = true;
    for(JsonObject.JsonMember member : object) {
      if(!firstMember) {
        writeMemberSeparator();
      }
      writeString(member.getName());
      writeNameSeparator();
      member.getValue().write(this);
      firstMember = false;
    }
    endObject();
  }

  protected void writeMemberSeparator() throws IOException {
    out.write(',');
  }
}
