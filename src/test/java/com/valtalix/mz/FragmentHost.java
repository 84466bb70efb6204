package com.valtalix.mz;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valtalix.mz.appui.activity.DrawerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shows a fragment that nothing in the program hosts (-Dfragment= of the start command): the
 * drawer, the host of the middle generation's lists, with the fragment named by the "fragment"
 * extra in its content.
 */
public class FragmentHost extends DrawerActivity {

  /** The host, started and shown, with a new fragment of the class as its content. */
  public static FragmentHost show(Class<? extends Fragment> fragment) {
    return Robolectric.buildActivity(FragmentHost.class,
        new Intent(RuntimeEnvironment.getApplication(), FragmentHost.class)
            .putExtra("fragment", fragment.getName())).setup().get();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      try {
        Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("fragment"))
            .getDeclaredConstructor().newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
