/*
 * A named list of items; itemCount is a separate field that nothing here ties to items.length.
 */
package unnamed;

public final class Section {
    public int itemCount;
    public Item[] items;
    public String name;

    public static final class Item {
        public long id;
        public int level;
        public String title;
        public String url;
        public long size;
    }
}
