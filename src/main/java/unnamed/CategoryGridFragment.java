/*
 * Shows one page of a paged topic grid. onCreate reads the page arguments and works out how many
 * rows and columns fit the screen, which gives the page size and an aligned start index.
 * onCreateView inflates a GridView but only attaches its adapter after the first layout pass, once
 * the grid's measured width and height exist. The fromFavorites flag picks FavoriteAppsAdapter or
 * CategoryGridAdapter, and both receive the same page size, start index and measured height.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;

/**
 * One page of the topic grid in the landing screen.
 */
public final class CategoryGridFragment extends Fragment {

    int pageNumber;
    ArrayList<CategoryVO> topics;
    ArrayList<Integer> gridDimensions;
    int columnCount;
    int imageWidth;
    int imageHeight;
    int rowCount;
    int screenWidth;
    int availableHeight;
    int topBarHeight;
    int firstTopicIndex = 0;
    /**
     * Rows times columns, set near the end of onCreate; the -1 start value only holds before
     * onCreate has run.
     */
    int pageSize = -1;
    float density;
    String listType = "";
    boolean fromFavorites;

    @SuppressWarnings("unchecked")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        pageNumber = args != null ? args.getInt("num") : 0;
        // Without arguments the type falls back to "grid". "tile", in any case, selects tile
        // resources, a wider side margin and keeps the grid's default spacing.
        listType = args != null ? args.getString("catListType") : "grid";
        topBarHeight = args != null ? args.getInt("topBarHeight") : 0;
        if (args != null) {
            topics = (ArrayList<CategoryVO>) args.getSerializable("topicList");
            firstTopicIndex = args.getInt("firstImage");
            fromFavorites = args.getBoolean("fromFavoriteApps");
        }

        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Height left for the grid is the display height minus the top bar height the caller
        // passes in.
        availableHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() - topBarHeight;
        density = getActivity().getResources().getDisplayMetrics().density;

        rowCount = 3;

        if (AppUtils.getDensityBucket(getActivity()).equals("xhdpi") || listType.equalsIgnoreCase("tile")) {
            rowCount = getResources().getInteger(R.integer.num_rows_for_large_device);
        } else {
            rowCount = getResources().getInteger(R.integer.num_rows_for_medium_device);
        }


        if (listType.equalsIgnoreCase("tile")) {
            columnCount = getResources().getInteger(R.integer.num_cols_for_tile);
        } else {
            columnCount = getResources().getInteger(R.integer.num_cols_for_grid);
        }

        // Target cell size is 180 dp on tablets and 120 dp otherwise, converted with the display
        // density; a phone at density 2.0 gets 240 × 240 px cells.
        if (getActivity().getResources().getBoolean(R.bool.isTablet)) {
            imageWidth = (int) (180 * density);
            imageHeight = (int) (180 * density);
        } else {
            imageWidth = (int) (120 * density);
            imageHeight = (int) (120 * density);
        }


        // calculateGridLayout returns rows at index 0 and columns at index 1 for the given space
        // and cell size, and these decide the final counts and the page size.
        gridDimensions = AppUtils.calculateGridLayout(screenWidth, availableHeight, imageWidth, imageHeight);
        rowCount = gridDimensions.get(0);
        columnCount = gridDimensions.get(1);


        // With 3 rows and 4 columns the page holds 12, and the alignment below rounds a start
        // index of 14 down to 12 by integer division.
        pageSize = rowCount * columnCount;

        // Align the first topic to the start of its page
        firstTopicIndex = firstTopicIndex / pageSize * pageSize;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gridview, container, false);
        final GridView gridview = (GridView) view.findViewById(R.id.gridView);
        gridview.setNumColumns(columnCount);


        ViewTreeObserver vto = gridview.getViewTreeObserver();
        // The grid's size is known only after layout, so the column width (grid width minus a
        // density-scaled margin of 20, or 30 for tiles, split evenly over the columns) and the
        // adapter's height argument are computed here.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                try {
                    if (listType.equalsIgnoreCase("tile")) {
                        gridview.setColumnWidth((gridview.getWidth() - AppUtils.scaleByDensity(getActivity(), 30)) / columnCount);
                    } else {
                        gridview.setColumnWidth((gridview.getWidth() - AppUtils.scaleByDensity(getActivity(), 20)) / columnCount);
                        gridview.setHorizontalSpacing(0);
                        gridview.setVerticalSpacing(0);
                    }
                    if (fromFavorites)
                        gridview.setAdapter(new FavoriteAppsAdapter(getActivity(), topics, firstTopicIndex, pageSize, gridview.getHeight(), listType, rowCount, columnCount, topBarHeight));
                    else
                        gridview.setAdapter(new CategoryGridAdapter(getActivity(), topics, firstTopicIndex, pageSize, gridview.getHeight(), listType, rowCount, columnCount, topBarHeight));

                    // Removal follows the adapter assignment, so if any earlier step throws, the
                    // listener stays registered and the whole setup runs again on the next layout
                    // pass.
                    gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (Exception e) {
                }
            }
        });

        return view;
    }


}
