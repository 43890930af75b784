/*
 * Connects FolioActivity to the Dagger 1 object graph so that its nineteen @Inject fields and its
 * DpsActivity members can be filled in. attach asks the Linker for one binding per injected field
 * plus a members binding for the superclass, getDependencies reports all of them so the linker can
 * resolve them, and injectMembers then pulls a value from each binding into the matching field.
 * attach must have run before get or injectMembers, because until then every binding field is
 * null.
 */
package com.callazo.folioview;

import com.callazo.content.ContentFactory;
import com.callazo.content.MediaPlaybackManager;
import com.callazo.content.RendererFactory;
import com.callazo.foliomodel.parser.FolioXmlReader;
import com.callazo.folioview.controller.NavigationController;
import com.callazo.folioview.controller.ViewControllerFactory;
import com.callazo.folioview.gesture.FolioViewGestureDetector;
import com.callazo.folioview.gesture.FolioViewGestureListener;
import com.callazo.folioview.model.FolioViewModel;
import com.callazo.image.BitmapFactory;
import com.callazo.image.BitmapPool;
import com.callazo.library.model.LibraryModel;
import com.callazo.library.operation.OperationFactory;
import com.callazo.pdf.PdfManager;
import com.callazo.persistence.PersistenceManager;
import com.callazo.utils.DeviceUtils;
import com.callazo.utils.DpsActivity;
import com.callazo.utils.StorageUtils;
import com.callazo.utils.concurrent.BackgroundExecutor;
import com.callazo.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Binding<FolioActivity> implementation that provides FolioActivity instances
 * and injects their members.
 */
public final class FolioActivity$$InjectAdapter extends Binding<FolioActivity>
        implements MembersInjector<FolioActivity>, Provider<FolioActivity>
{
    /**
     * Each field holds the resolved binding for the FolioActivity field of the same name; they are
     * filled only by attach and read by injectMembers.
     */
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<NavigationController> _navigationController;
    private Binding<ContentFactory> _contentFactory;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<LibraryModel> _libraryModel;
    private Binding<OperationFactory> _operationFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<FolioViewModel> _viewModel;
    private Binding<RendererFactory> _rendererFactory;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<BitmapPool> _bitmapPool;
    private Binding<PdfManager> _pdfManager;
    private Binding<MediaPlaybackManager> _mediaPlaybackManager;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<StorageUtils> _storageUtils;
    private Binding<FolioViewGestureDetector> _gestureDetector;
    private Binding<FolioViewGestureListener> _gestureListener;
    /**
     * Binding for DpsActivity's own member injection; it is keyed by the "members/" form rather
     * than the plain type key, so it injects into an existing object instead of providing a new
     * one.
     */
    private Binding<DpsActivity> supertype;

    public FolioActivity$$InjectAdapter() {
        // The plain class name is the key this adapter answers for provisioning, the "members/"
        // key is the one it answers for member injection, and false marks the result as not a
        // singleton, so each get call builds a new activity.
        super("com.callazo.folioview.FolioActivity", "members/com.callazo.folioview.FolioActivity", false, FolioActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.callazo.utils.DeviceUtils", FolioActivity.class);
        _navigationController = (Binding<NavigationController>) linker.requestBinding("com.callazo.folioview.controller.NavigationController", FolioActivity.class);
        _contentFactory = (Binding<ContentFactory>) linker.requestBinding("com.callazo.content.ContentFactory", FolioActivity.class);
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.callazo.foliomodel.parser.FolioXmlReader", FolioActivity.class);
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.callazo.folioview.controller.ViewControllerFactory", FolioActivity.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.callazo.library.model.LibraryModel", FolioActivity.class);
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.callazo.library.operation.OperationFactory", FolioActivity.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.callazo.utils.concurrent.BackgroundExecutor", FolioActivity.class);
        _viewModel = (Binding<FolioViewModel>) linker.requestBinding("com.callazo.folioview.model.FolioViewModel", FolioActivity.class);
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.callazo.content.RendererFactory", FolioActivity.class);
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.callazo.image.BitmapFactory", FolioActivity.class);
        _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.callazo.image.BitmapPool", FolioActivity.class);
        _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.callazo.pdf.PdfManager", FolioActivity.class);
        _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.callazo.content.MediaPlaybackManager", FolioActivity.class);
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.callazo.persistence.PersistenceManager", FolioActivity.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.callazo.utils.concurrent.ThreadUtils", FolioActivity.class);
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.callazo.utils.StorageUtils", FolioActivity.class);
        _gestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("com.callazo.folioview.gesture.FolioViewGestureDetector", FolioActivity.class);
        _gestureListener = (Binding<FolioViewGestureListener>) linker.requestBinding("com.callazo.folioview.gesture.FolioViewGestureListener", FolioActivity.class);
        // The superclass binding is requested with two extra flags not used for the field
        // bindings, which changes how the linker treats a missing or partial DpsActivity members
        // binding.
        supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.callazo.utils.DpsActivity", FolioActivity.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_navigationController);
        injectMembersBindings.add(_contentFactory);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_viewModel);
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_bitmapPool);
        injectMembersBindings.add(_pdfManager);
        injectMembersBindings.add(_mediaPlaybackManager);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_gestureListener);
        injectMembersBindings.add(supertype);
    }

    @Override
    public FolioActivity get() {
        FolioActivity result = new FolioActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(FolioActivity object) {
        object._deviceUtils = _deviceUtils.get();
        object._navigationController = _navigationController.get();
        object._contentFactory = _contentFactory.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._controllerFactory = _controllerFactory.get();
        object._libraryModel = _libraryModel.get();
        object._operationFactory = _operationFactory.get();
        object._executor = _executor.get();
        object._viewModel = _viewModel.get();
        object._rendererFactory = _rendererFactory.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._bitmapPool = _bitmapPool.get();
        object._pdfManager = _pdfManager.get();
        object._mediaPlaybackManager = _mediaPlaybackManager.get();
        object._persistenceManager = _persistenceManager.get();
        object._threadUtils = _threadUtils.get();
        object._storageUtils = _storageUtils.get();
        object._gestureDetector = _gestureDetector.get();
        object._gestureListener = _gestureListener.get();
        // Superclass members are injected last, after every FolioActivity field is already set.
        supertype.injectMembers(object);
    }

}
