package res;

import com.valtalix.mz.R;

/**
 * The attribute sets (declare-styleable) read by the app's custom widgets.
 */
public final class StyleableAttrs {
    public static final int[] CustomFont = R.styleable.CustomFont;
    public static final int[] EditTextCustomFont = R.styleable.EditTextCustomFont;
    public static final int[] GoogleCustomButton = R.styleable.GoogleCustomButton;
    public static final int[] CustomSwitchPreference = R.styleable.CustomSwitchPreference;
    public static final int[] CustomCheckBoxPreference = R.styleable.CustomCheckBoxPreference;

    private StyleableAttrs() {
    }
}
