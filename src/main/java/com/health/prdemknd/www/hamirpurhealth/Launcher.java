/*
 * Splash screen that waits about half a second on a background thread, then opens Profile if the
 * "emp_dat" preferences hold is_signup set to true, and SignUp otherwise. The splash finishes
 * itself after either choice, so Back does not return to it.
 */
package com.health.prdemknd.www.hamirpurhealth;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.health.prdemknd.www.hamirpurhealth.profile.Profile;
import com.health.prdemknd.www.hamirpurhealth.signup.SignUp;

public class Launcher extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);


        new Waiting().execute();

    }


    // Short splash delay, then route to profile or sign-up depending on stored state
    private class Waiting extends AsyncTask<Void,Void,Void>{


        @Override
        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Both conditions are needed to open Profile: the key must exist and be true. A
            // missing key reads as false, so the user is sent to SignUp.
            if(getSharedPreferences("emp_dat",MODE_PRIVATE).contains("is_signup")
                    && getSharedPreferences("emp_dat",MODE_PRIVATE).getBoolean("is_signup",false)){

                Intent main = new Intent(Launcher.this,Profile.class);
                startActivity(main);
                finish();
            }

            else{
                Intent signUp = new Intent(Launcher.this,SignUp.class);
                startActivity(signUp);
                finish();
            }


        }


    }

}
