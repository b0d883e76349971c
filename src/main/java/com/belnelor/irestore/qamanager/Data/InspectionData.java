/*
 * Holds a summary of one inspection, built either from location, type and footage details or from
 * just job, patch type and creation date. Instances are ordered by comparing the dateCreated
 * strings character by character. Sorting therefore needs dateCreated to be set, and only the
 * three-argument constructor sets it.
 */
package com.belnelor.irestore.qamanager.Data;

import java.util.Comparator;

public class InspectionData implements Comparable<InspectionData>{
    /**
     * These fields are package-private, so other classes in the same package can read them
     * directly.
     */
    String jobId, inspectionType, totalFAS, name, displayTimestamp,patchType,dateCreated, inspectionId,phoneNumber;
    Double latitude, longitude;
    public String getTotalFAS() {
        return totalFAS;
    }
    public void setTotalFAS(String totalFAS) {
        this.totalFAS = totalFAS;
    }
    public String getPatchType() {
        return patchType;
    }
    public void setPatchType(String patchType) {
        this.patchType = patchType;
    }
    /**
     * This constructor leaves patchType, dateCreated and phoneNumber null. The latitude and
     * longitude values are boxed into the Double fields.
     */
    public InspectionData(String jobId, String name, String displayTimestamp,String inspectionId,double latitude,double longitude,String inspectionType,String totalFAS)
    {
        this.jobId=jobId;
        this.name=name;
        this.displayTimestamp=displayTimestamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.inspectionId=inspectionId;
        this.inspectionType=inspectionType;
        this.totalFAS=totalFAS;

    }

    /**
     * This constructor leaves name, timestamps, location, type and footage null.
     */
    public InspectionData(String jobId, String patchType, String dateCreated) {

        this.jobId= jobId;
        this.patchType=patchType;
        this.dateCreated=dateCreated;
    }

    public String getInspectionId() {
        return inspectionId;
    }
    public String getName() {
        return name;
    }
    public String getJobId() {
        return jobId;
    }
    public String getDateCreated() {
        return dateCreated;
    }
    public String getDisplayTimestamp() {
        return displayTimestamp;
    }

    public String getInspectionType() {
        return inspectionType;
    }

    @Override
    public int compareTo(InspectionData o) {
        // The ternary returns last unchanged, so the result is plain String ordering of
        // dateCreated.
        int last = this.getDateCreated().compareTo(o.getDateCreated());
        return last == 0 ? 0 : last;
    }
    /**
     * This comparator gives the same ordering as compareTo, for use where a Comparator object is
     * required.
     */
    public static Comparator<InspectionData> COMPARE_BY_DATE = new Comparator<InspectionData>() {
        @Override
        public int compare(InspectionData lhs, InspectionData rhs) {
            return lhs.dateCreated.compareTo(rhs.dateCreated);
        }
    };
}
