/*
 * Loads the identity provider's login page into a JavaScript-enabled web view, and LoginClient
 * checks every navigation against the callback URL by prefix. The first match stops and hides the
 * web view and starts CallbackSignInTask. That task builds a JSON request from the callback's
 * query parameters plus fixed fields, posts it, and passes the answer to
 * DHQSignInActivity.handleSignInResponse. callbackHandled links these steps: it keeps a callback
 * from being sent twice, and it is cleared only when the response is not accepted, after which the
 * login page is loaded again. applyTopBarStyle is also used by SlideDeckPagesActivity.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelez.R;

import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.ProxyConnector;

/**
 * Web sign-in for an account that signs in with its organisation's identity provider ("EIdP"),
 * opened by TestimonialNew with "third_party_login_url" and "third_party_callback_url". The login
 * page is shown in a web view; when it navigates to the callback URL, the callback's query
 * parameters are sent to LoginViaOAuth.aspx and the answer is stored as after the password
 * sign-in.
 */
public class ThirdPartyLoginActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	ProxyConnector apiClient;
	RelativeLayout topBar, backSection;
	ImageView backIcon;
	TextView titleText;
	WebView loginWebView;
	ProgressBar progressBar;
	/**
	 * Empty defaults keep the equals checks below safe when the intent has no extras.
	 */
	String loginUrl = "", callbackUrl = "";
	/**
	 * True from the first callback match until a failed sign-in re-arms detection.
	 */
	private boolean callbackHandled = false;
	private FinishReceiver finishReceiver;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure during setup is logged, leaving the screen as far as it got.
		try {
			setContentView(R.layout.activity_third_party_login);
			AppUtils.applyStatusBarColor(this);
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The default "" covers a missing key; the check before loading also treats a
				// stored null as missing.
				loginUrl = extras.getString("third_party_login_url", "");
				callbackUrl = extras.getString("third_party_callback_url", "");
			}
			topBar = (RelativeLayout) findViewById(R.id.topBar);
			backSection = (RelativeLayout) findViewById(R.id.backSection);
			backIcon = (ImageView) findViewById(R.id.back);
			titleText = (TextView) findViewById(R.id.topBarTitle);
			loginWebView = (WebView) findViewById(R.id.loginWebView);
			progressBar = (ProgressBar) findViewById(R.id.progressbar);

			applyTopBarStyle(this, topBar, backIcon, titleText);
			titleText.setTypeface(Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf"));
			titleText.setText(getResources().getString(R.string.app_name));
			backSection.setBackgroundResource(R.drawable.button_pressed);
			backSection.setOnClickListener(this);

			apiClient = new ProxyConnector(this);
			finishReceiver = new FinishReceiver();

			WebSettings settings = loginWebView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setDomStorageEnabled(true);
			// The client is installed before loadUrl so that even the first redirect is checked
			// against the callback.
			loginWebView.setWebViewClient(new LoginClient());

			// With no login URL, a server-error message with the support id is shown; offline, a
			// no-connectivity message is shown. In both cases nothing is loaded and the web view
			// stays blank.
			if (loginUrl == null || loginUrl.equals("")) {
				DHQSignInActivity.showMessage(this, null, getResources().getString(R.string.msgbox_description_server_error)
						+ getResources().getString(R.string.default_support_id));
			} else if (!AppUtils.isOnline(this)) {
				DHQSignInActivity.showMessage(this, null, getResources().getString(R.string.no_connectivity));
			} else {
				progressBar.setVisibility(View.VISIBLE);
				loginWebView.loadUrl(loginUrl);
			}
		} catch (Exception e) {
			AppUtils.logException(e, "onCreate", "ThirdPartyLoginActivity");
		}
	}

	/**
	 * Top bar in the app's header colour; white back icon on a DARK header, dark one otherwise.
	 */
	static void applyTopBarStyle(Context context, RelativeLayout topBar, ImageView backIcon, TextView title) {
		AppVO appVO = AppState.getInstance().metaInfo.getApplicationVO();
		String headerColor = appVO.getHeader_color();
		// The colour is stored without '#': "1A2B3C" becomes "#1A2B3C". An empty value or the
		// literal text "null" leaves the layout's own background.
		if (headerColor != null && !headerColor.equals("") && !headerColor.equalsIgnoreCase("null")) {
			topBar.setBackgroundColor(Color.parseColor("#" + headerColor));
		}
		// The icon resource is always the white one. On a DARK header the title is turned white;
		// otherwise the icon is tinted dark grey with SRC_IN, and the title keeps its layout
		// colour.
		backIcon.setImageResource(R.drawable.app_back_icon_white);
		if (appVO.getHeader_style() != null && appVO.getHeader_style().equalsIgnoreCase("DARK")) {
			title.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			backIcon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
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
		// Back first steps through the web view's history and only leaves the screen when there is
		// none.
		if (loginWebView != null && loginWebView.canGoBack()) {
			loginWebView.goBack();
			return;
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.backSection) {
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	/** Whether url is the callback URL (the same address, with or without query). */
	final boolean isCallback(String url) {
		// Any URL that begins with the callback address matches, including the address followed by
		// a query. A null or empty callback never matches, so the login then stays inside the web
		// view.
		return callbackUrl != null && !callbackUrl.equals("") && url != null && url.startsWith(callbackUrl);
	}

	/**
	 * Stops the web view at the callback and sends its query parameters to the server.
	 */
	final void onCallbackReached(String url) {
		// shouldOverrideUrlLoading and onPageStarted can both report the same URL; this flag makes
		// only the first start a request.
		if (callbackHandled) {
			return;
		}
		callbackHandled = true;
		// Stopping the load keeps the web view from fetching the callback page itself; the view is
		// hidden while the request runs.
		loginWebView.stopLoading();
		loginWebView.setVisibility(View.GONE);
		new CallbackSignInTask(url).execute();
	}

	final class LoginClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isCallback(url)) {
				onCallbackReached(url);
				// Returning true tells the web view the app handled the URL, so it does not
				// navigate; false lets every other page load normally.
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Redirects that bypass shouldOverrideUrlLoading are caught here.
			if (isCallback(url)) {
				onCallbackReached(url);
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// After a callback the progress bar stays visible through the sign-in request instead
			// of being hidden by a late page finish.
			if (!callbackHandled) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends {"auth_type":"EIdP","device_id","channel_name", and every query parameter of the
	 * callback URL} to LoginViaOAuth.aspx.
	 */
	final class CallbackSignInTask extends AsyncTask<Void, Void, String> {
		private final String url;

		CallbackSignInTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = "";
			try {
				if (!AppUtils.isOnline(getApplicationContext())) {
					// "offline" is passed on as the response, and handleSignInResponse decides
					// what it means.
					return "offline";
				}
				JSONObject request = new JSONObject();
				Uri uri = Uri.parse(url);
				// Every query parameter is copied; for a repeated name, getQueryParameter gives
				// the first value. The fixed fields are put afterwards, so they replace same-named
				// parameters: a callback carrying auth_type=x still sends "EIdP".
				for (String name : uri.getQueryParameterNames()) {
					request.put(name, uri.getQueryParameter(name));
				}
				request.put("auth_type", "EIdP");
				request.put("device_id", AppState.getInstance().getDeviceId(getApplicationContext()));
				request.put("channel_name", "YOUR_CHANNEL_NAME");
				response = apiClient.sendRequest(request.toString(), "LoginViaOAuth.aspx");
			} catch (Exception e) {
				AppUtils.logException(e, "CallbackSignInTask", "ThirdPartyLoginActivity");
			}
			// After an exception the empty string is returned.
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			// A true result means the response was handled and this screen needs no recovery.
			if (DHQSignInActivity.handleSignInResponse(ThirdPartyLoginActivity.this, null, response, true)) {
				return;
			}
			// The user may try again from the login page.
			progressBar.setVisibility(View.GONE);
			// Clearing the flag re-arms callback detection for the reloaded login page.
			callbackHandled = false;
			loginWebView.setVisibility(View.VISIBLE);
			loginWebView.loadUrl(loginUrl);
		}
	}

	/**
	 * Finishes this screen when the app-wide close broadcast arrives.
	 */
	final class FinishReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter only admits this one.
			if (intent.getAction().equals("finish_all_activities_close_app")) {
				finish();
			}
		}
	}
}
