/*
 * Holds one quality question's data as text: its name, display name, response, comment, image URLs
 * and image comments. Each setter stores its value as given and each getter returns it, with no
 * checks.
 */
package com.belnelor.irestore.qamanager.Data;

public class targetdeQualityquestiondata {
    String name;
    String response;
    String questionComment;
    /**
     * photoActive and commentActive are Strings, so any flag they carry is text that callers
     * compare themselves.
     */
    String photoActive;
    String commentActive;
    String  dispalyName;
    String  thumburl;
    String  imageUrl;
    String  imageComments;
    public String getImageComments() {
        return imageComments;
    }

    public void setImageComments(String imageComments) {
        this.imageComments = imageComments;
    }
    /**
     * Leaves every field null until its setter is called.
     */
    public targetdeQualityquestiondata() {

    }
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

    public void setResponse(String response){
        this.response = response;
    }

    public void setQuestionComment(String questionComment){
        this.questionComment=questionComment;
    }

    public void setPhotoActive(String photoActive){
        this.photoActive=photoActive;
    }


    public void setCommentActive(String commentActive){
        this.commentActive=commentActive;
    }

    public String getDispalyName() {
        return dispalyName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getResponse(){
        return response;
    }

    public String getQuestionComment(){
        return questionComment;
    }

    public String getPhotoActive(){
        return photoActive;
    }

    public String getCommentActive(){
        return commentActive;
    }


    public String getName() {
        return name;
    }

    public String getThumburl(){
        return thumburl;
    }
}
