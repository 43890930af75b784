/*
 * Drives LibraryActivity under Robolectric against a StubServer that serves a copy of the sample
 * folios. The tests check covers, titles, previews, taps, column counts, signal handler cleanup,
 * the entitlement banner and the JavaScript API actions it forwards. Each test calls start, which
 * builds the activity and polls until the expected number of visible covers appears. waitFor does
 * that polling by sleeping on the test thread and idling the main looper in turns, so background
 * work can finish and post its results. Server URLs reach the app through system properties, and
 * private state is read or reset through reflection.
 */
package com.callazo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.callazo.folioview.FolioActivity;
import com.callazo.jsapi.JsApiMediator;
import com.callazo.library.CoverGroup;
import com.callazo.library.CoverGridView;
import com.callazo.library.CoverView;
import com.callazo.library.EntitlementBannerView;
import com.callazo.library.operation.LibraryOperationsTest;
import com.callazo.library.preview.FolioPreviewProvider;
import com.callazo.library.settings.SettingsActivity;
import com.callazo.model.ContentImpl;
import com.callazo.model.Folio;
import com.callazo.persistence.ApplicationOpenHelper;
import com.callazo.signal.SignalFactory;
import com.callazo.stubs.StubServer;
import com.callazo.utils.ModificationKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
    private File _folios;
    private StubServer _server;
    private ActivityController<LibraryActivity> _controller;
    private LibraryActivity _activity;
    private CoverGridView _grid;

    @Before
    public void setUp() throws Exception {
        // Zeroes the static ApplicationOpenHelper instance count, so each test starts from zero
        // whatever earlier tests left in it; tearDown zeroes it again.
        resetOpenHelperCount();
        // Works on a copy of the stub folios, because coverShowsItsFoliosNewTitleAfterAnUpdate
        // rewrites a Folio.xml inside it.
        _folios = LibraryOperationsTest.copy(new File("stubs/server/folios"));
        _server = new StubServer(_folios);
        // The port that start returns is the one both URLs below use.
        int port = _server.start(0);
        // Both URLs are set here, before any test builds the activity, and cleared in tearDown so
        // they do not carry into other test classes.
        System.setProperty("LibraryServerUrl", "http://127.0.0.1:" + port + "/library");
        System.setProperty("SignInServerUrl", "http://127.0.0.1:" + port + "/signin");
    }

    @After
    public void tearDown() throws Exception {
        _server.stop();
        System.clearProperty("LibraryServerUrl");
        System.clearProperty("SignInServerUrl");
        // Only bannerHidesWhileSignedIn sets this property; it is cleared after every test so no
        // other test sees it.
        System.clearProperty("AutoHideEntitlementBanner");
        resetOpenHelperCount();
    }

    @Test
    public void rowsShowEveryFolioWithTitleAndPreview() throws Exception {
        // The stub server lists two folios, so start waits for two visible covers.
        start(2);
        // Previews arrive asynchronously, so the test polls until both image views hold a drawable
        // before it checks the titles.
        waitFor(() -> preview(covers().get(0)) && preview(covers().get(1)));
        assertEquals("Sample One", title(covers().get(0)));
        assertEquals("Sample Two", title(covers().get(1)));
    }

    @Test
    public void coverShowsItsFoliosNewTitleAfterAnUpdate() throws Exception {
        start(2);
        Path xml = new File(_folios, "sample1/Folio.xml").toPath();
        // Renames sample1 in the served copy; the following update fetches the listing again, and
        // the first cover must pick up the new title.
        Files.write(xml, new String(Files.readAllBytes(xml), UTF_8).replace("Sample One", "Sample One, renamed").getBytes(UTF_8));
        _activity._libraryModel.update();
        waitFor(() -> "Sample One, renamed".equals(title(covers().get(0))));
    }

    @Test
    public void tappingOpensOnlyViewableFolios() throws Exception {
        start(2);
        Folio folio = _activity._libraryModel.getFolios().get("sample2");
        // The library never marks a listed folio viewable; FolioActivity does so with the key.
        Field key = ContentImpl.class.getDeclaredField("modificationKey");
        key.setAccessible(true);
        // The key read from the private field is handed back to setViewable, so the change goes
        // through the folio's own key; only sample2 becomes viewable.
        folio.setViewable((ModificationKey) key.get(folio), true);

        covers().get(0).performClick();
        // sample1 is still not viewable, so tapping its cover starts no activity and
        // getNextStartedActivity returns null.
        assertNull(shadowOf(_activity).getNextStartedActivity());
        covers().get(1).performClick();
        Intent intent = shadowOf(_activity).getNextStartedActivity();
        assertEquals(FolioActivity.class.getName(), intent.getComponent().getClassName());
        // The reader is told which folio to open through the folioId extra.
        assertEquals("sample2", intent.getStringExtra("folioId"));
    }

    @Test
    @Config(qualifiers = "w250dp-h300dp-port")
    public void previewsOfRowsBelowTheScreenArePreloaded() throws Exception {
        // One column: the second folio's row lies below the screen and gets no cover view.
        start(1);
        // Reads the provider's private preview cache through reflection, because the folio it
        // checks has no cover view whose image could be inspected.
        Field field = FolioPreviewProvider.class.getDeclaredField("_cache");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        LruCache<String, Object> cache = (LruCache<String, Object>) field.get(_activity._previewProvider);
        // The preview for sample2 lands in the cache while covers() still finds only the single
        // on-screen cover.
        waitFor(() -> cache.get("sample2") != null);
        assertEquals(1, covers().size());
    }

    @Test
    public void columnCountFollowsWidthAndOrientation() throws Exception {
        start(2);
        // Pairs of a width in dp and the expected column count; for example, a 400 dp portrait
        // grid must show 2 columns per row.
        int[] portrait = {250, 1, 400, 2, 600, 3, 1100, 4};
        int[] landscape = {350, 2, 450, 3, 600, 4, 800, 5, 1100, 6};
        assertColumns(portrait);
        // Adds the landscape qualifier to the current configuration, so the same grid is measured
        // again against the landscape table.
        RuntimeEnvironment.setQualifiers("+land");
        assertColumns(landscape);
    }

    @Test
    public void recreatedLibraryLeavesNoHandlersOnTheModels() throws Exception {
        start(2);
        Folio folio = _activity._libraryModel.getFolios().get("sample1");
        // Handler counts on the library model, view model and one folio before recreation; equal
        // counts afterwards mean the old activity removed its handlers rather than leaving them
        // next to the new ones.
        int[] before = {handlers(_activity._libraryModel.getChangedSignal()), handlers(_activity._libraryViewModel.getChangedSignal()), handlers(folio.getChangedSignal())};
        // recreate returns a new activity, so the grid must be looked up again; the old one
        // belongs to the destroyed instance.
        _activity = _controller.recreate().get();
        _grid = _activity.findViewById(R.id.coverGrid);
        // The new instance fills its grid asynchronously, so the handler counts are taken only
        // once both covers are back.
        waitFor(() -> covers().size() == 2);
        int[] after = {handlers(_activity._libraryModel.getChangedSignal()), handlers(_activity._libraryViewModel.getChangedSignal()), handlers(folio.getChangedSignal())};
        assertArrayEquals(before, after);
    }

    @Test
    public void bannerHidesWhileSignedIn() throws Exception {
        // Set before start builds the activity, and cleared in tearDown.
        System.setProperty("AutoHideEntitlementBanner", "true");
        start(2);
        View banner = _activity.findViewById(R.id.entitlementBanner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Signs in against the stub server's sign-in URL; the banner must go from visible to gone.
        _activity._libraryModel.signIn("reader", "secret");
        waitFor(() -> banner.getVisibility() == View.GONE);
        // Waits until no state-changing operation remains, so signOut does not start while the
        // sign-in is still running.
        waitFor(() -> _activity._libraryModel.getCurrentStateChangingOperation() == null);
        _activity._libraryModel.signOut();
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
    }

    @Test
    public void displaySignInSignsInAndUpdatesThePage() throws Exception {
        // displaySignIn opens the sign-in dialog that signInWith fills in below.
        View banner = startBanner("{\"service\":\"authenticationService\",\"method\":\"displaySignIn\"}");
        signInWith("reader", "secret");
        waitFor(() -> _activity._libraryModel.isSignedIn());
        // The banner page learns the new state through evaluated JavaScript, so the test waits for
        // a script that reports the user as authenticated with the name reader.
        waitFor(() -> js(banner).contains("\"isUserAuthenticated\":true") && js(banner).contains("\"userName\":\"reader\""));
    }

    @Test
    public void signInWithEmptyPasswordIsRefused() throws Exception {
        startBanner("{\"service\":\"authenticationService\",\"method\":\"displaySignIn\"}");
        signInWith("reader", "");
        // String.valueOf turns a missing toast into "null", so the condition stays false instead
        // of throwing until a toast mentioning the password appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("password"));
        assertFalse(_activity._libraryModel.isSignedIn());
    }

    @Test
    public void displaySettingsDialogOpensTheAnalyticsSwitch() throws Exception {
        View banner = startBanner("{\"service\":\"settingsService\",\"method\":\"displaySettingsDialog\"}");
        // displaySettingsDialog starts SettingsActivity; that activity is built here from the very
        // intent the library sent.
        Intent intent = shadowOf(_activity).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Switch analytics = settings.findViewById(R.id.analyticsSwitch);
        assertTrue(analytics.isChecked());
        analytics.performClick();
        // Turning analytics off must reach the banner page as a settings change with path
        // analytics and isEnabled false.
        waitFor(() -> js(banner).contains("\"path\":\"analytics\"") && js(banner).contains("\"isEnabled\":false"));
    }

    private void start(int covers) throws Exception {
        // setup runs create, start, post-create, resume and makes the activity visible.
        _controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        _activity = _controller.get();
        _grid = _activity.findViewById(R.id.coverGrid);
        waitFor(() -> covers().size() == covers);
    }

    /** Starts the library, lets the banner page load and sends an action as the page does. */
    private View startBanner(String action) throws Exception {
        start(2);
        EntitlementBannerView banner = _activity.findViewById(R.id.entitlementBanner);
        // onPageFinished is called by hand, as DpsWebViewClient would call it once a real page had
        // loaded, so the mediator announces its services before any action arrives.
        banner.onPageFinished();
        ((JsApiMediator) shadowOf(banner).getJavascriptInterface("DpsJsApi")).postAction(action);
        idle();
        return banner;
    }

    private void signInWith(String user, String password) {
        // The latest dialog is the sign-in dialog; its view holds the user field at child 0 and
        // the password field at child 1.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(user);
        ((EditText) fields.getChildAt(1)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private void assertColumns(int[] widthsAndColumns) {
        // Converts dp to pixels with xdpi / 160; for example, an xdpi of 320 gives 2, so the 400
        // dp case measures the grid 800 px wide.
        float density = _activity.getResources().getDisplayMetrics().xdpi / 160f;
        for (int i = 0; i < widthsAndColumns.length; i += 2) {
            int width = (int) (widthsAndColumns[i] * density);
            _grid.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            _grid.layout(0, 0, width, 2000);
            // The first row sits right after the header views, and its column count stands for the
            // whole grid.
            CoverGroup row = (CoverGroup) _grid.getChildAt(_grid.getHeaderViewsCount());
            assertEquals("width " + widthsAndColumns[i], widthsAndColumns[i + 1], row.getNumColumns());
        }
    }

    /**
     * Collects visible cover views from every row in grid order; a slot whose view is not VISIBLE
     * is skipped, so the size equals the number of covers on screen.
     */
    private List<CoverView> covers() {
        List<CoverView> covers = new ArrayList<CoverView>();
        for (int i = 0; i < _grid.getChildCount(); i++) {
            if (_grid.getChildAt(i) instanceof CoverGroup) {
                CoverGroup row = (CoverGroup) _grid.getChildAt(i);
                for (int j = 0; j < row.getNumColumns(); j++) {
                    if (row.getCoverView(j).getVisibility() == View.VISIBLE) {
                        covers.add(row.getCoverView(j));
                    }
                }
            }
        }
        return covers;
    }

    private static String title(CoverView cover) {
        // In a cover view, child 1 is the title and child 0 the preview image.
        return ((TextView) cover.getChildAt(1)).getText().toString();
    }

    private static boolean preview(CoverView cover) {
        return ((ImageView) cover.getChildAt(0)).getDrawable() != null;
    }

    private static String js(View banner) {
        // String.valueOf turns "no script evaluated yet" into "null", so contains checks fail
        // without throwing.
        return String.valueOf(shadowOf((WebView) banner).getLastEvaluatedJavascript());
    }

    private static void idle() {
        // Advances the main looper 20 ms and runs the tasks that fall due, including those posted
        // from background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 200 rounds of a 50 ms sleep and an idle, about ten seconds in all; the final
        // assertion checks the condition once more, so a timeout ends as a test failure.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.call());
    }

    private static int handlers(Object signal) throws Exception {
        // Counts the entries of SignalImpl's private handler list; the object passed in must be a
        // SignalImpl, or the reflective read fails.
        Field field = SignalFactory.SignalImpl.class.getDeclaredField("_handlers");
        field.setAccessible(true);
        return ((List<?>) field.get(signal)).size();
    }

    private static void resetOpenHelperCount() throws Exception {
        Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
    }
}
