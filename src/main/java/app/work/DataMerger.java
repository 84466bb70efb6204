/*
 * Declares a merger that combines a list of Data objects into one, and a factory that builds a
 * merger subclass from its class name.
 */
package app.work;

import androidx.work.Data;

import java.util.List;

public abstract class DataMerger {
    private static final String TAG = Logger.makeLogTag("InputMerger");

    public abstract Data merge(List<Data> list);

    public static DataMerger createFromClassName(String className) {
        try {
            // The class needs an accessible no-argument constructor; any failure is logged and
            // makes the method return null.
            return (DataMerger) Class.forName(className).getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            Logger instance = Logger.getInstance();
            String tag = TAG;
            instance.errorWithThrowable(tag, "Trouble instantiating + " + className, e);
            return null;
        }
    }
}
