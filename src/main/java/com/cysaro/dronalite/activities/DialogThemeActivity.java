/*
 * Shows a modal message dialog whose text, buttons and click actions are chosen by the integer
 * "type" extra of the launching intent, together with its title, description, cid and id extras.
 * onCreate reads those extras and inflates the shared dialog layout. It then shows one of three
 * button rows (a single OK row, a yes/no pair, or a three-button row for download control) and
 * wires each control to close the dialog, open another screen through openTargetScreen, or send a
 * local broadcast. The dialogType and userDismissed fields carry that choice into onDestroy, which
 * sends a further broadcast or a deletion request for some types. While the dialog is resumed, a
 * FinishReceiver closes it when the app-wide close broadcast arrives.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelez.R;

import java.io.File;

import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import com.liulishuo.filedownloader.FileDownloader;
import unnamed.DBManager;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import unnamed.ProxyConnector;

/**
 * Back presses are swallowed and outside touches do not close the window, so the dialog ends only
 * through its buttons, its close section, the finish broadcast or a screen it opens.
 */
public class DialogThemeActivity extends AbstractAppPauseActivity implements
        View.OnClickListener {
    private static final String TAG = DialogThemeActivity.class
            .getSimpleName();
    /**
     * Height of the default display in pixels, read again by each bar-height helper and used to
     * scale the bars.
     */
    int screenHeight;
    /**
     * Opened in onResume for every type except 20 and passed to the pause-resume restore helper.
     */
    SharedPreferences pauseResumePrefs;
    /**
     * Filled only for types 284 and 286 from the shared upgrade info; the yes section opens it in
     * a browser.
     */
    private String upgradeLink = "";
    private LinearLayout twoButtonLayout, threeButtonLayout;
    private RelativeLayout noSection, okButtonLayout, commentsLayout, closeSection, topBar;
    private RelativeLayout yesButtonSection;
    /**
     * Stays -1 when the intent has no extras; when extras exist without "type", getInt yields 0.
     * Neither value matches a listed branch, so only the description is shown.
     */
    private int dialogType = -1;
    /**
     * Taken from the "id" extra; showDownloadMessage uses it to choose between the storage
     * messages and the generic download error.
     */
    private int itemId;
    /**
     * Looked up by cid in onCreate and replaced by the lookups for types 10, 12, 13, 14, 22 and
     * 23; when non-null, openTargetScreen passes its cid to the opened screen.
     */
    private DataVO content;
    /**
     * Becomes an empty string when extras exist but "cid" is absent; it keys the download-task
     * lookups of the pause and delete buttons.
     */
    private String contentId;
    private ProxyConnector pauseHelper;
    private Typeface typeface;
    private Button startButton, submitButton, cancelButton;
    /**
     * Created in onCreate, registered in onResume and unregistered in onDestroy.
     */
    private FinishReceiver finishReceiver;
    /**
     * Set true by the no section and the close section and false by the yes section; handleDelete
     * reads it to choose between the delete and no-delete broadcasts.
     */
    private boolean userDismissed = false;

    /**
     * Picks the target screen from dialogType: settings with the splash flag for type 25, or for
     * type 16 while offline; the newer settings screen for 179; a web view of the support URL for
     * 180; the quiz pages with answers shown for 27; the list screen otherwise. For example, type
     * 16 while online falls through to the list screen. CLEAR_TOP with SINGLE_TOP brings an
     * existing instance of the target forward instead of stacking a new one. Any failure is
     * swallowed, leaving the dialog open.
     */
    private void openTargetScreen(boolean showSettings) {
        try {
            Intent contentAct;
            if ((AppState.getInstance().isOffline && dialogType == 16) || dialogType == 25) {
                contentAct = new Intent(
                        DialogThemeActivity.this,
                        SettingsActivity.class);
                contentAct.putExtra("splashscreen", true);
            } else if (dialogType == 179) {
                contentAct = new Intent(
                        DialogThemeActivity.this,
                        SettingsActivity_New.class);
            } else if (dialogType == 180) {
                contentAct = new Intent(
                        DialogThemeActivity.this,
                        ActionButtonWebview.class);
                contentAct.putExtra("url", AppState.getInstance().metaInfo.getApplicationVO().getSupport_url());
                contentAct.putExtra("title",
                        getResources().getString(R.string.support));
            } else if (dialogType == 27) {
                contentAct = new Intent(
                        DialogThemeActivity.this,
                        QuizPagesActivity.class);
                contentAct.putExtra("show_ans", true);
            } else {
                contentAct = new Intent(
                        DialogThemeActivity.this,
                        ListActivity.class);
            }

            contentAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // With an item known, its cid goes to the target and the shared user name and playing
            // flag are updated; showSettings is sent only when no item is known.
            if (content != null) {
                contentAct.putExtra("activitytolaunch",
                        content.getCid());
                AppState.getInstance().userName = "";
                AppState.getInstance().isPlaying = true;
            } else {
                contentAct.putExtra("settings", showSettings);
            }
            // Only type 180 finishes here. Other callers close the dialog themselves after this
            // returns, as the yes handler's final finish and the type 27 no handler do.
            if (dialogType == 180) {
                startActivity(contentAct);
                finish();
            } else {
                startActivity(contentAct);
            }
        } catch (final Exception e) {
            // Launch failures are ignored; the dialog simply stays as it is.
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            // Outside touches must not dismiss the dialog; it may only end through its own
            // controls.
            setFinishOnTouchOutside(false);
            super.onCreate(savedInstanceState);
            pauseHelper = new ProxyConnector(this);
            finishReceiver = new FinishReceiver();
            // Shared meta info must already be loaded, because appData is dereferenced just below.
            // An exception here jumps to the outer catch before setContentView runs.
            AppVO appData = AppState.getInstance().metaInfo
                    .getApplicationVO();
            // Phones are locked to portrait; tablets may rotate and rely on onConfigurationChanged
            // to resize the bars.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays when the app
            // configuration disables screenshots.
            if (appData.getScreenshot_disabled()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
            String value = "";
            String title = "";
            // Without extras, title and value stay empty strings, dialogType stays -1 and
            // contentId stays null.
            if (getIntent().getExtras() != null) {
                title = getIntent().getExtras().getString("title");
                value = getIntent().getExtras().getString("description");
                contentId = getIntent().getExtras().getString("cid");
                if (contentId == null) {
                    contentId = "";
                } else {
                    // A non-null cid is looked up at once, so content is available to
                    // openTargetScreen and the download buttons.
                    content = DBManager.getInstance().getData(contentId);
                }
                dialogType = getIntent().getExtras().getInt("type");
                itemId = getIntent().getExtras().getInt("id");
                AppUtils.logMessage("e", "Description:", value);
            }
            typeface = Typeface.createFromAsset(getAssets(),
                    "roboto_light.ttf");
            value = AppUtils.decodeUnicodeEscapes(value);
            // Captured as a final copy so the yes handler can send it as "channame" for type 21.
            final String channelName = value;
            setContentView(R.layout.dialog);
            final Button yesBtn = (Button) findViewById(R.id.yes);
            final Button noBtn = (Button) findViewById(R.id.no);
            final Button okBtn = (Button) findViewById(R.id.ok);
            startButton = (Button) findViewById(R.id.startNewContent);
            submitButton = (Button) findViewById(R.id.btnSubmit);
            cancelButton = (Button) findViewById(R.id.btnCancel);
            startButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            // Non-clickable buttons do not consume taps, so touches reach their enclosing
            // sections, whose listeners are set below.
            yesBtn.setClickable(false);
            noBtn.setClickable(false);
            okBtn.setClickable(false);
            final TextView titleField = (TextView) findViewById(org.xwalk.core.R.id.title);
            final TextView description = (TextView) findViewById(R.id.description);
            commentsLayout = (RelativeLayout) findViewById(R.id.commentsLayout);
            topBar = (RelativeLayout) findViewById(R.id.topBar);
            closeSection = (RelativeLayout) findViewById(R.id.closeSection);
            noSection = (RelativeLayout) findViewById(R.id.noSection);
            yesButtonSection = (RelativeLayout) findViewById(R.id.yesButtonSection);
            okButtonLayout = (RelativeLayout) findViewById(R.id.okbtnlayout);
            twoButtonLayout = (LinearLayout) findViewById(R.id.twobtnlayout);
            threeButtonLayout = (LinearLayout) findViewById(R.id.threeBtnlayout);
            // Bars are sized from the screen height: phones always get the 8% bars, while tablets
            // get 4% in portrait and 8% in landscape.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setLargeBarHeights();
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setSmallBarHeights();
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setLargeBarHeights();
                }
            }
            titleField.setText(title);
            description.setTypeface(typeface);
            final TextView messag = (TextView) findViewById(R.id.message);
            messag.setTypeface(typeface);
            yesBtn.setTypeface(typeface);
            noBtn.setTypeface(typeface);
            okBtn.setTypeface(typeface);
            titleField.setTypeface(typeface);
            okButtonLayout.setBackgroundResource(R.drawable.button_pressed);
            yesButtonSection.setBackgroundResource(R.drawable.button_pressed);
            noSection.setBackgroundResource(R.drawable.button_pressed);
            closeSection.setBackgroundResource(R.drawable.button_pressed);

            // Close-section taps go to onClick, which applies the per-type close broadcasts.
            closeSection.setOnClickListener(this);
            // The no section is hidden and the yes section gets weight 10, so it fills the button
            // row alone.
            if (dialogType == -1000) {
                yesBtn.setText(getResources().getString(R.string.recommok));
                description.setText(value);
                titleField.setText(title);
                noSection.setVisibility(View.GONE);
                final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                yesButtonSection.setLayoutParams(param);
                yesButtonSection.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else if (dialogType == 284
                    || dialogType == 286) {

                // Types 284 and 286 take their text from the shared upgrade info instead of the
                // description extra. 284 offers a decline button, while 286 offers exiting the
                // app.
                upgradeLink = AppState.getInstance().upgradeInfo
                        .getUpgrade_link();
                AppState.getInstance().upgradeInfo
                        .getUpgrade_version();
                String upgrade_message = AppState.getInstance().upgradeInfo
                        .getUpgrade_message();
                upgrade_message = AppUtils.decodeUnicodeEscapes(upgrade_message);
                description.setText(upgrade_message);
                yesBtn.setText(getResources().getString(R.string.Install));
                if (dialogType == 284)
                    noBtn.setText(getResources().getString(R.string.no_thanks));
                else
                    noBtn.setText(getResources().getString(R.string.exit_app));
            } else if (dialogType == 5) {
                yesBtn.setText(getResources().getString(R.string.yes));
                noBtn.setText(getResources().getString(R.string.no_thanks));
                description.setText(value);
            } else if (dialogType == 25) {
                yesBtn.setText(getResources().getString(R.string.gotosettings));
                noBtn.setText(getResources().getString(R.string.ignore));
                description.setText(value);
            } else if (dialogType == 179) {
                yesBtn.setText(getResources().getString(R.string.gotosettings));
                noBtn.setText(getResources().getString(R.string.ignore));
                description.setText(value);
            } else if (dialogType == 180) {
                yesBtn.setText(getResources().getString(R.string.recommok));
                noBtn.setText(getResources().getString(R.string.review_devices));
                description.setText(value);
            } else if (dialogType == 6) {
                yesBtn.setText(getResources().getString(R.string.subscribe));
                noBtn.setText(getResources().getString(R.string.no_thanks));
                description.setText(value);
            } else if (dialogType == 1
                    || dialogType == 11
                    || dialogType == 17
                    || dialogType == 175
                    || dialogType == 9006
                    || dialogType == 285
                    || dialogType == 282
                    || dialogType == 9
                    || dialogType == 19
                    || dialogType == 20
                    || dialogType == 26
                    || dialogType == 178
                    || dialogType == 18) {
                // For types 11, 1 and 20, a title equal to the system-message string is replaced
                // by the info title.
                if ((dialogType == 11 || dialogType == 1 || dialogType == 20)
                        && title.equals(getResources().getString(
                        R.string.systemmessage))) {
                    titleField.setText(getResources().getString(
                            R.string.msgbox_title_Info));
                }
                // All types in this group show only the single OK row, whose handler finishes and
                // sends the broadcast for 20, 26 or 18.
                okButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.GONE);
                description.setText(value);

            } else if (dialogType == 27) {
                okButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.VISIBLE);
                threeButtonLayout.setVisibility(View.GONE);
                yesBtn.setText(R.string.ok);
                noBtn.setText(R.string.show_answers);
                description.setText(value);
            } else if (dialogType == 14) {
                // Any failure in this block, including a non-numeric description, drops to the
                // catch, which shows the raw text. Every path ends with this dialog in the shared
                // pending list.
                try {
                    Integer.parseInt(value);
                    content = AppUtils.findDataByCid(value, true);
                    String itemTitle = AppUtils.decodeUnicodeEscapes(content.getTitle());
                    if (content != null) {
                        description.setText(getResources().getString(
                                R.string.remindermessage)
                                + " "
                                + itemTitle
                                + " "
                                + getResources().getString(R.string.author)
                                + ":" + content.getSpeaker());
                        AppState.getInstance().pendingDialogs.add(this);
                    }
                } catch (final Exception e) {
                    description.setText(value);
                    AppState.getInstance().pendingDialogs.add(this);
                }
            } else if (dialogType == 15) {
                okButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.GONE);
                description.setText(value);
            } else if (dialogType == 12
                    || dialogType == 22) {

                // Type 22 switches to the single OK row, while 12 keeps the layout's default row;
                // both fill the text through showDownloadMessage.
                if (dialogType == 22) {
                    okButtonLayout.setVisibility(View.VISIBLE);
                    twoButtonLayout.setVisibility(View.GONE);
                    threeButtonLayout.setVisibility(View.GONE);
                }
                showDownloadMessage(value, title, description);
            } else if (dialogType == 13
                    || dialogType == 23) {
                // Type 23 switches to the single OK row, while 13 keeps the default row.
                if (dialogType == 23) {
                    okButtonLayout.setVisibility(View.VISIBLE);
                    twoButtonLayout.setVisibility(View.GONE);
                    threeButtonLayout.setVisibility(View.GONE);
                }

                showDownloadMessage(value, title, description);
            } else if (dialogType == 177) {
                // Type 177's deletion request is sent from onDestroy through handleDelete, based
                // on which button closed the dialog.
                yesBtn.setText(getResources().getString(R.string.yes));
                noBtn.setText(getResources().getString(R.string.no));
                description.setText(value);
            }else if (dialogType == 181) {
                // The three-button row with cancel hidden: start pauses the download and submit
                // deletes it, both handled in onClick.
                okButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.VISIBLE);
                startButton.setText(getResources().getString(R.string.pause));
                submitButton.setText(getResources().getString(R.string.delete));
                cancelButton.setVisibility(View.GONE);
                description.setText(value);
            }else if (dialogType == 182) {
                // Same row as type 181, but the start button resumes the download instead.
                okButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.GONE);
                threeButtonLayout.setVisibility(View.VISIBLE);
                startButton.setText(getResources().getString(R.string.resume));
                submitButton.setText(getResources().getString(R.string.delete));
                cancelButton.setVisibility(View.GONE);
                description.setText(value);
            }else if (dialogType == 118) {
                yesBtn.setText(getResources().getString(
                        R.string.recommok));
                description.setText(value);
                titleField.setText(title);
                noSection.setVisibility(View.GONE);
                final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                yesButtonSection.setLayoutParams(param);
                // Setting a listener makes the button clickable again, so taps land on the button
                // itself; performClick forwards them to the yes section's listener.
                yesBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Log.e("hfkh", "hjfkhgf");
                        yesButtonSection.performClick();
                    }
                });
            } else if (dialogType == 10) {
                // For type 10 the description carries a cid; with no matching item, the message
                // views keep their layout defaults.
                content = AppUtils.findDataByCid(value, true);
                if (content != null) {
                    String recommender = "";
                    String tmpStr = getResources().getString(R.string.open_content);
                    if (recommender.length() > 0) {

                        messag.setText(AppUtils.decodeUnicodeEscapes(recommender + " "
                                + getResources().getString(R.string.recommends_you)
                                + " \"" + content.getTitle() + "\" \n" + tmpStr));
                        description.setVisibility(View.GONE);
                    } else {
                        messag.setText(tmpStr);
                        String itemTitle = AppUtils.decodeUnicodeEscapes(content.getTitle());
                        description.setText(itemTitle);
                        description.setVisibility(View.VISIBLE);
                    }
                    messag.setVisibility(View.VISIBLE);
                }
                // Type 10 dialogs are recorded in the shared dismissed list whether or not an item
                // was found.
                AppState.getInstance().dismissedDialogs.add(this);
            } else if (dialogType == 16) {
                yesBtn.setText(getResources().getString(R.string.edit));
                description.setText(value);

            } else {
                description.setText(value);
            }
            // finish only schedules closing, so the broadcasts after it still go out for types 20,
            // 26 and 18.
            okButtonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    if (dialogType == 20) {
                        AppUtils.sendLocalBroadcast(
                                "finish_splash",
                                DialogThemeActivity.this, null);
                    } else if (dialogType == 26) {
                        AppUtils.sendLocalBroadcast(
                                "switch_login_activity",
                                DialogThemeActivity.this, null);
                    } else if (dialogType == 18) {
                        AppUtils.sendLocalBroadcast(
                                "finish_all_activities_close_app",
                                DialogThemeActivity.this, null);
                    }

                }
            });

            // Yes clears userDismissed, so a type 177 dialog requests deletion in onDestroy. Every
            // type except 286 finishes at the end; 286 stays open after sending the user to the
            // upgrade link.
            yesButtonSection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    userDismissed = false;
                    if (dialogType == 10
                            || dialogType == 12
                            || dialogType == 13
                            || dialogType == 14) {
                        openTargetScreen(false);
                    } else if (dialogType == 284) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(upgradeLink));
                        startActivity(browserIntent);
                        // Both upgrade types log under code 284 with the link and the device id.
                        AppUtils.writeLog(284, "URL " + upgradeLink,
                                AppState.getInstance().getDeviceId(DialogThemeActivity.this),
                                DialogThemeActivity.this, null);
                    } else if (dialogType == 286) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(upgradeLink));
                        startActivity(browserIntent);
                        AppUtils.writeLog(284, "URL " + upgradeLink,
                                AppState.getInstance().getDeviceId(DialogThemeActivity.this),
                                DialogThemeActivity.this, null);
                    } else if (dialogType == 16) {
                        // Settings open only while no forced upgrade is pending. The dialog still
                        // finishes below either way.
                        if (!AppState.getInstance().isAudioOn) {
                            openTargetScreen(true);
                        }
                    } else if (dialogType == 25) {
                        // Types 25 and 179 use the same guard as type 16 before opening their
                        // settings screen.
                        if (!AppState.getInstance().isAudioOn) {
                            openTargetScreen(true);
                        }
                    } else if (dialogType == 179) {
                        if (!AppState.getInstance().isAudioOn) {
                            openTargetScreen(true);
                        }
                    }
                    else if (dialogType == 180) {
                        finish();
                    }
                    else if (dialogType == 21) {
                        // The decoded description captured in onCreate is broadcast so a receiver
                        // can act on that channel name.
                        Bundle b = new Bundle();
                        b.putString("channame", channelName);
                        AppUtils.sendLocalBroadcast(
                                "action_invalid_channel",
                                DialogThemeActivity.this, b);
                    } else if (dialogType == 5) {
                        // Copies the internal dhq folder onto the same name under external
                        // storage, but only when that external folder already exists and the two
                        // paths differ. When it is absent, a system notification reports the card
                        // as removed instead.
                        final java.io.File myDir = getFilesDir();
                        final java.io.File folder = new java.io.File(myDir,
                                "/dhq");
                        final java.io.File dst = new java.io.File(
                                AppConfig.externalStoragePath + "/dhq");
                        if (dst.exists()) {
                            try {
                                if (!folder.getAbsolutePath()
                                        .equalsIgnoreCase(
                                                dst.getAbsolutePath())) {
                                    AppUtils.copyFileOrDirectory(folder, dst);
                                }
                            } catch (final Exception e) {
                                AppUtils.logException(e, "", "");
                            }
                        } else {
                            AppUtils.handleNotification(
                                    DialogThemeActivity.this,
                                    getResources().getString(R.string.systemmessage),
                                    getResources().getString(R.string.sdcard_removed),
                                    9006, 0,
                                    false, "");
                        }
                    }
                    if (dialogType != 286) {
                        finish();
                    }
                }
            });
            // No sets userDismissed, so type 177 sends the no-delete broadcast. Type 180 opens the
            // support web view, which finishes the dialog itself; 27 opens the quiz answers; 286
            // closes the whole app by broadcast; 10 asks for a view refresh before closing.
            noSection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    userDismissed = true;
                    if (dialogType == 180) {
                        openTargetScreen(true);
                    }
                    else if (dialogType == 27) {
                        openTargetScreen(false);
                        finish();
                    } else if (dialogType != 286) {
                        if (dialogType == 10) {
                            AppUtils.sendLocalBroadcast(
                                    "refresh_view",
                                    DialogThemeActivity.this, null);
                        }
                        finish();
                    } else {
                        AppUtils.sendLocalBroadcast(
                                "finish_all_activities_close_app",
                                DialogThemeActivity.this, null);
                        finish();
                    }
                }
            });
        } catch (final Exception e) {
            // Setup failures are only logged; the dialog stays with whatever views and listeners
            // were set before the failure.
            AppUtils.logException(e, "onCreate",
                    DialogThemeActivity.TAG);
        }
    }

    /**
     * Sets the top bar height, the close section width and the OK and two-button row heights to 4%
     * of the display height; the three-button row keeps its layout size. For example, a 1920-pixel
     * display gives (int) 76.8 = 76 pixels, making the close section square with the bar.
     */
    private void setSmallBarHeights() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        topBar.getLayoutParams().height = (int) (screenHeight * 0.04);
        closeSection.getLayoutParams().width = (int) (screenHeight * 0.04);
        okButtonLayout.getLayoutParams().height = (int) (screenHeight * 0.04);
        twoButtonLayout.getLayoutParams().height = (int) (screenHeight * 0.04);
    }

    /**
     * Same as the small variant at 8%: a 1920-pixel display gives (int) 153.6 = 153 pixels.
     */
    private void setLargeBarHeights() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        topBar.getLayoutParams().height = (int) (screenHeight * 0.08);
        closeSection.getLayoutParams().width = (int) (screenHeight * 0.08);
        okButtonLayout.getLayoutParams().height = (int) (screenHeight * 0.08);
        twoButtonLayout.getLayoutParams().height = (int) (screenHeight * 0.08);
    }

    /**
     * Resizes the bars for the new orientation, with portrait getting the 4% bars and landscape
     * the 8% bars; other orientation values leave them unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setSmallBarHeights();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLargeBarHeights();
        }
    }

    /**
     * Treats the description text as a cid and builds the message from the matching item. A title
     * containing "Complete" gives the success text with media kind, title and author; otherwise
     * itemId selects a storage message or the generic error. Types other than v, audio and pdf
     * leave the kind word empty. With no item found, the description is left unchanged, but every
     * call still adds this dialog to the shared active list.
     */
    private void showDownloadMessage(final String value, final String title,
                                     final TextView description) {
        String type = "";
        content = AppUtils.findDataByCid(value, true);
        if (content != null) {
            String itemTitle = AppUtils.decodeUnicodeEscapes(content.getTitle());
            if (content.getType().equalsIgnoreCase(
                    "v")) {
                type = getResources().getString(R.string.video);
            } else if (content.getType().equalsIgnoreCase(
                    "audio")) {
                type = getResources().getString(R.string.audio);
            } else if (content.getType().equalsIgnoreCase(
                    "pdf")) {
                type = getResources().getString(R.string.pdf);
            }

            // This check is a case-sensitive match on the incoming title, not on a resource
            // string.
            if (title.contains("Complete")) {
                final String downloadCompleted = getResources().getString(
                        R.string.successfull_download)
                        + " "
                        + type
                        + ".\n"
                        + getResources().getString(R.string.title)
                        + ":"
                        + itemTitle
                        + "\n "
                        + getResources().getString(R.string.author)
                        + ":"
                        + content.getSpeaker();
                description.setText(downloadCompleted);

            } else {
                // 9008 and 265 get the two no-space texts, 9006 gets the item title with the
                // card-absent text, and any other id gets the generic download error.
                if (itemId == 9008
                        || itemId == 265) {
                    final String noSpace;
                    if (itemId == 9008) {
                        noSpace = getResources().getString(
                                R.string.sdcardabsent_lowcache);
                    } else {
                        noSpace = getResources().getString(
                                R.string.nospace_sdcard);
                    }
                    description.setText(noSpace);
                } else if (itemId == 9006) {
                    final String message = itemTitle + "\n"
                            + getResources().getString(R.string.sdcardabsent);
                    description.setText(message);
                } else {
                    final String message = getResources().getString(
                            R.string.download_error)
                            + " "
                            + type
                            + ".\n"
                            + getResources().getString(R.string.title) + ": "
                            + itemTitle;
                    description.setText(message);
                }
            }
        }
        AppState.getInstance().activeDialogs.add(this);
    }

    /**
     * Left empty so the back key cannot dismiss the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Registers the finish receiver with priority 1 for the app-wide close action before
     * super.onResume; registration failures are ignored.
     */
    @Override
    protected void onResume() {
        AppUtils.initDataManager();
        try {
            IntentFilter finishFilter = new IntentFilter();
            finishFilter.setPriority(1);
            finishFilter
                    .addAction("finish_all_activities_close_app");
            AppUtils.registerReceiver(this, finishFilter, finishReceiver);
        } catch (Exception e) {
        }
        // Type 20 skips the saved pause-resume restore; every other type reloads it on each
        // resume.
        if (dialogType != 20) {
            pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", android.content.Context.MODE_PRIVATE);
            AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Reports time spent on this screen before the activity pauses.
        AppUtils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    /**
     * Runs each type's closing action whichever control closed the dialog: type 9 stops the
     * background content service and tells the grid to finish, 19 sends a finish broadcast, 177
     * goes through handleDelete, and 178 always requests deletion. The receiver is unregistered
     * afterwards for every type.
     */
    @Override
    public void onDestroy() {
        if (dialogType == 9) {
            stopService(new Intent(this, BackGroundContentReciever.class));
            AppUtils.sendLocalBroadcast(
                    "finish_grid_activity", this, null);
        } else if (dialogType == 19) {

            AppUtils.sendLocalBroadcast(
                    "finish_activity", this, null);
        } else if (dialogType == 177) {

            handleDelete();
        } else if (dialogType == 178) {

            AppUtils.sendLocalBroadcast(
                    "action_delete_content", this, null);
        }
        AppUtils.unregisterReceiver(this, finishReceiver);
        super.onDestroy();
    }

    /**
     * Sends the no-delete broadcast when the user dismissed the dialog, otherwise the delete
     * broadcast, and also flags VideoPlayerScreen that a deletion is pending. A type 177 dialog
     * closed by the finish broadcast never changes userDismissed from false, so it takes the
     * delete path.
     */
    private void handleDelete() {
        if (userDismissed) {
            AppUtils.sendLocalBroadcast(
                    "action_no_delete_content", this, null);
        } else {
            AppUtils.sendLocalBroadcast(
                    "action_delete_content", this, null);
            VideoPlayerScreen.deleteContentPending = true;
        }
    }

    /**
     * Handles the close section and the three-button row; taps on any other view only finish.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Close sets userDismissed; 286 and 18 close the whole app, 20 finishes the splash and
            // 26 switches to login before the dialog finishes.
            case R.id.closeSection:
                userDismissed = true;
                if (dialogType == 286 || dialogType == 18) {
                    AppUtils.sendLocalBroadcast(
                            "finish_all_activities_close_app",
                            DialogThemeActivity.this, null);
                } else if (dialogType == 20) {
                    AppUtils.sendLocalBroadcast(
                            "finish_splash",
                            DialogThemeActivity.this, null);
                } else if (dialogType == 26) {
                    AppUtils.sendLocalBroadcast(
                            "switch_login_activity",
                            DialogThemeActivity.this, null);

                }
                finish();
                break;
            case R.id.startNewContent:
                // Resume saves the current percentage with the "true" flag and re-queues the item
                // from its stored chunk index. When no item was found for the cid, nothing is
                // queued but the dialog still closes.
                if (dialogType == 182) {
                    if (content != null) {
                        int percentage = DBManager.getInstance().getDownloadPercentage(content.getCid());

                        DBManager.getInstance().updateVideoDownloadProgress(content.getCid(), String.valueOf(percentage),"true");
                        String downloadChunkIndex = DBManager.getInstance().getChunkIndex(content.getCid());
                        AppUtils.queueDownload(downloadChunkIndex,content.getCid(),content,this,null,3);
                    }
                    finish();
                } else if (dialogType == 181) {

                    // A task id of 0 is treated as no recorded task, so the save and pause steps
                    // are skipped and the dialog just closes.
                    int dn_id = DBManager.getInstance().getDownloadTaskId(contentId);
                    if (dn_id != 0) {
                        int percentage = DBManager.getInstance().getDownloadPercentage(contentId);
                        DBManager.getInstance().updateVideoDownloadProgress(contentId, String.valueOf(percentage),"false");
                        FileDownloader.getImpl().pause(dn_id);
                    }
                    finish();
                }
                break;

            case R.id.btnSubmit:

                // handleDelete runs first with userDismissed still false, so the delete broadcast
                // goes out before the task is paused and its files are removed.
                handleDelete();

                int downloadTaskId = DBManager.getInstance().getDownloadTaskId(contentId);
                String downloadpath = DBManager.getInstance().getDownloadPath(contentId);

                if (downloadTaskId != 0) {
                    FileDownloader.getImpl().pause(downloadTaskId);
                    FileDownloader.getImpl().pause(downloadTaskId);
                    // Files are removed only when the downloader reports that it cleared the task
                    // data; otherwise the temp and final files stay on disk.
                    if (FileDownloadServiceProxy.getImpl().clearTaskData(downloadTaskId)) {
                        java.io.File tempFile = new java.io.File(FileDownloadUtils.getTempPath(downloadpath));
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        java.io.File actualFile = new java.io.File(downloadpath);
                        if (actualFile.exists()) {
                            actualFile.delete();
                        }
                    }
                }
                finish();
                break;

            // Cancel is hidden for types 181 and 182, so this case is reached only if the layout
            // shows it.
            case R.id.btnCancel:

                finish();
                break;
            default:

                finish();

                break;
        }

    }
    /**
     * Closes this dialog when the app-wide close action arrives while registered; an intent
     * without an action throws inside the try and is ignored.
     */
    final class FinishReceiver extends BroadcastReceiver {
        private FinishReceiver() {
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            try {
                if (intent
                        .getAction()
                        .equals("finish_all_activities_close_app")) {
                    DialogThemeActivity.this.finish();
                }
            } catch (final Exception e) {
            }
        }
    }
}
