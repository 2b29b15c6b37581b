/*
 * Shows one action-button category in a Cordova web view, either as a remote page or as a locally
 * stored HTML package. onCreate calls initViews, which reads the launch extras and finds the
 * category in the shared metadata. It then takes one path: load a remote URL, open an already
 * extracted package, offer an upgrade, queue a package download, or unzip a downloaded archive
 * with UnzipTask. Download progress and completion arrive through the FileDownloadListener
 * callbacks and through ActionReceiver broadcasts, and both lead to finishDownloadAndUnzip, which
 * checks the archive, updates the metadata and starts extraction. The activity is also the
 * CordovaInterface that routes activity and permission results to the plugin that asked for them.
 * Static fields hold the web view and the current category id so static helpers can fire page
 * events and read notifications for that category.
 */
package com.cysaro.dronalite.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.AppNotificationVO;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelez.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.chromium.base.CommandLine;
import org.json.JSONObject;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

import org.cryptonode.jncryptor.AES256JNCryptor;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import unnamed.SingleButtonAlertDialog;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.DatabaseHelper;
import unnamed.DBManager;
import unnamed.FileUtils;
import unnamed.WatchEventBuilder;
import unnamed.AppState;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import unnamed.AppUtils;
import unnamed.UserAgentUtils;
import unnamed.AppConfig;
import unnamed.HeightAnimation;
import unnamed.FileDownloadListener;
import unnamed.ProxyConnector;
import unnamed.StopWatch;

/**
 * Plays three roles at once: it is the click listener for the buttons wired at the end of
 * initViews, the Cordova host that plugins call for activities, permissions and threads, and the
 * listener passed to AppUtils.queueDownload.
 */
public class ActionButtonWebview extends AbstractAppPauseActivity implements View.OnClickListener, CordovaInterface,
        FileDownloadListener {

    RelativeLayout topBarSection;
    RelativeLayout backSection;

    RelativeLayout zipTopSection;
    RelativeLayout zipDownloadProgressSection;
    RelativeLayout crossWalkWebviewLayout;
    RelativeLayout skipLayout;
    RelativeLayout aboutThisAppLayout;
    RelativeLayout openInWebSection;
    /**
     * Started on every onResume; its elapsed seconds become the time_spent value that onStop
     * posts.
     */
    StopWatch timeTracker;
    LinearLayout bottomBarContainer;
    LinearLayout rotateDeviceLayout;
    FrameLayout zoomBackgroundLayout;
    ImageButton previousButton, nextButton;
    ImageView blurBackgroundImage;
    private ImageThumbLayout logoLayout;
    private CircleImageView categoryImage;
    private ImageView rotateDeviceImage;
    private AppVO appVO;
    TextView categoryNameLabel, statusInfoText;
    TextView topBarProgressPercentage, percentageText, categoryNameText;
    TextView aboutThisAppButton;
    TextView zipDownloadDescription;
    TextView notifyDownloadText;
    TextView backToHomeButton, skipDownloadButton;

    ProgressBar progressBar;
    ProgressBar zipProgressBar;

    public Typeface robotoLightFont;
    public Typeface robotoCondensedLightFont;
    public Typeface boldCondensedFont;
    public Typeface robotoThinFont;

    /**
     * Stays true for two seconds after a first back press; a second press inside that window
     * really leaves the screen.
     */
    boolean backPressedOnce = false;
    /**
     * Set in initViews to 8 percent of the display height, truncated to an int; for example, a
     * 1920 px tall display gives 0.08 × 1920 = 153.6, stored as 153.
     */
    int topBarHeight = 0;
    /**
     * Simulated page-load percentage; progressRunnable advances it and PageChromeClient resets it
     * to 0 whenever a page starts loading.
     */
    int progress = 0;
    /**
     * Page or package download address from the launch extras; it is later rewritten for PDFs, and
     * it is what the "open in web" button opens.
     */
    String url = "";
    /**
     * Category id without the "cat" prefix; "cat" + catId is the key used for downloads, database
     * records, the zip file name and AppUtils.cachedStatus.
     */
    String catId = "";
    /**
     * Filled only when the launched category is a "folderview" container, and holds that
     * container's id after catId switches to the child.
     */
    String parentCategoryId = "";
    String folderCategoryId = "";
    boolean finishOnResume;
    /**
     * True until the first onResume finishes, so finishOnResume can only close the screen on a
     * later resume, never on the first one.
     */
    boolean isNewLaunch;
    Boolean finishOnResumeFlag = false;
    /**
     * Once true, progressRunnable moves the bar 10 points per tick instead of 2.
     */
    Boolean pageLoadStopped = false;
    /**
     * Set when the screen was opened from a zip-download notification; the confirmed back press
     * then goes to the home grid instead of just popping this screen.
     */
    Boolean isFromLocalNotification = false;
    Intent gridIntent;

    /**
     * Passed to Chromium's CommandLine the first time loadPage runs, and only if it is not yet
     * initialized.
     */
    static final String[] chromiumArgs = { "Xwalk", "--disable-pull-to-refresh-effect" };

    /**
     * Handed to Cordova plugins through getThreadPool for background work.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    protected CordovaPlugin activityResultCallback; // The one that results will
    // be sent to
    protected boolean wasPluginLaunchAllowed;
    protected boolean pluginLaunchAllowed = true;
    /**
     * Static, so the static fireDocumentEvent can reach it; each instance replaces it in initViews
     * with its own layout's view.
     */
    static CordovaWebView webView;
    SharedPreferences prefs;

    /**
     * When non-empty, loadPage appends this id to the URL instead of the user id.
     */
    static String notificationId = "";
    /**
     * Read by the static notification helpers to decide which category's notifications belong to
     * the page now shown.
     */
    static String currentCategoryId = "";

    private static final String TAG = ActionButtonWebview.class.getSimpleName();
    /**
     * Broadcast action that makes ActionReceiver hide the download views and finish the unzip
     * while this screen is on top.
     */
    public static final String Action_Start_Unzip_Package = "Action_Start_Unzip_Package";

    /**
     * Reposts itself on progressHandler every 300 ms to drive the simulated top progress bar.
     */
    Runnable progressRunnable;
    Handler progressHandler;

    private ClipboardManager clipboardManager;
    private ClipboardManager.OnPrimaryClipChangedListener
            clipChangeListener;

    /**
     * Makes finishDownloadAndUnzip run its body at most once per activity instance, since the
     * download callback, the progress broadcast and the unzip broadcast can all reach it.
     */
    private boolean unzipHandled;
    private boolean showTnc;
    /**
     * When true (from the "is_opening_content" extra), onStop sends a watched event for dataVO
     * instead of a time-spent report, unless the user asked to exit.
     */
    private boolean isOpeningContent;

    /**
     * UnzipTask only does work when its action equals this value, compared without regard to case.
     */
    private final String unzipAction = "unzip";
    private ActionReceiver actionReceiver;

    /**
     * Starts as an empty CategoryVO so that, when no metadata entry matches catId, later getters
     * run on this default instead of on null.
     */
    private CategoryVO category = new CategoryVO();
    /**
     * Set in finishDownloadAndUnzip to the metadata entry whose id equals parentCategoryId, and
     * reused later there to shape the notification bundle.
     */
    private CategoryVO folderCategory = null;
    private boolean isLocalView = false;
    /**
     * The default depends on the branch in initViews: false for a local package and true for a
     * remote URL when the extra is absent.
     */
    private boolean openInBrowser = false;
    private DataVO dataVO = new DataVO();
    /**
     * Set by the back key and the back section; onStop then reports time spent rather than a
     * watched event.
     */
    private boolean exitRequested = false;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        timeTracker = new StopWatch();
        setContentView(R.layout.action_button_webview);
        // Called only for its side effect; the returned helper is not stored.
        DatabaseHelper.getInstance(ActionButtonWebview.this);

        actionReceiver = new ActionReceiver();
        finishOnResume = false;
        isNewLaunch = true;
        unzipHandled = false;

        // Stores the launch time only when no earlier screen has set it, so the first value is
        // kept; onStop passes it to the watched event.
        if (VideoScreenActivity.launchTimeMillis == 0L) {
            VideoScreenActivity.launchTimeMillis = System.currentTimeMillis();
        }

        gridIntent = new Intent(ActionButtonWebview.this, GridActivity.class);

        try {
            // Makes sure the metadata is filled before it is read here and before initViews
            // searches its action array.
            AppUtils.fillMetaVoIfEmpty();
            appVO = AppState.getInstance().metaInfo.getApplicationVO();
            initViews();

            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                // The extra key is read exactly as the sender spells it; a different spelling
                // would always give false.
                boolean isZipFromNotification = bundle.getBoolean("isFromLocalZipNotificaiton", false);

                // Opening from a zip notification marks the pending zip notifications as clicked
                // and makes the confirmed back press go home.
                if (isZipFromNotification) {
                    DBManager.getInstance().markPendingZipNotificationsClicked();
                    isFromLocalNotification = true;
                }
            }

            progressHandler = new Handler();
            // Trace: before the page stops loading, progress grows by 2 every 300 ms, so it
            // reaches 100 after 50 ticks, about 15 seconds; after the stop it grows by 10 per
            // tick. The bar is hidden once progress passes 100, but the runnable keeps reposting
            // itself.
            progressRunnable = new Runnable() {
                @Override
                public void run() {

                    if (pageLoadStopped) {
                        progress += 10;
                    } else {
                        progress += 2;
                    }

                    progressBar.setProgress(progress);
                    if (progress > 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Start next iteration.
                    progressHandler.postDelayed(this, 300);
                }
            };

            // category has already been resolved by initViews, so this reads the launched
            // category's own disable-copy flag.
            if (category.isDisableCopy()) {

                clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                // On every clipboard change the clip is replaced with an empty plain-text clip, so
                // nothing copied from the page stays on the clipboard.
                clipChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {

                    @Override
                    public void onPrimaryClipChanged() {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
                    }
                };

                clipboardManager.addPrimaryClipChangedListener(clipChangeListener);
            }
        } catch (Exception e) {
            // Any failure during setup is only logged; the activity stays open with whatever views
            // were prepared.
            AppUtils.logException(e, "onCreate", TAG);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Restarts the time tracker on every resume; onStop reads the elapsed seconds from it.
        timeTracker.start();
        AppUtils.initDataManager();

        // The user id is set to the prefixed category key, for example "cat42" for catId "42".
        AppConfig.setUserId("cat" + catId);
        prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        AppUtils.resumeAppFromPreferences(ActionButtonWebview.this, prefs);

        try {
            // Registered on each resume with priority 1 for the four actions that ActionReceiver
            // handles; onDestroy unregisters it.
            IntentFilter iff = new IntentFilter();
            iff.setPriority(1);
            iff.addAction("finish_all_activities_close_app");
            iff.addAction("action_progress_update");
            iff.addAction(Action_Start_Unzip_Package);
            iff.addAction("clear_cookies");

            AppUtils.registerReceiver(this, iff, actionReceiver);
        } catch (Exception e) {
            AppUtils.logException(e, "registerLocalBroadCastManager", TAG);
        }

        super.onResume();

        // finishOnResume only closes the screen on a resume after the first one, because
        // isNewLaunch is still true during the first resume.
        if (finishOnResume && !isNewLaunch) {
            finish();
        }

        isNewLaunch = false;

        // Resumes the web view's timers and page, matching the pause done in onPause.
        if (webView != null) {
            webView.resumeTimers();
            webView.onShow();

            String userAgentSuffix = UserAgentUtils.getUserAgent(this);
            // The suffix is appended only when the user-agent string does not already end with it,
            // so repeated resumes do not stack copies of it.
            if (!webView.getUserAgentString().endsWith(userAgentSuffix)) {
                webView.setUserAgentString(webView.getUserAgentString() + userAgentSuffix);
            }
        }
    }

    @Override
    protected void onPause() {
        // Reports the time spent before the superclass pause runs.
        AppUtils.sendTimeSpentOnScreenSleep(this);
        super.onPause();

        // Pauses the web view's JavaScript timers and hides the page while the screen is not in
        // front.
        if (webView != null) {
            webView.pauseTimers();
            webView.onHide();
        }
    }

    @Override
    protected void onStop() {

        try {
            if (timeTracker != null) {
                // Content opened from a list sends a watched event for dataVO; all other stops,
                // including any stop after the user asked to exit, post a time-spent report
                // instead.
                if (isOpeningContent && !exitRequested) {
                    AppUtils.runJsonSyncTask(this,
                            WatchEventBuilder.getInstance().buildWatchedEvent(dataVO.getCid(), dataVO, 1,
                                    this, VideoScreenActivity.launchTimeMillis));
                } else {
                    // Elapsed whole seconds since the last start, sent as a string.
                    String timeInterval = String.valueOf(timeTracker.getElapsedSeconds());
                    JSONObject postData = new JSONObject();
                    JSONObject data = new JSONObject();
                    data.put("uid", DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(
                            getApplicationContext())));
                    data.put("time_spent", timeInterval);
                    data.put("ab_id", catId);

                    // A null, empty or literal "null" zip version is sent as an empty
                    // plugin_version.
                    if (category.getZipVersionCode() == null || category.getZipVersionCode().equalsIgnoreCase("")
                            || category.getZipVersionCode().equalsIgnoreCase("null")) {
                        data.put("plugin_version", "");

                    } else {

                        data.put("plugin_version", category.getZipVersionCode());
                    }

                    // Resulting payload shape:
                    // {"type":"actionButton","data":{"uid":…,"time_spent":…,"ab_id":catId,"plugin_version":…}},
                    // sent to the TimeSpent.aspx endpoint.
                    postData.put("type", "actionButton");
                    postData.put("data", data);
                    ProxyConnector jsonServices = new ProxyConnector(getApplicationContext());
                    jsonServices.sendServerRequest(getApplicationContext(), postData.toString(), "TimeSpent.aspx",
                            false);
                    // The tracker is stopped only on this path; the watched-event path leaves it
                    // running until the next start.
                    timeTracker.stop();
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, "stopActionButtonTimer", TAG);
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Moves the current status (such as "cat42") into lastError and then clears it, so a later
        // screen does not see this category as active.
        AppUtils.lastError = AppUtils.cachedStatus;
        AppUtils.cachedStatus = "";
        AppUtils.unregisterReceiver(this, actionReceiver);

        super.onDestroy();
        // The web view is destroyed after the superclass teardown; the static reference still
        // points to it afterwards.
        if (webView != null) {
            webView.onDestroy();
        }

        // Removes the clipboard listener that onCreate added only for disable-copy categories.
        if (category.isDisableCopy() && clipboardManager != null && clipChangeListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipChangeListener);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the package-screen sizes and the rotate hint for the new orientation.
        adjustLayoutForOrientation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {

            // Sends the result to the plugin that last asked for permissions; unlike
            // onActivityResult, the callback is not cleared here.
            CordovaPlugin plugin = activityResultCallback;
            if (plugin != null) {
                AppUtils.logMessage("d", "ActionButton", "We have a callback to send this result to");
                plugin.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            AppUtils.logException(e, "onRequestPermissionsResult", TAG);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @SuppressLint("NewApi")
    @TargetApi(11)
    private void initViews() {
        // Loads the fonts from assets; they are applied to the labels near the end of this method.
        robotoLightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        robotoThinFont = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
        robotoCondensedLightFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
        boldCondensedFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        // getHeight is the display height in pixels at this moment; see the field for a worked
        // value.
        topBarHeight = (int) (0.08 * getWindowManager().getDefaultDisplay().getHeight());

        progressBar = (ProgressBar) findViewById(R.id.progress);
        zipProgressBar = (ProgressBar) findViewById(R.id.zipProgressBar);
        backSection = (RelativeLayout) findViewById(R.id.backSection);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        zipTopSection = (RelativeLayout) findViewById(R.id.zipTopSection);
        zipDownloadProgressSection = (RelativeLayout) findViewById(R.id.zipDownloadProgressSection);
        crossWalkWebviewLayout = (RelativeLayout) findViewById(R.id.crossWalkWebviewLayout);
        skipLayout = (RelativeLayout) findViewById(R.id.skipLayout);
        aboutThisAppLayout = (RelativeLayout) findViewById(R.id.aboutThisAppLayout);
        openInWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);

        categoryNameLabel = (TextView) findViewById(R.id.categoryname);
        statusInfoText = (TextView) findViewById(R.id.tv_status_info);
        topBarProgressPercentage = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
        percentageText = (TextView) findViewById(R.id.txtPercentage);
        categoryNameText = (TextView) findViewById(R.id.txtCategoryName);
        aboutThisAppButton = (TextView) findViewById(R.id.aboutThisAppButton);
        zipDownloadDescription = (TextView) findViewById(R.id.zipDownloadDesciption);
        notifyDownloadText = (TextView) findViewById(R.id.notifyDownloadTextview);
        backToHomeButton = (TextView) findViewById(R.id.backToHomeButton);
        skipDownloadButton = (TextView) findViewById(R.id.skipDownloadButton);
        logoLayout = (ImageThumbLayout) findViewById(R.id.logo);
        categoryImage = (CircleImageView) findViewById(R.id.categoryImage);
        bottomBarContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
        rotateDeviceLayout = (LinearLayout) findViewById(R.id.rotate_device_layout);
        previousButton = (ImageButton) findViewById(R.id.btnPrevious);
        nextButton = (ImageButton) findViewById(R.id.btnNext);
        zoomBackgroundLayout = (FrameLayout) findViewById(R.id.zoomBackgroundImage);
        blurBackgroundImage = (ImageView) findViewById(R.id.blurCategoryBackgroundImage);
        // Assigns the static web view, replacing any reference left by an earlier instance.
        webView = (CordovaWebView) findViewById(R.id.cordova_webview);
        rotateDeviceImage = (ImageView) findViewById(R.id.rotate_device_image);

        categoryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        showTnc = getIntent().getBooleanExtra("tnc", false);

        // Without extras this whole block is skipped, and the styling below runs with the default
        // empty category.
        if (getIntent() != null && getIntent().getExtras() != null) {
            try {
                categoryNameLabel.setText(getIntent().getExtras().getString("title"));

                // A missing "notid" extra resets the static id to empty, so an id from an earlier
                // launch is not reused.
                if (getIntent().getExtras().getString("notid") != null) {
                    notificationId = getIntent().getExtras().getString("notid");
                } else {
                    notificationId = "";
                }

                // Local-view branch: the content is a downloadable HTML package stored under the
                // app's files directory.
                if (getIntent().getExtras().getBoolean("isLocalView", false)) {
                    openInBrowser = getIntent().getExtras().getBoolean("isOpenInBrowser", false);
                    isLocalView = true;
                    // A local view needs a non-empty download URL; otherwise the toast at the end
                    // of this branch is shown and nothing loads.
                    if (getIntent().getExtras().getString("url") != null
                            && !getIntent().getExtras().getString("url").equals("")) {

                        url = getIntent().getExtras().getString("url");
                        catId = getIntent().getExtras().getString("catId");

                        if (getIntent().getExtras().getString("folderCategoryId") != null
                                && !getIntent().getExtras().getString("folderCategoryId").equals("")) {
                            folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
                        }

                        currentCategoryId = catId;
                        AppUtils.cachedStatus = "cat" + catId;

                        AppUtils.logMessage("e", "Action Webview id:", catId);

                        // Linear search of the top-level categories by id; the first match wins,
                        // and when nothing matches the empty default category stays.
                        for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {
                            if (AppState.getInstance().metaInfo.getActionarray().get(i).getCategoryId().equals(catId)) {
                                category = AppState.getInstance().metaInfo.getActionarray().get(i);
                                break;
                            }
                        }

                        // Runs after the lookup so the category's own screenshot flag is the one
                        // checked.
                        disableScreenshotIfNeeded();

                        // A "folderview" container is replaced by its child whose id equals
                        // folderCategoryId, and catId switches to that child; if no child matches,
                        // the container stays as the category.
                        if (category.getDescription().equalsIgnoreCase("folderview")) {
                            parentCategoryId = catId;
                            for (int i = 0; i < category.getActionarray().size(); i++) {
                                if (category.getActionarray().get(i).getCategoryId().equals(folderCategoryId)) {
                                    category = category.getActionarray().get(i);
                                    catId = folderCategoryId;
                                    AppUtils.cachedStatus = "cat" + catId;
                                    break;
                                }
                            }
                        }

                        categoryNameText.setText(category.getName());

                        if (category.getImage_path() != null) {
                            File catImage = new File(category.getImage_path());
                            BitmapFactory.decodeResource(getResources(), R.drawable.categoryimage);

                            // A cached image file is used directly: the foreground copy is scaled
                            // by 1.2 (200×150 becomes 240×180) and the unscaled bitmap is blurred
                            // for the background.
                            if (catImage.exists()) {
                                Bitmap myBitmap = AppUtils.loadBitmap(catImage);
                                Bitmap roundedCatImageBitmap = AppUtils.scaleBitmap(myBitmap,
                                        (int) (myBitmap.getWidth() * 1.2), (int) (myBitmap.getHeight() * 1.2));
                                blurBackgroundImage.setImageBitmap(AppUtils.blurBitmap(getApplicationContext(), myBitmap));
                                categoryImage.setImageBitmap(roundedCatImageBitmap);
                            } else {

                                // Without a cached file, the image is fetched from its URL as a
                                // bitmap and handled the same way once it is ready.
                                DrawableTypeRequest<String> request = Glide.with(this).load(category.getImageUrl());
                                request.asBitmap()
                                        .into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap data, GlideAnimation<? super Bitmap> status) {

                                        Bitmap myBitmap = (Bitmap) data;
                                        Bitmap roundedCatImageBitmap = AppUtils.scaleBitmap(myBitmap,
                                                (int) (myBitmap.getWidth() * 1.2),
                                                (int) (myBitmap.getHeight() * 1.2));

                                        blurBackgroundImage.setImageBitmap(AppUtils.blurBitmap(getApplicationContext(),
                                                myBitmap));
                                        categoryImage.setImageBitmap(roundedCatImageBitmap);
                                    }
                                });
                            }
                        }

                        // For a new version, the "what's new" text is preferred and the plugin
                        // description is the fallback; otherwise only the plugin description is
                        // used. Empty and literal "null" values are skipped, leaving the layout's
                        // default text.
                        if (category.isNewVersion()) {
                            if ((!category.getWhats_new().equals(""))
                                    && (!category.getWhats_new().equals("null"))
                                    && (!category.getWhats_new().isEmpty())) {
                                zipDownloadDescription.setText(category.getWhats_new());
                            } else if ((!category.getPlugin_description().equals(""))
                                    && (!category.getPlugin_description().equals("null"))
                                    && (!category.getPlugin_description().isEmpty())) {
                                zipDownloadDescription.setText(category.getPlugin_description());
                            }

                        } else if ((!category.getPlugin_description().equals(""))
                                && (!category.getPlugin_description().equals("null"))
                                && (!category.getPlugin_description().isEmpty())) {
                            zipDownloadDescription.setText(category.getPlugin_description());
                        }

                        String oldZipVersionCode = category.getOldZipVersionCode();
                        String currentZipVersionCode = category.getZipVersionCode();

                        // Three possible package locations; for example catId "42", current
                        // version "3" and old version "2" give …/dhq/ZIPS/cat42_3, …/cat42_2 and
                        // …/cat42.
                        File currentPackageFolder = new File(getCurrentZipFolderPath(this, catId,
                                currentZipVersionCode));
                        File oldPackageFolder = new File(getOldZipFolderPath(this, catId, oldZipVersionCode));
                        File packageFolderWithoutVersionCode = new File(getCategoryFolderPath(this, catId));

                        // An existing current-version folder means no download is needed, unless
                        // it is empty, in which case it is deleted and a download is required
                        // again.
                        if (currentPackageFolder.exists()) {
                            category.setDownloadZip(false);
                            File zipDirectory = currentPackageFolder;

                            if (zipDirectory.listFiles().length == 0) {
                                ApplicationController.deleteRecursively(zipDirectory);
                                category.setDownloadZip(true);
                            }
                        }

                        // While a download is pending or the database reports the key as
                        // downloaded, and the device is online, the progress section is shown with
                        // a slow zoom on the background.
                        if ((category.isDownloadZip() || DBManager.getInstance().isVideoDownloaded("cat" + catId))) {

                            if (AppUtils.isOnline(this)) {

                                zipDownloadProgressSection.setVisibility(View.VISIBLE);

                                // Each axis scales to 2× over 24 seconds and repeats 5 times in
                                // reverse, so 6 passes run for 144 seconds in all.
                                if (AppUtils.getSdkVersion() >= 11) {
                                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(zoomBackgroundLayout, "scaleX", 2);
                                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(zoomBackgroundLayout, "scaleY", 2);
                                    scaleX.setDuration(24000);
                                    scaleY.setDuration(24000);
                                    scaleX.setRepeatCount(5);
                                    scaleX.setRepeatMode(ValueAnimator.REVERSE);
                                    scaleY.setRepeatCount(5);
                                    scaleY.setRepeatMode(ValueAnimator.REVERSE);

                                    AnimatorSet scaleDown = new AnimatorSet();
                                    scaleDown.play(scaleX).with(scaleY);

                                    scaleDown.start();
                                }
                            }
                        }

                        // An older package is still on disk, so the user is offered an upgrade:
                        // the "about" button downloads the new one and the skip button opens the
                        // old one.
                        if (category.isDownloadZip() && (oldPackageFolder.exists() || packageFolderWithoutVersionCode.exists())) {
                            zipDownloadProgressSection.setVisibility(View.VISIBLE);
                            percentageText.setTextSize(32);
                            percentageText.setText(getResources().getString(R.string.new_upgrade_available));
                            aboutThisAppLayout.setVisibility(View.VISIBLE);
                            skipLayout.setVisibility(View.VISIBLE);
                        } else if (category.isDownloadZip()) {
                            downloadZipFile();

                        } else if (!DBManager.getInstance().isVideoDownloaded("cat" + catId)) {

                            boolean isOldZipExtracted = false;

                            // Only one folder is tried: if the old folder exists but has no
                            // index.html, the other folders are not checked and the unzip below
                            // runs instead.
                            if (oldPackageFolder.exists()) {
                                File indexfile = new File(oldPackageFolder.getAbsolutePath() + "/index.html");
                                if (indexfile.exists()) {
                                    isOldZipExtracted = true;
                                    loadPage("file:///" + indexfile.getAbsolutePath(), true);
                                }

                            } else if (packageFolderWithoutVersionCode.exists()) {
                                File indexfile = new File(packageFolderWithoutVersionCode.getAbsolutePath()
                                        + "/index.html");
                                if (indexfile.exists()) {
                                    isOldZipExtracted = true;
                                    loadPage("file:///" + indexfile.getAbsolutePath(), true);
                                }

                            } else {

                                File indexfile = new File(currentPackageFolder.getAbsolutePath() + "/index.html");

                                if (indexfile.exists()) {
                                    isOldZipExtracted = true;
                                    loadPage("file:///" + indexfile.getAbsolutePath(), true);
                                }
                            }

                            // No extracted page was found, so the downloaded archive is decrypted
                            // and extracted off the main thread, keyed by "cat" + catId.
                            if (!isOldZipExtracted) {
                                new UnzipTask(ActionButtonWebview.this, unzipAction).executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR, "cat" + catId, "");
                            }
                        }

                        // Sizes the package screen for the current orientation once the category
                        // is known.
                        adjustLayoutForOrientation();
                    } else {
                        Toast.makeText(ActionButtonWebview.this,
                                getResources().getString(R.string.download_url_not_available), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Remote branch: the page is loaded directly from its URL.
                    if (getIntent().getExtras().getString("url") != null
                            && !getIntent().getExtras().getString("url").equals("")) {
                        isLocalView = false;
                        url = getIntent().getExtras().getString("url");
                        catId = getIntent().getExtras().getString("catId");
                        // When opening content, the serialized DataVO extra is kept for the
                        // watched event sent from onStop.
                        isOpeningContent = getIntent().getExtras().getBoolean("is_opening_content", false);

                        if (isOpeningContent) {
                            dataVO = (DataVO) getIntent().getExtras().getSerializable("datavo");
                        }

                        if (getIntent().getExtras().getString("folderCategoryId") != null
                                && !getIntent().getExtras().getString("folderCategoryId").equals("")) {
                            folderCategoryId = getIntent().getExtras().getString("folderCategoryId");
                        }

                        AppUtils.cachedStatus = "cat" + catId;
                        currentCategoryId = catId;
                        // Remote pages show the "open in web" button unless the extra turns it
                        // off.
                        openInBrowser = getIntent().getExtras().getBoolean("isOpenInBrowser", true);
                        for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {
                            if (AppState.getInstance().metaInfo.getActionarray().get(i).getCategoryId().equals(catId)) {
                                category = AppState.getInstance().metaInfo.getActionarray().get(i);
                                break;
                            }
                        }

                        // Same folder descent as the local branch, so catId ends up as the child's
                        // id.
                        if (category.getDescription().equalsIgnoreCase("folderview")) {
                            parentCategoryId = catId;
                            for (int i = 0; i < category.getActionarray().size(); i++) {
                                if (category.getActionarray().get(i).getCategoryId().equals(folderCategoryId)) {
                                    category = category.getActionarray().get(i);
                                    catId = folderCategoryId;
                                    AppUtils.cachedStatus = "cat" + catId;
                                    break;
                                }
                            }
                        }

                        disableScreenshotIfNeeded();

                        if (url.substring(url.lastIndexOf("."), url.length()).equalsIgnoreCase(".pdf")) {
                            url = "http://docs.google.com/viewer?url=" + url;
                        }

                        // Offline devices get only the offline message; nothing is loaded.
                        if (AppUtils.isOnline(ActionButtonWebview.this)) {
                            loadPage(url, false);
                            statusInfoText.setVisibility(View.GONE);
                        } else {
                            statusInfoText.setVisibility(View.VISIBLE);
                            statusInfoText.setText(getResources().getString(R.string.you_are_offline));
                            HeightAnimation anim = new HeightAnimation(statusInfoText, 700, 0);
                            anim.originalHeight = statusInfoText.getHeight();
                            statusInfoText.startAnimation(anim);
                        }
                    } else {
                        // With no URL at all, a dialog is shown and the screen closes when it is
                        // dismissed.
                        AppUtils.showAppNotAvailableDialog(ActionButtonWebview.this, new SingleButtonAlertDialog.DialogCallback() {
                            @Override
                            public void onAction(SingleButtonAlertDialog dlg) {
                                dlg.dismiss();
                                finish();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, "Init", TAG);
            }
        }

        // Runs even without extras, using whichever category was resolved above.
        try {
            // A status-bar visibility of "0" makes the window full screen and hides the action
            // bar; any other value applies the app's status bar color.
            if (category.getStatus_bar_visibility().equalsIgnoreCase("0")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                ActionBar actionBar = getActionBar();

                if (actionBar != null) {
                    actionBar.hide();
                }
            } else {
                AppUtils.applyStatusBarColor(ActionButtonWebview.this);
            }

            // Plugin packages hide the back, open-in-web and history controls and fill the screen
            // with the page.
            if (category.getSubType().equalsIgnoreCase("plugin")) {
                backSection.setVisibility(View.GONE);
                openInWebSection.setVisibility(View.GONE);
                bottomBarContainer.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);

                if (getResources().getBoolean(R.bool.isTablet)) {

                    // The rotate hint is considered only when the category allows at least one
                    // tablet orientation; it then points to the other orientation when the current
                    // one is not allowed.
                    if ((category.getIsTabletLandscape() != 0 || category.getIsTabletPortrait() != 0)) {

                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                                && category.getIsTabletPortrait() == 0) {

                            rotateDeviceImage.setImageResource(R.drawable.rotate_landscape);
                            rotateDeviceLayout.setVisibility(View.VISIBLE);
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                                && category.getIsTabletLandscape() == 0) {

                            rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                            rotateDeviceLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // Phone rule, with the same logic as the tablet one, using the phone orientation
                // flags; here it is not limited to the plugin subtype.
                if ((category.getIsPhonePortrait() != 0 || category.getIsPhoneLandscape() != 0)) {

                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                            && category.getIsPhonePortrait() == 0) {

                        rotateDeviceImage.setImageResource(R.drawable.rotate_landscape);
                        rotateDeviceLayout.setVisibility(View.VISIBLE);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            && category.getIsPhoneLandscape() == 0) {

                        rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                        rotateDeviceLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Hides the browser button when opening in the browser is off for this launch.
            if (!openInBrowser) {
                openInWebSection.setVisibility(View.GONE);
            }

            // From API 21 the window draws its own system bar backgrounds, and a configured color
            // is applied as a tint.
            if (AppUtils.getSdkVersion() >= 21) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                if (!category.getStatus_bar_visibility().equalsIgnoreCase("0")) {
                    if (!category.getStatus_bar_color().equals("")
                            && !category.getStatus_bar_color().equalsIgnoreCase("null")
                            && category.getStatus_bar_color() != null) {
                        if (Build.VERSION.SDK_INT >= 21) {

                            getWindow();
                            SystemBarTintManager tintManager = new SystemBarTintManager(this);
                            tintManager.setStatusBarTintEnabled(true);
                            // The stored color is hex without the hash; for example "FF0000" is
                            // parsed as "#FF0000", and the tint is drawn at 0.4 alpha.
                            tintManager.setTintColor(Color.parseColor("#" + category.getStatus_bar_color()));

                            float alphaValue = Float.parseFloat(".4");
                            tintManager.setTintAlpha(alphaValue);
                        }
                    }
                }
            }

            categoryNameLabel.setTypeface(robotoLightFont);
            statusInfoText.setTypeface(robotoLightFont);
            percentageText.setTypeface(robotoThinFont);
            categoryNameText.setTypeface(robotoLightFont);
            aboutThisAppButton.setTypeface(robotoLightFont);
            zipDownloadDescription.setTypeface(robotoLightFont);
            notifyDownloadText.setTypeface(robotoLightFont);
            backToHomeButton.setTypeface(robotoLightFont);
            skipDownloadButton.setTypeface(robotoLightFont);

            backToHomeButton.setBackgroundResource(R.drawable.button_pressed);
            skipDownloadButton.setBackgroundResource(R.drawable.button_pressed);

            // Each of these views is handled by onClick through its view id.
            backSection.setOnClickListener(this);
            openInWebSection.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            previousButton.setOnClickListener(this);
            backToHomeButton.setOnClickListener(this);
            skipDownloadButton.setOnClickListener(this);
            aboutThisAppButton.setOnClickListener(this);
            // History buttons stay inactive until the first page stops loading, when
            // PageChromeClient enables them as history allows.
            previousButton.setClickable(false);
            nextButton.setClickable(false);

        } catch (Exception e) {
            AppUtils.logException(e, "Init", TAG);
        }
    }

    /**
     * Adds FLAG_SECURE, which blocks screenshots and screen recording of the window, when the
     * category is a plugin with its screenshot flag set or when the whole app has screenshots
     * turned off.
     */
    private void disableScreenshotIfNeeded() {
        try {
            if (category != null && category.getSubType().equalsIgnoreCase("plugin")
                    && category.isDisableScreenshot() == true) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            } else if (appVO != null && appVO.getScreenshot_disabled() == true) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, "checkForDisableScreenshot", TAG);
        }
    }

    /**
     * Sizes the package-download screen and updates the rotate hint for the current orientation;
     * it runs from initViews and again on every configuration change.
     */
    private void adjustLayoutForOrientation() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            float density = getResources().getDisplayMetrics().density;

            // Tablets: the top section takes 60 percent of the display height and the image is 128
            // dp, for example 256 px at density 2.
            zipTopSection.getLayoutParams().height = (int) (0.6 * getWindowManager().getDefaultDisplay().getHeight());
            categoryImage.getLayoutParams().width = (int) (128 * density);
            categoryImage.getLayoutParams().height = (int) (128 * density);

            if ((category.getIsTabletLandscape() != 0 || category.getIsTabletPortrait() != 0)) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        && category.getIsTabletPortrait() == 0 && category.getSubType().equalsIgnoreCase("plugin")) {

                    rotateDeviceImage.setImageResource(R.drawable.rotate_landscape);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && category.getIsTabletLandscape() == 0 && category.getSubType().equalsIgnoreCase("plugin")) {

                    rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                    rotateDeviceLayout.setVisibility(View.VISIBLE);

                } else {
                    rotateDeviceLayout.setVisibility(View.GONE);
                }
            }

        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Phone portrait: the section is 90 percent of the display width and the image a
                // third of it, so a 1080 px wide display gives 972 px and 356 px.
                zipTopSection.getLayoutParams().height = (int) (0.9 * getWindowManager().getDefaultDisplay().getWidth());
                categoryImage.getLayoutParams().width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.33);
                categoryImage.getLayoutParams().height = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.33);

            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                float density = getResources().getDisplayMetrics().density;

                // Phone landscape: 60 percent of the height, a 64 dp image and a 2-unit border
                // scaled by density.
                zipTopSection.getLayoutParams().height = (int) (0.6 * getWindowManager().getDefaultDisplay().getHeight());
                categoryImage.getLayoutParams().width = (int) (64 * density);
                categoryImage.getLayoutParams().height = (int) (64 * density);
                categoryImage.setBorderWidth(AppUtils.scaleByDensity(getApplicationContext(), 2));
            }

            // Unlike the rule in initViews, this one also hides the hint when the current
            // orientation is allowed, so a hint shown earlier is cleared after rotating.
            if ((category.getIsPhonePortrait() != 0 || category.getIsPhoneLandscape() != 0)) {

                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    if (category.getIsPhonePortrait() == 0 && category.getSubType().equalsIgnoreCase("plugin")) {

                        rotateDeviceImage.setImageResource(R.drawable.rotate_landscape);
                        rotateDeviceLayout.setVisibility(View.VISIBLE);
                    } else {
                        rotateDeviceLayout.setVisibility(View.GONE);
                    }

                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    if (category.getIsPhoneLandscape() == 0 && category.getSubType().equalsIgnoreCase("plugin")) {

                        rotateDeviceImage.setImageResource(R.drawable.rotate_potrait);
                        rotateDeviceLayout.setVisibility(View.VISIBLE);
                    } else {
                        rotateDeviceLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press counts as a request to exit, so onStop sends a time-spent report rather
        // than a watched event.
        exitRequested = true;
        if (backPressedOnce) {

            // Screens opened from a zip notification return to the home grid, because there may be
            // no earlier screen to go back to.
            if (isFromLocalNotification) {
                goToHome();
            } else {
                super.onBackPressed();

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
            return;
        }

        backPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT).show();

        // The two-second window after which a single press must be repeated again to leave.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Passes the new intent on to the web view so Cordova plugins can see it.
        if (webView != null)
            webView.onNewIntent(intent);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    private void loadPage(String url, boolean isFromLocal) {
        try {
            AppUtils.logMessage("e", "Action Url:", url);

            // Local files show no top progress bar; remote pages show it while they load.
            if (isFromLocal) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }

            // The notification id takes priority over the user id; exactly one of them is
            // appended.
            if (!notificationId.equals("")) {
                url = AppUtils.appendNotiIdToUrl(url, notificationId);
            } else {
                url = AppUtils.appendUidToUrl(url, ActionButtonWebview.this);
            }

            if (AppUtils.getSdkVersion() >= 8) {

                // Chromium's command line is set up only once per process, before the first load.
                if (!CommandLine.isInitialized()) {
                    CommandLine.init(chromiumArgs);
                }

                if (!url.startsWith("http") && !url.startsWith("file")) {
                    url = "http://" + url;
                }

                webView.loadUrl(url);

                // A new chrome client is installed on each load so that load start and stop events
                // drive the progress bar and the history buttons.
                PageChromeClient pageChromeClient = new PageChromeClient(this, webView);
                webView.setWebChromeClient(pageChromeClient);
            }

        } catch (Exception e) {
            AppUtils.logException(e, "addWebView", TAG);
        }
    }

    @Override
    public void onClick(View sender) {
        int id = sender.getId();
        switch (id) {
            case R.id.backSection:
                exitRequested = true;
                finish();
                break;

            case R.id.open_in_web_section:

                // Opens the url field, which has no user or notification id appended, since
                // loadPage only changes its own copy.
                AppUtils.openUrlInBrowser(url, ActionButtonWebview.this);
                break;

            case R.id.btnPrevious:
                // History moves are guarded so taps at either end of the history do nothing.
                if (webView.canGoBack()) {
                    webView.backHistory();
                }
                break;

            case R.id.btnNext:
                if (webView.canGoForward()) {
                    webView.forwardHistory();
                }
                break;

            case R.id.aboutThisAppButton: {

                // Upgrade chosen: the older package is deleted (the versioned old folder first,
                // else the unversioned one) before the new download is queued, and the prompt is
                // hidden.
                percentageText.setTextSize(40);

                String oldZipVersionCode = category.getOldZipVersionCode();
                File oldPackageFolder = new File(getOldZipFolderPath(this, catId, oldZipVersionCode));
                File packageFolderWithoutVersionCode = new File(getCategoryFolderPath(this, catId));

                if (oldPackageFolder.exists()) {
                    ApplicationController.deleteRecursively(oldPackageFolder);
                } else if (packageFolderWithoutVersionCode.exists()) {
                    ApplicationController.deleteRecursively(packageFolderWithoutVersionCode);
                }

                downloadZipFile();
                aboutThisAppLayout.setVisibility(View.GONE);
                skipLayout.setVisibility(View.GONE);
                break;
            }

            case R.id.skipDownloadButton: {
                // Skip chosen: the upgrade section is hidden and the older package's index.html is
                // opened, using the same folder order as initViews.
                zipDownloadProgressSection.setVisibility(View.GONE);

                try {
                    String cid = catId;
                    String oldZipVersionCode = category.getOldZipVersionCode();
                    File oldPackageFolder = new File(getOldZipFolderPath(this, cid, oldZipVersionCode));
                    File packageFolderWithoutVersionCode = new File(getCategoryFolderPath(this, cid));

                    if (oldPackageFolder.exists()) {
                        File indexfile = new File(oldPackageFolder.getAbsolutePath() + "/index.html");

                        if (indexfile.exists()) {
                            loadPage("file:///" + indexfile.getAbsolutePath(), true);
                        }

                    } else if (packageFolderWithoutVersionCode.exists()) {
                        File indexfile = new File(packageFolderWithoutVersionCode.getAbsolutePath() + "/index.html");

                        if (indexfile.exists()) {
                            loadPage("file:///" + indexfile.getAbsolutePath(), true);
                        }
                    }

                } catch (Exception e) {
                    AppUtils.logException(e, "openOldZipPackage", TAG);
                }

                break;
            }

            case R.id.backToHomeButton:
                goToHome();
                break;

        }
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // Remembers which plugin receives the result and blocks further plugin launches while this
        // activity is open; the previous setting is kept in wasPluginLaunchAllowed.
        activityResultCallback = command;

        wasPluginLaunchAllowed = pluginLaunchAllowed;
        if (command != null) {
            pluginLaunchAllowed = false;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        this.activityResultCallback = plugin;
    }

    /**
     * Cordova messages are not handled here; every message returns null.
     */
    @Override
    public Object onMessage(String arg0, Object arg1) {
        return null;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        AppUtils.logMessage("e", "ActionButton", "Request Permission");
        this.activityResultCallback = plugin;
        ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        AppUtils.logMessage("e", "ActionButton", "Request Permission");
        this.activityResultCallback = plugin;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Runtime permission checks apply only from API 23; on older versions permissions are granted
     * at install, so this returns true.
     */
    @Override
    public boolean hasPermission(String permission) {

        boolean permitted = false;
        if (AppUtils.getSdkVersion() >= 23) {

            permitted = PermissionChecker.checkSelfPermission(ActionButtonWebview.this, permission) == PackageManager.PERMISSION_GRANTED
                    && PermissionChecker.checkSelfPermission(ActionButtonWebview.this, permission) == PackageManager.PERMISSION_GRANTED;

        } else {
            permitted = true;
        }
        return permitted;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every activity result sets the upload flag, whichever plugin or page asked for it.
        AppConfig.isUploading = true;
        super.onActivityResult(requestCode, resultCode, intent);

        // The callback is cleared before it is called, so each plugin gets at most one result per
        // request, and the web view also gets every result.
        CordovaPlugin callback = this.activityResultCallback;
        this.activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Links Crosswalk page-load events to the simulated progress bar, the copy-blocking script and
     * the history buttons.
     */
    protected class PageChromeClient extends CordovaChromeClient {

        public PageChromeClient(CordovaInterface ctx, CordovaWebView app) {
            super(ctx, app);
        }

        @Override
        public void onPageLoadStarted(XWalkView view, String url) {
            super.onPageLoadStarted(view, url);

            // Restarts the simulated progress from zero and starts the 300 ms ticker on each page
            // start.
            progress = 0;
            progressBar.setProgress(progress);
            progressHandler.post(progressRunnable);
        }

        @Override
        public void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
            super.onPageLoadStopped(view, url, status);

            // Switches the ticker to its faster step so the bar soon passes 100 and hides.
            pageLoadStopped = true;

            if (category.isDisableCopy()) {
                // Disable text selection and the copy callout
                view.evaluateJavascript("document.documentElement.style.webkitUserSelect='none';", null);
                view.evaluateJavascript("document.documentElement.style.webkitTouchCallout='none';", null);
                view.evaluateJavascript("window.getSelection().removeAllRanges();", null);
            }

            // Enables and re-icons each history button according to whether the web view can move
            // that way.
            if (webView.canGoForward()) {
                nextButton.setClickable(true);
                nextButton.setImageResource(R.drawable.right_arrow);
            } else {
                nextButton.setClickable(false);
                nextButton.setImageResource(R.drawable.right_arrow_disabled);
            }

            if (webView.canGoBack()) {
                previousButton.setClickable(true);
                previousButton.setImageResource(R.drawable.left_arrow);
            } else {
                previousButton.setClickable(false);
                previousButton.setImageResource(R.drawable.left_arrow_disabled);
            }
        }
    }

    /**
     * Handles the app-wide broadcasts registered in onResume: closing all screens, download
     * progress for this category, and the start of the unzip.
     */
    class ActionReceiver extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(final Context context, final Intent intent) {

            try {
                // Closes this screen when the app asks all activities to close.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equals("clear_cookies")
                        && "com.example.mainapp".equals("com.example.partnerapp")) {

                    AppUtils.logMessage("e", "inside Clear cookies", "init and start seesion");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().removeAllCookies(null);
                    } else {
                        CookieManager.getInstance().removeAllCookie();
                    }

                    AppUtils.logMessage("e", "ActionWebviewButton", "Clear Cookies methos was called");
                } else if (intent.getAction().equals("clear_cookies")
                        && "com.example.mainapp".equals("com.example.partnerapp")) {
                    AppUtils.logMessage("e", "inside Clear cookies", "init and start seesion");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().removeAllCookies(null);
                    } else {
                        CookieManager.getInstance().removeAllCookie();
                    }

                    AppUtils.logMessage("e", "ActionWebviewButton", "Clear Cookies methos was called");
                } else if (intent.getAction().equals("action_progress_update")) {

                    // Progress updates touch views, so they run on the UI thread, and only updates
                    // whose downloadContentCid matches this screen's "cat" + catId are shown.
                    ActionButtonWebview.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (intent.getExtras().getBundle("bundle").getString("downloadContentCid")
                                    .equalsIgnoreCase("cat" + catId)) {
                                intent.getExtras().getBundle("bundle").getInt("action_progress_update");
                                updateDownloadProgress(intent.getExtras().getBundle("bundle")
                                        .getInt("action_progress_update"));
                            }
                        }
                    });
                } else if (intent.getAction().equals(Action_Start_Unzip_Package)) {
                    String cid = intent.getExtras().getBundle("bundle").getString("cid");
                    AppUtils.logMessage("e", "Start_Unzip:", cid);

                    // The unzip starts only when this activity is in front and the broadcast's cid
                    // matches the current status key, for example "cat42".
                    if (AppUtils.getTopActivityClassName(ActionButtonWebview.this.getApplicationContext()).equals(
                            ActionButtonWebview.this.getClass().getName())
                            && cid.equalsIgnoreCase(AppUtils.cachedStatus)) {
                        hideDownloadViews();
                        finishDownloadAndUnzip(true);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, "MyReceiver", TAG);
            }
        }
    }

    /**
     * Finishes a package download: checks the archive against the category checksum, updates the
     * download records and metadata, then unzips it or posts a notification, depending on whether
     * this screen is still showing the category. isForced skips the check that the status key
     * matches.
     */
    private void finishDownloadAndUnzip(boolean isForced) {

        // Guard so that the first caller does the work and later calls do nothing.
        if (!unzipHandled) {
            unzipHandled = true;

            String actionCid = "cat" + catId;
            // Downloaded archive location, for example …/dhq/ZIPS/cat42.zip for catId "42".
            File f = new File(getFilesDir() + "/dhq/ZIPS/" + actionCid + ".zip");
            boolean isDownloadZipCorrect = AppUtils.verifyChecksum(category.getPackage_checksum(), f);

            if (isDownloadZipCorrect) {

                // A verified archive no longer needs its in-progress download record.
                if (DBManager.getInstance().recordExists(actionCid, "video_downloading_table", "_videocid")) {
                    DBManager.getInstance().deleteRecordAndVideo(actionCid, "video_downloading_table", "_videocid");
                }

                AppUtils.sendLocalBroadcast("Update_DownloadMAnager", ActionButtonWebview.this, null);

                // Finds the parent folder entry by parentCategoryId; for a top-level category that
                // id is empty, so usually nothing matches and the top-level branch below runs.
                int index = -1;
                for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {
                    if (AppState.getInstance().metaInfo.getActionarray().get(i).getCategoryId().equals(parentCategoryId)) {
                        folderCategory = AppState.getInstance().metaInfo.getActionarray().get(i);
                        index = i;
                        break;
                    }
                }

                // Inside a folder, the child's download flag is cleared and the parent entry is
                // written back and saved only when the parent was found in the top-level list.
                if (folderCategory != null && folderCategory.getDescription().equalsIgnoreCase("folderview")) {
                    for (int i = 0; i < folderCategory.getActionarray().size(); i++) {
                        if (folderCategory.getActionarray().get(i).getCategoryId().equals(catId)) {
                            folderCategory.getActionarray().get(i).setDownloadZip(false);
                            if (index != -1) {
                                AppState.getInstance().metaInfo.getActionarray().set(index, folderCategory);
                                DBManager.getInstance().saveMetaData(AppState.getInstance().metaInfo);
                                AppState.getInstance().isLocked = true;
                            }
                            break;
                        }
                    }
                } else {
                    // Top-level case: every entry with this id has its flag cleared, and the
                    // metadata is saved after each match.
                    for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {
                        if (AppState.getInstance().metaInfo.getActionarray().get(i).getCategoryId().equals(catId)) {
                            AppState.getInstance().metaInfo.getActionarray().get(i).setDownloadZip(false);
                            DBManager.getInstance().saveMetaData(AppState.getInstance().metaInfo);
                        }

                    }
                }

            } else {
                // On a checksum mismatch the retry count goes up and both the archive and its
                // download record are removed, so a later download starts fresh.
                AppUtils.logMessage("e", "Cheksum is Different", AppUtils.cachedStatus);

                category.setZip_download_count(category.getZip_download_count() + 1);
                if (f.exists()) {
                    ApplicationController.deleteRecursively(f);
                }
                if (DBManager.getInstance().recordExists(actionCid, "video_downloading_table", "_videocid")) {
                    DBManager.getInstance().deleteRecordAndVideo(actionCid, "video_downloading_table", "_videocid");
                }
            }

            // Forced calls unzip as long as this screen is in front; after a mismatch the archive
            // is gone, so UnzipTask gets null and shows the status line.
            if (isForced) {
                if (AppUtils.getTopActivityClassName(ActionButtonWebview.this).equals(
                        ActionButtonWebview.this.getClass().getName())) {
                    AppUtils.logMessage("e", "is Forced:", AppUtils.cachedStatus);
                    new UnzipTask(ActionButtonWebview.this, unzipAction).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, "cat" + catId, "");
                }
            } else {
                String cid = "cat" + catId;
                AppUtils.logMessage("e", "Received id Finish:", AppUtils.cachedStatus);

                // Unforced calls unzip only when this screen is in front and still showing the
                // same key; otherwise a verified download is announced with a notification.
                if (AppUtils.getTopActivityClassName(ActionButtonWebview.this).equals(
                        ActionButtonWebview.this.getClass().getName())
                        && cid.equalsIgnoreCase(AppUtils.cachedStatus)) {
                    new UnzipTask(ActionButtonWebview.this, unzipAction).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, "cat" + catId, "");
                } else if (isDownloadZipCorrect) {

                    Bundle bun = new Bundle();
                    // The bundle reopens the screen: folder children go back through the parent id
                    // with the child as folderCategoryId, and top-level categories pass their own
                    // id for both.
                    if (folderCategory != null && folderCategory.getDescription().equalsIgnoreCase("folderview")) {
                        bun.putString("title", AppUtils.decodeUnicodeEscapes(categoryNameLabel.getText().toString()));
                        bun.putString("catId", parentCategoryId);
                        bun.putString("url", url);
                        bun.putBoolean("isLocalView", getIntent().getExtras().getBoolean("isLocalView"));
                        bun.putString("folderCategoryId", catId);
                    } else {
                        bun.putString("title", AppUtils.decodeUnicodeEscapes(categoryNameLabel.getText().toString()));
                        bun.putString("url", url);
                        bun.putBoolean("isLocalView", getIntent().getExtras().getBoolean("isLocalView"));
                        bun.putString("catId", catId);
                        bun.putString("folderCategoryId", catId);
                    }

                    AppUtils.showZipDownloadedNotification(ActionButtonWebview.this.getApplicationContext(), bun);
                }
            }
        }
    }

    /**
     * Turns a "cat<id>" key into the path of the extracted index.html, extracting the archive
     * first when needed; it returns null when there is no archive or the extraction produced no
     * index.html.
     */
    private String unzipPackage(String... folderName) throws IOException {

        // Removes the three-character "cat" prefix, so "cat42" becomes "42" for the folder-path
        // helper.
        String cid = folderName[0].substring(3);
        String zipsAvailable = new File(getFilesDir() + "/dhq/ZIPS").toString();
        String currentZipVersionCode = category.getZipVersionCode();
        File currentPackageFolder = new File(getCurrentZipFolderPath(this, cid, currentZipVersionCode));

        // Extraction happens only when the current-version folder does not exist yet; otherwise
        // the existing folder's index.html is used.
        if (!currentPackageFolder.exists()) {

            File f = new File(zipsAvailable, folderName[0] + ".zip");

            if (f.exists()) {

                FileInputStream fis = new FileInputStream(f);
                byte[] encryptedData = FileUtils.readFileBytes(f);

                // The downloaded package is encrypted; decrypt it in place before extracting
                try {
                    AES256JNCryptor pc = new AES256JNCryptor();
                    // If decryption fails, the error is logged and extraction goes ahead on the
                    // file as it is on disk.
                    byte[] decryptedContent = pc.decryptData(encryptedData, "PACKAGE_DECRYPTION_KEY".toCharArray());

                    FileOutputStream fs = new FileOutputStream(f);
                    fs.write(decryptedContent);
                    fs.close();
                } catch (Exception e1) {
                    AppUtils.logException(e1, "zipAndExtract", TAG);
                }

                // Extracts into the current-version folder, so later launches find it through the
                // same path helper.
                AppUtils.unzipFile(f.getAbsolutePath(), currentPackageFolder.getAbsolutePath());
                fis.close();

                File indexfile = new File(currentPackageFolder.getAbsolutePath() + "/index.html");

                // The archive is deleted only after index.html is found; otherwise it is kept and
                // null is returned.
                if (indexfile.exists()) {
                    ApplicationController.deleteRecursively(f);
                    return indexfile.getAbsolutePath();
                }
            } else {
                return null;
            }
        } else {
            File indexfile = new File(currentPackageFolder.getAbsolutePath() + "/index.html");

            if (indexfile.exists()) {
                return indexfile.getAbsolutePath();
            }
        }

        return null;
    }

    /**
     * Runs unzipPackage on the shared AsyncTask thread pool and loads the resulting page on the
     * main thread.
     */
    final class UnzipTask extends AsyncTask<String, Integer, String> {
        Activity activity;
        String action;

        private UnzipTask(Context activity, String action) {
            this.activity = (Activity) activity;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {

            // The spinner is shown only when this activity is in front, since the task may outlive
            // the screen's visibility.
            if (AppUtils.getTopActivityClassName(ActionButtonWebview.this).equals(
                    ActionButtonWebview.this.getClass().getName())) {
                zipProgressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Only the unzip action does work; any other action, or an exception, yields null.
                if (action.equalsIgnoreCase("unzip")) {
                    return unzipPackage(params);
                }
            } catch (Exception e) {
                AppUtils.logException(e, "PerformAction-DoInBackground", TAG);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result) {

            // A found index.html is loaded as a local page, but only if this screen is still in
            // front.
            if (result != null) {
                try {
                    if (action.equalsIgnoreCase("unzip")) {
                        if (AppUtils.getTopActivityClassName(ActionButtonWebview.this).equals(
                                ActionButtonWebview.this.getClass().getName())) {
                            loadPage("file:///" + result, true);
                            statusInfoText.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, "PerformAction-onPostExecute-Unzip", TAG);
                }
            } else {

                // With no page to show, the download section is hidden and the status line is
                // revealed.
                zipDownloadProgressSection.setVisibility(View.GONE);

                statusInfoText.setVisibility(View.VISIBLE);
                HeightAnimation anim = new HeightAnimation(statusInfoText, 700, 0);
                anim.originalHeight = statusInfoText.getHeight();
                statusInfoText.startAnimation(anim);

            }

            if (AppUtils.getTopActivityClassName(ActionButtonWebview.this).equals(
                    ActionButtonWebview.this.getClass().getName())) {
                zipProgressBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows download progress on both percentage labels; at 100 it hides the download views and,
     * unless the download type is "FORCE", finishes and unzips the package.
     */
    private void updateDownloadProgress(int percent) {

        AppUtils.logMessage("e", "Progress: ", Integer.valueOf(percent).toString());
        progressBar.setProgress(percent);
        progressBar.setSecondaryProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        percentageText.setVisibility(View.VISIBLE);

        notifyDownloadText.setVisibility(View.VISIBLE);
        // -1 means the percentage is unknown, so the labels keep their previous text.
        if (percent != -1) {
            percentageText.setText("" + percent + "%");
            topBarProgressPercentage.setText("" + percent + "%");
        }

        if (percent == 100) {
            hideDownloadViews();
            if (!category.getZipDownloadType().equalsIgnoreCase("FORCE")) {
                finishDownloadAndUnzip(true);
            }
            // Labels are reset to 0% after completion, ready for any later download.
            topBarProgressPercentage.setText("0" + "%");
            percentageText.setText("0" + "%");
        }
    }

    /**
     * Hides every part of the download UI at once; used on completion and before unzipping.
     */
    public void hideDownloadViews() {
        zipDownloadProgressSection.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        topBarProgressPercentage.setVisibility(View.GONE);
        percentageText.setVisibility(View.GONE);
    }

    /**
     * Queues the package download under the key "cat" + catId, with this activity as both context
     * and listener, and shows any percentage already stored for that key.
     */
    private void downloadZipFile() {
        try {
            progressBar.setVisibility(View.VISIBLE);

            if (AppUtils.isOnline(ActionButtonWebview.this)) {

                AppUtils.queueDownload(url, "cat" + catId, null, this, this, 2);

                // A stored percentage other than -1 means a download was already in progress, so
                // its value is shown at once.
                if (DBManager.getInstance().getDownloadPercentage("cat" + catId) != -1) {
                    percentageText.setText("" + DBManager.getInstance().getDownloadPercentage("cat" + catId) + "%");

                }

            } else {

                // Offline: no download is queued; the offline message animates in and the spinner
                // is hidden.
                statusInfoText.setText(getResources().getString(R.string.you_are_offline));
                HeightAnimation anim = new HeightAnimation(statusInfoText, 700, 0);
                anim.originalHeight = statusInfoText.getHeight();
                statusInfoText.startAnimation(anim);

                zipProgressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtils.logException(e, "downloadZipFile", TAG);
        }
    }

    @Override
    public void onFileDownloadStarted() {
        AppUtils.logMessage("e", "Action Button Webview", "onFileDownload");
        // Starts the labels at 0% through the same path as later progress updates.
        updateDownloadProgress(0);
    }

    @Override
    public void onFileDownloadCancel() {
    }

    @Override
    public void onFileDownloadComplete(Integer status, Context context, String downloadContentCid) {
        // The download views are hidden on every completion, but unzipping through the download
        // callback happens only when sharing is off.
        hideDownloadViews();

        AppUtils.logMessage("e", "id OnDownload Finish:", catId);
        if (!AppState.getInstance().canShare) {
            finishDownloadAndUnzip(false);
        }
    }

    /**
     * Returns the stored data for a notification only if it belongs to the category now on screen,
     * marking it clicked; otherwise it returns an empty string and leaves the notification as it
     * is.
     */
    public static String getAppDataForNotification(int notiId) {
        String appId = DBManager.getInstance().getAppIdByNotiId(notiId);
        String appData = "";

        if (appId.equalsIgnoreCase(currentCategoryId)) {
            appData = DBManager.getInstance().getAppDataByNotiId(notiId);
            DBManager.getInstance().markAppNotificationClickedById(notiId);
        }

        return appData;
    }

    /**
     * Returns the unclicked notifications for the current category and then marks them all
     * clicked; the list is read before the marking, so it still holds the items this call marks.
     */
    public static ArrayList<AppNotificationVO> getAppNotifications() {

        ArrayList<AppNotificationVO> appData = new ArrayList<AppNotificationVO>();

        if (!currentCategoryId.equals("")) {
            appData = DBManager.getInstance().getUnclickedAppNotifications(currentCategoryId);
        }

        DBManager.getInstance().markAppNotificationClickedByAppId(currentCategoryId);
        return appData;
    }

    /**
     * Returns to the existing home grid: CLEAR_TOP with SINGLE_TOP removes the screens above it
     * instead of creating a new grid, and the pause flag is cleared before it starts.
     */
    private void goToHome() {

        new ProxyConnector(this).hitKnowledgeBase(this);
        Intent intent = new Intent(ActionButtonWebview.this, GridActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        AppState.getInstance().isPaused = false;
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Fires a Cordova document event in the current page; for example ("resume", "x") loads
     * javascript:cordova.fireDocumentEvent('resume', 'x');. Nothing happens when no web view
     * exists.
     */
    public static void fireDocumentEvent(String eventType, String eventData) {
        try {
            if (webView != null) {
                webView.loadUrl("javascript:cordova.fireDocumentEvent('" + eventType + "', '" + eventData + "');");
            }
        } catch (Exception e) {
            AppUtils.logException(e, "convertFileToByteArray", "ActionButtonWebview");
        }
    }

    /**
     * Versioned folder of the current package, for example cid "42" and version "3" give
     * …/dhq/ZIPS/cat42_3.
     */
    public static String getCurrentZipFolderPath(Context ctx, String cid, String version) {
        return ctx.getFilesDir() + "/dhq/ZIPS/cat" + cid + "_" + version;
    }

    /**
     * Built the same way as the current-version path but given the old version code, so the two
     * differ only by the version passed in.
     */
    public static String getOldZipFolderPath(Context ctx, String cid, String version) {
        return ctx.getFilesDir() + "/dhq/ZIPS/cat" + cid + "_" + version;
    }

    /**
     * Unversioned package folder, for example …/dhq/ZIPS/cat42; initViews and the upgrade buttons
     * check it after the versioned old folder.
     */
    public static String getCategoryFolderPath(Context ctx, String cid) {
        return ctx.getFilesDir() + "/dhq/ZIPS/cat" + cid;
    }
}
