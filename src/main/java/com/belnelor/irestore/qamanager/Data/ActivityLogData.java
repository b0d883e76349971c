/*
 * Turns activity log entries, given as org.json objects, into flat public fields that callers read
 * directly. The constructor pulls each value from the top level or from the nested "updatedBy",
 * "eventData" and "submittedBy" objects. Each lookup sits in its own try block, so a missing or
 * mistyped key only resets that one field and never stops the rest. Most text fields fall back to
 * a single space and numbers fall back to 0. fromJson runs a whole JSONArray through the
 * constructor and returns the results in the array's order.
 */
package com.belnelor.irestore.qamanager.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogData {

    public String lastName;
    public String dateCreated;
    public String dateModified;
    public String jobId;
    /**
     * Read from updatedBy.userId; it is 0 both when the key is missing and when the stored value
     * is 0, so 0 alone cannot tell the two apart.
     */
    public int userId;
    public String email;
    public String phone;
    public String firstName;
    public String role;
    public String inspectionId;
    public String inspectionType;
    /**
     * defLevel comes from eventData.after.updated.deficiencyLevel, read as a number and turned
     * into text, while defLevelAfter comes from eventData.after.deficiencyLevel, read as a string.
     */
    public String defLevel,defLevelAfter;
    public String eventType;
    public String submitterName;
    /**
     * Stays at the int default 0 unless submittedBy is present and its userId parses as a number.
     */
    public int submitter_userId;


    /**
     * Never throws JSONException, because every lookup catches its own, but object must not be
     * null since the first step calls getString on it.
     */
    public ActivityLogData(JSONObject object){

        // With org.json, getString throws JSONException for an absent key, and the catch then
        // stores the same " " default, so a missing dateCreated still yields " ".
        try {
            if (object.getString("dateCreated")!=null) {
                dateCreated = object.getString("dateCreated");
            }else{
                dateCreated=" ";
            }
        }catch (JSONException e){ dateCreated=" ";}
        try {
            if (object.getString("dateModified")!=null) {
                dateModified = object.getString("dateModified");
            }else{
                dateModified=" ";
            }
        }  catch (JSONException e){ dateModified=" ";}
        try {
            if (object.getString("jobId")!=null) {
                jobId = object.getString("jobId");
            }else{
                jobId=" ";
            }
        }  catch (JSONException e){ jobId=" ";}
        try {
            // A missing updatedBy, a missing userId or a value that is not a number all land in
            // the catch and give 0.
            if (object.getJSONObject("updatedBy").getInt("userId")!=0) {
                userId = object.getJSONObject("updatedBy").getInt("userId");
            }else{
                userId=0;
            }
        }  catch (JSONException e){ userId=0;}
        try {
            if (object.getJSONObject("updatedBy").getString("email")!=null) {
                email = object.getJSONObject("updatedBy").getString("email");
            }else{
                email=" ";
            }
        }  catch (JSONException e){ email=" ";}
        try {
            if (object.getJSONObject("updatedBy").getString("phone")!=null) {
                phone = object.getJSONObject("updatedBy").getString("phone");
            }else{
                phone=" ";
            }
        }  catch (JSONException e){ phone=" ";}
        try {
            // With no "updatedBy", firstName and lastName stay null instead of the " " default
            // the other fields get. Its "name" is the whole name, so lastName is empty.
            if(object.has("updatedBy")){
                lastName = "";
            if (object.getJSONObject("updatedBy").getString("name")!=null) {
                firstName = object.getJSONObject("updatedBy").getString("name");
            }else{
                firstName="";
            }}
        }  catch (JSONException e){ }
        // Role is read outside the has("updatedBy") guard above, so with no updatedBy it falls
        // back to " " while firstName stays null.
        try {
            if (object.getJSONObject("updatedBy").getString("role")!=null) {
                role = object.getJSONObject("updatedBy").getString("role");
            }else{
                role=" ";
            }
        }  catch (JSONException e){ role=" ";}
        try {
            if (object.getJSONObject("eventData").getString("inspectionId")!=null) {
                inspectionId = object.getJSONObject("eventData").getString("inspectionId");
            }else{
                inspectionId=" ";
            }
        }  catch (JSONException e){ inspectionId=" ";}
        try {
            if (object.getJSONObject("eventData").getString("inspectionType")!=null) {
                inspectionType = object.getJSONObject("eventData").getString("inspectionType");
            }else{
                inspectionType=" ";
            }
        }  catch (JSONException e){ inspectionType=" ";}
        // If eventData.after exists but has no "updated" object, defLevel is " ". If "updated"
        // holds a non-zero level, for example {"after":{"updated":{"deficiencyLevel":3}}},
        // defLevel becomes "3". A level of 0 matches neither branch, so defLevel keeps its null.
        try {
            if(object.getJSONObject("eventData").getJSONObject("after").has("updated")){
            if (object.getJSONObject("eventData").getJSONObject("after").getJSONObject("updated").getInt("deficiencyLevel")!=0) {
                defLevel = String.valueOf(object.getJSONObject("eventData").getJSONObject("after").getJSONObject("updated").getInt("deficiencyLevel"));
            }}else{
                defLevel = " ";
            }
        }  catch (JSONException e){ defLevel = " ";}
        // This path is separate from the nested "updated" path above, so one event can set both
        // defLevel and defLevelAfter.
        try {
                if (object.getJSONObject("eventData").getJSONObject("after").getString("deficiencyLevel")!=null) {
                    defLevelAfter = object.getJSONObject("eventData").getJSONObject("after").getString("deficiencyLevel");
                }else{
                    defLevelAfter = " ";
                }
        }  catch (JSONException e){ defLevelAfter = " ";}
        try {
            if (object.getString("eventType")!=null) {
                eventType = object.getString("eventType");
            }else{
                eventType=" ";
            }
        }  catch (JSONException e){ eventType=" ";}

        // The name and userId lookups share one catch that assigns nothing. If the id lookup fails
        // after the name was read, submitterName is kept and submitter_userId stays 0. If the name
        // lookup fails, both stay at their defaults.
        try {
            if(object.has("submittedBy")){
                if (object.getJSONObject("submittedBy").getString("name")!=null) {
                    submitterName = object.getJSONObject("submittedBy").getString("name");
                }else{
                    submitterName="";
                }
                if (object.getJSONObject("submittedBy").getString("userId")!=null) {
                    submitter_userId = object.getJSONObject("submittedBy").getInt("userId");
                }else{
                    submitter_userId=0;
                }
            }
        }  catch (JSONException e){ }


    }

    /**
     * Builds one ActivityLogData per element in index order. An element that is not a JSON object
     * makes getJSONObject throw; its stack trace is printed and it is skipped, so the list can be
     * shorter than the array. An empty array gives an empty list.
     */
    public static ArrayList<ActivityLogData> fromJson(JSONArray jsonObjects) {

        ArrayList<ActivityLogData> activitylog_data = new ArrayList<ActivityLogData>();

        for (int i = 0; i < jsonObjects.length(); i++) {

            try {
                activitylog_data.add(new ActivityLogData(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return activitylog_data;
    }





}
