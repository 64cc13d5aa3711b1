/*
 * Carries a phone number string, given at construction and replaceable through the setter; nothing
 * checks its format.
 */
package org.brirelia.taxi.pojo;

public class PhoneCallEvent {

    private String mPhoneNumber;

    public PhoneCallEvent(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }
}
