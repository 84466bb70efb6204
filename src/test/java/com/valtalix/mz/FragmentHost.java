package com.valtalix.mz;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valtalix.mz.appui.activity.DrawerActivity;

/**
 * Shows a fragment that nothing in the program hosts (-Dfragment= of the start command): the
 * drawer, the host of the middle generation's lists, with the fragment named by the "fragment"
 * extra in its content.
 */
public class FragmentHost extends DrawerActivity {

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
