/*
 * An empty generic class with one type parameter and no members.
 */
package transport;

public class TypedHolder<T> {
}
