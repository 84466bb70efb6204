package app.util;

import androidx.lifecycle.t_2;

public class BooleanStateHolder {

  private static BooleanStateHolder instance;
  /**
   * This field is static, so every caller shares one holder. The private constructor leaves
   * getInstance as the only entry.
   */
  private static t_2<Boolean> booleanLiveData = new t_2<>();

  private BooleanStateHolder() {}

  public static BooleanStateHolder getInstance() {
    if (instance == null) instance = new BooleanStateHolder();
    return instance;
  }

  public t_2<Boolean> getBooleanLiveData() {
    return booleanLiveData;
  }
}
