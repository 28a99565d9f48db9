/*
 * Holds one parcel record as a mutable bean that moves between Android components by Parcel and
 * updates bound views through data binding. A Parcel constructor and writeToParcel read and write
 * the same fields in one fixed order, so both must change together. The carrier name and type
 * fields feed each other through their setters and getters. The shelf and pick codes are
 * upper-cased in place when read. Equality and hashing use only the waybill code and expressId.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import java.util.List;
import java.util.Objects;

public class Stock extends BaseObservable implements Parcelable {

    private String stockId;
    private String storeId;
    private String waybillCode;
    private String expressType;
    private String userPhone;
    private String shelfCode;
    private String pickCode;
    private String pickTime;
    private String expressId;
    private String expressName;
    private String expressIcon;
    private String updateTime;
    private String noticeTime;
    private String createTime;
    private String errorMsg;
    private String scanTime;
    private String inSyncMsg;
    private String outSyncMsg;
    private int waybillStatus; //0未发送状态 1发送失败 2发送成功
    private int status; //0在库状态 1出库状态 2丢件 3拒收 4超时
    private int blockType; //分割类型 0当日 1申通
    private int messageSendStatus;
    private int inSyncStatus;
    private int outSyncStatus;
    private int printStatus;
    /**
     * Selection flag stored with the record; it is parceled like the data fields, so it survives
     * being passed between components.
     */
    private boolean isSelected;
    private boolean uploaded;
    private boolean showNotify;

    /**
     * Parceled as a typed list of NotifyInfo; a null list is written as null and read back as null
     * by the Parcel typed-list calls.
     */
    private List<NotifyInfo> historyList;

    public List<NotifyInfo> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<NotifyInfo> historyList) {
        this.historyList = historyList;
    }

    public String getInSyncMsg() {
        return inSyncMsg;
    }

    public void setInSyncMsg(String inSyncMsg) {
        this.inSyncMsg = inSyncMsg;
    }

    public String getOutSyncMsg() {
        return outSyncMsg;
    }

    public void setOutSyncMsg(String outSyncMsg) {
        this.outSyncMsg = outSyncMsg;
    }

    public int getInSyncStatus() {
        return inSyncStatus;
    }

    public void setInSyncStatus(int inSyncStatus) {
        this.inSyncStatus = inSyncStatus;
    }

    public int getOutSyncStatus() {
        return outSyncStatus;
    }

    public void setOutSyncStatus(int outSyncStatus) {
        this.outSyncStatus = outSyncStatus;
    }

    @Bindable
    public int getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(int printStatus) {
        this.printStatus = printStatus;
        // Only this setter and setErrorMsg call notifyPropertyChanged, so views bound to any other
        // property do not refresh when those setters run.
        notifyPropertyChanged(8);
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public int getMessageSendStatus() {
        return messageSendStatus;
    }

    public void setMessageSendStatus(int messageSendStatus) {
        this.messageSendStatus = messageSendStatus;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getCreateTime() {
        return createTime;
    }

    @Bindable
    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        // The literal id passed here must match the id the binding layer uses for errorMsg, or
        // bound views will not refresh.
        notifyPropertyChanged(2);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering, adding or removing
     * a field on one side only shifts every later read onto the wrong data.
     */
    protected Stock(Parcel in) {
        stockId = in.readString();
        storeId = in.readString();
        waybillCode = in.readString();
        expressType = in.readString();
        userPhone = in.readString();
        shelfCode = in.readString();
        pickCode = in.readString();
        pickTime = in.readString();
        expressId = in.readString();
        expressName = in.readString();
        expressIcon = in.readString();
        updateTime = in.readString();
        noticeTime = in.readString();
        createTime = in.readString();
        errorMsg = in.readString();
        scanTime = in.readString();
        inSyncMsg = in.readString();
        outSyncMsg = in.readString();
        waybillStatus = in.readInt();
        status = in.readInt();
        blockType = in.readInt();
        messageSendStatus = in.readInt();
        inSyncStatus = in.readInt();
        outSyncStatus = in.readInt();
        printStatus = in.readInt();
        // Booleans travel as single bytes, where writeToParcel writes 1 for true and 0 for false,
        // so any non-zero byte reads as true.
        isSelected = in.readByte() != 0;
        uploaded = in.readByte() != 0;
        showNotify = in.readByte() != 0;
        this.historyList = in.createTypedArrayList(NotifyInfo.CREATOR);
    }

    public int getBlockType() {
        return blockType;
    }

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getExpressName() {
        // Falls back to expressType when no name is set: after setExpressType("AB") the name is
        // already "AB", but if only the type field holds "AB" (for example after unparceling with
        // a null name) this returns "AB"; a one-character type still yields null.
        if (expressName == null && expressType != null && expressType.length() >= 2) {
            return expressType;
        }
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
        // Keeps both fields the same, so a later getExpressType returns this name rather than any
        // earlier type code.
        this.expressType = expressName;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public String getExpressId() {
        return expressId;
    }

    public String getStockId() {
        return stockId;
    }

    public void setStockId(String stockId) {
        this.stockId = stockId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getWaybillCode() {
        return waybillCode;
    }

    public void setWaybillCode(String waybillCode) {
        this.waybillCode = waybillCode;
    }

    public String getExpressType() {
        // This getter has a side effect: a set name overwrites expressType, so it returns the name;
        // without a name it returns the type that setExpressType stored.
        if (expressName != null) expressType = expressName;
        return expressType;
    }

    public void setExpressType(String expressType) {
        this.expressType = expressType;
        // Throws NullPointerException on null input. Only values of two or more characters are
        // copied into expressName, so a short code stays a type only until a name is set.
        if (expressType.length() >= 2) {
            this.expressName = expressType;
        }
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getShelfCode() {
        // Upper-cases and stores the value on every read, so "a1" becomes "A1" in the field
        // itself; until a getter runs, the field and the parceled value keep their original case.
        if (shelfCode != null) {
            shelfCode = shelfCode.toUpperCase();
        }
        return shelfCode;
    }

    public void setShelfCode(String shelfCode) {
        this.shelfCode = shelfCode;
    }

    public String getPickCode() {
        // Same in-place upper-casing as getShelfCode; a null pick code is left null.
        if (this.pickCode != null) {
            this.pickCode = this.pickCode.toUpperCase();
        }
        return pickCode;
    }

    public void setPickCode(String pickCode) {
        this.pickCode = pickCode;
    }

    public String getPickTime() {
        return pickTime;
    }

    public String getExpressIcon() {
        return expressIcon;
    }

    public void setExpressIcon(String expressIcon) {
        this.expressIcon = expressIcon;
    }

    public void setPickTime(String pickTime) {
        this.pickTime = pickTime;
    }

    public int getWaybillStatus() {
        return waybillStatus;
    }

    /**
     * 设置推送燕网状态 0未发送状态 1发送失败 2发送成功
     *
     * @param waybillStatus 状态值
     */
    public void setWaybillStatus(int waybillStatus) {
        this.waybillStatus = waybillStatus;
    }

    public Stock() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes rather than using instanceof means an instance of any subclass never
        // equals a plain Stock.
        if (o == null || getClass() != o.getClass()) return false;
        Stock stock = (Stock) o;
        // Two records with the same waybill code and expressId are equal even if status, shelf or
        // times differ; both fields may be null and still match.
        return Objects.equals(waybillCode, stock.waybillCode) && Objects.equals(expressId, stock.expressId);
    }

    public boolean isShowNotify() {
        return showNotify;
    }

    public void setShowNotify(boolean showNotify) {
        this.showNotify = showNotify;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares. Changing waybillCode or expressId while the
        // object sits in a hash set or map breaks lookups.
        return Objects.hash(waybillCode, expressId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the raw fields directly, bypassing the upper-casing in getShelfCode and getPickCode
     * and the name fallback in getExpressName.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(stockId);
        parcel.writeString(storeId);
        parcel.writeString(waybillCode);
        parcel.writeString(expressType);
        parcel.writeString(userPhone);
        parcel.writeString(shelfCode);
        parcel.writeString(pickCode);
        parcel.writeString(pickTime);
        parcel.writeString(expressId);
        parcel.writeString(expressName);
        parcel.writeString(expressIcon);
        parcel.writeString(updateTime);
        parcel.writeString(noticeTime);
        parcel.writeString(createTime);
        parcel.writeString(errorMsg);
        parcel.writeString(scanTime);
        parcel.writeString(inSyncMsg);
        parcel.writeString(outSyncMsg);
        parcel.writeInt(waybillStatus);
        parcel.writeInt(status);
        parcel.writeInt(blockType);
        parcel.writeInt(messageSendStatus);
        parcel.writeInt(inSyncStatus);
        parcel.writeInt(outSyncStatus);
        parcel.writeInt(printStatus);
        parcel.writeByte((byte) (isSelected ? 1 : 0));
        parcel.writeByte((byte) (uploaded ? 1 : 0));
        parcel.writeByte((byte) (showNotify ? 1 : 0));
        // Must stay last, matching the createTypedArrayList call that ends the Parcel constructor.
        parcel.writeTypedList(this.historyList);
    }

    /**
     * Android uses this creator to rebuild records and arrays from a Parcel; createFromParcel
     * delegates to the protected Parcel constructor.
     */
    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };
}
