/*
 * Registers a user: it sends an id, an OTP and a chosen designation to a sign-up endpoint with
 * Volley, then stores what the server returns on the device. doSignUp checks the form and the
 * network, shows a progress dialog and queues the POST. The response listener branches on two
 * plain-text replies or a JSON object. A JSON reply goes to a background AsyncTask, which parses
 * it by login_type into the "emp_dat" and "list_colleague" preferences and, for admin, beo and
 * nprc logins, into rows of the "admin" SQLite table. When parsing ends, the task reads the
 * is_signup flag and either opens Profile or shows an error, and onStop cancels the tagged
 * request.
 */
package com.health.prdemknd.www.hamirpurhealth.signup;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.GsonBuilder;
import com.health.prdemknd.www.hamirpurhealth.R;
import com.health.prdemknd.www.hamirpurhealth.RootContext;
import com.health.prdemknd.www.hamirpurhealth.VolleySingleton;
import com.health.prdemknd.www.hamirpurhealth.database.AttendanceContract;
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.database.masterTable;
import com.health.prdemknd.www.hamirpurhealth.dialogs.OnlyProgressDialog;
import com.health.prdemknd.www.hamirpurhealth.profile.Profile;
import com.health.prdemknd.www.hamirpurhealth.signup.model.AdminResponce;
import com.health.prdemknd.www.hamirpurhealth.signup.model.Block;
import com.health.prdemknd.www.hamirpurhealth.signup.model.NyayPanchayat;
import com.health.prdemknd.www.hamirpurhealth.signup.model.Record;
import com.health.prdemknd.www.hamirpurhealth.signup.model.School;
import com.health.prdemknd.www.hamirpurhealth.signup.model.Teacher;
import com.health.prdemknd.www.hamirpurhealth.signup.nprc.Employee;
import com.health.prdemknd.www.hamirpurhealth.signup.nprc.Nprc;
import com.health.prdemknd.www.hamirpurhealth.supporter.IsConnected;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity implements AttendanceContract,masterTable{

    /**
     * Request code passed to getErrorDialog, so the result of Google's resolution screen can be
     * matched to this activity.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * This value is sent as the designation parameter until the spinner listener reports a
     * selection.
     */
    private String designation = "none";
    private TextInputLayout ti_id,ti_otp;
    private EditText et_id,et_otp;
    private Spinner spinner_designation;
    SQLiteDatabase db;
    TextView notification;
    private StringRequest signup_request = null;
    /**
     * userSignUp checks this endpoint with new URL before each request; a malformed value only
     * prints the stack trace and queues nothing.
     */
    private String signup_url = "https://health.example/hamirpur_health/index.php/api/signup2";
    Button button;
    /**
     * formCheck fills otp and id, and getParams reads them when Volley builds the body, so they
     * must be set before the request is queued; empInfoParser sets login_type.
     */
    private String otp,id,login_type;
    /**
     * doSignUp creates this dialog and both Volley callbacks dismiss it, so they rely on doSignUp
     * having run first.
     */
    private OnlyProgressDialog progressDialog = null;
    HealthDatabaseHelper sqlite_obj;
    /**
     * Only the admin branch of empInfoParser writes this field, with the number of blocks; the
     * employee branch declares its own local len instead.
     */
    int len;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);

        // insertInDb opens its writable database through this helper, which is built on the
        // context RootContext supplies.
        sqlite_obj = new HealthDatabaseHelper(RootContext.getContext());
        ti_id = (TextInputLayout)findViewById(R.id.t_dr_id);
        ti_otp = (TextInputLayout)findViewById(R.id.t_otp);
        et_otp = (EditText)findViewById(R.id.et_otp);
        et_id = (EditText)findViewById(R.id.et_dr_id);
        notification = (TextView)findViewById(R.id.notification);
        button = (Button)findViewById(R.id.signup);
        spinner_designation = (Spinner)findViewById(R.id.spinner_designation);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.designation,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_designation.setAdapter(adapter);
        // The listener stores the label of the chosen item, as defined in the designation array
        // resource, and sends it verbatim as the "designation" POST parameter.
        spinner_designation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinner_designation.setSelection(position);
                designation = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whatever checkPlayServices did, a false result here always shows a toast and finishes,
        // even after Google's resolution dialog was shown.
        if(!checkPlayServices()){
            Toast.makeText(this,"PlayServices not supported",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Because && short-circuits, the network is checked only when formCheck passes, and the dialog
     * is shown and the request built only when both pass.
     */
    public void doSignUp(View view)
    {
        if(formCheck() && IsConnected.getInstance(this).isNetwork())
        {
            progressDialog = OnlyProgressDialog.getProgressDialog();
            progressDialog.show(getFragmentManager(),"progress");
            userSignUp();
        }
        else
            Toast.makeText(this,"No internet Access.",Toast.LENGTH_SHORT).show();
    }

    /**
     * Both fields are read, trimmed and cleared of earlier errors, then only the first empty one
     * is flagged; with both empty only the id error shows. Returns true only when neither trimmed
     * field is empty.
     */
    boolean formCheck()
    {
        boolean statement = false;
        otp = et_otp.getText().toString().trim();
        id = et_id.getText().toString().trim();
        ti_id.setErrorEnabled(false);
        ti_otp.setErrorEnabled(false);
        if(id.equals(""))
        {
            ti_id.setErrorEnabled(true);
            ti_id.setError("Id is incorrect");
        }
        else if(otp.equals(""))
        {
            ti_otp.setErrorEnabled(true);
            ti_otp.setError("Plaese Enter OTP");
        }
        else
        {
            statement = true;
        }
        return statement;
    }
    private void userSignUp(){
        try {
            // validates the address before the request is queued
            new URL(signup_url);
            // Each reply is trimmed and matched case-insensitively; a reply that is neither of the
            // two known strings and does not start with "{" only dismisses the dialog and logs.
            signup_request = new StringRequest(Request.Method.POST, signup_url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("dev","signup : responce-"+response);
                    progressDialog.dismiss();
                    // A reply of "Already Registered " with any casing and trailing space still
                    // matches, because of trim and equalsIgnoreCase.
                    if (response.trim().equalsIgnoreCase("already registered")) {
                        Toast.makeText(SignUp.this, "Already Registered", Toast.LENGTH_SHORT).show();
                        notification.setText(R.string.messageReg);
                        button.setVisibility(View.VISIBLE);
                    } else if(response.trim().equalsIgnoreCase("invalid id/password")){
                        ti_id.setErrorEnabled(true);
                        ti_id.setError("_Id is not valid.or password.");
                        new AlertDialog.Builder(SignUp.this)
                                .setTitle("Log In error")
                                .setMessage("Id or Password are Invalid,Please try again!")
                                .setPositiveButton(R.string.trya, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        System.out.println("do it");
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                        button.setVisibility(View.VISIBLE);
                    }
                    else if(response.trim().startsWith("{"))
                    {
                        Toast.makeText(SignUp.this, "Login Successful, please wait to finish database", Toast.LENGTH_SHORT).show();
                        // Parsing and database inserts run off the main thread in FirstAttendance,
                        // whose onPostExecute decides whether to move on to Profile.
                        new FirstAttendance().execute(response.trim());
                        notification.setText(R.string.messageNote);
                        button.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // This also runs on a timeout; with the retry policy below, one 20-second wait
                    // without a reply ends here.
                    progressDialog.dismiss();
                    Toast.makeText(SignUp.this, "error try again", Toast.LENGTH_SHORT).show();
                    button.setVisibility(View.VISIBLE);
                }
            }) {
                @Override
                public Priority getPriority() {
                    return Priority.IMMEDIATE;
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> param = new HashMap<String,String>();
                    param.put("eid", id);
                    param.put("otp",otp);
                    param.put("designation",designation);
                    Log.d("dev","id :"+id+" ,desig :"+designation);
                    return param;
                }
            };
            // 20000 ms timeout and zero retries, so the backoff multiplier never takes effect.
            signup_request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The sign-up response is not kept in Volley's cache, so each attempt reaches the
            // server.
            signup_request.setShouldCache(false);
            // onStop uses this tag with cancelAll to drop the request if the activity stops before
            // a reply arrives.
            signup_request.setTag("signup");
            button.setVisibility(View.VISIBLE);
            VolleySingleton.getSingleton().getRequestQueue().add(signup_request);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Left empty; the spinner's own listener from onCreate handles selections.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }
    /**
     * Returns true only when Play Services report SUCCESS. For a user-resolvable code it shows
     * Google's dialog and returns false; for any other code it shows a toast, finishes the
     * activity and returns false.
     */
    private boolean checkPlayServices(){
        boolean statement = false;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode))
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            else {
                Toast.makeText(this, "This Device does'nt support this app", Toast.LENGTH_SHORT).show();
                finish();
            }
        }else
            statement = true;
        return statement;
    }
    /**
     * Runs on the AsyncTask thread. Writes to editor are saved only by the apply at the end, so
     * any exception (missing key, bad JSON, Gson failure) returns first and drops them all,
     * including is_signup. The editor1 and t_editor writes in the branches are applied on their
     * own and stay saved even if a later step throws.
     */
    void empInfoParser(String json){
        SharedPreferences xml_data = getSharedPreferences("emp_dat", MODE_PRIVATE);
        SharedPreferences xml_colleague = getSharedPreferences("list_colleague",MODE_PRIVATE);
        SharedPreferences.Editor editor = xml_data.edit();
        try
        {
            JSONObject root = new JSONObject(json);
            // getJSONObject throws when "record" is absent, which sends control straight to the
            // catch block.
            JSONObject record = root.getJSONObject("record");
            if(root.has("record"))
            {
                JSONObject emp_record = record.getJSONObject("employee");
                if(emp_record.has("login_type"))
                {
                    login_type=emp_record.getString("login_type");
                }
                System.out.println(login_type+"dbg Log");
                // getString throws when login_type is missing, so a record without it ends in the
                // catch block.
                editor.putString("logIn_type", emp_record.getString("login_type"));
                // The comparison is exact and case-sensitive. An unknown type matches no branch
                // yet still reaches the is_signup put below, with only logIn_type stored.
                if(login_type.equals("employee"))
                {
                    if (emp_record.has("teacher_id"))
                        editor.putString("teacher_id", emp_record.getString("teacher_id"));
                    if (emp_record.has("teacher_name"))
                        editor.putString("teacher_name", emp_record.getString("teacher_name"));
                    if (emp_record.has("post"))
                        editor.putString("post", emp_record.getString("post"));
                    if (emp_record.has("block"))
                        editor.putString("address", emp_record.getString("block"));
                    // "block" and "address1" both go to the "address" key; when both are present,
                    // address1 wins because it is written second.
                    if (emp_record.has("address1"))
                        editor.putString("address", emp_record.getString("address1"));
                    // The "udios" value is stored under the key "branch_id".
                    if (emp_record.has("udios"))
                        editor.putString("branch_id", emp_record.getString("udios"));
                    if (emp_record.has("school_name"))
                        editor.putString("school_name", emp_record.getString("school_name"));
                    Log.d("dev", "signup : responcessss-" + record);
                    editor.putBoolean("is_signup", true);
                    SharedPreferences.Editor t_editor = xml_colleague.edit();
                    // Colleagues go into list_colleague as emp_length = count, emp_0 to emp_(n-1)
                    // = names, and each name as a key holding its teacher_id. Example: A with id 5
                    // and B with id 7 give emp_length=2, emp_0=A, emp_1=B, A=5, B=7. With
                    // duplicate names, the last id overwrites the name key.
                    JSONArray colleague_array = record.getJSONArray("colleague");
                    int i = 0, len = colleague_array.length();
                    t_editor.putInt("emp_length", len);
                    while (i < len) {
                        JSONObject temp = colleague_array.getJSONObject(i);
                        String temp_name = temp.getString("teacher_name");
                        Log.d("alea", "colegue  " + temp);
                        t_editor.putString("emp_" + i, temp_name);
                        t_editor.putString(temp_name, temp.getString("teacher_id"));
                        i++;
                    }
                    t_editor.apply();
                }
                else if(login_type.equals("admin"))
                {
                    // The whole reply is parsed again with Gson into the admin model. admin_name
                    // goes through a second editor on the same "emp_dat" file and is applied at
                    // once.
                    AdminResponce adminResponce = new GsonBuilder().create().fromJson(json, AdminResponce.class);
                    Record adminRecord = adminResponce.getRecord();
                    adminRecord.getLoginType();
                    Log.d("dbg1","Respo"+adminRecord);
                    SharedPreferences xml_data_admin = getSharedPreferences("emp_dat", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = xml_data_admin.edit();
                    String adminName=adminRecord.getEmployee().getUsername();
                    editor1.putString("admin_name",adminName);
                    editor1.apply();
                    List<Block> blocks=adminRecord.getBlocks();
                    len=blocks.size();
                    // The block, nyay panchayat, school and teacher levels are flattened into one
                    // insertInDb row per teacher, carrying all four levels' names and ids; the
                    // boolean result of each insert is ignored.
                    for(Block b:blocks)
                    {
                        String block=b.getBlock();
                        for(NyayPanchayat ny:b.getNyayPanchayats())
                        {
                            String nyName=ny.getNyayPanchayat();
                            System.out.println("naya"+nyName+"dbg");
                            for(School school:ny.getSchools())
                            {
                                String schoolName=school.getSchool();
                                String schoolCode=school.getUdios();
                                for(Teacher teacher:school.getTeachers())
                                {
                                    String teacherName=teacher.getTeacherName();
                                    String teachersId=teacher.getTeacherId();
                                    insertInDb(block,nyName,schoolCode,schoolName,teachersId,teacherName);
                                }
                            }
                        }
                    }
                    editor.putBoolean("is_signup", true);
                }
                else if(login_type.equals("beo"))
                {
                    System.out.println("welcome to beodbg115");
                    // For beo, the Beo.Block class is the Gson root type. The employee's username
                    // is saved as teacher_name and is also used as the block column of every row,
                    // since this reply has no block level to loop over.
                    com.health.prdemknd.www.hamirpurhealth.signup.Beo.Block beoResponce = new GsonBuilder().create().fromJson(json, com.health.prdemknd.www.hamirpurhealth.signup.Beo.Block.class);
                    com.health.prdemknd.www.hamirpurhealth.signup.Beo.Record recordBeo = beoResponce.getRecord();
                    recordBeo.getLoginType();
                    Log.d("dbg1","Respo"+recordBeo);
                    String block=recordBeo.getEmployee().getUsername();
                    SharedPreferences xml_data_beo = getSharedPreferences("emp_dat", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = xml_data_beo.edit();
                    editor1.putString("teacher_name",block);
                    editor1.apply();
                    System.out.println(block+"dbgbeo");
                    for(com.health.prdemknd.www.hamirpurhealth.signup.Beo.NyayPanchayat ny:recordBeo.getNyayPanchayats())
                    {
                        String nyName=ny.getNyayPanchayat();
                        System.out.println("naya"+nyName+"dbgbeo");
                        for(com.health.prdemknd.www.hamirpurhealth.signup.Beo.School school:ny.getSchools())
                        {
                            String schoolName=school.getSchool();
                            String schoolCode=school.getUdios();
                            for(com.health.prdemknd.www.hamirpurhealth.signup.Beo.Teacher teacher:school.getTeachers())
                            {
                                String teacherName=teacher.getTeacherName();
                                String teachersId=teacher.getTeacherId();
                                insertInDb(block,nyName,schoolCode,schoolName,teachersId,teacherName);
                            }
                        }
                    }
                    editor.putBoolean("is_signup", true);

                }
                else if(login_type.equals("nprc"))
                {
                    System.out.println("welcome to nprcdbg115");
                    // For nprc, the employee's own fields go into "emp_dat" through editor1,
                    // applied at once.
                    Nprc nprcResponce = new GsonBuilder().create().fromJson(json, Nprc.class);
                    com.health.prdemknd.www.hamirpurhealth.signup.nprc.Record recordNprc = nprcResponce.getRecord();
                    Employee empInfo=recordNprc.getEmployee();
                    String teacher_name=empInfo.getTeacherName();
                    String school_name=empInfo.getSchoolName();
                    String udios=empInfo.getUdios();
                    String block_name=empInfo.getBlock();
                    String post=empInfo.getPost();
                    // String plus char concatenation; school "X" in block "Y" is saved as "X,Y".
                    school_name= school_name+','+block_name;
                    String teacherId=empInfo.getTeacherId();
                    System.out.println(teacherId+"dbg");
                    System.out.println(udios+"dbg");
                    Log.d("dbg1","Respo"+recordNprc);
                    // The employee's nyay panchayat fills that column for every row, while the
                    // block column comes from each school.
                    String nprc=recordNprc.getEmployee().getNyayPanchayat();
                    SharedPreferences xml_data_nprc = getSharedPreferences("emp_dat", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = xml_data_nprc.edit();
                    editor1.putString("nprc_name",nprc);
                    editor1.putString("teacher_name",teacher_name);
                    editor1.putString("post",post);
                    editor1.putString("school_name",school_name);
                    editor1.putString("branch_id",udios);
                    editor1.putString("teacher_id",teacherId);
                    editor1.apply();
                    System.out.println(nprc+"dbgbeo");
                    for(com.health.prdemknd.www.hamirpurhealth.signup.nprc.School school:recordNprc.getSchools())
                    {
                        String schoolName=school.getSchool();
                        String schoolCode=school.getUdios();
                        String blockOfSchool=school.getBlock();
                        for(com.health.prdemknd.www.hamirpurhealth.signup.nprc.Teacher teacher:school.getTeachers())
                        {
                            String teacherName=teacher.getTeacherName();
                            String teachersId=teacher.getTeacherId();
                            insertInDb(blockOfSchool,nprc,schoolCode,schoolName,teachersId,teacherName);
                        }
                    }

                }
                // Set for every login type, but reached only when nothing above threw.
                editor.putBoolean("is_signup",true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        // The single apply for editor. Without it, logIn_type, the employee fields and is_signup
        // would not be saved, and onPostExecute would report an error.
        editor.apply();
    }

    /**
     * Inserts one row into the "admin" table inside its own transaction and returns false when the
     * insert fails. The parser calls it once per teacher, so every row is committed separately.
     */
    boolean insertInDb(String block,String nayaName,String schoolCode,String schoolName,String teachersId,String teacherName)
    {
        db=sqlite_obj.getWritableDatabase();
        db.beginTransaction();
        try {
            System.out.println("DB enter dbg");
            ContentValues initialValues = new ContentValues();
            initialValues.put("Bname",block );
            initialValues.put("_CId", schoolCode);
            initialValues.put("Nname", nayaName);
            initialValues.put("CName",schoolName);
            initialValues.put("EId",teachersId );
            initialValues.put("EName",teacherName );

            // SQLiteDatabase.insert returns -1 on failure. On that path setTransactionSuccessful
            // is skipped, so endTransaction rolls the insert back.
            if (db.insert("admin", null, initialValues) == -1) {
                HealthDatabaseHelper.getDatabaseHelper().close();
                return false;
            }
            else
                System.out.println("DB made dbg");
            HealthDatabaseHelper.getDatabaseHelper().close();
            db.setTransactionSuccessful();
        }
        finally {
            // Runs on every path, including the early return, so no transaction is left open.
            db.endTransaction();
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guarded so cancelAll runs only after doSignUp has built a request.
        if(signup_request != null)
            VolleySingleton.getSingleton().getRequestQueue().cancelAll("signup");
    }

    /**
     * Parses on a background thread in doInBackground, then in onPostExecute reads the saved
     * is_signup flag on the main thread to choose the next screen.
     */
    private class FirstAttendance extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... params) {
            empInfoParser(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The read goes through the same preferences file that empInfoParser applied, and
            // apply updates the in-memory values at once. A missing flag counts as false.
            if (!getSharedPreferences("emp_dat", MODE_PRIVATE).getBoolean("is_signup", false)) {
                Toast.makeText(SignUp.this, "error try again", Toast.LENGTH_SHORT).show();
                return;
            }
            // Profile is started and this activity finished, so Back does not return to the
            // sign-up form.
            Intent intent = new Intent(SignUp.this,Profile.class);
            startActivity(intent);
            finish();
        }
    }
}
