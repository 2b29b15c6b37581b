/*
 * Watches scrolling of the recommend list and starts a paged search for more results once the
 * bottom of the list is reached while the results group is expanded.
 */
package com.cysaro.dronalite.activities;

import android.widget.AbsListView;

final class RecommendScrollListener implements AbsListView.OnScrollListener {
    final RecommendActivity activity;

    RecommendScrollListener(RecommendActivity activity) {
        this.activity = activity;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads only when the last row is visible, no page is pending, the known total (not -1)
        // exceeds the results held, and group 1 is open. Example: rows 40-49 of 50 give 40 + 10 ==
        // 50.
        if (firstVisibleItem + visibleItemCount == totalItemCount && !this.activity.loadingMore && this.activity.totalResults > this.activity.results.size() && this.activity.expandableList.isGroupExpanded(1) && this.activity.totalResults != -1) {
            this.activity.loadingMore = true;
            if (this.activity.searchTask != null) {
                this.activity.searchTask.cancelled = true;
            }
            // The current result count is the offset, so the next page starts after the rows
            // already loaded and uses the text now in the search field.
            this.activity.searchTask = this.activity.new SearchTask(this.activity, this.activity.searchField.getEditableText().toString(), this.activity.results.size(), false, false);
            this.activity.searchTask.execute(new String[0]);
        }
    }
}
