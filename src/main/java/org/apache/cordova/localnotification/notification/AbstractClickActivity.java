/*
 * Short-lived activity started by a notification tap. onCreate parses the options JSON from the
 * intent, lets the subclass adjust the Builder in buildNotification, and passes the result to
 * onClick. onResume finishes the activity, so it never stays on screen. launchApp is a public
 * helper that opens ActionButtonWebview for the category named by AppUtils.cachedStatus or
 * lastError.
 */
package org.apache.cordova.localnotification.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;

abstract public class AbstractClickActivity extends Activity {
    /**
     * Set only by launchApp and sent with the web view intent.
     */
    String catId;
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        Context context = getApplicationContext();

        try {
            String input = extras.getString("NOTIFICATION_OPTIONS");

            JSONObject opts   = new JSONObject(input);
            Builder builder   = new Builder(context, opts);
            Notification toast   = buildNotification(builder);

            onClick(toast);
        } catch (JSONException e) {
            AppUtils.logException(e, "", "");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so whatever onClick starts runs before the activity
        // closes.
        finish();
    }

    /**
     * Called on click event to notification.
     *
     * @param notification Local notification object.
     */
    abstract public void onClick(Notification notification);

    /**
     * Called on build call. Time to apply custom settings and actions.
     *
     * @param builder Local notification builder
     */
    abstract public Notification buildNotification(Builder builder);

    /**
     * Finds catId among the top-level categories first, then among the children of every
     * "folderview" category. A child match opens the enclosing folder category. catId is
     * cachedStatus, or lastError when cachedStatus is empty, without its "cat" prefix, as in
     * Builder.
     */
    public void launchApp()
    {
        Intent intent;
        Context context = getApplicationContext();


        String status = AppUtils.cachedStatus.isEmpty() ? AppUtils.lastError : AppUtils.cachedStatus;
        // The first three characters are removed, so "xyz17" gives "17". A status shorter than
        // three characters is used whole.
        catId=status.length() >= 3 ? status.substring(3) : status;
        // Stays true until a top-level match is found, and that decides whether the folder
        // children are searched.
        boolean isFolderZipPackage=true;
        CategoryVO categoryVO=null;

        MetaVO metaVo =  DBManager.getInstance().getMetaData();
        for(int i=0;i<metaVo.getActionarray().size();i++){
            // The match is tested against AppState's metaInfo list, but the entry kept comes from
            // the database metadata at the same index.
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
                            // This break leaves only the inner loop. The outer scan goes on, so a
                            // later folder that also holds catId replaces categoryVO.
                            break;
                        }
                    }

                }
            }
        }



        // If neither search finds a match, nothing is launched.
        if (categoryVO == null) {
            return;
        }
        intent = new Intent(context, ActionButtonWebview.class);
        intent.putExtra("title", categoryVO.getName());
        intent.putExtra("url", categoryVO.getDesignation());

        intent.putExtra("catId", catId);
        // For a top-level match this equals catId. For a child match it is the enclosing folder's
        // id.
        intent.putExtra("folderCategoryId", categoryVO.getCategoryId());
        if(categoryVO.getDescription().equalsIgnoreCase("localview"))
        {
            intent.putExtra("isLocalView",true);
        }
        // NEW_TASK is needed because the activity is started from the application context.
        // REORDER_TO_FRONT brings an existing ActionButtonWebview to the front instead of stacking
        // another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);

    }
}
