package com.pritetec.access_computech_fm220_sdk;

import android.graphics.Bitmap;

/**
 * Callbacks from acpl_FM220_SDK; both are called on the capture thread, not the main thread.
 */
public interface FM220_Scanner_Interface {

    /**
     * Called exactly once per CaptureFM220 call, with the final result or a numbered error.
     */
    void ScanCompleteFM220(fm220_Capture_Result result);

    /**
     * Called during a capture only when preview or textMessage was requested; image may be null
     * (always null for the first "Place Finger." call) and message is a hint such as
     * "Pl Wait..", "Improving quality.." or, at the end, "Success".
     */
    void ScannerProgressFM220(boolean preview, Bitmap image, boolean textMessage, String message);
}
