/*
 * Activity that shows one stored PDF content item and offers top-bar actions for like, bookmark,
 * comments, email sharing and saving to or deleting from downloads. onCreate takes the item from
 * AppState.currentData and looks for its file in external and internal storage. A file at 100
 * percent is opened through openPdf; otherwise a download starts and the progress bar is shown.
 * Download progress, open requests and the results of server actions arrive as broadcasts.
 * ActionReceiver handles them after onResume registers it, and onDestroy unregisters it. Opening
 * hands the file to PdfDecryptTask and closing hands it to PdfEncryptTask, both on a shared thread
 * pool. A per-content integer in shared preferences records the encryption status between these
 * steps.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelez.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.DownloadManagerView;
import unnamed.DownloadQueueChecker;
import unnamed.DownloadStarter;
import unnamed.FileDownloadListener;
import unnamed.ImageLoader;
import unnamed.PdfDecryptTask;
import unnamed.PdfEncryptTask;
import unnamed.ThreadPools;

public class PdfViewerScreen extends AbstractAppPauseActivity implements DialogInterface.OnDismissListener, View.OnClickListener, FileDownloadListener {

    /**
     * Package-private so the receiver and the Runnables posted from it can swap the like icon.
     */
    ImageView likeIcon;
    private ImageView bookmarkIcon;
    /**
     * Swaps between download and delete images as the saved state changes, and is hidden while a
     * download is in progress.
     */
    ImageView downloadIcon;
    private RelativeLayout shareSection;
    private RelativeLayout likeSection;
    private RelativeLayout bookmarkSection;
    private RelativeLayout commentSection;
    private RelativeLayout backSection;
    private RelativeLayout viewOnWebSection;
    private RelativeLayout downloadSection;

    private TextView progressPercentText;
    private TextView topbarPercentText;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    private RelativeLayout topBarSection;
    /**
     * Package-private so PdfLoadCompleteListener and PdfPageChangeListener can write the page
     * counter text.
     */
    TextView pageCountText;
    private TextView viewOnWebText;
    public TextView statsText;
    /**
     * Bound to the main looper, so Runnables that ActionReceiver posts here always change views on
     * the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    public ProgressBar encryptProgressBar;
    public PDFView pdfView;
    private ActionReceiver actionReceiver;
    private String userId;
    private String channelId;
    /**
     * Last percentage read from the database. -1 means the downloading row exists but holds no
     * progress yet, which is the value startDownload inserts.
     */
    private int downloadProgress;
    /**
     * Read by the listener classes and by the pool tasks. It also keys the encryption-status
     * preference and the file name <contentId>.pdf.
     */
    public String contentId;
    /**
     * Stays empty until the like button is pressed. closeActivity sets an activity result only
     * when it is non-empty.
     */
    private String likeAction = "";
    public DataVO contentData;
    /**
     * List row this screen was opened from. The default -1 is also what the bookmark-failure
     * broadcast uses to mean this screen.
     */
    private int listPosition = -1;
    AppVO appVo;
    boolean isSearch;

    /**
     * Set only in onActivityResult, on OS versions 2.2 and 2.3, just before the activity finishes.
     */
    public boolean resultSet;
    /**
     * The only request code onActivityResult acts on. The comments and share launches in onClick
     * use 20.
     */
    private final int REQUEST_CODE = 103;

    /**
     * Stops repeated open_pdf broadcasts from opening the file more than once. It is set when an
     * open starts and cleared by the view-on-web button.
     */
    boolean pdfOpening = false;
    public boolean pendingDelete = false;
    /**
     * True when the content has a saveToDownloads row. It decides whether the download button
     * saves the content or offers resume, pause or delete.
     */
    boolean savedToDownloads = false;
    boolean canEmail = false;
    /**
     * Kept between broadcasts so that repeated failures update one toast instead of stacking new
     * ones.
     */
    Toast toast;
    SharedPreferences pauseResumePrefs;
    SharedPreferences encryptionPrefs;
    /**
     * The path openPdf last checked, whether or not the file existed. onDestroy starts encryption
     * only when this is non-null, and sharing attaches this file.
     */
    public File pdfFile;
    /**
     * The share button only sends the file while this is true. onCreate resets it to false.
     */
    public boolean pdfLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. The extras are read later, inside the try.
        Intent launchIntent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer_screen);

        // The application settings here drive the screenshot block, the header colour and the DARK
        // icon set.
        this.appVo = AppState.getInstance().metaInfo.getApplicationVO();
        AppUtils.applyStatusBarColor(this);

        // disable screen shot
        if (appVo.getScreenshot_disabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE stops screenshots and keeps the window out of insecure displays.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        DatabaseHelper.getInstance(PdfViewerScreen.this);
        AppUtils.fillMetaVoIfEmpty();

        try {
            this.actionReceiver = new ActionReceiver();
            this.pdfOpening = false;
            this.resultSet = false;
            // Extras path: "position" is parsed through toString. A missing extra throws before
            // contentData is assigned, so the catch below finishes the activity.
            if (launchIntent.getExtras() != null) {
                this.listPosition = Integer.parseInt(launchIntent.getExtras().get("position").toString());
                this.userId = launchIntent.getExtras().get("uid").toString();
                if (this.userId == null) {
                    this.userId = DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext()));
                }
                this.isSearch = launchIntent.getExtras().getBoolean("search");
            } else {
                // no extras available, so read the values from shared prefs
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PdfViewerScreen.this);
                // "n/a" is only a default. contentId is replaced by contentData's cid further down
                // whenever contentData is non-null.
                this.contentId = prefs.getString("cid", "n/a");
                this.userId = DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext()));
                this.listPosition = prefs.getInt("position", -1);
                this.isSearch = prefs.getBoolean("search", false);
            }

            // Shared item chosen by the previous screen. Everything below reads it, and the like
            // handling changes its like count in place.
            this.contentData = AppState.getInstance().currentData;
            this.channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), PdfViewerScreen.this);

            this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            this.encryptProgressBar = (ProgressBar) findViewById(R.id.encryptDecryptProgressBar);

            this.progressPercentText = (TextView) findViewById(R.id.txtProgressPercentage);
            this.topbarPercentText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
            this.statsText = (TextView) findViewById(R.id.content_stats);
            this.viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);

            this.progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);

            this.pdfView = (PDFView) findViewById(R.id.pdfview);

            ImageThumbLayout logoLayout = (ImageThumbLayout) findViewById(R.id.logo);
            this.backSection = (RelativeLayout) findViewById(R.id.backSection);
            this.viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
            this.commentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
            this.likeSection = (RelativeLayout) findViewById(R.id.worth_itSection);
            this.bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
            this.shareSection = (RelativeLayout) findViewById(R.id.sharePDFSection);
            this.downloadSection = (RelativeLayout) findViewById(R.id.downloadSection);

            this.likeIcon = (ImageView) findViewById(R.id.imgLike);
            this.bookmarkIcon = (ImageView) findViewById(R.id.imgBookmark);
            this.downloadIcon = (ImageView) findViewById(R.id.btnDownload);
            ImageView insideDownloadIcon = (ImageView) findViewById(R.id.inside_download);
            ImageView backIcon = (ImageView) findViewById(R.id.back);

            this.pageCountText = (TextView) findViewById(R.id.topbarPageCount);

            RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);

            this.contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

            this.topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setLandscapeLayout();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // -1 is MATCH_PARENT for both width and height. Landscape instead pins the width
                // in setLandscapeLayout.
                contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            }

            // check the header color settings
            if (appVo.getHeader_color() != null && !appVo.getHeader_color().equals("") && !appVo.getHeader_color().equalsIgnoreCase("null")) {
                // The colour is stored without a leading '#'; for example "1A2B3C" becomes
                // "#1A2B3C". An invalid value makes parseColor throw, and the catch then skips all
                // the setup below.
                topBar.setBackgroundColor(Color.parseColor("#" + appVo.getHeader_color()));
            }

            // DARK headers use the white variants of the close, download and share icons. Other
            // styles only change the percentage text to grey.
            if (appVo.getHeader_style().equalsIgnoreCase("DARK")) {

                backIcon.setImageResource(R.drawable.close_white);
                topbarPercentText.setTextColor(getResources().getColor(R.color.white));
                pageCountText.setTextColor(getResources().getColor(R.color.white));
                downloadIcon.setImageResource(R.drawable.download_white);
                insideDownloadIcon.setImageResource(R.drawable.share_feed_white);
            } else {
                topbarPercentText.setTextColor(getResources().getColor(R.color.dgray));
            }


            Typeface typefaceLight = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
            Typeface typefaceBold = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");

            progressPercentText.setTypeface(typefaceLight);
            topbarPercentText.setTypeface(typefaceBold);
            pageCountText.setTypeface(typefaceLight);
            viewOnWebText.setTypeface(typefaceLight);
            statsText.setTypeface(typefaceLight);

            this.shareSection.setOnClickListener(PdfViewerScreen.this);
            this.bookmarkSection.setOnClickListener(PdfViewerScreen.this);
            this.likeSection.setOnClickListener(PdfViewerScreen.this);
            this.commentSection.setOnClickListener(PdfViewerScreen.this);
            this.backSection.setOnClickListener(PdfViewerScreen.this);
            this.viewOnWebSection.setOnClickListener(PdfViewerScreen.this);
            this.downloadSection.setOnClickListener(PdfViewerScreen.this);

            int pxHeight = getWindowManager().getDefaultDisplay().getHeight();
            int pxWidth = getWindowManager().getDefaultDisplay().getWidth();

            int topbarHeight = topBarSection.getLayoutParams().height;

            // Action buttons are made square: each one gets the top bar's layout height as its
            // width.
            int buttonWidth = topbarHeight;

            likeSection.getLayoutParams().width = buttonWidth;
            bookmarkSection.getLayoutParams().width = buttonWidth;
            shareSection.getLayoutParams().width = buttonWidth;
            commentSection.getLayoutParams().width = buttonWidth;
            downloadSection.getLayoutParams().width = buttonWidth;

            Glide.with(PdfViewerScreen.this).load(AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_icon()).placeholder(R.drawable.topbar_logo).into(logoLayout);

            // The database decides the initial like and bookmark state and overwrites the flags
            // carried in contentData. If contentData is null the call throws, and the catch
            // finishes the screen.
            if (DBManager.getInstance().isBookmarkFav(contentData.getCid())) {
                AppUtils.logMessage("d", "inside set values", "is data vo fav=" + contentData.isFav());
                likeIcon.setImageResource(R.drawable.like_filled_red);
                contentData.setFav(true);
            } else {
                AppUtils.logMessage("d", "inside set values", "is data vo fav=" + contentData.isFav());
                likeIcon.setImageResource(R.drawable.detail_likes);
                contentData.setFav(false);
            }

            if (DBManager.getInstance().isBookmarked(contentData.getCid())) {
                bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
                contentData.setBookMarked(true);
            } else {
                bookmarkIcon.setImageResource(R.drawable.list_bookmark);
                contentData.setBookMarked(false);
            }

            // remember when the content was opened
            VideoScreenActivity.launchTimeMillis = System.currentTimeMillis();

            if (contentData != null) {
                this.contentId = contentData.getCid();
                // Passes contentId to AppConfig.setUserId. onResume passes it again, and onStop
                // passes null for non-pdf content.
                AppConfig.setUserId(contentId);
                this.canEmail = contentData.isCan_email();

                // check if the record exists in the database
                if (DBManager.getInstance().recordExists(contentId, "saveToDownloads", "_cid")) {
                    this.savedToDownloads = true;
                    if (appVo.getHeader_style().equalsIgnoreCase("DARK")) {
                        downloadIcon.setImageResource(R.drawable.delete_white);
                    } else {
                        downloadIcon.setImageResource(R.drawable.delete);
                    }
                }

                // check pdf in external storage
                String externalFilePath = AppConfig.externalStoragePath + "/dhq/PDF/" + contentId + ".pdf";
                File pdfFileExternal = new File(externalFilePath);

                // check pdf in internal storage
                String internalFilePath = getFilesDir() + "/dhq/PDF/" + contentId + ".pdf";
                File pdfFileInternal = new File(internalFilePath);

                // The file may exist while its download is still partial. The stored percentage
                // decides: for example 100 opens the file, while 40 resumes the download from the
                // saved row.
                if (pdfFileExternal.exists() || pdfFileInternal.exists()) {
                    this.downloadProgress = DBManager.getInstance().getDownloadPercentage(contentId);
                    if (downloadProgress == 100) {
                        progressLayout.setVisibility(View.GONE);
                        // Android 2.2 and 2.3 show the view on web option instead
                        if (AppUtils.getOsVersion().startsWith("2.3") || AppUtils.getOsVersion().startsWith("2.2")) {
                            viewOnWebSection.setVisibility(View.VISIBLE);
                            pdfView.setVisibility(View.GONE);
                        } else {
                            openPdf(false);
                        }
                    } else {
                        // download not over yet, commence download
                        startDownload(contentData.getAudioUrl());
                        updateDownloadStatusText();
                    }
                } else {
                    // no such file exists in the internal or external storage
                    // delete any record that may exist in the downloading table
                    DBManager.getInstance().deleteRecordAndVideo(contentId, "video_downloading_table", "_videocid");
                    // start download of the file
                    startDownload(contentData.getAudioUrl());
                    updateDownloadStatusText();
                    // set the encryption status in shared prefs for this content id
                    setEncryptionStatus(0);
                }

                // check if email invocation is allowed
                if (canEmail) {
                    this.shareSection.setVisibility(View.VISIBLE);
                }

                // set pdf loaded status
                pdfLoaded = false;
            }

        } catch (Exception localException) {
            // contentData is non-null only if the failure came after it was assigned. In that case
            // the screen stays open with whatever setup had finished.
            reportError(localException, "onCreate");
            if (contentData == null) {
                finish();
            }
        }
    }

    /**
     * Width is the display width in pixels and height is MATCH_PARENT. It is called from onCreate
     * and from every change to landscape.
     */
    private void setLandscapeLayout() {
        int pxWidth = getWindowManager().getDefaultDisplay().getWidth();
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(pxWidth, -1));

    }

    /**
     * Status text is redrawn before the bar, and both re-read the percentage from the database.
     */
    public final void refreshProgress() {
        updateDownloadStatusText();
        updateProgress(getDownloadProgress());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        }
    }

    @Override
    protected void onDestroy() {

        // Status 2 skips encryption and records 3. Any other status encrypts, but only if openPdf
        // located a file. The task runs on the pool, so it may finish after the activity is gone.
        if (pdfFile != null && getEncryptionStatus() != 2) {
            encryptPdf("");
        } else if (getEncryptionStatus() == 2) {
            setEncryptionStatus(3);
        }

        // Pairs with the registration in onResume. Broadcasts keep arriving while the activity is
        // paused.
        AppUtils.unregisterReceiver(this, actionReceiver);

        super.onDestroy();
    }

    /**
     * Called with each broadcast percentage. -1 leaves the texts as they are, and 100 hands over
     * to refreshDownloadProgress, which hides the progress views.
     */
    private void updateProgress(int percentage) {
        downloadProgress = percentage;
        progressBar.setProgress(percentage);
        // Progress from a broadcast goes into the primary bar, and the secondary bar is cleared.
        // refreshDownloadProgress does the reverse.
        progressBar.setSecondaryProgress(0);
        if (percentage != -1) {
            progressPercentText.setText(percentage + "%");
            topbarPercentText.setText(percentage + "%");
        }
        if (percentage == 100) {
            refreshDownloadProgress();
            statsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads the stored percentage. Below 0 or at 100 and above counts as not downloading: the
     * progress views are hidden and the download button comes back. Otherwise, for example 55
     * shows as secondary progress 55 with primary 0.
     */
    public final void refreshDownloadProgress() {
        this.downloadProgress = DBManager.getInstance().getDownloadPercentage(contentId);
        if (downloadProgress < 0 || downloadProgress >= 100) {
            progressLayout.setVisibility(View.GONE);
            topbarPercentText.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        } else {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(downloadProgress);
        }
    }

    /**
     * Also updates the downloadProgress field, so callers and the field agree.
     */
    private int getDownloadProgress() {
        this.downloadProgress = DBManager.getInstance().getDownloadPercentage(contentId);
        return downloadProgress;
    }

    /**
     * Shows the progress views, hides the download button and picks a label. For a known
     * percentage, a true isVideoDownloaded adds "paused", a queued item shows just the number, and
     * anything else gets the queued suffix. When no percentage is stored, the label is queued at
     * three or more active downloads and initializing below that.
     */
    private void updateDownloadStatusText() {
        boolean loopCompleted = DBManager.getInstance().isVideoDownloaded(contentId);
        progressLayout.setVisibility(View.VISIBLE);
        topbarPercentText.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);

        progressBar.setMax(100);
        downloadProgress = getDownloadProgress();
        progressBar.setProgress(downloadProgress);
        progressBar.setSecondaryProgress(0);
        if (downloadProgress != -1) {
            if (loopCompleted) {
                progressPercentText.setText(downloadProgress + "% " + "paused");
                topbarPercentText.setText(downloadProgress + "%");
            } else if (DownloadQueueChecker.isQueued(contentId) || DBManager.getInstance().isVideoDownloaded(contentId)) {
                progressPercentText.setText(downloadProgress + "%");
                topbarPercentText.setText(downloadProgress + "%");
            } else {
                progressPercentText.setText(downloadProgress + "% " + getResources().getString(R.string.queued));
            }
        } else {
            // The limit of 3 is the same value passed as the last argument to
            // DownloadStarter.start.
            if (countActiveDownloads() >= 3) {
                progressPercentText.setText(getResources().getString(R.string.queued));
            } else {
                progressPercentText.setText(getResources().getString(R.string.initializing_download));
            }

        }
    }

    /**
     * Counts downloading rows whose percentage is between 0 and 99. For example, values -1, 20,
     * 100 and 99 give 2; rows still at -1 are not counted.
     */
    private static int countActiveDownloads() {
        int activeCount = 0;
        ArrayList<String> videoList = DBManager.getInstance().getVideoCids();
        for (int i = 0; i < videoList.size(); i++) {
            // get the percentage value from the database
            String cid = videoList.get(i);
            int percent = DBManager.getInstance().getDownloadPercentage(cid);
            if (percent >= 0 && percent < 100) {
                activeCount += 1;
            }
        }
        return activeCount;
    }

    /**
     * Offline, it only posts a no-connectivity notification. Online, it makes sure a downloading
     * row exists and then starts DownloadStarter from the stored percentage. Failures are logged
     * and not rethrown.
     */
    public final void startDownload(String url) {
        try {
            if (AppUtils.isOnline(PdfViewerScreen.this)) {
                if (DBManager.getInstance().recordExists(contentId, "video_downloading_table", "_videocid")) {
                    // record already exists
                } else {
                    // insert record
                    DBManager.getInstance().saveData(contentData);
                    // The date is formatted to seconds and parsed back, so the stored millisecond
                    // value drops anything below a second.
                    contentData.setContent_downloaddate(AppUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    long downloadDate = AppUtils.parseDateToMillis(contentData.getContent_downloaddate());
                    // The new row starts at "-1", which the status text treats as no progress yet.
                    DBManager.getInstance().saveVideoDownloadEntryWithDate(contentId, "-1", "true", url, downloadDate);
                }

                if (AppUtils.isOnline(PdfViewerScreen.this)) {
                    DownloadStarter downloadAsyncTask = new DownloadStarter(PdfViewerScreen.this);
                    // The stored percentage is passed in, so a partial download can carry on from
                    // where it stopped.
                    downloadAsyncTask.start(PdfViewerScreen.this, contentId, DBManager.getInstance().getDownloadPercentage(contentId), url, contentData, 3);
                }

                // Refreshes the label now that the row exists, for example from initializing to a
                // percentage.
                updateDownloadStatusText();

            } else {
                AppUtils.handleNotification(PdfViewerScreen.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
            }

        } catch (Exception e) {
            reportError(e, "startDownload");
        }
    }

    @Override
    public void onFileDownloadCancel() {

    }

    @Override
    public void onFileDownloadStarted() {
        // Broadcast "Start_Download" leads to the same refresh.
        refreshProgress();
    }

    /**
     * After the file is written, the progress views are hidden and the file is handed to
     * PdfEncryptTask with reason "bi".
     */
    @Override
    public void onFileDownloadComplete(Integer vault_url, Context context, String contentId) {
        refreshDownloadProgress();
        encryptPdf("bi");
    }

    /**
     * Handles every action registered in onResume. Download and open actions form one if-chain and
     * server results form a second chain, so each intent is checked against both. Any exception,
     * including one from a missing bundle, is logged and the broadcast is dropped.
     */
    final class ActionReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {

            try {

                if (intent.getAction().equals("Start_Download")) {
                    refreshProgress();
                } else if (intent.getAction().equals("action_progress_update")) {

                    // The percentage comes from the extras bundle "bundle" under the key
                    // "action_progress_update".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(intent.getExtras().getBundle("bundle").getInt("action_progress_update"));
                        }
                    });
                } else if (intent.getAction().equals("Stop_Download")) {
                    refreshDownloadProgress();
                } else if (intent.getAction().equals("open_pdf")) {
                    // check if this screen or the comments dialog is on top
                    String topActivityClassName = AppUtils.getTopActivityClassName(PdfViewerScreen.this);
                    if ((topActivityClassName.equalsIgnoreCase(PdfViewerScreen.class.getName())) || (topActivityClassName.equalsIgnoreCase(CommentsDialogThemeActivity.class.getName()))) {
                        // and check if the pdf is already opening
                        if (!pdfOpening) {
                            // Android 2.2 and 2.3 show the view on web option instead
                            if (!AppUtils.getOsVersion().startsWith("2.3") && !AppUtils.getOsVersion().startsWith("2.2")) {
                                // Set before opening so that a second open_pdf broadcast is
                                // ignored while the first is still running.
                                pdfOpening = true;
                                // set the encryption status in shared prefs for this content id
                                setEncryptionStatus(1);
                                openPdf(false);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewOnWebSection.setVisibility(View.VISIBLE);
                                        pdfView.setVisibility(View.GONE);
                                    }
                                });

                            }
                        }
                    }
                }
                // end pdf viewing activities

                if (intent.getAction().equals("action_update_likes_views_on_list")) {

                    try {

                        // The database fav state, already changed, decides the direction. For
                        // example, fav now true with 10 likes gives 11 in AppState.currentData.
                        if (DBManager.getInstance().isBookmarkFav(contentData.getCid())) {
                            AppState.getInstance().currentData.setLikes(AppState.getInstance().currentData.getLikes() + 1);
                            contentData.setFav(true);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    likeIcon.setImageResource(R.drawable.like_filled_red);
                                }
                            });

                        } else if (!DBManager.getInstance().isBookmarkFav(contentData.getCid())) {
                            AppState.getInstance().currentData.setLikes(AppState.getInstance().currentData.getLikes() - 1);
                            contentData.setFav(false);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    likeIcon.setImageResource(R.drawable.detail_likes);
                                }
                            });

                        }
                    } catch (Exception e) {
                        reportError(e, "setLikesData");
                    }
                } else if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                } else if (intent.getAction().equals("action_bookmark_unsuccessful")) {
                    // Only position -1, which is this screen, is handled. The stored bookmark is
                    // flipped back, undoing the local toggle that onClick made before posting the
                    // request.
                    Bundle b = intent.getExtras().getBundle("bundle");

                    int itemPostion = b.getInt("itemPosition");
                    if (itemPostion == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (DBManager.getInstance().isBookmarked(contentId)) {
                                    DBManager.getInstance().saveBookmark(contentId, 0);
                                    bookmarkIcon.setImageResource(R.drawable.list_bookmark);
                                    contentData.setBookMarked(false);

                                } else {
                                    DBManager.getInstance().saveBookmark(contentId, 1);
                                    bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
                                    contentData.setBookMarked(true);
                                }
                            }
                        });
                    }

                } else if (intent.getAction().equals("action_delete_content")) {

                    // The static flag is cleared after one delete request is sent, so a repeated
                    // broadcast sends nothing.
                    if (VideoPlayerScreen.deleteContentPending) {
                        setEncryptionStatus(0);
                        String contentDeleteJson = AppUtils.buildDeleteContentJson(PdfViewerScreen.this, contentId);
                        AppUtils.launchContent(PdfViewerScreen.this, "downloadContentDelete", contentDeleteJson, "ContentDownload.aspx");
                        VideoPlayerScreen.deleteContentPending = false;
                    }

                } else if (intent.getAction().equals("action_no_delete_content")) {

                    // Delete was declined, so the delete icon for the still-saved content is
                    // restored.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (appVo.getHeader_style().equalsIgnoreCase("DARK")) {
                                downloadIcon.setImageResource(R.drawable.delete_white);
                            } else {
                                downloadIcon.setImageResource(R.drawable.delete);
                            }
                        }
                    });

                } else if (intent.getAction().equals("action_Delete_successfull")) {

                    // The cid comes from the broadcast, not from contentId. The saved mark and the
                    // data row are removed, then the download manager screens are told by local
                    // broadcast.
                    Bundle b = intent.getExtras().getBundle("bundle");
                    String cidToDelete = null;
                    if (b != null) {
                        cidToDelete = b.getString("cidToDelete");
                    }
                    savedToDownloads = false;
                    // delete this item from db
                    DBManager.getInstance().markSavedToDownloadsRemoved(cidToDelete);
                    DBManager.getInstance().deleteRecordAndVideo(cidToDelete, "data", "_cid");

                    Bundle bundle = new Bundle();
                    bundle.putString("cidToDelete", cidToDelete);
                    AppUtils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", PdfViewerScreen.this, bundle);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (appVo.getHeader_style().equalsIgnoreCase("DARK")) {
                                downloadIcon.setImageResource(R.drawable.download_white);
                            } else {
                                downloadIcon.setImageResource(R.drawable.downloads);
                            }
                        }
                    });

                    // For pdf content the local download is also removed, and the progress views
                    // give way to the download button.
                    if (contentData.getType().equalsIgnoreCase("pdf")) {
                        SharedPreferences preference = getSharedPreferences("cidInfoPref", Activity.MODE_PRIVATE);
                        DownloadManagerView downloadManagerView = new DownloadManagerView(PdfViewerScreen.this, preference);
                        downloadManagerView.removeDownload(contentData, true);
                        progressLayout.setVisibility(View.GONE);
                        topbarPercentText.setVisibility(View.GONE);
                        downloadIcon.setVisibility(View.VISIBLE);

                    }


                } else if (intent.getAction().equals("action_Delete_unsuccessfull")) {
                    String message = getResources().getString(R.string.Message_Content_not_deleted);
                    // The first time, toast is null, so getView throws and the catch creates a new
                    // toast. reportError logs that first exception too.
                    try {
                        // reuse the previous toast if there is one
                        toast.getView().isShown();
                        toast.setText(message);
                    } catch (Exception e) {
                        // no previous toast, create a new one
                        toast = Toast.makeText(PdfViewerScreen.this, message, Toast.LENGTH_SHORT);
                        reportError(e, "showSingleToast");
                    }
                    toast.show();

                } else if (intent.getAction().equals("action_save_successfull")) {

                    Bundle b = intent.getExtras().getBundle("bundle");
                    contentData.setContent_downloaddate(AppUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));

                    // Uses AppState.lastTitle as the first argument, the same value later passed
                    // to markSavedToDownloads.
                    DBManager.getInstance().insertSaveToDownloads(AppState.getInstance().lastTitle, contentData, 0, 1);


                    // With no downloading row, pdf content that has an audio URL other than empty
                    // or "NA" gets one at -1, and its data is saved. With an existing row, that
                    // row is marked 100 with the current time.
                    if (!DBManager.getInstance().recordExists(contentId, "video_downloading_table", "_videocid")) {
                        // get the audio url and add if not empty
                        if (!contentData.getAudioUrl().equals("") && !contentData.getAudioUrl().equalsIgnoreCase("NA") && contentData.getType().equalsIgnoreCase("pdf")) {
                            DBManager.getInstance().saveVideoDownloadEntry(contentData.getCid(), "-1", "true", contentData.getContentUrl());
                        }
                        DBManager.getInstance().saveData(contentData);
                    } else {
                        long downloadDate = AppUtils.parseDateToMillis(AppUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                        DBManager.getInstance().saveVideoDownloadEntryWithDate(contentId, "100", "false", "", downloadDate);
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (appVo.getHeader_style().equalsIgnoreCase("DARK")) {
                                downloadIcon.setImageResource(R.drawable.delete_white);
                            } else {
                                downloadIcon.setImageResource(R.drawable.delete);
                            }

                            // Shows the saved notification only on the change from unsaved to
                            // saved.
                            if (!savedToDownloads) {
                                AppUtils.handleNotification(PdfViewerScreen.this, getResources().getString(R.string.saved_title), getResources().getString(R.string.saved_message), 11, 0, false, "");
                                savedToDownloads = true;
                            }
                        }
                    });
                    DBManager.getInstance().markSavedToDownloads(AppState.getInstance().lastTitle);

                } else if (intent.getAction().equals("action_save_unsuccessfull")) {
                    String message = getResources().getString(R.string.Message_content_not_saved);
                    try {

                        // reuse the previous toast if there is one
                        toast.getView().isShown();
                        toast.setText(message);
                    } catch (Exception e) {

                        // no previous toast, create a new one
                        toast = Toast.makeText(PdfViewerScreen.this, message, Toast.LENGTH_SHORT);
                        reportError(e, "showSingleToast");
                    }
                    toast.show();
                }

            } catch (Exception e) {
                reportError(e, "onReceive");
            }
        }
    }

    /**
     * External storage is searched first when it is writable, then the internal copy. Both paths
     * decrypt on a pool thread. A missing file drops its downloading row, so
     * the next open downloads it again.
     */
    private void openPdf(final boolean openInBrowser) {
        try {

            if (AppUtils.isExternalStorageWritable()) {
                // look for the pdf in the external storage
                String filePath = AppConfig.externalStoragePath + "/dhq/PDF/" + contentId + ".pdf";
                pdfFile = new File(filePath);
                if (pdfFile.exists()) {
                    // Status 1, set by the open_pdf broadcast, shows the progress views here.
                    // decryptAndOpen shows them in every case as well.
                    if (getEncryptionStatus() == 1) {
                        encryptProgressBar.setVisibility(View.VISIBLE);
                        statsText.setVisibility(View.VISIBLE);
                        decryptAndOpen(pdfFile, filePath, contentId, openInBrowser);
                    } else {
                        decryptAndOpen(pdfFile, filePath, contentId, openInBrowser);
                    }
                } else {
                    // look for the pdf in the internal storage
                    String filePath2 = getFilesDir() + "/dhq/PDF/" + contentId + ".pdf";
                    pdfFile = new File(filePath2);
                    if (pdfFile.exists()) {
                        if (getEncryptionStatus() == 1) {
                            encryptProgressBar.setVisibility(View.VISIBLE);
                            statsText.setVisibility(View.VISIBLE);
                            decryptAndOpen(pdfFile, filePath2, contentId, openInBrowser);
                        } else {
                            decryptAndOpen(pdfFile, filePath2, contentId, openInBrowser);
                        }
                    } else {
                        // file not found, delete the existing download record
                        DBManager.getInstance().deleteRecordAndVideo(contentId, "video_downloading_table", "_videocid");
                        // tell the user that the content cannot be opened
                        AppUtils.handleNotification(PdfViewerScreen.this, getResources().getString(R.string.content_cannot_open), getResources().getString(R.string.content_deleted_by_user), 175, 0, false, "");
                        AppUtils.writeLog(175, "URL " + filePath2 + " Error:" + filePath2, AppState.getInstance().getDeviceId(PdfViewerScreen.this), PdfViewerScreen.this, null);

                    }
                }
            } else {
                // look for the pdf in the internal storage
                String filePath2 = getFilesDir() + "/dhq/PDF/" + contentId + ".pdf";
                pdfFile = new File(filePath2);
                if (pdfFile.exists()) {
                    decryptAndOpen(pdfFile, filePath2, contentId, openInBrowser);
                } else {
                    AppUtils.handleNotification(PdfViewerScreen.this, getResources().getString(R.string.video_playing_error), getResources().getString(R.string.sdcard_removed), 175, 0, false, "");
                }
            }
        } catch (Exception e) {
            // Failures are logged under this name.
            reportError(e, "playPDFButtonPressed");
        }
    }

    @Override
    public void onBackPressed() {
        // closeActivity already calls finish and may set the result; super then handles the back
        // press as usual.
        closeActivity();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Sets the same value as onCreate, which onStop may have cleared.
        AppConfig.setUserId(contentId);

        IntentFilter filter = new IntentFilter();
        // Priority 1 puts this receiver ahead of receivers with the default priority for ordered
        // broadcasts of these actions.
        filter.setPriority(1);
        filter.addAction("Start_Download");
        filter.addAction("Stop_Download");
        filter.addAction("action_progress_update");
        filter.addAction("open_pdf");
        filter.addAction("action_update_likes_views_on_list");
        filter.addAction("finish_all_activities_close_app");
        filter.addAction("action_bookmark_unsuccessful");
        filter.addAction("action_delete_content");
        filter.addAction("action_no_delete_content");
        filter.addAction("action_save_successfull");
        filter.addAction("action_save_unsuccessfull");
        filter.addAction("action_Delete_successfull");
        filter.addAction("action_Delete_unsuccessfull");

        // The action list must match the strings that ActionReceiver compares; an action not
        // listed here never reaches it.
        AppUtils.registerReceiver(PdfViewerScreen.this, filter, actionReceiver);

        AppUtils.initDataManager();

        // sync shared prefs with memory
        this.pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Activity.MODE_PRIVATE);
        // Restores the shared state saved by the pause-resume handling before the base class
        // resumes.
        AppUtils.resumeAppFromPreferences(PdfViewerScreen.this, pauseResumePrefs);

        super.onResume();

    }

    @Override
    protected void onStop() {

        // Pdf content keeps its AppConfig value across onStop.
        if (!contentData.getType().equalsIgnoreCase("pdf")) {
            AppConfig.setUserId(null);
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Sent before super.onPause, while the activity is still the one on screen.
        AppUtils.sendTimeSpentOnScreenSleep(PdfViewerScreen.this);
        super.onPause();

    }

    @Override
    public void onDismiss(DialogInterface arg0) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 103 on OS versions 2.2 and 2.3 marks resultSet and finishes. Results
        // for code 20 are not acted on.
        if (requestCode == REQUEST_CODE) {
            if (AppUtils.getOsVersion().startsWith("2.3") || AppUtils.getOsVersion().startsWith("2.2")) {
                this.resultSet = true;
                finish();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Every section registered in onCreate lands here. Unknown ids fall through with no
        // action.
        switch (v.getId()) {
            case R.id.backSection:
                closeActivity();
                break;

            case R.id.topbarCommentSection:
                try {
                    Intent intent = new Intent(PdfViewerScreen.this, CommentsDialogThemeActivity.class);
                    // The user id is read again from the database so the dialog gets the current
                    // value, not the one from the intent.
                    userId = DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(PdfViewerScreen.this));

                    intent.putExtra("uid", userId);

                    // An empty cid is replaced by AppState.lastTitle.
                    if (!contentData.getCid().equals("")) {
                        intent.putExtra("cid", contentData.getCid());
                    } else {
                        intent.putExtra("cid", AppState.getInstance().lastTitle);
                    }

                    intent.putExtra("channel_id", channelId);
                    intent.putExtra("likesCount", "" + contentData.getLikes());
                    intent.putExtra("commentsCount", "" + contentData.getComments());
                    intent.putExtra("listItemPosition", "" + listPosition);
                    intent.putExtra("fromNotifications", false);
                    if ("".equals("COMMENT_KF")) {
                        intent.putExtra("notificationType", "COMMENT_KF");
                    } else if ("".equals("LIKE_KF")) {
                        intent.putExtra("notificationType", "LIKE_KF");
                    } else {
                        intent.putExtra("notificationType", "");
                    }

                    // The task flags depend on the app's shared paused and loading flags.
                    if (!AppState.getInstance().isPaused) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    if (!AppState.getInstance().isLoading) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    }

                    startActivityForResult(intent, 20);
                } catch (Exception e) {
                    reportError(e, "openCommnetsDialog");
                }

                break;

            case R.id.btn_Inside_BookmarkSection:
                // The icon, flag and database change before the request is sent, and a failure
                // broadcast later flips them back. The body is
                // {"type":"setBookmark","data":{channel_id, uid, cid, bookmark_status}}; if
                // building it fails, an empty string is posted.
                if (contentData.isBookMarked()) {
                    bookmarkIcon.setImageResource(R.drawable.list_bookmark);
                    contentData.setBookMarked(false);
                    channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(PdfViewerScreen.this), PdfViewerScreen.this);
                    DBManager.getInstance().saveBookmark(contentData.getCid(), 0);
                    String setBookmarkRequestJsonArray = "";

                    try {
                        JSONObject setBookmarkRequestJson = new JSONObject();
                        setBookmarkRequestJson.put("type", "setBookmark");

                        JSONObject uuidObject = new JSONObject();
                        uuidObject.put("channel_id", this.channelId);
                        uuidObject.put("uid", this.userId);
                        uuidObject.put("cid", contentId);


                        uuidObject.put("bookmark_status", "0");

                        setBookmarkRequestJson.put("data", uuidObject);
                        setBookmarkRequestJsonArray = setBookmarkRequestJson.toString();
                        AppUtils.logMessage("d", "request json", "==" + setBookmarkRequestJsonArray);
                    } catch (Exception localException2) {
                        reportError(localException2, "btn_Inside_BookmarkSection");
                    }
                    AppUtils.postDataAccess(contentData, PdfViewerScreen.this, setBookmarkRequestJsonArray, "Community.aspx", -1);
                } else {
                    // Adding a bookmark follows the same steps with bookmark_status "1".
                    bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
                    contentData.setBookMarked(true);
                    DBManager.getInstance().saveBookmark(contentData.getCid(), 1);
                    String setBookmarkRequestJsonArray = "";

                    try {
                        JSONObject setBookmarkRequestJson = new JSONObject();
                        setBookmarkRequestJson.put("type", "setBookmark");

                        JSONObject uuidObject = new JSONObject();
                        uuidObject.put("channel_id", this.channelId);
                        uuidObject.put("uid", this.userId);
                        uuidObject.put("cid", contentId);


                        uuidObject.put("bookmark_status", "1");

                        setBookmarkRequestJson.put("data", uuidObject);
                        setBookmarkRequestJsonArray = setBookmarkRequestJson.toString();
                        AppUtils.logMessage("d", "request json", "==" + setBookmarkRequestJsonArray);
                    } catch (Exception localException2) {
                        reportError(localException2, "btn_Inside_BookmarkSection");
                    }
                    AppUtils.postDataAccess(contentData, PdfViewerScreen.this, setBookmarkRequestJsonArray, "Community.aspx", -1);
                }

                break;

            case R.id.worth_itSection:
                channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(PdfViewerScreen.this), PdfViewerScreen.this);

                AppUtils.logMessage("d", "is fav==", "==" + contentData.isFav());
                // The database fav state, not contentData, decides the direction. likeAction
                // records the change for closeActivity, and the current like count is passed as an
                // int.
                if (DBManager.getInstance().isBookmarkFav(contentId)) {
                    likeIcon.setImageResource(R.drawable.detail_likes);
                    contentData.setFav(false);
                    likeAction = "decremented";
                    DBManager.getInstance().saveBookmarkLike(contentData.getCid(), 0, (int) contentData.getLikes());
                    AppUtils.postLikeStatus(PdfViewerScreen.this, contentData.getCid(), userId, channelId, "0", "setLike");

                } else {
                    likeIcon.setImageResource(R.drawable.like_filled_red);
                    contentData.setFav(true);
                    likeAction = "incremented";
                    DBManager.getInstance().saveBookmarkLike(contentData.getCid(), 1, (int) contentData.getLikes());
                    AppUtils.postLikeStatus(PdfViewerScreen.this, contentData.getCid(), userId, channelId, "1", "setLike");

                }

                break;

            case R.id.downloadSection:

                try {
                    // Saved content opens one of three dialogs, carrying contentId: resume (182)
                    // while downloading, pause (181) when isVideoDownloaded is true, otherwise
                    // delete (177). Unsaved content sends a saveToDb request, and its result
                    // arrives as a save broadcast.
                    if (AppUtils.isOnline(PdfViewerScreen.this)) {
                        if (savedToDownloads) {
                            // check if the download is in progress or download complete
                            if (DBManager.getInstance().isVideoDownloadInProgress(contentId)) {
                                // show a dialog of resume
                                AppUtils.handleNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message), 182, 0, false, contentId);
                            } else if (DBManager.getInstance().isVideoDownloaded(contentId)) {
                                // show a dialog of pause
                                AppUtils.handleNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message), 181, 0, false, contentId);
                            } else {
                                // delete
                                AppUtils.handleNotification(getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false, contentId);
                            }
                        } else {
                            // save to downloads
                            String saveToDbRequest = AppUtils.buildSaveToDbJson(PdfViewerScreen.this, contentId, "KB");
                            AppUtils.startFileDownload(PdfViewerScreen.this, "saveToDb", saveToDbRequest, "ContentDownload.aspx", "");
                        }
                    } else {
                        Toast.makeText(PdfViewerScreen.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    reportError(e, "downloadSection");
                }
                break;

            case R.id.sharePDFSection:

                try {
                    // Sharing needs the loaded flag, and then an existing regular file. A non-null
                    // pdfFile that does not exist shows nothing.
                    if (!pdfLoaded) {
                        Toast.makeText(PdfViewerScreen.this, getResources().getString(R.string.pdf_not_fullyLoaded_wait), Toast.LENGTH_SHORT).show();
                    } else {
                        if (pdfFile != null && pdfFile.exists() && pdfFile.isFile()) {

                            String subject = contentData.getTitle();
                            String teaser = contentData.getInfo();
                            File fileShare = pdfFile;

                            try {

                                // The file is exposed through the FileProvider authority so that
                                // the mail app gets a content URI instead of a file path.
                                Uri fileUri = FileProvider.getUriForFile(PdfViewerScreen.this, "com.cysaro.mondelez.fileprovider", fileShare);
                                String signature = AppState.getInstance().metaInfo.getUserVO().getName() + "<br/>" + AppState.getInstance().metaInfo.getUserVO().getEmailID();
                                SpannableString updateString = new SpannableString(Html.fromHtml("<br/><br/>" + "Thanks and Regards" + "<br/><br/>" + signature));
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                emailIntent.setType("message/rfc822");
                                // A null or literal "null" title becomes an empty subject. The
                                // body is a sign-off with the user's name and email.
                                if (subject == null || subject.equalsIgnoreCase("null")) {
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                                } else {
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.decodeUnicodeEscapes(subject));
                                }
                                emailIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.decodeUnicodeEscapes(updateString.toString()));
                                emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                startActivityForResult(emailIntent, 20);
                            } catch (Exception e) {
                                AppUtils.logException(e, "invokeEmailClient", "PDFViewer");
                            }

                        } else {
                            // file does not exist, show message
                            if (pdfFile == null) {
                                Toast.makeText(PdfViewerScreen.this, getResources().getString(R.string.pdf_not_fullyLoaded_wait), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    reportError(e, "sharePDFSection");
                }
                break;

            case R.id.viewOnWebSection:
                // Clears the open guard so that this open runs, with openInBrowser set to true for
                // PdfDecryptTask.
                pdfOpening = false;
                openPdf(true);
                break;

        }
    }

    /**
     * Always broadcasts the list position so the list can refresh. A result is set only after a
     * like change, returning the position and AppState's like count through the launch intent.
     */
    private void closeActivity() {
        try {
            Bundle b = new Bundle();
            b.putInt("itemPosition", listPosition);
            b.putBoolean("addMeToList", true);
            AppUtils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", PdfViewerScreen.this, b);
            if (!likeAction.equalsIgnoreCase("")) {
                Intent returnIntent = getIntent();
                returnIntent.putExtra("listItemPos", "" + listPosition);
                returnIntent.putExtra("likesCount", "" + AppState.getInstance().currentData.getLikes());
                setResult(Activity.RESULT_OK, returnIntent);
            }

            finish();
        } catch (Exception e) {
            reportError(e, "closeActivity");
        }
    }

    /**
     * The key is contentId, so each content item has its own status. Values written here are 0 for
     * a new download or delete, 1 before an open and 3 on destroy after 2. commit writes
     * synchronously.
     */
    public final void setEncryptionStatus(int encryptionStatus) {
        try {
            // store the encryption status of this content in the shared preferences
            encryptionPrefs = getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor encrypEditor = encryptionPrefs.edit();
            encrypEditor.putInt(contentId, encryptionStatus);
            encrypEditor.commit();
        } catch (Exception e) {
            reportError(e, "setFileEncryptionStatusInSharedPrefs");
        }
    }

    /**
     * Returns 0 when nothing is stored for contentId.
     */
    public final int getEncryptionStatus() {
        // read the encryption status of this content from the shared preferences
        encryptionPrefs = getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
        int fileEncryptionStatus = 0;
        fileEncryptionStatus = encryptionPrefs.getInt(contentId, 0);
        return fileEncryptionStatus;
    }

    /**
     * Shows the progress views and then runs PdfDecryptTask on the primary pool. The task gets
     * this activity, the can-email flag and the audio URL.
     */
    private void decryptAndOpen(final File pdfFile, final String pdfFilePath, final String contentId, final boolean openInBrowser) {
        encryptProgressBar.setVisibility(View.VISIBLE);
        statsText.setVisibility(View.VISIBLE);
        PdfDecryptTask pdfDecryptRunnable = new PdfDecryptTask(pdfFile, pdfFilePath, contentId, openInBrowser, this, canEmail, contentData.getAudioUrl());
        ThreadPools.getInstance().primaryPool.execute(pdfDecryptRunnable);
    }

    /**
     * The status is read when the call is made and passed to PdfEncryptTask, which runs later on
     * the primary pool.
     */
    public final void encryptPdf(String reason) {
        PdfEncryptTask pdfEncryptionRunnable = new PdfEncryptTask(canEmail, contentId, contentData, this, getEncryptionStatus(),reason);
        ThreadPools.getInstance().primaryPool.execute(pdfEncryptionRunnable);
    }

    /**
     * Static so it can be called from this class's inner Runnables and the receiver; every entry
     * is tagged with this class name.
     */
    public static void reportError(Exception e, String method) {
        AppUtils.logException(e, method, "PdfViewerScreen");
    }

}
