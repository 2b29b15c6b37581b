/*
 * Callbacks reporting that an item with the given id was removed or added.
 */
package unnamed;

public interface ItemChangeListener {
    void onItemRemoved(String id);

    void onItemAdded(String id);
}
