/*
 * Shows a grid of tool entries and opens the matching activity when one is tapped. Views are bound
 * through ButterKnife in onCreateView and unbound in onDestroyView, and onViewCreated hides the
 * WhatsApp entry when that package is not installed. The phone-junk entry chooses its screen by
 * Android version and a stored preference. The host activity must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.valtalix.mz.appui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.BackupTypeActivity;
import com.valtalix.mz.appui.activity.JunkUpdateRedValetCake;
import com.valtalix.mz.appui.activity.ManageAppsActivity;
import com.valtalix.mz.appui.activity.PhoneJunkCleanSettingsActivity;
import com.valtalix.mz.appui.activity.WhatsAppCleanSettingsActivity;

import app.util.AppInfo;

import app.backup2.AppPreferences;

public class ToolsFragment extends Fragment {
  @BindView(R.id.whatsapp_clean)
  LinearLayout whatsappClean;

  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  private String argument1;
  private String argument2;

  /**
   * Set in onAttach and cleared in onDetach; the interface declares no methods, so it is only
   * stored.
   */
  private OnFragmentInteractionListener listener;

  private Unbinder unbinder;

  public ToolsFragment() {
    // Required empty public constructor
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Attaching to a host that does not implement the listener throws, so the fragment cannot run
    // without one.
    if (context instanceof OnFragmentInteractionListener) {
      listener = (OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call the framework would never call onCreateOptionsMenu for this fragment.
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      argument1 = getArguments().getString(ARG_PARAM1);
      argument2 = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // This inflates nothing itself; it relies on the host's menu already containing
    // action_search_files and only makes that item visible.
    menu.findItem(R.id.action_search_files).setVisible(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_tools, container, false);
    // The Unbinder is kept so onDestroyView can release the bound views.
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @OnClick(R.id.manage_apps)
  public void onManageAppsClick() {
    startActivity(new Intent(getContext(), ManageAppsActivity.class));
  }

  @OnClick(R.id.phonejunk_clean)
  public void onPhoneJunkCleanUpClick() {

    // On Android 11 (API level R) and later, the JunkUpdateRedValetCake screen opens until the
    // isAndroid11JunkInfo preference is true. On older versions the junk-clean settings open
    // directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !AppPreferences.getInstance().isAndroid11JunkInfo()) {
      startActivity(new Intent(getContext(), JunkUpdateRedValetCake.class));
     } else {
      startActivity(new Intent(getContext(), PhoneJunkCleanSettingsActivity.class));
    }
  }

  @OnClick(R.id.backup_restore)
  public void showAutoBackupSettings() {
    startActivity(new Intent(getContext(), BackupTypeActivity.class));
  }

  @OnClick(R.id.whatsapp_clean)
  public void onWhatsupCleanUpClick() {
    startActivity(new Intent(getContext(), WhatsAppCleanSettingsActivity.class));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after onCreateView, so whatsappClean is already bound; if the com.whatsapp package is
    // absent, the entry is removed from the layout with GONE.
    if (!AppInfo.getInstance().isAppInstalled(getActivity().getPackageManager(),"com.whatsapp")){
      whatsappClean.setVisibility(View.GONE);
    }
  }

  @OnClick(R.id.safety_vault)
  public void onSafetyValutClick() {
    Toast.makeText(getActivity(), getResources().getString(R.string.todo), Toast.LENGTH_SHORT).show();
  }

  @OnClick(R.id.send)
  public void onSendClick() {
    Toast.makeText(getActivity(), getResources().getString(R.string.todo), Toast.LENGTH_SHORT).show();
  }

  @OnClick(R.id.receive)
  public void onReceiveClick() {
    Toast.makeText(getActivity(), getResources().getString(R.string.todo), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulling the Unbinder after use means a repeated onDestroyView skips the unbind call, which
    // would otherwise throw on its second run.
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
  }

  public interface OnFragmentInteractionListener {
  }
}
