/*
 * Keeps a sign-in session in a private SharedPreferences file opened through the application
 * context, plus a static Boolean LiveData separate from BooleanStateHolder's. save writes the four
 * fields in one apply and clear empties the file. Each getter returns null until save has run, and
 * again after clear.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import com.valtalix.mz.BaseApp;

public class SessionStore {

  private static SessionStore instance;
  private static MutableLiveData<Boolean> booleanLiveData = new MutableLiveData<>();

  private SessionStore() {}

  public static SessionStore getInstance() {
    if (instance == null) instance = new SessionStore();
    return instance;
  }

  public MutableLiveData<Boolean> getBooleanLiveData() {
    return booleanLiveData;
  }

  /** The signed-in social media session (token and user), kept in preferences across restarts. */
  private SharedPreferences getPreferences() {
    return BaseApp.getAppContext().getSharedPreferences("social_session", Context.MODE_PRIVATE);
  }

  /**
   * apply writes to disk in the background, but the in-memory preferences change at once, so a
   * getter called right after save sees the new values. Passing null for a field removes that key.
   */
  public void save(String token, String userId, String username, String fullName) {
    getPreferences().edit().putString("token", token).putString("user_id", userId)
        .putString("username", username).putString("full_name", fullName).apply();
  }

  public void clear() {
    getPreferences().edit().clear().apply();
  }

  public String getToken() {
    return getPreferences().getString("token", null);
  }

  public String getUserId() {
    return getPreferences().getString("user_id", null);
  }

  public String getUsername() {
    return getPreferences().getString("username", null);
  }

  public String getFullName() {
    return getPreferences().getString("full_name", null);
  }
}
