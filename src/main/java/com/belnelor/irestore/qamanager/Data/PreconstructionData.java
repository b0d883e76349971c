/*
 * Represents one question or answer item, filled either as a definition (name, display name, type,
 * applicability text) or as a recorded answer (comments, image URL, rating). Applicability is held
 * twice: as the string isApplicableValue and as a separate boolean. These two are never
 * synchronised, and both isApplicable() and getIsApplicableValue() return the string.
 */
package com.belnelor.irestore.qamanager.Data;

public class PreconstructionData {

    String typeData=null;
    /**
     * Boolean.parseBoolean(null) returns false, so both flags start false.
     */
    boolean isApplicable= Boolean.parseBoolean(null);
    boolean isTrue= Boolean.parseBoolean(null);
    String name, displayName,isApplicableValue,comments,imageUrl,questionId;
    /**
     * rating is a boxed Long and stays null unless the six-argument constructor receives a
     * non-empty rating.
     */
    Long rating;


    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId=questionId;
    }

    public PreconstructionData() {
    }

    public PreconstructionData(String name, String displayName,String typeData, String isApplicableValue) {
        this.name = name;
        this.displayName = displayName;
        this.typeData=typeData;
        this.isApplicableValue=isApplicableValue;
    }

    /**
     * The rating text is parsed as a double and then cast, which truncates toward zero: "4.7"
     * gives 4 and "-1.5" gives -1. An empty string leaves rating null. A null string throws a
     * NullPointerException from isEmpty, and non-numeric text throws a NumberFormatException.
     */
    public PreconstructionData(String comments, String displayName,String imageUrl, String isApplicableValue,String name, String rating) {
        this.comments = comments;
        this.displayName = displayName;
        this.imageUrl=imageUrl;
        this.isApplicableValue=isApplicableValue;
        this.name=name;
        if(!rating.isEmpty()){
            this.rating= (long) Double.parseDouble(rating);
        }


    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getType and setType read and write the typeData field.
     */
    public String getType() {
        return typeData;
    }

    public void setType(String typeData) {
        this.typeData = typeData;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String isApplicable() {
        return isApplicableValue;
    }

    public void setIsApplicableValue(String isApplicableValue) {
        this.isApplicableValue = isApplicableValue;
    }

    public String getComments() {
        return comments;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Long getRating() {
        return rating;
    }

    /**
     * Returns the boolean flag, not the string that isApplicable() returns.
     */
    public boolean getIsApplicable() {return isApplicable;}

    /**
     * The Boolean argument is unboxed, so passing null throws a NullPointerException.
     */
    public void setApplicable(Boolean isApplicable) {
        this.isApplicable = isApplicable;
    }

    public void setTrue(Boolean b) {
        this.isTrue = b;
    }

    public boolean getTrue() {return isTrue;}

    public String getIsApplicableValue(){
        return isApplicableValue;
    }

}
