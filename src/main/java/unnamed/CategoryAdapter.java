/*
 * Binds a list of CategoryVO items to rows of R.layout.category_list_item and turns a row tap into
 * navigation. Each row shows the item's decoded name and an image loaded with Glide. getView
 * reuses row views through a CategoryViewHolder kept in the view tag. It then attaches a click
 * listener that picks the target activity from the item's type and, for action buttons, from its
 * description. Every tap that starts an activity is followed by AppUtils.startContentTask
 * reporting a "categoryAccessed" event for the category.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;

/**
 * Adapter for category items.
 *
 */
public final class CategoryAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    /**
     * Backing list read by getCount, getItem and getView; it is the caller's own list, so changes
     * the caller makes show here after notifyDataSetChanged.
     */
    public ArrayList<CategoryVO> categories;
    /**
     * Filled in the constructor with the same item objects categories held then; later adds or
     * removals on categories do not change it, but edits to the shared items do.
     */
    public ArrayList<CategoryVO> categoryCopy;

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    public CategoryAdapter(final Context contxt, final ArrayList<CategoryVO> categoryList) {
        context   = contxt;
        categories = categoryList;
        inflater  = LayoutInflater.from(contxt);
        categoryCopy = new ArrayList<CategoryVO>();
        categoryCopy.addAll(categoryList);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot and not the item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final CategoryVO data;
        CategoryViewHolder holder;

        if (convertView == null) {
            holder = new CategoryViewHolder();
            // Inflated with a null parent, so the root layout params from the XML are not applied;
            // the holder goes into the tag so recycled rows skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.category_list_item, null);
            holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
            holder.categoryImage = (ImageView) convertView.findViewById(R.id.category_image);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        data = categories.get(position);

        holder.categoryImage.setAdjustViewBounds(true);
        holder.categoryImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        holder.categoryName.setText(AppUtils.decodeUnicodeEscapes(data.getName()));

        // A non-empty URL loads with the category placeholder; an empty URL is still handed to
        // Glide, but with no placeholder.
        if (!data.getImageUrl().isEmpty()) {
            Glide.with(context).load(data.getImageUrl())
                    .placeholder(R.drawable.categoryimage)
                    .into(holder.categoryImage);
        }
        else if (data.getImageUrl().isEmpty()) {
            Glide.with(context).load(data.getImageUrl()).into(holder.categoryImage);
        }
        else {
            Glide.with(context).load(data.getImageUrl())
                    .placeholder(R.drawable.categoryimage)
                    .into(holder.categoryImage);
        }
        // The listener captures this row's item through the final data variable, and every bind
        // sets a new listener, so a recycled row always acts on its current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                Intent intent = null;
                // error ends true only when the description matches one of the four kinds below;
                // with any other description it stays false, and the tap neither starts an
                // activity nor reports.
                boolean error = true;

                if (data.getType().equals("action_button")) {

                    error = false;
                    intent = new Intent(context, ActionButtonWebview.class);
                    intent.putExtra("title", AppUtils.decodeUnicodeEscapes(data.getName()));
                    intent.putExtra("url", data.getDesignation());
                    intent.putExtra("isOpenInBrowser", false);
                    AppUtils.logMessage("d", "Action Button Type:", data.getDescription());
                    if (data.getDescription().equalsIgnoreCase("webview")) {
                        error = true;

                        // Inside a folder, catId carries the folder's category id and
                        // folderCategoryId the item's own id; outside a folder only catId is set,
                        // to the item's id.
                        if (data.isInFolder()) {
                            intent.putExtra("catId", data.getFolderCatId());
                            intent.putExtra("folderCategoryId", data.getCategoryId());
                        } else {
                            intent.putExtra("catId", data.getCategoryId());
                        }
                    } else if (data.getDescription().equalsIgnoreCase("localview")) {
                        error = true;
                        intent.putExtra("isLocalView", true);

                        // Same id rule as the webview case, plus the isLocalView flag.
                        if (data.isInFolder()) {
                            intent.putExtra("catId", data.getFolderCatId());
                            intent.putExtra("folderCategoryId", data.getCategoryId());
                        } else {
                            intent.putExtra("catId", data.getCategoryId());
                        }
                    } else if (data.getDescription().equalsIgnoreCase("folderview")) {
                        error = true;

                        // folderview replaces the webview intent entirely, so the title, url and
                        // isOpenInBrowser extras set above are dropped.
                        intent = new Intent(context, CategoryDialogThemeActivity.class);
                        intent.putExtra("catname", AppUtils.decodeUnicodeEscapes(data.getName()));
                        intent.putExtra("catid", data.getCategoryId());

                    } else if (data.getDescription().equalsIgnoreCase("nativeview")) {

                        error = true;
                        // nativeview also replaces the intent; the designation, used above as the
                        // url, is passed here as schemeUrl.
                        intent = new Intent(context, NativeAppConnect.class);
                        intent.putExtra("catId", data.getCategoryId());
                        intent.putExtra("schemeUrl", data.getDesignation());
                        intent.putExtra("dronaToNative", true);
                    }


                    if (error) {
                        AppUtils.startActivitySafely(context, intent, false);

                        // Action buttons report with the category id as the last argument and "0"
                        // before it; the category branch below swaps these two.
                        AppUtils.startContentTask(context, "categoryAccessed", "", "GetCategoryContent.aspx", "0", data.getCategoryId());
                    }

                } else if (data.getType().equals("category")) {

                    // The raw, undecoded category name is stored in the shared AppState userName
                    // field before the list opens.
                    AppState.getInstance().userName = data.getName();


                    intent = new Intent(context, ListActivity.class);
                    intent.putExtra("categoryname", AppUtils.decodeUnicodeEscapes(data.getName()));
                    intent.putExtra("categoryid", data.getCategoryId());
                    intent.putExtra("categorydesc", AppUtils.decodeUnicodeEscapes(data.getDescription()));

                    AppUtils.startActivitySafely(context, intent, false);
                    AppUtils.startContentTask(context, "categoryAccessed", "", "GetCategoryContent.aspx", data.getCategoryId(), "0");
                }
            }
        });

        return convertView;
    }

    public final class CategoryViewHolder {

        TextView categoryName;
        ImageView categoryImage;
    }

}
