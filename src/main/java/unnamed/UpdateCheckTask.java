/*
 * Checks the server for an app upgrade and enforces an offline time limit. When online,
 * doInBackground posts device info to CheckForUpdate.aspx and stores any upgrade offer in
 * AppState.upgradeInfo. It also saves the offer as a notification record under 286 for FORCE or
 * 284 for OPTIONAL. When offline, it restores the offer from those records and notifies again.
 * onPostExecute refreshes the last-access date after a JSON reply or, when offline, broadcasts a
 * close-app request once that date is more than a week old.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.UpgradeVo;
import com.cysaro.mondelez.R;

import org.json.JSONObject;

public class UpdateCheckTask extends AsyncTask {

	ProxyConnector serviceClient;
	int mode;
	String hash;
	Context context;
	
	public UpdateCheckTask (Context context, String strHash) {
		this.context = context;
		this.serviceClient = new ProxyConnector(context);
		mode = 1;
		hash = strHash;
	}
	
	@Override
	public void onPreExecute() {
	}
	
	@SuppressLint("StringFormatInvalid")
	@Override
	protected Object doInBackground(Object[] params) {
		String response = null;
		JSONObject objj = null;
		JSONObject objJSON;
		// The app name, used only to fill the default upgrade message.
		String title = context.getResources().getString(org.apache.cordova.R.string.app_name);
		if(AppUtils.isOnline(context)) {
			
			try {
				DatabaseHelper.getInstance(context);
				objJSON = AppUtils.buildDeviceInfoJson(context, hash);
				response = serviceClient.sendRequest(objJSON.toString(), "CheckForUpdate.aspx");
				AppUtils.logMessage("e", "Check for update:", response);
				// The offline and timedout literals are passed back unchanged; any other non-null
				// reply must be JSON, or the exception is logged and the raw reply is still
				// returned.
				if(response!=null && !response.equals("offline") && !response.equals("timedout")){
					objj = new JSONObject(response);
					if (objj.has("upgrade_type") ){
											
						UpgradeVo objUpgrade = new UpgradeVo();
						objUpgrade.setUpgrade_type(objj.optString("upgrade_type"));
						objUpgrade.setUpgrade_version(objj.optString("latest_version"));
						objUpgrade.setUpgrade_link(objj.optString("download_link"));
						String upgradeString = objj.optString("release_notes");
						String version = objj.optString("latest_version");
						// Empty release_notes are replaced by the app_upgrade_default_message
						// format filled with the app name and latest_version.
						if(upgradeString.equals(""))
							upgradeString = String.format(context.getResources().getString(R.string.app_upgrade_default_message), title, version);
						
						objUpgrade.setUpgrade_message(upgradeString);
						objUpgrade.setUpgrade_deadline("");
						// Fields are joined with the %91~ separator in the order type, version,
						// link, message, deadline; FORCE, 2.0, L, M and an empty deadline give
						// FORCE%91~2.0%91~L%91~M%91~, which the offline branch splits back into
						// five parts.
						String strUpgradeVoInDB = objUpgrade.getUpgrade_type()+ "%91~" + objUpgrade.getUpgrade_version() + "%91~" + objUpgrade.getUpgrade_link() + "%91~" + objUpgrade.getUpgrade_message() + "%91~" + objUpgrade.getUpgrade_deadline();
						AppState.getInstance().upgradeInfo = objUpgrade;
						// Only FORCE or OPTIONAL, in any letter case, with a version newer than
						// version_name per AppUtils.isVersionNewer, leads to a saved record; other
						// types only update upgradeInfo.
						if (objUpgrade.getUpgrade_type().equalsIgnoreCase("FORCE") || objUpgrade.getUpgrade_type().equalsIgnoreCase("OPTIONAL")) {
							String upgradeVersion = objUpgrade.getUpgrade_version();
							String currentVersion = context.getResources().getString(R.string.version_name);
							if (AppUtils.isVersionNewer(upgradeVersion, currentVersion)) {
								try {
									if (objUpgrade.getUpgrade_type().equalsIgnoreCase("FORCE")) {
										AppUtils.saveNotification(strUpgradeVoInDB,286,context.getResources().getString(R.string.upgrademessage),true, 286);
										// The FORCE record is saved every time, but its
										// notification is shown only while hasUpdate is false.
										if(!AppState.getInstance().hasUpdate) {
							            	AppUtils.handleNotification(context, context.getResources().getString(R.string.upgrademessage), objUpgrade.getUpgrade_message(), 286, 0, true, "");
										}

										AppState.getInstance().isAudioOn = true;

									} else if (objUpgrade.getUpgrade_type().equalsIgnoreCase("OPTIONAL")) {
										AppUtils.saveNotification(strUpgradeVoInDB,284,context.getResources().getString(R.string.upgrademessage),true, 284);
										AppUtils.handleNotification(context, context.getResources().getString(R.string.upgrademessage), objUpgrade.getUpgrade_message(), 284, 0, true, "");
									}
								} catch (Exception e) {
									AppUtils.logException(e, "doInBackground", UpdateCheckTask.class.getSimpleName());
								}
							}
						}
					}else{
						// Without upgrade_type, resp 4 removes both stored upgrade records and
						// resp 3 triggers a token refresh; other values are ignored.
						if(objj.has("resp")){
							String responseVal = objj.optString("resp");
							if(responseVal.equalsIgnoreCase("4")){
								DBManager.getInstance().deleteNotifications("286");
								DBManager.getInstance().deleteNotifications("284");
							}
							if(responseVal.equalsIgnoreCase("3")) {
								
								   /* Refresh token */
									AppUtils.logMessage("e", "Token Expired", "Hitting Refresh Task:jsonService");
									final boolean isForceSync = false;

									ProxyConnector jsonService = new ProxyConnector(context);
									jsonService.refreshToken(context, isForceSync);
								
							}
						}
					}
				} else if(response!=null && response.equals("offline")) {
					return "offline";
				} else if(response!=null && response.equals("timedout")) {
					return "timedout";
				}
			} catch(Exception e) {
				AppUtils.logException(e, "doInBackground", UpdateCheckTask.class.getSimpleName());
			}
		} else{

			/* Check for any pending version upgrades and if notifications are pending,
			 * inform the user while working offline */
			if(DBManager.getInstance().getNotifications("286").size()>0) {
				// Offline, a 286 record takes precedence; the 284 record is read only when no 286
				// record exists.
				NotificationsVO noti = (NotificationsVO) DBManager.getInstance().getNotifications("286").get(0);
				try {
					// The -1 limit keeps trailing empty fields, so a record ending in an empty
					// deadline still splits into five parts and str[4] exists.
					final String str[] = noti.getDesc().split("%91~", -1);
					AppState.getInstance().upgradeInfo.setUpgrade_type(str[0]);
					AppState.getInstance().upgradeInfo.setUpgrade_version(str[1]);
					AppState.getInstance().upgradeInfo.setUpgrade_link(str[2]);
					AppState.getInstance().upgradeInfo.setUpgrade_message(str[3]);
					AppState.getInstance().upgradeInfo.setUpgrade_deadline(str[4]);
				} catch (Exception e) {
					AppUtils.logException(e, "doInBackground", UpdateCheckTask.class.getSimpleName());
				}

				// If the split failed, the check runs on whatever upgradeInfo already held; an
				// empty or NA version skips the notification.
				String upgradeVersion = AppState.getInstance().upgradeInfo.getUpgrade_version();
				String currentVersion = context.getResources().getString(R.string.version_name);
				if (!upgradeVersion.equals("") && !upgradeVersion.equalsIgnoreCase("NA")) {
					if (AppUtils.isVersionNewer(upgradeVersion, currentVersion)) {
						AppState.getInstance().hasUpdate = true;

						AppUtils.handleNotification(context, context.getResources().getString(R.string.upgrademessage), AppState.getInstance().upgradeInfo.getUpgrade_message(), 286, 0, true, "");

						// For the 286 record a newer version also broadcasts the close-app
						// request, while the 284 path only notifies.
						AppUtils.sendLocalBroadcast("finish_all_activities_close_app", context, (Bundle) null);
					}
				}
			}else{
				if(DBManager.getInstance().getNotifications("284").size()>0) {
					NotificationsVO noti = (NotificationsVO) DBManager.getInstance().getNotifications("284").get(0);
					try {
						final String str[] = noti.getDesc().split("%91~", -1);
						AppState.getInstance().upgradeInfo.setUpgrade_type(str[0]);
						AppState.getInstance().upgradeInfo.setUpgrade_version(str[1]);
						AppState.getInstance().upgradeInfo.setUpgrade_link(str[2]);
						AppState.getInstance().upgradeInfo.setUpgrade_message(str[3]);
						AppState.getInstance().upgradeInfo.setUpgrade_deadline(str[4]);
					} catch (Exception e) {
						AppUtils.logException(e, "doInBackground", UpdateCheckTask.class.getSimpleName());
					}

					String upgradeVersion = AppState.getInstance().upgradeInfo.getUpgrade_version();
					String currentVersion = context.getResources().getString(R.string.version_name);
					if (!upgradeVersion.equals("") && !upgradeVersion.equalsIgnoreCase("NA")) {
						if (AppUtils.isVersionNewer(upgradeVersion, currentVersion)) {
							AppState.getInstance().hasUpdate = true;
							AppUtils.handleNotification(context, context.getResources().getString(R.string.upgrademessage), AppState.getInstance().upgradeInfo.getUpgrade_message(), 284, 0, true, "");
						}
					}
				}
			}
			// Every offline path returns offline, which onPostExecute uses to apply the
			// access-time limit.
			return "offline";
		}
		
		return response;
	}

	@Override
	public void onPostExecute(Object result) {
		String response = (String) result;
		try {
			if (response != null && response.equals("offline")) {
				// Creates access row 1 on first use, so getIntervalCheckDate(1) has a row to read.
				if (!DBManager.getInstance().recordExists("1", "access_interval_check_table", "_id")) {
					DBManager.getInstance().saveOfflineDay(context, 1);
				}

				/* Close the app when the last successful check is older than 7 days (in milliseconds) */
				if (AppUtils.getElapsedMillisSince(context, DBManager.getInstance().getIntervalCheckDate(1)) > 604800000L) {
					// The close-app broadcast is sent on each offline run past the limit, but the
					// notification with id 20 only while hasUpdate is false, which it then sets.
					AppUtils.sendLocalBroadcast("finish_all_activities_close_app", context, (Bundle) null);
					if (!AppState.getInstance().hasUpdate) {
						AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
						AppState.getInstance().hasUpdate = true;
					}
				}
			} else if ((response == null || !response.equals("timedout")) && response != null) {
				/* Only a valid JSON response refreshes the access time */
				new JSONObject(response);
				// Reached for any non-null result other than timedout; saveOfflineDay(context, 1)
				// rewrites access row 1, so the seven-day limit counts from the last reply that
				// parsed as JSON.
				DBManager.getInstance();
				DBManager.getInstance().saveOfflineDay(context, 1);
			}
		} catch (Exception e) {
			AppUtils.logException(e, "onPostExecute", UpdateCheckTask.class.getSimpleName());
		}
	}
}
