package base;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the app's screens: reads the launching intent's extras, then sets the screen's layout,
 * before the subclass's own onCreate code runs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * @return the layout set in onCreate, or 0 when the subclass sets its own content view
     */
    public int getLayoutResId() {
        return 0;
    }

    /**
     * @return true for a screen that shows the navigation drawer
     */
    public boolean hasNavigationDrawer() {
        return false;
    }

    /**
     * @return true for a screen drawn over the status bar
     */
    public boolean isFullScreenActivity() {
        return false;
    }

    /**
     * Reads the extras of the launching intent; called in onCreate before the layout is set.
     */
    public void readIntentExtras() {
    }

    /**
     * Makes the toolbar the screen's action bar.
     */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        if (isFullScreenActivity()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
    }
}
