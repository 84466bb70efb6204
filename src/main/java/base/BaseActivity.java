package base;

import android.os.Bundle;

import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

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
     * Reads the extras of the launching intent; called in onCreate before the layout is set.
     */
    public void readIntentExtras() {
    }

    /**
     * @return true for a screen shown without the status bar
     */
    public boolean isFullScreenActivity() {
        return false;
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
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        // A screen with event handlers gets the bus's events (on the main thread, so after its
        // onCreate) until it goes.
        if (subscribes(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /** @return true when the object has a method that handles the bus's events */
    public static boolean subscribes(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
