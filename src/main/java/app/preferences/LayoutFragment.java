/*
 * Base fragment for screens whose layout comes from the LayoutProvider methods. Arguments are
 * handed to readArguments only when present, and the view is inflated only when there is a
 * container and a nonzero layout id.
 */
package app.preferences;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.fragment.LayoutProvider;

public abstract class LayoutFragment extends Fragment
  implements LayoutProvider {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      readArguments();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Stays null otherwise, and the options menu is enabled only when a view is inflated.
    View rootView = null;
    if (container != null && getLayoutResId() != 0) {
      setHasOptionsMenu(true);
      rootView = inflater.inflate(getLayoutResId(), container, false);
    }
    return rootView;
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }
}
