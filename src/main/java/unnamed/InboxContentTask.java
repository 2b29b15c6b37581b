/*
 * Loads the first inbox page on a worker thread and refreshes a ListActivity with it on the UI
 * thread. fetchInbox builds the request from the stored channel and user ids and sends it through
 * the activity's contentService. onPostExecute rebuilds activity.displayedItems only when the
 * newest server Inbox_id differs from the first displayed one. It then picks an error text and, on
 * a first load with nothing to show, animates that text into view.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.mondelez.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * @file_name InboxContentTask.java
 * @description AsyncTask that runs in WorkerThread and handles the network calls of the inbox list
 */

public final class InboxContentTask extends AsyncTask {

	/**
	 * response holds the last reply; onPostExecute parses this field, which equals its argument
	 * for every online result.
	 */
	private String count = "10", response;
	private ListActivity activity;
	private GifImageView loadingGif;

	public InboxContentTask(ListActivity listActivity) {
		activity = listActivity;
		loadingGif = (GifImageView) activity.findViewById(R.id.thumbnailprogress);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Fetches Inbox from the server
	 *
	 * @return the server response, or "offline" if the device is offline
	 */
	private String fetchInbox() {
		JSONObject userJsonObject;

		try {
			/* Set initial parameters for inbox request */
			String channelId = DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(activity.getApplicationContext()), activity.getApplicationContext());
			count = "10";
			DBManager.getInstance();
			String userId = DBManager.getUserId(AppState.getInstance().getDeviceId(activity.getApplicationContext()));
			activity.searchText = "";

			/* Create user json */
			userJsonObject = ListActivity.buildInboxRequest(channelId, "0", count, userId);
			AppUtils.logMessage("d", "user json", userJsonObject.toString());

			// The request is built and logged before this check, and the offline literal is
			// returned without touching response.
			if(!AppUtils.isOnline(activity)) {
				return "offline";
			}

			/* Send request to server */
			response = activity.contentService.sendRequest(userJsonObject.toString(), "ContentInbox.aspx");

		} catch (JSONException e) {
			// After an exception the method returns whatever response already holds, null if it
			// was never set, and onPostExecute then skips parsing.
			AppUtils.logException(e, "GetInboxContent-doInBack-JSONEx", "ListActivity");
		} catch (Exception e) {
			AppUtils.logException(e, "GetInboxContent-doInBack-Ex", "ListActivity");
		}

		return response;
	}

	@Override
	protected Object doInBackground(Object[] arg0) {
		return fetchInbox();
	}

	@Override
	protected void onPostExecute(Object s) {
		super.onPostExecute((String)s);
		String err = "";
		JSONObject jsonObject;

		if (s != null && s.toString() != null) {
			try {
				// Any result other than timedout or offline, in any letter case, is parsed as
				// server content.
				boolean online = !s.toString().equalsIgnoreCase("timedout") &&
						!s.toString().equalsIgnoreCase("offline");
					/* Fetch latest inbox id */
					String lastInboxItem = "";
					if (online) {
					jsonObject = ListActivity.parseJsonObject(response);
					JSONArray moduleItems = jsonObject.optJSONArray("moduleInbox");
					// The first moduleInbox element is taken as the newest item; without an
					// Inbox_id, lastInboxItem stays empty.
					JSONObject latestInboxItem = moduleItems.getJSONObject(0);
					if(latestInboxItem.has("Inbox_id"))
						lastInboxItem = latestInboxItem.optString("Inbox_id");
					}

					/* If the first displayed item is the same as the latest item of the server's response then do nothing,
					 * else if it is different, display new results */
					if (online && !activity.displayedItems.getFirst().getInbox_id().equals(lastInboxItem)) {

						/* Cache the new server response */
						activity.cacheInboxResponse(s.toString());

						// The first inboxItemLimit entries of inboxPage are copied in order,
						// skipping any Inbox_id already present, so ids A, B, A yield A, B.
						activity.displayedItems.clear();
						for (int i = 0; i < activity.inboxItemLimit; i++) {
							if(!AppUtils.containsInboxId(activity.displayedItems, activity.inboxPage.get(i).getInbox_id())) {
								activity.displayedItems.add(activity.inboxPage.get(i));
							}
						}

						/* Display initial page */
						if(activity.displayedItems.size()>0) {
							// A new adapter is attached only for a non-empty list; otherwise the
							// old one stays.
							activity.listAdapter = new InboxListAdapter(activity, activity, activity.displayedItems);
							if (activity.listAdapter != null)
								activity.listAdapter.notifyDataSetChanged();
							activity.contentList.setAdapter(activity.listAdapter);
						}

						/* Clear pending inbox notifications */
						DBManager.getInstance().deletePendingInboxNotifications();

						if (activity.listAdapter != null && activity.newContentSection.getVisibility() != View.VISIBLE)
							activity.listAdapter.notifyDataSetChanged();

						/* Pick the error text from the server's response code */
						try {
							// Mapping of resp: absent or 4 gives no_content, 0 or 1 gives
							// server_unreachable, and anything else gives no text; this runs only
							// for new content.
							JSONObject responseObject = new JSONObject(s.toString());
							if (!responseObject.has("resp")) {
								err = activity.getResources().getString(R.string.no_content);
							} else {
								String resp = responseObject.optString("resp");
								if (resp.equals("0") || resp.equals("1")) {
									err = activity.getResources().getString(R.string.server_unreachable);
								} else if (resp.equals("4")) {
									err = activity.getResources().getString(R.string.no_content);
								} else {
									err = "";
								}
							}
						} catch (Exception e) {
							AppUtils.logException(e, "GetInboxContent-PostExec", "ListActivity");
							err = "";
						}
					} else if (s.toString().equalsIgnoreCase("offline")) {
						err = activity.getResources().getString(R.string.you_are_offline);
					} else if (s.toString().equalsIgnoreCase("timedout")) {
						err = activity.getResources().getString(R.string.connection_timeout_exception);
					}

					// The error shows only while the gif is still visible and both inboxList and
					// inboxPage are empty; an empty err falls back to server_unreachable.
					if(loadingGif != null && loadingGif.getVisibility() == View.VISIBLE) {
						loadingGif.setVisibility(View.GONE);
						if (activity.inboxList.size() == 0 && activity.inboxPage.size() == 0) {
							String errorText = "";
							if (err.equalsIgnoreCase("")) {
								errorText = activity.getResources().getString(R.string.server_unreachable);
							} else {
								errorText = err;
							}

							activity.contentStats.setText(errorText);
							HeightAnimation predictedErrorAnimation = new HeightAnimation(activity.contentStats, 1000, 0);
							predictedErrorAnimation.originalHeight = activity.contentStats.getHeight();
							activity.contentStats.startAnimation(predictedErrorAnimation);
						}
					}
			} catch (Exception e) {
				AppUtils.logException(e, "GetInboxContent-PostExec1", "ListActivity");
			}
		}

		// Set on every outcome, including a null result or a parse failure.
		ListActivity.inboxLoadComplete = true;

		// A separate try, so the swipe spinner stops even after the block above logged an
		// exception.
		try {
			if (activity.listAdapter != null)
				activity.listAdapter.notifyDataSetChanged();
			activity.swipeContainer.setRefreshing(false);
		} catch (Exception e) {
			AppUtils.logException(e, "GetInboxContent-PostExec2", "ListActivity");
		}
	}
}
