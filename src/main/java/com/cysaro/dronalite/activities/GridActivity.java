/*
 * Drives the home screen: a paged grid of categories and actions read from DBManager's metadata,
 * with page dots, a navigation drawer menu, an inbox badge and a first-run training walkthrough.
 * onCreate binds views, fonts and toolbar styling, routes a launch intent that came from a
 * notification, schedules background polling and hourly zip downloads, registers MyReceiver for
 * local broadcasts and starts the content fetch. MyReceiver reacts to sync, download and migration
 * broadcasts. It rebuilds the grid through chooseGridView, relaunches this activity with extras
 * that onNewIntent handles, or updates the status banner. Shared state sits in the AppState
 * singleton and in the static flags imagesDownloading, gridUpdating and downloadedCount, which
 * hold back repeated refreshes and icon downloads. onImageLoaded counts finished icons and
 * broadcasts "download_complete" when that count equals the number of listed categories.
 */
package com.cysaro.dronalite.activities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseApplication;
import com.cysaro.dronalite.recievers.PollReciever;
import com.cysaro.dronalite.services.DownloadUploadSyncService;
import com.cysaro.dronalite.services.ZipDownloadService;
import com.cysaro.dronalite.views.CustomShowcaseDrawer;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelez.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.safetynet.SafetyNet;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import unnamed.InstanceStateTracker;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import unnamed.ImageLoader;
import unnamed.DatabaseHelper;
import unnamed.DBManager;
import unnamed.FlashMessageFragment;
import unnamed.CategoryPagerAdapter;
import unnamed.FileUtils;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.AppConfig;
import unnamed.MessageDialog;
import unnamed.HeightAnimation;
import unnamed.FileDownloadListener;
import unnamed.ContentFetchTask;
import unnamed.ProxyConnector;

/**
 * Started with main grid layout
 */
public class GridActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
		ImageLoader.ImageLoadListener, FileDownloadListener {

	/**
	 * Set by MyReceiver when it starts icon downloads, so a second "action_download_images"
	 * broadcast is ignored until onImageLoaded has counted every icon and clears it again.
	 */
	public static boolean imagesDownloading = false;
	/**
	 * Set by MyReceiver on "action_update_Grid"; later update broadcasts are dropped while it is
	 * true. onCreate clears it, and so does onResume when the video flag is reset.
	 */
	public static boolean gridUpdating = false;
	/**
	 * Shared loader for category icons; chooseGridView clears its cache and cancels its work
	 * before replacing it with a new instance.
	 */
	public static ImageLoader imageLoader;
	/**
	 * Makes the first onResume after onCreate skip the video-flag reset. onCreate sets it to true
	 * and clears it again unless the offline branch runs, in which case onResume clears it
	 * instead.
	 */
	public static boolean skipResume = false;
	/**
	 * Icon size in pixels, set by collectCategories to 64 times the screen density, for example
	 * 128 at density 2.0.
	 */
	int iconWidth = 0;
	int iconHeight = 0;
	int pendingIndex = 0;
	int loadCount = 0;
	/**
	 * Last page picked in the pager. chooseGridView restores it after each rebuild, so a refresh
	 * or rotation stays on the same page.
	 */
	int currentPage = 0;
	/**
	 * Icons finished since the last download start. onImageLoaded raises it for every image except
	 * the top bar icon and compares it with categories.size().
	 */
	public static int downloadedCount = 0;
	int pendingDownloads = 0;
	/**
	 * Vertical offset handed to CategoryPagerAdapter. It is computed in onCreate from the action
	 * bar and recomputed in chooseGridView from the top bar layout.
	 */
	int topOffset;
	CategoryPagerAdapter pagerAdapter;
	Button notificationButton;
	LinearLayout dotsContainer;
	private final String unzipTag = "unzip";
	/**
	 * Bundle key that carries intentConsumed across recreation, so a rotated activity does not
	 * route the launch notification a second time.
	 */
	private final String saveStateKey = "save_instance_consumed_intent";
	ProgressBar webviewProgress, zipProgress;
	SharedPreferences pauseResumePrefs, deletePdfPrefs;
	private String deviceId, userId;
	private LinearLayout bottomBarContainer, gridContainer;
	private RelativeLayout categoriesContainer, getMeInButton, overlayLayout, gotItButton,
			fullScreenLayout, topBarLayout, inboxTopbarLayout, downloadSectionLayout, handleSectionLayout;
	private ListView categoriesList, menuList;
	private TextView statusInfo, migratingText, upgradingText, getMeInText, notificationDescText, myDownloadDescText,
			menuHomescreenDescText, gotItText, percentageText, inboxCountText, userNameText, emailText,
			topBarText, whatsNewText, gotItLabel, trainingText, navFooterText;
	private ImageView topBarLogo, searchIcon, inboxIcon, menuHandle, trainingImage;
	private GifImageView thumbnailProgress, overlayProgress;
	private ArrayList<CategoryVO> categories;
	private boolean setupDone;
	private ProxyConnector migrationHelper;
	private boolean pausedOnStop, firstLaunch = true;
	private AppVO appVo;
	/**
	 * Whether the last stop came from an orientation change.
	 * onRetainCustomNonConfigurationInstance hands it on, and onCreate reads it back.
	 */
	private boolean configChanged;
	private AbstractAppPauseApplication pauseApp;
	private GoogleApiClient apiClient;
	/**
	 * True once the current intent's notification extras have been acted on. onNewIntent resets it
	 * for each newly delivered intent.
	 */
	private boolean intentConsumed;
	private int inboxCount;
	private MyReceiver localReceiver;
	private FileDownloadListener webviewCallback;
	private SlidingMenu slidingMenu;
	private Typeface thinFont, lightFont, regularFont, boldCondensedFont, condensedLightFont, condensedFont;
	private ImageButton navButton;
	private LinearLayout topMenuBar;
	private Toolbar toolbar;
	private NavigationView navigationView;
	private DrawerLayout drawerLayout;
	private CircleImageView userImage;
	private SharedPreferences preferences;
	/**
	 * Index of the walkthrough step the next touch will show. The showcase listener raises it once
	 * per ACTION_DOWN.
	 */
	private int trainingStep = 0;
	private ShowcaseView showcaseView;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		AppState.getInstance().cacheManager = null;

		super.onCreate(savedInstanceState);
		// The instance-state tracker is restored before the saved flag is read, matching the order
		// used in onSaveInstanceState.
		InstanceStateTracker.restore(this);
		if (savedInstanceState != null) {
			intentConsumed = savedInstanceState.getBoolean(saveStateKey);
		}
		setContentView(R.layout.gridlayout_new);

		// appVo is used without null checks in the rest of onCreate, so AppState's metaInfo must
		// already hold an application record when this activity starts.
		appVo = AppState.getInstance().metaInfo.getApplicationVO();

		fullScreenLayout = (RelativeLayout) findViewById(R.id.fullScreen);
		topBarLayout = (RelativeLayout) findViewById(R.id.topBar);
		inboxTopbarLayout = (RelativeLayout) findViewById(R.id.layoutInboxTopbar);
		downloadSectionLayout = (RelativeLayout) findViewById(R.id.myDownloadSection);
		inboxCountText = (TextView) findViewById(R.id.inboxnumber);
		menuHandle = (ImageView) findViewById(R.id.handle);
		handleSectionLayout = (RelativeLayout) findViewById(R.id.handleSection);
		topBarLogo = (ImageView) findViewById(R.id.topbarlogo);
		topBarText = (TextView) findViewById(R.id.yourLogo);
		statusInfo = (TextView) findViewById(R.id.tv_status_info);
		thumbnailProgress = (GifImageView) findViewById(R.id.thumbnailprogress);
		overlayProgress = (GifImageView) findViewById(R.id.progressbarOverlay);
		categoriesContainer = (RelativeLayout) findViewById(R.id.container_lstv_categories);
		categoriesList = (ListView) findViewById(R.id.lstv_categories);
		overlayLayout = (RelativeLayout) findViewById(R.id.overlay);
		getMeInButton = (RelativeLayout) findViewById(R.id.btnGetMeIn);
		migratingText = (TextView) findViewById(R.id.migratingText);
		whatsNewText = (TextView) findViewById(R.id.whatsNewText);
		upgradingText = (TextView) findViewById(R.id.upgradingText);
		getMeInText = (TextView) findViewById(R.id.txtGetMeIn);
		bottomBarContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
		gotItButton = (RelativeLayout) findViewById(R.id.btnGotIt);
		notificationDescText = (TextView) findViewById(R.id.txtNotificationDescription);
		myDownloadDescText = (TextView) findViewById(R.id.txtMyDownloadDescription);
		menuHomescreenDescText = (TextView) findViewById(R.id.txtMenuHomescreenDescription);
		gotItText = (TextView) findViewById(R.id.txtGotIt);
		viewPager = (ViewPager) findViewById(R.id.viewPagger);
		dotsContainer = (LinearLayout) findViewById(R.id.llDots);
		gridContainer = (LinearLayout) findViewById(R.id.gridViewContainer);
		webviewProgress = (ProgressBar) findViewById(R.id.progressbarwebview);
		zipProgress = (ProgressBar) findViewById(R.id.zipProgressBar);
		percentageText = (TextView) findViewById(R.id.txtPercentage);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		trainingImage = (ImageView) findViewById(R.id.training_image);
		gotItLabel = (TextView) findViewById(R.id.got_it_text);
		trainingText = (TextView) findViewById(R.id.training_text);
		navFooterText=(TextView)findViewById(R.id.nav_footer_textview);

		navigationView = (NavigationView) findViewById(R.id.navigation_view);
		topMenuBar = (LinearLayout)findViewById(R.id.topMenubar);
		userImage=(CircleImageView)findViewById(R.id.user_image);
		userNameText=(TextView)findViewById(R.id.user_name);
		emailText = (TextView) findViewById(R.id.email_id);

		drawerLayout = (DrawerLayout)findViewById(R.id.drawer);
		menuList = (ListView) findViewById(R.id.menulist);

		searchIcon = (ImageView) findViewById(R.id.imgMydownloads);
		inboxIcon = (ImageView) findViewById(R.id.inboxbtn);

		thinFont = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
		lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
		boldCondensedFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		condensedLightFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
		condensedFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");

		setUserImageAndName();
		navFooterText.setText(getResources().getString(R.string.txt_drona_mobile)+" v"+getResources().getString(R.string.version_name));
		topMenuBar.setBackgroundResource(R.drawable.user_profile_pressed);
		// Tapping the profile strip at the top of the drawer opens UserDetailsActivity. A failure
		// to start it is logged rather than thrown.
		topMenuBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					AppUtils.logMessage("d", "Inside GotoNextScreen", "EXCEPTION MIGHT RAISE HERE");

					Intent intent = new Intent(GridActivity.this, UserDetailsActivity.class);
					AppUtils.startActivitySafely(GridActivity.this, intent, false);
				} catch (Exception ep) {
					logError(ep, "GoToNextScreen");
				}
			}
		});
		// The strip is hidden but keeps its space. Its height is fixed at 100 pixels rather than
		// scaled by density.
		topMenuBar.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams param = topMenuBar.getLayoutParams();
		param.width= ViewGroup.LayoutParams.MATCH_PARENT;
		param.height=100;
		topMenuBar.setLayoutParams(param);

		MenuAdapter menuAdapter = new MenuAdapter();
		menuList.setAdapter(menuAdapter);

		// Ties the drawer to the toolbar's navigation button so that button opens and closes it.
		// Both description resources are passed as 0.
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(GridActivity.this, drawerLayout, toolbar, 0, 0){
			@Override
			public void onDrawerOpened(View drawerView) {

				super.onDrawerOpened(drawerView);

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}
		};
		// With the DARK header style, drawer item icons get a white tint for every listed state,
		// and the toolbar shows the custom hamburger icon and a white arrow drawable.
		if(appVo.getHeader_style().equalsIgnoreCase("DARK")){
			int[][] states = new int[][]{
					new int[]{android.R.attr.state_enabled},
					new int[]{-android.R.attr.state_enabled},
					new int[]{-android.R.attr.state_checked},
					new int[]{android.R.attr.state_pressed}
			};

			int[] colors = new int[]{
					Color.WHITE,
					Color.WHITE,
					Color.WHITE,
					Color.WHITE
			};

			ColorStateList myList = new ColorStateList(states, colors);

			Drawable home = getResources().getDrawable(R.drawable.hamberger_icon);
			// If the custom indicator cannot be loaded, the theme's indicator is used.
			drawerToggle.setHomeAsUpIndicator(home);

			DrawerArrowDrawable drawerArrow = new DrawerArrowDrawable(navigationView.getContext());
			drawerArrow.setColor(getResources().getColor(R.color.white));
			drawerToggle.setDrawerArrowDrawable(drawerArrow);

			navigationView.setItemIconTintList(myList);
		}

		// syncState sets the indicator to match the drawer's current open or closed state, which
		// the toggle needs after being attached.
		drawerLayout.addDrawerListener(drawerToggle);
		drawerToggle.syncState();

		// the toolbar's navigation button is needed as a training target
		try {
			// Reads the toolbar's private navigation button by reflection. If the lookup fails,
			// the stack trace is printed and navButton stays null, and it is still used as a
			// training target later.
			Field f = Toolbar.class.getDeclaredField("mNavButtonView");
			f.setAccessible(true);
			navButton = (ImageButton) f.get(toolbar);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		localReceiver = new MyReceiver();
		notificationButton = (Button) findViewById(R.id.tmpNotificationButton);
		notificationButton.setVisibility(View.GONE);

		// The action bar height is resolved from the theme attribute and then turned into pixels
		// through its resource id.
		TypedValue tv = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

		// Example: with an action bar of 112 px, a scaled 60 of 120 and a 48 px status bar,
		// topOffset is 280.
		topOffset = actionBarHeight + AppUtils.scaleByDensity(this, 60) + getStatusBarHeight(getApplicationContext());

		ViewGroup.LayoutParams params = topBarLogo.getLayoutParams();
		// The logo is 60 percent of the action bar height, so 112 px gives 67 after the int cast
		// drops the fraction.
		params.height = (int) (actionBarHeight * 0.6);

		if (getResources().getBoolean(R.bool.isTablet)) {
			topBarText.setTextSize(24);
		}

		// The header colour is applied only when it is non-empty and not the text "null". It is
		// stored without a leading "#", which is added here. A value Color.parseColor cannot read
		// throws outside any try block.
		if (appVo.getHeader_color()==null || appVo.getHeader_color().equals("") || appVo.getHeader_color().
				equalsIgnoreCase("null")) {

		} else {
			toolbar.setBackgroundColor(Color.parseColor("#" + appVo.getHeader_color()));
		}

		if(appVo.getHeader_style().equalsIgnoreCase("DARK")){
			topBarText.setTextColor(getResources().getColor(R.color.white));
			searchIcon.setImageResource(R.drawable.app_search_icon_white);
			inboxIcon.setImageResource(R.drawable.inbox_icon_white);
		}

		menuHandle.setImageResource(R.drawable.menu_white);

		handleSectionLayout.setBackgroundResource(R.drawable.button_pressed);
		inboxTopbarLayout.setBackgroundResource(R.drawable.button_pressed);
		downloadSectionLayout.setBackgroundResource(R.drawable.button_pressed);

		inboxTopbarLayout.setOnClickListener(this);
		downloadSectionLayout.setOnClickListener(this);
		handleSectionLayout.setOnClickListener(this);

		getMeInButton.setOnClickListener(this);

		thinFont = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
		lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
		boldCondensedFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		condensedLightFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
		condensedFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");

		inboxCountText.setTypeface(boldCondensedFont);
		topBarText.setTypeface(boldCondensedFont);
		statusInfo.setTypeface(lightFont);
		migratingText.setTypeface(lightFont);
		whatsNewText.setTypeface(boldCondensedFont);
		upgradingText.setTypeface(regularFont);
		getMeInText.setTypeface(regularFont);
		notificationDescText.setTypeface(lightFont);
		myDownloadDescText.setTypeface(lightFont);
		menuHomescreenDescText.setTypeface(lightFont);
		gotItText.setTypeface(regularFont);
		trainingText.setTypeface(regularFont);

		gotItLabel.setTypeface(boldCondensedFont);

		thumbnailProgress.setVisibility(View.VISIBLE);

		// Starts empty; collectCategories clears and refills this same list, and onImageLoaded
		// reads its size.
		categories = new ArrayList<CategoryVO>();
		webviewCallback = new ActionButtonWebview();

		imageLoader = new ImageLoader(this);
		new ImageLoader(this);

		String topBarIconUrl = AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_icon();
		// Glide shows the placeholder logo until the icon from the metadata URL arrives.
		Glide.with(this).load(topBarIconUrl).centerCrop().placeholder(R.drawable.topbar_logo).into(topBarLogo);

		// Custom top bar text replaces the layout default only when it is non-empty and not "NA".
		// Escape sequences in it are decoded first.
		if (!(AppState.getInstance().metaInfo.getApplicationVO() == null) && (
				!(AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_text().equals("")) &&
						(!AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_text().equalsIgnoreCase
								("NA")))) {

			String topBarTextFromJson = AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_text();
			topBarText.setText(AppUtils.decodeUnicodeEscapes(topBarTextFromJson));
		}

		// Shows the banner text while online, or the offline message and a visible banner
		// otherwise.
		if (AppUtils.isOnline(this)) {
			statusInfo.setTextColor(Color.WHITE);
			statusInfo.setText(getResources().getString(R.string.connecting));
		} else {
			statusInfo = (TextView) findViewById(R.id.tv_status_info);
			statusInfo.setText(getResources().getString(R.string.you_are_offline));
			statusInfo.setTextColor(Color.WHITE);
			statusInfo.setVisibility(View.VISIBLE);

		}

		// A subscribed user gets the grid built right away. Otherwise only the status banner is
		// shown and animated with HeightAnimation mode 0.
		if (AppState.getInstance().isSubscribed) {

			chooseGridView();

		} else {

			statusInfo.setVisibility(View.VISIBLE);
			HeightAnimation animation = new HeightAnimation(statusInfo, 700, 0);
			animation.originalHeight = statusInfo.getHeight();
			statusInfo.startAnimation(animation);

		}

		// Returning true consumes every touch, so nothing under the overlay can be tapped while it
		// is visible.
		overlayLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		// The walkthrough starts on every launch until the "show_training_screen" preference turns
		// false; it defaults to true.
		if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_training_screen",true)){
			showTrainingScreen();
			AppState.getInstance().isMuted = false;
		}

		notificationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		DatabaseHelper.getInstance(this);
		migrationHelper = new ProxyConnector(this);

		AppState.getInstance().currentActivity = this;
		deviceId = AppState.getInstance().getDeviceId(this);
		userId = AppState.getInstance().lastPath;

		localReceiver = new MyReceiver();

		webviewCallback = new ActionButtonWebview();

		// Because skipResume is true here, the check below can only pass when AppConfig.isOnline
		// is false. In that case skipResume stays true for the first onResume.
		skipResume = true;
		AppUtils.fillMetaVoIfEmpty();

		// When AppState has no user id, it is recovered from user_id_table by device id and cached
		// back into AppState.
		if ((userId == null || userId.equals("")) && DBManager.getInstance().recordExists(deviceId,
				"user_id_table", "device_id")) {
			userId = DBManager.getInstance().getUserId(deviceId);
			AppState.getInstance().lastPath = userId;

		}

		// Phones are locked to portrait; tablets may rotate.
		if(!getResources().getBoolean(R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Resets the download and grid flags and asks migrationHelper to hit the knowledge base.
		// It then marks AppConfig online, so the next onCreate reaches this branch only if the
		// flag goes false again.
		if ((AppState.getInstance().isVideoOn && !skipResume) || !AppConfig.isOnline) {

			AppState.getInstance().isVideoOn = false;
			imagesDownloading = false;
			gridUpdating = false;
			downloadedCount = 0;

			if (migrationHelper == null) {
				migrationHelper = new ProxyConnector(this);
			}
			migrationHelper.hitKnowledgeBase(this);
			AppConfig.isOnline = true;
		} else {

			skipResume = false;
		}

		AppUtils.applyStatusBarColor(this);

		pauseApp = (AbstractAppPauseApplication) getApplication();

		// Null on a fresh start; after a rotation it is the Boolean returned by
		// onRetainCustomNonConfigurationInstance.
		Boolean result = (Boolean) getLastCustomNonConfigurationInstance();
		if (result == null) {
			configChanged = false;
		} else {
			configChanged = result.booleanValue();
		}

		try {
			// The flag is set before routing, so the same launch extras do not open the inbox or
			// web view again after recreation.
			if (getIntent() != null && getIntent().getExtras() != null && !intentConsumed) {
				intentConsumed = true;

				// if we know app is being launched from a push notification, lets open the inbox page
				if (getIntent().getExtras().getBoolean("notificationPage", false)) {
					openInboxFromNotification();
					getIntent().getExtras().remove("notificationPage");
				} else if (getIntent().getExtras().getBoolean("isFromLocalZipNotificaiton", false)) {
					// A local zip notification opens the web view in local mode and forwards the
					// title, URL, category and folder ids from the launch extras.
					Intent inte = new Intent(this, ActionButtonWebview.class);
					if (getIntent() != null && getIntent().getExtras() != null) {
						inte.putExtra("title", getIntent().getExtras().getString("title"));
						inte.putExtra("url", getIntent().getExtras().getString("url"));
						inte.putExtra("catId", getIntent().getExtras().getString("catId"));
						inte.putExtra("folderCategoryId", getIntent().getExtras().getString("folderCategoryId"));
						inte.putExtra("isLocalView", true);
						inte.putExtra("isFromLocalZipNotificaiton", true);
					}
					AppUtils.startActivitySafely(this, inte, false);
					getIntent().getExtras().remove("isFromLocalZipNotificaiton");
				} else {
					getIntent().getExtras().getBoolean("zipNotificationClicked", false);
				}
			}
		} catch (Exception e) {
			logError(e, "onCreate");
		}

		try {
			// FLAG_SECURE blocks screenshots and screen recording when the app config asks for it.
			// The flag needs API 11 or later.
			if (appVo.getScreenshot_disabled() && Build.VERSION.SDK_INT >= 11) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}

			DatabaseHelper.getInstance(this);
			// FLAG_NO_CREATE returns null when no matching PendingIntent exists. Polling is
			// therefore scheduled only when the sync service intent is not already registered.
			if ((PendingIntent.getService(this, 0, new Intent(this,
					DownloadUploadSyncService.class), PendingIntent
					.FLAG_NO_CREATE) != null)) {
				// do nothing
			} else {
				PollReciever.schedulePolling(getApplicationContext());
			}
			// Forced micro-app packages are fetched in the background, now and then every hour;
			// UpdateLancher cancels this alarm (request code 1) when the app is updated.
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
					AlarmManager.INTERVAL_HOUR, PendingIntent.getService(this, 1, new Intent(this, ZipDownloadService.class), 0));

			// register the local broadcast receiver
			try {

				// Every broadcast that MyReceiver reacts to must be listed here. An action missing
				// from this filter never reaches onReceive.
				IntentFilter dataFilter = new IntentFilter();
				dataFilter.setPriority(1);
				dataFilter.addAction("action_update_Grid");
				dataFilter.addAction("finish_grid_activity");
				dataFilter.addAction("action_update_finished");
				dataFilter.addAction("switch_login_activity");
				dataFilter.addAction("download_complete");
				dataFilter.addAction("action_download_images");
				dataFilter.addAction("action_toggle");
				dataFilter.addAction("action_offline");
				dataFilter.addAction("action_timedout");
				dataFilter.addAction("action_knowledge_base_finished");
				dataFilter.addAction("migration_done_finish_splash");
				dataFilter.addAction("finish_all_activities_close_app");
				dataFilter.addAction("action_notification_new_content");
				dataFilter.addAction("action_progress_update");
				dataFilter.addAction("action_get_content_finished");
				dataFilter.addAction("action_hit_knowledgebase_task_finished");

				AppUtils.registerReceiver(this, dataFilter, localReceiver);
			} catch (Exception e) {
				logError(e, "registerLocalBroadCastManager");
			}

			// Runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
			// serial default executor.
			new ContentFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { false });
			AppUtils.logMessage("e", "Grid Activity", "On create Called");

			// During a pending migration the overlay and its progress cover the screen while
			// MigratedContentTask runs. MyReceiver clears the preference on
			// "migration_done_finish_splash" and shows the get-me-in button.
			boolean firstLaunch = getSharedPreferences("migrateInfoPref", Context.MODE_PRIVATE).getBoolean("isMigrate", false);

			if (firstLaunch) {
				overlayLayout.setVisibility(View.VISIBLE);
				if (overlayProgress != null) {
					overlayProgress.setVisibility(View.VISIBLE);
				}

				migrationHelper.new MigratedContentTask(this).execute();
			}

			AppUtils.registerForGcm(this);

			// Pending zip notifications are marked clicked, and both refresh flags start clear for
			// this instance.
			DBManager.getInstance().markPendingZipNotificationsClicked();
			imagesDownloading = false;
			gridUpdating = false;

			// When audio is on, this activity finishes right after setup. The statements below
			// still run first.
			if (AppState.getInstance().isAudioOn) {
				finish();
			}
			AppUtils.clearNotifications(this);

			// Old PDF files are removed using the bookkeeping kept in this preference file.
			deletePdfPrefs = getSharedPreferences("delete_pdf_info_pref", Context.MODE_PRIVATE);

			AppUtils.deleteOldPdfFiles(this, deletePdfPrefs);

			// The SafetyNet client registers only connection callbacks, so onConnected runs the
			// update check once a connection is made.
			apiClient = new GoogleApiClient.Builder(GridActivity.this).addApi(SafetyNet
					.API).addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this).build();
			apiClient.connect();

		} catch (Exception e) {
			logError(e, "onCreate");
		}

		try {
			// Pending downloads and uploads resume according to whether the user allowed downloads
			// over cellular data.
			preferences = getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE);
			setupDone = AppUtils.isDownloadOnCellular(preferences);
			AppUtils.resumeDownloadsAndUploads(this, setupDone);
		} catch (Exception failure) {

			AppUtils.logException(failure, "onCreate", GridActivity.class.getSimpleName());
		}


	} // end of onCreate


	/**
	 * Builds a ShowcaseView that first highlights the inbox icon. Each touch-down then steps
	 * through the search icon, the toolbar navigation button and a closing text without a target,
	 * and the fourth touch hides it. trainingStep is never reset here, so a later call starts at
	 * whatever step was last reached.
	 */
	private void showTrainingScreen(){
		CustomShowcaseDrawer showcaseDrawer = new CustomShowcaseDrawer(getResources());
		showcaseDrawer.setBackgroundColour(getResources().getColor(R.color.black_transparent));

		ShowcaseView.Builder builder= new ShowcaseView.Builder(this);

		builder.setTarget(new ViewTarget(inboxIcon));

		builder.setContentTitle(getResources().getString(R.string.training_homescreen_notification_desc));
		builder.setShowcaseDrawer(showcaseDrawer);
		builder.setContentText(getResources().getString(R.string.tap_to_continue_text));
		builder.setStyle(R.style.CustomShowcaseTheme2);

		// Touches on the showcase are blocked and handled here. Only ACTION_DOWN advances, so one
		// tap moves one step, not one for press and one for release.
		SimpleShowcaseEventListener listener = new SimpleShowcaseEventListener() {
			@Override
			public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
				if (motionEvent.getAction()== MotionEvent.ACTION_DOWN) {
					switch (trainingStep) {
						case 0:
							showcaseView.setContentTitle(getResources().getString(R.string.training_search));
							showcaseView.setContentText(getResources().getString(R.string.tap_to_continue_text));
							showcaseView.setTarget(new ViewTarget(searchIcon));
							break;
						case 1:
							showcaseView.setContentTitle(getResources().getString(R.string.training_homescreen_menu_desc));
							showcaseView.setContentText(getResources().getString(R.string.tap_to_continue_text));

							showcaseView.setTarget(new ViewTarget(navButton));
							break;
						case 2:
							showcaseView.setTarget(Target.NONE);

							showcaseView.setContentTitle(getResources().getString(R.string.training_text));
							showcaseView.setContentText(getResources().getString(R.string.tap_to_close));
							break;
						case 3:
							showcaseView.hide();
							AppState.getInstance().isMuted = false;
							// The walkthrough is hidden and recorded as shown. Icon alpha is
							// restored on API 11 and later, where View.setAlpha exists.
							FileUtils.setTrainingScreenShown(GridActivity.this, false);
							for(View v : new View[]{inboxIcon,searchIcon, inboxIcon})
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									v.setAlpha(1f);
								}
							break;
					}
					trainingStep++;
				}
			}
		};

		builder.setShowcaseEventListener(listener);

		// The end button is replaced with a blank layout, so taps are the only way through the
		// walkthrough.
		builder.replaceEndButton(R.layout.button_blank);


		showcaseView = builder.build();
	}

	/**
	 * Fills the drawer header with the user's email, name and profile picture. Empty or "NA"
	 * picture URLs keep the default image. Any exception, such as a missing user record, is logged
	 * rather than thrown, which lets onWindowFocusChanged call it on every focus change.
	 */
	private void setUserImageAndName() {
		try {

			emailText.setText(AppState.getInstance().metaInfo.getUserVO().getEmailID());
			userNameText.setText(AppState.getInstance().metaInfo.getUserVO().getName());
			emailText.setTypeface(condensedLightFont);
			userNameText.setTypeface(condensedFont);
			navFooterText.setTypeface(condensedLightFont);
			new ImageLoader(this);
			DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext()));
			if (!(AppState.getInstance().metaInfo.getUserVO().getUser_profile_image().equals("") || AppState.getInstance().metaInfo.getUserVO().getUser_profile_image().equalsIgnoreCase("NA"))) {
				Glide.with(this).load(AppState.getInstance().metaInfo.getUserVO().getUser_profile_image())
						.placeholder(R.drawable.default_profile).into(userImage);
			}
			userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		} catch (Exception eProfile) {
			logError(eProfile, "setUserImageandName");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The parent state is saved first, then the tracker, then the consumed-intent flag under
		// saveStateKey, which onCreate reads back.
		super.onSaveInstanceState(savedInstanceState);
		InstanceStateTracker.save(this);
		savedInstanceState.putBoolean(saveStateKey, intentConsumed);
	}

	/**
	 * Opens ListActivity in inbox mode, forwarding the message and cid when the launch came from a
	 * notification. It then marks every pending notification clicked in DBManager and hides the
	 * badge. The zoom-out plays only if the badge was showing.
	 */
	private void openInboxFromNotification() {
		AppState.getInstance().userName = "";
		AppState.getInstance().isPlaying = true;
		AppState.getInstance().isPaused = false;

		Intent inte = new Intent(this, ListActivity.class);
		inte.putExtra("isInbox", true);

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean(
				"notificationPage", false)) {
			inte.putExtra("notificationPage", true);
			inte.putExtra("message", getIntent().getExtras().getString("message"));
			inte.putExtra("cid", getIntent().getExtras().getString("cid"));
		}

		AppUtils.startActivitySafely(this, inte, false);
		// Removing the extra keeps a later read of this intent from routing to the inbox again.
		getIntent().removeExtra("notificationPage");
		DBManager.getInstance().markPendingInboxNotificationsClicked();
		DBManager.getInstance().markPendingNotificationsClicked();
		inboxCount = 0;

		if (inboxCountText.getVisibility() == View.VISIBLE) {
			inboxCountText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));
		}

		inboxCountText.setVisibility(View.GONE);

		AppUtils.clearAppIconBadge(this);
	}

	ViewPager viewPager;

	/**
	 * Builds the category pager and its page indicator dots.
	 */
	public void chooseGridView() {
		try {
			// Uses the top bar layout height plus 32 scaled units and the status bar, unlike the
			// action-bar-based value from onCreate.
			topOffset = topBarLayout.getLayoutParams().height + AppUtils.scaleByDensity(this, 32) +
					getStatusBarHeight(getApplicationContext());

			gridContainer.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.INVISIBLE);
			dotsContainer.setVisibility(View.INVISIBLE);
			viewPager.setAdapter(null);

			MetaVO metaVO = DBManager.getInstance().getMetaData();

			String type = metaVO.getApplicationVO().getCat_list_type();

			dotsContainer.removeAllViews();

			if (type.equals("")) {
				;
			} else {
				int categoryCount = metaVO.getCategoryarray().size();
				int actionCount = metaVO.getActionarray().size();

				if (categoryCount > 0 || actionCount > 0) {
					// The first build collects visible categories from metadata and caches them in
					// AppState. Later builds reuse the cache. Both paths sort by display index and
					// then by favourite before storing the list.
					if (AppState.getInstance().categoriesAll.size() == 0) {
						collectCategories(metaVO.getCategoryarray(), categories);
						AppUtils.sortCategoriesByDisplayIndex(categories);
						AppUtils.sortCategoriesByFavorite(categories);
						AppState.getInstance().categoriesAll = categories;
					}
					// if the cache has something, then lets pick from the cache
					else {
						categories = AppState.getInstance().categoriesAll;
						AppUtils.sortCategoriesByDisplayIndex(categories);
						AppUtils.sortCategoriesByFavorite(categories);
						AppState.getInstance().categoriesAll = categories;
					}

					try {
						// The previous loader's cache and queued loads are discarded before a new
						// loader takes over, so old requests do not deliver into the new grid.
						if (imageLoader != null) {
							imageLoader.clearCache();
							imageLoader.cancelAll();
						}
					} catch (Exception e) {
						logError(e, "chooseGridView");
					}

					imageLoader = new ImageLoader(this);

					// Only the first build sets a 30-unit page margin and keeps four pages on each
					// side alive. Later builds just clear the old dots.
					if (pagerAdapter != null) {
						dotsContainer.removeAllViews();
					} else {
						// pager adapter was null, so it is the first time
						viewPager.setPageMargin(AppUtils.scaleByDensity(this, 30));
						viewPager.setOffscreenPageLimit(4);
					}

					pagerAdapter = new CategoryPagerAdapter(this, getSupportFragmentManager(), categories,
							getResources(), type, false, topOffset);
					viewPager.setAdapter(pagerAdapter);

					// The task ticks at 0, 1000 and 2000 ms. ticks++ == 2 holds on the third
					// tick, so the pager appears about two seconds after the build and the timer
					// then cancels itself. Each task keeps its own count so that each
					// rebuild waits again.
					final Timer gridTimer = new Timer();
					gridTimer.scheduleAtFixedRate(new TimerTask() {
						private int ticks = 0;

						@Override
						public void run() {
							if (ticks++ == 2) {
								runOnUiThread(new Runnable() {
									public void run() {
										// Toggling through GONE forces the pager to lay out again
										// before it fades in.
										viewPager.setVisibility(View.GONE);
										viewPager.setVisibility(View.VISIBLE);

										viewPager.setAnimation(AnimationUtils.loadAnimation(GridActivity.this,
												R.anim.fade_out));

										dotsContainer.setVisibility(View.VISIBLE);
										// The banner collapses with HeightAnimation mode 1 unless
										// it is showing the offline or loading-icons message,
										// which stay visible.
										if (!(statusInfo.getText().toString().equalsIgnoreCase(getResources
												().getString(R.string.you_are_offline)) || statusInfo
												.getText().toString().equalsIgnoreCase(getResources().getString(R.string
														.loading_icons)))) {
											HeightAnimation animation = new HeightAnimation(statusInfo, 700, 1);
											animation.originalHeight = statusInfo.getHeight();
											statusInfo.startAnimation(animation);
										}
									}

								});
								cancel();
								gridTimer.cancel();
							}
						}
					}, 0, 1000);

					// populate dots indicator container

					int dpValue = 4;

					// Each dot is 16 scaled units square with 4 units of padding.
					int paddingDp = AppUtils.scaleByDensity(this, dpValue);

					dpValue = 16;

					int widthDp = AppUtils.scaleByDensity(this, dpValue);

					// A single page gets no dots. Each dot's tag is its page index, which
					// onClick's default branch and onPageSelected use to find it again.
					if (pagerAdapter.pageCount != 1) {
						for (int i = 0; i < pagerAdapter.pageCount; i++) {
							ImageButton imgDot = new ImageButton(this);
							imgDot.setTag(i);

							// the selector created, ensures handles whether the dot is pressed or not
							imgDot.setImageResource(R.drawable.dot_selector);
							imgDot.setBackgroundResource(0);

							imgDot.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									widthDp, widthDp);
							imgDot.setLayoutParams(params);

							if (i == 0) {
								imgDot.setSelected(true); // by default initialize the first dot as being selected
							}

							imgDot.setOnClickListener(this);

							dotsContainer.addView(imgDot);
						}
					}

					// Returns to the page last selected before this rebuild, which may have been
					// lost when the adapter was replaced.
					viewPager.setCurrentItem(currentPage, true);

					viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int arg0) {
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageSelected(int position) {
							// Clears the selection on every other dot, selects the dot for the new
							// page and records the page in currentPage.
							for (int i = 0; i < pagerAdapter.pageCount; i++) {
								if (i != position) {
									ImageView dot = (ImageView) dotsContainer.findViewWithTag(i);
									dot.setSelected(false);
								}
							}

							ImageView dot = (ImageView) dotsContainer.findViewWithTag(position);
							dot.setSelected(true);
							currentPage = position;
						}
					});

				} // end if categorycount > 0 || actioncount > 0)

				// Passes this activity as the download listener, so finished forced zips come back
				// through onFileDownloadComplete.
				AppUtils.downloadForcedZips(this, this);

			}

		} catch (Exception chooseGridViewException) {
			logError(chooseGridViewException, "chooseGridView");
		}
	}

	@Override
	public void onClick(View v) {
		// Views with known ids are matched first. Page dots have no such id and fall to the
		// default branch, which reads the page index from the tag.
		switch (v.getId()) {
			case R.id.layoutInboxTopbar: {
				openInboxFromNotification();
				break;
			}

			case R.id.myDownloadSection:
				try {
					Intent intent = new Intent(GridActivity.this, SearchAppsActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
				catch (Exception e) {
					logError(e, "onClick");
				}
				break;

			case R.id.btnGetMeIn:
				// The get-me-in button hides the migration overlay, broadcasts "hide_overlay",
				// starts the walkthrough and records that it was shown.
				overlayLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
				overlayLayout.setVisibility(View.GONE);

				// hide the training screen
				AppUtils.sendLocalBroadcast("hide_overlay", this, null);

				showTrainingScreen();
				FileUtils.setTrainingScreenShown(GridActivity.this, true);
				break;

			default:
				try {
					if (v!=null && v.getTag()!=null) {
						// Example: tapping the dot tagged 2 deselects dots 0, 1 and 3, scrolls the
						// pager to page 2 and selects that dot.
						int position = (Integer) v.getTag();

						for (int i = 0; i < pagerAdapter.pageCount; i++) {
							if (i != position) {
								ImageView dot = (ImageView) dotsContainer.findViewWithTag(i);
								dot.setSelected(false);
							}
						}

						viewPager.setCurrentItem(position, true);
						ImageView dot = (ImageView) dotsContainer.findViewWithTag(position);
						dot.setSelected(true);
					}
				} catch (Exception onClickException) {
					logError(onClickException, "onclick");
				}
		}
	}

	@Override
	protected void onPause() {
		// Time on screen is always reported. Only when the screen is off is the app timer stopped
		// and the app marked as in the background in the pause-resume preferences.
		AppUtils.sendTimeSpentOnScreenSleep(this);

		if (!AppUtils.isScreenOn(this)) {
			AppUtils.stopAppTimer(this);
			pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
			AppUtils.setAppInBackground(pauseResumePrefs);
		}

		super.onPause();
	}

	@Override
	public void onStop() {
		AppUtils.logMessage("e", "Grid Activity", "Onstop Called");

		//clear all the new category lables
		try {
			// Every category and action flagged new is marked seen and not new before the metadata
			// is saved back, so the new labels are gone the next time the grid is built.
			MetaVO metaData = DBManager.getInstance().getMetaData();
			for (int i = 0; i < metaData.getCategoryarray().size(); i++) {
				if (metaData.getCategoryarray().get(i).isNewCategory()) {
					metaData.getCategoryarray().get(i).setNewCategory(false);
					metaData.getCategoryarray().get(i).setSeen(true);
					metaData.getCategoryarray().get(i).setNewCatContent(false);
				}
			}

			for (int i = 0; i < metaData.getActionarray().size(); i++) {
				if (metaData.getActionarray().get(i).isNewCategory()) {
					metaData.getActionarray().get(i).setNewCategory(false);
					metaData.getActionarray().get(i).setSeen(true);
					metaData.getActionarray().get(i).setNewCatContent(false);
				}

			}
			DBManager.getInstance().saveMetaData(metaData);
		} catch (Exception ex) {
			logError(ex, "HideAllNewCategoryLables");
		}

		// Cleared first so that the pausedOnStop branch retains false.
		configChanged = false;
		if (pausedOnStop) {
			pauseApp.activityStopped();
		} else {
			// configChanged is true only for an orientation-driven stop. Before Honeycomb
			// isChangingConfigurations cannot be asked, so there only the orientation bit decides.
			// onRetainCustomNonConfigurationInstance() hands this value over.
			configChanged = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || isChangingConfigurations())
					&& (getChangingConfigurations() & ActivityInfo.CONFIG_ORIENTATION) == ActivityInfo.CONFIG_ORIENTATION;
			pauseApp.activityStopped();
			super.onStop();
		}
	}

	@Override
	public final Object onRetainCustomNonConfigurationInstance() {
		// Autoboxed to a Boolean, which onCreate reads back through
		// getLastCustomNonConfigurationInstance.
		return configChanged;
	}

	@Override
	public void onDestroy() {
		// The notification extra is removed and the intent dropped before teardown. The receiver
		// registered in onCreate is unregistered here, and isLoading, which onResume set, is
		// cleared.
		getIntent().removeExtra("notificationPage");
		setIntent(null);
		AppUtils.unregisterReceiver(this, localReceiver);
		AppState.getInstance().isLoading = false;
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		try {
			// The drawer profile is refreshed on every focus change, including losing focus.
			setUserImageAndName();
		} catch (Exception ep) {
			logError(ep, "onWindowFocusChanged");
		}

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports the start to the application, paired with activityStopped in onStop.
		pauseApp.activityStarted();

	}

	@Override
	public void onResume() {
		DatabaseHelper.getInstance(this);
		deviceId = AppState.getInstance().getDeviceId(this);
		// The user id is read fresh from DBManager on every resume; the recovery below still runs
		// when that read is empty.
		userId = DBManager.getInstance().getUserId(deviceId);

		if(localReceiver==null){
			localReceiver = new MyReceiver();
		}

		if ((userId == null || userId.equals("")) && DBManager.getInstance().recordExists(deviceId,
				"user_id_table", "device_id")) {
			userId = DBManager.getInstance().getUserId(deviceId);
			AppState.getInstance().lastPath = userId;
		}

		AppUtils.initDataManager();
		AppState.getInstance().isLoading = true;

		// Resets the download counters after returning from video, except on the resume directly
		// after onCreate, which skipResume marks.
		if (AppState.getInstance().isVideoOn && !skipResume) {
			AppState.getInstance().isVideoOn = false;
			imagesDownloading = false;
			gridUpdating = false;
			downloadedCount = 0;
		} else {
			skipResume = false;
		}

		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
		AppConfig.setUserId("catHomeScreenFilesPackage");
		// Online hides the status banner; offline shows it with its current text in white.
		if (AppUtils.isOnline(this)) {
			statusInfo = (TextView) findViewById(R.id.tv_status_info);
			statusInfo.setVisibility(View.GONE);
		} else {
			statusInfo.setTextColor(Color.WHITE);
			statusInfo.setVisibility(View.VISIBLE);
		}

		updateInboxBadge();

		// isCaptionsOn is set by MyReceiver when a grid update arrived while another activity was
		// on top, so the rebuild happens now that the grid is visible again.
		if(AppState.getInstance().isCaptionsOn){
			AppUtils.logMessage("e","Home screen Refresh","Grid Activity");
			chooseGridView();
			AppState.getInstance().isCaptionsOn = false;
		}

		super.onResume();

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Update checks run only after the SafetyNet client reports a connection.
		AppUtils.checkForUpdates(this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		AppUtils.logMessage("d", "mGoogleApiClient", "Connection Suspended result - " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		AppUtils.logMessage("d", "mGoogleApiClient", "Connection failed result - " + result.toString());
	}

	/**
	 * Clears tolist and fills it with categories whose isHidden is 0, then with action items from
	 * DBManager's metadata. Items with isHidden 1 are left out of the list but their icons are
	 * still requested. Other isHidden values are skipped entirely. Returns the same tolist it
	 * filled.
	 */
	private ArrayList<CategoryVO> collectCategories(ArrayList<CategoryVO> fromlist, ArrayList<CategoryVO> tolist) {
		int i;
		ImageLoader wrapper = new ImageLoader(this);
		CategoryVO cat;
		float scale = getResources().getDisplayMetrics().density;

		// Example: at density 3.0 the icons are requested at 192 by 192 pixels.
		iconWidth = (int) (64 * scale);
		iconHeight = (int) (64 * scale);
		tolist.clear();
		for (i = 0; i < fromlist.size(); i++) {
			cat = fromlist.get(i);

			if (cat.getIsHidden() == 0) {
				tolist.add(fromlist.get(i));
			} else {
				if (cat.getIsHidden() == 1) {
					wrapper.loadImage(GridActivity.this,
							AppUtils.getFileNameFromUrl(cat.getImageUrl()),
							cat.getImageUrl(),
							iconHeight,
							iconWidth,
							292,
							true, R.drawable.categoryimage, true);
				}
			}
		}

		MetaVO metaData = DBManager.getInstance().getMetaData();
		for (i = 0; i < metaData.getActionarray().size(); i++) {
			cat = (CategoryVO) metaData.getActionarray().get(i);
			if (cat.getIsHidden() == 0) {
				tolist.add(cat);
			} else {
				if (cat.getIsHidden() == 1) {

					wrapper.loadImage(this,
							AppUtils.getFileNameFromUrl(cat.getImageUrl()),
							cat.getImageUrl(),
							iconHeight,
							iconWidth,
							292,
							true, R.drawable.categoryimage, true);
				}
			}
		}

		return tolist;
	}

	/**
	 * Refreshes the visible category list and starts loading each category icon.
	 */
	private void downloadCategoryImages() {
		float density = getResources().getDisplayMetrics().density;
		MetaVO metaData = DBManager.getInstance().getMetaData();
		collectCategories(metaData.getCategoryarray(), categories);
		if (metaData.getApplicationVO().getCat_list_type().equalsIgnoreCase("Grid")) {
			iconWidth = (int) (64 * density);
			iconHeight = (int) (density * 64);
		}
		for (int i = 0; i < categories.size(); i++) {
			CategoryVO cat = categories.get(i);
			ImageLoader loader = new ImageLoader(this);
			if (metaData.getApplicationVO().getCat_list_type().equalsIgnoreCase("Grid")) {
				loader.loadImage(this, AppUtils.getFileNameFromUrl(cat.getImageUrl()), cat.getImageUrl(),
						iconHeight, iconWidth, 292, true, R.drawable.categoryimage, true);
			} else {
				loader.loadImage(this, AppUtils.getFileNameFromUrl(cat.getImageUrl()), cat.getImageUrl(),
						iconHeight, iconWidth, 292, false, R.drawable.categoryimage, true);
			}
		}
	}


	/**
	 * The badge shows the count of unclicked notifications from DBManager. The zoom-in plays only
	 * when the badge goes from hidden to shown, and a count of zero hides it.
	 */
	private void updateInboxBadge() {
		inboxCount = DBManager.getInstance().getUnclickedNotificationCount();

		if (inboxCount > 0) {
			if (inboxCountText.getVisibility() != View.VISIBLE) {
				inboxCountText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
			}

			inboxCountText.setVisibility(View.VISIBLE);
			inboxCountText.setText(inboxCount + "");
		}

		else {
			inboxCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * Drawer menu with seven fixed entries in display order. Rows are matched to icons and actions
	 * by comparing their text with string resources, so two entries whose strings match would
	 * share an icon and action.
	 */
	final class MenuAdapter extends BaseAdapter {
		ArrayList<String> items;
		LayoutInflater inflater;

		public MenuAdapter() {
			items = new ArrayList<String>();
			inflater = LayoutInflater.from(GridActivity.this);

			items.add(getResources().getString(R.string.home));
			items.add(getResources().getString(R.string.bookmarked_text));
			items.add(getResources().getString(R.string.my_downloads));
			items.add(getResources().getString(R.string.settings));
			items.add(getResources().getString(R.string.about));
			items.add(getResources().getString(R.string.support));
			items.add(getResources().getString(R.string.logout));
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				String data = (String) getItem(position);
				// A new row is inflated on every call, and convertView is not reused.
				convertView = inflater.inflate(R.layout.sliding_menu_item, null);
				TextView text = (TextView) convertView.findViewById(R.id.menu_description);
				ImageView menuIcon = (ImageView) convertView.findViewById(R.id.menu_icon);
				// Stays 0 when the label matches none of the resources, which leaves the row
				// without an icon.
				int drawableId=0;
				text.setTypeface(condensedLightFont);
				if(data.equalsIgnoreCase(getResources().getString(R.string.home))){
					drawableId=R.drawable.home_black;
				}else if(data.equalsIgnoreCase(getResources().getString(R.string.bookmarked_text))){
					drawableId=R.drawable.bookmark_black;
				}else if(data.equalsIgnoreCase(getResources().getString(R.string.my_downloads))){
					drawableId=R.drawable.my_download_black;
				}else if(data.equalsIgnoreCase(getResources().getString(R.string.settings))){
					drawableId=R.drawable.setting_black;
				}else if(data.equalsIgnoreCase(getResources().getString(R.string.about))){
					drawableId=R.drawable.about_black;
				}else if(data.equalsIgnoreCase(getResources().getString(R.string.logout))){
					drawableId=R.drawable.logout_black;
				} else if(data.equalsIgnoreCase(getResources().getString(R.string.feedback))){
					drawableId=R.drawable.feedback;
				}else if(data.equalsIgnoreCase(getResources().getString(R.string.support))){
					drawableId=R.drawable.support_black;
				}
				data.equalsIgnoreCase(getResources().getString(R.string.notifications));
				text.setText(data);
				menuIcon.setImageResource(drawableId);
				convertView.setBackgroundResource(R.drawable.user_profile_pressed);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Home only closes the drawer, since this activity is the home screen.
						if(data.equalsIgnoreCase(getResources().getString(R.string.home))){
							drawerLayout.closeDrawers();

						} else if(data.equalsIgnoreCase(getResources().getString(R.string.bookmarked_text))){
							// Bookmarks and downloads pass their type inside a nested bundle,
							// which startActivityWithBundle stores under the "bundle" key.
							AppState.getInstance().userName = "bookmarked";
							AppState.getInstance().isPaused = false;
							Bundle bundle=new Bundle();
							bundle.putString("type", "bookmarked");
							startActivityWithBundle(ListActivity.class, bundle);
						} else if(data.equalsIgnoreCase(getResources().getString(R.string.my_downloads))){
							Bundle bundle=new Bundle();
							bundle.putString("type","download");
							startActivityWithBundle(DownloadManager.class, bundle);
						} else if(data.equalsIgnoreCase(getResources().getString(R.string.settings))){
							startActivityWithBundle(SettingsActivity_New.class, null);
						}else if(data.equalsIgnoreCase(getResources().getString(R.string.about))){
							startActivityWithBundle(AboutUsActivity_New.class, null);
						}else if(data.equalsIgnoreCase(getResources().getString(R.string.logout))){
							// Logout asks for confirmation first. Yes logs the user out of the
							// device, while no and the close button only dismiss the dialog.
							final MessageDialog dialog=new MessageDialog(GridActivity.this);
							final int dWidth = getWindowManager().getDefaultDisplay().getWidth();
							final int dHeight = getWindowManager().getDefaultDisplay().getHeight();

							dialog.showDialog(getResources().getString(R.string.yes), getResources().getString(R.string.no), getResources().getString(R.string.confirm_logout),getResources().getString(R.string.systemmessage),false);

							dialog.primaryButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									AppUtils.logOutUserFromDevice(GridActivity.this, false);
								}
							});

							dialog.secondaryButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

							dialog.closeSection.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
						}
						else if(data.equalsIgnoreCase(getResources().getString(R.string.support))){
							// The app's configured support URL is used when it is non-empty,
							// otherwise a fixed default. Started for a result so that
							// onActivityResult can react to the web view's result code.
							String supportUrl = appVo.getSupport_url();
							Intent intent = new Intent(GridActivity.this, ActionButtonWebview.class);
							if(!supportUrl.isEmpty() && !supportUrl.equals("")){
								intent.putExtra("url", supportUrl);
							}else{
								intent.putExtra("url","http://support.example/newticket");
							}
							intent.putExtra("title",getResources().getString(R.string.support) );
							startActivityForResult(intent, 0);


						}

					}
				});
			} catch (Exception e) {
				logError(e, "MenuAdapter");
			}
			return convertView;
		}

	}

	/**
	 * Handles the local broadcasts listed in onCreate's filter. An action can match several
	 * if-blocks in turn. Any exception while handling is logged instead of thrown.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				AppUtils.logMessage("e", "Received Action:", intent.getAction());

				if (intent.getAction().equals("migration_done_finish_splash")) {
					try {
						// Ends migration: the preference file is cleared and isMigrate is stored
						// as false so the next onCreate skips the overlay. AppState is marked not
						// dirty, and the get-me-in button replaces the upgrading text and
						// progress.
						SharedPreferences pref = getSharedPreferences("migrateInfoPref", Context
								.MODE_PRIVATE);

						SharedPreferences.Editor editor = pref.edit();
						editor.clear();
						editor.putBoolean("isMigrate", false);
						editor.commit();

						AppState.getInstance().isDirty = false;
					} catch (Exception e) {
						logError(e, "setMigrationFinishedInPreferences");
					}

					getMeInButton.setVisibility(View.VISIBLE);

					upgradingText.setVisibility(View.GONE);
					overlayProgress.setVisibility(View.GONE);
				} else if (intent.getAction().equals("migration_Not_done")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}

				// refresh of grid due to new categories
				if (intent.getAction().equalsIgnoreCase("action_update_Grid")) {
					// Ignored for the "custom" category type or while an update is in progress.
					// When GridActivity is on top, it relaunches itself with SINGLE_TOP and
					// "refreshAdapter", which onNewIntent turns into chooseGridView. Otherwise
					// isCaptionsOn defers the rebuild to onResume.
					if (!AppState.getInstance().metaInfo.getApplicationVO().getCategoryVO()
							.getType().equalsIgnoreCase("custom") && !gridUpdating) {
						gridUpdating = true;
						String activity = AppUtils.getTopActivityClassName(GridActivity.this);
						if (activity.equals(GridActivity.this.getClass().getName())) {
							final Intent inte = new Intent(GridActivity.this, GridActivity.class);
							inte.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							inte.putExtra("refreshAdapter", true);
							startActivity(inte);
						}

						else {
							AppState.getInstance().isCaptionsOn = true;
						}
					}
				}

				// downloading the category images in the background
				if (intent.getAction().equalsIgnoreCase("action_download_images")) {
					// Starts a single icon download round: the flag blocks repeats and the counter
					// restarts from zero for onImageLoaded.
					if (!AppState.getInstance().metaInfo.getApplicationVO().getCategoryVO()
							.getType().equalsIgnoreCase("custom") && !imagesDownloading) {
						imagesDownloading = true;
						downloadedCount = 0;
						downloadCategoryImages();
					}
				}

				else if (intent.getAction().equalsIgnoreCase("download_complete")) {
					;
				}

				else if (intent.getAction().equalsIgnoreCase("action_update_finished") ||
						intent.getAction().equalsIgnoreCase("action_knowledge_base_finished")) {
					if (!AppState.getInstance().metaInfo.getApplicationVO().getCategoryVO()
							.getType().equalsIgnoreCase("custom")) {
						// When metadata holds no categories and no actions, the pager is emptied,
						// and a pager without an adapter shows the no-category banner.
						if (AppState.getInstance().metaInfo.getCategoryarray().size() == 0 && AppState.getInstance
								().metaInfo.getActionarray().size() == 0) {
							viewPager.setAdapter(null);
						}

						if (viewPager.getAdapter() == null) {
							thumbnailProgress.setVisibility(View.GONE);
							statusInfo.setVisibility(View.VISIBLE);
							statusInfo.setText(getResources().getString(R.string.no_category_found));
							HeightAnimation animation = new HeightAnimation(statusInfo, 700, 0);
							animation.originalHeight = statusInfo.getHeight();
							statusInfo.startAnimation(animation);
						}
					}
				}

				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}

				// Relaunches this activity with CLEAR_TOP and SINGLE_TOP so onNewIntent receives
				// the flag and performs a back press.
				if (intent.getAction().equalsIgnoreCase("finish_grid_activity")) {
					final Intent inte = new Intent(GridActivity.this, GridActivity.class);
					inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					inte.putExtra("finish", true);
					startActivity(inte);
				}

				if (intent.getAction().equalsIgnoreCase("switch_login_activity")) {
					// Relaunches this activity with the login flag, so onNewIntent starts
					// TestimonialNew and then performs a back press.
					final Intent inte = new Intent(GridActivity.this, GridActivity.class);
					inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					inte.putExtra("login", true);
					startActivity(inte);
				}

				if (intent.getAction().equalsIgnoreCase("action_toggle")) {
					if (slidingMenu.isMenuShowing()) {
						slidingMenu.showContent(true);
					}
				}

				if (intent.getAction().equalsIgnoreCase("action_offline")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Offline and timeout broadcasts hide the thumbnail spinner and drop
							// the banner down with the matching message.
							thumbnailProgress.setVisibility(View.GONE);
							statusInfo.setText(getResources().getString(R.string.you_are_offline));
							statusInfo.setVisibility(View.VISIBLE);
							HeightAnimation animation = new HeightAnimation(statusInfo, 700, 0);
							animation.originalHeight = statusInfo.getHeight();
							statusInfo.startAnimation(animation);

						}
					});
				}
				if (intent.getAction().equalsIgnoreCase("action_timedout")) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							thumbnailProgress.setVisibility(View.GONE);
							statusInfo.setText(getResources().getString(R.string.connection_timeout_exception));
							statusInfo.setVisibility(View.VISIBLE);
							HeightAnimation animation = new HeightAnimation(statusInfo, 700, 0);
							animation.originalHeight = statusInfo.getHeight();
							statusInfo.startAnimation(animation);

						}
					});
				}

				// to update the inbox badge #
				if (intent.getAction().equalsIgnoreCase("action_notification_new_content")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateInboxBadge();
						}
					});
				}

				if (intent.getAction().equalsIgnoreCase("action_get_content_finished")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Any flash message already shown under the same tag is removed in the
							// same transaction that shows the new one, so only one stays visible.
							final FragmentManager fm = getSupportFragmentManager();
							final FlashMessageFragment dlm = FlashMessageFragment.newInstance();

							FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
							FlashMessageFragment prev = (FlashMessageFragment) getSupportFragmentManager().findFragmentByTag("Flash Message");
							if (prev != null) {
								prev.setCancelable(false);
								ft.remove(prev);
							}
							dlm.show(ft, "Flash Message");
						}
					});
				}

				// The grid is rebuilt once the knowledge base task finishes.
				if (intent.getAction().equalsIgnoreCase("action_hit_knowledgebase_task_finished")) {
					//lets refresh the grid view here
					chooseGridView();
				}

			} catch (Exception e) {
				GridActivity.logError(e, "onreceive");

			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the stored one, and the consumed flag is reset so its extras are
		// treated as new.
		setIntent(intent);
		intentConsumed = false;

		if (intent.getBooleanExtra("finish", false)) {
			super.onBackPressed();
		} else if (intent.getBooleanExtra("login", false)) {
			AppUtils.logMessage("e", "Grid Activity", "Inside the Grid Activity");

			Intent intent1 = new Intent(this, TestimonialNew.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent1);
			super.onBackPressed();
		}
		else if (intent.getBooleanExtra("refreshAdapter", false)) {
			// The extra is removed after the rebuild, so later reads of this stored intent do not
			// rebuild again.
			chooseGridView();
			intent.removeExtra("refreshAdapter");
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Starts an activity with NEW_TASK and SINGLE_TOP. When a bundle is given it is nested under
	 * the "bundle" extra rather than merged into the intent's extras.
	 */
	private void startActivityWithBundle(Class<?> activityClass, Bundle bundle) {
		Intent intent = new Intent(this, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Only result code 286 triggers a back press; other results go straight to the parent
		// handler.
		switch (resultCode) {
			case 286:
				super.onBackPressed();
				break;
			default:
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Reads the platform's status_bar_height dimension in pixels. It returns 0 when the resource
	 * id is not found.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onImageLoaded(Bitmap bm, final String imgid) {
		// The top bar icon is excluded from the count. With five listed categories,
		// "download_complete" is sent when the fifth category icon arrives. Because the check is
		// an equality, it fires once per round, when the count reaches the list size.
		if(!(imgid.equalsIgnoreCase(AppUtils.getFileNameFromUrl(AppState.getInstance().metaInfo.
				getApplicationVO().getTop_bar_icon())))) {
			downloadedCount++;
		}

		if (downloadedCount == categories.size() && categories.size() > 0) {
			imagesDownloading = false;
			AppUtils.sendLocalBroadcast("download_complete", GridActivity.this, null);
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are added with ids 1 to 6, with id 6 placed before id 5 in display order.
		// onContextItemSelected consumes every selection without acting on it.
		menu.setHeaderTitle(getResources().getString(R.string.common_recorder));
		menu.add(0, 1, 0, getResources().getString(R.string.record_video_text));
		menu.add(0, 2, 0, getResources().getString(R.string.browse_video_text));
		menu.add(0, 3, 0, getResources().getString(R.string.record_audio_text));
		menu.add(0, 4, 0, getResources().getString(R.string.browse_audio_text));
		menu.add(0, 6, 0, getResources().getString(R.string.capture_image_text));
		menu.add(0, 5, 0, getResources().getString(R.string.browse_image_text));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The grid is rebuilt for the new configuration; currentPage keeps the user on the same
		// page.
		chooseGridView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onFileDownloadCancel() {

	}

	@Override
	public void onFileDownloadStarted() {

	}

	@Override
	public void onFileDownloadComplete(Integer progress, Context contextOfApplication, String cid) {

		// Only a finished download, with progress 100, is handled. The cid's first three
		// characters are dropped, so "cat42" gives "42", and the prefix is added back for the
		// record lookup. A cid shorter than three characters throws.
		if (progress == 100) {

			String recievedCid = cid.substring(3);

			boolean isFolderZipPackage = true;

			if (DBManager.getInstance().recordExists("cat" + recievedCid, "video_downloading_table",
					"_videocid")) {
				DBManager.getInstance().deleteRecordAndVideo("cat" + recievedCid, "video_downloading_table",
						"_videocid");
			}

			// A top-level action with this id has its download flag cleared and the metadata
			// saved. When no top-level action matches, the id is searched among the children of
			// "folderview" actions instead.
			for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {

				if (AppState.getInstance().metaInfo.getActionarray().get(i).getCategoryId().equals
						(recievedCid)) {
					isFolderZipPackage = false;
					AppState.getInstance().metaInfo.getActionarray().get(i).setDownloadZip(false);
					DBManager.getInstance().saveMetaData(AppState.getInstance().metaInfo);
				}
			}

			if (isFolderZipPackage) {

				for (int i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {

					if (AppState.getInstance().metaInfo.getActionarray().get(i).getDescription().equalsIgnoreCase
							("folderview")) {

						CategoryVO folderCatVo = AppState.getInstance().metaInfo.getActionarray().get(i);
						for (int j = 0; j < folderCatVo.getActionarray().size(); j++) {
							if (folderCatVo.getActionarray().get(j).getCategoryId().equals(recievedCid)) {
								folderCatVo.getActionarray().get(j).setDownloadZip(false);
								DBManager.getInstance().saveMetaData(AppState.getInstance().metaInfo);
								break;
							}
						}
					}
				}
			}

			// start the unzip
			Bundle bundle = new Bundle();
			// The unzip broadcast carries the cid as it was received, with its prefix.
			bundle.putString("cid", cid);
			AppUtils.sendLocalBroadcast("Action_Start_Unzip_Package", this, bundle);
		}
	}

	/**
	 * Static so that MyReceiver and other callers can log through one place. Every entry is tagged
	 * with "GridActivity" and the given method name.
	 */
	static void logError(Exception e, String methodName) {

		AppUtils.logException(e, methodName, "GridActivity");
	}

}
