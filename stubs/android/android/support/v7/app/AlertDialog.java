/** Stand-in for the support library's AlertDialog: only its Builder, which is the framework's AlertDialog.Builder. */
package android.support.v7.app;

import android.content.Context;

public final class AlertDialog {

    private AlertDialog() {
    }

    /**
     * Here create() gives a framework dialog, not the support library's AlertDialog.
     */
    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
