/*
 * Activity that lets a user pick a child from a list supplied by the server, take a photo and post
 * both with the stored employee id. refreshIt fetches the list and fills the spinner, whose
 * selection is kept in childSelected as name:id. The camera buttons write a photo into a public
 * Pictures folder, and onActivityResult shows it and starts Base64 encoding into imageString.
 * sendIt then combines childSelected, imageString and the employee id into param and hands them to
 * ChildHttpRequestTrack, and afterChildUpload ends the screen on success. A child must be selected
 * before anything is sent.
 */
package com.health.prdemknd.www.hamirpurhealth.ChildInfo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.health.prdemknd.www.hamirpurhealth.ChildInfo.ChildTrackRecard.ChildList;
import com.health.prdemknd.www.hamirpurhealth.ChildInfo.ChildTrackRecard.ChildTrack;
import com.health.prdemknd.www.hamirpurhealth.HttpRequests.ChildHttpRequestTrack;
import com.health.prdemknd.www.hamirpurhealth.R;
import com.health.prdemknd.www.hamirpurhealth.VolleySingleton;
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.dialogs.OnlyProgressDialog;
import com.health.prdemknd.www.hamirpurhealth.supporter.IsConnected;
import com.health.prdemknd.www.hamirpurhealth.tools.Base64String;
import com.health.prdemknd.www.hamirpurhealth.tools.BitmapCompress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class childTraking extends AppCompatActivity implements Base64String.BaseStringCallback,ChildHttpRequestTrack.ChildRequestCallbacks{
    /**
     * Spinner text of the chosen child in the form name:id; it is null until a selection is
     * reported, and sendIt refuses to send while it is null.
     */
    String childSelected;

    /**
     * Used both as the permission request code in isCameraPermission and as the activity request
     * code that onActivityResult matches for the camera; the two arrive through different
     * callbacks, so sharing the value is harmless.
     */
    private  final  static int CAMERA_REQUEST=1001;
    private final static int MEMORY_REQUEST=88;
    private String teacher_id;
    private SharedPreferences user_preferences;
    private TextView retry_button;
    TextView take_pic;
    private ImageView attendance_imageCh;
    private Uri image_uri;
    /**
     * Base64 text of the latest photo, set only in base64String; makeHasMap reads whatever it
     * holds at send time, null if nothing has been encoded yet.
     */
    private String imageString;
    private StringRequest request_child;
    /**
     * Shared by refreshIt's getParams and makeHasMap, and each of them replaces it with a new map
     * before using it.
     */
    private HashMap<String,String> param;
    /**
     * Created in sendIt and dismissed in afterChildUpload when the upload fails.
     */
    private OnlyProgressDialog progressDialog=null;

    HealthDatabaseHelper sqlite_obj;
    Spinner childSpin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_traking);

         retry_button = (TextView) findViewById(R.id.retry);
         childSpin = (Spinner) findViewById(R.id.refer_place);
         take_pic = (TextView) findViewById(R.id.open_camera);
        attendance_imageCh = (ImageView) findViewById(R.id.attendance_image);

        // The take and retake buttons follow the same path. When the camera permission is missing,
        // a tap only starts the permission request and returns, so the user has to tap again after
        // granting it.
        take_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCameraPermission())
                {
                    openCamera();
                }
            }
        });
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCameraPermission())
                {
                    openCamera();
                }
            }
        });

    }

    /**
     * Creates the target file first and passes its URI as EXTRA_OUTPUT, so the camera writes the
     * full image there and onActivityResult reads it from image_uri instead of from the returned
     * Intent. If no app handles the capture intent nothing starts, but the empty file has already
     * been created.
     */
    void openCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        image_uri = getPublicDir();
        Log.d("alex", "image uri" + image_uri.toString());
        if (intent.resolveActivity(getPackageManager()) != null)
        {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }






    /**
     * Returns true only when write access to external storage is granted; otherwise it requests it
     * with MEMORY_REQUEST and returns false, and both branches make the same request.
     */
    boolean isStorageAvailable()
    {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MEMORY_REQUEST);
            }else
            {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MEMORY_REQUEST);
            }
            return false;
        }else {
            return true;
        }
    }



    /**
     * Builds a unique path Pictures/attendance/<millis>.jpg on shared storage and creates the
     * folder if needed; for example, a clock reading of 123456 gives 123456.jpg. A failed
     * createNewFile is ignored and the URI is returned anyway.
     */
    private Uri getPublicDir()
    {
        File pic_file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File attendance_dir = new File(pic_file,"attendance");
        if (!attendance_dir.exists())
        {
            attendance_dir.mkdirs();
        }
        String timestamp = String.valueOf( System.currentTimeMillis());
        File f = new File(attendance_dir,timestamp + ".jpg");
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
        return Uri.fromFile(f);
    }

    /**
     * Keeps image_uri across recreation while the camera app is in front; without it image_uri
     * would be null when the result arrives, and image_uri.getPath() would throw.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (image_uri!=null)
        savedInstanceState.putString("cameraImage",image_uri.toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("cameraImage"))
        {
            image_uri =Uri.parse(savedInstanceState.getString("cameraImage"));
        }
    }


    /**
     * Returns true if CAMERA is granted; otherwise it requests the permission with CAMERA_REQUEST
     * and returns false. The rationale check does not change what is requested.
     */
    boolean isCameraPermission()
    {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
            {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST);
            }else
            {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST);
            }
            return false;
        }else {
            return true;
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture is handled, so a cancelled capture leaves the previous picture
        // and buttons as they were; the photo is read from the file at image_uri, not from data.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            Log.d("alex", "result ok");
            //create a bitmap
            Bitmap bitmap = BitmapCompress.decodeFile(new File(image_uri.getPath()));
            // The view is made visible only when decoding succeeds, but a null bitmap is still
            // set, which clears any earlier picture.
            if (bitmap != null) {
                attendance_imageCh.setVisibility(View.VISIBLE);
            }
            attendance_imageCh.setImageBitmap(bitmap);
            // After the first capture the take button is swapped for the retry button, which opens
            // the camera again.
            take_pic.setVisibility(View.GONE);
            retry_button.setVisibility(View.VISIBLE);

            //encode the image file as a base64 string
            try {
                // Base64String gets this activity as its callback and the URI string as input;
                // imageString changes only when base64String is invoked.
                Base64String base64String = new Base64String(this);
                base64String.execute(image_uri.toString());
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void base64String(String image) {
        imageString= image;
        Log.d("tony",imageString);
    }












    /**
     * Click handler that posts the employee id as eid to the child list endpoint and rebuilds the
     * spinner from the reply; each tap creates a new request, adapter and selection listener.
     */
    public void refreshIt(View view) {



        String url = "https://health-api.example/health/index.php/api/child_list";

        try {

            request_child = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("alex", "leave responce :" + response);


                    List<String> child=new ArrayList<>();

                    try {
                        GsonBuilder builder = new GsonBuilder();



                        // Parsing, the loop and the adapter share one try block, so a malformed
                        // reply or a null child list throws here, ends in the error toast and
                        // leaves the old spinner content.
                        ChildTrack child_head = builder.create().fromJson(response, ChildTrack.class);
                        List<ChildList> childList =child_head.getChildList();
                        for (ChildList ch:childList
                                ) {

                            String cid = ch.getChildrenId();
                            String cname= ch.getChildrenName();
                            // For example, name kid with id 42 becomes kid:42, which makeHasMap
                            // later splits at the first colon.
                            String c_str = cname+":"+ cid;

                            child.add(c_str);
                        }    //  here we are getting the child list


                        String[] childArray = child.toArray(new String[child.size()]); // converting list to string[]
                        System.out.println(Arrays.toString(childArray)+"tony113");
                        ArrayAdapter<String> arrayChild = new ArrayAdapter<String>(childTraking.this, android.R.layout.simple_spinner_dropdown_item, childArray);

                        childSpin.setAdapter(arrayChild);



                       // Android's Spinner reports the initial item once a new adapter is laid
                       // out, so childSelected usually holds the first entry without a tap; an
                       // empty reply leaves it as it was.
                       childSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                           @Override
                           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                               childSelected = String.valueOf(childSpin.getSelectedItem());
                               System.out.println(childSelected + "tony11");
                           }

                           @Override
                           public void onNothingSelected(AdapterView<?> parent) {
                               Toast.makeText(getApplicationContext(), "select one", Toast.LENGTH_SHORT).show();
                           }
                       });






                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "error try again", Toast.LENGTH_SHORT).show();

                    }


                }



            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request is only logged: the user sees no message and the spinner is
                    // unchanged.
                    Log.d("alex", "lave ero:" + error.toString());
                    request_child.cancel();
                }
            }){
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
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
                    // IMMEDIATE moves this request ahead of lower-priority requests waiting in the
                    // shared Volley queue.
                    return Priority.IMMEDIATE;
                }


                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    param = new HashMap<>();
                    param.put("eid", getSharedPreferences("emp_dat",MODE_PRIVATE).getString("teacher_id",""));
                    return param;
                }
            };



            // The tag lets the queue cancel this request by tag; ChildHttpRequest uses the same
            // tag.
            request_child.setTag("l");
            request_child.setShouldCache(false);
            // A 20 s timeout with zero retries: each request is sent once and fails if no reply
            // arrives within 20 seconds.
            request_child.setRetryPolicy(new DefaultRetryPolicy(20000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getSingleton().getRequestQueue().add(request_child);

        } catch (final Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Click handler that needs a selected child and a network connection. It shows a progress
     * dialog, builds param and submits it to the update endpoint through ChildHttpRequestTrack;
     * afterChildUpload is the callback of that class's interface. Without a network it shows a
     * message and closes the activity.
     */
    public void sendIt(View view) {

        String TrackUrl = "https://health-api.example/health/index.php/api/rbsk_update";
        if (childSelected == null)
        {
            Toast.makeText(this, "select one", Toast.LENGTH_SHORT).show();
            return;
        }
        if (IsConnected.getInstance(this).isNetwork()) {
            progressDialog = OnlyProgressDialog.getProgressDialog();
            progressDialog.show(getFragmentManager(), "progress");
            Toast.makeText(this, "Please wait , you will be redirected to profile page", Toast.LENGTH_SHORT).show();
            makeHasMap();

            // This loop only prints each pair; the request is built from param itself.
            for (String name : param.keySet()){

                String value = param.get(name);
                System.out.println(name+" "+value+"sta");



            }
            ChildHttpRequestTrack request = new ChildHttpRequestTrack(param, this,TrackUrl);
            request.submitChild();
        } else {
            Toast.makeText(this, "Plese Connect to internet First", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Rebuilds param from the current state. cid is the text after the first colon of
     * childSelected: kid:42 gives indexOf 3 and substring(4) = 42, while text without a colon
     * gives indexOf -1 and keeps the whole string. date is the current time in milliseconds as
     * text.
     */
    private void makeHasMap() {
        param = new HashMap<>();
        String cid = childSelected.substring( childSelected.indexOf(":")+1 );
        String date = String.valueOf( System.currentTimeMillis());
        param.put("eid", getSharedPreferences("emp_dat",MODE_PRIVATE).getString("teacher_id",""));
        System.out.println(getSharedPreferences("emp_dat",MODE_PRIVATE).getString("teacher_id","")+"tony");
        param.put("image",imageString);
        System.out.println(imageString+"imagealex");
        param.put("cid", cid);
        param.put("date", date);

    }

    @Override
    public void afterChildUpload(boolean success) {
        if (!success)
        {
            progressDialog.dismiss();
            Toast.makeText(this, "error try again", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, "submitted", Toast.LENGTH_LONG).show();
        finish();




    }








}
