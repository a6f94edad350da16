/** Stand-in for the support library's NavUtils: goes up to the parent activity declared in the manifest. */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public final class NavUtils {

    private NavUtils() {
    }

    public static void navigateUpFromSameTask(Activity activity) {
        // Only android:parentActivityName counts; the support library also reads its parent
        // meta-data.
        Intent upIntent = activity.getParentActivityIntent();
        if (upIntent == null) {
            throw new IllegalArgumentException("Activity " + activity.getClass().getSimpleName()
                    + " does not have a parent activity name specified");
        }
        activity.navigateUpTo(upIntent);
    }
}
