package app.util;

import androidx.lifecycle.MutableLiveData;

/**
 * One shared holder of the drive unlock state: TRUE is posted once the password screen has
 * unlocked the drive.
 */
public class MediaFragmentFactory {

  private static MediaFragmentFactory instance;

  private final MutableLiveData<Boolean> unlockState = new MutableLiveData<>();

  private MediaFragmentFactory() {}

  public static synchronized MediaFragmentFactory getInstance() {
    if (instance == null) instance = new MediaFragmentFactory();
    return instance;
  }

  public MutableLiveData<Boolean> getUnlockState() {
    return unlockState;
  }
}
