/*
 * Holds the details of one contract job as plain values that are set and read through getters and
 * setters, with no parsing or checks of its own. Nothing is filled in at construction. Every
 * String and the map start null, and isSAT starts false, until a setter runs.
 */
package com.belnelor.irestore.qamanager.Data;

import java.util.HashMap;

public class ViewContractDetails {
    /**
     * Fields have package access, so other classes in this package can read or set them without
     * the accessors.
     */
    String jobName;

    public String getPerformedBy() {
        return performedBy;
    }

    public void setPerformedBy(String performedBy) {
        this.performedBy = performedBy;
    }

    String performedBy;


    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    String jobNumber;





    public HashMap<String, Object> getSubmittedBy() {
        return submittedBy;
    }

    /**
     * Stores the map it is given without copying it, so later changes the caller makes to that map
     * show through getSubmittedBy.
     */
    public void setSubmittedBy(HashMap<String, Object> submittedBy) {
        this.submittedBy = submittedBy;
    }

    HashMap<String, Object> submittedBy;
    String companyName;
    String contractorName;
    String contractorId;
    String dateCreated;
    String dateModified;
    String displayTimestamp;
    boolean isSAT;
    String url;
    String jobId;
    String type;

    public void setCompanyName(String companyName){

        this.companyName = companyName;
    }

    public String getCompanyName(){
        return companyName;

    }


    public void setContractorName(String contractorName){

        this.contractorName = contractorName;
    }

    public String getContractorName(){
        return contractorName;

    }


    public void setContractorId(String contractorId){

        this.contractorId = contractorId;
    }

    public String getContractorId(){
        return contractorId;

    }



    public String getDateCreated(){
        return dateCreated;

    }

    public void setDateCreated(String dateCreated){

        this.dateCreated = dateCreated;
    }




    public void setDateModified(String dateModified){

        this.dateModified = dateModified;
    }


    public String getDateModified(){
        return dateModified;

    }

    public void setDisplayTimestamp(String displayTimestamp){

        this.displayTimestamp = displayTimestamp;
    }

    public String getDisplayTimestamp(){
        return displayTimestamp;

    }


    /**
     * The setter is named setSAT and the getter getIsSAT, and both act on the isSAT field.
     */
    public void setSAT(boolean SAT){

        this.isSAT = SAT;
    }

    public boolean getIsSAT(){
        return isSAT;

    }



    public void setUrl(String url){

        this.url = url;
    }

    public String getUrl(){
        return url;

    }

    public void setJobId(String jobId){

        this.jobId = jobId;
    }

    public String getJobId(){
        return jobId;

    }

    public String getType(){
        return type;

    }

    public void setType(String type){
        this.type = type;
    }


}
