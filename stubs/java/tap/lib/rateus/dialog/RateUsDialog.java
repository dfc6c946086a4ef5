package tap.lib.rateus.dialog;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the rate-us library (not served): called members only. Rating stays enabled unless
 * the default preferences hold "rate_us_enabled" false.
 */
public class RateUsDialog {
    public static final String ENABLED_KEY = "rate_us_enabled";

    public static boolean getEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ENABLED_KEY, true);
    }
}
