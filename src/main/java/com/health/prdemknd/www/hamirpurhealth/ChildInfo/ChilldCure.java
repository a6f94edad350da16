/*
 * Collects a child's health record (name, age, sex, disease, school or anganwadi, village,
 * principal and guardian names and phones, referral choice and duration) plus two camera photos,
 * and posts it to the server. Each camera button checks the camera permission and launches the
 * capture intent into a fresh file. onActivityResult decodes that file, shows it and passes its
 * URI to an async Base64 encoder, whose callback stores the text in imageString or imageDoc. The
 * radio handlers set sex, refer and selectSchool. updateIt validates the form, builds param and
 * sends it through ChildHttpRequest, whose afterChildUpload callback closes the screen on success.
 */
package com.health.prdemknd.www.hamirpurhealth.ChildInfo;

import android.Manifest.permission;
import android.content.Context;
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.health.prdemknd.www.hamirpurhealth.ChildInfo.Disease.Disease;
import com.health.prdemknd.www.hamirpurhealth.ChildInfo.Disease.Dlist;
import com.health.prdemknd.www.hamirpurhealth.HttpRequests.ChildHttpRequest;
import com.health.prdemknd.www.hamirpurhealth.R;
import com.health.prdemknd.www.hamirpurhealth.VolleySingleton;
import com.health.prdemknd.www.hamirpurhealth.dialogs.OnlyProgressDialog;
import com.health.prdemknd.www.hamirpurhealth.supporter.IsConnected;
import com.health.prdemknd.www.hamirpurhealth.tools.Base64AsyncChild;
import com.health.prdemknd.www.hamirpurhealth.tools.Base64String;
import com.health.prdemknd.www.hamirpurhealth.tools.BitmapCompress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Acts as the callback target for three helpers: the upload request (afterChildUpload), the
 * first-photo encoder (base64String) and the document-photo encoder (base64Return).
 */
public class ChilldCure extends AppCompatActivity implements ChildHttpRequest.ChildRequestCallbacks, Base64String.BaseStringCallback,Base64AsyncChild.BaseStringCallback {


    private TextView take_pic;
    private TextView take_pic_doc;
    private  Toolbar toolbar;
    private String teacher_id;
    Spinner diseaseCh;
    EditText nameChild,ageCh,schoolSc,villageCh,principalCh,fatherCh,referInfoCh,principalNo,fatherNo;
    RadioButton mRadioButton;
    RadioGroup mRadioGroup;
    /**
     * Starts as "Headache" and is then overwritten by the disease spinner listener on each
     * selection.
     */
    String disease="Headache";
    EditText RandomId;
    Spinner ReferPlaceCh;
    String school,village,principal,father,referInfo,age,sex,nameOfChild,ReferPlace,date,refer,principalNoString,fatherNoString;
    private TextView retry_button,retry_pic_doc;

    private SharedPreferences user_preferences;
    /**
     * CAMERA_REQUEST also serves as the request code for the runtime camera-permission prompt in
     * isCameraPermission.
     */
    private final static int CAMERA_REQUEST = 1001;
    private final static int CAMERA_DOC = 1003;
    ImageView attendance_image,doc_image;
    /**
     * These hold the Base64 text of the child photo and the document photo once the encoders call
     * back. Until then, makeHasMap sends these initial values.
     */
    String imageString="fges",imageDoc="hfgiks";
    EditText referDuration;
    String referDurationString,random,ts,currentDateTimeString;
    /**
     * Defaults to 0, so the school name is read from the text field until the "school" radio
     * button switches it to 1.
     */
    int selectSchool;
    private final static int MEMORY_REQUEST = 88;
    /**
     * Shared by both camera requests: openCamera overwrites it, and onActivityResult decodes
     * whatever file it points to at that time.
     */
    private Uri image_uri;
    private HashMap<String,String> param;
    private OnlyProgressDialog progressDialog = null;
    private boolean isChecked = false,isRefer = false;
    private int in_out,in_ref;
    private Context mContext;
    private OnlyProgressDialog dialog = null;

    List<String> diseases = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chilld_cure);



        nameChild = (EditText)findViewById(R.id.name_ch);
        ageCh = (EditText)findViewById(R.id.age);
        schoolSc = (EditText)findViewById(R.id.address_school);
        villageCh = (EditText)findViewById(R.id.address_villege);
        principalCh = (EditText)findViewById(R.id.principal_name);
        fatherCh = (EditText)findViewById(R.id.father_name);
        referInfoCh = (EditText)findViewById(R.id.refer_info);
        retry_button=(TextView)findViewById(R.id.retry);
        ReferPlaceCh=(Spinner)findViewById(R.id.refer_place);
        fatherNo=(EditText)findViewById(R.id.father_phone);
        principalNo=(EditText)findViewById(R.id.principle_phone);
        take_pic= (TextView)findViewById(R.id.open_camera);
        toolbar=(Toolbar) findViewById(R.id.leave_toolbar);
        diseaseCh=(Spinner) findViewById(R.id.desices);
        referDuration = (EditText) findViewById(R.id.refer_time);
        attendance_image = (ImageView)findViewById(R.id.attendance_image);
        take_pic_doc=(TextView)findViewById(R.id.open_camera_doc);
        retry_pic_doc=(TextView)findViewById(R.id.retry_doc);
        doc_image = (ImageView)findViewById(R.id.attendance_image_doc);
        mRadioGroup =(RadioGroup)findViewById(R.id.address_type);
        // The "emp_dat" preferences are the same store that Launcher and makeHasMap read.
        // teacher_id falls back to "none" here, but getValue and makeHasMap use "" as the
        // fallback.
        user_preferences = getSharedPreferences("emp_dat", MODE_PRIVATE);
        teacher_id=user_preferences.getString("teacher_id","none");

        // Fires on every selection, including the automatic first-item selection after
        // diseaseParser installs a new adapter, so disease follows the fetched list.
        diseaseCh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                disease = String.valueOf(diseaseCh.getSelectedItem());
                System.out.println(disease +"robin11");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ReferPlaceCh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ReferPlace = ReferPlaceCh.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



         // The first-photo button refreshes the disease list even when the permission check fails
         // and no camera is opened. The retry button below refreshes it only when the camera
         // opens.
         take_pic.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {


             if (isCameraPermission()){
                 openCamera(CAMERA_REQUEST);
             }


            diseaseList();


         }
         });


         retry_button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             if (isCameraPermission()){
                 openCamera(CAMERA_REQUEST);
                 diseaseList();
             }

         }
         });

        take_pic_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCameraPermission()){
                    openCamera(CAMERA_DOC);
                }
            }
        });
        retry_pic_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCameraPermission()){
                    openCamera(CAMERA_DOC);
                }
            }
        });

    }

    /**
     * POSTs to the disease endpoint with no parameters. A body of "list empty" (ignoring case and
     * surrounding spaces) shows a toast, a body starting with '{' is parsed into the spinner, and
     * any other body is ignored.
     */
    private void diseaseList() {
      try {

          System.out.println("robincasey");

          String disease_url = "https://health-portal.example/hamirpur_health/index.php/api/get_diseases";

          StringRequest disease_request = new StringRequest(
                  Request.Method.POST,
                  disease_url,
                  new Response.Listener<String>() {
                      @Override
                      public void onResponse(String response) {

                          Log.d("robin", "signup : responce-" + response);

                          if (response.trim().equalsIgnoreCase("list empty")) {
                              Toast.makeText(ChilldCure.this, "No recard found", Toast.LENGTH_SHORT).show();
                          }

                          else if (response.trim().charAt(0) == '{') {

                              Toast.makeText(ChilldCure.this, "Login Successful, please wait to finish database", Toast.LENGTH_SHORT).show();
                              diseaseParser(response);
                          }

                      }
                  },
                  new Response.ErrorListener() {
                      @Override
                      public void onErrorResponse(VolleyError error) {

                          // progressDialog is only created by updateIt, so it may still be null if
                          // the fetch fails before any submit.
                          if (progressDialog != null) {
                              progressDialog.dismiss();
                          }
                          Toast.makeText(ChilldCure.this, "error try again", Toast.LENGTH_SHORT).show();
                      }
                  }
          );

          // Runs asynchronously on the shared Volley queue, and the listeners above are delivered
          // later on the main thread.
          VolleySingleton.getSingleton().getRequestQueue().add(disease_request);

      }

      catch (Exception e){
          e.printStackTrace();
      }
    }

    /**
     * Gson maps the JSON onto Disease, and each Dlist entry contributes its name in list order.
     * The spinner gets a new adapter built from that array.
     */
    private void diseaseParser(String json) {

        System.out.println("robin55");

        GsonBuilder builder = new GsonBuilder();

        Disease disease = builder.create().fromJson(json, Disease.class);
        List<Dlist> dlist = disease.getDlist();
        String diseaseName;

        // Clearing first keeps repeated fetches from piling up duplicate names.
        diseases.clear();
        for (Dlist item : dlist) {

            diseaseName = item.getDiseasesName();
            diseases.add(diseaseName);
        }

        String[] diseaseArray = diseases.toArray(new String[diseases.size()]);
        System.out.println(Arrays.toString(diseaseArray) + "casey113");
        ArrayAdapter<String> arrayDisease = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, diseaseArray);
        diseaseCh.setAdapter(arrayDisease);

    }

    /**
     * requestCode tells onActivityResult which of the two image views the photo belongs to. A new
     * file is created on every call, even if no camera app resolves and nothing is launched.
     */
    void openCamera(int requestCode) {

        Intent intentOpenCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The file is created before the camera starts because EXTRA_OUTPUT makes the camera app
        // write the full-size photo to this URI.
        image_uri = getPublicDir();

        Log.d("robin", "image uri" + image_uri.toString());

        if (intentOpenCamera.resolveActivity(getPackageManager()) != null) {

            intentOpenCamera.putExtra(MediaStore.EXTRA_OUTPUT, image_uri);
            startActivityForResult(intentOpenCamera, requestCode);
        }
    }



    /**
     * Returns true only when write-storage permission is already granted. Otherwise it fires the
     * permission request and returns false, so the caller has to try again after the user answers.
     */
    boolean isStorageAvailable() {

        boolean result = false;

        if ((ActivityCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, MEMORY_REQUEST);
            }

            else {
                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, MEMORY_REQUEST);
            }
        }

        else {
            result = true;
        }

        return result;
    }

    private Uri getPublicDir() {

        File pic_file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        File attendance_dir = new File(pic_file, "attendance");

        if (!attendance_dir.exists()) {
            attendance_dir.mkdirs();
        }

        String timestamp = String.valueOf(System.currentTimeMillis());

        File picture = new File(attendance_dir, timestamp +".jpg");

        // createNewFile failures are swallowed, so the URI is returned whether or not the file
        // exists.
        try {
            picture.createNewFile();
        } catch (IOException e) {
        }

        return Uri.fromFile(picture);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // The camera app can cause this activity to be destroyed. Saving the URI lets
        // onActivityResult still find the photo after the activity is recreated.
        if(image_uri != null){
            savedInstanceState.putString("cameraImage", image_uri.toString());
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey("cameraImage")) {

            image_uri = Uri.parse(savedInstanceState.getString("cameraImage"));
        }
    }

    /**
     * Returns true only if the camera permission is already granted. In both branches it requests
     * the permission and returns false, so the user must tap the button again after granting.
     */
    boolean isCameraPermission() {

        boolean result = false;

        if ((ActivityCompat.checkSelfPermission(this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission.CAMERA)) {

                ActivityCompat.requestPermissions(this, new String[]{permission.CAMERA}, CAMERA_REQUEST);
            }

            else {
                ActivityCompat.requestPermissions(this, new String[]{permission.CAMERA}, CAMERA_REQUEST);
            }
        }

        else {
            result = true;
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only camera results are handled. A cancelled capture (any result code other than
        // RESULT_OK) or an undecodable file changes nothing on screen.
        if (requestCode == CAMERA_REQUEST || requestCode== CAMERA_DOC) {

            System.out.println("onActivityResult");

            if (resultCode == RESULT_OK){
                Log.d("robin", "result ok");

                // The bitmap from BitmapCompress is used only for display; the encoders below read
                // the file again from its URI.
                Bitmap bitmap = BitmapCompress.decodeFile(new File(image_uri.getPath()));


                if (bitmap != null) {

                    // Shows the photo, swaps the take button for the retry button, and starts
                    // encoding. The result arrives later in base64String, or in base64Return for
                    // the document branch.
                    if(requestCode==CAMERA_REQUEST) {
                        System.out.println("onActivityResult 1");
                        attendance_image.setVisibility(View.VISIBLE);
                        attendance_image.setImageBitmap(bitmap);
                        take_pic.setVisibility(View.GONE);
                        retry_button.setVisibility(View.VISIBLE);
                        try {
                            System.out.println("onActivityResult33");
                            Base64String base64String = new Base64String(ChilldCure.this);
                            base64String.execute(image_uri.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    else {
                        System.out.println("onActivityResult 2");
                        doc_image.setVisibility(View.VISIBLE);
                        doc_image.setImageBitmap(bitmap);
                        take_pic_doc.setVisibility(View.GONE);
                        retry_pic_doc.setVisibility(View.VISIBLE);
                        try{
                            System.out.println("onActivityResult33");
                            Base64AsyncChild base64Return = new Base64AsyncChild(ChilldCure.this);
                            base64Return.execute(image_uri.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * The view is cast to RadioButton, so only radio buttons may call this. sex stays null until
     * one of the two is checked, and the value is sent as-is by makeHasMap.
     */
    public void setInOutt(View v){

        isChecked = ((RadioButton) v).isChecked();

        switch (v.getId()){
            case R.id.radio_in:
                if(isChecked) {
                    sex = "male";
                }

                break;

            case R.id.radio_out:
                if(isChecked){
                    sex = "female";
                }

                break;
        }

        System.out.println(sex+ "robin");
    }

    /**
     * Sets refer to "yes" or "no" only for a checked button. refer stays null until the user
     * chooses.
     */
    public void refer(View v){

        isRefer = ((RadioButton) v).isChecked();

        switch (v.getId()){
            case R.id.yes:
                if(isRefer) {
                    refer = "yes";
                }

                break;

            case R.id.no:
                if(isRefer){
                    refer = "no";
                }


        }

    }

    /**
     * 0 (anganwadi) shows the school field and getValue reads it. 1 (school) hides the field and
     * fixes school to "Default School".
     */
    public void selectIt(View v){

        isChecked = ((RadioButton) v).isChecked();

        switch (v.getId()){
            case R.id.aganbadi:
                if(isChecked) {
                    selectSchool = 0;
                }

                break;

            case R.id.school:
                if(isChecked){
                    selectSchool = 1;
                }


        }

        System.out.println(selectSchool+ "robin");

        if(selectSchool == 0){

            schoolSc.setVisibility(View.VISIBLE);

        }

        else{
      //default School
            Toast.makeText(ChilldCure.this, "default School Selected for tiral", Toast.LENGTH_SHORT).show();
            school = "Default School";
            schoolSc.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every form field into the String fields and builds a record id from the teacher id
     * plus a six-digit number. For example, teacher id "T12" and nextInt(900000) = 234567 give
     * 100000 + 234567 = 334567, so the id is "T12334567".
     */
    public void getValue(){


        Random generator = new Random();

        // nextInt(900000) yields 0..899999, so the offset keeps the number within 100000..999999,
        // always six digits.
        int randomIndex = 100000+generator.nextInt(900000);

        random = Integer.toString(randomIndex);

        random = (getSharedPreferences("emp_dat",MODE_PRIVATE).getString("teacher_id",""))+random;

        System.out.println("robin random"+random);

       referDurationString= referDuration.getText().toString();

        principalNoString = principalNo.getText().toString();
        fatherNoString = fatherNo.getText().toString();


        System.out.println(disease+ "robin");
        // The record's date is sent as epoch milliseconds in text form.
        ts = String.valueOf(System.currentTimeMillis());
        System.out.println("robin"+ts);
        nameOfChild = nameChild.getText().toString();
        System.out.println("robin"+nameOfChild);
        age = ageCh.getText().toString();
        System.out.println("robin"+age);
        if(selectSchool == 0) {
            school = schoolSc.getText().toString();
        }
         System.out.println("robin"+school);
        village = villageCh.getText().toString();
        System.out.println("robin"+village);
        principal = principalCh.getText().toString();
        father = fatherCh.getText().toString();
        System.out.println("robin"+father);
        System.out.println("robin"+principal);
        referInfo = referInfoCh.getText().toString();
        System.out.println("robin"+referInfo);


    }

    /**
     * Refreshes the fields through getValue, then checks them in a fixed order and toasts only the
     * first failure. It returns true only when every check passes; sex, refer, phone numbers and
     * duration are not checked here.
     */
    boolean formValidation() {
        boolean result = false;

        getValue();



        if(nameOfChild.isEmpty()){

            Toast.makeText(ChilldCure.this, "name not selected", Toast.LENGTH_SHORT).show();
        }

        else if(disease == null || disease.equals("Select leave Type")){

                Toast.makeText(ChilldCure.this, "select disease", Toast.LENGTH_SHORT).show();
            }


        else if(age.isEmpty()){

            Toast.makeText(ChilldCure.this, "age not selected", Toast.LENGTH_SHORT).show();
        }

        else if(school.isEmpty()){

            Toast.makeText(ChilldCure.this, "school not selected", Toast.LENGTH_SHORT).show();
        }

        else if(village.isEmpty()){

            Toast.makeText(ChilldCure.this, "village not selected", Toast.LENGTH_SHORT).show();
        }

        else if(principal.isEmpty()){

            Toast.makeText(ChilldCure.this, "principal's name not selected", Toast.LENGTH_SHORT).show();
        }

        else if(father.isEmpty()){

            Toast.makeText(ChilldCure.this, "father's name not selected", Toast.LENGTH_SHORT).show();
        }

        else if(referInfo == null){

            Toast.makeText(ChilldCure.this, "refer not selected", Toast.LENGTH_SHORT).show();
        }

        else {

            result = true;

        }

        return result;
    }

    /**
     * A new map is built on each submit. Keys are the server's field names, and values read from
     * unset fields (such as sex or refer) go in as null.
     */
    void makeHasMap() {

        param = new HashMap<String,String>();

        param.put("eid",getSharedPreferences("emp_dat",MODE_PRIVATE).getString("teacher_id",""));
        param.put("ename",getSharedPreferences("emp_dat",MODE_PRIVATE).getString("teacher_name",""));
        param.put("image",imageString);
        System.out.println(imageString+"imagerobin");
        param.put("hmobile",principalNoString);
        param.put("gmobile",fatherNoString);
        param.put("date",ts);
        param.put("cname",nameOfChild);
        param.put("sex",sex);
        param.put("age",age);
        param.put("disease",disease);
        param.put("sname",school);
        param.put("village",village);
        param.put("principal",principal);
        param.put("guardian",father);
        param.put("refer",refer);
        param.put("referInfo",referInfo);
        param.put("id",random);
        param.put("duration",referDurationString);
        param.put("doc",imageDoc);
        System.out.println(imageDoc+"robin document");

    }

    /**
     * The progress dialog is shown before validation and dismissed here if validation fails. After
     * a send it stays up until afterChildUpload. Without a network the activity finishes and the
     * form is discarded.
     */
    public void updateIt(View v) {

        if(IsConnected.getInstance(ChilldCure.this).isNetwork()){

            progressDialog = OnlyProgressDialog.getProgressDialog();
            progressDialog.show(getFragmentManager(), "progress");


            if (formValidation()) {
                Toast.makeText(ChilldCure.this, "Please wait , you will be redirected to profile page", Toast.LENGTH_SHORT).show();
                makeHasMap();


                for (String name: param.keySet()){

                    String value = param.get(name);
                    System.out.println(name + ":: " + value+"robin");
                }

                // The request reports back through afterChildUpload on this activity.
                ChildHttpRequest request = new ChildHttpRequest(param, this);
                request.submitChild();

            }

            else {
                progressDialog.dismiss();
            }

        }

        else {

            Toast.makeText(ChilldCure.this, "Plese Connect to internet First", Toast.LENGTH_SHORT).show();
            finish();
        }






    }


    /**
     * On failure it dismisses the dialog and keeps the form for another try. On success it
     * finishes the activity.
     */
    @Override
    public void afterChildUpload(boolean s) {
        if (!s) {
            progressDialog.dismiss();
            Toast.makeText(ChilldCure.this, "error try again", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(ChilldCure.this, "submitted", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Called by Base64String for the child photo; the stored text is what makeHasMap puts under
     * "image".
     */
    @Override
    public void base64String(String image) {
        imageString = image;
        Log.d("robinImg",imageString);

    }

    /**
     * Called by Base64AsyncChild for the document photo; the stored text goes under "doc" in
     * makeHasMap.
     */
    @Override
    public void base64Return(String image) {

        imageDoc = image;
        Log.d("robin Doc",imageDoc);

    }
}
