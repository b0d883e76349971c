/*
 * Turns one ticket JSON object from the server into a flat set of public fields, and turns a JSON
 * array of such objects into a list. The constructor reads keys in a fixed order inside one try
 * block. The first required key that is missing or of the wrong type stops parsing at that point:
 * fields read earlier keep their values and all later ones keep their Java defaults. Optional keys
 * get blank defaults, some " " and some "". Three lookups (inspector, workOrder, description) have
 * their own try, so a failure there does not stop the rest. fromJson builds one instance per array
 * element.
 */
package com.belnelor.irestore.qamanager.Data;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tickets {



    public JSONArray imagesArray;
    public String isActive;
    public String status;
    public String supervisor;
    /**
     * Starts as a single space and stays so when the inspector lookup fails, since that failure is
     * caught locally before any assignment.
     */
    public String inspector = " ";
    public String userAddress;
    public double latitude;
    public double longitude;
    public String department;
    public String priority;
    public String ticketNumber;
    public String description;
    public String submitterName;
    public String submitterEmail;
    public String submitterPhone;
    public String submitterImageURL;
    public String stateShortName;
    public String countryShortName;
    public String imageTwo;
    public String imageThree;
    public String deviceReportId;
    public String imageOne;
    public String imageFour;
    public String timestamp;
    /**
     * Null when the ticket has no "images" key or when parsing stopped before the images step,
     * which is the constructor's last.
     */
    public JSONArray imagesarray;

    public String resolvedAddress;
    /**
     * Set only after schemaVersion passes, so it is null for tickets that returned early; that
     * tells them apart from parsed ones.
     */
    public JSONObject completeJSON;

    /**
     * The contractor fields start as a single space, which is what they keep when
     * contractorPersonnel or the matching key is absent.
     */
    public String contractor= " ";
    public String contractorLName=" ";
    public String contractorEmail=" ";
    public String contractorPhone=" ";
    public String workOrder;
    public String submitterPosition;
    public String city;
    public String county;
    public String state;
    public String url;
    public String division;
    public String dateCreated;
    public String dateModified;
    public String displayTimestamp;
    public String zipcode;
    public String estimatedFootage;
    public String totalFootage;
    public String jobName;
    public String jobNumber;
    public String jobType;
    public String contOrganization= " ";
    public String InspectorId;
    public String inspectoremial;
    public String subLocality;
    public String ConOrganization;
    public String inspectorPhone;
    public String problemType;
    public String problemFixed;
    public String preMarkCompleted;
    public String digsafeRequired;
    public String meterNumber;
    /**
     * Agency id of the contractor firm; 0 when there is no firm or its name is empty.
     */
    public int contOrganizationId;
    /**
     * Integer rather than int, so it stays null instead of 0 when parsing stops before "version"
     * is read.
     */
    public Integer version;
    public JSONObject contractorObject;




    /**
     * Never throws JSONException, because the final catch logs it, so the caller always gets an
     * instance, which may be partly filled. A null object fails at the first has() call.
     */
    public Tickets(JSONObject object){

        try {

                // Only tickets with schema version 1.0.0 are parsed
                if(!object.has("schemaVersion")){
                    // Returning here leaves every field at its default, completeJSON included, so
                    // callers get an empty ticket rather than an error.
                    return;
                }else if(!object.getString("schemaVersion").equalsIgnoreCase("1.0.0")){
                    return;
                }


                this.completeJSON = object;

            if(object.has("estimatedFootage") ){
                // get().toString() accepts a number or a string, so 120 and "120" both become
                // "120".
                this.estimatedFootage =  object.get("estimatedFootage").toString();
            }else{
                this.estimatedFootage = "";
            }

            if(object.has("totalFootage") ){
                this.totalFootage = object.get("totalFootage").toString();
            }else{
                this.totalFootage = "";
            }


            // has() is checked first because getString throws JSONException for a missing key, and
            // that would end the whole parse.
            if(object.has("jobName")&& object.getString("jobName")!= null ) {
                this.jobName = object.getString("jobName");
            }else{
                this.jobName = " ";
            }


            if(object.has("jobNumber")&& object.getString("jobNumber")!= null ) {
                this.jobNumber = object.getString("jobNumber");
            }else{
                this.jobNumber = " ";
            }


            if(object.has("jobType")&& object.getString("jobType")!= null ) {
                this.jobType = object.getString("jobType");
            }else{
                this.jobType = " ";
            }


            // The ticket number comes from "jobId"; unlike the job fields above, its missing
            // default is "" and not " ".
            if(object.has("jobId")&& object.getString("jobId")!= null ) {
                this.ticketNumber = object.getString("jobId");
            }else{
                this.ticketNumber = "";
            }




            // This value is always replaced by the contractorFirm block below.
            this.contOrganization = " ";

            // The same contractorPersonnel object is looked up again for each field. A missing
            // lastName while firstName is present leaves the last name blank in contractor.
            if(object.has("contractorPersonnel"))
            {
                // With firstName "Ana" and no lastName, optString gives "" and contractor becomes
                // "Ana ".
                if(object.getJSONObject("contractorPersonnel").has("firstName")){
                    if(object.getJSONObject("contractorPersonnel").getString("firstName")!= null )
                        this.contractor = object.getJSONObject("contractorPersonnel").getString("firstName")+" "+object.getJSONObject("contractorPersonnel").optString("lastName");
                    else
                        this.contractor = " ";
                }else{
                    this.contractor = " ";
                }


                // contractorLName, contractorEmail and contractorPhone are assigned only when
                // their key is present; otherwise they keep the " " initializer.
                if(object.getJSONObject("contractorPersonnel").has("lastName")){
                   if(object.getJSONObject("contractorPersonnel").getString("lastName")!= null )
                    this.contractorLName = object.getJSONObject("contractorPersonnel").getString("lastName");
                    else
                       this.contractorLName = " ";
                }


                if(object.getJSONObject("contractorPersonnel").has("email")){
                    if(object.getJSONObject("contractorPersonnel").getString("email")!= null )
                        this.contractorEmail = object.getJSONObject("contractorPersonnel").getString("email");
                    else
                        this.contractorEmail = " ";
                }


                if(object.getJSONObject("contractorPersonnel").has("phone")){
                    if(object.getJSONObject("contractorPersonnel").getString("phone")!= null )
                        this.contractorPhone = object.getJSONObject("contractorPersonnel").getString("phone");
                    else
                        this.contractorPhone = " ";
                }






            }else {
                this.contOrganization = " ";
                this.contractor = " ";
            }



            // contractorFirm must contain "name", or getString throws and parsing stops here.
            if (object.has("contractorFirm")){
                this.contOrganization = object.getJSONObject("contractorFirm").getString("name");
            }else{
                this.contOrganization = " ";
            }


            // The id is read only when the firm name is non-empty; a name of "" gives 0 without
            // touching agencyId, while a missing agencyId throws and ends the parse.
            if (object.has("contractorFirm")){
                if(!this.contOrganization.isEmpty()){
                    this.contOrganizationId = object.getJSONObject("contractorFirm").getInt("agencyId");
                }else {
                    this.contOrganizationId = 0 ;
                }
            }else {
                this.contOrganizationId = 0;
            }



            if(object.has("dateCreated")&& object.getString("dateCreated")!= null )
                 this.dateCreated = object.getString("dateCreated");
            else
                this.dateCreated = " ";




            if(object.has("dateModified")&& object.getString("dateModified")!= null )
                this.dateModified = object.getString("dateModified");
            else
                this.dateModified = " ";



            if(object.has("jobStatus")&& object.getString("jobStatus")!= null )
                this.status = object.getString("jobStatus");
            else
                this.status = " ";



            // getBoolean gives "true" or "false". The missing-key default is " false" with a
            // leading space, so an equals("false") check does not match it.
            if(object.has("isActive") )
                this.isActive = object.getBoolean("isActive") + "" ;//boolean
            else
                this.isActive = " false";



                // supervisor needs both firstName and lastName; if either is missing the lookup
                // throws into the outer catch, and every field from here on stays unset.
                if(object.has("supervisor") )
                this.supervisor = object.getJSONObject("supervisor").getString("firstName")+" "+object.getJSONObject("supervisor").getString("lastName");
                    else
                    this.supervisor = " ";


            // Local try: a bad inspector object is ignored, inspector keeps its " " initializer,
            // and parsing goes on.
            try {
                if (object.has("inspector"))
                    this.inspector = object.getJSONObject("inspector").getString("firstName") + " " + object.getJSONObject("inspector").getString("lastName");
                else
                    this.inspector = " ";
            }catch (JSONException e){

            }

                    // Both start at 0, so every branch below, and a parse that stops here, leaves
                    // 0 when coordinates are missing.
                    this.latitude = 0 ;
                    this.longitude = 0;
                    if(object.has("loc")){
                        if(object.getJSONObject("loc").has("coordinates")){
                            // coordinates are stored as [longitude, latitude]
                            if(object.getJSONObject("loc").getJSONArray("coordinates")!= null ) {
                                // getDouble(1) needs at least two entries, and a shorter array
                                // throws and ends the parse. For [-71.06, 42.36], latitude becomes
                                // 42.36 and longitude becomes -71.06.
                                if(object.getJSONObject("loc").getJSONArray("coordinates").getDouble(1) != 0 ){
                                    this.latitude = object.getJSONObject("loc").getJSONArray("coordinates").getDouble(1);
                                }else
                                    this.latitude = 0 ;

                                if(object.getJSONObject("loc").getJSONArray("coordinates").getDouble(0) != 0){
                                    this.longitude = object.getJSONObject("loc").getJSONArray("coordinates").getDouble(0);
                                }else{
                                    this.longitude = 0 ;
                                }
                            }

                        }else{
                            this.latitude = 0 ;
                            this.longitude = 0 ;
                        }
                    }else{
                        this.latitude = 0 ;
                        this.longitude = 0;
                    }


            try {
                // getString runs before has(), so a missing key throws; the local catch then
                // leaves workOrder null.
                if (object.getString("workOrder") != null && object.has("workOrder"))
                    this.workOrder = object.getString("workOrder");
            }catch (JSONException e){

            }


                // Not guarded: a missing or non-integer "version" ends parsing here, leaving the
                // description, timestamp, submitter, address and image fields unset.
                this.version = object.getInt("version");

            try {
                // A missing description is caught locally and leaves the field null.
                if (object.getString("description") != null)
                    this.description = object.getString("description");
            }catch (JSONException e){

            }




                    // displayTimestamp and deviceTicketId are required: getString throws for a
                    // missing key before the null test runs.
                    if(object.getString("displayTimestamp") != null)
                        this.displayTimestamp = object.getString("displayTimestamp");
                    else
                        this.displayTimestamp = " ";



                    if(object.getString("deviceTicketId") != null)
                        this.deviceReportId = object.getString("deviceTicketId");
                    else
                        this.deviceReportId = " ";



                    // submittedBy with name, email and phone is required. position and
                    // userImageURL are optional, and userImageURL stays null when absent.
                    this.submitterName = object.getJSONObject("submittedBy").getString("name");
                    this.submitterEmail = object.getJSONObject("submittedBy").getString("email");
                    this.submitterPhone = object.getJSONObject("submittedBy").getString("phone");

                        this.submitterPosition = " ";
                    if(object.getJSONObject("submittedBy").has("position")&&  object.getJSONObject("submittedBy").getString("position") != null)
                        this.submitterPosition = object.getJSONObject("submittedBy").getString("position");


                if(object.getJSONObject("submittedBy").has("userImageURL"))
                    this.submitterImageURL = object.getJSONObject("submittedBy").getString("userImageURL");



                this.city = " ";
                    // The "city" key must exist. An empty city falls back to subLocality, so city
                    // "" with subLocality "Northside" gives "Northside"; if neither applies, city
                    // stays " ".
                    if(!object.getJSONObject("address").getString("city").isEmpty() )
                          this.city = object.getJSONObject("address").getString("city");
                    else if(object.getJSONObject("address").has("subLocality")&& object.getJSONObject("address").getString("subLocality") != null )
                            this.city = object.getJSONObject("address").getString("subLocality");


                // The else belongs to the inner if, so county is "" only for an empty value and
                // stays null when the key is absent; division below works the same way.
                if(object.getJSONObject("address").has("county"))
                        if(!object.getJSONObject("address").getString("county").isEmpty())
                            this.county = object.getJSONObject("address").getString("county");
                        else
                            this.county = "" ;



                    // state has no has() guard, so a missing key ends parsing.
                    if(!object.getJSONObject("address").getString("state").isEmpty() )
                        this.state = object.getJSONObject("address").getString("state");
                    else
                        this.state = "" ;






                if(object.getJSONObject("address").has("division"))
                    if(!object.getJSONObject("address").getString("division").isEmpty())
                        this.division = object.getJSONObject("address").getString("division");
                    else
                        this.division = "" ;


                this.userAddress = " ";

                if(object.getJSONObject("address").has("userAddress")&&  object.getJSONObject("address").getString("userAddress") != null)
                    this.userAddress = object.getJSONObject("address").getString("userAddress");




                // A missing resolvedAddress gives "", while a missing userAddress above gives " ".
                if(object.getJSONObject("address").has("resolvedAddress") )
                    this.resolvedAddress = object.getJSONObject("address").getString("resolvedAddress");
                else
                    this.resolvedAddress = "" ;





                // The first four images fill imageOne to imageFour, in order. Use imagesarray for
                // the full list.
                if(object.has("images") ){
                    this.imagesarray = object.getJSONArray("images");



                    // Each image object needs an "original" key. With two images, imageOne and
                    // imageTwo are set and imageThree and imageFour stay null.
                    if(object.getJSONArray("images").length() >= 1)
                        this.imageOne = object.getJSONArray("images").getJSONObject(0).getString("original");


                    if(object.getJSONArray("images").length() >= 2)
                        this.imageTwo = object.getJSONArray("images").getJSONObject(1).getString("original");

                    if(object.getJSONArray("images").length() >= 3)
                        this.imageThree = object.getJSONArray("images").getJSONObject(2).getString("original");


                    if(object.getJSONArray("images").length() >= 4)
                        this.imageFour = object.getJSONArray("images").getJSONObject(3).getString("original");

                }

            }
            catch (JSONException e) {
            // ticketNumber may be null in this log when the failure came before jobId was read.
            Log.d("dashbordcheck","eeee*********Tickets: ###########"+e.toString()+ticketNumber);
                e.printStackTrace();
            }

    }

    public JSONArray getImagesarray() {
        return imagesarray;
    }

    public void setImagesarray(JSONArray imagesarray) {
        this.imagesarray = imagesarray;
    }


    /**
     * Adds one Tickets for each element whose getJSONObject succeeds and skips elements that are
     * not objects. Tickets that returned early or stopped mid-parse are still added, so the list
     * can hold partly filled entries.
     */
    public static ArrayList<Tickets> fromJson(JSONArray jsonObjects) {

        ArrayList<Tickets> users = new ArrayList<Tickets>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {

                users.add(new Tickets(jsonObjects.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return users;
    }


}
