package com.callazo.folioview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The reader's root view: the page content with a drawer (the table of contents) that slides over
 * it from the left. Only the left drawer exists; other gravities are ignored.
 */
public class FolioDrawerLayout extends FrameLayout {
    private static final int DRAWER_WIDTH_DP = 280;

    private final View _drawerView;

    public FolioDrawerLayout(Context context, View contentView, View drawerView) {
        super(context);
        _drawerView = drawerView;

        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int drawerWidth = (int) (DRAWER_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        addView(drawerView, new LayoutParams(drawerWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        drawerView.setVisibility(View.GONE);
    }

    public boolean isDrawerOpen(int gravity) {
        return gravity == Gravity.LEFT && _drawerView.getVisibility() == View.VISIBLE;
    }

    public void openDrawer(int gravity) {
        if (gravity == Gravity.LEFT) {
            _drawerView.setVisibility(View.VISIBLE);
        }
    }

    public void closeDrawer(int gravity) {
        if (gravity == Gravity.LEFT) {
            _drawerView.setVisibility(View.GONE);
        }
    }
}
