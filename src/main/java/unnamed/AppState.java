/*
 * Holds process-wide mutable app state in a single lazily created instance: playback and UI flags,
 * the user's profile strings, current and previous data objects, dialog and category lists, scroll
 * and paging positions, and caches. Many fields are public and unsynchronized, so callers read and
 * write them directly and must coordinate threads themselves; only instance creation is
 * synchronized. The constructor gives most lists and value objects a fresh empty value so readers
 * need not null-check them, and it resolves text sizes from system display metrics. getDeviceId
 * derives a device identifier from stored preferences, telephony or secure settings.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.cysaro.dronalite.vo.UpgradeVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;

public final class AppState {
    public boolean isSyncing;
    public boolean isPaused;
    public boolean isPlaying;
    public boolean isReady;
    public boolean isAudioOn;

    public boolean isVideoOn;
    public boolean isCaptionsOn;
    public boolean isAutoPlay;
    public boolean isLoop;

    public boolean isSubscribed;
    public boolean isFirstRun;
    public boolean isAdShown;
    public boolean isNetworkReady;
    public boolean isRefreshing;
    public boolean isMuted;
    public boolean isFullscreen;
    public boolean isSearchOpen;
    public boolean isLocked;

    public boolean hasUpdate;
    public boolean hasNewContent;
    public boolean isDirty;

    public String userName;
    public String userEmail;
    public String userAvatarUrl;
    public int retryCount;

    public DataVO currentData;
    public DataVO previousData;
    public ContentVO contentInfo;
    public MetaVO metaInfo;

    public ArrayList<DialogThemeActivity> activeDialogs;
    public ArrayList<DialogThemeActivity> pendingDialogs;
    public ArrayList<DialogThemeActivity> dismissedDialogs;
    public DataVO shareData;
    public UpgradeVo upgradeInfo;
    public ShareToFeedVO shareToFeed;
    public PendingAccessVO pendingAccess;
    public StopWatch cacheManager;
    public CacheObserver sessionManager;
    int scrollX;
    int scrollY;
    int lastPosition;
    public Activity currentActivity;
    public ArrayList<CategoryVO> categoriesAll;
    public ArrayList<CategoryVO> categoriesFavorite;
    private boolean isCacheValid;
    public boolean isOffline;
    public int pageIndex, pageCount;
    public String sourceUrl, lastSource, lastCategory;
    public LinkedList<DataVO> pendingData;
    public String lastPath, lastTitle;
    String lastQuery, lastToken;
    String searchQuery;
    public boolean isLoading;


    int currentIndex;
    private boolean isDeviceRegistered;
    private int selectedTab;
    private ArrayList<Integer> selectedCategoryIds;
    private String pendingUrl;
    private String deviceId;
    private String pendingTag;
    /**
     * Weak keys: an entry may disappear once nothing else references its key string, and the
     * synchronized wrapper serializes individual map calls only.
     */
    private Map<String, UploadInfo> memoryCache;
    private static AppState instance;
    public boolean canShare;
    public boolean launchedKnowledgeBase;
    // Pixel sizes of the screen titles and body texts (20sp and 16sp at the system font scale).
    public float titleTextSize, textSize;
    // Single-tone object
    private AppState() {
        isLoading = false;
        selectedTab = 1;
        isPlaying = false;
        isPaused = false;
        currentData = new DataVO();
        previousData = new DataVO();
        searchQuery = "";
        lastQuery = "";
        // Set to -1 here, unlike the other int positions and counters, which keep Java's default
        // of 0.
        currentIndex = -1;
        activeDialogs = new ArrayList<>();
        pendingDialogs = new ArrayList<>();
        dismissedDialogs = new ArrayList<>();
        selectedCategoryIds = new ArrayList<>();
        contentInfo = new ContentVO();
        metaInfo = new MetaVO();
        shareData = new DataVO();
        lastPath = "";
        lastTitle = "";
        lastToken = "";
        sessionManager = new CacheObserver();
        userName = "";
        userEmail = "";
        userAvatarUrl = "";
        isSubscribed =  false;
        isFirstRun = true;
        isAdShown = false;
        isNetworkReady = false;
        isRefreshing = false;
        isMuted = false;
        isFullscreen = false;
        isSearchOpen = false;
        isLocked = false;
        upgradeInfo = new UpgradeVo();
        shareToFeed = new ShareToFeedVO();
        isDeviceRegistered = false;
        memoryCache = Collections.synchronizedMap(new WeakHashMap<String, UploadInfo>());
        hasUpdate = false;
        hasNewContent = false;
        isDirty = false;
        lastSource = "";
        lastCategory = "";
        pendingUrl = "";
        pendingTag = "";
        canShare = false;
        // Taken from system resources, so it follows the device font scale rather than any app
        // configuration; for example a scaledDensity of 2.5 gives 50 px titles and 40 px body
        // text.
        float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        titleTextSize = 20 * scaledDensity;
        textSize = 16 * scaledDensity;
        isCacheValid = false;
        isAudioOn = false;

        isVideoOn = false;
        isCaptionsOn = false;
        isAutoPlay = false;
        isLoop = false;
        categoriesAll = new ArrayList();
        categoriesFavorite = new ArrayList<>();
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; afterwards the same
     * object is returned every time.
     */
    public static synchronized AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    /**
     * Each call reloads the identifier from the private preferences and overwrites the cached
     * field, so a stored value always wins over a fresh lookup.
     */
    public final String getDeviceId(final Context c) {
        SharedPreferences deviceid_pref = c.getSharedPreferences("device_id_share_pref", Context.MODE_PRIVATE);
        deviceId = deviceid_pref.getString("key_device_id", null);
        if (deviceId == null) {
            TelephonyManager TelephonyMgr = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE granted, the telephony lookup is skipped and nothing is
            // persisted.
            if (ContextCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceId = TelephonyMgr.getDeviceId();
                SharedPreferences.Editor editor = deviceid_pref.edit();
                // Only the telephony identifier is ever persisted, and it is stored as returned,
                // before the null check below.
                editor.putString("key_device_id", deviceId);
                editor.apply();
            }
            else
            {
                deviceId = null;
            }
            // This fallback covers both a denied permission and a null telephony result; the
            // secure-settings identifier is not saved, so a later call with nothing stored repeats
            // this path.
            if (deviceId == null)
                deviceId = Settings.Secure.getString(c.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Replaces the meta object with a fresh empty instance so no previous values remain; anyone
     * still holding the old reference keeps the old object.
     */
    public final void resetMeta() {
        metaInfo = null;
        metaInfo = new MetaVO();
    }
}
