/*
 * Shows the current content's form as a scrolling list, one row per control, lets the user answer
 * it, checks the required answers and posts them as JSON in the background. Answers are kept in
 * the control objects that AppState holds, not in the row views: every listener writes into those
 * objects by row position, and each row is rebuilt from them. The adapter, the validation, the
 * JSON builder and the reset therefore all read and write one shared list. Submitting goes through
 * a confirmation dialog that starts SubmitTask, whose result closes the screen with a message,
 * queues the request for later when offline, or moves on to the up-next content. While the screen
 * is resumed, a one-second timer counts watched time and saves progress in batches; onStop,
 * onDestroy and the reset path write or clear that state.
 */
package com.cysaro.dronalite.activities;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.DatabaseHelper;
import unnamed.DBManager;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.MessageDialog;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;

/**
 * Activity that renders the form controls in a ListView and handles the back and submit header
 * sections through its own onClick. It extends the app's pause-resume base activity, whose
 * preferences are reloaded in onResume.
 */
public class FormBuilderPagesActivity extends AbstractAppPauseActivity implements OnClickListener {

    private static final String tag = FormBuilderPagesActivity.class.getSimpleName();

    private ImageThumbLayout topBarLogo;
    private ImageView moreOptionsView, backView;
    private RelativeLayout backSection, fullScreenOuterLayout, quizViewpagerSection,
            topBarSection, topBarLayout, submitSection, contentLayout, overlaySubmittingSection;
    private LinearLayout bottomBarButtonContainer;

    private ArrayList<FormBuilderVO> controlList;
    private Typeface boldTypeface, regularTypeface, lightTypeface, condensedLightTypeface;
    private TextView titleView;
    private TextView submittingMessageView, submittingView;
    private GifImageView progressView;
    /**
     * Created in each onResume and cancelled in onPause, onStop and clearAnswers. onStop only
     * saves progress when this is non-null.
     */
    private Timer refreshTimer;
    /**
     * Seconds of viewing not yet added to the content's slide watched time. The timer adds one per
     * tick, saveProgress folds it into the total, and each caller then resets it to zero.
     */
    long watchedTime = 0;
    /**
     * Ticks since the last periodic save; when it reaches 15 the timer task saves and restarts the
     * count.
     */
    int counter = 0;
    /**
     * Height of the top bar, read from its layout params once in onCreate. It sizes the back
     * section and the first row's top padding, and the adapter shows a row's submit section only
     * when it is above zero.
     */
    private int headerHeight;
    /**
     * The dialog opened by the latest showConfirmation call; each call replaces it, and its button
     * listeners use the flag passed to that call.
     */
    private MessageDialog confirmDialog;

    private AppVO appVo;

    private ListView listView;
    private ScrollGestureListener gestureListener;

    Button submitButton, resetButton;

    private FinishReceiver finishReceiver;
    SharedPreferences pauseResumePrefs;

    /**
     * Picker hand-off state: showPicker stores the target text view, the row's calendar and the
     * row position here. The date and time listeners read them once a value is chosen, then null
     * the view and the calendar.
     */
    private TextView dateDisplayView;
    private Calendar pickedDate;
    private int pickerPosition;
    /**
     * The last started submission, kept so that a new submit can cancel one still running before
     * it starts another.
     */
    private SubmitTask submitTask = null;

    /**
     * Internal flags that tell showConfirmation which action its primary button performs: exit,
     * submit or reset. They are not activity result codes.
     */
    private final int exitRequestCode = 101, submitRequestCode = 102, resetRequestCode = 103;
    /**
     * Set by the dialog's third button and read in SubmitTask.onPostExecute; when true, the screen
     * moves on to the up-next content after the request returns. The primary submit button sets it
     * back to false.
     */
    private boolean resetRequested = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_survey_screen);
        // The database helper singleton is set up with this context before any DBManager call on
        // this screen, such as those in saveProgress and the submit task.
        DatabaseHelper.getInstance(this);
        finishReceiver = new FinishReceiver();

        // Application settings drive the screenshot flag, the header style and the logo below.
        appVo = AppState.getInstance().metaInfo.getApplicationVO();
        AppUtils.applyStatusBarColor(this);
        // Phones are locked to portrait; tablets may rotate and get the landscape layout below.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays when the
        // application turns screenshots off.
        if (appVo.getScreenshot_disabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        ImageLoader imgLoader = new ImageLoader(this);
        // Typefaces are loaded once here and reused by every row that the adapter builds.
        lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        condensedLightTypeface = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");

        backSection = (RelativeLayout) findViewById(R.id.backSection);
        fullScreenOuterLayout = (RelativeLayout) findViewById(R.id.m_fullScreen_outer_lay);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        topBarLayout = (RelativeLayout) findViewById(R.id.topBar);
        bottomBarButtonContainer = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
        submitSection = (RelativeLayout) findViewById(R.id.submitSection);
        quizViewpagerSection = (RelativeLayout) findViewById(R.id.quizViewpagerSection);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

        titleView = (TextView) findViewById(R.id.categoryname);
        submittingMessageView = (TextView) findViewById(R.id.txtSubmittingYourAns);
        submittingView = (TextView) findViewById(R.id.txtSubmitting);
        listView = (ListView) findViewById(R.id.listView);
        topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);
        moreOptionsView = (ImageView) findViewById(R.id.moreOptions);
        backView = (ImageView) findViewById(R.id.back);
        progressView = (GifImageView) findViewById(R.id.progressbar);
        overlaySubmittingSection = (RelativeLayout) findViewById(R.id.overlaySubmitting);

        moreOptionsView.setVisibility(View.GONE);

        titleView.setTypeface(lightTypeface);
        submittingView.setTypeface(lightTypeface);
        submittingMessageView.setTypeface(lightTypeface);

        controlList = AppState.getInstance().currentData.getControl_list();
        // The title goes through decodeUnicodeEscapes, as do the headers, help texts and most
        // option labels in the adapter.
        titleView.setText(AppUtils.decodeUnicodeEscapes(AppState.getInstance().currentData.getTitle()));

        // Makes the back section's width equal to the top bar height; a 168 px bar gives a back
        // section 168 px wide.
        headerHeight = topBarSection.getLayoutParams().height;
        LayoutParams lp = (LayoutParams) backSection.getLayoutParams();
        lp.width = headerHeight;

        //setting the layout configuration for Landscape/Portrait mode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape narrows the content column to 70% of the display width, and portrait gives
            // it the full parent size. onConfigurationChanged repeats this choice on rotation.
            setLandscapeLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params);
        }


        if (!appVo.getHeader_color().equals("") && !appVo.getHeader_color().equalsIgnoreCase("null")) {
            appVo.getHeader_color();
        }

        // With the DARK header style, the close icon and the title switch to white.
        if (appVo.getHeader_style().equalsIgnoreCase("DARK")) {
            backView.setImageResource(R.drawable.close_white);
            titleView.setTextColor(getResources().getColor(R.color.white));
        }

        // Form content uses the list; the pager section of the shared layout stays hidden.
        quizViewpagerSection.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        LayoutParams listParams = listView.getLayoutParams();
        // The list is given the full display height by changing its existing layout params object,
        // which applies at the next layout pass.
        listParams.height = getWindowManager().getDefaultDisplay().getHeight();
        // Copies the saved selections into the one-time display lists and attaches the adapter.
        populateListAnswers();
        imgLoader.loadImage(topBarLogo, AppUtils.getFileNameFromUrl(AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_icon()), AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_icon(), 0, 0, 296, false, R.drawable.topbar_logo, false);



        bottomBarButtonContainer.setVisibility(View.GONE);
        // Hides or shows the top bar as the finger moves over the list. Its onTouch returns false,
        // so the list still scrolls normally.
        gestureListener = new ScrollGestureListener(this);
        listView.setOnTouchListener(gestureListener);
        // The submitting overlay consumes every touch, so the form behind it can't be edited or
        // submitted again while a request runs.
        overlaySubmittingSection.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Both header sections are routed to onClick below, which switches on the view id.
        backSection.setOnClickListener(this);
        submitSection.setOnClickListener(this);

        backSection.setBackgroundResource(R.drawable.button_pressed);
        submitSection.setBackgroundResource(R.drawable.button_pressed);
    }

    /**
     * For each control, rebuilds selected_Index_To_Show as a copy of its saved selected_index
     * list, then attaches the adapter. getView consumes these copies as one-time preselections,
     * clearing or removing entries once applied, so working on a copy leaves selected_index
     * untouched.
     */
    private void populateListAnswers() {
        progressView.setVisibility(View.VISIBLE);


        for (int i = 0; i < AppState.getInstance().currentData.getControl_list().size(); i++) {


            // Clearing first keeps entries from an earlier population from being added twice.
            AppState.getInstance().currentData.getControl_list().get(i).getSelected_Index_To_Show().clear();
            // copying selected answer to show
            for (int j = 0; j < AppState.getInstance().currentData.getControl_list().get(i).getSelected_index().size(); j++) {
                AppState.getInstance().currentData.getControl_list().get(i).getSelected_Index_To_Show().add(AppState.getInstance().currentData.getControl_list().get(i).getSelected_index().get(j));
            }

        }
        progressView.setVisibility(View.GONE);
        listView.setAdapter(new FormPagesAdapter(AppState.getInstance().currentData.getControl_list()));
    }

    /**
     * Handles the two header sections. Back always asks before leaving. Submit first runs
     * isFormComplete, which scrolls to and highlights the first incomplete row, and only a
     * complete form reaches the submit confirmation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backSection:
                showConfirmation(getResources().getString(R.string.exit_quiz), exitRequestCode);
                break;

            case R.id.submitSection:

                if (isFormComplete()) {

                    showConfirmation(getResources().getString(R.string.submit_form_confirmation), submitRequestCode);
                } else {
                    AppUtils.handleNotification(this,
                            getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.all_fields_are_mandatory), 11, 0, false, "");
                }
                break;
        }
    }

    /**
     * The hardware back key takes the same confirmation path as the header back section, so
     * leaving needs a confirming tap.
     */
    @Override
    public void onBackPressed() {
        showConfirmation(getResources().getString(R.string.exit_quiz), exitRequestCode);
    }

    /**
     * Orientation changed callback
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rows are rebuilt so that each getView recomputes its content width for the new
        // orientation; the outer content layout is then resized the same way as in onCreate.
        super.onConfigurationChanged(newConfig);

        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params);
        }
    }

    /**
     * The function to set the landscape layout for tablet xml.
     */
    private void setLandscapeLayout() {

        // 70% of the display width, truncated to an int: a display 1280 px wide gives an 896 px
        // content column.
        int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(params);

    }


    /**
     * Adds the unsaved watchedTime to the content's running total and writes the whole current
     * content object, answers included, as temporary JSON keyed by cid. If the same cid also
     * exists in saveToDownloads, that copy is updated too. Callers reset watchedTime afterwards;
     * two calls without a reset would add the same seconds twice.
     */
    private void saveProgress() {
        AppState.getInstance().currentData.setSlideWatchedTime(AppState.getInstance().currentData.getSlideWatchedTime() + watchedTime);
        DBManager.getInstance().saveTempLongJson(AppState.getInstance().currentData.getCid(), AppState.getInstance().currentData);

        // Only content already saved for downloads gets the second write; the lookup is by the
        // _cid column.
        if (DBManager.getInstance().recordExists(AppState.getInstance().currentData.getCid(), "saveToDownloads", "_cid")) {
            DBManager.getInstance().updateSavedDownloadLongJson(AppState.getInstance().currentData.getCid(), AppState.getInstance().currentData);
        }
    }

    /**
     * Shows a confirmation dialog whose primary action depends on flag: exit, submit or reset. Any
     * exception while the dialog is built or wired is logged and swallowed.
     */
    private void showConfirmation(String displayMessage, final int flag) {
        try {
            confirmDialog = new MessageDialog(this);
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int headerHeight = topBarSection.getLayoutParams().height;

            String upNextCid = AppState.getInstance().currentData.getUpNextCid();

            // A submit on content whose up-next cid is neither empty nor the text null uses the
            // dialog variant with the extra trailing argument and Submit/Cancel labels; every
            // other case gets a Yes/No dialog.
            if (flag == submitRequestCode && !AppState.getInstance().currentData.getUpNextCid().equalsIgnoreCase("null") && !AppState.getInstance().currentData.getUpNextCid().equals("")) {
                confirmDialog.showDialog(getResources().getString(R.string.submit), getResources().getString(R.string.cancel), displayMessage,
                        getResources().getString(R.string.confirmation), false, true);
            } else {
                confirmDialog.showDialog(getResources().getString(R.string.yes),
                        getResources().getString(R.string.no), displayMessage,
                        getResources().getString(R.string.confirmation), false);
            }

            // Primary button: exit finishes the activity; submit shows the blocking overlay and
            // starts a new SubmitTask in normal mode; reset clears every answer. The dialog is
            // dismissed in all three cases.
            confirmDialog.primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag == exitRequestCode) {
                        finish();
                    } else if (flag == submitRequestCode) {
                        overlaySubmittingSection.setVisibility(View.VISIBLE);
                        resetRequested = false;
                        if (submitTask != null) {
                            submitTask.cancel(true); //if any task running before then cancel that
                        }
                        submitTask = new SubmitTask(FormBuilderPagesActivity.this);
                        // The thread-pool executor lets this task run beside other AsyncTasks
                        // instead of queueing behind them on the default serial executor.
                        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (flag == resetRequestCode) {
                        clearAnswers();
                    }
                    confirmDialog.dismiss();
                }
            });

            // Cancel and the close section only dismiss; nothing in the form changes.
            confirmDialog.secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            confirmDialog.closeSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            // Third button: the same submission as the primary button, but with resetRequested
            // set, so the result handler moves on to the up-next content.
            confirmDialog.thirdButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    overlaySubmittingSection.setVisibility(View.VISIBLE);
                    resetRequested = true;
                    if (submitTask != null) {
                        submitTask.cancel(true); //if any task running before then cancel that
                    }
                    submitTask = new SubmitTask(FormBuilderPagesActivity.this);
                    submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    confirmDialog.dismiss();
                }
            });
        } catch (Exception e) {
            AppUtils.logException(e, "showMessageForConfirmation", tag);
        }

    }

    /**
     * Answers are cleared and saved empty whenever the activity is destroyed, whatever the reason,
     * and the finish receiver registered in onResume is released.
     */
    @Override
    protected void onDestroy() {
        clearAnswers();
        AppUtils.unregisterReceiver(this, finishReceiver);
        super.onDestroy();
    }

    /**
     * Writes the seconds counted since the last periodic save, then stops the timer. Any failure
     * is only logged, and super.onStop still runs.
     */
    @Override
    protected void onStop() {
        try {
            if (refreshTimer != null) {
                saveProgress();
                refreshTimer.cancel();
                watchedTime = 0;
            }
        } catch (Exception e) {
            AppUtils.logException(e, "onStop", tag);
        }
        super.onStop();
    }

    /**
     * Stops the count without saving; the seconds not yet saved stay in watchedTime until onStop
     * or the next periodic save writes them.
     */
    @Override
    public void onPause() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }

        AppUtils.sendTimeSpentOnScreenSleep(this);

        super.onPause();
    }

    /**
     * Starts the one-second watch timer, restores pause-resume state and registers the finish
     * receiver; super.onResume runs last, after this setup.
     */
    @Override
    protected void onResume() {
        try {
            // A new Timer on each resume, since a cancelled java.util.Timer accepts no more tasks.
            // It ticks at once and then every 1000 ms on its own thread.
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {

                    try {
                        // Ticks only count while this content's cid is the app's lastTitle, and
                        // otherwise do nothing. The counting is posted to the UI thread, so
                        // counter, watchedTime and saveProgress are touched from one thread.
                        if (AppState.getInstance().currentData != null && AppState.getInstance().lastTitle.equals(AppState.getInstance().currentData.getCid())) {
                            FormBuilderPagesActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    // saveProgress runs every 15 ticks, about every 15 seconds.
                                    // watchedTime is reset after each save here, in onStop and in clearAnswers.
                                    if (counter == 15) {
                                        // From a fresh start, ticks 1 to 15 raise both values to
                                        // 15; on tick 16 the save writes 15 seconds, both restart,
                                        // and that tick counts as the first of the next batch.
                                        // counter is not reset by onPause or onStop, so after a
                                        // resume the next save can come sooner than 15 ticks.
                                        counter = 0;
                                        saveProgress();
                                        watchedTime = 0;
                                    }
                                    watchedTime++;
                                    counter++;
                                }
                            });
                        }

                    } catch (Exception e) {
                    }

                }
            }, 0, 1000);
        } catch (Exception ex) {

        }
        // Reloads the pause-resume state from its own private preferences file through the app
        // helpers.
        AppUtils.initDataManager();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);

        // Registered on each resume and unregistered in onDestroy; the receiver finishes this
        // screen when the app-wide close action is broadcast.
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            AppUtils.registerReceiver(this, filter, finishReceiver);
        } catch (Exception ex) {

        }
        super.onResume();
    }

    /**
     * Adapter over the control list: one row per control. getView builds a fresh row and wires
     * listeners that write answers back into AppState's control objects by position; getItem and
     * getItemId are plain position lookups.
     */
    final class FormPagesAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        ArrayList<FormBuilderVO> questions;
        int screenWidth;
        private ImageLoader imageLoader;
        /**
         * Row tinted as incomplete, set by takeUserToIncompleteQuestion. Nothing here sets it
         * back, so the tint stays on that row until another row is flagged.
         */
        int selectedPosition = -1;
        /**
         * These sizes are recomputed on every getView from the tablet flag and the current
         * orientation, so a rotation followed by notifyDataSetChanged resizes the rows.
         */
        int contentWidth;
        int height;
        int headerHeight;

        /**
         * Keeps the list object it is given; the activity passes AppState's control list, which
         * getView also reads directly.
         */
        public FormPagesAdapter(ArrayList<FormBuilderVO> _controlList) {

            questions = _controlList;
            imageLoader = new ImageLoader(FormBuilderPagesActivity.this);
            inflater = (LayoutInflater) FormBuilderPagesActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            screenWidth = FormBuilderPagesActivity.this.getWindowManager().getDefaultDisplay().getWidth();

        }

        @Override
        public int getCount() {

            return questions.size();
        }

        @Override
        public Object getItem(int position) {

            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Builds the row for the control at position, showing the widgets for its type and hiding
         * the rest. Radios get their listener before the restoring check call, so restoring also
         * records the answer; checkboxes write the map directly before their listener exists.
         * One-time preselections from selected_Index_To_Show are applied before the answer map.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            try {
                // A new row is inflated on every call and convertView is not reused, so nothing
                // typed survives in a view; every value shown comes back from the model.
                convertView = inflater.inflate(R.layout.formbuilder_page, parent, false);

                height = getWindowManager().getDefaultDisplay().getHeight();

                // Follows the same rule as setLandscapeLayout: 70% of the display width on a
                // landscape tablet, the full width otherwise.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        contentWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);
                    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        contentWidth = getWindowManager().getDefaultDisplay().getWidth();
                    }

                } else {
                    contentWidth = getWindowManager().getDefaultDisplay().getWidth();
                }
                headerHeight = topBarSection.getLayoutParams().height;
                String type = AppState.getInstance().currentData.getControl_list().get(position).getType();
                TextView title = (TextView) convertView.findViewById(org.xwalk.core.R.id.title);
                RadioGroup radiogroup = (RadioGroup) convertView.findViewById(R.id.radiogroup);
                LinearLayout list = (LinearLayout) convertView.findViewById(R.id.listView);
                RelativeLayout seekbarSection = (RelativeLayout) convertView.findViewById(R.id.seekbarSection);
                RelativeLayout main_activity_root = (RelativeLayout) convertView.findViewById(R.id.main_activity_root);
                RelativeLayout topSection = (RelativeLayout) convertView.findViewById(R.id.topSection);
                LinearLayout submitSection = (LinearLayout) convertView.findViewById(R.id.submitSection);
                convertView.findViewById(R.id.main_activity_card_face_withBorder);
                convertView.findViewById(R.id.seperator);
                TextView helpText = (TextView) convertView.findViewById(R.id.helpText);
                final EditText includeOtherRadioButtonTextBox = (EditText) convertView.findViewById(R.id.includeOtherRadioButtonTextBox);
                final EditText includeOtherCheckBoxTextBox = (EditText) convertView.findViewById(R.id.includeOtherCheckBoxTextBox);
                submitButton = (Button) convertView.findViewById(R.id.btnSubmit);
                resetButton = (Button) convertView.findViewById(R.id.btnReset);

                // Changes the card's width in its existing layout params before the row is laid
                // out.
                LayoutParams params = (LayoutParams) main_activity_root.getLayoutParams();
                params.width = contentWidth;

                // The first row is pushed down by the top bar height plus 10 dp so it starts below
                // the bar; a 168 px bar at 3x density gives 198 px of top padding.
                if (position == 0) {
                    convertView.setPadding(AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 10),
                            headerHeight + AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 10),
                            AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 10),
                            0);
                    // A one-row form is both first and last, and the else-if below never runs for
                    // position 0, so the submit section is shown here for that case.
                    if (questions.size() == 1 && FormBuilderPagesActivity.this.headerHeight > 0) {
                        submitSection.setVisibility(View.VISIBLE);
                    }
                } else if (position == (questions.size() - 1)) {
                    convertView.setPadding(AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 10),
                            0,
                            AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 10),
                            AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 60));
                    if (FormBuilderPagesActivity.this.headerHeight > 0) {
                        submitSection.setVisibility(View.VISIBLE);
                    }
                }

                title.setTypeface(boldTypeface);
                helpText.setTypeface(lightTypeface);

                String titletext = AppState.getInstance().currentData.getControl_list().get(position).getHeader();
                // An empty header leaves the title view as inflated.
                if (!titletext.equals("")) {

                    titletext = AppUtils.decodeUnicodeEscapes(titletext);

                    // Required controls other than sections get a red asterisk: a header of Name
                    // becomes Name*, with the span covering [4, 5), only the asterisk.
                    if (AppState.getInstance().currentData.getControl_list().get(position).isRequired() && !type.equalsIgnoreCase("section")) {
                        Spannable spnStr = new SpannableString(titletext + "*");
                        spnStr.setSpan(new ForegroundColorSpan(Color.RED), titletext.length(),
                                titletext.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        title.setText(spnStr);
                    } else {
                        title.setText(titletext);
                    }
                }

                // Help text is made visible only when present; sections use it as their bordered
                // body text.
                String descs = AppState.getInstance().currentData.getControl_list().get(position).getHelp_text();
                if (!descs.equals("")) {

                    descs = AppUtils.decodeUnicodeEscapes(descs);
                    helpText.setText(descs);
                    helpText.setVisibility(View.VISIBLE);

                }

                // Radio: one RadioButton per option, with a 1 dp grey divider before every option
                // but the first, so n options give n-1 dividers. When include_other is set, the
                // last option stands for Other and its text goes into the separate text box.
                if (type.equalsIgnoreCase("radio")) {

                    list.setVisibility(View.GONE);

                    final int size = AppState.getInstance().currentData.getControl_list().get(position).getOption_list().size();
                    for (int i = 0; i < size; i++) {

                        if (i > 0) {

                            View v = new View(FormBuilderPagesActivity.this);
                            v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 1)));
                            v.setBackgroundColor(Color.parseColor("#DEDEDE"));

                            radiogroup.addView(v);
                        }

                        final int valueOfi = i;
                        final OptionsVO option = AppState.getInstance().currentData.getControl_list().get(position).getOption_list().get(i);

                        final RadioButton radio = new RadioButton(FormBuilderPagesActivity.this);

                        String qn = AppUtils.decodeUnicodeEscapes(option.get_O());
                        radio.setTypeface(condensedLightTypeface);
                        radio.setTextColor(Color.BLACK);
                        radio.setTextSize(18);
                        radio.setText(qn);
                        RadioGroup.LayoutParams lpView = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                        lpView.setMargins(AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 8), 0, 0, 0);
                        radio.setLayoutParams(lpView);
                        radio.setButtonDrawable(R.drawable.radio_button_selector_quiz);

                        // One watcher per option is added to the same text box. Each clears the
                        // map and stores its own option index, and watchers run in the order they
                        // were added, so after an edit the map holds the last option's index with
                        // the typed text.
                        includeOtherRadioButtonTextBox.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().clear();
                                AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(option.getIndex(), s.toString());

                                // Puts the row's top above the list top by the group height minus
                                // 50 dp, keeping the text box under the group in view; a 600 px
                                // group at 3x density gives an offset of -450 px.
                                listView.setSelectionFromTop(position, -(radiogroup.getHeight() - AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 50)));
                            }
                        });
                        includeOtherRadioButtonTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    listView.setSelectionFromTop(position, -(radiogroup.getHeight() - AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 50)));
                                }

                            }
                        });

                        // Checking replaces the whole answer map with this one option, so a radio
                        // question holds at most one entry. For Other, the stored value is the
                        // text box content, possibly empty, which isFormComplete rejects;
                        // unchecking Other only hides the box.
                        radio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().clear();
                                    if (valueOfi == (size - 1) && AppState.getInstance().currentData.getControl_list().get(position).isInclude_other()) {
                                        includeOtherRadioButtonTextBox.setVisibility(View.VISIBLE);
                                        AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(option.getIndex(), includeOtherRadioButtonTextBox.getText().toString());

                                    } else {
                                        AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(option.getIndex(), buttonView.getText().toString());
                                    }


                                } else {
                                    if (valueOfi == (size - 1) && AppState.getInstance().currentData.getControl_list().get(position).isInclude_other()) {
                                        includeOtherRadioButtonTextBox.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                        radiogroup.addView(radio);

                        // The lookup uses the loop index i as the map key, while answers are
                        // stored under option.getIndex(); the two coincide when options are
                        // numbered by their position.
                        if (valueOfi == (size - 1) && AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().containsKey(i) && AppState.getInstance().currentData.getControl_list().get(position).isInclude_other()) {
                            includeOtherRadioButtonTextBox.setText(AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().get(i));
                        }

                        // One-time preselection: only the first saved index is considered, and it
                        // is cleared once its option is found, so later rebuilds rely on the
                        // answer map that the check call has just filled through the listener.
                        if (AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().size() > 0) {
                            if (AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0 && AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().get(0) == option.getIndex()) {
                                radiogroup.check(radio.getId());
                                AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().clear();
                            }
                        }
                        // Restores the current answer; with one entry in the map, at most one
                        // radio matches.
                        if (AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())) {
                            radiogroup.check(radio.getId()); // show selected value
                        }
                    }


                } else if (type.equalsIgnoreCase("checkbox")) {

                    // Checkbox: options go into the vertical list with the same grey dividers; any
                    // number can be checked, and each checked option has its own map entry.
                    radiogroup.setVisibility(View.GONE);
                    AppState.getInstance().currentData.getControl_list().get(position).getOption_list().clone();
                    final int size = AppState.getInstance().currentData.getControl_list().get(position).getOption_list().size();


                    for (int i = 0; i < size; i++) {

                        if (i > 0) {

                            View v = new View(FormBuilderPagesActivity.this);
                            v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 1)));
                            v.setBackgroundColor(Color.parseColor("#DEDEDE"));

                            list.addView(v);
                        }

                        final OptionsVO option = AppState.getInstance().currentData.getControl_list().get(position).getOption_list().get(i);


                        final CheckBox checkbox = new CheckBox(FormBuilderPagesActivity.this);
                        final String qn = AppUtils.decodeUnicodeEscapes(option.get_O());
                        checkbox.setTextSize(18);
                        checkbox.setTypeface(condensedLightTypeface);
                        checkbox.setTextColor(Color.BLACK);
                        checkbox.setText(qn);
                        checkbox.setBackgroundColor(Color.WHITE);
                        LayoutParams lpView = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        checkbox.setLayoutParams(lpView);
                        checkbox.setPadding(AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 46), 0, 0, 0);
                        checkbox.setButtonDrawable(R.drawable.checkbox_selector_quiz);

                        // Consumes this option's preselection: its text goes into the map if
                        // missing, and one matching entry is removed from the show list, so a
                        // later rebuild doesn't tick it again after the user unchecks it.
                        if (AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().contains(option.getIndex())) {

                            if (!AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())) {

                                AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(option.getIndex(), qn);
                            }

                            for (int k = 0; k < AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().size(); k++) {
                                if (AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().get(k) == option.getIndex()) {
                                    AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().remove(k);
                                    break;
                                }

                            }
                        }
                        // The checked state comes only from the map; setChecked runs before the
                        // listener is attached, so restoring fires no listener.
                        if (AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())) {

                            checkbox.setChecked(true); // show selected value
                        } else {
                            checkbox.setChecked(false);
                        }

                        list.addView(checkbox);


                        final int valueOfi = i;
                        // As with radios, one watcher is added per option, but only the last
                        // option's watcher writes, and only while the box has focus, so text set
                        // by code into an unfocused box doesn't rewrite the answer. The Other
                        // entry holds the typed text, not the option label.
                        includeOtherCheckBoxTextBox.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (includeOtherCheckBoxTextBox.hasFocus()) {
                                    if (valueOfi == (size - 1) && AppState.getInstance().currentData.getControl_list().get(position).isInclude_other()) {
                                        AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().remove(option.getIndex());
                                        AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(option.getIndex(), s.toString());
                                    }

                                    listView.setSelectionFromTop(position, -(list.getHeight() - AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 50)));
                                }
                            }
                        });
                        includeOtherCheckBoxTextBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    listView.setSelectionFromTop(position, -(list.getHeight() - AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 50)));
                                }

                            }
                        });

                        // Checking Other stores the box text under its index, replacing any
                        // earlier entry, and shows the box with that text; other checked options
                        // store their label only when absent. Unchecking removes the entry and,
                        // for Other, hides the box.
                        checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    if (valueOfi == (size - 1) && AppState.getInstance().currentData.getControl_list().get(position).isInclude_other()) {
                                        if (!AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())) {
                                            AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(option.getIndex(), includeOtherCheckBoxTextBox.getText().toString());
                                        } else {
                                            AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().remove(option.getIndex());
                                            AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(option.getIndex(), includeOtherCheckBoxTextBox.getText().toString());
                                        }


                                        includeOtherCheckBoxTextBox.setVisibility(View.VISIBLE);
                                        includeOtherCheckBoxTextBox.setText(AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().get(option.getIndex()));
                                    }
                                    if (!AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())) {
                                        AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(option.getIndex(), buttonView.getText().toString());
                                    }
                                } else {
                                    if (AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())) {
                                        AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().remove(option.getIndex());
                                        if (valueOfi == (size - 1) && AppState.getInstance().currentData.getControl_list().get(position).isInclude_other()) {
                                            includeOtherCheckBoxTextBox.setVisibility(View.GONE);
                                        }
                                    }
                                }

                            }
                        });
                        // Shows the Other box with its stored text when the last option is
                        // answered; this runs after the listener is attached, but setting text on
                        // an unfocused box changes no answer.
                        if (valueOfi == (size - 1) && AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().containsKey(i) && AppState.getInstance().currentData.getControl_list().get(position).isInclude_other()) {
                            includeOtherCheckBoxTextBox.setText(AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().get(i));
                            includeOtherCheckBoxTextBox.setVisibility(View.VISIBLE);
                        }
                    }


                } else if (type.equalsIgnoreCase("dropdown")) {


                    // Dropdown: a Spinner over the option texts as stored. Unlike radio and
                    // checkbox labels they are not passed through decodeUnicodeEscapes, and the
                    // stored answer is that same text.
                    list.setVisibility(View.GONE);
                    radiogroup.setVisibility(View.GONE);
                    final Spinner s = (Spinner) convertView.findViewById(R.id.spinner);
                    s.setVisibility(View.VISIBLE);

                    String[] array_spinner = null;

                    array_spinner = new String[AppState.getInstance().currentData.getControl_list().get(position).getOption_list().size()];
                    for (int i = 0; i < AppState.getInstance().currentData.getControl_list().get(position).getOption_list().size(); i++) {

                        String qn = AppState.getInstance().currentData.getControl_list().get(position).getOption_list().get(i).get_O();


                        array_spinner[i] = qn;

                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FormBuilderPagesActivity.this,
                            android.R.layout.simple_spinner_dropdown_item, array_spinner);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    s.setAdapter(adapter);

                    // Stores the selected option, replacing any other, only when its index isn't
                    // already stored. Spinner also reports its initial selection after layout, so
                    // showing an unanswered dropdown records its first option as the answer.
                    s.setOnItemSelectedListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                                   long arg3) {

                            try {
                                final OptionsVO option = AppState.getInstance().currentData.getControl_list().get(position).getOption_list().get(arg2);
                                if (!AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())) {
                                    AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().clear();
                                    AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(option.getIndex(), option.get_O());
                                }
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {

                        }
                    });

                    // A single stored answer is restored by using its map key directly as the
                    // spinner position, which matches when option indexes equal their positions.
                    // With no answer, the first saved preselection is applied once and then
                    // cleared.
                    if (AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().size() == 1) {

                        int val = 0;

                        try {

                            for (int value : AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().keySet()) {
                                val = value;

                            }
                            s.setSelection(val);
                        } catch (Exception ex) {
                            AppUtils.logException(ex, "getView", tag);
                        }

                    } else {
                        if (AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().size() > 0) {
                            if (AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0) {
                                s.setSelection(AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().get(0));
                                AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().clear();
                            }
                        }
                    }
                } else if (type.equalsIgnoreCase("attachment")) {
                    // Attachment: only an upload button is shown, and it opens the system picker
                    // for images.
                    list.setVisibility(View.GONE);
                    radiogroup.setVisibility(View.GONE);
                    Button b = (Button) convertView.findViewById(R.id.upload);
                    b.setVisibility(View.VISIBLE);

                    b.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent photo_picker_intent = new Intent(Intent.ACTION_PICK);
                            photo_picker_intent.setType("image/*");
                            startActivityForResult(photo_picker_intent, 1999);
                        }
                    });


                } else if (type.equalsIgnoreCase("textbox") || type.equalsIgnoreCase("textarea")) {

                    // Textbox and textarea: an EditText added to the vertical list, its text kept
                    // in the control's subAns. A textarea allows several lines and shows at least
                    // three; a textbox stays single-line.
                    radiogroup.setVisibility(View.GONE);
                    final EditText edit = new EditText(FormBuilderPagesActivity.this);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    edit.setLayoutParams(params1);

                    // A placeholder that is empty or the text null falls back to the write_here
                    // string; both are shown small through Html.fromHtml, the placeholder also in
                    // italics.
                    if (!AppState.getInstance().currentData.getControl_list().get(position).getPlace_holder().equals("") && !AppState.getInstance().currentData.getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null")) {
                        edit.setHint(Html.fromHtml("<small><i>" + AppState.getInstance().currentData.getControl_list().get(position).getPlace_holder() + "</i></small>"));
                    } else {
                        edit.setHint(Html.fromHtml("<small> " + getResources().getString(R.string.write_here) + "</small>"));
                    }
                    edit.setHintTextColor(getResources().getColor(R.color.light_gray));
                    // The saved text is set before the watcher is added, so restoring it doesn't
                    // call setSubAns again.
                    edit.setText(AppState.getInstance().currentData.getControl_list().get(position).getSubAns());

                    if (type.equalsIgnoreCase("textarea")) {
                        edit.setSingleLine(false);
                        edit.setMinLines(3);
                        edit.setGravity(10);
                    } else {
                        edit.setSingleLine(true);
                    }

                    edit.setBackgroundColor(Color.WHITE);
                    AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 5);
                    int padding = AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 10);
                    edit.setPadding(padding, padding, padding, padding);
                    edit.setTypeface(condensedLightTypeface);
                    // Every edit writes the full text to subAns, whose trimmed value
                    // isFormComplete checks later.
                    edit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            AppState.getInstance().currentData.getControl_list().get(position).setSubAns(s.toString());
                        }
                    });

                    // On focus, the row's top is placed 60 dp below the list top, the same offset
                    // takeUserToIncompleteQuestion uses.
                    edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                listView.setSelectionFromTop(position, AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 60));
                            }

                        }
                    });
                    list.addView(edit);

                } else if (type.equalsIgnoreCase("slider")) {
                    // Slider: a SeekBar whose positions are indexes into the option list, with the
                    // first and last option texts as end labels and a Not applicable checkbox.
                    SeekBar seekbar = (SeekBar) convertView.findViewById(R.id.seekbar);
                    TextView txtStart = (TextView) convertView.findViewById(R.id.txtStart);
                    TextView txtEnd = (TextView) convertView.findViewById(R.id.txtEnd);
                    final TextView txtProgress = (TextView) convertView.findViewById(R.id.txtProgress);
                    final CheckBox chkboxNotApplicable = (CheckBox) convertView.findViewById(R.id.chkboxNotApplicable);

                    txtStart.setTypeface(condensedLightTypeface);
                    txtEnd.setTypeface(condensedLightTypeface);
                    txtProgress.setTypeface(condensedLightTypeface);
                    chkboxNotApplicable.setTypeface(condensedLightTypeface);

                    // Checking Not applicable marks the control, moves the bar to 0 and hides the
                    // value label; with the flag set, setSliderValue keeps the answer map empty at
                    // position 0. Unchecking clears the flag and shows the label again.
                    chkboxNotApplicable.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                AppState.getInstance().currentData.getControl_list().get(position).setNotApplicable(true);
                                seekbar.setProgress(0);
                                txtProgress.setVisibility(View.INVISIBLE);
                            } else {
                                AppState.getInstance().currentData.getControl_list().get(position).setNotApplicable(false);
                                txtProgress.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    // With n options the bar runs from 0 to n-1, so each position picks one
                    // option: five options labelled 1 to 5 give a max of 4, and position 2 means
                    // the text 3. With no options the bar keeps its default range.
                    if (AppState.getInstance().currentData.getControl_list().get(position).getOption_list().size() > 0) {
                        String startNumber = AppState.getInstance().currentData.getControl_list().get(position).getOption_list().get(0).get_O();
                        String endNumber = AppState.getInstance().currentData.getControl_list().get(position).getOption_list().get(AppState.getInstance().currentData.getControl_list().get(position).getOption_list().size() - 1).get_O();
                        txtStart.setText(startNumber);
                        txtEnd.setText(endNumber);

                        seekbar.setMax(AppState.getInstance().currentData.getControl_list().get(position).getOption_list().size() - 1);
                    }
                    list.setVisibility(View.GONE);
                    radiogroup.setVisibility(View.GONE);
                    seekbarSection.setVisibility(View.VISIBLE);

                    // Every progress change, from the user or from code, rewrites the answer
                    // through setSliderValue.
                    seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromUser) {

                            setSliderValue(position, progress, txtProgress, chkboxNotApplicable);
                        }
                    });

                    // One-time preselection: the saved index becomes the only answer and the label
                    // text, Not applicable is unchecked and cleared, and the show list is emptied.
                    // An index outside the option list throws, and the exception is logged.
                    if (AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().size() > 0) {
                        try {

                            if (AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0) {
                                String selectedText = AppState.getInstance().currentData.getControl_list().get(position).getOption_list().get(AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().get(0)).get_O();
                                AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().clear();
                                AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().get(0), selectedText);
                                txtProgress.setText(selectedText);
                                chkboxNotApplicable.setChecked(false);
                                AppState.getInstance().currentData.getControl_list().get(position).setNotApplicable(false);
                                AppState.getInstance().currentData.getControl_list().get(position).getSelected_Index_To_Show().clear();
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex, "getView", tag);
                        }
                    }
                    // Moves the bar to the stored answer's key, which setSliderValue stored as the
                    // bar position; if the bar actually moves, the listener calls setSliderValue,
                    // which rewrites the same entry.
                    if (AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().size() > 0) {
                        try {
                            int progress = Integer.parseInt((AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().keySet().toArray()[0].toString()));
                            seekbar.setProgress(progress);
                        } catch (NumberFormatException ex) {

                        }
                    }
                    // The box is checked only when the control is marked not applicable and holds
                    // no answer; clearAnswers sets that flag on every control, so a slider shows
                    // as not applicable after a reset.
                    if (AppState.getInstance().currentData.getControl_list().get(position).isNotApplicable() && AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().size() == 0) {
                        chkboxNotApplicable.setChecked(true);
                    } else {
                        chkboxNotApplicable.setChecked(false);
                    }

                    // At position 0 the label and answer are set explicitly, because a bar already
                    // at 0 reports no change; with Not applicable set this leaves the map empty
                    // but still shows the first option's text.
                    if (seekbar.getProgress() == 0) {
                        setSliderValue(position, 0, txtProgress, chkboxNotApplicable);
                    }
                } else if (type.equalsIgnoreCase("section")) {

                    // Section: the vertical connector images are hidden and the help text becomes
                    // the bordered body. Sections are skipped by validation and by
                    // buildResponseJson.
                    ImageView topVertical = (ImageView) convertView.findViewById(R.id.topVertical);
                    ImageView middleVertical = (ImageView) convertView.findViewById(R.id.middleVertical);
                    ImageView middleVerticalBack = (ImageView) convertView.findViewById(R.id.middleVerticalBack);
                    ImageView bottomVertical = (ImageView) convertView.findViewById(R.id.bottomVertical);
                    topVertical.setVisibility(View.GONE);
                    middleVertical.setVisibility(View.GONE);
                    middleVerticalBack.setVisibility(View.GONE);
                    bottomVertical.setVisibility(View.GONE);
                    helpText.setBackgroundResource(R.drawable.listborder_form_section);
                    int padding = AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 10);
                    helpText.setPadding(padding, padding, padding, padding);

                } else if (type.equalsIgnoreCase("grid")) {
                    // Grid: one inflated row per grid row, each with its own RadioGroup over the
                    // shared column options, with grey dividers between rows and between columns.
                    // The chosen column's text is stored on the row object as its answer.
                    list.setVisibility(View.VISIBLE);
                    radiogroup.setVisibility(View.GONE);

                    ArrayList<GridRowVO> rowList = AppState.getInstance().currentData.getControl_list().get(position).getRow();
                    for (int k = 0; k < rowList.size(); k++) {
                        if (k > 0) {
                            View v = new View(FormBuilderPagesActivity.this);
                            v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 1)));
                            v.setBackgroundColor(Color.parseColor("#DEDEDE"));

                            list.addView(v);
                        }
                        // Copied into a final local so that each listener records the answer on
                        // its own row.
                        final int tmpValOfK = k;
                        View gridRow = inflater.inflate(R.layout.form_builder_gridlayout, null);
                        TextView gridQuestion = (TextView) gridRow.findViewById(R.id.gridQuestion);
                        RadioGroup gridColumnRadiogroup = (RadioGroup) gridRow.findViewById(R.id.gridColumnRadiogroup);


                        GridRowVO objGridRowVo = rowList.get(k);
                        gridQuestion.setText(objGridRowVo.getValue());
                        gridQuestion.setTypeface(boldTypeface);
                        ArrayList<OptionsVO> columnList = AppState.getInstance().currentData.getControl_list().get(position).getOption_list();

                        for (int i = 0; i < columnList.size(); i++) {
                            if (i > 0) {
                                View v = new View(FormBuilderPagesActivity.this);
                                v.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 1)));
                                v.setBackgroundColor(Color.parseColor("#DEDEDE"));

                                gridColumnRadiogroup.addView(v);
                            }

                            final OptionsVO option = columnList.get(i);

                            final RadioButton button = new RadioButton(FormBuilderPagesActivity.this);

                            button.setTypeface(condensedLightTypeface);
                            button.setTextColor(Color.BLACK);
                            button.setTextSize(16);
                            button.setText(AppUtils.decodeUnicodeEscapes(option.get_O()));

                            RadioGroup.LayoutParams lpView = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            lpView.setMargins(AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 8), 0, 0, 0);
                            button.setLayoutParams(lpView);
                            button.setButtonDrawable(R.drawable.radio_button_selector_quiz);


                            // Stores the decoded button text, which is why the restore check below
                            // compares against the decoded option text.
                            button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        AppState.getInstance().currentData.getControl_list().get(position).getRow().get(tmpValOfK).setAnswer(buttonView.getText().toString());

                                    }
                                }
                            });
                            gridColumnRadiogroup.addView(button);

                            // The decoded option text is compared with the stored row answer.
                            if (objGridRowVo.getAnswer().equals(AppUtils.decodeUnicodeEscapes(option.get_O()))) {
                                gridColumnRadiogroup.check(button.getId());
                            }
                        }
                        list.addView(gridRow);
                    }

                } else if (type.equalsIgnoreCase("date")) {

                    // Date: a tappable TextView rather than an EditText, so the value changes only
                    // through the date picker; its text is the control's subAns.
                    radiogroup.setVisibility(View.GONE);
                    final TextView edit = new TextView(FormBuilderPagesActivity.this);
                    LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    edit.setLayoutParams(params1);


                    if (!AppState.getInstance().currentData.getControl_list().get(position).getPlace_holder().equals("") && !AppState.getInstance().currentData.getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null")) {
                        edit.setHint(Html.fromHtml("<small><i>" + AppState.getInstance().currentData.getControl_list().get(position).getPlace_holder() + "</i></small>"));
                    } else {
                        edit.setHint(Html.fromHtml("<small><i>Select date...</i></small>"));
                    }

                    edit.setHintTextColor(getResources().getColor(R.color.light_gray));
                    edit.setSingleLine(true);

                    edit.setBackgroundColor(Color.WHITE);
                    int padding = AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 10);
                    edit.setPadding(padding, padding, padding, padding);

                    // A new calendar holding the current time is created on each build; it feeds
                    // the default text and is handed to the picker.
                    final Calendar calendar = Calendar.getInstance();

                    // An empty subAns is filled with the current date and saved at once, so a date
                    // control has a value as soon as it is shown.
                    if (!AppState.getInstance().currentData.getControl_list().get(position).getSubAns().equals("")) {

                        edit.setText(AppState.getInstance().currentData.getControl_list().get(position).getSubAns());
                    } else {
                        //adding current date by default
                        try {

                            // Calendar months start at 0, hence the +1: month index 2 and day 5
                            // give 3-5- followed by the year and one trailing space.
                            edit.setText(new StringBuilder().append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DAY_OF_MONTH)).append("-").append(calendar.get(Calendar.YEAR)).append(" "));
                            AppState.getInstance().currentData.getControl_list().get(position).setSubAns(edit.getText().toString());

                        } catch (Exception ex) {

                        }
                    }

                    // 104 is the dialog id that onCreateDialog maps to a DatePickerDialog.
                    edit.setOnClickListener(new OnClickListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onClick(View v) {
                            showPicker(edit, calendar, position, 104);

                        }
                    });

                    list.addView(edit);

                } else if (type.equalsIgnoreCase("time")) {

                    // Time: the same pattern as date, with a 24-hour TimePickerDialog under dialog
                    // id 105 and the current time as the default.
                    radiogroup.setVisibility(View.GONE);
                    final TextView edit = new TextView(FormBuilderPagesActivity.this);
                    LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    edit.setLayoutParams(params1);


                    if (!AppState.getInstance().currentData.getControl_list().get(position).getPlace_holder().equals("") && !AppState.getInstance().currentData.getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null")) {
                        edit.setHint(Html.fromHtml("<small><i>" + AppState.getInstance().currentData.getControl_list().get(position).getPlace_holder() + "</i></small>"));
                    } else {
                        edit.setHint(Html.fromHtml("<small><i>Select time...</i></small>"));
                    }

                    edit.setHintTextColor(getResources().getColor(R.color.light_gray));
                    edit.setSingleLine(true);

                    edit.setBackgroundColor(Color.WHITE);
                    int padding = AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 10);
                    edit.setPadding(padding, padding, padding, padding);

                    final Calendar calendar = Calendar.getInstance();

                    if (!AppState.getInstance().currentData.getControl_list().get(position).getSubAns().equals("")) {

                        edit.setText(AppState.getInstance().currentData.getControl_list().get(position).getSubAns());
                    } else {
                        //adding current time by default
                        try {
                            // Hours and minutes are not zero-padded: five past nine is written as
                            // 9:5 followed by two spaces.
                            edit.setText(new StringBuilder().append(calendar.get(Calendar.HOUR_OF_DAY)).append(":").append(calendar.get(Calendar.MINUTE)).append("  "));
                            AppState.getInstance().currentData.getControl_list().get(position).setSubAns(edit.getText().toString());
                        } catch (Exception ex) {

                        }
                    }

                    edit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPicker(edit, calendar, position, 105);
                        }
                    });

                    list.addView(edit);

                } else {
                    // Unknown types hide the whole row, though the submit and reset buttons below
                    // are still wired.
                    convertView.setVisibility(View.GONE);
                }


                // Row-level submit button: the same validation and confirmation as the header
                // submit section.
                submitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isFormComplete()) {

                            showConfirmation(getResources().getString(R.string.submit_form_confirmation), submitRequestCode);
                        } else {
                            AppUtils.handleNotification(FormBuilderPagesActivity.this,
                                    getResources().getString(R.string.systemmessage),
                                    getResources().getString(R.string.all_fields_are_mandatory), 11, 0, false, "");
                        }
                    }
                });

                // Reset asks first; confirming runs clearAnswers, which empties every control and
                // saves the result.
                resetButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showConfirmation(getResources().getString(R.string.reset_form_confirmation), resetRequestCode);
                    }
                });


                // The incomplete-row tint; every other row gets the normal border.
                if (selectedPosition == position) {
                    topSection.setBackgroundColor(Color.parseColor("#fadede"));
                } else {
                    topSection.setBackgroundResource(R.drawable.listborder_form_section);
                }

            } catch (Exception ex) {

            }


            // If any step above throws, the row is left partly set up and is still returned.
            return convertView;
        }


    }

    /**
     * Background submission of the current form. doInBackground builds and sends the request;
     * onPostExecute, on the UI thread, hides the overlay, moves to the up-next content when asked,
     * then acts on the reply text.
     */
    final class SubmitTask extends AsyncTask<Object, Object, Object> {
        String requestJson = "";
        ProxyConnector client;
        Context context;
        String response;
        JSONObject formResponse;

        /**
         * The connector is created on the calling thread with the activity context.
         */
        public SubmitTask(Context context) {
            this.context = context;
            client = new ProxyConnector(context);
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... obj) {

            return submit();
        }

        /**
         * Request shape: {type: formSubmit, data: {uid, channelid, cid, form_response_bunch: [form
         * response]}}. Returns offline without sending when there is no connection, otherwise the
         * connector's reply; if any step throws, the response field is returned as it stood, null
         * when nothing was received.
         */
        private String submit() {
            try {

                JSONObject contentJson = new JSONObject();
                JSONObject param1 = new JSONObject();

                // User and channel ids are both looked up from the device id.
                contentJson.put("uid", DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this)));
                contentJson.put("channelid", DBManager.getInstance().getChannelId(AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this), FormBuilderPagesActivity.this));
                contentJson.put("cid", AppState.getInstance().currentData.getCid());

                JSONArray moduleForm_bunch_Array = new JSONArray();
                // Kept on the task so an offline result can append this same object to a request
                // already in the queue.
                formResponse = buildResponseJson();
                moduleForm_bunch_Array.put(formResponse);
                contentJson.put("form_response_bunch", moduleForm_bunch_Array);

                param1.put("data", contentJson);
                param1.put("type", "formSubmit");
                // The request text is kept as well; if it is still empty at result time, building
                // failed and nothing is queued.
                requestJson = param1.toString();
                AppUtils.logMessage("d", "Form Submit Json", requestJson.toString());
                // Offline is detected only after the request is built, so the request can still be
                // queued.
                if (!AppUtils.isOnline(context)) {
                    return "offline";
                } else {
                    response = client.sendRequest(requestJson, "ContentAccessed.aspx");
                }
            } catch (Exception ex) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The result is the string from submit: a server reply, offline, or null, and it is
            // also compared below against timedout.
            String s = (String) result;
            super.onPostExecute(s);
            try {

                // The overlay goes first, so the form is usable again whatever follows.
                overlaySubmittingSection.setVisibility(View.GONE);
                String pendingKey = AppState.getInstance().lastTitle;
                // resetRequested is true only when the submit came from the dialog's next button.
                // In that case lastTitle and the player prefs move to the up-next cid, and content
                // opens through previousData. The flag passed to openContent depends on whether
                // the up-next cid is already in the data table. This runs before the reply is
                // examined, whatever its outcome.
                if (resetRequested) {
                    try {

                        // The timer task compares lastTitle with currentData's cid on each tick,
                        // so after this switch it counts only when currentData carries the up-next
                        // cid.
                        AppState.getInstance().lastTitle = AppState.getInstance().currentData.getUpNextCid();
                        SharedPreferences prefs = getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                        AppUtils.savePlayerPrefs(FormBuilderPagesActivity.this, prefs, AppState.getInstance().currentData.getUpNextCid(), "", -1, null);
                        if (DBManager.getInstance().recordExists(AppState.getInstance().currentData.getUpNextCid(), "data", "_cid")) {

                            AppUtils.openContent(AppState.getInstance().previousData, -1, FormBuilderPagesActivity.this, false);
                        } else {
                            AppUtils.logMessage("d", "opening content of ", "else statement");
                            AppUtils.openContent(AppState.getInstance().previousData, -1, FormBuilderPagesActivity.this, true);
                        }


                        // Finishes this form if it is still the top activity after the next
                        // content was opened, except when previousData's type is text.
                        String topClassName = AppUtils.getTopActivityClassName(FormBuilderPagesActivity.this);

                        if (topClassName.equals(FormBuilderPagesActivity.this.getClass().getName()) && !AppState.getInstance().previousData.getType().equalsIgnoreCase("text")) {
                            FormBuilderPagesActivity.this.finish();
                        }

                    } catch (Exception ex) {
                        AppUtils.writeLog(9087, "Error in youMightBeInterestedSection click SurveyPagesNewActivity :" + ex.toString(), AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this), FormBuilderPagesActivity.this, ex);
                    }
                }
                // Any other reply is parsed as JSON; a reply with neither success nor resp leaves
                // the screen open with its answers.
                if (s != null && !s.equals("offline") && !s.equals("timedout")) {
                    JSONObject responseJson = new JSONObject(s);
                    // On success the answers are cleared and saved before the thank-you message,
                    // which uses the content's thank-you title and text, or the standard strings
                    // when they are empty or the text null.
                    if (responseJson.has("success")) {
                        clearAnswers();
                        String title = "";
                        String thankyoutext = "";

                        if (AppState.getInstance().currentData.getThankYouContentVo().getTitle().equals("") || AppState.getInstance().currentData.getThankYouContentVo().getTitle().equals("null")) {
                            title = getResources().getString(R.string.systemmessage);
                        } else {
                            title = AppState.getInstance().currentData.getThankYouContentVo().getTitle();
                            title = AppUtils.decodeUnicodeEscapes(title);
                        }

                        if (AppState.getInstance().currentData.getThankYouContentVo().getText().equals("") || AppState.getInstance().currentData.getThankYouContentVo().getText().equals("null")) {
                            thankyoutext = getResources().getString(R.string.thankyou_page_text);
                        } else {
                            thankyoutext = AppState.getInstance().currentData.getThankYouContentVo().getText();
                            thankyoutext = AppUtils.decodeUnicodeEscapes(thankyoutext);
                        }

                        AppUtils.handleNotification(context,
                                title,
                                thankyoutext, 11, 0, false, "");
                        finish();
                    } else if (responseJson.has("resp")) {
                        // A resp reply shows the submit_score_later message and closes the screen;
                        // onDestroy then clears the local answers.
                        AppUtils.handleNotification(context,
                                getResources().getString(R.string.systemmessage),
                                getResources().getString(R.string.submit_score_later), 11, 0, false, "");
                        finish();
                    }
                } else if (s.equals("offline")) {
                    // Offline with a built request: the request is queued before the message is
                    // shown.
                    if (!requestJson.equalsIgnoreCase("")) {
                        // Offline submissions are queued under lastTitle as it was before any
                        // up-next switch. If one is already
                        // pending, this form's response is appended to that entry's
                        // form_response_bunch and the record is rewritten, so several offline
                        // submits go out as one request. Only the first pending entry is merged
                        // into.
                        ArrayList<String> requestList = DBManager.getInstance().getPendingSubmissions(pendingKey, "ContentAccessed.aspx");
                        // First offline submit for this key: the full request is stored as it is.
                        if (requestList.size() == 0) {
                            DBManager.getInstance().insertPendingSubmission(pendingKey, "ContentAccessed.aspx", requestJson);
                        } else {
                            try {
                                // A queued request whose bunch already holds one form response
                                // gets this one appended, giving two, and the record is rewritten.
                                // A queued entry without data or form_response_bunch is left as it
                                // was.
                                JSONObject json = new JSONObject(requestList.get(0));
                                if (json.has("data")) {
                                    JSONObject dataJson = json.optJSONObject("data");
                                    if (dataJson.has("form_response_bunch")) {
                                        JSONArray formResponseBunch = dataJson.optJSONArray("form_response_bunch");
                                        if (formResponse != null) {
                                            formResponseBunch.put(formResponse);
                                        }
                                        dataJson.put("form_response_bunch", formResponseBunch);

                                        // saving new pending submission
                                        DBManager.getInstance().updatePendingSubmission(pendingKey, json.toString());
                                    }
                                }
                            } catch (Exception ignored) {
                                AppUtils.logException(ignored, "onPostExecute", tag);
                            }
                        }
                    }
                    // The user is told the answers will go next time and the screen closes;
                    // onDestroy then clears and saves the local answers, so the queued request
                    // holds the only copy.
                    AppUtils.handleNotification(context,
                            getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.answers_will_be_submitted_next_time), 11, 0, false, "");
                    finish();
                } else if (s.equals("timedout")) {
                    // A timeout keeps the screen open with its answers, so the user can submit
                    // again.
                    AppUtils.handleNotification(context,
                            getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                }
            } catch (Exception e) {
                AppUtils.logException(e, "onPostExecute", tag);
            }
        }
    }

    /**
     * Builds {"formbuilder_response":[{control_type, question, cid, ...}]} and skips section rows.
     * Textbox, textarea, date and time add "value" from subAns. Dropdown adds "value" with the first answer
     * text, or "" if there is none. Radio and checkbox add "selectedOption" as an array of answer
     * texts in the map's iteration order. Slider adds the same array, but leaves it empty while
     * not-applicable. Grid adds "grid_options" with one {row_header, option_selected} per row. If
     * building throws, the returned object has no formbuilder_response key.
     */
    private static JSONObject buildResponseJson() {
        JSONObject objFormbuilderResponse = new JSONObject();
        JSONArray formBuilderArray = new JSONArray();
        try {

            ArrayList<FormBuilderVO> tmpControlList = AppState.getInstance().currentData.getControl_list();
            for (int i = 0; i < tmpControlList.size(); i++) {
                // Section rows carry no answer and produce no entry.
                if (!tmpControlList.get(i).getType().equalsIgnoreCase("section")) {
                    JSONObject objToPut = new JSONObject();
                    objToPut.put("control_type", tmpControlList.get(i).getType());
                    objToPut.put("question", tmpControlList.get(i).getHeader());

                    objToPut.put("cid", tmpControlList.get(i).getCid());
                    if (tmpControlList.get(i).getType().equalsIgnoreCase("textbox") || tmpControlList.get(i).getType().equalsIgnoreCase("textarea")
                            || tmpControlList.get(i).getType().equalsIgnoreCase("date") || tmpControlList.get(i).getType().equalsIgnoreCase("time")) {
                        objToPut.put("value", tmpControlList.get(i).getSubAns());
                    } else if (tmpControlList.get(i).getType().equalsIgnoreCase("dropdown")) {
                        try {
                            if (tmpControlList.get(i).getAnswerMap().size() > 0) {
                                // Takes the first key in the map's iteration order; dropdown
                                // listeners keep at most one entry, so this is the chosen text.
                                objToPut.put("value", tmpControlList.get(i).getAnswerMap().get(tmpControlList.get(i).getAnswerMap().keySet().toArray()[0]));
                            } else {
                                objToPut.put("value", "");
                            }
                        } catch (Exception ee) {
                            objToPut.put("value", "");
                        }
                    } else if (tmpControlList.get(i).getType().equalsIgnoreCase("radio") || tmpControlList.get(i).getType().equalsIgnoreCase("checkbox")) {
                        JSONArray tmpOptionArray = new JSONArray();
                        for (int key : tmpControlList.get(i).getAnswerMap().keySet()) {
                            tmpOptionArray.put(tmpControlList.get(i).getAnswerMap().get(key));
                        }
                        objToPut.put("selectedOption", tmpOptionArray);
                    } else if (tmpControlList.get(i).getType().equalsIgnoreCase("slider")) {
                        JSONArray tmpOptionArray = new JSONArray();
                        for (int key : tmpControlList.get(i).getAnswerMap().keySet()) {
                            if (!tmpControlList.get(i).isNotApplicable()) {
                                tmpOptionArray.put(tmpControlList.get(i).getAnswerMap().get(key));
                            }
                        }
                        objToPut.put("selectedOption", tmpOptionArray);
                    } else if (tmpControlList.get(i).getType().equalsIgnoreCase("grid")) {
                        JSONArray tmpOptionArray = new JSONArray();
                        try {

                            ArrayList<GridRowVO> rowList = tmpControlList.get(i).getRow();
                            for (int j = 0; j < rowList.size(); j++) {
                                JSONObject objAnsJosn = new JSONObject();
                                objAnsJosn.put("row_header", rowList.get(j).getValue());
                                objAnsJosn.put("option_selected", rowList.get(j).getAnswer());
                                tmpOptionArray.put(objAnsJosn);
                            }

                        } catch (Exception ex) {
                            AppUtils.logException(ex, "putFormBuilderResponse", tag);
                        }
                        objToPut.put("grid_options", tmpOptionArray);
                    }
                    formBuilderArray.put(objToPut);
                }
            }

            objFormbuilderResponse.put("formbuilder_response", formBuilderArray);


        } catch (Exception ex) {

        }
        return objFormbuilderResponse;
    }

    /*
     * Checks that every required field is answered; scrolls to the first incomplete one otherwise.
     */
    private boolean isFormComplete() {
        try {


            // Walks the controls in list order and stops at the first failure, so only that row is
            // scrolled to and tinted. Date, time and attachment controls are not checked.
            ArrayList<FormBuilderVO> tmpControlList = AppState.getInstance().currentData.getControl_list();


            for (int i = 0; i < tmpControlList.size(); i++) {
                if (!tmpControlList.get(i).getType().equalsIgnoreCase("section")) {
                    // Text controls fail only when required and blank after trimming, so a value
                    // of spaces counts as empty.
                    if (tmpControlList.get(i).getType().equalsIgnoreCase("textbox") || tmpControlList.get(i).getType().equalsIgnoreCase("textarea")) {
                        if (tmpControlList.get(i).isRequired() && tmpControlList.get(i).getSubAns().trim().equals("")) {
                            takeUserToIncompleteQuestion(i);
                            return false;
                        }
                    } else if (tmpControlList.get(i).getType().equalsIgnoreCase("dropdown")) {
                        // A required dropdown fails with no answer, or with an answer whose text
                        // trims to empty.
                        if (tmpControlList.get(i).isRequired() && tmpControlList.get(i).getAnswerMap().size() == 0) {
                            takeUserToIncompleteQuestion(i);
                            return false;
                        } else if (tmpControlList.get(i).isRequired() && tmpControlList.get(i).getAnswerMap().size() > 0) {
                            for (int key : tmpControlList.get(i).getAnswerMap().keySet()) {
                                if (tmpControlList.get(i).getAnswerMap().get(key).trim().equalsIgnoreCase("")) {
                                    takeUserToIncompleteQuestion(i);
                                    return false;
                                }
                            }
                        }
                    } else if (tmpControlList.get(i).getType().equalsIgnoreCase("checkbox") || tmpControlList.get(i).getType().equalsIgnoreCase("radio")) {
                        // Checkbox and radio fail on any blank answer even when not required,
                        // which catches a checked Other option with an empty box; after that, a
                        // required one with no answer fails.
                        for (int key : tmpControlList.get(i).getAnswerMap().keySet()) {
                            if (tmpControlList.get(i).getAnswerMap().get(key).trim().equals("")) {
                                takeUserToIncompleteQuestion(i);
                                return false;
                            }
                        }
                        if (tmpControlList.get(i).isRequired() && tmpControlList.get(i).getAnswerMap().size() == 0) {
                            takeUserToIncompleteQuestion(i);
                            return false;
                        }
                    } else if (tmpControlList.get(i).getType().equalsIgnoreCase("slider")) {
                        // Slider answers are skipped while Not applicable is set, so a required
                        // slider passes when marked not applicable.
                        for (int key : tmpControlList.get(i).getAnswerMap().keySet()) {
                            if (!tmpControlList.get(i).isNotApplicable() && tmpControlList.get(i).getAnswerMap().get(key).trim().equals("")) {
                                takeUserToIncompleteQuestion(i);
                                return false;
                            }
                        }
                        if (!tmpControlList.get(i).isNotApplicable() && tmpControlList.get(i).isRequired() && tmpControlList.get(i).getAnswerMap().size() == 0) {
                            takeUserToIncompleteQuestion(i);
                            return false;
                        }
                    } else if (tmpControlList.get(i).getType().equalsIgnoreCase("grid")) {

                        // A required grid fails on the first row whose answer trims to empty;
                        // optional grids pass with blank rows.
                        ArrayList<GridRowVO> rowList = tmpControlList.get(i).getRow();
                        for (int j = 0; j < rowList.size(); j++) {
                            if (tmpControlList.get(i).isRequired() && rowList.get(j).getAnswer().trim().equals("")) {
                                takeUserToIncompleteQuestion(i);
                                return false;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

        }
        // Reached when nothing failed, and also when a check throws, since the exception is
        // swallowed.
        return true;
    }

    /**
     * Resets every control: answer map emptied, subAns blanked, Not applicable set, and each grid
     * row's answer blanked. It then stops the timer, zeroes the watched time, saves the emptied
     * state and refreshes the list. It is called on a reset confirmation, a successful submission
     * and onDestroy, and only the next onResume starts a new timer.
     */
    private void clearAnswers() {
        try {


            for (int i = 0; i < AppState.getInstance().currentData.getControl_list().size(); i++) {
                AppState.getInstance().currentData.getControl_list().get(i).getAnswerMap().clear();
                AppState.getInstance().currentData.getControl_list().get(i).setSubAns("");
                // Set on every type, not only sliders; in this class the flag is read only by the
                // slider display, validation and output.
                AppState.getInstance().currentData.getControl_list().get(i).setNotApplicable(true);
                if (AppState.getInstance().currentData.getControl_list().get(i).getRow().size() > 0) {
                    ArrayList<GridRowVO> rows = AppState.getInstance().currentData.getControl_list().get(i).getRow();
                    for (int j = 0; j < rows.size(); j++) {
                        rows.get(j).setAnswer("");
                    }
                    AppState.getInstance().currentData.getControl_list().get(i).setRow(rows);
                }
            }

            if (refreshTimer != null) {
                refreshTimer.cancel();
                watchedTime = 0;
            }

            // The running total is zeroed before saving, so the stored content starts its watched
            // time again.
            AppState.getInstance().currentData.setSlideWatchedTime(0);
            saveProgress();

            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception ex) {
            AppUtils.logException(ex, "clearAnswerList", tag);
        }
    }

    /**
     * Tints the row at position as incomplete and scrolls to it. Returns quietly when the list has
     * no adapter or one of another type.
     */
    private void takeUserToIncompleteQuestion(final int position) {

        final FormPagesAdapter adapter;
        try {
            if (listView.getAdapter() == null) {
                return;
            }
            adapter = (FormPagesAdapter) listView.getAdapter();
        } catch (Exception ex) {
            AppUtils.logException(ex, "takeUserToIncompleteQuestion", tag);
            return;
        }
        try {
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
            listView.setSmoothScrollbarEnabled(true);
            // Places the row's top 60 dp below the list top.
            listView.setSelectionFromTop(position, AppUtils.scaleByDensity(FormBuilderPagesActivity.this, 60));

        } catch (Exception ex) {

        }
    }


    /**
     * Rewrites a slider's answer for bar position progress, an index into the option list: options
     * A, B and C at position 2 give {2: C}. With Not applicable set, position 0 leaves the map
     * empty, while a position above 0 unchecks the box (its listener clears the flag and shows the
     * label) and then stores the option. The label shows the option text at progress; an
     * out-of-range position throws, is logged, and leaves the map empty.
     */
    public static void setSliderValue(int position, int progress, TextView txtProgress, CheckBox chkboxNotApplicable) {
        try {
            //clearing selected answer
            AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().clear();


            if (!AppState.getInstance().currentData.getControl_list().get(position).isNotApplicable()) {
                AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(progress, AppState.getInstance().currentData.getControl_list().get(position).getOption_list().get(progress).get_O());
            } else {
                if (progress > 0) {
                    chkboxNotApplicable.setChecked(false);
                    AppState.getInstance().currentData.getControl_list().get(position).getAnswerMap().put(progress, AppState.getInstance().currentData.getControl_list().get(position).getOption_list().get(progress).get_O());
                }
            }
            txtProgress.setText(AppState.getInstance().currentData.getControl_list().get(position).getOption_list().get(progress).get_O());

        } catch (Exception ex) {
            AppUtils.logException(ex, "setSliderValue", tag);
        }
    }


    /**
     * Stores the target view, calendar and row for the picker listeners, then shows the
     * activity-managed dialog for requestId: 104 for the date picker, 105 for the time picker.
     */
    public final void showPicker(TextView textView, Calendar thisCalendar, int position, int requestId) {
        dateDisplayView = textView;
        pickedDate = thisCalendar;
        pickerPosition = position;
        // Managed dialogs are built by onCreateDialog only on the first request for an id and
        // reused afterwards, so a picker's starting value comes from the calendar passed the first
        // time; the fields set above still route each result to the row that was tapped.
        showDialog(requestId);

    }

    /**
     * Builds the picker for id 104 or 105, starting from pickedDate when set or from the current
     * time otherwise; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog returnedDialog = null;
        switch (id) {

            case 104:
                if (pickedDate != null) {
                    returnedDialog = new DatePickerDialog(this,
                            dateSetListener, pickedDate.get(Calendar.YEAR),
                            pickedDate.get(Calendar.MONTH), pickedDate
                            .get(Calendar.DAY_OF_MONTH)

                    );
                } else {
                    Calendar calender = Calendar.getInstance();
                    returnedDialog = new DatePickerDialog(this,
                            dateSetListener, calender.get(Calendar.YEAR),
                            calender.get(Calendar.MONTH), calender
                            .get(Calendar.DAY_OF_MONTH)

                    );
                }

                break;
            case 105:
                if (pickedDate != null) {
                    returnedDialog = new TimePickerDialog(this, timeSetListener, pickedDate.get(Calendar.HOUR_OF_DAY), pickedDate.get(Calendar.MINUTE), true);
                } else {
                    Calendar calender = Calendar.getInstance();
                    returnedDialog = new TimePickerDialog(this, timeSetListener, calender.get(Calendar.HOUR_OF_DAY), calender.get(Calendar.MINUTE), true);
                }


                break;


        }

        return returnedDialog;
    }

    /**
     * Writes the picked date into the calendar handed over, shows it as month-day-year with a
     * 1-based month and a trailing space, and stores that text as the row's subAns.
     */
    private OnDateSetListener dateSetListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            try {
                pickedDate.set(Calendar.YEAR, year);
                pickedDate.set(Calendar.MONTH, monthOfYear);
                pickedDate.set(Calendar.DATE, dayOfMonth);
                try {
                    // The same text format as the default date written by getView, so stored
                    // values look alike whichever way they were set.
                    dateDisplayView.setText(new StringBuilder().append(pickedDate.get(Calendar.MONTH) + 1).append("-").append(pickedDate.get(Calendar.DAY_OF_MONTH)).append("-").append(pickedDate.get(Calendar.YEAR)).append(" "));
                    AppState.getInstance().currentData.getControl_list().get(pickerPosition).setSubAns(dateDisplayView.getText().toString());
                } catch (Exception ex) {

                }

                // Both are nulled after use; a callback arriving while they are null throws inside
                // the outer try and is logged.
                dateDisplayView = null;
                pickedDate = null;
            } catch (Exception ex) {
                AppUtils.logException(ex, "onDateSet", tag);
            }
        }
    };

    /**
     * Time counterpart: the hour and minute go into the calendar, the text is hour:minute with two
     * trailing spaces, and it becomes the row's subAns.
     */
    private OnTimeSetListener timeSetListener = new OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            try {
                pickedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                pickedDate.set(Calendar.MINUTE, minute);
                try {
                    dateDisplayView.setText(new StringBuilder().append(pickedDate.get(Calendar.HOUR_OF_DAY)).append(":").append(pickedDate.get(Calendar.MINUTE)).append("  "));
                    AppState.getInstance().currentData.getControl_list().get(pickerPosition).setSubAns(dateDisplayView.getText().toString());
                } catch (Exception ex) {

                }

                dateDisplayView = null;
                pickedDate = null;
            } catch (Exception ex) {
                AppUtils.logException(ex, "onTimeSet", tag);
            }
        }
    };


    /**
     * Touch listener on the list that slides the top bar out when the finger moves up and back in
     * when it moves down, once the content is judged taller than the list. It only observes:
     * onTouch returns false, so the ListView keeps handling the touch.
     */
    public final class ScrollGestureListener extends SimpleOnGestureListener implements OnTouchListener {

        /**
         * previousY is -1 until the first move after a lift; lastY is the latest raw Y in screen
         * pixels.
         */
        float previousY = -1, lastY;
        boolean canScroll;

        boolean enabled;
        GestureDetector gestureDetector;
        Context context;

        public ScrollGestureListener(Context context) {
            GestureDetector gDetector = new GestureDetector(context, this);
            this.context = context;
            gestureDetector = gDetector;
            enabled = true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            AppUtils.logMessage("d", "on scroll", "gesture detector");
            return false;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    break;
                // Lifting the finger resets the reference, so the next gesture starts with no
                // direction.
                case MotionEvent.ACTION_UP:
                    previousY = -1;
                    break;

                case MotionEvent.ACTION_MOVE:

                    try {

                        ListAdapter adapter = listView.getAdapter();
                        if (adapter != null) {

                            // Estimates the content height as the list's unconstrained measured
                            // height times the row count, plus one divider per row, and compares
                            // it with the list's real height; 300 px, 10 rows and 2 px dividers
                            // give 3020 px, which counts as scrollable on an 1800 px list.
                            listView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                            if (listView.getMeasuredHeight() * adapter.getCount() + adapter.getCount() * listView.getDividerHeight() > listView.getHeight()) {
                                canScroll = true;
                            } else {
                                canScroll = false;
                            }
                            lastY = event.getRawY();

                            // The first move after a lift only records its position.
                            if ((previousY != -1) && canScroll == true) {
                                // Moves of 3 px or less either way are ignored: going from 500 to
                                // 495 means the finger went up 5 px and the bar hides, while 500
                                // to 502 changes nothing.
                                if (previousY > (lastY + 3)) {
                                    if (topBarSection.getVisibility() != View.GONE) {

                                        topBarSection.setVisibility(View.GONE);
                                        topBarSection.setAnimation(AnimationUtils.loadAnimation(FormBuilderPagesActivity.this, R.anim.slide_bottom_to_top));
                                    }
                                } else if (((previousY + 3) < lastY)) {


                                    if (topBarSection.getVisibility() != View.VISIBLE) {
                                        topBarSection.setVisibility(View.VISIBLE);
                                        topBarSection.setAnimation(AnimationUtils.loadAnimation(FormBuilderPagesActivity.this, R.anim.slide_top_to_bottom));
                                    }
                                }
                            }
                            // Every move, even one that was ignored, becomes the reference for the
                            // next.
                            previousY = lastY;
                        } else {
                            previousY = lastY;
                        }
                    } catch (Exception ex) {
                        previousY = lastY;

                    }
                    break;
            }


            return false;
        }


    }

    /**
     * Finishes this screen when the app broadcasts finish_all_activities_close_app; other actions
     * are ignored, and errors are logged.
     */
    final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("finish_all_activities_close_app")) {
                    FormBuilderPagesActivity.this.finish();
                }
            } catch (Exception ex) {
                AppUtils.logException(ex, "onReceive", tag);
            }
        }
    }
}
