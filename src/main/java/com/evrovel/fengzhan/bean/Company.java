/*
 * Describes one express company entry with its balances, thresholds and prices, and lets it travel
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * fields in the same order: eleven strings, then expressType and payType as ints. Identity rests
 * only on expressId, so equals and hashCode treat two entries with the same id as one, whatever
 * their balances. Money amounts are strings, and getCloseBalance and getAccountBalance turn a
 * stored null into "0.00" when read.
 */
package com.evrovel.fengzhan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class Company implements Parcelable {
    /**
     * Factory Android uses to rebuild Company objects from a Parcel; it delegates to the protected
     * Parcel constructor.
     */
    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel source) {
            return new Company(source);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };
    private String expressId;
    private String expressName;
    private String expressCode;
    private String expressShortName;
    private String expressIcon;
    /**
     * These amount fields start as "0.00" only for objects built with the no-arg constructor; the
     * Parcel constructor overwrites them with whatever was written, which can be null.
     */
    private String expressBalance = "0.00";//归属手机账号余额
    private String alertBalance = "0.00";//单号余额告警阈值;
    private String closeBalance = "0.00";//账号关闭阀值
    private String billRule;
    private int expressType;
    private String unitPrice = "0.00"; //智能云盘单价
    private String accountBalance = "0.00";//智能云盘账号余额
    private int payType; //付费方式

    public Company() {
    }

    /**
     * Reads in the same order writeToParcel writes: unitPrice and accountBalance follow billRule
     * rather than their declaration position, and the two ints come last. Moving one read without
     * its matching write shifts every later value.
     */
    protected Company(Parcel in) {
        this.expressId = in.readString();
        this.expressName = in.readString();
        this.expressCode = in.readString();
        this.expressShortName = in.readString();
        this.expressIcon = in.readString();
        this.expressBalance = in.readString();
        this.alertBalance = in.readString();
        this.closeBalance = in.readString();
        this.billRule = in.readString();
        this.unitPrice = in.readString();
        this.accountBalance = in.readString();
        this.expressType = in.readInt();
        this.payType = in.readInt();
    }

    /**
     * Replaces a null threshold with "0.00" and stores it back in the field, so later reads and a
     * later writeToParcel also see the default.
     */
    public String getCloseBalance() {
        if (closeBalance == null) {
            closeBalance = "0.00";
        }
        return closeBalance;
    }

    public void setCloseBalance(String closeBalance) {
        this.closeBalance = closeBalance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.expressId);
        dest.writeString(this.expressName);
        dest.writeString(this.expressCode);
        dest.writeString(this.expressShortName);
        dest.writeString(this.expressIcon);
        dest.writeString(this.expressBalance);
        dest.writeString(this.alertBalance);
        dest.writeString(this.closeBalance);
        dest.writeString(this.billRule);
        dest.writeString(this.unitPrice);
        dest.writeString(this.accountBalance);
        dest.writeInt(this.expressType);
        dest.writeInt(this.payType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Company company = (Company) o;
        return Objects.equals(expressId, company.expressId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(expressId);
    }

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    public String getExpressCode() {
        return expressCode;
    }

    public void setExpressCode(String expressCode) {
        this.expressCode = expressCode;
    }

    public String getExpressName() {
        return expressName;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public String getExpressShortName() {
        return expressShortName;
    }

    public void setExpressShortName(String expressShortName) {
        this.expressShortName = expressShortName;
    }

    public String getExpressIcon() {
        return expressIcon;
    }

    public void setExpressIcon(String expressIcon) {
        this.expressIcon = expressIcon;
    }

    public String getExpressBalance() {
        return expressBalance;
    }

    public void setExpressBalance(String expressBalance) {
        this.expressBalance = expressBalance;
    }

    public String getAlertBalance() {
        return alertBalance;
    }

    public void setAlertBalance(String alertBalance) {
        this.alertBalance = alertBalance;
    }

    public String getBillRule() {
        return billRule;
    }

    public void setBillRule(String billRule) {
        this.billRule = billRule;
    }

    public int getExpressType() {
        return expressType;
    }

    public void setExpressType(int expressType) {
        this.expressType = expressType;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Uses the same null-to-"0.00" substitution as getCloseBalance; getExpressBalance and
     * getAlertBalance have no such fallback and can return null.
     */
    public String getAccountBalance() {
        if (accountBalance == null) {
            accountBalance = "0.00";
        }
        return accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
