/*
 * Shows one content item as a dialog: its title as the text, its icon as an image, and either open
 * and close buttons or a single OK button. onAttach must run first, because onCreateView uses the
 * stored context. onCreateView reads the item from AppState's shareData and fills the views.
 * Pressing open makes the item AppState's current data, saves player preferences, opens the
 * content and then falls through to dismiss the dialog; close and OK only dismiss it.
 * onImageLoaded puts a loaded bitmap into the thumbnail.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelez.R;

/**
 * Dialog fragment that shows a flash message.
 */
public final class FlashMessageFragment extends DialogFragment implements View.OnClickListener, ImageLoader.ImageLoadListener {

    private View rootView;
    Context context;
    public Typeface lightFont;
    public Typeface regularFont;
    public Typeface thinFont;
    TextView descriptionView;
    TextView titleView;
    Button okButton;
    RelativeLayout okButtonLayout;
    Button openButton;
    Button closeButton;
    LinearLayout twoButtonLayout;
    /**
     * Stays 0 in this class; it is passed as the index when preferences are saved and the content
     * is opened.
     */
    int selectedIndex = 0;
    /**
     * These two fixed values are handed to openContentWithCascade when the item is opened.
     */
    boolean fromFavoriteApps = true;
    boolean isFirstLaunch = false;
    String title;
    String appIcon;
    String type;
    String textSubtype;
    String cid;
    /**
     * Replaced in onCreateView by whatever AppState's shareData holds, and that object is what
     * onClick opens.
     */
    private DataVO dataVO = new DataVO();
    private ImageThumbLayout imageThumbLayout;

    public static FlashMessageFragment newInstance() {

        FlashMessageFragment fragment = new FlashMessageFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 leaves the dialog on its default theme.
        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any failure is logged. The partly built view is
        // then returned, or null if inflation failed.
        try {

            // A window feature must be requested before the dialog's content is set, which is why
            // this runs first.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            rootView = inflater.inflate(R.layout.flash_message_layout, container, false);

            final ImageLoader imageLoader = new ImageLoader(context);


            // The dialog shows whatever AppState holds when the view is created. If shareData is
            // null, the next call throws, the catch logs it, and the buttons are left without
            // listeners.
            dataVO = AppState.getInstance().shareData;


            cid = dataVO.getCid();
            type = dataVO.getType();
            title = dataVO.getTitle();
            textSubtype = dataVO.getTextSubtype();
            appIcon = dataVO.getAppIcon();

            AppUtils.logMessage("e", "Flash Fragment", title);

            openButton = (Button) rootView.findViewById(R.id.openButton);
            closeButton = (Button) rootView.findViewById(R.id.closeButton);
            okButton = (Button) rootView.findViewById(R.id.ok_button);
            twoButtonLayout = (LinearLayout) rootView.findViewById(R.id.twoButtonLayout);
            okButtonLayout = (RelativeLayout) rootView.findViewById(R.id.ok_button_layout);
            descriptionView = (TextView) rootView.findViewById(R.id.description);
            titleView = (TextView) rootView.findViewById(R.id.topPanelTextview);
            imageThumbLayout = (ImageThumbLayout) rootView.findViewById(R.id.topImage);
            imageThumbLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageThumbLayout.setAdjustViewBounds(true);
            lightFont = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
            thinFont = Typeface.createFromAsset(context.getAssets(), "roboto_thin.ttf");
            regularFont = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");

            titleView.setTypeface(regularFont);
            descriptionView.setTypeface(lightFont);
            openButton.setTypeface(regularFont);
            closeButton.setTypeface(regularFont);
            okButton.setTypeface(regularFont);


            // The item's title goes into the description view; titleView only gets a font here.
            descriptionView.setText(title);

            // Only text items whose subtype is not "app_noti" switch to the single OK button. A
            // text item with subtype "app_noti", or an item of any other type, keeps the layout's
            // default buttons.
            if ("text".equalsIgnoreCase(type) && !"app_noti".equalsIgnoreCase(textSubtype)) {
                twoButtonLayout.setVisibility(View.GONE);
                okButtonLayout.setVisibility(View.VISIBLE);
            }


            // The cache id is "lstimg_" followed by the content id, and R.drawable.bell is passed
            // as the fallback image.
            imageLoader.loadImage(imageThumbLayout, "lstimg_" + cid, appIcon, 0, 0, 756, false, R.drawable.bell, false, false, "/ListImages");


            openButton.setOnClickListener(this);
            closeButton.setOnClickListener(this);
            okButton.setOnClickListener(this);


            openButton.setBackgroundResource(R.drawable.button_pressed);
            closeButton.setBackgroundResource(R.drawable.button_pressed);
            okButton.setBackgroundResource(R.drawable.button_pressed);


        } catch (Exception e) {
            AppUtils.logException(e, "onCreateView", "FlashMessageFragment");
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.openButton: {
                AppState.getInstance().currentData = dataVO;
                AppState.getInstance().lastTitle = cid;
                // The private "cidInfoPref" preferences file is passed to savePlayerPrefs together
                // with the item's cid and selectedIndex.
                SharedPreferences cidInfoPref = context.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
                AppUtils.savePlayerPrefs(context, cidInfoPref, cid, "", selectedIndex, null);
                AppUtils.openContentWithCascade(dataVO, selectedIndex, context, fromFavoriteApps, isFirstLaunch);
            }
            // opening the content also closes the dialog
            case R.id.closeButton:
            case R.id.ok_button:
                getDialog().dismiss();
                break;
            default:
                break;
        }
    }


    @Override
    public void onImageLoaded(Bitmap bm, String imgid) {

        // A null bitmap is ignored, so the thumbnail keeps what it already shows; an error while
        // setting the bitmap is logged.
        if (bm != null) {
            try {
                imageThumbLayout.setImageBitmap(bm);
            } catch (Exception e) {
                AppUtils.logException(e, "", "");
            }
        }

    }
}
