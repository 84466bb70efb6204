/*
 * Shows a screen asking the user to grant file access and forwards the allow-button tap to the
 * host through PermissionListener. onAttach requires the host to implement that interface and
 * keeps it until onDetach. On Android 11 and above, the description and button text are replaced
 * with settings-oriented strings.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

public class PermissionAccessFragment extends Fragment {
  private PermissionListener listener;

  @BindView(R.id.btnAllowAccess)
  TextViewCustomFont btnAllowAccess;

  @BindView(R.id.tvAllowAccessDescription)
  TextViewCustomFont tvAllowAccessDescription;

  @OnClick(R.id.btnAllowAccess)
  public void handleAllowAccess() {
    // Valid only between onAttach and onDetach, the period when listener is set.
    listener.onAllowAccess();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (!(context instanceof PermissionListener)) {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
    this.listener = (PermissionListener) context;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.layout_permission_access, container, false);
    ButterKnife.bind(this, view);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // The description string is parsed as HTML so its markup renders as formatting.
      tvAllowAccessDescription.setText(Html.fromHtml(getActivity().getResources().getString(R.string.android_11_permission_info)));
      btnAllowAccess.setText(getActivity().getResources().getString(R.string.settings));
    }
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  public interface PermissionListener {
    void onAllowAccess();
  }

}
