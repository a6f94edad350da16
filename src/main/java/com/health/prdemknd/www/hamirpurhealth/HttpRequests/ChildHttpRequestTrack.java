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
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Http request to upload a child's tracking record to remote
 * database using volley library
 * on behalf of employee this requests are performed
 */
public class ChildHttpRequestTrack {
    private StringRequest request_child;
    private HashMap<String,String> map;
    HealthDatabaseHelper sqlite_obj;  // holds sqlite object
    private String url;  // holds request url
    private boolean flag=false;
    private ChildRequestCallbacks requestCallbacks;

    public ChildHttpRequestTrack(HashMap<String,String> map,Context context,String url)
    {
        this.map=map;
        this.url=url;
        // The context passed in must implement ChildRequestCallbacks, or this cast throws
        // ClassCastException.
        requestCallbacks=(ChildRequestCallbacks)context;
    }

    /**
     * Posts the map as form fields to the given url. A reply of exactly "success" (whitespace
     * trimmed) counts as success; any other reply counts as failure.
     */
    public void submitChild()
    {
        try{
            request_child=new StringRequest(Request.Method.POST, this.url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //response comes from remote database on Successful request
                    Log.d("alex","leave responce :"+response);
                    // The reply must match "success" exactly once trimmed; different case or extra
                    // text is treated as failure.
                    if(response.trim().equals("success")){
                        flag=true; // request succeed
                        // On success the callback fires from onPostExecute once the task finishes.
                        new updateUploadStatus().execute();
                    }
                    else
                        flag=false; // request failed

                    // The callback is also checked for null here, so a null listener never stops
                    // the flag being set. A failure is reported here, a success after the task.
                    if(requestCallbacks!=null && !flag)
                        requestCallbacks.afterChildUpload(flag);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //on error do something
                    Log.d("alex","lave ero:"+error.toString());

                    // A timeout, a network error or a non-2xx status all land here.
                    flag=false; //request failed
                    if(requestCallbacks!=null)
                        requestCallbacks.afterChildUpload(flag);
                    //destroy the request
                    request_child.cancel();
                }
            }){
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Without a headers map, the default parsing in parseNetworkResponse would
                    // fail while reading headers. An empty map lets the response body still be
                    // read.
                    if (response.headers == null)
                    {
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
                    // IMMEDIATE puts this request ahead of lower-priority requests waiting in the
                    // shared queue.
                    return Priority.IMMEDIATE;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The map is sent as the POST body.
                    return map;
                }

            };
            // The tag "l" names the request in the shared queue.
            request_child.setTag("l");
            request_child.setShouldCache(false); // no caching
            // A 20000 ms timeout with 0 retries means one attempt only, so the 1.0 backoff
            // multiplier never applies.
            request_child.setRetryPolicy(new DefaultRetryPolicy(
                    20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )); // timeout if 20 second exceeds
            VolleySingleton.getSingleton().getRequestQueue().add(request_child); //add to reqeust queue
        }
        catch(Exception e)
        {
            // Any failure while building or queueing the request is only logged, and no callback
            // fires.
            e.printStackTrace();
        }
    }



    /**
     * assync tast that only calls back again after a successful upload; a child record has no
     * local row to mark sent.
     */
    private class updateUploadStatus extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(requestCallbacks!=null)
                requestCallbacks.afterChildUpload(flag);
        }
    }


    @Override
    protected void finalize() throws Throwable {
        // Cancels only this object's own request, so other requests tagged "l" stay queued.
        if(request_child!=null) request_child.cancel();
        super.finalize();
    }

    /**
     * Interface to call call-backs on child upload
     * success of fail
     */
    public interface ChildRequestCallbacks{
        void afterChildUpload(boolean isUploaded);
    }
}
