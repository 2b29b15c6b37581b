/*
 * Sends one UploadedVO to the server in the background and reports the outcome. onPreExecute shows
 * a non-cancelable spinner dialog; doInBackground posts the record's JSON to "UGC.aspx" through
 * ProxyConnector, or yields "offline" when there is no connection. onPostExecute dismisses the
 * dialog, turns the response into a notification and saves the record as "sent" or
 * "sent_but_failed". The context passed in must be an Activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelez.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class UgcUploadTask extends AsyncTask {
    Activity activity;
    ProxyConnector requestUpload;
    private Dialog progressDialog;
    /**
     * Receives the server's cid on success and is saved through DBManager at the end either way.
     */
    private UploadedVO upload;

    @Override
    protected final Object doInBackground(Object[] params) {
        return performUpload();
    }

    @Override
    protected final void onPostExecute(Object objResult) {
        // Either null when sendRequest threw, a JSON response, or a plain marker string such as
        // "offline".
        String result = (String) objResult;
        boolean isResultPositive = false;
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached; it is logged so the result handling below still runs.
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            AppUtils.logException(e, "", "");
        }

        if (result != null) {
            try {
                JSONObject jsonResponse = new JSONObject(result);
                // A "cid" key is the only success case and the only path that sets
                // isResultPositive.
                if (jsonResponse.has("cid")) {
                    upload.setContentcid(jsonResponse.getString("cid"));
                    isResultPositive = true;
                    AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.file_sent_succesfully), 11, 0, false, "");
                    isResultPositive = true;
                } else if (jsonResponse.has("resp")) {
                    String resp = jsonResponse.optString("resp");
                    if (resp.equalsIgnoreCase("0")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 11, 0, false, "");
                    } else if (resp.equalsIgnoreCase("2")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_right_ugc), 11, 0, false, "");
                    } else if (resp.equalsIgnoreCase("3")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_title_exists), 11, 0, false, "");
                    } else if (resp.equalsIgnoreCase("4")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.file_extension_unsupported), 11, 0, false, "");
                    } else if (resp.equalsIgnoreCase("5")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.contenttype_unsupported), 11, 0, false, "");
                    } else if (resp.equalsIgnoreCase("6")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.conversion_failed), 11, 0, false, "");
                    } else if (resp.equalsIgnoreCase("7")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_upload_failed), 11, 0, false, "");
                    } else if (resp.equalsIgnoreCase("9")) {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.ugc_push_licence_expired), 11, 0, false, "");
                    } else {
                        AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.unknown_error) + resp, 11, 0, false, "");
                    }
                }
            } catch (JSONException ex) {
                if (result.equalsIgnoreCase("timedout")) {
                    AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
                } else if (result.equalsIgnoreCase("wrongsettings")) {
                    AppUtils.handleNotification(activity, activity.getResources().getString(R.string.server_connection_error), activity.getResources().getString(R.string.wrongproxysettings), 16, 0, false, "");
                } else if (result.equalsIgnoreCase("offline")) {
                    AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                } else if (result.equalsIgnoreCase("filedeleted")) {
                    AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.content_deleted_by_user), 11, 0, false, "");
                } else {
                    AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.server_exception), 11, 0, false, "");
                }
                AppUtils.logException(ex, "", "");
            }
        } else {
            // A null result comes from an exception in sendRequest, and it is shown as lost
            // connectivity.
            AppUtils.handleNotification(activity, activity.getResources().getString(R.string.systemmessage), activity.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
        }

        // The record is saved on every path; only a response with "cid" marks it "sent".
        if (isResultPositive) {
            DBManager.getInstance().saveSentDraft(upload, "sent");
        } else {
            DBManager.getInstance().saveSentDraft(upload, "sent_but_failed");
        }
    }

    /**
     * The context is cast to Activity, and the dialog is created here so onPreExecute can
     * configure and show it.
     */
    public UgcUploadTask(Context context, UploadedVO uploadedvo) {
        activity = (Activity) context;
        requestUpload = new ProxyConnector(context);
        progressDialog = new Dialog(context);
        upload = uploadedvo;
    }

    @Override
    protected final void onPreExecute() {
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xFF000000);
        // requestWindowFeature must run before setContentView, which Android enforces by throwing
        // otherwise.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        ProgressBar progressBar = new ProgressBar(activity);
        progressDialog.setContentView(progressBar);
        progressDialog.show();
    }

    private String performUpload() {
        if (requestUpload == null) {
            requestUpload = new ProxyConnector(activity);
        }
        String responseString;
        // Without a connection no request is made and the "offline" marker is returned instead.
        if (AppUtils.isOnline(activity)) {
            try {
                responseString = requestUpload.sendRequest(upload.getJsonObject(), "UGC.aspx");
            } catch (Exception ex) {
                // Any exception from the request becomes null, which onPostExecute reports as no
                // connectivity.
                responseString = null;
                AppUtils.logException(ex, "", "");
            }
        } else {
            responseString = "offline";
        }
        return responseString;
    }
}
