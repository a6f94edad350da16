/*
 * Static helpers that each build a new SimpleDateFormat in the default locale and time zone and
 * format the given Date, so calls share no formatter state.
 */
package com.health.prdemknd.www.hamirpurhealth.supporter;

import java.text.SimpleDateFormat;
import java.util.Date;

/*This class will support all date time formatting
 */
public class DateSupport {

    public static String getDate(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("LLL dd yyyy");
        return dateFormat.format(date);
    }

    public static String getTime(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm  a");
        return dateFormat.format(date);
    }

    public static String getReverseDate(Date date){
        // Zero-padded year-month-day, which sorts as text in date order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }


}
