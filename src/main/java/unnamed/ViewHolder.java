/*
 * Holds references to the views of one inflated layout so they are looked up once and reused; it
 * has no behavior, and every field is public, mutable and null until a caller assigns it.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaro.dronalite.custom.ImageThumbLayout;

public final class ViewHolder {
    public TextView tvTitle;
    public TextView tvSubtitle;
    public ImageView imgFullscreen;
    public RelativeLayout rlTopBar;
    public TextView tvDuration;
    public SeekBar seekBarProgress;
    public RelativeLayout rlCaptions;
    public RelativeLayout rlRoot;
    /**
     * Six related containers, rlRelatedA to rlRelatedF, sit alongside seven labels, tvLabelA to
     * tvLabelG, and three icons, imgIconA to imgIconC, so the lettered groups do not line up one
     * to one.
     */
    public RelativeLayout rlRelatedA;
    public TextView tvLabelA;
    public ImageView imgIconA;
    public FrameLayout frameContainer;
    public RelativeLayout rlFooter;
    public ImageView imgBookmark;
    /**
     * Four item containers, rlItemA to rlItemD, with three counters, tvCounterA to tvCounterC,
     * declared further down.
     */
    public RelativeLayout rlItemA;
    public RelativeLayout rlBottomBar;
    public RelativeLayout rlRelatedB;
    public TextView tvLabelB;
    public ImageView imgIconB;
    public RelativeLayout rlVolumeBar;
    public TextView tvLikes;
    public RelativeLayout rlItemB;
    public RelativeLayout rlPlayerControls;
    public RelativeLayout rlRelatedC;
    public TextView tvLabelC;
    public ImageView imgIconC;
    public ImageView imgPlayPrevious;
    public RelativeLayout rlShare;
    public RelativeLayout rlItemC;
    public ImageView imgMute;
    public RelativeLayout rlRelatedD;
    public TextView tvLabelD;
    public ImageView imgPlayPause;
    public ImageView imgPlayNext;
    public RelativeLayout rlComments;
    public RelativeLayout rlItemD;
    public RelativeLayout rlRelatedE;
    public TextView tvLabelE;
    public RelativeLayout rlHeader;
    public TextView tvCounterA;
    public TextView tvElapsed;
    public RelativeLayout rlRelatedF;
    public RelativeLayout rlActions;
    public TextView tvCounterB;
    public TextView tvLabelF;
    public RelativeLayout rlBody;
    public TextView tvCounterC;
    public TextView tvLabelG;
    public TextView tvAuthor;
    public TextView tvDate;
    public TextView tvRemaining;
    /**
     * Three plain View fields, which accept any view type since no subclass is required.
     */
    public View viewDivider;
    public View viewSeparatorTop;
    public View viewSeparatorBottom;
    public ImageView imgAvatar;
    public TextView tvCategory;
    public ProgressBar progressBuffering;
    /**
     * Five ImageThumbLayout slots: three ordinal ones plus a left and a right one.
     */
    public ImageThumbLayout thumbLayoutFirst;
    public ImageThumbLayout thumbLayoutSecond;
    public ImageThumbLayout thumbLayoutThird;
    public ImageThumbLayout thumbLayoutRight;
    public ImageThumbLayout thumbLayoutLeft;
    public LinearLayout layoutLinear;
    public FrameLayout galleryLayout;
    public RelativeLayout separatorLineLayout;
}
