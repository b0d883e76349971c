/*
 * Builds an inspection record from one JSON object by copying selected keys into public string and
 * coordinate fields, and turns a JSON array of such objects into a list. The constructor reads
 * each key only when it is present and otherwise stores a placeholder string, which differs from
 * key to key. One try block wraps all the reads, so the first JSONException is printed and stops
 * parsing, and every later field keeps its default value. fromJson calls the constructor once per
 * array element, in array order.
 */
package com.belnelor.irestore.qamanager.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inspection {
    /**
     * Two separately named array fields; the accessors below only touch the lower-case
     * imagesarray.
     */
    public JSONArray imagesarray;
    public JSONArray imagesArray;
    public String jobId, inspectionType, workStop, description, url,submitterName;
    public double latitude;
    public double longitude;
    public String dateCreated,dateModified,isActive,inspectionId,schemaVersion,totalAFS,displayTimestamp;

    public String crewLeader, jobName,subLocality,resolvedAddress, city, county, state,zipcode, countryShortName, stateShortName, meterNumber, digsafeRequired, submitterEmail, submitterPhone, submitterPosition,
            deficiencyLevel,priority,department, contractor,status;
    public Integer version;
    public String deficiencyId,targatedTempName,imageOne,imageTwo,imageThree,imageFour, submitterImageURL,userAddress,timestamp,preMarkCompleted,problemFixed;
    /**
     * The constructor never sets imagesarray, so this returns null until setImagesarray has been
     * called.
     */
    public JSONArray getImagesarray() {
        return imagesarray;
    }
    public void setImagesarray(JSONArray imagesarray) {
        this.imagesarray = imagesarray;
    }

    public Inspection(JSONObject jsonObject) {

        try {
            // The placeholders differ: an absent jobId becomes a single space, and an absent
            // inspectionType becomes " null:" with a leading space. Callers testing for emptiness
            // must check for these exact strings.
            if (jsonObject.has("jobId")){
                if (jsonObject.getString("jobId")!=null){
                    this.jobId = jsonObject.getString("jobId");}
                else{
                    this.jobId = "000 ";
                }

            }else{
                this.jobId=" ";
            }

            if (jsonObject.has("inspectionType")){
                if (jsonObject.getString("inspectionType")!=null){
                    this.inspectionType = jsonObject.getString("inspectionType");}
                else{
                    this.inspectionType = "null:";
                }

            }else{
                this.inspectionType=" null:";
            }

            // dateCreated, dateModified and inspectionId fall back to an empty string when their
            // key is absent.
            if (jsonObject.has("dateCreated")){
               this.dateCreated = jsonObject.getString("dateCreated");
            }
            else {
                this.dateCreated="";
            }

            if (jsonObject.has("dateModified")){
                this.dateModified = jsonObject.getString("dateModified");
            }
            else {
                this.dateModified="";
            }
            // The JSON boolean becomes the text "true" or "false". When the key is absent the
            // field stays null, unlike the fields that get an empty-string fallback.
            if (jsonObject.has("isActive")){
                this.isActive = jsonObject.getBoolean("isActive")+"";
            }
            if (jsonObject.has("inspectionId")){
                this.inspectionId = jsonObject.getString("inspectionId");
            }
            else {
                this.inspectionId="";
            }
            if (jsonObject.has("schemaVersion")){
                if (jsonObject.getString("schemaVersion")!=null){
                    this.schemaVersion = jsonObject.getString("schemaVersion");
                }
                else{
                    this.schemaVersion =" ";
                }
            }
            else {
                this.schemaVersion=" ";
            }
            // The JSON key totalASFootage feeds the field named totalAFS.
            if (jsonObject.has("totalASFootage")){
                if (jsonObject.getString("totalASFootage")!=null){
                    this.totalAFS = jsonObject.getString("totalASFootage");
                }
                else{
                    this.totalAFS="";
                }
            }
            else {
                this.totalAFS="";
            }
            // There is no else branch here, so displayTimestamp stays null when the key is absent.
            if (jsonObject.has("displayTimestamp")){
                this.displayTimestamp = jsonObject.getString("displayTimestamp");
            }
            // submittedBy must be a nested object with a name key. Otherwise the read throws, the
            // catch ends parsing, and latitude and longitude are left at 0.0.
            if (jsonObject.has("submittedBy")){
            this.submitterName = jsonObject.getJSONObject("submittedBy").getString("name");
            }
            else {
                this.submitterName ="";
            }
            // Only an object holding coordinates sets the position. A loc object without
            // coordinates leaves both values at their default of 0.0, the same result as the
            // explicit zero branches.
            if (jsonObject.has("loc")){
                if (jsonObject.get("loc") instanceof JSONObject) {
                    if (jsonObject.getJSONObject("loc").has("coordinates")){
                        // coordinates are stored as [longitude, latitude]
                        this.latitude = jsonObject.getJSONObject("loc").getJSONArray("coordinates").getDouble(1);
                        this.longitude = jsonObject.getJSONObject("loc").getJSONArray("coordinates").getDouble(0);
                    }
                }
                else {
                    this.latitude = 0;
                    this.longitude = 0;
                }
            }
            else {
                this.latitude = 0;
                this.longitude = 0;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * An element that is not a JSON object throws from getJSONObject and is skipped, so the list
     * can be shorter than the array. An empty array gives an empty list. An element whose fields
     * fail inside the constructor is still added, only partly filled.
     */
    public static ArrayList<Inspection> fromJson(JSONArray jsonObjects) {
        ArrayList<Inspection> userModels = new ArrayList<Inspection>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                userModels.add(new Inspection(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userModels;
    }
}
