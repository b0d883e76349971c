/*
 * Each instance is one photo record whose fields are all set by a constructor and read back
 * through getters, with no setters to change them afterwards. getSubmittedBy and getName expose
 * the same field. toString gives only the image URL.
 */
package com.belnelor.irestore.qamanager.Data;

/**
 * A photo of a job, an inspection or a deficiency: "new" ones are local files not yet uploaded,
 * "old" ones are stored with presigned URLs. The colour ("red", "blue", "green") picks its map pin.
 */
public class Images {

    private String imageName, imageUrl, imagePresignedUrl, type;
    private boolean selected;
    private String comments, fullImageUrl, name, email, phone, position, source;
    private int userId;
    private String date;
    private double lattitude, longitude;
    private String color;

    /**
     * Leaves color null, so getColor returns null for images built here; use the longer
     * constructor when a pin colour is needed.
     */
    public Images(String imageName, String imageUrl, String imagePresignedUrl, String type, boolean selected, String comments, String fullImageUrl,
                  String name, String email, String phone, String position, String source, int userId, String date, double lattitude, double longitude) {
        this.imageName = imageName;
        this.imageUrl = imageUrl;
        this.imagePresignedUrl = imagePresignedUrl;
        this.type = type;
        this.selected = selected;
        this.comments = comments;
        this.fullImageUrl = fullImageUrl;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.position = position;
        this.source = source;
        this.userId = userId;
        this.date = date;
        this.lattitude = lattitude;
        this.longitude = longitude;
    }

    /**
     * Sets every shared field through the first constructor and then adds color, so the two
     * constructors differ only in color.
     */
    public Images(String imageName, String imageUrl, String imagePresignedUrl, String type, boolean selected, String comments, String fullImageUrl,
                  String name, String email, String phone, String position, String source, int userId, String date, double lattitude, double longitude, String color) {
        this(imageName, imageUrl, imagePresignedUrl, type, selected, comments, fullImageUrl, name, email, phone, position, source, userId, date, lattitude, longitude);
        this.color = color;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePresignedUrl() {
        return imagePresignedUrl;
    }

    public String getType() {
        return type;
    }

    public String getComments() {
        return comments;
    }

    public String getFullImageUrl() {
        return fullImageUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the same name field as getName, so the two getters always agree.
     */
    public String getSubmittedBy() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPosition() {
        return position;
    }

    public String getSource() {
        return source;
    }

    public int getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public double getLattitude() {
        return lattitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getColor() {
        return color;
    }

    /**
     * Any code that turns the object into text, such as String.valueOf or string concatenation,
     * gets the image URL rather than the name or any other field; a null imageUrl makes this
     * return null.
     */
    @Override
    public String toString() {
        return imageUrl;
    }
}
