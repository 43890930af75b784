/*
 * Holds the library's folios and subscriptions in signaling maps loaded lazily from their DAOs,
 * and starts the operations that change them. Only one state-changing operation may be registered
 * at a time. registerOperation hands that operation the current ModificationKey, and the mutators
 * (addFolios, removeSubscriptions, setServerLastModifiedDate and the rest) reject any caller whose
 * key is not that same instance. operationComplete clears the slot and swaps in a fresh key, so a
 * finished operation's key stops working. update, signIn, signOut and subscribe start an operation
 * on the injected executor only while the slot is empty, and changes to isSignedIn,
 * currentStateChangingOperation and isCurrentlySubscribed go out as PropertyChange lists on the
 * changed signal.
 */
package com.callazo.library.model;

import com.callazo.auth.AuthenticationProvider;
import com.callazo.configuration.SettingsService;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.library.operation.LibraryUpdate;
import com.callazo.library.operation.Operation;
import com.callazo.library.operation.OperationFactory;
import com.callazo.library.operation.OperationOwner;
import com.callazo.library.operation.SignIn;
import com.callazo.library.operation.SignOut;
import com.callazo.library.operation.Subscribe;
import com.callazo.model.Folio;
import com.callazo.model.FolioFactory;
import com.callazo.model.PropertyChange;
import com.callazo.model.Subscription;
import com.callazo.persistence.PersistenceManager;
import com.callazo.purchasing.PurchasingService;
import com.callazo.signal.Signal;
import com.callazo.signal.SignalFactory;
import com.callazo.signal.collection.SignalingHashMap;
import com.callazo.signal.collection.SignalingMap;
import com.callazo.utils.AssetUtils;
import com.callazo.utils.ModificationKey;
import com.callazo.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class LibraryModel implements OperationOwner
{
    /**
     * Compared by identity in validateKey. operationComplete replaces it with a new instance, so a
     * key handed to an earlier operation no longer validates.
     */
    protected ModificationKey _modificationKey = new ModificationKey();
    /**
     * Every registered operation, state-changing or not, keyed by operation id until
     * operationComplete removes it.
     */
    protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();
    /**
     * At most one at a time. registerOperation throws if this is already set, and the public start
     * methods return null while it is non-null.
     */
    protected Operation<?> _currentStateChangingOperation = null;

    /**
     * Each of these two flags is also the lock around its lazy load. getAndSet(true) marks the
     * load as done before it runs, so a failed load is not retried and later calls return the map
     * as it stands.
     */
    protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);
    private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
    private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<String, Folio>();
    private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<Subscription.SubscriptionHashKey, Subscription>();
    private String _serverLastModifiedDate = null;
    /**
     * The first subscription without an end date found in the map. While it is set,
     * _subscriptionChangedHandler is attached to its changed signal.
     */
    private Subscription _activeSubscription = null;

    /**
     * signOut adds this with addOnce to a cancelled LibraryUpdate's removed signal. _signOut
     * checks the slot again and does nothing if another state-changing operation has taken it.
     */
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>()
    {
        @Override
        public void onDispatch(Operation<Void> object)
        {
            _signOut();
        }
    };

    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>()
    {

        @Override
        public void onDispatch(List<PropertyChange<Subscription>> object)
        {
            // Each property change named endDate triggers a full recompute, so a list with two
            // such changes recomputes twice.
            for (PropertyChange<Subscription> propertyChange : object) {
                if (propertyChange.getPropertyName().equals("endDate")) {
                    refreshIsCurrentlySubscribed();
                }
            }
        }
    };

    private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>()
    {
        @Override
        public void onDispatch(Boolean authenticated)
        {
            boolean newValue = authenticated.booleanValue();
            // The old value is taken as the opposite of the new one, and the provider's earlier
            // state is not read.
            _changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !newValue, newValue));
        }
    };

    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    PersistenceManager _persistenceManager;
    @Inject
    FolioFactory _folioFactory;
    @Inject
    AssetUtils _assetUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    SignalFactory _signalFactory;
    final AuthenticationProvider _authenticationProvider;

    @Inject
    public LibraryModel(SignalFactory signalFactory, AuthenticationProvider authenticationProvider)
    {
        _changedSignal = signalFactory.createSignal();
        _authenticationProvider = authenticationProvider;

        // Registered before field injection runs. The handler uses only _changedSignal, which is
        // already set above.
        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
    }

    /**
     * Get a Map of id:Folio for the Folios held by the library.
     * @return a SignalingMap
     */
    public SignalingMap<String, Folio> getFolios()
    {
        // A loading error is logged and the current map is returned, which may be empty.
        try {
            return _getFolios();
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
            return _folios;
        }
    }

    private SignalingHashMap<String, Folio> _getFolios() throws SQLException
    {
        synchronized (_haveLoadedFolios) {
            // The lock order here is _haveLoadedFolios first, then this.
            if (!_haveLoadedFolios.getAndSet(true)) {
                synchronized (this) {
                    try {
                        for (Folio folio : Folio.getDao()) {
                            // cleanup cases where we shouldn't persist, but somehow still do
                            if (folio.shouldPersist() || folio.getInstalledVersion() > -1) {
                                _folios.put(folio.getId(), folio);
                            }
                            else {
                                // Clean up accidentally persisted Folios
                                folio.unpersist();
                            }
                        }
                    }
                    catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                    }
                }
            }
            // Returned outside the lock on this. Callers that change the map take that lock
            // themselves, as addFolios and removeFolios do.
            return _folios;
        }
    }

    /**
     * The Subscriptions loaded from the database or added to the library.
     * @return a SignalingMap of Subscription.SubscriptionHashKey:Subscription
     */
    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions()
    {
        return _getSubscriptions();
    }

    private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions()
    {
        synchronized (_haveLoadedSubscriptions) {
            if (!_haveLoadedSubscriptions.getAndSet(true)) {
                try {
                    synchronized (this) {
                        for (Subscription subscription : Subscription.getDao()) {
                            _subscriptions.put(subscription.getHashKey(), subscription);
                        }
                        // Called while both locks are held, so its own _getSubscriptions call
                        // finds the flag already set and returns the map at once.
                        refreshIsCurrentlySubscribed();
                    }
                }
                catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                }
            }
        }
        return _subscriptions;
    }

    /**
     * A Signal which dispatches changes to the Model.
     * @return a Signal
     */
    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal()
    {
        return _changedSignal;
    }

    public void addFolios(ModificationKey modificationKey, List<Folio> folios)
    {
        // Only the holder of the current key may add, and that holder is the registered
        // state-changing operation.
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        try {
            // Building the map first means a later folio with the same id in the list wins, and
            // putAll then replaces any stored folio under that id.
            Map<String, Folio> folioMap = new HashMap<String, Folio>();
            for (Folio folio : folios) {
                folioMap.put(folio.getId(), folio);
            }

            SignalingHashMap<String, Folio> folios_ = _getFolios();
            synchronized (this) {
                folios_.putAll(folioMap);
            }
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    public void removeFolios(ModificationKey modificationKey, List<Folio> folios)
    {
        // Access is granted if the library key matches, or otherwise if every folio in the list
        // accepts the key, with the loop stopping at the first refusal. With an empty list and a
        // non-matching key the loop never runs, isValidated stays false, and the call throws.
        boolean isValidated = validateKey(modificationKey);
        if (!isValidated) {
            // every Folio must accept the key
            for (Folio folio : folios) {
                isValidated = folio.validateKey(modificationKey);
                if (!isValidated) {
                    break;
                }
            }
        }

        if (!isValidated) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        try {
            List<String> folioIds = new ArrayList<String>();
            for (Folio folio : folios) {
                folioIds.add(folio.getId());
            }

            SignalingHashMap<String, Folio> folios_ = _getFolios();
            synchronized (this) {
                folios_.removeAll(folioIds);
            }
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
        }
    }

    public void addSubscriptions(ModificationKey modificationKey, List<Subscription> subscriptions)
    {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        // Entries are deduplicated by hash key, with later ones winning, before a single putAll.
        Map<Subscription.SubscriptionHashKey, Subscription> subscriptionMap = new HashMap<Subscription.SubscriptionHashKey, Subscription>();
        for (Subscription subscription : subscriptions) {
            subscriptionMap.put(subscription.getHashKey(), subscription);
        }
        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions_ = _getSubscriptions();
        synchronized (this) {
            subscriptions_.putAll(subscriptionMap);
            // Recomputed in the same locked block, so the active subscription matches the new
            // contents.
            refreshIsCurrentlySubscribed();
        }
    }

    public void removeSubscriptions(ModificationKey modificationKey, List<Subscription> subscriptions)
    {
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        List<Subscription.SubscriptionHashKey> subscriptionHashKeys = new ArrayList<Subscription.SubscriptionHashKey>();
        for (Subscription subscription : subscriptions) {
            subscriptionHashKeys.add(subscription.getHashKey());
        }
        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions_ = _getSubscriptions();
        synchronized (this) {
            subscriptions_.removeAll(subscriptionHashKeys);
            // If the active subscription's entry was removed, the recompute picks another open
            // subscription or clears the active one.
            refreshIsCurrentlySubscribed();
        }
    }

    public LibraryUpdate update()
    {
        // Returns null when a state-changing operation is already registered or the start fails
        // with a double start, and otherwise returns the started update.
        if (getCurrentStateChangingOperation() == null) {
            LibraryUpdate update = _operationFactory.createUpdate(this);
            try {
                update.start(_executor);
                return update;
            }
            catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    public SignIn signIn(String username, String password)
    {
        // Uses the same guard and null-return rules as update.
        if (getCurrentStateChangingOperation() == null) {
            SignIn signIn = _operationFactory.createSignIn(username, password, null);
            try {
                signIn.start(_executor);
                return signIn;
            }
            catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    /**
     * Sign out the current user. If an operation is already taking place upon the LibraryModel,
     * returns null. If that operation is a LibraryUpdate, it is cancelled and the sign out
     * starts once the update has been removed.
     * @return the SignOut operation, or null
     */
    public SignOut signOut()
    {
        Operation<?> currentOperation = getCurrentStateChangingOperation();
        if (currentOperation == null) {
            return _signOut();
        }
        if (currentOperation instanceof LibraryUpdate) {
            ((LibraryUpdate) currentOperation).getRemovedSignal().addOnce(_chainedSignOutHandler);
            currentOperation.cancel();
        }
        // Null is returned even when a sign out has been chained, so the caller gets no handle to
        // that later operation.
        return null;
    }

    private SignOut _signOut()
    {
        // should only be fired if the current operation is null
        if (getCurrentStateChangingOperation() == null) {
            SignOut operation = _operationFactory.createSignOut();
            try {
                operation.start(_executor);
                return operation;
            }
            catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    public Subscribe subscribe(String productId, PurchasingService.PurchaseResponse purchaseResponse)
    {
        if (getCurrentStateChangingOperation() == null) {
            Subscribe operation = _operationFactory.createSubscribe(this, productId, purchaseResponse);
            try {
                operation.start(_executor);
            }
            catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
            // Unlike the other start methods, this returns the operation even when start threw the
            // double-start exception.
            return operation;
        }
        return null;
    }

    public synchronized boolean validateKey(ModificationKey modificationKey)
    {
        // This compares identity, not equals, so only the exact instance handed out by
        // registerOperation passes. Null never passes, because the field is only ever assigned new
        // instances.
        return modificationKey == _modificationKey;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation()
    {
        return _currentStateChangingOperation;
    }

    @Override
    public synchronized void registerOperation(Operation<?> operation)
    {
        List<PropertyChange<LibraryModel>> changePropertyList = null;
        // Operations that are not state-changing are only tracked in _currentOperations and never
        // receive the key.
        if (operation.isStateChanging()) {
            // only one state-changing operation may run at a time
            if (_currentStateChangingOperation != null) {
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            }
            _currentStateChangingOperation = operation;

            // pass the library model key off to the active operation. It's the only one
            // allowed access to dangerous modifications.
            operation.provideKey(_modificationKey);

            // packaging up change properties to be dispatched after we've added the operation
            changePropertyList = PropertyChange.createList(this, "currentStateChangingOperation", null, _currentStateChangingOperation);
        }

        // Add Operations to the currentOperations map
        _currentOperations.put(operation.getId(), operation);

        if (changePropertyList != null) {
            // Dispatched while this method still holds the lock on this, so listeners see the
            // operation already stored in both fields.
            _changedSignal.dispatch(changePropertyList);
        }
    }

    @Override
    public synchronized void operationComplete(Operation<?> operation)
    {
        // update the currentOperations map after the operation is complete
        _currentOperations.remove(operation.getId());

        // Only the state-changing operation clears the slot. Completing any other operation just
        // drops it from the map.
        if (_currentStateChangingOperation == operation) {
            _currentStateChangingOperation = null;
            // With a fresh key, the finished operation's key fails validateKey from now on if that
            // operation kept it.
            _modificationKey = new ModificationKey();
            List<PropertyChange<LibraryModel>> changeList = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
            _changedSignal.dispatch(changeList);
        }
    }

    public synchronized String getServerLastModifiedDate()
    {
        return _serverLastModifiedDate;
    }

    public void setServerLastModifiedDate(ModificationKey modificationKey, String lastModifiedDate)
    {
        // The same key rule applies as for the folio and subscription mutators.
        if (!validateKey(modificationKey)) {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }

        synchronized (this) {
            _serverLastModifiedDate = lastModifiedDate;
        }
    }

    public boolean isSignedIn()
    {
        return _authenticationProvider.isAuthenticated();
    }

    public boolean isCurrentlySubscribed()
    {
        // Triggers the lazy subscription load first, so the answer reflects the stored
        // subscriptions.
        if (!_haveLoadedSubscriptions.get()) {
            _getSubscriptions();
        }
        return _activeSubscription != null;
    }

    private void refreshIsCurrentlySubscribed()
    {
        boolean oldValue;
        boolean newValue = false;
        boolean valuesDiffer = false;

        SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptions_ = _getSubscriptions();
        synchronized (this) {

            // The first subscription with a null end date wins, in map iteration order.
            for (Subscription subscription : subscriptions_.values()) {
                if (subscription.getEndDate() != null) {
                    continue;
                }
                else {
                    newValue = true;
                    if (_activeSubscription != subscription) {
                        // valuesDiffer is true only when moving from no active subscription to
                        // one. Swapping one open subscription for another keeps
                        // isCurrentlySubscribed true and dispatches nothing. For example, if
                        // active A gets an end date while B is still open, B becomes active with
                        // no dispatch.
                        valuesDiffer = _activeSubscription == null;
                        if (_activeSubscription != null) {
                            _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                        }
                        _activeSubscription = subscription;
                        _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);
                    }
                    break;
                }
            }

            // No open subscription is left, so the code detaches from the old one and reports a
            // change from true to false.
            if (!newValue && _activeSubscription != null) {
                valuesDiffer = true;
                _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                _activeSubscription = null;
            }

            // A dispatch happens only when the value flipped, so the old value is simply the
            // opposite of the new one.
            oldValue = !newValue;
        }
        // The change is dispatched outside the lock on this, and only when isCurrentlySubscribed
        // changed.
        if (valuesDiffer) {
            _changedSignal.dispatch(PropertyChange.createList(this, "isCurrentlySubscribed", oldValue, newValue));
        }
    }

    public void persist()
    {
        try {
            // Subscriptions are persisted before folios, and each map is loaded first if needed.
            // An SQLException caught here ends the whole pass, so items after the failing point
            // are not persisted.
            for (Subscription subscription : _getSubscriptions().values()) {
                subscription.persist();
            }
            for (Folio folio : _getFolios().values()) {
                folio.persist();
            }
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
        }
    }
}
