/*
 * Shows the library as a grid of covers and lets the user sign in. The constructor fills the
 * @Inject fields from the application graph, so they are ready before onCreate builds the cover
 * adapter from the view model's displayable folios and adds a scroll listener made by the preview
 * caching strategy factory. Each resume asks the library model to update. Sign-in also goes
 * through the model, and its outcome is watched on the returned operation's work-done signal.
 */
package com.callazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.library.CoverAdapter;
import com.callazo.library.CoverGridView;
import com.callazo.library.PreviewCachingStrategyFactory;
import com.callazo.library.model.LibraryModel;
import com.callazo.library.model.LibraryViewModel;
import com.callazo.library.operation.Operation;
import com.callazo.library.operation.SignIn;
import com.callazo.library.preview.FolioPreviewProvider;
import com.callazo.signal.Signal;
import com.callazo.utils.DpsActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * The launcher: a grid of the library's covers, refreshed from the library server on resume.
 */
public class LibraryActivity extends DpsActivity {
    @Inject LibraryModel _libraryModel;
    @Inject LibraryViewModel _libraryViewModel;
    @Inject FolioPreviewProvider _previewProvider;
    @Inject PreviewCachingStrategyFactory _previewCachingStrategyFactory;

    public LibraryActivity() {
        // Android creates the Application before any activity, so MainApplication.onCreate has
        // already set the static instance and built the graph by the time this runs.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.library_activity);

        // The cast requires the coverGrid view in library_activity to be a CoverGridView.
        CoverGridView gridView = (CoverGridView) findViewById(R.id.coverGrid);
        gridView.setAdapter(new CoverAdapter(this, _libraryViewModel, _previewProvider, _libraryViewModel.getDisplayableFolios()));
        // The listener is built for this grid, so the factory can see its scroll position when
        // deciding which previews to cache.
        gridView.setOnScrollListener(_previewCachingStrategyFactory.create(gridView));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns null while another library operation runs; that one brings its own changes.
        _libraryModel.update();
    }

    /**
     * Asks for a user name and password and signs in with them. Failures, including an empty
     * field, come back as the sign-in's error and are shown as a toast.
     */
    public void showAuthentication() {
        final EditText userField = new EditText(this);
        userField.setHint(R.string.library_sign_in_user);
        userField.setInputType(InputType.TYPE_CLASS_TEXT);

        final EditText passwordField = new EditText(this);
        passwordField.setHint(R.string.library_sign_in_password);
        // Combining the text class with the password variation makes the field hide the characters
        // as they are typed.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(userField);
        fields.addView(passwordField);

        new AlertDialog.Builder(this)
                .setTitle(R.string.library_sign_in_title)
                .setView(fields)
                .setPositiveButton(R.string.library_sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the button is pressed and passed on as is, blank
                        // fields included.
                        signIn(userField.getText().toString(), passwordField.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void signIn(String user, String password) {
        // Gets null when the model is already running another operation; nothing is started in
        // that case.
        final SignIn signIn = _libraryModel.signIn(user, password);
        if (signIn == null) {
            DpsLog.toast(DpsLogCategory.LIBRARY, getString(R.string.library_sign_in_busy));
            return;
        }

        // The sign-in may finish before the handler is added, so its error is also checked
        // afterwards; the flag reports it once.
        final AtomicBoolean reported = new AtomicBoolean(false);
        // addOnce removes the handler after its first dispatch, so a single completion reports at
        // most once through this path.
        signIn.getWorkDoneSignal().addOnce(new Signal.Handler<Operation<Void>>() {
            @Override
            public void onDispatch(Operation<Void> operation) {
                reportFailure(operation, reported);
            }
        });
        // Covers the case where the operation had already failed before the handler was added, so
        // the signal would not fire again.
        reportFailure(signIn, reported);
    }

    private void reportFailure(Operation<Void> signIn, AtomicBoolean reported) {
        // Null means no error, which covers both success and an operation that has not finished
        // yet.
        Throwable error = signIn.getThrowable();
        // compareAndSet lets only the first caller that sees an error pass. Example: the direct
        // check sees an error and flips the flag to true; if the handler later runs, compareAndSet
        // fails and no second toast appears.
        if (error != null && reported.compareAndSet(false, true)) {
            DpsLog.e(DpsLogCategory.LIBRARY, error, "Sign in failed");
            DpsLog.toast(DpsLogCategory.LIBRARY, getString(R.string.library_sign_in_failed, error.getMessage()));
        }
    }
}
