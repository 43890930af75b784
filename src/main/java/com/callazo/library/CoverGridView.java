/*
 * A ListView that lays covers out in rows built by a CoverAdapter, with an optional entitlement
 * banner header and a spacer header above the rows. Each constructor injects the view from the
 * application graph, reads settings and styled attributes, adds the headers, and subscribes to
 * LibraryModel changes. onMeasure turns the measured width into dp and picks a column count by
 * orientation. Sign-in changes show or hide the banner, and detaching unsubscribes and releases
 * the adapter.
 */
package com.callazo.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.callazo.MainApplication;
import com.callazo.R;
import com.callazo.configuration.SettingsService;
import com.callazo.library.model.LibraryModel;
import com.callazo.model.Orientation;
import com.callazo.model.PropertyChange;
import com.callazo.signal.Signal;
import com.callazo.utils.AssetUtils;
import com.callazo.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView {
    private int _verticalSpacing = 0;
    private int _horizontalSpacing = 0;
    /**
     * This is xdpi divided by 160. For example, at 320 xdpi it is 2, so a 1080 px width measures
     * as 540 dp.
     */
    private float _dpiMultiplier;
    private CoverAdapter _adapter;
    private EntitlementBannerView _entitlementBanner;
    private AttributeSet _attrs;
    private Context _context;
    /**
     * A null value counts as "do not auto-hide" in canShowEntitlementBanner.
     */
    private Boolean _bannerAutoHide;
    private boolean _bannerAvailable = false;

    /**
     * These fields are filled by the inject(this) call in each constructor, which has to run
     * before processAttributes reads _settingsService and _assetUtils.
     */
    @Inject DeviceUtils _deviceUtils;
    @Inject SettingsService _settingsService;
    @Inject LibraryModel _libraryModel;
    @Inject AssetUtils _assetUtils;

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler = new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
        @Override
        public void onDispatch(List<PropertyChange<LibraryModel>> value) {
            for (PropertyChange<LibraryModel> change : value) {
                // Only sign-in changes affect the banner. Visibility is set only when it differs
                // from what is allowed, on the UI thread, to what is allowed when it runs.
                if (change.getPropertyName().equals("isSignedIn")) {
                    if (canShowEntitlementBanner() != isShowingEntitlementBanner()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!canShowEntitlementBanner()) {
                                    _entitlementBanner.setVisibility(GONE);
                                } else {
                                    _entitlementBanner.setVisibility(VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    public CoverGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        _context = context;
        _attrs = attrs;
        // processAttributes reads _context and _attrs, so both must be assigned first.
        processAttributes();

        _dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        // This subscription is removed in onDetachedFromWindow.
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    /**
     * This constructor takes the same steps, in the same order, as the two-argument one.
     */
    public CoverGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        _context = context;
        _attrs = attrs;
        processAttributes();

        _dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The models outlive the activity whose window this view leaves.
        _libraryModel.getChangedSignal().remove(_changeHandler);
        // The adapter also holds a handler on its view model, and release() removes it.
        if (_adapter != null) {
            _adapter.release();
        }
        super.onDetachedFromWindow();
    }

    private void processAttributes() {
        _bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
        _bannerAvailable = _assetUtils.evaluateBannerAvailability();

        // Missing spacing attributes default to 0 px. The TypedArray is recycled only after the
        // headers are added.
        TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
        _horizontalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_coverHorizontalSpacing, 0);
        _verticalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_coverVerticalSpacing, 0);

        // The headers are added here, during construction, so they exist before any adapter is
        // set, and the spacer uses the vertical spacing just read.
        addHeaders();

        a.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter that is not a CoverAdapter is dropped entirely and never reaches ListView.
        // Spacing is passed on before super.setAdapter, so the first rows are built with it.
        if (adapter instanceof CoverAdapter) {
            ((CoverAdapter)adapter).setSpacing(_horizontalSpacing, _verticalSpacing);

            super.setAdapter(adapter);

            _adapter = (CoverAdapter) adapter;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width is converted to dp after super.onMeasure, because the measured width only
        // exists then.
        float widthDp = getMeasuredWidth() / _dpiMultiplier;

        if(_adapter != null) {
            // In portrait, widths under 300, 512 and 1024 dp give 1, 2 and 3 columns, and anything
            // wider gives 4; so 540 dp gives 3 columns. In landscape, the same 540 dp falls under
            // 700 and gives 4 columns.
            if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT) {
                if(widthDp < 300) {
                    _adapter.setNumColumns(1);
                } else if(widthDp < 512) {
                    _adapter.setNumColumns(2);
                } else if(widthDp < 1024) {
                    _adapter.setNumColumns(3);
                } else {
                    _adapter.setNumColumns(4);
                }
            } else {
                if(widthDp < 400) {
                    _adapter.setNumColumns(2);
                } else if(widthDp < 500) {
                    _adapter.setNumColumns(3);
                } else if(widthDp < 700) {
                    _adapter.setNumColumns(4);
                } else if(widthDp < 1024) {
                    _adapter.setNumColumns(5);
                } else {
                    _adapter.setNumColumns(6);
                }
            }
        }
    }

    private void addHeaders() {
        addEntitlementBanner();
        View spacer = new View(getContext());

        // The spacer spans the full width and is as tall as the vertical spacing, which leaves a
        // gap above the first row.
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _verticalSpacing));
        addHeaderView(spacer);
    }

    private void addEntitlementBanner() {
        // When the banner is not configured it is never inflated and _entitlementBanner stays
        // null. isShowingEntitlementBanner checks the configuration first, so it never reaches the
        // null view.
        if (entitlementBannerConfigured()) {
            View bannerLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.entitlement_banner_layout, null);
            _entitlementBanner = (EntitlementBannerView) bannerLayout.findViewById(R.id.entitlementBanner);
            // The banner starts hidden and is shown only if the current sign-in and auto-hide
            // state allow it.
            _entitlementBanner.setVisibility(GONE);
            addHeaderView(bannerLayout);

            if (canShowEntitlementBanner()) {
                _entitlementBanner.setVisibility(View.VISIBLE);
            }
        }
    }
    private boolean canShowEntitlementBanner() {
        // A configured banner is hidden only when the user is signed in and auto-hide is true. For
        // example, signed in with auto-hide true gives false, while signed in with auto-hide null
        // gives true.
        return entitlementBannerConfigured() && !(_libraryModel.isSignedIn() && _bannerAutoHide != null && _bannerAutoHide);
    }

    private boolean entitlementBannerConfigured() {
        // The banner needs the asset check to have passed at construction and the settings service
        // check called here to return false.
        return _bannerAvailable && !_settingsService.isAdobeContentViewer();
    }
    private boolean isShowingEntitlementBanner() {
        // A configured banner counts as showing whenever it is not GONE, so INVISIBLE also counts
        // as showing.
        return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != GONE;
    }
}
