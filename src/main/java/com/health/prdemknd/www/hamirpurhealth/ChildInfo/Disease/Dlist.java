/*
 * Gson model of one disease entry. diseasesName comes from the diseases_name key and is null when
 * that key is absent.
 */
package com.health.prdemknd.www.hamirpurhealth.ChildInfo.Disease;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One disease of the list.
 */
public class Dlist {

    @SerializedName("diseases_name")
    @Expose
    private String diseasesName;

    public String getDiseasesName() {
        return diseasesName;
    }

}
