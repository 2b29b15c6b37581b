/*
 * Runs a paged quiz or survey screen. Each question in the shared current-content list becomes one
 * ViewPager page, and that page's radio buttons, check boxes, spinner, text field or rating bar
 * write the user's choices straight back into that question's QuizPagesVO. Previous/Next buttons,
 * a slide-down question menu and a top-bar icon move between pages or start a submission. Every
 * submission passes through the confirmation dialog in showConfirmation; SubmitTask then builds
 * the payload with buildQuizSurveyJson, posts it off the UI thread and acts on the reply. A Timer
 * started in onResume and cancelled in onPause counts seconds into timeSpent, which saveProgress
 * adds to the stored watch time. With the show_ans extra set, pages become read-only and mark
 * options as right or wrong using the answers that buildQuizSurveyJson saved to the database.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.MessageDialog;
import android.support.v4.view.PagerAdapter;

public class QuizPagesActivity extends AbstractAppPauseActivity implements View.OnClickListener {
	/**
	 * Preferences file opened in onResume and handed to AppUtils.resumeAppFromPreferences.
	 */
	SharedPreferences pauseResumePrefs;
	private ViewPager quizViewPager;
	/**
	 * Questions in page order. onCreate may shuffle this list, and buildQuizSurveyJson re-sorts it
	 * in place by id before sending.
	 */
	ArrayList<QuizPagesVO> quizList;
	private Typeface regularTypeface, boldTypeface;
	Button previousButton;
	Button nextButton;
	TextView categoryNameView;
	private ListView categoryListView;
	/**
	 * Counts foreground seconds. It is recreated in every onResume because a cancelled
	 * java.util.Timer cannot be scheduled again.
	 */
	private Timer pageTimer;
	/**
	 * Seconds counted by pageTimer since the last reset. The timer thread writes it, and
	 * saveProgress and the submitted time_spent add it to the content's watched time.
	 */
	long timeSpent = 0;
	private AppVO applicationVo;
	private RelativeLayout contentLayout;
	private RelativeLayout topBar;
	private RelativeLayout quizViewPagerSection;
	private ImageThumbLayout topBarLogo;
	/**
	 * Index of the visible page, updated in onPageSelected. Previous/Next use it to pick the
	 * neighbour page and to tell when Next means submit or close.
	 */
	int currentPosition = 0;
	private RelativeLayout topBarSection;
	private RelativeLayout backSection;
	private RelativeLayout categoryNameSection;
	private RelativeLayout categoryListContainer;
	private RelativeLayout submitSection;
	private LinearLayout bottomBarButtonContainer;
	/**
	 * Copied to the bottom button bar so both bars share one height.
	 */
	private int topBarHeight;
	/**
	 * Only the latest submission is kept. Confirming again cancels any earlier task before a new
	 * one starts.
	 */
	private SubmitTask submitTask = null;
	private RelativeLayout submittingOverlay;
	/**
	 * Review mode, read from the show_ans extra. Pages become read-only, shuffling is skipped, and
	 * the last page's Next reads OK and just closes.
	 */
	boolean showAnswers = false;
	private ImageView backButton;
	private ImageView submitButton;
	private MessageDialog confirmDialog;
	private ImageView moreOptionsButton;
	private FinishReceiver finishReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_survey_screen);
		applicationVo = AppState.getInstance().metaInfo.getApplicationVO();
		AppUtils.applyStatusBarColor(this);

		// Phones are locked to portrait. Tablets may rotate, which onConfigurationChanged handles.
		if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// FLAG_SECURE keeps this window out of screenshots and screen recordings when the app
		// settings ask for it.
		if (applicationVo.getScreenshot_disabled() && Build.VERSION.SDK_INT >= 11) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}

		DatabaseHelper.getInstance(this);

		finishReceiver = new FinishReceiver();

		showAnswers = getIntent().getBooleanExtra("show_ans", false);

		new ImageLoader(this);

		regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		boldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");

		categoryNameSection = (RelativeLayout) findViewById(R.id.categoryNameSection);
		categoryListContainer = (RelativeLayout) findViewById(R.id.container_lstv_categories);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		submittingOverlay = (RelativeLayout) findViewById(R.id.overlaySubmitting);
		bottomBarButtonContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
		previousButton = (Button) findViewById(R.id.btnPrevious);
		nextButton = (Button) findViewById(R.id.btnNext);
		submitSection = (RelativeLayout) findViewById(R.id.submitSection);

		quizViewPagerSection = (RelativeLayout) findViewById(R.id.quizViewpagerSection);
		categoryNameView = (TextView) findViewById(R.id.categoryname);
		quizViewPager = (ViewPager) findViewById(R.id.quizViewPager);
		categoryListView = (ListView) findViewById(R.id.lstv_categories);
		topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);
		contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		backButton = (ImageView) findViewById(R.id.back);
		moreOptionsButton = (ImageView) findViewById(R.id.moreOptions);
		submitButton = (ImageView) findViewById(R.id.submit);

		submitSection.setVisibility(View.VISIBLE);

		categoryNameView.setTypeface(regularTypeface);
		nextButton.setTypeface(boldTypeface);
		previousButton.setTypeface(boldTypeface);

		// Only a real value is applied. Null, empty or the literal text "null" keep the layout's
		// colour; otherwise a hex value such as FF0000 becomes "#FF0000" for Color.parseColor.
		if (applicationVo.getHeader_color() != null && !applicationVo.getHeader_color().equals("") && !applicationVo.getHeader_color().equalsIgnoreCase("null")) {
			topBar.setBackgroundColor(Color.parseColor("#" + applicationVo.getHeader_color()));
		}

		// A dark header swaps in white icons and white title text.
		if (applicationVo.getHeader_style().equalsIgnoreCase("DARK")) {
			backButton.setImageResource(com.cysaro.mondelez.R.drawable.close_white);
			categoryNameView.setTextColor(getResources().getColor(R.color.white));
			submitButton.setImageResource(R.drawable.write_comment_white);
			moreOptionsButton.setImageResource((R.drawable.more_category_white));
		}

		quizList = AppState.getInstance().currentData.get_quizList();

		// Question mode "r" shuffles the order, seeded from System.nanoTime so each opening
		// differs. Review mode leaves the list order untouched.
		if (AppState.getInstance().currentData.getQuestion_mode().equals("r") && !showAnswers) {
			long seed = System.nanoTime();
			Collections.shuffle(quizList, new Random(seed));
		}

		// set the category name
		categoryNameView.setText(getResources().getString(R.string.question) + " " + (1) + "/" + (quizList.size()));
		// Kept so the bottom bar can be given the same height below.
		topBarHeight = topBarSection.getLayoutParams().height;

		// The pager is made one full screen tall; onConfigurationChanged repeats this after a
		// rotation.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		quizViewPager.getLayoutParams().height = screenHeight;

		bottomBarButtonContainer.getLayoutParams().height = topBarHeight;

		// Landscape narrows the content to 70% of the screen width through adjustContentWidth;
		// portrait fills the screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adjustContentWidth();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		PagerAdapter objAdapter = new QuizPagerAdapter(AppState.getInstance().currentData.get_quizList());

		// ViewPager does not report the first page through onPageSelected. A one-question set
		// therefore needs its Submit or OK label set here, or Next would stay blank.
		if (AppState.getInstance().currentData.get_quizList().size() == 1) {
			if (showAnswers) {
				nextButton.setText(getResources().getString(com.cysaro.mondelez.R.string.ok));

			} else {
				nextButton.setText(getResources().getString(com.cysaro.mondelez.R.string.submit));
			}
		}
		quizViewPager.setAdapter(objAdapter);
		// The limit equals the page count, so the pager keeps every page it has built instead of
		// destroying and re-inflating pages as the user moves.
		quizViewPager.setOffscreenPageLimit(objAdapter.getCount());
		quizViewPager.setClipChildren(false);

		// Stops parent views from intercepting the gesture so horizontal swipes reach the pager.
		// Returning false leaves the normal touch handling to the pager.
		quizViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View varViewObj, MotionEvent varEventObj) {
				quizViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		quizViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {// OnPageChangeListener

			@Override
			public void onPageSelected(int position) {
				// On Page Selected, change the text of next button and set click
				// of previous and next
				currentPosition = position;
				// set the selected category name
				categoryNameView.setText(getResources().getString(R.string.question) + " " + (currentPosition + 1) + "/" + (quizList.size()));

				// Last page: Previous works and Next reads Submit, or OK in review mode. onClick
				// compares this label text to decide between sending and closing.
				if (currentPosition == quizList.size() - 1) {
					previousButton.setClickable(true);
					previousButton.setVisibility(View.VISIBLE);
					if (showAnswers) {

						nextButton.setText(getResources().getString(com.cysaro.mondelez.R.string.ok));

					} else {
						nextButton.setText(getResources().getString(com.cysaro.mondelez.R.string.submit));
					}
				} else if (currentPosition == 0) {

					// First page: Previous stays visible but ignores clicks. Next's label is
					// cleared, which makes onClick treat a tap as a plain move forward.
					previousButton.setVisibility(View.VISIBLE);
					previousButton.setClickable(false);
					nextButton.setText("");
				} else {
					previousButton.setVisibility(View.VISIBLE);
					previousButton.setClickable(true);
					nextButton.setText("");
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Shows the bundled logo until Glide has loaded the app's top-bar icon.
		Glide.with(QuizPagesActivity.this).load(AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_icon()).placeholder(R.drawable.topbar_logo).into(topBarLogo);

		previousButton.setText("");

		try {

			// The question menu is 60% of the screen width, e.g. (int)(1080 * 0.6) = 648 px on a
			// 1080 px wide display.
			int categoryListWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * (0.6));
			categoryListView.getLayoutParams().width = categoryListWidth;

			// The menu is built from the question count only; each row is labelled by position.
			QuestionMenuAdapter adapter = new QuestionMenuAdapter(AppState.getInstance().currentData.get_quizList());
			categoryListView.setAdapter(adapter);

		} catch (Exception e) {
			AppUtils.logException(e, "addMenuLAyout", "QuizPagesActivity");
		}

		categoryNameSection.setOnClickListener(this);
		backSection.setOnClickListener(this);
		submitSection.setOnClickListener(this);

		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		// Starts unclickable because the first page is the one shown.
		previousButton.setClickable(false);

		categoryNameSection.setBackgroundResource(R.drawable.button_pressed);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		submitSection.setBackgroundResource(R.drawable.button_pressed);
	}

	/**
	 * Content takes 70% of the width, e.g. (int)(1920 * 0.7) = 1344 px, and keeps full height.
	 */
	private void adjustContentWidth() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int contentWidth = (int) (screenWidth * (0.7));
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(contentWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.categoryNameSection:
			// Opens or closes the question menu, sliding down when shown and up when hidden.
			if (categoryListView.getVisibility() == View.GONE) {
				categoryListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_top_to_bottom));
				categoryListView.setVisibility(View.VISIBLE);
			} else {
				categoryListView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_to_top));
				categoryListView.setVisibility(View.GONE);
			}
			break;

		case R.id.backSection:
			showConfirmation(false);
			break;

		case R.id.btnPrevious:
			// Guards position 0 on top of the button being unclickable there.
			if (currentPosition > 0) {
				quizViewPager.setCurrentItem(currentPosition - 1, true);
			}
			break;

		case R.id.btnNext:
			// Send only on the last page while the label equals the Submit string. The OK label
			// closes without sending, and any other state advances one page. When offline, a
			// notification is shown and the screen closes without sending.
			if (currentPosition == quizList.size() - 1 && nextButton.getText().toString().trim().equals(getResources().getString(R.string.submit))) {
				// Submit the quiz
				if (AppUtils.isOnline(this)) { // if the internet is available
					// Both submit controls stay disabled until the dialog is cancelled or
					// SubmitTask reports back, so a second submission cannot be started meanwhile.
					submitSection.setEnabled(false);
					nextButton.setEnabled(false);
					showConfirmation(true);
				} else {
					AppUtils.handleNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
					finish();
				}

			} else if (currentPosition == quizList.size() - 1 && nextButton.getText().toString().trim().equals(getResources().getString(com.cysaro.mondelez.R.string.ok))) {

				finish();

			} else {
				quizViewPager.setCurrentItem(currentPosition + 1, true);
			}
			break;

		// The top-bar icon starts the same submit flow from any page, not only the last.
		case R.id.submitSection:
			// Submit the quiz

			if (AppUtils.isOnline(this)) { // if the internet is available
				submitSection.setEnabled(false);
				nextButton.setEnabled(false);
				showConfirmation(true);
			} else {
				AppUtils.handleNotification(this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
				finish();
			}
			break;

		}

	}

	@Override
	public void onBackPressed() {
		// Back asks to confirm leaving instead of closing at once.
		showConfirmation(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The display size changes on rotation, so the pager height is recomputed from the new
		// height.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		quizViewPager.getLayoutParams().height = screenHeight;

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			adjustContentWidth();

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

	}

	/**
	 * Builds {"type": "quizWatched" or "surveyWatched", "data": {uid, channelid, cid, time_spent,
	 * options_selected}}, with one {qtype, o} entry per question. Only SubmitTask.sendAnswers
	 * calls it, on the worker thread. It has side effects: it sorts quizList in place and stores
	 * every non-Sub answer in the database.
	 */
	private String buildQuizSurveyJson() {

		JSONObject mainJsonObj = new JSONObject();

		JSONObject dataJsonObj = new JSONObject();
		try {
			dataJsonObj.put("uid", DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(this)));
			dataJsonObj.put("channelid", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(this), this));
			dataJsonObj.put("cid", AppState.getInstance().currentData.getCid());
			// Stored watch time plus the seconds counted since the last save, e.g. 120 + 35 = 155.
			dataJsonObj.put("time_spent", AppState.getInstance().currentData.getSlideWatchedTime() + timeSpent);

			JSONArray optionSelectedArray = new JSONArray();

			// order the questions by the number after "_" in their id
			Collections.sort(quizList, new Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					// Orders by the number after the first underscore, so "q_3" comes before
					// "q_12" (3 < 12), while text order would put "q_12" first. An id without an
					// underscore, or with a non-numeric part, throws, and the catch below rethrows
					// it.
					int x = Integer.parseInt(((QuizPagesVO)o1).getId().split("_")[1]);
					int y = Integer.parseInt(((QuizPagesVO)o2).getId().split("_")[1]);
					return (x < y) ? -1 : ((x == y) ? 0 : 1);
				}
			});

			for (int i = 0; i < quizList.size(); i++) {
				JSONObject optionSelectedJsonObj = new JSONObject();

				optionSelectedJsonObj.put("qtype", quizList.get(i).getqType());

				JSONArray ansArray = new JSONArray();
				// Sub questions send the typed text as a single element. Other types send the
				// answer map's values, the 1-based option numbers as strings in key iteration
				// order, e.g. {0:"1", 2:"3"} gives ["1","3"].
				if (quizList.get(i).getqType().equalsIgnoreCase("Sub")) {
					ansArray.put(quizList.get(i).getSubAns());
					optionSelectedJsonObj.put("o", ansArray);
				} else {

					for (int key : quizList.get(i).getAnswerMap().keySet()) {
						ansArray.put(quizList.get(i).getAnswerMap().get(key));
					}
					optionSelectedJsonObj.put("o", ansArray);

					// An empty stored array means no earlier record exists, so the answers are
					// inserted; otherwise they overwrite it. instantiateItem reads these rows back
					// as studentAnsList in review mode.
					if (DBManager.getInstance().getQuizAnswers(quizList.get(i).getId()).length() == 0) {
						DBManager.getInstance().insertQuizAnswers(quizList.get(i).getId(), ansArray);
					} else {
						DBManager.getInstance().updateQuizAnswers(quizList.get(i).getId(), ansArray);
					}

				}

				optionSelectedArray.put(optionSelectedJsonObj);
			}

			dataJsonObj.put("options_selected", optionSelectedArray);


			// Putting the type and data in to the main JsonObj

			if(AppState.getInstance().currentData.getType().equalsIgnoreCase("q"))
				mainJsonObj.put("type", "quizWatched");
			else
				mainJsonObj.put("type", "surveyWatched");

			mainJsonObj.put("data", dataJsonObj);

		} catch (Exception e) {
			AppUtils.logException(e, "putQuizSurveyRequestJson", QuizPagesActivity.class.getSimpleName());
			throw new RuntimeException(e);
		}
		// Any exception above is rethrown, so only a complete payload is returned.
		return mainJsonObj.toString();
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver registered in onResume.
		AppUtils.unregisterReceiver(this, finishReceiver);
		super.onDestroy();
	}

	/**
	 * Adds timeSpent to the content's watched time, then saves the whole current data as temporary
	 * JSON keyed by cid. Callers zero timeSpent around this call (after it in onStop, before it on
	 * a successful submit), so the same seconds are not added twice.
	 */
	private void saveProgress() {

		AppState.getInstance().currentData.setSlideWatchedTime(AppState.getInstance().currentData.getSlideWatchedTime() + timeSpent);
		DBManager.getInstance().saveTempLongJson(AppState.getInstance().currentData.getCid(), AppState.getInstance().currentData);

		// if the current data is in save to download,update the same
		if (DBManager.getInstance().recordExists(AppState.getInstance().currentData.getCid(), "saveToDownloads", "_cid")) {

			DBManager.getInstance().updateSavedDownloadLongJson(AppState.getInstance().currentData.getCid(), AppState.getInstance().currentData);
		}

	}

	/**
	 * One dialog serves both submitting and leaving; the flag picks the message and what Yes does.
	 * A failure while building it is logged, and no dialog appears.
	 */
	private void showConfirmation(final boolean showSubmitDialog) {

		try {
			confirmDialog = new MessageDialog(this);
			int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
			int topHeight = topBarSection.getLayoutParams().height;

			if (showSubmitDialog) {
				confirmDialog.showDialog(getResources().getString(com.cysaro.mondelez.R.string.yes), getResources().getString(com.cysaro.mondelez.R.string.no), getResources().getString(R.string.submit_quiz), getResources().getString(R.string.confirmation), false);
			} else {
				confirmDialog.showDialog(getResources().getString(com.cysaro.mondelez.R.string.yes), getResources().getString(com.cysaro.mondelez.R.string.no), getResources().getString(R.string.exit_quiz), getResources().getString(R.string.confirmation), false);

			}

			confirmDialog.primaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// When online, submit Yes dismisses the dialog, cancels any running task and
					// starts a new one on the thread-pool executor rather than the default serial
					// one. For exit, an open question menu makes the first Yes only close the
					// menu; otherwise the screen finishes.
					if (AppUtils.isOnline(QuizPagesActivity.this)) { // If the internet is available then the submit flow
						if (showSubmitDialog) {
							confirmDialog.dismiss();
							if (submitTask != null) {
								submitTask.cancel(true);
							}
							submitTask = new SubmitTask(QuizPagesActivity.this);
							submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						} else {

							if (categoryListView.getVisibility() == View.VISIBLE) {
								categoryListView.setAnimation(AnimationUtils.loadAnimation(QuizPagesActivity.this, R.anim.slide_bottom_to_top));
								categoryListView.setVisibility(View.GONE);
							} else {
								finish();
							}
						}

					} else {
						// If the internet is not available

						if (showSubmitDialog) {
							// When offline, Yes always closes the screen; the no-connection
							// message is shown only for the submit dialog.
							AppUtils.handleNotification(QuizPagesActivity.this, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
						}

						finish();

					}
				}
			});
			confirmDialog.secondaryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// No gives the controls back, since they were disabled before the submit
					// dialog opened.
					confirmDialog.dismiss();
					submitSection.setEnabled(true);
					nextButton.setEnabled(true);
				}
			});
			confirmDialog.closeSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing the dialog undoes the disabling the same way No does.
					confirmDialog.dismiss();
					submitSection.setEnabled(true);
					nextButton.setEnabled(true);
				}
			});
		} catch (Exception e) {
			AppUtils.logException(e, "showMessageForConfirmation", QuizPagesActivity.class.getSimpleName());
		}
	}

	/**
	 * Builds one page per question. The views write answers into the question's QuizPagesVO as the
	 * user acts, so the VO, not the view, holds the state that pages are rebuilt from.
	 */
	class QuizPagerAdapter extends PagerAdapter {

		ArrayList<QuizPagesVO> quizList;
		private ImageLoader pageHelper;
		Typeface typeface;
		private ScrollView scrollView;
		int screenWidth;
		private LayoutInflater inflater;

		public QuizPagerAdapter(ArrayList<QuizPagesVO> _quizList) {

			this.quizList = _quizList;

			pageHelper = new ImageLoader(QuizPagesActivity.this);
			typeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
			// Full width used to size the question image.
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		}

		@Override
		public int getCount() {
			return quizList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int dataposition) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final QuizPagesVO quizPageVo = AppState.getInstance().currentData.get_quizList().get(dataposition);
			View view = inflater.inflate(R.layout.quizpage_d5, container, false);

			int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

			String type = AppState.getInstance().currentData.get_quizList().get(dataposition).getqType();

			TextView subTitle = (TextView) view.findViewById(R.id.title);
			ImageThumbLayout image = (ImageThumbLayout) view.findViewById(R.id.imageicon);
			RelativeLayout imageContainer = (RelativeLayout) view.findViewById(R.id.imagelayout);
			ImageView topVertical = (ImageView) view.findViewById(R.id.topVertical);
			ImageView middleVertical = (ImageView) view.findViewById(R.id.middleVertical);
			ImageView bottomVertical = (ImageView) view.findViewById(R.id.bottomVertical);

			// Survey pages and quiz pages get different side-strip colours.
			if (AppState.getInstance().currentData.getType().equalsIgnoreCase("s")) {
				topVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
				middleVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
				bottomVertical.setBackgroundColor(getResources().getColor(R.color.survey_verticle_strip));
			} else {
				topVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
				middleVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
				bottomVertical.setBackgroundColor(getResources().getColor(R.color.quiz_verticle_strip));
			}

			final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
			final LinearLayout checkboxList = (LinearLayout) view.findViewById(R.id.listView);
			final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
			scrollView = (ScrollView) view.findViewById(R.id.scroll);

			subTitle.setTypeface(typeface);

			// Local image path derived from the question id, e.g. id "q_3" gives filesDir +
			// "/dhq/Images/q_3.png".
			image.imagePath = getApplicationContext().getFilesDir() + "/dhq/Images/" + quizPageVo.getId() + ".png";

			// 16:9 image height, e.g. 9 * 1080 / 16 = 607 with integer division.
			int heightOfImage = 9 * screenWidth / 16;


			String titletext = quizPageVo.getQuestion();

			if (!titletext.equals("")) {
				titletext = AppUtils.decodeUnicodeEscapes(titletext);
				subTitle.setText(titletext);
			}

			String descs = quizPageVo.getqType();

			if (!descs.equals("")) {
				descs = AppUtils.decodeUnicodeEscapes(descs);
			}

			// "NA" or an empty URL means no image, so the container collapses to 0x0 and the
			// question text moves up.
			if (quizPageVo.getQnurl().equalsIgnoreCase("NA") || quizPageVo.getQnurl().equalsIgnoreCase("")) {
				imageContainer.getLayoutParams().width = 0;
				imageContainer.getLayoutParams().height = 0;
			} else {

				imageContainer.getLayoutParams().width = this.screenWidth;
				imageContainer.getLayoutParams().height = heightOfImage;

				Glide.with(QuizPagesActivity.this).load(quizPageVo.getQnurl()).placeholder(R.drawable.noimage).into(image);

			}

			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Answers stored by an earlier submission, as 1-based option numbers. They are parsed
			// to integers so review mode can compare them with i + 1.
			JSONArray ansList = DBManager.getInstance().getQuizAnswers(quizPageVo.getId());
			final ArrayList<Integer> studentAnsList = new ArrayList<Integer>();
			for (int i = 0; i < ansList.length(); i++) {
				try {
					studentAnsList.add(Integer.valueOf(ansList.getString(i)));
				} catch (JSONException e) {
					AppUtils.logException(e, "", "");
				}
			}
			// Correct answers are kept as option texts, so options are marked by text equality,
			// not by index.
			final ArrayList<String> correctAnsList = new ArrayList<String>();
			for (OptionsVO ansopt : quizPageVo.getCorrectOptionList()) {
				correctAnsList.add(ansopt.get_O());
			}

			// MCQ

			if (type.equalsIgnoreCase("MCQ")) { // single select radio button

				// MCQ uses the radio group only.
				checkboxList.setVisibility(View.GONE);

				int optionListSize = quizPageVo.getOptionList().size();
				// add radio buttons inside radio group...

				for (int i = 0; i < optionListSize; i++) {

					if (i > 0) { // Add a separator line before each option except the first one
						View line = new View(QuizPagesActivity.this);
						line.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, AppUtils.scaleByDensity(QuizPagesActivity.this, 1)));
						line.setBackgroundColor(Color.parseColor("#DEDEDE"));
						radioGroup.addView(line);
					}
					final OptionsVO option = quizPageVo.getOptionList().get(i);
					final RadioButton answerRadioButton = new RadioButton(QuizPagesActivity.this);
					String ansText = AppUtils.decodeUnicodeEscapes(option.get_O());
					answerRadioButton.setTypeface(regularTypeface);
					answerRadioButton.setTextColor(Color.BLACK);
					answerRadioButton.setTextSize(18);
					answerRadioButton.setText(ansText);
					RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.setMargins(AppUtils.scaleByDensity(QuizPagesActivity.this, 8), 0, 0, 0);

					answerRadioButton.setLayoutParams(layoutParams);

					// setting radio button resource based on the content type
					if (AppState.getInstance().currentData.getType().equalsIgnoreCase("s")) {
						answerRadioButton.setButtonDrawable(R.drawable.radio_button_selector_survey);

					} else if (AppState.getInstance().currentData.getType().equalsIgnoreCase("q")) {
						answerRadioButton.setButtonDrawable(R.drawable.radio_button_selector_quiz);

					}

					// Review: the option is read-only. It is checked when the stored numbers
					// contain i + 1 (the second option matches a stored "2"), and it gets a
					// right-hand icon chosen by whether its text matches any correct answer.
					if (showAnswers) {
						answerRadioButton.setClickable(false);
						if (studentAnsList.contains(i + 1)) {
							answerRadioButton.setChecked(true);
						}
						boolean isCorrectAnswer = false;
						for (String ans : correctAnsList) {
							if (ans.equals(option.get_O())) {
								isCorrectAnswer = true;
								break;
							}
						}

						// Disabled in review so the top-bar icon cannot start a submission.
						submitSection.setEnabled(false);
						Drawable icon;

						if (isCorrectAnswer) {
							icon = getResources().getDrawable(net.sqlcipher.R.layout.main);//only for icon purpose
						} else {
							icon = getResources().getDrawable(R.mipmap.img_wrong_answer);
						}
						answerRadioButton.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
					} else {
						// The map is cleared first, so an MCQ holds one answer. Picking the option
						// with index 2 leaves {2:"3"}.
						answerRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// selecting single answer for MCQ
								if (isChecked) {
									quizPageVo.getAnswerMap().clear();
									quizPageVo.getAnswerMap().put(option.getIndex(), "" + (option.getIndex() + 1));
								}
							}
						});
					}

					radioGroup.addView(answerRadioButton);

					// A preselected index is used once: the first entry that matches this option
					// checks it, and the list is cleared so later rebuilds rely on the answer map.
					// check runs after addView because the group gives a button with no id an id
					// when it is added, and check works by id.
					if (quizPageVo.getSelected_Index_To_Show().size() > 0) {
						if (quizPageVo.getSelected_Index_To_Show().get(0) >= 0) {
							if (quizPageVo.getSelected_Index_To_Show().get(0) == option.getIndex()) {
								radioGroup.check(answerRadioButton.getId());
								quizPageVo.getSelected_Index_To_Show().clear();
							}
						}
					}
					// Restores a choice already in the answer map when the page is rebuilt.
					if (quizPageVo.getAnswerMap().containsKey(option.getIndex())) {
						radioGroup.check(answerRadioButton.getId());
					}

				}

			} else if (type.equalsIgnoreCase("MRQ")) {// multi select check box

				// MRQ uses the check-box container only.
				radioGroup.setVisibility(View.GONE);

				ArrayList<OptionsVO> slottedOptionList = (ArrayList<OptionsVO>) quizPageVo.getOptionList().clone();

				int optionListSize = quizPageVo.getOptionList().size();

				for (int i = 0; i < optionListSize; i++) {

					if (i > 0) { // Add a separator line before each option except the first one
						View line = new View(QuizPagesActivity.this);
						line.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, AppUtils.scaleByDensity(QuizPagesActivity.this, 1)));
						line.setBackgroundColor(Color.parseColor("#DEDEDE"));
						checkboxList.addView(line);
					}
					final OptionsVO option = quizPageVo.getOptionList().get(i);
					final CheckBox choiceCheckBox = new CheckBox(QuizPagesActivity.this);
					String ansString = AppUtils.decodeUnicodeEscapes(option.get_O());
					choiceCheckBox.setTextSize(18);
					choiceCheckBox.setTypeface(regularTypeface);
					choiceCheckBox.setTextColor(Color.BLACK);
					choiceCheckBox.setText(ansString);
					choiceCheckBox.setBackgroundColor(Color.WHITE);

					ViewGroup.LayoutParams choiceCheckBoxLayoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					choiceCheckBox.setLayoutParams(choiceCheckBoxLayoutparams);
					choiceCheckBox.setPadding(AppUtils.scaleByDensity(QuizPagesActivity.this, 46), 0, 0, 0);

					if (AppState.getInstance().currentData.getType().equalsIgnoreCase("s")) {
						choiceCheckBox.setButtonDrawable(R.drawable.checkbox_selector_survey);

					} else if (AppState.getInstance().currentData.getType().equalsIgnoreCase("q")) {

						choiceCheckBox.setButtonDrawable(R.drawable.checkbox_selector_quiz);
					}

					// A preselected index matching this option is copied into the answer map once
					// and removed from the list. A later rebuild then cannot re-add an option the
					// user has since unchecked.
					if (quizPageVo.getSelected_Index_To_Show().contains(option.getIndex())) {
						if (!quizPageVo.getAnswerMap().containsKey(option.getIndex())) {
							quizPageVo.getAnswerMap().put(option.getIndex(), "" + (option.getIndex() + 1));
						}
						for (int j = 0; j < AppState.getInstance().currentData.get_quizList().get(dataposition).getSelected_Index_To_Show().size(); j++) {
							if (quizPageVo.getSelected_Index_To_Show().get(j) == option.getIndex()) {
								quizPageVo.getSelected_Index_To_Show().remove(j);
								break;
							}
						}
					}

					if (quizPageVo.getAnswerMap().containsKey(option.getIndex())) {
						// The checked state is set before any listener is attached, so restoring
						// it fires no callback.
						choiceCheckBox.setChecked(true);
					} else {
						choiceCheckBox.setChecked(false);
					}

					checkboxList.addView(choiceCheckBox);

					// Review mode works as for MCQ, but leaves the submit icon alone.
					if (showAnswers) {
						choiceCheckBox.setClickable(false);
						if (studentAnsList.contains(i + 1)) {
							choiceCheckBox.setChecked(true);
						}
						boolean isCorrectAnswer = false;
						for (String ans : correctAnsList) {
							if (ans.equals(option.get_O())) {
								isCorrectAnswer = true;
								break;
							}
						}
						Drawable icon;

						if (isCorrectAnswer) {
							icon = getResources().getDrawable(net.sqlcipher.R.layout.main);//only for icon purpose
						} else {
							icon = getResources().getDrawable(R.mipmap.img_wrong_answer);

						}
						choiceCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
					} else {
						// adding listener for the checkbox to store and remove the data If checked or unchecked
						choiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// Checking adds the option as index → 1-based number; unchecking
								// removes that key. Several options can be held at once.
								if (isChecked) {
									if (!quizPageVo.getAnswerMap().containsKey(option.getIndex())) {
										quizPageVo.getAnswerMap().put(option.getIndex(), "" + (option.getIndex() + 1));
									}
								} else {
									if (quizPageVo.getAnswerMap().containsKey(option.getIndex())) {
										quizPageVo.getAnswerMap().remove(option.getIndex());
									}
								}

							}
						});
					}

				}

			} else if (type.equalsIgnoreCase("dropdown")) {// Dropdown

				// adding the spinner
				checkboxList.setVisibility(View.GONE);
				// Dropdown: the spinner lists option texts in option order, so a selected position
				// indexes straight into getOptionList.
				radioGroup.setVisibility(View.GONE);
				final Spinner dropdown = (Spinner) view.findViewById(R.id.spinner);
				dropdown.setVisibility(View.VISIBLE);

				String[] items = new String[quizPageVo.getOptionList().size()];
				String quizOptionValue = null;

				for (int i = 0; i < quizPageVo.getOptionList().size(); i++) {
					quizOptionValue = quizPageVo.getOptionList().get(i).get_O();
					items[i] = quizOptionValue;
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(QuizPagesActivity.this, android.R.layout.simple_spinner_dropdown_item, items);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				dropdown.setAdapter(adapter);
				dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

						try {
							OptionsVO option = quizPageVo.getOptionList().get(position);

							// The map is replaced only when a different option is chosen, so it
							// never holds more than one dropdown answer.
							if (!quizPageVo.getAnswerMap().containsKey(option.getIndex())) {
								quizPageVo.getAnswerMap().clear();
								quizPageVo.getAnswerMap().put(option.getIndex(), "" + (option.getIndex() + 1));
							}
						} catch (Exception e) {
							AppUtils.logException(e, "onItemSelected", QuizPagesActivity.class.getSimpleName());
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				// With exactly one stored answer, its key (the option index) is used as the
				// spinner position. Otherwise the first preselected index is applied once and
				// cleared.
				if (quizPageVo.getAnswerMap().size() == 1) {
					// if answer selected
					int selectedValue = 0;
					try {
						for (int key : quizPageVo.getAnswerMap().keySet()) {
							selectedValue = key;
						}
						dropdown.setSelection(selectedValue);
					} catch (Exception e) {
						AppUtils.logException(e, "instantiateItem", QuizPagesActivity.class.getSimpleName());
					}
				} else {

					if (quizPageVo.getSelected_Index_To_Show().size() > 0) {
						if (quizPageVo.getSelected_Index_To_Show().get(0) >= 0) {
							dropdown.setSelection(quizPageVo.getSelected_Index_To_Show().get(0));
							quizPageVo.getSelected_Index_To_Show().clear();
						}
					}

				}

			} else if (type.equalsIgnoreCase("sub")) {
				// short answer type

				radioGroup.setVisibility(View.GONE);
				// Short answer: a single-line field is added to the check-box container, which
				// stays visible for this type.
				final EditText subTypeEditText = new EditText(QuizPagesActivity.this);
				LinearLayout.LayoutParams subTypeEditTextLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				subTypeEditText.setLayoutParams(subTypeEditTextLayoutparams);
				subTypeEditText.setHint(Html.fromHtml("<small><i>Type your response...</i></small>"));
				subTypeEditText.setHintTextColor(getResources().getColor(R.color.light_gray));
				// The saved text is set before the watcher is attached, so filling the field does
				// not write it back.
				subTypeEditText.setText(quizPageVo.getSubAns());
				subTypeEditText.setSingleLine(true);

				subTypeEditText.setBackgroundColor(Color.WHITE);

				int padding = AppUtils.scaleByDensity(QuizPagesActivity.this, 5);
				int paddingapply = AppUtils.scaleByDensity(QuizPagesActivity.this, 10);
				subTypeEditText.setPadding(paddingapply, paddingapply, paddingapply, paddingapply);
				subTypeEditText.setTypeface(regularTypeface);
				subTypeEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Each edit stores the field's full text, which buildQuizSurveyJson sends
						// as the Sub answer.
						quizPageVo.setSubAns(s.toString());
					}
				});
				checkboxList.addView(subTypeEditText);

			} else if (type.equalsIgnoreCase("rating")) {
				// rating type
				checkboxList.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				ratingBar.setVisibility(View.VISIBLE);
				// Rating answers live under key 0 as a whole number, e.g. a 3.5 rating is stored
				// as "3".
				ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						quizPageVo.getAnswerMap().clear();
						quizPageVo.getAnswerMap().put(0, "" + ((int) rating));
					}
				});

				// Restores the stored rating. A value that is not an integer is ignored and the
				// bar keeps its default.
				if (quizPageVo.getAnswerMap().size() > 0) {
					try {
						ratingBar.setRating(Integer.parseInt(quizPageVo.getAnswerMap().get(0)));
					} catch (Exception e) {
						// Do Nothing

					}
				}
			}
			// The view itself is returned as the page key, which isViewFromObject compares by
			// identity.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes only the view; the answers stay in the QuizPagesVO.
			container.removeView((View) object);
		}
	}

	/**
	 * Feeds the question menu with one row per question, labelled with the single_question string
	 * and a 1-based number.
	 */
	class QuestionMenuAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ArrayList<QuizPagesVO> items;

		public QuestionMenuAdapter(ArrayList<QuizPagesVO> arr) {

			this.inflater = LayoutInflater.from(QuizPagesActivity.this);
			this.items = new ArrayList<QuizPagesVO>();

			for (int i = 0; i < arr.size(); i++) {
				// Placeholder VOs carry only a label; the real questions are not copied.
				QuizPagesVO catvo = new QuizPagesVO();
				String strQuestion = getResources().getString(R.string.single_question);
				catvo.setQuestion(strQuestion + " " + (i + 1));
				items.add(catvo);
			}

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			QuizPagesVO item = (QuizPagesVO) getItem(position);
			// A fresh row is inflated on every call, and its label is recomputed from the
			// position.
			convertView = inflater.inflate(R.layout.sliding_menu_item, null);

			TextView description = (TextView) convertView.findViewById(R.id.menu_description);
			description.setTypeface(regularTypeface);
			String strQuestion = getResources().getString(R.string.single_question);
			description.setText(strQuestion + " " + (position + 1));
			description.setPadding(0, AppUtils.scaleByDensity(QuizPagesActivity.this, 5), 0, AppUtils.scaleByDensity(QuizPagesActivity.this, 5));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Jumps to the tapped question's page and slides the menu away.
						quizViewPager.setCurrentItem(position);
						categoryListView.setAnimation(AnimationUtils.loadAnimation(QuizPagesActivity.this, R.anim.slide_bottom_to_top));
						categoryListView.setVisibility(View.GONE);
					} catch (Exception e) {
						//
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Sends the answers on a worker thread and applies the server's reply on the UI thread.
	 */
	class SubmitTask extends AsyncTask<Void, Void, String> {

		String postAnswers;
		ProxyConnector requester;
		Context context;

		public SubmitTask(Context context) {
			this.context = context;
			this.requester = new ProxyConnector(context);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			return sendAnswers();
		}

		private String sendAnswers() {

			try {
				// Returns the marker "offline", which onPostExecute handles by closing the screen.
				// Any exception leaves postAnswers null, which takes the timeout-message path.
				if (!AppUtils.isOnline(context)) {
					return "offline";
				} else {
					// Asks onProgressUpdate to show the overlay on the UI thread, since this
					// method runs on the worker thread.
					publishProgress();
					postAnswers = requester.sendRequest(buildQuizSurveyJson(), "ContentAccessed.aspx");

					return postAnswers;

				}
			} catch (Exception e) {
				AppUtils.logException(e, "sendAnswers", QuizPagesActivity.class.getSimpleName());
			}
			return postAnswers;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			// show the loading layout
			submittingOverlay.setVisibility(View.VISIBLE);
			// The overlay stays visible until onPostExecute hides it.
			submittingOverlay.setEnabled(false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// hide the loading layout
			submittingOverlay.setVisibility(View.GONE);

			try {

				if (result == null || result.equals("offline") || result.equals("timedout")) {

					// "offline" closes the screen. "timedout" or no result only shows a message,
					// keeps the screen open and re-enables the submit controls.
					if ("offline".equals(result)) {
						AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
						finish();
					} else {
						AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
						submitSection.setEnabled(true);
						nextButton.setEnabled(true);
					}


				} else {

					// "success" with "result" means graded: attempts count down, answers are
					// cleared and the screen closes. "success" alone is handled only for surveys.
					// "resp" means accepted for later scoring. Any other reply re-enables the
					// controls. A reply that is not JSON throws and is caught below.
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj.has("success")) {

						if (jsonObj.has("result")) {
							String resultMessage = jsonObj.optString("result");

							// decrement the remaining attempt count and update in db
							int x = DBManager.getInstance().getQuizAttemptCount(AppState.getInstance().currentData.getCid());
							// The count never goes below zero: 3 becomes 2, while 0 stays 0.
							if (x > 0) {
								DBManager.getInstance().updateQuizAttemptCount(AppState.getInstance().currentData.getCid(), x - 1);
							}

							// on submission, remove all the answers given by user and reset watch time
							try {
								// Clears all answers in memory so that saveProgress stores the
								// content with no answers.
								for (int i = 0; i < AppState.getInstance().currentData.get_quizList().size(); i++) {
									AppState.getInstance().currentData.get_quizList().get(i).getAnslist().clear();
									AppState.getInstance().currentData.get_quizList().get(i).getAnswerMap().clear();
									AppState.getInstance().currentData.get_quizList().get(i).setSubAns("");
								}
								// The timer is cancelled and the counter zeroed before
								// saveProgress, so it adds nothing to the watched time that was
								// just reset to 0.
								if (pageTimer != null) {
									pageTimer.cancel();
									timeSpent = 0;
								}
								AppState.getInstance().currentData.setSlideWatchedTime(0);
								saveProgress();
							} catch (Exception e) {
								//  Do nothing
							}

							// refresh the pages
							quizViewPager.getAdapter().notifyDataSetChanged();
							// Quiz mode "p" shows the fixed completion message with code 27;
							// otherwise the server's result text is shown.
							if (AppState.getInstance().currentData.getQuiz_mode().equals("p")) {
								AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.survey_completed), 27, 0, false, "");
							} else {
								AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage), resultMessage, 11, 0, false, "");
							}
							finish();


						} else {
							// Without "result", only surveys are reset and closed; other content
							// types take no action in this branch.
							if(AppState.getInstance().currentData.getType().equalsIgnoreCase("s")){
								// Survey
								try {
									for (int i = 0; i < AppState.getInstance().currentData.get_quizList().size(); i++) {
										AppState.getInstance().currentData.get_quizList().get(i).getAnslist().clear();
										AppState.getInstance().currentData.get_quizList().get(i).getAnswerMap().clear();
										AppState.getInstance().currentData.get_quizList().get(i).setSubAns("");
									}
									if (pageTimer != null) {
										pageTimer.cancel();
										timeSpent = 0;
									}
									AppState.getInstance().currentData.setSlideWatchedTime(0);
									saveProgress();
								} catch (Exception e) {
									//  Do nothing
								}
								// refresh the pages
								quizViewPager.getAdapter().notifyDataSetChanged();
								AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.survey_completed), 11, 0, false, "");
								finish();
							}
						}
					}else if(jsonObj.has("resp")){
						// The reply was accepted for scoring later, so the user is told and the
						// screen closes.
						AppUtils.handleNotification(context, getResources().getString(R.string.systemmessage), getResources().getString(R.string.submit_score_later), 11, 0, false, "");
						finish();

					} else {
						// An unrecognised reply re-enables both controls so the user can submit
						// again.
						submitSection.setEnabled(true);
						nextButton.setEnabled(true);
					}

				}
			} catch (Exception e) {
				// Do nothing
			}
		}
	}

	@Override
	protected void onStop() {
		try {
			// Progress is saved only when a timer was started. Zeroing after the save keeps those
			// seconds from being added again.
			if (pageTimer != null) {
				saveProgress();
				pageTimer.cancel();

				timeSpent = 0;
			}
		} catch (Exception e) {
			// Do nothing
		}
		super.onStop();
	}

	@Override
	public void onPause() {

		// Stops counting; the seconds so far stay in timeSpent for onStop or the submit payload.
		if (pageTimer != null) {
			pageTimer.cancel();
		}

		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			// Starts with no delay and adds one to timeSpent every 1000 ms, so timeSpent is
			// roughly the seconds on screen.
			pageTimer = new Timer();
			pageTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					timeSpent = timeSpent + 1;
				}
			}, 0, 1000);
		} catch (Exception e) {

		}
		AppUtils.initDataManager();

		// Hands the pause/resume state to the app's shared resume handling.
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);

		try {
			// Listens with priority 1 for the app-wide close broadcast; onDestroy unregisters the
			// receiver.
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			AppUtils.registerReceiver(this, filter, finishReceiver);
		}catch(Exception e){
			//do nothing
		}


		super.onResume();
	}

	/**
	 * Closes this screen when the app broadcasts that all activities should finish.
	 */
	final class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A broadcast with a null action throws here and is swallowed, so the screen stays
				// open.
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {}
		}
	}
}
