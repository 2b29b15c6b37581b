/*
 * Restarts the recommend search on every text change: any running search is flagged cancelled, the
 * results are emptied, the activity's search text and groups are refreshed, and a new search task
 * starts.
 */
package com.cysaro.dronalite.activities;

import android.text.Editable;
import android.text.TextWatcher;

final class RecommendSearchWatcher implements TextWatcher {
    final RecommendActivity activity;

    RecommendSearchWatcher(RecommendActivity activity) {
        this.activity = activity;
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        if (this.activity.searchTask != null) {
            this.activity.searchTask.cancelled = true;
        }
        this.activity.results.clear();
        String searchStr = this.activity.searchField.getEditableText().toString();
        RecommendActivity.applySearchText(this.activity, searchStr);
        RecommendActivity.refreshGroups(this.activity);
        // The list may have no adapter yet, so the redraw is skipped in that case.
        if (this.activity.expandableList.getExpandableListAdapter() != null) {
            ((RecommendActivity.RecommendAdapter) this.activity.expandableList.getExpandableListAdapter()).notifyDataSetChanged();
        }
        // Results were cleared above, so the offset passed here is 0. The first flag is true here,
        // while the scroll listener passes false when it loads more.
        this.activity.searchTask = this.activity.new SearchTask(this.activity, searchStr, this.activity.results.size(), true, false);
        this.activity.searchTask.execute(new String[0]);
    }
}
