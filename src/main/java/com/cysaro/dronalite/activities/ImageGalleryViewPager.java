/*
 * Shows the images of the content item held in AppState.currentData as a swipeable pager and adds
 * top and bottom bar buttons for like, bookmark, comments, recommend and saving or deleting the
 * item in downloads. onCreate builds the pages and syncs the icons from the database, and onClick
 * toggles state locally before posting requests. ActionReceiver, registered in onResume, applies
 * the broadcast results of those requests. A timer and the imagesSeen list record viewing, which
 * ContentAccessTask posts as a galleryWatched JSON from onStop or onDestroy. loadCidInfo must run
 * before any handler reads cid, uid or itemPosition.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.imageloader.ImageZoomView;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import android.support.v4.view.PagerAdapter;
import unnamed.DBManager;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.StopWatch;

public class ImageGalleryViewPager extends AbstractAppPauseActivity implements
OnClickListener {
	/**
	 * Taken from AppState.currentData in onCreate. The click handlers and the receiver dereference
	 * it without null checks, so they rely on onCreate having found it.
	 */
	DataVO contentData;

	TextView imageCountText;
	TextView descriptionText;
	TextView downloadDescriptionText, gotItText,
			doneText, recommendText;

	private String uid;
	private String cid;
	private String channelId;
	private int itemPosition;
	/**
	 * Static so that disallowPagerIntercept and allowPagerIntercept can reach it without an
	 * instance; it holds the pager of the most recently created gallery.
	 */
	private static ViewPager pager;
	RelativeLayout overlayTrainingScreen;

	private RelativeLayout topBar, bottomBar;
	private TextView progressText;
	private ImageView bookmarkIcon, likeIcon;
	ImageView downloadIcon;
	private RelativeLayout contentLayout, topBarCommentSection,
			bookmarkSection, worthItSection, downloadSection, doneSection,
			gotItButtonSection, bottomRecommendSection, topBarSection;
	private AppVO applicationVO;
	/**
	 * Each tick only adds 1000 ms to slideWatchedTime; it never moves the pager. onResume replaces
	 * it, and onStop or a successful access post cancels it.
	 */
	private Timer autoSlideTimer;
	/**
	 * Milliseconds of viewing not yet folded into currentData. The timer thread writes it, so
	 * every read and write is synchronized on the activity.
	 */
	long slideWatchedTime;

	private ActionReceiver actionReceiver;
	private int topBarHeight;
	private long sessionTime;
	private StopWatch watchTracker;
	private String switchState = "";
	private ProxyConnector requestHelper;
	/**
	 * Stays empty until the like button is tapped; finishWithResult returns a result only when it
	 * is non-empty.
	 */
	private String likeChangeState = "";
	/**
	 * Reset to 0 and 1 in the save-success branch just before being passed to
	 * insertSaveToDownloads.
	 */
	private long downloadStartTime = 0l;
	private long downloadEndTime = 0l;
	private final long slideIntervalMs = 3000l;
	private LongJsonVODownloadsDb downloadsDb;
	Typeface lightTypeface, regularTypeface;

	/**
	 * Fallback for itemPosition when the cidInfoPref preferences hold no position; onCreate seeds
	 * it from the intent extra.
	 */
	private int initialPosition;

	private ArrayList<String> imageIds = new ArrayList<String>();

	private Handler handler = new Handler();

	/**
	 * Decides what the download button does: when true it asks for deletion, otherwise it requests
	 * a save. The save and delete broadcasts flip it.
	 */
	private boolean callFromSavedDownloads = false;
	private boolean callFromCache = false;
	/**
	 * Set only by a tap on save, so the saved notification appears for user-started saves and not
	 * for other save broadcasts.
	 */
	private boolean downloadInProgress = false;

	SharedPreferences pauseResumePrefs;
	Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			watchTracker = new StopWatch();
			applicationVO = AppState.getInstance().metaInfo
					.getApplicationVO();
			Intent in = getIntent();
			actionReceiver = new ActionReceiver();
			AppVO appVO = AppState.getInstance().metaInfo.getApplicationVO();
			AppUtils.applyStatusBarColor(this);
			if (!getResources().getBoolean(R.bool.isTablet)) {
				// preventing default screenrotation
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (appVO.getScreenshot_disabled()) {
				if (Build.VERSION.SDK_INT >= 11) {
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_SECURE);
				}
			}

			if (in.getExtras() != null) {
				try {
					// toString lets both int and string extras parse. Any failure, including a
					// missing extra, gives -1. Example: extra "3" gives 3, and loadCidInfo below
					// keeps 3 when the preferences have no position.
					itemPosition = Integer.parseInt(in.getExtras().get(
							"position").toString());
				} catch (Exception e) {
					itemPosition = -1;
				}
				callFromSavedDownloads = in.getExtras().getBoolean(
						"callFromSavedDownloads", false);
				callFromCache = in.getExtras().getBoolean("callFromCache",
						false);
				initialPosition = itemPosition;
			}

			requestHelper = new ProxyConnector(this);
			setContentView(R.layout.galleryviewpager);
			channelId = DBManager.getInstance().getChannelId(
					AppState.getInstance().getDeviceId(getApplicationContext()),
					getApplicationContext());
			// Runs after itemPosition and initialPosition are taken from the extras. It may
			// overwrite both from the preferences, and it sets cid, which the checks below depend
			// on.
			loadCidInfo();
			contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				setLandscapeLayout();
			else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				contentLayout.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			contentData = AppState.getInstance().currentData;

			if (contentData != null) {
				// A cid from the preferences wins; the content's own cid fills in only when the
				// preferences had none or an empty one.
				if (cid == null || cid.equals("")) {
					cid = contentData.getCid();
				}
				// finish() does not return, so setup continues even for content with no cid and no
				// images.
				if (contentData.getCid().equals("")
						&& contentData.getImage_url().size() == 0) {
					finish();
				}

				lightTypeface = Typeface.createFromAsset(getAssets(),
						"roboto_light.ttf");
				regularTypeface = Typeface.createFromAsset(getAssets(),
						"roboto_regular.ttf");
				Typeface boldTypeFace = Typeface.createFromAsset(getAssets(),
						"robotocondensedbold.ttf");
				topBar = (RelativeLayout) findViewById(R.id.topBar);
				topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
				bottomRecommendSection = (RelativeLayout) findViewById(R.id.bottomRecommendSection);
				topBarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
				worthItSection = (RelativeLayout) findViewById(R.id.worth_itSection);
				bookmarkSection = (RelativeLayout) findViewById(R.id.btn_Inside_BookmarkSection);
				downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
				doneSection = (RelativeLayout) findViewById(R.id.doneSection);
				bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
				progressText = (TextView) findViewById(R.id.progresss);
				imageCountText = (TextView) findViewById(R.id.topbarImageCount);
				pager = (ViewPager) findViewById(R.id.imagesgallery);
				bookmarkIcon = (ImageView) findViewById(R.id.imgBookmark);
				likeIcon = (ImageView) findViewById(R.id.imgLike);
				downloadIcon = (ImageView) findViewById(R.id.inside_download);
				overlayTrainingScreen = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);

				gotItButtonSection = (RelativeLayout) findViewById(R.id.btnGotIt);
				downloadDescriptionText = (TextView) findViewById(R.id.txtMyDownloadDescription);
				gotItText = (TextView) findViewById(R.id.txtGotIt);

				doneText = (TextView) findViewById(R.id.done);

				recommendText = (TextView) findViewById(R.id.recommend);

				// set fonts
				downloadDescriptionText.setTypeface(lightTypeface);
				gotItText.setTypeface(regularTypeface);
				doneText.setTypeface(lightTypeface);
				recommendText.setTypeface(regularTypeface);
				// The top bar height makes each bar button square (width equals height).
				// instantiateItem also uses it as the caption's bottom padding so captions clear
				// the bar.
				topBarHeight = topBarSection.getLayoutParams().height;
				topBarCommentSection.getLayoutParams().height = topBarHeight;
				downloadSection.getLayoutParams().width = topBarHeight;
				downloadSection
						.setBackgroundResource(R.drawable.button_pressed);
				topBarCommentSection.getLayoutParams().width = topBarHeight;
				topBarCommentSection
						.setBackgroundResource(R.drawable.button_pressed);
				worthItSection.getLayoutParams().width = topBarHeight;
				worthItSection.setBackgroundResource(R.drawable.button_pressed);
				bookmarkSection.getLayoutParams().width = topBarHeight;
				bookmarkSection
						.setBackgroundResource(R.drawable.button_pressed);
				bottomRecommendSection.getLayoutParams().height = topBarHeight;
				imageCountText.setTypeface(lightTypeface);
				// add onclickListeners
				downloadSection.setOnClickListener(this);
				bookmarkSection.setOnClickListener(this);
				worthItSection.setOnClickListener(this);
				topBarCommentSection.setOnClickListener(this);
				bottomRecommendSection.setOnClickListener(this);
				doneSection.setOnClickListener(this);

				progressText.setTypeface(lightTypeface);

				// Starts the counters at "1/N" and records page 1 as seen here, because the page
				// listener is added while page 1 is already showing. With no images both counters
				// keep their layout text.
				if (contentData.getImage_url().size() > 0) {
					progressText.setText(1 + "/"
							+ contentData.getImage_url().size());
					imageCountText.setText(1 + "/"
							+ contentData.getImage_url().size());
					imageIds.add(contentData.getImage_url().get(0).getImage_id());
					imagesSeen.add(1);
				}
				pager.setPageMargin(15);

				GalleryPagerAdapter galleryAdapter = new GalleryPagerAdapter(
						this, contentData.getImage_url());
				pager.setAdapter(galleryAdapter);
				// The limit equals the image count, so every page stays inflated once created.
				// With 5 images the pager keeps up to 5 pages on each side of the current one.
				pager.setOffscreenPageLimit(contentData.getImage_url().size());
				pager.addOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Stores 1-based page numbers and keeps duplicates, so swiping 1→2→1 gives
						// [1, 2, 1]. Only progressText is updated here; imageCountText keeps
						// "1/N".
						imagesSeen.add(position + 1);
						progressText.setText((position + 1) + "/"
								+ contentData.getImage_url().size());
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				pager.setCurrentItem(0, false);

				downloadsDb = DBManager.getInstance().getSavedDownloadLongJson(
						cid);

				// The training overlay appears while AppState.isNetworkReady is set. Its touch
				// listener consumes every touch, so the pager cannot be swiped until Got it clears
				// the flag and hides it; the cleared flag keeps the overlay hidden on later opens.
				if (AppState.getInstance().isNetworkReady)
					overlayTrainingScreen.setVisibility(View.VISIBLE);

				overlayTrainingScreen.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

				gotItButtonSection.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AppState.getInstance().isNetworkReady = false;
						overlayTrainingScreen.setVisibility(View.GONE);
					}
				});
			}
			// An existing download-table record means the item is already saved, so the download
			// button shows the delete icon.
			if (DBManager.getInstance().recordExists(contentData.getCid(),
					"video_downloading_table", "_videocid")) {
				downloadIcon.setImageResource(R.drawable.delete_white);
			}

			// The database decides the like and bookmark state; the flags on contentData are
			// overwritten to match it, and the log lines show the value they held before.
			if (DBManager.getInstance().isBookmarkFav(contentData.getCid())) {
				AppUtils.logMessage("d", "inside set values",
						"is data vo fav=" + contentData.isFav());

				likeIcon.setImageResource(R.drawable.like_filled_red);
				contentData.setFav(true);
			} else {
				AppUtils.logMessage("d", "inside set values",
						"is data vo fav=" + contentData.isFav());

				likeIcon.setImageResource(R.drawable.like_white);
				contentData.setFav(false);
			}
			if (DBManager.getInstance().isBookmarked(contentData.getCid())) {
				bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
				contentData.setBookMarked(true);
			} else {
				bookmarkIcon.setImageResource(R.drawable.bookmark_white);
				contentData.setBookMarked(false);
			}
		} catch (Exception e) {
			AppUtils.logException(e, "", "");
			// The activity only closes when no content was found; any other failure leaves a
			// partly set up screen open.
			if (contentData == null)
				finish();
		}
	}

	@SuppressWarnings("deprecation")
	private void setLandscapeLayout() {
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);
		contentLayout.setLayoutParams(new LayoutParams(width,
				LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onPause() {
		AppUtils.sendTimeSpentOnScreenSleep(this);

		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped bar section; every section in onCreate registers this
		// activity as its listener.
		switch (v.getId()) {
		case R.id.inside_downloadSection:
			if (callFromSavedDownloads) {
				// In saved-downloads mode the button shows a delete confirmation (notification id
				// 177) instead of starting a save.
				AppUtils.handleNotification(
						this,
						getResources().getString(
								R.string.delete_title),
						getResources().getString(
								R.string.delete_message), 177, 0,
						false, "");

			} else {
				try {
					String accessedJson;

					// Set before the request so the later action_save_successfull broadcast shows
					// the saved notification.
					downloadInProgress = true;
					accessedJson = AppUtils.buildSaveToDbJson(this, cid,
							"KB");
					AppUtils.launchContent(this, "saveToDb", accessedJson,
							"ContentDownload.aspx");
				} catch (Exception e) {
					Toast.makeText(
							this,
							getResources().getString(
									R.string.error_while_saving),
							Toast.LENGTH_LONG).show();
				}

			}
			break;
		case R.id.topbarCommentSection:
			try {
				Intent intent = new Intent(this,
						CommentsDialogThemeActivity.class);

				// uid is reloaded from the database here, while the bookmark and like requests use
				// whatever uid loadCidInfo last stored.
				uid = DBManager.getInstance().getUserId(
						AppState.getInstance().getDeviceId(this));
				intent.putExtra("uid", uid);

				// With no content cid it falls back to AppState.lastTitle, which loadCidInfo sets
				// to the cid from the preferences.
				if (!contentData.getCid().equals(""))
					intent.putExtra("cid",
							contentData.getCid());
				else
					intent.putExtra("cid",
							AppState.getInstance().lastTitle);

				intent.putExtra("channel_id", channelId);
				intent.putExtra("likesCount", "" + contentData.getLikes());
				intent.putExtra("commentsCount",
						"" + contentData.getComments());
				intent.putExtra("listItemPosition", "" + itemPosition);
				intent.putExtra("fromNotifications", false);

				if ("".equals("COMMENT_KF"))
					intent.putExtra("notificationType",
							"COMMENT_KF");
				else if ("".equals("LIKE_KF"))
					intent.putExtra("notificationType",
							"LIKE_KF");
				else
					intent.putExtra("notificationType", "");

				if (!AppState.getInstance().isPaused) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				if (!AppState.getInstance().isLoading) {
					intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				}
				startActivityForResult(intent, 20);
			} catch (Exception e) {
				AppUtils.writeLog(9087,
						"Error in openCommentsDialog ImageGalleryViewPager :"
								+ e.toString(), AppState.getInstance()
								.getDeviceId(this), this, e);
			}
			break;

		case R.id.doneSection:
			finishWithResult();
			break;
		case R.id.btn_Inside_BookmarkSection:
			// Bookmark toggling updates the icon, contentData and the database first, then posts
			// setBookmark with status "0" or "1". If the server rejects it, the
			// action_bookmark_unsuccessful broadcast with itemPosition -1 flips the state back.
			if (contentData.isBookMarked()) {
				bookmarkIcon.setImageResource(R.drawable.list_bookmark);
				contentData.setBookMarked(false);
				bookmarkIcon.setImageResource(R.drawable.bookmark_white);
				contentData.setBookMarked(false);
				DBManager.getInstance().saveBookmark(
						contentData.getCid(), 0);
				String listAccessedJSON = "";
				try {
					JSONObject UnReadJSON = new JSONObject();
					UnReadJSON.put("type",
							"setBookmark");
					JSONObject UnReadJSONdata = new JSONObject();
					UnReadJSONdata.put("channel_id",
							this.channelId);
					UnReadJSONdata.put("uid", this.uid);
					UnReadJSONdata.put("cid", this.cid);
					UnReadJSONdata.put("bookmark_status", "0");
					UnReadJSON.put("data", UnReadJSONdata);
					listAccessedJSON = UnReadJSON.toString();
					AppUtils.logMessage("d", "request json", "=="
							+ listAccessedJSON);
				} catch (Exception e) {
				}

				AppUtils.postDataAccess(contentData, this,
						listAccessedJSON, "Community.aspx", -1);

			} else {
				bookmarkIcon.setImageResource(R.drawable.bookmark_filled_blue);
				contentData.setBookMarked(true);
				DBManager.getInstance().saveBookmark(
						contentData.getCid(), 1);
				String listAccessedJSON = "";
				try {
					JSONObject UnReadJSON = new JSONObject();
					UnReadJSON.put("type",
							"setBookmark");
					JSONObject UnReadJSONdata = new JSONObject();
					UnReadJSONdata.put("channel_id",
							this.channelId);
					UnReadJSONdata.put("uid", this.uid);
					UnReadJSONdata.put("cid", this.cid);
					UnReadJSONdata.put("bookmark_status", "1");
					UnReadJSON.put("data", UnReadJSONdata);
					listAccessedJSON = UnReadJSON.toString();
					AppUtils.logMessage("d", "request json", "=="
							+ listAccessedJSON);
				} catch (Exception e) {
				}
				AppUtils.postDataAccess(contentData, this,
						listAccessedJSON, "Community.aspx", -1);
			}
			break;
		case R.id.worth_itSection:

			// The channel id is reloaded before the like request is posted.
			channelId = DBManager.getInstance().getChannelId(
					AppState.getInstance().getDeviceId(getApplicationContext()),
					getApplicationContext());

			AppUtils.logMessage("d", "is fav==", "==" + contentData.isFav());
			// The database's like state for this.cid picks the direction, not contentData.isFav.
			// Either way likeChangeState is set, so leaving the screen returns the likes count.
			if (DBManager.getInstance().isBookmarkFav(this.cid)) {
				likeIcon.setImageResource(R.drawable.like_white);
				contentData.setFav(false);
				likeChangeState = "decremented";
				DBManager.getInstance().saveBookmarkLike(
						contentData.getCid(), 0,
						(int) contentData.getLikes());
				AppUtils.postLikeStatus(this, contentData.getCid(),
						this.uid, this.channelId, "0",
						"setLike");
			} else {
				likeIcon.setImageResource(R.drawable.like_filled_red);
				contentData.setFav(true);
				likeChangeState = "incremented";
				DBManager.getInstance().saveBookmarkLike(
						contentData.getCid(), 1,
						(int) contentData.getLikes());
				AppUtils.postLikeStatus(this, contentData.getCid(),
						this.uid, this.channelId, "1",
						"setLike");
			}
			break;
		case R.id.bottomRecommendSection:
			// Offline shows a no-connectivity notice. Online, a tap does nothing when the content
			// does not allow recommending.
			if (AppUtils.isOnline(this)) {
				if (contentData.isCan_recommend()) {
					Intent launchSelectUser = new Intent(this,
							UserListActivity.class);
					launchSelectUser.putExtra("ContentId",
							contentData.getCid());
					startActivity(launchSelectUser);
				}
			} else {
				AppUtils.handleNotification(
						this,
						getResources().getString(
								R.string.systemmessage),
						getResources().getString(
								R.string.no_connectivity), 11, 0, false,
						"");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Registers the receiver for the ten result and close actions with priority 1. The old
		// timer is cancelled before a new one starts, so only one timer ever ticks. The cid info
		// is reloaded because the preferences may have changed while the screen was away.
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(1);
		intentFilter.addAction("action_update_likes_views");
		intentFilter.addAction("action_update_likes_views_on_list");
		intentFilter.addAction("action_delete_content");
		intentFilter.addAction("action_no_delete_content");
		intentFilter.addAction("finish_all_activities_close_app");
		intentFilter.addAction("action_bookmark_unsuccessful");
		intentFilter.addAction("action_save_successfull");
		intentFilter.addAction("action_save_unsuccessfull");
		intentFilter.addAction("action_Delete_successfull");
		intentFilter.addAction("action_Delete_unsuccessfull");
		AppUtils.registerReceiver(this, intentFilter, actionReceiver);
		AppUtils.initDataManager();
		try {
			if (autoSlideTimer != null) {
				autoSlideTimer.cancel();
			}
			autoSlideTimer = new Timer();
			// The first tick fires at once, so a resume followed by a stop 2.5 s later ticks at 0,
			// 1 and 2 s and adds 3000 ms.
			autoSlideTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					synchronized (ImageGalleryViewPager.this) {
						slideWatchedTime += 1000;
					}
				}
			}, 0, 1000);
		} catch (Exception e) {
		}
		pauseResumePrefs = getSharedPreferences(
				"pause_resume_info_Pref",
				Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
		loadCidInfo();
	}

	@Override
	public void onDestroy() {
		try {
			AppUtils.unregisterReceiver(this, actionReceiver);
			// Posts the viewing log once the screen is destroyed if any page was seen. A null cid
			// throws here; the exception is caught and logged, and no post is made.
			if (imagesSeen.size() > 0 && !cid.equals("")) {
				new ContentAccessTask(this).execute();
			}
		} catch (Exception e) {
			AppUtils.logException(e, "onDestroy", "ImageGalleryViewPager");
		}
		super.onDestroy();

	}

	@Override
	public void onStop() {
		try {
			// Session seconds come from the stopwatch that onStart started.
			watchTracker.stop();
			sessionTime = watchTracker.getElapsedSeconds();

			if (autoSlideTimer != null) {
				// Folding the pending milliseconds into currentData, then zeroing them under the
				// same lock, keeps a timer tick from landing between the two steps and being lost
				// or counted twice.
				synchronized (this) {
					addWatchedTime();
					autoSlideTimer.cancel();
					slideWatchedTime = 0;
				}
			}
			if (autoSlideTimer != null) {
				autoSlideTimer.cancel();
			}

			// The log is posted on stop only when the whole app has left the foreground, so moving
			// to another screen of the app does not post. The thread pool executor runs the task
			// without waiting behind other AsyncTasks on the default serial executor.
			if (!AppUtils.isAppInForeground(this) && imagesSeen.size() > 0
					&& !cid.equals("")) {
				new ContentAccessTask(this).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
		} catch (Exception e) {
		}
		super.onStop();
	}

	private void addWatchedTime() {
		// Adds the pending milliseconds to the total stored on currentData. Callers hold the
		// activity lock and must zero slideWatchedTime afterwards, or the same time is added
		// again. Example: stored 4000 plus pending 3000 gives 7000.
		AppState.getInstance().currentData
				.setSlideWatchedTime(AppState.getInstance().currentData
						.getSlideWatchedTime() + slideWatchedTime);
	}

	@Override
	public void onStart() {
		// The stopwatch starts before super.onStart, pairing with the stop in onStop.
		watchTracker.start();
		super.onStart();
	}

	@Override
	public void onBackPressed() {
		// Back goes through finishWithResult so a changed like count reaches the caller.
		finishWithResult();
	}

	// receives like, bookmark, save and delete broadcasts
	final class ActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals(
						"action_update_likes_views_on_list")) {
				} else if (intent.getAction().equals(
						"action_update_likes_views")) {
					// The new like count comes from the broadcast bundle; the database's like
					// state for cid picks flag 1 or 0 for updateLikes.
					Bundle updateDataBundle = intent.getExtras().getBundle(
							"bundle");

					int likeCount = updateDataBundle.getInt("like_count");

					if (DBManager.getInstance().isBookmarkFav(cid)) {
						AppUtils.updateLikes(ImageGalleryViewPager.this, cid,
								1, likeCount);
					} else {
						AppUtils.updateLikes(ImageGalleryViewPager.this, cid,
								0, likeCount);
					}

				} else if (intent.getAction().equals(
						"action_delete_content")) {
					// A delete request is sent only while the static
					// VideoPlayerScreen.deleteContentPending flag is set; clearing it makes one
					// broadcast send one request.
					if (VideoPlayerScreen.deleteContentPending) {
						String accessedJson = AppUtils.buildDeleteContentJson(
								ImageGalleryViewPager.this, cid);
						AppUtils.launchContent(ImageGalleryViewPager.this,
								"downloadContentDelete", accessedJson,
								"ContentDownload.aspx");
						VideoPlayerScreen.deleteContentPending = false;
					}
				} else if (intent.getAction().equals(
						"action_no_delete_content")) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							downloadIcon.setImageResource(R.drawable.delete_white);
						}
					});
				} else if (intent.getAction().equals(
						"action_Delete_successfull")) {

					// A confirmed delete marks the item removed from downloads, deletes its record
					// and video, tells the download manager, and resets the icon to premium.
					// Because switchState is set to switchedFromDelete just above,
					// callFromSavedDownloads ends false, so the next tap saves again.
					String cidToDelete = intent.getExtras().getBundle("bundle")
							.getString("cidToDelete");

					DBManager.getInstance().markSavedToDownloadsRemoved(cidToDelete);
					DBManager.getInstance().deleteRecordAndVideo(cidToDelete,
							"data", "_cid");

					Bundle bundle = new Bundle();
					bundle.putString("cidToDelete", cidToDelete);

					AppUtils.sendLocalBroadcast(
							"Update_DownloadMAnager_after_delete_content",
							ImageGalleryViewPager.this, bundle);

					handler.post(new Runnable() {

						@Override
						public void run() {
							downloadIcon.setImageResource(R.drawable.premium);
						}
					});

					switchState = "switchedFromDelete";

					if (switchState
							.equalsIgnoreCase("switchedFromDelete"))
						callFromSavedDownloads = false;
					else
						callFromSavedDownloads = true;

				} else if (intent.getAction().equals(
						"action_Delete_unsuccessfull")) {
					String msg = getResources().getString(
							R.string.Message_Content_not_deleted);
					try {
						// Reuses one toast: when toast is null, getView throws and a new toast is
						// built, otherwise only its text changes, so repeated failures show one
						// toast.
						toast.getView().isShown();
						toast.setText(msg);
					} catch (Exception e) {
						toast = Toast.makeText(ImageGalleryViewPager.this, msg,
								Toast.LENGTH_SHORT);
					}
					toast.show();
				} else if (intent.getAction().equals(
						"action_delete_content")) {

				} else if (intent.getAction().equals(
						"action_save_successfull")) {
					// On save success the item is stored in downloads. When it has no
					// download-table record yet, an article or embed with a URL other than "" and
					// "NA" gets a "-1", "true", URL entry; any other type except audio and v gets
					// a "100", "false" entry; then the content data is saved.
					downloadStartTime = 0;
					downloadEndTime = 1;
					Bundle bundle = intent.getExtras().getBundle("bundle");
					String urlToDownload = bundle.getString("urlToDownload");
					String cidToDelete = bundle.getString("cidToDelete");

					contentData.setContent_downloaddate(AppUtils.formatDate(
							new Date(), "yyyy-MM-dd HH:mm:ss"));
					DBManager.getInstance().insertSaveToDownloads(
							AppState.getInstance().lastTitle, contentData,
							downloadStartTime, downloadEndTime);

					if (!DBManager.getInstance().recordExists(cid,
							"video_downloading_table",
							"_videocid")) {
						if (!contentData.getContentUrl().equals("")
								&& !contentData.getContentUrl()
										.equalsIgnoreCase("NA")
								&& (contentData.getType().equalsIgnoreCase(
										"article")
								|| contentData.getType().equalsIgnoreCase(
										"embed"))) {
							DBManager.getInstance().saveVideoDownloadEntry(
									contentData.getCid(),
									"-1",
									"true",
									contentData.getContentUrl());
						} else if (!(contentData.getType()
								.equalsIgnoreCase("audio") || contentData
								.getType().equalsIgnoreCase("v"))) {
							DBManager.getInstance().saveVideoDownloadEntry(
									contentData.getCid(),
									"100",
									"false", "");
						}
						DBManager.getInstance().saveData(contentData);
					}

					downloadIcon.setImageResource(R.drawable.delete_white);
					switchState = "switchedFromDownloads";

					if (downloadInProgress) {
						AppUtils.handleNotification(
								ImageGalleryViewPager.this,
								getResources().getString(R.string.saved_title),
								getResources().getString(
										R.string.saved_message), 11, 0, false,
								"");
					}

					// switchState was just set to switchedFromDownloads, so callFromSavedDownloads
					// becomes true and the next tap on the button offers deletion.
					if (switchState
							.equalsIgnoreCase("switchedFromDelete"))
						callFromSavedDownloads = false;
					else
						callFromSavedDownloads = true;

					DBManager.getInstance().markSavedToDownloads(
							AppState.getInstance().lastTitle);
					downloadInProgress = false;
				} else if (intent.getAction().equals(
						"action_save_unsuccessfull")) {

					String msg = getResources().getString(
							R.string.Message_content_not_saved);
					try {
						toast.getView().isShown();
						toast.setText(msg);
					} catch (Exception e) {
						toast = Toast.makeText(ImageGalleryViewPager.this, msg,
								Toast.LENGTH_SHORT);
					}
					toast.show();
				} else if (intent.getAction().equals(
						"finish_all_activities_close_app")) {
					ImageGalleryViewPager.this.finish();
				}

				// A separate if, so it is tested after the chain above. Only itemPosition -1, the
				// value this screen's bookmark post sends, reverts the bookmark; the database
				// state decides which way to flip.
				if (intent.getAction().equals(
						"action_bookmark_unsuccessful")) {
					int listItemPosition = intent.getExtras().getBundle(
							"bundle").getInt("itemPosition");
					if (listItemPosition == -1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (DBManager.getInstance().isBookmarked(cid)) {
									DBManager.getInstance().saveBookmark(cid,
											0);
									bookmarkIcon
											.setImageResource(R.drawable.list_bookmark);
									contentData.setBookMarked(false);
								} else {
									DBManager.getInstance().saveBookmark(cid,
											1);
									bookmarkIcon
											.setImageResource(R.drawable.bookmark_filled_blue);
									contentData.setBookMarked(true);
								}
							}
						});
					}
				}
			} catch (Exception e) {
			}

		}

	}

	/**
	 * Lets code outside the activity stop the pager from intercepting touch events, and
	 * allowPagerIntercept hands them back. Both do nothing before any gallery has created a pager.
	 */
	public static void disallowPagerIntercept() {
		if (pager != null)
			pager.requestDisallowInterceptTouchEvent(true);
	}

	public static void allowPagerIntercept() {
		if (pager != null)
			pager.requestDisallowInterceptTouchEvent(false);
	}

	private void finishWithResult() {
		// A result is set only after a like toggle; the list position and current likes count go
		// back as strings on the starting intent.
		if (!likeChangeState.equalsIgnoreCase("")) {
			Intent intent = getIntent();
			intent.putExtra("listItemPos", "" + itemPosition);
			intent.putExtra("likesCount",
					"" + AppState.getInstance().currentData.getLikes());
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * 1-based numbers of the pages shown, in viewing order, duplicates included; it becomes
	 * image_seen in the access log and, when non-empty, allows the post.
	 */
	ArrayList<Integer> imagesSeen = new ArrayList<Integer>();

	/**
	 * Builds one page per GalleryImagesVO. Each page's root view is also the key object the pager
	 * passes back, which isViewFromObject checks by identity.
	 */
	public final class GalleryPagerAdapter extends PagerAdapter {
		Context context;
		ArrayList<GalleryImagesVO> images;
		LayoutInflater inflater;
		int screenWidth;
		int imageHeight;
		private ImageLoader imageLoader;

		public GalleryPagerAdapter(Context context,
				ArrayList<GalleryImagesVO> imgList) {
			this.context = context;
			this.images = imgList;
			imageLoader = new ImageLoader(context);
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			// Height is 9/16 of the full display width, taken before the width is reduced by a
			// density-scaled 30 (two 15 margins). A 1080 px width gives a height of 607.
			imageHeight = (screenWidth * 9 / 16);
			screenWidth = screenWidth
					- AppUtils.scaleByDensity(context, 2 * 15);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == ((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int dataposition) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.imagegallery_item,
					container, false);
			final ImageZoomView image = (ImageZoomView) itemView
					.findViewById(R.id.image);
			descriptionText = (TextView) itemView
					.findViewById(R.id.imgDescription);
			// The field is overwritten for each new page, so it ends up pointing at the caption of
			// the page instantiated last.
			descriptionText.setVisibility(View.VISIBLE);
			descriptionText.setPadding(0, 0, 0, topBarHeight
					+ AppUtils.scaleByDensity(context, 5));
			final RelativeLayout imageLayout = (RelativeLayout) itemView
					.findViewById(R.id.imageLayout);
			descriptionText.setText(images.get(dataposition)
					.getImage_caption());
			descriptionText.setTypeface(lightTypeface);
			if (!images.get(dataposition).getImage_url().equals("")
					&& !images.get(dataposition).getImage_url()
							.equalsIgnoreCase("NA")) {
				imageLoader
						.loadImage(image,
								images.get(dataposition).getId() + itemPosition,
								images.get(dataposition).getImage_url(), 0, 0,
								291, true,
								R.drawable.list_video_image_notloaded, true,
								true, "/ListImages");
			}

			container.addView(itemView);
			imageLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					images.get(dataposition);
				}
			});

			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page view that instantiateItem added to the container.
			container.removeView((View) object);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Refreshes the pages, then reapplies the 70% landscape width or full width in portrait.
		pager.getAdapter().notifyDataSetChanged();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			setLandscapeLayout();
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			contentLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	/**
	 * Synchronized so the pending timer value is read consistently with the timer thread; stored
	 * 4000 plus pending 2000 reports 7000 only if the timer ticks once more first, otherwise 6000.
	 */
	private synchronized long totalWatchedTime() {
		return AppState.getInstance().currentData.getSlideWatchedTime()
				+ slideWatchedTime;
	}

	private String buildGalleryWatchedJson() {
		JSONObject json = new JSONObject();
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put(
					"uid",
					DBManager.getInstance().getUserId(
							AppState.getInstance().getDeviceId(this)));
			jsonData.put("channelid",
					DBManager.getInstance().getChannelId(
							AppState.getInstance().getDeviceId(this), this));

			// The content's own cid comes first; the field cid fills in only when the content cid
			// is empty. A JSON error leaves a partly filled object, which is still returned.
			String tempCid = AppState.getInstance().currentData.getCid();

			if (tempCid.equals("") && cid != null && !cid.equals("")) {
				tempCid = cid;
			}
			jsonData.put("cid", tempCid);
			jsonData.put(
					"time_spent",
					totalWatchedTime());

			JSONArray seenImages = new JSONArray();
			for (int i = 0; i < imagesSeen.size(); i++) {
				seenImages.put("" + String.valueOf(imagesSeen.get(i)));
			}

			jsonData.put("image_seen", seenImages);

			json.put("type", "galleryWatched");
			json.put("data", jsonData);
		} catch (Exception e1) {
		}
		return json.toString();
	}

	final class ContentAccessTask extends AsyncTask<Void, Void, String> {

		Context context;
		ProxyConnector helper;
		String responseText;

		public ContentAccessTask(Context context) {
			this.context = context;
			helper = new ProxyConnector(context);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final String doInBackground(Void... arg0) {
			return postAccessLog();
		}

		@Override
		protected final void onPostExecute(final String responseJson) {
			super.onPostExecute(responseJson);

			try {
				// Only a response containing "success" resets the time: the timer is cancelled,
				// pending and stored totals are zeroed, and addWatchedTime then adds 0. Offline,
				// timed-out and "resp" replies leave the totals so a later post can resend them.
				if (responseJson == null || responseJson.equals("offline")
						|| responseJson.equals("timedout")) {

					if (responseJson.equals("offline"))
						;
					else if (responseJson.equals("timedout"))
						;

				} else {
					JSONObject jsonmsg = new JSONObject(responseJson);

					if (jsonmsg.has("success")) {
						if (autoSlideTimer != null) {
							autoSlideTimer.cancel();
							synchronized (ImageGalleryViewPager.this) {
								slideWatchedTime = 0;
							}
						}
						AppState.getInstance().currentData
								.setSlideWatchedTime(0);
						addWatchedTime();
					} else if (jsonmsg.has("resp"))
						;
				}
			} catch (Exception e) {
				AppUtils.logException(e, "onPostExecute",
						"ImageGalleryViewPager");
			}
		}

		private String postAccessLog() {

			try {
				if (!AppUtils.isOnline(context)) {
					return "offline";
				}

				responseText = helper.sendRequest(buildGalleryWatchedJson(),
						"ContentAccessed.aspx");
			} catch (final Exception e) {
			}

			return responseText;
		}
	}

	private void loadCidInfo() {
		// Reads cid, position and uid from the cidInfoPref preferences. A missing position (-1)
		// falls back to initialPosition, and the result is stored back, so prefs without a
		// position keep the last known one. Example: stored position 5 gives 5; none with
		// initialPosition 3 gives 3. lastTitle is set to the cid, which may be null.
		try {
			SharedPreferences cidInfoPref = getSharedPreferences(
					"cidInfoPref", MODE_PRIVATE);
			cid = cidInfoPref.getString("cid", null);
			itemPosition = cidInfoPref.getInt("position", -1);
			if (itemPosition == -1)
				itemPosition = initialPosition;
			uid = cidInfoPref
					.getString(
							"uid",
							DBManager.getInstance().getUserId(
									AppState.getInstance().getDeviceId(
											getApplicationContext())));
			AppState.getInstance().lastTitle = cid;
			initialPosition = itemPosition;
		} catch (Exception e) {
		}
	}

}
