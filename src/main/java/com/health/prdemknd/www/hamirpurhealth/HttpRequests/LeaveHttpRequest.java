/*
 * Sends one leave application to the server as a POST form built from the caller's map, and
 * reports the result through LeaveRequestCallbacks, which the Context passed in must implement. If
 * the reply is "success" after trimming, a background task sets send to 1 on the matching
 * leavetable row, and only then does the callback fire with true. Any other reply, or a Volley
 * error, fires the callback at once with false. The flag field carries the result from the
 * response listener to that task. Each call to submitLeave builds a new request and replaces the
 * one stored for cancelling.
 */
package com.health.prdemknd.www.hamirpurhealth.HttpRequests;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.health.prdemknd.www.hamirpurhealth.VolleySingleton;
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.database.LeaveSchema;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class  LeaveHttpRequest implements LeaveSchema {
    private StringRequest request_leave;
    private String url;
    private boolean flag=false;
    private HashMap<String,String> map;
    private LeaveRequestCallbacks requestCallbacks;

    /**
     * The context must implement LeaveRequestCallbacks, or this cast throws ClassCastException.
     */
    public LeaveHttpRequest(HashMap<String,String> map,Context context)
    {
        url="https://server.example/app/index.php/api/empLeave";
        this.map=map;
        requestCallbacks= (LeaveRequestCallbacks)context; /*Initialize */
    }

    public void submitLeave()
    {
        try{
            // This only parses the address. A malformed one throws MalformedURLException, which
            // the catch below logs, and then nothing is sent and no callback fires.
            new URL(url);
            request_leave=new StringRequest(Request.Method.POST, this.url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                 //response comes from remote database on Successful request
                    Log.d("alex","leave responce :"+response);
                    if(response.trim().equals("success")){
                        flag=true; // request succeed
                        // On success, the local row is flagged off the main thread, and the
                        // callback fires after that update.
                        new updateUploadStatus().execute();
                    }
                    else
                        flag=false; // request failed

                   // Only a failure is reported here. A success is reported from onPostExecute, so
                   // the listener hears of it after the local row has been updated.
                   if(requestCallbacks!=null && !flag)
                       requestCallbacks.afterLeaveUpload(flag);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //on error do something
                    Log.d("alex","lave ero:"+error.toString());

                    // Timeouts, network errors and non-2xx statuses all arrive here. With zero
                    // retries set below, the first failure is final.
                    flag=false; //request failed
                    if(requestCallbacks!=null)
                        requestCallbacks.afterLeaveUpload(flag);
                    //destroy the request
                    request_leave.cancel();
                }
            }){
                @Override
                public Priority getPriority() {
                    return Priority.IMMEDIATE;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                 // Volley encodes these entries as the form body. The "eid" and "time" entries are
                 // also used later to find the local row.
                 return map;
                }

            };
            request_leave.setTag("l");
            request_leave.setShouldCache(false); // no caching
            // A 20000 ms timeout with 0 retries means one attempt, given up after about 20
            // seconds.
            request_leave.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )); // timeout if 20 second exceeds
            VolleySingleton.getSingleton().getRequestQueue().add(request_leave); //add to reqeust queue
        }
        catch(MalformedURLException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * assync tast to update the background db item status if upload succeed
     *
     */
    private class updateUploadStatus extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            ContentValues cv=new ContentValues();
            cv.put("send",1);
            SQLiteDatabase db= HealthDatabaseHelper.getDatabaseHelper().getWritableDatabase();
            // This matches rows where name equals the "eid" value and applytime equals the "time"
            // value. If no row matches, nothing changes and the callback still reports true.
            db.update("leavetable",cv,"name = ? AND applytime = ? ",new String[]{map.get("eid"),map.get("time")});
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(requestCallbacks!=null)
                requestCallbacks.afterLeaveUpload(flag);
        }
    }


    @Override
    protected void finalize() throws Throwable {
        // Removes this object's own request, if still pending, when this object is collected.
        if(request_leave!=null) request_leave.cancel();
        super.finalize();
    }

    /**
     * Interface to call call-backs on leave request
     * success of fail
     */
    public interface LeaveRequestCallbacks{
        void afterLeaveUpload(boolean isUploaded);
    }
}
