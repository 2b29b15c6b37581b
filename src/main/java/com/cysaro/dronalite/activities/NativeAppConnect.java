/*
 * Opens another installed app through its URL scheme once the stored access token is fresh,
 * passing the first ten characters of the token and the user id as query parameters. onCreate
 * takes the scheme either from a VIEW link's "scheme" query parameter or from the "schemeUrl",
 * "catId" and "dronaToNative" extras, fills the category header, and appends "://" when the scheme
 * lacks it. onResume registers ActionReceiver and calls sendDataToNativeApp, which refreshes the
 * token when five minutes or less remain and otherwise launches or waits. The static AppConfig
 * flags hasPendingUpdate, isLoggedIn, isSyncing and isRefreshing are shared state: onCreate resets
 * the first three, broadcasts set them, and a three-second polling Runnable reads them before
 * findAndOpenCategory launches the target.
 */
package com.cysaro.dronalite.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelez.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.MessageDialog;

public class NativeAppConnect extends AbstractAppPauseActivity implements View.OnClickListener {

    ProxyConnector tokenRefresher;
    String accountId, userId;
    SharedPreferences prefs;
    Runnable timeoutTask;

    private String savedAccessToken = "", accessToken = "", scheme = "", catId = "";
    private CircleImageView categoryImage;
    private ImageThumbLayout appLogo,nativeAppLogo;
    private Typeface lightFont, regularFont;
    private LinearLayout authenticatingLayout;
    private LinearLayout rotateDeviceLayout;
    private ImageView rotateDeviceImage;

    private ActionReceiver receiver;
    private ImageLoader imageLoader;
    RelativeLayout downloadAppSection, pleaseWaitLayout,zipTopSection;
    TextView categoryName, aboutAppButton, zipDescription,appNameText, nativeAppNameText, authenticatingText;
    ImageView blurBackgroundImage;

    /**
     * dronaToNative marks an in-app launch, where a fresh token leads straight to launchNativeApp
     * instead of the link route's wait for updates.
     */
    boolean dronaToNative = false, launchPending = false;

    /**
     * Starts as an empty CategoryVO so that updateLayoutForOrientation can read it even when no
     * category matches catId or the screen was opened from a link.
     */
    private CategoryVO selectedCategory = new CategoryVO();
    /**
     * Both values are in minutes. tokenExpiry is the token's lifetime from the database and
     * tokenAgeMinutes is the time since it was saved.
     */
    Long tokenAgeMinutes, tokenExpiry;

    /**
     * Created on the main thread with the activity, so the timeoutTask polling runs on the UI
     * thread and can touch views.
     */
    private Handler handler = new Handler();
    private boolean validScheme = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_native_app_connect);
            AppVO applicationVo = AppState.getInstance().metaInfo.getApplicationVO();
            AppUtils.applyStatusBarColor(this);
            if (applicationVo.getScreenshot_disabled()) {
                if (Build.VERSION.SDK_INT >= 11) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
            //Initializations
            downloadAppSection = (RelativeLayout) findViewById(R.id.download_app_section);
            pleaseWaitLayout = (RelativeLayout) findViewById(R.id.pleaseWaitLayout);
            categoryName = (TextView) findViewById(R.id.txtCategoryName);
            zipDescription = (TextView) findViewById(R.id.zipDownloadDesciption);
            blurBackgroundImage = (ImageView) findViewById(R.id.blurCategoryBackgroundImage);
            categoryImage = (CircleImageView) findViewById(R.id.categoryImage);
            aboutAppButton = (TextView) findViewById(R.id.aboutThisAppButton);
            appNameText = (TextView) findViewById(R.id.appNameText);
            nativeAppNameText = (TextView) findViewById(R.id.nativeAppNameText);
            authenticatingText = (TextView) findViewById(R.id.authenticatingText);
            appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
            nativeAppLogo = (ImageThumbLayout)findViewById(R.id.nativeappLogo);
            authenticatingLayout = (LinearLayout) findViewById(R.id.authenticatingLayout);
            zipTopSection = (RelativeLayout) findViewById(R.id.zipTopSection);
            rotateDeviceImage = (ImageView) findViewById(R.id.rotate_device_image);
            rotateDeviceLayout = (LinearLayout) findViewById(R.id.rotate_device_layout);

            imageLoader = new ImageLoader(this);
            lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
            regularFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
            appNameText.setTypeface(lightFont);
            nativeAppNameText.setTypeface(lightFont);
            authenticatingText.setTypeface(lightFont);

            //Listeners
            aboutAppButton.setOnClickListener(this);

            // Clears the three completion flags so that the wait in startTokenRefreshWait depends
            // on broadcasts from this launch and not on results left from an earlier one.
            AppConfig.hasPendingUpdate = false;
            AppConfig.isLoggedIn = false;
            AppConfig.isSyncing = false;

            categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            appLogo.setAdjustViewBounds(true);
            appLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            nativeAppLogo.setAdjustViewBounds(true);
            nativeAppLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);

            //To set dhq app name from the top bar text
            if(AppState.getInstance().metaInfo.getApplicationVO()!=null && !AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_text().equals("") && !AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_text().equalsIgnoreCase("NA")){
                appNameText.setText(AppUtils.decodeUnicodeEscapes(AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_text()));
            }

            //Set app Icon
            String applicationIconPath = getFilesDir() + "/dhq/Images/"
                    + AppUtils.getFileNameFromUrl(AppState.getInstance().metaInfo.getApplicationVO()
                    .getSplashAppIcon()) + ".png";
            File file = new File(applicationIconPath);
            Bitmap appIcon = AppUtils.loadBitmap(file);
            if (file.exists()
                    && appIcon != null) {
                // The image is present. Simply assign it to the imageView
                appLogo.setImageBitmap(appIcon);
            }


            // The device id serves as the account key, and the user id for that account is looked
            // up in the local database.
            accountId = AppState.getInstance().getDeviceId(this);
            userId = DBManager.getInstance().getUserId(accountId);

            tokenRefresher = new ProxyConnector(this);
            receiver = new ActionReceiver();

            // There are two entry routes: an external VIEW link carrying the scheme as a query
            // parameter, or an in-app start with the scheme and category in the extras.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                // Launched through a link carrying the scheme
                scheme = getIntent().getData().getQueryParameter("scheme");
                // A link without a "scheme" parameter cannot name a target, so the screen shows
                // the not-valid toast and finishes.
                if (scheme == null) {
                    Toast.makeText(this, getResources().getString(R.string.not_valid_app), Toast.LENGTH_LONG).show();
                    this.finish();
                } else {
                    AppUtils.logMessage("e", "Scheme:", scheme);
                    // isRefreshing marks a link launch, and sendDataToNativeApp then waits for the
                    // token refresh and the updates through startTokenRefreshWait instead of
                    // launching at once.
                    AppConfig.isRefreshing = true;
                }
            } else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("schemeUrl") != null && !getIntent().getExtras().getString("schemeUrl").equals("")) {
                //If he is directly selecting the particular app from list
                scheme = getIntent().getExtras().getString("schemeUrl");
                catId = getIntent().getExtras().getString("catId");
                dronaToNative = getIntent().getExtras().getBoolean("dronaToNative");
                pleaseWaitLayout.setVisibility(View.VISIBLE);

                // Takes the first category whose id equals catId. If none matches,
                // selectedCategory keeps its empty default.
                for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {
                    if (AppState.getInstance().metaInfo.getActionarray().get(i).getCategoryId().equals(catId)) {
                        selectedCategory = AppState.getInstance().metaInfo.getActionarray().get(i);
                        break;
                    }
                }

                categoryName.setText(selectedCategory.getName());
                if (selectedCategory.getImage_path() != null) {
                    //Category Chosen is having background Image
                    File f = new File(selectedCategory.getImage_path());

                    // Falls back to the bundled category drawable when the category's image file
                    // is missing.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.categoryimage);
                    if (f.exists()) {
                        bitmap = AppUtils.loadBitmap(f);
                    }

                    //Scaling the Image
                    double factorWidth = 1.2;
                    double factorHeight = 1.2;
                    int scaleX = (int) (bitmap.getWidth() * factorWidth);
                    int scaleY = (int) (bitmap.getHeight() * factorHeight);
                    Bitmap scaledBitmap = AppUtils.scaleBitmap(bitmap, scaleX, scaleY);
                    Bitmap blurImage = AppUtils.blurBitmap(getApplicationContext(), bitmap);
                    blurBackgroundImage.setImageBitmap(blurImage);
                    categoryImage.setImageBitmap(scaledBitmap);
                }

                // For a new version the "what's new" text is preferred and the plugin description
                // is the fallback; otherwise only the plugin description is used. Empty text and
                // the literal "null" count as absent.
                if (selectedCategory.isNewVersion()) {
                    if (!selectedCategory.getWhats_new().equals("") && !selectedCategory.getWhats_new().equals("null") && !selectedCategory.getWhats_new().isEmpty()) {
                        zipDescription.setText(selectedCategory.getWhats_new());
                    } else if (!selectedCategory.getPlugin_description().equals("") && !selectedCategory.getPlugin_description().equals("null") && !selectedCategory.getPlugin_description().isEmpty()) {
                        zipDescription.setText(selectedCategory.getPlugin_description());
                    }
                } else {
                    if (!selectedCategory.getPlugin_description().equals("") && !selectedCategory.getPlugin_description().equals("null") && !selectedCategory.getPlugin_description().isEmpty())
                        zipDescription.setText(selectedCategory.getPlugin_description());
                }
            }

            updateLayoutForOrientation();
            if (!scheme.contains("://")) {
                scheme = scheme + "://";
            }
        } catch (Exception e) {
            logError(e, "onCreate");
        }
    }
    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
        // Re-runs the layout rules for the new orientation so that the rotate prompt and sizes
        // follow the device.
        updateLayoutForOrientation();
    }

    /*
    * The method updateLayoutForOrientation() is responsible for updating views layout when the app is launching or rotating
    * In this we have checked if it is tab or phone and then we check for orientations if the orientation of tab or phone is not supported it will show a message
    * to rotate the device
    *
    * */

    private void updateLayoutForOrientation(){
        // On tablets, a plugin category whose flag for the current orientation is 0 gets a rotate
        // prompt. Otherwise the top section takes 60% of the display height and the category image
        // is 128dp square, which is 256 px at density 2.
        if(getResources().getBoolean(R.bool.isTablet)){
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    && selectedCategory.getIsTabletPortrait()==0 && selectedCategory.getSubType().equalsIgnoreCase("plugin")) {
                rotateDeviceImage.setImageResource(R.drawable.rotate_landscape);
                rotateDeviceLayout.setVisibility(View.VISIBLE);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && selectedCategory.getIsTabletLandscape()==0 && selectedCategory.getSubType().equalsIgnoreCase("plugin")) {
                rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                rotateDeviceLayout.setVisibility(View.VISIBLE);
            }else{
                rotateDeviceLayout.setVisibility(View.GONE);
                float density = getResources().getDisplayMetrics().density;
                zipTopSection.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
                categoryImage.getLayoutParams().width = (int) (128 * density);
                categoryImage.getLayoutParams().height = (int) (128 * density);
            }
        }else{
            // On phones in portrait, the sizes follow the display width. With a width of 1080 px
            // the top section is 972 px tall and the image is 356 px square.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(selectedCategory.getIsPhonePortrait()==0 && selectedCategory.getSubType().equalsIgnoreCase("plugin")){
                    rotateDeviceImage.setImageResource(R.drawable.rotate_landscape);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                }else{
                    rotateDeviceLayout.setVisibility(View.GONE);
                    zipTopSection.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.9);
                    categoryImage.getLayoutParams().width = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.33);
                    categoryImage.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth()*0.33);
                }
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // On phones in landscape, the top section is 60% of the height, the image is 64dp
                // square and the border is 2 units scaled by density. While the rotate prompt
                // shows, the sizes are left unchanged.
                if(selectedCategory.getIsPhoneLandscape()==0 && selectedCategory.getSubType().equalsIgnoreCase("plugin")){
                    rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                }else{
                    rotateDeviceLayout.setVisibility(View.GONE);
                    float density = getResources().getDisplayMetrics().density;
                    zipTopSection.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.6);
                    categoryImage.getLayoutParams().width = (int) (64 * density);
                    categoryImage.getLayoutParams().height = (int) (64 * density);
                    categoryImage.setBorderWidth(AppUtils.scaleByDensity(getApplicationContext(),2));
                }
            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The receiver is registered on every resume and unregistered only in onDestroy.
            AppUtils.initDataManager();
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            filter.addAction("action_refreshing_access_token_done");
            filter.addAction("action_download_images");
            filter.addAction("action_knowledge_base_finished");
            filter.addAction("action_offline");
            filter.addAction("action_timedout");
            filter.addAction("action_update_finished");
            filter.addAction("action_app_meta_finished");
            filter.addAction("action_mpin_authentication_done");

            AppUtils.registerReceiver(this, filter, receiver);

            // Pause and resume information is restored only when a user id exists for this
            // account.
            if (userId != null && userId.length() > 0) {
                prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
                AppUtils.resumeAppFromPreferences(this, prefs);
            }

            // On the link route, the user id is read again from the database. With no user,
            // TestimonialNew is started instead of contacting the target app.
            if (AppConfig.isRefreshing) {
                //Get userId from DB
                userId = DBManager.getInstance().getUserId(accountId);

                if (userId != null && userId.length() > 0) {
                    sendDataToNativeApp();
                } else {
                    startActivity(new Intent(this, TestimonialNew.class));
                }
            } else {
                sendDataToNativeApp();
            }

        } catch (Exception e) {
            logError(e, "onResume");
        }
    }
    @Override
    public void onBackPressed() {

        // Removes the pending poll so that it cannot launch the target after the user has backed
        // out.
        handler.removeCallbacks(timeoutTask);
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        AppUtils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        AppUtils.unregisterReceiver(this, receiver);
        // Stops the three-second polling chain so that it does not keep posting after the activity
        // is destroyed.
        handler.removeCallbacks(timeoutTask);
        super.onDestroy();
    }
    /*
    * The method sendDataToNativeApp() shows the native app's name and icon,
    * reads the saved access token and its expiry from db, refreshes the token when it is about to expire
    * and otherwise opens the native app.
    *
    * */

    private void sendDataToNativeApp() {
        try {
            // The authenticating panel stays visible while the token is checked or refreshed.
            authenticatingLayout.setVisibility(View.VISIBLE);

            //Setting the nativeAppNameText and its icon

            for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {
                // Finds the category whose designation, normalized with "://", equals scheme
                // ignoring case, and shows its name and logo as the target app.
                String schemeFromDatabase  = AppState.getInstance().metaInfo.getActionarray().get(i).getDesignation();
                if(!schemeFromDatabase.contains("://")){
                    schemeFromDatabase = schemeFromDatabase+ "://";
                }
                if (schemeFromDatabase.equalsIgnoreCase(scheme)) {
                    CategoryVO nativeAppCatvo = AppState.getInstance().metaInfo.getActionarray().get(i);
                    nativeAppNameText.setText(AppUtils.decodeUnicodeEscapes(nativeAppCatvo.getName()));
                    imageLoader.loadImage(
                            nativeAppLogo, AppUtils.getFileNameFromUrl(nativeAppCatvo.getImageUrl()),
                            nativeAppCatvo.getImageUrl(), 0, 0, 292, true,
                            R.drawable.categoryimage, true);
                    break;
                }
            }
            // The token and its lifetime are read per account from the local database.
            accessToken = DBManager.getAccessToken(accountId);
            tokenExpiry = DBManager.getInstance().getTokenExpiresInMinutes(accountId);


            // A null token or one shorter than 10 characters skips the whole step, so nothing is
            // launched. launchNativeApp takes the token's first 10 characters.
            if (accessToken != null && accessToken.length() >= 10) {
                savedAccessToken = DBManager.getInstance().getTokenSavedAt(accountId);
                // Age is computed by integer division: 754,000 ms elapsed gives 754 seconds, which
                // is 12 minutes.
                tokenAgeMinutes = AppUtils.getElapsedMillisSince(this.getApplicationContext(), savedAccessToken) / 1000 / 60;

                AppUtils.logMessage("e", "Token Saved in Database", DBManager.getInstance().getTokenSavedAt(accountId) + " " + tokenAgeMinutes.toString());

                // Refreshes when five minutes or less remain. With an expiry of 60, an age of 56
                // leaves 4 and triggers a refresh, while an age of 50 leaves 10 and continues.
                if (tokenExpiry - tokenAgeMinutes <= 5) {
                    if (AppUtils.isOnline(this)) {
                        AppUtils.logMessage("e", "Inside " + "Splash Screen", "Refreshing Access Token");
                        // hasPendingUpdate stays true until the refresh-done broadcast clears it,
                        // and the poll in startTokenRefreshWait will not launch while it is set.
                        AppConfig.hasPendingUpdate = true;
                        tokenRefresher.refreshToken(this.getApplicationContext(), true);
                    } else {
                        // Offline with a stale token: Retry asks for a refresh and closes the
                        // dialog, and Cancel closes both the dialog and this screen.
                        String message = this.getResources().getString(R.string.no_connectivity);
                        String title = this.getResources().getString(R.string.msgbox_title_Info);
                        String positiveButtonString = this.getResources().getString(R.string.retry);
                        String negativeButtonString = this.getResources().getString(R.string.cancel);

                        final MessageDialog messageDialog = new

                                MessageDialog(this);

                        int screen_width = getWindowManager().getDefaultDisplay().getWidth();
                        int screen_height = getWindowManager().getDefaultDisplay().getHeight();
                        messageDialog.showDialog(positiveButtonString, negativeButtonString, message, title, false);
                        messageDialog.primaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tokenRefresher.refreshToken(getApplicationContext(), true);
                                messageDialog.dismiss();
                            }
                        });
                        messageDialog.secondaryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                messageDialog.dismiss();
                                NativeAppConnect.this.finish();
                            }
                        });

                    }
                } else {
                    // In-app route: launch and finish. If no installed app handles the scheme,
                    // ActivityNotFoundException keeps the screen open and reveals the download
                    // section.
                    if (dronaToNative) {
                        try {
                            launchNativeApp();
                            this.finish();
                        } catch (ActivityNotFoundException e) {
                            downloadAppSection.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Link route: with a connection, wait for the refresh and updates;
                        // offline, open at once with the stored token. When isRefreshing is false
                        // nothing happens here.
                        if (AppConfig.isRefreshing) {
                            if (AppUtils.isOnline(this)) {
                                startTokenRefreshWait();
                            } else {
                                //Handle offline launch
                                findAndOpenCategory();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logError(e, "sendDataToNativeApp");
        }
    }
    private void findAndOpenCategory() {
        // validScheme is set false on every non-matching entry and true on the match, which also
        // ends the loop. So after the loop it is true only if some designation matched, or if the
        // action list is empty, in which case it keeps its earlier value.
        for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {
            String schemeFromDatabase  = AppState.getInstance().metaInfo.getActionarray().get(i).getDesignation();
            if(!schemeFromDatabase.contains("://")){
                schemeFromDatabase = schemeFromDatabase+ "://";
            }
            if (schemeFromDatabase.equalsIgnoreCase(scheme)) {
                validScheme = true;
                // Records the category access for the matching category id before launching the
                // target.
                AppUtils.startContentTask(this, "categoryAccessed", "",
                        "GetCategoryContent.aspx", "0",
                        AppState.getInstance().metaInfo
                                .getActionarray().get(i)
                                .getCategoryId());

                // Clearing isRefreshing ends the link route, so later refresh broadcasts do not
                // start another wait.
                AppConfig.isRefreshing = false;
                try {
                    launchNativeApp();
                    this.finish();
                } catch (ActivityNotFoundException e) {
                    downloadAppSection.setVisibility(View.VISIBLE);
                }
                break;
            } else {
                AppConfig.isRefreshing = false;
                validScheme = false;
            }
        }
        // No listed category uses this scheme, so the user is told the app is not valid and the
        // screen closes.
        if (!validScheme) {
            Toast.makeText(this, getResources().getString(R.string.not_valid_app), Toast.LENGTH_LONG).show();
            this.finish();

        }
    }
    /*
    * The method startTokenRefreshWait() requests the knowledge base and the app meta,
    * then checks every 3 seconds until the token refresh and both updates are finished
    * before opening the category.
    * */

    final void startTokenRefreshWait() {
        // Keep waiting until the token refresh and the updates are done
        handler.removeCallbacks(timeoutTask);
        // Each run launches only after the token refresh has finished (hasPendingUpdate false),
        // the content update has reported (isLoggedIn) and the app meta has reported (isSyncing).
        // Otherwise it re-posts itself after three seconds, with no retry limit.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                if (!AppConfig.hasPendingUpdate && AppConfig.isLoggedIn && AppConfig.isSyncing) {
                    findAndOpenCategory();
                } else {
                    handler.postDelayed(timeoutTask, 3 * 1000);
                }
            }
        };
        // The first check runs three seconds from now. The two requests sent next produce the
        // broadcasts that set isLoggedIn and isSyncing in ActionReceiver.
        handler.postDelayed(timeoutTask, 3 * 1000);
        tokenRefresher.hitKnowledgeBase(this);
        tokenRefresher.hitAppMeta(this);
    }
    /*
    * The Method launchNativeApp() opens the native app through its scheme.
    * The nonce attribute contains the first 10 characters of the access token
    * and the uid attribute contains the UserId
    *
    * */

    final void launchNativeApp() {
        // Launches only schemes that match a listed category designation.
        if (!isListedScheme(scheme)) {
            Toast.makeText(this, getResources().getString(R.string.not_valid_app), Toast.LENGTH_LONG).show();
            return;
        }
        DBManager.getInstance();
        String accessTokentoSend = DBManager.getAccessToken(accountId);
        userId = DBManager.getInstance().getUserId(accountId);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        String launchScheme;
        if (scheme.contains("?")) {
            launchScheme = scheme + "&";
        } else {
            launchScheme = scheme + "?";
        }

        // substring(0, 10) throws if the stored token is shorter than 10 characters, and
        // ActivityNotFoundException from startActivity reaches the caller, which shows the
        // download section.
        intent.setData(Uri.parse(launchScheme + "nonce=" + accessTokentoSend.substring(0, 10) + "&uid=" + userId));
        startActivity(intent);
    }


    /**
     * Returns true when value equals, ignoring case, any non-null category designation after "://"
     * is added to it. A null value or an empty list gives false.
     */
    private boolean isListedScheme(String value) {
        if (value == null) {
            return false;
        }
        for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {
            String schemeFromDatabase = AppState.getInstance().metaInfo.getActionarray().get(i).getDesignation();
            if (schemeFromDatabase == null) {
                continue;
            }
            if (!schemeFromDatabase.contains("://")) {
                schemeFromDatabase = schemeFromDatabase + "://";
            }
            if (schemeFromDatabase.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static void logError(Exception e, String method) {
        // Sends the exception to the shared logger with the method name and this class name as
        // context.
        AppUtils.logException(e, method, "NativeAppConnect");
    }

    final class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.logMessage("e", "Received Action " + "Splash:", intent.getAction());
            if (intent.getAction().equals("finish_all_activities_close_app"))
                NativeAppConnect.this.finish();
            // After a refresh, the pending flag is cleared and the same branching as
            // sendDataToNativeApp's fresh-token path runs.
            if (intent.getAction().equals("action_refreshing_access_token_done")) {
                AppConfig.hasPendingUpdate = false;
                if (dronaToNative) {
                    try {
                        launchNativeApp();
                        NativeAppConnect.this.finish();
                    } catch (ActivityNotFoundException e) {
                        downloadAppSection.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (AppConfig.isRefreshing) {
                        if (AppUtils.isOnline(NativeAppConnect.this)) {
                            startTokenRefreshWait();
                        } else {
                            //Handle offline launch
                            findAndOpenCategory();

                        }
                    }
                }
            }
            // Any of these five actions, including offline and timed out, sets isLoggedIn, so a
            // failed content update still lets the polling wait finish.
            if (intent.getAction().equals("action_update_finished")
                    || intent.getAction().equals(
                    "action_download_images")
                    || intent.getAction().equals("action_offline")
                    || intent.getAction().equals("action_timedout")
                    || intent.getAction().equals(
                    "action_knowledge_base_finished")) {
                AppUtils.logMessage("e", "Inside " + "Splash Screen", "Grid Update finished");
                AppConfig.isLoggedIn = true;
            }
            // The app meta reply sets isSyncing, which is the last flag the polling wait checks.
            if (intent.getAction().equals("action_app_meta_finished")) {
                AppUtils.logMessage("e", "Inside " + "Splash Screen", "Meta Update finished");
                AppConfig.isSyncing = true;
            }


            // After MPIN authentication, the whole token check and launch flow runs again.
            if (intent.getAction().equals("action_mpin_authentication_done")) {
                sendDataToNativeApp();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aboutThisAppButton:
                // Opens the category's native download URL in whatever app handles VIEW for it,
                // usually a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(selectedCategory.getNativeDownloadURL()));
                startActivity(browserIntent);
                break;
        }
    }
}
