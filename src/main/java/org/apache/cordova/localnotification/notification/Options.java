package org.apache.cordova.localnotification.notification;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import org.json.JSONObject;

/**
 * The properties of one local notification, read from its JSON: "id", "title", "text", "sound",
 * "smallIcon", "led", "color", "badge", "autoClear" and "ongoing". toString gives the JSON back,
 * so the notification can be rebuilt from an intent extra.
 */
public class Options {

    private final Context context;
    private JSONObject options = new JSONObject();

    public Options(Context context) {
        this.context = context;
    }

    /**
     * Takes the JSON properties.
     *
     * @param options JSON local notification properties
     * @return this, for chaining
     */
    public Options parse(JSONObject options) {
        this.options = options != null ? options : new JSONObject();
        return this;
    }

    public Context getContext() {
        return context;
    }

    /** The numeric id; 0 when none is given. */
    public int getId() {
        return options.optInt("id", 0);
    }

    public String getIdStr() {
        return String.valueOf(getId());
    }

    public String getTitle() {
        return options.optString("title", "");
    }

    public String getText() {
        return options.optString("text", "");
    }

    /** The sound's URI ("file://", "content://" or "android.resource://"), or null for none. */
    public Uri getSoundUri() {
        String sound = options.optString("sound", "");
        if (sound.length() == 0 || sound.equals("null")) {
            return null;
        }
        return Uri.parse(sound);
    }

    /** The drawable resource named by "smallIcon", or 0 when it is missing or unknown. */
    public int getSmallIcon() {
        String name = options.optString("smallIcon", "");
        if (name.length() == 0) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** The LED colour given as hex "RRGGBB" (opaque) or "AARRGGBB"; 0 turns the LED off. */
    public int getLedColor() {
        return parseColor(options.optString("led", ""));
    }

    /** The accent colour given as hex "RRGGBB" or "AARRGGBB"; 0 leaves the default. */
    public int getColor() {
        return parseColor(options.optString("color", ""));
    }

    public int getBadgeNumber() {
        return options.optInt("badge", 0);
    }

    /** Whether a tap removes the notification; true unless "autoClear" is false. */
    public boolean isAutoClear() {
        return options.optBoolean("autoClear", true);
    }

    public boolean isOngoing() {
        return options.optBoolean("ongoing", false);
    }

    @Override
    public String toString() {
        return options.toString();
    }

    private static int parseColor(String hex) {
        if (hex == null || hex.length() == 0) {
            return 0;
        }
        try {
            String value = hex.startsWith("#") ? hex.substring(1) : hex;
            if (value.length() == 6) {
                value = "FF" + value;
            }
            return Color.parseColor("#" + value);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
