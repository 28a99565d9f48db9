/*
 * Parcelable record of one scan or notification entry whose memo text can be built on demand from
 * its status and message. Its only constructor takes a Parcel and is reached directly or through
 * CREATOR, so the field order in writeToParcel and in that constructor must stay identical.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifyInfo implements Parcelable {
    String scanMan;// 操作人
    String scanMemo;// 操作详情
    String createTime;// 操作时间
    String scanTime;
    int waybillStatus;
    int scanType;
    String message;

    /**
     * Reads five strings, then two ints, in exactly the order writeToParcel writes them; a
     * mismatch shifts every later field.
     */
    protected NotifyInfo(Parcel in) {
        scanMan = in.readString();
        scanMemo = in.readString();
        createTime = in.readString();
        scanTime = in.readString();
        message = in.readString();
        waybillStatus = in.readInt();
        scanType = in.readInt();
    }

    public int getWaybillStatus() {
        return waybillStatus;
    }

    public void setWaybillStatus(int waybillStatus) {
        this.waybillStatus = waybillStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getScanTime() {
        return scanTime;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getScanMan() {
        return scanMan;
    }

    public void setScanMan(String scanMan) {
        this.scanMan = scanMan;
    }

    /**
     * When no memo is stored, derives one from waybillStatus: 1, 2 and 3 put a bracketed label
     * before message, and any other status returns message alone. For example, status 2 and
     * message "A" gives "【出库】  A". The result is cached in scanMemo, so later changes to status or
     * message do not alter it.
     */
    public String getScanMemo() {
        if (scanMemo == null) {
            if (waybillStatus == 1) {
                scanMemo = "【入库】  " + message;
            } else if (waybillStatus == 2) {
                scanMemo = "【出库】  " + message;
            } else if (waybillStatus == 3) {
                scanMemo = "【退回出库】  " + message;
            } else {
                scanMemo = message;
            }
        }
        return scanMemo;
    }

    public void setScanMemo(String scanMemo) {
        this.scanMemo = scanMemo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public static final Creator<NotifyInfo> CREATOR = new Creator<NotifyInfo>() {
        @Override
        public NotifyInfo createFromParcel(Parcel in) {
            return new NotifyInfo(in);
        }

        @Override
        public NotifyInfo[] newArray(int size) {
            return new NotifyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scanMan);
        // Writes the raw field, so a memo never built by getScanMemo travels as null and is
        // rebuilt on the receiving side from the copied status and message.
        dest.writeString(scanMemo);
        dest.writeString(createTime);
        dest.writeString(scanTime);
        dest.writeString(message);
        dest.writeInt(waybillStatus);
        dest.writeInt(scanType);
    }
}
