/*
 * Shows the tools screen, a set of rows several of which open a settings or management activity,
 * and reports the screen to analytics and, when enabled in preferences, to Apptentive. The
 * WhatsApp cleanup row is hidden when the WhatsApp package is not found on the device. The view
 * binding is kept so it can be released when the view is destroyed, and the hosting context must
 * implement ToolsInteractionListener.
 */
package com.valtalix.mz.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.apptentive.android.sdk.Apptentive;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.backend.localytics.AnalyticsTracker;
import com.valtalix.mz.prefs.AppPreferences;
import com.valtalix.mz.ui.activity.BackupTypeActivity;
import com.valtalix.mz.ui.activity.ManageAppsActivity;
import com.valtalix.mz.ui.activity.PhoneJunkCleanSettingsActivity;
import com.valtalix.mz.ui.activity.WhatsAppCleanSettingsActivity;
import com.valtalix.mz.ui.utils.AppInstallChecker;

public class ToolsFragment extends Fragment {

  @BindView(R.id.whatsapp_clean)
  LinearLayout whatsappClean;

  // the fragment initialization parameters
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";

  private String firstArgument;
  private String secondArgument;

  private ToolsInteractionListener listener;

  private Unbinder unbinder;

  public ToolsFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lets this fragment take part in the options menu, so onCreateOptionsMenu is called and can
    // show the search item.
    setHasOptionsMenu(true);
    if (getArguments() != null) {
      firstArgument = getArguments().getString(ARG_PARAM1);
      secondArgument = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_tools, container, false);
    // The Unbinder is kept so onDestroyView can release the bound views, since the fragment lives
    // on after its view.
    unbinder = ButterKnife.bind(this, view);
    // The engage event and the screen view are recorded each time the view is created, not once
    // per fragment.
    if (AppPreferences.getInstance().isApptentiveEnabled()) {
      Apptentive.engage(BaseApp.getAppContext(), "event_tools_main");
    }
    AnalyticsTracker.getInstance().trackScreen("Tools");
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // whatsappClean is bound in onCreateView, so hiding it has to come after that; the check asks
    // the activity's package manager for the package.
    boolean isDetect = AppInstallChecker.getInstance().isPackageInstalled(getActivity().getPackageManager(), "com.whatsapp");
    if (!isDetect) {
      whatsappClean.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof ToolsInteractionListener) {
      listener = (ToolsInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Guarded so a destroy without a bind does nothing, and nulled so the same Unbinder is never
    // unbound twice, which would throw.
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

  @OnClick(R.id.lLayrootAutoBackup_item)
  public void showAutoBackupSettings() {
    // Each of these rows opens its activity with an explicit intent built from the fragment's
    // context.
    startActivity(new Intent(getContext(), BackupTypeActivity.class));
  }

  @OnClick(R.id.lLayrootPhoneClean)
  public void onPhoneJunkCleanUpClick() {
    startActivity(new Intent(getContext(), PhoneJunkCleanSettingsActivity.class));
  }


  @OnClick(R.id.lLayrootWhatsapp)
  public void onWhatsupCleanUpClick() {
    startActivity(new Intent(getContext(), WhatsAppCleanSettingsActivity.class));
  }

  @OnClick(R.id.llayrootManageaApp)
  public void onManageAppsClick() {
    startActivity(new Intent(getContext(), ManageAppsActivity.class));
  }

  @OnClick(R.id.lLayrootSafeyValtacity)
  public void onSafetyValutClick() {
    Toast.makeText(getActivity(), getResources().getString(R.string.todo), Toast.LENGTH_SHORT)
        .show();
  }


  @OnClick(R.id.lLayrootTransfer_Send)
  public void onSendClick() {
    Toast.makeText(getActivity(), getResources().getString(R.string.todo), Toast.LENGTH_SHORT)
        .show();
  }

  @OnClick(R.id.lLayrootTransfer_Receive)
  public void onReceiveClick() {
    Toast.makeText(getActivity(), getResources().getString(R.string.todo), Toast.LENGTH_SHORT)
        .show();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Nothing is inflated here, so the search item must already be in menu; this only makes it
    // visible.
    menu.findItem(R.id.action_search_files).setVisible(true);
  }


  public interface ToolsInteractionListener {

  }
}
