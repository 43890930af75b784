/*
 * Drives FolioActivity under Robolectric against the sample folio on disk and checks what the page
 * shows as each tile loads. Navigation goes through the activity's navigation controller with
 * navto URIs. Every check reaches the page through the fixed view path in pageOf, then polls with
 * waitUntil while advancing the main looper, because tiles finish loading asynchronously. A second
 * test builds a folio whose content cannot load, and a third builds a CrossfadeView directly to
 * time its fade.
 */
package com.callazo.folioview;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.callazo.content.AssetView;
import com.callazo.content.CrossfadeView;
import com.callazo.content.HtmlAssetView;
import com.callazo.content.IContent;
import com.callazo.content.LoadPriority.ContentType;
import com.callazo.content.RendererFactory;
import com.callazo.content.delegates.IContentLifecycle.ReadyState;
import com.callazo.foliomodel.RasterAsset;
import com.callazo.model.Article;
import com.callazo.pdf.PdfDocument;
import com.callazo.persistence.ApplicationOpenHelper;
import com.callazo.signal.SignalFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The tiles of the sample folio (a picture, a PDF page, a web story) as the reader shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class FolioContentTest {
    private static final File SAMPLE = new File("stubs/server/folios/sample1");

    /**
     * The static _instanceCount outlives each test's application, and constructing an
     * ApplicationOpenHelper while one exists throws IllegalStateException, so the count is zeroed
     * by reflection before each test builds its own.
     */
    @Before
    public void resetOpenHelperCount() throws Exception {
        Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
    }

    @Test
    public void rasterPdfAndHtmlTilesBecomeReadyAndShowThenTeardownFrees() throws Exception {
        // setup() takes the activity through create, start and resume; the folio_dir extra carries
        // the absolute path of the sample folio.
        ActivityController<FolioActivity> controller = Robolectric.buildActivity(FolioActivity.class,
                new Intent().putExtra("folio_dir", SAMPLE.getAbsolutePath())).setup();
        FolioActivity activity = controller.get();

        // The first page is the cover tile; layer 1 is the content over the thumbnail at layer 0,
        // and it must reach READY and be visible.
        CrossfadeView cover = (CrossfadeView) shownContent(activity);
        assertEquals(View.VISIBLE, readyLayer(cover, 1).getVisibility());

        activity._navigationController.handleNavToUri(Uri.parse("navto://pdfpage"));
        CrossfadeView pdf = (CrossfadeView) shownContent(activity);
        assertEquals(View.VISIBLE, readyLayer(pdf, 2).getVisibility());
        String pdfPath = new File(SAMPLE, "page.pdf").getAbsolutePath();
        // Holds the test's own reference to the PDF document for this path, so the end of the test
        // can show that teardown let the activity's reference go.
        PdfDocument document = activity._pdfManager.getPdfLibrary().newPdfDocument(pdfPath);

        // The fragment must survive into the WebView's URL, and the story tile is an HtmlAssetView
        // rather than a crossfade.
        activity._navigationController.handleNavToUri(Uri.parse("navto://story#part2"));
        ViewGroup page = pageOf(activity);
        // Waits only for the child, because the page stays INVISIBLE until the web page finishes,
        // so shownContent would time out here.
        waitUntil(() -> page.getChildCount() == 1);
        HtmlAssetView story = (HtmlAssetView) page.getChildAt(0);
        String url = shadowOf(story).getLastLoadedUrl();
        assertTrue(url, url.endsWith("story.html#part2"));
        assertNotNull(shadowOf(story).getJavascriptInterface("DpsJsApi"));
        assertEquals(View.INVISIBLE, page.getVisibility());
        // Robolectric's WebView shadow never finishes a load by itself, so the test fires
        // onPageFinished; only then does the page show the story.
        shadowOf(story).getWebViewClient().onPageFinished(story, url);
        assertSame(story, shownContent(activity));

        // Pausing and resuming the activity must reach the WebView.
        controller.pause();
        assertTrue(shadowOf(story).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(story).wasOnResumeCalled());

        activity._navigationController.handleNavToUri(Uri.parse("navto://cover"));
        // Taken while the cover is shown, so its recycling can be checked after destroy.
        Bitmap coverBitmap = bitmap(readyLayer((CrossfadeView) shownContent(activity), 1));
        activity.finish();
        // finish() comes before the lifecycle calls, so isFinishing() is true while the activity
        // tears down.
        controller.pause().stop().destroy();
        assertTrue(coverBitmap.isRecycled());
        // With teardown done and this reference released, the library builds a new document for
        // the same path instead of returning the one above.
        document.Release();
        assertNotSame(document, activity._pdfManager.getPdfLibrary().newPdfDocument(pdfPath));
    }

    @Test
    public void aTileWhoseContentFailsShowsItsThumbnail() throws Exception {
        // A throwaway folio with one article whose only tile has content that is not a PDF and a
        // real PNG thumbnail.
        File folio = Files.createTempDirectory("folio").toFile();
        Files.write(new File(folio, "Folio.xml").toPath(),
                "<folio id=\"bad\"><article name=\"a\" title=\"A\" file=\"a.xml\"/></folio>".getBytes(UTF_8));
        Files.write(new File(folio, "a.xml").toPath(), "<article><tile content=\"bad.pdf\" thumbnail=\"thumb.png\"/></article>".getBytes(UTF_8));
        Files.write(new File(folio, "bad.pdf").toPath(), "not a PDF".getBytes(UTF_8));
        Files.copy(new File(SAMPLE, "pdfpage_thumb.png").toPath(), new File(folio, "thumb.png").toPath());
        FolioActivity activity = Robolectric.buildActivity(FolioActivity.class,
                new Intent().putExtra("folio_dir", folio.getAbsolutePath())).setup().get();

        // shownContent still finds the tile READY, since a crossfade's ready state follows its
        // thumbnail.
        CrossfadeView tile = (CrossfadeView) shownContent(activity);
        assertEquals(View.VISIBLE, tile.getChildAt(0).getVisibility());
        assertNotNull(((AssetView) tile.getChildAt(0)).getDrawable());
        // The failed content settles at NOT_READY and stays hidden under the visible thumbnail.
        waitUntil(() -> ((AssetView) tile.getChildAt(1)).getLifecycleDelegate().getReadyState() == ReadyState.NOT_READY);
        assertEquals(View.INVISIBLE, tile.getChildAt(1).getVisibility());
    }

    @Test
    public void crossfadeShowsThumbnailUntilContentIsReady() throws Exception {
        // A reader without a folio closes at once, but it has its renderers.
        RendererFactory renderers = Robolectric.buildActivity(FolioActivity.class).create().get()._rendererFactory;
        // A plain Activity hosts the crossfade, so no folio page is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Article article = new Article(null, "a", "A", false, null, true, null);
        // Both layers share one article; the ContentType separates the background thumbnail from
        // the foreground content.
        AssetView thumbnail = assetView(activity, renderers, article, "cover_thumb.png", ContentType.TILE_BACKGROUND);
        AssetView content = assetView(activity, renderers, article, "cover.png", ContentType.TILE_FOREGROUND);
        // The 300 here is matched by the 300 ms main-looper idle below, after which the thumbnail
        // is hidden.
        CrossfadeView crossfade = new CrossfadeView(activity, ContentType.TILE_BACKGROUND, thumbnail, content, null, new SignalFactory(), 300);
        activity.setContentView(crossfade);

        // Right after attaching, the thumbnail is still loading, so the crossfade reports LOADING
        // and only the thumbnail is visible.
        assertEquals(ReadyState.LOADING, crossfade.getLifecycleDelegate().getReadyState());
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());
        // Its ready state is the thumbnail's; the content fades in once it is ready too.
        waitUntil(() -> crossfade.getLifecycleDelegate().getReadyState() == ReadyState.READY);
        assertEquals(View.VISIBLE, readyLayer(crossfade, 1).getVisibility());
        // Advances the main looper's clock by 300 ms without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.INVISIBLE, thumbnail.getVisibility());
    }

    private static AssetView assetView(Activity activity, RendererFactory renderers, Article article, String file, ContentType type) {
        // The file Uri is made absolute because SAMPLE is relative to the working directory.
        RasterAsset asset = new RasterAsset(Uri.fromFile(new File(SAMPLE, file).getAbsoluteFile()));
        return new AssetView(activity, asset, renderers.rendererForAsset(article, asset), type, new SignalFactory());
    }

    /** The tile's layer at index, once it is ready. */
    private static AssetView readyLayer(CrossfadeView tile, int index) throws Exception {
        AssetView layer = (AssetView) tile.getChildAt(index);
        waitUntil(() -> layer.getLifecycleDelegate().getReadyState() == ReadyState.READY);
        return layer;
    }

    /**
     * Casts to BitmapDrawable, so a layer holding any other drawable throws ClassCastException.
     */
    private static Bitmap bitmap(AssetView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static ViewGroup pageOf(FolioActivity activity) {
        // Depends on the activity's layout: from the content root take the first child, then its
        // first child, then that one's first child, which is the page. Any layout change breaks
        // every test here.
        ViewGroup drawer = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) ((ViewGroup) drawer.getChildAt(0)).getChildAt(0);
    }

    /** The page's one tile, once the page shows it. */
    private static IContent shownContent(FolioActivity activity) throws Exception {
        ViewGroup page = pageOf(activity);
        // Both visibility and a single child are required, because while the HTML tile loads the
        // page already holds its child but stays INVISIBLE.
        waitUntil(() -> page.getVisibility() == View.VISIBLE && page.getChildCount() == 1);
        IContent content = (IContent) page.getChildAt(0);
        assertEquals(ReadyState.READY, content.getLifecycleDelegate().getReadyState());
        return content;
    }

    /**
     * Polls at most 250 times. Each miss sleeps 20 ms of real time for background loaders and
     * idles the main looper 20 ms for posted work, about 5 s of each in all. The final assert
     * fails the test plainly once time runs out.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.call());
    }
}
