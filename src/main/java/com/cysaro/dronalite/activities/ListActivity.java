/*
 * Shows a scrolling list of content items in one of three modes: the inbox when AppState.isPlaying
 * is set, a category library otherwise, or bookmarks when bookmarkMode is set. Each load runs as
 * an AsyncTask that builds a JSON request, sends it through ProxyConnector.sendRequest and parses
 * the reply into DataVO lists. Some of those lists are also written to database cache tables.
 * Every mode then copies its rows into the one displayedItems list behind InboxListAdapter.
 * onCreate first fills the list from the database cache and then starts the network load through
 * handleLaunchIntent. Static completion flags let the scroll listener ask for the next page only
 * after the previous load has finished, and a broadcast receiver patches single rows when other
 * screens report likes, deletions or bookmark results.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.NotificationsFeedsVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.mondelez.R;

import flexjson.JSONSerializer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.EncryptedDatabase;
import unnamed.DatabaseHelper;
import unnamed.DBManager;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.InboxContentTask;
import unnamed.MessageDialog;
import unnamed.HeightAnimation;
import unnamed.ImageLoader;
import unnamed.InboxListAdapter;
import unnamed.ProxyConnector;

/**
 * The activity is the click listener for several top-bar views; onClick picks the action from the
 * clicked view's id.
 */
public class ListActivity extends AbstractAppPauseActivity implements View.OnClickListener {
	/**
	 * Static, so one value is shared by every instance; onCreate resets it to false. The text
	 * watcher and the Enter key set it when a search starts, and clearing or closing the search
	 * resets it. While it is true, the scroll listener does not page the category list.
	 */
	public static boolean isSearchActive;
	/**
	 * The fonts are loaded from assets in each onCreate and kept static so the inner adapters and
	 * other instances share the same Typeface objects.
	 */
	public static Typeface regularFont;
	public static Typeface blackFont;
	public static Typeface lightFont;
	public static Typeface thinFont;
	public static Typeface condensedBoldFont;
	public static Typeface condensedLightFont;
	/**
	 * Set from the "categoryname" extra in handleLaunchIntent and shown in the header. It is
	 * passed to LibraryContentTask as the first parameter, but fetchLibraryContent only reads
	 * params[1], which it sends as the search text.
	 */
	public static String categoryName = "";
	/**
	 * Static because the static cacheCategoryItem reads it as the _categoryid key. Every category
	 * request sends it as cat_id, and the cache is read and deleted per this id.
	 */
	public static String categoryId = "";
	// start index sent as "inbox_id" when loading inbox items
	public static String filterType = "0";
	public static int savedCount = 0;
	public static int savedOffset = 0;
	static long lastActionTime = 0L;
	/**
	 * onBackPressed plays the slide-out animation for the notification list only while this is
	 * false. Both close paths set it back to false.
	 */
	public static boolean notificationSlideOpen = false;
	/**
	 * Gates inbox paging: the scroll listener starts LoadMoreInboxTask only while this is true.
	 * Each inbox load clears it at the start. GetInboxContentTask always sets it back at the end.
	 * LoadMoreInboxTask sets it back only when the page held rows and had no "resp" key, so an
	 * empty or error page stops further paging.
	 */
	public static boolean inboxLoadComplete = false;
	/**
	 * Gates category paging in the same way. LibraryContentTask and LoadMoreCategoryTask clear it
	 * before they fetch. A reply without "resp" sets it again, while a "resp" reply leaves it
	 * false so that the end of the list stops asking for more.
	 */
	public static boolean categoryLoadComplete = false;
	/**
	 * Gates bookmark paging. BookmarkLoadTask sets it after the first page. LoadMoreBookmarksTask
	 * leaves it false after a "resp" reply or an empty page.
	 */
	public static boolean bookmarksLoadComplete = false;
	/**
	 * Static and set only when a launching or new intent carries a bundle whose type is
	 * "bookmarked". It sends end-of-list paging to LoadMoreBookmarksTask and makes
	 * closeCurrentScreen finish the activity. It also makes a successful bookmark broadcast remove
	 * that row.
	 */
	public static boolean bookmarkMode = false;
	public static boolean libraryReady = true;
	public int accessedCategoryId;
	/**
	 * The inbox rows held in the database cache. GetInboxContentTask reads its size to choose
	 * between a progress spinner and the cached rows, and to decide whether to show the
	 * empty-state text.
	 */
	public LinkedList<DataVO> inboxList;
	/**
	 * The newest inbox page from the server. It is cleared before each parse and filled by
	 * parseInboxResponse on the background thread, then read in onPostExecute. Its size sets
	 * inboxItemLimit.
	 */
	public LinkedList<DataVO> inboxPage;
	/**
	 * The one list that InboxListAdapter is built on in every mode. Loads clear it and copy rows
	 * into it rather than replacing it, so adapters that already hold it see the change after
	 * notifyDataSetChanged.
	 */
	public LinkedList<DataVO> displayedItems;
	/**
	 * Created empty in onCreate; RecommendedByAdapter reads its size and rows.
	 */
	public ArrayList<RecommendedByVO> recommendedUsers;
	ArrayList<NotificationsFeedsVO> notifications;
	private RelativeLayout inboxSection;
	private RelativeLayout backSection;
	private RelativeLayout newNotificationSection;
	private RelativeLayout commentExplainSection;
	private RelativeLayout recommendExplainSection;
	private TextView filterText;
	private TextView categoryNameText;
	private TextView webClipperText;
	private TextView newContentText;
	private TextView notificationBadgeCounter;
	private TextView gotItText;
	private TextView recommendDescription;
	private TextView commentDescription;
	private TextView deleteDescription;
	private TextView inboxDescription;
	private ImageThumbLayout topBarLogo;
	EditText searchField;
	private ImageView backButton;
	private ImageView thumbnailProgress;
	private ImageView webClipperIcon;
	private ImageView searchIcon;
	private ListView notificationList;
	private int windowWidth;
	/**
	 * Read once from the top bar section's layout height in onCreate. It then sets the height of
	 * the bars and the width of the back, search and notification buttons, so those buttons are
	 * square.
	 */
	private int topBarHeight;
	/**
	 * Reset to 0 before every library load so that the branches in
	 * LibraryContentTask.onPostExecute see only the outcome of this load; a value left over from
	 * an earlier refresh would re-trigger the new-items banner.
	 */
	int newItemCount;
	/**
	 * Sends every request in this class except those of the bookmark and web-discover tasks, which
	 * make their own ProxyConnector. It also parses module arrays into DataVO lists.
	 */
	public ProxyConnector contentService;
	public InboxListAdapter listAdapter;
	public MessageDialog messageDialog;
	LoadMoreInboxTask loadMoreTask;
	SharedPreferences pauseResumePrefs;
	InputMethodManager inputManager;
	AppVO appInfo;
	RelativeLayout topBar;
	private RelativeLayout categoryNameSection;
	private RelativeLayout filterContainer;
	private RelativeLayout categoryContainer;
	private RelativeLayout notificationContainer;
	private RelativeLayout filterSection;
	private RelativeLayout closeSearchSection;
	private RelativeLayout webClipperSection;
	private RelativeLayout installAppSection;
	private RelativeLayout closeWebClipperSection;
	private RelativeLayout notificationSection;
	RelativeLayout trainingOverlay;
	private RelativeLayout gotItButton;
	private boolean webClipperRequired;
	/**
	 * False at start. A tap on a category menu entry sets it, and then
	 * LibraryContentTask.onPreExecute shows the progress image even when cached rows are already
	 * on screen.
	 */
	private boolean showLoadingSpinner;
	/**
	 * Search results shown in place of the category list. SearchContentTask.onPostExecute replaces
	 * its contents with the task's own list. In inbox mode FilteredContentTask adds filtered rows
	 * to it directly.
	 */
	private LinkedList<DataVO> searchResults;
	/**
	 * Rows for the chosen filter type in category mode. A filter tap clears it, and
	 * FilteredContentTask fills it on the background thread with duplicates skipped.
	 */
	private LinkedList<DataVO> filterResults;
	/**
	 * A snapshot of displayedItems taken by refreshMenuAdapters after each load. Closing the
	 * search or resetting the filter copies it back into the list, so it must be refreshed before
	 * a search or filter replaces displayedItems.
	 */
	private LinkedList<DataVO> categoryCopy;
	/**
	 * The database cache rows for categoryId. When it is empty, LibraryContentTask treats the load
	 * as the first one and fills the list. Otherwise cacheFetchedCategoryItems compares the new
	 * page against its head cid.
	 */
	private LinkedList<DataVO> cachedCategoryItems;
	/**
	 * Only the latest bookmark page: parseBookmarkResponse clears it before each parse, so the
	 * load tasks copy its rows out before the next page arrives.
	 */
	private LinkedList<DataVO> bookmarkItems;
	LibraryContentTask libraryTask;
	private BookmarkLoadTask bookmarkTask;
	private WebDiscoverTask webDiscoverTask;
	private ListActionReceiver actionReceiver;
	private IntentFilter actionFilter;
	private Timer timer;
	/**
	 * Holds the pending timer that re-enables pull-to-refresh. scheduleAutoRefreshReset cancels it
	 * and its task before it schedules a new one.
	 */
	Timer refreshTimer;
	TimerTask refreshTimerTask;
	private ListScrollGestureListener gestureListener;
	private GifImageView footerProgress;
	private TextView noMoreContentText;
	public RelativeLayout searchLayout;
	public RelativeLayout newContentSection;
	public RelativeLayout topBarSection;
	public TextView contentStats;
	public TextView statusInfo;
	public ImageView gotoTopButton;
	public ListView contentList;
	public ListView filterList;
	public ListView categoryList;
	public SwipeRefreshLayout swipeContainer;
	public String userId;
	public String channelId;
	public String userSessionId;
	/**
	 * One footer view with a progress image and a "no more content" text, inflated in onCreate.
	 * The load-more tasks remove it and add it back so that it appears only once. It is removed
	 * for good when a load shows that no further page exists.
	 */
	private View footerView = null;
	public String searchText = "";
	public String defaultPageSize = "10";
	public String initialIndex = "0";
	/**
	 * Sent as bookmark_id in bookmark requests. parseBookmarkResponse moves it to the last
	 * bookmark_id of each page, so the next request goes on after that row. A fresh bookmark load
	 * sends "0".
	 */
	public String bookmarkId = "0";
	/**
	 * The number of inboxPage rows to copy into the list: the page size capped at 10. For example,
	 * a page of 7 gives 7 and a page of 15 gives 10.
	 */
	public int inboxItemLimit = 10;
	int pendingLoadCount = 0;
	int displayedCount = 10;
	/**
	 * The number of rows to take from the latest page, computed as min(page size, 10) by each
	 * fetch. Several onPostExecute methods also compare it with a result count to decide whether
	 * the footer can go, because a count no larger than the limit means the server had no further
	 * page.
	 */
	private int displayLimit = 10;
	/**
	 * Number of bookmarkItems rows LoadMoreBookmarksTask copies, min(page size, 10).
	 */
	private int bookmarkLimit = 10;
	/**
	 * The first visible row, updated on every scroll callback. The new-content banner's click
	 * handler reads it.
	 */
	int scrollPosition = 0;
	/**
	 * -1 means the total is unknown or the category came back empty. Otherwise it holds the
	 * server's total_result_count. LibraryContentTask.onPostExecute drops the footer when the
	 * total fits in displayLimit, and reads the reply's "resp" code when the total is -1.
	 */
	public int totalResultCount = -1;
	/**
	 * Counts the rows that the current library load put on top of the list. It drives the banner
	 * text and shifts the scroll position so the rows the user was reading stay in view.
	 */
	public int newItemsCount = 0;
	/**
	 * Pull-to-refresh starts a library load only while this is true. scheduleAutoRefreshReset
	 * clears it and a timer sets it back after 3 seconds.
	 */
	boolean autoRefreshAllowed = true;
	public boolean isLoadingMoreItems = false;
	// Set and read by InboxListAdapter: the display height, then the top bar height once rows are drawn
	public int screenHeight;
	// Read by InboxListAdapter before starting the comments screen; nothing sets it
	public boolean overlayShown;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper. The
	 * receiver posts Runnables to it, and because nothing sends it Messages, handleMessage is
	 * empty.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
		}
	};

	/**
	 * Compares the fetched page with this category's DB cache and rewrites
	 * cache_table to match. Cids are parsed as integers, and a larger cid at the head counts as
	 * newer content. A non-numeric cid throws NumberFormatException out of here, and
	 * fetchLibraryContent then returns null. newItemCount is read by
	 * LibraryContentTask.onPostExecute: a positive value means new items on top, -1 means rows are
	 * replaced in place, -2 means the list is rebuilt. Example: fetched head cid 120 and cached
	 * head cid 115 give newItemCount 5.
	 */
	private void cacheFetchedCategoryItems(String expectedSize, LinkedList<DataVO> page) throws JSONException {
		// One index serves whichever branch runs, and each branch starts it at 0.
		int i = 0;
		// An empty page leaves both the cache and newItemCount untouched, so onPostExecute falls
		// through to its status handling.
		if (!page.isEmpty()) {
			// No rows are cached for this category yet, so nothing has to be deleted first. The
			// first min(page size, 10) rows are stored, and newItemCount stays 0.
			if (cachedCategoryItems.size() == 0) {
				if (page.size() < 10) {
					displayLimit = page.size();
				} else {
					displayLimit = 10;
				}
				for (; i < displayLimit; i++) {
					cacheCategoryItem(page.get(i));
				}
			} else if (Integer.parseInt(page.get(0).getCid())
					> Integer.parseInt(cachedCategoryItems.get(0).getCid()) && cachedCategoryItems.size() > 0) {
				// The page head is newer than the cached head, so the category's cache is cleared
				// and rebuilt from the first min(page size, 10) rows of the page.
				newItemCount = Integer.parseInt(page.get(0).getCid())
						- Integer.parseInt(cachedCategoryItems.get(0).getCid());
				AppUtils.logMessage("d", "list is substantially", "greater" + newItemCount);
				if (page.size() < 10) {
					displayLimit = page.size();
				} else {
					displayLimit = 10;
				}
				DBManager.getInstance().deleteCacheByCategory(categoryId);
				for (; i < displayLimit; i++) {
					cacheCategoryItem(page.get(i));
				}
			} else if (Integer.parseInt(cachedCategoryItems.get(0).getCid())
					< Integer.parseInt(page.get(0).getCid())
					&& cachedCategoryItems.size() > 0) {
				newItemCount = Integer.parseInt(page.get(0).getCid())
						- Integer.parseInt(cachedCategoryItems.get(0).getCid());
				AppUtils.logMessage("d", "list is moderately", "greater" + newItemCount);
				// The cache is rewritten only when the cid gap is below the cached count plus the
				// requested page size. For example, with 10 cached rows and expectedSize "10", a
				// gap of 15 rewrites the cache and a gap of 25 leaves it as it is.
				if (newItemCount < cachedCategoryItems.size() + Integer.parseInt(expectedSize)) {
					if (page.size() < 10) {
						displayLimit = page.size();
					} else {
						displayLimit = 10;
					}
					DBManager.getInstance().deleteCacheByCategory(categoryId);
					for (; i < displayLimit; i++) {
						cacheCategoryItem(page.get(i));
					}
				}
			} else if (cachedCategoryItems.size() == page.size()) {
				// Same length, so every page row is rewritten. This loop is not capped at 10 like
				// the branches above.
				newItemCount = -1;
				DBManager.getInstance().deleteCacheByCategory(categoryId);
				for (; i < page.size(); i++) {
					cacheCategoryItem(page.get(i));
				}
			} else {
				// The lengths differ, so the whole page replaces the cache, and onPostExecute
				// clears displayedItems before it inserts the page.
				newItemCount = -2;
				DBManager.getInstance().deleteCacheByCategory(categoryId);
				for (; i < page.size(); i++) {
					cacheCategoryItem(page.get(i));
				}
			}
		}
	}

	/**
	 * Runs on the background thread of LoadMoreCategoryTask. The page is parsed into AppState's
	 * contentInfo map, which that task's onPreExecute has just emptied and its onPostExecute reads
	 * back.
	 */
	private void parseMoreCategoryContent(JSONObject jsonObject) {
		try {
			// optString gives "" for a missing key and parseInt then throws, so a reply without
			// the total keeps the value from the previous load.
			totalResultCount = Integer.parseInt(jsonObject.optString("total_result_count"));
		} catch (NumberFormatException e) {
		}
		// When "module_content" is missing, nothing is parsed and the map stays empty, so
		// onPostExecute adds no rows.
		if (jsonObject.has("module_content")) {
			JSONArray moduleArray = jsonObject.optJSONArray("module_content");
			if (moduleArray != null) {
				try {
					if (moduleArray.length() <= 0) {
						String noContent = getResources().getString(R.string.no_content);
						contentStats.setText(noContent);
						HeightAnimation heightAnim = new HeightAnimation(contentStats, 1000, 0);
						heightAnim.originalHeight = contentStats.getHeight();
						contentStats.startAnimation(heightAnim);
					} else {
						contentService.parseModules(AppState.getInstance().contentInfo.getMap(), moduleArray,
								categoryId, jsonObject.optString("total_result_count"));
					}
				} catch (JSONException e) {
				}
			}
		}
	}

	/**
	 * The list order is the order of the filter menu rows, and each value is sent as filter_type.
	 * The list is cleared first so that filling it again does not repeat rows. setFilterText and
	 * FilterMenuAdapter also map "bookmarked", "seen", "unseen" and "synchronised", which this
	 * list does not hold.
	 */
	private static void fillFilterTypes(ArrayList<String> types) {
		types.clear();
		types.add("v");
		types.add("audio");
		types.add("p");
		types.add("pdf");
		types.add("s");
		types.add("q");
		types.add("embed");
		types.add("n");
		types.add("article");
		types.add("ig");
		types.add("text");
		types.add("form");
	}

	/**
	 * Maps a filter code to its localized label for the banner that reports the active filter.
	 * Codes are compared ignoring case. An unknown code leaves the label empty, so the banner
	 * still shows both fixed strings around it.
	 */
	private void setFilterText(String filter) {
		String label = "";
		if (filter.equalsIgnoreCase("v")) {
			label = getResources().getString(R.string.video);
		} else if (filter.equalsIgnoreCase("audio")) {
			label = getResources().getString(R.string.audio);
		} else if (filter.equalsIgnoreCase("p")) {
			label = getResources().getString(R.string.presentation);
		} else if (filter.equalsIgnoreCase("pdf")) {
			label = getResources().getString(R.string.pdf);
		} else if (filter.equalsIgnoreCase("q")) {
			label = getResources().getString(R.string.quiz);
		} else if (filter.equalsIgnoreCase("s")) {
			label = getResources().getString(R.string.survey);
		} else if (filter.equalsIgnoreCase("embed")) {
			label = getResources().getString(R.string.embed);
		} else if (filter.equalsIgnoreCase("n")) {
			label = getResources().getString(R.string.article);
		} else if (filter.equalsIgnoreCase("article")) {
			label = getResources().getString(R.string.url);
		} else if (filter.equalsIgnoreCase("ig")) {
			label = getResources().getString(R.string.image_gallery);
		} else if (filter.equalsIgnoreCase("text")) {
			label = getResources().getString(R.string.message);
		} else if (filter.equalsIgnoreCase("bookmarked")) {
			label = getResources().getString(R.string.bookmarked);
		} else if (filter.equalsIgnoreCase("seen")) {
			label = getResources().getString(R.string.seen);
		} else if (filter.equalsIgnoreCase("form")) {
			label = getResources().getString(R.string.enquiry_form);
		} else if (filter.equalsIgnoreCase("unseen")) {
			label = getResources().getString(R.string.unseen);
		} else if (filter.equalsIgnoreCase("synchronised")) {
			label = getResources().getString(R.string.synchronizedd);
		}
		filterText.setText(getResources().getString(R.string.you_have_filtered) + " " + label + " "
				+ getResources().getString(R.string.click_to_reset));
	}

	/**
	 * Copies the rows into displayedItems instead of using the given list, because bookmarkItems
	 * is cleared by the next page parse. The old adapter is detached before the new one is bound.
	 * The byte argument picks a different InboxListAdapter constructor from the one refreshList
	 * uses.
	 */
	private void setBookmarkAdapter(LinkedList<DataVO> items) {
		try {
			displayedItems.clear();
			for (int i = 0; i < items.size(); i++) {
				displayedItems.add(items.get(i));
			}
			contentList.setAdapter(null);
			listAdapter = new InboxListAdapter(this, this, displayedItems, (byte) 0);
			contentList.setAdapter(listAdapter);
		} catch (Exception e) {
		}
	}

	// Blocks pull-to-refresh for a few seconds after a refresh
	private void scheduleAutoRefreshReset() {
		try {
			// A previous timer is cancelled so that only the newest reset stays pending. For
			// example, refreshes 2 seconds apart keep pull-to-refresh blocked until 3 seconds
			// after the second one.
			if (refreshTimer != null) {
				refreshTimerTask.cancel();
				refreshTimer.cancel();
			}
			// Cleared before the timer starts, so a pull during the 3-second window only stops the
			// spinner.
			autoRefreshAllowed = false;
			refreshTimer = new Timer();
			refreshTimerTask = new TimerTask() {
				@Override
				public void run() {
					autoRefreshAllowed = true;
				}
			};
			refreshTimer.schedule(refreshTimerTask, 3000L);
		} catch (Exception e) {
		}
	}

	private static void onNoMoreContent() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppState.getInstance().cacheManager = null;
		super.onCreate(savedInstanceState);
		appInfo = AppState.getInstance().metaInfo.getApplicationVO();
		AppUtils.applyStatusBarColor(this);
		// Phones are locked to portrait, while layouts marked as tablet keep the default
		// orientation handling.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays when the app's
		// settings ask for it. The SDK check limits this to API 11 and later.
		if (appInfo.getScreenshot_disabled() && Build.VERSION.SDK_INT >= 11) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		// Almost all of onCreate runs inside this one try. A failure at any step is logged and
		// skips the remaining setup, while the menu adapters and receiver registration after the
		// catch still run.
		try {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// These are static or singleton values that an earlier instance may have changed.
			// AppState.userEmail holds the active filter type, which is sent as filter_type, and
			// "" means no filter.
			isSearchActive = false;
			filterType = "0";
			bookmarkId = "0";
			AppState.getInstance().userEmail = "";
			contentService = new ProxyConnector(this);
			timer = new Timer();
			actionReceiver = new ListActionReceiver();
			displayedItems = new LinkedList<DataVO>();
			categoryCopy = new LinkedList<DataVO>();
			searchResults = new LinkedList<DataVO>();
			filterResults = new LinkedList<DataVO>();
			DatabaseHelper.getInstance(this);
			// The user id is taken from AppState.lastPath. When that is empty, it is looked up in
			// the database by device id and stored back for later screens.
			userId = AppState.getInstance().lastPath;
			userSessionId = AppState.getInstance().getDeviceId(this);
			channelId = DBManager.getInstance().getChannelId(userSessionId, this);
			if ((userId == null || userId.equals(""))
					&& DBManager.getInstance().recordExists(userSessionId, "user_id_table", "device_id")) {
				DBManager.getInstance();
				userId = DBManager.getUserId(userSessionId);
				AppState.getInstance().lastPath = userId;
			}
			// Every call to Typeface.createFromAsset fails if its asset file is missing from the
			// build. That would jump to the catch and leave the views unbound.
			regularFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
			blackFont = Typeface.createFromAsset(getAssets(), "roboto_black.ttf");
			lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
			thinFont = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
			condensedBoldFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
			condensedLightFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
			AppState.getInstance().currentActivity = this;
			AppUtils.fillMetaVoIfEmpty();
			setContentView(R.layout.activity_content_list);
			notifications = new ArrayList<NotificationsFeedsVO>();
			cachedCategoryItems = new LinkedList<DataVO>();
			inboxList = new LinkedList<DataVO>();
			inboxPage = new LinkedList<DataVO>();
			bookmarkItems = new LinkedList<DataVO>();
			recommendedUsers = new ArrayList<RecommendedByVO>();
			ImageLoader imageLoader = new ImageLoader(this);
			backSection = (RelativeLayout) findViewById(R.id.backSection);
			webClipperSection = (RelativeLayout) findViewById(R.id.webClipperSection);
			installAppSection = (RelativeLayout) findViewById(R.id.installAppViaSection);
			notificationSection = (RelativeLayout) findViewById(R.id.notificationSection);
			closeWebClipperSection = (RelativeLayout) findViewById(R.id.closeWebClipperSection);
			topBar = (RelativeLayout) findViewById(R.id.topBar);
			filterSection = (RelativeLayout) findViewById(R.id.filterSection);
			topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
			searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
			categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
			filterContainer = (RelativeLayout) findViewById(R.id.container_lstv_filter);
			categoryContainer = (RelativeLayout) findViewById(R.id.container_lstv_categories);
			notificationContainer = (RelativeLayout) findViewById(R.id.container_lstv_notification);
			closeSearchSection = (RelativeLayout) findViewById(R.id.closeSearchSection);
			newContentSection = (RelativeLayout) findViewById(R.id.newContentSection);
			trainingOverlay = (RelativeLayout) findViewById(R.id.overlayTrainingScreen);
			gotItButton = (RelativeLayout) findViewById(R.id.btnGotIt);
			inboxSection = (RelativeLayout) findViewById(R.id.inboxSection);
			commentExplainSection = (RelativeLayout) findViewById(R.id.commentExplainSection);
			recommendExplainSection = (RelativeLayout) findViewById(R.id.recommendExplainSection);
			newNotificationSection = (RelativeLayout) findViewById(R.id.newNotificationSection);
			searchIcon = (ImageView) findViewById(R.id.filter);
			backButton = (ImageView) findViewById(R.id.back);
			webClipperIcon = (ImageView) findViewById(R.id.imgwebClipper);
			gotoTopButton = (ImageView) findViewById(R.id.gotoTop);
			thumbnailProgress = (ImageView) findViewById(R.id.thumbnailprogress);
			categoryNameText = (TextView) findViewById(R.id.categoryname);
			filterText = (TextView) findViewById(R.id.filtertext);
			webClipperText = (TextView) findViewById(R.id.webClipperText);
			contentStats = (TextView) findViewById(R.id.content_stats);
			newContentText = (TextView) findViewById(R.id.newContentText);
			notificationBadgeCounter = (TextView) findViewById(R.id.notificationBadgeCounter);
			searchField = (EditText) findViewById(R.id.txtSearch);
			inboxDescription = (TextView) findViewById(R.id.txtInboxDescription);
			deleteDescription = (TextView) findViewById(R.id.txtDeleteDescription);
			commentDescription = (TextView) findViewById(R.id.txtCommentDescription);
			recommendDescription = (TextView) findViewById(R.id.txtRecommendDescription);
			gotItText = (TextView) findViewById(R.id.txtGotIt);
			inboxDescription.setTypeface(lightFont);
			deleteDescription.setTypeface(lightFont);
			commentDescription.setTypeface(lightFont);
			recommendDescription.setTypeface(lightFont);
			gotItText.setTypeface(regularFont);
			statusInfo = (TextView) findViewById(R.id.tv_status_info);
			statusInfo.setVisibility(View.GONE);
			contentList = (ListView) findViewById(R.id.listView);
			windowWidth = getWindowManager().getDefaultDisplay().getWidth();
			topBarHeight = topBarSection.getLayoutParams().height;
			swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
			swipeContainer.setColorSchemeResources(R.color.yellow, R.color.red, R.color.yellow, R.color.blue);
			// The configured header colour is stored without '#', so one is added in front; for
			// example "1A2B3C" becomes "#1A2B3C". An empty value or the text "null" keeps the
			// layout's own background.
			if (!appInfo.getHeader_color().equals("") && !appInfo.getHeader_color().equalsIgnoreCase("null")
					&& appInfo.getHeader_color() != null) {
				topBar.setBackgroundColor(Color.parseColor("#" + appInfo.getHeader_color()));
			}
			if (appInfo.getHeader_style().equalsIgnoreCase("DARK")) {
				backButton.setImageResource(R.drawable.app_back_icon_white);
				categoryNameText.setTextColor(getResources().getColor(R.color.white));
				searchField.setTextColor(getResources().getColor(R.color.white));
				searchIcon.setImageResource(R.drawable.app_search_icon_white);
			}
			// The pull distance is set per density bucket: 180 on xhdpi and 120 on hdpi or mdpi.
			// Other buckets keep the widget's default, and any exception here falls back to 180.
			try {
				if (AppUtils.getDensityBucket(this).equals("xhdpi")) {
					swipeContainer.setDistanceToTriggerSync(180);
				} else if (AppUtils.getDensityBucket(this).equals("hdpi")
						|| AppUtils.getDensityBucket(this).equals("mdpi")) {
					swipeContainer.setDistanceToTriggerSync(120);
				}
			} catch (Exception e) {
				swipeContainer.setDistanceToTriggerSync(180);
			}
			swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// In inbox mode a pull reloads from the first inbox page, because filterType
					// is the start index and "0" means the beginning.
					if (AppState.getInstance().isPlaying) {
						filterType = "0";
						new GetInboxContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					} else if (autoRefreshAllowed) {
						newItemCount = 0;
						libraryTask = (LibraryContentTask) new LibraryContentTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryName, "");
						scheduleAutoRefreshReset();
					} else {
						swipeContainer.setRefreshing(false);
					}
				}
			});
			categoryList = (ListView) findViewById(R.id.lstv_categories);
			filterList = (ListView) findViewById(R.id.lstv_filter);
			notificationList = (ListView) findViewById(R.id.lstv_notification);
			// The footer is added to the list before any adapter is set. Older Android versions
			// only accept addFooterView before setAdapter.
			footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.list_footerbar, null, true);
			footerProgress = (GifImageView) footerView.findViewById(R.id.progressBar);
			noMoreContentText = (TextView) footerView.findViewById(R.id.tv_no_more_content);
			contentList.addFooterView(footerView);
			topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);
			closeWebClipperSection.setBackgroundResource(R.drawable.button_pressed);
			filterSection.setBackgroundResource(R.drawable.button_pressed);
			backSection.setBackgroundResource(R.drawable.button_pressed);
			closeSearchSection.setBackgroundResource(R.drawable.button_pressed);
			notificationSection.setBackgroundResource(R.drawable.button_pressed);
			categoryNameText.setTypeface(condensedBoldFont);
			contentStats.setTypeface(lightFont);
			searchField.setTypeface(lightFont);
			newContentText.setTypeface(lightFont);
			notificationBadgeCounter.setTypeface(lightFont);
			filterText.setTypeface(lightFont);
			webClipperText.setTypeface(lightFont);
			topBar.getLayoutParams().height = topBarHeight;
			topBarSection.getLayoutParams().height = topBarHeight;
			filterSection.getLayoutParams().width = topBarHeight;
			notificationSection.getLayoutParams().width = topBarHeight;
			backSection.getLayoutParams().width = topBarHeight;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) newContentSection.getLayoutParams();
			// Places the new-content banner two bar heights below the top of its parent, so it
			// sits under the header.
			params.setMargins(0, topBarHeight * 2, 0, 0);
			newContentSection.setLayoutParams(params);
			// The training overlay shows over the category list when an ad flag is set outside
			// inbox mode, and over the inbox when fullscreen and inbox mode are both on.
			if (AppState.getInstance().isAdShown && !AppState.getInstance().isPlaying) {
				inboxSection.setVisibility(View.GONE);
				trainingOverlay.setVisibility(View.VISIBLE);
			} else if (AppState.getInstance().isFullscreen && AppState.getInstance().isPlaying) {
				inboxSection.setVisibility(View.VISIBLE);
				trainingOverlay.setVisibility(View.VISIBLE);
			}
			// The overlay takes every touch, so the list under it cannot be used until "Got it"
			// hides the overlay.
			trainingOverlay.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			gotItButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppState.getInstance().isAdShown = false;
					trainingOverlay.setVisibility(View.GONE);
				}
			});
			thumbnailProgress.setVisibility(View.GONE);
			if (AppState.getInstance().isPlaying) {
				newContentSection.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in));
				newContentSection.setVisibility(View.VISIBLE);
			} else {
				newContentSection.setVisibility(View.GONE);
				notificationSection.setVisibility(View.GONE);
			}
			filterText.setOnClickListener(this);
			filterSection.setOnClickListener(this);
			notificationSection.setOnClickListener(this);
			newContentSection.setOnClickListener(this);
			closeSearchSection.setOnClickListener(this);
			closeWebClipperSection.setOnClickListener(this);
			webClipperIcon.setOnClickListener(this);
			backSection.setOnClickListener(this);
			// Any touch on the top bar closes an open category menu outside inbox mode. Returning
			// false lets the touch go on to the bar's own views.
			topBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (!AppState.getInstance().isPlaying && categoryList.getVisibility() != View.GONE) {
						categoryList.setVisibility(View.GONE);
					}
					return false;
				}
			});
			searchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!AppState.getInstance().isPlaying) {
						// Only active outside inbox mode. A new search starts when the text is not
						// empty and its length differs from the last query that was sent, which
						// SearchContentTask stores in searchText. For example, after "abc" was
						// sent, typing over it to make "abd" starts nothing because both have 3
						// characters.
						if (s.length() != 0 && s.toString().length() != searchText.length()) {
							isSearchActive = true;
							searchResults.clear();
							new SearchContentTask(s.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
						}
						// Emptying the field ends the search. If no filter is active, the category
						// rows saved in categoryCopy come back.
						if (s.length() == 0 && isSearchActive) {
							isSearchActive = false;
							contentStats.setVisibility(View.GONE);
							if (AppState.getInstance().userEmail.equals("")) {
								refreshList(categoryCopy);
							}
						}
					}
				}
			});
			contentList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
					// Stored on every callback, including the early return below, so the banner
					// click always sees the current position.
					scrollPosition = firstVisibleItem;
					// Goes on only when the last row, which is the footer while attached, is on
					// screen. For example, a first visible row of 5 and 6 visible rows out of 11
					// gives 11, which is not below 11, so the next page is requested.
					if (totalItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount) {
						return;
					}
					// End of the list reached: load the next page
					if (AppState.getInstance().isPlaying) {
						if (inboxLoadComplete && !displayedItems.isEmpty()) {
							// The last shown row's inbox_id becomes the start index of the next
							// inbox page.
							filterType = displayedItems.getLast().getInbox_id();
							loadMoreTask = new LoadMoreInboxTask();
							loadMoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
						}
					} else if (bookmarkMode) {
						if (bookmarksLoadComplete) {
							new LoadMoreBookmarksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									new String[0]);
						}
					} else if (categoryLoadComplete && !isSearchActive) {
						// The category's next page starts at the number of rows already shown; for
						// example, 20 shown rows ask for start_index "20".
						new LoadMoreCategoryTask(String.valueOf(displayedItems.size()))
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}
				}
			});
			gotoTopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contentList.setSelection(0);
				}
			});
			// The gesture listener is attached as the list's touch listener. Its onTouch returns
			// false, so normal list scrolling still receives every event.
			gestureListener = new ListScrollGestureListener(this);
			contentList.setOnTouchListener(gestureListener);
			showLoadingSpinner = false;
			imageLoader.loadImage(topBarLogo,
					AppUtils.getFileNameFromUrl(AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_icon()),
					AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_icon(), 0, 0, 296, false,
					R.drawable.topbar_logo, false);
			DBManager.getInstance();
			// Shows the badge only when the unclicked notification count is positive; otherwise
			// the badge section keeps its layout visibility.
			int notiCont = DBManager.getUnclickedNotificationCount();
			if (notiCont > 0) {
				newNotificationSection.setVisibility(View.VISIBLE);
				notificationBadgeCounter.setText(String.valueOf(notiCont));
			}
			// A launch from a notification forces inbox mode. The extras are read without null
			// checks, and any failure is swallowed by the catch here.
			try {
				if (getIntent().getExtras().getBoolean("notificationPage", false)) {
					AppState.getInstance().isPlaying = true;
					String payloadcid = getIntent().getExtras().getString("cid");
					DBManager.getInstance();
					// A notification screen opens only when exactly one inbox notification is
					// pending and the payload carries a cid. It is started for a result with code
					// 2001.
					if (DBManager.getPendingInboxNotificationCount() == 1 && !payloadcid.equals("") && !payloadcid.isEmpty()
							&& payloadcid != null) {
						Intent notificationIntent = new Intent(this, NotificationScreen.class);
						if (getIntent() != null && getIntent().getExtras() != null) {
							notificationIntent.putExtra("message", getIntent().getExtras().getString("message"));
							notificationIntent.putExtra("cid", getIntent().getExtras().getString("cid"));
							notificationIntent.putExtra("fromDownloads",
									getIntent().getExtras().getBoolean("fromDownloads", false));
						}
						startActivityForResult(notificationIntent, 2001);
					}
					// Pending inbox notifications are deleted, and the extra is removed from this
					// intent, so a later getIntent() call does not repeat the notification
					// handling.
					DBManager.getInstance().deletePendingInboxNotifications();
					getIntent().removeExtra("notificationPage");
				}
			} catch (Exception e) {
			}
			// These run after the checks above, so both sections always end up hidden here.
			webClipperSection.setVisibility(View.GONE);
			notificationSection.setVisibility(View.GONE);
			AppUtils.logMessage("d", "Step 1-", "Oncreate Called");
			// Cached rows go on screen before any network load. handleLaunchIntent then starts the
			// fetch, which compares against this same cache.
			if (!AppState.getInstance().isPlaying) {
				if (getIntent().getExtras().getString("categoryid") != null) {
					categoryId = getIntent().getExtras().getString("categoryid");
				}
				AppUtils.logMessage("d", "Step 1.1-", "Got Category Id" + categoryId);
				// Category mode: rows cached for the category id from the intent are shown first.
				getCachedCategoryItemsFromDb();
				if (cachedCategoryItems.size() > 0) {
					AppUtils.logMessage("d", "Step 1.2-", "Going to set adapter ");
					listAdapter = new InboxListAdapter(this, this, displayedItems);
					contentList.setAdapter(listAdapter);
					AppUtils.logMessage("d", "Step 1.3-", "Adapter Set");
				}
			} else {
				// Inbox mode: the database inbox cache is shown. The footer is removed because
				// inbox paging adds it again only when it starts.
				loadInboxFromDB();
				if (inboxList.size() > 0) {
					listAdapter = new InboxListAdapter(this, this, displayedItems);
					contentList.setAdapter(listAdapter);
					contentList.removeFooterView(footerView);
				}
			}
			AppUtils.logMessage("d", "Step 2-", "launchSecondScreen Called from Oncreate");
			handleLaunchIntent(getIntent());
		} catch (Exception e) {
			AppUtils.writeLog(9078, "Error in onCreate ListActivity:" + e.toString(),
					AppState.getInstance().getDeviceId(this), this, e);
		}
		// Runs after onCreate's try even when that failed. It takes the first categoryCopy
		// snapshot and builds the filter and category menus.
		refreshMenuAdapters();
		// The filter is stored in actionFilter because onNewIntent registers the receiver again
		// with it. ListActionReceiver.onReceive acts on only some of these actions.
		IntentFilter filter = new IntentFilter();
		actionFilter = filter;
		filter.setPriority(1);
		filter.addAction("refresh_view");
		filter.addAction("finish_activity");
		filter.addAction("action_update_likes_views_on_list");
		filter.addAction("action_download_profile_image");
		filter.addAction("Refresh_Update_Also_Seen_Count");
		filter.addAction("action_delete_feed_success");
		filter.addAction("action_delete_feed_failed");
		filter.addAction("load_specific_cid");
		filter.addAction("finish_all_activities_close_app");
		filter.addAction("action_bookmark_successful");
		filter.addAction("action_bookmark_unsuccessful");
		AppUtils.registerReceiver(this, filter, actionReceiver);
		AppUtils.initDataManager();
	}

	/**
	 * Only acts in inbox mode, where the header shows the inbox title.
	 */
	private void showInboxHeader() {
		if (AppState.getInstance().isPlaying) {
			categoryNameSection.setVisibility(View.VISIBLE);
			categoryNameText.setText(getResources().getString(R.string.inbox));
		}
	}

	private void handleLaunchIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			AppUtils.logMessage("d", "Step 3-", "Intent not null and has extras");
			// "activitytolaunch" carries a cid to open. Without it, and outside inbox mode, the
			// extras choose between settings, a category, or bookmarks, checked in that order.
			String cid = intent.getExtras().getString("activitytolaunch");
			AppUtils.logMessage("d", "second screen", "" + AppState.getInstance().isPlaying);
			String screenType = "";
			// The bundle type is the only way this method enters bookmark mode.
			if (intent.getExtras().getBundle("bundle") != null) {
				screenType = intent.getExtras().getBundle("bundle").getString("type");
			}
			// A cid, or inbox mode, takes the else branch, which opens that content item instead
			// of loading a list.
			if (cid == null && !AppState.getInstance().isPlaying) {
				if (intent.getExtras().getBoolean("settings")) {
					Intent settingsIntent = new Intent(this, SettingsActivity.class);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					settingsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					settingsIntent.putExtra("splashscreen", true);
					startActivity(settingsIntent);
				} else if (intent.getExtras().getString("categoryname") != null) {
					categoryName = intent.getExtras().getString("categoryname");
					categoryNameSection.setVisibility(View.VISIBLE);
					categoryNameText.setText(categoryName);
					AppUtils.logMessage("d", "Step 3.1-", "Category name Intent has value : " + categoryName);
					if (intent.getExtras().getString("categoryid") != null) {
						categoryId = intent.getExtras().getString("categoryid");
					}
					AppUtils.logMessage("d", "Step 3.2-", "categoryid name Intent has value : " + categoryId);
					// When the category menu restarts this activity, the new category's cached
					// rows are shown at once, and any visible status text is animated out.
					if (intent.getExtras().getBoolean("topbarCategoryChange", false)) {
						AppUtils.logMessage("d", "Step 3.3-", "topbarCategoryChange : ");
						getCachedCategoryItemsFromDb();
						if (cachedCategoryItems.size() > 0) {
							if (contentStats.getVisibility() == View.VISIBLE) {
								HeightAnimation heightAnim = new HeightAnimation(contentStats, 500, 1);
								heightAnim.originalHeight = contentStats.getHeight();
								contentStats.startAnimation(heightAnim);
							}
							listAdapter = new InboxListAdapter(this, this, displayedItems);
							contentList.setAdapter(listAdapter);
						}
					}
					// A category list load starts only for a non-empty name outside inbox mode.
					// The empty second parameter becomes the search_text of the request.
					if (!categoryName.equals("") && !AppState.getInstance().isPlaying) {
						AppUtils.logMessage("d", "Step 3.4-",
								"Category name : " + categoryName + "Category Id : " + categoryId);
						newItemCount = 0;
						libraryTask = (LibraryContentTask) new LibraryContentTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categoryName, "");
					}
				} else if (screenType.equalsIgnoreCase("bookmarked")) {
					// A fresh bookmark list: the old rows are cleared, and search, filter and
					// notification controls are hidden before the first page loads.
					bookmarkMode = true;
					bookmarkItems.clear();
					categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
					if (appInfo.getHeader_style().equalsIgnoreCase("DARK")) {
						backButton.setImageResource(R.drawable.app_back_icon_white);
						searchIcon.setImageResource(R.drawable.app_search_icon_white);
					} else {
						backButton.setImageResource(R.drawable.top_navback);
						searchIcon.setImageResource(R.drawable.app_search_icon);
					}
					notificationSection.setVisibility(View.GONE);
					filterSection.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
					notificationSection.setEnabled(true);
					bookmarkTask = new BookmarkLoadTask();
					bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}
			} else {
				// findDataByCid is called with false. The database check below chooses the last
				// argument of openContent: false when the cid has a row in the "data" table, true
				// when it does not.
				DataVO vo = AppUtils.findDataByCid(cid, false);
				if (vo != null) {
					showInboxHeader();
					if (DBManager.getInstance().recordExists(cid, "data", "_cid")) {
						AppUtils.openContent(vo, AppState.getInstance().contentInfo.getMap().indexOf(vo), this, false);
					} else {
						AppUtils.openContent(vo, AppState.getInstance().contentInfo.getMap().indexOf(vo), this, true);
					}
				}
				showInboxHeader();
			}
		}
		// Runs for every intent, whichever branch was taken above.
		AppUtils.finishAllActivities(this);
	}

	@Override
	protected void onPause() {
		// Time spent on the screen is reported before the superclass pause handling runs.
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cleared on stop and set again at the end of onStart.
		AppState.getInstance().isReady = false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// The shared AppState lists and the inbox mode flag are cleared here, so the next instance
		// of this screen starts with an empty content map, no filter map and category mode.
		try {
			if (timer != null) {
				timer.cancel();
			}
			AppUtils.unregisterReceiver(this, actionReceiver);
			AppState.getInstance().userName = "";
			AppState.getInstance().isPlaying = false;
			AppState.getInstance().contentInfo.getMap().clear();
			AppState.getInstance().contentInfo.getFiltermap().clear();
			cachedCategoryItems.clear();
			inboxList.clear();
		} catch (Exception e) {
			AppUtils.logException(e, "onDestroy", "ListActivity");
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		try {
			// The category header is hidden while a search is running or the search bar is open,
			// and shown otherwise.
			if (isSearchActive) {
				categoryNameSection.setVisibility(View.GONE);
			} else if (searchLayout.getVisibility() == View.VISIBLE) {
				categoryNameSection.setVisibility(View.GONE);
			} else {
				categoryNameSection.setVisibility(View.VISIBLE);
			}
			// A "bookmarked" extra stores the string "bookmarked" in AppState.userName for other
			// screens.
			if (getIntent().getExtras() != null && getIntent().getBooleanExtra("bookmarked", false)
					&& !AppState.getInstance().userName.equalsIgnoreCase("bookmarked")) {
				AppState.getInstance().userName = "bookmarked";
			}
			topBar.setVisibility(View.VISIBLE);
			if (bookmarkMode) {
				categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
			}
			// In inbox mode a resume refreshes the list. InboxContentTask runs when rows are
			// shown, and a full reload from the first page runs when the list is empty.
			if (AppState.getInstance().isPlaying) {
				if (!displayedItems.isEmpty() && displayedItems != null) {
					new InboxContentTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					filterType = "0";
					new GetInboxContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, "onResume", ListActivity.class.getSimpleName());
		}
		// Read after the list refresh is started and before super.onResume.
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
		AppState.getInstance().isAutoPlay = false;
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		try {
			// filterType is the inbox start index, so a new intent always pages the inbox again
			// from its start.
			filterType = "0";
			String screenType = "";
			if (intent != null && intent.getExtras().getBundle("bundle") != null) {
				screenType = intent.getExtras().getBundle("bundle").getString("type");
			}
			// setIntent is not called, so getIntent() elsewhere still returns the intent that
			// first created the activity. Only this method and handleLaunchIntent see the new one.
			if (screenType.equalsIgnoreCase("bookmarked")) {
				bookmarkMode = true;
				bookmarkId = "0";
				categoryNameText.setText(getResources().getString(R.string.bookmarked_text));
				backButton.setImageResource(R.drawable.top_navback);
				notificationSection.setVisibility(View.GONE);
				filterSection.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);
				bookmarkTask = new BookmarkLoadTask();
				bookmarkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			} else {
				AppUtils.logMessage("d", "Step 2-", "launchSecondScreen Called from OnNewIntent");
				handleLaunchIntent(intent);
				super.onNewIntent(intent);
			}
			// Unregistered and registered again with the saved filter, so there is one live
			// registration after the new intent.
			AppUtils.unregisterReceiver(this, actionReceiver);
			AppUtils.registerReceiver(this, actionFilter, actionReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			// Runs unless the launching intent has syncallcontents set to true.
			if (getIntent().getExtras() == null
					|| getIntent().getExtras() != null && !getIntent().getExtras().getBoolean("syncallcontents")) {
				int size = 0;
				if (AppState.getInstance().contentInfo != null) {
					size = AppState.getInstance().contentInfo.getMap().size();
				}
				if (AppState.getInstance().contentInfo == null || size == 0) {
					DatabaseHelper.getInstance(this);
					AppState.getInstance().currentActivity = this;
					showInboxHeader();
					AppState.getInstance().contentInfo.getMap().size();
				}
			}
			// Set even when the block above throws, because the catch is empty and this line is
			// inside the same try. In that case it is simply skipped.
			AppState.getInstance().isReady = true;
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		try {
			inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			// An open notification list is closed first, and the header goes back to the knowledge
			// feed title. Only a later back press closes the screen.
			if (notificationList.getVisibility() == View.VISIBLE) {
				// The slide-out animation is set only when the flag is false.
				if (!notificationSlideOpen) {
					notificationList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
				}
				notificationList.setVisibility(View.GONE);
				categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
				backButton.setImageResource(R.drawable.menu_white);
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);
				notificationSlideOpen = false;
				thumbnailProgress.setVisibility(View.GONE);
			} else {
				closeCurrentScreen();
			}
		} catch (Exception e) {
		}
	}

	private void getCachedCategoryItemsFromDb() {
		try {
			AppUtils.logMessage("d", "Step 1.1.1-", "Inside getCachedCategoryItemsFromDb() " + categoryId);
			// The list that DBManager.getCacheByCategory returns for categoryId replaces the
			// field, so the size checks in LibraryContentTask see this category's cache.
			cachedCategoryItems = DBManager.getInstance().getCacheByCategory(categoryId);
			AppUtils.logMessage("d", "Step 1.1.2-", "Size Of cachedDataVoList " + cachedCategoryItems.size());
			displayedItems.clear();
			for (int i = 0; i < cachedCategoryItems.size(); i++) {
				// Rows are compared by cid and only the first copy of each cid is kept.
				if (!AppUtils.containsCid(displayedItems, cachedCategoryItems.get(i).getCid())) {
					displayedItems.add(cachedCategoryItems.get(i));
				}
			}
		} catch (Exception e) {
		}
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

	private void closeCurrentScreen() {
		try {
			// In bookmark mode back finishes at once: the load is cancelled and its progress image
			// hidden. bookmarkMode is reset because it is static and would otherwise carry over to
			// the next instance.
			if (bookmarkMode) {
				if (bookmarkTask != null) {
					bookmarkTask.cancel(true);
					bookmarkTask.progress.setVisibility(View.GONE);
				}
				bookmarkMode = false;
				topBar.setVisibility(View.VISIBLE);
				finish();
			} else if (filterList.getVisibility() == View.VISIBLE) {
				filterList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
				filterList.setVisibility(View.GONE);
			} else if (categoryList.getVisibility() == View.VISIBLE) {
				categoryList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
				categoryList.setVisibility(View.GONE);
			} else if (filterList.getVisibility() != View.VISIBLE && searchLayout.getVisibility() != View.VISIBLE) {
				// With no menu or search bar open, the screen closes and slides out to the right.
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			} else if (filterList.getVisibility() != View.VISIBLE) {
				// The search bar is open: it is closed and its text cleared, and the category rows
				// come back when a search was running without a filter.
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);
				searchField.setText("");
				searchText = "";
				categoryNameSection.setVisibility(View.VISIBLE);
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
				filterSection.setBackgroundResource(R.drawable.button_pressed);
				// Restores categoryCopy only when no filter is active, so a filtered list is kept
				// after the search closes.
				if (AppState.getInstance().userEmail.equals("") && isSearchActive) {
					refreshList(categoryCopy);
				}
				if (contentStats.getVisibility() == View.VISIBLE) {
					HeightAnimation heightAnim = new HeightAnimation(contentStats, 1000, 1);
					heightAnim.originalHeight = contentStats.getHeight();
					contentStats.startAnimation(heightAnim);
				}
			}
		} catch (Exception e) {
			AppUtils.writeLog(9078, "Error in CloseActivity ListActivity:" + e.toString(),
					AppState.getInstance().getDeviceId(this), this, e);
		}
	}

	@Override
	public void onClick(View v) {
		// Views that this activity registers as their click listener are dispatched here by id.
		switch (v.getId()) {
		case R.id.categoryNameSection:
			// Toggles the category menu, closing the filter and notification lists first. It does
			// nothing in inbox or bookmark mode.
			if (!AppState.getInstance().isPlaying && !bookmarkMode) {
				if (filterList.getVisibility() == View.VISIBLE) {
					filterList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
					filterList.setVisibility(View.GONE);
				}
				if (notificationList.getVisibility() == View.VISIBLE) {
					notificationList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
					notificationList.setVisibility(View.GONE);
					categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
				}
				// GONE opens the menu; any other visibility closes it.
				if (categoryList.getVisibility() == View.GONE) {
					categoryList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
					categoryList.setVisibility(View.VISIBLE);
				} else {
					categoryList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
					categoryList.setVisibility(View.GONE);
				}
			}
			break;

		case R.id.backSection:
			// The keyboard is hidden first, whichever path back takes.
			inputManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
			if (notificationList.getVisibility() == View.VISIBLE) {
				notificationList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
				notificationList.setVisibility(View.GONE);
				categoryNameText.setText(getResources().getString(R.string.knowledge_feed));
				backButton.setImageResource(R.drawable.menu_white);
				notificationSlideOpen = false;
				thumbnailProgress.setVisibility(View.GONE);
			} else {
				closeCurrentScreen();
			}
			// Runs after closeCurrentScreen, which may have finished the activity, and resets the
			// back and search icons to the header style.
			if (appInfo.getHeader_style().equalsIgnoreCase("DARK")) {
				backButton.setImageResource(R.drawable.app_back_icon_white);
				searchIcon.setImageResource(R.drawable.app_search_icon_white);
			} else {
				backButton.setImageResource(R.drawable.top_navback);
				searchIcon.setImageResource(R.drawable.app_search_icon);
			}
			break;

		case R.id.imgwebClipper:
			// Only the first tap starts the request, because nothing in this class sets
			// webDiscoverTask back to null.
			if (webDiscoverTask == null) {
				webDiscoverTask = new WebDiscoverTask(this);
				webDiscoverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
			}
			break;

		case R.id.closeWebClipperSection:
			// Closing the web clipper hint also clears AppState.isFirstRun, and the load-more
			// tasks show the hint only while that is set.
			if (webClipperSection.getVisibility() == View.VISIBLE) {
				webClipperSection.setVisibility(View.GONE);
				AppState.getInstance().isFirstRun = false;
			}
			break;

		case R.id.filterSection:
			hideKeyboard();
			// The first tap opens the search bar and turns the icon into a filter icon. Later taps
			// open and close the filter menu.
			if (searchLayout.getVisibility() != View.VISIBLE) {
				searchLayout.setVisibility(View.VISIBLE);
				searchField.requestFocus();
				try {
					// The keyboard is shown from a Runnable posted to the field's queue, after the
					// focus request above.
					searchField.postDelayed(new Runnable() {
						@Override
						public void run() {
							inputManager.showSoftInput(searchField, 0);
						}
					}, 0L);
				} catch (Exception e) {
				}
				categoryNameSection.setVisibility(View.GONE);
				if (appInfo.getHeader_style().equalsIgnoreCase("DARK")) {
					searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.filter_white));
				} else {
					searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.filter));
				}
				if (categoryList.getVisibility() == View.VISIBLE) {
					categoryList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
					categoryList.setVisibility(View.GONE);
				}
			} else if (filterList.getVisibility() != View.VISIBLE) {
				filterList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
				filterList.setVisibility(View.VISIBLE);
			} else {
				filterList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
				filterList.setVisibility(View.GONE);
			}
			break;

		case R.id.closeSearchSection:
			try {
				// The status text is animated out, the search field is emptied, and the header
				// comes back before the list is restored.
				if (contentStats.getVisibility() == View.VISIBLE) {
					HeightAnimation heightAnim = new HeightAnimation(contentStats, 1000, 1);
					heightAnim.originalHeight = contentStats.getHeight();
					contentStats.startAnimation(heightAnim);
				}
				hideKeyboard();
				searchField.setText("");
				searchText = "";
				searchLayout.setVisibility(View.GONE);
				notificationSection.setEnabled(true);
				categoryNameSection.setVisibility(View.VISIBLE);
				// When a search was running and no filter is active, categoryCopy is restored
				// here. The unconditional restore below then rebuilds the list again from the same
				// snapshot.
				if (isSearchActive) {
					isSearchActive = false;
					if (contentStats.getVisibility() == View.VISIBLE
							&& contentStats.getText().equals(getResources().getString(R.string.no_content))) {
						contentStats.setVisibility(View.GONE);
					}
					if (AppState.getInstance().userEmail.equals("")) {
						refreshList(categoryCopy);
					}
				}
				// Puts categoryCopy back even when no search was running.
				refreshList(categoryCopy);
				if (filterList.getVisibility() == View.VISIBLE) {
					filterList.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
				}
				filterList.setVisibility(View.GONE);
				searchIcon.setImageDrawable(getResources().getDrawable(R.drawable.listing_search));
				filterSection.setBackgroundResource(R.drawable.button_pressed);
			} catch (Exception e) {
			}
			if (appInfo.getHeader_style().equalsIgnoreCase("DARK")) {
				backButton.setImageResource(R.drawable.app_back_icon_white);
				searchIcon.setImageResource(R.drawable.app_search_icon_white);
			} else {
				backButton.setImageResource(R.drawable.top_navback);
				searchIcon.setImageResource(R.drawable.app_search_icon);
			}
			break;

		case R.id.newContentSection:
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// For lists longer than 4 rows, the selection first jumps near the top, to row 3 when
			// the user had scrolled past row 4 and to row 2 otherwise. The smooth scroll to row 0
			// then covers only a few rows.
			if (contentList.getCount() > 4) {
				if (scrollPosition > 4) {
					contentList.setSelection(3);
				} else {
					contentList.setSelection(2);
				}
				contentList.smoothScrollToPosition(0);
			} else {
				contentList.smoothScrollToPosition(0);
			}
			// The banner hides and plays zoom_out, and the top bar is shown again.
			newContentSection.setVisibility(View.GONE);
			newContentSection.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out));
			topBar.setVisibility(View.VISIBLE);
			break;

		case R.id.filtertext:
			// A tap on the filter banner clears the filter and brings back the pre-filter rows.
			// The filter menu is redrawn so the entry stops being red.
			if (!filterText.getText().equals("")) {
				AppState.getInstance().userEmail = "";
				filterText.setVisibility(View.GONE);
				refreshList(categoryCopy);
				((BaseAdapter) filterList.getAdapter()).notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

	public static JSONObject buildInboxRequest(String channelId, String startIndex, String expectedSize, String uid) {
		JSONObject innerObj = new JSONObject();
		try {
			// Body of an inbox request. inbox_id is the start point: "0" for the first page, or
			// the last shown row's inbox_id. inbox_count is the page size as a string.
			innerObj.put("uid", uid);
			innerObj.put("channel_id", channelId);
			innerObj.put("inbox_id", startIndex);
			innerObj.put("inbox_count", expectedSize);
		} catch (JSONException e) {
			AppUtils.logException(e, "putUserJSON-JSONE-LoadMoreInboxItemsTask", "ListActivity");
		} catch (Exception e) {
			AppUtils.logException(e, "putUserJSON-E-LoadMoreInboxItemsTask", "ListActivity");
		}
		return innerObj;
	}

	public final void cacheInboxResponse(String response) throws JSONException {
		// Cleared first so that a second parse of the same response, done by GetInboxContentTask
		// both in the background and in onPostExecute, does not double the rows.
		inboxPage.clear();
		parseInboxResponse(parseJsonObject(response));
		// inboxItemLimit = min(page size, 10); e.g. 4 rows gives 4.
		if (inboxPage.size() < 10) {
			inboxItemLimit = inboxPage.size();
		} else {
			inboxItemLimit = 10;
		}
		// An empty page leaves inbox_cache_table untouched, so the earlier cached rows remain for
		// the next start.
		if (inboxItemLimit > 0) {
			DBManager dbManager = DBManager.getInstance();
			try {
				// The whole inbox cache table is emptied before the new page is written, so the
				// cache holds only the newest first page.
				if (dbManager.tableExists("inbox_cache_table")) {
					SQLiteStatement statement = EncryptedDatabase.getDatabase()
							.compileStatement("DELETE  FROM inbox_cache_table;");
					statement.execute();
					statement.close();
				}
			} catch (Exception e) {
			}
			// Every page row is stored, not only the first inboxItemLimit rows. Each row is a deep
			// JSONSerializer copy keyed by its inbox_id.
			for (int i = 0; i < inboxPage.size(); i++) {
				DataVO vo = inboxPage.get(i);
				DBManager itemManager = DBManager.getInstance();
				String inboxId = vo.getInbox_id();
				try {
					// An insert when no row with this inbox_id exists and an update otherwise, so
					// an inbox_id that appears twice in the page ends as one row holding the later
					// item.
					if (!itemManager.recordExists(inboxId, "inbox_cache_table", "_cid")) {
						JSONSerializer serializer = new JSONSerializer();
						SQLiteStatement statement = EncryptedDatabase.getDatabase()
								.compileStatement("INSERT INTO inbox_cache_table(_cid, dataarray) values (?,?)");
						String serialized = serializer.deepSerialize(vo);
						statement.bindString(1, vo.getInbox_id());
						statement.bindString(2, serialized);
						statement.execute();
						statement.close();
					} else {
						try {
							String serialized = new JSONSerializer().deepSerialize(vo);
							SQLiteStatement statement = EncryptedDatabase.getDatabase()
									.compileStatement("UPDATE inbox_cache_table SET dataarray = ? WHERE _cid = ?;");
							statement.bindString(1, serialized);
							if (inboxId != null) {
								statement.bindString(2, inboxId);
							} else {
								statement.bindNull(2);
							}
							statement.execute();
							statement.close();
						} catch (Exception e) {
							AppUtils.logException(e, "", "");
						}
					}
				} catch (Exception e) {
					System.out.println(e.toString());
				}
			}
		}
	}

	private List<DataVO> parseInboxResponse(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			try {
				// A response without "moduleInbox" adds nothing to inboxPage. The endpoint name
				// goes where the category parser takes its total count.
				JSONArray moduleInboxList = jsonObject.optJSONArray("moduleInbox");
				if (moduleInboxList != null) {
					contentService.parseModules(inboxPage, moduleInboxList, categoryId, "ContentInbox.aspx");
				}
			} catch (Exception e) {
			}
		}
		return inboxPage;
	}

	private void loadInboxFromDB() {
		try {
			// The list that DBManager.getInboxCache returns replaces inboxList. displayedItems is
			// rebuilt from it, keeping the first row for each inbox_id.
			inboxList = DBManager.getInstance().getInboxCache();
			displayedItems.clear();
			for (int i = 0; i < inboxList.size(); i++) {
				if (!AppUtils.containsInboxId(displayedItems, inboxList.get(i).getInbox_id())) {
					displayedItems.add(inboxList.get(i));
				}
			}
		} catch (Exception e) {
		}
	}

	public final void refreshMenuAdapters() {
		try {
			// The menus are 60% of the display width; for example, a 1080-pixel wide display gives
			// 648.
			int screenWidth = (int) (0.6 * getWindowManager().getDefaultDisplay().getWidth());
			// A snapshot of the rows on screen now, restored later by search close and filter
			// reset. Because every load ends by calling this method, the snapshot follows the
			// latest list.
			categoryCopy.clear();
			for (int i = 0; i < displayedItems.size(); i++) {
				DataVO vo = displayedItems.get(i);
				categoryCopy.add(vo);
			}
			filterList.getLayoutParams().width = screenWidth;
			filterList.setAdapter(new FilterMenuAdapter());
			categoryList.getLayoutParams().width = screenWidth;
			categoryList.setAdapter(new CategoryMenuAdapter(AppState.getInstance().metaInfo.getCategoryarray()));
		} catch (Exception e) {
			AppUtils.logException(e, "addMenuLayout", ListActivity.class.getSimpleName());
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter starts a search with the current field text whatever the mode. The event is still
		// passed to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			isSearchActive = true;
			searchResults.clear();
			new SearchContentTask(searchField.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[0]);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		AppUtils.logMessage("e", "onActivityResult",
				"RESULT_OK==-1result code==" + resultCode + "requestCode=" + requestCode);
		// The switch is on the result code, not on the request code.
		switch (resultCode) {
		case 11:
			try {
				AppUtils.logMessage("e", "inside Activity result", "setting data");
				// Result code 11 from request 20 or 30 carries new comment and like counts for the
				// row at listItemPos, which is sent as a string and parsed here.
				if (requestCode == 20) {
					if (intent != null) {
						int commentCount = intent.getExtras().getInt("commentsCount");
						int likeCount = intent.getExtras().getInt("likesCount");
						// A missing or non-numeric listItemPos throws NumberFormatException, which
						// the catch below swallows, and no count changes.
						int position = Integer.parseInt(intent.getExtras().getString("listItemPos"));
						listAdapter.updateComments(position, commentCount);
						listAdapter.updateLikes(position, likeCount);
					}
					break;
				}
				if (requestCode == 30 && intent != null) {
					int likeCount = intent.getExtras().getInt("likesCount");
					int commentCount = intent.getExtras().getInt("commentsCount");
					listAdapter.updateLikes(Integer.parseInt(intent.getExtras().getString("listItemPos")), likeCount);
					listAdapter.updateComments(Integer.parseInt(intent.getExtras().getString("listItemPos")),
							commentCount);
				}
			} catch (Exception e) {
			}
			break;
		// Result code 2001 opens the downloads screen with a bundle of type "download" and closes
		// this screen.
		case 2001:
			try {
				Bundle bundle = new Bundle();
				bundle.putString("type", "download");
				try {
					Intent downloadIntent = new Intent(this, DownloadManager.class);
					downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					downloadIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					downloadIntent.putExtra("bundle", bundle);
					startActivity(downloadIntent);
				} catch (Exception e) {
				}
				// Runs even if starting the downloads screen failed, because that failure is
				// caught by the inner catch.
				finish();
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public static JSONObject buildCategoryRequest(String channelId, String startIndex, String expectedSize, String uid,
			String searchText, String categoryId) {
		JSONObject innerObj = new JSONObject();
		try {
			// Body of a category request. start_index and expected_size are strings, search_text
			// may be empty, and filter_type is the active filter held in AppState.userEmail, where
			// "" means none.
			innerObj.put("channel_id", channelId);
			innerObj.put("start_index", startIndex);
			innerObj.put("expected_size", expectedSize);
			innerObj.put("uid", uid);
			innerObj.put("search_text", searchText);
			innerObj.put("cat_id", categoryId);
			innerObj.put("filter_type", AppState.getInstance().userEmail);
		} catch (JSONException e) {
			AppUtils.logException(e, "", "");
		}
		return innerObj;
	}

	public static JSONObject parseJsonObject(String response) {
		// Returns null for text that is not valid JSON. parseInboxResponse and
		// parseBookmarkResponse skip a null, while fetchMoreCategoryItems then throws, ends in its
		// catch and returns null.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(response);
		} catch (JSONException e) {
			AppUtils.logException(e, "", "");
		}
		return jsonObject;
	}

	public final void showNoBookmarks() {
		// Shown in place of the list when a bookmark load returns no rows, and again when the last
		// row is removed from the bookmark list.
		statusInfo.setVisibility(View.VISIBLE);
		statusInfo.setTypeface(lightFont);
		statusInfo.setTextColor(Color.WHITE);
		statusInfo.setText(R.string.no_bookmarkedContents_available);
	}

	private List<DataVO> parseBookmarkResponse(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			try {
				// Each "user_bookmark" entry carries a nested "content_json", which is parsed with
				// its cid into bookmarkItems.
				JSONArray userBookmarks = jsonObject.optJSONArray("user_bookmark");
				// Reset for every parse. Nothing in this parse sets it again.
				webClipperRequired = false;
				bookmarkItems.clear();
				if (userBookmarks != null) {
					for (int i = 0; i < userBookmarks.length(); i++) {
						JSONObject currObj = (JSONObject) userBookmarks.get(i);
						JSONObject contentJson = currObj.optJSONObject("content_json");
						String cid = contentJson.optString("cid");
						contentService.parseContentVO(bookmarkItems, contentJson, cid, true, "", "");
						// Ends at the last entry's bookmark_id, which the next page request sends
						// as its start point. An empty page leaves it unchanged.
						bookmarkId = currObj.optString("bookmark_id");
					}
				}
			} catch (Exception e) {
			}
		}
		return bookmarkItems;
	}

	private static void cacheCategoryItem(DataVO vo) {
		DBManager dbManager = DBManager.getInstance();
		String cid = vo.getCid();
		String currentCategoryId = categoryId;
		try {
			// Cache rows are keyed by the pair of cid and category id, so the same item can be
			// cached once under each category.
			if (!dbManager.recordExistsForTwoColumns(cid, currentCategoryId, "cache_table", "_cid", "_categoryid")) {
				JSONSerializer serializer = new JSONSerializer();
				SQLiteStatement statement = EncryptedDatabase.getDatabase()
						.compileStatement("INSERT INTO cache_table(_cid, _categoryid, dataarray) values (?,?,?)");
				String serialized = serializer.deepSerialize(vo);
				statement.bindString(1, vo.getCid());
				statement.bindString(2, currentCategoryId);
				statement.bindString(3, serialized);
				statement.execute();
				statement.close();
			} else {
				// An update when the pair already exists. A null cid or category id is bound as
				// SQL NULL instead of calling bindString with null.
				try {
					String serialized = new JSONSerializer().deepSerialize(vo);
					SQLiteStatement statement = EncryptedDatabase.getDatabase().compileStatement(
							"UPDATE cache_table SET dataarray = ? WHERE _cid = ? AND _categoryid = ?;");
					statement.bindString(1, serialized);
					if (cid != null) {
						statement.bindString(2, cid);
					} else {
						statement.bindNull(2);
					}
					if (currentCategoryId != null) {
						statement.bindString(3, currentCategoryId);
					} else {
						statement.bindNull(3);
					}
					statement.execute();
					statement.close();
				} catch (Exception e) {
					AppUtils.logException(e, "", "");
				}
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		return super.onKeyDown(keycode, e);
	}

	private void refreshList(LinkedList<DataVO> items) {
		try {
			// Copies the rows into displayedItems instead of binding the given list, because the
			// source lists are cleared and refilled by later searches and filters.
			displayedItems.clear();
			for (int i = 0; i < items.size(); i++) {
				displayedItems.add(items.get(i));
			}
			// The list is detached and a new InboxListAdapter is bound to the same displayedItems,
			// so the rows are rebuilt from the start.
			contentList.setAdapter(null);
			listAdapter = new InboxListAdapter(this, this, displayedItems);
			contentList.setAdapter(listAdapter);
		} catch (Exception e) {
			AppUtils.logException(e, "setAfterSearchAdapter", ListActivity.class.getSimpleName());
		}
	}

	public final void hideKeyboard() {
		try {
			// Posted to the field's queue instead of being run at once. It uses a fresh
			// InputMethodManager lookup rather than the field inputManager.
			searchField.postDelayed(new Runnable() {
				@Override
				public final void run() {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
				}
			}, 0L);
		} catch (Exception e) {
		}
	}

	public final class RecommendedByAdapter extends BaseAdapter {
		/**
		 * Lists users from recommendedUsers as comment-style rows without a time text.
		 */
		LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		ImageLoader imageLoader = new ImageLoader(ListActivity.this);

		@Override
		public final int getCount() {
			return recommendedUsers.size();
		}

		@Override
		public final Object getItem(int position) {
			return recommendedUsers.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			try {
				RecommendedByVO data = (RecommendedByVO) getItem(position);
				// A new row is inflated on every call and convertView is not reused.
				convertView = inflater.inflate(R.layout.comments_item_layout, null);
				TextView commentText = (TextView) convertView.findViewById(R.id.user_commentText);
				TextView hoursAgo = (TextView) convertView.findViewById(R.id.hoursAgo);
				RelativeLayout commentSection = (RelativeLayout) convertView.findViewById(R.id.commentSection);
				hoursAgo.setVisibility(View.GONE);
				View listSeperator = convertView.findViewById(R.id.listSeperator);
				// The divider is hidden on the last row only.
				if (position == recommendedUsers.size() - 1) {
					listSeperator.setVisibility(View.GONE);
				}
				ImageThumbLayout imageIcon = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF, R.id.imageLayout);
				commentSection.setLayoutParams(params);
				commentSection.setPadding(AppUtils.scaleByDensity(ListActivity.this, 10), 0, 0,
						AppUtils.scaleByDensity(ListActivity.this, 10));
				// The icon box is 64 density-scaled pixels minus 20 raw pixels; e.g. at a scale of
				// 2, 128 - 20 = 108 pixels square.
				int size = AppUtils.scaleByDensity(ListActivity.this, 64);
				imageLayout.getLayoutParams().width = size - 20;
				imageLayout.getLayoutParams().height = size - 20;
				imageIcon.getLayoutParams().width = size - 20;
				imageIcon.getLayoutParams().height = size - 20;
				imageIcon.setVisibility(View.VISIBLE);
				commentText.setTypeface(regularFont);
				hoursAgo.setTypeface(lightFont);
				commentText.setText(data.getRecomm_user_name());
				imageIcon.setAdjustViewBounds(true);
				imageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Two loads go into the same view. One cache key is uid plus user name and the
				// other is uid plus the file name of the profile URL, and each is loaded at the
				// full size.
				imageLoader.loadImage(imageIcon, data.getRecomm_uid() + data.getRecomm_user_name(),
						data.getRecomm_user_profile_url(), size, size, 0, true, R.drawable.default_profile, false, true,
						"/ProfileImages");
				imageLoader.loadImage(imageIcon,
						data.getRecomm_uid() + AppUtils.getFileNameFromUrl(data.getRecomm_user_profile_url()),
						data.getRecomm_user_profile_url(), size, size, 0, true, R.drawable.default_profile, false, true,
						"/ProfileImages");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public final void onClick(View v) {
					}
				});
			} catch (Exception e) {
			}
			return convertView;
		}
	}

	/**
	 * Sends a "getWebDiscover" request for the current user and channel. onPostExecute does not
	 * act on the result.
	 */
	final class WebDiscoverTask extends AsyncTask<Void, Void, String> {
		Context context;
		ProxyConnector service;

		private WebDiscoverTask(Context context) {
			this.context = context;
			service = new ProxyConnector(ListActivity.this);
		}

		@Override
		protected final String doInBackground(Void... params) {
			return fetchWebDiscover();
		}

		@Override
		public final void onPostExecute(String result) {
			// The result string is compared but nothing is done with the outcome.
			if (result != null) {
				result.equalsIgnoreCase("activitydestroyed");
			}
		}

		@Override
		public final void onPreExecute() {
		}

		/**
		 * Runs on the background thread. When offline it posts a no-connectivity notification and
		 * returns null.
		 */
		private String fetchWebDiscover() {
			String response = null;
			if (AppUtils.isOnline(context)) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("type", "getWebDiscover");
					JSONObject data = new JSONObject();
					DBManager.getInstance();
					data.put("uid", DBManager.getUserId(userSessionId));
					data.put("channel_id", channelId);
					obj.put("data", data);
					response = new ProxyConnector(context).sendRequest(obj.toString(), "UserAccount.aspx");
					// A "timedout" reply posts a timeout notification and is returned.
					// "wrongsettings" and "offline" become null.
					if (response == null || response.equalsIgnoreCase("timedout")
							|| response.equalsIgnoreCase("wrongsettings") || response.equalsIgnoreCase("offline")) {
						if (response.equalsIgnoreCase("timedout")) {
							AppUtils.handleNotification(ListActivity.this,
									getResources().getString(R.string.systemmessage),
									getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
						} else {
							response = null;
						}
					}
				} catch (Exception e) {
					AppUtils.writeLog(9078, "Error GetWebDiscoverTask in ListActivity: UserAccount.aspx" + e.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
				}
			} else {
				AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage),
						getResources().getString(R.string.no_connectivity), 11, 0, false, "");
			}
			return response;
		}
	}

	/**
	 * Loads the first bookmark page from bookmark_id "0" or the current bookmarkId. onPreExecute
	 * detaches the list and shows progress, and onPostExecute shows the rows or the empty message.
	 */
	public final class BookmarkLoadTask extends AsyncTask<String, Void, String> {
		String response = "";
		/**
		 * Looked up when the task is created, which happens on the main thread in
		 * handleLaunchIntent and onNewIntent.
		 */
		GifImageView progress = (GifImageView) findViewById(R.id.thumbnailprogress);

		private BookmarkLoadTask() {
		}

		@Override
		protected final String doInBackground(String... params) {
			return fetchBookmarks();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Rows replace the list through setBookmarkAdapter. With no rows the empty message
				// shows, and the list stays detached from onPreExecute.
				if (bookmarkItems.size() > 0) {
					setBookmarkAdapter(bookmarkItems);
					statusInfo.setVisibility(View.GONE);
				} else {
					showNoBookmarks();
				}
				// Refreshes listAdapter only while some adapter is bound.
				if (contentList.getAdapter() != null) {
					listAdapter.notifyDataSetChanged();
				}
				// Paging is enabled even when the page was empty. In that case
				// LoadMoreBookmarksTask returns "empty_list_no_result" and clears this flag again.
				bookmarksLoadComplete = true;
				if (footerView != null) {
					footerView.setVisibility(View.GONE);
				}
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				AppUtils.writeLog(9078,
						"Error PostExecute GetBookmarkTask in ListActivity: contentaction.aspx" + e.toString(),
						AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
				if (footerView != null) {
					footerView.setVisibility(View.GONE);
				}
				if (progress != null) {
					progress.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			try {
				progress.setVisibility(View.VISIBLE);
				contentList.setAdapter(null);
			} catch (Exception e) {
			}
		}

		private String fetchBookmarks() {
			if (AppUtils.isOnline(ListActivity.this)) {
				try {
					JSONObject obj = new JSONObject();
					// The first-page request asks for 10 bookmarks as a number, while
					// LoadMoreBookmarksTask sends the count as the string "10".
					obj.put("type", "getMyBookmark");
					JSONObject data = new JSONObject();
					DBManager.getInstance();
					data.put("uid", DBManager.getUserId(userSessionId));
					data.put("channel_id", channelId);
					data.put("bookmark_count", 10);
					data.put("bookmark_id", bookmarkId);
					obj.put("data", data);
					ProxyConnector service = new ProxyConnector(ListActivity.this);
					response = service.sendRequest(obj.toString(), "contentaction.aspx");
					// Only a real reply is parsed. "timedout", "wrongsettings", "offline" and null
					// skip the parse and the database writes.
					if (response != null && !response.equalsIgnoreCase("timedout")
							&& !response.equalsIgnoreCase("wrongsettings") && !response.equalsIgnoreCase("offline")) {
						parseBookmarkResponse(parseJsonObject(response));
						if (bookmarkItems.size() > 0) {
							for (int i = 0; i < bookmarkItems.size(); i++) {
								DBManager.getInstance();
								// Each returned cid is marked bookmarked in the database with flag
								// 1, so rows show as bookmarked.
								DBManager.saveBookmark(bookmarkItems.get(i).getCid(), 1);
							}
							// bookmarkLimit = min(page size, 10); it sets how many rows
							// LoadMoreBookmarksTask copies.
							if (bookmarkItems.size() < 10) {
								bookmarkLimit = bookmarkItems.size();
							} else {
								bookmarkLimit = 10;
							}
							response.contains("\"resp\"");
						}
						return response;
					}
					// Only a timeout raises a notification; the failure reply itself is still
					// returned.
					if (response.equalsIgnoreCase("timedout")) {
						AppUtils.handleNotification(ListActivity.this, getResources().getString(R.string.systemmessage),
								getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
					}
				} catch (Exception e) {
					AppUtils.writeLog(9078, "Error GetBookmarkTask in ListActivity: contentaction.aspx" + e.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
				}
			} else {
				AppUtils.handleNotification(ListActivity.this, getResources().getString(R.string.systemmessage),
						getResources().getString(R.string.no_connectivity), 11, 0, false, "");
			}
			return response;
		}
	}

	/**
	 * Runs a filter query after a filter menu tap. In category mode it asks GetCategoryContent for
	 * filter_type with the current search text and fills filterResults. In inbox mode it asks
	 * ContentInbox for 15 rows and fills searchResults. onPostExecute shows the rows or a status
	 * text and clears the filter on failure.
	 */
	public final class FilteredContentTask extends AsyncTask<String, Void, String> {
		String response;
		int totalCount = -1;
		/**
		 * The progress view is looked up when the task is created, on the main thread inside the
		 * menu click.
		 */
		GifImageView progress = (GifImageView) findViewById(R.id.thumbnailprogress);

		@Override
		protected final String doInBackground(String... params) {
			return fetchFilteredContents();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject object = null;
				// Category mode. A null result means no filtered content. "offline" and "timedout"
				// get their own texts.
				if (!AppState.getInstance().isPlaying) {
					if (result == null) {
						contentStats.setText(getResources().getString(R.string.no_filtered_content_available));
					} else if (result.equals("offline")) {
						contentStats.setText(getResources().getString(R.string.you_are_offline));
					} else if (result.equals("timedout")) {
						contentStats.setText(getResources().getString(R.string.connection_timeout_exception));
					} else {
						try {
							object = new JSONObject(result);
						} catch (Exception e) {
						}
						// A "resp" key is an error or empty code: "0" and "1" show server
						// unreachable, any other code shows no filtered content. The empty-array
						// case in fetchFilteredContents is rewritten to resp "4".
						if (object.has("resp")) {
							if (!object.optString("resp").equals("0") && !object.optString("resp").equals("1")) {
								contentStats.setText(getResources().getString(R.string.no_filtered_content_available));
							} else {
								contentStats.setText(getResources().getString(R.string.server_unreachable));
							}
						} else {
							// Rows replace the list only when the filter found any, and the filter
							// banner then names the active filter.
							if (filterResults.size() > 0) {
								setFilterText(AppState.getInstance().userEmail);
								filterText.setVisibility(View.VISIBLE);
								if (progress != null && progress.getVisibility() == View.VISIBLE) {
									progress.setVisibility(View.GONE);
								}
								if (contentStats.getVisibility() == View.VISIBLE && contentStats.getText()
										.equals(getResources().getString(R.string.no_filtered_content_available))) {
									contentStats.setVisibility(View.GONE);
								}
								refreshList(filterResults);
							}
							AppUtils.logMessage("d", "size of mainVo list", "=" + displayedItems.size());
							categoryLoadComplete = true;
						}
					}
					// Any failure or "resp" reply clears the active filter and hides its banner,
					// so the next request is sent without filter_type.
					if (result == null || result.equals("offline") || result.equals("timedout")
							|| object != null && object.has("resp")) {
						HeightAnimation heightAnim = new HeightAnimation(contentStats, 1000, 0);
						// The filter is cleared before the status animation starts.
						AppState.getInstance().userEmail = "";
						heightAnim.originalHeight = contentStats.getHeight();
						contentStats.startAnimation(heightAnim);
						filterText.setVisibility(View.GONE);
						if (progress != null && progress.getVisibility() == View.VISIBLE) {
							progress.setVisibility(View.GONE);
						}
					}
					// A result count no larger than displayLimit means no further page, so the
					// footer goes. With 7 rows displayLimit is 7 and the footer is removed; with
					// 12 rows displayLimit is 10 and it stays.
					if (result != null && filterResults.size() <= displayLimit) {
						if (contentStats.getVisibility() == View.VISIBLE && !result.equals("offline")
								&& !result.equals("timedout") && object != null && !object.has("resp")) {
							HeightAnimation heightAnim = new HeightAnimation(contentStats, 500, 1);
							heightAnim.originalHeight = contentStats.getHeight();
							contentStats.startAnimation(heightAnim);
						}
						contentList.removeFooterView(footerView);
					}
				} else {
					// Inbox mode: the same status handling as the search task, applied to
					// searchResults.
					try {
						if (result == null) {
							contentStats.setText(getResources().getString(R.string.no_searchContent_available));
						} else if (result.equals("offline")) {
							contentStats.setText(getResources().getString(R.string.you_are_offline));
						} else if (result.equals("timedout")) {
							contentStats.setText(getResources().getString(R.string.connection_timeout_exception));
						} else {
							try {
								object = new JSONObject(result);
							} catch (Exception e) {
							}
							if (object.has("resp")) {
								if (!object.optString("resp").equals("0") && !object.optString("resp").equals("1")) {
									contentStats.setText(getResources().getString(R.string.no_searchContent_available));
									refreshList(searchResults);
								} else {
									contentStats.setText(getResources().getString(R.string.server_unreachable));
								}
							} else {
								if (searchResults.size() > 0) {
									if (progress != null && progress.getVisibility() == View.VISIBLE) {
										progress.setVisibility(View.GONE);
									}
									if (contentStats.getVisibility() == View.VISIBLE && contentStats.getText()
											.equals(getResources().getString(R.string.no_searchContent_available))) {
										contentStats.setVisibility(View.GONE);
									}
									refreshList(searchResults);
								}
								AppUtils.logMessage("d", "size of mainVo list", "=" + displayedItems.size());
								categoryLoadComplete = true;
							}
						}
						if (result == null || result.equals("offline") || result.equals("timedout")
								|| object != null && object.has("resp")) {
							HeightAnimation heightAnim = new HeightAnimation(contentStats, 1000, 0);
							AppState.getInstance().userEmail = "";
							heightAnim.originalHeight = contentStats.getHeight();
							contentStats.startAnimation(heightAnim);
							filterText.setVisibility(View.GONE);
							if (progress != null && progress.getVisibility() == View.VISIBLE) {
								progress.setVisibility(View.GONE);
							}
						}
						if (result != null && searchResults.size() <= displayLimit) {
							if (contentStats.getVisibility() == View.VISIBLE && !result.equals("offline")
									&& !result.equals("timedout") && object != null && !object.has("resp")) {
								HeightAnimation heightAnim = new HeightAnimation(contentStats, 500, 1);
								heightAnim.originalHeight = contentStats.getHeight();
								contentStats.startAnimation(heightAnim);
							}
							contentList.removeFooterView(footerView);
						}
					} catch (Exception e) {
						AppUtils.writeLog(9078,
								"Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx"
										+ e.toString(),
								AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
					}
				}
				// The snapshot is retaken after the list changes, so a later reset restores the
				// filtered rows.
				refreshMenuAdapters();
			} catch (Exception e) {
				AppUtils.writeLog(9078, "Error PostExecute GetFilteredContents in ListActivity: Community.aspx"
						+ e.toString(), AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			try {
				// The new-content banner is hidden before the filtered rows arrive.
				if (newContentSection.getVisibility() == View.VISIBLE) {
					newContentSection.setVisibility(View.GONE);
					newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_out));
				}
				progress.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}

		private String fetchFilteredContents() {
			String startIndex = "0";
			String expectedSize = "10";
			userSessionId = AppState.getInstance().getDeviceId(ListActivity.this);
			DBManager.getInstance();
			userId = DBManager.getUserId(userSessionId);
			try {
				String result;
				// Category mode always asks for the first 10 rows. In inbox mode inbox_id is "0"
				// and inbox_count is "15".
				if (!AppState.getInstance().isPlaying) {
					JSONObject categoryContentJson = new JSONObject();
					JSONObject dataJson = new JSONObject();
					categoryContentJson.put("type", "shortContentJson");
					dataJson.put("cat_id", categoryId);
					DBManager.getInstance();
					dataJson.put("uid", DBManager.getUserId(userSessionId));
					String channelId = DBManager.getInstance().getChannelId(
							AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
					dataJson.put("channel_id", channelId);
					dataJson.put("start_index", startIndex);
					dataJson.put("expected_size", expectedSize);
					// The filter that the menu click stored in AppState.userEmail before starting
					// this task.
					dataJson.put("filter_type", AppState.getInstance().userEmail);
					dataJson.put("search_text", searchText);
					categoryContentJson.put("data", dataJson);
					String listAccessedJSON = categoryContentJson.toString();
					if (AppUtils.isOnline(ListActivity.this)) {
						response = contentService.sendRequest(listAccessedJSON, "GetCategoryContent.aspx");
						if (response != null && !response.equals("offline") && !response.equals("timedout")) {
							JSONObject obj = new JSONObject(response);
							try {
								totalCount = Integer.parseInt(obj.optString("total_result_count"));
							} catch (NumberFormatException e) {
							}
							if (obj.has("module_content")) {
								JSONArray moduleArray = obj.optJSONArray("module_content");
								if (moduleArray != null) {
									if (moduleArray.length() <= 0) {
										// An empty module array is turned into a resp "4" reply so
										// that onPostExecute shows the empty text.
										// totalResultCount goes back to -1.
										response = "{\"resp\":\"4\"}";
										totalResultCount = -1;
									} else {
										for (int i = 0; i < moduleArray.length(); i++) {
											JSONObject currObj = (JSONObject) moduleArray.get(i);
											String cid = currObj.optString("cid");
											DataVO vo = contentService.parseContentVO(
													AppState.getInstance().contentInfo.getMap(), currObj, cid, false,
													"", "");
											// Duplicates are skipped with List.contains, which
											// compares with DataVO's equals. The inbox branch
											// compares cids instead.
											if (!filterResults.contains(vo)) {
												filterResults.add(vo);
											}
										}
									}
								}
							}
							// displayLimit = min(filtered rows, 10).
							if (filterResults.size() < 10) {
								displayLimit = filterResults.size();
								AppUtils.logMessage("d", "limit to show=", "" + displayLimit);
							} else {
								displayLimit = 10;
							}
						}
					} else {
						response = "offline";
					}
					result = response;
				} else {
					// In inbox mode the request has no "type" wrapper and search_text is always
					// empty.
					JSONObject dataJson = new JSONObject();
					String channelId = DBManager.getInstance().getChannelId(
							AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
					dataJson.put("inbox_id", "0");
					DBManager.getInstance();
					dataJson.put("uid", DBManager.getUserId(userSessionId));
					dataJson.put("channel_id", channelId);
					// The page size is sent as the string "15" here, while the other inbox
					// requests send "10".
					dataJson.put("inbox_count", "15");
					dataJson.put("filter_type", AppState.getInstance().userEmail);
					dataJson.put("search_text", "");
					String listAccessedJSON = dataJson.toString();
					if (AppUtils.isOnline(ListActivity.this)) {
						response = contentService.sendRequest(listAccessedJSON, "ContentInbox.aspx");
						if (response != null && !response.equals("offline") && !response.equals("timedout")) {
							JSONObject obj = new JSONObject(response);
							try {
								if (obj.has("moduleInbox")) {
									JSONArray moduleArray = obj.optJSONArray("moduleInbox");
									if (moduleArray != null) {
										if (moduleArray.length() <= 0) {
											getResources().getString(R.string.no_content);
											response = "{\"resp\":\"4\"}";
											totalResultCount = -1;
										} else {
											for (int i = 0; i < moduleArray.length(); i++) {
												JSONObject currObj = ((JSONObject) moduleArray.get(i))
														.optJSONObject("content_json");
												String cid = currObj.optString("cid");
												DataVO vo = contentService.parseContentVO(
														AppState.getInstance().contentInfo.getMap(), currObj, cid,
														false, "", "");
												// Inbox rows keep the first row for each cid.
												if (!AppUtils.containsCid(searchResults, vo.getCid())) {
													searchResults.add(vo);
												}
											}
										}
									}
								}
							} catch (Exception e) {
							}
							if (searchResults.size() < 10) {
								displayLimit = searchResults.size();
								AppUtils.logMessage("d", "limit to show=", "" + displayLimit);
							} else {
								displayLimit = 10;
							}
							// Returns early with the reply, and the catch above swallows parse
							// failures first.
							return response;
						}
					} else {
						response = "offline";
					}
					result = response;
				}
				return result;
			} catch (Exception e) {
				AppUtils.writeLog(9078, "Error GetFilteredContents in ListActivity: Community.aspx" + e.toString(),
						AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
				return null;
			}
		}
	}

	/**
	 * The query is captured at creation. onPreExecute stores it in searchText, which the text
	 * watcher compares against and LoadMoreCategoryTask sends as search_text. Results accumulate
	 * in a list of the task's own, which onPostExecute copies into the shared searchResults.
	 */
	public final class SearchContentTask extends AsyncTask<String, Void, String> {
		/**
		 * Holds the raw reply, or "offline", or the synthetic resp "4" reply.
		 */
		String response;
		String searchQuery = "";
		/**
		 * Filled on the background thread; the shared searchResults is only touched on the main
		 * thread in onPostExecute.
		 */
		LinkedList<DataVO> results = new LinkedList<DataVO>();
		int totalCount = -1;
		GifImageView progress;

		public SearchContentTask(String searchText) {
			searchQuery = searchText;
			progress = (GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		protected final String doInBackground(String... params) {
			return fetchSearchResults();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			// This task's results replace the shared list, so the last search to finish decides
			// what is shown, even if it started before a newer one.
			searchResults.clear();
			searchResults.addAll(results);
			JSONObject object = null;
			if (!AppState.getInstance().isPlaying) {
				try {
					if (result == null) {
						contentStats.setText(getResources().getString(R.string.no_content));
					} else if (result.equals("offline")) {
						contentStats.setText(getResources().getString(R.string.you_are_offline));
					} else if (result.equals("timedout")) {
						contentStats.setText(getResources().getString(R.string.connection_timeout_exception));
					} else {
						try {
							object = new JSONObject(result);
						} catch (Exception e) {
						}
						// A "resp" code other than "0" or "1" means nothing was found: the list is
						// rebuilt from the results, which are empty then. "0" and "1" show server
						// unreachable and keep the current rows.
						if (object.has("resp")) {
							if (!object.optString("resp").equals("0") && !object.optString("resp").equals("1")) {
								contentStats.setText(getResources().getString(R.string.no_searchContent_available));
								refreshList(searchResults);
							} else {
								contentStats.setText(getResources().getString(R.string.server_unreachable));
							}
						} else {
							if (searchResults.size() > 0) {
								if (progress != null && progress.getVisibility() == View.VISIBLE) {
									progress.setVisibility(View.GONE);
								}
								if (contentStats.getVisibility() == View.VISIBLE && contentStats.getText()
										.equals(getResources().getString(R.string.no_searchContent_available))) {
									contentStats.setVisibility(View.GONE);
								}
								refreshList(searchResults);
							}
							AppUtils.logMessage("d", "size of mainVo list", "=" + displayedItems.size());
							categoryLoadComplete = true;
						}
					}
					// Any failure or "resp" reply clears the active filter, hides its banner and
					// stops the progress image.
					if (result == null || result.equals("offline") || result.equals("timedout") || object != null && object.has("resp")) {
						HeightAnimation heightAnim = new HeightAnimation(contentStats, 1000, 0);
						AppState.getInstance().userEmail = "";
						heightAnim.originalHeight = contentStats.getHeight();
						contentStats.startAnimation(heightAnim);
						filterText.setVisibility(View.GONE);
						if (progress != null && progress.getVisibility() == View.VISIBLE) {
							progress.setVisibility(View.GONE);
						}
					}
					// Drops the footer when all results fit on one page: 6 results give
					// displayLimit 6, and 6 <= 6, so the footer is removed.
					if (result != null && searchResults.size() <= displayLimit) {
						if (contentStats.getVisibility() == View.VISIBLE && !result.equals("offline")
								&& !result.equals("timedout") && object != null && !object.has("resp")) {
							HeightAnimation heightAnim = new HeightAnimation(contentStats, 500, 1);
							heightAnim.originalHeight = contentStats.getHeight();
							contentStats.startAnimation(heightAnim);
						}
						contentList.removeFooterView(footerView);
					}
				} catch (Exception e) {
					AppUtils.writeLog(9078,
							"Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + e.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
				}
			} else {
				// In inbox mode the status strings use the search texts for every error case.
				try {
					if (result == null) {
						contentStats.setText(getResources().getString(R.string.no_searchContent_available));
					} else if (result.equals("offline")) {
						contentStats.setText(getResources().getString(R.string.you_are_offline));
					} else if (result.equals("timedout")) {
						contentStats.setText(getResources().getString(R.string.connection_timeout_exception));
					} else {
						try {
							object = new JSONObject(result);
						} catch (Exception e) {
						}
						if (object.has("resp")) {
							if (!object.optString("resp").equals("0") && !object.optString("resp").equals("1")) {
								contentStats.setText(getResources().getString(R.string.no_searchContent_available));
								refreshList(searchResults);
							} else {
								contentStats.setText(getResources().getString(R.string.server_unreachable));
							}
						} else {
							if (searchResults.size() > 0) {
								if (progress != null && progress.getVisibility() == View.VISIBLE) {
									progress.setVisibility(View.GONE);
								}
								if (contentStats.getVisibility() == View.VISIBLE && contentStats.getText()
										.equals(getResources().getString(R.string.no_searchContent_available))) {
									contentStats.setVisibility(View.GONE);
								}
								refreshList(searchResults);
							}
							AppUtils.logMessage("d", "size of mainVo list", "=" + displayedItems.size());
							categoryLoadComplete = true;
						}
					}
					if (result == null || result.equals("offline") || result.equals("timedout") || object != null && object.has("resp")) {
						HeightAnimation heightAnim = new HeightAnimation(contentStats, 1000, 0);
						AppState.getInstance().userEmail = "";
						heightAnim.originalHeight = contentStats.getHeight();
						contentStats.startAnimation(heightAnim);
						filterText.setVisibility(View.GONE);
						if (progress != null && progress.getVisibility() == View.VISIBLE) {
							progress.setVisibility(View.GONE);
						}
					}
					if (result != null && searchResults.size() <= displayLimit) {
						if (contentStats.getVisibility() == View.VISIBLE && !result.equals("offline")
								&& !result.equals("timedout") && object != null && !object.has("resp")) {
							HeightAnimation heightAnim = new HeightAnimation(contentStats, 500, 1);
							heightAnim.originalHeight = contentStats.getHeight();
							contentStats.startAnimation(heightAnim);
						}
						contentList.removeFooterView(footerView);
					}
				} catch (Exception e) {
					AppUtils.writeLog(9078,
							"Error PostExecute SearchCategoryContentAsync in ListActivity: Community.aspx" + e.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
				}
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			try {
				if (newContentSection.getVisibility() == View.VISIBLE) {
					newContentSection.setVisibility(View.GONE);
					newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_out));
				}
				// searchText is set here on the main thread before the fetch starts. The text
				// watcher compares its length with the next input, and LoadMoreCategoryTask sends
				// it as search_text.
				searchText = searchQuery;
				progress.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}

		private String fetchSearchResults() {
			// This local list is the task's own results list, not the activity field of the same
			// name, so the background thread never writes the shared list.
			LinkedList<DataVO> searchResults = results;
			String startIndex = "0";
			String expectedSize = "10";
			userSessionId = AppState.getInstance().getDeviceId(ListActivity.this);
			DBManager.getInstance();
			userId = DBManager.getUserId(userSessionId);
			String result;
			try {
				if (!AppState.getInstance().isPlaying) {
					JSONObject categoryContentJson = new JSONObject();
					JSONObject dataJson = new JSONObject();
					categoryContentJson.put("type", "shortContentJson");
					dataJson.put("cat_id", categoryId);
					DBManager.getInstance();
					dataJson.put("uid", DBManager.getUserId(userSessionId));
					String channelId = DBManager.getInstance().getChannelId(
							AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
					dataJson.put("channel_id", channelId);
					dataJson.put("start_index", startIndex);
					dataJson.put("expected_size", expectedSize);
					dataJson.put("filter_type", AppState.getInstance().userEmail);
					// The query captured when the task was created, not the current field text.
					dataJson.put("search_text", searchQuery);
					categoryContentJson.put("data", dataJson);
					String listAccessedJSON = categoryContentJson.toString();
					if (AppUtils.isOnline(ListActivity.this)) {
						response = contentService.sendRequest(listAccessedJSON, "GetCategoryContent.aspx");
						if (response != null && !response.equals("offline") && !response.equals("timedout")) {
							JSONObject obj = new JSONObject(response);
							try {
								totalCount = Integer.parseInt(obj.optString("total_result_count"));
							} catch (NumberFormatException e) {
							}
							try {
								if (obj.has("module_content")) {
									JSONArray moduleArray = obj.optJSONArray("module_content");
									if (moduleArray != null) {
										if (moduleArray.length() <= 0) {
											getResources().getString(R.string.no_content);
											// An empty result array becomes a resp "4" reply,
											// which onPostExecute reads as "nothing found".
											response = "{\"resp\":\"4\"}";
											totalResultCount = -1;
										} else {
											for (int i = 0; i < moduleArray.length(); i++) {
												JSONObject currObj = (JSONObject) moduleArray.get(i);
												String cid = currObj.optString("cid");
												DataVO vo = contentService.parseContentVO(
														AppState.getInstance().contentInfo.getMap(), currObj, cid,
														false, "", "");
												if (!AppUtils.containsCid(searchResults, vo.getCid())) {
													searchResults.add(vo);
												}
											}
										}
									}
								}
							} catch (Exception e) {
							}
							// displayLimit = min(results, 10), read by onPostExecute for the
							// footer decision.
							if (searchResults.size() < 10) {
								displayLimit = searchResults.size();
								AppUtils.logMessage("d", "limit to show=", "" + displayLimit);
							} else {
								displayLimit = 10;
							}
						}
					} else {
						response = "offline";
					}
					result = response;
				} else {
					// Inbox search asks ContentInbox for 15 rows from the start, with this task's
					// query as search_text.
					JSONObject dataJson = new JSONObject();
					String channelId = DBManager.getInstance().getChannelId(
							AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
					dataJson.put("inbox_id", "0");
					DBManager.getInstance();
					dataJson.put("uid", DBManager.getUserId(userSessionId));
					dataJson.put("channel_id", channelId);
					dataJson.put("inbox_count", "15");
					dataJson.put("filter_type", AppState.getInstance().userEmail);
					// Unlike the filter task, the inbox search sends the query text.
					dataJson.put("search_text", searchQuery);
					String listAccessedJSON = dataJson.toString();
					if (AppUtils.isOnline(ListActivity.this)) {
						response = contentService.sendRequest(listAccessedJSON, "ContentInbox.aspx");
						if (response != null && !response.equals("offline") && !response.equals("timedout")) {
							JSONObject obj = new JSONObject(response);
							try {
								if (obj.has("moduleInbox")) {
									JSONArray moduleArray = obj.optJSONArray("moduleInbox");
									if (moduleArray != null) {
										if (moduleArray.length() <= 0) {
											getResources().getString(R.string.no_content);
											response = "{\"resp\":\"4\"}";
											totalResultCount = -1;
										} else {
											for (int i = 0; i < moduleArray.length(); i++) {
												JSONObject currObj = ((JSONObject) moduleArray.get(i))
														.optJSONObject("content_json");
												String cid = currObj.optString("cid");
												DataVO vo = contentService.parseContentVO(
														AppState.getInstance().contentInfo.getMap(), currObj, cid,
														false, "", "");
												if (!AppUtils.containsCid(searchResults, vo.getCid())) {
													searchResults.add(vo);
												}
											}
										}
									}
								}
							} catch (Exception e) {
							}
							if (searchResults.size() < 10) {
								displayLimit = searchResults.size();
								AppUtils.logMessage("d", "limit to show=", "" + displayLimit);
							} else {
								displayLimit = 10;
							}
							// Parsed rows stay in results for onPostExecute, and the reply is
							// returned.
							return response;
						}
					} else {
						response = "offline";
					}
					result = response;
				}
			} catch (Exception e) {
				AppUtils.writeLog(9078, "Error SearchCategoryContentAsync in ListActivity: Community.aspx" + e.toString(),
						AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
				result = null;
			}
			return result;
		}
	}

	/**
	 * Appends the next inbox page. filterType supplies the start index and inboxPage receives the
	 * parsed rows.
	 */
	public final class LoadMoreInboxTask extends AsyncTask<String, Void, String> {
		String response;
		String pageSize;
		String status = "";

		@Override
		protected final String doInBackground(String... params) {
			return fetchMoreInbox();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Rows are appended only for a real reply. "timedout", "offline" and null add
				// none.
				if (result != null && !result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")) {
					if (inboxPage.size() > 0) {
						// Copies the first min(page size, 10) rows. A row whose inbox_id is
						// already listed is skipped, so a page that overlaps the list adds only
						// the new rows.
						for (int i = 0; i < inboxItemLimit; i++) {
							if (!AppUtils.containsInboxId(displayedItems, inboxPage.get(i).getInbox_id())) {
								displayedItems.add(inboxPage.get(i));
							}
						}
					}
					if (webClipperRequired) {
						AppUtils.logMessage("d", "is webClipper required", "=" + webClipperRequired);
						if (AppState.getInstance().isFirstRun) {
							webClipperSection.setVisibility(View.VISIBLE);
						}
					} else {
						AppUtils.logMessage("d", "is webClipper required", "=" + webClipperRequired);
						webClipperSection.setVisibility(View.GONE);
					}
					AppUtils.logMessage("d", "size of datavao list", "=" + displayedItems.size());
				}
				contentList.removeFooterView(footerView);
			} catch (Exception e) {
				AppUtils.logException(e, "LoadMoreInboxItemsTask-onPostExec", "ListActivity");
			}
			// The adapter is refreshed whatever the outcome, and the footer has already been
			// removed above.
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// A "resp" reply or an empty page leaves paging off, so the list stops asking for
			// more. Note the precedence: (result has "resp") OR (page empty).
			if (result != null && result.contains("\"resp\"") || inboxPage.size() == 0) {
				inboxLoadComplete = false;
			} else {
				inboxLoadComplete = true;
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			try {
				// The footer is removed and added back so the list holds exactly one footer while
				// this page loads.
				contentList.removeFooterView(footerView);
				contentList.addFooterView(footerView);
			} catch (Exception e) {
				AppUtils.logException(e, "LoadMoreInboxItemsTask-pre", "ListActivity");
			}
			// Runs on the main thread before the fetch, so this load parses into an empty
			// inboxPage. Paging stays blocked until onPostExecute.
			inboxPage.clear();
			inboxLoadComplete = false;
		}

		private String fetchMoreInbox() {
			try {
				String channelId = DBManager.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
				pageSize = "10";
				DBManager.getInstance();
				String uid = DBManager.getUserId(AppState.getInstance().getDeviceId(getApplicationContext()));
				// filterType was set by the scroll listener to the last shown row's inbox_id.
				JSONObject userJsonObject = buildInboxRequest(channelId, filterType, pageSize, uid);
				AppUtils.logMessage("d", "user load more json", userJsonObject.toString());
				if (!AppUtils.isOnline(ListActivity.this)) {
					return "offline";
				}
				response = contentService.sendRequest(userJsonObject.toString(), "ContentInbox.aspx");
				// "offline" returns early above. A timeout skips the parse, so inboxPage stays
				// empty and paging stops.
				if (response != null && !response.equalsIgnoreCase("timedout")) {
					parseInboxResponse(parseJsonObject(response));
					if (inboxPage.size() < 10) {
						inboxItemLimit = inboxPage.size();
					} else {
						inboxItemLimit = 10;
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e, "LoadMoreInboxItemsTask-doINBack", "ListActivity");
			}
			return response;
		}
	}

	/**
	 * Appends the next bookmark page from bookmarkId. An empty page is reported as
	 * "empty_list_no_result" so that paging stops and the footer is removed.
	 */
	public final class LoadMoreBookmarksTask extends AsyncTask<String, Void, String> {
		String response;
		boolean active = true;

		@Override
		protected final String doInBackground(String... params) {
			return fetchMoreBookmarks();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			// Copying happens only for a real reply while bookmarkItems holds rows.
			if (result != null) {
				try {
					if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")
							&& bookmarkItems.size() > 0) {
						// Copies the first bookmarkLimit rows whose cid is not already shown.
						for (int i = 0; i < bookmarkLimit; i++) {
							if (!AppUtils.containsCid(displayedItems, bookmarkItems.get(i).getCid())) {
								displayedItems.add(bookmarkItems.get(i));
							}
						}
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					AppUtils.writeLog(9078,
							"Error PostExecute LoadMoreCategoryItemsTask in ListActivity: Community.aspx" + e.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
					AppUtils.logMessage("d", "ERROR REMOVING FOOTER VIEW", e.toString());
				}
			}
			// Either a "resp" reply or the empty-page marker stops bookmark paging.
			if (result != null && result.contains("\"resp\"") || result != null && result.equals("empty_list_no_result")) {
				bookmarksLoadComplete = false;
				try {
					// The empty-page marker is not JSON, so after the footer is removed the parse
					// below throws and the catch ends the check.
					if (result.equals("empty_list_no_result")) {
						contentList.removeFooterView(footerView);
					}
					// Resp "4" means there are no more bookmarks, so the footer is removed.
					if (new JSONObject(result).optString("resp").equals("4")) {
						contentList.removeFooterView(footerView);
						onNoMoreContent();
					}
				} catch (Exception e) {
				}
			} else {
				bookmarksLoadComplete = true;
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			try {
				try {
					contentList.removeFooterView(footerView);
					contentList.addFooterView(footerView);
				} catch (Exception e) {
					AppUtils.logException(e, "LoadMoreBookmarksTask-Pre1", "ListActivity");
				}
				// Paging is blocked while this page loads.
				bookmarksLoadComplete = false;
			} catch (Exception e) {
				AppUtils.logException(e, "LoadMoreBookmarksTask-Pre2", "ListActivity");
			}
		}

		private String fetchMoreBookmarks() {
			String expectedSize = "10";
			try {
				JSONObject obj = new JSONObject();
				obj.put("type", "getMyBookmark");
				JSONObject data = new JSONObject();
				DBManager.getInstance();
				data.put("uid", DBManager.getUserId(userSessionId));
				data.put("channel_id", channelId);
				// Page size sent as the string "10".
				data.put("bookmark_count", expectedSize);
				data.put("bookmark_id", bookmarkId);
				obj.put("data", data);
				ProxyConnector service = new ProxyConnector(ListActivity.this);
				response = service.sendRequest(obj.toString(), "contentaction.aspx");
				if (response != null && !response.equalsIgnoreCase("timedout")
						&& !response.equalsIgnoreCase("wrongsettings") && !response.equalsIgnoreCase("offline")) {
					parseBookmarkResponse(parseJsonObject(response));
					// Parsed rows are marked bookmarked in the database, and bookmarkLimit becomes
					// min(page size, 10).
					if (bookmarkItems.size() > 0) {
						LinkedList<DataVO> tmpdataVoList = new LinkedList<DataVO>();
						for (int i = 0; i < bookmarkItems.size(); i++) {
							tmpdataVoList.add(bookmarkItems.get(i));
							DBManager.getInstance();
							DBManager.saveBookmark(bookmarkItems.get(i).getCid(), 1);
						}
						if (bookmarkItems.size() < 10) {
							bookmarkLimit = bookmarkItems.size();
						} else {
							bookmarkLimit = 10;
						}
						response.contains("\"resp\"");
						return response;
					}
					// A parsed page with no rows returns the marker instead of the reply.
					return "empty_list_no_result";
				}
			} catch (Exception e) {
				AppUtils.logException(e, "LoadMoreBookmarksTask-doINBack", "ListActivity");
				return null;
			}
			return response;
		}
	}

	/**
	 * Appends the next category page starting at the number of rows already shown. The page is
	 * parsed into AppState's contentInfo map and rows whose cid is already listed are skipped.
	 */
	public final class LoadMoreCategoryTask extends AsyncTask<String, Void, String> {
		String response;
		String startIndexFromLoadMore = "";
		boolean active = true;

		/**
		 * The start index as a string, taken from displayedItems.size() when the end of the list
		 * is reached.
		 */
		public LoadMoreCategoryTask(String startIndexFromLoadMore) {
			this.startIndexFromLoadMore = startIndexFromLoadMore;
		}

		@Override
		protected final String doInBackground(String... params) {
			return fetchMoreCategoryItems();
		}

		@Override
		protected final void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (!result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("offline")) {
						// The map was emptied in onPreExecute, so it holds only this page.
						if (AppState.getInstance().contentInfo.getMap().size() > 0) {
							// Copies the first displayLimit map entries, which is min(map size,
							// 10), skipping cids already shown.
							for (int i = 0; i < displayLimit; i++) {
								if (!AppUtils.containsCid(displayedItems,
										AppState.getInstance().contentInfo.getMap().get(i).getCid())) {
									displayedItems.add(AppState.getInstance().contentInfo.getMap().get(i));
								}
							}
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
						if (webClipperRequired) {
							AppUtils.logMessage("d", "is webClipper required", "=" + webClipperRequired);
							if (AppState.getInstance().isFirstRun) {
								webClipperSection.setVisibility(View.VISIBLE);
							}
						} else {
							AppUtils.logMessage("d", "is webClipper required", "=" + webClipperRequired);
							webClipperSection.setVisibility(View.GONE);
						}
						AppUtils.logMessage("d", "size of datavao list", "=" + displayedItems.size());
						AppUtils.logMessage("d", "WORKING WELL TILL HERE", "");
					}
				} catch (Exception e) {
					AppUtils.logException(e, "LoadMoreTask", "ListActivity");
				}
			}
			// A "resp" reply, such as the synthetic resp "4" for an empty page, stops category
			// paging; resp "4" also removes the footer.
			if (result != null && result.contains("\"resp\"")) {
				categoryLoadComplete = false;
				try {
					// Only code "4" removes the footer; other codes leave it attached.
					if (new JSONObject(result).optString("resp").equals("4")) {
						contentList.removeFooterView(footerView);
						onNoMoreContent();
					}
				} catch (Exception e) {
					AppUtils.logException(e, "LoadMoreTask", "ListActivity");
				}
			} else {
				categoryLoadComplete = true;
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			try {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				try {
					contentList.removeFooterView(footerView);
					contentList.addFooterView(footerView);
				} catch (Exception e) {
					AppUtils.logException(e, "LoadMoreCategoryItemsTask-Pre1", "ListActivity");
				}
				// The shared content map is emptied so this page's rows are the only entries that
				// onPostExecute reads back.
				AppState.getInstance().contentInfo.getMap().clear();
				categoryLoadComplete = false;
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				AppUtils.logException(e, "LoadMoreCategoryItemsTask-Pre2", "ListActivity");
			}
		}

		private String fetchMoreCategoryItems() {
			// The search text stored by the last SearchContentTask goes with the page request.
			String startIndex = startIndexFromLoadMore;
			try {
				String expectedSize = "10";
				userSessionId = AppState.getInstance().getDeviceId(ListActivity.this);
				DBManager.getInstance();
				userId = DBManager.getUserId(userSessionId);
				String channelId = DBManager.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
				JSONObject outerJsonObject = new JSONObject();
				// The request carries searchText and AppState's filter, so paging continues within
				// the current search or filter.
				JSONObject userJsonObject = buildCategoryRequest(channelId, startIndex, expectedSize, userId, searchText,
						categoryId);
				outerJsonObject.put("type", "shortContentJson");
				outerJsonObject.put("data", userJsonObject);
				AppUtils.logMessage("d", "user load more json", outerJsonObject.toString());
				if (!AppUtils.isOnline(ListActivity.this)) {
					return "offline";
				}
				response = contentService.sendRequest(outerJsonObject.toString(), "GetCategoryContent.aspx");
				if (response != null && !response.equalsIgnoreCase("timedout")) {
					JSONObject jsonObject = parseJsonObject(response);
					parseMoreCategoryContent(jsonObject);
					JSONArray moduleArray = jsonObject.optJSONArray("module_content");
					// An empty module array is turned into the resp "4" reply that onPostExecute
					// reads as the end of the list.
					if (moduleArray != null && moduleArray.length() <= 0) {
						response = "{\"resp\":\"4\"}";
					}
					// displayLimit = min(map size, 10).
					if (AppState.getInstance().contentInfo.getMap().size() < 10) {
						displayLimit = AppState.getInstance().contentInfo.getMap().size();
					} else {
						displayLimit = 10;
					}
					response.contains("\"resp\"");
				}
			} catch (Exception e) {
				AppUtils.logException(e, "LoadMoreCategoryItemsTask-doInBack", "ListActivity");
				return null;
			}
			return response;
		}
	}

	// Hides the top bar while the list scrolls up and shows it again when it scrolls down
	public final class ListScrollGestureListener extends GestureDetector.SimpleOnGestureListener
			implements View.OnTouchListener {
		/**
		 * The raw screen Y of the latest move event.
		 */
		float currentY;
		boolean listOverflows;
		/**
		 * -1 means no earlier move point, set on every finger lift, so the first move of a new
		 * gesture only records its position.
		 */
		float previousY = -1.0F;
		Context context;
		GestureDetector detector;
		boolean initialized;

		public ListScrollGestureListener(Context context) {
			GestureDetector gestureDetector = new GestureDetector(context, this);
			this.context = context;
			detector = gestureDetector;
			initialized = true;
		}

		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			// Only finger lifts and moves are handled. Every event returns false so the list keeps
			// scrolling as normal.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// A finger lift also closes the category and filter menus.
				previousY = -1.0F;
				categoryList.setVisibility(View.GONE);
				filterList.setVisibility(View.GONE);
				break;
			case MotionEvent.ACTION_MOVE:
				try {
					ListAdapter adapter = contentList.getAdapter();
					if (adapter != null) {
						// The list is measured without limits, and its measured height times the
						// row count, plus one divider per row, is compared with the on-screen
						// height. The top bar is only hidden or shown when that estimate overflows
						// the screen.
						contentList.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						if (contentList.getMeasuredHeight() * adapter.getCount()
								+ adapter.getCount() * contentList.getDividerHeight() > contentList.getHeight()) {
							listOverflows = true;
						} else {
							listOverflows = false;
						}
						currentY = event.getRawY();
						// A direction change needs more than 3 pixels of movement. For example,
						// with previousY 500 and currentY 495, 500 > 498, so the top bar hides.
						if (previousY != -1.0F && listOverflows) {
							// The finger moved up, so the list scrolls toward later rows and the
							// bar slides away. An open search bar also hides its keyboard.
							if (previousY > currentY + 3.0F) {
								if (topBar.getVisibility() != View.GONE) {
									topBar.setVisibility(View.GONE);
									topBar.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,
											R.anim.slide_bottom_to_top));
									if (searchLayout.getVisibility() == View.VISIBLE) {
										hideKeyboard();
									}
								}
							} else if (previousY + 3.0F < currentY && topBar.getVisibility() != View.VISIBLE) {
								topBar.setVisibility(View.VISIBLE);
								topBar.setAnimation(AnimationUtils.loadAnimation(ListActivity.this,
										R.anim.slide_top_to_bottom));
							}
						}
					}
					// Stored whether or not the bar changed, so each move is compared with the one
					// before it.
					previousY = currentY;
				} catch (Exception e) {
					previousY = currentY;
				}
				break;
			default:
				break;
			}
			return false;
		}

		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public final void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		/**
		 * Logs and returns false; the list's own scrolling is not affected.
		 */
		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			AppUtils.logMessage("d", "on scroll", "gesture detector");
			return false;
		}
	}

	/**
	 * The category menu. A row shows the category name, and a tap opens that category by
	 * restarting this activity with the category extras, or leaves the knowledge base pause state.
	 */
	final class CategoryMenuAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		ArrayList<CategoryVO> categories = new ArrayList<CategoryVO>();

		public CategoryMenuAdapter(ArrayList<CategoryVO> categoryList) {
			categories = categoryList;
		}

		@Override
		public final int getCount() {
			return categories.size();
		}

		@Override
		public final Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			final CategoryVO data = (CategoryVO) getItem(position);
			View view = inflater.inflate(R.layout.sliding_menu_item, null);
			TextView menuText = (TextView) view.findViewById(R.id.menu_description);
			ImageThumbLayout imageIcon = (ImageThumbLayout) view.findViewById(R.id.imageicon);
			// The icon is sized square from AppState.retryCount.
			imageIcon.getLayoutParams().width = AppState.getInstance().retryCount;
			imageIcon.getLayoutParams().height = AppState.getInstance().retryCount;
			menuText.setTypeface(lightFont);
			menuText.setText(data.getName());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					showLoadingSpinner = true;
					// While AppState.isPaused is set, only the knowledge-base entry acts. It
					// clears the pause, reloads content and opens GridActivity.
					if (AppState.getInstance().isPaused) {
						if (data.getName().equals(getResources().getString(R.string.knowledge_base))) {
							AppState.getInstance().isPaused = false;
							AppState.getInstance().contentInfo = ProxyConnector.loadContent();
							AppState.getInstance().userName = "";
							AppState.getInstance().pendingAccess = DBManager.getInstance().getPendingAccess();
							contentService.hitKnowledgeBase(ListActivity.this);
							Intent intent = new Intent(ListActivity.this, GridActivity.class);
							AppUtils.startActivitySafely(ListActivity.this, intent, true);
						}
					} else if (!data.getName().equalsIgnoreCase(categoryNameText.getText().toString())) {
						// A different category from the one shown: the lists and the list view are
						// emptied before this activity starts again with the new category's
						// extras.
						cachedCategoryItems.clear();
						AppState.getInstance().contentInfo.getMap().clear();
						displayedItems.clear();
						contentList.setAdapter(null);
						AppState.getInstance().userName = data.getName();
						// This activity restarts with topbarCategoryChange, so handleLaunchIntent
						// shows the new category's cached rows at once.
						Intent intent = new Intent(ListActivity.this, ListActivity.class);
						intent.putExtra("categoryname", AppUtils.decodeUnicodeEscapes(data.getName()));
						intent.putExtra("categoryid", data.getCategoryId());
						intent.putExtra("topbarCategoryChange", true);
						intent.putExtra("categorydesc", AppUtils.decodeUnicodeEscapes(data.getDescription()));
						// The new-category and new-content marks are cleared and the category is
						// marked seen. The entry at the same index in the stored category list is
						// replaced and the metadata is saved, so the mark stays cleared after a
						// restart.
						if (data.isNewCategory() || data.isNewCatContent()) {
							data.setNewCategory(false);
							data.setNewCatContent(false);
							data.setSeen(true);
							// An index of -1 means the entry was not found in the stored list, and
							// nothing is saved.
							ArrayList<CategoryVO> tmpCategoryarray = DBManager.getInstance().getMetaData()
									.getCategoryarray();
							int index = AppUtils.indexOfCategory(tmpCategoryarray, data);
							if (index != -1) {
								tmpCategoryarray.remove(index);
								tmpCategoryarray.add(index, data);
								AppState.getInstance().metaInfo.setCategoryarray(tmpCategoryarray);
								DBManager.getInstance();
								DBManager.saveMetaData(AppState.getInstance().metaInfo);
							}
						}
						// Records the category access with start index "0" through a separate
						// content task.
						AppUtils.startContentTask(ListActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx",
								data.getCategoryId(), "0");
						AppUtils.startActivitySafely(ListActivity.this, intent, false);
					}
					// The menu closes after every tap, including a tap on the category already
					// shown.
					categoryList.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
					categoryList.setVisibility(View.GONE);
				}
			});
			return view;
		}
	}

	/**
	 * The filter menu. Rows come from fillFilterTypes, the active filter is drawn in red, and a
	 * tap starts FilteredContentTask for that type.
	 */
	final class FilterMenuAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(ListActivity.this);
		ArrayList<String> filterTypes = new ArrayList<String>();

		public FilterMenuAdapter() {
			fillFilterTypes(filterTypes);
		}

		@Override
		public final int getCount() {
			return filterTypes.size();
		}

		@Override
		public final Object getItem(int position) {
			return filterTypes.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			final String data = (String) getItem(position);
			View view = inflater.inflate(R.layout.sliding_menu_item, null);
			TextView menuText = (TextView) view.findViewById(R.id.menu_description);
			ImageView imageIcon = (ImageView) view.findViewById(R.id.menu_icon);
			imageIcon.getLayoutParams().width = AppState.getInstance().retryCount;
			imageIcon.getLayoutParams().height = AppState.getInstance().retryCount;
			menuText.setTypeface(lightFont);
			if (data.equalsIgnoreCase("v")) {
				menuText.setText(getResources().getString(R.string.video));
			} else if (data.equalsIgnoreCase("audio")) {
				menuText.setText(getResources().getString(R.string.audio));
			} else if (data.equalsIgnoreCase("p")) {
				menuText.setText(getResources().getString(R.string.presentation));
			} else if (data.equalsIgnoreCase("pdf")) {
				menuText.setText(getResources().getString(R.string.pdf));
			} else if (data.equalsIgnoreCase("q")) {
				menuText.setText(getResources().getString(R.string.quiz));
			} else if (data.equalsIgnoreCase("s")) {
				menuText.setText(getResources().getString(R.string.survey));
			} else if (data.equalsIgnoreCase("embed")) {
				menuText.setText(getResources().getString(R.string.embed));
			} else if (data.equalsIgnoreCase("n")) {
				menuText.setText(getResources().getString(R.string.article));
			} else if (data.equalsIgnoreCase("article")) {
				menuText.setText(getResources().getString(R.string.url));
			} else if (data.equalsIgnoreCase("ig")) {
				menuText.setText(getResources().getString(R.string.image_gallery));
			} else if (data.equalsIgnoreCase("text")) {
				menuText.setText(getResources().getString(R.string.message));
			} else if (data.equalsIgnoreCase("bookmarked")) {
				menuText.setText(getResources().getString(R.string.bookmarked));
			} else if (data.equalsIgnoreCase("seen")) {
				menuText.setText(getResources().getString(R.string.seen));
			} else if (data.equalsIgnoreCase("unseen")) {
				menuText.setText(getResources().getString(R.string.unseen));
			} else if (data.equalsIgnoreCase("synchronised")) {
				menuText.setText(getResources().getString(R.string.synchronizedd));
			} else if (data.equalsIgnoreCase("form")) {
				menuText.setText(getResources().getString(R.string.enquiry_form));
			}
			// The active filter, compared ignoring case with AppState.userEmail, is drawn red and
			// every other row black.
			if (data.equalsIgnoreCase(AppState.getInstance().userEmail)) {
				menuText.setTextColor(Color.RED);
			} else {
				menuText.setTextColor(Color.BLACK);
			}
			// A tap stores the filter in AppState.userEmail, where the request builders read it,
			// and queries from the first row.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					((TextView) v.findViewById(R.id.menu_description)).setTextColor(Color.RED);
					FilterMenuAdapter.this.notifyDataSetChanged();
					// Set before the task starts so its background request sends this filter_type.
					AppState.getInstance().userEmail = data;
					// Earlier filter rows are cleared here on the main thread so that they do not
					// mix with the new filter's rows.
					filterResults.clear();
					new FilteredContentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					filterList.setAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.slide_bottom_to_top));
					filterList.setVisibility(View.GONE);
				}
			});
			return view;
		}
	}

	/**
	 * Loads the first inbox page. It writes the page to the inbox cache, rebuilds the list and
	 * shows a status text when nothing is available.
	 */
	public final class GetInboxContentTask extends AsyncTask<String, Void, String> {
		String response;
		String pageSize = "10";
		GifImageView progress = (GifImageView) findViewById(R.id.thumbnailprogress);

		private GetInboxContentTask() {
		}

		@Override
		protected final String doInBackground(String... params) {
			return fetchInbox();
		}

		@Override
		protected final void onPostExecute(String inbox) {
			super.onPostExecute(inbox);
			try {
				String stats;
				// A real reply is parsed again here on the main thread into inboxPage, and the
				// inbox cache is rewritten a second time.
				if (inbox != null && !inbox.equalsIgnoreCase("timedout") && !inbox.equalsIgnoreCase("offline")) {
					cacheInboxResponse(inbox);
					// The list is rebuilt from the first inboxItemLimit rows, keeping the first
					// row for each inbox_id.
					displayedItems.clear();
					for (int i = 0; i < inboxItemLimit; i++) {
						if (!AppUtils.containsInboxId(displayedItems, inboxPage.get(i).getInbox_id())) {
							displayedItems.add(inboxPage.get(i));
						}
					}
					if (displayedItems.size() > 0) {
						listAdapter = new InboxListAdapter(ListActivity.this, ListActivity.this, displayedItems);
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
						contentList.setAdapter(listAdapter);
						refreshMenuAdapters();
					}
					// Pending inbox notifications are deleted once the inbox has loaded.
					DBManager.getInstance().deletePendingInboxNotifications();
					if (listAdapter != null && newContentSection.getVisibility() != View.VISIBLE) {
						listAdapter.notifyDataSetChanged();
					}
					// The status text depends on the reply's "resp" code: no key gives no_content,
					// "0" or "1" gives server_unreachable, "4" gives no_content, and any other
					// code gives an empty text.
					try {
						JSONObject jObject = new JSONObject(inbox);
						if (!jObject.has("resp")) {
							stats = getResources().getString(R.string.no_content);
						} else {
							String respCheck = jObject.optString("resp");
							// "0" and "1" are the server-side failure codes in every status check
							// in this class.
							if (respCheck.equals("0") || respCheck.equals("1")) {
								stats = getResources().getString(R.string.server_unreachable);
							} else if (respCheck.equals("4")) {
								stats = getResources().getString(R.string.no_content);
							} else {
								stats = "";
							}
						}
					} catch (Exception e) {
						AppUtils.logException(e, "GetInboxContent-PostExec", "ListActivity");
						stats = "";
					}
				} else if ("offline".equalsIgnoreCase(inbox)) {
					stats = getResources().getString(R.string.you_are_offline);
				} else if ("timedout".equalsIgnoreCase(inbox)) {
					stats = getResources().getString(R.string.connection_timeout_exception);
				} else {
					stats = "";
				}
				// The status shows only if this load showed the progress image and both the cached
				// and the fetched inbox are empty. An empty text falls back to server unreachable.
				if (progress != null && progress.getVisibility() == View.VISIBLE) {
					progress.setVisibility(View.GONE);
					if (inboxList.size() == 0 && inboxPage.size() == 0) {
						String text = stats.equalsIgnoreCase("")
								? getResources().getString(R.string.server_unreachable) : stats;
						contentStats.setText(text);
						HeightAnimation heightAnim = new HeightAnimation(contentStats, 1000, 0);
						heightAnim.originalHeight = contentStats.getHeight();
						contentStats.startAnimation(heightAnim);
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e, "GetInboxContent-PostExec1", "ListActivity");
			}
			// Set after every outcome, so the end of the list can ask for the next page even after
			// a failure.
			inboxLoadComplete = true;
			try {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				swipeContainer.setRefreshing(false);
			} catch (Exception e) {
				AppUtils.logException(e, "GetInboxContent-PostExec2", "ListActivity");
			}
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			try {
				// With no cached inbox the progress image shows. Otherwise the cached rows are
				// shown at once, binding an adapter if none exists yet.
				if (inboxList != null && inboxList.size() == 0 || inboxList.isEmpty()) {
					try {
						progress.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						progress.setVisibility(View.VISIBLE);
					}
				} else if (inboxList != null && inboxList.size() > 0 && displayedItems.size() > 0) {
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					} else {
						listAdapter = new InboxListAdapter(ListActivity.this, ListActivity.this, displayedItems);
						contentList.setAdapter(listAdapter);
					}
				}
			} catch (Exception e) {
				AppUtils.logException(e, "GetInboxContent-PreExec", "ListActivity");
			}
		}

		private String fetchInbox() {
			try {
				String channelId = DBManager.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
				// The first page always asks for 10 rows.
				pageSize = "10";
				DBManager.getInstance();
				String uid = DBManager.getUserId(AppState.getInstance().getDeviceId(getApplicationContext()));
				// Clears the stored query here on the background thread, so that inbox loads start
				// without search text.
				searchText = "";
				// filterType is "0" when onRefresh, onResume and onNewIntent start this task.
				JSONObject userJsonObject = buildInboxRequest(channelId, filterType, pageSize, uid);
				AppUtils.logMessage("d", "user json", userJsonObject.toString());
				if (!AppUtils.isOnline(ListActivity.this)) {
					return "offline";
				}
				response = contentService.sendRequest(userJsonObject.toString(), "ContentInbox.aspx");
				// On a real reply, inboxList is reloaded from the database before the new page
				// overwrites the cache. onPostExecute's empty check therefore compares against the
				// cache as it was before this load.
				if (response != null && !response.equalsIgnoreCase("timedout")) {
					if (inboxList != null && inboxList.size() > 0) {
						inboxList.clear();
					}
					// Holds the previous cache; cacheInboxResponse then rewrites the table.
					inboxList = DBManager.getInstance().getInboxCache();
					cacheInboxResponse(response);
				}
			} catch (JSONException e) {
				AppUtils.logException(e, "GetInboxContent-doInBack-JSONEx", "ListActivity");
			} catch (Exception e) {
				AppUtils.logException(e, "GetInboxContent-doInBack-Ex", "ListActivity");
			}
			return response;
		}
	}

	/**
	 * Loads the first page of the current category. The page goes into the session content map,
	 * cacheFetchedCategoryItems compares it with the category's database cache, and onPostExecute
	 * merges it into the list as a first fill, new items on top, or a replacement.
	 */
	final class LibraryContentTask extends AsyncTask<String, Void, String> {
		GifImageView progress;
		// The session list as this load starts; the fetched page is parsed into it and read back from it.
		LinkedList<DataVO> page = AppState.getInstance().contentInfo.getMap();

		private LibraryContentTask() {
			// Each library load starts with an unknown total, so the footer decision reads only
			// this load's count.
			totalResultCount = -1;
			progress = (GifImageView) findViewById(R.id.thumbnailprogress);
		}

		@Override
		protected final String doInBackground(String... params) {
			return fetchLibraryContent(params);
		}

		@Override
		protected final void onPostExecute(String content) {
			super.onPostExecute(content);
			try {
				// Counts only the rows this load puts on top.
				newItemsCount = 0;
				if (progress != null && progress.getVisibility() == View.VISIBLE) {
					progress.setVisibility(View.GONE);
				}
				if (content != null) {
					// On "offline" or "timedout" the status text is shown, and the branches below
					// still run with the unchanged newItemCount and page.
					if (content.equalsIgnoreCase("timedout") || content.equalsIgnoreCase("offline")) {
						if (content.equalsIgnoreCase("offline")) {
							contentStats.setText(getResources().getString(R.string.you_are_offline));
						} else if (content.equalsIgnoreCase("timedout")) {
							contentStats.setText(getResources().getString(R.string.connection_timeout_exception));
						}
						if (contentStats.getVisibility() != View.VISIBLE) {
							HeightAnimation heightAnim = new HeightAnimation(contentStats, 1000, 0);
							heightAnim.originalHeight = contentStats.getHeight();
							if (!contentStats.getText().toString().equals("")) {
								contentStats.startAnimation(heightAnim);
							}
						}
					}
					// An empty category cache means a first fill: the first displayLimit page rows
					// are added, skipping cids already shown, and an adapter is bound when rows
					// exist.
					if (cachedCategoryItems.size() == 0) {
						for (int i = 0; i < displayLimit; i++) {
							if (i < page.size() && !AppUtils.containsCid(
									displayedItems, page.get(i).getCid())) {
								displayedItems.add(page.get(i));
							}
						}
						if (displayedItems.size() > 0) {
							listAdapter = new InboxListAdapter(ListActivity.this, ListActivity.this, displayedItems);
							contentList.setAdapter(listAdapter);
						}
					} else if (newItemCount > 0) {
						// Collects page rows from the top until it meets a cid already shown. If
						// the page head cids are 130, 129, 128, 120 and the list starts at 120,
						// the new rows are 130, 129 and 128.
						LinkedList<DataVO> newItems = new LinkedList<DataVO>();
						// The loop stops at the first known cid, so new rows below a known row are
						// not taken.
						for (int i = 0; i < page.size() && !AppUtils.containsCid(
								displayedItems, page.get(i).getCid()); i++) {
							newItems.add(page.get(i));
							newItemsCount++;
						}
						// The adapter's refreshList receives both the page and the collected new
						// rows.
						listAdapter.refreshList(page, newItems);
						// Added at the front in reverse order so they keep the page order: 128
						// goes first, then 129, then 130, which gives 130, 129, 128, 120.
						for (int i = newItems.size() - 1; i >= 0; i--) {
							InboxListAdapter adapter = listAdapter;
							DataVO vo = newItems.get(i);
							try {
								adapter.dataList.addFirst(vo);
							} catch (Exception e) {
								AppUtils.writeLog(9078, "Error in AddToTop ListActivity:" + e.toString(),
										AppState.getInstance().getDeviceId(adapter.activity), adapter.activity, e);
							}
						}
						// Banner text: 1 gives the singular string, 2 to 9 the plural, and 10 or
						// more shows count minus one with "+"; for example, 10 new rows read "9+".
						if (newItemsCount == 1) {
							newContentText.setText(
									newItemsCount + getResources().getString(R.string.ListActivity_new_content));
						} else if (newItemsCount > 1 && newItemsCount < 10) {
							newContentText.setText(
									newItemsCount + getResources().getString(R.string.ListActivity_new_contents));
						} else if (newItemsCount >= 10) {
							// newItemsCount - 1 is computed before the string is joined, so 12
							// shows "11+".
							newContentText.setText(newItemsCount - 1 + "+"
									+ getResources().getString(R.string.ListActivity_new_contents));
						}
						newContentSection.setVisibility(View.VISIBLE);
						newContentSection.startAnimation(AnimationUtils.loadAnimation(ListActivity.this, R.anim.zoom_in));
					}
					// -2 rebuilds the list from the page. -1 replaces each position with the page
					// row at the same index.
					if (newItemCount < 0) {
						if (newItemCount == -2) {
							displayedItems.clear();
						}
						// An index past the end of the list throws IndexOutOfBoundsException,
						// which skips only that position.
						for (int i = 0; i < page.size(); i++) {
							try {
								// remove then add at the same index replaces the row in place, so
								// the list keeps its length.
								if (newItemCount == -1) {
									displayedItems.remove(i);
								}
								displayedItems.add(i, page.get(i));
							} catch (IndexOutOfBoundsException e) {
							}
						}
					}
					// Paging is enabled after every library load that gets this far, including the
					// offline and timeout cases.
					categoryLoadComplete = true;
					// A known total no larger than displayLimit means the whole category fits, so
					// the footer is removed. A total of 8 with displayLimit 8 removes it.
					if (totalResultCount != -1 && totalResultCount <= displayLimit) {
						contentList.removeFooterView(footerView);
						if (contentStats.getVisibility() == View.VISIBLE) {
							HeightAnimation heightAnim = new HeightAnimation(contentStats, 500, 1);
							heightAnim.originalHeight = contentStats.getHeight();
							contentStats.startAnimation(heightAnim);
						}
					} else if (!content.equalsIgnoreCase("timedout") && !content.equalsIgnoreCase("offline")
							&& totalResultCount == -1) {
						// An unknown total on a non-error reply: resp "4" means the category is
						// empty, so its cache and lists are cleared. Any other code, or unreadable
						// text, shows server unreachable.
						try {
							JSONObject respCheck = new JSONObject(content);
							if (respCheck.has("resp")) {
								if (respCheck.optString("resp").equals("4")) {
									contentStats.setText(getResources().getString(R.string.no_content));
									// Cache rows are deleted when the server reports the category
									// empty, so the next start shows nothing stale.
									DBManager.getInstance().deleteCacheByCategory(categoryId);
									AppState.getInstance().contentInfo.getMap().clear();
									cachedCategoryItems.clear();
									displayedItems.clear();
								} else {
									contentStats.setText(getResources().getString(R.string.server_unreachable));
								}
							}
						} catch (Exception e) {
							contentStats.setText(getResources().getString(R.string.server_unreachable));
						}
						if (contentStats.getVisibility() != View.VISIBLE) {
							HeightAnimation heightAnim = new HeightAnimation(contentStats, 700, 0);
							heightAnim.originalHeight = contentStats.getHeight();
							if (!contentStats.getText().toString().equals("")) {
								contentStats.startAnimation(heightAnim);
							}
						}
					} else if (!content.equalsIgnoreCase("offline") && !content.equals("timedout")
							&& contentStats.getVisibility() == View.VISIBLE) {
						HeightAnimation heightAnim = new HeightAnimation(contentStats, 500, 1);
						heightAnim.originalHeight = contentStats.getHeight();
						contentStats.startAnimation(heightAnim);
					}
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
					// Keeps the rows the user was reading in view by moving down past the rows
					// added on top. If the first visible row was 2 and 3 rows came in, the list
					// moves to row 5 when the adapter has that many rows.
					if (newItemsCount > 0) {
						// listAdapter is not null-checked here. On a first fill the counter stays
						// 0, so this line is reached only after the new-rows branch has used the
						// adapter.
						int first = contentList.getFirstVisiblePosition() + newItemsCount;
						if (first < listAdapter.getCount()) {
							contentList.setSelectionFromTop(first, 0);
						}
					}
				} else {
					// A null content means a failed request or parse.
					contentStats.setText(getResources().getString(R.string.server_unreachable));
					if (contentStats.getVisibility() != View.VISIBLE) {
						HeightAnimation heightAnim = new HeightAnimation(contentStats, 1000, 0);
						heightAnim.originalHeight = contentStats.getHeight();
						contentStats.startAnimation(heightAnim);
					}
				}
			} catch (Exception e) {
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				AppUtils.writeLog(9078,
						"Error PostExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" + e.toString(),
						AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
				AppUtils.logException(e, "", "");
			}
			// The pull-to-refresh spinner stops after every outcome.
			try {
				swipeContainer.setRefreshing(false);
			} catch (Exception e) {
			}
			libraryReady = true;
			// The snapshot is retaken from the merged list for later search and filter resets.
			refreshMenuAdapters();
		}

		@Override
		protected final void onPreExecute() {
			try {
				// After a category menu tap the progress image shows even when cached rows are on
				// screen.
				if (showLoadingSpinner) {
					progress.setVisibility(View.VISIBLE);
				}
				// Cached rows are bound at once while the fetch runs. An empty list shows the
				// progress image instead.
				if (displayedItems.size() != 0 && !displayedItems.isEmpty()) {
					if (cachedCategoryItems.size() > 0 && displayedItems.size() > 0) {
						listAdapter = new InboxListAdapter(ListActivity.this, ListActivity.this, displayedItems);
						contentList.setAdapter(listAdapter);
					}
				} else {
					progress.setVisibility(View.VISIBLE);
				}
				// Stays false until onPostExecute sets it back, so the list's paging waits for this page.
				categoryLoadComplete = false;
			} catch (Exception e) {
				AppUtils.writeLog(9078,
						"Error onPreExecute GetLibraryTask in ListActivity: GetCategoryContent.aspx" + e.toString(),
						AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		private String fetchLibraryContent(String... params) {
			String listAccessedJSON = null;
			String startIndex = "0";
			String expectedSize = "10";
			try {
				userSessionId = AppState.getInstance().getDeviceId(ListActivity.this);
				DBManager.getInstance();
				userId = DBManager.getUserId(userSessionId);
				String channelId = DBManager.getInstance().getChannelId(
						AppState.getInstance().getDeviceId(getApplicationContext()), getApplicationContext());
				JSONObject outerJsonObject = new JSONObject();
				// params[1] is sent as search_text; params[0] is not read.
				JSONObject userJsonObject = buildCategoryRequest(channelId, startIndex, expectedSize, userId, params[1],
						categoryId);
				outerJsonObject.put("type", "shortContentJson");
				outerJsonObject.put("data", userJsonObject);
				AppUtils.logMessage("d", "user load more json", outerJsonObject.toString());
				listAccessedJSON = outerJsonObject.toString();
			} catch (JSONException e) {
				AppUtils.logException(e, "", "");
			}
			String result = null;
			// A failure while building the JSON leaves listAccessedJSON null, so the method
			// returns null without a request.
			if (listAccessedJSON != null) {
				try {
					if (AppUtils.isOnline(ListActivity.this)) {
						result = contentService.sendRequest(listAccessedJSON, "GetCategoryContent.aspx");
						// A "timedout" reply skips the parse and is returned unchanged.
						if (result != null && !result.equalsIgnoreCase("timedout")) {
							JSONObject jsonObj = new JSONObject(result);
							try {
								totalResultCount = Integer.parseInt(jsonObj.optString("total_result_count"));
							} catch (NumberFormatException e) {
							}
							if (jsonObj.has("module_content")) {
								JSONArray moduleArray = jsonObj.optJSONArray("module_content");
								if (moduleArray != null) {
									// The old cache list is dropped before the new one is read, so
									// a reply without rows leaves it empty.
									if (cachedCategoryItems.size() > 0) {
										cachedCategoryItems.clear();
									}
									// An empty module array becomes resp "4" with an unknown
									// total, which onPostExecute reads as an empty category.
									if (moduleArray.length() <= 0) {
										totalResultCount = -1;
										result = "{\"resp\":\"4\"}";
									} else {
										// The cache is read again just before the comparison so
										// that cacheFetchedCategoryItems sees the current database
										// rows.
										cachedCategoryItems = DBManager.getInstance().getCacheByCategory(categoryId);
										// Parses into the map captured when the task was created,
										// so onPostExecute reads the same list.
										contentService.parseModules(page,
												moduleArray, categoryId, jsonObj.optString("total_result_count"));
										// Throws on a non-numeric cid or expectedSize. The catch
										// below then logs and returns null.
										cacheFetchedCategoryItems(expectedSize, page);
									}
								}
							}
						}
					} else {
						result = "offline";
					}
				} catch (Exception e) {
					AppUtils.writeLog(9078, "Error GetLibraryTask in ListActivity: GetCategoryContent.aspx" + e.toString(),
							AppState.getInstance().getDeviceId(ListActivity.this), ListActivity.this, e);
					AppUtils.logException(e, "", "");
					result = null;
				}
			}
			return result;
		}
	}

	/**
	 * Handles broadcasts about list rows: count updates, deletions, bookmark results and app
	 * close. Most row changes run on the main thread and index listAdapter's dataList by the
	 * itemPosition from the bundle.
	 */
	final class ListActionReceiver extends BroadcastReceiver {
		private ListActionReceiver() {
		}

		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				intent.getAction().equals("action_update_likes_views");
				// A like/view update only redraws the list, posted to the main thread handler.
				if (intent.getAction().equals("action_update_likes_views_on_list")) {
					// notifyDataSetChanged must run on the main thread, so it is posted rather
					// than called here.
					uiHandler.post(new Runnable() {
						@Override
						public final void run() {
							listAdapter.notifyDataSetChanged();
						}
					});
				}
				// Updates the reshare count of the row at itemPosition. Rows written by the
				// current user, whose id is AppState.lastPath, are skipped.
				if (intent.getAction().equals("Refresh_Update_Also_Seen_Count")) {
					Bundle bundle = intent.getExtras().getBundle("bundle");
					final int itemPosition = bundle.getInt("itemPosition");
					final boolean addMeToList = bundle.getBoolean("addMeToList");
					runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							// Set to true once any stored author has the current user's id, so the
							// user is added only once.
							boolean alreadyListed = false;
							InboxListAdapter adapter = listAdapter;
							AppUtils.logMessage("d", "inside alsoSeenByCount", "setting data");
							try {
								String feedId = adapter.dataList.get(itemPosition).getFeed_id();
								String cid = adapter.dataList.get(itemPosition).getCid();
								// The row's author id is compared with the current user id.
								if (!adapter.dataList.get(itemPosition).getFeedAuthorUserId()
										.equals(AppState.getInstance().lastPath)) {
									List<KnowledgeFeedReshareAuthors> authorsList = DBManager.getInstance()
											.getReshareAuthors(cid);
									// Adds the current user to the stored authors only when the
									// broadcast asks for it and the user is not already listed.
									if (addMeToList) {
										for (int i = 0; i < authorsList.size(); i++) {
											alreadyListed = authorsList.get(i).getUserId()
													.equals(AppState.getInstance().lastPath) ? true : alreadyListed;
										}
										// The new author entry takes the user's name and profile
										// image from the metadata.
										if (!alreadyListed) {
											KnowledgeFeedReshareAuthors authors = new KnowledgeFeedReshareAuthors();
											authors.setUserId(AppState.getInstance().lastPath);
											authors.setUserName(AppState.getInstance().metaInfo.getUserVO().getName());
											authors.setUserProfileUrl(
													AppState.getInstance().metaInfo.getUserVO().getUser_profile_image());
											authorsList.add(authors);
										}
									}
									DBManager.getInstance();
									// The authors are saved for the feed and cid, and the row
									// count shows the list size.
									DBManager.saveReshareAuthors(feedId, cid, authorsList);
									adapter.dataList.get(itemPosition).setUserPlusCount("" + authorsList.size());
									adapter.activity.listAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
							}
						}
					});
				}
				// The confirmation dialog is dismissed before the row is removed. The inbox cache
				// row is deleted by the row's inbox_id so the removal survives a reload.
				if (intent.getAction().equals("action_delete_feed_success")) {
					messageDialog.dismiss();
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
					runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							InboxListAdapter adapter = listAdapter;
							try {
								DBManager.getInstance();
								// The database row goes first, then the list row.
								DBManager.deleteByColumn(adapter.dataList.get(itemPosition).getInbox_id(),
										"inbox_cache_table", "_cid");
								adapter.dataList.remove(itemPosition);
								adapter.activity.listAdapter.notifyDataSetChanged();
							} catch (Exception e) {
							}
						}
					});
				}
				// Dismisses the dialog and warns only while the dialog is still showing.
				if (intent.getAction().equals("action_delete_feed_failed")) {
					runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							if (messageDialog.isShowing()) {
								messageDialog.dismiss();
								Toast.makeText(ListActivity.this,
										getResources().getString(R.string.problem_occured_action_not_completed),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				if (intent.getAction().equals("load_specific_cid")) {
					intent.getExtras().getBundle("bundle").getInt("itemPosition");
				}
				// Closes this screen when the whole app is asked to close.
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
				// Flips the row's stored bookmark flag: a bookmarked cid is saved as 0 and any
				// other cid as 1. An itemPosition of -1 does nothing.
				if (intent.getAction().equals("action_bookmark_unsuccessful")) {
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
					if (itemPosition != -1) {
						runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								InboxListAdapter adapter = listAdapter;
								try {
									// The stored state is read first to choose which value to
									// write.
									if (DBManager.getInstance().isBookmarked(adapter.dataList.get(itemPosition).getCid())) {
										DBManager.getInstance();
										DBManager.saveBookmark(adapter.dataList.get(itemPosition).getCid(), 0);
									} else {
										DBManager.getInstance();
										DBManager.saveBookmark(adapter.dataList.get(itemPosition).getCid(), 1);
									}
									adapter.activity.listAdapter.notifyDataSetChanged();
								} catch (Exception e) {
								}
							}
						});
					}
				}
				// Changes the list only in bookmark mode, where the row at itemPosition is
				// removed.
				if (intent.getAction().equals("action_bookmark_successful")) {
					final int itemPosition = intent.getExtras().getBundle("bundle").getInt("itemPosition");
					if (itemPosition != -1) {
						runOnUiThread(new Runnable() {
							@Override
							public final void run() {
								InboxListAdapter adapter = listAdapter;
								try {
									// Outside bookmark mode the broadcast leaves the list
									// unchanged.
									if (bookmarkMode) {
										adapter.dataList.remove(itemPosition);
										adapter.activity.listAdapter.notifyDataSetChanged();
										// The empty message shows once the last row is gone;
										// otherwise the status line is hidden.
										if (adapter.activity.listAdapter.getCount() == 0) {
											adapter.activity.showNoBookmarks();
										} else {
											adapter.activity.statusInfo.setVisibility(View.GONE);
										}
									}
								} catch (Exception e) {
								}
							}
						});
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
