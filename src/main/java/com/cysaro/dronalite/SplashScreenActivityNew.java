/*
 * Runs the app's start screen: it restores the saved user and access token from the local
 * database, then starts a token refresh, a user migration, or the knowledge base and app metadata
 * fetches. Each fetch reports back by broadcast to SplashReceiver, which sets the shared AppConfig
 * flags (hasPendingUpdate, isLoggedIn, isSyncing) and the loginFlowAllowed field. onResume handles
 * shared text, or builds the splash view and chains timed runnables: a blurred backdrop with a
 * fade-in, then a progress bar, then a check that re-posts itself every two seconds until the
 * flags show that the fetches have finished. At that point it checks stored notices for an expired
 * account or a forced upgrade. It then routes to the banner, grid or custom home screen, or to
 * TestimonialNew when no user is stored. The receiver must be registered before any fetch starts,
 * and the timers are cancelled on stop, on back press and on the close-all broadcast.
 */
package com.cysaro.dronalite;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.activities.BannerScreen;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.TestimonialNew;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.io.IOException;

import org.xwalk.core.XWalkView;

import unnamed.ActivityHelper;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.CrashReporter2;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.MessageDialog;

// This new activity applies an fading in effect with transitions
public class SplashScreenActivityNew extends Activity {

    private static final String logTag = SplashScreenActivityNew.class.getSimpleName();
    /**
     * Read from DBManager for this device id in onCreate; a non-empty userId later decides between
     * the home screens and TestimonialNew.
     */
    String userId;
    String accessToken;
    String deviceId;

    ImageThumbLayout splashTopImage;
    ImageThumbLayout appLogoImage;
    private TextView splashText;
    private TextView appNameText;

    private RelativeLayout splashTopContainer; // This houses the image top image
    private RelativeLayout appDetailsSection;

    private ImageView progressImage;
    private ImageView overlayImage;
    private ProgressBar progressBar;
    private ProgressBar splashProgressBar;
    private SplashReceiver receiver;

    /**
     * Used twice in a row: 3000 ms after resume the backdrop fades in, and 3000 ms after that the
     * progress bar appears; the first readiness check follows 2000 ms later, so it runs about 8000
     * ms after resume.
     */
    private final int splashDelayMillis = 3000;

    /**
     * File name taken from the splash logo URL; the cached copy is looked up as
     * filesDir/dhq/Images/<name>.png.
     */
    String splashImageName = "";

    /**
     * Set to false when another path takes over (share hand-off, migration task, expiry or upgrade
     * notice); onResume builds the splash only while it is true, and the readiness check returns
     * early when it is false.
     */
    private boolean canProceed = true;
    /**
     * Set to false while the migration API call is outstanding and back to true on
     * action_hit_migration_api_done; it gates remote image loading, the cover image and the final
     * navigation.
     */
    private boolean loginFlowAllowed = true;

    /**
     * Kept in fields so that onStop, back press, the offline dialog and the close-all broadcast
     * can remove them from their handlers.
     */
    Runnable progressRunnable;
    Runnable normalProcessRunnable;

    /**
     * handler runs the readiness check and delayHandler runs the reveal and progress runnables;
     * both are created with the looper of the thread that builds the activity, so posted work runs
     * on the UI thread.
     */
    Handler handler = new Handler();
    Handler delayHandler = new Handler();

    /**
     * savedToken holds the saved-at timestamp string and savedAccount holds the stored access
     * token; an empty savedAccount sends the start into the migration branch.
     */
    private String savedToken = "";
    private String savedAccount = "";
    /**
     * Both are in minutes: the token lifetime from the database and the time elapsed since the
     * token was saved.
     */
    Long tokenAgeMinutes, tokenLifetime;
    String appLogoHash;
    /**
     * Set only by the folder-move runnable after both moves succeed; if a move throws IOException
     * it stays false, and the readiness check keeps re-posting itself every 2000 ms.
     */
    boolean normalProcessReady = false;

    @Override
    public void onCreate (Bundle savedInstanceState) {

        super.onCreate ( savedInstanceState );
        // Installed first, before the database and network work below.
        ActivityHelper.initCrashReporter(this, new CrashReporter2());

        try {

            // Phones are locked to portrait; when the isTablet resource is true, the orientation
            // is left free.
            if ( !this.getResources().getBoolean(R.bool.isTablet) ) {
                this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            }

            receiver = new SplashReceiver ();
            // Registered before the fetches below start: their completion broadcasts can come
            // before onResume.
            this.registerReceiver ();
            // Clears update, captions and category state held in the AppState singleton, so values
            // from an earlier session do not carry into this start.
            AppState.getInstance ().hasUpdate = false;
            AppState.getInstance ().isCaptionsOn = false;
            AppState.getInstance ().categoriesAll.clear ();
            canProceed = true;
            // Each call on this connector reports completion by a broadcast that SplashReceiver
            // handles.
            final ProxyConnector service = new ProxyConnector ( this );

            File encrypted_DB = this.getDatabasePath ( "DronaEncrypted.db" );
            File pre_DB = this.getDatabasePath ( "Drona.db" );

            // With neither database file present there is no user to restore, so both readiness
            // flags are set at once; userId stays null, and the check later sends the user to
            // TestimonialNew.
            if ( !encrypted_DB.exists () && !pre_DB.exists () ) {
                AppConfig.isLoggedIn = true;
                AppConfig.isSyncing = true;
            } else {
                // Obtains the database helper before any DBManager query below.
                DatabaseHelper.getInstance ( this );

                deviceId = AppState.getInstance ().getDeviceId ( this );
                userId = DBManager.getInstance().getUserId ( deviceId );
                accessToken = DBManager.getInstance().getChannelId ( deviceId, this );

                // A user is restored only when userId is non-empty and the channel id is non-null;
                // any other case is treated as a fresh start, as in the else branch further down.
                if ( userId != null && userId.length() > 0 && accessToken != null ) {

                    savedAccount = DBManager.getInstance().getAccessToken ( deviceId );
                    tokenLifetime = DBManager.getInstance().getTokenExpiresInMinutes ( deviceId );


                    // Check for migration
                    if ( savedAccount != null && !savedAccount.equals ( "" ) ) {

                        savedToken = DBManager.getInstance().getTokenSavedAt ( deviceId );
                        // Milliseconds are truncated to whole minutes by integer division, e.g.
                        // 150000 ms gives 2 minutes.
                        tokenAgeMinutes = AppUtils.getElapsedMillisSince ( getApplicationContext(), savedToken ) / 1000 / 60;
                        AppUtils.logMessage ( "e", "Token Saved in Database", DBManager.getInstance().getTokenSavedAt ( deviceId ) + " " + tokenAgeMinutes.toString() );
                        // Check if the token has expired
                        if ( tokenLifetime - tokenAgeMinutes <= 25 ) {
                            AppUtils.logMessage ( "e", "Inside Splash Screen", "Refreshing Access Token" );
                            AppConfig.hasPendingUpdate = true;
                            service.refreshToken ( getApplicationContext (), true );
                        } else {
                            // The finish broadcasts of these two fetches set isLoggedIn and
                            // isSyncing, which the readiness check waits for.
                            service.hitKnowledgeBase ( this );
                            AppConfig.isOnline = true;
                            service.hitAppMeta ( this );

                            //Disabling screen capture code
                            if ( AppState.getInstance ().metaInfo.getApplicationVO ().getScreenshot_disabled () ) {
                                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                                    getWindow ().addFlags ( WindowManager.LayoutParams.FLAG_SECURE );
                            }

                        }

                        AppUtils.checkOfflineLimit ( this );
                        // Reloaded from the database for the subscription check here and for
                        // bindViews.
                        AppState.getInstance ().metaInfo = DBManager.getInstance().getMetaData ();

                        // Grouped as (user row exists and categories non-empty) or actions
                        // non-empty; when neither holds, forceRefresh is set instead of marking
                        // the user subscribed.
                        if ( ( DBManager.getInstance().recordExists ( deviceId, "user_id_table", "device_id" ) && AppState.getInstance ().metaInfo.getCategoryarray ().size () > 0 )
                                || AppState.getInstance ().metaInfo.getActionarray ().size () > 0 ) {
                            AppState.getInstance ().isSubscribed = true;
                        } else {
                            ProxyConnector.forceRefresh = true;
                        }

                        // When started from a notification tap, pending notifications are marked
                        // as clicked.
                        if ( this.getIntent ().getExtras () != null ) {
                            if ( this.getIntent ().getExtras ().getBoolean ( "notificationPage", false ) ) {
                                DBManager.getInstance().markPendingNotificationsClicked ();
                            }
                        }

                    } else {

                        // An empty stored access token means the account still needs migrating;
                        // the login flow is held off until the migration API broadcasts that it is
                        // done.
                        if ( AppUtils.isOnline ( getApplicationContext() ) ) {
                            loginFlowAllowed = false;
                            service.hitMigrateUser ( this );

                        } else {
                            // Offline, migration cannot start, so a message is shown and its OK
                            // button closes the splash.
                            String message = this.getResources ().getString ( R.string.migration_no_internet );

                            final MessageDialog messageDialog = new MessageDialog ( this );
                            this.getWindowManager ().getDefaultDisplay ().getWidth ();
                            this.getWindowManager ().getDefaultDisplay ().getHeight ();
                            messageDialog.showDialog ( null, null, message, this.getResources ().getString ( R.string.msgbox_title_Info ), true );

                            messageDialog.okButton.setOnClickListener ( new OnClickListener() {
                                @Override
                                public void onClick ( View v ) {
                                    // Removes any timers onResume may already have posted, so
                                    // navigation cannot fire after the dialog closes the activity.
                                    delayHandler.removeCallbacks ( progressRunnable );
                                    handler.removeCallbacks ( normalProcessRunnable );
                                    messageDialog.dismiss();
                                    SplashScreenActivityNew.this.finish();
                                }
                            } );
                        }
                    }
                } else {
                    AppConfig.isLoggedIn = true;
                    AppConfig.isSyncing = true;
                }
            }

            // The pending-migration flag lives in preferences, so it survives restarts until
            // clearMigrationFlag resets it.
            if ( isMigrationPending() ) {
                this.registerReceiver ();
                this.setContentView ( R.layout.splashscreen );
                bindViews ();
                if ( progressImage != null )
                    progressImage.setVisibility ( View.VISIBLE );

                AppState.getInstance ().userAvatarUrl = AppUtils.getDensityBucket ( this );
                AppState.getInstance ().isSubscribed = false;
                ProxyConnector.forceRefresh = true;

                // If the metadata already records migration as done, the flag is cleared and the
                // splash finishes. If a user exists, MigratedContentTask runs and canProceed is
                // set to false, so onResume does not build the splash. With no user, migration is
                // marked done in the metadata and the flag is cleared.
                if ( DBManager.getInstance().getMetaData ().isMigrationDone () ) {
                    clearMigrationFlag ();
                    finish();
                } else {
                    String userId = DBManager.getInstance().getUserId ( deviceId );
                    if ( userId != null ) {
                        service.new MigratedContentTask ( this ).execute ();
                        canProceed = false;
                    } else {
                        AppState.getInstance ().metaInfo.setMigrationDone ( true );
                        DBManager.getInstance().saveMetaData ( AppState.getInstance ().metaInfo );
                        clearMigrationFlag ();
                    }
                }
            }

            XWalkView deSendVw = new XWalkView ( this, this );
            deSendVw.onDestroy();

        } catch ( Exception ex ) {
            // A failure anywhere above is only logged; onResume then runs on whatever state had
            // been set by that point.
            AppUtils.logException ( ex, "onCreate", "SplashScreenAcvity" );
        }
    }

    /*

    Checks if migration is pending
     */

    private boolean isMigrationPending () {

        // When AppState.isDirty is set, the preferences are rewritten to hold only isMigrate=true
        // and isDirty is reset, so the dirty state is persisted as a pending migration just once.
        // The flag is then read back, and defaults to false when it was never written.
        try {
            if ( AppState.getInstance ().isDirty ) {
                SharedPreferences mSharedPreferences = this.getSharedPreferences ( "migrateInfoPref", Context.MODE_PRIVATE );
                SharedPreferences.Editor tokenEditor;
                tokenEditor = mSharedPreferences.edit ();
                tokenEditor.clear ();
                tokenEditor.putBoolean ( "isMigrate", true );
                tokenEditor.commit ();
                AppState.getInstance ().isDirty = false;
            }
        } catch ( Exception ignored ) {
            // This should be an exception safe operation
        }

        return this.getSharedPreferences ( "migrateInfoPref", Context.MODE_PRIVATE ).getBoolean ( "isMigrate", false );
    }

    /*

    Marks migration as finished in the preferences
     */

    private void clearMigrationFlag () {

        // Clears every key in migrateInfoPref, writes isMigrate=false and resets isDirty so
        // isMigrationPending does not set the flag again; commit writes synchronously, so the next
        // read sees false.
        try {

            SharedPreferences mSharedPreferences = this.getSharedPreferences ( "migrateInfoPref", Context.MODE_PRIVATE );
            SharedPreferences.Editor tokenEditor;

            tokenEditor = mSharedPreferences.edit ();
            tokenEditor.clear ();
            tokenEditor.putBoolean ( "isMigrate", false );
            tokenEditor.commit ();

            AppState.getInstance ().isDirty = false;
        } catch ( Exception ex ) {
            AppUtils.logException ( ex, "setMigrationFinishedInPreferences", SplashScreenActivityNew.class.getSimpleName() );
        }
    }

    /**
     * Binds the splash views, sets the font and app name, and fills the top image and app logo
     * from cached files or remote URLs. It is called after each setContentView, because the view
     * fields are used only afterwards.
     */
    private void bindViews () {

        progressImage = (ImageView) this.findViewById ( R.id.progressbar );
        overlayImage = (ImageView) this.findViewById ( R.id.transparentOverlay );

        splashTopImage = (ImageThumbLayout) this.findViewById ( R.id.splashtop );
        appLogoImage = (ImageThumbLayout) this.findViewById ( R.id.appLogo );

        appNameText = (TextView) this.findViewById ( R.id.appNameText );
        splashText = (TextView) this.findViewById ( R.id.splashtext );
        splashTopContainer = (RelativeLayout) this.findViewById ( R.id.splashtopContainer );
        appDetailsSection = (RelativeLayout) this.findViewById ( R.id.appDetailsSection );

        progressBar = (ProgressBar) this.findViewById ( R.id.progressBar );
        splashProgressBar = (ProgressBar) this.findViewById ( R.id.splash_progress_bar );

        // The loader is used only when a cached image file is missing.
        ImageLoader AdapImageLoader = new ImageLoader ( this );

        this.getWindowManager ().getDefaultDisplay ().getHeight ();
        this.getWindowManager ().getDefaultDisplay ().getWidth ();
        AppUtils.scaleByDensity ( this, 80 );

        // Set Font for the Application Name

        Typeface face = Typeface.createFromAsset ( this.getAssets (), "roboto_light.ttf" );
        splashText.setTypeface ( face );
        appNameText.setTypeface ( face );

        // The top bar text replaces the layout's app name only when it is neither empty nor "NA";
        // unicode escapes in it are decoded first.
        if ( AppState.getInstance ().metaInfo.getApplicationVO () != null ) {
            if ( !AppState.getInstance ().metaInfo.getApplicationVO ().getTop_bar_text ().equals ( "" )
                    && !AppState.getInstance ().metaInfo.getApplicationVO ().getTop_bar_text ().equalsIgnoreCase ( "NA" ) ) {
                appNameText.setText ( AppUtils.decodeUnicodeEscapes ( AppState.getInstance ().metaInfo.getApplicationVO ().getTop_bar_text () ) );
            }
        }

        // Only load remote images when the login flow is allowed
        if ( loginFlowAllowed ) {

            splashImageName = AppUtils.getFileNameFromUrl ( AppState.getInstance ().metaInfo.getApplicationVO ().getSplashLogoUrl () );
            // The cache path comes from the URL file name, so a name of abc is looked up at
            // filesDir/dhq/Images/abc.png.
            String path = this.getFilesDir () + "/dhq/Images/" + splashImageName + ".png";

            File fileSplashImage = new File ( path );
            Bitmap image = null;
            // The bitmap is decoded before the existence check but is used only when the file
            // exists.
            image = AppUtils.loadBitmap ( fileSplashImage );

            if ( fileSplashImage.exists () ) {

                splashTopImage.setImageBitmap ( image );
            } else {
                // With no cached file, the loader fetches the URL into the view and uses
                // splash_default_background as its fallback drawable.
                AdapImageLoader.loadImage
                        ( splashTopImage, AppUtils.getFileNameFromUrl ( AppState.getInstance ().metaInfo.getApplicationVO ().getSplashLogoUrl () ), AppState.getInstance ().metaInfo.getApplicationVO ().getSplashLogoUrl (), 0, 0, 291, true, R.drawable.splash_default_background, true );
            }


            appLogoHash = AppUtils.getFileNameFromUrl ( AppState.getInstance ().metaInfo.getApplicationVO ().getSplashAppIcon () );
            String appLogoPath = this.getFilesDir () + "/dhq/Images/" + appLogoHash + ".png";

            File appLogoFile = new File ( appLogoPath );
            Bitmap appLogoMap = null;

            appLogoMap = AppUtils.loadBitmap ( appLogoFile );

            if ( appLogoFile.exists () ) {
                appLogoImage.setImageBitmap ( appLogoMap );
            } else {
                // The logo follows the same rule as the top image, with appicon as its fallback
                // drawable.
                AdapImageLoader.loadImage
                        ( appLogoImage, AppUtils.getFileNameFromUrl ( AppState.getInstance ().metaInfo.getApplicationVO ().getSplashAppIcon () ), AppState.getInstance ().metaInfo.getApplicationVO ().getSplashAppIcon (), 0, 0, 296, false, R.drawable.appicon, false );

            }
        }

        // Scaling is set after the image source is chosen, so it applies to both cached and loaded
        // images.
        splashTopImage.setAdjustViewBounds ( true );
        splashTopImage.setScaleType ( ImageView.ScaleType.CENTER_CROP );


        appLogoImage.setAdjustViewBounds ( true );
        appLogoImage.setScaleType ( ImageView.ScaleType.CENTER_CROP );
    }


    private void registerReceiver () {
        // The filter lists every action that SplashReceiver tests for; registration goes through
        // AppUtils instead of the framework method of the same name.
        IntentFilter filter = new IntentFilter ();
        filter.setPriority ( 1 );
        filter.addAction ( "finish_all_activities_close_app" );
        filter.addAction ( "migration_Not_done" );
        filter.addAction ( "action_refreshing_access_token_done" );
        filter.addAction ( "action_download_images" );
        filter.addAction ( "action_knowledge_base_finished" );
        filter.addAction ( "action_offline" );
        filter.addAction ( "action_timedout" );
        filter.addAction ( "action_update_finished" );
        filter.addAction ( "action_app_meta_finished" );
        filter.addAction ( "action_hit_migration_api_done" );
        filter.addAction ( "action_retry_migration" );
        AppUtils.registerReceiver ( this, filter, receiver );
    }

    @Override
    protected void onResume () {

        // On each resume, handles text shared into the app, or builds the splash view and posts
        // the timed chain that ends in navigation. Runnables from an earlier resume are removed
        // first, so returning to the screen restarts the chain from the beginning.
        try {
            Log.i(logTag, "onResume: onResume for splash called");
            // Skipped when another path has taken over (migration task, share hand-off) or when
            // the activity is already finishing.
            if ( canProceed && !isFinishing() ) {

                AppConfig.pendingRefresh = false;

                Intent currentIntent = this.getIntent ();
                Bundle extras = currentIntent.getExtras ();
                String currentAction = currentIntent.getAction ();

                // Old list images are removed and the log file is trimmed on each pass through the
                // splash.
                AppUtils.deleteOldFiles ( "/dhq/Images/ListImages" );
                AppUtils.trimLogFile ( this );

                ProxyConnector zp1 = new ProxyConnector ( this );

                // Text shared into the app arrives as ACTION_SEND with EXTRA_TEXT; a URL and a
                // title are extracted from it.
                if ( Intent.ACTION_SEND.equals ( currentAction ) && canProceed && extras.containsKey ( Intent.EXTRA_TEXT ) ) {
                    try {

                        // Get the text from extras
                        String url = "";
                        String Title = "";
                        url = extras.get ( Intent.EXTRA_TEXT ).toString ().trim ();

                        // Extract the URL from the shared text
                        if ( !url.startsWith ( "http://" ) && !url.startsWith ( "https://" ) ) {
                            try {
                                String[] split = extras.get ( Intent.EXTRA_TEXT ).toString ().split ( "http://" );
                                if ( split != null && split.length == 2 && !split[split.length - 1].trim ().equals ( "" ) ) {
                                    url = "http://" + split[split.length - 1];
                                    if ( !extras.containsKey ( Intent.EXTRA_SUBJECT ) ) {
                                        Title = split[0];
                                    }
                                } else {
                                    split = extras.get ( Intent.EXTRA_TEXT ).toString ().split ( "https://" );
                                    if ( split != null && split.length == 2 && !split[split.length - 1].trim ().equals ( "" ) ) {
                                        url = "https://" + split[split.length - 1];
                                    } else {
                                        url = "";
                                    }
                                    if ( !extras.containsKey ( Intent.EXTRA_SUBJECT ) ) {
                                        Title = split[0];
                                    }

                                }
                            } catch ( IndexOutOfBoundsException ex ) {
                                AppUtils.logException ( ex, "sharingSplashScreen", SplashScreenActivityNew.class.getSimpleName() );
                            }

                        } else {
                            if ( extras.containsKey ( Intent.EXTRA_SUBJECT ) ) {
                                Title = extras.get ( Intent.EXTRA_SUBJECT ).toString ();
                            }
                        }

                        // Kept in AppState, so the share data is still there if the normal splash
                        // runs instead.
                        AppState.getInstance ().shareToFeed.setUrl ( url );
                        AppState.getInstance ().shareToFeed.setTitle ( Title );

                        // A stored user gets the share posted at once and the splash closes
                        // without showing anything. With no user, canProceed stays true and the
                        // normal splash runs.
                        if ( userId != null && userId.length() > 0 ) {

                            canProceed = false;

                            setTheme ( android.R.style.Theme_NoDisplay );
                            zp1.shareToFeed ( this, AppState.getInstance ().shareToFeed );
                            finish();
                        } else {

                            canProceed = true;
                        }
                    } catch ( Exception ex1 ) {
                        // Any failure while handling the share ends the activity instead of
                        // falling through to the splash.
                        canProceed = false;
                        AppUtils.logException ( ex1, "sharingSplashScreen", "SplashScreenActivity" );
                        finish();

                    }

                }

                // The layout is set and the views are bound, with one retry if the first attempt
                // throws.
                if ( canProceed ) {
                    AppState.getInstance ().userAvatarUrl = AppUtils.getDensityBucket ( this );

                    AppState.getInstance ().isFirstRun = true;
                    try {
                        Log.e ( "Splash Screen", "Setting View" );
                        this.setContentView ( R.layout.splashscreen );
                        bindViews ();
                    } catch ( Exception ex ) {
                        this.setContentView ( R.layout.splashscreen );
                        bindViews ();
                    }

                    // Move data from the old CDZing and DronaLite folders to dhq
                    Handler moveHandler = new Handler ();
                    // Posted to run after onResume returns; normalProcessReady becomes true only
                    // when both moves finish without an IOException.
                    moveHandler.post ( new Runnable() {
                        @Override
                        public void run () {
                            try {
                                String filePath = getFilesDir ().getCanonicalPath ();
                                FileUtils.moveFiles ( filePath + "/CDZing", filePath + "/dhq" );
                                FileUtils.moveFiles ( filePath + "/DronaLite", filePath + "/dhq" );
                                normalProcessReady = true;
                            } catch ( IOException e ) {
                                AppUtils.logException ( e, "run", "SplashScreenActivityNew" );
                            }
                        }
                    } );
                    // Clears runnables from an earlier resume, so two resumes never run two timer
                    // chains at once.
                    delayHandler.removeCallbacksAndMessages ( null );
                    handler.removeCallbacksAndMessages ( null );
                    // After splashDelayMillis the backdrop is replaced with a blurred image, and
                    // the overlay, logo and name fade in.
                    delayHandler.postDelayed ( new Runnable() {
                        @Override
                        public void run () {

                            try {

                                splashImageName = AppUtils.getFileNameFromUrl ( AppState.getInstance ().metaInfo.getApplicationVO ().getSplashLogoUrl () );
                                String path = getFilesDir () + "/dhq/Images/" + splashImageName + ".png";

                                File fileCoverImage = new File ( path );
                                Bitmap image = null;
                                // Only use the cover image if it exists locally and the login flow is allowed
                                image = AppUtils.loadBitmap ( fileCoverImage );

                                // The cached cover is blurred only when its file exists, decodes,
                                // the login flow is allowed and the name is non-empty; otherwise
                                // the bundled default background is blurred.
                                if ( fileCoverImage.exists () && image != null && loginFlowAllowed && !splashImageName.equals ( "" ) ) {
                                    // Create blur image on the fly
                                    Bitmap blurImage = AppUtils.blurBitmap (getApplicationContext(), image );
                                    splashTopImage.setImageBitmap ( blurImage );
                                } else {

                                    Bitmap defaultImage = BitmapFactory.decodeResource ( getResources (), R.drawable.splash_default_background );
                                    Bitmap blurDefaultImage = AppUtils.blurBitmap (getApplicationContext(), defaultImage );
                                    splashTopImage.setImageBitmap ( blurDefaultImage );

                                }

                                overlayImage.setVisibility ( View.VISIBLE );
                                appDetailsSection.setVisibility ( View.VISIBLE );

                                overlayImage.setAnimation ( AnimationUtils.loadAnimation ( SplashScreenActivityNew.this, R.anim.fade_in_long ) );

                                appLogoImage.setAnimation ( AnimationUtils.loadAnimation ( SplashScreenActivityNew.this, R.anim.fade_in_long ) );
                                appNameText.setAnimation ( AnimationUtils.loadAnimation ( SplashScreenActivityNew.this, R.anim.fade_in_long ) );

                                // Runs one further splashDelayMillis after the reveal; it shows
                                // the progress bar, then schedules the readiness check.
                                progressRunnable = new Runnable() {
                                    @Override
                                    public void run () {
                                        splashProgressBar.setVisibility ( View.VISIBLE );
                                        normalProcessRunnable = new Runnable() {

                                            @Override
                                            public void run () {

                                                Log.e ( "Inside Splash Screen", "Execute Normal Process" );
                                                // All five conditions must hold: no refresh pending,
                                                // both fetch flags set, login flow allowed and
                                                // folders moved. Otherwise the check re-posts itself
                                                // after 2000 ms, for example polling through a token
                                                // refresh until its broadcast clears
                                                // hasPendingUpdate and the fetch broadcasts set both
                                                // flags.
                                                if ( !AppConfig.hasPendingUpdate && AppConfig.isLoggedIn && AppConfig.isSyncing && loginFlowAllowed && normalProcessReady ) {

                                                    if ( userId != null && userId.length() > 0 ) {

                                                        if ( userId != null && userId.length() > 0 ) {
                                                            AppState.getInstance ().lastPath = userId;
                                                            try {
                                                                // Stored notifications under key "18" show the
                                                                // account-expired message, ending with the support
                                                                // email from metadata or, when that is empty, the
                                                                // default support id, and then end the splash.
                                                                if ( DBManager.getInstance().getNotifications ( "18" ).size() > 0 ) {
                                                                    canProceed = false;
                                                                    AppState.getInstance ().hasUpdate = true;
                                                                    String support = AppState.getInstance ().metaInfo.getApplicationVO ().getSupport_email ();
                                                                    String message = getResources ().getString ( R.string.msgbox_description_account_expired );

                                                                    if ( !support.isEmpty () && !support.equals ( "" ) ) {
                                                                        message = message + support;
                                                                    } else {
                                                                        message = message + getResources ().getString ( R.string.default_support_id );
                                                                    }
                                                                    AppUtils.handleNotification ( SplashScreenActivityNew.this, getResources ().getString ( R.string.msgbox_title_account_expired ), message, 1, 0, false, "" );
                                                                    finish();
                                                                } else {


                                                                    if ( DBManager.getInstance().getNotifications ( "286" ).size() > 0 ) {
                                                                        canProceed = false;

                                                                        // The first notification's description is split on
                                                                        // "%91~" into type, version, link, message and
                                                                        // deadline; with fewer than five parts the indexing
                                                                        // throws, the error is logged, and the upgrade
                                                                        // fields keep their earlier values.
                                                                        NotificationsVO licence = (NotificationsVO) DBManager.getInstance().getNotifications ( "286" ).get ( 0 );
                                                                        try {
                                                                            String content = licence.getDesc ();

                                                                            String[] data = content.split ( "%91~" );

                                                                            AppState.getInstance ().upgradeInfo.setUpgrade_type ( data[0] );
                                                                            AppState.getInstance ().upgradeInfo.setUpgrade_version ( data[1] );
                                                                            AppState.getInstance ().upgradeInfo.setUpgrade_link ( data[2] );
                                                                            AppState.getInstance ().upgradeInfo.setUpgrade_message ( data[3] );
                                                                            AppState.getInstance ().upgradeInfo.setUpgrade_deadline ( data[4] );

                                                                        } catch ( Exception e ) {
                                                                            AppUtils.logException ( e, "hittingGetContentForLicenceChcek", "SplashScreenActivityNew" );
                                                                        }

                                                                        // An upgrade version newer than the running
                                                                        // version_name shows the upgrade notice and ends the
                                                                        // splash. An older, empty or "NA" version deletes
                                                                        // the stored notices and lets the start continue.
                                                                        String upgradeVersion = AppState.getInstance ().upgradeInfo.getUpgrade_version ();
                                                                        String runnningVersion = getResources ().getString ( R.string.version_name );
                                                                        if ( !upgradeVersion.equals ( "" ) && !upgradeVersion.equalsIgnoreCase ( "NA" ) ) {
                                                                            boolean isUpdate = AppUtils.isVersionNewer ( upgradeVersion, runnningVersion );
                                                                            if ( isUpdate ) {
                                                                                AppState.getInstance ().hasUpdate = true;
                                                                                AppUtils.handleNotification ( SplashScreenActivityNew.this, getResources ().getString ( R.string.upgrademessage ), AppState.getInstance ().upgradeInfo.getUpgrade_message (), 286, 0, true, "" );
                                                                                finish();

                                                                            } else {
                                                                                DBManager.getInstance().deleteNotifications ( "286" );
                                                                                canProceed = true;
                                                                            }
                                                                        } else {
                                                                            DBManager.getInstance().deleteNotifications ( "286" );
                                                                            canProceed = true;
                                                                        }


                                                                    }
                                                                }
                                                            } catch ( Exception e ) {
                                                                AppUtils.logException ( e, "hittingGetContentForLicenceChcek", SplashScreenActivityNew.class.getSimpleName() );
                                                            }
                                                        }
                                                        // An account-expired or forced-upgrade notice above ends the start here.
                                                        if ( !canProceed ) return;

                                                        // The user and device ids are attached to crash
                                                        // reports before leaving the splash.
                                                        CrashReporter2.setCustomKey ( "UID", userId );
                                                        CrashReporter2.setCustomKey ( "DeviceID", deviceId );

                                                        // Notification extras are passed on only when the
                                                        // launch screen is "KB" and the intent marks a
                                                        // notification tap; missing extras throw and fall
                                                        // back to null. Other launch screens always pass
                                                        // null.
                                                        if ( AppState.getInstance ().metaInfo.getApplicationVO ().getLaunchScreen ().equalsIgnoreCase ( "KB" ) ) {

                                                            try {
                                                                if ( SplashScreenActivityNew.this.getIntent ().getExtras ().getBoolean ( "notificationPage", false ) ) {
                                                                    continueFromExtras ( SplashScreenActivityNew.this.getIntent ().getExtras () );
                                                                } else {
                                                                    continueFromExtras ( null );
                                                                }
                                                            } catch ( Exception ex ) {
                                                                continueFromExtras ( null );
                                                            }
                                                            AppState.getInstance ().launchedKnowledgeBase = false;

                                                        } else {
                                                            continueFromExtras ( null );
                                                        }
                                                    } else {

                                                        // With no stored user, the start always ends on
                                                        // TestimonialNew, which replaces any existing task
                                                        // stack.
                                                        Intent intent = new Intent ( SplashScreenActivityNew.this, TestimonialNew.class );
                                                        intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                                                        intent.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                                                        intent.addFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP );

                                                        startActivity ( intent );
                                                        finish();
                                                    }
                                                } else {
                                                    handler.postDelayed ( this, 2000 );
                                                }

                                            }
                                        };
                                        // The first readiness check runs 2000 ms after the
                                        // progress bar appears.
                                        handler.postDelayed ( normalProcessRunnable, 2000 );
                                    }
                                };

                                //Show Progress bar if there is a delay
                                delayHandler.postDelayed ( progressRunnable, splashDelayMillis );

                            } catch ( Exception ex ) {
                                Log.e ( "Exception in Splash", ex.toString () );
                            }

                        }
                    }, splashDelayMillis );
                }
            }
        } catch ( Exception ex ) {

            AppUtils.logException ( ex, "onResume", SplashScreenActivityNew.class.getSimpleName() );
        }

        super.onResume ();
    }

    // Opens the banner screen if there is one, else the grid or the custom home screen
    public static void startBannerOrGridActivity ( Context context, Bundle extras, boolean isFromSignIn ) {

        // Static, so other screens can call it with any Context. The banner opens when the device
        // is online and the banner URL is not "", "NA" or "null"; notification extras and launch
        // flags are then not added. Otherwise the grid opens, unless a custom home screen is
        // configured or the call comes from sign-in, in which case the custom home screen opens.
        // Either way, a knowledge base fetch starts and notification message and cid extras are
        // forwarded.
        try {

            String bannerUrl = AppState.getInstance ().metaInfo.getApplicationVO ().getBannerUrl ();
            Intent newIntent;

            if ( AppUtils.isOnline ( context ) && !bannerUrl.equals ( "" ) && !bannerUrl.equalsIgnoreCase ( "NA" ) && !bannerUrl.equalsIgnoreCase ( "null" ) )

            {

                newIntent = new Intent ( context, BannerScreen.class );

                newIntent.putExtra ( "url", bannerUrl );
                newIntent.putExtra ( "fromGrid", false );
                newIntent.putExtra ( "isFromSignIn", isFromSignIn );

            } else {

                if ( !AppUtils.isShowCustomHomeScreen ( context ) && !isFromSignIn ) {

                    newIntent = new Intent ( context, GridActivity.class );
                    ProxyConnector service = new ProxyConnector ( context );
                    service.hitKnowledgeBase ( context );
                } else {

                    newIntent = new Intent ( context, CustomHomeScreenActivity.class );
                    ProxyConnector service = new ProxyConnector ( context );
                    service.hitKnowledgeBase ( context );

                }

                if ( extras != null ) {
                    if ( extras.getBoolean ( "notificationPage", false ) ) {
                        newIntent.putExtra ( "notificationPage", true );
                        newIntent.putExtra ( "message", extras.getString ( "message" ) );
                        newIntent.putExtra ( "cid", extras.getString ( "cid" ) );
                    }
                }

                newIntent.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
                newIntent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                newIntent.addFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP );
            }

            AppUtils.startActivitySafely ( context, newIntent, true );

        } catch ( Exception ex ) {
            AppUtils.logException ( ex, "StartBannerOrGridActivity", "SplashScreenActivity" );
        }
    }

    // Shared base continuation logic to decide next screen from splash.
    private void continueFromExtras ( Bundle extras ) {

        // The ids are read again from the database instead of using the fields; when no user id is
        // found, nothing is started and the splash stays open.
        deviceId = AppState.getInstance ().getDeviceId ( this );
        userId = DBManager.getInstance().getUserId ( deviceId );

        if ( userId != null && userId.length() > 0 ) {
            startBannerOrGridActivity ( this, extras, false );
        }
    }

    @Override
    protected void onDestroy () {

        // Paired with the registration in onCreate.
        AppUtils.unregisterReceiver ( this, receiver );
        super.onDestroy ();
    }

    @Override
    protected void onStop () {

        // Pending timers are cancelled so navigation cannot fire while the screen is not visible;
        // onResume restarts the chain from the beginning if canProceed is still true.
        delayHandler.removeCallbacksAndMessages ( null );
        handler.removeCallbacks ( normalProcessRunnable );
        super.onStop ();
    }

    @Override
    protected void onPause () {

        super.onPause ();

    }

    @Override
    public void onBackPressed () {

        // The same cancellation as onStop, so no timer opens a screen after the user leaves with
        // back.
        delayHandler.removeCallbacksAndMessages ( null );
        handler.removeCallbacks ( normalProcessRunnable );
        super.onBackPressed ();
    }

    /**
     * Every action is tested independently, so one broadcast can match several blocks;
     * action_offline sets both isLoggedIn and isSyncing.
     */
    final class SplashReceiver extends BroadcastReceiver {
        @Override
        public void onReceive ( Context context, Intent intent ) {

            AppUtils.logMessage ( "e", "Received Action Splash:", intent.getAction () );

            // Ends the splash together with its pending timers when the app closes all screens.
            if ( intent.getAction ().equals ( "finish_all_activities_close_app" ) ) {

                delayHandler.removeCallbacks ( progressRunnable );
                handler.removeCallbacks ( normalProcessRunnable );
                finish();

            }

            if ( intent.getAction ().equals ( "action_hit_migration_api_done" ) ) {

                // Migration done: the login flow is released and the same two fetches as a
                // valid-token start are run.
                loginFlowAllowed = true;

                final ProxyConnector service = new ProxyConnector ( SplashScreenActivityNew.this );
                service.hitKnowledgeBase ( SplashScreenActivityNew.this );
                AppConfig.isOnline = true;
                service.hitAppMeta ( SplashScreenActivityNew.this );
            }

            if ( intent.getAction ().equals ( "migration_Not_done" ) ) {

                AppUtils.logOutUserFromDevice ( SplashScreenActivityNew.this, false );
            }


            // A migration timeout offers a retry, which calls the migration API again; cancel
            // closes the splash.
            if ( intent.getAction ().equals ( "action_retry_migration" ) ) {
                final SplashScreenActivityNew activity = SplashScreenActivityNew.this;
                String message = getResources ().getString ( R.string.connection_timeout_exception );
                String title = getResources ().getString ( R.string.msgbox_title_Info );
                String btnLogin = getResources ().getString ( R.string.retry );
                String btnCancel = getResources ().getString ( R.string.cancel );

                final MessageDialog messageDialog = new MessageDialog ( activity );
                activity.getWindowManager ().getDefaultDisplay ().getWidth ();
                activity.getWindowManager ().getDefaultDisplay ().getHeight ();

                messageDialog.showDialog ( btnLogin, btnCancel, message, title, false );

                messageDialog.primaryButton.setOnClickListener ( new OnClickListener() {
                    @Override
                    public void onClick ( View v ) {

                        final ProxyConnector service = new ProxyConnector ( activity );
                        service.hitMigrateUser ( activity );
                        messageDialog.dismiss();
                    }
                } );

                messageDialog.secondaryButton.setOnClickListener ( new OnClickListener() {
                    @Override
                    public void onClick ( View arg0 ) {
                        messageDialog.dismiss();
                        activity.finish();
                    }
                } );

            }

            // The refresh result clears the pending flag, then the knowledge base and app metadata
            // fetches run, as for a token that is still valid.
            if ( intent.getAction ().equals ( "action_refreshing_access_token_done" ) ) {
                Log.e ( "Inside Splash Screen", "Refresh Token Updated" );
                AppConfig.hasPendingUpdate = false;
                final ProxyConnector service = new ProxyConnector ( SplashScreenActivityNew.this );
                service.hitKnowledgeBase ( SplashScreenActivityNew.this );
                AppConfig.isOnline = true;
                service.hitAppMeta ( SplashScreenActivityNew.this );
            }

            // Any of these outcomes, including offline or timeout, counts as the knowledge base
            // step finished for the readiness check.
            if ( intent.getAction ().equals ( "action_update_finished" ) || intent.getAction ().equals ( "action_download_images" ) || intent.getAction ().equals ( "action_offline" ) || intent.getAction ().equals ( "action_timedout" ) || intent.getAction ().equals ( "action_knowledge_base_finished" ) ) {
                AppUtils.logMessage ( "e", "Inside Splash Screen", "Grid Update finished" );
                AppConfig.isLoggedIn = true;
            }

            // App metadata finished or offline satisfies the isSyncing half of the readiness
            // check.
            if ( intent.getAction ().equals ( "action_app_meta_finished" ) || intent.getAction ().equals ( "action_offline" ) ) {
                AppUtils.logMessage ( "e", "Inside Splash Screen", "Meta Update finished" );
                AppConfig.isSyncing = true;
            }
        }
    }

}
