package com.valtalix.mz.host;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.DrawerActivity;
import com.valtalix.mz.ui.fragment.StorageUsageFragment;
import com.valtalix.mz.ui.model.MemorySourceItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A plain screen of the host that shows one fragment that no screen of the program hosts: the
 * "fragment" extra names its class, the other extras are its arguments (start command:
 * -Dfragment=). It is the drawer, which the middle generation's lists take as their screen, with
 * the fragment as its content. It takes the storage usage screen's taps on a source and does
 * nothing with them.
 */
public class FragmentHost extends DrawerActivity implements StorageUsageFragment.StorageUsageFragmentListener {

  /** The host, started and shown, with a new fragment of the class as its content. */
  public static FragmentHost show(Class<? extends Fragment> fragment) {
    return Robolectric.buildActivity(FragmentHost.class,
        new Intent(RuntimeEnvironment.getApplication(), FragmentHost.class)
            .putExtra("fragment", fragment.getName())).setup().get();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.AppTheme);
    super.onCreate(savedInstanceState);
    if (savedInstanceState == null) {
      try {
        Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("fragment")).newInstance();
        Bundle args = new Bundle(getIntent().getExtras());
        args.remove("fragment");
        fragment.setArguments(args);
        // after the drawer's first tab, which it replaces
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException(e);
      }
    }
  }

  @Override
  public void onStorageItemClick(MemorySourceItem memorySourceItem) {
  }
}
