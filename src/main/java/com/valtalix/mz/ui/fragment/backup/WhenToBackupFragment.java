/*
 * Shows the stored automatic backup schedule, as the selected days and the start time, and passes
 * taps on either row to the host activity. The host activity must implement
 * WhenToBackupFragmentListener; onAttach checks this and onDetach clears it. onCreateView builds
 * both texts from PreferencesManager through the two public update methods, which the host can
 * call again to refresh the texts.
 */
package com.valtalix.mz.ui.fragment.backup;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.ui.fragment.BaseFragment;
import com.valtalix.mz.ui.uiutils.DateFormatter;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

import java.util.List;

public class WhenToBackupFragment extends BaseFragment {

    @BindView(R.id.tv_backup_day)
    TextViewCustomFont tvBackupDay;
    @BindView(R.id.tv_backup_time)
    TextViewCustomFont tvBackupTime;
    private WhenToBackupFragmentListener mListener;

    public WhenToBackupFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment with an empty arguments bundle.
     *
     * @return A new instance of fragment WhenToBackupFragment.
     */
    public static WhenToBackupFragment newInstance() {
        WhenToBackupFragment fragment = new WhenToBackupFragment();
        Bundle args = new Bundle();
        // An empty arguments bundle is attached; the fragment reads no arguments and takes
        // everything from preferences.
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.rl_back_up_day)
    public void onBackupDayClicked(View view) {
        // Editing the days is left to the host; this fragment only shows the result.
        mListener.onAutoBackupDaySelectionClick();
    }

    @OnClick(R.id.rl_backup_time)
    public void onBackupTimeClicked(View view) {
        mListener.onAutoBackupTimeSelectionClick();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_when_to_auto_backup, container, false);
        // Binding must precede the update calls below, which write to the bound text views.
        ButterKnife.bind(this, rootView);

        // mListener is set in onAttach, which runs before onCreateView.
        mListener.changeTitle(getResources().getString(R.string.when_to_backup));

        updateSelectedDaysForAutoBackupUi();
        updateSelectedTimeForAutoBackupUi();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WhenToBackupFragmentListener) {
            mListener = (WhenToBackupFragmentListener) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public int getLayoutResId() {
        // Returns 0 because onCreateView inflates fragment_when_to_auto_backup directly.
        return 0;
    }

    @Override
    public void loadIntentExtras() {}

    /**
     * Joins the stored day strings with ", ". For example, ["Mon", "Wed"] becomes "Mon, Wed", and
     * an empty list gives an empty label.
     */
    public void updateSelectedDaysForAutoBackupUi() {
        List<String> selectedDaysForAutoBackup = PreferencesManager.getInstance().getSelectedDaysForAutoBackup();
        String days =
                TextUtils.join(", ", selectedDaysForAutoBackup);
        tvBackupDay.setText(days);
    }

    public void updateSelectedTimeForAutoBackupUi() {
        int hour = PreferencesManager.getInstance().getAutoBackupHour();
        int minute = PreferencesManager.getInstance().getAutoBackupMin();
        // The hour and minute from preferences are formatted by DateFormatter, then inserted as
        // the single argument of the back_up_starts_at string.
        tvBackupTime.setText(
                getResources()
                        .getString(
                                R.string.back_up_starts_at,
                                DateFormatter.getInstance().getTimeforAutobackup(hour, minute)));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface WhenToBackupFragmentListener {
        void changeTitle(String title);

        void onAutoBackupDaySelectionClick();

        void onAutoBackupTimeSelectionClick();
    }
}
