/*
 * Screen showing a promotion with a learn-more button that opens a fixed web address and a
 * checkbox whose state is saved as a setting. Usage-time reporting is switched on in onResume and
 * off in onPause, and the app-wide foreground flag is set and cleared to match.
 */
package com.valtalix.mz;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valtalix.mz.reports.ReportManager;

public class FenneDexPromo extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private CheckBox showDDCheckbox;
    private Button learnMoreBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setOriantion(this);
        setContentView(R.layout.dual_drive_promo);
        initViews();
        setListeners();
        // The foreground flag is also set in onResume, so here it only takes effect earlier,
        // before the first resume.
        Background.setForeground();
    }

    /**
     * The framework creates activities through this no-argument constructor.
     */
    public FenneDexPromo(){
        Log.e("FenneDexPromo", "empty constructor");
    }

    public void initViews(){
        learnMoreBtn = (Button)findViewById(R.id.move_to_sd_btn);
        showDDCheckbox = (CheckBox)findViewById(R.id.run_optimem_checkbox);

    }

    public void setListeners(){
        learnMoreBtn.setOnClickListener(this);
        showDDCheckbox.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ReportManager.getInstance().setUsageTime(true);
        Background.setForeground();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the usage timer that onResume started, so each visible period is counted once.
        ReportManager.getInstance().setUsageTime(false);
        Background.setBackground();
    }

    @Override
    public void onClick(View v) {
        Log.e("onclick", "1");
        // The learn-more button is matched by reference, so clicks on any other view are ignored.
        if (v == learnMoreBtn){
            String url = "http://www.drive-vendor.example/DualUSBDrive?utm_source=MemoryZone&utm_medium=App&utm_campaign=Learn";
            Utils.launchBrowser(this, url);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MmmSettingsManager manager = MmmSettingsManager.getInstance();
        // The setting stores the inverse of the checkbox: checked stores false under
        // "dd_promo_close", and unchecked stores true.
        if (buttonView.isChecked()){
            manager.setBoolean("dd_promo_close", false, this);
        }
        else{
            manager.setBoolean("dd_promo_close",true, this);
        }

    }


}
