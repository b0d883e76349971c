package com.belnelor.irestore.qamanager.cutomCamera;

/**
 * One captured photo in the camera preview list: the local path of the image file and the
 * comment typed for it.
 */
public class Camera {
    /**
     * Set only by the constructor; imageUrl is a file path, not a web address.
     */
    String imageUrl;
    String comments;

    public Camera(String imageUrl, String comments) {
        this.imageUrl = imageUrl;
        this.comments = comments;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getComments() {
        return comments;
    }
}
