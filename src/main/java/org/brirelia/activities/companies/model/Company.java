/*
 * Gson reads the picture URL from the "image" key; where Expose annotations are honoured, the
 * field is only read and never written out.
 */
package org.brirelia.activities.companies.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A company shown as a page of the companies slider; the page shows its picture.
 */
public class Company {

    /**
     * URL of the company's picture, may be empty.
     */
    @Expose(serialize = false)
    @SerializedName("image")
    private String image;

    /**
     * Null when the JSON had no image key.
     */
    public String getImage() {
        return image;
    }
}
