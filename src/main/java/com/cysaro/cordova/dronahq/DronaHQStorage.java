/*
 * Keeps key–value pairs per micro-app in microapp_local_storage_table of the encrypted database,
 * scoping rows by the id found in AppUtils.cachedStatus. execute rereads that id and the activity
 * on every call, then handles get, set, remove, clearAll and getAll. set and remove run compiled
 * SQLCipher statements directly, while the other actions go through DBManager. Outcomes reach
 * JavaScript through sendSuccess as {"value": ...} or sendError as {"error_message": ...}, using
 * localized messages. An unexpected exception goes to handleException, which sends the bare error
 * 0.
 */
package com.cysaro.cordova.dronahq;

import android.content.Context;

import com.cysaro.mondelez.R;

import java.util.ArrayList;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.EncryptedDatabase;

public class DronaHQStorage extends CordovaPlugin {

    public static final String TAG = "DronaHQStorage";
    Context context;
    /**
     * The micro-app id that scopes every read and write; it is replaced from AppUtils.cachedStatus
     * at the start of each execute call.
     */
    String catId;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        catId = AppUtils.cachedStatus;
        context = this.cordova.getActivity();

        if (action.equals("get")) {
            try {
                String key = args.getString(0);
                String value = "";
                // The no_key_present error is sent only when the key is empty and also not stored;
                // any non-empty key goes straight to the lookup.
                if (key.isEmpty() && !DBManager.getInstance().localStorageKeyExists(catId, key)) {
                    String errorMessage = context.getResources().getString(R.string.no_key_present);
                    sendError(errorMessage, callbackContext);
                } else {
                    DBManager.getInstance();
                    value = DBManager.getLocalStorageValue(catId, key, context, callbackContext);
                    // An empty stored value is treated the same as a missing one and reported as
                    // no_value_present.
                    if (value.equals(""))
                        sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                    else
                        sendSuccess(value, callbackContext);
                }
            } catch (Exception e) {
                handleException(e, "get", callbackContext);
            }
            return true;
        } else if (action.equals("set")) {
            try {
                String key = args.getString(0);
                if (key.isEmpty()) {
                    sendError(context.getResources().getString(R.string.no_key_present), callbackContext);
                } else {
                    String value = args.getString(1);
                    if (value.isEmpty()) {
                        sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                    } else {
                        // The optional third argument sets is_global; without it the row is saved
                        // with 0.
                        long is_global = 0L;
                        if (args.length() > 2) {
                            is_global = args.getInt(2);
                        }
                        DBManager.getInstance();
                        // Insert the value, or update it when the key already exists for this app
                        try {
                            // The existence check and the write are separate statements; an
                            // existing key for this app gets an UPDATE of its value and is_global,
                            // and a new key gets an INSERT.
                            if (!DBManager.getInstance().localStorageKeyExists(catId, key)) {
                                SQLiteStatement statement = EncryptedDatabase.getDatabase()
                                        .compileStatement("INSERT INTO microapp_local_storage_table(microapp_id, key, value, is_global) values (?,?,?,?)");
                                try {
                                    statement.bindString(1, catId);
                                    statement.bindString(2, key);
                                    statement.bindString(3, value);
                                    statement.bindLong(4, is_global);
                                    statement.execute();
                                } finally {
                                    // The statement is closed in finally, so it is released even
                                    // when execute throws.
                                    statement.close();
                                }
                            } else {
                                SQLiteStatement statement = EncryptedDatabase.getDatabase()
                                        .compileStatement("UPDATE microapp_local_storage_table SET value = ?, is_global = ? WHERE microapp_id = ? AND key = ?");
                                try {
                                    statement.bindString(1, value);
                                    statement.bindLong(2, is_global);
                                    statement.bindString(3, catId);
                                    statement.bindString(4, key);
                                    statement.execute();
                                } finally {
                                    statement.close();
                                }
                            }
                        } catch (Exception e) {
                            // A failed write reports failed_to_save_value and returns at once, so
                            // the success message below is not sent as well.
                            sendError(context.getResources().getString(R.string.failed_to_save_value), callbackContext);
                            DBManager.logException(e, "insertOrUpdateLocalStorageData");
                            return true;
                        }
                        sendSuccess(context.getResources().getString(R.string.value_saved_successfully), callbackContext);
                    }
                }
            } catch (Exception e) {
                handleException(e, "set", callbackContext);
            }
            return true;
        } else if (action.equals("remove")) {
            try {
                String key = args.getString(0);
                DBManager dbManager = DBManager.getInstance();
                try {
                    // If the table does not exist, nothing is deleted and the action still reports
                    // value_removed_successfully.
                    if (dbManager.tableExists("microapp_local_storage_table")) {
                        SQLiteStatement statement = EncryptedDatabase.getDatabase()
                                .compileStatement("DELETE  FROM microapp_local_storage_table WHERE microapp_id = ? AND key = ?");
                        try {
                            statement.bindString(1, catId);
                            statement.bindString(2, key);
                            statement.execute();
                        } finally {
                            statement.close();
                        }
                    }
                } catch (SQLException e) {
                    sendError(context.getResources().getString(R.string.failed_to_remove_value), callbackContext);
                    DBManager.logException(e, "removeFromLocalStorageTable");
                    return true;
                }
                sendSuccess(context.getResources().getString(R.string.value_removed_successfully), callbackContext);
            } catch (Exception e) {
                handleException(e, "remove", callbackContext);
            }
            return true;
        } else if (action.equals("clearAll")) {
            try {
                // Success is sent only when deleteLocalStorageForApp returns true; on false this
                // branch sends nothing itself.
                if (DBManager.getInstance().deleteLocalStorageForApp(catId, context, callbackContext)) {
                    sendSuccess(context.getResources().getString(R.string.value_removed_successfully), callbackContext);
                }
            } catch (Exception e) {
                handleException(e, "clearAll", callbackContext);
            }
            return true;
        } else if (action.equals("getAll")) {
            try {
                DBManager.getInstance();
                ArrayList<String> values = DBManager.getAllLocalStorageValues(catId);
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < values.size(); i++) {
                    jsonArray.put(values.get(i));
                }
                // No stored values gives a no_value_present error instead of an empty list;
                // otherwise the result is {"values": [...]} in the order DBManager returned them.
                if (jsonArray.length() == 0)
                    sendError(context.getResources().getString(R.string.no_value_present), callbackContext);
                else {
                    jsonObject.put("values", jsonArray);
                    callbackContext.success(jsonObject);
                }
            } catch (Exception e) {
                handleException(e, "getAll", callbackContext);
            }
            return true;
        } else {
            return false;
        }
    }

    private static void handleException(Exception e, String method, CallbackContext callbackContext) {
        // Sends the integer 0 as the error, unlike sendError, which sends a JSON string.
        callbackContext.error(0);
        AppUtils.logException(e, method, "DronaHQStorage-Cordova");
    }

    /**
     * Wraps the message as {"error_message": message} and sends it as a string; if building the
     * JSON fails, the caller gets error 0 instead.
     */
    public static void sendError(String e, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error_message", e);
            callbackContext.error(jsonObject.toString());
        } catch (Exception e1) {
            handleException(e1, "sendError", callbackContext);
        }
    }

    /**
     * Wraps the value as {"value": value} and sends it as a JSON object; if building the JSON
     * fails, the caller gets error 0 instead.
     */
    public static void sendSuccess(String value, CallbackContext callbackContext) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", value);
            callbackContext.success(jsonObject);
        } catch (Exception e1) {
            handleException(e1, "sendSuccess", callbackContext);
        }
    }
}
