/*
 * Holds the values for one dashboard entry: ticket, address, job, people, four image references
 * and footage. It also keeps the raw JSONObject those values came from in completeJSON. Values
 * enter only through the five constructors, each filling a different subset of fields, and through
 * the setters. Nothing here parses the JSON, so callers extract the values and pass them
 * positionally. Any field the chosen constructor doesn't take stays null, or 0 for
 * contOrganizationId, and getters return the stored references as they are.
 */
package com.belnelor.irestore.qamanager.Data;

import org.json.JSONObject;

public class DashboardDataObject {


    /**
     * ticketNumber, streetName, ticketStatus and completeJSON are the only values every one of the
     * five constructors sets.
     */
    private String ticketNumber ;
    private String streetName ;
    private String ticketStatus ;
    private String dateCreated ;
    /**
     * Keeps the whole source object so callers can read keys that have no field here.
     * getCompleteJSON hands back this same reference, so changes made through it are seen by
     * anyone holding it.
     */
    JSONObject completeJSON;
    private String updatedBy;
    private String date;
    private String description;
    /**
     * Boxed Doubles that stay null unless one of the three long constructors fills them, so
     * unboxing a null result of getLattude or getLongitude throws NullPointerException.
     */
    Double lattude , longitude ;
    /**
     * Public, so both can be written directly from anywhere; jobType also has a setter, and
     * jobName has only a getter.
     */
    public String jobName,jobType;
    String supervisor;
    String inspector;
    String contractor;
    String contOrganization;
    private String imageOne;
    private String imageTwo;
    private String imageThree;
    private String imageFour;
    private String userImageUrl;
    private String division;
    /**
     * A primitive, so it reads 0 rather than null when the constructor used didn't take it.
     */
    int contOrganizationId;
    String workOrder;
    /**
     * Filled only by the two longest constructors or by their setters, and null otherwise.
     */
    private String jobNumber,contractorLName,contractorEmail,contractorPhone;
    /**
     * Public strings set by the longest constructor or the setters; no numeric parsing or check
     * happens here.
     */
    public String estimatedFootage,totalFootage;
    /**
     * Set only by the constructor that takes problemTypeAt, or later through setProblemTypeAt.
     */
    private String problemTypeAt;
    public String getContractorLName() {
        return contractorLName;
    }

    public void setContractorLName(String contractorLName) {
        this.contractorLName = contractorLName;
    }

    public String getContractorEmail() {
        return contractorEmail;
    }

    public void setContractorEmail(String contractorEmail) {
        this.contractorEmail = contractorEmail;
    }

    public String getContractorPhone() {
        return contractorPhone;
    }

    public void setContractorPhone(String contractorPhone) {
        this.contractorPhone = contractorPhone;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }

    public String getUserImageUrl() {
        return userImageUrl;

    }
    /**
     * These two are ordinary fields even though they sit between a getter and a setter; only the
     * constructor taking problemTypeAt sets them.
     */
    private String addressStreet;
    private String state;

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }


    /**
     * Fills a short entry from a user image URL, problem type, street address, state, date and job
     * type, plus the four common values. updatedBy, dateCreated, description, coordinates, people
     * and images stay null.
     */
    public DashboardDataObject(JSONObject completeJSON,String userImageUrl, String ticketNumber , String streetName , String ticketStatus ,
                                String problemTypeAt ,String addressStreet ,
                                String state,String date ,  String jobType){

        this.userImageUrl = userImageUrl ;
        this.ticketNumber = ticketNumber;
        this.streetName = streetName ;
        this.ticketStatus = ticketStatus ;
        this.problemTypeAt = problemTypeAt ;
        this.addressStreet = addressStreet ;
        this.state = state ;
        this.date = date ;
        this.completeJSON = completeJSON ;
        this.jobType = jobType;

    }

    public String getProblemTypeAt() {
        return problemTypeAt;
    }

    public void setProblemTypeAt(String problemTypeAt) {
        this.problemTypeAt = problemTypeAt;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }



    /**
     * date and dateCreated are separate values from separate constructor arguments; getDate
     * returns the first and getDateCreatd returns the second.
     */
    public String getDate() {
        return date;
    }

    public String getDateCreatd(){return dateCreated;}

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateCreated(String dateCreatd) { this.dateCreated=dateCreatd; }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    /**
     * description has no setter, so it can only come from the three long constructors.
     */
    public String getdescription(){
        return description;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    /**
     * Fills only the four values every constructor shares; every other field stays null, or 0 for
     * contOrganizationId.
     */
    public DashboardDataObject(JSONObject completeJSON ,String ticketNumber , String streetName , String ticketStatus){

        this.ticketNumber = ticketNumber;
        this.streetName = streetName ;
        this.ticketStatus = ticketStatus ;
        this.completeJSON = completeJSON ;
    }

    /**
     * workOrder, the coordinates, supervisor, inspector, contractor and contOrganization have
     * getters but no setters. After construction they change only through direct field access from
     * the same package.
     */
    public String getWorkOrder() {
        return workOrder;
    }

    public Double getLattude() {
        return lattude;
    }

    public Double getLongitude() {
        return longitude;
    }
    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getEstimatedFootage() {
        return estimatedFootage;
    }

    public void setEstimatedFootage(String estimatedFootage) {
        this.estimatedFootage = estimatedFootage;
    }

    public String getTotalFootage() {
        return totalFootage;
    }

    public void setTotalFootage(String totalFootage) {
        this.totalFootage = totalFootage;
    }

    public String getJobName() {
        return jobName;
    }

    public String getSupervisor() {
        return supervisor;
    }

    public String getInspector() {
        return inspector;
    }

    public String getContractor() {
        return contractor;
    }

    public int getContOrganizationId() {
        return contOrganizationId;
    }

    public void setContOrganizationId(int contOrganizationId) {
        this.contOrganizationId = contOrganizationId;
    }

    public JSONObject getCompleteJSON() {
        return completeJSON;
    }

    public void setCompleteJSON(JSONObject completeJSON) {
        this.completeJSON = completeJSON;
    }

    public String getContOrganization() {
        return contOrganization;
    }




    /**
     * Adds the updater, both dates, description, work order, coordinates, job name, supervisor,
     * inspector, contractor, organization and four image references. Division, jobNumber, the
     * contractor contact fields, jobType, problemTypeAt, addressStreet and state are not set. Most
     * arguments are Strings taken by position, so swapping two of them, such as supervisor and
     * inspector, compiles and silently mixes the values.
     */
    public DashboardDataObject(JSONObject completeJSON, String ticketNumber, String streetName, String ticketStatus, String updatedBy, String date,String dateCreated , String description,String workOrder ,
                               double lattude , double longitude
            , String jobName , String supervisor , String inspector , String contractor , String contOrganization , String imageOne , String imageTwo , String imageThree , String imageFour){

        this.userImageUrl=userImageUrl;
        this.ticketNumber = ticketNumber;
        this.streetName = streetName ;
        this.ticketStatus = ticketStatus ;
        this.updatedBy = updatedBy ;
        this.date = date ;
        this.description = description;
        this.workOrder = workOrder;

        // Both coordinates arrive as primitive doubles and are autoboxed here, so this constructor
        // never leaves them null.
        this.lattude = lattude ;
        this.longitude = longitude ;
        this.jobName = jobName ;
        this.supervisor = supervisor ;
        this.inspector = inspector ;
        this.contractor = contractor ;
        this.contOrganization = contOrganization ;
        this.imageOne = imageOne ;
        this.imageTwo = imageTwo ;
        this.imageThree = imageThree ;
        this.imageFour = imageFour ;
        this.completeJSON = completeJSON ;
        this.dateCreated = dateCreated ;

    }

    /**
     * Sets everything the 20-argument form does, plus division, contOrganizationId, jobNumber, the
     * contractor last name, email and phone, and jobType; the footage fields stay null.
     */
    public DashboardDataObject(JSONObject completeJSON, String ticketNumber, String streetName, String ticketStatus, String updatedBy, String date,String dateCreated , String description,String workOrder ,
                               double lattude , Double longitude
            , String jobName , String supervisor , String inspector , String contractor , String contOrganization , String imageOne ,
                               String imageTwo , String imageThree , String imageFour , String division, int contOrganizationId, String jobNumber,
                               String contractorLName , String contractorEmail, String contractorPhone , String jobType){

        this.userImageUrl=userImageUrl;
        this.ticketNumber = ticketNumber;
        this.streetName = streetName ;
        this.ticketStatus = ticketStatus ;
        this.updatedBy = updatedBy ;
        this.date = date ;
        this.description = description;
        this.workOrder = workOrder;

        this.lattude = lattude ;
        // longitude is taken as a Double here, so a null argument is stored as null, while lattude
        // is a primitive and is always boxed to a value.
        this.longitude = longitude ;
        this.jobName = jobName ;
        this.supervisor = supervisor ;
        this.inspector = inspector ;
        this.contractor = contractor ;
        this.contOrganization = contOrganization ;
        this.imageOne = imageOne ;
        this.imageTwo = imageTwo ;
        this.imageThree = imageThree ;
        this.imageFour = imageFour ;
        this.completeJSON = completeJSON ;
        this.dateCreated = dateCreated ;
        this.division = division;
        this.contOrganizationId = contOrganizationId;
        this.jobNumber = jobNumber;

        this.contractorEmail = contractorEmail;
        this.contractorLName = contractorLName;
        this.contractorPhone = contractorPhone;
        this.jobType = jobType;

    }

    /**
     * Same as the 27-argument form with estimatedFootage and totalFootage appended as the last two
     * arguments.
     */
    public DashboardDataObject(JSONObject completeJSON, String ticketNumber, String streetName, String ticketStatus, String updatedBy, String date,String dateCreated , String description,String workOrder ,
                               double lattude , Double longitude
            , String jobName , String supervisor , String inspector , String contractor , String contOrganization , String imageOne ,
                               String imageTwo , String imageThree , String imageFour , String division, int contOrganizationId, String jobNumber,
                               String contractorLName , String contractorEmail, String contractorPhone , String jobType
    , String estimatedFootage, String totalFootage){

        this.userImageUrl=userImageUrl;
        this.ticketNumber = ticketNumber;
        this.streetName = streetName ;
        this.ticketStatus = ticketStatus ;
        this.updatedBy = updatedBy ;
        this.date = date ;
        this.description = description;
        this.workOrder = workOrder;

        this.lattude = lattude ;
        this.longitude = longitude ;
        this.jobName = jobName ;
        this.supervisor = supervisor ;
        this.inspector = inspector ;
        this.contractor = contractor ;
        this.contOrganization = contOrganization ;
        this.imageOne = imageOne ;
        this.imageTwo = imageTwo ;
        this.imageThree = imageThree ;
        this.imageFour = imageFour ;
        this.completeJSON = completeJSON ;
        this.dateCreated = dateCreated ;
        this.division = division;
        this.contOrganizationId = contOrganizationId;
        this.jobNumber = jobNumber;

        this.contractorEmail = contractorEmail;
        this.contractorLName = contractorLName;
        this.contractorPhone = contractorPhone;
        this.jobType = jobType;
        this.estimatedFootage = estimatedFootage;
        this.totalFootage = totalFootage;
    }



    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setTicketStatus(String ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    /**
     * The four image fields store whatever string the caller passes without any check, and stay
     * null when the constructor used takes no images.
     */
    public void setImageOne(String imageOne) {
        this.imageOne = imageOne;
    }

    public String getImageOne() {
        return imageOne;
    }

    public void setImageTwo(String imageTwo) {
        this.imageTwo = imageTwo;
    }

    public String getImageTwo() {
        return imageTwo;
    }

    public void setImageThree(String imageThree) {
        this.imageThree = imageThree;
    }

    public String getImageThree() {
        return imageThree;
    }

    public void setImageFour(String imageFour) {
        this.imageFour = imageFour;
    }

    public String getImageFour() {
        return imageFour;
    }
}
