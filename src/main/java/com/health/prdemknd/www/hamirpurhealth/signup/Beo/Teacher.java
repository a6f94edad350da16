/*
 * Gson model of one teacher entry, read from teacher_id and teacher_name. Both stay strings as
 * sent, so the id is never parsed as a number here.
 */
package com.health.prdemknd.www.hamirpurhealth.signup.Beo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One teacher of a school.
 */
public class Teacher {

    @SerializedName("teacher_id")
    @Expose
    private String teacherId;
    @SerializedName("teacher_name")
    @Expose
    private String teacherName;

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

}
