/*
 * Declares a single no-argument refresh call.
 */
package unnamed;

public interface Refreshable {
    void refresh();
}
