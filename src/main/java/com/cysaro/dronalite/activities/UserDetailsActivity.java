/*
 * Shows the signed-in user's profile (name, email, designation, about text and picture) and lets
 * the user edit and submit it. onCreate fills the fields from the shared user record in AppState
 * and, unless a migration flag is set, starts UserInfoTask to fetch the server copy, which
 * overwrites the record, the local database and the fields. The submit button's label is the
 * screen's mode: in skip mode a tap moves on to the next screen, and in submit mode it starts
 * ImageUploadTask when a cropped picture is waiting, otherwise ProfileUpdateTask. Picking a
 * picture runs from a touch, through a storage permission check, to the gallery (request 2000),
 * then to ImageCropperActivity (request 1). When the network work ends, gotoNextScreen chooses
 * between a banner screen, a home screen, the grid, or just closing.
 */
package com.cysaro.dronalite.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.cysaro.mondelez.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppConfig;
import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.MessageDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.ActivityCompat;

/**
 * Runs the profile screen; its state lives in the fields below and in the shared user record in
 * AppState, which the background tasks read and write on completion.
 */
public class UserDetailsActivity extends AbstractAppPauseActivity implements View.OnClickListener {

	/**
	 * Screen that gotoNextScreen chose to open; it is rebuilt on every call.
	 */
	Intent nextIntent;

	/**
	 * Client made in onCreate; gotoNextScreen uses it to call hitKnowledgeBase before it leaves
	 * the screen.
	 */
	ProxyConnector apiClient;

	Button submitButton;
	EditText nameInput;
	EditText emailInput;
	EditText designationInput;
	EditText aboutInput;
	TextView uploadHintText;
	CircleImageView profileImage;
	TextView titleText;
	/**
	 * Closes this screen when the app-wide finish broadcast arrives; onResume registers it.
	 */
	FinishReceiver finishReceiver;
	/**
	 * Task references are kept so onClick can see whether a profile update is already running.
	 */
	UserInfoTask userInfoTask;
	ProfileUpdateTask profileUpdateTask;
	ImageUploadTask imageUploadTask;
    private GifImageView	progressBar;
	/**
	 * Read again on every resume so that AppUtils can restore the pause and resume state.
	 */
	SharedPreferences pauseResumePrefs;

	Typeface lightFont;
	Typeface boldFont;

	/**
	 * Holds the file path of the picture to upload. The gallery result sets it first, and the
	 * cropper result replaces it.
	 */
	private String imagePath="";
	/**
	 * Request code for ImageCropperActivity. It matches the literal 1 passed to
	 * startActivityForResult when the cropper is launched.
	 */
	public final int cropRequestCode = 1;

	/**
	 * Set to true whenever a text watcher sees a non-blank name. After an image upload it decides
	 * whether a profile text update follows or the next screen opens straight away.
	 */
	boolean imageChanged=false;
	/**
	 * True from a successful crop until the next submit tap. While it is set, submit uploads the
	 * picture before anything else.
	 */
	private boolean hasPendingImage = false;

	/**
	 * The whole setup is inside one try, so an exception at any step skips every later step and is
	 * only written to the log with code 9085.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.user_details);


			// Application settings decide the screenshot block and, later, the banner screen.
			final AppVO appVO=AppState.getInstance().metaInfo.getApplicationVO();
			AppUtils.applyStatusBarColor(this);
			// Phones are held in portrait; devices flagged as tablets can rotate.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// FLAG_SECURE stops screenshots and screen recording of this window when the app
			// settings ask for it.
			if (appVO.getScreenshot_disabled() && Build.VERSION.SDK_INT >= 11) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}

			apiClient = new ProxyConnector(this);
			DatabaseHelper.getInstance(this);
			finishReceiver = new FinishReceiver();
			// Creates the profile image folder that getProfileImagePath later searches.
			AppUtils.ensureDirectory(this, "/dhq/Images/ProfileImages");
			lightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
			boldFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
			submitButton = (Button) findViewById(R.id.btnSubmit);
			titleText = (TextView) findViewById(R.id.title);
			uploadHintText = (TextView) findViewById(R.id.txtClickToUploadPicture);
			nameInput = (EditText) findViewById(R.id.txtName);
			emailInput = (EditText) findViewById(R.id.txtEmail);
			designationInput = (EditText) findViewById(R.id.txtDesig);
			aboutInput = (EditText) findViewById(R.id.txtAboutme);
			profileImage = (CircleImageView) findViewById(R.id.chooseImage);
			progressBar = (GifImageView ) findViewById(R.id.progressbar);
			submitButton.setTypeface(boldFont);
			titleText.setTypeface(lightFont);
			uploadHintText.setTypeface(lightFont);
			nameInput.setTypeface(lightFont);
			emailInput.setTypeface(lightFont);
			designationInput.setTypeface(lightFont);
			aboutInput.setTypeface(lightFont);
			// These fields are filled before the text watchers are attached further down, so this
			// first fill does not change the button.
			emailInput.setText(AppState.getInstance().metaInfo.getUserVO().getEmailID());
			nameInput.setText(AppState.getInstance().metaInfo.getUserVO().getName());
			designationInput.setText(AppState.getInstance().metaInfo.getUserVO().getDesignation());
			aboutInput.setText(AppState.getInstance().metaInfo.getUserVO().getUser_about());

			new ImageLoader(UserDetailsActivity.this);
			AppUtils.logMessage("d", "Inside Init uid = ",DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext())));
			// A stored image URL of empty or "NA" means there is no remote picture, so the default
			// drawable stays.
			if(!AppState.getInstance().metaInfo.getUserVO().getUser_profile_image().equals("") && !AppState.getInstance().metaInfo.getUserVO().getUser_profile_image().equalsIgnoreCase("NA")){
				Glide.with(UserDetailsActivity.this).load(AppState.getInstance().metaInfo.getUserVO().getUser_profile_image()).placeholder(R.drawable.default_profile).into(profileImage);
			}
			profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// Setting only a click listener here leaves the button in the label it has from the
			// layout until a watcher, the migration check or a task changes it.
			submitButton.setOnClickListener(this);
			// Keeps the button label in step with the name. A blank name (spaces only count as
			// blank) gives skip, and any other name gives submit and also sets imageChanged. The
			// label is written only when it differs from the current one.
			nameInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// isBlank trims first, so a name like "   " still counts as empty.
					if (isBlank(nameInput.getText().toString())) {
						if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
							submitButton.setText(getResources().getString(R.string.skip));
							submitButton.setTextColor(Color.BLACK);
							submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
						}
					} else {
						imageChanged = true;
						if (!submitButton.getText().equals(getResources().getString(R.string.submit))) {
							submitButton.setText(getResources().getString(R.string.submit));
							submitButton.setTextColor(Color.WHITE);
							submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);
						}

					}
				}
			});

			designationInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				// This logic sits in beforeTextChanged, so it runs before each edit is applied to
				// this field. It reads only the name field, so the label follows the name and not
				// the designation text.
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					if (isBlank(nameInput.getText().toString())) {
						if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
							submitButton.setText(getResources().getString(R.string.skip));
							submitButton.setTextColor(Color.BLACK);
							submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
						}
					} else {
						imageChanged = true;
						if (!submitButton.getText().equals(getResources().getString(R.string.submit))) {
							submitButton.setText(getResources().getString(R.string.submit));
							submitButton.setTextColor(Color.WHITE);
							submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);
						}

					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// Same rule as the designation watcher: it fires before each edit of the about text
			// and checks only the name.
			aboutInput.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					if (isBlank(nameInput.getText().toString())) {
						if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
							submitButton.setText(getResources().getString(R.string.skip));
							submitButton.setTextColor(Color.BLACK);
							submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
						}
					} else {
						imageChanged = true;
						if (!submitButton.getText().equals(getResources().getString(R.string.submit))) {
							submitButton.setText(getResources().getString(R.string.submit));
							submitButton.setTextColor(Color.WHITE);
							submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);
						}

					}
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// Returning true for every event consumes the touch, so the picker opens once on
			// ACTION_DOWN and the rest of the gesture does nothing.
			profileImage.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						openImagePicker();
					}
					return true;
				}


			});
			// Runs before the user id is read, so that the metadata object is filled in first.
			AppUtils.fillMetaVoIfEmpty();
			// Records the current user id in the shared app state, looked up through the device
			// id.
			AppState.getInstance().lastPath = DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(this));

			// When the migration flag is set, the screen keeps the local values and skips the
			// server fetch; otherwise UserInfoTask refreshes them.
			final SharedPreferences migratePreferences = getSharedPreferences("migrateInfoPref", Context.MODE_PRIVATE);
			final boolean isMigrated = migratePreferences.getBoolean("isMigrate", false);

			if (isMigrated) {
				if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
					submitButton.setText(getResources().getString(R.string.skip));
					submitButton.setTextColor(Color.BLACK);
					submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
				}

			} else {
				// On the thread pool executor this task can run alongside other AsyncTasks instead
				// of queuing behind them on the default serial executor.
				userInfoTask = new UserInfoTask(this);
				userInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			Bundle userDetailsActivityBundle = getIntent().getExtras();

			// The flag defaults to false, so any launch whose extras lack "openByUser" takes the
			// not-from-drawer path below.
			boolean IS_OPENED_BY_USER_FROM_DRAWER = userDetailsActivityBundle.getBoolean("openByUser",false);

			// Not opened by the user: ask the other activities to clear
			if (!IS_OPENED_BY_USER_FROM_DRAWER) {
				AppUtils.sendLocalBroadcast("clear_top", this, null);
			}
		} catch (Exception e) {
			AppUtils.writeLog(9085, "Error in UserDetailsActivity :" + e.toString(), AppState.getInstance().getDeviceId(this), UserDetailsActivity.this, e);
		}
	}

	/*
	 * Opens the gallery picker if storage can be read, otherwise asks for the storage permissions.
	 */
	private void openImagePicker() {
		// With read access already granted, the gallery opens at once under request code 2000,
		// which onActivityResult handles.
		if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2000);
		} else {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
				ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
			}
			// Both permissions are requested together under code 23. Only the first grant result
			// is checked when they return.
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 23);
		}
	}

	/**
	 * Handles only request 23. A denial or an empty result array does nothing, so the user must
	 * touch the picture again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		if (requestCode == 23) {
			if (grantResults.length > 0	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent picChooser = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picChooser, 2000);
			}
		}
	}

	/**
	 * Gallery results (2000) lead to the cropper, and cropper results (1) become the pending
	 * picture; AppConfig.isUploading is set for every result that reaches this method.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			AppConfig.isUploading = true;
			switch (requestCode) {
				case 2000:

					// resultCode is not checked; a result counts only when it carries a data URI
					// string.
					if (data != null && data.getDataString() != null) {

						String path = data.getDataString();
						Uri imageUri = Uri.parse(path);
						// The content URI is resolved to a file path, and that path is what the
						// cropper receives under "uri".
						imagePath = AppUtils.getRealPathFromUri(imageUri, UserDetailsActivity.this);
						Intent i = new Intent(UserDetailsActivity.this, ImageCropperActivity.class);
						i.putExtra("uri", imagePath);
						startActivityForResult(i, 1);
					}

					break;

				// The cropper's "bitmap" extra is resolved to a file path so it can be decoded for
				// the preview. imagePath keeps the extra string exactly as it came back, and
				// uploadImage later opens it as a File.
				case cropRequestCode:
					if(data!=null){
						try{
							Uri imgUri = Uri.parse(data.getExtras().getString("bitmap"));
							String path = AppUtils.getRealPathFromUri(imgUri, this);
							imagePath = data.getExtras().getString("bitmap");
							Bitmap bitmap = BitmapFactory.decodeFile(path);
							profileImage.setImageBitmap(AppUtils.makeCircularBitmap(bitmap));
							// Marks the picture for upload and forces the button into submit mode,
							// even when the name is blank; onClick then stops on the blank name
							// check.
							hasPendingImage = true;
							submitButton.setText(getResources().getString(R.string.submit));
							submitButton.setTextColor(Color.WHITE);
							submitButton.setBackgroundResource(R.drawable.video_screen_footer_save_btn_selector);

						}catch (Exception e){
							AppUtils.logException(e,"onActivityResult","UserDetailsActivity");
						}
					}
					break;

			}

		}catch (Exception e){
			AppUtils.logException(e,"onActivityResult","UserDetailsActivity");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * The submit button's label selects the action, so the label must stay in step with the state
	 * set by the watchers, the tasks and the crop result.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSubmit:
				// Submit mode: with a non-blank name, a pending picture is uploaded first, and
				// otherwise only the text fields are sent.
				if (submitButton.getText().toString().equals(getResources().getString(R.string.submit))) {
					if(isBlank(nameInput.getText().toString())){

						showErrorDialog(nameInput, getResources().getString(R.string.name_cannot_b_empty));

					} else {
						if (hasPendingImage) {
							imageUploadTask = new ImageUploadTask(this);
							imageUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							// Cleared at once, so a second tap during or after the upload takes
							// the text-only path instead of uploading again.
							hasPendingImage = false;
						} else {
							// A task that is null or FINISHED is replaced, because an AsyncTask
							// can run only once. For example, after one finished update a new task
							// is created and run, while a tap during a RUNNING update starts
							// nothing.
							if (profileUpdateTask == null || profileUpdateTask.getStatus() == AsyncTask.Status.FINISHED)
								profileUpdateTask = new ProfileUpdateTask(this);
							if (profileUpdateTask.getStatus() != AsyncTask.Status.RUNNING)
								profileUpdateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						}
					}
				}else
				{
					// Skip mode still needs a non-blank name before it leaves the screen.
					if(isBlank(nameInput.getText().toString())){

						showErrorDialog(nameInput, getResources().getString(R.string.name_cannot_b_empty));

					} else {

						gotoNextScreen();
					}

				}

			break;

		}
	}


	/**
	 * Throws on null; every call here passes EditText text converted with toString.
	 */
	private static boolean isBlank(String s) {
		return s.trim().length()==0;
	}




	/**
	 * With no "openByUser" extra, the grid opens. When the extra is false, it opens the banner
	 * screen if the device is online and a banner URL exists, and the custom home screen or the
	 * grid otherwise. When the extra is true, this screen just finishes and returns to the one
	 * that opened it.
	 */
	private void gotoNextScreen(){
		try{
			AppUtils.logMessage("d", "Inside GotoNextScreen", "EXCEPTION MIGHT RAISE HERE");
			if(getIntent().hasExtra("openByUser")){

				if(getIntent() != null && !getIntent().getExtras().getBoolean("openByUser", false)){
					String bannerImageUrl=AppState.getInstance().metaInfo.getApplicationVO().getBannerUrl();
					// The banner URL is skipped when it is empty, "NA" or "null", the last two in
					// any letter case.
					if (AppUtils.isOnline(this) && !bannerImageUrl.equals("") && !bannerImageUrl.equalsIgnoreCase("NA") && (!bannerImageUrl.equalsIgnoreCase("null"))) {
						nextIntent = new Intent(this, BannerScreen.class);
						nextIntent.putExtra("url", bannerImageUrl);
						nextIntent.putExtra("fromGrid", false);
						nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					} else {
						if (AppUtils.isShowCustomHomeScreen(UserDetailsActivity.this)) {
							nextIntent = new Intent(UserDetailsActivity.this, CustomHomeScreenActivity.class);
						}else{
							nextIntent = new Intent(this, GridActivity.class);
						}
						nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


					}
					// The knowledge base call runs only on the first-run path, just before the
					// chosen screen starts.
					apiClient.hitKnowledgeBase(UserDetailsActivity.this);
					AppUtils.startActivitySafely(this, nextIntent, true);
				}
				else if(getIntent() != null && getIntent().hasExtra("openByUser")){
					// Reached only when the extra exists and is true, so only a screen opened from
					// the drawer closes itself here.
					if(getIntent().getExtras().getBoolean("openByUser")){
						finish();
					}
				}
			} else {
				// Launches with no extra flags, unlike the two branches above, which set
				// FLAG_ACTIVITY_NEW_TASK.
				nextIntent = new Intent(this, GridActivity.class);
				AppUtils.startActivitySafely(this, nextIntent, true);
			}

		}catch(Exception e){
			AppUtils.logException(e,"GoToNextScreen","USerDetailsActivity");
		}
	}

	/**
	 * Shows msg in an info dialog; OK returns focus to the given field, the close area only
	 * dismisses, and any exception while building it is dropped without a message.
	 */
	private void showErrorDialog(final EditText field, String msg) {
		try {
			final MessageDialog dialog = new MessageDialog(this);
			final int ww = getWindowManager().getDefaultDisplay()
					.getWidth();
			final int wh = getWindowManager().getDefaultDisplay()
					.getHeight();

			dialog.showDialog(null, null, msg,
					getResources().getString(R.string.msgbox_title_Info),
					true);

			// Focus is requested before dismissing so that the cursor lands on the field that
			// failed the check.
			dialog.okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					field.requestFocus();
					dialog.dismiss();

				}
			});

			dialog.closeSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    protected void onPause() {
		// Screen time is reported before the superclass pause runs.
		AppUtils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	/**
	 * The data manager is set up, and the saved pause and resume state is restored, before the
	 * finish receiver is registered and the superclass resume runs.
	 */
	@Override
	protected void onResume() {
		AppUtils.initDataManager();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(this,pauseResumePrefs);
		try {
			IntentFilter intentFilter = new IntentFilter();
			// Registered with priority 1 on every resume, under the single action the receiver
			// checks.
			intentFilter.setPriority(1);
			intentFilter.addAction("finish_all_activities_close_app");
			AppUtils.registerReceiver(this, intentFilter, finishReceiver);
		} catch (Exception e) {
		}
		super.onResume();
	}

	/**
	 * Fetches this user's profile from the server ("getMyInfo") off the main thread, then on the
	 * main thread either reports the server's error code or saves the data and refreshes the form.
	 * The progress GIF shows during the fetch.
	 */
	final class UserInfoTask extends AsyncTask {

		Context context;
		ProxyConnector apiClient;

		private UserInfoTask(Context context) {
			this.context = context;
			apiClient = new ProxyConnector(UserDetailsActivity.this);
		}

		@Override
		public void onPreExecute() {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Object doInBackground(Object... arg0) {

			String result = fetchUserInfo();
			return result;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPostExecute(Object result) {
			String response = (String) result;

			// A null result (offline, timed out, bad settings or a failed request) and
			// "activitydestroyed" both skip parsing; only the progress bar is hidden.
			if (response != null && !response.equalsIgnoreCase("activitydestroyed")) {
				try{JSONObject recData = new JSONObject(response);
					if(recData.has("resp")){
						String errorCode = recData.optString("resp");
						// Codes "0", "1" and "2" each raise their own notice; any other "resp"
						// value is ignored silently.
						if(errorCode.equalsIgnoreCase("0")){
							AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0,false, "");
						}else if(errorCode.equalsIgnoreCase("1")){
							AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_request), 1, 0,false, "");
						}else if(errorCode.equalsIgnoreCase("2")){
							// For code "2" the not-found message ends with the support email from
							// the app settings, or with the default support id when that email is
							// empty.
							String contactemailid = AppState.getInstance().metaInfo.getApplicationVO().getSupport_email();
							String msg = context.getResources().getString(R.string.user_not_found);
							if(contactemailid.isEmpty() || contactemailid.equals("")){
								msg += context.getResources().getString(R.string.default_support_id);
							}else{
								msg += contactemailid;
							}
							AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), msg, 1, 0,false, "");
						}

					}else if(recData.has("user_info")){
						 // Each field uses optString, so a missing key is stored as an empty
						 // string and does not throw.
						 JSONObject infoObj = recData.optJSONObject("user_info");
						new UserRegistrationDetailsVO();
						AppState.getInstance().metaInfo.getUserVO().setUserId(infoObj.optString(("uid")));
						AppState.getInstance().metaInfo.getUserVO().setName(infoObj.optString("user_name"));
						AppState.getInstance().metaInfo.getUserVO().setEmailID(infoObj.optString("user_email"));
						AppState.getInstance().metaInfo.getUserVO().setUser_group(infoObj.optString("user_group"));
						AppState.getInstance().metaInfo.getUserVO().setDesignation(infoObj.optString("user_desig"));
						AppState.getInstance().metaInfo.getUserVO().setUser_profile_image(infoObj.optString("user_profile_image"));
						AppState.getInstance().metaInfo.getUserVO().setUser_curr_country(infoObj.optString("user_curr_country"));
						AppState.getInstance().metaInfo.getUserVO().setUser_curr_city(infoObj.optString("user_curr_city"));
						AppState.getInstance().metaInfo.getUserVO().setUser_about(infoObj.optString("user_about"));
						AppState.getInstance().metaInfo.getUserVO().setReadOnly(infoObj.optString("readonly"));
						// Saves the refreshed record to the local database before the form is
						// updated from it.
						DBManager.getInstance().saveMetaData(AppState.getInstance().metaInfo);


						// Setting these fields fires the text watchers now attached, so a
						// non-blank name turns the button to submit and sets imageChanged; the
						// block at the end of this branch puts the button back to skip.
						nameInput.setText(AppState.getInstance().metaInfo.getUserVO().getName());
						emailInput.setText(AppState.getInstance().metaInfo.getUserVO().getEmailID());
						designationInput.setText(AppState.getInstance().metaInfo.getUserVO().getDesignation());
						aboutInput.setText(AppState.getInstance().metaInfo.getUserVO().getUser_about());
						// A readonly value of "1" locks the name, email and designation and turns
						// off picture picking. The about field stays editable.
						if(AppState.getInstance().metaInfo.getUserVO().getReadOnly().equals("1")){
							emailInput.setKeyListener(null);
							designationInput.setKeyListener(null);
							nameInput.setKeyListener(null);
							profileImage.setOnTouchListener(null);
							nameInput.setFocusable(false);
							designationInput.setFocusable(false);
						}
						// A remote image URL takes priority. Without one, a locally saved profile
						// image is shown if getProfileImagePath finds it.
						if(!AppState.getInstance().metaInfo.getUserVO().getUser_profile_image().equals("") && !AppState.getInstance().metaInfo.getUserVO().getUser_profile_image().equalsIgnoreCase("NA")){
							Glide.with(UserDetailsActivity.this).load(AppState.getInstance().metaInfo.getUserVO().getUser_profile_image()).dontAnimate().placeholder(R.drawable.default_profile).into(profileImage);
						}else if(!(getProfileImagePath().equals(""))){
							profileImage.setImageBitmap(AppUtils.makeCircularBitmap(BitmapFactory.decodeFile(getProfileImagePath())));
						}
						profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Runs after the setText calls above, so the button ends in skip mode even
						// though those calls may have switched it to submit.
						if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
							submitButton.setText(getResources().getString(R.string.skip));
							submitButton.setTextColor(Color.BLACK);
							submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
						}

					}


				}catch(Exception e){
					AppUtils.logException(e,"GetUserInfoTask:backgoround","UserdetailsActivity");
				}

			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

		}

		/**
		 * Sends the "getMyInfo" request for the stored user id to UserAccount.aspx. It returns
		 * null when offline or for "timedout", "wrongsettings" or "offline", and the raw response
		 * otherwise; after an exception it returns whatever had been received.
		 */
		private String fetchUserInfo() {

			String response = null;
			try {
				if (AppUtils.isOnline(getApplicationContext())) {

					String Device_id = AppState.getInstance().getDeviceId(UserDetailsActivity.this);
					DBManager dbm = DBManager.getInstance();
					dbm.getChannelId(AppState.getInstance().getDeviceId(UserDetailsActivity.this), UserDetailsActivity.this);
					JSONObject apiData = new JSONObject();
					apiData.put("type","getMyInfo");
					JSONObject reqData = new JSONObject();
					reqData.put("uid", DBManager.getInstance().getUserId(Device_id));
					apiData.put("data",reqData);
					ProxyConnector js=new ProxyConnector(context);
					response = js.sendRequest(apiData.toString(),"UserAccount.aspx");
				}
				if (response != null) {
					if (response.equalsIgnoreCase("timedout") || response.equalsIgnoreCase("wrongsettings")
							|| response.equalsIgnoreCase("offline")) {
						return null;
					}
				} else {
					return null;
				}
				return response;
			} catch (Exception e) {
				AppUtils.logException(e,"GetUserInfoTask:onpost","UserdetailsActivity");
			}
			return response;

		}
	}

	/**
	 * Sends the edited name, designation and about text ("updateMyInfo") to the server, then opens
	 * the next screen and reports the outcome. On success it also copies the values into the user
	 * record and the local database.
	 */
	@SuppressWarnings("rawtypes")
	final class ProfileUpdateTask extends AsyncTask {

		Context context;
		ProxyConnector apiClient;

		ProfileUpdateTask(Context context) {
			this.context = context;
			apiClient = new ProxyConnector(UserDetailsActivity.this);
		}

		@Override
		public void onPreExecute() {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Object doInBackground(Object... arg0) {

			String result = updateProfile();
			return result;
		}

		/**
		 * A null result, meaning offline or a failed request, leaves the user on this screen with
		 * the button in skip mode.
		 */
		@Override
		public void onPostExecute(Object result) {
			String response = (String) result;
			if (response != null) {
				try{
				// recData stays null for "offline" and "timedout", and the branches below that
				// handle those two strings never read it.
				JSONObject recData = (response.equalsIgnoreCase("offline") || response.equalsIgnoreCase("timedout")) ? null : new JSONObject(response);
				// The next screen opens for every parsed, offline or timed out response, error
				// codes included. The messages below are raised after that.
				gotoNextScreen();
				// "offline" and "timedout" show connectivity notices of type 11; other results are
				// parsed as JSON.
				if(response.equalsIgnoreCase("offline")){
					AppUtils.handleNotification(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
				}else if(response.equalsIgnoreCase("timedout")){
					AppUtils.handleNotification(UserDetailsActivity.this, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
				}else{
					if(recData.has("resp")){
						String errorCode = recData.optString("resp");
						if(errorCode.equalsIgnoreCase("0")){
							AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.server_exception), 1, 0,false, "");
						}else if(errorCode.equalsIgnoreCase("2")){
							AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_cannot_be_updated), 1, 0,false, "");
						}else if(errorCode.equalsIgnoreCase("3")){
							AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.invalid_user), 1, 0,false, "");
						}

					}else if((recData.has("success"))){
						// On success the local record is updated from the current field text, not
						// trimmed as it was in the request.
						AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.profile_update_successfull), 1, 0,false, "");
						AppState.getInstance().metaInfo.getUserVO().setName(nameInput.getText().toString());
						AppState.getInstance().metaInfo.getUserVO().setDesignation(designationInput.getText().toString());
						AppState.getInstance().metaInfo.getUserVO().setUser_about(aboutInput.getText().toString());
						DBManager.getInstance().updateMetaData(AppState.getInstance().metaInfo);
					}
				}
				}catch(Exception e){
					AppUtils.logException(e,"","");
				}
			}else{
				if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
					submitButton.setText(getResources().getString(R.string.skip));
					submitButton.setTextColor(Color.BLACK);
					submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
				}
			}

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

		}

		/**
		 * Builds the request from the user id, the channel id, the trimmed text fields and the
		 * stored country and city. When offline it raises the no-connectivity notice and returns
		 * null; a null reply from the server also gives null.
		 */
		@SuppressWarnings("unchecked")
		private String updateProfile() {
				String response = null;
				if (AppUtils.isOnline(context)) {
					try {

						String Device_id = AppState.getInstance().getDeviceId(UserDetailsActivity.this);
						DBManager dbm = DBManager.getInstance();
						String Channel_id = dbm.getChannelId(AppState.getInstance().getDeviceId(UserDetailsActivity.this), UserDetailsActivity.this);
						JSONObject apiData = new JSONObject();
						apiData.put("type","updateMyInfo");
						JSONObject reqData = new JSONObject();
						reqData.put("uid", DBManager.getInstance().getUserId(Device_id));
						reqData.put("channel_id",Channel_id);
						try{
						// A JSONException on these three fields is caught here on its own, so the
						// request is still sent without them.
						reqData.put("user_name", nameInput.getText().toString().trim());
						reqData.put("user_desig", designationInput.getText().toString().trim());
						reqData.put("user_about", aboutInput.getText().toString().trim());
						}catch (JSONException e) {
							e.printStackTrace();
						}

						reqData.put("user_curr_country", AppState.getInstance().metaInfo.getUserVO().getUser_curr_country());
						reqData.put("user_curr_city", AppState.getInstance().metaInfo.getUserVO().getUser_curr_city());
						apiData.put("data",reqData);
						ProxyConnector js=new ProxyConnector(context);
						response = js.sendRequest(apiData.toString(),"UserAccount.aspx");
						if (response == null) {
							return null;
						}

					} catch (Exception e) {
						AppUtils.logException(e,"ProfileUpload:doInBackground","USerDetailsActivity");
					}
					return response;

				} else {
					AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
				}
				return null;
		}
	}

	/**
	 * Finds a locally saved profile image named by user id followed by name, for example uid "42"
	 * and name "Ann" give "42Ann.jpeg". External storage is checked first, then the app's internal
	 * files folder, and an empty string is returned when neither file exists or anything throws.
	 */
	private String getProfileImagePath(){
		String path = "";
		try{
			path = AppConfig.externalStoragePath+"/dhq/Images/ProfileImages/"+DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(this))+AppState.getInstance().metaInfo.getUserVO().getName()+".jpeg";
			File imageFile = new File(path);
			if(!imageFile.exists()){
				path = getFilesDir()+"/dhq/Images/ProfileImages/"+DBManager.getInstance().getUserId(AppState.getInstance().getDeviceId(this))+AppState.getInstance().metaInfo.getUserVO().getName()+".jpeg";
				imageFile = new File(path);
				if(!imageFile.exists()){
					path = "";
				}
			}
		}catch(Exception e){}

		return path;
	}

	/**
	 * Uploads the cropped picture behind a modal spinner the user cannot cancel. On success it
	 * saves the returned image URL, then either runs a profile text update (when imageChanged is
	 * set) or opens the next screen.
	 */
	final class ImageUploadTask extends AsyncTask {

		Context context;
		ProxyConnector apiClient;
		private ProgressDialog progressDialog;

		ImageUploadTask(Context context) {
			this.context = context;
			apiClient = new ProxyConnector(UserDetailsActivity.this);
		}

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
			progressDialog.setIndeterminate(true);
			// The dialog blocks back presses and outside touches, so the user cannot leave while
			// the upload runs.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			String result = uploadImage();
			return result;
		}

		@Override
		public void onPostExecute(Object result) {
			String response = (String) result;
			// An "offline" result shows the offline notice and puts the button back in skip mode.
			if ("offline".equals(response)) {
				AppUtils.handleNotification(context, getResources().getString(R.string.you_are_offline),
						getResources().getString(R.string.profile_offline_error),
						1, 0, false, "");
				if (!submitButton.getText().equals(getResources().getString(R.string.skip))) {
					submitButton.setText(getResources().getString(R.string.skip));
					submitButton.setTextColor(Color.BLACK);
					submitButton.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
				}

			}
			// Parsing and the follow-up steps run for any non-null result other than
			// "activitydestroyed".
			if (response != null && !response.equalsIgnoreCase("activitydestroyed")) {
				try {
					progressDialog.dismiss();
					JSONObject imgData = new JSONObject(response);
					if (imgData.has("resp")) {
						String errorCode = imgData.optString("resp");
						if (errorCode.equalsIgnoreCase("0")) {
							AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info),
									getResources().getString(R.string.server_exception),
									1, 0, false, "");
						} else if (errorCode.equalsIgnoreCase("2")) {
							AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info),
									getResources().getString(R.string.profile_cannot_be_updated),
									1, 0, false, "");
						} else if (errorCode.equalsIgnoreCase("3")) {
							AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info),
									getResources().getString(R.string.invalid_user),
									1, 0, false, "");
						}

					} else if ((imgData.has("success"))) {
						AppUtils.handleNotification(context, getResources().getString(R.string.msgbox_title_Info),
								getResources().getString(R.string.profile_update_successfull),
								1, 0, false, "");

                        // The server's image URL, when present, becomes the stored profile image,
                        // so later visits load it with Glide.
                        if(imgData.has("profile_image_url")){
                            String str_image_url = imgData.getString("profile_image_url");
                            AppState.getInstance().metaInfo.getUserVO().setUser_profile_image(str_image_url);
                            DBManager.getInstance().updateMetaData(AppState.getInstance().metaInfo);
                        }

					}
					// Uses execute, not the thread pool, so this update runs on the default
					// AsyncTask executor after the upload finishes.
					if (imageChanged) {
						profileUpdateTask = new ProfileUpdateTask(context);
						profileUpdateTask.execute();

					} else {

						gotoNextScreen();
					}

				} catch (Exception e) {
					AppUtils.logException(e, "UploadImageTask", "UserDetailActivity");
				}
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
				progressDialog.dismiss();
			}

		}

		/**
		 * Returns "offline" without a network connection, the server's reply when the file exists,
		 * and null when the file is missing or the upload throws.
		 */
		private String uploadImage() {
			String response = null;
			if (AppUtils.isOnline(context)) {
				try {
					File selectedFile = new File(imagePath);
					AppUtils.logMessage("e", "User Details:", imagePath);
					if (selectedFile.exists()) {
						// The type is the text after the last dot, so "/a/pic.v2.png" gives "png";
						// a path without a dot yields the whole path, because lastIndexOf returns
						// -1 and the substring starts at 0.
						String imageType = imagePath.substring(imagePath.lastIndexOf(".") + 1,
								imagePath.length());

						response = AppUtils.uploadFileToServer("https://api.app-backend.example/interface/v3/UserProfileImgUpload.aspx", UserDetailsActivity.this, selectedFile, imageType);

					} else {
						AppUtils.handleNotification(UserDetailsActivity.this,
								getResources().getString(R.string.msgbox_title_Info),
								getResources().getString(R.string.content_deleted_by_user),
								11, 0, false, "");
					}
				} catch (Exception e) {
					AppUtils.logException(e, "UploadImageTask", "UserDetailsActivity");
				}

			} else {
				response = "offline";
			}
			return response;
		}
	}

	/**
	 * Finishes this activity when the app-wide "finish_all_activities_close_app" broadcast
	 * arrives.
	 */
	final class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Any exception, such as a broadcast with no action, is caught, and the screen
				// stays open.
				if (intent.getAction().equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {
			}
		}
	}
}
