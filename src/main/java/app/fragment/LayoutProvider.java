package app.fragment;

/**
 * A screen part that inflates its own layout and reads its arguments.
 */
public interface LayoutProvider {

  /**
   * @return the layout to inflate, or 0 for none
   */
  int getLayoutResId();

  /** Reads the fragment's arguments; called only when there are some. */
  default void readArguments() {
  }

  /** Reloads the data shown. */
  default void refreshData() {
  }
}
