/*
 * Touch listener that returns true for every event, so each touch counts as consumed and the
 * view's own touch handling never runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch event
public final class ConsumeTouchListener implements View.OnTouchListener {
    final DownloadManagerView downloadManagerView;

    public ConsumeTouchListener(DownloadManagerView managerView) {
        downloadManagerView = managerView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        return true;
    }
}
