// Stand-in for ADAL's (Azure AD auth library) AuthenticationException, compile-only: the base of
// AuthServiceException.
package unnamed;

public class AuthException extends RuntimeException {

    public AuthException(ErrorCode code, String message) {
        super(message);
    }

    public AuthException(ErrorCode code, String message, Throwable cause) {
        super(message, cause);
    }
}
