/*
 * Click handler for an overlay's dismiss control: it hides the given layout, attaches the
 * fade_in_stop animation loaded through the manager's activity, and clears AppState's isRefreshing
 * flag. An exception from any step is logged under the manager's class name rather than thrown,
 * and the steps after it are skipped.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.cysaro.mondelez.R;

public final class OverlayGotItClickListener implements View.OnClickListener {
    final DownloadManagerView downloadManagerView;
    final RelativeLayout layout;

    public OverlayGotItClickListener(DownloadManagerView managerView, RelativeLayout relativeLayout) {
        downloadManagerView = managerView;
        layout = relativeLayout;
    }

    @Override
    public final void onClick(View view) {
        try {
            layout.setVisibility(View.GONE);
            Animation autoRefreshAnim = AnimationUtils.loadAnimation(downloadManagerView.activity, R.anim.fade_in_stop);
            layout.setAnimation(autoRefreshAnim);
            AppState.getInstance().isRefreshing = false;
        } catch (Exception ex) {
            AppUtils.logException(ex, "initializeVariables onclick", "DownloadManagerView");
        }
    }
}
