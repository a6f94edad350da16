/*
 * Shows a date picker that opens on today's date and reports the picked date to the host activity
 * as year-month-day text. The date goes to setStartDate when start is 1 and to setEndDate for any
 * other value. The host must implement SetDateButton, because onActivityCreated casts it to that
 * type.
 */
package com.health.prdemknd.www.hamirpurhealth.leave;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * date picker dialog for leavr form
 */

public class DateDialog extends DialogFragment {

    private int start;
    private SetDateButton setDateButton;
    private Calendar calendar= Calendar.getInstance();
    private String date;

    /**
     * start picks which callback receives the date; LeaveForm passes 1 for the start field and 0
     * for the end field.
     */
    public static DateDialog getDateDialog(int start){
        DateDialog dateDialog=new DateDialog();
        dateDialog.start=start;
        dateDialog.calendar= Calendar.getInstance();
        return dateDialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A recreated fragment has a fresh start field, so the value is read back from the saved
        // state.
        if(savedInstanceState!=null)
            start=savedInstanceState.getInt("start");
        DatePickerDialog.OnDateSetListener mlistner=new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so one is added, and no field is zero-padded;
                // monthOfYear 0 with dayOfMonth 7 gives year-1-7.
                date=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                if(start==1)
                    setDateButton.setStartDate(date);
                else
                    setDateButton.setEndDate(date);
            }
        };

        return new DatePickerDialog(getActivity(),mlistner
                ,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A dialog the system makes again, e.g. on rotation, sets the same date.
        outState.putInt("start",start);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setDateButton=(SetDateButton)getActivity();
    }

    public interface SetDateButton{
        void setStartDate(String date);
        void setEndDate(String date);
    }


}
