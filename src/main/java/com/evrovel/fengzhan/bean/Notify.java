/*
 * Represents one notification record and moves it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor share a fixed order: twelve strings, then four ints,
 * then the selection flag as a single byte. The isSelected flag is written into the Parcel with
 * the record fields, so a selection survives the trip. Equality is not overridden, so two
 * instances with the same noticeId are still different objects.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Notify implements Parcelable {
    /**
     * Android calls this to rebuild Notify objects; it hands the Parcel to the protected
     * constructor.
     */
    public static final Creator<Notify> CREATOR = new Creator<Notify>() {
        @Override
        public Notify createFromParcel(Parcel source) {
            return new Notify(source);
        }

        @Override
        public Notify[] newArray(int size) {
            return new Notify[size];
        }
    };
    /**
     * Package-private fields, so classes in this package can read and write them without the
     * accessors.
     */
    String noticeId;
    String storeId;
    String phoneNumber;
    String noticeMsg;
    String wayBill;
    String scanTime;
    String createTime;
    String updateTime;
    String pickCode;
    String remarks;
    String expressId;
    String stockId;
    int noticeStatus;
    int noticeType;
    int noticeChannel;
    int messageNum;
    /**
     * The only private field; it is reached through isSelected and setSelected and stored in the
     * Parcel as 1 for true and 0 for false.
     */
    private boolean isSelected;

    /**
     * The only public constructor; all other fields start as null, 0 or false until set.
     */
    public Notify(String noticeId) {
        this.noticeId = noticeId;
    }

    /**
     * Reads in the exact order writeToParcel writes. The ints come after all the strings, so
     * inserting a read among them or swapping any pair shifts every later value.
     */
    protected Notify(Parcel in) {
        this.noticeId = in.readString();
        this.storeId = in.readString();
        this.phoneNumber = in.readString();
        this.noticeMsg = in.readString();
        this.wayBill = in.readString();
        this.scanTime = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.pickCode = in.readString();
        this.remarks = in.readString();
        this.expressId = in.readString();
        this.stockId = in.readString();
        this.noticeStatus = in.readInt();
        this.noticeType = in.readInt();
        this.noticeChannel = in.readInt();
        this.messageNum = in.readInt();
        // Any non-zero byte counts as true; the writer only ever writes 0 or 1.
        this.isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.noticeId);
        dest.writeString(this.storeId);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.noticeMsg);
        dest.writeString(this.wayBill);
        dest.writeString(this.scanTime);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.pickCode);
        dest.writeString(this.remarks);
        dest.writeString(this.expressId);
        dest.writeString(this.stockId);
        dest.writeInt(this.noticeStatus);
        dest.writeInt(this.noticeType);
        dest.writeInt(this.noticeChannel);
        dest.writeInt(this.messageNum);
        // There is no boolean write in this sequence, so the flag is packed into one byte: true
        // becomes 1 and false becomes 0.
        dest.writeByte((byte) (this.isSelected ? 1 : 0));
    }

    public String getStockId() {
        return stockId;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public int getNoticeChannel() {
        return noticeChannel;
    }

    public void setNoticeChannel(int noticeChannel) {
        this.noticeChannel = noticeChannel;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getPickCode() {
        return pickCode;
    }

    public void setPickCode(String pickCode) {
        this.pickCode = pickCode;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNoticeMsg() {
        return noticeMsg;
    }

    public void setNoticeMsg(String noticeMsg) {
        this.noticeMsg = noticeMsg;
    }

    public String getWayBill() {
        return wayBill;
    }

    public void setWayBill(String wayBill) {
        this.wayBill = wayBill;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getNoticeStatus() {
        return noticeStatus;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    /**
     * Accepts any int with no range check, and the value is parcelled as is.
     */
    public void setNoticeStatus(int noticeStatus) {
        this.noticeStatus = noticeStatus;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes the flag in place; it is then parcelled along with the record data.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
