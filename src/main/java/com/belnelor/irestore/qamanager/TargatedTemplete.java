/*
 * Holds one targeted inspection template: its name, expiry date, two ids, linked MIT name,
 * inspection count, and the compliance and quality question strings. The two-argument constructor
 * sets only the name and date and leaves the rest null, and those two fields are all
 * TargatedInspectionAdapter reads. The eight-argument constructor sets every field.
 */
package com.belnelor.irestore.qamanager;

public class TargatedTemplete {

    /**
     * mit_id and MIT_id are separate fields. The full constructor stores its first argument (id)
     * in mit_id and its third (mit_id) in MIT_id, so getMit_id returns the template's own id.
     */
    String mit_id;
    String displayName;
    String MIT_id;
    /**
     * Boxed Integer, so it stays null after the two-argument constructor and unboxing it then
     * would throw.
     */
    Integer inspectionConducted;
    String complianceQuestions;
    String qualityQuestions;
    String date;
    String MIT_name;

    public String getMit_id() {
        return mit_id;
    }

    public void setMit_id(String mit_id) {
        this.mit_id = mit_id;
    }

    public String getMIT_id() {
        return MIT_id;
    }

    public void setMIT_id(String MIT_id) {
        this.MIT_id = MIT_id;
    }

    public String getMIT_name() {
        return MIT_name;
    }

    public void setMIT_name(String MIT_name) {
        this.MIT_name = MIT_name;
    }

    public Integer getInspectionConducted() {
        return inspectionConducted;
    }

    public void setInspectionConducted(Integer InspectionConducted) {
        this.inspectionConducted = InspectionConducted;
    }

    public String getComplianceQuestions() {
        return complianceQuestions;
    }

    public void setComplianceQuestions(String questions) {
        this.complianceQuestions = questions;
    }

    public String getQualityQuestions() {
        return qualityQuestions;
    }

    public void setQualityQuestions(String questions) {
        this.qualityQuestions = questions;
    }

    public TargatedTemplete(String displayName, String date )
    {
        this.displayName = displayName;
        this.date=date;
    }


    public TargatedTemplete( String id, String temp_name, String mit_id, Integer inspection_conducted, String complianceQuestions, String qualityQuestions,String expieres_on, String mit_name )
    {
        this.mit_id = id;
        this.displayName = temp_name;
        this.MIT_id=mit_id;
        this.inspectionConducted = inspection_conducted;
        this.complianceQuestions=complianceQuestions;
        this.qualityQuestions=qualityQuestions;
        this.date = expieres_on;
        this.MIT_name = mit_name;
    }



    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
