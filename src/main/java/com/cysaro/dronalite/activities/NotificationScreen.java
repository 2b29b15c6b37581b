/*
 * Shows one piece of content, identified by the "cid" intent extra, as a single card under a
 * styled top bar. onCreate reads the application metadata from AppState, styles the header,
 * resolves the user and channel ids, and starts LoadContentTask. That task posts a short JSON
 * request to contentaction.aspx in the background. On the UI thread it either shows an error
 * notification, hands "app_noti" items to ActionButtonWebview, or inflates a type-specific card
 * into convertViewContainer and wires like, bookmark, comment and recommender actions. The parsed
 * item is kept in the content field, which the click handlers read later. FinishReceiver closes
 * the screen when the app-wide finish broadcast arrives.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.ViewHolder;

public class NotificationScreen extends AbstractAppPauseActivity implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult each time the comments screen is opened from
	 * the card.
	 */
	private static final int COMMENTS_CODE = 10;
	/**
	 * Result code that closeScreen sets, only when the screen was opened with fromDownloads true.
	 */
	private static final int DOWNLOADS_CODE = 2001;
	/**
	 * Created once in onCreate, registered on every onResume and unregistered in onDestroy.
	 */
	private FinishReceiver finishReceiver;
	TextView categoryName;
	private ImageThumbLayout logo;
	private ImageView backButton;
	private GifImageView progressView;
	public Typeface robotoLightFont;
	RelativeLayout convertViewContainer;
	RelativeLayout backSection, topBarSection, topBar, rootLayout;
	/**
	 * Starts as the static convertView from the layout, which also carries the tap listener.
	 * onPostExecute later reassigns the field, but the listener stays on the original view.
	 */
	View itemView;
	/**
	 * cid comes from the intent extras; userId is the device id; uid and channelId are looked up
	 * in DBManager using that device id.
	 */
	String cid = "", uid = "", userId = "", channelId = "";
	SharedPreferences pauseResumePrefs;
	int topBarHeight = 0;
	private AppVO appVo;
	/**
	 * Filled from the item's recommended-by list when the recommend section is tapped, and read
	 * directly by RecommendersAdapter.
	 */
	public ArrayList<RecommendedByVO> recommendedUsers;
	/**
	 * Stays null until LoadContentTask parses a "content_json" response; the convertView tap and
	 * the card handlers pass or dereference it as is.
	 */
	DataVO content;
	/**
	 * Set from the intent; decides whether closeScreen reports DOWNLOADS_CODE back to the caller.
	 */
	boolean fromDownloads = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_screen);
		// Precondition: AppState metadata must already be loaded, because appVo is dereferenced
		// unconditionally below.
		appVo = AppState.getInstance().metaInfo.getApplicationVO();

		AppUtils.applyStatusBarColor(NotificationScreen.this);
		// Phones are locked to portrait, while tablets, flagged by the isTablet boolean resource,
		// keep free rotation.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// FLAG_SECURE blocks screenshots and screen recording of this window when the application
		// disables them; the SDK check keeps it to API 11 and above.
		if (appVo.getScreenshot_disabled()) {
			if (Build.VERSION.SDK_INT >= 11) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
		}

		// The returned instance is discarded; the call runs before the DBManager lookups below.
		DatabaseHelper.getInstance(NotificationScreen.this);
		finishReceiver = new FinishReceiver();

		userId = AppState.getInstance().getDeviceId(NotificationScreen.this);
		uid = DBManager.getInstance().getUserId(userId);
		channelId = DBManager.getInstance().getChannelId(userId,
				NotificationScreen.this);

		// Starts empty and is refilled only by the recommend section's click handler.
		recommendedUsers = new ArrayList<RecommendedByVO>();

		// create necessary objects
		robotoLightFont = Typeface.createFromAsset(getAssets(),
				"roboto_light.ttf");

		// find the views
		itemView = findViewById(R.id.convertView);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		convertViewContainer = (RelativeLayout) findViewById(R.id.convertViewContainer);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		categoryName = (TextView) findViewById(R.id.categoryname);
		logo = (ImageThumbLayout) findViewById(R.id.logo);
		progressView = (GifImageView) findViewById(R.id.progress);
		backButton = (ImageView) findViewById(R.id.back);

		// The header colour is stored without a leading '#', e.g. "1A2B3C" becomes "#1A2B3C".
		// Empty values and the literal text "null" are skipped. Any other value Color.parseColor
		// cannot read throws IllegalArgumentException inside onCreate.
		if (appVo.getHeader_color() != null
				&& !appVo.getHeader_color().equals("")
				&& !appVo.getHeader_color().equalsIgnoreCase("null")) {
			topBar.setBackgroundColor(Color.parseColor("#"
					+ appVo.getHeader_color()));
		}

		// getHeader_style must not be null here. A DARK header gets the white back icon and white
		// title text so they stay readable.
		if (appVo.getHeader_style().equalsIgnoreCase("DARK")) {
			backButton.setImageResource(R.drawable.app_back_icon_white);
			categoryName.setTextColor(getResources().getColor(R.color.white));
		}

		// The top bar is 8% of the display height, truncated to int. For a 1920 px tall display
		// that is 0.08 × 1920 = 153.6, so 153 px.
		topBarHeight = (int) (0.08 * getWindowManager().getDefaultDisplay()
				.getHeight());
		topBarSection.getLayoutParams().height = topBarHeight;
		ImageLoader loader = new ImageLoader(NotificationScreen.this);
		// The cache file name is derived from the top-bar icon URL. topbar_logo is passed as the
		// fallback drawable for the logo view.
		loader.loadImage(
				logo,
				AppUtils.getFileNameFromUrl(AppState.getInstance().metaInfo
						.getApplicationVO().getTop_bar_icon()),
				AppState.getInstance().metaInfo.getApplicationVO()
						.getTop_bar_icon(), 0, 0, 296, false,
				R.drawable.topbar_logo, false);

		categoryName.setTypeface(robotoLightFont);
		backSection.setBackgroundResource(R.drawable.button_pressed);

		// Only the back section and the static convertView get this activity as their listener;
		// every card view is wired inside onPostExecute.
		backSection.setOnClickListener(this);
		itemView.setOnClickListener(this);
		// The load task starts only when extras exist. A missing "cid" extra makes getString
		// return null, so cid becomes null and that null is sent in the request.
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				cid = getIntent().getExtras().getString("cid");
				fromDownloads = getIntent().getExtras().getBoolean(
						"fromDownloads", false);
				new LoadContentTask(NotificationScreen.this).execute();
			}
		}
	}

	/**
	 * Handles the back section and the static convertView tap. Card buttons use their own
	 * anonymous listeners.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backSection:
			closeScreen();
			break;
		case R.id.convertView:
			// AppState's lastTitle and currentData are set before opening, so the opened screen
			// can read the current item. content is still null if the load has not finished or
			// failed.
			AppState.getInstance().lastTitle = cid;
			AppState.getInstance().currentData = content;
			AppUtils.savePlayerPrefs(NotificationScreen.this,
					getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE),
					cid, "", -1, null);
			AppUtils.openContent(content, -1, NotificationScreen.this, true);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		closeScreen();
	}

	/**
	 * The back key and the back section both end here. When opened from downloads, result code
	 * 2001 is sent with a "data" extra before finishing.
	 */
	private void closeScreen() {
		if (fromDownloads) {
			Intent inte = new Intent();
			inte.putExtra("data", "Data Received");
			setResult(DOWNLOADS_CODE, inte);
		}
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Unregisters the receiver that onResume registered. AppUtils is handed the same receiver
	 * instance each time.
	 */
	protected void onDestroy() {
		AppUtils.unregisterReceiver(NotificationScreen.this, finishReceiver);
		super.onDestroy();
	}

	/**
	 * Records time spent on the screen before the activity pauses.
	 */
	protected void onPause() {
		AppUtils.sendTimeSpentOnScreenSleep(NotificationScreen.this);
		super.onPause();
	}

	/**
	 * Initialises the data manager and resumes app state from "pause_resume_info_Pref" on each
	 * resume, then re-registers the finish receiver.
	 */
	protected void onResume() {
		AppUtils.initDataManager();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref",
				Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(NotificationScreen.this,
				pauseResumePrefs);

		try {
			IntentFilter filter = new IntentFilter();
			// The filter listens only for "finish_all_activities_close_app" at priority 1. Any
			// exception from registration is swallowed so resuming continues.
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			AppUtils.registerReceiver(NotificationScreen.this, filter,
					finishReceiver);
		} catch (Exception e) {
		}

		super.onResume();
	}

	/**
	 * Finishes this activity when the app-wide close broadcast arrives. A null action would throw
	 * inside the try and be ignored.
	 */
	final class FinishReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}

			} catch (Exception e) {
			}

		}
	}

	/**
	 * Raw AsyncTask: doInBackground returns a String or null as an Object, which onPostExecute
	 * casts back to String.
	 */
	public final class LoadContentTask extends AsyncTask {

		Context context;
		ProxyConnector helper;

		LoadContentTask(Context context) {
			this.context = context;
			// The same ProxyConnector sends the request and later parses the content.
			helper = new ProxyConnector(context);

		}

		/**
		 * Returns one of four things: the raw server body, "offline" when the device is not online
		 * or the server reply says so, "timedout", or null. It is null when no reply arrived or
		 * when building the request threw before a reply was stored.
		 */
		private String fetchContent() {
			String responseJson = null;
			boolean online = AppUtils.isOnline(context);

			try {

				if (online) {
					JSONObject testRequestJson = AppUtils.buildShortJson(
							context, cid);
					responseJson = helper.sendRequest(
							testRequestJson.toString(),
							"contentaction.aspx");
					AppUtils.logMessage("e", "Short Json Response:",
							responseJson);
					// The sentinel branch below reassigns the same values, so responseJson leaves
					// this block unchanged: null, "offline", "timedout" or the raw body.
					if (responseJson == null
							|| responseJson.equals("offline")
							|| responseJson.equals("timedout")) {
						if (responseJson != null
								&& responseJson.equals("offline")) {
							responseJson = "offline";
						} else if (responseJson != null
								&& responseJson.equals("timedout")) {
							responseJson = "timedout";
						}
					}
				} else {
					responseJson = "offline";
				}
			} catch (Exception e) {

			}

			return responseJson;

		}

		/**
		 * Runs on the UI thread. It hides the spinner first, then chooses between the offline,
		 * timeout, server-error and content paths by the response value. A null result shows
		 * nothing.
		 */
		public final void onPostExecute(Object result) {

			progressView.setVisibility(View.GONE);
			try {

				String jsonResponse = (String) result;

				if (jsonResponse != null
						&& jsonResponse.equals("offline")) {
					// Each error path raises a system message whose text comes from string
					// resources; the remaining arguments are the same for every error.
					AppUtils.handleNotification(context, context
							.getResources().getString(R.string.systemmessage),
							context.getResources().getString(
									R.string.no_connectivity), 1, 0, false, "");
				} else if (jsonResponse != null
						&& jsonResponse.equals("timedout")) {
					AppUtils.handleNotification(context, context
							.getResources().getString(R.string.systemmessage),
							context.getResources().getString(
									R.string.connection_timeout_exception), 1,
							0, false, "");
				} else if (jsonResponse != null) {
					try {
						JSONObject jsonObject = new JSONObject(jsonResponse);
						// A "resp" key marks a server error: "0" is server unreachable, "1" is
						// invalid request, and "2" is content not found. Any other code shows
						// nothing and leaves the screen empty.
						if (jsonObject.has("resp")) {
							String errorText = jsonObject.optString("resp");
							if (errorText.equalsIgnoreCase("0")) {
								AppUtils.handleNotification(context,
										context.getResources().getString(
												R.string.systemmessage),
										context.getResources().getString(
												R.string.server_unreachable),
										1, 0, false, "");
							} else if (errorText.equalsIgnoreCase("1")) {
								AppUtils.handleNotification(context,
										context.getResources().getString(
												R.string.systemmessage),
										context.getResources().getString(
												R.string.invalid_request), 1, 0,
										false, "");
							} else if (errorText.equalsIgnoreCase("2")) {
								AppUtils.handleNotification(context,
										context.getResources().getString(
												R.string.systemmessage),
										context.getResources().getString(
												R.string.content_not_found), 1,
										0, false, "");
							}
						} else if (jsonObject.has("content_json")) {
							// parse the content
							JSONObject item = jsonObject
									.getJSONObject("content_json");
							// Parsing uses the shared content map from AppState and labels the
							// item "Push_Notification_Content_Showing". The item's own "cid" is
							// used, not the requested one.
							content = helper.parseContentVO(AppState
									.getInstance().contentInfo.getMap(), item,
									item.optString("cid"), false, "",
									"Push_Notification_Content_Showing");
							// getTextSubtype must not be null. An "app_noti" item opens
							// ActionButtonWebview with its app and notification ids, and no card
							// is built here.
							if(content.getTextSubtype().equalsIgnoreCase("app_noti")){
								AppUtils.launchActionButton(context, ActionButtonWebview.class, content.getAppId(), content.getNotiId());
							}else{
							// owner, item2, holder and binder are effectively final locals, so the
							// anonymous click handlers below capture them.
							NotificationScreen owner = NotificationScreen.this;
							DataVO item2 = content;
							ViewHolder holder = new ViewHolder();
							LayoutInflater inflater = LayoutInflater
									.from(owner);
							ProxyConnector binder = new ProxyConnector(owner);
							ImageLoader imageHelper = new ImageLoader(
									owner);

							DisplayMetrics displayMetrics = new DisplayMetrics();
							owner.getWindowManager().getDefaultDisplay()
									.getMetrics(displayMetrics);
							int height = displayMetrics.heightPixels;

							AppUtils.scaleByDensity(owner, 5);
							int screenWidth = owner
									.getWindowManager().getDefaultDisplay()
									.getWidth();
							// These density-scaled sizes go straight to bindListItem, which lays
							// out thumbnails from them.
							int thumbWidth = AppUtils.scaleByDensity(owner, 45);
							int thumbWidthInner = AppUtils.scaleByDensity(owner,
									35);
							int thumbDecrement = AppUtils.scaleByDensity(owner,
									38);
							// the constant names match the upper-cased content type
							AppUtils.ContentType type = AppUtils.ContentType.valueOf(item2
									.getType().toUpperCase(Locale.ENGLISH));

							switch (type) {

							case TEXT:
								// inflate with attachToRoot true adds the card to
								// convertViewContainer and returns that container, not the card.
								// From here on, itemView is the container and each findViewById
								// searches the whole container.
								itemView = inflater.inflate(R.layout.listlayout_text,
										owner.convertViewContainer, true);

								// ViewHolder field names do not describe the views they hold. Here
								// tvLabelF holds the adminMessage text, and bindListItem expects
								// each field to hold the id shown on the right.
								holder.tvLabelF = (TextView) itemView
										.findViewById(R.id.adminMessage);

								break;
							case S:
								itemView = inflater.inflate(
										R.layout.listlayout_survey,
										owner.convertViewContainer, true);
								holder.tvLabelB = (TextView) itemView
										.findViewById(R.id.minsAgo);
								holder.tvCounterA = (TextView) itemView
										.findViewById(R.id.thumbTitle);

								break;
							case Q:
								itemView = inflater.inflate(R.layout.listlayout_quiz,
										owner.convertViewContainer, true);
								holder.tvLabelB = (TextView) itemView
										.findViewById(R.id.minsAgo);
								holder.tvCounterA = (TextView) itemView
										.findViewById(R.id.thumbTitle);
								holder.tvTitle = (TextView) itemView
										.findViewById(R.id.no_of_Questions);
								holder.tvSubtitle = (TextView) itemView
										.findViewById(R.id.questionsText);

								break;

							case AUDIO:
								itemView = inflater.inflate(
										R.layout.listlayout_audio,
										owner.convertViewContainer, true);
								holder.tvLabelB = (TextView) itemView
										.findViewById(R.id.minsAgo);
								holder.tvCounterA = (TextView) itemView
										.findViewById(R.id.thumbTitle);
								holder.rlBottomBar = (RelativeLayout) itemView
										.findViewById(R.id.playButtonSection);
								holder.rlTopBar = (RelativeLayout) itemView
										.findViewById(R.id.seekbarSection);
								holder.tvDuration = (TextView) itemView
										.findViewById(R.id.buffering);
								holder.tvElapsed = (TextView) itemView
										.findViewById(R.id.progressText);
								holder.tvRemaining = (TextView) itemView
										.findViewById(R.id.duration);
								holder.imgPlayPause = (ImageView) itemView
										.findViewById(R.id.btnPlayAudio);
								holder.progressBuffering = (ProgressBar) itemView
										.findViewById(R.id.progressbar);
								holder.seekBarProgress = (SeekBar) itemView
										.findViewById(R.id.seekbar);
								// An empty listener makes the play section clickable. Taps on it
								// are consumed there and do nothing.
								holder.rlBottomBar
										.setOnClickListener(new View.OnClickListener() {
											public final void onClick(
													View originalView) {

											}
										});
								break;
							case V:
								itemView = inflater.inflate(
										R.layout.listlayout_video,
										owner.convertViewContainer, true);
								holder.tvLabelB = (TextView) itemView
										.findViewById(R.id.minsAgo);
								holder.tvCounterA = (TextView) itemView
										.findViewById(R.id.thumbTitle);
								holder.rlBottomBar = (RelativeLayout) itemView
										.findViewById(R.id.playButtonSection);
								holder.rlTopBar = (RelativeLayout) itemView
										.findViewById(R.id.seekbarSection);
								holder.tvDuration = (TextView) itemView
										.findViewById(R.id.buffering);
								holder.tvElapsed = (TextView) itemView
										.findViewById(R.id.progressText);
								holder.tvRemaining = (TextView) itemView
										.findViewById(R.id.duration);
								holder.imgPlayPause = (ImageView) itemView
										.findViewById(R.id.play);
								holder.progressBuffering = (ProgressBar) itemView
										.findViewById(R.id.progressbar);
								holder.seekBarProgress = (SeekBar) itemView
										.findViewById(R.id.seekbar);
								holder.rlHeader = (RelativeLayout) itemView
										.findViewById(R.id.imagelayout);
								holder.thumbLayoutLeft = (ImageThumbLayout) itemView
										.findViewById(R.id.imageicon);
								holder.imgMute = (ImageView) itemView
										.findViewById(R.id.btnFullScreen);
								holder.rlCaptions = (RelativeLayout) itemView
										.findViewById(R.id.thumbImageSection);
								// As in the audio card, the empty listener only makes the play
								// section clickable.
								holder.rlBottomBar
										.setOnClickListener(new View.OnClickListener() {
											public final void onClick(
													View view) {

											}
										});
								break;
							case IG:
								itemView = inflater.inflate(
										R.layout.listlayout_imagegallery,
										owner.convertViewContainer, true);
								holder.tvLabelB = (TextView) itemView
										.findViewById(R.id.minsAgo);
								holder.tvCounterA = (TextView) itemView
										.findViewById(R.id.thumbTitle);
								holder.rlHeader = (RelativeLayout) itemView
										.findViewById(R.id.imagelayout);
								holder.thumbLayoutLeft = (ImageThumbLayout) itemView
										.findViewById(R.id.imageicon);
								holder.galleryLayout = (FrameLayout) itemView
										.findViewById(R.id.imageGallerySection);

								break;
							case P:
								itemView = inflater.inflate(
										R.layout.listlayout_presentation,
										owner.convertViewContainer, true);
								holder.tvLabelB = (TextView) itemView
										.findViewById(R.id.minsAgo);
								holder.tvCounterA = (TextView) itemView
										.findViewById(R.id.thumbTitle);
								holder.tvAuthor = (TextView) itemView
										.findViewById(R.id.listSlide1_Title);
								holder.tvDate = (TextView) itemView
										.findViewById(R.id.listSlide2_Title);
								break;
							case PDF:
								itemView = inflater.inflate(R.layout.listlayout_pdf,
										owner.convertViewContainer, true);
								holder.tvLabelB = (TextView) itemView
										.findViewById(R.id.minsAgo);
								holder.tvCounterA = (TextView) itemView
										.findViewById(R.id.thumbTitle);
								break;
							// These four types share the web-article layout and the widest set of
							// holder fields.
							case EMBED:
							case ARTICLE:
							case N:
							case NOTIFICATION:
								itemView = inflater.inflate(
										R.layout.listlayout_webarticle_new,
										owner.convertViewContainer, true);
								holder.rlHeader = (RelativeLayout) itemView
										.findViewById(R.id.imagelayout);
								holder.rlBody = (RelativeLayout) itemView
										.findViewById(R.id.textLinkSection);
								holder.rlActions = (RelativeLayout) itemView
										.findViewById(R.id.minsReadSection);
								holder.viewDivider = itemView
										.findViewById(R.id.overlay_list_image);
								holder.tvLabelB = (TextView) itemView
										.findViewById(R.id.minsAgo);
								holder.tvLabelD = (TextView) itemView
										.findViewById(R.id.minsReadOverlay);
								holder.tvLabelF = (TextView) itemView
										.findViewById(R.id.adminMessage);
								holder.thumbLayoutLeft = (ImageThumbLayout) itemView
										.findViewById(R.id.imageicon);
								holder.tvCounterA = (TextView) itemView
										.findViewById(R.id.thumbTitle);
								holder.tvCounterB = (TextView) itemView
										.findViewById(R.id.thumbLink);
								holder.imgIconA = (ImageView) itemView
										.findViewById(R.id.topVertical);
								holder.imgIconB = (ImageView) itemView
										.findViewById(R.id.middleVertical);
								holder.imgIconC = (ImageView) itemView
										.findViewById(R.id.bottomVertical);
								holder.rlCaptions = (RelativeLayout) itemView
										.findViewById(R.id.thumbImageSection);
								// Only this case stores the holder as a tag on itemView.
								itemView.setTag(holder);
								break;
							// Reached by any enum constant not listed above. Because itemView is
							// the container at this point, GONE hides the whole card area.
							default:
								itemView = inflater.inflate(
										R.layout.listlayout_webarticle_new,
										owner.convertViewContainer, true);
								itemView.setVisibility(View.GONE);
								break;
							}

							// These ids are looked up for every type, whatever the layout. A view
							// missing from the inflated layout leaves its field null; the first
							// call on it throws and is logged by the catch below.
							holder.rlRoot = (RelativeLayout) itemView
									.findViewById(R.id.headerSection);
							holder.imgFullscreen = (ImageView) itemView
									.findViewById(R.id.listEndIndicator);
							holder.imgAvatar = (ImageView) itemView
									.findViewById(R.id.read_unread_overlay);
							holder.rlPlayerControls = (RelativeLayout) itemView
									.findViewById(R.id.deleteCardSecton);
							holder.tvCounterC = (TextView) itemView
									.findViewById(R.id.hoursAgo);
							holder.rlRelatedA = (RelativeLayout) itemView
									.findViewById(R.id.recommendUserLayout);

							// AppState's isPlaying flag chooses whether the social section is
							// wired. Only when it is true are the comment and recommender fields
							// filled and the rlRelatedA listener at the end attached. Otherwise
							// the section and its time label are hidden.
							if (AppState.getInstance().isPlaying) {
								if (item2.isNotification()) {
									holder.tvCounterC.setVisibility(View.GONE);
									holder.rlPlayerControls
											.setVisibility(View.GONE);
								}
								holder.rlComments = (RelativeLayout) itemView
										.findViewById(R.id.commentByLayoutUser);
								holder.rlRelatedB = (RelativeLayout) itemView
										.findViewById(R.id.containerLayout);
								holder.rlRelatedC = (RelativeLayout) itemView
										.findViewById(R.id.userImageSection1);
								holder.rlRelatedD = (RelativeLayout) itemView
										.findViewById(R.id.userImageSection2);
								holder.rlRelatedE = (RelativeLayout) itemView
										.findViewById(R.id.commentByUserImageSection);

								holder.viewSeparatorBottom = itemView
										.findViewById(R.id.recommendSeperator);
								holder.thumbLayoutFirst = (ImageThumbLayout) itemView
										.findViewById(R.id.userImage1);
								holder.thumbLayoutSecond = (ImageThumbLayout) itemView
										.findViewById(R.id.userImage2);
								holder.thumbLayoutThird = (ImageThumbLayout) itemView
										.findViewById(R.id.commentByUserImage);
								holder.tvCategory = (TextView) itemView
										.findViewById(R.id.recommend_user_plus_count);
								holder.imgBookmark = (ImageView) itemView
										.findViewById(R.id.imgRecommend);
								holder.tvLikes = (TextView) itemView
										.findViewById(R.id.txtComment);
								// An empty modify date hides the time-ago label instead of showing
								// a relative time.
								if (!item2.getModify_date().equals(""))
									holder.tvCounterC.setText(AppUtils
											.getTimeAgo(owner,
													item2.getModify_date()));
								else
									holder.tvCounterC
											.setVisibility(View.GONE);
							} else {
								holder.rlPlayerControls.setVisibility(View.GONE);
								holder.tvCounterC.setVisibility(View.GONE);
							}

							holder.rlVolumeBar = (RelativeLayout) itemView
									.findViewById(R.id.likesCommentSection);
							holder.tvLabelA = (TextView) itemView
									.findViewById(R.id.commentsText);
							holder.tvLabelE = (TextView) itemView
									.findViewById(R.id.LikesText);
							holder.layoutLinear = (LinearLayout) itemView
									.findViewById(R.id.bottomLinearLayout);
							holder.rlItemA = (RelativeLayout) itemView
									.findViewById(R.id.commentSection);
							holder.rlItemB = (RelativeLayout) itemView
									.findViewById(R.id.likeSection);

							holder.imgPlayNext = (ImageView) itemView
									.findViewById(R.id.btnBookmark);
							holder.imgPlayPrevious = (ImageView) itemView
									.findViewById(R.id.btnLike);
							holder.rlItemC = (RelativeLayout) itemView
									.findViewById(R.id.bookmarkSection);
							holder.rlItemD = (RelativeLayout) itemView
									.findViewById(R.id.recommendSection);
							holder.rlShare = (RelativeLayout) itemView
									.findViewById(R.id.newBottomBarLayout);
							holder.viewSeparatorTop = itemView
									.findViewById(R.id.seperator);

							// Every tappable section gets the same pressed-state background so
							// taps give visual feedback.
							holder.rlItemA
									.setBackgroundResource(R.drawable.button_pressed);
							holder.rlItemD
									.setBackgroundResource(R.drawable.button_pressed);
							holder.rlItemB
									.setBackgroundResource(R.drawable.button_pressed);
							holder.rlItemC
									.setBackgroundResource(R.drawable.button_pressed);
							holder.rlVolumeBar
									.setBackgroundResource(R.drawable.button_pressed);
							holder.rlPlayerControls
									.setBackgroundResource(R.drawable.button_pressed);

							// These labels use the static font held by ListActivity, not this
							// screen's robotoLightFont.
							holder.tvLabelA.setTypeface(ListActivity.lightFont);
							holder.tvLabelE.setTypeface(ListActivity.lightFont);
							holder.tvCounterC
									.setTypeface(ListActivity.lightFont);
							holder.imgFullscreen.setVisibility(View.VISIBLE);
							item2.getType();

							AppState.getInstance();

							// bindListItem fills the holder's views from the item using the sizes
							// computed above. The visibility and listener changes after it
							// override what it set.
							binder.bindListItem(item2, imageHelper, owner, holder,
									screenWidth, thumbWidth, thumbWidthInner,
									thumbDecrement);

							// The likes/comments bar is shown when either count is positive.
							// INVISIBLE keeps its space in the layout when both are zero.
							if (item2.getLikes() > 0
									|| item2.getComments() > 0) {
								holder.rlVolumeBar.setVisibility(View.VISIBLE);
							} else {
								holder.rlVolumeBar
										.setVisibility(View.INVISIBLE);
							}

							// Opens the comments screen for this item. Counts are sent as strings
							// and "listItemPosition" is "-1", because the card does not sit in a
							// list. If startActivityForResult throws, a plain startActivity is
							// tried.
							holder.rlVolumeBar
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public final void onClick(View view) {

											final Intent intent = new Intent(
													owner,
													CommentsDialogThemeActivity.class);
											// uid is read again from DBManager on each tap, so a
											// user id stored after onCreate is still picked up.
											owner.uid = DBManager.getInstance()
													.getUserId(owner.userId);
											AppState.getInstance().lastTitle = item2
													.getCid();
											AppState.getInstance().currentData = owner.content;
											intent.putExtra("uid",
													owner.uid);
											intent.putExtra("cid",
													AppState.getInstance().lastTitle);
											intent.putExtra("channel_id",
													owner.channelId);
											intent.putExtra("likesCount",
													item2.getLikes() + "");
											intent.putExtra(
													"commentsCount",
													item2.getComments() + "");
											intent.putExtra(
													"listItemPosition", "-1");
											try {
												owner.startActivityForResult(
														intent,
														COMMENTS_CODE);
											} catch (Exception e) {
												owner.startActivity(intent);
											}
										}
									});

							// The bookmark and like icons start from the state saved in DBManager
							// for this cid, not from the server response.
							if (DBManager
									.getInstance()
									.isBookmarked(
											owner.content.getCid()))
								holder.imgPlayNext
										.setImageResource(R.drawable.bookmark_filled_blue);
							else
								holder.imgPlayNext
										.setImageResource(R.drawable.list_bookmark);

							if (DBManager
									.getInstance()
									.isBookmarkFav(
											owner.content.getCid()))
								holder.imgPlayPrevious
										.setImageResource(R.drawable.like_filled_red);
							else
								holder.imgPlayPrevious
										.setImageResource(R.drawable.detail_likes);

							// Same launch as the likes/comments bar, but in a new task. A second
							// task is also allowed unless AppState reports that loading is in
							// progress.
							holder.rlItemA
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public final void onClick(View view) {
											final Intent intent = new Intent(
													owner,
													CommentsDialogThemeActivity.class);
											owner.uid = DBManager.getInstance()
													.getUserId(owner.userId);
											AppState.getInstance().lastTitle = item2
													.getCid();
											AppState.getInstance().currentData = owner.content;
											intent.putExtra("uid",
													owner.uid);
											intent.putExtra("cid",
													AppState.getInstance().lastTitle);
											intent.putExtra("channel_id",
													owner.channelId);
											intent.putExtra("likesCount",
													item2.getLikes() + "");
											intent.putExtra(
													"commentsCount",
													item2.getComments() + "");
											intent.putExtra(
													"listItemPosition", "-1");
											intent
													.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											if (!AppState.getInstance().isLoading)
												intent
														.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
											try {
												owner.startActivityForResult(
														intent,
														COMMENTS_CODE);
											} catch (Exception e) {
												owner.startActivity(intent);
											}
										}
									});

							// Opens the list of users who recommended this content, keyed by
							// "ContentId".
							holder.rlItemD
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public final void onClick(
												View originalView) {
											final Intent launchRecommendUserScreen = new Intent(
													owner, UserListActivity.class);
											launchRecommendUserScreen
													.putExtra(
															"ContentId",
															owner.content
																	.getCid());
											owner.startActivity(launchRecommendUserScreen);

										}
									});

							// Toggles the like. i is 1 for like and 0 for unlike, and the count
							// moves by one but never below zero. Example: 5 likes becomes 6 when
							// liked; 0 stays 0 when unliked. The local DB is updated first with
							// the count cast to int, then the status is posted to the server. The
							// likes bar visibility is not recomputed here.
							holder.rlItemB
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public final void onClick(
												View view) {
											int i = 0;
											long l = 0L;
											if (DBManager
													.getInstance()
													.isBookmarkFav(
															owner.content
																	.getCid())) {
												i = 0;
												holder.imgPlayPrevious
														.setImageResource(R.drawable.detail_likes);
												owner.content
														.setFav(false);
												l = owner.content
														.getLikes() - 1L;
												if (l < 0L)
													l = 0L;
												owner.content.setLikes(l);
											}
											else {
												i = 1;
												holder.imgPlayPrevious
														.setImageResource(R.drawable.like_filled_red);
												owner.content
														.setFav(true);
												l = owner.content
														.getLikes() + 1L;
												if (l < 0L)
													l = 0L;
												owner.content.setLikes(l);
											}

											DBManager
													.getInstance()
													.saveBookmarkLike(
															owner.content
																	.getCid(),
															i,
															(int) owner.content
																	.getLikes());
											AppUtils.postLikeStatus(
													owner,
													owner.content
															.getCid(),
													owner.uid,
													owner.channelId,
													String.valueOf(i),
													"setLike");
										}
									});

							// Toggles the bookmark: the icon changes, the flag is set, and the new
							// state is saved locally before the server is told. The request is
							// {"type":"setBookmark","data":{channel_id, uid, cid,
							// bookmark_status}}, posted to Community.aspx. If building it throws,
							// requestJson stays "" and that empty string is still posted.
							holder.rlItemC
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public final void onClick(
												View view) {
											if (DBManager
													.getInstance()
													.isBookmarked(
															owner.content
																	.getCid())) {
												holder.imgPlayNext
														.setImageResource(R.drawable.list_bookmark);
												owner.content
														.setBookMarked(false);
												DBManager
														.getInstance()
														.saveBookmark(
																owner.content
																		.getCid(),
																0);
												String requestJson = "";
												try {

													JSONObject outer = new JSONObject();
													outer
															.put("type",
																	"setBookmark");
													JSONObject data = new JSONObject();
													data.put(
															"channel_id",
															owner.channelId);
													data.put(
															"uid",
															owner.uid);
													data
															.put("cid",
																	owner.content
																			.getCid());
													data.put(
															"bookmark_status",
															"0");
													outer
															.put("data",
																	data);
													String json = outer
															.toString();
													AppUtils.logMessage(
															"d",
															"request json",
															"==" + json);
													requestJson = json;
												} catch (Exception e) {
												}
												AppUtils
														.postDataAccess(
																owner.content,
																owner,
																requestJson,
																"Community.aspx",
																-1);
											} else {
												// The add branch mirrors the remove branch above,
												// with bookmark_status "1" and the filled icon.
												holder.imgPlayNext
														.setImageResource(R.drawable.bookmark_filled_blue);
												owner.content
														.setBookMarked(true);
												DBManager
														.getInstance()
														.saveBookmark(
																owner.content
																		.getCid(),
																1);
												String requestJson = "";
												try {
													JSONObject outer = new JSONObject();
													outer
															.put("type",
																	"setBookmark");
													JSONObject data = new JSONObject();
													data.put(
															"channel_id",
															owner.channelId);
													data.put(
															"uid",
															owner.uid);
													data
															.put("cid",
																	owner.content
																			.getCid());
													data.put(
															"bookmark_status",
															"1");
													outer
															.put("data",
																	data);
													String json = outer
															.toString();
													AppUtils.logMessage(
															"d",
															"request json",
															"==" + json);
													requestJson = json;
												} catch (Exception e) {
												}
												AppUtils
														.postDataAccess(
																owner.content,
																owner,
																requestJson,
																"Community.aspx",
																-1);
											}

										}
									});

							// An empty listener makes the delete-card section clickable, so taps
							// on it are consumed and do nothing.
							holder.rlPlayerControls
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public final void onClick(
												View view) {

										}
									});

							// Attached only when isPlaying, matching the fields filled in the
							// isPlaying branch above.
							if (AppState.getInstance().isPlaying) {
								holder.rlRelatedA
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public final void onClick(View v) {
												Dialog dialog;
												// Notification items open comments instead of the
												// recommender dialog. Here commentsCount is always
												// sent as "1", not the item's real count.
												if (item2.isNotification()) {
													Intent intent = new Intent(
															owner,
															CommentsDialogThemeActivity.class);
													owner.uid = DBManager
															.getInstance()
															.getUserId(
																	owner.userId);
													AppState.getInstance().lastTitle = item2
															.getCid();
													AppState.getInstance().currentData = owner.content;
													intent
															.putExtra(
																	"uid",
																	owner.uid);
													intent
															.putExtra(
																	"cid",
																	AppState.getInstance().lastTitle);
													intent
															.putExtra(
																	"channel_id",
																	owner.channelId);
													intent
															.putExtra(
																	"likesCount",
																	item2
																			.getLikes()
																			+ "");
													intent
															.putExtra(
																	"commentsCount",
																	"1");
													intent
															.putExtra(
																	"listItemPosition",
																	"-1");
													intent
															.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
													if (!AppState.getInstance().isLoading)
														intent
																.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
													try {
														owner.startActivityForResult(
																intent,
																COMMENTS_CODE);
													} catch (Exception e) {
														owner.startActivity(intent);
													}
													return;
												}

												// Clearing first stops repeated taps from appending
												// the same recommenders again. The adapter reads
												// this list directly.
												owner.recommendedUsers
														.clear();
												for (int i = 0; i < item2
														.getRecommendedBYList()
														.size(); i++)
													owner.recommendedUsers
															.add(item2
																	.getRecommendedBYList()
																	.get(i));

												owner.content.getCid();
												try {
													// The dialog is built anew on every tap. Any failure
													// while building it is swallowed, so no dialog
													// appears.
													dialog = new Dialog(
															owner);
													dialog
															.requestWindowFeature(1);
													dialog
															.setContentView(R.layout.reshared_author_list_dialog);
													ListView listView = (ListView) dialog
															.findViewById(R.id.rald_listview);
													RelativeLayout closeSection = (RelativeLayout) dialog
															.findViewById(R.id.rald_close_section_lay);
													RelativeLayout dialogTopBar = (RelativeLayout) dialog
															.findViewById(R.id.rald_topbar_Layout);
													// The title view is looked up by an id from
													// org.xwalk.core.R, not from this app's R.
													TextView titleView = (TextView) dialog
															.findViewById(org.xwalk.core.R.id.title);
													titleView
															.setText(owner
																	.getResources()
																	.getString(
																			R.string.Title_Recommended_by));
													titleView
															.setTypeface(owner.robotoLightFont);
													Display display = owner
															.getWindowManager()
															.getDefaultDisplay();
													int i = display
															.getWidth();
													int j = display
															.getHeight();
													WindowManager.LayoutParams params = new WindowManager.LayoutParams();
													params
															.copyFrom(dialog
																	.getWindow()
																	.getAttributes());
													// The dialog takes 93% of the display width and 65%
													// of its height. On a 1080×1920 display: 1080 − 75.6
													// = 1004 px wide and 1920 − 672 = 1248 px tall.
													params.width = (int) (i - i * 0.07D);
													params.height = (int) (j - j * 0.35D);
													dialog
															.getWindow()
															.setAttributes(
																	params);
													// The dialog's top bar height and close button width
													// both equal 8% of display height, so the close area
													// is square. That is 153 px on a 1920 px display.
													dialogTopBar
															.getLayoutParams().height = (int) (0.08D * j);
													closeSection
															.getLayoutParams().width = (int) (0.08D * j);
													// A fresh adapter per dialog reads recommendedUsers
													// as just filled.
													ListAdapter adapter = new RecommendersAdapter();
													listView
															.setAdapter(adapter);
													closeSection
															.setBackgroundResource(R.drawable.button_pressed);
													closeSection
															.setOnClickListener(new View.OnClickListener() {
																@Override
																public final void onClick(
																		View view) {
																	dialog
																			.dismiss();
																}
															});
													dialog.show();
												} catch (Exception e) {
												}

												return;
											}
										});
							}

							// The spinner is already hidden at the start of onPostExecute, whatever
							// the outcome; this keeps it hidden.
							owner.progressView.setVisibility(View.GONE);

							// Thumbnail URLs that are empty, "NA" or "null" count as no image.
							// Only article, embed and "n" cards are then compacted; "notification"
							// cards share the layout but are left as they are.
							if ((item2.getThumburl().equals(""))
									|| (item2.getThumburl()
											.equalsIgnoreCase("NA"))
									|| (item2.getThumburl()
											.equalsIgnoreCase("null"))) {
								if ((item2.getType().equalsIgnoreCase(
										"article"))
										|| (item2.getType()
												.equalsIgnoreCase("embed"))
										|| (item2.getType()
												.equalsIgnoreCase("n"))) {
									// tvLabelB holds the minsAgo label in the web-article layout.
									// The header is 135 scaled units tall when that label shows
									// and 120 when it does not.
									if (holder.tvLabelB.getVisibility() == View.VISIBLE) {
										RelativeLayout header = holder.rlRoot;
										header
												.getLayoutParams().height = AppUtils
												.scaleByDensity(owner, 135);
									} else {
										RelativeLayout header = holder.rlRoot;
										header
												.getLayoutParams().height = AppUtils
												.scaleByDensity(owner, 120);
									}
									holder.rlActions
											.setVisibility(View.GONE);
									// With the actions row gone, -1 (MATCH_PARENT) in both
									// directions lets the text body fill the header.
									RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
											-1, -1);
									holder.rlBody
											.setLayoutParams(bodyParams);
								}

							}
							}

						}

					}

					catch (Exception e) {
						// Any parse, lookup or binding failure in the content path is logged here.
						// Failures outside this block are caught silently by the outer catch.
						AppUtils.logException(e, "", "");

					}

				}

			} catch (Exception e) {
			}

		}

		/**
		 * Runs fetchContent off the UI thread, so the network request does not block the screen.
		 */
		@Override
		protected final Object doInBackground(Object... params) {
			return fetchContent();
		}

		@Override
		public final void onPreExecute() {
		}

	}

	/**
	 * Backs the "recommended by" dialog: each row shows one recommender's name and profile
	 * picture, read from recommendedUsers at call time.
	 */
	final class RecommendersAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ImageLoader imageHelper;

		public RecommendersAdapter() {
			inflater = LayoutInflater.from(NotificationScreen.this);
			imageHelper = new ImageLoader(NotificationScreen.this);
		}

		public final int getCount() {

			return recommendedUsers.size();
		}

		public final Object getItem(int position) {

			return recommendedUsers.get(position);
		}

		/**
		 * Row ids are simply the positions.
		 */
		public final long getItemId(int position) {

			return position;

		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, and inflates without a
		 * parent.
		 */
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			try {
				final RecommendedByVO data = (RecommendedByVO) getItem(position);

				convertView = inflater.inflate(
						R.layout.comments_item_layout, null);
				TextView user = (TextView) convertView
						.findViewById(R.id.user_commentText);
				TextView comment = (TextView) convertView
						.findViewById(R.id.hoursAgo);
				RelativeLayout commentSection = (RelativeLayout) convertView
						.findViewById(R.id.commentSection);
				// The second text view in the shared comments row is hidden, so only the user name
				// shows.
				comment.setVisibility(View.GONE);

				View listSeperator = convertView
						.findViewById(R.id.listSeperator);
				// The last row drops its separator, so nothing is drawn below the final entry.
				if (position == recommendedUsers.size() - 1) {
					listSeperator.setVisibility(View.GONE);
				}
				ImageThumbLayout thumbLayout = (ImageThumbLayout) convertView
						.findViewById(R.id.imageicon);
				RelativeLayout imageLayout = (RelativeLayout) convertView
						.findViewById(R.id.imageLayout);
				// The text section is placed to the right of the image and centred vertically,
				// overriding the layout's own params for this row.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.imageLayout);
				commentSection.setLayoutParams(params);
				commentSection.setPadding(
						AppUtils.scaleByDensity(NotificationScreen.this, 10),
						0,
						0,
						AppUtils.scaleByDensity(NotificationScreen.this, 10));
				// The avatar box is the scaled size minus 20 raw pixels, applied to both the
				// wrapper and the image, so the picture stays square.
				int userImageHeight = AppUtils.scaleByDensity(
						NotificationScreen.this, 64);
				imageLayout.getLayoutParams().width = userImageHeight - 20;
				imageLayout.getLayoutParams().height = userImageHeight - 20;
				thumbLayout.getLayoutParams().width = userImageHeight - 20;
				thumbLayout.getLayoutParams().height = userImageHeight - 20;
				thumbLayout.setVisibility(View.VISIBLE);

				user.setTypeface(robotoLightFont);
				comment.setTypeface(robotoLightFont);

				// set the values
				user.setText(data.getRecomm_user_name());
				thumbLayout.setAdjustViewBounds(true);
				thumbLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Glide loads the profile URL into the thumb, showing default_profile until the
				// image arrives.
				Glide.with(NotificationScreen.this)
						.load(data.getRecomm_user_profile_url())
						.placeholder(R.drawable.default_profile)
						.into(thumbLayout);

				// An empty listener makes each row clickable, so taps are consumed without action.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

			} catch (Exception e) {
			}
			// If anything above threw, the row returned is whatever convertView held at that
			// moment: the new row, the recycled view, or null.
			return convertView;

		}

	}

}
