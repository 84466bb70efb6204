package app.util;

import androidx.lifecycle.t_2;

public class SessionStore {

  private static SessionStore instance;
  /**
   * Same pattern as BooleanStateHolder: one static holder shared by all callers, reachable only
   * through getInstance.
   */
  private static t_2<Boolean> booleanLiveData = new t_2<>();

  private SessionStore() {}

  public static SessionStore getInstance() {
    if (instance == null) instance = new SessionStore();
    return instance;
  }

  public t_2<Boolean> getBooleanLiveData() {
    return booleanLiveData;
  }
}
