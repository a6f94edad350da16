/*
 * Sends one Volley POST to the roster endpoint with the id saved under teacher_id in the emp_dat
 * preferences, and stores the trimmed reply under roster in the same preferences when it is yes or
 * no. getRoster only builds and queues the request on the shared VolleySingleton queue; the reply
 * arrives later on the listener, so roster can be read only after that. Any other reply, and any
 * network error, leave the stored value as it was.
 */
package com.health.prdemknd.www.hamirpurhealth.supporter;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.health.prdemknd.www.hamirpurhealth.VolleySingleton;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/*
This class requests the roster status of the current employee and stores it
 */
public class RosterRequest {

    /**
     * Https request to the roster endpoint.
     */
    private String url="https://api.example/basic_education/index.php/api/roster";
    private StringRequest request_roster;

    private Context mContext;

    public RosterRequest(Context mContext){
        this.mContext= mContext;
    }

    public void getRoster(){
        try {

            // Parses the fixed url only so that a malformed value throws MalformedURLException and
            // skips queueing; the URL object itself is discarded.
            new URL(url);
            request_roster = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // Only an exact yes or no, ignoring case and surrounding whitespace, is
                    // stored; the value is written trimmed but in the case the server sent.
                    if ((response.trim()).equalsIgnoreCase("yes") || response.trim().equalsIgnoreCase("no")) {
                        SharedPreferences.Editor editor= mContext.getSharedPreferences("emp_dat",Context.MODE_PRIVATE).edit();
                        editor.putString("roster", response.trim());
                        editor.apply();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }){
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param =  new HashMap<>();
                    // Sends an empty eid when no teacher_id has been saved.
                    param.put("eid",mContext.getSharedPreferences("emp_dat",Context.MODE_PRIVATE).getString("teacher_id",""));
                    return param;
                }

                @Override
                public Priority getPriority() {
                    return Priority.IMMEDIATE;
                }
            };
            request_roster.setShouldCache(false);
            request_roster.setTag(1);
            // A 20-second timeout with zero retries, so a slow POST is sent once and never
            // repeated.
            request_roster.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getSingleton().getRequestQueue().add(request_roster);

        } catch (MalformedURLException e) {
        }
    }


    @Override
    protected void finalize() throws  Throwable {
        super.finalize();
        if (request_roster != null) {
            request_roster.cancel();
        }
    }
}
