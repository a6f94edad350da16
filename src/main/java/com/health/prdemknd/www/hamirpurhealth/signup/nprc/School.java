/*
 * Gson model of one school entry: the name from school, the code from udios, the block name from
 * block and the Teacher entries from teachers. Each getter returns its field as read, so any of
 * them is null when its key is absent.
 */
package com.health.prdemknd.www.hamirpurhealth.signup.nprc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One school: its name, udios code, block and teachers.
 */
public class School {

    @SerializedName("school")
    @Expose
    private String school;
    @SerializedName("udios")
    @Expose
    private String udios;
    @SerializedName("block")
    @Expose
    private String block;
    @SerializedName("teachers")
    @Expose
    private List<Teacher> teachers = null;

    public String getSchool() {
        return school;
    }

    public String getUdios() {
        return udios;
    }

    public String getBlock() {
        return block;
    }

    public List<Teacher> getTeachers() {
        return teachers;
    }

}
