package unnamed;

import android.text.TextUtils;
import java.net.URL;
import java.util.Locale;

/**
 * Class to check whether a URL might be an adfs url.
 */
public final class AdfsUrlUtils {

    /**
     * Check whether a URL string might be an adfs url.
     * 
     * @param authorizationEndpoint
     *            The authorization endpoint
     * @return true if the URL meets the criteria otherwise false.
     */
    public static boolean isAdfsUrl(URL authorizationEndpoint) {
        String path = authorizationEndpoint.getPath();
        return (!TextUtils.isEmpty(path) && path.toLowerCase(Locale.ENGLISH).equals(
                "/adfs"));
    }
}
