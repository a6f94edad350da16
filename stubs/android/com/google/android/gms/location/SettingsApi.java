/**
 * Stand-in for Play services' SettingsApi: the settings check asks the LocationManager whether the
 * GPS provider is enabled.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {

    SettingsApi() {
    }

    /**
     * The result is posted on the main looper once a callback is set. Its code is SUCCESS when the
     * GPS provider is enabled at that moment, else RESOLUTION_REQUIRED.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client,
            LocationSettingsRequest request) {
        return new PendingResult<LocationSettingsResult>() {
            @Override
            public void setResultCallback(final ResultCallback<? super LocationSettingsResult> callback) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    LocationManager locationManager = (LocationManager) client.getContext()
                            .getSystemService(Context.LOCATION_SERVICE);
                    // Ignores the request and never gives SETTINGS_CHANGE_UNAVAILABLE, which the
                    // real check can.
                    int code = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            ? LocationSettingsStatusCodes.SUCCESS
                            : LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
                    callback.onResult(new LocationSettingsResult(new Status(code)));
                });
            }
        };
    }
}
