/*
 * Gson maps one employee object of a JSON reply onto nine String fields, each tied by
 * @SerializedName to its snake_case key, so the Java names can differ from the JSON ones. Nothing
 * is converted or checked: the getters return exactly what was parsed, or null for any key the
 * reply leaves out.
 */
package com.health.prdemknd.www.hamirpurhealth.signup.nprc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Employee {

    /**
     * The key is udios in the JSON and the accessors keep that spelling; the field can be renamed
     * only while the annotation keeps this key.
     */
    @SerializedName("udios")
    @Expose
    private String udios;
    @SerializedName("login_type")
    @Expose
    private String loginType;
    /**
     * Kept as a String, so an id sent as text keeps any leading zeros.
     */
    @SerializedName("teacher_id")
    @Expose
    private String teacherId;
    @SerializedName("teacher_name")
    @Expose
    private String teacherName;
    @SerializedName("school_name")
    @Expose
    private String schoolName;
    @SerializedName("nyay_panchayat")
    @Expose
    private String nyayPanchayat;
    @SerializedName("block")
    @Expose
    private String block;
    @SerializedName("post")
    @Expose
    private String post;
    /**
     * Text, not a boolean, so callers compare its string value.
     */
    @SerializedName("registered")
    @Expose
    private String registered;

    public String getUdios() {
        return udios;
    }

    public void setUdios(String udios) {
        this.udios = udios;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getNyayPanchayat() {
        return nyayPanchayat;
    }

    public void setNyayPanchayat(String nyayPanchayat) {
        this.nyayPanchayat = nyayPanchayat;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getRegistered() {
        return registered;
    }

    public void setRegistered(String registered) {
        this.registered = registered;
    }

}
