package transport;

import keys.KeyRef;

/**
 * Declares formatting, parsing, copying, key-based decoding and empty-instance creation for values
 * of type T.
 */
public interface ValueCodec<T> {

  String format(T value);

  T copy(T value);

  T parse(String s);

  T parseNullable(String s);

  T decode(KeyRef t);

  T createEmpty();
}
