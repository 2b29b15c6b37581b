/*
 * Adapter that shows one page of a category list as grid or tile cells. The constructor fixes cell
 * and image sizes from the screen, density bucket and list type, and getCount and getItem map
 * adapter positions onto a window starting at imageOffset. getView fills each cell, toggles badges
 * and dividers, and attaches handlers: a tap opens the screen for the category's type, clears its
 * new flags and saves them through DBManager, and a long press opens the category found by id in
 * AppState's full list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;

public  final class CategoryGridAdapter extends BaseAdapter implements View.OnClickListener {

	private Context				context;

	private ArrayList<CategoryVO>	categories;
	private Activity			activity;
	/**
	 * imageOffset and imageCount select the page: adapter position p maps to categories index
	 * imageOffset + p, and at most imageCount cells are shown.
	 */
	private int					imageOffset		= 0;
	private int					imageCount		= -1;
	/**
	 * Snapshot of the list size taken in the constructor; getCount relies on it, while getView
	 * reads the live categories.size().
	 */
	private int					listSize		= 0;
	private int					rowHeight		= 0;
	private int					visibleRows		= 3;
	private int					numRows, numCols;
	private int					topBarHeight;
	private int					cellHeight;
	private int					screenWidth;
	Typeface					lightTypeface;
	Typeface					regularTypeface;
	int							imageWidth		= 0;
	float						density			= 0;
	float						spareScale		= 0;
	float						spareRatio		= 0;
	int							imageHeight		= 0;
	int							columnCount;

	String						listType		= "";
	RelativeLayout.LayoutParams	layoutParams;

	public CategoryGridAdapter(Activity activity, ArrayList<CategoryVO> data, int offset, int countImageShow, int rowHeight, String listType, int rows, int cols, int topBarHeight) {

		this.categories = data;
		this.context = activity;
		this.activity = activity;
		this.imageOffset = offset;
		this.imageCount = countImageShow;
		this.listSize = data != null ? data.size() : 0;
		this.rowHeight = rowHeight;
		this.numRows = rows;
		this.numCols = cols;
		this.topBarHeight = topBarHeight;

		this.screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Each cell gets an equal share of the display height left after the top bar and a
		// density-scaled margin of 30; a 1920 px display, a 200 px bar and a scaled margin of 90
		// give (1920 - 200 - 90) / 3 = 543 with three rows. A rows value of 0 throws
		// ArithmeticException.
		this.cellHeight = (activity.getWindowManager().getDefaultDisplay().getHeight() - topBarHeight - AppUtils.scaleByDensity(context, 30)) / numRows;

		lightTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_condensed_light.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");

		density = context.getResources().getDisplayMetrics().density;

		this.listType = listType;
		// Tile images take their dp size from the density bucket; buckets other than xhdpi, mdpi
		// and hdpi leave imageWidth and imageHeight at 0. The tile column count comes from a
		// resource, not from cols.
		if (this.listType.equalsIgnoreCase("tile")) {
			if (AppUtils.getDensityBucket(context).equals("xhdpi")) {
				imageWidth = (int) (190 * density);
				imageHeight = (int) (103 * density);
			}

			if (AppUtils.getDensityBucket(context).equals("mdpi")) {
				imageWidth = (int) (160 * density);
				imageHeight = (int) (82 * density);
			}

			if (AppUtils.getDensityBucket(context).equals("hdpi")) {
				imageWidth = (int) (160 * density);
				imageHeight = (int) (82 * density);
			}

			columnCount = context.getResources().getInteger(R.integer.num_cols_for_tile);
		} else {
			if (context.getResources().getBoolean(R.bool.isTablet)) {

				//bigger grid items for tablets
				imageWidth = (int) (96 * density);
				imageHeight = (int) (96 * density);
				columnCount = cols;
			} else {
				imageWidth = (int) (64 * density);
				imageHeight = (int) (64 * density);
				columnCount = cols;
			}
		}

		if (AppUtils.getDensityBucket(context).equals("xhdpi") || this.listType.equalsIgnoreCase("tile")) {
			visibleRows = context.getResources().getInteger(R.integer.num_rows_for_large_device);
		} else {
			visibleRows = rows;
		}

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Returns imageCount unless the window runs past the list end, in which case it returns what
	 * remains: with listSize 10, imageOffset 8 and imageCount 4, 8 + 4 >= 10, so the count is 10 -
	 * 8 = 2.
	 */
	public final int getCount() {
		int count = imageCount;
		if (imageOffset + imageCount >= listSize)
			count = listSize - imageOffset;
		return count;
	}

	/**
	 * Positions are relative to the page, so the item comes from index imageOffset + position.
	 */
	public final Object getItem(int position) {
		return categories.get(imageOffset + position);
	}

	public final long getItemId(int position) {
		return imageOffset + position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final int numTopics = categories.size();
		CategoryVO category = null;

		// A new cell is inflated from the tile or grid layout, and its child views are cached in a
		// ViewHolder with cell height and image size applied once. Recycled views reuse the holder
		// stored as their tag.
		if (convertView == null) {
			int view = R.layout.gridimagelayout;

			if (this.listType.equalsIgnoreCase("tile")) {
				view = R.layout.tileimagelayout;
			}

			convertView = ((Activity) context).getLayoutInflater().inflate(view, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gridimage);
			viewHolder.horDivider = (ImageView) convertView.findViewById(R.id.imgHorDivider);
			viewHolder.verDivider = (ImageView) convertView.findViewById(R.id.imgVerDivider);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.catname);
			viewHolder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
			viewHolder.newCategorySection = (RelativeLayout) convertView.findViewById(R.id.newCategorySection);
			viewHolder.newContentIcon = (ImageView) convertView.findViewById(R.id.imgNewContent);
			viewHolder.gridItemContainer = (RelativeLayout) convertView.findViewById(R.id.gridItemContainer);

			viewHolder.gridItemContainer.getLayoutParams().height = cellHeight;

			viewHolder.imageView.getLayoutParams().width = imageWidth;
			viewHolder.imageView.getLayoutParams().height = imageHeight;

			viewHolder.nameText.setTypeface(lightTypeface);

			if (context.getResources().getBoolean(R.bool.isTablet)) {
				viewHolder.nameText.setTextSize(20.0f);
			}
		} else {
			// Get the ViewHolder back to get fast access to the TextView
			// and the ImageView.
			viewHolder = (ViewHolder) convertView.getTag();

		}

		// The absolute index is clamped into 0..size-1, so a page running past the list shows the
		// last category instead of throwing.
		int currentPosition = position + imageOffset;
		if (currentPosition >= numTopics) {
			currentPosition = numTopics - 1;
		}
		if (currentPosition < 0) {
			currentPosition = 0;
		}

		if (viewHolder != null) {
			// An empty list gets a blank CategoryVO so the bindings below still have an object to
			// read.
			if (categories.size() > 0) {
				category = categories.get(currentPosition);
			} else {
				category = new CategoryVO();
			}

			viewHolder.imageView.setAdjustViewBounds(true);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			viewHolder.nameText.setText(AppUtils.decodeUnicodeEscapes(category.getName()));

			// Online, Glide loads the image URL with the default category drawable as placeholder.
			// Offline, a non-empty URL loads without a placeholder, a null or empty one falls back
			// to the placeholder, and any exception is swallowed.
			if (AppUtils.isOnline(context)) {
				new ImageLoader(context);
				Glide.with(context).load(category.getImageUrl()).placeholder(R.drawable.categoryimage).into(viewHolder.imageView);
			} else {
				try {
					String urlStr = category.getImageUrl();
					if (urlStr != null && !urlStr.isEmpty()) {

						Glide.with(context).load(urlStr).into(viewHolder.imageView);
					} else {
						Glide.with(context).load(category.getImageUrl()).placeholder(R.drawable.categoryimage).into(viewHolder.imageView);
					}

				} catch (Exception e) {
				}

			}

			if (category != null) {
				if (!category.isSeen() && category.isNewCategory()) {
					viewHolder.newCategorySection.setVisibility(View.VISIBLE);
				} else {
					viewHolder.newCategorySection.setVisibility(View.GONE);
				}

				if (!category.isSeen() && category.isNewCatContent()) {
					viewHolder.newContentIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.newContentIcon.setVisibility(View.GONE);
				}
			}

			if (listType.equalsIgnoreCase("grid")) {
				// set horizontal divider
				int rows = (getCount() - 1) / columnCount;

				// rowEndItem ends up as the first position of the last row, and only cells before
				// it show a horizontal divider. 9 items in 3 columns give rows = 8 / 3 = 2 and
				// rowEndItem 6, so positions 0 to 5 show it; 5 items give rows 1 and rowEndItem 3;
				// 3 items or fewer give rowEndItem 0, hiding it everywhere.
				int rowEndItem = columnCount;
				if (rows > 1) {
					rowEndItem = rows * columnCount;
				} else if (rows == 0 && getCount() <= columnCount) {
					rowEndItem = 0;
				} else if (rows <= 1 && getCount() > columnCount) {
					rowEndItem = 1 * columnCount;
				}

				if (rowEndItem <= position) {
					viewHolder.horDivider.setVisibility(View.GONE);
				} else {
					viewHolder.horDivider.setVisibility(View.VISIBLE);
				}

				// set vertical divider
				if ((position + 1) % columnCount == 0) {
					// Cells in the last column, where position + 1 is a multiple of columnCount,
					// hide the vertical divider; with 3 columns those are positions 2, 5 and 8.
					viewHolder.verDivider.setVisibility(View.GONE);
				} else {
					viewHolder.verDivider.setVisibility(View.VISIBLE);
				}

				viewHolder.nameText.setTypeface(lightTypeface);
			} else
				viewHolder.nameText.setTypeface(regularTypeface);
		}
		convertView.setTag(viewHolder);

		final CategoryVO data = category;
		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(android.view.View v) {
				CategoryVO dt = null;

				// The long press looks the category up by id in AppState's full list and opens
				// that entry; with no match, null is passed to openCategoryScreen.
				ArrayList<CategoryVO> categoriesAll = AppState.getInstance().categoriesAll;
				for (int i = 0; i < categoriesAll.size(); i++) {
					if (categoriesAll.get(i).getCategoryId().equals(data.getCategoryId())) {
						dt = categoriesAll.get(i);
						break;
					}
				}

				AppUtils.openCategoryScreen(dt, context);

				return true;
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				AppState.getInstance().isPlaying = false;
				AppState.getInstance().isPaused = false;
				boolean needToUpdateCategory = false;
				if (data != null) {

					// Only a category still flagged as new or as having new content triggers the
					// write-back further down; the flags are cleared and it is marked seen before
					// any screen opens.
					if (data.isNewCategory() || data.isNewCatContent()) {
						needToUpdateCategory = true;
						data.setNewCategory(false);
						data.setNewCatContent(false);
						data.setSeen(true);
					}

					Intent inte = null;

					// Action buttons choose their screen from the description. webview and
					// localview use the web view activity (localview also sets isLocalView),
					// folderview opens a dialog-themed category activity, and nativeview opens the
					// native connector with the designation as scheme URL. Any other description
					// shows a toast and starts nothing.
					if (data.getType().equals("action_button")) {

						boolean unknownType = true;
						inte = new Intent(context, ActionButtonWebview.class);
						inte.putExtra("title", AppUtils.decodeUnicodeEscapes(data.getName()));
						inte.putExtra("url", data.getDesignation());
						inte.putExtra("isOpenInBrowser", false);

						AppUtils.logMessage("d", "Action Button Type:", data.getDescription());

						if (data.getDescription().equalsIgnoreCase("webview")) {
							unknownType = false;
							inte.putExtra("catId", data.getCategoryId());
						} else if (data.getDescription().equalsIgnoreCase("localview")) {
							unknownType = false;
							inte.putExtra("isLocalView", true);
							inte.putExtra("catId", data.getCategoryId());
						} else if (data.getDescription().equalsIgnoreCase("folderview")) {
							unknownType = false;
							inte = new Intent(context, CategoryDialogThemeActivity.class);
							inte.putExtra("catname", AppUtils.decodeUnicodeEscapes(data.getName()));
							inte.putExtra("catid", data.getCategoryId());
						} else if (data.getDescription().equalsIgnoreCase("nativeview")) {
							unknownType = false;
							inte = new Intent(context, NativeAppConnect.class);
							inte.putExtra("catId", data.getCategoryId());
							inte.putExtra("schemeUrl", data.getDesignation());						
							inte.putExtra("dronaToNative", true);						
						}

						if (!unknownType) {
							activity.startActivity(inte);
							activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

							// For action buttons the category id is the last argument with "0"
							// before it; the category branch below swaps those two.
							AppUtils.startContentTask(context, "categoryAccessed", "", "GetCategoryContent.aspx", "0",
									data.getCategoryId());
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.unknown_type_on_homescreen), Toast.LENGTH_SHORT).show();
						}

					} else if (data.getType().equals("category")) {

						AppState.getInstance().userName = data.getName();
						inte = new Intent(context, ListActivity.class);
						inte.putExtra("categoryname", AppUtils.decodeUnicodeEscapes(data.getName()));
						inte.putExtra("categoryid", data.getCategoryId());
						inte.putExtra("categorydesc", AppUtils.decodeUnicodeEscapes(data.getDescription()));

						activity.startActivity(inte);
						activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

						AppUtils.startContentTask(context, "categoryAccessed", "", "GetCategoryContent.aspx", data.getCategoryId(), "0");
					}

					if (needToUpdateCategory) {
						// The stored category list is patched in place at the matching index, set
						// on AppState's metaInfo and saved, and then the grid redraws; with no
						// match nothing is saved.
						ArrayList<CategoryVO> tmpCategoryarray = DBManager.getInstance().getMetaData().getCategoryarray();
						int index = AppUtils.indexOfCategory(tmpCategoryarray, data);
						if (index != -1) {
							tmpCategoryarray.remove(index);
							tmpCategoryarray.add(index, data);

							AppState.getInstance().metaInfo.setCategoryarray(tmpCategoryarray);
							DBManager.getInstance().saveMetaData(AppState.getInstance().metaInfo);

							CategoryGridAdapter.this.notifyDataSetChanged();
						}
					}

					try {
						// Every category in this adapter's list still flagged new is then cleared
						// and marked seen in memory only, so one tap removes all new-category
						// badges; exceptions here are swallowed.
						for (int ii = 0; ii < categories.size(); ii++) {
							if (categories.get(ii).isNewCategory()) {
								categories.get(ii).setNewCategory(false);
								categories.get(ii).setSeen(true);
								categories.get(ii).setNewCatContent(false);
							}
						}

						CategoryGridAdapter.this.notifyDataSetChanged();

					} catch (Exception e) {
					}
				}
			}

		});
		return convertView;
	}

	final class ViewHolder {
		RelativeLayout	imageLayout;
		TextView		nameText;
		ImageView		imageView;
		ImageView		horDivider;
		ImageView		verDivider;
		RelativeLayout	newCategorySection;
		ImageView		newContentIcon;
		RelativeLayout	gridItemContainer;
	}

	public final void onClick(View v) {

	}

}
