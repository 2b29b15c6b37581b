// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu: a layout
// that knows whether its menu is showing and goes back to the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showContent(boolean animate) {
        menuShowing = false;
    }
}
