/*
 * Checks how LibraryModel, its folios and its subscriptions persist to SQLite and reload, and how
 * a ModificationKey gates every change. A KeyHolder registered with the library gets the key the
 * library currently accepts, and each folio also carries its own key, read by reflection.
 * restart() closes the helper, zeroes the helper count and swaps in a new object graph, so the
 * LibraryModel taken afterwards reloads from the database. tearDown closes the helper and zeroes
 * the count so the next test's application can open its own.
 */
package com.callazo.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callazo.ApplicationModule;
import com.callazo.MainApplication;
import com.callazo.library.model.LibraryModel;
import com.callazo.library.operation.Operation;
import com.callazo.persistence.ApplicationOpenHelper;
import com.callazo.persistence.PersistenceManager;
import com.callazo.utils.ModificationKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class LibraryPersistenceTest {
    private LibraryModel _library;

    /** A state-changing operation that only holds the key the library hands it. */
    static class KeyHolder extends Operation<Void> {
        KeyHolder() { super(null, true); }
        @Override protected void work() { }
        /**
         * Exposes the key that registerOperation handed this operation.
         */
        ModificationKey key() { return getModificationKey(); }
    }

    /**
     * Reads a field declared on clazz itself, not an inherited one; a null target reads a static.
     */
    static Object field(Object target, Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static AtomicInteger helperCount() throws Exception {
        return (AtomicInteger) field(null, ApplicationOpenHelper.class, "_instanceCount");
    }

    static ApplicationOpenHelper helper() throws Exception {
        ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        // The open helper held by the graph's PersistenceManager, read from its private _helper
        // field.
        return (ApplicationOpenHelper) field(graph.get(PersistenceManager.class), PersistenceManager.class, "_helper");
    }

    @Before
    public void setUp() throws Exception {
        helperCount().set(0);
        _library = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
    }

    @After
    public void tearDown() throws Exception {
        helper().close();
        helperCount().set(0);
    }

    /** Closes the database and builds a fresh graph, as a restart of the app does. */
    private LibraryModel restart() throws Exception {
        // The old database is closed and the count zeroed before the new graph builds its helper,
        // which would otherwise throw IllegalStateException, as the last test shows.
        helper().close();
        helperCount().set(0);
        MainApplication app = MainApplication.getApplication();
        Field graph = MainApplication.class.getDeclaredField("_applicationGraph");
        graph.setAccessible(true);
        // Replaces the private graph field, so getApplicationGraph returns a graph built anew from
        // ApplicationModule.
        graph.set(app, ObjectGraph.create(new ApplicationModule(app)));
        return app.getApplicationGraph().get(LibraryModel.class);
    }

    private ModificationKey register(KeyHolder operation) {
        // Registering makes this operation current; its key is the one the library's mutators
        // accept until operationComplete.
        _library.registerOperation(operation);
        return operation.key();
    }

    private Folio createFolio(String id) throws Exception {
        // Built through the library's own FolioFactory, so the folio gets its injected
        // dependencies and its own key.
        return ((FolioFactory) field(_library, LibraryModel.class, "_folioFactory")).createFolio(id);
    }

    private static ModificationKey keyOf(ContentImpl content) throws Exception {
        // The key a folio or other ContentImpl holds, which it accepts for changes to itself.
        return (ModificationKey) field(content, ContentImpl.class, "modificationKey");
    }

    @Test
    public void libraryStatePersistsAndReloadsOnAFreshGraph() throws Exception {
        ModificationKey key = register(new KeyHolder());
        Folio kept = createFolio("kept");
        kept.setTitle("Kept");
        Folio dropped = createFolio("dropped");
        // Not persisting and never installed, so it must not come back after the reload.
        dropped.setShouldPersist(false);
        _library.addFolios(key, Arrays.asList(kept, dropped));
        _library.addSubscriptions(key, Collections.singletonList(new Subscription("monthly")));
        _library.persist();

        LibraryModel library = restart();
        // Only kept reloads, as a new object carrying the persisted title.
        assertEquals(Collections.singleton("kept"), library.getFolios().keySet());
        Folio folio = library.getFolios().get("kept");
        assertNotSame(kept, folio);
        assertEquals("Kept", folio.getTitle());
        assertNull("not persisting and not installed: unpersisted on load", Folio.getDao().queryForId("dropped"));
        // injected and post-constructed once: a second query hands back the same object and signal
        assertNotNull(folio._signalFactory);
        assertFalse(folio.shouldPostConstruct());
        Object signal = folio.getChangedSignal();
        assertSame(folio, Folio.getDao().queryForId("kept"));
        assertSame(signal, folio.getChangedSignal());

        Subscription subscription = library.getSubscriptions().get(new Subscription.SubscriptionHashKey("monthly"));
        assertNotNull(subscription._signalFactory);
        // The reloaded subscription has no end date, so the library counts as subscribed.
        assertTrue(library.isCurrentlySubscribed());
    }

    @Test
    public void onlyTheCurrentOperationsKeyChangesTheLibrary() throws Exception {
        final Folio folio = createFolio("f1");
        final List<Folio> folios = Collections.singletonList(folio);
        final List<Subscription> subscriptions = Collections.singletonList(new Subscription("p"));
        final ModificationKey stranger = new ModificationKey();
        // A key the library never issued is refused by every mutator.
        assertThrows(IllegalArgumentException.class, () -> _library.addFolios(stranger, folios));
        assertThrows(IllegalArgumentException.class, () -> _library.removeFolios(stranger, folios));
        assertThrows(IllegalArgumentException.class, () -> _library.addSubscriptions(stranger, subscriptions));
        assertThrows(IllegalArgumentException.class, () -> _library.removeSubscriptions(stranger, subscriptions));
        assertThrows(IllegalArgumentException.class, () -> _library.setServerLastModifiedDate(stranger, "x"));

        KeyHolder operation = new KeyHolder();
        ModificationKey key = register(operation);
        _library.addFolios(key, folios);
        _library.addSubscriptions(key, subscriptions);
        _library.removeSubscriptions(key, subscriptions);
        // The date is stored and returned as the given string.
        _library.setServerLastModifiedDate(key, "Mon, 01 Jan 2024 00:00:00 GMT");
        assertEquals("Mon, 01 Jan 2024 00:00:00 GMT", _library.getServerLastModifiedDate());
        assertSame(folio, _library.getFolios().get("f1"));

        // Completing the operation retires its key, so the same key is refused afterwards.
        _library.operationComplete(operation);
        assertThrows(IllegalArgumentException.class, () -> _library.addFolios(key, folios));
        // a key that every listed folio accepts removes them, too
        _library.removeFolios(keyOf(folio), folios);
        assertTrue(_library.getFolios().isEmpty());
        Folio other = createFolio("f2");
        // f2 carries a different key, so a list that mixes it with f1 is refused.
        assertThrows(IllegalArgumentException.class, () -> _library.removeFolios(keyOf(folio), Arrays.asList(folio, other)));
    }

    @Test
    public void endDateOrRemovalEndsTheActiveSubscription() {
        final List<Object> changes = new ArrayList<Object>();
        // Records the new value of each isCurrentlySubscribed change, in order.
        _library.getChangedSignal().add(list -> {
            for (PropertyChange<LibraryModel> change : list) {
                if (change.getPropertyName().equals("isCurrentlySubscribed")) {
                    changes.add(change.getNewValue());
                }
            }
        });
        ModificationKey key = register(new KeyHolder());
        Subscription monthly = new Subscription("monthly");
        assertFalse(_library.isCurrentlySubscribed());
        _library.addSubscriptions(key, Collections.singletonList(monthly));
        assertTrue(_library.isCurrentlySubscribed());
        // An end date of now already counts as ended, and the change is signalled though no
        // library mutator was called.
        monthly.setEndDate(new Date());
        assertFalse(_library.isCurrentlySubscribed());

        Subscription yearly = new Subscription("yearly");
        _library.addSubscriptions(key, Collections.singletonList(yearly));
        assertTrue(_library.isCurrentlySubscribed());
        _library.removeSubscriptions(key, Collections.singletonList(yearly));
        assertFalse(_library.isCurrentlySubscribed());
        // Four changes: monthly added, monthly ended, yearly added, yearly removed.
        assertEquals(Arrays.asList(true, false, true, false), changes);
    }

    @Test
    public void folioMarkedWithItsOwnKeySurvivesReload() throws Exception {
        Folio folio = createFolio("side");
        // Not persisting, like the dropped folio in the first test, yet being installed lets it
        // survive the reload.
        folio.setShouldPersist(false);
        folio.setRightBinding(true);
        folio.setVersion(2);
        for (String name : new String[] { "cover", "story" }) {
            Article article = folio.createArticle(name);
            article.setTitle(name.toUpperCase());
            article.setFile(name + ".xml");
            folio.addArticle(article);
        }
        assertEquals(ScrollPosition.BEGINNING, folio.getScrollPosition());
        // Strange keys are refused by the folio and by its parts alike.
        assertThrows(IllegalArgumentException.class, () -> folio.setInstalled(new ModificationKey(), true));
        assertThrows(IllegalArgumentException.class, () -> folio.getPartsMap().get("story").setInstalled(new ModificationKey(), true));

        // as FolioActivity marks a sideloaded folio
        ModificationKey key = keyOf(folio);
        folio.setInstalled(key, true);
        folio.setViewable(key, true);
        folio.setVolumeId(key, "internal");
        // The parts accept the folio's key, so the folio and its parts share it.
        for (FolioPart part : folio.getPartsMap().values()) {
            part.setInstalled(key, true);
        }
        // ScrollPosition(0) differs from BEGINNING, so the persisted value can be told apart from
        // the default.
        folio.setScrollPosition(new ScrollPosition(0));
        assertFalse(folio.getScrollPosition().equals(ScrollPosition.BEGINNING));
        // Persists this folio alone, without a library persist.
        folio.persist();

        Folio loaded = restart().getFolios().get("side");
        // The installed version reloads as 2, the version set before the folio was marked
        // installed.
        assertEquals(2, loaded.getInstalledVersion());
        assertTrue(loaded.isViewable());
        assertEquals("internal", loaded.getVolumeId());
        assertEquals(new ScrollPosition(0), loaded.getScrollPosition());
        assertTrue(loaded.isRightBinding());
        // Local storage ids of the folio and its article come back unchanged.
        assertEquals(folio.getLocalStorageId(), loaded.getLocalStorageId());
        Article story = loaded.getArticles().get(1);
        assertEquals("story", story.getName());
        assertEquals("STORY", story.getTitle());
        assertEquals(folio.getArticles().get(1).getLocalStorageId(), story.getLocalStorageId());
        // The parts map and the article list hold the same reloaded object.
        assertSame(story, loaded.getPartsMap().get("story"));
        assertTrue(story.isInstalled());
        // the reloaded folio and its parts share a fresh key
        assertThrows(IllegalArgumentException.class, () -> loaded.setViewable(key, false));
        // The reloaded part accepts the reloaded folio's new key.
        story.setInstalled(keyOf(loaded), false);
        assertFalse(story.isInstalled());
    }

    @Test
    public void openHelperIsSingleAndAnUpgradeDropsTheModelTables() throws Exception {
        ApplicationOpenHelper helper = helper();
        // The graph hands out one helper, and constructing another while it exists throws
        // IllegalStateException.
        assertSame(helper, helper());
        assertThrows(IllegalStateException.class, () -> new ApplicationOpenHelper(MainApplication.getAppContext()));

        ModificationKey key = register(new KeyHolder());
        _library.addFolios(key, Collections.singletonList(createFolio("old")));
        _library.persist();
        SQLiteDatabase database = helper.getWritableDatabase();
        int version = database.getVersion();
        // Lowering the stored version by one makes the next open see an older database, so restart
        // runs the helper's upgrade.
        database.setVersion(version - 1);

        restart();
        // Checks that sqlite_master lists no table named exactly folio or subscription after the
        // upgrade.
        Cursor tables = helper().getWritableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?)", new String[] { "folio", "subscription" });
        assertEquals(0, tables.getCount());
        tables.close();
        LibraryModel library = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        // The library loaded after the upgrade has no folios, and the DAO counts none.
        assertTrue(library.getFolios().isEmpty());
        assertEquals(0, Folio.getDao().countOf());
    }
}
