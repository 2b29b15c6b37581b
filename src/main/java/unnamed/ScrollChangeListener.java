package unnamed;

/**
 * Told by ParallaxScrollView of each vertical scroll change, with the new and the old scroll
 * position.
 */
public interface ScrollChangeListener {
    void onScrollChanged(int y, int oldy);
}
