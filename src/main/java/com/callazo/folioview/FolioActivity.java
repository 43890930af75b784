/*
 * Hosts the reader screen for a single folio. onCreate resolves the folio from the launching
 * intent, either by id from the library or by reading a manifest from a folio directory, and gives
 * up if it is missing, not viewable or fits neither orientation. When the device already matches
 * the folio's orientation it builds the HUD and folio view controllers, wires tap gestures and
 * navigation signals, and starts a background lazy parse from the starting article. The parse
 * handle is shared between onCreate, the parse-completion handler and onDestroy under one lock.
 * Later lifecycle callbacks persist the folio on pause, recreate the activity when the displayed
 * orientation no longer matches the device, and release renderer, bitmap and view-model state when
 * finishing or changing configuration.
 */
package com.callazo.folioview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.callazo.MainApplication;
import com.callazo.R;
import com.callazo.content.ContentFactory;
import com.callazo.content.MediaPlaybackManager;
import com.callazo.content.RendererFactory;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.foliomodel.SupportedOrientations;
import com.callazo.foliomodel.parser.FolioReaderException;
import com.callazo.foliomodel.parser.FolioXmlReader;
import com.callazo.folioview.controller.FolioViewController;
import com.callazo.folioview.controller.HudViewController;
import com.callazo.folioview.controller.NavigationController;
import com.callazo.folioview.controller.ViewControllerFactory;
import com.callazo.folioview.gesture.FolioViewGestureDetector;
import com.callazo.folioview.gesture.FolioViewGestureListener;
import com.callazo.folioview.model.FolioViewModel;
import com.callazo.folioview.view.FolioDrawerLayout;
import com.callazo.image.BitmapFactory;
import com.callazo.image.BitmapPool;
import com.callazo.library.model.LibraryModel;
import com.callazo.library.operation.FolioParse;
import com.callazo.library.operation.Operation;
import com.callazo.library.operation.OperationFactory;
import com.callazo.model.ContentImpl;
import com.callazo.model.Folio;
import com.callazo.model.FolioPart;
import com.callazo.model.Orientation;
import com.callazo.model.ScrollPosition;
import com.callazo.pdf.PdfManager;
import com.callazo.persistence.PersistenceManager;
import com.callazo.signal.Signal;
import com.callazo.utils.DeviceUtils;
import com.callazo.utils.DpsActivity;
import com.callazo.utils.ModificationKey;
import com.callazo.utils.StorageLocation;
import com.callazo.utils.StorageUtils;
import com.callazo.utils.concurrent.BackgroundExecutor;
import com.callazo.utils.concurrent.ThreadUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.inject.Inject;

public class FolioActivity extends DpsActivity {
    @Inject DeviceUtils _deviceUtils;
    @Inject NavigationController _navigationController;
    @Inject ContentFactory _contentFactory;
    @Inject FolioXmlReader _folioXmlReader;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject LibraryModel _libraryModel;
    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;
    @Inject FolioViewModel _viewModel;
    @Inject RendererFactory _rendererFactory;
    @Inject BitmapFactory _bitmapFactory;
    @Inject BitmapPool _bitmapPool;
    @Inject PdfManager _pdfManager;
    @Inject MediaPlaybackManager _mediaPlaybackManager;
    @Inject PersistenceManager _persistenceManager;
    @Inject ThreadUtils _threadUtils;
    @Inject StorageUtils _storageUtils;
    @Inject FolioViewGestureDetector _gestureDetector;
    @Inject FolioViewGestureListener _gestureListener;

    public FolioActivity() {
        // Fields are injected at construction from the application graph, so every @Inject field
        // is already set when onCreate runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    private FolioViewController _folioViewController;
    private HudViewController _hudController;
    /**
     * Guards _folioParseOperation, which onCreate and onDestroy change on the UI thread and the
     * completion handler clears from whichever thread dispatches the work-done signal.
     */
    private final Object _folioParseOperationLock = new Object();
    private FolioParse _folioParseOperation;

    /**
     * Registered with addOnce, so it runs at most once per parse; it drops the shared reference so
     * a later onDestroy does not cancel a parse that has already ended, and a parse error closes
     * the activity.
     */
    private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler = new Signal.Handler<Operation<FolioParse.Progress>>() {
        @Override
        public void onDispatch(final Operation<FolioParse.Progress> operation) {
            String folioId = null;
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null) {
                    folioId = _folioParseOperation.getFolioId();
                }
                // Cleared even when no operation was held, so after completion the lock always
                // leaves the reference null.
                _folioParseOperation = null;
            }

            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Lazy parse of %s completed!", folioId == null ? "<unknown>" : folioId);

            Throwable error = operation.getThrowable();
            if (error != null) {
                postParseError(error);
            }
        }
    };

    /**
     * Stays null until onCreateOptionsMenu runs with a folio view controller, which is why both
     * signal handlers test it before use.
     */
    private MenuItem _backButton = null;
    /**
     * True only when the folio allows one orientation and the device is in the other; onCreate
     * then skips building the view and subscribing to navigation signals, and onDestroy skips the
     * matching removals.
     */
    private boolean _activityNeedsRotation = false;
    private FolioDrawerLayout _contentView = null;

    /**
     * The navigation signal may fire off the UI thread, so the menu change is posted to it; a
     * saved position means there is somewhere to go back to.
     */
    private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void signalMessage) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_backButton != null) {
                        if (!_backButton.isVisible()) {
                            _backButton.setVisible(true);
                        }
                    }
                }
            });
        }
    };

    private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void message) {
            // Hides the back button once the navigation controller reports no earlier reading
            // position and restarts the HUD timer after each step back.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Update back button visibility
                    if (_backButton != null && !_navigationController.canGoToPreviousReadingPosition()) {
                        _backButton.setVisible(false);
                    }
                    _hudController.startHudTimer();
                }
            });
        }
    };

    /**
     * Created only when onCreate accepts a folio; onDestroy removes whatever is here, including
     * null when the folio was rejected.
     */
    private Signal.Handler<Void> _storageChangedHandler = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        final Folio folio = getFolioFromExtras(extras);
        // finish does not stop onCreate from running on, so all setup lives in the else branch.
        if (folio == null || !folio.isViewable()) {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Failed to load a folio from the Activity extras");
            finish();
        } else {
            _viewModel.setCurrentFolio(folio);

            _storageChangedHandler = new Signal.Handler<Void>() {
                @Override
                public void onDispatch(Void message) {
                    // The folio is read from the view model at dispatch time, so the check follows
                    // the folio currently shown; a volume that has gone or become read-only closes
                    // the reader.
                    Folio folio = _viewModel.getCurrentFolio();

                    if (folio != null) {
                        final String volumeId = folio.getVolumeId();
                        // if storage location is not available, close
                        // the currently-opened folio.
                        final StorageLocation storageLocation = _storageUtils.getLocation(volumeId);
                        if (storageLocation == null || !storageLocation.canWrite()) {
                            DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Storage location removed");
                            finish();
                        }
                    }
                }
            };
            _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);

            // Create the HudViewController before the FolioViewController.
            _hudController = _controllerFactory.createHudViewController(FolioActivity.this, folio);
            // The HUD starts hidden; single taps and the menu later show or hide it.
            _hudController.hideHud();

            SupportedOrientations orientation = _viewModel.getOrientationToRequest();
            // NONE means the folio can be shown in neither orientation, so the reader reports it
            // and closes.
            if (orientation == SupportedOrientations.NONE) {
                DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.error_unable_to_display_in_either_orientation));
                finish();
            } else {
                Orientation currentOrientation = _deviceUtils.getCurrentOrientation();

                // Check whether the device has to rotate before the folio can be displayed; the view is only
                // set up once the current orientation matches the requested one.
                if (orientation == SupportedOrientations.PORTRAIT_ONLY) {
                    // For example PORTRAIT_ONLY while the device is landscape gives true; any
                    // value other than the two single-orientation ones leaves the flag false.
                    _activityNeedsRotation = currentOrientation == Orientation.LANDSCAPE;
                } else if (orientation == SupportedOrientations.LANDSCAPE_ONLY) {
                    _activityNeedsRotation = currentOrientation == Orientation.PORTRAIT;
                }
                // The orientation request is made in every case; when rotation is needed nothing
                // else is set up here, and onResume and onConfigurationChanged recreate the
                // activity once the device orientation differs from the one recorded in the view
                // model.
                _deviceUtils.setRequestedOrientation(this, orientation, true);
                if (!_activityNeedsRotation) {
                    // Hardware volume keys adjust media playback volume while the reader is
                    // showing.
                    setVolumeControlStream(AudioManager.STREAM_MUSIC);

                    _navigationController.setCurrentFolio(folio);
                    _navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
                    _navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);

                    // Create the FolioViewController
                    _folioViewController = _controllerFactory.createFolioController(folio, FolioActivity.this);

                    // The cast relies on the folio controller's view being a FolioDrawerLayout;
                    // toggleToc uses its left drawer as the table of contents.
                    _contentView = (FolioDrawerLayout) _folioViewController.getView();
                    setContentView(_contentView);

                    // Records the orientation the view was laid out for; shouldRecreate compares
                    // the device against this value.
                    _viewModel.setCurrentOrientation(currentOrientation);

                    _gestureListener.setRoot(_contentView);
                    // Receives only the taps no content view consumed; double taps are passed on
                    // unconsumed.
                    _gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // Any focused input loses its soft keyboard and focus first, then the
                            // tap toggles the HUD and counts as consumed only when a HUD
                            // controller exists.
                            View focusedView = getCurrentFocus();
                            if (focusedView != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                                focusedView.clearFocus();
                            }
                            boolean wasTapConsumed = false;
                            if (null != _hudController) {
                                if (_hudController.hudIsVisible()) {
                                    _hudController.hideHud();
                                } else {
                                    _hudController.showHud();
                                }
                                wasTapConsumed = true;
                            }

                            return wasTapConsumed;
                        }
                    });

                    String trackingId = folio.getId();

                    // With scroll position BEGINNING the start is the first article, or the last
                    // for right binding (12 articles give index 11); any other saved position
                    // starts at its focus index.
                    final int startingIndex = folio.getScrollPosition().equals(ScrollPosition.BEGINNING) ? folio.isRightBinding() ? folio.getArticles().size() - 1 : 0 : folio.getScrollPosition()
                            .getFocusIndex();
                    // Any earlier parse is cancelled before a new one replaces it, so at most one
                    // parse is held at a time.
                    synchronized (_folioParseOperationLock) {
                        if (_folioParseOperation != null) {
                            _folioParseOperation.cancel();
                            _folioParseOperation = null;
                        }

                        _folioParseOperation = _operationFactory.createFolioParse(folio, startingIndex);
                        _folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);

                        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Kicking off lazy parse of %s...", trackingId);
                        try {
                            // A double start is only logged; the operation stays referenced and
                            // will still be cancelled by onDestroy.
                            _folioParseOperation.start(_executor);
                        } catch (Operation.DoubleStartException e) {
                            DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hide the HUD when resuming.
        _hudController.hideHud();

        // Recreation happens only when the screen is on, input is not locked and the displayed
        // orientation differs from the device's.
        if (shouldRecreate()) {
            recreateActivity();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Passes the event along to the gesture detector and returns its result.
     *
     * @param event info about what was touched
     * @return did the detector consume the event?
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches that reach the activity go to the shared gesture detector, whose listener
        // was rooted at the content view in onCreate.
        return _gestureDetector.onTouchEvent(event);
    }

    /**
     * Returns null on any failure. A folioId extra wins; otherwise the folio is read from the
     * folio_dir extra, using folio_scheme and folio_manifest when they are strings.
     */
    private Folio getFolioFromExtras(final Bundle extras) {
        Folio folio = null;
        if (extras == null) {
            DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER,
                "Bundle extras are null. Arguments are required to start the folio activity");
        } else {
            String folioId = extras.getString("folioId");
            if (folioId != null) {// Check to see if the folio id was passed in and load up the folio
                // from the library.
                folio = _libraryModel.getFolios().get(folioId);
            } else {
                Object objFolioDirUri = extras.get("folio_dir");
                if (objFolioDirUri == null) {
                    DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Folio root directory was null");
                } else {
                    String scheme = "file";
                    Object objFolioScheme = extras.get("folio_scheme");
                    if (objFolioScheme instanceof String) {
                        scheme = (String) objFolioScheme;
                    }

                    String rootXml = "Folio.xml";
                    Object objRootXml = extras.get("folio_manifest");
                    if (objRootXml instanceof String) {
                        rootXml = (String) objRootXml;
                    }

                    Uri folioDir;
                    if (objFolioDirUri instanceof Uri) {
                        // A Uri extra is used as given, so folio_scheme has no effect in that
                        // case.
                        folioDir = (Uri) objFolioDirUri;
                    } else {
                        folioDir = Uri.parse(scheme + "://" + objFolioDirUri.toString());
                    }

                    Uri folioXmlPath = Uri.withAppendedPath(folioDir, rootXml);

                    Context context = getApplicationContext();
                    try {

                        InputStream stream = context
                            .getContentResolver().openInputStream(folioXmlPath);
                        folio = _folioXmlReader.readTopLevelFolioXml(stream, folioDir);
                        // A folio whose root directory is passed into the activity is considered
                        // "installed" and "viewable"
                        try {
                            // The key needed by the state setters is read from ContentImpl's
                            // private modificationKey field by reflection; any failure here
                            // discards the folio.
                            Field field = ContentImpl.class.getDeclaredField("modificationKey");
                            field.setAccessible(true);
                            ModificationKey modificationKey = (ModificationKey) field.get(folio);
                            folio.setInstalled(modificationKey, true);
                            folio.setViewable(modificationKey, true);
                            // The volume id set here is what the storage-changed handler later
                            // looks up to decide whether the reader stays open.
                            folio.setVolumeId(modificationKey, "internal");
                            for (String folioPartKey: folio.getPartsMap().keySet()) {
                                FolioPart folioPart = folio.getPartsMap().get(folioPartKey);
                                folioPart.setInstalled(modificationKey, true);
                            }
                        } catch (Exception e) {
                            DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                            folio = null;
                        }
                    } catch (FolioReaderException e) { // Do nothing
                    } catch (FileNotFoundException e) {
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                    }
                }
            }
        }

        return folio;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Fullscreen is applied whenever the window regains focus with the HUD hidden.
        if (hasFocus && !_hudController.hudIsVisible()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        final Folio folio = _viewModel.getCurrentFolio();
        if (null != folio) {
            // Persisting runs on the background executor so database work stays off the UI thread;
            // an SQLException is only logged.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s", folio.getId());
                    try {
                        folio.persist();
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs only when finishing or changing configuration. Any other destroy leaves
        // the parse, the view model and the factories untouched; every destroy removes this
        // activity's handlers from the navigation controller and the storage signal.
        if ((isFinishing() || isChangingConfigurations())) {

            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null) {
                    _folioParseOperation.cancel();
                    _folioParseOperation = null;
                }
            }

            if (_folioViewController != null) {
                _folioViewController.onDestroy();
                _folioViewController = null;
            }

            // Renderer and bitmap resources are released and the view model forgets the folio and
            // orientation, so a recreated activity starts from empty shared state.
            _rendererFactory.releaseResources();
            _bitmapFactory.releaseResources(false);
            _viewModel.setCurrentFolio(null);
            _viewModel.setCurrentOrientation(null);
        }

        // The navigation handlers were added only when no rotation was needed, so removal mirrors
        // that condition.
        if (!_activityNeedsRotation) {
            _navigationController.getNewPositionSavedSignal().remove(_backStackSavedHandler);
            _navigationController.getNavigatedBackSignal().remove(_navigatedBackHandler);
        }

        _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Without a folio view controller the menu is left empty and _backButton stays null.
        if (_folioViewController != null) {
            getMenuInflater().inflate(R.menu.folio_view_actions, menu);

            // Remove the item for the about dialog
            menu.removeItem(R.id.view_about_menu_item);

            _backButton = menu.findItem(R.id.view_back_menu_item);
            // The initial visibility comes from the navigation controller; the signal handlers
            // update it afterwards.
            _backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        int id = item.getItemId();
        switch (id) {
            case R.id.view_back_menu_item:
                // Returns to the most recent saved reading position; the navigated-back signal
                // then updates the button.
                _navigationController.goToLastSavedPosition();
                break;
            case R.id.toc_menu_item:
                toggleToc();
                break;
            case R.id.view_about_menu_item:
                showAboutDialog();
                break;
            case android.R.id.home:
                // The home button leaves the reader for the library.
                _navigationController.gotoLibrary();
                break;
            default:
                // Unknown items go to the superclass, whose answer becomes the result.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", this.getClass().getSimpleName(),
            Integer.toHexString(this.hashCode()));
        Bundle extras = intent.getExtras();
        Folio folio = getFolioFromExtras(extras);
        // A missing extras bundle counts as no reset request.
        boolean isResetActivity = extras != null && extras.getBoolean("isResetActivity");
        // Because && binds tighter than ||, the activity is recreated when a different folio
        // object was resolved or when a reset is requested; resolving the folio already shown does
        // nothing.
        if ((null != folio) && (folio != _viewModel.getCurrentFolio()) || isResetActivity) {
            // The new intent is stored first so that onCreate in the recreated activity reads
            // these extras from getIntent.
            setIntent(intent);
            recreate();
        }
    }

    private void postParseError(final Throwable error) {
        // Runs on the UI thread because the parse handler may fire on another thread; the user
        // sees a fixed message rather than the error itself.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.error_unable_to_parse_folio));
                finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", this.getClass().getSimpleName(),
            Integer.toHexString(this.hashCode()));
        super.onConfigurationChanged(newConfig);
        // Same recreation test as onResume, applied after each configuration change this activity
        // handles itself.
        if (shouldRecreate()) {
            recreateActivity();
        }
    }

    // Let the menu button toggle the TOC.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleToc();
            handled = true;
        } else {
            // Keys other than the menu key keep their default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void toggleToc() {
        // Before the view exists the drawer is left alone, but the HUD is still hidden.
        if (_contentView != null) {
            if (_contentView.isDrawerOpen(Gravity.LEFT)) {
                _contentView.closeDrawer(Gravity.LEFT);
            } else {
                _contentView.openDrawer(Gravity.LEFT);
            }
        }
        _hudController.hideHud();
    }

    private void showAboutDialog() {
        Folio currentFolio = _viewModel.getCurrentFolio();
        if (null != currentFolio) {
            StringBuilder sb = new StringBuilder();
            sb.append("Folio ID: ").append(currentFolio.getLocalStorageId()).append("\n");
            // The article shown is the one at the folio's current focus index.
            sb.append("Article ID: ").append(
                    currentFolio.getArticles().get(currentFolio.getScrollPosition().getFocusIndex()).getLocalStorageId());

            // The dialog is attached to whatever activity MainApplication reports as current, not
            // necessarily this one.
            Activity currentActivity = MainApplication.getCurrentActivity();
            if (null != currentActivity) {
                new AlertDialog.Builder(currentActivity).setMessage(sb.toString()).setPositiveButton(R.string.ok, null).show();
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
            }
        }
    }

    private boolean isDisplayedFolioOrientationMatchDeviceOrientation() {
        Orientation displayedFolioOrientation = _viewModel.getCurrentOrientation();
        Orientation deviceOrientation = _deviceUtils.getCurrentOrientation();
        // A view model orientation that was never set does not match any real device orientation,
        // which makes recreation possible.
        return deviceOrientation == displayedFolioOrientation;
    }

    private boolean shouldRecreate() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // For example screen on, no lock, view model LANDSCAPE and device PORTRAIT gives true; a
        // screen that is off or locked gives false whatever the orientations.
        boolean shouldRecreate = !isKeyguardRestrictingInput() && powerManager.isScreenOn();
        shouldRecreate &= !isDisplayedFolioOrientationMatchDeviceOrientation();
        return shouldRecreate;
    }

    private void recreateActivity() {
        // Recreation is deferred to a later UI-thread message instead of running inside the
        // lifecycle callback that asked for it.
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                FolioActivity.this.recreate();
            }
        }, 1L, false);
    }

    private boolean isKeyguardRestrictingInput() {
        KeyguardManager keyguardManager = (KeyguardManager) MainApplication.getAppContext().getSystemService(
            Context.KEYGUARD_SERVICE);
        // True while the lock screen restricts input, which holds off recreation until it is
        // dismissed.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }
}
