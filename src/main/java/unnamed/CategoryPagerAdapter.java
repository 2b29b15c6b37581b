/*
 * Splits a list of categories into pages for a ViewPager, where each page is a
 * CategoryGridFragment showing one slice of the list. The constructor sizes a grid from the screen
 * size minus the top bar and from the cell size, which fixes itemsPerPage and pageCount once.
 * getItem then turns a page position into a start index and an item count. It passes these in the
 * fragment's arguments along with the whole list. A null list yields one page of one item.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;

public final class CategoryPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<CategoryVO> categories;
	private Resources resources;
	/**
	 * Set once in the constructor; getItem multiplies it by the page position to get the first
	 * index of that page.
	 */
	private int itemsPerPage = 0;
	public int pageCount = 0;
	String catListType = "";
	boolean fromFavoriteApps;
	private Context context;
	float density;
	private int screenWidth;
	private int screenHeight;
	ArrayList<Integer> gridSize;
	private int topBarHeight;

	
	public CategoryPagerAdapter(Context cont,FragmentManager fragmentManager,
			ArrayList<CategoryVO> array,Resources res,
			String catListType, boolean bool, int height) {
		super(fragmentManager);
		this.categories = array;
		this.resources=res;
		this.context = cont;
		this.catListType = catListType;
		this.fromFavoriteApps = bool;
		this.topBarHeight = height;
		if(this.categories == null){
			this.itemsPerPage = 1;
			this.pageCount = 1;
		} else {
		int totalCategory = this.categories.size();
		// The context must be an Activity, or this cast throws ClassCastException; the height has
		// topBarHeight taken off so the pages fit below the bar.
		this.screenWidth=((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		this.screenHeight=((Activity)context).getWindowManager().getDefaultDisplay().getHeight()-this.topBarHeight;
		this.density = cont.getResources().getDisplayMetrics().density;
		int numRows;
		if(AppUtils.getDensityBucket(context).equals("xhdpi") || this.catListType.equalsIgnoreCase("tile")) {
			numRows = resources.getInteger(R.integer.num_rows_for_large_device);
		} else {
			numRows = resources.getInteger(R.integer.num_rows_for_medium_device);
		}
		int numCols;
		if(this.catListType.equalsIgnoreCase("tile")){
			numCols=resources.getInteger(R.integer.num_cols_for_tile);
		} else{
			numCols=resources.getInteger(R.integer.num_cols_for_grid);
		}
		int cellSizeInDP;
		// Cells are 180 dp on tablets and 120 dp otherwise, converted to pixels by density; for
		// example, 120 dp at density 2.0 gives 240 px.
		if(cont.getResources().getBoolean(R.bool.isTablet)){
			cellSizeInDP = 180;
		} else{
			cellSizeInDP = 120;
		}
		int cellWidth = (int)(density * cellSizeInDP);
		int cellHeight = (int)(density * cellSizeInDP);
		this.gridSize = AppUtils.calculateGridLayout(this.screenWidth, this.screenHeight,cellWidth,cellHeight);
	
		// The product of the first two values from calculateGridLayout is how many cells fit on
		// one page.
		int perPageLimit = gridSize.get(0)*gridSize.get(1);
			this.itemsPerPage = perPageLimit;
			// The page count is the ceiling of total over per-page: 10 categories at 4 per page
			// gives 10 / 4 = 2 with remainder 2, so 3 pages.
			this.pageCount = totalCategory / perPageLimit;
			if(totalCategory % perPageLimit != 0) {
				this.pageCount++;
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Create a bundle with the starting image index.
		Bundle b = new Bundle();
		b.putInt("firstImage", itemsPerPage * position);
		int imageCount = itemsPerPage;
		// Only the last page can hold fewer items. With 10 categories at 4 per page, page 2 gets
		// firstImage 8 and imageCount 10 % 4 = 2. With 8 categories the remainder is 0, so the
		// last page keeps 4.
		if (position == pageCount - 1 && this.categories != null) {
			int remaining = this.categories.size() % itemsPerPage;
			if (remaining > 0)
				imageCount = remaining;
		}
		b.putInt("imageCount", imageCount);
		b.putString("catListType", catListType);
		b.putBoolean("fromFavoriteApps", fromFavoriteApps);
		// Every page gets the whole list; each fragment uses firstImage and imageCount to pick its
		// slice.
		b.putSerializable("topicList", categories);
		b.putInt("topBarHeight", topBarHeight);
		CategoryGridFragment categoryGridFragment = new CategoryGridFragment();
		categoryGridFragment.setArguments(b);
		return categoryGridFragment;
	}

	@Override
	public int getCount() {
		return this.pageCount;
	}

}
