/**
 * Stand-in for the design library's TextInputLayout: a vertical LinearLayout that shows its error
 * through its first EditText child.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {

    public TextInputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Turning the error off clears any error shown on the EditText. */
    public void setErrorEnabled(boolean enabled) {
        if (!enabled) {
            setError(null);
        }
    }

    /** Shows the error on the first EditText child; null clears it. Does nothing without one. */
    public void setError(CharSequence error) {
        // The support library shows the error below the field, not on the EditText.
        EditText editText = findEditText();
        if (editText != null) {
            editText.setError(error);
        }
    }

    private EditText findEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }
}
