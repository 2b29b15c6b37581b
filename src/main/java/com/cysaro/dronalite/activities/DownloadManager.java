/*
 * Activity that shows one of four screens, picked by the "type" string inside the launching
 * intent's "bundle" extra: the download list, the pending-upload list, one of the
 * draft/sent/failed upload lists, or a tabbed view of all uploads. onCreate builds the chosen view
 * object, inflates the shared downloadmanager_new layout, sets fonts, listeners and adapters on
 * it, and makes it the content view. onResume registers UpdateReceiver for five broadcast actions,
 * and onDestroy unregisters it and cancels the download load task. The receiver sends each
 * broadcast to whichever view field is non-null. The "new contents" action starts a background
 * thread that waits on the static DownloadManagerView.loaded flag and then refreshes the download
 * list on the UI thread.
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
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.mondelez.R;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.ConsumeTouchListener;
import unnamed.OverlayGotItClickListener;
import unnamed.DownloadManagerView;
import unnamed.DownloadsScreen;
import unnamed.ProxyConnector;
import unnamed.UploadsPanel;
import unnamed.UploadsScreen;

/**
 * Hosts exactly one screen per instance; the four view fields below are assigned only in mutually
 * exclusive branches of onCreate, so at most one of them is non-null.
 */
public class DownloadManager extends AbstractAppPauseActivity {
	private final static String TAG = DownloadManager.class.getSimpleName();
	
	/**
	 * Read again on every resume and handed to AppUtils.resumeAppFromPreferences.
	 */
	SharedPreferences pauseResumePrefs;
	/**
	 * Set only in the download branch, where it is passed to the DownloadManagerView constructor
	 * together with the cid info preferences.
	 */
	SharedPreferences cellularPrefs;
	/**
	 * Created in onCreate, registered in onResume and unregistered in onDestroy, so broadcasts
	 * reach it only between those calls.
	 */
	private UpdateReceiver updateReceiver;
	/**
	 * The receiver tests these fields for null to decide which screen a broadcast should refresh.
	 */
	private DownloadManagerView downloadView;
	private DownloadsScreen uploadView;
	private UploadsPanel draftView;
	private UploadsScreen combinedUploadView;
	private Toolbar toolbar;
	private RelativeLayout backSection;
	private ImageView backImage;
	private TextView  categoryText;
	private Typeface typeface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Everything in onCreate sits in one try block, so an exception such as a missing "bundle"
		// extra is logged rather than crashing; the activity may then have no content view.
		try {
			super.onCreate(savedInstanceState);
			updateReceiver = new UpdateReceiver();

			// Created before onResume registers the receiver, so loaderThread already exists when
			// a "new contents" broadcast arrives; the thread is only constructed here and is
			// started later by the receiver.
			loader = new ProxyConnector(this);
			loaderThread = new Thread(waitForLoadTask);

			AppVO appVO = AppState.getInstance().metaInfo.getApplicationVO();
			// Phones are locked to portrait, while tablets (the isTablet resource) follow the
			// device rotation.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// FLAG_SECURE keeps the window out of screenshots and off non-secure displays; the SDK
			// check skips it on older platforms.
			if (appVO.getScreenshot_disabled()) {
				if (Build.VERSION.SDK_INT >= 11)
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
			
			AppUtils.applyStatusBarColor(this);
			
			// getBoolean returns false when the key is absent, so the notification is posted only
			// when the caller set it to true explicitly.
			Boolean notification = getIntent().getExtras()
					.getBundle("bundle").getBoolean("notification");
			if (notification) {
				AppUtils.handleNotification(DownloadManager.this, getResources()
						.getString(R.string.systemmessage), getResources()
						.getString(R.string.filr_uploadprogress), 11, 0, false,
						"");
			}

			// Branches compare case-insensitively, so "Download" also selects the download screen;
			// a null or unrecognised type leaves the activity without content.
			String screenType = getIntent().getExtras().getBundle("bundle")
					.getString("type");

			if (screenType != null) {
				if (screenType.equalsIgnoreCase("download")) {
					SharedPreferences cidInfo = getSharedPreferences(
							"cidInfoPref", Context.MODE_PRIVATE);
					cellularPrefs = getSharedPreferences(
							"download_on_cellular_info_pref", Context.MODE_PRIVATE);
					downloadView = new DownloadManagerView(this, cidInfo, cellularPrefs);
					DownloadManagerView downloads = downloadView;
					// Builds the download list screen
					try {
						// All four fonts and every view reference are stored on the view object
						// before the load task and adapter are created, because those inner
						// classes read them from the same object.
						downloads.titleFont = Typeface.createFromAsset(
								downloads.context.getAssets(), "roboto_light.ttf");
						downloads.regularFont = Typeface.createFromAsset(
								downloads.context.getAssets(), "roboto_regular.ttf");
						downloads.boldFont = Typeface.createFromAsset(
								downloads.context.getAssets(), "robotocondensedbold.ttf");
						downloads.typeFont = Typeface.createFromAsset(
								downloads.context.getAssets(), "roboto_condensed_light.ttf");
						downloads.view = ((LayoutInflater) downloads.context
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.downloadmanager_new, null);
						downloads.icon = (ImageView) downloads.view.findViewById(R.id.back);
						downloads.listView = (ListView) downloads.view.findViewById(R.id.listView);
						TextView categoryName = (TextView) downloads.view.findViewById(R.id.category_name);
						downloads.emptyText = (TextView) downloads.view.findViewById(R.id.txt_no_content);
						downloads.loadingGif = (GifImageView) downloads.view.findViewById(R.id.thumbnailprogress);
						RelativeLayout backLayout = (RelativeLayout) downloads.view.findViewById(R.id.back_section);
						RelativeLayout overlayLayout = (RelativeLayout) downloads.view.findViewById(R.id.overlayTrainingScreen);
						RelativeLayout gotItButton = (RelativeLayout) downloads.view.findViewById(R.id.btnGotIt);
						TextView myDownloadDescription = (TextView) downloads.view.findViewById(R.id.txtMyDownloadDescription);
						TextView deleteDescription = (TextView) downloads.view.findViewById(R.id.txtDeleteDescription);
						TextView commentDescription = (TextView) downloads.view.findViewById(R.id.txtCommentDescription);
						TextView gotItText = (TextView) downloads.view.findViewById(R.id.txtGotIt);
						Toolbar viewToolbar = (Toolbar) downloads.view.findViewById(R.id.toolbar);
						categoryName.setText(downloads.context.getResources().getString(R.string.download_manager));
						myDownloadDescription.setTypeface(downloads.typeFont);
						deleteDescription.setTypeface(downloads.typeFont);
						commentDescription.setTypeface(downloads.typeFont);
						gotItText.setTypeface(downloads.regularFont);
						backLayout.setBackgroundResource(R.drawable.button_pressed);
						categoryName.setTypeface(downloads.boldFont);
						downloads.emptyText.setTypeface(downloads.titleFont);
						backLayout.setOnClickListener(downloads);
						AppVO applicationVO = AppState.getInstance().metaInfo.getApplicationVO();
						// The header colour must be non-null, non-empty and not the literal text
						// "null"; a value such as "1A2B3C" becomes "#1A2B3C". Color.parseColor
						// throws on a malformed value, and the surrounding catch then skips the
						// rest of this setup.
						if (applicationVO.getHeader_color() != null
								&& !applicationVO.getHeader_color().equals("")
								&& !applicationVO.getHeader_color()
										.equalsIgnoreCase("null"))
							viewToolbar.setBackgroundColor(Color.parseColor("#" + applicationVO.getHeader_color()));
						// A "DARK" header style (any case) switches the back icon and the title to
						// white so they stay readable.
						if (applicationVO.getHeader_style().equalsIgnoreCase("DARK")) {
							downloads.icon.setImageResource(R.drawable.app_back_icon_white);
							categoryName.setTextColor(downloads.context.getResources().getColor(R.color.white));
						}
						// Any earlier load task is cancelled before a new one starts. Resetting
						// loaded to false makes waitForLoadTask keep polling until this new load
						// sets it again.
						if (downloads.loadTask != null) {
							downloads.loadTask.cancel(true);
						}
						DownloadManagerView.loaded = false;
						downloads.loadTask = downloads.new LoadMyDownloadsTask();
						downloads.loadTask.execute();
						downloads.listView.setAdapter(downloads.new DownloadListAdapter(downloads.context));
						// The training overlay is shown only while AppState reports a refresh in
						// progress. Its touch listener and the Got It listener both receive the
						// download view, and the Got It listener also receives the overlay.
						if (AppState.getInstance().isRefreshing) {
							overlayLayout.setVisibility(View.VISIBLE);
						}
						overlayLayout.setOnTouchListener(new ConsumeTouchListener(downloads));
						gotItButton.setOnClickListener(new OverlayGotItClickListener(downloads, overlayLayout));
					} catch (Exception e) {
						DownloadManagerView.reportError(e, "Build View");
					}
					// After this call, findViewById resolves within the inflated download layout,
					// so the toolbar below is the same view styled above, and its header colour
					// and style are applied to it a second time.
					setContentView(downloadView.view);
					toolbar = (Toolbar) findViewById(R.id.toolbar);
					setSupportActionBar(toolbar);

					// The built-in title is hidden because the layout's category_name text view
					// shows the screen title.
					getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(false);
					
					backSection = (RelativeLayout)toolbar.findViewById(R.id.back_section);
					backSection.setOnClickListener(downloadView);
					backSection.setBackgroundResource(R.drawable.button_pressed);
					if (appVO.getHeader_color() != null
							&& !appVO.getHeader_color().equals("")
							&& !appVO.getHeader_color()
									.equalsIgnoreCase("null"))
						toolbar.setBackgroundColor(Color.parseColor("#"+appVO.getHeader_color()));
						
					// THREAD_POOL_EXECUTOR lets MyDownloadsTask run in parallel with loadTask
					// instead of queuing behind it on AsyncTask's default serial executor.
					loader.new MyDownloadsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
					backImage=(ImageView)toolbar.findViewById(R.id.back);
					categoryText=(TextView)toolbar.findViewById(R.id.category_name);
					if (appVO.getHeader_style().equalsIgnoreCase("DARK")){
						backImage.setImageResource(R.drawable.app_back_icon_white);
						categoryText.setTextColor(getResources().getColor(R.color.white));
					}
					typeface = Typeface.createFromAsset(getAssets(),
							"robotocondensedbold.ttf");
				
					categoryText.setTypeface(typeface);

				} else if (screenType.equalsIgnoreCase("upload")) {
					// The upload screen reuses the same layout. The back image is stored as
					// emptyImage with its clicks handled by the screen, and the pending cids are
					// loaded before the adapter is attached so the first draw has data.
					uploadView = new DownloadsScreen(this);
					DownloadsScreen uploadScreen = uploadView;
					uploadScreen.itemTypeface = Typeface.createFromAsset(
							uploadScreen.activity.getAssets(), "myriad.otf");
					uploadScreen.rootView = (RelativeLayout) ((LayoutInflater) uploadScreen.activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.downloadmanager_new, null);
					uploadScreen.emptyImage = (ImageView) uploadScreen.rootView.findViewById(R.id.back);
					uploadScreen.downloadList = (ListView) uploadScreen.rootView.findViewById(R.id.listView);
					TextView titleText = (TextView) uploadScreen.rootView.findViewById(R.id.categoryname);
					uploadScreen.emptyText = (TextView) uploadScreen.rootView.findViewById(R.id.txt_no_content);
					RelativeLayout topBar = (RelativeLayout) uploadScreen.rootView.findViewById(R.id.topBar);
					uploadScreen.emptyImage.setScaleType(ImageView.ScaleType.FIT_START);
					AppUtils.applyTopBarStyle(topBar, uploadScreen.activity);
					titleText.setTypeface(uploadScreen.itemTypeface);
					uploadScreen.emptyText.setTypeface(uploadScreen.itemTypeface);
					// Sizes come from AppState in raw pixels (COMPLEX_UNIT_PX), so Android applies
					// no density scaling to them.
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().titleTextSize);
					uploadScreen.emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().textSize);
					uploadScreen.emptyImage.setOnClickListener(uploadScreen);
					uploadScreen.emptyText.setText(uploadScreen.activity.getResources().getString(R.string.no_uploads));
					titleText.setText(uploadScreen.activity.getResources().getString(R.string.upload_manager));
					uploadScreen.loadPendingCids();
					uploadScreen.downloadList.setAdapter(uploadScreen.new DownloadListAdapter(uploadScreen.activity));
					setContentView(uploadView.rootView);
				} else if (screenType.equalsIgnoreCase("draft")
						|| screenType.equalsIgnoreCase("sent")
						|| screenType.equalsIgnoreCase("sent_but_failed")) {
					// The three upload-list types share UploadsPanel. The type string selects both
					// the texts and the DBManager query: "SENT" matches the "sent" branch through
					// equalsIgnoreCase, while the query always uses the lowercase literal "sent".
					draftView = new UploadsPanel(this, screenType);
					UploadsPanel panel = draftView;
					panel.typeface = Typeface.createFromAsset(
							panel.activity.getAssets(), "myriad.otf");
					panel.rootView = (RelativeLayout) ((LayoutInflater) panel.activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.downloadmanager_new, null);
					panel.iconView = (ImageView) panel.rootView.findViewById(R.id.back);
					panel.listView = (ListView) panel.rootView.findViewById(R.id.listView);
					panel.titleView = (TextView) panel.rootView.findViewById(R.id.categoryname);
					panel.emptyView = (TextView) panel.rootView.findViewById(R.id.txt_no_content);
					RelativeLayout topBar = (RelativeLayout) panel.rootView.findViewById(R.id.topBar);
					panel.iconView.setScaleType(ImageView.ScaleType.FIT_START);
					AppUtils.applyTopBarStyle(topBar, panel.activity);
					panel.titleView.setTypeface(panel.typeface);
					panel.emptyView.setTypeface(panel.typeface);
					panel.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().titleTextSize);
					panel.emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().textSize);
					panel.iconView.setOnClickListener(panel);
					if (panel.screenType.equalsIgnoreCase("sent")) {
						panel.uploads = DBManager.getInstance().getSentDrafts("sent");
						panel.emptyView.setText(panel.activity.getResources().getString(R.string.no_sent_uploads));
						panel.titleView.setText(panel.activity.getResources().getString(R.string.sent_contents));
					} else if (panel.screenType.equalsIgnoreCase("draft")) {
						panel.uploads = DBManager.getInstance().getSentDrafts("draft");
						panel.emptyView.setText(panel.activity.getResources().getString(R.string.no_drafts_uploads));
						panel.titleView.setText(panel.activity.getResources().getString(R.string.draft_contents));
					} else if (panel.screenType.equalsIgnoreCase("sent_but_failed")) {
						panel.uploads = DBManager.getInstance().getSentDrafts("sent_but_failed");
						panel.emptyView.setText(panel.activity.getResources().getString(R.string.no_failed_uploads));
						panel.titleView.setText(panel.activity.getResources().getString(R.string.upload_failed_contents));
					}
					// The adapter is attached only after panel.uploads has been filled by the
					// matching branch above.
					panel.listView.setAdapter(panel.new UploadAdapter(panel.activity));
					setContentView(draftView.rootView);
				} else if (screenType.equalsIgnoreCase("upload_combined_all")) {
					// The combined screen keeps three lists in one layout (listView, listView1,
					// listView2) with a tab bar of three buttons, and only this branch makes the
					// tab bar visible.
					combinedUploadView = new UploadsScreen(this);
					UploadsScreen combined = combinedUploadView;
					combined.emptyView = (RelativeLayout) ((LayoutInflater) combined.activity
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.downloadmanager_new, null);
					combined.itemTypeface = Typeface.createFromAsset(
							combined.activity.getAssets(), "myriad.otf");
					combined.titleTypeface = Typeface.createFromAsset(
							combined.activity.getAssets(), "myriad_bold.otf");
					ImageView backButton = (ImageView) combined.emptyView.findViewById(R.id.back);
					combined.inProgressList = (ListView) combined.emptyView.findViewById(R.id.listView);
					combined.sentList = (ListView) combined.emptyView.findViewById(R.id.listView1);
					combined.failedList = (ListView) combined.emptyView.findViewById(R.id.listView2);
					TextView titleText = (TextView) combined.emptyView.findViewById(R.id.categoryname);
					combined.emptyText = (TextView) combined.emptyView.findViewById(R.id.txt_no_content);
					RelativeLayout topBar = (RelativeLayout) combined.emptyView.findViewById(R.id.topBar);
					RelativeLayout tabLayout = (RelativeLayout) combined.emptyView.findViewById(R.id.tabRelativeLayout);
					combined.inProgressButton = (Button) combined.emptyView.findViewById(R.id.inprogress);
					combined.sentButton = (Button) combined.emptyView.findViewById(R.id.sent);
					combined.failedButton = (Button) combined.emptyView.findViewById(R.id.failed);
					tabLayout.setVisibility(View.VISIBLE);
					backButton.setScaleType(ImageView.ScaleType.FIT_START);
					AppUtils.applyTopBarStyle(topBar, combined.activity);
					titleText.setTypeface(combined.itemTypeface);
					combined.emptyText.setTypeface(combined.itemTypeface);
					combined.inProgressButton.setTypeface(combined.itemTypeface);
					combined.sentButton.setTypeface(combined.itemTypeface);
					combined.failedButton.setTypeface(combined.itemTypeface);
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().titleTextSize);
					combined.emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().textSize);
					combined.inProgressButton.setOnClickListener(combined);
					combined.sentButton.setOnClickListener(combined);
					combined.failedButton.setOnClickListener(combined);
					backButton.setOnClickListener(combined);
					combined.emptyText.setText(combined.activity.getResources().getString(R.string.no_uploads));
					titleText.setText(combined.activity.getResources().getString(R.string.my_shared_contents));
					// Tab index, tab name and adapter index line up: 0 is in progress, 1 is sent
					// and 2 is failed, and each UploadListAdapter receives its index to know which
					// list it serves.
					combined.tabNames = new String[3];
					combined.tabNames[0] = combined.activity.getResources().getString(R.string.upload_manager);
					combined.tabNames[1] = combined.activity.getResources().getString(R.string.sent_contents);
					combined.tabNames[2] = combined.activity.getResources().getString(R.string.upload_failed_contents);
					// All three lists are read from DBManager on the main thread before the
					// adapters are created.
					combined.inProgressItems = DBManager.getInstance().getAllFileUploads();
					combined.sentItems = DBManager.getInstance().getSentDrafts("sent");
					combined.failedItems = DBManager.getInstance().getSentDrafts("sent_but_failed");
					combined.inProgressAdapter = combined.new UploadListAdapter(combined.activity, 0);
					combined.sentAdapter = combined.new UploadListAdapter(combined.activity, 1);
					combined.failedAdapter = combined.new UploadListAdapter(combined.activity, 2);
					combined.inProgressList.setAdapter(combined.inProgressAdapter);
					combined.sentList.setAdapter(combined.sentAdapter);
					combined.failedList.setAdapter(combined.failedAdapter);
					// When isBusy is false, list visibility and currentTab are left as
					// they were.
					if (combined.isBusy) {
						// Shows the in-progress list, hides the other two, and sets currentTab to
						// 0 to match.
						combined.inProgressList.setVisibility(View.VISIBLE);
						combined.sentList.setVisibility(View.GONE);
						combined.failedList.setVisibility(View.GONE);
						combined.currentTab = 0;
					}
					setContentView(combinedUploadView.emptyView);
				}
			}

		} catch (Exception e) {
			// TAG is the simple class name, so the log entry identifies this activity.
			AppUtils.logException(e, "onCreate", TAG);
		}

	}

	@Override
	protected void onPause() {
		// Time spent on the screen is reported before super.onPause runs.
		AppUtils.sendTimeSpentOnScreenSleep(DownloadManager.this);

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onResume. The running download load task is cancelled as
		// well, so it stops working for a destroyed activity.
		AppUtils.unregisterReceiver(this, updateReceiver);
		if (downloadView != null && downloadView.loadTask != null) {
			if (downloadView.loadTask != null)
				downloadView.loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back ends this activity directly rather than going through the default back handling.
		finish();
	}

	/**
	 * Inner class so it can reach the activity's view fields, loaderThread and dataLoaded. Every
	 * branch inspects intent.getAction(), so a broadcast with no action would throw.
	 */
	final class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A download-list refresh without reloading (false) is posted to the UI thread. When
			// downloadView is set, the second block posts the same refresh again.
			if (intent.getAction().equals("Update_DownloadMAnager")) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (downloadView != null)
							downloadView.refreshView(false);
					}
				});

				if (downloadView != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (downloadView != null)
								downloadView.refreshView(false);
						}
					});
				}
			} else if (intent.getAction().equals(
					"Update_DownloadMAnager_after_delete_content")) {
				// Deletes every entry whose cid equals cidToDelete, ignoring case. After each
				// removal i is decremented so the element that shifted into slot i is checked too:
				// in [A,B,B,C], deleting B removes index 1, then tests index 1 again and removes
				// the second B, leaving [A,C]. An empty list or a null cid skips the loop.
				String cidToDelete = intent.getExtras().getBundle("bundle")
						.getString("cidToDelete");
				if (downloadView != null) {
					DownloadManagerView downloads = downloadView;
					try {
						if (downloads.downloads.size() > 0 && cidToDelete != null) {
							for (int i = 0; i < downloads.downloads.size(); i++) {
								if (downloads.downloads.get(i).getCid().equalsIgnoreCase(cidToDelete)) {
									downloads.downloads.remove(i);
									i--;
								}
							}
						}
						// If the list has no adapter yet, one is created; otherwise the existing
						// adapter is told the data changed so the removed rows disappear.
						if (downloads.listView.getAdapter() == null) {
							downloads.listView.setAdapter(downloads.new DownloadListAdapter(downloads.activity));
						} else {
							((BaseAdapter) downloads.listView.getAdapter()).notifyDataSetChanged();
						}
					} catch (Exception e) {
						DownloadManagerView.reportError(e, "notifyAdapterAfterContentDelete");
					}
				}
			} else if (intent.getAction().equals("Update_UploadMAnager")) {
				// Upload refreshes go to the first non-null of the upload, draft and combined
				// screens; a download screen ignores this action.
				if (uploadView != null)
					uploadView.refreshList();
				else if (draftView != null)
					draftView.refreshList();
				else if (combinedUploadView != null)
					combinedUploadView.refreshLists();

			}

			// The five actions are distinct strings, so only one branch of this method runs for a
			// given intent. This action is handled only until waitForLoadTask sets dataLoaded;
			// later broadcasts of it do nothing.
			if (intent.getAction().equals("Update_DnldMngr_with_newcntnts")) {
				if (!dataLoaded) {
					// A Thread can be started only once (otherwise IllegalThreadStateException),
					// so the state check ensures repeated broadcasts start the waiter at most
					// once. A full refresh (true) is also posted right away, without waiting for
					// the load.
					if (loaderThread.getState() == Thread.State.NEW) {
						loaderThread.start();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							if (downloadView != null)
								downloadView.refreshView(true);
						}
					});
				}
			}

			// An app-wide close broadcast ends this screen as well.
			if (intent.getAction().equals("finish_all_activities_close_app")) {
				DownloadManager.this.finish();
			}
		}
	}

	@Override
	protected void onResume() {
		// The action strings must match the senders exactly, including case, for example
		// "Update_DownloadMAnager".
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1);
		filter.addAction("Update_DownloadMAnager");
		filter.addAction("Update_DnldMngr_with_newcntnts");
		filter.addAction("Update_UploadMAnager");
		filter.addAction("Update_DownloadMAnager_after_delete_content");
		filter.addAction("finish_all_activities_close_app");
		AppUtils.registerReceiver(this, filter, updateReceiver);

		// The data manager is initialised and the paused state restored from preferences before
		// super.onResume runs.
		AppUtils.initDataManager();
		
		this.pauseResumePrefs = getSharedPreferences(
				"pause_resume_info_Pref", Context.MODE_PRIVATE);
		
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
		
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Used only to launch MyDownloadsTask in the download branch.
	 */
	private ProxyConnector loader;
	/**
	 * Written only on the UI thread by waitForLoadTask and read by the receiver to ignore further
	 * "new contents" broadcasts after the first full load.
	 */
	private boolean dataLoaded = false;
	/**
	 * Runs waitForLoadTask at most once per activity, because the receiver starts it only while it
	 * is still in the NEW state.
	 */
	private Thread loaderThread;
	/**
	 * Polls the static DownloadManagerView.loaded flag every 250 ms on the background thread. An
	 * interrupt is only logged and polling continues, so the loop ends only when loaded becomes
	 * true. It then posts a full refresh of the download list to the UI thread.
	 */
	public Runnable waitForLoadTask = new Runnable() {
		public void run() {
			try {
				while (!DownloadManagerView.loaded) {
					try {
						Thread.sleep(250);
					} catch (InterruptedException ie) {
						AppUtils.logException(ie, "", "");
					}
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (downloadView != null)
							downloadView.refreshView(true);
						// Set after the refresh, on the UI thread, so the receiver sees the load
						// as finished only once the list has been redrawn.
						dataLoaded = true;
					}
				});

			} catch (Exception e) {
				AppUtils.logException(e, "loadFromDbCheck", TAG);
			}
		}
	};

}
