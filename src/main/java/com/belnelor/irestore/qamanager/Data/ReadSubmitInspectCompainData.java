/*
 * Mutable holder for one answered question: its label, response, order and image links. The
 * no-argument constructor leaves every field null or zero so setters can fill it; the other two
 * constructors fill it directly.
 */
package com.belnelor.irestore.qamanager.Data;

/**
 * One question of a submitted compliance inspection. For targeted inspections name holds the
 * question's id, so getQuestionId returns it too.
 */
public class ReadSubmitInspectCompainData {

    /**
     * These fields are package-private, so code in the same package can read or write them without
     * the getters and setters.
     */
    String displayName, response, name, url, orginal_url;
    int displayOrder;
    String imageComments;

    public ReadSubmitInspectCompainData() {

    }

    public ReadSubmitInspectCompainData(String displayName, String response, String name, int displayOrder, String url, String orginal_url) {
        this.displayName = displayName;
        this.response = response;
        this.name = name;
        this.displayOrder = displayOrder;
        this.url = url;
        this.orginal_url = orginal_url;
    }

    /**
     * Fills the first six fields through the six-argument constructor, which leaves imageComments
     * null, and then sets imageComments.
     */
    public ReadSubmitInspectCompainData(String displayName, String response, String name, int displayOrder, String url, String orginal_url, String imageComments) {
        this(displayName, response, name, displayOrder, url, orginal_url);
        this.imageComments = imageComments;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    /**
     * getReponse and setReponse work on the same response field as getResponse and setResponse, so
     * a value written through either pair is read back through the other.
     */
    public String getReponse() {
        return response;
    }

    public void setReponse(String response) {
        this.response = response;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuestionId() {
        return name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOrginal_url() {
        return orginal_url;
    }

    public void setOrginal_url(String orginal_url) {
        this.orginal_url = orginal_url;
    }

    public String getImageComments() {
        return imageComments;
    }

    public void setImageComments(String imageComments) {
        this.imageComments = imageComments;
    }
}
