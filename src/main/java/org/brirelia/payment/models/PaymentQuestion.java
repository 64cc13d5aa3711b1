/*
 * Gson model of an event's buyer questions, split into standard and organiser lists with the same
 * shape. The device flag on each field tracks focus between form rebuilds.
 */
package org.brirelia.payment.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions a buyer answers for each ticket: the standard ones every event asks and the
 * organiser's own ones.
 */
public class PaymentQuestion {

    @SerializedName("static_field") @Expose(serialize = false)
    private List<StaticField> staticField = new ArrayList<StaticField>();

    @SerializedName("custom_field") @Expose(serialize = false)
    private List<CustomField> customField = new ArrayList<CustomField>();

    public List<StaticField> getStaticField() {
        return staticField;
    }

    public List<CustomField> getCustomField() {
        return customField;
    }

    /**
     * A standard question, such as the buyer's name or e-mail.
     */
    public static class StaticField {

        @SerializedName("id") @Expose(serialize = false)
        private String id;

        @SerializedName("question") @Expose(serialize = false)
        private String question;

        /**
         * Set on the device while the answer field has the focus.
         */
        private boolean isFocusable;

        public String getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }

        public void setIsFocusable(boolean isFocusable) {
            this.isFocusable = isFocusable;
        }
    }

    /**
     * A question the event's organiser added.
     */
    public static class CustomField {

        @SerializedName("id") @Expose(serialize = false)
        private String id;

        @SerializedName("question") @Expose(serialize = false)
        private String question;

        /**
         * Set on the device while the answer field has the focus.
         */
        private boolean isFocusable;

        public String getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }

        public boolean isFocusable() {
            return isFocusable;
        }

        public void setIsFocusable(boolean isFocusable) {
            this.isFocusable = isFocusable;
        }
    }
}
