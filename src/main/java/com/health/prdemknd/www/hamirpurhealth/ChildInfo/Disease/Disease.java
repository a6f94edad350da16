/*
 * Gson model that holds the "dlist" array of a JSON response as a list of Dlist entries, read and
 * replaced through a getter and setter; the list stays null when the JSON has no "dlist" key.
 */
package com.health.prdemknd.www.hamirpurhealth.ChildInfo.Disease;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Disease {

    @SerializedName("dlist")
    @Expose
    private List<Dlist> dlist = null;

    public List<Dlist> getDlist() {
        return dlist;
    }

    public void setDlist(List<Dlist> dlist) {
        this.dlist = dlist;
    }

}
