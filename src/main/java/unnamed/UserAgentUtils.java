package unnamed;

import android.content.Context;

import org.apache.cordova.R;

public final class UserAgentUtils {

    /**
     * Method to return the app's user agent suffix
     */

    public static String getUserAgent(Context context) {
        // The leading space lets this be appended to an existing user agent, giving e.g. "
        // AcmeApp; Name/6.4.12".
        return " AcmeApp; "+context.getResources().getString(R.string.app_name)+"/6.4.12";
    }
}
