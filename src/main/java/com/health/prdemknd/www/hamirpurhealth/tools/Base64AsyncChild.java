package com.health.prdemknd.www.hamirpurhealth.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * This helps to  compress images quality to lower one
 */


public class Base64AsyncChild extends AsyncTask<String, Void, String> {

    private Context mcontext;

    public interface BaseStringCallback{
        void base64Return(String image);
    }

    private BaseStringCallback callback;

    public Base64AsyncChild(Context mcontext){
        this.mcontext= mcontext;
        // The context must implement BaseStringCallback or this cast throws ClassCastException.
        callback= (BaseStringCallback)mcontext;
    }

    @Override
    protected String doInBackground(String... params) {

        // params[0] must be a URI whose path is a local file path.
        Uri imageUri= Uri.parse(params[0]);

        Bitmap bm= BitmapCompress.decodeFile(new File(imageUri.getPath()));
        System.out.println(imageUri.getPath()+"jdoe");
        ByteArrayOutputStream baos= new ByteArrayOutputStream();
        // decodeFile gives null for a path that is no image; then there is nothing to encode and
        // the callback gets null.
        if (bm == null) return null;
        // Quality 50 of 100 trades image detail for a smaller encoded string.
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        // DEFAULT inserts line breaks in the Base64 output.
        return Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
    }

    @Override
    protected void onPostExecute(String s) {

        // Called on the main thread with the encoded string.
        if(callback!=null){
            callback.base64Return(s);
        }
    }
}
