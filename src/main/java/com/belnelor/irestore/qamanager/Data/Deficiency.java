/*
 * Parses one deficiency record from an org.json object into public fields, and fromJson does the
 * same for every element of an array. Most lookups run in one try block in a fixed order, so the
 * first unguarded key that is missing or mistyped stops parsing at that point. Fields read before
 * it keep their values, later ones stay null, 0 or 0.0, and the object is still returned. Optional
 * keys are checked with has() and get fallbacks. contractor and description have their own
 * catches, so they cannot stop the rest.
 */
package com.belnelor.irestore.qamanager.Data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deficiency {

    public String deficiencyId;
    public String crewLeader;
    public String ticketNumber;
    public String contractor;
    public String dateCreated;
    public String dateModified;
    public int def_status;
    public String defComments;
    public String isActive;
    public String jobName;
    public String jobNumber;
    public String jobType,deficiencyLevel,deficiencyType,workStop;
    public Integer version;
    public String description;
    public String displayTimestamp,submitterEmail,submitterName,submitterPhone,submitterPosition,city,county,state,userAddress;
    public String resolvedAddress;
    /**
     * Holds the raw "images" array when present and stays null otherwise; this is the array
     * getImagesarray returns.
     */
    public JSONArray imagesarray;
    public JSONArray imagesArray;
    public String defId, priority, timestamp, url, subLocality, countryShortName, stateShortName, zipcode, status, submitterImageURL, problemType, meterNumber;
    public String problemFixed, digsafeRequired, department, preMarkCompleted, imageOne, imageTwo, imageThree, imageFour;
    public double latitude;
    public double longitude;

    public JSONArray getImagesarray() {
        return imagesarray;
    }

    public void setImagesarray(JSONArray imagesarray) {
        this.imagesarray = imagesarray;
    }

    public Deficiency(JSONObject object){

        try {
            if(object.has("deficiencyId")) {
                deficiencyId = object.getString("deficiencyId");
            }else{
                deficiencyId= " ";
            }


            if(object.has("crewLeader")) {
                // Keeps only the nested firstName. A crewLeader value that is not an object, or
                // that lacks firstName, throws and ends parsing here.
                crewLeader = object.getJSONObject("crewLeader").getString("firstName");
            }else{
                crewLeader = " ";
            }
            // ticketNumber is taken from "jobId", and its fallback is "" rather than the " " used
            // by most other fields.
            if(object.has("jobId")){
                ticketNumber = object.getString("jobId");
            }else{
                ticketNumber= "";
            }
            try {
                if (object.getString("contractor")!= null){
                contractor = object.getString("contractor");}
            }
            catch (JSONException e){
            }
            // From here on, dateCreated, dateModified, isActive, version, displayTimestamp, the
            // four submittedBy fields and the address city, state, userAddress and resolvedAddress
            // are read without a has() check. Any one of them being absent aborts every later
            // step.
            dateCreated = object.getString("dateCreated");
            dateModified = object.getString("dateModified");
            if(object.has("status")) {
                def_status = object.getInt("status");
            }else{
                // A record with no status counts as status 1.
                def_status= 1;
            }
            if(object.has("comment")) {
                defComments = object.getString("comment");
            }else{
                defComments= "";
            }
            // Concatenating with "" turns the boolean into the text "true" or "false".
            isActive = object.getBoolean("isActive")+"";
            if(object.has("jobName")) {
                jobName = object.getString("jobName");
            }else{
                jobName= " ";
            }
            if(object.has("jobNumber")) {
                jobNumber = object.getString("jobNumber");
            }else{
                jobNumber = " ";
            }
            if(object.has("jobType")) {
                jobType = object.getString("jobType");
            }else{
                jobType = " ";
            }
            if(object.has("deficiencyLevel")) {
                deficiencyLevel = object.getString("deficiencyLevel");
            }else{
                deficiencyLevel = " ";
            }
            if(object.has("deficiencyType")) {
                deficiencyType = object.getString("deficiencyType");
            }else{
                deficiencyType = " ";
            }
            // workStop stays null when the key is absent, unlike the fields above that fall back
            // to " ".
            if(object.has("workStop") && object.getString("workStop") != null) {
                workStop = object.getString("workStop");
            }

            version = object.getInt("version");

            try {
                if (object.getString("description")!= null)
                {
                    description = object.getString("description");}
            }
            catch (JSONException e){
            }

            displayTimestamp = object.getString("displayTimestamp");
            submitterEmail = object.getJSONObject("submittedBy").getString("email");
            submitterName = object.getJSONObject("submittedBy").getString("name");
            submitterPhone = object.getJSONObject("submittedBy").getString("phone");
            submitterPosition = object.getJSONObject("submittedBy").getString("position");
            // An empty city falls back to subLocality; for example, city "" with subLocality
            // "Northside" gives "Northside".
            if(!object.getJSONObject("address").getString("city").isEmpty()){
                city = object.getJSONObject("address").getString("city");
            }else{
                city = object.getJSONObject("address").getString("subLocality");
            }
            // county stays null when the address has no county key and becomes "" when the key
            // holds an empty string.
            if(object.getJSONObject("address").has("county")){
                if(!object.getJSONObject("address").getString("county").isEmpty()){
                county = object.getJSONObject("address").getString("county");}
                else{
                    county="";
                }

            }
            if(!object.getJSONObject("address").getString("state").isEmpty()){
                state = object.getJSONObject("address").getString("state");}
            else{
                state = "";
            }

            userAddress = object.getJSONObject("address").getString("userAddress");
            resolvedAddress = object.getJSONObject("address").getString("resolvedAddress");
            if (object.has("images")) {
                imagesarray = object.getJSONArray("images");
            }
            if (object.has("loc")) {
                // Index 1 of the coordinate array is taken as latitude and index 0 as longitude,
                // so [-71.05, 42.35] gives latitude 42.35 and longitude -71.05. Without "loc",
                // both stay 0.0.
                latitude = object.getJSONObject("loc").getJSONArray("coordinates").getDouble(1);
                longitude = object.getJSONObject("loc").getJSONArray("coordinates").getDouble(0);
            }
        }

        catch (JSONException e) {
            e.printStackTrace();
        }


    }
    /**
     * Builds one Deficiency per element in index order; an element that isn't a JSON object is
     * printed and skipped. Parse failures inside the constructor do not skip an element; they
     * yield a partly filled object that is still added.
     */
    public static ArrayList<Deficiency> fromJson(JSONArray jsonObjects) {
        ArrayList<Deficiency> def = new ArrayList<Deficiency>();
        for (int i = 0; i < jsonObjects.length(); i++) {
                try {

                    def.add(new Deficiency(jsonObjects.getJSONObject(i)));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


        }
        return def;
    }




}
