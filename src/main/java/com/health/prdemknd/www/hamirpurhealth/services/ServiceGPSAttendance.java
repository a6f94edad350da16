/*
 * Uploads attendance entries still pending on the device. ModelGenerator supplies the pending
 * ModelAttendance list, and when the list holds any entries a new AttendanceReuest built from it
 * performs the upload.
 */
package com.health.prdemknd.www.hamirpurhealth.services;

import android.app.IntentService;
import android.content.Intent;

import com.health.prdemknd.www.hamirpurhealth.HttpRequests.AttendanceReuest;
import com.health.prdemknd.www.hamirpurhealth.attendance.model.ModelAttendance;
import com.health.prdemknd.www.hamirpurhealth.database.ContractGpsAttendance;
import com.health.prdemknd.www.hamirpurhealth.database.ModelGenerator;
import com.health.prdemknd.www.hamirpurhealth.tools.NetworkCall;

import java.util.LinkedHashMap;
import java.util.List;

public class ServiceGPSAttendance extends IntentService implements ContractGpsAttendance {

    private NetworkCall networkCall;
    private AttendanceReuest attendanceReuest;
    private LinkedHashMap<String,String> map;
    private String u = "https://portal.example/hamirpur_health/index.php/api/upload_attendance";




    public ServiceGPSAttendance(){super("gpsa");}

    public ServiceGPSAttendance(String n) {
        super(n);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ModelGenerator mg = new ModelGenerator();
        getSharedPreferences("emp_dat", MODE_PRIVATE).getString("logIn_type","employee");
        // An empty list means nothing is pending, so no request object is created and the service
        // ends.
        List<ModelAttendance> list = mg.getPendingAttendanceList();
        if (!list.isEmpty())
            new AttendanceReuest(list).uploadAttendance();
    }
}
