package unnamed;

import com.cysaro.dronalite.custom.MyCustomListView;

/**
 * Listener for the up and down scrolling of a MyCustomListView, with the new and old vertical
 * positions.
 */
public interface ScrollUpDownListener extends MyCustomListView.OnEndlessListScroll {
    @Override
    void onScrolled(int scrollY, int oldScrollY);
}
