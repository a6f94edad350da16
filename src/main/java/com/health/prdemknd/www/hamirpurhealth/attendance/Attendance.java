/*
 * Records one in or out attendance with a camera photo and a GPS fix, saves it in the local
 * database, and uploads it when a network is present. onCreate picks a layout by the login type
 * stored in the "emp_dat" preferences and builds the Play services client and the location
 * request; a settings check then starts location updates that fill mLocation, gps_time and
 * gps_flag. Admin, beo and nprc logins pick a teacher through cascading block, nyay panchayat,
 * school and teacher spinners filled from the local "admin" table; employee logins add one
 * colleague row instead. submitAttendance validates the shared fields, builds a ModelAttendance
 * and saves it on an io thread. When online, it then runs Base64String, ModelGenerator's JSON step
 * and AttendanceReuest in turn, and uploaded closes the screen.
 */
package com.health.prdemknd.www.hamirpurhealth.attendance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.health.prdemknd.www.hamirpurhealth.HttpRequests.AttendanceReuest;
import com.health.prdemknd.www.hamirpurhealth.R;
import com.health.prdemknd.www.hamirpurhealth.RootContext;
import com.health.prdemknd.www.hamirpurhealth.attendance.model.ModelAttendance;
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.database.ModelGenerator;
import com.health.prdemknd.www.hamirpurhealth.dialogs.DialogEmployeeNameList;
import com.health.prdemknd.www.hamirpurhealth.dialogs.OnlyProgressDialog;
import com.health.prdemknd.www.hamirpurhealth.supporter.IsConnected;
import com.health.prdemknd.www.hamirpurhealth.tools.Base64String;
import com.health.prdemknd.www.hamirpurhealth.tools.BitmapCompress;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The activity is its own callback for the name dialog, Play services connection events, location
 * fixes, the settings check, the Base64 encoding result and the web upload result, so each of
 * those flows returns into a method of this class.
 */
public class Attendance extends AppCompatActivity implements DialogEmployeeNameList.NameSelectCommunicator, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult>,Base64String.BaseStringCallback,AttendanceReuest.AttendanceWebCallback {

    /**
     * Used both as the runtime permission code and in onActivityResult, where it starts location
     * updates on RESULT_OK.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 2001;
    private static final int REQUEST_FOR_GPS_SETTINGS = 77;
    /**
     * Serves as the permission request code in isCameraPermission and as the capture request code
     * in openCamera; onActivityResult matches it to read the photo.
     */
    private static final int CAMERA_REQUEST = 1001;
    private static final int MEMORY_REQUEST=88;
    private ImageView add_emp;
    private LinearLayout linearLayout;
    private TextView tv_lat, tv_long,nyayWarn,schoolWarn,teacherWarn,blockWarn;
    private ImageView attendance_image;
    private TextView take_pic;
    private TextView retry_button;
    /**
     * Index of the single colleague row in linearLayout. -1 means no row; addEmpDynamic only adds
     * while it is below 0, so it ranges from -1 to 0.
     */
    private int list_count = -1;
    /**
     * File the camera app writes into. It is kept across recreation through the saved instance
     * state, and checkValues requires it to point at a non-empty file.
     */
    private Uri image_uri;
    private Toolbar toolbar;
    private SearchableSpinner nayaPanchaytSpin;
    private LinearLayout panchaytLayout;
    private SearchableSpinner schoolSpin;
    private SearchableSpinner blockSpin;
    private SearchableSpinner teachersSpin;
    private String loginType;
    private String user_1 = "";
    private String user_2 = "";
    private String user_3 = "";
    /**
     * Checked state of the last clicked In/Out radio button; checkValues refuses to submit while
     * it is false.
     */
    private boolean isChecked = false;
    private boolean flagIn = true;
    private boolean flagOut = true;
    /**
     * 1 for in, 2 for out. It stays 1 unless the out radio is checked.
     */
    private int in_out = 1;
    /**
     * Counts location updates shown by updateUi; checkValues needs it above 0, so at least one fix
     * must have arrived before submitting.
     */
    private int gps_flag = 0;
    private OnlyProgressDialog dialog=null;
    private GoogleApiClient mGoogleApiClient = null;
    private LocationRequest mLocationRequest = null;
    private Location mLocation = null;
    /**
     * Set true only once startLocationUpdates actually registers. onPause does not clear it, which
     * is what lets onResume register again.
     */
    private boolean isRequestingLocationUpdate = false;
    private ModelAttendance modelAttendance;
    private Map<String, String> param;
    private String image_base_64;
    private Base64String base64String;
    private String udios_code;
    /**
     * Time of the latest fix in epoch milliseconds, taken from Location.getTime. It becomes the
     * attendance timestamp, so the stored time comes from the fix and not from the device clock at
     * submit.
     */
    private long gps_time;
    private AttendanceReuest attendanceReuest=null;
    /**
     * Overwritten with the _CId of the chosen teacher in teacherGroup, which also writes it to the
     * "branch_id" preference that the model builders read.
     */
    public String branchId ="noyhimj";

    /**
     * Ids for privileged attendance. Each teacher pick clears it and adds one id with leading
     * zeros stripped.
     */
    private List<String> teacherIds = new ArrayList<>();
    /**
     * Set by adding a colleague row or picking a real teacher; checkValues refuses to submit until
     * one of these has happened.
     */
    private boolean flagTeacher=false;
    /**
     * Holds the EId of the last row read in teacherGroup's loop.
     */
    String teacherEId;
    /**
     * Opened when the activity object is constructed and shared by every spinner query method
     * below.
     */
    SQLiteDatabase db = HealthDatabaseHelper.getDatabaseHelper().getReadableDatabase();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The login type decides both the layout and which spinner level the cascade starts at;
        // any value other than "employee" uses the BEO layout.
        SharedPreferences shr = getSharedPreferences("emp_dat", MODE_PRIVATE);
        loginType = shr.getString("logIn_type", "employee");
        System.out.println(loginType+"kiwi11");
        if(loginType.equals("employee")){
            setContentView(R.layout.a_attendance);
        }
        else{
            setContentView(R.layout.a_beo_attendence);
        }

        add_emp = (ImageView) findViewById(R.id.add_emp_button);
        linearLayout = (LinearLayout) findViewById(R.id.attendance_list);
        tv_lat = (TextView) findViewById(R.id.lat);
        tv_long = (TextView) findViewById(R.id.longi);
        nyayWarn= (TextView) findViewById(R.id.nyay_warn);
        schoolWarn= (TextView) findViewById(R.id.school_warn);
        teacherWarn= (TextView) findViewById(R.id.teacher_warn);
        attendance_image = (ImageView) findViewById(R.id.attendance_image);
        take_pic = (TextView) findViewById(R.id.open_camera);
        retry_button = (TextView) findViewById(R.id.retry);
        toolbar = (Toolbar) findViewById(R.id.attendance_toolbar);
        nayaPanchaytSpin = (SearchableSpinner) findViewById(R.id.naya_spin_teacher);
        teachersSpin = (SearchableSpinner) findViewById(R.id.teacher_spin_teacher);
        blockSpin = (SearchableSpinner)findViewById(R.id.block_spin_teacher);
        schoolSpin = (SearchableSpinner)findViewById(R.id.school_spin_teacher);
        blockWarn = (TextView) findViewById(R.id.block_warn);




        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(R.string.attendance_toolbar);



        // The client must exist before createLocationRequest, because that method immediately
        // sends a settings check through it.
        setmGoogleApiClient();
        createLocationRequest();

        // Each role starts the cascade at a different level: admin loads all blocks; beo treats
        // the saved teacher_name value as its block and lists its nyay panchayats; nprc treats
        // nprc_name as its nyay panchayat and lists its schools. The higher spinners are hidden
        // for beo and nprc.
        switch (loginType){
            case "admin":
                loadAdmin();
                break;
            case "beo":
                blockSpin.setVisibility(View.GONE);
                nayaGroup(shr.getString("teacher_name", ""));
                System.out.println(shr.getString("teacher_name", "kiwii")+"kiwi999");
                break;
            case "nprc":
                blockSpin.setVisibility(View.GONE);
                nayaPanchaytSpin.setVisibility(View.GONE);
                schoolGroup(shr.getString("nprc_name",""));
                System.out.println(shr.getString("block_name","")+"kiwi112");

                break;
            case "employee":
                System.out.println("kiwi");
                break;

            default:
                Toast.makeText(getApplicationContext(),"App ran into a problem,kindly inform to developers",Toast.LENGTH_SHORT).show();


        }

        // The camera opens only if permission is already granted. Otherwise isCameraPermission
        // asks for it, and the user must tap again after granting, because the permission answer
        // does not open the camera.
        take_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCameraPermission())
                    openCamera();
            }
        });

        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCameraPermission())
                    openCamera();
            }
        });
        // Adds the single colleague row; later taps only show a toast.
        add_emp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEmpDynamic(linearLayout);
            }
        });

        //first time opening check for storage permission.
        isStorageAvailable();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects if not already connected; onConnected then reads the last known location.
        if (!mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops updates while the screen is hidden. isRequestingLocationUpdate is left true so
        // onResume can restart them.
        if(mGoogleApiClient.isConnected())
        stopLocationUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the updates that onPause stopped.
        if(mGoogleApiClient.isConnected() && isRequestingLocationUpdate)
            startLocationUpdates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Goes up to the parent activity and finishes this one.
        if (item.getItemId()== android.R.id.home){
            NavUtils.navigateUpFromSameTask(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Only the photo path is saved. Without it, a capture result that arrives after the
        // activity was recreated would find image_uri null when onActivityResult reads the file.
        if (image_uri != null) {
            savedInstanceState.putString("cameraImage", image_uri.toString());

        }

        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);


        // Restores the path written in onSaveInstanceState, before any pending capture result is
        // delivered.
        if(savedInstanceState.containsKey("cameraImage"))
            image_uri=Uri.parse(savedInstanceState.getString("cameraImage"));

    }

    // creating the dynamic list against given limitation and max count

    void addEmpDynamic(LinearLayout ll) {

       // Setting this here lets employee logins pass the first check in checkValues once a row
       // exists.
       flagTeacher=true;//check for the selected items from list

        if (list_count < 0) // only one entry may be added
        {

            // list_count becomes 0, which is the child index of the new row as long as
            // linearLayout holds only these rows.
            list_count++;

            LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

            View v = vi.inflate(R.layout.single_emp_list, ll, false);
            TextView temp_name = (TextView) v.findViewById(R.id.emp_attendance_list);
            ImageView remove_item = (ImageView) v.findViewById(R.id.delete_list);

            temp_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog receives the row index and hands it back through setSelectedName
                    // along with the chosen name.
                    DialogEmployeeNameList dialog = DialogEmployeeNameList.getEmployeeNameList(list_count);
                    dialog.show(getFragmentManager(), "name_selector");
                }
            });

            remove_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row by its stored index and returns list_count to -1, so
                    // addEmpDynamic will allow a new row.
                    linearLayout.removeViewAt(list_count);
                    list_count--;
                }
            });


            // The row is attached to the list passed in; the remove listener always acts on the
            // linearLayout field.
            ll.addView(v);


        } else {
            Toast.makeText(this,"Only 1 people can be tag", Toast.LENGTH_LONG).show();
        }
    }

    //Interface method implemented in the Dialog list

    @Override
    public void setSelectedName(int position, String employee_name) {

        // position is the row index given to the dialog in addEmpDynamic; the name is written into
        // that row's text view.
        TextView t = (TextView) linearLayout.getChildAt(position).findViewById(R.id.emp_attendance_list);
        t.setText(employee_name);

    }


    //checking for the location permission and getting back the result.

    private boolean checkPermission() {

        // Returns true only when fine location is already granted. When it is not granted,
        // permission is requested only if no rationale is due; if one is due, nothing is asked and
        // false is returned. The answer arrives in onRequestPermissionsResult.
        boolean result=false;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);

            }
        } else
             result=true;

        return result;

    }

 /**
  * Same pattern as checkPermission, for CAMERA with CAMERA_REQUEST: true only when the permission
  * is already held.
  */
 boolean isCameraPermission() {
     boolean result=false;
     if(ActivityCompat.checkSelfPermission(this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
         if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)){
             ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST);
         }
     }
     else result=true;
     return result;
 }
    boolean isStorageAvailable()
    {
        // The result reflects only the state at call time; a grant given through the prompt
        // arrives later in onRequestPermissionsResult.
        boolean result=false;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is requested whether or not a rationale should be shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MEMORY_REQUEST);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},  MEMORY_REQUEST);
            }
        }
        else
            result=true;
        return result;
    }
    // Camera function to be called in the onClick listener

    void openCamera() {

        // Capture intent that writes a full-size image to a file chosen here instead of returning
        // a thumbnail.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        // getPublicDir creates an empty file first, so until the camera writes to it the file
        // exists with length 0. checkValues uses that length to tell a finished capture from a
        // cancelled one.
        image_uri = getPublicDir();



        Log.d("birch","image uri"+image_uri.toString());

        // Launches only if some app can handle the capture intent; image_uri is replaced even when
        // nothing is launched.
        if(intent.resolveActivity(getPackageManager())!=null)
        {
            // With EXTRA_OUTPUT the photo is read from image_uri in onActivityResult, not from the
            // result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            startActivityForResult(intent, CAMERA_REQUEST);
        }

    }
    private Uri getPublicDir(){
        // Photos go to an "attendance" folder under the shared Pictures directory, created on
        // first use.
        File pic_file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File attendance_dir = new File(pic_file, "attendance");
        if (!attendance_dir.exists())
            attendance_dir.mkdirs();
        // The file name is the current time in milliseconds; a clock of 1234567890123 gives
        // "1234567890123.jpg", so each capture gets a new file.
        String timestamp = String.valueOf(System.currentTimeMillis());
        File f = new File(attendance_dir, timestamp + ".jpg");
        // If file creation throws, the exception is dropped and the uri for the same path is still
        // returned.
        try {
            f.createNewFile();
        } catch (IOException e) {

        }
        return Uri.fromFile(f);

    }
    boolean getStorageStatus() {
        boolean condition = true;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {


        }
        return condition;
    }


    // Google play services connect and Location settings services


    private synchronized void setmGoogleApiClient() {
        // The activity receives connection callbacks and failures. connect() is asynchronous, and
        // onConnected runs once the client is ready.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }
    private void createLocationRequest() {
        Log.d("bircha","createLocationRequest");
        mLocationRequest = LocationRequest.create();
        // High accuracy, a fix about every 5 seconds, and never faster than every 3 seconds.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(5000);
        mLocationRequest.setFastestInterval(3000);
        // Needs mLocationRequest already set, since the settings check is built from it.
        checkLocationPermission();
    }

    private void checkLocationPermission() {
        Log.d("birch","checkLocationPermission");
        // Asks Play services whether the device location settings satisfy mLocationRequest; the
        // answer comes to onResult.
        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true); // this is the key ingredient
        PendingResult<LocationSettingsResult> pendingResult = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        pendingResult.setResultCallback(this);
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

        final Status mStatus = locationSettingsResult.getStatus();

        // RESOLUTION_REQUIRED shows the system dialog, answered in onActivityResult under
        // REQUEST_FOR_GPS_SETTINGS; SUCCESS starts updates unless they are already running;
        // SETTINGS_CHANGE_UNAVAILABLE only shows a toast. Any other status code is ignored.
        switch (mStatus.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    // If the dialog cannot be started, the exception is dropped and no updates
                    // start from this path.
                    mStatus.startResolutionForResult(this, REQUEST_FOR_GPS_SETTINGS);
                } catch (IntentSender.SendIntentException e) {

                }
                break;
            case LocationSettingsStatusCodes.SUCCESS:
                Log.d("birch","locationSettingsResult success");
                if (!isRequestingLocationUpdate) {

                    startLocationUpdates();

                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Toast.makeText(this, "GPS is not working", Toast.LENGTH_SHORT).show();
                break;
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The captured file is decoded only for the on-screen preview; the file itself, through
        // image_uri, is what gets encoded and uploaded later.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            Bitmap bitmap = BitmapCompress.decodeFile(new File(image_uri.getPath()));
            // showing the pic for the mean time
            if (bitmap != null)
                attendance_image.setImageBitmap(bitmap);

            // After a capture, only the retry button stays visible; it reopens the camera with a
            // new file.
            take_pic.setVisibility(View.GONE);
            retry_button.setVisibility(View.VISIBLE);
        }
        // Accepting the GPS dialog starts updates. Declining runs the settings check again, which
        // shows the dialog again, so the user is asked until location is turned on.
        if (requestCode == REQUEST_FOR_GPS_SETTINGS) {

            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (!isRequestingLocationUpdate)
                        startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    checkLocationPermission();
                    Toast.makeText(this, "Attendance can not be uploaded without GPS", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
        // Handled the same way as the GPS settings result: RESULT_OK starts updates, and
        // RESULT_CANCELED re-checks settings with a toast.
        if (requestCode == LOCATION_PERMISSION_REQUEST) {

            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (!isRequestingLocationUpdate)
                        startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    checkLocationPermission();
                    Toast.makeText(this, "Attendance can not be uploaded without GPS", Toast.LENGTH_SHORT).show();
                    break;
            }

        }
        // Cancelling leads to asking for storage again; other result codes are ignored.
        if(requestCode==MEMORY_REQUEST)
        {
            switch (resultCode)
            {

                case Activity.RESULT_CANCELED:
                    isStorageAvailable();
                    Toast.makeText(this,"Storage permission required",Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The prompts answer here. A location request made while the storage prompt is up is
        // refused at once, so the storage answer asks for location again.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // && binds tighter than ||, so this reads as MEMORY_REQUEST, or a granted
        // LOCATION_PERMISSION_REQUEST, with updates not yet running. For example, a denied storage
        // answer still calls startLocationUpdates, whose checkPermission then raises the location
        // prompt.
        if ((requestCode == MEMORY_REQUEST || requestCode == LOCATION_PERMISSION_REQUEST && granted) && !isRequestingLocationUpdate)
            startLocationUpdates();
    }

    private void startLocationUpdates() {
        // isRequestingLocationUpdate is set only when permission is held. Otherwise
        // checkPermission raises the prompt, and onRequestPermissionsResult calls back here.
        if(checkPermission()){
            isRequestingLocationUpdate = true;
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    void updateUi() {
        // Each shown fix raises gps_flag, which checkValues uses as proof that a location exists.
        gps_flag++;
        tv_lat.setText(String.valueOf(mLocation.getLatitude()));
        tv_long.setText(String.valueOf(mLocation.getLongitude()));
        tv_lat.invalidate();
        tv_long.invalidate();
        // Keeps the fix time for the attendance timestamp.
        gps_time=mLocation.getTime();
        System.out.println(gps_time+"time");


    }
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

/*******  GoogleApiClient.ConnectionCallbacks  *******/

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The last known location may be null, for example when no fix was ever taken; then
        // nothing is shown, and gps_flag stays 0 until onLocationChanged delivers a fix.
        if(checkPermission())
            mLocation= LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(mLocation!=null)
            updateUi();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects immediately; onConnected reads the location again once the client is back.
        mGoogleApiClient.connect();

    }

/*******  GoogleApiClient.ConnectionCallbacks end  *******/



/*******  GoogleApiClient.OnConnectionFailedListener  *******/


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only a toast; no resolution is attempted, so location stays unavailable.
        Toast.makeText(this,"failed to connect PlayServices", Toast.LENGTH_SHORT).show();
    }

/*******  GoogleApiClient.OnConnectionFailedListener end  *******/


/*******  LocationListener  *******/


    @Override
    public void onLocationChanged(Location location) {
        // Each fix replaces mLocation, so the model builders use the latest position and time.
        mLocation = location;

        updateUi();
    }


 //   Function for checking the redundancy in name listing; true when no name is repeated

    boolean checkRedundancy() {

        // Compares the names in the first three rows only; rows after the third are ignored. For
        // names "A", "B", "A", name0 equals name2 and false is returned.
        String name0=null,name1=null, name2=null;

        for(int i=0;i<linearLayout.getChildCount();i++)
        {
            View v = linearLayout.getChildAt(i);

            if(i==0)
            name0 = ((TextView)v.findViewById(R.id.emp_attendance_list)).getText().toString();

            if(i==1)
            name1 = ((TextView)v.findViewById(R.id.emp_attendance_list)).getText().toString();

            if(i==2)
            name2 = ((TextView)v.findViewById(R.id.emp_attendance_list)).getText().toString();

        }

        if((name0!=null && name1!=null) && name0.equals(name1))
            return false;

        if((name0!=null && name2!=null) && name0.equals(name2))
            return false;

        if((name2!=null && name1!=null) && name2.equals(name1))
            return false;


        return true;

    }


    // Function to check the values validity

    boolean checkValues() {

        // The checks run in a fixed order and only the first failure is shown. For example, with
        // no In/Out chosen and no GPS fix, only "select In/Out" appears.
        boolean result = false;
            if(!flagTeacher)
            {
                Toast.makeText(this, "select your name in dropdown", Toast.LENGTH_SHORT).show();
                System.out.println(flagTeacher + "kiwi99");

            }
           else if (!isChecked) {
                Toast.makeText(this, "select In/Out", Toast.LENGTH_SHORT).show();

            } else if (gps_flag <= 0) {
                Toast.makeText(this, "GPS is working", Toast.LENGTH_SHORT).show();

        } else if (linearLayout.getChildCount() <= 0) {
                Toast.makeText(this, "No Name selected", Toast.LENGTH_SHORT).show();

            } else if (image_uri == null || new File(image_uri.getPath()).length() == 0) {
                Toast.makeText(this, "No Image :", Toast.LENGTH_SHORT).show();
            } else
                result = true;

        return result;
    }


    /**
     * isChecked follows whichever radio was clicked. in_out changes only when the clicked button
     * ends up checked, so otherwise it keeps its previous value.
     */
    public void setInOut(View view) {
        // Is the button now checked?
       isChecked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_in:
                if (isChecked) {
                    in_out = 1;
                }

                break;
            case R.id.radio_out:
                if (isChecked) {
                    in_out = 2;
                }

                break;
        }
    }

    public void submitAttendance(View view)
    {

        // Nothing happens without passing checkValues, which guarantees a fix, a photo file and an
        // In/Out choice that the model builders read.
        if(checkValues()) {
            dialog= OnlyProgressDialog.getProgressDialog();
            dialog.show(getFragmentManager(),"atten");
          // Privileged roles take the teacher id from the spinners; employees take ids from the
          // colleague row names.
          if (loginType.equals("admin") || loginType.equals("beo") || loginType.equals("nprc"))
                privilegedAttendence();
        else
            makeModelObject();

        // The local insert happens first. A row id of 0 or more counts as saved; the upload is
        // only attempted afterwards, when a network is present.
        saveAttendance(modelAttendance).subscribeWith(new DisposableSingleObserver<Long>() {
            @Override
            public void onSuccess(Long s) {
                // A negative row id means the local save failed; the screen then closes unmarked.
                if(s>=0){
                    // When offline, the attendance stays only in the local database and the screen
                    // closes as a success.
                    if(IsConnected.getInstance(RootContext.getContext()).isNetwork()){
                        base64String=new Base64String(Attendance.this);
                        // Encoding runs as an AsyncTask and hands its string back through
                        // base64String; onStop cancels it if it is still running.
                        base64String.execute(image_uri.toString());
                    }
                    else uploaded(true);
                }
                else uploaded(false);
            }

            @Override
            public void onError(Throwable e) {
                uploaded(false);
            }
        });


        }
    }
    // Receives the image as base64 string and uploads the attendance
     @Override
    public void base64String(String image) {

        // The image is added to the same model that was saved locally, then wrapped in a one-item
        // list because getAttendanceJson takes a list.
        modelAttendance.setImage(image);
        List<ModelAttendance> list = new ArrayList<>();
        list.add(modelAttendance);

        ModelGenerator.getAttendanceJson(list).observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(new DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String o) {
                // Besides the JSON, the request gets the timestamp and branch id; its result
                // returns through uploaded.
                attendanceReuest=new AttendanceReuest(o,Attendance.this,modelAttendance.getTimestamp(),modelAttendance.getBranch_id());
              attendanceReuest.uploadAttendance();
            }

            @Override
            public void onError(Throwable e) {
             // A JSON failure closes the screen without the success toast; the row already saved
             // locally stays in the database.
             uploaded(false);
            }
        });

    }


    // Making model object before the network call to upload images or in case off network

    private void makeModelObject(){

         // Each row's shown name is turned into an id by looking it up as a key in the
         // "list_colleague" preferences; a name with no stored entry gives "".
         modelAttendance = new ModelAttendance();
            List<String> list = new ArrayList<>();
            param= new LinkedHashMap<>();
            flagTeacher=true;
             for(int i=0;i<linearLayout.getChildCount();i++)
            {
                View v= linearLayout.getChildAt(i);
                String temp = ((TextView)v.findViewById(R.id.emp_attendance_list)).getText().toString();
                list.add(getSharedPreferences("list_colleague",MODE_PRIVATE).getString(temp,""));
            }
            modelAttendance.setId_list(list);
            // The branch id comes from the employee's stored preferences; teacherGroup writes the
            // same key for privileged roles.
            modelAttendance.setBranch_id(getSharedPreferences("emp_dat",MODE_PRIVATE).getString("branch_id",""));
        System.out.println(getSharedPreferences("emp_dat",MODE_PRIVATE).getString("branch_id","")+"kiwi1");
            // Timestamp from the last fix, not the submit time.
            modelAttendance.setTimestamp(gps_time);
            modelAttendance.setInout(in_out);
            // mLocation is non-null here because checkValues required at least one fix through
            // updateUi.
            modelAttendance.setLat(mLocation.getLatitude());
            modelAttendance.setLongitude(mLocation.getLongitude());
            modelAttendance.setImage_uri(image_uri.toString());

          // The record is marked local when the user's own teacher_id is among the ids in the
          // list.
          if(modelAttendance.getId_list().contains(getSharedPreferences("emp_dat",MODE_PRIVATE).getString("teacher_id", "")))
              modelAttendance.setLocal(true);
    }


    // called when the upload is done; closes the screen
    @Override
    public void uploaded(boolean status)
    {
        // The dialog shown in submitAttendance is dismissed. The screen finishes on both success
        // and failure, and the toast appears only on success.
        dialog.dismiss();

        if(status)
            Toast.makeText(this,"Attendance Marked.",Toast.LENGTH_SHORT).show();
        finish();

    }
    private Single<Long> saveAttendance(final ModelAttendance modelAttendance){

       // The database insert runs on the io scheduler and its row id is delivered on the main
       // thread, so the observer can touch the views and the dialog.
       return Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return new ModelGenerator().saveAttendance(modelAttendance);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling the running encoding means base64String is not called, so the upload is not
        // started from this screen; the locally saved row is not affected.
        if(base64String!=null && base64String.getStatus().equals(AsyncTask.Status.RUNNING))
            base64String.cancel(true);

    }
    private void saveStateOfSelection(){
     SharedPreferences saveState= getSharedPreferences("saveall",MODE_PRIVATE);
     SharedPreferences.Editor editor = saveState.edit();
     editor.putBoolean("flagIn",flagIn);
     editor.putBoolean("flagOut",flagOut);
     editor.putString("uri",image_uri.toString());
    }

    private void loadSaveState(){
      SharedPreferences loadSave= getSharedPreferences("saveall",MODE_PRIVATE);
      boolean in=loadSave.getBoolean("flagIn",false);
      boolean out=loadSave.getBoolean("flagOut",false);
        Uri uri=Uri.parse(loadSave.getString("uri",null));
    }

    private void loadAdmin(){

        // Block names come from the local admin table, with duplicates removed by the query.
        String selectQuery = "SELECT DISTINCT Bname FROM admin";

        Cursor cursor = db.rawQuery(selectQuery,null);
        List<String> block = new ArrayList<>();
        // The placeholder sits at index 0; picking it makes nayaGroup show the block warning
        // instead of querying.
        block.add("Select Block");

        while(cursor.moveToNext()) {
            String uname = cursor.getString(cursor.getColumnIndex("Bname"));
            block.add(uname);

        }
        cursor.close();
        String[] blockS = block.toArray(new String[block.size()]);
        System.out.println(Arrays.toString(blockS)+"kiwi113");
        ArrayAdapter<String> arrayAdmin=new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,blockS);
        blockSpin.setAdapter(arrayAdmin);

        blockSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              String blockSelected = String.valueOf(blockSpin.getSelectedItem());
                System.out.println(blockSelected+"kiwi11");
                // Each block pick rebuilds the nyay panchayat spinner for that block.
                nayaGroup(blockSelected);
                System.out.println(blockSelected+"cedar");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Toast.makeText(getApplicationContext(),"select one",Toast.LENGTH_SHORT).show();


            }
        });


    }

    private void nayaGroup(String blockSelected) {
        // The comparison must match the placeholder text added in loadAdmin exactly.
        if(blockSelected.equals("Select Block")) {
            System.out.println("cedarnyay");
            blockWarn.setVisibility(View.VISIBLE);
            blockWarn.setText("Select block first");
        }

        else {
            blockWarn.setVisibility(View.GONE);

            // The block name is passed as a bound argument, not built into the SQL.
            String selectQueryForN = "SELECT DISTINCT Nname FROM admin WHERE Bname =  ? ";

            Cursor cursorN = db.rawQuery(selectQueryForN, new String[]{blockSelected});
            List<String> naya = new ArrayList<>();
            naya.add("Select Nyay Panchayt");

            while (cursorN.moveToNext()) {
                String uname1 = cursorN.getString(cursorN.getColumnIndex("Nname"));
                // Empty nyay panchayat names are shown as "default nyay"; schoolGroup maps that
                // label back to "" before querying, so these rows can still be found.
                if(uname1.equals(""))
                    naya.add("default nyay");
                else
                naya.add(uname1);

            }
            cursorN.close();
            String[] nayaS = naya.toArray(new String[naya.size()]);
            System.out.println(Arrays.toString(nayaS) + "kiwi19");
            ArrayAdapter<String> arraynaya = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, nayaS);
            nayaPanchaytSpin.setAdapter(arraynaya);

            // Each call replaces both the adapter and the listener, so only the latest block's
            // list reacts to picks.
            nayaPanchaytSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override


                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    String nayaselected = String.valueOf(nayaPanchaytSpin.getSelectedItem());
                    System.out.println(nayaselected + "kiwi19");
                    schoolGroup(nayaselected);


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(getApplicationContext(), "select one", Toast.LENGTH_SHORT).show();

                }

            });
        }
    }

    private void schoolGroup(String nayaselected) {
        // Must match the placeholder text added in nayaGroup.
        if(nayaselected.equals("Select Nyay Panchayt")) {

            nyayWarn.setVisibility(View.VISIBLE);
            nyayWarn.setText("Select nyay panchyat first");
        }

        else {
            // Reverses the "default nyay" label set in nayaGroup, so the query matches rows whose
            // Nname is empty.
            if(nayaselected.equals("default nyay"))
                nayaselected="";
            nyayWarn.setVisibility(View.GONE);

            // Selects _CId as well, but only CName is read here; teacherGroup looks up _CId again
            // by teacher id.
            String selectQueryForS = "SELECT DISTINCT CName,_CId FROM admin WHERE Nname =  ? ";

            Cursor cursorS = db.rawQuery(selectQueryForS, new String[]{nayaselected});
            List<String> schools = new ArrayList<>();
            schools.add("Select school");

            while (cursorS.moveToNext()) {
                String uname1 = cursorS.getString(cursorS.getColumnIndex("CName"));
                schools.add(uname1);

            }
            cursorS.close();
            String[] schoolS = schools.toArray(new String[schools.size()]);
            System.out.println(nayaselected + "kiwi112");
            ArrayAdapter<String> arrayschool = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, schoolS);
            schoolSpin.setAdapter(arrayschool);

            schoolSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override


                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    String schoolSelected = String.valueOf(schoolSpin.getSelectedItem());
                    System.out.println(schoolSelected + branchId + "kiwi11");
                    // Each school pick rebuilds the teacher spinner for that school.
                    teacherGroup(schoolSelected);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(getApplicationContext(), "select one", Toast.LENGTH_SHORT).show();

                }

            });
        }
    }

    private void teacherGroup(String schoolSelected) {



        // Must match the placeholder text added in schoolGroup.
        if(schoolSelected.equals("Select school")) {
            System.out.println("cedarnyay");
            schoolWarn.setVisibility(View.VISIBLE);
            schoolWarn.setText("Select school first");
        }
        else {
            schoolWarn.setVisibility(View.GONE);

            Cursor cursorT = db.rawQuery("SELECT DISTINCT EName,EId FROM admin WHERE CName =  ? ", new String[]{schoolSelected});
            List<String> teacher = new ArrayList<>();
            // The placeholder carries the same "name:id" form as real entries, and its id suffix
            // is what the selection listener tests to recognise it.
            teacher.add("Select teacher:00000000");

            while (cursorT.moveToNext()) {
                String uname1 = cursorT.getString(cursorT.getColumnIndex("EName"));
                teacherEId = cursorT.getString(cursorT.getColumnIndex("EId"));
                // Entries read as "name:id"; for EName "X" and EId "0042" the entry is "X:0042".
                String teacherName = uname1 + ":" + teacherEId;
                teacher.add(teacherName);

            }
            cursorT.close();
            String[] teacherT = teacher.toArray(new String[teacher.size()]);
            ArrayAdapter<String> arrayteacher = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, teacherT);
            teachersSpin.setAdapter(arrayteacher);

            teachersSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override


                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    String teacherSelected = String.valueOf(teachersSpin.getSelectedItem());
                    System.out.println(teacherSelected + "kiwi33");
                    // Takes everything after the first colon: "X:0042" gives "0042".
                    String eId = teacherSelected.substring(teacherSelected.indexOf(":") + 1);
                    if (eId.equals("00000000")) {
                        System.out.println("cedarnyay");
                        teacherWarn.setVisibility(View.VISIBLE);
                        teacherWarn.setText("Select your name first");
                    } else {
                        flagTeacher=true;
                        // BigInteger drops leading zeros, so "0042" becomes "42". This stripped
                        // form is used for the _CId query and in teacherIds.
                        String teacherEnroll = new BigInteger(eId).toString();
                        System.out.println(teacherEnroll + "kiwi118");
                        String selectQueryForSs = "SELECT  _CId FROM admin WHERE EId =  ? ";

                        Cursor cursorSs = db.rawQuery(selectQueryForSs, new String[]{teacherEnroll});

                        // If several rows match, the last row read sets branchId.
                        while (cursorSs.moveToNext()) {
                            branchId = cursorSs.getString(cursorSs.getColumnIndex("_CId"));
                        }
                        cursorSs.close();
                        // Clearing first keeps exactly one id, that of the latest teacher picked.
                        teacherIds.clear();
                        teacherIds.add(teacherEnroll);

                        String[] teacherTm = teacherIds.toArray(new String[teacherIds.size()]);
                        System.out.println(Arrays.toString(teacherTm) + "kiwi22");
                        SharedPreferences xml_data = getApplicationContext().getSharedPreferences("emp_dat", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = xml_data.edit();
                        // Stored under "branch_id", where privilegedAttendence reads it back when
                        // building the model.
                        editor.putString("branch_id", branchId);
                        editor.apply();

                    }
                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(getApplicationContext(), "select one", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    private void privilegedAttendence() {
        System.out.println(getSharedPreferences("emp_dat",MODE_PRIVATE).getString("branch_id","")+"kiwi1");
        // Fills the same fields as makeModelObject, but the ids come from the spinner pick. If no
        // teacher was picked, teacherIds is empty and the record carries no id.
        modelAttendance = new ModelAttendance();
        param = new LinkedHashMap<>();
        // teacherIds holds at most the one teacher id chosen in the spinner.
        modelAttendance.setId_list(teacherIds);
        // Reads the branch id that teacherGroup stored for the chosen teacher.
        modelAttendance.setBranch_id(getSharedPreferences("emp_dat", MODE_PRIVATE).getString("branch_id", ""));
        // Timestamp, position and photo path come from the same shared state used for employee
        // records.
        modelAttendance.setTimestamp(gps_time);
        modelAttendance.setInout(in_out);
        modelAttendance.setLat(mLocation.getLatitude());
        modelAttendance.setLongitude(mLocation.getLongitude());
        modelAttendance.setImage_uri(image_uri.toString());
        // Marked local when the user's own teacher_id is the chosen teacher's id.
        if(modelAttendance.getId_list().contains(getSharedPreferences("emp_dat",MODE_PRIVATE).getString("teacher_id", "")))
            modelAttendance.setLocal(true);








    }

}
