/*
 * Parcelable bundle of phone data: a list of phone strings, four single strings, an int source
 * code and two flags. It can be built empty with the public constructor and filled by setters, or
 * restored from a Parcel through CREATOR. The read order in the Parcel constructor mirrors
 * writeToParcel field for field.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PhoneResponse implements Parcelable {

    private int orderSource;

    private List<String> userPhone;

    private String expressPhone;

    private String ocrPhone;

    private String virtualNumber;

    private String endOfMobileNumber;

    boolean isSecretWayBill;
    boolean fromOCR;

    /**
     * Order is int, string list, four strings, then two flag bytes; each flag byte is 1 for true
     * and 0 for false, and any nonzero byte reads as true.
     */
    protected PhoneResponse(Parcel in) {
        orderSource = in.readInt();
        // Pairs with writeStringList; a list written as null comes back as null, not as an empty
        // list.
        userPhone = in.createStringArrayList();
        expressPhone = in.readString();
        ocrPhone = in.readString();
        virtualNumber = in.readString();
        endOfMobileNumber = in.readString();
        isSecretWayBill = in.readByte() != 0;
        fromOCR = in.readByte() != 0;
    }

    public static final Creator<PhoneResponse> CREATOR = new Creator<PhoneResponse>() {
        @Override
        public PhoneResponse createFromParcel(Parcel in) {
            return new PhoneResponse(in);
        }

        @Override
        public PhoneResponse[] newArray(int size) {
            return new PhoneResponse[size];
        }
    };

    public boolean isFromOCR() {
        return fromOCR;
    }

    public void setFromOCR(boolean fromOCR) {
        this.fromOCR = fromOCR;
    }

    public List<String> getUserPhone(){
        return userPhone;
    }

    public void setUserPhone(List<String> userPhone){
        this.userPhone = userPhone;
    }

    public String getVirtualNumber() {
        return virtualNumber;
    }

    public void setVirtualNumber(String virtualNumber) {
        this.virtualNumber = virtualNumber;
    }

    public String getEndOfMobileNumber() {
        return endOfMobileNumber;
    }

    public void setEndOfMobileNumber(String endOfMobileNumber) {
        this.endOfMobileNumber = endOfMobileNumber;
    }

    public boolean isSecretWayBill() {
        return isSecretWayBill;
    }

    /**
     * Writes the isSecretWayBill field; the boolean is exposed as isSecretWayBill() and
     * setSecretWayBill rather than under its field name.
     */
    public void setSecretWayBill(boolean secretWayBill) {
        isSecretWayBill = secretWayBill;
    }

    public PhoneResponse() {
        super();
    }

    public int getOrderSource() {
        return orderSource;
    }

    public String getOcrPhone() {
        return ocrPhone;
    }

    public void setOcrPhone(String ocrPhone) {
        this.ocrPhone = ocrPhone;
    }

    public void setOrderSource(int orderSource) {
        this.orderSource = orderSource;
    }

    /**
     * Reads the same userPhone field as getUserPhone, and setUserPone likewise writes it, so
     * either pair may be used.
     */
    public List<String> getUserPone() {
        return userPhone;
    }

    public String getExpressPhone() {
        return expressPhone;
    }

    public void setExpressPhone(String expressPhone) {
        this.expressPhone = expressPhone;
    }

    public void setUserPone(List<String> userPone) {
        this.userPhone = userPone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(orderSource);
        dest.writeStringList(userPhone);
        dest.writeString(expressPhone);
        dest.writeString(ocrPhone);
        dest.writeString(virtualNumber);
        dest.writeString(endOfMobileNumber);
        // Each boolean goes out as one byte, matching the readByte() != 0 checks in the
        // constructor.
        dest.writeByte((byte) (isSecretWayBill ? 1 : 0));
        dest.writeByte((byte) (fromOCR ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
