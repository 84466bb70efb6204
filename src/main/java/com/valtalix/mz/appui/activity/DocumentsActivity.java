/*
 * Hosts the documents list and holds its sort state. onCreate starts the sort at date modified,
 * descending, and adds a BaseFragment built from that sort and from the storage location read from
 * the intent. The sort entry in the overflow popup opens a dialog, and the user's choice there
 * updates sortField and sortOrder. Those values are then pushed to every SortListener registered
 * through addSortListener. A result with request code 3333 that carries the rename-refresh flag
 * also notifies the listeners again, with the sort unchanged.
 */
package com.valtalix.mz.appui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.dialog.OverFlowOptionsDialog;
import com.valtalix.mz.appui.dialog.popup.DocumentsCustomLayoutPopUpWindow;
import com.valtalix.mz.appui.fragments.BaseFragment;
import com.valtalix.mz.appui.fragments.ContainerFragment;

import java.util.ArrayList;
import java.util.List;

import com.valtalix.mz.enums.SortField;
import model.SortOrder;
import model.StorageLocation;

import base.BaseActivity;

public class DocumentsActivity extends BaseActivity
    implements ContainerFragment.FragmentInteractionListener {

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.clDocument)
  ConstraintLayout clDocument;
  /**
   * Set by readIntentExtras from the "memorySourceString" extra. It stays null when that extra is
   * absent and is passed to the fragment as it is.
   */
  StorageLocation memorySource;
  private List<SortListener> sortListeners;
  private SortField sortField;
  private SortOrder sortOrder;
  /**
   * The radio button id shown as checked when the sort dialog opens. syncSortCheckedId and the
   * dialog listener keep it in step with sortField.
   */
  private int sortCheckedId;
  /**
   * Only the popup's sort entry is handled here; clicks on any other view in the popup do nothing.
   */
  private DocumentsCustomLayoutPopUpWindow.ClickListener popupClickListener =
      view -> {
        if (view.getId() == R.id.sort) {
          showSortDialog(getString(R.string.sort_by), R.id.sort, sortCheckedId);
        }
      };

  public interface SortListener {
    void onSortChanged(SortField sortField, SortOrder sortOrder);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.documents);
    // The list is created here, so a call to addSortListener before onCreate would fail on a null
    // list.
    sortListeners = new ArrayList<>();
    sortField = SortField.DATE_MODIFIED;
    sortOrder = SortOrder.DESCENDING;
    // Maps the default DATE_MODIFIED to rb_sort_date, so the first dialog opens with the date
    // button checked.
    syncSortCheckedId();

    FragmentTransaction documentFragment = getSupportFragmentManager().beginTransaction();
    // The fragment receives only the initial sort values; any later change reaches it through
    // notifySortListeners.
    BaseFragment baseFragment = BaseFragment
        .newInstance(0, sortField, sortOrder, memorySource);
    documentFragment.add(R.id.content_frame,
        baseFragment, getResources().getString(R.string.documents));
    documentFragment.commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Clear existing menu items
    menu.clear();
    // Inflate the options menu
    getMenuInflater().inflate(R.menu.menu_search_add_more, menu);
    // The new-folder action is hidden, while search and more are shown.
    menu.findItem(R.id.action_new_folder).setVisible(false);
    menu.findItem(R.id.action_search_files).setVisible(true);
    menu.findItem(R.id.action_more).setVisible(true);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Clearing the list drops the activity's references to its listeners.
    if (sortListeners != null && !sortListeners.isEmpty()) {
      sortListeners.clear();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      onBackPressed();
    } else if (itemId == R.id.action_search_files) {
      Intent intent = new Intent(this, SearchActivity.class);
      intent.putExtra("EXTRA_SEARCH_SOURCE", "Media");
      startActivity(intent);
      return true;
    } else if (itemId == R.id.action_more) {
      // The popup is anchored to the action_more view, and bindClickListeners is called after
      // showPopup so that popup clicks reach popupClickListener.
      DocumentsCustomLayoutPopUpWindow popUpWindow =
          new DocumentsCustomLayoutPopUpWindow(
              50,
              160,
              R.layout.action_bar_documents,
              this,
              findViewById(R.id.action_more),
              -115,
              -35,
              popupClickListener);
      popUpWindow.showPopup();
      popUpWindow.bindClickListeners();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_document;
  }

  @Override
  public boolean hasNavigationDrawer() {
    return false;
  }

  @Override
  public void readIntentExtras() {
    memorySource = (StorageLocation) getIntent().getSerializableExtra("memorySourceString");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A refresh needs both request code 3333 and the refresh_on_file_rename extra set to true.
    // Listeners then reload with the current field and order.
    if (3333 == requestCode) {
      if (data != null && data.getBooleanExtra("com.valtalix.mz.refresh_on_file_rename", false)) {
        notifySortListeners();
      }
    }
  }

  // Selects the radio button id that matches the current sort field
  private void syncSortCheckedId() {
    // Any SortField other than the three handled below leaves sortCheckedId at its previous value.
    switch (sortField) {
      case NAME:
        sortCheckedId = R.id.rb_sort_name;
        break;

      case SIZE:
        sortCheckedId = R.id.rb_sort_size;
        break;

      case DATE_MODIFIED:
        sortCheckedId = R.id.rb_sort_date;
        break;
    }
  }

  private void showSortDialog(String title, int dialogId, int checkedRadioButtonId) {
    OverFlowOptionsDialog overFlowOptionsDialog =
        OverFlowOptionsDialog.newInstance(title, dialogId, checkedRadioButtonId, false, true, false);
    overFlowOptionsDialog.setListener(
        (rgSort, sortCheckId, orderCheckId) -> {
          // sortCheckedId is kept only when the callback comes from rg_sort, so the dialog reopens
          // on that choice next time.
          if (rgSort.getId() == R.id.rg_sort) {
            sortCheckedId = sortCheckId;
          }

          // An id that matches none of the cases leaves sortField as it was.
          switch (sortCheckId) {
            case R.id.rb_sort_name:
              sortField = SortField.NAME;
              break;

            case R.id.rb_sort_size:
              sortField = SortField.SIZE;
              break;

            case R.id.rb_sort_date:
              sortField = SortField.DATE_MODIFIED;
              break;
          }

          // Listeners are notified only when one of the two order buttons is reported. For
          // example, picking name with ascending sets NAME and ASCENDING, then calls
          // onSortChanged(NAME, ASCENDING) on each listener. If orderCheckId matches neither
          // button, a new sortField is stored but not pushed until the next notify.
          switch (orderCheckId) {
            case R.id.btn_asc:
              sortOrder = SortOrder.ASCENDING;
              notifySortListeners();
              break;

            case R.id.btn_desc:
              sortOrder = SortOrder.DESCENDING;
              notifySortListeners();
              break;
          }
        });
    overFlowOptionsDialog.show(getSupportFragmentManager(), "");
  }

  public SortField getSortField() {
    return sortField;
  }

  public SortOrder getSortOrder() {
    return sortOrder;
  }

  /**
   * This shares the activity's lock with add and remove. The lock is reentrant, though, so a
   * listener must not add or remove listeners from inside onSortChanged. Doing so would change the
   * ArrayList during iteration, and its iterator would throw ConcurrentModificationException.
   */
  public synchronized void notifySortListeners() {
    for (SortListener sortListener : sortListeners) {
      sortListener.onSortChanged(sortField, sortOrder);
    }
  }

  public synchronized void addSortListener(SortListener sortListener) {
    // Duplicates are allowed: a listener added twice is notified twice, and removeSortListener
    // drops only one occurrence.
    sortListeners.add(sortListener);
  }

  public synchronized void removeSortListener(SortListener sortListener) {
    sortListeners.remove(sortListener);
  }
}
