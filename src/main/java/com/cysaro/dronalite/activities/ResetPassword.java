/*
 * Lets a signed-in user change their password. onCreate builds and themes the form from the app
 * metadata in AppState. onClick checks the three fields and starts a ChangePasswordTask, which
 * checks connectivity and posts a JSON request from buildRequestJson off the UI thread. It then
 * turns the reply into notifications, an error dialog or closing the screen. A receiver registered
 * in onResume and unregistered in onDestroy finishes the screen when the close-all broadcast
 * arrives.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelez.R;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.ProxyConnector;
import unnamed.MessageDialog;

public class ResetPassword extends AbstractAppPauseActivity implements View.OnClickListener{

	private EditText currentPasswordField;
	private EditText newPasswordField;
	private EditText confirmPasswordField;
	private Typeface boldFont;
	private Typeface regularFont;
	private Typeface lightFont;
	private ImageView closeImage;
	private GifImageView progressView;
	private TextView titleView;
	private RelativeLayout topBar;
	private RelativeLayout closeSection;
	private Button resetButton;
	/**
	 * Holds the latest request so a repeat tap on reset can cancel the one still running.
	 */
	private ChangePasswordTask changeTask = null;
	private CloseAppReceiver closeReceiver;
	private AppVO appVo;
	SharedPreferences prefs;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password_layout);

		// Later lines call getHeader_style and getScreenshot_disabled on this object without null
		// checks, so the metadata must already be loaded.
		appVo = AppState.getInstance().metaInfo.getApplicationVO();

		AppUtils.applyStatusBarColor(this);

		// Phones are locked to portrait; tablets keep their normal rotation.
		if (!getResources().getBoolean(R.bool.isTablet)) {

			//Apply portrait orientation
			ResetPassword.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			//end
		}

		// FLAG_SECURE stops screenshots and recent-app previews of the password form when the
		// metadata asks for it.
		if (appVo.getScreenshot_disabled() && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		//Creating receiver that closes this screen
		closeReceiver = new CloseAppReceiver();
		//end

		//Initializing controls
		titleView = (TextView) findViewById(R.id.resetTitle);
		currentPasswordField = (EditText) findViewById(R.id.txtCurrentPassword);
		newPasswordField = (EditText) findViewById(R.id.txtNewPassword1);
		confirmPasswordField = (EditText) findViewById(R.id.txtNewPassword2);
		closeSection = (RelativeLayout) findViewById(R.id.closeSection);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		resetButton = (Button) findViewById(R.id.btnReset);
		progressView = (GifImageView) findViewById(R.id.progressbar);
		closeImage = (ImageView) findViewById(R.id.resetCloseImg);
		// end

		//Initializing Fonts
		lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		boldFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		regularFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
		// end

		//Setting appropriate fonts to specified controls
		titleView.setTypeface(boldFont);
		currentPasswordField.setTypeface(lightFont);
		newPasswordField.setTypeface(lightFont);
		confirmPasswordField.setTypeface(lightFont);
		resetButton.setTypeface(lightFont);
		// end

		//Set images and text based on header style and color.
		if (appVo.getHeader_color() != null && !appVo.getHeader_color().equals("") && !appVo.getHeader_color().equalsIgnoreCase("null")){
			topBar.setBackgroundColor(Color.parseColor("#"+appVo.getHeader_color()));
		}
		// A DARK header gets the white close icon and white title so they stay visible on the
		// header color.
		if (appVo.getHeader_style().equalsIgnoreCase("DARK")) {
			closeImage.setImageResource(R.drawable.close_white);
			titleView.setTextColor(getResources().getColor(R.color.white));
		}
		//End

		//Attaching listeners to controls
		closeSection.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		// End

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.closeSection:
				finish();
				overridePendingTransition(0, R.anim.page_navtoptobottom);
				break;
			case R.id.btnReset:
				// Checks run in order and only the first failure is shown. Its dialog moves focus
				// to that field when OK is pressed. isBlank treats spaces-only input as empty.
				if(isBlank(currentPasswordField.getText().toString()))
				{
					showErrorDialog(currentPasswordField, getResources().getString(R.string.password_cannot_b_empty));
				}
				else if(isBlank(newPasswordField.getText().toString()))
				{
					showErrorDialog(newPasswordField, getResources().getString(R.string.password_cannot_b_empty));
				}
				else if(isBlank(confirmPasswordField.getText().toString()))
				{
					showErrorDialog(confirmPasswordField, getResources().getString(R.string.password_cannot_b_empty));
				}
				else if(!(newPasswordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())))
				{
					showErrorDialog(newPasswordField, getResources().getString(R.string.password_cannot_b_different));
				}
				else{
					//Send change password request to server
					if (changeTask != null) {
						changeTask.cancel(true);
					}
					changeTask = new ChangePasswordTask(this);
					changeTask.execute();
					//end

				}
				break;
			default:
				break;
		}
	}

	//Class which connects to the server and sends the reset password request to server and interprets response based on that and makes needed updates to the edittest fields
	final class ChangePasswordTask extends AsyncTask<Object, Integer, String> {

		/**
		 * Set by requestServer from the server call; stays null if sendRequest throws, and
		 * onPostExecute reports that as a failure.
		 */
		String response;
		Context context;
		ProxyConnector client;

		public ChangePasswordTask(Context context) {
			this.context = context;
			client = new ProxyConnector(context);
		}

		/**
		 * Runs on the UI thread before the background work, so the progress indicator is visible
		 * for the whole request.
		 */
		protected void onPreExecute() {
			super.onPreExecute();

			//Showing progress bar
			progressView.setVisibility(View.VISIBLE);
			//end
		}

		/**
		 * Runs off the UI thread and returns "offline", the raw server reply, or null after an
		 * error.
		 */
		protected String doInBackground(Object... params) {

			String response = requestServer();
			return response;
		}

		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			String strMsg = "";

			AppUtils.logMessage("e", "Reset response", response);

			//Stopping progress bar
			progressView.setVisibility(View.GONE);
			//end

			JSONObject jsonResponse = null;
			// Plain status strings such as "offline" are not JSON, so parsing fails, jsonResponse
			// stays null and only the string checks below act on them.
			try {
				jsonResponse = new JSONObject(response);
			} catch (Exception ee) {
			}

			// Status strings are handled first: offline and timedout show their own notices, and
			// activitydestroyed shows nothing.
			if (response != null && response.equalsIgnoreCase("offline")) {
				AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage),
						getResources().getString(R.string.no_connectivity), 1,
						0, false, "");
			} else if (response != null && response.equalsIgnoreCase("timedout")) {
				AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage),
						getResources().getString(R.string.connection_timeout_exception), 11,
						0, false, "");
			} else if (response != null && !response.equalsIgnoreCase("activitydestroyed")) {
				String resp = "";
				// resp defaults to "", so a reply without "resp" adds no message in this branch.
				if (jsonResponse != null && jsonResponse.has("resp"))
					resp = jsonResponse.optString("resp");
				AppUtils.logMessage("e", "Server Response: ", resp);
				// resp "0" shows a server error ending in the support email from fresh metadata,
				// or the default support id when it is empty. resp "9" means the current password
				// was rejected.
				if (resp.equalsIgnoreCase("0")) {
					appVo = AppState.getInstance().metaInfo.getApplicationVO();

					strMsg = appVo.getSupport_email();
					if (strMsg.isEmpty() || strMsg.equals("")) {
						strMsg = getResources().getString(R.string.msgbox_description_server_error) + getResources().getString(R.string.default_support_id);
					} else {
						strMsg = getResources().getString(R.string.msgbox_description_server_error) + strMsg;
					}

					AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_server_error),
							strMsg, 1,
							0, false, "");
				} else if (resp.equalsIgnoreCase("9")) {
					showErrorDialog(currentPasswordField, getResources().getString(R.string.old_password_cannot_be_different));
				}
			} else if (response == null) {
				AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage),
						getResources().getString(R.string.failed), 1,
						0, false, "");
			}
			// Result of the password change
			if (jsonResponse != null && jsonResponse.has("success")) {
				if (jsonResponse.optString("success").equals("1")) {
					AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage),
							getResources().getString(R.string.password_changed), 1,
							0, false, "");
					finish();
				} else {
					AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage),
							getResources().getString(R.string.failed), 1,
							0, false, "");
				}
			}

		}

		/**
		 * Returns before any network call when offline; on an exception it logs and returns the
		 * response field as it stands.
		 */
		private String requestServer() {

			try {
				//Check whether device is currently has internet connectivity
				if (!AppUtils.isOnline(context)) {
					return "offline";
				}
				//end

				response = client.sendRequest(buildRequestJson(),
						"UserAccount.aspx");

			} catch (Exception e) {
				AppUtils.logMessage("e", "Reset request", e.toString());
			}

			return response;

		}

	}
	//end

	//Helper method to build request parameter used to pass to the server.
	final String buildRequestJson() {
		// Builds {"type":"changePassword","data":{uid, channel_id, old_pass, new_pass}}, with the
		// ids looked up in DBManager by device id. If a put throws, the exception is caught and
		// the partly filled object is still returned.
		JSONObject jsonRequest = new JSONObject();
		JSONObject jsonData = new JSONObject();

		try {
			jsonData.put("uid",
					DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
			jsonData.put("channel_id", DBManager.getInstance()
					.getChannelId(AppState.getInstance().getDeviceId(this), this));
			jsonData.put("old_pass", currentPasswordField.getText().toString().trim());
			jsonData.put("new_pass", newPasswordField.getText().toString().trim());
			
			jsonRequest.put("type", "changePassword");
			jsonRequest.put("data", jsonData);

		} catch (Exception e) {
		}

		return jsonRequest.toString();
	}  
	//end

	//Little helper method used to check whether the supplied string is blank or not .
	private static boolean isBlank(String name){
		// Trims first, so "   " counts as blank; a null argument would throw here.
		if(name.trim().length() == 0)
			return true;
		else
			return false;
	}
	//end

	//Method used to display the customized warning message with single button
	private void showErrorDialog(final EditText field, String msg) {
		try {
			// Shows a one-button Info dialog. OK focuses the given field before dismissing, while
			// the close area only dismisses.
			final MessageDialog dialog = new MessageDialog(ResetPassword.this);
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			dialog.showDialog(null, null, msg,getResources().getString(R.string.msgbox_title_Info), true);
			dialog.okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					field.requestFocus();
					dialog.dismiss();
				}
			});
			dialog.closeSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
		}
	}
	//end
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the same exit animation as the close button, so both ways out look the same.
		overridePendingTransition(0, R.anim.page_navtoptobottom);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//Re-initialize data manager
		AppUtils.initDataManager();
		//end
		//Registering receiver from package unamed
		try {
			// The action must match the string CloseAppReceiver checks, or the broadcast will not
			// finish this screen.
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			AppUtils.registerReceiver(this, filter, closeReceiver);
		} catch (Exception e) {
		}
		//end

		//Resuming app's data (if ever paused) from SharedPreferences of app
		prefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, prefs);
		//end
	}
	
	@Override
	protected void onPause() {
		// Record time spent on screen
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		//UnRegistering receiver
		AppUtils.unregisterReceiver(this, closeReceiver);
		//end
		super.onDestroy();
	}
	
	// BroadcastReceiver to close current activity
	final class CloseAppReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A null action would throw here; the catch below swallows it and the screen stays
				// open.
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {
			}
		}
	}
	//end
}
