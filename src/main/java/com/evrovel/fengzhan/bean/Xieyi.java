/*
 * Carries an id, a name and a content string between Android components by Parcel. The Parcel
 * constructor and writeToParcel handle the three fields in the same order, int first and then the
 * two strings, so a field added to one must be added to the other at the same position. A new
 * instance can only be built from a Parcel.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Xieyi implements Parcelable {

    int id;
    String agreementName;
    String agreementContent;

    /**
     * Must read id, then agreementName, then agreementContent, mirroring writeToParcel exactly.
     */
    protected Xieyi(Parcel in) {
        id = in.readInt();
        agreementName = in.readString();
        agreementContent = in.readString();
    }

    public static final Creator<Xieyi> CREATOR = new Creator<Xieyi>() {
        @Override
        public Xieyi createFromParcel(Parcel in) {
            return new Xieyi(in);
        }

        @Override
        public Xieyi[] newArray(int size) {
            return new Xieyi[size];
        }
    };

    public String getAgreementContent() {
        return agreementContent;
    }

    public void setAgreementContent(String agreementContent) {
        this.agreementContent = agreementContent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAgreementName() {
        return agreementName;
    }

    public void setAgreementName(String agreementName) {
        this.agreementName = agreementName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The id goes first because the constructor reads the int before either string.
        parcel.writeInt(id);
        parcel.writeString(agreementName);
        parcel.writeString(agreementContent);
    }
}
