/*
 * Lets the user tick user groups and users and send them a recommendation for one content item.
 * onCreate copies the app's groups into allGroups and starts a first SearchTask with an empty
 * query. The text watcher and the scroll listener are given this activity, and applySearchText and
 * refreshGroups are static helpers that take it. Tapping a row toggles its id in selectedGroups or
 * selectedUsers, and RecommendAdapter reads those sets to draw the check marks. Done opens a
 * message dialog whose buttons get RecommendSubmitClickListener and RecommendCancelClickListener,
 * and SubmitTask posts the selection.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ImageView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.GroupsVO;
import com.cysaro.dronalite.vo.UserListRow;
import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.MessageDialog;
import unnamed.ProxyConnector;

/**
 * Recommends one of the user's sent uploads (extra "cid") to colleagues. The list has two parts:
 * group 0 holds the app's user groups whose name matches the search text, group 1 the users the
 * server finds for the search text, loaded a page at a time while scrolling. Ticked groups and
 * users, with an optional message, are posted as a "setRecommend" request to Community.aspx.
 */
public class RecommendActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	/**
	 * Pages start at index 0, 20, 40 and so on. Without a server total, a full page of 20 means
	 * more may follow.
	 */
	static final int PAGE_SIZE = 20;

	RelativeLayout topBar, backSection;
	ImageView backIcon;
	TextView titleText, doneText;
	EditText searchField;
	ExpandableListView expandableList;
	ProgressBar progressBar;
	Typeface lightFont, boldFont;

	/**
	 * Stays "" when the intent has no "cid" extra.
	 */
	String contentId = "";
	/**
	 * Trimmed text; "" means no group filter and an empty user query.
	 */
	String searchText = "";
	/** The server's users for the current search text, in the order received. */
	final List<UserListRow> results = new ArrayList<UserListRow>();
	/** How many users match the search in all; -1 until the server has answered. */
	long totalResults = -1;
	/**
	 * Every SearchTask resets this to false when it finishes, even a cancelled one.
	 */
	boolean loadingMore = false;
	/**
	 * The latest task started; onDestroy marks it cancelled.
	 */
	SearchTask searchTask;

	/**
	 * allGroups is the full copy; groups is the filtered subset shown as group 0.
	 */
	final List<GroupsVO> allGroups = new ArrayList<GroupsVO>();
	final List<GroupsVO> groups = new ArrayList<GroupsVO>();
	/**
	 * LinkedHashSets keep each id once and in the order it was ticked, so the request arrays
	 * follow that order.
	 */
	final Set<String> selectedUsers = new LinkedHashSet<String>();
	final Set<String> selectedGroups = new LinkedHashSet<String>();

	private FinishReceiver finishReceiver;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_recommend);
			AppUtils.applyStatusBarColor(this);
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (AppState.getInstance().metaInfo.getApplicationVO().getScreenshot_disabled()) {
				// FLAG_SECURE blocks screenshots and screen recording when the app's meta info
				// disables screenshots.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if (getIntent().getExtras() != null) {
				contentId = getIntent().getExtras().getString("cid", "");
			}

			topBar = (RelativeLayout) findViewById(R.id.topBar);
			backSection = (RelativeLayout) findViewById(R.id.backSection);
			backIcon = (ImageView) findViewById(R.id.back);
			titleText = (TextView) findViewById(R.id.topBarTitle);
			doneText = (TextView) findViewById(R.id.doneText);
			searchField = (EditText) findViewById(R.id.searchField);
			expandableList = (ExpandableListView) findViewById(R.id.recommendList);
			progressBar = (ProgressBar) findViewById(R.id.progressbar);

			lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
			boldFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
			// doneText copies the title colour only after the shared top-bar style has been
			// applied, so the order of these two lines matters.
			ThirdPartyLoginActivity.applyTopBarStyle(this, topBar, backIcon, titleText);
			doneText.setTextColor(titleText.getCurrentTextColor());
			titleText.setTypeface(boldFont);
			doneText.setTypeface(boldFont);
			searchField.setTypeface(lightFont);
			titleText.setText(getResources().getString(R.string.select_user_list));
			doneText.setText(getResources().getString(R.string.done));
			backSection.setBackgroundResource(R.drawable.button_pressed);
			doneText.setBackgroundResource(R.drawable.button_pressed);

			allGroups.addAll(AppState.getInstance().metaInfo.getApplicationVO().getGrouplist());
			// searchText is still "" here, so every group is listed.
			refreshGroups(this);

			expandableList.setAdapter(new RecommendAdapter());
			// Both groups start expanded; group 1 is expanded again after each page of users
			// arrives.
			expandableList.expandGroup(0);
			expandableList.expandGroup(1);
			expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					toggleSelection(groupPosition, childPosition);
					// Returning true marks the click as handled, so the list does no default
					// handling of it.
					return true;
				}
			});
			expandableList.setOnScrollListener(new RecommendScrollListener(this));
			searchField.addTextChangedListener(new RecommendSearchWatcher(this));

			backSection.setOnClickListener(this);
			doneText.setOnClickListener(this);
			finishReceiver = new FinishReceiver();

			// The initial load uses an empty query, start index 0, replaces the results and shows
			// progress. The empty array is passed because doInBackground ignores its parameters.
			searchTask = new SearchTask(this, "", 0, true, true);
			searchTask.execute(new String[0]);
		} catch (Exception e) {
			AppUtils.logException(e, "onCreate", "RecommendActivity");
		}
	}

	/** Keeps the search text for the group filter and the user search. */
	static void applySearchText(RecommendActivity activity, String text) {
		// Null becomes "" and surrounding spaces are removed, so "  ann " is stored as "ann".
		activity.searchText = text == null ? "" : text.trim();
	}

	/** Rebuilds group 0 from the app's groups whose name contains the search text. */
	static void refreshGroups(RecommendActivity activity) {
		activity.groups.clear();
		// The match is case-insensitive, so "sal" matches "Sales Team". A group with a null name
		// counts as "" and is listed only when the filter is empty.
		String filter = activity.searchText.toLowerCase();
		for (GroupsVO group : activity.allGroups) {
			String name = group.getGroup_name() == null ? "" : group.getGroup_name();
			if (filter.equals("") || name.toLowerCase().contains(filter)) {
				activity.groups.add(group);
			}
		}
	}

	/**
	 * childPosition indexes the list as currently shown, so the filtered groups for group 0 and
	 * the loaded results for group 1.
	 */
	final void toggleSelection(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			String id = groups.get(childPosition).getGroup_id();
			// Set.remove returns false when the id was absent, and the id is then added, so each
			// call flips the tick.
			if (!selectedGroups.remove(id)) {
				selectedGroups.add(id);
			}
		} else {
			String id = results.get(childPosition).getUserId();
			if (!selectedUsers.remove(id)) {
				selectedUsers.add(id);
			}
		}
		// Groups and users are counted together, so two groups and one user show "3 " followed by
		// the users text.
		int count = selectedGroups.size() + selectedUsers.size();
		titleText.setText(count == 0 ? getResources().getString(R.string.select_user_list)
				: count + " " + getResources().getString(R.string.users));
		((RecommendAdapter) expandableList.getExpandableListAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backSection:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.doneText:
			// Done with nothing ticked only shows a toast.
			if (selectedGroups.isEmpty() && selectedUsers.isEmpty()) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_user_selected), Toast.LENGTH_SHORT).show();
			} else {
				showMessageDialog();
			}
			break;
		}
	}

	/**
	 * The app's yes/no dialog with a field for the recommendation's message.
	 */
	private void showMessageDialog() {
		try {
			MessageDialog dialog = new MessageDialog(this);
			int count = selectedGroups.size() + selectedUsers.size();
			dialog.showDialog(getResources().getString(R.string.submit), getResources().getString(R.string.cancel),
					count + " " + getResources().getString(R.string.users), getResources().getString(R.string.recommend), false);
			EditText input = new EditText(this);
			input.setHint(getResources().getString(R.string.write_here));
			input.setTypeface(lightFont);
			// The message field is inserted right after the description inside the same parent. A
			// RelativeLayout ignores child order for placement, so the field also needs a BELOW
			// rule there.
			View description = dialog.findViewById(R.id.description);
			ViewGroup parent = (ViewGroup) description.getParent();
			int index = parent.indexOfChild(description) + 1;
			if (parent instanceof RelativeLayout) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.BELOW, R.id.description);
				parent.addView(input, index, params);
			} else {
				parent.addView(input, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.primaryButton.setOnClickListener(new RecommendSubmitClickListener(this, input, dialog));
			dialog.secondaryButton.setOnClickListener(new RecommendCancelClickListener(this, dialog));
			// The close control behaves like the Cancel button.
			dialog.closeSection.setOnClickListener(new RecommendCancelClickListener(this, dialog));
		} catch (Exception e) {
			AppUtils.logException(e, "showMessageDialog", "RecommendActivity");
		}
	}

	@Override
	protected void onResume() {
		AppUtils.initDataManager();
		prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, prefs);
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1);
		filter.addAction("finish_all_activities_close_app");
		AppUtils.registerReceiver(this, filter, finishReceiver);
		super.onResume();
	}

	@Override
	protected void onPause() {
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (searchTask != null) {
			// The flag is checked at the start of doInBackground and in onPostExecute, so an
			// answer arriving after destroy does not touch the views.
			searchTask.cancelled = true;
		}
		AppUtils.unregisterReceiver(this, finishReceiver);
		super.onDestroy();
	}

	/**
	 * Loads one page of users for query from startIndex ("getUserList" to Community.aspx). A new
	 * search replaces the results, a next page is appended. A task marked cancelled drops its
	 * answer.
	 */
	final class SearchTask extends AsyncTask<String, Void, List<UserListRow>> {
		final String query;
		final int startIndex;
		final boolean newSearch;
		final boolean showProgress;
		boolean cancelled = false;
		/**
		 * Stays -1 if the request throws before an answer is parsed.
		 */
		private long total = -1;

		SearchTask(RecommendActivity activity, String query, int startIndex, boolean newSearch, boolean showProgress) {
			this.query = query == null ? "" : query.trim();
			this.startIndex = startIndex;
			this.newSearch = newSearch;
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			if (showProgress) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected List<UserListRow> doInBackground(String... params) {
			List<UserListRow> page = new ArrayList<UserListRow>();
			try {
				// null signals offline or any error; onPostExecute then shows the no-connectivity
				// notification for both.
				if (cancelled || !AppUtils.isOnline(getApplicationContext())) {
					return null;
				}
				String deviceId = AppState.getInstance().getDeviceId(getApplicationContext());
				String channelId = DBManager.getInstance().getChannelId(deviceId, getApplicationContext());
				String uid = DBManager.getInstance().getUserId(deviceId);
				// The start index and page size are sent as strings.
				JSONObject request = UserListActivity.buildUserListRequest(channelId, uid, String.valueOf(startIndex),
						String.valueOf(PAGE_SIZE), "", query);
				String response = new ProxyConnector(getApplicationContext()).sendRequest(request.toString(), "Community.aspx");
				JSONObject json = new JSONObject(response);
				JSONArray users = json.optJSONArray("user_list");
				// When user_list is missing, total becomes 0 for a new search, or startIndex for a
				// later page. For example, an empty page requested from index 40 gives 40.
				if (users != null) {
					for (int i = 0; i < users.length(); i++) {
						JSONObject user = users.getJSONObject(i);
						// Rows without a user name are skipped, so a page can hold fewer rows than
						// the server sent. The total below still counts the raw array.
						if (!user.optString("user_name").equals("")) {
							page.add(new UserListRow(user.optString("user_profile_url"), user.optString("user_name"), user.optString("uid")));
						}
					}
					// Without a total from the server, a full page means more may follow.
					total = json.optLong("total_result_count", -1);
					// With no server total, 20 users from index 20 give Long.MAX_VALUE, while 7
					// users give 27.
					if (total == -1) {
						total = users.length() >= PAGE_SIZE ? Long.MAX_VALUE : startIndex + users.length();
					}
				} else {
					// {"resp":"2"}: no users for this search.
					total = newSearch ? 0 : startIndex;
				}
			} catch (Exception e) {
				AppUtils.logException(e, "SearchTask", "RecommendActivity");
				return null;
			}
			return page;
		}

		@Override
		protected void onPostExecute(List<UserListRow> page) {
			// The progress bar is hidden and loadingMore is reset before the cancel check, so a
			// cancelled task cannot leave either one stuck.
			progressBar.setVisibility(View.GONE);
			loadingMore = false;
			if (cancelled) {
				return;
			}
			// A failed page leaves results and totalResults unchanged.
			if (page == null) {
				AppUtils.handleNotification(RecommendActivity.this, getResources().getString(R.string.systemmessage),
						getResources().getString(R.string.no_connectivity), 11, 0, false, "");
				return;
			}
			// Selections are kept by id, so a ticked user stays in selectedUsers even when a new
			// search drops that user from the list.
			if (newSearch) {
				results.clear();
			}
			results.addAll(page);
			totalResults = total;
			((RecommendAdapter) expandableList.getExpandableListAdapter()).notifyDataSetChanged();
			expandableList.expandGroup(1);
		}
	}

	/**
	 * Posts {"type":"setRecommend","data":{uid,cid,channel_id,recomm_to_uid:[...],
	 * recomm_to_group:[...],message}} to Community.aspx. On "success":"1" the screen closes.
	 */
	final class SubmitTask extends AsyncTask<String, Void, String> {
		private final int count;

		SubmitTask(RecommendActivity activity) {
			// The count is taken when the task is created, and the success text reports it.
			count = selectedGroups.size() + selectedUsers.size();
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			try {
				String deviceId = AppState.getInstance().getDeviceId(getApplicationContext());
				String channelId = DBManager.getInstance().getChannelId(deviceId, getApplicationContext());
				String uid = DBManager.getInstance().getUserId(deviceId);
				// Users go in tick order through the shared request builder; the ticked groups and
				// the message are added to its "data" object below.
				JSONObject request = UserListActivity.buildRecommendRequest(uid, channelId, contentId,
						selectedUsers.toArray(new String[selectedUsers.size()]));
				JSONObject data = request.getJSONObject("data");
				JSONArray groupIds = new JSONArray();
				for (String id : selectedGroups) {
					groupIds.put(id);
				}
				data.put("recomm_to_group", groupIds);
				// The message comes from the first parameter, trimmed; a missing or null message
				// is sent as "".
				data.put("message", params.length > 0 && params[0] != null ? params[0].trim() : "");
				result = new ProxyConnector(getApplicationContext()).sendRequest(request.toString(), "Community.aspx");
			} catch (Exception e) {
				AppUtils.logException(e, "SubmitTask", "RecommendActivity");
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			// Success means the exact text "success":"1" appears in the raw answer. The ""
			// returned after a caught exception leads to the error notification.
			if (result != null && result.contains("\"success\":\"1\"")) {
				String text = getResources().getString(R.string.recommend_successfull) + " " + count + " "
						+ getResources().getString(count > 1 ? R.string.users : R.string.user);
				AppUtils.handleNotification(RecommendActivity.this, getResources().getString(R.string.done), text, 11, 0, false, "");
				finish();
				// An enter animation of 0 means only the exit slide plays.
				overridePendingTransition(0, R.anim.slide_out_right);
			} else {
				AppUtils.handleNotification(RecommendActivity.this, getResources().getString(R.string.error),
						getResources().getString(R.string.recommendation_unsuccessfull), 11, 0, false, "");
			}
		}
	}

	/**
	 * Group 0: the matching user groups; group 1: the users found. A ticked row is selected.
	 */
	final class RecommendAdapter extends BaseExpandableListAdapter {
		private final LayoutInflater inflater = LayoutInflater.from(RecommendActivity.this);

		@Override
		public int getGroupCount() {
			// Both headers are always present, even when a group has no children.
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// These counts also appear in the header text, for example "Users (3)".
			return groupPosition == 0 ? groups.size() : results.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition == 0 ? groups : results;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return groupPosition == 0 ? groups.get(childPosition) : results.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, and positions change whenever filtering or a new search alters
			// the lists.
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Platform layouts are inflated only when there is no view to recycle.
				convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
			}
			TextView text = (TextView) convertView.findViewById(android.R.id.text1);
			text.setTypeface(boldFont);
			text.setText(getResources().getString(groupPosition == 0 ? R.string.user_groups : R.string.users)
					+ " (" + getChildrenCount(groupPosition) + ")");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
			}
			CheckedTextView text = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			text.setTypeface(lightFont);
			if (groupPosition == 0) {
				GroupsVO group = groups.get(childPosition);
				text.setText(group.getGroup_name());
				// The checked state is read from the id sets on every bind, so recycled rows never
				// keep a stale tick.
				text.setChecked(selectedGroups.contains(group.getGroup_id()));
			} else {
				UserListRow user = results.get(childPosition);
				text.setText(user.getUserName());
				text.setChecked(selectedUsers.contains(user.getUserId()));
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Finishes this screen when the app-wide close broadcast arrives.
	 */
	final class FinishReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finish_all_activities_close_app")) {
				finish();
			}
		}
	}
}
