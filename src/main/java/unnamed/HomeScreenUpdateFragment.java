/*
 * Shows a modal dialog that offers, runs and tracks a package download for one category.
 * newInstance packs the URL, category id, download type and launch flag into arguments that
 * onCreate reads back, and onAttach keeps the host as the Context used for fonts, receivers and
 * the download queue. onActivityCreated binds the views and either waits for the install tap or
 * starts at once, and startDownload swaps the content rows for a progress bar and queues the
 * download. Progress arrives as broadcasts to UpdateReceiver, which is registered in onResume and
 * unregistered in onPause, and progress 100 closes the dialog and broadcasts that the custom home
 * screen should open.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.mondelez.R;

public final class HomeScreenUpdateFragment extends DialogFragment implements View.OnClickListener, FileDownloadListener {

    private View rootView;
    /**
     * Loaded in onCreateView and applied to the text views in onActivityCreated, which relies on
     * that callback order.
     */
    public Typeface regularFont, thinFont, lightFont;

    /**
     * Set in onAttach, which runs before onCreateView, onResume and the receiver use it for
     * assets, registration and broadcasts.
     */
    Context activity;
    private UpdateReceiver updateReceiver;
    private RelativeLayout progressSection;
    private RelativeLayout skipSection;
    private ProgressBar progressBar;
    private String downloadUrl;
    private String categoryId;
    private String downloadType;
    /**
     * True when shown on app launch: the download then starts without a tap, and the title steps
     * through the checking, assets, config and ready texts as progress arrives.
     */
    private boolean initialUpgrade;

    private TextView titleText;
    private TextView updateAvailableText;
    private TextView noteText;
    private TextView installText;

    private TextView closeMessageText;
    private TextView skipText;

    private RelativeLayout installSection;
    private RelativeLayout contentSection;


    static void logError(Exception e, String methodName) {
        AppUtils.logException(e, methodName, "HomeScreenUpdateFragment");
    }

    /**
     * Returns a new instance of this fragment for the given package download.
     */
    public static HomeScreenUpdateFragment newInstance(String downloadUrl, String categoryId, String downloadType, boolean isOnAppLaunch) {
        // These keys are the ones onCreate reads back; isOnAppLaunch becomes initialUpgrade.
        HomeScreenUpdateFragment fragment = new HomeScreenUpdateFragment();
        Bundle args = new Bundle();
        args.putString("package_download_url", downloadUrl);
        args.putString("package_category_id", categoryId);
        args.putString("package_download_type", downloadType);
        args.putBoolean("package_initial_upgrade", isOnAppLaunch);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeScreenUpdateFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            downloadUrl = getArguments().getString("package_download_url");
            categoryId = getArguments().getString("package_category_id");
            downloadType = getArguments().getString("package_download_type");
            initialUpgrade = getArguments().getBoolean("package_initial_upgrade");
        }

        // One receiver per fragment instance, so registration in onResume and unregistration in
        // onPause always refer to the same object.
        updateReceiver = new UpdateReceiver();


    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            /** Request window feature */
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            /** Set transparent background */
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside taps never close the dialog. Back is handled by the dialog built in onCreateDialog(),
            // which also finishes the host activity.
            getDialog().setCanceledOnTouchOutside(false);

            rootView = inflater.inflate(R.layout.fragment_home_screen_update, container, false);


            lightFont = Typeface.createFromAsset(activity.getAssets(), "roboto_light.ttf");
            thinFont = Typeface.createFromAsset(activity.getAssets(), "roboto_thin.ttf");
            regularFont = Typeface.createFromAsset(activity.getAssets(), "roboto_regular.ttf");

        } catch (Exception e) {
            AppUtils.logException(e, "onCreateView", "HomeScreenUpdateFragment");
        }
        return rootView;


    }


    @Override
    public final void onPause() {
        // Pairs with the registration in onResume, so progress and close broadcasts reach the
        // dialog only while it is resumed.
        AppUtils.unregisterReceiver(activity, updateReceiver);
        super.onPause();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * Initialize the components
         */
        titleText = (TextView) rootView.findViewById(R.id.title_textview);
        updateAvailableText = (TextView) rootView.findViewById(R.id.update_available_textview);
        noteText = (TextView) rootView.findViewById(R.id.note_textview);
        installText = (TextView) rootView.findViewById(R.id.install_textview);
        closeMessageText = (TextView) rootView.findViewById(R.id.close_message_textview);
        skipText = (TextView) rootView.findViewById(R.id.skip_textview);
        installSection = (RelativeLayout) rootView.findViewById(R.id.install_section);
        contentSection = (RelativeLayout) rootView.findViewById(R.id.content_section);
        progressSection = (RelativeLayout) rootView.findViewById(R.id.progress_section);
        skipSection = (RelativeLayout) rootView.findViewById(R.id.skip_section);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // Only the "OPT" type, in any case, reveals the skip row; for other types the user can
        // install or press Back, which also finishes the host.
        if (downloadType.equalsIgnoreCase("OPT"))
            skipSection.setVisibility(RelativeLayout.VISIBLE);
        /**
         * Set typeface on the components
         */
        titleText.setTypeface(regularFont);
        updateAvailableText.setTypeface(regularFont);
        noteText.setTypeface(regularFont);
        installText.setTypeface(regularFont);
        closeMessageText.setTypeface(regularFont);
        skipText.setTypeface(regularFont);

        /**
         * Register the components on single click listener */
        installSection.setOnClickListener(this);
        skipSection.setOnClickListener(this);
        installSection.setBackgroundResource(R.drawable.button_pressed);

        // Starts without a tap on app launch, or when the database already reports a download for
        // "cat" plus the category id, which is the same key startDownload queues under; otherwise
        // the dialog waits for the install row.
        if (initialUpgrade || DBManager.getInstance().isVideoDownloaded("cat" + categoryId)) {
            startDownload();
        }

    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back dismisses the dialog and finishes the host activity, whereas the skip row only
        // dismisses.
        return new Dialog(getActivity(), getTheme()) {
            /**
             * {@inheritDoc} Defining the back button functionality.
             */
            @Override
            public void onBackPressed() {
                dismiss();
                getActivity().finish();
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {

            /**
             * Register the receiver for the finish all activities close app */
            IntentFilter filter = new IntentFilter();
            // One filter carries both actions, so a single receiver handles closing and progress.
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");

            /**
             * Register the receiver for the progress update
             */
            filter.addAction("action_progress_update");
            AppUtils.registerReceiver(activity, filter, updateReceiver);

        } catch (Exception e) {
            AppUtils.logException(e, "registerLocalBroadCastManager", "HomeScreenUpdateFragment");
        }
    }


    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * Broadcast reciever for the progress update.
     */
    final class UpdateReceiver extends BroadcastReceiver {

        private UpdateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {

                // The app-wide close action only dismisses the dialog; finishing activities is
                // left to other receivers of that broadcast.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    dismiss();
                } else if (intent.getAction().equals("action_progress_update")) {
                    // Progress is read from the int stored under "action_progress_update" inside
                    // the Bundle extra "bundle"; if that bundle is missing the call throws and the
                    // catch below logs it.
                    int p = intent.getExtras().getBundle("bundle").getInt("action_progress_update");
                    AppUtils.logMessage("e", "Custom Home Screen", "Progress:" + p);
                    progressBar.setProgress(p);
                    // Title changes need exact values: a run reporting 38 and then 45 never shows
                    // the assets text, and none change unless initialUpgrade is set.
                    if (p == 40 && initialUpgrade) {
                        titleText.setText(getResources().getString(R.string.assets_update));
                    } else if (p == 70 && initialUpgrade) {
                        titleText.setText(getResources().getString(R.string.config_update));
                    } else if (p == 90 && initialUpgrade) {
                        titleText.setText(getResources().getString(R.string.ready_update));
                    }

                    // Completion closes the dialog whatever the launch flag, then announces
                    // "open_custom_home_screen" through the host context.
                    if (p == 100) {
                        AppUtils.logMessage("e", "Custom Home Screen", "Download completed");
                        dismiss();
                        AppUtils.sendLocalBroadcast("open_custom_home_screen", activity, null);
                    }
                }
            } catch (final Exception e) {
                logError(e, "onReceive");
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.install_section:
                startDownload();
                break;
            case R.id.skip_section:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the content and skip rows and shows progress. When offline, nothing is queued and the
     * content rows stay as they are so install can be tapped again.
     */
    private void startDownload() {
        // Offline is checked before any view change, so the install row stays usable; the second
        // check below repeats it just before queueing.
        if (!AppUtils.isOnline(activity))
            return;
        contentSection.setVisibility(View.GONE);
        skipSection.setVisibility(View.GONE);
        // A launch run shows the checking text, a tapped install shows the installing text.
        if (initialUpgrade)
            titleText.setText(getResources().getString(R.string.checking_update));
        else
            titleText.setText(getResources().getString(R.string.installing_update));
        progressSection.setVisibility(View.VISIBLE);
        if (AppUtils.isOnline(activity)) {
            // Queued under "cat" plus the category id with this fragment as the
            // FileDownloadListener, whose callbacks below only log; the progress bar is driven by
            // broadcasts instead.
            AppUtils.queueDownload(downloadUrl, "cat" + categoryId, null, activity, HomeScreenUpdateFragment.this, 2);
        }
    }

    @Override
    public final void onFileDownloadCancel() {
        AppUtils.logMessage("e", "Custom Home Screen", "Download canceled");
    }

    @Override
    public final void onFileDownloadComplete(Integer percent, Context context, String filePath) {

    }

    @Override
    public final void onFileDownloadStarted() {
        AppUtils.logMessage("e", "Custom Home Screen", "Download started");
    }
}
