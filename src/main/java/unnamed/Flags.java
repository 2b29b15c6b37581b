/*
 * Holds one global switch, ENABLED, fixed to false.
 */
package unnamed;

public final class Flags {
    public static final Boolean ENABLED = false;
}
