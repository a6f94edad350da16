/*
 * Checks where Launcher sends the user: to SignUp when emp_dat lacks is_signup true, and to
 * Profile when it holds it.
 */
package com.health.prdemknd.www.hamirpurhealth;

import static org.junit.Assert.assertEquals;

import com.health.prdemknd.www.hamirpurhealth.profile.Profile;
import com.health.prdemknd.www.hamirpurhealth.signup.SignUp;

import org.junit.Test;

public class LauncherTest extends AppTest {

    @Test
    public void newInstallGoesToSignUp() {
        assertEquals(SignUp.class.getName(), nextStarted(open(Launcher.class)).getComponent().getClassName());
    }

    @Test
    public void signedUpUserGoesToProfile() {
        // Committed before Launcher opens, because it reads the flag as it starts.
        app().getSharedPreferences("emp_dat", 0).edit().putBoolean("is_signup", true).commit();
        assertEquals(Profile.class.getName(), nextStarted(open(Launcher.class)).getComponent().getClassName());
    }
}
