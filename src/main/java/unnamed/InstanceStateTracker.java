package unnamed;

import android.app.Activity;

import com.cysaro.dronalite.vo.MetaVO;

/**
 * Carries the session's app meta (categories, action buttons, app settings) across a process
 * restart. save runs from the screen's onSaveInstanceState, restore right after its onCreate, before
 * the screen reads the meta.
 */
public final class InstanceStateTracker {

    private InstanceStateTracker() {
    }

    /**
     * Writes the session's meta to the database, so a screen recreated in a new process finds it.
     * An empty session meta is not written, so it never replaces a stored one.
     */
    public static void save(Activity activity) {
        try {
            MetaVO meta = AppState.getInstance().metaInfo;
            if (meta != null && (meta.getCategoryarray().size() > 0 || meta.getActionarray().size() > 0)) {
                DBManager.saveMetaData(meta);
            }
        } catch (Exception e) {
            AppUtils.logException(e, "save", "InstanceStateTracker");
        }
    }

    /**
     * Makes the screen the session's current one. When the session has no meta (the process was
     * restarted and the screen recreated without the splash), the stored meta is loaded.
     */
    public static void restore(Activity activity) {
        AppState state = AppState.getInstance();
        state.currentActivity = activity;
        try {
            MetaVO meta = state.metaInfo;
            if (meta == null || (meta.getCategoryarray().size() == 0 && meta.getActionarray().size() == 0)) {
                MetaVO stored = DBManager.getInstance().getMetaData();
                if (stored != null) {
                    state.metaInfo = stored;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, "restore", "InstanceStateTracker");
        }
    }
}
