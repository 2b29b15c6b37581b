/*
 * Drives the home grid's search screen and the favourite-apps screen under Robolectric, checking
 * results against the inherited test server's stored state. search opens the search screen from a
 * home grid, and results types a query and reads back the names held by the list's adapter; both
 * tests build on these two helpers. The first test checks what queries find and which screen a
 * tapped result starts. The second picks a favourite, checks that sending it is refused while
 * there is no active network, sends it again online, reads the server's saved record and returns
 * to the home grid.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.FavouriteAppsActivity;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.SearchAppsActivity;
import com.cysaro.mondelez.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.MessageDialog;

/** Search apps and favourite apps, from the home grid's search button. */
@RunWith(RobolectricTestRunner.class)
public class AppsJobTest extends JobTestSupport {

    /**
     * The search screen is built from the intent the grid actually started, so it gets whatever
     * extras the grid put on it.
     */
    static SearchAppsActivity search(GridActivity grid) throws Exception {
        click(grid, R.id.myDownloadSection);
        return open(SearchAppsActivity.class, runUntilStarted(2)).get();
    }

    static List<String> results(SearchAppsActivity screen, String query) throws Exception {
        ((EditText) screen.findViewById(R.id.seach_text)).setText(query);
        // The idle lets the filtering started by the text change run before the adapter is read;
        // without it the list could still show the previous query's rows.
        idle(300);
        List<String> names = new ArrayList<>();
        ListView list = screen.findViewById(R.id.category_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every adapter item is cast to CategoryVO, so any other item type in the result list
            // would throw ClassCastException here.
            names.add(((com.cysaro.dronalite.vo.CategoryVO) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void searchFindsAppsCategoriesAndFolderItemsWhichOpen() throws Exception {
        SearchAppsActivity screen = search(HomeJobTest.home());
        // Before any query, the manage-favourites entry is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.manage_fav_apps_layout).getVisibility());

        assertEquals(java.util.Arrays.asList("Learning"), results(screen, "learn"));
        Intent list = HomeJobTest.tap(screen, "Learning");
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        // A category result opens ListActivity with that category's id as the string extra "2",
        // not as an int.
        assertEquals("2", list.getStringExtra("categoryid"));

        // an item inside a folder is found by its description and opens with its folder's id
        assertEquals(java.util.Arrays.asList("Holiday list"), results(screen, "HOLIDAYS"));
        Intent inFolder = HomeJobTest.tap(screen, "Holiday list");
        assertEquals(ActionButtonWebview.class.getName(), inFolder.getComponent().getClassName());
        // The item's own id goes in catId and its folder's id goes in folderCategoryId, so the
        // item opens inside its folder.
        assertEquals("23", inFolder.getStringExtra("catId"));
        assertEquals("24", inFolder.getStringExtra("folderCategoryId"));

        // no match leaves the list empty; clearing the text brings back "manage favourite apps"
        assertTrue(results(screen, "zzz").isEmpty());
        // A query with no match also hides the manage-favourites entry; closing the search then
        // brings it back and hides the result list.
        assertEquals(View.GONE, screen.findViewById(R.id.manage_fav_apps_layout).getVisibility());
        click(screen, R.id.closeSearchSection);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.manage_fav_apps_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.category_listview).getVisibility());
    }

    @Test
    public void chosenFavouritesAreSavedToTheServerAndShownFirstOnTheHome() throws Exception {
        SearchAppsActivity screen = search(HomeJobTest.home());
        click(screen, R.id.manage_fav_apps_layout);
        Intent next = runUntilStarted(2);
        assertEquals(FavouriteAppsActivity.class.getName(), next.getComponent().getClassName());
        FavouriteAppsActivity favourites = open(FavouriteAppsActivity.class, next).get();
        // The idle lets the favourites screen load its tiles before they are looked up by label.
        idle(1000);
        View canteen = HomeJobTest.tile(favourites.getWindow().getDecorView(), "Canteen");
        assertNotNull(canteen);
        canteen.performClick();
        idle(300);
        // A chosen tile's container is drawn fully opaque (1.0) and an unchosen one at 0.3,
        // checked within 0.01.
        assertEquals(1.0f, HomeJobTest.tile(favourites.getWindow().getDecorView(), "Canteen").findViewById(R.id.gridItemContainer).getAlpha(), 0.01f);
        assertEquals(0.3f, HomeJobTest.tile(favourites.getWindow().getDecorView(), "News").findViewById(R.id.gridItemContainer).getAlpha(), 0.01f);

        // offline the choice is not sent; the app says there is no connection
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) favourites.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be restored once the offline attempt has
        // been checked.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        click(favourites, R.id.mark_app_favourite);
        Intent notice = runUntilStarted(2);
        assertEquals(favourites.getString(R.string.no_connectivity), notice.getStringExtra("description"));
        assertEquals(11, notice.getIntExtra("type", 0));
        // Nothing is stored for key "101" on the server, so the offline tap sent nothing.
        assertFalse(server.snapshot().getJSONObject("favourite_icons").has("101"));
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(online);

        click(favourites, R.id.mark_app_favourite);
        // The send finishes asynchronously, so waitFor polls for up to 10 until a MessageDialog is
        // the latest dialog and is showing.
        assertTrue(waitFor(10, () -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        HomeJobTest.texts(dialog.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains(favourites.getString(R.string.favorite_response)));
        JSONArray saved = server.snapshot().getJSONObject("favourite_icons").getJSONArray("101");
        // Exactly one entry is saved under key "101", matching the single tile chosen.
        assertEquals("[\"a:22\"]", saved.toString());

        ((MessageDialog) dialog).okButton.performClick();
        Intent home = runUntilStarted(2);
        assertEquals(GridActivity.class.getName(), home.getComponent().getClassName());
        GridActivity grid = open(GridActivity.class, home).get();
        // Sleeping lets work on other threads finish; the idle then runs what that work posted to
        // the main looper before the tiles are read.
        Thread.sleep(2500);
        idle(1000);
        List<String> tiles = new ArrayList<>();
        HomeJobTest.texts(grid.getWindow().getDecorView(), tiles);
        // texts collects tile labels in view order, so Canteen must come directly after Staff
        // Portal; if Staff Portal were missing, indexOf gives -1 and the first tile would be
        // checked instead.
        assertEquals(tiles.toString(), "Canteen", tiles.get(tiles.indexOf("Staff Portal") + 1));
    }
}
