/*
 * Quality picker for the video screen's dialog. It builds low, standard and high options from the
 * DataVO's URLs, lists them as radio buttons and publishes the chosen option's URL in the static
 * currentVideoUrl. The constructor first sets the content URL by type and seeds currentVideoUrl
 * from it; the adapter overwrites it whenever a row is checked. Closing re-enables playback on the
 * video activity and dismisses the dialog.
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

import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelez.R;

import java.util.ArrayList;

public final class QualitySelector implements View.OnClickListener {
    Dialog dialog;
    public RelativeLayout contentLayout;
    public ListView qualityList;
    /**
     * The constructor casts the given Activity to VideoScreenActivity, so any other activity type
     * throws ClassCastException there.
     */
    public com.cysaro.dronalite.activities.VideoScreenActivity videoActivity;
    public String message = "";
    public Button negativeButton;
    public Button positiveButton;
    public DataVO data;
    public TextView titleView;
    public Typeface lightTypeface;
    public Typeface regularTypeface;
    // URL of the quality currently chosen in the list
    public static String currentVideoUrl;
    public TextView messageView;
    /**
     * Index into options of the checked row; it starts at 0, so the first option present is
     * checked initially, e.g. standard when there is no low URL.
     */
    private int selectedIndex = 0;
    public RelativeLayout bottomLayout;
    public RelativeLayout middleLayout;
    public RelativeLayout topLayout;

    /**
     * One list entry: the URL to play and the label shown, such as the low string, a space and the
     * size text.
     */
    final class QualityOption {
        String url = "";
        String label = "";
    }

    public final class QualityAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<QualityOption> options;

        public QualityAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
            context = ctx;
            // Options are built once, when the adapter is created.
            options = buildQualityOptions();
        }

        @Override
        public final int getCount() {
            return options.size();
        }

        @Override
        public final Object getItem(int position) {
            // Always null; rows are read from options directly.
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup viewgroup) {
            // A new RadioButton per call with no RadioGroup, so selectedIndex and the refresh
            // below are what keep a single row checked.
            RadioButton radioButton = new RadioButton(context);
            radioButton.setTextColor(Color.BLACK);
            radioButton.setTypeface(lightTypeface);
            radioButton.setText(options.get(position).label);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton buttonView,
                                                   boolean isChecked) {
                    // Example: options [low, standard] with selectedIndex 0; checking row 1 sets
                    // selectedIndex to 1 and currentVideoUrl to the standard URL, and the refresh
                    // redraws row 0 unchecked.
                    if (isChecked) {
                        int previousIndex = selectedIndex;
                        selectedIndex = position;
                        currentVideoUrl = options.get(selectedIndex).url;
                        if (previousIndex != position) {
                            ((BaseAdapter) qualityList.getAdapter()).notifyDataSetChanged();
                        }
                    }
                }
            });
            // The listener is attached first, so this check fires it too, but with previousIndex
            // equal to position, so no further refresh follows.
            if (position == selectedIndex) {
                radioButton.setChecked(true);
            }
            return radioButton;
        }
    }

    public QualitySelector(Activity activity, Dialog dialog, String message, DataVO dataVO) {
        videoActivity = (com.cysaro.dronalite.activities.VideoScreenActivity) activity;
        this.dialog = dialog;
        this.message = message;
        lightTypeface = Typeface.createFromAsset(activity.getAssets(), "roboto_light.ttf");
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "roboto_regular.ttf");
        data = dataVO;
        // Type "v" uses the medium URL and "audio" or "pdf" the audio URL, in any letter case;
        // other types keep their content URL.
        if (dataVO.getType().equalsIgnoreCase("v")) {
            dataVO.setContentUrl(dataVO.getMed_url());
        } else if ((dataVO.getType().equalsIgnoreCase("audio")) || (dataVO.getType().equalsIgnoreCase("pdf"))) {
            dataVO.setContentUrl(dataVO.getAudioUrl());
        }
        if (dataVO != null) {
            // currentVideoUrl is static, so an empty content URL leaves the value from an earlier
            // selector in place.
            if (!dataVO.getContentUrl().equals("")) {
                currentVideoUrl = dataVO.getContentUrl();
            }
        }
    }

    /**
     * Adds low, standard and high in that order, each only when its URL is non-empty. An exception
     * is logged and the options built so far are returned.
     */
    private ArrayList<QualityOption> buildQualityOptions() {
        ArrayList<QualityOption> array = new ArrayList<QualityOption>();
        try {
            QualityOption urlvo = new QualityOption();
            if (!data.getLow_url().equals("")) {
                urlvo.url = data.getLow_url();
                String endString = data.getLow_size();
                urlvo.label = videoActivity.getResources().getString(R.string.low) + " " + endString;
                array.add(urlvo);
            }
            urlvo = new QualityOption();
            if (!data.getMed_url().equals("")) {
                urlvo.url = data.getMed_url();
                String endString = data.getMed_size();
                urlvo.label = videoActivity.getResources().getString(R.string.standard) + " " + endString;
                array.add(urlvo);
            }
            urlvo = new QualityOption();
            if (!data.getHigh_url().equals("")) {
                urlvo.url = data.getHigh_url();
                String endString = data.getHigh_size();
                urlvo.label = videoActivity.getResources().getString(R.string.high) + " " + endString;
                array.add(urlvo);
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, "", "");
        }
        return array;
    }

    @Override
    public final void onClick(View view) {
        // Only the close section is handled: it re-enables playback and dismisses the dialog.
        switch (view.getId()) {
            case R.id.closeSection:
                videoActivity.setPlayEnabled(true);
                dialog.dismiss();
                break;
        }
    }
}
