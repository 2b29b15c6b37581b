/*
 * Drives the app's media screens through Robolectric against the local server replacement, as a
 * signed-in user reaches each content from the category list. Each test signs in through
 * openFromList, opens the detail screen from the intent it returns, and then checks what is
 * visible on three sides: the screens' views and dialogs, files under the app's external storage
 * path and its database, and the server's recorded state through snapshot(). JUnit runs the
 * superclass's startDevice before mountStorage, so the device and server are ready before storage
 * is prepared. Audio tests call audioService before the detail screen opens, and deliverStart
 * after each tap that starts the service.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaro.dronalite.activities.ImageGalleryViewPager;
import com.cysaro.dronalite.activities.ImageZoomActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.activities.SlideDeckPagesActivity;
import com.cysaro.dronalite.activities.VideoPlayerDialog;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.services.MediaPlayerService;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.mondelez.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DBManager;

/**
 * The media jobs: a video's stream, quality and download, background audio, a PDF, an image gallery and
 * a slide deck, each reached from the category list as a signed-in user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobTest extends JobTestSupport {

    /**
     * Signs in, opens the category's list as the home grid does and taps the row of cid; returns the
     * detail screen's intent.
     */
    private Intent openFromList(String category, String categoryId, String cid) throws Exception {
        // The intent that sign-in returns is dropped; the list is opened directly afterwards, the
        // way the home grid would open it.
        signIn("jane.doe@example.com", "Secret#1");
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("categoryname", category).putExtra("categoryid", categoryId).putExtra("categorydesc", "");
        ListView rows = (ListView) open(ListActivity.class, list).get().findViewById(R.id.listView);
        // The adapter can still be null while the list's data is loading, so null is checked
        // before position is searched; the wait runs for up to 60 seconds on both clocks.
        assertTrue("the list shows " + cid, waitFor(60, () -> rows.getAdapter() != null && position(rows, cid) >= 0));
        // getView builds the row's own view, so the click goes to whatever listener the adapter
        // set on that row, not to the ListView's item click.
        rows.getAdapter().getView(position(rows, cid), null, rows).performClick();
        // Allows 5 seconds for the tap to start the detail screen; if nothing starts, the result
        // is null and the next line fails.
        Intent next = runUntilStarted(5);
        assertNotNull(next);
        return next;
    }

    /** A phone's shared storage is mounted and has room; Robolectric's is neither until told. */
    @org.junit.Before
    public void mountStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The app keeps the storage path that it read first (AppConfig); Robolectric would give each
        // test a new one, so the device keeps that one.
        new File(unnamed.AppConfig.externalStoragePath).mkdirs();
        // Gives Robolectric's external directory the same path for every test, so files the app
        // writes land where the assertions look for them.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(new File(unnamed.AppConfig.externalStoragePath).toPath());
        // Block counts for total, free and available space, so a free-space query on this path
        // reports room rather than none.
        org.robolectric.shadows.ShadowStatFs.registerStats(unnamed.AppConfig.externalStoragePath, 100000, 50000, 50000);
        // A new install finds none of an earlier test's files there.
        deleteAll(new File(unnamed.AppConfig.externalStoragePath, "dhq"));
    }

    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * directory that is not empty. listFiles returns null for a plain file or a missing path,
     * which ends the recursion. Any failed delete is ignored.
     */
    static void deleteAll(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        f.delete();
    }

    @Test
    public void videoStreamsPlaysItsSoundDownloadsTheChosenQualityAndPlaysTheLocalCopy() throws Exception {
        // The audio service has to be registered for binding before any screen that binds to it
        // opens.
        org.robolectric.android.controller.ServiceController<MediaPlayerService> service = audioService();
        VideoScreenActivity detail = open(VideoScreenActivity.class, openFromList("Learning", "2", "1005")).get();
        // The detail screen fills in its content asynchronously, so the test waits until the
        // content's cid matches the tapped row.
        assertTrue(waitFor(30, () -> "1005".equals(detail.content.getCid())));
        detail.findViewById(R.id.videoimageLayout).performClick();
        Intent next = runUntilStarted(2);
        assertEquals(VideoPlayerScreen.class.getName(), next.getComponent().getClassName());
        VideoPlayerScreen player = open(VideoPlayerScreen.class, next).get();
        assertTrue(waitFor(30, () -> "1005".equals(player.currentVo.getCid())));

        // Background audio: play, then "Audio" in the choice; the audio service plays the video's sound.
        player.findViewById(R.id.playButtonSection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.contactUsSection).performClick();
        // Without this call the service never gets its onStartCommand, because Robolectric only
        // records the start request.
        deliverStart(service);
        // The media info set in audioService makes every source ready 100 ms after it is prepared,
        // so 3 seconds leaves plenty of margin.
        assertTrue(waitFor(3, () -> service.get().mediaPlayer.isPlaying()));
        assertEquals("1005", service.get().contentId);
        player.findViewById(R.id.stopAudioButtonSection).performClick();
        assertTrue(!service.get().mediaPlayer.isPlaying());

        // Stream: play, then "Video" in the choice; the stream's address comes from GetStreamUrl.aspx.
        player.findViewById(R.id.playButtonSection).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.reportBugSection).performClick();
        android.widget.VideoView video = (android.widget.VideoView) player.findViewById(R.id.videoView);
        // The video's URI stays null until the stream address has come back from the server.
        assertTrue(waitFor(30, () -> shadowOf(video).getVideoURIString() != null));
        assertEquals(server.baseUrl() + "/files/welcome.mp4", shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        player.onBackPressed();

        // On a cellular network, with downloads on cellular off, the app points to its settings (179).
        player.findViewById(R.id.inside_downloadSection).performClick();
        // Robolectric's default network is mobile, so this first download tap is refused.
        // getIntExtra returns 0 if the started screen carries no type.
        assertEquals(179, runUntilStarted(1).getIntExtra("type", 0));
        onWifi();
        // Download: the quality dialog lists low, standard and high; the low one is picked and fetched.
        player.findViewById(R.id.inside_downloadSection).performClick();
        // The quality dialog is now the latest dialog, in place of the play choice shown earlier.
        android.app.Dialog qualities = ShadowDialog.getLatestDialog();
        ListView list = (ListView) qualities.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        ((android.widget.RadioButton) list.getAdapter().getView(0, null, list)).setChecked(true);
        qualities.findViewById(R.id.type).performClick();
        // The download counts as complete when the database records it at 100 percent for this
        // cid.
        assertTrue(waitFor(60, () -> DBManager.getInstance().getDownloadPercentage("1005") == 100));
        File local = new File(unnamed.AppConfig.externalStoragePath, "dhq/Videos/1005.mp4");
        // The expected bytes are fetched straight from the server, outside the app, so the local
        // file must match the low-quality file byte for byte.
        assertTrue(java.util.Arrays.equals(fetch(server.baseUrl() + "/files/welcome_low.mp4"), java.nio.file.Files.readAllBytes(local.toPath())));
        // The server keeps it in the user's downloads, so that the next sync of "My downloads" keeps it too.
        assertTrue(waitFor(30, () -> server.snapshot().optJSONObject("downloads").optJSONObject("101") != null
                && server.snapshot().optJSONObject("downloads").optJSONObject("101").has("1005")));

        // Opens "My downloads" as a separate screen; the title must match the content's title as
        // listed there.
        assertTrue(inDownloads("Welcome video"));

        // Play the local copy in the player dialog.
        player.findViewById(R.id.playButtonSection).performClick();
        // With a local copy present, play starts VideoPlayerDialog instead of showing the
        // audio/video choice.
        Intent dialog = runUntilStarted(2);
        assertEquals(VideoPlayerDialog.class.getName(), dialog.getComponent().getClassName());
        VideoPlayerDialog localPlayer = open(VideoPlayerDialog.class, dialog).get();
        android.widget.VideoView localVideo = (android.widget.VideoView) localPlayer.findViewById(R.id.videoView);
        // The local player is given the file's own URI, not the server's address.
        assertEquals(android.net.Uri.fromFile(local).toString(), shadowOf(localVideo).getVideoURIString());

        // A local copy that was deleted meanwhile: the app says so (175) and forgets the download.
        assertTrue(local.delete());
        player.findViewById(R.id.playButtonSection).performClick();
        assertEquals(175, runUntilStarted(1).getIntExtra("type", 0));
        // Checks that the download's row has been removed from the video download table.
        assertTrue(!DBManager.getInstance().recordExists("1005", "video_downloading_table", "_videocid"));
    }

    /** Whether "My downloads" (as the home screen's drawer opens it) lists a content with this title. */
    static boolean inDownloads(String title) throws Exception {
        // The screen reads its mode from a Bundle nested under the "bundle" extra, not from a
        // plain extra.
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("type", "download");
        Activity downloads = open(com.cysaro.dronalite.activities.DownloadManager.class,
                new Intent(RuntimeEnvironment.getApplication(), com.cysaro.dronalite.activities.DownloadManager.class).putExtra("bundle", bundle)).get();
        ListView list = (ListView) downloads.findViewById(R.id.listView);
        // Returns false while the adapter is still null, so the wait keeps polling until the list
        // is filled. Every item is cast to DataVO.
        return waitFor(30, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (title.equals(((DataVO) list.getAdapter().getItem(i)).getTitle())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The device joins a Wi-Fi network (Robolectric's device is on a mobile one). */
    static void onWifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Sets the active network to connected Wi-Fi, subtype 0, marked available.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    @Test
    public void audioPlaysInTheBackgroundPausesSeeksStopsAndPostsTheTimeListened() throws Exception {
        org.robolectric.android.controller.ServiceController<MediaPlayerService> service = audioService();
        VideoScreenActivity detail = open(VideoScreenActivity.class, openFromList("Learning", "2", "1006")).get();
        assertTrue(waitFor(30, () -> "1006".equals(detail.content.getCid())));

        // The same button toggles between play and pause; this first press starts the service
        // through the app.
        detail.findViewById(R.id.playAudioButtonSection).performClick();
        deliverStart(service);
        MediaPlayerService audio = service.get();
        assertTrue(waitFor(3, () -> audio.mediaPlayer.isPlaying()));
        assertEquals("1006", audio.contentId);
        // A pause before a whole second was heard reports nothing.
        detail.findViewById(R.id.playAudioButtonSection).performClick();
        assertTrue(!audio.mediaPlayer.isPlaying());
        detail.findViewById(R.id.playAudioButtonSection).performClick();
        assertTrue(audio.mediaPlayer.isPlaying());
        // Moves the app's clock on by 2 seconds while audio plays.
        idle(2000);
        SeekBar bar = (SeekBar) detail.findViewById(R.id.audioSeekbar);
        // Calls the seek bar's listener directly with fromUser true, as a drag would; the value is
        // in milliseconds, as the next check on getCurrentPosition shows.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10000, true);
        assertTrue(waitFor(1, () -> audio.mediaPlayer.getCurrentPosition() >= 10000));

        detail.findViewById(R.id.playAudioButtonSection).performClick();
        assertTrue(!audio.mediaPlayer.isPlaying());
        // Waits until the seconds summed by listened reach 10, the position the seek moved to.
        assertTrue(waitFor(30, () -> listened("1006") >= 10));

        detail.findViewById(R.id.playAudioButtonSection).performClick();
        assertTrue(audio.mediaPlayer.isPlaying());
        idle(3000);
        detail.findViewById(R.id.stopAudioButtonSection).performClick();
        // Stop differs from pause in that it also leaves the player unprepared.
        assertTrue(!audio.mediaPlayer.isPlaying() && !audio.prepared);
        // Waits until the summed reports reach at least 23 seconds after the stop.
        assertTrue(waitFor(30, () -> listened("1006") >= 23));
    }

    @Test
    public void pdfIsDownloadedKeptEncryptedShownWithItsPageCountAndEncryptedAgainOnLeaving() throws Exception {
        VideoScreenActivity detail = open(VideoScreenActivity.class, openFromList("Learning", "2", "1013")).get();
        assertTrue(waitFor(30, () -> "1013".equals(detail.content.getCid())));
        // On this detail screen the section opens the PDF viewer for this content.
        detail.findViewById(R.id.startSurveySection).performClick();
        Intent next = runUntilStarted(2);
        assertEquals(PdfViewerScreen.class.getName(), next.getComponent().getClassName());
        // The viewer checks which activity is in front before it shows a file it got ready, so
        // this must be set before the screen opens.
        onTop(next);
        org.robolectric.android.controller.ActivityController<PdfViewerScreen> viewer = open(PdfViewerScreen.class, next);
        TextView pages = (TextView) viewer.get().findViewById(R.id.topbarPageCount);
        // The page count shows "1/1" only once the file has been downloaded and opened; the wait
        // allows 60 seconds.
        assertTrue(waitFor(60, () -> "1/1".equals(pages.getText().toString())));
        File pdf = new File(unnamed.AppConfig.externalStoragePath + "/dhq/PDF/1013.pdf");
        // While the viewer is showing it, the file on storage starts with the plain %PDF header.
        assertTrue(isPlainPdf(pdf));
        assertEquals(100, DBManager.getInstance().getDownloadPercentage("1013"));

        // Leaving the viewer goes through pause, stop and destroy, which starts the file's
        // encryption.
        viewer.pause().stop().destroy();
        // The length check stops an emptied or missing file from passing as encrypted, since
        // isPlainPdf returns false for both.
        assertTrue(waitFor(30, () -> pdf.length() > 0 && !isPlainPdf(pdf)));
    }

    @Test
    public void pdfIsEmailedSavedToAndRemovedFromTheDownloads() throws Exception {
        VideoScreenActivity detail = open(VideoScreenActivity.class, openFromList("Learning", "2", "1004")).get();
        assertTrue(waitFor(30, () -> "1004".equals(detail.content.getCid())));
        detail.findViewById(R.id.startSurveySection).performClick();
        Intent next = runUntilStarted(2);
        onTop(next);
        PdfViewerScreen viewer = open(PdfViewerScreen.class, next).get();
        TextView pages = (TextView) viewer.findViewById(R.id.topbarPageCount);
        assertTrue(waitFor(60, () -> "1/1".equals(pages.getText().toString())));

        // E-mail: the mail app gets the file through the app's FileProvider.
        viewer.findViewById(R.id.sharePDFSection).performClick();
        Intent mail = runUntilStarted(1);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Staff handbook", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        android.net.Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cysaro.mondelez.fileprovider", stream.getAuthority());
        // The URI's path is the provider's mapped name followed by the file's place under external
        // storage, not an absolute file path.
        assertEquals("/external/dhq/PDF/1004.pdf", stream.getPath());

        // Save to the downloads: the server keeps it for the user, and "My downloads" lists it.
        viewer.findViewById(R.id.downloadSection).performClick();
        assertTrue(waitFor(30, () -> server.snapshot().optJSONObject("downloads").optJSONObject("101") != null
                && server.snapshot().optJSONObject("downloads").optJSONObject("101").has("1004")));
        // After a save, the app starts a screen of type 11.
        assertEquals(11, runUntilStarted(2).getIntExtra("type", 0));
        assertTrue(inDownloads("Staff handbook"));

        // Remove: the delete question (177), answered yes, takes it off the server, the device and the list.
        viewer.findViewById(R.id.downloadSection).performClick();
        Intent question = runUntilStarted(1);
        assertEquals(177, question.getIntExtra("type", 0));
        org.robolectric.android.controller.ActivityController<com.cysaro.dronalite.activities.DialogThemeActivity> ask =
                open(com.cysaro.dronalite.activities.DialogThemeActivity.class, question);
        ask.get().findViewById(R.id.yesButtonSection).performClick();
        // The question's screen is closed fully after the answer, as a device would do once it is
        // answered.
        ask.pause().stop().destroy();
        // The entry for 101 is known to exist by now, because the save above waited for it.
        assertTrue(waitFor(30, () -> !server.snapshot().optJSONObject("downloads").optJSONObject("101").has("1004")));
        assertTrue(waitFor(30, () -> !viewer.pdfFile.exists()));
        assertTrue(!inDownloads("Staff handbook"));
    }

    @Test
    public void galleryIsSweptThroughAndTheImagesSeenReachTheServer() throws Exception {
        // No tap is needed: for this content the detail screen starts the gallery by itself, and
        // up to 30 seconds are allowed for that.
        open(VideoScreenActivity.class, openFromList("Learning", "2", "1007"));
        Intent next = runUntilStarted(30);
        assertEquals(ImageGalleryViewPager.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ImageGalleryViewPager> gallery = open(ImageGalleryViewPager.class, next);
        TextView counter = (TextView) gallery.get().findViewById(R.id.progresss);
        assertEquals("1/2", counter.getText().toString());
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) gallery.get().findViewById(R.id.imagesgallery);
        // Smooth scrolling runs on the looper, so the half-second idle lets the page settle before
        // the counter is read.
        pager.setCurrentItem(1, true);
        idle(500);
        assertEquals("2/2", counter.getText().toString());
        TextView caption = (TextView) pager.getChildAt(1).findViewById(R.id.imgDescription);
        assertEquals("The prize", caption.getText().toString());

        gallery.get().findViewById(R.id.doneSection).performClick();
        gallery.pause().stop().destroy();
        // A quick string search over all events, before the last matching event is parsed in full.
        assertTrue(waitFor(30, () -> server.snapshot().optJSONArray("events").toString().contains("galleryWatched")));
        org.json.JSONObject watched = lastEvent("galleryWatched").optJSONObject("body").optJSONObject("data");
        assertEquals("1007", watched.optString("cid"));
        // Two images were seen, one for each page the pager showed.
        assertEquals(2, watched.optJSONArray("image_seen").length());
    }

    @Test
    public void slideDeckIsPagedThroughItsImageZoomedAndTheResultClosesTheCaller() throws Exception {
        // Built as a controller rather than through open, so the screen can later receive the
        // deck's result and be checked for finishing.
        org.robolectric.android.controller.ActivityController<VideoScreenActivity> detail =
                Robolectric.buildActivity(VideoScreenActivity.class, openFromList("Learning", "2", "1008")).setup();
        assertTrue(waitFor(30, () -> "1008".equals(detail.get().content.getCid())));
        detail.get().findViewById(R.id.startSurveySection).performClick();
        Intent next = runUntilStarted(2);
        assertEquals(SlideDeckPagesActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<SlideDeckPagesActivity> deck = open(SlideDeckPagesActivity.class, next);
        TextView count = (TextView) deck.get().findViewById(R.id.slideCount);
        // endsWith allows for any text the screen shows before the counter.
        assertTrue(count.getText().toString().endsWith("1/2"));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) deck.get().findViewById(R.id.slidePager);
        assertTrue(waitFor(10, () -> texts(pager).contains("The range")));

        // The first slide's picture, once loaded, opens full screen.
        View picture = pager.getChildAt(0).findViewById(R.id.imageContainer);
        // The tap is retried inside the wait because the picture opens full screen only once
        // loaded. Each try uses up the next started activity, and only a zoom intent whose path
        // exists on disk ends the wait.
        assertTrue(waitFor(30, () -> {
            picture.performClick();
            Intent zoom = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return zoom != null && ImageZoomActivity.class.getName().equals(zoom.getComponent().getClassName())
                    && new File(zoom.getStringExtra("path")).exists();
        }));

        deck.get().findViewById(R.id.btnNext).performClick();
        idle(500);
        assertTrue(count.getText().toString().endsWith("2/2"));
        assertTrue(texts(pager).contains("Prices"));
        // Past the last slide the deck closes with 200, and the content page that started it closes too.
        deck.get().findViewById(R.id.btnNext).performClick();
        assertTrue(deck.get().isFinishing());
        // Robolectric does not deliver results between activities, so the deck's result code and
        // intent are handed to the detail screen by hand, matched by the intent that started the
        // deck.
        shadowOf(detail.get()).receiveResult(next, shadowOf(deck.get()).getResultCode(), shadowOf(deck.get()).getResultIntent());
        assertEquals(200, shadowOf(deck.get()).getResultCode());
        assertTrue(detail.get().isFinishing());
    }

    /** The texts shown under a view, one a line. */
    static String texts(View v) {
        // Walks the view tree depth first; TextView subclasses such as buttons add their text too.
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * Every match overwrites the one before, so the last event of that type wins; returns null if
     * there is none.
     */
    private org.json.JSONObject lastEvent(String type) {
        org.json.JSONArray events = server.snapshot().optJSONArray("events");
        org.json.JSONObject last = null;
        for (int i = 0; i < events.length(); i++) {
            if (type.equals(events.optJSONObject(i).optString("type"))) {
                last = events.optJSONObject(i);
            }
        }
        return last;
    }

    /**
     * Reads the whole file and decodes it as ISO-8859-1, one character per byte; a read failure,
     * such as a missing file, counts as not plain.
     */
    static boolean isPlainPdf(File f) {
        try {
            return new String(java.nio.file.Files.readAllBytes(f.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF");
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** The seconds of audio listened to, as the server got them (audioWatched events), added up. */
    private int listened(String cid) {
        // Sums time_spent across every audioWatched event for the cid; for example, reports of 4
        // and 7 give 11.
        org.json.JSONArray events = server.snapshot().optJSONArray("events");
        int seconds = 0;
        for (int i = 0; i < events.length(); i++) {
            org.json.JSONObject e = events.optJSONObject(i);
            org.json.JSONObject data = e.optJSONObject("body").optJSONObject("data");
            if ("audioWatched".equals(e.optString("type")) && cid.equals(data.optString("cid"))) {
                // time_spent is read as a string and then parsed as an integer.
                seconds += Integer.parseInt(data.optString("time_spent"));
            }
        }
        return seconds;
    }

    /**
     * The system's part for the app's audio service: it makes the service when the app binds to it, and
     * the device's media framework plays any source, 30 s long, ready 0.1 s after it is asked.
     */
    private static org.robolectric.android.controller.ServiceController<MediaPlayerService> audioService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // MediaInfo takes the duration and the preparation delay, both in milliseconds.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 100));
        org.robolectric.android.controller.ServiceController<MediaPlayerService> service =
                org.robolectric.Robolectric.buildService(MediaPlayerService.class).create();
        // The binder comes from the same service instance that is returned, so the app's bind and
        // the test's later checks reach the same object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaPlayerService.class),
                new android.content.ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
        return service;
    }

    /** Hands the service the intent that the app started it with, and lists it as running. */
    private static void deliverStart(org.robolectric.android.controller.ServiceController<MediaPlayerService> service) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Takes the oldest start request not yet consumed; the assertion fails if another service
        // was asked for first.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerService.class.getName(), start.getComponent().getClassName());
        service.get().onStartCommand(start, 0, 1);
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = start.getComponent();
        // Lists the service as the only running one, for the app's queries about whether it runs.
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(running));
    }

    static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            // readAllBytes reads until end of stream, so fetch returns the complete file as the
            // server sends it.
            return in.readAllBytes();
        }
    }

}
