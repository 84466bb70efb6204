/*
 * Full-screen, non-cancelable intro dialog that shows one of two layouts, chosen by the type
 * passed to the constructor, and tells a listener which button was pressed. ButterKnife binds the
 * views and click handlers after setContentView runs in onCreate. Each handler first dismisses the
 * dialog, then calls the listener, so setDialogListener must be called before the user can tap.
 */
package com.valtalix.mz.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valtalix.mz.R;
import com.valtalix.mz.appui.widget.TextViewCustomFont;
import com.valtalix.mz.utils.PreferencesManager;

public class SocialMediaBackUpIntroDialog extends Dialog {
    /**
     * onCreate only tests for SOCIAL_INTRO_DIALOG. Any other value, 2 or not, gets the storage
     * layout and sets the storage intro flag.
     */
    public static final int SOCIAL_INTRO_DIALOG = 1;
    public static final int STORAGE_INTRO_DIALOG = 2;
    private SocialMediaBackUpIntroDialogListener introDialogListener;
    private Context mContext;
    @BindView(R.id.tv_social_media_backup_explore_now)
    TextViewCustomFont mExploreNow;
    @BindView(R.id.tv_social_media_backup_dismiss)
    TextViewCustomFont mDismiss;
    private int mDialogType;

    public SocialMediaBackUpIntroDialog(Context context, int dialogType) {
        super(context);
        mContext = context;
        mDialogType = dialogType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mDialogType == SOCIAL_INTRO_DIALOG)
            setContentView(R.layout.dialog_intro_social_media_backup);
        else {
            // The shown flag is saved when the dialog is created, not when it is dismissed. It
            // stays set even if the user never taps a button.
            PreferencesManager.getInstance().setStorageLocationIntroShown(true);
            setContentView(R.layout.dialog_intro_storage_locations);
        }
        // Must follow setContentView, because binding looks up the annotated views in the inflated
        // layout.
        ButterKnife.bind(this);
        Window window = getWindow();
        // Stretches the window to the screen and makes its background transparent. The 0.8
        // dimAmount below darkens what lies behind it.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
        // Back presses and outside taps do nothing, so only the bound click handlers close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @OnClick(R.id.tv_social_media_backup_dismiss)
    public void onDismissClick(View view) {
        dismiss();
        introDialogListener.onDismissClicked();
    }

    @OnClick(R.id.tv_social_media_backup_explore_now)
    public void onExploreNowClick(View view) {
        dismiss();
        introDialogListener.onExploreNowClicked();
    }

    /**
     * A third clickable view that behaves exactly like the explore-now button: it dismisses the
     * dialog and then calls onExploreNowClicked.
     */
    @OnClick(R.id.explore)
    public void onClick(View view) {
        onExploreNowClick(view);
    }

    public void setDialogListener(SocialMediaBackUpIntroDialogListener listener) {
        introDialogListener = listener;
    }

    public interface SocialMediaBackUpIntroDialogListener {
        void onExploreNowClicked();

        void onDismissClicked();
    }
}
