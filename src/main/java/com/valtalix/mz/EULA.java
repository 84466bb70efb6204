package com.valtalix.mz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

/**
 * The licence agreement: accepting returns RESULT_OK, declining RESULT_CANCELED. Opened from About
 * ("from_about") it is only read, and either button closes it.
 */
public class EULA extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula);
        ((WebView) findViewById(R.id.tv_eula)).loadUrl("file:///android_asset/" + getString(R.string.eula_file_name));
        findViewById(R.id.eula_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.eula_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
