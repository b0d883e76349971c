package com.belnelor.irestore.qamanager.Data;

import java.io.File;

/**
 * A photo attached to the question at the given position of a targeted inspection.
 */
public class commentImages {

    /**
     * The File is held as given; nothing here checks that it exists.
     */
    private File image;
    private int position;

    public commentImages(File image, int position) {
        this.image = image;
        this.position = position;
    }

    public File getImage() {
        return image;
    }
}
