package com.callazo.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.callazo.webview.DpsAbstractWebView;

/**
 * Web view of the entitlement banner page shipped in the assets, with the sign-in and settings
 * services behind it.
 */
public class EntitlementBannerView extends DpsAbstractWebView {
    private static final String BANNER_URL = "file:///android_asset/entitlement_banner/index.html";

    public EntitlementBannerView(Context context, AttributeSet attrs) {
        super(context, null);
        // The web base takes no attributes, so the id of the layout is applied here.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.id});
        setId(a.getResourceId(0, NO_ID));
        a.recycle();
        setJsApiMediator(new EntitlementBannerApiMediator(this));
        loadContent();
    }

    @Override
    public boolean loadContent() {
        loadUrl(BANNER_URL);
        return true;
    }

    @Override
    public boolean isUserInteractionEnabled() {
        return true;
    }
}
