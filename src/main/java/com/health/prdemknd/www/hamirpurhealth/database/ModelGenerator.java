/*
 * Stores GPS attendance records in the local gpsattendance table and reads back the rows whose
 * status column equals "0". Each row read back becomes a ModelAttendance whose photo is re-encoded
 * as Base64 JPEG text and whose branch id comes from the emp_dat preferences. saveAttendance
 * writes the same columns that getPendingAttendanceList reads. getAttendanceJson turns a list of
 * such models into JSON on a computation thread, so callers get a Single they must subscribe to.
 */
package com.health.prdemknd.www.hamirpurhealth.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.health.prdemknd.www.hamirpurhealth.RootContext;
import com.health.prdemknd.www.hamirpurhealth.attendance.model.ModelAttendance;
import com.health.prdemknd.www.hamirpurhealth.supporter.DateSupport;
import com.health.prdemknd.www.hamirpurhealth.tools.BitmapCompress;

import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Generate Model of database
 */

public class ModelGenerator implements ContractGpsAttendance {

    /**
     * Asks only for the columns getPendingAttendanceList reads back. The caller owns the returned
     * cursor and must close it.
     */
    public Cursor getPendingAttendance(){
        SQLiteDatabase database=HealthDatabaseHelper.getDatabaseHelper().getReadableDatabase();
        return database.query("gpsattendance",new String[]{"eid_1","eid_2","eid_3","latitude","longitude","time","uri","inout"}
                ,"status = ?",new String[]{"0"},null,null,null);
    }

    /**
     * Walks the cursor once and builds one model per row, so an empty result gives an empty list.
     * Null eid columns are skipped, so a row with only eid_1 set yields a one-element id list.
     */
    public List<ModelAttendance> getPendingAttendanceList(){
        List<ModelAttendance> lists=new ArrayList<>();
        Cursor cursor=getPendingAttendance();
        while (cursor.moveToNext()){
            List<String> id=new ArrayList<>();
            if(!cursor.isNull(cursor.getColumnIndex("eid_1")))
                id.add(cursor.getString(cursor.getColumnIndex("eid_1")));
            if(!cursor.isNull(cursor.getColumnIndex("eid_2")))
                id.add(cursor.getString(cursor.getColumnIndex("eid_2")));
            if(!cursor.isNull(cursor.getColumnIndex("eid_3")))
                id.add(cursor.getString(cursor.getColumnIndex("eid_3")));

            String muri=cursor.getString(cursor.getColumnIndex("uri"));
            // The branch id comes from the current preferences, not from the row, so every model
            // built in one call gets the same value, or an empty string if none was stored.
            String branch_id=RootContext.getContext()
                    .getSharedPreferences("emp_dat",Context.MODE_PRIVATE)
                    .getString("branch_id","");
            System.out.println(branch_id+"tony444");
            // saveAttendance stores time, latitude and longitude as text, so they are parsed back
            // here; a non-numeric value throws NumberFormatException.
            long time=Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
            int inout = cursor.getInt(cursor.getColumnIndex("inout"));
            double lat = Double.parseDouble(cursor.getString(cursor.getColumnIndex("latitude")));
            double longi = Double.parseDouble(cursor.getString(cursor.getColumnIndex("longitude")));
            // Each photo is decoded and re-encoded while the list is built, so the cost grows with
            // the number of pending rows.
            lists.add(new ModelAttendance(id,getBase64(muri),branch_id,time,inout,lat,longi));
        }
        cursor.close();
        return lists;
    }

    /**
     * Turns the stored uri string into a file path and decodes the bitmap through BitmapCompress.
     * It re-compresses the bitmap as JPEG at quality 50 and returns the bytes as Base64 with the
     * DEFAULT flag, whose output contains line breaks.
     */
    private String getBase64(String muri){
        Uri uri=Uri.parse(muri);
        Bitmap bitmap= BitmapCompress.decodeFile(new File(uri.getPath()));
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,50,baos);
        return Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long saveAttendance(ModelAttendance model){
        ContentValues cv=new ContentValues();
        // Ids fill eid_1, eid_2 and so on in list order; x++ post-increments, so the first id
        // lands in eid_1. Only eid_1 to eid_3 are read back.
        int x=1;
        for(String s: model.getId_list())
            cv.put("eid_"+x++,s);
        cv.put("latitude",String.valueOf(model.getLat()));
        cv.put("longitude",String.valueOf(model.getLongitude()));
        cv.put("time",String.valueOf(model.getTimestamp()));
        cv.put("uri",model.getImage_uri());
        cv.put("inout",model.getInout());
        // SQLite has no boolean type, so the local flag is stored as 1 or 0.
        cv.put("luser",model.isLocal()?1:0);
        // date keeps the timestamp as formatted by DateSupport.getReverseDate, next to the raw
        // millis kept in time.
        cv.put("date", DateSupport.getReverseDate(new Date(model.getTimestamp())));
        SQLiteDatabase database=HealthDatabaseHelper.getDatabaseHelper().getWritableDatabase();
        return database.insert("gpsattendance",null,cv);
    }


    /**
     * The TypeToken keeps the list's element type for Gson. The serialisation runs on the
     * computation scheduler only once the Single is subscribed.
     */
    public static Single<String> getAttendanceJson(List<ModelAttendance> list){
        final Type type=new TypeToken<List<ModelAttendance>>(){}.getType();

        return Single.just(list).subscribeOn(Schedulers.computation())
                .map(new Function<List<ModelAttendance>, String>() {
                    @Override
                    public String apply(@NonNull List<ModelAttendance> modelAttendances) throws Exception {
                        return new GsonBuilder().create().toJson(modelAttendances,type);
                    }
                });
    }
}
