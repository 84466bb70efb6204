/*
 * Shows a full-screen floating menu of four storage locations and routes the user's choice.
 * onCreate builds the list from three parallel arrays, hands it to StorageLocationAdapter, and on
 * Lollipop and later plays a circular reveal once the root is laid out. onItemClick handles a pick
 * in one of two ways. A concrete MemorySource is posted as a sticky ShowStorageLocationEvent and
 * the menu closes. A null source opens the cloud submenu, and this menu stays open until a
 * CloseStorageFloatingMenu event arrives.
 */
package com.valtalix.mz.ui.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.localytics.android.Localytics;
import base.BaseActivity;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.ui.adapter.StorageLocationAdapter;
import com.valtalix.mz.ui.events.CloseStorageFloatingMenu;
import com.valtalix.mz.ui.events.ShowStorageLocationEvent;
import com.valtalix.mz.ui.model.StorageLocationItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StorageLocationFloatingMenuActivity extends BaseActivity implements StorageLocationAdapter.RecyclerViewClickListener {

    Handler handler;

    @BindView(R.id.rv_storage_item)
    RecyclerView rvStorageItem;

    @BindView(R.id.rl_root)
    RelativeLayout rootLayout;

    @BindView(R.id.fab_close)
    FloatingActionButton fabClose;

    private StorageLocationAdapter mStorageLocationAdapter;
    /**
     * Index i of this array, stringResIdArray and memorySourceResIdArray together describe one
     * row, so all three need the same length and order.
     */
    private int[] imgResIdArray = {R.drawable.internal_storage, R.drawable.micro_sd_card, R.drawable.sandisk_dualusb_drive, R.drawable.cloud_storage};
    private int[] stringResIdArray = {R.string.str_storage_location_phone, R.string.str_storage_location_sd_card, R.string.str_storage_location_dual_drive, R.string.str_storage_location_cloud_storage};

    //Keep the entries corresponding to each of the string constants defined above in the same order
    private MemorySource[] memorySourceResIdArray = {MemorySource.INTERNAL, MemorySource.SDCARD, MemorySource.FENNEDEX, null};

    @Override
    public void readIntentExtras() {

    }

    @Override
    public boolean isFullScreenActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // ButterKnife fills the @BindView fields here, and they stay null until then, so every use
        // of rvStorageItem, rootLayout and fabClose must come after this call.
        ButterKnife.bind(this);

        Localytics.tagScreen("Floating Button Clicked");

        handler = new Handler();
        rvStorageItem.setLayoutManager(new LinearLayoutManager(this));
        mStorageLocationAdapter = new StorageLocationAdapter(StorageLocationFloatingMenuActivity.this, getAllStorageItems(), StorageLocationFloatingMenuActivity.this);
        rvStorageItem.setAdapter(mStorageLocationAdapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The circular reveal needs the view's final bounds and API 21, so it waits for the
            // first layout pass instead of running directly in onCreate.
            rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself on its first call, so later relayouts never
                    // replay the animation.
                    v.removeOnLayoutChangeListener(this);
                    int cx = (v.getLeft() + v.getRight()) / 2;
                    // Starts at top + bottom and is then moved up by half the FAB's width, which
                    // places the reveal centre on the close button. For example, top 0, bottom
                    // 1920 and a FAB 168 wide give cy = 1920 - 84 = 1836.
                    int cy = v.getTop() + v.getBottom();
                    cy = cy - (fabClose.getMeasuredWidth() / 2);
                    Animator anim =
                            ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, Math.max(v.getWidth(), v.getHeight()));
                    anim.setDuration(300);
                    v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.floating_transparent));
                    anim.start();
                }
            });
        } else {
            // Before Lollipop there is no reveal, so the FAB and the translucent background appear
            // straight away.
            fabClose.show();
            rootLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.floating_transparent));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_storage_location_floating_menu;
    }

    @OnClick(R.id.fab_close)
    public void onStorageFabClick(View view) {
        finish();
    }

    private List<StorageLocationItem> getAllStorageItems() {
        List<StorageLocationItem> storageLocationItemList = new ArrayList<>();
        // The fixed bound 4 matches the four entries in each parallel array; adding a row means
        // changing this bound as well.
        for (int iCount = 0; iCount < 4; iCount++) {
            StorageLocationItem data = new StorageLocationItem(imgResIdArray[iCount],
                    stringResIdArray[iCount], memorySourceResIdArray[iCount]);
            storageLocationItemList.add(data);
        }
        return storageLocationItemList;
    }

    @Override
    public void onItemClick(final View v, final int position, MemorySource memorySource) {
        // Only the cloud row has a null source, so a null here opens the provider submenu instead
        // of posting a location.
        if (memorySource == null) {
            Intent intent = new Intent(this, StorageLocationFloatingMenuCloudActivity.class);
            // The cloud screen reads this extra in readIntentExtras and uses it as the string
            // resource for its toolbar title.
            intent.putExtra("storageCloudSocialItem", R.string.str_storage_location_cloud);
            startActivity(intent);
        } else {
            // The event is posted as sticky, so a subscriber that registers after this menu has
            // closed still receives the chosen source.
            EventBus.getDefault().postSticky(new ShowStorageLocationEvent(memorySource));
            finish();
        }
    }

    /**
     * Runs on the main thread for each CloseStorageFloatingMenu event, such as the one the cloud
     * submenu posts once it has a result, so both screens close together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseStorageFloatingMenu event) {
        finish();
    }

}
