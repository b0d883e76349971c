/*
 * Holds one contractor's supervisor id, names and email, and reads the "users" array of a JSON
 * object by walking its elements in index order.
 */
package com.belnelor.irestore.qamanager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContractorFilterModelClass {
    public String email;
    public String last_name;
    public int supervisorId;
    public String first_name;

    /**
     * Package-private, so only code in this package can construct one; each argument is stored as
     * given, nulls included.
     */
    ContractorFilterModelClass(int supervisorId, String first_name, String last_name, String email){

        this.supervisorId = supervisorId;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
    }

    public static void fromJson(JSONObject jsonObject) {
        try {
            ArrayList<ContractorFilterModelClass> reminderItems = new ArrayList<>();
            // getJSONArray throws when "users" is absent or not an array, and the surrounding
            // catch absorbs that.
            JSONArray premindersJSONArray = jsonObject.getJSONArray("users");
            // With an empty array the count is zero and the loop body never runs.
            int count = premindersJSONArray.length();
            for (int i =0; i< count; i++){
                JSONObject jsonQuestions = premindersJSONArray.getJSONObject(i);
                }
            }
        catch (Exception e){}
    }
}
