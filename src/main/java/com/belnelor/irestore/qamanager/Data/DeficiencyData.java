/*
 * Holds display values for one deficiency, filled by positional constructors and read through
 * getters; it does no parsing or validation. The two full constructors take the same first
 * seventeen arguments in the same order. The longer one adds an int status, comments and job type
 * at the end. Coordinates are stored as boxed Doubles but come from double arguments, so those two
 * constructors always give them a value.
 */
package com.belnelor.irestore.qamanager.Data;

public class DeficiencyData {

    /**
     * status is a String from the constructor's fourth argument, while defStatus is a separate
     * int; nothing keeps the two in step.
     */
    String ticketNumber , description , status , submitedBy , submitterImageURL ;
    String city,date , jobName, crewLeader ,deficiencyType ,  workStop , contractor;
    String deficiencyLevel;
    Double latitude ,longitude ;
    /**
     * Public, so defId and jobNumber can also be written directly without the setter.
     */
    public String defId ,jobNumber;
    int defStatus;
    String defComments;
    String jobType;

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public int getDefStatus() {
        return defStatus;
    }

    public void setDefStatus(int defStatus) {
        this.defStatus = defStatus;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getDefComments() {
        return defComments;
    }

    public void setDefComments(String defComments) {
        this.defComments = defComments;
    }

    public DeficiencyData(String ticketNumber , String description , String date ,
                          String status , String submitedBy){

    }




    /**
     * Leaves defStatus at 0 and defComments and jobType null until their setters are called. The
     * argument order differs from the field order: city is third, status fourth and submitedBy
     * fifth. Since most arguments are Strings, a swap compiles and stores the wrong values.
     */
    public DeficiencyData(String submitterImageURL,String ticketNumber , String city , String status , String submitedBy , String date , String description , double latitude , double longitude
            , String jobName , String crewLeader , String contractor , String deficiencyLevel , String deficiencyType , String workStop,String defId,String jobNumber ){




        this.submitterImageURL = submitterImageURL ;
        this.ticketNumber = ticketNumber ;
        this.city = city ;
        this.status = status ;
        this.defId = defId ;
        this.submitedBy = submitedBy ;
        this.date = date ;
        this.description = description ;
        this.latitude = latitude ;
        this.longitude = longitude ;
        this.jobName = jobName ;
        this.crewLeader = crewLeader ;
        this.contractor = contractor ;
        this.deficiencyLevel =deficiencyLevel ;
        this.deficiencyType = deficiencyType ;

        this.workStop = workStop ;
        this.jobNumber = jobNumber ;

    }

    /**
     * Same first seventeen arguments as the constructor above, followed by the int status, the
     * comments and the job type.
     */
    public DeficiencyData(String submitterImageURL,String ticketNumber , String city , String status , String submitedBy , String date , String description , double latitude , double longitude
            , String jobName , String crewLeader , String contractor , String deficiencyLevel , String deficiencyType , String workStop,String defId,String jobNumber,int defstatus,String defComments,String jobType ){

        this.submitterImageURL = submitterImageURL ;
        this.ticketNumber = ticketNumber ;
        this.city = city ;
        this.status = status ;
        this.defId = defId ;
        this.submitedBy = submitedBy ;
        this.date = date ;
        this.description = description ;
        this.latitude = latitude ;
        this.longitude = longitude ;
        this.jobName = jobName ;
        this.crewLeader = crewLeader ;
        this.contractor = contractor ;
        this.deficiencyLevel =deficiencyLevel ;
        this.deficiencyType = deficiencyType ;

        this.workStop = workStop ;
        this.jobNumber = jobNumber ;
        // The lowercase parameter defstatus feeds the field defStatus; the two names differ only
        // in case.
        this.defStatus = defstatus;
        this.defComments = defComments;
        this.jobType = jobType;
    }

    public String getContractor() {
        return contractor;
    }



    public String getdefid(){return  defId;}
    public String getJobName() {
        return jobName;
    }

    /**
     * Returned boxed; with either full constructor the value is the double that was passed in.
     */
    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCrewLeader() {
        return crewLeader;
    }

    public String getDeficiencyType() {
        return deficiencyType;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getSubmitedBy() {
        return submitedBy;
    }

    public String getWorkStop() {
        return workStop;
    }

    public String getSubmitterImageURL() {
        return submitterImageURL;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getDeficiencyLevel() {return deficiencyLevel; }

    public String getDate(){return date;}

}
