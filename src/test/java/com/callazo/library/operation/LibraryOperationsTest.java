/*
 * Runs the LibraryModel's update, sign-in and sign-out and a folio parse against a StubServer that
 * serves the sample folios on a free port, with the model taken from the application's object
 * graph. The server URLs reach the app through the LibraryServerUrl and SignInServerUrl system
 * properties, which startServer sets and tearDown clears. Operations run in the background, so
 * each test waits with awaitIdle until the model has no current state-changing operation before
 * asserting on folios, sign-in state and the last-modified date.
 */
package com.callazo.library.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.callazo.MainApplication;
import com.callazo.foliomodel.HtmlAsset;
import com.callazo.foliomodel.PdfAsset;
import com.callazo.foliomodel.RasterAsset;
import com.callazo.foliomodel.parser.FolioXmlReader;
import com.callazo.library.model.LibraryModel;
import com.callazo.model.Article;
import com.callazo.model.Folio;
import com.callazo.model.PropertyChange;
import com.callazo.persistence.ApplicationOpenHelper;
import com.callazo.stubs.StubServer;
import com.callazo.utils.concurrent.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library operations against the stub server on a free port, through the app's graph.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryOperationsTest {
    /**
     * Relative to the working directory; tests that delete files work on a copy made by copy().
     */
    static final File SAMPLES = new File("stubs/server/folios");
    private StubServer _server;
    private String _baseUrl;
    private LibraryModel _libraryModel;

    @Before
    public void setUp() throws Exception {
        // Zeroed first, so this test's application can build its open helper.
        resetOpenHelperCount();
        startServer(SAMPLES);
        _libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
    }

    @After
    public void tearDown() throws Exception {
        _server.stop();
        // Cleared so that a URL set by one test, such as the silent server's, cannot leak into the
        // next.
        System.clearProperty("LibraryServerUrl");
        System.clearProperty("SignInServerUrl");
        resetOpenHelperCount();
    }

    @Test
    public void updateListsTheServersFolios() throws Exception {
        // update() returns the operation itself; its throwable stays null on success.
        LibraryUpdate update = _libraryModel.update();
        awaitIdle(_libraryModel);

        assertNull(update.getThrowable());
        // The stub serves two sample folios, and the DAO count below shows that both were also
        // persisted.
        assertEquals(2, _libraryModel.getFolios().size());
        Folio folio = _libraryModel.getFolios().get("sample1");
        assertEquals("Sample One", folio.getTitle());
        // The preview URL is resolved against the stub's base URL.
        assertEquals(_baseUrl + "/previews/sample1.png", folio.getPreviewUrl());
        assertNotNull(_libraryModel.getServerLastModifiedDate());
        assertEquals(2, Folio.getDao().countOf());
    }

    @Test
    public void updateRemovesFoliosNoLongerListed() throws Exception {
        // Serves a temporary copy, so deleting sample2 leaves the checked-in samples untouched.
        File folios = copy(SAMPLES);
        _server.stop();
        startServer(folios);
        _libraryModel.update();
        awaitIdle(_libraryModel);
        Folio sample1 = _libraryModel.getFolios().get("sample1");

        // Deletes the deepest paths first, so each directory is already empty when it is removed.
        Files.walk(new File(folios, "sample2").toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        _libraryModel.update();
        awaitIdle(_libraryModel);

        assertEquals(1, _libraryModel.getFolios().size());
        // The surviving folio is the same object, so the update changes it in place rather than
        // replacing it.
        assertSame(sample1, _libraryModel.getFolios().get("sample1"));
    }

    @Test
    public void updateWithTheServerDownLeavesTheLibrary() throws Exception {
        _libraryModel.update();
        awaitIdle(_libraryModel);
        String lastModified = _libraryModel.getServerLastModifiedDate();
        _server.stop();

        // The failure is stored on the operation rather than thrown, and the folios and the stored
        // date stay as they were.
        LibraryUpdate update = _libraryModel.update();
        awaitIdle(_libraryModel);

        assertNotNull(update.getThrowable());
        assertEquals(2, _libraryModel.getFolios().size());
        assertEquals(lastModified, _libraryModel.getServerLastModifiedDate());
    }

    @Test
    public void signInSignsInAndSignalsTheChange() throws Exception {
        final List<String> changes = new ArrayList<String>();
        // Records only the first property name of each change batch.
        _libraryModel.getChangedSignal().add((List<PropertyChange<LibraryModel>> value) -> changes.add(value.get(0).getPropertyName()));

        SignIn signIn = _libraryModel.signIn("reader", "secret");
        awaitIdle(_libraryModel);

        assertNull(signIn.getThrowable());
        assertTrue(_libraryModel.isSignedIn());
        assertTrue(changes.contains("isSignedIn"));
    }

    @Test
    public void signInWithAnEmptyPasswordIsRefused() throws Exception {
        // With an empty password the IllegalArgumentException is stored on the operation rather
        // than thrown from signIn.
        SignIn signIn = _libraryModel.signIn("reader", "");
        awaitIdle(_libraryModel);

        assertTrue(signIn.getThrowable() instanceof IllegalArgumentException);
        assertFalse(_libraryModel.isSignedIn());
    }

    @Test
    public void signOutDuringAnUpdateCancelsItAndRunsOnceItIsRemoved() throws Exception {
        // Signs in first, so the later sign-out has state to clear.
        _libraryModel.signIn("reader", "secret");
        awaitIdle(_libraryModel);
        // A server that takes the request and never answers; closing it ends the update.
        ServerSocket silentServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Port 0 gave a free port. Since accept() is never called, the connection waits in the
        // backlog and the update blocks waiting for a reply.
        System.setProperty("LibraryServerUrl", "http://127.0.0.1:" + silentServer.getLocalPort() + "/library");

        LibraryUpdate update = _libraryModel.update();
        // While an update is current, a second update and a sign-out both return null. The
        // sign-out cancels the update but has not run yet, so the user is still signed in.
        assertNull(_libraryModel.update());
        assertNull(_libraryModel.signOut());
        assertTrue(update.isCancelled());
        assertTrue(_libraryModel.isSignedIn());

        silentServer.close();
        // Closing the socket ends the blocked update; once it is removed the sign-out runs, and
        // the library ends signed out with no folios.
        await(() -> !_libraryModel.isSignedIn() && _libraryModel.getCurrentStateChangingOperation() == null);
        assertTrue(_libraryModel.getFolios().isEmpty());
    }

    @Test
    public void folioParseFillsTheArticlesFromTheStartingIndex() throws Exception {
        File folioDir = new File(SAMPLES, "sample1").getAbsoluteFile();
        Folio folio = readFolio(folioDir);
        // Starts at index 2, the last of three articles, yet progress counts 3 parsed and every
        // article is parsed, so the parse also covers the ones before the start.
        FolioParse parse = parse(folio, 2);

        assertNull(parse.getThrowable());
        assertEquals(3, parse.getProgress().parsed);
        List<Article> articles = folio.getArticles();
        for (Article article : articles) {
            assertTrue(article.isParsed());
        }
        assertTrue(articles.get(0).getTiles().get(0).content instanceof RasterAsset);
        assertTrue(articles.get(1).getTiles().get(0).content instanceof PdfAsset);
        assertTrue(articles.get(1).getTiles().get(0).browseThumbnail instanceof RasterAsset);
        assertTrue(articles.get(2).getTiles().get(0).content instanceof HtmlAsset);
        // HTML content resolves against the folio directory's file Uri given to readFolio, while
        // the overlay's absolute URL is kept as it is.
        assertEquals(Uri.fromFile(new File(folioDir, "story.html")), articles.get(2).getTiles().get(0).content.uri);
        assertEquals("web1", articles.get(2).getOverlays().get(0).id);
        assertEquals(Uri.parse("http://localhost/overlay"), articles.get(2).getOverlays().get(0).uri);
    }

    @Test
    public void folioParseOfAMissingArticleFileFails() throws Exception {
        // Works on a copy because it deletes an article file.
        File folioDir = new File(copy(SAMPLES), "sample1");
        new File(folioDir, "story.xml").delete();
        Folio folio = readFolio(folioDir);

        FolioParse parse = parse(folio, 0);

        // The missing file surfaces as a FileNotFoundException on the operation; article 0 was
        // parsed, article 2 was not.
        assertTrue(parse.getThrowable() instanceof FileNotFoundException);
        assertTrue(folio.getArticles().get(0).isParsed());
        assertFalse(folio.getArticles().get(2).isParsed());
    }

    private FolioParse parse(Folio folio, int startingIndex) throws Exception {
        // The parse comes from the graph's OperationFactory and runs on the graph's
        // BackgroundExecutor.
        FolioParse parse = MainApplication.getApplication().getApplicationGraph().get(OperationFactory.class).createFolioParse(folio, startingIndex);
        final CountDownLatch done = new CountDownLatch(1);
        // Registered before start, so a fast parse cannot signal before the latch is listening.
        parse.getWorkDoneSignal().addOnce(operation -> done.countDown());
        parse.start(MainApplication.getApplication().getApplicationGraph().get(BackgroundExecutor.class));
        // Fails if the work-done signal does not arrive within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return parse;
    }

    private Folio readFolio(File folioDir) throws Exception {
        FolioXmlReader reader = MainApplication.getApplication().getApplicationGraph().get(FolioXmlReader.class);
        // The folio directory's Uri is the base that the asset paths are resolved against, as the
        // story.html check shows.
        return reader.readTopLevelFolioXml(new FileInputStream(new File(folioDir, "Folio.xml")), Uri.fromFile(folioDir));
    }

    private void startServer(File folios) throws Exception {
        _server = new StubServer(folios);
        // start(0) asks for a free port and returns the one it bound.
        _baseUrl = "http://localhost:" + _server.start(0);
        System.setProperty("LibraryServerUrl", _baseUrl + "/library");
        System.setProperty("SignInServerUrl", _baseUrl + "/signin");
    }

    public static File copy(File from) throws Exception {
        Path source = from.toPath();
        Path target = Files.createTempDirectory("folios");
        // Files.walk lists a directory before its entries, so each directory is created empty
        // before its files are copied in. The root relativizes to an empty path, which resolves to
        // the already existing target, hence REPLACE_EXISTING.
        for (Path path : (Iterable<Path>) Files.walk(source)::iterator) {
            Files.copy(path, target.resolve(source.relativize(path).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return target.toFile();
    }

    /** Waits until no state-changing operation is current. */
    public static void awaitIdle(LibraryModel libraryModel) throws Exception {
        await(() -> libraryModel.getCurrentStateChangingOperation() == null);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 20 ms sleeps, about 10 s, and only sleeps without driving the
        // main looper.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** ApplicationOpenHelper counts its instances in a static; each test's application builds one. */
    public static void resetOpenHelperCount() throws Exception {
        // Passing null to get reads the static field.
        Field count = ApplicationOpenHelper.class.getDeclaredField("_instanceCount");
        count.setAccessible(true);
        ((AtomicInteger) count.get(null)).set(0);
    }
}
