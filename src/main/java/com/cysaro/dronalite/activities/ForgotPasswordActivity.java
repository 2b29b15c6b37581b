/*
 * Lets a user ask for a password reset by email. onCreate fills the screen from intent extras (app
 * name, logo URL, prefilled address) and points the reset control and the keyboard Done action at
 * submitReset. submitReset validates the field and starts ResetPasswordTask. The task hides the
 * reset control behind a progress GIF, posts the trimmed address as JSON to forgotpassword.aspx
 * through ProxyConnector off the main thread, then turns the reply into a MessageDialog. A
 * receiver registered in onResume and removed in onDestroy finishes the screen when the close-app
 * broadcast arrives.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.mondelez.R;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.MessageDialog;
import unnamed.ValidationUtils;

public class ForgotPasswordActivity extends AbstractAppPauseActivity implements OnClickListener{
	ProxyConnector apiClient;
	Typeface regularFont,condensedBoldFont,condensedLightFont;
	TextView resetButton,backSection;
	ImageThumbLayout appLogo,splashImage;
	TextView appNameText;
	GifImageView progressBar;
	EditText emailEditText;
	RelativeLayout resetButtonSection;
	String appName="",appLogoUrl="",email="";
	Typeface lightFont;
	Typeface condensedFont;
	ImageLoader imageLoader;
	/**
	 * Created in onCreate but registered only in onResume, so a close-app broadcast sent before
	 * the first resume does not reach this screen.
	 */
	private ResetFinishReceiver finishReceiver;
	SharedPreferences prefs;
	private int topMargin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			 setContentView(R.layout.activity_forgot_password);
			 // Phones are locked to portrait, while tablets (the isTablet resource) keep whatever
			 // orientation the system gives them.
			 if(!getResources().getBoolean(R.bool.isTablet)){
				 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			 }
			 // Without extras the three strings keep their empty defaults, so the name label and
			 // the email field start blank.
			 if(getIntent().getExtras()!=null){
				 appName=getIntent().getExtras().getString("app_name");
				 appLogoUrl=getIntent().getExtras().getString("app_logo");
				 email=getIntent().getExtras().getString("email_id");
			 }
			 appLogo=(ImageThumbLayout)findViewById(R.id.appLogo);
			 splashImage=(ImageThumbLayout)findViewById(R.id.splashtop);
			 appNameText=(TextView)findViewById(R.id.appNameText);
			 resetButton =(TextView)findViewById(R.id.reset_button);
			 backSection =(TextView)findViewById(R.id.back_section);
			 emailEditText =(EditText)findViewById(R.id.email_edittext);
			 resetButtonSection=(RelativeLayout)findViewById(R.id.reset_button_section);
			 progressBar=(GifImageView)findViewById(R.id.progressbar);
			 lightFont = Typeface.createFromAsset(getAssets(),"roboto_light.ttf");
			regularFont= Typeface.createFromAsset(this.getAssets(), "roboto_regular.ttf");
			condensedBoldFont= Typeface.createFromAsset(this.getAssets(), "robotocondensedbold.ttf");
			condensedLightFont= Typeface.createFromAsset(this.getAssets(), "roboto_condensed_light.ttf");
			condensedFont= Typeface.createFromAsset(this.getAssets(), "roboto_condensed_regular.ttf");
			
			
			emailEditText.setTypeface(condensedFont);
			resetButton.setTypeface(condensedFont);
			backSection.setTypeface(regularFont);
			appNameText.setTypeface(lightFont);
			
			appLogo.setAdjustViewBounds(true);
			appLogo.setScaleType(ScaleType.CENTER_CROP);
			splashImage.setAdjustViewBounds(true);
			splashImage.setScaleType(ScaleType.CENTER_CROP);
			// On SDK versions above 21 the back link is pushed below the status bar. For example,
			// with 8dp scaling to 16px and a 48px status bar, topMargin is 64. Otherwise it is
			// just the scaled 8dp.
			if(AppUtils.getSdkVersion()>21){
			    topMargin=AppUtils.scaleByDensity(this,8)+GridActivity.getStatusBarHeight(this);

			}
			else{
				topMargin=AppUtils.scaleByDensity(this,8);
			}

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, topMargin, 0, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// Only the left padding is density-scaled; the other three sides are raw pixels.
			backSection.setPadding(AppUtils.scaleByDensity(this,8), 15, 15, 15);
			backSection.setLayoutParams(lp);
			// The bundled splash background is blurred once and shown behind the form as a static
			// image.
			Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.splash_default_background);
			Bitmap blurredImg =AppUtils.blurBitmap(getApplicationContext(), image);
			splashImage.setImageBitmap(blurredImg);
			
			emailEditText.requestFocus();
				// The logo is loaded square at 64dp in pixels. On a density-2 screen that is
				// 128x128, and R.drawable.appicon is the fallback image.
				float dp=(64*getResources().getDisplayMetrics().density);
				int value=(int)dp;
				imageLoader = new ImageLoader(this);
				imageLoader.loadImage(appLogo, AppUtils.getFileNameFromUrl(appLogoUrl), appLogoUrl, value, value, 292, true, R.drawable.appicon, true);
				appNameText.setText(appName);
				emailEditText.setText(email);
				// Puts the cursor after any prefilled address so the user can keep typing.
				emailEditText.setSelection(emailEditText.getText().length());
				apiClient=new ProxyConnector(this);
				finishReceiver=new ResetFinishReceiver();
				
				resetButtonSection.setOnClickListener(this);
				backSection.setOnClickListener(this);
				emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			        @Override
			        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			            boolean handled = false;
			            // Only the Done action is consumed. Other IME actions return false and
			            // keep their default handling.
			            if (actionId == EditorInfo.IME_ACTION_DONE) {
			            	// resetButtonSection is made unclickable while a request runs, so
			            	// pressing Done then does nothing and no second request is sent.
			            	if (resetButtonSection.isClickable()) {
			            		submitReset();
			            	}
			                handled = true;
			            }
			            return handled;
			        }
			     });

				}catch(Exception e){
					logError(e, "onCreate");
				}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-initialises the data manager and re-registers the finish receiver on every resume,
		// then reads the shared pause/resume preferences so AppUtils can restore app state.
		AppUtils.initDataManager();
		IntentFilter filr = new IntentFilter();
		// The receiver runs at priority 1 for the close-app action.
		filr.setPriority(1);
		filr.addAction("finish_all_activities_close_app");
		AppUtils.registerReceiver(this,filr, finishReceiver);
		prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this, prefs);
	}
	
	@Override
	protected void onPause() {
		// Screen time is reported before the superclass pause logic runs.
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onResume registered.
		AppUtils.unregisterReceiver(this, finishReceiver);
		super.onDestroy();
	}
	
	static void logError(Exception e,String methodName){
		AppUtils.logException(e, methodName, "ForgotPasswordActivity");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the same right-slide exit animation as the back link in onClick.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back_section:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.reset_button_section:
			submitReset();
			break;
		}
	}
	
	/**
	 * The blank check runs on the raw text and the format check on the trimmed text, so leading or
	 * trailing spaces do not fail validation. buildAuthJson also sends the trimmed text.
	 */
	final void submitReset(){
		if (ValidationUtils.isBlank(emailEditText.getText().toString())) {
			String message = getResources().getString(R.string.email_cannot_b_empty);
			showMessage(emailEditText, message, false);
		}else if (!ValidationUtils.isValidEmail(emailEditText.getText().toString().trim())) {
			String message = getResources().getString(R.string.invalid_email);
			showMessage(emailEditText, message, false);
		} else {
			new ResetPasswordTask().execute();
		}
	}

	/**
	 * Raw AsyncTask. doInBackground returns a String that onPostExecute casts back. The reply is
	 * "offline", a timeout marker, a JSON reply, or "" when the request threw.
	 */
	final class ResetPasswordTask extends AsyncTask {
		@Override
		protected final void onPreExecute(){
			super.onPreExecute();
			// Turns off both the field and the reset control and hides the keyboard for the whole
			// request. The editor-action listener checks this same clickable flag.
			emailEditText.setClickable(false);
			resetButtonSection.setClickable(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
			resetButtonSection.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return requestReset();
		}

		@Override
		protected final void onPostExecute(Object object) {
			String info = (String) object;
			super.onPostExecute(info);
			try {
				// The offline and timeout replies (the literal "120000" or "timedout") each show
				// their own message before the JSON parse below.
				if (info != null && info.equals("offline")) {
					String message = getResources().getString(
							R.string.no_connectivity);
					showMessage(emailEditText, message, false);
				}else if (info != null && (info.equals(String.valueOf(120000)) || info.equalsIgnoreCase("timedout"))) {
					String message = getResources().getString(R.string.connection_timeout_exception);
					showMessage(emailEditText, message, false);
				}
				JSONObject jsonObject = null;
				// A reply that is not JSON makes this constructor throw, and the catch block then
				// restores the controls.
				jsonObject = new JSONObject(info);
				if (jsonObject.has("resp")) {
					String responseResponse = jsonObject.optString("resp");
					// resp "0" or "1" is reported as a server error with a contact address added.
					// That address is the app's support email, or the default_support_id string
					// when it is empty.
					if (responseResponse.equalsIgnoreCase("0")|| responseResponse.equalsIgnoreCase("1")) {
                        String support_email = AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
                        String message = getResources().getString(R.string.msgbox_description_server_error);
                        if (support_email.isEmpty()||support_email.equals("")) {
                            message += getResources().getString(R.string.default_support_id);
                        } else {
                            message += support_email;
                        }
                        showMessage(emailEditText, message, false);
					}else if (responseResponse.equalsIgnoreCase("100")) {
                        String support_email = AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
                        String message = String.format(getResources().getString(R.string.invalid_clint_message), getResources().getString(R.string.app_name));
                        if (support_email.isEmpty() || support_email.equals("")) {
                            message += getResources().getString(R.string.default_support_id);
                        } else
                            message += support_email;
						showMessage(emailEditText, message, false);
					}else if (responseResponse.equalsIgnoreCase("9")) {
						String message = getResources().getString(R.string.invalid_email);
						showMessage(emailEditText, message, false);
					} 
				} else if(jsonObject.has("success")){
					// Only success "1" is acted on, and it opens the dialog with gotoSignIn set,
					// so pressing OK also closes this screen. Any other success value is silent.
					if(jsonObject.optString("success").equals("1")){
						String message = getResources().getString(R.string.password_sentl);
						showMessage(emailEditText, message,true);
					}
				}else{
					String support_email = AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
					String message = getResources().getString(R.string.msgbox_description_server_error);
					if(support_email.isEmpty()||support_email.equals("")){
						message += getResources().getString(R.string.default_support_id);
					}else
						message += support_email;
					showMessage(emailEditText, message, false);
				}
				// Brings the form back on the normal path. The catch block below repeats this, so
				// the progress GIF is cleared even when parsing or a dialog throws.
				emailEditText.setClickable(true);
				resetButtonSection.setClickable(true);
				progressBar.setVisibility(View.GONE);
				resetButtonSection.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				logError(e, "UserAuthetication: onPost");
				emailEditText.setClickable(true);
				resetButtonSection.setClickable(true);
				progressBar.setVisibility(View.GONE);
				resetButtonSection.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Runs on the background thread. It checks connectivity first and returns "offline"
		 * without a network call. Any exception is logged and the initial "" is returned.
		 */
		private String requestReset() {
			String response = "";
			try {
				boolean online = AppUtils.isOnline(getApplicationContext());
				if (online == true) {
					String condition = "forgotpassword.aspx";
					response = apiClient.sendRequest(buildAuthJson(),
							condition);
				} else
					response = "offline";
			} catch (Exception e) {
				logError(e, "UserAuthetication:doInBackground");
			}
			return response;
		}
	}
	
	/**
	 * Builds a body of the form {"email":"<trimmed text>"}. If put throws, the error is logged and
	 * the object is serialised as it stands.
	 */
	private String buildAuthJson(){
		JSONObject userAuthJson = new JSONObject();
		try {
			userAuthJson.put("email", emailEditText.getText().toString().trim());
		} catch (Exception ex) {
			AppUtils.logException(ex, "getUserAuthJson", "ForgotPasswordActivity");
		}
		return userAuthJson.toString();
	}
	
	/**
	 * Shows an info dialog with msg. When gotoSignIn is true, OK dismisses the dialog and finishes
	 * the activity. Otherwise OK dismisses it and returns focus to txtName. The close control only
	 * dismisses.
	 */
	private void showMessage(final EditText txtName, String msg, final boolean gotoSignIn) {
		try {
			final MessageDialog dialog = new MessageDialog(this);
			getWindowManager().getDefaultDisplay().getWidth();
			getWindowManager().getDefaultDisplay().getHeight();
			dialog.showDialog(null, null, msg,getResources().getString(R.string.msgbox_title_Info), true);
			dialog.okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (gotoSignIn) {
						dialog.dismiss();
						finish();
					} else {
						txtName.requestFocus();
						dialog.dismiss();
					}
				}
			});

			dialog.closeSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

		} catch (Exception exception) {
			AppUtils.logException(exception, "showMessageForEditText", "ForgotPasswordActivity");
		}
	}
	
	/**
	 * Finishes this activity only for the close-app action.
	 */
	final class ResetFinishReceiver extends BroadcastReceiver {
		private ResetFinishReceiver(){
		}
		@Override
		public final void onReceive(Context context, Intent broadCastIntent) {
			if (broadCastIntent.getAction().equals("finish_all_activities_close_app")) {
				finish();
			}
		}
	}
}
