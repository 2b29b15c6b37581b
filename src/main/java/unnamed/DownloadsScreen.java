/*
 * Lists the downloads that are not yet finished, one row per content id, and lets the user pause
 * or cancel them. loadPendingCids fills pendingCids from the upload records in DBManager, and
 * DownloadListAdapter reads a fresh record for each cid to draw its title, size and progress.
 * Pause and cancel go out as "paused" and "stop" through the Observable base, to the observers set
 * up by AppUtils.addObserverForCid for one cid.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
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

public final class DownloadsScreen extends Observable implements View.OnClickListener {

	public Typeface itemTypeface;
	public ImageView emptyImage;
	public View rootView;
	public TextView emptyText;
	public ListView downloadList;
	public Activity activity;
	/**
	 * Cids of the rows shown; after any change, the adapter must be notified or replaced.
	 */
	private ArrayList<String> pendingCids = new ArrayList<String>();

	public DownloadsScreen(Activity downloadManager) {
		activity = downloadManager;
	}

	public final void refreshList() {
		((BaseAdapter) downloadList.getAdapter()).notifyDataSetChanged();
	}

	public final void loadPendingCids() {
		ArrayList<UploadedVO> videoList = DBManager.getInstance().getAllFileUploads();
		for (int j = 0; j < videoList.size(); j++) {
			UploadedVO vo = videoList.get(j);
			// Appends every record below 100 percent that has a non-empty cid, on top of whatever
			// the list already holds.
			if (vo.getPercentage() < 100 && !vo.getCid().equals("")) {
				pendingCids.add(vo.getCid());
			}
		}
	}

	public final void pauseDownload(String cid) {
		// Dropping all observers first limits the message to those added for this cid; setChanged
		// is needed because Observable delivers nothing while its changed flag is clear.
		deleteObservers();
		AppUtils.addObserverForCid(this, cid);
		setChanged();
		if (this.hasChanged()) {
			this.notifyObservers("paused");
		}

	}

	public final void cancelDownload(UploadedVO vo) {
		DBManager
				.getInstance()
				.deleteRecordAndVideo(vo.getCid(), "file_uploading_table", "_cid");
		pendingCids.remove(vo.getCid());
		// A new adapter redraws the list at once, without the cancelled row.
		downloadList.setAdapter(new DownloadListAdapter(activity));

		String cid = vo.getCid();
		deleteObservers();
		AppUtils.addObserverForCid(this, cid);
		setChanged();
		if (this.hasChanged()) {
			this.notifyObservers("stop");
		}

	}

	public final class DownloadListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		boolean running;

		public DownloadListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			// Besides counting, this shows the empty message when no cids remain and hides it
			// otherwise.
			if (pendingCids.size() == 0) {
				emptyText.setVisibility(View.VISIBLE);

			} else {
				emptyText.setVisibility(View.GONE);

			}
			return pendingCids.size();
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

			String cid = pendingCids.get(position);
			// Each row reads its record anew by cid, so it shows the last saved progress.
			final UploadedVO vo = DBManager.getInstance().getFileUpload(cid);
			int percentDownload = vo.getPercentage();
			convertView = inflater.inflate(R.layout.videodownloadinflator, parent, false);
			TextView title = (TextView) convertView.findViewById(org.xwalk.core.R.id.title);

			convertView.findViewById(R.id.imageicon);
			convertView.findViewById(R.id.downloadicon);

			TextView progresspercent = (TextView) convertView.findViewById(R.id.txtProgressPercentage);

			ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			progress.setMax(100);
			progress.setProgress(percentDownload);
			if (vo.getCid().equals("")) {
				pendingCids.remove(cid);
				notifyDataSetChanged();
			}
			try {

				JSONObject oJsonObject = new JSONObject(vo.getJsonObject());

				title.setText(oJsonObject.getJSONObject("data").getString("title"));
			} catch (JSONException e) {
				AppUtils.logException(e, "", "");
			}
			title.setTypeface(itemTypeface);
			// running means the session manager is transferring this cid now; queued means the cid
			// waits in pendingEntries.
			running = AppState.getInstance().sessionManager.activeEntries
					.containsKey(vo.getCid());
			boolean queued = AppState.getInstance().sessionManager.pendingEntries.containsKey(vo
					.getCid());

			if (!vo.getType().equalsIgnoreCase("video")) {
				vo.getType().equalsIgnoreCase("audio");
			}
			if (percentDownload != -1) {
				float flo, total;
				File f = new File(vo.getFilePath());
				// Sizes are bytes over 1,000,000: 2,500,000 saved bytes gives 2.5, and a
				// 3,000,000-byte file gives 3.0, shown as saved size over file size.
				flo = ((float) vo.getBytes()) / (float) 1000000;
				total = ((float) f.length()) / (float) 1000000;
				// keep at most two decimals; shorter values such as "0.0" stay whole
				String display = AppUtils.twoDecimals(flo);
				String displaytotal = AppUtils.twoDecimals(total);
				progresspercent.setText(display + "MB/" + displaytotal + "MB");
				// At 100 percent the cid leaves pendingCids, so the row drops out on the next
				// redraw.
				if (percentDownload == 100) {
					pendingCids.remove(vo.getCid());
					notifyDataSetChanged();
				}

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
			} else {
				progress.setProgress(percentDownload);
				progress.setSecondaryProgress(0);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {

					Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
							0xFF000000);
					// Window features must be requested before setContentView.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					DownloadOptionsDialog downloadOptions = new DownloadOptionsDialog(activity,
							DownloadsScreen.this, dialog, null, vo, null);
					downloadOptions.buildView();
					dialog.setContentView(downloadOptions.contentView);
					dialog.show();
				}
			});
			return convertView;
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			activity.finish();
			break;
		}
	}
}
