package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.custom.CustomVideoView;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MyCustomListView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.mondelez.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.BaseLayoutDialog;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.DownloadManagerView;
import unnamed.DownloadQueueChecker;
import unnamed.DownloadStarter;
import unnamed.FileDownloadListener;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.VideoQualityPanel;
import android.support.v4.app.NotificationCompat;
import com.bumptech.glide.Glide;

public class VideoPlayerScreen extends AbstractAppPauseActivity implements DialogInterface.OnDismissListener,
        View.OnClickListener, FileDownloadListener {

    /** Guards against sending the delete request more than once per screen. */
    public static boolean deleteContentPending = true;
    public static boolean streamingFlag = false;

    String userName;
    /**
     * Created fresh for each stream in startVideoStream and anchored to videoView; exitFullScreen
     * and the recommend click set it back to null, so a later stream always gets a new controller.
     */
    MediaController mediaController;
    /**
     * Assigned in onResume and handed straight to AppUtils.resumeAppFromPreferences; it holds no
     * value until the first onResume.
     */
    SharedPreferences pauseResumePrefs;
    /**
     * Assigned in onResume and read only by the download click, which the lifecycle guarantees
     * comes after at least one onResume.
     */
    SharedPreferences downloadCellularPrefs;
    /**
     * Reused by showToast so that repeated messages replace the text of one toast instead of
     * stacking new ones; null until the first showToast call.
     */
    Toast toast;

    private RelativeLayout playButtonSection, videoLayout, progressDotsLayout, videoImageLayout, insideDownloadSection,
            openInWebSection, srcUrlSection, topbarCommentSection;
    /**
     * Shown in onCreate when AppState.isNetworkReady is set; its touch listener consumes every
     * event so nothing underneath reacts until the "got it" button hides it.
     */
    RelativeLayout overlayTrainingScreen;
    private RelativeLayout gotItButtonSection, bookmarkSection, worth_itSection, shareDownloadSection, viewOnWebSection;
    private TextView backgroundAudioText, downloadDescriptionText, gotItText, topbarProgressText, youMightLikeText;
    private ImageView bookmarkImage;
    ImageView likeImage, downloadImage, descriptionEndImage, fullScreenImage;
    private ImageView playPauseImage, playAudioImage, youMightCloseImage, topBarCommentImage, backImage;
    private GifImageView thumbnailProgressGif;
    private CustomVideoView videoView;
    private SeekBar audioSeekBar;
    private WebView descriptionWebView;
    EditText titleEdit;
    private ImageView playImage;
    Dialog filterDialog;
    private ProgressBar progressBar;
    private MyCustomListView scrollListView;
    private ImageThumbLayout thumbImage, logo;
    private RelativeLayout topBar, topBarSection, progressLayout, backSection;
    RelativeLayout bottomBarButtonSection;
    private RelativeLayout hoursAgoSection, bottomRecommendSection, videoViewContainer, audioLayout,
            playAudioButtonSection, stopAudioButtonSection, contentLayout;
    private TapAwareRelativeLayout tapAwareLayout;
    private View bottomBarImage;
    private TextView recommendText, viewOnWebText, durationText, commentsText, progressPercentageText, hoursAgoText,
            srcUrlText, bufferingText;
    TextView audioBufferingText, audioProgressText, audioDurationText;
    private TextView descriptionText;
    private boolean downloadOnCellular;
    /**
     * Application settings from AppState.metaInfo; its header style "DARK" selects the white icon
     * set everywhere a top-bar icon is swapped, so every icon change in this class checks it.
     */
    AppVO appData;
    private ImageThumbLayout youMightImage;
    /**
     * Row read from the downloads table for the current cid; a matching cid there means the item
     * was saved and the screen treats it as coming from downloads.
     */
    private LongJsonVODownloadsDb downloadsDbVo;
    /**
     * Used for the long-JSON, up-next and "VideoAccessed.aspx" requests and for parseContentVO;
     * StreamUrlTask builds its own instance instead.
     */
    private ProxyConnector apiClient;
    /**
     * Created once in onCreate and registered again on each onResume; because it is unregistered
     * only in onDestroy, it keeps receiving broadcasts while the screen is paused.
     */
    private ActionReceiver actionReceiver;
    /**
     * Null until serviceConnection.onServiceConnected runs; toggleAudioPlayback, initAudioControls
     * and updateAudioProgress dereference it directly, so they may only run after a successful
     * bind.
     */
    MediaPlayerService mediaService;
    /**
     * The pending progress tick posted by updateAudioProgress; kept so each call and onDestroy can
     * remove it before another is posted.
     */
    private Runnable audioProgressRunnable;
    /**
     * Last download percentage read from DBManager or received in a progress broadcast; -1 means
     * the download has not reported any progress yet.
     */
    private int downloadProgress;
    /**
     * The top bar's height from its layout params, used as the size unit for the square top-bar
     * buttons, the bottom bars and the negative top margin that enterFullScreen applies.
     */
    private int topTopBarHeight;
    private String userId;
    private String channelId;
    /**
     * Read from cidInfoPref (default true) and written back in onStop; nothing else in this class
     * reads it.
     */
    private boolean searchFlag;
    /**
     * When true, openQuizActivity updates the list item at listPosition in the database instead of
     * the current cid.
     */
    private boolean cascadeQuiz;
    RelativeLayout youMightSection;
    RelativeLayout youMightBackground;
    TextView youMightTitleText;
    TextView minsText;
    TextView typeText;
    /**
     * Result of the most recent parse; bindContentValues copies it into currentVo, and
     * LongJsonLoadTask decides between live, empty and cached display by whether its cid is empty.
     */
    DataVO loadedVo;
    /**
     * Started from onCreate on the thread pool; the only loader of the main content.
     */
    LongJsonLoadTask longJsonTask;
    String youMightCid;
    String youMightThumbUrl;
    String youMightTitle;
    /**
     * Starts as an empty DataVO and is replaced in bindContentValues; most click handlers read it,
     * so they act on placeholder values until a load has bound real content.
     */
    public DataVO currentVo = new DataVO();
    public DataVO youMightVo = new DataVO();
    /**
     * Created on the main thread when the activity is constructed, so Runnables posted to it from
     * broadcasts or worker code run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Position of this item in the calling list, or -1 when the screen was not opened from a list;
     * it travels back in closeScreen's broadcast and result.
     */
    private int listPosition = -1;
    /**
     * Always reset to -1 when ContentLoadTask fills the strip, so openContent receives no list
     * position for the suggested item.
     */
    int youMightPosition = -1;
    /**
     * Video position in milliseconds captured in onPause; positionWatcher compares the live
     * position against it to decide when buffering is over.
     */
    private int playbackPosition = 0;
    /**
     * Both values are set to 0 and 1 before every saveToDownloads or insertSaveToDownloads call in
     * this class and are passed through unchanged.
     */
    private long downloadPosition = 0L;
    private long downloadState = 0L;
    private final long delayMillis = 3000L;
    /**
     * The content id in use; filled from cidInfoPref by loadCidInfoFromPrefs and replaced by the
     * bound item's cid in bindContentValues.
     */
    String cid = "";
    /**
     * Loaded from cidInfoPref; "COMMENT_KF" or "LIKE_KF" makes onCreate open the comments screen
     * straight away.
     */
    private String notificationType = "";
    /**
     * Set to "incremented" or "decremented" by the like button; any non-empty value makes
     * closeScreen return the new likes count as the activity result.
     */
    private String likeAction = "";
    /**
     * Last path handed to startAudioPlayback; once it is set and the service is running, playAudio
     * just toggles play and pause instead of locating the file again.
     */
    private String audioPath = null;
    /**
     * Set to "switchedFromDownloads" or "switchedFromDelete" just before it is read to choose
     * fromDownloads in onContentSaved and onContentDeleted.
     */
    private String switchSource = "";
    /**
     * True only while serviceConnection is bound; onServiceConnected sets it last, and playAudio
     * and onDestroy check it before unbindService so they never unbind twice.
     */
    private boolean serviceBound = false;
    /**
     * True once any locally stored copy of the item exists or has been shown; it suppresses the
     * offline, timeout and server notices, since the user already has content to read.
     */
    private boolean cachedDataShown = false;
    /**
     * Decides whether the download button acts on an existing download (pause, resume or delete
     * notices) or opens the quality dialog, and which table LongJsonLoadTask refreshes.
     */
    private boolean fromDownloads = false;
    /**
     * In playVideo, false means the choice dialog has not yet been shown for a running service;
     * true makes the next call bind the service, and onServiceConnected then may start audio for
     * this cid.
     */
    private boolean pendingPlay = false;
    /**
     * Volatile because the UI thread sets it inside positionWatcher's posted Runnable while the
     * watcher thread polls it between sleeps; false restarts the wait for each prepared stream.
     */
    private volatile boolean stopProgressLoop = false;
    /**
     * Cleared when the user closes the strip or when the suggested title is empty or the text
     * "null".
     */
    boolean youMightVisible = true;
    /**
     * Both are computed by loadThumbnail: videoHeight is the 16:9 (or 16:5) thumbnail height,
     * bottomSpace the display height left below it.
     */
    int bottomSpace = 0;
    int videoHeight = 0;
    /**
     * Key in the default shared preferences where savePlaybackPosition stores the video position
     * and onResume reads it back.
     */
    private String positionPrefKey = "currpos";
    /**
     * Cached once StreamUrlTask has fetched it, so a second video choice streams immediately
     * instead of asking the server again.
     */
    private String streamUrl = "";

    /**
     * Handles a bind to MediaPlayerService, reconciling what the service is playing with this
     * screen's cid and the AppState.hasNewContent request.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // A local binder from the same process gives direct access to the service object and
            // its MediaPlayer.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            mediaService = binder.getService();
            // Restores the seek bar and play icon only when the service holds this cid and has
            // started it, i.e. is playing or has a position past zero.
            if ((mediaService.mediaPlayer.isPlaying() || mediaService.mediaPlayer.getCurrentPosition() > 0) && mediaService.contentId.equalsIgnoreCase(cid)) {
                initAudioControls();
            }
            // Stays true unless this bind is dropped below, so serviceBound never claims a
            // connection that was just released.
            boolean keepBound = true;
            // The service is busy with other content while a new item was requested: release the
            // bind and let the user choose video or audio for this item.
            if (!mediaService.contentId.equalsIgnoreCase(cid) && AppState.getInstance().hasNewContent) {
                unbindService(serviceConnection);
                keepBound = false;
                showPlaybackChoiceDialog();
            } else if (!mediaService.mediaPlayer.isPlaying()) {
                if (AppState.getInstance().hasNewContent) {
                    toggleAudioPlayback();
                }
            } else if (!mediaService.contentId.equalsIgnoreCase(cid) && mediaService.mediaPlayer.isPlaying() && pendingPlay) {
                playAudio();
            }
            // The audio controls replace the play button only when the service actually holds this
            // cid.
            if (mediaService.contentId.equalsIgnoreCase(cid)) {
                audioLayout.setVisibility(View.VISIBLE);
                playButtonSection.setVisibility(View.GONE);
            }
            // The new-content request is consumed by this connection whichever branch ran above.
            AppState.getInstance().hasNewContent = false;
            serviceBound = keepBound;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process dies; the ServiceConnection stays registered, but
            // the flag is cleared so no unbind is attempted later.
            serviceBound = false;
        }
    };

    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
        }
    };

    /** Waits until the streamed video actually advances, then hides the buffering text. */
    public Runnable positionWatcher = new Runnable() {

        @Override
        public void run() {

            // Any exception, including an interrupted outer sleep, ends the loop silently, so the
            // buffering text then stays until something else hides it.
            try {

                // Runs on the worker thread started by onPrepared, polling every 250 ms until the
                // posted check below sets stopProgressLoop.
                while (true) {

                    // A position of 0 means playback has not begun; the loop just sleeps and asks
                    // again.
                    if (videoView.getCurrentPosition() != 0) {

                        // View state may only be touched on the UI thread, so the check and the
                        // hide are posted there.
                        VideoPlayerScreen.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Example with playbackPosition 5000: the text hides at 5001 ms
                                // while playing, or once the position reads 4997 ms or lower (a
                                // fresh start after a seek back). With playbackPosition 0, any
                                // advance while playing qualifies.
                                if ((videoView.isPlaying() && videoView.getCurrentPosition() > playbackPosition) || videoView.getCurrentPosition() < playbackPosition - 2) {

                                    bufferingText.setVisibility(View.GONE);
                                    showAudioMessage(VideoPlayerScreen.this.getResources().getString(R.string.download_video_for_better_quality));
                                    stopProgressLoop = true;

                                }
                            }

                        });

                        // The flag is set by the posted Runnable, so this check may run before it
                        // and the loop can post one or two extra checks before ending.
                        if (stopProgressLoop)
                            return;
                        Thread.sleep(250L);

                    } else {

                        try {

                            Thread.sleep(250L);

                        } catch (InterruptedException e) {

                            AppUtils.logException(e, "", "");

                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

    };

    /**
     * For an item that has a row in the downloading table but none in saveToDownloads, records it
     * as saved and shows the delete icon; called after each successful bind in LongJsonLoadTask.
     */
    private void registerPendingDownload() {

        if (DBManager.getInstance().recordExists(currentVo.getCid(), "video_downloading_table", "_videocid")
                && !DBManager.getInstance().recordExists(currentVo.getCid(), "saveToDownloads", "_cid")) {

            // Position 0 and state 1 are the values every save in this class writes for a new
            // entry.
            downloadPosition = 0L;
            downloadState = 1L;
            if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                downloadImage.setImageResource(R.drawable.delete_white);
            else
                downloadImage.setImageResource(R.drawable.delete);
            // Marks the screen as showing a saved item so the download button offers pause, resume
            // or delete.
            switchSource = "switchedFromDownloads";
            fromDownloads = true;
            DBManager.getInstance();
            // Keyed by the cid here, whereas saveToDownloads keys the same call by
            // AppState.lastTitle.
            DBManager.insertSaveToDownloads(currentVo.getCid(), currentVo, downloadPosition, downloadState);

        }
    }

    /**
     * Fallback used when the live load produced no cid: binds the copy from the downloads table if
     * it matches the cid, otherwise the temporary cached copy, and starts playback if a
     * new-content request is pending.
     */
    private void showCachedContent() {

        try {

            // Both lookups compare the stored cid with the current one, so a row left over for
            // another item is never shown.
            downloadsDbVo = DBManager.getInstance().getSavedDownloadLongJson(cid);
            if (downloadsDbVo.getCidFromDB().equalsIgnoreCase(cid) && downloadsDbVo != null) {

                cachedDataShown = true;
                fromDownloads = true;
                // The stored value is the item's JSON text; it goes through the same parse path as
                // a live response.
                loadedVo = parseDataVo(parseJsonObject(downloadsDbVo.getDataVoFromDb()));
                AppUtils.logMessage("d", "old item", "showing from downloads table");
                bindContentValues();
                if (DBManager.getInstance().recordExists(currentVo.getCid(), "video_downloading_table", "_videocid")) {
                    if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                        downloadImage.setImageResource(R.drawable.delete_white);
                    else
                        downloadImage.setImageResource(R.drawable.delete);
                }
                // A pending new-content request (for example from the audio notification) turns
                // straight into playback, with pendingPlay set so a running service is bound
                // instead of showing the dialog again.
                if (AppState.getInstance().hasNewContent) {
                    pendingPlay = true;
                    playVideo();
                }

            } else {

                // Temporary copies do not set fromDownloads, so the download button still opens
                // the quality dialog for them.
                LongJsonVO tempVo = DBManager.getInstance().getTempLongJson(cid);
                // Any exception in either branch is swallowed, leaving the screen as it was.
                if (tempVo.getCidFromDB().equalsIgnoreCase(cid)) {

                    cachedDataShown = true;
                    loadedVo = parseDataVo(parseJsonObject(tempVo.getDataVoFromDb()));
                    AppUtils.logMessage("d", "article image url=", "" + loadedVo.getThumburl());
                    AppUtils.logMessage("d", "old item", "showing from cached data");
                    bindContentValues();
                    if (AppState.getInstance().hasNewContent) {
                        pendingPlay = true;
                        playVideo();
                    }

                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Runs for the "action_update_likes_views_on_list" broadcast: reads the like state from the
     * database and moves AppState.currentData's likes by one in that direction.
     */
    private void updateLikesData() {

        try {
            // Example: with 10 likes and the item marked as favourite the count becomes 11; with
            // it unmarked it becomes 9. Each broadcast applies one step.
            if (DBManager.getInstance().isBookmarkFav(currentVo.getCid())) {
                AppState.getInstance().currentData.setLikes(AppState.getInstance().currentData.getLikes() + 1L);
                currentVo.setFav(true);
                // Icon changes are posted to the main-thread handler so they run on the UI thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        likeImage.setImageResource(R.drawable.like_filled_red);
                    }
                });
            } else if (!DBManager.getInstance().isBookmarkFav(currentVo.getCid())) {
                AppState.getInstance().currentData.setLikes(AppState.getInstance().currentData.getLikes() - 1L);
                currentVo.setFav(false);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                            likeImage.setImageResource(R.drawable.like_white);
                        else
                            likeImage.setImageResource(R.drawable.detail_likes);
                    }
                });
            }
        } catch (Exception e) {
            AppUtils.logException(e, "setLikesData", VideoPlayerScreen.class.getSimpleName());
        }
    }

    /**
     * Bound to taps on tapAwareLayout; a bar that is VISIBLE or GONE becomes INVISIBLE, and only
     * an INVISIBLE bar grows back, so a GONE bar needs two taps to reappear.
     */
    private void toggleBottomBar() {

        // The shrink animation is set after the visibility change; the grow branch sets it before
        // making the bar visible.
        if (bottomBarButtonSection.getVisibility() != View.INVISIBLE) {

            bottomBarButtonSection.setVisibility(View.INVISIBLE);
            bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(this, R.anim.shrink_to_bottom));

        } else if (bottomBarButtonSection.getVisibility() != View.VISIBLE) {

            bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(this, R.anim.grow_from_bottom));
            bottomBarButtonSection.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Records the current item as saved: stamps the download date, inserts the saveToDownloads row
     * and, if no downloading row exists yet, creates one and stores the item's data.
     */
    private void saveToDownloads(long position, long state) {

        // Date format "yyyy-MM-dd HH:mm:ss", e.g. a save at half past two in the afternoon stores
        // "14:30:00" as the time part.
        currentVo.setContent_downloaddate(AppUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        DBManager.getInstance();
        // Keyed by AppState.lastTitle, which loadCidInfoFromPrefs sets to the cid.
        DBManager.insertSaveToDownloads(AppState.getInstance().lastTitle, currentVo, position, state);

        // An existing downloading row is left untouched, so saving twice does not reset progress.
        if (!DBManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
            // Downloadable audio, video or PDF with a real URL gets a row at -1 percent marked
            // active with that URL; other types get a finished row at 100 with no URL. Audio or
            // video without a usable URL gets no row.
            if (!currentVo.getContentUrl().equals("") && !currentVo.getContentUrl().equalsIgnoreCase("NA") && (currentVo.getType().equalsIgnoreCase("audio") || currentVo.getType().equalsIgnoreCase("v") || currentVo.getType().equalsIgnoreCase("pdf"))) {
                DBManager.getInstance().saveVideoDownloadEntry(currentVo.getCid(), "-1", "true", currentVo.getContentUrl());
            } else if (!currentVo.getType().equalsIgnoreCase("audio") && !currentVo.getType().equalsIgnoreCase("v")) {
                DBManager.getInstance().saveVideoDownloadEntry(currentVo.getCid(), "100", "false", "");
            }
            // Stores the item's data even when no downloading row was written.
            DBManager.getInstance().saveData(currentVo);
        }
    }

    /**
     * Loads the item named by the up-next cid so ContentLoadTask can fill the "you might" strip;
     * called from LongJsonLoadTask's finally block after every load.
     */
    private void loadUpNext(DataVO vo) {

        try {
            // A null up-next cid makes this line throw, which the catch below swallows, so nothing
            // is loaded.
            if (!vo.getUpNextCid().equalsIgnoreCase(null) && !vo.getUpNextCid().equals("")) {
                // The thread pool lets it run in parallel with other AsyncTasks instead of
                // queueing on the default serial executor.
                new ContentLoadTask(this, vo.getUpNextCid()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Updates the screen after a successful save: delete icon, "switchedFromDownloads", and a
     * saved notice for types that have no download progress bar.
     */
    private void onContentSaved() {

        if (appData.getHeader_style().equalsIgnoreCase("DARK"))
            downloadImage.setImageResource(R.drawable.delete_white);
        else
            downloadImage.setImageResource(R.drawable.delete);
        // switchSource is set here just before being tested below, so fromDownloads always ends
        // true on this path.
        switchSource = "switchedFromDownloads";
        // Video and audio are skipped because their progress bar already shows the save.
        if (!currentVo.getType().equals("v") && !currentVo.getType().equals("audio")) {
            AppUtils.handleNotification(this, getResources().getString(R.string.saved_title), getResources().getString(R.string.saved_message), 11, 0, false, "");
        }
        if (switchSource.equalsIgnoreCase("switchedFromDelete")) {
            fromDownloads = false;
        } else {
            fromDownloads = true;
        }
    }

    /**
     * Shows the stream full screen: frees the orientation lock, hides the bars, description list
     * and thumbnail, and pulls the video container up over the hidden top bar.
     */
    private void enterFullScreen() {

        // Unlocking lets a phone rotate to landscape for the stream; exitFullScreen locks portrait
        // again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Status bar colour can only be set from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoViewContainer.getLayoutParams();
        // The negative margin cancels the top-bar margin set in onCreate; e.g. with a 120 px bar
        // the container's top moves from 120 to -120, measured from the parent's top.
        layoutParams.setMargins(0, -topTopBarHeight, 0, 0);
        videoViewContainer.setLayoutParams(layoutParams);
        topBarSection.setVisibility(View.GONE);
        bottomBarButtonSection.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        scrollListView.setVisibility(View.GONE);
        videoViewContainer.setVisibility(View.VISIBLE);
        // Hides the status bar; exitFullScreen clears this flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Applies a confirmed deletion: removes the database rows and the file, tells the download
     * manager, restores the download icon and, for video or audio, drops the download entry and
     * hides progress.
     */
    private void onContentDeleted(String cidToDelete) {

        // The saveToDownloads row is only marked removed, while the data row and its file are
        // deleted.
        DBManager.getInstance().markSavedToDownloadsRemoved(cidToDelete);
        DBManager.getInstance().deleteRecordAndVideo(cidToDelete, "data", "_cid");

        // The download-manager screen receives the cid under "cidToDelete" so it can drop that
        // entry.
        Bundle extras = new Bundle();
        extras.putString("cidToDelete", cidToDelete);
        AppUtils.sendLocalBroadcast("Update_DownloadMAnager_after_delete_content", this, extras);
        // Posted so the icon change runs on the UI thread when the broadcast arrives.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                    downloadImage.setImageResource(R.drawable.download_white);
                else
                    downloadImage.setImageResource(R.drawable.downloads);
            }
        });
        // Set just before the test, so fromDownloads always ends false here and the next download
        // click opens the quality dialog.
        switchSource = "switchedFromDelete";
        if (switchSource.equalsIgnoreCase("switchedFromDelete")) {
            fromDownloads = false;
        } else {
            fromDownloads = true;
        }
        // Only these two types have a DownloadManagerView entry and a progress bar to clear.
        if (currentVo.getType().equalsIgnoreCase("v") || currentVo.getType().equalsIgnoreCase("audio")) {
            SharedPreferences prefs = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
            // DownloadManagerView works on the same cidInfoPref preferences file that onCreate and
            // loadCidInfoFromPrefs use.
            new DownloadManagerView(this, prefs).removeDownload(currentVo, true);
            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a short toast, reusing the previous one so a rapid second message replaces the first.
     */
    private void showToast(String message) {

        try {
            // Before the first toast this dereferences null and throws, which falls through to
            // creating one; afterwards the existing toast just gets new text.
            toast.getView().isShown();
            toast.setText(message);
        } catch (Exception e) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        }
        // Shown in both cases, so every call displays the message.
        toast.show();
    }

    /**
     * Leaves the stream view and tells the user there is no streamable video; called when
     * StreamUrlTask gets no usable URL.
     */
    private void showStreamUnavailable() {

        // A video view exactly as tall as the display counts as full screen and is restored via
        // exitFullScreen.
        if (videoView.getLayoutParams().height == getWindowManager().getDefaultDisplay().getHeight()) {
            videoViewContainer.setVisibility(View.GONE);
            exitFullScreen();
        }
        // Hidden in every case, also when full screen was never entered.
        videoViewContainer.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        bottomRecommendSection.setVisibility(View.VISIBLE);
        Toast.makeText(this, getResources().getString(R.string.streamable_video_not_available), Toast.LENGTH_LONG).show();
    }

    /**
     * Wires the screen for the cid in cidInfoPref and starts the background content load; without
     * a cid the screen closes at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the launch extras are in hand for the preference write
        // below.
        Intent intent = getIntent();

        super.onCreate(savedInstanceState);

        // The database helper must exist before any DBManager call in this method.
        DatabaseHelper.getInstance(VideoPlayerScreen.this);
        // Makes sure metaInfo is filled, because appData is read from it further down.
        AppUtils.fillMetaVoIfEmpty();
        try {

            actionReceiver = new ActionReceiver();
            apiClient = new ProxyConnector(this);

            // The audio notification built in toggleAudioPlayback relaunches this screen with the
            // cid under "activitytolaunch"; saving it into cidInfoPref makes loadCidInfoFromPrefs
            // pick that item up.
            if (intent != null && intent.getExtras() != null && intent.hasExtra("activitytolaunch")) {
                String val = intent.getExtras().getString("activitytolaunch");
                AppState.getInstance().lastTitle = val;
                SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                AppUtils.savePlayerPrefs(VideoPlayerScreen.this, cidInfoPref, val, "", listPosition, null);
            }
            // Must run before the cid check below, which depends on the value it loads.
            loadCidInfoFromPrefs();
            // With no cid the else branch reports the list position, shows an error and finishes.
            if (cid != null) {

                // Image-gallery items use a theme that draws nothing; it has to be set before
                // setContentView to take effect.
                if (AppState.getInstance().currentData.getType().equalsIgnoreCase("ig")) {

                    setTheme(android.R.style.Theme_NoDisplay);

                }

                setContentView(R.layout.video_player_screen);
                appData = AppState.getInstance().metaInfo.getApplicationVO();

                AppUtils.applyStatusBarColor(this);
                // Phones stay in portrait; tablets may rotate and get the landscape layout below.
                if (!getResources().getBoolean(R.bool.isTablet))
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                // When screenshots are disabled for the app, FLAG_SECURE blocks screenshots and
                // screen recording of this window.
                if (appData.getScreenshot_disabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

                }

                Typeface robotoCondensedBold = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
                Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
                Typeface robotoLight = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
                Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
                Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");

                topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
                topBar = (RelativeLayout) findViewById(R.id.topBar);
                backSection = (RelativeLayout) findViewById(R.id.backSection);
                logo = (ImageThumbLayout) findViewById(R.id.logo);
                youMightImage = (ImageThumbLayout) findViewById(R.id.youMightImg);
                insideDownloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
                downloadImage = (ImageView) findViewById(R.id.inside_download);
                shareDownloadSection = (RelativeLayout) findViewById(R.id.share_downloadSection);
                openInWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);
                bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
                bookmarkImage = (ImageView) findViewById(R.id.imgBookmark);
                worth_itSection = (RelativeLayout) findViewById(R.id.worth_itSection);
                likeImage = (ImageView) findViewById(R.id.imgLike);
                topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
                hoursAgoSection = (RelativeLayout) findViewById(R.id.hoursAgoSection);
                commentsText = (TextView) findViewById(R.id.txtComments);
                hoursAgoText = (TextView) findViewById(R.id.hoursAgo);
                progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
                progressBar = (ProgressBar) findViewById(R.id.progressBar1);
                progressPercentageText = (TextView) findViewById(R.id.txtProgressPercentage);
                topbarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
                videoLayout = (RelativeLayout) findViewById(R.id.videolayout);
                videoImageLayout = (RelativeLayout) findViewById(R.id.videoimageLayout);
                thumbImage = (ImageThumbLayout) findViewById(R.id.videoimage);
                srcUrlSection = (RelativeLayout) findViewById(R.id.srcUrlSection);
                srcUrlText = (TextView) findViewById(R.id.srcUrl);
                youMightTitleText = (TextView) findViewById(R.id.txtYouMightLikeTitle);
                youMightLikeText = (TextView) findViewById(R.id.txtYouMightLikeText);
                playButtonSection = (RelativeLayout) findViewById(R.id.playButtonSection);
                playImage = (ImageView) findViewById(R.id.play);
                durationText = (TextView) findViewById(R.id.duration);
                scrollListView = (MyCustomListView) findViewById(R.id.scv);
                titleEdit = (EditText) findViewById(org.xwalk.core.R.id.title);
                descriptionText = (TextView) findViewById(R.id.description);
                descriptionWebView = (WebView) findViewById(R.id.descriptionWebview);
                tapAwareLayout = (TapAwareRelativeLayout) findViewById(R.id.tabAwareRelativeLayout);
                youMightBackground = (RelativeLayout) findViewById(R.id.youMightBackground);
                viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
                viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);
                descriptionEndImage = (ImageView) findViewById(R.id.descriptionEndPoint);
                youMightCloseImage = (ImageView) findViewById(R.id.imgYouMightClose);
                backImage = (ImageView) findViewById(R.id.back);
                topBarCommentImage = (ImageView) findViewById(R.id.topBarCommentBackground);
                bottomBarButtonSection = (RelativeLayout) findViewById(R.id.bottomBarButtonSection);
                bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
                youMightSection = (RelativeLayout) findViewById(R.id.youMightBeInterestedSection);
                recommendText = (TextView) findViewById(R.id.recommend);
                typeText = (TextView) findViewById(R.id.txtType);
                minsText = (TextView) findViewById(R.id.txtMins);
                overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
                gotItButtonSection = (RelativeLayout) findViewById(R.id.btnGotIt);
                fullScreenImage = (ImageView) findViewById(R.id.videoFullScreen);
                backgroundAudioText = (TextView) findViewById(R.id.txtAudiobeingPlayedInBackground);
                videoView = (CustomVideoView) findViewById(R.id.videoView);
                videoViewContainer = (RelativeLayout) findViewById(R.id.videoViewContainer);
                playPauseImage = (ImageView) findViewById(R.id.playPause);
                thumbnailProgressGif = (GifImageView) findViewById(R.id.vsn_thumbnailprogress);
                progressDotsLayout = (RelativeLayout) findViewById(R.id.vsn_progressDots_lay);
                bufferingText = (TextView) findViewById(R.id.buffering);
                audioBufferingText = (TextView) findViewById(R.id.audioBuffering);
                bottomBarImage = findViewById(R.id.bottombarimage);
                audioLayout = (RelativeLayout) findViewById(R.id.audiolayout);
                playAudioButtonSection = (RelativeLayout) findViewById(R.id.playAudioButtonSection);
                stopAudioButtonSection = (RelativeLayout) findViewById(R.id.stopAudioButtonSection);
                playAudioImage = (ImageView) findViewById(R.id.newPlayAudio);
                audioProgressText = (TextView) findViewById(R.id.progressText);
                audioDurationText = (TextView) findViewById(R.id.audioDuration);
                audioSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
                downloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
                gotItText = (TextView) findViewById(R.id.txtGotIt);
                contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

                downloadDescriptionText.setTypeface(robotoLight);
                topbarProgressText.setTypeface(robotoCondensedBold);
                gotItText.setTypeface(robotoRegular);

                // The layout's declared bar height becomes the unit for button widths and bar
                // heights below.
                topTopBarHeight = topBarSection.getLayoutParams().height;

                // Both the thumbnail area and the video container start one bar height down, below
                // the top bar.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
                params.setMargins(0, topTopBarHeight, 0, 0);
                videoLayout.setLayoutParams(params);

                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoViewContainer.getLayoutParams();
                videoParams.setMargins(0, topTopBarHeight, 0, 0);
                videoViewContainer.setLayoutParams(videoParams);

                // Landscape fixes the content width to the display width; portrait fills the
                // parent.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    setLandscapeLayout();

                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                }

                // The configured colour is stored without "#"; e.g. "1A2B3C" is parsed as
                // "#1A2B3C". Empty or "null" values keep the layout's colour.
                if (appData.getHeader_color() != null && !appData.getHeader_color().equals("") && !appData.getHeader_color().equalsIgnoreCase("null"))
                    topBar.setBackgroundColor(Color.parseColor("#" + appData.getHeader_color()));
                // A dark header swaps in the white icon set and white top-bar text.
                if (appData.getHeader_style().equalsIgnoreCase("DARK")) {

                    backImage.setImageResource(R.drawable.app_back_icon_white);
                    topBarCommentImage.setImageResource(R.drawable.comment_white);
                    likeImage.setImageResource(R.drawable.like_white);
                    bookmarkImage.setImageResource(R.drawable.bookmark_white);
                    downloadImage.setImageResource(R.drawable.download_white);
                    commentsText.setTextColor(getResources().getColor(R.color.white));
                    hoursAgoText.setTextColor(getResources().getColor(R.color.white));
                    topbarProgressText.setTextColor(getResources().getColor(R.color.white));

                } else
                    topbarProgressText.setTextColor(getResources().getColor(R.color.dgray));

                //Back button section parameters
                backSection.getLayoutParams().width = topTopBarHeight;
                backSection.setBackgroundResource(R.drawable.button_pressed);

                //Download button section parameters
                insideDownloadSection.getLayoutParams().width = topTopBarHeight;
                insideDownloadSection.setBackgroundResource(R.drawable.button_pressed);

                //Share download section parameters
                shareDownloadSection.getLayoutParams().width = topTopBarHeight;
                shareDownloadSection.setBackgroundResource(R.drawable.button_pressed);

                //View on web section parameters
                viewOnWebSection.getLayoutParams().height = topTopBarHeight;
                viewOnWebSection.setBackgroundResource(R.drawable.view_on_web_pressed);

                //Open in web section parameters
                openInWebSection.getLayoutParams().width = topTopBarHeight;
                openInWebSection.setBackgroundResource(R.drawable.button_pressed);

                //TopBar comment section parameters
                topbarCommentSection.getLayoutParams().width = topTopBarHeight;
                topbarCommentSection.setBackgroundResource(R.drawable.button_pressed);

                //hours ago section parameters
                hoursAgoSection.setOnClickListener(this);
                hoursAgoSection.setBackgroundResource(R.drawable.button_pressed);

                //worth it section parameters
                worth_itSection.getLayoutParams().width = topTopBarHeight;
                worth_itSection.setBackgroundResource(R.drawable.button_pressed);

                //bookmark section parameters
                bookmarkSection.getLayoutParams().width = topTopBarHeight;
                bookmarkSection.setBackgroundResource(R.drawable.button_pressed);

                // Example: with a 120 px top bar the bottom button bar is 240 px tall and the
                // recommend bar and "you might" strip are 120 px each.
                bottomBarButtonSection.getLayoutParams().height = topTopBarHeight * 2;
                bottomRecommendSection.getLayoutParams().height = topTopBarHeight;
                youMightSection.getLayoutParams().height = topTopBarHeight;
                youMightBackground.getLayoutParams().width = topTopBarHeight;

                float density = getResources().getDisplayMetrics().density;

                durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().pageIndex);

                titleEdit.setTypeface(robotoCondensedBold);
                durationText.setTypeface(robotoLight);
                descriptionText.setTypeface(robotoLight);
                commentsText.setTypeface(robotoLight);
                hoursAgoText.setTypeface(robotoLight);
                recommendText.setTypeface(robotoCondensedBold);
                viewOnWebText.setTypeface(robotoLight);
                srcUrlText.setTypeface(robotoLight);
                youMightLikeText.setTypeface(robotoCondensedBold);
                youMightTitleText.setTypeface(robotoCondensedBold);
                bufferingText.setTypeface(robotoLight);
                backgroundAudioText.setTypeface(robotoLight);
                typeText.setTypeface(robotoCondensedBold);
                minsText.setTypeface(robotoRegular);

                playButtonSection.setOnClickListener(this);
                playAudioButtonSection.setOnClickListener(this);
                stopAudioButtonSection.setOnClickListener(this);
                backSection.setOnClickListener(this);
                insideDownloadSection.setOnClickListener(this);
                shareDownloadSection.setOnClickListener(this);
                viewOnWebSection.setOnClickListener(this);
                bookmarkSection.setOnClickListener(this);
                worth_itSection.setOnClickListener(this);
                openInWebSection.setOnClickListener(this);
                topbarCommentSection.setOnClickListener(this);
                bottomRecommendSection.setOnClickListener(this);
                youMightCloseImage.setOnClickListener(this);
                youMightSection.setOnClickListener(this);
                fullScreenImage.setOnClickListener(this);
                playPauseImage.setOnClickListener(this);

                // Hides or shows the bottom bar as the description list is dragged.
                SwipeTouchListener swipeTouchListener = new SwipeTouchListener(VideoPlayerScreen.this);
                scrollListView.setOnTouchListener(swipeTouchListener);

                // Made visible for every item type; its action depends on fromDownloads.
                insideDownloadSection.setVisibility(View.VISIBLE);
                titleEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Titles longer than 100 characters are shown in full in a long toast,
                        // since the field may not show them completely.
                        if (titleEdit.getText().toString().length() > 100) {
                            Toast.makeText(VideoPlayerScreen.this, titleEdit.getText().toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                descriptionText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Posted to the main-thread handler; descriptions longer than 200
                        // characters are shown in full in a long toast.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (descriptionText.getText().toString().length() > 200) {
                                    Toast.makeText(VideoPlayerScreen.this, descriptionText.getText().toString(), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }

                });

                // A tap on the content area toggles the bottom bar via toggleBottomBar.
                tapAwareLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        toggleBottomBar();
                    }

                });

                // When the list reports an end-of-list scroll, a hidden bottom bar grows back.
                MyCustomListView.OnEndlessListScroll callback = new MyCustomListView.OnEndlessListScroll() {
                    @Override
                    public void onScroll() {

                        if (bottomBarButtonSection.getVisibility() != View.VISIBLE) {
                            bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.grow_from_bottom));
                            bottomBarButtonSection.setVisibility(View.VISIBLE);
                        }

                    }
                };

                scrollListView.scrollListener = callback;

                // Glide loads the configured top-bar icon, showing the bundled logo until it
                // arrives or if it fails.
                Glide.with(this).load(AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_icon()).placeholder(R.drawable.topbar_logo).into(logo);

                if (AppState.getInstance().isNetworkReady)
                    overlayTrainingScreen.setVisibility(View.VISIBLE);

                // Returning true consumes every touch, so controls under the overlay stay inert
                // until "got it" hides it.
                overlayTrainingScreen.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }

                });

                gotItButtonSection.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        overlayTrainingScreen.setVisibility(View.GONE);
                        overlayTrainingScreen.setClickable(false);

                    }

                });

                // The audio panel swallows touches so taps on it do not reach the views behind it;
                // its buttons use click listeners of their own.
                audioLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                // The full-screen icon is visible only for the first 3 s after creation.
                fullScreenImage.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fullScreenImage.setVisibility(View.GONE);
                    }
                }, 3000L);

                // Returning true consumes every touch before the view's own handling, so taps on
                // the video do not toggle its media controller.
                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                // Progress stays hidden until onResume decides, from the database, whether a
                // download is running.
                progressLayout.setVisibility(View.GONE);
                topbarProgressText.setVisibility(View.GONE);
                // The channel id is taken from the database for this device and is sent with
                // bookmark, like and content requests.
                channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                AppUtils.logMessage("d", "channelId =", "==" + channelId);
                AppUtils.logMessage("d", "saved cid =", "==" + cid);
                // An empty placeholder until LongJsonLoadTask parses a response; bindContentValues
                // must not run before that.
                loadedVo = new DataVO();
                // Only flags are set here, before the load starts, so its offline and timeout
                // handling knows whether a local copy exists; the copy itself is shown later by
                // showCachedContent if needed.
                downloadsDbVo = DBManager.getInstance().getSavedDownloadLongJson(cid);
                if (downloadsDbVo.getCidFromDB().equalsIgnoreCase(cid) && downloadsDbVo != null) {
                    AppUtils.logMessage("d", "old item", "showing from downloads table");
                    cachedDataShown = true;
                    fromDownloads = true;
                    // A saved item that also has a downloading row shows the delete icon straight
                    // away.
                    if (DBManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {
                        if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                            downloadImage.setImageResource(R.drawable.delete_white);
                        else
                            downloadImage.setImageResource(R.drawable.delete);
                    }
                } else if (DBManager.getInstance().getTempLongJson(cid).getCidFromDB().equalsIgnoreCase(cid)) {
                    AppUtils.logMessage("d", "old item", "showing from cached data");
                    cachedDataShown = true;
                }

                // The thread pool lets this load run alongside other AsyncTasks instead of
                // queueing behind them.
                longJsonTask = new LongJsonLoadTask();
                longJsonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Opened from a comment or like notification: the comments screen opens straight
                // away with that type.
                if (notificationType.equalsIgnoreCase("COMMENT_KF"))
                    openCommentsDialog(true, "COMMENT_KF");
                else if (notificationType.equalsIgnoreCase("LIKE_KF"))
                    openCommentsDialog(true, "LIKE_KF");

            } else {

                // Asks the list to load the item at this position, then reports the failure and
                // closes.
                if (listPosition != -1) {

                    Bundle extras = new Bundle();
                    extras.putInt("itemPosition", listPosition);
                    AppUtils.sendLocalBroadcast("load_specific_cid", this, extras);

                }
                Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
                finish();

            }
            // A new screen starts its video from the beginning.
            savePlaybackPosition(0);
            // With no new-content request, bind to an already running service so its audio
            // controls can be restored; with a request, the playback flow binds later.
            if (!AppState.getInstance().hasNewContent && AppUtils.isServiceRunning(this, MediaPlayerService.class.getName()))
                bindMediaService();
            // Re-arms the delete guard for this screen.
            deleteContentPending = true;

        } catch (Exception e) {

            // Any failure during setup shows a generic error, logs it and closes the screen.
            AppUtils.logException(e, "", "");
            Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
            AppUtils.writeLog(9087, "Error in VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(this), VideoPlayerScreen.this, e);
            finish();

        }
    }

    /**
     * Fixes the content width to the current display width in pixels.
     */
    private void setLandscapeLayout() {

        int width = getWindowManager().getDefaultDisplay().getWidth();
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Returns what DBManager.isVideoDownloaded reports for cid; the download click checks
     * isDownloadPaused first and this second.
     */
    private boolean isDownloadActive() {

        return DBManager.getInstance().isVideoDownloaded(cid);

    }

    /**
     * Returns what DBManager.isVideoDownloadInProgress reports for cid.
     */
    private boolean isDownloadPaused() {

        return DBManager.getInstance().isVideoDownloadInProgress(cid);

    }

    /**
     * Saves the stream position and pauses it, reports time spent, and pauses WebView timers while
     * the screen is hidden.
     */
    @Override
    public void onPause() {

        // Only a visible video view has a meaningful position to keep.
        if (videoView.getVisibility() == View.VISIBLE) {

            // Kept in the field as well, so positionWatcher compares against it after the stream
            // resumes.
            playbackPosition = videoView.getCurrentPosition();

            if (videoView.isPlaying())
                videoView.pause();

            // onResume reads this back and seeks to it.
            savePlaybackPosition(playbackPosition);

        }

        // Called before super.onPause.
        AppUtils.sendTimeSpentOnScreenSleep(this);

        super.onPause();

        // pauseTimers pauses layout, parsing and JavaScript timers for every WebView in the
        // process, not just this one.
        if (descriptionWebView != null)
            descriptionWebView.pauseTimers();

    }

    /**
     * Tears down all activities, this one included, and starts the new intent, so the next item
     * opens through a full onCreate that reads fresh preferences.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        // finish() on this instance follows, so it is closed even if AppUtils.finishAllActivities
        // skips it.
        AppUtils.finishAllActivities(this);
        finish();
        startActivity(intent);
        super.onNewIntent(intent);
    }

    /**
     * Leaves full screen: hides the controller, stops the stream, restores orientation and layout,
     * and shows the bars and description again.
     */
    private void exitFullScreen() {

        try {

            // Hiding the controller before dropping the reference keeps it from staying on screen.
            if (mediaController != null && mediaController.getVisibility() == View.VISIBLE)
                mediaController.hide();

            // Stopping releases the player, so a later play starts the stream again from the
            // cached streamUrl.
            if (videoView.isPlaying())
                videoView.stopPlayback();

            mediaController = null;

            // Phones go back to portrait; tablets keep their orientation and get the matching
            // content width.
            if (!getResources().getBoolean(R.bool.isTablet))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (getResources().getBoolean(R.bool.isTablet))
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    setLandscapeLayout();

                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                }

            // Errors while restoring views are swallowed, leaving whatever was already changed.
            videoViewContainer.setVisibility(View.GONE);
            // Paired with the flag that enterFullScreen adds.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // The status bar colour changed in enterFullScreen is restored here.
            AppUtils.applyStatusBarColor(this);
            videoView.setVisibility(View.GONE);
            topBarSection.setVisibility(View.VISIBLE);
            bottomBarButtonSection.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.VISIBLE);
            scrollListView.setVisibility(View.VISIBLE);

        } catch (Exception ignored) {
        }

    }

    /**
     * Dispatches clicks for every view that registered this activity as listener in onCreate.
     */
    @Override
    public void onClick(View event) {

        switch (event.getId()) {

            // Reports the watched seconds for a stream first, then closes with the list result.
            case R.id.backSection:

                // false keeps the activity open here; closeScreen finishes it.
                saveWatchTimeAndFinish(false);
                closeScreen();

                break;

            // Opens the item's content URL outside the app, except that PDFs open through an
            // online document viewer in the browser.
            case R.id.viewOnWebSection:
            case R.id.open_in_web_section:

                try {

                    // Runs only when AppState.isPaused is set; otherwise the click does nothing.
                    if (AppState.getInstance().isPaused && currentVo != null) {

                        if (currentVo.getContentUrl().length() > 0) {

                            if (!currentVo.getContentUrl().equalsIgnoreCase("")) {

                                // The extension runs from the last "." to the end, e.g.
                                // ".../guide.pdf" gives ".pdf"; a URL without a dot throws, which
                                // the outer catch logs.
                                String value1 = currentVo.getContentUrl();
                                int value2 = currentVo.getContentUrl().length();
                                String extension = value1.substring(value1.lastIndexOf("."), value2);

                                // Comparison ignores case, so ".PDF" counts as a PDF too.
                                if (extension.equalsIgnoreCase(".pdf")) {

                                    Uri path = Uri.parse(currentVo.getContentUrl());

                                    try {

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The file URL is appended to the viewer address
                                        // unencoded; a missing browser raises
                                        // ActivityNotFoundException, which is ignored.
                                        intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + path), "text/html");
                                        startActivity(intent);

                                    } catch (ActivityNotFoundException e) {
                                    }

                                } else {

                                    // An unhandled URL scheme throws ActivityNotFoundException,
                                    // which the outer catch logs.
                                    String url = currentVo.getContentUrl();
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(i);

                                }
                            } else
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();

                        } else
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.source_not_found), Toast.LENGTH_SHORT).show();

                    }

                } catch (Exception e) {

                    AppUtils.logException(e, "fnOpenInBrowser", VideoPlayerScreen.class.getSimpleName());

                }

                break;

            // Two paths by the cellular preference: the first checks network connection, the
            // second online status; both then act on an existing download or open the quality
            // dialog.
            case R.id.inside_downloadSection:

                getApplicationContext();
                // The preference comes from downloadCellularPrefs, loaded in onResume.
                downloadOnCellular = AppUtils.isDownloadOnCellular(downloadCellularPrefs);
                if (!downloadOnCellular) {

                    // A saved item shows one of three notices, checked in order: resume if the
                    // database reports it in progress, pause if it reports it downloaded,
                    // otherwise delete.
                    if (fromDownloads) {

                        if (isDownloadPaused()) {

                            AppUtils.handleNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message), 182, 0, false, cid);

                        } else if (isDownloadActive()) {

                            AppUtils.handleNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message), 181, 0, false, cid);

                        } else
                            AppUtils.handleNotification(getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false, cid);

                    } else {

                        // Starting a download needs a connection; without one a notice points to
                        // settings.
                        if (AppUtils.isConnectedToNetwork(this)) {

                            try {

                                // A failure while building the dialog shows a saving error
                                // instead.
                                showFilterDialog();

                            } catch (Exception e) {

                                Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();

                            }
                        } else
                            AppUtils.handleNotification(getApplicationContext(), getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.go_to_settings_message), 179, 0, false, "");

                    }
                } else {

                    // This path needs an online connection before either branch runs.
                    if (AppUtils.isOnline(this)) {

                        if (fromDownloads) {

                            if (isDownloadPaused()) {

                                AppUtils.handleNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_resume_message), 182, 0, false, cid);

                            } else if (isDownloadActive()) {

                                AppUtils.handleNotification(getApplicationContext(), getResources().getString(R.string.download), getResources().getString(R.string.downloading_pause_message), 181, 0, false, cid);

                            } else
                                AppUtils.handleNotification(getApplicationContext(), getResources().getString(R.string.delete_title), getResources().getString(R.string.delete_message), 177, 0, false, cid);

                        } else {

                            try {

                                showFilterDialog();

                            } catch (Exception e) {

                                Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_LONG).show();

                            }
                        }
                    } else
                        Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();

                }

                break;

            // The comment icon and the time-ago label both open the comments screen.
            case R.id.topbarCommentSection:
            case R.id.hoursAgoSection:

                openCommentsDialog(false, "");

                break;

            // Toggles the bookmark locally first, then tells the server; a failure broadcast for
            // list position -1 makes ActionReceiver flip it back.
            case R.id.btn_Inside_BookmarkSection:

                if (currentVo.isBookMarked()) {

                    if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                        bookmarkImage.setImageResource(R.drawable.bookmark_white);
                    else
                        bookmarkImage.setImageResource(R.drawable.list_bookmark);

                    // The object flag, the database and the icon are kept in step before the
                    // request goes out.
                    currentVo.setBookMarked(false);
                    DBManager.getInstance().saveBookmark(currentVo.getCid(), 0);

                    // Stays empty if building the JSON fails, and that empty body is still posted.
                    String json = "";
                    try {

                        // Request shape:
                        // {"type":"setBookmark","data":{"channel_id","uid","cid","bookmark_status":"0"}};
                        // the add branch sends "1".
                        JSONObject pullOut = new JSONObject();
                        String requestType = "setBookmark";
                        pullOut.put("type", requestType);

                        JSONObject pulloutObject = new JSONObject();
                        pulloutObject.put("channel_id", channelId);
                        pulloutObject.put("uid", userId);
                        pulloutObject.put("cid", cid);
                        pulloutObject.put("bookmark_status", "0");
                        pullOut.put("data", pulloutObject);
                        json = pullOut.toString();
                        AppUtils.logMessage("d", "request json", "==" + json);

                    } catch (Exception e) {

                        AppUtils.logException(e, "onClick", VideoPlayerScreen.class.getSimpleName());

                    }

                    // Position -1 marks the request as coming from this screen, which is what
                    // ActionReceiver checks on failure.
                    AppUtils.postDataAccess(currentVo, this, json, "Community.aspx", -1);

                } else {

                    bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
                    currentVo.setBookMarked(true);
                    DBManager.getInstance().saveBookmark(currentVo.getCid(), 1);

                    String json = "";
                    try {

                        JSONObject pullOut = new JSONObject();
                        String requestType = "setBookmark";
                        pullOut.put("type", requestType);

                        JSONObject pulloutObject = new JSONObject();
                        pulloutObject.put("channel_id", channelId);
                        pulloutObject.put("uid", userId);
                        pulloutObject.put("cid", cid);
                        pulloutObject.put("bookmark_status", "1");
                        pullOut.put("data", pulloutObject);
                        json = pullOut.toString();
                        AppUtils.logMessage("d", "request json", "==" + json);

                    } catch (Exception e) {
                    }

                    AppUtils.postDataAccess(currentVo, this, json, "Community.aspx", -1);

                }

                break;

            // Toggles the like using the database state rather than currentVo.isFav, stores it
            // with the current count and posts it; likeAction records the direction for
            // closeScreen.
            case R.id.worth_itSection:

                // Channel id is read again so the post uses the current value.
                channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
                AppUtils.logMessage("d", "is fav==", "==" + currentVo.isFav());

                if (DBManager.getInstance().isBookmarkFav(cid)) {

                    if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                        likeImage.setImageResource(R.drawable.like_white);
                    else
                        likeImage.setImageResource(R.drawable.detail_likes);

                    currentVo.setFav(false);
                    likeAction = "decremented";

                    // The like count is cast to int for storage.
                    DBManager.getInstance().saveBookmarkLike(currentVo.getCid(), 0, (int) currentVo.getLikes());
                    // "0" removes the like on the server and "1" adds it.
                    AppUtils.postLikeStatus(this, currentVo.getCid(), userId, channelId, "0", "setLike");

                } else {

                    likeImage.setImageResource(R.drawable.like_filled_red);
                    currentVo.setFav(true);
                    likeAction = "incremented";

                    DBManager.getInstance().saveBookmarkLike(currentVo.getCid(), 1, (int) currentVo.getLikes());
                    AppUtils.postLikeStatus(this, currentVo.getCid(), userId, channelId, "1", "setLike");

                }

                break;

            // Opens the user list for recommending this item when online and recommendable,
            // stopping any stream first.
            case R.id.bottomRecommendSection:

                if (AppUtils.isOnline(this)) {

                    if (currentVo.isCan_recommend()) {

                        Intent mediaIntent = new Intent(this, UserListActivity.class);
                        mediaIntent.putExtra("ContentId", currentVo.getCid());
                        startActivity(mediaIntent);
                        // The stream is stopped and the thumbnail shown, so returning from the
                        // list shows the detail view.
                        videoView.stopPlayback();
                        mediaController = null;

                        videoLayout.setVisibility(View.VISIBLE);
                        videoViewContainer.setVisibility(View.GONE);

                    } else
                        Toast.makeText(this, getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();

                } else
                    AppUtils.handleNotification(VideoPlayerScreen.this, this.getResources().getString(R.string.systemmessage), this.getResources().getString(R.string.no_connectivity), 11, 0, false, "");

                break;

            // A manual play always clears pendingPlay, so a running service leads to the choice
            // dialog first.
            case R.id.playButtonSection:

                pendingPlay = false;
                playVideo();

                break;

            // Stops service audio and resets the seek bar without unbinding.
            case R.id.stopAudioButtonSection:

                stopAudioPlayback();

                break;

            case R.id.playAudioButtonSection:

                playAudio();

                break;

            // Shares the title, a blank line and the content URL through a chooser; a missing or
            // "NA" URL gives a not-found toast.
            case R.id.share_downloadSection:

                if (!currentVo.getContentUrl().equals("") && !currentVo.getContentUrl().equalsIgnoreCase("NA")) {
                    try {

                        startActivity(AppUtils.createShareChooser(this, getPackageName(), currentVo.getTitle() + "\n\n" + currentVo.getContentUrl()));

                    } catch (Exception e) {

                        Toast.makeText(this, getResources().getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();

                    }
                } else
                    Toast.makeText(this, getResources().getString(R.string.source_not_found), Toast.LENGTH_LONG).show();

                break;

            // Opens the suggested item: stores it as the current item and in cidInfoPref first, so
            // the next screen's loadCidInfoFromPrefs reads it, then finishes this one if it is
            // still on top.
            case R.id.youMightBeInterestedSection:

                try {

                    AppState.getInstance().lastTitle = youMightCid;
                    AppState.getInstance().currentData = youMightVo;
                    SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                    // The pending data from AppState is saved along with the cid and its list
                    // position of -1.
                    AppUtils.savePlayerPrefs(VideoPlayerScreen.this, cidInfoPref, youMightCid, "", youMightPosition, AppState.getInstance().pendingData);
                    // The last argument tells openContent whether the item must be fetched because
                    // it has no local data row.
                    if (DBManager.getInstance().recordExists(youMightCid, "data", "_cid"))
                        AppUtils.openContent(youMightVo, youMightPosition, VideoPlayerScreen.this, false);
                    else {

                        AppUtils.logMessage("d", "opening content of ", "else statement");
                        AppUtils.openContent(youMightVo, youMightPosition, VideoPlayerScreen.this, true);

                    }
                    // Finishing only when this class is still top avoids closing it when
                    // openContent did not start a new screen.
                    if (AppUtils.getTopActivityClassName(this).equals(VideoPlayerScreen.this.getClass().getName())) {

                        VideoPlayerScreen.this.finish();

                    }

                } catch (Exception e) {

                    AppUtils.writeLog(9087, "Error in youMightBeInterestedSection click VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);

                }

                break;

            case R.id.videoFullScreen:

                // The full-screen icon only leaves full screen; enterFullScreen is reached through
                // the playback choice dialog.
                if (videoViewContainer.getVisibility() == View.VISIBLE)
                    exitFullScreen();

                break;

            // startSurveySection registers no listener in onCreate, so this case is reached only
            // if some other code routes that view here.
            case R.id.startSurveySection:

                openQuizOrSurvey();

                break;

            case R.id.imgYouMightClose:

                youMightSection.setVisibility(View.GONE);
                youMightVisible = false;

                break;

            default:
                break;
        }
    }

    /**
     * Builds and shows the download quality dialog for an item with no recorded progress and no
     * saveToDownloads row; confirming starts the download with the chosen URL.
     */
    private void showFilterDialog() {

        if (!isDownloadActive())
            if (currentVo.getType().equalsIgnoreCase("v") || currentVo.getType().equalsIgnoreCase("audio") && DBManager.getInstance().getDownloadPercentage(cid) != 100) {

                final String message = getResources().getString(R.string.notification_message_content);

                try {

                    // Percentage 0 or -1 means nothing has been downloaded yet.
                    if (DBManager.getInstance().getDownloadPercentage(currentVo.getCid()) <= 0) {

                        if (!DBManager.getInstance().recordExists(currentVo.getCid(), "saveToDownloads", "_cid")) {
                            // Play is disabled while the dialog is open; the cancel button
                            // re-enables it.
                            setPlayEnabled(false);

                            filterDialog = new Dialog(VideoPlayerScreen.this, android.R.style.Theme_Dialog);
                            // Not cancelable, so back does not dismiss it; only its buttons do.
                            filterDialog.setCancelable(false);
                            filterDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);

                            // Must be requested before setContentView below.
                            filterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            // The panel holds the message and item; this method fills in its views
                            // after inflating the layout.
                            final VideoQualityPanel videoQualityPanel = new VideoQualityPanel(VideoPlayerScreen.this, filterDialog, message, currentVo);
                            LayoutInflater layoutInflater1 = (LayoutInflater) videoQualityPanel.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            videoQualityPanel.root = (RelativeLayout) layoutInflater1.inflate(R.layout.videofilter, null);
                            videoQualityPanel.optionsList = (ListView) videoQualityPanel.root.findViewById(R.id.listView);

                            // The quality list appears only when the item has a low-quality URL to
                            // offer; otherwise it is hidden.
                            if (videoQualityPanel.dataVO != null && !videoQualityPanel.dataVO.getLow_url().equals(""))
                                videoQualityPanel.optionsList.setAdapter(videoQualityPanel.new QualityAdapter(videoQualityPanel.activity));
                            else
                                videoQualityPanel.optionsList.setVisibility(View.GONE);

                            videoQualityPanel.primaryButton = (Button) videoQualityPanel.root.findViewById(R.id.type);
                            videoQualityPanel.secondaryButton = (Button) videoQualityPanel.root.findViewById(R.id.category);
                            videoQualityPanel.titleView = (TextView) videoQualityPanel.root.findViewById(R.id.message);
                            videoQualityPanel.messageView = (TextView) videoQualityPanel.root.findViewById(org.xwalk.core.R.id.title);

                            // Video with a visible quality list hides the message line; every
                            // other case shows the message.
                            if (videoQualityPanel.dataVO.getType().equalsIgnoreCase("v") && videoQualityPanel.optionsList.getVisibility() == View.VISIBLE) {

                                videoQualityPanel.titleView.setText("");
                                videoQualityPanel.titleView.setVisibility(View.GONE);

                            } else {

                                videoQualityPanel.titleView.setText(videoQualityPanel.message);

                            }

                            videoQualityPanel.dialogWidth = videoQualityPanel.activity.getWindowManager().getDefaultDisplay().getHeight();
                            videoQualityPanel.dialogHeight = videoQualityPanel.activity.getWindowManager().getDefaultDisplay().getWidth();

                            videoQualityPanel.qualitySection = (RelativeLayout) videoQualityPanel.root.findViewById(R.id.commentsLayout);
                            videoQualityPanel.messageSection = (RelativeLayout) videoQualityPanel.root.findViewById(R.id.topBar);
                            videoQualityPanel.buttonSection = (RelativeLayout) videoQualityPanel.root.findViewById(R.id.closeSection);

                            // Heights are 8% of the stored dialogWidth, which comes from the
                            // display height; e.g. 1920 px gives 153 px rows.
                            videoQualityPanel.messageSection.getLayoutParams().height = (int) (videoQualityPanel.dialogWidth * 0.08);
                            videoQualityPanel.buttonSection.getLayoutParams().width = (int) (videoQualityPanel.dialogWidth * 0.08);

                            LinearLayout twoBtnLayout = (LinearLayout) videoQualityPanel.root.findViewById(R.id.twobtnlayout);
                            twoBtnLayout.getLayoutParams().height = (int) (videoQualityPanel.dialogWidth * 0.08);

                            videoQualityPanel.buttonSection.setBackgroundResource(R.drawable.button_pressed);

                            videoQualityPanel.primaryButton.setTypeface(videoQualityPanel.lightTypeface);
                            videoQualityPanel.titleView.setTypeface(videoQualityPanel.lightTypeface);
                            videoQualityPanel.messageView.setTypeface(videoQualityPanel.regularTypeface);
                            videoQualityPanel.secondaryButton.setTypeface(videoQualityPanel.lightTypeface);
                            videoQualityPanel.buttonSection.setOnClickListener(videoQualityPanel);

                            filterDialog.setContentView(videoQualityPanel.root);
                            filterDialog.show();

                            // onDismiss clears filterDialog, so the reference is null once the
                            // dialog is gone.
                            filterDialog.setOnDismissListener(this);

                            videoQualityPanel.primaryButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    // Clicking the panel's close section first dismisses the
                                    // dialog through the panel's own listener.
                                    videoQualityPanel.buttonSection.performClick();

                                    DownloadStarter ds = new DownloadStarter(VideoPlayerScreen.this);
                                    // Downloads from the URL the panel stored as selected,
                                    // starting at the item's current database percentage.
                                    ds.start(VideoPlayerScreen.this, cid, DBManager.getInstance().getDownloadPercentage(cid), VideoQualityPanel.selectedUrl, currentVo, 2);
                                    // Shows the progress bar straight away with the primary bar
                                    // used.
                                    refreshDownloadStatus(false);

                                }
                            });

                            videoQualityPanel.secondaryButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {

                                    // Cancel closes the dialog without starting anything and
                                    // re-enables play.
                                    filterDialog.dismiss();
                                    setPlayEnabled(true);

                                }

                            });
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, "createFilterDialog", VideoPlayerScreen.class.getSimpleName());
                }
            }
    }

    /**
     * Starts or toggles audio for this cid: reuses a known path when the service runs, stops
     * another item's service, then plays a downloaded mp3 if present, otherwise streams the audio
     * URL.
     */
    private void playAudio() {

        try {

            // A known path with a running service needs only a play/pause toggle.
            if (audioPath != null && AppUtils.isServiceRunning(this, MediaPlayerService.class.getName())) {

                toggleAudioPlayback();

            } else {

                // The running service holds another cid: stop it, release any bind, and stop the
                // service so a fresh one starts for this item.
                if (AppUtils.isServiceRunning(this, MediaPlayerService.class.getName()) && mediaService != null)
                    if (!mediaService.contentId.equalsIgnoreCase(cid)) {

                        if (mediaService.mediaPlayer.isPlaying())
                            stopAudioPlayback();
                        if (serviceBound) {

                            unbindService(serviceConnection);
                            serviceBound = false;

                        }

                        stopMediaService();

                    }
                // Without writable external storage, local files are not looked for and the URL is
                // streamed directly.
                boolean permissionGranted = AppUtils.isExternalStorageWritable();
                if (permissionGranted) {

                    // Looks under external storage first, then the app's internal files directory,
                    // as "<dir>/dhq/Audios/<cid>.mp3".
                    String localfile = AppConfig.externalStoragePath + "/dhq/Audios/" + cid + ".mp3";
                    File file1 = new File(localfile);

                    if (file1.exists()) {

                        startAudioPlayback(file1.getAbsolutePath());

                        // Local playback is reported to the server as an access.
                        String newCommentJSON = ProxyConnector.buildJson(userId, cid, "uid", "cid").toString();
                        apiClient.sendServerRequest(this, newCommentJSON, "VideoAccessed.aspx", true);

                    } else {

                        localfile = getFilesDir() + "/dhq/Audios/" + cid + ".mp3";
                        file1 = new File(localfile);

                        if (file1.exists()) {

                            startAudioPlayback(file1.getAbsolutePath());

                            String newCommentJSON = ProxyConnector.buildJson(userId, cid, "uid", "cid").toString();
                            apiClient.sendServerRequest(this, newCommentJSON, "VideoAccessed.aspx", true);

                        } else {

                            // No local file exists, so the stale downloading row is removed before
                            // falling back to streaming.
                            DBManager.getInstance().deleteRecordAndVideo(cid, "video_downloading_table", "_videocid");
                            try {

                                // The URL from AppState.currentData wins over currentVo's; values
                                // "", "NA" and "null" count as missing.
                                if (!AppState.getInstance().currentData.getAudioUrl().equals("") && !AppState.getInstance().currentData.getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().currentData.getAudioUrl().equalsIgnoreCase("null"))
                                    startAudioPlayback(AppState.getInstance().currentData.getAudioUrl());
                                else if (!currentVo.getAudioUrl().equals("") && !currentVo.getAudioUrl().equalsIgnoreCase("NA") && !currentVo.getAudioUrl().equalsIgnoreCase("null"))
                                    startAudioPlayback(currentVo.getAudioUrl());
                                else if ("".equals("")) {

                                    // With neither URL usable, the audio panel gives way to the
                                    // play button and the new-content request is cleared.
                                    audioLayout.setVisibility(View.GONE);
                                    playButtonSection.setVisibility(View.VISIBLE);
                                    AppState.getInstance().hasNewContent = false;

                                    Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_LONG).show();

                                }

                                // Logged on every fallback, even when streaming started.
                                AppUtils.writeLog(175, "URL " + localfile + " Error:" + localfile, AppState.getInstance().getDeviceId(this), this, null);

                            } catch (Exception e) {

                                AppUtils.logException(e, "", "");

                            }
                        }
                    }
                } else {

                    // Same URL fallback as above, but without touching the downloading row.
                    if (!AppState.getInstance().currentData.getAudioUrl().equals("") && !AppState.getInstance().currentData.getAudioUrl().equalsIgnoreCase("NA") && !AppState.getInstance().currentData.getAudioUrl().equalsIgnoreCase("null"))
                        startAudioPlayback(AppState.getInstance().currentData.getAudioUrl());
                    else if (!currentVo.getAudioUrl().equals("") && !currentVo.getAudioUrl().equalsIgnoreCase("NA") && !currentVo.getAudioUrl().equalsIgnoreCase("null"))
                        startAudioPlayback(currentVo.getAudioUrl());
                    else if ("".equals(""))
                        Toast.makeText(this, getResources().getString(R.string.audio_not_available), Toast.LENGTH_SHORT).show();

                    // Shown even after streaming starts, since local files could not be checked.
                    AppUtils.handleNotification(VideoPlayerScreen.this, getResources().getString(R.string.video_playing_error), getResources().getString(R.string.sdcard_removed), 175, 0, false, "");

                }
            }

        } catch (Exception e) {

            AppUtils.logException(e, "checkForPlayOrBufferAudio", VideoPlayerScreen.class.getSimpleName());

        }
    }

    /**
     * Plays a fully downloaded video through VideoPlayerDialog; otherwise offers the video/audio
     * choice, or binds the running audio service when the user has already chosen.
     */
    private void playVideo() {

        // Only a download at exactly 100 percent counts as playable from a local file.
        if (DBManager.getInstance().getDownloadPercentage(cid) == 100) {

            // Any service audio stops before the video starts.
            stopAudioPlayback();
            boolean isEx = AppUtils.isExternalStorageWritable();
            if (isEx) {

                // Looks under external storage first, then internal files, as
                // "<dir>/dhq/Videos/<cid>.mp4".
                String localfile = AppConfig.externalStoragePath + "/dhq/Videos/" + cid + ".mp4";
                File file1 = new File(localfile);

                if (file1.exists()) {

                    playDownloadedVideo(file1.getAbsolutePath());

                    String newCommentJSON = ProxyConnector.buildJson(userId, cid, "uid", "cid").toString();
                    apiClient.sendServerRequest(this, newCommentJSON, "VideoAccessed.aspx", true);

                } else {

                    localfile = getFilesDir() + "/dhq/Videos/" + cid + ".mp4";
                    file1 = new File(localfile);

                    if (file1.exists()) {

                        playDownloadedVideo(file1.getAbsolutePath());

                        String newCommentJSON = ProxyConnector.buildJson(userId, cid, "uid", "cid").toString();
                        apiClient.sendServerRequest(this, newCommentJSON, "VideoAccessed.aspx", true);

                    } else {

                        // The file is gone although the database says 100 percent: the row is
                        // removed and the user told the content was deleted.
                        DBManager.getInstance().deleteRecordAndVideo(cid, "video_downloading_table", "_videocid");
                        // Resets the play icon's background.
                        playImage.setBackgroundResource(R.drawable.inside_play);
                        try {

                            AppUtils.handleNotification(VideoPlayerScreen.this, getResources().getString(R.string.video_playing_error), getResources().getString(R.string.content_deleted_by_user), 175, 0, false, "");
                            AppUtils.writeLog(175, "URL " + localfile + " Error:" + localfile, AppState.getInstance().getDeviceId(this), this, null);

                        } catch (Exception e) {
                            AppUtils.logException(e, "", "");
                        }
                    }
                }
            } else
                AppUtils.handleNotification(VideoPlayerScreen.this, getResources().getString(R.string.video_playing_error), getResources().getString(R.string.sdcard_removed), 175, 0, false, "");

        } else {

            // Running service, first request: show the choice dialog and mark pendingPlay; a
            // second request binds, and onServiceConnected continues from there.
            if (AppUtils.isServiceRunning(this, MediaPlayerService.class.getName()))
                if (!pendingPlay) {
                    showPlaybackChoiceDialog();
                    pendingPlay = true;
                } else
                    bindMediaService();
            else showPlaybackChoiceDialog();

        }
    }

    /**
     * Reloads the cid from preferences, registers ActionReceiver, refreshes the download progress
     * display and resumes a visible stream at the saved position.
     */
    @Override
    protected void onResume() {
        // Another screen may have written a different cid to cidInfoPref while this one was
        // stopped.
        loadCidInfoFromPrefs();
        // onStop sets this back to null.
        AppConfig.setUserId(cid);
        IntentFilter filters = new IntentFilter();
        // Priority 1 raises this receiver above default-priority receivers of ordered broadcasts.
        filters.setPriority(1);
        filters.addAction("Start_Download");
        filters.addAction("Stop_Download");
        filters.addAction("action_update_likes_views_on_list");
        filters.addAction("action_progress_update");
        filters.addAction("action.PLAY");
        filters.addAction("action.STOP");
        filters.addAction("action_delete_content");
        filters.addAction("action_no_delete_content");
        filters.addAction("Update_DownloadMAnager");
        filters.addAction("Refresh_Update_Also_Seen_Count");
        filters.addAction("finish_all_activities_close_app");
        filters.addAction("action_bookmark_successful");
        filters.addAction("action_bookmark_unsuccessful");
        filters.addAction("action_save_successfull");
        filters.addAction("action_save_unsuccessfull");
        filters.addAction("action_Delete_successfull");
        filters.addAction("action_Delete_unsuccessfull");

        // Registered on each resume with the same receiver object and unregistered only in
        // onDestroy.
        AppUtils.registerReceiver(this, filters, actionReceiver);

        AppUtils.initDataManager();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        // Restores app-level pause state from its preference file before super.onResume.
        AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
        downloadCellularPrefs = getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE);
        // WebView timers paused in onPause restart here.
        super.onResume();
        if (descriptionWebView != null)
            descriptionWebView.resumeTimers();

        // Refreshes the progress bar for an item whose download row exists but is not finished.
        if (currentVo != null) {

            try {

                // Read once and used for both the row check and the 0 or -1 display below.
                int downloadPercentage = DBManager.getInstance().getDownloadPercentage(cid);
                // Still listed in the downloads table, i.e. not yet fully downloaded
                boolean inDownloads = DBManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid");
                if (inDownloads && downloadPercentage != 100) {

                    if (AppUtils.isOnline(this) && DBManager.getInstance().isVideoDownloaded(cid)) {
                        if (!DownloadQueueChecker.isQueued(cid) && !DBManager.getInstance().isVideoDownloaded(cid)) {

                            refreshDownloadStatus(false);

                        }
                        else {
                            resumeDownload();
                        }
                    }
                    else {
                        refreshDownloadStatus(true);
                    }

                    // At 0 or -1 nothing has arrived yet, so the bar shows "0%" in place of the
                    // download icon.
                    if (progressLayout != null && (downloadPercentage == 0 || downloadPercentage == -1)) {

                        progressLayout.setVisibility(View.VISIBLE);
                        topbarProgressText.setVisibility(View.VISIBLE);
                        topbarProgressText.setText("0%");
                        downloadImage.setVisibility(View.GONE);

                    }
                } else {

                    // No unfinished download: the icon returns and the progress area hides.
                    if (progressLayout != null) {

                        progressLayout.setVisibility(View.GONE);
                        topbarProgressText.setVisibility(View.GONE);
                        downloadImage.setVisibility(View.VISIBLE);

                    }
                }

            } catch (Exception e) {

                AppUtils.logException(e, "checkCurrentDownloadingStatus", VideoPlayerScreen.class.getSimpleName());

            }
        }
        // A stream still on screen restarts with the buffering message and seeks to the position
        // saved in onPause.
        if (videoViewContainer.getVisibility() == View.VISIBLE && videoView != null) {

            // Same default preferences that savePlaybackPosition writes.
            SharedPreferences info = PreferenceManager.getDefaultSharedPreferences(this);
            int currpo = info.getInt(positionPrefKey, 0);
            try {

                bufferingText.setText(getResources().getString(R.string.BufferingText_Please_wait));
                bufferingText.setVisibility(View.VISIBLE);
                // start() comes before seekTo, so playback begins and then jumps to the saved
                // position.
                videoView.start();
                // The seek bar belongs to the audio panel; it receives the video position in
                // milliseconds.
                videoView.seekTo(currpo);
                audioSeekBar.setProgress(currpo);

            } catch (Exception e) {

                AppUtils.logException(e, "", "");

            }
        }
    }

    /**
     * Writes the video position in milliseconds to the default preferences under positionPrefKey;
     * onCreate writes 0 so each new screen starts at the beginning.
     */
    private void savePlaybackPosition(int position) {

        SharedPreferences.Editor info_edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        info_edit.putInt(positionPrefKey, position);
        // apply() writes asynchronously, which is enough because onResume reads through the same
        // in-memory preferences object.
        info_edit.apply();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Releases the receiver, the audio progress tick and the service bind; stops the service only
     * if its player never became prepared.
     */
    @Override
    public void onDestroy() {

        // Unregistered here rather than in onPause, so broadcasts reach the screen while it is in
        // the background.
        AppUtils.unregisterReceiver(this, actionReceiver);

        // Removing the tick stops updateAudioProgress from touching views after the screen is
        // gone.
        handler.removeCallbacks(audioProgressRunnable);
        if (serviceBound) {
            try {
                // unbindService throws IllegalArgumentException when the connection is no longer
                // registered, which is ignored here.
                unbindService(serviceConnection);
            } catch (IllegalArgumentException ignored) {
            }
            serviceBound = false;
        }

        // A prepared service keeps playing in the background after the screen closes.
        if (mediaService != null)
            if (!mediaService.prepared) {

                stopMediaService();

            }

        // Any unconsumed new-content request dies with this screen.
        AppState.getInstance().hasNewContent = false;

        super.onDestroy();
        // Destroyed after super.onDestroy.
        if (descriptionWebView != null)
            descriptionWebView.destroy();

    }

    /**
     * Broadcasts the list refresh for this position and, if the like changed, returns the position
     * and new likes count as strings before finishing.
     */
    private void closeScreen() {

        try {

            // "addMeToList" true goes along with the position in the refresh broadcast.
            Bundle intent = new Bundle();
            intent.putInt("itemPosition", listPosition);
            intent.putBoolean("addMeToList", true);
            AppUtils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", this, intent);

            // Only a like change produces a result; otherwise the caller gets the default result.
            if (!likeAction.equalsIgnoreCase("")) {

                Intent returnIntent = getIntent();
                returnIntent.putExtra("listItemPos", "" + listPosition);
                returnIntent.putExtra("likesCount", "" + AppState.getInstance().currentData.getLikes());
                // The count comes from AppState.currentData, the object updateLikesData adjusts.
                setResult(RESULT_OK, returnIntent);

            }

        } catch (Exception e) {

            AppUtils.writeLog(9087, "Error in closeActivity VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);

        }

        // Finishes even when building the result failed.
        VideoPlayerScreen.this.finish();

    }

    /**
     * Clears the id passed to AppConfig in onResume and saves position, uid and search flag.
     */
    @Override
    public void onStop() {
        AppConfig.setUserId(null);
        // These go to the default preferences file, not cidInfoPref, which loadCidInfoFromPrefs
        // reads.
        SharedPreferences cidInfoPref = PreferenceManager.getDefaultSharedPreferences(VideoPlayerScreen.this);
        SharedPreferences.Editor cidInfoEdit = cidInfoPref.edit();

        cidInfoEdit.putInt("position", listPosition);
        cidInfoEdit.putString("uid", userId);
        cidInfoEdit.putBoolean("search", searchFlag);
        cidInfoEdit.apply();

        super.onStop();
    }

    /**
     * Back first leaves full screen when the stream is shown; a second back closes the screen.
     */
    @Override
    public void onBackPressed() {

        if (videoViewContainer.getVisibility() == View.VISIBLE)
            exitFullScreen();
        else
            closeScreen();

    }

    /**
     * Sizes the thumbnail area from the display width and loads the thumbnail with Glide, hiding
     * the area when there is no usable path.
     */
    private void loadThumbnail(String path) {

        try {

            // Display width and height are in pixels.
            Display d = getWindowManager().getDefaultDisplay();
            new ImageLoader(this);
            int width = d.getWidth();
            int height = d.getHeight();

            // Tablets in landscape use a flatter 16:5 shape so the description keeps room;
            // portrait and phones use 16:9.
            if (getResources().getBoolean(R.bool.isTablet)) {

                // for tablets
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    // Example: a 1920 px wide landscape tablet gives 1920 * 5 / 16 = 600 px.
                    height = (width * 5) / 16;

                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    // Example: 1080 px wide gives 1080 * 9 / 16 = 607 px, integer division
                    // dropping the half.
                    height = (width * 9) / 16;

                }
            } else {

                // for mobiles
                height = (width * 9) / 16;

            }

            // Both the image layout and its container get the same size.
            videoImageLayout.getLayoutParams().height = height;
            videoImageLayout.getLayoutParams().width = width;

            videoLayout.getLayoutParams().height = height;
            videoLayout.getLayoutParams().width = width;

            videoHeight = height;
            // Example: a 1920 px tall display with a 607 px thumbnail leaves 1313 px.
            bottomSpace = getWindowManager().getDefaultDisplay().getHeight() - height;

            // Web, article and embed items, when not from downloads, get the download icon set
            // here.
            if (currentVo.getType().equalsIgnoreCase("wu") || currentVo.getType().equalsIgnoreCase("article") || currentVo.getType().equalsIgnoreCase("embed")) {

                AppUtils.logMessage("d", "inside set image", "type=" + currentVo.getType());

                if (!fromDownloads)
                    if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                        downloadImage.setImageResource(R.drawable.download_white);
                    else
                        downloadImage.setImageResource(R.drawable.downloads);
            }

            // Paths "", "NA" and "0" mean no thumbnail, so the whole video area hides.
            if (!path.equals("") && !path.equals("NA") && !path.equals("0")) {

                videoLayout.setVisibility(View.VISIBLE);
                // Glide shows the not-loaded image until the thumbnail arrives or if it fails;
                // CENTER_CROP fills the sized area.
                Glide.with(this).load(path).placeholder(R.drawable.list_video_image_notloaded).into(thumbImage);
                thumbImage.setAdjustViewBounds(true);
                thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else
                videoLayout.setVisibility(View.GONE);

        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the screen's state from cidInfoPref: cid, list position, user id, search and cascade
     * flags, and notification type.
     */
    private void loadCidInfoFromPrefs() {

        try {

            SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
            // null when no cid was saved, which makes onCreate close the screen.
            cid = cidInfoPref.getString("cid", null);
            // -1 when no position was saved.
            listPosition = cidInfoPref.getInt("position", -1);
            DBManager.getInstance();
            // Falls back to the user id stored in the database for this device.
            userId = cidInfoPref.getString("uid", DBManager.getUserId(AppState.getInstance().getDeviceId(this)));
            searchFlag = cidInfoPref.getBoolean("search", true);
            cascadeQuiz = cidInfoPref.getBoolean("isCascadeQuiz", false);
            notificationType = cidInfoPref.getString("notificationType", "");
            // fetchLongJson sends lastTitle as the cid, so it has to match the cid loaded here.
            AppState.getInstance().lastTitle = cid;

        } catch (Exception e) {

            AppUtils.writeLog(9087, "Error in getCidInfoFromPreferences() VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(this), VideoPlayerScreen.this, e);

        }
    }

    /**
     * Reads the download percentage from the database and keeps it in downloadProgress as well.
     */
    private int getDownloadProgress() {

        downloadProgress = DBManager.getInstance().getDownloadPercentage(cid);
        return downloadProgress;

    }

    /**
     * Applies a progress broadcast value to the bar and labels; 100 also ends the download
     * display.
     */
    private void updateDownloadProgress(int progress) {

        downloadProgress = progress;
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(0);
        // -1 means no figure yet, so the labels keep their previous text.
        if (progress != -1) {
            progressPercentageText.setText(progress + "%");
            topbarProgressText.setText(progress + "%");
        }

        // At 100 onDownloadStopped rereads the database percentage and hides the progress area
        // when it is not 0–99, then the labels reset to "0%".
        if (progress == 100) {
            onDownloadStopped();
            progressPercentageText.setText("0%");
            topbarProgressText.setText("0%");
        }
    }

    /**
     * Shows the progress area and sets bar and labels from the database; the argument selects
     * secondary-bar display for paused or resumed states.
     */
    final void refreshDownloadStatus(boolean progressShownAsSecondary) {

        try {

            // Treated as paused whenever DBManager.isVideoDownloaded reports false for this cid.
            boolean downloadPaused = !DBManager.getInstance().isVideoDownloaded(cid);
            // The progress area replaces the download icon.
            progressLayout.setVisibility(View.VISIBLE);
            topbarProgressText.setVisibility(View.VISIBLE);
            downloadImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(100);
            downloadProgress = getDownloadProgress();
            if (progressShownAsSecondary) {
                // Secondary mode: the secondary bar holds the percentage and the primary bar sits
                // one below it when paused, else 0; e.g. 40 paused gives secondary 40, primary 39.
                progressBar.setSecondaryProgress(downloadProgress);
                if (downloadPaused) {
                    progressBar.setProgress(downloadProgress - 1);
                } else {
                    progressBar.setProgress(0);
                }

            } else {
                // Primary mode shows the percentage directly and clears the secondary bar.
                progressBar.setProgress(downloadProgress);
                progressBar.setSecondaryProgress(0);
            }
            // A known percentage is shown with a paused or queued label where it applies,
            // otherwise as a plain figure.
            if (downloadProgress != -1) {
                if (downloadPaused) {
                    progressPercentageText.setText(downloadProgress + "% " + getResources().getString(R.string.paused));
                    topbarProgressText.setText(downloadProgress + "%");
                } else if (!DownloadQueueChecker.isQueued(cid) && !DBManager.getInstance().isVideoDownloaded(cid)) {

                    progressPercentageText.setText(downloadProgress + "% " + getResources().getString(R.string.queued));

                } else {

                    progressPercentageText.setText(downloadProgress + "%");
                    topbarProgressText.setText(downloadProgress + "%");
                }
            } else {
                // At -1 the label depends on load: 3 or more downloads between 0 and 99 percent
                // means queued, fewer means initializing.
                int progressInt = countDownloadsInProgress();
                if (progressInt >= 3)
                    progressPercentageText.setText(getResources().getString(R.string.queued));
                else
                    progressPercentageText.setText(getResources().getString(R.string.initializing_download));

            }

        } catch (Exception ignored) {

        }

    }

    /**
     * Hands a downloaded file to VideoPlayerDialog with the item's id, position, user and title,
     * then saves the item and asks lists to refresh.
     */
    private void playDownloadedVideo(String path) {

        // The extras keep their keys as written; the receiving screen reads them by these exact
        // names.
        Intent mediaIntent = new Intent(this, VideoPlayerDialog.class);
        mediaIntent.putExtra("path", path);
        mediaIntent.putExtra("position", listPosition);
        mediaIntent.putExtra("uid", userId);
        mediaIntent.putExtra("cid", cid);
        mediaIntent.putExtra("title", currentVo.getTitle());
        mediaIntent.putExtra("encrytUrl", currentVo.getMed_url());
        startActivity(mediaIntent);

        // The item is saved again so list screens see the latest data after the refresh broadcast.
        DBManager.getInstance().updateData(cid, currentVo);
        AppUtils.sendLocalBroadcast("refresh_view", this, null);

    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; serviceConnection receives the
     * result.
     */
    private void bindMediaService() {

        Intent intent = new Intent(this, MediaPlayerService.class);
        // Returns at once; the connection arrives later on the main thread.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

    }

    /**
     * Stops a started service; a bound connection keeps it alive until unbound.
     */
    private void stopMediaService() {

        Intent stopIntent = new Intent(this, MediaPlayerService.class);
        stopService(stopIntent);

    }

    /**
     * Called when the quality dialog closes in any way.
     */
    @Override
    public void onDismiss(DialogInterface arg0) {

        // Cleared so a closed dialog is never reused.
        filterDialog = null;

    }

    /**
     * Handles rotation in place: resizes the thumbnail for the new width, then sets the content
     * width for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // loadThumbnail measures the display, which already reports the new size here.
        String path = currentVo.getThumburl();
        currentVo.getType();
        loadThumbnail(path);

        // Landscape fixes the width to the display; portrait fills the parent.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            setLandscapeLayout();

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        }
    }

    /**
     * Shows progress in primary mode and applies the database percentage; used on start broadcasts
     * and when a download begins.
     */
    public final void resumeDownload() {
        refreshDownloadStatus(false);
        updateDownloadProgress(getDownloadProgress());
    }

    /**
     * A download between 0 and 99 percent keeps its figure as the secondary bar; any other value
     * (-1, 100) hides the progress and restores the icon.
     */
    public final void onDownloadStopped() {

        downloadProgress = DBManager.getInstance().getDownloadPercentage(cid);
        // Example: stopped at 55 gives secondary 55 and primary 0; at 100 the area hides.
        if (downloadProgress >= 0 && downloadProgress < 100) {

            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(downloadProgress);

        } else {

            // The download icon returns in place of progress.
            progressLayout.setVisibility(View.GONE);
            topbarProgressText.setVisibility(View.GONE);
            downloadImage.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Parses a response string into a JSONObject, returning null when the text is not valid JSON,
     * for example "offline" or "timedout".
     */
    public static JSONObject parseJsonObject(String response1) {
        JSONObject jsonObject = null;
        // Only JSONException is caught; other exceptions reach the caller.
        try {
            jsonObject = new JSONObject(response1);
        } catch (JSONException e) {
            AppUtils.logException(e, "", "");
        }
        return jsonObject;
    }

    /**
     * Builds {"type":"longContentJson","data":{"uid","channel_id","cid"}} for the full-content
     * request.
     */
    public static JSONObject buildContentRequest(String channel_id, String cid, String userid) {
        JSONObject innerObj = new JSONObject();
        JSONObject oOuterJsonObject = new JSONObject();
        try {
            innerObj.put("uid", userid);
            innerObj.put("channel_id", channel_id);
            innerObj.put("cid", cid);
            // A JSONException during building is logged, and whatever was added so far is
            // returned.
            oOuterJsonObject.put("type", "longContentJson");
            oOuterJsonObject.put("data", innerObj);
        } catch (JSONException e) {
            AppUtils.logException(e, "", "");
        }
        return oOuterJsonObject;
    }

    /**
     * Turns a content JSON object into a DataVO through apiClient.parseContentVO; a null object
     * yields an empty DataVO.
     */
    public final DataVO parseDataVo(JSONObject result) throws JSONException {

        DataVO myDataVo = new DataVO();

        // A null result comes from parseJsonObject when the text was not valid JSON.
        if (result != null) {

            String cid = result.optString("cid");

            // The cid from the JSON and the app-wide content map are passed along; the parser's
            // last arguments stay false and empty here.
            myDataVo = apiClient.parseContentVO(AppState.getInstance().contentInfo.getMap(), result, cid, false, "", "");

        }
        return myDataVo;

    }

    /**
     * Acts on the result code rather than the request code: 5 closes, 11 from the comments screen
     * updates the count, 15 reopens the quality dialog, 16 opens the quiz, 200 closes with the
     * list result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {

            case 5:

                finish();

                break;

            case 11:

                // Request 20 is the comments screen started by openCommentsDialog.
                if (requestCode == 20 && data != null) {

                    final int commentsCount = data.getExtras().getInt("commentsCount");
                    data.getExtras().getInt("likesCount");
                    // Posted to the UI thread before touching the comment label.
                    VideoPlayerScreen.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            currentVo.setComments(commentsCount);
                            // 1 gives the singular label, above 1 the plural; 0 leaves the
                            // previous text.
                            if (commentsCount == 1)
                                commentsText.setText(commentsCount + " " + VideoPlayerScreen.this.getResources().getString(R.string.CommentDialog_comment));
                            else if (commentsCount > 0)
                                commentsText.setText(commentsCount + " " + VideoPlayerScreen.this.getResources().getString(R.string.CommentsDialog_comments));

                        }
                    });
                }

                break;

            // Result 15 runs the same quality-dialog checks as the download button.
            case 15:

                showFilterDialog();

                break;

            case 16:

                openQuizOrSurvey();

                break;

            // The quiz screen is started with request 200 by openQuizActivity.
            case 200:

                closeScreen();

                break;

            default:

                break;

        }

        // The superclass handles the result after this screen has acted.
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Counts cids from the database whose download percentage is between 0 and 99 inclusive;
     * refreshDownloadStatus shows queued at 3 or more.
     */
    private static int countDownloadsInProgress() {

        int progvids = 0;
        ArrayList<String> videoList = DBManager.getInstance().getVideoCids();

        for (int j = 0; j < videoList.size(); j++) {

            String cidd = videoList.get(j);
            int isDownloadInProgress = DBManager.getInstance().getDownloadPercentage(cidd);

            // -1 (not started) and 100 (finished) are not counted.
            if (isDownloadInProgress >= 0 && isDownloadInProgress < 100) {

                progvids++;

            }

        }

        return progvids;

    }

    /**
     * Removes the service's foreground state and its notification; needs a bound mediaService.
     */
    private void stopForegroundAudio() {

        // true removes the notification posted in toggleAudioPlayback.
        mediaService.stopForeground(true);

    }

    /**
     * Cancelling needs no screen update here.
     */
    @Override
    public void onFileDownloadCancel() {

    }

    /**
     * Shows progress as soon as the download starts.
     */
    @Override
    public void onFileDownloadStarted() {

        resumeDownload();

    }

    /**
     * The cid argument is not used; the display refreshes for this screen's cid.
     */
    @Override
    public void onFileDownloadComplete(Integer downloadId, Context context, String cid) {

        onDownloadStopped();

    }

    /**
     * Enables or disables the play image; showFilterDialog turns it off while its dialog is open.
     */
    public final void setPlayEnabled(boolean state) {

        playImage.setEnabled(state);

    }

    /**
     * Surveys ("s") and quizzes ("q") both open QuizPagesActivity; other types do nothing.
     */
    private void openQuizOrSurvey() {
        try {
            // Exceptions, for example from a null type, are swallowed.
            if (currentVo.getType().equalsIgnoreCase("s")) {
                openQuizActivity(QuizPagesActivity.class);
            } else if (currentVo.getType().equalsIgnoreCase("q")) {
                openQuizActivity(QuizPagesActivity.class);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the quiz screen for result 200, then saves the item so lists show its new state.
     */
    private void openQuizActivity(Class<?> classname) {
        Intent i = new Intent(VideoPlayerScreen.this, classname);
        i.putExtra("position", listPosition);
        i.putExtra("uid", userId);
        // A cascade quiz changes the list item at listPosition, so that item is saved instead of
        // the current cid.
        i.putExtra("isCascadeQuiz", cascadeQuiz);
        // Called before startActivityForResult.
        overridePendingTransition(R.anim.page_navbottomtotop, R.anim.fade_in);
        AppState.getInstance().currentData = currentVo;
        // Result 200 from this screen makes onActivityResult close this one too.
        startActivityForResult(i, 200);
        // The cascade branch reads the item by list position from the app-wide content map.
        if (cascadeQuiz) {
            DataVO currentdata = (DataVO) AppState.getInstance().contentInfo.getMap().get(listPosition);
            if (currentdata != null)
                DBManager.getInstance().updateData(currentdata.getCid(), currentdata);
        } else
            DBManager.getInstance().updateData(cid, currentVo);

        AppUtils.sendLocalBroadcast("refresh_view", this, null);

    }

    /**
     * Copies loadedVo into currentVo and AppState.currentData, then fills title, icons,
     * description, labels and thumbnail from it.
     */
    private void bindContentValues() {

        // Both references point to the same object afterwards, so later changes to one show in the
        // other.
        currentVo = loadedVo;
        // Many methods read AppState.currentData, so it must be set before anything else uses the
        // new item.
        AppState.getInstance().currentData = currentVo;
        AppUtils.logMessage("d", "title of datavo ", "=" + currentVo.getTitle());

        if (currentVo != null) {

            cid = currentVo.getCid();
            AppUtils.logMessage("d", "inside set values", "values setting start");

            // Like and bookmark states come from the database, not the parsed JSON, so local
            // changes win.
            if (DBManager.getInstance().isBookmarkFav(currentVo.getCid())) {
                AppUtils.logMessage("d", "inside set values", "is data vo fav=" + currentVo.isFav());
                likeImage.setImageResource(R.drawable.like_filled_red);
                currentVo.setFav(true);
            } else {
                AppUtils.logMessage("d", "inside set values", "is data vo fav=" + currentVo.isFav());
                if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                    likeImage.setImageResource(R.drawable.like_white);
                else
                    likeImage.setImageResource(R.drawable.detail_likes);

                currentVo.setFav(false);

            }

            // Bookmark state comes from the database as well.
            if (DBManager.getInstance().isBookmarked(currentVo.getCid())) {

                bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
                currentVo.setBookMarked(true);

            } else {
                if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                    bookmarkImage.setImageResource(R.drawable.bookmark_white);
                else
                    bookmarkImage.setImageResource(R.drawable.list_bookmark);

                currentVo.setBookMarked(false);

            }

            // Unicode escapes in the title are decoded before display.
            String title = AppUtils.decodeUnicodeEscapes(currentVo.getTitle());
            titleEdit.setText(title);

            // Video and audio show the play button and a duration line "<time> mins ".
            if (currentVo.getType().equalsIgnoreCase("v") || currentVo.getType().equalsIgnoreCase("audio")) {

                playButtonSection.setVisibility(View.VISIBLE);
                durationText.setText(currentVo.getTime() + " " + getResources().getString(R.string.mins) + " ");

            }

            // Web, article and embed items show time-ago, an optional duration and type-specific
            // play controls.
            if (currentVo.getType().equalsIgnoreCase("wu") || currentVo.getType().equalsIgnoreCase("article") || currentVo.getType().equalsIgnoreCase("embed")) {

                // The list's precomputed time-ago text wins; an empty one is computed from the
                // modify date.
                if (AppState.getInstance().currentData.getTimeAgo().equals(""))
                    hoursAgoText.setText(AppUtils.getTimeAgo(this, currentVo.getModify_date()));
                else
                    hoursAgoText.setText(AppState.getInstance().currentData.getTimeAgo());

                // A time of "null" gives an empty duration.
                if (!currentVo.getTime().equalsIgnoreCase("null")) {

                    durationText.setText(currentVo.getTime() + " " + getResources().getString(R.string.mins) + " ");

                } else
                    durationText.setText("");

                // Articles hide the play image; embeds show both the play section and the image.
                if (currentVo.getType().equalsIgnoreCase("article"))
                    playImage.setVisibility(View.GONE);
                else if (currentVo.getType().equalsIgnoreCase("embed")) {

                    playButtonSection.setVisibility(View.VISIBLE);
                    playImage.setVisibility(View.VISIBLE);

                }

            } else {

                // All other types get the same time-ago rule.
                if (AppState.getInstance().currentData.getTimeAgo().equals(""))
                    hoursAgoText.setText(AppUtils.getTimeAgo(this, currentVo.getModify_date()));
                else
                    hoursAgoText.setText(AppState.getInstance().currentData.getTimeAgo());

            }

            // The description goes through the same unicode-escape decoding as the title.
            String description = AppUtils.decodeUnicodeEscapes(currentVo.getInfo());

            // "NA", "", "null" and a null result all give an empty description.
            if (description != null && !description.equalsIgnoreCase("NA") && !description.equalsIgnoreCase("") && !description.equalsIgnoreCase("null"))
                descriptionText.setText(description);
            else
                descriptionText.setText("");

            // HTML text, when present, replaces the plain description with the WebView.
            if (currentVo.getHtml_text() != null && !currentVo.getHtml_text().equals("null") && !currentVo.getHtml_text().equals("") && !currentVo.getHtml_text().equalsIgnoreCase("NA")) {

                descriptionText.setVisibility(View.GONE);
                descriptionWebView.setVisibility(View.VISIBLE);

                String html_text = currentVo.getHtml_text();
                // The HTML is wrapped in html/body tags with a stylesheet link to the app's
                // assets.
                String line = "<html><body><link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />" + html_text + "</body></html>";
                String header = "<head><style>@font-face {" + "font-family: 'verdana';" +
                        "src: url('file:///" + VideoPlayerScreen.this.getFilesDir().getAbsolutePath() + "/roboto_light.ttf');}" +
                        "body {font-family: 'verdana';}" +
                        "</style></head>";
                description = line;
                // Italic tags are turned into bold by plain text replacement.
                description = description.replaceAll("<em>", "<b>");
                description = description.replaceAll("</em>", "</b>");

                // JavaScript is enabled and single-column layout without zoom or wide viewport is
                // used.
                descriptionWebView.getSettings().setJavaScriptEnabled(true);
                descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                descriptionWebView.getSettings().setUseWideViewPort(false);
                descriptionWebView.getSettings().setSupportZoom(false);
                descriptionWebView.loadDataWithBaseURL("http://nada", description, "text/html", "utf-8", "");

            }

            // An article source shows the source row; an empty one hides it.
            if (!currentVo.getArticle_source().equals("")) {
                srcUrlText.setText(currentVo.getArticle_source());
                srcUrlSection.setVisibility(View.VISIBLE);
            } else
                srcUrlSection.setVisibility(View.GONE);

            try {
                // A PDF content URL changes the web button's label; a URL without "." throws and
                // is logged.
                if (!currentVo.getContentUrl().equals("") && !currentVo.getContentUrl().equalsIgnoreCase("NA")) {
                    // Extension example: ".../file.PDF" gives ".PDF", which matches ignoring case.
                    String extension = currentVo.getContentUrl().substring(currentVo.getContentUrl().lastIndexOf("."), currentVo.getContentUrl().length());

                    if (extension.equalsIgnoreCase(".pdf"))
                        viewOnWebText.setText(getResources().getString(R.string.View_pdf_compatible));
                }
            } catch (Exception e) {
                AppUtils.logException(e, "setValues", VideoPlayerScreen.class.getSimpleName());
            }

            // 1 comment gives the singular label, more gives plural, 0 leaves the label as it was.
            if (currentVo.getComments() == 1L)
                commentsText.setText(currentVo.getComments() + " " + getResources().getString(R.string.CommentDialog_comment));
            else if (currentVo.getComments() > 0L)
                commentsText.setText(currentVo.getComments() + " " + getResources().getString(R.string.CommentsDialog_comments));

            // Only video items load and size the thumbnail here.
            if (currentVo.getType().equalsIgnoreCase("v")) {

                String path = currentVo.getThumburl();
                currentVo.getType();
                loadThumbnail(path);

            }

            // Cached so the download display has a starting figure.
            downloadProgress = getDownloadProgress();

        }
    }

    /**
     * Opens the comments screen for this item for result 20, passing the current counts and
     * whether a notification opened it.
     */
    private void openCommentsDialog(boolean fromNotifications, String notificationType) {
        try {
            Intent intent = new Intent(VideoPlayerScreen.this, CommentsDialogThemeActivity.class);
            DBManager.getInstance();
            // The user id is reread from the database, replacing the value loaded from
            // preferences.
            userId = DBManager.getUserId(AppState.getInstance().getDeviceId(this));
            intent.putExtra("uid", userId);
            // Falls back to AppState.lastTitle while currentVo still has an empty cid, i.e. before
            // content is bound.
            if (!currentVo.getCid().equals(""))
                intent.putExtra("cid", currentVo.getCid());
            else
                intent.putExtra("cid", AppState.getInstance().lastTitle);

            intent.putExtra("channel_id", channelId);
            // Counts and position are passed as strings.
            intent.putExtra("likesCount", "" + currentVo.getLikes());
            intent.putExtra("commentsCount", "" + currentVo.getComments());
            intent.putExtra("listItemPosition", "" + listPosition);
            if (fromNotifications)
                intent.putExtra("fromNotifications", true);
            else
                intent.putExtra("fromNotifications", false);

            // Only "COMMENT_KF" and "LIKE_KF" pass through; anything else becomes an empty type.
            if (notificationType.equals("COMMENT_KF"))
                intent.putExtra("notificationType", "COMMENT_KF");
            else if (notificationType.equals("LIKE_KF"))
                intent.putExtra("notificationType", "LIKE_KF");
            else
                intent.putExtra("notificationType", "");

            // The task flags depend on AppState's isPaused and isLoading values.
            if (!AppState.getInstance().isPaused)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!AppState.getInstance().isLoading)
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // Request 20 is what onActivityResult checks before updating the comment count.
            startActivityForResult(intent, 20);

        } catch (Exception e) {
            AppUtils.writeLog(9087, "Error in openCommentsDialog VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId(this), VideoPlayerScreen.this, e);
        }
    }

    /**
     * Streams a URL into the full-screen video view with a media controller and sets its
     * listeners; a failure shows an error and closes the screen.
     */
    final void startVideoStream(String url) {

        try {

            // A new controller per stream; exitFullScreen drops the old one.
            mediaController = new MediaController(VideoPlayerScreen.this);
            mediaController.setAnchorView(videoView);

            // When the custom view reports playback stopped, the watched seconds are sent without
            // closing the screen.
            videoView.playbackListener = new CustomVideoView.PlaybackListener() {

                @Override
                public void onPlaybackStopped() {

                    saveWatchTimeAndFinish(false);

                }
            };

            // setVideoURI starts asynchronous preparation; start() below begins playback once
            // prepared.
            videoView.setVideoURI(Uri.parse(url));
            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            // The view becomes visible after start() has been called.
            videoView.start();
            videoView.setVisibility(View.VISIBLE);

            // When prepared, the buffering watcher starts on a new thread with its stop flag
            // cleared.
            videoView.preparedListener = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mPlayer) {
                    // Cleared before the thread starts so an earlier watcher's stop does not end
                    // this one at once.
                    stopProgressLoop = false;
                    // A thread per prepared stream; each ends once playback has been seen to move.
                    new Thread(positionWatcher).start();
                }

            };

            // The end of the stream leaves full screen and stops the view.
            videoView.completionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mPlayer) {
                    exitFullScreen();
                }
            };

            // Returning false means the error is not marked as handled.
            videoView.errorListener = new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mPlayer, int what, int extra) {
                    return false;

                }
            };

        } catch (Exception e) {

            // Logged, shown and the screen closed.
            AppUtils.logMessage("e", "Error", e.getMessage());
            Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.video_cannot_play_tryAgain), Toast.LENGTH_LONG).show();
            finish();
            AppUtils.logException(e, "", "");

        }
    }

    /**
     * Shows a dialog with a video option that streams full screen, an audio option that plays
     * through the service, and a cancel option.
     */
    private void showPlaybackChoiceDialog() {

        try {

            // The dialog's view sections are stored on BaseLayoutDialog's own fields.
            final BaseLayoutDialog alert = new BaseLayoutDialog(VideoPlayerScreen.this);
            getWindowManager().getDefaultDisplay().getWidth();
            getWindowManager().getDefaultDisplay().getHeight();

            // The prompt and the two option labels come from string resources.
            final String error = getResources().getString(R.string.choose_file_to_play);
            final String openInBrowser = getResources().getString(R.string.video);
            final String copyToClipboard = getResources().getString(R.string.audio);

            Double.valueOf(4.0);

            final Typeface titleFont = Typeface.createFromAsset(alert.context.getAssets(), "roboto_light.ttf");

            // Touches outside the dialog pass through to the window behind.
            alert.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
            // Not cancelable, so back does not close it; only its three options do.
            alert.setCancelable(false);

            // Inflated before requestWindowFeature, which runs before setContentView below.
            View btnView = LayoutInflater.from(alert.context).inflate(R.layout.dialog_with_listview, null);

            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.setContentView(btnView);
            TextView TextView1 = (TextView) alert.findViewById(org.xwalk.core.R.id.title);
            TextView TextView2 = (TextView) alert.findViewById(R.id.txt_report_bug);
            TextView TextView3 = (TextView) alert.findViewById(R.id.txt_contact_us);
            TextView TextView4 = (TextView) alert.findViewById(R.id.txt_cancel);
            alert.commentsLayout = (RelativeLayout) alert.findViewById(R.id.topBar);
            alert.topBar = (RelativeLayout) btnView.findViewById(R.id.reportBugSection);
            alert.closeSection = (RelativeLayout) btnView.findViewById(R.id.contactUsSection);
            alert.okLayout = (RelativeLayout) btnView.findViewById(R.id.cancelSection);

            // The first option shows the video label, the second the audio label.
            TextView2.setText(openInBrowser);
            TextView3.setText(copyToClipboard);

            alert.topBar.setBackgroundResource(R.drawable.button_pressed);
            alert.closeSection.setBackgroundResource(R.drawable.button_pressed);
            alert.okLayout.setBackgroundResource(R.drawable.button_pressed);

            TextView1.setText(error);
            TextView1.setTypeface(titleFont, Typeface.BOLD);
            TextView2.setTypeface(titleFont);
            TextView3.setTypeface(titleFont);
            TextView4.setTypeface(titleFont);
            // Listeners are set after show(); they take effect for the first tap.
            alert.show();

            // Video: stops service audio, clears the new-content request, and streams full screen
            // if online and the OS is newer than 2.2/2.3.
            alert.topBar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Audio and video never play together.
                    stopAudioPlayback();
                    AppState.getInstance().hasNewContent = false;
                    // Version strings starting "2.3" or "2.2" get a message to download instead.
                    if ((AppUtils.getOsVersion().startsWith("2.3") || AppUtils.getOsVersion().startsWith("2.2")))
                        Toast.makeText(VideoPlayerScreen.this, VideoPlayerScreen.this.getResources().getString(R.string.streaming_not_available_plz_download_video), Toast.LENGTH_LONG).show();
                    else {

                        if (AppUtils.isOnline(VideoPlayerScreen.this)) {
                            enterFullScreen();
                            // A stream URL fetched earlier is reused; otherwise StreamUrlTask
                            // fetches one and starts the stream itself.
                            if (!streamUrl.equals("")) {
                                bufferingText.setVisibility(View.VISIBLE);
                                startVideoStream(streamUrl);
                            } else {
                                // Runs on the thread pool; its onPostExecute starts the stream
                                // only if full screen is still shown.
                                StreamUrlTask streamUrlTask = new StreamUrlTask(VideoPlayerScreen.this, cid);
                                streamUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else
                            Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();

                    }
                    alert.dismiss();

                }
            });

            // Audio: shows the audio panel, then binds to a running service or starts playback
            // through playAudio.
            alert.closeSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    audioLayout.setVisibility(View.VISIBLE);
                    playButtonSection.setVisibility(View.GONE);

                    // A running service is bound so onServiceConnected can reconcile it with this
                    // cid.
                    if (AppUtils.isServiceRunning(VideoPlayerScreen.this, MediaPlayerService.class.getName()))
                        bindMediaService();
                    else
                        playAudio();

                    alert.dismiss();

                }
            });

            // Cancel only clears the new-content request and closes.
            alert.okLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.getInstance().hasNewContent = false;
                    alert.dismiss();
                }

            });
        } catch (Exception e) {
            AppUtils.writeLog(9078, "Error in showMessageBoxForReportingBug() SampleListFragment :" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
        }
    }

    /**
     * Records the audio path and, when the service is not running, starts it with "action.PLAY",
     * the path and cid, then binds; when it is running, toggles play instead.
     */
    private void startAudioPlayback(String path) {

        try {

            // Stored before any branch, so playAudio takes the toggle path next time.
            audioPath = path;
            // The "plays in background" message shows when starting the service.
            if (!AppUtils.isServiceRunning(this, MediaPlayerService.class.getName())) {

                showAudioMessage(getResources().getString(R.string.audio_will_play_in_background));

                // Starting the service requires an online connection, even for a local file path.
                if (AppUtils.isOnline(this)) {

                    // Show buffering message only if the audio is from server
                    if (audioPath.contains("http://") || audioPath.contains("https://"))
                        audioBufferingText.setVisibility(View.VISIBLE);

                    // The service receives the path and cid through the start intent.
                    Intent serviceIntent = new Intent(this, MediaPlayerService.class);
                    serviceIntent.setAction("action.PLAY");
                    serviceIntent.putExtra("path", path);
                    serviceIntent.putExtra("cid", cid);
                    startService(serviceIntent);
                    // The bind brings the service into onServiceConnected, where this screen's
                    // controls attach.
                    bindMediaService();

                } else {

                    // Offline: the audio panel hides and the play button returns.
                    Toast.makeText(VideoPlayerScreen.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_LONG).show();
                    backgroundAudioText.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.GONE);
                    playButtonSection.setVisibility(View.VISIBLE);

                }
            } else {

                // Any exception here is swallowed.
                toggleAudioPlayback();

            }

        } catch (Exception e) {
        }
    }

    /**
     * Pauses audio that is playing, or starts it and posts a foreground notification that reopens
     * this screen for the cid; needs a bound mediaService.
     */
    private void toggleAudioPlayback() {

        // Playing: the play icon returns and foreground state drops before pausing.
        if (mediaService.mediaPlayer.isPlaying()) {

            playAudioImage.setImageResource(R.drawable.inside_play);
            // The notification disappears when paused.
            stopForegroundAudio();
            mediaService.pause();

        } else {

            // Show buffering message only if the audio is from server
            if (audioPath != null && (audioPath.contains("http://") || audioPath.contains("https://")))
                audioBufferingText.setVisibility(View.VISIBLE);

            // The pause icon shows before play() is called.
            playAudioImage.setImageResource(R.drawable.audiopause);
            mediaService.play();
            // The notification is posted only if the player reports playing straight after play().
            if (mediaService.mediaPlayer.isPlaying()) {
                String callActivityId = cid;
                String message = AppState.getInstance().currentData.getTitle();
                String notificationTitle = getResources().getString(R.string.mediaplaying);

                try {

                    // The notification reopens this screen with the cid under "activitytolaunch",
                    // which onCreate writes to cidInfoPref.
                    Intent resultIntent = new Intent(this, VideoPlayerScreen.class);
                    // FLAG_ACTIVITY_MULTIPLE_TASK is set on the relaunch intent.
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    if (callActivityId != null) {
                        resultIntent.putExtra("activitytolaunch", callActivityId);
                        resultIntent.putExtra("content_type", "audio");
                    }
                    // Request code 24 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // replaces its extras with the latest cid.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 24, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    String ticker = getResources().getString(R.string.mediaplaying_alert) + " " + getResources().getString(org.apache.cordova.R.string.app_name);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                    builder.setContentIntent(pendingIntent);
                    NotificationCompat.Builder timedBuilder = builder.setContentTitle(message).setTicker(ticker).setWhen(System.currentTimeMillis()).setAutoCancel(true);
                    timedBuilder.setNumber(1);
                    NotificationCompat.Builder finalBuilder = timedBuilder.setContentText(notificationTitle);
                    // SDK 23 and up uses a different small icon.
                    if (AppUtils.getSdkVersion() >= 23)
                        finalBuilder.setSmallIcon(R.drawable.notification_icon);
                    else
                        finalBuilder.setSmallIcon(R.drawable.iconbw);
                    // getNotification() is the older name for build() in
                    // NotificationCompat.Builder.
                    Notification notification = finalBuilder.getNotification();

                    // Foreground id 24 keeps the service running with the notification visible.
                    mediaService.startForeground(24, notification);

                } catch (Exception e) {

                    AppUtils.logException(e, "sendNotificationAbove", "VideoPlayerScreen");

                }
            }

            // Seek bar, icons and the progress tick are refreshed after starting.
            initAudioControls();
            showAudioMessage(getResources().getString(R.string.audio_will_play_in_background));
        }
    }

    /**
     * Syncs the audio seek bar and icon with the service player and starts the 500 ms progress
     * tick; needs a bound mediaService.
     */
    private void initAudioControls() {

        // The bar's range is the track's duration in milliseconds, so its progress is a
        // millisecond position.
        audioSeekBar.setMax(mediaService.mediaPlayer.getDuration());

        if (mediaService.mediaPlayer.isPlaying()) {

            playAudioImage.setImageResource(R.drawable.audiopause);

        } else {

            playAudioImage.setImageResource(R.drawable.inside_play);

        }

        // A pending new-content request shows the pause icon even if the player is not yet
        // playing.
        if (AppState.getInstance().hasNewContent)
            playAudioImage.setImageResource(R.drawable.audiopause);

        // Only user drags seek the player; progress set by the tick is ignored.
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (fromUser)
                    mediaService.mediaPlayer.seekTo(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Starts the tick, which keeps going only while the player plays.
        updateAudioProgress();
    }

    /**
     * Stops service audio, drops its foreground notification and resets the seek bar; does nothing
     * to the service if it is not bound.
     */
    private void stopAudioPlayback() {

        try {

            playAudioImage.setImageResource(R.drawable.inside_play);
            // Without a bound service only the icon and seek bar reset.
            if (mediaService != null) {

                mediaService.stop();
                stopForegroundAudio();

            }
            // Any exception is swallowed, so the bar may not reset if an earlier call failed.
            audioSeekBar.setProgress(0);

        } catch (Exception ignored) {

        }

    }

    /**
     * Moves the seek bar to the player position and schedules itself every 500 ms while playing.
     */
    private void updateAudioProgress() {

        // Removing the old tick first keeps only one tick pending.
        handler.removeCallbacks(audioProgressRunnable);
        audioSeekBar.setProgress(mediaService.mediaPlayer.getCurrentPosition());
        // A new Runnable per call; the field always holds the latest so it can be removed.
        audioProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // The chain stops once the player is paused or stopped; initAudioControls restarts
                // it.
                if (mediaService.mediaPlayer.isPlaying())
                    updateAudioProgress();
            }
        };
        // Example: a 60 s track gives about 120 ticks.
        handler.postDelayed(audioProgressRunnable, 500L);
    }

    /**
     * Reports how many whole seconds of the stream were watched and stops it; closes the screen
     * only if asked, which neither caller does.
     */
    private void saveWatchTimeAndFinish(boolean exitActivity) {

        // Integer division: 59 999 ms gives 59 s.
        int totalsecondsWatched = videoView.getCurrentPosition() / 1000;
        // Under one second nothing is reported and the stream is not stopped.
        if (totalsecondsWatched > 0) {
            // Playback stops before reporting so the same seconds are not sent twice.
            if (videoView.isPlaying())
                videoView.stopPlayback();
            AppUtils.runJsonSyncTask(this, buildWatchedJson(totalsecondsWatched));
        }
        // Both callers pass false, so closing is left to closeScreen.
        if (exitActivity)
            finish();

    }

    /**
     * Builds
     * {"type":"videoWatched","data":{"uid","channelid","cid","time_spent","watch_from":"App"}},
     * with seconds as a string.
     */
    private String buildWatchedJson(int totalsecondsWatched) {

        JSONObject json = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            // Any exception leaves a partial object, which is still returned.
            json.put("type", "videoWatched");
            DBManager.getInstance();
            data.put("uid", DBManager.getUserId(AppState.getInstance().getDeviceId(this)));
            data.put("channelid", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));
            data.put("cid", cid);
            data.put("time_spent", String.valueOf(totalsecondsWatched));
            data.put("watch_from", "App");
            json.put("data", data);
        } catch (Exception ignored) {
        }
        return json.toString();
    }

    /**
     * Shows a message in the background-audio label for 5 s.
     */
    private void showAudioMessage(String s) {

        try {

            backgroundAudioText.setText(s);
            backgroundAudioText.setVisibility(View.VISIBLE);

            // Each call schedules its own hide, so two calls 3 s apart leave the text hidden 5 s
            // after the first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backgroundAudioText.setVisibility(View.GONE);
                }
            }, 5000L);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the up-next item in the background and fills the "you might" strip with its title,
     * type label, length and colour.
     */
    public final class ContentLoadTask extends AsyncTask<Void, Void, String> {

        String cid = "";
        Context context;

        /**
         * Private constructor; created only by loadUpNext in this class.
         */
        private ContentLoadTask(Context context, String cid) {

            this.context = context;
            this.cid = cid;

        }

        @Override
        public void onPreExecute() {
        }

        /**
         * The network call runs on the worker thread.
         */
        @Override
        protected String doInBackground(Void... arg0) {
            return fetchContent();

        }

        /**
         * On the UI thread: ignores offline, timed-out and null responses, then fills the strip
         * from "content_json".
         */
        @Override
        public void onPostExecute(String response) {
            try {
                // Offline and timed-out responses end quietly; the strip stays hidden.
                if (response != null && response.equals("offline"))
                    return;
                if (response != null && response.equals("timedout"))
                    return;
                if (response == null)
                    return;
            } catch (Exception e) {
                return;
            }
            try {

                JSONObject result = new JSONObject(response);
                // A "resp" response means no content came back and nothing is shown.
                if (result.has("resp")) {
                    result.optString("resp");
                } else if (result.has("content_json")) {
                    // The nested JSON is parsed with the same content parser the main load uses.
                    JSONObject responseJSON = result.getJSONObject("content_json");

                    youMightVo = apiClient.parseContentVO(AppState.getInstance().contentInfo.getMap(), responseJSON, responseJSON.optString("cid"), false, "", "Push_Notification_Content_Showing");

                    try {
                        // A usable cid fills the strip fields; "null" or "" clears them.
                        if (!youMightVo.getCid().equalsIgnoreCase("null") && !youMightVo.getCid().equalsIgnoreCase("")) {

                            youMightCid = youMightVo.getCid();
                            youMightTitle = youMightVo.getTitle();
                            youMightThumbUrl = youMightVo.getThumburl();
                            youMightPosition = -1;

                            userName = AppState.getInstance().metaInfo.getUserVO().getName();
                            youMightTitleText.setText(youMightTitle);

                            // The strip becomes visible only when an id was found.
                            if (youMightCid != null)
                                youMightSection.setVisibility(View.VISIBLE);

                            // Type strings are uppercased with an English locale so names match
                            // enum constants; a name not in the enum throws, which the inner catch
                            // swallows.
                            AppUtils.ContentType type = AppUtils.ContentType.valueOf(youMightVo.getType().toUpperCase(Locale.ENGLISH));

                            // Each type sets a short label, its length unit and the colour of the
                            // strip's vertical bar.
                            switch (type) {

                                // Surveys and forms share a label and use a questions count as
                                // length.
                                case S:
                                case FORM:
                                    typeText.setText(getResources().getString(R.string.srv));
                                    if (youMightVo.getTime() != null && !youMightVo.getTime().equals("") && !youMightVo.getTime().equalsIgnoreCase("null"))
                                        minsText.setText(youMightVo.getTime() + getResources().getString(R.string.Qs));
                                    youMightBackground.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
                                    break;

                                case Q:
                                    typeText.setText(getResources().getString(R.string.quz));
                                    if (youMightVo.getTime() != null && !youMightVo.getTime().equals("") && !youMightVo.getTime().equalsIgnoreCase("null"))
                                        minsText.setText(youMightVo.getTime() + getResources().getString(R.string.Qs));
                                    youMightBackground.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
                                    break;

                                case AUDIO:
                                    typeText.setText(getResources().getString(R.string.aud));
                                    if (youMightVo.getTime() != null && !youMightVo.getTime().equals("") && !youMightVo.getTime().equalsIgnoreCase("null"))
                                        minsText.setText(youMightVo.getTime() + " " + getResources().getString(R.string.mins));
                                    youMightBackground.setBackgroundColor(getResources().getColor(R.color.audio_verticle_strip));
                                    break;

                                case V:
                                    typeText.setText(getResources().getString(R.string.vid));
                                    if (youMightVo.getTime() != null && !youMightVo.getTime().equals("") && !youMightVo.getTime().equalsIgnoreCase("null"))
                                        minsText.setText(youMightVo.getTime() + " " + getResources().getString(R.string.mins));
                                    youMightBackground.setBackgroundColor(getResources().getColor(R.color.video_verticle_strip));
                                    break;

                                case IG:
                                    typeText.setText(getResources().getString(R.string.Img));
                                    if (youMightVo.getTime() != null && !youMightVo.getTime().equals("") && !youMightVo.getTime().equalsIgnoreCase("null"))
                                        minsText.setText(youMightVo.getTime() + " " + getResources().getString(R.string.Imgs));
                                    youMightBackground.setBackgroundColor(getResources().getColor(R.color.image_gallery_verticle_strip));
                                    break;

                                case P:
                                    typeText.setText(getResources().getString(R.string.sld));
                                    if (youMightVo.getTime() != null && !youMightVo.getTime().equals("") && !youMightVo.getTime().equalsIgnoreCase("null"))
                                        minsText.setText(youMightVo.getTime() + getResources().getString(R.string.slds));
                                    youMightBackground.setBackgroundColor(getResources().getColor(R.color.slide_deck_verticle_strip));
                                    break;

                                // PDFs show their stored size field instead of a time.
                                case PDF:
                                    typeText.setText(getResources().getString(R.string.Pdf));
                                    minsText.setText(youMightVo.getAudio_size());
                                    youMightBackground.setBackgroundColor(getResources().getColor(R.color.pdf_verticle_strip));
                                    break;

                                case N:
                                    typeText.setText(getResources().getString(R.string.art));
                                    if (youMightVo.getTime() != null && !youMightVo.getTime().equals("") && !youMightVo.getTime().equalsIgnoreCase("null"))
                                        minsText.setText(youMightVo.getTime() + " " + getResources().getString(R.string.mins));
                                    youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                                    break;

                                case ARTICLE:
                                    typeText.setText(getResources().getString(R.string.Url));
                                    if (youMightVo.getTime() != null && !youMightVo.getTime().equals("") && !youMightVo.getTime().equalsIgnoreCase("null"))
                                        minsText.setText(youMightVo.getTime() + " " + getResources().getString(R.string.mins));
                                    youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                                    break;

                                // Embeds show no length.
                                case EMBED:
                                    typeText.setText(getResources().getString(R.string.Url));
                                    minsText.setText("");
                                    youMightBackground.setBackgroundColor(getResources().getColor(R.color.article_verticle_strip));
                                    break;

                                // An enum constant not listed here hides the coloured bar.
                                default:
                                    youMightBackground.setVisibility(View.GONE);
                                    break;
                            }

                        } else {

                            // With no usable cid all strip fields are cleared.
                            userName = null;
                            youMightThumbUrl = null;
                            youMightTitle = null;
                            youMightCid = null;
                            youMightPosition = -1;

                        }

                        // An empty title or the text "null" marks the strip as not visible.
                        if (youMightTitle.equalsIgnoreCase("null") || youMightTitle.equals(""))
                            youMightVisible = false;

                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception e) {

                try {
                    AppUtils.logException(e, "", "");
                } catch (Exception ignored) {
                }

            }
        }

        /**
         * Runs the short-content request for this task's cid; returns "offline" without network,
         * or the raw response, which may be null.
         */
        private String fetchContent() {

            String response = null;
            // Network state is read once, before the request.
            boolean isNetworkReady = AppUtils.isOnline(context);
            try {
                if (isNetworkReady) {
                    // Built by AppUtils.buildShortJson for this cid.
                    response = apiClient.sendRequest(AppUtils.buildShortJson(context, cid).toString(), "contentaction.aspx");
                    if (response == null || response.equals("offline") || response.equals("timedout")) {
                        if (response != null && response.equals("offline"))
                            response = "offline";
                        else if (response != null && response.equals("timedout"))
                            response = "timedout";
                    }
                } else {
                    // Without network no request is sent.
                    response = "offline";
                }
            } catch (Exception ignored) {
            }

            return response;

        }

    }

    /** Hides the bottom bar while scrolling up and shows it again while scrolling down. */
    public final class SwipeTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

        /**
         * Raw Y of the current move, in screen pixels.
         */
        float y;
        /**
         * -1 means no earlier move in this gesture; reset on ACTION_UP.
         */
        float lastY = -1;
        Context context;
        GestureDetector gestureDetector;
        boolean touchEnabled, scrollEnabled;

        /**
         * The detector receives each event after this listener's own handling.
         */
        public SwipeTouchListener(Context context) {

            // Gesture callbacks go to the overrides below, all of which report not handled.
            gestureDetector = new GestureDetector(context, this);
            this.context = context;
            touchEnabled = true;
            scrollEnabled = true;

        }

        /**
         * Returning false leaves flings unhandled.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        /**
         * Hides the bottom bar when the finger moves up and shows it when it moves down, ignoring
         * moves of 1 px or less.
         */
        @Override
        public boolean onTouch(View view, MotionEvent ev) {

            // getAction is compared without masking, so only single-pointer up and move events
            // match.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:

                    // Resetting makes the next gesture start without a comparison.
                    lastY = -1;

                    break;
                case MotionEvent.ACTION_MOVE:

                    try {

                        Rect scrollBounds = new Rect();

                        // Only while the description's end marker is off screen; once the end
                        // shows, bar toggling stops.
                        if (!descriptionEndImage.getLocalVisibleRect(scrollBounds)) {

                            // Raw coordinates keep the comparison steady while the list itself
                            // scrolls under the finger.
                            y = ev.getRawY();

                            // The first move of a gesture only records a position.
                            if (lastY != -1) {

                                // Example: from 500 to 497 hides the bar; from 500 to 502 shows
                                // it; 500 to 501 changes nothing.
                                if (lastY > y + 1) {

                                    if (bottomBarButtonSection.getVisibility() != View.INVISIBLE) {

                                        bottomBarButtonSection.setVisibility(View.INVISIBLE);
                                        bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.shrink_to_bottom));

                                    }

                                } else if (lastY + 1 < y && bottomBarButtonSection.getVisibility() != View.VISIBLE) {

                                    // The grow animation is set before the bar becomes visible.
                                    bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(VideoPlayerScreen.this, R.anim.grow_from_bottom));
                                    bottomBarButtonSection.setVisibility(View.VISIBLE);

                                }
                            }
                            // Updated on every qualifying move, so direction is judged step by
                            // step.
                            lastY = y;
                        }

                    } catch (Exception ignored) {

                    }

                    break;

                default:

                    break;

            }

            // The result of the detector is returned, so the list's own scrolling still sees the
            // event unless the detector consumed it.
            return gestureDetector.onTouchEvent(ev);

        }

        /**
         * Returning false leaves scrolling to the list.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

    }

    /**
     * Routes broadcasts for downloads, playback, deletion, saving, likes and bookmarks into this
     * screen's helpers; registered in onResume and unregistered in onDestroy.
     */
    final class ActionReceiver extends BroadcastReceiver {

        /**
         * Any exception, for example a missing "bundle" extra, is swallowed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Download start shows the progress bar from the database.
                if (intent.getAction().equals("Start_Download")) {

                    resumeDownload();

                } else if (intent.getAction().equals("action_progress_update")) {

                    // The percentage comes nested in a Bundle under "bundle".
                    updateDownloadProgress(intent.getExtras().getBundle("bundle").getInt("action_progress_update"));

                } else if (intent.getAction().equals("Stop_Download")) {

                    onDownloadStopped();

                } else if (intent.getAction().equals("action_update_likes_views_on_list")) {

                    updateLikesData();

                } else if (intent.getAction().equals("action.PLAY")) {

                    // The service or its notification asks to toggle; needs a bound mediaService.
                    toggleAudioPlayback();

                } else if (intent.getAction().equals("action.STOP")) {

                    stopAudioPlayback();

                } else if (intent.getAction().equals("action_delete_content")) {

                    // Sends the delete request at most once per screen instance; the success or
                    // failure arrives as another broadcast.
                    if (deleteContentPending) {

                        String jsonRequest = AppUtils.buildDeleteContentJson(VideoPlayerScreen.this, cid);
                        AppUtils.launchContent(VideoPlayerScreen.this, "downloadContentDelete", jsonRequest, "ContentDownload.aspx");
                        // Cleared so further delete broadcasts do nothing until onCreate re-arms
                        // it.
                        deleteContentPending = false;

                    }
                } else if (intent.getAction().equals("action_no_delete_content")) {

                    // The delete was declined, so the delete icon stays.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                                downloadImage.setImageResource(R.drawable.delete_white);
                            else
                                downloadImage.setImageResource(R.drawable.delete);
                        }
                    });

                } else if (intent.getAction().equals("action_Delete_successfull")) {

                    // The cid comes from the broadcast, which may differ from this screen's cid.
                    String cidToDelete = intent.getExtras().getBundle("bundle").getString("cidToDelete");
                    onContentDeleted(cidToDelete);

                } else if (intent.getAction().equals("action_Delete_unsuccessfull")) {

                    // Deletion failed; nothing local changes.
                    showToast("Problem in deleting. Content not deleted");

                } else if (!intent.getAction().equals("action_delete_content")) {

                    // A successful save records the item, switches to the delete icon and, online,
                    // ensures a download row and starts the download.
                    if (intent.getAction().equals("action_save_successfull")) {

                        // Same position and state values as every other save here.
                        downloadPosition = 0L;
                        downloadState = 1L;

                        Bundle extras = intent.getExtras().getBundle("bundle");
                        String urlToDownload = extras.getString("urlToDownload");
                        extras.getString("cidToDelete");

                        // Save first so the downloading row and data exist before the download
                        // starts.
                        saveToDownloads(downloadPosition, downloadState);
                        onContentSaved();

                        // Offline saves are kept but no download starts; a notice explains.
                        if (AppUtils.isOnline(VideoPlayerScreen.this)) {
                            // An active row at -1 percent with the broadcast URL is created only
                            // if none exists.
                            if (!DBManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid"))
                                DBManager.getInstance().saveVideoDownloadEntry(cid, "-1", "true", urlToDownload);
                            if (AppUtils.isOnline(VideoPlayerScreen.this)) {
                                // Starts from the database percentage with the URL from the
                                // broadcast.
                                new DownloadStarter(VideoPlayerScreen.this).start(VideoPlayerScreen.this, cid, DBManager.getInstance().getDownloadPercentage(cid), urlToDownload, currentVo, 2);
                            }
                            // Progress appears at once in primary mode.
                            refreshDownloadStatus(false);
                        } else {
                            AppUtils.handleNotification(VideoPlayerScreen.this, VideoPlayerScreen.this.getResources().getString(R.string.systemmessage), VideoPlayerScreen.this.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                        }
                        DBManager.getInstance();
                        // Marked by AppState.lastTitle, which matches the cid set by
                        // loadCidInfoFromPrefs.
                        DBManager.markSavedToDownloads(AppState.getInstance().lastTitle);

                    } else if (intent.getAction().equals("action_save_unsuccessfull")) {

                        showToast("Problem in saving. Content not saved");

                    } else if (intent.getAction().equals("finish_all_activities_close_app")) {

                        // A broadcast to close the app finishes this screen.
                        finish();

                    }
                }

                // A bookmark failure for position -1, i.e. posted by this screen, reverses the
                // local state.
                if (intent.getAction().equals("action_bookmark_unsuccessful")
                        && intent.getExtras().getBundle("bundle").getInt("itemPosition") == -1) {

                    // Runs on the UI thread before touching icons and the database.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // The database state decides the direction, so the flip undoes the
                            // last toggle.
                            if (DBManager.getInstance().isBookmarked(cid)) {
                                DBManager.getInstance().saveBookmark(cid, 0);
                                if (appData.getHeader_style().equalsIgnoreCase("DARK"))
                                    bookmarkImage.setImageResource(R.drawable.bookmark_white);
                                else
                                    bookmarkImage.setImageResource(R.drawable.list_bookmark);
                                currentVo.setBookMarked(false);
                            } else {
                                DBManager.getInstance().saveBookmark(cid, 1);
                                bookmarkImage.setImageResource(R.drawable.bookmark_filled_blue);
                                currentVo.setBookMarked(true);
                            }
                        }
                    });

                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Loads the full content JSON for the current cid and fills the screen with it,
     * falling back to the locally stored copy when nothing usable comes back.
     */
    final class LongJsonLoadTask extends AsyncTask<String, Void, String> {
        /**
         * Raw server reply; stays null when offline with a local copy, or after an exception.
         */
        String responseText;

        /**
         * The request runs on the worker thread.
         */
        @Override
        protected String doInBackground(String... params) {
            return fetchLongJson();
        }

        /**
         * On the UI thread: parses a live reply, reports failures only when no local copy exists,
         * then binds, blanks or falls back to the cached copy, and always loads the up-next item.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // The loading dots from onPreExecute are hidden first.
                if (progressDotsLayout.getVisibility() == View.VISIBLE)
                    progressDotsLayout.setVisibility(View.GONE);
                // A null reply skips parsing, so loadedVo keeps the empty placeholder set in
                // onCreate.
                if (response != null) {
                    // Any other text is parsed; invalid JSON becomes null and then an empty
                    // DataVO.
                    if (!response.equalsIgnoreCase("timedout") && !response.equalsIgnoreCase("offline")) {
                        loadedVo = parseDataVo(parseJsonObject(response));
                    } else if (response.equalsIgnoreCase("timedout")) {
                        // With a local copy, timeouts and offline states stay silent because the
                        // cached content is shown next.
                        if (!cachedDataShown && !fromDownloads)
                            AppUtils.handleNotification(VideoPlayerScreen.this, VideoPlayerScreen.this.getResources().getString(R.string.systemmessage), VideoPlayerScreen.this.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                    } else if (response.equalsIgnoreCase("offline")) {
                        if (!cachedDataShown && !fromDownloads)
                            AppUtils.handleNotification(VideoPlayerScreen.this, VideoPlayerScreen.this.getResources().getString(R.string.systemmessage), VideoPlayerScreen.this.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                    } else if (response.contains("resp")) {
                        try {
                            JSONObject result = new JSONObject(response);
                            String status = result.optString("resp");
                            if (status.equals("0") && !cachedDataShown && !fromDownloads) {
                                AppUtils.handleNotification(VideoPlayerScreen.this, VideoPlayerScreen.this.getResources().getString(R.string.systemmessage), VideoPlayerScreen.this.getResources().getString(R.string.server_exception), 11, 0, false, "");
                            }
                        } catch (JSONException e) {
                            AppUtils.logException(e, "onPostExecute", "GetKnowledgeFeedLongJsonAsync");
                        }
                    }
                }
                // A non-empty cid means the live reply was usable: bind it, re-enable
                // recommending, record any pending download and refresh the local copy.
                if (loadedVo.getCid().length() > 0) {

                    bindContentValues();
                    // Recommending was disabled in onPreExecute until content arrived.
                    bottomRecommendSection.setClickable(true);
                    // Runs after binding, since it reads currentVo's cid.
                    registerPendingDownload();
                    DatabaseHelper.getInstance(VideoPlayerScreen.this);
                    // Items not from downloads update the temporary copy; saved items update their
                    // downloads-table copy.
                    if (!fromDownloads) {
                        if (AppState.getInstance().currentData != null && !AppState.getInstance().currentData.getCid().equals("")) {
                            // A first copy goes through the limited save; an existing copy is
                            // overwritten.
                            if (!cachedDataShown)
                                DBManager.getInstance().saveTempLongJsonWithLimit(cid, AppState.getInstance().currentData);
                            else
                                DBManager.getInstance().saveTempLongJson(AppState.getInstance().currentData.getCid(), AppState.getInstance().currentData);
                        }
                    } else {
                        DBManager.getInstance();
                        // Keyed by the freshly bound item's cid.
                        DBManager.updateSavedDownloadLongJson(AppState.getInstance().currentData.getCid(), AppState.getInstance().currentData);
                    }
                    // A pending new-content request plays straight away, with pendingPlay set so a
                    // running service gets bound.
                    if (AppState.getInstance().hasNewContent) {
                        pendingPlay = true;
                        playVideo();
                    }

                } else if (!cachedDataShown && !fromDownloads) {

                    // No reply and no local copy: thumbnail hidden, bar hidden, and like,
                    // bookmark, comment and download buttons made unclickable.
                    videoLayout.setVisibility(View.GONE);
                    bottomBarButtonSection.setVisibility(View.INVISIBLE);
                    worth_itSection.setClickable(false);
                    bookmarkSection.setClickable(false);
                    topbarCommentSection.setClickable(false);
                    insideDownloadSection.setClickable(false);

                } else {

                    // No usable reply but a local copy exists: show that instead.
                    showCachedContent();

                }
            } catch (Exception e) {
                AppUtils.writeLog(9087, "Error in PostExecute GetKnowledgeFeedLongJsonAsync VideoPlayerScreen :GetCategoryContent.aspx" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
                return;
            } finally {
                // Runs after every outcome, even after the catch's return.
                loadUpNext(loadedVo);
            }
        }

        /**
         * Runs on the UI thread before the request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDotsLayout.setVisibility(View.VISIBLE);
            thumbnailProgressGif.setVisibility(View.VISIBLE);
            // Recommending waits until content is bound.
            bottomRecommendSection.setClickable(false);

        }

        /**
         * Sends the full-content request for AppState.lastTitle; returns the raw reply, or
         * "offline" when offline without a local copy.
         */
        private String fetchLongJson() {

            // lastTitle is the cid loaded by loadCidInfoFromPrefs.
            String callActivityId = AppState.getInstance().lastTitle;
            String uid = userId;
            JSONObject jsonobj = buildContentRequest(channelId, callActivityId, uid);
            try {
                // Offline with a local copy returns null, which onPostExecute handles through the
                // cached path.
                if (AppUtils.isOnline(VideoPlayerScreen.this)) {
                    responseText = apiClient.sendRequest(jsonobj.toString(), "GetCategoryContent.aspx");
                } else if (!cachedDataShown && !fromDownloads) {
                    return "offline";
                }

            } catch (JSONException e) {

                AppUtils.writeLog(9087, "Error in GetKnowledgeFeedLongJsonAsync VideoPlayerScreen :GetCategoryContent.aspx" + e.toString(), AppState.getInstance().getDeviceId(VideoPlayerScreen.this), VideoPlayerScreen.this, e);
                AppUtils.logException(e, "", "");

            }
            // Null when the request threw or was skipped.
            return responseText;
        }

    }

    /**
     * Fetches the stream URL for a cid and starts streaming if full screen is still shown;
     * otherwise falls back to showStreamUnavailable.
     */
    final class StreamUrlTask extends AsyncTask<String, Void, String> {

        private Activity activity;
        private String cid;
        /**
         * Its own connector, built from the activity passed in; it is not the outer apiClient.
         */
        ProxyConnector apiClient;

        /**
         * Created by the choice dialog's video option after enterFullScreen has run.
         */
        public StreamUrlTask(Activity activity, String cid) {

            this.activity = activity;
            this.cid = cid;
            // Built here on the calling thread.
            this.apiClient = new ProxyConnector(activity);

        }

        /**
         * Runs on the UI thread before the request starts.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The buffering text shows while the URL is fetched.
            bufferingText.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... arg0) {

            return requestStreamUrl();

        }

        /**
         * On the UI thread: starts the stream, shows a server error, or falls back, depending on
         * the reply.
         */
        @Override
        protected void onPostExecute(String response) {

            super.onPostExecute(response);

            if (response != null) {
                try {

                    // Offline and timed-out replies leave the screen unchanged.
                    if (!response.equals("offline") && !response.equals("timedout")) {
                        JSONObject result = new JSONObject(response);
                        // The URL is cached in streamUrl, so the next video choice skips this
                        // request.
                        if (result.has("http_stream_url")) {
                            streamUrl = result.optString("http_stream_url");
                            // "", "NA" and "null" count as missing, and a container hidden
                            // meanwhile means the user left, so neither streams.
                            if (!streamUrl.equals("") && !streamUrl.equalsIgnoreCase("NA") && !streamUrl.equalsIgnoreCase("null") && videoViewContainer.getVisibility() == View.VISIBLE)
                                startVideoStream(streamUrl);
                            else
                                showStreamUnavailable();
                        } else if (result.has("resp")) {
                            // "resp" means no stream URL was returned.
                            String status = result.getString("resp");
                            // "0" and "1" both show the server error notice.
                            if (status.equalsIgnoreCase("0") || status.equalsIgnoreCase("1"))
                                AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 20, 0, true, "");
                            // Falls back in every "resp" case.
                            showStreamUnavailable();
                        }
                    }

                } catch (Exception e) {

                    AppUtils.logException(e, "onPostExecute", VideoPlayerScreen.class.getSimpleName());

                }
            }
        }

        /**
         * Runs the GetStreamUrl request; returns "offline" without network, null on error,
         * otherwise the raw reply.
         */
        private String requestStreamUrl() {

            String data = null;
            // Network state is checked on the worker thread before building the request.
            if (AppUtils.isOnline(activity)) {
                try {

                    JSONObject js = new JSONObject();
                    JSONObject js1 = new JSONObject();
                    DBManager.getInstance();
                    js1.put("uid", DBManager.getUserId(AppState.getInstance().getDeviceId(activity)));
                    js1.put("cid", cid);
                    // Request shape: {"type":"GetStream","data":{"uid","cid"}}.
                    js.put("type", "GetStream");
                    js.put("data", js1);

                    data = apiClient.sendRequest(js.toString(), "GetStreamUrl.aspx");

                } catch (Exception e) {

                    AppUtils.logException(e, "doInBackground", VideoPlayerScreen.class.getSimpleName());

                }

            } else {
                // Without network nothing is sent.
                data = "offline";
            }

            return data;

        }

    }
}
