/*
 * Shows a dialog-styled screen where the user reads and writes comments and sees and toggles likes
 * for one item, identified by the "cid" extra inside the "channel_id" channel. onCreate reads the
 * launch extras and sizes the views for the orientation. It seeds the like button from the local
 * bookmark table, then starts LikeCountTask for the likes and CommentsTask for the comments; both
 * post a JSON request to Community.aspx. The comments and likes lists and the string counters
 * commentsCount and likesCount are shared by the adapters, both tasks, the click handlers and
 * LikesUpdateReceiver. New comments are added locally before a silent addComment request goes out.
 * Like taps go through AppUtils.postLikeStatus, and the likes list changes only when the receiver
 * handles "action_update_likes_views"; leaving through back or the close buttons calls sendResult
 * so the caller gets the final counts.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LikesCommentsVO;
import com.cysaro.mondelez.R;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.ImageLoader;
import unnamed.ProxyConnector;
import unnamed.Refreshable;

/**
 * Implements Refreshable through refresh(), which resets the dialog size. The pause and resume
 * bookkeeping is kept by onResume and onPause together with the base class.
 */
public class CommentsDialogThemeActivity extends AbstractAppPauseActivity implements Refreshable {
	private static final String TAG = CommentsDialogThemeActivity.class.getSimpleName();
	/**
	 * Counts are held as decimal strings and parsed with Integer.parseInt wherever a number is
	 * needed. "0" survives only when the activity starts without extras. The tasks, the receiver
	 * and the send handler write them back as list sizes or incremented values.
	 */
	String likesCount = "0";
	String commentsCount = "0";
	/**
	 * Created in onCreate, registered again in every onResume and unregistered only in onDestroy,
	 * so broadcasts still reach it while the activity is paused.
	 */
	private LikesUpdateReceiver likesReceiver;
	private static int instanceCounter = 0;
	/**
	 * Sent as "channel_id" in every request that requestCommentData and requestLikeCount build.
	 */
	String channelId;
	/**
	 * Backing list of CommentsAdapter. Server results and locally typed comments are appended to
	 * it, and nothing in this class ever clears it.
	 */
	ArrayList<LikesCommentsVO> comments;
	/**
	 * Backing list of LikesAdapter. It is assigned near the end of onCreate, after LikeCountTask
	 * starts; that still works because onPostExecute runs on the main thread only after onCreate
	 * has returned.
	 */
	ArrayList<LikesCommentsVO> likes;
	private CommentsTask commentsTask;
	/**
	 * userId is compared, trimmed and case-insensitively, with each like's uid to decide whether
	 * the current user has liked the item. commentId is sent as "cid" and keys the local bookmark
	 * and feed rows. listItemPosition goes back unchanged as "listItemPos".
	 */
	String userId, commentId, listItemPosition;
	/**
	 * When true, the "be the first to comment" hint is not shown at start, even if the comment
	 * count is zero.
	 */
	boolean fromNotifications = false;
	ListView commentsList, likesList;
	boolean refreshing = false;

	RelativeLayout topBar, topBarLikesSection, writeCommentSection,
			downloadSection, closeLikesSection, sendCommentSection,
			showEmojiButton, likesLayout, commentCountSection, commentsLayout,
			commentsSection, topBarCommentSection, worthItSection,
			fullScreenLayout;
	TextView likesCountText, commentsCountText;
	private GifImageView progressBar;
	int screenHeight;
	int screenWidth;
	EmojiconEditText commentInput;
	private ProxyConnector serverApi;
	CommentsAdapter commentsAdapter;
	private LikeCountTask likeCountTask;
	SharedPreferences prefs;
	private Typeface robotoLightFont;
	ImageView emojiLoadingIndicator;

	TextView worthItText, firstCommentHint, firstLikeHint;

	FrameLayout emojiconsContainer;

	/**
	 * "COMMENT_KF" opens the comments panel and "LIKE_KF" opens the likes panel. A null extra is
	 * turned into "" so the equals calls in onCreate never see null.
	 */
	String notificationType = "";

	/**
	 * Built when the activity object is constructed on the main thread. The receiver posts its UI
	 * changes through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Refilled on every like tap from DBManager.getChannelId for this device id, then passed to
	 * postLikeStatus.
	 */
	String favoriteKey = "";
	@Override
	public void onCreate(Bundle icicle) {
		// Any exception during setup is written through AppUtils.writeLog and the remaining steps
		// are skipped. The activity is not finished, so it stays open with only the steps that ran
		// before the failure.
		try {
			super.onCreate(icicle);
			serverApi = new ProxyConnector(this);
			comments = new ArrayList<LikesCommentsVO>();
			AppVO temp = AppState.getInstance().metaInfo.getApplicationVO();
			// Phones are locked to portrait here and again below. Tablets follow rotation, and
			// onConfigurationChanged resizes them.
			if (!getResources().getBoolean(R.bool.isTablet)) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			// FLAG_SECURE keeps the window out of screenshots and screen recordings when the app
			// metadata disables screenshots.
			if (temp.getScreenshot_disabled() && Build.VERSION.SDK_INT >= 11) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
			}
			likesReceiver = new LikesUpdateReceiver();
			if (getIntent().getExtras() != null) {
				getIntent().getExtras().getString("title");
				userId = getIntent().getExtras().getString("uid");
				commentId = getIntent().getExtras().getString("cid");
				channelId = getIntent().getExtras().getString("channel_id");
				likesCount = getIntent().getExtras().getString("likesCount");
				commentsCount = getIntent().getExtras().getString("commentsCount");
				listItemPosition = getIntent().getExtras().getString("listItemPosition");
				fromNotifications = getIntent().getExtras().getBoolean(
                        "fromNotifications", false);

				try {
					notificationType = getIntent().getExtras().getString(
							"notificationType");
				} catch (Exception e) {

				}

				if (notificationType == null) {
					notificationType = "";
				}

			}

			// The layout must be set before any findViewById call below, or every lookup returns
			// null.
			setContentView(R.layout.dialog_comments);

			topBar = (RelativeLayout) CommentsDialogThemeActivity.this
					.findViewById(R.id.topBar);
			topBarLikesSection = (RelativeLayout) CommentsDialogThemeActivity.this
					.findViewById(R.id.topBarLikesLayout);
			writeCommentSection = (RelativeLayout) CommentsDialogThemeActivity.this
					.findViewById(R.id.writeCommentSection);
			likesLayout = (RelativeLayout) CommentsDialogThemeActivity.this
					.findViewById(R.id.likesLayout);
			commentsLayout = (RelativeLayout) CommentsDialogThemeActivity.this
					.findViewById(R.id.commentsLayout);
			topBarCommentSection = (RelativeLayout) CommentsDialogThemeActivity.this
					.findViewById(R.id.topbarCommentSection);
			commentsSection = (RelativeLayout) CommentsDialogThemeActivity.this
					.findViewById(R.id.commentsSection);
			worthItSection = (RelativeLayout) CommentsDialogThemeActivity.this
					.findViewById(R.id.worthItSection);

			commentsCountText = (TextView) CommentsDialogThemeActivity.this
					.findViewById(R.id.topbarcommentscount_tv);
			likesCountText = (TextView) CommentsDialogThemeActivity.this.findViewById(R.id.topbarLikes);

			firstCommentHint = (TextView) CommentsDialogThemeActivity.this.findViewById(R.id.beFirstToWriteComment);
			firstLikeHint = (TextView) CommentsDialogThemeActivity.this.findViewById(R.id.beFirstToLike);

			// A count of zero or less shows the matching "be the first" hint. A missing or
			// non-numeric count is only logged here, but it throws again at the likes label
			// further down, where the outer catch takes it.
			try {
				if (Integer.parseInt(commentsCount) <= 0 && !fromNotifications) {
					firstCommentHint.setVisibility(View.VISIBLE);
				}

				if (Integer.parseInt(likesCount) <= 0) {
					firstLikeHint.setVisibility(View.VISIBLE);
				}
			} catch (NumberFormatException e) {
				AppUtils.logException(e, "onCreate", TAG);
			}

			worthItText = (TextView) CommentsDialogThemeActivity.this.findViewById(R.id.txtWorthIt);

			downloadSection = (RelativeLayout) this.findViewById(R.id.inside_downloadSection);
			closeLikesSection = (RelativeLayout) CommentsDialogThemeActivity.this.findViewById(R.id.closeSection_likesLayout);
			sendCommentSection = (RelativeLayout) CommentsDialogThemeActivity.this.findViewById(R.id.sendCommentSection);
			showEmojiButton = (RelativeLayout) CommentsDialogThemeActivity.this.findViewById(R.id.showEmojiButton);
			emojiconsContainer = (FrameLayout) CommentsDialogThemeActivity.this.findViewById(R.id.emojicons);
			commentCountSection = (RelativeLayout) CommentsDialogThemeActivity.this.findViewById(R.id.comment_count_section);
			fullScreenLayout = (RelativeLayout) CommentsDialogThemeActivity.this.findViewById(R.id.fullScreen);
			commentsList = (ListView) CommentsDialogThemeActivity.this.findViewById(R.id.listViewComments);
			likesList = (ListView) CommentsDialogThemeActivity.this.findViewById(R.id.listViewLikes);
			progressBar = (GifImageView) CommentsDialogThemeActivity.this.findViewById(R.id.progressbar);
			commentInput = (EmojiconEditText) CommentsDialogThemeActivity.this.findViewById(R.id.txtComment);
			emojiLoadingIndicator = (ImageView) CommentsDialogThemeActivity.this
					.findViewById(R.id.emojiLoadingProgressBar);
			// Tablets pick the sizing from the current orientation. Phones always get the
			// landscape proportions (8% bars), even though they are held in portrait.
			if (getResources().getBoolean(R.bool.isTablet)) {

				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					applyLandscapeLayout();
				} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					applyPortraitLayout();
				}

			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				applyLandscapeLayout();
			}
			if (commentsList.getAdapter() != null) {
				commentsList.setSelection(comments.size());
				((BaseAdapter) commentsList.getAdapter())
						.notifyDataSetChanged();
			}
			// Created here but not attached. It is attached when the first comments response
			// arrives or when the user posts the first local comment.
			commentsAdapter = new CommentsAdapter();
			downloadSection.setBackgroundResource(R.drawable.button_pressed);
			closeLikesSection.setBackgroundResource(R.drawable.button_pressed);
			commentCountSection.setBackgroundResource(R.drawable.button_pressed);
			sendCommentSection.setBackgroundResource(R.drawable.button_pressed);
			showEmojiButton.setBackgroundResource(R.drawable.button_pressed);
			commentsSection.setBackgroundResource(R.drawable.button_pressed);
			topBarCommentSection.setBackgroundResource(R.drawable.button_pressed);
			worthItSection.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);

			commentsCountText.setTypeface(ListActivity.lightFont);
			AppUtils.logMessage("d", "comments count=",
					"=" + commentsCount);
			commentsCountText.setText(commentsCount
					+ this.getResources().getString(
							R.string.CommentsDialog_comments));
			likesCountText.setTypeface(ListActivity.lightFont);

			worthItText.setTypeface(ListActivity.lightFont);
			firstCommentHint.setTypeface(ListActivity.lightFont);
			firstLikeHint.setTypeface(ListActivity.lightFont);
			commentInput.setTypeface(ListActivity.condensedLightFont);
			// Picks the label form from the count: 1 or 0 uses R.string.like, and 2 or more uses
			// R.string.worth_its, each after the number and a space.
			if (Integer.parseInt(likesCount) > 1) {
				likesCountText.setText(likesCount + " "
						+ this.getResources().getString(R.string.worth_its));
			} else {
				likesCountText.setText(likesCount + " "
						+ this.getResources().getString(R.string.like));
			}

			worthItSection.setClickable(false);
			// Only two arguments are passed, so the request built for getLikes carries no
			// like_status field.
			likeCountTask = (LikeCountTask) new LikeCountTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{commentId, "getLikes"});

			// The local bookmark table sets the starting button label and currentData's fav flag.
			// A later likes response can set the flag to true but never back to false.
			if (DBManager.getInstance().isBookmarkFav(commentId)) {
				worthItText.setText(getApplicationContext().getResources()
						.getString(R.string.undo));
				AppState.getInstance().currentData.setFav(true);
			} else {
				worthItText.setText(getApplicationContext().getResources()
						.getString(R.string.worth_it));
				AppState.getInstance().currentData.setFav(false);
			}
			if (notificationType.equals("COMMENT_KF")) {
				commentsLayout.setVisibility(View.VISIBLE);
			} else if (notificationType.equals("LIKE_KF")) {
				likesLayout.setVisibility(View.VISIBLE);
			}
			// Touching the input widens the dialog to the full display width with wrap-content
			// height and scrolls to the last comment. Layout errors are ignored.
			commentInput.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
								WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.WRAP_CONTENT);
						fullScreenLayout.setLayoutParams(params);
						CommentsDialogThemeActivity.this
								.getWindow()
								.setLayout(
										CommentsDialogThemeActivity.this
												.getWindowManager()
												.getDefaultDisplay().getWidth(),
										WindowManager.LayoutParams.WRAP_CONTENT);
						if (commentsList.getAdapter() != null) {
							commentsList.setSelection(comments.size());
							((BaseAdapter) commentsList.getAdapter())
									.notifyDataSetChanged();
						}
					} catch (Exception e) {
					}
					// The emoji container is shrunk to 1 pixel and hidden on every touch.
					// Returning false lets the EditText still handle the touch itself, for focus,
					// cursor and keyboard.
					emojiconsContainer.getLayoutParams().height = 1;
					emojiconsContainer.setVisibility(View.INVISIBLE);
					return false;
				}
			});
			// Both close sections act like back: store the result, finish, and play the zoom_out
			// exit animation.
			closeLikesSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    sendResult();
                    CommentsDialogThemeActivity.this.finish();
                    CommentsDialogThemeActivity.this.overridePendingTransition(0,
                            R.anim.zoom_out);
				}
			});

			downloadSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    sendResult();
                    CommentsDialogThemeActivity.this.finish();
                    CommentsDialogThemeActivity.this.overridePendingTransition(0,
                            R.anim.zoom_out);
				}
			});

			commentCountSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// Switches to the likes panel and hides the keyboard. Likes are fetched again through
			// CommentsTask, which also handles likes_list responses, but only when no likes
			// response has attached an adapter yet.
			topBarCommentSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					commentsLayout.setVisibility(View.GONE);
					likesLayout.setVisibility(View.VISIBLE);
					try {
						InputMethodManager imm = (InputMethodManager) CommentsDialogThemeActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);

						imm.hideSoftInputFromWindow(CommentsDialogThemeActivity.this
								.getWindow().getDecorView().getWindowToken(), 0);
						// Hides the first-like hint when the count is positive. A non-numeric
						// count is swallowed by the catch, and the hint stays as it was.
						if (Integer.parseInt(likesCount) > 0) {
							firstLikeHint.setVisibility(View.GONE);
						}

					} catch (Exception e) {
					}
					Animation slideLeft = AnimationUtils.loadAnimation(
							CommentsDialogThemeActivity.this,
							R.anim.slide_in_left);
					likesLayout.setAnimation(slideLeft);
					if (likesList.getAdapter() == null) {
						commentsTask = (CommentsTask) new CommentsTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
										new String[]{commentId, "getLikes"});
					} else {
						((BaseAdapter) likesList.getAdapter()).notifyDataSetChanged();
					}
				}
			});

			commentsSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The hint is hidden first and shown again only when no comments are loaded,
					// so it reflects the list rather than the starting count.
					firstCommentHint.setVisibility(View.GONE);
					try {
						if (comments.size() <= 0) {
							firstCommentHint.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
					likesLayout.setVisibility(View.GONE);
					Animation slideLeft = AnimationUtils.loadAnimation(
							CommentsDialogThemeActivity.this,
							R.anim.slide_out_right);
					likesLayout.setAnimation(slideLeft);
					commentsLayout.setVisibility(View.VISIBLE);
				}
			});

			worthItSection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The like request is posted asynchronously. The indicator shown below is
					// hidden by the receiver when "action_update_likes_views" arrives, or by the
					// next CommentsTask completion.
					favoriteKey = DBManager.getInstance().getChannelId(
							AppState.getInstance().getDeviceId(
									getApplicationContext()),
							getApplicationContext());
					AppUtils.logMessage("d", "is fav==",
							"=="
									+ AppState.getInstance().currentData.isFav());
					progressBar.setVisibility(View.VISIBLE);
					if (firstLikeHint.getVisibility() == View.VISIBLE) {
						firstLikeHint.setVisibility(View.GONE);
					}
					// "1" asks to like and "0" to unlike. The choice follows currentData's fav
					// flag, set in onCreate from the bookmark table and by likes responses.
					if (!AppState.getInstance().currentData.isFav()) {
						AppUtils.postLikeStatus(
								CommentsDialogThemeActivity.this,
								AppState.getInstance().lastTitle, userId,
								favoriteKey, "1", "setLike");
					} else if (AppState.getInstance().currentData.isFav()) {
						AppUtils.postLikeStatus(
								CommentsDialogThemeActivity.this,
								AppState.getInstance().lastTitle, userId,
								favoriteKey, "0", "setLike");
					}
				}
			});

			sendCommentSection.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// profileUserId stays "" unless the profile URL can be read.
					String profileUrl, profileUserId = "";

					try {
						profileUrl = AppState
								.getInstance().metaInfo
								.getUserVO()
								.getUser_profile_image();

						// Takes the part after the last slash, for example "a/b/123" gives "123".
						// A URL with no slash gives lastIndexOf -1, so the whole string is kept.
						profileUserId = profileUrl.substring(profileUrl
								.lastIndexOf('/') + 1);

					} catch (Exception e) {
						// Reached when the user object or its image URL is missing. The string
						// "default_profile" is neither "" nor "NA", so getView passes it to Glide
						// like a real URL.
						profileUrl = "default_profile";
					}

					try {
						InputMethodManager imm = (InputMethodManager) CommentsDialogThemeActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);

						imm.hideSoftInputFromWindow(CommentsDialogThemeActivity.this
								.getWindow().getDecorView().getWindowToken(), 0);
					} catch (Exception e) {
					}

					// Blank or whitespace-only text is ignored. When offline, nothing happens and
					// the typed text stays in the field.
					if (!commentInput.getText().toString().trim().equals("")) {
						if (AppUtils.isOnline(getApplicationContext())) {
							LikesCommentsVO cmntVo = new LikesCommentsVO();
							String encodedComment;
							// Comments are URL-encoded as UTF-8 before they are stored or sent,
							// for example "hi there" becomes "hi+there". CommentsAdapter.getView
							// decodes them for display.
							try {
								encodedComment = URLEncoder.encode(commentInput.getText()
										.toString(), Xml.Encoding.UTF_8.name());
							} catch (UnsupportedEncodingException e) {
								encodedComment = commentInput.getText().toString();
							}
							// The two branches build the same object. The empty-list branch also
							// attaches the adapter first, because no response has done so yet.
							if (comments.size() == 0) {
								commentsList.setAdapter(commentsAdapter);
								cmntVo.setUser_comment(encodedComment);
								cmntVo.setComment_id("");
								try {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									String dtstr = sdf.format(new Date());
									// The formatted time is replaced by "now", which getView shows
									// as "1" plus R.string.One_sec_ago instead of a relative time.
									cmntVo.setComment_date(dtstr);
									cmntVo.setComment_date("now");
								} catch (Exception e) {
									cmntVo.setComment_date("");
								}
								cmntVo.setComment_by_user(AppState
                                        .getInstance().metaInfo.getUserVO()
                                        .getName());
								cmntVo.setUser_profile_url(profileUrl);
								cmntVo.setUser_id(profileUserId);
								commentsAdapter.addComment(cmntVo);
								// Selecting the position after the last row scrolls the list to
								// the new comment.
								commentsList.setSelection(comments.size());
							} else {
								cmntVo.setUser_comment(encodedComment);
								try {
									SimpleDateFormat sdf2 = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									String dtstr = sdf2.format(new Date());
									cmntVo.setComment_id("");
									cmntVo.setComment_date(dtstr);
									cmntVo.setComment_date("now");
								} catch (Exception e) {
									cmntVo.setComment_date("");
								}
								cmntVo.setComment_by_user(AppState
                                        .getInstance().metaInfo.getUserVO()
                                        .getName());
								cmntVo.setUser_profile_url(profileUrl);
								cmntVo.setUser_id(profileUserId);
								commentsAdapter.addComment(cmntVo);
								commentsList.setSelection(comments.size());
							}

							DBManager.getInstance();
							// The locally stored feed row gets its comment count raised by one.
							// This only happens when a row for commentId exists.
							DataVO dataVO = DBManager
									.getKnowledgeFeedContent(commentId);
							if (dataVO != null) {
								AppUtils.logMessage("d", "if datavo not null",
										"" + dataVO.toString());
								AppUtils.logMessage("d", "currentcomments",
										"=" + dataVO.getComments());
								dataVO.setComments(dataVO.getComments() + 1L);
								DBManager.getInstance();
								DBManager.updateKnowledgeFeedContent(commentId,
										dataVO);
							}

							// the posting task runs without showing the progress indicator
							commentsTask = (CommentsTask) new CommentsTask(true)
									.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
											new String[]{commentId, "addComment", encodedComment});
							// The text is cleared only after encodedComment has captured it and
							// the request has been started.
							commentInput.setText("");
							// The in-memory counter grows by one, and sendResult reports it to the
							// caller. This does not depend on whether the server accepts the
							// comment.
							int commentCounter = Integer.parseInt(commentsCount) + 1 ;
							commentsCount = Integer.toString(commentCounter);
						}
					}
				}
			});

			showEmojiButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			// Loaded before any row is drawn, because rows appear only after the async responses
			// or a user post arrive.
			robotoLightFont = Typeface.createFromAsset(getAssets(),
					"roboto_light.ttf");
			likes = new ArrayList<LikesCommentsVO>();
			// The first comments fetch is not silent, so onPreExecute shows the progress
			// indicator.
			commentsTask = (CommentsTask) new CommentsTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{commentId, "getComments"});
			// After 500 ms the list scrolls to its end whether or not the comments have arrived.
			// onPostExecute selects the last row again on its own.
			commentsList.postDelayed(new Runnable() {

				@Override
				public void run() {
					commentsList.setSelection(commentsList.getCount());
				}
			}, 500);

			// The zoom_in entry pairs with the zoom_out exit used on every way out.
			this.overridePendingTransition(R.anim.zoom_in, 0);
			refreshing = false;
		} catch (Exception e) {
			AppUtils.writeLog(9079,
					"Error in CommentsDialogThemeActivity:" + e.toString(),
					AppState.getInstance().getDeviceId(
							CommentsDialogThemeActivity.this),
					CommentsDialogThemeActivity.this, e);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Reapplies the proportional sizing for the new orientation, using the display size read
		// at that moment.
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyLandscapeLayout();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			applyPortraitLayout();
		}
	}

	/**
	 * Bars take 5% of the display height. For a 1920 pixel height they are 96 pixels, and the
	 * dialog is 1920 / 1.8 = 1066 pixels tall and the display width minus scaleByDensity(60) wide.
	 */
	private void applyPortraitLayout() {
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		topBar.getLayoutParams().height = (int) (screenHeight * 0.05);
		topBarLikesSection.getLayoutParams().height = (int) (screenHeight * 0.05);
		writeCommentSection.getLayoutParams().height = (int) (screenHeight * 0.05);
		worthItSection.getLayoutParams().height = (int) (screenHeight * 0.05);

		// Button widths are taken from the height factor, so each button is as wide as the bar is
		// tall.
		downloadSection.getLayoutParams().width = (int) (screenHeight * 0.05);
		closeLikesSection.getLayoutParams().width = (int) (screenHeight * 0.05);
		sendCommentSection.getLayoutParams().width = (int) (screenHeight * 0.05);
		showEmojiButton.getLayoutParams().width = (int) (screenHeight * 0.05);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar
				.getLayoutParams();
		int left = 0;
		int top = 0;
		int right = 0;
		// The bottom margin lifts the progress indicator by the bar height plus
		// scaleByDensity(20).
		int bottom = (int) (screenHeight * 0.05)
				+ AppUtils.scaleByDensity(CommentsDialogThemeActivity.this, 20);
		params.setMargins(left, top, right, bottom);
		progressBar.setLayoutParams(params);
		commentsSection.getLayoutParams().width = (int) (screenHeight * 0.05);
		fullScreenLayout.getLayoutParams().width = screenWidth
                - AppUtils.scaleByDensity(CommentsDialogThemeActivity.this, 60);
        fullScreenLayout.getLayoutParams().height = (int) (screenHeight / 1.8);

	}

	/**
	 * Same steps as applyPortraitLayout with 8% bars. For a 1080 pixel height, (int) 86.4 gives 86
	 * pixels.
	 */
	private void applyLandscapeLayout() {
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		topBar.getLayoutParams().height = (int) (screenHeight * 0.08);
		topBarLikesSection.getLayoutParams().height = (int) (screenHeight * 0.08);
		writeCommentSection.getLayoutParams().height = (int) (screenHeight * 0.08);
		worthItSection.getLayoutParams().height = (int) (screenHeight * 0.08);

		downloadSection.getLayoutParams().width = (int) (screenHeight * 0.08);
		closeLikesSection.getLayoutParams().width = (int) (screenHeight * 0.08);
		sendCommentSection.getLayoutParams().width = (int) (screenHeight * 0.08);
		showEmojiButton.getLayoutParams().width = (int) (screenHeight * 0.08);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar
				.getLayoutParams();
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = (int) (screenHeight * 0.08)
				+ AppUtils.scaleByDensity(CommentsDialogThemeActivity.this, 20);
		params.setMargins(left, top, right, bottom);
		progressBar.setLayoutParams(params);
		commentsSection.getLayoutParams().width = (int) (screenHeight * 0.08);
		fullScreenLayout.getLayoutParams().width = screenWidth
                - AppUtils.scaleByDensity(CommentsDialogThemeActivity.this, 60);
        fullScreenLayout.getLayoutParams().height = (int) (screenHeight / 1.8);
	}

	@Override
	public void onBackPressed() {
		// sendResult must run before finish, or the caller never receives the counts.
		sendResult();
		CommentsDialogThemeActivity.this.finish();
		CommentsDialogThemeActivity.this.overridePendingTransition(0, R.anim.zoom_out);
	}

	/**
	 * Reuses the launching intent as the result, so its original extras go back too. If
	 * commentsCount is not numeric, the original String "commentsCount" extra stays in place. A
	 * non-numeric likesCount is reported as 0. The caller must check result code 11.
	 */
	private void sendResult() {
		Intent i = getIntent();
		i.putExtra("listItemPos", listItemPosition);
		try {
			i.putExtra("commentsCount", Integer.parseInt(commentsCount));
			AppState.getInstance().currentData
					.setComments(Integer.parseInt(commentsCount));
		} catch (NumberFormatException e) {

		}
		try {
			int likesCnt = Integer.parseInt(likesCount);
			AppState.getInstance().currentData.setLikes(likesCnt);
			i.putExtra("likesCount", likesCnt);
		} catch (NumberFormatException e) {
			i.putExtra("likesCount", 0);
		}
		setResult(11, i);

	}

    @Override
    public void onDestroy() {

        // Balances the registration made in onResume.
        AppUtils.unregisterReceiver(this, likesReceiver);
        super.onDestroy();
    }

	@Override
	public final void refresh() {
		try {
			fullScreenLayout.getLayoutParams().width = screenWidth
                    - AppUtils.scaleByDensity(CommentsDialogThemeActivity.this, 60);
			fullScreenLayout.getLayoutParams().height = screenHeight / 2;
            commentInput.setGravity(Gravity.CENTER_VERTICAL);

			CommentsDialogThemeActivity.this.getWindow().setLayout(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
			if (commentsList.getAdapter() != null) {
				commentsList.setSelection(comments.size());
				((BaseAdapter) commentsList.getAdapter()).notifyDataSetChanged();
			}
		} catch (Exception e) {
			AppUtils.logException(e, "onImeBack", TAG);
		}
	}

	@Override
	protected void onResume() {
		// Keeps the soft keyboard closed whenever the screen comes back.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		AppUtils.initDataManager();
		IntentFilter intentFilter = new IntentFilter();
		// Priority 1 only changes the order for ordered broadcasts. The receiver handles the like
		// update and the close-app action.
		intentFilter.setPriority(1);
		intentFilter
				.addAction("action_update_likes_views");
		intentFilter
				.addAction("action_update_likes_views_on_list");
		intentFilter
				.addAction("finish_all_activities_close_app");

		AppUtils.registerReceiver(CommentsDialogThemeActivity.this,
                intentFilter, likesReceiver);

		prefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		AppUtils.resumeAppFromPreferences(CommentsDialogThemeActivity.this,
				prefs);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Reports time spent on this screen before the base class pause runs.
		AppUtils.sendTimeSpentOnScreenSleep(CommentsDialogThemeActivity.this);
		super.onPause();
	}

	/**
	 * Reads the shared comments list directly. Any change to that list must be followed by
	 * notifyDataSetChanged, as addComment and the tasks do.
	 */
	final class CommentsAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ImageLoader helper;

		public CommentsAdapter() {
			super();
			inflater = LayoutInflater.from(CommentsDialogThemeActivity.this);
			helper = new ImageLoader(CommentsDialogThemeActivity.this);
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(final int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Appends, refreshes, and rewrites the header from the list size, for example 4 comments
		 * gives "4" followed by R.string.CommentsDialog_comments. Then it hides the first-comment
		 * hint.
		 */
		public void addComment(final LikesCommentsVO cmntVo) {
			try {
				comments.add(cmntVo);
				this.notifyDataSetChanged();
				commentsCountText.setText(comments.size()
						+ getResources().getString(
								R.string.CommentsDialog_comments));
				if (firstCommentHint.getVisibility() == View.VISIBLE) {
					firstCommentHint.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				AppUtils.logException(e, "onPostExecute", TAG);
			}
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View actualView = convertView;
			try {
				LikesCommentsVO comment = (LikesCommentsVO) getItem(position);
				EmojiconTextView commentText;
				TextView hoursAgo;
				View separator;
				ImageThumbLayout userProfilePic;
				RelativeLayout likeChildLayout;

				actualView = inflater.inflate(R.layout.comments_item_layout,
						null);
				commentText = (EmojiconTextView) actualView
						.findViewById(R.id.user_commentText);
				hoursAgo = (TextView) actualView.findViewById(R.id.hoursAgo);
				separator = actualView.findViewById(R.id.listSeperator);
				// The last row hides its separator line.
				if (position == comments.size() - 1)
					separator.setVisibility(View.GONE);
				userProfilePic = (ImageThumbLayout) actualView
						.findViewById(R.id.imageicon);
				likeChildLayout = (RelativeLayout) actualView
						.findViewById(R.id.imageLayout);

				// Thumbnail size is scaleByDensity(64) minus 20 pixels. If scaleByDensity returns
				// 128, both sides become 108 pixels.
				int layoutHeightWidth = AppUtils.scaleByDensity(
						CommentsDialogThemeActivity.this, 64);
				userProfilePic.getLayoutParams().width = layoutHeightWidth - 20;
				userProfilePic.getLayoutParams().height = layoutHeightWidth - 20;
				likeChildLayout.getLayoutParams().width = layoutHeightWidth - 20;
				likeChildLayout.getLayoutParams().height = layoutHeightWidth - 20;
				userProfilePic.setVisibility(View.VISIBLE);
				commentText.setTypeface(robotoLightFont);
				hoursAgo.setTypeface(robotoLightFont);

				// A missing, empty or "now" date shows "1" plus R.string.One_sec_ago. Any other
				// value goes through AppUtils.getTimeAgo.
				if (comment.getComment_date() != null
						&& comment.getComment_date().length() > 0
						&& !comment.getComment_date().equalsIgnoreCase("now")) {
					String subTitle = AppUtils.getTimeAgo(
							CommentsDialogThemeActivity.this, comment.getComment_date());
					hoursAgo.setText(subTitle);

				} else {
					hoursAgo.setText("1"
							+ getResources().getString(R.string.One_sec_ago));
				}

				String userTimeDetails;
				SpannableString spannableuserDetails;
				try {
					// Comments are sent URL-encoded, so the text is URL-decoded as UTF-8 here:
					// "+" becomes a space and "%xx" sequences become characters. Malformed escapes throw
					// IllegalArgumentException, which the outer catch only logs.
					String decodedComment = URLDecoder.decode(
							comment.getUser_comment(), Xml.Encoding.UTF_8.name());
					userTimeDetails = comment.getComment_by_user() + " : "
							+ decodedComment;
					spannableuserDetails = new SpannableString(userTimeDetails);

				} catch (UnsupportedEncodingException e) {
					userTimeDetails = comment.getComment_by_user() + " : "
							+ comment.getUser_comment();
					spannableuserDetails = new SpannableString(userTimeDetails);

				}

				// The bold span covers just the user name. For "Ana : hi", characters 0 to 3 are
				// bold. A null name leaves the text starting with "null : " and applies no span.
				if (comment.getComment_by_user() != null) {
					spannableuserDetails.setSpan(
							new StyleSpan(android.graphics.Typeface.BOLD), 0,
							comment.getComment_by_user().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				commentText.setText(spannableuserDetails);

				// An empty or "NA" URL, ignoring case, shows the default drawable. Other URLs load
				// through Glide with that drawable as placeholder. A null URL throws, and the
				// outer catch only logs it.
				if (comment.getUser_profile_url().equalsIgnoreCase("")
						|| comment.getUser_profile_url().equalsIgnoreCase("NA")) {
					userProfilePic.setImageResource(R.drawable.default_profile);
				} else {
					Glide.with(
                            CommentsDialogThemeActivity.this).load(
							comment.getUser_profile_url()).placeholder(R.drawable.default_profile)
							.into(userProfilePic);
					userProfilePic.setAdjustViewBounds(true);
					userProfilePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				actualView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {

					}
				});
			} catch (Exception e) {
				AppUtils.logException(e, "getView", TAG);
			}
			return actualView;
		}

	}

	/**
	 * Uses the comment row layout for likes. It hides the time line and shows only the liker's
	 * name in bold beside the thumbnail.
	 */
	final class LikesAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ImageLoader helper;

		public LikesAdapter() {
			inflater = LayoutInflater.from(CommentsDialogThemeActivity.this);
			helper = new ImageLoader(CommentsDialogThemeActivity.this);
		}

		@Override
		public int getCount() {
			return likes.size();
		}

		@Override
		public Object getItem(final int position) {
			return likes.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			RelativeLayout commentSection;

			View actualView = convertView;
			try {
				LikesCommentsVO comment = (LikesCommentsVO) getItem(position);

				TextView commentText;
				TextView hoursAgo;
				View separator;
				ImageThumbLayout userProfilePic;
				RelativeLayout likeChildLayout;

				actualView = inflater.inflate(R.layout.comments_item_layout,
						null);
				commentText = (TextView) actualView
						.findViewById(R.id.user_commentText);
				hoursAgo = (TextView) actualView.findViewById(R.id.hoursAgo);
				commentSection = (RelativeLayout) actualView
						.findViewById(R.id.commentSection);
				hoursAgo.setVisibility(View.GONE);
				separator = actualView.findViewById(R.id.listSeperator);
				userProfilePic = (ImageThumbLayout) actualView
						.findViewById(R.id.imageicon);
				likeChildLayout = (RelativeLayout) actualView
						.findViewById(R.id.imageLayout);

				// The text block is moved right of the image and centred vertically, with
				// scaleByDensity(10) padding on the left and bottom.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.imageLayout);
				commentSection.setLayoutParams(lp);
				commentSection
						.setPadding(
								AppUtils.scaleByDensity(CommentsDialogThemeActivity.this,
										10),
								0,
								0,
								AppUtils.scaleByDensity(
										CommentsDialogThemeActivity.this, 10));
				int layoutHeightWidth = AppUtils.scaleByDensity(
										CommentsDialogThemeActivity.this, 64);
				likeChildLayout.getLayoutParams().width = layoutHeightWidth - 20;
				likeChildLayout.getLayoutParams().height = layoutHeightWidth - 20;
				userProfilePic.getLayoutParams().width = layoutHeightWidth - 20;
				userProfilePic.getLayoutParams().height = layoutHeightWidth - 20;
				userProfilePic.setVisibility(View.VISIBLE);
				commentText.setTypeface(robotoLightFont);
				hoursAgo.setTypeface(robotoLightFont);

				// A null user name throws here, and the catch logs it, leaving the row without
				// text.
				SpannableString spannableuserDetails = new SpannableString(
						comment.getComment_by_user());
				spannableuserDetails.setSpan(
						new StyleSpan(android.graphics.Typeface.BOLD), 0,
						comment.getComment_by_user().length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				commentText.setText(spannableuserDetails);

				if (comment.getUser_profile_url().equalsIgnoreCase("")
						|| comment.getUser_profile_url().equalsIgnoreCase("NA")) {
					userProfilePic.setImageResource(R.drawable.default_profile);
				} else {
					Glide
							.with(
							CommentsDialogThemeActivity.this)
							.load(comment.getUser_profile_url())
							.placeholder(R.drawable.default_profile).into(userProfilePic);
					userProfilePic.setAdjustViewBounds(true);
					userProfilePic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				actualView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {

					}
				});
			} catch (Exception e) {
				AppUtils.logException(e, "getView", TAG);
			}
			return actualView;

		}

	}

	/**
	 * One task class serves getComments, getLikes and addComment. onPostExecute picks its branch
	 * from which key the JSON reply holds: comment_list, likes_list or success.
	 */
	final class CommentsTask extends AsyncTask {
		private boolean silent = false;
		public CommentsTask() {
			super();
		}

		/**
		 * The argument's value is ignored, and any call to this constructor makes the task silent.
		 */
		public CommentsTask(boolean silentTask) {
			super();
			this.silent = true;
		}

		@Override
		protected Object doInBackground(Object[] url) {
			String results = null;
			results = requestCommentData((String[]) url);
			return results;
		}

		@Override
		protected void onPostExecute(final Object result) {
			String response = (String) result;
			super.onPostExecute(response);
			// Hidden on every completion, including the one the like button showed. A null or
			// "offline" reply then changes nothing else.
			progressBar.setVisibility(View.GONE);
			if (response != null) {
				try {
					if (!response.equalsIgnoreCase("offline")) {
						JSONArray jArr;
						JSONObject jsonObj = new JSONObject(response);
						// Received comments are appended without clearing first. The header only
						// grows: with commentsCount "3", a 5-item list sets "5", while a 2-item
						// list leaves "3".
						if (jsonObj.has("comment_list")) {
							jArr = jsonObj.getJSONArray("comment_list");
							if (jArr != null) {
								JSONObject commentObj;
								for (int i = 0; i < jArr.length(); i++) {
									commentObj = jArr.getJSONObject(i);
									LikesCommentsVO vo = new LikesCommentsVO();
									vo.setComment_id(commentObj
											.optString("comment_id"));
									vo.setComment_by_user(commentObj
											.optString("user_name"));
									vo.setUser_comment(commentObj
											.optString("user_comment"));
									vo.setUser_id(commentObj.optString("uid"));
									vo.setUser_profile_url(commentObj
											.optString("user_profile_url"));
									vo.setComment_date(commentObj
											.optString("comment_date"));
									comments.add(vo);

								}
								commentsList.setAdapter(commentsAdapter);
								commentsList.setSelection(comments.size());
								if (comments.size() > Integer.parseInt(commentsCount)) {
									commentsCountText.setText(comments.size()
											+ getResources()
													.getString(
															R.string.CommentsDialog_comments));
									commentsCount = Integer.toString(comments
											.size());
								}
								if (jArr.length() > 0) {
									firstCommentHint.setVisibility(View.GONE);

								}
							}
						} else if (jsonObj.has("likes_list")) {
							// Rebuilds the likes from scratch. Duplicates are skipped through
							// LikesCommentsVO's equality.
							jArr = jsonObj.getJSONArray("likes_list");
							try {
								if (jArr != null) {
									likes.clear();
									JSONObject likeObj;
									boolean isLiked = false;
									for (int i = 0; i < jArr.length(); i++) {
										likeObj = jArr.getJSONObject(i);
										LikesCommentsVO vo = new LikesCommentsVO();
										vo.setComment_id(likeObj.optString("like_id"));
										vo.setComment_by_user(likeObj.optString("user_name"));
										vo.setUser_id(likeObj.optString("uid"));
										vo.setUser_profile_url(
														likeObj.optString("user_profile_url"));
										if (!likes.contains(vo)) {
											likes.add(vo);
										}
										// Any entry whose trimmed uid matches userId, ignoring
										// case, marks the item as liked by this user.
										if (likes.get(i).getUser_id().trim()
												.equalsIgnoreCase(userId)) {
											isLiked = true;
										}
									}

									if (isLiked) {
										AppState.getInstance().currentData
                                                .setFav(true);
										try {
											DBManager.getInstance();
											// Records the like in the local bookmark table with
											// the count as it was before this response. A
											// non-numeric count is stored as 0.
											DBManager.saveBookmarkLike(
															commentId,
															1,
															Integer.parseInt(likesCount));
										} catch (Exception e) {
											DBManager.getInstance();
											DBManager.saveBookmarkLike(
															commentId,
															1, 0);
										}
										worthItText.setText(getApplicationContext()
										.getResources().getString(R.string.undo));

									}

									if (likesList.getAdapter() == null) {
										likesList.setAdapter(new LikesAdapter());
									} else {
										((BaseAdapter) likesList.getAdapter())
												.notifyDataSetChanged();
									}

									likesList.setSelection(likes.size());
									// As with comments, the likes label and counter are only
									// raised here, never lowered.
									if (likes.size() > Integer.parseInt(likesCount)) {
										if (likes.size() > 1) {
											likesCountText.setText(likes.size()
													+ " "
													+ getResources()
														.getString(
																R.string.worth_its));
										} else {
											likesCountText.setText(likes.size()
													+ " "
													+ getResources()
														.getString(
																R.string.like));
										}
										likesCount = Integer.toString(likes
												.size());
									}
									if (jArr.length() > 0) {
										firstLikeHint.setVisibility(View.GONE);

									}
								}
							} catch (Exception e) {
								AppUtils.logException(e, "setLikes", TAG);
							}
						} else if (jsonObj.has("success")) {
							if (firstCommentHint.getVisibility() == View.VISIBLE) {
								firstCommentHint.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception e) {
					AppUtils.logException(e, "", "");
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!silent) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Builds {"type": url[1], "data": {"channel_id", "uid", "cid": url[0]}}. The uid is looked
		 * up in the database by device id. For example {cid, "addComment", "hi+there"} adds
		 * data.user_comment "hi+there".
		 */
		private String requestCommentData(final String... url) {
			JSONObject JSONRequest;
			JSONObject dataJSON;
			String JSONRequestStr = null;
			try {
				JSONRequest = new JSONObject();
				dataJSON = new JSONObject();
				JSONRequest.put("type", url[1]);
				dataJSON.put("channel_id", channelId);
				DBManager.getInstance();
				dataJSON.put("uid", DBManager.getUserId(
						AppState.getInstance().getDeviceId(
								getApplicationContext())));

				dataJSON.put("cid", url[0]);
				// A third argument becomes user_comment for addComment, and like_status for any
				// other type.
				if (url.length == 3) {
					if (url[1].equalsIgnoreCase("addComment")) {
						dataJSON.put("user_comment", url[2]);
					} else {
						dataJSON.put("like_status", url[2]);
					}
				}
				JSONRequest.put("data", dataJSON);
				JSONRequestStr = JSONRequest.toString();
				AppUtils.logMessage("d", "comments request",
						"" + JSONRequest.toString());
			} catch (JSONException e1) {
				AppUtils.logException(e1, "", "");
			}

			// Returns null when the JSON could not be built or the request threw. It returns
			// "offline" when there is no connection; otherwise it returns the raw reply.
			if (JSONRequestStr != null) {
				String response = null;
				try {
					if (AppUtils.isOnline(CommentsDialogThemeActivity.this)) {
						response = serverApi.sendRequest(JSONRequestStr,
								"Community.aspx");
						if (response != null) {
							AppUtils.logMessage("d", "response:", response);
						}
					} else {
						response = "offline";
					}
				} catch (Exception e) {
					AppUtils.writeLog(
                        9079,
                        "Error in GetLikesandCommentsTask CommentsDialogThemeActivity: Community.aspx  "
                                + e.toString(), AppState.getInstance()
                                    .getDeviceId(
                                    CommentsDialogThemeActivity.this),
                        CommentsDialogThemeActivity.this, e);
					AppUtils.logException(e, "", "");
				}

				return response;

			}

			return null;
		}
	}

	/**
	 * Applies like changes locally when a like update is broadcast, and finishes the screen on the
	 * close-app action.
	 */
	final class LikesUpdateReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {

			try {
				if (intent.getAction().equals(
						"action_update_likes_views")) {
					int isLike = 1;
					Bundle bundle = intent.getExtras();
					// The like value sits in a nested "bundle" extra. Missing extras throw, and
					// the outer catch writes the error to the log.
					bundle = bundle.getBundle("bundle");
					isLike = bundle.getInt("like_count");
					// The branch depends on the bookmark state before this update. Not yet a
					// favourite means the user just liked, so updateLikes gets 1; already a
					// favourite means an unlike, so it gets 0. The broadcast's like_count is
					// passed through in both cases.
					if (!DBManager.getInstance().isBookmarkFav(commentId)) {
						AppUtils.updateLikes(context, commentId, 1, isLike);

						// UI changes are posted through the handler created on the main thread, so
						// views are touched only on that thread.
						handler.post(new Runnable() {

							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								// Adds the current user to the list only if no entry with the same
								// uid is there yet.
								boolean addUser = true;
								for (int i = 0; i < likes.size(); i++) {
									if (likes.get(i).getUser_id().trim()
											.equalsIgnoreCase(userId)) {
										addUser = false;
									}
								}
								worthItText.setText(getApplicationContext().getResources()
										.getString(R.string.undo));
								if (addUser) {
									LikesCommentsVO vo = new LikesCommentsVO();
									vo.setComment_id(userId);
									vo.setComment_by_user(AppState.getInstance().metaInfo.getUserVO().getName());
									vo.setUser_id(userId);
									vo.setUser_profile_url(AppState.getInstance().metaInfo.getUserVO()
											.getUser_profile_image());
									likes.add(vo);

									if (firstLikeHint.getVisibility() == View.VISIBLE) {
										firstLikeHint.setVisibility(View.GONE);
									}
								}
								if (likes.size() > 1) {
									likesCountText
											.setText(likes.size() + " "
															+ CommentsDialogThemeActivity.this
																.getResources()
																.getString(
																		R.string.worth_its));
								} else {
									likesCountText
											.setText(likes.size() + " "
															+ CommentsDialogThemeActivity.this
																.getResources()
																.getString(
																		R.string.like));
								}
								// After the change the counter follows the list size, so it can go
								// up or down here.
								likesCount = Integer.toString(likes.size());
								if (likesList.getAdapter() != null) {
									((BaseAdapter) likesList.getAdapter()).notifyDataSetChanged();
									likesList.setSelection(likes.size());
								} else {
									likesList.setAdapter(new LikesAdapter());
								}
							}
						});
					} else if (DBManager.getInstance().isBookmarkFav(commentId)) {

						AppUtils.updateLikes(context, commentId, 0, isLike);

						handler.post(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								worthItText.setText(getApplicationContext().getResources()
										.getString(R.string.worth_it));
								// Removes the current user's entries by matching uid, then
								// relabels the count from the new size.
								for (int i = 0; i < likes.size(); i++) {
									if (likes.get(i).getUser_id().trim()
											.equalsIgnoreCase(userId)) {
										likes.remove(i);
									}
								}
								if (likes.size() > 1) {
									likesCountText
											.setText(likes.size() + " "
															+ CommentsDialogThemeActivity.this
																.getResources()
																.getString(
																		R.string.worth_its));
								} else {
									likesCountText
											.setText(likes.size() + " "
															+ CommentsDialogThemeActivity.this
																.getResources()
																.getString(
																		R.string.like));
								}
								likesCount = Integer.toString(likes.size());
								// An empty list brings back the first-like hint.
								if (likes.size() <= 0) {
									firstLikeHint.setVisibility(View.VISIBLE);
								}
								if (likesList.getAdapter() != null) {
									((BaseAdapter) likesList.getAdapter())
											.notifyDataSetChanged();
								} else {
									likesList.setAdapter(new LikesAdapter());
								}
							}
						});
					}
				}

				// Checked on its own, so a close-app broadcast finishes this screen whatever else
				// it carries.
				if (intent.getAction().equals(
						"finish_all_activities_close_app")) {
					CommentsDialogThemeActivity.this.finish();
				}

			} catch (Exception e) {
				AppUtils.writeLog(
						9079,
						"Error in onReceive CommentsDialogThemeActivity:"
								+ e.toString(),
						AppState.getInstance().getDeviceId(
								CommentsDialogThemeActivity.this),
						CommentsDialogThemeActivity.this, e);
			}
		}
	}

	/**
	 * Handles only the likes_list reply. It never touches the progress indicator, and it may leave
	 * the count lower than before, unlike CommentsTask.
	 */
	final class LikeCountTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] url) {
			return requestLikeCount((String[]) url);
		}

		@Override
		protected void onPostExecute(final Object result) {
			String response = (String) result;
			try {
				if (response != null) {
					if (!response.equalsIgnoreCase("offline")) {
						JSONArray jArr;
						JSONObject jsonObj = new JSONObject(response);
						if (jsonObj.has("likes_list")) {
							jArr = jsonObj.getJSONArray("likes_list");
							try {
								if (jArr != null) {
									likes.clear();
									JSONObject likeObj;
									boolean isLiked = false;
									for (int i = 0; i < jArr.length(); i++) {
										likeObj = jArr.getJSONObject(i);
										LikesCommentsVO vo = new LikesCommentsVO();
										vo.setComment_id(likeObj
												.optString("like_id"));
										vo.setComment_by_user(likeObj
												.optString("user_name"));
										vo.setUser_id(likeObj.optString("uid"));
										vo.setUser_profile_url(likeObj
												.optString("user_profile_url"));
										if (!likes.contains(vo)) {
											likes.add(vo);
										}
										if (likes
												.get(i)
												.getUser_id()
												.trim()
												.equalsIgnoreCase(userId)) {
											isLiked = true;
										}
									}

									if (isLiked) {
										AppState.getInstance().currentData.setFav(true);
										try {
											DBManager.getInstance();
											DBManager.saveBookmarkLike(
															commentId,
															1,
															Integer.parseInt(likesCount));
										} catch (Exception e) {
											DBManager.getInstance();
											DBManager.saveBookmarkLike(
															commentId,
															1, 0);
										}
										worthItText.setText(getApplicationContext()
												.getResources().getString(R.string.undo));
									}

									if (likesList.getAdapter() == null) {
										likesList.setAdapter(new LikesAdapter());
									} else {
										((BaseAdapter) likesList.getAdapter())
												.notifyDataSetChanged();
									}

									likesList.setSelection(likes.size());
									if (likes.size() > Integer
											.parseInt(likesCount)) {
										if (likes.size() > 1) {
											likesCountText
													.setText(likes.size()
															+ " "
															+ getResources()
																	.getString(
																			R.string.worth_its));
										} else {
											likesCountText
													.setText(likes.size()
															+ " "
															+ getResources()
																	.getString(
																			R.string.like));
										}
										likesCount = Integer.toString(likes
												.size());
									}
									if (jArr.length() > 0) {
										firstLikeHint.setVisibility(View.GONE);

									}
								}
							} catch (Exception e) {
								AppUtils.logException(e, "setLikes", TAG);
							}
							// Overwrites the label and counter with the server's array length. For
							// example, likesCount "5" with 3 entries leaves "5" after the inner
							// block, and this block then sets "3".
							if (jArr != null) {
								if (jArr.length() > 1) {
									likesCountText
											.setText(jArr.length()
													+ " "
													+ CommentsDialogThemeActivity.this
															.getResources()
															.getString(
																	R.string.worth_its));
								} else {
									likesCountText
											.setText(jArr.length()
													+ " "
													+ CommentsDialogThemeActivity.this
															.getResources()
															.getString(
																	R.string.like));
								}
								likesCount = Integer.toString(jArr.length());
							}
						}
					}
				}
			} catch (Exception ex) {
			}
		}

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Builds and sends the same request shape as requestCommentData, with the same null,
		 * "offline" or reply results. Only the log text differs.
		 */
		private String requestLikeCount(final String... url) {
			JSONObject JSONRequest;
			JSONObject dataJSON;
			String JSONRequestStr = null;
			try {
				JSONRequest = new JSONObject();
				dataJSON = new JSONObject();
				JSONRequest.put("type", url[1]);
				dataJSON.put("channel_id", channelId);
				DBManager.getInstance();
				dataJSON.put("uid", DBManager.getUserId(
						AppState.getInstance().getDeviceId(
								getApplicationContext())));

				dataJSON.put("cid", url[0]);
				if (url.length == 3) {
					if (url[1].equalsIgnoreCase("addComment")) {
						dataJSON.put("user_comment", url[2]);
					} else {
						dataJSON.put("like_status", url[2]);
					}
				}
				JSONRequest.put("data", dataJSON);
				JSONRequestStr = JSONRequest.toString();

				AppUtils.logMessage("d", "comments request",
						"" + JSONRequest.toString());
			} catch (JSONException e1) {
				AppUtils.logException(e1, "", "");
			}

			if (JSONRequestStr != null) {
				String response = null;
				try {
					if (AppUtils.isOnline(CommentsDialogThemeActivity.this)) {
						response = serverApi.sendRequest(JSONRequestStr,
								"Community.aspx");
						if (response != null) {
							AppUtils.logMessage("d", "response:", response);
						}
					} else {
						response = "offline";
					}
				} catch (Exception e) {
					AppUtils.writeLog(
							9079,
							"Error in GetLikeCountTask CommentsDialogThemeActivity: Community.aspx  "
									+ e.toString(), AppState.getInstance()
									.getDeviceId(
											CommentsDialogThemeActivity.this),
							CommentsDialogThemeActivity.this, e);
					AppUtils.logException(e, "", "");
				}

				return response;

			}
			return null;
		}
	}

}
