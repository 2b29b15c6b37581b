/*
 * Describes a named item with a checked state that can be read and set.
 */
package unnamed;

public interface SelectableItem {
    boolean isChecked();

    void setChecked(boolean b);

    String getName();
}
