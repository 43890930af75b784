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
    private Binding<DpsActivity> supertype;

    public FolioActivity$$InjectAdapter() {
        // The provide key is the class name and the members key adds the "members/" prefix; false
        // marks the binding as not a singleton.
        super("com.callazo.folioview.FolioActivity", "members/com.callazo.folioview.FolioActivity", false, FolioActivity.class);
    }

    @Override
    public void attach(Linker _linker) {
        // Each key is the fully qualified name of the field's type and must match it exactly;
        // FolioActivity.class is named as the requester.
        _deviceUtils = (Binding<DeviceUtils>) _linker.requestBinding("com.callazo.utils.DeviceUtils", FolioActivity.class);
        _navigationController = (Binding<NavigationController>) _linker.requestBinding("com.callazo.folioview.controller.NavigationController", FolioActivity.class);
        _contentFactory = (Binding<ContentFactory>) _linker.requestBinding("com.callazo.content.ContentFactory", FolioActivity.class);
        _folioXmlReader = (Binding<FolioXmlReader>) _linker.requestBinding("com.callazo.foliomodel.parser.FolioXmlReader", FolioActivity.class);
        _controllerFactory = (Binding<ViewControllerFactory>) _linker.requestBinding("com.callazo.folioview.controller.ViewControllerFactory", FolioActivity.class);
        _libraryModel = (Binding<LibraryModel>) _linker.requestBinding("com.callazo.library.model.LibraryModel", FolioActivity.class);
        _operationFactory = (Binding<OperationFactory>) _linker.requestBinding("com.callazo.library.operation.OperationFactory", FolioActivity.class);
        _executor = (Binding<BackgroundExecutor>) _linker.requestBinding("com.callazo.utils.concurrent.BackgroundExecutor", FolioActivity.class);
        _viewModel = (Binding<FolioViewModel>) _linker.requestBinding("com.callazo.folioview.model.FolioViewModel", FolioActivity.class);
        _rendererFactory = (Binding<RendererFactory>) _linker.requestBinding("com.callazo.content.RendererFactory", FolioActivity.class);
        _bitmapFactory = (Binding<BitmapFactory>) _linker.requestBinding("com.callazo.image.BitmapFactory", FolioActivity.class);
        _bitmapPool = (Binding<BitmapPool>) _linker.requestBinding("com.callazo.image.BitmapPool", FolioActivity.class);
        _pdfManager = (Binding<PdfManager>) _linker.requestBinding("com.callazo.pdf.PdfManager", FolioActivity.class);
        _mediaPlaybackManager = (Binding<MediaPlaybackManager>) _linker.requestBinding("com.callazo.content.MediaPlaybackManager", FolioActivity.class);
        _persistenceManager = (Binding<PersistenceManager>) _linker.requestBinding("com.callazo.persistence.PersistenceManager", FolioActivity.class);
        _threadUtils = (Binding<ThreadUtils>) _linker.requestBinding("com.callazo.utils.concurrent.ThreadUtils", FolioActivity.class);
        _storageUtils = (Binding<StorageUtils>) _linker.requestBinding("com.callazo.utils.StorageUtils", FolioActivity.class);
        _gestureDetector = (Binding<FolioViewGestureDetector>) _linker.requestBinding("com.callazo.folioview.gesture.FolioViewGestureDetector", FolioActivity.class);
        _gestureListener = (Binding<FolioViewGestureListener>) _linker.requestBinding("com.callazo.folioview.gesture.FolioViewGestureListener", FolioActivity.class);
        // Requested by the members key with mustHaveInjections false and library true, so a
        // DpsActivity without injectable members does not fail linking.
        supertype = (Binding<DpsActivity>) _linker.requestBinding("members/com.callazo.utils.DpsActivity", FolioActivity.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> _bindings, Set<Binding<?>> _injectMembersBindings) {
        // Every binding is recorded as a members-injection dependency; none is needed to construct
        // the instance itself.
        _injectMembersBindings.add(_deviceUtils);
        _injectMembersBindings.add(_navigationController);
        _injectMembersBindings.add(_contentFactory);
        _injectMembersBindings.add(_folioXmlReader);
        _injectMembersBindings.add(_controllerFactory);
        _injectMembersBindings.add(_libraryModel);
        _injectMembersBindings.add(_operationFactory);
        _injectMembersBindings.add(_executor);
        _injectMembersBindings.add(_viewModel);
        _injectMembersBindings.add(_rendererFactory);
        _injectMembersBindings.add(_bitmapFactory);
        _injectMembersBindings.add(_bitmapPool);
        _injectMembersBindings.add(_pdfManager);
        _injectMembersBindings.add(_mediaPlaybackManager);
        _injectMembersBindings.add(_persistenceManager);
        _injectMembersBindings.add(_threadUtils);
        _injectMembersBindings.add(_storageUtils);
        _injectMembersBindings.add(_gestureDetector);
        _injectMembersBindings.add(_gestureListener);
        _injectMembersBindings.add(supertype);
    }

    @Override
    public FolioActivity get() {
        // The no-argument constructor already injects from the application graph; injectMembers
        // then assigns every field again.
        FolioActivity _result = new FolioActivity();
        injectMembers(_result);
        return _result;
    }

    @Override
    public void injectMembers(FolioActivity object) {
        // FolioActivity's fields are package-private, so this class in the same package can assign
        // them directly.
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
        // Superclass members are injected after this class's own fields.
        supertype.injectMembers(object);
    }

}
