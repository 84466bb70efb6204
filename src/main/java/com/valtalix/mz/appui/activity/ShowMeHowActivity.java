/*
 * Walks the user through paged instruction images and HTML texts, then opens the system folder
 * picker for one storage volume. Intent extras give a volume index and path; the index picks which
 * image and text arrays load, labels analytics, and is reused as the picker's request code. A
 * ViewPager with the nested adapter shows the pages while a row of dot views marks the selected
 * one, and the bottom button reads Next until the last page, where it switches to the settings
 * label and launches the picker. A picker launch failure reports a cancelled result to a storage
 * adapter from StorageManager2; Back or close does so only for the SD card index, and a USB detach
 * broadcast takes the Back path.
 */
package com.valtalix.mz.appui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.permission.StorageManager2;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.appui.widget.WrapContentHeightViewPager;

import fennedex.FenneDexAdapter2;

import analytics.StringCallback;

import result.ActivityResultHolder;

import model.StorageLocation;

import saf.SafExternalStorage;

import java.util.Objects;

import timber.log.Timber;

import base.BaseActivity;

public class ShowMeHowActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Image resources for the chosen flow; its length sets the page count and the last-page check,
     * and it is recycled in onDestroy.
     */
    TypedArray images;
    private int dotCount;
    /**
     * One indicator dot per page, indexed by page position; sized from the adapter count in
     * setupDots.
     */
    private ImageView[] dots;
    @BindView(R.id.close_button)
    ImageView closeButton;
    @BindView(R.id.pager)
    WrapContentHeightViewPager mPager;
    @BindView(R.id.saf_dotsindicator_layout)
    LinearLayout safDotsindicatorLayout;
    @BindView(R.id.txtGoToSettings)
    TextViewCustomFont next;
    ShowMeHowPagerAdapter pagerAdapter;
    /**
     * Read from the storageVolume extra with -1 as default; it selects the flow in onCreate and
     * doubles as the request code for the picker and the storage adapters.
     */
    private int storageVolumeIndex;
    /**
     * Volume path whose last slash-separated segment becomes the volume id for the picker's
     * starting folder.
     */
    private String storageVolumePath;
    /**
     * Page index last selected; onPageSelected uses it to reset the previous dot before moving it.
     */
    private int currentPage = 0;
    /**
     * Storage type attached to analytics; stays "NA" until onCreate sets it from the flow.
     */
    private String volumeLabel = "NA";
    /**
     * Single analytics event whose fields each action overwrites before use, so values from an
     * earlier action do not survive.
     */
    StringCallback analytics = new StringCallback();

    /**
     * Registered in onCreate for both attach and detach actions and unregistered in onDestroy;
     * only detach leads to any work.
     */
    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent
                    .getAction()
                    .equals("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                // Waits 1000 ms, then runs the same path as Back; a context-registered receiver
                // runs on the main thread, so this Handler posts to the main looper.
                new Handler().postDelayed(() -> closeScreen(), 1000);
            }
        }

        private void closeScreen() {
            ShowMeHowActivity.this.onBackPressed();
        }
    };

    /**
     * Needs pagerAdapter to be set and to report at least one page: with zero pages the array is
     * empty and dots[0] throws.
     */
    private void setupDots() {
        dotCount = pagerAdapter.getCount();
        dots = new ImageView[dotCount];

        for (int i = 0; i < dotCount; i++) {

            dots[i] = new ImageView(this);
            // Padding values are in pixels, not dp.
            dots[i].setPadding(6, 6, 6, 6);
            dots[i].setImageDrawable(
                    ContextCompat.getDrawable(this, R.drawable.inactive_dot));

            safDotsindicatorLayout.addView(dots[i]);
        }

        dots[0].setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.active_dot_saf));
    }

    /**
     * Moves forward one page unless already on the last; with 4 pages, page 2 goes to 3 and page 3
     * stays put. The dot and label then update through onPageSelected.
     */
    private void advancePage(int currentPage) {
        int nextPage = currentPage + 1;
        if (nextPage < dotCount) {
            setPage(nextPage);
        }
    }

    /**
     * Reports result code 0, which is Activity.RESULT_CANCELED, with no data to the adapter of the
     * root the flow belongs to, then closes this screen.
     */
    private void reportResultAndFinish() {
        StorageManager2 storageManager = StorageManager2.getInstance();
        analytics.setScreen("Show Me How");
        analytics.setAction("NA");
        analytics.setStorageType(volumeLabel);
        analytics.setStatus("NA");
        // 1910 selects the dual drive flow, anything else the SD card flow
        if (storageVolumeIndex == 1910) {
            FenneDexAdapter2 fenneDexAdapter =
                    (FenneDexAdapter2) storageManager.getSourceAdapter(
                            (storageManager.findRootOfType(StorageLocation.FENNEDEX)));
            fenneDexAdapter.onActivityResult(storageVolumeIndex, 0, null);
        } else {
            SafExternalStorage externalStorage =
                    (SafExternalStorage) storageManager.getSourceAdapter(
                            (storageManager.findRootOfType(StorageLocation.SDCARD)));
            externalStorage.onActivityResult(storageVolumeIndex, 0, null);
        }
        finish();
    }

    /**
     * Builds an ACTION_OPEN_DOCUMENT_TREE intent and, when the path allows, points it at the
     * volume's root folder.
     */
    private void openVolumeTree() {
        try {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            if (!TextUtils.isEmpty(storageVolumePath)) {
                String[] data = storageVolumePath.split("/");
                // A path with no slash yields one part and skips the starting folder;
                // "/storage/ABCD-1234" splits into "", "storage", "ABCD-1234", giving volume id
                // ABCD-1234.
                if (data.length >= 2) {
                    String volumeId = data[data.length - 1];
                    if (!TextUtils.isEmpty(volumeId)) {
                        Timber.d("volumeId %s", volumeId);
                        // The id is followed by a percent-encoded ":/" so the URI names the top
                        // folder of that volume in the external storage documents provider.
                        Uri initialUri =
                                Uri.parse(
                                        "content://com.android.externalstorage.documents/document/"
                                                + volumeId
                                                + "%3A%2F");
                        if (initialUri != null) {
                            intent.putExtra(
                                    DocumentsContract.EXTRA_INITIAL_URI,
                                    initialUri);
                        }
                    }
                }
            }

            // The flow index is the request code, so the result comes back to onActivityResult
            // with that same number.
            startActivityForResult(intent, storageVolumeIndex);

        } catch (Exception e) {
            // Any failure to build or launch the picker is reported as cancelled and closes the
            // screen before the error text is shown.
            reportResultAndFinish();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean hasNavigationDrawer() {
        return false;
    }

    private void activateDot(int currentPage) {
        dots[currentPage].setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.active_dot_saf));
    }

    /**
     * notifyDataSetChanged needs an adapter on the pager; requireNonNull throws if none is set.
     */
    private void setPage(int page) {
        mPager.setCurrentItem(page);
        Objects.requireNonNull(mPager.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void readIntentExtras() {
        // The default -1 matches neither flow constant, so onCreate falls to the SD card arrays
        // and reportResultAndFinish to the SD card adapter.
        storageVolumeIndex = getIntent().getIntExtra("storageVolume", -1);
        storageVolumePath = getIntent().getStringExtra("storageVolumePath");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes on any request code and any result code.
        finish();
    }

    @Override
    public void onBackPressed() {
        // 1908 is the SD card flow
        if (storageVolumeIndex == 1908) {
            analytics.setScreen("Show Me How");
            analytics.setAction("Close");
            analytics.setStorageType(volumeLabel);
            analytics.setStatus("NA");
            StorageManager2 storageManager = StorageManager2.getInstance();
            SafExternalStorage externalStorage =
                    (SafExternalStorage) storageManager.getSourceAdapter(
                            (storageManager.findRootOfType(StorageLocation.SDCARD)));
            // Hands a cancelled result to the SD card adapter before the default Back handling
            // closes the activity.
            externalStorage.onActivityResult(storageVolumeIndex, 0, null);
        }
        super.onBackPressed();
    }

    @OnClick({R.id.txtGoToSettings, R.id.close_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtGoToSettings:
                // The label decides the action: once onPageSelected has put the settings text on
                // the last page, a tap stores the event with status NO and opens the picker; on
                // any other page it advances.
                if (next.getText().equals(getString(R.string.go_to_settings))) {
                    analytics.setScreen("Show Me How");
                    analytics.setAction("Go to settings");
                    analytics.setStorageType(volumeLabel);
                    analytics.setStatus("NO");
                    // Parks the event in the shared holder so it stays reachable after this screen
                    // hands off to the picker.
                    ActivityResultHolder.getInstance().setPendingEvent(analytics);
                    openVolumeTree();
                } else {
                    advancePage(currentPage);
                }
                break;
            case R.id.close_button:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Clears any event left pending by an earlier run before this flow starts.
        ActivityResultHolder.getInstance().setPendingEvent(null);
        String[] textDescription = null;
        // Relies on readIntentExtras having set storageVolumeIndex before this point; otherwise it
        // is still 0 and the SD card flow loads.
        if (storageVolumeIndex == 1910) {
            images = getResources().obtainTypedArray(R.array.r_saf_flow_img);
            textDescription = getResources().getStringArray(R.array.r_saf_flow_description_array);
            volumeLabel = "Dual Drive";
        } else {
            images = getResources().obtainTypedArray(R.array.r_sd_saf_flow_image);
            textDescription =
                    getResources().getStringArray(R.array.r_sd_saf_flow_description_array);
            volumeLabel = "MicroSD";
        }

        // Window spans the full width but takes only the height its content needs.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        pagerAdapter = new ShowMeHowPagerAdapter(this, images, textDescription);

        ViewPager mPager = findViewById(R.id.pager);
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(this);
        // Dots are built from the adapter's count, so this must follow setAdapter.
        setupDots();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_DETACHED");
        filter.addAction("com.valtalix.mz.android.hardware.usb.action.USB_DEVICE_ATTACHED");

        // From Android 13 the receiver is registered not exported, so broadcasts from other apps
        // do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(usbReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(usbReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after recycle the adapter must not read images
        // again.
        unregisterReceiver(usbReceiver);
        images.recycle();
    }

    @Override
    public void onPageScrolled(
            int position, float positionOffset, int positionOffsetPixels) {
        // Nothing to implement
    }

    @Override
    public void onPageSelected(int position) {
        // Resets the previously selected dot before lighting the new one.
        dots[currentPage].setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.inactive_dot));
        activateDot(position);
        currentPage = position;
        // The last page has index length minus one; with 3 images, page 2 shows the settings label
        // and pages 0 and 1 show Next.
        if (position == images.length() - 1) {
            next.setText(getString(R.string.go_to_settings));
        } else {
            next.setText(getString(R.string.next));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Nothing to implement
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_show_me_more;
    }

    /**
     * Builds one page per image entry from the same TypedArray and string array the activity
     * loaded; both are indexed by page position.
     */
    static class ShowMeHowPagerAdapter extends PagerAdapter {

        private final TypedArray images;
        private final String[] descriptions;
        Context context;
        LayoutInflater inflater;

        public ShowMeHowPagerAdapter(Context context, TypedArray images, String[] textDescription) {
            this.images = images;
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.descriptions = textDescription;
        }

        @Override
        public int getCount() {
            return images.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object itemObject) {
            // The casts here and in destroyItem assume the inflated page root is a
            // ConstraintLayout.
            return view == (ConstraintLayout) itemObject;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ConstraintLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so the view can be filled before it is added to the pager
            // container.
            View view = inflater.inflate(R.layout.showmemore_layout, container, false);
            bindPage(view, position);
            container.addView(view);
            return view;
        }

        private void bindPage(View rootView, int position) {
            ImageView imageSAF = rootView.findViewById(R.id.imgNativePermission);
            TextView textDescription = (TextViewCustomFont) rootView.findViewById(R.id.txtDescription);
            imageSAF.setImageResource(images.getResourceId(position, -1));
            // Descriptions are parsed as HTML and must have at least as many entries as there are
            // images.
            textDescription.setText(Html.fromHtml(descriptions[position]));
        }
    }
}
