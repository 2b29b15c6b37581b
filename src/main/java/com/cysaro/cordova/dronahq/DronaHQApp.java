/*
 * Bridges calls from the web page to the catalog entry that BannerScreen currently shows. It reads
 * that entry's details and sends rating, favorite and feedback requests for it. For a request
 * action, execute gets the current CategoryVO and builds a JSON string with one of the private
 * builders. It passes that string, the callback context and the action name to a new
 * AppRatingCallback, whose sendRequest posts it to the catalogue endpoint. Each builder puts a
 * "data" object, starting with the user id looked up from the device id, under a "type" that names
 * the request. Any failure inside an action is logged and reported to JavaScript as the error "0".
 */
package com.cysaro.cordova.dronahq;

import android.content.Context;

import com.cysaro.dronalite.activities.BannerScreen;
import com.cysaro.dronalite.vo.CategoryVO;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppRatingCallback;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;

public class DronaHQApp extends CordovaPlugin {

	public static final String TAG = "DronaHQApp";
	/**
	 * Set to the Cordova activity at the start of every execute call, so the builders always get
	 * the activity of the current call.
	 */
	Context context;

	public DronaHQApp() {

	}

	/**
	 * Executes the request and returns PluginResult.
	 *
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            JSONArry of arguments for the plugin.
	 * @param callbackContext
	 *            The callback id used when calling back into JavaScript.
	 * @return True if the action was valid, or false if not.
	 * @throws JSONException
	 */
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		AppUtils.logMessage("e","DronaHQApp:",action);
		context = cordova.getActivity();
		if (action.equals("getAppDetails")) {
			try {
				
				// getAppDetails wraps JSON failures in a RuntimeException, so they land in the
				// catch below like any other error.
				callbackContext.success(getAppDetails());
			} catch (Exception e) {
				handleException(e,"getAppDetails",callbackContext);
			}
		} else if (action.equals("setAppRating")) {
			try {
				// Argument 0 must be an integer rating; if it is missing or not numeric, getInt
				// throws JSONException and the catch reports "0".
				int rating = args.getInt(0);
				CategoryVO categoryVO=BannerScreen.getCurrentCategory();
				String requestString=getRatePluginAppRequestJson(context, categoryVO, rating);
				// The builder has already read the category, so the request holds the rating
				// passed in; the local rating is set before the request is sent, not after a
				// reply.
				categoryVO.setMyRating(rating);
				AppRatingCallback callback=new AppRatingCallback(context, callbackContext, categoryVO,"setAppRating");
				callback.sendRequest(requestString, "https://api.catalog-service.example/interface/v3/AppCatalogue.aspx");
			} catch (Exception e) {
				handleException(e,"setAppRating",callbackContext);
			}
		} else if (action.equals("setAppAsFav")) {
			try {
				// Argument 0 is the favorite flag; getSetFavoriteRequestJson treats 1 as add and 0
				// as remove.
				int fav = args.getInt(0);
				CategoryVO categoryVO=BannerScreen.getCurrentCategory();
				String requestString=getSetFavoriteRequestJson(context, categoryVO, fav);
				categoryVO.setMyFavorite(fav);
				AppRatingCallback callback=new AppRatingCallback(context, callbackContext, categoryVO,"setAppAsFav");
				callback.sendRequest(requestString, "https://api.catalog-service.example/interface/v3/AppCatalogue.aspx");
			} catch (Exception e) {
				handleException(e,"setAppAsFav",callbackContext);
			}
		} else if (action.equals("getAppFeedbackList")) {
			try {
				// Arguments are read by position: 0 is the feedback id to page from and 1 is the
				// number of results wanted.
				int max_feedback_id = args.getInt(0);
				int max_result_count = args.getInt(1);
				CategoryVO categoryVO=BannerScreen.getCurrentCategory();
				String requestString=getAppFeedbackRequestJson(context, categoryVO, max_feedback_id, max_result_count);
				AppRatingCallback callback=new AppRatingCallback(context, callbackContext, categoryVO,"getAppFeedbackList");
				callback.sendRequest(requestString, "https://api.catalog-service.example/interface/v3/AppCatalogue.aspx");
			} catch (Exception e) {
				handleException(e,"getAppFeedbackList",callbackContext);
			}
		} else if (action.equals("setAppFeedback")) {
			try {
				// Argument 0 is the feedback text and argument 1 its feedback id, both passed
				// unchanged into the request.
				String feedbackText = args.getString(0);
				int feedback_id = args.getInt(1);
				CategoryVO categoryVO=BannerScreen.getCurrentCategory();
				String requestString=getSetAppFeedbackRequestJson(context, categoryVO, feedbackText, feedback_id);
				AppRatingCallback callback=new AppRatingCallback(context, callbackContext, categoryVO,"setAppFeedback");
				callback.sendRequest(requestString, "https://api.catalog-service.example/interface/v3/AppCatalogue.aspx");
			} catch (Exception e) {
				handleException(e,"setAppFeedback",callbackContext);
			}
		} else {
			// Only an unknown action returns false, which Cordova reports to JavaScript as an
			// invalid action.
			return false;
		}
		// Known actions return true even when the error callback has already fired, because the
		// result is delivered through callbackContext.
		return true;
	}
	/**
	 * Builds a setFavIcon request that lists the current entry in add_icons or remove_icons; for
	 * example, fav 1 and type "Category" give add_icons [{"id": <category id>, "type": "c"}] and
	 * an empty remove_icons.
	 */
	private String getSetFavoriteRequestJson(Context context, CategoryVO categoryVO, int fav) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObjectData = new JSONObject();
		try {
			DBManager.getInstance();
			String uId = DBManager.getUserId(AppState.getInstance().getDeviceId(context));
			jsonObjectData.put("uid", uId);
			JSONArray addIconArray = new JSONArray();
			JSONArray removeIconArray = new JSONArray();
			JSONObject jsonObjectFav = new JSONObject();
			jsonObjectFav.put("id", categoryVO.getCategoryId());
			// The type is matched without regard to case: "action_button" maps to "a" and
			// "category" to "c"; any other type leaves "type" out of the icon object.
			if (categoryVO.getType().equalsIgnoreCase("action_button"))
				jsonObjectFav.put("type", "a");
			else if (categoryVO.getType().equalsIgnoreCase("category"))
				jsonObjectFav.put("type", "c");
			// A fav value other than 1 or 0 leaves both arrays empty, but the request is still
			// built and sent.
			if (fav == 1) {
				addIconArray.put(jsonObjectFav);
			} else if (fav == 0) {
				removeIconArray.put(jsonObjectFav);
			}
			jsonObjectData.put("add_icons", addIconArray);
			jsonObjectData.put("remove_icons", removeIconArray);
			jsonObject.put("type", "setFavIcon");
			jsonObject.put("data", jsonObjectData);
			AppUtils.logMessage("e", "Json Onject", jsonObject.toString());
		} catch (Exception e) {
			// JSON errors are rethrown unchecked, so execute's catch block reports them through
			// handleException.
			throw new RuntimeException(e);
		}
		return jsonObject.toString();
	}
	
	/**
	 * Builds a setAppFeedback request for the current entry, tagging the feedback with the entry's
	 * zip version code as app_version.
	 */
	private String getSetAppFeedbackRequestJson(Context context, CategoryVO categoryVO, String feedbackText, int feedback_id) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObjectData = new JSONObject();
		try {
			DBManager.getInstance();
			String uId = DBManager.getUserId(AppState.getInstance().getDeviceId(context));
			jsonObjectData.put("uid", uId);
			jsonObjectData.put("icon_id", categoryVO.getCategoryId());
			// Same type mapping as the other builders; with an unmatched type, icon_type is left
			// out.
			if (categoryVO.getType().equalsIgnoreCase("action_button"))
				jsonObjectData.put("icon_type", "a");
			else if (categoryVO.getType().equalsIgnoreCase("category"))
				jsonObjectData.put("icon_type", "c");
			jsonObjectData.put("app_version", categoryVO.getZipVersionCode());
			jsonObjectData.put("feedback_text", feedbackText);
			jsonObjectData.put("feedback_id", feedback_id);
			jsonObject.put("type", "setAppFeedback");
			jsonObject.put("data", jsonObjectData);
			AppUtils.logMessage("e", "Json Onject", jsonObject.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return jsonObject.toString();
	}
	
	/**
	 * Builds a getAppFeedback request; max_feedback_id and max_result_count are passed straight
	 * through as the paging bounds chosen by the caller.
	 */
	private String getAppFeedbackRequestJson(Context context, CategoryVO categoryVO, int max_feedback_id, int max_result_count) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObjectData = new JSONObject();
		try {
			DBManager.getInstance();
			String uId = DBManager.getUserId(AppState.getInstance().getDeviceId(context));
			jsonObjectData.put("uid", uId);
			jsonObjectData.put("icon_id", categoryVO.getCategoryId());
			if (categoryVO.getType().equalsIgnoreCase("action_button"))
				jsonObjectData.put("icon_type", "a");
			else if (categoryVO.getType().equalsIgnoreCase("category"))
				jsonObjectData.put("icon_type", "c");
			jsonObjectData.put("max_feedback_id", max_feedback_id);
			jsonObjectData.put("max_result_count", max_result_count);
			jsonObject.put("type", "getAppFeedback");
			jsonObject.put("data", jsonObjectData);
			AppUtils.logMessage("e", "Json Onject", jsonObject.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return jsonObject.toString();
	}
	
	
	/**
	 * Builds a ratePluginApp request that carries the rating together with the entry's id, icon
	 * type and zip version code.
	 */
	private String getRatePluginAppRequestJson(Context context, CategoryVO categoryVO, int rating) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObjectData = new JSONObject();
		try {
			DBManager.getInstance();
			String uId = DBManager.getUserId(AppState.getInstance().getDeviceId(context));
			jsonObjectData.put("uid", uId);
			jsonObjectData.put("icon_id", categoryVO.getCategoryId());
			if (categoryVO.getType().equalsIgnoreCase("action_button"))
				jsonObjectData.put("icon_type", "a");
			else if (categoryVO.getType().equalsIgnoreCase("category"))
				jsonObjectData.put("icon_type", "c");
			jsonObjectData.put("app_version", categoryVO.getZipVersionCode());
			jsonObjectData.put("rating", rating);
			jsonObject.put("type", "ratePluginApp");
			jsonObject.put("data", jsonObjectData);
			AppUtils.logMessage("e", "Json Onject", jsonObject.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return jsonObject.toString();
	}

	/**
	 * Sends the fixed error string "0" before logging, so JavaScript gets no detail about the
	 * cause; the method name only tags the log entry.
	 */
	private void handleException(Exception e, String method, CallbackContext callbackContext) {
		callbackContext.error("0");
		AppUtils.logException(e, method, "DronaHQApp-Cordova");
	}
	
	/**
	 * Copies the current entry's display, version, support and rating fields into one JSON object,
	 * which execute returns as the success result.
	 */
	private JSONObject getAppDetails(){
		CategoryVO cvo = BannerScreen.getCurrentCategory();
		JSONObject appDetails = new JSONObject();
		try {
			appDetails.put("app_name", cvo.getName());
			appDetails.put("app_image_url", cvo.getImageUrl());
			appDetails
					.put("app_description", cvo.getPlugin_description());
			appDetails.put("whats_new", cvo.getWhats_new());
			appDetails.put("new_version", cvo.getZipVersionCode());
			// For an entry described as "webview" or "nativeview" in any case, current_version
			// equals new_version (the zip version code); otherwise it is the old zip version code.
			if (cvo.getDescription().equalsIgnoreCase("webview")
					|| (cvo.getDescription()
							.equalsIgnoreCase("nativeview"))) {
				appDetails.put("current_version", cvo.getZipVersionCode());
			} else {
				appDetails
						.put("current_version", cvo.getOldZipVersionCode());
			}
			appDetails.put("support_phone", cvo.getSupportPhone());
			appDetails.put("support_email", cvo.getSupportEmail());
			appDetails.put("average_rating", cvo.getAverageRating());
			appDetails.put("total_rating", cvo.getTotalRating());
			appDetails.put("my_rating", cvo.getMyRating());
			appDetails.put("is_fav", cvo.getMyFavorite());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return appDetails;
	}

}
