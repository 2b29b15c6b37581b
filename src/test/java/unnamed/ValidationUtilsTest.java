/*
 * Calls ValidationUtils' static checks directly on a few inputs that should pass and fail; no
 * activity or other state is set up.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks that the sign-in, forgot-password and MPIN forms make before they send anything. */
@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {

    @Test
    public void emailMustBeWholeAddress() {
        assertTrue(ValidationUtils.isValidEmail("jane.doe@example.com"));
        assertFalse(ValidationUtils.isValidEmail("jane.doe@"));
        // A space inside the part before the @ makes the address invalid, even with a full domain.
        assertFalse(ValidationUtils.isValidEmail("jane doe@example.com"));
    }

    @Test
    public void whitespaceOnlyIsBlank() {
        assertTrue(ValidationUtils.isBlank(" \t\n"));
        // Digits padded with spaces are not blank, so only strings made entirely of whitespace
        // count as blank.
        assertFalse(ValidationUtils.isBlank(" 1234 "));
    }
}
