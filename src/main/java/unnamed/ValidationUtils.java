package unnamed;

import android.util.Patterns;

public final class ValidationUtils {

    /**
     * To check whether a string is empty or contains only whitespace.
     *
     * @return true/false
     */
    public static boolean isBlank(String inputString) {
        // trim strips characters up to ' ', so "\t\n" counts as blank. Null throws
        // NullPointerException.
        return inputString.trim().length() == 0;
    }

    /**
     * To check whether email is valid or not
     *
     * @return true/false
     */
    public static boolean isValidEmail(String email) {
        // Uses Android's built-in email pattern. The whole string must match, and null throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
