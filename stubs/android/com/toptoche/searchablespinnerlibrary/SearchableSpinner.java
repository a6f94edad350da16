/** Stand-in for the searchable spinner library's SearchableSpinner: a plain android.widget.Spinner. */
package com.toptoche.searchablespinnerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Tapping shows the plain Spinner list, unlike the library's SearchableSpinner, which opens a
 * dialog with a search box.
 */
public class SearchableSpinner extends Spinner {

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
