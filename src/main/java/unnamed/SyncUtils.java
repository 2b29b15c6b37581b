/*
 * Sends queued upload sync requests through Volley and tracks when a whole batch has finished.
 * startUploadSync builds one request per item: a JSON request, or a multipart upload when an image
 * path is set. Headers come from the item's stored JSON. A success deletes the item's upload sync
 * row, and a failure adds the item to a failed list. When the last outstanding request reports, an
 * upload "complete" event carries the failure count. shouldSync compares a stored time and an hour
 * count to decide whether a sync is due.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.cysaro.cordova.dronahq.DronaHQ;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.vo.UploadSyncVo;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SyncUtils {
    private static SyncUtils instance = null;
    //Volly network request calling
    public static void startUploadSync(ArrayList<UploadSyncVo> uploadSyncArrayList){
        // Requests are only queued here and their callbacks run later, so the method returns
        // before any upload finishes. An empty list queues nothing and sends no completion event.
        try{
        // These two lists are shared by all callbacks of this batch. tempReqList starts with every
        // item, each callback removes its own item, and the callback that empties the list sends
        // the completion event.
        final ArrayList<UploadSyncVo> syncFailedList = new ArrayList<>();
        final ArrayList<UploadSyncVo> tempReqList = new ArrayList<>(uploadSyncArrayList);
        int totalCount = uploadSyncArrayList.size();
        for (int i = 0; i < totalCount; i++) {

            final UploadSyncVo uploadSyncVO = uploadSyncArrayList.get(i);
            // Volley method codes: 1 is POST and 2 is PUT. Any other method text, such as "GET",
            // is sent as POST.
            int methodUsed = 1; // POST
            if(uploadSyncVO.getRequestMethod().equalsIgnoreCase("POST")){
                methodUsed = 1;
            } else if(uploadSyncVO.getRequestMethod().equalsIgnoreCase("PUT")){
                methodUsed = 2;
            }

            int uploadSyncDefaultTimeout;
            // The stored timeout is in seconds, and 0 selects the default of 120000 ms. For
            // example, 30 becomes 30000 ms.
            if (uploadSyncVO.getRequestTimeout()==0) {
                uploadSyncDefaultTimeout = 120000;
            } else {
                uploadSyncDefaultTimeout = (uploadSyncVO.getRequestTimeout())*1000;
            }


            // An empty image path selects a plain JSON request; any other path is uploaded as a
            // multipart file.
            if(uploadSyncVO.getUploadImagePath().equalsIgnoreCase("")){
                IntegerRequest stringRequest = new IntegerRequest(
                        methodUsed,
                        uploadSyncVO.getRemoteUrl(),
                        new Response.Listener(){

                            @Override
                            public final void onResponse(final Object o) {
                                // The Integer is treated as the HTTP status. Only the listed 2xx
                                // codes (200 to 208 and 226) count as success, and any other code
                                // changes nothing.
                                final Integer response = (Integer) o;
                                switch (response) {
                                    case HttpURLConnection.HTTP_OK:
                                    case HttpURLConnection.HTTP_CREATED:
                                    case HttpURLConnection.HTTP_ACCEPTED:
                                    case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                                    case HttpURLConnection.HTTP_NO_CONTENT:
                                    case HttpURLConnection.HTTP_RESET:
                                    case HttpURLConnection.HTTP_PARTIAL:
                                    case 207:
                                    case 208:
                                    case 226:

                                        Integer requestIdSync = uploadSyncVO.getRequestID();
                                        AppUtils.logMessage("e","Response volly:", response+" "+requestIdSync.toString());

                                        int reqId = (uploadSyncVO.getRequestID());
                                        DBManager databaseHelper;
                                        databaseHelper = DBManager.getInstance();
                                        // Deleting the row keeps the item from being sent again.
                                        // Removing it from tempReqList before the emptiness check
                                        // lets the last callback, success or error, send the
                                        // event.
                                        databaseHelper.deleteUploadSync(reqId);
                                        tempReqList.remove(uploadSyncVO);
                                        UploadSyncVo uploadSyncDateVO   = uploadSyncArrayList.get(0);
                                        if( tempReqList.isEmpty() ) {
                                            // The third argument is the failure count as text. For
                                            // example, 3 requests with 1 error give "1".
                                            new DronaHQ().sendSyncEvent("upload", "complete", ""+syncFailedList.size());
                                        }
                                        break;

                                }
                            }

                        }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(
                            final VolleyError error) {

                        VolleyLog.e("Upload Sync Error: %s", "Error: " + error.toString());
                        // A failed item keeps its database row and is counted in the completion
                        // event.
                        tempReqList.remove(uploadSyncVO);
                        syncFailedList.add(uploadSyncVO);
                        if (tempReqList.isEmpty()) {
                            new DronaHQ().sendSyncEvent("upload", "complete", ""+syncFailedList.size());
                        }
                    }
                }) {

                    @Override
                    public final Map<String, String> getHeaders()
                            throws AuthFailureError {

                        // Volley's base getHeaders returns an immutable empty map, so it is
                        // replaced by a HashMap before entries are added.
                        Map<String, String> headers = super.getHeaders();

                        if (headers == null || headers.equals(Collections.emptyMap())) {

                            headers = new HashMap<String, String>();
                        }

                        try {
                            // The stored header is a JSON array of objects, e.g.
                            // [{"Authorization":"x"},{"Lang":"en"}]. Every key/value pair is
                            // copied, and a key repeated later overwrites the earlier value. A
                            // parse error is logged, and the headers collected so far are still
                            // returned.
                            if (!uploadSyncVO.getRequestHeader().equals("") && !uploadSyncVO.getRequestHeader().equals("[]")) {
                                JSONArray jsonArray = new JSONArray(uploadSyncVO.getRequestHeader());

                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    Iterator<String> keys = jsonObject.keys();
                                    while (keys.hasNext()) {
                                        String k1 = keys.next();
                                        String v = jsonObject.getString(k1);
                                        headers.put(k1, v);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e, "startUploadSync", "DownloadUploadUtils");
                        }

                        return headers;
                    }

                    @Override
                    public final String getBodyContentType() {
                        return "application/json";
                    }

                    @Override
                    public final byte[] getBody() throws AuthFailureError {
                        // The body is the stored request text, encoded with the platform default
                        // charset.
                        return uploadSyncVO.getRequestData().getBytes();
                    }
                };

                // Allows up to 2 retries with backoff multiplier 1.0, so Volley doubles the
                // timeout on each retry: 120000 ms, then 240000, then 480000.
                DefaultRetryPolicy methodPolicy = new DefaultRetryPolicy(uploadSyncDefaultTimeout, 2, 1.0F);
                stringRequest.setRetryPolicy(methodPolicy);
                ApplicationController.getInstance().addToRequestQueue(
                        stringRequest);

            }
            else{

                new File(AppConfig.externalStoragePath + "/Pictures").toString();
                // Drops the first six characters of the stored image path to form the file path;
                // the existence check below only logs.
                File file = new File(uploadSyncVO.getUploadImagePath().substring(6));
                if(file.exists()) {
                    AppUtils.logMessage("e", "Splash Screen :", "File Exists");
                }
                MultipartUploadRequest multipartRequest = new MultipartUploadRequest(
                        methodUsed,
                        uploadSyncVO.getRemoteUrl(),
                        new Response.Listener() {
                            @Override
                            public final void onResponse(
                                    final Object o) {
                                // Uses the same success rule as the JSON request.
                                final Integer response = (Integer) o;

                                switch (response) {
                                    case HttpURLConnection.HTTP_OK:
                                    case HttpURLConnection.HTTP_CREATED:
                                    case HttpURLConnection.HTTP_ACCEPTED:
                                    case HttpURLConnection.HTTP_NOT_AUTHORITATIVE:
                                    case HttpURLConnection.HTTP_NO_CONTENT:
                                    case HttpURLConnection.HTTP_RESET:
                                    case HttpURLConnection.HTTP_PARTIAL:
                                    case 207:
                                    case 208:
                                    case 226:

                                        Integer requestIdSync = uploadSyncVO.getRequestID();
                                        AppUtils.logMessage("e","Response volly:", response.toString()+" "+requestIdSync.toString());

                                        int reqId = (uploadSyncVO.getRequestID());
                                        DBManager databaseHelper;
                                        databaseHelper = DBManager.getInstance();
                                        databaseHelper.deleteUploadSync(reqId);
                                        tempReqList.remove(uploadSyncVO);
                                        if( tempReqList.isEmpty() ) {
                                            new DronaHQ().sendSyncEvent("upload", "complete", ""+syncFailedList.size());
                                        }

                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public final void onErrorResponse(
                            final VolleyError error) {

                        VolleyLog.e("Upload Sync Error: %s", "Error: " + error.toString());
                        tempReqList.remove(uploadSyncVO);
                        syncFailedList.add(uploadSyncVO);
                        if (tempReqList.isEmpty()) {
                            new DronaHQ().sendSyncEvent("upload", "complete", ""+syncFailedList.size());
                        }
                    }
                }, file, uploadSyncVO.getRequestData()) {

                    @Override
                    public final Map<String, String> getHeaders()
                            throws AuthFailureError {

                        Map<String, String> headers = super.getHeaders();

                        if (headers == null || headers.equals(Collections.emptyMap())) {

                            headers = new HashMap<String, String>();
                        }



                        try {
                            if (!uploadSyncVO.getRequestHeader().equals("") && !uploadSyncVO.getRequestHeader().equals("[]")) {
                                JSONArray jsonArray = new JSONArray(uploadSyncVO.getRequestHeader());

                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(k);
                                    Iterator<String> keys = jsonObject.keys();
                                    while (keys.hasNext()) {
                                        String k1 = keys.next();
                                        String v = jsonObject.getString(k1);
                                        headers.put(k1, v);
                                    }
                                }
                            }
                            // Added after the custom headers, so it replaces any stored Accept
                            // value. It is skipped if header parsing throws.
                            headers.put("Accept", "application/json");
                        } catch (Exception e) {
                            AppUtils.logException(e, "startUploadSync", "DownloadUploadUtils");
                        }

                        return headers;
                    }

                };

                DefaultRetryPolicy methodPolicy = new DefaultRetryPolicy(uploadSyncDefaultTimeout, 2, 1.0F);
                multipartRequest.setRetryPolicy(methodPolicy);
                ApplicationController.getInstance().addToRequestQueue(
                        multipartRequest);

            }

        }
        }catch (Exception e) {
            // Catches failures while requests are built or queued; requests already queued still
            // call back.
            AppUtils.logException(e, "startUploadSync", "DownloadUploadUtils");
        }
    }


    /**
     * Lazily creates one shared instance; synchronized so that concurrent first calls get the same
     * object.
     */
    public synchronized static SyncUtils getInstance() {
        if (instance == null) {
            instance = new SyncUtils();
        }
        return instance;
    }

    /**
     * determines if sync is due. If last sync time is empty sync is due. If elapsed time since last sync in hours is greater than duration hours, sync is due
     * @param syncDateString
     * @param duration duration of sync frequency in hours
     * @return boolean
     */
    public static boolean shouldSync(String syncDateString, int duration) {
        // An empty string counts as never synced; a null string throws NullPointerException here.
        if (syncDateString.equals("")) {//never synced
            return true;
        } else {//check if sync due according to sync frequency
            // Elapsed milliseconds are cut to whole hours by integer division, and the result must
            // be strictly greater than duration. With duration 5, an elapsed 5 h 59 min gives 5 >
            // 5, which is false; 6 h gives true.
            long lastSync = AppUtils.getElapsedMillisSince(ApplicationController.getAppContext(), syncDateString);
            if (lastSync / 1000 / 60 / 60 > (duration)) {//sync due according to sync frequency
                return true;
            }
        }
        return false;
    }

    /**
     * Logs under the same tag that startUploadSync uses.
     */
    public static void logError(Exception e, String method) {
        AppUtils.logException(e, method, "DownloadUploadUtils");
    }
}
