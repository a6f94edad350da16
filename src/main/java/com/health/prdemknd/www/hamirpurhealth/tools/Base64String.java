/*
 * Runs as an AsyncTask: doInBackground loads the image at the given URI's path through
 * BitmapCompress.decodeFile, re-encodes it as JPEG at quality 50 and returns it as Base64, and
 * onPostExecute hands that string, or null, to the Context. That Context must implement
 * BaseStringCallback, or the constructor throws ClassCastException.
 */
package com.health.prdemknd.www.hamirpurhealth.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class Base64String extends AsyncTask<String, Void, String> {

    private Context mcontext;

    public interface BaseStringCallback{
        void base64String(String image);
    }

    private BaseStringCallback callback;

    public Base64String(Context mcontext){
        this.mcontext= mcontext;
        callback= (BaseStringCallback)mcontext;
    }

    @Override
    protected String doInBackground(String... params) {

        // Only params[0] is used, and only its path part, so the URI must point at a local file.
        Uri imageUri= Uri.parse(params[0]);
        Bitmap bm= BitmapCompress.decodeFile(new File(imageUri.getPath()));
        System.out.println(imageUri.getPath()+"jdoe");
        ByteArrayOutputStream baos= new ByteArrayOutputStream();
        // decodeFile gives null for a path that is no image; then there is nothing to encode and
        // the callback gets null.
        if (bm == null) return null;
        bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
    }

    @Override
    protected void onPostExecute(String s) {

        if(callback!=null){
            callback.base64String(s);
        }
    }
}
