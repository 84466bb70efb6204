package com.valtalix.mz.host;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.fragment.StorageUsageFragment;
import com.valtalix.mz.ui.model.MemorySourceItem;

/**
 * A plain screen of the host that shows one fragment that no screen of the program hosts: the
 * "fragment" extra names its class, the other extras are its arguments (start command:
 * -Dfragment=). It takes the storage usage screen's taps on a source and does nothing with them.
 */
public class FragmentHost extends AppCompatActivity implements StorageUsageFragment.StorageUsageFragmentListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setTheme(R.style.AppTheme);
    super.onCreate(savedInstanceState);
    FrameLayout content = new FrameLayout(this);
    content.setId(View.generateViewId());
    setContentView(content);
    if (savedInstanceState == null) {
      try {
        Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("fragment")).newInstance();
        Bundle args = new Bundle(getIntent().getExtras());
        args.remove("fragment");
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commitNow();
      } catch (ReflectiveOperationException e) {
        throw new IllegalArgumentException(e);
      }
    }
  }

  @Override
  public void onStorageItemClick(MemorySourceItem memorySourceItem) {
  }
}
