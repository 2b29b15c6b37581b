/*
 * Checked exception that carries only a message.
 */
package unnamed;

public final class SyncFailureException extends Exception {

    public SyncFailureException(final String message) {

        super(message);
    }
}
