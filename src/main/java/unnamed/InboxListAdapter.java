/*
 * Turns a LinkedList of DataVO records into list rows. On every getView call it inflates a fresh
 * layout, picked from the record's type string, instead of reusing the recycled view. The found
 * views go into a new ViewHolder, which activity.contentService.bindListItem fills. The adapter
 * then attaches click handlers that open content, show comments, toggle like and bookmark state in
 * DBManager and post it, show recommenders, or confirm an inbox delete. It shares mutable state
 * with its ListActivity and with the AppState singleton, including screenHeight, gotoTopButton
 * padding, userId and the current or pending data. Several refreshes go through
 * activity.listAdapter rather than this, so they redraw this list only when that field holds this
 * adapter. refreshList, updateComments and updateLikes change dataList in place and are how
 * callers merge a new feed or push counts back into rows.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.InboxDeleteClickListener;
import com.cysaro.dronalite.activities.InboxDeleteCancelClickListener;
import com.cysaro.dronalite.activities.InboxDeleteCloseClickListener;
import com.cysaro.dronalite.activities.RecommendedByCloseClickListener;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.cysaro.mondelez.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Builds each list row from scratch for a DataVO in dataList, choosing the layout by content type.
 * It wires the row's open, like, bookmark, comment, recommend and delete actions. Binding also
 * writes to fields of ListActivity and AppState.
 */
public final class InboxListAdapter extends BaseAdapter {
    /**
     * Backing list for every position argument in this class. Both constructors cast the supplied
     * List to LinkedList, so passing any other List implementation throws ClassCastException at
     * construction.
     */
    public LinkedList<DataVO> dataList;
    public ListActivity activity;
    SharedPreferences inboxPrefs;
    LayoutInflater inflater;
    Context context;
    /**
     * Density-scaled pixel sizes from 45 and 35 dp; sizeSmall, declared further down, comes from
     * 38 dp. getView passes all three unchanged to bindListItem, and it recomputes sizeLarge and
     * sizeMedium on each call.
     */
    int sizeLarge, sizeMedium;

    /**
     * Overload that differs from the three-argument one in two ways. It pads gotoTopButton by the
     * full screen height rather than 8% of it, and it writes a bookmark status of 1 to DBManager
     * for every record in the initial list. The byte argument only selects this overload.
     */
    public InboxListAdapter(ListActivity listActivity, Context context, List<DataVO> dataList, byte resource_id) {
        activity = listActivity;
        this.activity = listActivity;
        this.context = context;
        inflater = LayoutInflater.from(context);
        thumbHelper = new ImageLoader(context);
        // The real display height in pixels is stored on the activity here, but getView later
        // overwrites activity.screenHeight with the top bar's layout height.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        listActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        listActivity.screenHeight = displaymetrics.heightPixels;
        this.dataList = (LinkedList<DataVO>) dataList;

        int dpSize = AppUtils.scaleByDensity(listActivity, 5);
        // The top padding is the stored height plus 5 dp, which pushes the go-to-top button down
        // by that amount inside its own bounds.
        listActivity.gotoTopButton.setPadding(0, listActivity.screenHeight + dpSize, 10, 0);

        // Width in pixels, reused by getView as the width handed to bindListItem.
        screenWidth = listActivity.getWindowManager().getDefaultDisplay().getWidth();

        sizeLarge = AppUtils.scaleByDensity(context, 45);
        sizeMedium = AppUtils.scaleByDensity(context, 35);
        sizeSmall = AppUtils.scaleByDensity(context, 38);

        // Each cid in the list is saved with status 1 before any row is drawn, so isBookmarked is
        // true for all of them when getView picks the bookmark icon.
        for (int i = 0; i < this.dataList.size(); i++) {
            DBManager.getInstance().saveBookmark(this.dataList.get(i).getCid(), 1);
        }
        // A private preference store opened on the activity under the inbox read/unread name.
        inboxPrefs = listActivity.getSharedPreferences("inbox_read_unread_Pref", Context.MODE_PRIVATE);
    }

    private ImageLoader thumbHelper;
    int screenWidth;
    int sizeSmall;

    /**
     * Everyday constructor. It does the same setup as the other overload, but does not touch
     * bookmark state and uses a smaller button offset.
     */
    public InboxListAdapter(ListActivity listActivity, Context context, List<DataVO> dataList) {
        activity = listActivity;
        inflater = LayoutInflater.from(context);
        thumbHelper = new ImageLoader(context);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        listActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        listActivity.screenHeight = displaymetrics.heightPixels;
        this.dataList = (LinkedList<DataVO>) dataList;

        this.context = context;
        int dpSize = AppUtils.scaleByDensity(listActivity, 5);
        // The button offset is 8% of the screen height plus 5 dp. For example, a 1920 px tall
        // screen gives (int) 153.6 = 153 px, plus the scaled 5 dp.
        listActivity.gotoTopButton.setPadding(0, (int) (listActivity.screenHeight * 0.08) + dpSize, 10, 0);
        screenWidth = listActivity.getWindowManager().getDefaultDisplay().getWidth();

        sizeLarge = AppUtils.scaleByDensity(context, 45);
        sizeMedium = AppUtils.scaleByDensity(context, 35);
        sizeSmall = AppUtils.scaleByDensity(context, 38);

        inboxPrefs = listActivity.getSharedPreferences("inbox_read_unread_Pref", Context.MODE_PRIVATE);

        // Only the side effects of obtaining the AppState singleton matter here. Any exception is
        // swallowed, so construction still completes.
        try {
            AppState.getInstance();
        } catch (Exception e) {
        }
    }

    /**
     * Row count read directly from dataList, so list changes show up on the next
     * notifyDataSetChanged.
     */
    public final int getCount() {
        return dataList.size();
    }

    @Override
    public final Object getItem(int i) {
        return getDataAt(i);
    }

    /**
     * Returns null instead of throwing when the index is outside dataList. getView then fails on
     * the null record and takes its placeholder path.
     */
    private DataVO getDataAt(int i) {
        DataVO dataVo = null;
        try {
            dataVo = dataList.get(i);
        } catch (Exception e) {
        }
        return dataVo;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Merges a freshly fetched feed into the rows on screen. If the activity reports 10 or more
     * new items, both the activity's displayed items and dataList are cleared and feedList is
     * ignored. Otherwise rows whose cid is missing from the feed are removed, and rows whose cid
     * is present are replaced in place by the feed's copy. Feed entries found in neither dataList
     * nor newContentList are then appended. Example: dataList [a, b], feed [b2, c] with b2 sharing
     * b's cid, newContentList [c] gives [b2]. The merge branch requests no redraw itself.
     */
    public final void refreshList(LinkedList<DataVO> feedList, LinkedList<DataVO> newContentList) {
        try {
            if (this.activity.newItemsCount >= 10) {
                this.activity.displayedItems.clear();
                dataList.clear();
                if (this.activity.listAdapter != null) {
                    this.activity.listAdapter.notifyDataSetChanged();
                }
            } else {
                LinkedList<DataVO> dataVoToBeRemoved = new LinkedList<DataVO>();
                int i;
                for (i = 0; i < dataList.size(); i++) {
                    // containsCid decides membership by cid, not by object identity, so an updated
                    // copy of the same content counts as present.
                    if (!AppUtils.containsCid(feedList, dataList.get(i).getCid())) {
                        dataVoToBeRemoved.add(dataList.get(i));
                    } else {
                        int j = 0;
                        try {
                            for (; j < feedList.size(); j++) {
                                // The first feed entry with an equal cid replaces the row at the
                                // same index, which keeps the row's position stable. A failure
                                // inside this search is swallowed and that row keeps its old
                                // object.
                                if (feedList.get(j).getCid().equals(dataList.get(i).getCid())) {
                                    dataList.remove(i);
                                    dataList.add(i, feedList.get(j));
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // Removal is deferred until after the scan. remove(Object) drops the first element
                // equal to each collected record.
                for (i = 0; i < dataVoToBeRemoved.size(); i++) {
                    dataList.remove(dataVoToBeRemoved.get(i));
                }

                for (i = 0; i < feedList.size(); i++) {
                    // A feed item is appended only if it is new to this list and is not also being
                    // shown through newContentList, which prevents the same cid from appearing
                    // twice.
                    if ((!AppUtils.containsCid(dataList, feedList.get(i).getCid())) && !AppUtils.containsCid(newContentList, feedList.get(i).getCid())) {
                        dataList.add(feedList.get(i));
                    }
                }
            }
        } catch (Exception e) {
            // Any exception abandons the merge where it stands. dataList keeps whatever
            // replacements and removals had already been applied.
            return;
        }
    }

    /**
     * Writes the comment count from the comments screen back into the row at item_pos and redraws.
     * An out-of-range position or a missing listAdapter is swallowed silently.
     */
    public final void updateComments(int item_pos, int commentCount) {
        try {
            AppUtils.logMessage("e", "refereshCommentsData", "setting data");
            dataList.get(item_pos).setComments(commentCount);
            activity.listAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    /**
     * Stores a new like count in the row, then persists it to two database records: the temporary
     * long JSON and the knowledge feed content. Negative counts are clamped, so -1 becomes 0.
     */
    public final void updateLikes(int item_pos, int LikesCount) {
        try {
            AppUtils.logMessage("d", "refereshLikesData", "setting data");
            int count = LikesCount;
            if (count < 0) {
                count = 0;
            }
            dataList.get(item_pos).setLikes(count);
            activity.listAdapter.notifyDataSetChanged();
            // The record written back comes from the saved download JSON if its cid matches the
            // row. Failing that, it comes from the temporary JSON if that cid matches, and
            // otherwise from the in-memory row. In every case its likes are set to count before
            // it is saved.
            DataVO dataVO = new DataVO();
            // Both lookups happen before any cid check. If either returns null, getCidFromDB
            // throws, and the outer catch logs the failure and nothing is saved.
            LongJsonVODownloadsDb longJsonVO = DBManager.getInstance().getSavedDownloadLongJson(dataList.get(item_pos).getCid());
            LongJsonVO tempLongJsonVO = DBManager.getInstance().getTempLongJson(dataList.get(item_pos).getCid());
            if (longJsonVO.getCidFromDB().equalsIgnoreCase(dataList.get(item_pos).getCid())) {
                try {
                    JSONObject jsonObject = new JSONObject(longJsonVO.getDataVoFromDb());
                    // The stored JSON is parsed back into a full DataVO, so saving the new count
                    // keeps that record's other fields. A parse failure is swallowed.
                    dataVO = this.activity.contentService.parseContentVO(AppState.getInstance().contentInfo.getMap(), jsonObject, dataList.get(item_pos).getCid(), false, "", "");
                } catch (Exception e) {
                }
            } else if (tempLongJsonVO.getCidFromDB().equalsIgnoreCase(dataList.get(item_pos).getCid())) {
                try {
                    JSONObject jsonObject = new JSONObject(tempLongJsonVO.getDataVoFromDb());
                    dataVO = this.activity.contentService.parseContentVO(AppState.getInstance().contentInfo.getMap(), jsonObject, dataList.get(item_pos).getCid(), false, "", "");
                } catch (Exception e) {
                }
            } else {
                dataVO = dataList.get(item_pos);
            }
            // The clamped count, not the caller's raw value, is written. It is then copied into
            // the knowledge feed record so both stores agree.
            dataVO.setLikes(count);
            DBManager.getInstance().saveTempLongJson(dataVO.getCid(), dataVO);
            DataVO knowledgeFeedVO = DBManager.getInstance().getKnowledgeFeedContent(dataVO.getCid());
            knowledgeFeedVO.setLikes(dataVO.getLikes());
            DBManager.getInstance().updateKnowledgeFeedContent(dataVO.getCid(), knowledgeFeedVO);
        } catch (Exception e) {
            AppUtils.logMessage("e", "ListAdapter", "refereshLikesData: ");
        }
    }

    /**
     * Builds the row for position from scratch. The recycled view passed in is overwritten by a
     * new inflation, so nothing carries over between rows. Any exception in the binding below
     * falls through to the catch block, which returns an empty placeholder row.
     */
    public final View getView(final int position, View layout, ViewGroup parent) {
        try {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);
            // Row width is the full display width in pixels with content-wrapping height. Each
            // layout branch applies it to the layout's root-named section.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(size.x, AbsListView.LayoutParams.WRAP_CONTENT);

            AppUtils.logMessage("e", "List Activity", "Getview Called");
            // From here on, screenHeight means the top bar's height. The first row's top padding
            // and the go-to-top button offset are both derived from it.
            activity.screenHeight = activity.topBarSection.getLayoutParams().height;
            int dpSize = AppUtils.scaleByDensity(activity, 5);

            activity.gotoTopButton.setPadding(0, activity.screenHeight+dpSize, 10, 0);

            screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
            sizeLarge = AppUtils.scaleByDensity(context, 45);

            sizeMedium = AppUtils.scaleByDensity(context, 35);

            final ViewHolder viewholder = new ViewHolder();

            final DataVO dataVO = getDataAt(position);
            // While AppState.isPlaying is set, the activity's total result count follows the
            // current adapter size on every bind.
            if (AppState.getInstance().isPlaying) activity.totalResultCount = getCount();

            // The content type string is matched against the enum constant names
            AppUtils.ContentType contentType = AppUtils.ContentType.valueOf((dataVO.getType().toUpperCase(Locale.ENGLISH)));

            // A type string with no matching enum constant has already thrown
            // IllegalArgumentException and sent this row to the placeholder. Here, notification
            // records are forced onto the notification layout, but only while isPlaying is set.
            if (dataVO.isNotification() && AppState.getInstance().isPlaying) {

                  contentType = AppUtils.ContentType.valueOf("NOTIFICATION");

            }

            // Each case inflates one layout and records only the views that layout has. Holder
            // fields a case skips stay null, and bindListItem receives them as null.
            switch (contentType) {

                case ARTICLE:
                case EMBED:
                case NOTIFICATION:
                    // Articles, embeds and notifications share the web article layout, with image,
                    // link text and a read-time overlay. Among all the cases, only this one and N
                    // store the holder as the view tag.
                    layout = inflater.inflate(R.layout.listlayout_webarticle_new, parent, false);
                    viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);

                    // The layout-params call is wrapped so that a layout without this section,
                    // where findViewById returned null, does not abort the row.
                    try {
                        viewholder.rlFooter.setLayoutParams(params);
                    } catch (Exception e) {
                    }

                    viewholder.rlHeader = (RelativeLayout) layout.findViewById(R.id.imagelayout);
                    viewholder.rlBody = (RelativeLayout) layout.findViewById(R.id.textLinkSection);
                    viewholder.rlActions = (RelativeLayout) layout.findViewById(R.id.minsReadSection);
                    viewholder.viewDivider = layout.findViewById(R.id.overlay_list_image);
                    viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                    viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                    viewholder.tvLabelD = (TextView) layout.findViewById(R.id.minsReadOverlay);
                    viewholder.tvLabelF = (TextView) layout.findViewById(R.id.adminMessage);
                    viewholder.thumbLayoutLeft = (ImageThumbLayout) layout.findViewById(R.id.imageicon);
                    viewholder.tvCounterA = (TextView) layout.findViewById(R.id.thumbTitle);
                    viewholder.tvCounterB = (TextView) layout.findViewById(R.id.thumbLink);
                    viewholder.rlCaptions = (RelativeLayout) layout.findViewById(R.id.thumbImageSection);
                    viewholder.imgIconA = (ImageView) layout.findViewById(R.id.topVertical);
                    viewholder.imgIconB = (ImageView) layout.findViewById(R.id.middleVertical);
                    viewholder.imgIconC = (ImageView) layout.findViewById(R.id.bottomVertical);
                    layout.setTag(viewholder);
                    break;

                // Video rows carry player parts (play button, seek bar, buffering and time labels)
                // for bindListItem to set up, and the play section opens the content directly.
                case V:
                    layout = inflater.inflate(R.layout.listlayout_video, parent, false);
                    viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);

                    try {
                        viewholder.rlFooter.setLayoutParams(params);
                    } catch (Exception e) {
                    }

                    viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                    viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                    viewholder.tvCounterA = (TextView) layout.findViewById(R.id.thumbTitle);
                    viewholder.rlBottomBar = (RelativeLayout) layout.findViewById(R.id.playButtonSection);
                    viewholder.rlTopBar = (RelativeLayout) layout.findViewById(R.id.seekbarSection);
                    viewholder.tvDuration = (TextView) layout.findViewById(R.id.buffering);
                    viewholder.tvElapsed = (TextView) layout.findViewById(R.id.progressText);
                    viewholder.tvRemaining = (TextView) layout.findViewById(R.id.duration);
                    viewholder.imgPlayPause = (ImageView) layout.findViewById(R.id.play);
                    viewholder.progressBuffering = (ProgressBar) layout.findViewById(R.id.progressbar);
                    viewholder.seekBarProgress = (SeekBar) layout.findViewById(R.id.seekbar);
                    viewholder.rlHeader = (RelativeLayout) layout.findViewById(R.id.imagelayout);
                    viewholder.thumbLayoutLeft = (ImageThumbLayout) layout.findViewById(R.id.imageicon);
                    viewholder.imgMute = (ImageView) layout.findViewById(R.id.btnFullScreen);
                    viewholder.rlCaptions = (RelativeLayout) layout.findViewById(R.id.thumbImageSection);

                    // Opening from the play section records the cid, the record and the whole list
                    // in AppState, and saves player preferences with the position. It does all
                    // this before openContent, which suggests the opened screen reads that state.
                    viewholder.rlBottomBar.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {

                            AppState.getInstance().hasNewContent = true;
                            final String tempCid = dataList.get(position).getCid();

                            AppState.getInstance().lastTitle = tempCid;

                            AppState.getInstance().currentData = dataList.get(position);

                            AppState.getInstance().pendingData = dataList;

                            SharedPreferences sharedPreferences = activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                            AppUtils.savePlayerPrefs(activity, sharedPreferences, dataVO.getCid(), "", position, dataList);

                            AppUtils.openContent(dataVO, position, activity, true);
                        }
                    });
                    break;
                // PDF rows need only the shared time and title views.
                case PDF:
                    layout = inflater.inflate(R.layout.listlayout_pdf, parent, false);
                    viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);

                    try {
                        viewholder.rlFooter.setLayoutParams(params);
                    } catch (Exception e) {
                    }

                    viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                    viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                    viewholder.tvCounterA = (TextView) layout.findViewById(R.id.thumbTitle);
                    break;
                // Presentation rows add two slide-title views.
                case P:
                    layout = inflater.inflate(R.layout.listlayout_presentation, parent, false);
                    viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);

                    try {
                        viewholder.rlFooter.setLayoutParams(params);
                    } catch (Exception e) {
                    }

                    viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                    viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                    viewholder.tvCounterA = (TextView) layout.findViewById(R.id.thumbTitle);
                    viewholder.tvAuthor = (TextView) layout.findViewById(R.id.listSlide1_Title);
                    viewholder.tvDate = (TextView) layout.findViewById(R.id.listSlide2_Title);
                    break;
                // Gallery rows add the image header and the frame that holds the gallery.
                case IG:
                    layout = inflater.inflate(R.layout.listlayout_imagegallery, parent, false);
                    viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);

                    try {
                        viewholder.rlFooter.setLayoutParams(params);
                    } catch (Exception e) {
                    }

                    viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                    viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                    viewholder.tvCounterA = (TextView) layout.findViewById(R.id.thumbTitle);
                    viewholder.rlHeader = (RelativeLayout) layout.findViewById(R.id.imagelayout);
                    viewholder.thumbLayoutLeft = (ImageThumbLayout) layout.findViewById(R.id.imageicon);
                    viewholder.galleryLayout = (FrameLayout) layout.findViewById(R.id.imageGallerySection);
                    break;

                // Surveys and forms share one layout with a side icon and separator line.
                case S:
                case FORM:
                    layout = inflater.inflate(R.layout.listlayout_survey, parent, false);
                    viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);
                    try {
                        viewholder.rlFooter.setLayoutParams(params);
                    } catch (Exception e) {
                    }
                    viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                    viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                    viewholder.tvCounterA = (TextView) layout.findViewById(R.id.thumbTitle);
                    viewholder.imgIconA = (ImageView) layout.findViewById(R.id.topVertical);
                    viewholder.imgIconB = (ImageView) layout.findViewById(R.id.middleVertical);
                    viewholder.imgIconC = (ImageView) layout.findViewById(R.id.bottomVertical);
                    viewholder.thumbLayoutRight = (ImageThumbLayout) layout.findViewById(R.id.notiAppIcon);
                    viewholder.separatorLineLayout = (RelativeLayout) layout.findViewById(R.id.seperatorLine);
                    break;
                // Quiz rows add the question-count and question-label views.
                case Q:
                    layout = inflater.inflate(R.layout.listlayout_quiz, parent, false);
                    viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);

                    try {
                        viewholder.rlFooter.setLayoutParams(params);
                    } catch (Exception e) {
                    }

                    viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                    viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                    viewholder.tvCounterA = (TextView) layout.findViewById(R.id.thumbTitle);
                    viewholder.tvTitle = (TextView) layout.findViewById(R.id.no_of_Questions);
                    viewholder.tvSubtitle = (TextView) layout.findViewById(R.id.questionsText);
                    viewholder.imgIconA = (ImageView) layout.findViewById(R.id.topVertical);
                    viewholder.imgIconB = (ImageView) layout.findViewById(R.id.middleVertical);
                    viewholder.imgIconC = (ImageView) layout.findViewById(R.id.bottomVertical);
                    break;
                // N uses exactly the same layout and view set as the article case.
                case N:
                    layout = inflater.inflate(R.layout.listlayout_webarticle_new, parent, false);
                    viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);
                    try {
                        viewholder.rlFooter.setLayoutParams(params);
                    } catch (Exception e) {
                    }

                    viewholder.rlHeader = (RelativeLayout) layout.findViewById(R.id.imagelayout);
                    viewholder.rlBody = (RelativeLayout) layout.findViewById(R.id.textLinkSection);
                    viewholder.rlActions = (RelativeLayout) layout.findViewById(R.id.minsReadSection);
                    viewholder.viewDivider = layout.findViewById(R.id.overlay_list_image);
                    viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                    viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                    viewholder.tvLabelD = (TextView) layout.findViewById(R.id.minsReadOverlay);
                    viewholder.tvLabelF = (TextView) layout.findViewById(R.id.adminMessage);
                    viewholder.thumbLayoutLeft = (ImageThumbLayout) layout.findViewById(R.id.imageicon);
                    viewholder.tvCounterA = (TextView) layout.findViewById(R.id.thumbTitle);
                    viewholder.tvCounterB = (TextView) layout.findViewById(R.id.thumbLink);
                    viewholder.rlCaptions = (RelativeLayout) layout.findViewById(R.id.thumbImageSection);
                    viewholder.imgIconA = (ImageView) layout.findViewById(R.id.topVertical);
                    viewholder.imgIconB = (ImageView) layout.findViewById(R.id.middleVertical);
                    viewholder.imgIconC = (ImageView) layout.findViewById(R.id.bottomVertical);
                    layout.setTag(viewholder);
                    break;
                // Audio rows mirror the video case, apart from the play button's view id. Tapping
                // the play section stores the same AppState data and preferences, then opens the
                // content.
                case AUDIO:
                    layout = inflater.inflate(R.layout.listlayout_audio, parent, false);
                    viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);

                    try {
                        viewholder.rlFooter.setLayoutParams(params);
                    } catch (Exception e) {
                    }

                    viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                    viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                    viewholder.tvCounterA = (TextView) layout.findViewById(R.id.thumbTitle);
                    viewholder.rlBottomBar = (RelativeLayout) layout.findViewById(R.id.playButtonSection);
                    viewholder.rlTopBar = (RelativeLayout) layout.findViewById(R.id.seekbarSection);
                    viewholder.tvDuration = (TextView) layout.findViewById(R.id.buffering);
                    viewholder.tvElapsed = (TextView) layout.findViewById(R.id.progressText);
                    viewholder.tvRemaining = (TextView) layout.findViewById(R.id.duration);
                    viewholder.imgPlayPause = (ImageView) layout.findViewById(R.id.btnPlayAudio);
                    viewholder.progressBuffering = (ProgressBar) layout.findViewById(R.id.progressbar);
                    viewholder.seekBarProgress = (SeekBar) layout.findViewById(R.id.seekbar);

                    viewholder.rlBottomBar.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            AppState.getInstance().hasNewContent = true;
                            final String tempCid = dataList.get(position).getCid();
                            AppState.getInstance().lastTitle = tempCid;
                            AppState.getInstance().currentData = dataList.get(position);
                            AppState.getInstance().pendingData = dataList;
                            SharedPreferences sharedPreferences = activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                            AppUtils.savePlayerPrefs(activity, sharedPreferences, dataVO.getCid(), "", position, dataList);
                            AppUtils.openContent(dataVO, position, activity, true);
                        }
                    });
                    break;

                // Text records with subtype app_noti reuse the survey layout. All other text
                // records get the plain text layout. A null subtype throws here and the row
                // becomes a placeholder.
                case TEXT:
                    if (dataVO.getTextSubtype().equalsIgnoreCase("app_noti")) {
                        layout = inflater.inflate(R.layout.listlayout_survey, parent, false);
                        viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);
                        try {
                            viewholder.rlFooter.setLayoutParams(params);
                        } catch (Exception e) {
                        }
                        viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                        viewholder.viewSeparatorTop = layout.findViewById(R.id.seperatorLine);
                        viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                        viewholder.tvCounterA = (TextView) layout.findViewById(R.id.thumbTitle);
                        viewholder.imgIconA = (ImageView) layout.findViewById(R.id.topVertical);
                        viewholder.imgIconB = (ImageView) layout.findViewById(R.id.middleVertical);
                        viewholder.imgIconC = (ImageView) layout.findViewById(R.id.bottomVertical);
                        viewholder.thumbLayoutRight = (ImageThumbLayout) layout.findViewById(R.id.notiAppIcon);
                    } else {
                        if (!dataVO.getTextSubtype().equalsIgnoreCase("app_noti")) {
                            layout = inflater.inflate(R.layout.listlayout_text, parent, false);
                            viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);

                            try {
                                viewholder.rlFooter.setLayoutParams(params);
                            } catch (Exception e) {
                            }

                            viewholder.tvLabelF = (TextView) layout.findViewById(R.id.adminMessage);
                            // Linkify.ALL makes web addresses, email addresses, phone numbers and
                            // map addresses in the message text clickable.
                            viewholder.tvLabelF.setAutoLinkMask(Linkify.ALL);
                            viewholder.tvLabelB = (TextView) layout.findViewById(R.id.minsAgo);
                            viewholder.tvLabelC = (TextView) layout.findViewById(R.id.contentModifyDate);
                        }
                    }
                    break;
                // Any type without its own case gets a hidden article layout. The shared lookups
                // below still run on it.
                default:
                    layout = inflater.inflate(R.layout.listlayout_webarticle_new, parent, false);
                    viewholder.rlFooter = (RelativeLayout) layout.findViewById(R.id.main_activity_root);

                    try {
                        viewholder.rlFooter.setLayoutParams(params);
                    } catch (Exception e) {
                    }

                    layout.setVisibility(View.GONE);
                    break;
            }

            // These views are looked up on every layout after the switch. A layout without one of
            // them leaves a null that later throws, which makes that row a placeholder.
            viewholder.rlRoot = (RelativeLayout) layout.findViewById(R.id.headerSection);
            viewholder.imgFullscreen = (ImageView) layout.findViewById(R.id.listEndIndicator);
            viewholder.imgAvatar = (ImageView) layout.findViewById(R.id.read_unread_overlay);
            viewholder.tvLabelG = (TextView) layout.findViewById(R.id.read_unread_textview);
            viewholder.rlPlayerControls = (RelativeLayout) layout.findViewById(R.id.deleteCardSecton);
            viewholder.tvCounterC = (TextView) layout.findViewById(R.id.hoursAgo);
            viewholder.rlRelatedA = (RelativeLayout) layout.findViewById(R.id.recommendUserLayout);
            // While AppState.isPlaying is set, the unread label shows only for unread
            // non-notification records. Notification rows hide both the time-ago text and the
            // delete section.
            if (AppState.getInstance().isPlaying) {
                if (!dataVO.isNotification()) {
                    if (dataVO.isRead()) {
                        viewholder.tvLabelG.setVisibility(View.GONE);
                    } else if (!dataVO.isRead()) {
                        viewholder.tvLabelG.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewholder.tvCounterC.setVisibility(View.GONE);
                    viewholder.rlPlayerControls.setVisibility(View.GONE);
                }
                // These recommendation and commenter views are collected only in this mode.
                // Otherwise they stay null when bindListItem runs.
                viewholder.rlComments = (RelativeLayout) layout.findViewById(R.id.commentByLayoutUser);
                viewholder.rlRelatedB = (RelativeLayout) layout.findViewById(R.id.containerLayout);
                viewholder.rlRelatedC = (RelativeLayout) layout.findViewById(R.id.userImageSection1);
                viewholder.rlRelatedD = (RelativeLayout) layout.findViewById(R.id.userImageSection2);
                viewholder.rlRelatedE = (RelativeLayout) layout.findViewById(R.id.commentByUserImageSection);
                viewholder.viewSeparatorBottom = layout.findViewById(R.id.recommendSeperator);
                viewholder.thumbLayoutFirst = (ImageThumbLayout) layout.findViewById(R.id.userImage1);
                viewholder.thumbLayoutSecond = (ImageThumbLayout) layout.findViewById(R.id.userImage2);
                viewholder.thumbLayoutThird = (ImageThumbLayout) layout.findViewById(R.id.commentByUserImage);
                viewholder.tvCategory = (TextView) layout.findViewById(R.id.recommend_user_plus_count);
                viewholder.imgBookmark = (ImageView) layout.findViewById(R.id.imgRecommend);
                viewholder.tvLikes = (TextView) layout.findViewById(R.id.txtComment);
                // An empty modify date hides the time-ago text. Any other value is formatted
                // relative to now by getTimeAgo.
                if (!dataVO.getModify_date().equals("")) {
                    viewholder.tvCounterC.setText(AppUtils.getTimeAgo(activity, dataVO.getModify_date()));
                } else {
                    viewholder.tvCounterC.setVisibility(View.GONE);
                }
            } else {
                // Outside that mode the delete section and the time-ago text are always hidden.
                viewholder.rlPlayerControls.setVisibility(View.GONE);
                viewholder.tvCounterC.setVisibility(View.GONE);
            }


            viewholder.rlVolumeBar = (RelativeLayout) layout.findViewById(R.id.likesCommentSection);
            viewholder.tvLabelA = (TextView) layout.findViewById(R.id.commentsText);
            viewholder.tvLabelE = (TextView) layout.findViewById(R.id.LikesText);
            viewholder.layoutLinear = (LinearLayout) layout.findViewById(R.id.bottomLinearLayout);

            viewholder.rlItemA = (RelativeLayout) layout.findViewById(R.id.commentSection);
            viewholder.rlItemB = (RelativeLayout) layout.findViewById(R.id.likeSection);
            viewholder.imgPlayNext = (ImageView) layout.findViewById(R.id.btnBookmark);
            viewholder.imgPlayPrevious = (ImageView) layout.findViewById(R.id.btnLike);
            viewholder.rlItemC = (RelativeLayout) layout.findViewById(R.id.bookmarkSection);
            viewholder.rlItemD = (RelativeLayout) layout.findViewById(R.id.recommendSection);
            viewholder.rlShare = (RelativeLayout) layout.findViewById(R.id.newBottomBarLayout);
            viewholder.viewSeparatorTop = layout.findViewById(R.id.seperator);

            // All six tappable sections get the same pressed-state background before listeners are
            // attached.
            viewholder.rlItemA.setBackgroundResource(R.drawable.button_pressed);
            viewholder.rlItemD.setBackgroundResource(R.drawable.button_pressed);
            viewholder.rlItemB.setBackgroundResource(R.drawable.button_pressed);
            viewholder.rlItemC.setBackgroundResource(R.drawable.button_pressed);
            viewholder.rlVolumeBar.setBackgroundResource(R.drawable.button_pressed);
            viewholder.rlPlayerControls.setBackgroundResource(R.drawable.button_pressed);



            viewholder.tvLabelA.setTypeface(ListActivity.lightFont);
            viewholder.tvLabelE.setTypeface(ListActivity.lightFont);
            viewholder.tvCounterC.setTypeface(ListActivity.lightFont);
            viewholder.tvLabelC.setTypeface(ListActivity.lightFont);
            // Only the first row is padded down by the top bar height plus half of 5 dp, so it is
            // not covered by the bar. For example, a 120 px bar with 5 dp at 10 px gives 120 + 5 =
            // 125 px. The division is integer division.
            if (position == 0) {
                layout.setPadding(0, activity.screenHeight + (AppUtils.scaleByDensity(activity, 5) / 2), 0, 0);
            }

            // All content-specific filling happens in the content service, using the holder built
            // above and the stored sizes.
            activity.contentService.bindListItem(dataVO, thumbHelper, activity, viewholder, screenWidth, sizeLarge, sizeMedium, sizeSmall);


            // INVISIBLE rather than GONE keeps the counts bar's space, so rows line up whether or
            // not they have likes or comments.
            if (dataVO.getLikes() <= 0 && dataVO.getComments() <= 0) {
                viewholder.rlVolumeBar.setVisibility(View.INVISIBLE);
            } else {
                viewholder.rlVolumeBar.setVisibility(View.VISIBLE);
            }


            // Tapping the counts bar opens the comments screen for this record with request code
            // 20. The counts and position travel as strings, and the activity's userId is
            // refreshed from the session first.
            viewholder.rlVolumeBar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    Intent commentsDialogIntent = new Intent(activity, CommentsDialogThemeActivity.class);
                    activity.userId = DBManager.getInstance().getUserId(activity.userSessionId);
                    AppState.getInstance().lastTitle = dataVO.getCid();
                    AppState.getInstance().currentData = dataList.get(position);
                    commentsDialogIntent.putExtra("uid", activity.userId);
                    commentsDialogIntent.putExtra("cid", AppState.getInstance().lastTitle);
                    commentsDialogIntent.putExtra("channel_id", activity.channelId);
                    commentsDialogIntent.putExtra("likesCount", "" + dataVO.getLikes());
                    commentsDialogIntent.putExtra("commentsCount", "" + dataVO.getComments());
                    commentsDialogIntent.putExtra("listItemPosition", "" + position);
                    // When AppState.isPaused is set, the intent gets FLAG_ACTIVITY_MULTIPLE_TASK.
                    // Otherwise, if starting for a result throws, the screen is started without a
                    // result.
                    if (AppState.getInstance().isPaused) {
                        commentsDialogIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        activity.startActivityForResult(commentsDialogIntent, 20);
                    } else {
                        try {
                            activity.startActivityForResult(commentsDialogIntent, 20);
                        } catch (Exception e) {
                            activity.startActivity(commentsDialogIntent);
                        }
                    }
                }
            });

            // In bookmark mode every row shows the filled bookmark icon, whatever DBManager holds
            // for it.
            if (ListActivity.bookmarkMode == true || DBManager.getInstance().isBookmarked(dataList.get(position).getCid())) {
                viewholder.imgPlayNext.setImageResource(R.drawable.bookmark_filled_blue);
            } else {
                viewholder.imgPlayNext.setImageResource(R.drawable.list_bookmark);
            }
            // The like icon comes from DBManager's favourite flag for this cid, not from the
            // record's own field.
            if (DBManager.getInstance().isBookmarkFav(dataList.get(position).getCid())) {
                viewholder.imgPlayPrevious.setImageResource(R.drawable.like_filled_red);
            } else {
                viewholder.imgPlayPrevious.setImageResource(R.drawable.detail_likes);
            }


            // The comment section opens the same comments screen with the same extras and request
            // code as the counts bar, but it retries startActivityForResult on failure instead of
            // falling back.
            viewholder.rlItemA.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent commentsDialogIntent = new Intent(activity, CommentsDialogThemeActivity.class);
                    activity.userId = DBManager.getInstance().getUserId(activity.userSessionId);
                    AppState.getInstance().lastTitle = dataVO.getCid();
                    AppState.getInstance().currentData = dataList.get(position);
                    commentsDialogIntent.putExtra("uid", activity.userId);
                    commentsDialogIntent.putExtra("cid", AppState.getInstance().lastTitle);
                    commentsDialogIntent.putExtra("channel_id", activity.channelId);
                    commentsDialogIntent.putExtra("likesCount", "" + dataVO.getLikes());
                    commentsDialogIntent.putExtra("commentsCount", "" + dataVO.getComments());
                    commentsDialogIntent.putExtra("listItemPosition", "" + position);
                    if (AppState.getInstance().isPaused) {
                        AppUtils.logMessage("d", "onClick", "starting commentdialog activity for knowledgefeed" + activity.overlayShown);
                        activity.startActivityForResult(commentsDialogIntent, 20);
                    } else {
                        try {
                            activity.startActivityForResult(commentsDialogIntent, 20);

                        } catch (Exception e) {
                            activity.startActivityForResult(commentsDialogIntent, 20);
                        }
                    }
                }
            });


            // Recommending opens the user picker with this cid only when the record allows it.
            // Otherwise a short toast explains that it cannot be recommended.
            viewholder.rlItemD.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dataVO.isCan_recommend()) {
                        Intent recommendUserIntent = new Intent(activity, UserListActivity.class);
                        recommendUserIntent.putExtra("ContentId", dataList.get(position).getCid());
                        activity.startActivity(recommendUserIntent);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Like toggle, active only when the device is online; offline taps do nothing. The
            // current favourite state in DBManager decides the direction: 5 likes with the row
            // liked becomes 4 and sends 0, and 0 likes unliked becomes 1 and sends 1. The count is
            // clamped at zero. Afterwards, DBManager, the redraw, the server post and updateLikes
            // all receive the new value, in that order.
            viewholder.rlItemB.setOnClickListener(new View.OnClickListener() {

                // Holds the last count computed by this row's listener. It is reread from the
                // record on every tap, so its earlier value never matters.
                long likeCount;

                @Override
                public void onClick(View v) {
                    if (AppUtils.isOnline(activity.getApplicationContext())) {
                        int setTo = 1;
                        if (DBManager.getInstance().isBookmarkFav(dataList.get(position).getCid())) {
                            viewholder.imgPlayPrevious.setImageResource(R.drawable.detail_likes);
                            dataList.get(position).setFav(false);
                            setTo = 0;
                            likeCount = dataList.get(position).getLikes();
                            likeCount = likeCount - 1;
                            likeCount = likeCount < 0 ? 0 : likeCount;
                            dataList.get(position).setLikes(likeCount);
                        } else {
                            viewholder.imgPlayPrevious.setImageResource(R.drawable.like_filled_red);
                            dataList.get(position).setFav(true);
                            likeCount = dataList.get(position).getLikes();
                            likeCount = likeCount + 1;
                            likeCount = likeCount >= 0 ? likeCount : 0;
                            dataList.get(position).setLikes(likeCount);
                        }
                        // The long count is narrowed to int for storage. updateLikes below narrows
                        // it the same way and persists it again to the long JSON stores.
                        DBManager.getInstance().saveBookmarkLike(dataList.get(position).getCid(), setTo, (int) dataList.get(position).getLikes());
                        activity.listAdapter.notifyDataSetChanged();
                        AppUtils.postLikeStatus(activity, dataList.get(position).getCid(), activity.userId, activity.channelId, String.valueOf(setTo), "setLike");
                        activity.listAdapter.updateLikes(position, (int) likeCount);
                    }
                }
            });

            // Bookmark toggle, also only when online. The direction comes from DBManager's
            // bookmark flag. The icon, the record's flag and the local status are updated
            // immediately, then a setBookmark request with the new status is posted.
            viewholder.rlItemC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isOnline(activity.getApplicationContext())) {
                        if (DBManager.getInstance().isBookmarked(dataList.get(position).getCid())) {
                            viewholder.imgPlayNext.setImageResource(R.drawable.list_bookmark);
                            dataList.get(position).setBookMarked(false);
                            DBManager.getInstance().saveBookmark(dataList.get(position).getCid(), 0);
                            String requestStr = "";
                            try {

                                // Request shape: a type field plus a data object holding
                                // channel_id, uid, cid and bookmark_status as the string 0 or 1.
                                JSONObject request = new JSONObject();
                                request.put("type", "setBookmark");
                                JSONObject dataObj = new JSONObject();
                                dataObj.put("channel_id", activity.channelId);
                                dataObj.put("uid", activity.userId);
                                dataObj.put("cid", dataList.get(position).getCid());
                                dataObj.put("bookmark_status", "0");
                                request.put("data", dataObj);

                                requestStr = request.toString();

                                AppUtils.logMessage("d", "request json", "==" + requestStr);
                            } catch (Exception e) {
                            }

                            // If building the JSON failed, requestStr is still empty here and
                            // postDataAccess is called with it anyway.
                            AppUtils.postDataAccess(dataList.get(position), activity, requestStr, "Community.aspx", position);
                        } else {
                            viewholder.imgPlayNext.setImageResource(R.drawable.bookmark_filled_blue);
                            dataList.get(position).setBookMarked(true);
                            DBManager.getInstance().saveBookmark(dataList.get(position).getCid(), 1);

                            String requestStr = "";
                            try {

                                // Same request as the removal branch, except bookmark_status is 1.
                                JSONObject request = new JSONObject();
                                request.put("type", "setBookmark");
                                JSONObject dataObj = new JSONObject();
                                dataObj.put("channel_id", activity.channelId);
                                dataObj.put("uid", activity.userId);
                                dataObj.put("cid", dataList.get(position).getCid());
                                dataObj.put("bookmark_status", "1");
                                request.put("data", dataObj);

                                requestStr = request.toString();

                                AppUtils.logMessage("d", "request json", "==" + requestStr);
                            } catch (Exception e) {
                            }
                            AppUtils.postDataAccess(dataList.get(position), activity, requestStr, "Community.aspx", position);
                        }
                    }
                }
            });

            // The delete section acts only while isPlaying is set. It shows a confirmation dialog
            // whose delete button gets a listener holding this row's inbox id and position. Cancel
            // and close get listeners that only need the activity.
            viewholder.rlPlayerControls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppState.getInstance().isPlaying) {
                        String inboxId = dataList.get(position).getInbox_id();
                        try {
                            activity.messageDialog = new MessageDialog(activity);
                            activity.getWindowManager().getDefaultDisplay().getWidth();
                            activity.getWindowManager().getDefaultDisplay().getHeight();
                            activity.messageDialog.showDialog(activity.getResources().getString(R.string.delete),
                                    activity.getResources().getString(R.string.cancel),
                                    activity.getResources().getString(R.string.delete_confirmation),
                                    activity.getResources().getString(R.string.delete_content), false);
                            // Listeners are attached after showDialog, so they are assumed to act
                            // on buttons that showDialog has set up.
                            activity.messageDialog.primaryButton.setOnClickListener(new InboxDeleteClickListener(activity, activity, inboxId, position));
                            activity.messageDialog.secondaryButton.setOnClickListener(new InboxDeleteCancelClickListener(activity));
                            activity.messageDialog.closeSection.setOnClickListener(new InboxDeleteCloseClickListener(activity));
                        } catch (Exception e) {
                            AppUtils.logException(e, "showMessageForConfirmation", ListActivity.class.getSimpleName());
                        }
                    }
                }
            });

            // Tapping the row first hides the keyboard if search is open, then stores the cid, the
            // record and the list in AppState. If the filter or category panel is showing, the tap
            // only slides it away and does not open the content.
            layout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    if (activity.searchLayout.getVisibility() == View.VISIBLE) {
                        activity.hideKeyboard();
                    }
                    final String tempCid = dataList.get(position).getCid();
                    AppState.getInstance().lastTitle = tempCid;
                    AppState.getInstance().currentData = dataList.get(position);
                    AppState.getInstance().pendingData = dataList;
                    if (activity.filterList.getVisibility() == View.VISIBLE || activity.categoryList.getVisibility() == View.VISIBLE) {
                        if (activity.categoryList.getVisibility() == View.VISIBLE) {
                            activity.categoryList.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_to_top));
                            activity.categoryList.setVisibility(View.GONE);
                        }

                        if (activity.filterList.getVisibility() == View.VISIBLE) {
                            activity.filterList.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_to_top));
                            activity.filterList.setVisibility(View.GONE);
                        }
                    } else {
                        // Content opens only on this path, after the player preferences record the
                        // cid and position.
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                        AppUtils.savePlayerPrefs(activity, sharedPreferences, dataVO.getCid(), "", position, dataList);
                        AppUtils.openContent(dataVO, position, activity, true);
                    }

                    // In isPlaying mode the row is marked read and its unread label hidden even
                    // when the tap only closed a panel. The local notifyDataSetChanged redraws
                    // this adapter directly.
                    try {
                        if (AppState.getInstance().isPlaying) {
                            dataList.get(position).setRead(true);
                            viewholder.tvLabelG.setVisibility(View.GONE);
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        AppUtils.writeLog(9078, "Error in set isReadinbox setOnClickListener ListActivity:" + e.toString(), AppState.getInstance().getDeviceId(activity), activity, e);
                    }

                }
            });

            if (AppState.getInstance().isPlaying) {

                // In isPlaying mode the recommend-user area has two jobs. For notifications it
                // opens the comments screen with request code 10 and a comment count of 1. For
                // other records it shows who recommended the content.
                viewholder.rlRelatedA.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View view) {
                        if (dataVO.isNotification()) {
                            Intent commentsDialogIntent = new Intent(activity, CommentsDialogThemeActivity.class);
                            activity.userId = DBManager.getInstance().getUserId(activity.userSessionId);
                            AppState.getInstance().lastTitle = dataVO.getCid();
                            AppState.getInstance().currentData = dataList.get(position);
                            commentsDialogIntent.putExtra("uid", activity.userId);
                            commentsDialogIntent.putExtra("cid", AppState.getInstance().lastTitle);
                            commentsDialogIntent.putExtra("channel_id", activity.channelId);
                            commentsDialogIntent.putExtra("likesCount", "" + dataVO.getLikes());
                            commentsDialogIntent.putExtra("commentsCount", "1");
                            commentsDialogIntent.putExtra("listItemPosition", "" + position);
                            // NEW_TASK is added when the activity's overlay is not shown, and
                            // MULTIPLE_TASK when AppState is not loading. Both can apply at once.
                            if (!activity.overlayShown) {
                                commentsDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            }
                            if (!AppState.getInstance().isLoading) {
                                commentsDialogIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            }
                           try {
                               activity.startActivityForResult(commentsDialogIntent, 10);
                           } catch (Exception e) {
                                activity.startActivity(commentsDialogIntent);
                           }

                        } else {
                            // The activity's shared recommendedUsers list is refilled from this
                            // record before the dialog is built, replacing whatever the previous
                            // tap left there.
                            activity.recommendedUsers.clear();
                            for (int i = 0; i < dataVO.getRecommendedBYList().size(); i++) {

                                activity.recommendedUsers.add(dataVO.getRecommendedBYList().get(i));
                            }

                            dataList.get(position).getCid();
                            // Shows the list of users who recommended this content
                            try {
                                Dialog dialog = new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.reshared_author_list_dialog);
                                ListView userListView = (ListView) dialog.findViewById(R.id.rald_listview);
                                RelativeLayout closeSection = (RelativeLayout) dialog.findViewById(R.id.rald_close_section_lay);
                                RelativeLayout topBar = (RelativeLayout) dialog.findViewById(R.id.rald_topbar_Layout);
                                TextView titleView = (TextView) dialog.findViewById(org.xwalk.core.R.id.title);
                                titleView.setText(activity.getResources().getString(R.string.Title_Recommended_by));
                                titleView.setTypeface(ListActivity.lightFont);
                                Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                                int displayWidth = defaultDisplay.getWidth();
                                int displayHeight = defaultDisplay.getHeight();
                                WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
                                windowParams.copyFrom(dialog.getWindow().getAttributes());
                                // The dialog is sized from the display: 93% of the width and 65%
                                // of the height. On 1080x1920 that gives 1004 by 1248 px. Any
                                // failure while building it is swallowed and no dialog appears.
                                windowParams.width = (int) (displayWidth - displayWidth * 0.07);
                                windowParams.height = (int) (displayHeight - displayHeight * 0.35);
                                dialog.getWindow().setAttributes(windowParams);
                                // The top bar height and close button width both use 8% of the
                                // display height, making the close area square. That is 153 px on
                                // a 1920 px screen.
                                topBar.getLayoutParams().height = (int) (0.08 * displayHeight);
                                closeSection.getLayoutParams().width = (int) (0.08 * displayHeight);
                                // The list adapter is an inner class of the activity, so it needs
                                // the activity instance as its outer object.
                                userListView.setAdapter(activity.new RecommendedByAdapter());
                                closeSection.setBackgroundResource(R.drawable.button_pressed);
                                closeSection.setOnClickListener(new RecommendedByCloseClickListener(activity, dialog));
                                dialog.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                });

                // In isPlaying mode the modify-date view stays hidden. INVISIBLE keeps its space
                // when the minutes-ago label is visible; otherwise it collapses completely.
                if (viewholder.tvLabelB.getVisibility() == View.VISIBLE)
                    viewholder.tvLabelC.setVisibility(View.INVISIBLE);
                else {
                    viewholder.tvLabelC.setVisibility(View.GONE);
                }
            } else {
                // Outside that mode, text and notification rows never show the date. Other types
                // show time-ago text, and hide the view only when the date is empty and the
                // minutes-ago label is also hidden.
                if (contentType == AppUtils.ContentType.TEXT || contentType == AppUtils.ContentType.NOTIFICATION) {
                    viewholder.tvLabelC.setVisibility(View.GONE);
                } else {
                    if (!dataVO.getModify_date().equals("")) {
                        viewholder.tvLabelC.setText(AppUtils.getTimeAgo(activity, dataVO.getModify_date()));
                    } else if (!(viewholder.tvLabelB.getVisibility() == View.VISIBLE)) {
                        viewholder.tvLabelC.setVisibility(View.GONE);
                    }
                }
            }
            return layout;
        } catch (Exception e) {
            // Fall back to a hidden placeholder row; the first row keeps the top bar spacing
            try{
                // Inflating with a parent but without attaching gives the view layout params from
                // that parent, which is why getLayoutParams can be changed directly here.
                layout = inflater.inflate(R.layout.listlayout_webarticle_new, parent, false);
                layout.getLayoutParams().width = 1;
                // The first placeholder keeps the top bar height plus 5 dp and stays INVISIBLE, so
                // the rows below still start under the bar. Later placeholders shrink to 1 dp and
                // are GONE.
                if (position == 0) {
                    layout.getLayoutParams().height = activity.screenHeight+(AppUtils.scaleByDensity(activity, 5));
                    layout.setVisibility(View.INVISIBLE);
                } else {
                    layout.getLayoutParams().height = AppUtils.scaleByDensity(activity, 1);
                    layout.setVisibility(View.GONE);
                }
            }catch(Exception e1){

            }
            // Every failed bind is logged locally and also written with log code 9078, tagged with
            // the device id.
            AppUtils.logException(e, "", "");
            AppUtils.writeLog(9078, "Error in setOnClickListener ListActivity:" + e.toString(), AppState.getInstance().getDeviceId(activity), activity, e);
        }
        // Returns the placeholder. If the placeholder inflation also failed, it returns whatever
        // view was last assigned to layout, which may be the recycled view passed in.
        return layout;
    }
}
