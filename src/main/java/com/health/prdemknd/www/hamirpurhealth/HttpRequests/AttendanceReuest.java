/*
 * Uploads attendance records as one JSON string plus a branch id in a single form POST. When the
 * server answers with a JSON array, it marks the accepted rows in the local gpsattendance table as
 * sent and present. Either constructor prepares json and branch_id; uploadAttendance sends them
 * through the shared Volley queue, and UpdateStatus applies the reply on a background thread
 * before reporting through AttendanceWebCallback. Only the constructor that takes a Context sets
 * the callback, so the list constructor reports nothing.
 */
package com.health.prdemknd.www.hamirpurhealth.HttpRequests;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.health.prdemknd.www.hamirpurhealth.VolleySingleton;
import com.health.prdemknd.www.hamirpurhealth.attendance.model.ModelAttendance;
import com.health.prdemknd.www.hamirpurhealth.attendance.model.ResponceModel;
import com.health.prdemknd.www.hamirpurhealth.database.ContractGpsAttendance;
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;

import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttendanceReuest implements ContractGpsAttendance {


    /**
     * Holds the ids the server marked with status 1; UpdateStatus fills it from the response.
     */
    private String[] id;
    private StringRequest request_attendance;
    private String json;
    private String branch_id;
    private List<ModelAttendance> list;
    private AttendanceWebCallback webCallback;
    private String url="https://health-api.example/health/index.php/api/upload_attendance";
    public interface AttendanceWebCallback{
        public void uploaded(boolean uploaded);
    }
    /**
     * The context must implement AttendanceWebCallback, or the cast throws ClassCastException.
     */
    public AttendanceReuest(String json,Context context,long attendance_time,String branch_id)
    {
        this.json = json;
        webCallback = (AttendanceWebCallback) context;
        this.branch_id = branch_id;
    }

    /**
     * Serialises the whole list with Gson and takes branch_id from the first record, so an empty
     * list throws IndexOutOfBoundsException, and records from other branches are sent under the
     * first record's branch id.
     */
    public AttendanceReuest(List<ModelAttendance> list)
    {

        this.list = list;
        branch_id = list.get(0).getBranch_id();
        Type type = new TypeToken<List<ModelAttendance>>(){}.getType();
        this.json = new Gson().toJson(list,type);
    }

    public void uploadAttendance()
    {
        try {
            // Building the URL only checks that the address parses; if it fails, nothing is sent
            // and the exception is printed.
            new URL(url);

            request_attendance = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("alex", "upload responce :" + response);
                    // Only a body that starts with [ and ends with ] is treated as per-record
                    // results; any other body counts as a failed upload.
                    if ((response.startsWith("[")) && (response.endsWith("]")))
                    {
                        new UpdateStatus().execute(response);
                    }
                    else if (webCallback!=null)
                    {
                        webCallback.uploaded(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("alex", "upload error:" + error.toString());
                    if (webCallback!=null)
                    {
                        webCallback.uploaded(false);
                    }
                    request_attendance.cancel();

                }
            }) {
                @Override
                public Priority getPriority() {
                    return Priority.IMMEDIATE;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("branch_id", branch_id);
                    map.put("json", json);
                    Log.d("alex","branch id :"+branch_id);
                    Log.d("alex","json :"+json);

                    return map;
                }

            };
            request_attendance.setShouldCache(false);
            request_attendance.setTag("attendance");
            request_attendance.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getSingleton().getRequestQueue().add(request_attendance);
        }catch (MalformedURLException mue)
        {
            mue.printStackTrace();
        }
    }

    private class UpdateStatus extends AsyncTask<String,Void,Integer>
    {

        @Override
        protected Integer doInBackground(String... strings) {
            Type type = new TypeToken<List<ResponceModel>>(){}.getType();
            List<ResponceModel> model_list = new Gson().fromJson(strings[0],type);
            List<String> id_list = new ArrayList<>();
            for (ResponceModel model:model_list)
            {
                if (model.getStatus()==1)
                {
                    id_list.add(String.valueOf(model.getId()));
                }
            }

            id= id_list.toArray(new String[0]);
            ContentValues cv = new ContentValues();
            cv.put("status",1);
            cv.put("present",1);

            int updated = 0;
            for (String accepted : id)
                updated += HealthDatabaseHelper.getDatabaseHelper().getWritableDatabase().update("gpsattendance",cv, "time = ?",
                    new String[]{accepted});
            return updated;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            if (webCallback!=null)
            {
                // Reports true only if at least one local row changed, so a reply with no accepted
                // ids reports failure even though the request itself succeeded.
                webCallback.uploaded(integer>0);
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (request_attendance!=null) {
            request_attendance.cancel();
        }
        super.finalize();
    }
}
