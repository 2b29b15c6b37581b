/*
 * Presents the session's current content as a ViewPager whose page count comes from the content's
 * slide list. A "Slide n/total" label and previous/next arrows follow the selected page. The
 * page-change listener, the arrow clicks and showPosition share currentPosition: the pager sets
 * it, and the buttons only ask the pager to move. Back, the back section and "next" on the last
 * slide all go through closeDeck, which guards itself so the watched time is recorded once per
 * screen. A receiver registered on resume and unregistered on destroy lets the app-wide close
 * broadcast finish the screen.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelez.R;

import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.SlideFragment;

/**
 * Shows a presentation (content type "p", the session's current content) one slide per page,
 * each page a SlideFragment. Started for result by the content screen with "position", "uid" and
 * "isCascadeQuiz"; it always returns result 200. The time spent is added to the content's slide
 * watched time and, unless a cascaded quiz reports it, sent as a "presentationWatched" event.
 */
public class SlideDeckPagesActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	RelativeLayout topBarSection, topBar, backSection;
	LinearLayout bottomBarButtonContainer;
	ImageView backIcon, previousButton, nextButton;
	TextView slideCountText;
	ViewPager slidePager;
	Typeface regularTypeface;

	DataVO content;
	int listPosition;
	String userId = "";
	boolean cascadeQuiz;
	/**
	 * Zero-based index of the selected page, set only by onPageSelected, so swipes and arrow taps
	 * update it the same way.
	 */
	int currentPosition = 0;
	/**
	 * Wall-clock start of the visit; closeDeck measures from here, so time spent paused or in the
	 * background is counted too.
	 */
	private long openedAt;
	/**
	 * Set by the first closeDeck so a second trigger (for example a back press right after the
	 * last "next") neither adds the time again nor sends a second event.
	 */
	private boolean closing = false;
	private FinishReceiver finishReceiver;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slide_deck_pages);
		AppUtils.applyStatusBarColor(this);
		// Phones are locked to portrait; tablets keep whatever orientation the system allows.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// FLAG_SECURE blocks screenshots and screen recording when the app configuration disables
		// screenshots.
		if (AppState.getInstance().metaInfo.getApplicationVO().getScreenshot_disabled() && Build.VERSION.SDK_INT >= 11) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
		Intent in = getIntent();
		listPosition = in.getIntExtra("position", 0);
		userId = in.getStringExtra("uid");
		cascadeQuiz = in.getBooleanExtra("isCascadeQuiz", false);
		// The content comes from shared AppState, not from the intent, so it must be set before
		// this screen starts; if it is null, the deck has zero slides.
		content = AppState.getInstance().currentData;
		openedAt = System.currentTimeMillis();
		finishReceiver = new FinishReceiver();

		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		backIcon = (ImageView) findViewById(R.id.back);
		slideCountText = (TextView) findViewById(R.id.slideCount);
		slidePager = (ViewPager) findViewById(R.id.slidePager);
		bottomBarButtonContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
		previousButton = (ImageView) findViewById(R.id.btnPrevious);
		nextButton = (ImageView) findViewById(R.id.btnNext);

		regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		slideCountText.setTypeface(regularTypeface);
		ThirdPartyLoginActivity.applyTopBarStyle(this, topBar, backIcon, slideCountText);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		previousButton.setBackgroundResource(R.drawable.button_pressed);
		nextButton.setBackgroundResource(R.drawable.button_pressed);

		// The adapter is set before the listener, and showPosition is called once by hand, because
		// onPageSelected is not fired for the initial page 0.
		slidePager.setAdapter(new SlidePagerAdapter());
		slidePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				showPosition();
			}
		});
		showPosition();

		backSection.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * Both a null content and a null slide list count as zero slides, so the pager stays empty.
	 */
	private int getSlideCount() {
		return content != null && content.get_slideList() != null ? content.get_slideList().size() : 0;
	}

	/** "Slide n/total" and the arrows; the previous arrow is off on the first slide. */
	final void showPosition() {
		int count = getSlideCount();
		// For example, index 2 of 5 slides reads "Slide 3/5"; with no slides it reads "Slide 0/0"
		// instead of "1/0".
		slideCountText.setText(getResources().getString(R.string.slide) + " " + (count == 0 ? 0 : currentPosition + 1) + "/" + count);
		previousButton.setImageResource(currentPosition > 0 ? R.drawable.left_arrow : R.drawable.left_arrow_disabled);
		previousButton.setEnabled(currentPosition > 0);
		// The next arrow is never disabled because on the last slide it closes the deck instead of
		// paging.
		nextButton.setImageResource(R.drawable.right_arrow);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backSection:
			closeDeck();
			break;
		case R.id.btnPrevious:
			if (currentPosition > 0) {
				slidePager.setCurrentItem(currentPosition - 1, true);
			}
			break;
		case R.id.btnNext:
			// Past the last slide the presentation is done.
			if (currentPosition < getSlideCount() - 1) {
				slidePager.setCurrentItem(currentPosition + 1, true);
			} else {
				// With 5 slides, index 4 fails 4 < 4 and closes; with 0 slides the bound is -1, so
				// "next" closes at once.
				closeDeck();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		closeDeck();
	}

	/**
	 * Records the time spent, returns 200 and closes.
	 */
	final void closeDeck() {
		if (closing) {
			return;
		}
		closing = true;
		// Integer division truncates: 89 900 ms gives 89 seconds, and a visit under one second
		// adds 0.
		long seconds = (System.currentTimeMillis() - openedAt) / 1000;
		// Any failure while saving or queuing the event is logged, and the screen still returns
		// its result and finishes below.
		try {
			if (content != null) {
				// The seconds are added to the stored total and saved under the content's cid, so
				// repeated visits accumulate.
				content.setSlideWatchedTime(content.getSlideWatchedTime() + seconds);
				DBManager.getInstance().updateData(content.getCid(), content);
				// For a cascaded quiz only the local total is updated; no event is sent from here.
				if (!cascadeQuiz) {
					AppUtils.runJsonSyncTask(this, buildWatchedJson(seconds));
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, "closeDeck", "SlideDeckPagesActivity");
		}
		// 200 is returned whether or not recording succeeded.
		setResult(200);
		finish();
		// Called after finish() so the fade-in and top-to-bottom exit animations replace the
		// default transition.
		overridePendingTransition(R.anim.fade_in, R.anim.page_navtoptobottom);
	}

	/**
	 * {"type":"presentationWatched","data":{uid,channelid,cid,time_spent,watch_from:"App"}}
	 */
	private String buildWatchedJson(long seconds) {
		JSONObject json = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// The uid and channel in the event are looked up by device id rather than taken from
			// the intent extras.
			String deviceId = AppState.getInstance().getDeviceId(this);
			json.put("type", "presentationWatched");
			data.put("uid", DBManager.getUserId(deviceId));
			data.put("channelid", DBManager.getInstance().getChannelId(deviceId, this));
			data.put("cid", content.getCid());
			// time_spent is sent as a string, for example "89".
			data.put("time_spent", String.valueOf(seconds));
			data.put("watch_from", "App");
			json.put("data", data);
		} catch (Exception ignored) {
		}
		// If a put throws, the JSON built so far is returned as it stands.
		return json.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.initDataManager();
		IntentFilter filter = new IntentFilter();
		// Priority 1 places this receiver ahead of default-priority receivers when the broadcast
		// is delivered in order.
		filter.setPriority(1);
		filter.addAction("finish_all_activities_close_app");
		// Registration happens on each resume and is paired with the unregister in onDestroy.
		AppUtils.registerReceiver(this, filter, finishReceiver);
		prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, prefs);
	}

	@Override
	protected void onPause() {
		// The time report runs before super.onPause so it happens while the screen is still in the
		// foreground state.
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AppUtils.unregisterReceiver(this, finishReceiver);
		super.onDestroy();
	}

	/** One SlideFragment per slide, given its "position". */
	final class SlidePagerAdapter extends FragmentStatePagerAdapter {
		SlidePagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built for each request; FragmentStatePagerAdapter may destroy
			// pages and ask again. Only the index travels in the arguments, which survive fragment
			// recreation.
			SlideFragment fragment = new SlideFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// The count is re-read on each call, so it tracks the current content's slide list.
			return getSlideCount();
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
