/*
 * Shows a titleless dialog listing colleague names read from the list_colleague preferences,
 * sorted alphabetically. A tapped name goes back to the host activity together with the index
 * given at creation, and the dialog then dismisses itself. The host activity must implement
 * NameSelectCommunicator, because onViewCreated casts it to that type.
 */
package com.health.prdemknd.www.hamirpurhealth.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.health.prdemknd.www.hamirpurhealth.R;

import java.util.ArrayList;
import java.util.Collections;

public class DialogEmployeeNameList extends DialogFragment {

    private ArrayList<String> n_list;
    private Context mContext;
    private ListView listView;
    private int index;
    private NameSelectCommunicator activity;

    /**
     * index is only stored and echoed back in setSelectedName, which lets the host tell which of
     * its fields asked for a name.
     */
    public static DialogEmployeeNameList getEmployeeNameList(int index){
        DialogEmployeeNameList nameList=new DialogEmployeeNameList();
        nameList.index=index;
        return nameList;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext=getActivity();
        setCancelable(true);
        makeListFromXml();
        Log.d("alex","index in dialog"+index);
        // A window feature must be requested before the dialog's content is set, which is why the
        // call sits in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dia_teachername_list,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity=(NameSelectCommunicator)getActivity();
        listView=(ListView)view.findViewById(R.id.dialog_name_listview);
        // n_list is sorted in place before the adapter sees it, so click positions refer to the
        // same sorted order that is on screen.
        Collections.sort(n_list);

        ListAdapter adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_list_item_1,n_list);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The host receives the name at the sorted position, not an index into the
                // preferences.
                activity.setSelectedName(index,n_list.get(position));
                dismiss();
            }
        });
    }

    /**
     * Reads emp_length, then emp_0 up to emp_(length-1); an emp_length of 3 adds emp_0, emp_1 and
     * emp_2. A missing entry shows as "xyz", and without emp_length the list stays empty.
     */
    void makeListFromXml(){
        SharedPreferences preferences=getActivity().getSharedPreferences("list_colleague",Context.MODE_PRIVATE);
        n_list=new ArrayList<>();
        if(preferences.contains("emp_length")){
            int l=preferences.getInt("emp_length",0);
            for (int i = 0; i <l ; i++) {
                n_list.add(preferences.getString("emp_"+i,"xyz"));
            }
        }
    }

    public interface NameSelectCommunicator{
        void setSelectedName(int index,String name);
    }
}
