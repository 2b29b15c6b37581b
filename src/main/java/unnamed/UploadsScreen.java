/*
 * Shows uploads in three tabs (in progress, sent and failed), each with its own ListView and
 * UploadListAdapter, and lets the user open options for an entry, start or pause it, resend it
 * through UgcUploadTask, or delete it. refreshLists reloads the three item lists from DBManager in
 * place, and each adapter reads one of them by tab number; onClick keeps the same numbers, 0, 1
 * and 2, in currentTab. Row clicks open DownloadOptionsDialog with a screen-type string, and
 * deleteUpload and handleItemAction branch on those same strings. Stopping or pausing is sent as
 * "stop" or "paused" to the observers set up for one cid.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadsScreen extends Observable implements View.OnClickListener {

	/**
	 * Number of the visible tab: 0 in progress, 1 sent, 2 failed, matching each adapter's tabType.
	 */
	public int currentTab = 0;
	public UploadListAdapter inProgressAdapter;
	public UploadListAdapter sentAdapter;
	public UploadListAdapter failedAdapter;
	public String[] tabNames;
	/**
	 * These lists are filled in place and never replaced, because each adapter holds a reference
	 * to one of them.
	 */
	public ArrayList<UploadedVO> inProgressItems = new ArrayList<UploadedVO>();
	public ArrayList<UploadedVO> sentItems = new ArrayList<UploadedVO>();
	public ArrayList<UploadedVO> failedItems = new ArrayList<UploadedVO>();
	public Boolean isBusy = false;
	public Typeface titleTypeface;
	public Typeface itemTypeface;
	public View emptyView;
	public TextView emptyText;
	public Button inProgressButton;
	public Button sentButton;
	public Button failedButton;
	public ListView inProgressList;
	public ListView sentList;
	public ListView failedList;
	public Activity activity;

	public UploadsScreen(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Reloads the three upload lists from the database and refreshes their adapters.
	 */
	public final void refreshLists() {
		// All three adapters must be set before this runs, since each is notified at the end. Sent
		// and failed entries come from the same sent-draft query, told apart by its argument.
		ArrayList<UploadedVO> currentArrInProgress = DBManager.getInstance().getAllFileUploads();
		ArrayList<UploadedVO> currentArrSentSuccess = DBManager.getInstance().getSentDrafts(
				"sent");
		ArrayList<UploadedVO> currentArrSentFailed = DBManager.getInstance().getSentDrafts(
				"sent_but_failed");
		// Clearing and refilling keeps the same ArrayList objects, so the adapters that alias them
		// see the new rows after notifyDataSetChanged.
		inProgressItems.clear();
		sentItems.clear();
		failedItems.clear();
		for (int i = 0; i < currentArrInProgress.size(); i++) {
			inProgressItems.add(currentArrInProgress.get(i));
		}
		for (int i = 0; i < currentArrSentSuccess.size(); i++) {
			sentItems.add(currentArrSentSuccess.get(i));
		}
		for (int i = 0; i < currentArrSentFailed.size(); i++) {
			failedItems.add(currentArrSentFailed.get(i));
		}
		inProgressAdapter.notifyDataSetChanged();
		sentAdapter.notifyDataSetChanged();
		failedAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.finish();
			break;
		// Each tab button shows its list, hides the other two and stores the tab number that
		// getCount compares against.
		case R.id.inprogress:
			inProgressList.setVisibility(View.VISIBLE);
			sentList.setVisibility(View.GONE);
			failedList.setVisibility(View.GONE);
			currentTab = 0;
			break;
		case R.id.sent:
			sentList.setVisibility(View.VISIBLE);
			inProgressList.setVisibility(View.GONE);
			failedList.setVisibility(View.GONE);
			currentTab = 1;
			break;
		case R.id.failed:
			failedList.setVisibility(View.VISIBLE);
			inProgressList.setVisibility(View.GONE);
			sentList.setVisibility(View.GONE);
			currentTab = 2;
			break;

		}
	}

	public final class UploadListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		private ArrayList<UploadedVO> items;
		private int tabType = 0;

		public UploadListAdapter(Context context, int tabType) {
			inflater = LayoutInflater.from(context);
			this.tabType = tabType;
			// items aliases one of the screen's lists rather than copying it; a tabType other than
			// 0, 1 or 2 leaves items null.
			switch (tabType) {
			case 0:
				items = inProgressItems;
				break;
			case 1:
				items = sentItems;
				break;
			case 2:
				items = failedItems;
				break;

			}
		}

		@Override
		public final int getCount() {
			// emptyText is shared by all three adapters, so only the adapter of the visible tab
			// decides whether it shows.
			if (tabType == currentTab) {
				if (items.size() == 0) {
					emptyText.setVisibility(View.VISIBLE);
				} else {
					emptyText.setVisibility(View.GONE);
				}
			}
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			final UploadedVO vo = (UploadedVO) getItem(position);
			final int percentDownload = vo.getPercentage();
			convertView = inflater.inflate(R.layout.videodownloadinflator, parent, false);
			TextView title = (TextView) convertView.findViewById(org.xwalk.core.R.id.title);

			convertView.findViewById(R.id.imageicon);
			convertView.findViewById(R.id.downloadicon);

			TextView progresspercent = (TextView) convertView.findViewById(R.id.txtProgressPercentage);

			ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			progress.setMax(100);
			progress.setProgress(percentDownload);
			try {

				JSONObject oJsonObject = new JSONObject(vo.getJsonObject());

				title.setText(oJsonObject.getJSONObject("data").getString("title"));
			} catch (JSONException e) {
				AppUtils.logException(e, "", "");
			}
			title.setTypeface(itemTypeface);
			// running means the session manager is transferring this cid now; queued means the cid
			// waits in pendingEntries.
			boolean running = AppState.getInstance().sessionManager.activeEntries
					.containsKey(vo.getCid());
			boolean queued = AppState.getInstance().sessionManager.pendingEntries.containsKey(vo
					.getCid());

			if (!vo.getType().equalsIgnoreCase("video")) {
				vo.getType().equalsIgnoreCase("audio");
			}
			if (percentDownload != -1) {
				float flo, total;
				File f = new File(vo.getFilePath());
				// Sizes are bytes over 1,000,000: 500,000 saved bytes gives 0.5, and a
				// 2,000,000-byte file gives 2.0, shown as saved size over file size.
				flo = ((float) vo.getBytes()) / (float) 1000000;
				total = ((float) f.length()) / (float) 1000000;
				// keep at most two decimals; shorter values such as "0.0" stay whole
				String display = AppUtils.twoDecimals(flo);
				// Digits are cut off, not rounded: 2,345,678 bytes is 2.345678 and shows as
				// "2.34".
				String displaytotal = AppUtils.twoDecimals(total);
				progresspercent.setText(display + "MB/" + displaytotal + "MB");
			}
			// When idle, the secondary bar holds the percentage and the primary bar trails it by
			// one (40 gives 39 over 40); the primary bar is 0 for an entry flagged as uploading
			// but not queued, and queued entries also get the queued label. While running, the
			// primary bar alone shows the percentage.
			if (!running) {
				if (!vo.isUploading()) {
					progress.setProgress(percentDownload - 1);
				} else if (!queued) {
					progress.setProgress(0);
				} else {
					progress.setProgress(percentDownload - 1);
					progresspercent.setText(progresspercent.getText() + " "
							+ activity.getResources().getString(R.string.queued));
				}
				progress.setSecondaryProgress(percentDownload);
				// An idle finished entry is set back to 100, so its bar reads full instead of 99
				// over 100.
				if (percentDownload == 100) {
					progress.setProgress(percentDownload);
				}
			} else {
				progress.setProgress(percentDownload);
				progress.setSecondaryProgress(0);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// The tab number picks the screen-type string handed to DownloadOptionsDialog:
					// uploading, sent or sent_but_failed, the same strings that deleteUpload and
					// handleItemAction compare against.
					switch (tabType) {
					case 0:
						Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
						dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
								0xFF000000);
						// Window features must be requested before setContentView.
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						DownloadOptionsDialog downloadOptions = new DownloadOptionsDialog(activity,
								UploadsScreen.this, dialog, null, vo, "uploading");
						downloadOptions.buildView();
						dialog.setContentView(downloadOptions.contentView);
						dialog.show();
						break;

					case 1:
						dialog = new Dialog(activity, android.R.style.Theme_Dialog);
						dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
								0xFF000000);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						downloadOptions = new DownloadOptionsDialog(activity, UploadsScreen.this, dialog,
								null, vo, "sent");
						downloadOptions.buildView();
						dialog.setContentView(downloadOptions.contentView);
						dialog.show();
						break;

					case 2:
						dialog = new Dialog(activity, android.R.style.Theme_Dialog);
						dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
								0xFF000000);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						downloadOptions = new DownloadOptionsDialog(activity, UploadsScreen.this, dialog,
								null, vo, "sent_but_failed");
						downloadOptions.buildView();
						dialog.setContentView(downloadOptions.contentView);
						dialog.show();
						break;
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Removes the entry from the database and from its list, then reloads the lists.
	 */
	void deleteUpload(UploadedVO upload, String screenType) {
		// Matching ignores case. Sent, draft and failed entries live in sent_draft_table; a draft
		// is deleted there but removed from no in-memory list, and the final refreshLists reloads
		// every list anyway.
		try {
			if (screenType.equalsIgnoreCase("sent")
					|| screenType.equalsIgnoreCase("draft")
					|| screenType.equalsIgnoreCase("sent_but_failed")) {
				DBManager.getInstance().deleteByColumn(upload.getCid(), "sent_draft_table",
						"_cid");
				if (screenType.equalsIgnoreCase("sent")) {
					sentItems.remove(upload);
				} else if (screenType.equalsIgnoreCase("sent_but_failed")) {
					failedItems.remove(upload);
				}
			} else if (screenType.equalsIgnoreCase("uploading")) {
				// An in-progress entry is deleted together with its video from
				// file_uploading_table; the lists are reloaded, then the observers for its cid,
				// with all others dropped first, are told to stop.
				DBManager.getInstance().deleteRecordAndVideo(upload.getCid(),
						"file_uploading_table", "_cid");
				inProgressItems.remove(upload);
				refreshLists();

				String cid = upload.getCid();
				deleteObservers();
				AppUtils.addObserverForCid(this, cid);
				setChanged();
				if (hasChanged()) {
					notifyObservers("stop");
				}

			}
			// Runs for every screen type, including one that matches no branch and deletes
			// nothing.
			refreshLists();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public final void handleItemAction(final UploadedVO oUploadedVO, final String strScreenType) {
		// Sent entries open RecommendActivity with the content cid (getContentcid, not getCid);
		// drafts do nothing; failed entries start a new UgcUploadTask; strings other than these
		// and uploading do nothing.
		if (strScreenType.equalsIgnoreCase("sent")) {
			Intent i = new Intent(activity, RecommendActivity.class);
			i.putExtra("cid", oUploadedVO.getContentcid());

			activity.startActivity(i);
		} else if (!strScreenType.equalsIgnoreCase("draft")) {

			if (strScreenType.equalsIgnoreCase("sent_but_failed")) {
				new UgcUploadTask(activity, oUploadedVO).execute();

			} else {
				if (strScreenType.equalsIgnoreCase("uploading")) {
					// An upload the session manager is running now is paused by sending "paused"
					// to the observers for its cid.
					if (AppState.getInstance().sessionManager.activeEntries.containsKey(oUploadedVO
							.getCid())) {
						String cid = oUploadedVO.getCid();
						this.deleteObservers();
						AppUtils.addObserverForCid(this, cid);
						setChanged();
						if (this.hasChanged()) {
							this.notifyObservers("paused");
						}

					} else {
						// if file is uploading
						if (oUploadedVO.isUploading()) {
							// An entry flagged as uploading but not running is only unflagged. The
							// stored record is reloaded by cid and changed, so the oUploadedVO
							// passed in keeps its old flag.
							UploadedVO vo = DBManager.getInstance().getFileUpload(
									oUploadedVO.getCid());
							vo.setUploading(false);
							DBManager.getInstance().saveFileUploading(vo);
							refreshLists();
						}// if file not start uploading and click on uploading it
							// show as uploading
						else {
							// An unflagged entry is flagged, saved and redrawn before the transfer
							// starts, so the list shows it as uploading at once; startUpload gets
							// the cid, the saved percentage and the record.
							UploadedVO vo = DBManager.getInstance().getFileUpload(
									oUploadedVO.getCid());
							vo.setUploading(true);
							DBManager.getInstance().saveFileUploading(vo);
							refreshLists();
							UploadManager uploadManager = new UploadManager(activity);
							DBManager.getInstance().isSecuritySettingOn(
									AppState.getInstance().getDeviceId(activity));
							uploadManager
									.startUpload(oUploadedVO.getCid(), oUploadedVO.getPercentage(),
											"https://api.mediaportal.example/interface/v3/interface/MultipartUpload.aspx",
											oUploadedVO);
						}
					}
				}
			}
		}

	}

}
