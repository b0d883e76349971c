/*
 * Holds one answered quality question: display name, internal name, response, two image URLs, a
 * display-order position and optional image comments. The two full constructors differ only in
 * whether imageComments is set, and no constructor sets questionId. The no-argument constructor
 * relies entirely on the setters.
 */
package com.belnelor.irestore.qamanager.Data;

public class ReadSubmitInspectQualityData {

     /**
      * These fields are package-private, so classes in the same package can access them directly.
      */
     String questionId, displayName,name,response,orginal_url,url;
     int displayOrder;
     String imageComments;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getImageComments() {
        return imageComments;
    }

    public void setImageComments(String imageComments) {
        this.imageComments = imageComments;
    }

    /**
     * The parameters arrive as url and then orginal_url. Both are Strings, so passing them in the
     * wrong order swaps them silently. imageComments and questionId stay null.
     */
    public ReadSubmitInspectQualityData(String displayName, String name, String response, String url,String orginal_url, int displayOrder) {
        this.displayName=displayName;
        this.name=name;
        this.response =response;
        this.orginal_url=orginal_url;
        this.url=url;
        this.displayOrder=displayOrder;
    }
    /**
     * Same as the six-argument form, but also stores Image_Comments.
     */
    public ReadSubmitInspectQualityData(String displayName, String name, String response, String url,String orginal_url, int displayOrder, String Image_Comments) {
        this.displayName=displayName;
        this.name=name;
        this.response =response;
        this.orginal_url=orginal_url;
        this.url=url;
        this.displayOrder=displayOrder;
        this.imageComments=Image_Comments;
    }

    /**
     * All string fields start null and displayOrder starts at 0.
     */
    public ReadSubmitInspectQualityData() {


    }



    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public String getDisplayName() {
        return displayName;
    }
    /**
     * getDisplayorder and setDisplayorder access displayOrder, and getReponse and setReponse
     * access response.
     */
    public void setDisplayorder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
    public int getDisplayorder() {
        return displayOrder;
    }
    public void setReponse(String response) {
        this.response = response;
    }
    public String getReponse() {
        return response;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String getUrl() {
        return url;
    }
    /**
     * setOrginal_urlUrl and getOrginal_urltUrl both access orginal_url. setUrl and getUrl access
     * the separate url field.
     */
    public void setOrginal_urlUrl(String orginal_url) {
        this.orginal_url = orginal_url;
    }
    public String getOrginal_urltUrl() {
        return orginal_url;
    }
}
