/*
 * Models one express company account record and passes it between Android components as a
 * Parcelable. Most numeric fields are boxed so they can be absent, and writeToParcel writes a
 * presence byte (0 for null, 1 otherwise) before each boxed value. The Parcel constructor reads
 * that byte to decide whether a value follows. Strings go through writeString/readString, which
 * carry null themselves, while alertBalance is a primitive double written without a flag. The two
 * methods must stay in the same order, field for field.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpressCompanyAccountListBean implements Parcelable {

    /**
     * Rebuilds instances from a Parcel through the protected constructor, which is the only
     * constructor declared in this class.
     */
    public static final Creator<ExpressCompanyAccountListBean> CREATOR = new Creator<ExpressCompanyAccountListBean>() {
        @Override
        public ExpressCompanyAccountListBean createFromParcel(Parcel source) {
            return new ExpressCompanyAccountListBean(source);
        }

        @Override
        public ExpressCompanyAccountListBean[] newArray(int size) {
            return new ExpressCompanyAccountListBean[size];
        }
    };

    /**
     * Boxed Integer, Long and Double fields can hold null, and each one costs a flag byte in the
     * Parcel.
     */
    private Integer accountId;
    private Integer storeId;
    private Integer expressId;
    private String expressName;
    private Integer expressStatus;
    private String expressContactName;
    private String expressContactPhone;
    private Integer payType;
    private String accountBalance;
    private String closeBalance;
    private Double unitPrice;
    private Integer lockVersion;
    private String createUser;
    private Long createTime;
    private String updateTime;
    private String expressIcon;
    /**
     * Primitive, so it defaults to 0.0 and is never null; in the Parcel it sits between
     * accountBalance and closeBalance without a flag byte.
     */
    private double alertBalance;

    /**
     * Must read in the exact order writeToParcel writes; expressIcon comes last, after updateTime.
     */
    protected ExpressCompanyAccountListBean(Parcel in) {
        // A 0 flag means the writer saw null and wrote no int, so nothing more is read for this
        // field. For example, a null accountId writes a single 0 byte, and the next read is
        // storeId's flag.
        if (in.readByte() == 0) {
            accountId = null;
        } else {
            accountId = in.readInt();
        }
        if (in.readByte() == 0) {
            storeId = null;
        } else {
            storeId = in.readInt();
        }
        if (in.readByte() == 0) {
            expressId = null;
        } else {
            expressId = in.readInt();
        }
        expressName = in.readString();
        if (in.readByte() == 0) {
            expressStatus = null;
        } else {
            expressStatus = in.readInt();
        }
        expressContactName = in.readString();
        expressContactPhone = in.readString();
        if (in.readByte() == 0) {
            payType = null;
        } else {
            payType = in.readInt();
        }
        accountBalance = in.readString();
        // Read with no flag because the field is a primitive double; this read must stay between
        // accountBalance and closeBalance to match the writer.
        alertBalance = in.readDouble();
        closeBalance = in.readString();
        if (in.readByte() == 0) {
            unitPrice = null;
        } else {
            // unitPrice is a Double, so after the flag its value is read with readDouble, unlike
            // the Integer fields.
            unitPrice = in.readDouble();
        }
        if (in.readByte() == 0) {
            lockVersion = null;
        } else {
            lockVersion = in.readInt();
        }
        createUser = in.readString();
        if (in.readByte() == 0) {
            createTime = null;
        } else {
            // createTime is the only Long and is read with readLong; reading an int here would
            // misalign every field after it.
            createTime = in.readLong();
        }
        updateTime = in.readString();
        expressIcon = in.readString();
    }

    public String getExpressIcon() {
        return expressIcon;
    }

    public void setExpressIcon(String expressIcon) {
        this.expressIcon = expressIcon;
    }

    public Integer getAccountId() {
        return accountId;
    }

    public void setAccountId(Integer accountId) {
        this.accountId = accountId;
    }

    public Integer getStoreId() {
        return storeId;
    }

    public void setStoreId(Integer storeId) {
        this.storeId = storeId;
    }

    public Integer getExpressId() {
        return expressId;
    }

    public void setExpressId(Integer expressId) {
        this.expressId = expressId;
    }

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public Integer getExpressStatus() {
        return expressStatus;
    }

    public void setExpressStatus(Integer expressStatus) {
        this.expressStatus = expressStatus;
    }

    public String getExpressContactName() {
        return expressContactName;
    }

    public void setExpressContactName(String expressContactName) {
        this.expressContactName = expressContactName;
    }

    public String getExpressContactPhone() {
        return expressContactPhone;
    }

    public void setExpressContactPhone(String expressContactPhone) {
        this.expressContactPhone = expressContactPhone;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    /**
     * Returns the stored String typed as Object, so callers need a cast or toString to use it as
     * text; getCloseBalance, getCreateUser and getUpdateTime work the same way.
     */
    public Object getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public double getAlertBalance() {
        return alertBalance;
    }

    /**
     * Takes an Integer and widens it into the double field, so 5 is stored as 5.0; passing null
     * throws NullPointerException on unboxing.
     */
    public void setAlertBalance(Integer alertBalance) {
        this.alertBalance = alertBalance;
    }

    public Object getCloseBalance() {
        return closeBalance;
    }

    public void setCloseBalance(String closeBalance) {
        this.closeBalance = closeBalance;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    /**
     * Takes a primitive and boxes it into the Double field, so this setter cannot set unitPrice
     * back to null.
     */
    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Integer getLockVersion() {
        return lockVersion;
    }

    public void setLockVersion(Integer lockVersion) {
        this.lockVersion = lockVersion;
    }

    public Object getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Object getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A 0 flag marks null and nothing follows it; a 1 flag is followed by the int. For
        // example, accountId 42 writes 1 and then 42.
        if (accountId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(accountId);
        }
        if (storeId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(storeId);
        }
        if (expressId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(expressId);
        }
        dest.writeString(expressName);
        if (expressStatus == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(expressStatus);
        }
        dest.writeString(expressContactName);
        dest.writeString(expressContactPhone);
        if (payType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(payType);
        }
        dest.writeString(accountBalance);
        // Written raw with no flag since the field is primitive; keep it between accountBalance
        // and closeBalance.
        dest.writeDouble(alertBalance);
        dest.writeString(closeBalance);
        if (unitPrice == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(unitPrice);
        }
        if (lockVersion == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(lockVersion);
        }
        dest.writeString(createUser);
        if (createTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(createTime);
        }
        dest.writeString(updateTime);
        // expressIcon is last in both the write and the read order; any new field must take the
        // same position in the Parcel constructor as here.
        dest.writeString(expressIcon);
    }
}
