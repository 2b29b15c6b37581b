/*
 * Shows a web banner in a Crosswalk-based Cordova web view under a skip/close button, and serves
 * as the CordovaInterface that plugins in that page call back into. onCreate reads the url and
 * flags from the launch extras. Outside the grid, the uid is appended to the url and skip or back
 * go home. With fromGrid set, the button reads close, back returns to the caller, and category
 * details from the extras are stored in a static CategoryVO exposed by getCurrentCategory. Plugin
 * activity and permission requests record the plugin in pendingPlugin so the matching result can
 * be forwarded to it.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.mondelez.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.chromium.base.CommandLine;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DatabaseHelper;
import unnamed.ProxyConnector;
import android.support.v4.content.PermissionChecker;
import android.support.v4.app.ActivityCompat;
import unnamed.UserAgentUtils;

public class BannerScreen extends AbstractAppPauseActivity implements CordovaInterface {
	
	public Typeface lightTypeface;
	public Typeface condensedLightTypeface;
	public Typeface condensedBoldTypeface;
	public Typeface thinTypeface;
	/**
	 * Static, so it outlives this activity; each onCreate replaces it with an empty CategoryVO,
	 * and its fields are filled only when the screen is launched from the grid.
	 */
	private static CategoryVO currentCategory;
	TextView skipButton;
	private BannerFinishReceiver finishReceiver;
	private ProxyConnector pluginHelper;
	private boolean fromSignIn;

	/**
	 * Handed to plugins through getThreadPool for their background work.
	 */
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	CordovaWebView webView;
	RelativeLayout webviewLayout;
	RelativeLayout progressBar;
	String bannerUrl;
	
	/** Command-line arguments used to initialize XWalk */
	static final String cmdLineArgs[] = {"Xwalk", "--disable-pull-to-refresh-effect"};
	/**
	 * The pendingPlugin member variable is simply a holder for any CordovaPlugin which
	 * we've started but hasn't yet returned a result for. 
	 * 
	 * The result is returned from the OS to this Activity's onActivityResult. When
	 * we get a result in this activity, we want to forward it immediately to the
	 * CordovaPlugin who requested it. In order to do that, we have to keep track
	 * of which CordovaPlugin it was.
	 */
	protected CordovaPlugin pendingPlugin = null;
	/**
	 *  Boolean which keeps track of whether the Activity should
 	 *  be allowed to forward the next result to plugin.
 	 */
	protected boolean shouldHandleResult = true;
	/**
	 * Stores the value shouldHandleResult had before a plugin started an activity.
	 */
	protected boolean previousShouldHandleResult;
	/**
	 * True unless the launch extras set fromGrid; decides whether skip and back go to the home
	 * screen or simply close.
	 */
	boolean returnsHome = true;
	SharedPreferences pauseResumePrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		setContentView(R.layout.banner_popup_layout);
		AppVO appVO = AppState.getInstance().metaInfo.getApplicationVO();
		AppUtils.applyStatusBarColor(this);
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if(appVO.getScreenshot_disabled()){
			 if(android.os.Build.VERSION.SDK_INT > 10){
				 getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			 }
		}
		finishReceiver = new BannerFinishReceiver();
		pluginHelper = new ProxyConnector(this);
		// A launch after sign-in always leads to the custom home screen in navigateHome.
		fromSignIn=getIntent().getBooleanExtra("isFromSignIn", false);

		skipButton = (TextView)findViewById(R.id.skipButton);
		webviewLayout = (RelativeLayout)findViewById(R.id.webviewLayout);
		progressBar = (RelativeLayout)findViewById(R.id.banner_progress_bar);
		currentCategory = new CategoryVO();
		// Called only for its side effect; the returned instance is not kept.
		DatabaseHelper.getInstance(this);
		lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		thinTypeface = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
		condensedLightTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");
		condensedBoldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		skipButton.setTypeface(lightTypeface);
		skipButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With returnsHome the home screen is also started; otherwise closing just returns
				// to the previous screen.
				if (returnsHome){
					finish();
					navigateHome();
				}else
				finish();
			}

		});
		// Without extras no web view is created and the category stays empty, leaving only the
		// skip button working.
		if (getIntent()!=null&&getIntent().getExtras()!=null){
			// A missing or empty url also skips the web view, and the progress overlay then stays
			// visible because only the chrome client hides it.
			if(getIntent().getExtras().getString("url")!=null&&!getIntent().getExtras().getString("url").equals("")){
				bannerUrl = getIntent().getExtras().getString("url");
				// Banners opened from the grid use the url as given; all others get the uid
				// appended by AppUtils.
				if(!getIntent().getExtras().getBoolean("fromGrid")){
					bannerUrl=AppUtils.appendUidToUrl(bannerUrl,this);
				}
				AppUtils.logMessage("e","Banner URL",bannerUrl);
				if(AppUtils.getSdkVersion()>=8){
					// The Crosswalk command line is process-wide and set only once, here with
					// pull-to-refresh disabled; later banners reuse that setup.
					if(!CommandLine.isInitialized()){
						CommandLine.init(cmdLineArgs);
					}
					webView = new CordovaWebView(BannerScreen.this);
					webView.load(bannerUrl, null);
					// Appends the app's own user-agent suffix to the web view's default string.
					webView.setUserAgentString(webView.getUserAgentString() + UserAgentUtils.getUserAgent(this));
					BannerChromeClient b = new BannerChromeClient(this, webView);
					webView.setWebChromeClient(b);
					webviewLayout.addView(webView);
				}
			}
			// Bundle getters return null for missing string keys and 0 for missing int and double
			// keys, so absent extras leave those category fields null or zero.
			if (getIntent().getExtras().getBoolean("fromGrid")){
				returnsHome=false;
				skipButton.setText(getResources().getString(R.string.close));
				currentCategory.setCategoryId(getIntent().getExtras().getString("categoryId"));
				currentCategory.setType(getIntent().getExtras().getString("categoryType"));
				currentCategory.setName(getIntent().getExtras().getString("appName"));
				currentCategory.setImageUrl(getIntent().getExtras().getString("appImageUrl"));
				currentCategory.setPlugin_description(getIntent().getExtras().getString("appDescription"));
				currentCategory.setWhats_new(getIntent().getExtras().getString("whatsNew"));
				currentCategory.setZipVersionCode(getIntent().getExtras().getString("newVersion"));
				currentCategory.setOldZipVersionCode(getIntent().getExtras().getString("currentVersion"));
				currentCategory.setSupportEmail(getIntent().getExtras().getString("supportEmail"));
				currentCategory.setSupportPhone(getIntent().getExtras().getString("supportPhone"));
				currentCategory.setTotalRating(getIntent().getExtras().getInt("totalRating"));
				currentCategory.setAverageRating(getIntent().getExtras().getDouble("averageRating"));
				currentCategory.setMyRating(getIntent().getExtras().getInt("myRating"));
				currentCategory.setMyFavorite(getIntent().getExtras().getInt("myFavorite"));
				currentCategory.setDescription(getIntent().getExtras().getString("description"));
			}
		}
		}catch (Exception e) {
			AppUtils.logException(e, "onCreate", "BannerScreen");
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Registers the close receiver on every resume, then restores pause/resume state from the
		// private "pause_resume_info_Pref" file.
		AppUtils.initDataManager();
		try{

			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			AppUtils.registerReceiver(this,filter,
					finishReceiver);
		}catch (Exception e) {
		}

		pauseResumePrefs = this.getSharedPreferences("pause_resume_info_Pref",
				Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);

	}

	@Override
	public void onStop(){
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		AppUtils.unregisterReceiver(this, finishReceiver);
		// webView stays null when no url was given or the SDK check failed, so the guard avoids a
		// NullPointerException.
		if (webView != null) {
			webView.onDestroy();
		}
		super.onDestroy();
	}

	
	/**
	 * Returns null until the first BannerScreen onCreate; after that it holds the category from
	 * the most recently created instance.
	 */
	public static CategoryVO getCurrentCategory(){
		return currentCategory;
	}

	final void navigateHome(){
		Intent mainIntent = null;
		// GridActivity is chosen only when no custom home screen is configured and the launch was
		// not from sign-in; for example, fromSignIn true opens CustomHomeScreenActivity.
		if (!AppUtils.isShowCustomHomeScreen(this)&&!fromSignIn){
			mainIntent = new Intent(BannerScreen.this,GridActivity.class);
		}else{
			mainIntent = new Intent(BannerScreen.this,CustomHomeScreenActivity.class);
		}
		// CLEAR_TOP with SINGLE_TOP brings a running home screen instance to the front and closes
		// the activities above it, instead of stacking a new copy.
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mainIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back matches skip: it goes home when returnsHome is set and does normal back navigation
		// otherwise.
		if(returnsHome){
			navigateHome();
		} else
			super.onBackPressed();
	}

	final class BannerFinishReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			try{
			if (intent.getAction().equals("finish_all_activities_close_app")) {
				// Closes on the app-wide close broadcast; a null action throws inside the try and
				// is ignored.
				finish();
				}
			}catch(Exception e){
			}
		}
	}

	final class BannerChromeClient extends CordovaChromeClient {
		
		public BannerChromeClient (CordovaInterface ctx , CordovaWebView app){	
			super(ctx , app);
		}

		@Override
		public final void onPageLoadStarted(XWalkView view, String url){
			super.onPageLoadStarted(view,url);
			AppUtils.logMessage("e","Banner Activity","Load Started");

		}

		@Override
		public final void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status){
			super.onPageLoadStopped(view, url, status);
			// Hides the overlay whenever loading stops, whatever the load status, so failed or
			// cancelled loads also reveal the page.
			progressBar.setVisibility(View.GONE);
			AppUtils.logMessage("e", "Banner Activity", "Load Stopped");
		}
	}

	@Override
	protected void onPause() {

		// Reports time spent on this screen before pausing.
		AppUtils.sendTimeSpentOnScreenSleep(this);

		super.onPause();

	}

	/**
	 * Called when a plugin calls startActivityForResult.
	 * 
	 * @param command
	 * @param intent
	 * @param requestCode
	 */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// Saves the previous shouldHandleResult and clears it only for a real plugin; a null
		// command still overwrites pendingPlugin.
		this.pendingPlugin = command;
		previousShouldHandleResult = shouldHandleResult;
		if(command != null) {
			shouldHandleResult = false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Called when a plugin requests permission to access certain device parts e.g. Camera
	 *
	 * @param command
	 * @param requestCode
	 * @param permission
	 */
	@Override
	public void requestPermission(CordovaPlugin command, int requestCode, String permission) {
		AppUtils.logMessage("e", "ActionButton", "Request Permission");
		// Remembers which plugin should receive the permission result.
		this.pendingPlugin = command;
		// Wraps the single permission in an array; the answer comes back through
		// onRequestPermissionsResult to whichever plugin asked last.
		ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
	}
	/**
	 *
	 * Called when the system receives the results from requestPermissions
	 * Simply passes this onto the pending plugin to deal with
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		try
		{
			// pendingPlugin is not cleared here, so it can still receive a later activity result;
			// a plugin exception is logged and the framework callback still runs.
			if(this.pendingPlugin != null)
			{
				AppUtils.logMessage("d", "ActionButton", "We have a callback to send this result to");
				this.pendingPlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
			}
		}
		catch (Exception e)
		{
			AppUtils.logException(e, "onRequestPermissionsResult", "ActionButtonWebview");
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void requestPermissions(CordovaPlugin command, int requestCode, String[] permissions) {
		AppUtils.logMessage("e", "ActionButton", "Request Permission");
		// Overwrites pendingPlugin, so only the latest requester receives the permission result.
		this.pendingPlugin = command;

		ActivityCompat.requestPermissions(this, permissions, requestCode);

	}

	/**
	 * Checks whether the given permission is granted
	 *
	 * @param permission
	 * @return
	 */
	@Override
	public boolean hasPermission(String permission) {
		// Below Android M permissions are granted at install time, so true is returned without a
		// check.
		if(AppUtils.getSdkVersion() >= Build.VERSION_CODES.M) {
			if (PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED &&
					PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
				return true;
			}
			return false;
		}
		return true;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Set on every activity result, before any forwarding.
		AppConfig.isUploading = true;
		super.onActivityResult(requestCode, resultCode, intent);
		if (pendingPlugin != null) {
			// The reference is cleared before the callback runs, so a plugin that starts another
			// activity from its onActivityResult keeps its new registration; plugin exceptions are
			// ignored.
			CordovaPlugin callback = pendingPlugin;
			pendingPlugin = null;
			try{
				callback.onActivityResult(requestCode, resultCode, intent);
			}catch (Exception e) {

			}
		}
		// The web view receives every result as well, whether or not a plugin was pending.
		if (webView == null)
			return;
		else
			webView.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	public Object onMessage(String id, Object data) {
		// No messages are handled, so every id yields null.
		return null;
	}
	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}
}
