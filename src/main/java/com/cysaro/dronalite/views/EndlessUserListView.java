/*
 * ListView that asks for more user rows when it is scrolled to its end, and shows or hides the
 * search layout of UserListActivity by scroll direction. onScroll shows the loading footer, sets
 * loading and calls loadMoreListener. appendResults later adds the new rows to the
 * UserListAdapter, skips ones already there and clears loading. addLoadingFooter and
 * loadMoreListener must both be set before a filled list is scrolled, because onScroll uses
 * footerView and the listener. The public context field is never assigned here; it is used to load
 * the slide-in animation.
 */
package com.cysaro.dronalite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.vo.UserListRow;
import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import unnamed.ObjectArrayAdapter;
import unnamed.UserListAdapter;
import unnamed.AppUtils;

public class EndlessUserListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Called once per load request; the owner must set it.
     */
    public LoadMoreListener loadMoreListener;

    /**
     * First visible position seen at the last scroll-state change. The next change compares
     * against it to tell the direction.
     */
    private int lastFirstVisibleItem;

    /**
     * True from the load request in onScroll until appendResults finishes. It blocks repeat
     * requests.
     */
    public boolean loading;
    public Context context;

    private UserListAdapter adapter;

    private View footerView;
    GifImageView loadingGif;

    public EndlessUserListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public EndlessUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public EndlessUserListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    /**
     * Scroll listener
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // If we have an adapter with items:
        if (this.getAdapter() != null && this.getAdapter().getCount() != 0) {
            // Are we on the last item of the list?
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

            // For example, 10 as the first visible item plus 8 visible items, with 18 items in
            // total, means the end is showing. A load then starts unless one is pending.
            if (loadMore && !loading) {
                // The GONE check also keeps the footer from being added a second time while it is
                // shown.
                if (footerView.getVisibility() == View.GONE) {
                    footerView.setVisibility(View.VISIBLE);
                    addFooterView(footerView);
                    loading = true;

                    // Fire the listener
                    loadMoreListener.onLoadMore();
                }
            } else {
                // The footer is hidden whenever the end is out of view or a load is pending.
                footerView.setVisibility(View.GONE);
            }
        }
    }

    private boolean scrollingUp;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Animation animation;
        // 0 is SCROLL_STATE_IDLE.
        if (scrollState == 0)
            AppUtils.logMessage("i", "a", "scrolling stopped...");
        // Direction is judged only on scroll-state changes, not on each scroll event. A larger
        // first position than last time collapses the search layout; a smaller one slides it back
        // in.
        if (view.getId() == this.getId()) {
            final int currentFirstVisibleItem = this.getFirstVisiblePosition();
            if (currentFirstVisibleItem > lastFirstVisibleItem) {
                scrollingUp = false;
                AppUtils.logMessage("i", "a", "scrolling down...");
                if (UserListActivity.searchMainLayout.getVisibility() !=View.GONE){
                    UserListActivity.collapseView(UserListActivity.searchMainLayout);
                }

            } else if (currentFirstVisibleItem < lastFirstVisibleItem) {
                scrollingUp = true;
                AppUtils.logMessage("i", "a", "scrolling up...");
                if (UserListActivity.searchMainLayout.getVisibility() != View.VISIBLE) {
                    animation = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
                    UserListActivity.searchMainLayout.setAnimation(animation);
                    UserListActivity.searchMainLayout.setVisibility(View.VISIBLE);
                }
            }
            lastFirstVisibleItem = currentFirstVisibleItem;
        }
    }

    /**
     * Set loading view at the end of the list.
     */
    public final void addLoadingFooter() {
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then attached as a footer; onScroll toggles its visibility.
        footerView = layoutInflaterAndroid.inflate(R.layout.loading_layout, null);
        loadingGif = (GifImageView) footerView.findViewById(R.id.ll_thumbnailprogress);
        addFooterView(footerView);
    }

    /**
     * Set adapter of this kind of list
     */
    public final void setEndlessAdapter(UserListAdapter adapter) {

        // The footer is removed after the adapter is set, so a fresh list shows no loading view.
        super.setAdapter(adapter);
        this.adapter = adapter;

        // Remove the footer
        removeFooterView(footerView);
    }

    /**
     * Add more items to the adapter and remove the loading view.
     */
    public final void appendResults(List<? extends Object> results) {

        removeFooterView(footerView);

        try {
            // Current rows, so we don't add duplicates
            ArrayList<? extends UserListRow> ids = (ArrayList<UserListRow>) adapter.users;

            // Add new results that are not in the list already
            for (Object o : results) {

                if (!ids.contains(o)) {
                    ObjectArrayAdapter listAdapter = adapter;
                    UserListRow row = (UserListRow) o;
                    // Under the adapter's lock, a row goes into originalValues when that list
                    // exists, and otherwise into objects.
                    synchronized (listAdapter.lock) {
                        if (listAdapter.originalValues != null) {
                            listAdapter.originalValues.add(row);
                        } else {
                            listAdapter.objects.add(row);
                        }
                    }
                    if (listAdapter.notifyOnChange) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            }

            // Tell the adapter to update
            adapter.notifyDataSetChanged();

            // Cleared only after the rows are added, so onScroll can request the next page.
            loading = false;
        } catch (Exception e) {
            AppUtils.logException(e, "", "");
        }
    }

    /**
     * Interface for implementing that will handle load more events.
     */
    public static interface LoadMoreListener {
        public void onLoadMore();
    }

}
