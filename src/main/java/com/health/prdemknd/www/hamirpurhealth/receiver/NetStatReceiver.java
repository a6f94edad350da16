/*
 * Reacts to any broadcast it is registered for by starting three background services: attendance
 * status download, pending GPS attendance upload and pending leave upload. It does this only once
 * sign-up is recorded and a network is available.
 */
package com.health.prdemknd.www.hamirpurhealth.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.health.prdemknd.www.hamirpurhealth.services.ServiceAttendance;
import com.health.prdemknd.www.hamirpurhealth.services.ServiceGPSAttendance;
import com.health.prdemknd.www.hamirpurhealth.services.ServiceLeave;
import com.health.prdemknd.www.hamirpurhealth.supporter.IsConnected;

public class NetStatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the presence of the is_signup key in emp_dat is checked, not its value; without it
        // the receiver returns before any network check or service start.
        if (
                !context.getSharedPreferences("emp_dat",Context.MODE_PRIVATE).contains("is_signup")
                )return ;
        if (IsConnected.getInstance(context).isNetwork()) {
            Intent gpsAttendance = new Intent(context, ServiceGPSAttendance.class);
            Intent leave = new Intent(context, ServiceLeave.class);
            Intent attendance = new Intent(context, ServiceAttendance.class);
            context.startService(attendance);
            context.startService(gpsAttendance);
            context.startService(leave);

        }
    }
}
