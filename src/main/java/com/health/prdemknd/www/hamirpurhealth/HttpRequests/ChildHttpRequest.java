/*
 * Posts a parameter map built by the caller to the child insert endpoint and reports the outcome
 * once through ChildRequestCallbacks. A reply whose trimmed body is exactly success sets flag and
 * runs updateUploadStatus, whose onPostExecute delivers true; any other body or a network error
 * delivers false directly. flag is the state shared between the response listener and the task.
 */
package com.health.prdemknd.www.hamirpurhealth.HttpRequests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.health.prdemknd.www.hamirpurhealth.VolleySingleton;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChildHttpRequest {


    private StringRequest request_child;
    private boolean flag = false; // will depend on response error from server.
    private HashMap<String, String> map;
    private ChildRequestCallbacks requestCallbacks;
    private String url = "https://health-api.example/health/index.php/api/rbsk_insert";

    public interface ChildRequestCallbacks {
        void afterChildUpload(boolean flag);
    }



    /**
     * The map is kept by reference and sent as it is at send time; the context must implement
     * ChildRequestCallbacks, or the cast throws ClassCastException.
     */
    public ChildHttpRequest(HashMap<String, String> map, Context context) {
        this.map = map;
        requestCallbacks = (ChildRequestCallbacks) context;

    }

    public void submitChild() {

        try {

            request_child = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("alex", "leave responce :" + response);

                    // The comparison is exact after trimming, so a reply such as Success or a JSON
                    // body counts as a failure.
                    if (response.trim().equals("success")) {
                        flag=true;
                        new updateUploadStatus().execute();
                    }

                    else flag = false;
                    // The success case is left to updateUploadStatus, so each response produces
                    // exactly one callback.
                    if (requestCallbacks != null && !flag) {
                        requestCallbacks.afterChildUpload(flag);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("alex", "lave ero:" + error.toString());
                    flag = false;
                    if (requestCallbacks != null) {
                        requestCallbacks.afterChildUpload(flag);
                    }
                    request_child.cancel();
                }
            }) {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // StringRequest reads the headers when choosing the charset, so this keeps
                    // parsing from failing on a null map.
                    if (response.headers == null) {
                        // cant just set a new empty map because the member is final.
                        response = new NetworkResponse(
                                response.statusCode,
                                response.data,
                                Collections.<String, String>emptyMap(), // this is the important line, set an empty but non-null map.
                                response.notModified,
                                response.networkTimeMs);
                    }

                    return super.parseNetworkResponse(response);
                }

                @Override
                public Priority getPriority() {
                    return Priority.IMMEDIATE;
                }


                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Volley reads the form fields from here, so they are exactly the entries the
                    // caller put into the map.
                    return map;
                }
            };


            request_child.setTag("l");
            request_child.setShouldCache(false);
            // One attempt with a 20 s timeout and no retries.
            request_child.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getSingleton().getRequestQueue().add(request_child);

        } catch (final Exception e) {
            e.printStackTrace();
        }

    }



    @Override
    protected void finalize() throws Throwable {
        if (request_child != null) {
            request_child.cancel();
        }
        super.finalize();
    }

    /**
     * Delivers the success callback after a pass through a background thread; onPostExecute runs
     * on the main thread, where the receiving activity can update its UI.
     */
    private class updateUploadStatus extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... voids) {
            // A child record has no local row to mark sent.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (requestCallbacks!=null)
            {
                requestCallbacks.afterChildUpload(flag);
            }
        }
    }
}
