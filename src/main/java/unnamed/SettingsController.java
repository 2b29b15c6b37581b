/*
 * Drives the settings screen. The activity fills the public view fields and deviceId, and onClick
 * then sends each button press to one of these actions: a proxy check, going back, a reset dialog
 * or a log email. A proxy check saves the typed address and port into the seamless data for the
 * current source URL, then runs ProxyCheckTask. The task's result string chooses the message
 * shown, and on success it sets proxyUpdated. finishWithResult reads proxyUpdated when the screen
 * closes, so a proxy that never checked out is switched off. Toggle listeners in the same package
 * use the Observable side to report changes.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.cysaro.dronalite.activities.SettingsActivity;
import com.cysaro.dronalite.vo.SeamlessDataVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.util.Observable;

import org.json.JSONObject;

/**
 * Toggle listeners call setChanged and notifyObservers on this object, so observers added from
 * outside hear about wifi and roaming changes.
 */
public final class SettingsController extends Observable implements android.view.View.OnClickListener {

	public View rootView;
	public EditText proxyAddressText, proxyPortText;
	public Button checkProxyButton, channelButton, sendLogsButton, resetButton;
	public LinearLayout proxyContainer;
	public RelativeLayout proxyDetailsRowOne, proxyDetailsRowTwo,
			proxyDetailsRowThree;
	public ToggleButton proxyToggle, securityToggle, wifiToggle, roamingToggle,
			soundToggle, vibrateToggle, popupToggle, batteryToggle;
	public Spinner refreshSpinner;
	public ImageView logoImage;
	public Typeface fontTypeface;
	/**
	 * Key of this device's settings_table row. Every DBManager call here uses it.
	 */
	public String deviceId;
	public SettingsActivity activity;

	public SettingsController(SettingsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Created on first use and replaced before each run. A task instance can only be executed
	 * once.
	 */
	private ProxyCheckTask proxyTask;
	/**
	 * Set only when ProxyCheckTask finishes with a success string. It is never reset in this
	 * class.
	 */
	private boolean proxyUpdated;
	public ProxyConnector proxyConnector;

	// Declared here so the listener classes of this package can flag changes
	@Override
	protected void setChanged() {
		super.setChanged();
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkproxy:
			// Both proxy fields must be non-empty. Otherwise a notification names the missing one,
			// and the address is checked first, so with both empty only the address message is
			// shown.
			if (!proxyAddressText.getText().toString().equals("")
					&& !proxyPortText.getText().toString().equals("")) {

				// Creates a default settings row for the device if none exists, so the later
				// column updates have a row to change.
				if (!DBManager.getInstance().recordExists(deviceId,
						"settings_table", "device_id")) {
					DBManager.getInstance().saveSettings(deviceId, "false", "false",
							"false", "true", "true", "true", "3", "true",
							"true");
				}

				if (proxyTask == null) {
					proxyTask = new ProxyCheckTask(activity);
				}

				// A new check starts only when no check is running, so repeated taps while the
				// progress dialog is up do nothing.
				if (!proxyTask.getStatus().equals(
						AsyncTask.Status.RUNNING)) {

					final SeamlessDataVO seamlessData = DBManager.getInstance().getSeamlessData(AppState.getInstance().sourceUrl);

					// If no seamless data is stored for the current source URL, the typed values
					// are not saved and no check runs.
					if (seamlessData != null) {
						seamlessData.setPortNO(proxyPortText.getText()
								.toString());
						seamlessData.setProxyAddress(proxyAddressText.getText()
								.toString());

						DBManager.getInstance().updateSeamlessData(AppState.getInstance().sourceUrl,
								seamlessData);

						proxyTask = new ProxyCheckTask(activity);

						proxyTask.execute(new String[] { deviceId });
					}
				}
			} else {
				if (proxyAddressText.getText().toString().equals("")) {
					AppUtils.handleNotification(activity,
							activity.getResources().getString(R.string.systemmessage),
							activity.getResources().getString(
									R.string.proxy_cannot_b_empty),
							11, 0, true,
							"");
				} else if (proxyPortText.getText().toString().equals("")) {

					AppUtils.handleNotification(activity,
							activity.getResources().getString(R.string.systemmessage),
							activity.getResources().getString(
									R.string.port_cannot_b_empty),
							11, 0, true,
							"");
				}
			}
			break;
		case R.id.back:
			// The result code tells the caller whether the activity had its proxyChecked flag set:
			// 5 if it did, 11 if not.
			if (activity.proxyChecked) {
				finishWithResult(5);
			} else {
				finishWithResult(11);
			}
			break;
		case R.id.resetFactory:

			final String message = activity.getResources().getString(
					R.string.reset_factory_confirmation);
			final String systemmessage = activity.getResources().getString(R.string.systemmessage);
			final String yes = activity.getResources().getString(R.string.reset);

			final MessageDialog messageDialog = new MessageDialog(activity);
			// The button set depends on the text of the reset string resource. If it reads "about"
			// in any case, the dialog gets website and dismiss handlers. Otherwise it gets the
			// reset confirm and cancel handlers.
			if (yes.equalsIgnoreCase("about")) {

				activity.getWindowManager().getDefaultDisplay().getWidth();
				activity.getWindowManager().getDefaultDisplay().getHeight();

				messageDialog.showDialog(
						activity.getResources().getString(
								R.string.website),
						activity.getResources().getString(R.string.no_thanks),
						message, systemmessage,
						false);

				messageDialog.primaryButton
						.setOnClickListener(new AboutWebsiteClickListener(this, messageDialog));

				messageDialog.secondaryButton
						.setOnClickListener(new AboutDismissClickListener(this, messageDialog));

			} else {

				activity.getWindowManager().getDefaultDisplay().getWidth();
				activity.getWindowManager().getDefaultDisplay().getHeight();

				messageDialog.showDialog(activity.getResources().getString(R.string.yes),
						activity.getResources().getString(R.string.no_thanks),
						message, systemmessage,
						false);

				messageDialog.primaryButton
						.setOnClickListener(new ResetConfirmClickListener(this, messageDialog));

				messageDialog.secondaryButton
						.setOnClickListener(new ResetCancelClickListener(this, messageDialog));
			}

			break;

		case R.id.sendlogs:
			// Builds the plain-text mail body: app name and version, platform and device details,
			// memory, battery percentage, and four of the stored setting flags for this device.
			final String message2 = "App Name: "
					+ activity.getResources().getString(
							org.apache.cordova.R.string.app_name)
					+ "\nApp Version: v"
					+ activity.getResources().getString(R.string.version_name)
					+ "\nAndroid Version: " + Build.VERSION.SDK_INT + "\nOS Name: "
					+ AppUtils.getOsName() + "\nOS Version: "
					+ AppUtils.getOsVersion() + "\nDevice Model: "
					+ AppUtils.getDeviceModel()
					+ "\nAvailable Memory: "
					+ String.valueOf(AppUtils.convertMemorySize(AppUtils.getAvailableInternalMemory().longValue())
							+ AppUtils.convertMemorySize(AppUtils.getAvailableExternalMemory().longValue()))
					+ "\nBattery Status: "
					+ AppUtils.getBatteryPercentage(activity) + "%"
					+ "\nIs Proxy On:"
					+ DBManager.getInstance().isProxySettingOn(deviceId)
					+ "\nIs Security On:"
					+ DBManager.getInstance().isSecuritySettingOn(
							deviceId)
					+ "\nIs Wifi On:"
					+ DBManager.getInstance()
							.isWifiSettingOn(deviceId)
					+ "\nIs Roaming On:"
					+ DBManager.getInstance().isRoamingSettingOn(deviceId)
					+ "\nIs DataBaseVersion:24";

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "support@vendor.example" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Send Logs");
			emailIntent.putExtra(Intent.EXTRA_TEXT, message2);
			Uri attachment = null;
			// Looks for the log file under the external storage path first, then under the app's
			// files directory. If neither file exists, attachment stays null.
			final File file2 = new File(AppConfig.externalStoragePath + "/dhq", "logs.txt");
			
			if (file2.exists()) {
				 attachment = Uri.fromFile(new File(AppConfig.externalStoragePath+"/dhq", "logs.txt"));
				 emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
			}else {

				final File file = new File((activity.getFilesDir()) + "/dhq",
						"logs.txt");
				if (file.exists()) {
					attachment = Uri.fromFile(new File(
							(activity.getFilesDir()) + "/dhq", "logs.txt"));
					emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
				}
			}

			emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
			emailIntent.setType("message/rfc822");
			// Starts a chooser for the mail intent with request code 100. Any result comes back to
			// the activity.
			activity.startActivityForResult(
					Intent.createChooser(emailIntent, "Send mail..."),
					100);
			break;
		}

	}

	/**
	 * Unless a proxy check succeeded, the proxy toggle is switched off before the screen closes.
	 * That way an unverified proxy does not stay on. The activity then finishes with the given
	 * result code.
	 */
	public final void finishWithResult(final int result) {

		if (!proxyUpdated) {
			proxyToggle.setChecked(false);
		}
		activity.setResult(result);
		activity.finish();
	}

	/**
	 * Shows the channel as "<channel label> : <value>", with the value read from the database. It
	 * does nothing if the button was never assigned.
	 */
	public final void updateChannelText() {
		if (channelButton != null) {
			channelButton.setText(activity.getResources().getString(R.string.channel)
					+ " : "
					+ DBManager.getInstance().getChannel(deviceId, activity));
		}
	}

	/**
	 * Runs the proxy check off the main thread and turns the returned string into a message and a
	 * final proxy toggle state.
	 */
	final class ProxyCheckTask extends AsyncTask<String, Integer, String> {

		ProxyConnector proxyConnector;

		Dialog progressDialog;

		Activity activity;
		private boolean silent;

		/**
		 * The context is cast to Activity, so only an Activity may be passed in. silent starts
		 * false, so the progress dialog and result messages are shown.
		 */
		private ProxyCheckTask(final Context context) {

			this.activity = (Activity) context;
			this.proxyConnector = new ProxyConnector(context);
			silent = false;
		}

		@Override
		protected final void onPreExecute() {

			// Proxy is marked on before the check. Every failure path in onPostExecute then
			// switches the toggle off again.
			DBManager.getInstance().updateStringColumn(deviceId, "true",
					"settings_table", "proxy_settings", "device_id");
			if (!silent) {

				progressDialog = new Dialog(SettingsController.this.activity,
						android.R.style.Theme_Dialog);
				progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, -16777216);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The spinner dialog cannot be cancelled, so it stays until onPostExecute
				// dismisses it.
				progressDialog.setCancelable(false);
				final ProgressBar progressBar = new ProgressBar(SettingsController.this.activity);
				progressDialog.setContentView(progressBar);
				progressDialog.show();
			}
		}

		@Override
		protected final String doInBackground(String... params) {

			// The params array is not read. The request data comes from the controller's fields.
			return fetchSettingsResponse();
		}

		@Override
		protected final void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected final void onPostExecute(String message) {

			final String checkMessage = message;

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// The three known failure words are compared ignoring case. Each one shows its own
			// message, unless the activity has been destroyed or the task is silent. All three
			// switch the proxy toggle off.
			if (checkMessage != null
					&& (checkMessage.equalsIgnoreCase("offline")
							|| checkMessage.equalsIgnoreCase("timedout") || checkMessage
								.equalsIgnoreCase("wrongsettings"))) {

				if (!((SettingsActivity) activity).destroyed) {
					if (!silent) {
						if (checkMessage.equalsIgnoreCase("offline")) {

							AppUtils.handleNotification(
									activity,
									activity.getResources().getString(
											R.string.systemmessage),
									activity.getResources().getString(
											R.string.no_connectivity),
									11,
									0, false, "");

						} else if (checkMessage
								.equalsIgnoreCase("timedout")) {

							AppUtils.handleNotification(
									activity,
									activity.getResources().getString(
											R.string.systemmessage),
									activity.getResources().getString(
											R.string.connection_timeout_exception),
									11,
									0, false, "");

						} else if (checkMessage
								.equalsIgnoreCase("wrongsettings")) {

							AppUtils.handleNotification(
									activity,
									activity.getResources().getString(
											R.string.server_connection_error),
									activity.getResources().getString(
											R.string.wrongproxysettings),
									11,
									0, false, "");

						}
					}
				}
				proxyToggle.setChecked(false);
			} else if (checkMessage == null
					|| checkMessage.equalsIgnoreCase("activitydestroyed")) {

				proxyToggle.setChecked(false);
			} else {

				proxyUpdated = true;
				DBManager.getInstance().updateStringColumn(deviceId, "true",
						"settings_table", "proxy_settings", "device_id");

				if (!((SettingsActivity) activity).destroyed) {
					if (!silent) {
						AppUtils.handleNotification(
								activity,
								activity.getResources().getString(R.string.systemmessage),
								activity.getResources().getString(
										R.string.proxy_update_successfull),
								11, 0,
								false, "");
						proxyDetailsRowOne.setVisibility(View.GONE);
						proxyDetailsRowTwo.setVisibility(View.GONE);
						proxyDetailsRowThree.setVisibility(View.GONE);
					}
				}
			}

		}

		/**
		 * Returns the value from AppUtils.getUid. Any exception is logged and null is returned,
		 * and onPostExecute treats null as a failed check.
		 */
		private final String fetchSettingsResponse() {

			final String channnelname = DBManager.getInstance()
					.getChannel(deviceId, activity);
			String response = null;

			try {

				JSONObject newJsonObject = new JSONObject();

				newJsonObject.put("did", deviceId);
				newJsonObject.put("channame", channnelname)
						.put("appversion",
								activity.getResources().getString(R.string.version_name))
						.put("appname",
								activity.getResources().getString(
										org.apache.cordova.R.string.app_name))
						.toString();

				response = AppUtils.getUid(SettingsController.this.activity);

			} catch (Exception e) {

				AppUtils.logException(e, "", "");
			}

			return response;
		}
	}
}
