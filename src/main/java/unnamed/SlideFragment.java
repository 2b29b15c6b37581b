package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.activities.ImageZoomActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MyCustomListView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.vo.SlidesVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment holding a single slide view; all of its handlers toggle the host's top bar and bottom
 * button bar.
 */
public final class SlideFragment extends Fragment {

    /**
     * Loaded once in onCreate: bold for the title, light for the description.
     */
    Typeface lightFont, regularFont, boldFont;
    public TextView titleView;
    ImageThumbLayout thumbnail;
    /**
     * Set in onCreateView from the shared slide list; the image click handler later reads its id
     * to build the cached file name.
     */
    public SlidesVO slide;
    public MyCustomListView scrollView;

    /**
     * Shown only when the slide carries HTML; its clicks toggle the bars.
     */
    private TapAwareRelativeLayout tapArea;
    private RelativeLayout topBarSection;
    private RelativeLayout topBar;
    private LinearLayout bottomBarContainer;
    private ImageView endPointView;
    private ImageLoader imageLoader;
    /**
     * onCreate fills this with five entries whose title and text end in their index, 0 through 4.
     */
    ArrayList<SlidesVO> slides = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(getActivity());
        lightFont = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");

        regularFont = Typeface.createFromAsset(getActivity().getAssets(), "roboto_regular.ttf");
        boldFont = Typeface.createFromAsset(getActivity().getAssets(), "robotocondensedbold.ttf");


        for (int i = 0; i < 5; i++) {
            SlidesVO slidevo = new SlidesVO();
            slidevo.setSlideText("SlideText" + i);
            slidevo.setSlideTitle("SlideTitle" + i);
            slides.add(slidevo);
        }
    }


    public SlideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.slidescreen, container, false);

        try {
            // Bundle.getInt yields 0 when the key is absent, so a missing position selects the
            // first slide in AppState's current slide list.
            final int position = getArguments().getInt("position");

            /** Getting the screen height and width */
            int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
            int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            // The image box is 16:9 of the screen width: 1080 px gives 9720 / 16 = 607 px, and on
            // a tablet this is halved to 303 px.
            int imageHeight = (screenWidth * 9) / 16;

            if (getResources().getBoolean(R.bool.isTablet)) {
                imageHeight = imageHeight / 2;
            }

			/* Get the current slide */
            slide = (SlidesVO) AppState.getInstance().currentData.get_slideList().get(position);

            titleView = (TextView) rootView.findViewById(R.id.title);
            TextView desc = (TextView) rootView.findViewById(R.id.description);
            WebView descriptionWebview = (WebView) rootView.findViewById(R.id.descriptionWebview);
            endPointView = (ImageView) rootView.findViewById(R.id.descriptionEndPoint);
            tapArea = (TapAwareRelativeLayout) rootView.findViewById(R.id.tapAwareRelativeLayout);
            RelativeLayout imagelayout = (RelativeLayout) rootView.findViewById(R.id.imageContainer);
            thumbnail = (ImageThumbLayout) rootView.findViewById(R.id.image);
            scrollView = (MyCustomListView) rootView.findViewById(R.id.scrollView);

            // These come from the host activity's layout rather than this fragment's view, so the
            // host must contain these ids for the toggles below to work.
            topBarSection = (RelativeLayout) getActivity().findViewById(R.id.topBarSection);
            topBar = (RelativeLayout) getActivity().findViewById(R.id.topBar);
            bottomBarContainer = (LinearLayout) getActivity().findViewById(R.id.bottomBarButtonContainer);

            // Setting the typefaces.
            titleView.setTypeface(boldFont);
            desc.setTypeface(lightFont);

            /** Getting the current image path. */
            thumbnail.imagePath = getActivity().getFilesDir() + "/dhq/Images/" + slide.getId() + ".png";


            // Setting the title.

            int topbarHeight = topBarSection.getLayoutParams().height;
            // Pushes the title down by the height of the host's top bar section so it starts below
            // that bar.
            titleView.setPadding(0, topbarHeight, 0, 0);


            String titletext = slide.getSlideTitle();
            // An empty title leaves the layout's default text; otherwise unicode escapes are
            // decoded before display.
            if (!titletext.equals("")) {
                titletext = AppUtils.decodeUnicodeEscapes(titletext);
                titleView.setText(titletext);
            }
            // Loading the description.

            String descs = slide.getSlideText();
			
			/* if the desc is null remove the text view*/
            if (descs == null || descs.equalsIgnoreCase("NA") || descs.equals("") || descs.equalsIgnoreCase("null")) {
                // The description counts as absent when null, empty, or "NA" or "null" in any
                // case, and is then removed from layout.
                desc.setVisibility(View.GONE);
            } else {
                descs = AppUtils.decodeUnicodeEscapes(descs);
                desc.setText(descs);
            }
			
			/* If there is any additional item , there will be a slide_html content. 
			 * We are adding support for those type of display on this particular slide
			 * by loading a webview here */

            if (slide.getSlide_html() != null && !slide.getSlide_html().equals("null")
                    && !slide.getSlide_html().equals("") && !slide.getSlide_html().equalsIgnoreCase("NA")) {
                // Loading the webview here
                desc.setVisibility(View.GONE);
                // Rich HTML replaces the plain description and turns on the tap area. Here "null"
                // is matched case-sensitively while "NA" is not, unlike the description check
                // above.
                tapArea.setVisibility(View.VISIBLE);
                final String mimeType = "text/html";
                final String encoding = "utf-8";
                // The slide HTML is wrapped in html and body tags with a link to a stylesheet from
                // the app assets.
                String htmlData = "<html><body>" + "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/roboto_font_for_webview.css\" />" + slide.getSlide_html() + "</body></html>";
                String text = "<head><style>@font-face {font-family: 'verdana';"
                        + "src: url('file:///"
                        + getActivity().getFilesDir().getAbsolutePath()
                        + "/roboto_light.ttf');}"
                        + "body {font-family: 'verdana';}"
                        + "</style></head>";
                // replaceAll swaps only exact lowercase em tags without attributes, so emphasis
                // renders bold; tags with attributes or in upper case pass through unchanged.
                htmlData = htmlData.replaceAll("<em>", "<b>");
                htmlData = htmlData.replaceAll("</em>", "</b>");
                // JavaScript on, single-column layout, no wide viewport and no zoom keep the HTML
                // fitted to the screen width.
                descriptionWebview.getSettings().setJavaScriptEnabled(true);
                descriptionWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                descriptionWebview.getSettings().setUseWideViewPort(false);
                descriptionWebview.getSettings().setSupportZoom(false);

                descriptionWebview.loadDataWithBaseURL("http://nada", htmlData, mimeType, encoding, "");

            }


            // The image row is dropped when the URL is "NA" in any case or empty; otherwise it
            // spans the full width at the 16:9 height computed above.
            if (slide.getSlideImageUrl().equalsIgnoreCase("NA") || slide.getSlideImageUrl().equalsIgnoreCase("")) {
                imagelayout.setVisibility(View.GONE);
            } else {
                imagelayout.getLayoutParams().height = imageHeight;
                imagelayout.getLayoutParams().width = screenWidth;

                // Cache name is content id, underscore, slide id, stored under "/ListImages", the
                // same name the click handler below looks for; noimage is the fallback drawable.
                imageLoader.loadImage(thumbnail, AppState.getInstance().currentData.getCid() + "_" + slide.getId(), slide.getSlideImageUrl(), 0, 0, 292, false, R.drawable.noimage, false, false, "/ListImages");

                thumbnail.setAdjustViewBounds(true);
                // CENTER_CROP fills the fixed 16:9 box and crops whatever overflows it.
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }


            ScrollGestureListener gestureListener = new ScrollGestureListener(getActivity());
            // Raw drag direction on the scroll view drives the bars through
            // ScrollGestureListener.onTouch.
            scrollView.setOnTouchListener(gestureListener);

            tapArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggle rule shared by every handler here: a top bar that is VISIBLE or GONE
                    // gets hidden with the bottom bar collapsed; an INVISIBLE one is shown with
                    // both bars animating back in.
                    if (topBar.getVisibility() != View.INVISIBLE) {
                        topBar.setVisibility(View.INVISIBLE);
                        topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_top));
                        bottomBarContainer.setVisibility(View.GONE);
                        bottomBarContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_bottom));
                    } else if (topBar.getVisibility() != View.VISIBLE) {
                        topBar.setVisibility(View.VISIBLE);
                        topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom));
                        bottomBarContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom));
                        bottomBarContainer.setVisibility(View.VISIBLE);
                    }
                }
            });
            ScrollUpDownListener scrollUpDownListener = new ScrollUpDownListener() {


                @Override
                public void onScrolled(int scrollY, int oldScrollY) {

                    Rect scrollBounds = new Rect();
                    // Acts only while the top bar is not VISIBLE; when it is INVISIBLE and the
                    // description end marker is on screen, the toggle below brings both bars back.
                    if (topBar.getVisibility() != View.VISIBLE) {
                        // checking if we have reached the description end point

                        if (endPointView.getLocalVisibleRect(scrollBounds)) {
                            if (topBar.getVisibility() != View.INVISIBLE) {
                                topBar.setVisibility(View.INVISIBLE);
                                topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_top));
                                bottomBarContainer.setVisibility(View.GONE);
                                bottomBarContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_bottom));

                            } else if (topBar.getVisibility() != View.VISIBLE) {
                                topBar.setVisibility(View.VISIBLE);
                                topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom));
                                bottomBarContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom));
                                bottomBarContainer.setVisibility(View.VISIBLE);
                            }

                        }

                        // toggle the bars when the title is visible and the user scrolls up
                        if (topBar.getVisibility() != View.VISIBLE && titleView.getLocalVisibleRect(scrollBounds)) {
                            if (scrollY < oldScrollY) {
                                if (topBar.getVisibility() != View.INVISIBLE) {
                                    topBar.setVisibility(View.INVISIBLE);
                                    topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_top));
                                    bottomBarContainer.setVisibility(View.GONE);
                                    bottomBarContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_bottom));

                                } else if (topBar.getVisibility() != View.VISIBLE) {
                                    topBar.setVisibility(View.VISIBLE);
                                    topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom));
                                    bottomBarContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom));
                                    bottomBarContainer.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                    }

                }
            };
            // The scroll view receives this listener through its public scrollListener field.
            scrollView.scrollListener = scrollUpDownListener;


            imagelayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Matches the name and folder passed to loadImage, so only an image
                        // already cached by the loader can be zoomed.
                        String imagePath = getActivity().getFilesDir() + "/dhq/Images/ListImages/" + AppState.getInstance().currentData.getCid() + "_" + slide.getId() + ".png";

                        // Zoom opens only when the file both decodes and exists; otherwise the tap
                        // does nothing, and any exception is logged through writeLog with the
                        // device id.
                        if (AppUtils.loadBitmap(new File(imagePath)) != null) {
                            thumbnail.imagePath = imagePath;

                            if (new File(thumbnail.imagePath).exists()) {
                                Intent i = new Intent(getActivity(), ImageZoomActivity.class);
                                i.putExtra("path", thumbnail.imagePath);
                                getActivity().startActivity(i);
                            }
                        }
                    } catch (final Exception e) {
                        AppUtils.writeLog(9087,
                                "Error in videoimageLayout Click (ImageZoomActivity) VideoPlayerScreen :"
                                        + e.toString(),
                                AppState.getInstance().getDeviceId(getActivity()), getActivity(), e);
                    }
                }
            });

        } catch (Exception e) {
        }
        return rootView;
    }


    /**
     * Tracks vertical drag direction to hide bars on upward drags and show them on downward ones,
     * and treats a single tap as a toggle.
     */
    public final class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        Context context;
        GestureDetector detector;
        boolean flingEnabled;
        boolean scrollEnabled;
        float currentY;
        /**
         * -1 marks that no drag sample exists yet in the current gesture; ACTION_UP resets it so a
         * new touch never compares against an old one.
         */
        float previousY = -1;

        public ScrollGestureListener(Context context) {
            GestureDetector gestureDetector = new GestureDetector(context, this);
            this.context = context;
            this.detector = gestureDetector;
            this.flingEnabled = true;
            this.scrollEnabled = true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Returning false leaves fling and scroll unconsumed by this listener.
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return false;
        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A single tap toggles the bars the same way the tap area does.
            if (topBar.getVisibility() != View.INVISIBLE) {
                topBar.setVisibility(View.INVISIBLE);
                topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_top));
                bottomBarContainer.setVisibility(View.GONE);
                bottomBarContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_bottom));

            } else if (topBar.getVisibility() != View.VISIBLE) {
                topBar.setVisibility(View.VISIBLE);
                topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom));
                bottomBarContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom));
                bottomBarContainer.setVisibility(View.VISIBLE);
            }
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE: {


                    try {
                        Rect scrollBounds = new Rect();
                        // Drag direction counts only while the end marker is off screen; once it
                        // is visible, the scroll listener decides instead.
                        if (!endPointView.getLocalVisibleRect(scrollBounds)) {

                            currentY = event.getRawY();

                            if (previousY != -1) {
                                // Moves of more than 1 px count: previousY 500 and currentY 497 is
                                // an upward finger move and hides the bars, 503 shows them, and
                                // 499.5 changes nothing, though it is still stored as the new
                                // previousY.
                                if (previousY > (currentY + 1)) {
                                    if (topBar.getVisibility() != View.INVISIBLE) {
                                        topBar.setVisibility(View.INVISIBLE);
                                        topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_top));
                                        bottomBarContainer.setVisibility(View.GONE);
                                        bottomBarContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_bottom));
                                    }
                                } else if (previousY + 1 < currentY) {
                                    if (topBar.getVisibility() != View.VISIBLE) {
                                        topBar.setVisibility(View.VISIBLE);
                                        topBar.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom));
                                        bottomBarContainer.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom));
                                        bottomBarContainer.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            previousY = currentY;
                        }
                    } catch (Exception e) {
                    }
                }
                break;

                case MotionEvent.ACTION_UP:
                    previousY = -1;
                    break;

            }


            // The detector's result is what this listener returns for the touch event, and the
            // detector is what calls onSingleTapUp.
            return detector.onTouchEvent(event);


        }
    }
    
    
    
}
