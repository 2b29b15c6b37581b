/*
 * Shows one page of categories as grid or tile cells, where a tap toggles an item's favorite flag
 * and non-favorites are dimmed. The constructor copies the items and merges in favorite choices
 * still pending in AppState.categoriesFavorite. It then points that shared field at its own copy
 * list, so the adapter and AppState hold the same objects. Cell sizes come from the display size,
 * the density bucket, the tablet flag and the row and column counts given. getCount and getItem
 * translate page positions through imageOffset. A tap updates the flag in both lists and calls
 * notifyDataSetChanged to redraw the alpha.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;

/**
 * Adapter for category items in a grid or tile layout; a click toggles the favorite flag.
 *
 */
public final class FavoriteAppsAdapter extends BaseAdapter {

	/**
	 * imageOffset is the index in categories of this page's first cell, imageCount is the page
	 * size, and totalCount is the size of the list passed in.
	 */
	private int imageOffset = 0, imageCount = -1, totalCount = 0;
	private ArrayList<CategoryVO> categories;
	private Context activity;
	/**
	 * One holder field is shared by all getView calls and reassigned on each, so it only describes
	 * the view currently being bound.
	 */
	GridViewHolder holder = null;
	private int rowHeight = 0, maxRows = 3;
	private int numRows,numCols;
	int tileWidth = 0;
	Typeface condensedFont , regularFont;
	float density = 0, scaleFactor = 0, spacing = 0;
	int tileHeight = 0, columns;
	private int topBarHeight;
	String listType = "";
	RelativeLayout.LayoutParams itemParams;
	private int screenWidth;
	private int cellHeight;

	@Override
	public Object getItem(int position) {
		return categories.get(imageOffset + position);
	}

	public FavoriteAppsAdapter(Activity activity, ArrayList<CategoryVO> apps,
			int offset, int rows, int rowHeight, String listType,int numberOfRows,int numberOfColumns,int topbarHeight) {

		this.activity = activity;
		imageOffset = offset;
		imageCount = rows;
		totalCount = apps == null ? 0 : apps.size();
		this.rowHeight = rowHeight;
		this.numRows = numberOfRows;
		numCols = numberOfColumns;
		topBarHeight = topbarHeight;
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Each cell gets an equal share of the display height left after topBarHeight and
		// AppUtils.scaleByDensity(activity, 30); if that returns 90, a 1920-pixel display with
		// topBarHeight 150 and 4 rows gives (1920 - 150 - 90) / 4 = 420.
		cellHeight = (activity.getWindowManager().getDefaultDisplay().getHeight()-topBarHeight - AppUtils.scaleByDensity(this.activity, 30)) / numRows;

		DatabaseHelper.getInstance(this.activity);

		
		// Items are cloned, so favorite toggles change the copies and not the caller's objects. An
		// item that fails to clone is left out, which shifts later indexes. A copy keeps the
		// choice still pending for its app, so a rebuilt grid shows and submits it.
		categories = new ArrayList<CategoryVO>(apps.size());

		for (CategoryVO category : apps) {
			try {
				CategoryVO copy = (CategoryVO) category.clone();
				for (CategoryVO pending : AppState.getInstance().categoriesFavorite) {
					if (pending.getCategoryId().equals(copy.getCategoryId())) {
						copy.setMyFavorite(pending.getMyFavorite());
					}
				}
				categories.add(copy);
			} catch (CloneNotSupportedException e) {
				AppUtils.logException(e, "", "");
			}
		}
		// From here the shared AppState list is this adapter's own list, which the click listener
		// relies on when it updates both lists by the same index.
		AppState.getInstance().categoriesFavorite = categories;

		condensedFont = Typeface.createFromAsset(this.activity.getAssets(),
				"roboto_condensed_light.ttf");
		regularFont = Typeface.createFromAsset(this.activity.getAssets(),
				"roboto_regular.ttf");
		density = this.activity.getResources().getDisplayMetrics().density;

		this.listType = listType;

		// Tile sizes are set, in dp scaled by density, only for the xhdpi, mdpi and hdpi buckets;
		// any other bucket leaves them at 0. On xhdpi with density 2.0 a tile is 380 by 206
		// pixels.
		if (listType.equalsIgnoreCase("tile")) {

			if (AppUtils.getDensityBucket(this.activity).equals("xhdpi")) {
				tileWidth = (int) (190 * density);
				tileHeight = (int) (103 * density);
			}

			if (AppUtils.getDensityBucket(this.activity).equals("mdpi")) {
				tileWidth = (int) (160 * density);
				tileHeight = (int) (82 * density);
			}

			if (AppUtils.getDensityBucket(this.activity).equals("hdpi")) {
				tileWidth = (int) (160 * density);
				tileHeight = (int) (82 * density);
			}

			columns = this.activity.getResources().getInteger(R.integer.num_cols_for_tile);
		} else {

			// Non-tile cells are square icons, 96 dp on tablets and 64 dp otherwise, with the
			// column count taken from the constructor argument.
			boolean isTablet =  this.activity.getResources().getBoolean(R.bool.isTablet);
			if (isTablet) {
				
				tileWidth = (int) (96 * density);
				tileHeight = (int) (96 * density);
				columns = this.numCols;
			} else {
				tileWidth = (int) (64 * density);
				tileHeight = (int) (64 * density);
				columns = this.numCols;
			}
			
			
		}

		// maxRows comes from a resource for xhdpi devices or tile layouts, and otherwise from the
		// row count passed in.
		if(  AppUtils.getDensityBucket(this.activity).equals("xhdpi") || listType.equalsIgnoreCase("tile"))
			maxRows = this.activity.getResources().getInteger(R.integer.num_rows_for_large_device);
		else maxRows = this.numRows;
		itemParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
	

	@Override
	public int getCount() {

		int imgCount = imageCount;

		// The last page may be short: with imageOffset 12, imageCount 12 and 20 items, the count
		// is 20 - 12 = 8.
		if ((imageOffset + imageCount) >= totalCount) {
			imgCount = totalCount - imageOffset;
		}

		return imgCount;
	}

	@Override
	public long getItemId(int position) {
		return imageOffset + position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		int count = categories.size();
		
		AppUtils.logMessage("e", "Favorite apps:",String.valueOf(count));
		
		CategoryVO data2 = null;
		int position2;
		if (view == null) {
			int layout = 0;
			if (listType.equalsIgnoreCase("tile")) {
				layout = R.layout.tileimagelayout;
			} else {
				layout = R.layout.gridimagelayout;
			}
			view = ((Activity) activity).getLayoutInflater().inflate(
					 layout, null);
			holder = new GridViewHolder();

			holder.gridImage = (ImageView) view.findViewById(R.id.gridimage);
			holder.horDivider = (ImageView) view.findViewById(R.id.imgHorDivider);
			holder.verDivider = (ImageView) view.findViewById(R.id.imgVerDivider);
			holder.categoryName = (TextView) view.findViewById(R.id.catname);
			holder.imageLayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
			holder.newCategorySection  = (RelativeLayout) view.findViewById(R.id.newCategorySection);
			holder.newContentIcon = (ImageView) view.findViewById(R.id.imgNewContent);
			holder.gridItemContainer = (RelativeLayout) view.findViewById(R.id.gridItemContainer);
			holder.transparentOverlay = (RelativeLayout) view.findViewById(R.id.transparent_overlay);
			holder.gridItemContainer.getLayoutParams().height = cellHeight;
			holder.transparentOverlay.getLayoutParams().height = cellHeight;
		
			holder.gridImage.getLayoutParams().width = tileWidth;
			holder.gridImage.getLayoutParams().height = tileHeight;
			holder.categoryName.setTypeface(condensedFont);
			
		} else {

			holder = (GridViewHolder) view.getTag();
		}
		if (holder != null) {
			// The page position becomes a list index, clamped into the list's range so a stale
			// position still reads a real item.
			position2 = position + imageOffset;
			if (position2 < 0)
				position2 = 0;
			if (position2 >= count)
				position2 = count - 1;

			data2 = categories.get(position2);
			holder.gridImage.setAdjustViewBounds(true);
			holder.gridImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.categoryName.setText(AppUtils.decodeUnicodeEscapes(data2.getName()));
			
			Glide.with(activity)
						.load(data2.getImageUrl())
						.placeholder(R.drawable.categoryimage)
						.into(holder.gridImage);

			if (data2 != null) {
				if (!data2.isSeen() && data2.isNewCategory()) {
					holder.newCategorySection.setVisibility(View.VISIBLE);
				} else {
					holder.newCategorySection.setVisibility(View.GONE);
				}

				if (!data2.isSeen() && data2.isNewCatContent()) {

					holder.newContentIcon.setVisibility(View.VISIBLE);
				} else {
					holder.newContentIcon.setVisibility(View.GONE);
				}
				
				// A favorite value of 1 shows the cell fully opaque and 0 dims it to 0.3; any
				// other value keeps the alpha a recycled view already had.
				if(data2.getMyFavorite() == 1){
					AppUtils.logMessage("e", "getting Favoriter:",data2.getCategoryId());
					holder.gridItemContainer.setAlpha((float) 1.0);
				}else if(data2.getMyFavorite() == 0){
					holder.gridItemContainer.setAlpha((float)0.3);
				}
			}

			if (listType
					.equalsIgnoreCase("grid")) {
				// In grid mode, horizontal dividers show only on cells above the last row, and
				// horizontalDivPosition is the last row's index. For 10 cells in 4 columns it is 9
				// / 4 = 2, so cells 0 to 7 show a divider and cells 8 and 9 do not. With 6 cells
				// it is 1, which gives 4 dividers, and with 4 or fewer cells none show.
				int horizontalDivPosition = (getCount() - 1)
						/ columns;

				int horizontalDivCount = columns;

				if (horizontalDivPosition > 1) {

					horizontalDivCount = horizontalDivPosition * columns;

				} else if (horizontalDivPosition == 0
						&& getCount() <= columns) {

					horizontalDivCount = 0;
				} else if (horizontalDivPosition <= 1
						&& getCount() > columns) {
					horizontalDivCount = columns * 1;
				}

				if (horizontalDivCount <= position) {

					holder.horDivider.setVisibility(View.GONE);
				} else {
					holder.horDivider.setVisibility(View.VISIBLE);
				}
				// The vertical divider is hidden on the last column, found from the page position
				// and not the list index.
				if ((position + 1) % columns == 0) {

					holder.verDivider.setVisibility(View.GONE);
				} else {
					holder.verDivider.setVisibility(View.VISIBLE);
				}

				holder.categoryName.setTypeface(condensedFont);

			} else {
				holder.categoryName.setTypeface(regularFont);
			}
		}
		// The tag is set on every bind, which also stores the holder of a newly inflated view.
		view.setTag(holder);
		final CategoryVO data = data2;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped item is found by category id, not by position, and the first match
				// has its flag flipped: 1 becomes 0 and any other value becomes 1. The same index
				// in the shared AppState list gets the same value, which is the same object while
				// that list is still this adapter's list.
				for(int i = 0;i<categories.size();i++){
					CategoryVO catvo = categories.get(i);
					if(catvo.getCategoryId().equals(data.getCategoryId())){
						if(catvo.getMyFavorite() == 1){
							catvo.setMyFavorite(0);
							AppState.getInstance().categoriesFavorite.get(i).setMyFavorite(0);
						}else{
							catvo.setMyFavorite(1);
							AppState.getInstance().categoriesFavorite.get(i).setMyFavorite(1);
						}
						break;
					}
				}
				// Rebinding redraws the cells so the new alpha shows.
				FavoriteAppsAdapter.this.notifyDataSetChanged();
			}
		});
		return view;
	}

	final class GridViewHolder {

		ImageView gridImage;
		ImageView horDivider, verDivider;
		TextView categoryName;
		RelativeLayout imageLayout;
		RelativeLayout newCategorySection;
		RelativeLayout gridItemContainer;
		RelativeLayout transparentOverlay;
		ImageView newContentIcon;

	}

}
