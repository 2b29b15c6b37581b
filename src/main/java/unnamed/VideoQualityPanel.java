/*
 * Shows video quality choices taken from a DataVO and records the chosen stream URL in the static
 * selectedUrl. The constructor resolves the content URL from the item type and seeds selectedUrl
 * with it. QualityAdapter then lists the non-empty low, standard and high URLs as radio buttons,
 * and checking one updates selectedIndex and selectedUrl.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;

public final class VideoQualityPanel implements View.OnClickListener {

	public RelativeLayout root;

	public RelativeLayout qualitySection;

	public RelativeLayout messageSection;

	public RelativeLayout buttonSection;

	public TextView messageView;

	public TextView titleView;

	public ListView optionsList;

	public Button primaryButton;

	public Button secondaryButton;

	public int dialogWidth;

	public int dialogHeight;

	public String message = "";

	public Typeface lightTypeface;

	public Typeface regularTypeface;

	private int selectedIndex = 0;

	/**
	 * Static, so it is shared by every panel and outlives each one; it is set in the constructor
	 * and on every radio check.
	 */
	public static String selectedUrl;

	public DataVO dataVO;

	public VideoPlayerScreen activity;

	Dialog dialog;

	public VideoQualityPanel(Activity context, Dialog dialog, String msg, DataVO dataVO) {
		// Throws ClassCastException unless the caller is a VideoPlayerScreen, whose setPlayEnabled
		// is used on close.
		this.activity = (VideoPlayerScreen) context;
		this.dialog = dialog;
		this.message = msg;
		lightTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
		this.dataVO = dataVO;
		// Type "v" plays the medium URL and "audio" the audio URL; any other type keeps the
		// content URL already on the DataVO.
		if(dataVO.getType().equalsIgnoreCase("v"))
		{
			dataVO.setContentUrl(dataVO.getMed_url());
		}
		else if(dataVO.getType().equalsIgnoreCase("audio"))
		{
			dataVO.setContentUrl(dataVO.getAudioUrl());
		}
		if (dataVO != null && !dataVO.getContentUrl().equals("")) {
			selectedUrl = dataVO.getContentUrl();
		}

	}

	private ArrayList<QualityOption> buildUrlOptions() {
		ArrayList<QualityOption> array = new ArrayList<QualityOption>();
		try{
			QualityOption urlvo;
			String endString;
			urlvo = new QualityOption();
			// A tier is added only when its URL is non-empty, so the list holds zero to three
			// entries in low, standard, high order. Its label is the localized tier name, a space,
			// then the size text: size "12 MB" gives the low name followed by " 12 MB".
			if (!dataVO.getLow_url().equals("")) {
				urlvo.url = dataVO.getLow_url();
				endString = dataVO.getLow_size();
				urlvo.label = activity.getResources().getString(R.string.low)+" " + endString;
				array.add(urlvo);
			}
			urlvo = new QualityOption();
			if (!dataVO.getMed_url().equals("")) {
				urlvo.url = dataVO.getMed_url();
				endString = dataVO.getMed_size();
				urlvo.label = activity.getResources().getString(R.string.standard)+" " + endString;
				array.add(urlvo);
			}
			urlvo = new QualityOption();
			if (!dataVO.getHigh_url().equals("")) {
				urlvo.url = dataVO.getHigh_url();
				endString = dataVO.getHigh_size();
				urlvo.label = activity.getResources().getString(R.string.high)+" " + endString;
				array.add(urlvo);
			}
		}catch (Exception e) {
			// Tiers added before a failure are still returned, so the list may be shorter.
			AppUtils.logException(e, "", "");
		}
		return array;
	}

	final class QualityOption {
		String url = "";
		String label = "";
	}

	public final class QualityAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;
		ArrayList<QualityOption> options;

		public QualityAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			options = buildUrlOptions();
		}

		@Override
		public int getCount() {
			return options.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new RadioButton is built on every call instead of reusing convertView, and its
			// checked state comes only from selectedIndex.
			RadioButton holder = new RadioButton(context);
			holder.setTextColor(Color.BLACK);
			holder.setTypeface(lightTypeface);
			holder.setText(options.get(position).label);
			holder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Only the newly checked button reports here; redrawing the list makes
						// rows other than selectedIndex show unchecked.
						selectedIndex = position;
						selectedUrl = options.get(selectedIndex).url;
						((BaseAdapter) optionsList.getAdapter()).notifyDataSetChanged();
					}
				}
			});
			if (position == selectedIndex)
				holder.setChecked(true);
			return holder;
		}
	}

	@Override
	public void onClick(View v) {

		// Only the closeSection id is handled: it re-enables playback on the activity and then
		// dismisses the dialog; other ids are ignored.
		switch (v.getId()) {
		case R.id.closeSection:
			activity.setPlayEnabled(true);
			dialog.dismiss();
			break;

		}

	}
}
