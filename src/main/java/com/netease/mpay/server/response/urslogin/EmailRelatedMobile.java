/*
 * Holds an email address and its related mobile number, and lets Android pass the pair between
 * components as a Parcelable.
 */
package com.netease.mpay.server.response.urslogin;

import android.os.Parcel;
import android.os.Parcelable;

public class EmailRelatedMobile implements Parcelable {

    public String email;
    public String mobile;

    public EmailRelatedMobile(String email, String mobile) {
        this.email = email;
        this.mobile = mobile;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, email then mobile;
        // changing only one side would swap the two values.
        dest.writeString(this.email);
        dest.writeString(this.mobile);
    }

    public EmailRelatedMobile(Parcel in) {
        this.email = in.readString();
        this.mobile = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android's Parcel machinery looks up this static CREATOR to rebuild instances. newArray only
     * allocates, leaving null slots.
     */
    public static final Creator<EmailRelatedMobile> CREATOR = new Creator<EmailRelatedMobile>() {
        @Override
        public EmailRelatedMobile createFromParcel(Parcel in) {
            return new EmailRelatedMobile(in);
        }

        @Override
        public EmailRelatedMobile[] newArray(int size) {
            return new EmailRelatedMobile[size];
        }
    };

}
