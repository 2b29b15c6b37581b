/*
 * Builds the JSON string for a content-watched event: a top-level type plus a data object holding
 * the user and channel IDs, seconds spent, the content ID and where it was opened from. IDs come
 * from DBManager keyed by the device ID, and the content type comes from the shared AppState,
 * falling back to the given DataVO.
 */
package unnamed;

import android.content.Context;

import com.cysaro.dronalite.vo.DataVO;

import java.util.concurrent.TimeUnit;

import org.chromium.base.ApplicationStatus;
import org.json.JSONException;
import org.json.JSONObject;

public final class WatchEventBuilder {
    private static final WatchEventBuilder INSTANCE = new WatchEventBuilder();

    private WatchEventBuilder() {
    }

    public static WatchEventBuilder getInstance() {
        return INSTANCE;
    }

    public static String buildWatchedEvent(String cid, DataVO dvo, int mode, Context context, long time) {
        // The channel lookup uses the application context from ApplicationStatus, while the user
        // lookup uses the caller's context.
        String channel_id = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(ApplicationStatus.getApplicationContext()), ApplicationStatus.getApplicationContext());
        String uid = DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(context));

        JSONObject kvObj = new JSONObject();
        JSONObject eventObj = new JSONObject();
        try {
            kvObj.put("uid", uid);
            kvObj.put("channelid", channel_id);


            // time is a start timestamp in milliseconds; the difference is truncated to whole
            // seconds, so 90,700 ms gives 90.
            long timeDiff = System.currentTimeMillis() - time;
            kvObj.put("time_spent", TimeUnit.MILLISECONDS.toSeconds(timeDiff));

            if (cid != null)
                kvObj.put("cid", cid);
            else
                kvObj.put("cid", dvo.getCid());

            String type = AppState.getInstance().currentData.getType();
            if (type.equals("") && dvo != null) {
                type = dvo.getType();
            }
            if (dvo != null && type.equalsIgnoreCase("n"))
                kvObj.put("watch_from", "App");
            else {
                kvObj.put("in_browser", String.valueOf(mode));
                kvObj.put("from", "App");
            }

            // Only article, embed, n and pdf set a type; any other value leaves the event without
            // a type key.
            if (type.equalsIgnoreCase("article"))
                eventObj.put("type", "articleWatched");
            else if (type.equalsIgnoreCase("embed"))
                eventObj.put("type", "embedWatched");
            else if (type.equalsIgnoreCase("n"))
                eventObj.put("type", "newsletterWatched");
            else if (type.equalsIgnoreCase("pdf"))
                eventObj.put("type", "pdfWatched");

            eventObj.put("data", kvObj);
        } catch (JSONException e) {
            // On error the partly filled event is still returned.
            AppUtils.logException(e, "", "");
        }
        return eventObj.toString();
    }
}
