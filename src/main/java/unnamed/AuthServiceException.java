package unnamed;

/**
 * Exception indicating an error from the authentication service.
 */
public final class AuthServiceException extends AuthException {

    /**
     * Serialization
     */
    static final long serialVersionUID = 1L;

    /**
     * @param errorCode
     *            The error code.
     * @param errorMessage
     *            The error message.
     */
    public AuthServiceException(ErrorCode errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    /**
     * @param errorCode
     *            The error code.
     * @param errorMessage
     *            The error message.
     * @param throwable
     *            The exception thrown from other components.
     */
    public AuthServiceException(ErrorCode errorCode, String errorMessage, Throwable throwable) {
        super(errorCode, errorMessage, throwable);
    }
}
