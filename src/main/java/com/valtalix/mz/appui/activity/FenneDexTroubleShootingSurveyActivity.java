/*
 * Shows a troubleshooting questionnaire in a RecyclerView. Once the answers pass validation, it
 * either sends the app's log file with a note or signals completion through a shared LiveData and
 * closes. Questions and their tags come from two parallel string arrays and are wrapped in
 * SurveyItem objects that SurveyAdapter displays. Tapping the bottom button asks the adapter to
 * build a summary. The adapter reports back through onSummaryChanged, which sends logs, finishes,
 * or shows an error dialog. The CONTACT_US intent extra picks the flow and the button label.
 */
package com.valtalix.mz.appui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.MessageDialog;
import com.valtalix.mz.appui.widget.TextViewCustomFont;

import app.util.FileOpener;
import app.util.FontManager;
import app.util.SessionStore;

import app.survey.SurveyAdapter;

import app.storage2.SurveyItem;

import model.FeedbackType;

import base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FenneDexTroubleShootingSurveyActivity extends BaseActivity
    implements SurveyAdapter.SurveyAdapterListener {
  /**
   * Shared singleton; its boolean LiveData is set to true after a valid submission that doesn't
   * send logs.
   */
  private final SessionStore sessionStore = SessionStore.getInstance();
  @BindView(R.id.toolbar)
  Toolbar toolbar;

  @BindView(R.id.txtSendLog)
  TextViewCustomFont txtSendLog;

  @BindView(R.id.surveyRecyclerview)
  RecyclerView surveyRecyclerview;

  SurveyAdapter surveyAdapter;
  /**
   * Set when valid answers are submitted; onResume then closes the screen as soon as the user
   * comes back to it.
   */
  boolean submitted = false;
  private FeedbackType surveyType;
  private List<SurveyItem> surveyItems = new ArrayList<>();

  /**
   * Builds one SurveyItem per question, pairing questions[i] with tags[i]. The tag array must be
   * at least as long as the question array, or the loop throws ArrayIndexOutOfBoundsException.
   * Each item gets its index through setSizeBytes.
   */
  private void initSurveyItems() {
    String[] questions = getResources().getStringArray(R.array.fennedex_troubleshoot_survey_question_array);
    String[] tags = getResources().getStringArray(R.array.tag_fennedex_troubleshoot_survey_question);
    for (int i = 0; i < questions.length; i++) {
      SurveyItem surveyItem = new SurveyItem();
      surveyItem.setSizeBytes(i);
      surveyItem.setName(questions[i]);
      surveyItem.setLabel(tags[i]);
      surveyItem.setMounted(false);
      surveyItems.add(surveyItem);
    }
  }

  private void showErrorDialog(String title, String message) {
    MessageDialog.newInstanceWithErrorAndListener(
            title,
            message,
            getResources().getString(R.string.str_ok),
            "",
            false,
            new MessageDialog.ResultListener() {
              @Override
              public void onConfirm() {}

              @Override
              public void onCancel() {}
            })
        .show(getSupportFragmentManager(), "");
  }

  /**
   * Maps each answer by its position: index 0 is the drive model, 1 to 3 are yes/no questions, and
   * 4 is the USB connector type. A null or empty list is skipped.
   */
  private void collectAnswers(List<SurveyItem> iSurveyItems) {
    if (iSurveyItems != null && !iSurveyItems.isEmpty()) {

      for (int i = 0; i < iSurveyItems.size(); i++) {
        switch (i) {
          case 0:
            formatDriveName(iSurveyItems.get(i).getState());
            break;
          case 1:
            formatYesNoAnswer(iSurveyItems.get(i).getState());
            break;
          case 2:
            formatYesNoAnswer(iSurveyItems.get(i).getState());
            break;
          case 3:
            formatYesNoAnswer(iSurveyItems.get(i).getState());
            break;
          case 4:
            formatUsbAnswer(iSurveyItems.get(i).getState());
            break;
          case 5:
            iSurveyItems.get(i).getState();
            break;
        }
      }
    }
  }
  /**
   * Turns the stored tag of the USB answer into a fixed English label; for example, a state equal
   * to the tag_usb_c resource gives "USB-C". Null, empty or unrecognised states all give "NA".
   */
  private String formatUsbAnswer(String selectedUsbType) {
    if (selectedUsbType == null || TextUtils.isEmpty(selectedUsbType)) {
      return "NA";
    } else if (selectedUsbType.equals(getResources().getString(R.string.tag_usb_a))) {
      selectedUsbType = "USB-A";
    } else if (selectedUsbType.equals(getResources().getString(R.string.tag_usb_c))) {
      selectedUsbType = "USB-C";
    } else if (selectedUsbType.equals(getResources().getString(R.string.tag_not_sure))) {
      selectedUsbType = "Not Sure";
    } else if (selectedUsbType.equals(getResources().getString(R.string.tag_both))) {
      selectedUsbType = "Both";
    } else {
      selectedUsbType = "NA";
    }
    return selectedUsbType;
  }

  /**
   * Compares the state with each drive-name resource in turn; the first match picks the label, and
   * null, empty or unknown values give "NA".
   */
  private String formatDriveName(String selectedDrive) {
    if (selectedDrive == null || TextUtils.isEmpty(selectedDrive)) {
      return "NA";
    } else if (selectedDrive.equals(getResources().getString(R.string.str_drive_go))) {
      selectedDrive = "Dual Drive Go";
    } else if (selectedDrive.equals(getResources().getString(R.string.str_drive_usb))) {
      selectedDrive = "Dual Drive USB";
    } else if (selectedDrive.equals(getResources().getString(R.string.str_drive_3))) {
      selectedDrive = "Dual USB Drive 3.0";
    } else if (selectedDrive.equals(getResources().getString(R.string.str_drive_m3))) {
      selectedDrive = "Dual USB Drive m3.0";
    } else if (selectedDrive.equals(getResources().getString(R.string.str_drive_3_1))) {
      selectedDrive = "USB 3.1 Type-C Flash Drive";
    } else if (selectedDrive.equals(getResources().getString(R.string.str_drive_luxe))) {
      selectedDrive = "Dual Drive Luxe";
    } else {
      selectedDrive = "NA";
    }

    return selectedDrive;
  }

  private String formatYesNoAnswer(String selectedAnswer) {
    if (selectedAnswer == null || TextUtils.isEmpty(selectedAnswer)) {
      return "NA";
    } else if (selectedAnswer.equals(getResources().getString(R.string.tag_yes))) {
      selectedAnswer = "Yes";
    } else if (selectedAnswer.equals(getResources().getString(R.string.tag_no))) {
      selectedAnswer = "No";
    } else if (selectedAnswer.equals(getResources().getString(R.string.tag_not_sure))) {
      selectedAnswer = "Not Sure";
    } else {
      selectedAnswer = "NA";
    }

    return selectedAnswer;
  }

  private void setupRecyclerView() {
    surveyRecyclerview.setLayoutManager(new LinearLayoutManager(this));
    // The adapter receives the list filled by initSurveyItems, so that method has to run first, as
    // it does in onCreate.
    surveyAdapter = new SurveyAdapter(this, surveyItems, this);
    surveyRecyclerview.setAdapter(surveyAdapter);
    surveyAdapter.notifyDataSetChanged();
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public void readIntentExtras() {}

  @Override
  public void onSummaryChanged(String title, boolean isEnteredDataValid, List<SurveyItem> iSurveyItems) {
    // isEnteredDataValid comes from the adapter's check; an invalid summary only shows the error
    // dialog and leaves the screen open.
    if (isEnteredDataValid) {
      submitted = true;
      collectAnswers(iSurveyItems);
      if (surveyType == FeedbackType.SEND_LOGS) {
        // The log is MemoryZoneLog.txt in the app's private files directory, shared through a
        // FileProvider content URI. getUriForFile throws IllegalArgumentException if that
        // directory isn't covered by the provider's configured paths.
        File file = new File(BaseApp.getAppContext().getFilesDir(), "MemoryZoneLog.txt");
        Uri contentUri = FileProvider.getUriForFile(this, "com.valtalix.mz.fileprovider", file);
        FileOpener.getInstance().sendLogsWithNote(contentUri, this, "DriveNotDDetected", title);
      }
      else{
        // When there are no logs to send, the result goes out through the shared LiveData and the
        // screen closes at once.
        sessionStore.getBooleanLiveData().setValue(true);
        finish();
      }
      }
    else {
      showErrorDialog(
          getResources().getString(R.string.dual_drive_title_help), getString(R.string.str_survey_error));
    }
  }

  @OnClick(R.id.txtSendLog)
  public void onClick() {
    // Validation and collection run in the adapter, which reports back through onSummaryChanged.
    surveyAdapter.buildSummary();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_troubleshoot_survey);
    ButterKnife.bind(this);

    // A missing CONTACT_US extra falls back to TROUBLE_SHOOT, which gets the submit label rather
    // than the send-log label.
    surveyType =
        FeedbackType.fromInt(
            getIntent().getIntExtra("CONTACT_US", FeedbackType.TROUBLE_SHOOT.getValue()));
    if (surveyType == FeedbackType.SEND_LOGS) {
      txtSendLog.setText(R.string.send_log);
    } else {
      txtSendLog.setText(R.string.submit);
    }

    setSupportActionBar(toolbar);
    getSupportActionBar()
        .setTitle(
            FontManager.getInstance()
                .applyTypeface(
                    this,
                    getResources().getString(R.string.dual_drive_title_help),
                    "common_sans_regular.otf"));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    initSurveyItems();

    setupRecyclerView();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The flag is reset first so it is used only once; a resume after a submission ends the
    // activity.
    if (submitted) {
      submitted = false;
      finish();
    }
  }
}
