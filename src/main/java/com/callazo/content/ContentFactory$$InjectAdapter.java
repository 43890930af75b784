/*
 * Supplies ContentFactory instances to a Dagger object graph. The linker first calls attach to
 * resolve a binding for each of the seven dependencies by key. getDependencies then reports those
 * bindings so the graph can be checked. get builds a ContentFactory with its no-argument
 * constructor and fills its fields through injectMembers. attach must run before get or
 * injectMembers, because both read the binding fields that attach sets and would hit null
 * otherwise.
 */
package com.callazo.content;

import com.callazo.folioview.controller.FolioViewUtils;
import com.callazo.folioview.model.FolioViewModel;
import com.callazo.image.BitmapFactory;
import com.callazo.pdf.PdfManager;
import com.callazo.signal.SignalFactory;
import com.callazo.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code public ContentFactory()} that also injects its members.
 **/
public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory>
{
	private Binding<RendererFactory> _rendererFactory;
	private Binding<FolioViewUtils> _folioViewUtils;
	private Binding<BitmapFactory> _bitmapFactory;
	private Binding<PdfManager> _pdfManager;
	private Binding<FolioViewModel> _folioViewModel;
	private Binding<SignalFactory> _signalFactory;
	private Binding<ActivityLifecycleService> _activityLifecycleService;

	public ContentFactory$$InjectAdapter()
	{
		// The two keys are the provide key and the members key. The true flag marks the binding as
		// a singleton, matching the @Singleton on ContentFactory.
		super("com.callazo.content.ContentFactory", "members/com.callazo.content.ContentFactory", true, ContentFactory.class);
	}

	@Override
	public void attach(Linker linker)
	{
		// Each key is the dependency's fully qualified class name. ContentFactory.class is passed
		// as the class requesting it.
		this._rendererFactory = (Binding<RendererFactory>)linker.requestBinding("com.callazo.content.RendererFactory", ContentFactory.class);
		this._folioViewUtils = (Binding<FolioViewUtils>)linker.requestBinding("com.callazo.folioview.controller.FolioViewUtils", ContentFactory.class);
		this._bitmapFactory = (Binding<BitmapFactory>)linker.requestBinding("com.callazo.image.BitmapFactory", ContentFactory.class);
		this._pdfManager = (Binding<PdfManager>)linker.requestBinding("com.callazo.pdf.PdfManager", ContentFactory.class);
		this._folioViewModel = (Binding<FolioViewModel>)linker.requestBinding("com.callazo.folioview.model.FolioViewModel", ContentFactory.class);
		this._signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.callazo.signal.SignalFactory", ContentFactory.class);
		this._activityLifecycleService = (Binding<ActivityLifecycleService>)linker.requestBinding("com.callazo.utils.ActivityLifecycleService", ContentFactory.class);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
	{
		// All seven bindings go into the members set and none into getBindings, because every
		// dependency is reached through a field and the constructor takes no arguments.
		injectMembersBindings.add(_rendererFactory);
		injectMembersBindings.add(_folioViewUtils);
		injectMembersBindings.add(_bitmapFactory);
		injectMembersBindings.add(_pdfManager);
		injectMembersBindings.add(_folioViewModel);
		injectMembersBindings.add(_signalFactory);
		injectMembersBindings.add(_activityLifecycleService);
	}

	@Override
	public ContentFactory get()
	{
		ContentFactory result = new ContentFactory();
		// Fields are set only after construction, so the ContentFactory constructor cannot use any
		// injected dependency.
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(ContentFactory object)
	{
		// Each get asks that dependency's binding for an instance. For singleton-scoped
		// dependencies this is the same object shared across the graph.
		object._rendererFactory = _rendererFactory.get();
		object._folioViewUtils = _folioViewUtils.get();
		object._bitmapFactory = _bitmapFactory.get();
		object._pdfManager = _pdfManager.get();
		object._folioViewModel = _folioViewModel.get();
		object._signalFactory = _signalFactory.get();
		object._activityLifecycleService = _activityLifecycleService.get();
	}

}
