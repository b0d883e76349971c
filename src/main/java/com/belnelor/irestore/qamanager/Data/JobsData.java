/*
 * Mutable holder for one job's descriptive fields, all stored as strings. Values are filled
 * through setters and read back through getters with no validation or conversion. There is no
 * declared constructor, so every field starts null, and any getter whose setter was never called
 * returns null.
 */
package com.belnelor.irestore.qamanager.Data;

public class JobsData {
    /**
     * These fields are package-private, so classes in the same package can read or assign them
     * without using the setters.
     */
    String jobId, workOrder,supervisor,inspector, name,jobName, subLocality, position, contractor, description, dateCreated,
     dateModified, displayTimestamp, deviceTicketId,jobStatus;

    /**
     * name and jobName are separate fields; setting one does not change the other.
     */
    public void setName(String name) {

        this.name = name;

    }

    public void setContractor(String contractor) {
        this.contractor = contractor;
    }
    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
    public void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }



    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * deviceTicketId has both a setter and a getter, the same as the other fields.
     */
    public void setDeviceTicketId(String deviceTicketId){this.deviceTicketId= deviceTicketId;}
    public void setDisplayTimestamp(String displayTimestamp) {
        this.displayTimestamp = displayTimestamp;
    }


    public void setInspector(String inspector) {
        this.inspector = inspector;
    }

    /**
     * jobId is the field other code most likely uses to identify the job, but nothing here checks
     * that it is unique or non-null.
     */
    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }
    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }
    public void setPosition(String position) {
        this.position = position;
    }
    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }
    public void setSupervisor(String supervisor) {
        this.supervisor = supervisor;
    }

    public void setWorkOrder(String workOrder){
        this.workOrder=workOrder;
    }


    /**
     * Each getter returns exactly what its setter stored, including null or an empty string.
     */
    public String getJobName() {
        return jobName;
    }
    public String getSubLocality() {
        return subLocality;
    }
    public String getJobId() {
        return jobId;
    }
    public String getDateCreated() {
        return dateCreated;
    }

    public String getContractor(){
        return contractor;
    }
    public String getDateModified() {
        return dateModified;
    }
    public String getInspector() {
        return inspector;
    }
    public String getWorkOrder() {
        return workOrder;
    }
    public String getSupervisor() {
        return supervisor;
    }
    public String getPosition() {
        return position;
    }
    public String getName(){
        return name;
    }
    public String getDisplayTimestamp() {
        return displayTimestamp;
    }
    public String getDeviceTicketId(){
        return deviceTicketId;
    }
    public String getDescription() {
        return description;
    }
    /**
     * Returns null until setJobStatus has been called.
     */
    public String getJobStatus(){return jobStatus;}
}
