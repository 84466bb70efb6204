/*
 * Provides one process-wide Boolean LiveData behind a lazily created singleton; the LiveData field
 * is static, so every caller observes and sets the same value.
 */
package app.util;

import androidx.lifecycle.MutableLiveData;

public class BooleanStateHolder {

  private static BooleanStateHolder instance;
  private static MutableLiveData<Boolean> booleanLiveData = new MutableLiveData<>();

  private BooleanStateHolder() {}

  public static BooleanStateHolder getInstance() {
    if (instance == null) instance = new BooleanStateHolder();
    return instance;
  }

  public MutableLiveData<Boolean> getBooleanLiveData() {
    return booleanLiveData;
  }
}
