/*
 * Robolectric tests of the app's home. They cover the sign-in and MPIN path that reaches it, the
 * grid's tiles and what each opens, the drawer and top bar, the pop-up of pushed content, a new
 * tile's badge after a restart, and a banner that leads to a custom home whose package is
 * downloaded and unpacked. reachHome and home give each test the signed-in home. tile and texts
 * find items by the text they show, never by position, so layout order does not matter. The grid
 * shows its pages after a 2 s timer, so waitForPages sleeps before it polls the row of page dots.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.AboutUsActivity_New;
import com.cysaro.dronalite.activities.DownloadManager;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.SearchAppsActivity;
import com.cysaro.dronalite.activities.SettingsActivity_New;
import com.cysaro.dronalite.activities.BannerScreen;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppUtils;
import unnamed.FlashMessageFragment;
import unnamed.HomeScreenUpdateFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest extends JobTestSupport {

    /** Signs in, creates the MPIN and follows the app to its home; returns the intent of the home it opens. */
    static Intent reachHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // signIn gives the intent of the MPIN screen, and the sign-in path goes no further without
        // it.
        Intent mpin = signIn("jane.doe@example.com", "Secret#1");
        assertNotNull(mpin);
        Activity screen = open(com.cysaro.dronalite.activities.MPinActivity.class, mpin).get();
        ((EditText) screen.findViewById(R.id.create_mpin_edittext)).setText("1234");
        ((EditText) screen.findViewById(R.id.enter_mpin_edittext)).setText("1234");
        // No button is pressed: filling both MPIN fields is enough for the screen to start the
        // next activity, which is read at once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class after the MPIN is not fixed here, so it is opened by the name in its intent.
        // The home intent then comes from that screen.
        Activity custom = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
        // The result may be null or name another class; home() and the badge test check it
        // themselves.
        Intent home = runUntilStarted(20);
        return home;
    }

    /** Signs in and opens the home grid that the app goes to, with its pages shown. */
    static GridActivity home() throws Exception {
        Intent home = reachHome();
        assertEquals(GridActivity.class.getName(), home.getComponent().getClassName());
        GridActivity grid = open(GridActivity.class, home).get();
        waitForPages(grid);
        idle(1000);
        return grid;
    }

    /** Waits until the grid shows the pages that it has just built. */
    static void waitForPages(GridActivity grid) throws InterruptedException {
        Thread.sleep(2000); // the grid shows its pages after a 2 s timer (real time: a busy machine makes it late)
        // The row of page dots turning VISIBLE is taken as the sign that the pages are shown.
        assertTrue(waitFor(10, () -> grid.findViewById(R.id.llDots).getVisibility() == View.VISIBLE));
    }

    /** Taps the tile of the given name on the screen and returns the intent of the screen it opens. */
    static Intent tap(Activity screen, String name) throws Exception {
        View tile = tile(screen.getWindow().getDecorView(), name);
        assertNotNull(name, tile);
        // Missing tiles fail on the assert above with the tile's name as message.
        // runUntilStarted(3) may still return null, which callers check.
        tile.performClick();
        return runUntilStarted(3);
    }

    @Test
    public void homeGridShowsTheMetaTilesAndEachTileOpensWhatItIs() throws Exception {
        GridActivity grid = home();
        List<String> shown = new ArrayList<>();
        texts(grid.getWindow().getDecorView(), shown);
        // Each tile is recognised by its visible name, collected from every shown text view.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("News", "Learning", "Your say", "Leave planner", "Canteen", "HR tools", "Expenses")));

        Intent list = tap(grid, "Learning");
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        // Learning is category 2, the same id the content tests pass when opening its list.
        assertEquals("2", list.getStringExtra("categoryid"));

        Intent web = tap(grid, "Canteen");
        assertEquals(ActionButtonWebview.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/article.html", web.getStringExtra("url"));
        // A web tile opens the server's URL remotely. The "Leave planner" tile below opens a local
        // view with its category id instead.
        assertFalse(web.getBooleanExtra("isLocalView", false));

        Intent micro = tap(grid, "Leave planner");
        assertEquals(ActionButtonWebview.class.getName(), micro.getComponent().getClassName());
        assertTrue(micro.getBooleanExtra("isLocalView", false));
        assertEquals("21", micro.getStringExtra("catId"));

        Intent nativeApp = tap(grid, "Expenses");
        assertEquals(NativeAppConnect.class.getName(), nativeApp.getComponent().getClassName());
        assertEquals("expenses://open", nativeApp.getStringExtra("schemeUrl"));

        Intent folder = tap(grid, "HR tools");
        assertEquals(CategoryDialogThemeActivity.class.getName(), folder.getComponent().getClassName());
        CategoryDialogThemeActivity popup = open(CategoryDialogThemeActivity.class, folder).get();
        idle(500);
        // The folder's popup has its own tiles, and a tile inside it carries both its own catId
        // and the folder's folderCategoryId.
        Intent inFolder = tap(popup, "Holiday list");
        assertEquals(ActionButtonWebview.class.getName(), inFolder.getComponent().getClassName());
        assertEquals("23", inFolder.getStringExtra("catId"));
        assertEquals("24", inFolder.getStringExtra("folderCategoryId"));
    }

    @Test
    public void homeMenuAndTopBarOpenTheirScreens() throws Exception {
        GridActivity grid = home();
        // Each entry pairs a menu label with the class it must open. tap searches the whole decor
        // view, so drawer entries are found by their text as well.
        String[][] entries = {{"Bookmarks", ListActivity.class.getName()}, {"My Downloads", DownloadManager.class.getName()},
            {"Settings", SettingsActivity_New.class.getName()}, {"About", AboutUsActivity_New.class.getName()},
            {"Support", ActionButtonWebview.class.getName()}};
        for (String[] entry : entries) {
            Intent next = tap(grid, entry[0]);
            assertNotNull(entry[0], next);
            assertEquals(entry[0], entry[1], next.getComponent().getClassName());
        }
        // This top-bar view starts SearchAppsActivity; the inbox view starts ListActivity with
        // isInbox set.
        click(grid, R.id.myDownloadSection);
        assertEquals(SearchAppsActivity.class.getName(), runUntilStarted(2).getComponent().getClassName());
        click(grid, R.id.layoutInboxTopbar);
        Intent inbox = runUntilStarted(2);
        assertEquals(ListActivity.class.getName(), inbox.getComponent().getClassName());
        assertTrue(inbox.getBooleanExtra("isInbox", false));
    }

    @Test
    public void flashMessageOnTheHomeShowsTheNewestPushedContentAndOpensIt() throws Exception {
        GridActivity grid = home();
        FlashMessageFragment flash = (FlashMessageFragment) grid.getSupportFragmentManager().findFragmentByTag("Flash Message");
        assertNotNull(flash);
        List<String> shown = new ArrayList<>();
        // Texts are read from the dialog's own window, since the pop-up does not draw in the
        // grid's view tree.
        texts(flash.getDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("New canteen opens", "Open", "Close")));
        flash.getDialog().findViewById(R.id.openButton).performClick();
        Intent content = runUntilStarted(2);
        assertEquals(VideoScreenActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("1001", content.getStringExtra("cid"));
        // After Open, the dialog must be gone or no longer showing, whichever state the fragment
        // leaves it in.
        assertFalse(flash.getDialog() != null && flash.getDialog().isShowing());
    }

    @Test
    public void aNewAppShowsOnTheNextStartWithItsBadgeUntilOpened() throws Exception {
        org.robolectric.android.controller.ActivityController<GridActivity> first = Robolectric.buildActivity(GridActivity.class, reachHome()).setup();
        // the user leaves once the home's icons are on the device (a fetch that finds an icon missing sends
        // for the icons, and the home is then built afresh from what is stored)
        assertTrue(waitFor(10, () -> unnamed.DBManager.getInstance().getMetaData().getActionarray().stream()
            .allMatch(app -> new java.io.File(app.getImage_path()).exists())));
        first.pause().stop().destroy(); // the user leaves the app
        startAsNewProcess(); // and starts it again later, as a new process
        // The new tile is published only after the restart, so it is new to the next start.
        server.publishButton("{\"ab_id\": \"41\", \"action\": \"webview\", \"title\": \"Room booking\", \"action_url\": \"{base}/files/article.html\","
            + " \"action_display_index\": \"5\", \"action_modify_date\": \"2024-05-03 10:00:00\", \"is_hidden\": 0, \"plugin_version\": {\"version_code\": \"1\"}}");

        android.app.Application app = RuntimeEnvironment.getApplication();
        open(SplashScreenActivityNew.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // the splash waits for its fetch of the home; opening the home fetches it again, and a device's home
        // opens while that answer is still on its way over the network
        assertTrue(waitFor(10, () -> unnamed.AppConfig.isLoggedIn && unnamed.AppConfig.isSyncing));
        // Holding this endpoint keeps the home's second fetch unanswered, so the grid first shows
        // what the splash fetched.
        server.holdFile("GetKnowledgeBase.aspx");
        Intent home = runUntilStarted(20);
        assertEquals(GridActivity.class.getName(), home.getComponent().getClassName());
        GridActivity grid = open(GridActivity.class, home).get();
        View tile = null;
        // Up to 60 rounds of 500 ms sleep plus 500 ms idle, about a minute at most, until the new
        // tile appears.
        for (int i = 0; i < 60 && tile == null; i++) { // the grid shows its rebuilt pages after a 2 s timer
            Thread.sleep(500);
            idle(500);
            tile = tile(grid.getWindow().getDecorView(), "Room booking");
        }
        assertNotNull(tile);
        server.holdFile(null); // the second answer comes in, and the home builds its pages again
        // Dots hidden mark the grid rebuilding from the second answer; waitForPages then waits for
        // it to show again.
        assertTrue(waitFor(10, () -> grid.findViewById(R.id.llDots).getVisibility() != View.VISIBLE));
        waitForPages(grid);
        tile = tile(grid.getWindow().getDecorView(), "Room booking");
        // Only the newly published tile shows its badge; an older tile such as Canteen has it
        // GONE.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.newCategorySection).getVisibility());
        assertEquals(View.GONE, tile(grid.getWindow().getDecorView(), "Canteen").findViewById(R.id.newCategorySection).getVisibility());

        tile.performClick();
        assertEquals("41", runUntilStarted(2).getStringExtra("catId"));
        // The tile is looked up again after the tap, since the grid may have redrawn it.
        assertEquals(View.GONE, tile(grid.getWindow().getDecorView(), "Room booking").findViewById(R.id.newCategorySection).getVisibility());
    }

    /**
     * A hidden internalview plugin button. Published before sign-in, it sends the app to its
     * custom home in the test below. Its ab_id 40 and version_code 2 name the folder the package
     * must unpack into. version_type OPT matches the skip option the update dialog shows.
     */
    static final String HOME_PACKAGE = "{\"ab_id\": \"40\", \"action\": \"internalview\", \"title\": \"Our home\", \"action_url\": \"{base}/files/home.zip\","
        + " \"action_display_index\": \"9\", \"action_modify_date\": \"2024-05-02 10:00:00\", \"sub_type\": \"plugin\", \"plugin_install_type\": \"OPT\", \"is_hidden\": 1,"
        + " \"plugin_version\": {\"version_code\": \"2\", \"version_type\": \"OPT\", \"package_checksum\": \"{sha1:home.zip}\", \"open_code\": \"homescreen\"}}";

    @Test
    public void bannerThenCustomHomeWithItsPackageUpdate() throws Exception {
        server.publishButton(HOME_PACKAGE);
        // The banner URL is published as app meta before anything opens, so the next start after
        // sign-in finds it.
        server.publishAppMeta("banner_url", "{base}/files/article.html");
        // after sign-in the app opens its custom home at once and learns from the home's meta that it has one
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity mpin = open(com.cysaro.dronalite.activities.MPinActivity.class, signIn("jane.doe@example.com", "Secret#1")).get();
        ((EditText) mpin.findViewById(R.id.create_mpin_edittext)).setText("1234");
        ((EditText) mpin.findViewById(R.id.enter_mpin_edittext)).setText("1234");
        Intent custom = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With the home package published, the MPIN leads straight to the custom home, not to the
        // grid.
        assertEquals(CustomHomeScreenActivity.class.getName(), custom.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<CustomHomeScreenActivity> first = open(CustomHomeScreenActivity.class, custom);
        assertTrue(waitFor(10, () -> AppUtils.isShowCustomHomeScreen(RuntimeEnvironment.getApplication())));
        // On this first start no banner or other screen may follow within one second.
        assertNull(runUntilStarted(1));
        first.pause().stop().destroy(); // the user leaves the app
        startAsNewProcess(); // and starts it again later, as a new process

        // the next start shows the banner, whose skip leads to the custom home
        android.app.Application app = RuntimeEnvironment.getApplication();
        open(SplashScreenActivityNew.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Only after the restart does the splash show the banner, carrying the resolved URL.
        Intent banner = runUntilStarted(20);
        assertEquals(BannerScreen.class.getName(), banner.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/files/article.html", banner.getStringExtra("url"));
        BannerScreen bannerScreen = open(BannerScreen.class, banner).get();
        click(bannerScreen, R.id.skipButton);
        Intent home = runUntilStarted(2);
        assertEquals(CustomHomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // Skipping must also finish the banner, so back does not return to it.
        assertTrue(bannerScreen.isFinishing());

        // the home's package is offered (optional: with skip); installing downloads, unpacks and shows it
        CustomHomeScreenActivity screen = open(CustomHomeScreenActivity.class, home).get();
        idle(500);
        // The install offer is a fragment tagged "custom_home_screen" on the custom home.
        HomeScreenUpdateFragment update = (HomeScreenUpdateFragment) screen.getSupportFragmentManager().findFragmentByTag("custom_home_screen");
        assertNotNull(update);
        View dialog = update.getDialog().getWindow().getDecorView();
        // The skip section is visible because the package is marked optional.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.skip_section).getVisibility());
        dialog.findViewById(R.id.install_section).performClick();
        java.io.File page = new java.io.File(ActionButtonWebview.getCurrentZipFolderPath(screen, "40", "2"), "index.html");
        // Downloading and unpacking can take a while, so the page file is awaited up to 60 s. The
        // downloaded zip must be removed once it is unpacked.
        assertTrue(waitFor(60, page::exists));
        assertFalse(update.getDialog() != null && update.getDialog().isShowing());
        assertFalse(new java.io.File(screen.getFilesDir(), "dhq/ZIPS/cat40.zip").exists());
    }

    /** The texts of the shown text views under the view, in order. */
    static void texts(View view, List<String> out) {
        // A view that is not VISIBLE ends the walk, so no text under it is collected, whatever its
        // children's own flags say.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView) {
            // Texts are trimmed, and empty ones are dropped, so matches are exact against the
            // trimmed text.
            String text = ((android.widget.TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        // Children are walked in order, depth first, so out lists texts in the order of the view
        // tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The item of a grid or list under the view that shows the given name. */
    static View tile(View view, String name) {
        // An AdapterView is searched item by item among its child views. Only items laid out as
        // children can match, and the match must equal one whole trimmed text.
        if (view instanceof android.widget.AdapterView) {
            ViewGroup items = (ViewGroup) view;
            for (int i = 0; i < items.getChildCount(); i++) {
                List<String> itemTexts = new ArrayList<>();
                texts(items.getChildAt(i), itemTexts);
                if (itemTexts.contains(name)) {
                    return items.getChildAt(i);
                }
            }
        }
        // When no item matched, the search goes on into children, AdapterView children included,
        // so grids nested in items or in the popup are found too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tile(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no item under the view shows the name.
        return null;
    }
}

