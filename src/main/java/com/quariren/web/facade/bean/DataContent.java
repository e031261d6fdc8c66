/*
 * Carries a photo string and a suffix string as a mutable bean, with a no-arg constructor and a
 * constructor that sets both fields.
 */
package com.quariren.web.facade.bean;

public class DataContent {

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    private String photo;

    private String suffix;

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public DataContent() {
    }

    public DataContent(String photo, String suffix) {
        this.photo = photo;
        this.suffix = suffix;
    }

    @Override
    public String toString() {
        // Only photo is printed, so suffix never appears in this text.
        return "DataContent{" + "photo='" + photo + '\'' + '}';
    }
}
