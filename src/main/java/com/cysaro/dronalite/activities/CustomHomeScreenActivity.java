/*
 * Shows a home screen built from HTML pages in a Cordova web view, using the metadata category
 * whose description is "internalview" and open code "homescreen". onCreate finds that category and
 * then does one of four things: copy the bundled asset pages into the category folder, load an
 * already extracted version, show an older version or the bundled page while an update dialog
 * downloads a package, or verify the downloaded zip and unzip it. UnzipPackageTask decrypts and
 * extracts the zip off the main thread and loads its index.html. HomeScreenChromeClient swaps the
 * progress section for the web view when a page stops loading. A broadcast receiver registered in
 * onResume reruns these paths when other screens report that work has finished.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
import unnamed.ContentFetchTask;
import unnamed.DBManager;
import unnamed.FileUtils;
import unnamed.HomeScreenUpdateFragment;
import org.cryptonode.jncryptor.AES256JNCryptor;
import unnamed.UserAgentUtils;
import android.support.v4.app.FragmentManager;

@SuppressWarnings({"unchecked", "rawtypes"})
public class CustomHomeScreenActivity extends AbstractAppPauseActivity implements CordovaInterface {

	public static int startMode = CustomHomeScreenActivity.ViewModes.MODE_PRIMARY;

	File homeDirectory;
	private String homeFolderPath;

	// Holds "cat" plus the home category id while this screen is alive, and is empty otherwise. It
	// is static, so it is shared by every instance, and onDestroy resets it to empty.
	public static String currentCategoryTag = "";

	private CordovaWebView webView;

	/** The progress bar section and the webview section */
	RelativeLayout progressBarSection,webviewLayout;

	/** The receiver instance */
	private HomeScreenReceiver homeReceiver;

	/** The appropriate typeface */
	public Typeface lightTypeface, condensedLightTypeface,condensedBoldTypeface, thinTypeface;

	// Passed to CommandLine.init the first time loadPage runs, if the Chromium command line has
	// not been initialized yet.
	static final String[] webViewArguments = new String[] { "Xwalk", "--disable-pull-to-refresh-effect" };

	// Holds the value shouldHandleResult had just before startActivityForResult cleared it.
	protected boolean previousShouldHandleResult;

	// Handles the three actions registered in onResume. Each action is compared separately, and
	// any exception thrown while handling one is swallowed.
	final class HomeScreenReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			try
			{
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
				if (intent.getAction().equals("open_custom_home_screen")) {
					checkAndUnzipPackage();
				}
				// The else below belongs to the inner isShowCustomHomeScreen check, because the
				// outer if has no braces. When the custom home screen is turned off, this screen
				// opens GridActivity and finishes.
				if (intent.getAction().equalsIgnoreCase("action_hit_knowledgebase_task_finished"))
				  if (AppUtils.isShowCustomHomeScreen(getApplicationContext()))
				  {
					  loaderSection.setVisibility(View.GONE);
					  if ((AppState.getInstance().isSearchOpen) && (findHomeScreenCategory()))
					  {
					  	if ((homeCategory != null) && (homeCategory.getCategoryId() != null)) {
					  		currentCategoryTag = "cat" + homeCategory.getCategoryId();
					  	}
					  	// Target folder for the bundled asset copy. It is built with an empty
					  	// version code, so the copy goes into the unversioned folder.
					  	homeFolderPath = ActionButtonWebview.getCurrentZipFolderPath(context, homeCategory.getCategoryId(), "");
					  	if (homeCategory.getZipVersionCode().equals(""))
					  	{
					  		CopyAssetsTask copyAssetTask = new CopyAssetsTask(context);
					  		copyAssetTask.execute(new Void[0]);
						}
					  	else
						{
							CopyAssetsTask copyAssetTask = new CopyAssetsTask(context);
							copyAssetTask.execute(new Void[0]);
							if (AppUtils.isOnline(context))
							{
								FragmentManager fragmentManager = CustomHomeScreenActivity.this.getSupportFragmentManager();
								HomeScreenUpdateFragment.newInstance(homeCategory.getDesignation(), homeCategory.getCategoryId(), homeCategory.getZipDownloadType(), true).show(fragmentManager, "custom_home_screen");
							}
					  	}
					  }
				  }
				  else
				  {
					  Intent intent1 = new Intent(CustomHomeScreenActivity.this, GridActivity.class);
					  startActivity(intent1);
					  CustomHomeScreenActivity.this.finish();
				  }
			}
			catch (Exception e)
			{
				return;
			}
		}

		private HomeScreenReceiver()
		{
			super();
		}

		/**
		 * onCreate uses this constructor. The byte argument is ignored, and the private
		 * no-argument constructor does the work.
		 */
		HomeScreenReceiver(byte unused)
		{
			this();
		}

	}

	// Cached pool handed to Cordova plugins through getThreadPool.
	private final ExecutorService threadPool = Executors.newCachedThreadPool();

	protected CordovaPlugin activityResultCallback = null;
	protected boolean shouldHandleResult = true;
	String homePageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try
		{
			setContentView(R.layout.activity_custom_home_screen);
			homeReceiver = new HomeScreenReceiver((byte)0);
			AppUtils.clearNotifications(CustomHomeScreenActivity.this);
			AppVO appVO = AppState.getInstance().metaInfo.getApplicationVO();
			// Launched from a notification: resets the play state and opens the inbox
			// ListActivity, passing on the message and cid. The extra is then removed so that a
			// later pass does not open the inbox again. Pending notifications are marked as
			// clicked and the icon badge is cleared.
			if (getIntent() != null && getIntent().getExtras() != null
					&& getIntent().getExtras().getBoolean("notificationPage", false)) {
				AppState.getInstance().userName = "";
				AppState.getInstance().isPlaying = true;
				AppState.getInstance().isPaused = false;
				Intent intent = new Intent(CustomHomeScreenActivity.this,ListActivity.class);
				intent.putExtra("isInbox", true);
				if (getIntent() != null && getIntent().getExtras() != null
						&& getIntent().getExtras().getBoolean("notificationPage", false))
				{
					intent.putExtra("notificationPage", true);
					intent.putExtra("message",
							getIntent().getExtras().getString("message"));
					intent.putExtra("cid", getIntent().getExtras().getString("cid"));
				}
				AppUtils.startActivitySafely(this, intent,
						false);
				getIntent().removeExtra("notificationPage");
				// DB
				DBManager.getInstance();
				DBManager.markPendingInboxNotificationsClicked();
				DBManager.getInstance();
				DBManager.markPendingNotificationsClicked();
				AppUtils.clearAppIconBadge(CustomHomeScreenActivity.this);
			}
			// Apply the status bar color to the statusbar
			AppUtils.applyStatusBarColor(CustomHomeScreenActivity.this);

			// When the app metadata disables screenshots, FLAG_SECURE blocks screen capture of
			// this window.
			if ((appVO.getScreenshot_disabled()) && ((Build.VERSION.SDK_INT >= 11)))
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			AppUtils.fillMetaVoIfEmpty();

			webviewLayout = (RelativeLayout) CustomHomeScreenActivity.this.findViewById(R.id.cordova_webview_layout);
			progressBarSection = (RelativeLayout) findViewById(R.id.progress_bar_section);
			webView = (CordovaWebView) findViewById(R.id.homescreen_webview);
			loaderSection = (RelativeLayout) findViewById(R.id.home_screen_loader);
			lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
			thinTypeface = Typeface.createFromAsset(getAssets(), "roboto_thin.ttf");
			condensedLightTypeface = Typeface.createFromAsset(getAssets(),
					"roboto_condensed_light.ttf");

			condensedBoldTypeface = Typeface.createFromAsset(getAssets(),
					"robotocondensedbold.ttf");
			// Search-open path: the bundled pages are always copied and loaded. When the category
			// also has a version code and the device is online, the update dialog is shown as
			// well, with its last flag set to true.
			if ((AppState.getInstance().isSearchOpen) && (findHomeScreenCategory())) {
				homeFolderPath = ActionButtonWebview.getCurrentZipFolderPath(CustomHomeScreenActivity.this,homeCategory.getCategoryId(), "");
				if (homeCategory.getZipVersionCode().equals("")) {
					CopyAssetsTask copyAssetTask = new CopyAssetsTask(CustomHomeScreenActivity.this);
					copyAssetTask.execute(new Void[0]);
				} else {
					CopyAssetsTask copyAssetTask = new CopyAssetsTask(CustomHomeScreenActivity.this);
					copyAssetTask.execute(new Void[0]);
					if (AppUtils.isOnline(CustomHomeScreenActivity.this)) {
						FragmentManager fragmentManager = CustomHomeScreenActivity.this.getSupportFragmentManager();
						HomeScreenUpdateFragment.newInstance(homeCategory.getDesignation(), homeCategory.getCategoryId(),
								homeCategory.getZipDownloadType(), true).show(fragmentManager, "custom_home_screen");
					}
				}
			} else if (findHomeScreenCategory()) {
				String path = new File(getFilesDir() + "/dhq/ZIPS")
						.toString();
				String catID = "cat" + homeCategory.getCategoryId();
				File zip = new File(path, catID + ".zip");
				// With no version code, an existing unversioned folder means the content is
				// already present, so no download is needed.
				if (homeCategory.getZipVersionCode().equals(""))
				{
					File file = new File(ActionButtonWebview.getCurrentZipFolderPath(CustomHomeScreenActivity.this, homeCategory.getCategoryId(), homeCategory.getZipVersionCode()));
					if (file.exists()) {
						homeCategory.setDownloadZip(false);
					}
				}
				// Nothing to download and no zip waiting: the current version's folder is loaded.
				// If that folder has no index.html, nothing is loaded.
				if ((!homeCategory.isDownloadZip()) && (!zip.exists()))
				{
					loadHomePageFromZip(homeCategory, true);
				}
				else if ((DBManager.getInstance().getDownloadPercentage("cat" + homeCategory.getCategoryId()) != 100) && (!zip.exists()))
				{
					if (homeCategory.isDownloadZip()) {
						boolean isHomePresent = loadHomePageFromZip(homeCategory, false);
						if (!isHomePresent)
						{
							homePageUrl = "file:///android_asset/custom-homescreen/index.html";
							loadPage(homePageUrl);
						}
						if (AppUtils.isOnline(CustomHomeScreenActivity.this))
						{
							FragmentManager fragmentManager = CustomHomeScreenActivity.this.getSupportFragmentManager();
							HomeScreenUpdateFragment.newInstance(homeCategory.getDesignation(), homeCategory.getCategoryId(), homeCategory.getZipDownloadType(), false).show(fragmentManager, "custom_home_screen");
						}
					}
				}
				else {
					// Reached when a zip file exists, or when the recorded download is at 100
					// percent.
					checkAndUnzipPackage();
				}
			}
			// These steps run after the home screen is chosen: push registration, a content fetch
			// with a false argument, and removal of old PDF files, which is tracked in its own
			// preferences file.
			AppUtils.registerForGcm(CustomHomeScreenActivity.this);
			ContentFetchTask contentFetchTask = new ContentFetchTask(
					CustomHomeScreenActivity.this);
			contentFetchTask.execute(new Boolean[] { false });
			deletePdfPrefs = getSharedPreferences("delete_pdf_info_pref", Context.MODE_PRIVATE);
			AppUtils.deleteOldPdfFiles(CustomHomeScreenActivity.this,
					deletePdfPrefs);
		}
		catch (Exception e) {
			// A failure anywhere above is logged under the "BannerScreen" tag, and the screen
			// keeps whatever had already been set up.
			AppUtils.logException(e, "onCreate", "BannerScreen");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (AppUtils.isShowCustomHomeScreen(getApplicationContext())) {
			loaderSection.setVisibility(View.GONE);
		}
		AppUtils.initDataManager();

		try {
			// The receiver is registered again on every resume, with priority 1. Registration
			// errors are ignored. It is unregistered only in onDestroy.
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			filter.addAction("open_custom_home_screen");
			filter.addAction("action_hit_knowledgebase_task_finished");
			AppUtils.registerReceiver(CustomHomeScreenActivity.this,filter, homeReceiver);
		} catch (Exception localException) {}
		// Rebuilds the tag on each resume from the category found by findHomeScreenCategory.
		if ((this.homeCategory != null) && (this.homeCategory.getCategoryId() != null)) {
			currentCategoryTag = "cat" + this.homeCategory.getCategoryId();
		} else {
			currentCategoryTag = "";
		}
		pauseResumePrefs = CustomHomeScreenActivity.this.getSharedPreferences("pause_resume_info_Pref",
				Activity.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(CustomHomeScreenActivity.this,
				pauseResumePrefs);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before super.onDestroy so that it releases its resources while
		// the activity still exists.
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getBoolean("notificationPage", false))
		getIntent().removeExtra("notificationPage");
		currentCategoryTag = "";
		AppUtils.unregisterReceiver(this, this.homeReceiver);
		if (webView != null) {
			webView.onDestroy();
		}
		super.onDestroy();
	}

	// Picks the current or the old version folder of the category. It loads index.html only when
	// both the folder and the file exist, and returns true only in that case.
	private boolean loadHomePageFromZip(CategoryVO homeScreenCatVO,	boolean openCurrentVersion) {
		File folder;
		if (openCurrentVersion)
			folder = new File(
					ActionButtonWebview.getCurrentZipFolderPath(
							CustomHomeScreenActivity.this,
							homeScreenCatVO.getCategoryId(),
							homeScreenCatVO.getZipVersionCode()));
		else
			folder = new File(ActionButtonWebview.getCurrentZipFolderPath(
					CustomHomeScreenActivity.this,
					homeScreenCatVO.getCategoryId(),
					homeScreenCatVO.getOldZipVersionCode()));
		if (folder.exists()) {
			File fileHTML = new File(folder.getAbsolutePath() + "/index.html");
			if (fileHTML.exists()) {
				loadPage("file:///" + fileHTML.getAbsolutePath());
				return true;
			}
		}
		return false;
	}
	
	// Scans the database metadata, not AppState.metaInfo, and keeps the first entry that matches.
	// When nothing matches it returns false and leaves homeCategory as it was.
	private boolean findHomeScreenCategory() {
		MetaVO metaVo = DBManager.getInstance().getMetaData();
		for (int i = 0; i < metaVo.getActionarray().size(); i++) {
			CategoryVO tempCatvo = metaVo.getActionarray().get(i);
			if ((tempCatvo.getDescription().equalsIgnoreCase("internalview"))
					&& (tempCatvo.getOpenCode().equalsIgnoreCase("homescreen"))) {
				homeCategory = metaVo.getActionarray().get(i);
				return true;
			}
		}
		return false;
	}

	final void loadPage(String url) {

        // The Chromium command line must be initialized before the first load. The check makes
        // this happen only once per process.
        if(!CommandLine.isInitialized()) {
            CommandLine.init(webViewArguments);
        }
		webView.loadUrl(url);
		// Every load installs a new chrome client and appends the app's user agent to the current
		// string when it is not already there.
		HomeScreenChromeClient cordovaChromeClient = new HomeScreenChromeClient(this, webView);
		webView.setWebChromeClient(cordovaChromeClient);
		String currentUserAgent = webView.getUserAgentString();
		String appUserAgent = UserAgentUtils.getUserAgent(this);
		if (currentUserAgent == null || !currentUserAgent.contains(appUserAgent))
			webView.setUserAgentString(currentUserAgent
					+ appUserAgent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		AppUtils.sendTimeSpentOnScreenSleep(CustomHomeScreenActivity.this);
		super.onPause();
	}

	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
		// Remembers the plugin so that onActivityResult can forward the result to it. The current
		// handling flag is saved and then cleared whenever a plugin is given.
		this.activityResultCallback = command;
		this.previousShouldHandleResult = shouldHandleResult;
		if (command != null) {
			shouldHandleResult = false;
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		return threadPool;
	}

	@Override
	public void requestPermission(CordovaPlugin plugin, int requestCode,
			String permission) {

	}

	@Override
	public void requestPermissions(CordovaPlugin plugin, int requestCode,
			String[] permissions) {

	}

	@Override
	public boolean hasPermission(String permission) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Every returned result sets AppConfig.isUploading before the result is forwarded. The
		// requesting plugin gets it first, then the web view.
		AppConfig.isUploading = true;
		super.onActivityResult(requestCode, resultCode, intent);
		CordovaPlugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
		if (webView != null) {
			webView.onActivityResult(requestCode, resultCode, intent);
		}
	}

	// Chooses among three paths. If the checksum matches, the package is unzipped. If it does not
	// match and more than three retries have been counted, an older version or the bundled page is
	// shown. Otherwise the count is raised and the download is offered again. For example, a count
	// of 3 becomes 4 and the dialog opens; the next mismatch sees 4 > 3 and falls back. The count
	// is changed only on homeCategory in memory.
	private void checkAndUnzipPackage() {
		String packageCategoryId = "cat" + this.homeCategory.getCategoryId();
		File customZipFile =
				new File(getFilesDir() + "/dhq/ZIPS/" + packageCategoryId + ".zip");

		if (AppUtils.verifyChecksum(this.homeCategory.getPackage_checksum(), customZipFile))
		{
			// Drops the download-tracking record for this package, because the zip is now
			// complete.
			if (DBManager.getInstance()
					.recordExists(packageCategoryId, "video_downloading_table", "_videocid")) {
				DBManager.getInstance().deleteRecordAndVideo(packageCategoryId,
						"video_downloading_table", "_videocid");
			}
			// Clears the download flag on the matching entry of the shared metadata and saves it,
			// so that later launches do not download the package again.
			for (int i = 0; i < AppState.getInstance().metaInfo
					.getActionarray().size(); i++) {
				if (AppState.getInstance().metaInfo
						.getActionarray()
						.get(i)
						.getCategoryId()
						.equals(this.homeCategory.getCategoryId())) {
					AppState.getInstance().metaInfo.getActionarray().get(i)
							.setDownloadZip(false);
					DBManager.getInstance();
					DBManager.saveMetaData(
							AppState.getInstance().metaInfo);
					break;
				}
			}
			new UnzipPackageTask((byte) 0).execute(new String[] { packageCategoryId });
		}
		else if (this.homeCategory.getZip_download_count() > 3)
		{
			AppUtils.logMessage("e", "Cheksum is Different", packageCategoryId);
			if (!loadHomePageFromZip(this.homeCategory, false))
			{
				homePageUrl = "file:///android_asset/custom-homescreen/index.html";
				loadPage(homePageUrl);
			}
		}
		else
		{
			AppUtils.logMessage("e", "Cheksum is Different", packageCategoryId);
			this.homeCategory.setZip_download_count(1 + homeCategory.getZip_download_count());
			if (DBManager.getInstance().recordExists(packageCategoryId,
					"video_downloading_table", "_videocid")) {
				DBManager.getInstance().deleteRecordAndVideo(packageCategoryId,
						"video_downloading_table", "_videocid");
			}
			FragmentManager fragmentManager = getSupportFragmentManager();
			HomeScreenUpdateFragment.newInstance(this.homeCategory.getDesignation(),
					this.homeCategory.getCategoryId(),
					this.homeCategory.getZipDownloadType(), true).show(fragmentManager,
					"custom_home_screen");
		}
	}

	// Shows the progress section while the package is extracted in the background. On success, the
	// unzipped index.html is loaded and HomeScreenChromeClient restores the web view when the page
	// stops loading. On failure, the views are restored here and a fallback page is loaded.
	final class UnzipPackageTask extends AsyncTask {
		private UnzipPackageTask() {
		}

		UnzipPackageTask(byte unused) {
			this();
		}

		@Override
		protected final void onPreExecute() {
			progressBarSection.setVisibility(View.VISIBLE);
			webviewLayout.setVisibility(View.GONE);
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			return unzipInBackground((String[])params);
		}

		@Override
		protected final void onPostExecute(Object o) {
			String result = (String)o;
			if (result != null) {
				try {
					// Set before the load, so that the chrome client clears the history of the
					// earlier page once the new one finishes.
					clearHistoryPending = true;
					loadPage("file:///" + result);
				} catch (Exception e) {
					logException(e, "StartUnzipPackage-OnPost");
				}
			} else {
				progressBarSection.setVisibility(View.GONE);
				webviewLayout.setVisibility(View.VISIBLE);
				if (!loadHomePageFromZip(homeCategory, false)) {
					homePageUrl = "file:///android_asset/custom-homescreen/index.html";
					loadPage(homePageUrl);
				}
			}
		}

		private String unzipInBackground(String... paramArrayOfString) {
			String unzipSuccessful;
			try {
				unzipSuccessful = unzipPackage(paramArrayOfString);
			} catch (Exception localException) {
				logException(localException, "StartUnzipPackage-doInBackground");
				return null;
			}
			return unzipSuccessful;
		}
	}

	// Copies the bundled "custom-homescreen" assets into homeFolderPath on a background thread.
	// That field must be set before execute, because doInBackground reads it.
	final class CopyAssetsTask extends AsyncTask {
		Context context;

		CopyAssetsTask(Context context) {
			this.context = context;
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected final Object doInBackground(Object[] params) {
			FileUtils.copyAssetFolder(this.context.getAssets(), "custom-homescreen", homeFolderPath);
			return null;
		}

		@Override
		protected final void onPostExecute(Object o) {
			super.onPostExecute((Void)o);
			// Clears the search flag after the copy, so that a later onCreate does not run the
			// copy path again.
			AppState.getInstance().isSearchOpen = false;
			CustomHomeScreenActivity.this.homeDirectory = new File(homeFolderPath);
			if (CustomHomeScreenActivity.this.homeDirectory.exists()) {
				CustomHomeScreenActivity.this.loadPage("file:///" + CustomHomeScreenActivity.this.homeDirectory.getAbsolutePath() + "/index.html");
			}
		}
	}

	// arguments[0] holds the "cat" prefix plus the id, and substring(3) strips the prefix; for
	// example, "cat42" becomes "42". If the current version folder already exists, its index.html
	// path is returned without touching the zip. Otherwise the zip is decrypted in place and
	// extracted. After a successful extraction the zip and the old version folder are deleted.
	// Null is returned when the zip is missing or the extraction produced no index.html; in that
	// case the zip is kept.
	public final String unzipPackage(String[] arguments) throws FileNotFoundException, IOException {
		String recievedCid = arguments[0].substring(3);
		String path = new File(getFilesDir() + "/" + "dhq" + "/" + "ZIPS").toString();
		String currentZipVersion = homeCategory.getZipVersionCode();
		File currentZipFolder = new File(ActionButtonWebview.getCurrentZipFolderPath(this, recievedCid, currentZipVersion));
		String oldZipVersion = homeCategory.getOldZipVersionCode();
		File oldZipFolder = new File(ActionButtonWebview.getOldZipFolderPath(this, recievedCid,	oldZipVersion));
		File categoryFolder = new File(ActionButtonWebview.getCategoryFolderPath(this, recievedCid));
		if (!currentZipFolder.exists())
		{
			File zip = new File(path, arguments[0] + ".zip");
			if (zip.exists())
			{
				FileInputStream inputStream = new FileInputStream(zip);
				try {
				byte[] encryptedFile = FileUtils.readFileBytes(zip);
				try
				{
					// On success, the zip is overwritten with the decrypted bytes. If decryption
					// throws, the file is left unchanged and extraction still runs on it.
					byte[] decryptedFile = new AES256JNCryptor().decryptData(encryptedFile, "ZIP_DECRYPTION_PASSWORD".toCharArray());
					FileOutputStream fileOutputStream = new FileOutputStream(zip);
					fileOutputStream.write(decryptedFile);
					fileOutputStream.close();
				}
				catch (Exception e)
				{
					logException(e, "zipAndExtract");
				}
				AppUtils.unzipFile(zip.getAbsolutePath(), currentZipFolder.getAbsolutePath());
				} finally {
					inputStream.close();
				}

				File fileHTML = new File(currentZipFolder.getAbsolutePath() + "/index.html");
				if (fileHTML.exists())
				{
					ApplicationController.deleteRecursively(zip);
					if (oldZipFolder.exists()) {
						ApplicationController.deleteRecursively(oldZipFolder);
					}
					return fileHTML.getAbsolutePath();
				}
			}
			return null;
		}
		else
		{
			if (currentZipFolder.exists())
			{
				File fileHTML = new File(currentZipFolder.getAbsolutePath() + "/index.html");
				if (fileHTML.exists()) {
					return fileHTML.getAbsolutePath();
				}
			}
		}
		return null;
	}

	// Logs page loads and restores the layout that UnzipPackageTask hid. It is installed by
	// loadPage on every load.
	final class HomeScreenChromeClient extends CordovaChromeClient
	{
		public HomeScreenChromeClient(CordovaInterface ctx, CordovaWebView app) {
			super(ctx, app);
		}

		@Override
		public final void onPageLoadStarted(XWalkView view, String url) {
			super.onPageLoadStarted(view, url);
			AppUtils.logMessage("e","onPageLoadStarted",url);
		}

		@Override
		public final void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
			super.onPageLoadStopped(view, url, status);
			AppUtils.logMessage("e","onPageLoadStopped",url);

			progressBarSection.setVisibility(View.GONE);
			webviewLayout.setVisibility(View.VISIBLE);
			// History is cleared only when there is something to go back to. Otherwise the flag
			// stays set and applies to the next load.
			if (clearHistoryPending &&
					webView.canGoBack()) {
				webView.clearHistory();
				clearHistoryPending = false;
			}
		}
	}

	static void logException(Exception e, String methodName) {
		AppUtils.logException(e, methodName, "CustomHomeScreen");
	}

	// Integer constants 1 and 2. startMode starts as MODE_PRIMARY.
	public static final class ViewModes
    {
		public static final int MODE_PRIMARY;
		public static final int MODE_SECONDARY;
        private static final int[] allModes;

		static {
			MODE_PRIMARY = 1;
			MODE_SECONDARY = 2;
			allModes = new int[] { MODE_PRIMARY, MODE_SECONDARY };
		}

		protected ViewModes() {
            super();
		}
    }

	// deletePdfPrefs is loaded in onCreate and pauseResumePrefs in onResume.
	SharedPreferences deletePdfPrefs, pauseResumePrefs;
	private String lastCategoryTag = "";
	private boolean isFirstLoad = true;
	// Stays null until findHomeScreenCategory succeeds. checkAndUnzipPackage and unzipPackage
	// dereference it, so they need a category to have been found.
	private CategoryVO homeCategory = null;
	RelativeLayout loaderSection;
	// Set before loading freshly unzipped content and cleared by the chrome client after it clears
	// the history.
	private boolean clearHistoryPending = false;
}
