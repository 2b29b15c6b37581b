/*
 * Shows the app's categories and actions as a paged grid and submits the user's favourite changes
 * to the server. onCreate sizes and styles the header, then populateGrid builds a
 * CategoryPagerAdapter with a row of page dots; onConfigurationChanged runs populateGrid again.
 * The submit button starts SubmitFavouritesTask, which compares AppState.categoriesFavorite with
 * AppState.categoriesAll off the UI thread and sends a setFavIcon request. On a success reply it
 * updates the shared myFavorite flags and sends the user back to GridActivity. A receiver
 * registered in onResume finishes the screen when the close-app broadcast arrives.
 */
package com.cysaro.dronalite.activities;

import android.annotation.SuppressLint;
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.CategoryPagerAdapter;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.MessageDialog;

public class FavouriteAppsActivity extends AbstractAppPauseActivity
		implements View.OnClickListener {

	/**
	 * A copy of AppState.categoriesAll, sorted for display and handed to the pager adapter;
	 * copying keeps the sort from reordering the shared list, though the elements are still the
	 * shared objects.
	 */
	private ArrayList<CategoryVO> favouriteApps;

	private RelativeLayout topBar;
	private RelativeLayout submittingOverlay;
	private LinearLayout gridContainer;
	private ImageView closeButton;
	private ImageView markFavouriteButton;
	private LinearLayout dotsContainer;
	/**
	 * Read once in onCreate; it controls the screenshot flag, the header colour and the header
	 * icon style.
	 */
	private AppVO appVO;
	private FinishAllReceiver finishReceiver;
	/**
	 * Null until the first populateGrid, so a null value marks a first build and a non-null value
	 * marks a rebuild.
	 */
	CategoryPagerAdapter pagerAdapter;
	ViewPager viewPager;
	/**
	 * Updated by onPageSelected and passed to setCurrentItem, so a rebuild after a configuration
	 * change reopens the same page.
	 */
	int currentPage = 0;
	/**
	 * A fraction of the display height, for example 0.08 × 1920 px = 153 px on a phone, or 0.06 ×
	 * 1920 px = 115 px on a tablet in portrait.
	 */
	int headerHeight;
	/**
	 * Header height plus 48 dp plus the status bar height, passed to the adapter; it depends on
	 * headerHeight, so onCreate must set that first.
	 */
	int gridHeight;
	TextView titleView;
	/**
	 * Static and replaced on every grid build; onDestroy clears it and sets it to null so the
	 * loader built with this activity is not kept.
	 */
	public static ImageLoader gridHelper;
	public static Typeface condensedTypeface;

	SharedPreferences pauseResumePrefs;

	/**
	 * The order matters: appVO must be loaded before the header is styled, and headerHeight must
	 * be set before populateGrid uses it.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite_apps);
		appVO = AppState.getInstance().metaInfo.getApplicationVO();
		AppUtils.applyStatusBarColor(this);
		// Phones are locked to portrait; tablets keep whatever orientation the system chooses.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// screenshot disabled
		if (appVO.getScreenshot_disabled()
				&& Build.VERSION.SDK_INT >= 11) {
			// FLAG_SECURE keeps the window content out of screenshots; the SDK check limits this
			// to API level 11 and above.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		submittingOverlay = (RelativeLayout) findViewById(R.id.overlaySubmitting);
		gridContainer = (LinearLayout) findViewById(R.id.grid_view_container);
		dotsContainer = (LinearLayout) findViewById(R.id.llDots);
		closeButton = (ImageView) findViewById(R.id.favourite_app_close);
		markFavouriteButton = (ImageView) findViewById(R.id.mark_app_favourite);
		viewPager = (ViewPager) findViewById(R.id.viewPagger);
		titleView = (TextView) findViewById(R.id.favourite_apps);
		condensedTypeface = Typeface.createFromAsset(getAssets(),
				"robotocondensedbold.ttf");
		titleView.setTypeface(condensedTypeface);
		gridHelper = new ImageLoader(FavouriteAppsActivity.this);
		// Called only for its side effect; the returned instance is not kept.
		DatabaseHelper.getInstance(this);
		// Created here, registered in onResume and unregistered in onDestroy.
		finishReceiver = new FinishAllReceiver();
		// Height in pixels from the deprecated Display.getHeight, which is why the method carries
		// @SuppressWarnings.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		if (getResources().getBoolean(R.bool.isTablet) && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
			headerHeight = (int) (height * 0.06);
			topBar.getLayoutParams().height = headerHeight;
		} else {
			headerHeight = (int) (height * 0.08);
			topBar.getLayoutParams().height = headerHeight;
		}

		// The colour is stored without a leading '#', so "1A2B3C" becomes "#1A2B3C". Empty strings
		// and the literal "null" are skipped, and an unparseable value makes Color.parseColor
		// throw.
		if ((appVO.getHeader_color() != null)
				&& (!appVO.getHeader_color().equals(""))
				&& (!appVO.getHeader_color().equalsIgnoreCase("null"))) {
			topBar.setBackgroundColor(Color.parseColor("#"
					+ appVO.getHeader_color()));
		}

		// A DARK style swaps in white icons and white title text; any other value keeps the layout
		// defaults.
		if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
			closeButton.setImageResource(R.drawable.close_white);
			markFavouriteButton.setImageResource(R.drawable.write_comment_white);
			titleView.setTextColor(getResources().getColor(R.color.white));
		}

		// Users who are not subscribed get no grid, and the container keeps its visibility from
		// the layout.
		if (AppState.getInstance().isSubscribed) {
			populateGrid();
		}

		closeButton.setOnClickListener(this);
		markFavouriteButton.setOnClickListener(this);

	}

	/**
	 * Builds or rebuilds the pager and its dots. Any exception is logged and swallowed, which can
	 * leave the grid partly built.
	 */
	private void populateGrid() {
		try {
			gridContainer.setVisibility(View.VISIBLE);
			MetaVO metaVo = DBManager.getInstance().getMetaData();
			// Check Condition for Category of Actions
			String catListType = metaVo.getApplicationVO().getCat_list_type();
			// The dots are cleared before any check, so an empty cat_list_type, or having neither
			// categories nor actions, leaves no dots.
			dotsContainer.removeAllViews();
			if (!catListType.equals("")) {
				int catSize = metaVo.getCategoryarray().size();
				int actSize = metaVo.getActionarray().size();
				if ((catSize > 0) || (actSize > 0)) {
					favouriteApps = new ArrayList<CategoryVO>(
							AppState.getInstance().categoriesAll);
					// sort the favouriteApps by display index
					AppUtils.sortCategoriesByDisplayIndex(favouriteApps);
					AppUtils.sortCategoriesByFavorite(favouriteApps);
					// Pending selections are dropped when the grid is first built. A rebuild on a
					// configuration change keeps them.
					if (pagerAdapter == null) {
						AppState.getInstance().categoriesFavorite.clear();
					}
					try {
						// The old loader's cache and pending loads are dropped before it is
						// replaced; failures here are ignored.
						if (gridHelper != null) {
							gridHelper.clearCache();
							gridHelper.cancelAll();
						}
					} catch (Exception e) {
					}
					gridHelper = new ImageLoader(FavouriteAppsActivity.this);
					// The page margin and offscreen limit are set only on the first build, because
					// the ViewPager keeps them across rebuilds.
					if (pagerAdapter != null) {
						dotsContainer.removeAllViews();
					} else {
						viewPager.setPageMargin(AppUtils.scaleByDensity(this, 30));
						viewPager.setOffscreenPageLimit(4);
					}

					// Create Grid Adapter :
					gridHeight = headerHeight
							+ AppUtils.scaleByDensity(this, 48)
							+ GridActivity
									.getStatusBarHeight(getApplicationContext());
					// A new adapter replaces the previous one on every build; it gets the sorted
					// list, the list type and the computed grid height.
					pagerAdapter = new CategoryPagerAdapter(this,
							super.getSupportFragmentManager(), favouriteApps, getResources(),
							catListType, true, gridHeight);

					viewPager.setAdapter(pagerAdapter);
					int padding = AppUtils.scaleByDensity(this, 4);
					int paramsWidth = AppUtils.scaleByDensity(this, 16);
					// Dots appear only when there is more than one page. Each dot is tagged with
					// its page index so onPageSelected can find it with findViewWithTag.
					if (pagerAdapter.pageCount != 1) {
						for (int i = 0; i < pagerAdapter.pageCount; i++) {
							ImageButton imgDot = new ImageButton(this);
							imgDot.setTag(i);
							imgDot.setImageResource(R.drawable.dot_selector);
							imgDot.setBackgroundResource(0);
							imgDot.setPadding(padding, padding, padding,
									padding);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(paramsWidth,
									paramsWidth);
							imgDot.setLayoutParams(params);
							if (i == 0)
								imgDot.setSelected(true);
							imgDot.setOnClickListener(this);
							dotsContainer.addView(imgDot);
						}
					}
					viewPager.setCurrentItem(currentPage, true);
					viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public final void onPageScrollStateChanged(int arg0) {
						}

						@Override
						public final void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public final void onPageSelected(int arg0) {
							// Reads the pagerAdapter field, so the listener uses the page count of
							// the latest adapter.
							for (int i = 0; i < pagerAdapter.pageCount; i++) {
								if (i != arg0) {
									((ImageView) dotsContainer.findViewWithTag(i))
											.setSelected(false);
								}
							}
							((ImageView) dotsContainer.findViewWithTag(arg0))
									.setSelected(true);
							currentPage = arg0;
						}
					});
				}
			}
		} catch (Exception e) {
			AppUtils.logMessage("e", "Exception in Grid", e.toString());
		}

	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// The grid is rebuilt for the new configuration, only for subscribed users.
		if (AppState.getInstance().isSubscribed) {
			populateGrid();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.favourite_app_close:
			finish();
			break;

		case R.id.mark_app_favourite:
			// The task runs on THREAD_POOL_EXECUTOR, so it does not wait behind other AsyncTasks
			// on the default serial executor.
			if (AppUtils.isOnline(this)) {
				AppState.getInstance().isCaptionsOn = true;
				new SubmitFavouritesTask(FavouriteAppsActivity.this)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// When offline, a system notification is shown instead and nothing is submitted.
				AppUtils.handleNotification(this, getResources().getString(R.string.systemmessage),
						getResources().getString(R.string.no_connectivity), 11, 0, false, "");
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		AppUtils.initDataManager();
		try {
			// Registers for the close-app action with priority 1; any exception from the
			// registration is ignored.
			IntentFilter finishAllIntentFilter = new IntentFilter();
			finishAllIntentFilter.setPriority(1);
			finishAllIntentFilter.addAction("finish_all_activities_close_app");
			AppUtils.registerReceiver(this, finishAllIntentFilter,
					finishReceiver);
		} catch (Exception e) {
		}

		pauseResumePrefs = getSharedPreferences(
				"pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
		// super.onResume runs last, after the saved pause/resume state has been restored.
		super.onResume();
	}

	@Override
	protected void onPause() {
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver before the static loader is cleaned up and released.
		AppUtils.unregisterReceiver(this, finishReceiver);
		try {
			if (gridHelper != null) {
				gridHelper.clearCache();
				gridHelper.cancelAll();
			}
		} catch (Exception e) {
		}
		gridHelper = null;
		super.onDestroy();
	}

	/**
	 * BroadcastReceiver that finishes this activity when the close-app
	 * broadcast arrives.
	 */
	final class FinishAllReceiver extends BroadcastReceiver {

		/**
		 * Ignores any other action; a null action throws inside the try and is swallowed.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			try {
				String action = arg1.getAction();
				if (action.equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * onPreExecute copies the favourite and full lists on the UI thread, doInBackground compares
	 * the copies and sends the request, and onPostExecute applies the results. The copies are new
	 * lists, but they hold the same CategoryVO objects, which is how appsToMark can later update
	 * the shared entries.
	 */
	final class SubmitFavouritesTask extends AsyncTask<Void, Void, String> {

		ProxyConnector requestSender;
		Context context;
		/**
		 * Stays null if buildAndSubmit fails before the request returns.
		 */
		String response;
		ArrayList<CategoryVO> favoriteSnapshot;
		ArrayList<CategoryVO> allSnapshot;
		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * writes visible to onPostExecute.
		 */
		ArrayList<CategoryVO> appsToMark = new ArrayList<CategoryVO>();
		ArrayList<CategoryVO> appsToUnmark = new ArrayList<CategoryVO>();

		SubmitFavouritesTask(Context context) {
			this.context = context;
			requestSender = new ProxyConnector(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The overlay stays up until onPostExecute hides it, whatever the outcome.
			submittingOverlay.setVisibility(View.VISIBLE);
			favoriteSnapshot = new ArrayList<CategoryVO>(
					AppState.getInstance().categoriesFavorite);
			allSnapshot = new ArrayList<CategoryVO>(
					AppState.getInstance().categoriesAll);
		}

		@Override
		protected String doInBackground(Void... params) {

			String result = buildAndSubmit();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			submittingOverlay.setVisibility(View.GONE);
			try {

				// Null, "offline" and "timedout" replies count as failures: no dialog is shown and
				// no flags change.
				if ((result != null) && (!result.equals("offline"))
						&& (!result.equals("timedout"))) {
					JSONObject resultObj = new JSONObject(result);
					// A "success" key applies the flags and confirms; a "resp" key shows the
					// submit-later message; any other reply does nothing.
					if (resultObj.has("success")) {
						// Updates the entries shared with categoriesAll, so the rest of the app
						// sees the new favourite state.
						for (CategoryVO app : appsToMark) {
							app.setMyFavorite(1);
						}
						for (CategoryVO app : appsToUnmark) {
							app.setMyFavorite(0);
						}
						MessageDialog dialog = new MessageDialog(
								FavouriteAppsActivity.this);
						int width = FavouriteAppsActivity.this
								.getWindowManager().getDefaultDisplay()
								.getWidth();
						int height = FavouriteAppsActivity.this
								.getWindowManager().getDefaultDisplay()
								.getHeight();
						dialog.showDialog(
								null,
								null,
								getResources().getString(
										R.string.favorite_response), getResources()
										.getString(R.string.systemmessage),
								true);

						dialog.okButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent gridIntent = new Intent(
												FavouriteAppsActivity.this,
												GridActivity.class);
										// CLEAR_TOP removes the activities above an existing
										// GridActivity in the task, and this screen then finishes.
										gridIntent
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(gridIntent);
										finish();

									}
								});

					} else if (resultObj.has("resp")) {
						MessageDialog dialog = new MessageDialog(
								FavouriteAppsActivity.this);
						int width = FavouriteAppsActivity.this
								.getWindowManager().getDefaultDisplay()
								.getWidth();
						int height = FavouriteAppsActivity.this
								.getWindowManager().getDefaultDisplay()
								.getHeight();
						dialog.showDialog(
								null,
								null,
								getResources().getString(
										R.string.submit_score_later), getResources()
										.getString(R.string.systemmessage),
								true);

						dialog.okButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent gridIntent = new Intent(
												FavouriteAppsActivity.this,
												GridActivity.class);
										gridIntent
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(gridIntent);
										finish();
									}
								});
					}
				}

			} catch (Exception e) {
			}
		}

		/**
		 * Any exception is logged, and the method returns response, which is null if the failure
		 * came before the request finished.
		 */
		private String buildAndSubmit() {
			try {

				/*
				 * { "type":"setFavIcon", "data": { "uid":"123", "add_icons":[
				 * { "id":"11", "type":"a" }, { "id":"12", "type":"a" } ],
				 * "remove_icons":[ { "id":"14", "type":"a" }, { "id":"15",
				 * "type":"a" } ] } }
				 */
				ArrayList<CategoryVO> selectedFavoriteList = favoriteSnapshot;

				ArrayList<CategoryVO> favoriteDBList = allSnapshot;
				ArrayList<CategoryVO> userSelectedFavoriteApps = new ArrayList<CategoryVO>();
				ArrayList<CategoryVO> userDeselectedFavoriteApps = new ArrayList<CategoryVO>();
				int i;
				// Works out what changed. Each entry in categoriesFavorite is matched by category
				// id against categoriesAll, and only a differing myFavorite value counts. For
				// example, all has id 11 at 0 and favorite has id 11 at 1: id 11 goes to the add
				// list and the shared entry becomes 1 once the server reports success. An entry
				// with no matching id is ignored.
				for (CategoryVO appSelected : selectedFavoriteList) {
					// Reset for each selected entry. i is the index of the inner loop's current
					// element.
					i = 0;
					for (CategoryVO app : favoriteDBList) {
						if (appSelected.getCategoryId().equals(
								app.getCategoryId())) {
							if (appSelected.getMyFavorite() != app
									.getMyFavorite()) {
								if (appSelected.getMyFavorite() == 1) {
									userSelectedFavoriteApps.add(appSelected);
									// The shared flags are changed only after the server reports
									// success, so a failed submit sends these changes again.
									appsToMark.add(app);
								} else {
									userDeselectedFavoriteApps
											.add(appSelected);
									appsToUnmark.add(app);
								}
							}
							break;
						}
						i++;
					}
				}

				// The request is sent even when both lists are empty, in which case it carries
				// empty add_icons and remove_icons arrays.
				String jsonString = buildFavouriteJson(
						userSelectedFavoriteApps, userDeselectedFavoriteApps);
				// The raw reply string is returned to onPostExecute for parsing.
				response = requestSender.sendRequest(jsonString,
						"AppCatalogue.aspx");
			} catch (Exception e) {
				AppUtils.logException(e, "FavouriteAppsActivity",
						"SubmitFavoriteAppsTask");
			}
			return response;

		}

	}

	/**
	 * Maps the type "action_button" to "a" and "category" to "c"; an entry of any other type gets
	 * only an id. Errors are swallowed and whatever was built is returned, so a failure while
	 * adding the uid yields "{}".
	 */
	private String buildFavouriteJson(ArrayList<CategoryVO> addList,
			ArrayList<CategoryVO> removeList) {
		JSONObject favouriteJsonObj = new JSONObject();
		JSONObject dataObj = new JSONObject();
		try {
			// getInstance is called only for its side effect before the static getUserId, which
			// looks up the user id from the device id.
			DBManager.getInstance();
			dataObj.put("uid", DBManager.getUserId(AppState.getInstance().getDeviceId(
					FavouriteAppsActivity.this)));
			JSONArray add_icons = new JSONArray();
			for (int i = 0; i < addList.size(); i++) {
				JSONObject addObj = new JSONObject();
				addObj.put("id", addList.get(i).getCategoryId());
				if (addList.get(i).getType().equalsIgnoreCase("action_button")) {
					addObj.put("type", "a");
				} else if (addList.get(i).getType()
						.equalsIgnoreCase("category")) {
					addObj.put("type", "c");
				}
				add_icons.put(addObj);
			}
			JSONArray remove_icons = new JSONArray();
			for (int i = 0; i < removeList.size(); i++) {
				JSONObject removeObj = new JSONObject();
				removeObj.put("id", removeList.get(i).getCategoryId());
				if (removeList.get(i).getType()
						.equalsIgnoreCase("action_button")) {
					removeObj.put("type", "a");
				} else if (removeList.get(i).getType()
						.equalsIgnoreCase("category")) {
					removeObj.put("type", "c");
				}
				remove_icons.put(removeObj);
			}

			dataObj.put("add_icons", add_icons);
			dataObj.put("remove_icons", remove_icons);
			favouriteJsonObj.put("type", "setFavIcon");
			favouriteJsonObj.put("data", dataObj);
			// Logs the whole request at the "e" level.
			AppUtils.logMessage("e", "Json Onject",
					favouriteJsonObj.toString());
		} catch (Exception e) {
		}
		return favouriteJsonObj.toString();

	}

}
