/*
 * Starts FolioActivity under Robolectric with intents that either sideload a folio directory
 * through the folio_dir extra or name a stored folio through folioId. The tests check what the
 * reader builds: the table of contents, the page, the HUD, links, the back history, the in-app
 * browser and the cases that finish it. open runs the full setup and idles the main looper. create
 * stops after onCreate, so refusals show before any later callback. waitUntil polls by sleeping
 * and advancing the looper 100 ms at a time, for results that arrive later.
 */
package com.callazo.folioview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.callazo.LibraryActivity;
import com.callazo.R;
import com.callazo.content.IContent;
import com.callazo.folioview.view.FolioDrawerLayout;
import com.callazo.model.ContentImpl;
import com.callazo.model.Folio;
import com.callazo.persistence.ApplicationOpenHelper;
import com.callazo.utils.ModificationKey;
import com.callazo.webview.InAppBrowserClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The reader as Android starts it, with the sample folios of stubs/ and folios of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioActivityTest {
    /**
     * Gives each test a fresh folder for the folios it writes itself; the rule deletes it
     * afterwards.
     */
    @Rule public TemporaryFolder _temp = new TemporaryFolder();

    @Before
    public void resetOpenHelperCount() throws Exception {
        // Zeroes the static ApplicationOpenHelper instance count before every test, whatever
        // earlier tests left in it.
        Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
    }

    @Test
    public void opensSideloadedFolioWithTocAndPage() throws Exception {
        FolioActivity activity = open(sample("sample1")).get();
        Folio folio = activity._viewModel.getCurrentFolio();
        assertFalse(activity.isFinishing());
        assertEquals("sample1", folio.getId());
        // A sideloaded folio is usable at once: installed, viewable and on the internal volume.
        assertTrue(folio.isInstalled() && folio.isViewable());
        assertEquals("internal", folio.getVolumeId());

        FolioDrawerLayout drawer = drawer(activity);
        // The drawer's child 1 is the table of contents; sample1 has three articles, and the one
        // at index 1 is titled PDF Page.
        ListView toc = (ListView) drawer.getChildAt(1);
        assertEquals(3, toc.getAdapter().getCount());
        assertEquals("PDF Page", toc.getAdapter().getItem(1));
        final ViewGroup page = page(drawer);
        // The page receives its single content view only after loading, so the test polls for it.
        waitUntil(() -> page.getChildCount() == 1);
        assertTrue(page.getChildAt(0) instanceof IContent);
    }

    @Test
    public void pausedSideloadReopensByIdAtItsReadingPosition() throws Exception {
        ActivityController<FolioActivity> controller = open(sample("sample1"));
        ListView toc = (ListView) drawer(controller.get()).getChildAt(1);
        // Selects the third article; the pause that follows stores the scroll position, so the
        // saved row's focus index becomes 2.
        toc.performItemClick(null, 2, 2);
        controller.pause();
        waitUntil(() -> {
            Folio row = Folio.getDao().queryForId("sample1");
            return row != null && row.getScrollPosition().getFocusIndex() == 2;
        });
        // Destroys the reader so the next open builds a new one that finds sample1 by id in the
        // database only.
        controller.stop().destroy();

        FolioActivity byId = open(new Intent().putExtra("folioId", "sample1")).get();
        assertFalse(byId.isFinishing());
        assertEquals(3, byId._viewModel.getCurrentFolio().getArticles().size());
        // Reopening by id restores the article that was showing at pause, index 2.
        assertEquals(2, byId._viewModel.getCurrentArticleIndex());
    }

    @Test
    public void unusableFoliosFinishTheReader() throws Exception {
        // No extra, an unknown id, an empty directory, malformed XML and a folio without an id
        // each end the reader already in onCreate.
        assertTrue(create(new Intent()).isFinishing());
        assertTrue(create(new Intent().putExtra("folioId", "unknown")).isFinishing());
        assertTrue(create(sideload(_temp.newFolder("empty"))).isFinishing());
        assertTrue(create(sideload(folio("malformed", "<folio title=\"no id\"><article"))).isFinishing());
        assertTrue(create(sideload(folio("noid", "<folio title=\"no id\"/>"))).isFinishing());

        FolioActivity none = create(sideload(folio("none", "<folio id=\"none\" orientations=\"none\"/>")));
        // This refusal and its toast are checked only after idling the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.error_unable_to_display_in_either_orientation), ShadowToast.getTextOfLatestToast());

        // Clears the recorded toasts, so the next assertion cannot match the orientation toast.
        ShadowToast.reset();
        final FolioActivity broken = open(sideload(folio("broken",
                "<folio id=\"broken\"><article name=\"a\" title=\"A\" file=\"missing.xml\"/></folio>"))).get();
        waitUntil(broken::isFinishing);
        assertEquals(broken.getString(R.string.error_unable_to_parse_folio), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        File unthumbed = folio("unthumbed", "<folio id=\"unthumbed\"><article name=\"a\" title=\"A\" file=\"a.xml\"/></folio>");
        // An article whose tile shows a PDF with no thumbnail also ends the reader with the parse
        // error.
        Files.write(new File(unthumbed, "a.xml").toPath(), "<article><tile content=\"doc.pdf\"/></article>".getBytes(StandardCharsets.UTF_8));
        final FolioActivity pdfWithoutThumbnail = open(sideload(unthumbed)).get();
        waitUntil(pdfWithoutThumbnail::isFinishing);
        assertEquals(pdfWithoutThumbnail.getString(R.string.error_unable_to_parse_folio), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "land")
    public void portraitFolioOnLandscapeDeviceRequestsRotationFirst() {
        FolioActivity activity = create(sample("sample2"));
        assertFalse(activity.isFinishing());
        // On a landscape device a portrait-only folio first requests the portrait orientation and
        // adds nothing to the content view yet.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void menuAndMenuKeyToggleTheDrawerAndHomeGoesToLibrary() {
        FolioActivity activity = open(sample("sample1")).get();
        FolioDrawerLayout drawer = drawer(activity);
        // The about item is not in the options menu the reader builds, yet clickMenuItem below
        // still dispatches its id, and the reader answers with the dialog.
        assertNull(menu(activity).findItem(R.id.view_about_menu_item));

        shadowOf(activity).clickMenuItem(R.id.toc_menu_item);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // The menu key closes the drawer that the contents item opened.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        shadowOf(activity).clickMenuItem(R.id.view_about_menu_item);
        String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        Folio folio = activity._viewModel.getCurrentFolio();
        // The about message names the folio's local storage id and the first article's.
        assertEquals("Folio ID: " + folio.getLocalStorageId() + "\nArticle ID: "
                + folio.getArticles().get(0).getLocalStorageId(), about);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), started.getComponent().getClassName());
        // Home goes back to the library with CLEAR_TOP and finishes the reader.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unhandledTapTogglesHudAndTimerHidesIt() {
        FolioActivity activity = open(sample("sample1")).get();
        ActionBar hud = activity.getActionBar();
        // The reader starts with the HUD hidden and the window full screen.
        assertFalse(hud.isShowing());
        assertTrue(isFullScreen(activity));

        tap(activity);
        assertTrue(hud.isShowing());
        // A tap no content handles shows the HUD and leaves full screen; a second such tap hides
        // it again.
        assertFalse(isFullScreen(activity));
        tap(activity);
        assertFalse(hud.isShowing());

        // A third tap shows the HUD; a link and then Back leave it showing, and five seconds of
        // looper time let the hide timer take it away.
        tap(activity);
        activity._navigationController.handleNavToUri(Uri.parse("navto://pdfpage"));
        shadowOf(activity).clickMenuItem(R.id.view_back_menu_item);
        assertTrue(hud.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(hud.isShowing());
    }

    @Test
    public void navtoGotoBackAndInAppBrowser() throws Exception {
        ActivityController<FolioActivity> sample2 = open(sample("sample2"));
        assertEquals(1, sample2.get()._viewModel.getCurrentArticleIndex()); // right-bound: starts at the last
        // Pausing saves a row for sample2, so it exists in the database before the goto link below
        // names it.
        sample2.pause();
        waitUntil(() -> Folio.getDao().queryForId("sample2") != null);
        sample2.stop().destroy();

        ActivityController<FolioActivity> controller = open(sample("sample1"));
        FolioActivity activity = controller.get();
        MenuItem back = menu(activity).findItem(R.id.view_back_menu_item);
        // With no link followed yet, there is nothing to go back to and Back stays hidden.
        assertFalse(back.isVisible());

        activity._navigationController.handleNavToUri(Uri.parse("navto://story#part2"));
        assertTrue(back.isVisible());
        assertEquals(2, activity._viewModel.getCurrentArticleIndex());
        final ViewGroup page = page(drawer(activity));
        waitUntil(() -> page.getChildCount() == 1);
        // The fragment of the link is kept: the page's web view loads story.html#part2.
        assertTrue(shadowOf(findWebView(page)).getLastLoadedUrl().endsWith("story.html#part2"));

        shadowOf(activity).clickMenuItem(R.id.view_back_menu_item);
        // Back returns to article 0, and with the history empty again, Back hides.
        assertEquals(0, activity._viewModel.getCurrentArticleIndex());
        assertFalse(back.isVisible());

        // Passing true opens the link in the in-app browser dialog rather than leaving the app.
        activity._navigationController.handleUri(Uri.parse("http://localhost/more"), true);
        Dialog browser = ShadowDialog.getLatestDialog();
        WebView browserView = findWebView(browser.getWindow().getDecorView());
        assertTrue(shadowOf(browserView).getWebViewClient() instanceof InAppBrowserClient);
        assertEquals("http://localhost/more", shadowOf(browserView).getLastLoadedUrl());
        // Dismissed so that later dialog lookups do not find the browser.
        browser.dismiss();

        // A listed folio that is not viewable would be refused by the reader: the link starts nothing.
        activity._libraryModel.getFolios().put("listed", activity._folioXmlReader.readTopLevelFolioXml(
                new ByteArrayInputStream("<folio id=\"listed\"/>".getBytes(StandardCharsets.UTF_8)), null));
        activity._navigationController.handleGoToUri(Uri.parse("goto://listed/cover"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity._navigationController.handleGoToUri(Uri.parse("goto://sample2/first"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Delivers the started intent to the running reader, which adopts it as its own intent
        // and, after idling, is recreated.
        controller.newIntent(started);
        assertEquals("sample2", activity.getIntent().getStringExtra("folioId"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(activity, controller.get());
        // Robolectric recreates from the controller's first intent; a device keeps the adopted one.
        FolioActivity reader = open(started).get();
        assertEquals("sample2", reader._viewModel.getCurrentFolio().getId());
        assertEquals(0, reader._viewModel.getCurrentArticleIndex());
    }

    @Test
    public void storageRemovalFinishesAndTeardownClearsViewModel() throws Exception {
        ActivityController<FolioActivity> controller = open(sample("sample1"));
        FolioActivity activity = controller.get();
        Folio folio = activity._viewModel.getCurrentFolio();
        Field key = ContentImpl.class.getDeclaredField("modificationKey");
        key.setAccessible(true);
        // Moves the folio to volume sdcard1 through its own modification key, so the unmount
        // broadcast below matches it.
        folio.setVolumeId((ModificationKey) key.get(folio), "sdcard1");

        // Unmounting the storage under /mnt/sdcard1 finishes the reader once the looper runs the
        // receiver.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/sdcard1")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the reader clears the view model's current folio.
        assertNull(activity._viewModel.getCurrentFolio());
    }

    @Test
    public void turningToTheOtherOrientationRecreatesTheReader() {
        ActivityController<FolioActivity> controller = open(sample("sample1"));
        FolioActivity activity = controller.get();
        // Adds the landscape qualifier; configurationChange plus 10 ms of looper time must give a
        // new activity instance.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertNotSame(activity, controller.get());
    }

    private static ActivityController<FolioActivity> open(Intent intent) {
        ActivityController<FolioActivity> controller = Robolectric.buildActivity(FolioActivity.class, intent).setup();
        // Runs the work that setup posted, so the reader is fully started when a test begins.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Only onCreate: a refused folio ends the reader there, before any other callback. */
    private static FolioActivity create(Intent intent) {
        return Robolectric.buildActivity(FolioActivity.class, intent).create().get();
    }

    private static Intent sample(String name) {
        return sideload(new File("stubs/server/folios", name));
    }

    private static Intent sideload(File dir) {
        // The reader takes the folio directory as an absolute path in the folio_dir extra.
        return new Intent().putExtra("folio_dir", dir.getAbsolutePath());
    }

    private File folio(String name, String folioXml) throws Exception {
        File dir = _temp.newFolder(name);
        Files.write(new File(dir, "Folio.xml").toPath(), folioXml.getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    /** The options menu as the system builds it for the action bar. */
    private static Menu menu(FolioActivity activity) {
        // RoboMenu stands in for the menu the system would pass to onCreateOptionsMenu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static FolioDrawerLayout drawer(FolioActivity activity) {
        // The drawer is the first child of the activity's content view.
        return (FolioDrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The drawer's content frame holds the page (the article's tiles) under the overlays. */
    private static ViewGroup page(FolioDrawerLayout drawer) {
        return (ViewGroup) ((ViewGroup) drawer.getChildAt(0)).getChildAt(0);
    }

    /**
     * Searches depth-first and returns the first web view found, or null when the tree has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean isFullScreen(FolioActivity activity) {
        // Full screen means the window's flags include FLAG_FULLSCREEN.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** A tap in the middle of the page, confirmed once the double-tap timeout has passed. */
    private static void tap(FolioActivity activity) {
        // Down and up 10 ms apart at the centre of the decor view make a single tap.
        long now = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f;
        float y = root.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms passes the standard 300 ms double-tap timeout, so the tap is confirmed as single.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of a 20 ms sleep and 100 ms of looper time; the final assertion turns a
        // timeout into a failure.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.call());
    }
}
