/*
 * Checks that the library model records a subscription for a paid purchase response and refuses an
 * unpaid one. Each test starts subscribe, waits with awaitIdle until the model's work is done, and
 * then reads the operation's throwable, the model's subscribed flag and the Subscription rows. The
 * open-helper count from LibraryOperationsTest is reset before and after every test.
 */
package com.callazo.purchasing;

import static com.callazo.library.operation.LibraryOperationsTest.awaitIdle;
import static com.callazo.library.operation.LibraryOperationsTest.resetOpenHelperCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.callazo.MainApplication;
import com.callazo.library.model.LibraryModel;
import com.callazo.library.operation.Subscribe;
import com.callazo.model.Subscription;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Subscribing needs a paid purchase response; only this package can build one.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    /**
     * Fetched from the application graph, so both tests work on the app-wide model.
     */
    private LibraryModel _libraryModel;

    @Before
    public void setUp() throws Exception {
        // Also done in tearDown, so every test both starts and ends with the count cleared.
        resetOpenHelperCount();
        _libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
    }

    @After
    public void tearDown() throws Exception {
        resetOpenHelperCount();
    }

    @Test
    public void paidPurchaseSubscribes() throws Exception {
        // The true argument builds the response as paid directly, which, as the class comment
        // says, only this package can do.
        Subscribe subscribe = _libraryModel.subscribe("monthly", new PurchasingService.PurchaseResponse("monthly", true));
        // subscribe returns at once; waiting for idle lets the assertions see the finished
        // operation and the stored row.
        awaitIdle(_libraryModel);

        assertNull(subscribe.getThrowable());
        assertTrue(_libraryModel.isCurrentlySubscribed());
        // Exactly one Subscription row is stored for the single paid purchase.
        assertEquals(1, Subscription.getDao().countOf());
    }

    @Test
    public void storeStandInAnswersUnpaidSoNothingIsSubscribed() throws Exception {
        PurchasingServiceFactory factory = new PurchasingServiceFactory(MainApplication.getAppContext());
        // While no activity resolves the store's details intent, the factory gives no service.
        assertNull(factory.getPurchasingService());
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "org.example.store";
        store.activityInfo.name = "StoreActivity";
        // Registers an activity for the store's details intent for this app's id; after that, the
        // same factory returns a service.
        shadowOf(MainApplication.getAppContext().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.callazo")), store);
        PurchasingService purchasingService = factory.getPurchasingService();
        assertNotNull(purchasingService);

        // The purchase response from this service is not paid, so the operation ends with a
        // throwable and the model stays unsubscribed.
        Subscribe subscribe = _libraryModel.subscribe("monthly", purchasingService.purchase("monthly"));
        awaitIdle(_libraryModel);

        assertNotNull(subscribe.getThrowable());
        assertFalse(_libraryModel.isCurrentlySubscribed());
    }
}
