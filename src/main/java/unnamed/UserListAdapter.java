/*
 * Binds a list of UserListRow items to rows that show each user's name and a Glide-loaded profile
 * picture, and marks selected rows. getView reuses row views through a UserViewHolder kept in the
 * view tag. A row gets the selected background and its select layout only when it is selected and
 * has a user id. The first row is padded down by the search layout height.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.UserListRow;
import com.cysaro.mondelez.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserListAdapter extends ObjectArrayAdapter {

    private Context       context2;
    public List<UserListRow> users;
    private int                layoutId;
    public ObservableStore<String>  itemTags;
    private int searchLayoutHeight;
     ImageLoaderManager cache;
    

    final class UserViewHolder {
        public RelativeLayout selectLayout;
        public ImageView      image;
        public RelativeLayout container;
        public TextView name;
    }
    /**
     * Filled in the constructor with one empty string per starting row, keyed by index; rows added
     * later get no entry here.
     */
    public Map<Integer, String> selections;
    
    @Override
    public Object getItem(final int position) {
        return users.get(position);
    }

    public UserListAdapter(final Context     ctx,
                           final List<UserListRow> itemList,final int searchLayoutHeight) {

        super(ctx, itemList);
        users        = itemList;
        context2      = ctx;
        layoutId     = R.layout.all_user_list_item;
        this.searchLayoutHeight = searchLayoutHeight;
        cache = new ImageLoaderManager(ctx);
        selections = new HashMap<Integer, String>();
        itemTags = new ObservableStore<String>();

        for (int i = 0; i < itemList.size(); i++) {
            selections.put(i, "");
        }
    }

    @Override
    public int getCount() {
        return users.size();
       
    }

    @Override
    public long getItemId(final int position) {
        // Ids come from UserListRow.hashCode, so they are only as stable and distinct as that
        // method makes them.
        return users.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        UserViewHolder holder;

        if (view == null) {

            LayoutInflater inflater = (LayoutInflater) context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against parent without attaching, so the list attaches the row itself and
            // the root's layout params from the XML still apply.
            view = inflater.inflate(layoutId, parent, false);

            holder = new UserViewHolder();

            holder.name = (TextView) view.findViewById(R.id.auli_username_tv);
            holder.image = (ImageView) view.findViewById(R.id.auli_profile_thumb_iv);
            holder.selectLayout = (RelativeLayout) view.findViewById(R.id.auli_select_unselect_lay);
            holder.container = (RelativeLayout) view.findViewById(R.id.containerLayout);
            view.setTag(holder);

        } else {

            holder = (UserViewHolder) view.getTag();
        }
        // A NullPointerException while reading the selection is logged, and the row keeps whatever
        // background and select layout a recycled view already had.
        try{
        if (users.get(position).getIsSelected()
                && users.get(position).getUserId() != null) {

            view.setBackgroundColor(view.getResources().getColor(R.color.list_selected_bg));

            holder.selectLayout.setVisibility(View.VISIBLE);

        } else {

            holder.selectLayout.setVisibility(View.GONE);

            view.setBackgroundColor(Color.WHITE);
        }}catch(NullPointerException e){
        	AppUtils.logException(e, "", "");
        }
        holder.name.setText(users.get(position).getUserName());
        holder.name.setTypeface(ListActivity.lightFont);

        Glide.with(context2).load(users.get(position).getProfilePicUrl())
		.placeholder(R.drawable.default_profile).into(holder.image);
       
        // Only the first row is pushed down, by searchLayoutHeight minus
        // AppUtils.scaleByDensity(context2, 9); every other row resets to zero padding, which a
        // recycled former first row needs.
        if(position == 0){
            holder.name.setPadding(0,searchLayoutHeight-AppUtils.scaleByDensity(context2, 9) , 0, 0);
            holder.container.setPadding(0,searchLayoutHeight-AppUtils.scaleByDensity(context2, 9) , 0, 0);
        }
        else{
            holder.name.setPadding(0, 0, 0, 0);
            holder.container.setPadding(0, 0, 0, 0);
        }

        return view;
    }

}
