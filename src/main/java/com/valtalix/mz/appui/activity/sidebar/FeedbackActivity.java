/*
 * Shows the Contact Us list and sends each tapped row to an in-app review, a feedback email, or
 * sharing the app log. The feedback and log rows first pass through a non-cancelable
 * troubleshooting dialog. Its shown-count is kept in app preferences and rises only when the user
 * answers No, so the dialog keeps appearing until it has been declined twice for that type. The
 * review path asks the Play Core review API for review info and launches the flow. It falls back
 * to the store listing when the request fails or when the flow returns too fast to have been
 * shown.
 */
package com.valtalix.mz.appui.activity.sidebar;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.valtalix.mz.BaseApp;
import com.valtalix.mz.R;
import com.valtalix.mz.appui.activity.FenneDexTroubleShootingInfoActivity;
import com.valtalix.mz.appui.dialog.DriveNotDetectedMessageDialog;

import java.io.File;

import decoration.DividerDecoration;

import app.util.FileOpener;
import app.util.FontManager;

import timber.log.Timber;

import model.FeedbackType;

import app.backup2.AppPreferences;

import base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.feedback_items_view)
    RecyclerView feedbackRecyclerview;

    /**
     * Typed array of string resource ids, shared with the adapter and recycled in onDestroy.
     */
    private TypedArray feedbackItems;
    FeedbackRecyclerAdapter adapter;
    private DriveNotDetectedMessageDialog notDetectedDialog;
    /**
     * Holds a copy of the last count read from preferences; every use reloads it first, so it
     * carries no state between taps.
     */
    int requestCount = 0;

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    @Override
    public void readIntentExtras() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(FontManager.getInstance().createStyledText(this, getResources().getString(R.string.contact_us), "common_sans_regular.otf"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Rows are identified by the string ids in this array, and the click handler switches on
        // those ids.
        feedbackItems = getResources().obtainTypedArray(R.array.contact_us_items);
        adapter = new FeedbackRecyclerAdapter(feedbackItems);
        feedbackRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        feedbackRecyclerview.setAdapter(adapter);

        DividerDecoration drivesDivider = new DividerDecoration(ContextCompat.getDrawable(this, R.drawable.navigation_screen_divider));
        feedbackRecyclerview.addItemDecoration(drivesDivider);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the array that the adapter reads, so no row should be bound after this point.
        if (feedbackItems != null) {
            feedbackItems.recycle();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    class FeedbackRecyclerAdapter extends RecyclerView.Adapter<FeedbackRecyclerAdapter.FeedbackRecyclerViewHolder> {

        private TypedArray items;

        public FeedbackRecyclerAdapter(TypedArray items) {
            this.items = items;
        }

        @NonNull
        @Override
        public FeedbackRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_common, parent, false);
            return new FeedbackRecyclerViewHolder(v);
        }


        @Override
        public void onBindViewHolder(@NonNull FeedbackRecyclerViewHolder holder, int position) {
            // Each row shows the string whose resource id sits at its position.
            holder.item_text.setText(items.getResourceId(position, -1));
        }

        @Override
        public int getItemCount() {
            return items.length();
        }

        class FeedbackRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            @BindView(R.id.item_text)
            TextView item_text;

            public FeedbackRecyclerViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Uses the holder's current position, since holders are reused for other rows.
                int adapterPostion = getAdapterPosition();
                int currentItem = items.getResourceId(adapterPostion, -1);
                switch (currentItem) {
                    case R.string.review_app:

                        requestInAppReview();

                        break;
                    case R.string.provide_feedback:

                        // the troubleshooting dialog is shown for the first two requests
                        requestCount = AppPreferences.getInstance().getFeedBackDialogCount();
                        // The count comes from preferences, so it survives restarts: a count of 0
                        // or 1 shows the dialog, and from 2 on the email chooser opens directly.
                        if (requestCount < 2) {
                            showNotDetectedDialog(FeedbackType.FEED_BACK);
                        } else {
                            sendFeedbackEmail();
                        }

                        break;
                    case R.string.send_log:

                        requestCount = AppPreferences.getInstance().getSendLogDialogCount();
                        // Uses the same threshold as feedback but its own stored counter, so
                        // declining one type does not skip the dialog for the other.
                        if (requestCount < 2) {
                            showNotDetectedDialog(FeedbackType.SEND_LOGS);
                        } else {
                            shareLogFile();
                        }

                        break;
                }
            }
        }
    }

    private void showNotDetectedDialog(FeedbackType feedbackType) {
        // Any dialog still held is dismissed before a new one replaces the reference, so two are
        // not left stacked.
        if (notDetectedDialog != null) {
            notDetectedDialog.dismiss();
        }
        notDetectedDialog = DriveNotDetectedMessageDialog.newInstance(new DriveNotDetectedMessageDialog.DriveNotDetectedListener() {
            @Override
            public void onYes() {
                // Yes opens the troubleshooting info screen with the feedback type's value under
                // CONTACT_US; it neither dismisses the dialog nor counts the request.
                Intent intent = new Intent(FeedbackActivity.this,
                        FenneDexTroubleShootingInfoActivity.class);
                intent.putExtra("CONTACT_US", feedbackType.getValue());
                startActivity(intent);
            }

            @Override
            public void onNo() {
                // No raises the counter for this type and then carries out the original action.
                // For example, a stored count of 1 becomes 2, so the next tap skips the dialog.
                if (feedbackType == FeedbackType.SEND_LOGS) {
                    requestCount = AppPreferences.getInstance().getSendLogDialogCount();
                    AppPreferences.getInstance().setSendLogDialogCount(requestCount + 1);
                    shareLogFile();
                } else{
                    requestCount = AppPreferences.getInstance().getFeedBackDialogCount();
                    AppPreferences.getInstance().setFeedBackDialogCount(requestCount + 1);
                    sendFeedbackEmail();
                }
                notDetectedDialog.dismiss();

            }
        });
        // Because the dialog is non-cancelable, back presses and outside taps do not close it, and
        // so the counter cannot be skipped that way.
        notDetectedDialog.setCancelable(false);
        notDetectedDialog.show(getSupportFragmentManager(), "");
    }


    /**
     * Only elapsed time is checked, not the task result. A flow that finishes within one second,
     * say 300 ms after launch, is treated as not shown and the store listing opens; 1000 ms or
     * more counts as shown.
     */
    private void onReviewCompleted(long startTime, Task<Void> task) {
        Timber.e("In-App rating Successfully Done");
        long diff = System.currentTimeMillis() - startTime;
        if (diff < 1000L) {
            Timber.d("In-app review flow completed too fast (%d ms) and  so launch intent.", diff);
            openStoreListing();
        } else {
            Timber.d("In-app rating prompt shown");
        }
    }

    private void launchReviewFlow(ReviewManager manager, long startTime, Task<ReviewInfo> task) {
        // If fetching ReviewInfo failed, the store listing opens instead; on success, the
        // completion timer starts just before the launch.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            long launchTime = System.currentTimeMillis();
            manager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(reviewTask -> onReviewCompleted(launchTime, reviewTask));
        } else {
            openStoreListing();
        }
    }

    private void openStoreListing() {
        // First tries a market URI handled by the store app's package, and falls back to the web
        // listing otherwise.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));

        // Scans every activity that can handle the market URI and targets the first one that
        // belongs to the store package, so other apps registered for that scheme are skipped.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
            if (!info.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                continue;
            } else {
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName componentName = new ComponentName(
                        activityInfo.applicationInfo.packageName, activityInfo.name);
                // NEW_TASK opens the store in its own task, and RESET_TASK_IF_NEEDED resets that
                // task if it already exists when it is brought forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setComponent(componentName);
                startActivity(intent);
                return;
            }
        }

        // This line is reached only when no matching store activity was found.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    private void sendFeedbackEmail() {

        // A SENDTO intent with a mailto URI limits the chooser to mail apps, and the recipient is
        // also put in EXTRA_EMAIL for apps that read it from the extras.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@example.com", null));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.str_open)));
    }

    private void requestInAppReview() {
        // Time of the review request; the flow itself is timed from its own launch, so
        // fetching ReviewInfo is not counted.
        long startTime = System.currentTimeMillis();
        // The review request runs asynchronously, and its completion listener continues into
        // launchReviewFlow.
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(requestTask -> launchReviewFlow(manager, startTime, requestTask));
    }

    private void shareLogFile() {
        Uri fileProvider;
        // The log file is taken from the app's private files directory, which is resolved from the
        // application context.
        File logFile = new File(BaseApp.getAppContext().getFilesDir(), "MemoryZoneLog.txt");
        // The authority must match a FileProvider declared in the manifest, and the file must lie
        // within its configured paths, or getUriForFile throws.
        fileProvider = FileProvider.getUriForFile(this, "com.valtalix.mz.fileprovider", logFile);
        // The content URI, this activity and a label string are passed to the file opener helper.
        FileOpener.getInstance().sendLogs(fileProvider, this, "Feedback");
    }
}
