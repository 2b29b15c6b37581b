/*
 * Collects an email address and a terms-acceptance tick, sends them to the server and, depending
 * on the reply, either shows an error dialog or opens the matching sign-in screen. onCreate wires
 * the views, fonts and permission dialogs, reacts to logout, deactivation and finish flags in the
 * launching intent, and asks for phone and coarse-location permissions on API 23 and up. A submit
 * goes through attemptSubmit, which validates and then runs UserAuthTask: the network call happens
 * off the main thread and onPostExecute reads the reply. FinishReceiver is registered in onResume
 * and unregistered in onDestroy, so broadcasts can close this screen while it lives.
 */
package com.cysaro.dronalite.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelez.R;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.SingleButtonAlertDialog;
import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.ProxyConnector;
import unnamed.MessageDialog;
import android.support.v4.content.PermissionChecker;
import android.support.v4.app.ActivityCompat;
import unnamed.ValidationUtils;

public class TestimonialNew extends AbstractAppPauseActivity implements View.OnClickListener {
    private GifImageView progressBar;
    private TextView appNameView,appVersionView, continueButton, termDescription, termsAndConditions;
    private ProxyConnector apiClient;
    private EditText emailEditText;
    Context context=this;
    /**
     * Created once in onCreate and reused; the same instance is registered in onResume and
     * unregistered in onDestroy.
     */
    private TestimonialNew.FinishReceiver finishReceiver;
    private RelativeLayout continueButtonSection;
    private CheckBox termConditionCheckbox;
    private ImageThumbLayout appLogoView, splashtopView;
    /**
     * Top padding in pixels for the version label, computed in onCreate; it includes the status
     * bar height only on SDK levels above Lollipop.
     */
    private int topPadding;
    /**
     * Opened in onResume from the "pause_resume_info_Pref" file and handed to
     * AppUtils.resumeAppFromPreferences.
     */
    SharedPreferences pauseResumePrefs;
    private FrameLayout termConditionContainer;
    Typeface robotoRegular,robotoCondensedBold,robotoCondensedLight,robotoLight,robotoCondensedRegular;
    /**
     * Builders are configured once in onCreate; the dialogs are built from them only when
     * onRequestPermissionsResult sees a denial.
     */
    SingleButtonAlertDialog.Builder phonePermissionBuilder;
    SingleButtonAlertDialog phonePermissionDialog;
    SingleButtonAlertDialog.Builder locationPermissionBuilder;
    SingleButtonAlertDialog locationPermissionDialog;
    /**
     * Starts true and is cleared when a logout or deactivation dialog is shown, so onCreate then
     * skips the runtime permission request.
     */
    private boolean permissionsPending = true;

    private static final String TAG = TestimonialNew.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logMessage("e",TAG,"onCreate: TestimonialNew Initiated");

        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_testimonial_new);
        // Any failure during setup is logged through logException rather than crashing the
        // activity.
        try {
            // Phones are locked to portrait; devices whose resources flag isTablet keep the
            // default orientation.
            if(!getResources().getBoolean(R.bool.isTablet))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            //Reference
            appVersionView=(TextView)findViewById(R.id.appVersionName);
            appNameView=(TextView)findViewById(R.id.appNameText);
            continueButton = (TextView) findViewById(R.id.continue_button);
            termDescription = (TextView) findViewById(R.id.term_description);
            termsAndConditions = (TextView) findViewById(R.id.terms_and_conditions);
            appLogoView = (ImageThumbLayout) findViewById(R.id.appLogo);
            splashtopView = (ImageThumbLayout) findViewById(R.id.splashtop);
            progressBar = (GifImageView) findViewById(R.id.progressbar);
            continueButtonSection = (RelativeLayout) findViewById(R.id.continue_button_section);
            emailEditText = (EditText) findViewById(R.id.enter_email_edittext);
            termConditionCheckbox = (CheckBox) findViewById(R.id.term_condition_checkbox);
            termConditionContainer = (FrameLayout) findViewById(R.id.fl_term_condition_checkbox);


            //Initializations
            apiClient = new ProxyConnector(this);

            // Fonts are loaded once from assets and applied to the views further down.
            robotoLight = Typeface.createFromAsset(this.getAssets(), "roboto_light.ttf");
            robotoRegular = Typeface.createFromAsset(this.getAssets(), "roboto_regular.ttf");
            robotoCondensedBold = Typeface.createFromAsset(this.getAssets(), "robotocondensedbold.ttf");
            robotoCondensedRegular = Typeface.createFromAsset(this.getAssets(), "roboto_condensed_regular.ttf");
            robotoCondensedLight = Typeface.createFromAsset(this.getAssets(), "roboto_condensed_light.ttf");


            //Set image view properties
            splashtopView.setAdjustViewBounds(true);
            splashtopView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            appLogoView.setAdjustViewBounds(true);
            appLogoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The default splash drawable is decoded and blurred before being shown as the top
            // background.
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.splash_default_background);
            Bitmap blurredBitmap = AppUtils.blurBitmap(getApplicationContext(), originalBitmap);
            splashtopView.setImageBitmap(blurredBitmap);



            //Set defaults
            emailEditText.requestFocus();
            // The label reads as the app title string, then " v", then the version name string.
            appVersionView.setText(getResources().getString(R.string.txt_drona_mobile)+" v"+getResources().getString(R.string.version_name));

            // On SDK levels above Lollipop the status bar height is added to the base padding, so
            // the label sits below the bar; for example, a scaled 8 of 16 pixels plus a 48-pixel
            // bar gives 64.
            if (AppUtils.getSdkVersion() > Build.VERSION_CODES.LOLLIPOP) {
                topPadding = AppUtils.scaleByDensity(this, 8) + GridActivity.getStatusBarHeight(this);
            } else {
                topPadding = AppUtils.scaleByDensity(this, 8);
            }
            appVersionView.setPadding(0, topPadding, AppUtils.scaleByDensity(this, 8), 0);


            // Pressing the keyboard's Done action submits like the continue button; other actions
            // return false so the system handles them.
            emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        attemptSubmit();
                        handled = true;
                    }
                    return handled;
                }
            });

            //Listeners
            continueButtonSection.setOnClickListener(this);
            termsAndConditions.setOnClickListener(this);
            termConditionContainer.setOnClickListener(this);


            //Set Fonts
            appVersionView.setTypeface(robotoRegular);
            appNameView.setTypeface(robotoLight);
            emailEditText.setTypeface(robotoCondensedRegular);
            continueButton.setTypeface(robotoCondensedRegular);
            termDescription.setTypeface(robotoCondensedRegular);
            termsAndConditions.setTypeface(robotoCondensedRegular);

            //Broadcast Receiver
            finishReceiver = new TestimonialNew.FinishReceiver();


            //Permission Alert Box Builders
            phonePermissionBuilder = new SingleButtonAlertDialog.Builder(this).title(R.string.permission_required)
                    .content(R.string.phone_state_permission_content)
                    .exitPositiveText().notCancelable().onPositive(new SingleButtonAlertDialog.DialogCallback() {
                        @Override
                        public void onAction(SingleButtonAlertDialog dialog) {
                            finish();
                        }
                    });
            // Location permission is optional: the button only dismisses the dialog and the screen
            // stays usable.
            locationPermissionBuilder = new SingleButtonAlertDialog.Builder(this).title(R.string.permission_required)
                    .content(R.string.location_permission_content)
                    .okPositiveText().notCancelable().onPositive(new SingleButtonAlertDialog.DialogCallback() {
                        @Override
                        public void onAction(SingleButtonAlertDialog dialog) {
                            dialog.dismiss();
                        }
                    });

            // When launched after a deactivation, the user sees an info dialog whose OK closes the
            // screen, the online flag is cleared and no permissions are requested.
            if(getIntent().getBooleanExtra("user_deactivated",false))
            {
                showInfoDialog(getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.logout_message_deactivated));
                permissionsPending = false;
                AppConfig.isOnline=false;
            }

            // Same handling for an explicit logout, with the logout title and message.
            if (getIntent().getBooleanExtra("logout_user_key", false)) {
                showInfoDialog(getResources().getString(R.string.logout),
                        getResources().getString(R.string.logout_message));
                permissionsPending = false;
                AppConfig.isOnline = false;
            }

            // When asked to finish, the activity switches to a no-display theme without a
            // transition and posts a notification: the unauthorized notice if canShare is set,
            // otherwise an account-expired notice only when no update is pending.
            if(getIntent().hasExtra("finishTestimonial") && getIntent().getExtras().getBoolean("finishTestimonial",false))
            {
                setTheme(android.R.style.Theme_NoDisplay);
                overridePendingTransition(0, 0);
                if (AppState.getInstance().canShare) {
                    AppUtils.handleNotification(this, getResources().getString(R.string.msgbox_title_unauthorized), getResources().getString(R.string.logout_message_deactivated), 18, 0, false,"");
                }
                else if (!AppState.getInstance().hasUpdate) {
                    // The expired message ends with the configured support email or, when that is
                    // empty, with the default support id.
                    String support_email=AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
                    String message=getResources().getString(R.string.msgbox_description_account_expired);
                    if(!support_email.isEmpty() && !support_email.equals(""))
                    {
                        message=message+support_email;
                    }
                    else
                    {
                        message=message+getResources().getString(R.string.default_support_id);
                    }
                    AppUtils.handleNotification(this,getResources().getString(R.string.msgbox_title_unauthorized),message,18,0,false,"");
                }
            }

            //Request for Permission in Android 6.0
            if (AppUtils.getSdkVersion() >= 23 && permissionsPending)
                if ((PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) || (PermissionChecker.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, 1999);

        }
        catch (Exception e)
        {
            logException(e,"onCreate");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logMessage("e",TAG,"onResume: TestimonialNew onResume called");

        // The data manager is set up on every resume, before the receiver and pause-resume
        // handling.
        AppUtils.initDataManager();//Initialize DataManager
        IntentFilter intentFilter = new IntentFilter();
        // The filter carries priority 1 and listens for both the screen-specific finish action and
        // the app-wide close action handled by FinishReceiver.
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_testimonial");
        intentFilter.addAction("finish_all_activities_close_app");//Finish all activities.
        AppUtils.registerReceiver(this, intentFilter, finishReceiver);
        pauseResumePrefs = this.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);//Navigation Details
        // Navigation state saved in the preferences is restored on every resume.
        AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);
    }

    @Override
    protected void onPause() {
        // Time on screen is reported before the superclass pause logic runs.
        AppUtils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onResume so it is not called after the activity
        // is gone.
        AppUtils.unregisterReceiver(this, finishReceiver);
        super.onDestroy();
    }

    /*Email Edit-Text*/
    final void attemptSubmit() {
        if (ValidationUtils.isBlank(emailEditText.getText().toString()))
            showEditTextError(emailEditText, getResources().getString(R.string.email_cannot_b_empty));
        else if (!ValidationUtils.isValidEmail(emailEditText.getText().toString().trim()))
            showEditTextError(emailEditText, getResources().getString(R.string.invalid_email));
        else if (!termConditionCheckbox.isChecked())
            showEditTextError(emailEditText, getResources().getString(R.string.terms_condition_message));
        else
            new UserAuthTask().execute();
    }

    private String buildUserAuthJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_email", emailEditText.getText().toString().trim());
            jsonObject.put("channel_name", "YOUR_CHANNEL_NAME");

        } catch (Exception e) {
            logException(e,"getUserAuthJson");
        }

        return jsonObject.toString();
    }


    /**
     * Alerts
     */
    private void showEditTextError(final EditText editText, String message) {
        try {

            MessageDialog dialog = new MessageDialog(this);
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            dialog.showDialog(null, null, message, getResources().getString(R.string.msgbox_title_Info), true);
            dialog.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.requestFocus();
                    dialog.dismiss();
                }
            });

            dialog.closeSection.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });


        } catch (Exception e) {
            logException(e,"showMessageForEditText");
        }
    }

    /**
     * Routes clicks from the continue section, the checkbox container and the terms link, which
     * are the only views given this listener in onCreate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continue_button_section:
                attemptSubmit();
                break;
            // The whole container toggles the checkbox, so tapping around the box flips its state.
            case R.id.fl_term_condition_checkbox:
                if (termConditionCheckbox.isChecked()) {
                    termConditionCheckbox.setChecked(false);
                } else {
                    termConditionCheckbox.setChecked(true);
                }
                break;
            case R.id.terms_and_conditions:
                // Opens the terms page in the web view screen, marked with the "tnc" flag, with
                // the URL and a localized title as extras.
                Intent termsintent = new Intent(this, ActionButtonWebview.class);
                termsintent.putExtra("tnc", true);
                String TNCUrl;
                if (!"YOUR_CHANNEL_NAME".isEmpty())
                    TNCUrl = "https://build.vendor.example/privacy?chan_name=YOUR_CHANNEL_NAME";
                else
                    TNCUrl = "https://build.vendor.example/privacy";
                termsintent.putExtra("url", TNCUrl);
                termsintent.putExtra("title", getResources().getString(R.string.terms_and_conditions));
                startActivity(termsintent);
                // Uses the same slide-in transition as the forward navigation after a successful
                // auth reply.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                break;
        }
    }

    /**
     * Network Calls
     */
    final class UserAuthTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Input is locked and the keyboard hidden so the request cannot be sent twice while it
            // runs; the continue section is swapped for the progress spinner.
            emailEditText.setClickable(false);
            continueButtonSection.setClickable(false);
            termsAndConditions.setClickable(false);
            InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
            continueButtonSection.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Returns the reply string from fetchUserAuth, which is "offline", the server reply,
            // or an empty string when the call threw.
            return fetchUserAuth();
        }

        @Override
        protected void onPostExecute(Object o) {
            // The reply is read as a String because doInBackground only returns strings.
            String jsonResponse = (String) o;
            super.onPostExecute(jsonResponse);

            try {
                // The offline marker and the timeout markers ("120000" or "timedout") each get
                // their own error dialog. The code then still tries to parse the string as JSON;
                // when that throws, the catch block below restores the controls.
                if (jsonResponse != null) {
                    if (jsonResponse.equals("offline")) {
                        showEditTextError(emailEditText, getResources().getString(R.string.no_connectivity));
                    }
                    else if (jsonResponse != null && (jsonResponse.equals("120000") || jsonResponse.equalsIgnoreCase("timedout"))) {
                        showEditTextError(emailEditText, getResources().getString(R.string.connection_timeout_exception));
                    }
                }

                JSONObject jsonObject = new JSONObject(jsonResponse);
                // A "resp" field carries an error code; the known values each get a dialog, and
                // any other value shows nothing.
                if (jsonObject.has("resp")) {
                    String responseCode = jsonObject.optString("resp");

                    // Codes "0" and "1" get the generic server-error text followed by the support
                    // email or the default support id.
                    if (responseCode.equalsIgnoreCase("0") || responseCode.equalsIgnoreCase("1")) {
                        String support_email=AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
                        String message=getResources().getString(R.string.msgbox_description_server_error);
                        if(!support_email.isEmpty() && !support_email.equals(""))
                        {
                            message= message+support_email;
                        }
                        else
                        {
                            message= message+getResources().getString(R.string.default_support_id);
                        }
                        showEditTextError(emailEditText,  message);
                    }
                    else if (responseCode.equalsIgnoreCase("100")) {
                        String support_email=AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
                        String message=getResources().getString(R.string.invalid_clint_message);
                        message=String.format(message, (getResources().getString(org.apache.cordova.R.string.app_name)));
                        if(!support_email.isEmpty() && !support_email.equals(""))
                        {
                            message= message+support_email;
                        }
                        else
                        {
                            message= message+getResources().getString(R.string.default_support_id);
                        }
                        showEditTextError(emailEditText,  message);
                    } else if (responseCode.equalsIgnoreCase("2") || responseCode.equalsIgnoreCase("7")) {
                        String support_email=AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
                        String message=context.getResources().getString(R.string.user_account_deactivated);
                        if(!support_email.isEmpty() && !support_email.equals(""))
                        {
                            message= message+support_email;
                        }
                        else
                        {
                            message= message+context.getResources().getString(R.string.default_support_id);
                        }
                        showEditTextError(emailEditText,message);
                    } else if (responseCode.equalsIgnoreCase("10")) {
                        String message=getResources().getString(R.string.msgbox_description_register);
                        String support_email=AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
                        if(!support_email.isEmpty() && !support_email.equals(""))
                        {
                            message= message+support_email;
                        }
                        else
                        {
                            message= message+getResources().getString(R.string.default_support_id);
                        }
                        showEditTextError(emailEditText, message);
                    }
                } else if (jsonObject.has("auth_type")) {
                    String auth_type = jsonObject.optString("auth_type");
                    DBManager.getInstance().saveAccessCheck(getApplicationContext(), true);
                    // "DHQ" opens the in-app sign-in screen with the trimmed email and, when
                    // present, the app name, logo and splash URLs.
                    if (auth_type.equalsIgnoreCase("DHQ")) {
                        Intent intent = new Intent(TestimonialNew.this, DHQSignInActivity.class);
                        intent.putExtra("email", emailEditText.getText().toString().trim());
                        if (jsonObject.has("app_name")) {
                            intent.putExtra("app_name", jsonObject.optString("app_name"));
                        }
                        if (jsonObject.has("app_logo")) {
                            JSONObject appLogo = jsonObject.optJSONObject("app_logo");
                            // The logo URL is chosen by the density bucket held in userAvatarUrl.
                            // For "xxhdpi" it uses the xxhdpi entry when present and otherwise
                            // xhdpi; any unmatched bucket also falls back to xhdpi.
                            if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("ldpi"))
                                intent.putExtra("app_logo", (appLogo).optString("ldpi"));
                            else if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("mdpi"))
                                intent.putExtra("app_logo", (appLogo).optString("mdpi"));
                            else if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("hdpi"))
                                intent.putExtra("app_logo", (appLogo).optString("hdpi"));
                            else if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("xhdpi"))
                                intent.putExtra("app_logo", (appLogo).optString("xhdpi"));
                            else if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("xxhdpi")) {
                                if (appLogo.has("xxhdpi"))
                                    intent.putExtra("app_logo", (appLogo).optString("xxhdpi"));
                                else
                                    intent.putExtra("app_logo", (appLogo).optString("xhdpi"));
                            } else
                                intent.putExtra("app_logo", (appLogo).optString("xhdpi"));
                        }

                        if (jsonObject.has("app_splash")) {
                            JSONObject appSplash = jsonObject.optJSONObject("app_splash");
                            // The splash has no fallback: only ldpi, mdpi, hdpi and xhdpi are
                            // matched, so for "xxhdpi" or any other value no app_splash extra is
                            // added.
                            if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("ldpi"))
                                intent.putExtra("app_splash", (appSplash).optString("ldpi"));
                            else if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("mdpi"))
                                intent.putExtra("app_splash", (appSplash).optString("mdpi"));
                            else if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("hdpi"))
                                intent.putExtra("app_splash", (appSplash).optString("hdpi"));
                            else if (AppState.getInstance().userAvatarUrl.equalsIgnoreCase("xhdpi"))
                                intent.putExtra("app_splash", (appSplash).optString("xhdpi"));
                        }
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    } else if (auth_type.equalsIgnoreCase("EIdP")) {
                        Intent intent = new Intent(TestimonialNew.this, ThirdPartyLoginActivity.class);
                        intent.putExtra("signupusing", "webview");
                        if (jsonObject.has("login_url"))
                            intent.putExtra("third_party_login_url", jsonObject.optString("login_url"));
                        if (jsonObject.has("callback_url"))
                            intent.putExtra("third_party_callback_url", jsonObject.optString("callback_url"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                    }
                }
                else
                {
                    //Unable to reach server
                    String support_email= AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
                    String message=getResources().getString(R.string.msgbox_description_server_error);
                    if(!support_email.isEmpty() && !support_email.equals(""))
                    {
                        message= message+support_email;
                    }
                    else
                    {
                        message= message+getResources().getString(R.string.default_support_id);
                    }
                    showEditTextError(emailEditText,  message);
                }
                // Restores the controls hidden or disabled in onPreExecute once the reply has been
                // handled.
                continueButtonSection.setClickable(true);
                emailEditText.setClickable(true);
                termsAndConditions.setClickable(true);
                progressBar.setVisibility(View.GONE);
                continueButtonSection.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // Parse failures, such as the offline marker or an empty reply, end here; the
                // controls are restored the same way as on the normal path.
                logException(e,"UserAuthetication: onPost");
                continueButtonSection.setClickable(true);
                emailEditText.setClickable(true);
                termsAndConditions.setClickable(true);
                progressBar.setVisibility(View.GONE);
                continueButtonSection.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Runs on the background thread. Without connectivity it returns "offline" and sends
         * nothing; otherwise it posts the auth JSON to "getuserauth.aspx". If the call throws, it
         * logs and returns the initial empty string.
         */
        private String fetchUserAuth() {
            String jsonResponse = "";
            try {
                if (AppUtils.isOnline(getApplicationContext())) {
                    jsonResponse = apiClient.sendRequest(buildUserAuthJson(), "getuserauth.aspx");
                } else {
                    jsonResponse = "offline";
                }

            } catch (Exception e) {
                logException(e,"UserAuthetication:doInBackground");
            }
            return jsonResponse;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 1999 from onCreate are inspected. grantResults is read at
        // the same index as permissions.
        if (requestCode == 1999)

            for (int i = 0; i < permissions.length; i++)
                switch (permissions[i]) {
                    // A denied phone permission shows the blocking dialog whose button closes the
                    // activity.
                    case Manifest.permission.READ_PHONE_STATE:
                        if (!(grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                            phonePermissionDialog = phonePermissionBuilder.build();
                            phonePermissionDialog.show();
                        }
                        break;
                    // A denied location permission shows its dialog only when the system says a
                    // rationale should be shown. Reaching this case returns at once, so the
                    // superclass callback is then skipped.
                    case Manifest.permission.ACCESS_COARSE_LOCATION:
                        if (!(grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED))
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                locationPermissionDialog = locationPermissionBuilder.build();
                                locationPermissionDialog.show();
                            }
                        return;
                }

        // Reached when the request code differs or no location entry was in the results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Shows an info dialog whose OK button both dismisses it and finishes the activity; onCreate
     * uses it for the logout and deactivation notices.
     */
    private void showInfoDialog(String title, String message) {

        MessageDialog dialog = new MessageDialog(this);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        dialog.showDialog(null,null, message, title, true);
        dialog.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // While a refresh is flagged, going back also sends the app-wide close broadcast before
        // the normal back handling.
        if(AppConfig.isRefreshing)
            AppUtils.sendLocalBroadcast("finish_all_activities_close_app", this, null);
        super.onBackPressed();

    }

    /**
     * Handles the two actions registered in onResume: "finish_testimonial" closes only this
     * screen, while "finish_all_activities_close_app" closes it with a fade transition.
     */
    final class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {

            if (paramIntent.getAction().equals("finish_testimonial")){
                try {

                    finish();

                } catch (Exception e) {
                    logException(e,"MyReceiver");
                }
            }
            if (paramIntent.getAction().equals("finish_all_activities_close_app")){
                overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
                finish();
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.hasExtra("finishTestimonial") && intent.getExtras().getBoolean("finishTestimonial",false))
        {
           finish();
            if(AppState.getInstance().canShare)
            {
                String supportEmail = AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
                String message=context.getResources().getString(R.string.user_account_deactivated);
                if(!supportEmail.isEmpty() && !supportEmail.equals(""))
                {
                    message= message+supportEmail;
                }
                else
                {
                    message=message+context.getResources().getString(R.string.default_support_id);
                }

                AppUtils.handleNotification(this,getResources().getString(R.string.Deactivated),message,18,0,false,"");
            }
            else if(!AppState.getInstance().hasUpdate){
                //content delivery expired
                AppUtils.handleNotification(this,getResources().getString(R.string.licenseexpired),getResources().getString(R.string.content_delivery_licence_expired),18,0,false,"");
            }
        }
    }
    /**
     * Sends exceptions to the shared logger, tagged with the method name and this class name.
     */
    static void logException(Exception e,String methodName)
    {
        AppUtils.logException(e,methodName,"TestimonialNew");
    }
}
