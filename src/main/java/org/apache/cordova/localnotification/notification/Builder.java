/*
 * Turns notification options into a Notification. build() sets up a NotificationCompat.Builder
 * from Options, then attaches a content intent and a delete broadcast that carries the options
 * JSON. It wraps the result together with the trigger receiver. The content intent depends on
 * shared app state. getPackageDetails derives catId from AppUtils.cachedStatus or lastError and
 * looks it up in the stored category metadata. With a match, a tap opens ActionButtonWebview for
 * that category; without one, it launches the app. The chained setters take effect only if they
 * are called before build().
 */
package org.apache.cordova.localnotification.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelez.R;

import java.util.Random;

import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import android.support.v4.app.NotificationCompat;

public class Builder {

    /**
     * Written by getPackageDetails and read by applyContentReceiver for the lookup and for the
     * intent extras.
     */
    String catId;
    // Default receiver classes
  private Class<?> triggerReceiver;
    /**
     * Setting this to null through setClearReceiver removes the delete intent.
     */
    private Class<?> clearReceiver = ClearReceiver.class;
    /**
     * applyContentReceiver only tests this for null. The intent it builds targets
     * ActionButtonWebview or the app's launch activity, never this class.
     */
    private Class<?> clickActivity = ClickActivity.class;
    // The context of the application
    private final Context context;

    /**
     * Never reset, so on a second build() whose lookup finds nothing, the match from the earlier
     * build() is kept.
     */
    CategoryVO categoryVO=null;

    // The options for the notification
    private final Options options;

    /**
     * Constructor with JSON options.
     *
     * @param context Application context
     * @param options JSON local notification properties
     */
    public Builder (Context context, JSONObject options) {
        this.context = context;
        // The raw JSON is parsed into Options here. AbstractClearReceiver and
        // AbstractClickActivity rebuild notifications through this path.
        this.options = new Options(context).parse(options);
    }

    /**
     * Constructor with options.
     *
     * @param options The option details
     */
    public Builder (Options options) {
        // The context is taken from the Options, so both constructors keep the one context the
        // options were made with.
        this.context = options.getContext();
        this.options = options;
    }

    /**
     * Set trigger receiver class.
     *
     * @param receiver The broadcast receiver class.
     */
    public Builder setTriggerReceiver (Class<?> receiver) {
        // Has no default. If it is never set, null is passed on to Notification.
        this.triggerReceiver = receiver;
        return this;
    }

    /**
     * Set receiver class on deletion.
     *
     * @param receiver The broadcast receiver class.
     */
    public Builder setClearReceiver (Class<?> receiver) {
        clearReceiver = receiver;
        return this;
    }

    /**
     * Set activity that will be started on click.
     *
     * @param activity The intent class.
     */
    public Builder setClickActivity (Class<?> activity) {
        clickActivity = activity;
        return this;
    }

    /**
     * Build notification sepcified by options.
     *
     * @return Notification instance
     */
    public Notification build()
    {
        Uri sound               = options.getSoundUri();
        int icon                = options.getSmallIcon();
        int ledColor            = options.getLedColor();
        // With defaults set to 0, no system default sound, vibration or lights apply, only those
        // set explicitly below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setDefaults(0)
                .setContentTitle(options.getTitle())
                .setContentText(options.getText());



        builder.setNumber(options.getBadgeNumber());
       // The ticker reuses the body text. With auto clear on, a tap also removes the notification.
       builder.setTicker(options.getText())
                .setAutoCancel(options.isAutoClear());
        builder.setOngoing(options.isOngoing());

        builder.setColor(options.getColor());

        // With ledColor 0 this block is skipped. Both blink times are 100, so setLights also
        // sets FLAG_SHOW_LIGHTS.
        if (ledColor != 0) {
            // Set LED color and blink times.
            builder.setLights(ledColor, 100, 100);
        }

        // When there is no sound URI, the notification stays silent, because the defaults were
        // cleared above.
        if (sound != null) {
            builder.setSound(sound);
        }

        // The app icon is always used; a large icon is added when a small icon is configured
        if (icon == 0)
        {
            builder.setSmallIcon(R.drawable.notification_icon);
        }
        else
        {
            builder.setSmallIcon(R.drawable.notification_icon);
           builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.notification_icon));
        }

        // The content intent is built first, and getPackageDetails runs there against the current
        // AppUtils status.
        applyContentReceiver(builder);
        applyDeleteReceiver(builder);

        // triggerReceiver is passed through unchanged and may be null.
        return new Notification(context,options, builder,triggerReceiver);
    }

    /**
     * Apply delete receiver.
     *
     * @param builder Notification builder
     */
    private void applyDeleteReceiver (NotificationCompat.Builder builder) {
        if (clearReceiver == null)
            return;

        // The action is the notification id, so intents for different ids do not compare equal.
        // With request code 0 and FLAG_UPDATE_CURRENT, each id gets its own delete PendingIntent,
        // and rebuilding the same id replaces its extras.
        Intent intent = new Intent(context, clearReceiver)
                .setAction(options.getIdStr())
                .putExtra("NOTIFICATION_OPTIONS", options.toString());

        PendingIntent deletePI = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setDeleteIntent(deletePI);
    }


    /**
     * Apply click receiver
     *
     * @param builder Notification builder
     */
    private void applyContentReceiver (NotificationCompat.Builder builder) {
        // A null click activity means the notification gets no content intent at all.
        if (this.clickActivity == null)
            return;


        Intent intent=null;
        // This must run before the null test, because it fills catId and categoryVO from the
        // current status.
        getPackageDetails();

        if (categoryVO != null)
        {
            // Open the matching package in the web view
            intent = new Intent(context, ActionButtonWebview.class);
            MetaVO metaVo =  DBManager.getInstance().getMetaData();
            // Scans the top-level categories again by catId. If none matches, the entry kept by
            // getPackageDetails, such as a folder, stays in place.
            for(int i=0;i<metaVo.getActionarray().size();i++){
                if (( AppState.getInstance().metaInfo.getActionarray().get(i)).getCategoryId().equals(catId)) {
                    categoryVO = metaVo.getActionarray().get(i);
                    break;
                }
            }
            Log.e("catId", catId);
            intent.putExtra("title", categoryVO.getName());
            intent.putExtra("url", categoryVO.getDesignation());
            intent.putExtra("catId", catId);
            // These are the same extras launchApp sends, plus a flag marking that the web view was
            // opened from a notification.
            intent.putExtra("folderCategoryId", categoryVO.getCategoryId());
            intent.putExtra("isFromLocalZipNotificaiton", true);
            if(categoryVO.getDescription().equalsIgnoreCase("localview"))
            {
                intent.putExtra("isLocalView",true);
            }
        }
        else
        {
       String appPackageName = context.getPackageName();


            Log.e("packagesdfjgbfds","safdjha;lkfjgksdj");
           // The fallback opens the app's own launcher activity.
           intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
        }



        Random rand = new Random();
        // A random request code gives each build its own PendingIntent, so FLAG_UPDATE_CURRENT
        // does not overwrite the content intent of another notification.
        int reqCode = rand.nextInt();
        PendingIntent contentPI = PendingIntent.getActivity(context, reqCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(contentPI);
    }





    /**
     * Resolves catId and categoryVO the same way as AbstractClickActivity.launchApp. It searches
     * the top-level categories first, then the children of each "folderview" category, where a
     * child match selects the folder.
     */
    private void getPackageDetails()
    {

        // cachedStatus takes precedence, and lastError is used only when cachedStatus is empty. If
        // both are empty, neither catId nor categoryVO changes.
        if(!AppUtils.cachedStatus.isEmpty())
        {
            // The first three characters are removed, so "xyz17" gives "17".
            catId=AppUtils.cachedStatus.substring(3);
            boolean isFolderZipPackage=true;
            MetaVO metaVo =  DBManager.getInstance().getMetaData();
            for(int i=0;i<metaVo.getActionarray().size();i++){
                // The test reads AppState's metaInfo list, while the entry kept comes from the
                // database metadata at the same index.
                if (( AppState.getInstance().metaInfo.getActionarray().get(i)).getCategoryId().equals(catId)) {
                    isFolderZipPackage=false;
                    categoryVO = metaVo.getActionarray().get(i);
                    break;
                }
            }
            if(isFolderZipPackage){
                for(int i=0;i<metaVo.getActionarray().size();i++) {
                    if (metaVo.getActionarray().get(i).getDescription().equalsIgnoreCase("folderview")) {
                        CategoryVO folderCatVo = metaVo.getActionarray().get(i);
                        for(int j=0;j<folderCatVo.getActionarray().size();j++) {
                            if (folderCatVo.getActionarray().get(j).getCategoryId().equals(catId)) {
                                categoryVO = AppState.getInstance().metaInfo.getActionarray().get(i);
                                // This break leaves only the inner loop, so the last folder that
                                // holds catId wins.
                                break;
                            }
                        }

                    }
                }
            }

            return;
        }
        else if(!AppUtils.lastError.isEmpty())
        {
            // This branch mirrors the cachedStatus branch, using lastError as the source of catId.
            catId=AppUtils.lastError.substring(3);
            boolean isFolderZipPackage=true;
            MetaVO metaVo =  DBManager.getInstance().getMetaData();
            for(int i=0;i<metaVo.getActionarray().size();i++){
                if (( AppState.getInstance().metaInfo.getActionarray().get(i)).getCategoryId().equals(catId)) {
                    isFolderZipPackage=false;
                    categoryVO = metaVo.getActionarray().get(i);
                    break;
                }
            }
            if(isFolderZipPackage){
                for(int i=0;i<metaVo.getActionarray().size();i++) {
                    if (metaVo.getActionarray().get(i).getDescription().equalsIgnoreCase("folderview")) {
                        CategoryVO folderCatVo = metaVo.getActionarray().get(i);
                        for(int j=0;j<folderCatVo.getActionarray().size();j++) {
                            if (folderCatVo.getActionarray().get(j).getCategoryId().equals(catId)) {
                                // The folder entry is taken from AppState's metaInfo at index i,
                                // not the matching child.
                                categoryVO = AppState.getInstance().metaInfo.getActionarray().get(i);
                                break;
                            }
                        }

                    }
                }
            }

            return;
        }
    }

}
