/*
 * Signs a user in with e-mail and password and, on success, moves on to creating the MPIN.
 * onCreate fills the screen from the intent extras and locks the e-mail field. The sign-in button
 * or the password's Done key calls submitSignIn, which checks the password and starts SignInTask.
 * That task posts the request off the main thread and passes the raw answer to the static
 * handleSignInResponse, which takes the activity and field as arguments and calls saveSignIn to
 * persist tokens and user. A FinishReceiver registered in onResume and removed in onDestroy lets
 * the app-wide close broadcast end this screen.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.cysaro.mondelez.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.MessageDialog;
import unnamed.ProxyConnector;
import unnamed.ValidationUtils;

/**
 * Password sign-in for an account whose authentication type is the app's own ("DHQ"), opened by
 * TestimonialNew with the "email", "app_name", "app_logo" and "app_splash" extras. The e-mail and
 * password go to LoginViaOAuth.aspx; the answer's tokens and user are stored, the e-mail screen is
 * closed, and the app goes on to create the MPIN ("fromSignIn"). "Forgot password" opens
 * ForgotPasswordActivity for the same e-mail.
 */
public class DHQSignInActivity extends AbstractAppPauseActivity implements OnClickListener {

	/**
	 * Created in onCreate and used by SignInTask from its worker thread.
	 */
	ProxyConnector apiClient;
	Typeface regularFont, lightFont, condensedFont;
	ImageView backSection;
	ImageThumbLayout appLogo, splashImage;
	TextView appNameText, signInButton, forgotPasswordText;
	EditText emailEditText, passwordEditText;
	RelativeLayout signInButtonSection;
	ProgressBar progressBar;
	/**
	 * These stay empty when the intent carries no extras, so the empty-string checks below still
	 * work.
	 */
	String appName = "", appLogoUrl = "", appSplashUrl = "", email = "";
	ImageLoader imageLoader;
	/**
	 * Created once in onCreate, registered in onResume and unregistered in onDestroy.
	 */
	private FinishReceiver finishReceiver;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All of onCreate sits in one try, so a failure at any step skips every step after it,
		// including the click listeners.
		try {
			setContentView(R.layout.activity_dhq_sign_in);
			// Phones are locked to portrait; devices where the isTablet resource is true keep
			// rotating.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// getExtras returns null for an intent without extras; the fields then keep their ""
			// defaults.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				email = extras.getString("email", "");
				appName = extras.getString("app_name", "");
				appLogoUrl = extras.getString("app_logo", "");
				appSplashUrl = extras.getString("app_splash", "");
			}
			appLogo = (ImageThumbLayout) findViewById(R.id.appLogo);
			splashImage = (ImageThumbLayout) findViewById(R.id.splashtop);
			appNameText = (TextView) findViewById(R.id.appNameText);
			backSection = (ImageView) findViewById(R.id.back_section);
			emailEditText = (EditText) findViewById(R.id.email_edittext);
			passwordEditText = (EditText) findViewById(R.id.password_edittext);
			signInButtonSection = (RelativeLayout) findViewById(R.id.signin_button_section);
			signInButton = (TextView) findViewById(R.id.signin_button);
			forgotPasswordText = (TextView) findViewById(R.id.forgot_password_text);
			progressBar = (ProgressBar) findViewById(R.id.progressbar);

			lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
			regularFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
			condensedFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_regular.ttf");
			emailEditText.setTypeface(condensedFont);
			passwordEditText.setTypeface(condensedFont);
			signInButton.setTypeface(condensedFont);
			forgotPasswordText.setTypeface(regularFont);
			appNameText.setTypeface(lightFont);

			backSection.setImageResource(R.drawable.app_back_icon_white);
			signInButton.setText(getResources().getString(R.string.sign_in));
			forgotPasswordText.setText(getResources().getString(R.string.forgot_password));
			passwordEditText.setHint(getResources().getString(R.string.password));
			signInButtonSection.setBackgroundResource(R.drawable.button_pressed);

			appLogo.setAdjustViewBounds(true);
			appLogo.setScaleType(ScaleType.CENTER_CROP);
			splashImage.setAdjustViewBounds(true);
			splashImage.setScaleType(ScaleType.CENTER_CROP);

			// The server's splash is shown when given; otherwise the blurred default background.
			imageLoader = new ImageLoader(this);
			// A null or empty splash URL falls back to the bundled default background, blurred
			// once here on the main thread.
			if (appSplashUrl != null && !appSplashUrl.equals("")) {
				imageLoader.loadImage(splashImage, AppUtils.getFileNameFromUrl(appSplashUrl), appSplashUrl, 0, 0, 292, true, R.drawable.splash_default_background, true);
			} else {
				Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.splash_default_background);
				splashImage.setImageBitmap(AppUtils.blurBitmap(getApplicationContext(), image));
			}
			// 64dp logo, as on the reset screen.
			int logoSize = (int) (64 * getResources().getDisplayMetrics().density);
			// logoSize is 64 times the screen density, so 128 pixels at density 2.0 or 192 at 3.0,
			// used for both width and height.
			imageLoader.loadImage(appLogo, AppUtils.getFileNameFromUrl(appLogoUrl), appLogoUrl, logoSize, logoSize, 292, true, R.drawable.appicon, true);

			appNameText.setText(appName);
			emailEditText.setText(email);
			// The e-mail was checked on the previous screen, which chose this sign-in for it.
			emailEditText.setEnabled(false);
			// The e-mail field is disabled, so the cursor starts in the only editable field.
			passwordEditText.requestFocus();

			apiClient = new ProxyConnector(this);
			finishReceiver = new FinishReceiver();

			backSection.setOnClickListener(this);
			signInButtonSection.setOnClickListener(this);
			forgotPasswordText.setOnClickListener(this);
			// The Done key goes through submitSignIn, the same path as the button, so the blank
			// check applies to both. Returning true consumes the action; any other action keeps
			// the default handling.
			passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						submitSignIn();
						return true;
					}
					return false;
				}
			});
		} catch (Exception e) {
			logError(e, "onCreate");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.initDataManager();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1);
		filter.addAction("finish_all_activities_close_app");
		AppUtils.registerReceiver(this, filter, finishReceiver);
		prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, prefs);
	}

	@Override
	protected void onPause() {
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AppUtils.unregisterReceiver(this, finishReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Slides out to the right, matching the back arrow, while forward navigation such as
		// forgot password slides in from the left.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	static void logError(Exception e, String methodName) {
		AppUtils.logException(e, methodName, "DHQSignInActivity");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_section:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.signin_button_section:
			submitSignIn();
			break;
		case R.id.forgot_password_text:
			// The e-mail goes out under "email_id", a different key from the "email" extra this
			// screen read, and no splash URL is passed on.
			Intent intent = new Intent(this, ForgotPasswordActivity.class);
			intent.putExtra("app_name", appName);
			intent.putExtra("app_logo", appLogoUrl);
			intent.putExtra("email_id", email);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		}
	}

	/**
	 * An empty password gets the app's message; otherwise the sign-in request starts.
	 */
	final void submitSignIn() {
		// Only the blank check is done here; the password is sent as typed, untrimmed.
		if (ValidationUtils.isBlank(passwordEditText.getText().toString())) {
			showMessage(passwordEditText, getResources().getString(R.string.password_cannot_b_empty));
		} else {
			// A new task is created on each submit because an AsyncTask instance can run only
			// once. onPreExecute disables the field and the button, so neither the button nor the
			// Done key starts a second request while one is running.
			new SignInTask().execute();
		}
	}

	/**
	 * Sends {"user_email","password","device_id","channel_name","auth_type":"DHQ"} to
	 * LoginViaOAuth.aspx. The controls are disabled while it runs.
	 */
	final class SignInTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			passwordEditText.setEnabled(false);
			signInButtonSection.setClickable(false);
			// Hides the keyboard and swaps the button for the progress bar until onPostExecute.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
			signInButtonSection.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// If an exception is caught, "" is returned. handleSignInResponse cannot parse that as
			// JSON and shows the server-error message.
			String response = "";
			try {
				if (AppUtils.isOnline(getApplicationContext())) {
					JSONObject request = new JSONObject();
					request.put("user_email", email);
					request.put("password", passwordEditText.getText().toString());
					request.put("device_id", AppState.getInstance().getDeviceId(getApplicationContext()));
					request.put("channel_name", "YOUR_CHANNEL_NAME");
					request.put("auth_type", "DHQ");
					response = apiClient.sendRequest(request.toString(), "LoginViaOAuth.aspx");
				} else {
					// "offline" is a marker string that handleSignInResponse checks before any
					// JSON parsing.
					response = "offline";
				}
			} catch (Exception e) {
				logError(e, "SignInTask:doInBackground");
			}
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// On success the activity is already finishing, so the controls stay disabled. On any
			// failure they are restored below so the user can try again.
			if (handleSignInResponse(DHQSignInActivity.this, passwordEditText, response, false)) {
				return;
			}
			passwordEditText.setEnabled(true);
			signInButtonSection.setClickable(true);
			progressBar.setVisibility(View.GONE);
			signInButtonSection.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handles the answer of LoginViaOAuth.aspx for both sign-in screens. With tokens and a user it
	 * stores them, closes the e-mail screen, opens the MPIN screen with "fromSignIn" and finishes
	 * the activity, returning true. Otherwise it shows why the sign-in failed and returns false.
	 */
	static boolean handleSignInResponse(AbstractAppPauseActivity activity, EditText field, String response, boolean thirdParty) {
		try {
			// The marker strings are not JSON, so they are matched first. "offline" must match
			// exactly, while "timedout" is compared ignoring case.
			if (response != null && response.equals("offline")) {
				showMessage(activity, field, activity.getResources().getString(R.string.no_connectivity));
				return false;
			} else if (response != null && response.equalsIgnoreCase("timedout")) {
				showMessage(activity, field, activity.getResources().getString(R.string.connection_timeout_exception));
				return false;
			}
			// A null, empty or non-JSON answer throws here and ends in the catch's server-error
			// message.
			JSONObject json = new JSONObject(response);
			// Any "resp" key counts as a failure, even if tokens are also present.
			if (json.has("resp")) {
				String code = json.optString("resp");
				String message;
				// "100" gets the invalid-client text with the app's name put into it; "2" and "7"
				// share the deactivated text; "10" gets the registration text; "9" gets the
				// invalid-user text without a support contact. Any other code, for example "5",
				// gets the server-error text plus the contact.
				if (code.equals("100")) {
					message = String.format(activity.getResources().getString(R.string.invalid_clint_message),
							activity.getResources().getString(R.string.app_name)) + getSupportContact(activity);
				} else if (code.equals("2") || code.equals("7")) {
					message = activity.getResources().getString(R.string.user_account_deactivated) + getSupportContact(activity);
				} else if (code.equals("10")) {
					message = activity.getResources().getString(R.string.msgbox_description_register) + getSupportContact(activity);
				} else if (code.equals("9")) {
					message = activity.getResources().getString(R.string.invalid_user);
				} else {
					message = activity.getResources().getString(R.string.msgbox_description_server_error) + getSupportContact(activity);
				}
				showMessage(activity, field, message);
				return false;
			}
			// When saveSignIn returns false because the token or uid is missing, control falls
			// through to the server-error message below.
			if (saveSignIn(activity, json, response)) {
				// Records which kind of sign-in produced the session. SignInTask passes false.
				PreferenceManager.getDefaultSharedPreferences(activity).edit()
						.putBoolean("third_party_login_key", thirdParty).apply();
				AppUtils.sendLocalBroadcast("finish_testimonial", activity, null);
				// A pending share is sent once a signed-in user exists if either its URL or its
				// title is non-empty. It is then replaced by a new ShareToFeedVO.
				if (!AppState.getInstance().shareToFeed.getUrl().equals("") || !AppState.getInstance().shareToFeed.getTitle().equals("")) {
					new ProxyConnector(activity).shareToFeed(activity, AppState.getInstance().shareToFeed);
					AppState.getInstance().shareToFeed = new ShareToFeedVO();
				}
				new ProxyConnector(activity).hitAppMeta(activity);
				Intent intent = new Intent(activity, MPinActivity.class);
				intent.putExtra("fromSignIn", true);
				activity.startActivity(intent);
				// Finishing here keeps this screen off the back stack behind the MPIN screen.
				activity.finish();
				return true;
			}
			showMessage(activity, field, activity.getResources().getString(R.string.msgbox_description_server_error) + getSupportContact(activity));
		} catch (Exception e) {
			logError(e, "handleSignInResponse");
			showMessage(activity, field, activity.getResources().getString(R.string.msgbox_description_server_error) + getSupportContact(activity));
		}
		return false;
	}

	/**
	 * Stores {"access_token","refresh_token","expires_in" (seconds),"user_info":{"uid",
	 * "channel_id","user_name","user_email",...}} as the signed-in user of this device, with the
	 * token's save time in the app's standard date format, fills the session's user and marks the
	 * user signed in. False when the token or the user id is missing.
	 */
	static boolean saveSignIn(Context context, JSONObject json, String rawResponse) {
		// optString gives "" for a missing key, so an absent token and an empty one are both
		// rejected. optLong below gives 0 when "expires_in" is missing.
		String accessToken = json.optString("access_token");
		JSONObject userInfo = json.optJSONObject("user_info");
		if (accessToken.equals("") || userInfo == null || userInfo.optString("uid").equals("")) {
			return false;
		}
		String refreshToken = json.optString("refresh_token");
		long expiresIn = json.optLong("expires_in");
		String uid = userInfo.optString("uid");
		String channelId = userInfo.optString("channel_id");

		AppState.getInstance().resetMeta();
		UserRegistrationDetailsVO user = AppState.getInstance().metaInfo.getUserVO();
		user.setUserId(uid);
		user.setName(userInfo.optString("user_name"));
		user.setEmailID(userInfo.optString("user_email"));
		user.setUser_group(userInfo.optString("user_group"));
		user.setDesignation(userInfo.optString("user_desig"));
		user.setUser_profile_image(userInfo.optString("user_profile_image"));
		user.setChannel_id(channelId);

		String deviceId = AppState.getInstance().getDeviceId(context);
		// The save time uses the pattern from the standard_date_format resource with the default
		// locale and the current time.
		String tokenSavedAt = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format)).format(new Date());
		// The whole raw answer is stored next to the parsed tokens; expires_in is passed through
		// unchanged.
		DBManager.getInstance().saveUserIdWithToken(uid, deviceId, "", rawResponse, "YOUR_CHANNEL_NAME", "true",
				channelId, accessToken, refreshToken, expiresIn, tokenSavedAt);
		AppState.getInstance().lastPath = uid;
		DBManager.saveMetaData(AppState.getInstance().metaInfo);
		// The signed-in flag is set last. If the database calls above throw, the caller shows an
		// error and the flag stays unset.
		FileUtils.setUserSignedIn(context);
		return true;
	}

	private static String getSupportContact(Context context) {
		// The support e-mail from the app's meta info is used when it is set; if it is null or
		// empty, the default_support_id resource is used instead.
		String supportEmail = AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
		if (supportEmail == null || supportEmail.equals("")) {
			return context.getResources().getString(R.string.default_support_id);
		}
		return supportEmail;
	}

	private void showMessage(EditText field, String message) {
		showMessage(this, field, message);
	}

	/**
	 * The app's info dialog; OK returns the focus to the field.
	 */
	static void showMessage(AbstractAppPauseActivity activity, final EditText field, String message) {
		try {
			final MessageDialog dialog = new MessageDialog(activity);
			dialog.showDialog(null, null, message, activity.getResources().getString(R.string.msgbox_title_Info), true);
			dialog.okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Callers may pass a null field; OK then only dismisses.
					if (field != null) {
						field.requestFocus();
					}
					dialog.dismiss();
				}
			});
			// The close control dismisses the dialog without moving the focus.
			dialog.closeSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			logError(e, "showMessage");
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
