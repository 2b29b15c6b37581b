/*
 * Shows the user's uploads in a list and sends a single upload to the server. The panel holds the
 * shared uploads list. UploadAdapter reads that list to build one row per entry, and refreshList
 * asks the adapter to redraw after the list changes. UploadTask shows a blocking progress dialog
 * and posts the upload's JSON to the UGC endpoint on a worker thread. It then turns the reply into
 * a notification and stores the upload as sent or sent_but_failed. Tapping a row whose percentage
 * is not -1 opens DownloadOptionsDialog for that upload.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadsPanel extends Observable implements View.OnClickListener {
    /**
     * Backing data for UploadAdapter; code that changes it must call refreshList so the ListView
     * redraws.
     */
    public ArrayList<UploadedVO> uploads = new ArrayList<UploadedVO>();
    public Activity activity;
    public TextView titleView;
    public ImageView iconView;
    public ListView listView;
    /**
     * getCount shows this when uploads is empty and hides it otherwise, so it must be set before
     * the adapter is first queried.
     */
    public TextView emptyView;
    public View rootView;
    public Typeface typeface;
    /**
     * Passed on unchanged to DownloadOptionsDialog when a row is tapped.
     */
    public String screenType;

    public UploadsPanel(Activity activity, String screenType) {
        this.activity = activity;
        this.screenType = screenType;
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
     * thread, so the progress dialog is up for the whole request and is closed only once the reply
     * is handled.
     */
    final class UploadTask extends AsyncTask {
        private Dialog progressDialog;
        Activity activity;
        ProxyConnector client;

        private UploadedVO upload;

        /**
         * The context must be an Activity, since it is cast here and later used for resources and
         * notifications.
         */
        UploadTask(Context context, UploadedVO upload) {
            this.activity = (Activity) context;
            this.client = new ProxyConnector(context);
            this.progressDialog = new Dialog(context);
            this.upload = upload;
        }

        @Override
        protected final void onPreExecute() {
            this.progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFF000000);
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancellable, so back cannot close it while the request runs; onPostExecute is
            // the only place it is dismissed.
            this.progressDialog.setCancelable(false);
            ProgressBar progressBar = new ProgressBar(activity);
            this.progressDialog.setContentView(progressBar);
            this.progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return this.sendRequest();
        }

        /**
         * Returns the raw server reply, the literal "offline" when the device has no connection,
         * or null if the request throws; onPostExecute tells these three cases apart.
         */
        private String sendRequest() {
            if (this.client == null) {
                client = new ProxyConnector(this.activity);
            }
            String response = null;
            if (AppUtils.isOnline(this.activity)) {
                try {
                    response = this.client.sendRequest(this.upload.getJsonObject(), "UGC.aspx");
                } catch (Exception e) {
                    AppUtils.logException(e, "", "");
                }
            } else {
                response = "offline";
            }
            return response;
        }

        @Override
        protected final void onPostExecute(Object o) {
            String response = (String) o;
            // Stays false unless the reply carries a cid, and decides which status is saved at the
            // end.
            boolean uploadSuccess = false;
            try {
                // An IllegalArgumentException from dismiss is caught and logged so the reply is
                // still handled and the status still saved.
                this.progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                AppUtils.logException(e, "", "");
            }
            if ((String) response != null) {
                try {
                    JSONObject object = new JSONObject((String) response);
                    // A cid in the JSON reply marks success; it is stored on the upload before the
                    // status is written.
                    if (object.has("cid")) {
                        upload.setContentcid(object.getString("cid"));
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.file_sent_succesfully),
                                11, 0, false, "");
                        uploadSuccess = true;
                    } else if (object.has("resp")) {
                        String duplicateresp = object.optString("resp");
                        if (duplicateresp.equalsIgnoreCase("0")) {
                            AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                    activity.getResources().getString(R.string.server_exception),
                                    11, 0, false, "");
                        } else if (duplicateresp.equalsIgnoreCase("2")) {
                            AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                    activity.getResources().getString(R.string.no_right_ugc),
                                    11, 0, false, "");
                        } else if (duplicateresp.equalsIgnoreCase("3")) {
                            AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                    activity.getResources().getString(R.string.ugc_title_exists),
                                    11, 0, false, "");
                        } else if (duplicateresp.equalsIgnoreCase("4")) {
                            AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                    activity.getResources().getString(R.string.file_extension_unsupported),
                                    11, 0, false, "");
                        } else if (duplicateresp.equalsIgnoreCase("5")) {
                            AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                    activity.getResources().getString(R.string.contenttype_unsupported),
                                    11, 0, false, "");
                        } else if (duplicateresp.equalsIgnoreCase("6")) {
                            AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                    activity.getResources().getString(R.string.conversion_failed),
                                    11, 0, false, "");
                        } else if (duplicateresp.equalsIgnoreCase("7")) {
                            AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                    activity.getResources().getString(R.string.ugc_upload_failed),
                                    11, 0, false, "");
                        } else if (duplicateresp.equalsIgnoreCase("9")) {
                            AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                    activity.getResources().getString(R.string.ugc_push_licence_expired),
                                    11, 0, false, "");
                        } else {
                            AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                    activity.getResources().getString(R.string.unknown_error) + duplicateresp,
                                    11, 0, false, "");
                        }
                    }
                } catch (JSONException e) {
                    // Non-JSON replies are plain status words matched case-insensitively;
                    // "offline" from sendRequest fails to parse and lands here, showing the
                    // no-connectivity message, and any unmatched text is reported as a server
                    // exception.
                    if (((String) response).equalsIgnoreCase("timedout")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.connection_timeout_exception),
                                11, 0, false, "");
                    } else if (((String) response).equalsIgnoreCase("wrongsettings")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.server_connection_error),
                                activity.getResources().getString(R.string.wrongproxysettings),
                                16, 0, false, "");
                    } else if (((String) response).equalsIgnoreCase("offline")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.no_connectivity),
                                11, 0, false, "");
                    } else if (((String) response).equalsIgnoreCase("filedeleted")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.content_deleted_by_user),
                                11, 0, false, "");
                    } else {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                                activity.getResources().getString(R.string.server_exception),
                                11, 0, false, "");
                    }
                    // The parse error is logged for every non-JSON reply, including the expected
                    // status words.
                    AppUtils.logException(e, "", "");
                }
            } else {
                // A null reply means the request threw or returned nothing, and is reported as
                // lost connectivity.
                AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage),
                        activity.getResources().getString(R.string.no_connectivity),
                        11, 0, false, "");
            }
            // Every outcome is saved. Only a cid reply counts as sent; offline, null, error codes
            // and unparseable replies are all stored as sent_but_failed.
            if (uploadSuccess) {
                DBManager.getInstance().saveSentDraft(upload, "sent");

            } else {
                DBManager.getInstance().saveSentDraft(upload, "sent_but_failed");
            }

        }
    }


    /**
     * Assumes listView already has a BaseAdapter such as UploadAdapter; the adapter then reads
     * uploads again through getCount and getView.
     */
    public final void refreshList() {
        ((BaseAdapter) this.listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Builds rows straight from the panel's uploads list by position, and uses each position as
     * its item id.
     */
    public final class UploadAdapter extends BaseAdapter {
        LayoutInflater inflater = null;
        /**
         * Set in getView to whether the current row's cid is among the session manager's active
         * entries, so it holds the value for the row drawn last.
         */
        boolean cached;
        public UploadAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            // Showing or hiding the empty placeholder here keeps it in step with the list each
            // time the ListView asks for the count.
            if (uploads.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            return uploads.size();
        }
        @Override
        public final Object getItem(int position) {
            return null;
        }
        @Override
        public final long getItemId(int position) {
            return position;
        }
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final UploadedVO upload = uploads.get(position);
            int percentage = upload.getPercentage();
            // A fresh row is inflated on every call instead of reusing convertView, so no click
            // listener or text from an earlier row carries over.
            convertView = this.inflater.inflate(R.layout.videodownloadinflator, parent, false);
            TextView titleView = (TextView) convertView.findViewById(org.xwalk.core.R.id.title);
            convertView.findViewById(R.id.imageicon);
            convertView.findViewById(R.id.downloadicon);
            TextView txtPercent = (TextView) convertView.findViewById(R.id.txtProgressPercentage);
            ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            progressBar.setMax(100);
            progressBar.setProgress(percentage);
            try {
                // The title comes from the data object inside the upload's stored JSON; if either
                // is missing, the error is logged and the title keeps its inflated text.
                JSONObject object = new JSONObject(upload.getJsonObject());
                JSONObject values = object.getJSONObject("data");
                titleView.setText(values.getString("title"));
            } catch (JSONException e) {
                AppUtils.logException(e, "", "");
            }
            titleView.setTypeface(typeface);
            cached = AppState.getInstance().sessionManager.activeEntries.containsKey(upload.getCid());
            AppState.getInstance().sessionManager.pendingEntries.containsKey(upload.getCid());
            if (!upload.getType().equalsIgnoreCase("video")) {
                upload.getType().equalsIgnoreCase("audio");
            }
            // A percentage of -1 skips the size text and the tap handler, so that row does nothing
            // when tapped.
            if (percentage != -1) {
                File f = new File(upload.getFilePath());
                // Sizes are in decimal megabytes: 2,500,000 bytes sent gives 2.5 and a
                // 10,000,000-byte file gives 10.0 before formatting. File.length returns 0 for a
                // missing file, so such a row shows a zero size.
                float consumeddata = (float)((float)upload.getBytes()/1000000);
                float filesize = (float)((float)f.length()/1000000);
                // keep at most two decimals, short values such as "0.0" are kept whole
                String totaldatatobeconsumed = AppUtils.twoDecimals(consumeddata);
                String remaining = AppUtils.twoDecimals(filesize);

                txtPercent.setText(totaldatatobeconsumed+"MB"+"/"+remaining+"MB");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Each tap builds a new dialog and options view for this row's upload,
                        // passing the panel so the options can act on its list.
                        Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
                        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFF000000);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        DownloadOptionsDialog downloadOptionsDialog = new DownloadOptionsDialog(activity, UploadsPanel.this, dialog, null, upload, screenType);
                        // buildView must run before contentView is read, because that view becomes
                        // the dialog's content.
                        downloadOptionsDialog.buildView();

                        dialog.setContentView(downloadOptionsDialog.contentView);
                        dialog.show();
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public final void onClick(View v) {
        // Only the back control is handled, and it closes the hosting activity; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.back:
                activity.finish();
                break;
            default:
                break;
        }
    }
}
