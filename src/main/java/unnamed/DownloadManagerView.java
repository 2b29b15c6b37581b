/*
 * Backs a screen that lists the content items recorded in the download table. LoadMyDownloadsTask
 * reads content ids from DBManager on a background thread into loadedDownloads. On the UI thread,
 * syncDownloadList copies them into downloads, and refreshView binds or notifies the
 * DownloadListAdapter, which draws each row's progress and state from DBManager. Row taps go to
 * openDownload, which shows an options dialog built with this manager; removeDownload and
 * pauseDownload delete files and records, notify observers and pause the FileDownloader task.
 * loadCount counts finished loads and keeps the empty message hidden until at least two loads have
 * found nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.vo.DataVO;
import com.liulishuo.filedownloader.FileDownloader;
import com.cysaro.mondelez.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Observable;

import pl.droidsonroids.gif.GifImageView;

public final class DownloadManagerView extends Observable implements View.OnClickListener, FileDownloadListener {
    public Context context;
    public Typeface titleFont;
    public Typeface typeFont;
    public Typeface regularFont;
    public Typeface boldFont;
    public Activity activity;
    /**
     * Number of completed loads, raised by onPostExecute and by refreshView(true); the empty
     * message needs it to reach 2, so a first empty load keeps showing the loading gif.
     */
    private int loadCount = 0;
    public View view;
    public GifImageView loadingGif;
    public ImageView icon;
    public ListView listView;
    /**
     * Rows shown by DownloadListAdapter and read by position in getView; its contents are replaced
     * by syncDownloadList and shrunk by removeDownload.
     */
    public LinkedList<DataVO> downloads = new LinkedList<DataVO>();
    /**
     * Staging list that loadDownloads fills, possibly off the UI thread, so the list the adapter
     * reads is not touched until syncDownloadList copies it over.
     */
    private LinkedList<DataVO> loadedDownloads = new LinkedList<DataVO>();
    public TextView emptyText;
    public LoadMyDownloadsTask loadTask = null;
    /**
     * Preferences handed to AppUtils.savePlayerPrefs when openDownload launches the player.
     */
    private SharedPreferences cidInfo;
    SharedPreferences cellularPrefs;
    SharedPreferences cellularPrefsAlt;
    // set once the download list has finished loading
    public static boolean loaded = false;

    /**
     * Runs loadDownloads in the background; onPreExecute shows the loading gif, and onPostExecute
     * publishes the staged items and chooses between the list, the loading gif and the empty
     * message.
     */
    public final class LoadMyDownloadsTask extends AsyncTask {
        public LoadMyDownloadsTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadInBackground();
        }

        @Override
        protected final void onPostExecute(Object objResult) {
            // loadInBackground only ever returns a String, so this cast holds.
            super.onPostExecute((String) objResult);
            try {
                // Copying into downloads here rather than in doInBackground keeps every change to
                // the adapter's list on the UI thread, which ListView requires.
                syncDownloadList();
                refreshView(false);
                if (downloads.size() > 0) {
                    loadingGif.setVisibility(View.GONE);
                    emptyText.setVisibility(View.GONE);
                }
                // Example: a first load that finds nothing makes loadCount 1 and the gif stays; a
                // second empty load makes it 2 and swaps the gif for the empty message.
                loadCount++;
                if (downloads.size() == 0 && loadCount >= 2) {
                    loadingGif.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                loaded = true;
            } catch (Exception ex) {
                AppUtils.logException(ex, "LoadMyDownloadsTask", "DownloadManagerView");
                loaded = true;
            }
        }

        @Override
        protected final void onPreExecute() {
            try {
                // 0 is View.VISIBLE.
                loadingGif.setVisibility(0);
            } catch (Exception ex) {
                AppUtils.logException(ex, "LoadMyDownloadsTask", "DownloadManagerView");
            }
        }

        /**
         * Any exception from loadDownloads is logged and swallowed, leaving loadedDownloads with
         * whatever was added before it; the returned empty string is ignored by onPostExecute.
         */
        private String loadInBackground() {
            try {
                loadDownloads();
            } catch (Exception ex) {
                AppUtils.logException(ex, "LoadMyDownloadsTask", "DownloadManagerView");
            }
            return "";
        }
    }

    /**
     * Adapter over the outer downloads list that uses the outer class's fonts and views; each row
     * is inflated anew and a tap on it opens the options dialog.
     */
    public final class DownloadListAdapter extends BaseAdapter {
        /**
         * Scratch value overwritten for each row in getView with DBManager.isVideoDownloaded for
         * that row's cid, so it only holds the last drawn row's answer.
         */
        boolean cellularEnabled;
        private Context context;
        LayoutInflater inflater;

        public DownloadListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public final int getCount() {
            try {
                // getCount doubles as the empty-state check: when the list is empty after at least
                // two loads it shows emptyText (0 is VISIBLE) and hides the gif (8 is GONE).
                if (downloads.size() == 0 && loadCount >= 2) {
                    emptyText.setVisibility(0);
                    loadingGif.setVisibility(8);
                }
            } catch (Exception ex) {
                AppUtils.logException(ex, "ListAdapter", "DownloadManagerView");
            }
            return downloads.size();
        }

        @Override
        public final Object getItem(int position) {
            return downloads.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Item ids are plain positions, so they shift when rows are removed.
            return position;
        }

        /**
         * Builds one row from the DataVO at position: progress from DBManager, title and info
         * decoded through AppUtils.decodeUnicodeEscapes, a type label, a time-ago text, and strip
         * and section colors chosen by download state.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup view) {
            try {
                final DataVO vo = downloads.get(position);
                // Stored download percentage for the cid; -1 leaves the percentage text at its
                // layout default.
                int percentDownload = DBManager.getInstance().getDownloadPercentage(vo.getCid());
                // A fresh row is inflated on every call and convertView is not reused, so no state
                // or listener from an earlier row carries over.
                convertView = inflater.inflate(R.layout.videodownloadinflator, view, false);

                TextView titleTextView = (TextView) convertView.findViewById(org.xwalk.core.R.id.title);
                TextView hoursAgoTextView = (TextView) convertView.findViewById(R.id.hoursAgo);
                TextView typeTextView = (TextView) convertView.findViewById(R.id.type);
                TextView detailTextView = (TextView) convertView.findViewById(R.id.detail);
                TextView txtProgressPercentage = (TextView) convertView.findViewById(R.id.txtProgressPercentage);
                ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                View verticalColorStrip = convertView.findViewById(R.id.verticalColorStrip);
                RelativeLayout progressPercentSection = (RelativeLayout) convertView.findViewById(R.id.progressPercentSection);

                progress.setMax(100);
                progress.setProgress(percentDownload);
                titleTextView.setText(AppUtils.decodeUnicodeEscapes(vo.getTitle()));

                // valueOf throws for a type string with no matching constant; the outer catch then
                // logs it and the row is returned with only progress and title set. A constant
                // without a case below leaves value empty, so the label reads just " : ".
                AppUtils.ContentType type = AppUtils.ContentType.valueOf(vo.getType().toUpperCase(Locale.ROOT));
                String value = "";
                switch (type) {
                    case S:
                        value = context.getResources().getString(R.string.survey);
                        break;
                    case Q:
                        value = context.getResources().getString(R.string.quiz);
                        break;
                    case AUDIO:
                        value = context.getResources().getString(R.string.audio);
                        break;
                    case V:
                        value = context.getResources().getString(R.string.video);
                        break;

                    case IG:
                        value = context.getResources().getString(R.string.image_gallery);
                        break;

                    case P:
                        value = context.getResources().getString(R.string.presentation);
                        break;
                    case PDF:
                        value = context.getResources().getString(R.string.pdf);
                        break;
                    case N:
                        value = context.getResources().getString(R.string.newsletter);
                        break;
                    case ARTICLE:
                        value = context.getResources().getString(R.string.article);
                        break;
                    case EMBED:
                        value = context.getResources().getString(R.string.embed);
                        break;
                    case FORM:
                        value = context.getResources().getString(R.string.form);
                        break;

                }
                typeTextView.setText(value + " : ");

                hoursAgoTextView.setText(AppUtils.getTimeAgo(context, vo.getContent_downloaddate()));
                // Info is shown only when it is not null, empty, "NA" or "null" (the last two in
                // any letter case); otherwise the layout's default detail text stays.
                if(vo.getInfo()!=null && !vo.getInfo().equals("") && !vo.getInfo().equalsIgnoreCase("NA") && !vo.getInfo().equalsIgnoreCase("null")) {
                    detailTextView.setText(AppUtils.decodeUnicodeEscapes(vo.getInfo()));
                }

                titleTextView.setTypeface(titleFont);
                txtProgressPercentage.setTypeface(regularFont);
                typeTextView.setTypeface(typeFont);
                hoursAgoTextView.setTypeface(regularFont);
                detailTextView.setTypeface(regularFont);

                String cid = vo.getCid();
                cellularEnabled = DBManager.getInstance().isVideoDownloaded(cid);

                boolean queued = DownloadQueueChecker.isQueued(vo.getCid());
                // State choice, traced: at 100 the text reads 100%, both progress values are
                // cleared, the strip gets a fixed color and the percent section is hidden, and the
                // branch below changes nothing more. At 40 with isVideoDownloaded true the text
                // reads 40%, progress shows 40 and the strip takes R.color.survey_verticle_strip.
                if (percentDownload != -1) {
                    txtProgressPercentage.setText(percentDownload + "%");

                    if (percentDownload == 100) {
                        progress.setProgress(0);
                        verticalColorStrip.setBackgroundColor(Color.parseColor("#0099dd"));
                        progress.setSecondaryProgress(0);

                        progressPercentSection.setVisibility(View.GONE);
                    }
                }

                if (cellularEnabled || percentDownload == 100) {
                    if (percentDownload != 100) {
                        progress.setProgress(percentDownload);

                        progress.setSecondaryProgress(0);
                        verticalColorStrip.setBackgroundColor(context.getResources().getColor(R.color.survey_verticle_strip));
                        progressPercentSection.setBackgroundColor(Color.parseColor("#fff7d2"));
                    }
                } else {
                    // When isVideoDownloaded is false and the percentage is not 100, primary
                    // progress is zeroed and the stored percentage moves to secondary progress; a
                    // queued cid also gets the queued text in place of the percentage.
                    if (!queued) {
                        progress.setProgress(0);
                        verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
                        progressPercentSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
                    } else {
                        if (!queued) {
                            progress.setProgress(0);
                            verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
                            progressPercentSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
                        } else {
                            progress.setProgress(0);
                            verticalColorStrip.setBackgroundColor(Color.parseColor("#df273b"));
                            progressPercentSection.setBackgroundColor(Color.parseColor("#ffe8eb"));
                            txtProgressPercentage.setText(context.getResources().getString(R.string.queued));
                        }
                    }
                    progress.setSecondaryProgress(percentDownload);
                }

                // Both the percent section and the whole row open the options dialog, never the
                // player directly.
                progressPercentSection.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        openDownload(vo, false);
                    }
                });

                convertView.setBackgroundResource(R.drawable.button_pressed);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        openDownload(vo, false);
                    }
                });

            } catch (Exception ex) {
                // On failure the row is returned as far as it got; if the failure came before
                // inflation, this is the convertView passed in, which may be null.
                AppUtils.logException(ex, "ListAdapter", "DownloadManagerView");
            }

            return convertView;
        }
    }

    /**
     * Leaves both cellular preference fields null.
     */
    public DownloadManagerView(Activity downloadManager,
                               SharedPreferences cidInfoPref) {
        activity = downloadManager;
        context = downloadManager;
        cidInfo = cidInfoPref;
    }

    /**
     * Stores the same preferences object in both cellular fields.
     */
    public DownloadManagerView(Activity downloadManager,
                               SharedPreferences cidInfoPref,
                               SharedPreferences downloadOnCellularInfoPref) {
        activity = downloadManager;
        context = downloadManager;
        cidInfo = cidInfoPref;
        cellularPrefs = downloadOnCellularInfoPref;
        cellularPrefsAlt = downloadOnCellularInfoPref;
    }

    /**
     * With reload true the database is read synchronously on the calling thread and loadCount
     * counts it as a load; either way the adapter is created on first use and only notified
     * afterwards. listView must be assigned before the first call.
     */
    public final void refreshView(boolean reload) {

        try {
            if (reload) {
                loadDownloads();
                syncDownloadList();
                loadCount++;
            }
            if (listView.getAdapter() == null) {
                listView.setAdapter(new DownloadListAdapter(context));
            } else {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, "notifyAdapter", "DownloadManagerView");
            if (listView.getAdapter() != null) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds loadedDownloads in the order getVideoCids gives; a cid is kept only when it has a
     * row in both the "data" table (_cid) and "video_downloading_table" (_videocid). getData runs
     * before those checks, for every cid.
     */
    private void loadDownloads() {
        ArrayList<String> videoList = DBManager.getInstance().getVideoCids();

        loadedDownloads.clear();
        for (int j = 0; j < videoList.size(); j++) {
            String cid = videoList.get(j);

            DataVO vo = DBManager.getInstance().getData(cid);
            if (DBManager.getInstance().recordExists(cid, "data", "_cid")) {
                if (DBManager.getInstance().recordExists(cid, "video_downloading_table", "_videocid")) {

                    loadedDownloads.add(vo);
                }
            }
        }
    }

    /**
     * Replaces the contents of downloads with the staged items in the same order; the list object
     * itself is kept.
     */
    private void syncDownloadList() {
        downloads.clear();
        for (int i = 0; i < loadedDownloads.size(); i++) {
            downloads.add(loadedDownloads.get(i));
        }
    }

    /**
     * Drops every observer, registers the one AppUtils.addObserverForCid supplies for this cid and
     * sends it "paused"; hasChanged is always true right after setChanged, so the notice always
     * goes out. The FileDownloader task is paused only when the stored task id is not 0.
     */
    final void pauseDownload(String cid) {
        deleteObservers();
        AppUtils.addObserverForCid(this, cid);

        setChanged();
        if (hasChanged()) {
            notifyObservers("paused");
        }
        int downloadTaskId = DBManager.getInstance().getDownloadTaskId(cid);
        if (downloadTaskId != 0) {
            FileDownloader.getImpl().pause(downloadTaskId);
        }
    }

    /**
     * Writes the current stored percentage back with the flag "true", then reloads and redraws the
     * list synchronously through refreshView(true).
     */
    final void resumeDownload(DataVO dataVO) {
        int this_percentage = DBManager.getInstance()
                .getDownloadPercentage(dataVO.getCid());
        DBManager.getInstance().updateVideoDownloadProgress(dataVO.getCid(),
                String.valueOf(this_percentage), "true");
        refreshView(true);
    }

    /**
     * With launchPlayer false this shows the options dialog for the item; with true it records the
     * item in AppState, saves player preferences for its cid and opens it through
     * AppUtils.openContent. Exceptions from either path are logged.
     */
    public final void openDownload(final DataVO dataVO, boolean launchPlayer) {
        try {
            if (!launchPlayer) {
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        0xFF000000);
                // requestWindowFeature must run before setContentView, which Android enforces by
                // throwing otherwise.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                DownloadOptionsDialog options = new DownloadOptionsDialog(activity, this, dialog, dataVO, null, null);
                // buildView must run before its contentView is read for the dialog below.
                options.buildView();
                dialog.setContentView(options.contentView);
                dialog.show();
            } else {
                AppState session = AppState.getInstance();
                session.lastTitle = dataVO.getCid();
                session.currentData = dataVO;
                AppState.getInstance().isAutoPlay = true;
                AppUtils.savePlayerPrefs(context, cidInfo, dataVO.getCid(),
                        "", -1, null);
                AppUtils.openContent(dataVO, 0, context, false);
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, "openContent", "DownloadManagerView");
        }
    }

    /**
     * Deletes the database record and video for the cid, removes its files under "dhq" in both
     * external storage and the app's files directory (onlyVideo is passed through), drops the item
     * from downloads by equals, then pauses it, which also sends "paused" to the cid's observer.
     * An exception at any step is logged and skips the steps after it.
     */
    public final void removeDownload(DataVO dataVO, boolean onlyVideo) {
        try {
            String cid = dataVO.getCid();
            DBManager.getInstance().deleteRecordAndVideo(cid, "video_downloading_table", "_videocid");

            AppUtils.deleteFilesByCid(new File(AppConfig.externalStoragePath + "/dhq"),
                    onlyVideo, dataVO.getCid());
            AppUtils.deleteFilesByCid(new File(activity.getFilesDir(),
                            "/dhq"),
                    onlyVideo, dataVO.getCid());
            downloads.remove(dataVO);
            pauseDownload(cid);

        } catch (Exception ex) {
            AppUtils.logException(ex, "stopDownloadWithoutUIChange", "DownloadManagerView");
        }
    }

    public final static void reportError(Exception ex, String method) {
        AppUtils.logException(ex, method, "DownloadManagerView");
    }

    @Override
    public final void onClick(View view) {
        // Only the back section is handled; it closes the activity.
        switch (view.getId()) {
            case R.id.back_section:
                activity.finish();
                break;
        }
    }

    /**
     * These download callbacks do nothing; rows read progress from DBManager whenever they are
     * drawn.
     */
    @Override
    public final void onFileDownloadStarted() {
    }

    @Override
    public final void onFileDownloadComplete(Integer status, Context ctx, String cid) {
    }

    @Override
    public final void onFileDownloadCancel() {
    }
}
