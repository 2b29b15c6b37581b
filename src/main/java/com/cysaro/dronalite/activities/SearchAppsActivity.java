/*
 * Searches the app's categories and actions. onCreate loads metadata from DBManager, merges the
 * top-level categories and actions into one list sorted by display index, and gives it to a
 * CategoryAdapter. A text watcher then rebuilds the adapter's visible list from
 * adapter.categoryCopy, matching the typed text and also looking inside folder entries. Empty text
 * shows the favourites entry instead of the list. The top bar's height is a share of the screen
 * height, set again on orientation change. A close-all broadcast receiver registered in onResume
 * finishes the screen.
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
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.CategoryAdapter;
import unnamed.DBManager;

public class SearchAppsActivity extends AbstractAppPauseActivity implements
		View.OnClickListener {

	EditText searchField;
	private RelativeLayout topBar;
	private RelativeLayout backSection;
	RelativeLayout favouritesLayout;
	private CloseAppReceiver closeReceiver;
	private ImageView backImage;
	ListView categoryList;
	RelativeLayout closeSearchSection;
	CategoryAdapter adapter;
	ArrayList<CategoryVO> categories;
	int categoryCount;
	int actionCount;
	MetaVO metaVo;
	SharedPreferences prefs;
	private AppVO appVo;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_apps);

		appVo = AppState.getInstance().metaInfo.getApplicationVO();

		AppUtils.applyStatusBarColor(this);

		// Phones are locked to portrait; tablets may rotate.
		if (!getResources().getBoolean(R.bool.isTablet)) {

			//Apply portrait orientation
			SearchAppsActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			//end
		}

		// Blocks screenshots of this screen when the app metadata disables them.
		if (appVo.getScreenshot_disabled() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		//Initializing controls

		searchField = (EditText) findViewById(R.id.seach_text);
		favouritesLayout = (RelativeLayout) findViewById(R.id.manage_fav_apps_layout);
		categoryList = (ListView) findViewById(R.id.category_listview);

		topBar = (RelativeLayout) findViewById(R.id.top_bar);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		closeSearchSection = (RelativeLayout) findViewById(R.id.closeSearchSection);
		backImage = (ImageView) findViewById(R.id.back);

		//Creating receiver that closes this screen
		closeReceiver = new CloseAppReceiver();
		//end

		int height = getWindowManager().getDefaultDisplay().getHeight();

		// A tablet in portrait gets 6% of the screen height, every other case 9%. On a 1920 px
		// tall screen that is (int)115.2 = 115 or (int)172.8 = 172 px.
		if(getResources().getBoolean(R.bool.isTablet) && (getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {

			topBar.getLayoutParams().height = (int) (height * 0.06);


		}
		else{

			topBar.getLayoutParams().height = (int) (height * 0.09);;

		}

		//Set images and text based on header style and color.
		if (appVo.getHeader_color() != null && !appVo.getHeader_color().equals("") && !appVo.getHeader_color().equalsIgnoreCase("null")){
			topBar.setBackgroundColor(Color.parseColor("#"+appVo.getHeader_color()));
		}
		if (appVo.getHeader_style().equalsIgnoreCase("DARK")) {
			backImage.setImageResource(R.drawable.app_back_icon_white);
		}
		//End

		// Init category list view
		categoryList.setDivider(null);categoryList.setDividerHeight(0);
		categories = new ArrayList<CategoryVO>();
		metaVo = DBManager.getInstance().getMetaData();
		// If both counts are zero nothing is merged and the adapter starts with an empty list.
		categoryCount = metaVo.getCategoryarray().size();
		actionCount = metaVo.getActionarray().size();

		if (categoryCount > 0 || actionCount > 0) {

			// Fills categories in place: it is cleared, then gets the top-level categories, then
			// the actions from a second metadata read. The return value is not needed here.
			mergeCategories(metaVo.getCategoryarray(), categories);
			AppUtils.sortCategoriesByDisplayIndex(categories);
		}
		// The watcher below reads adapter.categoryCopy as the unfiltered source and rewrites
		// adapter.categories on each change.
		adapter = new CategoryAdapter(this,categories);
		categoryList.setAdapter(adapter);
		// end

		// Focus search field on start
		searchField.requestFocus();

		//Attaching listeners to controls

		favouritesLayout.setOnClickListener(this);
		backSection.setOnClickListener(this);
		closeSearchSection.setOnClickListener(this);

		// Search functionality
		searchField.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			public void afterTextChanged(Editable s) {

				// Filter categories by search text
				String text = searchField.getText().toString().toLowerCase(
						Locale.getDefault());
				// Empty text hides the list and shows the favourites entry. The close button keeps
				// its visibility until it is tapped.
				if (text.length() == 0) {
					favouritesLayout.setVisibility(View.VISIBLE);
					categoryList.setVisibility(View.GONE);
					;
				} else {
					closeSearchSection.setVisibility(View.VISIBLE);
					favouritesLayout.setVisibility(View.GONE);
					categoryList.setVisibility(View.VISIBLE);

					String filterText = text.toLowerCase(Locale.getDefault());
					adapter.categories.clear();
					if (filterText.length() == 0) {
						adapter.categories.addAll(adapter.categoryCopy);
					} else {
						for (CategoryVO category : adapter.categoryCopy) {
							// Only top-level entries with isHidden 0 are considered; children
							// inside folders are matched without this check.
							if (category.getIsHidden() == 0) {
								if (category.getName().toLowerCase(Locale.getDefault()).contains(filterText)
										|| category.getWhats_new().toLowerCase(Locale.getDefault()).contains(filterText)
										|| category.getPlugin_description().toLowerCase(Locale.getDefault()).contains(filterText)) {
									// A direct match is flagged as not being in a folder, with an
									// empty folder id.
									category.setInFolder(false);
									category.setFolderCatId("");
									adapter.categories.add(category);
								}
								// Also search the items inside folders
								if (category.getDescription().equalsIgnoreCase("folderview")) {
									for (CategoryVO child : category.getActionarray()) {
										if (!child.getName().toLowerCase(Locale.getDefault()).contains(filterText)
												&& !child.getWhats_new().toLowerCase(Locale.getDefault()).contains(filterText)
												&& !child.getPlugin_description().toLowerCase(Locale.getDefault()).contains(filterText)) {
											continue;
										}
										child.setInFolder(true);
										child.setFolderCatId(category.getCategoryId());
										adapter.categories.add(child);
									}
									for (CategoryVO child : category.getCategoryarray()) {
										if (!child.getName().toLowerCase(Locale.getDefault()).contains(filterText)
												&& !child.getWhats_new().toLowerCase(Locale.getDefault()).contains(filterText)
												&& !child.getPlugin_description().toLowerCase(Locale.getDefault()).contains(filterText)) {
											continue;
										}
										child.setInFolder(true);
										child.setFolderCatId(category.getCategoryId());
										adapter.categories.add(child);
									}
								}
							}
						}
					}
					// Redraws the list with the new matches, then lets it fill the remaining
					// height.
					adapter.notifyDataSetChanged();

					categoryList.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			}
		});
		// end

	}

	@Override
	protected void onDestroy() {

		AppUtils.unregisterReceiver(this, closeReceiver);

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration myConfig) {
		super.onConfigurationChanged(myConfig);

		int height = getWindowManager().getDefaultDisplay().getHeight();

		// After rotation the bar is 6% of the new height in portrait and 9% in landscape, whatever
		// the device type.
		if (myConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			int lheight = (int) (height * 0.06);
			topBar.getLayoutParams().height = lheight;

		} else if (myConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			int lheight = (int) (height * 0.09);
			topBar.getLayoutParams().height = lheight;

		}
	}

	@Override
	protected void onResume() {

		//Re-initialize data manager
		AppUtils.initDataManager();
		//end
		//Registering receiver from package unamed
		try {
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			// Same action string that CloseAppReceiver checks, so the close-all broadcast reaches
			// this screen.
			filter.addAction("finish_all_activities_close_app");
			AppUtils.registerReceiver(this, filter, closeReceiver);
		} catch (Exception e) {
		}
		//end

		//Resuming app's data (if ever paused) from SharedPreferences of app
		prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, prefs);
		//end
		super.onResume();

	}

	@Override
	protected void onPause() {

		// Record time spent on screen
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}
	
	@Override
	public void onClick(View pView) {

		Intent nextActivityIntent = null;

		switch (pView.getId()) {

			case R.id.backSection:
				this.finish();
				// Back and the back button both slide the screen out to the right.
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
				break;

			case R.id.manage_fav_apps_layout:
				nextActivityIntent = new Intent(this,
						FavouriteAppsActivity.class);

				startActivity(nextActivityIntent);

				break;
			case R.id.closeSearchSection:

				// With no text, the tap hides the keyboard and the close button itself. With text,
				// clearing it fires the watcher, which shows favourites and hides the list.
				if (searchField.length() == 0){

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

					closeSearchSection.setVisibility(View.GONE);
				}
				else{
					searchField.setText("");
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

	}

	//Helper method to put all categories and actions in one arraylist
	private static ArrayList<CategoryVO> mergeCategories(
			ArrayList<CategoryVO> categories, ArrayList<CategoryVO> totalcategory) {

		// Clearing first means repeated calls don't duplicate entries. Actions come from a fresh
		// DBManager read rather than from the caller's list.
		totalcategory.clear();
		for (int i = 0; i < categories.size(); i++) {

			CategoryVO category = categories.get(i);
			totalcategory.add(categories.get(i));

		}

		MetaVO metaVo = DBManager.getInstance().getMetaData();
		for (int i = 0; i < metaVo.getActionarray().size(); i++) {

			CategoryVO action = metaVo.getActionarray().get(i);
			totalcategory.add(action);

		}
		return totalcategory;
	}
	//end

	// BroadcastReceiver to close current activity
	final class CloseAppReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				// Compares the action again before finishing; a null action would throw and be
				// swallowed by the catch below.
				if (intent.getAction().equals("finish_all_activities_close_app")) {

					SearchAppsActivity.this.finish();

				}
			} catch (Exception e) {
			}
		}
	}
	//end
}
