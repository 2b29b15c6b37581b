package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.ImageLoader;

/**
 * Dialog-styled screen showing the visible child categories and action buttons of one parent
 * category as a tappable grid. It reads that parent from the stored meta data, marks children as
 * seen when tapped, and saves the flags back. It also closes when a finish-all broadcast arrives.
 */
public class CategoryDialogThemeActivity extends AbstractAppPauseActivity implements ImageLoader.ImageLoadListener, View.OnClickListener {
	private Typeface robotoCondensedLightFont, robotoLightFont, robotoCondensedBoldFont;
	/**
	 * Column count shared by the grid setup and the border calculation in getView, so both must
	 * use the same value.
	 */
	private int columnCount = 3;
	private RelativeLayout closeSection, fullScreenLayout;
	private FinishReceiver finishReceiver;
	private TextView menuTitleView, noCategoriesText;
	/**
	 * Filled from the "catid" and "catname" extras. The id selects the parent category in
	 * collectVisibleCategories and onStop, and it is matched case-insensitively.
	 */
	private String categoryName = "", categoryId = "";
	private GridView gridView;
	/**
	 * Single list backing the grid adapter. collectVisibleCategories clears and refills it in
	 * place, so the adapter never needs a new list reference.
	 */
	private ArrayList<CategoryVO> categoryList = new ArrayList<CategoryVO>();
	/**
	 * Starts as an empty CategoryVO and is replaced by the stored parent whose id matches
	 * categoryId. If no parent matches, it keeps whatever value it had before.
	 */
	private CategoryVO currentCategory;
	int displayHeight, displayWidth, scaledHeight;
	SharedPreferences pauseResumePrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			@SuppressWarnings("unused")
			DatabaseHelper dh = DatabaseHelper.getInstance(this);
			finishReceiver = new FinishReceiver();
			currentCategory = new CategoryVO();
			AppVO appVO = AppState.getInstance().metaInfo.getApplicationVO();
			setContentView(R.layout.category_dialog_activity);
			// to lock portrait mode in mobiles
			if (!(getResources().getBoolean(R.bool.isTablet))) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// FLAG_SECURE blocks screenshots and screen recording of this window when the
			// application settings disable screenshots.
			if (appVO.getScreenshot_disabled()) {
				// to prevent screenshots
				if (Build.VERSION.SDK_INT >= 11) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}
			}
			fullScreenLayout = (RelativeLayout) findViewById(R.id.fullScreen);

			closeSection = (RelativeLayout) findViewById(R.id.closeSection);
			menuTitleView = (TextView) findViewById(R.id.menuTitle);
			noCategoriesText = (TextView) findViewById(R.id.txtNoCategories);
			gridView = (GridView) findViewById(R.id.gridView);

			// The extras must be read before the adapter is built on the next lines, because the
			// adapter constructor loads categoryList using categoryId.
			if (getIntent() != null && getIntent().getExtras() != null) {
				categoryName = AppUtils.decodeUnicodeEscapes(getIntent().getExtras().getString("catname"));
				categoryId = AppUtils.decodeUnicodeEscapes(getIntent().getExtras().getString("catid"));
				menuTitleView.setText(categoryName);
			}
			gridView.setNumColumns(columnCount);
			// Building the adapter also loads and sorts categoryList from the stored meta data.
			gridView.setAdapter(new CategoryGridAdapter(CategoryDialogThemeActivity.this));
			robotoLightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
			robotoCondensedLightFont = Typeface
					.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
			robotoCondensedBoldFont = Typeface
					.createFromAsset(getAssets(), "robotocondensedbold.ttf");

			menuTitleView.setTypeface(robotoCondensedBoldFont);
			noCategoriesText.setTypeface(robotoLightFont);
			// Must run after fullScreenLayout is looked up above, since it writes that view's
			// layout params.
			applyDialogSize();
			closeSection.setOnClickListener(this);
			closeSection.setBackgroundResource(R.drawable.button_pressed);
			// The adapter constructor has already filled the list, so a count of 0 here means the
			// parent has no visible children.
			if (gridView.getAdapter().getCount() == 0) {
				noCategoriesText.setVisibility(View.VISIBLE);
			}
			overridePendingTransition(com.cysaro.mondelez.R.anim.zoom_in, 0);
		} catch (Exception e) {
			AppUtils.writeLog(9079, "Error in CategoryDialogThemeActivity:" + e.toString(), AppState.getInstance().getDeviceId(this), this,
					e);
		}
	}

	/**
	 * Sizes the dialog from the current display: width is the display width minus 20
	 * density-scaled units, and height is display height / 1.3. For example, a 1920-pixel-high
	 * display gives (int)1476.9 = 1476.
	 */
	private void applyDialogSize() {
		displayHeight = getWindowManager().getDefaultDisplay().getHeight();
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		scaledHeight = (int) (displayHeight * 0.80);
		fullScreenLayout.getLayoutParams().width = displayWidth - (AppUtils.scaleByDensity(this, 20));
		fullScreenLayout.getLayoutParams().height = (int) (displayHeight / 1.3);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		overridePendingTransition(0, com.cysaro.mondelez.R.anim.zoom_out);
	}

	@Override
	public void onDestroy() {
		// releasing resources
		AppUtils.unregisterReceiver(CategoryDialogThemeActivity.this,
				finishReceiver);
		super.onDestroy();
	}

	/**
	 * Grid images are loaded through Glide in getView, so this callback has no body.
	 */
	@Override
	public final void onImageLoaded(final Bitmap bm, final String imgid) {
	}

	// activity resume methods
	@Override
	protected void onResume() {
		// Priority 1 with the finish-all action lets FinishReceiver close this screen when that
		// broadcast is sent.
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1);
		filter.addAction("finish_all_activities_close_app");
		AppUtils.registerReceiver(this, filter, finishReceiver);
		// When the app flags itself as locked, the list is rebuilt from the stored meta data, the
		// empty message is updated, and the flag is cleared so the rebuild happens only once.
		if (AppState.getInstance().isLocked) {
			MetaVO metainfo;
			metainfo = DBManager.getInstance().getMetaData();
			collectVisibleCategories(metainfo.getActionarray(), categoryList);
			AppUtils.sortCategoriesByDisplayIndex(categoryList);
			((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
			noCategoriesText.setVisibility(categoryList.isEmpty() ? View.VISIBLE : View.GONE);
			AppState.getInstance().isLocked = false;
		}
		AppUtils.initDataManager();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		// Restores pause and resume state from the "pause_resume_info_Pref" preferences before the
		// base class resumes.
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Reports the time spent on this screen before pausing.
		AppUtils.sendTimeSpentOnScreenSleep(CategoryDialogThemeActivity.this);
		super.onPause();
	}

	/**
	 * On leaving, finds the stored parent matching categoryId. It clears the new flags on each of
	 * its children in both arrays and then recomputes the parent's own flags. The parent stays
	 * flagged only if some child still has new content. Example: children A (new category), B (new
	 * content only), C (nothing). A is cleared, B keeps newCatContent, so the parent gets
	 * newCatContent=true and seen=false. The meta data is saved even when no parent matches.
	 */
	@Override
	protected void onStop() {
		try {
			MetaVO metaData = DBManager.getInstance().getMetaData();
			// Reset again for each matching parent so one parent's children cannot affect
			// another's result.
			int hasNewContent = 0;
			for (int k = 0; k < metaData.getActionarray().size(); k++) {

				if (metaData.getActionarray().get(k).getCategoryId().equalsIgnoreCase(categoryId)) {
					hasNewContent = 0;
					for (int f = 0; f < metaData.getActionarray().get(k).getCategoryarray().size(); f++) {
						if (metaData.getActionarray().get(k).getCategoryarray().get(f)
								.isNewCategory()) {
							metaData.getActionarray().get(k).getCategoryarray().get(f)
									.setNewCategory(false);
							metaData.getActionarray().get(k).getCategoryarray().get(f)
									.setSeen(true);
							metaData.getActionarray().get(k).getCategoryarray().get(f)
									.setNewCatContent(false);
						}
						// Checked after the clearing above, so a child that was a new category
						// never counts here. Only children with new content alone keep the parent
						// flagged.
						if (metaData.getActionarray().get(k).getCategoryarray().get(f)
								.isNewCatContent()) {
							hasNewContent = 1;
						}
					}
					for (int f = 0; f < metaData.getActionarray().get(k).getActionarray().size(); f++) {
						if (metaData.getActionarray().get(k).getActionarray().get(f).isNewCategory()) {
							metaData.getActionarray().get(k).getActionarray().get(f).setNewCategory(false);
							metaData.getActionarray().get(k).getActionarray().get(f).setSeen(true);
							metaData.getActionarray().get(k).getActionarray().get(f)
									.setNewCatContent(false);
						}
						if (metaData.getActionarray().get(k).getActionarray().get(f)
								.isNewCatContent()) {
							hasNewContent = 1;
						}
					}
					if (hasNewContent == 1) {
						metaData.getActionarray().get(k).setNewCatContent(true);
						metaData.getActionarray().get(k).setSeen(false);

					} else {
						metaData.getActionarray().get(k).setNewCatContent(false);
						metaData.getActionarray().get(k).setSeen(true);
					}
				}
			}
			DBManager.getInstance().saveMetaData(metaData);
		} catch (Exception e) {
			AppUtils.logException(e, "HideAllNewCategoryLables",
					CategoryDialogThemeActivity.class.getSimpleName());
		}
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		gridView.setNumColumns(columnCount);
		gridView.setAdapter(new CategoryGridAdapter(CategoryDialogThemeActivity.this));
		applyDialogSize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close section is the only view routed to this listener.
		case R.id.closeSection:
			this.finish();
			overridePendingTransition(0, com.cysaro.mondelez.R.anim.zoom_out);
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter over categoryList. Its constructor loads and sorts the list, reads the list type,
	 * and fixes each image cell at 64 density-scaled units square.
	 */
	final class CategoryGridAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private ImageLoader dialogHelper;
		int itemWidth = 0, itemHeight = 0;
		/**
		 * Default that the constructor overwrites with the application's category list type.
		 */
		String listType = "grid";

		public CategoryGridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			dialogHelper = new ImageLoader(CategoryDialogThemeActivity.this);
			MetaVO metaVo = DBManager.getInstance().getMetaData();
			collectVisibleCategories(metaVo.getActionarray(), categoryList);
			AppUtils.sortCategoriesByDisplayIndex(categoryList);
			listType = metaVo.getApplicationVO().getCat_list_type();
			itemWidth = AppUtils.scaleByDensity(CategoryDialogThemeActivity.this, 64);
			itemHeight = AppUtils.scaleByDensity(CategoryDialogThemeActivity.this, 64);
		}

		@Override
		public final int getCount() {
			return categoryList.size();
		}

		@Override
		public final Object getItem(final int position) {
			return categoryList.get(position);
		}

		@Override
		public final long getItemId(final int pos) {
			return pos;
		}

		/**
		 * Clears the new flags on every list item still marked new. It refreshes the grid once,
		 * and only if at least one item changed.
		 */
		final void markNewCategoriesSeen() {
			int newViewsChanged = 0;
			try {
				for (int i = 0; i < categoryList.size(); i++) {
					if (categoryList.get(i).isNewCategory()) {
						categoryList.get(i).setNewCategory(false);
						categoryList.get(i).setSeen(true);
						categoryList.get(i).setNewCatContent(false);
						newViewsChanged++;
					}

				}
				if (newViewsChanged > 0) {
					((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
				}
			} catch (Exception e) {
				AppUtils.logException(e, "refreshAdapter", CategoryDialogThemeActivity.class.getSimpleName());
			}

		}

		@Override
		public final View getView(final int pos, final View inputView, final ViewGroup parent) {
			final CategoryVO data = (CategoryVO) getItem(pos);
			View view = inputView;
			RelativeLayout gridImageLayout, layoutWithBorder, newCategorySection;
			ImageView imgNewContent;
			ImageThumbLayout downloadimage;
			TextView catname;
			// Recycled cells are reused, so every child view below is looked up and reset on each
			// call.
			if (view == null) {
				view = inflater.inflate(R.layout.category_dialog_griditem, parent, false);
			}
			gridImageLayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
			layoutWithBorder = (RelativeLayout) view.findViewById(R.id.layoutWithBorder);
			newCategorySection = (RelativeLayout) view.findViewById(R.id.newCategorySection);
			imgNewContent = (ImageView) view.findViewById(R.id.imgNewContent);
			downloadimage = (ImageThumbLayout) view.findViewById(R.id.gridimage);
			catname = (TextView) view.findViewById(R.id.catname);
			// The border is set only when the list type is "grid"; other types keep the background
			// the cell already has.
			if (listType.equalsIgnoreCase("grid")) {
				// pick the cell border from the cell's position in the grid
				if (categoryList.size() < 4) {
					layoutWithBorder.setBackgroundResource(R.drawable.bottomendopen_new);
				} else if (pos < categoryList.size() - categoryList.size() % columnCount
						&& (pos <= categoryList.size() - columnCount || categoryList.size() % columnCount == 0
								|| (pos + 1) % columnCount == 0)
						&& (pos < categoryList.size() - columnCount || categoryList.size() % columnCount != 0)) {
					layoutWithBorder.setBackgroundResource(R.drawable.openendedstroke);
				} else {
					layoutWithBorder.setBackgroundResource(R.drawable.bottomendopen_new);
				}

			}
			gridImageLayout.getLayoutParams().width = itemWidth;
			gridImageLayout.getLayoutParams().height = itemHeight;
			if (data != null) {
				// The "new" badge and the new-content icon each show only while the item is unseen
				// and its matching flag is set.
				if (!data.isSeen() && data.isNewCategory()) {
					newCategorySection.setVisibility(View.VISIBLE);
				} else {
					newCategorySection.setVisibility(View.GONE);
				}
				if (!data.isSeen() && data.isNewCatContent()) {
					imgNewContent.setVisibility(View.VISIBLE);
				} else {
					imgNewContent.setVisibility(View.GONE);
				}
				// Glide shows the categoryimage drawable until the category's image has loaded.
				Glide.with(CategoryDialogThemeActivity.this).load(data.getImageUrl()).placeholder(R.drawable.categoryimage).into(downloadimage);
				downloadimage.setAdjustViewBounds(true);
				downloadimage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				catname.setText(AppUtils.decodeUnicodeEscapes(data.getName()));
			}
			catname.setTypeface(robotoCondensedLightFont);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(final View v) {
					// Tapping any cell clears the app's playing and paused states before
					// navigating.
					AppState.getInstance().isPlaying = false;
					AppState.getInstance().isPaused = false;
					boolean valueChanged = false;
					if (data != null) {
						// Flags are cleared before navigation, and valueChanged records that the
						// list and the stored data need updating below.
						if (data.isNewCategory() || data.isNewCatContent()) {
							data.setNewCategory(false);
							data.setNewCatContent(false);
							data.setSeen(true);
							valueChanged = true;
						}
						// Action buttons open ActionButtonWebview with the designation as the URL.
						// A "localview" description adds the local-view flag and both ids, and
						// "webview" adds the ids. "nativeview" replaces the intent with
						// NativeAppConnect, passing the designation as the scheme URL.
						if (data.getType().equals("action_button")) {
							Intent inte = new Intent(CategoryDialogThemeActivity.this, ActionButtonWebview.class);
							inte.putExtra("title", AppUtils.decodeUnicodeEscapes(data.getName()));
							inte.putExtra("url", data.getDesignation());
							if (data.getDescription().equalsIgnoreCase("localview")) {
								inte.putExtra("isLocalView", true);
								inte.putExtra("catId", categoryId);
								inte.putExtra("folderCategoryId", data.getCategoryId());

							}
							if (data.getDescription().equalsIgnoreCase("webview")) {
								inte.putExtra("catId", categoryId);
								inte.putExtra("folderCategoryId", data.getCategoryId());
							} else if (data.getDescription().equalsIgnoreCase("nativeview")) {
								inte = new Intent(CategoryDialogThemeActivity.this, NativeAppConnect.class);
								inte.putExtra("catId", data.getCategoryId());
								inte.putExtra("schemeUrl", data.getDesignation());
								inte.putExtra("dronaToNative", true);
							}
							AppUtils.startActivitySafely(CategoryDialogThemeActivity.this, inte, false);
							// service call to update the metrics of
							// category accessed
							AppUtils.startContentTask(CategoryDialogThemeActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", "0",
									data.getCategoryId());
						} else {
							// Ordinary categories open ListActivity with the decoded name and
							// description, and the category name is also stored as the app's
							// userName.
							AppState.getInstance().userName = data.getName();
							Intent intent = new Intent(CategoryDialogThemeActivity.this, ListActivity.class);
							intent.putExtra("categoryname", AppUtils.decodeUnicodeEscapes(data.getName()));
							intent.putExtra("categoryid", data.getCategoryId());
							intent.putExtra("categorydesc", AppUtils.decodeUnicodeEscapes(data.getDescription()));
							AppUtils.startActivitySafely(CategoryDialogThemeActivity.this, intent, false);
							// service call to update the metrics of
							// category accessed
							AppUtils.startContentTask(CategoryDialogThemeActivity.this, "categoryAccessed", "", "GetCategoryContent.aspx", data
									.getCategoryId(), "0");
						}
						if (valueChanged) {
							// Puts the updated item back at the same index, matched by id, and
							// refreshes the grid once.
							for (int i = 0; i < categoryList.size(); i++) {
								if (categoryList.get(i).getCategoryId().equals(data.getCategoryId())) {
									categoryList.remove(i);
									categoryList.add(i, data);
									CategoryGridAdapter.this.notifyDataSetChanged();
									break;
								}
							}
						}
						// Clears the new flags on every child of currentCategory and swaps in the
						// tapped item by id. Then it removes the matching stored parent and
						// appends currentCategory, so the updated parent ends up last in the
						// stored array. The save happens only when a matching parent is found.
						try {
							MetaVO metaData = DBManager.getInstance().getMetaData();
							for (int i = 0; i < currentCategory.getCategoryarray().size(); i++) {
								if (currentCategory.getCategoryarray().get(i).isNewCategory()) {
									currentCategory.getCategoryarray().get(i).setNewCategory(false);
									currentCategory.getCategoryarray().get(i).setSeen(true);
									currentCategory.getCategoryarray().get(i).setNewCatContent(false);
								}
								if (currentCategory.getCategoryarray().get(i).getCategoryId().equals(data.getCategoryId())) {
									currentCategory.getCategoryarray().remove(i);
									currentCategory.getCategoryarray().add(i, data);
								}
							}
							for (int j = 0; j < currentCategory.getActionarray().size(); j++) {
								if (currentCategory.getActionarray().get(j).isNewCategory()) {
									currentCategory.getActionarray().get(j).setNewCategory(false);
									currentCategory.getActionarray().get(j).setSeen(true);
									currentCategory.getActionarray().get(j).setNewCatContent(false);
								}
								if (currentCategory.getActionarray().get(j).getCategoryId().equals(data.getCategoryId())) {
									currentCategory.getActionarray().remove(j);
									currentCategory.getActionarray().add(j, data);
								}
							}
							for (int i = 0; i < metaData.getActionarray().size(); i++) {
								if (metaData.getActionarray().get(i).getCategoryId().equalsIgnoreCase(
										categoryId)) {
									metaData.getActionarray().remove(i);
									metaData.getActionarray().add(currentCategory);
									DBManager.getInstance().saveMetaData(metaData);
									break;
								}
							}
						} catch (Exception e) {
							AppUtils.logException(e, "HideAllNewCategoryLables", CategoryDialogThemeActivity.class.getSimpleName());
						}
						// Final pass clears any list items still flagged new and refreshes the
						// grid if any changed.
						markNewCategoriesSeen();
					}
				}
			});
			return view;
		}
	}

	// broadcast receiver class to listen to incoming intent broadcasts from
	// different classes.
	final class FinishReceiver extends BroadcastReceiver {
		/**
		 * Finishes this activity on the finish-all broadcast. A broadcast with a null action
		 * throws inside the try and is logged with code 9079.
		 */
		@Override
		public final void onReceive(final Context context, final Intent intent) {
			try {
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					CategoryDialogThemeActivity.this.finish();
				}
			} catch (Exception e) {
				AppUtils.writeLog(9079, "Error in onReceive CategoryDialogThemeActivity:" + e.toString(), AppState.getInstance()
						.getDeviceId(CategoryDialogThemeActivity.this), CategoryDialogThemeActivity.this, e);
			}

		}
	}

	/**
	 * Finds the first parent whose id matches categoryId, ignoring case, and rebuilds tolist from
	 * its children whose isHidden is 0. Entries from the category array come first, then entries
	 * from the action array. Example: category array [A hidden 0, B hidden 1] and action array [C
	 * hidden 0] gives [A, C], which callers then sort by display index. The returned list is
	 * tolist itself.
	 */
	private ArrayList<CategoryVO> collectVisibleCategories(
			ArrayList<CategoryVO> fromlist, ArrayList<CategoryVO> tolist) {
		float density = this.getResources().getDisplayMetrics().density;
		ImageLoader dialogHelper = new ImageLoader(this);
		for (int i = 0; i < fromlist.size(); i++) {
			if (fromlist.get(i).getCategoryId().equalsIgnoreCase(categoryId)) {
				currentCategory = fromlist.get(i);
				break;
			}
		}
		tolist.clear();
		for (int i = 0; i < currentCategory.getCategoryarray().size(); i++) {
			CategoryVO cat = currentCategory.getCategoryarray().get(i);
			if (cat.getIsHidden() == 0) {
				tolist.add(cat);
			} else {
				cat.getIsHidden();
			}
		}
		for (int i = 0; i < currentCategory.getActionarray().size(); i++) {
			CategoryVO cat = currentCategory.getActionarray().get(i);
			if (cat.getIsHidden() == 0) {
				tolist.add(cat);
			} else {
				cat.getIsHidden();
			}
		}
		return tolist;
	}

}
