package unnamed;

import android.content.Context;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.CategoryVO;

import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * @description Callback class for sending App Ratings post request to remote server
 */
public final class AppRatingCallback implements ItemChangeListener {

	/**
	 * Turns ItemChangeListener results into Cordova callback replies. The action string selects
	 * the post-processing done on success.
	 */
	private Context context;
	private CallbackContext callback;
	private CategoryVO plugin;
	private String action;

	/**
	 * Constructor for initializing Callback with params
	 * @param ctx Context
	 * @param cb CallbackContext
	 * @param p CategoryVO
	 * @param action String
	 */
	public AppRatingCallback(Context ctx, CallbackContext cb, CategoryVO p, String action) {
		context = ctx;
		callback = cb;
		plugin = p;
		this.action = action;
	}

	/**
	 * Sends post request to server with data in JSON
	 * @param jsonValues JSON Object to be sent in request
	 * @param urlSuffix URL suffix of the API
	 */
	public final void sendRequest(String jsonValues, String urlSuffix) {
		Request request;
		DefaultRetryPolicy policy;
		CategorySyncRequester categorySyncRequester;
		String header;

		/* Fetch Access token to add to the request Authorization header */
		categorySyncRequester = new CategorySyncRequester();
		DBManager.getInstance();
		String accessToken = DBManager.getAccessToken(AppState.getInstance().getDeviceId(context));
		// NO_WRAP keeps the Base64 token on one line, as a header value needs.
		header = "Bearer " + Base64.encodeToString(accessToken.getBytes(), Base64.NO_WRAP);

		/* If device is online, proceed to network access */
		if (AppUtils.isOnline(context)) {
			request = new CategorySyncRequester.CustomStringRequest(AppUtils.serverUrl(urlSuffix), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					categorySyncRequester.onResponse(response, AppRatingCallback.this);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					categorySyncRequester.onRequestError(error, AppRatingCallback.this);
				}
			}, jsonValues, header){};

			/* Set the request policy as 2 min timeout with 2 retries */
			policy = new DefaultRetryPolicy(120000, 2, 1.0f);
			request.setRetryPolicy(policy);
			ApplicationController.getInstance().addToRequestQueue(request);
		} else {
			callback.error("Device is offline");
		}
	}

	@Override
	public final void onItemAdded(String response) {
		// For rating and favorite actions, a body with "success" succeeds and a body with "resp"
		// fails. A body with neither gets no reply. Other actions pass the body through as
		// success.
		if(action.equalsIgnoreCase("setAppRating")) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.has("success")) {
					callback.success(response);
					// success has already been sent when these reads run. A missing total_rating
					// or avg_rating then reaches reportError.
					updateRating(obj.getInt("total_rating"), obj.getDouble("avg_rating"));
				} else if (obj.has("resp")) {
					callback.error(response);
				}
			} catch (Exception e) {
				reportError(e, "onSuccess", callback);
			}
		} else if(action.equalsIgnoreCase("setAppAsFav")) {
			try {
				JSONObject obj = new JSONObject(response);
				if (obj.has("success")) {
					callback.success(response);
					if(updateFavorite())
						AppState.getInstance().isCaptionsOn = true;
				} else if (obj.has("resp")) {
					callback.error(response);
				}
			} catch (Exception e) {
				reportError(e, "onSuccess", callback);
			}
		} else {
			callback.success(response);
		}
	}

	@Override
	public final void onItemRemoved(String response) {
		callback.error(response);
	}

	/**
	 * Updates the rating of an app plugin in memory, or in the metadata and db
	 * @param total Total ratings
	 * @param average Average rating
	 */
	private void updateRating(int total, double average) {
		// First searches the in-memory categoriesAll, which is not saved. Only if the plugin is
		// absent there does it search the folderview items in metaInfo and save the metadata to
		// the DB.
		boolean itemFoundInMemoryItems = false;
		ArrayList<CategoryVO> allPluginsList = AppState.getInstance().categoriesAll;
		int i = 0;
		while(i < allPluginsList.size()) {
			if (allPluginsList.get(i).getCategoryId().equals(plugin.getCategoryId())) {
				itemFoundInMemoryItems = true;
				// This local shadows the field; this.plugin is the source of myRating.
				CategoryVO plugin = allPluginsList.get(i);
				plugin.setMyRating(this.plugin.getMyRating());
				plugin.setTotalRating(total);
				plugin.setAverageRating(average);
				break;
			}
			i++;
		}

		/* If not found in the plugins list, update it inside the folder items of the metadata */
		if (!itemFoundInMemoryItems) {
			AppState.getInstance().isLocked = true;
			for (i = 0; i < AppState.getInstance().metaInfo.getActionarray().size(); i++) {
				if (((CategoryVO) AppState.getInstance().metaInfo.getActionarray().get(i)).getDescription().equalsIgnoreCase("folderview")) {
					CategoryVO folderPlugin = (CategoryVO) AppState.getInstance().metaInfo.getActionarray().get(i);
					for (int j = 0; j < folderPlugin.getActionarray().size(); j++) {
						if (((CategoryVO) folderPlugin.getActionarray().get(j)).getCategoryId().equals(plugin.getCategoryId())) {
							/* Modify metadata object and save to DB */
							CategoryVO item = (CategoryVO) folderPlugin.getActionarray().get(j);
							item.setMyRating(plugin.getMyRating());
							item.setTotalRating(total);
							item.setAverageRating(average);
							DBManager.getInstance();
							DBManager.saveMetaData(AppState.getInstance().metaInfo);
							// Leaves only the inner loop. Later folders are still searched, and
							// every match is updated and saved again.
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Updates isFavorite flag for the plugin in the categories list
	 * @return true if the plugin was found
	 */
	private boolean updateFavorite() {
		boolean found = false;
		ArrayList<CategoryVO> categories = AppState.getInstance().categoriesAll;
		for (int i=0; i<categories.size(); i++) {
			if (categories.get(i).getCategoryId().equals(plugin.getCategoryId())) {
				found = true;
				categories.get(i).setMyFavorite(plugin.getMyFavorite());
				break;
			}
		}
		return found;
	}

	/**
	 * Report error without requiring callback object
	 */
	private static void reportError(Exception e, String method, CallbackContext callbackId) {
		callbackId.error(e.toString());
		AppUtils.logException(e, method, "DHQConnector");
	}
}
