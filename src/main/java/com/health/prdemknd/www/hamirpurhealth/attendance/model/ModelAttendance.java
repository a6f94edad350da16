/*
 * Holds one attendance record for Gson, which maps each field to the JSON key named in its
 * @SerializedName. The two transient fields, the local image uri and the isLocal mark, are left
 * out of the JSON in both directions. An object built from JSON therefore has them null and false
 * until they are set. The no-argument constructor lets Gson create the object before it fills the
 * fields.
 */
package com.health.prdemknd.www.hamirpurhealth.attendance.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelAttendance {

    @SerializedName("image")
    private String image;

    @SerializedName("branch_id")
    private String branch_id;

    @SerializedName("timestamp")
    private long timestamp;

    @SerializedName("inout")
    private int inout;

    @SerializedName("lat")
    private double lat;

    @SerializedName("longitude")
    private double longitude;

    /**
     * The employee ids travel under the JSON key "employee", not under the field's own name.
     */
    @SerializedName("employee")
    private List<String> id_list;


    /**
     * Being transient, these two fields are neither written to nor read from the JSON.
     */
    private transient String image_uri;
    private transient boolean isLocal;


    /**
     * default empty constructor for gson :)
     */
    public ModelAttendance() {}

    /**
     * The base64Image argument is stored as image and sent under the key "image". The transient
     * fields are left unset.
     */
    public ModelAttendance(List<String> id_list, String base64Image, String branch_id, long timestamp,
                           int inout, double lat, double longitude) {
        this.id_list = id_list;
        this.image = base64Image;
        this.branch_id = branch_id;
        this.timestamp = timestamp;
        this.inout = inout;
        this.lat = lat;
        this.longitude = longitude;
    }

    public String getImage() {
        return image;
    }

    public String getBranch_id() {
        return branch_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getInout() {
        return inout;
    }

    public double getLat() {
        return lat;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public List<String> getId_list() {
        return id_list;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setInout(int inout) {
        this.inout = inout;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setId_list(List<String> id_list) {
        this.id_list = id_list;
    }

    public String getImage_uri() {
        return image_uri;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setImage_uri(String image_uri) {
        this.image_uri = image_uri;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }
}
