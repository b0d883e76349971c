/*
 * Holds one crew leader's id, first and last name, email and primary phone as public fields, all
 * set at once by the package-private constructor, so instances come only from this package.
 */
package com.belnelor.irestore.qamanager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrewLeaderModelClass {
    public int supervisorId;
    public String first_name;
    public String last_name;
    public String email;
    public String primaryPhone;

    CrewLeaderModelClass(int supervisorId, String first_name, String last_name, String email, String primaryPhone) {
        this.supervisorId = supervisorId;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.primaryPhone = primaryPhone;
    }

    /**
     * Visits each element of the "users" array; a missing "users" key or a non-object element
     * throws inside the try, and the exception is swallowed, so callers see no error.
     */
    public static void fromJson(JSONObject jsonObject) {
        List<CrewLeaderModelClass> CrewLeaderModelClasses = new ArrayList<>();
        try {
            // Getting model object from json array node
            JSONArray moduleModelArray = jsonObject.getJSONArray("users");
            int total = moduleModelArray.length();
            for (int i = 0; i < total; i++) {
                JSONObject object = moduleModelArray.getJSONObject(i);

            }


        } catch (Exception e) {
        }
    }

}
