package com.belnelor.irestore.qamanager.Data;

/**
 * One cell of the image grids: the image's local path or URL, and its name.
 */
public class GridItem {

    /**
     * Null until setImage is called; nothing here checks whether the string is a path or a URL.
     */
    private String image;
    private String imageName;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
