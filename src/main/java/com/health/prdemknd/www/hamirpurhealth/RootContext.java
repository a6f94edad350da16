/*
 * Application subclass that stores itself in a static field on creation so that getContext can
 * return the application context from anywhere.
 */
package com.health.prdemknd.www.hamirpurhealth;

import android.app.Application;
import android.content.Context;

public class RootContext extends Application {

    private static RootContext rootContext=null;

    @Override
    public void onCreate() {
        super.onCreate();
        rootContext=this;
    }

    /**
     * rootContext is null until RootContext.onCreate has run, so calling getContext before then
     * throws a NullPointerException.
     */
    public static Context getContext(){
        return rootContext.getApplicationContext();
    }



}
