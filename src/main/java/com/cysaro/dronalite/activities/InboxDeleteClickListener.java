package com.cysaro.dronalite.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.ProxyConnector;

/**
 * The "Delete" button of the inbox delete confirmation. It asks the server to remove the feed item
 * from the user's inbox and reports the outcome as the local broadcast "action_delete_feed_success"
 * or "action_delete_feed_failed", carrying the row's "itemPosition". The screen's receiver closes
 * the dialog and removes the row.
 */
public final class InboxDeleteClickListener implements View.OnClickListener {

	final ListActivity outer;
	final ListActivity activity;
	final String inboxId;
	final int position;

	public InboxDeleteClickListener(ListActivity outer, ListActivity activity, String inboxId, int position) {
		this.outer = outer;
		this.activity = activity;
		this.inboxId = inboxId;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		new DeleteFeedTask(activity.getApplicationContext(), buildDeleteRequest()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * {"type":"deleteFeed","data":{"uid","channel_id","inbox_id"}}
	 */
	private String buildDeleteRequest() {
		JSONObject request = new JSONObject();
		try {
			JSONObject data = new JSONObject();
			data.put("uid", activity.userId);
			data.put("channel_id", activity.channelId);
			data.put("inbox_id", inboxId);
			request.put("type", "deleteFeed");
			request.put("data", data);
		} catch (Exception e) {
			AppUtils.logException(e, "buildDeleteRequest", ListActivity.class.getSimpleName());
		}
		return request.toString();
	}

	final class DeleteFeedTask extends AsyncTask<Void, Void, String> {
		private final Context context;
		private final String request;

		DeleteFeedTask(Context context, String request) {
			this.context = context;
			this.request = request;
		}

		@Override
		protected String doInBackground(Void... params) {
			if (!AppUtils.isOnline(context)) {
				return "offline";
			}
			try {
				return new ProxyConnector(context).sendRequest(request, "Community.aspx");
			} catch (Exception e) {
				AppUtils.logException(e, "deleteFeed", ListActivity.class.getSimpleName());
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			boolean deleted = false;
			try {
				deleted = result != null && new JSONObject(result).optString("success").equals("1");
			} catch (Exception e) {
				// "offline", "timedout" and other non-JSON results count as failed.
			}
			Bundle bundle = new Bundle();
			bundle.putInt("itemPosition", position);
			AppUtils.sendLocalBroadcast(deleted ? "action_delete_feed_success" : "action_delete_feed_failed", context, bundle);
		}
	}
}
