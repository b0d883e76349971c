/*
 * Pairs one photo comment with an int position, both readable and changeable through getters and
 * setters.
 */
package com.belnelor.irestore.qamanager.Data;

public class CommetsPhoto {

   String imageComment;
   int position;

    public String getImageComment() {
        return imageComment;
    }

    public void setImageComment(String imageComment) {
        this.imageComment = imageComment;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * There is no no-argument constructor, so every instance starts with a caller-supplied comment
     * and position.
     */
    public CommetsPhoto(String comment , int pos) {
        this.imageComment = comment;
        this.position = pos;
    }
}
