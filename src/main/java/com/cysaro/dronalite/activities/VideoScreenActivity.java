/*
 * Shows the detail screen for one content item (video, audio, article, embed, survey, form, quiz,
 * slide deck, PDF or image gallery), and handles its download, like, bookmark, comment, share and
 * audio playback actions. onCreate reads the item's cid from the "cidInfoPref" preferences
 * (falling back to intent extras), styles the bars, checks the saved-downloads and temp-cache
 * tables, and starts LongContentTask to fetch the item's long JSON from the server. That task's
 * onPostExecute parses the reply into loadedContent and calls populateContent, or falls back to
 * populateFromCache, and then fetchUpNext runs ShortContentTask to fill the "you might like" bar.
 * Audio plays through a bound MediaPlayerService, and the ActionReceiver that onResume registers
 * applies download, save, delete, bookmark, like and playback broadcasts to the views. Much of the
 * state is shared through the AppState singleton (currentData, lastTitle, hasNewContent) and the
 * DBManager tables, so the order of those writes matters.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.PagerContainer;
import com.cysaro.dronalite.custom.ParallaxScrollView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.DownloadManagerView;
import unnamed.DownloadQueueChecker;
import unnamed.DownloadStarter;
import unnamed.FileDownloadListener;
import unnamed.HeightAnimation;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.MessageDialog;
import unnamed.PdfDecryptTask;
import unnamed.PdfEncryptTask;
import unnamed.QualitySelector;
import unnamed.ScrollChangeListener;
import unnamed.ThreadPools;
import unnamed.WatchEventBuilder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import com.bumptech.glide.Glide;

public class VideoScreenActivity extends AbstractAppPauseActivity implements
		DialogInterface.OnDismissListener, View.OnClickListener, FileDownloadListener {

	/**
	 * Static pager taken from the PagerContainer in onCreate; only setupIgLayout changes its
	 * visibility.
	 */
	private static ViewPager viewPager;
	/**
	 * Set to the wall-clock time in onCreate and passed to WatchEventBuilder in closeScreen as the
	 * start time of the watched event.
	 */
	public static long launchTimeMillis = 0L;

	String thumbUrl;
	String contentTitle;
	String userName;
	/**
	 * pauseResumePrefs and cellularPrefs are assigned in onResume, so the download click that
	 * reads cellularPrefs relies on onResume having already run; encryptionStatusPrefs is assigned
	 * only when a PDF download completes.
	 */
	SharedPreferences pauseResumePrefs, cellularPrefs, encryptionStatusPrefs;
	/**
	 * Reused by showToast so repeated messages update one toast; null until the first showToast
	 * call.
	 */
	Toast toast;

	private RelativeLayout categoryNameSection, playButtonSection,
			playAudioButtonSection, stopAudioButtonSection, videoLayout,
			surveySection, startSurveySection, audioLayout, videoImageLayout,
			insideDownloadSection, openInWebSection, srcUrlSection,
			topbarCommentSection;
	RelativeLayout overlayTrainingScreen;
	private RelativeLayout gotItButtonSection, bookmarkSection, worthItSection;
	private TextView youMightLikeTextView;
	TextView audioDurationText;
	TextView progressText;
	TextView bufferingText;
	private TextView downloadDescriptionText, gotItText, topbarProgressText,
			statusInfoText, attemptNoText;
	private ImageView bookmarkIcon;
	ImageView likeIcon;
	ImageView downloadIcon;
	private ImageView openInWebIcon;
	ImageView descriptionEndIcon;
	private ImageView youMightCloseIcon, audioPlayIcon, playIcon;
	private GifImageView thumbnailProgressGif;
	private WebView descriptionWebView;
	private View paddingView;
	EditText titleEdit;
	private ImageView middleVerticalIcon, bottomVerticalIcon, topVerticalIcon,
			backIcon, topBarCommentBackground;
	private RelativeLayout shareDownloadSection, viewOnWebSection;
	RelativeLayout topBar;
	private RelativeLayout topBarSection, progressDotsLayout, topBarLayout,
			backSection;
	RelativeLayout bottomBarButtonSection;
	private RelativeLayout hoursAgoSection, bottomRecommendSection;
	RelativeLayout submittingFormOverlay;
	private RelativeLayout scrollViewItem, contentLayout;
	private TapAwareRelativeLayout tapAwareLayout;
	private TextView perishInfoText, questionText, topbarSlideCount,
			recommendText, viewOnWebText, thumbnailTitle, durationText,
			descriptionText, commentsText, progressPercentageText,
			hoursAgoText, srcUrlText;
	/**
	 * Channel id looked up from DBManager by device id in onCreate, before LongContentTask starts,
	 * because fetchLongJson puts it into the request; the like button looks it up again.
	 */
	private String channelId;
	/**
	 * searchFlag and cascadeQuiz come from preferences or intent extras and are passed on to child
	 * screens; cellularAllowed is recomputed on each audio download click.
	 */
	private boolean searchFlag, cascadeQuiz, cellularAllowed;
	MessageDialog submitDialog;
	/**
	 * Pending form responses for the current cid, loaded in onCreate for survey and form content
	 * and resent by the pending-submission dialog.
	 */
	ArrayList<String> pendingJsonList;
	AppVO appVO;
	/**
	 * Makes sure the "activitytolaunch" extra of a notification intent is turned into preferences
	 * only once, even if the activity is recreated; onSaveInstanceState stores it and onCreate
	 * restores it.
	 */
	private boolean intentConsumed;
	private Dialog dialog;
	private ProgressBar progressBar;
	private ParallaxScrollView scrollView;
	ImageThumbLayout videoImage;
	private ImageThumbLayout logoView;
	private SeekBar audioSeekBar;
	private PagerContainer pagerContainer;
	private LongJsonVODownloadsDb downloadsDb;
	/**
	 * Server client created in onCreate; both AsyncTasks, playAudio and buildDataVo use it.
	 */
	private ProxyConnector apiClient;
	/**
	 * Created in onCreate, registered in each onResume and unregistered in onDestroy.
	 */
	private ActionReceiver downloadReceiver;
	/**
	 * Set by serviceConnection when the bind completes; it stays null until then, so the methods
	 * that use it without a check fail until a bind has completed.
	 */
	MediaPlayerService mediaService;
	/**
	 * The pending seekbar refresh, kept so scheduleSeekbarUpdate can remove it before posting a
	 * new one and never runs two refresh loops.
	 */
	private Runnable seekbarUpdater;
	/**
	 * Last known download percentage for cid; refreshDownloadStatus treats -1 as a download that
	 * has not reported progress yet.
	 */
	private int downloadProgress;
	/**
	 * Height of the top bar from its layout params; onCreate uses it to make the bar buttons
	 * square and to size the bottom bars.
	 */
	private int barHeight;
	private String userId;
	RelativeLayout youMightLayout, youMightBackground;
	TextView youMightTitleText;
	TextView minsText;
	TextView typeText;
	/**
	 * Starts as a new DataVO in onCreate; LongContentTask or populateFromCache replaces it with
	 * the parsed item, and populateContent copies it into content.
	 */
	DataVO loadedContent;
	LongContentTask longContentTask;
	/**
	 * Current content id, read from preferences by loadCidInfo and replaced by the loaded item's
	 * cid in populateContent; most DB lookups and server requests are keyed by it.
	 */
	String cid;
	/**
	 * Cid of the recommended next item, set by ShortContentTask; the scroll listener shows the
	 * up-next bar only when it is non-null.
	 */
	String upNextCid;
	ArrayList<SlidesVO> slides = new ArrayList<SlidesVO>();
	int currentSlide = 0;
	/**
	 * The displayed item; it stays an empty DataVO until populateContent runs, so code that runs
	 * earlier sees empty values.
	 */
	public DataVO content = new DataVO();
	public DataVO upNextContent = new DataVO();
	private Handler handler = new Handler();
	/**
	 * Position of the item in the list that opened this screen; -1 means none, and it is sent back
	 * in broadcasts and results so the list can refresh that row.
	 */
	private int listPosition = -1;
	int upNextPosition = -1;
	/**
	 * Set to 1 once the item has been opened in the web screen and reported in the watched event
	 * built in closeScreen.
	 */
	private int openedInWebFlag = 0;
	/**
	 * Number of form responses waiting to be sent; it stays 1 unless the first pending JSON holds
	 * a data.form_response_bunch array, whose length replaces it.
	 */
	int pendingSubmissionCount = 1;
	/**
	 * downloadStatus and downloadFlag are the values written to the saveToDownloads table; the
	 * save-success handler and restoreSavedDownloadState set them to 0 and 1 before inserting.
	 */
	private long downloadStatus = 0L;
	private long downloadFlag = 0L;
	private final long delayMillisValue = 3000L;
	/**
	 * Text shown in perishInfoText; empty means the view keeps its layout text.
	 */
	private String perishInfo = "";
	/**
	 * Set from preferences; "COMMENT_KF" or "LIKE_KF" makes onCreate open the comments screen
	 * right away.
	 */
	private String notificationType = "";
	// "incremented" or "decremented" once the like state was changed here
	private String likeAction = "";
	/**
	 * Last path or URL handed to startAudioPlayback; when it is non-null and the service is
	 * running, playAudio only toggles play and pause instead of looking the file up again.
	 */
	private String audioPath = null;
	/**
	 * Records whether the last receiver event was a save ("switchedFromDownloads") or a delete
	 * ("switchedFromDelete"); the handlers derive fromSavedDownloads from it.
	 */
	private String lastAction = "";
	private boolean serviceBound = false;
	private boolean contentReady = true;
	/**
	 * fromCache means a cached long JSON exists for cid, and fromSavedDownloads means the item is
	 * in the saved-downloads table; together they suppress offline and timeout notices and choose
	 * which table LongContentTask updates.
	 */
	private boolean fromCache = false;
	private boolean fromSavedDownloads = false;
	/**
	 * Cleared when the user closes the up-next bar so later scrolls do not show it again;
	 * ShortContentTask also clears it when the next item has no title.
	 */
	boolean youMightVisible = true;
	/**
	 * Set when the download button saves a non-media item directly, so the save-success handler
	 * shows the "saved" notice only for that request.
	 */
	private boolean downloadRequested = false;
	private boolean canEmail = false;
	/**
	 * Remaining quiz attempts from DBManager; -1 (also the initial value) and -2 hide the counter
	 * and still allow starting, while 0 blocks startSurvey for quizzes.
	 */
	private int quizAttempts = -1;
	private final String consumedIntentKey = "save_instance_consumed_intent";

	/**
	 * When the bind completes, this callback wires the seekbar to a service that is already
	 * playing this cid, replaces playback of a different cid when new content was requested, or
	 * resumes a paused player for this cid. It then clears AppState.hasNewContent, so a later
	 * rebind (for example from onStart) attaches to the player without restarting it.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
			mediaService = binder.getService();
			// unbindMediaService relies on this flag to avoid unbinding a connection that is not
			// held.
			serviceBound = true;
			// A player that is playing, or is paused past zero, only gets the seekbar attached
			// when it holds this screen's cid.
			if (mediaService.mediaPlayer.isPlaying()
					|| mediaService.mediaPlayer.getCurrentPosition() > 0) {
				if (mediaService.contentId.equalsIgnoreCase(cid)) {
					setupAudioSeekbar();
				}
			}
			// The service holds another item: on a fresh request it is unbound and playAudio stops
			// that service and starts this cid.
			if (mediaService.contentId.equalsIgnoreCase(cid) == false) {
				if (AppState.getInstance().hasNewContent) {
					unbindMediaService();
					if (AppState.getInstance().hasNewContent) {
						audioPlayIcon.setImageResource(R.drawable.audiopause);
					}
					playAudio();
				}
			} else {
				// Same item but paused: a fresh request resumes it through toggleAudioPlayback,
				// and otherwise the user's pause is kept.
				if (mediaService.mediaPlayer.isPlaying() == false) {
					if (AppState.getInstance().hasNewContent) {
						toggleAudioPlayback();
					}
				}
			}
			AppState.getInstance().hasNewContent = false;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			serviceBound = false;
		}
	};

	/**
	 * Saves intentConsumed so a recreated activity does not handle the same notification extra
	 * again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(consumedIntentKey, intentConsumed);
	}

	/**
	 * Builds the screen in a fixed order: restore intentConsumed, turn a notification extra into
	 * preferences, read cid, inflate and style the views, decide between direct web opening, cache
	 * and download state, then start LongContentTask. Any exception in the setup shows a "went
	 * wrong" toast, writes a log and finishes the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent is read before super.onCreate, and a null intent skips both the notification
		// and the extras path.
		Intent in = getIntent();
		super.onCreate(savedInstanceState);
		this.appVO = AppState.getInstance().metaInfo.getApplicationVO();
		AppUtils.applyStatusBarColor(this);
		// Phones are locked to portrait; tablets keep free rotation and use setHalfWidthLayout in
		// landscape.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// When the app config disables screenshots, FLAG_SECURE blocks screen capture and hides
		// the window content in the recent-apps preview.
		if (appVO.getScreenshot_disabled() && Build.VERSION.SDK_INT >= 11) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		if (savedInstanceState != null) {
			intentConsumed = savedInstanceState.getBoolean(consumedIntentKey);
		}
		DatabaseHelper.getInstance(this);
		launchTimeMillis = System.currentTimeMillis();
		AppUtils.fillMetaVoIfEmpty();
		try {
			downloadReceiver = new ActionReceiver();
			apiClient = new ProxyConnector(this);

			// A notification intent carries the cid in "activitytolaunch"; it is written into
			// "cidInfoPref" before loadCidInfo runs, so the preferences read next point at that
			// item. intentConsumed makes this happen once per intent.
			if (in != null && in.getExtras() != null
					&& in.hasExtra("activitytolaunch") && !intentConsumed) {
				intentConsumed = true;
				String tempCid = in.getExtras().getString("activitytolaunch");
				AppState.getInstance().lastTitle = tempCid;
				SharedPreferences cidInfo = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
				AppUtils.savePlayerPrefs(this, cidInfo, tempCid, "",
						listPosition, null);
			}

			// Preferences are read first and readIntentExtras fills values only when cid is still
			// null, so a stored cid takes precedence over the intent's "cid" extra.
			loadCidInfo();
			readIntentExtras(in);
			// Without a cid there is nothing to show, and the else branch reports the error and
			// finishes.
			if (cid != null) {
				// Image galleries get NoDisplayTheme before setContentView because this screen
				// only forwards them to the gallery activity.
				if (AppState.getInstance().currentData.getType().equalsIgnoreCase("ig")) {
					setTheme(R.style.NoDisplayTheme);
				}
				setContentView(R.layout.videoscreen_new);
				Typeface robotocondensedbold = Typeface.createFromAsset(
						getAssets(), "robotocondensedbold.ttf");
				Typeface roboto_light = Typeface.createFromAsset(getAssets(),
						"roboto_light.ttf");
				Typeface roboto_regualar = Typeface.createFromAsset(getAssets(),
						"roboto_regular.ttf");
				thumbnailTitle = (TextView) findViewById(R.id.categoryname);
				titleEdit = (EditText) findViewById(org.xwalk.core.R.id.title);
				durationText = (TextView) findViewById(R.id.duration);
				descriptionText = (TextView) findViewById(R.id.description);
				descriptionWebView = (WebView) findViewById(R.id.descriptionWebview);
				playIcon = (ImageView) findViewById(R.id.play);
				hoursAgoText = (TextView) findViewById(R.id.hoursAgo);
				commentsText = (TextView) findViewById(R.id.txtComments);
				videoImage = (ImageThumbLayout) findViewById(R.id.videoimage);
				progressBar = (ProgressBar) findViewById(R.id.progressBar1);
				progressPercentageText = (TextView) findViewById(R.id.txtProgressPercentage);
				topbarProgressText = (TextView) findViewById(R.id.txtTopbarProgressPercentage);
				topBarLayout = (RelativeLayout) findViewById(R.id.progressLayout);
				backSection = (RelativeLayout) findViewById(R.id.backSection);
				categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
				openInWebSection = (RelativeLayout) findViewById(R.id.open_in_web_section);
				topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
				overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
				gotItButtonSection = (RelativeLayout) findViewById(R.id.btnGotIt);
				srcUrlSection = (RelativeLayout) findViewById(R.id.srcUrlSection);
				downloadIcon = (ImageView) findViewById(R.id.inside_download);
				topBar = (RelativeLayout) findViewById(R.id.topBar);
				topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
				audioSeekBar = (SeekBar) findViewById(R.id.audioSeekbar);
				srcUrlText = (TextView) findViewById(R.id.srcUrl);
				youMightTitleText = (TextView) findViewById(R.id.txtYouMightLikeTitle);
				youMightLikeTextView = (TextView) findViewById(R.id.txtYouMightLikeText);
				audioDurationText = (TextView) findViewById(R.id.audioDuration);
				progressText = (TextView) findViewById(R.id.progressText);
				bufferingText = (TextView) findViewById(R.id.buffering);
				recommendText = (TextView) findViewById(R.id.recommend);
				typeText = (TextView) findViewById(R.id.txtType);
				minsText = (TextView) findViewById(R.id.txtMins);
				statusInfoText = (TextView) findViewById(R.id.tv_status_info);
				bottomBarButtonSection = (RelativeLayout) findViewById(R.id.bottomBarButtonSection);
				bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
				youMightLayout = (RelativeLayout) findViewById(R.id.youMightBeInterestedSection);
				hoursAgoSection = (RelativeLayout) findViewById(R.id.hoursAgoSection);
				submittingFormOverlay = (RelativeLayout) findViewById(R.id.submittingFormOverlayout);
				tapAwareLayout = (TapAwareRelativeLayout) findViewById(R.id.tabAwareRelativeLayout);
				youMightBackground = (RelativeLayout) findViewById(R.id.youMightBackground);
				scrollViewItem = (RelativeLayout) findViewById(R.id.scrollViewItem);
				contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
				scrollView = (ParallaxScrollView) findViewById(R.id.scv);
				perishInfoText = (TextView) findViewById(R.id.perishInfo);
				playButtonSection = (RelativeLayout) findViewById(R.id.playButtonSection);
				playAudioButtonSection = (RelativeLayout) findViewById(R.id.playAudioButtonSection);
				stopAudioButtonSection = (RelativeLayout) findViewById(R.id.stopAudioButtonSection);
				videoLayout = (RelativeLayout) findViewById(R.id.videolayout);
				videoImageLayout = (RelativeLayout) findViewById(R.id.videoimageLayout);
				insideDownloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
				shareDownloadSection = (RelativeLayout) findViewById(R.id.share_downloadSection);
				viewOnWebSection = (RelativeLayout) findViewById(R.id.viewOnWebSection);
				worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);
				bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
				audioLayout = (RelativeLayout) findViewById(R.id.audiolayout);
				surveySection = (RelativeLayout) findViewById(R.id.surveySection);
				startSurveySection = (RelativeLayout) findViewById(R.id.startSurveySection);
				questionText = (TextView) findViewById(R.id.question);
				topbarSlideCount = (TextView) findViewById(R.id.topbarSlideCount);
				viewOnWebText = (TextView) findViewById(R.id.txt_view_on_web);
				attemptNoText = (TextView) findViewById(R.id.attempt_no);
				topVerticalIcon = (ImageView) findViewById(R.id.topVertical);
				middleVerticalIcon = (ImageView) findViewById(R.id.middleVertical);
				bottomVerticalIcon = (ImageView) findViewById(R.id.bottomVertical);
				backIcon = (ImageView) findViewById(R.id.back);
				topBarCommentBackground = (ImageView) findViewById(R.id.topBarCommentBackground);

				pagerContainer = (PagerContainer) findViewById(R.id.viewpagerContainer);
				viewPager = pagerContainer.viewPager;
				openInWebIcon = (ImageView) findViewById(R.id.open_in_web_iv);
				bookmarkIcon = (ImageView) findViewById(R.id.imgBookmark);
				likeIcon = (ImageView) findViewById(R.id.imgLike);
				descriptionEndIcon = (ImageView) findViewById(R.id.descriptionEndPoint);
				youMightCloseIcon = (ImageView) findViewById(R.id.imgYouMightClose);
				thumbnailProgressGif = (GifImageView) findViewById(R.id.vsn_thumbnailprogress);
				progressDotsLayout = (RelativeLayout) findViewById(R.id.vsn_progressDots_lay);
				logoView = (ImageThumbLayout) findViewById(R.id.logo);
				audioPlayIcon = (ImageView) findViewById(R.id.newPlayAudio);
				downloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
				gotItText = (TextView) findViewById(R.id.txtGotIt);
				paddingView = findViewById(R.id.paddingView);
				downloadDescriptionText.setTypeface(roboto_light);
				topbarProgressText.setTypeface(robotocondensedbold);
				gotItText.setTypeface(roboto_regualar);

				// Display height in pixels, used below to size the survey section.
				int height = this.getWindowManager().getDefaultDisplay().getHeight();
				// The training overlay is shown while AppState.isNetworkReady is true; the "got
				// it" button hides it and clears that flag.
				if (AppState.getInstance().isNetworkReady) {
					overlayTrainingScreen.setVisibility(View.VISIBLE);
				}
				// Returning true consumes every touch so nothing underneath reacts while the
				// overlay is visible.
				overlayTrainingScreen
						.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
						});
				gotItButtonSection.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							overlayTrainingScreen.setVisibility(View.GONE);
							overlayTrainingScreen.setAnimation(AnimationUtils.loadAnimation(
									VideoScreenActivity.this, R.anim.fade_in_stop));
							// Cleared last, so the overlay shows again if an earlier step throws.
							AppState.getInstance().isNetworkReady = false;
						} catch (Exception e) {
						}
					}
				});

				// The configured header colour is stored without "#", so "1A2B3C" becomes
				// "#1A2B3C"; null, empty and the literal "null" keep the layout colour. A value
				// Color.parseColor rejects throws, and the outer catch then finishes the activity.
				if (appVO.getHeader_color() != null
						&& !appVO.getHeader_color().equals("")
						&& !appVO.getHeader_color().equalsIgnoreCase("null")) {
					topBar.setBackgroundColor(Color.parseColor("#"
							+ appVO.getHeader_color()));
				}
				// The DARK header style swaps every top-bar icon and text colour to white
				// variants; the receiver handlers and populateContent repeat this check when they
				// change icons later.
				if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
					backIcon.setImageResource(R.drawable.app_back_icon_white);
					topBarCommentBackground
							.setImageResource(R.drawable.comment_white);
					likeIcon.setImageResource(R.drawable.like_white);
					bookmarkIcon.setImageResource(R.drawable.bookmark_white);
					downloadIcon.setImageResource(R.drawable.download_white);
					openInWebIcon
							.setImageResource(R.drawable.open_in_web_white);
					commentsText.setTextColor(getResources().getColor(
							R.color.white));
					hoursAgoText.setTextColor(getResources().getColor(
							R.color.white));
					topbarProgressText.setTextColor(getResources().getColor(
							R.color.white));
				} else {
					topbarProgressText.setTextColor(getResources().getColor(
							R.color.dgray));
				}
				// Top-bar buttons are made square with the bar's height as their width; the bottom
				// bar is twice that height and the recommend row and up-next bar are one bar high.
				barHeight = topBarSection.getLayoutParams().height;

				backSection.setBackgroundResource(R.drawable.button_pressed);
				insideDownloadSection.getLayoutParams().width = barHeight;
				insideDownloadSection
						.setBackgroundResource(R.drawable.button_pressed);
				shareDownloadSection.getLayoutParams().width = barHeight;
				shareDownloadSection
						.setBackgroundResource(R.drawable.button_pressed);
				viewOnWebSection.getLayoutParams().height = barHeight;
				viewOnWebSection
						.setBackgroundResource(R.drawable.view_on_web_pressed);

				openInWebSection.getLayoutParams().width = barHeight;
				openInWebSection
						.setBackgroundResource(R.drawable.button_pressed);
				topbarCommentSection.getLayoutParams().width = barHeight;
				topbarCommentSection
						.setBackgroundResource(R.drawable.button_pressed);
				hoursAgoSection.setBackgroundResource(R.drawable.button_pressed);
				hoursAgoSection.setOnClickListener(this);

				worthItSection.getLayoutParams().width = barHeight;
				worthItSection.setBackgroundResource(R.drawable.button_pressed);
				bookmarkSection.getLayoutParams().width = barHeight;
				bookmarkSection
						.setBackgroundResource(R.drawable.button_pressed);
				bottomBarButtonSection.getLayoutParams().height = barHeight * 2;
				bottomRecommendSection.getLayoutParams().height = barHeight;
				youMightLayout.getLayoutParams().height = barHeight;

				youMightBackground.getLayoutParams().width = barHeight;
				paddingView.getLayoutParams().height = barHeight;

				// Top padding equal to the bar height keeps the first content below the top bar,
				// which is laid over the scroll view; the bottom padding is 150 density-scaled
				// units so the bottom bars do not cover the end.
				scrollViewItem.setPadding(0, barHeight, 0,
						AppUtils.scaleByDensity(this, 150));

				// The survey row is 15% of the display height, so a 1920-pixel-high display gives
				// 288 pixels.
				int listItemSideHeight = (int) (0.15 * height);
				surveySection.getLayoutParams().height = listItemSideHeight;

				// AppState.pageIndex is used directly as a pixel text size for the category and
				// duration labels.
				thumbnailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						AppState.getInstance().pageIndex);
				durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						AppState.getInstance().pageIndex);

				thumbnailTitle.setTypeface(roboto_light);
				titleEdit.setTypeface(robotocondensedbold);
				durationText.setTypeface(roboto_light);
				descriptionText.setTypeface(roboto_light);
				commentsText.setTypeface(roboto_light);
				hoursAgoText.setTypeface(roboto_light);
				recommendText.setTypeface(robotocondensedbold);
				questionText.setTypeface(roboto_regualar);
				attemptNoText.setTypeface(roboto_light);
				attemptNoText.setVisibility(View.GONE);
				topbarSlideCount.setTypeface(roboto_light);
				viewOnWebText.setTypeface(roboto_light);
				srcUrlText.setTypeface(roboto_light);
				youMightLikeTextView.setTypeface(robotocondensedbold);
				youMightTitleText.setTypeface(robotocondensedbold);
				typeText.setTypeface(robotocondensedbold);
				minsText.setTypeface(roboto_regualar);
				statusInfoText.setTypeface(roboto_light);
				audioDurationText.setTypeface(roboto_regualar);
				bufferingText.setTypeface(roboto_light);

				// All these sections route to onClick, which switches on the view id.
				playButtonSection.setOnClickListener(this);
				playAudioButtonSection.setOnClickListener(this);
				stopAudioButtonSection.setOnClickListener(this);
				backSection.setOnClickListener(this);
				startSurveySection.setOnClickListener(this);
				insideDownloadSection.setOnClickListener(this);
				shareDownloadSection.setOnClickListener(this);
				viewOnWebSection.setOnClickListener(this);
				bookmarkSection.setOnClickListener(this);
				worthItSection.setOnClickListener(this);
				openInWebSection.setOnClickListener(this);
				topbarCommentSection.setOnClickListener(this);
				bottomRecommendSection.setOnClickListener(this);
				youMightCloseIcon.setOnClickListener(this);
				youMightLayout.setOnClickListener(this);

				// Landscape limits the content column to 70% of the display width; portrait uses
				// the full width. onConfigurationChanged repeats this on rotation.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setHalfWidthLayout();
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					contentLayout
							.setLayoutParams(new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									RelativeLayout.LayoutParams.MATCH_PARENT));
				}
				// Hides the bars when the user drags the content up and shows them again when
				// dragging down.
				scrollListener touchListener = new scrollListener(this);
				scrollView.setOnTouchListener(touchListener);
				insideDownloadSection.setVisibility(View.VISIBLE);
				// Taps on the title, the description or the tap-aware layout toggle both bars.
				titleEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleBars();
					}
				});
				descriptionText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleBars();
					}
				});
				tapAwareLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleBars();
					}
				});

				// Any scroll re-shows the up-next bar, unless the user closed it or no next item
				// has been loaded.
				scrollView.scrollListener = new ScrollChangeListener() {
					public void onScrollChanged(int y, int oldy) {
						if (youMightVisible && upNextCid != null) {
							youMightLayout.setVisibility(View.VISIBLE);
						}
					}
				};

				Glide.with(this).load(AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_icon())
						.placeholder(R.drawable.topbar_logo).into(logoView);

				// Video items open the player screen; for every other type the tap opens the zoom
				// screen, but only when the cached big image exists and decodes to a bitmap.
				videoImageLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (content.getType().equalsIgnoreCase("v")) {
							startActivity(new Intent(VideoScreenActivity.this,
									VideoPlayerScreen.class));
						} else {
							try {
								// Cached images are named by cid with a "big.png" suffix, so cid
								// "123" maps to files-dir/dhq/Images/ListImages/123big.png.
								String path = getApplicationContext().getFilesDir() + "/dhq/Images/ListImages/"
										+ content.getCid() + "big.png";
								// The path is kept only if the file decodes to a bitmap, and the
								// zoom screen opens only when the file still exists.
								if (AppUtils.loadBitmap(new File(path)) != null) {
									videoImage.imagePath = path;
									if (new File(videoImage.imagePath).exists()) {
										Intent i = new Intent(VideoScreenActivity.this, ImageZoomActivity.class);
										i.putExtra("path", videoImage.imagePath);
										startActivity(i);
									}
								}
							} catch (Exception e) {
								AppUtils.writeLog(9087, "Error in videoimageLayout Click (ImageZoomActivity) VideoScreenActivity_New :"
										+ e.toString(), AppState.getInstance().getDeviceId(VideoScreenActivity.this),
										VideoScreenActivity.this, e);
							}
						}
					}
				});
				// Article and embed items always get the open-in-web button; populateContent shows
				// it again once content is loaded.
				if (AppState.getInstance().currentData.getType()
						.equalsIgnoreCase("article")
						|| AppState.getInstance().currentData.getType()
								.equalsIgnoreCase("embed")) {
					openInWebSection.setVisibility(View.VISIBLE);
				}
				// While pending form responses are being sent, this overlay swallows every touch
				// until a Pending_Submission broadcast hides it.
				submittingFormOverlay.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				// A direct-link article or embed skips the detail view: the web screen opens at
				// once with request code 102, and onActivityResult then closes this screen as
				// well. The scroll view and bars are hidden so only the web screen is seen.
				if (AppState.getInstance().currentData.isIs_direct_link()
						&& (AppState.getInstance().currentData.getType()
								.equalsIgnoreCase("article") || AppState
								.getInstance().currentData.getType()
								.equalsIgnoreCase("embed"))) {

					// The URL must be non-empty and not "NA"; otherwise only a "source not found"
					// toast is shown and the normal detail view stays.
					if (AppState.getInstance().currentData.getContentUrl()
							.length() > 0
							&& !AppState.getInstance().currentData
									.getContentUrl().equalsIgnoreCase("")
							&& !AppState.getInstance().currentData
									.getContentUrl().equalsIgnoreCase("NA")) {
						Intent inte = createWebIntent(
								this,
								AppState.getInstance().currentData
										.getContentUrl(),
								AppState.getInstance().currentData.getTitle());
						startActivityForResult(inte, 102);
						openedInWebFlag = 1;
						scrollView.setVisibility(View.GONE);
						topBar.setVisibility(View.GONE);
						bottomBarButtonSection.setVisibility(View.GONE);
					} else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.source_not_found),
								Toast.LENGTH_SHORT).show();
					}
				}
				// Download progress starts hidden; onResume shows it when a download record exists
				// for cid.
				topBarLayout.setVisibility(View.GONE);
				topbarProgressText.setVisibility(View.GONE);
				channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(
						getApplicationContext()), getApplicationContext());
				AppUtils.logMessage("d", "channelId =", "==" + channelId);
				AppUtils.logMessage("d", "saved cid =", "==" + cid);
				// A fresh placeholder that LongContentTask replaces; onPostExecute checks its cid
				// length to decide whether anything was loaded.
				loadedContent = new DataVO();
				downloadsDb = DBManager.getInstance().getSavedDownloadLongJson(cid);

				// An entry in the saved-downloads table marks the item as saved, which makes the
				// download button a delete button once the file record reports 100% or more.
				if ((downloadsDb.getCidFromDB().equalsIgnoreCase(cid))
						&& (downloadsDb != null)) {
					AppUtils.logMessage("d", "old item",
							"showing from downloads table");
					fromCache = true;
					fromSavedDownloads = true;
					if (DBManager.getInstance().recordExists(cid,
							"video_downloading_table", "_videocid")
							&& DBManager.getInstance().getDownloadPercentage(cid) >= 100) {
						if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
							downloadIcon
									.setImageResource(R.drawable.delete_white);
						} else {
							downloadIcon
									.setImageResource(R.drawable.delete);
						}
					}
				} else if (DBManager.getInstance().getTempLongJson(cid)
						.getCidFromDB().equalsIgnoreCase(cid)) {
					// Without a saved copy, a temp long-JSON cache entry still counts as cached,
					// which later suppresses offline and timeout notices.
					AppUtils.logMessage("d", "old item",
							"showing from cached data");
					fromCache = true;
				}
				// The long JSON is fetched on the thread pool; its onPostExecute fills the views.
				longContentTask = new LongContentTask();
				longContentTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

				// A comment or like notification opens the comments screen right away; content is
				// still the empty initial DataVO here, so openCommentsDialog falls back to
				// AppState.lastTitle for the cid.
				if (notificationType.equalsIgnoreCase("COMMENT_KF")) {
					openCommentsDialog(true, "COMMENT_KF");
				} else if (notificationType.equalsIgnoreCase("LIKE_KF")) {
					openCommentsDialog(true, "LIKE_KF");
				}

			} else {
				// Without a cid, the list at listPosition is asked through a local broadcast to
				// load that cid before the error toast and finish.
				if (listPosition != -1) {
					Bundle bundle = new Bundle();
					bundle.putInt("itemPosition", listPosition);
					AppUtils.sendLocalBroadcast("load_specific_cid", this,
							bundle);
				}
				Toast.makeText(
						this,
						getResources().getString(
								R.string.went_wrong_try_again),
						Toast.LENGTH_LONG).show();
				finish();
			}
			// A newly requested audio item binds to a running service, where serviceConnection
			// decides whether to switch tracks, or starts playback itself when no service runs.
			if (AppState.getInstance().currentData.getType()
					.equalsIgnoreCase("audio")
					&& AppState.getInstance().hasNewContent) {
				if (AppUtils.isServiceRunning(this, MediaPlayerService.class.getName())) {
					bindMediaService();
				} else {
					playAudio();
				}
			}
			// Survey and form responses that could not be sent earlier are stored against
			// ContentAccessed.aspx; if any exist for this cid, the user is asked to submit or skip
			// them.
			if (AppState.getInstance().currentData.getType()
					.equalsIgnoreCase("s")
					|| AppState.getInstance().currentData.getType()
							.equalsIgnoreCase("form")) {
				pendingJsonList = DBManager.getInstance()
						.getPendingSubmissions(AppState.getInstance().lastTitle,
								"ContentAccessed.aspx");
				if (pendingJsonList.size() > 0) {
					try {
						JSONObject obj = new JSONObject(pendingJsonList.get(0));
						if (obj.has("data")) {
							JSONObject objData = obj.optJSONObject("data");
							if (objData.has("form_response_bunch")) {
								// The count comes only from the first pending entry, so a
								// form_response_bunch array of 3 gives "You have 3 ..." in the
								// message.
								pendingSubmissionCount = objData.optJSONArray(
										"form_response_bunch").length();
							}
						}
					} catch (Exception e) {
					}
					String msgBoxTitle = getResources().getString(
							R.string.msgbox_title_pendingsubmissions);

					String msgBoxDescription = "You have "
							+ pendingSubmissionCount
							+ " "
							+ getResources()
									.getString(
											R.string.msgbox_description_pendingsubmissions);

					try {
						// The dialog's buttons are reassigned after showDialog; Submit resends the
						// queue, while Skip and the close section only hide the dialog and keep
						// the pending entries.
						submitDialog = new MessageDialog(this);
						this.getWindowManager().getDefaultDisplay().getWidth();
						this.getWindowManager().getDefaultDisplay().getHeight();
						submitDialog
								.showDialog(
										getResources().getString(
												R.string.submit),
										getResources().getString(
												R.string.skip_text),
										msgBoxDescription, msgBoxTitle, false);
						// Sends every pending response behind the blocking overlay. The
						// Pending_Submission broadcasts hide it again.
						submitDialog.primaryButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										try {
											// An empty list only closes the dialog.
											for (int i = 0; i < pendingJsonList.size(); i++) {
												submittingFormOverlay
														.setVisibility(View.VISIBLE);
												AppUtils.startFileDownload(VideoScreenActivity.this,
														"submitPendingResponses", pendingJsonList.get(i),
														"ContentAccessed.aspx", pendingSubmissionCount + "");
											}
											submitDialog.hide();
										} catch (Exception e) {
											AppUtils.logException(e, "onClick", "VideoScreenActivity");
										}
									}
								});
						submitDialog.secondaryButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										submitDialog.hide();
									}
								});

						submitDialog.closeSection
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										submitDialog.hide();
									}
								});

					} catch (Exception e) {
						AppUtils.logException(e, "showMessageForConfirmation",
								"VideoScreenActivity");
					}
				}
			}

			// Cleared so onResume does not play the user-list exit animation when returning from
			// screens other than the user list.
			UserListActivity.isTablet = false;
		} catch (Exception e) {
			AppUtils.logException(e, "", "");
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.went_wrong_try_again), Toast.LENGTH_LONG).show();
			AppUtils.writeLog(9087, "Error in VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
			finish();
		}
	}

	/**
	 * Builds the intent for the in-app web screen; the "datavo" extra carries whatever content
	 * holds at call time, which during onCreate is still the empty initial DataVO.
	 */
	private Intent createWebIntent(Context context, String url,
			String contentTitle) {
		Intent inte = new Intent(context, ActionButtonWebview.class);
		inte.putExtra("url", url);
		inte.putExtra("title", contentTitle);
		inte.putExtra("is_opening_content", true);
		inte.putExtra("datavo", content);
		return inte;
	}

	/**
	 * Fills cid and its companion values from intent extras only when loadCidInfo found no stored
	 * cid, so extras act as a fallback; "search" defaults to true and "position" to -1.
	 */
	private void readIntentExtras(Intent in) {
		if (cid == null && in != null) {
			cid = in.getStringExtra("cid");
			listPosition = in.getIntExtra("position", -1);
			userId = in.getStringExtra("uid");
			searchFlag = in.getBooleanExtra("search", true);
			cascadeQuiz = in.getBooleanExtra("isCascadeQuiz", false);
			perishInfo = in.getStringExtra("perishInfo");
			AppState.getInstance().lastTitle = cid;
		}
	}

	/**
	 * Returns what DBManager.isVideoDownloaded reports for cid; notifyDownloadRequired shows no
	 * dialog while it is true, and the saved-item download click shows the pause message for it.
	 */
	private boolean isDownloadInProgress() {
		return DBManager.getInstance().isVideoDownloaded(cid);
	}

	/**
	 * Time spent on the screen is reported before super.onPause; pauseTimers pauses JavaScript
	 * timers of every WebView in the process, and onResume resumes them.
	 */
	@Override
	protected void onPause() {
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
		if (descriptionWebView != null) {
			descriptionWebView.pauseTimers();
		}
	}

	/**
	 * A new intent restarts the screen: every activity is finished through AppUtils, this one
	 * finishes, and the new intent starts a fresh instance whose onCreate reads it. setIntent and
	 * the intentConsumed reset apply only to this finishing instance.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		AppUtils.finishAllActivities(this);
		finish();
		startActivity(intent);
		super.onNewIntent(intent);
		setIntent(intent);
		intentConsumed = false;
	}

	/**
	 * Single click handler for every section registered in onCreate, switched on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backSection:
			closeScreen();
			break;
		// Both web buttons open the content URL; an empty URL only shows a "source not found"
		// toast, and any exception is logged without leaving the screen.
		case R.id.open_in_web_section:
		case R.id.viewOnWebSection:
			try {
				if (content != null) {
					if (content.getContentUrl().length() > 0
							&& !content.getContentUrl().equalsIgnoreCase("")) {
						// The suffix after the last "." decides the viewer, compared without
						// regard to case: "…/guide.PDF" goes to the external document viewer,
						// anything else opens the in-app web screen. A URL without "." makes
						// substring throw, and the outer catch logs it.
						if (!content
								.getContentUrl()
								.substring(
										content.getContentUrl().lastIndexOf("."),
										content.getContentUrl().length())
								.equalsIgnoreCase(".pdf")) {
							openedInWebFlag = 1;
							Intent intent = createWebIntent(
									this,
									content.getContentUrl(),
									AppUtils.decodeUnicodeEscapes(content
											.getTitle()));
							intent.putExtra("isOpenInBrowser", false);
							intent.putExtra("catId", content.getCid());
							startActivity(intent);
							overridePendingTransition(
									R.anim.slide_in_left,
									R.anim.slide_out_left);
						} else {
							// PDFs open in an external viewer page through ACTION_VIEW, with the
							// PDF URL appended as its query parameter; with no app to handle it,
							// nothing happens.
							Uri uri2 = Uri.parse(content.getContentUrl());
							try {
								Intent openIntent = new Intent(
										Intent.ACTION_VIEW);
								openIntent.setDataAndType(
										Uri.parse("http://docs.google.com/viewer?url="
												+ uri2), "text/html");
								startActivity(openIntent);
							} catch (ActivityNotFoundException e) {
							}
						}
					} else {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.source_not_found),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e, "fnOpenInBrowser", "VideoScreenActivity");
			}
			break;
		// The download button needs a connection. A saved item gets a resume, pause or
		// delete-confirmation notice; an unsaved audio or PDF item gets the quality/confirmation
		// dialog; any other type, video included, is saved to the server right away.
		case R.id.inside_downloadSection:
			if (AppUtils.isOnline(this)) {
				// For a saved item a running download offers resume, an isVideoDownloaded result
				// offers pause, and otherwise the user is asked to confirm deletion; the number
				// passed to handleNotification selects which dialog it shows.
				if (fromSavedDownloads) {
					if (DBManager.getInstance().isVideoDownloadInProgress(cid)) {
						AppUtils.handleNotification(
								getApplicationContext(),
								getResources().getString(R.string.download),
								getResources().getString(
										R.string.downloading_resume_message), 182, 0,
								false, cid);
					} else if (isDownloadInProgress()) {
						AppUtils.handleNotification(
								getApplicationContext(),
								getResources().getString(R.string.download),
								getResources()
										.getString(
												R.string.downloading_pause_message), 181, 0,
								false, cid);
					} else {
						AppUtils.handleNotification(getApplicationContext(),
								getResources().getString(R.string.delete_title),
								getResources().getString(R.string.delete_message), 177, 0,
								false, cid);
					}
				} else {
					try {
						if (content.getType().equals("audio")) {
							getApplicationContext();
							// cellularPrefs is assigned in onResume; when downloads on cellular
							// are off, the dialog is only shown if AppUtils.isConnectedToNetwork
							// passes, and otherwise a "go to settings" message appears.
							cellularAllowed = AppUtils.isDownloadOnCellular(cellularPrefs);
							if (!cellularAllowed) {
								if (AppUtils.isConnectedToNetwork(this)) {
									try {
										notifyDownloadRequired();
									} catch (Exception e) {
										Toast.makeText(
												VideoScreenActivity.this,
												getResources().getString(
														R.string.error_while_saving),
												Toast.LENGTH_LONG).show();
									}
								} else {
									AppUtils.handleNotification(this, getResources()
											.getString(R.string.msgbox_title_Info),
											getResources().getString(R.string.go_to_settings_message),
											179, 0, false, "");
								}
							} else {
								notifyDownloadRequired();
							}
						} else if (content.getType().equals("pdf")) {
							notifyDownloadRequired();
						} else if (!content.getType().equals("audio")
								&& !content.getType().equals("pdf")) {
							// Marks this as a direct save so the save-success broadcast shows the
							// "saved" notice; the request goes to ContentDownload.aspx with an
							// empty URL argument.
							downloadRequested = true;
							String accessedJson = AppUtils
									.buildSaveToDbJson(
											VideoScreenActivity.this, cid, "KB");
							AppUtils.startFileDownload(VideoScreenActivity.this, "saveToDb",
									accessedJson, "ContentDownload.aspx", "");
						}
					} catch (Exception e) {
						Toast.makeText(
								VideoScreenActivity.this,
								getResources().getString(R.string.error_while_saving),
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.internet_not_connected),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.topbarCommentSection:
		case R.id.hoursAgoSection:
			openCommentsDialog(false, "");
			break;

		// Bookmarking is applied locally first (icon, content flag, DB) and then posted as
		// {"type":"setBookmark","data":{channel_id, uid, cid, bookmark_status}} with status "0" or
		// "1". A failure broadcast with itemPosition -1 reverses it in ActionReceiver.
		case R.id.btn_Inside_BookmarkSection:
			if (content.isBookMarked()) {
				if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
					bookmarkIcon.setImageResource(R.drawable.bookmark_white);
				} else {
					bookmarkIcon.setImageResource(R.drawable.list_bookmark);
				}
				content.setBookMarked(false);
				DBManager.getInstance().saveBookmark(content.getCid(), 0);
				String listAccessedJSON = "";
				try {
					JSONObject outerJsonObject = new JSONObject();
					outerJsonObject.put("type", "setBookmark");
					JSONObject jsonDataObject = new JSONObject();
					jsonDataObject.put("channel_id", channelId);
					jsonDataObject.put("uid", userId);
					jsonDataObject.put("cid", cid);
					jsonDataObject.put("bookmark_status", "0");
					outerJsonObject.put("data", jsonDataObject);
					listAccessedJSON = outerJsonObject.toString();
					AppUtils.logMessage("d", "request json",
							"==" + listAccessedJSON);
				} catch (Exception e1) {
				}
				// If building the JSON throws, listAccessedJSON is still the empty string and that
				// is what gets posted.
				AppUtils.postDataAccess(content, this, listAccessedJSON,
						"Community.aspx", -1);
			} else {
				bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
				content.setBookMarked(true);
				DBManager.getInstance().saveBookmark(content.getCid(), 1);
				String listAccessedJSON = "";
				try {
					JSONObject outerJsonObject = new JSONObject();
					outerJsonObject.put("type", "setBookmark");
					JSONObject jsonDataObject = new JSONObject();
					jsonDataObject.put("channel_id", channelId);
					jsonDataObject.put("uid", userId);
					jsonDataObject.put("cid", cid);
					jsonDataObject.put("bookmark_status", "1");
					outerJsonObject.put("data", jsonDataObject);
					listAccessedJSON = outerJsonObject.toString();
					AppUtils.logMessage("d", "request json",
							"==" + listAccessedJSON);
				} catch (Exception e1) {
				}
				AppUtils.postDataAccess(content, this, listAccessedJSON,
						"Community.aspx", -1);
			}
			break;
		// The DB favourite flag, not content.isFav, decides the direction; likeAction records it
		// so closeScreen returns the likes count to the list. The like count itself is adjusted
		// when the action_update_likes_views_on_list broadcast arrives.
		case R.id.worth_itSection:
			channelId = DBManager.getInstance().getChannelId(
					AppState.getInstance().getDeviceId(getApplicationContext()),
					getApplicationContext());
			AppUtils.logMessage("d", "is fav==", "==" + content.isFav());
			if (DBManager.getInstance().isBookmarkFav(cid)) {
				if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
					likeIcon.setImageResource(R.drawable.like_white);
				} else {
					likeIcon.setImageResource(R.drawable.detail_likes);
				}
				content.setFav(false);
				likeAction = "decremented";
				DBManager.getInstance().saveBookmarkLike(content.getCid(), 0,
						(int) content.getLikes());
				AppUtils.postLikeStatus(this, content.getCid(), userId,
						channelId, "0", "setLike");
			} else {
				likeIcon.setImageResource(R.drawable.like_filled_red);
				content.setFav(true);
				likeAction = "incremented";
				DBManager.getInstance().saveBookmarkLike(content.getCid(), 1,
						(int) content.getLikes());
				AppUtils.postLikeStatus(this, content.getCid(), userId,
						channelId, "1", "setLike");
			}
			break;
		// Recommending needs a connection and the item's can_recommend flag; setting
		// UserListActivity.isTablet makes onResume play the exit animation once on return and then
		// clear it.
		case R.id.bottomRecommendSection:
			if (AppUtils.isOnline(this)) {
				if (content.isCan_recommend()) {
					Intent launchSelectUser = new Intent(
							VideoScreenActivity.this,
							UserListActivity.class);
					launchSelectUser.putExtra("ContentId", content.getCid());
					startActivity(launchSelectUser);
					overridePendingTransition(R.anim.page_navbottomtotop,
							R.anim.fade_in);
					UserListActivity.isTablet = true;
				} else {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.content_not_recommendable),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				AppUtils.handleNotification(this, getResources()
						.getString(R.string.systemmessage), getResources()
						.getString(R.string.no_connectivity), 11, 0, false, "");
			}
			break;
		// Only embed items act on the play section here; for them it opens the content URL in the
		// in-app web screen.
		case R.id.playButtonSection:
			if (content.getType().equalsIgnoreCase("embed")) {
				if (content.getContentUrl().length() > 0
						&& !content.getContentUrl().equalsIgnoreCase("")) {
					openedInWebFlag = 1;
					Intent inte = createWebIntent(this, content.getContentUrl(),
							AppUtils.decodeUnicodeEscapes(content.getTitle()));
					inte.putExtra("isOpenInBrowser", false);
					inte.putExtra("catId", content.getCid());
					startActivity(inte);
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_left);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.source_not_found),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.stopAudioButtonSection:
			stopAudioPlayback();
			break;
		case R.id.playAudioButtonSection:
			playAudio();
			break;
		// Shares the title, a blank line and the URL as text; an empty or "NA" URL only shows a
		// toast.
		case R.id.share_downloadSection:
			if (!content.getContentUrl().equals("")
					&& !content.getContentUrl().equalsIgnoreCase("NA")) {
				try {
					startActivity(AppUtils.createShareChooser(
							VideoScreenActivity.this, getPackageName(),
							content.getTitle() + "\n\n"
									+ content.getContentUrl()));
				} catch (Exception e) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.went_wrong_try_again),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.source_not_found),
						Toast.LENGTH_LONG).show();
			}
			break;
		// Switches to the recommended item: AppState.lastTitle, currentData and "cidInfoPref" are
		// pointed at it first, so the screen that opens reads the new cid. The last argument of
		// openContent is true when no "data" row exists for that cid.
		case R.id.youMightBeInterestedSection:
			try {
				AppState.getInstance().lastTitle = upNextCid;
				AppState.getInstance().currentData = upNextContent;
				SharedPreferences cidInfo = getSharedPreferences("cidInfoPref",
						Context.MODE_PRIVATE);
				AppUtils.savePlayerPrefs(this, cidInfo, upNextCid,
						"", upNextPosition,
						AppState.getInstance().pendingData);
				if (DBManager.getInstance().recordExists(upNextCid,
						"data", "_cid")) {
					AppUtils.openContent(upNextContent, upNextPosition,
							this, false);
				} else {
					AppUtils.logMessage("d", "opening content of ", "else statement");
					AppUtils.openContent(upNextContent, upNextPosition,
							this, true);
				}
			} catch (Exception e) {
				AppUtils.writeLog(9087, "Error in youMightBeInterestedSection click VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
			}
			break;
		case R.id.startSurveySection:
			startSurvey();
			break;
		// youMightVisible stays false afterwards, so scrolling no longer re-shows the bar.
		case R.id.imgYouMightClose:
			youMightLayout.setVisibility(View.GONE);
			youMightVisible = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the quality/confirmation dialog for video, audio and PDF items, with a PDF-specific
	 * message, unless isDownloadInProgress is true; other types get nothing.
	 */
	private void notifyDownloadRequired() {
		if (isDownloadInProgress() == false) {
			if (content.getType().equalsIgnoreCase("v")) {
				showDownloadDialog(getResources().getString(
						R.string.notification_message_content));
			} else if (content.getType().equalsIgnoreCase("audio")) {
				showDownloadDialog(getResources().getString(
						R.string.notification_message_content));
			} else if (content.getType().equalsIgnoreCase("pdf")) {
				showDownloadDialog(getResources().getString(
						R.string.notification_message_content_pdf));
			}
		}
	}

	/**
	 * Starts audio for cid from the best source. A known path with a running service just toggles;
	 * a service holding another cid is stopped first. Then it tries external storage, then the
	 * app's files dir, both at dhq/Audios/<cid>.mp3 (cid "42" gives .../dhq/Audios/42.mp3), and
	 * finally streams a URL. Errors are swallowed.
	 */
	private void playAudio() {
		try {
			// audioPath is set only by startAudioPlayback, so this shortcut applies after this
			// screen has already started playback once.
			if (audioPath != null && AppUtils.isServiceRunning(this, MediaPlayerService.class.getName())) {
				toggleAudioPlayback();
			} else {
				String accessedJsonn;
				// A service playing a different cid is stopped and unbound before this item
				// starts.
				if (AppUtils.isServiceRunning(this, MediaPlayerService.class.getName())
						&& mediaService != null
						&& !mediaService.contentId.equalsIgnoreCase(cid)) {
					if (mediaService.mediaPlayer.isPlaying()) {
						stopAudioPlayback();
					}
					unbindMediaService();
					stopMediaService();
				}
				try {
					if (AppUtils.isExternalStorageWritable()) {
						// This local path shadows the field; the field is updated only when
						// startAudioPlayback receives the chosen path.
						String audioPath = AppConfig.externalStoragePath + "/dhq/Audios/" + cid + ".mp3";
						File fileAvailable = new File(audioPath);
						if (fileAvailable.exists()) {
							startAudioPlayback(fileAvailable.getAbsolutePath());
							// Playing a local file also reports the access to VideoAccessed.aspx
							// with uid and cid.
							accessedJsonn = ProxyConnector.buildJson(userId, cid, "uid", "cid").toString();
							apiClient.sendServerRequest(this, accessedJsonn, "VideoAccessed.aspx", true);
						} else {
							String audioPathTwo = getFilesDir() + "/dhq/Audios/" + cid + ".mp3";
							File fileAvailable2 = new File(audioPathTwo);
							if (fileAvailable2.exists()) {
								startAudioPlayback(fileAvailable2.getAbsolutePath());
								accessedJsonn = ProxyConnector.buildJson(userId, cid, "uid", "cid").toString();
								apiClient.sendServerRequest(this, accessedJsonn, "VideoAccessed.aspx", true);
							} else {
								// With no local file the download record is deleted before
								// streaming; currentData's audio URL is tried before content's,
								// and "", "NA" and "null" count as missing.
								DBManager.getInstance().deleteRecordAndVideo(cid, "video_downloading_table", "_videocid");
								try {
									if (!AppState.getInstance().currentData.getAudioUrl().equals("")
											&& !AppState
													.getInstance().currentData
													.getAudioUrl()
													.equalsIgnoreCase("NA")
											&& !AppState.getInstance().currentData
													.getAudioUrl()
													.equalsIgnoreCase("null")) {
										startAudioPlayback(AppState
												.getInstance().currentData
												.getAudioUrl());
									} else if (!content.getAudioUrl().equals("")
											&& !content.getAudioUrl()
											.equalsIgnoreCase("NA")
											&& !content.getAudioUrl()
											.equalsIgnoreCase("null")) {
										startAudioPlayback(content.getAudioUrl());
									} else if ("".equals("")) {
										Toast.makeText(this,
												getResources().getString(
														R.string.audio_not_available),
												Toast.LENGTH_SHORT).show();
									}
									AppUtils.writeLog(175, "URL " + audioPathTwo + " Error:" + audioPathTwo, AppState.getInstance().getDeviceId(this), this, null);
								} catch (Exception e) {
									AppUtils.logException(e, "", "");
								}
							}
						}
					} else {
						// When external storage is not writable the local files are not checked
						// and playback streams from the URL.
						if (!AppState.getInstance().currentData.getAudioUrl()
								.equals("")
								&& !AppState.getInstance().currentData
										.getAudioUrl().equalsIgnoreCase("NA")
								&& !AppState.getInstance().currentData
										.getAudioUrl().equalsIgnoreCase("null")) {
							startAudioPlayback(AppState.getInstance()
									.currentData.getAudioUrl());
						} else if (!content.getAudioUrl().equals("")
								&& !content.getAudioUrl().equalsIgnoreCase("NA")
								&& !content.getAudioUrl().equalsIgnoreCase(
								"null")) {
							startAudioPlayback(content.getAudioUrl());
						} else if ("".equals("")) {
							Toast.makeText(
											this,
											getResources().getString(
													R.string.audio_not_available),
											Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on every return to the screen: re-reads cid, registers the receiver for all actions it
	 * handles, loads the cellular preference used by the download button, and then rebuilds the
	 * download progress bar and quiz counter from the DB.
	 */
	@Override
	protected void onResume() {
		loadCidInfo();
		this.readIntentExtras(this.getIntent());
		// Passes the current cid to AppConfig.setUserId; onStop clears it except for PDFs, and
		// onDestroy clears it for PDFs.
		AppConfig.setUserId(cid);
		IntentFilter filter = new IntentFilter();
		// Priority 1 applies to ordered broadcasts; the receiver is registered here so it only
		// listens while the screen is resumed or later.
		filter.setPriority(1);
		filter.addAction("Start_Download");
		filter.addAction("Stop_Download");
		filter.addAction("action_update_likes_views_on_list");
		filter.addAction("action_progress_update");
		filter.addAction("action.PLAY");
		filter.addAction("action.STOP");
		filter.addAction("action_delete_content");
		filter.addAction("action_no_delete_content");
		filter.addAction("Update_DownloadMAnager");
		filter.addAction("Refresh_Update_Also_Seen_Count");
		filter.addAction("finish_all_activities_close_app");
		filter.addAction("action_bookmark_successful");
		filter.addAction("action_bookmark_unsuccessful");
		filter.addAction("action_save_successfull");
		filter.addAction("action_save_unsuccessfull");
		filter.addAction("action_Delete_successfull");
		filter.addAction("action_Delete_unsuccessfull");
		filter.addAction("action_Pending_Submission_Successfull");
		filter.addAction("action_Pending_Submission_UnSuccessfull");
		AppUtils.registerReceiver(this, filter, downloadReceiver);
		AppUtils.initDataManager();

		pauseResumePrefs = getSharedPreferences(
				"pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);

		cellularPrefs = getSharedPreferences(
				"download_on_cellular_info_pref",
				Context.MODE_PRIVATE);

		super.onResume();
		if (this.content != null) {
			try {
				// getDownloadPercentage for cid decides the bar: a download record below 100 shows
				// progress, and anything else shows the download icon.
				int progress = DBManager.getInstance().getDownloadPercentage(cid);
				if (DBManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid") && progress != 100) {
					// Online with isVideoDownloaded true, the bar is redrawn from the DB through
					// refreshDownloadUi; otherwise refreshDownloadStatus(true) shows the stored
					// percentage as secondary progress.
					if (AppUtils.isOnline(this) && DBManager.getInstance().isVideoDownloaded(cid)) {
						if (DownloadQueueChecker.isQueued(cid) == false) {
							if (!DBManager.getInstance().isVideoDownloaded(cid)) {
								refreshDownloadStatus(false);
							} else {
								refreshDownloadUi();
							}
						} else {
							refreshDownloadUi();
						}
					} else {
						refreshDownloadStatus(true);
					}
					// A download that has not reported progress (0 or -1) still shows the top-bar
					// counter at "0%" in place of the download icon.
					if (topBarLayout != null && (progress == 0 || progress == -1)
							&& DBManager.getInstance().isVideoDownloaded(cid)) {
						topBarLayout.setVisibility(View.VISIBLE);
						topbarProgressText.setVisibility(View.VISIBLE);
						topbarProgressText.setText("0%");
						downloadIcon.setVisibility(View.GONE);
					}
				} else if (topBarLayout != null) {
					topBarLayout.setVisibility(View.GONE);
					topbarProgressText.setVisibility(View.GONE);
					downloadIcon.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}

		// Set by the recommend button; the exit animation plays once on return from the user list
		// and the flag is cleared.
		if (UserListActivity.isTablet) {
			overridePendingTransition(0, R.anim.page_navtoptobottom);
			UserListActivity.isTablet = false;
		}
		if (descriptionWebView != null) {
			descriptionWebView.resumeTimers();
		}

		// The quiz counter is refreshed here because attempts change after a quiz screen returns;
		// -1 and -2 hide it, more than 1 uses the plural string (3 gives "3"), and 1 or 0 use the
		// singular one.
		if (content != null && content.getType().equalsIgnoreCase("q")) {
			attemptNoText.setVisibility(View.VISIBLE);
			quizAttempts = DBManager.getInstance().getQuizAttemptCount(
					content.getCid());
			if (quizAttempts == -1 || quizAttempts == -2) {
				attemptNoText.setVisibility(View.GONE);
			} else if (quizAttempts > 1) {
				attemptNoText.setText(String.format(
						getResources().getString(
								R.string.quiz_attempts_remaining),
						"" + quizAttempts));
			} else {
				attemptNoText.setText(String.format(
						getResources().getString(
								R.string.quiz_attempt_remaining),
						"" + quizAttempts));
			}
		}
	}

	/**
	 * Rebinds before super.onStart when audio is playing in a running service, so the seekbar and
	 * play icon reconnect after the screen was stopped.
	 */
	@Override
	public void onStart() {
		if (AppState.getInstance().currentData.getType()
				.equalsIgnoreCase("audio")
				&& AppUtils.isServiceRunning(this, MediaPlayerService.class.getName())) {
			bindMediaService();
		}
		super.onStart();
	}

	/**
	 * The receiver is unregistered first and all handler callbacks are removed, which ends the
	 * seekbar refresh loop. The service is stopped only if it never got prepared, so audio that is
	 * already playing keeps running after the screen closes.
	 */
	@Override
	public void onDestroy() {
		AppUtils.unregisterReceiver(this, downloadReceiver);
		handler.removeCallbacksAndMessages(null);
		if (mediaService != null && !mediaService.prepared) {
			stopMediaService();
		}
		if (content.getType().equalsIgnoreCase("pdf")) {
			AppConfig.setUserId(null);
		}
		AppState.getInstance().isAutoPlay = false;
		super.onDestroy();
		if (descriptionWebView != null) {
			descriptionWebView.destroy();
		}
	}

	/**
	 * Leaves the screen: the list is told through Refresh_Update_Also_Seen_Count to refresh the
	 * row at listPosition, article, embed and "n" items send a watched event, and a changed like
	 * returns RESULT_OK with the likes count. finish runs even when one of those steps throws.
	 */
	private void closeScreen() {
		try {
			Bundle bundle = new Bundle();
			bundle.putInt("itemPosition", listPosition);
			bundle.putBoolean("addMeToList", true);
			AppUtils.sendLocalBroadcast("Refresh_Update_Also_Seen_Count", this, bundle);

			if (content != null && content.getType().equalsIgnoreCase("article") || content.getType().equalsIgnoreCase("embed") || content.getType().equalsIgnoreCase("n")) {
				WatchEventBuilder.getInstance();
				AppUtils.runJsonSyncTask(this, WatchEventBuilder.buildWatchedEvent(cid, content, openedInWebFlag, this, launchTimeMillis));
			}
			if (!likeAction.equalsIgnoreCase("")) {
				Intent intent = getIntent();
				intent.putExtra("listItemPos", "" + listPosition);
				intent.putExtra("likesCount", "" + AppState.getInstance().currentData.getLikes());
				setResult(RESULT_OK, intent);
			}
		} catch (Exception e) {
			AppUtils.writeLog(9087, "Error in closeActivity VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}

		finish();
	}

	/**
	 * Non-PDF items clear the AppConfig value set in onResume; position, uid and search flag are
	 * saved to the default preferences. Audio is unbound only when AppState.isPaused is false, so
	 * the bind is kept when that flag is set.
	 */
	@Override
	public void onStop() {
		if (!content.getType().equalsIgnoreCase("pdf")) {
			AppConfig.setUserId(null);
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("position", listPosition);
		edit.putString("uid", userId);
		edit.putBoolean("search", searchFlag);
		edit.commit();
		if ((AppState.getInstance().isPaused == false)
				&& (AppState.getInstance().currentData.getType()
						.equalsIgnoreCase("audio"))) {
			unbindMediaService();
		}
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}

	/**
	 * Restricts the content column to 70% of the display width, so a 2000-pixel-wide landscape
	 * display gives 1400 pixels.
	 */
	private void setHalfWidthLayout() {
		int width = (int) (this.getWindowManager().getDefaultDisplay().getWidth() * 0.7);
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Sizes and loads the header image and colours the side strips by type. Height is derived from
	 * width: 9/16 on phones and portrait tablets (1080 wide gives 607) and 4/16 on landscape
	 * tablets (1600 wide gives 400). An empty, "NA", "null" or "0" URL hides the whole video
	 * layout. Errors are swallowed.
	 */
	private void setupThumbnail(String url, String contentTypee) {
		try {
			((ProgressBar) findViewById(R.id.thumbnailprogress)).setVisibility(View.GONE);
			Display diapley = this.getWindowManager().getDefaultDisplay();
			new ImageLoader(this);
			int width = diapley.getWidth();
			int height = diapley.getHeight();
			if (getResources().getBoolean(R.bool.isTablet)) {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					height = (width * 4) / 16;
				} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					height = (width * 9) / 16;
				}
			} else {
				height = (width * 9) / 16;
			}

			if (contentTypee.equals("s")
					|| content.getType().equalsIgnoreCase("form")) {
				middleVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.survey_verticle_strip));
				bottomVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.survey_verticle_strip));
				topVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.survey_verticle_strip));
			} else if (contentTypee.equals("q")) {
				middleVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.quiz_verticle_strip));
				bottomVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.quiz_verticle_strip));
				topVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.quiz_verticle_strip));
			} else if (contentTypee.equals("p")) {
				middleVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.slide_deck_verticle_strip));
				bottomVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.slide_deck_verticle_strip));
				topVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.slide_deck_verticle_strip));
			} else if (contentTypee.equals("pdf")) {
				middleVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.pdf_verticle_strip));
				bottomVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.pdf_verticle_strip));
				topVerticalIcon.setBackgroundColor(getResources().getColor(
						R.color.pdf_verticle_strip));
			}

			// Web-style items show the download icon unless they are already saved, in which case
			// the delete icon set elsewhere is kept.
			if (content.getType().equalsIgnoreCase("wu")
					|| content.getType().equalsIgnoreCase("article")
					|| content.getType().equalsIgnoreCase("embed")) {
				AppUtils.logMessage("d", "inside set image", "type="
						+ content.getType());
				if (!fromSavedDownloads) {
					if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
						downloadIcon.setImageResource(R.drawable.download_white);
					} else {
						downloadIcon.setImageResource(R.drawable.downloads);
					}
				}
			}

			if (url.equals("") || url.equalsIgnoreCase("NA")
					|| url.equalsIgnoreCase("null") || url.equals("0")) {
				videoLayout.setVisibility(View.GONE);
			} else {
				videoLayout.setVisibility(View.VISIBLE);
				videoImageLayout.getLayoutParams().height = height;
				videoImageLayout.getLayoutParams().width = width;
				Glide.with(this).load(url)
						.placeholder(R.drawable.list_video_image_notloaded)
						.into(videoImage);
				videoImage.setAdjustViewBounds(true);
				videoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the current item's cid, list position, uid (defaulting to the DB user id for this
	 * device), flags, perish info and notification type from "cidInfoPref", and mirrors cid into
	 * AppState.lastTitle, which fetchLongJson sends as the cid.
	 */
	private void loadCidInfo() {
		try {
			SharedPreferences cidInfoPref = getSharedPreferences("cidInfoPref",
					Context.MODE_PRIVATE);
			cid = cidInfoPref.getString("cid", null);
			listPosition = cidInfoPref.getInt("position", -1);
			userId = cidInfoPref.getString("uid", DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext())));
			searchFlag = cidInfoPref.getBoolean("search", true);
			cascadeQuiz = cidInfoPref.getBoolean("isCascadeQuiz", false);
			perishInfo = cidInfoPref.getString("perishInfo", "");
			notificationType = cidInfoPref.getString("notificationType", "");
			AppState.getInstance().lastTitle = cid;
		} catch (Exception e) {
			AppUtils.writeLog(9087, "Error in getCidInfoFromPreferences() VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}
	}

	/**
	 * Reads the stored download percentage for cid and caches it in downloadProgress.
	 */
	private int fetchDownloadProgress() {
		downloadProgress = DBManager.getInstance().getDownloadPercentage(cid);
		return downloadProgress;
	}

	/**
	 * Applies a progress broadcast value to the bar. -1 leaves the labels unchanged; at 100
	 * updateDownloadStatus re-reads the DB and hides the bar unless the stored value is still
	 * 0–99, and the labels reset to "0%" for the next download.
	 */
	private void updateProgress(int progressnew) {
		downloadProgress = progressnew;
		progressBar.setProgress(progressnew);
		progressBar.setSecondaryProgress(0);
		if (progressnew != -1) {
			progressPercentageText.setText(progressnew + "%");
			topbarProgressText.setText(progressnew + "%");
		}
		if (progressnew == 100) {
			updateDownloadStatus();
			progressPercentageText.setText("0%");
			topbarProgressText.setText("0%");
		}
	}

	/**
	 * Shows the download bar with the stored percentage. With secondaryProgress the stored value
	 * becomes secondary progress, and primary is one less when paused (45 gives 44) or 0
	 * otherwise; without it the value is drawn as primary. Labels read "45% paused" when
	 * isVideoDownloaded is false, and -1 reads "queued" once 3 or more downloads are between 0 and
	 * 99, otherwise "initializing".
	 */
	final void refreshDownloadStatus(boolean secondaryProgress) {
		try {
			boolean paused = false;
			if (!DBManager.getInstance().isVideoDownloaded(cid)) {
				paused = true;
			}
			topBarLayout.setVisibility(View.VISIBLE);
			topbarProgressText.setVisibility(View.VISIBLE);
			downloadIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(100);
			downloadProgress = fetchDownloadProgress();
			if (secondaryProgress) {
				progressBar.setSecondaryProgress(downloadProgress);
				if (paused) {
					progressBar.setProgress(downloadProgress - 1);
				} else {
					progressBar.setProgress(0);
				}
			} else {
				progressBar.setProgress(downloadProgress);
				progressBar.setSecondaryProgress(0);
			}
			if (downloadProgress != -1) {
				if (paused) {
					progressPercentageText.setText(downloadProgress + "% paused");
					topbarProgressText.setText(downloadProgress + "%");
				} else {
					if (!DownloadQueueChecker.isQueued(cid)
							&& !DBManager.getInstance().isVideoDownloaded(cid)) {
						progressPercentageText.setText(downloadProgress + "% "
								+ getResources().getString(R.string.queued));
						return;
					}
					progressPercentageText.setText(downloadProgress + "%");
					topbarProgressText.setText(downloadProgress + "%");
				}
			} else if (countDownloadsInProgress() >= 3) {
				progressPercentageText.setText(getResources().getString(R.string.queued));
			} else {
				progressPercentageText.setText(getResources().getString(R.string.initializing_download));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Plays a path or URL through MediaPlayerService. If no service runs it starts one and binds:
	 * online any source works and http(s) sources show the buffering label; offline only paths
	 * inside the app's files dir play. With a service already running it only toggles. Errors are
	 * swallowed.
	 */
	private void startAudioPlayback(String audioPaath) {
		try {
			audioPath = audioPaath;
			if (!AppUtils.isServiceRunning(this, MediaPlayerService.class.getName())) {
				if (AppUtils.isOnline(this)) {
					if (audioPath.contains("http://")
							|| audioPath.contains("https://")) {
						bufferingText.setVisibility(View.VISIBLE);
					}
					startMediaService(audioPaath, "action.PLAY");
					bindMediaService();
				} else if (audioPath.contains(getFilesDir().toString())) {
					// Offline playback is only possible for files in internal storage
					startMediaService(audioPaath, "action.PLAY");
					bindMediaService();
				} else {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.internet_not_connected),
							Toast.LENGTH_LONG).show();
				}
			} else {
				toggleAudioPlayback();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The bind result arrives later in serviceConnection, which sets mediaService and
	 * serviceBound.
	 */
	private void bindMediaService() {
		Intent intent = new Intent(this, MediaPlayerService.class);
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * The service receives the action plus the path and the cid; serviceConnection later compares
	 * the service's contentId with this screen's cid.
	 */
	private void startMediaService(String path, String action) {
		Intent in = new Intent(this, MediaPlayerService.class);
		in.setAction(action);
		in.putExtra("path", path);
		in.putExtra("cid", cid);
		startService(in);
	}

	private void stopMediaService() {
		stopService(new Intent(this, MediaPlayerService.class));
	}

	private void unbindMediaService() {
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	/**
	 * Pauses a playing player and drops its foreground notification, or plays and, once the player
	 * reports playing, promotes the service to foreground. The notification reopens this activity
	 * with the cid in "activitytolaunch", which onCreate writes into preferences. Requires
	 * mediaService; a null service throws and is swallowed.
	 */
	private void toggleAudioPlayback() {
		try {
			if (mediaService.mediaPlayer.isPlaying()) {
				audioPlayIcon.setImageResource(R.drawable.inside_play);
				stopForegroundNotification();
				mediaService.pause();
			} else {
				if (audioPath != null
						&& (audioPath.contains("http://") || audioPath.contains("https://"))) {
					bufferingText.setVisibility(View.VISIBLE);
				}

				audioPlayIcon.setImageResource(R.drawable.audiopause);
				mediaService.play();
				if (mediaService.mediaPlayer.isPlaying()) {
					String contentId = cid;
					String contentTitle = AppState.getInstance().currentData
							.getTitle();
					String mediaPlaying = getResources().getString(
							R.string.mediaplaying);
					try {
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
						mBuilder.setContentTitle(contentTitle);
						mBuilder.setContentText(mediaPlaying);
						mBuilder.setAutoCancel(true);
						mBuilder.setTicker(getResources().getString(
								R.string.mediaplaying_alert)
								+ " "
								+ getResources().getString(
										org.apache.cordova.R.string.app_name));
						mBuilder.setLargeIcon(BitmapFactory.decodeResource(
								this.getResources(), org.apache.cordova.R.drawable.icon));
						// SDK 23 and above use notification_icon as the small icon, older versions
						// iconbw.
						if (AppUtils.getSdkVersion() >= 23) {
							mBuilder.setSmallIcon(R.drawable.notification_icon);
						} else {
							mBuilder.setSmallIcon(R.drawable.iconbw);
						}

						Intent intent = new Intent(this, VideoScreenActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						if (contentId != null) {
							intent.putExtra("activitytolaunch", contentId);
							intent.putExtra("content_type", "audio");
						}

						TaskStackBuilder pendingIntentBuilder = TaskStackBuilder.create(this);
						pendingIntentBuilder.addParentStack(VideoScreenActivity.class);
						pendingIntentBuilder.addNextIntent(intent);
						// The same value 24 is used as the PendingIntent request code and the
						// foreground notification id, so each start replaces the previous
						// notification.
						mBuilder.setContentIntent(pendingIntentBuilder.getPendingIntent(24, android.app.PendingIntent.FLAG_UPDATE_CURRENT));
						mediaService.startForeground(24, mBuilder.build());
					} catch (Exception e) {
					}
				}
				setupAudioSeekbar();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the seekbar maximum to the duration in milliseconds, sets the icon from the player
	 * state (forced to pause on a new request), installs the label formatter and starts the
	 * refresh loop.
	 */
	private void setupAudioSeekbar() {
		audioSeekBar.setMax(mediaService.mediaPlayer.getDuration());

		if (mediaService.mediaPlayer.isPlaying()) {
			audioPlayIcon.setImageResource(R.drawable.audiopause);
		} else {
			audioPlayIcon.setImageResource(R.drawable.inside_play);
		}
		if (AppState.getInstance().hasNewContent) {
			audioPlayIcon.setImageResource(R.drawable.audiopause);
		}
		audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				String length;
				// Only user drags seek; programmatic updates just refresh the labels. progress is
				// in milliseconds; 75000 shows "1:15", and 65000 shows "1:05".
				if (fromUser) {
					mediaService.seekTo(progress);
				}
				int s = progress / 1000 % 60;
				int m = progress / (1000 * 60) % 60;
				// The total duration label is filled once playback passes a nonzero second, which
				// also hides the buffering label; 185000 ms gives "3:05". Minutes wrap at 60, so
				// 3660000 ms reads "1:00".
				if (s > 0) {
					bufferingText.setVisibility(View.GONE);
					int sss = (mediaService.mediaPlayer.getDuration() / 1000) % 60;
					int mmm = mediaService.mediaPlayer.getDuration() / (60 * 1000) % 60;
					if (sss < 10) {
						length = mmm + ":0" + sss;
					} else {
						length = mmm + ":" + sss;
					}
					audioDurationText.setText(length);
				}
				if (s < 10) {
					length = m + ":0" + s;
				} else {
					length = m + ":" + s;
				}
				progressText.setText(length);
			}
		});

		scheduleSeekbarUpdate();
	}

	/**
	 * Stops the service's player and drops its foreground state, then resets the icon and seekbar
	 * through the views' own handlers, which also works when called from the receiver.
	 */
	private void stopAudioPlayback() {
		if (mediaService != null) {
			mediaService.stop();
			stopForegroundNotification();
		}
		audioPlayIcon.getHandler().post(new Runnable() {
			@Override
			public void run() {
				audioPlayIcon.setImageResource(R.drawable.inside_play);
			}
		});

		audioSeekBar.getHandler().post(new Runnable() {
			@Override
			public void run() {
				audioSeekBar.setProgress(0);
			}
		});
	}

	/**
	 * Moves the seekbar to the current position and posts the next check 500 ms later; the loop
	 * stops once the player is no longer playing. Removing the old runnable first keeps a single
	 * loop.
	 */
	private void scheduleSeekbarUpdate() {
		handler.removeCallbacks(seekbarUpdater);
		// A programmatic setProgress fires onProgressChanged with fromUser false, which refreshes
		// the time labels without seeking.
		audioSeekBar.setProgress(mediaService.mediaPlayer.getCurrentPosition());

		seekbarUpdater = new Runnable() {
			@Override
			public void run() {
				if (mediaService.mediaPlayer.isPlaying()) {
					scheduleSeekbarUpdate();
				}
			}
		};
		handler.postDelayed(seekbarUpdater, 500L);
	}

	/**
	 * Shows the download dialog only when the item is not yet in the saveToDownloads table. Play
	 * is disabled while it is open; the positive button sends the save request with the quality
	 * URL chosen in QualitySelector, and the negative button re-enables play. Errors are
	 * swallowed.
	 */
	private void showDownloadDialog(String message) {
		try {
			if (!DBManager.getInstance().recordExists(content.getCid(),
					"saveToDownloads", "_cid")) {
				setPlayEnabled(false);
				dialog = new Dialog(this, android.R.style.Theme_Dialog);
				dialog.setCancelable(false);
				dialog.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						0xFF000000);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				QualitySelector filterView = new QualitySelector(this, dialog,
						message, content);
				filterView.contentLayout = (RelativeLayout) ((LayoutInflater) filterView.videoActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.videofilter, null);
				filterView.qualityList = (ListView) filterView.contentLayout.findViewById(R.id.listView);
				// The quality list is shown only when a low-quality URL exists; video items hide
				// the message text.
				if (filterView.data != null && !filterView.data.getLow_url().equals("")) {
					filterView.qualityList.setVisibility(View.VISIBLE);
					filterView.qualityList.setAdapter(filterView.new QualityAdapter(filterView.videoActivity));
				} else {
					filterView.qualityList.setVisibility(View.GONE);
				}
				filterView.positiveButton = (Button) filterView.contentLayout.findViewById(R.id.type);
				filterView.negativeButton = (Button) filterView.contentLayout.findViewById(R.id.category);
				filterView.messageView = (TextView) filterView.contentLayout.findViewById(R.id.message);
				filterView.titleView = (TextView) filterView.contentLayout.findViewById(org.xwalk.core.R.id.title);
				if (filterView.data.getType().equalsIgnoreCase("v")) {
					filterView.messageView.setText("");
					filterView.messageView.setVisibility(View.GONE);
				} else {
					filterView.messageView.setText(filterView.message);
				}
				filterView.middleLayout = (RelativeLayout) filterView.contentLayout.findViewById(R.id.commentsLayout);
				filterView.topLayout = (RelativeLayout) filterView.contentLayout.findViewById(R.id.topBar);
				filterView.bottomLayout = (RelativeLayout) filterView.contentLayout.findViewById(R.id.closeSection);
				filterView.bottomLayout.setBackgroundResource(R.drawable.button_pressed);
				filterView.positiveButton.setTypeface(filterView.lightTypeface);
				filterView.messageView.setTypeface(filterView.lightTypeface);
				filterView.negativeButton.setTypeface(filterView.lightTypeface);
				filterView.titleView.setTypeface(filterView.regularTypeface);
				filterView.bottomLayout.setOnClickListener(filterView);
				dialog.setContentView(filterView.contentLayout);
				dialog.setTitle("Hey there");
				dialog.show();
				// onDismiss clears the dialog field once the dialog closes.
				dialog.setOnDismissListener(this);

				filterView.positiveButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String accessedJson = AppUtils.buildSaveToDbJson(
										VideoScreenActivity.this, cid, "KB");
								AppUtils.startFileDownload(
										VideoScreenActivity.this, "saveToDb",
										accessedJson, "ContentDownload.aspx",
										QualitySelector.currentVideoUrl);
								dialog.dismiss();
							}
						});

				filterView.negativeButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setPlayEnabled(true);
								dialog.dismiss();
							}
						});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Receives download, playback, save/delete and bookmark broadcasts.
	 */
	final class ActionReceiver extends BroadcastReceiver {
		/**
		 * Dispatches on the broadcast action; each branch updates views, DB rows or playback for
		 * the current cid, and any exception in a handler is swallowed. UI changes from later
		 * branches are posted to the handler or run on the UI thread.
		 */
		@Override
		public void onReceive(Context context, final Intent intent) {
			try {
				if (intent.getAction().equals("Start_Download")) {
					refreshDownloadUi();
				} else if (intent.getAction().equals("action_progress_update")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateProgress(intent.getExtras().getBundle("bundle")
									.getInt("action_progress_update"));
						}
					});
				} else if (intent.getAction().equals("Stop_Download")) {
					updateDownloadStatus();
				} else if (intent.getAction()
						.equals("action_update_likes_views_on_list")) {
					// The DB favourite flag, already updated by the like click, decides whether
					// currentData's like count goes up or down by one; 10 likes become 11 after a
					// like.
					try {
						if (DBManager.getInstance().isBookmarkFav(content.getCid())) {
							AppState.getInstance().currentData
									.setLikes(AppState.getInstance()
											.currentData.getLikes() + 1L);
							content.setFav(true);
							handler.post(new Runnable() {
								@Override
								public void run() {
									likeIcon.setImageResource(R.drawable.like_filled_red);
								}
							});
						} else if (!DBManager.getInstance().isBookmarkFav(content.getCid())) {
							AppState.getInstance()
									.currentData
									.setLikes(AppState.getInstance()
											.currentData.getLikes() - 1L);
							content.setFav(false);
							handler.post(new Runnable() {
								@Override
								public void run() {
									if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
										likeIcon.setImageResource(R.drawable.like_white);
									} else {
										likeIcon.setImageResource(R.drawable.detail_likes);
									}
								}
							});
						}
					} catch (Exception e) {
					}
				} else if (intent.getAction().equals("action.PLAY")) {
					toggleAudioPlayback();
				} else if (intent.getAction().equals("action.STOP")) {
					stopAudioPlayback();
				} else if (intent.getAction().equals("action_delete_content")) {
					// A delete confirmation only acts when VideoPlayerScreen.deleteContentPending
					// is set: the encryption status for cid is reset, the delete request is sent
					// and the flag is cleared.
					if (VideoPlayerScreen.deleteContentPending) {
						clearEncryptionStatus();
						String accessedJson = AppUtils.buildDeleteContentJson(
								VideoScreenActivity.this, cid);
						AppUtils.launchContent(VideoScreenActivity.this,
								"downloadContentDelete", accessedJson,
								"ContentDownload.aspx");
						VideoPlayerScreen.deleteContentPending = false;
					}
				} else if (intent.getAction().equals("action_no_delete_content")) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
								downloadIcon
										.setImageResource(R.drawable.delete_white);
							} else {
								downloadIcon
										.setImageResource(R.drawable.delete);
							}
						}
					});
				} else if (intent.getAction().equals("action_Delete_successfull")) {
					// A confirmed delete removes the saved-downloads mark and the "data" row for
					// the deleted cid and tells the download manager, then switches the icon back
					// to download.
					String cidToDelete = intent.getExtras().getBundle("bundle").getString("cidToDelete");

					DBManager.getInstance().markSavedToDownloadsRemoved(cidToDelete);
					DBManager.getInstance().deleteRecordAndVideo(cidToDelete, "data", "_cid");
					Bundle bundle = new Bundle();
					bundle.putString("cidToDelete", cidToDelete);
					AppUtils.sendLocalBroadcast(
							"Update_DownloadMAnager_after_delete_content",
							VideoScreenActivity.this, bundle);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
								downloadIcon.setImageResource(R.drawable.download_white);
							} else {
								downloadIcon.setImageResource(R.drawable.downloads);
							}
						}
					});
					// The delete path always ends with fromSavedDownloads false, so the next
					// download click starts a new save.
					lastAction = "switchedFromDelete";
					if (lastAction.equalsIgnoreCase("switchedFromDelete")) {
						fromSavedDownloads = false;
					} else {
						fromSavedDownloads = true;
					}
					// Media items also lose their file through DownloadManagerView, hide the
					// progress bar, and stop a service that is playing the deleted cid.
					if (content.getType().equalsIgnoreCase("v")
							|| content.getType().equalsIgnoreCase("audio")
							|| content.getType().equalsIgnoreCase("pdf")) {
						SharedPreferences cidInfoForDownloadBox = getSharedPreferences(
								"cidInfoPref", Context.MODE_PRIVATE);
						DownloadManagerView downloadBox = new DownloadManagerView(
								VideoScreenActivity.this, cidInfoForDownloadBox);
						downloadBox.removeDownload(content, false);

						topBarLayout.setVisibility(View.GONE);
						topbarProgressText.setVisibility(View.GONE);
						downloadIcon.setVisibility(View.VISIBLE);
						try {
							if (mediaService != null
									&& mediaService.contentId.equalsIgnoreCase(cidToDelete)) {
								if (mediaService.mediaPlayer.isPlaying()) {
									stopAudioPlayback();
								}
								unbindMediaService();
								stopMediaService();
							}
						} catch (Exception e) {
						}
					}
				} else if (intent.getAction().equals("action_Delete_unsuccessfull")) {
					showToast("Problem in deleting. Content not deleted");
				} else if (!intent.getAction().equals("action_delete_content")) {
					// A successful save inserts the item into saveToDownloads with the current
					// time. When no download record exists, media with a URL gets a pending entry
					// ("-1", "true", URL) and other non-audio, non-video items get a complete one
					// ("100", "false"), so an article counts as downloaded at once.
					if (intent.getAction().equals("action_save_successfull")) {
						downloadStatus = 0L;
						downloadFlag = 1L;
						Bundle tmpBundle = intent.getExtras().getBundle("bundle");
						String urlToDownload = tmpBundle.getString("urlToDownload");
						tmpBundle.getString("cidToDelete");

						content.setContent_downloaddate(AppUtils.formatDate(
								new Date(), "yyyy-MM-dd HH:mm:ss"));
						DBManager.getInstance().insertSaveToDownloads(
								AppState.getInstance().lastTitle, content,
								downloadStatus, downloadFlag);

						if (DBManager.getInstance().recordExists(cid,
								"video_downloading_table", "_videocid") == false) {
							if (!content.getContentUrl().equals("")
									&& !content.getContentUrl().equalsIgnoreCase(
											"NA")
									&& (content.getType().equalsIgnoreCase("audio")
											|| content.getType()
													.equalsIgnoreCase("v") || content
											.getType().equalsIgnoreCase("pdf"))) {
								DBManager.getInstance().saveVideoDownloadEntry(
										content.getCid(), "-1", "true",
										content.getContentUrl());
							} else if ((!content.getType().equalsIgnoreCase(
									"audio") && !content.getType().equalsIgnoreCase(
									"v"))) {
								DBManager.getInstance().saveVideoDownloadEntry(
										content.getCid(), "100", "false", "");
							}
							DBManager.getInstance().saveData(content);
						}

						if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
							downloadIcon.setImageResource(R.drawable.delete_white);
						} else {
							downloadIcon.setImageResource(R.drawable.delete);
						}
						lastAction = "switchedFromDownloads";
						if (!content.getType().equals("v")
								&& !content.getType().equals("audio")
								&& downloadRequested) {
							AppUtils.logMessage("e", "PDF Testing", "Check for sync");
							AppUtils.handleNotification(VideoScreenActivity.this,
									getResources().getString(R.string.saved_title),
									getResources().getString(R.string.saved_message), 11, 0, false, "");
						}
						// lastAction was just set to "switchedFromDownloads", so
						// fromSavedDownloads becomes true and the button acts as delete from now
						// on.
						if (lastAction.equalsIgnoreCase("switchedFromDelete")) {
							fromSavedDownloads = false;
						} else {
							fromSavedDownloads = true;
						}
						DBManager.getInstance().markSavedToDownloads(AppState.getInstance().lastTitle);
						// Audio and PDF files start downloading here, from the stored percentage,
						// once the server returned a non-blank URL; offline only shows the
						// no-connectivity notice.
						if ((content.getType().equalsIgnoreCase("audio") || content
								.getType().equalsIgnoreCase("pdf"))
								&& urlToDownload != null
								&& !urlToDownload.equals("")
								&& !urlToDownload.equals(" ")) {
							if (AppUtils.isOnline(VideoScreenActivity.this)) {
								if (DBManager.getInstance().recordExists(
										cid, "video_downloading_table", "_videocid") == false) {
									DBManager.getInstance().saveVideoDownloadEntry(
											cid, "-1", "true", urlToDownload);
								}
								if (AppUtils.isOnline(VideoScreenActivity.this)) {
									new DownloadStarter(VideoScreenActivity.this).start(
											VideoScreenActivity.this,
											cid,
											DBManager.getInstance().getDownloadPercentage(cid),
											urlToDownload,
											content,
											2);
								}
								refreshDownloadStatus(false);
							} else {
								AppUtils.handleNotification(
										VideoScreenActivity.this,
										getResources().getString(
												R.string.systemmessage),
										getResources().getString(
												R.string.no_connectivity), 11,
										0, false, "");
							}
						}

						// Cleared so a later save from another path does not show the "saved"
						// notice.
						downloadRequested = false;
					} else if (intent.getAction().equals("action_save_unsuccessfull")) {
						showToast("Problem in saving. Content not saved");
					} else if (intent.getAction().equals("action_Pending_Submission_Successfull")) {
						Bundle tmpBundle = intent.getExtras().getBundle("bundle");
						tmpBundle.getString("cidToDelete");
						tmpBundle.getString("urlToDownload");
						handler.post(new Runnable() {
							@Override
							public void run() {
								submittingFormOverlay.setVisibility(View.GONE);
								String header, description;
								if (!AppState.getInstance().currentData
										.getThankYouContentVo().getTitle().equals("")
										&& !AppState.getInstance().currentData
												.getThankYouContentVo().getTitle().equals("null")) {
									header = AppUtils.decodeUnicodeEscapes(AppState
											.getInstance().currentData
											.getThankYouContentVo().getTitle());
								} else {
									header = getResources().getString(
											R.string.systemmessage);
								}
								if (!AppState.getInstance().currentData
										.getThankYouContentVo().getText().equals("")
										&& !AppState.getInstance().currentData
												.getThankYouContentVo().getText().equals("null")) {
									description = AppUtils.decodeUnicodeEscapes(AppState
											.getInstance().currentData
											.getThankYouContentVo().getText());
								} else {
									description = getResources()
											.getString(R.string.thankyou_page_text);
								}
								AppUtils.handleNotification(
										VideoScreenActivity.this,
										header,
										description,
										11, 0, false, "");
							}
						});
					} else if (intent.getAction().equals("action_Pending_Submission_UnSuccessfull")) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								submittingFormOverlay.setVisibility(View.GONE);
							}
						});
					} else if (intent.getAction().equals("finish_all_activities_close_app")) {
						finish();
					}
				}

				// itemPosition -1 marks a bookmark request from this screen
				if (intent.getAction().equals("action_bookmark_unsuccessful")
						&& intent.getExtras().getBundle("bundle").getInt("itemPosition") == -1) {
					// Undoes the bookmark toggle from onClick by flipping the DB flag, icon and
					// content flag to the opposite of the stored state.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (DBManager.getInstance().isBookmarked(cid)) {
								DBManager.getInstance().saveBookmark(cid, 0);
								if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
									bookmarkIcon
											.setImageResource(R.drawable.bookmark_white);
								} else {
									bookmarkIcon
											.setImageResource(R.drawable.list_bookmark);
								}
								content.setBookMarked(false);
							} else {
								DBManager.getInstance().saveBookmark(cid, 1);
								bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
								content.setBookMarked(true);
							}
						}
					});
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears the field set by showDownloadDialog when the dialog closes.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		this.dialog = null;
	}

	/**
	 * On rotation the progress bar becomes the display width divided by 2.1 (1080 gives 514), the
	 * header image is resized for the new orientation, and the content column is narrowed in
	 * landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int width = (int) (this.getWindowManager().getDefaultDisplay()
				.getWidth() / 2.1);
		progressBar.getLayoutParams().width = width;
		setupThumbnail(content.getThumburl(), content.getType());
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setHalfWidthLayout();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Redraws the bar from the DB as primary progress and then applies the same value through
	 * updateProgress.
	 */
	public final void refreshDownloadUi() {
		refreshDownloadStatus(false);
		updateProgress(fetchDownloadProgress());
	}

	/**
	 * A stored value of 0–99 shows as secondary progress; -1, 100 and above hide the bar and show
	 * the download icon again.
	 */
	public final void updateDownloadStatus() {
		downloadProgress = DBManager.getInstance().getDownloadPercentage(cid);
		if (downloadProgress >= 0 && downloadProgress < 100) {
			progressBar.setProgress(0);
			progressBar.setSecondaryProgress(downloadProgress);
		} else {
			topBarLayout.setVisibility(View.GONE);
			topbarProgressText.setVisibility(View.GONE);
			downloadIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns null when the text is not valid JSON, which buildDataVo turns into an empty DataVO.
	 */
	public static JSONObject parseResponse(String response) {
		JSONObject oJsonObject = null;
		try {
			oJsonObject = new JSONObject(response);
		} catch (JSONException e) {
			AppUtils.logException(e, "", "");
		}
		return oJsonObject;
	}

	/**
	 * Parses the long JSON into a DataVO through the server client, using the JSON's own "cid"
	 * rather than the field; a null object gives an empty DataVO.
	 */
	public final DataVO buildDataVo(JSONObject oJsonObject)
			throws JSONException {
		DataVO myDataVo = new DataVO();
		if (oJsonObject != null) {
			String cid = oJsonObject.optString("cid");
			myDataVo = apiClient.parseContentVO(AppState.getInstance().contentInfo.getMap(), oJsonObject, cid, false,
					"", "");
		}
		return myDataVo;
	}

	/**
	 * Switches on the result code: 5 finishes, 11 from the comments screen (request 20) updates
	 * the comment count, 15 opens the download prompt, 16 restarts the survey, and 200 closes the
	 * screen. A return from the direct web screen (request 102) closes it whatever the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		switch (resultCode) {
		case 5:
			finish();
			break;
		case 11:
			if (requestCode == 20 && i != null) {
				final int commentCount = i.getExtras().getInt(
						"commentsCount");
				i.getExtras().getInt("likesCount");

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						content.setComments(commentCount);
						// One comment uses the singular label, more than one the plural; 0 leaves
						// the previous text in place.
						if (commentCount == 1) {
							commentsText.setText(commentCount
									+ " "
									+ getResources().getString(
											R.string.CommentDialog_comment));
						} else if (commentCount > 0) {
							commentsText.setText(commentCount
									+ " "
									+ getResources().getString(
											R.string.CommentsDialog_comments));
						}
					}
				});
			}
			break;
		case 15:
			notifyDownloadRequired();
			break;
		case 16:
			startSurvey();
			break;
		case 200:
			closeScreen();
			break;
		default:
			break;
		}
		if (requestCode == 102) {
			closeScreen();
		}

		super.onActivityResult(requestCode, resultCode, i);
	}

	/**
	 * Counts saved video cids whose stored percentage is 0–99; stored values 45, 100 and -1 give
	 * 1.
	 */
	private static int countDownloadsInProgress() {
		int progvids = 0;
		ArrayList<String> videoList = DBManager.getInstance().getVideoCids();
		for (int j = 0; j < videoList.size(); j++) {
			String cidd = videoList.get(j);
			int isDownloadInProgress = DBManager.getInstance().getDownloadPercentage(cidd);
			if (isDownloadInProgress >= 0 && isDownloadInProgress < 100) {
				progvids++;
			}
		}
		return progvids;
	}

	/**
	 * Requires a bound service.
	 */
	private void stopForegroundNotification() {
		mediaService.stopForeground(true);
	}

	@Override
	public void onFileDownloadCancel() {
	}

	/**
	 * The download listener callbacks redraw the bar from the DB; cancel does nothing.
	 */
	@Override
	public void onFileDownloadStarted() {
		refreshDownloadUi();
	}

	/**
	 * After any download completes the bar is refreshed and the encryption status for this.cid is
	 * reset. A PDF is then encrypted on the primary pool, but only while this screen is on top.
	 * The status read back is 0 because clearEncryptionStatus just wrote 0 under the same key. The
	 * callback's cid parameter shadows the field and is the one given to the task.
	 */
	@Override
	public void onFileDownloadComplete(Integer b, Context c, String cid) {
		updateDownloadStatus();
		clearEncryptionStatus();
		if (content.getType().equalsIgnoreCase("pdf")
				&& AppUtils.getTopActivityClassName(getApplicationContext()).equals(getClass().getName())) {
			canEmail = content.isCan_email();
			AppUtils.logMessage("e", "PDF", "Doing encrption");
			boolean finalCanEmail = canEmail;
			DataVO currentContent = content;
			encryptionStatusPrefs = getSharedPreferences(
					"file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
			int encryptionStatus = encryptionStatusPrefs.getInt(this.cid, 0);
			PdfEncryptTask pdfEncryptionRunnable = new PdfEncryptTask(
					finalCanEmail, cid, currentContent, this,
					encryptionStatus, "bi");
			ThreadPools.getInstance().primaryPool.execute(pdfEncryptionRunnable);
		}
	}

	public final void setPlayEnabled(boolean state) {
		playIcon.setEnabled(state);
	}

	/**
	 * Image-style layouts show the pager in place of the header image, hide the web button and
	 * up-next bar, use a black top bar and a single-height bottom bar. The play section is hidden
	 * for every type passed in.
	 */
	private void setupIgLayout() {
		if (content.getType().equalsIgnoreCase("ig")) {
			pagerContainer.setVisibility(View.VISIBLE);
			videoLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			videoImage.setVisibility(View.GONE);
			viewOnWebSection.setVisibility(View.GONE);
			topBar.setBackgroundColor(Color.BLACK);
			bottomBarButtonSection.getLayoutParams().height = barHeight;
			youMightLayout.setVisibility(View.GONE);
		} else {
			viewPager.setVisibility(View.GONE);
		}
		playButtonSection.setVisibility(View.GONE);
	}

	/**
	 * Opens the page screen for the item's type with request code 200, whose result closes this
	 * screen. currentData is set before the screen starts so it reads this item; the DB row is
	 * updated and a refresh_view broadcast is sent. A quiz starts only with attempts left or an
	 * unknown count (-1, -2).
	 */
	private void startSurvey() {
		try {
			if (content.getType().equalsIgnoreCase("s")) {
				Intent i = new Intent(this, QuizPagesActivity.class);
				i.putExtra("position", listPosition);
				i.putExtra("uid", userId);
				i.putExtra("isCascadeQuiz", cascadeQuiz);
				overridePendingTransition(R.anim.page_navbottomtotop,
						R.anim.fade_in);
				AppState.getInstance().currentData = content;
				startActivityForResult(i, 200);
				DBManager.getInstance().updateData(cid, content);
				AppUtils.sendLocalBroadcast("refresh_view", this, null);
			} else if (content.getType().equalsIgnoreCase("p")) {
				Intent i = new Intent(this, SlideDeckPagesActivity.class);
				i.putExtra("position", listPosition);
				i.putExtra("uid", userId);
				i.putExtra("isCascadeQuiz", cascadeQuiz);
				overridePendingTransition(R.anim.page_navbottomtotop,
						R.anim.fade_in);
				AppState.getInstance().currentData = content;
				startActivityForResult(i, 200);
				DBManager.getInstance().updateData(cid, content);
				AppUtils.sendLocalBroadcast("refresh_view", this, null);
			} else if (content.getType().equalsIgnoreCase("form")) {
				Intent i = new Intent(this, FormBuilderPagesActivity.class);
				i.putExtra("position", listPosition);
				i.putExtra("uid", userId);
				i.putExtra("isCascadeQuiz", cascadeQuiz);
				overridePendingTransition(R.anim.page_navbottomtotop,
						R.anim.fade_in);
				AppState.getInstance().currentData = content;
				startActivityForResult(i, 200);
				DBManager.getInstance().updateData(cid, content);
				AppUtils.sendLocalBroadcast("refresh_view", this, null);
			} else if (content.getType().equalsIgnoreCase("pdf")) {
				Intent i = new Intent(this, PdfViewerScreen.class);
				i.putExtra("position", listPosition);
				i.putExtra("uid", userId);
				i.putExtra("isCascadeQuiz", cascadeQuiz);
				overridePendingTransition(R.anim.page_navbottomtotop,
						R.anim.fade_in);
				AppState.getInstance().currentData = content;
				startActivityForResult(i, 200);
				DBManager.getInstance().updateData(cid, content);
				AppUtils.sendLocalBroadcast("refresh_view", this, null);
			} else if (content.getType().equalsIgnoreCase("q")) {
				if (quizAttempts > 0 || quizAttempts == -1
						|| quizAttempts == -2) {
					Intent i = new Intent(this, QuizPagesActivity.class);
					i.putExtra("position", listPosition);
					i.putExtra("uid", userId);
					i.putExtra("isCascadeQuiz", cascadeQuiz);
					overridePendingTransition(R.anim.page_navbottomtotop,
							R.anim.fade_in);
					AppState.getInstance().currentData = content;
					startActivityForResult(i, 200);
					DBManager.getInstance().updateData(cid, content);
					AppUtils.sendLocalBroadcast("refresh_view", this, null);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills every view from loadedContent. It also replaces content, AppState.currentData and cid,
	 * so callers must have set loadedContent first. The like and bookmark icons follow the DB
	 * flags rather than the JSON.
	 */
	private void populateContent() {
		content = loadedContent;
		AppState.getInstance().currentData = content;
		AppUtils.logMessage("d", "title of datavo ", "=" + content.getTitle());
		if (content != null) {
			cid = content.getCid();
			AppUtils.logMessage("d", "inside set values", "values setting start");
			if (DBManager.getInstance().isBookmarkFav(content.getCid())) {
				AppUtils.logMessage("d", "inside set values", "is data vo fav=" + content.isFav());
				likeIcon.setImageResource(R.drawable.like_filled_red);
				content.setFav(true);
			} else {
				AppUtils.logMessage("d", "inside set values", "is data vo fav=" + content.isFav());
				if (appVO.getHeader_style()
						.equalsIgnoreCase("DARK")) {
					likeIcon.setImageResource(R.drawable.like_white);
				} else {
					likeIcon.setImageResource(R.drawable.detail_likes);
				}
				content.setFav(false);
			}

			if (DBManager.getInstance().isBookmarked(content.getCid())) {
				bookmarkIcon
						.setImageResource(R.drawable.bookmark_filled_blue);
				content.setBookMarked(true);
			} else {
				if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
					bookmarkIcon.setImageResource(R.drawable.bookmark_white);
				} else {
					bookmarkIcon.setImageResource(R.drawable.list_bookmark);
				}
				content.setBookMarked(false);
			}

			String str = AppUtils.decodeUnicodeEscapes(content
					.getTitle());
			titleEdit.setText(str);

			// Video and audio show the play section and "<time> mins"; web-style items also show
			// the time-ago text, preferring currentData's precomputed value over one derived from
			// the modify date.
			if (content.getType().equalsIgnoreCase("v")
					|| content.getType().equalsIgnoreCase("audio")) {
				playButtonSection.setVisibility(View.VISIBLE);
				durationText.setText(content.getTime() + " "
						+ getResources().getString(R.string.mins));
			}
			if (content.getType().equalsIgnoreCase("wu")
					|| content.getType().equalsIgnoreCase("article")
					|| content.getType().equalsIgnoreCase("embed")) {
				if (AppState.getInstance().currentData.getTimeAgo().equals("")) {
					hoursAgoText.setText(AppUtils.getTimeAgo(this,
							content.getModify_date()));
				} else {
					hoursAgoText.setText(AppState.getInstance().currentData
							.getTimeAgo());
				}
				AppUtils.logMessage("d", "inside set values", "setting speaker");
				if (!content.getTime().equalsIgnoreCase("null")) {
					durationText.setText(content.getTime() + " "
							+ getResources().getString(R.string.mins));
				} else {
					durationText.setText("");
				}
				if (content.getType().equalsIgnoreCase("article")) {
					playIcon.setVisibility(View.GONE);
				} else if (content.getType().equalsIgnoreCase("embed")) {
					playButtonSection.setVisibility(View.VISIBLE);
					playIcon.setVisibility(View.VISIBLE);
				}
				openInWebSection.setVisibility(View.VISIBLE);
			} else {
				if (AppState.getInstance().currentData.getTimeAgo().equals("")) {
					hoursAgoText.setText(AppUtils.getTimeAgo(this,
							content.getModify_date()));
				} else {
					hoursAgoText.setText(AppState.getInstance().currentData
							.getTimeAgo());
				}
			}

			// createWebview ends true only when the item has neither plain info text nor HTML
			// text.
			boolean createWebview;
			String descriptionContent = AppUtils.decodeUnicodeEscapes(content
					.getInfo());
			if (!(descriptionContent == null || descriptionContent
					.equalsIgnoreCase("NA")
					|| descriptionContent.equalsIgnoreCase("") || descriptionContent
						.equalsIgnoreCase("null"))) {
				descriptionText.setText(descriptionContent);
				createWebview = false;
			} else {
				descriptionText.setText("");
				createWebview = true;
			}
			// HTML text replaces the plain description: it is wrapped with the bundled font
			// stylesheet, <em> tags become <b>, and it loads with JavaScript on; LinkWebViewClient
			// routes taps on tel: and http: links.
			if (!(content.getHtml_text() == null
					|| content.getHtml_text().equals("null")
					|| content.getHtml_text().equals("") || content
						.getHtml_text().equalsIgnoreCase("NA"))) {
				descriptionText.setVisibility(View.GONE);
				descriptionWebView.setVisibility(View.VISIBLE);

				descriptionWebView
						.setWebViewClient(new LinkWebViewClient());
				String old = content.getHtml_text();
				old = "<html>" + "<body>" + "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />" + old + "</body></html>";

				String webcss = "<head><style>@font-face {font-family: 'verdana';src: url('file:///"
						+ getFilesDir().getAbsolutePath()
						+ "/roboto_light.ttf');}body {font-family: 'verdana';}</style></head>";
				old = old.replaceAll("<em>", "<b>");
				old = old.replaceAll("</em>", "</b>");

				descriptionWebView.getSettings().setJavaScriptEnabled(true);
				descriptionWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				descriptionWebView.getSettings().setUseWideViewPort(false);
				descriptionWebView.getSettings().setSupportZoom(false);
				descriptionWebView.loadDataWithBaseURL("http://nada", old,
						"text/html", "utf-8", "");
				createWebview = false;
			}
			// Embed items always hide the view-on-web button; articles hide it when a description
			// was set and show it when there is none.
			if (!createWebview && content.getType().equalsIgnoreCase("article")
					|| content.getType().equalsIgnoreCase("embed")) {
				viewOnWebSection.setVisibility(View.GONE);
			} else if (content.getType().equalsIgnoreCase("article")
					|| content.getType().equalsIgnoreCase("embed")) {
				viewOnWebSection.setVisibility(View.VISIBLE);
			}
			if (content.getType().equalsIgnoreCase("audio")) {
				videoLayout.setVisibility(View.GONE);
				audioLayout.setVisibility(View.VISIBLE);
			}

			if (!content.getArticle_source().equals("")) {
				srcUrlText.setText(content.getArticle_source());
				srcUrlSection.setVisibility(View.VISIBLE);
			} else {
				srcUrlSection.setVisibility(View.GONE);
			}

			thumbnailTitle.setText(content.getCategory());
			if (!perishInfo.equals("")) {
				perishInfoText.setText(perishInfo);
			}
			if (content.getType().equalsIgnoreCase("s")) {
				questionText.setText(content.getTime() + " "
						+ getResources().getString(R.string.no_of_question)
						+ " - "
						+ getResources().getString(R.string.start_survey));
			} else if (content.getType().equalsIgnoreCase("form")) {
				questionText.setText(content.getTime() + " "
						+ getResources().getString(R.string.no_of_question)
						+ " - " + getResources().getString(R.string.start));
			} else if (content.getType().equalsIgnoreCase("q")) {
				questionText.setText(content.getTime() + " "
						+ getResources().getString(R.string.no_of_question)
						+ " - "
						+ getResources().getString(R.string.start_quiz));
				attemptNoText.setVisibility(View.VISIBLE);
				quizAttempts = DBManager.getInstance().getQuizAttemptCount(
						content.getCid());
				if (quizAttempts == -1 || quizAttempts == -2) {
					attemptNoText.setVisibility(View.GONE);
				} else if (quizAttempts > 1) {
					attemptNoText.setText(String.format(getResources()
							.getString(R.string.quiz_attempts_remaining), ""
							+ quizAttempts));
				} else {
					attemptNoText.setText(String.format(getResources()
							.getString(R.string.quiz_attempt_remaining), ""
							+ quizAttempts));
				}
			} else if (content.getType().equalsIgnoreCase("p")) {
				// A single slide uses the singular label, any other count the plural.
				if (content.get_slideList().size() == 1) {
					questionText.setText(content.get_slideList().size() + " "
							+ getResources().getString(R.string.slide) + " - "
							+ getResources().getString(R.string.start_slideck));
				} else {
					questionText.setText(content.get_slideList().size() + " "
							+ getResources().getString(R.string.slides) + " - "
							+ getResources().getString(R.string.start_slideck));
				}
			} else if (content.getType().equalsIgnoreCase("pdf")) {
				questionText.setText(getResources()
						.getString(R.string.start_pdf));
			}

			try {
				// A URL ending in ".pdf" relabels the web button as the PDF-compatible view; a URL
				// without "." throws inside the try and is ignored.
				if (!content.getContentUrl().equals("")
						&& !content.getContentUrl()
								.equalsIgnoreCase("NA")
						&& content
								.getContentUrl()
								.substring(
										content.getContentUrl().lastIndexOf(
												"."),
										content.getContentUrl().length())
								.equalsIgnoreCase(".pdf")) {
					viewOnWebText.setText(getResources().getString(
							R.string.View_pdf_compatible));
				}
			} catch (Exception e) {
			}

			if (content.getComments() == 1) {
				commentsText.setText(content.getComments() + " "
						+ getResources().getString(R.string.CommentDialog_comment));
			} else if (content.getComments() > 0) {
				commentsText.setText(content.getComments() + " "
						+ getResources().getString(R.string.CommentsDialog_comments));
			}

			// Survey, form, quiz, deck, PDF and audio items pass an empty URL, which hides the
			// header image and leaves only the strip colours; "wu" items show an image only for
			// video and article subtypes.
			if (content.getType().equalsIgnoreCase("article")) {
				setupThumbnail(content.getThumburl(), content.getType());
				setupIgLayout();
			} else if (content.getType().equalsIgnoreCase("embed")) {
				setupThumbnail(content.getThumburl(), content.getType());
			} else if (content.getType().equalsIgnoreCase("v")) {
				setupThumbnail(content.getThumburl(), content.getType());
			} else if (content.getType().equalsIgnoreCase("n")) {
				setupThumbnail(content.getThumburl(), content.getType());
				setupIgLayout();
			} else if (content.getType().equalsIgnoreCase("s")
					|| content.getType().equalsIgnoreCase("form")) {
				setupThumbnail("", content.getType());
				surveySection.setVisibility(View.VISIBLE);
			} else if (content.getType().equalsIgnoreCase("q")) {
				setupThumbnail("", content.getType());
				surveySection.setVisibility(View.VISIBLE);
			} else if (content.getType().equalsIgnoreCase("p")) {
				setupThumbnail("", content.getType());
				surveySection.setVisibility(View.VISIBLE);
				slides = content.get_slideList();
				if (slides.size() > 1) {
					durationText.setText(slides.size() + " "
							+ getResources().getString(R.string.slides) + " ");
				} else if (slides.size() == 1) {
					durationText.setText(slides.size() + " "
							+ getResources().getString(R.string.slide) + " ");
				}
			} else if (content.getType().equalsIgnoreCase("pdf")) {
				setupThumbnail("", content.getType());
				surveySection.setVisibility(View.VISIBLE);
			} else if (content.getType().equalsIgnoreCase("wu")) {
				if (content.getSubType().equalsIgnoreCase("video")) {
					setupThumbnail(content.getThumburl(), content.getType());
				} else if (content.getSubType().equalsIgnoreCase("article")) {
					setupThumbnail(content.getThumburl(), content.getType());
					setupIgLayout();
				}
			} else if (content.getType().equalsIgnoreCase("audio")) {
				setupThumbnail("", content.getType());
			} else if (content.getType().equalsIgnoreCase("ig")) {
				setupIgLayout();
				Intent i = new Intent(VideoScreenActivity.this, ImageGalleryViewPager.class);
				AppState.getInstance().currentData = content;
				i.putExtra("position", listPosition);
				i.putExtra("uid", userId);
				i.putExtra("search", false);
				i.putExtra("isCascadeQuiz", cascadeQuiz);
				i.putExtra("perishInfo", "");
				i.putExtra("cid", cid);
				i.putExtra("callFromSavedDownloads", fromSavedDownloads);
				i.putExtra("callFromCache", fromCache);
				startActivity(i);
				finish();
			} else {
				content.getThumburl();
				((ProgressBar) findViewById(R.id.thumbnailprogress)).setVisibility(View.GONE);
			}

			downloadProgress = fetchDownloadProgress();
		}
	}

	/**
	 * Opens the comments screen with request code 20 so onActivityResult can update the count. uid
	 * is re-read from the DB; when content has no cid yet, AppState.lastTitle is sent instead.
	 * Counts and the list position travel as strings.
	 */
	private void openCommentsDialog(boolean isNotifyied, String notifyOrNot) {
		try {
			Intent intentStartActivityForResult = new Intent(VideoScreenActivity.this, CommentsDialogThemeActivity.class);
			DBManager.getInstance();
			userId = DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(this));
			intentStartActivityForResult.putExtra("uid", userId);
			if (!content.getCid().equals("")) {
				intentStartActivityForResult.putExtra("cid", content.getCid());
			} else {
				intentStartActivityForResult.putExtra("cid", AppState.getInstance().lastTitle);
			}
			intentStartActivityForResult.putExtra("channel_id", channelId);
			intentStartActivityForResult.putExtra("likesCount", "" + content.getLikes());
			intentStartActivityForResult.putExtra("commentsCount", "" + content.getComments());
			intentStartActivityForResult.putExtra("listItemPosition", "" + listPosition);
			if (isNotifyied) {
				intentStartActivityForResult.putExtra("fromNotifications", true);
			} else {
				intentStartActivityForResult.putExtra("fromNotifications", false);
			}
			if (notifyOrNot.equals("COMMENT_KF")) {
				intentStartActivityForResult.putExtra("notificationType", "COMMENT_KF");
			} else if (notifyOrNot.equals("LIKE_KF")) {
				intentStartActivityForResult.putExtra("notificationType", "LIKE_KF");
			} else {
				intentStartActivityForResult.putExtra("notificationType", "");
			}
			startActivityForResult(intentStartActivityForResult, 20);
		} catch (Exception e) {
			AppUtils.writeLog(9087, "Error in openCommentsDialog VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(this), this, e);
		}
	}

	/**
	 * Resets the stored encryption status for cid to 0 in
	 * "file_encryption_decryption_status_pref"; failures are only logged.
	 */
	private void clearEncryptionStatus() {
		try {
			SharedPreferences.Editor encryptionStatusPrefEditor = getSharedPreferences(
					"file_encryption_decryption_status_pref",
					Context.MODE_PRIVATE).edit();
			encryptionStatusPrefEditor.putInt(cid, 0);
			encryptionStatusPrefEditor.apply();
		} catch (Exception e) {
			AppUtils.logException(e, "setFileEncryptionStatusInSharedPrefs",
					PdfDecryptTask.class.getSimpleName());
		}
	}

	// Marks content as saved when its file is still downloading but not yet stored in the saved downloads
	private void restoreSavedDownloadState() {
		// Applies only during auto-play: an item with a download record but no saveToDownloads row
		// is inserted there and its button switches to delete.
		if (DBManager.getInstance().recordExists(content.getCid(), "video_downloading_table", "_videocid")
				&& !DBManager.getInstance().recordExists(content.getCid(), "saveToDownloads", "_cid")
				&& AppState.getInstance().isAutoPlay) {
			downloadStatus = 0L;
			downloadFlag = 1L;
			if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
				downloadIcon.setImageResource(R.drawable.delete_white);
			} else {
				downloadIcon.setImageResource(R.drawable.delete);
			}
			lastAction = "switchedFromDownloads";
			fromSavedDownloads = true;
			DBManager.getInstance().insertSaveToDownloads(content.getCid(), content,
					downloadStatus, downloadFlag);
		}
	}

	/**
	 * Fallback when the server gave nothing usable: it loads the long JSON from the
	 * saved-downloads table first and the temp cache second, sets the matching flags and calls
	 * populateContent. A saved item with a download record shows the delete icon.
	 */
	private void populateFromCache() {
		try {
			downloadsDb = DBManager.getInstance().getSavedDownloadLongJson(cid);
			if (downloadsDb.getCidFromDB().equalsIgnoreCase(cid) && downloadsDb != null) {
				fromCache = true;
				fromSavedDownloads = true;
				loadedContent = buildDataVo(parseResponse(downloadsDb.getDataVoFromDb()));
				AppUtils.logMessage("d", "old item", "showing from downloads table");
				populateContent();
				if (DBManager.getInstance().recordExists(content.getCid(), "video_downloading_table", "_videocid")) {
					if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
						downloadIcon.setImageResource(R.drawable.delete_white);
					} else {
						downloadIcon.setImageResource(R.drawable.delete);
					}
				}
			} else {
				LongJsonVO resultLongJson = DBManager.getInstance().getTempLongJson(cid);
				if (resultLongJson.getCidFromDB().equalsIgnoreCase(cid)) {
					fromCache = true;
					loadedContent = buildDataVo(parseResponse(resultLongJson.getDataVoFromDb()));
					AppUtils.logMessage("d", "article image url=", "" + loadedContent.getThumburl());
					AppUtils.logMessage("d", "old item", "showing from cached data");
					populateContent();
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, "loadDataFromDB", "VideoScreenActivity");
		}
	}

	/**
	 * Starts ShortContentTask for the loaded item's up-next cid when it is non-empty; it runs from
	 * LongContentTask's finally block, so it is reached even after load errors.
	 */
	private void fetchUpNext(DataVO contentVo) {
		try {
			if (!contentVo.getUpNextCid().equalsIgnoreCase(null) && !contentVo.getUpNextCid().equals("")) {
				new ShortContentTask(this, contentVo.getUpNextCid())
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception e) {
			AppUtils.logException(e, "hitUpNextContentTask", "VideoScreenActivity");
		}
	}

	/**
	 * Tapping while the top bar is visible hides both bars (top INVISIBLE, bottom GONE); tapping
	 * while hidden shows them again.
	 */
	private void toggleBars() {
		if (topBar.getVisibility() != View.INVISIBLE) {
			topBar.setVisibility(View.INVISIBLE);
			topBar.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_bottom_to_top));
			bottomBarButtonSection.setVisibility(View.GONE);
			bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.shrink_to_bottom));
		} else if (topBar.getVisibility() != View.VISIBLE) {
			topBar.setVisibility(View.VISIBLE);
			topBar.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_top_to_bottom));
			bottomBarButtonSection.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.grow_from_bottom));
			bottomBarButtonSection.setVisibility(View.VISIBLE);
		}
	}

	// Reuses the visible toast when possible, otherwise creates a new one
	private void showToast(String msg) {
		try {
			// On the first call toast is null, so this throws and the catch creates the toast;
			// later calls reuse it and only change its text.
			toast.getView().isShown();
			toast.setText(msg);
		} catch (Exception e) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * tel: links open the dialer and http: links open the in-app web screen titled "Article Link".
	 * Every other URL, https included since "https:" does not start with "http:", returns false so
	 * the WebView loads it itself.
	 */
	final class LinkWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else if (url.startsWith("http:")) {
				Intent inte = createWebIntent(VideoScreenActivity.this, url,
						"Article Link");
				startActivity(inte);
			} else {
				return false;
			}
			return true;
		}
	}

	/**
	 * Hides the bars when a drag moves up by more than 1 pixel and shows them when it moves down,
	 * but only while the description end marker is off screen. lastY of -1 marks the start of a
	 * gesture and is reset on ACTION_UP. With lastY 500 and rawY 497 the bars hide. The event is
	 * always passed on to the gesture detector.
	 */
	public final class scrollListener extends
			GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
		float rawY;
		float lastY = -1.0F;
		Context context;
		GestureDetector detector;
		boolean active;
		boolean tracking;

		private scrollListener(Context context, byte byte0) {
			GestureDetector gestureDetector = new GestureDetector(context, this);
			this.context = context;
			detector = gestureDetector;
			active = true;
			tracking = true;
		}

		public scrollListener(Context context) {
			this(context, (byte) 0);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {
			return super.onSingleTapUp(arg0);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				lastY = -1.0F;
				break;
			case MotionEvent.ACTION_MOVE:
				try {
					Rect scrollBounds = new Rect();
					if (!descriptionEndIcon.getLocalVisibleRect(scrollBounds)) {
						rawY = event.getRawY();
						if (lastY != -1.0F) {
							if (lastY > rawY + 1.0F) {
								if (topBar.getVisibility() != View.INVISIBLE) {
									topBar.setVisibility(View.INVISIBLE);
									topBar.setAnimation(AnimationUtils
											.loadAnimation(
													VideoScreenActivity.this,
													R.anim.slide_bottom_to_top));
									bottomBarButtonSection.setVisibility(View.GONE);
									bottomBarButtonSection
											.setAnimation(AnimationUtils
													.loadAnimation(VideoScreenActivity.this,
															R.anim.shrink_to_bottom));
								}
							} else if (lastY + 1.0F < rawY
									&& topBar.getVisibility() != View.VISIBLE) {
								topBar.setVisibility(View.VISIBLE);
								topBar.setAnimation(AnimationUtils
										.loadAnimation(VideoScreenActivity.this,
												R.anim.slide_top_to_bottom));
								bottomBarButtonSection
										.setAnimation(AnimationUtils
												.loadAnimation(VideoScreenActivity.this,
														R.anim.grow_from_bottom));
								bottomBarButtonSection.setVisibility(View.VISIBLE);
							}
						}
						lastY = rawY;
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
			return detector.onTouchEvent(event);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}
	}

	/**
	 * Fetches the short JSON of the up-next item and fills the up-next bar. doInBackground returns
	 * "offline" when there is no connection and null when the request throws.
	 */
	public final class ShortContentTask extends AsyncTask<Void, Void, String> {
		String cid = "";
		Context context;

		ShortContentTask(Context context, String cid) {
			this.context = context;
			this.cid = cid;
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			if (AppUtils.isOnline(context)) {
				try {
					response = apiClient.sendRequest(AppUtils.buildShortJson(context, cid).toString(), "contentaction.aspx");
					if (response == null || response.equals("offline")
							|| response.equals("timedout")) {
						if (response != null
								&& response.equals("offline")) {
							response = "offline";
						} else if (response != null
								&& response.equals("timedout")) {
							response = "timedout";
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, "doInBackground",
							"HitGetShortJSONTask");
				}
			} else {
				response = "offline";
			}
			return response;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(String strobj) {
			try {
				// null, "offline" and "timedout" leave the bar untouched, and a "resp" reply is
				// ignored; only "content_json" fills it.
				if ((strobj == null || !strobj.equals("offline"))
						&& (strobj == null || !strobj.equals("timedout"))
						&& strobj != null) {
					try {
						JSONObject obj = new JSONObject(strobj);

						if (obj.has("resp")) {
							obj.optString("resp");
						} else if (obj.has("content_json")) {
							JSONObject contentJson = obj.getJSONObject("content_json");
							upNextContent = apiClient.parseContentVO(
									AppState.getInstance().contentInfo.getMap(),
									contentJson, contentJson.optString("cid"),
									false, "", "Push_Notification_Content_Showing");
							// The parsed item also becomes AppState.previousData, and tapping the
							// bar opens it through the youMightBeInterestedSection click.
							AppState.getInstance().previousData = upNextContent;
							try {
								if (!upNextContent.getCid().equalsIgnoreCase("null")
										&& !upNextContent.getCid().equalsIgnoreCase("")) {
									upNextCid = upNextContent.getCid();
									contentTitle = upNextContent.getTitle();
									thumbUrl = upNextContent.getThumburl();
									upNextPosition = -1;
									userName = AppState.getInstance().metaInfo.getUserVO()
											.getName();
									youMightTitleText.setText(contentTitle);
									if (upNextCid != null) {
										youMightLayout.setVisibility(View.VISIBLE);
									}

									// The type string is upper-cased into the AppUtils.ContentType
									// enum ("v" becomes V); a type the enum lacks throws and the
									// catch leaves the bar as it is. Each case sets the label, a
									// time suffix when the time is present, and the strip colour.
									AppUtils.ContentType type = AppUtils.ContentType
											.valueOf(upNextContent.getType().toUpperCase());
									switch (type) {
									case S:
									case FORM:
										typeText.setText(getResources().getString(
												R.string.srv));
										if (upNextContent.getTime() != null
												&& !upNextContent.getTime().equals("")
												&& !upNextContent.getTime()
														.equalsIgnoreCase("null")) {
											minsText.setText(upNextContent.getTime()
													+ getResources().getString(R.string.Qs));
										}
										youMightBackground
												.setBackgroundColor(getResources()
														.getColor(R.color.survey_verticle_strip));
										break;
									case Q:
										typeText.setText(getResources().getString(
												R.string.quz));
										if (upNextContent.getTime() != null
												&& !upNextContent.getTime().equals("")
												&& !upNextContent.getTime()
														.equalsIgnoreCase("null")) {
											minsText.setText(upNextContent.getTime()
													+ getResources().getString(R.string.Qs));
										}
										youMightBackground
												.setBackgroundColor(getResources()
														.getColor(R.color.quiz_verticle_strip));
										break;
									case AUDIO:
										typeText.setText(getResources().getString(
												R.string.aud));
										if (upNextContent.getTime() != null
												&& !upNextContent.getTime().equals("")
												&& !upNextContent.getTime()
														.equalsIgnoreCase("null")) {
											minsText.setText(upNextContent.getTime()
													+ " "
													+ getResources().getString(R.string.mins));
										}
										youMightBackground
												.setBackgroundColor(getResources()
														.getColor(R.color.audio_verticle_strip));
										break;
									case V:
										typeText.setText(getResources().getString(
												R.string.vid));
										if (upNextContent.getTime() != null
												&& !upNextContent.getTime().equals("")
												&& !upNextContent.getTime()
														.equalsIgnoreCase("null")) {
											minsText.setText(upNextContent.getTime()
													+ " "
													+ getResources().getString(R.string.mins));
										}
										youMightBackground
												.setBackgroundColor(getResources()
														.getColor(R.color.video_verticle_strip));
										break;
									case IG:
										typeText.setText(getResources().getString(
												R.string.Img));
										if (upNextContent.getTime() != null
												&& !upNextContent.getTime().equals("")
												&& !upNextContent.getTime()
														.equalsIgnoreCase("null")) {
											minsText.setText(upNextContent.getTime()
													+ getResources().getString(R.string.Imgs));
										}
										youMightBackground
												.setBackgroundColor(getResources()
														.getColor(R.color.image_gallery_verticle_strip));
										break;
									case P:
										typeText.setText(getResources().getString(
												R.string.sld));
										if (upNextContent.getTime() != null
												&& !upNextContent.getTime().equals("")
												&& !upNextContent.getTime()
														.equalsIgnoreCase("null")) {
											minsText.setText(upNextContent.getTime()
													+ getResources().getString(R.string.slds));
										}
										youMightBackground
												.setBackgroundColor(getResources()
														.getColor(R.color.slide_deck_verticle_strip));
										break;
									case PDF:
										typeText.setText(getResources().getString(
												R.string.Pdf));
										// PDF items show their size field in place of a duration.
										minsText.setText(upNextContent.getAudio_size());
										youMightBackground
												.setBackgroundColor(getResources()
														.getColor(R.color.pdf_verticle_strip));
										break;
									case N:
										typeText.setText(getResources().getString(
												R.string.art));
										if (upNextContent.getTime() != null
												&& !upNextContent.getTime().equals("")
												&& !upNextContent.getTime()
														.equalsIgnoreCase("null")) {
											minsText.setText(upNextContent.getTime()
													+ " "
													+ getResources().getString(R.string.mins));
										}
										youMightBackground
												.setBackgroundColor(getResources()
														.getColor(R.color.article_verticle_strip));
										break;
									case ARTICLE:
										typeText.setText(getResources().getString(
												R.string.Url));
										if (upNextContent.getTime() != null
												&& !upNextContent.getTime().equals("")
												&& !upNextContent.getTime()
														.equalsIgnoreCase("null")) {
											minsText.setText(upNextContent.getTime()
													+ " "
													+ getResources().getString(R.string.mins));
										}
										youMightBackground
												.setBackgroundColor(getResources()
														.getColor(R.color.article_verticle_strip));
										break;
									case EMBED:
										typeText.setText(getResources().getString(
												R.string.Url));
										minsText.setText("");
										youMightBackground
												.setBackgroundColor(getResources()
														.getColor(R.color.article_verticle_strip));
										break;
									default:
										youMightBackground.setVisibility(View.GONE);
										break;
									}
								} else {
									userName = null;
									thumbUrl = null;
									contentTitle = null;
									upNextCid = null;
									upNextPosition = -1;
								}
								if (contentTitle.equalsIgnoreCase("null")
										|| contentTitle.equals("")) {
									youMightVisible = false;
								}
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
						AppUtils.logException(e, "", "");
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e, "onPostExecute",
						"HitGetShortJSONTask");
			}
		}
	}

	/**
	 * Loads the item's long JSON off the UI thread and, in onPostExecute, fills the screen from it
	 * or from the local copies; fetchUpNext always runs last.
	 */
	final class LongContentTask extends AsyncTask<String, Void, String> {
		String result;

		@Override
		protected String doInBackground(String... params) {
			result = fetchLongJson();
			return result;
		}

		@Override
		protected void onPostExecute(String strobj) {
			super.onPostExecute(strobj);
			try {
				if (progressDotsLayout.getVisibility() == View.VISIBLE) {
					progressDotsLayout.setVisibility(View.GONE);
				}
				// A usable reply is anything other than "timedout", "offline" or a JSON object
				// with a "resp" key. Timeout, offline and a "resp" of "0" are reported only when
				// no cached or saved copy exists; a "resp" of "2" shows the "not available"
				// banner.
				if (strobj != null) {
					if (!strobj.equalsIgnoreCase("timedout")
							&& !strobj.equalsIgnoreCase("offline")
							&& !strobj.contains("\"resp\"")) {
						loadedContent = buildDataVo(parseResponse(strobj));
					} else if (strobj.equalsIgnoreCase("timedout")) {
						if (fromCache == false
								&& fromSavedDownloads == false) {
							AppUtils.handleNotification(
									VideoScreenActivity.this,
									getResources()
											.getString(R.string.systemmessage),
									getResources()
											.getString(R.string.connection_timeout_exception),
									11, 0, false, "");
						}
					} else if (strobj.equalsIgnoreCase("offline")) {
						if (fromCache == false
								&& fromSavedDownloads == false) {
							AppUtils.handleNotification(
									VideoScreenActivity.this,
									getResources()
											.getString(R.string.systemmessage),
									getResources()
											.getString(R.string.no_connectivity),
									11, 0, false, "");
							statusInfoText
									.setText(getResources()
											.getString(R.string.you_are_offline));
							statusInfoText.setVisibility(View.VISIBLE);
							HeightAnimation anim = new HeightAnimation(
									statusInfoText, 700, 0);
							anim.originalHeight = statusInfoText.getHeight();
							statusInfoText.startAnimation(anim);
						}
					} else if (strobj.contains("resp")) {
						try {
							String response = new JSONObject(strobj).optString("resp");
							if (response.equals("0") && fromCache == false
									&& fromSavedDownloads == false) {
								AppUtils.handleNotification(
										VideoScreenActivity.this,
										getResources()
												.getString(R.string.systemmessage),
										getResources()
												.getString(R.string.server_exception),
										11, 0, false, "");
							} else if (response.equals("2")) {
								statusInfoText.setVisibility(View.VISIBLE);
								statusInfoText.setText(getResources()
										.getString(R.string.content_not_available));
								HeightAnimation anim = new HeightAnimation(
										statusInfoText, 700, 0);
								anim.originalHeight = statusInfoText
										.getHeight();
								statusInfoText.startAnimation(anim);
							}
						} catch (JSONException e) {
						}
					}
				}
				// A non-empty cid means content was parsed: the view is filled, recommending is
				// re-enabled, and the long JSON is written back to the temp cache (first time with
				// the size limit) or to the saved-downloads table.
				if (loadedContent.getCid().length() > 0) {
					populateContent();
					bottomRecommendSection.setClickable(true);
					restoreSavedDownloadState();
					DatabaseHelper.getInstance(VideoScreenActivity.this);

					if (fromSavedDownloads == false) {
						if (AppState.getInstance().currentData != null
								&& !AppState.getInstance().currentData
										.getCid().equals("")) {
							if (fromCache == false) {
								DBManager.getInstance()
										.saveTempLongJsonWithLimit(cid,
												AppState.getInstance().currentData);
							} else {
								DBManager.getInstance().saveTempLongJson(
										AppState.getInstance().currentData
												.getCid(),
										AppState.getInstance().currentData);
							}
						}
					} else {
						DBManager.getInstance()
								.updateSavedDownloadLongJson(
										AppState.getInstance().currentData
												.getCid(),
										AppState.getInstance().currentData);
					}
				} else if (fromCache == false
						&& fromSavedDownloads == false) {
					videoLayout.setVisibility(View.GONE);
					bottomBarButtonSection.setVisibility(View.GONE);
					worthItSection.setClickable(false);
					bookmarkSection.setClickable(false);
					topbarCommentSection.setClickable(false);
					insideDownloadSection.setClickable(false);

					if (AppState.getInstance().currentData.getType()
							.equalsIgnoreCase("ig")) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent i = new Intent(VideoScreenActivity.this, ImageGalleryViewPager.class);
								AppState.getInstance().currentData = content;
								i.putExtra("position", listPosition);
								i.putExtra("uid", userId);
								i.putExtra("search", false);
								i.putExtra("isCascadeQuiz", cascadeQuiz);
								i.putExtra("perishInfo", "");
								i.putExtra("cid", cid);
								i.putExtra("callFromSavedDownloads", fromSavedDownloads);
								i.putExtra("callFromCache", fromCache);
								startActivity(i);
								finish();
							}
						}, 1000L);
					}
				} else {
					populateFromCache();
				}
			} catch (Exception e) {
				populateFromCache();
				AppUtils.writeLog(9087,
						"Error in PostExecute GetKnowledgeFeedLongJsonAsync VideoScreenActivity_New :GetCategoryContent.aspx"
								+ e.toString(),
						AppState.getInstance()
								.getDeviceId(VideoScreenActivity.this),
						VideoScreenActivity.this, e);
			} finally {
				fetchUpNext(loadedContent);
			}
		}

		/**
		 * Shows the loading dots and thumbnail animation and blocks recommending until content is
		 * loaded.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDotsLayout.setVisibility(View.VISIBLE);
			thumbnailProgressGif.setVisibility(View.VISIBLE);
			bottomRecommendSection.setClickable(false);
		}
	}

	/**
	 * Builds and sends the long-content request for AppState.lastTitle using the uid and channelId
	 * set in onCreate. It returns "offline" without a connection, the raw reply otherwise, or null
	 * when the request throws JSONException.
	 */
	private String fetchLongJson() {
		String cidFromIntent = AppState.getInstance().lastTitle;
		String tempUserId = userId;

		JSONObject oko = buildLongRequest(channelId, cidFromIntent, tempUserId);
		String response = null;
		try {
			if (!AppUtils.isOnline(this)) {
				return "offline";
			}
			response = apiClient.sendRequest(oko.toString(), "GetCategoryContent.aspx");
		} catch (JSONException e) {
			AppUtils.writeLog(9087,
					"Error in GetKnowledgeFeedLongJsonAsync VideoScreenActivity_New :GetCategoryContent.aspx"
							+ e.toString(),
					AppState.getInstance().getDeviceId(VideoScreenActivity.this),
					VideoScreenActivity.this, e);
			AppUtils.logException(e, "", "");
		}
		return response;
	}

	/**
	 * Returns {"type":"longContentJson","data":{"uid", "channel_id", "cid"}}; if a put throws, the
	 * partially filled object is returned.
	 */
	private static JSONObject buildLongRequest(String channelId, String cid,
			String userId) {
		JSONObject jObj = new JSONObject();
		JSONObject oOuterJsonObject = new JSONObject();
		try {
			jObj.put("uid", userId);
			jObj.put("channel_id", channelId);
			jObj.put("cid", cid);
			oOuterJsonObject.put("type", "longContentJson");
			oOuterJsonObject.put("data", jObj);
		} catch (JSONException e) {
			AppUtils.logException(e, "", "");
		}
		return oOuterJsonObject;
	}
}
