/*
 * Shows a pageable, searchable list of users, lets several be picked, and recommends to them a
 * content item named by the "ContentId" extra. onCreate builds the screen and starts
 * GetUserListTask, which sends a getUserList request to Community.aspx on a pool thread, parses it
 * with parseUserList and, back on the main thread, appends the rows to the EndlessUserListView.
 * Reaching the end of the list calls onLoadMore, which moves startIndex on by 30 and fetches
 * again. Searching and clearing the search reset startIndex, and the fields searchText,
 * clearingSearch and serverResponse steer whether onPostExecute replaces or appends rows. Tapping
 * rows toggles user ids in the adapter's itemTags, and the done button sends them through
 * SetRecommendTask, which closes the screen on success.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.views.EndlessUserListView;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.UserListRow;
import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.DatabaseHelper;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.ObservableStore;
import unnamed.UserListAdapter;

/**
 * Screen that loads users page by page, keeps the picked ones in the adapter, and sends one
 * recommendation for all of them. It is its own click listener for the back, done, search and
 * close-search controls and its own row-click and load-more listener for the list.
 */
public class UserListActivity extends AbstractAppPauseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        EndlessUserListView.LoadMoreListener {

    // ui components
    private RelativeLayout backButtonLayout;

    private RelativeLayout topBarLayout;

    private RelativeLayout noUserFoundStrip;

    private ImageThumbLayout topBarLogo;

    private RelativeLayout doneLayout;

    private RelativeLayout closeSearchLayout;

    private ImageView searchNowIcon;

    private EditText searchEditText;

    /**
     * The list view that takes each fetched page through appendResults and calls onLoadMore when
     * more rows are wanted.
     */
    EndlessUserListView userListView;

    private TextView topBarTitle;

    private TextView noUserFoundTitle;

    private TextView noUsersFoundText;

    /**
     * Screen width in pixels, read from the default display when the screen is created.
     */
    private int screenWidth;

    private int screenHeight;

    private ImageView backIcon;

    private ImageView doneIcon;

    /**
     * Full-screen progress GIF, shown only while the first page of the unfiltered list loads;
     * GetUserListTask's constructor assigns it.
     */
    GifImageView thumbnailProgress;

    /**
     * Footer progress GIF, shown only once pageNumber has passed 10, that is after at least one
     * load-more.
     */
    GifImageView footerProgress;

    public static boolean isTablet = false;

    public static RelativeLayout searchMainLayout;

    public static RelativeLayout searchContainerLayout;

    // receivers
    private FinishAllReceiver finishReceiver;

    // variables

    SharedPreferences pauseResumePrefs;

    private AppVO appVO;

    private int selectedCount;

    /**
     * Created fresh in each onCreate, so anything stored in an earlier instance is dropped when
     * the screen is opened again.
     */
    public static ObservableStore<String> pendingRequests;

    private HashMap<Integer,
            CheckedTextView> checkedViews = new HashMap<Integer, CheckedTextView>();

    private HashMap<Integer,
            Boolean> checkedStates = new HashMap<Integer, Boolean>();

    /**
     * Backing list handed to UserListAdapter in onCreate; pages are added through the list view,
     * not by writing here directly.
     */
    List<UserListRow> allUsers;

    List<UserListRow> filteredUsers;

    List<UserListRow> userRows = new ArrayList<UserListRow>();

    UserListAdapter userAdapter;

    /**
     * Raw entry count of the last "user_list" array, blank-name entries included, so 30 entries
     * with 2 blank names give 28 rows but a count of 30. onLoadMore fetches again only when this
     * is at least 20 and resets it to 0 first, so a second load-more before the response arrives
     * does nothing.
     */
    int fetchedCount = 0;

    /**
     * Starts at 1 and grows by 10 on each load-more, so "pageNumber > 10" means at least one
     * load-more has happened; it is never reset by a search.
     */
    int pageNumber = 1;

    /**
     * Top bar height taken from its layout params, so it is the XML size rather than a measured
     * one; it also sets the done button's width and the list offset.
     */
    int topBarHeight;

    /**
     * Search bar height plus top bar height, given to the adapter so the first rows start below
     * the bars.
     */
    int listTopOffset;

    /**
     * Paging offset sent as "start_index", kept as text: "0" for a first page, then "30", "60" and
     * so on.
     */
    private String startIndex = "0";

    /**
     * Trimmed search text sent as "search_text"; empty means the full list.
     */
    private String searchText = "";

    /**
     * Content id from the "ContentId" extra, sent as "cid" in the recommend request; stays empty
     * when the intent has no extras.
     */
    String contentId = "";

    /**
     * Set by the close-search button so the next fetch skips the full-screen progress and replaces
     * the rows; onPostExecute clears it again.
     */
    private boolean clearingSearch = false;

    /**
     * Holds the "resp" value of a reply without a "user_list" array. It is written on the
     * background thread and read in onPostExecute, which resets it to empty after use.
     */
    private String serverResponse = "";

    // parses the user list response; stores the raw "resp" value when no list is present
    private List<UserListRow> parseUserList(JSONObject jsonResponse)
            throws JSONException,
                NullPointerException {
        // Rows are kept only for entries with a non-empty user name.
        List<UserListRow> userList = new ArrayList<UserListRow>();
        try {
            // optJSONArray returns null when the key is missing or is not an array, which selects
            // the "resp" branch instead of throwing.
            if (jsonResponse.optJSONArray("user_list") != null) {
                JSONArray userListArray = jsonResponse.getJSONArray("user_list");

                AppUtils.logMessage("d", "userlist size", "=" + userListArray.length());
                for (int i = 0; i < userListArray.length(); i++) {
                    // getString throws JSONException when a key is missing, so each entry must
                    // carry uid, jabber_id, user_name and user_profile_url or the whole page fails
                    // and the caller gets no list.
                    String userId = userListArray.getJSONObject(i).getString("uid");
                    userListArray.getJSONObject(i).getString("jabber_id");
                    String userName = userListArray.getJSONObject(i).getString("user_name");
                    String userProfileImg = userListArray.getJSONObject(i)
                            .getString("user_profile_url");

                    if (!userName.equalsIgnoreCase("")) {
                        userList.add(new UserListRow(userProfileImg, userName, userId));
                    }
                }

                // This runs on the background thread, and fetchedCount is then read by onLoadMore
                // on the main thread to decide whether another page exists.
                fetchedCount = userListArray.length();

                userRows = userList;
            } else {
                // With no list the method returns an empty, non-null list, which onPostExecute
                // tells apart from a null result that means the request itself failed.
                serverResponse = jsonResponse.optString("resp");
            }
        } catch (JSONException e) {
            throw e;
        } catch (NullPointerException e) {
            throw e;
        }
        return userList;

    }

    // ----Lifecycle methods---------------------------------------------------------------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Everything sits in one try, so an exception at any step is logged under code 9086 and
        // the screen stays open with the remaining steps not run.
        try {
            super.onCreate(savedInstanceState);
            @SuppressWarnings("deprecation")
            DisplayMetrics display_metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(display_metrics);
            // Must come before any findViewById, including the one in GetUserListTask's
            // constructor.
            setContentView(R.layout.all_user_list);

            appVO = AppState.getInstance().metaInfo.getApplicationVO();
            AppUtils.applyStatusBarColor(UserListActivity.this);

            // check for Tablet
            if (!getResources().getBoolean(R.bool.isTablet)) {
                // Phones are locked to portrait; devices whose isTablet resource is true keep free
                // rotation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
            if (appVO.getScreenshot_disabled()) {
                if (android.os.Build.VERSION.SDK_INT >= 11) {
                    // FLAG_SECURE keeps the window out of screenshots and non-secure displays when
                    // the app settings ask for it.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
            DatabaseHelper.getInstance(UserListActivity.this);

            // initialize receivers
            finishReceiver = new FinishAllReceiver();

            screenWidth = display_metrics.widthPixels;
            screenHeight = display_metrics.heightPixels;

            Bundle myBundle = UserListActivity.this.getIntent().getExtras();
            if (myBundle != null) {
                // getString gives null when the bundle lacks the key, so contentId can end up null
                // rather than empty.
                contentId = myBundle.getString("ContentId");
            }

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            userListView = (EndlessUserListView) findViewById(R.id.aul_users_lists);

            allUsers = new ArrayList<UserListRow>();
            filteredUsers = new ArrayList<UserListRow>();

            pendingRequests = new ObservableStore<String>();

            // ui components initialization
            backButtonLayout = (RelativeLayout) findViewById(R.id.aul_back_btn_top_bar_logo_lay);

            topBarTitle = (TextView) findViewById(R.id.aul_top_bar_title_tv);

            topBarLogo = (ImageThumbLayout) findViewById(R.id.aul_top_bar_logo);

            topBarLayout = (RelativeLayout) findViewById(R.id.aul_topbar);
            doneLayout = (RelativeLayout) findViewById(R.id.aul_done_main_lay);
            searchMainLayout = (RelativeLayout) findViewById(R.id.aul_search_main_lay);
            searchContainerLayout = (RelativeLayout) findViewById(R.id.container_search_layout);

            searchNowIcon = (ImageView) findViewById(R.id.aul_searchnow_iv);

            searchEditText = (EditText) findViewById(R.id.aul_txtSearch);

            noUserFoundStrip = (RelativeLayout) findViewById(R.id.aul_no_user_found_strip_lay);
            noUserFoundTitle = (TextView) findViewById(R.id.aul_no_user_found_tv);
            noUsersFoundText = (TextView) findViewById(R.id.noUsersFound);

            closeSearchLayout = (RelativeLayout) findViewById(R.id.aul_close_search_lay);

            backIcon = (ImageView) findViewById(R.id.aul_back_iv);
            doneIcon = (ImageView) findViewById(R.id.aul_done_iv);

            footerProgress = (GifImageView) findViewById(R.id.progressFooter);

            // The colour is stored without a leading '#', e.g. "1A2B3C" becomes "#1A2B3C"; a value
            // parseColor rejects throws and falls to the outer catch.
            if (appVO.getHeader_color() != null
                    && !appVO.getHeader_color().equals("")
                    && !appVO.getHeader_color().equalsIgnoreCase("null")) {
                topBarLayout.setBackgroundColor(Color.parseColor("#" + appVO.getHeader_color()));
            }

            // A DARK header swaps in white icons and a white title so they stay visible on a dark
            // bar.
            if (appVO.getHeader_style().equalsIgnoreCase("DARK")) {
                backIcon.setImageResource(R.drawable.app_back_icon_white);
                topBarTitle.setTextColor(getResources().getColor(R.color.white));
                doneIcon.setImageResource(R.drawable.write_comment_white);
            }

            // Fonts
            topBarTitle.setTypeface(ListActivity.condensedBoldFont);
            searchEditText.setTypeface(ListActivity.lightFont);
            noUserFoundTitle.setTypeface(ListActivity.lightFont);
            noUsersFoundText.setTypeface(ListActivity.lightFont);

            // Listeners
            backButtonLayout.setOnClickListener(this);
            doneLayout.setOnClickListener(this);
            searchNowIcon.setOnClickListener(this);
            closeSearchLayout.setOnClickListener(this);
            searchEditText.setOnEditorActionListener(editorActionListener);
            
            searchEditText.addTextChangedListener(searchTextWatcher);

            topBarHeight = topBarLayout.getLayoutParams().height;

            doneLayout.getLayoutParams().width = topBarHeight;
            listTopOffset = searchContainerLayout.getLayoutParams().height + topBarHeight;
            // The top padding is the bar height plus 4dp, scaled for screen density.
            searchContainerLayout.setPadding(0, topBarHeight + AppUtils.scaleByDensity(this, 4), 0, 0);

            String topBarLogoURL = AppState.getInstance().metaInfo.getApplicationVO()
                    .getTop_bar_icon();
            String topBarLogoNewName = AppUtils.getFileNameFromUrl(topBarLogoURL);

            new ImageLoader(UserListActivity.this).loadImage(
                    topBarLogo, topBarLogoNewName,
                    AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_icon(), 0, 0,
                    296, false, R.drawable.topbar_logo, false);

            // The task is started before the adapter is created. This still works because
            // onPostExecute is posted to the main thread and cannot run until onCreate has
            // returned and userAdapter is set.
            getUserListTask = new GetUserListTask();
            getUserListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            userAdapter = new UserListAdapter(UserListActivity.this, allUsers, listTopOffset);

            userListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            userListView.addLoadingFooter();
            userListView.setEndlessAdapter(userAdapter);

            userListView.loadMoreListener = this;
            userListView.context = getApplicationContext();
            userListView.setOnItemClickListener(this);

        } catch (Exception ex) {
            AppUtils.writeLog(9086, "Error in UserListActivity :" + ex.toString(),
                    AppState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this,
                    ex);
        }

    }

    /**
     * Returns null for text that is not a JSON object. parseUserList then throws
     * NullPointerException, and fetchUserList catches it and returns null.
     */
    public static JSONObject parseJson(String jsonStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            AppUtils.logException(e, "", "");
        }

        return jsonObject;
    }

    /**
     * Called by EndlessUserListView through the loadMoreListener set in onCreate.
     */
    @Override
    public void onLoadMore() {
        System.out.println("Load data");

        // Raised before the page check, so the footer progress logic sees a value above 10 from
        // the first scroll to the end.
        pageNumber += 10;

        // A page with fewer than 20 entries is treated as the last one. A full page of 30 moves
        // the offset on by 30.
        if (fetchedCount >= 20) {
            fetchedCount = 0;

            try {
                // The offset moves in steps of 30, e.g. "0" becomes "30" and then "60". If
                // startIndex cannot be parsed, paging restarts at "0".
                int tempIndex = Integer.parseInt(startIndex);
                tempIndex += 30;
                startIndex = String.valueOf(tempIndex);
            } catch (Exception e) {
                startIndex = "0";
            }

            // A new task is started without storing it in getUserListTask, so a later search
            // cannot cancel this page fetch.
            new GetUserListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    // method for build json for user list call
    public static JSONObject buildUserListRequest(String channelID, String uID, String startIndex,
            String expectedSize, String startAlphabet, String searchText) {
        // Builds {"type":"getUserList","data":{...}}, with every data value sent as a string.
        JSONObject iObj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            iObj.put("channel_id", channelID);
            iObj.put("uid", uID);
            iObj.put("start_index", startIndex);
            iObj.put("expected_size", expectedSize);
            iObj.put("start_with_alphabet", startAlphabet);
            iObj.put("search_text", searchText);
            obj.put("type", "getUserList");
            obj.put("data", iObj);
        } catch (JSONException e) {
            AppUtils.logException(e, "", "");
        }
        return obj;
    }

    // method for build json for recommend call
    public static JSONObject buildRecommendRequest(String userId, String channel_id,
            String contentId,
            String[] recomm_to_uid) {
        // Builds {"type":"setRecommend","data":{"uid","cid","channel_id","recomm_to_uid":[...]}},
        // with the chosen user ids in their given order.
        JSONObject recommJson = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < recomm_to_uid.length; i++) {
                array.put(recomm_to_uid[i]);
            }
            recommJson.put("uid", userId);
            recommJson.put("cid", contentId);
            recommJson.put("channel_id", channel_id);
            recommJson.put("recomm_to_uid", array);
            obj.put("type", "setRecommend");
            obj.put("data", recommJson);
        } catch (JSONException e) {
            AppUtils.logException(e, "", "");
        }
        return obj;
    }

    // --------------Async Classes--------------------------------------------------
    GetUserListTask getUserListTask;

    SetRecommendTask setRecommendTask;

    /**
     * Fetches one page of users for the current startIndex and searchText and merges it into the
     * list. onPreExecute and onPostExecute show and hide the progress views around the call.
     */
    final class GetUserListTask extends AsyncTask<Void, Void, List<UserListRow>> {

        String response;

        ProxyConnector apiClient;

        public GetUserListTask() {

            // Looked up here because the task is built on the main thread after setContentView;
            // constructing it elsewhere would touch views from the wrong thread.
            thumbnailProgress = (GifImageView) findViewById(R.id.aul_thumbnailprogress);

            // get the instance of Api clients
            apiClient = new ProxyConnector(UserListActivity.this);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the first page of the plain list, not one caused by clearing a search, gets the
            // full-screen progress.
            if (startIndex.equals("0") && searchText.equalsIgnoreCase("") && !clearingSearch) {
                thumbnailProgress.setVisibility(View.VISIBLE);
                if (!searchText.equalsIgnoreCase("")) {
                    searchMainLayout.setVisibility(View.GONE);
                }
            }

            // After a load-more the footer progress shows for plain pages and for a search's first
            // page; for later search pages (startIndex not "0") it is hidden.
            if (pageNumber > 10) {
                try {

                    if (!searchText.equals("")) {
                        if (!startIndex.equals("0")) {
                            footerProgress.setVisibility(View.GONE);
                        } else {
                            footerProgress.setVisibility(View.VISIBLE);
                        }
                    } else {
                        footerProgress.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    AppUtils.logException(e, "", "");
                }
            }
        }

        @Override
        protected List<UserListRow> doInBackground(Void... params) {

            return fetchUserList();
        }

        /**
         * Reads channel and user ids from DBManager by device id, asks for 30 rows from
         * startIndex, and returns null when there is no reply or any step throws.
         */
        private List<UserListRow> fetchUserList() {
            List<UserListRow> userList = null;

            String channel_id = DBManager
                    .getInstance()
                    .getChannelId(
                            AppState.getInstance().getDeviceId(getApplicationContext()),
                            getApplicationContext());

            String uID = DBManager.getInstance().getUserId(
                    AppState.getInstance().getDeviceId(getApplicationContext()));

            JSONObject userListJson = buildUserListRequest(channel_id, uID, startIndex,
                    "30", "",
                    searchText);
            try {
                AppUtils.logMessage("d", "user list json", userListJson.toString());
                response = apiClient.sendRequest(userListJson.toString(), "Community.aspx");
                // A null reply is left as a null list, which onPostExecute reports as a
                // connectivity problem.
                if (response != null) {

                    userList = parseUserList(parseJson(response));
                }
            } catch (Exception e) {
                AppUtils.logException(e, "", "");
                AppUtils.writeLog(9086, "Error in GetUserListAsync UserListActivity :Community.aspx"
                        + e.toString(),
                        AppState.getInstance().getDeviceId(UserListActivity.this),
                        UserListActivity.this, e);
            }
            return userList;
        }

        @Override
        protected void onPostExecute(List<UserListRow> users) {
            try {
                // Non-null means a reply was received and parsed, even if it held no rows.
                if (users != null) {
                    super.onPostExecute(users);
                    try {
                        if (pageNumber > 10) {
                            if (footerProgress.getVisibility() == View.VISIBLE) {
                                try {
                                    footerProgress.setVisibility(View.GONE);
                                    searchMainLayout.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    AppUtils.logException(e, "", "");
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logException(e, "", "");
                    }

                    // Hides the full-screen progress only for a first page, and shows the search
                    // bar again.
                    if (startIndex.equals("0") && thumbnailProgress.getVisibility() == View.VISIBLE) {

                        thumbnailProgress.setVisibility(View.GONE);
                        searchMainLayout.setVisibility(View.VISIBLE);
                    }

                    for (int i = 0; i < userAdapter.itemTags.size(); i++) {
                        AppUtils.logMessage("d", "selected items stored",
                                "=" + userAdapter.itemTags.get(i));
                    }

                    // Search results and clear-search results replace the list; plain paging
                    // appends.
                    if (!searchText.equalsIgnoreCase("") || clearingSearch) {

                        if (clearingSearch) {
                            clearingSearch = false;
                        }

                        try {
                            // startIndex "0" clears the adapter before appending, so a new search
                            // shows only its own rows, while "30" and later add to what is there.
                            // Unparseable text also clears.
                            if (Integer.parseInt(startIndex) < 20) {
                                userAdapter.clear();
                            }

                        } catch (Exception e) {
                            userAdapter.clear();
                        }
                        AppUtils.logMessage("d", "STARTINDEX VALUE", startIndex);
                        AppUtils.logMessage("d", "other server response", "==" + serverResponse);
                        // When the reply's "resp" value is "2", the no-user strip is hidden and no
                        // rows are added.
                        if (serverResponse.equalsIgnoreCase("2")) {
                            noUserFoundStrip.setVisibility(View.GONE);
                        } else {
                            if (users.size() > 0 && !users.isEmpty()) {
                                userListView.appendResults(users);
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        getResources().getString(
                                                R.string.something_went_wrong),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        // The adapter is told of the change in both cases, including right after a
                        // clear with nothing appended.
                        userAdapter.notifyDataSetChanged();

                        if (!serverResponse.equalsIgnoreCase("")) {
                            serverResponse = "";
                        }

                    } else {
                        // Plain paging handles "2" the same way and resets serverResponse here,
                        // since this branch has no reset further down.
                        if (serverResponse.equalsIgnoreCase("2")) {
                            noUserFoundStrip.setVisibility(View.GONE);
                            serverResponse = "";
                        } else {
                            if (users.size() > 0 && !users.isEmpty()) {
                                userListView.appendResults(users);
                            } else {
                                Toast.makeText(
                                        getApplicationContext(),
                                        getResources().getString(
                                                R.string.something_went_wrong),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                    }

                } else {

                    // A null list comes from a failed request or unreadable reply, so the user
                    // gets a no-connectivity notice and the full-screen progress is removed.
                    AppUtils.handleNotification(
                            UserListActivity.this,
                            getResources().getString(R.string.systemmessage),
                            getResources().getString(R.string.no_connectivity),
                            11, 0, false, "");
                    if (thumbnailProgress.getVisibility() == View.VISIBLE) {

                        thumbnailProgress.setVisibility(View.GONE);
                        searchMainLayout.setVisibility(View.VISIBLE);
                    }

                }

                // The no-users text appears only when the list is empty during a search; an empty
                // plain list leaves it as it was.
                if (userAdapter.users.size() == 0) {
                    if (!searchText.equalsIgnoreCase("")) {
                        noUsersFoundText.setVisibility(View.VISIBLE);
                    }

                } else {
                    noUsersFoundText.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                AppUtils.writeLog(9086, "Error in PostExecute GetUserListAsync UserListActivity :Community.aspx"
                        + ex.toString(),
                        AppState.getInstance().getDeviceId(UserListActivity.this),
                        UserListActivity.this, ex);

            }
        }
    }

    /**
     * Sends the picked user ids as one setRecommend request and closes the screen when the server
     * reports success.
     */
    final class SetRecommendTask extends AsyncTask<Void, Void, String> {
        String result = "";

        GifImageView progressView;

        ProxyConnector apiClient;

        /**
         * Set by the done handler from selectedCount before the task starts, and used only to word
         * the success message.
         */
        public int recommendCount = 1;

        public SetRecommendTask() {
            progressView = (GifImageView) findViewById(R.id.aul_thumbnailprogress);
            apiClient = new ProxyConnector(UserListActivity.this);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... params) {

            return sendRecommend();
        }

        /**
         * Copies itemTags to an array when the task runs, so picks made during the request are not
         * sent. Any exception leaves result as "", which onPostExecute treats as failure.
         */
        private String sendRecommend() {
            try {

                String channel_id = DBManager
                        .getInstance()
                        .getChannelId(
                                AppState.getInstance().getDeviceId(getApplicationContext()),
                                getApplicationContext());
                String userId = DBManager.getInstance().getUserId(
                        AppState.getInstance().getDeviceId(getApplicationContext()));

                String[] itemsStringArray = new String[userAdapter.itemTags.size()];

                String[] resultString = userAdapter.itemTags.toArray(itemsStringArray);
                AppUtils.logMessage("d", "array value", "=" + Arrays.toString(resultString));
                JSONObject recommJson = buildRecommendRequest(userId, channel_id, contentId,
                        resultString);

                AppUtils.logMessage("d", "recomm list json", recommJson.toString());
                result = apiClient.sendRequest(recommJson.toString(), "Community.aspx");

            } catch (Exception e) {
                AppUtils.writeLog(9086,
                        "Error in SetRecommendAsync UserListActivity :Community.aspx" + e.toString(),
                        AppState.getInstance().getDeviceId(UserListActivity.this),
                        UserListActivity.this, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.setVisibility(View.GONE);
                }

                // Success is a plain text match on the raw reply, so it matches only when the pair
                // is written exactly as "success":"1" with no spaces.
                if (result.contains("\"success\":\"1\"")) {
                    String recommText = "";
                    // Chooses the plural word, e.g. 3 picks give recommend_successfull + " 3 " +
                    // users, while 1 pick uses user.
                    if (recommendCount > 1) {
                        recommText = getResources()
                                .getString(R.string.recommend_successfull)
                                + " "
                                + recommendCount
                                + " "
                                + getResources().getString(R.string.users);

                    } else {
                        recommText = getResources()
                                .getString(R.string.recommend_successfull)
                                + " "
                                + recommendCount
                                + " "
                                + getResources().getString(R.string.user);
                    }

                    AppUtils.handleNotification(UserListActivity.this,
                            getResources().getString(R.string.done), recommText,
                            11, 0,
                            false, "");
                    // The slide-out animation is set just before finish so that it is used when
                    // the screen closes.
                    overridePendingTransition(0, R.anim.slide_out_right);

                    finish();
                } else {
                    AppUtils.handleNotification(
                            UserListActivity.this,
                            getResources().getString(R.string.error),
                            getResources().getString(
                                    R.string.recommendation_unsuccessfull),
                            11, 0,
                            false, "");
                }

            } catch (Exception ex) {
                AppUtils.writeLog(9086,
                        "Error in PostExecute SetRecommendAsync UserListActivity :Community.aspx"
                                + ex.toString(),
                        AppState.getInstance().getDeviceId(UserListActivity.this),
                        UserListActivity.this, ex);
            }
        }

    }

    // ---- End Of Async Classes------------------------------------------//

    @Override
    public void onClick(View clickedView) {
        // Dispatches on the id of the clicked view; the ids are the four controls given this
        // listener in onCreate.
        switch (clickedView.getId()) {
            case R.id.aul_back_btn_top_bar_logo_lay:
                UserListActivity.this.finish();
                break;

            case R.id.aul_done_main_lay:

                // With no picks a toast is shown and nothing is sent.
                if (userAdapter.itemTags.size() > 0) {
                    setRecommendTask = new SetRecommendTask();
                    setRecommendTask.recommendCount = selectedCount;

                    setRecommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.no_user_selected), Toast.LENGTH_SHORT)
                            .show();
                }

                break;

            case R.id.aul_searchnow_iv:
                searchText = searchEditText.getText().toString().trim();
                startIndex = "0";
                searchText = searchEditText.getText().toString().trim();
                startIndex = "0";

                // A new search cancels the running list task; a cancelled AsyncTask does not call
                // onPostExecute, so its old rows are not merged.
                if (!searchText.equalsIgnoreCase("")) {
                    noUserFoundStrip.setVisibility(View.GONE);
                    if (getUserListTask != null) {
                        getUserListTask.cancel(true);
                    }

                    getUserListTask = new GetUserListTask();
                    getUserListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // An empty search is not flagged as clearing, so onPostExecute would append;
                    // clearing the adapter here keeps the reloaded full list from being added
                    // after the old rows.
                    userAdapter.clear();
                    noUsersFoundText.setVisibility(View.GONE);
                    noUserFoundStrip.setVisibility(View.GONE);

                    getUserListTask = new GetUserListTask();
                    getUserListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                break;

            case R.id.aul_close_search_lay:
                searchText = "";
                searchEditText.setText("");
                startIndex = "0";
                noUserFoundStrip.setVisibility(View.GONE);
                // Makes the next onPostExecute take the replace branch and skip the full-screen
                // progress.
                clearingSearch = true;

                getUserListTask = new GetUserListTask();
                getUserListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes the adapter's users list, which assumes the list view has no header
        // rows before the data.
        boolean isUserSelected = userAdapter.users.get(position).getIsSelected();

        if (isUserSelected == false) {
            userAdapter.users.get(position).setIsSelected(true);
            // selections maps a row position to its user id, or "" once unpicked, while itemTags
            // holds the ids that are sent.
            userAdapter.selections.put(position, userAdapter.users.get(position).getUserId());
            userAdapter.itemTags.add(userAdapter.users.get(position).getUserId());

        } else {
            userAdapter.users.get(position).setIsSelected(false);
            userAdapter.selections.put(position, "");
            // remove with a String argument deletes the first equal id from the list.
            userAdapter.itemTags.remove(userAdapter.users.get(position).getUserId());
        }

        // The title shows the count, e.g. "2 users", and the done button shows only while at least
        // one user is picked.
        selectedCount = userAdapter.itemTags.size();
        if (selectedCount == 0) {
            topBarTitle.setText(getResources().getString(R.string.select_user_list));
            doneLayout.setVisibility(View.GONE);

        } else {
            topBarTitle.setText(selectedCount + " " + getResources().getString(R.string.users));
            doneLayout.setVisibility(View.VISIBLE);

        }

        userAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the close-search button only while the field has text; the other callbacks do nothing.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                closeSearchLayout.setVisibility(View.VISIBLE);
            } else {
                closeSearchLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // The keyboard's search action does the same as tapping the search icon. Returning
            // false leaves the key event to the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onClick(searchNowIcon);
                handled = false;
            }
            return handled;
        }
    };

    /**
     * Runs an animation on the view that requests layout on each frame and sets the view to GONE
     * on the last one.
     */
    public static void collapseView(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {

        // Reports time spent on this screen before the pause goes on.
        AppUtils.sendTimeSpentOnScreenSleep(UserListActivity.this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppUtils.initDataManager();

        // Restores app state from the "pause_resume_info_Pref" preferences each time the screen
        // comes back.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
        AppUtils.resumeAppFromPreferences(this, pauseResumePrefs);

        try {
            IntentFilter finishFilter = new IntentFilter();

            // The receiver is registered again on every resume, and a failure to register is
            // ignored.
            finishFilter.setPriority(1);
            finishFilter.addAction("finish_all_activities_close_app");

            AppUtils.registerReceiver(this, finishFilter, finishReceiver);
        } catch (Exception ex) {

        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // ---------------Broad Cast Receivers used in the screen---------------//
    // closes this screen when the close-app broadcast arrives
    final class FinishAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    UserListActivity.this.finish();
                }
            } catch (Exception ex) {
            }
        }
    }

}
