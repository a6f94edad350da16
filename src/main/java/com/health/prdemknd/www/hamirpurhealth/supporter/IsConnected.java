/*
 * Wraps a Context so that isNetwork can ask the system ConnectivityManager whether the active
 * network is a connected mobile or Wi-Fi link; the private constructor makes getInstance, which
 * stores the Context, the only way to get an instance.
 */
package com.health.prdemknd.www.hamirpurhealth.supporter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
This class is responsible for checking the network condition using the given context
 */
public class IsConnected {

    private Context con;

    private IsConnected(){}

    public static IsConnected getInstance(Context c){
        IsConnected i= new IsConnected();
        i.con= c;
        return i;
    }


    public boolean isNetwork(){

        ConnectivityManager cm=  (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info= cm.getActiveNetworkInfo();
        // Any other network type counts as not connected, as does having no active network.
        return  info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected() ||
                info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();


    }



}
