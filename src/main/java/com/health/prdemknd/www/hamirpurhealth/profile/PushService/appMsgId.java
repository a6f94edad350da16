/*
 * Receives Firebase Instance ID token refreshes, fetches the current token from
 * FirebaseInstanceId, logs it at debug level under the tag and passes it to
 * sendRegistrationToServer.
 */
package com.health.prdemknd.www.hamirpurhealth.profile.PushService;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class appMsgId extends FirebaseInstanceIdService {

    private static final String TAG = "jordan";

    // Called if InstanceID token is updated.
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }



}
