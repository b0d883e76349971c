/*
 * Holds one supervisor's id, first and last name and email, and reads a JSON object whose "users"
 * array lists supervisors, logging each entry's id and first name.
 */
package com.belnelor.irestore.qamanager;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupervisorFilterModelClass {

    public int supervisorId;
    public String first_name;
    public String last_name;
    public String email;


    SupervisorFilterModelClass(int id, String fname, String lname, String email)
    {
        supervisorId = id;
        first_name = fname;
        last_name = lname;
        this.email = email;
    }


/**
 * Each element needs an int "id" and a string "first_name". A missing key or a missing "users"
 * array throws a JSONException, which the catch swallows, so the remaining entries are not logged.
 */
public static void fromJson(JSONObject jsonObject){

    try {
        ArrayList<SupervisorFilterModelClass> users= new ArrayList<>();
        JSONArray jsonArray= jsonObject.getJSONArray("users");

        for(int i=0;i<jsonArray.length();i++){

            JSONObject jsonObjectUser=jsonArray.getJSONObject(i);
            Log.d("samSupervic", "supervisorid"+jsonObjectUser.getInt("id") +" supervisorid"+ jsonObjectUser.getString("first_name"));

        }
    }catch (Exception ee){

    }
}
}
