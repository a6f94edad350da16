package com.health.prdemknd.www.hamirpurhealth.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A dialog showing only a spinning progress bar while a request or a save runs; the screen that
 * shows it dismisses it.
 */
public class OnlyProgressDialog extends DialogFragment {

    public static OnlyProgressDialog getProgressDialog() {
        OnlyProgressDialog dialog = new OnlyProgressDialog();
        // Not cancelable, so back or an outside tap cannot hide it; only the showing screen's
        // dismiss removes it.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature has to run before the window's content is set, which is why it sits here
        // and not later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return new ProgressBar(getActivity());
    }
}
