package com.callazo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callazo.library.model.LibraryModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric, as a device would: MainApplication from the manifest,
 * then LibraryActivity through create, start and resume. It waits for the library update and
 * prints what the library screen shows. Kept out of the normal test run (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws InterruptedException {
        LibraryActivity activity = Robolectric.buildActivity(LibraryActivity.class).create().start().resume().visible().get();
        LibraryModel libraryModel = MainApplication.getApplication().getApplicationGraph().get(LibraryModel.class);
        for (int i = 0; i < 100 && (i < 5 || libraryModel.getCurrentStateChangingOperation() != null); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        System.out.println("Library screen (" + libraryModel.getFolios().size() + " folios, signed in: " + libraryModel.isSignedIn() + "):");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = view.getClass().isAnonymousClass() ? view.getClass().getSuperclass().getSimpleName() : view.getClass().getSimpleName();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof ImageView) {
            line += ((ImageView) view).getDrawable() != null ? " [image shown]" : " [no image]";
        }
        System.out.println(indent + line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
