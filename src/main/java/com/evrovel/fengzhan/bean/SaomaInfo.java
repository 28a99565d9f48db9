/*
 * Moves a payment order between Android components as a Parcelable: writeToParcel writes qrCode,
 * tradeNo and payType, and CREATOR rebuilds the object through the protected parcel constructor.
 * Only payType has a setter, so the code and the trade number stay as received.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * QR payment order: qrCode is the image URL, tradeNo is used to ask whether it was paid; payType
 * is set locally (2 WeChat, others QR).
 */
public class SaomaInfo implements Parcelable {
    public static final Creator<SaomaInfo> CREATOR = new Creator<SaomaInfo>() {
        @Override
        public SaomaInfo createFromParcel(Parcel source) {
            return new SaomaInfo(source);
        }

        @Override
        public SaomaInfo[] newArray(int size) {
            return new SaomaInfo[size];
        }
    };
    private String qrCode;
    private String tradeNo;
    private int payType;

    /**
     * Reads string, string, int in exactly the order writeToParcel writes them; changing one side
     * alone shifts every later field.
     */
    protected SaomaInfo(Parcel in) {
        this.qrCode = in.readString();
        this.tradeNo = in.readString();
        this.payType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qrCode);
        dest.writeString(this.tradeNo);
        dest.writeInt(this.payType);
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
