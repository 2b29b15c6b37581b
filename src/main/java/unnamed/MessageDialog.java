/*
 * Shows a non-cancelable message popup with a title, a message and one of three button rows.
 * showDialog inflates the layout, applies the asset font and sizes the button rows to the top
 * bar's height. It then fills in the texts and publishes the chosen buttons in public fields, so
 * callers attach click handlers after the call. The five-argument overload always uses the one- or
 * two-button form.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.mondelez.R;

/**
 * class for handling popup for error messages and yes/no actions
 */
public final class MessageDialog extends Dialog {
	/**
	 * Which fields are set depends on the mode: okButton for one button, primaryButton and
	 * secondaryButton for two, and primary, secondary and third for three; fields from an earlier
	 * call are not cleared.
	 */
	public Button okButton, primaryButton, secondaryButton, thirdButton;
	private Context context;
	public RelativeLayout closeSection;
	private RelativeLayout commentsLayout, topBar, closeLayout;
	private  int barHeight;
	@Override
	public final void onBackPressed() {
		// Since showDialog calls setCancelable(false), the base handling does not close the dialog
		// on back press.
		super.onBackPressed();
	}


	public MessageDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public final void showDialog(String btn1name, String btn2name, String message, String title, boolean hasSingleButton) {
		showDialog(btn1name, btn2name, message, title, hasSingleButton, false);
	}

	/**
	 * @param btn1name  Name of the first button
	 * @param btn2name Name of the second button
	 * @param message Description
	 * @param title Title
	 * Method to show the popup dialog
	 */
	public final void showDialog(String btn1name, String btn2name, String message, String title, boolean hasSingleButton, boolean isThreeButton) {
		Context context = this.context;

		/* Configure the dialog font */
		AssetManager mngr = context.getAssets();
		// The font is created from assets on every call, and createFromAsset throws if the asset
		// cannot be loaded.
		final Typeface face= Typeface.createFromAsset(mngr, "roboto_light.ttf");
		final TextView titleView, msgView;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFF000000);
		setCancelable(false);

		View dialogMessage = LayoutInflater.from(context).inflate(R.layout.dialog_new, null);
		// The no-title feature is requested in the constructor, before any setContentView.
		setContentView(dialogMessage);

		titleView = (TextView) findViewById(R.id.title);
		msgView = (TextView) dialogMessage.findViewById(R.id.description);

		titleView.setTypeface(face);
		msgView.setTypeface(face);

		commentsLayout = (RelativeLayout) findViewById(R.id.commentsLayout);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		closeLayout = (RelativeLayout) findViewById(R.id.closeSection);

		LinearLayout twoButtonsLayout = (LinearLayout) dialogMessage.findViewById(R.id.twobtnlayout);
		RelativeLayout okButtonLayout = (RelativeLayout) dialogMessage.findViewById(R.id.okbtnlayout);
		LinearLayout threeButtonLayout = (LinearLayout) dialogMessage.findViewById(R.id.threeBtnlayout);

		// The rows copy the top bar's layout height, whether it is a pixel size or a wrap or match
		// constant.
		barHeight = topBar.getLayoutParams().height;
		twoButtonsLayout.getLayoutParams().height = barHeight;
		okButtonLayout.getLayoutParams().height = barHeight;
		closeLayout.setBackgroundResource(R.drawable.button_pressed);

		titleView.setText(title);
		msgView.setText(message);

		/* Check if the dialog has 3 buttons and initialize the dialog layout accordingly */
		if (isThreeButton) {
			Button submitButton, cancelButton;
			Button startNewContentbtn;
			submitButton = (Button) dialogMessage.findViewById(R.id.btnSubmit);
			cancelButton = (Button) dialogMessage.findViewById(R.id.btnCancel);
			startNewContentbtn = (Button) dialogMessage.findViewById(R.id.startNewContent);
			submitButton.setTypeface(face);
			cancelButton.setTypeface(face);
			startNewContentbtn.setTypeface(face);
			submitButton.setText(btn1name);
			cancelButton.setText(btn2name);
			submitButton.getLayoutParams().height = barHeight;
			cancelButton.getLayoutParams().height = barHeight;
			startNewContentbtn.getLayoutParams().height = barHeight;
			// In three-button mode the message argument is replaced by the start_next_content_form
			// string, and the third button keeps its text from the layout.
			msgView.setText(context.getResources().getString(R.string.start_next_content_form));

			primaryButton = submitButton;
			secondaryButton = cancelButton;
			thirdButton = startNewContentbtn;
			twoButtonsLayout.setVisibility(View.GONE);
			okButtonLayout.setVisibility(View.GONE);
			threeButtonLayout.setVisibility(View.VISIBLE);
		} else if(hasSingleButton) {
			twoButtonsLayout.setVisibility(View.GONE);
			okButtonLayout.setVisibility(View.VISIBLE);
			Button okButton = (Button) dialogMessage.findViewById(R.id.ok);
			okButton.setTypeface(face);
			okButton.setBackgroundResource(R.drawable.button_pressed);
			this.okButton = okButton;
		} else {
			// The two-button branch changes no row visibility and relies on the layout's defaults.
			Button yesButton, noButton;

			/* Configure button texts and background
			 * based on the arguments */
			yesButton = (Button) dialogMessage.findViewById(R.id.yes);
			noButton = (Button) dialogMessage.findViewById(R.id.no);
			yesButton.setTypeface(face);
			noButton.setTypeface(face);
			yesButton.setText(btn1name);
			noButton.setText(btn2name);
			yesButton.setBackgroundResource(R.drawable.button_pressed);
			noButton.setBackgroundResource(R.drawable.button_pressed);

			primaryButton = yesButton;
			secondaryButton = noButton;
		}

		closeSection = closeLayout;
		// A failure in show() is logged instead of thrown, so the caller still gets the button
		// fields but the dialog may not appear.
		try {
			show();
		} catch (Exception e) {
			AppUtils.logException(e, "initView", "CustomDialog");
		}
	}
}
