/*
 * Bridges screens and a remote JSON interface: each nested AsyncTask builds a request, posts it in
 * doInBackground, mostly through sendRequest, and in onPostExecute turns the reply into DB writes,
 * AppState changes, notifications or local broadcasts. sendRequest picks the Authorization header
 * by endpoint name, and the strings "offline" and "timedout" come back as sentinels beside real
 * JSON. parseContentVO turns content JSON into a DataVO that its resultCount tag routes, while
 * parseKnowledgeBase rebuilds category and action-button lists against the stored MetaVO. State is
 * shared through the AppState and DBManager singletons, static forceRefresh, and flags that
 * parseKnowledgeBase resets before parseCategory and parseActionButton set them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationForContentVO;
import com.cysaro.dronalite.vo.NotificationForUserVO;
import com.cysaro.dronalite.vo.NotificationFromUserVO;
import com.cysaro.dronalite.vo.NotificationsFeedsVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.PerishableVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance carries its own Context, which sendRequest, the parsers and bindListItem read; the
 * nested tasks build a second ProxyConnector from their constructor context and keep it in their
 * service field.
 */
public class ProxyConnector extends Observable{

	/**
	 * Supplies resources, the files directory and the device id; sendRequest and parseContentVO
	 * read it directly, and the IG case of bindListItem also casts it to Activity.
	 */
	private Context context;
	/**
	 * Log tag that RegisterPushTokenTask reads through service.tag when it logs resp codes.
	 */
	String tag = ProxyConnector.class.getSimpleName().toString();
	/**
	 * Static, so a request set anywhere reaches the next parseKnowledgeBase on any instance; that
	 * call turns it into categoriesChanged and resets it to false in whichever of the category or
	 * action_button passes runs first, so the second pass sees false.
	 */
	public static Boolean forceRefresh=false;
	/**
	 * Reset to false at the start of parseKnowledgeBase and raised by a change in visible-list
	 * size, by forceRefresh, or by parseCategory and parseActionButton when an item image must be
	 * fetched again; ending true with a non-empty list leads to the action_download_images
	 * broadcast.
	 */
	boolean categoriesChanged;
	/**
	 * refreshNeeded is also reset per parseKnowledgeBase and raised by content-date, modify-date
	 * or zip-version changes, which leads to action_update_Grid; hasHomeScreen records whether a
	 * supported action button opens the internal home screen.
	 */
	boolean refreshNeeded,hasHomeScreen;
	/**
	 * Held per instance, so refreshToken starts no second run while one is running on this
	 * instance; the token-expiry paths in this file call refreshToken on a freshly made
	 * ProxyConnector, so each of those starts with a null task.
	 */
	private RefreshTokenTask refreshTask=null;
	
	public ProxyConnector(Context context) {
		this.context=context;
	}

	/**
	 * Refreshes AppState.metaInfo from the stored meta as a side effect, then returns what
	 * getAllContent yields; AppMetaTask calls it last, so AppState.contentInfo is reloaded after
	 * the meta it just wrote.
	 */
	public static ContentVO loadContent() {

		ContentVO contentInfo=new ContentVO();
		AppState.getInstance().metaInfo=DBManager.getInstance().getMetaData();
		contentInfo=DBManager.getInstance().getAllContent();
				
		return contentInfo;

	}
	
	
	/**
	 * Fetches GetAppMeta.aspx and updates the app meta in two steps: doInBackground saves parsed
	 * meta when app_meta's modify_date differs from the stored timestamp, and onPostExecute parses
	 * the same reply again, updates the stored meta, broadcasts and reloads content.
	 */
	final class AppMetaTask extends AsyncTask<Void, Void, String> {

		Context context;
		/**
		 * Separate instance built from the task's context and used for the GetAppMeta request.
		 */
		ProxyConnector service;

		private AppMetaTask(Context c) {
			this.context = c;
			service = new ProxyConnector(context);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {

			return fetchAppMeta();
		}

		@Override
		public void onPostExecute(String result) {

			// A null, "offline" or other non-JSON result makes the constructor throw, so the meta
			// update, the action_app_meta_finished broadcast and the content reload are all
			// skipped and only the exception is logged.
			try {

				JSONObject obj = new JSONObject(result);
				// parseAppVO receives the whole reply and the current meta; this runs on the main
				// thread even when doInBackground already saved meta, and it uses updateMetaData
				// rather than saveMetaData.
				AppState.getInstance().metaInfo.setApplicationVO(
						AppUtils.parseAppVO(obj, context,AppState.getInstance().metaInfo));
				DBManager.getInstance().updateMetaData(
						AppState.getInstance().metaInfo);
				AppUtils.sendLocalBroadcast(
						"action_app_meta_finished", context, null);
				// The content reload comes after the meta update and the broadcast; loadContent
				// also re-reads metaInfo from the DB.
				AppState.getInstance().contentInfo = ProxyConnector.loadContent();
					
			} catch (Exception ex) {

				AppUtils.logException(ex, "onPostExecute",
						context.getClass().getSimpleName());
			}

		}

		/**
		 * Returns the raw reply from sendRequest, "offline" when there is no connection, or null
		 * when an exception is thrown before sendRequest returns; the reply is returned even after
		 * it was partly handled here, so onPostExecute can parse it again.
		 */
		private String fetchAppMeta() {

			String accessedSuccess = null;
			if (AppUtils.isOnline(context)) {

				JSONObject userJSONObject = null;

				try {

					// The body is the uid and device_id pair from buildUserJson.
					userJSONObject = ProxyConnector.buildUserJson(context);

					accessedSuccess = service.sendRequest(
							userJSONObject.toString(), "GetAppMeta.aspx");

					// Only a reply that passed these checks is parsed; the app_meta block and the
					// resp check below are independent, so one reply can both update meta and
					// start a token refresh.
					if (accessedSuccess != null
							&& accessedSuccess != "offline"
							&& accessedSuccess != "timedout") {
						JSONObject obj = new JSONObject(accessedSuccess);
						JSONObject moduleobj = obj.optJSONObject("app_meta");
						// Needs both a server app_meta object and an in-memory meta; the
						// comparison reads the stored copy from DBManager, not the AppState one.
						if (moduleobj != null && AppState.getInstance().metaInfo != null) {
							MetaVO metaVo = DBManager.getInstance()
									.getMetaData();

							// Case-insensitive match on the modification stamp: equal stamps skip
							// parsing and saving, and any difference re-parses the whole reply
							// with the stored meta as its base.
							if (!moduleobj.optString("modify_date")
									.equalsIgnoreCase(
											metaVo.getApplicationVO()
													.getTimestamp())) {
								AppVO appvo = AppUtils.parseAppVO(obj,
										context,metaVo);
								AppState.getInstance().metaInfo
										.setApplicationVO(appvo);
								DBManager.getInstance().saveMetaData(
										AppState.getInstance().metaInfo);
							}
						}
						// resp "3" is treated as an expired token: hasPendingUpdate is set before
						// the refresh starts, and RefreshTokenTask sets it back to false only on
						// resp 100, 200 or 3.
						if (obj.has("resp")
								&& obj.optString("resp").equalsIgnoreCase("3")) {
							AppUtils.logMessage("e", "Token Expired",
									"Hitting Refresh Task:jsonService");
							ProxyConnector tokenService = new ProxyConnector(
									context);
							AppConfig.hasPendingUpdate = true;
							tokenService.refreshToken(context, false);
						} 
					}
					// Runs after every request whose handling above did not throw, whatever the
					// reply said; the argument 2 is passed as given.
					DBManager.getInstance().saveOfflineDay(context, 2);
				}

				catch (Exception ex) {

					AppUtils.writeLog(
							9077,
							"Error in Hit App Meta SplashScreen: GetAppMeta.aspx  "
									+ ex.toString(), AppState.getInstance()
									.getDeviceId(context), context, ex);
				}

			} else {

				accessedSuccess = "offline";
			}

			return accessedSuccess;
		}

	}

	/**
	 * Posts migration info to UserAccount.aspx and applies the reply on the main thread: sentinels
	 * become system notifications, resp codes become messages, and a user_info object replaces the
	 * user in AppState meta, is saved, and then starts hitAppMeta and handleUidResponse in that
	 * order.
	 */
	public final class MigrateInfoTask extends AsyncTask<Void, Void, String> {

		Context context;
		ProxyConnector service;

		private MigrateInfoTask(Context c) {
			this.context = c;
			service = new ProxyConnector(context);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {

			return fetchMigrateInfo();

		}

		@Override
		public void onPostExecute(String result) {

			try {
				// The sentinel checks come first because new JSONObject would throw on them; a
				// null result falls through every branch and nothing is shown.
				if (result != null
						&& result.equals("offline")) {

					AppUtils.handleNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage), context
									.getResources()
									.getString(R.string.no_connectivity), 1,
							0, false, "");

				} else if (result != null
						&& result
								.equals("timedout")) {

					AppUtils.handleNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage),
							context.getResources().getString(
									R.string.connection_timeout_exception), 1,
							0, false, "");
				} else {

					if (result != null) {

						try {
							JSONObject userJSONObject = new JSONObject(result);
							// resp "0", "1" and "2" each show a different system message; any
							// other resp value, or a body with neither resp nor user_info, changes
							// nothing.
							if (userJSONObject.has("resp")) {
								String resp = userJSONObject
										.optString("resp");
								if (resp.equalsIgnoreCase("0")) {
									AppUtils.handleNotification(
											context,
											context.getResources()
													.getString(
															R.string.systemmessage),
											context.getResources().getString(
													R.string.server_exception),
											1, 0, false, "");
								} else if (resp.equalsIgnoreCase("1")) {
									AppUtils.handleNotification(
											context,
											context.getResources()
													.getString(
															R.string.systemmessage),
											context.getResources().getString(
													R.string.invalid_request),
											1, 0, false, "");
								} else if (resp.equalsIgnoreCase("2")) {

									// support_email comes from the in-memory meta; when it is
									// empty the default_support_id string is appended to the
									// user_not_found text instead.
									String supportemail = AppState
											.getInstance().metaInfo
											.getApplicationVO()
											.getSupport_email();
									String messageWithMailId = context
											.getResources().getString(
													R.string.user_not_found);
									if (supportemail.isEmpty()
											|| supportemail.equals("")) {
										messageWithMailId += context
												.getResources()
												.getString(
														R.string.default_support_id);
									} else {
										messageWithMailId += supportemail;
									}
								
									AppUtils.handleNotification(
											context,
											context.getResources()
													.getString(
															R.string.systemmessage),
											messageWithMailId, 1, 0, false, "");
									// Only the resp "2" branch resets meta and broadcasts
									// migration_Not_done.
									AppState.getInstance().resetMeta();
									AppUtils.sendLocalBroadcast("migration_Not_done", context, null);
								}
							} else if (userJSONObject.has("user_info")) {
								JSONObject jsonObject = userJSONObject
										.optJSONObject("user_info");

								// resetMeta runs before the user fields are filled; each field
								// uses optString, so a missing key stores an empty string rather
								// than throwing.
								AppState.getInstance().resetMeta();
								AppState.getInstance().metaInfo.getUserVO()
										.setUserId(
												jsonObject.optString("uid"));
								AppState
										.getInstance()
										.metaInfo
										.getUserVO()
										.setName(
												jsonObject
														.optString("user_name"));
								AppState
										.getInstance()
										.metaInfo
										.getUserVO()
										.setEmailID(
												jsonObject
														.optString("user_email"));
								AppState
										.getInstance()
										.metaInfo
										.getUserVO()
										.setUser_group(
												jsonObject
														.optString("user_group"));
								AppState
										.getInstance()
										.metaInfo
										.getUserVO()
										.setDesignation(
												jsonObject
														.optString("user_desig"));
								AppState
										.getInstance()
										.metaInfo
										.getUserVO()
										.setUser_profile_image(
												jsonObject
														.optString("user_profile_image"));
								AppState
										.getInstance()
										.metaInfo
										.getUserVO()
										.setUser_curr_country(
												jsonObject
														.optString("user_curr_country"));
								AppState
										.getInstance()
										.metaInfo
										.getUserVO()
										.setUser_curr_city(
												jsonObject
														.optString("user_curr_city"));
								AppState
										.getInstance()
										.metaInfo
										.getUserVO()
										.setUser_about(
												jsonObject
														.optString("user_about"));
								// channel_id is read once and used both on the user object and in
								// the saved user row.
								String channel_id = jsonObject
										.optString("channel_id");
								AppState.getInstance().metaInfo.getUserVO()
										.setChannel_id(channel_id);
								// Stores the uid for this device together with the whole user_info
								// JSON, the flag string "true" and the channel id; the two empty
								// strings are passed as given.
								DBManager
										.getInstance()
										.saveUserId(
												AppState.getInstance().metaInfo
														.getUserVO()
														.getUserId(),
												AppState
														.getInstance()
														.getDeviceId(context),
												"",
												jsonObject.toString(),
												"",
												"true",channel_id);
								// lastPath is set to the uid, the same value RegisterPushTokenTask
								// assigns when a user row exists.
								AppState.getInstance().lastPath = AppState
										.getInstance().metaInfo.getUserVO()
										.getUserId();
								// Saved before hitAppMeta because AppMetaTask reads the stored
								// meta with getMetaData to compare timestamps, so it reads this
								// user's meta.
								DBManager.getInstance().saveMetaData(
										AppState.getInstance().metaInfo);

								// A fresh ProxyConnector starts AppMetaTask; handleUidResponse
								// then runs at once, without waiting for that task.
								new ProxyConnector(context).hitAppMeta(context);
								AppUtils.handleUidResponse(
										AppState.getInstance().metaInfo
												.getUserVO().getUserId(),
										AppState.getInstance().getDeviceId(
												context), context);
							}
						} catch (Exception ex) {
							// Log code 9085 is shared with the parse errors of
							// MigratedContentTask.
							AppUtils.writeLog(
									9085,
									"Error in PostExecute hitGetMigrateInfoTask JsonServices :UserAccount.aspx"
											+ ex.toString(), AppState
											.getInstance().getDeviceId(context),
									context, ex);
							AppUtils.logException(ex, "", "");
						}

					}

				}

			} catch (Exception ex) {

			}

		}

		/**
		 * Calls the enclosing ProxyConnector's sendRequest, not the task's service, so the outer
		 * instance's context supplies the device id and token; the result is returned as received,
		 * with null, "offline" and "timedout" passing through unchanged and any exception leaving
		 * null.
		 */
		private String fetchMigrateInfo() {

			String accessedSuccess = null;
			if (AppUtils.isOnline(context)) {
				JSONObject userJSONObject = null;

				try {
					userJSONObject = AppUtils.buildMigrationInfoJson(context);

					accessedSuccess = sendRequest(
							userJSONObject.toString(),
							"UserAccount.aspx");

					if ((accessedSuccess == null || accessedSuccess
							.equals("offline"))
							|| accessedSuccess
									.equals("timedout")) {

						if (accessedSuccess != null
								&& accessedSuccess.equals("offline")) {
							accessedSuccess = "offline";
						} else if (accessedSuccess != null
								&& accessedSuccess
										.equals("timedout")) {
							accessedSuccess = "timedout";
						}

					}

				} catch (Exception ex) {

				}

			} else {
				accessedSuccess = "offline";
			}

			return accessedSuccess;
		}

	}

	/**
	 * Copies the dhq folder from external storage into the app's files directory, then posts
	 * migration data to migrateuser.aspx, which sendRequest signs with Basic client credentials;
	 * onPostExecute acts only when the copy succeeded and the reply carries resp or access_token.
	 */
	public final class MigrateUserTask extends AsyncTask<Void, Void, String> {

		Context context;
		ProxyConnector service;

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards
		 * with those writes visible. It stays false when offline, so an offline run sends no
		 * broadcast at all.
		 */
		boolean success;
		/**
		 * dataDir is getFilesDir(); oldDir sits under AppConfig.externalStoragePath and newDir
		 * under the files directory, both named dhq.
		 */
		File dataDir, oldDir, newDir;

		private MigrateUserTask(Context context) {

			this.context = context;
			this.service = new ProxyConnector(context);
		}

		@Override
		protected String doInBackground(Void... params) {

			return migrateUser();
		}

		@Override
		public void onPostExecute(String result) {
			
			// The current uid and channel are read from the DB before the reply is parsed and are
			// written back unchanged alongside the new tokens.
			String deviceID=AppState.getInstance().getDeviceId(context);
			String currentUid=DBManager.getInstance().getUserId(deviceID);
			String channel_id=DBManager.getInstance().getChannelId(deviceID, context);
			
			if (result != null && success) {

				// A timed-out request lets the splash offer a retry.
				if (result.equals("timedout")) {
					AppUtils.sendLocalBroadcast("action_retry_migration", context, null);
				}
				// After a "timedout" result the parse below throws into the empty catch, so the
				// retry broadcast is the only effect of that case.
				try {

					JSONObject userJSONObject = new JSONObject(result);
					// Any resp value, whatever its code, ends with migration_Not_done; the
					// optString result is not used.
					if (userJSONObject.has("resp")) {
						userJSONObject.optString("resp");

						AppUtils.sendLocalBroadcast("migration_Not_done", context, null);

					} else if (userJSONObject.has("access_token")) {

						// expires_in is read with optInt and widened to long, so a missing key
						// stores 0; tokenSavedAt uses the standard_date_format resource pattern in
						// the default locale.
						String accessToken = userJSONObject.optString("access_token");
						String refreshToken = userJSONObject.optString("refresh_token");
						long expires_in = userJSONObject.optInt("expires_in");
						String tokenSavedAt = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format)).format(new Date());
						// Saves the uid for this device with the full token reply, a fixed team
						// literal, the flag "true", the existing channel, the three token values
						// and the save time.
						DBManager.getInstance().saveUserIdWithToken(currentUid,deviceID, "",
								result, "YOUR_TEAM_ID", "true", channel_id, accessToken, refreshToken, expires_in, tokenSavedAt);
						
						// Sent only after saveUserIdWithToken returns.
						AppUtils.sendLocalBroadcast("action_hit_migration_api_done", context, null);
					}

				}	 catch (Exception ex) {

				}

			}
			
		}

		private String migrateUser() {

			String accessedSuccess = null;
			if (AppUtils.isOnline(context)) {

				try {
					
					// The copy target is <files>/dhq inside the app's internal storage.
					dataDir = context.getFilesDir();
					oldDir = new File(AppConfig.externalStoragePath + "/dhq");
					newDir = new File(dataDir+"/dhq");
					// When no external dhq folder exists there is nothing to copy and success is
					// set true, so the reply is still handled; when it exists, success is the copy
					// result.
					if(oldDir.exists()){
						success = AppUtils.copyFileOrDirectory(oldDir, newDir);
					}else{
						success= true;
					}

					// The request is sent even when the copy failed; onPostExecute then discards
					// the reply because success is false.
					accessedSuccess = sendRequest(
							AppUtils.buildMigrationJson(context).toString(),
							"migrateuser.aspx");

					if ((accessedSuccess == null || accessedSuccess
							.equals("offline"))
							|| accessedSuccess
									.equals("timedout")) {

						if (accessedSuccess != null
								&& accessedSuccess.equals("offline")) {
							accessedSuccess = "offline";
						} else if (accessedSuccess != null
								&& accessedSuccess
										.equals("timedout")) {
							accessedSuccess = "timedout";
						}

					}
				} catch (Exception ex) {

				}

			} else {
				accessedSuccess = "offline";
			}

			return accessedSuccess;
		}

	}

	/**
	 * Fetches migrated content from contentaction.aspx; each content_list item is parsed with the
	 * Migration_Action_Received tag, after which old data is deleted, the migration flag saved and
	 * a toast shown. migration_done_finish_splash is broadcast at the end of every onPostExecute,
	 * including offline, timeout and error outcomes.
	 */
	public final class MigratedContentTask extends AsyncTask<Void, Void, String> {

		Context context;
		ProxyConnector service;

		public MigratedContentTask(Context context) {

			this.context = context;
			this.service = new ProxyConnector(context);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {

			return fetchMigratedContent();
		}

		@Override
		public void onPostExecute(String result) {

			try {
				if (result != null
						&& result.equals("offline")) {

					AppUtils.handleNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage),
							context.getResources().getString(
									R.string.no_connectivity), 1,
							0, false, "");

				} else if (result != null
						&& result
								.equals("timedout")) {

					AppUtils.handleNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage),
							context.getResources().getString(
									R.string.connection_timeout_exception), 1,
							0, false, "");
				} else {

					if (result != null) {

						try {
							JSONObject userJSONObject = new JSONObject(result);
							// resp "0", "1" and "2" show the same messages as MigrateInfoTask, but
							// here "2" neither resets meta nor broadcasts, and no migration-done
							// step runs.
							if (userJSONObject.has("resp")) {
								String resp = userJSONObject.optString("resp");
								if (resp.equalsIgnoreCase("0")) {
									AppUtils.handleNotification(
											context,
											context.getResources()
													.getString(
															R.string.systemmessage),
											context.getResources().getString(
													R.string.server_exception),
											1, 0, false, "");
								} else if (resp.equalsIgnoreCase("1")) {
									AppUtils.handleNotification(
											context,
											context.getResources()
													.getString(
															R.string.systemmessage),
											context.getResources().getString(
													R.string.invalid_request),
											1, 0, false, "");
								} else if (resp.equalsIgnoreCase("2")) {

									String supportemail = AppState
											.getInstance().metaInfo
											.getApplicationVO()
											.getSupport_email();
									String messageWithMailId = context
											.getResources().getString(
													R.string.user_not_found);
									if (supportemail.isEmpty()
											|| supportemail.equals("")) {
										messageWithMailId += context
												.getResources()
												.getString(
														R.string.default_support_id);
									} else {
										messageWithMailId += supportemail;
									}

									AppUtils.handleNotification(
											context,
											context.getResources()
													.getString(
															R.string.systemmessage),
											messageWithMailId, 1, 0, false, "");
								}
							} else if (userJSONObject.has("content_list")) {

								// Items are parsed one by one; an item without a content_json
								// object makes getJSONObject throw, which ends the loop in the
								// catch and skips the delete, flag and toast steps.
								JSONArray contents = userJSONObject.optJSONArray("content_list");
								
								for (int i = 0; i < contents.length(); i++) {
									
									JSONObject contentObject = contents.getJSONObject(i);
									JSONObject content_json = contentObject.getJSONObject("content_json");
									// Both AppState fields are set from the wrapper before each
									// parse, old_cid into lastCategory and cid into lastSource,
									// and keep the last item's values afterwards.
									AppState.getInstance().lastCategory = contentObject.optString("old_cid");
									AppState.getInstance().lastSource = contentObject.optString("cid");
									// With isShortJSON false and this tag, parseContentVO hands
									// the VO to AppUtils.saveMigratedData and leaves the list
									// passed in untouched.
									service.parseContentVO(AppState.getInstance().contentInfo.getMap(), content_json, content_json.optString("cid"), false, "", "Migration_Action_Received");
								}
								
								//Migration Done Here on successful Response
								DBManager.getInstance().deleteAllOldDataOnMigration(context);
								// Reached only after every item was read without a thrown
								// exception; parseContentVO catches its own errors, so an item
								// with a bad content body still counts as parsed.
								AppState.getInstance().metaInfo.setMigrationDone(true);
								DBManager.getInstance().saveMetaData(AppState.getInstance().metaInfo);
								Toast.makeText(context, "Migration Done Successfully", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception ex) {
							AppUtils.writeLog(
									9085,
									"Error in PostExecute HitGetMigratedContentInfoTask JsonServices :UserAccount.aspx"
											+ ex.toString(), AppState
											.getInstance().getDeviceId(context),
									context, ex);
							AppUtils.logException(ex, "", "");
							AppUtils.appendMigrationLog("Error in PostExecute HitGetMigratedContentInfoTask JsonServices :"+ ex.getMessage());
						}
					}
				}

			} catch (Exception ex) {

			}
			
			// Outside the try, so the splash receives this even after a failure or an offline
			// result.
			AppUtils.sendLocalBroadcast("migration_done_finish_splash",context,null);
		}

		/**
		 * f1 is read before the try; as in fetchMigrateInfo, the enclosing instance's sendRequest
		 * is used, sentinels pass through unchanged, and "offline" is also returned when there is
		 * no connection.
		 */
		private String fetchMigratedContent() {

			String accessedSuccess = null;
			boolean f1=AppUtils.isOnline(context);
			
			try {
				
				if (f1) {
					JSONObject userJSONObject = null;
					
					userJSONObject = AppUtils.buildMigratedContentJson(context);
					accessedSuccess = sendRequest(userJSONObject.toString(), "contentaction.aspx");
					
					if ((accessedSuccess == null || accessedSuccess.equals("offline"))
							|| accessedSuccess.equals("timedout")) {

						if (accessedSuccess != null && accessedSuccess.equals("offline")) {
							accessedSuccess = "offline";
						} else if (accessedSuccess != null && accessedSuccess.equals("timedout")) {
							accessedSuccess = "timedout";
						}

					}

				}else {
					accessedSuccess = "offline";
				}

			} catch (Exception e) {
				
			}

			return accessedSuccess;
		}

	}

	/**
	 * Fire-and-forget request to any endpoint: a failed or offline call is stored with
	 * saveAccessRecord for a later retry, except for DeferredHits.aspx, and UserAccount.aspx
	 * reports its outcome as action_accounts_update; onPostExecute reacts only to
	 * DeferredHits.aspx.
	 */
	final class ServerRequestTask extends AsyncTask<String, Void, String> {

		private Context context;
		private String accessJson, aspx;
		/**
		 * When exclaim is true, onPreExecute updates the stored item named by the cid in
		 * accessJson before the request is sent.
		 */
		private boolean exclaim;
		private int logCode;

		private ServerRequestTask(Context context, String accessJson,
				String aspx, boolean exclaim) {
			this.context = context;
			this.accessJson = accessJson;
			this.aspx = aspx;
			this.exclaim = exclaim;
			this.logCode = 276;
		}

		@Override
		protected void onPreExecute() {

			// accessJson is parsed only for its cid; optString gives "" for a missing key, so cid
			// stays null only when accessJson is not JSON. The two findDataByCid lookups differ
			// only in their flag: a hit with true is written back with updateData, a hit with
			// false triggers refresh_view.
			if (exclaim) {

				String cid = null;
				try {
					cid = new JSONObject(accessJson).optString("cid");
				} catch (JSONException e1) {
					AppUtils.logException(e1, "", "");
				}
				if (cid != null) {

					DataVO _dataVo = AppUtils.findDataByCid(cid, true);
					if (_dataVo != null) {
						DBManager.getInstance().updateData(cid, _dataVo);
					}

					DataVO dataVo = AppUtils.findDataByCid(cid, false);
					if (dataVo != null) {
						AppUtils.sendLocalBroadcast("refresh_view", context,
								null);
					}
				}

			}
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;

			try {

				if (AppUtils.isOnline(context)) {
					result = sendRequest(accessJson, aspx);

					// UserAccount.aspx is answered with a Bundle "result" of "success" when that
					// text appears anywhere in the reply, else "error"; a null reply throws here
					// and the catch logs without broadcasting. These replies are never queued.
					if (aspx.equalsIgnoreCase("UserAccount.aspx")) {

						Bundle b = new Bundle();

						if (result.contains("success")) {

							b.putString("result", "success");
						} else {
							b.putString("result", "error");
						}

						AppUtils.sendLocalBroadcast("action_accounts_update",
								this.context, b);

					} else if (result != null
							&& (result
									.equalsIgnoreCase("timedout")
							|| result
									.equalsIgnoreCase("wrongsettings"))) {

						// A "timedout" or "wrongsettings" reply from other endpoints is queued for
						// retry, except for DeferredHits.aspx, which is not queued again; result
						// becomes null so onPostExecute does not parse those replies.
						if (!aspx.equalsIgnoreCase("DeferredHits.aspx")) {
							AppUtils.saveAccessRecord(accessJson, aspx,
									this.context);
						}
						result = null;
					}
				} else {

					// Offline, UserAccount.aspx gets an immediate "error" broadcast, and other
					// endpoints except DeferredHits.aspx are queued without any network attempt.
					if (aspx.equalsIgnoreCase("UserAccount.aspx")) {

						Bundle b = new Bundle();
						b.putString("result", "error");
						AppUtils.sendLocalBroadcast("action_accounts_update",
								this.context, b);
					} else if (!aspx
							.equalsIgnoreCase("DeferredHits.aspx")) {

						AppUtils.saveAccessRecord(accessJson, aspx,
								this.context);
					}
					
				}

			} catch (Exception ex) {

				AppUtils.logException(ex,"","");
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// Only a DeferredHits.aspx reply with a "success" key clears the pending queue, both
			// the DB rows and the in-memory map, before AppState.pendingAccess is dropped; any
			// other reply keeps the queue for a later attempt.
			if (aspx.equalsIgnoreCase("DeferredHits.aspx")) {

				JSONObject responseJson = null;

				if (result != null) {

					try {
						responseJson = new JSONObject(result);
					} catch (JSONException e) {
						AppUtils.logException(e, "", "");
					}
					if (responseJson != null && responseJson.has("success")) {
						DBManager.getInstance().deletePendingAccess();
						if (AppState.getInstance().pendingAccess != null) {
							AppState.getInstance().pendingAccess.getMap()
									.clear();
							AppState.getInstance().pendingAccess = null;
						}
					}
				}
			}
		}
	}

	/**
	 * Registers a push token: doInBackground posts an androidGCMPush body straight through
	 * AppUtils.postVolleyRequest with a Bearer header, and onPostExecute stores registrationId for
	 * this device when the reply text contains "success".
	 */
	final class RegisterPushTokenTask extends AsyncTask<String, Void, String> {

		Context context;
		ProxyConnector service;
		String registrationId;

		/**
		 * registerPushToken passes the same token here and as the execute argument, so params[0]
		 * and registrationId hold one value.
		 */
		public RegisterPushTokenTask(Context context, String regis) {
			this.service = new ProxyConnector(context);
			this.context = context;
			this.registrationId = regis;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			return registerToken(params);
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				try {

					// Matches "success" anywhere in the serialised reply; the update names table
					// user_id_table, column registration_id and key column device_id.
					if (result.contains("success")) {

						DBManager.getInstance()
								.updateStringColumn(
										AppState.getInstance().getDeviceId(
												context), registrationId,
										"user_id_table", "registration_id",
										"device_id");

					}

				} catch (Exception ex) {

				}
			}
		}

		/**
		 * Returns the parsed reply as a string, or null when offline or when no JSON reply was
		 * parsed.
		 */
		private String registerToken(String... params) {

			String accessedSuccess = null;
			JSONObject outerObject = null, responseJSONObject = null;

			try {
				String uid = null;

				// uid is read for the device; lastPath is updated only when a user_id_table row
				// already exists for it, with the same uid read again.
				uid = DBManager.getInstance().getUserId(
						AppState.getInstance().getDeviceId(context));

				if (DBManager.getInstance().recordExists(
						AppState.getInstance().getDeviceId(context),
						"user_id_table",
						"device_id")) {

					uid = DBManager.getInstance().getUserId(
							AppState.getInstance().getDeviceId(context));
					AppState.getInstance().lastPath = uid;
				}

				// Builds {"type":"androidGCMPush","data":{uid, device_id, push_token,
				// push_type:"GCM"}}, with push_token taken from params[0].
				outerObject = new JSONObject();
				JSONObject userObject = new JSONObject();
				outerObject.put("type", "androidGCMPush");
				userObject.put("uid", uid);
				userObject.put("device_id",
						AppState.getInstance().getDeviceId(context));
				userObject.put("push_token", params[0]);
				userObject.put("push_type", "GCM");
				outerObject.put("data", userObject);

				String accessedJSON = outerObject.toString();
				AppUtils.logMessage("e", "Push Notification:",
						"Reguster Task Request Json" + accessedJSON);

				if (AppUtils.isOnline(context)) {

					ProxyConnector service = this.service;
					String deviceId = AppState.getInstance().getDeviceId(context);
					// Same Bearer form that sendRequest uses by default: the stored access token,
					// Base64 encoded without line breaks, after "Bearer ".
					String authHeader = "Bearer "
							+ Base64.encodeToString(DBManager.getInstance().getAccessToken(deviceId).getBytes(), Base64.NO_WRAP);

					if (AppUtils.isOnline(context)) {
						String responseString = AppUtils
								.postVolleyRequest(
										accessedJSON,
										"https://api.example/interface/v3/RegisterPushToken.aspx",
										context, authHeader);

						// Sentinel replies skip parsing and leave responseJSONObject null.
						if (responseString != null
								&& !responseString.equalsIgnoreCase("timedout")
								&& !responseString.equalsIgnoreCase("wrongsettings")) {
							responseJSONObject = new JSONObject(
									responseString);
							// A "success" key needs no further action; resp "3", "2" and any other
							// resp are only logged with the full reply, after writeLog code 279.
							if (responseJSONObject.has("success")) {
								responseJSONObject.getString("success");

							} else if (responseJSONObject.has("resp")) {
								AppUtils.writeLog(
										279,
										"URL AndroidPushNotification.aspx"
												+ responseString, deviceId,
										context, null);
								String resp = responseJSONObject.getString("resp");

								if (resp.equals("3")) {
									AppUtils.logMessage("e",
											service.tag,
											"User Does Not Exist"
													+ responseJSONObject
															.toString());
									
								} else if (resp.equals("2")) {
									AppUtils.logMessage("e",
											service.tag,
											"No values found in post"
													+ responseJSONObject
															.toString());
									
								} else {
									AppUtils.logMessage("e",
											service.tag,
											"Internal Server Errorrrrrrrrrrrrrr"
													+ responseJSONObject
															.toString());
									
								}
							}

						}

					}
					// When no reply was parsed, responseJSONObject is still null here, toString
					// throws, and the catch logs and returns null, so onPostExecute stores
					// nothing.
					accessedSuccess = responseJSONObject.toString();
					AppUtils.logMessage("e", "Push Notification", "Response"
							+ accessedSuccess);
				}
			}

			catch (Exception e) {
				AppUtils.logException(e, "", "");
			}

			return accessedSuccess;

		}

	}

	/**
	 * Shows a remote push notification for the cid in extras; when online and signed in it first
	 * fetches that content's short JSON from contentaction.aspx to pick a gallery image URL, and
	 * it still shows the notification, with an empty image URL, when that step is skipped.
	 */
	public final class ShowNotificationTask extends AsyncTask<Void, Void, Void> {

		Context context;
		ProxyConnector service;
		Bundle extras;
		/**
		 * These start as empty strings: with null extras the request is built for cid "", and
		 * without a fetch imageUrl stays "".
		 */
		String cid = "";
		String response = "";
		String imageUrl = "";

		public ShowNotificationTask(Context context, Bundle extras) {
			this.service = new ProxyConnector(context);
			this.context = context;
			this.extras = extras;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return showNotification();
		}

		private Void showNotification() {
			try {
				if (extras != null) {
					// The cast throws for a non-String cid extra, and the catch then ends the task
					// without showing any notification.
					cid = (String) extras.get("cid");
				}

				if (AppUtils.isOnline(context) && FileUtils.isUserSignedIn(context)) {
					response = service.sendRequest(
							AppUtils.buildShortJson(context, cid).toString(),
							"contentaction.aspx");
					imageUrl = getImageUrlForGallery(response);
				}

				AppUtils.showRemoteNotification(context, extras,imageUrl);

			} catch (Exception e) {
				AppUtils.logException(e, "showNotificationToUser", "Utils");
			}
			return null;
		}

	}

	/**
	 * Returns the first gallery image URL from a contentaction reply, or "". Example:
	 * {"cont_type":"ig","content_json":{"image_url":[{"image_url":"a.jpg"}]}} gives "a.jpg";
	 * another cont_type or a missing key gives "", and an empty array or a null or non-JSON reply
	 * gives "" after logging.
	 */
	private static String getImageUrlForGallery(String response) {
		String imageUrl="";
		try {
			JSONObject jsonObject = new JSONObject(response);
			if(jsonObject.has("cont_type") && jsonObject.getString("cont_type").equalsIgnoreCase("ig")){
				if(jsonObject.has("content_json")){
					JSONObject content_json=jsonObject.getJSONObject("content_json");
					if(content_json.has("image_url")){
						JSONArray imagesArray=content_json.getJSONArray("image_url");
						if(imagesArray!=null){
							JSONObject firstImageObject = imagesArray.getJSONObject(0);
							if(firstImageObject.has("image_url")){
								imageUrl=firstImageObject.getString("image_url");
							}
						}
					}

				}
			}
			
		}  catch (Exception e) {
			AppUtils.logException(e, "getImageUrlForGalleryContent", "Utils");
		}
		return imageUrl;
	}

	/**
	 * Fetches the knowledge base from GetKnowledgeBase.aspx; doInBackground already runs
	 * parseKnowledgeBase on a parsed reply, so its DB writes and broadcasts happen on the worker
	 * thread before onPostExecute handles resp codes and sends
	 * action_hit_knowledgebase_task_finished.
	 */
	public final class KnowledgeBaseTask extends AsyncTask<Void, Void, String> {

		Context context;
		ProxyConnector service;
		/**
		 * Set only by the public constructor; when true, a reply without resp broadcasts
		 * action_start_background_zip_download.
		 */
		boolean isBackgroundZip;

		/**
		 * Used by hitKnowledgeBase, which leaves isBackgroundZip false.
		 */
		private KnowledgeBaseTask(Context c) {
			this.context = c;
			service = new ProxyConnector(context);
		}

		public KnowledgeBaseTask(Context context, boolean isBackgroundZip) {

			this.context = context;
			service = new ProxyConnector(context);
			this.isBackgroundZip = isBackgroundZip;
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {

			return fetchKnowledgeBase();
		}

		@Override
		public void onPostExecute(String result) {

			try {
				
				// Offline sends action_offline and then action_hit_knowledgebase_task_finished
				// twice, at once from finally and again after the 2000 ms delay; "timedout" sends
				// only the two finished broadcasts.
				if (result != null && result.equals("offline")) {

					AppUtils.sendLocalBroadcast("action_offline", context, null);
					Runnable r1 = new Runnable() {

						@Override
						public void run() {
							AppUtils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", context, null);
						}
					};

					// The Handler is created in onPostExecute on the main thread, so the delayed
					// broadcast runs on the main looper.
					new Handler().postDelayed(r1, 2000);

				} else if (result != null
						&& result.equals("timedout")) {

					Runnable r1 = new Runnable() {

						@Override
						public void run() {
							AppUtils.sendLocalBroadcast("action_hit_knowledgebase_task_finished", context, null);
						}
					};

					new Handler().postDelayed(r1, 2000);

				} else {

					if (result != null) {

						JSONObject userJSONObject = new JSONObject(result);
						if (userJSONObject.has("resp")) {
							String resp = userJSONObject.optString("resp");

							// resp "0" and "1" both broadcast action_knowledge_base_finished; "3"
							// starts a token refresh on a new instance and marks an update as
							// pending; other resp values add nothing.
							if (resp.equalsIgnoreCase("0")
									|| resp.equalsIgnoreCase("1")) {

								AppUtils.sendLocalBroadcast(
										"action_knowledge_base_finished",
										context, null);

							} 
							if (resp.equalsIgnoreCase("3")) {
								AppUtils.logMessage("e", "Token Expired",
										"Hitting Refresh Task:jsonService");
								ProxyConnector tokenService = new ProxyConnector(
										context);
								tokenService.refreshToken(context, false);
								AppConfig.hasPendingUpdate=true;
							} 

						} else if (isBackgroundZip) {

							// A reply without resp on a background-zip run only starts the zip
							// download.
							AppUtils.sendLocalBroadcast(
									"action_start_background_zip_download",
									context, null);

						} else {
							// On a normal run, a reply without resp clears the user name and
							// reloads pending access records from the DB.
							AppState.getInstance().userName="";
							AppState.getInstance().pendingAccess=DBManager.getInstance().getPendingAccess();
							
						}
					}
				}
			} 
			catch (Exception ex) {

			}
			
			finally{
				// finally makes the finished broadcast unconditional, including after a parse
				// exception swallowed by the empty catch.
				AppUtils.sendLocalBroadcast("action_hit_knowledgebase_task_finished",context,null);
			}

		}

		/**
		 * Returns the raw reply or "offline"; when the reply is not JSON or parseKnowledgeBase
		 * throws, the exception is logged and the raw reply is still returned, and onPostExecute's
		 * own parse then fails into its empty catch.
		 */
		private String fetchKnowledgeBase() {

			String accessedSuccess = null;
			boolean f1=AppUtils.isOnline(context);
			if (f1) {

				JSONObject userJSONObject = null;

				try {

					userJSONObject = AppUtils.buildUidJson(context);
					accessedSuccess = sendRequest(
							userJSONObject.toString(), "GetKnowledgeBase.aspx");
					AppUtils.logMessage("e", "Response: ", accessedSuccess);

					if (accessedSuccess == null || accessedSuccess.equals("offline")
							|| accessedSuccess.equals("timedout")) {

						if (accessedSuccess != null
								&& accessedSuccess.equals("offline")) {
							accessedSuccess = "offline";
						} else if (accessedSuccess != null
								&& accessedSuccess
										.equals("timedout")) {
							accessedSuccess = "timedout";
						}

					} else {

						JSONObject obj = new JSONObject(accessedSuccess);
						// Runs on the task's service instance, whose flags this call resets;
						// sentinels and null never reach it.
						service.parseKnowledgeBase(obj, context);

					}

				} catch (Exception e) {
					AppUtils.logException(e, "HitKnowledgeBase", "JsonServices");
				}

			} else {
				accessedSuccess = "offline";
			}

			return accessedSuccess;
		}

	}

	/**
	 * Rebuilds contentVo in place: the list is cleared first, then each element is parsed as short
	 * JSON with sid as categoryId and timeStamp as the resultCount tag, so parseContentVO adds or
	 * replaces each one in the list.
	 */
	public final void parseModules(LinkedList<DataVO> contentVo, JSONArray Activities,
			String sid, String timeStamp) throws JSONException {

		contentVo.clear();
		for (int i = 0; i < Activities.length(); i++) {

			// A non-object element makes the cast throw, and the exception leaves parseModules
			// after the list was already cleared.
			JSONObject obj = (JSONObject) Activities.get(i);
			if (obj == null) {
				continue;
			}
			String cid = obj.optString("cid");
			parseContentVO(contentVo, obj, cid, true, sid, timeStamp);

		}
	}

	/**
	 * Builds one DataVO from currObj and sends it where resultCount says: short JSON goes into
	 * listofVOs with bookmark and like state from the DB, Migration_Action_Received goes to
	 * saveMigratedData, other tags go to saveData except Push_Notification_Content_Showing, and
	 * my_download_called also adds download entries. Exceptions inside are logged with code 9087
	 * and the partly filled VO is still returned.
	 */
	public final DataVO parseContentVO(LinkedList<DataVO> listofVOs, JSONObject currObj, String cid,
			boolean isShortJSON, String categoryId, String resultCount) throws JSONException {

		DataVO vo = new DataVO();
		try {
			boolean isUnknownNotification = false;
			// Inbox and push-notification items arrive wrapped: wrapper fields are read first,
			// then module_type decides whether currObj is replaced by the inner content_json or
			// noti_json.
			if (resultCount.equalsIgnoreCase("ContentInbox.aspx")
					|| resultCount.equalsIgnoreCase("Push_Notification_Content_Showing")) {
				String contentFrom = null;
				if (currObj.has("modify_date")) {
					vo.setModify_date(currObj.optString("modify_date"));
				}
				// pushDate is read after modify_date, so it wins when both are present.
				if (currObj.has("pushDate")) {
					vo.setModify_date(currObj.optString("pushDate"));
				}
				if (currObj.has("Inbox_id")) {
					vo.setInbox_id(currObj.optString("Inbox_id"));
				}
				if (currObj.has("content_from")) {
					contentFrom = currObj.optString("content_from");
				}
				if (currObj.has("is_read")) {
					vo.setRead(currObj.optBoolean("is_read"));
				}
				// Each recomm_data entry becomes a RecommendedByVO; bindListItem shows the first
				// two avatars and a "+n" count for the rest.
				if (currObj.has("recomm_data")) {
					JSONArray recommendations = currObj.optJSONArray("recomm_data");
					for (int i = 0; i < recommendations.length(); i++) {
						JSONObject obj = recommendations.getJSONObject(i);
						RecommendedByVO recom = new RecommendedByVO();
						recom.setRecomm_uid(obj.optString("recomm_uid"));
						recom.setRecomm_user_name(obj.optString("recomm_user_name"));
						recom.setRecomm_user_profile_url(obj.optString("recomm_user_profile_url"));
						vo.getRecommendedBYList().add(recom);
					}
				}
				// Static field written for every wrapped item, so after a batch it holds the last
				// item's Inbox_id, or "" when absent.
				ListActivity.filterType = currObj.optString("Inbox_id");
				// optString never returns null, so this test always passes; a module_type other
				// than CONTENT or NOTI keeps currObj as the wrapper.
				if (currObj.optString("module_type") != null) {
					if (currObj.optString("module_type").equalsIgnoreCase("CONTENT")) {
						// A CONTENT item without a content_json object leaves currObj null; the
						// next read throws and the catch returns the partly filled VO.
						currObj = currObj.optJSONObject("content_json");
					} else if (currObj.optString("module_type").equalsIgnoreCase("NOTI")) {
						// Notification items keep isNotification true, which skips all content
						// fields below and selects the NOTIFICATION layout in bindListItem.
						vo.setNotification(true);
						if (currObj.has("noti_json")) {
							currObj = currObj.optJSONObject("noti_json");
							NotificationForContentVO notificationForContentVO;
							if (currObj.has("noti_for_content")) {
								JSONObject objNotiForContent = currObj.optJSONObject("noti_for_content");
								vo.setCid(objNotiForContent.optString("cid"));
								vo.setTitle(objNotiForContent.optString("content_title"));
								vo.setType(objNotiForContent.optString("content_type"));
								// The content VO mirrors the cid, title and type just set on vo;
								// when noti_for_content is absent an empty one is used.
								notificationForContentVO = new NotificationForContentVO(vo.getCid(), vo.getTitle(),
										vo.getType());
							} else {
								notificationForContentVO = new NotificationForContentVO();
							}
							NotificationFromUserVO notificationFromUserVO;
							if (currObj.has("noti_from_user")) {
								JSONObject objNotiFromUser = currObj.optJSONObject("noti_from_user");
								notificationFromUserVO = new NotificationFromUserVO(objNotiFromUser.optString("uid"),
										objNotiFromUser.optString("user_name"),
										objNotiFromUser.optString("user_profile_url"));
							} else {
								notificationFromUserVO = new NotificationFromUserVO();
							}
							// notificationForUserVO ends as the last noti_for_user entry, or an
							// empty VO, and goes to the constructor; the full list is set
							// separately right after.
							NotificationForUserVO notificationForUserVO = new NotificationForUserVO();
							ArrayList<NotificationForUserVO> listNotificationForUserVo = new ArrayList<NotificationForUserVO>();
							if (currObj.has("noti_for_user")) {
								JSONArray arrNotiForUser = currObj.optJSONArray("noti_for_user");
								for (int i = 0; i < arrNotiForUser.length(); i++) {
									JSONObject obj = arrNotiForUser.getJSONObject(i);
									notificationForUserVO = new NotificationForUserVO(obj.optString("uid"),
											obj.optString("user_name"), obj.optString("user_profile_url"));
									listNotificationForUserVo.add(notificationForUserVO);
								}
							}
							String noti_id = currObj.optString("noti_id");
							String noti_date = currObj.optString("noti_date");
							String noti_type = currObj.optString("noti_type");
							String noti_message = currObj.optString("noti_message");
							NotificationsFeedsVO notificationVo = new NotificationsFeedsVO(noti_id, noti_date,
									noti_type, noti_message, notificationForContentVO, notificationFromUserVO,
									notificationForUserVO);
							notificationVo.setNotificationForUserVOList(listNotificationForUserVo);
							vo.setNotificationVo(notificationVo);
						}
						// NEW_LINK notifications are parsed but later kept out of the inbox list;
						// contentFrom is only read inside this NOTI branch.
						if (contentFrom != null && contentFrom.equalsIgnoreCase("NEW_LINK")) {
							isUnknownNotification = true;
						}
					}
				}
			}
			// Everything from here to the destination step fills content fields; notification VOs
			// skip it with only their notification data set.
			if (!vo.isNotification()) {
				vo.setTotal_result_count(resultCount);
				vo.setAdmin_message(currObj.optString("admin_message"));
				// For inbox items modify_date was already taken from the wrapper or pushDate; this
				// keeps the inner content's value from overwriting it.
				if (!resultCount.equalsIgnoreCase("ContentInbox.aspx")) {
					vo.setModify_date(currObj.optString("modify_date"));
				}
				vo.setFav(currObj.optBoolean("fav"));
				vo.setBookMarked(currObj.optBoolean("bookMarked"));
				// timeAgo is copied from AppState.currentData, and the timestamp is the parse
				// time, not a server value.
				vo.setTimeAgo(AppState.getInstance().currentData.getTimeAgo());
				vo.setTimeStampInMillSec(System.currentTimeMillis());
				try {
					// like_count is preferred over likes; optInt gives 0 when the key is missing
					// or not numeric.
					if (currObj.has("like_count")) {
						vo.setLikes(currObj.optInt("like_count"));
					} else {
						vo.setLikes(currObj.optInt("likes"));
					}
				} catch (Exception e1) {
					AppUtils.logException(e1, "", "");
				}
				vo.setType(currObj.optString("type"));
				// An empty cid argument means the cid comes from the JSON; parseModules and the
				// content-list loops pass the cid they already read.
				if (cid.equals("")) {
					vo.setCid(currObj.optString("cid"));
				} else {
					vo.setCid(cid);
				}
				String val;
				// Only "1" and "0" change can_recommend; any other value, e.g. "true", leaves the
				// default. can_comment follows the same rule.
				if (currObj.has("can_recommend")) {
					val = currObj.optString("can_recommend");
					if (val.equals("1")) {
						vo.setCan_recommend(true);
					} else if (val.equals("0")) {
						vo.setCan_recommend(false);
					}
				}
				if (currObj.has("can_comment")) {
					val = currObj.optString("can_comment");
					if (val.equals("1")) {
						vo.setCan_comment(true);
					} else if (val.equals("0")) {
						vo.setCan_comment(false);
					}
				}
				// author is preferred; without it speaker is used, and type "e" later replaces
				// this with the from field.
				if (currObj.has("author")) {
					vo.setSpeaker(currObj.optString("author"));
				} else {
					vo.setSpeaker(currObj.optString("speaker"));
				}
				vo.setCategory(currObj.optString("category"));
				vo.setTitle(currObj.optString("title"));
				// perish_on and perish_after are copied as strings; delete_on_perish defaults to
				// true when the key is absent.
				if (currObj.has("perish")) {
					JSONObject perishObj = currObj.optJSONObject("perish");
					PerishableVO peri = new PerishableVO();
					peri.setPerishOn(perishObj.optString("perish_on"));
					peri.setPerishAfter(perishObj.optString("perish_after"));
					if (perishObj.has("delete_on_perish")) {
						peri.setDelete_on_perish(perishObj.optBoolean("delete_on_perish"));
					} else {
						peri.setDelete_on_perish(true);
					}
					vo.setPerishableVO(peri);
				}
				// Both description and info feed setInfo; info is read second and wins when both
				// are usable. Empty strings and "NA" in any case count as absent.
				if (currObj.optString("description") != null && !currObj.optString("description").equals("")
						&& !currObj.optString("description").equalsIgnoreCase("NA")) {
					vo.setInfo(currObj.optString("description"));
				}
				if (!currObj.optString("info").equals("") && !currObj.optString("info").equalsIgnoreCase("NA")) {
					vo.setInfo(currObj.optString("info"));
				}
				if (currObj.optString("html_text") != null && !currObj.optString("html_text").equals("")
						&& !currObj.optString("html_text").equalsIgnoreCase("NA")) {
					vo.setHtml_text(currObj.optString("html_text"));
				}
				// length is preferred over time; bindListItem later parses this text as a count of
				// minutes, questions, slides or images, depending on type.
				if (currObj.has("length")) {
					vo.setTime(currObj.optString("length"));
				} else {
					vo.setTime(currObj.optString("time"));
				}
				try {
					// A missing or non-numeric view value makes parseLong throw; it is logged and
					// views keeps its default.
					vo.setViews(Long.parseLong(currObj.optString("view")));
				} catch (Exception e1) {
					AppUtils.logException(e1, "", "");
				}
				try {
					if (currObj.has("comment_count")) {
						vo.setComments(currObj.optInt("comment_count"));
					} else {
						vo.setComments(currObj.optInt("comments"));
					}
				} catch (Exception e1) {
					AppUtils.logException(e1, "", "");
				}
				// date is always the parse day in the standard_date_format pattern, whatever the
				// server sent.
				vo.setDate(AppUtils.formatDate(new Date(),
						context.getResources().getString(R.string.standard_date_format)));
				// Type "v" reads URLs and sizes from a nested video_url object, or from flat
				// fields when that object is missing; the flat form names the audio URL audioUrl.
				if (vo.getType().equalsIgnoreCase("v")) {
					JSONObject objVideoURL = currObj.optJSONObject("video_url");
					if (objVideoURL != null) {
						vo.setHigh_url(objVideoURL.optString("high_url"));
						vo.setMed_url(objVideoURL.optString("med_url"));
						vo.setLow_url(objVideoURL.optString("low_url"));
						vo.setHigh_size(objVideoURL.optString("high_size"));
						vo.setMed_size(objVideoURL.optString("med_size"));
						vo.setLow_size(objVideoURL.optString("low_size"));
						vo.setAudioUrl(objVideoURL.optString("audio_url"));
						vo.setAudio_size(objVideoURL.optString("audio_size"));
					} else {
						vo.setHigh_url(currObj.optString("high_url"));
						vo.setMed_url(currObj.optString("med_url"));
						vo.setLow_url(currObj.optString("low_url"));
						vo.setHigh_size(currObj.optString("high_size"));
						vo.setMed_size(currObj.optString("med_size"));
						vo.setLow_size(currObj.optString("low_size"));
						vo.setAudioUrl(currObj.optString("audioUrl"));
						vo.setAudio_size(currObj.optString("audio_size"));
					}
					// Thumbnail precedence for this type: nested thumbnail_url (high unless empty
					// or "NA", else low), then a usable flat low_thumb, then a usable flat
					// high_thumb. Example: thumbnail_url {high "NA", low "a"} with flat high_thumb
					// "b" ends with thumburl "b".
					JSONObject objThumbUrl = currObj.optJSONObject("thumbnail_url");
					if (objThumbUrl != null) {
						vo.setHigh_thumb(objThumbUrl.optString("high_thumb"));
						vo.setLow_thumb(objThumbUrl.optString("low_thumb"));
						if (!vo.getHigh_thumb().equals("") && !vo.getHigh_thumb().equalsIgnoreCase("NA")) {
							vo.setThumburl(vo.getHigh_thumb());
						} else {
							vo.setThumburl(vo.getLow_thumb());
						}
					}
					if (currObj.has("low_thumb")) {
						String url = currObj.optString("low_thumb");
						if (!url.equals("") && !url.equalsIgnoreCase("NA")) {
							vo.setThumburl(url);
						}
					}
					if (currObj.has("high_thumb")) {
						String url = currObj.optString("high_thumb");
						if (!url.equals("") && !url.equalsIgnoreCase("NA")) {
							vo.setThumburl(url);
						}
					}
					// As written, && binds before ||: thumburl is tried when the URL is still "",
					// or when it is "NA" and the key exists.
					if (vo.getThumburl().equals("")
							|| vo.getThumburl().equalsIgnoreCase("NA") && currObj.has("thumburl")) {
						String url = currObj.optString("thumburl");
						if (!url.equals("") && !url.equalsIgnoreCase("NA")) {
							vo.setThumburl(url);
						}
					}
				} else if (vo.getType().equalsIgnoreCase("pdf")) {
					// pdf items reuse the audio fields: the PDF URL goes into audioUrl and its
					// size into audio_size, which bindListItem shows for PDF rows.
					JSONObject objPdfURL = currObj.optJSONObject("pdf_url");
					if (objPdfURL != null) {
						vo.setAudioUrl(objPdfURL.optString("pdf_url"));
						vo.setAudio_size(objPdfURL.optString("pdf_size"));
					}
				} else if (vo.getType().equalsIgnoreCase("audio")) {
					// audio uses the nested audio_url object or the flat audioUrl form, and copies
					// the URL into contentUrl.
					JSONObject objAudioURL = currObj.optJSONObject("audio_url");
					if (objAudioURL != null) {
						vo.setAudioUrl(objAudioURL.optString("audio_url"));
						vo.setAudio_size(objAudioURL.optString("audio_size"));
					} else {
						vo.setAudioUrl(currObj.optString("audioUrl"));
						vo.setAudio_size(currObj.optString("audio_size"));
					}
					vo.setContentUrl(vo.getAudioUrl());
				} else if (vo.getType().equalsIgnoreCase("p")) {
					// slide_data is the server form and _slideList the stored form; each slide
					// gets the id cid_index, e.g. "42_0" for the first slide of cid 42.
					if (currObj.has("slide_data") || currObj.has("_slideList")) {
						JSONArray moduleArray = null;
						if (currObj.has("slide_data")) {
							moduleArray = currObj.getJSONArray("slide_data");
						} else if (currObj.has("_slideList")) {
							moduleArray = currObj.getJSONArray("_slideList");
						}
						if (moduleArray != null) {
							new ImageLoader(context);
							for (int i = 0; i < moduleArray.length(); i++) {
								JSONObject curr = (JSONObject) moduleArray.get(i);
								SlidesVO slidevo = new SlidesVO();
								if (curr.has("slide_title")) {
									slidevo.setSlideTitle(curr.optString("slide_title"));
								} else if (curr.has("slideTitle")) {
									slidevo.setSlideTitle(curr.optString("slideTitle"));
								}
								if (curr.has("slide_image_url")) {
									slidevo.setSlideImageUrl(curr.optString("slide_image_url"));
								} else if (curr.has("slideImageUrl")) {
									slidevo.setSlideImageUrl(curr.optString("slideImageUrl"));
								}
								// slide_text is skipped when empty or "NA", while slideText is
								// copied as it is.
								if (curr.has("slide_text")) {
									if (!curr.optString("slide_text").equals("")
											&& !curr.optString("slide_text").equalsIgnoreCase("NA")) {
										slidevo.setSlideText(curr.optString("slide_text"));
									}
								} else if (curr.has("slideText")) {
									slidevo.setSlideText(curr.optString("slideText"));
								}
								if (curr.has("slide_html") && !curr.optString("slide_html").equals("")
										&& !curr.optString("slide_html").equalsIgnoreCase("NA")) {
									slidevo.setSlide_html(curr.optString("slide_html"));
								}
								slidevo.setId(vo.getCid() + "_" + i);
								vo.get_slideList().add(slidevo);
							}
						}
					}
					// A nested quiz is parsed recursively with the same list, flag and tag, so it
					// is routed on its own, e.g. added to listofVOs before this VO, and is also
					// attached through setQuizVO; a quiz without a cid is ignored.
					if (currObj.has("quiz")) {
						JSONObject oJsonObject = currObj.optJSONObject("quiz");
						if (oJsonObject != null) {
							String strCid = oJsonObject.optString("cid");
							if (strCid != null && strCid.length() > 0) {
								DataVO oQuizVO = parseContentVO(listofVOs, oJsonObject, strCid, isShortJSON, categoryId,
										resultCount);
								vo.setQuizVO(oQuizVO);
							}
						}
					}
				} else if (!vo.getType().equalsIgnoreCase("q") && !vo.getType().equalsIgnoreCase("s")) {
					// Types q and s go to the quiz branch further down; every other type is
					// handled here by its own rules. Type "e" takes its label from R.string.event
					// and replaces speaker and time with the from and time fields.
					if (vo.getType().equalsIgnoreCase("e")) {
						vo.setOptionalName(context.getResources().getString(R.string.event));
						vo.setSpeaker(currObj.optString("from"));
						vo.setTime(currObj.optString("time"));
					} else if (vo.getType().equalsIgnoreCase("n")) {
						vo.setOptionalName(context.getResources().getString(R.string.newsletter));
						// Type "n" images may be objects with image_url or plain strings: each
						// entry is tried as JSON, and on failure the raw string is the URL. The
						// first image fills an empty thumbnail.
						if (currObj.has("image_url")) {
							JSONArray option = currObj.getJSONArray("image_url");
							if (option != null) {
								for (int k = 0; k < option.length(); k++) {
									GalleryImagesVO imagesVo = new GalleryImagesVO();
									try {
										JSONObject obj = new JSONObject(option.optString(k));
										imagesVo.setImage_url(obj.optString("image_url"));
										vo.getImage_url().add(imagesVo);
									} catch (JSONException e1) {
										imagesVo.setImage_url(option.optString(k));
										vo.getImage_url().add(imagesVo);
									}
									if (vo.getThumburl().equals("")) {
										vo.setThumburl(imagesVo.getImage_url());
									}
								}
							}
						}
					} else if (vo.getType().equalsIgnoreCase("ig")) {
						vo.setOptionalName(context.getResources().getString(R.string.image_gallery));
						if (currObj.has("image_url")) {
							// Each gallery image keeps its position in index and gets the id
							// cid.index, e.g. "42.0"; the first image is the initial thumbnail.
							JSONArray moduleArray = currObj.getJSONArray("image_url");
							if (moduleArray != null) {
								new ImageLoader(context);
								for (int i = 0; i < moduleArray.length(); i++) {
									JSONObject obj = (JSONObject) moduleArray.get(i);
									GalleryImagesVO imagesVo = new GalleryImagesVO();
									imagesVo.setImage_display_index(obj.optString("image_display_index"));
									imagesVo.setImage_caption(obj.optString("image_caption"));
									imagesVo.setImage_url(obj.optString("image_url"));
									imagesVo.setImage_id(obj.optString("image_id"));
									imagesVo.setImage_thumb_url(obj.optString("image_thumb_url"));
									imagesVo.setIndex(i);
									if (i == 0) {
										vo.setThumburl(imagesVo.getImage_url());
									}
									imagesVo.setId(vo.getCid() + "." + i);
									vo.getImage_url().add(imagesVo);
								}
							} else {
								vo.setOptionalSubName(context.getResources().getString(R.string.image_gallery));
							}
						} else {
							vo.setOptionalSubName(context.getResources().getString(R.string.image_gallery));
						}
						// the first usable image becomes the gallery thumbnail
						int j = 0;
						// The loop stops at the first entry whose URL is neither "" nor "NA"; a
						// null URL throws on equals and the catch ends the loop, keeping the
						// thumbnail set above.
						while (true) {
							try {
								if (j >= vo.getImage_url().size()) {
									break;
								}
								if (!vo.getImage_url().get(j).getImage_url().equals("")
										&& !vo.getImage_url().get(j).getImage_url().equalsIgnoreCase("NA")
										&& vo.getImage_url().get(j).getImage_url() != null) {
									vo.setThumburl(vo.getImage_url().get(j).getImage_url());
									break;
								}
							} catch (Exception e1) {
								break;
							}
							j++;
						}
						// Starts a load of the chosen thumbnail, keyed by cid, into an
						// ImageThumbLayout built here and not added to any view; the numeric and
						// boolean arguments are passed as given.
						ImageLoader loader = new ImageLoader(context);
						ImageThumbLayout layout = new ImageThumbLayout(context);
						layout.imagePath = "";
						loader.loadImage(layout, cid, vo.getThumburl(), 0, 0, 291, false, 0, true);
					} else if (vo.getType().equalsIgnoreCase("embed")) {
						// embed uses getString for the image URL, so a missing embed_image_url, or
						// a missing flat thumburl, throws and ends the parse in the catch; the
						// other embed fields use optString.
						if (currObj.has("embed_data")) {
							JSONObject embedData = currObj.optJSONObject("embed_data");
							vo.setThumburl(embedData.getString("embed_image_url"));
							vo.setContentUrl(embedData.optString("embed_source_url"));
							vo.setArticle_source(embedData.optString("embed_provider"));
						} else {
							vo.setThumburl(currObj.getString("thumburl"));
							vo.setContentUrl(currObj.optString("contentUrl"));
							vo.setArticle_source(currObj.optString("article_source"));
						}
					} else if (vo.getType().equalsIgnoreCase("article")) {
						// An article with a non-empty image_url array takes its thumbnail from the
						// first image; an empty or non-array value falls back to thumburl, but
						// only when image_url is present at all.
						if (currObj.has("image_url")) {
							JSONArray option = currObj.optJSONArray("image_url");
							if (option != null && option.length() > 0) {
								for (int k = 0; k < option.length(); k++) {
									GalleryImagesVO imagesVo = new GalleryImagesVO();
									try {
										JSONObject obj = new JSONObject(option.optString(k));
										imagesVo.setImage_url(obj.optString("image_url"));
										vo.getImage_url().add(imagesVo);
									} catch (JSONException e1) {
										imagesVo.setImage_url(option.optString(k));
										vo.getImage_url().add(imagesVo);
									}
									if (vo.getThumburl().equals("")) {
										vo.setThumburl(imagesVo.getImage_url());
									}
								}
							} else if (currObj.has("thumburl")) {
								vo.setThumburl(currObj.optString("thumburl"));
							}
						}
						// source_url and article_provider are the server names; contentUrl and
						// article_source are read only when those are missing.
						if (currObj.has("source_url")) {
							vo.setContentUrl(currObj.optString("source_url"));
						} else {
							vo.setContentUrl(currObj.optString("contentUrl"));
						}
						if (currObj.has("article_provider")) {
							vo.setArticle_source(currObj.optString("article_provider"));
						} else {
							vo.setArticle_source(currObj.optString("article_source"));
						}
					} else if (vo.getType().equalsIgnoreCase("text")) {
						// The text itself becomes the title, so list rows show the text body.
						JSONObject objTextData = currObj.optJSONObject("text_data");
						if (objTextData != null) {
							vo.setText(objTextData.optString("text"));
							vo.setText_from(objTextData.optString("text_from"));
							vo.setText_source(objTextData.optString("text_source"));
							vo.setTitle(vo.getText());
						}
						// A sub_type other than "" or "null" marks an app notification: noti_data
						// must exist and noti_id must parse as an int, or the parse ends in the
						// catch; the notification is also inserted into the DB. The icon key
						// follows userAvatarUrl: ldpi, mdpi or hdpi, anything else xhdpi.
						if (currObj.has("sub_type")) {
							vo.setTextSubtype(currObj.optString("sub_type"));
							if (!vo.getTextSubtype().equals("null") && !vo.getTextSubtype().equals("")) {
								JSONObject objNotiData = currObj.optJSONObject("noti_data");
								int notiId = Integer.parseInt(objNotiData.optString("noti_id"));
								vo.setNotiId(objNotiData.optString("noti_id"));
								vo.setAppId(objNotiData.optString("app_id"));
								vo.setNotiTimeStamp(objNotiData.optString("noti_time_stamp"));
								vo.setNotiAppData(objNotiData.optString("app_data"));
								vo.setAppNotiTitle(objNotiData.optString("app_title"));
								DBManager.getInstance().insertAppNotification(notiId, objNotiData.optString("app_id"),
										objNotiData.optString("app_data"), objNotiData.optString("noti_time_stamp"));
								JSONObject objAppIcon = objNotiData.optJSONObject("app_icon");
								if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("ldpi")) {
									vo.setAppIcon(objAppIcon.optString("ldpi"));
								} else if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("mdpi")) {
									vo.setAppIcon(objAppIcon.optString("mdpi"));
								} else if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("hdpi")) {
									vo.setAppIcon(objAppIcon.optString("hdpi"));
								} else {
									vo.setAppIcon(objAppIcon.optString("xhdpi"));
								}
							}
						}
					} else if (vo.getType().equalsIgnoreCase("form")) {
						// Controls come from form_content, or from currObj itself when only
						// control_list is at top level; a form_content that is not an object
						// yields no controls.
						if (currObj.has("form_content") || currObj.has("control_list")) {
							JSONObject objContentList = null;
							if (currObj.has("form_content")) {
								if (currObj.optJSONObject("form_content") != null) {
									objContentList = currObj.optJSONObject("form_content");
								}
							} else {
								objContentList = currObj;
							}
							if (objContentList != null && objContentList.has("control_list")) {
								JSONArray moduleArrayControl_list = objContentList.optJSONArray("control_list");
								for (int i = 0; i < moduleArrayControl_list.length(); i++) {
									JSONObject objControl = moduleArrayControl_list.getJSONObject(i);
									FormBuilderVO objFormBuilder = new FormBuilderVO();
									objFormBuilder.setCid(objControl.optString("cid"));
									objFormBuilder.setType(objControl.optString("type"));
									objFormBuilder.setHeader(objControl.optString("header"));
									objFormBuilder.setPlace_holder(objControl.optString("place_holder"));
									objFormBuilder.setHelp_text(objControl.optString("help_text"));
									objFormBuilder.setTooltip_text(objControl.optString("tooltip_text"));
									// required defaults to true and include_other to false when
									// the keys are missing.
									objFormBuilder.setRequired(objControl.optBoolean("required", true));
									objFormBuilder.setInclude_other(objControl.optBoolean("include_other", false));
									objFormBuilder.setInclude_other_text(objControl.optString("include_other_text"));
									// Options may be objects with _O or plain strings; each
									// option's index is its position in option_list.
									if (objControl.has("option_list")) {
										JSONArray option = objControl.optJSONArray("option_list");
										for (int k = 0; k < option.length(); k++) {
											OptionsVO vo1 = new OptionsVO();
											try {
												JSONObject obj = new JSONObject(option.get(k).toString());
												vo1.set_O(obj.optString("_O"));
											} catch (Exception e1) {
												vo1.set_O(option.optString(k));
											}
											vo1.setIndex(k);
											objFormBuilder.getOption_list().add(vo1);
										}
										// append an "Others" option for radio and checkbox controls that allow it
										OptionsVO vo1;
										try {
											// Example: options ["A","B"] on a radio control with
											// include_other true and empty include_other_text gain
											// "Others" at index 2. Nothing is added when the last
											// option already equals include_other_text or
											// "Others", so parsing a stored form again does not
											// add a second one.
											if (objFormBuilder.getOption_list().size() > 0) {
												String lastOptionText = objFormBuilder.getOption_list()
														.get(objFormBuilder.getOption_list().size() - 1).get_O();
												String lastOptionServerText = objFormBuilder.getInclude_other_text();
												if (!lastOptionText.equals(lastOptionServerText)
														&& !lastOptionText.equals("Others")
														&& objFormBuilder.isInclude_other()
														&& (objFormBuilder.getType().equalsIgnoreCase("radio")
																|| objFormBuilder.getType().equalsIgnoreCase("checkbox"))) {
													OptionsVO vo11 = new OptionsVO();
													if (objFormBuilder.getInclude_other_text() != null
															&& !objFormBuilder.getInclude_other_text().equals("")
															&& !objFormBuilder.getInclude_other_text()
																	.equalsIgnoreCase("null")) {
														vo11.set_O(objFormBuilder.getInclude_other_text());
													} else {
														vo11.set_O("Others");
													}
													vo11.setIndex(option.length());
													objFormBuilder.getOption_list().add(vo11);
												}
											} else if (objFormBuilder.isInclude_other()
													&& (objFormBuilder.getType().equalsIgnoreCase("radio")
															|| objFormBuilder.getType().equalsIgnoreCase("checkbox"))) {
												// With include_other on an empty option list, the
												// extra option is the only one, at index 0.
												vo1 = new OptionsVO();
												if (objFormBuilder.getInclude_other_text() != null
														&& !objFormBuilder.getInclude_other_text().equals("")
														&& !objFormBuilder.getInclude_other_text()
																.equalsIgnoreCase("null")) {
													vo1.set_O(objFormBuilder.getInclude_other_text());
												} else {
													vo1.set_O("Others");
												}
												vo1.setIndex(option.length());
												objFormBuilder.getOption_list().add(vo1);
											}
										} catch (Exception e1) {
											// If the check above throws, the same extra option is
											// appended without the duplicate check.
											if (objFormBuilder.isInclude_other()
													&& (objFormBuilder.getType().equalsIgnoreCase("radio")
															|| objFormBuilder.getType().equalsIgnoreCase("checkbox"))) {
												vo1 = new OptionsVO();
												if (objFormBuilder.getInclude_other_text() != null
														&& !objFormBuilder.getInclude_other_text().equals("")
														&& !objFormBuilder.getInclude_other_text()
																.equalsIgnoreCase("null")) {
													vo1.set_O(objFormBuilder.getInclude_other_text());
												} else {
													vo1.set_O("Others");
												}
												vo1.setIndex(option.length());
												objFormBuilder.getOption_list().add(vo1);
											}
										}
									}
									// checkbox controls carry an array of selected indexes; other
									// types carry a single int, where optInt gives 0 for a
									// non-numeric value.
									if (objControl.has("selected_index")) {
										if (objFormBuilder.getType().equalsIgnoreCase("checkbox")) {
											JSONArray selectedOptionsList = objControl.optJSONArray("selected_index");
											for (int j = 0; j < selectedOptionsList.length(); j++) {
												objFormBuilder.getSelected_index().add(selectedOptionsList.optInt(j));
											}
										} else {
											objFormBuilder.getSelected_index().add(objControl.optInt("selected_index"));
										}
									}
									// Grid rows keep only their value text.
									if (objControl.has("row")) {
										JSONArray rows = objControl.optJSONArray("row");
										for (int k = 0; k < rows.length(); k++) {
											JSONObject objRow = rows.optJSONObject(k);
											GridRowVO vo1 = new GridRowVO();
											vo1.setValue(objRow.optString("value"));
											objFormBuilder.getRow().add(vo1);
										}
									}
									// Columns are appended to the same option_list after any
									// options, with indexes restarting at 0, e.g. options A,B then
									// columns X,Y give indexes 0,1,0,1.
									if (objControl.has("column")) {
										JSONArray columnList = objControl.optJSONArray("column");
										for (int k = 0; k < columnList.length(); k++) {
											OptionsVO vo1 = new OptionsVO();
											try {
												JSONObject obj = new JSONObject(columnList.get(k).toString());
												vo1.set_O(obj.optString("_O"));
											} catch (Exception e1) {
												vo1.set_O(columnList.optString(k));
											}
											vo1.setIndex(k);
											objFormBuilder.getOption_list().add(vo1);
										}
									}
									vo.getControl_list().add(objFormBuilder);
								}
							}
						}
						// thankyou_content is the server name and thankYouContentVo the stored
						// one; only title and text are copied.
						if (currObj.has("thankyou_content") || currObj.has("thankYouContentVo")) {
							JSONObject objThankyouContent;
							if (currObj.has("thankyou_content")) {
								objThankyouContent = currObj.optJSONObject("thankyou_content");
							} else {
								objThankyouContent = currObj.optJSONObject("thankYouContentVo");
							}
							if (objThankyouContent != null) {
								vo.getThankYouContentVo().setTitle(objThankyouContent.optString("title"));
								vo.getThankYouContentVo().setText(objThankyouContent.optString("text"));
							}
						}
					}
				} else if (currObj.has("quiz_data") || currObj.has("_quizList") || currObj.has("survey_data")) {
					// quiz_data and survey_data are server forms; when neither object exists but
					// _quizList does, the stored form below is used.
					JSONObject quizObj = null;
					if (currObj.has("quiz_data")) {
						quizObj = currObj.optJSONObject("quiz_data");
					} else if (currObj.has("survey_data")) {
						quizObj = currObj.optJSONObject("survey_data");
					}
					if (quizObj != null) {
						if (vo.getType().equalsIgnoreCase("q")) {
							vo.setQuiz_mode(quizObj.optString("quiz_mode"));
							vo.setQuestion_mode(quizObj.optString("question_mode"));
							vo.setAttempt_count(quizObj.optString("attempt_count"));
							int attemptsFromServer = 0;
							String attemptCountString = quizObj.optString("attempt_count");
							// attempt_count "null" counts as 0; a missing key gives "", which
							// parseInt rejects, ending the parse in the catch.
							if (attemptCountString != null && !attemptCountString.equals("null")) {
								attemptsFromServer = Integer.parseInt(attemptCountString);
							}
							// -1 from getQuizAttemptCount means no stored count, so the server
							// count is inserted; a stored count above the server count is lowered
							// to it. Example: stored 3, server 2 gives 2; stored 1, server 2 keeps
							// 1. Short JSON never writes counts.
							int attemptCount = DBManager.getInstance().getQuizAttemptCount(vo.getCid());
							if (attemptCount == -1 && !isShortJSON) {
								DBManager.getInstance().insertQuizAttemptCount(cid, attemptsFromServer);
							} else if (attemptCount > attemptsFromServer && !isShortJSON) {
								DBManager.getInstance().updateQuizAttemptCount(cid, attemptsFromServer);
							}
						} else if (vo.getType().equalsIgnoreCase("s")) {
							vo.setQuestion_mode(quizObj.optString("survey_mode"));
						}
						JSONArray moduleArray = quizObj.optJSONArray("question");
						if (moduleArray != null) {
							new ImageLoader(context);
							// Questions get ids cid_index, options keep their position as index,
							// and correct options are stored as plain strings; the display index
							// comes from question_display_index.
							for (int i = 0; i < moduleArray.length(); i++) {
								JSONObject curr = (JSONObject) moduleArray.get(i);
								QuizPagesVO quizvo = new QuizPagesVO();
								quizvo.setQuestion(curr.optString("question_text"));
								quizvo.setQnurl(curr.optString("question_image_url"));
								quizvo.setqType(curr.optString("question_type"));
								quizvo.setId(vo.getCid() + "_" + i);
								if (curr.has("option")) {
									JSONArray option = curr.optJSONArray("option");
									if (option != null) {
										for (int k = 0; k < option.length(); k++) {
											OptionsVO vo1 = new OptionsVO();
											vo1.set_O(option.optString(k));
											vo1.setIndex(k);
											quizvo.getOptionList().add(vo1);
										}
									}
								}
								if (curr.has("correct_option")) {
									JSONArray option = curr.getJSONArray("correct_option");
									if (option != null) {
										for (int k = 0; k < option.length(); k++) {
											OptionsVO vo1 = new OptionsVO();
											vo1.set_O(option.optString(k));
											quizvo.getCorrectOptionList().add(vo1);
										}
									}
								}
								quizvo.setIndex(curr.optInt("question_display_index"));
								quizvo.setId(vo.getCid() + "_" + i);
								vo.get_quizList().add(quizvo);
							}
						}
					} else if (currObj.has("_quizList")) {
						// This branch is reached only with quizObj null, so attempts are parsed
						// from the flat attempt_count field, with the same insert and lowering
						// rules as above.
						if (vo.getType().equalsIgnoreCase("q")) {
							vo.setQuiz_mode(currObj.optString("quiz_mode"));
							vo.setQuestion_mode(currObj.optString("question_mode"));
							vo.setAttempt_count(currObj.optString("attempt_count"));
							int attemptsFromServer;
							if (quizObj != null) {
								if (quizObj.optString("attempt_count") != null
										&& !quizObj.optString("attempt_count").equals("null")
										&& !currObj.optString("attempt_count").equals("")
										&& !quizObj.optString("attempt_count").equals("0")) {
									attemptsFromServer = Integer.parseInt(currObj.optString("attempt_count"));
								} else {
									attemptsFromServer = -2;
								}
							} else {
								attemptsFromServer = Integer.parseInt(currObj.optString("attempt_count"));
							}
							int attemptCount = DBManager.getInstance().getQuizAttemptCount(vo.getCid());
							if (attemptCount == -1 && !isShortJSON) {
								DBManager.getInstance().insertQuizAttemptCount(cid, attemptsFromServer);
							} else if (attemptCount > attemptsFromServer && !isShortJSON) {
								DBManager.getInstance().updateQuizAttemptCount(cid, attemptsFromServer);
							}
						} else if (vo.getType().equalsIgnoreCase("s")) {
							vo.setQuestion_mode(currObj.optString("question_mode"));
						}
						JSONArray moduleArray = currObj.optJSONArray("_quizList");
						if (moduleArray != null) {
							for (int i = 0; i < moduleArray.length(); i++) {
								JSONObject curr = (JSONObject) moduleArray.get(i);
								QuizPagesVO quizvo = new QuizPagesVO();
								quizvo.setQuestion(curr.optString("question"));
								quizvo.setQnurl(curr.optString("qnurl"));
								quizvo.setqType(curr.optString("qType"));
								quizvo.setId(vo.getCid() + "_" + i);
								// Stored options are objects with _O, _R and index; an entry that
								// fails to parse is skipped, so the option list can end up shorter
								// than optionList.
								if (curr.has("optionList")) {
									JSONArray option = curr.optJSONArray("optionList");
									if (option != null) {
										for (int k = 0; k < option.length(); k++) {
											OptionsVO vo1 = new OptionsVO();
											try {
												JSONObject obj = new JSONObject(option.optString(k));
												vo1.set_O(obj.optString("_O"));
												vo1.set_R(obj.optString("_R"));
												vo1.setIndex(obj.optInt("index"));
												quizvo.getOptionList().add(vo1);
											} catch (Exception e1) {
											}
										}
									}
								}
								if (curr.has("correctOptionList")) {
									JSONArray option = curr.getJSONArray("correctOptionList");
									if (option != null) {
										for (int k = 0; k < option.length(); k++) {
											OptionsVO vo1 = new OptionsVO();
											vo1.set_O(option.optString(k));
											quizvo.getCorrectOptionList().add(vo1);
										}
									}
								}
								// anslist holds ints; getInt throws for a non-numeric entry,
								// ending the parse in the catch. subAns is kept only when
								// non-empty.
								if (curr.has("anslist")) {
									JSONArray anslist = curr.getJSONArray("anslist");
									if (anslist != null) {
										for (int k = 0; k < anslist.length(); k++) {
											quizvo.getAnslist().add(anslist.getInt(k));
										}
									}
								}
								if (curr.has("subAns") && !curr.optString("subAns").equals("")) {
									quizvo.setSubAns(curr.optString("subAns"));
								}
								quizvo.setIndex(curr.optInt("index"));
								quizvo.setId(vo.getCid() + "_" + i);
								vo.get_quizList().add(quizvo);
							}
						}
					}
				}
				// The remaining fields apply to every content type; content_downloaddate is the
				// value MyDownloadsTask copies in before parsing.
				if (currObj.has("content_downloaddate")) {
					vo.setContent_downloaddate(currObj.optString("content_downloaddate"));
				}
				if (currObj.has("is_direct_link")) {
					// is_direct_link changes only for "0" or "1"; can_email accepts "1" or "true".
					if (currObj.optString("is_direct_link").equals("0")) {
						vo.setIs_direct_link(false);
					} else if (currObj.optString("is_direct_link").equals("1")) {
						vo.setIs_direct_link(true);
					}
				}
				if (currObj.has("can_email")
						&& (currObj.optString("can_email").equals("1") || currObj.optString("can_email").equals("true"))) {
					vo.setCan_email(true);
				}
				if (currObj.has("next_cid")) {
					vo.setUpNextCid(currObj.optString("next_cid"));
				}
			}
			// Short JSON: inbox items are added unless they are NEW_LINK notifications; other tags
			// replace an entry with the same cid, relying on DataVO.equals for remove, and append
			// the new one at the end.
			if (isShortJSON) {
				if (resultCount.equals("ContentInbox.aspx")) {
					if (!isUnknownNotification) {
						listofVOs.add(vo);
					}
				} else if (AppUtils.containsCid(listofVOs, vo.getCid())) {
					listofVOs.remove(vo);
					listofVOs.add(vo);
				} else {
					listofVOs.add(vo);
				}
				// Bookmark and like state always come from the stored copy and override the parsed
				// values. getData returns an object even for a cid that was never
				// stored.
				DataVO tmp = DBManager.getInstance().getData(vo.getCid());
				boolean bookmarkStatus;
				if (tmp.isBookMarked()) {
					bookmarkStatus = true;
				} else {
					bookmarkStatus = false;
				}
				boolean likeStatus;
				if (tmp.isFav()) {
					likeStatus = true;
				} else {
					likeStatus = false;
				}
				vo.setBookMarked(bookmarkStatus);
				vo.setFav(likeStatus);
			} else if (resultCount.equals("Migration_Action_Received")) {
				// Outside short JSON, migration items are saved through saveMigratedData and reach
				// neither saveData nor the list.
				AppUtils.saveMigratedData(vo);
			} else {
				// Push_Notification_Content_Showing items are parsed for display only and are not
				// saved.
				if (!resultCount.equals("Push_Notification_Content_Showing")) {
					DBManager.getInstance().saveData(vo);
				}
				// Downloaded items get a "-1" entry for this cid with the medium video URL (type
				// v) or the audio URL, then a "100" entry with contentUrl for every type, all
				// dated from content_downloaddate. Non-pdf items are also added to the saved
				// downloads, with 0 and 1 passed as given.
				if (resultCount.equals("my_download_called")) {
					if (vo.getType().equalsIgnoreCase("v")) {
						String URL = vo.getMed_url();
						DBManager.getInstance().saveVideoDownloadEntryWithDate(cid, "-1", "false", URL,
								AppUtils.parseDateToMillis(vo.getContent_downloaddate()));
					} else if (vo.getType().equalsIgnoreCase("audio")) {
						String URL = vo.getAudioUrl();
						DBManager.getInstance().saveVideoDownloadEntryWithDate(cid, "-1", "false", URL,
								AppUtils.parseDateToMillis(vo.getContent_downloaddate()));
					}
					String URL = vo.getContentUrl();
					DBManager.getInstance().saveVideoDownloadEntryWithDate(cid, "100", "false", URL,
							AppUtils.parseDateToMillis(vo.getContent_downloaddate()));
					if (!vo.getType().equalsIgnoreCase("pdf")) {
						DBManager.getInstance().insertSaveToDownloads(vo.getCid(), vo, 0L, 1L);
					}
				}
			}
		} catch (Exception e1) {
			AppUtils.writeLog(9087,
					"Error in enterShortDATAInContentVO (JsonServices)  VideoScreenActivity_New :" + e1.toString(),
					AppState.getInstance().getDeviceId(context), context, e1);
		}
		return vo;
	}

	/**
	 * MigrateUserTask is an inner task of this instance, so its requests go through this
	 * instance's sendRequest and context.
	 */
	public final void hitMigrateUser(Context context) {

		new MigrateUserTask(context).execute();
	}

	/**
	 * Rebuilds the category and action-button lists from a knowledge_base reply: each entry is
	 * checked by isSupportedPlatform, parsed against the stored meta, dropped when hidden, sorted
	 * by display index and stored in AppState; then the meta is saved and the flags pick the
	 * broadcasts. Example: unchanged counts but one category with a new last_add_content_date
	 * leaves categoriesChanged false and refreshNeeded true, so action_update_finished and then
	 * action_update_Grid are sent.
	 */
	public final void parseKnowledgeBase(JSONObject obj, Context context)
			throws JSONException {

		// Reset here because nothing else in this file sets these flags back to false; the parsers
		// only raise them.
		categoriesChanged = false;
		refreshNeeded = false;
		hasHomeScreen=false;
		
		// A reply without knowledge_base leaves jsonObject null, and the next line throws to the
		// caller before any list is changed.
		JSONObject jsonObject = obj.optJSONObject("knowledge_base");
		AppState.getInstance().metaInfo.getApplicationVO().setCat_list_type(jsonObject.optString("cat_list_type"));
		if (jsonObject.has("category")) {

			ArrayList<CategoryVO> catlist = new ArrayList<CategoryVO>();
			JSONArray moduleArray = jsonObject.getJSONArray("category");
			// Stored meta is read from the DB, not from AppState, so the comparison is against the
			// last saved lists.
			MetaVO meta = DBManager.getInstance().getMetaData();

			for (int i = 0; i < moduleArray.length(); i++) {
				JSONObject curr = (JSONObject) moduleArray.get(i);
				JSONObject pluginSupported = curr.optJSONObject("supported_platform");
				boolean supportedPlatform=isSupportedPlatform(pluginSupported);
				// Hidden entries are still parsed, and may raise the flags, but are left out of
				// the list.
				if (supportedPlatform) {
					CategoryVO catvo = parseCategory(curr, meta.getCategoryarray());
					if (!catvo.isHide()) {
						catlist.add(catvo);
					}
				}
			}

			// Only visible counts are compared here; e.g. 5 stored and 5 visible leaves change
			// detection to the per-item checks in parseCategory.
			if (catlist.size() != meta.getCategoryarray().size()) {
				categoriesChanged = true;
			}
			if (ProxyConnector.forceRefresh) {
				categoriesChanged = true;
				ProxyConnector.forceRefresh = false;
			}
			AppUtils.sortCategoriesByDisplayIndex(catlist);
			AppState.getInstance().metaInfo.setCategoryarray(catlist);

		}
		
		if (jsonObject.has("action_button")) {

			ArrayList<CategoryVO> actBtnList = new ArrayList<CategoryVO>();
			JSONArray moduleArray = jsonObject.getJSONArray("action_button");
			MetaVO meta = DBManager.getInstance().getMetaData();

			for (int i = 0; i < moduleArray.length(); i++) {
				JSONObject curr = (JSONObject) moduleArray.get(i);
				JSONObject pluginSupported = curr.optJSONObject("supported_platform");
				boolean supportedPlatform=isSupportedPlatform(pluginSupported);
				if (supportedPlatform) {
					CategoryVO catvo = parseActionButton(curr, meta.getActionarray());
					if (!catvo.isHide()) {
						actBtnList.add(catvo);
					}
					// The home-screen check also sees hidden buttons, since it runs outside the
					// isHide test; any supported internalview button with open code homescreen
					// sets it.
					if(catvo.getDescription().equalsIgnoreCase("internalview")&&catvo.getOpenCode().equalsIgnoreCase("homescreen")){
						hasHomeScreen=true;
					}
				}
			}
			AppUtils.setShowCustomHomeScreen(context,hasHomeScreen);
			// Compares the stored buttons with the new visible list before AppState takes the new
			// list.
			AppUtils.deleteZipFilesIfCategoryDeleted(meta.getActionarray(), actBtnList,context);
			if (actBtnList.size() != meta.getActionarray().size()) {
				categoriesChanged = true;
			}
			if (ProxyConnector.forceRefresh) {
				categoriesChanged = true;
				ProxyConnector.forceRefresh = false;
			}

			AppUtils.sortCategoriesByDisplayIndex(actBtnList);
			AppState.getInstance().metaInfo.setActionarray(actBtnList);

		}
		
		// Set on every parse that reaches this point; metaInfo is saved before any of the
		// broadcasts below.
		AppState.getInstance().isSubscribed = true;
		DBManager.getInstance().saveMetaData(AppState.getInstance().metaInfo);

		// Images are downloaded only when something changed and at least one list is non-empty;
		// otherwise action_update_finished is sent, and the grid refresh below can still follow.
		if (categoriesChanged
				&& (AppState.getInstance().metaInfo.getCategoryarray().size()>0 || AppState.getInstance().metaInfo.getActionarray().size()>0)) {
			AppUtils.sendLocalBroadcast("action_download_images",
							context, null);
			refreshNeeded = true;

		} else {
			
			AppUtils.sendLocalBroadcast(
					"action_update_finished", context, null);
		}

		if (refreshNeeded) {
			AppUtils.sendLocalBroadcast(
					"action_update_Grid", context, null);
		}

	}

	/**
	 * Uses the private constructor, so isBackgroundZip is false and a plain reply reloads pending
	 * access.
	 */
	public final void hitKnowledgeBase(Context context) {

		new KnowledgeBaseTask(context).execute();

	}

	/**
	 * Shares a link to the community feed: a toast appears before the request, doInBackground
	 * posts a share2Feed body to Community.aspx, and onPostExecute shows a toast for success, an
	 * earlier share (resp "2") or any other problem.
	 */
	final class ShareToFeedTask extends AsyncTask<String, Void, String> {

		Context context;
		ShareToFeedVO shareVo;

		private ShareToFeedTask(Context c, ShareToFeedVO shareToFeedVO) {
			this.context = c;
			this.shareVo = shareToFeedVO;
		}

		@Override
		public void onPreExecute() {
			try {

				Toast.makeText(context, "Sharing your gum", Toast.LENGTH_LONG)
						.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {

			return postShare();
		}

		@Override
		public void onPostExecute(String result) {

			// A null result, which postShare returns for offline and failed calls, shows no toast
			// at all.
			if (result != null && !result.equalsIgnoreCase("activitydestroyed")) {
				try {
					JSONObject responseObject = new JSONObject(result);
					// success and feed_json replies both count as shared.
					if (responseObject.has("success")) {
						Toast.makeText(context, "Shared your gum successfully",
								Toast.LENGTH_LONG).show();
					} else if (responseObject.has("feed_json")) {
						Toast.makeText(context, "Shared your gum successfully",
								Toast.LENGTH_LONG).show();
					} else if (responseObject.has("resp")) {
						if (responseObject.optString("resp").equals("2")) {
							Toast.makeText(context, "Already shared your gum",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context,
									"Problem in sharing your gum",
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context,
								"Problem in sharing your gum",
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception ex) {

					AppUtils.logException(ex, "", "");
				}

			}
		}

		/**
		 * When offline the system notification (code 25) is raised from the worker thread and null
		 * is returned; a request exception also returns null.
		 */
		private String postShare() {

			String accessedSuccess = null;
			if (AppUtils.isOnline(context)) {

				JSONObject userJSONObject = null, outerObject = null;

				try {

					String deviceID = AppState.getInstance().getDeviceId(
							context);
					String channelId = DBManager.getInstance()
							.getChannelId(deviceID, context);
					
					// Body: {"type":"share2Feed","data":{uid, channel_id, source_url, title,
					// admin_message:"", share_from:"Android App"}}.
					outerObject = new JSONObject();
					outerObject.put("type", "share2Feed");
					userJSONObject = new JSONObject();
					userJSONObject.put("uid", DBManager.getInstance()
							.getUserId(deviceID));
					userJSONObject.put("channel_id", channelId);
					userJSONObject.put("source_url", shareVo.getUrl());
					userJSONObject.put("title", shareVo.getTitle());
					userJSONObject.put("admin_message", "");
					userJSONObject.put("share_from", "Android App");
					outerObject.put("data", userJSONObject);
					// A new ProxyConnector is built for the call, so the task's context supplies
					// the device id and token.
					accessedSuccess = new ProxyConnector(context).sendRequest(
							outerObject.toString(),
							"Community.aspx");

					// These four replies become null, so onPostExecute needs only one null check.
					if (accessedSuccess == null
							|| accessedSuccess
									.equalsIgnoreCase("timedout")
							|| accessedSuccess
									.equalsIgnoreCase("wrongsettings")
							|| accessedSuccess
									.equalsIgnoreCase("offline")) {

						accessedSuccess = null;
					}

				} catch (Exception e) {

				}

			} else {

				AppUtils.handleNotification(
						context,
						context.getResources().getString(
								R.string.systemmessage),
						context.getResources().getString(
								R.string.no_connectivity), 25, 0, false, "");

			}

			return accessedSuccess;
		}

	}

	/**
	 * The "" argument is ignored by doInBackground.
	 */
	public final void shareToFeed(Context context,
			ShareToFeedVO shareToFeedVO) {
		new ShareToFeedTask(context, shareToFeedVO).execute("");

	}

	/**
	 * Called when a download finishes; returns the same list, possibly with data inserted at index
	 * 0. When isPlaying is false, refresh_view with array_changed is sent first; when it is true
	 * and the download reached 100 for a cid with no data row yet, data goes to the head of the
	 * list and the broadcast is sent then. Non-pdf items also get a download-complete notification
	 * (code 11).
	 */
	public final LinkedList<DataVO> onDownloadComplete(DataVO data, LinkedList<DataVO> list) {
		if (!AppState.getInstance().isPlaying) {
			Bundle b = new Bundle();
			b.putString("array_changed", "array_changed");
			AppUtils.sendLocalBroadcast("refresh_view", context, b);
		}
		try {
			// cid "0" and downloads below 100 percent skip both the insert and the notification;
			// any exception here is swallowed.
			if (!data.getCid().equalsIgnoreCase("0")
					&& DBManager.getInstance().getDownloadPercentage(data.getCid()) == 100) {
				if (AppState.getInstance().isPlaying
						&& !DBManager.getInstance().recordExists(data.getCid(), "data", "_cid")) {
					list.add(0, data);
					Bundle b = new Bundle();
					b.putString("array_changed", "array_changed");
					AppUtils.sendLocalBroadcast("refresh_view", context, b);
				}
				if (!data.getType().equalsIgnoreCase("pdf")) {
					AppUtils.handleNotification(context,
							context.getResources().getString(R.string.download_complete),
							data.getTitle() + " " + context.getResources().getString(R.string.find_in_my_downloads),
							11, 0, true, "");
				}
			}
		} catch (Exception e1) {
		}
		return list;
	}

	/**
	 * With exclaim true, onPreExecute updates the stored item before the request is sent.
	 */
	public final void sendServerRequest(Context context, String accessJson, String aspx, boolean exclaim) {
		new ServerRequestTask(context, accessJson, aspx, exclaim).execute("");
	}

	/**
	 * Fills one list row: the content type, upper-cased in English, selects the case, and
	 * notification items switch to NOTIFICATION while isPlaying is true. A type with no
	 * ContentType constant throws before any view changes, and a later exception leaves the row
	 * half bound, since the single catch is empty. Most cases set rlShare to scWidth - padding2
	 * and layoutLinear to half of scWidth, e.g. 540 for 1080.
	 */
	public final void bindListItem(DataVO data, ImageLoader loader, Context context, ViewHolder viewHolder,
			int scWidth, int padding1, int padding2, int size) {
		try {
			AppUtils.ContentType typ = AppUtils.ContentType.valueOf(data.getType().toUpperCase(Locale.ENGLISH));
			if (data.isNotification() && AppState.getInstance().isPlaying) {
				typ = AppUtils.ContentType.valueOf("NOTIFICATION");
			}
			switch (typ) {
			case TEXT: {
				viewHolder.tvLabelA.setText("" + data.getComments());
				viewHolder.tvLabelE.setText("" + data.getLikes());
				viewHolder.rlShare.getLayoutParams().width = scWidth - padding2;
				viewHolder.layoutLinear.getLayoutParams().width = (int) (scWidth * 0.5);
				String s = AppUtils.decodeUnicodeEscapes(data.getTitle());
				// Plain text rows show the decoded title in tvLabelF, or hide it when empty or
				// "null", then rewrite its links and leave the case; only app_noti rows reach the
				// block below.
				if (!data.getTextSubtype().equalsIgnoreCase("app_noti")) {
					viewHolder.tvLabelF.setTypeface(ListActivity.regularFont);
					if (!data.getTitle().equalsIgnoreCase("") && data.getTitle() != null
							&& !data.getTitle().equalsIgnoreCase("null")) {
						viewHolder.tvLabelF.setText(s);
					} else {
						viewHolder.tvLabelF.setVisibility(View.GONE);
					}
					// replace plain URL spans with in-app link spans
					try {
						viewHolder.tvLabelF.setMovementMethod(LinkMovementMethod.getInstance());
						CharSequence text = viewHolder.tvLabelF.getText();
						if (text instanceof Spannable) {
							int length = text.length();
							Spannable spannable = (Spannable) viewHolder.tvLabelF.getText();
							URLSpan[] spans = spannable.getSpans(0, length, URLSpan.class);
							// The copy is stripped of every span and gets back only the URL spans,
							// as WebLinkSpan over the same ranges, so any other styling on the
							// text is dropped.
							SpannableStringBuilder builder = new SpannableStringBuilder(text);
							builder.clearSpans();
							for (URLSpan span : spans) {
								builder.setSpan(new WebLinkSpan(span.getURL(), this.context),
										spannable.getSpanStart(span), spannable.getSpanEnd(span),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							viewHolder.tvLabelF.setText(builder);
						}
					} catch (Exception e1) {
					}
					break;
				}
				// App-notification rows hide rlRoot, show the title and app title or hide each
				// when empty, and load the app icon with Glide when it is usable; the strips use
				// the survey color.
				if (data.getTextSubtype().equalsIgnoreCase("app_noti")) {
					viewHolder.rlRoot.setVisibility(View.GONE);
					viewHolder.tvLabelB.setTypeface(ListActivity.lightFont);
					viewHolder.tvCounterA.setTypeface(ListActivity.regularFont);
					if (!data.getTitle().equalsIgnoreCase("") && data.getTitle() != null
							&& !data.getTitle().equalsIgnoreCase("null")) {
						viewHolder.tvCounterA.setText(s);
					} else {
						viewHolder.tvCounterA.setVisibility(View.GONE);
					}
					if (!data.getAppNotiTitle().equalsIgnoreCase("") && data.getAppNotiTitle() != null
							&& !data.getAppNotiTitle().equalsIgnoreCase("null")) {
						viewHolder.tvLabelB.setText(data.getAppNotiTitle());
					} else {
						viewHolder.tvLabelB.setVisibility(View.GONE);
					}
					if (!data.getAppIcon().equals("") && !data.getAppIcon().equalsIgnoreCase("NA")
							&& data.getAppIcon() != null && !data.getAppIcon().equalsIgnoreCase("null")) {
						Glide.with(context).load(data.getAppIcon()).placeholder(R.drawable.categoryimage)
								.into(viewHolder.thumbLayoutRight);
						viewHolder.thumbLayoutRight.setAdjustViewBounds(true);
						viewHolder.thumbLayoutRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					viewHolder.imgIconA.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
					viewHolder.imgIconB.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
					viewHolder.imgIconC.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
				}
				break;
			}
			case S:
			case FORM: {
				viewHolder.thumbLayoutRight.setImageResource(R.drawable.listing_survey);
				viewHolder.separatorLineLayout.setVisibility(View.VISIBLE);
				viewHolder.tvLabelA.setText("" + data.getComments());
				viewHolder.tvLabelE.setText("" + data.getLikes());
				viewHolder.rlShare.getLayoutParams().width = scWidth - padding2;
				viewHolder.layoutLinear.getLayoutParams().width = (int) (scWidth * 0.5);
				String s = AppUtils.decodeUnicodeEscapes(data.getTitle());
				viewHolder.tvLabelB.setTypeface(ListActivity.lightFont);
				viewHolder.tvCounterA.setTypeface(ListActivity.regularFont);
				viewHolder.tvCounterA.setText(s);
				// time is the question count: above 1 uses no_of_question, exactly 1 uses
				// single_question, 0 or less leaves tvLabelB unchanged, and non-numeric text gets
				// no_of_question. Example: "5" gives "5 " followed by the no_of_question text.
				if (data.getTime() != null && !data.getTime().equals("")
						&& !data.getTime().equalsIgnoreCase("null")) {
					try {
						int parseInt = Integer.parseInt(data.getTime());
						if (parseInt > 1) {
							viewHolder.tvLabelB.setText(data.getTime() + " "
									+ this.context.getResources().getString(R.string.no_of_question));
						} else if (parseInt == 1) {
							viewHolder.tvLabelB.setText(data.getTime() + " "
									+ this.context.getResources().getString(R.string.single_question));
						}
					} catch (NumberFormatException e1) {
						viewHolder.tvLabelB.setText(data.getTime() + " "
								+ this.context.getResources().getString(R.string.no_of_question));
					}
				} else {
					viewHolder.tvLabelB.setVisibility(View.GONE);
				}
				viewHolder.imgIconA.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
				viewHolder.imgIconB.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
				viewHolder.imgIconC.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
				break;
			}
			case Q: {
				viewHolder.tvLabelA.setText("" + data.getComments());
				viewHolder.tvLabelE.setText("" + data.getLikes());
				viewHolder.rlShare.getLayoutParams().width = scWidth - padding2;
				viewHolder.layoutLinear.getLayoutParams().width = (int) (scWidth * 0.5);
				String s = AppUtils.decodeUnicodeEscapes(data.getTitle());
				viewHolder.tvLabelB.setTypeface(ListActivity.lightFont);
				viewHolder.tvCounterA.setTypeface(ListActivity.regularFont);
				viewHolder.tvTitle.setTypeface(ListActivity.lightFont);
				viewHolder.tvSubtitle.setTypeface(ListActivity.lightFont);
				viewHolder.tvCounterA.setText(s);
				// This case also shows the raw count in tvTitle and the matching unit word in
				// tvSubtitle.
				if (data.getTime() != null && !data.getTime().equals("")
						&& !data.getTime().equalsIgnoreCase("null")) {
					viewHolder.tvTitle.setText(data.getTime());
					try {
						int parseInt = Integer.parseInt(data.getTime());
						if (parseInt > 1) {
							viewHolder.tvLabelB.setText(data.getTime() + " "
									+ this.context.getResources().getString(R.string.no_of_question));
							viewHolder.tvSubtitle.setText(this.context.getResources().getString(R.string.no_of_question));
						} else if (parseInt == 1) {
							viewHolder.tvLabelB.setText(data.getTime() + " "
									+ this.context.getResources().getString(R.string.single_question));
							viewHolder.tvSubtitle.setText(this.context.getResources().getString(R.string.single_question));
						}
					} catch (NumberFormatException e1) {
						viewHolder.tvLabelB.setText(data.getTime() + " "
								+ this.context.getResources().getString(R.string.no_of_question));
						viewHolder.tvSubtitle.setText(this.context.getResources().getString(R.string.no_of_question));
					}
				} else {
					viewHolder.tvLabelB.setVisibility(View.GONE);
				}
				viewHolder.imgIconA.setBackgroundColor(this.context.getResources().getColor(R.color.quiz_verticle_strip));
				viewHolder.imgIconB.setBackgroundColor(this.context.getResources().getColor(R.color.quiz_verticle_strip));
				viewHolder.imgIconC.setBackgroundColor(this.context.getResources().getColor(R.color.quiz_verticle_strip));
				break;
			}
			case AUDIO: {
				viewHolder.tvLabelA.setText("" + data.getComments());
				viewHolder.tvLabelE.setText("" + data.getLikes());
				viewHolder.rlShare.getLayoutParams().width = scWidth - padding2;
				viewHolder.layoutLinear.getLayoutParams().width = (int) (scWidth * 0.5);
				String s = AppUtils.decodeUnicodeEscapes(data.getTitle());
				viewHolder.tvLabelB.setTypeface(ListActivity.lightFont);
				viewHolder.tvCounterA.setTypeface(ListActivity.regularFont);
				viewHolder.tvCounterA.setText(s);
				// Minutes use the literals " mins" and " min" here, not string resources; a
				// non-numeric time falls back to " mins".
				if (data.getTime() != null && !data.getTime().equals("")
						&& !data.getTime().equalsIgnoreCase("null")) {
					try {
						int parseInt = Integer.parseInt(data.getTime());
						if (parseInt > 1) {
							viewHolder.tvLabelB.setText(parseInt + " mins");
						} else if (parseInt == 1) {
							viewHolder.tvLabelB.setText(parseInt + " min");
						}
					} catch (NumberFormatException e1) {
						viewHolder.tvLabelB.setText(data.getTime() + " mins");
					}
				} else {
					viewHolder.tvLabelB.setVisibility(View.GONE);
				}
				viewHolder.tvElapsed.setTypeface(ListActivity.lightFont);
				viewHolder.tvDuration.setTypeface(ListActivity.lightFont);
				viewHolder.tvRemaining.setTypeface(ListActivity.lightFont);
				viewHolder.tvRemaining.setText("" + data.getTime());
				viewHolder.tvDuration.setVisibility(View.GONE);
				viewHolder.tvRemaining.setVisibility(View.GONE);
				// Returning true consumes every touch on rlTopBar, and the seek-bar listener does
				// nothing, so the row shows these controls without acting on input.
				viewHolder.rlTopBar.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				viewHolder.seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				break;
			}
			case V: {
				viewHolder.tvLabelA.setText("" + data.getComments());
				viewHolder.tvLabelE.setText("" + data.getLikes());
				viewHolder.rlShare.getLayoutParams().width = scWidth - padding2;
				viewHolder.rlRelatedA.getLayoutParams().width = scWidth - padding1;
				viewHolder.layoutLinear.getLayoutParams().width = (int) (scWidth * 0.5);
				String s = AppUtils.decodeUnicodeEscapes(data.getTitle());
				viewHolder.tvLabelB.setTypeface(ListActivity.lightFont);
				viewHolder.tvCounterA.setTypeface(ListActivity.regularFont);
				viewHolder.tvCounterA.setText(s);
				if (data.getTime() != null && !data.getTime().equals("")
						&& !data.getTime().equalsIgnoreCase("null")) {
					try {
						// Both 1 and larger counts use R.string.mins.
						int parseInt = Integer.parseInt(data.getTime());
						if (parseInt > 1) {
							viewHolder.tvLabelB.setText(parseInt + " " + this.context.getResources().getString(R.string.mins));
						} else if (parseInt == 1) {
							viewHolder.tvLabelB.setText(parseInt + " " + this.context.getResources().getString(R.string.mins));
						}
					} catch (NumberFormatException e1) {
						viewHolder.tvLabelB.setText(data.getTime() + " " + this.context.getResources().getString(R.string.mins));
					}
				} else {
					viewHolder.tvLabelB.setVisibility(View.GONE);
				}
				viewHolder.tvElapsed.setTypeface(ListActivity.lightFont);
				viewHolder.tvDuration.setTypeface(ListActivity.lightFont);
				viewHolder.tvRemaining.setTypeface(ListActivity.lightFont);
				viewHolder.tvRemaining.setText("" + data.getTime());
				// Header size uses the thumburl as it was before it is replaced below: width
				// scWidth - padding1, height 4/16 of that on tablets and 8/16 on phones. Example:
				// 1080 - 40 = 1040 wide gives 520 on a phone and 260 on a tablet.
				if (!data.getThumburl().equals("") && !data.getThumburl().equals("NA")) {
					int i1 = scWidth - padding1;
					viewHolder.rlHeader.getLayoutParams().width = i1;
					int i2;
					if (this.context.getResources().getBoolean(R.bool.isTablet)) {
						i2 = i1 * 4 / 16;
					} else {
						i2 = i1 * 8 / 16;
					}
					viewHolder.rlHeader.getLayoutParams().height = i2;
					viewHolder.rlCaptions.getLayoutParams().height = i2;
				} else {
					viewHolder.rlHeader.setVisibility(View.GONE);
				}
				// Writes back into data: thumburl becomes high_thumb unless it is empty or "NA",
				// else low_thumb.
				if (!data.getHigh_thumb().equals("") && !data.getHigh_thumb().equalsIgnoreCase("NA")) {
					data.setThumburl(data.getHigh_thumb());
				} else {
					data.setThumburl(data.getLow_thumb());
				}
				if (!data.getThumburl().equals("") && !data.getThumburl().equalsIgnoreCase("NA")
						&& data.getThumburl() != null && !data.getThumburl().equalsIgnoreCase("null")) {
					viewHolder.rlHeader.setVisibility(View.VISIBLE);
					viewHolder.thumbLayoutLeft.setVisibility(View.VISIBLE);
					Glide.with(this.context).load(data.getThumburl())
							.placeholder(R.drawable.list_video_image_notloaded).into(viewHolder.thumbLayoutLeft);
					viewHolder.thumbLayoutLeft.setAdjustViewBounds(true);
					viewHolder.thumbLayoutLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} else {
					viewHolder.rlHeader.setVisibility(View.GONE);
				}
				viewHolder.rlTopBar.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				viewHolder.seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				viewHolder.imgPlayPause.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				break;
			}
			case IG: {
				viewHolder.tvLabelA.setText("" + data.getComments());
				viewHolder.tvLabelE.setText("" + data.getLikes());
				viewHolder.rlShare.getLayoutParams().width = scWidth - padding2;
				viewHolder.layoutLinear.getLayoutParams().width = (int) (scWidth * 0.5);
				String s = AppUtils.decodeUnicodeEscapes(data.getTitle());
				viewHolder.tvLabelB.setTypeface(ListActivity.lightFont);
				viewHolder.tvCounterA.setTypeface(ListActivity.regularFont);
				viewHolder.tvCounterA.setText(s);
				if (data.getTime() != null && !data.getTime().equals("")
						&& !data.getTime().equalsIgnoreCase("null")) {
					try {
						// Above 1 uses R.string.image, exactly 1 uses R.string.img.
						int parseInt = Integer.parseInt(data.getTime());
						if (parseInt > 1) {
							viewHolder.tvLabelB.setText(parseInt + " " + this.context.getResources().getString(R.string.image));
						} else if (parseInt == 1) {
							viewHolder.tvLabelB.setText(parseInt + " " + this.context.getResources().getString(R.string.img));
						}
					} catch (NumberFormatException e1) {
						viewHolder.tvLabelB.setText(data.getTime() + " " + this.context.getResources().getString(R.string.image));
					}
				} else {
					viewHolder.tvLabelB.setVisibility(View.GONE);
				}
				if (!data.getThumburl().equals("") && !data.getThumburl().equals("NA")) {
					// this.context is cast to Activity to read the display width, so a
					// non-Activity context throws and ends the bind in the catch. Gallery height
					// is 4/16 of the width on tablets and 9/16 on phones, e.g. 1080 gives 270 or
					// 607.
					int width = ((Activity) this.context).getWindowManager().getDefaultDisplay().getWidth();
					int i1;
					if (this.context.getResources().getBoolean(R.bool.isTablet)) {
						viewHolder.galleryLayout.getLayoutParams().width = width;
						i1 = width * 4 / 16;
					} else {
						viewHolder.galleryLayout.getLayoutParams().width = width;
						i1 = width * 9 / 16;
					}
					viewHolder.galleryLayout.getLayoutParams().height = i1;
				}
				if (!data.getThumburl().equals("") && !data.getThumburl().equalsIgnoreCase("NA")
						&& data.getThumburl() != null && !data.getThumburl().equalsIgnoreCase("null")) {
					viewHolder.rlHeader.setVisibility(View.VISIBLE);
					viewHolder.thumbLayoutLeft.setVisibility(View.VISIBLE);
					Glide.with(this.context).load(data.getThumburl())
							.placeholder(R.drawable.list_video_image_notloaded).into(viewHolder.thumbLayoutLeft);
					viewHolder.thumbLayoutLeft.setAdjustViewBounds(true);
					viewHolder.thumbLayoutLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
					break;
				}
				viewHolder.rlHeader.setVisibility(View.GONE);
				break;
			}
			case P: {
				viewHolder.tvLabelA.setText("" + data.getComments());
				viewHolder.tvLabelE.setText("" + data.getLikes());
				viewHolder.rlShare.getLayoutParams().width = scWidth - padding2;
				viewHolder.layoutLinear.getLayoutParams().width = (int) (scWidth * 0.5);
				String s = AppUtils.decodeUnicodeEscapes(data.getTitle());
				viewHolder.tvLabelB.setTypeface(ListActivity.lightFont);
				viewHolder.tvCounterA.setTypeface(ListActivity.regularFont);
				viewHolder.tvAuthor.setTypeface(ListActivity.lightFont);
				viewHolder.tvDate.setTypeface(ListActivity.lightFont);
				try {
					// The first two slide titles fill tvAuthor and tvDate; with fewer than two
					// slides get throws and the rest of this step is skipped, keeping what was
					// already set.
					if (!data.get_slideList().get(0).getSlideTitle().equals("")
							&& !data.get_slideList().get(0).getSlideTitle().equalsIgnoreCase("NA")) {
						viewHolder.tvAuthor.setText(data.get_slideList().get(0).getSlideTitle());
					} else {
						viewHolder.tvAuthor.setVisibility(View.GONE);
					}
					if (!data.get_slideList().get(1).getSlideTitle().equals("")
							&& !data.get_slideList().get(1).getSlideTitle().equalsIgnoreCase("NA")) {
						viewHolder.tvDate.setText(data.get_slideList().get(1).getSlideTitle());
					} else {
						viewHolder.tvDate.setVisibility(View.GONE);
					}
				} catch (Exception e1) {
				}
				viewHolder.tvCounterA.setText(s);
				if (data.getTime() != null && !data.getTime().equals("")
						&& !data.getTime().equalsIgnoreCase("null")) {
					try {
						int parseInt = Integer.parseInt(data.getTime());
						// Slide counts use slides or slide; tvTitle and tvSubtitle repeat the
						// count and the plural word.
						if (parseInt > 1) {
							viewHolder.tvLabelB.setText(parseInt + " " + this.context.getResources().getString(R.string.slides));
						} else if (parseInt == 1) {
							viewHolder.tvLabelB.setText(parseInt + " " + this.context.getResources().getString(R.string.slide));
						}
					} catch (NumberFormatException e1) {
						viewHolder.tvLabelB.setText(data.getTime() + " " + this.context.getResources().getString(R.string.slides));
					}
					viewHolder.tvTitle.setText(data.getTime());
					viewHolder.tvSubtitle.setText(this.context.getResources().getString(R.string.slides));
					break;
				}
				viewHolder.tvLabelB.setVisibility(View.GONE);
				break;
			}
			case PDF: {
				viewHolder.tvLabelA.setText("" + data.getComments());
				viewHolder.tvLabelE.setText("" + data.getLikes());
				viewHolder.rlShare.getLayoutParams().width = scWidth - padding2;
				viewHolder.layoutLinear.getLayoutParams().width = (int) (scWidth * 0.5);
				String s = AppUtils.decodeUnicodeEscapes(data.getTitle());
				viewHolder.tvLabelB.setTypeface(ListActivity.lightFont);
				viewHolder.tvCounterA.setTypeface(ListActivity.regularFont);
				viewHolder.tvCounterA.setText(s);
				// PDF rows show the size the parser stored in audio_size.
				viewHolder.tvLabelB.setText(data.getAudio_size());
				break;
			}
			case N:
			case ARTICLE:
			case EMBED: {
				String s = AppUtils.decodeUnicodeEscapes(data.getTitle());
				viewHolder.tvLabelB.setTypeface(ListActivity.lightFont);
				viewHolder.tvLabelD.setTypeface(ListActivity.lightFont);
				viewHolder.tvCounterA.setTypeface(ListActivity.regularFont);
				viewHolder.tvCounterB.setTypeface(ListActivity.lightFont);
				viewHolder.tvLabelF.setText(s);
				viewHolder.tvLabelA.setText("" + data.getComments());
				viewHolder.tvLabelE.setText("" + data.getLikes());
				viewHolder.tvCounterA.setText(s);
				viewHolder.tvCounterB.setText(data.getArticle_source());
				if (data.getTime() != null && !data.getTime().equals("")
						&& !data.getTime().equalsIgnoreCase("null")) {
					// Reading time: above 1 uses min_read1, exactly 1 uses min_read, non-numeric
					// text gets a literal " mins read", and 0 or less leaves an empty label. The
					// same text goes to tvLabelB and tvLabelD; without a time, tvLabelB and
					// rlActions are hidden.
					String s1 = "";
					try {
						int parseInt = Integer.parseInt(data.getTime());
						if (parseInt > 1) {
							s1 = parseInt + this.context.getResources().getString(R.string.min_read1);
						} else if (parseInt == 1) {
							s1 = parseInt + this.context.getResources().getString(R.string.min_read);
						}
					} catch (NumberFormatException e1) {
						s1 = data.getTime() + " mins read";
					}
					viewHolder.tvLabelB.setText(s1);
					viewHolder.tvLabelD.setText(s1);
				} else {
					viewHolder.tvLabelB.setVisibility(View.GONE);
					viewHolder.rlActions.setVisibility(View.GONE);
				}
				int i1;
				int i2;
				// With a thumbnail the header is sized as in the V case; without one i1 and i2 are
				// 0, so the divider sizing below still has values.
				if (!data.getThumburl().equals("") && !data.getThumburl().equals("NA")
						&& !data.getThumburl().equals("null")) {
					i1 = scWidth - padding1;
					viewHolder.rlHeader.getLayoutParams().width = i1;
					if (this.context.getResources().getBoolean(R.bool.isTablet)) {
						i2 = i1 * 4 / 16;
					} else {
						i2 = i1 * 8 / 16;
					}
					viewHolder.rlHeader.getLayoutParams().height = i2;
					viewHolder.rlCaptions.getLayoutParams().height = i2;
				} else {
					viewHolder.rlHeader.setVisibility(View.GONE);
					i1 = 0;
					i2 = 0;
				}
				viewHolder.rlShare.getLayoutParams().width = scWidth - padding2;
				viewHolder.layoutLinear.getLayoutParams().width = (int) (scWidth * 0.5);
				// tvLabelF shows admin_message in place of the title set earlier, or is hidden
				// when there is none.
				if (!data.getAdmin_message().equalsIgnoreCase("") && data.getAdmin_message() != null
						&& !data.getAdmin_message().equalsIgnoreCase("null")) {
					viewHolder.tvLabelF.setText(data.getAdmin_message());
				} else {
					viewHolder.tvLabelF.setVisibility(View.GONE);
				}
				// With an image, the counter texts turn white and tvLabelB is hidden; without one
				// they are black on a light body.
				if (!data.getThumburl().equals("") && !data.getThumburl().equalsIgnoreCase("NA")
						&& data.getThumburl() != null && !data.getThumburl().equalsIgnoreCase("null")) {
					viewHolder.rlHeader.setVisibility(View.VISIBLE);
					viewHolder.viewDivider.getLayoutParams().width = i1;
					viewHolder.viewDivider.getLayoutParams().height = i2;
					viewHolder.thumbLayoutLeft.setVisibility(View.VISIBLE);
					Glide.with(this.context).load(data.getThumburl())
							.placeholder(R.drawable.list_video_image_notloaded).into(viewHolder.thumbLayoutLeft);
					viewHolder.thumbLayoutLeft.setAdjustViewBounds(true);
					viewHolder.thumbLayoutLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
					viewHolder.tvCounterA.setTextColor(Color.WHITE);
					viewHolder.tvCounterB.setTextColor(Color.WHITE);
					viewHolder.tvLabelB.setVisibility(View.GONE);
				} else {
					viewHolder.rlHeader.setVisibility(View.GONE);
					viewHolder.viewDivider.setVisibility(View.GONE);
					viewHolder.tvCounterA.setTextColor(Color.BLACK);
					viewHolder.tvCounterB.setTextColor(Color.BLACK);
					viewHolder.rlBody.setBackgroundColor(Color.parseColor("#f5f5f5"));
					viewHolder.rlBody.setVisibility(View.VISIBLE);
				}
				// As written, && binds before ||: the case ends here unless the type is embed and
				// the subType is not video, and only those embed rows lose tvLabelB and rlActions.
				if (data.getSubType() != null && data.getSubType().length() > 0
						&& data.getSubType().equalsIgnoreCase("video")
						|| !data.getType().equalsIgnoreCase("embed")) {
					break;
				}
				viewHolder.tvLabelB.setVisibility(View.GONE);
				viewHolder.rlActions.setVisibility(View.GONE);
				break;
			}
			case NOTIFICATION: {
				// Notification rows show the related content's title and hide the content parts;
				// rlShare and rlRelatedA are still sized.
				String s = AppUtils.decodeUnicodeEscapes(data.getNotificationVo().getmNotificationForContentVO().getmContentTitle());
				viewHolder.rlRoot.setVisibility(View.GONE);
				viewHolder.tvLabelF.setVisibility(View.GONE);
				viewHolder.tvCounterB.setVisibility(View.GONE);
				viewHolder.tvLabelB.setVisibility(View.GONE);
				viewHolder.rlActions.setVisibility(View.GONE);
				viewHolder.rlHeader.setVisibility(View.GONE);
				viewHolder.layoutLinear.setVisibility(View.GONE);
				viewHolder.viewDivider.setVisibility(View.GONE);
				viewHolder.tvCounterA.setText(s);
				viewHolder.tvCounterA.setTypeface(ListActivity.regularFont);
				viewHolder.tvCounterA.setTextColor(Color.BLACK);
				viewHolder.rlBody.setBackgroundColor(Color.parseColor("#f5f5f5"));
				viewHolder.rlBody.setVisibility(View.VISIBLE);
				viewHolder.rlShare.getLayoutParams().width = scWidth - padding2;
				viewHolder.rlRelatedA.getLayoutParams().width = scWidth - padding1;
				viewHolder.imgIconA.setBackgroundColor(Color.parseColor("#04b368"));
				viewHolder.imgIconB.setBackgroundColor(Color.parseColor("#04b368"));
				viewHolder.imgIconC.setBackgroundColor(Color.parseColor("#04b368"));
				break;
			}
			default:
				break;
			}
			// The recommendation strip shows only while isPlaying and for content rows with
			// recommenders: avatars for the first two and "+n" for the rest, e.g. 5 recommenders
			// show two avatars and "+3". Avatar image keys are the uid followed by the file name
			// from the profile URL.
			if (!data.isNotification()) {
				if (AppState.getInstance().isPlaying && data.getRecommendedBYList().size() > 0) {
					viewHolder.rlRelatedA.setVisibility(View.VISIBLE);
					if (data.getRecommendedBYList().size() > 0) {
						viewHolder.rlRelatedC.getLayoutParams().width = size;
						viewHolder.rlRelatedC.getLayoutParams().height = size;
						loader.loadImage(viewHolder.thumbLayoutFirst,
								data.getRecommendedBYList().get(0).getRecomm_uid()
										+ AppUtils.getFileNameFromUrl(data.getRecommendedBYList().get(0)
												.getRecomm_user_profile_url()),
								data.getRecommendedBYList().get(0).getRecomm_user_profile_url(), 0, 0, 0, false,
								R.drawable.noperson, false, false, "/ProfileImages");
						viewHolder.thumbLayoutFirst.setAdjustViewBounds(true);
						viewHolder.thumbLayoutFirst.setScaleType(ImageView.ScaleType.CENTER_CROP);
						viewHolder.rlRelatedD.setVisibility(View.GONE);
					}
					if (data.getRecommendedBYList().size() >= 2) {
						viewHolder.rlRelatedD.getLayoutParams().width = size;
						viewHolder.rlRelatedD.getLayoutParams().height = size;
						loader.loadImage(viewHolder.thumbLayoutSecond,
								data.getRecommendedBYList().get(1).getRecomm_uid()
										+ AppUtils.getFileNameFromUrl(data.getRecommendedBYList().get(1)
												.getRecomm_user_profile_url()),
								data.getRecommendedBYList().get(1).getRecomm_user_profile_url(), 0, 0, 0, false,
								R.drawable.noperson, false, false, "/ProfileImages");
						viewHolder.thumbLayoutSecond.setAdjustViewBounds(true);
						viewHolder.thumbLayoutSecond.setScaleType(ImageView.ScaleType.CENTER_CROP);
						viewHolder.rlRelatedD.setVisibility(View.VISIBLE);
					}
					if (data.getRecommendedBYList().size() > 2) {
						viewHolder.tvCategory.setText("+" + (data.getRecommendedBYList().size() - 2));
						viewHolder.tvCategory.setVisibility(View.VISIBLE);
					}
					viewHolder.tvCategory.setTypeface(ListActivity.regularFont);
					viewHolder.tvLikes.setTypeface(ListActivity.lightFont);
				} else {
					viewHolder.rlRelatedA.setVisibility(View.GONE);
				}
			} else if (AppState.getInstance().isPlaying
					&& data.getNotificationVo().getNotificationForUserVOList().size() > 0) {
				// Notification rows with target users show the sender's avatar and name :
				// "message" with the name in bold, then the target users' avatars and "+n" as for
				// recommenders; this 8-unit value from scaleByDensity sizes the separator and pads
				// the sender avatar box.
				int a1 = AppUtils.scaleByDensity(context, 8);
				viewHolder.rlRelatedA.setVisibility(View.VISIBLE);
				viewHolder.rlRelatedB.setVisibility(View.GONE);
				viewHolder.rlComments.setVisibility(View.VISIBLE);
				viewHolder.viewSeparatorBottom.getLayoutParams().height = a1;
				viewHolder.tvCategory.setBackgroundColor(context.getResources().getColor(R.color.blue));
				viewHolder.imgBookmark.setImageResource(R.drawable.comment_white);
				viewHolder.rlRelatedE.getLayoutParams().width = size + a1;
				viewHolder.rlRelatedE.getLayoutParams().height = a1 + size;
				loader.loadImage(viewHolder.thumbLayoutThird,
						data.getNotificationVo().getmNotificationFromUserVO().getmUserId()
								+ AppUtils.getFileNameFromUrl(data.getNotificationVo().getmNotificationFromUserVO()
										.getmUserProfileUrl()),
						data.getNotificationVo().getmNotificationFromUserVO().getmUserProfileUrl(), 0, 0, 0, false,
						R.drawable.noperson, false, false, "/ProfileImages");
				viewHolder.thumbLayoutThird.setAdjustViewBounds(true);
				viewHolder.thumbLayoutThird.setScaleType(ImageView.ScaleType.CENTER_CROP);
				SpannableString string = new SpannableString(data.getNotificationVo().getmNotificationFromUserVO()
						.getmUserName() + " : \"" + data.getNotificationVo().getmNotificationMessage() + "\"");
				// The bold span covers exactly the user name, from 0 to its length.
				string.setSpan(new StyleSpan(Typeface.BOLD), 0,
						data.getNotificationVo().getmNotificationFromUserVO().getmUserName().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvLikes.setText(string);
				if (data.getNotificationVo().getNotificationForUserVOList().size() > 0) {
					viewHolder.rlRelatedC.getLayoutParams().width = size;
					viewHolder.rlRelatedC.getLayoutParams().height = size;
					loader.loadImage(viewHolder.thumbLayoutFirst,
							data.getNotificationVo().getNotificationForUserVOList().get(0).getmUserId()
									+ AppUtils.getFileNameFromUrl(data.getNotificationVo()
											.getNotificationForUserVOList().get(0).getmUserProfileUrl()),
							data.getNotificationVo().getNotificationForUserVOList().get(0).getmUserProfileUrl(), 0,
							0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");
					viewHolder.thumbLayoutFirst.setAdjustViewBounds(true);
					viewHolder.thumbLayoutFirst.setScaleType(ImageView.ScaleType.CENTER_CROP);
					viewHolder.rlRelatedD.setVisibility(View.GONE);
				}
				if (data.getNotificationVo().getNotificationForUserVOList().size() >= 2) {
					viewHolder.rlRelatedD.getLayoutParams().width = size;
					viewHolder.rlRelatedD.getLayoutParams().height = size;
					loader.loadImage(viewHolder.thumbLayoutSecond,
							data.getNotificationVo().getNotificationForUserVOList().get(1).getmUserId()
									+ AppUtils.getFileNameFromUrl(data.getNotificationVo()
											.getNotificationForUserVOList().get(1).getmUserProfileUrl()),
							data.getNotificationVo().getNotificationForUserVOList().get(1).getmUserProfileUrl(), 0,
							0, 0, false, R.drawable.noperson, false, false, "/ProfileImages");
					viewHolder.thumbLayoutSecond.setAdjustViewBounds(true);
					viewHolder.thumbLayoutSecond.setScaleType(ImageView.ScaleType.CENTER_CROP);
					viewHolder.rlRelatedD.setVisibility(View.VISIBLE);
				}
				if (data.getNotificationVo().getNotificationForUserVOList().size() > 2) {
					viewHolder.tvCategory.setText("+" + (data.getNotificationVo().getNotificationForUserVOList().size() - 2));
					viewHolder.tvCategory.setVisibility(View.VISIBLE);
				}
				viewHolder.tvCategory.setTypeface(ListActivity.regularFont);
				viewHolder.tvLikes.setTypeface(ListActivity.lightFont);
			} else {
				viewHolder.rlRelatedA.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Syncs the user's downloads: doInBackground posts getMydownloadContent to
	 * ContentDownload.aspx, parses each item with the my_download_called tag, then removes
	 * downloaded files and DB rows whose cid is not in the reply. onPostExecute always broadcasts
	 * Update_DnldMngr_with_newcntnts, also after offline or failed runs.
	 */
	public final class MyDownloadsTask extends
			AsyncTask<Void, Void, String> {

		Context context;
		ProxyConnector service;

		public MyDownloadsTask(Context context) {

			this.context = context;
			this.service = new ProxyConnector(context);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {

			return fetchMyDownloads();
		}

		@Override
		public void onPostExecute(String result) {

			try {

				AppUtils.sendLocalBroadcast(
						"Update_DnldMngr_with_newcntnts",
						context, null);
			} catch (Exception e) {

			}

		}

		private String fetchMyDownloads() {

			String accessedSuccess = null;
			if (AppUtils.isOnline(context)) {
				try {

					// Body: {"type":"getMydownloadContent","data":{uid, device_id}}.
					JSONObject outerObject = new JSONObject();
					outerObject.put("type", "getMydownloadContent");
					outerObject.put("data", buildUserJson(context));

					accessedSuccess = sendRequest(outerObject.toString(), "ContentDownload.aspx");

					if (accessedSuccess != null && !accessedSuccess.equals("offline") && !accessedSuccess.equals("timedout")) {

						JSONObject obj = new JSONObject(accessedSuccess);
						// The key is matched exactly as spelled here; a reply without it changes
						// nothing.
						if (obj.has("mydownlaodContent")) {
							JSONArray mydownlaodContent = obj.optJSONArray("mydownlaodContent");
							if (mydownlaodContent != null) {
								ArrayList<String> downloadedContents=new ArrayList<String>();
								for (int i = 0; i < mydownlaodContent.length(); i++) {
									JSONObject container_JsonObject = mydownlaodContent.optJSONObject(i);
									if(container_JsonObject != null){
										JSONObject content_json = container_JsonObject.optJSONObject("content_json");
										String content_downloaddate = container_JsonObject.optString("content_downloaddate");
										if(content_json !=null){
											// content_downloaddate sits on the wrapper, so it is
											// copied into content_json before parsing, where
											// parseContentVO reads it for the download entries.
											content_json.put("content_downloaddate", content_downloaddate);
											// The parse uses the service instance and AppState's
											// content map with isShortJSON false, so the item is
											// saved rather than added to the list.
											DataVO tmpVo = service.parseContentVO(AppState.getInstance().contentInfo.getMap(), content_json, content_json.optString("cid"), false, "", "my_download_called");
											downloadedContents.add(tmpVo.getCid());
										}
									}

								}
								// Cleanup uses only the cids parsed in this run; an empty array
								// passes an empty list to both calls, and an exception before this
								// line skips cleanup.
								AppUtils.deleteExtraDownloadedItems(DBManager.getInstance().getExtraDownloadedFiles(downloadedContents));
								DBManager.getInstance().deleteNotInList(downloadedContents);
							}
						}
					}

				} catch (Exception e) {

					AppUtils.logException(e, "HitGetMyDownloadsTask",
							"Json Services");
				}
			}

			return accessedSuccess;
		}

	}

	/**
	 * Puts categoryId under key1 and accessedTimeStamp under key2, e.g. ("12","t","cid","time")
	 * gives {"cid":"12","time":"t"}; equal keys keep only the second value.
	 */
	public static JSONObject buildJson(String categoryId,
			String accessedTimeStamp, String key1, String key2) {

		JSONObject json = new JSONObject();

		try {
			json.put(key1, categoryId);
			json.put(key2, accessedTimeStamp);

		} catch (JSONException e) {
			AppUtils.logException(e, "", "");
		}

		return json;
	}

	/**
	 * Three-key form of buildJson with the same rules.
	 */
	public static JSONObject buildEventJson(String eventType, String contentId,
			String accessedTimeStamp, String key1, String key2, String key3) {

		JSONObject eventObject = new JSONObject();
		try {
			eventObject.put(key1, eventType);
			eventObject.put(key2, contentId);
			eventObject.put(key3, accessedTimeStamp);

		} catch (JSONException e) {
			AppUtils.logException(e, "", "");
		}

		return eventObject;
	}

	/**
	 * Picks the Authorization header by exact endpoint name, posts accessedJSON to the fixed base
	 * URL followed by postUrl, and returns the reply; any exception, such as a null postUrl in the
	 * switch, is logged and "" is returned.
	 */
	public final String sendRequest(String accessedJSON, String postUrl)
			throws JSONException {

		String resulString = "";
		String auth;
		try {

			String deviceId = AppState.getInstance()
					.getDeviceId(context);
			// The String switch is case-sensitive: "MigrateUser.aspx" would take the default
			// Bearer path, not Basic.
			switch (postUrl) {
			case "LoginViaOAuth.aspx":
				// LoginViaOAuth.aspx is sent with an empty header value.
				auth = "";
				break;

			case "forgotpassword.aspx":
			case "migrateuser.aspx":
			case "getuserauth.aspx":

				// Basic auth is the Base64 of a fixed client id and secret literal, used only for
				// the three endpoints listed above.
				auth = "Basic " + Base64.encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(), Base64.NO_WRAP);
				break;

			default:

				// The stored access token is itself Base64 encoded before "Bearer " is prepended,
				// so the server receives the encoded form, not the raw token.
				String accessToken = DBManager.getInstance().getAccessToken(deviceId);
				auth = "Bearer " + Base64.encodeToString(accessToken.getBytes(), Base64.NO_WRAP);
				break;

			}
			// isSecuritySettingOn is read for every request; both outcomes call postVolleyRequest
			// with the same URL, body and header.
			boolean securitySettingsOn = DBManager.getInstance()
					.isSecuritySettingOn(deviceId);
			if (securitySettingsOn) {
				resulString = AppUtils
						.postVolleyRequest(
								accessedJSON,
								"https://api.example/interface/v3/" + postUrl,
								context, auth);
			} else {
				resulString = AppUtils
						.postVolleyRequest(
								accessedJSON,
								"https://api.example/interface/v3/" + postUrl,
								context,auth);
			}

		} catch (Exception e) {
			AppUtils.logException(e, "getAccessedSuccess", "JsonServices.java");
		}
		return resulString;
	}

	/**
	 * Returns {"uid", "device_id"} for this device; a JSONException is logged and the object built
	 * so far is returned.
	 */
	public static JSONObject buildUserJson(Context context) {

		JSONObject userJSONObject = new JSONObject();

		try {

			String deviceID = AppState.getInstance().getDeviceId(context);
			String uid = DBManager.getInstance().getUserId(deviceID);
			userJSONObject.put("uid", uid);
			userJSONObject.put("device_id", deviceID);

		} catch (JSONException ex) {

			AppUtils.logException(ex, "", "");
		}

		return userJSONObject;

	}

	/**
	 * Creates a task when none exists or the last one finished, and executes it unless it is
	 * running. Example: a call while a refresh runs does nothing; a call after it finished starts
	 * a new task. A finished AsyncTask cannot be executed again, hence the replacement.
	 */
	public final void refreshToken(Context context, boolean fromSplash) {

		if (refreshTask == null || refreshTask.getStatus() == AsyncTask.Status.FINISHED) {
			AppUtils.logMessage("e", "New Refresh Task", "Starting new task");
			refreshTask = new RefreshTokenTask(context, fromSplash);
		}
		if (refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
			AppUtils.logMessage("e", "Old Refresh Task Done:",
					"Starting new task");
			refreshTask.execute();
		}

	}

	/**
	 * Refreshes the access token: doInBackground posts the stored refresh token to
	 * refreshtoken.aspx with Basic client auth and saves new tokens itself; onPostExecute sends
	 * action_refreshing_access_token_done for splash-started refreshes, or logs the user out on
	 * resp 100, 200 or 3.
	 */
	final class RefreshTokenTask extends AsyncTask<Void, Void, String> {

		Context context;
		ProxyConnector service;
		boolean fromSplash;

		private RefreshTokenTask(Context context, boolean fromSplash) {

			this.context = context;
			this.fromSplash = fromSplash;
			this.service = new ProxyConnector(this.context);
		}

		@Override
		protected String doInBackground(Void... params) {

			return fetchToken();
		}

		@Override
		public void onPostExecute(String result) {

			try {

				AppUtils.logMessage("e", "Refresh Token:", "On Post Result received");
				// Non-JSON results such as "offline", "timedout" or null make this throw, so the
				// catch sends the done broadcast whether or not fromSplash is set.
				JSONObject responseObject = new JSONObject(result);
				if (responseObject.has("resp")) {
					String respString = responseObject.optString("resp");
					AppUtils.logMessage("e", "Refresh Token Value", respString);
					// resp "0" and "1" only report completion to the splash.
					if (respString.equalsIgnoreCase("0")) {
						if (fromSplash) {
							AppUtils.sendLocalBroadcast(
									"action_refreshing_access_token_done",
									context, null);
						}
						
					} else if (respString.equalsIgnoreCase("1")) {
						if (fromSplash) {
							AppUtils.sendLocalBroadcast(
									"action_refreshing_access_token_done",
									context, null);
						}

					} else if (respString.equalsIgnoreCase("100")
							|| respString.equalsIgnoreCase("200")
							|| respString.equalsIgnoreCase("3")) {
						// Clears the pending-update flag set by the expiry paths and logs the user
						// out of this device.
						AppConfig.hasPendingUpdate = false;
						AppState.getInstance().canShare = true;
						AppUtils.logOutUserFromDevice(context, true);
					}

				} else if (responseObject.has("access_token")) {

					// An access_token reply was already stored in fetchToken; this only notifies
					// the splash.
					if (fromSplash) {
						AppUtils.sendLocalBroadcast(
								"action_refreshing_access_token_done", context,
								null);
					}

				} else if (result != null && result.equals("offline")) {
					if (fromSplash) {
						AppUtils.sendLocalBroadcast(
								"action_refreshing_access_token_done", context,
								null);
					}

				} else if (result != null
						&& result.equals("timedout")) {

					if (fromSplash) {
						AppUtils.sendLocalBroadcast(
								"action_refreshing_access_token_done", context,
								null);
					}

				} else if (result == null || result.equalsIgnoreCase("null")) {
					if (fromSplash) {
						AppUtils.sendLocalBroadcast(
								"action_refreshing_access_token_done", context,
								null);
					}
				}
			} catch (Exception ex) {
				AppUtils.logException(ex, "RefreshTokenOnPost", "JsonServices");
				AppUtils.sendLocalBroadcast(
						"action_refreshing_access_token_done", context, null);
			}

		}

		/**
		 * Returns the raw reply, or "offline" when there is no connection; token storage happens
		 * here on the worker thread, before onPostExecute runs.
		 */
		private String fetchToken() {
			
			AppUtils.logMessage("e", "Refresh Token:", "Do In Background");
			String deviceId = AppState.getInstance().getDeviceId(context);
			
			String secretCode = "Basic "
					+ Base64.encodeToString(
							"YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(), Base64.NO_WRAP);
			String response = null;

			if (AppUtils.isOnline(context)) {

				try {

					// The body comes from buildRefreshJson, and the call goes through
					// getRefreshTokenResponse, not sendRequest.
					response = AppUtils.getRefreshTokenResponse(ProxyConnector.buildRefreshJson(context).toString(), "https://api.example/interface/v3/refreshtoken.aspx", secretCode);

					if (response != null
							&& response != "offline"
							&& response != "timedout") {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("access_token")) {

							String accessToken=jsonObject.optString("access_token");
							String refreshToken=jsonObject.optString("refresh_token");
							// expires_in is read with optInt and widened to long, 0 when missing;
							// the save time uses the standard_date_format pattern.
							long expires_in=jsonObject.optInt("expires_in");
					        String tokenSavedAt = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format)).format(new Date());
					        DBManager databaseHelper = DBManager
									.getInstance();
							try {
								// Both tokens must be non-empty before any column is written, so a
								// partial reply keeps the old pair; the four updates name
								// user_id_table with device_id as the key column.
								if(!accessToken.equals("") && !refreshToken.equals("")){
									databaseHelper.updateStringColumn(deviceId, accessToken,"user_id_table", "access_token", "device_id");
									databaseHelper.updateStringColumn(deviceId, refreshToken,"user_id_table", "refresh_token", "device_id");
									databaseHelper.updateLongColumn(deviceId, expires_in,"user_id_table", "expires_in", "device_id");
									databaseHelper.updateStringColumn(deviceId, tokenSavedAt,"user_id_table", "token_saved_at", "device_id");
								}
							} catch (Exception ex) {
								System.out.println(ex.toString());
							}

						}
					}
				} catch (Exception ex) {
					AppUtils.writeLog(
							9077,
							"Error in Hit App Meta SplashScreen: GetAppMeta.aspx  "
									+ ex.toString(), AppState.getInstance()
									.getDeviceId(context), context, ex);
				}

			} else {
				response = "offline";
			}

			return response;
		}

	}

	/**
	 * Returns {"refresh_token", "device_id"} using the token stored for this device.
	 */
	public static JSONObject buildRefreshJson(Context context) {

		JSONObject refreshJSONObject = new JSONObject();

		try {

			String deviceID = AppState.getInstance().getDeviceId(context);
			String refreshToken = DBManager.getInstance().getRefreshToken(deviceID);
			refreshJSONObject.put("refresh_token", refreshToken);
			refreshJSONObject.put("device_id", deviceID);

		} catch (JSONException ex) {

			AppUtils.logException(ex, "", "");
		}

		return refreshJSONObject;

	}


	/**
	 * Builds a category from server JSON and merges state from the stored copy with the same
	 * cat_id: new-content and seen flags, and whether its image must be fetched, raising
	 * refreshNeeded and categoriesChanged on the instance as it goes. Exceptions are logged and
	 * the partly filled VO is returned.
	 */
	private CategoryVO parseCategory(JSONObject object, ArrayList<CategoryVO> categoryListFromBD) {

		CategoryVO catvo = new CategoryVO();
		try {

			catvo.setType("category");
			catvo.setCategoryId(object.optString("cat_id"));
			catvo.setDescription(object.optString("cat_desc"));
			catvo.setName(object.optString("cat_name"));
			catvo.setDisplayIndex(object.optString("cat_disp_order"));
			catvo.setCat_modify_date(object.optString("cat_modify_date"));
			catvo.setLast_add_content_date(object.optString("last_add_content_date"));
			// my_fav and is_hidden are copied only when present; setHide below is a separate flag,
			// set to false here.
			if(object.has("my_fav")){	
				catvo.setMyFavorite(object.optInt("my_fav"));
			}
			
			if(object.has("is_hidden")){	
				catvo.setIsHidden(object.optInt("is_hidden"));
			}
			catvo.setDeleteCategory(false);
			
				// Image key by userAvatarUrl: ldpi reads img_ldpi, mdpi reads img_mhdpi, hdpi
				// reads img_hdpi, anything else img_xhdpi; the key names are read exactly as
				// written.
				if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("ldpi")) {
					catvo.setImageUrl(object.optString("img_ldpi"));
				} else if (AppState.getInstance().userAvatarUrl
						.equalsIgnoreCase("mdpi")) {
					catvo.setImageUrl(object.optString("img_mhdpi"));
				} else if (AppState.getInstance().userAvatarUrl
						.equalsIgnoreCase("hdpi")) {
					catvo.setImageUrl(object.optString("img_hdpi"));
				}  else  {
					catvo.setImageUrl(object.optString("img_xhdpi"));
				}

			// A blank cat_disp_order becomes "1000".
			if (!object.optString("cat_disp_order").equalsIgnoreCase("")) {
				catvo.setDisplayIndex(object.optString("cat_disp_order"));

			} else {

				catvo.setDisplayIndex("1000");
			}

			catvo.setHide(false);
			String fileLink = AppUtils
					.getFileNameFromUrl(catvo.getImageUrl());
			String path = context.getFilesDir() + "/dhq/Images/"
					+ fileLink + ".png";
			catvo.setImage_path(path);
			
			// plugin_version fields are copied only when present, so absent ones keep the
			// CategoryVO defaults; native_data.download_url.android gives the native download URL.
			if (object.has("plugin_version")) {
				
				JSONObject plugin_version_data = object.optJSONObject("plugin_version");
				if (plugin_version_data.has("version_code")) {
					catvo.setZipVersionCode(plugin_version_data
							.optString("version_code"));
				}
				if (plugin_version_data.has("version_type")) {
					catvo.setZipDownloadType(plugin_version_data.optString("version_type"));
				}	
				if (plugin_version_data.has("web_url")) {	
					catvo.setZipWebLink(plugin_version_data.optString("web_url"));
				}	
				if (plugin_version_data.has("package_size")) {
					catvo.setZipSize(plugin_version_data.optInt("package_size"));
				}
				if (plugin_version_data.has("package_checksum")) {
					catvo.setPackage_checksum(plugin_version_data.optString("package_checksum"));
				}
				if (plugin_version_data.has("whats_new")) {	
					catvo.setWhats_new(plugin_version_data.optString("whats_new"));
				}
				if (plugin_version_data.has("status_bar_visibility")) {	
					catvo.setStatus_bar_visibility(plugin_version_data.optString("status_bar_visibility"));
				}
				if (plugin_version_data.has("status_bar_color")) {	
					catvo.setStatus_bar_color(plugin_version_data.optString("status_bar_color"));
				}
				if (plugin_version_data.has("disable_copy")) {	
					catvo.setDisableCopy(plugin_version_data.optBoolean("disable_copy"));
				}
				if (plugin_version_data.has("disable_screenshot")) {	
					catvo.setDisableScreenshot(plugin_version_data.optBoolean("disable_screenshot"));
				}
				if(plugin_version_data.has("support_phone")){
					catvo.setSupportPhone(plugin_version_data.optString("support_phone"));
				}
				if(plugin_version_data.has("support_email")){
					catvo.setSupportEmail(plugin_version_data.optString("support_email"));
				}
				if (plugin_version_data.has("average_rating")) {
					catvo.setAverageRating(plugin_version_data.optDouble("average_rating"));
				}
				if (plugin_version_data.has("total_rating")) {
					catvo.setTotalRating(plugin_version_data.optInt("total_rating"));
				}
				if (plugin_version_data.has("my_rating")) {
					catvo.setMyRating(plugin_version_data.optInt("my_rating"));
				}
				if (plugin_version_data.has("open_code")) {
					catvo.setOpenCode(plugin_version_data.optString("open_code"));
				}
				
				if(plugin_version_data.has("native_data")){
					JSONObject nativeDataJson= plugin_version_data.optJSONObject("native_data");
					if(nativeDataJson.has("download_url")){
						JSONObject downloadURLObject=nativeDataJson.getJSONObject("download_url");
						if(downloadURLObject.has("android")){
								catvo.setNativeDownloadURL(downloadURLObject.optString("android"));
							}
						}
					}
				
				}

			if (catvo.getType().equals("category")) {

				// A copy of the stored list is searched, and the loop stops at the first entry
				// with the same cat_id.
				ArrayList<CategoryVO> tmpList = new ArrayList<CategoryVO>();
				for (int j = 0; j < categoryListFromBD.size(); j++) {
					tmpList.add(categoryListFromBD.get(j));
				}


				if (tmpList.size() > 0) {

					boolean catFound = false;
					for (int g = 0; g < tmpList.size(); g++) {

						if (tmpList.get(g).getCategoryId()
								.equals(catvo.getCategoryId())) {

							// A changed last_add_content_date marks new content, unseen, and
							// raises refreshNeeded; an unchanged one keeps the stored seen state,
							// or the stored new flags when unseen.
							if (!catvo.getLast_add_content_date().equals(
									tmpList.get(g)
											.getLast_add_content_date())) {
								
								catvo.setNewCatContent(true);
								refreshNeeded = true;
								catvo.setSeen(false);
							} else {

								if (tmpList.get(g).isSeen()) {
									catvo.setNewCatContent(false);
									catvo.setSeen(true);

								} else {
									catvo.setNewCatContent(tmpList.get(g)
											.isNewCatContent());
									catvo.setNewCategory(tmpList.get(g)
											.isNewCategory());
									catvo.setSeen(false);
								}

							}

							// A changed cat_modify_date only raises refreshNeeded.
							if (!catvo.getCat_modify_date().equals(
									tmpList.get(g).getCat_modify_date())) {

								refreshNeeded = true;
								
							}

							// Same image URL: the image is fetched again only when the path is
							// unchanged, the file is missing and the URL is usable. Different URL:
							// any file at this item's path is deleted and the image is fetched.
							if (catvo.getImageUrl().equalsIgnoreCase(
									tmpList.get(g).getImageUrl())) {

								try {
									if (catvo.getImage_path()
											.equalsIgnoreCase(
													tmpList.get(g)
															.getImage_path())) {

										if (!new File(catvo.getImage_path())
												.exists()) {
											if (!catvo.getImageUrl().equals("")
													&& !catvo
															.getImageUrl()
															.equalsIgnoreCase(
																	"NA")) {
												catvo.setDownloadImage(true);
												categoriesChanged = true;
											}
										}
									}
								} catch (Exception ex) {

									AppUtils.logException(ex,
											"ParseCategortObject",
											"JsonServices");
								}

							} else {

								try {
									File catImage = new File(catvo
											.getImage_path());
									if (catImage.exists()) {
										ApplicationController.deleteRecursively(catImage);
									}

								} catch (Exception ex) {

									AppUtils.logException(ex,
											"ParseCategortObject",
											"JsonServices");
								}

								catvo.setDownloadImage(true);
								categoriesChanged = true;

							}


							catFound = true;
							break;
						}
					}

					// A cat_id absent from the stored list is a new category whose image must be
					// fetched.
					if (!catFound) {

						catvo.setNewCategory(true);
						catvo.setNewCatContent(false);
						catvo.setSeen(false);
						catvo.setDownloadImage(true);
					}

				} else {

					// With no stored categories at all, e.g. on a first sync, each category is
					// seen and not new, but still fetches its image.
					catvo.setNewCategory(false);
					catvo.setNewCatContent(false);
					catvo.setSeen(true);
					catvo.setDownloadImage(true);

				}
				// A new category never also shows new content.
				if (catvo.isNewCategory()) {
					catvo.setNewCatContent(false);
				}


				tmpList.clear();

			}
		} catch (Exception ex) {
			
			AppUtils.logException(ex, "ParseCategortObject", "JsonServices");
		}

		return catvo;
	}

	/**
	 * Builds an action button like parseCategory, keyed by ab_id, and carries zip state over from
	 * the stored copy; a changed version code schedules a zip download and keeps the old code.
	 * folderview buttons also parse their nested icons recursively against the stored button's own
	 * lists, and nativeview buttons without a download URL are hidden.
	 */
	private CategoryVO parseActionButton(JSONObject object, ArrayList<CategoryVO> actionButtonListFromBD) {

		CategoryVO catvo = new CategoryVO();
		// Stays an empty CategoryVO unless a stored button with the same ab_id is found, so nested
		// icons of a new folder are compared against empty lists.
		CategoryVO catVoFromDB=new CategoryVO();
		try {

			catvo.setType("action_button");
			catvo.setCategoryId(object.optString("ab_id"));
			catvo.setDescription(object.optString("action"));
			
				if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("ldpi")) {
					catvo.setImageUrl(object.optString("img_ldpi"));
				} else if (AppState.getInstance().userAvatarUrl
						.equalsIgnoreCase("mdpi")) {
					catvo.setImageUrl(object.optString("img_mdpi"));
				} else if (AppState.getInstance().userAvatarUrl
						.equalsIgnoreCase("hdpi")) {
					catvo.setImageUrl(object.optString("img_hdpi"));
				}   else {
					catvo.setImageUrl(object.optString("img_xhdpi"));
				}

				catvo.setName(object.optString("title"));
				catvo.setDesignation(object.optString("action_url"));

			// A blank action_display_index becomes "1000", as for categories.
			if (!object.optString("action_display_index").equalsIgnoreCase("")) {
			
				catvo.setDisplayIndex(object.optString("action_display_index"));

			} else {

				catvo.setDisplayIndex("1000");
			}

			catvo.setCat_modify_date(object.optString("action_modify_date"));
			catvo.setSubType(object.optString("sub_type"));
			catvo.setPlugin_description(object.optString("plugin_desc"));
			// Without plugin_orientation all four orientation flags default to 1; with it, only
			// the keys present are set, and getInt throws for a non-numeric value.
			if(object.has("plugin_orientation")){
				JSONObject pluginOrientation = object.optJSONObject("plugin_orientation");
				if(pluginOrientation.has("is_phone_landscape")){
					catvo.setIsPhoneLandscape(pluginOrientation.getInt("is_phone_landscape"));
				}
				if(pluginOrientation.has("is_phone_portrait")){
					catvo.setIsPhonePortrait(pluginOrientation.getInt("is_phone_portrait"));
				}
				if(pluginOrientation.has("is_tablet_landscape")){
					catvo.setIsTabletLandscape(pluginOrientation.getInt("is_tablet_landscape"));
					}
				if(pluginOrientation.has("is_tablet_portrait")){
					catvo.setIsTabletPortrait(pluginOrientation.getInt("is_tablet_portrait"));
					}
			}else{
				catvo.setIsPhoneLandscape(1);
				catvo.setIsPhonePortrait(1);
				catvo.setIsTabletLandscape(1);
				catvo.setIsTabletPortrait(1);
			}
			
			if(object.has("my_fav")){	
				catvo.setMyFavorite(object.optInt("my_fav"));
			}
			
			if(object.has("is_hidden")){	
				catvo.setIsHidden(object.optInt("is_hidden"));
			}	
			
			catvo.setHide(false);	
			String fileLink = AppUtils
					.getFileNameFromUrl(catvo.getImageUrl());
			String path = context.getFilesDir() + "/dhq/Images/"
					+ fileLink + ".png";
			catvo.setImage_path(path);
			
			if (object.has("plugin_version")) {
				
				JSONObject plugin_version_data = object.optJSONObject("plugin_version");
				if (plugin_version_data.has("version_code")) {
					catvo.setZipVersionCode(plugin_version_data
							.optString("version_code"));
				}
				if (plugin_version_data.has("version_type")) {
					catvo.setZipDownloadType(plugin_version_data.optString("version_type"));
				}	
				if (plugin_version_data.has("web_url")) {	
					catvo.setZipWebLink(plugin_version_data.optString("web_url"));
				}	
				if (plugin_version_data.has("package_size")) {
					catvo.setZipSize(plugin_version_data.optInt("package_size"));
				}
				if (plugin_version_data.has("package_checksum")) {
					catvo.setPackage_checksum(plugin_version_data.optString("package_checksum"));
				}
				if (plugin_version_data.has("whats_new")) {	
					catvo.setWhats_new(plugin_version_data.optString("whats_new"));
				}
				if (plugin_version_data.has("status_bar_visibility")) {	
					catvo.setStatus_bar_visibility(plugin_version_data.optString("status_bar_visibility"));
				}
				
				if (plugin_version_data.has("status_bar_color")) {	
					catvo.setStatus_bar_color(plugin_version_data.optString("status_bar_color"));
				}
				if (plugin_version_data.has("disable_copy")) {	
					catvo.setDisableCopy(plugin_version_data.optBoolean("disable_copy"));
				}
				if (plugin_version_data.has("disable_screenshot")) {	
					catvo.setDisableScreenshot(plugin_version_data.optBoolean("disable_screenshot"));
				}
				if(plugin_version_data.has("support_phone")){
					catvo.setSupportPhone(plugin_version_data.optString("support_phone"));
				}
				if(plugin_version_data.has("support_email")){
					catvo.setSupportEmail(plugin_version_data.optString("support_email"));
				}
				if (plugin_version_data.has("average_rating")) {
					catvo.setAverageRating(plugin_version_data.optDouble("average_rating"));
				}
				if (plugin_version_data.has("total_rating")) {
					catvo.setTotalRating(plugin_version_data.optInt("total_rating"));
				}
				if (plugin_version_data.has("my_rating")) {
					catvo.setMyRating(plugin_version_data.optInt("my_rating"));
				}
				if (plugin_version_data.has("open_code")) {
					catvo.setOpenCode(plugin_version_data.optString("open_code"));
				}
				
				if(plugin_version_data.has("native_data")){
					JSONObject nativeDataJson= plugin_version_data.optJSONObject("native_data");
					if(nativeDataJson.has("download_url")){
						JSONObject downloadURLObject=nativeDataJson.getJSONObject("download_url");
						if(downloadURLObject.has("android")){
								catvo.setNativeDownloadURL(downloadURLObject.optString("android"));
							}
						}
					}
				}

			if (catvo.getType().equals("action_button")) {

				ArrayList<CategoryVO> tmpList = new ArrayList<CategoryVO>();
				for (int j = 0; j < actionButtonListFromBD.size(); j++) {
					tmpList.add(actionButtonListFromBD.get(j));
				}


				if (tmpList.size() > 0) {

					boolean catFound = false;
					for (int g = 0; g < tmpList.size(); g++) {

						if (tmpList.get(g).getCategoryId()
								.equals(catvo.getCategoryId())) {
							
							// Seen and new-content state is merged only for folderview buttons;
							// other buttons take no seen state from the stored copy.
							if (catvo.getDescription().equalsIgnoreCase("folderview")) {

								if (!catvo.getLast_add_content_date().equals(
										tmpList.get(g)
												.getLast_add_content_date())) {
									
									catvo.setNewCatContent(true);
									refreshNeeded = true;
									catvo.setSeen(false);
								} else {

									if (tmpList.get(g).isSeen()) {
										catvo.setNewCatContent(false);
										catvo.setSeen(true);

									} else {
										catvo.setNewCatContent(tmpList.get(g)
												.isNewCatContent());
										catvo.setNewCategory(tmpList.get(g)
												.isNewCategory());
										catvo.setSeen(false);
									}

								}

							}
							catVoFromDB=tmpList.get(g);
							// Zip download count, new-version flag, old version code and download
							// flag carry over from the stored copy before the version check may
							// overwrite them.
							catvo.setZip_download_count(tmpList.get(g).getZip_download_count());
							catvo.setNewVersion(tmpList.get(g).isNewVersion());
							catvo.setOldZipVersionCode(tmpList.get(g).getOldZipVersionCode());
							catvo.setDownloadZip(tmpList.get(g).isDownloadZip());
							if (catvo.getImageUrl().equalsIgnoreCase(
									tmpList.get(g).getImageUrl())) {

								try {
									if (catvo.getImage_path()
											.equalsIgnoreCase(
													tmpList.get(g)
															.getImage_path())) {

										if (!new File(catvo.getImage_path())
												.exists()) {
											if (!catvo.getImageUrl().equals("")
													&& !catvo
															.getImageUrl()
															.equalsIgnoreCase(
																	"NA")) {
												catvo.setDownloadImage(true);
												categoriesChanged = true;
											}
										}
									}
								} catch (Exception ex) {

									AppUtils.logException(ex,
											"ParseActionObject",
											"JsonServices");
								}

							} else {

								try {
									File catImage = new File(catvo
											.getImage_path());
									if (catImage.exists()) {
										ApplicationController.deleteRecursively(catImage);
									}

								} catch (Exception ex) {

									AppUtils.logException(ex,
											"ParseActionObject",
											"JsonServices");
								}

								catvo.setDownloadImage(true);
								categoriesChanged = true;

							}


							catFound = true;
							
							// Example: stored version code "3" and server "4" set downloadZip and
							// newVersion, keep "3" as oldZipVersionCode and raise refreshNeeded.
							if(!catvo.getZipVersionCode().equalsIgnoreCase(tmpList.get(g).getZipVersionCode())){
								catvo.setDownloadZip(true);
								catvo.setNewVersion(true);
								refreshNeeded = true;
								String oldVersion=tmpList.get(g).getZipVersionCode();
								catvo.setOldZipVersionCode(oldVersion);
							}
							
							break;
						}
					}

					// A new button takes its install type from plugin_install_type and schedules
					// both image and zip downloads.
					if (!catFound) {

						catvo.setZipDownloadType(object.optString("plugin_install_type"));
						catvo.setNewCategory(true);
						catvo.setNewCatContent(false);
						catvo.setSeen(false);
						catvo.setDownloadImage(true);	
						catvo.setDownloadZip(true);
					}

				} else {

					// With no stored buttons, each one is unseen and schedules image and zip
					// downloads; unlike categories, seen is false here.
					catvo.setNewCategory(false);
					catvo.setNewCatContent(false);
					catvo.setSeen(false);
					catvo.setDownloadImage(true);	
					catvo.setZipDownloadType(object.optString("plugin_install_type"));
					catvo.setDownloadZip(true);
				}
				if (catvo.isNewCategory()) {
					catvo.setNewCatContent(false);
				}

				tmpList.clear();

			}
			
			if (catvo.getDescription().equalsIgnoreCase("folderview")) {
				if(object.has("folder_data")){
					JSONObject objFolder_data=object.optJSONObject("folder_data");
					
					// icons entries of type CATEG are parsed with parseCategory and ACTION with
					// parseActionButton, each against the stored folder's lists; other types are
					// ignored, and hidden children stay out of the folder's lists.
					if(objFolder_data.has("icons")){
						JSONArray moduleArray=objFolder_data.optJSONArray("icons");
						
						ArrayList<CategoryVO> listFromServer=new ArrayList<CategoryVO>();
						
						for (int i = 0; i < moduleArray.length(); i++) {
							JSONObject objIcon=moduleArray.getJSONObject(i);
							String type=objIcon.optString("type");
							JSONObject dataObj;
							dataObj=objIcon.optJSONObject("data");
							
							if(type.equalsIgnoreCase("CATEG")){
								
								CategoryVO catVoInner=parseCategory(dataObj,catVoFromDB.getCategoryarray());
								if (!catVoInner.isHide()) {
									catvo.getCategoryarray().add(catVoInner);
								}
							}else if (type.equalsIgnoreCase("ACTION")) {
								
								CategoryVO innerCatvo=parseActionButton(dataObj,catVoFromDB.getActionarray());
								listFromServer.add(innerCatvo);
								if (!innerCatvo.isHide()) {
									catvo.getActionarray().add(innerCatvo);
								}
								
							}	
							
						}	
						
						// listFromServer holds every ACTION child, hidden ones included, while the
						// top-level call in parseKnowledgeBase passes only visible buttons.
						AppUtils.deleteZipFilesIfCategoryDeleted(catVoFromDB.getActionarray(), listFromServer,context);
					}
				}	
				
				// A folder shows new content when any child category or button is new or has new
				// content.
				for(int i=0;i<catvo.getCategoryarray().size();i++){
					if(catvo.getCategoryarray().get(i).isNewCatContent() || catvo.getCategoryarray().get(i).isNewCategory()){
						catvo.setNewCatContent(true);
						catvo.setSeen(false);
					}
				}
				for(int i=0;i<catvo.getActionarray().size();i++){
					if(catvo.getActionarray().get(i).isNewCatContent() || catvo.getActionarray().get(i).isNewCategory()){
						catvo.setNewCatContent(true);
						catvo.setSeen(false);
					}
				}
			}
			//hiding external plugin if no external links defined
			if(catvo.getDescription().equals("nativeview")&& (catvo.getNativeDownloadURL().equals("")||catvo.getNativeDownloadURL()==null)){
				catvo.setHide(true);
			}
		} catch (Exception ex) {
			
			AppUtils.logException(ex, "ParseActionObject", "JsonServices");
		}

		return catvo;
	}

	/**
	 * The task builds its own ProxyConnector from the given context for the request.
	 */
	public final void hitAppMeta(Context context) {

		new AppMetaTask(context).execute();

	}

	/**
	 * Returns false only when the android entry marks the current form factor unsupported.
	 * Example: {"android":{"mobile":"true","tablet":"false"}} gives true on a phone and false on a
	 * tablet; values other than "true" in any case count as unsupported, and a missing
	 * supported_platform or android object throws inside and leaves the result true.
	 */
	private boolean isSupportedPlatform(JSONObject pluginSupported){
		boolean actualBoolean=true;
		try {
			JSONObject pluginPlatforms = pluginSupported.optJSONObject("android");
			boolean isMobile=Boolean.parseBoolean(pluginPlatforms.optString("mobile"));
			boolean isTablet=Boolean.parseBoolean(pluginPlatforms.optString("tablet"));
			boolean isDesktop=Boolean.parseBoolean(pluginPlatforms.optString("desktop"));
			if(context.getResources().getBoolean(R.bool.isTablet)){
				if(!isTablet){
					actualBoolean=false;
				}
			}else{
				if(!isMobile){
					actualBoolean=false;
				}
			}
			
		} catch (Exception e) {
			
		}
		return  actualBoolean;
	}

	
	/**
	 * The token is both the constructor argument and params[0] of doInBackground.
	 */
	public final void registerPushToken(Context context, String regis) {

		new RegisterPushTokenTask(context, regis)
				.execute(regis);

	}

}
