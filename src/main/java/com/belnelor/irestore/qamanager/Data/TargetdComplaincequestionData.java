/*
 * Holds one targeted compliance question as plain strings: names, image and thumbnail URLs,
 * response, comments, and the photo and comment activity flags. There is no declared constructor,
 * so every field is null until its setter is called. Getters return whatever was stored, without
 * conversion.
 */
package com.belnelor.irestore.qamanager.Data;

public class TargetdComplaincequestionData {

    /**
     * photoActive and commentActive are kept as text rather than booleans, so callers must compare
     * the strings themselves.
     */
    String  dispalyName, thumburl, name,imageUrl,response,questionComment,photoActive,commentActive,imageComments;

    public String getImageComments() {
        return imageComments;
    }

    public void setImageComments(String imageComments) {
        this.imageComments = imageComments;
    }

    /**
     * The dispalyName spelling is used consistently in the field, setter and getter.
     */
    public void setDispalyName(String dispalyName) {
        this.dispalyName = dispalyName;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setQuestionComment(String questionComment) {
        this.questionComment = questionComment;
    }

    public void setPhotoActive(String photoActive) {
        this.photoActive = photoActive;
    }

    public void setCommentActive(String commentActive) {
        this.commentActive = commentActive;
    }

    public String getDispalyName() {
        return dispalyName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getResponse() {
        return response;
    }

    public String getQuestionComment() {
        return questionComment;
    }

    public String getPhotoActive() {
        return photoActive;
    }

    public String getCommentActive() {
        return commentActive;
    }
    public String getName() {
        return name;
    }

    /**
     * Returns only thumburl, which is set independently of imageUrl.
     */
    public String getThumburl() {
        return thumburl;
    }
}
