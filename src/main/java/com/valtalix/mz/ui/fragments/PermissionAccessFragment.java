/*
 * Shows the permission access screen and forwards a tap on its allow button to the hosting
 * context, which must implement PermissionListener.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;

public class PermissionAccessFragment extends Fragment {

  private PermissionListener listener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.layout_permission_access, container, false);
    // Binding connects the allow button's click to handleAllowAccess.
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host is checked on attach, so while attached the button handler can call listener
    // directly; a host without the interface throws.
    if (context instanceof PermissionListener) {
      listener = (PermissionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  @OnClick(R.id.btnAllowAccess)
  public void handleAllowAccess() {
    listener.onAllowAccess();
  }

  public interface PermissionListener {

    void onAllowAccess();
  }
}
